package com.dalvelio.ess.vibe.setting;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * Screen size for scaling text that was sized on a reference screen. LoginActivity creates it with
 * its display; until then the system's display metrics are used.
 */
public class Utils_text {

    private static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    private static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    /**
     * Writes the shared static fields, so every later caller sees the most recently built
     * instance's display. The activity argument is never read.
     */
    public Utils_text(Activity activity, Display display) {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /** The ratio of the screen's width to the reference width. */
    public static float scaleWidth(int referenceWidth) {
        // A 1080-pixel-wide screen against a 720 reference gives 1.5. A reference of zero gives
        // Infinity or NaN, not an exception.
        return (float) screenWidth / referenceWidth;
    }

    /** The ratio of the screen's height to the reference height. */
    public static float scaleHeight(int referenceHeight) {
        return (float) screenHeight / referenceHeight;
    }
}
