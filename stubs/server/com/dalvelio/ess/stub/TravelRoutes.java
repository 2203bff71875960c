package com.dalvelio.ess.stub;

/** Travel approvals, vehicle booking, feedback. */
final class TravelRoutes {

    private TravelRoutes() {
    }

    static void register() {
    }
}
