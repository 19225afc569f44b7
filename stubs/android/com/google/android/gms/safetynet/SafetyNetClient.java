// Stand-in for Google Play services' SafetyNet reCAPTCHA client (see SafetyNet.java). On a device verifyWithRecaptcha
// shows Google's "I'm not a robot" challenge and, once the person passes it, gives the token that the reCAPTCHA service
// issued for the site key. Here the person passes at once: the token is asked of the reCAPTCHA service, whose stand-in
// answers at the backend stand-in (an .example host, like every service the app reaches here).
package com.google.android.gms.safetynet;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SafetyNetClient {
    private static final String SERVICIO = "https://www.recaptcha.example/recaptcha/api2/userverify";
    private static final Executor hilo = Executors.newCachedThreadPool();

    SafetyNetClient(Context context) {
    }

    /** Fails (the task's exception) when the service refuses the site key or cannot be reached. */
    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        return Tasks.call(hilo, () -> {
            HttpURLConnection con = (HttpURLConnection) new URL(SERVICIO).openConnection();
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = con.getOutputStream()) {
                out.write(("k=" + URLEncoder.encode(siteKey, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("reCAPTCHA: " + con.getResponseCode());
            ByteArrayOutputStream cuerpo = new ByteArrayOutputStream();
            try (InputStream in = con.getInputStream()) {
                byte[] b = new byte[1024];
                for (int n; (n = in.read(b)) > 0; ) cuerpo.write(b, 0, n);
            }
            JSONObject respuesta = new JSONObject(cuerpo.toString("UTF-8"));
            if (!respuesta.optBoolean("success")) throw new IOException("reCAPTCHA: " + respuesta.optJSONArray("error-codes"));
            return new SafetyNetApi.RecaptchaTokenResponse(respuesta.getString("token"));
        });
    }
}
