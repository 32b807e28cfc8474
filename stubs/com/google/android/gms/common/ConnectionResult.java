/*
 * Holds one error code; its toString prints the bare number, where Play services' ConnectionResult
 * names it (statusCode=SIGN_IN_REQUIRED) and adds the resolution and message.
 */
package com.google.android.gms.common;

/** Stand-in for Google Play services' ConnectionResult: getErrorCode() gives the error code. */
public final class ConnectionResult {
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int NETWORK_ERROR = 7;
    public static final int TIMEOUT = 14;
    public static final int INTERRUPTED = 15;
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override public String toString() {
        return "ConnectionResult{statusCode=" + errorCode + "}";
    }
}
