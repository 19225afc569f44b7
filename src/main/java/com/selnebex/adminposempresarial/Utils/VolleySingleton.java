/*
 * Sends Volley requests through one shared RequestQueue held in a lazily created singleton. The
 * Activity sits in a static field that each getInstance call replaces, so logging, toasts,
 * connectivity checks and preferences use the latest caller. When online, a request is counted per
 * URL in SharedPreferences, loses its cache entry and gets a long retry policy before queuing.
 * When offline, a request never reaches the queue.
 */
package com.selnebex.adminposempresarial.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selnebex.adminposempresarial.ErrorLogger;

import java.io.IOException;

public class VolleySingleton {
    private static VolleySingleton instance;
    private RequestQueue requestQueue;
    private static Activity activity;
    private static final String PREFS_NAME = "UrlPreferences";
    private static final String KEY_URL_PREFIX = "url_";
    private static final String KEY_COUNTER_PREFIX = "counter_";

    private VolleySingleton(Activity activity) {
        this.activity = activity;
        requestQueue = getRequestQueue();
    }

    public static synchronized VolleySingleton getInstance(Activity activity) {
        if (instance == null) {
            instance = new VolleySingleton(activity);
        }
        // Replaces the activity even when the instance already exists, while the queue built from
        // the first activity is kept.
        instance.activity = activity;
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(activity);
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        String url = request.getUrl();
        String clase=activity.getClass().getSimpleName();
        // When offline the request is never queued. The error is logged, a toast is shown and the
        // request's error listener gets a NoConnectionError afterwards, as a queued request would.
        if (!isInternetAvailable()) {
            ErrorLogger.getInstance(activity,"Usuario","BaseDatos").logError("Error de conexion url:"+url,"Clase: "+clase);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The toast is skipped only for this exact URL, which is still logged and
                    // still receives the error.
                    if(!url.equals("https://www.google.com/"))
                    Toast.makeText(activity, "Verifique su conexion a internet", Toast.LENGTH_SHORT).show();
                }
            });
            // Posting delays the listener call until after this method returns and keeps it on the
            // main thread.
            new Handler(Looper.getMainLooper()).post(() -> request.deliverError(new NoConnectionError(new IOException("Verifique su conexion a internet"))));
        } else {
            // Guarda la URL en SharedPreferences
            saveUrl(activity, url);

            // Elimina la entrada en caché para la URL
            String cacheKey = request.getCacheKey();
            // With the entry gone, this request cannot be answered from Volley's cache and goes to
            // the network.
            getRequestQueue().getCache().remove(cacheKey);
            // With 1,200,000 ms and backoff 1, the single retry doubles its timeout to 2,400,000
            // ms, so a stalled request can take up to an hour before it fails.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    MY_SOCKET_TIMEOUT_MS,
                    MY_DEFAULT_MAX_RETRIES,
                    MY_DEFAULT_BACKOFF_MULT));
            getRequestQueue().add(request);

        }
    }

    private static final int MY_SOCKET_TIMEOUT_MS = 1000 * 60 * 20; // 20 minutos
    private static final int MY_DEFAULT_MAX_RETRIES = 1; // 1 reintento adicional
    private static final float MY_DEFAULT_BACKOFF_MULT = 1f; // Multiplicador de tiempo de espera

    public boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network, which sends the request down the offline
        // path.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The first call for a URL writes counter 1 and the next call raises it to 2; if the url_ key
     * exists but the counter is missing, counting resumes from 0 and writes 1. apply saves in the
     * background.
     */
    private void saveUrl(Context context, String url) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Verifica si la URL ya existe en las preferencias
        if (preferences.contains(KEY_URL_PREFIX + url)) {
            int counter = preferences.getInt(KEY_COUNTER_PREFIX + url, 0);
            editor.putInt(KEY_COUNTER_PREFIX + url, counter + 1);
        } else {
            editor.putInt(KEY_COUNTER_PREFIX + url, 1);
        }

        editor.putString(KEY_URL_PREFIX + url, url);
        editor.apply();
    }

    /**
     * Returns 0 for a URL that saveUrl has never recorded.
     */
    private int getUrlCounter(Context context, String url) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(KEY_COUNTER_PREFIX + url, 0);
    }
}
