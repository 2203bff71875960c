/*
 * Runs one fingerprint authentication request through FingerprintManager and mirrors each callback
 * in an icon and a status text view. startListening opens a request only when hardware and
 * enrolled prints exist. stopListening cancels it and marks it cancelled, so the resulting error
 * is ignored. Errors and unrecognised fingers show a warning that reverts to the hint after 1600
 * ms. An error also calls onRetry after 1600 ms, and a match shows success and then calls
 * onSuccess after 1300 ms.
 */
package com.dalvelio.ess.vibe.fingerprint;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvelio.ess.R;

public class FingerprintAuthenticator extends FingerprintManager.AuthenticationCallback{
    public interface FingerprintCallback {
        void onSuccess();
        void onRetry();
    }
    private final FingerprintCallback callback;
    private final ImageView iconView;
    private final TextView statusView;
    private final FingerprintManager fingerprintManager;
    /**
     * Restores the hint colour, the hint text and the default icon; posted on the status view
     * after each error.
     */
    private Runnable resetHintRunnable = new Runnable() {
        @Override
        public void run() {
            statusView.setTextColor(statusView.getResources().getColor(R.color.hint_color, null));
            statusView.setText(statusView.getResources().getString(R.string.fingerprint_hint));
            iconView.setImageResource(R.drawable.ic_fp_40px);
        }
    };
    /**
     * @param callback           implementation of the {@link FingerprintCallback} interface,
     *                           notified when authentication succeeds or ends with an error.
     */
    FingerprintAuthenticator(FingerprintManager fingerprintManager,
                             ImageView iconView,
                             TextView statusView,
                             FingerprintCallback callback) {
        this.fingerprintManager = fingerprintManager;
        this.iconView = iconView;
        this.statusView = statusView;
        this.callback = callback;
    }

    private void showError(CharSequence error) {
        iconView.setImageResource(R.drawable.ic_fingerprint_error);
        statusView.setText(error);
        statusView.setTextColor(statusView.getResources().getColor(R.color.warning_color, null));
        // Removing the pending reset first means a second error within 1600 ms restarts the timer,
        // so the warning stays up for 1600 ms after the latest one.
        statusView.removeCallbacks(resetHintRunnable);
        statusView.postDelayed(resetHintRunnable, 1600);
    }
    private CancellationSignal cancellationSignal;
    private boolean cancelled;
    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        // With no hardware or no enrolled prints, nothing is started and the icon is left
        // unchanged.
        if (!isAvailable()) {
            return;
        }
        cancellationSignal = new CancellationSignal();
        cancelled = false;
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0 /* flags */, this, null);
        iconView.setImageResource(R.drawable.ic_fp_green);
    }
    public boolean isAvailable() {
        return fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
    }
    public void stopListening() {
        if (cancellationSignal != null) {
            // Set before cancel so that onAuthenticationError for the cancelled request is
            // skipped, instead of showing an error and calling onRetry.
            cancelled = true;
            cancellationSignal.cancel();
            // Cleared so that a second stopListening call does nothing.
            cancellationSignal = null;
        }
    }
    @Override
    public void onAuthenticationError(int errMsgId, final CharSequence errString) {
        if (!cancelled) {
            showError(errString);
            iconView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onRetry();
                }
            }, 1600);
        }
    }
    @Override
    public void onAuthenticationFailed() {
        // A finger that does not match only shows a warning; no callback is made and the request
        // keeps listening.
        showError(iconView.getResources().getString(R.string.fingerprint_not_recognized));
    }
    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        showError(helpString);
    }
    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Cancels any pending reset so the hint cannot overwrite the success text.
        statusView.removeCallbacks(resetHintRunnable);
        iconView.setImageResource(R.drawable.ic_fingerprint_success);
        statusView.setTextColor(statusView.getResources().getColor(R.color.success_color, null));
        statusView.setText(statusView.getResources().getString(R.string.fingerprint_success));
        iconView.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        }, 1300);
    }
}
