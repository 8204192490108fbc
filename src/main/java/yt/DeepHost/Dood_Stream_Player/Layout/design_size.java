/*
 * Captures the display size and density when constructed, and derives from them a content width
 * and 16:9 heights; getPixels turns dp into whole pixels by truncating.
 */
package yt.DeepHost.Dood_Stream_Player.Layout;

import android.content.Context;
import android.util.DisplayMetrics;

public class design_size {

    int width;    int height;    int ancho;    int alto;    int altoImagen;     DisplayMetrics display;     float density;

    public design_size(Context c){
        display = c.getResources().getDisplayMetrics();

        width = display.widthPixels;

        height = display.heightPixels;

        density = display.density;

        // Subtracts an 8 dp margin on each side; for example, at density 2 on a 1080 px screen,
        // 1080 - 16*2 = 1048.
        ancho =  width - getPixels(8) * 2;

        alto = ancho+ (ancho * 9 / 16);
        // For example, 1048 * 9 / 16 gives 589, because integer division drops the fraction.
        altoImagen = ancho * 9 / 16;
    }
    
  public int getPixels(int p){

        return (int)(p * density);

    }
  
}
