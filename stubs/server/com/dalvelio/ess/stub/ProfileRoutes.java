package com.dalvelio.ess.stub;

/** Profile information and profile editing. */
final class ProfileRoutes {

    private ProfileRoutes() {
    }

    static void register() {
    }
}
