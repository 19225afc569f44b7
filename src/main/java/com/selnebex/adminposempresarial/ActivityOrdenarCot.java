package com.selnebex.adminposempresarial;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.Adaptador_CotOrden;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.insertar_datos_indice;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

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
 * Lists quotations and lets the user change a quotation's order index. Tapping a row opens the
 * bottom sheet, and Aceptar sends that row's id with the typed index.
 */
public class ActivityOrdenarCot extends AppCompatActivity implements Adaptador_CotOrden.cotizacionesListener {

    /**
     * Quotation IDs in the same order as the rows handed to the adapter, so a row position is also
     * an index into this list. A load swaps it in on the UI thread together with the adapter.
     */
    private ArrayList<String> id_Activos = new ArrayList<>();
    private final String IP = "https://www.ventaspos.example/wbsEmpresarial";
    private final String activos = IP + "/select_cotizaciones.php";
    private final String Update_Indice = IP + "/modificar_cotizacion.php";
    private Activity activity;
    private String id_2;
    private RecyclerView listaActivo;
    private Adaptador_CotOrden mAdapter;
    private ObtenerWebService Hiloconexion;
    private SwipeRefreshLayout swipe;
    private LinearLayout linearLayout;
    private EditText Edt_Indice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordenar_cot);

        activity = this;
        listaActivo = findViewById(R.id.catalogoCotizaciones);
        linearLayout = findViewById(R.id.Bottom_sheet_indice);
        Edt_Indice = findViewById(R.id.edt_Indice);

        View btn_Aceptar = findViewById(R.id.Aceptar);


        btn_Aceptar.setOnClickListener(view -> {
            //enviar solo orden
            Hiloconexion = new ObtenerWebService();
            // The index text is read here, before the field is cleared below, so clearing it does
            // not change the request. id_2 holds the id of the last row tapped.
            Hiloconexion.execute(Update_Indice, "2", id_2, Edt_Indice.getText().toString().trim());
            BottomSheetBehavior.from(linearLayout).setState(BottomSheetBehavior.STATE_COLLAPSED);
            Edt_Indice.setText("");
        });

        //Swipe refresh
        swipe = findViewById(R.id.refrescar);
        swipe.setOnRefreshListener(() -> {
            // Cargar los activos nuevamente
            Hiloconexion = new ObtenerWebService();
            Hiloconexion.execute(activos, "1", VistaCotizaciones.basedatos);
        });

        //Aqui inicio el hilio de peticiones https.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // A new task each time, because an AsyncTask instance can only be executed once.
        Hiloconexion = new ObtenerWebService();
        Hiloconexion.execute(activos, "1", VistaCotizaciones.basedatos);
    }

    @Override
    public void CotizacionesOrdenClick(int position) {
        //Abrir sheetdialog para cambio de indice
        BottomSheetBehavior.from(linearLayout).setState(BottomSheetBehavior.STATE_EXPANDED);
        // position indexes id_Activos, which is valid only while that list still matches the rows
        // on screen.
        id_2 = id_Activos.get(position);//solo obtener el id
    }

    /**
     * params: [0] endpoint URL; [1] "1" to load quotations or "2" to update an index. For "1", [2]
     * is the database name. For "2", [2] is the quotation id and [3] the new order.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * Outcome read by onPostExecute: 1 means the list loaded, 2 means the index was updated.
         * It stays 0 when the status was not 200, an exception was caught or the mode was unknown.
         */
        int aux;
        ArrayList<insertar_datos_indice> general;
        ArrayList<String> ids;

        @Override
        protected String doInBackground(String... params) { //se envio el url y 1 o 2 si es para cargar datos o actualizar indice.
            String ipAddress = params[0];
            String message = "";
            // Any value other than "1" or "2" returns null. A non-numeric value throws
            // NumberFormatException, which is not caught here.
            if (Integer.parseInt(params[1]) == 1) {//select cotizaciones
                HttpURLConnection con = null;
                try {
                    // Instrumented so Firebase Performance records the request.
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(ipAddress).openConnection());
                    con.setDoInput(true);
                    con.setDoOutput(true);

                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");

                    con.connect();
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("basedatos", params[2]);

                    // Enviar los datos
                    OutputStream os = con.getOutputStream();//salida
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));//codificacion
                    writer.write(jsonParam.toString());//convercion
                    writer.flush();
                    writer.close();//cerrar flujo de datos

                    int statusCode = con.getResponseCode();//codigo de respuesta del servidor

                    // Leer la respuesta
                    StringBuilder response = new StringBuilder();
                    if (statusCode == HttpURLConnection.HTTP_OK) {//codigo 200
                        String line;
                        BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        while ((line = br.readLine()) != null) {//leyendo si hay una respuesta de cualquier linea diferente de null
                            response.append(line);
                        }
                        br.close();
                        JSONObject jsrpta = new JSONObject(response.toString());
                        // Obtener el array JSON
                        JSONArray jsonArray = jsrpta.getJSONArray("Cotizacion");
                        // Iterar sobre el array JSON
                        ids = new ArrayList<>();//lista nueva para no duplicar cada cambio que se hace de pantalla o actualizacion swipe
                        // ids is filled in the same loop as this list, keeping both in step. If
                        // parsing fails partway, aux stays 0 and the rows on screen keep their ids.
                        general = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            //obtener los elementos del json
                            ids.add(jsonArray.getJSONObject(i).getString("ID"));
                            general.add(new insertar_datos_indice(jsonArray.getJSONObject(i).getString("Orden"),
                                    jsonArray.getJSONObject(i).getString("Asunto"),
                                    jsonArray.getJSONObject(i).getString("Alias"),
                                    "Cotización habilitada"));
                        }
                        mAdapter = new Adaptador_CotOrden(general, ActivityOrdenarCot.this);
                        // Set only after the whole array has parsed, so a partially built adapter
                        // is never attached.
                        aux = 1;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) con.disconnect();
                }
            } else if (Integer.parseInt(params[1]) == 2) {//actualizar indice de cotizaciones
                HttpURLConnection con = null;
                try {
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(ipAddress).openConnection());
                    con.setDoInput(true);
                    con.setDoOutput(true);

                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");

                    con.connect();
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("cotizacionid", params[2]);
                    jsonParam.put("orden", params[3]);

                    // Enviar los datos
                    OutputStream os = con.getOutputStream();//salida
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));//codificacion
                    writer.write(jsonParam.toString());//convercion
                    writer.flush();
                    writer.close();//cerrar flujo de datos

                    int statusCode = con.getResponseCode();//codigo de respuesta del servidor

                    // Leer la respuesta
                    StringBuilder response = new StringBuilder();
                    if (statusCode == HttpURLConnection.HTTP_OK) {//codigo 200
                        String line;
                        BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        while ((line = br.readLine()) != null) {//leyendo si hay una respuesta de cualquier linea diferente de null
                            response.append(line);
                        }
                        br.close();
                        JSONObject jsrpta = new JSONObject(response.toString());
                        // Obtener el array json
                        JSONArray jsonArray = jsrpta.getJSONArray("Cotizacion");
                        // Iterar con ayuda del objeto array json
                        for (int i = 0; i < jsonArray.length(); i++) {
                            //obtener los elementos del json
                            message = jsonArray.getJSONObject(i).getString("Mensaje");
                        }
                        // Only the last element's "Mensaje" is kept. With an empty array, message
                        // keeps its initial value.
                        aux = 2;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) con.disconnect();
                }
            } else {
                return null;
            }
            return message;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String resultado) {
            super.onPostExecute(resultado);
            switch (aux) {//llenando el reciclerview
                case 1:
                    DialogUtils.dismissProgressDialog(activity);
                    //Aqui modificamos la interfaz de la aplicación
                    //cerrar swipe
                    swipe.setRefreshing(false);
                    //Aqui cargamos el adaptador
                    RecyclerView.LayoutManager mLayoutManager;
                    mLayoutManager = new LinearLayoutManager(ActivityOrdenarCot.this);
                    listaActivo.setLayoutManager(mLayoutManager);
                    // The adapter was built on the background thread but is attached here, on the
                    // UI thread.
                    id_Activos = ids;
                    listaActivo.setAdapter(mAdapter);
                    break;
                // An update neither dismisses the progress dialog nor reloads the list, so the new
                // order shows only after the next swipe refresh.
                case 2:
                    //Aqui mostrar mensaje de actualización de indice
                    Toast.makeText(ActivityOrdenarCot.this, resultado, Toast.LENGTH_LONG).show();
                    break;
                // Reached on non-200 responses, caught exceptions and unknown modes, for loads and
                // updates alike. It hides the progress dialog and stops the swipe in every case.
                default:
                    DialogUtils.dismissProgressDialog(activity);
                    //cerrar swipe
                    swipe.setRefreshing(false);
                    //la peticion no se completo
                    Toast.makeText(ActivityOrdenarCot.this, "Error de conexión con el servidor", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
