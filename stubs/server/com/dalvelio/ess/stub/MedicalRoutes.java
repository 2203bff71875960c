package com.dalvelio.ess.stub;

/** Medical reports, OPD slips for dependents and referral letters. */
final class MedicalRoutes {

    private MedicalRoutes() {
    }

    static void register() {
    }
}
