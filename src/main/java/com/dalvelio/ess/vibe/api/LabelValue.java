/*
 * Pairs a label with a value; the fields are package-private, so code in the same package can read
 * them directly.
 */
package com.dalvelio.ess.vibe.api;

public class LabelValue {

    String label;
    String value;

    public LabelValue(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getValue(){
        return value;
    }

    public String getLabel(){
        return label;
    }
}
