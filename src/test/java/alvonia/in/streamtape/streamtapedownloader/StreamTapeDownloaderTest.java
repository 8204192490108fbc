/*
 * Checks that a refused licence ends StreamTapeDownloader's work with one ExtensionError and no
 * page fetch. The call returns at once. The test then idles the main looper until an event lands
 * or 10 s pass, and it stops the server in finally so a failed wait cannot leave it running.
 */
package alvonia.in.streamtape.streamtapedownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.appinventor.components.runtime.Form;

import java.util.Arrays;

import local.LicenceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamTapeDownloaderTest {

  @Test
  public void refusedLicenceRaisesExtensionErrorAndFetchesNoPage() throws Exception {
    Form form = Robolectric.buildActivity(Form.class).setup().get();
    LicenceServer licence = LicenceServer.start();
    try {
      new StreamTapeDownloader(form).SreamTape("localhost:" + licence.port(), "abc");
      // The status fetch runs on the component's own thread and posts back to the UI thread.
      for (long end = System.currentTimeMillis() + 10000;
          form.events.isEmpty() && System.currentTimeMillis() < end; ) {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
      }
    } finally {
      licence.stop();
    }
    assertEquals(Arrays.asList(Arrays.asList("ExtensionError", "Please Contact extension creator")),
        form.events);
    // The host given is the licence server itself, so any page fetch would show up here as a
    // second request.
    assertEquals(1, licence.requests.size());
    assertTrue(licence.requests.get(0).startsWith("/v0/b/"));
  }
}
