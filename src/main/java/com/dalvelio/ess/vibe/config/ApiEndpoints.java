package com.dalvelio.ess.vibe.config;

import com.dalvelio.ess.vibe.setting.Utils;

public class ApiEndpoints {

    /**
     * The base is decrypted once, during class initialisation, so any failure in decryptString
     * surfaces as a class-loading error on first access to ApiEndpoints.
     */
    public static final String profileUrl = new Utils().decryptString("IWWl4S0wK0jOiEWAr6IXhvUSYpwNUdaL50gfCqilkUs0DVvJ7PMc8f8ZrJ4b0bJWpsx$2BjA1J$2FlO3\n"+
            "$2BrHGICOn9Q==")+"/EMP_PRO_MI_NEW";

    /**
     * Built from the same decrypted base as profileUrl plus a second decrypted suffix, so both
     * endpoints change together if the base changes.
     */
    public static final String loginUrl = new Utils().decryptString("IWWl4S0wK0jOiEWAr6IXhvUSYpwNUdaL50gfCqilkUs0DVvJ7PMc8f8ZrJ4b0bJWpsx$2BjA1J$2FlO3\n" +
            "$2BrHGICOn9Q==")+new Utils().decryptString("hqE3$2Fq2tMOChmU4DS0ksPUnHnVnyhw95mGL$2FzPxNF7M=");

    /**
     * The session id of the sign-in answer; null until the user signs in.
     */
    public static String sessionId = null;

    public static String medicalLookUpsUrl    = "https://services.example/MobileApp/VibeWebServices.asmx/MedicalLookUpsGeneral";
    public static String ticketingLookUpsUrl  = "https://services.example/MobileApp/VibeWebServices.asmx/TicketingSystemLookUps";
    public static String medicalRequestUrl    = "https://services.example/MobileApp/VibeWebServices.asmx/MedicalRequest";
    public static String ticketingRequestUrl  = "https://services.example/MobileApp/VibeWebServices.asmx/TicketingSystemRequest";
    public static String insertFieldForceIncidentUrl=  "https://services.example/MobileApp/IncidentManagementServices.asmx/InsertFieldForceIncident";

}
