/*
 * Sends the edited profile to the server in the background and reports the result on the UI
 * thread. The constructor copies the address and email text, doInBackground posts them with the
 * employee id and the controller's maritalStatusCode and cityCode, and the reply reaches
 * onPostExecute through the controller's responseJson field. A success toast is followed by
 * refreshProfile, and the shared progressDialog is dismissed on each outcome.
 */
package com.dalvelio.ess.vibe.profile;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.api.JsonHttpClient;
import com.dalvelio.ess.vibe.setting.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

class UpdateProfileTask extends AsyncTask<Void, Void, Void> {

    final UpdateClickListener listener;

    String address;
    String email;
    /**
     * Reads the edit fields here, on the UI thread, so doInBackground never touches the views.
     */
    UpdateProfileTask(UpdateClickListener listener) {
        super();
        this.listener = listener;
        address = listener.controller.addressEdit.getText().toString();
        listener.controller.mobileEdit.getText().toString();
        email = listener.controller.personalEmailEdit.getText().toString();
    }

    @Override
    protected Void doInBackground(Void... params) {
        ArrayList<NameValuePair> parameterPairs = new ArrayList<>();

        parameterPairs.add(new BasicNameValuePair("emp_epi", Utils.encodeString(listener.epi)));
        // The codes are read from the controller when doInBackground runs, reflecting the
        // spinners' last reports.
        parameterPairs.add(new BasicNameValuePair("martial_status", Utils.encodeString(String.valueOf(listener.controller.maritalStatusCode))));
        parameterPairs.add(new BasicNameValuePair("current_add", Utils.encodeString(address)));
        parameterPairs.add(new BasicNameValuePair("cel", Utils.encodeString("NA")));
        parameterPairs.add(new BasicNameValuePair("emailadd", Utils.encodeString(email)));
        parameterPairs.add(new BasicNameValuePair("city", Utils.encodeString(String.valueOf(listener.controller.cityCode))));

        // The endpoint is made by passing two strings through Utils.decryptString and joining the
        // results.
        String endPoint = new Utils().decryptString("IWWl4S0wK0jOiEWAr6IXhvUSYpwNUdaL50gfCqilkUs0DVvJ7PMc8f8ZrJ4b0bJWpsx$2BjA1J$2FlO3\n$2BrHGICOn9Q==") + new Utils().decryptString("qCb2X2eXDRe5XIlEuOT3dg==");
        JSONObject jObj = JsonHttpClient.postJsonRequest(parameterPairs, endPoint);
        // Stored on the controller and read back in onPostExecute.
        listener.controller.responseJson = jObj.toString();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // An empty object reply gets the connection toast and closes the dialog.
        if (listener.controller.responseJson.equals("{}")) {
            Toast.makeText(listener.activity, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();

            if (listener.controller.progressDialog != null && listener.controller.progressDialog.isShowing()) {
                listener.controller.progressDialog.dismiss();
            }
        }
        try {
            JSONObject response = new JSONObject(listener.controller.responseJson);
            String resultJson = response.getString("d");
            JSONObject resultObject = new JSONObject(resultJson);
            String returnMessage = resultObject.getString("returnMessage");
            // Only these exact returnMessage values show a toast; any other message just closes
            // the dialog.
            if (returnMessage.equals("updated sucssesfully")) {
                Toast.makeText(listener.activity, R.string.updated_successfully, Toast.LENGTH_LONG).show();
                // Cleared so the next region change is handled normally even if a skip requested
                // by loadPersonalDetails was never used; the read-only views are then reloaded.
                listener.controller.suppressRegionSelection = false;
                listener.controller.refreshProfile();
            }
            if (returnMessage.equals("record not updated")) {
                Toast.makeText(listener.activity, R.string.failed_to_update, Toast.LENGTH_LONG).show();
            }
            if (listener.controller.progressDialog != null && listener.controller.progressDialog.isShowing()) {
                listener.controller.progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A reply that does not parse must not leave the dialog blocking the screen.
            if (listener.controller.progressDialog != null && listener.controller.progressDialog.isShowing()) {
                listener.controller.progressDialog.dismiss();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Joins a dialog already showing rather than stacking a second one.
        if (listener.controller.progressDialog == null || !listener.controller.progressDialog.isShowing()) {
            listener.controller.progressDialog = new ProgressDialog(listener.activity);
            listener.controller.progressDialog.setMessage("Loading...");
            listener.controller.progressDialog.setCancelable(false);
            listener.controller.progressDialog.show();
        }
    }

}
