package com.dalvelio.ess.stub;

/** Salary statement, tax certificate, benefits and total rewards. */
final class PayRoutes {

    private PayRoutes() {
    }

    static void register() {
    }
}
