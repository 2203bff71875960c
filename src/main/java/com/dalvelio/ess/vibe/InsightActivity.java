/*
 * Shows one fixed web page in a WebView with JavaScript on, keeps clicked links inside the view,
 * and reports load progress through the activity title and progress value.
 */
package com.dalvelio.ess.vibe;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.setting.Utils;

public class InsightActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActionBarTitle("Insight", this);
        setContentView(R.layout.activity_insight);
        WebView myWebView = findViewById(R.id.webInsight);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.loadUrl("https://www.portal.example/Insight");
        myWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Clicked links load in this same view instead of leaving the app.
                view.loadUrl(url);
                return false;
            }
        });

        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                InsightActivity.this.setTitle("Loading...");
                // Activity progress runs from 0 to 10000, so the WebView's 0 to 100 is scaled by
                // 100, e.g. 45 becomes 4500. At 100 the title changes back from "Loading...".
                InsightActivity.this.setProgress(progress * 100);
                if (progress == 100)
                    InsightActivity.this.setTitle("Insight");
            }
        });

    }

}
