package com.dalvelio.ess.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

/** Service desk tickets, incident reports and attendance. */
final class DeskRoutes {

    private DeskRoutes() {
    }

    static void register() {
        // CreateServiceRequestActivity.LookupTask
        StubServer.route("TicketingSystemLookUps", DeskRoutes::lookups);
        // ApiRequests.submitComplaint, submitComplaintWithPhoto
        StubServer.route("TicketingSystemRequest", DeskRoutes::ticket);
        // ApiRequests.submitIncident, submitIncidentWithPhoto
        StubServer.route("InsertFieldForceIncident", DeskRoutes::incident);
        // MarkAttendanceActivity.MarkAttendanceTask
        StubServer.route("MarkAttendance", DeskRoutes::markAttendance);
    }

    private static JSONObject desk() throws Exception {
        return StubServer.state().getJSONObject("desk");
    }

    /** The list under that key of the desk section's map, keyed by employee id (made when missing). */
    private static JSONArray listOf(String key, String id) throws Exception {
        JSONObject byEmployee = desk().getJSONObject(key);
        if (!byEmployee.has(id)) {
            byEmployee.put(id, new JSONArray());
        }
        return byEmployee.getJSONArray(id);
    }

    /** A header that the app encodes, decoded; or null. */
    private static String decodedHeader(Exchange exchange, String name) {
        String value = exchange.header(name);
        return value == null ? null : new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8);
    }

    /** Domains, sub-domains and service types, for a known employee. */
    private static void lookups(Exchange exchange) throws Exception {
        String id = exchange.decoded("epi");
        if (id == null || StubServer.employee(id) == null) {
            exchange.d("3");
            return;
        }
        exchange.d(desk().getJSONObject("lookups"));
    }

    /** Raises a ticket for the session's employee when the service type belongs to the chosen sub-domain and domain. */
    private static void ticket(Exchange exchange) throws Exception {
        JSONObject employee = StubServer.employeeOfSession(exchange.header("sessionId"));
        String id = decodedHeader(exchange, "epi");
        if (employee == null || !employee.getString("id").equals(id)) {
            exchange.xml("3");
            return;
        }
        JSONObject type = null;
        JSONArray types = desk().getJSONObject("lookups").getJSONArray("ServiceTypesList");
        for (int i = 0; i < types.length(); i++) {
            JSONObject candidate = types.getJSONObject(i);
            if (candidate.getString("id").equals(exchange.header("serviceTypeId"))
                    && candidate.getString("serviceCategoryId").equals(exchange.header("serviceCategoryId"))
                    && candidate.getString("mainCategoryId").equals(exchange.header("categoryId"))) {
                type = candidate;
            }
        }
        String description = exchange.header("description");
        if (type == null) {
            exchange.xml("This service type is not offered under the chosen domain and sub-domain.");
            return;
        }
        if (description == null || description.trim().isEmpty()) {
            exchange.xml("Please describe the request.");
            return;
        }
        JSONObject ticket = new JSONObject()
                .put("categoryId", exchange.header("categoryId"))
                .put("serviceCategoryId", exchange.header("serviceCategoryId"))
                .put("serviceTypeId", exchange.header("serviceTypeId"))
                .put("serviceTypeName", exchange.header("serviceTypeName"))
                .put("pocEpi", exchange.header("pocEpi"))
                .put("tat", exchange.header("tat"))
                .put("description", description);
        int photo = exchange.fileSize("uploaded_file");
        if (photo >= 0) {
            ticket.put("photoSize", photo);
        }
        listOf("tickets", id).put(ticket);
        exchange.xml("Your service request has been raised.");
    }

    /** Stores an incident report of a known employee and answers with its number. */
    private static void incident(Exchange exchange) throws Exception {
        String id = decodedHeader(exchange, "epi");
        if (id == null || StubServer.employee(id) == null) {
            exchange.xml("3");
            return;
        }
        JSONObject incident = new JSONObject();
        for (String name : new String[] {"incidentType", "incidentCategory", "region", "location",
                "incidentDescription", "incidentTime"}) {
            incident.put(name, decodedHeader(exchange, name));
        }
        int photo = exchange.fileSize("uploaded_file");
        if (photo >= 0) {
            incident.put("photoSize", photo);
        }
        JSONArray incidents = listOf("incidents", id);
        incidents.put(incident);
        String number = "INC-" + id + "-" + incidents.length();
        incident.put("number", number);
        exchange.xml(new JSONArray().put(new JSONObject().put("isError", "0").put("ReturnCode", "0")
                .put("ReturnDesc", "Incident " + number + " has been reported.")).toString());
    }

    /** Records a check-in or check-out of the employee's attendance user at that position. */
    private static void markAttendance(Exchange exchange) throws Exception {
        String id = exchange.field("EPI");
        if (id == null || StubServer.employee(id) == null) {
            exchange.d("3");
            return;
        }
        JSONObject service = desk().getJSONObject("attendanceService");
        JSONObject site = StubServer.state().getJSONObject("home").getJSONObject("sites").optJSONObject(id);
        String type = exchange.field("AttendanceType");
        JSONArray marks = listOf("attendance", id);
        JSONObject answer = new JSONObject().put("retCode", "1");
        if (!service.getString("Username").equals(exchange.decoded("Username"))
                || !service.getString("Password").equals(exchange.decoded("Password"))) {
            answer.put("retDescription", "The attendance service refused the app's credentials.");
        } else if (site == null || !site.getString("userId").equals(exchange.field("UserId"))) {
            answer.put("retDescription", "No attendance site is set for this user.");
        } else if ("out".equals(type) && (marks.length() == 0
                || !"in".equals(marks.getJSONObject(marks.length() - 1).getString("type")))) {
            answer.put("retDescription", "You have not checked in.");
        } else if ("in".equals(type) || "out".equals(type)) {
            String time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
            marks.put(new JSONObject().put("type", type).put("time", time)
                    .put("latitude", exchange.field("Latitude")).put("longitude", exchange.field("Longitude"))
                    .put("ip", exchange.field("IP")).put("udid", exchange.field("UDID")));
            answer.put("retCode", "0").put("retDescription",
                    ("in".equals(type) ? "Checked in at " : "Checked out at ") + time);
        } else {
            answer.put("retDescription", "Unknown attendance type.");
        }
        exchange.d(new JSONArray().put(answer));
    }
}
