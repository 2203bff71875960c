// A stand-in for Play Core's in-app update factory (com.google.android.play:app-update), because the
// Play Store cannot be had here. It gives a manager whose update check answers "no update available".
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }
}
