package com.facebook;

/** Stand-in for the Facebook SDK 3 SessionState: the states the stand-in Session goes through. */
public enum SessionState {
    /**
     * Unlike the Facebook SDK's enum, this stub has no isOpened() or isClosed() methods.
     */
    CREATED,
    CREATED_TOKEN_LOADED,
    OPENING,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED_LOGIN_FAILED,
    CLOSED
}
