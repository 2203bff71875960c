package com.dalvelio.ess.stub;

/** Dashboard, salary OTP, notifications and push (DashBoardActivityReplica, VerifyOTPActivity). */
final class HomeRoutes {

    private HomeRoutes() {
    }

    static void register() {
    }
}
