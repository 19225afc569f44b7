// Stand-in for Firebase Performance Monitoring's URL connection wrapper (firebase-perf is not served): the app hands
// it every connection it opens; it measures nothing here and gives the connection back as it is.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
