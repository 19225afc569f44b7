/*
 * Shows the detail of one sale ticket. onCreate reads the database name, folio and date from the
 * intent extras. It then starts three ObtenerWebService tasks for company data, sold items and
 * totals, plus one CargaImagenes task for the logo. execute queues them on AsyncTask's default
 * serial executor, so the requests run one after another in the order started. Each task fills a
 * shared list field in the background. Its onPostExecute then redraws the whole ticket from those
 * lists, but only after the totals request has cleared the ERROR flag; until then it shows a
 * "Cargando..." toast.
 */
package com.selnebex.adminposempresarial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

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

public class Detalles_ticket extends AppCompatActivity {

    /**
     * Header and totals views; onPostExecute fills them once the totals request succeeds.
     */
    private TextView RFC,Empresa,Representante,Telefono,Direccion,Folio,Fecha,Subtotal,IVA,IEPS,Descuento,Total,Tipo_pago,Atendido,cliente;
    /**
     * Three parallel columns. For each item, every column gets the same number of lines, so a
     * quantity, its description and its price stay on the same visual row.
     */
    private TextView CantidadTV,DescripcionTV,PrecioTV;
    /**
     * Kept as the Toast context for the inner task classes.
     */
    private Activity activity;

    //Jsons
    private ArrayList<String> prueba,ventas=new ArrayList<>();
    /**
     * Logo view, set only when CargaImagenes decodes a bitmap.
     */
    private ImageView imagen;

    /**
     * Company data flattened to five strings per JSON row: RFC, RazonSocial, Representante,
     * Telefono, Domicilio. Only indexes 0 to 4 are displayed.
     */
    private final ArrayList<String> empresa=new ArrayList<>();
    /**
     * Starts true, so any render attempt before the totals response only shows a toast. Only the
     * case "3" branch sets it to false.
     */
    private boolean ERROR=true;
    /**
     * Shown as received and also sent as the Folio query parameter for both sale requests.
     */
    private String folio;
    private String fecha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalles_imprimir_ticket);

        activity=this;

        // Requires the launching intent to carry extras with the keys bdd, cuenta and fechas. The
        // database name goes into every request URL and into the logo file name.
        String basedatos= getIntent().getExtras().getString("bdd");
        folio= getIntent().getExtras().getString("cuenta");
        fecha= getIntent().getExtras().getString("fechas");

        Button home=findViewById(R.id.btnhomedetallesI);

        RFC=findViewById(R.id.txtRFCI);//--------------->DERECHA
        cliente=findViewById(R.id.tv_Cliente);//Cliente

        CantidadTV=findViewById(R.id.cantidadtv);//Cantidad
        DescripcionTV=findViewById(R.id.descripciontv);//Descripcion
        PrecioTV=findViewById(R.id.preciotv);//Precio

        Empresa=findViewById(R.id.txtEmpresaI);
        Representante=findViewById(R.id.txtRepresentanteI);
        Telefono=findViewById(R.id.txtTElefonoI);
        Direccion=findViewById(R.id.txtDireccionI);
        Folio=findViewById(R.id.txtFolioI);
        Fecha=findViewById(R.id.txtFechaI);
        // Payment type label; it is hidden when the ticket renders.
        Tipo_pago=findViewById(R.id.textView107);
        Subtotal=findViewById(R.id.txtSubtotalI);
        IVA=findViewById(R.id.txtIVAI);
        IEPS=findViewById(R.id.txtIEPSI);
        Descuento=findViewById(R.id.txtDescuentoI);
        Total=findViewById(R.id.txtTotalI);
        Atendido=findViewById(R.id.txtAtendioI);

        // The second argument picks the branch in doInBackground; "1" loads the company data.
        ObtenerWebService datos_empresa= new ObtenerWebService();
        datos_empresa.execute("https://www.servidor-pos.example/wbsEmpresarial/datos_empresas.php?basedatos="+basedatos,"1");

        // This local name hides the ventas field. Mode "2" fills the field with item triplets.
        ObtenerWebService ventas= new ObtenerWebService();
        ventas.execute("https://www.servidor-pos.example/wbsEmpresarial/Ventas_ticket.php?Folio="+folio+"&basedatos="+basedatos,"2");

        // Mode "3" loads totals and the cashier and is the only request that clears ERROR. Because
        // the executor is serial, it completes after modes 1 and 2, so both lists are already
        // filled when it renders.
        ObtenerWebService pruebas= new ObtenerWebService();
        pruebas.execute("https://www.servidor-pos.example/wbsEmpresarial/Ventas_ticket_prueba.php?Folio="+folio+"&basedatos="+basedatos,"3");

        // Bound before the logo task starts. onPostExecute callbacks run on the main thread only
        // after onCreate returns, so every view found here is ready for them.
        imagen=findViewById(R.id.imageView3);

        // The logo URL is built from the database name; if the download fails, the view keeps its
        // layout image.
        CargaImagenes logo= new CargaImagenes();
        logo.execute("https://www.servidor-pos.example/imgNegocios/logo-"+basedatos+".png");

        home.setOnClickListener(v -> finish());
    }

    /**
     * params[0] is the URL and params[1] is the mode "1", "2" or "3". The returned string is not
     * read by onPostExecute: a known mode yields "" and an unknown mode yields null.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {
        int aux=0;
        @SuppressLint("WrongThread")
        @Override
        protected String doInBackground(String... params) {
            String cadena=params[0];
            // The three branches share the same HTTP steps and differ only in the JSON key read
            // and the list filled.
            switch (params[1]){
                case "1":
                    URL url = null;
                    try {
                        url = new URL(cadena);
                        // Wrapped by Firebase Performance so the request is measured. The cast
                        // relies on the URL being http or https.
                        HttpURLConnection miConexion=(HttpURLConnection) FirebasePerfUrlConnection.instrument( url.openConnection());//Instrument ayuda a tener una muestra de que tantos bit utilizan nuestros datos
                        miConexion.setRequestProperty("User-Agent","Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");//Agregar Cabeceras de navegador

                        // Getting the response code sends the request. Any status other than 200
                        // skips parsing, leaves the lists as they were, and still returns "".
                        int respuesta=miConexion.getResponseCode();
                        StringBuilder result=new StringBuilder();
                        if (respuesta== HttpURLConnection.HTTP_OK){
                            InputStream in =new BufferedInputStream(miConexion.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            String line;
                            // readLine drops line breaks, which is harmless for JSON.
                            while ((line=reader.readLine())!=null){
                                result.append(line);
                            }

                            reader.close();
                            miConexion.disconnect();
                            JSONObject respuestaJSON = new JSONObject(result.toString());//Creamos un objeto JSONObject a dexir nuestro string resultado
                            // Expects {"Empresa":[...]}. A missing key or field throws a
                            // JSONException, caught below, which leaves the list cleared or only
                            // partly filled.
                            JSONArray resultJSONArray = respuestaJSON.getJSONArray("Empresa");//Extraemos el array

                            //Limpiamos el arrayList

                            empresa.clear();
                            for (int i =0; i < resultJSONArray.length(); i ++){
                                empresa.add(resultJSONArray.getJSONObject(i).getString("RFC"));
                                empresa.add(resultJSONArray.getJSONObject(i).getString("RazonSocial"));
                                empresa.add(resultJSONArray.getJSONObject(i).getString("Representante"));
                                empresa.add(resultJSONArray.getJSONObject(i).getString("Telefono"));
                                empresa.add(resultJSONArray.getJSONObject(i).getString("Domicilio"));
                            }

                            aux = 1;
                        }

                    } catch (JSONException | IOException e) {
                        // Failures are only printed. The task still returns normally, so
                        // onPostExecute runs and applies the ERROR check.
                        e.printStackTrace();
                    }
                    break;//Este es para evitar que me lea todoel cogido si se cumple el primer caso
                case "2":
                    URL url1 = null;
                    try {
                        url1 = new URL(cadena);
                        HttpURLConnection miConexion=(HttpURLConnection) FirebasePerfUrlConnection.instrument( url1.openConnection());//Instrument ayuda a tener una muestra de que tantos bit utilizan nuestros datos
                        miConexion.setRequestProperty("User-Agent","Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");//Agregar Cabeceras de navegador

                        int respuesta=miConexion.getResponseCode();
                        StringBuilder result=new StringBuilder();
                        if (respuesta== HttpURLConnection.HTTP_OK){
                            InputStream in =new BufferedInputStream(miConexion.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            String line;
                            while ((line=reader.readLine())!=null){
                                result.append(line);
                            }

                            reader.close();
                            miConexion.disconnect();
                            JSONObject respuestaJSON = new JSONObject(result.toString());//Creamos un objeto JSONObject a dexir nuestro string resultado
                            JSONArray resultJSONArray = respuestaJSON.getJSONArray("Cuenta");//Extraemos el array

                            // A fresh list is built, so a second response replaces the earlier
                            // items instead of adding to them.
                            ventas=new ArrayList<>();

                            // Three entries per item. For example, Cantidad "2", Descripcion
                            // "Agua", Importe "15" land at indexes i, i+1, i+2, which the render
                            // loop reads in steps of 3.
                            for (int i =0; i < resultJSONArray.length(); i ++){
                                ventas.add(resultJSONArray.getJSONObject(i).getString("Cantidad"));
                                ventas.add(resultJSONArray.getJSONObject(i).getString("Descripcion"));
                                ventas.add(resultJSONArray.getJSONObject(i).getString("Importe"));
                            }
                            aux = 2;
                        }

                    } catch (JSONException | IOException e) {
                        // On failure the list is emptied, so the render loop draws no item rows.
                        ventas=new ArrayList<>();
                        e.printStackTrace();
                    }
                    break;//Este es para evitar que me lea todoel cogido si se cumple el primer caso
                case "3":
                    URL url2 = null;
                    try {
                        url2 = new URL(cadena);
                        HttpURLConnection miConexion=(HttpURLConnection) FirebasePerfUrlConnection.instrument( url2.openConnection());//Instrument ayuda a tener una muestra de que tantos bit utilizan nuestros datos
                        miConexion.setRequestProperty("User-Agent","Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");//Agregar Cabeceras de navegador

                        int respuesta=miConexion.getResponseCode();
                        StringBuilder result=new StringBuilder();
                        if (respuesta== HttpURLConnection.HTTP_OK){
                            InputStream in =new BufferedInputStream(miConexion.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            String line;
                            while ((line=reader.readLine())!=null){
                                result.append(line);
                            }

                            reader.close();
                            miConexion.disconnect();
                            JSONObject respuestaJSON = new JSONObject(result.toString());//Creamos un objeto JSONObject a dexir nuestro string resultado
                            // The totals array is also keyed "Importe", like its first field.
                            JSONArray resultJSONArray = respuestaJSON.getJSONArray("Importe");//Extraemos el array

                            //Limpiamos el arrayList
                            prueba=new ArrayList<>();

                            // Seven entries per row. onPostExecute reads only indexes 0 to 6,
                            // which are the first row's values.
                            for (int i =0; i < resultJSONArray.length(); i ++){
                                prueba.add(resultJSONArray.getJSONObject(i).getString("Importe"));
                                prueba.add(resultJSONArray.getJSONObject(i).getString("Descripcion"));
                                // org.json getString throws instead of returning null, so reaching
                                // this line after a Descripcion was read sets ERROR to false. A
                                // row missing Descripcion throws first and leaves ERROR unchanged.
                                ERROR= prueba.get(1)==null;
                                prueba.add(resultJSONArray.getJSONObject(i).getString("Descuento"));
                                prueba.add(resultJSONArray.getJSONObject(i).getString("IVA"));
                                prueba.add(resultJSONArray.getJSONObject(i).getString("IEPS"));
                                prueba.add(resultJSONArray.getJSONObject(i).getString("Subtotal"));
                                prueba.add(resultJSONArray.getJSONObject(i).getString("Usuario"));
                            }
                            aux = 3;
                        }

                    } catch (JSONException | IOException e) {
                        // If this request fails before ERROR is cleared, ERROR stays true and
                        // every render attempt only shows the toast.
                        e.printStackTrace();
                    }
                    break;//Este es para evitar que me lea todoel cogido si se cumple el primer caso
                default:
                    // An unknown mode does no network work.
                    return null;
            }
            return "";
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String resu) {
            // Every ObtenerWebService task ends here, whatever its mode, and all of them are gated
            // on the same flag.
            if(ERROR){
                Toast.makeText(activity, "Cargando...",Toast.LENGTH_SHORT).show();
            }else{
                // The header is filled only when the company request produced at least one full
                // row.
                if (empresa.size() >= 5) {
                    RFC.setText(empresa.get(0));//DERECHA
                    Empresa.setText(empresa.get(1));
                    Representante.setText(empresa.get(2));
                    Telefono.setText(empresa.get(3));
                    Direccion.setText(empresa.get(4));
                }
                Folio.setText(folio);
                Fecha.setText(fecha);//FIN DERECHA

                // Payment type and client are always hidden on this screen.
                Tipo_pago.setVisibility(View.GONE);
                cliente.setVisibility(View.GONE);

                // Index map for the totals list: 0 Importe to Total, 2 Descuento, 3 IVA, 4 IEPS, 5
                // Subtotal, 6 Usuario.
                Subtotal.setText("$"+Herramientas.StringFormatterNumber(prueba.get(5)));
                IVA.setText("$"+Herramientas.StringFormatterNumber(prueba.get(3)));
                IEPS.setText("$"+Herramientas.StringFormatterNumber(prueba.get(4)));
                Descuento.setText("$"+Herramientas.StringFormatterNumber(prueba.get(2)));
                Total.setText("$"+Herramientas.StringFormatterNumber(prueba.get(0)));
                Atendido.setText(prueba.get(6));

                StringBuilder cantidadStringBuilder = new StringBuilder();
                StringBuilder descripcionStringBuilder = new StringBuilder();
                StringBuilder precioStringBuilder = new StringBuilder();

                // Walks the items three entries at a time.
                for (int i = 0; i < ventas.size(); i+=3) {
                    // The text is parsed and reformatted; a trailing ".00" is removed, so "2.00"
                    // shows as "2".
                    String cantidad = Herramientas.StringFormatterNumber(Herramientas.StringParseToDouble(ventas.get(i)));
                    if(cantidad.endsWith(".00")){
                        cantidad = cantidad.substring(0,cantidad.length() - 3);
                    }
                    String descripcion = ventas.get(i + 1);
                    String precio = Herramientas.StringFormatterNumber(Herramientas.StringParseToDouble(ventas.get(i + 2)));
                    if(precio.endsWith(".00")){
                        precio = precio.substring(0,precio.length() - 3);
                    }

                    // Divide la descripción en líneas basadas en un máximo de caracteres (30 en este caso)
                    ArrayList<String> descripcionLines = new ArrayList<>();
                    // Wraps the description at 30 characters on word boundaries. For "Refresco de
                    // cola grande sin azucar", the first line reaches 27 with "sin"; adding "
                    // azucar" would make 34, so "azucar" starts a second line. A single word
                    // longer than 30 is kept whole on its own line.
                    String[] words = descripcion.split("\\s+");
                    // An empty description splits to one empty word, which gives a single blank
                    // line.
                    StringBuilder currentLine = new StringBuilder(words[0]);

                    for (int j = 1; j < words.length; j++) {
                        String word = words[j];
                        if (currentLine.length() + 1 + word.length() <= 30) {
                            currentLine.append(" ").append(word);
                        } else {
                            descripcionLines.add(currentLine.toString());
                            currentLine = new StringBuilder(word);
                        }
                    }
                    descripcionLines.add(currentLine.toString());

                    // Agrega la primera línea de descripción en la misma fila
                    cantidadStringBuilder.append(cantidad).append("\n");
                    descripcionStringBuilder.append(descripcionLines.get(0)).append("\n");
                    precioStringBuilder.append(precio).append("\n");

                    // Agrega las líneas restantes en filas posteriores
                    for (int k = 1; k < descripcionLines.size(); k++) {
                        cantidadStringBuilder.append("\n");
                        descripcionStringBuilder.append(descripcionLines.get(k)).append("\n");
                        precioStringBuilder.append("\n");
                    }
                }

                // Establece los textos completos en los TextViews
                CantidadTV.setText(cantidadStringBuilder.toString());
                DescripcionTV.setText(descripcionStringBuilder.toString());
                PrecioTV.setText(precioStringBuilder.toString());

            }
        }
        @Override
        protected void onProgressUpdate(Void... values) {super.onProgressUpdate(values);}
        @Override
        protected void onCancelled(String s) {super.onCancelled(s);}
    }

    /**
     * Downloads the logo and decodes it on a background thread.
     */
    public class CargaImagenes extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Bitmap doInBackground(String... params) {
            String urldisplay = params[0];
            Bitmap mIcon11 = null;
            try {
                URL url = new URL(urldisplay);
                HttpURLConnection connection=(HttpURLConnection) FirebasePerfUrlConnection.instrument( url.openConnection());//Instrument ayuda a tener una muestra de que tantos bit utilizan nuestros datos
                // getInputStream throws for an error status; that case is caught below, and the
                // method returns null.
                connection.connect();
                InputStream inputsStream = connection.getInputStream();
                // decodeStream returns null when the bytes are not a decodable image, and
                // onPostExecute then leaves the view unchanged.
                mIcon11 = BitmapFactory.decodeStream(inputsStream);
                inputsStream.close();
                connection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return mIcon11;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                imagen.setImageBitmap(result);
            }
        }
    }

}
