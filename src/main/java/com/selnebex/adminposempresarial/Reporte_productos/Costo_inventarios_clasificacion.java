/*
 * Builds a PDF report of inventory cost and prices for one product classification, filtered by
 * stock. When the view is created it fills a stock-filter spinner, reads the database name from
 * the activity's intent extras, and starts ObtenerWebService to load the classification spinner.
 * The two spinners store their choices in clasi and var. The button posts a Volley request for
 * every report row and parses the result into rows. creaPDFCortes then opens a PlantillaPDF, and
 * getCortes writes the matching table and totals into it. The classification lists only grow, and
 * cargarClasificaciones reloads them only while general is empty.
 */
package com.selnebex.adminposempresarial.Reporte_productos;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminposempresarial.Models.Reportes_Productos_Existencias_Modelo;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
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
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Costo_inventarios_clasificacion extends Fragment {

    /**
     * Column titles for the PDF table. Their order must match the 13-element arrays that getCortes
     * builds for each row.
     */
    private final String[] HeaderProductos = new String[]{"Clasificacion", "Descripcion", "Existencia", "Costo", "CostoTotal", "Precio1", "Precio1Total", "Precio2", "Precio2Total", "Precio3", "Precio3Total", "Precio4", "Precio4Total"};
    /**
     * Spinner labels. Index i here pairs with index i in idclasificacion. Both lists are filled on
     * the background thread in doInBackground and read in onPostExecute.
     */
    private final ArrayList<String> general = new ArrayList<>();
    private final ArrayList<String> idclasificacion = new ArrayList<>();
    /**
     * Base address shared by the classification service and the report service.
     */
    private final String IP = "https://www.reportes-pos.example/wbsEmpresarial";
    private Activity activity;
    private String basedatos, clasi;
    private Spinner clasificacion;
    private PlantillaPDF plantillaPDF;
    /**
     * Stock filter: 0 keeps rows with stock, 1 keeps rows without stock, 2 keeps all rows. Until
     * the listener fires it holds Java's default 0.
     */
    private int var;
    private ArrayAdapter<String> adapspinner;
    /**
     * Replaced with a new list on each obtenerCocina call, so getCortes only sees the latest
     * response.
     */
    private ArrayList<Reportes_Productos_Existencias_Modelo> rows;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View vista = inflater.inflate(R.layout.fragment_costo_inventarios_clasificacion, container, false);
        Spinner existencia = vista.findViewById(R.id.spinnerexistencia);
        clasificacion = vista.findViewById(R.id.clasi);
        String[] checkbox = {"General", "Con existencias", "Sin existencias"};
        existencia.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_costo_inventario, checkbox));
        Button btgeneral = vista.findViewById(R.id.btgeneral);
        // The database name is sent to both services, so it must be set before
        // cargarClasificaciones runs on the next line.
        basedatos = activity.getIntent().getExtras().getString("basedatos");
        cargarClasificaciones();

        clasificacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the label text, not the ID from idclasificacion. getCortes compares this
                // text with each row's classification value.
                clasi = clasificacion.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        existencia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // These checks compare references. They match because the adapter hands back the
                // same interned literals held in checkbox.
                if (parent.getItemAtPosition(position) == "Con existencias") {
                    var = 0;
                } else if (parent.getItemAtPosition(position) == "Sin existencias") {
                    var = 1;
                }
                if (parent.getItemAtPosition(position) == "General") {
                    var = 2;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btgeneral.setOnClickListener((v) -> {
            // The placeholder in general is the same interned literal, so this reference check
            // matches it. If nothing has been selected yet, clasi is null and the request still
            // goes ahead.
            if (clasi == "Seleccione una Clasificacion") {
                Toast.makeText(getContext(), "Opción invalida", Toast.LENGTH_SHORT).show();
            } else {
                // The report is fetched on each press, and the PDF is built only when the response
                // arrives.
                obtenerCocina();
            }
        });
        return vista;
    }


    /**
     * Fills the table and totals for the selected classification and appends them to plantillaPDF,
     * which creaPDFCortes must open first. Any exception discards the rows gathered so far and
     * returns an empty list, so creaPDFCortes shows its toast instead of a partial report.
     */
    private ArrayList<String[]> getCortes() {
        ArrayList<String[]> clist = new ArrayList<>();
        try {

            clist.clear();
            float totalCosto = 0, totalPrecio1 = 0, totalPrecio2 = 0, totalPrecio3 = 0, totalPrecio4 = 0, sumaTotalCosto = 0, sumaTotalPrecio1 = 0, sumaTotalPrecio2 = 0, sumaTotalPrecio3 = 0, sumaTotalPrecio4 = 0;

            for (Reportes_Productos_Existencias_Modelo fila : rows) {
                // JSONObject.getString turns a JSON null into the text "null". Both values of the
                // pair are reset to "0" so that Float.parseFloat below does not throw.
                if ("null".equals(fila.getCosto()) || "null".equals(fila.getCostoTotal())) {
                    fila.setCosto("0");
                    fila.setCostoTotal("0");
                }
                if ("null".equals(fila.getPrecio1()) || "null".equals(fila.getPrecio1Total())) {
                    fila.setPrecio1("0");
                    fila.setPrecio1Total("0");
                }
                if ("null".equals(fila.getPrecio2()) || "null".equals(fila.getPrecio2Total())) {
                    fila.setPrecio2("0");
                    fila.setPrecio2Total("0");
                }
                if ("null".equals(fila.getPrecio3()) || "null".equals(fila.getPrecio3Total())) {
                    fila.setPrecio3("0");
                    fila.setPrecio3Total("0");
                }
                if ("null".equals(fila.getPrecio4()) || "null".equals(fila.getPrecio4Total())) {
                    fila.setPrecio4("0");
                    fila.setPrecio4Total("0");
                }
                // Only rows whose first field equals the chosen label are reported; the same value
                // fills the first table column.
                if (fila.getProducto().equals(clasi)) {
                    String existencia = fila.getExistencia();
                    // The size before the switch lets the total step tell whether this row passed
                    // the stock filter.
                    int antes = clist.size();
                    switch (var) {
                        case 0:
                            // Existencia comes from formatDouble, so a zero stock arrives as "0".
                            // Unparseable stock arrives as "0.00", which is not "0", so that row
                            // counts as having stock.
                            if (!existencia.equals("0")) {
                                clist.add(new String[]{
                                        fila.getProducto(),
                                        fila.getDescripcion(),
                                        fila.getExistencia(),
                                        String.format("%.2f", Float.parseFloat(fila.getCosto())),
                                        String.format("%.2f", Float.parseFloat(fila.getCostoTotal())),
                                        String.format("%.2f", Float.parseFloat(fila.getPrecio1())),
                                        String.format("%.2f", Float.parseFloat(fila.getPrecio1Total())),
                                        String.format("%.2f", Float.parseFloat(fila.getPrecio2())),
                                        String.format("%.2f", Float.parseFloat(fila.getPrecio2Total())),
                                        String.format("%.2f", Float.parseFloat(fila.getPrecio3())),
                                        String.format("%.2f", Float.parseFloat(fila.getPrecio3Total())),
                                        String.format("%.2f", Float.parseFloat(fila.getPrecio4())),
                                        String.format("%.2f", Float.parseFloat(fila.getPrecio4Total())),
                                });
                            }
                            break;
                        case 1:
                            if (existencia.equals("0")) {
                                clist.add(new String[]{
                                        fila.getProducto(),
                                        fila.getDescripcion(),
                                        fila.getExistencia(),
                                        String.format("%.2f", Float.parseFloat(fila.getCosto())),
                                        String.format("%.2f", Float.parseFloat(fila.getCostoTotal())),
                                        String.format("%.2f", Float.parseFloat(fila.getPrecio1())),
                                        String.format("%.2f", Float.parseFloat(fila.getPrecio1Total())),
                                        String.format("%.2f", Float.parseFloat(fila.getPrecio2())),
                                        String.format("%.2f", Float.parseFloat(fila.getPrecio2Total())),
                                        String.format("%.2f", Float.parseFloat(fila.getPrecio3())),
                                        String.format("%.2f", Float.parseFloat(fila.getPrecio3Total())),
                                        String.format("%.2f", Float.parseFloat(fila.getPrecio4())),
                                        String.format("%.2f", Float.parseFloat(fila.getPrecio4Total())),
                                });
                            }
                            break;
                        case 2:
                            // The general filter adds every row of the classification.
                            clist.add(new String[]{
                                    fila.getProducto(),
                                    fila.getDescripcion(),
                                    fila.getExistencia(),
                                    String.format("%.2f", Float.parseFloat(fila.getCosto())),
                                    String.format("%.2f", Float.parseFloat(fila.getCostoTotal())),
                                    String.format("%.2f", Float.parseFloat(fila.getPrecio1())),
                                    String.format("%.2f", Float.parseFloat(fila.getPrecio1Total())),
                                    String.format("%.2f", Float.parseFloat(fila.getPrecio2())),
                                    String.format("%.2f", Float.parseFloat(fila.getPrecio2Total())),
                                    String.format("%.2f", Float.parseFloat(fila.getPrecio3())),
                                    String.format("%.2f", Float.parseFloat(fila.getPrecio3Total())),
                                    String.format("%.2f", Float.parseFloat(fila.getPrecio4())),
                                    String.format("%.2f", Float.parseFloat(fila.getPrecio4Total())),
                            });
                            break;
                    }
                    // The totals include only the rows the stock filter kept in the table.
                    if (clist.size() > antes) {
                        totalCosto = totalCosto + Float.parseFloat(fila.getCostoTotal());
                        totalPrecio1 = totalPrecio1 + Float.parseFloat(fila.getPrecio1Total());
                        totalPrecio2 = totalPrecio2 + Float.parseFloat(fila.getPrecio2Total());
                        totalPrecio3 = totalPrecio3 + Float.parseFloat(fila.getPrecio3Total());
                        totalPrecio4 = totalPrecio4 + Float.parseFloat(fila.getPrecio4Total());
                    }
                }
            }
            // The classification heading, table and subtotal line are written only when at least
            // one row passed. Otherwise only the general-costs paragraphs below are added.
            if (!clist.isEmpty()) {
                plantillaPDF.addParagraph(clasi);
                plantillaPDF.createTable(HeaderProductos, clist);
                plantillaPDF.addParagraph("Totales:         Total:    " + quitarceros("" + totalCosto) + "                                Precio 1:    " + quitarceros("" + totalPrecio1) + "                                Precio 2:    " + quitarceros("" + totalPrecio2) + "                                Precio 3:    " + quitarceros("" + totalPrecio3) + "                                Precio 4:    " + quitarceros("" + totalPrecio4));
            }

            // The sums start at zero and are added to once, so they equal this classification's
            // totals. For example, totals of 10.5 and 4 give a general cost of 14.50 only if both
            // come from matching rows.
            sumaTotalCosto = sumaTotalCosto + totalCosto;
            sumaTotalPrecio1 = sumaTotalPrecio1 + totalPrecio1;
            sumaTotalPrecio2 = sumaTotalPrecio2 + totalPrecio2;
            sumaTotalPrecio3 = sumaTotalPrecio3 + totalPrecio3;
            sumaTotalPrecio4 = sumaTotalPrecio4 + totalPrecio4;
            plantillaPDF.addParagraph("Costos generales");
            plantillaPDF.addParagraph("Costos:    " + quitarceros("" + sumaTotalCosto) + "                  Precios 1:    " + quitarceros("" + sumaTotalPrecio1) + "                  Precios 2:    " + quitarceros("" + sumaTotalPrecio2) + "                  Precios 3:    " + quitarceros("" + sumaTotalPrecio3) + "                  Precios 4:    " + quitarceros("" + sumaTotalPrecio4));
        } catch (Exception e) {
            clist.clear();
        }


        return clist;
    }

    /**
     * Creates a fresh PlantillaPDF on each call. getCortes writes into it as a side effect, so the
     * document must be opened and titled first. If getCortes returns an empty list, get(2) throws
     * IndexOutOfBoundsException. Control then jumps to the catch and its toast, skipping the
     * metadata and the viewer.
     */
    public void creaPDFCortes() {
        plantillaPDF = new PlantillaPDF(activity, "Reporte de Inventario General");
        plantillaPDF.openDocument();
        try {
            // A var of 3 or any other value matches no case and adds no title.
            switch (var) {
                case 0:
                    plantillaPDF.addTitle("Reporte de costos de inventario \n Con existencias", "", HoraInternetManager.getInstancia().obtenerFechaFormateada());
                    break;
                case 1:
                    plantillaPDF.addTitle("Reporte de costos de inventario \n Sin existencias", "", HoraInternetManager.getInstancia().obtenerFechaFormateada());
                    break;
                case 2:
                    plantillaPDF.addTitle("Reporte de costos de inventario \n Con existencias generales", "", HoraInternetManager.getInstancia().obtenerFechaFormateada());
                    break;
            }
            // Each getCortes call rebuilds its list and appends paragraphs again, so it runs here
            // before the metadata and the close.
            if (getCortes().size() == 0) {
                plantillaPDF.closeDocument();
                if (getCortes().get(2) == null) {
                    var = 3;
                }
            }

            // Metadata is added after the content, then the document is closed before viewPDF
            // opens it.
            plantillaPDF.addMetaData("ReporteAdmin", "Reporte", "Empresa Ejemplo");
            plantillaPDF.closeDocument();
            plantillaPDF.viewPDF();
        } catch (Exception e) {
            Toast.makeText(getContext(), "No se encontraron datos", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The progress dialog shown here is dismissed in ObtenerWebService.onPostExecute.
     */
    public void cargarClasificaciones() {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // Loading is skipped once labels exist. Because the lists are never cleared, a second load
        // would duplicate the two placeholder entries.
        if (general.isEmpty()) {
            Costo_inventarios_clasificacion.ObtenerWebService hilo = new Costo_inventarios_clasificacion.ObtenerWebService();
            // Parameter order matters: doInBackground reads the URL from index 0, the branch code
            // from index 1, the mode from index 2 and the database from index 3.
            hilo.execute(
                    IP + "/select_clasificacion.php", // direccion
                    "1", // código para el webservice
                    "1", // Modo para el webservice
                    basedatos);// Base de datos para el webservice
        }
    }

    public void obtenerCocina() {
        // The rows list is swapped before the request is sent, so a failed request leaves an empty
        // list rather than the previous report's rows.
        rows = new ArrayList<Reportes_Productos_Existencias_Modelo>();
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // Volley calls these listeners on the main thread, so they can show toasts and build the
        // PDF directly.
        StringRequest requestf = new StringRequest(Request.Method.POST, IP + "/ReporteCostosInventario.php", response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A missing "Reporte_productos" array throws JSONException. That path dismisses
                // the dialog, shows a toast and returns without building a PDF.
                JSONArray jsonArray = jsonObject.getJSONArray("Reporte_productos");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    Reportes_Productos_Existencias_Modelo modelo;
                    rows.add(modelo = new Reportes_Productos_Existencias_Modelo(
                            object.getString("Clasificacion"),
                            object.getString("Descripcion"),
                            formatDouble(object.getString("Existencia")),
                            object.getString("Costo"),
                            object.getString("CostoTotal"),
                            object.getString("Precio1"),
                            object.getString("Precio1Total"),
                            object.getString("Precio2"),
                            object.getString("Precio2Total"),
                            object.getString("Precio3"),
                            object.getString("Precio3Total"),
                            object.getString("Precio4"),
                            object.getString("Precio4Total")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                DialogUtils.dismissProgressDialog(activity);
                Toast.makeText(getContext(), "Error al leer los datos del reporte", Toast.LENGTH_SHORT).show();
                return;
            }
            DialogUtils.dismissProgressDialog(activity);
            // An empty response still goes on to creaPDFCortes, which then shows its own "No se
            // encontraron datos" toast as well.
            if (rows.isEmpty()) {
                Toast.makeText(getContext(), "No se encontraron datos para generar el reporte", Toast.LENGTH_SHORT).show();
            }
            creaPDFCortes();
        }, error -> {
            // The error is written both to logcat and to standard output before the user sees a
            // toast.
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(getContext(), "Error al obtener los datos del reporte", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The database name travels as a form field, unlike ObtenerWebService, which sends
                // a JSON body.
                Map<String, String> parameters = new HashMap<>();
                parameters.put("basedatos", basedatos);
                return parameters;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(requestf);
    }

    /**
     * Parses with a dot as the decimal separator, as the server sends it, whatever the device
     * locale, and keeps at most two decimals, dropping trailing zeros. For example, "3.456" gives
     * "3.46", "12.50" gives "12.5" and "0.00" gives "0". Text that cannot be parsed yields "0.00".
     */
    private String formatDouble(String value) {
        try {
            // NumberFormat.parse reads the longest valid prefix, so "12abc" gives 12. Text with no
            // leading number, such as "null", throws ParseException.
            double number = NumberFormat.getInstance(Locale.US).parse(value).doubleValue();
            // DecimalFormat built from a pattern uses the device locale's symbols. On a comma
            // locale, "3.456" becomes "3,46". getCortes only compares this result with "0".
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            String formattedValue = decimalFormat.format(number);
            if (formattedValue.endsWith(".00")) {
                return String.valueOf((int) number);
            } else {
                return formattedValue;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return "0.00";
        }
    }

    /**
     * Receives a float's text and returns it with two decimals in the device locale. For example,
     * "1234.5" gives "1234.50". Large floats print as "1.0E7", which Double.parseDouble accepts,
     * giving "10000000.00".
     */
    private String quitarceros(String valor) {
        double number = Double.parseDouble(valor);
        return String.format("%.2f", number);
    }

    /**
     * Loads the classification list with HttpURLConnection off the main thread. It then attaches
     * the spinner adapter on the main thread in onPostExecute.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        /**
         * Set to 1 when the branch for code 1 finishes, whether it succeeded or not. onPostExecute
         * uses it to tell that branch apart from an unknown code.
         */
        int aux = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            HttpURLConnection urlConn = null;
            // Only code 1 is handled. Any other code returns null with aux still 0, so
            // onPostExecute takes its first branch.
            int devuelve = Integer.parseInt(params[1]);
            switch (devuelve) {
                case 1:
                    try {
                        URL url = new URL(cadena);
                        // The connection is wrapped by Firebase Performance Monitoring so that the
                        // request is traced.
                        urlConn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        urlConn.setDoInput(true);
                        urlConn.setDoOutput(true);
                        urlConn.setUseCaches(false);
                        // The body is a JSON object holding Modo and BaseDatos, written after
                        // connect() and before the response code is read.
                        urlConn.setRequestProperty("Content-Type", "application/json");
                        urlConn.setRequestProperty("Accept", "application/json");
                        urlConn.connect();
                        JSONObject Modo = new JSONObject();
                        Modo.put("Modo", params[2]);
                        Modo.put("BaseDatos", params[3]);
                        OutputStream os = urlConn.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                        writer.write(Modo.toString());
                        writer.flush();
                        writer.close();
                        int respuesta = urlConn.getResponseCode();
                        StringBuilder result = new StringBuilder();
                        // On a non-200 response nothing is added and adapspinner stays null.
                        // onPostExecute then finds idclasificacion empty and clears the spinner.
                        if (respuesta == HttpURLConnection.HTTP_OK) {
                            String linea;
                            InputStream in = new BufferedInputStream(urlConn.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            while ((linea = reader.readLine()) != null) {
                                result.append(linea);
                            }
                            reader.close();
                            JSONObject respuestaJSON = new JSONObject(result.toString());
                            JSONArray resultJSON = respuestaJSON.getJSONArray("insertar");
                            // Fixed entries come first: index 0 is the placeholder with ID "0" and
                            // index 1 is "SIN ASIGNAR" with ID "1". Server classifications start
                            // at index 2, and each ID and label is added in the same iteration to
                            // keep the indexes paired.
                            general.add("Seleccione una Clasificacion");
                            idclasificacion.add("0");
                            general.add("SIN ASIGNAR");
                            idclasificacion.add("1");
                            for (int i = 0; i < resultJSON.length(); i++) {
                                idclasificacion.add(resultJSON.getJSONObject(i).getString("ID"));
                                general.add(resultJSON.getJSONObject(i).getString("Descripcion"));
                            }
                            // The adapter is built here but attached only on the main thread in
                            // onPostExecute.
                            adapspinner = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, general);
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (urlConn != null) urlConn.disconnect();
                    }
                    // Reached after a success, an IOException or a JSONException alike, because
                    // the catch does not return.
                    aux = 1;
                    return "";
                default:
                    return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // An aux other than 1 means an unknown code. The toast then shows the returned result.
            if (aux != 1) {
                DialogUtils.dismissProgressDialog(activity);
                Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
            } else {
                DialogUtils.dismissProgressDialog(activity);
                // An empty list means the placeholders were never added, either because of a
                // non-200 response or because an exception happened before them.
                if (idclasificacion.isEmpty()) {
                    clasificacion.setAdapter(null);
                    Toast.makeText(activity, "no hay clasificaciones", Toast.LENGTH_SHORT).show();
                } else {
                    clasificacion.setAdapter(adapspinner);
                }
            }
        }

        /**
         * Pass-through overrides: the task never publishes progress, and cancelling adds no
         * handling of its own.
         */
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
