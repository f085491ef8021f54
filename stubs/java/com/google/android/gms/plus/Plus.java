// Stand-in for the retired profile sign-in API of the Play services (no registry serves it). Its client
// never connects, so a sign-in screen that uses it waits until the user leaves it.
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.plus.model.people.Person;

import java.lang.reflect.Proxy;

public final class Plus {

    public static final class PlusOptions implements Api.ApiOptions.Optional {
    }

    public static final Api<PlusOptions> API = new Api<>("Plus.API", new Api.AbstractClientBuilder<Api.Client, PlusOptions>() {
        @Override
        public Api.Client buildClient(Context context, Looper looper, ClientSettings settings, PlusOptions options,
                GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
            return (Api.Client) Proxy.newProxyInstance(Api.Client.class.getClassLoader(), new Class<?>[] {Api.Client.class},
                    (proxy, method, args) -> {
                        switch (method.getName()) {
                            case "equals": return proxy == args[0];
                            case "hashCode": return System.identityHashCode(proxy);
                            case "toString": return "Plus client (never connects)";
                            default:
                                Class<?> type = method.getReturnType();
                                return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
                        }
                    });
        }
    }, new Api.ClientKey<>());

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final Accounts AccountApi = new Accounts();

    public static final People PeopleApi = new People();

    public static final class Accounts {
        /** No account: the client never connects. */
        public String getAccountName(GoogleApiClient client) {
            return null;
        }
    }

    public static final class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            return null;
        }
    }

    private Plus() {
    }
}
