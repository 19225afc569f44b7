/*
 * Shows the restaurant areas of the database passed in the launching intent, and opens DialogAreas
 * to edit a tapped area or to add a new one. ObtenerWebService posts the database name as JSON and
 * builds the area rows and a fresh adapter in the background. On the UI thread it then replaces
 * idArea and attaches that adapter together, so a tapped position looks up the matching area id.
 * The same download runs on start and on each swipe refresh.
 */
package com.selnebex.adminposempresarial;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.Adaptador_areasrest;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosareasrest;
import com.selnebex.adminposempresarial.Dialogo.DialogAreas;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestauranteAreas extends AppCompatActivity implements Adaptador_areasrest.areasListener {
    /**
     * Receives a POST whose JSON body holds basedatos, and answers with an Areas array.
     */
    private final String consultarAreas = "https://www.servidor.example/wbsEmpresarial/ObtenerAreas.php";
    private SwipeRefreshLayout swipe;
    private ProgressDialog progress;
    /**
     * Area ids in the order of the adapter rows; areasClick reads the id at the tapped position.
     */
    private final ArrayList<String> idArea = new ArrayList<>();
    private Adaptador_areasrest adaptador_areasrest;
    private RecyclerView lista;
    private String usuario;
    private String basedatos;
    private ObtenerWebService hiloconexion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurante_areas);
        Button atras = findViewById(R.id.btnmb);
        Bundle i2 = this.getIntent().getExtras();
        // The intent must carry extras with usuario and basedatos; both are passed on to every
        // DialogAreas opened here.
        usuario = i2.getString("usuario");
        basedatos = i2.getString("basedatos");
        swipe = findViewById(R.id.refresh);
        FloatingActionButton agregar = findViewById(R.id.agregarAreas);
        lista = findViewById(R.id.listaAreas);
        lista.setLayoutManager(new LinearLayoutManager(this.getApplicationContext()));

        swipe.setOnRefreshListener(() -> {
            // idArea is replaced in onPostExecute together with the adapter, so the ids keep
            // matching the visible rows while a refresh loads.
            hiloconexion = new ObtenerWebService();
            hiloconexion.execute(consultarAreas, "1", basedatos);
        });
        // The progress dialog is shown only for the first load; refreshes rely on the swipe
        // spinner, while onPostExecute dismisses the dialog every time.
        cargar();
        hiloconexion = new ObtenerWebService();
        // The third argument becomes the basedatos value of the JSON body.
        hiloconexion.execute(consultarAreas, "1", basedatos);
        atras.setOnClickListener(v -> RestauranteAreas.this.finish());
        // The add button opens the dialog with "0" in place of an area id.
        agregar.setOnClickListener(v -> new DialogAreas(usuario, basedatos, "0").show(getSupportFragmentManager(), "dialog Area"));
    }

    public void cargar() {
        progress = ProgressDialog.show(this, "Cargando", "Espera por favor...", true);
    }

    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        int aux = 0;
        /**
         * Ids collected during the download. The list is emptied on an exception so that a partly
         * parsed response is never shown.
         */
        ArrayList<String> general = new ArrayList<>();
        protected String doInBackground(String... params) {
            String cadena = params[0];
            int a = Integer.parseInt(params[1]);
            URL url;
            HttpURLConnection urlConnection = null;
            if (a == 1) {
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    // Enabling output lets the JSON body be written, which makes HttpURLConnection
                    // send the request as a POST.
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("basedatos", params[2]);
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    int respuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in)); // la introduzco en un BufferedReader
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);     // la paso a un String
                        }
                        reader.close();
                        JSONObject respuestaJSON = new JSONObject(result.toString()); //creo un JSONObject a partir del StringBuilder
                        // Each element must hold Area, Descripcion and Modifico strings. Area goes
                        // to the id list, and the other two go to the row that is shown.
                        JSONArray datos = respuestaJSON.getJSONArray("Areas");
                        ArrayList<datosareasrest> areasrest = new ArrayList<>();
                        for (int i = 0; i < datos.length(); i++) {
                              general.add(datos.getJSONObject(i).getString("Area"));
                              String nombre;
                              nombre = datos.getJSONObject(i).getString("Descripcion");
                              String modificado;
                              modificado = datos.getJSONObject(i).getString("Modifico");
                              areasrest.add(new datosareasrest(nombre, modificado));
                        }
                        // The adapter is built on the worker thread but attached only in
                        // onPostExecute.
                        adaptador_areasrest = new Adaptador_areasrest(areasrest,RestauranteAreas.this,RestauranteAreas.this);
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    general.clear();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                // aux becomes 1 even after a non-200 status or an exception, so whether general is
                // empty is what separates failure from success afterwards.
                aux = 1;
            }else return null;
            return "";
        }
        protected void onPreExecute() {
            super.onPreExecute();
        }
        protected void onPostExecute(String result) {
            // Reached only when the second argument is not 1, since every request path sets aux to
            // 1.
            if (aux != 1) {
                progress.dismiss();
                swipe.setRefreshing(false);
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            } else {
                progress.dismiss();
                swipe.setRefreshing(false);
                idArea.clear();
                idArea.addAll(general);
                // An empty list covers a non-200 status, an exception and an empty Areas array
                // alike; all three clear the list and show the same error toast.
                if(idArea.isEmpty()) {
                    lista.setAdapter(null);
                    Toast.makeText(getApplicationContext(),"Ocurrio un error",Toast.LENGTH_SHORT).show();
                }else {
                    lista.setAdapter(adaptador_areasrest);
                }
            }
        }
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
        protected void onCancelled(String result) {
            super.onCancelled(result);
        }
    }
    @Override
    public void areasClick(int position) {
        // Passes the id of the tapped area, taken from idArea at the same position as the adapter
        // row.
        new DialogAreas(usuario,basedatos,idArea.get(position)).show(getSupportFragmentManager(), "dialog Area");
    }
}
