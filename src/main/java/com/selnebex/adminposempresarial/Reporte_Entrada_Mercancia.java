/*
 * Shows the goods-received movements returned by a web service as a one-column list, and builds
 * PDF reports from them. onCreate starts a background ObtenerWebService task in mode "1". Its
 * onPostExecute copies the parsed summary rows into the activity's parallel lists and attaches the
 * adapter. Tapping a row calls onNoteClick, which starts a mode "2" task for that movement's
 * detail lines and, when any come back, builds the detailed PDF. The summary PDF button reads
 * whatever the summary lists hold at that moment, so before the first task finishes it gets an
 * empty row list.
 */
package com.selnebex.adminposempresarial;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.AdaptadorEntradaMercancia;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosEntradaMercancia;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is given this activity as its click listener, so row taps come back through
 * onNoteClick with the tapped adapter position.
 */
public class Reporte_Entrada_Mercancia extends AppCompatActivity implements AdaptadorEntradaMercancia.Onclick_EntradaMer  {
    /**
     * Parallel summary lists: entry i of each list belongs to the same movement, because
     * onPostExecute case 1 replaces them together from lists filled in the same loop iteration.
     */
    private final ArrayList<String> Movimiento = new ArrayList<>();
    private final ArrayList<String> Proveedor = new ArrayList<>();
    private final ArrayList<String> Importe = new ArrayList<>();
    private final ArrayList<String> Almacen = new ArrayList<>();
    private final ArrayList<String> Fecha = new ArrayList<>();
    private final ArrayList<String> Producto = new ArrayList<>();
    private final ArrayList<String> Cantidad = new ArrayList<>();
    private final ArrayList<String> Descripcion = new ArrayList<>();
    private final ArrayList<String> Alias = new ArrayList<>();

    /**
     * Parallel detail lists for the movement last tapped; they are cleared on each tap and
     * replaced when a detail request succeeds.
     */
    private final ArrayList<String> Movimiento_detallado = new ArrayList<>();
    private final ArrayList<String> Producto_detallado = new ArrayList<>();
    private final ArrayList<String> Descripcion_detallado = new ArrayList<>();
    private final ArrayList<String> Importe_detallado = new ArrayList<>();
    private final ArrayList<String> Cantidad_detallado = new ArrayList<>();

    /**
     * Column titles for the summary table; getResumen puts Alias under "Proveedor" and Descripcion
     * under "Almacen", matching these five positions.
     */
    private final String[] headerResumen = new String[]{"Movimiento","Proveedor","Importe","Almacen","Fecha"};
    /**
     * Four column titles for the detailed table; getDetallado puts Descripcion_detallado under
     * "Producto".
     */
    private final String[] headerDetallado = new String[]{"Movimiento","Producto","Importe","Cantidad"};

    private RecyclerView entradamercancia;
    /**
     * Base address that each request URL is built on, with the endpoint path and query string
     * appended.
     */
    private final String IP = "https://www.servidor-reportes.example/wbsEmpresarial";

    /**
     * Reassigned to a new task for every request, because an AsyncTask instance can be executed
     * only once.
     */
    private ObtenerWebService hiloconexion;
    private AdaptadorEntradaMercancia adaptadorEntradaMercancia;
    private PlantillaPDF plantillaPDF;
    private Activity activity;
    /**
     * Static, so it is shared by every instance of this screen. onNoteClick uses an adapter
     * position as an index into it, which works only because it is filled from the same rows, in
     * the same order, as the adapter's rows.
     */
    public static ArrayList<String> movimiento_array = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte__entrada__mercancia);

        activity = this;
        // Reads the "basedatos" extra, which is passed on as the base_datos query parameter of the
        // summary request.
        Bundle bundle = getIntent().getExtras();
        String base_datos = bundle.getString("basedatos");

        Button btn_resumen = findViewById(R.id.btn_general_entrada);

        Button btnhome = findViewById(R.id.btnhomereporentrada);

        entradamercancia = findViewById(R.id.lventrada);
        // A span count of 1 lays the rows out in a single column.
        entradamercancia.setLayoutManager(new GridLayoutManager(activity,1));

        Movimiento.clear();
        Proveedor.clear();
        Importe.clear();
        Almacen.clear();
        Fecha.clear();
        Producto.clear();
        Cantidad.clear();
        Descripcion.clear();
        Alias.clear();
        // The instance lists start out empty anyway; clearing matters for movimiento_array, which
        // is static and would otherwise keep rows from an earlier instance of this screen.
        movimiento_array.clear();

        if (!(ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                !(ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            // The request is asynchronous with request code 1000, and the data fetch below starts
            // without waiting for the user's answer.
            ActivityCompat.requestPermissions(Reporte_Entrada_Mercancia.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);

        }

        hiloconexion = new ObtenerWebService();
        // The second argument "1" selects the summary branch in doInBackground.
        hiloconexion.execute(IP + "/Reporte_entrda_mercancia.php?base_datos=" + base_datos, "1");

        btn_resumen.setOnClickListener(v -> crearPDFresumen());

        btnhome.setOnClickListener(v -> finish());

    }

    /**
     * Called from onPostExecute case 2 only when detail rows exist; the document is opened,
     * filled, closed and only then shown.
     */
    public void creaPDFdetallado(){
        plantillaPDF = new PlantillaPDF(activity,"Reporte Entrada de Mercancia");
        plantillaPDF.openDocument();
        plantillaPDF.addMetaData("ReporteAdmin", "Reporte", "Autor Ejemplo");
        plantillaPDF.addTitle("Entrada de Mercancía Detallado", "Reporte detallado emitido el: ",
                HoraInternetManager.getInstancia().obtenerHorayFechaFormateada());
        plantillaPDF.addParagraph("Fecha " + HoraInternetManager.getInstancia().obtenerFechaFormateada());
        plantillaPDF.createTable(headerDetallado, getDetallado());
        plantillaPDF.closeDocument();
        plantillaPDF.viewPDF();
    }

    /**
     * Same sequence as the detailed report, with a different title call and no separate date
     * paragraph.
     */
    public void crearPDFresumen(){

        plantillaPDF = new PlantillaPDF(activity,"Reporte Entrada de Mercancia");
        plantillaPDF.openDocument();
        plantillaPDF.addMetaData("ReporteAdmin", "Reporte", "Autor Ejemplo");
        plantillaPDF.addTitleReportes("Entrada de Mercancía", "Reporte Emitido el: ",
                HoraInternetManager.getInstancia().obtenerHorayFechaFormateada());
        plantillaPDF.createTable(headerResumen, getResumen());
        plantillaPDF.closeDocument();
        plantillaPDF.viewPDF();
    }

    /**
     * Builds one five-string row per movement, indexed by Movimiento's size; for example, two
     * loaded movements give two rows, each in headerResumen order.
     */
    private ArrayList<String[]> getResumen(){
        ArrayList<String[]> rows = new ArrayList<>();
        for (int i = 0; i < Movimiento.size(); i++){
            rows.add(new String[]{Movimiento.get(i),Alias.get(i),Importe.get(i),Descripcion.get(i),Fecha.get(i)});
        }
        return  rows;
    }

    /**
     * Builds one four-string row per detail line, in headerDetallado order.
     */
    private ArrayList<String[]> getDetallado(){
        ArrayList<String[]> rows = new ArrayList<>();
        for(int i = 0; i < Movimiento_detallado.size();i++){
            rows.add(new String[]{Movimiento_detallado.get(i),Descripcion_detallado.get(i),Importe_detallado.get(i),Cantidad_detallado.get(i)});
        }
        return rows;
    }

    @Override
    public void onNoteClick(int posicion) {

        // Clearing first means a failed request does not leave the previous movement's lines in
        // place.
        Movimiento_detallado.clear();
        Importe_detallado.clear();
        Producto_detallado.clear();
        Cantidad_detallado.clear();
        Descripcion_detallado.clear();

        hiloconexion = new ObtenerWebService();
        // The position indexes the static list copied in step with the adapter rows; a position
        // past its end would throw.
        String movimiento = movimiento_array.get(posicion);
        // Mode "2" selects the detail branch, and the movement text is appended as the movimiento
        // query parameter.
        hiloconexion.execute(IP + "/Reporte_Entrada_Mercancia_Detallado.php?movimiento=" + movimiento, "2");

    }

    /**
     * Copies in place with clear then addAll, so the final list fields keep their identity and the
     * source list is left unchanged.
     */
    private static void reemplazar(ArrayList<String> destino, ArrayList<String> origen) {
        destino.clear();
        destino.addAll(origen);
    }

    /**
     * Runs one HTTP request off the UI thread. Parsed values go into the task's own lists, and aux
     * records the outcome for onPostExecute: 0 for failure, 1 for summary, 2 for detail.
     */
    private class ObtenerWebService extends AsyncTask<String, Void, String> {

        ArrayList<String> entradaMer;
        /**
         * Stays 0 when the response is not HTTP 200 or the mode is neither 1 nor 2, so those cases
         * end in the error toast.
         */
        int aux = 0;
        final ArrayList<String> movResumen = new ArrayList<>();
        final ArrayList<String> provResumen = new ArrayList<>();
        final ArrayList<String> aliasResumen = new ArrayList<>();
        final ArrayList<String> impResumen = new ArrayList<>();
        final ArrayList<String> almResumen = new ArrayList<>();
        final ArrayList<String> descResumen = new ArrayList<>();
        final ArrayList<String> fechaResumen = new ArrayList<>();
        final ArrayList<String> movDetalle = new ArrayList<>();
        final ArrayList<String> prodDetalle = new ArrayList<>();
        final ArrayList<String> descDetalle = new ArrayList<>();
        final ArrayList<String> impDetalle = new ArrayList<>();
        final ArrayList<String> cantDetalle = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {

            // params[0] is the full URL and params[1] the mode, which must parse as an integer.
            String cadena = params[0];
            URL url;

            // Both branches fill the task's own lists on the background thread; onPostExecute
            // copies them into the activity's lists on the UI thread.
            if (Integer.parseInt(params[1]) == 1) {

                HttpURLConnection connection = null;

                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    // getResponseCode sends the request and blocks; a connection failure raises
                    // IOException, which leads to aux 0.
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = new BufferedInputStream(connection.getInputStream());

                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        // readLine drops line terminators, which is harmless here because JSON
                        // needs no newlines between tokens.
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());  //Creo un JSONObject a partir del JSON de respuesta

                        // Throws JSONException if the "Resumen" key is missing or is not an array.
                        JSONArray entradamercanciaJSON = respuestaJSON.getJSONArray("Resumen"); //Extraigo los valores cuyo key = Resumen
                        entradaMer = new ArrayList<>();
                        ArrayList<datosEntradaMercancia> datosEntrMer = new ArrayList<>();

                        for (int i = 0; i < entradamercanciaJSON.length(); i++) {

                            movResumen.add(entradamercanciaJSON.getJSONObject(i).getString("Movimiento"));
                            provResumen.add(entradamercanciaJSON.getJSONObject(i).getString("Proveedor"));
                            aliasResumen.add(entradamercanciaJSON.getJSONObject(i).getString("Alias"));
                            // The amount is stored after Herramientas.StringFormatterNumber has
                            // formatted it.
                            impResumen.add(Herramientas.StringFormatterNumber(entradamercanciaJSON.getJSONObject(i).getString("Importe")));
                            almResumen.add(entradamercanciaJSON.getJSONObject(i).getString("Almacen"));
                            descResumen.add(entradamercanciaJSON.getJSONObject(i).getString("Descripcion"));

                            // Fecha is a nested object, and its "date" string holds the timestamp.
                            JSONObject fechaObject = entradamercanciaJSON.getJSONObject(i).getJSONObject("Fecha");
                            String fehcaString = fechaObject.getString("date");
                            // Splits on a literal dot (escaped, since split takes a regex) and
                            // keeps the text before the first one. For example, a value ending in
                            // 10:30:00.000000 is cut to end at 10:30:00; a value with no dot is
                            // kept whole.
                            String[] fecha = fehcaString.split("\\.");
                            fechaResumen.add(fecha[0]);

                            String movimiento_texto = entradamercanciaJSON.getJSONObject(i).getString("Movimiento");
                            String proveedor_alias_texto = entradamercanciaJSON.getJSONObject(i).getString("Alias");

                            // Added in the same iteration as movResumen, so adapter position i and
                            // movResumen index i name the same movement.
                            datosEntrMer.add(new datosEntradaMercancia(movimiento_texto,proveedor_alias_texto));

                        }

                        // Built on the background thread but attached to the RecyclerView only in
                        // onPostExecute, on the UI thread.
                        adaptadorEntradaMercancia = new AdaptadorEntradaMercancia(datosEntrMer, activity, Reporte_Entrada_Mercancia.this);
                        // Set only after the whole array is parsed. Any JSON or IO exception
                        // resets it to 0, and the rows already read are dropped with the task.
                        aux = 1;

                    }

                } catch (JSONException | IOException ex) {
                    aux = 0;
                    ex.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }

            }

            // A separate check rather than an else; in mode 1 it is false and nothing more runs.
            if (Integer.parseInt(params[1]) == 2) {

                HttpURLConnection connection = null;

                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = new BufferedInputStream(connection.getInputStream());

                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());  //Creo un JSONObject a partir del JSON de respuesta

                        // Throws JSONException if the "Detallado" key is missing or is not an
                        // array.
                        JSONArray entradamercanciaJSON = respuestaJSON.getJSONArray("Detallado"); //Extraigo los valores cuyo key = Detallado

                        for (int i = 0; i < entradamercanciaJSON.length(); i++) {

                            movDetalle.add(entradamercanciaJSON.getJSONObject(i).getString("Movimiento"));
                            prodDetalle.add(entradamercanciaJSON.getJSONObject(i).getString("Producto"));
                            descDetalle.add(entradamercanciaJSON.getJSONObject(i).getString("Descripcion"));
                            impDetalle.add(Herramientas.StringFormatterNumber(entradamercanciaJSON.getJSONObject(i).getString("Importe")));
                            // Quantity goes through the same number formatting as the amount.
                            cantDetalle.add(Herramientas.StringFormatterNumber(entradamercanciaJSON.getJSONObject(i).getString("Cantidad")));

                        }

                        // Set even when the array is empty; case 2 then shows the no-data toast
                        // instead of a PDF.
                        aux = 2;
                    }

                } catch (JSONException | IOException ex) {
                    aux = 0;
                    ex.printStackTrace();

                } finally {
                    if (connection != null) connection.disconnect();
                }
            }

            // onPostExecute relies on aux, not on this returned URL.
            return cadena;
        }

        @Override
        public void onPostExecute(String s) {
            // Runs on the UI thread, so it can touch views and the activity's lists without racing
            // the parsing.
            switch(aux){
                case 0:
                    // Covers network and parse failures and any non-200 response.
                    Toast.makeText(activity, "Ocurrior un error", Toast.LENGTH_SHORT).show();
                break;

                case 1:
                    reemplazar(Movimiento, movResumen);
                    reemplazar(Proveedor, provResumen);
                    reemplazar(Alias, aliasResumen);
                    reemplazar(Importe, impResumen);
                    reemplazar(Almacen, almResumen);
                    reemplazar(Descripcion, descResumen);
                    reemplazar(Fecha, fechaResumen);
                    // Copied with the adapter's rows, so index i matches adapter position i.
                    reemplazar(movimiento_array, movResumen);
                    // Replaces any adapter set earlier.
                    entradamercancia.setAdapter(adaptadorEntradaMercancia);
                break;

                case 2:
                    reemplazar(Movimiento_detallado, movDetalle);
                    reemplazar(Producto_detallado, prodDetalle);
                    reemplazar(Descripcion_detallado, descDetalle);
                    reemplazar(Importe_detallado, impDetalle);
                    reemplazar(Cantidad_detallado, cantDetalle);
                    // An empty Detallado array leaves the list empty, so no PDF is built.
                    if(!Movimiento_detallado.isEmpty()){
                        creaPDFdetallado();
                    }else{
                        Toast.makeText(activity, "No hay entrada de mercancía registrada",Toast.LENGTH_SHORT).show();
                    }
                break;

            }
        }

    }

}
