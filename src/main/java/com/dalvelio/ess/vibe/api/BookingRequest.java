package com.dalvelio.ess.vibe.api;

/**
 * One vehicle booking request with its current step. id, empId and creationDate are accepted but
 * not stored.
 */
public class BookingRequest {

    private String reference;
    private String startDate;
    private String endDate;
    private String status;

    /**
     * Only requestId, dateOfDuty, endDateOfDuty and stepDetails are kept, as reference, start, end
     * and status; the other three may be anything, null included.
     */
    public BookingRequest(String id, String empId, String requestId, String creationDate, String dateOfDuty, String endDateOfDuty, String stepDetails) {
        this.reference = requestId;
        this.startDate = dateOfDuty;
        this.endDate = endDateOfDuty;
        this.status = stepDetails;
    }

    public String getReference() {
        return reference;
    }

    public String getStatus() {
        return status;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
