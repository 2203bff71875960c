/*
 * Checks a one-time code typed by the user against AppState.generatedOtp. On a match it sets
 * AppState.salaryOtpVerified and opens Salary_Activity in a cleared task. A five-minute
 * CountDownTimer shows the time left and keeps the resend button disabled. Resend runs
 * SendOtpTask, which generates a new code into AppState, sends it with ApiRequests.sendOtpSms and
 * reports the server's reply on the UI thread. The entered code is checked only against that
 * shared static value, with no server call.
 */
package com.dalvelio.ess.vibe;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.api.ApiRequests;
import com.dalvelio.ess.vibe.config.AppState;
import com.dalvelio.ess.vibe.setting.Utils;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class VerifyOTPActivity extends AppCompatActivity {
    Button verifyButton;
    Button resendButton;

    EditText otpField;
    ProgressDialog progressDialog;

    private TextView timerText;

    JSONObject responseObject;
    JSONArray responseArray;


    /**
     * Each call starts a new, independent timer. Earlier timers keep running, keep writing
     * timerText and re-enable the button when they end.
     */
    private void startCountdown() {
        resendButton.setEnabled(false);
        new CountDownTimer(300000, 1000) { // adjust the milli seconds here

            @Override
            public void onTick(long millisUntilFinished) {
                // Minutes and leftover seconds, for example 185000 ms gives toMinutes 3 and 185 −
                // 180 = 5 seconds, shown as "3 min, 5 sec".
                timerText.setText("" + String.format("%d min, %d sec",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                ));
            }

            @Override
            public void onFinish() {
                // Shows the full five-minute duration again and allows a resend.
                timerText.setText("5:00");
                resendButton.setEnabled(true);
            }
        }.start();
    }

    private class SendOtpTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(VerifyOTPActivity.this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The new code is stored before sending, so the verify button compares against it
                // at once, even if the send then fails.
                AppState.generatedOtp = Utils.generateOtp();
                responseObject = ApiRequests.sendOtpSms("https://staff-portal.example/PortalApp/PortalWebServices.asmx/SendSMSPortal", Utils.encodeString(LoginActivity.cellNumber), Utils.encodeString(AppState.generatedOtp), Utils.encodeString(LoginActivity.employeeId));
                String verifyOTPResponse = responseObject.getString("d");
                // The reply "Success" only shows a toast. Any other reply is parsed as a JSON
                // array whose first object has Message and IsError: "1" shows the message, "0"
                // restarts this screen, "3" shows the session-expired dialog, and any other value
                // does nothing. Parse and network errors are printed and ignored.
                if (verifyOTPResponse.equalsIgnoreCase("Success")) {
                    runOnUiThread(() -> Toast.makeText(VerifyOTPActivity.this, "OTP has been resent.", Toast.LENGTH_LONG).show());
                } else {
                    responseArray = new JSONArray(verifyOTPResponse);
                    responseObject = responseArray.getJSONObject(0);

                    final String message = responseObject.getString("Message");
                    final String isError = responseObject.getString("IsError");

                    runOnUiThread(() -> {

                        if (isError.equalsIgnoreCase("1")) {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        } else if (isError.equalsIgnoreCase("0")) {
                            startActivity(new Intent(getApplicationContext(), VerifyOTPActivity.class));
                        } else if (isError.equalsIgnoreCase("3")) {
                            Utils.showSessionExpiredDialog(getApplicationContext());
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //SetActionBar Title
        Utils.setActionBarTitle(getString(R.string.verify), VerifyOTPActivity.this);
        setContentView(R.layout.activity_verify_otp);


        otpField = findViewById(R.id.leave_home_edittext_otp);
        verifyButton = findViewById(R.id.leave_home_btn_verify);
        resendButton = findViewById(R.id.btn_resend);

        // Empty input shows an error. Otherwise the text is compared with the stored code ignoring
        // case, and on a match CLEAR_TOP with CLEAR_TASK starts Salary_Activity as the root of a
        // new task, with "value" set to true.
        verifyButton.setOnClickListener(view -> {

            if (otpField.getText().toString().isEmpty()) {
                otpField.setError("Please enter an otp");
            } else if (otpField.getText().toString().equalsIgnoreCase(AppState.generatedOtp)) {
                AppState.salaryOtpVerified = true;
                Intent intent = new Intent(getApplicationContext(), Salary_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("value", true);
                startActivity(intent);
                finish();
            } else {
                otpField.setError("Wrong OTP entered.");
            }
        });

        timerText = findViewById(R.id.tvTimer);

        startCountdown();

        // Disables resend at once and restarts the countdown, so the button stays off for five
        // minutes from this press.
        resendButton.setOnClickListener(view -> {
            new SendOtpTask().execute();
            resendButton.setEnabled(false);
            startCountdown();
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first launch both onCreate and onResume run, so two timers start together.
        startCountdown();
    }
}
