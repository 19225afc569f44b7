/*
 * Builds the withdrawal dialog. It loads the withdrawal types into a spinner when the dialog is
 * created. Retirar checks the amount and note and then posts the withdrawal. One inner AsyncTask
 * class serves both requests, and its second parameter picks the mode. The types go into the
 * parallel idRetiros and nombreRetiros lists. A save opens a progress dialog, then its result
 * shows a toast and closes the withdrawal dialog.
 */
package com.selnebex.adminposempresarial.Tienda_2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminposempresarial.R;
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
 * Cash withdrawal from the till of the Tienda_2 sales screen: pick the withdrawal type, type the
 * amount and a note; the withdrawal (importe, usuario, descripcion, tiporetiro, basedatos) is
 * posted and the server's "Mensaje" is shown as a toast, like DialogAgregarFondos_2 does for
 * funds. The host activity's intent must carry the "usuario" and "basedatos" extras.
 */
public class DialogRetirosTienda_2 extends AppCompatDialogFragment {
    private Spinner spinner;
    private EditText importe, observaciones;
    private ProgressDialog progress;
    private String usuario, basedatos;
    /**
     * Parallel to nombreRetiros, aligned by spinner position. Both are replaced only when a types
     * load succeeds.
     */
    private final ArrayList<String> idRetiros = new ArrayList<>();
    private final ArrayList<String> nombreRetiros = new ArrayList<>();
    private final String consultarRetiros = "https://www.pos-servicio.example/wbs/obtenerRetiros.php";
    private final String retiros = "https://www.pos-servicio.example/wbs/Retiros.php";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_retiros_tienda, null);
        builder.setView(view).setTitle("Retirar Efectivo");

        // Read each time the dialog is built. Both values go into the request bodies.
        usuario = getActivity().getIntent().getExtras().getString("usuario");
        basedatos = getActivity().getIntent().getExtras().getString("basedatos");

        spinner = view.findViewById(R.id.tiposRetiros);
        importe = view.findViewById(R.id.retiroImporte);
        // Numeric keyboard with a decimal point and no sign key. The value is still checked again
        // on Retirar.
        importe.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        observaciones = view.findViewById(R.id.observaciones);
        Button agregar = view.findViewById(R.id.agregarRetiro);
        Button cancelar = view.findViewById(R.id.cancelarRetiro);
        TextView texto = view.findViewById(R.id.modificable);
        texto.setText("Seleccione el tipo de retiro:");
        agregar.setText("Retirar");
        cancelar.setText("Cancelar");

        // Until this load finishes, nombreRetiros is empty, and Retirar answers with the "no
        // types" toast.
        new ObtenerWebService().execute(consultarRetiros, "1", basedatos);

        agregar.setOnClickListener(v -> {
            String auxImporte = importe.getText().toString().trim();
            String auxObservaciones = observaciones.getText().toString().trim();
            double valor;
            try {
                // Text that does not parse, such as ".", becomes 0 and is then rejected by the
                // greater-than-zero check.
                valor = Double.parseDouble(auxImporte);
            } catch (NumberFormatException e) {
                valor = 0;
            }
            // Checks run in order: types loaded, then both fields filled, then a positive amount.
            // Only the first failing check shows its toast.
            if (nombreRetiros.isEmpty()) {
                Toast.makeText(getActivity(), "Debe tener registrados tipos de retiros", Toast.LENGTH_SHORT).show();
            } else if (auxImporte.isEmpty() || auxObservaciones.isEmpty()) {
                Toast.makeText(getActivity(), "Faltan datos por llenar", Toast.LENGTH_SHORT).show();
            } else if (valor <= 0) {
                Toast.makeText(getActivity(), "El importe debe ser mayor a 0", Toast.LENGTH_SHORT).show();
            } else {
                progress = ProgressDialog.show(getActivity(), "Cargando", "Espera por favor...", true);
                // The spinner position indexes both parallel lists; the id is what is sent.
                new ObtenerWebService().execute(retiros, "2", String.valueOf(valor), usuario, auxObservaciones,
                        idRetiros.get(spinner.getSelectedItemPosition()), basedatos);
            }
        });
        cancelar.setOnClickListener(v -> getDialog().dismiss());

        return builder.create();
    }

    /**
     * "1" = [url, "1", basedatos] loads the withdrawal types; "2" = [url, "2", importe, usuario,
     * descripcion, tiporetiro, basedatos] saves one. Both post JSON and read a "retiros" array.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * Set in doInBackground and read in onPostExecute to pick the branch.
         */
        private int opcion;
        /**
         * Becomes true only after a 200 reply whose "retiros" array was read without a JSON error.
         */
        private boolean exito = false;
        // Types read off the UI thread; copied into the spinner lists in onPostExecute.
        private final ArrayList<String> ids = new ArrayList<>(), nombres = new ArrayList<>();
        // Kept for onPostExecute, which may run after the dialog was closed and the fragment detached.
        private final Activity activity = getActivity();

        @Override
        protected String doInBackground(String... params) {
            opcion = Integer.parseInt(params[1]);
            String mensaje = "";
            HttpURLConnection urlConnection = null;
            try {
                JSONObject jsonParam = new JSONObject();
                if (opcion == 1) {
                    jsonParam.put("basedatos", params[2]);
                } else {
                    // The order here matches the parameter list passed from the Retirar handler.
                    jsonParam.put("importe", params[2]);
                    jsonParam.put("usuario", params[3]);
                    jsonParam.put("descripcion", params[4]);
                    jsonParam.put("tiporetiro", params[5]);
                    jsonParam.put("basedatos", params[6]);
                }
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setUseCaches(false);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.connect();

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                writer.write(jsonParam.toString());
                writer.flush();
                writer.close();

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(new BufferedInputStream(urlConnection.getInputStream())));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    br.close();
                    // Both modes expect the reply's "retiros" array. A reply without it throws,
                    // and exito stays false.
                    JSONArray jsonArray = new JSONObject(sb.toString()).getJSONArray("retiros");
                    if (opcion == 1) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ids.add(jsonArray.getJSONObject(i).getString("Retiro"));
                            nombres.add(jsonArray.getJSONObject(i).getString("Descripcion"));
                        }
                    } else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Only the last row's "Mensaje" is kept. optString gives "" when the
                            // key is absent.
                            mensaje = jsonArray.getJSONObject(i).optString("Mensaje");
                        }
                    }
                    exito = true;
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }
            // Always "" for a types load and for any failure. Only a save can return a server
            // message.
            return mensaje;
        }

        @Override
        protected void onPostExecute(String resultado) {
            // When a types load fails, the earlier lists and spinner are left as they were, with
            // no message.
            if (opcion == 1) {
                if (exito) {
                    idRetiros.clear();
                    nombreRetiros.clear();
                    idRetiros.addAll(ids);
                    nombreRetiros.addAll(nombres);
                    // The adapter is built over nombreRetiros, so spinner positions match the
                    // indexes of idRetiros.
                    spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, nombreRetiros));
                }
                return;
            }
            // Mode 2 is started only right after progress is shown, so it is set by the time a
            // save finishes.
            progress.dismiss();
            if (exito) {
                // An empty server message is replaced with a default confirmation text.
                Toast.makeText(activity, resultado.isEmpty() ? "Retiro registrado" : resultado, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "No se pudo registrar el retiro", Toast.LENGTH_SHORT).show();
            }
            // getDialog is null once the fragment has gone. Otherwise the dialog closes after both
            // success and failure.
            if (getDialog() != null) getDialog().dismiss();
        }
    }
}
