package com.google.android.gms.common;

/** Stand-in for Google Play services' ConnectionResult (shrunk name a_2): c() gives the error code. */
public final class a_2 {
    public static final int SIGN_IN_REQUIRED = 4;
    private final int errorCode;

    public a_2(int errorCode) {
        this.errorCode = errorCode;
    }

    public int c() {
        return errorCode;
    }

    @Override public String toString() {
        return "ConnectionResult{statusCode=" + errorCode + "}";
    }
}
