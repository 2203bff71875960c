package com.dalvelio.ess.vibe.api;

/**
 * Pairs a numeric code with its display label.
 */
public class LookupItem {
    private int code;
    private String label;

    public LookupItem(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    public String getLabel(){
        return label;
    }
}
