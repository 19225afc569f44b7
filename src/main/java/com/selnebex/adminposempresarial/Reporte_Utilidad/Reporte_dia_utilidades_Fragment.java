/*
 * Downloads a daily profit report from a web service when the user taps the generate button, and
 * turns it into a PDF. The click handler starts an ObtenerWebService2 task whose background step
 * reads JSON and copies the seventeen fields of every "Utilidad" entry into parallel lists held by
 * the fragment. It then posts PDF creation to the main thread. creaPDFUtilidad builds the table
 * through getUtilidad, which zips the lists into rows, and adds the sale and profit totals. The
 * lists are shared fragment state: they are replaced on each successful parse and set to null
 * after the PDF is shown.
 */
package com.selnebex.adminposempresarial.Reporte_Utilidad;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;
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

public class Reporte_dia_utilidades_Fragment extends Fragment {

    private final String IP = "https://www.servidor-pos.example/wbsEmpresarial";
    /**
     * Endpoint for the report; the click handler appends the database name as the basedatos query
     * parameter.
     */
    private final String GET_Utilidad = IP + "/Reportes_Utilidad_Diaria.php";
    private PlantillaPDF plantillaPDF;
    private ObtenerWebService2 hiloconexion;
    /**
     * Seventeen parallel lists, one per JSON field; index i in every list belongs to the same
     * report row, so all must be filled together and keep equal length. They are null before the
     * first fetch and after each PDF is shown.
     */
    private ArrayList<String> arrayFecha,arrayCuenta ,arrayFolio,arrayDescripcion,arrayCantidad,arrayCosto_Unitario,arrayIEPS_de_costo_unitario
            ,arrayIVA_de_costo_unitario,arrayCosto_unitario_con_impuestos,arrayCosto_sin_impuestos,arrayCosto_con_impuestos,arrayIngreso_Unitario
            , arrayIngreso,arrayIEPS_de_ingreso ,arrayIVA_de_ingreso,arrayVenta_con_impuestos,arrayUtilidad;
    /**
     * Column titles for the PDF table; their order must match the order of values in each row
     * built by getUtilidad.
     */
    private final String[] headerUtilidad = {"Fecha","N°Ticket","Folio Prod.","Descripcion","Cantidad","CostoUnit." ,"IEPS Cost/U"
            ,"IVA Cost/U","CostoU/Impuesto","Costo s/Imp.","Costo c/Imp.","Ingr.Unit." ,"Ingreso","IEPS d/Ingr.","IVA d/Ingr.",
            "Venta c/Imp","Utilidad"};
    /**
     * Running sums, reset to zero at the start of each call to getTotalVentacImp and getTotalUtil,
     * so repeated calls do not accumulate.
     */
    private double totalVentacImp = 0.0;
    private double totalUtil= 0.0;

    public Reporte_dia_utilidades_Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reporte_dia_utilidades_, container, false);

        final TextView fecha=  view.findViewById(R.id.txt_Fecha);
        Button generar = view.findViewById(R.id.Generar);
        // Shows the date from HoraInternetManager, the same source used for the PDF title and date
        // line.
        fecha.setText(HoraInternetManager.getInstancia().obtenerFechaFormateada());
        generar.setOnClickListener(v ->
        {
            // One report at a time: the tasks share the fragment's lists.
            if (hiloconexion != null && hiloconexion.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }
            // A new task is created on every accepted click because an AsyncTask instance can
            // only be executed once.
            hiloconexion = new ObtenerWebService2();
            // The second argument "1" selects the download branch in doInBackground; any other
            // value makes it return null without fetching. The database name comes from the
            // hosting activity's intent extra.
            hiloconexion.execute(GET_Utilidad + "?basedatos=" + getActivity().getIntent().getStringExtra("basedatos"), "1");
        });

        return view;
    }

    public class ObtenerWebService2 extends AsyncTask<String,Void,String> {

        /**
         * Set to 3 on the worker thread when no rows were loaded; onPostExecute reads it on the
         * main thread to show the error Toast.
         */
        int aux;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String ruta = params[0];
            if(Integer.parseInt(params[1]) == 1){
                URL url = null; // Url de donde queremos obtener información
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(ruta);
                    // Wrapping through Firebase Performance lets the request be measured; the
                    // request itself is sent when getResponseCode is called below.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    //Obtener el CODIGO de la repuesta
                    int codigo_respuesta = urlConnection.getResponseCode();

                    //Se crea un StringBuilder para poder guardar el JSON enviado desde el servicio web
                    StringBuilder result = new StringBuilder();

                    //Si la respuesta fue correcta
                    if(codigo_respuesta == HttpURLConnection.HTTP_OK){

                        //Guardar la respuesta en un stream
                        InputStream respuesta = new BufferedInputStream(urlConnection.getInputStream());
                        //Leer la cadena JSON línea por línea
                        BufferedReader reader = new BufferedReader(new InputStreamReader(respuesta));

                        // Lines are joined with no separator, which JSON parsing does not need.
                        String line = "";
                        while((line = reader.readLine()) != null){
                            result.append(line);
                        }
                        reader.close();

                        //Creando un objeto JSONObject para poder acceder a los atributos (campos) del objeto
                        JSONObject respuestaJSON = new JSONObject(result.toString());

                        //Accediendo al arreglo "Utilidad" de nuestro JSON
                        JSONArray Utilidad = respuestaJSON.getJSONArray("Utilidad");

                            // The lists are recreated only after the body parsed and the
                            // "Utilidad" array was found, so a parse failure before this point
                            // leaves the earlier lists as they were.
                            arrayFecha = new ArrayList<>();
                            arrayCuenta = new ArrayList<>();
                            arrayFolio = new ArrayList<>();
                            arrayDescripcion = new ArrayList<>();
                            arrayCantidad = new ArrayList<>();
                            arrayCosto_Unitario = new ArrayList<>();
                            arrayIEPS_de_costo_unitario = new ArrayList<>();
                            arrayIVA_de_costo_unitario = new ArrayList<>();
                            arrayCosto_unitario_con_impuestos = new ArrayList<>();
                            arrayCosto_sin_impuestos = new ArrayList<>();
                            arrayCosto_con_impuestos = new ArrayList<>();
                            arrayIngreso_Unitario = new ArrayList<>();
                            arrayIngreso = new ArrayList<>();
                            arrayIEPS_de_ingreso = new ArrayList<>();
                            arrayIVA_de_ingreso = new ArrayList<>();
                            arrayVenta_con_impuestos = new ArrayList<>();
                            arrayUtilidad = new ArrayList<>();

                        // getString also accepts numeric JSON values and returns their text, so
                        // numbers arrive as strings and are only parsed when the totals are
                        // computed.
                        for(int i = 0; i< Utilidad.length(); i++) {
                            arrayFecha.add(Utilidad.getJSONObject(i).getString("Fecha"));
                            arrayCuenta.add(Utilidad.getJSONObject(i).getString("Cuenta"));
                            arrayFolio.add(Utilidad.getJSONObject(i).getString("Folio"));
                            arrayDescripcion.add(Utilidad.getJSONObject(i).getString("Descripcion"));
                            arrayCantidad.add(Utilidad.getJSONObject(i).getString("Cantidad"));
                            arrayCosto_Unitario.add(Utilidad.getJSONObject(i).getString("Costo_Unitario"));
                            arrayIEPS_de_costo_unitario.add(Utilidad.getJSONObject(i).getString("IEPS_de_costo_unitario"));
                            arrayIVA_de_costo_unitario.add(Utilidad.getJSONObject(i).getString("IVA_de_costo_unitario"));
                            arrayCosto_unitario_con_impuestos.add(Utilidad.getJSONObject(i).getString("Costo_unitario_con_impuestos"));
                            arrayCosto_sin_impuestos.add(Utilidad.getJSONObject(i).getString("Costo_sin_impuestos"));
                            arrayCosto_con_impuestos.add(Utilidad.getJSONObject(i).getString("Costo_con_impuestos"));
                            arrayIngreso_Unitario.add(Utilidad.getJSONObject(i).getString("Ingreso_Unitario"));
                            arrayIngreso.add(Utilidad.getJSONObject(i).getString("Ingreso"));
                            arrayIEPS_de_ingreso.add(Utilidad.getJSONObject(i).getString("IEPS_de_ingreso"));
                            arrayIVA_de_ingreso.add(Utilidad.getJSONObject(i).getString("IVA_de_ingreso"));
                            arrayVenta_con_impuestos.add(Utilidad.getJSONObject(i).getString("Venta_con_impuestos"));
                            arrayUtilidad.add(Utilidad.getJSONObject(i).getString("Utilidad"));
                        }
                    }

                } catch (JSONException | IOException e) {
                    // Errors are only logged; control still reaches the size check below, which
                    // decides between the error Toast and the PDF.
                    e.printStackTrace();
                } finally {
                    // Releases the connection whether the read succeeded, returned a non-200 code
                    // or threw.
                    if (urlConnection != null) urlConnection.disconnect();
                }

                // Example: a body of {"Utilidad":[]} gives empty lists, so aux becomes 3 and the
                // user sees the error Toast. After a non-200 response the lists are still null
                // from the previous run's cleanup, which leads to the same case.
                if (arrayFecha == null || arrayFecha.size()==0) {
                    aux = 3;
                } else {
                    // The PDF shows a Toast, so it is built on the main thread; it reads the
                    // lists, so they may only be cleared after this call. Without an activity
                    // (the user left the screen) no PDF is built.
                    Activity actividad = getActivity();
                    // runOnUiThread only queues the work, so doInBackground returns and
                    // onPostExecute may run before the PDF is finished.
                    if (actividad != null) actividad.runOnUiThread(() -> {
                    creaPDFUtilidad();
                    plantillaPDF.viewPDF();
                    // Nulling the lists lets the next run's null check detect a response that
                    // loaded nothing.
                    arrayFecha = null;
                    arrayCuenta = null;
                    arrayFolio = null;
                    arrayDescripcion = null;
                    arrayCantidad = null;
                    arrayCosto_Unitario = null;
                    arrayIEPS_de_costo_unitario = null;
                    arrayIVA_de_costo_unitario = null;
                    arrayCosto_unitario_con_impuestos = null;
                    arrayCosto_sin_impuestos = null;
                    arrayCosto_con_impuestos = null;
                    arrayIngreso_Unitario = null;
                    arrayIngreso = null;
                    arrayIEPS_de_ingreso = null;
                    arrayIVA_de_ingreso = null;
                    arrayVenta_con_impuestos = null;
                    arrayUtilidad = null;
                    });
                }

            }
            else {
                // Reached only when the second parameter is not 1.
                return null;
            }
            // An empty result tells onPostExecute there is no extra message to show.
            return "";
        }

        public void creaPDFUtilidad() {
            // The PlantillaPDF calls follow a fixed order: open the document, add metadata and
            // content, then close it. The finished PDF is displayed by viewPDF after this method
            // returns.
            plantillaPDF = new PlantillaPDF(getActivity(), "Reporte de Utlidad Diario");
            plantillaPDF.openDocument();
            plantillaPDF.addMetaData("ReporteAdmin","Reporte","Autor");
            plantillaPDF.addTitle("Reporte Utilidad", "", HoraInternetManager.getInstancia().obtenerFechaFormateada());
            plantillaPDF.addParagraph("Fecha " + HoraInternetManager.getInstancia().obtenerFechaFormateada());
            // The table gets the seventeen headers and one string array per JSON entry.
            plantillaPDF.createTable(headerUtilidad, getUtilidad());
            plantillaPDF.addParagraph("Total Venta con impuestos: " + getTotalVentacImp());
            plantillaPDF.addParagraph("Total Utilidad: " + getTotalUtil());
            plantillaPDF.closeDocument();
        }

        /**
         * Builds one row per index of arrayFecha by reading the same index from every list.
         * Example: with two entries, row 1 holds element 1 of each list, in the column order of
         * headerUtilidad.
         */
        private ArrayList<String[]> getUtilidad() {
            ArrayList<String[]> utilidad  = new ArrayList<>();
            for (int i = 0; i < arrayFecha.size(); i++) {
                String[] row = new String[]{arrayFecha.get(i), arrayCuenta.get(i), arrayFolio.get(i), arrayDescripcion.get(i), arrayCantidad.get(i)
                        , arrayCosto_Unitario.get(i),arrayIEPS_de_costo_unitario.get(i),arrayIVA_de_costo_unitario.get(i),arrayCosto_unitario_con_impuestos.get(i)
                        ,arrayCosto_sin_impuestos.get(i),arrayCosto_con_impuestos.get(i),arrayIngreso_Unitario.get(i),arrayIngreso.get(i), arrayIEPS_de_ingreso.get(i)
                ,arrayIVA_de_ingreso.get(i),arrayVenta_con_impuestos.get(i),arrayUtilidad.get(i)};
                utilidad.add(row);
            }
            return utilidad;
        }

        /**
         * Sums the "Venta_con_impuestos" strings as doubles. Example: "10.50" and "4.50" give
         * 15.0. A value that is not numeric makes Double.parseDouble throw NumberFormatException.
         */
        public double getTotalVentacImp() {
            totalVentacImp = 0.0;
            for (int i = 0; i < arrayVenta_con_impuestos.size(); i++) {
                double valuea1 =  Double.parseDouble(arrayVenta_con_impuestos.get(i));
                totalVentacImp += valuea1;
            }
            return totalVentacImp;
        }
        /**
         * Sums the "Utilidad" column the same way; negative profits lower the total, so "20" and
         * "-5" give 15.0.
         */
        public double getTotalUtil() {
            totalUtil = 0.0;
            for (int i = 0; i < arrayUtilidad.size(); i++) {
                double valuea1 =  Double.parseDouble(arrayUtilidad.get(i));
                totalUtil += valuea1;
            }
            return totalUtil;
        }


        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(String s) {
            // If the fragment is no longer attached there is no context for a Toast, so nothing is
            // shown.
            if (getActivity() == null) return;
            // aux is only ever set to 3, by the empty-result check in doInBackground.
            if(aux==3){
                Toast.makeText(getActivity(),"Error, no se han realizado cortes en ese rango",Toast.LENGTH_SHORT).show();
            }
            // On the normal path s is the empty string, so only the aux error message can appear.
            if(!s.isEmpty()){
                Toast.makeText(getActivity(),s,Toast.LENGTH_SHORT).show();
            }


        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);

        }
    }


}
