package com.dalvelio.ess.vibe.api;

/**
 * One of the employee's own approved leaves. Unlike PendingLeave, the start date comes before the
 * end date; errorCode is the row's session code as the server sent it.
 */
public class ApprovedLeave {

    String leaveType;
    String startDate;
    String endDate;
    String errorCode;

    /**
     * Arguments run type, start date, end date, code; PendingLeave's constructor takes its two
     * dates in the opposite order.
     */
    public ApprovedLeave(String leaveType, String startDate, String endDate, String errorCode) {
        this.leaveType = leaveType;
        this.startDate = startDate;
        this.endDate = endDate;
        this.errorCode = errorCode;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
