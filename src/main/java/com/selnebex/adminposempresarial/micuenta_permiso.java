/*
 * Changes the permission profile of one sub-account in two steps. onCreate loads the profiles with
 * mode "1" and keeps Guardar disabled. onPostExecute copies the task's id and name lists into the
 * activity and attaches the names to the spinner. Guardar then sends the id at the selected
 * position with mode "2". Each ObtenerWebService collects into its own lists, and the activity's
 * lists are replaced only on the UI thread, so the spinner never shows partly parsed data. An "OK"
 * answer closes the screen.
 */
package com.selnebex.adminposempresarial;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.selnebex.adminposempresarial.Utils.DialogUtils;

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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the permission profile of one sub-account linked to the business. Opened from the row
 * menu of subcuentas_menu with the extras basedatos and ID (the linked user's id). The profiles
 * come from get_permisos.php ({"Permisos":[{"ID","Nombre"}]}); CambiarPermiso.php takes
 * {ID, BaseDatos, Permiso} as a JSON body and answers {"Mensaje":[{"Mensaje":"OK"|reason}]}.
 */
public class micuenta_permiso extends AppCompatActivity {

    /**
     * Both the profile list and the save endpoint are built from this base path.
     */
    private final String IP = "https://www.pos-backend.example/wbsEmpresarial";
    private final String GET_Permisos = IP + "/get_permisos.php";
    private final String CambiarPermiso = IP + "/CambiarPermiso.php";

    private Activity activity;
    private Spinner permisos;
    private Button guardar;
    /**
     * Profile ids, index-aligned with the spinner's names.
     */
    private final ArrayList<String> permisos_ids = new ArrayList<>();
    /**
     * These are the names shown by the spinner, in the same order as permisos_ids; position i of
     * one list always matches position i of the other.
     */
    private final ArrayList<String> permisos_nombres = new ArrayList<>();
    private String basedatos, idUsuario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micuenta_permiso);
        activity = this;

        Bundle extras = getIntent().getExtras();
        basedatos = extras != null ? extras.getString("basedatos", "") : "";
        // A missing "ID" extra falls back to "" and is sent as is.
        idUsuario = extras != null ? extras.getString("ID", "") : "";

        TextView info = findViewById(R.id.infoPermiso);
        permisos = findViewById(R.id.spinnerPermiso);
        guardar = findViewById(R.id.btnGuardarPermiso);
        Button regresar = findViewById(R.id.btnRegresarPermiso);

        info.setText("Elija el nuevo permiso de la subcuenta");
        // Saving stays off until profiles load, so a click can never index empty lists.
        guardar.setEnabled(false);
        regresar.setOnClickListener(v -> finish());

        guardar.setOnClickListener(v -> {
            int posicion = permisos.getSelectedItemPosition();
            // A Spinner with no selection reports -1; the size check also rejects any position
            // that has no id.
            if (posicion < 0 || posicion >= permisos_ids.size()) {
                Toast.makeText(activity, "Elija un permiso", Toast.LENGTH_SHORT).show();
                return;
            }
            DialogUtils.showProgressDialog(activity, "Guardando", "Espera por favor...");
            // The selected position maps straight to an id; for example, position 2 sends
            // permisos_ids.get(2), the id behind the third name shown.
            new ObtenerWebService().execute(CambiarPermiso, "2", idUsuario, basedatos, permisos_ids.get(posicion));
        });

        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // Mode "1" needs only the URL and the mode.
        new ObtenerWebService().execute(GET_Permisos, "1");
    }

    /**
     * params[0] is the URL and params[1] the mode: "1" loads the profiles (GET), "2" saves the
     * chosen one (params[2] user id, params[3] database, params[4] profile id). aux stays 0 on any
     * failure.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * 1 means the profiles were parsed and 2 a save answer; onPostExecute switches on this
         * value.
         */
        int aux = 0;
        /**
         * These lists are filled on the background thread and handed to the activity only in
         * onPostExecute.
         */
        private final ArrayList<String> ids = new ArrayList<>();
        private final ArrayList<String> nombres = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {
            String respuesta = "";
            HttpURLConnection con = null;
            try {
                URL url = new URL(params[0]);
                con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                // Mode "1" is a plain GET: output is never enabled, and getResponseCode() opens
                // the connection itself.
                if ("1".equals(params[1])) {
                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        JSONArray jsonArray = new JSONObject(leer(con)).getJSONArray("Permisos");
                        // A row missing "ID" or "Nombre" throws, aux stays 0, and the partly
                        // filled lists are never copied to the activity.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ids.add(jsonArray.getJSONObject(i).getString("ID"));
                            nombres.add(jsonArray.getJSONObject(i).getString("Nombre"));
                        }
                        aux = 1;
                    }
                } else if ("2".equals(params[1])) {
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    // setDoOutput(true) turns this connection into a POST, and the JSON body is
                    // written after connecting.
                    con.connect();
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("ID", params[2]);
                    jsonParam.put("BaseDatos", params[3]);
                    jsonParam.put("Permiso", params[4]);
                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();
                    // A status other than 200 leaves aux at 0, which the UI reports as a
                    // connection problem.
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        JSONArray jsonArray = new JSONObject(leer(con)).getJSONArray("Mensaje");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            respuesta = jsonArray.getJSONObject(i).getString("Mensaje");
                        }
                        // An empty "Mensaje" array still sets aux to 2 with respuesta "", which
                        // the UI shows as a generic error.
                        aux = 2;
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                if (con != null) con.disconnect();
            }
            return respuesta;
        }

        /**
         * readLine drops line breaks, and the joined text still parses as one JSON object; this is
         * only called after a 200 status.
         */
        private String leer(HttpURLConnection con) throws IOException {
            StringBuilder result = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(con.getInputStream())));
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            reader.close();
            return result.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            DialogUtils.dismissProgressDialog(activity);
            switch (aux) {
                case 1:
                    // The lists are final, so they are cleared and refilled; a second load
                    // replaces the entries instead of appending to them.
                    permisos_ids.clear();
                    permisos_nombres.clear();
                    permisos_ids.addAll(ids);
                    permisos_nombres.addAll(nombres);
                    permisos.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item_datos, permisos_nombres));
                    // An empty "Permisos" array loads without error but keeps Guardar off.
                    guardar.setEnabled(!permisos_ids.isEmpty());
                    break;
                case 2:
                    if ("OK".equals(s)) {
                        Toast.makeText(activity, "Permiso actualizado", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // The server's reason is shown as sent; an empty one becomes a generic
                        // error.
                        Toast.makeText(activity, s.isEmpty() ? "Ocurrio un error" : s, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    Toast.makeText(activity, "Verifique su conexion a internet", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
