/*
 * Loads the leave requests waiting for the logged-in employee's approval and lists them. onCreate
 * starts LoadLeavesTask, which fetches and parses the rows off the main thread and then hands them
 * to the shared leaves list on the UI thread. The task's onPostExecute then chooses between a
 * no-record message, another load, or an error toast. onResume takes out the item that
 * Activity_List_Detail marked as completed and refreshes the count. The fields resultJson, error,
 * leaves and retryCount carry state between these steps.
 */
package com.dalvelio.ess.vibe;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.adapter.LeaveListAdapter;
import com.dalvelio.ess.vibe.api.ApiRequests;
import com.dalvelio.ess.vibe.api.TicketForm;
import com.dalvelio.ess.vibe.setting.Utils;
import com.dalvelio.ess.vibe.setting.Utils_text;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveApprovalActivity extends AppCompatActivity {

    ListView leaveListView;
    TextView statusText, headerText;
    ProgressDialog progressDialog;
    JSONObject responseObject;
    JSONArray leaveArray;
    LeaveListAdapter adapter;
    String resultJson;
    Exception error;
    /**
     * Counts the automatic reloads after an empty result. onCreate resets it and onPostExecute
     * raises it, and only the values 0 and 1 allow another load, so at most three loads run per
     * screen.
     */
    int retryCount = 0;
    /**
     * This is the one list the adapter shows. It is only changed on the main thread, by the task's
     * runnable and by onResume.
     */
    ArrayList<TicketForm> leaves = new ArrayList<TicketForm>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActionBarTitle(getString(R.string.approves_leaves), this);
        setContentView(R.layout.activity_leave_approval);

        retryCount = 0;

        // A false "value" extra closes the screen before anything is loaded.
        Boolean value = this.getIntent().getExtras().getBoolean("value");
        if(value==false){
            finish();
            return;
        }
        headerText = (TextView)findViewById(R.id.leave_list_text_Header);
        Utils.setScaledTextSize(headerText, Utils_text.scaleWidth(800), Utils_text.scaleHeight(1280), 42.0F);
        statusText = (TextView)findViewById(R.id.leave_list_error);
        leaveListView = (ListView)findViewById(R.id.leave_list_listview);

        // The task can start before the adapter exists because rows reach the list only through
        // runOnUiThread. That call queues its runnable on the main thread, which runs only after
        // onCreate returns.
        new LoadLeavesTask().execute();
        adapter = new LeaveListAdapter(this, leaves);
        leaveListView.setAdapter(adapter);


    }

    private class LoadLeavesTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... params) {

            // Reset first so onPostExecute reads this run's result, not a previous one.
            resultJson = "";
            error = null;
            // This run's rows; they replace the adapter's list on the UI thread below.
            final ArrayList<TicketForm> rows = new ArrayList<TicketForm>();
            try {

                // The first argument joins two decrypted strings. The employee id from
                // LoginActivity is encoded before it is sent.
                responseObject = ApiRequests.fetchEmployee(new Utils().decryptString("IWWl4S0wK0jOiEWAr6IXhvUSYpwNUdaL50gfCqilkUs0DVvJ7PMc8f8ZrJ4b0bJWpsx$2BjA1J$2FlO3\n$2BrHGICOn9Q==")+new Utils().decryptString("a$2FBvcOls6T$2F8$2BqfJdZN6vg=="), Utils.encodeString(LoginActivity.employeeId));
                // The payload arrives as a string under "d" and is parsed again below as a JSON
                // array.
                resultJson = responseObject.getString("d");

                // "3" means the session has expired
                if (resultJson.equalsIgnoreCase("3")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showSessionExpiredDialog(LeaveApprovalActivity.this);
                        }
                    });
                }
                else {
                    leaveArray = new JSONArray(resultJson);
                    // An empty array makes getJSONObject(0) throw, so the catch records the error
                    // and no rows load. An element-level errorCode of "3" is also treated as an
                    // expired session.
                    if (leaveArray.getJSONObject(0).has("errorCode")) {
                        if (leaveArray.getJSONObject(0).getString("errorCode").equalsIgnoreCase("3")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.showSessionExpiredDialog(LeaveApprovalActivity.this);
                                }
                            });
                        }
                    }
                }
                Log.d("Result",resultJson);
                // For a "3" reply, parsing "3" as an array throws, so the catch runs and rows
                // stays empty. onPostExecute then returns early for that case.
                leaveArray = new JSONArray(resultJson);
                Log.d("Result",""+leaveArray);
                for(int i=0; i<leaveArray.length(); i++){
                    JSONObject object = leaveArray.getJSONObject(i);
                    // Every element needs each named field. For example, if the third element
                    // lacks "wid", getString throws, the loop stops, and only the first two rows
                    // are passed on. The empty strings fill the TicketForm positions that the
                    // reply does not supply.
                    rows.add(new TicketForm( object.getString("name"),
                            object.getString("emp_no"),
                            object.getString("wtext"),
                            object.getString("ltype"),
                            object.getString("wcd"),
                            object.getString("edate"),
                            object.getString("wid"),
                            object.getString("approver"),
                            object.getString("designation"),
                            object.getString("cal"),
                            object.getString("sdate"),
                            object.getString("leave1"),
                            "",
                            "",
                            object.getString("leave2"),
                            "",
                            "",
                            object.getString("leave3"),
                            "",
                            ""));
                }
            } catch (Exception e) {
                e.printStackTrace();
                error = e;
            }

            // Views and the adapter's list may only be touched on the main thread. The rows
            // replace the list's contents, so a retry does not add the same rows twice, and the
            // adapter is rebuilt only when at least one row loaded.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    leaves.clear();
                    leaves.addAll(rows);

                    if (leaves.size()>0){

                        Log.d("Data",""+leaves.size());
                        // One row gives "Total record: 1"; four rows give "Total records: 4".
                        statusText.setText(leaves.size()==1?"Total record: "+leaves.size():"Total records: "+leaves.size());
                        adapter = new LeaveListAdapter(LeaveApprovalActivity.this, leaves);
                        leaveListView.setAdapter(adapter);

                    }
                }
            });

            return null;
        }


        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Without a network the task is cancelled and no progress dialog is created here.
            if(!Utils.isNetworkAvailable()){
                Toast.makeText(LeaveApprovalActivity.this,R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
                cancel(true);
            }else{
                progressDialog = new ProgressDialog(LeaveApprovalActivity.this);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();

            }
        }


        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            if(progressDialog.isShowing()){

                progressDialog.dismiss();
            }
            // The session-expired dialog was already shown from the background thread, so no
            // message or retry is needed.
            if (resultJson.equalsIgnoreCase("3"))
                return;
            // This exact server text means there is nothing to list, so no reload is tried.
            if (resultJson.equalsIgnoreCase("Request object response is null.")){

                if(progressDialog.isShowing()){

                    progressDialog.dismiss();
                }
                statusText.setText(R.string.no_record_found);
            }else if (leaves.size()==0){
                // Nothing loaded: try again, at most two more times, then say why nothing shows
                if (retryCount <= 1) {
                    retryCount++;
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    new LoadLeavesTask().execute();
                    statusText.setText(getString(R.string.please_wait));
                } else {
                    // error tells a failed request apart from a successful reply that had no rows.
                    statusText.setText(error != null ? R.string.please_check_your_internet_connection : R.string.no_record_found);
                }
            } else if (error != null) {
                // The load failed after some rows, which stay listed.
                Toast.makeText(LeaveApprovalActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
            }
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        try {
            // actionStatus and completedWid are static fields of Activity_List_Detail. Any
            // exception here, such as a null status, is only logged.
            if (Activity_List_Detail.actionStatus.equalsIgnoreCase("COMPLETED")) {
                boolean abort = false;
                // Only the first match is removed. Stopping right after remove(i) matters because
                // removal shifts the later items down one place.
                for (int i = 0; i < leaves.size() && !abort; i++) {
                    // Items are matched by their workitemId field against completedWid.
                    if (leaves.get(i).workitemId.equalsIgnoreCase(Activity_List_Detail.completedWid)) {
                        leaves.remove(i);
                        abort = true;
                    }
                }
                // The adapter and the count are rebuilt even when no item matched.
                adapter = new LeaveListAdapter(LeaveApprovalActivity.this, leaves);
                leaveListView.setAdapter(adapter);
                statusText.setText(leaves.size()==1?"Total record: "+leaves.size():"Total records: "+leaves.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
