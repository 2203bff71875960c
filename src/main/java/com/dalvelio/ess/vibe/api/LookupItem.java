package com.dalvelio.ess.vibe.api;

/**
 * Pairs an icon's drawable resource id with its display label.
 */
public class LookupItem {
    private int iconResId;
    private String label;

    public LookupItem(int iconResId, String label) {
        this.iconResId = iconResId;
        this.label = label;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getLabel(){
        return label;
    }
}
