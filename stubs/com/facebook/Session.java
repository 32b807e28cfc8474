package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 3 Session. Logging in gives a token made for the device's Facebook account
 * (AccountManager type "com.facebook.auth.login"): "fb:" + account name; with no such account the login is
 * cancelled. The token and its permissions are cached in SharedPreferences. The login's answer is posted to the
 * main looper as a call of onActivityResult, and callbacks get (session, state, exception) there too.
 */
public class Session {
    private static final String ACCOUNT_TYPE = "com.facebook.auth.login";
    private static final int REQUEST_CODE = 0xface;
    private static final String TOKEN = "com.facebook.Session.token";
    private static final String PERMISSIONS = "com.facebook.Session.permissions";
    private static final String STATE = "com.facebook.Session.state";
    private static Session active;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    static class AuthRequest {
        final Activity activity;
        StatusCallback callback;
        List<String> permissions = Collections.emptyList();

        AuthRequest(Activity activity) {
            this.activity = activity;
        }
    }

    public static class OpenRequest extends AuthRequest {
        public OpenRequest(Activity activity) {
            super(activity);
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }
    }

    public static class NewPermissionsRequest extends AuthRequest {
        public NewPermissionsRequest(Activity activity, String... permissions) {
            super(activity);
            this.permissions = Arrays.asList(permissions);
        }

        public NewPermissionsRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    private final Context context;
    private final SharedPreferences cache;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state;
    private String token;
    private List<String> permissions = new ArrayList<String>();
    private AuthRequest pending;

    public Session(Context context) {
        this(context, null);
    }

    private Session(Context context, SharedPreferences cache) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.cache = cache != null ? cache : context.getSharedPreferences("com.facebook.TokenCache", Context.MODE_PRIVATE);
        // This stub uses a cached token whatever its age, whereas the Facebook SDK clears an
        // expired cached token and starts in CREATED.
        token = this.cache.getString(TOKEN, null);
        if (token != null) {
            permissions.addAll(this.cache.getStringSet(PERMISSIONS, Collections.<String>emptySet()));
        }
        state = token != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
    }

    public static Session getActiveSession() {
        return active;
    }

    public static void setActiveSession(Session session) {
        active = session;
    }

    /** Gives the session saved by saveSession, or null when the bundle holds none. A null cache means the default one. */
    public static Session restoreSession(Context context, SharedPreferences cache, StatusCallback callback, Bundle bundle) {
        if (bundle == null || !bundle.containsKey(STATE)) {
            return null;
        }
        Session session = new Session(context, cache);
        session.token = bundle.getString(TOKEN);
        session.permissions = bundle.getStringArrayList(PERMISSIONS);
        session.state = SessionState.valueOf(bundle.getString(STATE));
        if (session.state == SessionState.OPENING) {
            session.state = SessionState.CREATED;
        }
        session.addCallback(callback);
        return session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        if (session != null) {
            bundle.putString(STATE, session.state.name());
            bundle.putString(TOKEN, session.token);
            bundle.putStringArrayList(PERMISSIONS, new ArrayList<String>(session.permissions));
        }
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public String getAccessToken() {
        return token;
    }

    public boolean isPermissionGranted(String permission) {
        return permissions.contains(permission);
    }

    public void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    /** Opens with the cached token if there is one, otherwise logs in. A closed session logs in afresh. */
    public void openForRead(OpenRequest request) {
        if (isOpened() || state == SessionState.OPENING) {
            throw new UnsupportedOperationException("Session is already " + state);
        }
        addCallback(request.callback);
        if (state == SessionState.CREATED_TOKEN_LOADED) {
            changeState(SessionState.OPENED, null);
        } else {
            state = SessionState.OPENING;
            authorize(request);
        }
    }

    public void requestNewReadPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("Session is not open");
        }
        addCallback(request.callback);
        authorize(request);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (pending == null || requestCode != REQUEST_CODE) {
            return false;
        }
        AuthRequest request = pending;
        pending = null;
        String newToken = data != null ? data.getStringExtra(TOKEN) : null;
        if (resultCode != Activity.RESULT_OK || newToken == null) {
            SessionState failed = state == SessionState.OPENING ? SessionState.CLOSED_LOGIN_FAILED : state;
            changeState(failed, new FacebookOperationCanceledException("Log in was cancelled"));
            return true;
        }
        boolean reauthorized = state != SessionState.OPENING;
        if (!reauthorized) {
            permissions = new ArrayList<String>();
        }
        // This stub records every requested permission as granted. In the Facebook SDK the granted
        // list comes from Facebook's answer and may hold fewer.
        for (String permission : request.permissions) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
        }
        token = newToken;
        cache.edit().putString(TOKEN, token).putStringSet(PERMISSIONS, new HashSet<String>(permissions)).apply();
        changeState(reauthorized ? SessionState.OPENED_TOKEN_UPDATED : SessionState.OPENED, null);
        return true;
    }

    public void closeAndClearTokenInformation() {
        // The Facebook SDK also clears its Facebook web cookies here. This stub only clears the
        // cache and its own fields.
        cache.edit().remove(TOKEN).remove(PERMISSIONS).apply();
        token = null;
        permissions = new ArrayList<String>();
        pending = null;
        if (state != SessionState.CLOSED && state != SessionState.CLOSED_LOGIN_FAILED) {
            changeState(SessionState.CLOSED, null);
        }
    }

    // The login screen: answers through onActivityResult with a token for the device's Facebook account, if any.
    private void authorize(final AuthRequest request) {
        // The Facebook SDK shows a login dialog or the Facebook app and waits for the app to pass
        // the result to onActivityResult. This stub asks no one and calls onActivityResult itself
        // on the next main-looper turn.
        pending = request;
        mainHandler.post(new Runnable() {
            @Override public void run() {
                Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
                Intent data = new Intent();
                if (accounts.length > 0) {
                    data.putExtra(TOKEN, "fb:" + accounts[0].name);
                }
                onActivityResult(request.activity, REQUEST_CODE,
                        accounts.length > 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
            }
        });
    }

    private void changeState(final SessionState newState, final Exception exception) {
        state = newState;
        final List<StatusCallback> targets = new ArrayList<StatusCallback>(callbacks);
        mainHandler.post(new Runnable() {
            @Override public void run() {
                for (StatusCallback callback : targets) {
                    callback.call(Session.this, newState, exception);
                }
            }
        });
    }
}
