// Stand-in for jfeinstein's SlidingMenu, holding only its CanvasTransformer (draws the content as the menu opens).
package com.jeremyfeinstein.slidingmenu.lib;

import android.graphics.Canvas;

public class SlidingMenu {
    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }
}
