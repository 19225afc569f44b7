package com.selnebex.adminposempresarial.Reporte_Ventas_Canceladas;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selnebex.adminposempresarial.Imprimir_ticket;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen of one ticket, identified by folio in the database basedatos: company header, item
 * lines and totals. onCreate starts three AsyncTasks, a Volley request for the amounts and a logo
 * download, and results are drawn as they arrive.
 */
public class lista_detalles extends AppCompatActivity {

    private ArrayList<String> ventas;

    private final String IP = "https://www.ventas.example/wbsEmpresarial";

    private final String GET_EMPRESA = IP + "/datos_empresas.php";

    private final String GET_Ventas = IP + "/Ventas_ticket.php";

    private final String GET_PRUEBA = IP + "/Ventas_ticket_prueba.php";

    private final String obtenerTicketsMetodos = "https://www.ventas.example/wbs/ObtenerMetodosPagoTicket.php";

    private final ArrayList<String> arrayMetodosTicket = new ArrayList<>();
    private final ArrayList<String> empresa = new ArrayList<>();

    private final ArrayList<ModeloCantidadesPrecio> cantidad = new ArrayList<>();

    public static String folio;

    public static String basedatos;

    private ObtenerWebService hiloconexion;

    private RequestQueue requestQueue;

    private Button btnhome;

    public static TextView Folio, Productos, Fecha, Subtotal, IVA, IEPS, Descuento, Total, Cancelado;

    public static TextView CantidadTV, DescripcionTV, PrecioTV, RFC, Empresa, Representante, Telefono, Direccion;

    private String fecha;

    private ImageView imagen;

    private final String download = "https://www.ventas.example/imgNegocios/";

    private boolean ERROR = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_detalles);

        // All three extras must be in a non-null extras Bundle. folio and basedatos go into the
        // query strings as they are.
        basedatos=getIntent().getExtras().getString("basedatos");
        folio=getIntent().getExtras().getString("folio");
        fecha=getIntent().getExtras().getString("fecha");

        btnhome=findViewById(R.id.btnhomedetallesI);

        RFC=findViewById(R.id.txtRFCI);
        CantidadTV=findViewById(R.id.cantidadtv);
        DescripcionTV=findViewById(R.id.descripciontv);
        PrecioTV=findViewById(R.id.preciotv);
        Empresa=findViewById(R.id.txtEmpresaI);
        Representante=findViewById(R.id.txtRepresentanteI);
        Telefono=findViewById(R.id.txtTElefonoI);
        Direccion=findViewById(R.id.txtDireccionI);

        Folio=findViewById(R.id.txtFolioI);
        Fecha=findViewById(R.id.txtFechaI);
        Subtotal=findViewById(R.id.txtSubtotalI);
        IVA=findViewById(R.id.txtIVAI);
        IEPS=findViewById(R.id.txtIEPSI);
        Descuento=findViewById(R.id.txtDescuentoI);
        Total=findViewById(R.id.txtTotalI);
        Cancelado=findViewById(R.id.txtCanceladoI);

        hiloconexion = new ObtenerWebService();
        hiloconexion.execute(GET_EMPRESA + "?basedatos=" + basedatos, "1");

        ObtenerWebService hiloconexion2;
        hiloconexion2 = new ObtenerWebService();
        hiloconexion2.execute(GET_Ventas + "?Folio=" + folio + "&basedatos="+basedatos, "2");

        ObtenerWebService hiloconexion3;
        hiloconexion3 = new ObtenerWebService();
        hiloconexion3.execute(GET_PRUEBA + "?Folio=" + folio + "&basedatos=" + basedatos, "3");

        ObtenerDatosVenta();

        imagen=findViewById(R.id.imageView3);
        CargaImagenes imgs = new CargaImagenes();
        imgs.execute(download+"logo-"+basedatos+".png");

        for(int i=0; i<cantidad.size();i+=3)
        {
            Subtotal.setText(cantidad.get(i+2).subtotal);
        }

        btnhome.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        requestQueue = Volley.newRequestQueue(getApplicationContext());
    }

    /**
     * params[0] is the full URL and params[1] the mode: "1" loads company data into empresa, "2"
     * loads ticket lines into ventas, and any other mode returns null without a request. execute()
     * runs tasks one at a time on a single background thread, so the tasks started in onCreate
     * finish in start order.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String>
    {
        int aux = 0;

        @Override
        protected String doInBackground(String... params) {

            String cadena = params[0];
            URL url = null;

            if (params[1].equals("1")){

                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);

                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 " + "(Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(connection.getInputStream());// preparo la cadena de entrada

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader
                        //estas 2 ultimas lineas se pueden acotar con new InputStreamReader(connection.getInputStream)

                        //El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        //un BufferedReader que no se convertir a String directamente. Para ello
                        //utilizo un StringBuilder que si me permite hacer un append.
                        String line;

                        while ((line = reader.readLine()) != null) {
                            result.append(line);        //Paso toda la entrada al StringBuilder
                        }
                        reader.close();

                        //Creamos un objeto JSONObject para poder acceder a los atributos (campos) del objeto.
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena

                        //accedemos al vector de resultados
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Empresa");

                        // Each row appends five strings in fixed order: RFC, RazonSocial,
                        // Representante, Telefono, Domicilio. onPostExecute reads indices 0-4,
                        // which is the first row.
                        empresa.clear();

                            for (int i = 0; i < resultJSON.length(); i++) {

                                empresa.add(resultJSON.getJSONObject(i).getString("RFC"));
                                empresa.add(resultJSON.getJSONObject(i).getString("RazonSocial"));
                                empresa.add(resultJSON.getJSONObject(i).getString("Representante"));
                                empresa.add(resultJSON.getJSONObject(i).getString("Telefono"));
                                empresa.add(resultJSON.getJSONObject(i).getString("Domicilio"));
                            }

                        aux = 1;

                    }
                    else {
                        aux = 0;
                    }



                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
                return "";
            }

            if (params[1].equals("2")){

                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);

                    connection = (HttpURLConnection) url.openConnection();

                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 " + "(Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta=connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    // On a non-200 response ventas is left as it was and ERROR stays true.
                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(connection.getInputStream());// preparo la cadena de entrada

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader
                        //estas 2 ultimas lineas se pueden acotar con new InputStreamReader(connection.getInputStream)

                        //El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        //un BufferedReader que no se convertir a String directamente. Para ello
                        //utilizo un StringBuilder que si me permite hacer un append.
                        String line;

                        while ((line = reader.readLine()) != null)
                        {
                            result.append(line);        //Paso toda la entrada al StringBuilder
                        }
                        reader.close();

                        //Creamos un objeto JSONObject para poder acceder a los atributos (campos) del objeto.

                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena
                        //accedemos al vector de resultados
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Cuenta");

                        // Flat list with three strings per line in fixed order: Cantidad,
                        // Descripcion, Importe. Two lines give size 6, with the Importes at 2 and
                        // 5; every loop over ventas depends on this stride of 3.
                        ventas = new ArrayList<>();

                        for (int i = 0; i < resultJSON.length(); i++)
                        {
                            ventas.add(resultJSON.getJSONObject(i).getString("Cantidad"));
                            ventas.add(resultJSON.getJSONObject(i).getString("Descripcion"));
                            ventas.add(resultJSON.getJSONObject(i).getString("Importe"));
                        }

                        aux = 2;

                        // This is the only place ERROR becomes false.
                        ERROR = false;

                    }
                    else {
                        aux = 0;
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
                return "";
            }

            return null;
        }

        /**
         * Código a ejecutar en el hilo principal antes de que comience
         * el hilo en segundo plano. Nos sirve para preparar todas las
         * variables necesarias para realizar le proceso en segundo plano.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Método ejecutado en el hilo principal una vez que el proceso en
         * segundo plano haya finalizado.
         *
         * Este método recibe la misma cadena que es devuelta al final del
         * método en segundo plano, y por lo tanto permite el acceso a los
         * elementos de la vista.
         *
         * @param result
         */
        @Override
        protected void onPostExecute(String result)
        {
            // ERROR is shared by every task of this activity and only turns false after a mode "2"
            // parse; until then onPostExecute just shows the toast. Because the tasks run one
            // after another, the mode "1" task has already run (filling empresa if it succeeded)
            // when rendering starts, and each later task renders again.
            if (ERROR)
            {
                Intent Imprimir = new Intent(getApplicationContext(), Imprimir_ticket.class);

                Toast.makeText(lista_detalles.this,"Cargando..",Toast.LENGTH_SHORT).show();

            }
            else
            {
                NumberFormat f0 = NumberFormat.getNumberInstance();
                // Default-locale format with at least two and, by default, at most three fraction
                // digits, plus grouping. For example, 1234.5 shows as 1,234.50 in an English
                // locale.
                f0.setMinimumFractionDigits(2);

                String total;

                double sumtotal = 0;

                // x+2 is the Importe of each line; it must parse as a double or parseDouble
                // throws.
                for(int x=0; x<ventas.size();x+=3)
                {
                    total = ventas.get(x+2);

                    sumtotal += Double.parseDouble(total);
                }

                String subtotalstr;
                String ievstr;
                String iepstr;
                String descuentostr;

                double Subtotalsuma = 0;
                double IVasuma = 0;
                double IEPSsuma = 0;
                double Descuentosuma = 0;

                // cantidad is filled on the main thread by the Volley response from
                // ObtenerDatosVenta, apart from these tasks, so only rows delivered before this
                // runs are summed; that response then starts one more render. Fields that were
                // JSON null hold "" and count as zero.
                for(int z=0; z<cantidad.size(); z++)
                {
                    subtotalstr = cantidad.get(z).subtotal;
                    ievstr = cantidad.get(z).iva;
                    iepstr = cantidad.get(z).ieps;
                    descuentostr = cantidad.get(z).descuento;

                    Subtotalsuma += subtotalstr.isEmpty() ? 0 : Double.parseDouble(subtotalstr);
                    IVasuma += ievstr.isEmpty() ? 0 : Double.parseDouble(ievstr);
                    IEPSsuma += iepstr.isEmpty() ? 0 : Double.parseDouble(iepstr);
                    Descuentosuma += descuentostr.isEmpty() ? 0 : Double.parseDouble(descuentostr);

                    // fecha starts as the "fecha" extra and gets each row's Fecha appended on
                    // every render; JSONObject reads only the leading object, so with the empty
                    // extra that the tickets' list sends, the first row's date shows.
                    fecha+=cantidad.get(z).getFecha();
                }

                // Indices 0-4 are the first company row. A failed request or an empty "Empresa"
                // array leaves empresa empty, and then the company header is left blank.
                if (empresa.size() >= 5) {
                    RFC.setText(empresa.get(0));
                    Empresa.setText(empresa.get(1));
                    Representante.setText(empresa.get(2));
                    Telefono.setText(empresa.get(3));
                    Direccion.setText(empresa.get(4));
                }

                Folio.setText(folio);

                Fecha.setText(formatearFechaDesdeJSON(fecha));

                DecimalFormat formatDec = new DecimalFormat("0.##");

                Subtotal.setText("$"+f0.format(Subtotalsuma));
                IVA.setText("$"+f0.format(IVasuma));
                IEPS.setText("$"+f0.format(IEPSsuma));
                Descuento.setText("$"+f0.format(Descuentosuma));

                Total.setText("$"+f0.format(sumtotal));

                int tamlista = ventas.size();

                String valor = "";
                String nombre = "";
                String valorP = "";

                String textoCantidades = "";
                String textoDescripciones = "";
                String textoPrecios = "";

                for(int z=0;  z<ventas.size(); z+=3)
                {
                    valor = ventas.get(z);
                    nombre = ventas.get(z+1);
                    valorP = ventas.get(z+2);

                    double cantidades = Double.parseDouble(valor);
                    double precios = Double.parseDouble(valorP);

                    // String.format uses the default locale, so the decimal separator can be a
                    // comma.
                    String Precios = String.format("%.2f", precios);

                    // Greedy word wrap at 40 characters, and a word longer than 40 stays whole on
                    // its own line. Example: words of 30 and 15 characters need 30+1+15 = 46 > 40,
                    // so they go on two lines.
                    int maxcharlength = 40;

                    // Parte la descripción en líneas de hasta 40 caracteres
                    ArrayList<String> lines = new ArrayList<>();

                    // This splits on runs of whitespace. An empty description gives one empty word
                    // and so one blank line. Leading whitespace gives an empty first word.
                    String[] words = nombre.split("\\s+");

                    String currentLine = words[0];

                    for (int wordIndex = 1; wordIndex < words.length; wordIndex++)
                    {
                        String word = words[wordIndex];

                        // The 1 counts the space that joins the word to the line.
                        if ((currentLine.length() + 1 + word.length()) <= maxcharlength)
                        {
                            currentLine += ' ' + word;
                        }
                        else
                        {
                            lines.add(currentLine);
                            currentLine = word;
                        }
                    }

                    lines.add(currentLine);

                    textoCantidades += String.format("%.2f",cantidades)+"\n";
                    textoDescripciones += lines.get(0)+"\n";
                    textoPrecios += Precios+"\n";

                    // Each extra description line adds a blank line to the quantity and price
                    // columns, so the three TextViews stay row-aligned.
                    for(int j=1; j<lines.size(); j++)
                    {
                        textoCantidades += "\n";
                        textoDescripciones += lines.get(j)+"\n";
                        textoPrecios += "\n";
                    }
                }

                CantidadTV.setText(textoCantidades);
                DescripcionTV.setText(textoDescripciones);
                PrecioTV.setText(textoPrecios);
            }
        }

        protected void onProgressUpdate(Void... values)
        {
            super.onProgressUpdate(values);
        }

        /**
         * Este procedimiento es ejecutado en el hilo principal, al ejecutar el
         * método cancel(boolean) del hilo secundario. En lugar de ejecutar
         * onPostExecute() se ejecuta este método pasándole el mismo parámetro
         * pasado a onPostExecute().
         *
         * Nos permite ejecutar instrucciones que detengan o cancelen el proceso
         * que se ejecuta en segundo plano.
         * @param result
         */
        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
        }
    }

    /**
     * Expects a JSON object whose "date" field matches yyyy-MM-dd HH:mm:ss.SSS, and drops the
     * milliseconds: a time of 10:15:30.500 becomes 10:15:30. Both formats use the default time
     * zone, so the value is not shifted. Any failure returns "".
     */
    public String formatearFechaDesdeJSON(String fechaJSON) {
        try {
            JSONObject jsonObject = new JSONObject(fechaJSON); // Convertir cadena JSON a JSONObject
            String fechaFormateada = jsonObject.getString("date"); // Obtener el valor del campo "date"

            SimpleDateFormat sdfEntrada = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); // Formato de entrada (fecha en el JSON)
            SimpleDateFormat sdfSalida = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // Formato de salida deseado

            Date fecha = sdfEntrada.parse(fechaFormateada); // Parsear la fecha en el formato de entrada

            return sdfSalida.format(fecha); // Formatear la fecha según el formato de salida deseado

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * POSTs Cuenta=folio and refills arrayMetodosTicket with pairs: the payment method, then its
     * Importe cut after two decimals. It uses requestQueue, which exists only once onCreate has
     * finished.
     */
    public void obtenerMetodosPagoTicket(){

        arrayMetodosTicket.clear();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, obtenerTicketsMetodos,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONArray dataArray  = obj.getJSONArray("Ticket");


                            // An empty "Ticket" array only shows a toast and leaves
                            // arrayMetodosTicket empty.
                            if(dataArray.length() == 0)
                            {
                                Toast.makeText(getApplicationContext(), "Error al traer los datos", Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject ticket = dataArray.getJSONObject(i);
                                    String metodo_Pago = ticket.optString("Metodo_Pago");
                                    arrayMetodosTicket.add(metodo_Pago);

                                    String importe = ticket.optString("Importe");
                                    int primer_punto = importe.indexOf(".");
                                    // This truncates rather than rounds: "150.4567" becomes
                                    // "150.45". With fewer than two digits after the dot, as in
                                    // "150.5", substring throws StringIndexOutOfBoundsException,
                                    // which the JSONException catch does not take. With no dot,
                                    // indexOf is -1 and only the first two characters remain.
                                    String punto = importe.substring(0, primer_punto + 3);

                                    arrayMetodosTicket.add(punto);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", String.valueOf(error));
                        System.out.println("Error.Response, "+error);
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Cuenta",folio);

                return params;
            }
        };

        requestQueue.add(stringRequest);

    }

    /**
     * GETs every row of the ticket and appends one ModeloCantidadesPrecio per row to cantidad
     * without clearing it first. JSON null fields become "". The response arrives on the main
     * thread after onCreate has returned, and runs a no-request task (mode "3") to draw again.
     */
    private void ObtenerDatosVenta() {

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://www.ventas.example/wbsEmpresarial/Ventas_ticket_Cancelados_Todos.php?Folio=" + folio + "&basedatos=" + basedatos,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("Importe");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                ModeloCantidadesPrecio modelo = null;
                                modelo = new ModeloCantidadesPrecio(
                                        jsonArray.getJSONObject(i).isNull("Importe") ? "" : jsonArray.getJSONObject(i).getString("Importe"),
                                        jsonArray.getJSONObject(i).isNull("Pagado") ? "" : jsonArray.getJSONObject(i).getString("Pagado"),
                                        jsonArray.getJSONObject(i).isNull("Descuento") ? "" : jsonArray.getJSONObject(i).getString("Descuento"),
                                        jsonArray.getJSONObject(i).isNull("IVA") ? "" : jsonArray.getJSONObject(i).getString("IVA"),
                                        jsonArray.getJSONObject(i).isNull("IEPS") ? "" : jsonArray.getJSONObject(i).getString("IEPS"),
                                        jsonArray.getJSONObject(i).isNull("Descripcion") ? "" : jsonArray.getJSONObject(i).getString("Descripcion"),
                                        jsonArray.getJSONObject(i).isNull("Usuario") ? "" : jsonArray.getJSONObject(i).getString("Usuario"),
                                        jsonArray.getJSONObject(i).isNull("cambio") ? "" : jsonArray.getJSONObject(i).getString("cambio"),
                                        jsonArray.getJSONObject(i).isNull("Subtotal") ? "" : jsonArray.getJSONObject(i).getString("Subtotal"),
                                        jsonArray.getJSONObject(i).isNull("Fecha") ? "" : jsonArray.getJSONObject(i).getString("Fecha")
                                );
                                cantidad.add(modelo);

                            }
                            new ObtenerWebService().execute("", "3");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Los errores de la solicitud se ignoran
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };

        VolleySingleton.getInstance(lista_detalles.this).addToRequestQueue(stringRequest);
    }



    /**
     * Downloads the logo named logo-<basedatos>.png. On an I/O error or data that cannot be
     * decoded, the bitmap is null and the ImageView keeps its current image.
     */
    public class CargaImagenes extends AsyncTask<String,Void, Bitmap>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            String urlImg = strings[0];
            Bitmap bitmapImg = null;
            HttpURLConnection con = null;
            try{
                URL url = new URL(urlImg);
                con = (HttpURLConnection) url.openConnection(); //Variable que almacenará el tÚnel de la conexión.
                con.connect(); //Abrir ese tÚnel.

                InputStream inputStream = con.getInputStream();
                bitmapImg = BitmapFactory.decodeStream(inputStream); //Obtendrá el Stream convertido en una imagen.

            }catch (IOException e){
                e.printStackTrace(); //Remarcar la parte del error en los mensajes de Logcat
            } finally {
                if (con != null) con.disconnect();
            }

            return bitmapImg;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if(bitmap != null){
                imagen.setImageBitmap(bitmap);
            }
        }
    }
}
