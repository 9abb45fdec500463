/*
 * Stand-in for Firebase Instance ID's result (not served here). See README, "Stand-ins".
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
