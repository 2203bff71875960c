package com.dalvelio.ess.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

/** Medical reports, OPD slips for dependents and referral letters. */
final class MedicalRoutes {

    /** The success text that CreateReferralActivity closes on. */
    static final String REFERRAL_SENT = "You request is successfully submitted, please check your email";

    private MedicalRoutes() {
    }

    static void register() {
        // MedicalReportsActivity.FetchReportsTask (base + this suffix)
        StubServer.route("1BeIKFcOW79fdmTabiKcQusjR$2FsVi0X3dYunC80tFFQ=", MedicalRoutes::reports);
        // DependentsActivity.LoadDependentsTask (base + this suffix)
        StubServer.route("Gl452JxhzVGNQe6sF6myWA==", MedicalRoutes::dependents);
        // OPDSlipActivity.GenerateSlipTask
        StubServer.route("GenerateOPDSlip", MedicalRoutes::generateSlip);
        // CreateReferralActivity: MedicalLookupTask, GeneralLookupTask, SubmitReferralTask
        StubServer.route("MedicalLookup", MedicalRoutes::lookup);
        StubServer.route("MedicalLookUpsGeneral", MedicalRoutes::generalLookups);
        StubServer.route("MedicalRequest", MedicalRoutes::request);
    }

    private static JSONObject medical() throws Exception {
        return StubServer.state().getJSONObject("medical");
    }

    /** The employee's medical data (empty for one who has none), or null for an unknown employee. */
    private static JSONObject of(String id) throws Exception {
        if (id == null || StubServer.employee(id) == null) {
            return null;
        }
        JSONObject data = medical().optJSONObject(id);
        return data != null ? data : new JSONObject();
    }

    private static JSONArray list(JSONObject data, String name) {
        JSONArray list = data.optJSONArray(name);
        return list != null ? list : new JSONArray();
    }

    private static JSONObject find(JSONArray list, String key, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(key).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /** The employee's reports; an unknown employee gets one row with errorCode "3". */
    private static void reports(Exchange exchange) throws Exception {
        JSONObject data = of(exchange.decoded("emp_id"));
        JSONArray answer = new JSONArray();
        if (data == null) {
            exchange.d(answer.put(new JSONObject().put("errorCode", "3")));
            return;
        }
        JSONArray reports = list(data, "reports");
        for (int i = 0; i < reports.length(); i++) {
            answer.put(new JSONObject(reports.getJSONObject(i).toString()).put("errorCode", "0"));
        }
        exchange.d(answer);
    }

    /** The employee's dependents with their slip numbers (null while none is generated). */
    private static void dependents(Exchange exchange) throws Exception {
        String id = exchange.decoded("PNo");
        JSONObject data = of(id);
        if (data == null) {
            exchange.d("3");
            return;
        }
        JSONObject employee = StubServer.employee(id);
        JSONArray dependents = list(data, "dependents");
        JSONArray answer = new JSONArray();
        for (int i = 0; i < dependents.length(); i++) {
            JSONObject dependent = dependents.getJSONObject(i);
            answer.put(new JSONObject(dependent.toString()).put("EMP_NO", id)
                    .put("EMP_NAME", employee.getString("FullName"))
                    .put("SLIP_NO", dependent.has("SLIP_NO") ? dependent.get("SLIP_NO") : JSONObject.NULL));
        }
        exchange.d(answer);
    }

    /** Generates the dependent's OPD slip and stores its number; one that has a slip gets that slip back. */
    private static void generateSlip(Exchange exchange) throws Exception {
        String id = exchange.decoded("PNo");
        JSONObject data = of(id);
        if (data == null) {
            exchange.d("3");
            return;
        }
        JSONObject dependent = find(list(data, "dependents"), "OBJECT_ID", exchange.field("Rel"));
        if (dependent == null || !dependent.getString("RELATION").equals(exchange.field("RelCode"))) {
            exchange.d(new JSONObject().put("MESSAGE", "No dependent of yours has this code."));
            return;
        }
        String message;
        if (dependent.has("SLIP_NO")) {
            message = dependent.getString("DEP_NAME") + "! Your OPD slip is already generated. Slip No. is "
                    + dependent.getString("SLIP_NO");
        } else {
            int number = medical().getInt("nextSlip");
            medical().put("nextSlip", number + 1);
            dependent.put("SLIP_NO", "OPD-" + number);
            message = "OPD slip generated.";
        }
        JSONObject employee = StubServer.employee(id);
        exchange.d(new JSONObject().put("SLIP_NO", dependent.getString("SLIP_NO"))
                .put("DEP_NAME", dependent.getString("DEP_NAME"))
                .put("DEP_TYPE", dependent.getString("RELATION_TEXT"))
                .put("DEP_AGE", dependent.getString("AGE"))
                .put("NAME", employee.getString("FullName"))
                .put("AGE", data.optString("age"))
                .put("TYPE", "OPD")
                .put("MOR_DESP_NAME_SLIP", dependent.getString("DISPENSARY"))
                .put("TIME", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm")))
                .put("MESSAGE", message));
    }

    /** The employee's patients (their dependents) with the regions and the cities by region. */
    private static void lookup(Exchange exchange) throws Exception {
        JSONObject data = of(exchange.decoded("epi"));
        if (data == null) {
            exchange.d("3");
            return;
        }
        JSONArray patients = new JSONArray();
        JSONArray dependents = list(data, "dependents");
        for (int i = 0; i < dependents.length(); i++) {
            JSONObject dependent = dependents.getJSONObject(i);
            patients.put(new JSONObject().put("ZZCODE", dependent.getString("OBJECT_ID"))
                    .put("ZZNAME", dependent.getString("DEP_NAME"))
                    .put("ZZRELATION", dependent.getString("RELATION_TEXT")));
        }
        exchange.d(new JSONObject().put("RES_ID", "0").put("REQ_ID", exchange.field("mobileNumber"))
                .put("DEPENDENT", patients)
                .put("REGION", medical().getJSONArray("regions"))
                .put("CITY", medical().getJSONArray("cities"))
                .put("HOSPITAL", medical().getJSONArray("hospitals"))
                .put("RETURN", new JSONArray()));
    }

    /** The hospitals (with their city codes), specialities and ailments. */
    private static void generalLookups(Exchange exchange) throws Exception {
        if (of(exchange.decoded("epi")) == null) {
            exchange.d("3");
            return;
        }
        exchange.d(new JSONObject().put("MedicalHospitalsList", medical().getJSONArray("hospitals"))
                .put("MedicalSpecialistsList", medical().getJSONArray("specialities"))
                .put("MedicalAilmentsList", medical().getJSONArray("ailments")));
    }

    /** Stores a referral request and mails the employee; or says why not. */
    private static void request(Exchange exchange) throws Exception {
        String id = exchange.decoded("epi");
        JSONObject data = of(id);
        if (data == null) {
            exchange.d("3");
            return;
        }
        JSONObject patient = find(list(data, "dependents"), "OBJECT_ID", exchange.field("depCode"));
        JSONObject hospital = find(medical().getJSONArray("hospitals"), "hospCode", exchange.field("hospCode"));
        JSONObject open = null;
        JSONArray referrals = medical().getJSONArray("referrals");
        for (int i = 0; patient != null && i < referrals.length(); i++) {
            JSONObject referral = referrals.getJSONObject(i);
            if (referral.getString("epi").equals(id) && referral.getString("depCode").equals(exchange.field("depCode"))
                    && referral.getString("status").equals("In process")) {
                open = referral;
            }
        }
        String message;
        if (patient == null) {
            message = "The patient is not one of your dependents.";
        } else if (hospital == null) {
            message = "The hospital is not on the panel.";
        } else if (find(medical().getJSONArray("specialities"), "spCode", exchange.field("spCode")) == null
                || find(medical().getJSONArray("ailments"), "aiCode", exchange.field("aiCode")) == null) {
            message = "The speciality or ailment type is not known.";
        } else if (!"1".equals(exchange.field("reqType")) && !"2".equals(exchange.field("reqType"))) {
            message = "The referral type is not known.";
        } else if (open != null) {
            message = "A referral request for " + patient.getString("DEP_NAME") + " is already in process.";
        } else {
            referrals.put(new JSONObject().put("epi", id).put("depCode", exchange.field("depCode"))
                    .put("hospCode", exchange.field("hospCode")).put("spCode", exchange.field("spCode"))
                    .put("aiCode", exchange.field("aiCode")).put("reqType", exchange.field("reqType"))
                    .put("mobileNumber", exchange.field("mobileNumber")).put("status", "In process"));
            StubServer.send(StubServer.employee(id).getString("email"), "Your referral request for "
                    + patient.getString("DEP_NAME") + " to " + hospital.getString("hospName") + " is in process.");
            message = REFERRAL_SENT;
        }
        exchange.d(new JSONObject().put("RETURN", new JSONArray().put(new JSONObject().put("TYPE",
                message.equals(REFERRAL_SENT) ? "S" : "E").put("MESSAGE", message))));
    }
}
