/*
 * Builds a daily cash-cut report as a PDF for one user picked from a spinner, fetching both the
 * user list and the cut rows over HTTP. When the view is created, an ObtenerWebService task in
 * mode 1 loads user names into the spinner, and the button starts a new task in mode 3 for the
 * selected user. Mode 3 parses each JSON row into seventeen parallel lists held in the fragment's
 * fields. On the main thread it then builds the PDF from those lists and sets them back to null.
 * The task's aux code decides which message, if any, onPostExecute shows.
 */
package com.selnebex.adminposempresarial.Reporte_Cortes;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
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
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reporte_Corte_Diario extends Fragment {
    /**
     * The task in progress or the last one run; it is replaced on every request, because an
     * AsyncTask instance can be executed only once.
     */
    private ObtenerWebService hiloconexion;
    private Spinner Nombre;

    private String usuario;
    /**
     * The base address is shared by both endpoints; the ArrayList fields are parallel lists, one
     * entry per report row at the same index, filled in the background and set to null once the
     * PDF is built.
     */
    private final String IP="https://www.servidor-pos.example/wbsEmpresarial", GET_Cortes = IP+"/Reporte_Corte_Diario.php?";private ArrayList<String> arrayUsuario,arrayCorte,arrayInicio,arrayEfectivo,arrayTarjetas,arrayCredito,
            arrayAbonos,arrayDepositos,arrayCheques,arrayOtros,arrayImportes_Caja,arrayMonedero,arrayTarjeta_Debito,
            arrayTarjeta_Servicio,arrayTransferencia,arrayEfectivo_Entregado, arrayFondo;
    private PlantillaPDF plantillaPDF;
    private Activity activity;
    /**
     * Seventeen column titles, in the same order as the values each row from getCortes holds.
     */
    private final String[] headerCorte={"Usuario","Corte","Fecha","Fondo Inicial","Efectivo","Tarjetas","Credito","Abonos","Depositos","Cheques","Otros","Importes d/Caja","Monedero","Tarjetas Deb.","Tarjetas Serv.","Transferencia","Efectivo Entr."};
    /**
     * Only written by getTotalEfectivoEntregado, which resets it before summing, so totals never
     * add up across reports.
     */
    private double totalEfectivoEntregado=0;
    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public Reporte_Corte_Diario() {}



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_reporte__corte__diario, container,
                false);
        // Kept in a field because the background task uses it for the adapter, runOnUiThread and
        // Toasts.
        activity=getActivity();
        TextView tv_Fecha = v.findViewById(R.id.tv_Fecha);
        Button  Generar_Corte = v.findViewById(R.id.Generar_C);
        Nombre = v.findViewById(R.id.nombre_c);
        tv_Fecha.setText(HoraInternetManager.getInstancia().obtenerFechaFormateada());
        hiloconexion = new ObtenerWebService();
        // Loads the user names for this database as soon as the view exists, so the spinner can be
        // filled.
        String dir = IP + "/select_Usuario.php?" + "basedatos="+ Reportes_corte.basedatos;
        hiloconexion.execute(dir, "1");

        Generar_Corte.setOnClickListener(view -> {
            // The selection is null until the user list has loaded, or when the list came back
            // empty.
            if (Nombre.getSelectedItem() == null) {
                Toast.makeText(activity, "Error, no se han cargado los usuarios", Toast.LENGTH_SHORT).show();
                return;
            }
            // A new report waits until the previous one has been shown, as both use the same lists.
            if (hiloconexion.getStatus() != AsyncTask.Status.FINISHED) return;
            usuario=Nombre.getSelectedItem().toString();
            // An AsyncTask instance cannot be executed twice, so each report needs a fresh one.
            hiloconexion = new ObtenerWebService(); //Creamos un nuevo objeto
            // Uri.encode keeps spaces or ampersands in a user name from breaking the query; for
            // example, Ana Luz becomes Ana%20Luz.
            String dir1 = GET_Cortes + "usuario=" + Uri.encode(usuario)+"&basededatos="+Reportes_corte.basedatos;
            hiloconexion.execute(dir1, "3");
        });return v;
    }

    /**
     * Reads the parallel lists, so it has to run after they are filled and before they are set to
     * null; the runnable in doInBackground keeps that order.
     */
    private void creaPDFCortes(){
        plantillaPDF = new PlantillaPDF(activity,"Reporte de Corte Diario");
        plantillaPDF.openDocument();
        plantillaPDF.addMetaData("ReporteAdmin","Reporte","Autor");
        plantillaPDF.addTitle("Reporte Cortes","",HoraInternetManager.getInstancia().obtenerFechaFormateada());
        plantillaPDF.addParagraph("Fecha " + HoraInternetManager.getInstancia().obtenerFechaFormateada());
        // Each row comes from getCortes, and the closing paragraph adds the sum of the
        // delivered-cash column.
        plantillaPDF.createTable(headerCorte,getCortes());
        plantillaPDF.addParagraph("Total Efectivo Entregado: "+ getTotalEfectivoEntregado());

        plantillaPDF.closeDocument();
        plantillaPDF.viewPDF();
    }

    /**
     * Turns the parallel lists into one String array per row, in header order. The lists always
     * match in length, because each parsed row adds exactly one entry to every one of them.
     */
    private ArrayList<String[]> getCortes(){
        ArrayList<String[]> rows = new ArrayList<>();
        for (int i = 0; i < arrayUsuario.size(); i++) {

            rows.add(new String[]{arrayUsuario.get(i),arrayCorte.get(i),arrayInicio.get(i),arrayFondo.get(i),arrayEfectivo.get(i),
                    arrayTarjetas.get(i),arrayCredito.get(i),arrayAbonos.get(i),arrayDepositos.get(i),arrayCheques.get(i),
                    arrayOtros.get(i),arrayImportes_Caja.get(i),arrayMonedero.get(i),arrayTarjeta_Debito.get(i),
                    arrayTarjeta_Servicio.get(i),arrayTransferencia.get(i),arrayEfectivo_Entregado.get(i)
            });
        }
        return rows;
    }

    /**
     * Sums the delivered-cash column. For example, "100.5" and "20" give 120.5, shown as "120.5"
     * in the PDF. A value Double.parseDouble cannot read throws NumberFormatException.
     */
    private Double getTotalEfectivoEntregado(){
        totalEfectivoEntregado = 0;
        for (int i = 0; i < arrayEfectivo_Entregado.size(); i++) {
            totalEfectivoEntregado +=Double.parseDouble(arrayEfectivo_Entregado.get(i));
        }


        return totalEfectivoEntregado ;
    }

    /**
     * Runs one HTTP GET, chosen by the mode in its second parameter: 1 loads users and 3 loads the
     * report. It records the outcome in aux for onPostExecute.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * Built in the background and attached to the spinner only in onPostExecute, which runs on
         * the main thread.
         */
        ArrayAdapter<String> almacen_adap;
        ArrayList<String> general;
        /**
         * 1 means the user list loaded, 2 means a request failed, 3 means no report data, and
         * the default 0 means onPostExecute shows nothing, for example when the user list
         * request did not return HTTP OK.
         */
        int aux;
        @Override
        protected String doInBackground(String... parametros) {
            //Creo una variable que contenga el url para tener el web service
            String cadena = parametros[0];
            URL url = null; //Url
            // The mode string must be numeric, or parseInt throws before any request is made.
            if (Integer.parseInt(parametros[1]) == 3) {
                // Establecemos conexion con el servidor
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    connection =
                            (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty
                            ("User-Agent",
                                    "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    // The response code is checked before the body is read; any code other than
                    // HTTP OK leaves the lists as they were.
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    JSONObject respuestaJSON;
                    JSONArray resultJSONArray;
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputS = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputS));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        respuestaJSON = new JSONObject(result.toString()); //Creo un JSONObject a partir de la respuesta
                        //Extraigo todos los datos
                        resultJSONArray = respuestaJSON.getJSONArray("Producto");
                        // Fresh lists replace any earlier ones, so rows never carry over between
                        // reports.
                        arrayUsuario=new ArrayList<>();
                        arrayCorte=new ArrayList<>();
                        arrayInicio=new ArrayList<>();
                        arrayEfectivo=new ArrayList<>();
                        arrayTarjetas=new ArrayList<>();
                        arrayCredito=new ArrayList<>();
                        arrayAbonos=new ArrayList<>();
                        arrayDepositos=new ArrayList<>();
                        arrayCheques=new ArrayList<>();
                        arrayOtros=new ArrayList<>();
                        arrayImportes_Caja=new ArrayList<>();
                        arrayMonedero=new ArrayList<>();
                        arrayTarjeta_Debito=new ArrayList<>();
                        arrayTarjeta_Servicio=new ArrayList<>();
                        arrayTransferencia=new ArrayList<>();
                        arrayEfectivo_Entregado=new ArrayList<>();
                        arrayFondo=new ArrayList<>();

                        //mientras halla registros obtenga y almacene en el array
                        for (int i = 0; i < resultJSONArray.length(); i++) {
                            //Se toman los caracteres 1 a 10 del segundo segmento del campo Inicio
                            String FechaEmpleado=((resultJSONArray.getJSONObject(i).getString("Inicio")).split(" "))[0];
                            // Taking element 0 of the space split first drops the time part, so
                            // only the text after the first colon is left at index 1.
                            String[] fechasplit=FechaEmpleado.split(":");
                            String[] FechaFinal=fechasplit[1].split("");
                            // split("") gives one element per character, with no empty first
                            // element, so indexes 1 to 10 skip the opening quote: the segment
                            // "2024-01-05 of {"date":"2024-01-05 ... gives 2024-01-05.
                            String final_hora=""+FechaFinal[1]+FechaFinal[2]+FechaFinal[3]+FechaFinal[4]+FechaFinal[5]+FechaFinal[6]+FechaFinal[7]+FechaFinal[8]+FechaFinal[9]+FechaFinal[10];



                            // Every field comes from the same row object; a missing key throws
                            // JSONException and ends the parse as a failure.
                            arrayUsuario.add(resultJSONArray.getJSONObject(i).getString("Usuario"));
                            arrayCorte.add(resultJSONArray.getJSONObject(i).getString("Corte"));
                            arrayInicio.add(final_hora);
                            arrayFondo.add(resultJSONArray.getJSONObject(i).getString("Fondo"));
                            arrayEfectivo.add(resultJSONArray.getJSONObject(i).getString("Efectivo"));
                            arrayTarjetas.add(resultJSONArray.getJSONObject(i).getString("Tarjetas"));
                            arrayCredito.add(resultJSONArray.getJSONObject(i).getString("Credito"));
                            arrayAbonos.add(resultJSONArray.getJSONObject(i).getString("Abonos"));
                            arrayDepositos.add(resultJSONArray.getJSONObject(i).getString("Depositos"));
                            arrayCheques.add(resultJSONArray.getJSONObject(i).getString("Cheques"));
                            arrayOtros.add(resultJSONArray.getJSONObject(i).getString("Otros"));
                            arrayImportes_Caja.add(resultJSONArray.getJSONObject(i).getString("Importes_Caja"));
                            arrayMonedero.add(resultJSONArray.getJSONObject(i).getString("Monedero"));
                            arrayTarjeta_Debito.add(resultJSONArray.getJSONObject(i).getString("Tarjeta_Debito"));
                            arrayTarjeta_Servicio.add(resultJSONArray.getJSONObject(i).getString("Tarjeta_Servicio"));
                            arrayTransferencia.add(resultJSONArray.getJSONObject(i).getString("Transferencia"));
                            arrayEfectivo_Entregado.add(resultJSONArray.getJSONObject(i).getString("Efectivo_Entregado"));
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    // Partly read lists are dropped, so no report is built from them.
                    arrayUsuario = null;
                    // Marks a failed request, so the check below does not replace it with the
                    // no-data code.
                    aux = 2;
                } finally {
                    // The connection is released whether parsing succeeded or failed.
                    if (connection != null) connection.disconnect();
                }
                //Una vez terminado el ciclo FOR se activará esta condición

                //Si hay datos se genera el PDF; si no, el "aux" se pone en 3 salvo que la peticion haya fallado
                if (!(arrayUsuario == null || arrayUsuario.size() == 0)) {
                    // The PDF shows a Toast, so it is built on the main thread.
                    activity.runOnUiThread(() -> {
                    // This runnable is posted before doInBackground returns, so it runs on the
                    // main thread ahead of onPostExecute. The lists are therefore null again by
                    // the time the task reports FINISHED, which the button click waits for.
                    creaPDFCortes();
                    //Se limpian los datos del reporte
                    arrayUsuario = null;
                    arrayCorte=null;
                    arrayInicio=null;
                    arrayEfectivo=null;
                    arrayTarjetas=null;
                    arrayCredito=null;
                    arrayAbonos=null;
                    arrayDepositos=null;
                    arrayCheques=null;
                    arrayOtros=null;
                    arrayImportes_Caja=null;
                    arrayMonedero=null;
                    arrayTarjeta_Debito=null;
                    arrayTarjeta_Servicio=null;
                    arrayTransferencia=null;
                    arrayEfectivo_Entregado=null;
                    arrayFondo=null;
                    });
                } else if (aux != 2) aux = 3;
                // The result string is unused; onPostExecute reads aux instead.
                return "";
            }

            //Carga la lista de usuarios para el Spinner
            else if (Integer.parseInt(parametros[1]) == 1) {
                // Establecemos conexion con el servidor
                HttpURLConnection connection = null;
                // Mode 1 shares the error handling of mode 3, but it leaves aux at 0 when the
                // server does not answer HTTP OK, so no message appears.
                try {
                    URL url2 = new URL(cadena);
                    connection = (HttpURLConnection)
                            FirebasePerfUrlConnection.instrument(url2.openConnection());
                    connection.setRequestProperty
                            ("User-Agent",
                                    "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta2 = connection.getResponseCode();
                    StringBuilder result2 = new StringBuilder();
                    JSONObject respuestaJSON2;
                    JSONArray JSONArray2;

                    if (respuesta2 == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputS = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputS));
                        String line2;
                        while ((line2 = reader.readLine()) != null) {
                            result2.append(line2);
                        }
                        reader.close();
                        respuestaJSON2 = new JSONObject(result2.toString()); //Creo un JSONObject a partir de la respuesta
                        //Extraigo todos los datos
                        respuestaJSON2.getString("estado");
                        JSONArray2 = respuestaJSON2.getJSONArray("Usuario");
                        general=new ArrayList<String>();
                        for (int i=0;i<JSONArray2.length();i++){
                            general.add(JSONArray2.getJSONObject(i).getString("Usuario"));}

                        almacen_adap = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, general);

                        // Set only after the whole list has parsed, so a partial list is never
                        // shown.
                        aux=1;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    aux = 2;
                } finally {
                    if (connection != null) connection.disconnect();
                }
                return "";
            }

            // Any mode other than 1 or 3 makes no request and leaves aux at 0.
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }


        //Recibe el código que devolvemos en doInBackground y se ejecuta cuando ha acabado el thread
        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread, so the spinner and Toasts can be used here.
            switch(aux){
                case 1:
                    Nombre.setAdapter(almacen_adap);
                    break;
                case 2:Toast.makeText(activity,"Error de conexion con el servidor",Toast.LENGTH_SHORT).show();
                    break;
                case 3:Toast.makeText(activity,"Error, no se han realizado cortes este dia",Toast.LENGTH_SHORT).show();
                    break;
                default:
            }
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }
}
