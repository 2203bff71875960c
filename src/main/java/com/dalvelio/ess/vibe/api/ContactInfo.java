/*
 * Holds a slip number, patient name and report date for one record; there are no setters, so the
 * three values are fixed at construction.
 */
package com.dalvelio.ess.vibe.api;

public class ContactInfo {

    private String slipNo;
    private String patientName;
    private String reportDate;

    /**
     * endDate and errorCode are accepted but not stored.
     */
    public ContactInfo(String slipNo, String patientName, String reportDate, String endDate, String errorCode) {
        this.slipNo = slipNo;
        this.patientName = patientName;
        this.reportDate = reportDate;
    }

    /**
     * Returned exactly as given; no date parsing happens here.
     */
    public String getReportDate() {
        return reportDate;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getSlipNo() {
        return slipNo;
    }
}
