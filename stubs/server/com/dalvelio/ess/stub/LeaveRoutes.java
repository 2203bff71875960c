package com.dalvelio.ess.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Leave request, quota, history and approvals (CreateLeaveRequestActivityReplica, Activity_Leave_ViewQuota,
 * Activity_Leave_ViewHistoryTabs, LeaveApprovalTabActivity, LeaveApprovalActivity, Activity_List_Detail).
 * State: the "leave" section, whose requests are "pending", "approved" or "rejected"; a pending request is a work
 * item for the employee's "manager". A type's deduction is the days of its approved requests; what is available
 * (shown by the quota screen, checked on a request, given as the approver's balances) is the quota less that.
 */
final class LeaveRoutes {

    private static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("d.M.uuuu");
    private static final DateTimeFormatter SERVER_DATE = DateTimeFormatter.ofPattern("dd.MM.uuuu");

    private LeaveRoutes() {
    }

    static void register() {
        // CreateLeaveRequestActivityReplica.LoadLeaveQuotaTask, Activity_Leave_ViewQuota.LoadQuotaTask
        StubServer.route("c9B$2FhToB4bHdtBBi5Aadlri3AjAxv$2BvfUytiy$2FYYxps=", LeaveRoutes::quota);
        // the same two, and Activity_Leave_ViewHistoryTabs.PendingLeaveLoader
        StubServer.route("5EqMAkF5Ty0jyZPBb5xP0A==", LeaveRoutes::pending);
        // Activity_Leave_ViewHistoryTabs.ApprovedLeaveLoader
        StubServer.route("6Y54Xrq5WjOtjZwoiYdAXG5svwgJ$2Fn0V1LAjNfhTv08=", LeaveRoutes::approved);
        // CreateLeaveRequestActivityReplica.ConfirmSubmitTask
        StubServer.route("EmployeeInformation", LeaveRoutes::employeeInformation);
        // CreateLeaveRequestActivityReplica.SubmitLeaveTask
        StubServer.route("iyJ3WXUvw7WCpz25sZ6dYg==", LeaveRoutes::submit);
        // LeaveApprovalTabActivity.LoadLeavesTask, LeaveApprovalActivity.LoadLeavesTask
        StubServer.route("LeaveCheck", LeaveRoutes::workItems);
        StubServer.route("a$2FBvcOls6T$2F8$2BqfJdZN6vg==", LeaveRoutes::workItems);
        // Activity_List_Detail.LeaveActionTask, LeaveApprovalTabActivity.ApproveLeavesTask
        StubServer.route("GWP9JdPqUTBattjqHfMfQA==", LeaveRoutes::decide);
        StubServer.route("leaveApproveBulk", LeaveRoutes::decideBulk);
    }

    private static JSONObject leave() throws Exception {
        return StubServer.state().getJSONObject("leave");
    }

    private static String typeName(String code) throws Exception {
        return leave().getJSONObject("types").optString(code, null);
    }

    /** The employee's requests in that state (all states for null). */
    private static List<JSONObject> requests(String employee, String state) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        JSONArray requests = leave().getJSONArray("requests");
        for (int i = 0; i < requests.length(); i++) {
            JSONObject request = requests.getJSONObject(i);
            if ((employee == null || request.getString("employee").equals(employee))
                    && (state == null || request.getString("state").equals(state))) {
                found.add(request);
            }
        }
        return found;
    }

    /** Days of that type in the employee's requests in that state. */
    private static int days(String employee, String type, String state) throws Exception {
        int days = 0;
        for (JSONObject request : requests(employee, state)) {
            if (request.getString("type").equals(type)) {
                days += request.getInt("days");
            }
        }
        return days;
    }

    /** The days of the employee's quota row still available: its days less those of approved requests. */
    private static int available(String employee, JSONObject quota) throws Exception {
        return quota.getInt("days") - days(employee, quota.getString("type"), "approved");
    }

    /** The employee's quota rows ({type, days}), empty when none. */
    private static JSONArray quotas(String employee) throws Exception {
        JSONArray quotas = leave().getJSONObject("quotas").optJSONArray(employee);
        return quotas == null ? new JSONArray() : quotas;
    }

    private static void quota(Exchange exchange) throws Exception {
        String id = exchange.decoded("PNo");
        if (id == null || StubServer.employee(id) == null) {
            exchange.d("3");
            return;
        }
        JSONArray answer = new JSONArray();
        JSONArray quotas = quotas(id);
        for (int i = 0; i < quotas.length(); i++) {
            JSONObject quota = quotas.getJSONObject(i);
            String type = quota.getString("type");
            answer.put(new JSONObject().put("LeaveText", typeName(type))
                    .put("Number", quota.getInt("days") + ".0")
                    .put("Deduction", days(id, type, "approved") + ".0"));
        }
        exchange.d(answer);
    }

    private static void pending(Exchange exchange) throws Exception {
        String id = exchange.decoded("emp_id");
        if (id == null || StubServer.employee(id) == null) {
            exchange.d("3");
            return;
        }
        JSONArray answer = new JSONArray();
        for (JSONObject request : requests(id, "pending")) {
            answer.put(new JSONObject().put("pendingSbType", typeName(request.getString("type")))
                    .put("pendingsdate", request.getString("start"))
                    .put("pendingedate", request.getString("end"))
                    .put("errorCode", "0"));
        }
        exchange.d(answer);
    }

    private static void approved(Exchange exchange) throws Exception {
        String id = exchange.decoded("emp_id");
        if (id == null || StubServer.employee(id) == null) {
            exchange.d("3");
            return;
        }
        JSONArray answer = new JSONArray();
        for (JSONObject request : requests(id, "approved")) {
            answer.put(new JSONObject().put("sbType", typeName(request.getString("type")))
                    .put("startDate", request.getString("start"))
                    .put("endDate", request.getString("end"))
                    .put("errorCode", "0"));
        }
        exchange.d(answer);
    }

    private static void employeeInformation(Exchange exchange) throws Exception {
        String id = exchange.decoded("emp_id");
        JSONObject employee = id == null ? null : StubServer.employee(id);
        if (employee == null) {
            exchange.d("3");
            return;
        }
        JSONObject seeded = leave().getJSONObject("records").optJSONObject(id);
        JSONObject record = new JSONObject(seeded == null ? "{}" : seeded.toString());
        record.put("EMP_ID", id).put("EMP_NAME", employee.getString("FullName"))
                .put("DESIGNATION", employee.getString("designation"));
        exchange.d(new JSONObject().put("EMP_DATA", record));
    }

    private static void submit(Exchange exchange) throws Exception {
        String id = exchange.decoded("Pno");
        if (id == null || StubServer.employee(id) == null) {
            exchange.d("3");
            return;
        }
        String type = exchange.decoded("Sbtype");
        String name = type == null ? null : typeName(type);
        if (name == null) {
            exchange.d("Unknown leave type.");
            return;
        }
        LocalDate start;
        LocalDate end;
        try {
            start = LocalDate.parse(exchange.decoded("StartDate"), APP_DATE);
            end = LocalDate.parse(exchange.decoded("EndDate"), APP_DATE);
        } catch (Exception e) {
            exchange.d("The start and end dates are not valid dates.");
            return;
        }
        if (start.isAfter(end)) {
            exchange.d("The start date is after the end date.");
            return;
        }
        int days = (int) ChronoUnit.DAYS.between(start, end) + 1;
        JSONObject quota = null;
        JSONArray quotas = quotas(id);
        for (int i = 0; i < quotas.length(); i++) {
            if (quotas.getJSONObject(i).getString("type").equals(type)) {
                quota = quotas.getJSONObject(i);
            }
        }
        if (quota == null) {
            exchange.d("You have no " + name + " quota.");
            return;
        }
        int available = available(id, quota);
        if (days > available) {
            exchange.d("You have " + available + " day(s) of " + name + " available; this request is for " + days + ".");
            return;
        }
        int next = leave().getInt("nextWorkItem");
        leave().put("nextWorkItem", next + 1);
        leave().getJSONArray("requests").put(new JSONObject().put("wid", String.format("%09d", next))
                .put("employee", id).put("type", type)
                .put("start", start.format(SERVER_DATE)).put("end", end.format(SERVER_DATE)).put("days", days)
                .put("reason", String.valueOf(exchange.field("Reason")))
                .put("created", LocalDate.now().format(SERVER_DATE)).put("state", "pending"));
        exchange.d("Leave Processed.");
    }

    /** The pending requests of the employees whose manager is the approver, as work item rows. */
    private static void workItems(Exchange exchange) throws Exception {
        String approver = exchange.decoded("emp_id");
        if (approver == null || StubServer.employee(approver) == null) {
            exchange.d("3");
            return;
        }
        JSONArray answer = new JSONArray();
        for (JSONObject request : requests(null, "pending")) {
            JSONObject employee = StubServer.employee(request.getString("employee"));
            if (!employee.getString("manager").equals(approver)) {
                continue;
            }
            JSONObject row = new JSONObject().put("name", employee.getString("FullName"))
                    .put("emp_no", employee.getString("id"))
                    .put("wtext", typeName(request.getString("type")) + " request of " + employee.getString("FullName")
                            + ": " + request.getString("reason"))
                    .put("ltype", typeName(request.getString("type")))
                    .put("wcd", request.getString("created"))
                    .put("edate", request.getString("end"))
                    .put("wid", request.getString("wid"))
                    .put("approver", approver)
                    .put("designation", employee.getString("designation"))
                    .put("cal", request.getInt("days") + ".0")
                    .put("sdate", request.getString("start"));
            // the requester's balances, "<available>   <label>" (three spaces), or "null"
            JSONArray quotas = quotas(employee.getString("id"));
            for (int i = 0; i < 3; i++) {
                String balance = "null";
                if (i < quotas.length()) {
                    balance = available(employee.getString("id"), quotas.getJSONObject(i)) + "   "
                            + typeName(quotas.getJSONObject(i).getString("type")) + " Balance";
                }
                row.put("leave" + (i + 1), balance);
            }
            answer.put(row);
        }
        exchange.d(answer.length() == 0 ? "Request object response is null." : answer.toString());
    }

    private static void decide(Exchange exchange) throws Exception {
        decideAll(exchange, List.of(String.valueOf(exchange.decoded("workitem_id"))));
    }

    private static void decideBulk(Exchange exchange) throws Exception {
        List<String> ids = new ArrayList<>();
        for (String part : String.valueOf(exchange.field("workitemIdSet")).split("EmployeeSelfService")) {
            ids.add(new String(Base64.getMimeDecoder().decode(part), StandardCharsets.UTF_8));
        }
        decideAll(exchange, ids);
    }

    /** Approves ("0001") or rejects ("0002") every work item, or none when one is not the user's to decide. */
    private static void decideAll(Exchange exchange, List<String> ids) throws Exception {
        String user = exchange.decoded("user");
        if (user == null || StubServer.employee(user) == null) {
            exchange.d(new JSONObject().put("status", "ERROR").put("return_code", "3"));
            return;
        }
        String decision = exchange.decoded("decision_key");
        String state = "0001".equals(decision) ? "approved" : "0002".equals(decision) ? "rejected" : null;
        if (state == null) {
            exchange.d(new JSONObject().put("status", "ERROR").put("return_code", "1")
                    .put("message", "Unknown decision " + decision + "."));
            return;
        }
        List<JSONObject> decided = new ArrayList<>();
        for (String id : ids) {
            JSONObject item = null;
            for (JSONObject request : requests(null, "pending")) {
                if (request.getString("wid").equals(id)
                        && StubServer.employee(request.getString("employee")).getString("manager").equals(user)) {
                    item = request;
                }
            }
            if (item == null) {
                exchange.d(new JSONObject().put("status", "ERROR").put("return_code", "1")
                        .put("message", "Work item " + id + " is not waiting for your decision."));
                return;
            }
            decided.add(item);
        }
        for (JSONObject request : decided) {
            request.put("state", state).put("decidedBy", user);
        }
        exchange.d(new JSONObject().put("status", "COMPLETED").put("return_code", "0"));
    }
}
