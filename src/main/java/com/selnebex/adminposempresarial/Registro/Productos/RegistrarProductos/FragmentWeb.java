/*
 * Shows a product form page with a spinner of four web-price labels and a cancel button, and
 * defines a background task that posts one product record to a web service as JSON. The task takes
 * positional string parameters: index 0 is the URL, index 1 picks the mode (6 or 10), and the
 * later indexes are field values. After a 200 reply it keeps the last Resultado from the reply's
 * insertar array and sets a status code in aux. onPostExecute then reads aux, dismisses the
 * progress dialog and finishes the host activity captured in onCreateView, so the task needs that
 * view to have been created first.
 */
package com.selnebex.adminposempresarial.Registro.Productos.RegistrarProductos;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentWeb extends Fragment {

    /**
     * Host activity captured in onCreateView; the cancel button and the task's onPostExecute both
     * finish it, so it stays null until the view has been created.
     */
    private Activity activity;
    private Spinner spiner;

    /**
     * Labels for the web price spinner; spinner position 0 shows Precio 1 through position 3
     * showing Precio 4, so their order matters.
     */
    private final String[] preciosWeb = {"Precio 1", "Precio 2", "Precio 3", "Precio 4"};



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity= getActivity();

        View view = inflater.inflate(R.layout.activity_web_fragment, container,false);
        Button cancelar= view.findViewById(R.id.cancelar);

        spiner = view.findViewById(R.id.precioweb);
        // ArrayAdapter built with a layout id expects that layout's root to be a TextView, so
        // spinner_item_datos must be one; each row shows one string from preciosWeb.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.spinner_item_datos,preciosWeb);
        spiner.setAdapter(adapter);

        // Cancel ends the whole host activity instead of only removing this fragment.
        cancelar.setOnClickListener(v -> {activity.finish();});



        return view;
            }



    /**
     * Runs one HTTP POST off the main thread and reports back on it. aux starts at 0 and is set to
     * 10 or 11 only after a fully parsed 200 reply in mode 6 or 10; every other path leaves it at
     * 0. An AsyncTask instance can execute only once, so aux never carries over between runs.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {
        int aux;

        @Override
        protected String doInBackground(String... strings) {

            String cadena = strings [0];
            URL url = null;
            String devuelve = "";


            // strings[1] must parse as an int, or NumberFormatException is thrown here, outside
            // the try blocks. Mode 6 reads indexes up to 40, so it needs at least 41 strings; mode
            // 10 reads up to 41 and needs at least 42.
            if (Integer.parseInt(strings[1]) == 6){

                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    // With doOutput set and no method chosen, HttpURLConnection sends the request
                    // as a POST.
                    urlConnection.setDoOutput(true);
                    /*Deshabilitar cache*/
                    urlConnection.setUseCaches(false);

                    // Request headers must be set before connect(); setting them afterwards throws
                    // IllegalStateException.
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    //Connect
                    urlConnection.connect();

                    //Create JSONObject here
                    JSONObject jsonParam = new JSONObject();
                    // The field order fixes the contract with the caller: index 2 is Codigo
                    // through index 40 is PrecioWeb, and mode 6 sends no id field.
                    jsonParam.put("Codigo", strings[2]);
                    jsonParam.put("Descripcion", strings[3]);
                    jsonParam.put("Marca", strings[4]);
                    jsonParam.put("Modelo", strings[5]);
                    jsonParam.put("Observaciones", strings[6]);
                    jsonParam.put("Precio1", strings[7]);
                    jsonParam.put("Precio2", strings[8]);
                    jsonParam.put("Precio3", strings[9]);
                    jsonParam.put("Precio4", strings[10]);

                    jsonParam.put("Unidad", strings[11]);
                    jsonParam.put("Clasificacion", strings[12]);
                    jsonParam.put("Activo", strings[13]);
                    jsonParam.put("Usuario", strings[14]);
                    jsonParam.put("Moneda", strings[15]);
                    jsonParam.put("Inventariar", strings[16]);
                    jsonParam.put("IVA", strings[17]);
                    jsonParam.put("PrecioSugerido", strings[18]);
                    jsonParam.put("Costo", strings[19]);

                    jsonParam.put("Monedero", strings[20]);
                    jsonParam.put("Proveedor", strings[21]);
                    jsonParam.put("Modelo_Interno", strings[22]);
                    jsonParam.put("IEPS", strings[23]);
                    jsonParam.put("ClaveProdServ", strings[24]);
                    jsonParam.put("ClaveUnidad", strings[25]);
                    jsonParam.put("Banxico", strings[26]);
                    jsonParam.put("MonedaManual", strings[27]);
                    jsonParam.put("CostoMoneda", strings[28]);

                    jsonParam.put("Ciepsiva", strings[29]);
                    jsonParam.put("Existencia", strings[30]);
                    jsonParam.put("Minimo", strings[31]);

                    jsonParam.put("utilidadesModificadas", strings[32]);
                    jsonParam.put("factorUPrecio1", strings[33]);
                    jsonParam.put("factorUPrecio2", strings[34]);
                    jsonParam.put("factorUPrecio3", strings[35]);
                    jsonParam.put("factorUPrecio4", strings[36]);
                    jsonParam.put("basedatos", strings[37]);
                    jsonParam.put("cocina", strings[38]);

                    jsonParam.put("Publicar", strings[39]);
                    jsonParam.put("PrecioWeb", strings[40]);

                    // The body is encoded as UTF-8, and closing the writer also closes the request
                    // body stream before the status is read.
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    //Escribe el JsonObject y lo envia
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();
                    // getResponseCode() waits for the server's reply; any status other than 200
                    // skips parsing, leaving devuelve empty and aux at 0.
                    int respuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        String line;
                        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        // Lines are joined without separators, which does not change the JSON,
                        // since line breaks there can only be whitespace.
                        while ((line = br.readLine()) != null) {
                            result.append(line);
                        }
                        br.close();
                        JSONObject respuestaJSON = new JSONObject(result.toString() )  ; //Este es el JSONObject con el JSONArrray
                        // The reply must be an object holding an insertar array; a missing key or
                        // a non-JSON body throws JSONException, which is caught below with aux
                        // still 0.
                        JSONArray resultJSON = respuestaJSON.getJSONArray("insertar"); //Este es el JSONArray


                        // Each pass overwrites devuelve, so only the last element's Resultado is
                        // returned: results A then B return B, and an empty array returns an empty
                        // string. The local aux declared inside the loop shadows the int field
                        // only within the loop.
                        for (int i = 0; i < resultJSON.length(); i++) {
                            JSONObject aux = resultJSON.getJSONObject(i);
                            String registro = aux.getString("Resultado");

                            devuelve = registro;
                        }

                    // Reached only after a full parse; this is the int field again, because the
                    // loop's local aux has gone out of scope.
                    aux=10;

                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and on failure alike, releasing the connection even after an
                    // exception.
                    if (urlConnection != null) urlConnection.disconnect();
                }


        }

        else if (Integer.parseInt(strings[1]) == 10){
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    /*Deshabilitar cache*/
                    urlConnection.setUseCaches(false);

                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    //Connect
                    urlConnection.connect();

                    //Create JSONObject here
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("Codigo", strings[2]);
                    jsonParam.put("Descripcion", strings[3]);
                    jsonParam.put("Marca", strings[4]);
                    jsonParam.put("Modelo", strings[5]);
                    jsonParam.put("Observaciones", strings[6]);
                    jsonParam.put("Precio1", strings[7]);
                    jsonParam.put("Precio2", strings[8]);
                    jsonParam.put("Precio3", strings[9]);
                    jsonParam.put("Precio4", strings[10]);

                    jsonParam.put("Unidad", strings[11]);
                    jsonParam.put("Clasificacion", strings[12]);
                    jsonParam.put("Activo", strings[13]);
                    jsonParam.put("Usuario", strings[14]);
                    jsonParam.put("Moneda", strings[15]);
                    jsonParam.put("Inventariar", strings[16]);
                    jsonParam.put("IVA", strings[17]);
                    jsonParam.put("PrecioSugerido", strings[18]);
                    jsonParam.put("Costo", strings[19]);

                    jsonParam.put("Monedero", strings[20]);
                    jsonParam.put("Proveedor", strings[21]);
                    jsonParam.put("Modelo_Interno", strings[22]);
                    jsonParam.put("IEPS", strings[23]);
                    jsonParam.put("ClaveProdServ", strings[24]);
                    jsonParam.put("ClaveUnidad", strings[25]);
                    jsonParam.put("Banxico", strings[26]);
                    jsonParam.put("MonedaManual", strings[27]);
                    jsonParam.put("CostoMoneda", strings[28]);

                    jsonParam.put("Ciepsiva", strings[29]);
                    jsonParam.put("Existencia", strings[30]);
                    jsonParam.put("Minimo", strings[31]);

                    // id is the only extra field in mode 10. It takes index 32 and shifts every
                    // later field up by one, so utilidadesModificadas moves from index 32 to 33
                    // and PrecioWeb from 40 to 41.
                    jsonParam.put("id", strings[32]);
                    jsonParam.put("utilidadesModificadas", strings[33]);
                    jsonParam.put("factorUPrecio1", strings[34]);
                    jsonParam.put("factorUPrecio2", strings[35]);
                    jsonParam.put("factorUPrecio3", strings[36]);
                    jsonParam.put("factorUPrecio4", strings[37]);
                    jsonParam.put("basedatos", strings[38]);
                    jsonParam.put("cocina", strings[39]);

                    jsonParam.put("Publicar", strings[40]);
                    jsonParam.put("PrecioWeb", strings[41]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    //Escribe el JsonObject y lo envia
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();
                    int respuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        String line;
                        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        while ((line = br.readLine()) != null) {
                            result.append(line);
                        }
                        br.close();
                        JSONObject respuestaJSON = new JSONObject(result.toString() )  ; //Este es el JSONObject con el JSONArrray
                        JSONArray resultJSON = respuestaJSON.getJSONArray("insertar"); //Este es el JSONArray


                        for (int i = 0; i < resultJSON.length(); i++) {
                            JSONObject aux = resultJSON.getJSONObject(i);
                            String registro = aux.getString("Resultado");

                            devuelve = registro;
                        }

                        // Marks a completed mode-10 reply, so onPostExecute can tell it apart from
                        // the mode-6 code 10.
                        aux=11;

                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }


            }

            else {
                // Any mode other than 6 or 10 sends nothing and returns null, leaving aux at 0.
                return null;
            }


            // Holds the last Resultado, or an empty string when no 200 reply was parsed.
            return devuelve;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // Codes 10 and 11 close quietly. Any other value (failure, non-200 or unknown mode)
            // tells of a connection error first. Every branch dismisses the progress dialog and
            // finishes the activity.
            switch (aux){

                case 10:
                    DialogUtils.dismissProgressDialog(activity);
                    activity.finish();
                    break;

                case 11:
                    DialogUtils.dismissProgressDialog(activity);
                    activity.finish();
                    break;

                default:
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, "Error de conexión con el servidor", Toast.LENGTH_SHORT).show();
                    activity.finish();
                    break;

            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * On cancellation AsyncTask calls this instead of onPostExecute, and this override only
         * delegates to the superclass.
         */
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }

    }

}
