package com.dalvelio.ess.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

/** Sign-in and device registration (LoginActivity, MyFirebaseMessagingService). */
final class LoginRoutes {

    private LoginRoutes() {
    }

    static void register() {
        // ApiEndpoints.loginUrl: LoginActivity.LoginTask
        StubServer.route("hqE3$2Fq2tMOChmU4DS0ksPUnHnVnyhw95mGL$2FzPxNF7M=", LoginRoutes::signIn);
        // LoginActivity.TokenUpdateTask, MyFirebaseMessagingService
        StubServer.route("ng0M9AH7u$2FcFUCN2BHdTIQ==", LoginRoutes::registerDevice);
    }

    private static void signIn(Exchange exchange) throws Exception {
        JSONObject employee = StubServer.employee(exchange.decoded("EmployeeID"));
        JSONObject answer = new JSONObject();
        if (employee == null) {
            answer.put("IsError", "1").put("Message", "No employee has this ID.");
        } else if (!employee.getString("password").equals(exchange.decoded("Password"))) {
            answer.put("IsError", "1").put("Message", "The password is wrong.");
        } else {
            String sessionId = UUID.randomUUID().toString();
            StubServer.state().getJSONObject("sessions").put(sessionId, employee.getString("id"));
            answer.put("IsError", "0")
                    .put("emp_id", employee.getString("id"))
                    .put("CellNumber", employee.getString("CellNumber"))
                    .put("sessionId", sessionId)
                    .put("designation", employee.getString("designation"))
                    .put("email", employee.getString("email"))
                    .put("FullName", employee.getString("FullName"))
                    .put("Status", true)
                    .put("Message", "Signed in.");
        }
        exchange.d(new JSONArray().put(answer));
    }

    private static void registerDevice(Exchange exchange) throws Exception {
        String id = exchange.field("epi");
        if (id == null || StubServer.employee(id) == null) {
            exchange.d(new JSONObject().put("returnCode", "3").put("returnMessage", "Unknown employee."));
            return;
        }
        StubServer.state().getJSONObject("devices").put(id, exchange.field("fcmToken"));
        exchange.d(new JSONObject().put("returnCode", "0").put("returnMessage", "Device registered."));
    }
}
