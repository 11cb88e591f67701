/*
 * Stand-in for Firebase Remote Config's state, of which the app reads only its settings.
 */
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {

    FirebaseRemoteConfigSettings getConfigSettings();
}
