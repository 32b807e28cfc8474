package com.zalnotra.android;

import org.json.JSONObject;

/**
 * Notified with the user JSON after a profile change.
 */
public interface UserUpdateListener {

    void onUserUpdated(JSONObject user);
    
    /**
     * A listener for callers that need no reaction.
     */
    public static final UserUpdateListener NO_OP = new UserUpdateListener() {
        @Override public void onUserUpdated(JSONObject user) {}
    };
    
}
