package com.dalvelio.ess.vibe.api;

/**
 * One of the employee's own leave requests still awaiting approval. The constructor takes the end
 * date before the start date, in the order the callers read pendingedate and pendingsdate.
 */
public class PendingLeave {

    String leaveType;
    String endDate;
    String startDate;

    /**
     * The second argument is the end date and the third the start; swapping them at a call swaps
     * the dates shown.
     */
    public PendingLeave(String leaveType, String endDate, String startDate) {
        this.leaveType = leaveType;
        this.endDate = endDate;
        this.startDate = startDate;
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
