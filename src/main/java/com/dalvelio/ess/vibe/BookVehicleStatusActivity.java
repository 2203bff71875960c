/*
 * Shows the vehicle booking requests for the employee id held by LoginActivity in a vertical list.
 * onCreate builds the RecyclerView with its adapter and then starts LoadBookingStatusTask. That
 * task checks the network and fetches the status JSON off the main thread. It turns qualifying
 * entries into BookingRequest objects in the shared bookings field and hands them to the adapter
 * on the UI thread. A progress dialog covers the fetch and is dismissed when the task finishes.
 */
package com.dalvelio.ess.vibe;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.adapter.VehicleBookingAdapter;
import com.dalvelio.ess.vibe.api.ApiRequests;
import com.dalvelio.ess.vibe.api.BookingRequest;
import com.dalvelio.ess.vibe.setting.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookVehicleStatusActivity extends AppCompatActivity
{
    /**
     * Starts empty, is only appended to by the background task, and is then passed whole to the
     * adapter on the UI thread.
     */
    private List<BookingRequest> bookings = new ArrayList<>();
    private RecyclerView recyclerView;
    private VehicleBookingAdapter bookingAdapter;
    /**
     * The raw reply and its "d" string are kept as fields so the inner task can set them;
     * responseData is parsed as a JSON array.
     */
    private JSONObject response;
    private String responseData;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Utils.setupActionBar("Booking Status", this);
        this.setContentView(R.layout.activity_vehicle_booking_status);

        this.bookingAdapter = new VehicleBookingAdapter(this);

        this.recyclerView = findViewById(R.id.recyclerViewBookingStatus);
        this.recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        this.recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(this.bookingAdapter);

        // Started last so the adapter is already attached when the task delivers bookings.
        new LoadBookingStatusTask().execute();
    }

    private class LoadBookingStatusTask extends AsyncTask<Void, Void, Void>
    {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Without a network the task is cancelled before its background work runs, and
            // AsyncTask then calls onCancelled instead of onPostExecute. So the dialog that
            // onPostExecute reads is only needed in the branch that creates it.
            if (!Utils.isNetworkAvailable())
            {
                Toast.makeText(BookVehicleStatusActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
                this.cancel(true);
            }
            else
            {
                this.progressDialog = new ProgressDialog(BookVehicleStatusActivity.this);
                this.progressDialog.setMessage(BookVehicleStatusActivity.this.getString(R.string.please_wait));
                // Non-cancelable so the user cannot close it while the request is in flight; only
                // onPostExecute dismisses it.
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            try
            {
                BookVehicleStatusActivity.this.response = ApiRequests.fetchEpiSummary("https://fms.example/fms/CFMSWebServices.asmx/UserRequestStatus", LoginActivity.employeeId);
                // The reply carries its payload as a string under "d", and that string is itself
                // JSON text, so it is parsed a second time below.
                BookVehicleStatusActivity.this.responseData = BookVehicleStatusActivity.this.response.getString("d");

                Log.d("Result", BookVehicleStatusActivity.this.responseData);

                JSONArray bookingsArray = new JSONArray(BookVehicleStatusActivity.this.responseData);
                // An errorCode of "3" on the first entry sends the activity to
                // Utils.handleErrorResponse on the UI thread. Parsing still continues afterwards,
                // and such an entry is dropped by the key check below unless it also has all seven
                // booking fields.
                if (bookingsArray.length() > 0 && bookingsArray.getJSONObject(0).has("errorCode") && bookingsArray.getJSONObject(0).getString("errorCode") != null && bookingsArray.getJSONObject(0).getString("errorCode").equalsIgnoreCase("3"))
                {
                    BookVehicleStatusActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Utils.handleErrorResponse(BookVehicleStatusActivity.this);
                        }
                    });
                }
                Log.d("Result", "" + bookingsArray);

                for (int i = 0; i < bookingsArray.length(); i++)
                {
                    JSONObject object = bookingsArray.getJSONObject(i);
                    // Entries lacking any of the seven fields are skipped rather than failing the
                    // whole list; for example, an array of three where one has no step_details
                    // yields two bookings.
                    if (object.has("id") && object.has("emp_id") && object.has("request_id") && object.has("creation_date") && object.has("date_of_duty") && object.has("end_date_of_duty") && object.has("step_details"))
                    {
                        BookingRequest booking = new BookingRequest(object.getString("id"), object.getString("emp_id"), object.getString("request_id"), object.getString("creation_date"), object.getString("date_of_duty"), object.getString("end_date_of_duty"), object.getString("step_details"));
                        BookVehicleStatusActivity.this.bookings.add(booking);
                    }
                }

                BookVehicleStatusActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // An empty result leaves the adapter untouched, so the list simply stays
                        // empty.
                        if (BookVehicleStatusActivity.this.bookings.size() > 0)
                        {
                            BookVehicleStatusActivity.this.bookingAdapter.addBookings(BookVehicleStatusActivity.this.bookings);
                        }
                    }
                });
            }
            catch (Exception e)
            {
                // Any network or JSON failure ends here, and bookings parsed before it are never
                // passed to the adapter; onPostExecute still runs and dismisses the dialog.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            if (this.progressDialog.isShowing())
            {
                this.progressDialog.dismiss();
            }
        }
    }
}
