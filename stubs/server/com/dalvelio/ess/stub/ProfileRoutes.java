package com.dalvelio.ess.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/** Profile information and profile editing. */
final class ProfileRoutes {

    private ProfileRoutes() {
    }

    static void register() {
        // ApiEndpoints.profileUrl: ProfileInformationActivity, EmployeeProfileController, EditProfileActivity
        StubServer.route("EMP_PRO_MI_NEW", ProfileRoutes::profile);
        // the update suffix: UpdateProfileTask, EditProfileActivity
        StubServer.route("qCb2X2eXDRe5XIlEuOT3dg==", ProfileRoutes::update);
    }

    /** The employee's details (with the names of their marital status and city), education and family. */
    private static void profile(Exchange exchange) throws Exception {
        String id = exchange.decoded("epi");
        if (id == null || StubServer.employee(id) == null) {
            exchange.d("3");
            return;
        }
        JSONObject section = StubServer.state().getJSONObject("profile");
        JSONObject profile = section.getJSONObject("profiles").optJSONObject(id);
        JSONObject answer = new JSONObject().put("EMP_DETAILS", new JSONArray());
        if (profile != null) {
            JSONObject details = new JSONObject(profile.getJSONObject("details").toString());
            details.put("MARITAL_STATUS", section.getJSONObject("maritalStatuses").getString(details.getString("MARITAL")));
            details.put("CITY_NAME", cityName(section, details.getString("CITY_CODE")));
            answer.put("EMP_DETAILS", new JSONArray().put(details))
                    .put("EMP_EDUCATION", profile.getJSONArray("education"))
                    .put("EMP_FAMILY", profile.getJSONArray("family"));
        }
        exchange.d(answer);
    }

    /** Stores a new address, e-mail, marital status and city when each is one the server knows. */
    private static void update(Exchange exchange) throws Exception {
        JSONObject section = StubServer.state().getJSONObject("profile");
        String id = exchange.decoded("emp_epi");
        JSONObject profile = id == null ? null : section.getJSONObject("profiles").optJSONObject(id);
        String marital = exchange.decoded("martial_status");
        String address = exchange.decoded("current_add");
        String email = exchange.decoded("emailadd");
        String city = exchange.decoded("city");
        String mobile = exchange.decoded("cel");
        if (profile == null || StubServer.employee(id) == null || marital == null
                || !section.getJSONObject("maritalStatuses").has(marital) || city == null
                || cityName(section, city) == null || address == null || address.trim().isEmpty()
                || email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            exchange.d(new JSONObject().put("returnMessage", "record not updated"));
            return;
        }
        JSONObject details = profile.getJSONObject("details");
        details.put("MARITAL", marital).put("ADDRESS", address).put("PERSONAL_EMAIL", email).put("CITY_CODE", city);
        if (mobile != null && !mobile.equals("NA")) {
            details.put("MOBILE", mobile);
        }
        exchange.d(new JSONObject().put("returnMessage", "updated sucssesfully"));
    }

    /** The name of the city with that code in any region, or null. */
    private static String cityName(JSONObject section, String code) throws Exception {
        JSONObject regions = section.getJSONObject("regions");
        for (Iterator<String> names = regions.keys(); names.hasNext(); ) {
            JSONObject cities = regions.getJSONObject(names.next());
            if (cities.has(code)) {
                return cities.getString(code);
            }
        }
        return null;
    }
}
