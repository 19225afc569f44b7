/*
 * Loads one existing product, chosen by its folio, into a three-tab form. The user can recompute
 * cost and prices and rescan the barcode, and the whole form is then posted as JSON to a web
 * service. onCreate wires the views and queues one background request for each catalog (brands,
 * units, classifications, suppliers, SAT unit keys), then one for the profit margin, then one for
 * the product. Each request is a fresh ObtenerWebService whose onPostExecute, on the main thread,
 * installs a spinner adapter, stores the margin or fills the fields. Every spinner entry is a
 * "key, description" string, and wherever a key is needed the code takes the text before the first
 * comma. The margin feeds the calculate button, and the save button passes values in an order that
 * must match the indices read in the background task.
 */
package com.selnebex.adminposempresarial;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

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
 * Edit screen for one product. Its fields hold the views found in onCreate and the catalog
 * spinners filled by background tasks. They also hold the values those tasks or listeners leave
 * behind (margin, exchange rate) for the button handlers to read later.
 */
public class actualizar_productos extends AppCompatActivity {
    /**
     * Catalog spinners whose items are "key, description" strings. marcas, clasificacion,
     * proveedor and clave_unidad_sat also end with a ", ninguno" entry whose key is empty; unidad
     * gets no such entry. They stay empty until their request finishes, which is why crear checks
     * for a null selection.
     */
    private Spinner marcas, unidad, clasificacion, proveedor, moneda, clave_unidad_sat;
    /**
     * Last task started from this activity: first the brand request in onCreate, then each save
     * request from crear. A new instance is made per request because an AsyncTask instance can be
     * executed only once.
     */
    private ObtenerWebService hiloconexion;
    /**
     * Form fields, read back trimmed by calcular and crear. The product request fills most of
     * them, but not precio_sugerido, monedero, banco, ciepsiva or observaciones.
     */
    private EditText codigo_barras, descripcion, modelo,  precio1, precio2, precio3, precio4,
            precio_sugerido, costo, monedero, modelo_interno, ieps, clave_producto_servicio, banco,
            moneda_manual, precio_proveedor, existencia, existencia_minima, iva, ciepsiva, observaciones;
    /**
     * Sent as "1" or "0". The product request checks each box only when its stored value is
     * exactly "1".
     */
    private CheckBox activo, inventariar;
    private TextView producto;

    /**
     * Exchange rate sent with the product under the Banxico key. Only the peso entry of the
     * currency spinner assigns it (1.00); the dollar and euro entries leave whatever value it
     * already held.
     */
    private Double banxico;
    private final String IP = "https://www.inventario-pos.example/wbs";
    /**
     * User name from the launching intent, forwarded unchanged as Usuario in the save request.
     */
    private String usuario;

    /**
     * Endpoints sharing one base. The catalog, margin and product endpoints are read with GET,
     * except get_marcas, which is posted a JSON body. get_insertar_producto receives the full
     * form.
     */
    private final String get_marcas = IP + "/select_marcas.php";
    private final String get_unidad = IP + "/select_unidad.php";
    private final String get_clasificaciones = IP + "/select_clasificaciones.php";
    private final String get_proveedores = IP + "/select_proveedores.php";
    private final String get_clave_unidad = IP + "/select_producto_servicio.php";
    private final String get_insertar_producto = IP + "/insertar_producto.php";
    private final String get_utilidad = IP + "/select_utilidad.php";
    /**
     * The product folio is appended to this endpoint as the Producto query parameter in onCreate.
     */
    private final String GET_BY_ID = IP + "/select_by_id.php";

    /**
     * Fixed currency entries. Their positions 0, 1 and 2 drive the enabling logic in the currency
     * listener. The key before the comma ("90", "91", "89") is what calcular tests and crear
     * sends.
     */
    private final String[] datos_moneda = {"90, PESO MEXICANO","91, DOLARES USA","89, EUROS"};

    private ArrayAdapter<String> moneda_adap;

    /**
     * Profit margin as a fraction, set from the margin request's result. Until that request
     * returns it stays 0, so calcular's prices equal the taxed cost.
     */
    private Double utilidad = 0.00;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actualizar_productos);

        // The launching intent is expected to carry the string extras usuario and id. id is shown
        // in the header and becomes the product query parameter.
        Bundle bundle = this.getIntent().getExtras();
        usuario = bundle.getString("usuario");
        String id = bundle.getString("id");

        producto = findViewById(R.id.producto);
        producto.setText("Folio: " + id);

        codigo_barras = findViewById(R.id.codigo);
        descripcion = findViewById(R.id.correo);
        modelo = findViewById(R.id.modelo);
        observaciones = findViewById(R.id.observaciones);
        precio1 = findViewById(R.id.precio1);
        precio2 = findViewById(R.id.precio2);
        precio3 = findViewById(R.id.precio3);
        precio4 = findViewById(R.id.precio4);
        iva = findViewById(R.id.iva);
        precio_sugerido = findViewById(R.id.precio_sugerido);
        costo = findViewById(R.id.costo);
        monedero = findViewById(R.id.monedero);
        modelo_interno = findViewById(R.id.modelo_interno);
        ieps = findViewById(R.id.ieps);
        clave_producto_servicio = findViewById(R.id.clave_producto_servicio);
        banco = findViewById(R.id.banxico);
        moneda_manual = findViewById(R.id.moneda_manual);
        precio_proveedor = findViewById(R.id.moneda_proveedor);
        existencia =findViewById(R.id.existencia);
        existencia_minima =findViewById(R.id.existencia_minima);
        ciepsiva = findViewById(R.id.ciepsiva);
        Button calcular = findViewById(R.id.calcular);

        // Adapter over the fixed currency array. It is set on the currency spinner further down,
        // before the selection listener is attached.
        moneda_adap = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, datos_moneda);

        inventariar = findViewById(R.id.inventariar);
        activo = findViewById(R.id.activo);

        proveedor = findViewById(R.id.proveedor);
        marcas = findViewById(R.id.marca);
        unidad = findViewById(R.id.unidad);
        clasificacion = findViewById(R.id.clasificaciones);
        clave_unidad_sat = findViewById(R.id.clave_unidad_sat);

        Button crear = findViewById(R.id.crear);
        Button cancelar = findViewById(R.id.cancelar);
        // Cancel closes the screen without sending anything.
        cancelar.setOnClickListener(v -> finish());
        Button ayuda_sat_producto = findViewById(R.id.ayuda_sat_producto);
        Button ayuda_sat_unidad = findViewById(R.id.ayuda_sat_unidad);

        activo = findViewById(R.id.activo);

        moneda = findViewById(R.id.moneda);

        // Both help buttons open an external catalog page in whatever app handles ACTION_VIEW for
        // that URI.
        ayuda_sat_producto.setOnClickListener(v -> {
            Uri uri = Uri.parse("http://200.57.3.89/PyS/catPyS.aspx");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        });

        ayuda_sat_unidad.setOnClickListener(v -> {
            Uri uri = Uri.parse("http://200.57.3.89/PyS/catUnidades.aspx");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        });


        moneda.setAdapter(moneda_adap);

        // A TabHost found by id needs setup() before addTab. Each spec shows one of the three
        // layout sections under its label.
        TabHost tabs = findViewById(R.id.host);
        tabs.setup();
        TabHost.TabSpec spect = tabs.newTabSpec("Tab1");
        spect.setContent(R.id.tab1);
        spect.setIndicator("Parte 1");
        tabs.addTab(spect);

        spect = tabs.newTabSpec("Tab2");
        spect.setContent(R.id.tab2);
        spect.setIndicator("Parte 2");
        tabs.addTab(spect);

        spect = tabs.newTabSpec("Tab3");
        spect.setContent(R.id.tab3);
        spect.setIndicator("Parte 3");
        tabs.addTab(spect);

        // Each mode number picks a branch in doInBackground and a case in onPostExecute: 1 brands,
        // 2 units, 3 classifications, 4 suppliers, 5 SAT unit keys, 8 margin, 9 product. Only the
        // brand request carries a third argument, which is posted as Modo.
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute(get_marcas,"1", "1");

        new ObtenerWebService().execute(get_unidad, "2");
        new ObtenerWebService().execute(get_clasificaciones, "3");
        new ObtenerWebService().execute(get_proveedores, "4");
        new ObtenerWebService().execute(get_clave_unidad, "5");
        new ObtenerWebService().execute(get_utilidad, "8");
        // The folio text is appended as given, so folio 123 is requested with ?Producto=123.
        new ObtenerWebService().execute(GET_BY_ID + "?Producto=" + id, "9");

        Button escanear = findViewById(R.id.escanear);

        // The scan result comes back through onActivityResult, which writes it into codigo_barras.
        escanear.setOnClickListener(v -> escanear());

        // Runs on every change of selection, including the ones made by seleccionar when the
        // product loads.
        moneda.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String spinsel = moneda.getSelectedItem().toString().trim();
                int cont = 0;
                String aux = "";
                boolean col = true;

                // Clave de la moneda: texto anterior a la primera coma
                while (col){
                    String charstr = spinsel.substring(cont, cont + 1);
                    cont++;

                    if (charstr.equals(",")) {
                        col = false;
                    }else
                    aux = aux + charstr;
                }

                // Position 0 (peso) fixes the rate at 1.00 and lets the cost be typed directly.
                // Positions 1 and 2 (dollar, euro) enable the manual rate and supplier price
                // fields and lock the cost, which calcular then derives from them.
                switch (i) {
                    case 0:
                        // banco only displays the rate; crear sends the banxico field, not banco's
                        // text.
                        banxico = 1.00;
                        banco.setText(String.valueOf(banxico));
                        moneda_manual.setEnabled(false);
                        precio_proveedor.setEnabled(false);
                        costo.setEnabled(true);
                        break;
                    case 1:
                        moneda_manual.setEnabled(true);
                        precio_proveedor.setEnabled(true);
                        costo.setEnabled(false);
                        break;
                    case 2:
                        moneda_manual.setEnabled(true);
                        precio_proveedor.setEnabled(true);
                        costo.setEnabled(false);
                        break;
                    // Reached only for a position outside the three fixed entries.
                    default:
                        Toast.makeText(getApplicationContext(), "no a seleccionado ninguno",
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Toast.makeText(getApplicationContext(), "No se a seleccionado ninguno",
                        Toast.LENGTH_SHORT).show();
            }
        });

        // Recomputes the taxed cost and all four prices from the cost and the loaded margin. The
        // branch depends on the currency key, not the spinner position: key 90 uses the typed
        // cost, and any other key derives the cost as rate × supplier price.
        calcular.setOnClickListener(v -> {
            String spinsel = moneda.getSelectedItem().toString().trim();
            int cont = 0;
            String aux = "";
            boolean col = true;

            // Collects characters up to the first comma, so "91, DOLARES USA" gives "91". The loop
            // stops only on a comma; every entry in datos_moneda has one.
            while (col){
                String charstr = spinsel.substring(cont, cont + 1);
                cont++;

                if (charstr.equals(",")) {
                    col = false;
                }else
                aux = aux + charstr;
            }

            String monto = precio_proveedor.getText().toString().trim();
            // This local moneda shadows the spinner field inside the lambda; it holds the manual
            // exchange rate text.
            String moneda = moneda_manual.getText().toString().trim();

            // 90 = peso mexicano: el costo se captura directamente
            if (aux.equals("90")){
                // For pesos the rate is forced to 1.00 and the supplier price to 0.00, so crear
                // sends those values for the two disabled fields.
                moneda_manual.setText("1.00");
                precio_proveedor.setText("0.00");
                String costoT = costo.getText().toString().trim();
                if (costoT.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Debe estar lleno el campo de costo",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The cost must parse as a number; parseDouble throws NumberFormatException on
                // anything else.
                double cnt = Double.parseDouble(costoT);
                String iepsT = ieps.getText().toString().trim();
                double ieps1 = Double.parseDouble(iepsT.isEmpty() ? "0.00" : iepsT);
                String ivaT = iva.getText().toString().trim();
                double iva1 = Double.parseDouble(ivaT.isEmpty() ? "0.00" : ivaT);

                // IEPS and IVA are applied as fractions and compounded: rates of 0.08 and 0.16
                // turn a cost of 100 into 100 × 1.08 × 1.16 = 125.28. An empty rate field counts
                // as 0. An empty cost field shows only a toast.
                double ciepsiva1 = cnt * (ieps1 + 1) * (iva1 + 1);
                ciepsiva.setText(String.format("%.4f", ciepsiva1));
                // The margin is applied last, on the taxed cost: 125.28 with utilidad 0.30 gives
                // 162.864, shown as 162.8640.
                double calc = ciepsiva1 * (utilidad + 1);

                // The same suggested price is written into all four price fields; the user can
                // still edit them before saving.
                precio_sugerido.setText(String.format("%.4f", calc));
                precio1.setText(String.format("%.4f", calc));
                precio2.setText(String.format("%.4f", calc));
                precio3.setText(String.format("%.4f", calc));
                precio4.setText(String.format("%.4f", calc));
            }else {
                // Both the manual rate and the supplier price must be filled. Otherwise only a
                // toast is shown and no field changes.
                if (!moneda.isEmpty() && !monto.isEmpty()) {
                    double c_precio = Double.parseDouble(monto);
                    double c_moneda = Double.parseDouble(moneda);
                    // Cost in pesos is rate × supplier price, so 18.5 × 10 gives 185.0.
                    // String.valueOf writes the full double, unlike the four-decimal fields below.
                    double calc_costo = c_moneda * c_precio;
                    costo.setText(String.valueOf(calc_costo));

                    String iepsT = ieps.getText().toString().trim();
                    double ieps1 = Double.parseDouble(iepsT.isEmpty() ? "0.00" : iepsT);
                    String ivaT = iva.getText().toString().trim();
                    double iva1 = Double.parseDouble(ivaT.isEmpty() ? "0.00" : ivaT);

                    // Same tax and margin chain as the peso branch, started from the derived cost.
                    double ciepsiva1 = calc_costo * (ieps1 + 1) * (iva1 + 1);
                    ciepsiva.setText(String.format("%.4f", ciepsiva1));
                    double calc = ciepsiva1 * (utilidad + 1);

                    precio_sugerido.setText(String.format("%.4f", calc));
                    precio1.setText(String.format("%.4f", calc));
                    precio2.setText(String.format("%.4f", calc));
                    precio3.setText(String.format("%.4f", calc));
                    precio4.setText(String.format("%.4f", calc));
                } else {
                    Toast.makeText(getApplicationContext(), "Deben estar " +
                            "llenos los campos de moneda manual y precio proveedor", Toast.LENGTH_SHORT).show();
                }
            }

        });

        // Builds the save request from the current form. Spinner values are reduced to their keys
        // and check boxes to 1 or 0, while text fields are sent trimmed, as typed. Beyond the
        // loaded-catalog check, nothing is validated.
        crear.setOnClickListener(v -> {
            String codigo_barras1 = codigo_barras.getText().toString().trim();
            String descripcion1 = descripcion.getText().toString().trim();
            // getSelectedItem() returns null while a spinner has no items, so nothing is sent
            // until every catalog spinner has loaded.
            if (marcas.getSelectedItem() == null || unidad.getSelectedItem() == null
                    || clasificacion.getSelectedItem() == null || proveedor.getSelectedItem() == null
                    || clave_unidad_sat.getSelectedItem() == null) {
                Toast.makeText(getApplicationContext(), "No se han cargado todos los catalogos",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Key of the chosen brand: "7, Marca A" gives "7", and the ", ninguno" entry gives an
            // empty key.
            String marcas1 = marcas.getSelectedItem().toString().trim();
            int marcas_cont = 0;
            String marcas_aux = "";
            boolean marcas_col = true;

            while (marcas_col){
                String marcas_str = marcas1.substring(marcas_cont, marcas_cont + 1);
                marcas_cont++;

                if (marcas_str.equals(",")) {
                    marcas_col = false;
                }else
                marcas_aux = marcas_aux + marcas_str ;
            }

            String modelo1 = modelo.getText().toString().trim();
            String observaciones1 = observaciones.getText().toString().trim();
            String precio11 = precio1.getText().toString().trim();
            String precio21 = precio2.getText().toString().trim();
            String precio31 = precio3.getText().toString().trim();
            String precio41 = precio4.getText().toString().trim();
            // The same key extraction follows for unit, classification, currency, supplier and SAT
            // unit. Each loop needs the entry to contain a comma, and every adapter built in this
            // file provides one.
            String unidad1 = unidad.getSelectedItem().toString().trim();
            int unidad_cont = 0;
            String unidad_aux = "";
            boolean unidad_col = true;

            while (unidad_col){
                String unidad_str = unidad1.substring(unidad_cont, unidad_cont + 1);
                unidad_cont++;

                if (unidad_str.equals(",")) {
                    unidad_col = false;
                }else
                unidad_aux = unidad_aux + unidad_str;
            }

            String clasificacion1 = clasificacion.getSelectedItem().toString().trim();
            int clasificacion_cont = 0;
            String clasificacion_aux = "";
            boolean clasificacion_col = true;

            while (clasificacion_col){
                String clasificacion_str = clasificacion1.substring(clasificacion_cont, clasificacion_cont + 1);
                clasificacion_cont++;

                if (clasificacion_str.equals(",")) {
                    clasificacion_col = false;
                }else
                clasificacion_aux = clasificacion_aux + clasificacion_str;
            }

            String activo1 = String.valueOf(activo.isChecked() ? 1 : 0);

            String moneda_dat = moneda.getSelectedItem().toString().trim();
            int moneda_cont = 0;
            String moneda_aux = "";
            boolean moneda_col = true;

            while (moneda_col){
                String moneda_str = moneda_dat.substring(moneda_cont, moneda_cont + 1);
                moneda_cont++;

                if (moneda_str.equals(",")) {
                    moneda_col = false;
                }else
                moneda_aux = moneda_aux + moneda_str;
            }

            String inventariar1 = String.valueOf(inventariar.isChecked() ? 1 : 0);
            String iva1 = iva.getText().toString().trim();
            String precio_sugerido1 = precio_sugerido.getText().toString().trim();
            String costo1 = costo.getText().toString().trim();
            String monedero1 = monedero.getText().toString().trim();

            String proveedor1 = proveedor.getSelectedItem().toString().trim();
            int proveedor_cont = 0;
            String proveedor_aux = "";
            boolean proveedor_col = true;

            while (proveedor_col){
                String proveedor_str = proveedor1.substring(proveedor_cont, proveedor_cont + 1);
                proveedor_cont++;

                if (proveedor_str.equals(",")) {
                    proveedor_col = false;
                }else
                proveedor_aux = proveedor_aux + proveedor_str;
            }

            String modelo_interno1 = modelo_interno.getText().toString().trim();
            String ieps1 = ieps.getText().toString().trim();

            String clave_unidad_sat_dat = clave_unidad_sat.getSelectedItem().toString().trim();
            int clave_unidad_sat_cont = 0;
            String clave_unidad_sat_aux = "";
            boolean clave_unidad_sat_col = true;

            while (clave_unidad_sat_col){
                String clave_unidad_sat_str = clave_unidad_sat_dat.substring(clave_unidad_sat_cont, clave_unidad_sat_cont + 1);
                clave_unidad_sat_cont++;

                if (clave_unidad_sat_str.equals(",")) {
                    clave_unidad_sat_col = false;
                }else
                clave_unidad_sat_aux = clave_unidad_sat_aux + clave_unidad_sat_str;
            }

            // A new task per save. On a parsed 200 reply, onPostExecute (mode 6) shows the
            // server's message and closes the screen; otherwise its default case shows the
            // returned error text.
            hiloconexion = new ObtenerWebService();
            // This argument order is the contract with doInBackground mode 6: strings[2] is the
            // barcode and strings[31] the minimum stock, each placed under a fixed JSON key.
            // Inserting or moving an argument shifts every later key.
            hiloconexion.execute(get_insertar_producto, "6", codigo_barras1, descripcion1,
                    marcas_aux, modelo1, observaciones1, precio11, precio21, precio31, precio41,
                    unidad_aux, clasificacion_aux, activo1, usuario,moneda_aux, inventariar1, iva1,
                    precio_sugerido1, costo1, monedero1, proveedor_aux, modelo_interno1, ieps1,
                    clave_producto_servicio.getText().toString().trim(), clave_unidad_sat_aux,
                    String.valueOf(banxico), moneda_manual.getText().toString().trim(),
                    precio_proveedor.getText().toString().trim(),
                    ciepsiva.getText().toString().trim(),
                    existencia.getText().toString().trim(), existencia_minima.getText().toString().trim());
        });
    }

    /**
     * Selects the entry whose key, the text before the first comma, is the given one; a key of 0
     * (none) is the ", ninguno" entry, whose key is empty. The spinner is left as it is when no
     * entry has that key.
     */
    private void seleccionar(Spinner spinner, String clave) {
        clave = clave.trim().equals("0") ? "" : clave.trim();
        // The adapter null check lets this run on a spinner whose catalog never loaded; the loop
        // then does nothing.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            String item = spinner.getAdapter().getItem(i).toString();
            // Keys are compared as trimmed text, so "07" does not match "7".
            if (item.substring(0, item.indexOf(',')).trim().equals(clave)) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    /**
     * Launches the ZXing scanner activity limited to retail product barcode formats, on camera 0,
     * with no beep and no saved barcode image. The result returns through onActivityResult.
     */
    public void escanear(){
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.PRODUCT_CODE_TYPES);
        intentIntegrator.setPrompt("ESCANEAR CODIGO");
        intentIntegrator.setCameraId(0);
        intentIntegrator.setBeepEnabled(false);
        intentIntegrator.setBarcodeImageEnabled(false);
        intentIntegrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for request codes other than the scanner's; those
        // results are passed on to the superclass.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null)
        {
            // Null contents mean the scan was cancelled, and the barcode field keeps its current
            // text.
            if(result.getContents()==null)
            {
                Toast.makeText(this, "Cancelo el scaneo",
                        Toast.LENGTH_SHORT).show();
            }else{
                codigo_barras.setText(result.getContents());;
            }
        }else super.onActivityResult(requestCode, resultCode, data);
    }




    /**
     * Runs one HTTP request off the main thread and hands its result to onPostExecute on the main
     * thread. strings[0] is the URL and strings[1] the mode. The fields below carry parsed data
     * between the two methods, and aux records which mode finished successfully.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {

        /**
         * Only the adapter for this instance's own mode is built; the others stay null.
         */
        ArrayAdapter <String> marcas_adap, unidad_adap, clasificaciones_adap, proveedores_adap, clave_unidad_adap;
        /**
         * Stays 0 when the request throws or the reply is not 200. onPostExecute then takes its
         * default case, which shows the returned string as a toast.
         */
        int aux;
        /**
         * Parsed rows: "key, description" strings in the catalog modes, or the product's fields in
         * fixed order in mode 9.
         */
        ArrayList <String> general;

        @Override
        protected String doInBackground(String... strings) {
            String cadena = strings[0];
            // Modes 1 to 6, 8 and 9 have branches; any other mode falls through to return null.
            int datos = Integer.parseInt(strings[1]);
            URL url;
            String devuelve = "";

            if (datos == 1){
                HttpURLConnection con = null;
                try {
                    url = new URL(cadena);
                    // FirebasePerfUrlConnection.instrument wraps the connection so Firebase
                    // Performance Monitoring records the request; the result is still used as an
                    // HttpURLConnection.
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setDoInput(true);
                    // setDoOutput(true) makes this an HTTP POST that carries the JSON body written
                    // below.
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    con.connect();

                    JSONObject jsonObject = new JSONObject();

                    // The body has a single field, Modo, taken from the third execute argument.
                    jsonObject.put("Modo", strings[2]);

                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonObject.toString());
                    writer.flush();
                    writer.close();

                    // getResponseCode completes the exchange; only a 200 reply is read and parsed.
                    int HttpResult = con.getResponseCode();


                    StringBuilder result = new StringBuilder();
                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(con.getInputStream());

                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        bufferedReader.close();

                        JSONObject jsonObject1 = new JSONObject(result.toString());

                        // Brand rows arrive under the key insertar, each with an ID and a
                        // Descripcion.
                        JSONArray jsonArray = jsonObject1.getJSONArray("insertar");
                        general = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            general.add(jsonArray.getJSONObject(i).getString("ID") + ", " +
                                    jsonArray.getJSONObject(i).getString("Descripcion"));
                        }

                        // Appended last so that a product with no brand (key 0) can still be
                        // selected through seleccionar.
                        general.add(", ninguno");

                        marcas_adap = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, general);
                        aux = 1;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) con.disconnect();
                }
                // devuelve is still empty here; mode 1 reports through its adapter, not through
                // the return value.
                return devuelve;
            }else if(Integer.parseInt(strings[1]) == 2) {
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    // Modes 2 to 5, 8 and 9 send a plain GET with this User-Agent and read the
                    // body only on a 200 reply.
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int HttpResult = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        bufferedReader.close();

                        JSONObject respJSON = new JSONObject(result.toString());

                        // getString throws JSONException when estado is missing; the catch then
                        // skips the rest of the branch, as with any parse failure.
                        String est = respJSON.getString("estado");

                        JSONArray jsonArray = respJSON.getJSONArray("Unidad");
                        general = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            general.add(jsonArray.getJSONObject(i).getString("Campo") + ", " +
                                    jsonArray.getJSONObject(i).getString("Descripcion"));
                        }

                        // Unlike the other catalogs, units get no ", ninguno" entry, so a unit key
                        // of 0 leaves the unit spinner on its first item.
                        unidad_adap = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, general);

                        aux = 2;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }

                return "";
            }else if(Integer.parseInt(strings[1]) == 3) {
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int HttpResult = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        bufferedReader.close();

                        JSONObject respJSON = new JSONObject(result.toString());

                        String est = respJSON.getString("estado");

                        // Classification rows: Clasificacion is the key and Descripcion the label.
                        JSONArray jsonArray = respJSON.getJSONArray("Clasificaciones");
                        general = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            general.add(jsonArray.getJSONObject(i).getString("Clasificacion") + ", " +
                                    jsonArray.getJSONObject(i).getString("Descripcion"));
                        }

                        general.add(", ninguno");

                        clasificaciones_adap = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, general);

                        aux = 3;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                return "";
            }else if(Integer.parseInt(strings[1]) == 4) {
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int HttpResult = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        bufferedReader.close();

                        JSONObject respJSON = new JSONObject(result.toString());

                        String est = respJSON.getString("estado");

                        JSONArray jsonArray = respJSON.getJSONArray("Proveedores");
                        general = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Supplier rows use Empresa as the key and Nombre as the label.
                            general.add(jsonArray.getJSONObject(i).getString("Empresa") + ", " +
                                    jsonArray.getJSONObject(i).getString("Nombre"));
                        }

                        general.add(", ninguno");

                        proveedores_adap = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, general);

                        aux = 4;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                return "";
            }else if(Integer.parseInt(strings[1]) == 5) {
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int HttpResult = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        bufferedReader.close();

                        JSONObject respJSON = new JSONObject(result.toString());

                        String est = respJSON.getString("estado");

                        JSONArray jsonArray = respJSON.getJSONArray("SAT");
                        general = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // SAT unit rows use Clave as the key.
                            general.add(jsonArray.getJSONObject(i).getString("Clave") + ", " +
                                    jsonArray.getJSONObject(i).getString("Descripcion"));
                        }

                        general.add(", ninguno");

                        clave_unidad_adap = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, general);

                        aux = 5;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                return "";
            }else if(Integer.parseInt(strings[1]) == 6) {
                HttpURLConnection con = null;
                try {
                    url = new URL(cadena);
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    con.connect();

                    JSONObject jsonObject = new JSONObject();

                    // strings[2] to strings[31] map one to one onto these keys, in the order crear
                    // passes them.
                    jsonObject.put("Codigo", strings[2]);
                    jsonObject.put("Descripcion", strings[3]);
                    jsonObject.put("Marca", strings[4]);
                    jsonObject.put("Modelo", strings[5]);
                    jsonObject.put("Observaciones", strings[6]);
                    jsonObject.put("Precio1", strings[7]);
                    jsonObject.put("Precio2", strings[8]);
                    jsonObject.put("Precio3", strings[9]);
                    jsonObject.put("Precio4", strings[10]);
                    jsonObject.put("Unidad", strings[11]);
                    jsonObject.put("Clasificacion", strings[12]);
                    jsonObject.put("Activo", strings[13]);
                    jsonObject.put("Usuario", strings[14]);
                    jsonObject.put("Moneda", strings[15]);
                    jsonObject.put("Inventariar", strings[16]);
                    jsonObject.put("IVA", strings[17]);
                    jsonObject.put("PrecioSugerido", strings[18]);
                    jsonObject.put("Costo", strings[19]);
                    jsonObject.put("Monedero", strings[20]);
                    jsonObject.put("Proveedor", strings[21]);
                    jsonObject.put("Modelo_Interno", strings[22]);
                    jsonObject.put("IEPS", strings[23]);
                    jsonObject.put("ClaveProdServ", strings[24]);
                    jsonObject.put("ClaveUnidad", strings[25]);
                    jsonObject.put("Banxico", strings[26]);
                    jsonObject.put("MonedaManual", strings[27]);
                    jsonObject.put("CostoMoneda", strings[28]);
                    jsonObject.put("Ciepsiva", strings[29]);
                    jsonObject.put("Existencia", strings[30]);
                    jsonObject.put("Minimo", strings[31]);

                    // The JSON text is written as UTF-8, matching the declared content type.
                    // Closing the writer ends the body before the response code is read.
                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonObject.toString());
                    writer.flush();
                    writer.close();

                    int HttpResult = con.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        bufferedReader.close();

                        JSONObject jsonObject1 = new JSONObject(result.toString());

                        JSONArray jsonArray = jsonObject1.getJSONArray("insertar");

                        // With several rows, only the last Resultado is kept.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            devuelve = jsonArray.getJSONObject(i).getString("Resultado");
                        }

                        aux = 6;

                        // Returning inside the try still runs the finally block, so the connection
                        // is closed before the result reaches onPostExecute.
                        return devuelve;

                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) con.disconnect();
                }
                // Reached on a non-200 reply or any exception. With aux still 0, the default case
                // shows this message and the screen stays open.
                return "Error al guardar el producto";
            }else if(Integer.parseInt(strings[1]) == 8) {
                HttpURLConnection con = null;
                try {
                    url = new URL(cadena);
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int HttpResult = con.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(con.getInputStream());

                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        bufferedReader.close();

                        JSONObject respJSON = new JSONObject(result.toString());

                        String est = respJSON.getString("estado");

                        // Margin rows arrive under Utilidad. Only the last row's value is
                        // returned, and onPostExecute parses it as a double.
                        JSONArray jsonArray = respJSON.getJSONArray("Utilidad");
                        general = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            devuelve = jsonArray.getJSONObject(i).getString("Utilidad");
                        }

                        aux = 8;

                        return devuelve;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) con.disconnect();
                }
                return devuelve;
            }else if(Integer.parseInt(strings[1]) == 9) {
                HttpURLConnection con = null;
                try {
                    url = new URL(cadena);
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int HttpResult = con.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(con.getInputStream());

                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        bufferedReader.close();

                        JSONObject respJSON = new JSONObject(result.toString());

                        JSONArray jsonArray = respJSON.getJSONArray("Producto");
                        // One product row is expected. Each row adds 25 values, so with more rows
                        // only the first row's values sit at the indices onPostExecute reads.
                        general = new ArrayList<>();

                        // El orden de los campos define los índices leídos en onPostExecute
                        for (int i = 0; i < jsonArray.length(); i++) {
                            general.add(jsonArray.getJSONObject(i).getString("ID"));
                            general.add(jsonArray.getJSONObject(i).getString("Codigo"));
                            general.add(jsonArray.getJSONObject(i).getString("Modelo"));
                            general.add(jsonArray.getJSONObject(i).getString("Descripcion"));
                            general.add(jsonArray.getJSONObject(i).getString("Costo"));
                            general.add(jsonArray.getJSONObject(i).getString("IEPS"));
                            general.add(jsonArray.getJSONObject(i).getString("IVA"));
                            general.add(jsonArray.getJSONObject(i).getString("Precio1"));
                            general.add(jsonArray.getJSONObject(i).getString("Precio2"));
                            general.add(jsonArray.getJSONObject(i).getString("Precio3"));
                            general.add(jsonArray.getJSONObject(i).getString("Precio4"));
                            general.add(jsonArray.getJSONObject(i).getString("Existencia"));
                            general.add(jsonArray.getJSONObject(i).getString("Minimo"));
                            general.add(jsonArray.getJSONObject(i).getString("ClaveProdServ"));
                            general.add(jsonArray.getJSONObject(i).getString("Unidad"));
                            general.add(jsonArray.getJSONObject(i).getString("ClaveUnidad"));
                            general.add(jsonArray.getJSONObject(i).getString("Clasificacion"));
                            general.add(jsonArray.getJSONObject(i).getString("Marca"));
                            general.add(jsonArray.getJSONObject(i).getString("Proveedor"));
                            general.add(jsonArray.getJSONObject(i).getString("Activo"));
                            general.add(jsonArray.getJSONObject(i).getString("Moneda"));
                            general.add(jsonArray.getJSONObject(i).getString("MonedaManual"));
                            general.add(jsonArray.getJSONObject(i).getString("CostoMoneda"));
                            general.add(jsonArray.getJSONObject(i).getString("Modelo_Interno"));
                            general.add(jsonArray.getJSONObject(i).getString("Inventariar"));

                        }

                        aux = 9;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) con.disconnect();
                }
                return "";
            }
            // Reached only for a mode with no branch.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread after doInBackground, so this is where views and spinners
            // are updated.
            switch (aux){
                case 1:
                    // Setting an adapter selects its first item, which is what crear reads unless
                    // the product request selects another.
                    marcas.setAdapter(marcas_adap);
                    break;
                case 2:
                    unidad.setAdapter(unidad_adap);
                    break;
                case 3:
                    clasificacion.setAdapter(clasificaciones_adap);
                    break;
                case 4:
                    proveedor.setAdapter(proveedores_adap);
                    break;
                case 5:
                    clave_unidad_sat.setAdapter(clave_unidad_adap);
                    break;
                // Successful save: shows the server's text and closes the screen.
                case 6:
                    Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 8:
                    // The margin text must parse as a double; 0.25 makes calcular add 25% on top
                    // of the taxed cost.
                    utilidad = Double.parseDouble(s);
                    break;
                case 9:
                        // Index 0 (ID) is not shown, since the header already carries the folio.
                        codigo_barras.setText(general.get(1));
                        modelo.setText(general.get(2));
                        descripcion.setText(general.get(3));
                        costo.setText(general.get(4));
                        ieps.setText(general.get(5));
                        iva.setText(general.get(6));
                        precio1.setText(general.get(7));
                        precio2.setText(general.get(8));
                        precio3.setText(general.get(9));
                        precio4.setText(general.get(10));
                        existencia.setText(general.get(11));
                        existencia_minima.setText(general.get(12));
                        clave_producto_servicio.setText(general.get(13));

                        // Index 19 is Activo and 24 is Inventariar; indices 14 to 18 and 20 are
                        // catalog keys passed to seleccionar below.
                        String estatus = general.get(19);

                        activo.setChecked(estatus.equals("1"));

                        moneda_manual.setText(general.get(21));
                        precio_proveedor.setText(general.get(22));
                        modelo_interno.setText(general.get(23));

                        String inventario = general.get(24);

                        inventariar.setChecked(inventario.equals("1"));

                        // The tasks run one after another, so the catalog lists, asked for before
                        // the product, are already set here.
                        seleccionar(unidad, general.get(14));
                        seleccionar(clave_unidad_sat, general.get(15));
                        seleccionar(clasificacion, general.get(16));
                        seleccionar(marcas, general.get(17));
                        seleccionar(proveedor, general.get(18));
                        // A currency key of 91 selects the dollar entry, which also fires the
                        // currency listener and enables the manual rate fields.
                        seleccionar(moneda, general.get(20));

                    break;
                // Also reached by any failed request, since failure leaves aux at 0.
                default:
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
