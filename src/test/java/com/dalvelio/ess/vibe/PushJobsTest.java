/*
 * Checks the push-message service under Robolectric. Each test builds MyFirebaseMessagingService
 * with setupService, hands it RemoteMessage objects as Firebase would, and reads what the
 * NotificationManager shadow holds. assertOpens sends a notification's PendingIntent as a tap
 * would, then opens the NotificationDetailActivity it started and compares that screen's title and
 * message with the push. Data messages come from RemoteMessage.Builder, and messages with a
 * notification part from a Bundle of gcm.n keys. The token test signs in first and reads the
 * devices map that StubServer keeps.
 */
package com.dalvelio.ess.vibe;

import static com.dalvelio.ess.vibe.Jobs.STAFF;
import static com.dalvelio.ess.vibe.Jobs.STAFF_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import java.util.Map;
import com.dalvelio.ess.R;
import com.dalvelio.ess.stub.StubServer;
import com.dalvelio.ess.vibe.push.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    @Test
    public void aPushMessageIsPostedAndItsNotificationOpensItsText() throws Exception {
        // setupService creates the service and calls onCreate, so its callbacks can be called
        // directly.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager notifications = service.getSystemService(NotificationManager.class);
        service.onMessageReceived(new RemoteMessage.Builder("ess@fcm.googleapis.com")
                .addData("title", "Pay day").addData("message", "Salaries are paid today.").build());
        // The data message is posted under id 123, the id the later test looks up.
        assertOpens(shadowOf(notifications).getNotification(123), "Pay day", "Salaries are paid today.");

        // Clearing the manager leaves only the next notification, so get(0) is that one whatever
        // id it gets.
        notifications.cancelAll();
        Bundle message = new Bundle();
        // The gcm.n keys give the message a notification part with a title and a body, unlike the
        // data-only message built above.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Town hall");
        message.putString("gcm.n.body", "The town hall meets on Friday.");
        service.onMessageReceived(new RemoteMessage(message));
        assertOpens(shadowOf(notifications).getAllNotifications().get(0), "Town hall", "The town hall meets on Friday.");
    }

    @Test
    public void aSecondPushBeforeATapOpensTheSecondText() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("ess@fcm.googleapis.com")
                .addData("title", "Canteen closed").addData("message", "The canteen is closed today.").build());
        service.onMessageReceived(new RemoteMessage.Builder("ess@fcm.googleapis.com")
                .addData("title", "Payroll delayed").addData("message", "Salaries are paid on Monday.").build());
        // Both data messages use id 123, so the second replaces the first, and its tap must open
        // the second text rather than the first message's extras.
        assertOpens(shadowOf(service.getSystemService(NotificationManager.class)).getNotification(123),
                "Payroll delayed", "Salaries are paid on Monday.");
    }

    @Test
    public void twoShownNotificationsEachOpenTheirOwnText() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager notifications = service.getSystemService(NotificationManager.class);
        // Map.of has no fixed iteration order, so each notification is matched to its text by
        // title rather than by position.
        Map<String, String> texts = Map.of("Town hall", "The town hall meets on Friday.",
                "Canteen closed", "The canteen is closed today.");
        for (Map.Entry<String, String> text : texts.entrySet()) {
            Bundle message = new Bundle();
            message.putString("gcm.n.e", "1");
            message.putString("gcm.n.title", text.getKey());
            message.putString("gcm.n.body", text.getValue());
            service.onMessageReceived(new RemoteMessage(message));
        }
        // Two entries show that the notifications got separate ids rather than one replacing the
        // other.
        assertEquals(2, shadowOf(notifications).size());
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            String title = notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
            assertOpens(notification, title, texts.get(title));
        }
    }

    @Test
    public void aPushWithoutATitleIsPostedOnANamedChannel() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager notifications = service.getSystemService(NotificationManager.class);
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        // Only a body is set; the service must still post the notification and give its default
        // channel a name.
        message.putString("gcm.n.body", "The canteen is closed today.");
        service.onMessageReceived(new RemoteMessage(message));
        assertEquals(1, shadowOf(notifications).size());
        // the system refuses a channel without a name
        assertFalse(TextUtils.isEmpty(notifications.getNotificationChannel(
                service.getString(R.string.default_notification_channel_id)).getName()));
    }

    @Test
    public void aNewPushTokenIsRegisteredForTheSignedInEmployee() throws Exception {
        Jobs.signIn(STAFF, STAFF_PASSWORD);
        JSONObject devices = StubServer.state().getJSONObject("devices");
        // Waiting for the sign-in's own write first keeps it from landing after, and overwriting,
        // the refreshed token.
        Jobs.waitUntil(() -> devices.has(STAFF)); // the sign-in's own registration
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-after-refresh");
        // The refreshed token must replace the value stored under STAFF, the signed-in employee.
        Jobs.waitUntil(() -> "token-after-refresh".equals(devices.getString(STAFF)));
    }

    /** Taps the notification, as the user would, and checks the screen it opens. */
    private static void assertOpens(Notification notification, String title, String text) throws Exception {
        // The content intent must be immutable before it is sent.
        assertTrue(notification.contentIntent.isImmutable());
        notification.contentIntent.send();
        // send() starts the activity through the application, so the started intent is taken from
        // the application's shadow and opened with Jobs.open.
        NotificationDetailActivity detail = Jobs.open(
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), NotificationDetailActivity.class);
        assertEquals(title, ((TextView) detail.findViewById(R.id.tvNotificationTitle)).getText().toString());
        assertEquals(text, ((TextView) detail.findViewById(R.id.tvNotificationMessage)).getText().toString());
    }
}
