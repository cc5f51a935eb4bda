/*
 * Stand-in for the push service's registration (Firebase Cloud Messaging's token service), which
 * can't be reached from here: FirebaseMessaging runs (the manifest registers this class with
 * Firebase's component discovery) and asks this for its token through the interop slot
 * (FirebaseInstanceIdInternal) that a token service fills. It does not rebuild the service: the
 * token is made on this machine, once, and kept in its own preferences until deleteToken.
 */
package com.calteto.syrifen_kernel.stub;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;

public final class StubPushService implements ComponentRegistrar {

    @Override
    public List<Component<?>> getComponents() {
        return Collections.singletonList(Component.builder(FirebaseInstanceIdInternal.class)
                .add(Dependency.required(Context.class))
                .factory(container -> new TokenService(container.get(Context.class)))
                .build());
    }

    private static final class TokenService implements FirebaseInstanceIdInternal {
        private static final String KEY_ID = "id";
        private static final String KEY_TOKEN = "token";
        private final SecureRandom random = new SecureRandom();
        private final SharedPreferences preferences;

        TokenService(Context context) {
            preferences = context.getSharedPreferences("stub_push_service", Context.MODE_PRIVATE);
        }

        @Override
        public synchronized String getId() {
            String id = preferences.getString(KEY_ID, null);
            if (id == null) {
                id = randomString(8);
                preferences.edit().putString(KEY_ID, id).commit();
            }
            return id;
        }

        @Override
        public synchronized String getToken() {
            String token = preferences.getString(KEY_TOKEN, null);
            if (token == null) {
                token = getId() + ":" + randomString(96);
                preferences.edit().putString(KEY_TOKEN, token).commit();
            }
            return token;
        }

        @Override
        public Task<String> getTokenTask() {
            return Tasks.forResult(getToken());
        }

        /**
         * senderId and scope are ignored here: one token is kept for every sender, while the real
         * service keeps a token per sender and scope.
         */
        @Override
        public synchronized void deleteToken(String senderId, String scope) {
            preferences.edit().remove(KEY_TOKEN).commit();
        }

        @Override
        public void addNewTokenListener(NewTokenListener listener) {
            // A token changes only through deleteToken; the next getToken makes the new one.
        }

        private String randomString(int bytes) {
            byte[] data = new byte[bytes];
            random.nextBytes(data);
            return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        }
    }
}
