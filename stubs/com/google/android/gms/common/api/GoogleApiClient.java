package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Google Play services' GoogleApiClient. Connecting succeeds when AccountManager holds an account of
 * type "com.google" (ConnectionCallbacks.onConnected on the main looper), otherwise it fails with SIGN_IN_REQUIRED
 * (OnConnectionFailedListener.onConnectionFailed).
 */
public class GoogleApiClient {
    private static final String ACCOUNT_TYPE = "com.google";

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final Set<Api> apis = new HashSet<Api>();
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;
        private boolean connectNow;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        /** No consent screen here, so scopes change nothing. */
        public Builder addScope(Scope scope) {
            return this;
        }

        /** Ties the client to the activity: build() then connects it at once. */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener failedListener) {
            this.failedListener = failedListener;
            // This stub connects once, at build(), and never disconnects with the activity. Play
            // services' auto-managed client connects in onStart and disconnects in onStop.
            connectNow = true;
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(context, apis, callbacks, failedListener);
            if (connectNow) {
                client.connect();
            }
            return client;
        }
    }

    private final Context context;
    private final Set<Api> apis;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;
    private String accountName;

    GoogleApiClient(Context context, Set<Api> apis, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.context = context;
        this.apis = apis;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        mainHandler.post(new Runnable() {
            @Override public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
                if (accounts.length > 0) {
                    connected = true;
                    accountName = accounts[0].name;
                    if (callbacks != null) {
                        callbacks.onConnected(null);
                    }
                } else if (failedListener != null) {
                    // In this stub SIGN_IN_REQUIRED always reaches the listener. With
                    // enableAutoManage, the Play services client first starts the resolution
                    // itself and reports to the listener only errors it cannot resolve.
                    failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
        accountName = null;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /** For Plus: whether the client was built with this API. */
    public boolean hasApi(Api api) {
        return apis.contains(api);
    }

    /** For Plus: the signed-in account's name, null when not connected or cleared. */
    public String getAccountName() {
        return connected ? accountName : null;
    }

    /** For Plus: forgets the signed-in account. */
    public void clearAccountName() {
        accountName = null;
    }
}
