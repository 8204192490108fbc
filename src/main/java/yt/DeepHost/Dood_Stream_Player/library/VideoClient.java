/*
 * Installs a WebViewClient that hides the WebView while a page loads and shows it again when
 * loading finishes, reporting each state through VideoListener. With autoplay on, every finished
 * load injects a script that clicks the page's big play button. Link navigation inside the page is
 * blocked.
 */
package yt.DeepHost.Dood_Stream_Player.library;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class VideoClient{
    VideoListener listener;
    public VideoClient(WebView webView, boolean autoplay ,VideoListener listener){
        this.listener = listener;
        webView.setWebViewClient(new WebViewClient() {
            public void  onPageStarted(WebView view, String  URL, Bitmap favicon){        
                // Hidden during loading so that only the centred spinner shows.
                view.setVisibility(View.INVISIBLE);
                listener.OnLoading();
            }
            
            public void  onPageFinished(WebView view, String  URL){        
                view.setVisibility(View.VISIBLE);
                listener.OnLoaded();
                if(autoplay){
                    webView.loadUrl("javascript:(function(){  document.querySelector('button[class=\"vjs-big-play-button\"]').click();\n  })()");
                }
            }
            
            // This hook covers only navigation started by the page; loads made from code with
            // loadUrl do not pass through here.
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                //Block navigation to any other URL.
                return true;
            }
        });
    }
}
