/*
 * Shows a refreshable list of return tickets for the database named by the launching intent, and
 * turns a chosen ticket into a PDF report. ObtenerWebService downloads the ticket list and merges
 * neighbouring entries that share an account into one row. It then hands the rows to the UI
 * thread, where idArray and lisadatos are replaced together so each row position maps to its
 * folio. Tapping a row stores that folio in cuenta and opens a popup. Its details item starts
 * ObtenerWebServices2, which downloads the ticket lines, parks them in the three ticket fields,
 * and builds and opens the PDF from them.
 */
package com.selnebex.adminposempresarial;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.Adptadorticket;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosticket;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives row taps from Adptadorticket through onNoteClick, which is why cargar passes the
 * activity itself as the listener when it builds the adapter.
 */
public class Reporte_Tickets_Devoluciones extends AppCompatActivity implements Adptadorticket.OnNoteListener {

    private Activity activity;
    private RecyclerView lista;
    private String basedatos;
    private ObtenerWebService hiloconexion;
    private ObtenerWebServices2 hiloconexion2;
    private SwipeRefreshLayout swipe;
    private String cuenta;
    private PlantillaPDF plantillaPDF;
    /**
     * Filled by ObtenerWebServices2 as three lists of equal length, one entry per ticket line.
     * getUtilidad reads them, and they are set back to null after each PDF.
     */
    private ArrayList<String> ticketCantidad;
    private ArrayList<String> ticketProducto;
    private ArrayList<String> ticketFecha;
    /**
     * Column titles of the PDF table; their order must match the order of values in each row that
     * getUtilidad builds.
     */
    private final String[] headerUtilidad = {"Cantidad", "Producto","Fecha de Devolucion"};
    private final String IP = "https://www.servidor.example/wbsEmpresarial";
    private final String GET_CUENTAS = IP + "/select_devoluciones.php";
    /**
     * Detail endpoint; onNoteClick appends the chosen folio as Folio and the database as
     * basedatos.
     */
    private final String GET_VENTASTICKET = IP + "/Ventas_ticket_devoluciones.php";
    private Adptadorticket adapterti;
    /**
     * Row data backing the adapter. Position i here and in idArray refer to the same ticket, so
     * onPostExecute clears and refills both together.
     */
    private final ArrayList<datosticket> lisadatos = new ArrayList<>();
    private final ArrayList<String> idArray = new ArrayList<>();
    private final ArrayList<String> nombreArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte_tickets_devoluciones);
        activity = this;
        Button btnHome = findViewById(R.id.btnHomeReporteDevoluciones);
        Bundle i2 = this.getIntent().getExtras();
        // The launching intent must carry extras with basedatos; the value is concatenated as-is
        // into both query strings.
        basedatos = i2.getString("basedatos");

        btnHome.setOnClickListener(view -> Reporte_Tickets_Devoluciones.this.finish());

        lista = findViewById(R.id.foliosDevoluciones);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 1);
        lista.setLayoutManager(gridLayoutManager);
        swipe = findViewById(R.id.refreshDevoluciones);
        // Creates a fresh task for each refresh, because an AsyncTask instance can be executed
        // only once. The "1" argument makes doInBackground perform the download.
        swipe.setOnRefreshListener(() -> new ObtenerWebService().execute(GET_CUENTAS + "?basedatos=" + basedatos, "1"));
        // Verifica si el permiso de escritura en el almacenamiento esta permitido, si no lo está, lo solicita
        int REQUEST_CODE_PERMISSION_STORAGE = 1000;
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Solicitar permisos aquí
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // Requests write access with code 1000; the list download below starts whether or not
            // access is granted.
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSION_STORAGE);
        }
        // The dialog opened here is dismissed by both branches of onPostExecute, so it closes
        // after the first load whether it succeeds or fails.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute(GET_CUENTAS + "?basedatos=" + basedatos, "1");
    }
    public void cargar() {
        // Builds the adapter over the shared lisadatos list. It is called from doInBackground, and
        // the list only receives its new rows afterwards in onPostExecute, just before the adapter
        // is attached.
        adapterti = new Adptadorticket(this,lisadatos, this);
    }
    @Override
    public void onNoteClick(int position, View v) {
        // The folio is read when the row is tapped, but the menu handler reads the cuenta field,
        // so it sends whichever row was tapped last.
        cuenta = idArray.get(position);
        PopupMenu popupMenu = new PopupMenu(activity, v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_cancelados, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.Detalles_Cancelados) {
                hiloconexion2 = new ObtenerWebServices2();
                // Starts the detail download; its onPostExecute builds and opens the PDF.
                hiloconexion2.execute(GET_VENTASTICKET + "?Folio=" + cuenta + "&basedatos=" + basedatos, "1");
                return true;
            }
            return false;
        });
        popupMenu.show();
    }

    /**
     * Requires the ticket lists to be set, because getUtilidad reads them. The document is opened,
     * given a title dated by HoraInternetManager, filled with one table and closed, in that order,
     * before viewPDF can show it.
     */
    public void creaPDFUtilidad() {// Permite crear un pdf con el detalle de la devolucion seleccionada
        plantillaPDF = new PlantillaPDF(this.activity, "Tickets Devoluciones");
        plantillaPDF.openDocument();
        plantillaPDF.addTitle("Reporte tickets detallado", "",
                HoraInternetManager.getInstancia().obtenerFechaFormateada());
        plantillaPDF.createTable(headerUtilidad, getUtilidad());
        plantillaPDF.closeDocument();
    }

    private ArrayList<String[]> getUtilidad() {// Permite al pdf obtener los datos descargados
        ArrayList<String[]> rows = new ArrayList<>();
        // The loop bound comes from ticketFecha; the other two lists are filled in the same loop
        // of ObtenerWebServices2, so all three have the same length. Each row is quantity,
        // product, date, matching headerUtilidad.
        for (int i = 0; i < ticketFecha.size(); i++) {
            rows.add(new String[]{ticketCantidad.get(i), ticketProducto.get(i),ticketFecha.get(i)});
        }
        return rows;
    }
    /**
     * Parses with the device locale and reprints with at most two decimals. For example, "3.456"
     * read in a locale that uses a dot as decimal separator gives 3.456, which DecimalFormat
     * rounds half-even to "3.46". Only the leading number is parsed, so "12abc" gives "12". A
     * string with no leading number yields "0.00".
     */
    public String formatDouble(String doubleString) {
        try {
            // Usa NumberFormat para interpretar el número con base en la configuración regional
            NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
            Number number = nf.parse(doubleString);
            double doubleValue = number.doubleValue();
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            String formatted = decimalFormat.format(doubleValue);

            if (formatted.endsWith(".00")) {
                return String.valueOf((int) doubleValue);
            } else {
                return formatted;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return "0.00";
        }
    }
    /**
     * List download task. It collects rows into its own nuevosIds and nuevosDatos and sets aux to
     * 1 only after the whole response has been parsed.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        int aux = 0;
        ArrayAdapter<String> cuentas_adap;
        final ArrayList<String> nuevosIds = new ArrayList<>();
        final ArrayList<datosticket> nuevosDatos = new ArrayList<>();

        protected String doInBackground(String... params) {
            String cadena = params[0];
            // Any second argument other than 1 skips the request and returns null.
            int a = Integer.parseInt(params[1]);
            URL url;
            HttpURLConnection urlConnection = null;
            if (a == 1) {
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    // Any status other than 200 leaves aux at 0, so onPostExecute only closes the
                    // progress indicators.
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in)); // la introduzco en un BufferedReader
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);     // la paso a un String
                        }
                        reader.close();
                        JSONObject respuestaJSON = new JSONObject(result.toString()); //creo un JSONObject a partir del StringBuilder
                        // Each element of Folio must hold a Fecha object with a date string and a
                        // Cuenta string. A missing key throws JSONException and keeps aux at 0.
                        JSONArray datos = respuestaJSON.getJSONArray("Folio");
                        // The new rows are collected apart and swapped into the lists on the UI
                        // thread only after a successful parse, so a failed request keeps the
                        // previous data.
                        nombreArray.clear();
                        String[][] fechacuentas = new String[2][datos.length()];
                        // Counts entries whose Cuenta equals the one before. Only neighbours are
                        // compared, so duplicates merge only when the server returns them next to
                        // each other; A, B, A stays three rows.
                        int repetido = 0;
                        for (int i = 0; i < datos.length(); i++) {
                            fechacuentas[0][i] = datos.getJSONObject(i).getJSONObject("Fecha").getString("date");
                            fechacuentas[1][i] = datos.getJSONObject(i).getString("Cuenta");
                            if (i > 0) {
                                if (fechacuentas[1][i].equals(fechacuentas[1][i - 1])) {
                                    repetido = repetido + 1;
                                }
                            }
                        }
                        // One slot per run of equal accounts; for example, accounts A, A, B give
                        // repetido 1 and two slots.
                        String[][] fechacuentassinrepetidos = new String[2][(datos.length() - repetido)];
                        int posicion = 0;
                        if (repetido != 0) {
                            for (int i = 0; i < datos.length(); i++) {
                                if (i > 0) {
                                    if (fechacuentas[1][i].equals(fechacuentas[1][i - 1])) {
                                        // Appends this date to the row opened by the first entry
                                        // of the run. For A(d1), A(d2), B(d3), row 0 holds
                                        // "d1\nd2" with account A, and row 1 holds d3 with account
                                        // B.
                                        fechacuentassinrepetidos[0][posicion - 1] = fechacuentassinrepetidos[0][posicion - 1] + "\n" + fechacuentas[0][i];
                                    } else {
                                        fechacuentassinrepetidos[0][posicion] = fechacuentas[0][i];
                                        fechacuentassinrepetidos[1][posicion] = fechacuentas[1][i];
                                        posicion++;
                                    }
                                } else {
                                    fechacuentassinrepetidos[0][posicion] = fechacuentas[0][i];
                                    fechacuentassinrepetidos[1][posicion] = fechacuentas[1][i];
                                    posicion++;
                                }
                            }
                            for (int i = 0; i < datos.length() - repetido; i++) {
                                nuevosIds.add(fechacuentassinrepetidos[1][i]);
                                nuevosDatos.add(new datosticket(fechacuentassinrepetidos[0][i], fechacuentassinrepetidos[1][i]));
                            }
                        } else {
                            // No neighbouring duplicates, so each entry becomes its own row in
                            // server order.
                            for (int i = 0; i < datos.length(); i++) {
                                nuevosIds.add(fechacuentas[1][i]);
                                nuevosDatos.add(new datosticket(fechacuentas[0][i], fechacuentas[1][i]));
                            }
                        }
                        // Prepares the adapter, then marks success so that onPostExecute swaps the
                        // new rows in.
                        cargar();
                        aux =1;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
            }else return null;
        return "";
    }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        protected void onPostExecute(String result) {
            // Failure path: the existing idArray and lisadatos are left untouched.
            if(aux ==0){
                DialogUtils.dismissProgressDialog(activity);
                swipe.setRefreshing(false);
            }else{
                idArray.clear();
                idArray.addAll(nuevosIds);
                lisadatos.clear();
                lisadatos.addAll(nuevosDatos);
                // The adapter is attached only after both lists are refilled, which keeps every
                // visible position matched to its id.
                lista.setAdapter(adapterti);
                DialogUtils.dismissProgressDialog(activity);
                swipe.setRefreshing(false);
            }
        }
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
        }
    }

    /**
     * Ticket-detail task. It hands its lists to the activity fields only in onPostExecute, on the
     * UI thread.
     */
    public class ObtenerWebServices2 extends AsyncTask<String, Void, String> {
        int aux = 0;
        /**
         * Stay null unless a 200 response reaches the parsing step, which is how onPostExecute
         * decides whether there is anything to print.
         */
        ArrayList<String> cantidades;
        ArrayList<String> productos;
        ArrayList<String> fechas;

        protected String doInBackground(String... params) {
            String cadena = params[0];
            int a = Integer.parseInt(params[1]);
            URL url;
            HttpURLConnection urlConnection = null;
            if (a == 1) {
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in)); // la introduzco en un BufferedReader
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);     // la paso a un String
                        }
                        reader.close();
                        JSONObject respuestaJSON = new JSONObject(result.toString()); //creo un JSONObject a partir del StringBuilder
                        // Each Cuenta element must carry Cantidad, Descripcion and Fecha. Cantidad
                        // goes through formatDouble, so an amount that cannot be parsed appears as
                        // "0.00".
                        JSONArray datos = respuestaJSON.getJSONArray("Cuenta");
                        // Created only after the body has been read; a non-200 status or a failure
                        // before this point leaves all three lists null.
                        cantidades = new ArrayList<>();productos = new ArrayList<>();fechas = new ArrayList<>();
                        for(int i =0; i< datos.length();i++){
                            cantidades.add(formatDouble(datos.getJSONObject(i).getString("Cantidad")));
                            productos.add(datos.getJSONObject(i).getString("Descripcion"));
                            fechas.add(datos.getJSONObject(i).getString("Fecha"));
                        }
                        aux = 0;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
            }else return null;
            return "";
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(aux ==0){
                // Hands the downloaded lists to the fields that getUtilidad reads.
                ticketCantidad = cantidades;ticketProducto = productos;ticketFecha = fechas;
                // Sin datos descargados no hay PDF que generar
                if (ticketFecha != null) {
                    creaPDFUtilidad();
                    // creaPDFUtilidad has just closed the document, so viewPDF opens a finished
                    // file.
                    plantillaPDF.viewPDF();
                    // Released once the PDF is built; a later request that fails hands over
                    // null lists, so no PDF is built from this folio's stale data.
                    ticketCantidad = null;ticketProducto = null;ticketFecha = null;
                }
            }else if(aux==1){
                Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
        }
    }
}
