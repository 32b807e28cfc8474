package com.facebook;

/** Stand-in for the Facebook SDK 3 exception given to callbacks when a login is cancelled. */
public class FacebookOperationCanceledException extends RuntimeException {
    /**
     * This stub extends RuntimeException directly, unlike the Facebook SDK, where the class
     * extends FacebookException.
     */
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
