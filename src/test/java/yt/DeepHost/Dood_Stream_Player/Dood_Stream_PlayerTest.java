/*
 * Drives Dood_Stream_Player in a Robolectric Form. setUp makes a FrameLayout the Form's content,
 * wraps it as the arrangement and sets the video ID, and each test builds the player from it.
 * Nothing really loads: the WebView shadow keeps the last URL or script asked for. The tests call
 * the captured WebViewClient and WebChromeClient methods by hand to play out page and fullscreen
 * events.
 */
package yt.DeepHost.Dood_Stream_Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.Form;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Dood_Stream_PlayerTest {

  /**
   * This is compared verbatim, spaces and newline included, with what Play and an auto-played page
   * load ask the WebView to load.
   */
  private static final String PLAY_SCRIPT = "javascript:(function(){  document.querySelector('button[class=\"vjs-big-play-button\"]').click();\n  })()";

  private Form form;
  private FrameLayout arrangementView;
  private AndroidViewComponent arrangement;
  private Dood_Stream_Player player;

  @Before
  public void setUp() {
    form = Robolectric.buildActivity(Form.class).setup().get();
    arrangementView = new FrameLayout(form);
    form.setContentView(arrangementView);
    arrangement = new AndroidViewComponent() {
      @Override
      public View getView() {
        return arrangementView;
      }

      @Override
      public Form $form() {
        return form;
      }
    };
    player = new Dood_Stream_Player(form);
    player.Video_ID("abc123");
  }

  private String lastUrl() {
    return shadowOf(player.webView).getLastLoadedUrl();
  }

  private WebChromeClient chromeClient() {
    return shadowOf(player.webView).getWebChromeClient();
  }

  @Test
  public void buildsThePlayerInTheArrangement() {
    // An unrelated child is added first to show that building empties the arrangement before
    // adding its single layout.
    arrangementView.addView(new View(form));
    player.Dood_Stream_Player(arrangement);

    assertEquals(1, arrangementView.getChildCount());
    ViewGroup layout = (ViewGroup) arrangementView.getChildAt(0);
    // The layout holds the WebView and the progress bar, found by the tags the player gives them.
    assertSame(player.webView, layout.findViewWithTag("webView"));
    assertSame(player.progressBar, layout.findViewWithTag("progressBar"));
    assertEquals("https://dood.to/e/abc123", lastUrl());
    assertTrue(player.webView.getSettings().getJavaScriptEnabled());
    assertTrue(player.webView.getSettings().getUserAgentString().contains("Chrome/19.0.1084.9"));

    View first = player.webView;
    // Building again swaps in a new WebView and layout, still as the only child.
    player.Dood_Stream_Player(arrangement);
    assertEquals(1, arrangementView.getChildCount());
    assertNotSame(first, player.webView);
    assertSame(player.webView, arrangementView.getChildAt(0).findViewWithTag("webView"));
  }

  @Test
  public void loadingHidesThePageAndAutoPlaysOnlyWhenAsked() {
    player.Dood_Stream_Player(arrangement);
    WebViewClient client = shadowOf(player.webView).getWebViewClient();

    // A page start hides the WebView behind the progress bar. A page finish swaps them back and,
    // with AutoPlay left at its default, loads the play script.
    client.onPageStarted(player.webView, "https://dood.to/e/abc123", null);
    assertEquals(View.INVISIBLE, player.webView.getVisibility());
    assertEquals(View.VISIBLE, player.progressBar.getVisibility());

    client.onPageFinished(player.webView, "https://dood.to/e/abc123");
    assertEquals(View.VISIBLE, player.webView.getVisibility());
    assertEquals(View.GONE, player.progressBar.getVisibility());
    assertEquals(PLAY_SCRIPT, lastUrl());
    // Returning true keeps the WebView from following a link to another host.
    assertTrue(client.shouldOverrideUrlLoading(player.webView, "https://elsewhere.example/"));

    player.AutoPlay(false);
    // The player is rebuilt so a fresh client and page load are checked; with AutoPlay off, the
    // finish leaves the page URL as the last load.
    player.Dood_Stream_Player(arrangement);
    shadowOf(player.webView).getWebViewClient().onPageFinished(player.webView, "https://dood.to/e/abc123");
    assertEquals("https://dood.to/e/abc123", lastUrl());
  }

  @Test
  public void controlsLoadTheirScriptsOnlyOnceThePlayerIsBuilt() {
    player.Play();
    player.onPause();
    player.onResume();
    player.Stop_Playing();
    // Before the player is built, the controls are ignored: they throw nothing and leave webView
    // null.
    assertNull(player.webView);

    player.Dood_Stream_Player(arrangement);
    player.Play();
    assertEquals(PLAY_SCRIPT, lastUrl());
    player.onPause();
    // The pause and resume scripts are told apart by the player class each one names.
    assertTrue(lastUrl().contains("vjs-playing"));
    player.onResume();
    assertTrue(lastUrl().contains("vjs-paused"));
    player.Stop_Playing();
    assertEquals("about:blank", lastUrl());
  }

  @Test
  public void fullScreenShowsAndHidesTheCustomView() {
    player.Dood_Stream_Player(arrangement);
    WebChromeClient client = chromeClient();
    FrameLayout decor = (FrameLayout) form.getWindow().getDecorView();
    // Orientation and system UI flags are saved to check that leaving fullscreen restores them.
    int orientation = form.getRequestedOrientation();
    int flags = decor.getSystemUiVisibility();
    View video = new View(form);
    final int[] hidden = new int[1];
    WebChromeClient.CustomViewCallback callback = () -> hidden[0]++;

    assertNull(client.getDefaultVideoPoster());
    // Showing puts the video view on the decor view, sets orientation 0 and the fixed UI flags,
    // raises onFullScreen and gives a poster, which is null outside fullscreen.
    client.onShowCustomView(video, callback);
    assertSame(decor, video.getParent());
    assertEquals(0, form.getRequestedOrientation());
    assertEquals(0xf06, decor.getSystemUiVisibility());
    assertEquals(Arrays.<Object>asList("onFullScreen"), form.events.get(0));
    assertNotNull(client.getDefaultVideoPoster());

    // Hiding detaches the view, restores both saved values, calls the callback once and raises
    // onExitFullScreen.
    client.onHideCustomView();
    assertNull(video.getParent());
    assertEquals(orientation, form.getRequestedOrientation());
    assertEquals(flags, decor.getSystemUiVisibility());
    assertEquals(1, hidden[0]);
    assertEquals(Arrays.<Object>asList("onExitFullScreen"), form.events.get(1));
    assertNull(client.getDefaultVideoPoster());

    View second = new View(form);
    // A show while another view is up only ends fullscreen: both views end detached, the callback
    // runs once more, and the last event is onExitFullScreen.
    client.onShowCustomView(video, callback);
    client.onShowCustomView(second, callback);
    assertNull(video.getParent());
    assertNull(second.getParent());
    assertEquals(2, hidden[0]);
    List<Object> last = form.events.get(form.events.size() - 1);
    assertEquals(Arrays.<Object>asList("onExitFullScreen"), last);
  }

  @Test
  public void offlineProgressLoadsNothingAndPopupsAreRefused() {
    player.Dood_Stream_Player(arrangement);
    WebChromeClient client = chromeClient();

    // With a network, a progress change loads nothing new.
    client.onProgressChanged(player.webView, 50);
    assertEquals("https://dood.to/e/abc123", lastUrl());

    ConnectivityManager cm = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no active network, the next progress change loads an empty URL, and a popup window is
    // refused.
    shadowOf(cm).setActiveNetworkInfo(null);
    client.onProgressChanged(player.webView, 60);
    assertEquals("", lastUrl());
    assertFalse(client.onCreateWindow(player.webView, false, true, null));
  }
}
