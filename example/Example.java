// Plays App Inventor's part, which no registry serves: opens a Form under Robolectric, creates the
// four extensions in it, sets their properties, calls their functions and prints each event that
// reaches the Form. Run it with the README's example command.
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import alvonia.in.streamtape.streamtapedownloader.StreamTapeDownloader;

import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.Form;
import com.solvonex.Ganalytics.Ganalytics;

import java.util.Arrays;

import local.LicenceServer;
import local.SheetWebApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.dradeza.gsai2.GSAI2;
import yt.DeepHost.Dood_Stream_Player.Dood_Stream_Player;

/**
 * Robolectric builds the Form as an Activity and records WebView loads in shadows, so the run
 * needs no device.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

  /**
   * Read by awaitEvents, which waits on the size of its events list.
   */
  private Form form;

  /** Lets the extensions' threads post their events to the UI thread, as the app's loop would. */
  private void awaitEvents(int count) throws InterruptedException {
    // count is a total, not an increment: with 3 events recorded, passing 4 waits for one more.
    // After 10 s the wait returns quietly, so a lost event only shortens the printout.
    for (long end = System.currentTimeMillis() + 10000;
        form.events.size() < count && System.currentTimeMillis() < end; ) {
      Thread.sleep(10);
      // Idling the main looper runs the tasks that the extensions' threads posted to it, and that
      // is where their events are recorded.
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Test
  public void run() throws Exception {
    form = Robolectric.buildActivity(Form.class).setup().get();

    // Dood_Stream_Player draws into an arrangement on the Form.
    FrameLayout arrangement = new FrameLayout(form);
    form.setContentView(arrangement);
    Dood_Stream_Player player = new Dood_Stream_Player(form);
    // Both are set before the builder call below, which loads the embed page for this ID.
    player.Video_ID("abc123");
    player.AutoPlay(true);
    // The arrangement wrapper: getView gives the FrameLayout that receives the player's layout,
    // and $form gives the Form its events go to.
    player.Dood_Stream_Player(new AndroidViewComponent() {
      @Override
      public View getView() {
        return arrangement;
      }

      @Override
      public Form $form() {
        return form;
      }
    });
    // The shadow keeps the last URL or javascript: script the WebView was asked to load.
    System.out.println("Player loaded " + shadowOf(player.webView).getLastLoadedUrl());
    player.Play();
    System.out.println("Play loaded " + shadowOf(player.webView).getLastLoadedUrl());
    player.Stop_Playing();
    System.out.println("Stop_Playing loaded " + shadowOf(player.webView).getLastLoadedUrl());

    // GSAI2 against the spreadsheet web app's replacement.
    SheetWebApp webApp = new SheetWebApp(0);
    webApp.addSheet("book1", "Sheet1");
    GSAI2 sheets = new GSAI2(form);
    sheets.ScriptUrl(webApp.url());
    sheets.SheetId("book1");
    sheets.SheetName("Sheet1");
    // Each call runs on its own thread, so waiting for its event keeps the calls in order: the
    // header row first, then Ann and Bob appended below it.
    for (Runnable call : Arrays.<Runnable>asList(
        () -> sheets.WriteRow("1", "[\"Name\",\"Age\"]"),
        () -> sheets.AppendRow("[\"Ann\",31]"),
        () -> sheets.AppendRow("[\"Bob\",27]"),
        () -> sheets.ReadSheet(),
        () -> sheets.QuerySheet("1", "SELECT A FROM Sheet1 WHERE B > 30"),
        () -> sheets.GetCellRef("2", "3"),
        () -> sheets.InsertFormula("B4", "=SUM(B2:B3)"),
        () -> sheets.ReadCell("B4"),
        () -> sheets.ReadCell("not a reference"))) {
      call.run();
      awaitEvents(form.events.size() + 1);
    }
    // JsonStringify and JsonParse return their result on this thread and need no web app.
    webApp.stop();
    System.out.println("JsonStringify " + sheets.JsonStringify(Arrays.asList("a", 1, true)));
    System.out.println("JsonParse " + sheets.JsonParse("{\"name\":\"Ann\",\"ages\":[31,27]}", true));

    // StreamTapeDownloader asks its creator's licence server, whose stand-in always refuses.
    LicenceServer licence = LicenceServer.start();
    // The licence check runs on the component's thread and ends in one ExtensionError, which is
    // awaited before the server stops.
    new StreamTapeDownloader(form).SreamTape("streamtape.example", "abc");
    awaitEvents(form.events.size() + 1);
    licence.stop();

    // Ganalytics raises no event, so nothing is awaited; the GameAnalytics class prints each call
    // instead.
    Ganalytics analytics = new Ganalytics(form);
    analytics.Start("game-key", "secret-key");
    analytics.Event("level:start");
    analytics.Event("level:complete");
  }
}
