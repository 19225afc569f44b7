/*
 * Builds provider-filtered stock reports as PDF files. When the view is created, a background task
 * loads the provider list. It puts each provider's "Nombre" into the spinner and its "Empresa"
 * value into array_marca at the same position. Each of the four report buttons sets a mode and
 * starts a task against the report endpoint, either for all providers or, once the provider button
 * has opened the sheet, for the spinner selection. The task parses the JSON rows into parallel
 * column lists, hands them to the fragment, builds the PDF from them and then hands back nulls.
 * Outside PDF building, the fragment's column lists are therefore null.
 */
package com.selnebex.adminposempresarial.Reporte_Existencia;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reporte_Exis_ProveedoresFragment extends Fragment {

    /**
     * Captured in onCreateView; the tasks use it for Toasts, the spinner adapter and posting work
     * to the main thread.
     */
    private Activity activity;
    private Button botonmarca;
    private Spinner spinner_marca;
    private String basedatos;
    /**
     * Static, so each view creation of any instance of this fragment replaces the behavior stored
     * here.
     */
    public static BottomSheetBehavior bottomSheetBehavior;
    /**
     * Stays 0 until the provider button opens the report sheet; once it is 1 it is never set
     * back, so every later report is filtered by the spinner selection.
     */
    private int boton;
    /**
     * Last report mode sent as the modo query parameter: "sinE", "general", "positivo" or
     * "negativo".
     */
    private String modo;
    /**
     * The "Empresa" value at the spinner position, not the name the spinner shows.
     */
    private String Smarca;

    private final String
            shortText = "",
            longText = "";

    private final String IP = "https://www.servidor-pos.example/wbsEmpresarial";
    private final String GET_Existencia = "https://www.servidor-pos.example/wbsEmpresarial/Reportes_Existencias_Proveedores.php?";
    private PlantillaPDF plantillaPDF;
    /**
     * Index-aligned with the spinner's adapter, because both are filled in the same loop over the
     * provider JSON. Final, so it is cleared and refilled in place.
     */
    private final ArrayList<String> array_marca = new ArrayList<>();
    /**
     * This and the six lists below are one column each of the same rows, so they always have equal
     * length. They hold a task's lists only between its two copiarListas calls.
     */
    private ArrayList <String> arrayProducto;
    private ArrayList <String> arrayMarca;
    private ArrayList <String> arrayProveedor;
    private ArrayList <String> arrayModelo;
    private ArrayList <String> arrayDescripcion_Existencia;
    private ArrayList <String> arrayExistencia;
    private ArrayList <String> arrayExistencia_Minima;
    /**
     * Column order matches the order of the values in each row built by getExistencia and
     * getExistencia_SINMARCAS.
     */
    private final String[] headerExistencia = {"Producto","Marca","Proveedor","Modelo","Nombre Producto","Existencia","Existencia/Min"};
    /**
     * Holds only the most recently started task; a new click replaces the reference while earlier
     * tasks keep running.
     */
    private ObtenerWebService hiloconexion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = getActivity();
        View v = inflater.inflate(R.layout.fragment_reporte__exis__proveedores, container, false);
        botonmarca = v.findViewById(R.id.botonmarca);
        spinner_marca = v.findViewById(R.id.spinner_marca);
        // Read from the host activity's launch intent and sent as the basedatos parameter of every
        // request.
        basedatos = activity.getIntent().getExtras().getString("basedatos");
        LinearLayout layoutBottomSheet = v.findViewById(R.id.Bottom_sheet_reporte);
        bottomSheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);


        //***************LISTENER BOTON SIN EXISTENCIA**************************
        View btn_Sinexist = v.findViewById(R.id.Sin_Exist);
        btn_Sinexist.setOnClickListener(view -> {//Boton para reporte sin existencia

            modo= "sinE";
            // The spinner position indexes array_marca directly. For example, with Proveedores
            // [{"Empresa":"A1","Nombre":"Alfa"}] the spinner shows Alfa, position 0 gives "A1",
            // and the query becomes Proveedor=A1&modo=sinE&basedatos=...
            if(boton==1){

                int seleccion = spinner_marca.getSelectedItemPosition();
                Smarca = array_marca.get(seleccion);
                hiloconexion = new ObtenerWebService();
                // Type "2" ends in onPostExecute, which builds the general PDF.
                hiloconexion.execute(GET_Existencia+"Proveedor="+ codificar(Smarca)+"&modo="+modo+"&basedatos="+basedatos, "2");
            }else{

                hiloconexion = new ObtenerWebService();
                hiloconexion.execute(GET_Existencia+"Proveedor=todos&modo="+modo+"&basedatos="+basedatos, "2");
            }

        });

        //**************LISTENER BOTON EXISTENCIA GENERALES****************************

        View btn_Exisgenerales = v.findViewById(R.id.Exist_Generales);
        btn_Exisgenerales.setOnClickListener(view -> {

            modo= "general";
            if(boton==1){

                int seleccion = spinner_marca.getSelectedItemPosition();
                Smarca = array_marca.get(seleccion);
                hiloconexion = new ObtenerWebService();
                hiloconexion.execute(GET_Existencia+"Proveedor="+ codificar(Smarca)+"&modo="+modo+"&basedatos="+basedatos, "2");
            }else{

                hiloconexion = new ObtenerWebService();
                hiloconexion.execute(GET_Existencia+"Proveedor=todos&modo="+modo+"&basedatos="+basedatos, "2");
            }
        });

        //****************LISTENER BOTON PARA EXISTENCIAS POSITIVAS**************************

        View btn_ExisPositivas = v.findViewById(R.id.Exist_Positivas);
        btn_ExisPositivas.setOnClickListener(view -> {


            modo= "positivo";
            if(boton==1){

                int seleccion = spinner_marca.getSelectedItemPosition();
                Smarca = array_marca.get(seleccion);
                hiloconexion = new ObtenerWebService();
                hiloconexion.execute(GET_Existencia+"Proveedor="+ codificar(Smarca)+"&modo="+modo+"&basedatos="+basedatos, "2");
            }else{

                hiloconexion = new ObtenerWebService();
                hiloconexion.execute(GET_Existencia+"Proveedor=todos&modo="+modo+"&basedatos="+basedatos, "2");
            }

        });

        //****************LISTENER BOTON PARA EXISTENCIAS NEGATIVAS**************************

        View btn_ExisNegativas = v.findViewById(R.id.Exist_Negativas);
        btn_ExisNegativas.setOnClickListener(view -> {

            modo= "negativo";
            if(boton==1){

                int seleccion = spinner_marca.getSelectedItemPosition();
                Smarca = array_marca.get(seleccion);
                // Only the negative mode treats an empty "Empresa" value specially. It sends a
                // type 3 request with Proveedor=sinm and no modo, and that request produces the
                // PDF with placeholder brand columns.
                if(!Smarca.isEmpty()) {
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_Existencia + "Proveedor=" + codificar(Smarca) + "&modo=" + modo + "&basedatos=" + basedatos, "2");
                }else{
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_Existencia + "Proveedor=sinm&basedatos="+basedatos,"3");
                }

            }else{

                hiloconexion = new ObtenerWebService();
                hiloconexion.execute(GET_Existencia+"Proveedor=todos&modo="+modo+"&basedatos="+basedatos, "2");
            }
        });

        //*****************LISTENER CUANDO SE TOQUEEL BOTON CON EL NOMBRE DE LA MARCA*******************

        botonmarca.setOnClickListener(view -> {

            // A first entry of "0" is treated the same as an empty list, meaning there are no
            // providers. The sheet opens only once this view's spinner shows the providers.
            if(array_marca.isEmpty() || spinner_marca.getAdapter() == null || "0".equals(array_marca.get(0))){

                Toast.makeText(activity.getApplicationContext(),"NO TIENE PROVEEDORES",Toast.LENGTH_SHORT).show();

            }else{

                // Enables the spinner filter for all four report buttons from here on.
                boton = 1;
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        // Runs on every view creation; onPostExecute replaces array_marca with the providers it
        // loads, together with the spinner's adapter.
        hiloconexion = new ObtenerWebService();//OBTENER PROVEEDORES AL ABRIR FRAGMENT//////
        hiloconexion.execute(IP+"/select_proveedores.php?basedatos="+basedatos,"1");
        return v;
    }

    // Codifica un valor para usarlo como parametro de la consulta
    private static String codificar(String valor) {
        try {
            return URLEncoder.encode(valor, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return valor;
        }
    }

    /**
     * params[0] is the full URL and params[1] the request type. aux tells onPostExecute what
     * happened: 1 spinner adapter ready, 3 report JSON error, 4 no rows for type 3, 5 provider
     * JSON error, 6 report rows parsed, 7 type 2 request failed. For the provider list it stays 0
     * on IO errors or a non-200 response, and then nothing is shown.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {

        /**
         * Stays 0 unless a branch sets it, and onPostExecute has no case for 0.
         */
        int aux;
        /**
         * Built in the background but attached to the spinner only in onPostExecute, on the main
         * thread.
         */
        ArrayAdapter<String> marcas_adapt;
        String aux_b;
        /**
         * Provider display names ("Nombre"), in the same order as proveedores_id.
         */
        ArrayList<String> general;
        /**
         * Provider "Empresa" values; in onPostExecute they replace the contents of array_marca.
         */
        ArrayList<String> proveedores_id;
        // Each task fills its own lists, and copiarListas hands them to the fragment on use.
        ArrayList<String> arrayProducto,arrayMarca,arrayModelo,arrayProveedor,arrayDescripcion_Existencia,arrayExistencia,arrayExistencia_Minima;

        /**
         * Copies references, not contents, so the fragment and this task share the same list
         * objects. The second call, made after the lists are set to null, clears the fragment's
         * fields.
         */
        private void copiarListas() {
            Reporte_Exis_ProveedoresFragment.this.arrayProducto=arrayProducto;
            Reporte_Exis_ProveedoresFragment.this.arrayMarca=arrayMarca;
            Reporte_Exis_ProveedoresFragment.this.arrayModelo=arrayModelo;
            Reporte_Exis_ProveedoresFragment.this.arrayProveedor=arrayProveedor;
            Reporte_Exis_ProveedoresFragment.this.arrayDescripcion_Existencia=arrayDescripcion_Existencia;
            Reporte_Exis_ProveedoresFragment.this.arrayExistencia=arrayExistencia;
            Reporte_Exis_ProveedoresFragment.this.arrayExistencia_Minima=arrayExistencia_Minima;
        }
        @Override
        protected String doInBackground(String... params) {

            String cadena = params[0];
            int tipo = Integer.parseInt(params[1]);
            URL url;

            String resultado = "";

            if(tipo==1){ //BUSCAR PROVEEDORES PARA MOSTRARLOS EN EL SPINNER//////

                String nombre;
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    String reade;
                    // getResponseCode sends the request. Any code other than 200 skips parsing and
                    // leaves aux at 0.
                    int respuesta = connection.getResponseCode();
                    StringBuilder resul = new StringBuilder();


                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        BufferedInputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada
                        // No charset is given, so the platform default decodes the body.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        // Paso toda la entrada al StringBuilder
                        while ((reade = reader.readLine()) != null) {

                            // readLine drops line breaks, so the lines are joined with nothing
                            // between them; that is harmless for JSON.
                            resul.append(reade);
                        }
                        reader.close();

                         // Creo un objeto JSONObject a partir del StringBuilder pasado a cadena
                        JSONObject respuestaJSON = new JSONObject(resul.toString());
                        // The value is discarded. The call only requires the key, because a
                        // missing "estado" throws JSONException and ends in aux 5.
                        respuestaJSON.getString("estado");
                        JSONArray JSONArrayProveedor;

                            // A missing "Proveedores" array also ends in aux 5. An empty array
                            // still sets aux 1, leaves array_marca empty, and so the provider
                            // button only shows its Toast.
                            JSONArrayProveedor = respuestaJSON.getJSONArray("Proveedores");
                            general = new ArrayList<>();
                            proveedores_id = new ArrayList<>();
                            for (int i = 0; i < JSONArrayProveedor.length(); i++) {
                                nombre = JSONArrayProveedor.getJSONObject(i).getString("Empresa");
                                proveedores_id.add(nombre);
                                general.add(JSONArrayProveedor.getJSONObject(i).getString("Nombre"));
                            }
                            marcas_adapt = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, general);
                            aux = 1;

                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    // onPostExecute reacts to 5 by disabling the provider button.
                    aux = 5;
                    e.printStackTrace();
                } finally {
                    // Each branch disconnects in finally, so the connection is released on success
                    // and on any caught exception.
                    if (connection != null) connection.disconnect();
                }

            }else if(Integer.parseInt(params[1]) ==2){ //SINEXISTENCIA | EXISTENCIAS GENERALES | POSITIVAS | NEGATIVAS
                // Keeps the "Mensaje" of the last row parsed. With zero rows it stays empty.
                String mensaje = "";
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    String reade;
                    int respuesta = connection.getResponseCode();
                    StringBuilder resul = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        BufferedInputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));


                        while ((reade = reader.readLine()) != null) {

                            resul.append(reade);
                        }
                        reader.close();

                        // Creo un objeto JSONObject a partir del StringBuilder pasado
                        JSONObject respuestaJSON = new JSONObject(resul.toString());

                        // A missing "Existencias" key throws and ends in aux 3. onPostExecute has
                        // no case for 3, so nothing is shown.
                        JSONArray  JSONArrayExistencia = respuestaJSON.getJSONArray("Existencias");
                        // Each request gets new lists, so a PDF being built from an earlier task's
                        // lists is not affected.
                        arrayProducto = new ArrayList<>();
                        arrayMarca = new ArrayList<>();
                        arrayModelo = new ArrayList<>();
                        arrayProveedor = new ArrayList<>();
                        arrayDescripcion_Existencia = new ArrayList<>();
                        arrayExistencia = new ArrayList<>();
                        arrayExistencia_Minima = new ArrayList<>();

                        for (int i = 0; i < JSONArrayExistencia.length(); i++) {

                            arrayProducto.add(JSONArrayExistencia.getJSONObject(i).getString("Producto"));
                            aux_b = JSONArrayExistencia.getJSONObject(i).getString("Producto");
                            arrayMarca.add(JSONArrayExistencia.getJSONObject(i).getString("Marca"));
                            arrayProveedor.add(JSONArrayExistencia.getJSONObject(i).getString("Alias"));
                            arrayModelo.add(JSONArrayExistencia.getJSONObject(i).getString("Modelo"));
                            arrayDescripcion_Existencia.add(JSONArrayExistencia.getJSONObject(i).getString("Descripcion"));
                            // A missing "Existencia" counts as "0" before formatting. Every other
                            // key is required, and a missing one ends in aux 3.
                            arrayExistencia.add(Herramientas.StringFormatterNumber(JSONArrayExistencia.getJSONObject(i).optString("Existencia","0")));
                            arrayExistencia_Minima.add(Herramientas.StringFormatterNumber(JSONArrayExistencia.getJSONObject(i).getString("Minimo")));
                            mensaje = JSONArrayExistencia.getJSONObject(i).getString("Mensaje");

                        }

                        // Set even for zero rows. Then s is empty, it differs from the server's
                        // text, and the PDF is built with only the header.
                        aux = 6;

                    }else{
                        aux = 7;
                    }

                } catch (MalformedURLException e) {
                    // MalformedURLException is caught before IOException, its superclass, so a
                    // malformed URL leaves aux at 0 and shows nothing.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Network failures reach onPostExecute as case 7, the same as a non-200 reply.
                    aux = 7;
                } catch (JSONException e) {
                    e.printStackTrace();
                    aux = 3;
                } finally {
                    if (connection != null) connection.disconnect();
                }

                resultado = mensaje;

            }else if(Integer.parseInt(params[1])==3){//Reporte De elementos Con Existencia Y Sin Marca Asignada

                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    String reade;
                    int respuesta = connection.getResponseCode();
                    StringBuilder resul = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        BufferedInputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));


                        while ((reade = reader.readLine()) != null) {

                            resul.append(reade);
                        }
                        reader.close();

                        // Creo un objeto JSONObject a partir del StringBuilder pasado
                        JSONObject respuestaJSON = new JSONObject(resul.toString());

                        // Unlike type 2, "Existencia" is required here, so a row without it makes
                        // the whole request count as failed.
                        JSONArray  JSONArrayExistencia = respuestaJSON.getJSONArray("Existencias");
                        arrayProducto = new ArrayList<>();
                        arrayMarca = new ArrayList<>();
                        arrayModelo = new ArrayList<>();
                        arrayProveedor = new ArrayList<>();
                        arrayDescripcion_Existencia = new ArrayList<>();
                        arrayExistencia = new ArrayList<>();
                        arrayExistencia_Minima = new ArrayList<>();

                        for (int i = 0; i < JSONArrayExistencia.length(); i++) {

                            arrayProducto.add(JSONArrayExistencia.getJSONObject(i).getString("Producto"));
                            arrayMarca.add(JSONArrayExistencia.getJSONObject(i).getString("Marca"));
                            arrayProveedor.add(JSONArrayExistencia.getJSONObject(i).getString("Alias"));
                            arrayModelo.add(JSONArrayExistencia.getJSONObject(i).getString("Modelo"));
                            arrayDescripcion_Existencia.add(JSONArrayExistencia.getJSONObject(i).getString("Descripcion"));
                            arrayExistencia.add(Herramientas.StringFormatterNumber(JSONArrayExistencia.getJSONObject(i).getString("Existencia")));
                            arrayExistencia_Minima.add(Herramientas.StringFormatterNumber(JSONArrayExistencia.getJSONObject(i).getString("Minimo")));

                        }

                    }

                } catch( JSONException | IOException e) {
                    e.printStackTrace();
                    // Null marks the failure for the check below. A non-200 reply skips list
                    // creation too, leaving this task's arrayProducto at its initial null, so it
                    // also ends in aux 4.
                    arrayProducto = null;
                } finally {
                    if (connection != null) connection.disconnect();
                }

                // Type 3 hands the PDF to the main thread from here, while type 2 builds it in
                // onPostExecute. Null means this task's request or parse failed.
                if(arrayProducto == null || arrayProducto.size() == 0){
                    aux = 4;
                }else {

                    // The PDF shows a Toast, so it is built on the main thread.
                    activity.runOnUiThread(() -> {
                    copiarListas();
                    creaPDFExistencia_Sinmarcas();

                    // Released after the PDF is built.
                    arrayMarca = null;
                    arrayProducto = null;
                    arrayProveedor = null;
                    arrayModelo = null;
                    arrayDescripcion_Existencia = null;
                    arrayExistencia = null;
                    arrayExistencia_Minima = null;
                    copiarListas();
                    });
                }
            }else{
                // No request is made, and aux stays 0.
                resultado = null;
            }

            return resultado;
        }

        @Override
        protected void onPostExecute(String s) {

            switch (aux){

                case 1:
                    // Clear then addAll, before the adapter is set, keeps array_marca positions
                    // aligned with the new spinner items.
                    array_marca.clear();
                    array_marca.addAll(proveedores_id);
                    spinner_marca.setAdapter(marcas_adapt);
                    break;
                case 4:
                    Toast.makeText(activity, "No hay existencias", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    // Stays disabled for the life of this view, because nothing in this class
                    // enables it again.
                    botonmarca.setEnabled(false);
                    break;
                case 6:

                    // s is the last row's "Mensaje". Only this exact server text turns the result
                    // into a Toast instead of a PDF.
                    if (!s.equals("No hay productos de esa marca")) {

                        // The fragment's lists are set only for the duration of creaPDFExistencia.
                        copiarListas();
                        creaPDFExistencia();

                        arrayMarca = null;
                        arrayProducto = null;
                        arrayProveedor = null;
                        arrayModelo = null;
                        arrayDescripcion_Existencia = null;
                        arrayExistencia = null;
                        arrayExistencia_Minima = null;
                        copiarListas();

                    } else {

                        Toast.makeText(activity, s, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 7:
                    Toast.makeText(activity, "No se pudo obtener el reporte", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
    /**
     * Builds one table row per index from the seven fragment lists. Row i is {Producto, Marca,
     * Alias, Modelo, Descripcion, Existencia, Minimo}, matching headerExistencia. It must run
     * while copiarListas has set the lists.
     */
    private ArrayList<String[]> getExistencia(){
        ArrayList<String[]>arrayList = new ArrayList<>();
        for(int i=0;i<arrayProducto.size();i++){

            String[] s = {arrayProducto.get(i),arrayMarca.get(i),arrayProveedor.get(i),arrayModelo.get(i),arrayDescripcion_Existencia.get(i),arrayExistencia.get(i),arrayExistencia_Minima.get(i)};
            arrayList.add(s);
        }
        return arrayList;
    }
    /**
     * Same row shape as getExistencia, but the brand, provider and model columns are fixed texts.
     * The parsed Marca, Alias and Modelo values are not used.
     */
    private ArrayList<String[]> getExistencia_SINMARCAS(){
        ArrayList<String[]>arrayList = new ArrayList<>();
        for(int i=0;i<arrayProducto.size();i++){

            String[] s = {arrayProducto.get(i),"Sin marcas","Sin provedores","Sin modelos",arrayDescripcion_Existencia.get(i),arrayExistencia.get(i),arrayExistencia_Minima.get(i)};
            arrayList.add(s);
        }
        return arrayList;
    }

    /**
     * Calls PlantillaPDF in its required order: open, metadata, title and paragraphs, table,
     * close, then view.
     */
    public void creaPDFExistencia(){

        plantillaPDF = new PlantillaPDF(activity,"Reporte Existencias Proveedores General");
        plantillaPDF.openDocument();
        plantillaPDF.addMetaData("ReporteAdmin","Reporte","Autor");
        // The date in the title comes from the HoraInternetManager singleton.
        plantillaPDF.addTitle("Reporte existencia",shortText,HoraInternetManager.getInstancia().obtenerFechaFormateada());
        plantillaPDF.addParagraph(longText);
        plantillaPDF.addParagraph(longText);
        plantillaPDF.createTable(headerExistencia,getExistencia());
        plantillaPDF.closeDocument();
        plantillaPDF.viewPDF();

    }
    public void creaPDFExistencia_Sinmarcas(){

        // Same steps as creaPDFExistencia, with a different document name and the placeholder
        // rows.
        plantillaPDF = new PlantillaPDF(activity,"Reporte Existencias Proveedores Sin Existencia");
        plantillaPDF.openDocument();
        plantillaPDF.addMetaData("ReporteAdmin","Reporte","Autor");
        plantillaPDF.addTitle("Reporte existencia",shortText,HoraInternetManager.getInstancia().obtenerFechaFormateada());
        plantillaPDF.addParagraph(longText);
        plantillaPDF.addParagraph(longText);
        plantillaPDF.createTable(headerExistencia,getExistencia_SINMARCAS());
        plantillaPDF.closeDocument();
        plantillaPDF.viewPDF();

    }
}
