/*
 * Records a cash withdrawal and prints its receipt. When the dialog is built it reads usuario and
 * basedatos from the host intent and starts the inner AsyncTask with request "1", whose reply
 * fills the parallel id/name lists behind the spinner. The Retirar button validates the fields,
 * copies the values into the aux fields, disables itself, shows a progress dialog, and then starts
 * two concurrent requests: a Volley GET of the company data into empresa and request "2" that
 * posts the withdrawal. When the save reply is applied, the progress dialog is removed, the
 * receipt is built from the aux fields and whatever company data has arrived by then, it is
 * printed on success, and the dialog closes in every case.
 */
package com.selnebex.adminposempresarial.Dialogo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.PrinterDriverSingleton;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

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
 * Takes cash out of the open till: the user picks a withdrawal type (the ones managed in the
 * retiros screen), types the amount and a note, the withdrawal is posted to the server and a
 * receipt with a signature line is printed, like the fund (DialogAgregarFondos) and expense
 * (DialogGastosTienda) receipts.
 * The host activity's intent must carry the "usuario" and "basedatos" extras.
 */
public class DialogRetirosTienda extends AppCompatDialogFragment {
    /**
     * Captured in onCreateDialog and used afterwards by the task callbacks, the Volley request and
     * the printer call.
     */
    private Activity activity;
    private Spinner spinner;
    private EditText observaciones, importe;
    /**
     * Index-aligned with the spinner entries and with nombreRetiros; replaced as a whole only when
     * a type list loads successfully.
     */
    private final ArrayList<String> idRetiros = new ArrayList<>();
    private final ArrayList<String> nombreRetiros = new ArrayList<>();

    private final String consultarRetiros = "https://api.tienda.example/wbsEmpresarial/obtenerRetiros.php";
    private final String retiros = "https://api.tienda.example/wbsEmpresarial/Retiros.php";
    /**
     * Unlike the other two scripts, this one is called with GET and basedatos in the query string.
     */
    private final String GET_EMPRESA = "https://api.tienda.example/wbsEmpresarial/datos_empresas.php";
    private String usuario, basedatos;
    /**
     * Chooses the separator width in separador(); read once when the dialog is built.
     */
    private boolean auxformatoticket;

    // Values of the last withdrawal sent; the receipt is built from them, not from the fields.
    private String auxImporte, auxObservaciones, auxTipo;
    // RFC, RazonSocial, Representante, Telefono, Domicilio of the first company.
    private ArrayList<String> empresa;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_retiros_tienda, null);
        builder.setView(view).setTitle("Retirar Efectivo");

        // Both values come from the host's intent; getExtras() must be non-null or this line
        // throws.
        usuario = activity.getIntent().getExtras().getString("usuario");
        basedatos = activity.getIntent().getExtras().getString("basedatos");

        spinner = view.findViewById(R.id.tiposRetiros);
        observaciones = view.findViewById(R.id.observaciones);
        importe = view.findViewById(R.id.retiroImporte);
        // Brings up a numeric keyboard that accepts a decimal point.
        importe.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        Button cancelar = view.findViewById(R.id.cancelarRetiro);
        Button agregar = view.findViewById(R.id.agregarRetiro);
        TextView texto = view.findViewById(R.id.modificable);
        texto.setText("Seleccione el tipo de retiro:");
        agregar.setText("Retirar");
        cancelar.setText("Cancelar");

        SharedPreferences preferences = activity.getSharedPreferences("usuarioPreferencias", Activity.MODE_PRIVATE);
        // false (also when unset) gives the 56 mm separator, true the 80 mm one.
        auxformatoticket = preferences.getBoolean("BanderaFormatoTicket", false);

        // The spinner stays empty until the types arrive.
        new ObtenerWebService().execute(consultarRetiros, "1", basedatos);

        cancelar.setOnClickListener(v -> dismiss());

        agregar.setOnClickListener(v -> {
            // The type lists stay empty until a type list has loaded, so this also keeps
            // get(posicion) below in range.
            if (nombreRetiros.isEmpty()) {
                Toast.makeText(activity, "Debe tener registrados tipos de retiros", Toast.LENGTH_SHORT).show();
                return;
            }
            String importe_ = importe.getText().toString().trim();
            String observaciones_ = observaciones.getText().toString().trim();
            if (importe_.isEmpty() || observaciones_.isEmpty()) {
                Toast.makeText(activity, "Faltan campos por llenar", Toast.LENGTH_SHORT).show();
            } else if (valorImporte(importe_) <= 0) {
                Toast.makeText(activity, "El importe debe ser mayor a 0", Toast.LENGTH_SHORT).show();
            } else {
                // Once the adapter holds at least one type, the spinner has a selection, so the
                // position is at least 0.
                int posicion = spinner.getSelectedItemPosition();
                // Sent and printed as plain text with two decimals, e.g. "150.00".
                auxImporte = Herramientas.StringFormatterNumber(valorImporte(importe_));
                auxObservaciones = observaciones_;
                auxTipo = nombreRetiros.get(posicion);
                // The button stays disabled, since onPostExecute closes the dialog whether the
                // save succeeds or fails.
                agregar.setEnabled(false);
                DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                // The company data is fetched alongside, for the receipt header.
                ObtenerEmpresa();
                // idRetiros and nombreRetiros are parallel: the id is sent, the name is printed.
                new ObtenerWebService().execute(retiros, "2", auxImporte, usuario, observaciones_, idRetiros.get(posicion), basedatos);
            }
        });

        return builder.create();
    }

    /**
     * The typed amount, or 0 when it is not a number.
     */
    private double valorImporte(String texto) {
        // Only NumberFormatException from the parser becomes 0; any other exception propagates.
        try {
            return Herramientas.StringParseToDouble(texto);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void ObtenerEmpresa() {
        // Volley delivers the reply on the main thread; the error listener does nothing, so a
        // failed fetch simply leaves the receipt without a header.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, GET_EMPRESA + "?basedatos=" + basedatos, response -> {
            try {
                JSONArray jsonArray = new JSONObject(response).getJSONArray("Empresa");
                // Rebuilt on each parsed reply, with five entries per company in a fixed order;
                // CrearRecibo reads only the first five, so only the first company is printed.
                empresa = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    empresa.add(jsonArray.getJSONObject(i).optString("RFC"));
                    empresa.add(jsonArray.getJSONObject(i).optString("RazonSocial"));
                    empresa.add(jsonArray.getJSONObject(i).optString("Representante"));
                    empresa.add(jsonArray.getJSONObject(i).optString("Telefono"));
                    empresa.add(jsonArray.getJSONObject(i).optString("Domicilio"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
        });
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * params[1] picks the request: "1" = [url, "1", basedatos] loads the withdrawal types;
     * "2" = [url, "2", importe, usuario, descripcion, tiporetiro, basedatos] saves the withdrawal.
     * Both send a JSON body and read a "retiros" array.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * Set in doInBackground and read in onPostExecute to decide whether the reply fills the
         * spinner or completes a withdrawal.
         */
        private int opcion;
        /**
         * true only when the status was 200 and the whole "retiros" array was read.
         */
        private boolean exito = false;
        // Types read off the UI thread; copied into the spinner lists in onPostExecute.
        private final ArrayList<String> ids = new ArrayList<>(), nombres = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {
            opcion = Integer.parseInt(params[1]);
            String mensaje = "";
            HttpURLConnection conexion = null;
            try {
                JSONObject parametros = new JSONObject();
                // Any request number other than 1 is treated as a save and needs all seven params.
                if (opcion == 1) {
                    parametros.put("basedatos", params[2]);
                } else {
                    parametros.put("importe", params[2]);
                    parametros.put("usuario", params[3]);
                    parametros.put("descripcion", params[4]);
                    parametros.put("tiporetiro", params[5]);
                    parametros.put("basedatos", params[6]);
                }

                URL url = new URL(params[0]);
                conexion = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                conexion.setDoInput(true);
                conexion.setDoOutput(true);
                conexion.setUseCaches(false);
                conexion.setRequestProperty("Content-Type", "application/json");
                conexion.setRequestProperty("Accept", "application/json");
                conexion.connect();

                // The body is written and closed before getResponseCode sends the request and
                // waits for the reply.
                OutputStream os = conexion.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                writer.write(parametros.toString());
                writer.flush();
                writer.close();

                // A non-200 status leaves exito false without throwing.
                if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(conexion.getInputStream())));
                    StringBuilder result = new StringBuilder();
                    String linea;
                    while ((linea = reader.readLine()) != null) {
                        result.append(linea);
                    }
                    reader.close();
                    // Both replies carry their data under the same "retiros" key.
                    JSONArray jsonArray = new JSONObject(result.toString()).getJSONArray("retiros");
                    if (opcion == 1) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Ids are kept as text and sent back unchanged as tiporetiro.
                            ids.add(jsonArray.getJSONObject(i).getString("Retiro"));
                            nombres.add(jsonArray.getJSONObject(i).getString("Descripcion"));
                        }
                    } else {
                        // The last "Mensaje" is shown.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mensaje = jsonArray.getJSONObject(i).optString("Mensaje");
                        }
                    }
                    exito = true;
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs on success and on every caught exception.
                if (conexion != null) conexion.disconnect();
            }
            // Empty for the type load and when a save reply carries no Mensaje.
            return mensaje;
        }

        @Override
        protected void onPostExecute(String mensaje) {
            // The type load never showed the progress dialog, so it returns before dismissing it.
            if (opcion == 1) {
                if (exito) {
                    idRetiros.clear();
                    nombreRetiros.clear();
                    idRetiros.addAll(ids);
                    nombreRetiros.addAll(nombres);
                    // Uses simple_list_item_1 as the item layout and sets no drop-down layout.
                    spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, nombreRetiros));
                } else {
                    Toast.makeText(activity, "No se pudieron cargar los tipos de retiros", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // Removes the progress dialog shown by the Retirar click, on success and on failure.
            DialogUtils.dismissProgressDialog(activity);
            if (exito) {
                // An empty message falls back to a fixed confirmation text.
                Toast.makeText(activity, mensaje.isEmpty() ? "Retiro registrado" : mensaje, Toast.LENGTH_SHORT).show();
                // The receipt is built at this moment, so it has the company header only if the
                // Volley reply has already arrived.
                PrinterDriverSingleton.getInstance(activity).printTicket(CrearRecibo(), activity, true, false, true, true);
            } else {
                Toast.makeText(activity, "No se pudo registrar el retiro", Toast.LENGTH_SHORT).show();
            }
            // The dialog closes after success or failure; after a failed save the user has to open
            // it again to retry.
            if (getDialog() != null) {
                getDialog().dismiss();
            }
        }
    }

    /**
     * Receipt of the withdrawal. The company header is left out when its data has not arrived.
     */
    public String CrearRecibo() {
        // Starts with a blank line ahead of the header.
        String salida = "\n";
        // optString stores "" for a missing key, so each header line is left out when its field is
        // missing or empty.
        if (empresa != null && empresa.size() >= 5) {
            if (!empresa.get(0).isEmpty())
                salida += "RFC: " + empresa.get(0) + "\n";
            if (!empresa.get(1).isEmpty())
                salida += "Empresa: " + empresa.get(1) + "\n";
            if (!empresa.get(2).isEmpty())
                salida += "Representante: " + empresa.get(2).replace("Ñ", "N") + "\n";
            if (!empresa.get(3).isEmpty())
                salida += "Telefono: " + empresa.get(3) + "\n";
            if (!empresa.get(4).isEmpty())
                salida += "Direccion: " + empresa.get(4) + "\n";
        }
        salida += separador();
        salida += "Comprobante de Retiro de Efectivo\n";
        // The date is taken when the receipt is built, after the server reply, not when the
        // withdrawal was sent.
        salida += "Fecha: " + HoraInternetManager.getInstancia().obtenerHorayFechaFormateada() + "\n";
        salida += "Corte de " + usuario + "\n";
        salida += "Retiro: " + auxTipo + "\n";
        // auxImporte is the two-decimal text that was also sent to the server, so receipt and
        // record show the same figure.
        salida += "Efectivo retirado: $ " + auxImporte + "\n";
        salida += "Observaciones: \n" + auxObservaciones + "\n";
        salida += separador();
        // Room for the signature above the last separator.
        salida += " \n \n \n";
        salida += separador();
        salida += "[c]Firma\n";
        salida += "\n\n\n";
        return salida;
    }

    /**
     * Two widths only; the shorter one is used whenever the flag is false or was never saved.
     */
    private String separador() {
        if (!auxformatoticket)
            return "[c]-----------------------------\n";
        return "[c]------------------------------------------------\n";
    }
}
