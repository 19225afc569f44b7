// Stand-in for Firebase Performance Monitoring's URL connection wrapper (firebase-perf is not served): the app hands
// it every connection it opens; it measures nothing here and gives the connection back as it is.
package com.google.firebase.perf.network;

import java.net.URLConnection;

public class FirebasePerfUrlConnection {
    public static URLConnection instrument(URLConnection connection) {
        return connection;
    }
}
