package com.dalvelio.ess.vibe;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.setting.Utils;

/**
 * Shows the privacy policy; opened from the login screen's privacy link, with no extras.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the title and layout are set; nothing is read from the intent.
        Utils.setActionBarTitle(getString(R.string.privacy_policy), this);
        setContentView(R.layout.activity_privacy_policy);
    }
}
