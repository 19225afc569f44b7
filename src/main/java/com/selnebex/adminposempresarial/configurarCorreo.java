/*
 * Loads and then saves the e-mail account a business uses to send tickets. onCreate starts a
 * look-up task and keeps Guardar disabled. The look-up's onPostExecute sets existe, may prefill
 * the address and enables saving. The save click then picks the update or the create request from
 * existe. Each request is a new ObtenerWebService, so its aux and correoGuardado belong to that
 * call alone, and activity fields are only written in onPostExecute on the UI thread. A save that
 * returns a readable answer closes the screen.
 */
package com.selnebex.adminposempresarial;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.Herramientas;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * E-mail account from which the business sends its tickets: address and password. Opened from the
 * main menu with the extras usuario, basedatos, TipoUs, tipo and permiso; only basedatos is used.
 *
 * Uses the endpoints of the business data screen (Activity_DatosEmpresas/direccion): every body is
 * JSON. buscarcorreostikets.php {basedatos} answers {"Existente":[{"Mensaje":"si"|other}]} (an
 * optional "Correo" in that row fills the address); an existing row is updated with
 * correostikets.php {correo, contraseña, basedatos}, otherwise correos_nuevos.php
 * {idCorreo "0", correo, contraseña, basedatos} creates it. Both answer {"existe":[{"Existe"}]}.
 */
public class configurarCorreo extends AppCompatActivity {

    /**
     * All three endpoints are built from this base path.
     */
    private final String IP = "https://www.servidor-pos.example/wbsEmpresarial";
    private final String POST_BUSCAR_CORREO = IP + "/buscarcorreostikets.php";
    private final String POST_ACTUALIZAR = IP + "/correostikets.php";
    private final String POST_NUEVO = IP + "/correos_nuevos.php";

    private Activity activity;
    private EditText correo, contraseña;
    private TextView estado;
    private Button guardar;
    /**
     * Is "" when the screen has no extras, and is sent as is to every request.
     */
    private String basedatos;
    /**
     * Whether the business already has a ticket e-mail row; decides which endpoint saves.
     */
    private boolean existe = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configurar_correo);
        activity = this;

        Bundle extras = getIntent().getExtras();
        // A missing basedatos extra also falls back to "".
        basedatos = extras != null ? extras.getString("basedatos", "") : "";

        correo = findViewById(R.id.correoTickets);
        contraseña = findViewById(R.id.contraseñaCorreoTickets);
        estado = findViewById(R.id.estadoCorreo);
        guardar = findViewById(R.id.btnGuardarCorreo);
        Button regresar = findViewById(R.id.btnRegresarCorreo);

        regresar.setOnClickListener(v -> finish());
        // Saving stays off until the look-up answers. Until then existe is unknown and its false
        // default would always pick the create endpoint.
        guardar.setEnabled(false);

        guardar.setOnClickListener(v -> {
            String textoCorreo = Herramientas.getTextET(correo);
            String textoContraseña = Herramientas.getTextET(contraseña);
            // The pattern must match the whole text, so an empty field fails here; the password
            // check only runs once the address looks valid.
            if (!Patterns.EMAIL_ADDRESS.matcher(textoCorreo).matches()) {
                Toast.makeText(activity, "Correo no valido", Toast.LENGTH_SHORT).show();
            } else if (textoContraseña.isEmpty()) {
                Toast.makeText(activity, "Escriba la contraseña del correo", Toast.LENGTH_SHORT).show();
            } else {
                // The dialog is dismissed in the task's onPostExecute, whatever the outcome.
                DialogUtils.showProgressDialog(activity, "Guardando", "Espera por favor...");
                if (existe) {
                    // The argument order matches mode "2" in doInBackground: URL, mode, then
                    // correo, contraseña and basedatos at params[2..4].
                    new ObtenerWebService().execute(POST_ACTUALIZAR, "2", textoCorreo, textoContraseña, basedatos);
                } else {
                    // Mode "3" sends "0" as idCorreo, which shifts correo, contraseña and
                    // basedatos to params[3..5].
                    new ObtenerWebService().execute(POST_NUEVO, "3", "0", textoCorreo, textoContraseña, basedatos);
                }
            }
        });

        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // The look-up runs as soon as the screen opens, and its result decides whether Guardar
        // turns on.
        new ObtenerWebService().execute(POST_BUSCAR_CORREO, "1", basedatos);
    }

    /**
     * params[0] is the URL and params[1] the mode: "1" looks the row up (params[2] database),
     * "2" updates it (correo, contraseña, basedatos), "3" creates it (idCorreo, correo, contraseña,
     * basedatos). aux stays 0 on any failure.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * 1 means a look-up answer was parsed and 2 a save answer; onPostExecute switches on this
         * value.
         */
        int aux = 0;
        /**
         * Only mode "1" fills this, from the optional "Correo" of the last row.
         */
        private String correoGuardado = "";

        @Override
        protected String doInBackground(String... params) {
            String respuesta = "";
            HttpURLConnection urlConnection = null;
            try {
                JSONObject jsonParam = new JSONObject();
                // The body is built before any connection is opened, so an unknown mode returns
                // null without network traffic and leaves aux at 0.
                switch (params[1]) {
                    case "1":
                        jsonParam.put("basedatos", params[2]);
                        break;
                    case "2":
                        jsonParam.put("correo", params[2]);
                        jsonParam.put("contraseña", params[3]);
                        jsonParam.put("basedatos", params[4]);
                        break;
                    case "3":
                        jsonParam.put("idCorreo", params[2]);
                        jsonParam.put("correo", params[3]);
                        jsonParam.put("contraseña", params[4]);
                        jsonParam.put("basedatos", params[5]);
                        break;
                    default:
                        return null;
                }

                URL url = new URL(params[0]);
                // The connection is wrapped by Firebase Performance so the request is traced; the
                // cast holds for http and https URLs.
                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setUseCaches(false);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                // setDoOutput(true) makes HttpURLConnection send a POST, and the body is written
                // right after connecting.
                urlConnection.connect();
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                // The body is written as UTF-8, so the "contraseña" key and accented values arrive
                // intact.
                writer.write(jsonParam.toString());
                writer.flush();
                writer.close();

                // Any status other than 200 leaves aux at 0 and respuesta as "", which the UI
                // reports as a connection problem.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    StringBuilder result = new StringBuilder();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(urlConnection.getInputStream())));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    reader.close();
                    JSONObject respuestaJSON = new JSONObject(result.toString());
                    if ("1".equals(params[1])) {
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Existente");
                        // The last row wins. With an empty array respuesta stays "" while aux
                        // still becomes 1, which the UI shows as "no e-mail yet".
                        for (int i = 0; i < resultJSON.length(); i++) {
                            respuesta = resultJSON.getJSONObject(i).getString("Mensaje");
                            correoGuardado = resultJSON.getJSONObject(i).optString("Correo", "");
                        }
                        // This is reached only after parsing succeeded: a missing "Existente" key
                        // throws JSONException and aux stays 0.
                        aux = 1;
                    } else {
                        JSONArray resultJSON = respuestaJSON.getJSONArray("existe");
                        for (int i = 0; i < resultJSON.length(); i++) {
                            // Only the last row's value is kept; onPostExecute does not branch on
                            // it for modes "2" and "3".
                            respuesta = resultJSON.getJSONObject(i).getString("Existe");
                        }
                        aux = 2;
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                // This runs on every path; on the early null return urlConnection is still null
                // and is skipped.
                if (urlConnection != null) urlConnection.disconnect();
            }
            return respuesta;
        }

        @Override
        protected void onPostExecute(String s) {
            // The dialog is closed first so that every branch, including the failure toast, leaves
            // none open.
            DialogUtils.dismissProgressDialog(activity);
            switch (aux) {
                case 1:
                    // Only the exact text "si" counts as an existing row; any other Mensaje,
                    // including "", makes the next save use the create endpoint.
                    existe = "si".equals(s);
                    guardar.setEnabled(true);
                    if (existe) {
                        estado.setText("Su negocio ya tiene un correo para enviar tickets. Al guardar se reemplaza.");
                        if (!correoGuardado.isEmpty()) {
                            // An empty Correo leaves the field as the user typed it; the password
                            // field is never filled from the server.
                            correo.setText(correoGuardado);
                        }
                    } else {
                        estado.setText("Su negocio aún no tiene un correo para enviar tickets.");
                    }
                    break;
                case 2:
                    // The business now has a row, so existe matches the server even though the
                    // screen closes right after.
                    existe = true;
                    Toast.makeText(activity, "Correo guardado", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    // Without the look-up the right endpoint is unknown, so saving stays off.
                    Toast.makeText(activity, "Verifique su conexion a internet", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
