// A stand-in for Play Core's InstallStateUpdatedListener (com.google.android.play:app-update), because
// the Play Store cannot be had here.
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {

    void onStateUpdate(InstallState state);
}
