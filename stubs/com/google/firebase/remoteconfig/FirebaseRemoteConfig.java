package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config (the SDK is not available as a jar): there is no remote server,
 * so nothing is fetched and every key answers "" (which the game reads as "use the default").
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** No remote server: there is nothing to fetch or activate. */
    public void fetchAndActivate() {
    }

    public String getString(String key) {
        return "";
    }
}
