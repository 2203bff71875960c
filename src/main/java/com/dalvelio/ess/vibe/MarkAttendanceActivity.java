/*
 * Lets an employee check in or out only while the device's position lies inside a four-corner area
 * built from the EmployeeRecord in the launching Intent. onCreate parses the corners, prepares the
 * fused location client and asks for fine-location permission through Dexter. Once permission is
 * granted, startLocationUpdates verifies the device settings and streams fixes into
 * locationCallback. The callback stores currentLocation and, once onMapReady has supplied the map,
 * redraws the marker and the area outline. A tap on a check-in or check-out view goes through
 * markAttendance, whose guards must all pass before MarkAttendanceTask sends the fix with "in" or
 * "out". Updates stop in onPause and restart in onResume only while requestingLocationUpdates is
 * true.
 */
package com.dalvelio.ess.vibe;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.PolyUtil;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.setting.Utils;
import com.dalvelio.ess.vibe.api.ApiRequests;
import com.dalvelio.ess.vibe.api.EmployeeRecord;
import com.dalvelio.ess.vibe.api.DeviceUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkAttendanceActivity extends AppCompatActivity  implements OnMapReadyCallback {

    /**
     * Log tag for the location-settings messages written in startLocationUpdates and
     * onActivityResult.
     */
    private String tag = MarkAttendanceActivity.class.getCanonicalName();

    private FusedLocationProviderClient fusedLocationClient;
    private SettingsClient settingsClient;

    private LocationRequest locationRequest;
    private LocationSettingsRequest locationSettingsRequest;
    private LocationCallback locationCallback;
    /**
     * Latest fix written by locationCallback; it stays null until the first update arrives, and
     * markAttendance ignores taps while it is null.
     */
    private Location currentLocation;
    /**
     * Boxed flag, assigned false in setupLocationServices, set true when permission is granted and
     * set back to false when the settings dialog is cancelled; onResume reads it to decide whether
     * to restart updates.
     */
    private Boolean requestingLocationUpdates;
    /**
     * Time of the last fix as text in the default locale's time format, carried across recreation
     * through onSaveInstanceState and restoreState.
     */
    private String lastUpdatedOn;

    /**
     * Corners of the station area in the order parsed in onCreate; the same list feeds the drawn
     * polygon and the containment test in markAttendance.
     */
    private ArrayList<LatLng> polygonPoints;
    private EmployeeRecord attendanceDetail;

    /**
     * Shared between MarkAttendanceTask's background step and the Runnables it posts; response is
     * first the whole reply and is then replaced by the reply's first array element.
     */
    ProgressDialog progressDialog;
    String resultString;
    JSONObject response;
    JSONArray resultArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Utils.setActionBarTitle(getString(R.string.mark_attendance),this);

        setContentView(R.layout.activity_mark_attendance);

        // Without the record there are no corners to test against, so the screen closes at once,
        // and the return keeps the rest of setup from running on a null record.
        if (getIntent() != null && getIntent().hasExtra("USER_ATTENDANCE_DETAIL")) {

            attendanceDetail = (EmployeeRecord) getIntent().getSerializableExtra("USER_ATTENDANCE_DETAIL");

        } else {
            finish();
            return;
        }

        // corner points of the station area
        polygonPoints = new ArrayList<>();

        // Each coordinate arrives as a string, so Double.parseDouble throws NumberFormatException
        // on non-numeric text and NullPointerException on null, and either one fails onCreate.
        polygonPoints.add(new LatLng(Double.parseDouble(attendanceDetail.getLatitude1()),Double.parseDouble(attendanceDetail.getLongitude1())));
        polygonPoints.add(new LatLng(Double.parseDouble(attendanceDetail.getLatitude2()),Double.parseDouble(attendanceDetail.getLongitude2())));
        polygonPoints.add(new LatLng(Double.parseDouble(attendanceDetail.getLatitude3()),Double.parseDouble(attendanceDetail.getLongitude3())));
        polygonPoints.add(new LatLng(Double.parseDouble(attendanceDetail.getLatitude4()),Double.parseDouble(attendanceDetail.getLongitude4())));

        // Order matters: the clients, callback and requests must exist before the permission
        // request, because its grant callback calls startLocationUpdates, which uses
        // settingsClient, locationSettingsRequest and locationCallback.
        setupLocationServices();
        requestLocationPermission();
        restoreState(savedInstanceState);

        // getMapAsync later hands the map to onMapReady on this activity; until then googleMap
        // stays null.
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }


    private MapFragment mapFragment;

    /**
     * Sends one attendance mark: execute takes the Location as params[0] and the direction string
     * "in" or "out" as params[1].
     */
    private class MarkAttendanceTask extends AsyncTask<Object, Void, Void> {


        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Cancelling here skips doInBackground, and a cancelled AsyncTask calls onCancelled
            // instead of onPostExecute, so the dialog, which is created only on the branch that
            // proceeds, is never touched in that case.
            if (!Utils.isInternetAvailable()) {

                Toast.makeText(MarkAttendanceActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();

                this.cancel(true);

            } else {

                progressDialog = new ProgressDialog(MarkAttendanceActivity.this);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();

            }
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            // This runs after every completed doInBackground, including the early null returns and
            // the swallowed exceptions, so the non-cancelable dialog is always closed once a
            // request has been sent.
            if (progressDialog.isShowing()) {

                progressDialog.dismiss();

            }

        }

        @Override
        protected Void doInBackground(Object... params) {

            try {

                // Posts the device id, the logged-in employee id held in LoginActivity, the
                // record's user id, the fix's latitude and longitude as decimal strings, the
                // direction and the stored auth token.
                response = ApiRequests.markAttendance("https://hub.example/HubApp/attendancewebservice.asmx/MarkAttendance", DeviceUtils.getDeviceId(MarkAttendanceActivity.this),
                        LoginActivity.employeeId, attendanceDetail.getUserId(), String.valueOf(((Location) params[0]).getLatitude()),
                        String.valueOf(((Location) params[0]).getLongitude()), (String) params[1],Utils.getAuthToken(MarkAttendanceActivity.this));

                // A null reply ends the task without any message; onPostExecute still closes the
                // dialog.
                if (response == null) {

                    return null;
                }

                // The server returns its payload as a string in the "d" field: either the bare
                // value "3" or JSON array text whose first object carries the result.
                resultString = response.getString("d");

                // Both forms of code 3 go to Utils.handleAuthError on the UI thread. For the bare
                // "3", the later new JSONArray("3") throws JSONException, which the outer catch
                // swallows, so no result toast follows.
                if(resultString.equalsIgnoreCase("3")){

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.handleAuthError(MarkAttendanceActivity.this);
                        }
                    });

                } else {
                    resultArray = new JSONArray(resultString);
                    if(resultArray.getJSONObject(0).has("errorCode") && resultArray.getJSONObject(0).getString("errorCode").equalsIgnoreCase("3")){

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.handleAuthError(MarkAttendanceActivity.this);
                            }
                        });
                    }
                }

                Log.d("Result", resultString);

                // The text is parsed again and response is replaced by its first object, so the
                // retCode check and the toasts below read that element rather than the whole
                // reply.
                resultArray = new JSONArray(resultString);

                response = resultArray.getJSONObject(0);

                Log.d("Result", response.toString());

                // A retCode of "0" and any other retCode both toast retDescription; the two
                // branches differ only in the extra log line.
                if (response != null && response.has("retCode") && response.getString("retCode").equalsIgnoreCase("0")) {

                    Log.d("Result", response.toString());

                    MarkAttendanceActivity.this.runOnUiThread(new Runnable() {
                        public void run() {

                            try {
                                // The Runnable reads the shared response field when it runs on the
                                // UI thread, not when it is posted; appending "" turns the text
                                // into a new String before it is shown.
                                Toast.makeText(MarkAttendanceActivity.this, response.getString("retDescription") + "", Toast.LENGTH_LONG).show();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });

                } else if (response != null) {

                    MarkAttendanceActivity.this.runOnUiThread(new Runnable() {
                        public void run() {

                            try {
                                Toast.makeText(MarkAttendanceActivity.this, response.getString("retDescription") + "", Toast.LENGTH_LONG).show();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } else {
                    return null;
                }

            } catch (Exception e) {

                // Network and parse failures are only printed, so the user sees no message, and
                // the dialog is still closed in onPostExecute.
                e.printStackTrace();

            }

            return null;
        }
    }

    /**
     * Null until onMapReady; the location callback and markAttendance check it before use.
     */
    private GoogleMap googleMap;

    /**
     * Only fine location counts here, matching what requestLocationPermission asks for.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void setupLocationServices() {

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        settingsClient = LocationServices.getSettingsClient(this);

        // Each fix replaces currentLocation. When the map exists, the callback clears it, adds one
        // marker at the fix and recentres at zoom 18. Because clear() also removes the polygon,
        // the area outline is added again on every update.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {

                super.onLocationResult(locationResult);

                // getLastLocation gives the most recent fix in the delivered batch.
                currentLocation = locationResult.getLastLocation();

                lastUpdatedOn = DateFormat.getTimeInstance().format(new Date());

                LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

                if (googleMap != null) {

                    googleMap.clear();

                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(latLng);
                    googleMap.addMarker(markerOptions).showInfoWindow();

                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18);

                    googleMap.moveCamera(cameraUpdate);

                    PolygonOptions polygonOptions = new PolygonOptions();
                    // The four corners go in list order, and the map draws the polygon closed back
                    // to the first corner.
                    polygonOptions.add(polygonPoints.toArray(new LatLng[polygonPoints.size()]));
                    polygonOptions.strokeWidth(5.0F);
                    polygonOptions.strokeColor(getResources().getColor(R.color.default_dark_green));
                    googleMap.addPolygon(polygonOptions);

                }

            }

        };

        requestingLocationUpdates = false;

        // Asks for high-accuracy fixes about every 1000 ms and accepts them as often as every 500
        // ms when they become available sooner.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(500L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // The settings request wraps the same LocationRequest, so checkLocationSettings tests the
        // device against exactly these needs.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();

        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();

    }

    /**
     * Opens this app's system details screen, where a permanently denied permission can be turned
     * on again; FLAG_ACTIVITY_NEW_TASK starts that screen in its own task.
     */
    private void openAppSettings() {

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package","com.dalvelio.ess", null);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Turns on the map controls. The my-location layer is enabled only when fine or coarse
     * permission is held, because setMyLocationEnabled throws SecurityException without either.
     */
    private void configureMap() {

        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);

        googleMap.setBuildingsEnabled(true);

        googleMap.setIndoorEnabled(true);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

        } else {

            googleMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Checks the device's location settings first and subscribes only on success. On failure, a
     * resolvable problem shows the system dialog under request code 100, which onActivityResult
     * handles.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {

        Task<LocationSettingsResponse> locationSettingsResponseTask = settingsClient.checkLocationSettings(locationSettingsRequest);

        locationSettingsResponseTask.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {

                Log.i(tag, "All location settings are satisfied.");

                Toast.makeText(getApplicationContext(), "Started location updates!", Toast.LENGTH_SHORT).show();

                // The activity-scoped success listener runs on the main thread, so
                // Looper.myLooper() is the main looper and locationCallback also runs there, where
                // it can touch the map.
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());

            }
        });

        locationSettingsResponseTask.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

                int statusCode = ((ApiException) e).getStatusCode();

                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        Log.i(tag, "Location settings are not satisfied. Attempting to upgrade location settings ");
                        try {

                            ResolvableApiException rae = (ResolvableApiException) e;
                            // Request code 100 must match the value tested in onActivityResult.
                            rae.startResolutionForResult(MarkAttendanceActivity.this, 100);

                        } catch (IntentSender.SendIntentException sie) {
                            Log.i(tag, "PendingIntent unable to execute request.");
                        }
                        break;
                    // Status codes other than these two fall through the switch without any
                    // action.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String errorMessage = "Location settings are inadequate, and cannot be fixed here. Fix in Settings.";
                        Log.e(tag, errorMessage);
                        Toast.makeText(MarkAttendanceActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Stores the map. When a fix is already known, it draws the same marker, zoom-18 camera and
     * area outline as the location callback, and this marker also gets a title.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.googleMap = googleMap;

        if (currentLocation != null) {

            this.googleMap.clear();

            LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

            MarkerOptions markerOptions = new MarkerOptions();

            markerOptions.position(latLng);

            markerOptions.title("Head Office");

            googleMap.addMarker(markerOptions);

            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18);

            this.googleMap.moveCamera(cameraUpdate);

            PolygonOptions polygonOptions = new PolygonOptions();
            polygonOptions.add(polygonPoints.toArray(new LatLng[polygonPoints.size()]));
            polygonOptions.strokeWidth(5.0F);
            polygonOptions.strokeColor(getResources().getColor(R.color.default_dark_green));
            googleMap.addPolygon(polygonOptions);

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (LatLng point : polygonPoints) {
                builder.include(point);
            }
        }

        // configureMap runs whether or not a fix exists yet.
        configureMap();

    }

    /**
     * Click handler shared by the check-in and check-out views. Each guard returns before any
     * request is sent, in this order: location service on, a fix and a map present, fix not
     * flagged as mock, mock-location setting off, then position inside the area.
     */
    public void markAttendance(View view) {

        if (!DeviceUtils.isLocationEnabled(getApplicationContext())) {

            Toast.makeText(this, "Please enable location to continue.", Toast.LENGTH_LONG).show();

            return;
        }

        // Taps before the first fix or before the map is ready are ignored without a message.
        if (currentLocation == null || googleMap == null) {

            return;
        }

        // isFromMockProvider flags this particular fix, while Utils.isMockLocationEnabled checks
        // device state; the messages are numbered 1 and 2 to tell the two checks apart.
        if (currentLocation.isFromMockProvider()) {

            Toast.makeText(this, "1. Mock location is on or you are using mock location app, please" +
                    " stop before using mark attendance.", Toast.LENGTH_LONG).show();
            return;
        }

        if (Utils.isMockLocationEnabled(getApplicationContext())) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MarkAttendanceActivity.this);

            alertDialogBuilder.setMessage("2. Mock location is on or you are using mock location app, please " +
                    "stop before using mark attendance");

            alertDialogBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {

                @Override

                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();

                }

            });

            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();

            return;

        }

        // whether the current location lies inside the station polygon
        boolean contains = PolyUtil.containsLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), polygonPoints, true);

        System.out.println("contains1: " + contains);


        // containsLocation with geodesic set to true treats each edge as a great-circle segment; a
        // fix between the four corners gives true, and one just past any edge gives false.
        if (contains) {

            // Views are matched by id, so the icon and the label of each action send the same
            // direction, and any other view inside the area sends nothing.
            if (view.getId() == R.id.ivCheckIn || view.getId() == R.id.tvCheckIn) {

                // A new task is made per tap, because an AsyncTask instance can be executed only
                // once.
                new MarkAttendanceTask().execute(currentLocation, "in");

            } else if (view.getId() == R.id.ivCheckOut || view.getId() == R.id.tvCheckOut) {

                new MarkAttendanceTask().execute(currentLocation, "out");

            }

        } else {

            Toast.makeText(this, "Your are out of the station", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles only the settings-resolution result with code 100. On OK nothing is restarted here;
     * updates resume through onResume after the dialog closes, while the flag is still true. On
     * cancel the flag is cleared so that onResume stops retrying.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 100) {
            switch (resultCode) {
                case Activity.RESULT_OK: {
                    Log.e(tag, "User agreed to make required location settings changes.");
                    break;
                }
                case Activity.RESULT_CANCELED: {

                    Log.e(tag, "User chose not to make required location settings changes.");

                    requestingLocationUpdates = false;

                    break;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // onResume starts them again while requestingLocationUpdates is set.
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both the flag and the current permission are required, since permission can be revoked
        // while the screen is paused.
        if (requestingLocationUpdates && hasLocationPermission()) {

            startLocationUpdates();
        }
    }

    /**
     * Only the last-update time is saved; the fix and the map drawing are rebuilt from fresh
     * updates after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putString("last_updated_on", lastUpdatedOn);
    }

    /**
     * Called from onCreate, where the bundle is null on a first launch and nothing is restored.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("last_updated_on")) {

            lastUpdatedOn = savedInstanceState.getString("last_updated_on");
        }
    }

    /**
     * Asks for fine location through Dexter. A grant sets requestingLocationUpdates, enables the
     * my-location layer if the map already exists and starts updates. A permanent denial opens app
     * settings, a plain denial does nothing, and the rationale case continues the request without
     * explaining it.
     */
    public void requestLocationPermission() {

        Dexter.withActivity(this)

                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)

                .withListener(new PermissionListener() {

                    @Override

                    public void onPermissionGranted(PermissionGrantedResponse response) {

                        requestingLocationUpdates = true;

                        if (googleMap != null) {

                            googleMap.setMyLocationEnabled(true);
                        }

                        startLocationUpdates();
                    }

                    @Override

                    public void onPermissionDenied(PermissionDeniedResponse response) {

                        if (response.isPermanentlyDenied()) {

                            openAppSettings();
                        }
                    }

                    @Override

                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {

                        token.continuePermissionRequest();

                    }

                }).check();
    }

}
