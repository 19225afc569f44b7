/*
 * Lets the user pick a user name and a start and end day, then fetches that user's payments
 * ("abonos") in that range from the server and renders them as a PDF table. When the view is
 * created, an AsyncTask chain fills the spinner: mode 1 loads names from select_Usuario, its
 * onPostExecute starts mode 2 for select_Usuario_subcuenta, and only then is the adapter holding
 * both lists attached. The search button builds full-day bounds and calls consultaFechas, whose
 * Volley POST fills datosabonos; creaPDFCortes then turns that list into rows through getCortes
 * and formatearFechaDesdeJSON. The fields general, aux, almacen_adap, datosabonos and the date
 * strings are shared between these steps, so the order of the calls matters.
 */
package com.selnebex.adminposempresarial.Reporte_Abonos;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;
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
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reporte_Abonos_Cliente extends Fragment {

    //IP referente al servidor
    private final String IP = "https://www.servidor-pos.example/wbsEmpresarial";
    /**
     * Database name taken from the hosting activity's intent extras and passed as the basedatos
     * query parameter to both user lookups.
     */
    private String basedatos;
    private Activity activity;

    /**
     * Date bounds as yyyyMMdd plus a time; set by the search button and read later by getParams
     * and by the PDF header.
     */
    private String FechaI = "", FechaF = "";

    /**
     * Seven column titles; each row from getCortes supplies seven values in this same order.
     */
    private final String[] headerCorte = {"Fecha", "Cuenta","Importe","Forma de pago","Referencia","Cliente","Usuario"};
    private PlantillaPDF plantillaPDF;

    private RequestQueue request;

    private Spinner spinUsuarios;
    private EditText fechai, fechaf;
    private DatePickerDialog dpd, dpd2;
    private Calendar c1, c2;

    private ProgressDialog progressDialog;

    /**
     * Spinner text captured on search and sent as the nombre POST parameter.
     */
    private String nombre;
    /**
     * Names from both user lookups accumulate here in arrival order; mode 1 and mode 2 both
     * append, and the list is cleared only in onCreateView.
     */
    private final ArrayList<String> general = new ArrayList<>();
    private ArrayAdapter<String> almacen_adap;

    private ObtenerWebService hiloconexion;
    /**
     * Outcome code written in doInBackground and read in onPostExecute to pick the next step: 1
     * starts the subaccount lookup, 2 attaches the adapter, 3 shows the empty-range message, and
     * any other value does nothing.
     */
    private int aux;

    /**
     * Payments parsed from the last search; cleared at the start of each consultaFechas.
     */
    private final ArrayList<ModeloAbonos> datosabonos = new ArrayList<>();
    /**
     * Dates collected by mode 3 of the AsyncTask; an empty list there sets aux to 3.
     */
    private ArrayList<String> fecha = new ArrayList<>();

    public Reporte_Abonos_Cliente() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.activity_reporte__abono_cliente, container, false);

        // Expects the activity to be started with a "basedatos" extra; without extras getExtras()
        // returns null and this line throws.
        basedatos = activity.getIntent().getExtras().getString("basedatos");

        spinUsuarios = view.findViewById(R.id.usuarios);
        Button buscarVenta = view.findViewById(R.id.Generar_R);
        fechai = view.findViewById(R.id.fechai);
        fechaf = view.findViewById(R.id.fechaf);

        request = Volley.newRequestQueue(activity);

        // The list is a fragment field, so clearing it before the first lookup keeps names from an
        // earlier view creation from being listed twice.
        general.clear();
        hiloconexion = new ObtenerWebService ();
        String consulta2 = IP + "/select_Usuario.php?basedatos="+basedatos;
        // The second argument selects the mode in doInBackground; "1" is the plain user lookup.
        hiloconexion.execute(consulta2,"1");

        fechai.setOnClickListener(v -> {
            try {
                int day, month, year;
                // The picker opens on the current day.
                c1 = Calendar.getInstance();
                day = c1.get(Calendar.DAY_OF_MONTH);
                month = c1.get(Calendar.MONTH);
                year = c1.get(Calendar.YEAR);

                // DatePicker months are zero-based, so month1+1 is written; a day picked in March
                // gives month1 2 and the text "03". The result has no separators: year, month and
                // day as yyyyMMdd.
                dpd = new DatePickerDialog(activity, (view1, year1, month1, dayOfMonth) ->
                        fechai.setText(twoDigits(year1)+twoDigits(month1+1)+twoDigits(dayOfMonth)), year, month, day);
                dpd.show();
            } catch (Exception ignored) {

            }

        });

        fechaf.setOnClickListener(v -> {
            int day, month, year;
            c2 = Calendar.getInstance();
            day = c2.get(Calendar.DAY_OF_MONTH);
            month = c2.get(Calendar.MONTH);
            year = c2.get(Calendar.YEAR);

            dpd2 = new DatePickerDialog(activity, (view12, year12, month12, dayOfMonth) ->
                    fechaf.setText(twoDigits(year12)+twoDigits(month12+1)+twoDigits(dayOfMonth)), year, month, day);
            dpd2.show();
        });

        buscarVenta.setOnClickListener(v -> {
            // Appending the times makes the range cover the whole first and last day, so choosing
            // the same day for both still spans that full day.
            FechaI = fechai.getText().toString() + " 00:00:00";
            FechaF = fechaf.getText().toString() + " 23:59:59";
            // getSelectedItem is null while the spinner has no adapter or an empty list, for
            // example before the mode 2 lookup has finished.
            if (spinUsuarios.getSelectedItem() == null){
                Toast.makeText(activity, "Faltan campos por llenar", Toast.LENGTH_SHORT).show();
                return;
            }
            nombre = spinUsuarios.getSelectedItem().toString();

            if (FechaI == FechaF){
                FechaF = FechaF + "1";
            }

            // Checks the raw field text, because FechaI and FechaF are never empty once the times
            // are appended.
            if (!fechai.getText().toString().isEmpty() && !fechaf.getText().toString().isEmpty()){
                consultaFechas();
            }else{
                Toast.makeText(activity, "Faltan campos por llenar", Toast.LENGTH_SHORT).show();
            }
        });

        return view;
    }

    /**
     * Pads values 0 to 9 with a leading zero: 7 gives "07", 12 gives "12", and a four-digit year
     * passes through unchanged.
     */
    public String twoDigits(int n) {
        return (n<=9) ? ("0"+n) : String.valueOf(n);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the Volley queue's dispatchers so requests still waiting in it are not sent after
        // the view is gone.
        request.stop();
    }

    public void cargando(){
        // Indeterminate modal dialog kept in the field so cargarStop can dismiss it later.
        progressDialog = ProgressDialog.show(activity,"Cargando","Espera por favor...",true);
    }

    public void cargarStop(){
        // The null check lets cargarStop be called even if cargando never ran.
        if(progressDialog!=null)
            progressDialog.dismiss();
    }

    private void consultaFechas(){
        cargando();
        // Cleared first so a new search never mixes with rows from the previous one.
        datosabonos.clear();

        // The response must be a JSON object with an "Abonos" array; Volley runs this callback on
        // the main thread, so the toasts and the PDF work happen there.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, IP+"/buscar_reporte_abonos_fecha.php", response -> {
            try {
                JSONObject jsonObject;

                jsonObject = new JSONObject(response);

                JSONArray jsonArray = jsonObject.getJSONArray("Abonos");

                for (int i = 0; i<  jsonArray.length();i++){

                    ModeloAbonos modeloabonos;

                    // JSONObject.isNull is true both for a JSON null and for a missing key, so
                    // either becomes "" (or 0 for Forma_Pago) and later steps never see null
                    // strings.
                    modeloabonos = new ModeloAbonos(jsonArray.getJSONObject(i).isNull("Fecha")  ? "": jsonArray.getJSONObject(i).getString("Fecha"),
                            jsonArray.getJSONObject(i).isNull("Cuenta")  ? "": jsonArray.getJSONObject(i).getString("Cuenta"),
                            jsonArray.getJSONObject(i).isNull("Importe")  ? "": jsonArray.getJSONObject(i).getString("Importe"),
                            jsonArray.getJSONObject(i).isNull("Referencia")  ? "": jsonArray.getJSONObject(i).getString("Referencia"),
                            jsonArray.getJSONObject(i).isNull("Cliente")  ? "": jsonArray.getJSONObject(i).getString("Cliente"),
                            jsonArray.getJSONObject(i).isNull("Estado")  ? "": jsonArray.getJSONObject(i).getString("Estado"),
                            jsonArray.getJSONObject(i).isNull("Folio_Devolucion")  ? "": jsonArray.getJSONObject(i).getString("Folio_Devolucion"),
                            jsonArray.getJSONObject(i).isNull("Usuario")  ? "": jsonArray.getJSONObject(i).getString("Usuario"),
                            jsonArray.getJSONObject(i).isNull("Forma_Pago")  ? 0: jsonArray.getJSONObject(i).getInt("Forma_Pago"));

                    datosabonos.add(modeloabonos);
                }
            } catch (JSONException e) {
                // A parse failure stops the loop; entries already added stay in datosabonos and
                // are still used below.
                e.printStackTrace();
            }finally {
                // The dialog is dismissed whether parsing succeeded or not.
                cargarStop();
            }

            // An empty list, from no matches or from a failure on the first entry, gives a message
            // instead of a PDF.
            if (datosabonos.isEmpty()) {
                Toast.makeText(activity, "No Se Han Realizado Abonos En Ese Rango", Toast.LENGTH_LONG).show();
            } else {
                creaPDFCortes();
            }
        }, error -> {
            // On a network or server error the dialog is closed and no PDF is made.
            cargarStop();
            Toast.makeText(activity, "Error de conexion con el servidor", Toast.LENGTH_LONG).show();
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String, String> params = new HashMap<>();

                params.put("nombre", nombre);
                params.put("Fecha_inicio", FechaI);
                params.put("Fecha_fin", FechaF);

                return params;
            }
        };
        // 20,000 ms timeout, one retry, and the default backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.add(stringRequest);
    }

    private String fechaCorta(String date){
        // Keeps the first nine characters: for "yyyyMMdd 00:00:00" that is the eight date digits
        // plus the following space. A string shorter than nine characters throws.
        return String.valueOf(date).substring(0, 9);
    }

    public void creaPDFCortes() {
        // The calls run in a fixed sequence: the document is opened, given metadata, a title,
        // period lines and the table, then closed and finally shown, so new content belongs
        // between openDocument and closeDocument.
        plantillaPDF = new PlantillaPDF(activity, "Reporte de Abonos");
        plantillaPDF.openDocument();
        plantillaPDF.addMetaData("ReporteAdmin", "Reporte", "Autor Ejemplo");
        // The title carries the formatted date from HoraInternetManager's shared instance.
        plantillaPDF.addTitle("Reporte abonos", "",HoraInternetManager.getInstancia().obtenerFechaFormateada());
        plantillaPDF.addFechasConsultadas("Periodo de Fechas Consultadas:");
        plantillaPDF.addFechasConsultadas("Fecha de Inicio: "+fechaCorta(FechaI)+" - Fecha Fin: "+ fechaCorta(FechaF));
        plantillaPDF.addFechasConsultadas("");
        plantillaPDF.createTableAbonos(headerCorte, getCortes());
        plantillaPDF.closeDocument();
        plantillaPDF.viewPDF();
    }

    /**
     * Builds rows like getCortes, but with the raw Fecha text and no empty-Importe check, so each
     * Importe must parse as a number. It needs plantillaPDF to have been created by creaPDFCortes
     * first; otherwise its last line throws NullPointerException.
     */
    public void abonos(){
        ArrayList<String[]> rows = new ArrayList<>();

        // Uses default-locale grouping with at least two decimals: 1500 gives "1,500.00" in an
        // English locale.
        NumberFormat formatPesos = NumberFormat.getNumberInstance();
        formatPesos.setMinimumFractionDigits(2);

        rows.clear();

       for (int i = 0; i < datosabonos.size(); i++){

            rows.add(new String[]{
                    datosabonos.get(i).getFecha(),
                    datosabonos.get(i).getCuenta(),
                    formatPesos.format(Double.parseDouble(datosabonos.get(i).getImporte())),
                    datosabonos.get(i).getCodigoForma_Pago(),
                    datosabonos.get(i).getReferencia(),
                    datosabonos.get(i).getCliente(),
                    datosabonos.get(i).getUsuario()});
        }

       String[] headerCorte = {"Fecha", "Cuenta","Importe","Forma de pago","Referencia","Cliente","Usuario"};
       plantillaPDF.createTable(headerCorte, rows);
    }

    /**
     * Produces one row per payment, in datosabonos order, with seven values matching headerCorte.
     */
    private ArrayList<String[]> getCortes() {
        ArrayList<String[]> rows = new ArrayList<>();
        String fechaFormateada;

        NumberFormat formatPesos = NumberFormat.getNumberInstance();
        formatPesos.setMinimumFractionDigits(2);

        for (int i = 0; i < datosabonos.size(); i++){

            // Fecha holds JSON text rather than a plain date, so it goes through
            // formatearFechaDesdeJSON.
            fechaFormateada = formatearFechaDesdeJSON(datosabonos.get(i).getFecha());

            rows.add(new String[]{
                    fechaFormateada,
                    datosabonos.get(i).getCuenta(),
                    datosabonos.get(i).getImporte().isEmpty() ? "" : formatPesos.format(Double.parseDouble(datosabonos.get(i).getImporte())),
                    datosabonos.get(i).getCodigoForma_Pago(),
                    datosabonos.get(i).getReferencia(),
                    datosabonos.get(i).getCliente(),
                    datosabonos.get(i).getUsuario()});
        }

        return rows;
    }

    /**
     * Expects a JSON object text whose "date" value follows yyyy-MM-dd HH:mm:ss.SSS and returns it
     * without milliseconds, so "...10:15:30.000" becomes "...10:15:30". Any failure (not JSON, no
     * "date", another pattern) is logged and yields "", leaving the cell blank.
     */
    public String formatearFechaDesdeJSON(String jsonFecha) {
        try {
            JSONObject obj = new JSONObject(jsonFecha);
            String fechaOriginal = obj.getString("date");

            SimpleDateFormat formatoEntrada = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            Date fecha = formatoEntrada.parse(fechaOriginal);

            SimpleDateFormat formatoSalida = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            return formatoSalida.format(fecha);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /*------------------------------------------------AsyncTask-----------------------------------------*/

    public class ObtenerWebService extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... params) {

            String cadena = params[0];
            URL url;
            HttpURLConnection urlConnection = null;

            // params[1] selects the request: 1 is the user list, 2 the subaccount user list, 3 a
            // JSON POST that reads dates, and anything else returns null. A non-numeric value
            // throws NumberFormatException, which is not caught here.
            if (Integer.parseInt(params[1])==1){
                //Consulta de Usuario
                try {
                    url = new URL(cadena);
                    // Firebase Performance wraps the connection so its timing is recorded; it is
                    // still used as an ordinary HttpURLConnection.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent","Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    // Only a 200 response is read; any other status falls through to the final
                    // return "" and leaves aux unchanged.
                    if (respuesta == HttpURLConnection.HTTP_OK){
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;

                        while((line = reader.readLine()) != null){
                            result.append(line);
                        }
                        reader.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString()); //Creo un JSONObject a partir del StringBuilder
                        // The value is discarded, but a body without "estado" throws
                        // JSONException, so no names are loaded.
                        respuestaJSON.getString("estado");

                        JSONArray tablaUsu = respuestaJSON.getJSONArray("Usuario");

                        for (int i = 0; i< tablaUsu.length(); i++){
                            general.add(tablaUsu.getJSONObject(i).getString("Usuario"));
                        }

                        // The adapter is built on the background thread but attached to the
                        // spinner only later, in onPostExecute on the main thread.
                        almacen_adap = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, general);
                        // Tells onPostExecute to chain the mode 2 lookup.
                        aux = 1;

                        return "";
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    // Disconnect runs on every path, including the early return inside the try.
                    if (urlConnection != null) urlConnection.disconnect();
                }

                return "";
            } else if (Integer.parseInt(params[1])==2){
                //Consulta de Subcuentas
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent","Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK){
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;

                        while((line = reader.readLine()) != null){
                            result.append(line);
                        }
                        reader.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString()); //Creo un JSONObject a partir del StringBuilder
                        JSONArray tablaUsu = respuestaJSON.getJSONArray("Usuario");

                        for (int i = 0; i< tablaUsu.length(); i++){
                            // Appends to the same list, so the spinner ends up with the mode 1
                            // names followed by the mode 2 names.
                            general.add(tablaUsu.getJSONObject(i).getString("Usuario"));
                        }

                        almacen_adap = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, general);
                        // Tells onPostExecute the list is complete and can be attached.
                        aux = 2;

                        return "";
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }

                return "";
            } else if (Integer.parseInt(params[1])==3){
                // Canalizar la conexion con el servidor/
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput (true);
                    urlConnection.setDoOutput (true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept","application/json");
                    urlConnection.connect();

                    // Creo el Objeto JSON
                    JSONObject parametrosJSON = new JSONObject();
                    // The key is the literal text "Ventas_Cuentas.Usuario", and this mode needs
                    // params[2].
                    parametrosJSON.put("Ventas_Cuentas.Usuario", params[2]);

                    // Envio los parametros post.
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(parametrosJSON.toString());
                    writer.flush();
                    writer.close();

                    int respuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK){
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;

                        while((line = reader.readLine()) != null){
                            result.append(line);
                        }
                        reader.close();
                        //Parseo de json
                        JSONObject respuestaJSON = new JSONObject(result.toString()); //Creo un JSONObject a partir del StringBuilder
                        // Each element of "insertar" needs Forma_Pago, a Fecha object with "date",
                        // Cuenta, Importe, Referencia, Cliente and Usuario; a missing one throws
                        // and ends the loop.
                        JSONArray fechas = respuestaJSON.getJSONArray("insertar");

                        // On a 200 response a fresh list replaces the field, so dates from an
                        // earlier mode 3 call do not carry over.
                        fecha = new ArrayList<>();

                        // These lists are local and dropped when the method returns; only fecha
                        // stays visible outside.
                        ArrayList<String> CuentaJS = new ArrayList<>();
                        ArrayList<String> ImporteJS = new ArrayList<>();
                        ArrayList<String> Formadepagos = new ArrayList<>();
                        ArrayList<String> ReferenciJS = new ArrayList<>();
                        ArrayList<String> ClienteJS = new ArrayList<>();
                        ArrayList<String> NombreUsuarioJS = new ArrayList<>();

                        for (int i = 0; i < fechas.length(); i++) {
                            String form = fechas.getJSONObject(i).getString("Forma_Pago");

                            // Maps the payment code to a label: "11" Efectivo, "12" bank transfer,
                            // "13" cheques, "14" debit card, "15" credit card, "99" Otros, and any
                            // other code "Desconocido"; for example "14" gives "Tarjeta de
                            // debito".
                            String forPag = (form.equals("14")) ?
                                    "Tarjeta de debito" : (form.equals("15")) ?
                                    "Tarjeta de credito" : (form.equals("11")) ?
                                    "Efectivo" : (form.equals("12")) ?
                                    "Transferencia Bancaria" : (form.equals("13")) ?
                                    "Cheques" : (form.equals("99")) ?
                                    "Otros" : "Desconocido";

                            fecha.add(fechas.getJSONObject(i).getJSONObject("Fecha").getString("date"));
                            CuentaJS.add(fechas.getJSONObject(i).getString("Cuenta"));
                            ImporteJS.add(fechas.getJSONObject(i).getString("Importe"));
                            Formadepagos.add(forPag);
                            ReferenciJS.add(fechas.getJSONObject(i).getString("Referencia"));
                            ClienteJS.add(fechas.getJSONObject(i).getString("Cliente"));
                            NombreUsuarioJS.add(fechas.getJSONObject(i).getString("Usuario"));
                        }
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }

                // When fecha holds no dates, whether from an empty array, an error or a non-200
                // status, aux becomes 3 and onPostExecute shows the empty-range message.
                if (fecha == null || fecha.size() == 0){
                    aux = 3;
                }

                return "";

            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread; because aux is a field, it holds the last value any task
            // wrote.
            switch (aux) {
                case 1:
                    // An AsyncTask instance can be executed only once, so the second lookup needs
                    // a new instance.
                    hiloconexion= new ObtenerWebService ();
                    String consulta = IP+"/select_Usuario_subcuenta.php?basedatos="+basedatos;
                    hiloconexion.execute(consulta,"2");
                    break;
                case 2:
                    spinUsuarios.setAdapter(almacen_adap);
                    break;
                case 3:
                    //Vericar la fecha seleccionada
                    Toast.makeText(activity, "Error, no se han realizado abonos en ese rango", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
}
