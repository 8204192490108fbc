package alvonia.in.streamtape.streamtapedownloader.repack;

import alvonia.in.streamtape.streamtapedownloader.StreamTapeDownloader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

final class EmbedPageLoader implements Runnable {

  final String[] result;
  final StatusHandler checker;

  EmbedPageLoader(StatusHandler checker, String[] result) {
    this.checker = checker;
    this.result = result;
  }

  @Override
  public final void run() {
    try {
      BufferedReader in = new BufferedReader(new InputStreamReader(new URL("https://" + checker.fetcher.host + "/e/" + checker.fetcher.id).openStream()));
      StringBuilder sb = new StringBuilder();
      String line;
      while ((line = in.readLine()) != null) {
        // Lines are joined with no separator, so the parser's markers are matched across what were
        // line breaks.
        sb.append(line);
      }
      in.close();
      StreamTapeDownloader.getActivity(checker.fetcher.downloader).runOnUiThread(new VideoLinkParser(this, sb));
    } catch (IOException ex) {
      // On a read failure ServerError is raised.
      ex.printStackTrace();
      StreamTapeDownloader.getActivity(checker.fetcher.downloader).runOnUiThread(new Runnable() {
        @Override
        public void run() {
          checker.fetcher.downloader.ServerError();
        }
      });
    }
  }

}
