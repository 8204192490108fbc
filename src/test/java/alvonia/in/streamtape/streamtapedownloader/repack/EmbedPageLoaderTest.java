/*
 * Tests the step after the licence check: a RemoteStatusFetcher aimed at a local server, wrapped
 * in a StatusHandler, feeds an EmbedPageLoader that runs to its end on a thread. load serves one
 * page and checks that only /e/abc was asked for. It then idles the main looper so the posted
 * event lands, and returns the Form's events.
 */
package alvonia.in.streamtape.streamtapedownloader.repack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import alvonia.in.streamtape.streamtapedownloader.StreamTapeDownloader;

import com.google.appinventor.components.runtime.Form;

import java.util.Arrays;
import java.util.List;

import local.LicenceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts behind the licence check: the page loader for a handler built for the test's host. */
@RunWith(RobolectricTestRunner.class)
public class EmbedPageLoaderTest {

  /**
   * Its content attribute becomes the file name in GotFile.
   */
  private static final String TITLE = "<meta name=\"og:title\" class=\"showtitle\" content=\"Clip.mp4\">";

  /**
   * Kept from the latest load so that expected links can name the server's port.
   */
  private int port;

  private List<List<Object>> load(String page) throws Exception {
    Form form = Robolectric.buildActivity(Form.class).setup().get();
    LicenceServer server = LicenceServer.serveText(0, page);
    port = server.port();
    try {
      RemoteStatusFetcher fetcher =
          new RemoteStatusFetcher(new StreamTapeDownloader(form), "localhost:" + port, "abc");
      // The thread is joined before the looper is idled, so its event has already been posted when
      // the looper runs.
      Thread thread = new Thread(new EmbedPageLoader(new StatusHandler(fetcher, new StringBuffer()), new String[1]));
      thread.start();
      thread.join();
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(Arrays.asList("/e/abc"), server.requests);
    } finally {
      server.stop();
    }
    return form.events;
  }

  @Test
  public void pageGivesFileNameAndDownloadLink() throws Exception {
    // The page builds the link from two quoted pieces, '//streamtape.example/get' +
    // '_video?id=abc&token=t1'. The event keeps the joined path and query but puts https and the
    // given host in front.
    List<List<Object>> events = load("<html>" + TITLE + "\n<script>document.getElementById('ideoolink')"
        + ".innerHTML = '//streamtape.example/get' + '_video?id=abc&token=t1';</script></html>");

    assertEquals(Arrays.asList(Arrays.asList("GotFile", "Clip.mp4",
        "https://localhost:" + port + "/get_video?id=abc&token=t1")), events);
  }

  @Test
  public void linkWithoutQueryRaisesServerError() throws Exception {
    // The joined link '//streamtape.example/nothing' has no query, so no GotFile is raised.
    List<List<Object>> events = load("<html>" + TITLE + "<script>document.getElementById('ideoolink')"
        + ".innerHTML = '//streamtape.example/' + 'nothing';</script></html>");

    assertEquals(Arrays.asList(Arrays.asList("ServerError")), events);
  }

  @Test
  public void pageWithoutLinkOrTitleRaisesServerError() throws Exception {
    // The three pages are one with neither link nor title, one with a title but an empty link
    // element, and one with a link but no title.
    List<Object> error = Arrays.<Object>asList("ServerError");
    assertEquals(Arrays.asList(error), load("<html>Video not found</html>"));
    assertEquals(Arrays.asList(error), load("<html>" + TITLE + "<a id='ideoolink'></a></html>"));
    assertEquals(Arrays.asList(error), load("<html><script>document.getElementById('ideoolink')"
        + ".innerHTML = '//streamtape.example/get' + '_video?id=abc&token=t1';</script></html>"));
  }
}
