/*
 * Captures a new client on a four-tab form, fills five dropdown catalogs from a web service and
 * posts the finished record as JSON. onCreate binds the views and builds the tabs. It then starts
 * one ObtenerWebService task per catalog, each with an operation code from 1 to 5. Each task GETs
 * a list, turns it into "key description" strings and builds an adapter in the background;
 * onPostExecute attaches that adapter to the spinner its aux value names. The save button waits
 * until every spinner has items, cuts each selection down to its key, disables itself and starts a
 * task with code 6 and 32 form values in a fixed order. When the server answers, the task opens
 * Admin_Clientes and closes this screen; otherwise it turns the button back on.
 */
package com.selnebex.adminposempresarial;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selnebex.adminposempresarial.Activity_Clientes.Admin_Clientes;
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

public class registrar_clientes extends AppCompatActivity {
    /**
     * Holds the task started for the partner lookup; an AsyncTask instance can run only once, so
     * every request in this screen builds a new instance.
     */
    private ObtenerWebService hiloconexion;
    /**
     * Text fields whose contents are sent exactly as typed; nothing here parses or checks them, so
     * an empty field reaches the server as an empty string.
     */
    private EditText edtRFC, edtAlias, edtRepresentante, edtTelefono, edtObservaciones, edtInstrucciones, edtDias, edtImporte, edtCorreo,
            edtCalle, edtNumE, edtColonia, edtCodigoP, edtLocalidad, edtMunicipio, edtPais, edtSaldo, edtNombre, edtSaldoM, edtEntreCalles,
            edtReferencia, edtNumI, edtCuentaP, edtNumRegFis, edtFolio;
    /**
     * Catalog spinners; each stays empty until its lookup task attaches an adapter, and every item
     * it then holds reads "<key> <description>".
     */
    private Spinner spinnerSocio, spinnerTipo, spinnerEstado, spinnerFormaP, spinnerResidencia;
    private CheckBox checkBoxActivo, checkBoxMonedero;
    private Button btnGuardar;

    /**
     * Base address shared by all six endpoints, so changing it moves every request at once.
     */
    private final String IP = "https://www.pos-server.example/wbs";
    private final String get_socio = IP+"/select_socio.php";
    private final String get_tipo = IP+"/select_tipo.php";
    private final String get_estado = IP+"/select_estado.php";
    private final String get_residencia = IP+"/select_residencia.php";
    private final String get_formap = IP+"/select_formap.php";


    /**
     * Receives the POSTed client record; the screen closes only if it answers 200 with a JSON
     * object holding a "cliente" array.
     */
    private final String post_registro_comp = IP+"/crea_actualiza_cliente.php";
    private TabHost principal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrar_clientes);

        // A TabHost obtained through findViewById needs setup() before tabs are added, which
        // happens below once every view is bound.
        principal = findViewById(R.id.host);

        edtFolio = findViewById(R.id.edtFolio);
        edtAlias = findViewById(R.id.edtAlias);
        edtNombre = findViewById(R.id.edtNombre);
        spinnerTipo = findViewById(R.id.spinnerTipo);
        checkBoxActivo = findViewById(R.id.checkBoxActivo);
        spinnerSocio = findViewById(R.id.spinnerSocio);
        edtRepresentante = findViewById(R.id.edtRepresentante);
        edtTelefono = findViewById(R.id.edtTelefono);
        edtCorreo = findViewById(R.id.edtCorreo);
        edtCalle = findViewById(R.id.edtCalle);
        edtEntreCalles = findViewById(R.id.edtEntreCalles);
        edtNumE = findViewById(R.id.edtNumI);
        edtNumI = findViewById(R.id.edtNumI);
        edtCodigoP = findViewById(R.id.edtCodigoP);
        edtReferencia = findViewById(R.id.edtReferencia);
        edtColonia = findViewById(R.id.edtColonia);
        edtLocalidad = findViewById(R.id.edtLocalidad);
        edtMunicipio = findViewById(R.id.edtMunicipio);
        edtPais = findViewById(R.id.edtPais);
        spinnerEstado = findViewById(R.id.spinnerEstado);
        edtRFC = findViewById(R.id.edtRFC);
        edtNumRegFis = findViewById(R.id.edtNumRegFis);
        spinnerResidencia = findViewById(R.id.spinnerResidencia);
        spinnerFormaP = findViewById(R.id.spinnerFormaP);
        edtCuentaP = findViewById(R.id.edtCuentaP);
        edtDias = findViewById(R.id.edtDias);
        edtImporte = findViewById(R.id.edtImporte);
        edtSaldo = findViewById(R.id.edtSaldo);
        checkBoxMonedero = findViewById(R.id.checkBoxMonedero);
        edtSaldoM = findViewById(R.id.edtSaldoM);
        edtObservaciones = findViewById(R.id.edtObservaciones);
        edtInstrucciones = findViewById(R.id.edtInstrucciones);
        btnGuardar = findViewById(R.id.btnGuardar);

        // Without setup() the host has no tab widget or content frame wired in and addTab fails.
        principal.setup();

        TabHost.TabSpec spec;
        // Each spec shows an existing child container of the layout as a tab; the tags only
        // identify tabs, and the order of addTab calls is the order the tabs appear in.
        spec = principal.newTabSpec("Tab1");
        spec.setContent(R.id.tabc1);
        spec.setIndicator("General");
        principal.addTab(spec);

        spec = principal.newTabSpec("Tab2");
        spec.setContent(R.id.tabc2);
        spec.setIndicator("Direcci");
        principal.addTab(spec);

        spec = principal.newTabSpec("Tab3");
        spec.setContent(R.id.tabc3);
        spec.setIndicator("Factura");
        principal.addTab(spec);

        spec = principal.newTabSpec("Tab4");
        spec.setContent(R.id.tabc4);
        spec.setIndicator("Credito");
        principal.addTab(spec);

        // The second argument is the operation code that doInBackground branches on: 1 partner, 2
        // type, 3 state, 4 residence, 5 payment form. execute() queues tasks on AsyncTask's
        // default serial executor, so these lookups run one after another, and a save tapped early
        // waits behind them.
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute(get_socio, "1");
        ObtenerWebService hiloconexion_rev_tipo = new ObtenerWebService();
        hiloconexion_rev_tipo.execute(get_tipo, "2");
        ObtenerWebService hiloconexion_rev_estado = new ObtenerWebService();
        hiloconexion_rev_estado.execute(get_estado, "3");
        ObtenerWebService hiloconexion_rev_residencia = new ObtenerWebService();
        hiloconexion_rev_residencia.execute(get_residencia, "4");
        ObtenerWebService hiloconexion_rev_formap = new ObtenerWebService();
        hiloconexion_rev_formap.execute(get_formap, "5");


        // Reads every field, reduces each spinner selection to its key, and hands the values to a
        // new task with code 6.
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int aux;
                String folio = edtFolio.getText().toString();
                String alias=edtAlias.getText().toString();
                String nombre=edtNombre.getText().toString();
                // This needs the spinner to already hold items from its lookup task. With nothing
                // selected, getSelectedItem() returns null, so nothing is sent until every lookup
                // has filled its spinner.
                if (spinnerTipo.getSelectedItem() == null || spinnerSocio.getSelectedItem() == null
                        || spinnerEstado.getSelectedItem() == null || spinnerResidencia.getSelectedItem() == null
                        || spinnerFormaP.getSelectedItem() == null) {
                    Toast.makeText(getApplicationContext(),"No se han cargado todos los catalogos",Toast.LENGTH_SHORT).show();
                    return;
                }
                String rev_tipo = spinnerTipo.getSelectedItem().toString();
                // Each spinner item is "<clave> <descripcion>"; keep only the part before the first space
                String str="";
                String parts = "";
                boolean loop=true;
                int i=0,j=0;
                // Worked trace for "12 Mayoreo": substring(0,1) adds "1", substring(1,2) adds "2",
                // then substring(2,3) is " " and the loop stops, leaving "12". Each lookup joins
                // key and description with one space, so a space is there to stop on; a key that
                // itself holds a space would be cut at that space.
                while(loop) {
                    str = rev_tipo.substring(i,j+1);
                    if (str.equals(" ")) {
                        loop = false;
                    }else{
                        parts += str;
                        j++;
                        i++;
                    }
                }
                // The active checkbox is sent as the string "1" or "0" under "Activo".
                if(checkBoxActivo.isChecked())
                    aux=1;
                else
                    aux=0;
                // Same cut-at-first-space step for the partner selection; the key goes out as
                // "Tipo_Empresa".
                String rev_tipoE = spinnerSocio.getSelectedItem().toString();
                String socio = "";
                str="";
                loop=true;
                i=0;j=0;
                while(loop) {
                    str = rev_tipoE.substring(i,j+1);
                    if (str.equals(" ")) {
                        loop = false;
                    }else{
                        socio += str;
                        j++;
                        i++;
                    }
                }
                String representante=edtRepresentante.getText().toString();
                String telefono=edtTelefono.getText().toString();
                String correo=edtCorreo.getText().toString();
                String calle=edtCalle.getText().toString();
                String entrecalles=edtEntreCalles.getText().toString();
                String numI=edtNumI.getText().toString();
                String numE=edtNumE.getText().toString();
                String codigoP=edtCodigoP.getText().toString();
                String referencia=edtReferencia.getText().toString();
                String colonia=edtColonia.getText().toString();
                String localidad=edtLocalidad.getText().toString();
                String municipio=edtMunicipio.getText().toString();
                String pais=edtPais.getText().toString();
                // State key taken the same way, sent as "Fis_Estado".
                String rev_tipoEs = spinnerEstado.getSelectedItem().toString();
                String estado = "";
                str="";
                loop=true;
                i=0;j=0;
                while(loop) {
                    str = rev_tipoEs.substring(i,j+1);
                    if (str.equals(" ")) {
                        loop = false;
                    }else{
                        estado += str;
                        j++;
                        i++;
                    }
                }
                String rfc=edtRFC.getText().toString();
                String NumRegFis=edtNumRegFis.getText().toString();
                // Residence key taken the same way (from the "Clave" field in that catalog), sent
                // as "ResidenciaFiscal".
                String rev_tipoR = spinnerResidencia.getSelectedItem().toString();
                String residencia = "";
                str="";
                loop=true;
                i=0;j=0;
                while(loop) {
                    str = rev_tipoR.substring(i,j+1);
                    if (str.equals(" ")) {
                        loop = false;
                    }else{
                        residencia += str;
                        j++;
                        i++;
                    }
                }
                // Payment form key, sent as "Forma_Pago".
                String rev_formap = spinnerFormaP.getSelectedItem().toString();
                String formap = "";
                str="";
                loop=true;
                i=0;j=0;
                while(loop) {
                    str = rev_formap.substring(i,j+1);
                    if (str.equals(" ")) {
                        loop = false;
                    }else{
                        formap += str;
                        j++;
                        i++;
                    }
                }
                String CuentaP=edtCuentaP.getText().toString();
                String dias=edtDias.getText().toString();
                String importe=edtImporte.getText().toString();
                String saldo=edtSaldo.getText().toString();
                // The wallet checkbox becomes "1" or "0" for "Monedero".
                int aux2;
                if(checkBoxMonedero.isChecked())
                    aux2=1;
                else
                    aux2=0;
                String saldoM=edtSaldoM.getText().toString();
                String observaciones=edtObservaciones.getText().toString();
                String instrucciones=edtInstrucciones.getText().toString();

                // A fresh instance is needed because an AsyncTask can execute only once; this
                // local shadows the activity's field of the same name.
                ObtenerWebService hiloconexion = new ObtenerWebService();
                // The form stays as typed until the server has taken the client, so a second tap
                // does not send it twice and a failed save can be sent again.
                btnGuardar.setEnabled(false);

                // The argument order is a contract: doInBackground reads params[2] to params[33]
                // by position, so inserting or moving a value here shifts every later JSON key.
                // For example, folio at index 2 is sent as "Empresa" and importe at index 12 as
                // "Credito".
                hiloconexion.execute(post_registro_comp, "6", folio, parts, rfc, alias, String.valueOf(aux), representante, telefono,
                        observaciones, instrucciones, dias, importe, socio, correo, calle, numE, colonia, codigoP, localidad, municipio,
                        estado, pais, saldo, nombre, String.valueOf(aux2), saldoM, entrecalles, referencia, numI, CuentaP, residencia,
                        NumRegFis, formap
                );
            }
        });
    }

    // ===========================================================
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * Records which lookup finished successfully so onPostExecute knows which spinner to fill.
         * It stays 0 on a non-200 reply and a parse error, so those cases leave every spinner
         * untouched; the insert branch sets 6 once the server has answered.
         */
        int aux;
        /**
         * One task instance serves one request. doInBackground fills these fields and
         * onPostExecute reads them; the AsyncTask contract runs that second step afterwards on the
         * UI thread. general holds the "key description" strings of the current lookup.
         */
        ArrayList<String> general;
        /**
         * Each instance builds only the adapter for its own code; the rest stay null, and aux
         * decides which one is attached.
         */
        ArrayAdapter<String> socio_adap;
        ArrayAdapter<String> tipo_adap;
        ArrayAdapter<String> estado_adap;
        ArrayAdapter<String> residencia_adap;
        ArrayAdapter<String> formap_adap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the URL and params[1] the operation code as text; for code 6, params[2]
            // to params[33] carry the form values.
            String cadena = params[0];
            URL url = null;
            String devuelve = "";

            // The code must be numeric text, since it is parsed in every branch test; a number
            // outside 1..6 falls through to the final return null.
            if ( Integer.parseInt(params[1]) == 1 ) {  // Select de Socio
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    // instrument wraps the connection so that Firebase Performance Monitoring
                    // records this request's network metrics.
                    connection = (HttpURLConnection)
                            FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    // getResponseCode sends the request (GET, the default) and blocks until the
                    // status arrives; any status other than 200 skips parsing and leaves aux at 0.
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader( new InputStreamReader(in));
                        String line;

                        // Lines are joined without separators, which is harmless for JSON because
                        // line breaks between tokens are only whitespace; the reader uses the
                        // platform default charset, which is UTF-8 on Android.
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        // The reply must carry an "estado" key. getString throws JSONException
                        // when it is missing, and the catch then leaves aux at 0, so the spinner
                        // stays empty even if the list itself is present.
                        String resultJSON = respuestaJSON.getString("estado");
                        // The partner list is read from "Socio"; each element needs both "ID" and
                        // "Descripcion" strings, or the whole list is dropped.
                        JSONArray rev_socioJSON = respuestaJSON.getJSONArray("Socio");

                        // Each entry is the key, one space, then the description, e.g.
                        // {"ID":"4","Descripcion":"Norte"} becomes "4 Norte": the format the save
                        // handler cuts at the first space.
                        general = new ArrayList<>();
                        for (int i = 0; i < rev_socioJSON.length(); i++) {
                            String id = rev_socioJSON.getJSONObject(i).getString("ID");
                            general.add(rev_socioJSON.getJSONObject(i).getString("ID")+" "+rev_socioJSON.getJSONObject(i).getString("Descripcion"));
                        }

                        // The adapter is created on the background thread, but it is attached to
                        // the spinner only in onPostExecute, on the UI thread.
                        socio_adap = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, general);
                        // Set only after the adapter exists, so onPostExecute never attaches a
                        // null adapter for this code.
                        aux=1;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success and after an exception alike, so the connection is
                    // released either way.
                    if (connection != null) connection.disconnect();
                }
                // Lookups return an empty string so that the default branch of onPostExecute shows
                // no toast when one of them fails.
                return "";

            } else if(Integer.parseInt(params[1]) == 2){  // Select de Tipo
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection)
                            FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader( new InputStreamReader(in));
                        String line;

                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        String resultJSON = respuestaJSON.getString("estado");
                        // Same steps as the partner lookup, reading the "Tipo" array; the key
                        // chosen from this spinner is sent as "Tipo".
                        JSONArray rev_tipoJSON = respuestaJSON.getJSONArray("Tipo");

                        general = new ArrayList<>();
                        for (int i = 0; i < rev_tipoJSON.length(); i++) {
                            general.add(rev_tipoJSON.getJSONObject(i).getString("ID")+" "+rev_tipoJSON.getJSONObject(i).getString("Descripcion"));
                        }

                        tipo_adap = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, general);
                        aux=2;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
                return "";

            }else if(Integer.parseInt(params[1]) == 3){   //Select de Estado
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection)
                            FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader( new InputStreamReader(in));
                        String line;

                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        String resultJSON = respuestaJSON.getString("estado");
                        // The list key "Estado" differs only in case from the "estado" status key
                        // read just above; JSON keys are case-sensitive, so both must be present.
                        JSONArray rev_estadoJSON = respuestaJSON.getJSONArray("Estado");

                        general = new ArrayList<>();
                        for (int i = 0; i < rev_estadoJSON.length(); i++) {
                            String id = rev_estadoJSON.getJSONObject(i).getString("ID");
                            general.add(rev_estadoJSON.getJSONObject(i).getString("ID")+" "+rev_estadoJSON.getJSONObject(i).getString("Descripcion"));
                        }

                        estado_adap = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, general);
                        aux=3;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
                return "";

            }else if(Integer.parseInt(params[1]) == 4){ //Select de Residencia
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection)
                            FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader( new InputStreamReader(in));
                        String line;

                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        String resultJSON = respuestaJSON.getString("estado");
                        // Residence catalog under "Residencia".
                        JSONArray rev_residenciaJSON = respuestaJSON.getJSONArray("Residencia");

                        general = new ArrayList<>();
                        for (int i = 0; i < rev_residenciaJSON.length(); i++) {
                            // This catalog names its key field "Clave" rather than "ID", but the
                            // item format stays "key description".
                            general.add(rev_residenciaJSON.getJSONObject(i).getString("Clave")+" "+rev_residenciaJSON.getJSONObject(i).getString("Descripcion"));
                        }

                        residencia_adap = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, general);
                        aux=4;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
                return "";

            }else if(Integer.parseInt(params[1]) == 5){  //Select de FormaP
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection)
                            FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader( new InputStreamReader(in));
                        String line;

                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        String resultJSON = respuestaJSON.getString("estado");
                        // Payment forms under "FormaP"; each element must also hold "Dato" and
                        // "Tabla" strings, because getString throws on a missing key and the whole
                        // list is then dropped.
                        JSONArray rev_formapJSON = respuestaJSON.getJSONArray("FormaP");

                        general = new ArrayList<>();
                        for (int i = 0; i < rev_formapJSON.length(); i++) {
                            String tabla = rev_formapJSON.getJSONObject(i).getString("Dato");
                            String linea = rev_formapJSON.getJSONObject(i).getString("Tabla");
                            general.add(rev_formapJSON.getJSONObject(i).getString("Clave")+" "+rev_formapJSON.getJSONObject(i).getString("Descripcion"));
                        }

                        formap_adap = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, general);
                        aux=5;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
                return "";

            } else if (Integer.parseInt(params[1]) == 6) {     //Insertar datos
                // Save branch: sends the form as one JSON object and reads the server's verdict.
                HttpURLConnection httpURLConnection = null;
                try {
                    URL u = new URL(cadena);
                    httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(u.openConnection());
                    httpURLConnection.setDoInput(true);
                    // setDoOutput(true) makes HttpURLConnection send a POST instead of the default
                    // GET.
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    httpURLConnection.setRequestProperty("Accept", "application/json");
                    // Request headers have to be set before connect(); after it they can no longer
                    // be changed.
                    httpURLConnection.connect();

                    // Construir objeto JSON
                    JSONObject paramJSON = new JSONObject();
                    // Keys pair with argument positions in the click handler: Empresa comes from
                    // the folio, Tipo from the type key, Credito from the amount and Tipo_Empresa
                    // from the partner key. Every value, the 1/0 flags included, is put as a JSON
                    // string.
                    paramJSON.put("Empresa", params[2]);
                    paramJSON.put("Tipo", params[3]);
                    paramJSON.put("RFC",params[4]);
                    paramJSON.put("Alias", params[5]);
                    paramJSON.put("Activo",params[6]);
                    paramJSON.put("Representante", params[7]);
                    paramJSON.put("Telefono", params[8]);
                    paramJSON.put("Observaciones", params[9]);
                    paramJSON.put("Instrucciones",params[10]);
                    paramJSON.put("Dias", params[11]);
                    paramJSON.put("Credito",params[12]);
                    paramJSON.put("Tipo_Empresa", params[13]);
                    paramJSON.put("Correo", params[14]);
                    paramJSON.put("Fis_Calle", params[15]);
                    paramJSON.put("Fis_NoExterior", params[16]);
                    paramJSON.put("Fis_Colonia",params[17]);
                    paramJSON.put("Fis_CodigoPostal", params[18]);
                    paramJSON.put("Fis_Localidad", params[19]);
                    paramJSON.put("Fis_Municipio", params[20]);
                    paramJSON.put("Fis_Estado",params[21]);
                    paramJSON.put("Fis_Pais", params[22]);
                    paramJSON.put("Saldo",params[23]);
                    paramJSON.put("Nombre", params[24]);
                    paramJSON.put("Monedero", params[25]);
                    paramJSON.put("Saldo_Monedero", params[26]);
                    paramJSON.put("Entre_Calles", params[27]);
                    paramJSON.put("Referencia", params[28]);
                    paramJSON.put("Fis_NoInterior", params[29]);
                    paramJSON.put("Cuenta_Pago", params[30]);
                    paramJSON.put("ResidenciaFiscal", params[31]);
                    paramJSON.put("NumRegIdTrib", params[32]);
                    paramJSON.put("Forma_Pago", params[33]);

                    // The body is written in UTF-8 before the status is read; closing the writer
                    // closes the output stream and completes the request body.
                    OutputStream os = httpURLConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(paramJSON.toString());
                    writer.flush();
                    writer.close();

                    // Blocks until the server has answered the posted body.
                    int respuesta = httpURLConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        String linea;

                        while ((linea = reader.readLine()) != null) {
                            result.append(linea);
                        }
                        reader.close();

                        // A 200 reply without a "cliente" array throws JSONException, which turns
                        // into the error message below.
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray rev_clienteJSON = respuestaJSON.getJSONArray("cliente");

                        // Each element's "Resultado" overwrites devuelve, so only the last one is
                        // kept. A toast is queued for each element, so a two-element array shows
                        // the success message twice.
                        for (int i = 0; i < rev_clienteJSON.length(); i++) {
                            devuelve = rev_clienteJSON.getJSONObject(i).getString("Resultado");
                            // Toasts must be shown from the UI thread
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast toast1 = Toast.makeText(getApplicationContext(),"Cliente registrado con exito",Toast.LENGTH_SHORT);
                                    toast1.show();
                                }
                            });
                        }
                        // Set even when the array is empty, so the screen then closes without any
                        // toast.
                        aux=6;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    // Only an exception produces this text; a non-200 status leaves devuelve
                    // empty, so onPostExecute turns the button back on without a message.
                    devuelve = "Error al registrar cliente";
                } finally {
                    if (httpURLConnection != null) httpURLConnection.disconnect();
                }
                // onPostExecute shows this value only when the save failed and aux stayed 0.
                return devuelve;
            }
            // Reached only for codes outside 1..6; the null result takes the default branch and
            // shows nothing.
            return null;
        }

        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);
        }

        protected void onCancelled(String result) {
            super.onCancelled(result);
        }

        @Override
        protected void onPostExecute(String result) {
            // aux belongs to this instance, so each task fills only its own spinner, and the order
            // in which the five lookups finish does not matter.
            switch (aux) {
                case 1:
                    // A spinner given a non-empty adapter selects its first item, which makes
                    // getSelectedItem non-null as the save guard requires; an empty list leaves it
                    // null.
                    spinnerSocio.setAdapter(socio_adap);
                    break;
                case 2:
                    spinnerTipo.setAdapter(tipo_adap);
                    break;
                case 3:
                    spinnerEstado.setAdapter(estado_adap);
                    break;
                case 4:
                    spinnerResidencia.setAdapter(residencia_adap);
                    break;
                case 5:
                    spinnerFormaP.setAdapter(formap_adap);
                    break;
                case 6:
                    // finish() takes this form off the back stack, so Back from Admin_Clientes does
                    // not come back to it.
                    Intent intent=new Intent(registrar_clientes.this,Admin_Clientes.class);
                    // Reached only after the server answered 200 with a readable "cliente" array.
                    startActivity(intent);
                    finish();
                    break;
                default:
                    // A failed save leaves the form as typed, to be sent again.
                    btnGuardar.setEnabled(true);
                    // Only the save branch can put text here: lookups return an empty string and
                    // unknown codes return null, so both are skipped.
                    if (result != null && !result.isEmpty()) {
                        Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    } // Fin Hilo Conexion
}
