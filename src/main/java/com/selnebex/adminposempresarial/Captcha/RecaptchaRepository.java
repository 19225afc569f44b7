/*
 * Checks a reCAPTCHA token against the verification service off the main thread and delivers the
 * result through LiveData. doRecaptchaValidation creates a fresh LiveData, queues verificar on the
 * shared executor and returns at once, so the caller has to observe it for the answer. verificar
 * encodes the form with codificar, sends it through a connection wrapped for Firebase Performance
 * monitoring, and turns a non-200 status, an empty body, an I/O error or unparsable JSON into a
 * fallo answer with a code such as http-403 or network-error. The finally block disconnects the
 * connection once it has been opened.
 */
package com.selnebex.adminposempresarial.Captcha;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asks reCAPTCHA's siteverify service whether a token that the user's challenge produced is
 * valid. The request is a form POST with secret, response and remoteip; the answer arrives on the
 * returned LiveData from a background thread. A network or parse failure arrives as an
 * unsuccessful answer whose error code says so.
 */
public class RecaptchaRepository {

    private static final String URL_VERIFICAR = "https://www.recaptcha.example/recaptcha/api/siteverify";
    /**
     * One cached pool is shared by every instance; it reuses idle threads and starts new ones when
     * all are busy, so concurrent checks do not queue behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public RecaptchaRepository() {
    }

    public LiveData<RecaptchaVerifyResponse> doRecaptchaValidation(String secret, String response, String remoteIp) {
        final MutableLiveData<RecaptchaVerifyResponse> resultado = new MutableLiveData<>();
        // postValue hands the result to the main thread, so observers of the returned LiveData
        // receive it there although verificar runs on the pool.
        executor.execute(() -> resultado.postValue(verificar(secret, response, remoteIp)));
        return resultado;
    }

    private RecaptchaVerifyResponse verificar(String secret, String response, String remoteIp) {
        HttpURLConnection conexion = null;
        try {
            StringBuilder cuerpo = new StringBuilder();
            cuerpo.append("secret=").append(codificar(secret))
                    .append("&response=").append(codificar(response));
            // remoteip is optional and is left out of the body when null or empty.
            if (remoteIp != null && !remoteIp.isEmpty()) {
                cuerpo.append("&remoteip=").append(codificar(remoteIp));
            }

            URL url = new URL(URL_VERIFICAR);
            conexion = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            conexion.setDoInput(true);
            conexion.setDoOutput(true);
            conexion.setUseCaches(false);
            conexion.setRequestMethod("POST");
            conexion.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conexion.setRequestProperty("Accept", "application/json");
            // Closing the writer finishes the request body before getResponseCode completes the
            // request and reads the status.
            try (BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(conexion.getOutputStream(), StandardCharsets.UTF_8))) {
                writer.write(cuerpo.toString());
            }

            int codigo = conexion.getResponseCode();
            if (codigo != HttpURLConnection.HTTP_OK) {
                return RecaptchaVerifyResponse.fallo("http-" + codigo);
            }
            StringBuilder texto = new StringBuilder();
            try (InputStream in = conexion.getInputStream();
                 BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String linea;
                while ((linea = reader.readLine()) != null) {
                    // Lines are joined without separators, which leaves the JSON text intact.
                    texto.append(linea);
                }
            }
            RecaptchaVerifyResponse respuesta = new Gson().fromJson(texto.toString(), RecaptchaVerifyResponse.class);
            // Gson returns null for an empty body, which is reported as empty-response instead of
            // passing null to observers.
            return respuesta != null ? respuesta : RecaptchaVerifyResponse.fallo("empty-response");
        } catch (IOException e) {
            Log.e("RecaptchaRepository", "Error al verificar el captcha: " + e);
            return RecaptchaVerifyResponse.fallo("network-error");
        } catch (JsonParseException e) {
            Log.e("RecaptchaRepository", "Respuesta ilegible: " + e);
            return RecaptchaVerifyResponse.fallo("bad-response");
        } finally {
            if (conexion != null) {
                conexion.disconnect();
            }
        }
    }

    private static String codificar(String valor) throws IOException {
        // A null value is sent as an empty field; the declared IOException covers URLEncoder's
        // UnsupportedEncodingException, which UTF-8 does not raise.
        return URLEncoder.encode(valor == null ? "" : valor, "UTF-8");
    }
}
