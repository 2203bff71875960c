/*
 * Sends the app's back-end requests, one static method per call, and returns what the server
 * answers. Most methods put their arguments into an ordered list of name/value pairs and pass it
 * with the URL to JsonHttpClient.postJsonRequest, returning its JSONObject unchanged. The incident
 * and complaint methods instead build their own OkHttp client pinned to one key for host
 * api.example. They put every field in request headers, may add a JPEG photo as a multipart POST
 * body, and return the raw body text or null. The only state they touch is the shared
 * ApiEndpoints.sessionId, whose value at call time is what the complaint and OTP requests send.
 */
package com.dalvelio.ess.vibe.api;

import android.util.Log;

import com.dalvelio.ess.vibe.config.ApiEndpoints;
import com.dalvelio.ess.vibe.setting.Utils;

import okhttp3.CertificatePinner;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Builds and sends the app's API requests.
 */
public class ApiRequests {

    /**
     * Sets no request body, so OkHttp's builder leaves the method at GET and every incident field
     * travels in a header. The call blocks the current thread until a response arrives or a
     * timeout expires, so on Android it must run off the main thread, where network calls throw
     * NetworkOnMainThreadException. Every argument must be non-null, because replace is called on
     * each one before the request is built. Only the newline character is removed, so a carriage
     * return or a non-ASCII letter in a value still makes OkHttp reject the header with
     * IllegalArgumentException, which the catch below doesn't cover.
     */
    public static String submitIncident(String url, String epiId, String incidentType, String incidentCategory,
                                        String region, String location, String incidentDescription, String incidentTime) {
        // A new pinner and client are built on every call, so no connections are pooled or reused
        // between requests. A connection to api.example succeeds only if the server's chain holds
        // a certificate whose public-key SHA-256 matches this pin. A mismatch surfaces from
        // execute as an IOException, and the method then returns null.
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("api.example", "sha256/HsCClZp9htU7ZSg1oBUiw++JFgu3XKJpY0L/Ex5J+Cs=")
                .build();

        // 15 s and 120 s client timeouts
        OkHttpClient client = new OkHttpClient().newBuilder()
                .certificatePinner(certificatePinner)
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(120L, TimeUnit.SECONDS)
                .writeTimeout(120L, TimeUnit.SECONDS)
                .build();

        // newlines are stripped from the header values
        Request request = new Request.Builder()
                .url(url)
                .addHeader("epi", epiId.replace("\n", ""))
                .addHeader("incidentType", incidentType.replace("\n", ""))
                .addHeader("incidentCategory", incidentCategory.replace("\n", ""))
                .addHeader("region", region.replace("\n", ""))
                .addHeader("location", location.replace("\n", ""))
                .addHeader("incidentDescription", incidentDescription.replace("\n", ""))
                .addHeader("incidentTime", incidentTime.replace("\n", ""))
                .build();

        // These log lines receive the arguments before newline stripping, so multi-line text
        // appears in the Android log as typed.
        Log.e("epi", epiId);
        Log.e("incidentCategory", incidentCategory);
        Log.e("region", region);
        Log.e("location", location);
        Log.e("incidentDescription", incidentDescription);
        Log.e("incidentTime", incidentTime);

        // output stays null unless a 2xx body is read, so one null covers an HTTP error status, a
        // network failure, a pin mismatch and a failed body read alike.
        String output = null;
        // try-with-resources closes the response and frees its connection whether or not the body
        // was read.
        try (Response response = client.newCall(request).execute()) {
            // isSuccessful is true only for status codes 200 to 299, and the client has already
            // followed any redirects before this point.
            if (response.isSuccessful()) {
                // string() reads the whole body into memory and decodes it with the response's
                // charset, or UTF-8 when none is given. A read failure here throws IOException,
                // which is caught below.
                output = response.body().string();
                System.out.println("Response: " + output);
            } else {
                // The status code goes only to standard output, and the caller just sees null.
                System.out.println("Error occurred! Http Status Code: " + response.code());
            }
        } catch (IOException e) {
            // Catches connect and read timeouts, TLS and pin failures, and body-read errors alike;
            // output keeps its null.
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Submits an incident report together with a photo file.
     */
    public static String submitIncidentWithPhoto(String url, String epiId, String incidentType, String incidentCategory,
                                                  String region, String location, String incidentDescription,
                                                  String incidentTime, File photoFile) {
        // Fields travel in headers as in submitIncident, but here the photo rides in a multipart
        // body sent by POST. The pinner and client are rebuilt with the same pin and timeouts, so
        // changing the pin or limits in one method doesn't change the others.
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("api.example", "sha256/HsCClZp9htU7ZSg1oBUiw++JFgu3XKJpY0L/Ex5J+Cs=")
                .build();

        // 15 s and 120 s client timeouts
        OkHttpClient client = new OkHttpClient().newBuilder()
                .certificatePinner(certificatePinner)
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(120L, TimeUnit.SECONDS)
                .writeTimeout(120L, TimeUnit.SECONDS)
                .build();

        // The part is always labelled image/jpeg, whatever format the file really has.
        MediaType mediaType = MediaType.parse("image/jpeg");
        // The form has one part, uploaded_file, with the fixed file name image.jpg. The file is
        // read only when the body is written during execute, so a missing or unreadable file
        // becomes an IOException there and the method returns null.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("uploaded_file", "image.jpg", RequestBody.create(mediaType, photoFile))
                .build();

        // newlines are stripped from the header values
        Request request = new Request.Builder()
                .url(url)
                .addHeader("epi", epiId.replace("\n", ""))
                .addHeader("incidentType", incidentType.replace("\n", ""))
                .addHeader("incidentCategory", incidentCategory.replace("\n", ""))
                .addHeader("region", region.replace("\n", ""))
                .addHeader("location", location.replace("\n", ""))
                .addHeader("incidentDescription", incidentDescription.replace("\n", ""))
                .addHeader("incidentTime", incidentTime.replace("\n", ""))
                .post(body)
                .build();

        // As in submitIncident, the raw arguments are logged before any newline stripping.
        Log.e("epi", epiId);
        Log.e("incidentCategory", incidentCategory);
        Log.e("region", region);
        Log.e("location", location);
        Log.e("incidentDescription", incidentDescription);
        Log.e("incidentTime", incidentTime);

        String output = null;
        // The rules are the same as in submitIncident: body text on a 2xx status, and null on any
        // other status or IOException.
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                // A large response is held in memory whole as one string.
                output = response.body().string();
                System.out.println("Response: " + output);
            } else {
                System.out.println("Error occurred! Http Status Code: " + response.code());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Sends six pairs. appSource and appPlatform are fixed values, so every registration is sent
     * as StaffApp on Android. The other four values, the FCM token among them, go as passed.
     */
    public static JSONObject registerDevice(String baseUrl, String epi, String fcmToken, String deviceId, String email) {
        // ArrayList keeps insertion order, so the pairs reach postJsonRequest in the order they
        // are added here.
        ArrayList<NameValuePair> arrayList = new ArrayList<>();
        arrayList.add(new BasicNameValuePair("epi", epi));
        arrayList.add(new BasicNameValuePair("deviceId", deviceId));
        arrayList.add(new BasicNameValuePair("email", email));
        arrayList.add(new BasicNameValuePair("appSource", "StaffApp"));
        arrayList.add(new BasicNameValuePair("fcmToken", fcmToken));
        arrayList.add(new BasicNameValuePair("appPlatform", "Android"));
        // The returned JSONObject is whatever postJsonRequest gives back for this list and URL;
        // nothing is checked or unwrapped here.
        return JsonHttpClient.postJsonRequest(arrayList, baseUrl);
    }

    /**
     * Sends the single pair PNo. fetchPnoDetails builds the same list, so the two differ only in
     * the URL their callers pass.
     */
    public static JSONObject fetchByPno(String baseUrl, String pno) {
        ArrayList<NameValuePair> arrayList = new ArrayList<>();
        arrayList.add(new BasicNameValuePair("PNo", pno));
        return JsonHttpClient.postJsonRequest(arrayList, baseUrl);
    }

    /**
     * Same payload as fetchByPno; which record comes back depends on baseUrl alone.
     */
    public static JSONObject fetchPnoDetails(String baseUrl, String pno) {
        ArrayList<NameValuePair> arrayList = new ArrayList<>();
        arrayList.add(new BasicNameValuePair("PNo", pno));
        return JsonHttpClient.postJsonRequest(arrayList, baseUrl);
    }

    /**
     * The list stays empty, so postJsonRequest receives no pairs for this URL.
     */
    public static JSONObject fetchAll(String baseUrl, String epi) {
        ArrayList<NameValuePair> arrayList = new ArrayList<>();
        return JsonHttpClient.postJsonRequest(arrayList, baseUrl);
    }

    /**
     * Here appSource comes from the caller, while registerDevice always sends StaffApp.
     */
    public static JSONObject fetchByAppSource(String baseUrl, String epi, String appSource) {
        ArrayList<NameValuePair> arrayList = new ArrayList<>();
        arrayList.add(new BasicNameValuePair("epi", epi));
        arrayList.add(new BasicNameValuePair("appSource", appSource));
        return JsonHttpClient.postJsonRequest(arrayList, baseUrl);
    }

    /**
     * The epi argument is sent under the key emp_id. fetchEmployee builds this exact single pair.
     */
    public static JSONObject fetchEmployeeRecord(String baseUrl, String epi) {
        ArrayList<NameValuePair> arrayList = new ArrayList<>();
        arrayList.add(new BasicNameValuePair("emp_id", epi));
        return JsonHttpClient.postJsonRequest(arrayList, baseUrl);
    }

    /**
     * Both dates go as the caller formatted them. Nothing is parsed or range-checked here, so a
     * start date later than the end date is passed on unchanged.
     */
    public static JSONObject fetchByDateRange(String baseUrl, String endDate, String startDate, String ignored) {
        ArrayList<NameValuePair> arrayList = new ArrayList<>();
        // The end date comes first, before the start date.
        arrayList.add(new BasicNameValuePair("endDate", endDate));
        arrayList.add(new BasicNameValuePair("startDate", startDate));
        return JsonHttpClient.postJsonRequest(arrayList, baseUrl);
    }

    /**
     * Same emp_id payload as fetchEmployeeRecord; the endpoint is chosen by baseUrl.
     */
    public static JSONObject fetchEmployee(String baseUrl, String epi) {
        ArrayList<NameValuePair> arrayList = new ArrayList<>();
        arrayList.add(new BasicNameValuePair("emp_id", epi));
        return JsonHttpClient.postJsonRequest(arrayList, baseUrl);
    }

    /**
     * Same single-value shape as fetchEmployee, but the value goes under emp_no instead of emp_id.
     */
    public static JSONObject fetchEmployeeNo(String baseUrl, String epi) {
        ArrayList<NameValuePair> arrayList = new ArrayList<>();
        arrayList.add(new BasicNameValuePair("emp_no", epi));
        return JsonHttpClient.postJsonRequest(arrayList, baseUrl);
    }

    /**
     * Asks for the employee's record (PNo) with the given SequenceNo.
     */
    public static JSONObject fetchBySequence(String baseUrl, String pno, String sequenceNo) {
        // Both values go as strings exactly as passed, and SequenceNo is neither parsed nor
        // range-checked.
        ArrayList<NameValuePair> arrayList = new ArrayList<>();
        arrayList.add(new BasicNameValuePair("PNo", pno));
        arrayList.add(new BasicNameValuePair("SequenceNo", sequenceNo));
        return JsonHttpClient.postJsonRequest(arrayList, baseUrl);
    }

    /**
     * fetchEpiDetail, fetchEpiSummary and fetchEpiInfo each post one epi pair, so baseUrl is what
     * tells their requests apart.
     */
    public static JSONObject fetchEpiDetail(String baseUrl, String epi, String version) {
        ArrayList<NameValuePair> arrayList = new ArrayList<>();
        arrayList.add(new BasicNameValuePair("epi", epi));
        return JsonHttpClient.postJsonRequest(arrayList, baseUrl);
    }

    public static JSONObject fetchEpiSummary(String baseUrl, String epi) {
        ArrayList<NameValuePair> arrayList = new ArrayList<>();
        arrayList.add(new BasicNameValuePair("epi", epi));
        return JsonHttpClient.postJsonRequest(arrayList, baseUrl);
    }

    public static JSONObject fetchEpiInfo(String baseUrl, String epi) {
        ArrayList<NameValuePair> arrayList = new ArrayList<>();
        arrayList.add(new BasicNameValuePair("epi", epi));
        return JsonHttpClient.postJsonRequest(arrayList, baseUrl);
    }

    /**
     * Keys go exactly as written, here PNo and a capitalised Email, and the server sees them in
     * that casing.
     */
    public static JSONObject checkPnoEmail(String baseUrl, String pno, String email) {
        ArrayList<NameValuePair> arrayList = new ArrayList<>();
        arrayList.add(new BasicNameValuePair("PNo", pno));
        arrayList.add(new BasicNameValuePair("Email", email));
        return JsonHttpClient.postJsonRequest(arrayList, baseUrl);
    }

    /**
     * The end date comes first, before the start date; Sbtype is the leave type's code.
     */
    public static JSONObject submitLeaveRequest(String baseUrl, String endDate, String startDate, String reason, String leaveTypeCode, String pno) {
        // The employee number goes under Pno, with a lower-case "no", while other methods use PNo.
        // The key is sent exactly as written, so its casing must stay as it is.
        ArrayList<NameValuePair> arrayList = new ArrayList<>();
        arrayList.add(new BasicNameValuePair("EndDate", endDate));
        arrayList.add(new BasicNameValuePair("StartDate", startDate));
        arrayList.add(new BasicNameValuePair("Reason", reason));
        arrayList.add(new BasicNameValuePair("Sbtype", leaveTypeCode));
        arrayList.add(new BasicNameValuePair("Pno", pno));
        return JsonHttpClient.postJsonRequest(arrayList, baseUrl);
    }

    /**
     * Acts on one workitem: its id goes under workitem_id, the acting employee under user, and the
     * chosen decision under decision_key.
     */
    public static JSONObject submitWorkitemDecision(String baseUrl, String workitemId, String employeeId, String decision) {
        ArrayList<NameValuePair> arrayList = new ArrayList<>();
        arrayList.add(new BasicNameValuePair("workitem_id", workitemId));
        arrayList.add(new BasicNameValuePair("user", employeeId));
        arrayList.add(new BasicNameValuePair("decision_key", decision));
        return JsonHttpClient.postJsonRequest(arrayList, baseUrl);
    }

    /**
     * Matches submitWorkitemDecision except that the workitem string goes under workitemIdSet. It
     * is sent as one value, so the caller must join several ids itself.
     */
    public static JSONObject submitBulkDecision(String baseUrl, String workitemId, String employeeId, String decision) {
        ArrayList<NameValuePair> arrayList = new ArrayList<>();
        arrayList.add(new BasicNameValuePair("workitemIdSet", workitemId));
        arrayList.add(new BasicNameValuePair("user", employeeId));
        arrayList.add(new BasicNameValuePair("decision_key", decision));
        return JsonHttpClient.postJsonRequest(arrayList, baseUrl);
    }

    /**
     * Sends the epi and the mobile number as given, with no format check on the number.
     */
    public static JSONObject submitMobileNumber(String baseUrl, String epi, String mobileNumber) {
        ArrayList<NameValuePair> arrayList = new ArrayList<>();
        arrayList.add(new BasicNameValuePair("epi", epi));
        arrayList.add(new BasicNameValuePair("mobileNumber", mobileNumber));
        return JsonHttpClient.postJsonRequest(arrayList, baseUrl);
    }

    public static JSONObject submitOfficialTravelRequest(String baseUrl, String epi, String requestType,
                                                          String natureOfDuty, String startDate, String endDate,
                                                          String startTime, String endTime, String noOfPassengers,
                                                          String placeOfVisit, String purposeOfVisit,
                                                          String vehicleType, String approxDistance) {
        // All twelve fields go as strings in the order they are added, with startDate ahead of
        // endDate. Numeric values such as noOfPassengers and approxDistance are not parsed or
        // checked here.
        ArrayList<NameValuePair> arrayList = new ArrayList<>();
        arrayList.add(new BasicNameValuePair("epi", epi));
        arrayList.add(new BasicNameValuePair("requestType", requestType));
        arrayList.add(new BasicNameValuePair("natureOfDuty", natureOfDuty));
        arrayList.add(new BasicNameValuePair("startDate", startDate));
        arrayList.add(new BasicNameValuePair("endDate", endDate));
        arrayList.add(new BasicNameValuePair("startTime", startTime));
        arrayList.add(new BasicNameValuePair("endTime", endTime));
        arrayList.add(new BasicNameValuePair("noOfPassengers", noOfPassengers));
        arrayList.add(new BasicNameValuePair("placeOfVisit", placeOfVisit));
        arrayList.add(new BasicNameValuePair("purposeOfVisit", purposeOfVisit));
        arrayList.add(new BasicNameValuePair("vehicleType", vehicleType));
        arrayList.add(new BasicNameValuePair("approxDistance", approxDistance));
        return JsonHttpClient.postJsonRequest(arrayList, baseUrl);
    }

    /**
     * Only the value under PNo goes through Utils.encodeString. RelCode and Rel are sent as given,
     * and Source is always Android.
     */
    public static JSONObject submitRelation(String baseUrl, String epi, String relCode, String relation) {
        ArrayList<NameValuePair> arrayList = new ArrayList<>();
        arrayList.add(new BasicNameValuePair("PNo", Utils.encodeString(epi)));
        arrayList.add(new BasicNameValuePair("RelCode", relCode));
        arrayList.add(new BasicNameValuePair("Rel", relation));
        arrayList.add(new BasicNameValuePair("Source", "Android"));
        return JsonHttpClient.postJsonRequest(arrayList, baseUrl);
    }

    /**
     * Marks the user's attendance at the given place. The attendance service's own user name and
     * password go with every call.
     */
    public static JSONObject markAttendance(String baseUrl, String ip, String epi,
                                            String userId, String latitude, String longitude,
                                            String attendanceType, String udid) {
        // The two fixed credentials go through Utils.encodeString when added. The IP, ids,
        // coordinates, attendance type and UDID are sent unencoded.
        String username = "attendance_service";
        String password = "YOUR_ATTENDANCE_PASSWORD";
        ArrayList<NameValuePair> arrayList = new ArrayList<>();
        arrayList.add(new BasicNameValuePair("IP", ip));
        arrayList.add(new BasicNameValuePair("EPI", epi));
        arrayList.add(new BasicNameValuePair("UserId", userId));
        // Latitude and longitude arrive as strings and go as given, with no range or format check.
        arrayList.add(new BasicNameValuePair("Latitude", latitude));
        arrayList.add(new BasicNameValuePair("Longitude", longitude));
        arrayList.add(new BasicNameValuePair("AttendanceType", attendanceType));
        arrayList.add(new BasicNameValuePair("UDID", udid));
        arrayList.add(new BasicNameValuePair("Username", Utils.encodeString(username)));
        arrayList.add(new BasicNameValuePair("Password", Utils.encodeString(password)));
        return JsonHttpClient.postJsonRequest(arrayList, baseUrl);
    }

    /**
     * Asks the attendance service for the user's details (GetUserDetails).
     */
    public static JSONObject fetchUserDetails(String baseUrl, String ip, String epi, String udid) {
        // Uses the same fixed credentials and encoding as markAttendance. The IP, EPI and UDID
        // keys also match, so both calls identify the device the same way.
        String username = "attendance_service";
        String password = "YOUR_ATTENDANCE_PASSWORD";
        ArrayList<NameValuePair> arrayList = new ArrayList<>();
        arrayList.add(new BasicNameValuePair("IP", ip));
        arrayList.add(new BasicNameValuePair("EPI", epi));
        arrayList.add(new BasicNameValuePair("UDID", udid));
        arrayList.add(new BasicNameValuePair("Username", Utils.encodeString(username)));
        arrayList.add(new BasicNameValuePair("Password", Utils.encodeString(password)));
        return JsonHttpClient.postJsonRequest(arrayList, baseUrl);
    }

    /**
     * Signs in with the employee id and password and the details of this app and device.
     */
    public static JSONObject login(String baseUrl, String employeeId, String mobileNo, String sourceDetails, String configuredEmail,
                                   String sourceType, String password, String sourceVersion, String deviceInfo, String deviceId,
                                   String ip, String source) {
        // Eleven pairs go in this order. Note the mappings: device_name carries the deviceInfo
        // argument, and source sits after source_version rather than next to source_type.
        ArrayList<NameValuePair> arrayList = new ArrayList<>();
        arrayList.add(new BasicNameValuePair("EmployeeID", employeeId));
        arrayList.add(new BasicNameValuePair("mobile_no", mobileNo));
        arrayList.add(new BasicNameValuePair("source_details", sourceDetails));
        arrayList.add(new BasicNameValuePair("configured_email", configuredEmail));
        arrayList.add(new BasicNameValuePair("source_type", sourceType));
        arrayList.add(new BasicNameValuePair("Password", password));
        arrayList.add(new BasicNameValuePair("source_version", sourceVersion));
        arrayList.add(new BasicNameValuePair("source", source));
        arrayList.add(new BasicNameValuePair("device_name", deviceInfo));
        arrayList.add(new BasicNameValuePair("device_id", deviceId));
        arrayList.add(new BasicNameValuePair("ip", ip));
        return JsonHttpClient.postJsonRequest(arrayList, baseUrl);
    }

    /**
     * Asks for a hospital referral: the patient (depCode), hospital, specialist, ailment and the
     * referral type (reqType).
     */
    public static JSONObject submitHospitalRequest(String baseUrl, String epi, String mobileNumber, String depCode,
                                                    String hospCode, String spCode, String aiCode, String reqType) {
        // The codes go as given; this method does no lookup or check of the hospital, specialist
        // or ailment codes.
        ArrayList<NameValuePair> arrayList = new ArrayList<>();
        arrayList.add(new BasicNameValuePair("epi", epi));
        arrayList.add(new BasicNameValuePair("mobileNumber", mobileNumber));
        arrayList.add(new BasicNameValuePair("depCode", depCode));
        arrayList.add(new BasicNameValuePair("hospCode", hospCode));
        arrayList.add(new BasicNameValuePair("spCode", spCode));
        arrayList.add(new BasicNameValuePair("aiCode", aiCode));
        arrayList.add(new BasicNameValuePair("reqType", reqType));
        return JsonHttpClient.postJsonRequest(arrayList, baseUrl);
    }

    /**
     * Submits a complaint and returns the raw response body as a string.
     */
    public static String submitComplaint(String baseUrl, String epi, String categoryId,
                                          String categoryName, String serviceCategoryId, String serviceCategoryName,
                                          String serviceTypeId, String serviceTypeName, String pocEpi,
                                          String pocName, String pocEmail, String tat, String description) {
        // Only epi has its newlines removed; the other header values, description included, are
        // added as given. A line break, carriage return or non-ASCII character in any of them
        // makes OkHttp throw IllegalArgumentException, which isn't caught. A null epi throws
        // NullPointerException here, before any request is built.
        epi = epi.replace("\n", "");
        // The sessionId header is filled from ApiEndpoints.sessionId at call time, so whatever that
        // field holds when this runs is what the server receives.
        String sessionId = ApiEndpoints.sessionId;

        // Same pin and timeouts as the incident methods, built again for this call alone.
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("api.example", "sha256/HsCClZp9htU7ZSg1oBUiw++JFgu3XKJpY0L/Ex5J+Cs=")
                .build();

        // 15 s and 120 s client timeouts
        OkHttpClient client = new OkHttpClient().newBuilder()
                .certificatePinner(certificatePinner)
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(120L, TimeUnit.SECONDS)
                .writeTimeout(120L, TimeUnit.SECONDS)
                .build();

        // No body is set, so the request goes out as a GET with every field, the session id
        // included, in headers. A null argument or a null ApiEndpoints.sessionId makes addHeader
        // throw NullPointerException before the call starts.
        Request request = new Request.Builder()
                .url(baseUrl)
                .addHeader("epi", epi)
                .addHeader("categoryId", categoryId)
                .addHeader("categoryName", categoryName)
                .addHeader("serviceCategoryId", serviceCategoryId)
                .addHeader("serviceCategoryName", serviceCategoryName)
                .addHeader("serviceTypeId", serviceTypeId)
                .addHeader("serviceTypeName", serviceTypeName)
                .addHeader("pocEpi", pocEpi)
                .addHeader("pocName", pocName)
                .addHeader("pocEmail", pocEmail)
                .addHeader("tat", tat)
                .addHeader("description", description)
                .addHeader("sessionId", sessionId)
                .build();

        String output = null;
        // Returns the body text on a 2xx status, and null on any other status or IOException, as
        // submitIncident does.
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                output = response.body().string();
                System.out.println("Response: " + output);
            } else {
                System.out.println("Error occurred! Http Status Code: " + response.code());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Submits a complaint with a photo attachment.
     */
    public static String submitComplaintWithPhoto(String baseUrl, String epi, String categoryId,
                                                   String categoryName, String serviceCategoryId, String serviceCategoryName,
                                                   String serviceTypeId, String serviceTypeName, String pocEpi,
                                                   String pocName, String pocEmail, String tat, String description,
                                                   File photoFile) {
        // Only epi has newlines stripped here too, so the header rules of submitComplaint apply
        // unchanged.
        epi = epi.replace("\n", "");
        // The sessionId header is read from ApiEndpoints.sessionId when the call is made, as in
        // submitComplaint.
        String sessionId = ApiEndpoints.sessionId;

        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("api.example", "sha256/HsCClZp9htU7ZSg1oBUiw++JFgu3XKJpY0L/Ex5J+Cs=")
                .build();

        // 15 s and 120 s client timeouts
        OkHttpClient client = new OkHttpClient().newBuilder()
                .certificatePinner(certificatePinner)
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(120L, TimeUnit.SECONDS)
                .writeTimeout(120L, TimeUnit.SECONDS)
                .build();

        // The photo part is built as in submitIncidentWithPhoto: type image/jpeg, file name
        // image.jpg, under uploaded_file, with the file read during execute.
        MediaType mediaType = MediaType.parse("image/jpeg");
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("uploaded_file", "image.jpg", RequestBody.create(mediaType, photoFile))
                .build();

        // post(body) makes this a POST, unlike submitComplaint. The headers match that method's
        // one for one, sessionId included.
        Request request = new Request.Builder()
                .url(baseUrl)
                .addHeader("epi", epi)
                .addHeader("categoryId", categoryId)
                .addHeader("categoryName", categoryName)
                .addHeader("serviceCategoryId", serviceCategoryId)
                .addHeader("serviceCategoryName", serviceCategoryName)
                .addHeader("serviceTypeId", serviceTypeId)
                .addHeader("serviceTypeName", serviceTypeName)
                .addHeader("pocEpi", pocEpi)
                .addHeader("pocName", pocName)
                .addHeader("pocEmail", pocEmail)
                .addHeader("tat", tat)
                .addHeader("description", description)
                .addHeader("sessionId", sessionId)
                .post(body)
                .build();

        // A non-2xx status, an IOException, or a photo file that can't be read while the body is
        // sent all give null.
        String output = null;
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                output = response.body().string();
                System.out.println("Response: " + output);
            } else {
                System.out.println("Error occurred! Http Status Code: " + response.code());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Has the server send the one-time password to the mobile number by SMS.
     */
    public static JSONObject sendOtpSms(String baseUrl, String mobile, String otp, String epi) {
        // The OTP comes from the caller and goes as given; this method neither generates nor
        // checks it.
        ArrayList<NameValuePair> arrayList = new ArrayList<>();
        arrayList.add(new BasicNameValuePair("Mobile", mobile));
        arrayList.add(new BasicNameValuePair("OTP", otp));
        arrayList.add(new BasicNameValuePair("epi", epi));
        // The sessionId is read from ApiEndpoints.sessionId when the call is made, the same source
        // the complaint requests use.
        arrayList.add(new BasicNameValuePair("sessionId", ApiEndpoints.sessionId));
        return JsonHttpClient.postJsonRequest(arrayList, baseUrl);
    }

    /**
     * The three values go under ToAddress, FromEmailAddress and Message as passed; the caller
     * chooses both sender and recipient.
     */
    public static JSONObject sendEmail(String baseUrl, String toAddress, String fromEmail, String messageText) {
        ArrayList<NameValuePair> arrayList = new ArrayList<>();
        arrayList.add(new BasicNameValuePair("ToAddress", toAddress));
        arrayList.add(new BasicNameValuePair("FromEmailAddress", fromEmail));
        arrayList.add(new BasicNameValuePair("Message", messageText));
        return JsonHttpClient.postJsonRequest(arrayList, baseUrl);
    }

    /**
     * Sends a single bps_scale pair, with the scale passed through as an unparsed string.
     */
    public static JSONObject submitBpsScale(String baseUrl, String scale) {
        ArrayList<NameValuePair> arrayList = new ArrayList<>();
        arrayList.add(new BasicNameValuePair("bps_scale", scale));
        return JsonHttpClient.postJsonRequest(arrayList, baseUrl);
    }
}
