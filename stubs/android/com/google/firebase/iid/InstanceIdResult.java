// A stand-in for InstanceIdResult (com.google.firebase:firebase-iid), because the token service cannot
// be had here: the answer of the stand-in FirebaseInstanceId.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
