package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

/**
 * Stand-in for Google Play services' Plus: the API, the login scope, the people API (the current person) and the
 * account API (the account name, clearing the default account).
 */
public final class Plus {
    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    private Plus() {
    }

    /** The signed-in person: only the account name is known here. */
    public static final class Person {
        /**
         * In Play services the person type is an interface in
         * com.google.android.gms.plus.model.people that carries display name, image and profile
         * data. This stub keeps only the account name.
         */
        private final String accountName;

        Person(String accountName) {
            this.accountName = accountName;
        }

        @Override public String toString() {
            return "Person{" + accountName + "}";
        }
    }

    public static final class People {
        /** The current person, null unless the client was built with the Plus API and is connected. */
        public Person getCurrentPerson(GoogleApiClient client) {
            String name = client.hasApi(API) ? client.getAccountName() : null;
            return name != null ? new Person(name) : null;
        }
    }

    public static final class Account {
        /** The connected account's name, used as the sign-in token. */
        public String getAccountName(GoogleApiClient client) {
            return client.getAccountName();
        }

        /** Clears the default account, so the next connection picks one again. */
        public void clearDefaultAccount(GoogleApiClient client) {
            client.clearAccountName();
        }
    }
}
