/*
 * Shows a company's quotes in two tabs, active and inactive, lets the user disable or re-enable a
 * quote, and turns a chosen active quote into a PDF. onCreate starts ObtenerWebService in mode 1
 * to load the active quotes. Its onPostExecute then starts mode 2 for the inactive ones. A status
 * change runs mode 3 and then reloads mode 1, so any change refreshes both tabs in that order.
 * Lists, id lists and the shared mAdapter are filled in the background and attached to the
 * RecyclerViews on the main thread. The PDF path uses Volley: onCreate fetches company and bank
 * data once, and viewing an active row fetches its line items before PlantillaPDF draws the
 * document.
 */
package com.selnebex.adminposempresarial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.AdaptadoresVacios;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.adaptador_cot;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.insertar_datos;
import com.selnebex.adminposempresarial.Fragment_Cotizaciones.ModeloCotizacion;
import com.selnebex.adminposempresarial.Tienda.ModeloDatosBancarios;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VistaCotizaciones extends AppCompatActivity implements adaptador_cot.cotizacionesListener {

    /**
     * Base address shared by every endpoint below and by the Volley requests built inside the
     * methods.
     */
    private final String IP = "https://www.cotizador.example/wbsEmpresarial";
    private final String activos = IP + "/select_cotizaciones.php";
    private final String inactivos = IP + "/select_cotizacionesInactivos.php";
    private final String actualizar = IP + "/ActualizarCotizaciones.php";
    private RecyclerView listaActivo, listaInactivo;
    private RecyclerView.Adapter mAdapter;
    /**
     * basedatos comes from the launching Intent and is sent with every list and PDF request.
     * CotizacionesClick compares status against the literal labels that doInBackground passes to
     * insertar_datos, to decide which popup menu to show.
     */
    public static String basedatos, status= "";
    public static ArrayList<String> orden = new ArrayList<>();
    private SwipeRefreshLayout swipeInactvio, swipeActivo;
    /**
     * Holds the most recently started task; the chained loads in onPostExecute also start tasks
     * without keeping them here.
     */
    private ObtenerWebService hiloconexion;
    /**
     * Kept in the same order as the rows given to the active adapter, so a clicked position i maps
     * straight to the quote ID sent to the server.
     */
    private final ArrayList<String> id_Activos = new ArrayList<>();
    private final ArrayList<String> id_Inactivos = new ArrayList<>();
    /**
     * Rows of the active list only. The view action reads date, client and subject from it by the
     * same position as id_Activos.
     */
    private ArrayList<insertar_datos> general;
    public static AdaptadoresVacios adapteractivo, adapterinactivo;
    public static ArrayList<String> ListavacioActivo = new ArrayList<>();
    /**
     * Zero means the next failed active load rebuilds the empty-list adapter; Cargardatosvacios
     * sets it to 4 and a successful load (case 1) resets it to 0. verificar2 plays the same role
     * for the inactive tab.
     */
    public static int verificar = 0;
    public static ArrayList<String> Listavacioinactivo = new ArrayList<>();
    public static int verificar2 = 0;
    private String cotizacion;
    private String Fecha;
    private String cliente;
    private String asunto;
    private Activity activity;
    private double totalcompleto;
    /**
     * Column titles in the same order as each row that getCotizacion builds: description,
     * quantity, unit price, total.
     */
    private final String [] headerCotizacion = new String[]{"Descripcion","Cantidad","Precio Unitario","Total"};
    /**
     * Line items of the quote being viewed, cleared at the start of each VisualizacionCotizacion
     * call and filled from its response.
     */
    private final ArrayList<ModeloVisualizacionCotizacion> visualizacioncotizacion = new ArrayList<>();
    private Bitmap logoBitmap = null;

    /**
     * Filled by ObtenerEmpresas and ObtenerDatosBancarios; VisualizarCotizacionPDF reads both, so
     * those requests must have answered before a quote is viewed.
     */
    private ModeloCotizacion datosempresa;
    private ModeloDatosBancarios datosbancarios;
    /**
     * Builds the two tabs and their pull-to-refresh handlers, then starts the first active load
     * under a progress dialog and fetches the logo, company data and bank data used for PDFs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vista_cotizaciones);
        activity = this;
        // The launching Intent must carry a "basedatos" extra. getExtras() returns null when the
        // Intent has no extras at all.
        basedatos = getIntent().getExtras().getString("basedatos");
        Button homeVis = findViewById(R.id.btnhomevis);
        swipeActivo = findViewById(R.id.refreshActivo);
        swipeInactvio = findViewById(R.id.refreshInactivo);
        listaActivo = findViewById(R.id.catalogoActivo);
        listaInactivo = findViewById(R.id.catalogoInactivo);


        //Pestañas de activos e inactivos
        TabHost tabHost = findViewById(R.id.host);
        tabHost.setup();
        TabHost.TabSpec spec = tabHost.newTabSpec("Tab1");
        spec.setContent(R.id.tab1);
        spec.setIndicator("Activos");

        tabHost.addTab(spec);
        spec = tabHost.newTabSpec("Tab2");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Inactivos");
        tabHost.addTab(spec);

        // Each tab indicator holds a title TextView under android.R.id.title, which is recolored
        // white.
        for (int j = 0; j < tabHost.getTabWidget().getChildCount(); j++) {
            TextView textView = tabHost.getTabWidget().getChildAt(j).findViewById(android.R.id.title);
            textView.setTextColor(Color.WHITE);
        }

        //SwipeRefresh para Activos
        swipeActivo.setOnRefreshListener(() -> {
            hiloconexion = new ObtenerWebService();
            hiloconexion.execute(activos, "1", basedatos);
        });
        //SwipeRefresh para Inactivos
        swipeInactvio.setOnRefreshListener(() -> {
            hiloconexion = new ObtenerWebService();
            hiloconexion.execute(inactivos, "2", basedatos);
        });

        final View ordenar = findViewById(R.id.btn_ordenar);
        ordenar.setOnClickListener(view -> {
            startActivity(new Intent(getApplicationContext(), ActivityOrdenarCot.class));
        });

        // The dialog shown here is dismissed by case 2, 4 or 5 or the default branch, whichever
        // the load chain ends in.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute(activos, "1", basedatos);

        // The logo is read once here and reused on both PDF pages.
        logoBitmap = PrinterDriverSingleton.getInstance(activity).getLogo();
        ObtenerEmpresas();
        ObtenerDatosBancarios();

    }

    /**
     * Builds a one-row placeholder adapter for the active tab; case 4 of onPostExecute attaches
     * it. It is called from the background task when the active response cannot be parsed.
     */
    public void Cargardatosvacios() {
        VistaCotizaciones.verificar = 4;
        ListavacioActivo.clear();
        ListavacioActivo.add("Sin Cotizaciones activas");
        VistaCotizaciones.adapteractivo = new AdaptadoresVacios(ListavacioActivo);
    }

    /**
     * Inactive-tab counterpart of Cargardatosvacios, attached by case 5 of onPostExecute.
     */
    public void Cargardatosvacios2(){
        VistaCotizaciones.verificar2 = 4;
        Listavacioinactivo.clear();
        Listavacioinactivo.add("Sin Cotizaciones Inactivas");
        adapterinactivo= new AdaptadoresVacios(Listavacioinactivo);
    }

    /**
     * Called by adaptador_cot when a row at position i is clicked, and shows a popup anchored on
     * that row's view. The menu depends on status: active rows offer disable or view, inactive
     * rows offer enable. If status matches neither label, nothing is shown.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void CotizacionesClick(int i, View view) {
        PopupMenu popupMenu = new PopupMenu(getApplicationContext(), view);
        MenuInflater menuInflater = popupMenu.getMenuInflater();

        if (status.equals("Cotización habilitada")) {
            menuInflater.inflate(R.menu.menu_contextual_inhabilitar, popupMenu.getMenu());

            popupMenu.setOnMenuItemClickListener(item -> {
                int id = item.getItemId();

                if (id == R.id.eliminar) {
                    DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                    // Mode 3 posts this quote's ID with estado "0"; on success onPostExecute shows
                    // the server message and reloads both tabs.
                    new ObtenerWebService().execute(actualizar, "3", id_Activos.get(i), "0");
                    return true;
                } else if (id == R.id.visualizar){
                    DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                    // These fields are read later by the Volley callback and the PDF builder, so
                    // they must be set before VisualizacionCotizacion is called.
                    cotizacion = id_Activos.get(i);
                    String feha = general.get(i).getFecha();
                    Fecha = formatearFechaDesdeJSON(feha);
                    cliente = general.get(i).getAlias();
                    asunto = general.get(i).getAsunto();
                    VisualizacionCotizacion();
                    return true;
                }
                return false;
            });
            popupMenu.show();
        }
        if (status.equals("Cotización deshabilitada")) {
            menuInflater.inflate(R.menu.menu_contextual_inactivos, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.habilitar2) {
                    DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                    // Same update path as disabling, but with estado "1" and the ID taken from the
                    // inactive list.
                    new ObtenerWebService().execute(actualizar, "3", id_Inactivos.get(i), "1");
                    return true;
                }
                return false;
            });
            popupMenu.show();
        }
    }

    /**
     * Posts the chosen quote ID and basedatos, parses the "Cotizacion" array into
     * visualizacioncotizacion, then draws the PDF and closes the progress dialog. The error
     * callback is empty, so only a received response reaches those two steps.
     */
    public void VisualizacionCotizacion(){
        visualizacioncotizacion.clear();
        final String visualizacion = IP + "/select_CotizacionDetallesCotizacion.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, visualizacion, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Cotizacion");
                for (int i = 0; i < jsonArray.length(); i++) {
                    String cantidad = "";
                    String precio = "";
                    String descripcion = "";
                    String cotizaciones = "";
                    // A JSON null leaves the field as an empty string instead of the text "null".
                    if (!jsonArray.getJSONObject(i).isNull("Cantidad")) {
                        cantidad = jsonArray.getJSONObject(i).getString("Cantidad");
                    }
                    if (!jsonArray.getJSONObject(i).isNull("Importe")) {
                        precio = jsonArray.getJSONObject(i).getString("Importe");
                    }
                    if (!jsonArray.getJSONObject(i).isNull("Descripcion")) {
                        descripcion = jsonArray.getJSONObject(i).getString("Descripcion");
                    }
                    if (!jsonArray.getJSONObject(i).isNull("Cotizacion")) {
                        cotizaciones = jsonArray.getJSONObject(i).getString("Cotizacion");
                    }
                    ModeloVisualizacionCotizacion data = new ModeloVisualizacionCotizacion(cantidad, precio, descripcion, cotizaciones);
                    visualizacioncotizacion.add(data);
                }
            } catch (JSONException e) {
                // A parse failure partway through still falls through to the PDF step with
                // whatever rows were already added.
                e.printStackTrace();
            }

            VisualizarCotizacionPDF();
            DialogUtils.dismissProgressDialog(activity);

        }, error -> {
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("cotizacion", cotizacion);
                parametros.put("basedatos", basedatos);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Turns each line item into a table row of text. The unit price is Importe minus 16% of
     * Importe, and the row total is quantity times that unit price, while totalcompleto grows by
     * quantity times the full Importe. For example, Importe "116" and Cantidad "2" give 18.56 off,
     * unit price 97.44 and row total 194.88, shown as "2.0", "97.44", "194.88", and add 232 to
     * totalcompleto.
     */
    private List<Object []> getCotizacion() {
        double precioUnidad;
        List<Object []> list = new ArrayList<>();
        for (int i = 0; i < visualizacioncotizacion.size(); i++) {
            // A line whose Cantidad or Importe was null holds an empty string, which
            // Double.parseDouble rejects with NumberFormatException.
            double cantidad = Double.parseDouble(visualizacioncotizacion.get(i).getCantidad());
            double total =  Double.parseDouble(visualizacioncotizacion.get(i).getImporte()) * cantidad;
            totalcompleto += total;

            double iva = Double.parseDouble(visualizacioncotizacion.get(i).getImporte()) * 0.16;
            precioUnidad = Double.parseDouble(visualizacioncotizacion.get(i).getImporte()) - iva;
            double totalUnidad = cantidad * precioUnidad;

            String[] temp = {visualizacioncotizacion.get(i).getDescripcion(), String.format("%.1f", cantidad),
                    String.format("%.2f",precioUnidad),String.format("%.2f",totalUnidad)};
            list.add(temp);
        }

        return list;
    }

    /**
     * Builds a two-page document: a cover page with header, client data, cover image,
     * representative and footer, then a second page with the same header and data, the line-item
     * table, empty commercial conditions, bank details and footer. The document is closed before
     * viewPDF opens it.
     */
    public void VisualizarCotizacionPDF() {
        String empresa = datosempresa.getRazon();
        String direccion = datosempresa.getDomicilio();
        String cp = datosempresa.getCodigo();
        String ciudad = datosempresa.getDelegacion();
        String telefono = datosempresa.getTelefono();
        String representante = datosempresa.getRepresentante();

        //Datos bancarios
        String nombre = datosbancarios.getBeneficiario();
        String rfc = datosbancarios.getRfcbeneficiario();
        String nombreBanco = datosbancarios.getBanco();
        String sucursal = datosbancarios.getSucursalbanco();
        String cuentaClabe = datosbancarios.getClabe();
        String tipoComprobante = datosbancarios.getComprobante();
        String condiciones = datosbancarios.getCondiciones();
        String cuenta = datosbancarios.getNumerocuenta();

        PlantillaPDF plantillaPDF = new PlantillaPDF(activity,"Visualizacion de Cotizacion");
        plantillaPDF.openDocument();
        plantillaPDF.addHeader(empresa, direccion, cp, ciudad,  telefono, logoBitmap);
        plantillaPDF.addDatos("Cliente: " + cliente, "Asunto: " + asunto, "Folio: " + cotizacion, "Fecha: " + Fecha);
        plantillaPDF.addPortada(logoBitmap);
        plantillaPDF.addRepresentante(representante);
        plantillaPDF.addFooter(empresa);

        // Everything added after addPagina lands on the second page, so the header and client data
        // are repeated here.
        plantillaPDF.addPagina();
        plantillaPDF.addHeader(empresa, direccion, cp, ciudad, telefono, logoBitmap);
        plantillaPDF.addMetaData("ReporteAdmin", "Reporte", "Cotizador");

        plantillaPDF.addDatos("Cliente: " + cliente, "Asunto: " + asunto, "Folio: " + cotizacion, "Fecha: " + Fecha);
        // The cast holds because getCotizacion always builds an ArrayList.
        plantillaPDF.createCotizacion(headerCotizacion, (ArrayList<Object []>) getCotizacion());
        plantillaPDF.addCondicionesComerciales("");
        plantillaPDF.datosBancarios(condiciones, nombre, rfc, nombreBanco, sucursal, cuenta, cuentaClabe, tipoComprobante);
        plantillaPDF.addFooter(empresa);
        plantillaPDF.closeDocument();

        plantillaPDF.viewPDF();
    }

    /**
     * Loads the company's name, address, postal code, municipality, phone and representative into
     * datosempresa. If the array has several rows, the last one wins, because each iteration
     * replaces the object.
     */
    private void ObtenerEmpresas() {
        // The database name travels in the query string because this is a GET request.
        final String URL_EMPRESAS = IP + "/datos_empresascotizacion.php?basedatos=" + basedatos;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL_EMPRESAS, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Empresa");

                for (int i = 0; i < jsonArray.length(); i ++) {

                    String empresa = "";
                    String direccion = "";
                    String cp = "";
                    String ciudad = "";
                    String telefono = "";
                    String representante = "";

                    if (!jsonArray.getJSONObject(i).isNull("RazonSocial")) {
                        empresa = jsonArray.getJSONObject(i).getString("RazonSocial");
                    }
                    if (!jsonArray.getJSONObject(i).isNull("Domicilio")) {
                        direccion = jsonArray.getJSONObject(i).getString("Domicilio");
                    }
                    if (!jsonArray.getJSONObject(i).isNull("CodigoPostal")) {
                        cp = jsonArray.getJSONObject(i).getString("CodigoPostal");
                    }
                    if (!jsonArray.getJSONObject(i).isNull("Deleg_Munic")) {
                        ciudad = jsonArray.getJSONObject(i).getString("Deleg_Munic");
                    }
                    if (!jsonArray.getJSONObject(i).isNull("Telefono")) {
                        telefono = jsonArray.getJSONObject(i).getString("Telefono");
                    }
                    if (!jsonArray.getJSONObject(i).isNull("Representante")) {
                        representante = jsonArray.getJSONObject(i).getString("Representante");
                    }

                    datosempresa = new ModeloCotizacion(empresa, direccion, cp, ciudad, telefono, representante);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {

        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos",basedatos);
                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Loads beneficiary, tax ID, bank, branch, account, CLABE, voucher type and payment conditions
     * into datosbancarios. As with the company data, the last row of the "Empresa" array is the
     * one kept.
     */
    private void ObtenerDatosBancarios(){
        final String URL_DATOS = IP + "/datos_empresascotizacion_condiciones.php?basedatos=" + basedatos;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL_DATOS, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Empresa");

                for (int i=0 ; i < jsonArray.length(); i++) {

                    String nombre = "";
                    String rfc = "";
                    String banco = "";
                    String sucursal = "";
                    String cuenta = "";
                    String clabe = "";
                    String comprobante = "";
                    String condiciones = "";

                    if (!jsonArray.getJSONObject(i).isNull("Beneficiario")) {
                        nombre = jsonArray.getJSONObject(i).getString("Beneficiario");
                    }
                    if (!jsonArray.getJSONObject(i).isNull("RFCBeneficiario")) {
                        rfc = jsonArray.getJSONObject(i).getString("RFCBeneficiario");
                    }
                    if (!jsonArray.getJSONObject(i).isNull("Banco")) {
                        banco = jsonArray.getJSONObject(i).getString("Banco");
                    }
                    if (!jsonArray.getJSONObject(i).isNull("SucursalBanco")) {
                        sucursal = jsonArray.getJSONObject(i).getString("SucursalBanco");
                    }
                    if (!jsonArray.getJSONObject(i).isNull("NumeroCuenta")) {
                        // Read as text, so an account number keeps its leading zeros.
                        cuenta = jsonArray.getJSONObject(i).getString("NumeroCuenta");
                    }
                    if (!jsonArray.getJSONObject(i).isNull("Clabe")) {
                        clabe = jsonArray.getJSONObject(i).getString("Clabe");
                    }
                    if (!jsonArray.getJSONObject(i).isNull("Comprobante")) {
                        comprobante = jsonArray.getJSONObject(i).getString("Comprobante");
                    }
                    if (!jsonArray.getJSONObject(i).isNull("Condiciones")) {
                        condiciones = jsonArray.getJSONObject(i).getString("Condiciones");
                    }

                    datosbancarios = new ModeloDatosBancarios(nombre, rfc, banco, sucursal, cuenta,clabe, comprobante, condiciones);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Expects a JSON object text whose "date" member has milliseconds, and returns the same moment
     * without them. Any parse or format failure yields an empty string, which then appears after
     * "Fecha: " in the PDF.
     */
    public String formatearFechaDesdeJSON(String jsonFecha) {
        try {
            // Parsear el JSON
            JSONObject jsonObject = new JSONObject(jsonFecha);
            String fechaStr = jsonObject.getString("date");

            // Convertir la fecha a un objeto Date
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Date fecha = inputFormat.parse(fechaStr);

            // Formatear la fecha a una cadena legible
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return outputFormat.format(fecha);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    //Inicio Async
    @SuppressLint("StaticFieldLeak")
    private class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * Result code written by doInBackground and read by onPostExecute: 1 or 2 for a loaded
         * active or inactive list, 3 for a finished update, 4 or 5 for an unparseable active or
         * inactive reply. 0 covers network errors, a non-200 status, a failed update parse or an
         * unknown mode.
         */
        int aux = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * params[0] is the URL and params[1] the mode ("1", "2" or "3"). params[2] is basedatos
         * for modes 1 and 2, or the quote ID for mode 3. params[3] is the new estado, used only by
         * mode 3. Each mode posts a JSON body and reads the reply only on HTTP 200. The returned
         * text is the server message for mode 3 and empty otherwise.
         */
        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            URL url;
            String respuesta = "";
            HttpURLConnection urlConnection = null;

            if (Integer.parseInt(params[1]) == 1) {
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    // Enabling output makes HttpURLConnection send the request as POST, carrying
                    // the JSON body written below.
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept","application/json");
                    urlConnection.connect();

                    JSONObject parametros = new JSONObject();
                    parametros.put("basedatos",params[2]);
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(parametros.toString());
                    writer.flush();
                    writer.close();
                    int codigoRespuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (codigoRespuesta == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String linea;
                        while ((linea = br.readLine()) != null) {
                            result.append(linea);
                        }
                        br.close();

                        // Every row must have ID, Asunto, Alias, Importe and Fecha. A missing key
                        // throws JSONException, which sends the whole load to the empty-list path
                        // even if earlier rows were already added.
                        JSONObject respuestaJSONObject = new JSONObject(result.toString());

                        JSONArray jsonArray = respuestaJSONObject.getJSONArray("Cotizacion");
                        // The id list and general are rebuilt from scratch, so positions stay
                        // aligned with the new adapter.
                        id_Activos.clear();
                        general = new ArrayList<>();
                        ListavacioActivo.clear();


                        for (int i = 0; i < jsonArray.length(); i++) {
                            id_Activos.add(jsonArray.getJSONObject(i).getString("ID"));

                            insertar_datos data = new insertar_datos(
                                    jsonArray.getJSONObject(i).getString("Asunto"),
                                    jsonArray.getJSONObject(i).getString("Alias"),
                                    "Cotización habilitada",
                                    jsonArray.getJSONObject(i).getString("ID"),
                                    jsonArray.getJSONObject(i).getString("Importe"),
                                    jsonArray.getJSONObject(i).getString("Fecha")
                            );
                            // Agrega el objeto al ArrayList
                            general.add(data);
                        }
                        mAdapter = new adaptador_cot(general, VistaCotizaciones.this);
                        aux = 1;

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only the first failure after a success builds a new placeholder; later
                    // failures reuse adapteractivo. aux ends as 4 either way.
                    if (VistaCotizaciones.verificar == 0) {
                        Cargardatosvacios();
                        aux = 4;
                    }
                    aux = 4;
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
            }
            else if (Integer.parseInt(params[1]) == 2) {
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept","application/json");
                    urlConnection.connect();

                    JSONObject parametros = new JSONObject();
                    parametros.put("basedatos",params[2]);
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(parametros.toString());
                    writer.flush();
                    writer.close();
                    int codigoRespuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (codigoRespuesta == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String linea;
                        while ((linea = br.readLine()) != null) {
                            result.append(linea);
                        }
                        br.close();

                        JSONObject respuestaJSONObject = new JSONObject(result.toString());

                        // Only id_Inactivos is kept beside this adapter; general is left
                        // untouched, so the view action keeps reading active rows.
                        JSONArray jsonArray = respuestaJSONObject.getJSONArray("Cotizacion");
                        id_Inactivos.clear();
                        ArrayList<insertar_datos> listaDatos = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            id_Inactivos.add(jsonArray.getJSONObject(i).getString("ID"));

                            insertar_datos data = new insertar_datos(
                                    jsonArray.getJSONObject(i).getString("Asunto"),
                                    jsonArray.getJSONObject(i).getString("Alias"),
                                    "Cotización deshabilitada",
                                    jsonArray.getJSONObject(i).getString("ID"),
                                    jsonArray.getJSONObject(i).getString("Importe"),
                                    jsonArray.getJSONObject(i).getString("Fecha")
                            );
                            listaDatos.add(data);
                        }
                        mAdapter = new adaptador_cot(listaDatos, VistaCotizaciones.this);
                        aux = 2;

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Same placeholder rule as the active tab, keyed on verificar2.
                    if (VistaCotizaciones.verificar2 == 0) {
                        Cargardatosvacios2();
                        aux = 5;
                    }
                    aux = 5;
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
            }

            else if (Integer.parseInt(params[1]) == 3) {
                try {
                    url = new URL(cadena);

                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept","application/json");
                    urlConnection.connect();

                    JSONObject parametros = new JSONObject();
                    // The update body carries only the ID and estado; basedatos is not sent in
                    // this mode.
                    parametros.put("id", params[2]);
                    parametros.put("estado", params[3]);


                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(parametros.toString());
                    writer.flush();
                    writer.close();

                    int codigoRespuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (codigoRespuesta == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String linea;
                        while ((linea = br.readLine()) != null) {
                            result.append(linea);
                        }
                        br.close();

                        JSONObject respuestaJSONObject = new JSONObject(result.toString());
                        JSONArray jsonArray = respuestaJSONObject.getJSONArray("Cotizacion");
                        // If the reply holds several rows, respuesta keeps the last Mensaje.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            respuesta = jsonArray.getJSONObject(i).getString("Mensaje");
                        }
                        aux = 3;

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    // A reply that cannot be parsed leaves aux at 0, so the default branch closes
                    // the dialog and shows a toast with an empty message.
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
            }
            else {
                return null;
            }

            return respuesta;
        }

        /**
         * Runs on the main thread and uses aux to pick which RecyclerView gets which adapter. The
         * active path always chains the inactive load, whether it got data (1) or a placeholder
         * (4), so the dialog from onCreate is closed in case 2 or 5.
         */
        @Override
        protected void onPostExecute(String resultado) {

            switch (aux) {
                case 1:
                    // Resetting here lets the next failed active load build a fresh placeholder.
                    VistaCotizaciones.verificar = 0;
                    swipeActivo.setRefreshing(false);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(VistaCotizaciones.this);
                    listaActivo.setLayoutManager(layoutManager);
                    listaActivo.setAdapter(mAdapter);
                    // Started once mAdapter is in place, because the inactive load writes it too.
                    new ObtenerWebService().execute(inactivos, "2", basedatos);


                    break;
                case 2:
                    try {
                        // Waits one second on the main thread before closing the dialog and
                        // showing the inactive list.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    DialogUtils.dismissProgressDialog(activity);
                    VistaCotizaciones.verificar2 = 0;
                    swipeInactvio.setRefreshing(false);
                    LinearLayoutManager layoutManager3 = new LinearLayoutManager(VistaCotizaciones.this);
                    listaInactivo.setLayoutManager(layoutManager3);
                    listaInactivo.setAdapter(mAdapter);

                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), resultado, Toast.LENGTH_SHORT).show();
                    // After a status change, reloading mode 1 also reloads mode 2 through case 1,
                    // so the quote shows up in its new tab.
                    hiloconexion = new VistaCotizaciones.ObtenerWebService();
                    hiloconexion.execute(activos, "1", basedatos);

                    break;
                case 4:
                    DialogUtils.dismissProgressDialog(activity);
                    // The inactive load still runs, so the inactive tab is refreshed even when the
                    // active reply could not be parsed.
                    new VistaCotizaciones.ObtenerWebService().execute(inactivos, "2", basedatos);

                    swipeActivo.setRefreshing(false);
                    LinearLayoutManager layoutManager2 = new LinearLayoutManager(VistaCotizaciones.this);
                    listaActivo.setLayoutManager(layoutManager2);
                    listaActivo.setAdapter(adapteractivo);
                    break;
                case 5:
                    DialogUtils.dismissProgressDialog(activity);
                    swipeInactvio.setRefreshing(false);
                    LinearLayoutManager layoutManager4 = new LinearLayoutManager(VistaCotizaciones.this);
                    listaInactivo.setLayoutManager(layoutManager4);
                    listaInactivo.setAdapter(adapterinactivo);
                    break;

                default:
                    // Both spinners are stopped because the failing mode is not recorded in this
                    // branch.
                    swipeActivo.setRefreshing(false);
                    swipeInactvio.setRefreshing(false);
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(getApplicationContext(), resultado, Toast.LENGTH_SHORT).show();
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
    //Termina Async
}
