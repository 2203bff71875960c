package com.dalvelio.ess.vibe;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.api.UserSession;
import com.dalvelio.ess.vibe.setting.Utils;

/**
 * Shows one notification: from a push (IS_SOURCE_NOTIFICATION_SERVICE with "title", "message" and
 * "icon") or from the notification list ("NOTIFICATION_TITLE" and the UserSession in
 * "NOTIFICATION_DATA", whose body is its token and whose icon is its email).
 */
public class NotificationDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set by text through setActionBarTitle, before the layout is in place.
        Utils.setActionBarTitle(getString(R.string.notification), this);
        setContentView(R.layout.activity_notification_detail);

        // Each part starts empty, so an intent with neither source shows a blank title and message
        // and hides the image.
        String title = "";
        String message = "";
        String icon = "";
        // The push extras win when the flag is set; the list branch is read only without it.
        if (getIntent().getBooleanExtra("IS_SOURCE_NOTIFICATION_SERVICE", false)) {
            title = getIntent().getStringExtra("title");
            message = getIntent().getStringExtra("message");
            icon = getIntent().getStringExtra("icon");
        } else if (getIntent().hasExtra("NOTIFICATION_DATA")) {
            // The list passes a UserSession; its body fills the message and its image URL fills
            // the icon.
            UserSession notification = (UserSession) getIntent().getSerializableExtra("NOTIFICATION_DATA");
            title = getIntent().getStringExtra("NOTIFICATION_TITLE");
            message = notification.getBody();
            icon = notification.getImageUrl();
        }

        ((TextView) findViewById(R.id.tvNotificationTitle)).setText(title);
        ((TextView) findViewById(R.id.tvNotificationMessage)).setText(message);
        ImageView imageView = findViewById(R.id.ivNotificationImage);
        // A null, empty or blank-only icon hides the image view instead of leaving an empty space
        // for it.
        if (Utils.isNotEmpty(icon)) {
            Glide.with(this).load(icon).into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }
}
