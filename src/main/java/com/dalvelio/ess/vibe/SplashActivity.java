package com.dalvelio.ess.vibe;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.dalvelio.ess.R;

public class SplashActivity extends AppCompatActivity {

    private AppUpdateManager appUpdateManager;
    /**
     * Passed with the update flow so its result can be matched to this request.
     */
    private final int MY_REQUEST_CODE = 123;
    private InstallStateUpdatedListener installStateListener;

    private void initInstallStateListener() {
        installStateListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState state) {
                // 11: the update has finished downloading
                if (state.installStatus() == 11) {
                    Log.d("TAG", "An update has been downloaded");
                    appUpdateManager.completeUpdate();
                    Toast.makeText(getApplicationContext(), "Latest version has been download and we are going to install", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.hide();
        }
        setContentView(R.layout.activity_splash);
        initInstallStateListener();
        appUpdateManager = AppUpdateManagerFactory.create(this);
        // The login redirect is scheduled only from the update check, so it depends on the manager
        // being created here.
        checkForUpdate();
    }

    private void scheduleLoginRedirect() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                SplashActivity.this.startActivity(intent);
                finish();
            }
        }, 2000);
    }

    private void checkForUpdate() {
        if (appUpdateManager != null) {
            // When an update is available for the checked type, the update flow is started and
            // this activity finishes without scheduling the login redirect. Any other state, a flow
            // that can't start, or a failed check redirects to login.
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                Log.e("update on success", "onSuccess: updateAvailability" + appUpdateInfo.updateAvailability());
                // 2: update available; 1: immediate update type, the flow started below
                if (appUpdateInfo.updateAvailability() == 2 &&
                        appUpdateInfo.isUpdateTypeAllowed(1)) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo, 1, this, MY_REQUEST_CODE);
                        finish();
                    } catch (IntentSender.SendIntentException e) {
                        // The flow could not start, so the user goes on to login.
                        scheduleLoginRedirect();
                    }

                    // finish() does not return, so the install listener is still registered after
                    // the activity is told to close.
                    appUpdateManager.registerListener(installStateListener);
                } else {
                    scheduleLoginRedirect();
                }
            }).addOnFailureListener(e -> scheduleLoginRedirect());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On every resume, an update still in progress (3) has its flow restarted so it can
        // complete.
        if (appUpdateManager != null) {
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                @Override
                public void onSuccess(AppUpdateInfo appUpdateInfo) {
                    // 3: an update started earlier is still in progress
                    if (appUpdateInfo.updateAvailability() == 3) {
                        try {
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, SplashActivity.this, MY_REQUEST_CODE);
                        } catch (IntentSender.SendIntentException e) {
                            // The flow could not restart; the update check in onCreate has already
                            // scheduled the login redirect for this state.
                        }
                    }
                }
            });

        }
    }
}
