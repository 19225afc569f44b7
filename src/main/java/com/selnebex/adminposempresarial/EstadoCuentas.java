/*
 * Shows accounts receivable for one company database in two tabs: a General list of clients with a
 * positive balance, and an Individual list of one client's open tickets. Either view can be
 * exported as a PDF. On start the screen posts the database name to fetch every client's id, alias
 * and balance, which fill three parallel lists, the general list and the client spinner. A second
 * request loads the issuing company's data for the PDF header. Picking a client in the spinner
 * starts a background task that loads that client's tickets. The detailed PDF is drawn only after
 * one more request returns the client's fiscal data.
 */
package com.selnebex.adminposempresarial;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.AdaptadorCIndividual;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.AdaptadorEstadoCuentas;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosEstadoCuentas;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosEstadosCIndividual;
import com.selnebex.adminposempresarial.Fragment_Cotizaciones.ModeloCotizacion;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EstadoCuentas extends AppCompatActivity {

    private Activity activity;
    private Spinner clientes;
    private AutoCompleteTextView buscadorCliente;
    private LinearLayout layoutBuscadorClientes;
    private ArrayAdapter<String> adaptadorSpinner;

    //Lista de General
    private RecyclerView listageneral;

    //Lista Específica
    private RecyclerView listaespecifica;



    //Adaptadores
    private AdaptadorEstadoCuentas adaptadorEstadoCuentas;
    private AdaptadorCIndividual adaptadorCIndividual;

    //ArrayList para llenar con los datos del servicio web
    private final ArrayList<String> clientesid = new ArrayList<>();
    private final ArrayList<String> clientesAlias = new ArrayList<>();
    private final ArrayList<Double> adeudos = new ArrayList<>();
    private final ArrayList<String> general = new ArrayList<>();

    private final ArrayList<String> cuentas = new ArrayList<>();
    /**
     * cuentasid, precioAdeudos and fechascuentas are the selected client's tickets, indexed
     * together. They are cleared when a client is selected and refilled in lockstep by
     * ObtenerWebService.onPostExecute. getDetallado and calcularSaldoTotal read them.
     */
    private final ArrayList<String> cuentasid = new ArrayList<>();
    private final ArrayList<Double> precioAdeudos = new ArrayList<>();
    private final ArrayList<String> fechascuentas = new ArrayList<>();

    /**
     * Column titles for the two PDF tables. Each row built by getGeneral and getDetallado must
     * have as many cells as its header: two and three.
     */
    private final String[] headerGeneral = new String[]{"Cliente", "Adeudo"};
    private final String[] headerDetallado = new String[]{"Fecha", "Ticket", "Saldo Pendiente"};

    private Button pdfGeneral;
    private Button pdfDetallado;
    /**
     * Holds the client's fiscal data as 14 strings in a fixed order set by ObtenerDatosCliente.
     * For example, index 0 is the name, 3 the street, 8 the colonia, 13 the RFC. crearPDFdetallado
     * reads it only by these positions.
     */
    private final ArrayList<String> Arrayllenar = new ArrayList<>();

    /**
     * Backs adaptadorCIndividual, so rows added here appear in the Individual list once the
     * adapter is attached.
     */
    private final ArrayList<datosEstadosCIndividual> datosEstadosCIndividual = new ArrayList<>();
    /**
     * Backs the General list and holds only clients whose balance is above zero.
     */
    private final ArrayList<datosEstadoCuentas> datosEstadoCuentas = new ArrayList<>();


    /**
     * Database name taken from the launching intent. It is sent by ConsultarAdeudos,
     * ObtenerEmpresas and the ticket task.
     */
    private String basedatos;
    /**
     * Company record used for the detailed PDF header and representative. It stays null until
     * ObtenerEmpresas succeeds, and ObtenerDatosCliente checks this before drawing.
     */
    private ModeloCotizacion datosempresa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        setTitle("Estado de la cuenta");
        setContentView(R.layout.activity_estado_cuentas);


        Bundle b = getIntent().getExtras();
        // The launching intent must carry a "basedatos" extra, because getExtras() is dereferenced
        // directly here.
        basedatos = b.getString("basedatos");

        //configuracrion del RecyclerView de estado de cuentas
        listageneral = findViewById(R.id.general);
        listageneral.setLayoutManager(new GridLayoutManager(activity, 1));

        listaespecifica = findViewById(R.id.especifico);
        listaespecifica.setLayoutManager(new GridLayoutManager(activity, 1));


        pdfGeneral = findViewById(R.id.exportarGeneral);
        pdfDetallado = findViewById(R.id.exportardetallado);

        Button homeestadocuentas = findViewById(R.id.btnhomeestadoc);
        clientes = findViewById(R.id.spin);

        // Configurar buscador
        buscadorCliente = findViewById(R.id.clienteee);
        layoutBuscadorClientes = findViewById(R.id.llbuscadorclientes);
        Button buttonBuscar = findViewById(R.id.btns);
        Button btnb = findViewById(R.id.btnb);

        // Adapter para el buscador
        ArrayAdapter<String> adaptadorBuscador = new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line, clientesAlias);
        buscadorCliente.setAdapter(adaptadorBuscador);

        //Configurar el TabHost
        TabHost host = findViewById(R.id.host);
        host.setup();

        //Tab 1
        TabHost.TabSpec spec = host.newTabSpec("Tab1");
        spec.setContent(R.id.tab1);
        spec.setIndicator("General");
        host.addTab(spec);

        //Tab 2
        spec = host.newTabSpec("Tab2");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Individual");
        host.addTab(spec);


        pdfGeneral.setOnClickListener(view-> creaPDFgeneral());

        // The detailed export does not draw at once. It first fetches the selected client's fiscal
        // data, and the PDF is created in that request's response.
        pdfDetallado.setOnClickListener(view-> ObtenerDatosCliente(clientesid.get(clientes.getSelectedItemPosition())));

        // Asks for storage write access before any PDF is saved. The result of the request is not
        // handled in this class.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            final int REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE = 1000;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE);
        }

        // Starts from empty lists so the parallel indexes begin at zero. ConsultarAdeudos clears
        // the first three again before its request.
        clientesid.clear();
        clientesAlias.clear();
        adeudos.clear();
        general.clear();
        // This dialog is closed by ConsultarAdeudos, in both its success and its error callback.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // Created now but attached to the spinner only after the balances arrive, so the selection
        // listener never sees an empty list.
        adaptadorSpinner = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, clientesAlias);
        adaptadorCIndividual = new AdaptadorCIndividual(datosEstadosCIndividual, activity);

        // ConsultarAdeudos and ObtenerEmpresas run as independent queued requests. Their responses
        // can arrive in either order.
        ConsultarAdeudos();

        // Configurar listeners del buscador
        buttonBuscar.setOnClickListener(view -> {
            layoutBuscadorClientes.setVisibility(View.VISIBLE);
            buscadorCliente.setText("");
            buscadorCliente.requestFocus();
        });

        btnb.setOnClickListener(view -> {
            layoutBuscadorClientes.setVisibility(View.GONE);
            buscadorCliente.setText("");
        });

        // Configurar selección del buscador
        buscadorCliente.setOnItemClickListener((adapterView, view, position, id) -> {
            String clienteSeleccionado = (String) adapterView.getItemAtPosition(position);
            // Buscar el índice del cliente seleccionado en clientesAlias
            int indexCliente = clientesAlias.indexOf(clienteSeleccionado);
            if (indexCliente >= 0) {
                clientes.setSelection(indexCliente);
            }
            // Hiding the keyboard needs the search field's window token. That is why it runs after
            // the field is hidden, while the view still exists.
            clientes.setVisibility(View.VISIBLE);
            layoutBuscadorClientes.setVisibility(View.GONE);
            
            // Ocultar teclado
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(buscadorCliente.getWindowToken(), 0);
            }
        });

        homeestadocuentas.setOnClickListener(view-> finish());

        ObtenerEmpresas();

    }

    /**
     * Fetches the issuing company's data by GET, with the database name in the query string. Each
     * element of "Empresa" replaces datosempresa, so only the last one is kept. Null fields become
     * empty strings. Errors are ignored, so datosempresa can stay null and the detailed PDF is
     * then refused.
     */
    private void ObtenerEmpresas() {


        String url = "https://www.servidor.example/wbsEmpresarial/datos_empresascotizacion.php?basedatos=" + basedatos;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {

            try{
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Empresa");

                for (int i=0;i < jsonArray.length() ; i++){
                    datosempresa = new ModeloCotizacion(
                            jsonArray.getJSONObject(i).isNull("RazonSocial") ? "" : jsonArray.getJSONObject(i).getString("RazonSocial"),
                            jsonArray.getJSONObject(i).isNull("Domicilio") ? "" : jsonArray.getJSONObject(i).getString("Domicilio"),
                            jsonArray.getJSONObject(i).isNull("CodigoPostal") ? "" : jsonArray.getJSONObject(i).getString("CodigoPostal"),
                            jsonArray.getJSONObject(i).isNull("Deleg_Munic") ? "" : jsonArray.getJSONObject(i).getString("Deleg_Munic"),
                            jsonArray.getJSONObject(i).isNull("Telefono") ? "" : jsonArray.getJSONObject(i).getString("Telefono"),
                            jsonArray.getJSONObject(i).isNull("Representante") ? "" : jsonArray.getJSONObject(i).getString("Representante"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> {

        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }

    /**
     * Draws the single-client PDF from Arrayllenar, datosempresa and the ticket lists. It is
     * called only after ObtenerDatosCliente has checked that both data sets are present. The
     * spinner's current position picks the client id and alias for the header.
     */
    private void crearPDFdetallado(){

        //Crear PDF con el estado de cuenta del cliente
        PlantillaPDF plantillaPDF = new PlantillaPDF(activity, "Estdo de Cuentas");

        plantillaPDF.openDocument2(HoraInternetManager.getInstancia().obtenerFechaFormateada(),"ESTADO DE CUENTA",
                clientesid.get(clientes.getSelectedItemPosition()),clientesAlias.get(clientes.getSelectedItemPosition()), datosempresa, activity
        );

        plantillaPDF.addMetaData("ReporteAdmin", "Reporte", "Pedro");
        plantillaPDF.addTitleReportes("Estado de Cuenta de "+ clientesAlias.get(clientes.getSelectedItemPosition()),"Reporte Emitido el: ", HoraInternetManager.getInstancia().obtenerHorayFechaFormateada());

        plantillaPDF.addPortada(PrinterDriverSingleton.getInstance(activity).getLogo());

        plantillaPDF.addRepresentante(datosempresa.getRepresentante());
        plantillaPDF.addPagina();
        plantillaPDF.crearTitulo("ESTADO DE CUENTA");
        // Builds one address line from the non-empty parts, in this order: street, interior
        // number, exterior number, "Col" plus colonia, postal code, locality, municipality, then a
        // comma, state and country. Example: street "Juarez", exterior "12", colonia "Centro",
        // postal code "01000", all other parts empty. The result is "Juarez 12 Col Centro 01000".
        // Index 4, the cross streets, is not part of it.
        String direccion = "";
        if(!Arrayllenar.get(3).isEmpty()){
            direccion += Arrayllenar.get(3);
        }
        if(!Arrayllenar.get(5).isEmpty()){
            direccion += " " + Arrayllenar.get(5);
        }
        if(!Arrayllenar.get(6).isEmpty()){
            direccion += " "+Arrayllenar.get(6);
        }
        if(!Arrayllenar.get(8).isEmpty()){
            direccion += " Col " + Arrayllenar.get(8);
        }
        if(!Arrayllenar.get(7).isEmpty()){
            direccion += " "+ Arrayllenar.get(7);
        }
        if(!Arrayllenar.get(9).isEmpty()){
            direccion += " " + Arrayllenar.get(9);
        }
        if(!Arrayllenar.get(10).isEmpty()){
            direccion += " " + Arrayllenar.get(10);
        }
        if(!Arrayllenar.get(12).isEmpty()){
            direccion += ",  " + Arrayllenar.get(12);
        }
        if(!Arrayllenar.get(11).isEmpty()){
            direccion += " "+ Arrayllenar.get(11);
        }
        // The client block gets the name (0), phone (1), email (2), the address built above, and
        // the RFC (13).
        plantillaPDF.insertarDatosCliente(Arrayllenar.get(0),Arrayllenar.get(1),Arrayllenar.get(2),
                direccion,Arrayllenar.get(13));

        plantillaPDF.createTable(headerDetallado,getDetallado());


        // The total is summed from precioAdeudos, the same list that fills the table rows, so the
        // two always agree.
        plantillaPDF.createTotalTable("Saldo Total",calcularSaldoTotal());

        plantillaPDF.closeDocument();
        plantillaPDF.viewPDF();
    }

    /**
     * Draws the all-clients PDF from the lists filled by ConsultarAdeudos. It needs no further
     * request.
     */
    private void creaPDFgeneral(){
        //PDF General
        PlantillaPDF plantillaPDF = new PlantillaPDF(activity, "Estado de Cuentas");

        plantillaPDF.openDocument();
        plantillaPDF.addMetaData("ReporteAdmin", "Reporte", "Pedro");
        plantillaPDF.addTitleReportes("Estados de Cuentas", "Reporte General Emitido el: ", HoraInternetManager.getInstancia().obtenerHorayFechaFormateada());

        ArrayList<String[]> renglones = getGeneral();

        plantillaPDF.createTable(headerGeneral, renglones);

        //Para obtener el total
        double total = 0;
        for(double d: adeudos){
            total+=d;
        }
        plantillaPDF.addParagraph("Total de adeudos: " + Herramientas.StringFormatterMoney(total));




        plantillaPDF.closeDocument();
        plantillaPDF.viewPDF();
    }

    /**
     * Keeps only clients with a balance above zero. This is the same filter ConsultarAdeudos uses
     * for the on-screen General list, so the PDF rows match it.
     */
    private ArrayList<String[]> getGeneral(){

        ArrayList<String[]> renglones = new ArrayList<>();
        //Obtengo el resumen del Total de Deudores por cliente
        for(int i = 0; i < clientesAlias.size(); i++) {
            if (adeudos.get(i) > 0) {
                String[] registros = new String[2];
                registros[0] = clientesAlias.get(i);
                registros[1] = Herramientas.StringFormatterMoney(adeudos.get(i));
                renglones.add(registros);
            }
        }
        return renglones;
    }

    /**
     * One row per ticket: date, ticket id and balance. It reads the three detail lists by shared
     * index, so they must be the same length.
     */
    private ArrayList<String[]> getDetallado(){
        ArrayList<String[]> renglones = new ArrayList<>();
        for(int i = 0; i < cuentasid.size(); i++){
            String[] registros = new String[3];
            registros[0] = fechascuentas.get(i);
            registros[1] = cuentasid.get(i);
            registros[2] = Herramientas.StringFormatterNumber(precioAdeudos.get(i));
            renglones.add(registros);
        }
        return renglones;
    }

    /**
     * Adds up the selected client's ticket balances. The result is formatted with two decimals and
     * grouping, in the default locale's symbols. For example, 1234.5 plus 10 gives "1,244.50" in
     * an English locale.
     */
    public String calcularSaldoTotal () {

        double saldoTotal = 0;

        for (double saldo : precioAdeudos) {

            saldoTotal += saldo;

        }

        DecimalFormat format = new DecimalFormat("#,##0.00");

        return format.format(saldoTotal);

    }

    /**
     * Posts the database name and parses "Clientes". A null Empresa or Alias becomes an empty
     * string, and a null Saldo becomes 0, so the three lists always grow together. A JSON error
     * partway through keeps the clients parsed before it.
     */
    private void ConsultarAdeudos() {
        clientesid.clear();
        clientesAlias.clear();
        adeudos.clear();

        String URL_CONSULTARADEUDOS = "https://www.servidor.example/wbsEmpresarial/ConsultarAdeudos3.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_CONSULTARADEUDOS, response -> {

            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Clientes");
                for (int i = 0; i < jsonArray.length(); i++){
                    JSONObject object = jsonArray.getJSONObject(i);
                    clientesid.add(object.isNull("Empresa") ? "" : object.getString("Empresa"));
                    clientesAlias.add(object.isNull("Alias") ? "" : object.getString("Alias"));
                    adeudos.add(object.isNull("Saldo") ? 0 : object.getDouble("Saldo"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // With no clients the spinner never gets its adapter or listener, so the Individual
            // tab cannot load anything.
            if (adeudos.isEmpty()){
                Toast.makeText(activity,"No hay deudores", Toast.LENGTH_SHORT).show();
            }else {

                datosEstadoCuentas.clear();

                for(int i = 0; i < clientesAlias.size(); i++){


                    if(adeudos.get(i)> 0){
                        // The general list stores the balance already formatted as text.
                        // getGeneral formats again from adeudos for the PDF.
                        datosEstadoCuentas.add(new datosEstadoCuentas(clientesAlias.get(i), Herramientas.StringFormatterNumber(adeudos.get(i))));
                    }
                }

                adaptadorEstadoCuentas = new AdaptadorEstadoCuentas(datosEstadoCuentas,activity);


                listageneral.setAdapter(adaptadorEstadoCuentas);

                // Attaching the adapter comes before the listener is installed, so selection
                // events are handled only once the lists are complete.
                clientes.setAdapter(adaptadorSpinner);

                pdfGeneral.setVisibility(View.VISIBLE);

                clientes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        // All detail lists are cleared so the new task fills them for this client
                        // only. A task still loading the previous client is cancelled first.
                        if (hiloconexion != null) {
                            hiloconexion.cancel(true);
                        }
                        cuentas.clear();
                        cuentasid.clear();
                        precioAdeudos.clear();
                        fechascuentas.clear();
                        datosEstadosCIndividual.clear();
                        hiloconexion = new ObtenerWebService();

                        // The arguments are, in order: the URL, the mode that doInBackground
                        // checks, the database name, and the selected client's id.
                        hiloconexion.execute(GET_Adeudos,"2", basedatos, clientesid.get(position));

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
            // Reached on both the data and the no-debtors paths. The error callback closes the
            // dialog too, so it never stays open.
            DialogUtils.dismissProgressDialog(activity);
        }, error -> DialogUtils.dismissProgressDialog(activity)){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }

    /**
     * Holds the most recent ticket task so that a new spinner selection can cancel it.
     */
    private ObtenerWebService hiloconexion;

    /**
     * Only mode "2" does any work. It collects the rows on the background thread, and
     * onPostExecute then copies them into the detail lists and attaches the adapter on the UI
     * thread.
     */
    private class ObtenerWebService extends AsyncTask<String, Void, String> {
        int aux=0;
        /**
         * Results are gathered in these per-task lists, not the shared ones. A cancelled AsyncTask
         * runs onCancelled instead of onPostExecute, so a superseded client's rows are never
         * copied into the screen's lists.
         */
        private final ArrayList<String> nuevasCuentasid = new ArrayList<>();
        private final ArrayList<Double> nuevosPrecios = new ArrayList<>();
        private final ArrayList<String> nuevasFechas = new ArrayList<>();
        private final ArrayList<datosEstadosCIndividual> nuevosDatos = new ArrayList<>();
        @Override
        protected String doInBackground(String... strings) {
            // strings[0] is the URL, strings[1] the mode, strings[2] the database name, and
            // strings[3] the client id.
            String cadena = strings[0];

            if (Integer.parseInt(strings[1]) == 2) {
                URL url = null;
                HttpURLConnection conexion = null;
                try {
                    url = new URL(cadena);
                    conexion = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    conexion.setDoInput(true);
                    // Output must be enabled for the JSON body below to be written through
                    // getOutputStream.
                    conexion.setDoOutput(true);
                    conexion.setUseCaches(false);
                    conexion.setRequestProperty("Content-Type", "application/json");
                    conexion.setRequestProperty("Accept", "application/json");
                    conexion.connect();

                    // The body is a JSON object with the keys "basedatos" and "empresa". It
                    // matches the Content-Type header set above.
                    JSONObject objeto = new JSONObject();
                    objeto.put("basedatos", strings[2]);
                    objeto.put("empresa", strings[3]);

                    OutputStream os = conexion.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(objeto.toString());
                    writer.flush();
                    writer.close();

                    int respuesta = conexion.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    // A response other than HTTP 200 is not read. The lists stay empty, and
                    // onPostExecute reports that the client has no debts.
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        String linea;
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(conexion.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(bufferedInputStream));
                        while ((linea = reader.readLine()) != null) {
                            result.append(linea);
                        }
                        reader.close();
                        JSONObject jsonObject = new JSONObject(result.toString());
                        JSONArray jsonArray = jsonObject.getJSONArray("Adeudos");
                        String saldo;
                        for(int i = 0; i < jsonArray.length(); i++){
                            // The balance text goes through StringFormatterNumber once. It is then
                            // kept as display text in the row and also parsed back to a double for
                            // the totals.
                            saldo = Herramientas.StringFormatterNumber(jsonArray.getJSONObject(i).getString("Saldo"));
                            nuevasCuentasid.add(jsonArray.getJSONObject(i).getString("Cuenta"));
                            nuevosPrecios.add(Double.parseDouble(saldo));
                            // Keeps only the text before the first dot of the date string. The
                            // String[] aux here is a local that shadows the aux field.
                            String[] aux = jsonArray.getJSONObject(i).getJSONObject("Fecha").getString("date").split("\\.");
                            nuevasFechas.add(aux[0]);

                            String cuenta = jsonArray.getJSONObject(i).getString("Cuenta");
                            nuevosDatos.add(new datosEstadosCIndividual(cuenta,aux[0],saldo));
                        }
                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (conexion != null) conexion.disconnect();
                }
                // aux is set to 2 even after a caught exception. onPostExecute then shows whatever
                // was collected, possibly nothing, rather than only closing the dialog.
                aux = 2;
                return "";
            }
            // Any mode other than 2 returns null with aux still 0, so onPostExecute only dismisses
            // the progress dialog.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // aux equals 2 only when doInBackground took the mode-2 branch, whatever the network
            // outcome.
            if(aux == 2) {
                // All four shared lists were cleared on selection. Appending here fills them only
                // with this client's tickets.
                cuentasid.addAll(nuevasCuentasid);
                precioAdeudos.addAll(nuevosPrecios);
                fechascuentas.addAll(nuevasFechas);
                datosEstadosCIndividual.addAll(nuevosDatos);

                // The adapter is attached in both branches so the previous client's rows
                // disappear. It wraps datosEstadosCIndividual, the list cleared on selection and
                // refilled above.
                if(datosEstadosCIndividual.isEmpty()){
                    listaespecifica.setAdapter(adaptadorCIndividual);
                    Toast.makeText(activity, "El cliente no tiene adeudos", Toast.LENGTH_SHORT).show();
                    pdfDetallado.setVisibility(View.GONE);
                }else{

                    listaespecifica.setAdapter(adaptadorCIndividual);
                    pdfDetallado.setVisibility(View.VISIBLE);
                }
                DialogUtils.dismissProgressDialog(activity);

            }else{
                DialogUtils.dismissProgressDialog(activity);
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


    /**
     * Instance field initializers run before onCreate, so GET_Adeudos is set by the time the
     * spinner listener uses it, even though it is declared after that code.
     */
    private final String IP = "https://www.servidor.example/wbsEmpresarial";
    private final String GET_Adeudos = IP + "/ConsultarAdeudos.php";

    /**
     * Loads one client's fiscal record and then draws the detailed PDF. Arrayllenar is cleared
     * first so the fixed indexes start at zero for this client. The database name here comes from
     * Admin_Menu.basedatos_aux, not from the basedatos field.
     */
    private void ObtenerDatosCliente(String Clienteid) {
        Arrayllenar.clear();
        String url = "https://www.servidor.example/wbsEmpresarial/select_id_clientes2.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {

            String alias, telefono, correo, calle, entrecalles, numinterior, numexterior, cp, colonia, localidad, municipio, pais, estado, rfc;
            try{
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Empresa");

                for (int i=0;i < jsonArray.length(); i++){
                    JSONObject obj = jsonArray.getJSONObject(i);
                    // getString throws on a missing key. The catch then leaves Arrayllenar short,
                    // and crearPDFdetallado is not run.
                    alias = obj.getString("Nombre");
                    telefono = obj.getString("Telefono");
                    correo = obj.getString("Correo");
                    calle = obj.getString("Fis_Calle");
                    entrecalles = obj.getString("Entre_Calles");
                    numinterior = obj.getString("Fis_NoInterior");
                    numexterior = obj.getString("Fis_NoExterior");
                    cp = obj.getString("Fis_CodigoPostal");
                    colonia = obj.getString("Fis_Colonia");
                    localidad = obj.getString("Fis_Localidad");
                    municipio = obj.getString("Fis_Municipio");
                    pais = obj.getString("Fis_Pais");
                    estado = obj.getString("Fis_Estado");
                    rfc = obj.getString("RFC");


                    // The order of these 14 adds sets the indexes crearPDFdetallado reads. A
                    // second element in "Empresa" appends 14 more, and only the first 14 are used.
                    Arrayllenar.add(alias);
                    Arrayllenar.add(telefono);
                    Arrayllenar.add(correo);
                    Arrayllenar.add(calle);
                    Arrayllenar.add(entrecalles);
                    Arrayllenar.add(numinterior);
                    Arrayllenar.add(numexterior);
                    Arrayllenar.add(cp);
                    Arrayllenar.add(colonia);
                    Arrayllenar.add(localidad);
                    Arrayllenar.add(municipio);
                    Arrayllenar.add(pais);
                    Arrayllenar.add(estado);
                    Arrayllenar.add(rfc);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            DialogUtils.dismissProgressDialog(activity);
            // Both the client's 14 fields and the company record from ObtenerEmpresas must be
            // present. Otherwise the user sees a toast and no PDF is drawn.
            if (Arrayllenar.size() >= 14 && datosempresa != null) {
                crearPDFdetallado();
            } else {
                Toast.makeText(activity, "No se pudieron obtener los datos", Toast.LENGTH_SHORT).show();
            }
        }, error -> DialogUtils.dismissProgressDialog(activity)) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Empresa", Clienteid);
                params.put("basedatos", Admin_Menu.basedatos_aux);
                // The request also sends "estado" as "1" alongside the client id and database
                // name.
                params.put("estado", "1");
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

}
