package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Google Play services' GoogleApiClient (shrunk name c): a() connect, b() disconnect, c() connected,
 * d() connecting. Connecting succeeds when AccountManager holds an account of type "com.google" (b_2.a(Bundle) on
 * the main looper), otherwise it fails with SIGN_IN_REQUIRED (c_2.a(a_2)).
 */
public class c {
    private static final String ACCOUNT_TYPE = "com.google";

    /** Connection callbacks: a(Bundle) connected, a(int) suspended. */
    public interface b_2 {
        void a(Bundle connectionHint);

        void a(int cause);
    }

    /** Connection failed listener. */
    public interface c_2 {
        void a(com.google.android.gms.common.a_2 result);
    }

    /** Builder. */
    public static class a_2 {
        private final Context context;
        private final Set<Api> apis = new HashSet<Api>();
        private b_2 callbacks;
        private c_2 failedListener;
        private boolean connectNow;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a(b_2 callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public a_2 a(Api api) {
            apis.add(api);
            return this;
        }

        /** No consent screen here, so scopes change nothing. */
        public a_2 a(Scope scope) {
            return this;
        }

        /** Ties the client to the activity: b() then connects it at once. */
        public a_2 a(FragmentActivity activity, c_2 failedListener) {
            this.failedListener = failedListener;
            connectNow = true;
            return this;
        }

        public c b() {
            c client = new c(context, apis, callbacks, failedListener);
            if (connectNow) {
                client.a();
            }
            return client;
        }
    }

    private final Context context;
    private final Set<Api> apis;
    private final b_2 callbacks;
    private final c_2 failedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;
    private String accountName;

    c(Context context, Set<Api> apis, b_2 callbacks, c_2 failedListener) {
        this.context = context;
        this.apis = apis;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    public void a() {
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
                        callbacks.a((Bundle) null);
                    }
                } else if (failedListener != null) {
                    failedListener.a(new com.google.android.gms.common.a_2(
                            com.google.android.gms.common.a_2.SIGN_IN_REQUIRED));
                }
            }
        });
    }

    public void b() {
        connecting = false;
        connected = false;
        accountName = null;
    }

    public boolean c() {
        return connected;
    }

    public boolean d() {
        return connecting;
    }

    /** For plus.d: whether the client was built with this API. */
    public boolean hasApi(Api api) {
        return apis.contains(api);
    }

    /** For plus.d: the signed-in account's name, null when not connected or cleared. */
    public String getAccountName() {
        return connected ? accountName : null;
    }

    /** For plus.d: forgets the signed-in account. */
    public void clearAccountName() {
        accountName = null;
    }
}
