package com.selnebex.adminposempresarial.Fragments_Proveedores;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminposempresarial.Activity_Proveedores.Proveedores_Completo;
import com.selnebex.adminposempresarial.Admin_Proveedores;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.AdaptadorClientes;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.AdaptadoresVacios;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosclientes;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewActivosPRFragment extends Fragment implements AdaptadorClientes.OnNoteListener {

    //datos para conecxión
    private final String IP="https://www.tienda-demo.example/wbsEmpresarial";
    private final String GET_Proveedores_A = IP+"/select_Proveedor_A.php";
    private final String GET_INHABILITAR= IP+"/inhabilitar_proveedores.php";

    private ObtenerWebService hiloconexion;

    private Activity activity;
    private View view;

    public static int verificar=0;
    public String proveedoresselec;

    /**
     * These lists are static, so every instance of the fragment shares them, and they outlive the
     * fragment's view.
     */
    public static ArrayList<datosclientes> listadatosclientes=new ArrayList<>();
    public static ArrayList<String>proveedores=new ArrayList<>();
    public static ArrayList<String>listasvacios=new ArrayList<>();

    //variables para el adaptador
    public static AdaptadorClientes adapter;
    public static AdaptadoresVacios adaptervacio;
    public static RecyclerView lista_proveedores;
    private SwipeRefreshLayout swipe2;
    public static ArrayAdapter<String> adaptadorproveedores;
    public static ArrayList<String> clientes ;
    private FloatingActionButton add;

    public ViewActivosPRFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_view_activos_pr, container, false);
        activity = getActivity();

        //variableparaadaptador
        lista_proveedores=view.findViewById(R.id.lista_proveedoresa);//enlazamos por la id
        // A GridLayoutManager with one column lays the rows out as a single-column list.
        lista_proveedores.setLayoutManager(new GridLayoutManager(activity,1));
        swipe2=view.findViewById(R.id.refresh2a);

        add=view.findViewById(R.id.agregarProveedor);

        //Ejecución del hilo Obtener servicio
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");

        //Obtener los proveedores activos
        hiloconexion = new ObtenerWebService();
        // basedatos is sent as a query parameter. Mode "1" fills the list of active providers.
        hiloconexion.execute(GET_Proveedores_A+"?basedatos="+ Admin_Proveedores.basedatos,"1");

        // Each swipe starts a new task and stores it in hiloconexion. A task already running is
        // not cancelled.
        swipe2.setOnRefreshListener(() -> {
            DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
            hiloconexion = new ObtenerWebService();
            hiloconexion.execute(GET_Proveedores_A+"?basedatos="+Admin_Proveedores.basedatos,"1");
        });

        //Evento para agregar un proveedor
        add.setOnClickListener(view -> {

            Intent administrar = new Intent(activity, Proveedores_Completo.class);
            administrar.putExtra("usuario", Admin_Proveedores.usuario);
            // The add button sends ID "0". The update menu sends the selected "ID, Nombre" entry
            // instead.
            administrar.putExtra("ID", "0");
            administrar.putExtra("basedatos",Admin_Proveedores.basedatos);
            startActivity(administrar);
        });

        return view;
    }

    //metodo para cargar el adaptador de proveedores
    public void CargarProveedores(){
        // The adapter receives the shared static lists, with this fragment as the click listener.
        adapter = new AdaptadorClientes(activity,listadatosclientes,proveedores, this);
    }

    //Metodo para mostrar datos vacíos
    public void Cargardatosvacios(){
        // The value 4 marks the empty-list adapter as built, so the check in doInBackground does
        // not rebuild it.
        verificar=4;
        listasvacios.clear();
        listasvacios.add("Sin proveedores activos");
        adaptervacio = new AdaptadoresVacios(listasvacios);
    }

    //Implementación del listener del adaptador
    @Override
    public void onNoteClick(int position, View view) {
        final String seleccionado = proveedores.get(position);
        final datosclientes proveedor = listadatosclientes.get(position);
        PopupMenu popup = new PopupMenu(activity,view);
        popup.getMenuInflater().inflate(R.menu.menu_contextual_proveedores,popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.update) {
                // The supplier is the one tapped, even if a reload changed the list since.
                proveedoresselec=seleccionado;
                DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
                Intent administrar = new Intent(activity, Proveedores_Completo.class);
                administrar.putExtra("usuario", Admin_Proveedores.usuario);
                // Unlike the add button, this intent carries no "basedatos" extra.
                administrar.putExtra("ID", proveedoresselec);
                DialogUtils.dismissProgressDialog(activity);
                startActivity(administrar);
                return true;
            } else if(id==R.id.habilitar){
                hiloconexion = new ObtenerWebService();
                // The disable request is sent with the numeric ID of the tapped row, passed as the
                // Empresa parameter.
                hiloconexion.execute(GET_INHABILITAR + "?Empresa="+proveedor.getId(),"6");
                return true;
            }
            return false;
        });
        popup.show();
    }

    //metodo para poder usar el menu contextual
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        item.getMenuInfo();
        if (item.getItemId() == R.id.update) {
            DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
            Intent administrar = new Intent(activity, Proveedores_Completo.class);
            administrar.putExtra("usuario", Admin_Proveedores.usuario);
            // proveedoresselec is only set by the update choice in the popup menu. Before that it
            // is null.
            administrar.putExtra("ID", proveedoresselec);
            DialogUtils.dismissProgressDialog(activity);
            startActivity(administrar);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Runs one request on a background thread, chosen by params[1]: 1 loads active providers, 2
     * loads companies, 3 posts a JSON record, 4 loads providers for a text adapter, 6 disables a
     * provider. The value of aux tells onPostExecute how the run ended: 0 for a normal load, 3 for
     * an empty list, 6 after disabling, 1 when loading active providers fails on the network.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        int aux=0;
        // Rows read by mode 1; onPostExecute puts them into the shown lists on the UI thread.
        ArrayList<String> nuevosProveedores;
        ArrayList<datosclientes> nuevosDatos;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) { //El Bloque del proceso llama a dos valores que son los datos en un array

            String cadena = params[0];//toma la url contenido en el primer elemento del array
            // AsyncTask parameters are all Strings, so the mode travels as text and must parse as
            // an int, or parseInt throws NumberFormatException.
            int dato = Integer.parseInt(params[1]);//toma el numero del segundo contenido
            URL url = null; // Url de donde queremos obtener información
            String devuelve="";

            if (dato==1){ //metodo para buscar proveedores activos
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);

                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    // On a response other than 200, the lists and aux are left as they were.
                    if (respuesta == HttpURLConnection.HTTP_OK){
                        BufferedInputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader
                        //El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        //que tranformar el bufferedreader a String sino no me muestra nada

                        String line;
                        while ((line=reader.readLine())!= null)
                        {
                            result.append(line);
                        }
                        reader.close();
                        //creamos un Jsonobjet
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        // recogemos el arreglo de proveedores del JSon
                        JSONArray listaDatos=respuestaJSON.getJSONArray("Proveedores");
                        // Both new lists are filled in the same loop, so index i in
                        // nuevosProveedores and in nuevosDatos is the same provider. onNoteClick
                        // reads both lists with one position once onPostExecute publishes them.
                        nuevosProveedores=new ArrayList<>();
                        nuevosDatos=new ArrayList<>();
                        for(int i=0;i<listaDatos.length();i++) {

                            String Nombre = listaDatos.getJSONObject(i).getString("Nombre");
                            String Telefono = listaDatos.getJSONObject(i).getString("Telefono");
                            String Ciudad = listaDatos.getJSONObject(i).getString("Ciudad");
                            String RFC = listaDatos.getJSONObject(i).getString("RFC");
                            String alias=listaDatos.getJSONObject(i).getString("Alias");
                            // optInt returns 0 when "Empresa" is missing or not a number, so such
                            // a row gets ID 0.
                            int ID=listaDatos.getJSONObject(i).optInt("Empresa");

                            nuevosDatos.add(new datosclientes(ID, Nombre, Telefono, Ciudad,RFC,alias,"PROVEEDORES ACTIVOS"));
                            // Label format is ID, comma, name. For example, ID 12 and Nombre "Luz"
                            // give "12, Luz".
                            nuevosProveedores.add(ID+", "+Nombre);
                        }
                        // The adapter is built and attached in onPostExecute, which runs on the
                        // UI thread.
                        aux=0;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    aux=1;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The check on verificar means the empty-list adapter is built only once.
                    // Cargardatosvacios sets it to 4, and only a normal onPostExecute sets it back
                    // to 0.
                    if (verificar==0){
                        Cargardatosvacios();
                    }
                    // A JSONException, for example a reply with no "Proveedores" array, makes
                    // onPostExecute show the empty-list adapter.
                    aux=3;
                } finally {
                    if (connection != null) connection.disconnect();
                }
            } else if(Integer.parseInt(params[1])==2){//Carga la lista de empresas para el adaptador de texto
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);

                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK){
                        BufferedInputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader
                        //El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        //que tranformar el bufferedreader a String sino no me muestra nada

                        String line;
                        while ((line=reader.readLine())!= null)
                        {
                            result.append(line);
                        }
                        reader.close();
                        //creamos un Jsonobjet
                        JSONObject respuestaJSON = new JSONObject(result.toString());

                        // recogemos el arreglo de empresas del JSon
                        JSONArray listaDatos=respuestaJSON.getJSONArray("Empresa");

                        // This mode assigns a new list to proveedores instead of clearing it. The
                        // ArrayAdapter built below gets that new list.
                        proveedores=new ArrayList<>();
                        listadatosclientes.clear();
                        for(int i=0;i<listaDatos.length();i++){

                            String Nombre = listaDatos.getJSONObject(i).getString("Nombre");
                            String Telefono = listaDatos.getJSONObject(i).getString("Telefono");
                            String Ciudad = listaDatos.getJSONObject(i).getString("Ciudad");
                            String RFC = listaDatos.getJSONObject(i).getString("RFC");
                            String alias=listaDatos.getJSONObject(i).getString("Alias");
                            // Companies take their ID from the "ID" key. Mode 1 reads "Empresa"
                            // instead.
                            int ID=listaDatos.getJSONObject(i).optInt("ID");

                            listadatosclientes.add(new datosclientes(ID, Nombre, Telefono, Ciudad,RFC,alias,"PROVEEDORES ACTIVOS"));
                            proveedores.add(ID+", "+Nombre);
                        }
                        aux=0;
                        adaptadorproveedores = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, proveedores);
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
            } else if(Integer.parseInt(params[1])==3){//envía un registro en JSON
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);

                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject jsonParam = new JSONObject();
                    // Mode 3 reads params[2] through params[8]. A call with fewer than nine
                    // parameters throws ArrayIndexOutOfBoundsException, which the catch does not
                    // handle.
                    jsonParam.put("Descripcion",params[2]);
                    jsonParam.put("Existencia",params[3]);
                    jsonParam.put("Precio1",params[4]);
                    jsonParam.put("Precio2",params[5]);
                    jsonParam.put("Precio3",params[6]);
                    jsonParam.put("Costo",params[7]);
                    jsonParam.put("Usuario",params[8]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    int respuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK){
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        //El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        //que tranformar el bufferedreader a String sino no me muestra nada
                        String line;
                        while ((line=reader.readLine())!= null)
                        {
                            result.append(line);
                        }
                        reader.close();

                        //creamosel objeto de tipo Json
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        //recogemos el último "Resultado" del arreglo "insertar"
                        JSONArray listaDatos=respuestaJSON.getJSONArray("insertar");
                        // Only the last "Resultado" is kept. An empty array leaves devuelve as "",
                        // so onPostExecute shows no toast.
                        for (int i = 0; i < listaDatos.length(); i++) {
                            devuelve = listaDatos.getJSONObject(i).getString("Resultado");
                        }
                        aux=0;
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
            } else if(Integer.parseInt(params[1])==4){//Carga la lista de proveedores para el adaptador de texto
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);

                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK){
                        BufferedInputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader
                        //El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        //que tranformar el bufferedreader a String sino no me muestra nada

                        String line;
                        while ((line=reader.readLine())!= null)
                        {
                            result.append(line);
                        }
                        reader.close();
                        //creamos un Jsonobjet
                        JSONObject respuestaJSON = new JSONObject(result.toString());

                        // se exige el campo "estado" aunque su valor no se usa
                        respuestaJSON.getString("estado");
                        JSONArray listaDatos=respuestaJSON.getJSONArray("Proveedores");

                        proveedores=new ArrayList<>();
                        for(int i=0;i<listaDatos.length();i++){
                            // Each entry is built as "Empresa, Nombre", matching the "ID, Nombre"
                            // format of mode 1.
                            proveedores.add(listaDatos.getJSONObject(i).getString("Empresa")+", "+ listaDatos.getJSONObject(i).getString("Nombre"));
                        }
                        aux=0;
                        adaptadorproveedores = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, proveedores);
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }else if(Integer.parseInt(params[1])==6){//inhabilita el proveedor
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);

                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK){
                        BufferedInputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader
                        //El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        //que tranformar el bufferedreader a String sino no me muestra nada

                        String line;
                        while ((line=reader.readLine())!= null)
                        {
                            result.append(line);
                        }
                        reader.close();
                        //creamos un Jsonobjet
                        JSONObject respuestaJSON = new JSONObject(result.toString());

                        // recogemos el último "Resultado" del arreglo "InhabilitarP"
                        JSONArray datos=respuestaJSON.getJSONArray("InhabilitarP");
                        // Same rule as mode 3: the last "Resultado" wins, and an empty array
                        // returns "".
                        for (int i = 0; i < datos.length(); i++) {
                            devuelve = datos.getJSONObject(i).getString("Resultado");
                        }
                        // After disabling a provider, a non-empty Resultado is shown as a toast
                        // and onPostExecute reloads the active list.
                        aux=6;
                    } else {
                        devuelve = "No se pudo inhabilitar el proveedor";
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    devuelve = "No se pudo inhabilitar el proveedor";
                } finally {
                    if (connection != null) connection.disconnect();
                }
            } else {
                // An unknown mode returns null instead of "".
                return null;
            }
            return devuelve;
        }

        @Override
        protected void onProgressUpdate(Void... values){
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) { //El Bloque del post proseso
            // The swipe spinner stops whatever the outcome.
            swipe2.setRefreshing(false);
            // A non-empty result can only come from mode 3 or mode 6. This branch shows it as a
            // toast and leaves the progress dialog as it is; after mode 6 the list is reloaded.
            if(!s.isEmpty()){
                Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
                if (aux==6){
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_Proveedores_A+"?basedatos="+Admin_Proveedores.basedatos,"1");
                }
            }else if (aux==1){
                DialogUtils.dismissProgressDialog(activity);
                Toast.makeText(activity, "No se pudieron cargar los proveedores", Toast.LENGTH_SHORT).show();
            }else if (aux==3){
                DialogUtils.dismissProgressDialog(activity);
                lista_proveedores.setAdapter(adaptervacio);
            }else{
                DialogUtils.dismissProgressDialog(activity);
                // Setting verificar back to 0 lets the next JSON failure rebuild the empty-list
                // adapter.
                verificar=0;
                if (nuevosProveedores!=null){
                    proveedores=nuevosProveedores;
                    listadatosclientes=nuevosDatos;
                    CargarProveedores();
                }
                lista_proveedores.setAdapter(adapter);
            }
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }

    }
}
