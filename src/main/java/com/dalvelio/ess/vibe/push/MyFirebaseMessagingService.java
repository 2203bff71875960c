/*
 * Receives push messages and shows them as system notifications that open the notification detail
 * screen; it also sends each new push token to the server. onMessageReceived passes the message to
 * showNotification. That method builds a detail-screen intent carrying the title, message and
 * icon, wraps it in a PendingIntent, makes sure the notification channel exists and posts the
 * notification. Data messages all use one fixed notification id, so each replaces the previous
 * one. Notification-only messages take increasing ids from a shared counter, so they stay side by
 * side. onNewToken runs TokenUpdateTask in the background, and that task does nothing while no
 * employee id is set.
 */
package com.dalvelio.ess.vibe.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.LoginActivity;
import com.dalvelio.ess.vibe.NotificationDetailActivity;
import com.dalvelio.ess.vibe.api.ApiRequests;
import com.dalvelio.ess.vibe.api.DeviceUtils;
import com.dalvelio.ess.vibe.setting.Utils;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Log tag taken from the class's canonical name.
     */
    private static final String TAG = MyFirebaseMessagingService.class.getCanonicalName();

    /**
     * Static, so it is shared by every instance in the process, and incrementAndGet keeps ids
     * distinct across threads. The first call returns 1, and the count starts again from 0 when
     * the process restarts.
     */
    private static final AtomicInteger NOTIFICATION_ID_COUNTER = new AtomicInteger(0);

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage == null)
            return;

        // A JSONException from showNotification is printed and the message is dropped. Other
        // exceptions propagate.
        try {
            showNotification(remoteMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void showNotification(RemoteMessage remoteMessage) throws JSONException {

        PendingIntent resultPendingIntent;
        // Serves as both the PendingIntent request code and the notification id on the data path.
        // Because both are fixed, each data message replaces the previous notification and its
        // pending intent.
        final int REQUEST_CODE = 123;

        // Intent for the detail screen, marked as opened from this service
        Intent resultIntent = new Intent(this, NotificationDetailActivity.class);
        resultIntent.putExtra("IS_SOURCE_NOTIFICATION_SERVICE", true);

        // A message with a data payload takes this path even if it also carries a notification
        // payload. The notification payload is read only when the data map is empty.
        if (remoteMessage.getData().size() > 0) {

            // A missing title or message falls back to a fixed string, and a missing icon becomes
            // empty, so none of the extras are null.
            String title = remoteMessage.getData().get("title") != null ? remoteMessage.getData().get("title") : "PTCLTouch";
            String message = remoteMessage.getData().get("message") != null ? remoteMessage.getData().get("message") : "PTCLTouch";
            String image = remoteMessage.getData().get("icon") != null ? remoteMessage.getData().get("icon") : "";

            resultIntent.putExtra("title", title);
            resultIntent.putExtra("message", message);
            resultIntent.putExtra("icon", image);
            // With CLEAR_TOP, if the detail activity is already in the task, the activities above
            // it are closed and it receives this intent.
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // FLAG_ONE_SHOT lets this pending intent fire once; each new message's intent matches
            // the previous one (same REQUEST_CODE 123 and activity), so FLAG_UPDATE_CURRENT gives it
            // this message's extras.
            resultPendingIntent = PendingIntent.getActivity(
                    this, REQUEST_CODE, resultIntent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


            // The builder and the channel below use the same id from resources, so on Android 8
            // and later the notification is posted into this channel. Priority and sound on the
            // builder apply on earlier versions; from Android 8 the channel's importance governs
            // instead.
            String channelId = getString(R.string.default_notification_channel_id);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.mipmap.logo)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setContentIntent(resultPendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is named after the message title, as on the notification payload
                // path below.
                NotificationChannel channel = new NotificationChannel(channelId,
                        title,
                        NotificationManager.IMPORTANCE_DEFAULT);
                // Creating a channel whose id already exists does not add a second channel. The
                // existing one is kept and may take the new name, so its name follows the latest
                // title.
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }

            Notification notification = notificationBuilder.build();
            if (notificationManager != null) {
                // Because the id is fixed, this notification replaces any earlier one from this
                // path that is still showing.
                notificationManager.notify(REQUEST_CODE /* ID of notification */, notification);
            }


        } else {

            // Empty defaults. If the message has no notification payload either, nothing is shown.
            String title = "";
            String message = "";
            String imageUrl = "";


            if (remoteMessage.getNotification() != null) {

                if (remoteMessage.getNotification().getBody() != null) {
                    message = remoteMessage.getNotification().getBody();
                }

                if (remoteMessage.getNotification().getTitle() != null) {
                    title = remoteMessage.getNotification().getTitle();
                }

                // The empty default is replaced only by an icon string that DeviceUtils.isNotEmpty
                // accepts.
                if (DeviceUtils.isNotEmpty(remoteMessage.getNotification().getIcon())) {
                    imageUrl = remoteMessage.getNotification().getIcon();
                }

                resultIntent.putExtra("title", title);
                resultIntent.putExtra("message", message);
                resultIntent.putExtra("icon", imageUrl);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // The notification's own ID is also its request code, so each shown notification
                // keeps a pending intent with its own message.
                int notificationId = nextNotificationId();
                resultPendingIntent = PendingIntent.getActivity(
                        this, notificationId, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


                String channelId = getString(R.string.default_notification_channel_id);
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(this, channelId)
                                .setSmallIcon(R.mipmap.logo)
                                .setContentTitle(title)
                                .setContentText(message)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setPriority(Notification.PRIORITY_MAX)
                                .setContentIntent(resultPendingIntent);

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // Since android Oreo notification channel is needed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The system refuses a channel without a name, so a message without a title
                    // names it as the data path does.
                    NotificationChannel channel = new NotificationChannel(channelId,
                            title.isEmpty() ? "PTCLTouch" : title,
                            NotificationManager.IMPORTANCE_DEFAULT);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(channel);
                    }
                }

                Notification notificationNoData = notificationBuilder.build();
                if (notificationManager != null) {
                    // Because ids differ, notifications from this path accumulate instead of
                    // replacing one another; for example, three messages in one process get ids 1,
                    // 2 and 3.
                    notificationManager.notify(notificationId /* ID of notification */, notificationNoData);
                }
            }

        }

    }

    /**
     * Public and static, so other code draws from the same sequence; each call returns one more
     * than the previous call.
     */
    public static int nextNotificationId() {
        return NOTIFICATION_ID_COUNTER.incrementAndGet();
    }

    /**
     * Sends the token to the server.
     *
     * @param token The new token.
     */
    private void registerToken(String token) {
        Log.d(TAG, "App registered successfully with Firebase push notification");
        // Hands the token to a background task and returns at once, so the log line above does not
        // mean the server accepted the token.
        new TokenUpdateTask().execute(token);
    }

    // Called with a new registration token
    @Override
    public void onNewToken(String token) {
        // The log line after registerToken prints before the background request has finished.
        super.onNewToken(token);
        registerToken(token);
        Log.d(TAG, "Refreshed token");
    }

    /**
     * Sends one token per execution in doInBackground; onPreExecute and onPostExecute only call
     * the superclass.
     */
    private class TokenUpdateTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... tokens) {

            // Without an employee id the token is not sent, and nothing in this class tries again
            // until onNewToken fires next.
            if (LoginActivity.employeeId == null) {
                return null;
            }

            try {
                // The endpoint is built by joining two strings passed through Utils.decryptString.
                // Both the new token and the token stored by Utils are sent, along with the
                // employee id and email.
                JSONObject response = ApiRequests.registerDevice(
                        new Utils().decryptString("IWWl4S0wK0jOiEWAr6IXhvUSYpwNUdaL50gfCqilkUs0DVvJ7PMc8f8ZrJ4b0bJWpsx$2BjA1J$2FlO3\n$2BrHGICOn9Q==")
                                + new Utils().decryptString("ng0M9AH7u$2FcFUCN2BHdTIQ==")
                        , LoginActivity.employeeId,
                        tokens[0], Utils.getFirebaseToken(MyFirebaseMessagingService.this)
                        , LoginActivity.email);

                // The reply holds its payload as a JSON string under key "d", which is parsed a
                // second time to reach returnCode.
                JSONObject returnResponse = new JSONObject(response.getString("d"));
                String returnCode = returnResponse.getString("returnCode");

                // Return code "3" shows the session-expired dialog. It then still reaches the
                // check below and is logged as an error.
                if (returnCode.equalsIgnoreCase("3")) {
                    Utils.showSessionExpiredDialog(MyFirebaseMessagingService.this);
                }

                if (returnCode.equalsIgnoreCase("0")) {
                    Log.d(TAG, "Firebase token has been updated on our server");
                } else {
                    Log.d(TAG, "error while update token to our server");
                }


            } catch (Exception e) {
                // Any failure, such as a missing key or a network error, is only printed, and the
                // token stays unregistered.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

}
