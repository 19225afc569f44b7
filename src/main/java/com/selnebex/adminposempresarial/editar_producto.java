/*
 * Loads one product by the "producto" intent extra from a web service and fills six edit fields
 * with its data. onCreate starts ObtenerWebService with the query URL and the operation code "1".
 * The background step parses the JSON into the productos list, and onPostExecute copies that list
 * into the fields by position.
 */
package com.selnebex.adminposempresarial;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class editar_producto extends AppCompatActivity {

    /**
     * Base address; GET_BY_ID adds the lookup script, and onCreate appends the product as the
     * "Producto" query parameter.
     */
    private final String IP="https://www.puntoventa.example/wbs";
    private final String GET_BY_ID=IP+"/select_by_id.php";
    private String id_2;
    private EditText mDescripcion, mExistencia, mPrecio1, mPrecio2, mPrecio3, mCosto;
    private ObtenerWebService hiloconexion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editar_producto);

        // The product id comes as a string extra and is appended to the URL as-is.
        id_2=this.getIntent().getStringExtra("producto");
        mDescripcion = findViewById(R.id.correo);
        mExistencia = findViewById(R.id.existencia);
        mPrecio1 = findViewById(R.id.precio1);
        mPrecio2 = findViewById(R.id.precio2);
        mPrecio3 = findViewById(R.id.precio3);
        mCosto = findViewById(R.id.costo);

        hiloconexion= new ObtenerWebService();
        hiloconexion.execute(GET_BY_ID+"?Producto="+id_2,"1");
    }

    /**
     * Fetches and parses in doInBackground; productos is the state it hands to onPostExecute.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {
        /**
         * Holds, in order, Descripcion, Existencia, Precio1, Precio2, Precio3 and Costo; it stays
         * null if the request or parsing fails.
         */
        ArrayList<String> productos;

        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            URL url;
            HttpURLConnection connection = null;
            // The second argument chooses the operation; only "1" performs the lookup, and any
            // other value returns null.
            int op = Integer.parseInt(params[1]);
            if(op==1){
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    connection.setRequestProperty("User-Agent",
                            "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    // Any status other than 200 returns "" with productos still null, so the
                    // fields stay empty.
                    if (respuesta == HttpURLConnection.HTTP_OK){

                        InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.

                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        }
                        reader.close();

                        //Creo un objeto JSONObject para poder acceder a los atributos (campos) del objeto.
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena
                        //Accedo al vector de resultados
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Producto");

                        productos = new ArrayList<>();
                        // Each field is read with getString, so numeric values in the JSON arrive
                        // as text, for example 12.5 becomes "12.5".
                        productos.add(resultJSON.getJSONObject(0).getString("Descripcion"));
                        productos.add(resultJSON.getJSONObject(0).getString("Existencia"));
                        productos.add(resultJSON.getJSONObject(0).getString("Precio1"));
                        productos.add(resultJSON.getJSONObject(0).getString("Precio2"));
                        productos.add(resultJSON.getJSONObject(0).getString("Precio3"));
                        productos.add(resultJSON.getJSONObject(0).getString("Costo"));
                        return "";
                    }
                    else{
                        return "";
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
                // Reached after a caught exception; it returns "" like the other paths, so
                // failures show no message.
                return "";
            }
            else{
                return null;
            }
        }

        @Override
        protected void onCancelled(String value) {
            super.onCancelled(value);
        }

        @Override
        protected void onPostExecute(String mensaje) {
            // Every lookup path returns "", so the fields are filled when productos was built and
            // nothing happens otherwise.
            if(!mensaje.isEmpty()){
                Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_SHORT).show();
            } else if (productos != null) {
                // The indices follow the order in which doInBackground added the fields.
                mDescripcion.setText(productos.get(0));
                mExistencia.setText(productos.get(1));
                mPrecio1.setText(productos.get(2));
                mPrecio2.setText(productos.get(3));
                mPrecio3.setText(productos.get(4));
                mCosto.setText(productos.get(5));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }
}
