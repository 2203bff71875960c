package com.dalvelio.ess.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;

/** Travel approvals, vehicle booking, feedback. */
final class TravelRoutes {

    private TravelRoutes() {
    }

    static void register() {
        // TravelActivity.FetchTravelsTask
        StubServer.route("mzf28EHBKWH$2Faks$2Bb50jQg==", TravelRoutes::tripsToApprove);
        // Activity_Travel_Detail.ApproveRejectTask
        StubServer.route("4uyCNmK4fVj7$2Bf3FyTaw0g==", TravelRoutes::decideTrip);
        // BookVehicleActivity.SubmitBookingTask
        StubServer.route("VehicleRequest", TravelRoutes::requestVehicle);
        // BookVehicleStatusActivity.LoadBookingStatusTask
        StubServer.route("UserRequestStatus", TravelRoutes::vehicleRequests);
        // FeedbackActivity.SubmitFeedbackTask
        StubServer.route("pmnNA9yawYv$2FlKVK5HAY3w==", TravelRoutes::sendFeedback);
    }

    private static JSONObject travel() throws Exception {
        return StubServer.state().getJSONObject("travel");
    }

    /** The trips still pending that wait for this approver, in the fields TravelActivity reads. */
    private static void tripsToApprove(Exchange exchange) throws Exception {
        String approver = exchange.decoded("emp_no");
        if (approver == null || StubServer.employee(approver) == null) {
            exchange.d("3");
            return;
        }
        JSONArray trips = travel().getJSONArray("trips");
        JSONArray answer = new JSONArray();
        for (int i = 0; i < trips.length(); i++) {
            JSONObject trip = trips.getJSONObject(i);
            if (trip.getString("approver").equals(approver) && trip.getString("state").equals("pending")) {
                JSONObject row = new JSONObject(trip.toString());
                row.remove("state");
                answer.put(row);
            }
        }
        exchange.d(answer);
    }

    /** Approves ("0001") or rejects ("0002") the approver's pending work item. */
    private static void decideTrip(Exchange exchange) throws Exception {
        String user = exchange.decoded("user");
        if (user == null || StubServer.employee(user) == null) {
            exchange.d(new JSONObject().put("status", "ERROR").put("return_code", "3"));
            return;
        }
        String wid = exchange.decoded("workitem_id");
        String decision = exchange.decoded("decision_key");
        JSONArray trips = travel().getJSONArray("trips");
        for (int i = 0; i < trips.length(); i++) {
            JSONObject trip = trips.getJSONObject(i);
            if (trip.getString("wid").equals(wid) && trip.getString("approver").equals(user)
                    && trip.getString("state").equals("pending")
                    && ("0001".equals(decision) || "0002".equals(decision))) {
                trip.put("state", "0001".equals(decision) ? "approved" : "rejected");
                exchange.d(new JSONObject().put("status", "COMPLETED").put("return_code", "0"));
                return;
            }
        }
        exchange.d(new JSONObject().put("status", "ERROR").put("return_code", "1"));
    }

    /** Checks and stores a vehicle request; it then waits "In Process". */
    private static void requestVehicle(Exchange exchange) throws Exception {
        String epi = exchange.field("epi");
        JSONObject answer = new JSONObject();
        if (epi == null || StubServer.employee(epi) == null) {
            exchange.d(answer.put("responseCode", "1").put("responseMessage", "Unknown employee."));
            return;
        }
        String[] needed = {"natureOfDuty", "startDate", "endDate", "startTime", "endTime", "noOfPassengers",
                "placeOfVisit", "purposeOfVisit"};
        for (String name : needed) {
            String value = exchange.field(name);
            if (value == null || value.trim().isEmpty()) {
                exchange.d(answer.put("responseCode", "1").put("responseMessage", "The request has no " + name + "."));
                return;
            }
        }
        JSONArray requests = travel().getJSONArray("vehicleRequests");
        String id = String.valueOf(requests.length() + 1);
        String reference = "VR-" + (3000 + requests.length() + 1);
        JSONObject request = new JSONObject().put("id", id).put("emp_id", epi).put("request_id", reference)
                .put("creation_date", LocalDate.now().toString())
                .put("date_of_duty", exchange.field("startDate"))
                .put("end_date_of_duty", exchange.field("endDate"))
                .put("step_details", "In Process");
        for (String name : needed) {
            request.put(name, exchange.field(name));
        }
        request.put("requestType", exchange.field("requestType"));
        requests.put(request);
        exchange.d(answer.put("responseCode", "0")
                .put("responseMessage", "Your vehicle request " + reference + " has been sent for approval."));
    }

    /** That employee's vehicle requests with their state. */
    private static void vehicleRequests(Exchange exchange) throws Exception {
        String epi = exchange.field("epi");
        JSONArray answer = new JSONArray();
        if (epi == null || StubServer.employee(epi) == null) {
            exchange.d(answer.put(new JSONObject().put("errorCode", "3")));
            return;
        }
        String[] shown = {"id", "emp_id", "request_id", "creation_date", "date_of_duty", "end_date_of_duty",
                "step_details"};
        JSONArray requests = travel().getJSONArray("vehicleRequests");
        for (int i = 0; i < requests.length(); i++) {
            JSONObject request = requests.getJSONObject(i);
            if (request.getString("emp_id").equals(epi)) {
                JSONObject row = new JSONObject();
                for (String name : shown) {
                    row.put(name, request.getString(name));
                }
                answer.put(row);
            }
        }
        exchange.d(answer);
    }

    /** Mails the remarks of a known employee to the address given. */
    private static void sendFeedback(Exchange exchange) throws Exception {
        String to = exchange.decoded("ToAddress");
        String from = exchange.decoded("FromEmailAddress");
        String message = exchange.field("Message");
        JSONObject answer = new JSONObject();
        boolean known = false;
        JSONArray employees = StubServer.state().getJSONArray("employees");
        for (int i = 0; i < employees.length(); i++) {
            known |= employees.getJSONObject(i).getString("email").equals(from);
        }
        if (!known) {
            answer.put("IsError", "3").put("Message", "Session expired.");
        } else if (to == null || to.isEmpty() || message == null || message.trim().isEmpty()) {
            answer.put("IsError", "1").put("Message", "The mail has no address or no text.");
        } else {
            StubServer.send(to, "From " + from + ":\n" + message);
            answer.put("IsError", "0").put("Message", "Mail sent.");
        }
        exchange.d(new JSONArray().put(answer));
    }
}
