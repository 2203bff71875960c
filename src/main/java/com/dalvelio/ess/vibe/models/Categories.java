/*
 * Holds one category record read from JSON, with each JSON key mapped to a field by its
 * SerializedName annotation, and it can also be built by hand from strings. Gson sets the Integer
 * id straight from a JSON number, while the constructor parses it from text.
 */
package com.dalvelio.ess.vibe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Categories {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("createdOn")
    @Expose
    private String createdOn;
    @SerializedName("status")
    @Expose
    private String status;

    /**
     * id must be a decimal integer string. Integer.valueOf throws NumberFormatException for null,
     * empty or non-numeric input.
     */
    public Categories(String id, String name, String status, String createdOn){
        this.id = Integer.valueOf(id);
        this.name = name;
        this.status = status;
        this.createdOn = createdOn;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns only the name, so any list that shows these objects as text shows names alone, and a
     * null name gives null here.
     */
    @Override
    public String toString() {
        return name;
    }
}
