/*
 * Dialog that lets LoginActivity authenticate a user by fingerprint, with a password form as
 * fallback. The stage decides which container is visible and what the secondary button does, and
 * FingerprintAuthenticator reports back through onSuccess and onRetry. Sensor listening starts in
 * onResume, only in the fingerprint stage, and stops in onPause or when switching to the password
 * form. Callers set the crypto object and, if needed, the stage before the dialog is shown, since
 * onCreateView and onResume read them. The outcome goes to LoginActivity.handleAuthResult before
 * the dialog dismisses itself.
 */
package com.dalvelio.ess.vibe.fingerprint;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.LoginActivity;

public class FingerprintDialogFragment extends DialogFragment
        implements TextView.OnEditorActionListener, FingerprintAuthenticator.FingerprintCallback {


    /**
     * FINGERPRINT shows the sensor container; the other two show the password container, and
     * NEW_FINGERPRINT_ENROLLED also shows the future-use checkbox.
     */
    public enum FingerprintStage {
        FINGERPRINT,
        NEW_FINGERPRINT_ENROLLED,
        PASSWORD
    }
    /**
     * Null unless setCryptoObject is called; handed to the sensor request and back to the activity
     * on success.
     */
    private FingerprintManager.CryptoObject cryptoObject;
    private Button cancelButton;
    private Button secondaryButton;

    // Layouts
    private View fingerprintContainer;
    private View backupContainer;

    // Views specific per stage
    private EditText passwordField;
    private CheckBox useFingerprintInFutureCheck;
    private TextView passwordDescription;
    private TextView newFingerprintEnrolledDescription;

    private FingerprintAuthenticator fingerprintAuthenticator;
    private FingerprintStage stage = FingerprintStage.FINGERPRINT;
    private InputMethodManager inputMethodManager;
    private SharedPreferences preferences;
    private LoginActivity loginActivity;
    private final Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            inputMethodManager.showSoftInput(passwordField, 0);
        }
    };
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the hosting activity is not a LoginActivity.
        loginActivity = (LoginActivity) getActivity();
        inputMethodManager = context.getSystemService(InputMethodManager.class);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it stage and cryptoObject, across configuration changes.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getString(R.string.fingerpring_authentication));

        View v = inflater.inflate(R.layout.fingerprint_dialog_container, container, false);
        cancelButton = v.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        secondaryButton = v.findViewById(R.id.second_dialog_button);
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In the fingerprint stage the button opens the password form; in both password
                // stages it submits.
                if (stage == FingerprintStage.FINGERPRINT) {
                    switchToPassword();
                } else {
                    submitPassword();
                }
            }
        });

        fingerprintContainer = v.findViewById(R.id.fingerprint_container);
        backupContainer = v.findViewById(R.id.backup_container);
        passwordField = v.findViewById(R.id.password);
        passwordField.setOnEditorActionListener(this);
        passwordDescription = v.findViewById(R.id.password_description);
        useFingerprintInFutureCheck = v.findViewById(R.id.use_fingerprint_in_future_check);
        newFingerprintEnrolledDescription = v.findViewById(R.id.new_fingerprint_enrolled_description);
        // Passing this as the callback routes onSuccess and onRetry back into this fragment.
        fingerprintAuthenticator= new FingerprintAuthenticator(loginActivity.getSystemService(FingerprintManager.class),
                v.findViewById(R.id.fingerprint_icon),
                v.findViewById(R.id.fingerprint_status), this);
        updateUiForStage();
        // Without hardware or enrolled prints, the dialog opens straight on the password form, and
        // onResume then starts no request because the stage is no longer FINGERPRINT.
        if (!fingerprintAuthenticator.isAvailable()) {
            switchToPassword();
        }
        return v;
    }
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only the Go action submits; returning false for other actions leaves them to default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            submitPassword();
            return true;
        }
        return false;
    }

    private boolean hasText(String text) {
        return text.length() > 0;
    }

    private void switchToPassword() {
        stage = FingerprintStage.PASSWORD;
        updateUiForStage();
        passwordField.requestFocus();
        // The keyboard is shown 500 ms after focus is requested; stopping afterwards cancels any
        // open request, whose cancellation error is then ignored.
        passwordField.postDelayed(showKeyboardRunnable, 500);
        fingerprintAuthenticator.stopListening();
    }
    @Override
    public void onRetry() {
        switchToPassword();
    }
    private void updateUiForStage() {
        switch (stage) {
            case FINGERPRINT:
                cancelButton.setText(R.string.cancel);
                secondaryButton.setText(R.string.use_password);
                fingerprintContainer.setVisibility(View.VISIBLE);
                backupContainer.setVisibility(View.GONE);
                break;
            case NEW_FINGERPRINT_ENROLLED:
                // Intentional fall through
            case PASSWORD:
                cancelButton.setText(R.string.cancel);
                secondaryButton.setText(R.string.ok);
                fingerprintContainer.setVisibility(View.GONE);
                backupContainer.setVisibility(View.VISIBLE);
                // In the PASSWORD stage these three views keep the visibility set by the layout.
                if (stage == FingerprintStage.NEW_FINGERPRINT_ENROLLED) {
                    passwordDescription.setVisibility(View.GONE);
                    newFingerprintEnrolledDescription.setVisibility(View.VISIBLE);
                    useFingerprintInFutureCheck.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        this.cryptoObject = cryptoObject;
    }

    /**
     * Does not refresh the views; the stage takes effect when onCreateView calls updateUiForStage,
     * so call this before the dialog is shown.
     */
    public void setStage(FingerprintStage stage) {
        this.stage = stage;
    }
    @Override
    public void onSuccess() {
        // Passes true and the crypto object used for the successful request.
        loginActivity.handleAuthResult(true, this.cryptoObject);
        dismiss();
    }

    private void submitPassword() {
        // An empty field leaves the dialog open and does nothing.
        if (!hasText(passwordField.getText().toString())) {
            return;
        }
        if (stage == FingerprintStage.NEW_FINGERPRINT_ENROLLED) {
            SharedPreferences.Editor editor = preferences.edit();
            // Stores the checkbox state under the key named by a string resource, whether it is
            // checked or not.
            editor.putBoolean(getString(R.string.use_fingerprint_to_authenticate_key),
                    useFingerprintInFutureCheck.isChecked());
            editor.apply();
            if (useFingerprintInFutureCheck.isChecked()) {
                // Creates a key named default_key with true as the second argument, then sets the
                // stage back to FINGERPRINT before the dialog closes.
                loginActivity.createFingerprintKey("default_key", true);
                stage = FingerprintStage.FINGERPRINT;

            }
        }
        // The entered text is cleared and not passed on; on every password path the activity gets
        // false and a null crypto object.
        passwordField.setText("");
        loginActivity.handleAuthResult(false /* wasAuthenticated */, null /* cryptoObject */);
        dismiss();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Cancels the request so no sensor callbacks arrive while the dialog is paused.
        fingerprintAuthenticator.stopListening();
    }
    @Override
    public void onResume() {
        super.onResume();
        if (stage == FingerprintStage.FINGERPRINT) {
            fingerprintAuthenticator.startListening(cryptoObject);
        }
    }
}
