/*
 * Lists warehouses (almacenes) from the server and opens text-entry dialogs for creating or
 * editing one. onCreateView and each swipe refresh show a progress dialog and start an
 * ObtenerWebService task in mode "1". That task reads the "Producto" array in the background, and
 * onPostExecute copies the rows into the static lists on the UI thread. It then picks an adapter:
 * Adaptadoralmacenes for real rows, or AdaptadoresVacios when the server sends a placeholder row
 * with ID "0". A first failed load starts one reload and shows a Busqueda_Vacia dialog. The task
 * also has a mode "3" that posts JSON and reads a "busqueda" array, which sets opc to 2.
 */
package com.selnebex.adminposempresarial.Fragments_Almacenes;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.Adaptadoralmacenes;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.AdaptadoresVacios;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosalmacenes;
import com.selnebex.adminposempresarial.Dialogo.Busqueda_Vacia;
import com.selnebex.adminposempresarial.Dialogo.Entrada_Texto;
import com.selnebex.adminposempresarial.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class fragment_almacen extends Fragment {
    /**
     * Toggled on each FAB tap to alternate the button's rotation between 90 and 0 degrees.
     */
    boolean click=false;
    /**
     * adap, lista, listaalmacen and auxlista are static. They are shared by every instance and
     * outlive the view. ObtenerWebService clears and refills the two lists in place in
     * onPostExecute, so adap sees new rows without being rebuilt.
     */
    public static Adaptadoralmacenes adap ;
    public static RecyclerView lista  ;
     View view;
     String basedatos;
     public static ArrayList<datosalmacenes> listaalmacen  = new ArrayList<>();
     /**
      * Base address. GET_Activos appends the listing script, and the database name goes on as a
      * query parameter when each task is started.
      */
     String IP = "https://api.service.example/wbsEmpresarial";
     String GET_Activos = IP+"/select_almacenes.php";
     AdaptadoresVacios adaptervacio;
     public static  ArrayList<String> auxlista= new ArrayList<>();
     String almacensel;
    ObtenerWebService hiloconexion;
    ProgressDialog progress;
    SwipeRefreshLayout refreshLayout;
    /**
     * Placeholder texts for the empty-state adapter. It is refilled in place in onPostExecute, and
     * a new AdaptadoresVacios is built over it each time.
     */
    ArrayList<String> listadatosvacios=new ArrayList<>();

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.fragment_almacenes, container, false);
        // The database name comes from the host activity's launch intent extras, so that intent
        // must carry a "basedatos" string.
        basedatos=getActivity().getIntent().getExtras().getString("basedatos");
        refreshLayout=view.findViewById(R.id.refresh_a);
        lista=view.findViewById(R.id.lv_mostrar_almacen);
        lista.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        FloatingActionButton fab = view.findViewById(R.id.añadir_a);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The FAB opens an Entrada_Texto dialog in create mode with menu "ALMACEN". Each
                // tap flips the rotation target, so two taps bring the icon back to 0 degrees.
                click = !click;
                Interpolator interpolator = AnimationUtils.loadInterpolator(getActivity().getBaseContext(),
                        android.R.interpolator.fast_out_slow_in);
                view.animate().rotation(click ? 90f : 0f)
                        .setInterpolator(interpolator).start();
                Bundle miBundle = new Bundle();
                miBundle.putString("titulo", "CREAR ALMACEN");
                miBundle.putString("boton", "CREAR");
                miBundle.putString("menu", "ALMACEN");
                Entrada_Texto entradatexto = new Entrada_Texto();
                entradatexto.setArguments(miBundle);
                entradatexto.show(getFragmentManager(),"Entrada_Texto");
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A new progress dialog is shown before the task starts, and the swipe spinner is
                // stopped at once. From then on, the progress dialog is the loading indicator, and
                // onPostExecute dismisses it in the adapter-setting branches.
                barra();
                hiloconexion = new ObtenerWebService();
                hiloconexion.execute(GET_Activos + "?basedatos=" + basedatos,"1");
                refreshLayout.setRefreshing(false);
            }
        });

        barra();
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute(GET_Activos+"?basedatos="+basedatos,"1");

        // Built after the task is started. The task's result is delivered to onPostExecute on the
        // UI thread after this method returns, and that is where adap is attached to the list.
        adap=new Adaptadoralmacenes(getActivity(),listaalmacen,auxlista);

        return view;
    }

    /**
     * The edit entry opens Entrada_Texto with the almacensel field as the prefilled word and the
     * "EDITAR" button label. Other items go to the default handling.
     */
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.editar_almacen) {
            Bundle miBundle = new Bundle();
            miBundle.putString("palabra", almacensel);
            miBundle.putString("titulo", "EDITAR MARCA");
            miBundle.putString("boton", "EDITAR");
            miBundle.putString("menu", "ALMACEN");
            Entrada_Texto entradatexto = new Entrada_Texto();
            entradatexto.setArguments(miBundle);
            entradatexto.show(getFragmentManager(),"Entrada_Texto");
            return true;
        }
        return super.onContextItemSelected(item);
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Menú");
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_almacen, menu);
    }

    public void barra(){
        // The true argument makes the dialog indeterminate. Each call replaces the progress
        // reference, so only the most recent dialog is the one dismissed in onPostExecute.
        progress = ProgressDialog.show(getContext(), "Cargando", "Espera por favor...", true);
    }


    public class ObtenerWebService extends AsyncTask<String,Void,String> {

        ArrayList<String> marcas;
        /**
         * Set to 1 when any row has ID "0", which makes onPostExecute show the empty-state adapter
         * instead of the warehouse list.
         */
        int acum2;
        ArrayAdapter<String> adaptador1;
        /**
         * Stays 0 unless a mode-1 reply parses far enough to reach the "Producto" array (giving 1)
         * or a mode-3 reply reaches "busqueda" (giving 2). onPostExecute treats 0 as a failed
         * load.
         */
        int opc=0;
        // Rows read by this task; onPostExecute copies them into the shown lists on the UI thread.
        ArrayList<datosalmacenes> nuevos = new ArrayList<>();
        ArrayList<String> nuevosaux = new ArrayList<>();
        ArrayList<String> nuevosvacios = new ArrayList<>();
        // True for the reload started after a failed load, so its own failure does not reload again.
        boolean recarga = false;
        @Override
        protected String doInBackground(String... params) {
            // params[0] is the full URL and params[1] selects the mode: "1" is a GET listing, and
            // "3" is a JSON POST that also needs params[2] to params[5]. Any other numeric mode
            // returns null.
            String cadena = params[0];
            URL url = null; // Url de donde queremos obtener información

            if (Integer.parseInt(params[1])==1){

                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    // Mode 1 sends a plain GET with only a User-Agent header. The database name
                    // travels in the query string built by the caller.
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    // For any status other than 200, nothing is parsed and opc stays 0, so
                    // onPostExecute treats this as a failed load.
                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader
                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        }
                        reader.close();
                        //Creamos un objeto JSONObject para poder acceder a los atributos (campos) del objeto.
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder
                        respuestaJSON.getString("estado");   // falla si la respuesta no trae el campo estado
                        //Accedemos al vector de resultados
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Producto");
                        marcas = new ArrayList<String>();
                        opc=1;
                        for(int i=0;i<resultJSON.length();i++){
                            // The server marks "no warehouses" with a row whose ID is "0". That
                            // row adds a placeholder text and no datosalmacenes entry.
                            if ("0".equals(resultJSON.getJSONObject(i).getString("ID"))){
                                nuevosvacios.add("SIN ALMACENES");
                                acum2=1;
                            }else{
                                String nombreprov = resultJSON.getJSONObject(i).getString("Descripcion");
                                String usuario = resultJSON.getJSONObject(i).getString("Creo");
                                nuevos.add(new datosalmacenes(usuario,nombreprov));
                                // Each auxiliary entry is the ID, a run of spaces, then the
                                // description, for example ID 7 with "Central" gives "7" followed
                                // by the spaces and "Central".
                                nuevosaux.add(resultJSON.getJSONObject(i).getString("ID") + "                  " + resultJSON.getJSONObject(i).getString("Descripcion"));
                                marcas.add(resultJSON.getJSONObject(i).getString("ID") + "                  " + resultJSON.getJSONObject(i).getString("Descripcion"));
                            }

                        }

                        adaptador1 = new ArrayAdapter<String>(lista.getContext().getApplicationContext(), android.R.layout.simple_list_item_1, marcas);

                        // Every path in this branch returns an empty string, so in mode 1,
                        // onPostExecute decides the outcome from opc and acum2 rather than from
                        // the result text.
                        return "";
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
                return "";
            }else if (Integer.parseInt(params[1])==3){
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    // Mode 3 sends the four values as a JSON body with a JSON content type,
                    // written as UTF-8 after connect().
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.connect();

                    JSONObject jsonParam = new JSONObject();
                    // Keys opc, Descripcion, id and modo take params[2] through params[5] in that
                    // order.
                    jsonParam.put("opc", params[2]);
                    jsonParam.put("Descripcion", params[3]);
                    jsonParam.put("id", params[4]);
                    jsonParam.put("modo", params[5]);

                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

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
                        //Creamos un objeto JSONObject para poder acceder a los atributos (campos) del objeto.
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder
                        //Accedemos al vector de resultados
                        JSONArray resultJSON = respuestaJSON.getJSONArray("busqueda");
                        marcas = new ArrayList<String>();
                         // opc 2 skips the list copy in onPostExecute, so the shown warehouse rows
                         // stay as they were and the else branch reattaches adap.
                         opc=2;
                        for (int i = 0; i < resultJSON.length(); i++) {
                            marcas.add(resultJSON.getJSONObject(i).getString("ID") + "                  " + resultJSON.getJSONObject(i).getString("Descripcion"));
                        }
                       adaptador1 = new ArrayAdapter<String>(getActivity().getApplicationContext(), android.R.layout.simple_list_item_1, marcas);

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
                return "";
            }

            return null;
        }


        @Override
        protected  void onProgressUpdate(Void... values){
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            // The shared lists are only touched here, on the UI thread. A failed load (opc 0)
            // keeps the previous rows, and a mode-3 call (opc 2) leaves them alone.
            if (opc==1) {
                listaalmacen.clear();
                listaalmacen.addAll(nuevos);
                auxlista.clear();
                auxlista.addAll(nuevosaux);
                listadatosvacios.clear();
                listadatosvacios.addAll(nuevosvacios);
            }
            // doInBackground returns an empty string on every shown mode-1 and mode-3 path, so
            // this toast branch is not reached from those paths.
            if (!result.isEmpty()) {
                Toast.makeText(getActivity().getApplicationContext(), result, Toast.LENGTH_SHORT).show();

            }else if (opc==0 && !recarga){
                hiloconexion = new ObtenerWebService();
                hiloconexion.recarga = true;
                hiloconexion.execute(GET_Activos+"?basedatos="+basedatos,"1","1");
                Busqueda_Vacia msjbusqueda_vacia = new Busqueda_Vacia();
                msjbusqueda_vacia.show(getFragmentManager(),"Busqueda_Vacia");
            }else if (acum2==1){
                adaptervacio = new AdaptadoresVacios(listadatosvacios);
                lista.setAdapter(adaptervacio);
                progress.dismiss();
            }else {
                // opc was 1 or 2 and there was no placeholder row, or the reload failed, so this
                // shows the warehouse adapter built in onCreateView.
                lista.setAdapter(adap);
                progress.dismiss();
            }

        }


        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
        }
    }



}
