/*
 * Shows a sale ticket on screen from data fetched over HTTP. onCreate reads the folio, database
 * name, date, payment data and client from the intent extras, then starts three ObtenerWebService
 * tasks: type 1 fills the company list, type 2 the product lines and type 3 the sale totals. All
 * three write into fields of the activity, and every task's onPostExecute checks those fields. The
 * ticket is drawn only by a callback that runs once company data, product lines and totals are all
 * present; earlier callbacks show a loading toast instead. The printer logo is shown at the top
 * when one is set.
 */
package com.selnebex.adminposempresarial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetallesImprimirTicket extends AppCompatActivity {

    private TextView RFC,Empresa,Representante,Telefono,Direccion,Folio,Fecha,Tipo_pago,cliente,Subtotal,IVA;
    private TextView IEPS,Descuento, Total, Atendido,CantidadTV,DescripcionTV,PrecioTV;
    private ImageView imagen;
    private String basedatos,folio,fecha,forma_pago,metodos_pago,nomcliente;
    /**
     * The type 1 task fills this list with five strings per company record: RFC, business name,
     * representative, phone and address. Only indexes 0 to 4 are read, so only the first record is
     * shown. It is cleared before refilling, while the other two lists are replaced.
     */
    private final ArrayList<String> empresa = new ArrayList<>();
    /**
     * Null until the type 2 task parses a response. After that it holds three strings per line
     * item: quantity, description and an amount truncated to two decimals.
     */
    private ArrayList<String> ventas;
    private Activity activity;
    /**
     * The type 3 task adds seven strings per record: total, description, discount, IVA, IEPS,
     * subtotal and user. onPostExecute reads only indexes 0 to 6, which is the first record.
     */
    private ArrayList<String> prueba;
    /**
     * Starts true, so no ticket is drawn until the type 3 task has parsed at least one record.
     */
    private boolean ERROR = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        setContentView(R.layout.activity_detalles_imprimir_ticket);

        // The intent must carry extras, and metodos_pago must be non-null because replace and
        // isEmpty are called on it below.
        basedatos = getIntent().getExtras().getString("basedatos");
        folio = getIntent().getExtras().getString("folio");
        fecha = getIntent().getExtras().getString("fecha");
        forma_pago = getIntent().getExtras().getString("Forma_Pago");
        metodos_pago = getIntent().getExtras().getString("Metodos_Pago");
        nomcliente = getIntent().getExtras().getString("cliente");

        Button btnHOME = findViewById(R.id.btnhomedetallesI);

        RFC = findViewById(R.id.txtRFCI);
        Empresa = findViewById(R.id.txtEmpresaI);
        Representante = findViewById(R.id.txtRepresentanteI);
        Telefono = findViewById(R.id.txtTElefonoI);
        Direccion = findViewById(R.id.txtDireccionI);
        Folio = findViewById(R.id.txtFolioI);
        Fecha = findViewById(R.id.txtFechaI);
        Tipo_pago = findViewById(R.id.txtTipoPagoI);
        cliente = findViewById(R.id.txt_Cliente);
        Subtotal = findViewById(R.id.txtSubtotalI);
        IVA = findViewById(R.id.txtIVAI);
        IEPS = findViewById(R.id.txtIEPSI);
        Descuento = findViewById(R.id.txtDescuentoI);
        Total = findViewById(R.id.txtTotalI);
        Atendido = findViewById(R.id.txtAtendioI);

        imagen = findViewById(R.id.imageView3);

        // The second argument picks the parsing branch in doInBackground. The URL carries
        // basedatos, and for types 2 and 3 also the folio, as query parameters.
        new ObtenerWebService().execute("https://api.ventas.example/wbsEmpresarial/datos_empresas.php?basedatos=" + basedatos, "1");

        new ObtenerWebService().execute("https://api.ventas.example/wbsEmpresarial/Ventas_ticket.php?Folio=" + folio + "&basedatos=" + basedatos,"2");

        new ObtenerWebService().execute("https://api.ventas.example/wbsEmpresarial/Ventas_ticket_prueba.php?Folio=" + folio + "&basedatos=" + basedatos,"3");

        // Hidden at first; the logo check at the end of onCreate decides the final visibility.
        imagen.setVisibility(View.GONE);

        LinearLayout ll = findViewById(R.id.Metodopagos);

        CantidadTV = findViewById(R.id.cantidadtv);
        DescripcionTV = findViewById(R.id.descripciontv);
        PrecioTV = findViewById(R.id.preciotv);
        TextView txt = findViewById(R.id.metodoCuentasCobrar);
        // Each comma becomes a line break, so 'Efectivo,Tarjeta' shows as two lines.
        txt.setText(metodos_pago.replace(",","\n"));

        // When there are no payment methods, the whole section is hidden.
        if (metodos_pago.isEmpty()){
            ll.setVisibility(View.GONE);
        }

        btnHOME.setOnClickListener(v -> {
            finish();
        });

        // A non-null logo from the printer singleton is shown; otherwise the image stays hidden.
        Bitmap mBitmap = PrinterDriverSingleton.getInstance(activity).getLogo();

        if (mBitmap != null){
            imagen.setImageBitmap(mBitmap);
            imagen.setVisibility(View.VISIBLE);
        }else {
            imagen.setVisibility(View.GONE);
        }
    }

    //METODO ASINCRONO
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * Holds params[0] so that the conexion methods can open it without taking parameters.
         */
        String URL;
        int aux = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        //Hace la conexion con el Webservice para recibir los datos en formato JSON
        @Override
        protected String doInBackground(String... params) {

            // params must hold a URL and a type code. An unknown code returns null and touches no
            // list.
            URL = params[0];
            String devuelve = null;

            if (params[1].equals("1")) {//DATOS DE LA EMPRESA
                devuelve = conexionEmpresa();

            }else if (params[1].equals("2")) { //DATOS DISPONIBLES DE LOS PRODUCTOS
                devuelve = conexionProductos();

            }else if (params[1].equals("3")){ //PRUEBA
                devuelve = conexionProductos_prueba();
            }

            // onPostExecute does not read this string; the parsed data reaches it through the
            // activity fields.
            return devuelve;
        }


        /**
         * Type 1: on HTTP 200 it reads the body, parses the 'Empresa' array and refills empresa.
         * JSONException and IOException are printed and swallowed, and the connection is closed in
         * finally whatever happens.
         */
        protected String conexionEmpresa(){

            String devuelve = "";
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(URL);
                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                // Only a 200 response is read. Any other status skips parsing and returns the
                // empty string, leaving the list as it was.
                int statusCode = urlConnection.getResponseCode();
                StringBuilder result = new StringBuilder();

                if (statusCode == HttpURLConnection.HTTP_OK) { // CONEXION EXITOSA, SE RECIBEN LOS DATOS
                    BufferedInputStream bis = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader br = new BufferedReader(new InputStreamReader(bis));
                    String line;
                    // readLine drops the line breaks, which does not affect JSON parsing.
                    while ((line = br.readLine()) != null) {
                        result.append(line);        //SE ALMACENAN LOS DATOS
                    }

                    JSONObject respuestaJSON = new JSONObject(result.toString());

                    JSONArray m_jArry = respuestaJSON.getJSONArray("Empresa");

                    empresa.clear();

                    for (int i = 0; i < m_jArry.length(); i++) { //SE ALMACENA UNA POR UNA TODA LA INFORMACION EN EL ARRAYLIST EMPRESA
                        empresa.add(m_jArry.getJSONObject(i).getString("RFC")); //RFC
                        empresa.add(m_jArry.getJSONObject(i).getString("RazonSocial"));   //RAZON SOCIAL
                        empresa.add(m_jArry.getJSONObject(i).getString("Representante")); //ENCARGADO
                        empresa.add(m_jArry.getJSONObject(i).getString("Telefono")); //Telefono
                        empresa.add(m_jArry.getJSONObject(i).getString("Domicilio"));   //DOMICILIO
                    }
                    devuelve = "";

                    aux = 1;
                }

            } catch (JSONException | IOException e){
                e.printStackTrace();
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }

            return devuelve;
        }

        /**
         * Type 2: same request handling as conexionEmpresa, but it parses the 'Cuenta' array into
         * a fresh ventas list. So ventas becomes non-null only once a 200 response has parsed as
         * far as the 'Cuenta' array.
         */
        protected String conexionProductos(){

            String devuelve = "";
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(URL);
                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                int statusCode = urlConnection.getResponseCode();
                StringBuilder result = new StringBuilder();

                if (statusCode == HttpURLConnection.HTTP_OK) { // CONEXION EXITOSA, SE RECIBEN LOS DATOS
                    BufferedInputStream bis = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader br = new BufferedReader(new InputStreamReader(bis));
                    String line;
                    while ((line = br.readLine()) != null) {
                        result.append(line);        //SE ALMACENAN LOS DATOS
                    }
                    JSONObject respuestaJSON = new JSONObject(result.toString());

                    JSONArray m_jArry = respuestaJSON.getJSONArray("Cuenta");

                    ventas = new ArrayList<>();

                    for (int i = 0; i < m_jArry.length(); i++) { //SE ALMACENA UNA POR UNA TODA LA INFORMACION EN EL ARRAYLIST VENTAS
                        ventas.add(m_jArry.getJSONObject(i).getString("Cantidad")); //CANTIDAD
                        ventas.add(m_jArry.getJSONObject(i).getString("Descripcion"));   //PRODUCTOS
                        String precio = m_jArry.getJSONObject(i).getString("Importe");
                        // This truncates rather than rounds to two decimals: in '12.3456' the dot
                        // is at index 2, so substring(0, 5) gives '12.34'.
                        int decimales = precio.indexOf(".");
                        precio = precio.substring(0,decimales + 3);
                        ventas.add(precio); //PRECIO
                    }
                    devuelve = "";
                    aux = 2;
                }

            } catch (JSONException | IOException e){
                e.printStackTrace();
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }

            return devuelve;
        }

        /**
         * Type 3: parses the 'Importe' array into a fresh prueba list. Each money field is
         * truncated to two decimals the same way as the product amount.
         */
        protected String conexionProductos_prueba(){

            String devuelve = "";
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(URL);
                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                int statusCode = urlConnection.getResponseCode();
                StringBuilder result = new StringBuilder();

                if (statusCode == HttpURLConnection.HTTP_OK) { // CONEXION EXITOSA, SE RECIBEN LOS DATOS
                    BufferedInputStream bis = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader br = new BufferedReader(new InputStreamReader(bis));
                    String line;
                    while ((line = br.readLine()) != null) {
                        result.append(line);        //SE ALMACENAN LOS DATOS
                    }
                    JSONObject respuestaJSON = new JSONObject(result.toString());

                    JSONArray m_jArry = respuestaJSON.getJSONArray("Importe");

                    prueba = new ArrayList<>();

                    for (int i = 0; i < m_jArry.length(); i++) { //SE ALMACENA UNA POR UNA TODA LA INFORMACION EN EL ARRAYLIST
                        String Total = m_jArry.getJSONObject(i).getString("Importe");
                        int decimales = Total.indexOf(".");
                        Total = Total.substring(0,decimales + 3);
                        prueba.add(Total); //TOTAL DE LA VENTA
                        prueba.add(m_jArry.getJSONObject(i).getString("Descripcion")); //DESCRIPCION
                        // Index 1 is always the first record's description, a string from
                        // getString, so ERROR turns false as soon as one record has been parsed.
                        ERROR = prueba.get(1)==null;  //VALIDA SI LA NOTA DE VENTA EXISTE PARA PROCEDER A IMPRIMIR
                        String Descuento = m_jArry.getJSONObject(i).getString("Descuento");
                        decimales = Descuento.indexOf(".");
                        Descuento = Descuento.substring(0,decimales + 3);
                        prueba.add(Descuento);   //Descuento
                        String IVA = m_jArry.getJSONObject(i).getString("IVA");
                        decimales = IVA.indexOf(".");
                        IVA = IVA.substring(0,decimales + 3);
                        prueba.add(IVA);   //IVA
                        String IEPS = m_jArry.getJSONObject(i).getString("IEPS");
                        decimales = IEPS.indexOf(".");
                        IEPS = IEPS.substring(0,decimales + 3);
                        prueba.add(IEPS);   //IEPS
                        String Subtotal = m_jArry.getJSONObject(i).getString("Subtotal");
                        decimales = Subtotal.indexOf(".");
                        Subtotal = Subtotal.substring(0,decimales + 3);
                        prueba.add(Subtotal);   //Subtotal de la venta
                        prueba.add(m_jArry.getJSONObject(i).getString("Usuario"));  //ATENDIO
                    }

                    devuelve = "";
                    aux = 3;
                }

            } catch (JSONException | IOException e){
                e.printStackTrace();
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }

            return devuelve;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        //Al terminar la conexion se muestran los datos de la empresa y del ticket
        @Override
        protected void onPostExecute(String resultado) {

            // A missing piece means another task is still pending or got no data. This callback
            // then only shows a toast and leaves the views unchanged.
            if (ERROR || empresa.isEmpty() || ventas == null) {
                Intent intent = new Intent(getApplicationContext(), Imprimir_ticket.class);
                Toast.makeText(DetallesImprimirTicket.this, "Cargando..", Toast.LENGTH_SHORT).show();
            }else {

                // Uses the device locale with at least two decimals; for example, 1234.5 becomes
                // '1,234.50' in an English locale.
                NumberFormat decimalFormat = NumberFormat.getNumberInstance();
                decimalFormat.setMinimumFractionDigits(2);

                RFC.setText(empresa.get(0));
                Empresa.setText(empresa.get(1));
                Representante.setText(empresa.get(2));
                Telefono.setText(empresa.get(3));
                Direccion.setText(empresa.get(4));
                Folio.setText(folio);
                Fecha.setText(fecha);
                cliente.setText(nomcliente);
                Tipo_pago.setText(forma_pago);

                // The indexes follow the order used in conexionProductos_prueba: 5 subtotal, 3
                // IVA, 4 IEPS, 2 discount, 0 total and 6 user.
                Subtotal.setText("$" + decimalFormat.format(Double.parseDouble(prueba.get(5))));
                IVA.setText("$" + decimalFormat.format(Double.parseDouble(prueba.get(3))));
                IEPS.setText("$" + decimalFormat.format(Double.parseDouble(prueba.get(4))));
                Descuento.setText("$" + decimalFormat.format(Double.parseDouble(prueba.get(2))));
                Total.setText("$" + decimalFormat.format(Double.parseDouble(prueba.get(0))));
                Atendido.setText(prueba.get(6));


                // Three parallel column strings. Each ticket line adds exactly one line to each of
                // them, so the quantity, description and price columns stay aligned.
                String cantidad = "";
                String prodcutos = "";
                String precio_p  = "";



                // Steps by three because conexionProductos appends three entries per item.
                for (int a = 0; a < ventas.size(); a+=3){

                    double cant = Double.parseDouble(ventas.get(a));

                    // Two decimals are shown unless they are '.00': 2.0 becomes '2', while 1.5
                    // stays '1.50'. The price below follows the same rule.
                    String cantp = String.format(Locale.getDefault(), "%.2f",cant);
                    if (cantp.endsWith(".00")) {
                        cantp = cantp.substring(0, cantp.length() - 3);
                    }

                    String producto = ventas.get(a + 1);
                    double prec = Double.parseDouble(ventas.get(a + 2));

                    String precp = String.format("%.2f",prec);
                    if (precp.endsWith(".00")) {
                        precp = precp.substring(0, precp.length() - 3);
                    }

                    // Parte la descripcion en lineas de hasta 30 caracteres
                    ArrayList<String> arrayListTemporal = new ArrayList<>();
                    // Greedy word wrap. A word joins the current line while the line, plus a
                    // space, plus the word fits in 30 characters. A 25-character line and a
                    // 6-character word give 32, so that word starts a new line. A single word
                    // longer than 30 stays whole on its own line.
                    String[] palabras = producto.split("\\s+");
                    String cadenaTemporal = palabras[0];

                    for (int p = 1; p < palabras.length; p++) {
                        String temporal = palabras[p];

                        if ((cadenaTemporal.length() + 1 + temporal.length()) <= 30) {
                            cadenaTemporal = cadenaTemporal + " " + temporal;
                        } else {
                            arrayListTemporal.add(cadenaTemporal);
                            cadenaTemporal = temporal;
                        }
                    }
                    // Adds the last line, so the list always has at least one entry for get(0)
                    // below.
                    arrayListTemporal.add(cadenaTemporal);

                    cantidad = cantidad + cantp + "\n";
                    prodcutos = prodcutos + arrayListTemporal.get(0) + "\n";
                    precio_p = precio_p + precp + "\n";
                    // Each extra description line gets a blank line in the quantity and price
                    // columns, which keeps later items level with their descriptions.
                    for (int m = 1; m < arrayListTemporal.size(); m++){
                        cantidad = cantidad + "\n";
                        prodcutos = prodcutos + arrayListTemporal.get(m)  + "\n";
                        precio_p = precio_p + "\n";
                    }
                }
                CantidadTV.setText(cantidad);
                DescripcionTV.setText(prodcutos);
                PrecioTV.setText(precio_p);
            }
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }

    /**
     * Downloads an image from the URL in strings[0] and decodes it. After an I/O error, or if the
     * stream cannot be decoded, the bitmap is null and the image view is hidden; otherwise the
     * bitmap is shown.
     */
    public class CargaImagenes extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bitmap = null;
            try {
                String sUrl = strings[0];
                URL url = new URL(sUrl);
                HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                conn.connect();
                InputStream input = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            if (bitmap == null) {
                imagen.setVisibility(View.GONE);
            }else {
                imagen.setImageBitmap(bitmap);
                imagen.setVisibility(View.VISIBLE);
            }
        }
    }

}
