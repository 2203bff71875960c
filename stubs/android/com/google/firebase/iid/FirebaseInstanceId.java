// A stand-in for FirebaseInstanceId (com.google.firebase:firebase-iid), because the token service cannot
// be had here. getInstanceId() completes at once with a token made on this device, kept for the process;
// getToken() gives the same token.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String TOKEN = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(() -> TOKEN);
    }

    public String getToken() {
        return TOKEN;
    }
}
