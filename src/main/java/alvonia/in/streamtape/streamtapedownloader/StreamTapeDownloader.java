package alvonia.in.streamtape.streamtapedownloader;

import android.app.Activity;

import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;

import alvonia.in.streamtape.streamtapedownloader.repack.RemoteStatusFetcher;

/**
 * Non-visible component whose lookup runs off the UI thread; results come back only through the
 * three events below.
 */
public class StreamTapeDownloader extends AndroidNonvisibleComponent {

  private Activity activity;
  
  public StreamTapeDownloader(ComponentContainer container) {
    super(container.$form());
    this.activity = container.$context();
  }

  /**
   * Static accessor so the repack runnables, in another package, can reach the private activity to
   * post work to the UI thread.
   */
  public static Activity getActivity(StreamTapeDownloader downloader) {
    return downloader.activity;
  }

  /* =========================================================
   * Raised when the remote status check does not allow use
   * ========================================================= */
  public void ExtensionError(String msg) {
    // Dispatched on the UI thread by StatusHandler when the status text is not "true".
    EventDispatcher.dispatchEvent(this, "ExtensionError", msg);
  }

  /* =========================================================
   * getting file name and download link
   * ========================================================= */
  public void GotFile(String fileName, String downpath) {
    // Dispatched from VideoLinkParser on the UI thread; downpath is an https get_video link on the
    // given host.
    EventDispatcher.dispatchEvent(this, "GotFile", fileName, downpath);
  }

  /* =========================================================
   * Raised when no download link is found in the page
   * ========================================================= */
  public void ServerError() {
    // Dispatched when the page cannot be fetched, lacks the link or title, or the extracted link
    // has no "?" query part.
    EventDispatcher.dispatchEvent(this, "ServerError");
  }

  /* =========================================================
   * Main Connection Function
   * ========================================================= */
  public void SreamTape(String streamtape, String id) {
    // A new thread per call, so concurrent calls run independently and each raises its own events.
    Thread thread = new Thread(new RemoteStatusFetcher(this, streamtape, id));
    thread.start();
  }

}
