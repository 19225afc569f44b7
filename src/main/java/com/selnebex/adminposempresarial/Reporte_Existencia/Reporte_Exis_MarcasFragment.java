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

import androidx.annotation.NonNull;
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reporte_Exis_MarcasFragment extends Fragment {

    private ObtenerWebService hiloconexion;
    private Button botonmarca;
    private String Smarca;
    private Spinner spinner_marca;
    private final String IP= "https://servidor.example/wbsEmpresarial";
    private final String GET_Existencia= IP+"/Reportes_Existencias.php?";
    private final ArrayList<String> array_marca = new ArrayList<>();
    private Activity activity;
    public static BottomSheetBehavior bottomSheetBehavior;
    private int boton;

    private ArrayList<String> arrayProducto;
    private ArrayList<String> arrayProveedor;
    private ArrayList<String> arrayMarca;
    private ArrayList<String> arrayModelo;
    private ArrayList<String> arrayDescripcion_Existencia;
    private ArrayList<String> arrayExistencia;
    private ArrayList<String> arrayExistencia_Minima;
    private String basedatos;
    private String modo;
    private final String shortText="";
    private final String longText="";
    private PlantillaPDF plantillaPDF;
    private final String[] headerExistencia = new String[]{"Producto", "Marca","Proveedor", "Modelo", "Nombre Producto", "Existencia", "Existencia/Min"};


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View views= inflater.inflate(R.layout.fragment_reporte__exis__marcas,container, false);

        activity = getActivity();

        botonmarca =views.findViewById(R.id.botonmarca);

        spinner_marca=views.findViewById(R.id.spinner_marca);

        // Every request sends this value, and it is read from the hosting activity's intent
        // extras.
        basedatos = activity.getIntent().getExtras().getString("basedatos");

        LinearLayout bottomSheet_reporte = views.findViewById(R.id.Bottom_sheet_reporte);
        // A static field, so it always refers to the bottom sheet of the most recently created
        // view of this fragment.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet_reporte);

        views.findViewById(R.id.Sin_Exist).setOnClickListener(view -> {

            modo="sinE";
            if(boton==1){

                if(!array_marca.isEmpty()){
                    int posicionMarca = spinner_marca.getSelectedItemPosition();

                    Smarca = array_marca.get(posicionMarca);
                    hiloconexion = new ObtenerWebService();
                    // The query string is built by plain concatenation of brand ID, modo and
                    // basedatos. The "2" routes the request to the stock step of doInBackground.
                    hiloconexion.execute(GET_Existencia+"Marca="+Smarca+"&modo="+ modo+"&basedatos="+basedatos,"2");

                }

            }else{
                hiloconexion = new ObtenerWebService();
                hiloconexion.execute(GET_Existencia+"Marca=todos"+"&modo="+ modo+"&basedatos="+basedatos,"2");
            }

        });

        views.findViewById(R.id.Exist_Generales).setOnClickListener(view -> {

            modo="general";
            if(boton==1){

                int posicionMarca = spinner_marca.getSelectedItemPosition();

                // The spinner position is used directly as an index into array_marca. This relies
                // on the same-order fill done in step 1.
                Smarca = array_marca.get(posicionMarca);

                if(!Smarca.isEmpty()){
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_Existencia+"Marca="+Smarca+"&modo="+ modo+"&basedatos="+basedatos,"2");
                    System.out.println(Smarca);
                    System.out.println(Smarca);
                }
            }else{
                hiloconexion = new ObtenerWebService();
                hiloconexion.execute(GET_Existencia+"Marca=todos"+"&modo="+ modo+"&basedatos="+basedatos,"2");
            }

        });

        views.findViewById(R.id.Exist_Positivas).setOnClickListener(view -> {

            modo="positivo";
            if(boton==1){

                int posicionMarca = spinner_marca.getSelectedItemPosition();

                Smarca = array_marca.get(posicionMarca);

                if(!Smarca.isEmpty()){
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_Existencia+"Marca="+Smarca+"&modo="+ modo+"&basedatos="+basedatos,"2");
                }
            }else{
                hiloconexion = new ObtenerWebService();
                hiloconexion.execute(GET_Existencia+"Marca=todos"+"&modo="+ modo+"&basedatos="+basedatos,"2");
            }


        });

        views.findViewById(R.id.Exist_Negativas).setOnClickListener(view -> {
            modo="negativo";
            if(boton==1){

                int posicionMarca = spinner_marca.getSelectedItemPosition();

                Smarca = array_marca.get(posicionMarca);

                if(!Smarca.isEmpty()){
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_Existencia+"Marca="+Smarca+"&modo="+ modo+"&basedatos="+basedatos,"2");
                }
            }else{
                hiloconexion = new ObtenerWebService();
                hiloconexion.execute(GET_Existencia+"Marca=todos"+"&modo="+ modo+"&basedatos="+basedatos,"2");
            }


        });

        botonmarca.setOnClickListener(view -> {
            boton=1;
            // The sheet only opens once this view's spinner shows the brands, so a report tap
            // always finds the picked brand's ID.
            if(array_marca.isEmpty() || spinner_marca.getAdapter() == null){
                Toast.makeText(activity.getApplicationContext(), "No contiene ninguna marca", Toast.LENGTH_SHORT).show();
            }
            else{

                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            }
        });

        // Loads the brands each time the view is created. Through aux=1, step "1" replaces
        // array_marca and sets the spinner adapter together, on the UI thread.
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute(IP+"/Get_Marcas.php?basedatos="+basedatos,"1"); // Parámetros que recibe doInBackground

        return views;
    }

    /**
     * Column order must match headerExistencia: Producto, Marca, Proveedor, Modelo, Nombre
     * Producto, Existencia, Existencia/Min. Marca therefore comes before Proveedor here, unlike
     * the fill order. All seven lists are filled in one loop, so they share arrayProducto's
     * length.
     */
    private ArrayList<String[]> getExistencia() {
        ArrayList<String[]> existencia = new ArrayList<>();

        for (int i = 0; i< arrayProducto.size(); i++){
            String[] existeR  ={arrayProducto.get(i),arrayMarca.get(i),arrayProveedor.get(i), arrayModelo.get(i),arrayDescripcion_Existencia.get(i),arrayExistencia.get(i), arrayExistencia_Minima.get(i)};
            existencia.add(existeR);
        }
        return existencia;
    }

    /**
     * Same column layout as getExistencia, but the brand, supplier and model columns get fixed
     * texts, and those three lists are not read.
     */
    private ArrayList<String[]> getExistencia_SINMARCAS() {
        ArrayList<String[]> existencia = new ArrayList<>();

        for (int i = 0; i< arrayProducto.size(); i++){
            String[] existeR  ={arrayProducto.get(i),"Sin marcas","Sin provedores", "Sin modelos",arrayDescripcion_Existencia.get(i),arrayExistencia.get(i), arrayExistencia_Minima.get(i)};
            existencia.add(existeR);
        }
        return existencia;
    }

    /**
     * Reads the seven lists, so call it only after copiarListas has handed it a step 2 or 3
     * request's rows.
     */
    public void creaPDFExistencia(){
        plantillaPDF = new PlantillaPDF(activity,"Reporte Existencias Marcas General");
        plantillaPDF.openDocument();
        plantillaPDF.addMetaData("ReporteAdmin", "Reporte", "Mario");
        // The report date comes from HoraInternetManager instead of the device clock.
        plantillaPDF.addTitle("Reporte existencia", shortText, HoraInternetManager.getInstancia().obtenerFechaFormateada());
        plantillaPDF.addParagraph(longText);
        plantillaPDF.addParagraph(longText);
        plantillaPDF.createTable(headerExistencia, getExistencia());
        plantillaPDF.closeDocument();
        plantillaPDF.viewPDF();
    }

    public void creaPDFExistencia_Sinmarcas(){
        plantillaPDF = new PlantillaPDF(activity,"Reporte Existencias Marcas General Sin Existencia");
        plantillaPDF.openDocument();
        plantillaPDF.addMetaData("ReporteAdmin", "Reporte", "Mario");
        plantillaPDF.addTitle("Reporte existencia", shortText, HoraInternetManager.getInstancia().obtenerFechaFormateada());
        plantillaPDF.addParagraph(longText);
        plantillaPDF.addParagraph(longText);
        plantillaPDF.createTable(headerExistencia, getExistencia_SINMARCAS());
        plantillaPDF.closeDocument();
        plantillaPDF.viewPDF();
    }

    /**
     * Background request whose second parameter picks the step: "1" loads the brand list, "2"
     * loads stock rows for a PDF built in onPostExecute, and "3" loads stock rows and builds the
     * placeholder-column PDF in the background. The step leaves a code in aux, and onPostExecute
     * reads it on the UI thread to choose what to show.
     */
    public class ObtenerWebService extends AsyncTask <String,Void,String> {
        ArrayAdapter<String> marcas_adapt ;
        ArrayList<String>general;
        ArrayList<String> marcas_id;
        // Each task fills its own lists, and copiarListas hands them to the fragment on use.
        ArrayList<String> arrayProducto,arrayMarca,arrayModelo,arrayProveedor,arrayDescripcion_Existencia,arrayExistencia,arrayExistencia_Minima;
        String aux_b;
        int aux;

        private void copiarListas() {
            Reporte_Exis_MarcasFragment.this.arrayProducto=arrayProducto;
            Reporte_Exis_MarcasFragment.this.arrayMarca=arrayMarca;
            Reporte_Exis_MarcasFragment.this.arrayModelo=arrayModelo;
            Reporte_Exis_MarcasFragment.this.arrayProveedor=arrayProveedor;
            Reporte_Exis_MarcasFragment.this.arrayDescripcion_Existencia=arrayDescripcion_Existencia;
            Reporte_Exis_MarcasFragment.this.arrayExistencia=arrayExistencia;
            Reporte_Exis_MarcasFragment.this.arrayExistencia_Minima=arrayExistencia_Minima;
        }


        @Override
        protected  String doInBackground(String... params) {

            String cadena = params[0];
            URL url = null; // Url de donde queremos obtener información
            String devuelve = "";
            int paso_1=1;
            int paso_2=2;
            int paso_3=3;


            //Marcas
            if(Integer.parseInt(params[1])==paso_1)
            {

                HttpURLConnection con = null;
                try {
                    url = new URL(cadena);
                    // The connection is wrapped with Firebase Performance so the request is
                    // recorded as a network trace.
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = con.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    // The body is read only on HTTP 200. Any other code skips parsing and leaves
                    // aux unchanged.
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(con.getInputStream());  // preparo la cadena de entrada

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // una cadena de entrada en formato bufferedReader
                        // Recorro el bufferedReader línea a línea, lo introduzco en un String, y lo introduzco a un StringBuilder

                        String line;

                        while ((line = reader.readLine()) != null) {
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        }
                        reader.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena

                        //Accedemos al vector de resultados

                        JSONArray resultJSON = respuestaJSON.getJSONArray("Marcas");

                        general= new ArrayList<>();
                        marcas_id = new ArrayList<>();

                        // IDs go to marcas_id and descriptions to general at the same index, and
                        // onPostExecute puts the IDs in array_marca. The spinner shows general, so
                        // a spinner position is also the index of that brand's ID in array_marca.
                        for (int i=0; i < resultJSON.length(); i++)
                        {
                            //Llenamos las marcas para el spinner
                            marcas_id.add(resultJSON.getJSONObject(i).getString("ID"));
                            general.add(resultJSON.getJSONObject(i).getString("Descripcion"));
                        }

                        // The adapter is built here but attached in onPostExecute, because views
                        // may only be touched on the UI thread.
                        marcas_adapt = new ArrayAdapter<>(activity,R.layout.spinner_item_datos,general);

                        aux=paso_1;


                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a malformed brand reply, code 5 re-enables the brand button instead of
                    // filling the spinner.
                    aux=5;
                } finally {
                    if (con != null) con.disconnect();
                }

                return devuelve;
            }


            //Obtener Existencias
            if(Integer.parseInt(params[1])==paso_2)
            {


                HttpURLConnection con = null;
                try {
                    url = new URL(cadena);
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = con.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(con.getInputStream());  // preparo la cadena de entrada

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // una cadena de entrada en formato bufferedReader
                        // Recorro el bufferedReader línea a línea, lo introduzco en un String, y lo introduzco a un StringBuilder

                        String line;

                        while ((line = reader.readLine()) != null) {
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        }
                        reader.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena

                        //Accedemos al vector de resultados

                        JSONArray resultJSON = respuestaJSON.getJSONArray("Existencias");

                        // Fresh lists for each request, so rows from an earlier report are not
                        // mixed in.
                        arrayProducto = new ArrayList<>();
                        arrayMarca = new ArrayList<>();
                        arrayModelo = new ArrayList<>();
                        arrayProveedor = new ArrayList<>();
                        arrayDescripcion_Existencia = new ArrayList<>();
                        arrayExistencia = new ArrayList<>();
                        arrayExistencia_Minima = new ArrayList<>();


                        for (int i=0; i < resultJSON.length(); i++)
                        {
                            arrayProducto.add(resultJSON.getJSONObject(i).getString("Producto"));
                            aux_b=resultJSON.getJSONObject(i).getString("Producto");
                            arrayMarca.add(resultJSON.getJSONObject(i).getString("Marca"));
                            arrayProveedor.add(resultJSON.getJSONObject(i).getString("Alias"));
                            arrayModelo.add(resultJSON.getJSONObject(i).getString("Modelo"));
                            arrayDescripcion_Existencia.add(resultJSON.getJSONObject(i).getString("Descripcion"));
                            // Only the two quantity columns go through
                            // Herramientas.StringFormatterNumber. The text columns are stored as
                            // received.
                            arrayExistencia.add(Herramientas.StringFormatterNumber(resultJSON.getJSONObject(i).getString("Existencia")));
                            arrayExistencia_Minima.add(Herramientas.StringFormatterNumber(resultJSON.getJSONObject(i).getString("Minimo")));
                            // Every row overwrites devuelve, so the task result is the Mensaje of
                            // the last row. onPostExecute compares it with a fixed text to decide
                            // between a toast and the PDF.
                            devuelve = resultJSON.getJSONObject(i).getString("Mensaje");

                        }

                        // Set only after every row has been parsed. A JSONException jumps to aux=3
                        // instead, which shows the no-stock toast, naming negative stock only when
                        // modo was negativo.
                        aux= 6;

                    }else{
                        aux=7;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    aux=7;
                } catch (JSONException e) {
                    e.printStackTrace();
                    aux=3;
                } finally {
                    if (con != null) con.disconnect();
                }

                return devuelve;
            }

            //Obtener Existencias y generar pdf sin marcas
            if(Integer.parseInt(params[1])==paso_3)
            {


                HttpURLConnection con = null;
                try {
                    url = new URL(cadena);
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = con.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(con.getInputStream());  // preparo la cadena de entrada

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // una cadena de entrada en formato bufferedReader
                        // Recorro el bufferedReader línea a línea, lo introduzco en un String, y lo introduzco a un StringBuilder

                        String line;

                        while ((line = reader.readLine()) != null) {
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        }
                        reader.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena

                        //Accedemos al vector de resultados

                        JSONArray resultJSON = respuestaJSON.getJSONArray("Existencias");

                        arrayProducto = new ArrayList<>();
                        arrayMarca = new ArrayList<>();
                        arrayModelo = new ArrayList<>();
                        arrayProveedor = new ArrayList<>();
                        arrayDescripcion_Existencia = new ArrayList<>();
                        arrayExistencia = new ArrayList<>();
                        arrayExistencia_Minima = new ArrayList<>();



                        for (int i=0; i< resultJSON.length(); i++)
                        {
                            arrayProducto.add(resultJSON.getJSONObject(i).getString("Producto"));

                            arrayMarca.add(resultJSON.getJSONObject(i).getString("Marca"));
                            arrayProveedor.add(resultJSON.getJSONObject(i).getString("Alias"));
                            arrayModelo.add(resultJSON.getJSONObject(i).getString("Modelo"));
                            arrayDescripcion_Existencia.add(resultJSON.getJSONObject(i).getString("Descripcion"));
                            arrayExistencia.add(Herramientas.StringFormatterNumber(resultJSON.getJSONObject(i).getString("Existencia")));
                            arrayExistencia_Minima.add(Herramientas.StringFormatterNumber(resultJSON.getJSONObject(i).getString("Minimo")));

                        }

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) con.disconnect();
                }
                //Generar pdf Reporte sin marcas
                if(arrayProducto==null||arrayProducto.size()==0){

                    aux=4;

                }else{

                    copiarListas();
                    creaPDFExistencia_Sinmarcas();

                    // The lists are released once the PDF is built.
                    arrayMarca = null;
                    arrayProducto = null;
                    arrayProveedor = null;
                    arrayModelo = null;
                    arrayDescripcion_Existencia = null;
                    arrayExistencia = null;
                    arrayExistencia_Minima = null;
                    copiarListas();
                }

                return devuelve;
            }

            return null;
        }


        @Override
        protected void onPostExecute(String result) {

            // aux codes: 1 brands ready, 3 parse error in step 2, 4 step 3 found no rows, 5 parse
            // error in step 1, 6 step 2 rows loaded, 7 step 2 request failed. A fresh task starts
            // with aux at 0, so in step 1 a non-200 reply or an IOException leaves it at 0 and no
            // case runs.
            switch (aux) {

                case 1:
                    array_marca.clear();
                    array_marca.addAll(marcas_id);
                    spinner_marca.setAdapter(marcas_adapt);
                    break;

                case 3:
                    Toast.makeText(activity.getApplicationContext(), "negativo".equals(modo) ? "No hay existencias negativas" : "No hay existencias", Toast.LENGTH_SHORT).show();
                    break;

                case 4:
                    Toast.makeText(activity, "No hay existencias", Toast.LENGTH_SHORT).show();
                    break;

                case 5:
                    botonmarca.setEnabled(true);
                    break;

                case 6:
                    // Exact text match. With an empty Existencias array devuelve stays "", so this
                    // branch goes on to build a PDF with no rows.
                    if(result.equals("No hay productos de esa marca")){
                        Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
                    }else{
                        //Generar pdf Reporte general
                        copiarListas();
                        creaPDFExistencia();

                        // Released after the PDF, as in step 3.
                        arrayMarca = null;
                        arrayProducto = null;
                        arrayProveedor = null;
                        arrayModelo = null;
                        arrayDescripcion_Existencia = null;
                        arrayExistencia = null;
                        arrayExistencia_Minima = null;
                        copiarListas();
                    }

                    break;

                case 7:
                    Toast.makeText(activity, "No se pudo obtener el reporte", Toast.LENGTH_SHORT).show();
                    break;


            }

        }

    }


}
