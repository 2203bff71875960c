/*
 * Process-wide mutable statics; both return to their initial values when the process restarts.
 */
package com.dalvelio.ess.vibe.config;

public class AppState {

    public static boolean salaryOtpVerified = false;

    public static String generatedOtp = "";
}
