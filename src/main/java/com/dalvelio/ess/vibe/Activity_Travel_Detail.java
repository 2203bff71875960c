/*
 * Shows one trip's details taken from the launching intent's extras and lets the user approve or
 * reject it through a remote workflow service. onCreate fills the text views and finishes at once
 * when the "value" extra is false. A button tap reads the "approver" and "wid" extras, sets
 * actionCode and starts ApproveRejectTask. The task posts the decision, unwraps the nested JSON
 * reply, stores status, return code and workflow id in static fields, and closes the screen once
 * the server reports completion.
 */
package com.dalvelio.ess.vibe;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.api.ApiRequests;
import com.dalvelio.ess.vibe.setting.Utils;

import java.text.ParseException;

import org.json.JSONObject;

public class Activity_Travel_Detail extends AppCompatActivity implements View.OnClickListener {

	public TextView tripNumberText, employeeNameText, epiText, designationText, routeText, costText,dateText,headerText;
	public Button approveButton, rejectButton;
	
	ProgressDialog progressDialog;
	JSONObject response;

	String approver = null;
	String workflowId = null;

	/**
	 * Chooses the decision sent by the task: 1 approves and sends "0001", 2 rejects and sends
	 * "0002", and the initial 0 sends nothing.
	 */
	int actionCode = 0;

	/**
	 * Static, so they belong to the class rather than this screen; the task fills them from the
	 * server reply, and onCreate and each task start clear status and processedWid.
	 */
	public static String returnCode, status;
	public static String processedWid;

	private void bindListeners() {
		approveButton.setOnClickListener(this);
		rejectButton.setOnClickListener(this);
	}

	private void bindViews() {
		tripNumberText = findViewById(R.id.leave_detail_text_name);
		employeeNameText = findViewById(R.id.leave_detail_text_ename);
		epiText = findViewById(R.id.leave_detail_text_epi);
		designationText = findViewById(R.id.leave_detail_text_type);
		routeText = findViewById(R.id.leave_detail_text_days);
		costText = findViewById(R.id.leave_detail_text_start_date);

		approveButton = findViewById(R.id.leave_detail_btn_approve);
		rejectButton = findViewById(R.id.leave_detail_btn_reject);
		dateText = findViewById(R.id.leave_detail_text_designation);
		headerText = findViewById(R.id.leave_detail_text_Header);


	}

	private void initExtras() {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.leave_detail_btn_approve:
				// Approver and workflow id are read from the intent on each tap, not cached in
				// onCreate.
				approver = getIntent().getExtras().getString("approver");
				workflowId = getIntent().getExtras().getString("wid");
				actionCode = 1;
				new ApproveRejectTask().execute();
				break;

			case R.id.leave_detail_btn_reject:
				approver = getIntent().getExtras().getString("approver");
				workflowId = getIntent().getExtras().getString("wid");

				actionCode = 2;
				new ApproveRejectTask().execute();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utils.setActionBarTitle(getString(R.string.approve_trips),this);
		setContentView(R.layout.activity_travel_detail);
		bindViews();
		bindListeners();
		initExtras();
		
		// getBoolean yields false when the key is absent, so a missing flag also closes the
		// screen; finish() does not return early, so the fields below are still filled.
		Boolean value =getIntent().getExtras().getBoolean("value");
		if(!value){
			finish();
		}
		status = null;
		processedWid = null;
		// set values to UI elements
		headerText.setText("Trip Detail");
		// trip_number is stored as an int extra, so it is converted to text; an absent key shows
		// "0".
		tripNumberText.setText(String.valueOf(getIntent().getExtras().getInt("trip_number")));
		employeeNameText.setText(getIntent().getExtras().getString("ename"));
		epiText.setText(getIntent().getExtras().getString("epi"));
		designationText.setText(getIntent().getExtras().getString("designation"));
		routeText.setText(getIntent().getExtras().getString("wtext"));
		// Cost is shown with a currency prefix, e.g. "1500" becomes "Rs. 1500".
		costText.setText(String.format("Rs. %s", getIntent().getExtras().getString("cost")));
		try {
			// If the "wcd" date cannot be parsed, the trace is printed and the date view keeps its
			// layout text.
			dateText.setText(Utils.formatDate(getIntent().getExtras().getString("wcd")));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private class ApproveRejectTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Cleared first so a failed request leaves both null instead of holding values from an
			// earlier attempt.
			status = null;
			processedWid = null;

			if (actionCode == 1) {

				try {
					// The endpoint is built from two strings that Utils decrypts at run time and
					// then joins.
					String url = new Utils().decryptString("IWWl4S0wK0jOiEWAr6IXhvUSYpwNUdaL50gfCqilkUs0DVvJ7PMc8f8ZrJ4b0bJWpsx$2BjA1J$2FlO3\n" +
							"$2BrHGICOn9Q==");
					String urlpart2 = new Utils().decryptString("4uyCNmK4fVj7$2Bf3FyTaw0g==");
					String completeUrl = url + urlpart2;
					response = ApiRequests.submitWorkitemDecision(completeUrl,
							Utils.encodeString(workflowId),
							Utils.encodeString(approver),
							Utils.encodeString("0001"));

					// The service returns its payload as a JSON string under "d", so it is parsed
					// a second time.
					String result = response.getString("d");
					response = new JSONObject(result);

					status = response.getString("status");
					returnCode = response.getString("return_code");

					// Return code "3" means the session expired; the dialog is posted to the UI
					// thread because this code runs in the background.
					if (returnCode.equalsIgnoreCase("3")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Utils.showSessionExpiredDialog(Activity_Travel_Detail.this);
							}
						});
					}

					// Recorded once the reply parses, even if the decision did not complete.
					processedWid = workflowId;

					// The screen closes only on return code "0" with status COMPLETED, both
					// compared case-insensitively; any other result leaves it open.
					if (returnCode != null &&
							returnCode.equalsIgnoreCase("0") &&
							status.equalsIgnoreCase("COMPLETED")) {
						finish();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (actionCode == 2) {

				try {
					String url = new Utils().decryptString("IWWl4S0wK0jOiEWAr6IXhvUSYpwNUdaL50gfCqilkUs0DVvJ7PMc8f8ZrJ4b0bJWpsx$2BjA1J$2FlO3\n" +
							"$2BrHGICOn9Q==");
					String urlpart2 = new Utils().decryptString("4uyCNmK4fVj7$2Bf3FyTaw0g==");
					String completeUrl = url + urlpart2;
					response = ApiRequests.submitWorkitemDecision(completeUrl, 	Utils.encodeString(workflowId),
							Utils.encodeString(approver),
							Utils.encodeString("0002"));

					String result = response.getString("d");
					response = new JSONObject(result);

					status = response.getString("status");
					returnCode = response.getString("return_code");
					// Unlike the approve branch, the workflow id is stored before the session
					// check.
					processedWid = workflowId;

					// Logs the raw inner reply under the "Result" tag.
					Log.d("Result", result);
					if (returnCode.equalsIgnoreCase("3")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Utils.showSessionExpiredDialog(Activity_Travel_Detail.this);
							}
						});
					}
					if(returnCode != null &&
							returnCode.equalsIgnoreCase("0") &&
							status.equalsIgnoreCase("COMPLETED")) {
						finish();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Without a network the task is cancelled here, so no progress dialog is created and
			// onPostExecute is not called.
			if(!Utils.isNetworkAvailable()){

				Toast.makeText(Activity_Travel_Detail.this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();

				cancel(true);

				return;
			}

			progressDialog = new ProgressDialog(Activity_Travel_Detail.this);
			progressDialog.setMessage(getString(R.string.please_wait));
			// Not cancelable, so the user cannot dismiss it while the request is in flight.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
}
