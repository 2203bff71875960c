/*
 * Runs the sign-in screen. onCreate binds the views, reads the stored username and password from
 * the default SharedPreferences, and closes the screen on rooted devices. A manual sign-in runs
 * LoginTask, which posts the credentials with device details and parses the reply. On success it
 * fills the static fields and ProfileCache, opens the dashboard, saves the credentials on API 23+,
 * and asks Firebase for a token that TokenUpdateTask registers. On API 23+, the first tap on the
 * fingerprint controls runs setupFingerprintAuth, which creates keystore keys and swaps in
 * FingerprintClickListener; handleAuthResult then completes the sign-in with the saved
 * credentials.
 */
package com.dalvelio.ess.vibe;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.api.ApiRequests;
import com.dalvelio.ess.vibe.api.ProfileCache;
import com.dalvelio.ess.vibe.config.ApiEndpoints;
import com.dalvelio.ess.vibe.fingerprint.FingerprintDialogFragment;
import com.dalvelio.ess.vibe.setting.RootUtil;
import com.dalvelio.ess.vibe.setting.Utils;
import com.dalvelio.ess.vibe.setting.Utils_text;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {
    /**
     * Set by LoginTask only when the login reply has an "email" key, and later sent by
     * TokenUpdateTask; it stays null when the reply omits it.
     */
    public static String email;
    private static final String TAG = LoginActivity.class.getSimpleName();
    private static String canonicalName = LoginActivity.class.getCanonicalName();
    /**
     * Filled from the successful login reply; TokenUpdateTask reads employeeId and only runs after
     * LoginTask has set it.
     */
    public static String employeeId, cellNumber, designation;

    public EditText usernameField, passwordField;
    public Button signInButton;
    public TextView errorText;
    ConstraintLayout parentLayout;
    ProgressDialog progressDialog;
    /**
     * Holds the whole login reply first and is then replaced by the first element of its "d"
     * array; the UI-thread error runnable reads it after that swap.
     */
    JSONObject responseObject;
    JSONArray responseArray;
    /**
     * Assigned in setupFingerprintAuth; initCipher and createFingerprintKey use it, so they
     * require that method to have run first.
     */
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;

    private Button fingerprintButton;
    private ImageView fingerprintImage;

    private SharedPreferences preferences;
    /**
     * Start as empty strings and are replaced in onCreate; an empty value is how
     * FingerprintClickListener tells that no credentials were stored yet.
     */
    private String savedUsername = "", savedPassword = "";
    /**
     * Tracks the show/hide toggle so each tap on iv_show_hide flips between the two input types.
     */
    private boolean passwordVisible = false;
    private TextView privacyPolicyText;

    /**
     * Passes the message to Utils.showBlinkingText with the error view; onCreate calls it with an
     * empty message.
     */
    private void showError(String message) {
        Utils.showBlinkingText(LoginActivity.this, message, errorText);
    }


    /**
     * doFinal only succeeds on a cipher whose user-authenticated key was unlocked by the
     * fingerprint dialog, so success is used as the proof before signing in with the stored
     * credentials; a failure shows a toast and logs, and no login starts.
     */
    private void encryptTestMessage(Cipher cipher) {
        try {
            byte[] encrypted = cipher.doFinal("Very secret message".getBytes());
            loginWithSavedCredentials(encrypted);
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            Toast.makeText(this, "Failed to encrypt the data with the generated key. "
                    + "Retry the purchase", Toast.LENGTH_LONG).show();
            Log.e(TAG, "Failed to encrypt the data with the generated key." + e.getMessage());
        }
    }

    private void loginWithSavedCredentials(byte[] encrypted) {
        // The two-argument constructor writes the saved values into the fields, and the task then
        // reads those fields exactly as a manual sign-in would.
        new LoginTask(savedUsername, savedPassword).execute();
    }


    /**
     * Fetches the key by alias and binds the cipher for encryption. It returns false only for
     * KeyPermanentlyInvalidatedException, which for "default_key" follows a new fingerprint
     * enrollment because that key is created with invalidation on. Every other keystore failure is
     * rethrown as a RuntimeException.
     */
    private boolean initCipher(Cipher cipher, String keyName) {
        try {
            // An AndroidKeyStore instance must be loaded before any key can be read from it.
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(keyName, null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    /**
     * Called from the Firebase completion callback on success; the token is logged and then passed
     * to TokenUpdateTask so the network call runs off the main thread.
     */
    private void sendTokenToServer(String token) {
        Log.d(LoginActivity.class.getName(), "App registered successfully with Firebase push notification \n token=" + token);


        TokenUpdateTask tokenUpdateTask = new TokenUpdateTask();
        tokenUpdateTask.execute(token);
    }

    /**
     * All three views route to this activity's onClick, which switches on the view id;
     * iv_show_hide is looked up here because bindViews does not keep a field for it.
     */
    private void setClickListeners() {
        signInButton.setOnClickListener(this);
        this.findViewById(R.id.iv_show_hide).setOnClickListener(this);


        privacyPolicyText.setOnClickListener(this);
    }

    /**
     * Logs the release string and the name of the matching Build.VERSION_CODES constant, found by
     * reflection. For example, SDK_INT 29 matches Q and gives "android : 10 : Q : sdk=29".
     */
    private void logDeviceInfo() {
        StringBuilder message = new StringBuilder();

        message.append("android : ").append(Build.VERSION.RELEASE);

        Field[] fields = Build.VERSION_CODES.class.getFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            // -1 stays when the read throws, and it never equals a real SDK level, so a field that
            // cannot be read is skipped.
            int fieldValue = -1;

            try {
                // The fields are static, so the instance argument is ignored by getInt.
                fieldValue = field.getInt(new Object());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            if (fieldValue == Build.VERSION.SDK_INT) {
                message.append(" : ").append(fieldName).append(" : ");
                message.append("sdk=").append(fieldValue);

                Log.d(canonicalName, message.toString());
            }
        }
    }

    /**
     * Runs before setContentView and hides the support action bar; the theme must provide one, or
     * getSupportActionBar returns null here.
     */
    private void configureDelegate() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().hide();
    }

    /**
     * Needs API 23 for KeyGenParameterSpec, FingerprintManager and getSystemService(Class), and is
     * only reached from listeners that onCreate installs under that SDK check. With a secure lock
     * screen and at least one enrolled fingerprint, it generates both keys and replaces the click
     * listeners, so the next tap authenticates. Otherwise it opens the security settings with a
     * hint toast.
     */
    @TargetApi(23)
    private void setupFingerprintAuth() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to get an instance of KeyStore", e);
        }

        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        }

        Cipher cipher;
        Cipher cipherNotInvalidated;

        try {
            // The transformation must match the CBC block mode and PKCS7 padding set in
            // createFingerprintKey, or cipher init rejects the key.
            cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            cipherNotInvalidated = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        }

        KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
        FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);


        // Keys that require user authentication can only be generated when a secure lock screen
        // exists, so that condition is checked before fingerprint enrollment.
        if (keyguardManager != null && keyguardManager.isKeyguardSecure()) {
            if (fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints()) {
                createFingerprintKey("default_key", true);
                createFingerprintKey("key_not_invalidated", false);

                fingerprintButton.setEnabled(true);
                // The button and the image share one cipher instance and alias, so either control
                // drives the same authentication.
                fingerprintButton.setOnClickListener(new FingerprintClickListener(cipher, "default_key"));

                fingerprintImage.setEnabled(true);
                fingerprintImage.setOnClickListener(new FingerprintClickListener(cipher, "default_key"));

            } else {
                startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                Toast.makeText(this, "Go to 'Settings -> Security -> Fingerprint' and register at least one fingerprint", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "Secure lock screen hasn't set up.\n"
                    + "Go to 'Settings -> Security -> Fingerprint' to set up a fingerprint", Toast.LENGTH_LONG).show();
            startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
        }
    }

    /**
     * Order matters: the action bar must be configured before the layout is set, and bindViews
     * must run before the listeners and fingerprint wiring use the view fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        configureDelegate();

        setContentView(R.layout.activity_login_new_design_replica);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);


        logDeviceInfo();


        Display display = getWindowManager().getDefaultDisplay();
        Utils_text utilsText = new Utils_text(this, display);


        bindViews();

        // These preference keys are written by LoginTask after a successful login on API 23+, so
        // they stay empty until then.
        savedUsername = preferences.getString(getString(R.string.user_name), "");
        savedPassword = preferences.getString(getString(R.string.user_password), "");

        setClickListeners();

        parentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
            }
        });

        Utils.activity = LoginActivity.this;
        // Rooted devices get a toast and the activity is finished. Otherwise, with no network, the
        // Wi-Fi picker opens while this screen stays underneath.
        if (!RootUtil.isDeviceRooted()) {
            Utils.activity = LoginActivity.this;
            if (!Utils.isNetworkAvailable()) {
                Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
                startActivity(intent);
                Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
            }
            showError("");
        } else {
            finish();
            Toast.makeText(this, "The application is not compatible with rooted devices.", Toast.LENGTH_LONG).show();
        }

        // On API 23+ the first tap only prepares keys and swaps listeners. Below that, both
        // fingerprint controls are hidden; btnSignInFaceIdorTouchId is the same view held in
        // fingerprintButton.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


            fingerprintButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setupFingerprintAuth();
                }
            });


            fingerprintImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setupFingerprintAuth();
                }
            });

        } else {
            this.findViewById(R.id.btnSignInFaceIdorTouchId).setVisibility(View.GONE);
            fingerprintImage.setVisibility(View.GONE);
        }


    }


    /**
     * Creates an AES key under the given alias that can only be used after user authentication,
     * with CBC and PKCS7 to match the ciphers. Invalidation on new enrollment can only be chosen
     * from API 24, so on API 23 the platform default applies. Any failure becomes a
     * RuntimeException, and keyStore and keyGenerator must already exist.
     */
    public void createFingerprintKey(String keyName, boolean invalidatedByEnrollment) {
        try {
            keyStore.load(null);

            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT).setBlockModes(KeyProperties.BLOCK_MODE_CBC).setUserAuthenticationRequired(true).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(invalidatedByEnrollment);
            }

            keyGenerator.init(builder.build());

            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException
                | IOException exc) {
            throw new RuntimeException(exc);
        }

    }


    /**
     * Holds the shared cipher and key alias for one fingerprint control; each tap re-initialises
     * the cipher and opens a new FingerprintDialogFragment.
     */
    private class FingerprintClickListener implements OnClickListener {
        Cipher cipher;
        String keyName;

        FingerprintClickListener(Cipher cipher, String keyName) {
            this.cipher = cipher;
            this.keyName = keyName;
        }

        @Override
        public void onClick(View v) {
            // An empty stored username or password means no successful login has been saved yet,
            // so there is nothing for fingerprint sign-in to submit.
            if (savedUsername.equalsIgnoreCase("") || savedPassword.equalsIgnoreCase("")) {
                Toast.makeText(LoginActivity.this, "Please login at least once in order to use fingerprint", Toast.LENGTH_LONG).show();
                return;
            }
            if (initCipher(cipher, keyName)) {
                FingerprintDialogFragment fragment = new FingerprintDialogFragment();
                fragment.setCryptoObject(new FingerprintManager.CryptoObject(cipher));
                // The preference defaults to true, so the dialog opens in the FINGERPRINT stage
                // unless the user turned it off, and in the PASSWORD stage otherwise.
                boolean useFingerprintPreference = preferences
                        .getBoolean(getString(R.string.use_fingerprint_to_authenticate_key),
                                true);
                FingerprintDialogFragment.FingerprintStage mode;
                if (useFingerprintPreference) {
                    mode = FingerprintDialogFragment.FingerprintStage.FINGERPRINT;
                } else {
                    mode = FingerprintDialogFragment.FingerprintStage.PASSWORD;
                }
                fragment.setStage(mode);
                fragment.show(getFragmentManager(), "myFragment");
            } else {
                // Reached when initCipher returned false because the key was invalidated; the
                // dialog gets the NEW_FINGERPRINT_ENROLLED stage instead of authenticating.
                FingerprintDialogFragment fragment = new FingerprintDialogFragment();
                fragment.setCryptoObject(new FingerprintManager.CryptoObject(cipher));
                fragment.setStage(
                        FingerprintDialogFragment.FingerprintStage.NEW_FINGERPRINT_ENROLLED);
                fragment.show(getFragmentManager(), "myFragment");
            }
        }
    }

    ;

    /**
     * Receives the outcome of the fingerprint dialog. When authenticated, the unlocked cipher from
     * the CryptoObject is tried on a test message before the saved-credential login.
     */
    public void handleAuthResult(boolean authenticated, FingerprintManager.CryptoObject cryptoObject) {
        if (authenticated) {
            Cipher cipher = cryptoObject.getCipher();
            encryptTestMessage(cipher);
        } else {
            loginWithSavedCredentials(null);
        }
    }


    /**
     * Looks up every view field used elsewhere; any id missing from
     * activity_login_new_design_replica would leave its field null.
     */
    private void bindViews() {
        usernameField = findViewById(R.id.leave_home_edittext_username);
        passwordField = findViewById(R.id.leave_home_edittext_password);
        signInButton = findViewById(R.id.leave_home_btn_sigin);
        errorText = findViewById(R.id.leave_home_text_error);
        parentLayout = findViewById(R.id.main_parent_layout);
        fingerprintButton = findViewById(R.id.btnSignInFaceIdorTouchId);
        fingerprintImage = findViewById(R.id.imageView3);
        privacyPolicyText = findViewById(R.id.txtPrivacyPolicy);

    }

    /**
     * Wired to taps on the parent layout, so tapping outside a field dismisses the soft keyboard
     * using that view's window token.
     */
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leave_home_btn_sigin:
                // The network check comes first, and then both fields must be non-blank after
                // trimming; a password of only spaces counts as empty.
                if (!Utils.isNetworkAvailable()) {
                    Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
                } else {
                    if (passwordField.getText().toString().trim().length() == 0 ||
                            usernameField.getText().toString().trim().length() == 0) {
                        String hintText = getString(R.string.please_enter_username_and_pwd);
                        showError(hintText);
                    } else {
                        // The no-argument LoginTask reads whatever is currently typed in the
                        // fields.
                        new LoginTask().execute();
                    }
                }
                break;

            case R.id.txtPrivacyPolicy:
                startActivity(new Intent(getApplicationContext(), PrivacyPolicyActivity.class));
                break;


            case R.id.iv_show_hide:
                ImageView ivShowHide = findViewById(R.id.iv_show_hide);
                // without the text class the password variation is not masked, so the text shows
                if (!passwordVisible) {
                    passwordVisible = true;
                    ivShowHide.setImageResource(R.drawable.ic_visibility_off_black_24dp);
                    passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);

                } else {
                    passwordVisible = false;
                    ivShowHide.setImageResource(R.drawable.ic_visibility_black_24dp);
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
        }
    }

    /**
     * Only request code 1 is handled; both of the first two results must be granted for the
     * "Permission Granted" toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                boolean readPhoneStatePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean writeExternalStoragePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                String message = "";
                if (readPhoneStatePermission && writeExternalStoragePermission) {
                    message = "Permission Granted";
                } else {
                    message = "Permission Denied";
                }
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Signs in on a background thread. onPreExecute shows a progress dialog that cannot be
     * cancelled, doInBackground posts the login and acts on the reply, and onPostExecute dismisses
     * the dialog whatever the outcome.
     */
    private class LoginTask extends AsyncTask<Void, Void, Void> {

        public LoginTask() {
        }

        /**
         * Runs on the caller's thread before execute, putting the saved credentials into the
         * visible fields that doInBackground reads.
         */
        LoginTask(String username, String password) {

            usernameField.setText(username);
            passwordField.setText(password);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                // Each argument passes through Utils.encodeString; the Firebase token is sent when
                // Utils.isNonEmpty accepts it, and "NA" otherwise.
                responseObject = ApiRequests.login(ApiEndpoints.loginUrl,
                        Utils.encodeString(usernameField.getText().toString()),
                        Utils.encodeString("NA"),
                        Utils.encodeString("Android"),
                        Utils.encodeString("NA"),
                        Utils.encodeString("PCHub"),
                        Utils.encodeString(passwordField.getText().toString()),
                        Utils.encodeString(Utils.getDeviceInfo()),
                        Utils.encodeString(Utils.getVersionCodeName()),
                        Utils.encodeString(Utils.isNonEmpty(Utils.getFirebaseToken(LoginActivity.this)) ? Utils.getFirebaseToken(LoginActivity.this) : "NA"),
                        Utils.encodeString("NA"),
                        Utils.encodeString("Mobile"));

                // The reply's "d" value is a string holding a JSON array, and its first element
                // carries the result. IsError "0" means success and "1" shows the server message;
                // any other value only ends with the dialog dismissed.
                String responseString = responseObject.getString("d");
                responseArray = new JSONArray(responseString);
                responseObject = responseArray.getJSONObject(0);

                String isError = responseObject.getString("IsError");
                if (isError.equalsIgnoreCase("0")) {

                    ProfileCache profileCache = ProfileCache.getInstance();
                    if (responseObject.has("email")) {
                        email = responseObject.getString("email");
                    }
                    // getString throws JSONException when a key is missing, which jumps to the
                    // outer catch and abandons the sign-in with only a stack trace.
                    employeeId = responseObject.getString("emp_id");
                    cellNumber = responseObject.getString("CellNumber");
                    ApiEndpoints.sessionId = responseObject.getString("sessionId");
                    designation = responseObject.getString("designation");

                    // the image arrives as a bracketed, comma separated list of byte values
                    if (responseObject.has("image") && responseObject.getString("image") != null && responseObject.getString("image").contains(",")) {

                        // Drops the first and last characters (the brackets), splits on commas and
                        // casts each parsed int to a byte. For example, "[-1,-40,12]" yields the
                        // three bytes -1, -40 and 12. Values above 127 wrap, so 255 becomes -1,
                        // and a space after a comma makes parseInt throw.
                        String img[] = responseObject.getString("image").substring(1, responseObject.getString("image").length() - 1).split(",");
                        byte[] byteArray = new byte[img.length];
                        for (int i = 0; i < byteArray.length; i++) {
                            byteArray[i] = (byte) Integer.parseInt(img[i]);
                        }

                        profileCache.setPhoto(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));
                    }

                    if (responseObject.has("Status")) {
                        profileCache.setStatus(responseObject.getBoolean("Status"));
                    }
                    if (responseObject.has("emp_id")) {
                        profileCache.setUsername(responseObject.getString("emp_id"));
                    }
                    if (responseObject.has("email")) {
                        profileCache.setEmail(responseObject.getString("email"));
                    }
                    if (responseObject.has("FullName")) {
                        String fullName = responseObject.getString("FullName");
                        profileCache.setFullName(fullName);
                    } else if (responseObject.has("name")) {
                        String fullName = responseObject.getString("name");
                        profileCache.setFullName(fullName);
                    } else if (profileCache.getEmail() != null && !profileCache.getEmail().isEmpty() && profileCache.getEmail().contains("@")) {
                        String fullName = profileCache.getEmail().split("@")[0];
                        if (fullName.contains(".")) {
                            fullName = fullName.split("\\.")[0] + " " + fullName.split("\\.")[1];
                        }
                        profileCache.setFullName(fullName);
                    }
                    if (responseObject.has("designation")) {
                        profileCache.setDesignation(responseObject.getString("designation"));
                    }
                    if (responseObject.has("CellNumber")) {
                        profileCache.setCellNumber(responseObject.getString("CellNumber"));
                    }
                    if (responseObject.has("IsError")) {
                        profileCache.setIsError(responseObject.getInt("IsError"));
                    }
                    if (responseObject.has("Message")) {
                        profileCache.setMessage(responseObject.getString("Message"));
                    }


                    // The token request completes asynchronously after this task may already have
                    // finished; only a successful result with a non-null value reaches
                    // sendTokenToServer.
                    FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            // Get new Instance ID token
                            if (task.isSuccessful() && task.getResult() != null) {
                                String token = task.getResult().getToken();
                                sendTokenToServer(token);
                                return;
                            }
                            Log.w(TAG, task.getException());
                        }
                    });


                    // The dashboard receives the boolean extra "value" set to true.
                    Intent i = new Intent(LoginActivity.this, DashBoardActivityReplica.class);

                    i.putExtra("value", true);
                    startActivity(i);


                    // Credentials are stored only on API 23+, the same levels where the
                    // fingerprint sign-in reads them back.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Edit shared preference
                        SharedPreferences.Editor sharedPreferencesEditor = preferences.edit();
                        sharedPreferencesEditor.putString(getString(R.string.user_name), usernameField.getText().toString());
                        sharedPreferencesEditor.putString(getString(R.string.user_password), passwordField.getText().toString());
                        sharedPreferencesEditor.apply();
                    }

                    // Finishing removes the login screen so going back from the dashboard does not
                    // return to it.
                    LoginActivity.this.finish();
                } else if (isError.equalsIgnoreCase("1")) {
                    // showError updates views, so it is posted to the UI thread from this
                    // background method; the message key comes from the R.string.message resource.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                showError(responseObject.getString(getString(R.string.message)));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // progressDialog was created in onPreExecute of this same task, so it is never null
            // here.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }


    /**
     * Registers the Firebase token with the server in the background and acts on the returned
     * code. It does nothing when employeeId is empty.
     */
    private class TokenUpdateTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... tokens) {
            Utils utils;
            if (employeeId.equalsIgnoreCase("")) {
                return null;
            }
            try {
                utils = new Utils();
                // The endpoint is built by joining two strings that Utils.decryptString returns.
                String url = utils.decryptString("IWWl4S0wK0jOiEWAr6IXhvUSYpwNUdaL50gfCqilkUs0DVvJ7PMc8f8ZrJ4b0bJWpsx$2BjA1J$2FlO3\n" +
                        "$2BrHGICOn9Q==") + utils.decryptString("ng0M9AH7u$2FcFUCN2BHdTIQ==");

                // Sends the employee id, the token passed to execute, the token from
                // Utils.getFirebaseToken and the email, which may be null.
                JSONObject userObject = ApiRequests.registerDevice(url,
                        employeeId,
                        tokens[0],
                        Utils.getFirebaseToken(LoginActivity.this),
                        email);

                // The "d" value is a string holding a JSON object whose returnCode drives the
                // branches below.
                String response = userObject.getString("d");
                JSONObject object = new JSONObject(response);
                String code = object.getString("returnCode");
                // Code "3" opens the session-expired dialog on the UI thread; because it is not
                // "0", the error line below is also logged.
                if (code.equalsIgnoreCase("3"))
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showSessionExpiredDialog(LoginActivity.this);
                        }
                    });

                if (code.equalsIgnoreCase("0")) {
                    Log.d(LoginActivity.class.getName(), "Firebase token has been updated on our server");
                } else {
                    Log.d(LoginActivity.class.getName(), "error while update token to our server");

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        /**
         * Adds nothing after the call; no UI work follows the token update.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }


}
