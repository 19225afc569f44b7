package com.selnebex.adminposempresarial.Reporte_Ventas_Canceladas;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class lista_diario_cancelados extends Fragment {
    public String e;
    private Spinner Nombre;
    private String usuario;
    private ArrayList<String> general;
    private ArrayAdapter<String> almacen_adap;
    private Activity activity;
    /**
     * Column order must match the order of values in each row built by getUtilidad.
     */
    private final String[] headerUtilidad = {"Cuenta", "Cantidad" ,"Producto", "Importe"};
    /**
     * Written only by the report response and read by the PDF helpers; cleared at the start of
     * each report request.
     */
    private final ArrayList<ModeloVentasCanceladas> canceladas = new ArrayList<>();
    double totalVentacImp = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_lista_diario_cancelados, container, false);
        // Cached here because the Volley callbacks run later and use it to show toasts and build
        // the adapter.
        activity = getActivity();
        TextView textView = root.findViewById(R.id.tv_FechaCancelaciones);
        Button Diario =  root.findViewById(R.id.Generar_Cancelados);
        Nombre = root.findViewById(R.id.nombre_Canceladas);
        textView.setText(HoraInternetManager.getInstancia().obtenerFechaFormateada());

        // The request is asynchronous: until its response arrives the spinner has no adapter and
        // getSelectedItem returns null, which the click handler checks.
        obtenerUsuarios();

        Diario.setOnClickListener(view -> {
            // Covers a click before the user list has loaded, or after its request failed.
            if (Nombre.getSelectedItem() == null) {
                Toast.makeText(activity, "Error, No Se Han Cargado Los Usuarios", Toast.LENGTH_SHORT).show();
                return;
            }
            // The placeholder entry is sent to the server as an empty usuario; any other entry is
            // sent as the name shown.
            if (Nombre.getSelectedItem().toString().equals("Todos los Usuarios")) {
                usuario = "";
                ListaCancelados();
            } else {
                usuario = Nombre.getSelectedItem().toString();
                ListaCancelados();
            }
        });
        return root;
    }

    private void ListaCancelados(){
        // Cleared before sending, so the list holds only rows from this response; if the request
        // fails, it stays empty.
        canceladas.clear();
        // The response is expected to be a JSON object with a tdetalles array; each element
        // becomes one ModeloVentasCanceladas.
        final StringRequest request = new StringRequest(Request.Method.POST, "https://api.reportes.example/wbsEmpresarial/Reporte_Cancelados_Diario2.php", response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("tdetalles");
                for (int i = 0; i < jsonArray.length(); i++) {

                    // isNull is true for a missing key as well as a JSON null, so either one
                    // becomes an empty string and the getters never return null.
                    ModeloVentasCanceladas modeloCan = new ModeloVentasCanceladas(
                            jsonArray.getJSONObject(i).isNull("Cantidad")    ? "" : jsonArray.getJSONObject(i).getString("Cantidad"),
                            jsonArray.getJSONObject(i).isNull("Descripcion") ? "" : jsonArray.getJSONObject(i).getString("Descripcion"),
                            jsonArray.getJSONObject(i).isNull("Importe")     ? "" : jsonArray.getJSONObject(i).getString("Importe"),
                            jsonArray.getJSONObject(i).isNull("Cuenta")      ? "" : jsonArray.getJSONObject(i).getString("Cuenta"),
                            jsonArray.getJSONObject(i).isNull("Fecha")      ? "" : jsonArray.getJSONObject(i).getString("Fecha")
                    );
                    canceladas.add(modeloCan);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The list is empty when the array had no elements or the first element failed to
            // parse; a toast is shown instead of an empty PDF.
            if (canceladas.isEmpty()) {
                Toast.makeText(activity, "No Hay Información Para Mostrar", Toast.LENGTH_LONG).show();
            } else {
               creaPDFUtilidad();
            }}, error -> {
            Toast.makeText(activity, "Error, No Se Pudo Obtener El Reporte", Toast.LENGTH_LONG).show();
        })       {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("usuario", usuario);
                parametros.put("basededatos", lista_cancelados.basedatos);
                return parametros;
            }
        };
        // The request goes on the shared queue, and Volley delivers its callbacks on the main
        // thread, where the toasts and the PDF are built.
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    public void obtenerUsuarios() {
        // The response is expected to be an object whose insertar array holds objects with a
        // NombreUsuario field.
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.reportes.example/wbsEmpresarial/select_usuarioVoley.php", response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("insertar");
                // The list is rebuilt on each response, with the placeholder at index 0 so the
                // spinner selects it by default.
                general = new ArrayList<>();
                general.add("Todos los Usuarios");
                for (int i = 0; i < jsonArray.length(); i++) {
                    general.add(jsonArray.getJSONObject(i).getString("NombreUsuario"));
                }
                almacen_adap = new ArrayAdapter<>(activity.getApplicationContext(), R.layout.spinner_item_datos, general);
                Nombre.setAdapter(almacen_adap);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            Toast.makeText(activity, "Error, No Se Pudieron Obtener Los Usuarios", Toast.LENGTH_LONG).show();
        })       {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", lista_cancelados.basedatos);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Steps run in order: open, title, table, total, close, then view. The table and the total
     * both read canceladas as it is at call time.
     */
    public void creaPDFUtilidad()  {
        PlantillaPDF pdfUtilidad = new PlantillaPDF(activity, "Reporte Ticket Cancelados Diarios");
        pdfUtilidad.openDocument();
        pdfUtilidad.addTitle("Reporte tickets detallado", "", HoraInternetManager.getInstancia().obtenerFechaFormateada());
        pdfUtilidad.createTable(headerUtilidad, getUtilidad());
        pdfUtilidad.addParagraph1("Total: $" + Herramientas.StringFormatterNumber(getTotalVentacImp()));
        pdfUtilidad.closeDocument();
        pdfUtilidad.viewPDF();
    }

    /**
     * Builds one String[] per model in headerUtilidad order; values are copied as received, so
     * empty strings show as blank cells.
     */
    private ArrayList<String[]> getUtilidad(){
        ArrayList<String[]> rows = new ArrayList<>();
        for (int i=0; i<canceladas.size(); i++){
            rows.add(new String[]{(canceladas.get(i)).getCuenta(), (canceladas.get(i)).getCantidad(), (canceladas.get(i)).getProducto(), (canceladas.get(i)).getImporte()});
        }
        return rows;
    }
    /**
     * Resets the field first so repeated calls do not accumulate. The "" stored for a null Importe
     * is skipped; any other must parse as a number or Double.parseDouble throws. Example: "12.50"
     * and "7.5" give 20.0.
     */
    public double getTotalVentacImp() {
        totalVentacImp = 0.0;
        for (int i=0; i<canceladas.size(); i++){
            if ((canceladas.get(i)).getImporte().isEmpty()) {
                continue;
            }
            totalVentacImp = totalVentacImp + Double.parseDouble((canceladas.get(i)).getImporte());
        }
        return  totalVentacImp;
    }

    /**
     * Takes a URL and a mode flag. For mode 1 it reads a Usuario array in the background into its
     * own list and adapter, which shadow the fragment's fields, and sets aux to 1. onPostExecute,
     * on the main thread, attaches that adapter to the spinner only when aux is 1.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        int aux;
        ArrayList<String> general;
        ArrayAdapter<String> almacen_adap;

        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            // params[1] must parse as an int or NumberFormatException is thrown; any value other
            // than 1 returns null without connecting.
            if (Integer.parseInt(params[1]) == 1) {
                HttpURLConnection connection = null;
                try {
                    //crear url y conectar
                    URL url = new URL(cadena);
                    // Wraps the connection so Firebase Performance Monitoring records it.
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int response = connection.getResponseCode();
                    StringBuilder responseBuilder = new StringBuilder();
                    // With any status other than 200, aux stays 0, so onPostExecute leaves the
                    // spinner as it is.
                    if (response == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String linea;
                        // readLine strips line breaks, so the lines are joined with no separator
                        // before being parsed as JSON.
                        while ((linea = reader.readLine()) != null) {
                            responseBuilder.append(linea);
                        }
                        reader.close();
                        JSONObject respuestaJSON = new JSONObject(String.valueOf(responseBuilder));
                        // The value is discarded, but a missing estado key throws here and skips
                        // building the adapter.
                        respuestaJSON.getString("estado");
                        JSONArray JSONUsuari = respuestaJSON.getJSONArray("Usuario");
                        general = new ArrayList<>();
                        general.add("Todos los Cajeros");
                        for (int i = 0; i < JSONUsuari.length(); i++) {
                            general.add(JSONUsuari.getJSONObject(i).getString("Usuario"));
                        }
                        // The adapter is only built in the background; it is attached to the view
                        // in onPostExecute.
                        almacen_adap = new ArrayAdapter<>(getActivity()
                                .getApplicationContext(), R.layout.spinner_item_datos, general);
                        aux = 1;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success and after a caught exception alike.
                    if (connection != null) connection.disconnect();
                }
            } else {
                return null;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            if (aux == 1) {
                Nombre.setAdapter(almacen_adap);
            } else {
                if (aux == 3) {
                    Toast.makeText(getActivity().getApplicationContext(), "Error, no se han realizado cortes este día", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }

}
