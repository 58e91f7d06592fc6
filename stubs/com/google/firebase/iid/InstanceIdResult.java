// Stand-in for Firebase Instance ID: no token is ever issued.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
