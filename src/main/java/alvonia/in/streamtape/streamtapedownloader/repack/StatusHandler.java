/*
 * Runs on the UI thread with the status body. Only the text "true", once all spaces are removed,
 * lets the page load go ahead; anything else raises ExtensionError.
 */
package alvonia.in.streamtape.streamtapedownloader.repack;

import com.google.appinventor.components.runtime.util.AsynchUtil;

final class StatusHandler implements Runnable {

  private StringBuffer response;
  final RemoteStatusFetcher fetcher;

  StatusHandler(RemoteStatusFetcher fetcher, StringBuffer response) {
    this.fetcher = fetcher;
    this.response = response;
  }

  @Override
  public final void run() {
    if (response.toString().replaceAll(" ", "").equals("true")) {
      final String[] result = new String[1];
      // The page load goes back to a background thread because network reads are not allowed on
      // Android's main thread.
      AsynchUtil.runAsynchronously(new EmbedPageLoader(this, result));
    } else {
      fetcher.downloader.ExtensionError("Please Contact extension creator");
    }
  }

}
