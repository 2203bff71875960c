/*
 * Lets the user pick one of five moods, type remarks, send them in the background and leave the
 * screen when the send goes through. onClick keeps the mood buttons mutually exclusive itself, and
 * each choice also shakes the button and its label and changes the input hint. Submitting checks
 * the network and that the text is not empty. SubmitFeedbackTask then shows a blocking progress
 * dialog, posts through ApiRequests.sendEmail, reads the reply and reports it. The task shares
 * responseObject, responseArray, progressDialog and logoutRequired with the activity, and
 * logoutRequired decides whether onPostExecute closes the screen.
 */
package com.dalvelio.ess.vibe;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.api.ApiRequests;
import com.dalvelio.ess.vibe.setting.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {
    public EditText subjectEditText;
    public Button submitButton;
    ProgressDialog progressDialog;
    /**
     * Hold the parsed reply in turn: first the outer object, then the array decoded from its "d"
     * string, and last that array's first element.
     */
    JSONObject responseObject;
    JSONArray responseArray;
    /**
     * Loaded once in onCreate. onClick plays shakeAnimation on the chosen button and
     * shakeTextAnimation on its label.
     */
    private Animation shakeAnimation,shakeTextAnimation;
    /**
     * Set on the main thread when the server reports code "3". onPostExecute then leaves the
     * screen open under the session-expired dialog.
     */
    private boolean logoutRequired = false;
    TextView mehText, confusedText, upsetText, curiousText, happyText;

    /**
     * Binds the input, the submit button and the five mood buttons. The mood labels are bound
     * later in onCreate, which works because onClick can only run after onCreate.
     */
    private void initViews() {

        subjectEditText = findViewById(R.id.leave_feedback_edittext_subject);
        submitButton = findViewById(R.id.leave_createleave_btn_submit);
        TextView toText = findViewById(R.id.leave_feedback_text_To);
        upsetRadio = findViewById(R.id.radioUpset);
        confusedRadio = findViewById(R.id.radioConfused);
        curiousRadio = findViewById(R.id.radioCurious);
        happyRadio = findViewById(R.id.radioHappy);
        mehRadio = findViewById(R.id.radioMeh);
    }

    RadioButton upsetRadio, confusedRadio, curiousRadio, happyRadio, mehRadio;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radioUpset:
                upsetRadio.startAnimation(shakeAnimation);
                upsetText.startAnimation(shakeTextAnimation);
                // Each button is handled here by itself, so checking this mood and clearing the
                // other four keeps exactly one selected. Every mood case below follows the same
                // pattern with its own hint.
                upsetRadio.setChecked(true);
                confusedRadio.setChecked(false);
                curiousRadio.setChecked(false);
                happyRadio.setChecked(false);
                mehRadio.setChecked(false);
                subjectEditText.setHint(R.string.upset_remarks_text);
                break;

            case R.id.radioConfused:
                confusedRadio.startAnimation(shakeAnimation);
                confusedText.startAnimation(shakeTextAnimation);
                confusedRadio.setChecked(true);
                curiousRadio.setChecked(false);
                happyRadio.setChecked(false);
                mehRadio.setChecked(false);
                upsetRadio.setChecked(false);
                subjectEditText.setHint(R.string.confused_remarks_text);

                break;

            case R.id.radioMeh:
                mehRadio.startAnimation(shakeAnimation);
                mehText.startAnimation(shakeTextAnimation);
                mehRadio.setChecked(true);
                curiousRadio.setChecked(false);
                happyRadio.setChecked(false);
                confusedRadio.setChecked(false);
                upsetRadio.setChecked(false);
                subjectEditText.setHint(R.string.meh_remarks_text);


                break;

            case R.id.radioHappy:
                happyRadio.startAnimation(shakeAnimation);
                happyText.startAnimation(shakeTextAnimation);
                happyRadio.setChecked(true);
                curiousRadio.setChecked(false);
                confusedRadio.setChecked(false);
                mehRadio.setChecked(false);
                upsetRadio.setChecked(false);
                subjectEditText.setHint(R.string.happy_remarks_text);


                break;

            case R.id.radioCurious:
                curiousRadio.startAnimation(shakeAnimation);
                curiousText.startAnimation(shakeTextAnimation);
                curiousRadio.setChecked(true);
                confusedRadio.setChecked(false);
                happyRadio.setChecked(false);
                mehRadio.setChecked(false);
                upsetRadio.setChecked(false);
                subjectEditText.setHint(R.string.curious_remarks_text);

                break;


            case R.id.leave_createleave_btn_submit:
                // The network is checked before the text, so an offline user is told about that
                // first, even with empty remarks.
                if (!Utils.isNetworkAvailable()) {
                    Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
                    return;
                }

                // Only the length is checked, so text made only of spaces is still sent.
                if (subjectEditText.getText().toString().length() > 0) {
                    new SubmitFeedbackTask().execute();
                } else {
                    Toast.makeText(this, R.string.please_enter_feedback, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActionBarTitle(getString(R.string.feedback), this);
        setContentView(R.layout.activity_feedback);
        initViews();
        // The "value" extra gates the screen: false finishes it at once. finish() does not return
        // early, so the rest of onCreate still runs on the closing activity.
        Boolean value = getIntent().getExtras().getBoolean("value");
        if(value == false){
           this.finish();
        }


        submitButton.setOnClickListener(this);

        upsetRadio.setOnClickListener(this);
        confusedRadio.setOnClickListener(this);
        mehRadio.setOnClickListener(this);
        curiousRadio.setOnClickListener(this);
        happyRadio.setOnClickListener(this);
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shaking);
        shakeTextAnimation = AnimationUtils.loadAnimation(this, R.anim.shaking_text);


        mehText = findViewById(R.id.tvMeh);
        confusedText = findViewById(R.id.tvConfused);
        upsetText = findViewById(R.id.tvUpset);
        curiousText = findViewById(R.id.tvCurious);
        happyText = findViewById(R.id.tvHappy);
    }


    /**
     * Runs onPreExecute, doInBackground and onPostExecute in that order. onPostExecute closes the
     * screen only when nothing failed and no logout is pending.
     */
    private class SubmitFeedbackTask extends AsyncTask<Void, Void, Void> {
        private boolean sendFailed = false;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The encoded fields and the remarks text are sent. The reply is read as an object
                // whose "d" member is a JSON string, e.g.
                // {"d":"[{\"Message\":\"...\",\"IsError\":\"0\"}]"}.
                responseObject = ApiRequests.sendEmail(new Utils().decryptString("IWWl4S0wK0jOiEWAr6IXhvUSYpwNUdaL50gfCqilkUs0DVvJ7PMc8f8ZrJ4b0bJWpsx$2BjA1J$2FlO3\n$2BrHGICOn9Q==") + new Utils().decryptString("pmnNA9yawYv$2FlKVK5HAY3w=="), Utils.encodeString("feedback@mail.example"), Utils.encodeString(LoginActivity.email), subjectEditText.getText().toString());
                String result = responseObject.getString("d");
                responseArray = new JSONArray(result);
                // Only the first element of the array is read.
                responseObject = responseArray.getJSONObject(0);

                final String message = responseObject.getString("Message");
                final String isError = responseObject.getString("IsError");

                // Toasts and dialogs need the main thread. This runnable is queued before
                // doInBackground returns, so it runs ahead of onPostExecute, and logoutRequired is
                // already set when onPostExecute reads it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Codes: "1" shows the server's Message, "0" thanks the user and closes,
                        // and "3" shows the session-expired dialog. Any other code shows nothing
                        // here.
                        if (isError.equalsIgnoreCase("1")) {
                            Toast.makeText(FeedbackActivity.this, message, Toast.LENGTH_LONG).show();
                        } else if (isError.equalsIgnoreCase("0")) {
                            Toast.makeText(FeedbackActivity.this, R.string.thanks_for_the_feedback, Toast.LENGTH_LONG).show();
                            finish();
                        } else if (isError.equalsIgnoreCase("3")) {
                            logoutRequired = true;
                            Utils.showSessionExpiredDialog(FeedbackActivity.this);
                        }
                    }
                });

            } catch (Exception e) {
                // A network or parsing failure means the remarks were not sent: onPostExecute says
                // so and keeps the screen open with them.
                e.printStackTrace();
                sendFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog was shown in onPreExecute and is dismissed whatever the outcome.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (sendFailed) {
                Toast.makeText(FeedbackActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
            } else if (!logoutRequired) {
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Not cancelable, so the user cannot leave while the request runs.
            progressDialog = new ProgressDialog(FeedbackActivity.this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
