/*
 * Lets the user pick a cashier and a month of the current year, asks a web service for that
 * month's cash-register cuts and turns them into a PDF table. onCreateView fills the user spinner
 * either with the single user handed to Reportes_corte (permiso "2") or from a user-list request,
 * and fills the month spinner from the internet time. A button click builds the month's date range
 * and starts an ObtenerWebService task of type "3". Its background thread parses each cut into
 * parallel list fields, which creaPDFCortes reads on the main thread through getCortes and
 * getTotalEfectivoEntregado. The task type is the second execute argument ("1" loads users, "3"
 * loads cuts), and a per-task aux code picks the Toast or adapter change in onPostExecute.
 */
package com.selnebex.adminposempresarial.Reporte_Cortes;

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

import com.selnebex.adminposempresarial.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shown as the "Meses" tab; its list fields are written by ObtenerWebService's background thread
 * and read on the main thread, and the click guard keeps one task running at a time.
 */
public class Reporte_meses_cortes extends Fragment {
    private Activity activity;
    /**
     * Last started task; the click handler reads its status to refuse a new request while it runs,
     * and the user-list request started in onCreateView counts as well.
     */
    private ObtenerWebService hiloconexion;
    private String basedatos;
    private String usuario;
    private Spinner Nombre;
    private Spinner mes;
    private final String IP="https://www.reportes-pos.example/wbsEmpresarial";
    /**
     * Base of the cut query; the click handler appends the Usuario, Fecha_I, Fecha_F and basedatos
     * parameters.
     */
    private final String GET_Cortes=IP+"/Reportes_Cortes.php?";
    /**
     * Spinner position i maps to calendar month i+1, so these names must stay in
     * January-to-December order.
     */
    private final String[] meses={"enero","febrero","marzo","abril","mayo","junio","julio","agosto","septiembre","octubre","noviembre","diciembre"};
    /**
     * Parallel lists, one entry per cut row of the response at the same index; doInBackground
     * fills them, getCortes reads them by index, and they are null before the first report.
     */
    private ArrayList<String> arrayUsuario;
    private ArrayList<String> arrayCorte;
    private ArrayList<String> arrayInicio;
    private ArrayList<String> arrayCierre;
    private ArrayList<String> arrayFondo;
    private ArrayList<String> arrayEfectivo;
    private ArrayList<String> arrayTarjetas;
    private ArrayList<String> arrayCredito;
    private ArrayList<String> arrayAbonos;
    private ArrayList<String> arrayDepositos;
    private ArrayList<String> arrayCheques;
    private ArrayList<String> arrayOtros;
    private ArrayList<String> arrayImportes_Caja;
    private ArrayList<String> arrayMonedero;
    private ArrayList<String> arrayTarjeta_Debito;
    private ArrayList<String> arrayTarjeta_Servicio;
    private ArrayList<String> arrayTransferencia;
    private ArrayList<String> arrayEfectivo_Entregado;
    /**
     * Reset to zero on each getTotalEfectivoEntregado call, so nothing carries over between
     * reports.
     */
    private double totalEfectivoEntregado=0;
    /**
     * Column titles of the PDF table; their 18 entries must match, in order, the 18 values
     * getCortes puts in each row.
     */
    private final String[] headerCorte = new String[]{"Usuario","Corte","Inicio","Cierre","Fondo Inicial","Efectivo","Tarje./Cred.","Credito","Abonos","Depos.","Cheques","Otros","Impor./Caja","Monedero","Tarje./Deb.","Tarje./Serv.","Transfe.","Efec./Entr."};
    private PlantillaPDF plantillaPDF;
    /**
     * Current year, set once in onCreateView; every range stays inside it except December, whose
     * end date moves to January of año+1.
     */
    private int año =0;
    /**
     * Range printed in the PDF as day/month/year text, set by the click handler just before the
     * request starts, so creaPDFCortes prints the values of the running report.
     */
    private String fechaInicial="";
    private String fechaFinal ="";



    /**
     * Reads the shared database name and the permiso extra, then either fixes the user spinner to
     * one entry or requests the user list; the click handler relies on the spinners and año set
     * here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v =inflater.inflate(R.layout.activity_reporte_meses_cortes,container,false);
        // Static set by Reportes_corte.onCreate before its pager creates this fragment.
        basedatos= Reportes_corte.basedatos;
        activity = getActivity();
        // Read from the hosting activity's intent, which must carry extras, or getExtras() returns
        // null.
        String permiso=activity.getIntent().getExtras().getString("permiso");

        Button btnCorte =v.findViewById(R.id.botonazo2);
        Nombre=v.findViewById(R.id.nombre);
        mes=v.findViewById(R.id.mes);


        // With permiso "2" the spinner holds only the logged-in user and no user request is made,
        // so hiloconexion stays null and the first click is accepted at once.
        if(permiso.equals("2")){
            ArrayList<String> Nombre_Usuario=new ArrayList<>();
            Nombre_Usuario.add(Reportes_corte.usuario);
            ArrayAdapter<String>adapter= new  ArrayAdapter<>(activity,R.layout.spinner_item_datos ,Nombre_Usuario);
            Nombre.setAdapter(adapter);
            usuario=Reportes_corte.usuario;
        }else {
            // Other permissions load every user of the database through a type "1" task; until it
            // finishes, clicks on the button are ignored.
            String urlObtenerUsuario = IP + "/select_Usuario.php?"+"basedatos="+codificar(basedatos);
            hiloconexion = new ObtenerWebService();
            hiloconexion.execute(urlObtenerUsuario, "1");
        }

        SimpleDateFormat sdfMes = new SimpleDateFormat("MM");
        SimpleDateFormat sdfAño = new SimpleDateFormat("yyyy");


        // Both the month count and the year come from this time source, not from the device clock.
        Date fechaActual = HoraInternetManager.getInstancia().getHoraActual();

        // Only the months up to the current one can be selected
        int mesActual = Integer.parseInt(sdfMes.format(fechaActual));
        ArrayList<String> Meses=new ArrayList<>();
        // For example, mesActual 5 keeps enero to mayo at positions 0 to 4.
        Meses.addAll(Arrays.asList(meses).subList(0,mesActual));
        ArrayAdapter<String>adapter1= new  ArrayAdapter<>(activity,R.layout.spinner_item_datos ,Meses);
        mes.setAdapter(adapter1);
        año= Integer.parseInt(sdfAño.format(HoraInternetManager.getInstancia().getHoraActual()));


        btnCorte.setOnClickListener(view -> {
           // A new report waits until the previous one has been shown, as both use the same lists.
           if (hiloconexion != null && hiloconexion.getStatus() != AsyncTask.Status.FINISHED) return;

           // A blank selection, or none while the user list is not loaded, falls back to the user
           // passed to Reportes_corte.
           usuario=Nombre.getSelectedItem()==null?"":Nombre.getSelectedItem().toString().trim();
            if(usuario.isEmpty()){
                usuario=Reportes_corte.usuario;
            }

          // Position 0 is enero, so adding 1 gives the calendar month 1 to 12.
          int numMes=mes.getSelectedItemPosition();
          numMes+=1;
          String urlObtenerCortes;

          // The range goes from the first day of the month to the first day of the next one
          if(numMes<10){

              // Single-digit months are padded so Fecha_I reads year, month, day; month 3 gives
              // <año>0301 to <año>0401.
              String Mes0=0+""+numMes;
              String Mes1;

              // September's next month is 10 and needs no padding, giving Fecha_F <año>1001.
              if(numMes == 9) {
                  Mes1=(numMes+1)+"";
              }else {
                  Mes1=0+""+(numMes+1);
              }
              fechaInicial="01"+"/"+Mes0+"/"+año;
              fechaFinal="01"+"/"+Mes1+"/"+año;
              urlObtenerCortes =GET_Cortes+"Usuario="+codificar(usuario)+"&Fecha_I="+año+Mes0+"01&"+"Fecha_F="+año+Mes1+"01"+"&basedatos="+codificar(basedatos);
              hiloconexion = new ObtenerWebService();
              hiloconexion.execute(urlObtenerCortes,"3");
          }else if(numMes==12) {
              fechaInicial="01"+"/"+numMes+"/"+año;
              fechaFinal ="01"+"/"+"01"+"/"+(año+1);
              urlObtenerCortes =GET_Cortes+"Usuario="+codificar(usuario)+"&Fecha_I="+año+numMes+"01&"+"Fecha_F="+(año+1)+"0101"+"&basedatos="+codificar(basedatos);
              hiloconexion = new ObtenerWebService();
              hiloconexion.execute(urlObtenerCortes,"3");
          }else {
              fechaInicial="01"+"/"+numMes+"/"+año;
              fechaFinal ="01"+"/"+(numMes+1)+"/"+año;
              urlObtenerCortes =GET_Cortes+"Usuario="+codificar(usuario)+"&Fecha_I="+año+numMes+"01&"+"Fecha_F="+año+(numMes+1)+"01"+"&basedatos="+codificar(basedatos);
              hiloconexion = new ObtenerWebService();
              hiloconexion.execute(urlObtenerCortes,"3");
          }
        });

        return v;
    }

    /**
     * Percent-encodes a query value as UTF-8; a null value goes through String.valueOf and is sent
     * as the text "null". UTF-8 is always supported, so the checked exception is only rewrapped.
     */
    private static String codificar(String valor) {
        try {
            return URLEncoder.encode(String.valueOf(valor), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One-shot task taking the URL and the type; each request creates a new instance, so aux
     * starts at 0 every time.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {

        /**
         * User names from a type "1" response, wrapped in almacen_adap on the background thread
         * and set on the spinner in onPostExecute.
         */
        ArrayList<String>general;
        ArrayAdapter<String> almacen_adap;
        /**
         * Outcome code read in onPostExecute: 0 shows nothing, 1 applies the user adapter, 2 is a
         * connection error, 3 means no cuts; a successful cut request leaves it at 0, since the
         * PDF opens on its own.
         */
        int aux;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the full URL, params[1] the task type as a decimal string.
            String cadena = params[0];
            URL url;
            HttpURLConnection connection = null;

            if (Integer.parseInt(params[1]) == 3) {

                try {
                    url = new URL(cadena);
                    // Wrapped by Firebase Performance so the request is measured; the connection
                    // is closed in finally.
                    connection= (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent","Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = connection.getResponseCode();
                    StringBuilder result= new StringBuilder();
                    if(respuesta==HttpURLConnection.HTTP_OK){

                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader= new BufferedReader(new InputStreamReader(in));
                        String line;

                        while ((line = reader.readLine())!=null){
                            result.append(line);
                        }
                        reader.close();

                        // Expects an object with a "Usuario" array; each element must carry all 18
                        // keys read below, or getString throws JSONException.
                        JSONObject respuestaJSON= new JSONObject(result.toString());
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Usuario");

                        // New lists for each response, so rows from an earlier report never mix
                        // in.
                        arrayUsuario=new ArrayList<>();
                        arrayCorte=new ArrayList<>();
                        arrayInicio=new ArrayList<>();
                        arrayCierre=new ArrayList<>();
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


                        // Each element adds one value to every list, keeping all 18 lists the same
                        // length for getCortes.
                        for (int i = 0; i < resultJSON.length(); i++) {
                            arrayUsuario.add(resultJSON.getJSONObject(i).getString("Usuario"));
                            arrayCorte.add(resultJSON.getJSONObject(i).getString("Corte"));
                            arrayInicio.add(resultJSON.getJSONObject(i).getString("Inicio"));
                            arrayCierre.add(resultJSON.getJSONObject(i).getString("Cierre"));
                            arrayFondo.add(resultJSON.getJSONObject(i).getString("Fondo"));
                            arrayEfectivo.add(resultJSON.getJSONObject(i).getString("Efectivo"));
                            arrayTarjetas.add(resultJSON.getJSONObject(i).getString("Tarjetas"));
                            arrayCredito.add(resultJSON.getJSONObject(i).getString("Credito"));
                            arrayAbonos.add(resultJSON.getJSONObject(i).getString("Abonos"));
                            arrayDepositos.add(resultJSON.getJSONObject(i).getString("Depositos"));
                            arrayCheques.add(resultJSON.getJSONObject(i).getString("Cheques"));
                            arrayOtros.add(resultJSON.getJSONObject(i).getString("Otros"));
                            arrayImportes_Caja.add(resultJSON.getJSONObject(i).getString("Importes_Caja"));
                            arrayMonedero.add(resultJSON.getJSONObject(i).getString("Monedero"));
                            arrayTarjeta_Debito.add(resultJSON.getJSONObject(i).getString("Tarjeta_Debito"));
                            arrayTarjeta_Servicio.add(resultJSON.getJSONObject(i).getString("Tarjeta_Servicio"));
                            arrayTransferencia.add(resultJSON.getJSONObject(i).getString("Transferencia"));
                            arrayEfectivo_Entregado.add(resultJSON.getJSONObject(i).getString("Efectivo_Entregado"));
                        }

                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    // Partly read lists are dropped, so no report is built from them.
                    arrayUsuario = null;
                    aux = 2;
                } finally {
                    // Runs on success and on failure, so the connection is released before the
                    // result is handled.
                    if (connection != null) connection.disconnect();
                }

                // The lists stay null when the response is not 200. An empty "Usuario" array
                // leaves them empty. In both cases aux 3 shows the no-cortes message; a failed
                // request keeps aux 2, the connection error.
                if (arrayUsuario != null && arrayUsuario.size() != 0) {

                    // The PDF shows a Toast, so it is built on the main thread.
                    activity.runOnUiThread(() -> {
                    creaPDFCortes();

                    arrayUsuario = null;
                    arrayCorte = null;
                    arrayInicio = null;
                    arrayCierre = null;
                    arrayFondo = null;
                    arrayEfectivo = null;
                    arrayTarjetas = null;
                    arrayCredito = null;
                    arrayAbonos = null;
                    arrayDepositos = null;
                    arrayCheques = null;
                    arrayOtros = null;
                    arrayImportes_Caja = null;
                    arrayMonedero = null;
                    arrayTarjeta_Debito = null;
                    arrayTarjeta_Servicio = null;
                    arrayTransferencia = null;
                    });
                }else if (aux != 2) {
                    aux = 3;
                }
                return "";
            }

            // Type "1": the list of user names for the spinner.
            if (Integer.parseInt(params[1]) == 1) {
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent","Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = connection.getResponseCode();
                    StringBuilder result= new StringBuilder();
                    if(respuesta==HttpURLConnection.HTTP_OK){

                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader= new BufferedReader(new InputStreamReader(in));

                        String line;

                        while ((line = reader.readLine())!=null){
                            result.append(line);
                        }
                        reader.close();

                        JSONObject respuestaJSON= new JSONObject(result.toString());
                        // Fails with a JSONException when the response has no "estado"
                        respuestaJSON.getString("estado");


                        // Each element's "Usuario" field becomes one spinner entry, in response
                        // order.
                        JSONArray JSONArrayUsuraios = respuestaJSON.getJSONArray("Usuario");

                        general=new ArrayList<>();
                        for (int i = 0; i < JSONArrayUsuraios.length(); i++) {
                            general.add(JSONArrayUsuraios.getJSONObject(i).getString("Usuario"));
                        }

                        // Built here but attached to the spinner only in onPostExecute, on the
                        // main thread.
                        almacen_adap= new  ArrayAdapter<>(activity,R.layout.spinner_item_datos ,general);
                        aux =1;
                        return "";
                    }

                }catch (JSONException | IOException e){
                    // On failure aux 2 tells the user, and the user spinner stays as it was.
                    e.printStackTrace();
                    aux = 2;
                } finally {
                    if (connection != null) connection.disconnect();
                }
                return "";
            }

            // Reached only for a type other than "1" or "3".
            return null;
        }

        /**
         * Runs on the main thread after doInBackground; each aux code shows at most one Toast, and
         * both task types return "", so the final Toast is skipped.
         */
        @Override
        protected void onPostExecute(String s) {

            switch (aux) {
                case 1:
                    Nombre.setAdapter(almacen_adap);
                    break;

                case 2:
                    Toast.makeText(activity, "Error de conexion con el servidor", Toast.LENGTH_SHORT).show();
                    break;

                case 3:
                    Toast.makeText(activity, "Error, no se han realizado cortes en ese rango", Toast.LENGTH_SHORT).show();
                    break;

            }

            if(!s.isEmpty()){
                Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }

    /**
     * Turns the parallel lists into one String[] per cut, in headerCorte's column order; every
     * list must hold as many entries as arrayUsuario, which the parsing loop guarantees.
     */
    private ArrayList<String[]> getCortes() {
        ArrayList<String[]> Cortes = new ArrayList<>();
        for (int i=0;i<arrayUsuario.size();i++){
            String[] linea={arrayUsuario.get(i),arrayCorte.get(i),arrayInicio.get(i),arrayCierre.get(i),arrayFondo.get(i),arrayEfectivo.get(i),arrayTarjetas.get(i),arrayCredito.get(i),arrayAbonos.get(i),arrayDepositos.get(i),arrayCheques.get(i),arrayOtros.get(i),arrayImportes_Caja.get(i),arrayMonedero.get(i),arrayTarjeta_Debito.get(i),arrayTarjeta_Servicio.get(i),arrayTransferencia.get(i),arrayEfectivo_Entregado.get(i)};
            Cortes.add(linea);
        }

        return Cortes;
    }

    /**
     * Sums Efectivo_Entregado as doubles, so "100.5" and "200" give 300.5, printed in Double's
     * default text form in the PDF.
     */
    public double getTotalEfectivoEntregado() {
        totalEfectivoEntregado=0;
        for(int i=0;i<arrayEfectivo_Entregado.size();i++){
            totalEfectivoEntregado+=Double.parseDouble(arrayEfectivo_Entregado.get(i));
       }
        return totalEfectivoEntregado;
    }

    /**
     * Called on the main thread while the lists are filled; the document is opened before any
     * content is added and closed before viewPDF shows it.
     */
    public void creaPDFCortes(){
        plantillaPDF =new PlantillaPDF(activity,"Reporte de Corte Mensual");

        plantillaPDF.openDocument();
        plantillaPDF.addMetaData("ReporteAdmin","Reporte","Autor");
        // The title date comes from the same internet time source as the month list.
        plantillaPDF.addTitle("Reporte Cortes","",HoraInternetManager.getInstancia().obtenerFechaFormateada());
        plantillaPDF.addParagraph("Rango de fechas del "+fechaInicial+" a "+fechaFinal);

        plantillaPDF.createTable(headerCorte,getCortes());
        plantillaPDF.addParagraph("Total Efectivo Entregado: "+getTotalEfectivoEntregado());

        plantillaPDF.closeDocument();
        plantillaPDF.viewPDF();

    }
}
