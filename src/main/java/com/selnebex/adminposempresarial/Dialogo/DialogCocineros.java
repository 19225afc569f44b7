/*
 * Loads the kitchen list as soon as the dialog is built, then lets the user save one kitchen for
 * the cook. Both requests go through the inner AsyncTask, which POSTs a JSON body off the UI
 * thread and applies the reply in onPostExecute; the request number in params[1] selects both the
 * body it builds and the branch that handles the reply. idCocinas and nombresCocinas are shared
 * state, filled only by the list reply and read by the accept button, so a save is possible only
 * after the list has arrived. A successful save notifies the listener before the dialog closes.
 */
package com.selnebex.adminposempresarial.Dialogo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.selnebex.adminposempresarial.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Assigns a cook to a kitchen. Shows the cook's user name and a picker of the kitchens from
 * ObtenerCocina, preselected on the kitchen the cook has now (cocina, 0 = none). The cook is
 * identified to the server by that user name (NombreUs), which is what Admin_Cocineros passes.
 * After a save the listener reloads the cook list.
 */
public class DialogCocineros extends AppCompatDialogFragment {
    /**
     * Base address; both endpoints below are built by appending a script name to it.
     */
    private final String IP = "https://www.pos-service.example/wbsEmpresarial";
    private final String obtenerCocina = IP + "/ObtenerCocina.php";
    private final String asignarCocina = IP + "/AsignarCocina.php";
    /**
     * Sent in the JSON body of both the list request and the save request.
     */
    private final String basedatos;
    /**
     * The cook's current kitchen id, used to preselect the spinner and to skip a save that would
     * change nothing.
     */
    private final int cocina;
    private final String nombreCocinero;
    private final Dialog_Cocineros_Listener listener;
    private Spinner spinCocinas;
    /**
     * Kitchen ids, index-aligned with the spinner entries. Position 0 is "Sin cocina" (id 0).
     */
    private final ArrayList<Integer> idCocinas = new ArrayList<>();
    /**
     * Backs the spinner adapter at the same indexes as idCocinas; both are rebuilt together, only
     * when the list reply is applied.
     */
    private final ArrayList<String> nombresCocinas = new ArrayList<>();
    /**
     * Holds the last task started; the list load and each save create a new one, and none is
     * cancelled here.
     */
    private ObtenerWebService hiloconexion;

    public interface Dialog_Cocineros_Listener {
        void refrescarLista();
    }

    public DialogCocineros(String basedatos, int cocina, String nombreCocinero, Dialog_Cocineros_Listener listener) {
        this.basedatos = basedatos;
        this.cocina = cocina;
        this.nombreCocinero = nombreCocinero;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_cocineros, null);

        builder.setView(view)
                .setTitle("Asignar Cocina");

        TextView nombre = view.findViewById(R.id.nombreCocinero);
        spinCocinas = view.findViewById(R.id.cocinas);
        Button aceptar = view.findViewById(R.id.asignarCocina);
        Button cancelar = view.findViewById(R.id.cancelar);

        nombre.setText(nombreCocinero);

        aceptar.setOnClickListener(v -> {
            // Without an adapter the spinner reports a negative position, which the bounds check
            // below turns into the wait message.
            int posicion = spinCocinas.getSelectedItemPosition();
            // Nothing to save until the kitchens have arrived.
            if (posicion < 0 || posicion >= idCocinas.size()) {
                Toast.makeText(getActivity(), "Espere a que carguen las cocinas", Toast.LENGTH_SHORT).show();
                return;
            }
            // Example: the cook is in kitchen 3 and the chosen entry also has id 3, so the dialog
            // closes with no request and no listener call.
            int nuevaCocina = idCocinas.get(posicion);
            if (nuevaCocina == cocina) {
                dismiss();
                return;
            }
            hiloconexion = new ObtenerWebService();
            // params[2..4] become NombreUs, cocina, basedatos.
            hiloconexion.execute(asignarCocina, "2", nombreCocinero, String.valueOf(nuevaCocina), basedatos);
        });

        cancelar.setOnClickListener(v -> dismiss());

        // Started after the button handlers are set; its onPostExecute fills the spinner once the
        // reply arrives.
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute(obtenerCocina, "1", basedatos);

        return builder.create();
    }

    /**
     * params[0] is the URL and params[1] the request: "1" lists the kitchens, "2" saves the
     * cook's kitchen. aux is set only when the reply was read.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        /**
         * 1 after the kitchen list was read in full, 2 after a save reply was read; stays 0 on a
         * non-200 status or any caught exception, and onPostExecute checks it only for saves.
         */
        int aux = 0;
        /**
         * Written in doInBackground and read in onPostExecute, which runs after it.
         */
        int tipo = 0;
        /**
         * Filled on the worker thread and copied into the dialog's lists only on the UI thread.
         */
        private final ArrayList<Integer> ids = new ArrayList<>();
        private final ArrayList<String> nombres = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {
            // A request number other than 1 or 2 returns null, and onPostExecute then takes
            // neither branch.
            tipo = Integer.parseInt(params[1]);
            JSONObject parametros = new JSONObject();
            try {
                if (tipo == 1) {
                    parametros.put("basedatos", params[2]);
                } else if (tipo == 2) {
                    parametros.put("NombreUs", params[2]);
                    // Sent as a JSON number; a non-numeric value throws NumberFormatException,
                    // which is caught below.
                    parametros.put("cocina", Integer.parseInt(params[3]));
                    parametros.put("basedatos", params[4]);
                } else {
                    return null;
                }

                String respuesta = enviar(params[0], parametros);
                // A non-200 reply gives "", leaving aux at 0: for the list that means an empty ids
                // list, so the dialog closes; for a save it shows the error toast.
                if (respuesta == null) {
                    return "";
                }
                JSONObject json = new JSONObject(respuesta);

                if (tipo == 1) {
                    // Reply {"Cocina":[{"Cocina":id,"Descripcion":name,"Modifico":user}]}.
                    JSONArray jsonArray = json.getJSONArray("Cocina");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getString also accepts a numeric id by turning it into text, which is
                        // then trimmed and parsed back to an int.
                        ids.add(Integer.parseInt(jsonArray.getJSONObject(i).getString("Cocina").trim()));
                        nombres.add(jsonArray.getJSONObject(i).getString("Descripcion"));
                    }
                    // The list branch of onPostExecute checks only whether ids is empty, so any
                    // entries read before a parse error are still offered.
                    aux = 1;
                    return "";
                } else {
                    // Reply {"Aceptar":[{"Mensaje":text}]}, the key ObtenerCocineros answers with;
                    // only the last message is kept.
                    JSONArray jsonArray = json.getJSONArray("Aceptar");
                    String mensaje = "";
                    for (int i = 0; i < jsonArray.length(); i++) {
                        mensaje = jsonArray.getJSONObject(i).getString("Mensaje");
                    }
                    aux = 2;
                    return mensaje;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
            // Each exception ends here with "" and aux unchanged.
            return "";
        }

        /**
         * POSTs the JSON body and returns the reply text, or null when the status is not 200.
         */
        private String enviar(String cadena, JSONObject parametros) throws IOException {
            URL url = new URL(cadena);
            HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            // The body has to be written and its stream closed before getResponseCode, which sends
            // the request and waits for the reply.
            con.connect();

            OutputStream os = con.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
            writer.write(parametros.toString());
            writer.flush();
            writer.close();

            try {
                // Returning null here still runs the finally block that disconnects.
                if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                StringBuilder result = new StringBuilder();
                String line;
                // Lines are joined without separators, which is harmless for a JSON reply.
                try (BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                    while ((line = br.readLine()) != null) {
                        result.append(line);
                    }
                }
                return result.toString();
            } finally {
                con.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // The dialog may have been closed while the request ran.
            if (!isAdded()) {
                return;
            }
            // Only the list reply feeds the spinner; a save reply never touches it.
            if (tipo == 1) {
                if (ids.isEmpty()) {
                    // A cook cannot be assigned when there is no kitchen (or the list failed).
                    Toast.makeText(getActivity(), "No tiene cocinas registradas", Toast.LENGTH_SHORT).show();
                    dismiss();
                    return;
                }
                idCocinas.clear();
                nombresCocinas.clear();
                // Entry 0 ("Sin cocina", id 0) lets a cook be left with no kitchen and shifts the
                // server's kitchens one position down.
                idCocinas.add(0);
                nombresCocinas.add("Sin cocina");
                idCocinas.addAll(ids);
                nombresCocinas.addAll(nombres);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, nombresCocinas);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinCocinas.setAdapter(adapter);
                // Example: the server returns ids [4, 7] and cocina is 7, so idCocinas is [0, 4,
                // 7] and position 2 is selected; for cocina 9 indexOf gives -1 and max selects
                // "Sin cocina".
                int actual = idCocinas.indexOf(cocina);
                spinCocinas.setSelection(Math.max(actual, 0));
            } else if (tipo == 2) {
                // aux is 2 only when the save reply was parsed; s is the last message and is empty
                // when the array was empty.
                if (aux == 2) {
                    Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
                    if (listener != null) {
                        listener.refrescarLista();
                    }
                    dismiss();
                } else {
                    Toast.makeText(getActivity(), "Ocurrio un error al asignar la cocina", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
