package com.dalvelio.ess.vibe.api;

/**
 * One tax period of the fiscal-year spinner: start and end as yyyyMMdd, and its label
 * ("yyyy - yyyy"), which is also the text the spinner shows.
 */
public class FiscalYear {
    private String startDate;
    private String endDate;
    private String label;

    /**
     * Dates are stored as given, without checking the yyyyMMdd form or that start comes before
     * end.
     */
    public FiscalYear(String startDate, String endDate, String label) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.label = label;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getLabel() {
        return label;
    }
}
