/*
 * Builds the player layout in code: a RelativeLayout that fills its parent, holding a full-size
 * WebView with a progress spinner centred over it. The children are tagged webView and
 * progressBar, and Dood_Stream_Player finds them by those tags after construction. Each
 * construction also replaces the shared static size with metrics for the given context.
 */
package yt.DeepHost.Dood_Stream_Player.Layout;

import android.content.Context;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class activity_view {
    public static design_size size;
    
    public static class layout extends RelativeLayout{

        public layout(Context c){
            super(c);
            activity_view.size = new design_size(c);
            this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            WebView webView = new WebView(c);
            webView.setTag("webView");
            webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            
            ProgressBar circle = new ProgressBar(c);
            circle.setTag("progressBar");
            RelativeLayout.LayoutParams cir = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            cir.addRule(RelativeLayout.CENTER_IN_PARENT);
            circle.setLayoutParams(cir);

            this.addView(webView);
            // Added after the WebView so the spinner draws on top of it.
            this.addView(circle);
        }
    }
}
