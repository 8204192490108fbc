/*
 * Installs a WebChromeClient that handles fullscreen video by adding the page's custom view to the
 * activity's decor view, forcing landscape and changing the system UI flags, then undoing all
 * three on exit. It reports both changes through VideoListener. It also loads an empty URL on
 * progress updates while no network is active, and turns down requests to open new windows. The
 * context is cast to Activity throughout, so it must be one.
 */
package yt.DeepHost.Dood_Stream_Player.library;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.airbnb.lottie.R;

public class VideoChromeClient{
    VideoListener listener;
    public VideoChromeClient(Activity activity, Context context, WebView webView ,VideoListener listener) {

        this.listener = listener;
        webView.setWebChromeClient(new WebChromeClient() {
            // Requested orientation before fullscreen, restored when fullscreen ends.
            int orientation;
            private View mCustomView;
            private int mOriginalSystemUiVisibility;
            private CustomViewCallback mCustomViewCallback;

            // Returns null when no fullscreen view is active; otherwise decodes a bundled drawable
            // to use as the poster.
            public Bitmap getDefaultVideoPoster() {    if (mCustomView == null) {      return null;    }    return BitmapFactory.decodeResource(context.getResources(), R.drawable.abc_switch_thumb_material);  }

            // Removes the overlay, restores the saved flags and orientation, then tells the page
            // the view is hidden; it expects a prior onShowCustomView to have set
            // mCustomViewCallback.
            public void onHideCustomView() {     ((FrameLayout) ((Activity) context).getWindow().getDecorView()).removeView(this.mCustomView); 
        
                this.mCustomView = null; ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
                ((Activity) context).setRequestedOrientation(orientation);
                this.mCustomViewCallback.onCustomViewHidden(); 
                this.mCustomViewCallback = null;
                listener.OnExitFullScreen();
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A second show request while a view is active ends fullscreen rather than
                // stacking a second overlay.
                if (this.mCustomView != null) { 
                    onHideCustomView(); return; 
                } 
                this.mCustomView = view; 
                // Saved before the flags and orientation are overwritten below so onHideCustomView
                // can restore them.
                this.mOriginalSystemUiVisibility = ((Activity) context).getWindow().getDecorView().getSystemUiVisibility();
                orientation = ((Activity) context).getRequestedOrientation();
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                this.mCustomViewCallback = callback;
                ((FrameLayout) ((Activity) context).getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(0xf06);
                listener.OnFullScreen();
            }
            
            // Runs on every progress update, so the connectivity check repeats throughout a load.
            public void onProgressChanged(WebView view, int progress ){
                //Load an empty URL when there is no network connection
                boolean connected = isNetworkConnected(context);
                if(!connected){
                    view.loadUrl("");    
                }
            }
            
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg){
                //Refuse to open new windows
                return false;
            }

        });
    }
    
     /**
      * Treats any active network as connected, without testing whether it actually reaches the
      * internet.
      */
     public boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return (ni != null);
    }
}
