/*
 * Builds stock reports as PDFs from a web service and shows them inside an Android fragment. When
 * the view is created, a background task fetches the brand list. On the UI thread it then puts the
 * brand descriptions into a spinner and the matching brand IDs into array_marca. Each of four mode
 * buttons in a bottom sheet sets modo and starts a stock request, either for the spinner's
 * selected brand when boton is 1 or for all brands. ObtenerWebService parses the JSON reply into
 * its own parallel lists and records the outcome in aux; onPostExecute then either shows a toast
 * or hands the lists to the fragment with copiarListas and builds the PDF table from them.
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reporte_Exis_GeneralFragment extends Fragment {
    private Activity activity;
    /**
     * The seven report lists are parallel, so index i across all of them forms one table row;
     * array_marca instead holds brand IDs in spinner order.
     */
    private ArrayList<String> arrayProducto,arrayMarca,arrayModelo,arrayProveedor, array_marca,arrayDescripcion_Existencia,arrayExistencia,arrayExistencia_Minima;
    /**
     * A value of 1 makes the mode buttons request the spinner's selected brand; any other value,
     * including the initial 0 and the 2 set by botontodos, requests every brand.
     */
    private int boton;
    /**
     * modo is sent as the report mode in each stock request and is read again in onPostExecute to
     * word the "no stock" toast.
     */
    private String basedatos,Smarca,modo;
    private Button botonmarca;
    private Spinner spinner_marca;
    /**
     * Static, so each onCreateView replaces it with the sheet of the view it just inflated.
     */
    public static BottomSheetBehavior bottomSheetBehavior;
    private final String shortText="";
    private final String longText="";
    private final String IP="https://www.tienda-reportes.example/wbsEmpresarial";
    /**
     * Ends with "?", so each click handler appends its query pairs directly to it.
     */
    private final String GET_Existencia=IP+"/Reportes_Existencias.php?";
    private PlantillaPDF plantillaPDF;
    private ObtenerWebService hiloconexion;
    /**
     * Column order matches the order in which getExistencia and getExistencia_SINMARCAS fill each
     * row array.
     */
    private final String[] headerExistencia = new String[]{"Producto","Marca","Proveedor","Modelo", "Nombre Producto","Existencia","Existencia/Min"};

    /**
     * array_marca is created here, before any task runs, so case 1 in onPostExecute can clear and
     * refill it and the click handlers can test or index it.
     */
    public Reporte_Exis_GeneralFragment() {
        array_marca=new ArrayList<>();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reporte__exis__general, container, false);
        activity=getActivity();

        Button botontodos=v.findViewById(R.id.buttonTodasExistencias);
        botonmarca=v.findViewById(R.id.botonmarca);
        spinner_marca=v.findViewById(R.id.spinner_marca);



        // The hosting activity must start with a "basedatos" extra; its value is appended to every
        // request, brands and stock alike.
        basedatos=activity.getIntent().getExtras().getString("basedatos");
        LinearLayout llbottomSheet = v.findViewById(R.id.Bottom_sheet_reporte);
        // The bottom sheet holds the four mode buttons; botontodos opens it.
        bottomSheetBehavior = BottomSheetBehavior.from(llbottomSheet);
        // Sin_Exist sends modo "sinE". Unlike the other three handlers, it checks array_marca for
        // emptiness before indexing it and sends nothing if no brands were loaded.
        v.findViewById(R.id.Sin_Exist).setOnClickListener(l -> {
            modo="sinE";
            if(boton==1) {
                if (!array_marca.isEmpty()){
                    // Spinner position and array_marca index line up, so position 2, for example,
                    // selects the third brand ID received.
                    int posicion=spinner_marca.getSelectedItemPosition();
                    Smarca=array_marca.get(posicion);
                    hiloconexion= new ObtenerWebService();
                    // The second argument "2" selects the stock-report branch of doInBackground.
                    // The URL becomes GET_Existencia, then "Marca=" plus the brand ID, then
                    // "&modo=sinE&basedatos=" plus the database name.
                    hiloconexion.execute(GET_Existencia+"Marca="+Smarca+"&modo="+modo+"&basedatos="+basedatos,"2");
                }
            }else{
                hiloconexion= new ObtenerWebService();
                hiloconexion.execute(GET_Existencia+"Marca=todos&modo="+modo+"&basedatos="+basedatos,"2"); }
        });
        // Exist_Generales sends modo "general". It tests the selected ID for emptiness after
        // indexing array_marca, rather than testing the list.
        v.findViewById(R.id.Exist_Generales).setOnClickListener(v2 -> {
            modo="general";
            if(boton==1) {
                int posicion=spinner_marca.getSelectedItemPosition();
                Smarca=array_marca.get(posicion);
                if (!Smarca.isEmpty()){
                    hiloconexion= new ObtenerWebService();
                    hiloconexion.execute(GET_Existencia+"Marca="+Smarca+"&modo="+modo+"&basedatos="+basedatos,"2");
                    System.out.println(Smarca );
                    System.out.println(Smarca);
                }
            }else{
                hiloconexion= new ObtenerWebService();
                hiloconexion.execute(GET_Existencia+"Marca=todos&modo="+modo+"&basedatos="+basedatos,"2"); }

        });

        // Exist_Positivas follows the same pattern with modo "positivo".
        v.findViewById(R.id.Exist_Positivas).setOnClickListener(v3 -> {
            modo="positivo";
            if(boton==1) {
                int posicion=spinner_marca.getSelectedItemPosition();
                Smarca=array_marca.get(posicion);
                if (!Smarca.isEmpty()){
                    hiloconexion= new ObtenerWebService();
                    hiloconexion.execute(GET_Existencia+"Marca="+Smarca+"&modo="+modo+"&basedatos="+basedatos,"2");
                }
            }else{
                hiloconexion= new ObtenerWebService();
                hiloconexion.execute(GET_Existencia+"Marca=todos&modo="+modo+"&basedatos="+basedatos,"2"); }
        });

        // Exist_Negativas uses modo "negativo", the only mode that changes the wording of the case
        // 3 toast.
        v.findViewById(R.id.Exist_Negativas).setOnClickListener(v4 -> {
            modo="negativo";
            if(boton==1) {
                int posicion=spinner_marca.getSelectedItemPosition();
                Smarca=array_marca.get(posicion);
                if (!Smarca.isEmpty()){
                    hiloconexion= new ObtenerWebService();
                    hiloconexion.execute(GET_Existencia+"Marca="+Smarca+"&modo="+modo+"&basedatos="+basedatos,"2"); }
            }else{
                hiloconexion= new ObtenerWebService();
                hiloconexion.execute(GET_Existencia+"Marca=todos&modo="+modo+"&basedatos="+basedatos,"2"); }
        });

        // Setting boton to 2 makes every later mode tap request all brands, and the sheet is
        // expanded so a mode can be picked.
        botontodos.setOnClickListener( l ->{
            boton=2;
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        // Type "1" loads the brand list; the spinner and array_marca are filled only when this
        // task reaches onPostExecute.
        hiloconexion= new ObtenerWebService();
        hiloconexion.execute("https://www.tienda-reportes.example/wbsEmpresarial/Get_Marcas.php?basedatos="+basedatos,"1");
        return v;
    }

    /**
     * Walks the parallel lists by index up to arrayProducto.size(). They were filled in the same
     * loop iteration, so they have equal length. Each row is {Producto, Marca, Alias, Modelo,
     * Descripcion, Existencia, Minimo}, matching headerExistencia.
     */
    private ArrayList<String[]> getExistencia (){
        final ArrayList<String[]> rows = new ArrayList<>();

            for (int i = 0; i < arrayProducto.size(); i++) {
                rows.add(new String[]{arrayProducto.get(i),arrayMarca.get(i),arrayProveedor.get(i),arrayModelo.get(i),arrayDescripcion_Existencia.get(i),arrayExistencia.get(i),arrayExistencia_Minima.get(i)});}
        return rows;
    }
    /**
     * Same row layout, but the brand, provider and model columns are replaced with fixed text,
     * while product, description, stock and minimum come from the lists.
     */
    private ArrayList<String[]> getExistencia_SINMARCAS (){
        final ArrayList<String[]> rows = new ArrayList<>();
            for (int i = 0; i < arrayProducto.size(); i++) {
                rows.add(new String[]{arrayProducto.get(i),"Sin marcas","Sin provedores","Sin modelos",arrayDescripcion_Existencia.get(i),arrayExistencia.get(i),arrayExistencia_Minima.get(i)});}
        return rows;
    }
    /**
     * Reads the fragment's lists through getExistencia, so copiarListas must have run first.
     * openDocument comes before any content is added, closeDocument comes before viewPDF, and the
     * two empty paragraphs only add space under the title, which carries a date from
     * HoraInternetManager.
     */
    public void creaPDFExistencia (){
        String fileName = "Reporte de Existencias General";
        plantillaPDF = new PlantillaPDF(activity, fileName);
        plantillaPDF.openDocument();
        plantillaPDF.addMetaData("ReporteAdmin", "Reporte", "Usuario");
        plantillaPDF.addTitle("Reporte existencia","",HoraInternetManager.getInstancia().obtenerFechaFormateada());
        plantillaPDF.addParagraph("");
        plantillaPDF.addParagraph("");
        plantillaPDF.createTable(headerExistencia, getExistencia());
        plantillaPDF.closeDocument();
        plantillaPDF.viewPDF();
    }
    /**
     * Same PDF sequence under a different file name, using the placeholder rows from
     * getExistencia_SINMARCAS.
     */
    public void creaPDFExistencia_Sinmarcas (){
        String fileName = "Reporte de Existencias General Sin Existencias";
        plantillaPDF = new PlantillaPDF(activity, fileName);
        plantillaPDF.openDocument();
        plantillaPDF.addMetaData("ReporteAdmin", "Reporte", "Usuario");
        plantillaPDF.addTitle("Reporte existencia","",HoraInternetManager.getInstancia().obtenerFechaFormateada());
        plantillaPDF.addParagraph("");
        plantillaPDF.addParagraph("");
        plantillaPDF.createTable(headerExistencia, getExistencia_SINMARCAS());
        plantillaPDF.closeDocument();
        plantillaPDF.viewPDF();
    }

    /**
     * params[0] is the full URL and params[1] is the request type, "1", "2" or "3". The returned
     * string is the last stock row's Mensaje for type 2, an empty string for type 3 or a failed
     * type 1 or 2 request, and null for any other type.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {
        /**
         * Built in doInBackground but attached to the spinner only in onPostExecute, on the UI
         * thread.
         */
        ArrayAdapter<String> marcas_adapt;
        ArrayList<String> general;
        ArrayList<String> marcas_id;
        // Each task fills its own lists, and copiarListas hands them to the fragment on use.
        ArrayList<String> arrayProducto,arrayMarca,arrayModelo,arrayProveedor,arrayDescripcion_Existencia,arrayExistencia,arrayExistencia_Minima;

        /**
         * Outcome code passed from doInBackground to onPostExecute. It starts at 0 for each new
         * task, since every request creates a new ObtenerWebService.
         */
        int aux;
        /**
         * Set to each row's Producto in the type 2 loop, so after it the field holds the last
         * product read.
         */
        String aux_b;

        /**
         * Assigns references, so the fragment and the task point at the same list objects; calling
         * it after the task fields are set to null clears the fragment's fields too.
         */
        private void copiarListas() {
            Reporte_Exis_GeneralFragment.this.arrayProducto=arrayProducto;
            Reporte_Exis_GeneralFragment.this.arrayMarca=arrayMarca;
            Reporte_Exis_GeneralFragment.this.arrayModelo=arrayModelo;
            Reporte_Exis_GeneralFragment.this.arrayProveedor=arrayProveedor;
            Reporte_Exis_GeneralFragment.this.arrayDescripcion_Existencia=arrayDescripcion_Existencia;
            Reporte_Exis_GeneralFragment.this.arrayExistencia=arrayExistencia;
            Reporte_Exis_GeneralFragment.this.arrayExistencia_Minima=arrayExistencia_Minima;
        }
        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            // A non-numeric type makes parseInt throw NumberFormatException.
            int tipo = Integer.parseInt(params[1]);
            String cadena="";
            if(tipo == 1) {
                HttpURLConnection urlConnection = null;
                try {
                    URL destino = new URL(url);
                    // The connection is wrapped for Firebase Performance monitoring and cast back
                    // to HttpURLConnection.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(destino.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    // getResponseCode sends the request; the body is read only on HTTP 200.
                    int statusCode = urlConnection.getResponseCode();

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new BufferedInputStream(urlConnection.getInputStream())));

                        String line;
                        StringBuilder result = new StringBuilder();
                        // readLine drops line breaks, so the body is joined into one string, which
                        // does not matter for JSON parsing.
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        bufferedReader.close();

                        // Expects an object with a "Marcas" array whose elements have "ID" and
                        // "Descripcion". A missing key throws JSONException and sets aux to 5.
                        JSONObject respJSON = new JSONObject(result.toString());
                        JSONArray marcasJSON = respJSON.getJSONArray("Marcas");
                        general = new ArrayList<>();
                        marcas_id = new ArrayList<>();
                        for (int i = 0; i < marcasJSON.length(); i++) {
                            // marcas_id (IDs) and general (descriptions) are filled in the same
                            // order, and onPostExecute copies the IDs into array_marca. A spinner
                            // position therefore indexes the matching brand ID.
                            marcas_id.add(marcasJSON.getJSONObject(i).getString("ID"));
                            general.add(marcasJSON.getJSONObject(i).getString("Descripcion"));
                        }

                        marcas_adapt = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, general);
                        aux = 1;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    aux = 5;
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }

            }else if(Integer.parseInt(params[1])==2) {
                HttpURLConnection urlConnection = null;
                try {
                    URL destino = new URL(url);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(destino.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int statusCode = urlConnection.getResponseCode();

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new BufferedInputStream(urlConnection.getInputStream())));

                        String line;
                        StringBuilder result = new StringBuilder();
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        bufferedReader.close();

                        JSONObject respJSON = new JSONObject(result.toString());
                        JSONArray existenciasJSON = respJSON.getJSONArray("Existencias");

                        // New lists for each task, so rows from an earlier report are never mixed
                        // into this one.
                        arrayProducto = new ArrayList<>();
                        arrayMarca = new ArrayList<>();
                        arrayModelo = new ArrayList<>();
                        arrayProveedor = new ArrayList<>();
                        arrayDescripcion_Existencia = new ArrayList<>();
                        arrayExistencia = new ArrayList<>();
                        arrayExistencia_Minima = new ArrayList<>();

                        // Each iteration appends to all seven lists, so they stay the same length.
                        // A missing key in a later row throws partway through the loop and sets
                        // aux to 3, and those lists are never handed to the fragment.
                        for (int i = 0; i < existenciasJSON.length(); i++) {
                            arrayProducto.add(existenciasJSON.getJSONObject(i).getString("Producto"));
                            aux_b=existenciasJSON.getJSONObject(i).getString("Producto");
                            arrayMarca.add(existenciasJSON.getJSONObject(i).getString("Marca"));
                            arrayProveedor.add(existenciasJSON.getJSONObject(i).getString("Alias"));
                            arrayModelo.add(existenciasJSON.getJSONObject(i).getString("Modelo"));
                            arrayDescripcion_Existencia.add(existenciasJSON.getJSONObject(i).getString("Descripcion"));
                            arrayExistencia.add(Herramientas.StringFormatterNumber(existenciasJSON.getJSONObject(i).getString("Existencia")));
                            arrayExistencia_Minima.add(Herramientas.StringFormatterNumber(existenciasJSON.getJSONObject(i).getString("Minimo")));
                            // Overwritten on every row, so the returned text is the last row's
                            // Mensaje. With an empty array, cadena stays "" and aux is still 6, so
                            // onPostExecute builds a PDF with an empty table.
                            cadena = existenciasJSON.getJSONObject(i).getString("Mensaje");

                        }
                        aux = 6;
                    }else{
                        // A non-200 status and an IOException are both reported with the same
                        // toast.
                        aux = 7;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    aux = 7;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any parse failure in the stock report is reported with a "no stock" toast,
                    // naming negative stock only when modo was negativo.
                    aux = 3;
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
            }else if(Integer.parseInt(params[1])==3){
                HttpURLConnection urlConnection = null;
                try {
                    URL destino = new URL(url);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(destino.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int statusCode = urlConnection.getResponseCode();

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new BufferedInputStream(urlConnection.getInputStream())));

                        String line;
                        StringBuilder result = new StringBuilder();
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        bufferedReader.close();

                        JSONObject respJSON = new JSONObject(result.toString());
                        JSONArray existenciasJSON = respJSON.getJSONArray("Existencias");

                        arrayProducto = new ArrayList<>();
                        arrayMarca = new ArrayList<>();
                        arrayModelo = new ArrayList<>();
                        arrayProveedor = new ArrayList<>();
                        arrayDescripcion_Existencia = new ArrayList<>();
                        arrayExistencia = new ArrayList<>();
                        arrayExistencia_Minima = new ArrayList<>();

                            for (int i = 0; i < existenciasJSON.length(); i++) {
                                arrayProducto.add(existenciasJSON.getJSONObject(i).getString("Producto"));
                                arrayMarca.add(existenciasJSON.getJSONObject(i).getString("Marca"));
                                arrayProveedor.add(existenciasJSON.getJSONObject(i).getString("Alias"));
                                arrayModelo.add(existenciasJSON.getJSONObject(i).getString("Modelo"));
                                arrayDescripcion_Existencia.add(existenciasJSON.getJSONObject(i).getString("Descripcion"));
                                arrayExistencia.add(Herramientas.StringFormatterNumber (existenciasJSON.getJSONObject(i).getString("Existencia")));
                                arrayExistencia_Minima.add(Herramientas.StringFormatterNumber(existenciasJSON.getJSONObject(i).getString("Minimo")));
                            }


                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                // arrayProducto is still null after a non-200 status or a failure before the lists
                // are created, and empty for an empty array; both give aux 4. Rows added before a
                // mid-loop exception still go into the PDF.
                if(arrayProducto==null ||  arrayProducto.size()==0){
                    aux=4;
                }else{
                    // The fragment keeps its references after the task fields are set to null
                    // below, because copiarListas is not called again on this path.
                    copiarListas();
                    creaPDFExistencia_Sinmarcas();
                    arrayMarca=null;
                    arrayProducto=null;
                    arrayProveedor=null;
                    arrayModelo=null;
                    arrayDescripcion_Existencia=null;
                    arrayExistencia=null;
                    arrayExistencia_Minima=null;
                }

                // Type 3 always returns an empty string, whatever happened above.
                cadena="";
            }else{
                // aux stays 0 here, so onPostExecute matches no case and does nothing.
                return null;
            }
            return cadena;
        }
        @Override
        protected void onPostExecute(String produ) {
            // aux carries the outcome of doInBackground to the UI thread. 1 means brands loaded, 5
            // means the brand JSON failed to parse, 6 means stock rows loaded, 3 means the stock
            // JSON failed to parse, 4 means type 3 produced no rows, and 7 means the stock request
            // failed. For the brand list, a non-200 status or an IOException leaves aux at its
            // initial 0, and no case handles that.
            switch(aux){
                case 1:
                    // Clearing before addAll keeps array_marca the same length and order as the
                    // spinner adapter's items on each reload.
                    array_marca.clear();
                    array_marca.addAll(marcas_id);
                    spinner_marca.setAdapter(marcas_adapt);
                    break;
                case 3:
                    Toast.makeText(activity,"negativo".equals(modo) ? "NO HAY EXISTENCIAS NEGATIVAS" : "No hay existencias",Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(activity,"No hay existencias",Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    // Case 5 comes only from a brand-list parse failure.
                    botonmarca.setEnabled(true);
                    break;
                case 6:
                    // produ is the last row's Mensaje. For example, if the server returns rows
                    // whose Mensaje equals this text, it is shown as a toast and no PDF is built.
                    if(!produ.equals("No hay productos de esa marca")) {
                        copiarListas();
                        creaPDFExistencia();
                        arrayMarca=null;
                        arrayProducto=null;
                        arrayProveedor=null;
                        arrayModelo=null;
                        arrayDescripcion_Existencia=null;
                        arrayExistencia=null;
                        arrayExistencia_Minima=null;
                        // Calling copiarListas again after setting the task fields to null also
                        // sets the fragment's lists to null, so no later PDF reuses these rows.
                        copiarListas();
                    }else{ Toast.makeText(activity,produ,Toast.LENGTH_LONG).show(); }
                    break;
                case 7:
                    Toast.makeText(activity,"No se pudo obtener el reporte",Toast.LENGTH_SHORT).show();
                    break;

            }

        }
    }
}
