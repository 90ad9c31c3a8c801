// Stand-in for Firebase's FirebaseInstanceId (the push-service SDK is not served by any registry): gives this
// install an id and a push token, made once per process, so NetworkManager.sendFCMToken and Util.getUniqueId run.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String id = UUID.randomUUID().toString();
    private final String token = "token-" + UUID.randomUUID();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getId() {
        return id;
    }

    /**
     * Never null here, while Firebase returns null until a token exists.
     */
    public String getToken() {
        return token;
    }
}
