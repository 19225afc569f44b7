/*
 * Records a cash fund deposit for the current user and prints a receipt for it. A click on the add
 * button sends usuario, amount, description and basedatos as a JSON POST through the
 * ObtenerWebService AsyncTask. The same click queues a Volley GET for the company data, which
 * ObtenerEmpresa stores in empresa. When the AsyncTask finishes, onPostExecute closes the progress
 * dialog and, if the server sent a message, builds the receipt with CrearRecibo from the fields
 * saved by the click handler and sends it to the shared printer. The host intent must carry
 * usuario and basedatos extras.
 */
package com.selnebex.adminposempresarial.Dialogo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.PrinterDriver;
import com.selnebex.adminposempresarial.PrinterDriverSingleton;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogAgregarFondos extends AppCompatDialogFragment {
    /**
     * Kept from onCreateDialog so the AsyncTask callbacks and the Volley response, which run after
     * the click, can still reach the activity.
     */
    private Activity activity;
    private ObtenerWebService hiloconexion;
    private EditText fondo, textoDescripcion;
    private String usuario, basedatos;

    // fondos
    private final String agregarFondos = "https://api.puntoventa.example/wbsEmpresarial/agregar_Fondos.php";
    /**
     * Set by the click handler and read later by CrearRecibo, so the receipt shows the values
     * typed for the request that has just finished.
     */
    private String auxFondo, auxDescripcion;
    /**
     * Chooses between the short and the long separator in separador. It is false, and so the short
     * line is used, when the preference was never saved.
     */
    private boolean auxformatoticket;

    // Empresa
    private ArrayList<String> empresa;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_agregarfondos, null);

        builder.setView(view)
                .setView(view)
                .setTitle("Agrege Fondos");

        usuario = activity.getIntent().getExtras().getString("usuario");
        basedatos = activity.getIntent().getExtras().getString("basedatos");

        fondo = view.findViewById(R.id.cantidad);
        Button agregarFondo = view.findViewById(R.id.agregarFondo);
        Button cancelar = view.findViewById(R.id.cancelar);

        textoDescripcion = view.findViewById(R.id.descipcion);

        // Ticket preferencias
        SharedPreferences sharedPreferences = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        auxformatoticket = sharedPreferences.getBoolean("BanderaFormatoTicket", false);

        agregarFondo.setOnClickListener(v -> {
            auxFondo = fondo.getText().toString().trim();
            auxDescripcion = textoDescripcion.getText().toString().trim();


            // Both the amount and the description must be non-empty after trimming. The amount
            // goes to the server exactly as typed.
            if (!auxFondo.isEmpty() && !auxDescripcion.isEmpty()) {
                // The progress dialog opened here is closed at the start of onPostExecute,
                // whatever the request returned.
                DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                hiloconexion = new ObtenerWebService();
                hiloconexion.execute(agregarFondos,
                        usuario,
                        auxFondo,
                        auxDescripcion,
                        basedatos);

                // Runs alongside the AsyncTask. CrearRecibo uses empresa only if the company
                // response has already been parsed; otherwise the receipt header is a single blank
                // line.
                ObtenerEmpresa();

            } else {
                Toast.makeText(activity, "Faltan datos por llenar", Toast.LENGTH_SHORT).show();
            }
        });

        cancelar.setOnClickListener(v -> getDialog().dismiss());

        return builder.create();
    }

    private void ObtenerEmpresa() {
        String url = "https://api.puntoventa.example/wbsEmpresarial/datos_empresas.php?basedatos=" + basedatos;

        // Each element of the Empresa array adds five strings in a fixed order: RFC, RazonSocial,
        // Representante, Telefono, Domicilio. CrearRecibo reads positions 0 to 4, so only the
        // first company appears on the receipt. A JSON error is only logged, and a failed request
        // does nothing, so empresa keeps whatever it held before.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONArray jsonArray = new JSONObject(response).getJSONArray("Empresa");

                empresa = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    empresa.add(jsonArray.getJSONObject(i).getString("RFC"));
                    empresa.add(jsonArray.getJSONObject(i).getString("RazonSocial"));
                    empresa.add(jsonArray.getJSONObject(i).getString("Representante"));
                    empresa.add(jsonArray.getJSONObject(i).getString("Telefono"));
                    empresa.add(jsonArray.getJSONObject(i).getString("Domicilio"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("basedatos", basedatos);
                return map;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Parameters arrive in the order the click handler passes them: URL, user, amount,
            // description, database. The method returns an empty string on a non-200 status or on
            // a JSON or I/O error.
            String cadena = strings[0], salida = "";
            String usuario = strings[1];
            String fondo = strings[2];
            String descripcion = strings[3];
            String base = strings[4];

            URL url;
            HttpURLConnection conexion = null;

            try {
                url = new URL(cadena);
                conexion = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                conexion.setDoInput(true);
                conexion.setDoOutput(true);
                conexion.setUseCaches(false);
                conexion.setRequestProperty("Content-Type", "application/json");
                conexion.setRequestProperty("Accept", "application/json");
                conexion.connect();

                JSONObject parametrosJSON = new JSONObject();
                parametrosJSON.put("usuario", usuario);
                parametrosJSON.put("fondo", fondo);
                parametrosJSON.put("descripcion", descripcion);
                parametrosJSON.put("basedatos", base);

                OutputStream outputStream = conexion.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                // The body is one JSON object with the keys usuario, fondo, descripcion and
                // basedatos, encoded as UTF-8.
                writer.write(parametrosJSON.toString());
                writer.flush();
                writer.close();

                int respuesta = conexion.getResponseCode();
                StringBuilder resultado = new StringBuilder();
                if (respuesta == HttpURLConnection.HTTP_OK) {

                    InputStream inputStream = new BufferedInputStream(conexion.getInputStream());
                    BufferedReader buffer = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    while ((line = buffer.readLine()) != null) {
                        resultado.append(line);
                    }
                    buffer.close();
                    JSONObject respuestaJSON = new JSONObject(resultado.toString());

                    JSONArray cadenaMensajes = respuestaJSON.getJSONArray("Caja");
                    // Each pass overwrites salida, so only the last Mensaje is kept. For a Caja
                    // array of two entries the second message is returned, and an empty array
                    // leaves "".
                    for (int i = 0; i < cadenaMensajes.length(); i++) {
                        salida = cadenaMensajes.getJSONObject(i).getString("Mensaje");
                    }
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            } finally {
                if (conexion != null) {
                    conexion.disconnect();
                }
            }

            return salida;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String mensaje) {
            // Runs on the UI thread after every request. It closes the progress dialog opened by
            // the click handler, then shows the message and prints when the server returned one.
            DialogUtils.dismissProgressDialog(activity);

            // An empty result covers a non-200 status, a caught exception and an empty Caja array.
            // Returning here skips the dismiss below, so the dialog stays open for another try.
            if (mensaje == null || mensaje.isEmpty()) {
                Toast.makeText(activity, "No se pudo agregar el fondo", Toast.LENGTH_SHORT).show();
                return;
            }

            Toast.makeText(activity, mensaje, Toast.LENGTH_SHORT).show();

            // Imprimir ticket
            PrinterDriver printer = PrinterDriverSingleton.getInstance(activity);
            String ticket = CrearRecibo();
            // The receipt is built only after the server has returned a message, and it uses
            // auxFondo and auxDescripcion from the click that started this task.
            printer.printTicket(ticket, activity, true, false, true, true);

            // getDialog() can be null if the dialog was already closed while the request ran, so
            // the check avoids calling dismiss on null.
            if (getDialog() != null) getDialog().dismiss();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(String mensaje) {
            super.onCancelled(mensaje);
        }
    }

    /**
     * Builds plain text with "\n" line breaks in this order: an optional company header that skips
     * each empty field, a separator, the title, the date from HoraInternetManager, the user, the
     * amount and description, and then a signature block with a blank area between two separators.
     * Ñ in the representative's name is replaced with N. Example: with no company data, the text
     * starts with one blank line and goes straight to the separator.
     */
    public String CrearRecibo() {
        String salida = "";
        //  Organizar Salida Empresa
        if (empresa != null && !empresa.isEmpty()) {
            if (!empresa.get(0).isEmpty())
                salida += "\nRFC: " + empresa.get(0) + "\n";
            else
                salida += "\n";
            if (!empresa.get(1).isEmpty())
                salida += "Empresa: " + empresa.get(1) + "\n";
            if (!empresa.get(2).isEmpty())
                salida += "Representante: " + empresa.get(2).replace("Ñ", "N") + "\n";
            if (!empresa.get(3).isEmpty())
                salida += "Telefono: " + empresa.get(3) + "\n";
            if (!empresa.get(4).isEmpty())
                salida += "Direccion: " + empresa.get(4) + "\n";
        } else {
            salida += "\n";
        }
        //Titulo
        salida += separador();
        salida += "Comprobante entrada de Fondo\n";

        // Fecha
        salida += "Fecha: " + HoraInternetManager.getInstancia().obtenerHorayFechaFormateada() + "\n";

        // Usuario
        salida += "Corte de " + usuario + "\n";

        // Descripcion
        salida += "Fondo ingresado: $ " + auxFondo + "\n" + "Asunto: \n" + auxDescripcion + "\n";

        salida += separador();
        salida += " \n \n \n";
        salida += separador();
        salida += "[c]Firma\n";
        salida += "\n\n\n";

        return salida;
    }

    /**
     * Returns the long line when the ticket-format preference is set and the short one otherwise.
     * Both keep the "[c]" prefix and end in a newline, so callers append them directly.
     */
    private String separador() {
        String auxsepardor;
        if (!auxformatoticket) {
            auxsepardor = "[c]-----------------------------\n";
        } else {
            auxsepardor = "[c]------------------------------------------------\n";
        }
        return auxsepardor;
    }

}
