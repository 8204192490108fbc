/*
 * Started on its own thread by the downloader's SreamTape call, this carries the host, id and
 * component through the rest of the chain. It GETs a fixed remote status file. Only on HTTP 200
 * does it post the whole body to StatusHandler on the UI thread, which decides whether to go on.
 * Any other status code or any exception ends the request with no event raised.
 */
package alvonia.in.streamtape.streamtapedownloader.repack;

import alvonia.in.streamtape.streamtapedownloader.StreamTapeDownloader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class RemoteStatusFetcher implements Runnable {

  final String id;
  final String host;
  final StreamTapeDownloader downloader;

  public RemoteStatusFetcher(StreamTapeDownloader downloader, String host, String id) {
    this.downloader = downloader;
    this.host = host;
    this.id = id;
  }

  @Override
  public final void run() {
    try {

      HttpURLConnection connection = (HttpURLConnection) new URL("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/StreamTape%2Fstreamtape.txt.txt?alt=media&token=YOUR_TOKEN").openConnection();
      connection.setRequestMethod("GET");
      connection.setRequestProperty("User-Agent", "Mozilla/5.0");

      if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        String inputLine;
        StringBuffer response = new StringBuffer();
        while ((inputLine = in.readLine()) != null) {
          response.append(inputLine);
        }
        in.close();

        StreamTapeDownloader.getActivity(downloader).runOnUiThread(new StatusHandler(this, response));
      }

    } catch (Exception ex) {}
  }

}
