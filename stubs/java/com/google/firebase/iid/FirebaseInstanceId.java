// Stand-in for Firebase's instance id. No token server can be had here: the token is the one last
// handed to the instance-id service stand-in when it was told of a refresh, null before that.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
