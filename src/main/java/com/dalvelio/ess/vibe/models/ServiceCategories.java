/*
 * Describes a service category that sits under a main category, with Integer ids and string name,
 * status and createdOn values. Gson sets the Integer fields straight from JSON numbers, while the
 * string constructor parses them itself.
 */
package com.dalvelio.ess.vibe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServiceCategories {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Holds the same kind of mainCategoryId that ServiceTypes carries, so the two can be matched
     * on it.
     */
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
     * Both ids must parse as integers, otherwise NumberFormatException is thrown. For
     * example, "12" and "3" give id 12 and mainCategoryId 3.
     */
    public ServiceCategories(String id, String name, String mainCategoryId, String status, String createdOn){
        this.id = Integer.valueOf(id);
        this.name = name;
        this.mainCategoryId = Integer.valueOf(mainCategoryId);
        this.status = status;
        this.createdOn = createdOn;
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
     * Returns only the name, so two entries that share a name but have different ids look the same
     * when shown.
     */
    @Override
    public String toString() {
        return name;
    }
}
