/*
 * Downloads the quotation list on a background task, keeps every row in three parallel full lists
 * and copies the matching ones into two shown lists as the user types. onCreateDialog wires the
 * views and listeners and then starts the task. When the task ends, onPostExecute replaces the
 * full lists and runs the filter again with the current search text, which refreshes both the
 * adapter and the counter. A tap reports the ID at the same position in the shown list to the
 * listener bound in onAttach, then closes the dialog.
 */
package com.selnebex.adminposempresarial.Tienda_2;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.Herramientas;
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
 * Lists the active quotations of the database (searchable by subject or client) so that one can
 * be loaded into the Tienda_2 cart. Tapping a row hands its quotation ID to the host activity
 * (Admin_Tienda_2), which loads the lines with select_CotizacionDetalles.php.
 * The host activity's intent must carry the "basedatos" extra.
 */
public class DialogTiendaCotizaciones_2 extends AppCompatDialogFragment {
    /**
     * Bound in onAttach to the host context and called once with the chosen quotation ID.
     */
    private DialogTiendaCotizacionesListener listener;
    private TextView contador;
    private EditText busqueda;
    private ListView lista;
    private String basedatos;
    /**
     * Receives a POST whose JSON body carries only basedatos.
     */
    private final String consultarCotizaciones = "https://www.tienda-pos.example/wbs/select_cotizaciones.php";

    // All quotations as loaded: ID, text of the row, and the text the search looks in.
    private final ArrayList<String> idOriginal = new ArrayList<>();
    /**
     * Index i of idOriginal, renglonOriginal and busquedaOriginal describes the same quotation, so
     * all three must always be filled together.
     */
    private final ArrayList<String> renglonOriginal = new ArrayList<>();
    /**
     * Holds the lowercased asunto and client joined by a space, which is the only text the search
     * looks in.
     */
    private final ArrayList<String> busquedaOriginal = new ArrayList<>();
    // The ones shown after the search; both lists are parallel to the ListView rows.
    private final ArrayList<String> idMostrado = new ArrayList<>();
    private final ArrayList<String> renglonMostrado = new ArrayList<>();
    /**
     * Backed directly by renglonMostrado, so filtrar edits that list in place and only needs
     * notifyDataSetChanged.
     */
    private ArrayAdapter<String> adaptador;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_tienda_cotizaciones_2, null);
        builder.setView(view).setTitle("Seleccione la cotización");

        // Read once per dialog creation and sent to the task as its second parameter.
        basedatos = getActivity().getIntent().getExtras().getString("basedatos");

        contador = view.findViewById(R.id.ContadorTickets);
        busqueda = view.findViewById(R.id.busquedaAsunto);
        busqueda.setHint("Buscar por asunto o cliente");
        lista = view.findViewById(R.id.listaCotizaciones);
        adaptador = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, renglonMostrado);
        lista.setAdapter(adaptador);

        // position indexes idMostrado, which filtrar keeps parallel to renglonMostrado, so the ID
        // matches the row shown even after a search.
        lista.setOnItemClickListener((parent, v, position, id) -> {
            listener.cotizacionId(idMostrado.get(position));
            getDialog().dismiss();
        });

        busqueda.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke. Before the download ends the full lists are empty, so
                // typing early shows "0 cotizaciones" in place of the loading text.
                filtrar(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Stays until onPostExecute calls filtrar, which overwrites it with the count.
        contador.setText("Cargando cotizaciones...");
        // params[0] is the endpoint and params[1] the database name.
        new ObtenerWebService().execute(consultarCotizaciones, basedatos);

        return builder.create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails here with a message naming the
            // context, before the dialog is built.
            listener = (DialogTiendaCotizacionesListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " debe implementar DialogTiendaCotizacionesListener");
        }
    }

    private void filtrar(String texto) {
        // Lowercased to match busquedaOriginal, which is lowercased at load. Empty text matches
        // every row because contains("") is true. For example, " Juan " becomes "juan" and matches
        // "mesa juan perez".
        String buscar = texto.trim().toLowerCase();
        idMostrado.clear();
        renglonMostrado.clear();
        for (int i = 0; i < idOriginal.size(); i++) {
            if (busquedaOriginal.get(i).contains(buscar)) {
                idMostrado.add(idOriginal.get(i));
                renglonMostrado.add(renglonOriginal.get(i));
            }
        }
        adaptador.notifyDataSetChanged();
        // The count is of the rows now shown, e.g. "3 cotizaciones".
        contador.setText(idMostrado.size() + " cotizaciones");
    }

    /**
     * Posts {"basedatos"} and reads {"Cotizacion":[{"ID","Orden","Asunto","Alias","Importe",
     * "Fecha":{"date"}}]}.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, Boolean> {
        // Filled off the UI thread and copied into the dialog's lists in onPostExecute.
        private final ArrayList<String> ids = new ArrayList<>();
        /**
         * Parallel to ids and textos; each loop pass adds one entry to all three.
         */
        private final ArrayList<String> renglones = new ArrayList<>();
        private final ArrayList<String> textos = new ArrayList<>();

        @Override
        protected Boolean doInBackground(String... params) {
            HttpURLConnection con = null;
            try {
                URL url = new URL(params[0]);
                // Wrapped by Firebase Performance so the request is measured, then cast back to
                // HttpURLConnection.
                con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                con.setDoInput(true);
                // Output enabled so the JSON body is sent as a POST.
                con.setDoOutput(true);
                con.setUseCaches(false);
                con.setRequestProperty("Content-Type", "application/json");
                con.setRequestProperty("Accept", "application/json");
                con.connect();

                JSONObject jsonParam = new JSONObject();
                jsonParam.put("basedatos", params[1]);
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                writer.write(jsonParam.toString());
                writer.flush();
                writer.close();

                // A non-200 status returns false without reading the body.
                if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(con.getInputStream())));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                reader.close();
                // Lines are joined without newlines and then parsed. A body without a "Cotizacion"
                // array throws JSONException and the task returns false.
                JSONArray jsonArray = new JSONObject(result.toString()).getJSONArray("Cotizacion");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject cotizacion = jsonArray.getJSONObject(i);
                    // getString throws when ID is missing. That ends the loop, but the rows
                    // already added stay in the lists.
                    String id = cotizacion.getString("ID");
                    // Falls back to the ID when there is no Orden field.
                    String orden = cotizacion.optString("Orden", id);
                    // isNull is checked first so a JSON null shows as empty rather than as the
                    // text "null".
                    String asunto = cotizacion.isNull("Asunto") ? "" : cotizacion.optString("Asunto");
                    String cliente = cotizacion.isNull("Alias") ? "" : cotizacion.optString("Alias");
                    String importe = Herramientas.StringFormatterNumber(cotizacion.optString("Importe"));
                    String fecha = "";
                    JSONObject fechaObjeto = cotizacion.optJSONObject("Fecha");
                    if (fechaObjeto != null) {
                        // The text before the first dot, e.g. "2024-05-01 10:20:30".
                        fecha = fechaObjeto.optString("date").split("\\.")[0];
                    }
                    ids.add(id);
                    // Builds up to three lines, e.g. "Cotizacion No. 15  Mesa", then "Ana
                    // $<importe> mxn", then the date. The asunto and the date are left out when
                    // they are empty.
                    renglones.add("Cotizacion No. " + orden
                            + (asunto.isEmpty() ? "" : "  " + asunto)
                            + "\n" + cliente + "   $" + importe + " mxn"
                            + (fecha.isEmpty() ? "" : "\n" + fecha));
                    // The order number and the amount are not searchable; only the asunto and the
                    // client are.
                    textos.add((asunto + " " + cliente).toLowerCase());
                }
                return true;
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return false;
            } finally {
                // Runs on every path, including the early false return and the exceptions.
                if (con != null) con.disconnect();
            }
        }

        @Override
        protected void onPostExecute(Boolean exito) {
            // Runs on the UI thread. The lists are cleared first so a reload replaces rows instead
            // of duplicating them. On failure, any rows parsed before the error are still copied
            // in.
            idOriginal.clear();
            renglonOriginal.clear();
            busquedaOriginal.clear();
            idOriginal.addAll(ids);
            renglonOriginal.addAll(renglones);
            busquedaOriginal.addAll(textos);
            // getActivity can be null if the dialog was detached while loading, so the toast is
            // skipped then.
            if (!exito && getActivity() != null) {
                Toast.makeText(getActivity(), "No se pudieron cargar las cotizaciones", Toast.LENGTH_SHORT).show();
            }
            // Reapplies whatever is already typed, so a search entered during the load still
            // applies.
            filtrar(busqueda.getText().toString());
        }
    }

    /**
     * Implemented by the host activity and checked in onAttach.
     */
    public interface DialogTiendaCotizacionesListener {
        void cotizacionId(String cotizacion);
    }
}
