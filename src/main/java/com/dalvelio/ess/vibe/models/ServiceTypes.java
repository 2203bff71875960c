/*
 * Describes one service type: ids, a name, a status and createdOn, a tat string, and two sets of
 * name, epi and email strings prefixed poc and pocLm. Gson fills all thirteen fields from matching
 * JSON keys, and any key it does not find leaves its field null. The two-argument constructor
 * instead builds a minimal entry and marks the ids it skips with -1, so a hand-built entry can be
 * told apart from a parsed one.
 */
package com.dalvelio.ess.vibe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServiceTypes {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("mainCategoryId")
    @Expose
    private Integer mainCategoryId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("createdOn")
    @Expose
    private String createdOn;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("pocName")
    @Expose
    private String pocName;
    @SerializedName("pocEpi")
    @Expose
    private String pocEpi;
    @SerializedName("pocEmail")
    @Expose
    private String pocEmail;
    @SerializedName("tat")
    @Expose
    private String tat;
    /**
     * serviceCategoryId and mainCategoryId are separate ids, and only serviceCategoryId has a
     * getter.
     */
    @SerializedName("serviceCategoryId")
    @Expose
    private Integer serviceCategoryId;
    @SerializedName("pocLmName")
    @Expose
    private String pocLmName;
    @SerializedName("pocLmEpi")
    @Expose
    private String pocLmEpi;
    @SerializedName("pocLmEmail")
    @Expose
    private String pocLmEmail;

    /**
     * Builds an entry with only an id and a name. The category ids are set to -1 and createdOn to
     * "-1", and all contact fields stay null. id must be numeric.
     */
    public ServiceTypes(String id, String name){
        this.id = Integer.valueOf(id);
        this.name = name;
        mainCategoryId = -1;
        serviceCategoryId = -1;
        createdOn = "-1";
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * There are getters for pocName, pocEpi and pocEmail but none for the pocLm fields, status,
     * createdOn or mainCategoryId.
     */
    public String getPocEmail() {
        return pocEmail;
    }

    public String getPocEpi() {
        return pocEpi;
    }

    public String getPocName() {
        return pocName;
    }

    public Integer getServiceCategoryId() {
        return serviceCategoryId;
    }

    public String getTat() {
        return tat;
    }

    /**
     * Returns only the name, so a hand-built entry shows exactly the name passed to the
     * constructor.
     */
    @Override
    public String toString() {
        return name;
    }
}
