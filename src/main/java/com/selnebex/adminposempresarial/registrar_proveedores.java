/*
 * Provides a tabbed form for entering a supplier. onCreate binds the text fields and five
 * spinners, builds three tabs and starts five ObtenerWebService tasks, each given a URL and a mode
 * number from "1" to "5". Each task downloads one JSON catalog on a background thread, turns every
 * entry into a "key description" string held in its own ArrayAdapter, and records its mode in aux.
 * onPostExecute then attaches that adapter to the matching spinner on the UI thread. Until all
 * five spinners have a selection, the save button only shows a toast; after that it reads back the
 * key before the first space of each selection, clears the text fields and opens Admin_Menu. Mode
 * "6" posts a JSON object built from params[2] to params[33] and returns the server's Resultado
 * string.
 */
package com.selnebex.adminposempresarial;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

public class registrar_proveedores extends AppCompatActivity {

    /**
     * Views bound once in onCreate. The anonymous click listener and the inner task both read
     * these fields, so they must be assigned before either runs.
     */
    private EditText edtAlias_pro;
    /**
     * The five spinners start without an adapter. Each one gets its items only when its catalog
     * task reaches onPostExecute with a matching aux value.
     */
    private Spinner spinnerTipo_pro;
    private Spinner spinnerSocio_pro;
    private EditText edtRepresentante_pro;
    private EditText edtTelefono_pro;
    private Spinner spinnerEstado_pro;
    private EditText edtRFC_pro;
    private Spinner spinnerResidencia_pro;
    private Spinner spinnerFormaP_pro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrar_proveedores);
        // This TabHost comes from the layout, not from a TabActivity, so setup() has to be called
        // on it before any tab is added.
        TabHost host = findViewById(R.id.host);

        edtAlias_pro = findViewById(R.id.edtAliasPro);
        spinnerTipo_pro = findViewById(R.id.spinnerTipoPro);
        spinnerSocio_pro = findViewById(R.id.spinnerSocioPro);
        edtRepresentante_pro = findViewById(R.id.edtRepresentantePro);
        edtTelefono_pro = findViewById(R.id.edtTelefonoPro);
        spinnerEstado_pro = findViewById(R.id.spinnerEstadoPro);
        edtRFC_pro = findViewById(R.id.edtRFCPro);
        spinnerResidencia_pro = findViewById(R.id.spinnerResidenciaPro);
        spinnerFormaP_pro = findViewById(R.id.spinnerFormaPPro);
        Button btnGuardar_pro = findViewById(R.id.btnGuardarPro);



        //Tab 1
        host.setup();
        // Each TabSpec pairs a tag with the layout id of a page already in the view hierarchy, and
        // addTab makes that page switchable through the indicator label.
        TabHost.TabSpec spec = host.newTabSpec("Tab1");
        spec.setContent(R.id.tabp1);
        spec.setIndicator("General");
        host.addTab(spec);



        //Tab 2
        spec = host.newTabSpec("Tab2");
        spec.setContent(R.id.tabp2);
        spec.setIndicator("Direccion");
        host.addTab(spec);

        //Tab 3
        spec = host.newTabSpec("Tab3");
        spec.setContent(R.id.tabp3);
        spec.setIndicator("Factura");
        host.addTab(spec);

        //Tab 4
        spec = host.newTabSpec("Tab4");

        // One task per catalog: the second argument selects the branch in doInBackground and the
        // spinner filled in onPostExecute. By default execute() runs AsyncTasks one at a time on a
        // serial executor, so the spinners fill in this order as each response arrives. The
        // spinners may still be empty when the user first sees the screen.
        new ObtenerWebService().execute("https://pos-backend.example/wbs/select_socio_pro.php","1");
        new ObtenerWebService().execute("https://pos-backend.example/wbs/select_tipo.php","2");
        new ObtenerWebService().execute("https://pos-backend.example/wbs/select_estado.php","3");
        new ObtenerWebService().execute("https://pos-backend.example/wbs/select_residencia.php","4");
        new ObtenerWebService().execute("https://pos-backend.example/wbs/select_formap.php","5");

        // The save handler runs on the UI thread and reads the spinner selections at click time.
        btnGuardar_pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getSelectedItem returns null while a spinner has no adapter or an empty one.
                // That happens when a catalog task has not finished, or when it failed and left
                // aux at 0, so saving is refused until all five catalogs are present.
                if (spinnerTipo_pro.getSelectedItem() == null || spinnerSocio_pro.getSelectedItem() == null
                        || spinnerEstado_pro.getSelectedItem() == null || spinnerResidencia_pro.getSelectedItem() == null
                        || spinnerFormaP_pro.getSelectedItem() == null) {
                    Toast.makeText(getApplicationContext(), "Catalogos no disponibles", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Cada valor es la clave que precede al primer espacio del elemento elegido
                String cadenatipo = spinnerTipo_pro.getSelectedItem().toString();
                // valortipo builds up one character at a time. The Boolean wrapper controltipo
                // only ends the loop once the first space is found.
                String valortipo = "";
                Boolean controltipo = true;
                int i=0;

                // Takes characters up to the first space, so a selected item "12 Nacional" gives
                // "12". An item with no space runs the substring past its end and throws
                // StringIndexOutOfBoundsException; an empty spinner is handled by the check
                // above.
                while(controltipo){
                    // substring(i, i+1) yields the single character at index i. For "7 Norte", i=0
                    // gives "7", i=1 gives " " and stops the loop, leaving valortipo as "7".
                    String var = cadenatipo.substring(i,i+1);

                    if(var.equals(" ")){
                        controltipo = false;
                    }else{
                        valortipo = valortipo + var;
                    }

                    i++;
                }

                // The same first-space extraction is repeated for the socio selection. i is reset
                // to 0 because every scan reuses the same counter.
                String cadenasocio = spinnerSocio_pro.getSelectedItem().toString();
                String valorsocio = "";
                Boolean controlsocio = true;
                i=0;

                while(controlsocio){
                    String var = cadenasocio.substring(i,i+1);

                    if(var.equals(" ")){
                        controlsocio = false;
                    }else{
                        valorsocio = valorsocio + var;
                    }

                    i++;
                }

                // The same extraction applies to the estado selection, with the same failure if
                // the item holds no space.
                String cadenaestado = spinnerEstado_pro.getSelectedItem().toString();
                String valorestado = "";
                Boolean controlestado = true;
                i=0;

                while(controlestado){
                    String var = cadenaestado.substring(i,i+1);

                    if(var.equals(" ")){
                        controlestado = false;
                    }else{
                        valorestado = valorestado + var;
                    }

                    i++;
                }

                // The residencia items are built from the Clave field, but the text before the
                // first space is still the key.
                String cadenaresidencia = spinnerResidencia_pro.getSelectedItem().toString();
                String valorresidencia = "";
                Boolean controlresidencia = true;
                i=0;

                while(controlresidencia){
                    String var = cadenaresidencia.substring(i,i+1);

                    if(var.equals(" ")){
                        controlresidencia = false;
                    }else{
                        valorresidencia = valorresidencia + var;
                    }

                    i++;
                }

                // The forma de pago selection is scanned last. Like the others, it only reaches
                // this point because the null check above passed.
                String cadenaformap = spinnerFormaP_pro.getSelectedItem().toString();
                String valorformap = "";
                Boolean controlformap = true;
                i=0;

                while(controlformap){
                    String var = cadenaformap.substring(i,i+1);

                    if(var.equals(" ")){
                        controlformap = false;
                    }else{
                        valorformap = valorformap + var;
                    }

                    i++;
                }

                // Only the four EditText fields are cleared; the spinners keep their adapters and
                // selections.
                Toast.makeText(getApplicationContext(), "Producto Insertado con Exito", Toast.LENGTH_SHORT).show();

                edtRFC_pro.setText("");
                edtAlias_pro.setText("");
                edtRepresentante_pro.setText("");
                edtTelefono_pro.setText("");

                // finish() removes this form from the back stack, so pressing Back in Admin_Menu
                // does not return to the cleared form.
                Intent intent = new Intent(registrar_proveedores.this, Admin_Menu.class);
                startActivity(intent);
                finish();

            }
        });

    }

    /**
     * An inner (non-static) AsyncTask, so it can reach the activity's spinners and
     * getApplicationContext(). params[0] is the URL and params[1] the mode. Each instance handles
     * exactly one request, because an AsyncTask can be executed only once.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String>{

        /**
         * Rebuilt for each catalog request. The instance's adapter wraps this list.
         */
        ArrayList<String> general;
        /**
         * Only the adapter for this instance's mode is created. The other four stay null, and
         * onPostExecute reads only the one selected by aux.
         */
        ArrayAdapter<String> socio_adap;
        ArrayAdapter<String> tipo_adap;
        ArrayAdapter<String> estado_adap;
        ArrayAdapter<String> residencia_adap;
        ArrayAdapter<String> formap_adap;

        /**
         * Stays at its default 0 unless a catalog branch completes parsing. Because of that, a
         * non-200 status, an IO error or a JSON error leaves onPostExecute with no case to run.
         */
        int aux;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Catalog modes return this empty string unchanged. Only mode 6 replaces it with the
            // server's Resultado.
            String valor ="";

            String cadena = params[0];

            // Declared outside the branches so each finally block can disconnect whatever
            // connection was opened, even when openConnection or parsing throws.
            HttpURLConnection urlConnection = null;

            // params[1] is parsed again in every else-if. A non-numeric value throws
            // NumberFormatException, and none of the catch blocks handle it.
            if(Integer.parseInt(params[1]) == 1){

                try {
                    // A malformed URL throws MalformedURLException, which is an IOException, so it
                    // is logged and the catalog stays unloaded.
                    URL destino = new URL(cadena);

                    // FirebasePerfUrlConnection.instrument wraps the connection so Firebase
                    // Performance Monitoring records the request. The result is cast back to
                    // HttpURLConnection.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(destino.openConnection());

                    // Sets a fixed User-Agent header on the request before it is sent.
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    // getResponseCode sends the GET request and blocks this background thread
                    // until the status line arrives.
                    int statusCode = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    // Any status other than 200 skips parsing, so aux stays 0 and the socio
                    // spinner stays empty.
                    if (statusCode==HttpURLConnection.HTTP_OK) {

                        BufferedInputStream bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(bufferedInputStream));

                        String linea;

                        // readLine drops line breaks, so a multi-line JSON body is joined into one
                        // string. JSON still parses correctly without them.
                        while ((linea = bufferedReader.readLine()) != null) {
                            result.append(linea);
                        }
                        // Closing the reader also closes the connection's input stream before
                        // disconnect() runs in finally.
                        bufferedReader.close();

                        final JSONObject respuestaJSON = new JSONObject(result.toString());//Creo un JSONObject a partir de la respuesta

                        //recibir los datos de la empresa mediante la bd
                        respuestaJSON.getString("estado");//estado es el nombre del campo en el JSON

                        // The getString("estado") call above discards its value, but it throws
                        // JSONException when that key is missing. A response without "estado"
                        // therefore abandons the catalog before this array is read.
                        JSONArray JSONlistaProveedores = respuestaJSON.getJSONArray("Socio");
                        general = new ArrayList<>();

                        for (int i = 0 ; i < JSONlistaProveedores.length() ; i++){
                            // This lookup's result is discarded. A missing ID would already throw
                            // here, before the add below.
                            JSONlistaProveedores.getJSONObject(i).getString("ID");
                            // Each item is the ID, a single space, then Descripcion; for example
                            // ID "7" and Descripcion "Norte" give "7 Norte". The save handler
                            // relies on that first space to recover the ID.
                            general.add(JSONlistaProveedores.getJSONObject(i).getString("ID")+" "+JSONlistaProveedores.getJSONObject(i).getString("Descripcion"));//especificar campos
                        }

                        // The adapter is created on the background thread but attached to the
                        // spinner only in onPostExecute, because views must be touched on the UI
                        // thread.
                        socio_adap = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, general);
                        // aux is set last, after parsing succeeds, so a JSONException at any
                        // earlier step keeps it at 0.
                        aux = 1;
                    }

                } catch (IOException | JSONException e) {e.printStackTrace();} finally {
                    // Runs on success and failure alike, releasing the connection. It is skipped
                    // only when openConnection never returned.
                    if (urlConnection != null) urlConnection.disconnect();
                }

            }else if(Integer.parseInt(params[1]) == 2){
                // Mode 2 repeats the mode 1 request and parsing for the "Tipo" catalog.
                try {
                URL destino = new URL(cadena);

                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(destino.openConnection());

                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                int statusCode = urlConnection.getResponseCode();

                StringBuilder result = new StringBuilder();

                if (statusCode==HttpURLConnection.HTTP_OK) {

                    BufferedInputStream bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(bufferedInputStream));

                    String linea;

                    while ((linea = bufferedReader.readLine()) != null) {
                        result.append(linea);
                    }
                    bufferedReader.close();

                    final JSONObject respuestaJSON = new JSONObject(result.toString());//Creo un JSONObject a partir de la respuesta

                    //recibir los datos de la empresa mediante la bd
                    respuestaJSON.getString("estado");//estado es el nombre del campo en el JSON

                    // The response must hold a "Tipo" array; otherwise JSONException leaves aux at
                    // 0.
                    JSONArray JSONlistaProveedores = respuestaJSON.getJSONArray("Tipo");
                    general = new ArrayList<>();

                    for (int i = 0 ; i < JSONlistaProveedores.length() ; i++){
                        general.add(JSONlistaProveedores.getJSONObject(i).getString("ID")+" "+JSONlistaProveedores.getJSONObject(i).getString("Descripcion"));//especificar campos
                    }

                    // Sets aux to 2, which makes onPostExecute attach this adapter to
                    // spinnerTipo_pro.
                    tipo_adap = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, general);
                    aux = 2;
                }

            } catch (IOException | JSONException e) {e.printStackTrace();} finally {
                if (urlConnection != null) urlConnection.disconnect();
            }

            }else if(Integer.parseInt(params[1]) == 3){
                // Mode 3 loads the "Estado" catalog in the same way.
                try {
                    URL destino = new URL(cadena);

                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(destino.openConnection());

                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int statusCode = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (statusCode==HttpURLConnection.HTTP_OK) {

                        BufferedInputStream bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(bufferedInputStream));

                        String linea;

                        while ((linea = bufferedReader.readLine()) != null) {
                            result.append(linea);
                        }
                        bufferedReader.close();

                        final JSONObject respuestaJSON = new JSONObject(result.toString());//Creo un JSONObject a partir de la respuesta

                        //recibir los datos de la empresa mediante la bd
                        respuestaJSON.getString("estado");//estado es el nombre del campo en el JSON

                        // Reads entries from the "Estado" array. Its items also use ID for the
                        // key.
                        JSONArray JSONlistaProveedores = respuestaJSON.getJSONArray("Estado");
                        general = new ArrayList<>();

                        for (int i = 0 ; i < JSONlistaProveedores.length() ; i++){
                            JSONlistaProveedores.getJSONObject(i).getString("ID");
                            general.add(JSONlistaProveedores.getJSONObject(i).getString("ID")+" "+JSONlistaProveedores.getJSONObject(i).getString("Descripcion"));//especificar campos
                        }

                        // Sets aux to 3, which routes this adapter to spinnerEstado_pro.
                        estado_adap = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, general);
                        aux = 3;
                    }

                } catch (IOException | JSONException e) {e.printStackTrace();} finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }

            }else if(Integer.parseInt(params[1]) == 4){
                // Mode 4 loads the "Residencia" catalog in the same way.
                try {
                    URL destino = new URL(cadena);

                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(destino.openConnection());

                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int statusCode = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (statusCode==HttpURLConnection.HTTP_OK) {

                        BufferedInputStream bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(bufferedInputStream));

                        String linea;

                        while ((linea = bufferedReader.readLine()) != null) {
                            result.append(linea);
                        }
                        bufferedReader.close();

                        final JSONObject respuestaJSON = new JSONObject(result.toString());//Creo un JSONObject a partir de la respuesta

                        //recibir los datos de la empresa mediante la bd
                        respuestaJSON.getString("estado");//estado es el nombre del campo en el JSON

                        JSONArray JSONlistaProveedores = respuestaJSON.getJSONArray("Residencia");
                        general = new ArrayList<>();

                        for (int i = 0 ; i < JSONlistaProveedores.length() ; i++){
                            // Here the key comes from Clave instead of ID, but the "key
                            // description" format is the same, so the save handler's first-space
                            // split still applies.
                            general.add(JSONlistaProveedores.getJSONObject(i).getString("Clave")+" "+JSONlistaProveedores.getJSONObject(i).getString("Descripcion"));//especificar campos
                        }

                        // Sets aux to 4, which routes this adapter to spinnerResidencia_pro.
                        residencia_adap = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, general);
                        aux = 4;
                    }

                } catch (IOException | JSONException e) {e.printStackTrace();} finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }

            }else if(Integer.parseInt(params[1]) == 5){
                // Mode 5 loads the "FormaP" catalog in the same way.
                try {
                    URL destino = new URL(cadena);

                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(destino.openConnection());

                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int statusCode = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (statusCode==HttpURLConnection.HTTP_OK) {

                        BufferedInputStream bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(bufferedInputStream));

                        String linea;

                        while ((linea = bufferedReader.readLine()) != null) {
                            result.append(linea);
                        }
                        bufferedReader.close();

                        final JSONObject respuestaJSON = new JSONObject(result.toString());//Creo un JSONObject a partir de la respuesta

                        //recibir los datos de la empresa mediante la bd
                        respuestaJSON.getString("estado");//estado es el nombre del campo en el JSON

                        JSONArray JSONlistaProveedores = respuestaJSON.getJSONArray("FormaP");
                        general = new ArrayList<>();

                        for (int i = 0 ; i < JSONlistaProveedores.length() ; i++){
                            // The Dato and Tabla lookups discard their values, but each throws
                            // JSONException if its key is absent, which drops the whole catalog.
                            JSONlistaProveedores.getJSONObject(i).getString("Dato");
                            JSONlistaProveedores.getJSONObject(i).getString("Tabla");
                            // Uses the same Clave-plus-Descripcion format as mode 4.
                            general.add(JSONlistaProveedores.getJSONObject(i).getString("Clave")+" "+JSONlistaProveedores.getJSONObject(i).getString("Descripcion"));//especificar campos
                        }

                        // Sets aux to 5, which routes this adapter to spinnerFormaP_pro.
                        formap_adap = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, general);
                        aux = 5;
                    }

                } catch (IOException | JSONException e) {e.printStackTrace();} finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }

            }else if(Integer.parseInt(params[1]) == 6){
                // Mode 6 sends a supplier record as JSON. aux stays 0 here, so onPostExecute
                // changes no spinner.
                try {
                    URL url = new URL(params [0]); // Se crea el objeto URL
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    // Parametros del Objeto request
                    urlConnection.setDoInput(true);
                    // setDoOutput(true) lets a body be written. HttpURLConnection switches its
                    // default GET to POST once the output stream is requested.
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);

                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");

                    // connect() opens the socket before the body is written; getOutputStream below
                    // would also open it if this call were missing.
                    urlConnection.connect();

                    //Se crea el objeto JSONObject

                    JSONObject jsonRequest = new JSONObject();
                    // params[2] to params[33] map in order to 32 JSON keys, so execute() needs at
                    // least 34 arguments. A shorter array throws ArrayIndexOutOfBoundsException,
                    // which the catch below does not handle.
                    jsonRequest.put("Empresa", params[2]  );
                    jsonRequest.put("Tipo", params[3]  );
                    jsonRequest.put("RFC", params[4]);
                    jsonRequest.put("Alias", params[5]);
                    jsonRequest.put("Activo", params[6] );
                    jsonRequest.put("Representante", params[7]);
                    jsonRequest.put("Telefono", params[8]);
                    jsonRequest.put("Observaciones", params[9]);
                    jsonRequest.put("Instrucciones", params[10]);
                    jsonRequest.put("Dias", params[11]);

                    //Factura
                    jsonRequest.put("Credito", params[12]);
                    jsonRequest.put("Tipo_Empresa", params[13]);
                    jsonRequest.put("Correo", params[14]);
                    jsonRequest.put("Fis_Calle", params[15]);
                    jsonRequest.put("Fis_NoExterior", params[16]);
                    jsonRequest.put("Fis_Colonia", params[17]);
                    jsonRequest.put("Fis_CodigoPostal", params[18]);
                    jsonRequest.put("Fis_Localidad", params[19]);
                    jsonRequest.put("Fis_Municipio", params[20]);
                    jsonRequest.put("Fis_Estado", params[21]);
                    jsonRequest.put("Fis_Pais", params[22]);
                    jsonRequest.put("Saldo", params[23]);
                    jsonRequest.put("Nombre", params[24]);
                    //Monedero
                    jsonRequest.put("Monedero", params[25]);
                    jsonRequest.put("Saldo_Monedero", params[26]);

                    //Direcciones
                    jsonRequest.put("Entre_Calles", params[27]);
                    jsonRequest.put("Referencia", params[28]);
                    jsonRequest.put("Fis_NoInterior", params[29]);

                    jsonRequest.put("Cuenta_Pago", params[30]);
                    jsonRequest.put("ResidenciaFiscal", params[31]);
                    jsonRequest.put("NumRegIdTrib", params[32]);
                    jsonRequest.put("Forma_Pago", params[33]);

                    // The body is encoded explicitly as UTF-8 to match the application/json
                    // Content-Type.
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonRequest.toString());
                    writer.flush();

                    // Closing the writer finishes the request body, so the response code read next
                    // belongs to this POST.
                    writer.close();

                    //Respuesta de la peticion HTTP
                    int statusCode = urlConnection.getResponseCode();


                    // Only a 200 reply is read. Any other status leaves valor as "".
                    StringBuilder result = new StringBuilder();
                    //Se comprueba que la respuesta del servidor sea 200
                    if (statusCode == HttpURLConnection.HTTP_OK) {

                        // This reader is not wrapped in a BufferedInputStream, unlike in the
                        // catalog branches; it still reads the whole body line by line.
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                        String linea;

                        while ((linea = bufferedReader.readLine()) != null) {
                            result.append(linea);
                        }
                        bufferedReader.close();

                        final JSONObject respuestaJSON = new JSONObject(result.toString());//Creo un JSONObject a partir de la respuesta
                        // The reply must hold a "cliente" array, or a JSONException is logged and
                        // valor stays "".
                        JSONArray JSONlistaProveedores = respuestaJSON.getJSONArray("cliente");
                        for (int i = 0 ; i < JSONlistaProveedores.length() ; i++){
                            // valor is overwritten on each pass, so the last entry's Resultado is
                            // returned. An empty array leaves it as "".
                            valor = JSONlistaProveedores.getJSONObject(i).getString("Resultado");//especificar campos
                            Toast.makeText(getApplicationContext(), "Cliente registrado con exito", Toast.LENGTH_SHORT).show();
                        }

                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
            }else{
                // Any mode number outside 1 to 6 returns null without touching the network.
                return null;
            }
            // Returned to onPostExecute, which ignores it.
            return valor;
        }

        @Override
        protected void onPostExecute(String result) {

            // aux selects the spinner. Each task instance sets at most one mode, so at most one
            // spinner changes per task, and aux 0 or 6 matches no case.
            switch (aux){
                case 1:
                    // setAdapter replaces any earlier adapter and resets the spinner to its first
                    // item.
                    spinnerSocio_pro.setAdapter(socio_adap);
                    break;
                case 2:
                    spinnerTipo_pro.setAdapter(tipo_adap);
                    break;
                case 3:
                    spinnerEstado_pro.setAdapter(estado_adap);
                    break;
                case 4:
                    spinnerResidencia_pro.setAdapter(residencia_adap);
                    break;
                case 5:
                    spinnerFormaP_pro.setAdapter(formap_adap);
                    break;
            }
        }

        /**
         * Only delegates to the superclass. doInBackground never calls publishProgress, so this
         * does not run for these tasks.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Called instead of onPostExecute if the task is cancelled; no spinner is updated in that
         * case.
         */
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }
}
