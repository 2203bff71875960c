package com.dalvelio.ess.vibe;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.adapter.NotificationListAdapter;
import com.dalvelio.ess.vibe.api.UserSession;
import com.dalvelio.ess.vibe.setting.Utils;

import java.util.ArrayList;

/**
 * Lists the notifications that the dashboard passes in its "NOTIFICATION_LIST" bundle; a row opens
 * NotificationDetailActivity.
 */
public class NotificationListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActionBarTitle(getString(R.string.notifications), this);
        setContentView(R.layout.activity_notification_list);

        // Starts empty, so a missing bundle or entry still gives the adapter a list and the empty
        // view shows.
        ArrayList<UserSession> notifications = new ArrayList<>();
        Bundle bundleObject = getIntent().getBundleExtra("NOTIFICATION_LIST");
        // The list sits under the same key inside the bundle as the bundle extra itself.
        if (bundleObject != null && bundleObject.getSerializable("NOTIFICATION_LIST") != null) {
            notifications = (ArrayList<UserSession>) bundleObject.getSerializable("NOTIFICATION_LIST");
        }

        ListView notificationList = findViewById(R.id.lvNotifications);
        // tvNoNotification is shown in place of the list while the adapter has no rows.
        notificationList.setEmptyView(findViewById(R.id.tvNoNotification));
        notificationList.setAdapter(new NotificationListAdapter(this, notifications));
    }
}
