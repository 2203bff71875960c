/*
 * Bundles one employee's profile with that employee's payment rows, matching a response that holds
 * EMP_INFO and ITAB_PAYMENTS. Both getters return the stored objects directly, so the list is null
 * when its key is absent.
 */
package com.dalvelio.ess.vibe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EmployeeInfo {
    @SerializedName("EMP_INFO")
    @Expose
    private EmpInfo empInfo;
    @SerializedName("ITAB_PAYMENTS")
    @Expose
    private ArrayList<ItabPayments> itabPayments = null;

    public EmpInfo getEmpInfo() {
        return empInfo;
    }

    public ArrayList<ItabPayments> getItabPayments() {
        return itabPayments;
    }
}
