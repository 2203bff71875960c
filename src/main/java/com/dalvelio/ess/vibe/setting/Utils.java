package com.dalvelio.ess.vibe.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.LoginActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Properties;

/**
 * Helpers shared by the screens: sealed addresses, the wire encoding of field values, network and
 * session checks, titles, tabs and small view helpers.
 */
public class Utils {

    /** The activity that LoginActivity sets; the no-argument network checks ask its context. */
    public static Activity activity;

    /** Settings file in the resources that maps each sealed text to its value. */
    private static final String SEALED_SETTINGS = "/sealed-strings.properties";
    /**
     * Loaded once, on the first lookup. A missing or unreadable file leaves it empty, and every
     * text then maps to itself.
     */
    private static Properties sealed;

    public Utils() {
    }

    /**
     * Returns the value that the settings file gives for the sealed text, or the text itself when
     * the file has no entry for it.
     */
    public String decryptString(String text) {
        // A text with no entry comes back unchanged.
        return getSealed().getProperty(text, text);
    }

    public String decrypt(String text) {
        return decryptString(text);
    }

    /**
     * Synchronized so the file is loaded only once, even when lookups come from background tasks.
     */
    private static synchronized Properties getSealed() {
        if (sealed == null) {
            sealed = new Properties();
            try (InputStream in = Utils.class.getResourceAsStream(SEALED_SETTINGS)) {
                if (in != null) {
                    sealed.load(in);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sealed;
    }

    /** The wire encoding of a field value: Base64 of its UTF-8 bytes, on one line. */
    public static String encodeString(String value) {
        if (value == null) {
            return null;
        }
        // NO_WRAP keeps the output on one line; "ab" gives "YWI=". Null stays null.
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Same Base64 encoding as encodeString.
     */
    public static String encrypt(String value) {
        return encodeString(value);
    }

    public static String encryptString(String value) {
        return encodeString(value);
    }

    public static String encode(String value) {
        return encodeString(value);
    }

    public static String encodeParameter(String value) {
        return encodeString(value);
    }

    /** True when the device has a connected network. */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // With no active network the answer is false.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isNetworkAvailable() {
        // Precondition: Utils.activity has been set by LoginActivity; the same holds for the two
        // checks below.
        return isNetworkConnected(activity);
    }

    public static boolean isInternetAvailable() {
        return isNetworkConnected(activity);
    }

    public static boolean isConnected() {
        return isNetworkConnected(activity);
    }

    /**
     * Tells the user that the session has expired and returns to LoginActivity with the back stack
     * cleared. An activity shows a dialog whose button does this; any other context (the
     * application, a service) shows a toast and goes at once. Runs on the main thread.
     */
    public static void showSessionExpiredDialog(final Context context) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                if (context instanceof Activity) {
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.session_expired_title)
                            .setMessage(R.string.session_expired_message)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> openLogin(context))
                            .show();
                } else {
                    Toast.makeText(context, R.string.session_expired_message, Toast.LENGTH_LONG).show();
                    openLogin(context);
                }
            }
        };
        // Runs at once on the main thread; from any other thread it is posted, and this call
        // returns before anything shows.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    private static void openLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a non-activity context start it. With CLEAR_TASK, login becomes the task's
        // only activity, so back does not return to the expired screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * This and the handlers below all show the same session-expired flow.
     */
    public static void handleSessionExpired(Context context) {
        showSessionExpiredDialog(context);
    }

    public static void handleInvalidSession(Context context) {
        showSessionExpiredDialog(context);
    }

    public static void handleAuthError(Context context) {
        showSessionExpiredDialog(context);
    }

    public static void handleErrorResponse(Context context) {
        showSessionExpiredDialog(context);
    }

    /** PNo "3" is the server's expired-session code. */
    public static void handlePNoStatus(Context context) {
        showSessionExpiredDialog(context);
    }

    /** Sets the title that the activity's action bar shows. */
    public static void setActionBarTitle(String title, Activity activity) {
        activity.setTitle(title);
    }

    public static void setScreenTitle(String title, Activity activity) {
        setActionBarTitle(title, activity);
    }

    public static void setActivityTitle(String title, Activity activity) {
        setActionBarTitle(title, activity);
    }

    public static void setToolbarTitle(String title, Activity activity) {
        setActionBarTitle(title, activity);
    }

    public static void setupActionBar(String title, Activity activity) {
        setActionBarTitle(title, activity);
    }

    public static void setupToolbar(String title, Activity activity) {
        setActionBarTitle(title, activity);
    }

    /** True when the text has something other than blanks. */
    public static boolean isNotEmpty(String text) {
        // Blank-only text such as "  " counts as empty.
        return text != null && text.trim().length() > 0;
    }

    public static boolean isNonEmpty(String text) {
        return isNotEmpty(text);
    }

    /** Shows the message in the view and makes it blink a few times; an empty message clears it. */
    public static void showBlinkingText(Activity activity, String message, TextView textView) {
        textView.setText(message);
        // Stops a blink that is still running from an earlier message before the new one starts.
        textView.clearAnimation();
        if (isNotEmpty(message)) {
            // 300 ms passes, 6 in all (5 repeats), reversing each time: 1.8 s ending at alpha 0.
            // fillAfter is not set, so the text then shows fully again.
            Animation blink = new AlphaAnimation(0.0f, 1.0f);
            blink.setDuration(300);
            blink.setRepeatMode(Animation.REVERSE);
            blink.setRepeatCount(5);
            textView.startAnimation(blink);
        }
    }

    /** The device's maker, model and Android release. */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /** The app's version name. */
    public static String getVersionCodeName() {
        try {
            // Reads the static activity, so it needs the same setup as the network checks.
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** This device's Firebase token. */
    public static String getFirebaseToken(Context context) {
        // The context is not used.
        return FirebaseInstanceId.getInstance().getToken();
    }

    public static String getAuthToken(Context context) {
        return getFirebaseToken(context);
    }

    /** A new four-digit one-time password. */
    public static String generateOtp() {
        // nextInt(10000) gives 0 to 9999 and %04d pads it, so 42 becomes "0042"; the result always
        // has four digits.
        return String.format(Locale.US, "%04d", new SecureRandom().nextInt(10000));
    }

    public static void expand(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void collapse(View view) {
        view.setVisibility(View.GONE);
    }

    /** Turns a server date (dd.MM.yyyy) into display text such as "05 Mar 2024". */
    public static String formatDate(String date) throws ParseException {
        // "05.03.2024" gives "05 Mar 2024". Parsing is lenient, so "32.01.2024" rolls over to "01
        // Feb 2024". Text that does not parse throws ParseException to the caller.
        return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(date));
    }

    /** Colours the current tab as selected and the others as not. */
    public static void updateTabColors(TabHost tabHost) {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            // Child index i is tab i, so the child at the current tab index gets the selected
            // colour.
            int color = (i == tabHost.getCurrentTab()) ? R.color.tab_selected : R.color.tab_unselected;
            tabHost.getTabWidget().getChildAt(i).setBackgroundColor(tabHost.getContext().getResources().getColor(color));
        }
    }

    public static void dimUnselectedTabs(TabHost tabHost) {
        updateTabColors(tabHost);
    }

    /** Sets the text size, given for the reference screen, scaled by the smaller of the two ratios. */
    public static void setScaledTextSize(TextView textView, float widthScale, float heightScale, float size) {
        // The size is in pixels. Scales of 0.8 and 1.2 use 0.8, so a size of 20 becomes 16 px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * Math.min(widthScale, heightScale));
    }

    /** True when the text is a JSON object or a JSON array. */
    public static boolean isValidJson(String text) {
        if (text == null) {
            return false;
        }
        // An object is tried first, then an array. Any other text, including a bare value such as
        // "3", gives false.
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            try {
                new JSONArray(text);
                return true;
            } catch (JSONException e1) {
                return false;
            }
        }
    }

    public static boolean isValidResponse(String text) {
        return isValidJson(text);
    }

    /** True when the system setting that allows mock locations is on. */
    public static boolean isMockLocationEnabled(Context context) {
        // "1" means on; any other value, or none, means off.
        return "1".equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION));
    }
}
