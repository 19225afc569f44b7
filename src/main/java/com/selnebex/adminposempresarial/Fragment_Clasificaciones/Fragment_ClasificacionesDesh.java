/*
 * Loads classification rows for the database named in the activity's "basedatos" extra and shows
 * them in a one-column RecyclerView. onCreateView and each swipe-to-refresh open a progress dialog
 * and start an ObtenerWebService task, which POSTs JSON on a worker thread and keeps parsed rows
 * in its own lists. onPostExecute, on the UI thread, copies them into the static lists the adapter
 * reads, then shows the rows or the server's empty-list message and dismisses the dialog. A load
 * without a parsed 200 response is retried once. The context menu's habilitar2 item opens an
 * Entrada_Texto dialog.
 */
package com.selnebex.adminposempresarial.Fragment_Clasificaciones;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.AdaptadoresVacios;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.AdaptaptadorClasificasionesIn;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosclasificacionin;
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

public class Fragment_ClasificacionesDesh extends Fragment{
    String IP = "https://servidor.example/wbsEmpresarial";
    String GET_Activos = IP + "/select_clasificacion.php";
    /**
     * Holds the most recent task; every load, refresh and reload creates a new instance, since an
     * AsyncTask can be executed only once.
     */
    ObtenerWebService hiloconexion;
    /**
     * One "ID, spaces, description" string per shown row, kept parallel to listaclasificacionesin
     * and passed to the adapter with it.
     */
    static public ArrayList<String> auxlista = new ArrayList<>();
    static public AdaptaptadorClasificasionesIn adap;
    static public RecyclerView lista;
    public Fragment_ClasificacionesDesh() {
        // Required empty public constructor
    }
    boolean click = false;
    SwipeRefreshLayout refreshLayout;
    View view;
    public String marcaselec;
    ProgressDialog progress;
    /**
     * These static lists are refilled in place with clear and addAll, so adapters already built
     * over them see the new rows.
     */
    static public ArrayList<datosclasificacionin> listaclasificacionesin = new ArrayList<>();
    static public ArrayList<String> listadatosvacios = new ArrayList<>();
    static public AdaptadoresVacios adaptervacio;
    String basedatos;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_clasificaciones ,
                container, false);
        // The host activity's intent must carry extras with "basedatos"; getExtras() returns null
        // when there are none, and this line would then throw.
        basedatos= getActivity(). getIntent().getExtras().getString("basedatos");  //Obtenemos base de datos
        refreshLayout= view.findViewById(R.id.refresh_c);
        FloatingActionButton btnagregar =  view.findViewById(R.id.añadir_c);
        btnagregar.setVisibility(View.GONE);
        lista = view.findViewById(R.id.lv_mosrarmarcas_c);
        // A span count of 1 lays the rows out in a single column.
        lista.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                barra();
                hiloconexion = new ObtenerWebService();
                hiloconexion.execute(GET_Activos,  "1" ,  "0",    basedatos);
                // Turned off right after the task starts, so the swipe indicator stops at once and
                // the dialog from barra marks the load instead.
                refreshLayout.setRefreshing(false);
            }
        });

        barra();
        hiloconexion = new ObtenerWebService();
        // Arguments: URL, "1" to pick the list branch, "0" sent as Modo, and the database name.
        hiloconexion.execute(GET_Activos,  "1" ,  "0",    basedatos);


        return view;

    }



    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The dialog gets marcaselec as "palabra" plus fixed title, button, Modo "1" and menu
        // "CLASIFICACIONES" values; other items go to the superclass.
        if (item.getItemId() == R.id.habilitar2) {
            Bundle args = new Bundle();
            args.putString("palabra", marcaselec);
            args.putString("titulo", "HABILITAR CLASIFICACIÓN");
            args.putString("boton", "ACEPTAR");
            args.putString("Modo",  "1");
            args.putString("menu",  "CLASIFICACIONES");
            Entrada_Texto newFragment = new Entrada_Texto();
            newFragment.setArguments(args);

            newFragment.show(getFragmentManager(), "Entrada_Texto");
            return true;
        }
        return super.onContextItemSelected(item);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Menú");

        MenuInflater inflater =  getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_contextual_inactivos, menu);
    }


    /**
     * Mode "1" lists classifications and mode "3" sends a search; any other mode makes no request
     * and returns null. Results stay in task fields until onPostExecute applies them.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {
        /**
         * opc stays 0 unless a 200 response was parsed (1 for list, 2 for search). onPostExecute
         * treats 0 as a failed load and requests again, once. acum2 becomes 1 when the server sends
         * the empty-list marker row.
         */
        int opc = 0;
        int acum2;
        ArrayList<String> marcas;
        ArrayAdapter<String> adaptador1;
        // Rows read by this task; onPostExecute copies them into the shown lists on the UI thread.
        ArrayList<datosclasificacionin> nuevas = new ArrayList<>();
        ArrayList<String> nuevasaux = new ArrayList<>();
        /**
         * Receives the empty-list message for a row with ID "0"; onPostExecute copies it to
         * listadatosvacios.
         */
        ArrayList<String> nuevosvacios = new ArrayList<>();
        // True for the reload started after a failed load, so its own failure does not reload again.
        boolean recarga = false;
        @Override
        protected String doInBackground(String... datos) {
            String cadena = datos[0];
            URL url = null;
            if (Integer.parseInt(datos[1])==1) {
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setDoInput(true);
                    // Enabling output makes HttpURLConnection send the request as POST.
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.connect();
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("Modo",  datos[2]);
                    jsonParam.put("BaseDatos",  datos[3]);

                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();
                    // Read after the writer is closed, so the whole body has been sent; a non-200
                    // status leaves opc at 0.
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta ==  HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada dentro de un buffer
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        //Paso toda la entrada al StringBuilder
                        }
                        reader.close();
                        JSONObject parentObject = new JSONObject(result.toString());   //creo un objeto JSONObject para poder acceder a los objetos por etiqueta-valor
                        JSONArray parentArray = parentObject.getJSONArray("insertar");        //Creo un JSONArray y parseo la informacion almacenada en JSONStrin
                        marcas = new ArrayList<>();          //El siguiente ciclo for nos permite acceder a todas las etiquetas contenidas en el JSONArray
                        // Set before the loop, so a JSONException from a later row still leaves
                        // opc at 1 and onPostExecute shows the rows read before it. Example: rows
                        // 0 and 1 valid and row 2 missing "Usuario" give two shown rows.
                        opc=1;
                        // The shown lists are replaced by this task's lists in onPostExecute only
                        // once a 200 response has been parsed, so a failed refresh keeps the
                        // previous rows and a refresh does not duplicate them.

                        for (int i = 0; i < parentArray.length(); i++) {
                            // A row with ID "0" needs no other keys. Example: [{"ID":"0"}] leaves
                            // nuevas empty and makes onPostExecute show the message adapter.
                            if("0".equals(parentArray.getJSONObject(i).getString("ID"))){
                                nuevosvacios.add("SIN CLASIFICACIONES INACTIVAS");
                                acum2=1;
                            }else {
                                String usuario = parentArray.getJSONObject(i).getString("Usuario");
                                String desc = parentArray.getJSONObject(i).getString("Descripcion");
                                nuevas.add(new datosclasificacionin(usuario, desc));
                                // nuevasaux and nuevas grow together, so index i in
                                // both describes the same row. The entry is the ID, a fixed run of
                                // spaces, then the description.
                                nuevasaux.add(parentArray.getJSONObject(i).getString("ID") + "                  "+parentArray.getJSONObject(i).getString("Descripcion"));
                                marcas.add(parentArray.getJSONObject(i).getString("ID") + "                  "+parentArray.getJSONObject(i).getString("Descripcion"));
                            }

                        }
                        // Built over the shared static lists rather than this task's lists, so the
                        // rows appear only after onPostExecute copies them in.
                        adap = new AdaptaptadorClasificasionesIn(getContext(), listaclasificacionesin, auxlista);
                    }

                } catch (
                        MalformedURLException e) {
                    e.printStackTrace();
                } catch (
                        IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
                return "";
            }

            else if (Integer.parseInt(datos[1])==3) {
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.connect();
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("opc", datos[2]);
                    jsonParam.put("Descripcion", datos[3]);
                    jsonParam.put("id", datos[4]);
                    jsonParam.put("modo", datos[5]);
                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta ==  HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada dentro de un buffer
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        //Paso toda la entrada al StringBuilder
                        }
                        reader.close();
                        JSONObject parentObject = new JSONObject(result.toString());   //creo un objeto JSONObject para poder acceder a los objetos por etiqueta-valor
                        JSONArray parentArray = parentObject.getJSONArray("busqueda");        //Creo un JSONArray y parseo la informacion almacenada en JSONStrin
                        marcas = new ArrayList<>();          //El siguiente ciclo for nos permite acceder a todas las etiquetas contenidas en el JSONArray
                        // opc 2 makes onPostExecute leave the shown lists unchanged.
                        opc = 2;
                        for (int i = 0; i < parentArray.length(); i++) {
                            marcas.add(parentArray.getJSONObject(i).getString("ID") + "                  "+parentArray.getJSONObject(i).getString("Descripcion"));

                        }
                        adaptador1 = new ArrayAdapter<String>(getActivity().getApplicationContext(), android.R.layout.simple_list_item_1, marcas);
                    }

                } catch (
                        MalformedURLException e) {
                    e.printStackTrace();
                } catch (
                        IOException e) {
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
        protected void onPostExecute(String s){
            // Lists are swapped only for a parsed list response; searches and failed loads keep
            // the previous rows.
            if (opc == 1) {
                listaclasificacionesin.clear();
                listaclasificacionesin.addAll(nuevas);
                auxlista.clear();
                auxlista.addAll(nuevasaux);
                listadatosvacios.clear();
                listadatosvacios.addAll(nuevosvacios);
            }
            if (!s.isEmpty()) {
                Toast.makeText(getActivity().getApplicationContext(), s, Toast.LENGTH_SHORT).show();
            } else if (opc == 0 && !recarga) {
                hiloconexion = new  ObtenerWebService();
                hiloconexion.recarga = true;
                hiloconexion.execute(GET_Activos,  "1" ,  "0",  basedatos);
                new Busqueda_Vacia().show(getFragmentManager(), "Busqueda_Vacia");
            }else  if(acum2==1){
                adaptervacio = new AdaptadoresVacios(listadatosvacios);
                lista.setAdapter(adaptervacio);
                progress.dismiss();
            }else {
                // Reached after a row load, a search or a failed reload; it shows the adapter last
                // built by a list task.
                lista.setAdapter(adap);
                progress.dismiss();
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
     * Shows an indeterminate dialog and keeps it in progress, where onPostExecute dismisses it
     * once data is shown.
     */
    public void barra(){
        progress = ProgressDialog.show(getContext(), "Cargando", "Espera por favor...", true);
    }

}
