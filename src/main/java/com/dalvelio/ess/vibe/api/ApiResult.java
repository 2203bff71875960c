/*
 * Immutable outcome of a call: a success carries a value, a failure carries an error code and
 * message, and callers check isSuccess before reading either side.
 */
package com.dalvelio.ess.vibe.api;

public class ApiResult {

    private boolean success;
    private String errorMessage;
    private String errorCode;
    private String value;

    /**
     * Error code and message stay null on a success.
     */
    public static ApiResult success(String value) {
        ApiResult result = new ApiResult();
        result.success = true;
        result.value = value;
        return result;
    }

    /**
     * The value stays null on a failure.
     */
    public static ApiResult failure(String errorCode, String errorMessage) {
        ApiResult result = new ApiResult();
        result.success = false;
        result.errorCode = errorCode;
        result.errorMessage = errorMessage;
        return result;
    }

    public String getValue() {
        return value;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess() {
        return success;
    }
}
