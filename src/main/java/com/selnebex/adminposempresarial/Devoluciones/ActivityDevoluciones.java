/*
 * Looks up a sale by folio, lets the user return part of one of its lines, and then prints a
 * signed return note and reloads the sale. On start it checks the user with a POST. When the
 * server does not answer OK, it checks the cash register and may offer to open it, and any error
 * closes the screen. A search runs ObtenerWebServices with selector 1, which parses the lines off
 * the UI thread and then, on the UI thread, installs them with their folio and attaches a new
 * adapter. Tapping a row opens DialogDevolverProducto, and a confirmed quantity posts the return
 * with selector 2. A success chains selector 3 to fetch company data, and that result prints the
 * note from listaReglones, itemPositionSelected and cantidadADevolver before searching again.
 */
package com.selnebex.adminposempresarial.Devoluciones;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.Admin_Menu;
import com.selnebex.adminposempresarial.Dialogo.Caja;
import com.selnebex.adminposempresarial.PrinterDriverSingleton;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listener interfaces, so row taps from the adapter and confirmed quantities from
 * the dialog come back to this activity.
 */
public class ActivityDevoluciones extends AppCompatActivity implements AdapterDevoluciones.OnNoteListener,DialogDevolverProducto.listenerDialogDevolverProducto {
      private final String IP = "https://api.tienda.example/wbsEmpresarial";
      /**
       * Search endpoint; the folio and database name are appended as query parameters on each
       * search.
       */
      private final String GET_VENTASTICKET = IP+"/VentasDevolucionBuscar.php";
    /**
     * Holds the last Mensaje read by verificarUsuario; it stays null until the first check
     * answers.
     */
    private String respuesta;
    /**
     * Read once in onCreate from the saved preferences, so a change takes effect only when the
     * activity is created again; it picks the separator width.
     */
    private boolean auxformatoticket;
    /**
     * Points at the most recently started task; each request builds a new instance.
     */
    private ObtenerWebServices hiloconexion;
    private Activity  activity;
    /**
     * Null until the first search parses; after that it is replaced only by a later successful
     * search.
     */
    private ArrayList<ModeloDevoluciones> listaReglones;
    /**
     * Company header strings filled by the selector 3 task, five per company element, and read by
     * Crear_Nota.
     */
    private ArrayList<String>empresa;
    private AdapterDevoluciones adapter;
    private RecyclerView recyclerdevoluciones;
    private EditText folio;
    /**
     * Folio of the sale whose lines are in listaReglones.
     */
    private String folioLista = "";
    /**
     * Set when a return is posted and printed later by Crear_Nota, because the note is built only
     * after two more requests finish.
     */
    private double cantidadADevolver;
    /**
     * Starts at -1 and is set when a row with a nonzero quantity is tapped; Crear_Nota indexes
     * listaReglones with it.
     */
    private int itemPositionSelected =-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devoluciones);
        activity = this;

        Button btnhomedevoluciones = findViewById(R.id.btnhomedevoluciones);
        CardView bBuscar = findViewById(R.id.bBuscar);
        folio = findViewById(R.id.etFolio);
        // If the flag was never saved, the default false selects the shorter separator.
        auxformatoticket = this.activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE).getBoolean("BanderaFormatoTicket",false);
        // Starts the user and cash-register check as soon as the screen is built; its callbacks
        // may close the activity.
        verificarUsuario(Admin_Menu.usuario_aux);
        // Handles the keyboard search action. Returning true consumes it, and other actions return
        // false so the default handling still runs.
        folio.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                 // The RecyclerView and a new LinearLayoutManager are set up before the task
                 // starts, so onPostExecute has a view to attach the adapter to.
                 recyclerdevoluciones = findViewById(R.id.rvDevoluciones);
                recyclerdevoluciones.setLayoutManager(new LinearLayoutManager(this.activity));
                if(!folio.getText().toString().isEmpty()){
                    DialogUtils.showProgressDialog(this.activity, "Cargando", "Espera por favor...");
                    hiloconexion = new ObtenerWebServices();
                    // The folio is URL-encoded and the trailing "1" selects the search branch. For
                    // example, a folio "A 12" is sent as "A%2012" and read back as "A 12" by
                    // getQueryParameter.
                    hiloconexion.execute(GET_VENTASTICKET + "?Folio=" + Uri.encode(folio.getText().toString()) + "&basedatos=" + Admin_Menu.basedatos_aux, "1");
                }else{
                    Toast.makeText(this.activity, "No se ingreso el folio", Toast.LENGTH_SHORT).show();
                }
                return true;
            }return false;
        });
        // Does the same search as the keyboard action, for a tap on the search card.
        bBuscar.setOnClickListener(v -> {
            recyclerdevoluciones = findViewById(R.id.rvDevoluciones);
            recyclerdevoluciones.setLayoutManager(new LinearLayoutManager(this.activity));
            if(!folio.getText().toString().isEmpty()){
                DialogUtils.showProgressDialog(this.activity, "Cargando", "Espera por favor...");
                hiloconexion = new ObtenerWebServices();
                hiloconexion.execute(GET_VENTASTICKET + "?Folio=" + Uri.encode(folio.getText().toString()) + "&basedatos=" + Admin_Menu.basedatos_aux, "1");
            }else{
                Toast.makeText(this.activity, "No se ingreso el folio", Toast.LENGTH_SHORT).show();
            }


        });
        btnhomedevoluciones.setOnClickListener(v -> {
            finish();
        });

    }

    /**
     * Runs on the UI thread from onPostExecute, just before the adapter is attached to the
     * RecyclerView.
     */
    private void llenarProductos() {
        adapter = new AdapterDevoluciones(listaReglones,this);
        adapter.setmOnNoteListener(this);


    }



    @Override
    public void onNoteClick(int position) {
        // A line whose remaining quantity is exactly 0 cannot be returned, so no dialog opens.
        if(listaReglones.get(position).getCantidad()==0){
            Toast.makeText(activity, "No se puede devolver", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored before the dialog opens because the printed note needs the product name after the
        // return has posted.
        itemPositionSelected = position;
        // Passes the row position and the line's current quantity, which the dialog uses as the
        // upper bound.
        DialogDevolverProducto dialogDevolverProducto = new DialogDevolverProducto(position,listaReglones.get(position).getCantidad());
        dialogDevolverProducto.setListener(this);
        dialogDevolverProducto.show(getSupportFragmentManager(), "Devolver Producto");

    }
   public  void verificarUsuario(final String usuario){

        // Sends the user name as a form field. The response must hold a "Devolucion" array, and
        // the last element's Mensaje decides what happens next.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.tienda.example/wbsEmpresarial/ValidarAdministrador.php",
                response -> {
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Devolucion");
                        // Each pass overwrites respuesta, so with two elements only the second
                        // Mensaje counts. An empty array leaves the old value, and on a first
                        // check a null value makes equals throw, which reaches the catch.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj1 = jsonArray.getJSONObject(i);
                            respuesta =  obj1.getString("Mensaje");
                        }
                        // Only a non-OK answer leads on to the cash-register check; an OK answer
                        // ends the check here.
                        if(!respuesta.equals("OK")){

                            verificarCaja(usuario);

                        }

                    }

                    catch (Exception e){
                        Toast.makeText(activity,"Ocurrio un error",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }, error -> {
            // A network or HTTP error also closes the activity.
            Toast.makeText(activity,"No se pudo conectar",Toast.LENGTH_SHORT).show();
            finish();
        }) {//FIN VOLLEY
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these POST parameters as a form-encoded body.
                Map<String, String> parametros = new HashMap<>();
                parametros.put("usuario",usuario );
                return parametros;
            }
        };
        // Queued on the shared Volley queue; the response and error callbacks run on the main
        // thread.
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }

    public  void verificarCaja(final String usuario){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.tienda.example/wbsEmpresarial/Consultar_CorteVoley.php",
                response -> {
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        // Reads the Estado of the last "Producto" element. For example, the values
                        // 0 then 1 give 1, and an empty array leaves 0, so no prompt appears.
                        JSONArray jsonArray = jsonObject.getJSONArray("Producto");
                        int aux = 0;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj1 = jsonArray.getJSONObject(i);
                            aux = obj1.getInt("Estado");
                        }
                        // Passes the Estado and the user on to abrirCaja, which decides whether to
                        // prompt.
                        abrirCaja(aux,usuario);


                    }

                    catch (Exception e){
                        Toast.makeText(activity,"Ocurrio un error",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }, error -> {
            Toast.makeText(activity,"No se pudo conectar",Toast.LENGTH_SHORT).show();
            finish();
        }) {//FIN VOLLEY
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("usuario",usuario);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }

    public void abrirCaja(int aux,String usuario){
        // Only an Estado of 1 opens the prompt; any other value lets the screen continue.
        if(aux==1){
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The prompt cannot be cancelled, so the user must choose Si, which opens the Caja
            // dialog, or No, which closes this screen.
            builder.setMessage("No existe caja abierta!. \n¿Desea abrir caja?")
                    .setCancelable(false)
                    .setPositiveButton("Si", (dialog, id) -> {
                        // Arguments read by the Caja dialog: the title, the user and option 1.
                        Bundle arg = new Bundle();
                        arg.putString("titulo", "ABRIR CAJA");
                        arg.putString("usuario", usuario);
                        arg.putInt("opc", 1);
                        Caja dialogo = new Caja();
                        dialogo.setArguments(arg);
                        dialogo.show(getSupportFragmentManager(), "Caja");

                    })
                    .setNegativeButton("No", (dialog, id) -> {
                        // Declining to open the register closes the returns screen.
                        finish();
                        dialog.cancel();
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    /**
     * Builds the plain-text note passed to printTicket: a company header, title, date, user,
     * folio, returned quantity, product, blank space and a signature line. It requires
     * itemPositionSelected to still index listaReglones.
     */
    public String Crear_Nota() {
        String documento = "";
        if(empresa != null && !empresa.isEmpty()){
            // An empty RFC still writes a newline, so the header keeps its first line break; the
            // later fields are skipped when empty.
            if(!empresa.get(0).isEmpty()) {
                documento = documento + "\nRFC: " + empresa.get(0)+"\n";

            }else{
                documento = documento + "\n";
            }
            if(!empresa.get(1).isEmpty()){
                documento = documento + "Empresa: " + empresa.get(1)+"\n";
            }
            if(!empresa.get(2).isEmpty()){
                // Only the representative's name has Ñ replaced with N.
                documento = documento + "Representante: " + empresa.get(2).replace("Ñ","N")+"\n";
            }
            if(!empresa.get(3).isEmpty()){
                documento = documento + "Telefono: " + empresa.get(3)+"\n";
            }
            if(!empresa.get(4).isEmpty()){
                documento = documento + "Direccion: " + empresa.get(4)+"\n";
            }

        }else{
            documento = documento + "\n";
        }

        documento = documento + separador();
        documento = documento + "[C]Devolucion de productos \n";
        documento = documento + separador();
        documento = documento + "Fecha: "+HoraInternetManager.getInstancia().obtenerFechaFormateada()+"\n";
        documento = documento + "Elaborada por: "+Admin_Menu.usuario_aux+"\n";
        // The folio of the loaded list is printed, trimmed.
        documento = documento + "Cuenta: "+folioLista.trim()+"\n";
        // Prints the amount returned in this request, not the quantity left on the line.
        documento = documento + "Cantidad: "+Herramientas.StringFormatterNumber(cantidadADevolver)+"\n";
        documento = documento + "Producto: "+listaReglones.get(itemPositionSelected).getNombre()+"\n";
        documento = documento + separador();
        // These blank lines leave room to sign above the signature separator.
        documento = documento + " \n";
        documento = documento + " \n";
        documento = documento + " \n";
        documento = documento + separador();
        documento = documento + "[c]Firma\n";
        documento = documento + " \n \n \n";



        return documento;

    }

    private String separador() {
        // When the preference flag is true the wider separator is used; otherwise the narrower
        // one.
        return !auxformatoticket ? "[c]-----------------------------\n"   : "[c]------------------------------------------------\n";
    }
    /**
     * Repeats the search with the current text of the folio field, so the list shows the
     * quantities after the return.
     */
    private void actualizar() {

        if(!folio.getText().toString().isEmpty()){
            DialogUtils.showProgressDialog(this.activity, "Cargando", "Espera por favor...");
            hiloconexion = new ObtenerWebServices();
            hiloconexion.execute(GET_VENTASTICKET + "?Folio=" + Uri.encode(folio.getText().toString()) + "&basedatos=" + Admin_Menu.basedatos_aux, "1");
        }else{
            Toast.makeText(this.activity, "No se ingreso el folio", Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void devolverProducto(double cantidadADevolver,int posicion) {

        final String URl_WEBSERVICE = IP + "/Devolucion.php";
         // Kept in the field because the note is printed later, in the selector 3 result.
         this.cantidadADevolver = cantidadADevolver;
        DialogUtils.showProgressDialog(this.activity, "Cargando", "Espera por favor...");
        hiloconexion = new ObtenerWebServices();
        // The order of these arguments is read back by index in doInBackground (params[2] to
        // params[6]). The quantity is sent as a Java double string, so 2 becomes "2.0".
        hiloconexion.execute(URl_WEBSERVICE, "2",folioLista,""+listaReglones.get(posicion).getRenglon(),""+cantidadADevolver,Admin_Menu.usuario_aux,Admin_Menu.basedatos_aux);


    }

    /**
     * One instance serves one request. aux selects the onPostExecute branch: 0 for a search
     * result, 1 for a posted return, 2 for a failed return, 3 for loaded company data. hay tells whether the search
     * parsed. A fresh instance starts with aux 0 and hay false.
     */
    public class ObtenerWebServices extends AsyncTask<String, Void, String> {
        private  int aux;
        private  boolean hay;
        /**
         * Built on the background thread and handed to listaReglones only in onPostExecute, on the
         * UI thread.
         */
        private ArrayList<ModeloDevoluciones> renglones;
        /**
         * The folio decoded from the request URL, installed as folioLista together with the list
         * it produced.
         */
        private String folioBuscado;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // params[1]: 1 = buscar folio, 2 = registrar devolucion, 3 = datos de la empresa
        protected String doInBackground(String... params) {


            String cadena = params[0];
            // The second argument selects the branch; it must be a number, or parseInt throws.
            int identificador = Integer.parseInt(params[1]);
            URL url = null; // Url de donde queremos obtener información
            String devuelve = "";
            if (identificador==1) {
                HttpURLConnection conexion = null;
                try {
                    url = new URL(cadena);
                    // Reading the folio back from the URL ties the installed list to the exact
                    // folio that was requested, even if the field is edited meanwhile.
                    folioBuscado = Uri.parse(cadena).getQueryParameter("Folio");
                    // Wraps the connection for Firebase Performance monitoring before the request
                    // is made.
                    conexion = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conexion.setRequestProperty("User-Agent", "Mozilla/5.0" + " (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = conexion.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    // A non-200 answer skips parsing, so aux stays 0 and hay stays false, and the
                    // user sees the no-results message.
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(conexion.getInputStream());
                        // preparo la cadena de entrada
                        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
                            // la introduzco en un StringBuilder
                            String line = "";
                            while ((line = reader.readLine()) != null) {
                                result.append(line);
                            }
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString());//Creo un JSONObject a partir del StringBuilder pasado a cadena
                        // A missing "Cuenta" array throws JSONException, which leads to the same
                        // no-results message.
                        JSONArray jsonArray = respuestaJSON.getJSONArray("Cuenta");
                        // The list is built here on the background thread; onPostExecute installs
                        // it as listaReglones, which onNoteClick and Crear_Nota read later.
                        renglones = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Each element needs Renglon, Descripcion, Cantidad and Importe; one
                            // missing key throws, and the partial list is never installed because
                            // hay stays false.
                            ModeloDevoluciones aux = new ModeloDevoluciones(jsonObject.getInt("Renglon"), jsonObject.getString("Descripcion"), jsonObject.getDouble("Cantidad"), jsonObject.getDouble("Importe"));
                            renglones.add(aux);
                        }
                        aux = 0;
                        hay = true;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    aux = 0;
                    hay = false;
                } finally {
                    if (conexion != null) {
                        conexion.disconnect();
                    }
                }
                // The return value is not used for selector 1; the results travel in renglones,
                // folioBuscado and hay.
                return "";
            }else if(Integer.parseInt(params[1])==2){
                // Failure is assumed before any I/O, so every path except an OK answer ends in
                // case 2.
                aux = 2;
                HttpURLConnection urlConnection = null;
                try{
                    URL url1 = new URL(cadena);// Enviando parametros post a la URL especifica
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url1.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    // The return is posted as a JSON body, unlike the form body used by the Volley
                    // requests.
                    urlConnection.setRequestProperty("Content-Type","application/json");
                    urlConnection.setRequestProperty("Accept","application/json");
                    urlConnection.connect();

                    // Creamos el objeto JSONObject
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("Cuenta", params[2]);
                    jsonParam.put("Renglon", params[3]);
                    jsonParam.put("Cantidad", params[4]);
                    jsonParam.put("Usuario", params[5]);
                    jsonParam.put("basedatos", params[6]);
                    // Generar el valor de salida
                    OutputStream outputStream = urlConnection.getOutputStream();
                    // Writes the body as UTF-8; the try block closes the stream before the
                    // response code is read.
                    try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8))) {
                        writer.write(jsonParam.toString());
                        writer.flush();
                        writer.close();
                    }
                    // Obtenemos la respuesta del servicio Web
                    int HttpResult = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    // A non-200 answer skips to the final return with devuelve still empty, so the
                    // default failure message is shown.
                    if (HttpResult == HttpURLConnection.HTTP_OK) {

                        try (BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
                            String line = "";
                            while ((line = reader.readLine()) != null) {
                                result.append(line);
                            }
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString());//Creo un JSONObject a partir del StringBuilder pasado a cadena
                        JSONArray jsonArray = respuestaJSON.getJSONArray("Producto");
                        // The last Mensaje in the "Producto" array wins.
                        for (int i = 0; i < jsonArray.length(); i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                             devuelve=  jsonObject.getString("Mensaje");
                        }
                        // aux 1 is set only when the server answers "OK". Any other outcome keeps
                        // aux 2, so case 2 dismisses the progress dialog and reports that the
                        // return failed, with the server's message when it sent one.
                        if ("OK".equals(devuelve)) aux = 1;

                        return devuelve;
                    }

                } catch (JSONException | IOException e) {
                    // On an exception aux stays 2, and devuelve keeps whatever was read before it,
                    // usually the empty string.
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                return devuelve;
            } else if (Integer.parseInt(params[1])==3) {
                // Selector 3 loads the company data for the note header with a GET.
                HttpURLConnection conexion = null;
                try {
                    url = new URL(cadena);
                    conexion = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conexion.setRequestProperty("User-Agent", "Mozilla/5.0" + " (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = conexion.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(conexion.getInputStream());
                        // preparo la cadena de entrada
                        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
                            // la introduzco en un StringBuilder
                            String line = "";
                            while ((line = reader.readLine()) != null) {
                                result.append(line);
                            }
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString());//Creo un JSONObject a partir del StringBuilder pasado a cadena
                        JSONArray jsonArray = respuestaJSON.getJSONArray("Empresa");
                        // The list is replaced only once the response has parsed this far; an
                        // earlier failure keeps whatever a previous load left, or null.
                        empresa = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++){
                            // Each element adds five strings in this order, so indexes 0 to 4 of
                            // empresa hold the first company.
                            empresa.add(jsonArray.getJSONObject(i).getString("RFC"));
                            empresa.add(jsonArray.getJSONObject(i).getString("RazonSocial"));
                            empresa.add(jsonArray.getJSONObject(i).getString("Representante"));
                            empresa.add(jsonArray.getJSONObject(i).getString("Telefono"));
                            empresa.add(jsonArray.getJSONObject(i).getString("Domicilio"));

                        }

                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conexion != null) {
                        conexion.disconnect();
                    }
                }
                // Set after the try block whatever happened, so the note is printed even when the
                // company data failed; Crear_Nota then prints whatever empresa holds.
                aux = 3;
                return "";
            }

            // An unknown selector returns null; onPostExecute then takes case 0 with hay false.
            return null;

        }

        @Override
        protected void onPostExecute(String o) {
            super.onPostExecute(o);

            // Runs on the UI thread, where it is allowed to touch the activity's fields and views.
            switch(aux) {
                case 0:
                    DialogUtils.dismissProgressDialog(activity);
                    if(hay){
                    // The list and its folio are installed together, so a later return posts
                    // against the sale that is on screen.
                    listaReglones = renglones;
                    folioLista = folioBuscado;
                    llenarProductos();
                    // Attaches the adapter that llenarProductos has just built.
                    recyclerdevoluciones.setAdapter(adapter);
                    }else{
                        Toast.makeText(activity, "No existen devoluciones con ese folio", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    DialogUtils.dismissProgressDialog(activity);
                    // A progress dialog is shown again for the chained company-data request.
                    DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                    // A new task instance is needed because an AsyncTask can run only once.
                    new ObtenerWebServices().execute(IP + "/datos_empresas.php?basedatos=" + Admin_Menu.basedatos_aux, "3");

                    break;
                case 2:
                    DialogUtils.dismissProgressDialog(activity);
                    // o is never null in this case, because branch 2 returns devuelve, which
                    // starts as "". An empty string gets the default text; otherwise the server's
                    // message is shown.
                    Toast.makeText(activity, o.isEmpty() ? "No se pudo registrar la devolucion" : o, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    DialogUtils.dismissProgressDialog(activity);
                    // Printing must come before actualizar(). The reload replaces listaReglones when
                    // it completes, and Crear_Nota indexes that list with itemPositionSelected.
                    PrinterDriverSingleton.getInstance(activity).printTicket(Crear_Nota(), activity, false, true, true, true);
                    // Reloads the folio so the quantities just returned show as reduced.
                    actualizar();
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
