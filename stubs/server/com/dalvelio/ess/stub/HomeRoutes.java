package com.dalvelio.ess.stub;

import org.json.JSONArray;
import org.json.JSONObject;

/** Dashboard, salary OTP, notifications and push (DashBoardActivityReplica, VerifyOTPActivity). */
final class HomeRoutes {

    private HomeRoutes() {
    }

    static void register() {
        // DashBoardActivityReplica.LoadUserDetailsTask
        StubServer.route("GetUserDetails", HomeRoutes::userDetails);
        // DashBoardActivityReplica.SendOtpTask and VerifyOTPActivity's resend: the SMS gateway
        StubServer.route("SendSMSHub", HomeRoutes::sendCode);
        StubServer.route("SendSMSPortal", HomeRoutes::sendCode);
    }

    /** Texts the one-time code that the app made to the signed-in employee's own cell number. */
    private static void sendCode(Exchange exchange) throws Exception {
        JSONObject employee = StubServer.employeeOfSession(exchange.field("sessionId"));
        String mobile = exchange.decoded("Mobile");
        JSONObject error = new JSONObject();
        if (employee == null) {
            error.put("IsError", "3").put("Message", "Your session has expired.");
        } else if (!employee.getString("id").equals(exchange.decoded("epi"))
                || !employee.getString("CellNumber").equals(mobile)) {
            error.put("IsError", "1").put("Message", "This cell number is not yours.");
        } else {
            StubServer.send(mobile, "Your one-time code for the salary statement is " + exchange.decoded("OTP"));
            exchange.d("Success");
            return;
        }
        exchange.d(new JSONArray().put(error));
    }

    /** The employee's attendance site, or for one without a site why not, followed by their notifications. */
    private static void userDetails(Exchange exchange) throws Exception {
        String id = exchange.field("EPI");
        if (id == null || StubServer.employee(id) == null) {
            exchange.d("3");
            return;
        }
        JSONObject home = StubServer.state().getJSONObject("home");
        JSONArray answer = new JSONArray();
        JSONObject site = home.getJSONObject("sites").optJSONObject(id);
        if (site != null) {
            JSONObject details = new JSONObject(site.toString()).put("returnCode", "0").put("epi", id)
                    .put("udId", String.valueOf(exchange.field("UDID")));
            exchange.d(answer.put(details));
            return;
        }
        answer.put(new JSONObject().put("retCode", "1").put("retDescription", "No attendance site is set for you."));
        JSONArray notifications = home.getJSONObject("notifications").optJSONArray(id);
        for (int i = 0; notifications != null && i < notifications.length(); i++) {
            JSONObject notification = notifications.getJSONObject(i);
            JSONObject row = new JSONObject().put("body", notification.getString("body"))
                    .put("date", notification.getString("date"))
                    .put("device_id", String.valueOf(exchange.field("UDID")))
                    .put("epi", id)
                    .put("icon", notification.getString("icon"))
                    .put("returnCode", "0")
                    .put("returnMessage", "Success")
                    .put("title", notification.getString("title"))
                    .put("notification_id", notification.getString("notification_id"));
            if (notification.optBoolean("read")) {
                row.put("is_read", "1");
            }
            answer.put(row);
        }
        exchange.d(answer);
    }
}
