// A plain stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid), only the members this app uses: a push
// token (an instance id, a colon and a longer part) made once per process at random (nothing is registered anywhere).
package com.google.firebase.iid;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

    private final SecureRandom random = new SecureRandom();
    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null in this stub, whereas Firebase's getToken returns null until a token has been
     * generated.
     */
    public synchronized String getToken() {
        if (token == null) {
            token = randomString(11) + ":" + randomString(140);
        }
        return token;
    }

    private String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        return sb.toString();
    }
}
