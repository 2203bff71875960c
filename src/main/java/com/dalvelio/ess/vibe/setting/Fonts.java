package com.dalvelio.ess.vibe.setting;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's font from its assets, loaded once.
 */
public class Fonts {

    private static final String FONT_PATH = "fonts/cocon_regular.ttf";
    private static Typeface typeface;

    public static Typeface getTypeface(Context context) {
        // Loaded on the first call and reused; the contexts of later calls are ignored.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
        }
        return typeface;
    }
}
