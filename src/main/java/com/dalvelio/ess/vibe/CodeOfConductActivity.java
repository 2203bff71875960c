/*
 * Displays the code of conduct PDF through an embedded online document viewer inside a WebView
 * with JavaScript enabled. Links followed in the page stay in the same WebView. A non-cancelable
 * progress dialog tracks the load, shown below 100 percent and dismissed at 100.
 */
package com.dalvelio.ess.vibe;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.setting.Utils;

public class CodeOfConductActivity extends AppCompatActivity {
    private ProgressDialog mDialog;
    private WebView webView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setupActionBar(this.getString(R.string.code_of_conduct), this);

        setContentView(R.layout.activity_code_of_conduct);
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("Loading Data...");
        mDialog.setCancelable(false);

        webView = findViewById(R.id.mWebview);

        webView.requestFocus();
        webView.getSettings().setJavaScriptEnabled(true);
        String url = "https://docs.google.com/viewer?embedded=true&url=https://smartservices.example:442/COC/COCPolicy.pdf";
        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Called repeatedly during a load, so show runs for each partial step; the dialog
                // closes only when progress reaches 100.
                if (progress < 100) {
                    mDialog.show();
                }
                if (progress == 100) {
                    mDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The page stops loading with the screen, and its dialog goes with it.
        webView.destroy();
        mDialog.dismiss();
        super.onDestroy();
    }
}
