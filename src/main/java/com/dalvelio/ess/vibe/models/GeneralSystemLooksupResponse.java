/*
 * Wraps three lookup lists from one JSON response: categories, service categories and service
 * types, which relate through the id and mainCategoryId values those classes carry. Unlike the
 * medical responses, these getters return the lists unsorted, exactly as deserialized, and a list
 * is null if its key is missing.
 */
package com.dalvelio.ess.vibe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GeneralSystemLooksupResponse {
    @SerializedName("CategoriesList")
    @Expose
    private List<Categories> categoriesList;
    @SerializedName("ServiceCategoriesList")
    @Expose
    private List<ServiceCategories> serviceCategoriesList;
    @SerializedName("ServiceTypesList")
    @Expose
    private List<ServiceTypes> serviceTypesList;

    public List<Categories> getCategoriesList(){
        return categoriesList;
    }

    public List<ServiceCategories> getServiceCategoriesList(){
        return serviceCategoriesList;
    }

    public List<ServiceTypes> getServiceTypesList(){
        return serviceTypesList;
    }
}
