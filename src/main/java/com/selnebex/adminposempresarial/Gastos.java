/*
 * Shows a list of expense types loaded from a web service and lets the user add a new one or
 * rename an existing one through DialogTipoGastos. Each request runs in a fresh ObtenerWebService
 * task: option "1" posts the database name and fills the list, and option "2" posts an id, a
 * description and the database name, then shows the server's message. The background step records
 * its outcome in aux, and onPostExecute picks the UI update from it. The row ids are kept in
 * idGastos in the same order as the adapter's rows, so a tapped position maps to its id.
 */
package com.selnebex.adminposempresarial;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.AdaptadorGastos;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosgastos;
import com.selnebex.adminposempresarial.Dialogo.DialogTipoGastos;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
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

/**
 * Activity que gestiona la visualización y registro de los tipos de gastos
 */
public class Gastos extends AppCompatActivity implements DialogTipoGastos.DialogTipoGastosListener, AdaptadorGastos.OnNoteListener {

    //Propiedades
    private ObtenerWebService hiloconexion;
    /**
     * Its own spinner shows refreshes started by a swipe; the progress dialog is used for the
     * first load and for saves.
     */
    private SwipeRefreshLayout swipe;
    private RecyclerView lista;
    private AdaptadorGastos adaptadorGastos;
    private final ArrayList<String> descripcionRetiros = new ArrayList<>();
    /**
     * Ids of the listed types, in row order; replaced only on the UI thread once a load succeeds.
     */
    private final ArrayList<String> idGastos = new ArrayList<>();
    /**
     * Value sent as "gasto" on save: "0" when the add button opened the dialog, otherwise the id
     * of the tapped row.
     */
    private String insercion;
    /**
     * Outcome code shared between the task's two threads: 0 means failure or not finished, 1 means
     * the list was loaded and 2 means the save answered with HTTP 200.
     */
    private int aux=0;
    private final String consultarGastos ="https://www.servidor.example/wbsEmpresarial/obtener_tiposGastos.php";
    private Activity activity;
    private String basedatos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        setContentView(R.layout.activity_gastos);
        // The launching intent must carry extras holding "basedatos"; if getExtras() returns null
        // this line throws. The name is sent with every request.
        basedatos = getIntent().getExtras().getString("basedatos");
        swipe = findViewById(R.id.refresh);

        FloatingActionButton flotante = findViewById(R.id.añadir_c);
        flotante.setOnClickListener(view -> {
            insercion="0";
            DialogTipoGastos tipoGastos = new DialogTipoGastos();
            tipoGastos.show(getSupportFragmentManager(),"dialog Tipo Gastos");
        });

        Button btnHome = findViewById(R.id.btnhomegastos);


        lista = findViewById(R.id.listaGastos);
        // A span count of 1 gives a single-column list.
        lista.setLayoutManager(new GridLayoutManager(getApplicationContext(),1));

        swipe.setOnRefreshListener(() -> {
            // An AsyncTask can run only once, so each refresh builds a new task, which also starts
            // with an empty ids list.
            hiloconexion = new ObtenerWebService();
            hiloconexion.execute(consultarGastos, "1", basedatos);
        });
        // Shown only for the first load; onPostExecute dismisses it on every branch.
        DialogUtils.showProgressDialog(activity,"Cargando", "Espera por favor...");
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute(consultarGastos, "1", basedatos);
        btnHome.setOnClickListener(view -> finish());

    }

    @Override
    public void tipoGasto(String tipo) {
        DialogUtils.showProgressDialog(activity,"Cargando", "Espera por favor...");
        hiloconexion = new ObtenerWebService();
        // Called back by the dialog with the typed description; insercion still holds the value
        // set when the dialog was opened.
        hiloconexion.execute("https://www.servidor.example/wbsEmpresarial/tiposGastos.php","2", insercion, tipo, basedatos);
    }

    @Override
    public void onNoteClick(int posicion) {
        // The position indexes idGastos directly; this holds because idGastos and the adapter's
        // list are filled in the same loop and order. The selected id replaces "0", so the dialog
        // then edits an existing type.
        insercion= idGastos.get(posicion);
        DialogTipoGastos tipoGastos = new DialogTipoGastos();
        tipoGastos.show(getSupportFragmentManager(),"dialog Tipo Retiros");
    }

    /**
     * Tarea asíncrona que consulta y registra los tipos de gastos en el servidor
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {
        // Ids read off the UI thread; copied into idGastos in onPostExecute.
        private final ArrayList<String> ids = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {

            //DECLARACIÓN DE VARIABLES
            String cadena = params[0];
            // "1" selects the load branch and "2" the save branch; a non-numeric value throws
            // NumberFormatException here.
            int opcion = Integer.parseInt(params[1]);
            String respuesta = "";
            URL url = null;

            //Condicional que permite obtener los datos del servidor y cargarlos en la lista
            if(opcion==1){
                HttpURLConnection connect = null;
                try {
                    url = new URL(cadena);
                    // The wrapper lets Firebase Performance Monitoring trace this request; the
                    // connection is otherwise used as a plain HttpURLConnection.
                    connect = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connect.setDoInput(true);
                    // Enabling output makes this a POST carrying the JSON body written below.
                    connect.setDoOutput(true);
                    connect.setUseCaches(false);
                    connect.setRequestProperty("Content-Type", "application/json");
                    connect.setRequestProperty("Accept", "application/json");
                    connect.connect();

                    //PASAR PARÁMETROS
                    JSONObject parametros= new JSONObject();
                    // The load request's body holds only the database name, taken from params[2].
                    parametros.put("basedatos",params[2]);

                    OutputStream output = connect.getOutputStream();
                    BufferedWriter write = new BufferedWriter(new OutputStreamWriter(output, StandardCharsets.UTF_8));
                    write.write(parametros.toString());
                    write.flush();
                    write.close();

                    //BAJAR DATOS DEL SERVIDOR
                    int respuestaServidor=connect.getResponseCode();
                    StringBuilder parsed= new StringBuilder();
                    String line;

                    // Only HTTP 200 is parsed; any other code leaves aux at 0, so onPostExecute
                    // shows the error toast.
                    if(respuestaServidor==HttpURLConnection.HTTP_OK){
                        InputStream in = new BufferedInputStream(connect.getInputStream());

                        BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
                        while( ( line = buffer.readLine()) !=null){
                            parsed.append(line);
                        }
                        buffer.close();
                        JSONObject respuestaJSON = new JSONObject(parsed.toString());
                        JSONArray resultJSON = respuestaJSON.getJSONArray("gastos");

                        ArrayList<datosgastos> lista = new ArrayList<>();
                        descripcionRetiros.clear();
                        for(int i =0; i<resultJSON.length(); i++){
                            // Each element gives one id and one row at the same index; for example
                            // {"Gasto":"7","Descripcion":"Luz"} adds "7" to ids and a row reading
                            // "Luz", which keeps onNoteClick's position lookup valid.
                            ids.add(resultJSON.getJSONObject(i).getString("Gasto"));
                            String retiro =resultJSON.getJSONObject(i).getString("Descripcion");
                            lista.add(new datosgastos(retiro));
                        }
                        // The adapter is built here but attached to the RecyclerView only in
                        // onPostExecute, on the UI thread.
                        adaptadorGastos = new AdaptadorGastos(lista, Gastos.this);
                        // Set only after the whole array parsed; a JSONException partway through
                        // leaves aux at 0, and the partly filled ids are never copied.
                        aux=1;
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connect != null) connect.disconnect();
                }
                return "";
            }else if(Integer.parseInt(params[1])==2){
                HttpURLConnection connect = null;
                try {
                    url = new URL(cadena);
                    connect = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connect.setDoInput(true);
                    connect.setDoOutput(true);
                    connect.setUseCaches(false);
                    connect.setRequestProperty("Content-Type", "application/json");
                    connect.setRequestProperty("Accept", "application/json");
                    connect.connect();

                    //PASAR PARÁMETROS
                    JSONObject parametros= new JSONObject();
                    // Carries insercion: "0" for a new type or the selected id for an edit.
                    parametros.put("gasto",params[2]);
                    parametros.put("descripcion",params[3]);
                    parametros.put("basedatos",params[4]);
                    OutputStream output = connect.getOutputStream();
                    BufferedWriter write = new BufferedWriter(new OutputStreamWriter(output, StandardCharsets.UTF_8));
                    write.write(parametros.toString());
                    write.flush();
                    write.close();

                    //BAJAR DATOS DEL SERVIDOR
                    int respuestaServidor=connect.getResponseCode();
                    StringBuilder parsed= new StringBuilder();
                    String line;

                    if(respuestaServidor==HttpURLConnection.HTTP_OK){
                        InputStream in = new BufferedInputStream(connect.getInputStream());

                        BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
                        while( ( line = buffer.readLine()) !=null){
                            parsed.append(line);
                        }
                        buffer.close();
                        JSONObject respuestaJSON = new JSONObject(parsed.toString());
                        JSONArray resultJSON = respuestaJSON.getJSONArray("gastos");

                        // Each pass overwrites respuesta, so only the last element's "Mensaje" is
                        // kept; with an empty array it stays "" while aux still becomes 2, and the
                        // toast shows empty text.
                        for(int i =0; i<resultJSON.length(); i++){
                            respuesta =resultJSON.getJSONObject(i).getString("Mensaje");
                        }
                        aux=2;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connect != null) connect.disconnect();
                }
                // On failure this returns "" and aux stays 0, so the default branch shows its own
                // message instead.
                return respuesta;
            }
            // Reached for any option other than 1 or 2; aux is still 0 from onPreExecute, so the
            // default branch handles it.
            return null;
        }

        //INICIO DE LA EJECUCIÓN EN SEGUNDO PLANO
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // No result until this request ends well.
            aux=0;
        }

        //FINALIZACIÓN DE LA EJECUCIÓN EN SEGUNDO PLANO
        @Override
        protected void onPostExecute(String respuesta) {
            // Runs on the UI thread after doInBackground, reading the aux value it left behind.
            switch (aux) {
                case 1:
                    DialogUtils.dismissProgressDialog(activity);
                    swipe.setRefreshing(false);
                    // Clearing before addAll replaces the old ids instead of appending, keeping
                    // them aligned with the new adapter's rows.
                    idGastos.clear();
                    idGastos.addAll(ids);
                    lista.setAdapter(adaptadorGastos);
                    break;
                case 2:
                    // A save does not reload the list; the rows stay as they were until the next
                    // load or swipe.
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(getApplicationContext(),respuesta,Toast.LENGTH_SHORT).show();
                    break;
                default:
                    // Also stops the swipe spinner, because a failed load may have been started by
                    // a swipe.
                    DialogUtils.dismissProgressDialog(activity);
                    swipe.setRefreshing(false);
                    Toast.makeText(getApplicationContext(),"No se pudo completar la operacion", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        //EJECUTAR MIENTRAS SE EJECUTA DOINBACKGROUND()
        @Override
        protected void onProgressUpdate(Void... values) {
            // doInBackground never calls publishProgress, so this only calls the superclass.
            super.onProgressUpdate(values);
        }

        //SE EJECUTA SI LA TAREA SE CANCELA
        @Override
        protected void onCancelled(String s) {

            // No shown code cancels the task; this only calls the superclass.
            super.onCancelled(s);
        }
    }

}
