// A stand-in for Play Core's in-app update manager (com.google.android.play:app-update), because the
// Play Store cannot be had here. The update check completes at once with "no update available" (1);
// only a test may make an update available, through setUpdateAvailabilityForTest.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallStateUpdatedListener;

public class AppUpdateManager {

    /** UpdateAvailability.UPDATE_NOT_AVAILABLE */
    private static int updateAvailability = 1;

    /** For tests only: the availability that later update checks answer with (2: available, 3: in progress). */
    public static void setUpdateAvailabilityForTest(int availability) {
        updateAvailability = availability;
    }

    AppUpdateManager() {
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return Tasks.forResult(new AppUpdateInfo(updateAvailability));
    }

    /** No store here runs an update flow, so none is started. */
    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity,
                                            int requestCode) throws IntentSender.SendIntentException {
        return false;
    }

    /** No update is ever downloaded here, so the listener is never called. */
    public void registerListener(InstallStateUpdatedListener listener) {
    }

    public Task<Void> completeUpdate() {
        return Tasks.forResult(null);
    }
}
