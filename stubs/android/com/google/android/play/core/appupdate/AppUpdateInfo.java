// A stand-in for Play Core's AppUpdateInfo (com.google.android.play:app-update), because the Play Store
// cannot be had here: the answer of the stand-in AppUpdateManager's update check.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {

    private final int updateAvailability;

    AppUpdateInfo(int updateAvailability) {
        this.updateAvailability = updateAvailability;
    }

    /** 1: no update available, 2: update available, 3: an update already in progress. */
    public int updateAvailability() {
        return updateAvailability;
    }

    /** Both update types (0 flexible, 1 immediate) are allowed when an update is available. */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return updateAvailability == 2;
    }
}
