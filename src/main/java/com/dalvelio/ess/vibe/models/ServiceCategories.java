package com.dalvelio.ess.vibe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a service category linked to a main category by mainCategoryId.
 */
public class ServiceCategories {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("mainCategoryId")
    @Expose
    private Integer mainCategoryId;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("createdOn")
    @Expose
    private String createdOn;

    /**
     * Both id and mci must parse as integers, otherwise NumberFormatException is thrown. For
     * example, "12" and "3" give id 12 and mainCategoryId 3.
     */
    public ServiceCategories(String id, String n, String mci, String st, String co){
        this.id = Integer.valueOf(id);
        name = n;
        mainCategoryId = Integer.valueOf(mci);
        status = st;
        createdOn = co;
    }

    public Integer getId() {
        return id;
    }

    public Integer getMainCategoryId() {
        return mainCategoryId;
    }

    public String getName() {
        return name;
    }

    /**
     * The shown text in selection lists is the name.
     */
    @Override
    public String toString() {
        return name;
    }
}
