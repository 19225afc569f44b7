/*
 * Shows a restaurant's tables grouped by area, fetched as JSON from a remote PHP service. On
 * creation it requests the area list (mode "1") to fill the spinner, and each spinner selection or
 * swipe refresh requests that area's tables (mode "2") for a one-column list. Both requests run on
 * the same AsyncTask subclass: the mode string picks the request body and response key, and its
 * aux field tells onPostExecute which views to update. idArea and idMesas hold server ids in the
 * same order as spinner and list positions, so a position maps straight to an id; a table tap or
 * the FAB opens DialogMesas.
 */
package com.selnebex.adminposempresarial;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.AdaptadorMesas;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosMesas;
import com.selnebex.adminposempresarial.Dialogo.DialogMesas;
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

public class RestauranteMesas extends AppCompatActivity implements AdaptadorMesas.mesasListaListener{

    private RecyclerView lista;
    private ProgressDialog progress;
    private SwipeRefreshLayout refresh;
    private AdaptadorMesas adaptadorMesas;
    private String usuario, basedatos;

    /**
     * Base address; each endpoint name is appended to it.
     */
    private final String ip="https://www.servidor-pos.example/wbsEmpresarial/";
    private final String consultaMesas = ip + "ObtenerMesas.php";
    private ArrayAdapter<String> adapterspinner;
    private Spinner spin;
    /**
     * Area ids, one per spinner entry at the same index, appended by the area request on the
     * worker thread.
     */
    private final ArrayList<String> idArea=new ArrayList<>();
    /**
     * Table ids, one per list row at the same index, replaced as a whole each time a table request
     * finishes.
     */
    private final ArrayList<String> idMesas=new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurante_mesas);
        Button atras=findViewById(R.id.btnme);

        // Both extras are read without a null check, so the activity must be started with an
        // extras bundle holding them.
        usuario= getIntent().getExtras().getString("usuario");
        basedatos= getIntent().getExtras().getString("basedatos");
        spin=findViewById(R.id.area);
        refresh=findViewById(R.id.refrescar);
        lista=findViewById(R.id.mesas);
        // A span count of 1 makes the grid a single column.
        lista.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
        FloatingActionButton agregar=findViewById(R.id.agregarMesa);

        // The spinner gets its adapter only after the areas load; its first selection then fires
        // this listener, so the first area's tables load without a separate call.
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                // A new progress dialog per selection; the table branch of onPostExecute dismisses
                // it.
                cargar();
                // Mode "2" arguments are URL, mode, area id, database. Spinner position i is a
                // valid idArea index because both were filled in one loop.
                new ObtenerWebService().execute(consultaMesas, "2", idArea.get(i), basedatos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Reloads the current area without calling cargar(); the swipe indicator is the only
        // feedback and is stopped in onPostExecute. Before the areas have loaded (or when they
        // failed to) no area is selected, and the indicator is only stopped.
        refresh.setOnRefreshListener(() -> {
            if (spin.getSelectedItemPosition() < 0) {
                refresh.setRefreshing(false);
                return;
            }
            new ObtenerWebService().execute(consultaMesas, "2", idArea.get(spin.getSelectedItemPosition()), basedatos);
        });

        cargar();
        // Mode "1" takes the database as its third argument, where mode "2" takes the area id.
        new ObtenerWebService()
                .execute(ip + "ObtenerAreas.php", "1", basedatos);

        //oyentes
        //boton atras
        atras.setOnClickListener(view -> finish());

        //boton FAB
        agregar.setOnClickListener(view -> {
            // "0" is passed as the table id when adding, where a tap passes a real id; the current
            // spinner position is passed as well.
            DialogMesas dialogMesas=new DialogMesas(usuario, basedatos, "0", spin.getSelectedItemPosition());
            dialogMesas.show(getSupportFragmentManager(), "dialog Mesa");
        });
    }

    public void cargar(){
        // The field keeps only the latest dialog, so onPostExecute can dismiss only that one.
        progress = ProgressDialog.show(this,"Cargando", "Espera por favor...", true);
    }

    @Override
    public void mesasListClick(int posicion) {
        // The adapter's position indexes idMesas because both come from the same response loop in
        // the same order.
        DialogMesas dialogMesas=new DialogMesas(usuario, basedatos, idMesas.get(posicion), spin.getSelectedItemPosition());
        dialogMesas.show(getSupportFragmentManager(), "dialog Mesa");
    }

    /**
     * strings[1] selects the request: "1" loads areas, "2" loads tables. aux records which branch
     * ran, for onPostExecute; it stays 0 for any other mode.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String>{
        int aux=0;
        /**
         * Area descriptions for the spinner, built only when the area response is 200.
         */
        ArrayList<String> general;
        // Table ids read by this task; copied into idMesas in onPostExecute, on the UI thread.
        ArrayList<String> mesas = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {
            String cadena=strings[0];
            URL url;
            HttpURLConnection conection = null;
            int respuesta;
            JSONObject jsonObject;

            // parseInt throws NumberFormatException on a non-numeric mode; this activity passes
            // only "1" or "2".
            if(Integer.parseInt(strings[1])==1){
                try {
                    url=(new URL(cadena));
                    // Wraps the connection so Firebase Performance Monitoring records the request.
                    conection=(HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conection.setDoInput(true);
                    // Output is enabled so the JSON body can be written; HttpURLConnection then
                    // sends the request as a POST.
                    conection.setDoOutput(true);
                    conection.setUseCaches(false);
                    conection.setRequestProperty("Content-Type", "application/json");
                    conection.setRequestProperty("Accept", "application/json");

                    conection.connect();

                    jsonObject=new JSONObject();
                    jsonObject.put("basedatos", strings[2]);

                    OutputStream os= conection.getOutputStream();
                    BufferedWriter writer= new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonObject.toString());
                    writer.flush();
                    writer.close();

                    // Reading the status sends the body and waits. On any code but 200 nothing is
                    // parsed and idArea and adapterspinner stay as they were.
                    respuesta=conection.getResponseCode();
                    StringBuilder result= new StringBuilder();

                    if(respuesta==HttpURLConnection.HTTP_OK){
                        InputStream in=new BufferedInputStream(conection.getInputStream());
                        BufferedReader reader= new BufferedReader(new InputStreamReader(in));

                        String line;
                        // Lines are joined without separators; JSON parsing does not need the line
                        // breaks.
                        while ((line=reader.readLine()) != null){
                            result.append(line);
                        }
                        reader.close();
                        jsonObject=new JSONObject(result.toString());
                        JSONArray jsonArray = jsonObject.getJSONArray("Areas");
                        general=new ArrayList<>();
                        // Each element adds its id and description at the same index. For example,
                        // element 0 {"Area":"5","Descripcion":"Terraza"} puts "5" at idArea[0] and
                        // "Terraza" at spinner position 0.
                        for(int i=0; i<jsonArray.length(); i++){
                            idArea.add(jsonArray.getJSONObject(i).getString("Area"));
                            general.add(jsonArray.getJSONObject(i).getString("Descripcion"));
                        }
                        adapterspinner = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_pais_estado_ciudad, general);
                    }
                } catch (JSONException | IOException e) {
                    // Network and parse errors are only logged; aux is still set below, so
                    // onPostExecute sees an empty idArea and reports an error.
                    e.printStackTrace();
                } finally {
                    if (conection != null) conection.disconnect();
                }
                // Set after the try, so the area branch of onPostExecute runs whether or not the
                // request worked.
                aux=1;
                return "";

            }else if(Integer.parseInt(strings[1])==2){
                try {
                    url=(new URL(cadena));
                    conection=(HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conection.setDoInput(true);
                    conection.setDoOutput(true);
                    conection.setUseCaches(false);
                    conection.setRequestProperty("Content-Type", "application/json");
                    conection.setRequestProperty("Accept", "application/json");

                    conection.connect();

                    jsonObject=new JSONObject();
                    // The table query sends the area id together with the database name.
                    jsonObject.put("area", strings[2]);
                    jsonObject.put("basedatos", strings[3]);

                    OutputStream os= conection.getOutputStream();
                    BufferedWriter writer= new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonObject.toString());
                    writer.flush();
                    writer.close();

                    respuesta=conection.getResponseCode();
                    StringBuilder result= new StringBuilder();

                    if(respuesta==HttpURLConnection.HTTP_OK){
                        InputStream in=new BufferedInputStream(conection.getInputStream());
                        BufferedReader reader= new BufferedReader(new InputStreamReader(in));

                        String line;
                        while ((line=reader.readLine()) != null){
                            result.append(line);
                        }
                        reader.close();
                        jsonObject=new JSONObject(result.toString());
                        JSONArray jsonArray = jsonObject.getJSONArray("Mesas");
                        ArrayList<datosMesas> datosMesasArrayList=new ArrayList<>();
                        for(int i=0; i<jsonArray.length(); i++) {
                            // Ids go to the task's own list and descriptions to the adapter's data
                            // in the same order, keeping list position and idMesas index aligned.
                            mesas.add(jsonArray.getJSONObject(i).getString("Mesa"));
                            String descripcion = jsonArray.getJSONObject(i).getString("Descripcion");
                            datosMesasArrayList.add(new datosMesas(descripcion));
                        }
                        // The activity serves as both the adapter's context and its click
                        // listener, which routes taps to mesasListClick.
                        adaptadorMesas=new AdaptadorMesas(datosMesasArrayList, RestauranteMesas.this, RestauranteMesas.this);
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conection != null) conection.disconnect();
                }
                // As in mode 1, set even on failure; mesas is then empty and the table branch
                // shows its empty message.
                aux=2;
                return "";

            }
            // Reached only for an unknown mode; aux stays 0, so onPostExecute takes the default
            // branch with this null.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {

            switch (aux){
                case 1:
                    // Dismisses the dialog shown in onCreate before the area request.
                    progress.dismiss();
                    // An empty list covers a failed request, a non-200 reply and an empty area
                    // array, since ids are added only after a successful parse.
                    if(idArea.isEmpty()){
                        spin.setAdapter(null);
                        Toast.makeText(getApplicationContext(), "Ocurrio un error", Toast.LENGTH_SHORT).show();
                    }else {
                        spin.setAdapter(adapterspinner);
                    }
                    break;
                case 2:
                    // Clearing before copying keeps ids of an earlier area from lingering past the
                    // new rows.
                    idMesas.clear();
                    idMesas.addAll(mesas);
                    // A swipe refresh shows no new dialog, so this dismisses the one from the last
                    // load again, while setRefreshing stops the swipe spinner.
                    progress.dismiss();
                    refresh.setRefreshing(false);
                    // Failure and a genuinely empty area both land here and clear the list.
                    if(idMesas.isEmpty()){
                        lista.setAdapter(null);
                        Toast.makeText(getApplicationContext(), "no hay mesas en esa area", Toast.LENGTH_SHORT).show();
                    }else {
                        lista.setAdapter(adaptadorMesas);
                    }
                    break;

                default:
                    // Also stops both indicators, so an unknown mode does not leave a dialog or
                    // swipe spinner running.
                    progress.dismiss();
                    refresh.setRefreshing(false);
                    Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                    break;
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
