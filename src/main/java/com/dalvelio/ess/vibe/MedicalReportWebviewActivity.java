/*
 * Shows a medical report by building a report-viewer URL from five Intent extras, loading it in a
 * JavaScript-enabled WebView and also passing the same URL to an external viewer through
 * ACTION_VIEW. The extras are read only when all five are present; otherwise every field stays
 * null.
 */
package com.dalvelio.ess.vibe;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.setting.Utils;

import java.util.HashMap;
import java.util.Map;

public class MedicalReportWebviewActivity extends AppCompatActivity {


    private String epiNumber ;
    private String patientName;
    private String reportDate;
    private String slipNumber ;
    private String employeeName ;
    private Map<String, String> mHeaders = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActionBarTitle("Medical Report",this);
        setContentView(R.layout.activity_code_of_conduct);



        // The keys, including "employeName", must match the sender's spelling exactly, or none of
        // the values is read.
        if(getIntent().hasExtra("epi") && getIntent().hasExtra("patientName")
        && getIntent().hasExtra("reportDate") && getIntent().hasExtra("employeName")
        && getIntent().hasExtra("slipNo")) {
            epiNumber = getIntent().getStringExtra("epi");
            patientName = getIntent().getStringExtra("patientName");
            reportDate = getIntent().getStringExtra("reportDate");
            employeeName = getIntent().getStringExtra("employeName");
            slipNumber = getIntent().getStringExtra("slipNo");
        }

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading Data...");
        progressDialog.setCancelable(false);
        WebView mWebview = findViewById(R.id.mWebview);
        mWebview.getSettings().setJavaScriptEnabled(true);
        // Each value goes through Uri.encode, so spaces, ampersands and slashes in names or dates
        // cannot break the query string.
        String urlWebview = "https://reports.example/emedical/ReportViewer.aspx?EPI="+Uri.encode(epiNumber)+"&PN="+Uri.encode(patientName)+"&RD="+Uri.encode(reportDate)+"&SN="+Uri.encode(slipNumber)+"&EN="+Uri.encode(employeeName);
        mWebview.loadUrl(urlWebview);

        // The same URL is also sent to any app that handles ACTION_VIEW, which opens over this
        // screen.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlWebview));
        startActivity(browserIntent);

    }

}
