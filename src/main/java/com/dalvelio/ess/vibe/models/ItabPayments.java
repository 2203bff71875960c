/*
 * Holds one payment line for an employee: a pay number and a pay text plus twelve monthly amounts,
 * one under each month key from JANAMT to DECAMT. The amounts stay strings exactly as sent, so any
 * arithmetic needs the caller to parse them, and empty or non-numeric values pass through
 * untouched. EmployeeInfo holds a list of these rows.
 */
package com.dalvelio.ess.vibe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ItabPayments {
    @SerializedName("EMPNO")
    @Expose
    private String empno;
    @SerializedName("PAYNUMBER")
    @Expose
    private String paynumber;
    @SerializedName("PAYTEXT")
    @Expose
    private String paytext;
    /**
     * Each month has its own field and getter rather than an array slot, so code that walks the
     * year must call the twelve getters in calendar order itself.
     */
    @SerializedName("JANAMT")
    @Expose
    private String janamt;
    @SerializedName("FEBAMT")
    @Expose
    private String febamt;
    @SerializedName("MARAMT")
    @Expose
    private String maramt;
    @SerializedName("APRAMT")
    @Expose
    private String apramt;
    @SerializedName("MAYAMT")
    @Expose
    private String mayamt;
    @SerializedName("JUNAMT")
    @Expose
    private String junamt;
    @SerializedName("JULAMT")
    @Expose
    private String julamt;
    @SerializedName("AUGAMT")
    @Expose
    private String augamt;
    @SerializedName("SEPAMT")
    @Expose
    private String sepamt;
    @SerializedName("OCTAMT")
    @Expose
    private String octamt;
    @SerializedName("NOVAMT")
    @Expose
    private String novamt;
    @SerializedName("DECAMT")
    @Expose
    private String decamt;

    /**
     * The getters are ordered alphabetically, not by calendar, and empno and paynumber have no
     * getter at all.
     */
    public String getApramt() {
        return apramt;
    }

    public String getAugamt() {
        return augamt;
    }

    public String getDecamt() {
        return decamt;
    }

    public String getFebamt() {
        return febamt;
    }

    public String getJanamt() {
        return janamt;
    }

    public String getJulamt() {
        return julamt;
    }

    public String getJunamt() {
        return junamt;
    }

    public String getMaramt() {
        return maramt;
    }

    public String getMayamt() {
        return mayamt;
    }

    public String getNovamt() {
        return novamt;
    }

    public String getOctamt() {
        return octamt;
    }

    public String getPaytext() {
        return paytext;
    }

    public String getSepamt() {
        return sepamt;
    }
}
