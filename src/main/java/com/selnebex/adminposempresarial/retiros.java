/*
 * Lists the withdrawal entries for the database named in the launching intent, and lets the user
 * send a description for an entry through DialogTipoRetiros. ObtenerWebService runs both requests
 * off the main thread. Action 1 posts basedatos to obtenerRetiros.php and parses the retiros array
 * into ids and display rows. Action 2 posts a Retiro value, a description and basedatos to
 * tiposRetiros.php and returns its message. The insercion field carries state between calls: the
 * floating button sets it to "0", a row tap sets it to that row's id, and tipoRetiro sends it once
 * the dialog reports a description.
 */
package com.selnebex.adminposempresarial;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.Adaptadorretiroefectivo;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosretiroefectivo;
import com.selnebex.adminposempresarial.Dialogo.DialogTipoRetiros;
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

public class retiros extends AppCompatActivity implements DialogTipoRetiros.DialogTipoRetirosListener, Adaptadorretiroefectivo.OnNoteListener {


    /**
     * insercion is the Retiro value sent with the next description; basedatos comes from the
     * intent and goes with every request.
     */
    private String insercion,basedatos;

    private Button btnhome;

    private SwipeRefreshLayout swipe;

    private ProgressDialog progress;

    private ObtenerWebService hiloconexion;

    /**
     * descripcionRetiros is rebuilt in doInBackground; idRetiros changes only on the main thread
     * and is indexed by list position in onNoteClick.
     */
    private final ArrayList<String> descripcionRetiros= new ArrayList<>();
    private final ArrayList<String> idRetiros= new ArrayList<>();

    private final String consultarRetiros="https://www.servidor.example/wbsEmpresarial/obtenerRetiros.php";

    private RecyclerView lista;
    private Adaptadorretiroefectivo adapterefectivo;
    /**
     * Backing list shared with adapterefectivo; onPostExecute refills it in place so the same
     * adapter sees the new rows.
     */
    private final ArrayList<datosretiroefectivo>listadatos= new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retiros);


        // getExtras() must be non-null; a launch without extras fails here with
        // NullPointerException.
        Bundle datos = this.getIntent().getExtras();
        basedatos=datos.getString("basedatos");

        btnhome=findViewById(R.id.btnhomeretiros);
        swipe=findViewById(R.id.refresh);


        FloatingActionButton registrartt=findViewById(R.id.añadir_c);
        registrartt.setOnClickListener(view -> {

            // Setting "0" before the dialog opens makes tipoRetiro send 0 as the Retiro value for
            // descriptions entered from this button.
            insercion="0";
            DialogTipoRetiros dialog=new DialogTipoRetiros();
            dialog.show(getSupportFragmentManager(),"dialog Tipo Retiros");
        });


        lista=findViewById(R.id.listaRetiros);
        lista.setLayoutManager(new GridLayoutManager(getApplicationContext(),1));


        // A pull to refresh reruns action 1 without opening a new progress dialog; onPostExecute
        // stops the spinner in case 1 and in the default branch.
        swipe.setOnRefreshListener(() -> {
            hiloconexion = new ObtenerWebService();
            String action = "1";
            hiloconexion.execute(consultarRetiros, action,basedatos); //String... parametros=params que recibe doInBackground
        });


        // cargar() runs before the first request so progress exists when onPostExecute dismisses
        // it. Creating adapterefectivo after execute still works because onPostExecute runs on the
        // main thread only after onCreate returns.
        cargar();
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute(consultarRetiros, "1",basedatos); //String... parametros=params que recibe doInBackground
        adapterefectivo=new Adaptadorretiroefectivo(listadatos,this);


        btnhome.setOnClickListener(view -> finish());

    }

    /**
     * Opens an indeterminate progress dialog and stores it in progress, replacing any earlier
     * reference.
     */
    public void cargar(){

        progress=ProgressDialog.show(this, "Cargando", "Espera por favor...", true);

    }

    @Override
    public void tipoRetiro(String descripcion) {
        cargar();
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute("https://www.servidor.example/wbsEmpresarial/tiposRetiros.php", "2",insercion,descripcion,basedatos); //String... parametros=params que recibe doInBackground

    }

    @Override
    public void onNoteClick(int position) {

        // Maps the tapped position to the id from the same response element: position 2 gives the
        // Retiro value of the third element of the last loaded array.
        insercion=idRetiros.get(position);
        DialogTipoRetiros dialog=new DialogTipoRetiros();
        dialog.show(getSupportFragmentManager(),"dialog Tipo Retiros");

    }




/*****************************************************************************************
 * **************************** CONEXION CON EL WEBSERVICE *******************************
 *****************************************************************************************/


    public class ObtenerWebService extends AsyncTask<String,Void,String> {
        // Each request's own result, so a failed one does not pass for the one before it.
        private int aux=0;
        // Rows read off the UI thread; copied into idRetiros and listadatos in onPostExecute.
        private final ArrayList<String> ids= new ArrayList<>();
        private final ArrayList<datosretiroefectivo> datos= new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String cadena2 = params[0];
            // params[1] selects the request: 1 loads the list, 2 sends a description, and any
            // other value returns null with aux at 0, which ends in the default failure toast.
            int tipo = Integer.parseInt(params[1]);
            String cade;
            String devuelve="";
            URL url;

            if (tipo==1) {

                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena2);
                    connection =  (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setDoInput(true);
                    // setDoOutput(true) turns the request into a POST carrying the JSON body
                    // written below.
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type","application/json");
                    connection.setRequestProperty("Accept","application/json");
                    connection.connect();

                    String valor1=params[2];//basedatos

                    JSONObject datosJson = new JSONObject();
                    datosJson.put("basedatos",valor1);


                    OutputStream outputStream = connection.getOutputStream();
                    BufferedWriter bufferedWriter= new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                    bufferedWriter.write(datosJson.toString());
                    bufferedWriter.flush();
                    bufferedWriter.close();


                    int response_code = connection.getResponseCode();

                    if(response_code == HttpURLConnection.HTTP_OK){

                        InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder result = new StringBuilder();
                        while ((cade = reader.readLine()) != null)
                            result.append(cade);
                        reader.close();

                        // A 200 reply must be a JSON object with a retiros array; a missing key
                        // throws JSONException and leaves aux at 0.
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultJSON = respuestaJSON.getJSONArray("retiros");

                        // Cleared first so a refresh replaces the descriptions rather than adding
                        // to them.
                        descripcionRetiros.clear();
                        for (int i=0; i<resultJSON.length(); i++){
                            // Index i of ids, descripcionRetiros and datos all come from element
                            // i, which keeps each list position aligned with its id.
                            ids.add(resultJSON.getJSONObject(i).getString("Retiro"));
                            descripcionRetiros.add(resultJSON.getJSONObject(i).getString("Descripcion"));
                            datos.add(new datosretiroefectivo(resultJSON.getJSONObject(i).getString("Descripcion")));
                        }
                        // Set only after the whole array is read, so a failure partway through
                        // leaves aux at 0 and the partly filled rows are never shown.
                        aux=1;
                    }
                } catch ( IOException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }

            }else if(Integer.parseInt(params[1])==2){

                HttpURLConnection connection = null;
                try {

                    url = new URL(cadena2);
                    connection =  (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type","application/json");
                    connection.setRequestProperty("Accept","application/json");
                    connection.connect();
                    String valor1=params[2];
                    String valor2=params[3];
                    String valor3=params[4];
                    JSONObject datosJson = new JSONObject();
                    datosJson.put("Retiro",valor1);
                    datosJson.put("descripcion",valor2);
                    datosJson.put("basedatos",valor3);


                    OutputStream outputStream = connection.getOutputStream();
                    BufferedWriter bufferedWriter= new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                    bufferedWriter.write(datosJson.toString());
                    bufferedWriter.flush();
                    bufferedWriter.close();

                    int response_code = connection.getResponseCode();

                    if(response_code == HttpURLConnection.HTTP_OK){

                        InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder result = new StringBuilder();
                        while ((cade = reader.readLine()) != null)
                            result.append(cade);
                        reader.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultJSON = respuestaJSON.getJSONArray("retiros");

                        // With several elements only the last Mensaje is kept; an empty array
                        // returns an empty message while aux still becomes 2.
                        for (int i=0; i<resultJSON.length(); i++) {
                            devuelve = resultJSON.getJSONObject(i).getString("Mensaje");
                        }
                        aux=2;
                    }
                } catch ( IOException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }


            }else{
                return null;
            }

            return devuelve;

        }



        @Override
        protected void onProgressUpdate(Void... values) { super.onProgressUpdate(values); }


        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);

        }

        @Override
        protected void onPostExecute(String s) {

            // aux is 1 after a successful list load, 2 after a successful send, and 0 otherwise.
            switch (aux) {

                case 1: {
                    progress.dismiss();
                    swipe.setRefreshing(false);

                    // The copies run here on the main thread; setting the same adapter again makes
                    // the RecyclerView redraw from the refilled list.
                    idRetiros.clear();
                    idRetiros.addAll(ids);
                    listadatos.clear();
                    listadatos.addAll(datos);
                    lista.setAdapter(adapterefectivo);

                    break;
                }
                case 2: {

                    // The list is not reloaded after a send; only the server's message is shown.
                    progress.dismiss();
                    Toast toast = Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                }
                default:
                    // Covers failed requests, non-200 replies and unknown actions; it stops both
                    // the progress dialog and the refresh spinner.
                    progress.dismiss();
                    swipe.setRefreshing(false);
                    Toast toast = Toast.makeText(getApplicationContext(), "No se pudo completar la operacion", Toast.LENGTH_SHORT);
                    toast.show();
                    break;
            }

        }
    }
}
