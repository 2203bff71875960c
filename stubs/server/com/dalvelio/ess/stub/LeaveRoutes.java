package com.dalvelio.ess.stub;

/** Leave request, quota, history and approvals. */
final class LeaveRoutes {

    private LeaveRoutes() {
    }

    static void register() {
    }
}
