// A stand-in for Play Core's InstallState (com.google.android.play:app-update), because the Play Store
// cannot be had here: the state of an update download, as given to an InstallStateUpdatedListener.
package com.google.android.play.core.install;

public abstract class InstallState {

    /** 11: the update has been downloaded (InstallStatus.DOWNLOADED). */
    public abstract int installStatus();
}
