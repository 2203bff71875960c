// A stand-in for Play Core's in-app update manager (com.google.android.play:app-update), because the
// Play Store cannot be had here. The update check completes at once with "no update available" (1);
// only a test may make an update available, or make the check or the flow fail, through its ForTest calls.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallStateUpdatedListener;

public class AppUpdateManager {

    /** UpdateAvailability.UPDATE_NOT_AVAILABLE */
    private static int updateAvailability = 1;
    /** The update types (0 flexible, 1 immediate) that an available update allows. */
    private static int[] allowedUpdateTypes = {0, 1};
    /** Why update checks fail, or null when they answer. */
    private static Exception updateCheckFailure;
    /** Why update flows can't start, or null. */
    private static IntentSender.SendIntentException updateFlowFailure;

    /** For tests only: the availability that later update checks answer with (2: available, 3: in progress). */
    public static void setUpdateAvailabilityForTest(int availability) {
        updateAvailability = availability;
    }

    /** For tests only: the update types that an available update allows. */
    public static void setAllowedUpdateTypesForTest(int... types) {
        allowedUpdateTypes = types;
    }

    /** For tests only: later update checks fail with that (as when the Play Store can't be reached). */
    public static void setUpdateCheckFailureForTest(Exception failure) {
        updateCheckFailure = failure;
    }

    /** For tests only: later update flows fail to start with that. */
    public static void setUpdateFlowFailureForTest(IntentSender.SendIntentException failure) {
        updateFlowFailure = failure;
    }

    /** For tests only: back to the first state, no update available. */
    public static void resetForTest() {
        updateAvailability = 1;
        allowedUpdateTypes = new int[] {0, 1};
        updateCheckFailure = null;
        updateFlowFailure = null;
    }

    AppUpdateManager() {
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        if (updateCheckFailure != null) {
            return Tasks.forException(updateCheckFailure);
        }
        return Tasks.forResult(new AppUpdateInfo(updateAvailability, allowedUpdateTypes));
    }

    /** No store here runs an update flow, so none is started. */
    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity,
                                            int requestCode) throws IntentSender.SendIntentException {
        if (updateFlowFailure != null) {
            throw updateFlowFailure;
        }
        return false;
    }

    /** No update is ever downloaded here, so the listener is never called. */
    public void registerListener(InstallStateUpdatedListener listener) {
    }

    /**
     * This completes at once and installs nothing, unlike Play Core, which restarts the app to
     * install a downloaded update.
     */
    public Task<Void> completeUpdate() {
        return Tasks.forResult(null);
    }
}
