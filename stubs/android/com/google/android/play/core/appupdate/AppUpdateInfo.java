// A stand-in for Play Core's AppUpdateInfo (com.google.android.play:app-update), because the Play Store
// cannot be had here: the answer of the stand-in AppUpdateManager's update check.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {

    private final int updateAvailability;
    private final int[] allowedUpdateTypes;

    AppUpdateInfo(int updateAvailability, int[] allowedUpdateTypes) {
        this.updateAvailability = updateAvailability;
        this.allowedUpdateTypes = allowedUpdateTypes;
    }

    /** 1: no update available, 2: update available, 3: an update already in progress. */
    public int updateAvailability() {
        return updateAvailability;
    }

    /** Whether an available update allows that type (0 flexible, 1 immediate). */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        for (int type : allowedUpdateTypes) {
            if (type == appUpdateType) {
                return updateAvailability == 2;
            }
        }
        return false;
    }
}
