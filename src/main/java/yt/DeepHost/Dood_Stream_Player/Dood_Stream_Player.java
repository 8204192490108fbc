/*
 * App Inventor extension that plays a hosted video in a WebView it builds inside an arrangement
 * passed in from the blocks. Video_ID and AutoPlay are read only when Dood_Stream_Player runs,
 * which builds the embed URL and installs both WebView clients, so they must be set before that
 * call. Play, onPause, onResume and Stop_Playing act only once that call has created webView, and
 * do nothing before then. The clients report back through the VideoListener callbacks, which
 * toggle the progress bar and raise the onFullScreen and onExitFullScreen block events.
 */
package yt.DeepHost.Dood_Stream_Player;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.ReplForm;

import yt.DeepHost.Dood_Stream_Player.Layout.activity_view;
import yt.DeepHost.Dood_Stream_Player.library.Video;
import yt.DeepHost.Dood_Stream_Player.library.VideoChromeClient;
import yt.DeepHost.Dood_Stream_Player.library.VideoClient;
import yt.DeepHost.Dood_Stream_Player.library.VideoListener;

@DesignerComponent(
    category = ComponentCategory.EXTENSION,
    version = 2,
    nonVisible = true,
    iconName = "aiwebres/icon.png",
    description = "<p>Dood Stream Player Extension<br><br> <a href = \"https://videos.example/c/ExampleChannel\" target = \"_blank\">Youtube Channel Link</a> </a></p>"
)
@SimpleObject(external = true)
@UsesPermissions(
  permissionNames = "android.permission.INTERNET,android.permission.ACCESS_NETWORK_STATE")
public final class Dood_Stream_Player extends AndroidNonvisibleComponent
  implements Component, VideoListener {

  public static final int VERSION = 1;
  
  /**
   * Stays null until Dood_Stream_Player runs, which is why every control function checks it first.
   */
  public WebView webView;
  public ProgressBar progressBar;
  
  private boolean isRepl = false;
  
  /**
   * Read only when Dood_Stream_Player builds the page, so changing it later affects only the next
   * build.
   */
  public String Video_ID = "";
  /**
   * Handed by value to VideoClient at build time, so changing it afterwards leaves an existing
   * player as it was.
   */
  private boolean autoplay = true;

  private ComponentContainer container;
  private Context context;
  private Activity activity;

  public Dood_Stream_Player(ComponentContainer container) {
    super(container.$form());
    
    this.container = container;
    this.context = container.$context();
    // $context() returns the form's Activity, so the same object fills both the Context and the
    // Activity fields.
    this.activity = container.$context();
    
    if (container.$form() instanceof ReplForm) {
      isRepl = true;
    }
  }
  
  @SimpleProperty
  public void Video_ID(String Video_ID) {
      this.Video_ID = Video_ID;
  }
  
  @SimpleProperty
  public void AutoPlay(boolean autoplay) {
      this.autoplay = autoplay;
  }
  
  @SimpleFunction
  public void Play(){
        if(webView!=null){
            // Starts playback by injecting a script that clicks the page's big play button; the
            // attribute selector must match the button's class string exactly.
            webView.loadUrl("javascript:(function(){  document.querySelector('button[class=\"vjs-big-play-button\"]').click();\n  })()");
        }
    }
  
    @SimpleFunction
    public void onPause(){
        if(webView!=null){
            // Pauses by clicking the play control, matched only while its class string marks it as
            // playing.
            webView.loadUrl("javascript:(function(){  document.querySelector('button[class=\"vjs-play-control vjs-control vjs-button vjs-playing\"]').click();\n  })()");
        }
    }

    @SimpleFunction
    public void onResume(){
        if(webView!=null){
            // Resumes through the same control, this time matched in its paused state.
            webView.loadUrl("javascript:(function(){  document.querySelector('button[class=\"vjs-play-control vjs-control vjs-button vjs-paused\"]').click();\n  })()");
        }
    }

    @SimpleFunction
    public void Stop_Playing(){
        if(webView!=null){
            // Replaces the page instead of pausing it, so a later play needs Dood_Stream_Player to
            // run again.
            webView.loadUrl("about:blank");
        }
    }
  
  @SimpleFunction
  public void Dood_Stream_Player(AndroidViewComponent View) {
      // Each call builds a new layout and overwrites both fields, so views from an earlier call
      // are no longer controlled.
      activity_view.layout Layout = new activity_view.layout(context);
      // The lookup depends on the tags set in activity_view.layout.
      webView = Layout.findViewWithTag("webView");
      progressBar = Layout.findViewWithTag("progressBar");
        
        webView.getSettings().setLoadWithOverviewMode(true);            
        webView.getSettings().setUseWideViewPort(true);
        // Both the page and the injected click scripts need JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setDisplayZoomControls(false);
        // New windows are allowed here, but VideoChromeClient's onCreateWindow returns false, so
        // none is opened.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/536.5 (KHTML, like Gecko) Chrome/19.0.1084.9 Safari/536.5");
        
        Video video = new Video();
        // Video.url appends the ID to a fixed embed prefix; for example, an ID of abc yields that
        // prefix followed by abc.
        webView.loadUrl(video.url(Video_ID));
        
        // Both constructors install themselves on webView, so the objects do not need to be kept.
        new VideoClient(webView,autoplay, Dood_Stream_Player.this);
        new VideoChromeClient(activity,context,webView, Dood_Stream_Player.this);
        
        ViewGroup viewGroup = (ViewGroup) View.getView();
        // Empties the given arrangement so the player layout is its only child.
        viewGroup.removeAllViews();
        viewGroup.addView(Layout);
          
  }
  
  /**
   * Forwards the Chrome client's fullscreen callback to the block event.
   */
  @Override
    public void  OnFullScreen(){
        onFullScreen();
    }

    @Override
    public void  OnExitFullScreen(){
        onExitFullScreen();
    }
  
  /**
   * Shown on each page start while VideoClient hides the WebView.
   */
  @Override
    public void OnLoading() {
        if(progressBar!=null)
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void OnLoaded() {
        if(progressBar!=null)
        progressBar.setVisibility(View.GONE);
    }

    @SimpleEvent
    public void onFullScreen() {
        EventDispatcher.dispatchEvent(this, "onFullScreen");
    }

    @SimpleEvent
    public void onExitFullScreen() {
        EventDispatcher.dispatchEvent(this, "onExitFullScreen");
    }
  
  
}
