package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.c;

/**
 * Stand-in for Google Play services' Plus (shrunk name d): c the API, d the login scope, g the people API
 * (a(client): current person), h the account API (b(client): account name, a(client): clear the default account).
 */
public final class d {
    public static final Api c = new Api("Plus.API");
    public static final Scope d = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final People g = new People();
    public static final Account h = new Account();

    private d() {
    }

    /** The signed-in person: only the account name is known here. */
    public static final class Person {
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
        public Person a(c client) {
            String name = client.hasApi(c) ? client.getAccountName() : null;
            return name != null ? new Person(name) : null;
        }
    }

    public static final class Account {
        /** The connected account's name, used as the sign-in token. */
        public String b(c client) {
            return client.getAccountName();
        }

        /** Clears the default account, so the next connection picks one again. */
        public void a(c client) {
            client.clearAccountName();
        }
    }
}
