package com.dalvelio.ess.stub;

/** Service desk tickets, incident reports and attendance. */
final class DeskRoutes {

    private DeskRoutes() {
    }

    static void register() {
    }
}
