/*
 * Lists a company's inactive clients in a one-column RecyclerView and lets a permitted user enable
 * one again. Loading starts in onCreateView and again on each pull-to-refresh: cargarDatos shows a
 * progress dialog and runs an ObtenerWebService task, whose string type code picks the request
 * branch in doInBackground. The background code parses JSON into the task's own lists and records
 * an outcome in aux; onPostExecute then copies the rows into the fragment's lists and attaches the
 * client adapter, attaches the empty-state adapter or shows a toast. An enable call from the popup
 * menu shows the server's message as a toast and, on success, notifies the parent through
 * ListenerFragmentInactivos.
 */
package com.selnebex.adminposempresarial.Fragments_Clientes;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminposempresarial.Activity_Clientes.Admin_Clientes;
import com.selnebex.adminposempresarial.Admin_Menu;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.AdaptadorClientes;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.AdaptadoresVacios;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosclientes;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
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

public class ViewInactivosCFragment extends Fragment implements AdaptadorClientes.OnNoteListener {

    /**
     * Base URL shared by every endpoint in this fragment; the load and enable URLs are built by
     * appending a script path and query string to it.
     */
    private final String IP = "https://www.servidorpos.example/wbsEmpresarial";
    private final String GET_HABILITAR = IP + "/habilitar_clientes.php";
    public RecyclerView lista_clientes;
    private SwipeRefreshLayout swipe1;
    public ArrayList<datosclientes> listadatosclientes;
    public ArrayList<String> clientes;
    public ArrayList<String> listadatosvacios;
    public ArrayAdapter<String> adaptadorclientes;
    public AdaptadorClientes adapter;
    public AdaptadoresVacios adaptervacio;
    /**
     * Guards the empty-state adapter: 0 lets a failed parse build it through CargarDatosvacios,
     * which then sets 4 so later failures reuse it; a successful load in onPostExecute resets it
     * to 0. Whenever it is not 0, adaptervacio already exists.
     */
    public int verificar = 0;
    /**
     * Replaced by a new task on every request, because an AsyncTask instance can be executed only
     * once.
     */
    private ObtenerWebService hiloconexion;
    /**
     * Captured in onCreateView and used for the progress dialog, toasts, the popup menu and the
     * adapter, so none of these work before the view is created.
     */
    private Activity activity;
    public View view;
    public ListenerFragmentInactivos listenerFragmentInactivos;

    // INTERFAZ PARA COMUNICAR EL FRAGMENT CON LA ACTIVITY PADRE
    public interface ListenerFragmentInactivos {
        /**
         * Called from onPostExecute only when an enable call got HTTP 200 and its "HabilitarC"
         * array parsed.
         */
        void actualizarInactivos();
    }

    /**
     * The three lists are created once here, so the same instances survive every reload and are
     * only cleared and refilled.
     */
    public ViewInactivosCFragment() {
        listadatosclientes = new ArrayList<>();
        clientes = new ArrayList<>();
        listadatosvacios = new ArrayList<>();
    }

    /**
     * Builds the single-row placeholder adapter and sets verificar to 4, so later parse failures
     * reuse this adapter instead of rebuilding it.
     */
    public void CargarDatosvacios() {
        verificar = 4;
        listadatosvacios.clear();
        listadatosvacios.add("Sin clientes inactivos");
        adaptervacio = new AdaptadoresVacios(listadatosvacios);
    }


    public void cargarDatos(){
        // The dialog stays open until onPostExecute handles a load outcome and dismisses it;
        // pull-to-refresh passes through here too, so it opens the dialog as well.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        hiloconexion = new ObtenerWebService();
        // basedatos is appended without URL encoding, so it must already be valid in a query
        // string.
        String G_ACTIVOS = IP +"/select_Clientes_I.php?basedatos="+ Admin_Clientes.basedatos;
        // The task takes the URL first and then a type code as a string, which doInBackground
        // parses with Integer.parseInt; "4" selects the branch that loads all inactive clients
        // from the "Clientes" array.
        hiloconexion.execute(G_ACTIVOS, "4");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_view_inactivos_c, container, false);
        activity = getActivity();

        lista_clientes = view.findViewById(R.id.lista_clientes);
        // A GridLayoutManager with a span count of 1 lays the rows out in a single column.
        lista_clientes.setLayoutManager(new GridLayoutManager(activity, 1));

        swipe1 = view.findViewById(R.id.refresh1);
        // A refresh runs the same load as the first display; the spinner is stopped in
        // onPostExecute whatever the outcome.
        swipe1.setOnRefreshListener(this::cargarDatos);
        // The first load runs as soon as the view exists, before the fragment is returned to the
        // system.
        cargarDatos();
        return view;
    }

    /**
     * Called from doInBackground, before onPostExecute refills the lists. It receives the
     * fragment's own list instances, which are filled with the new rows before the adapter is
     * attached.
     */
    public void Cargar_ClientesI() {
        adapter = new AdaptadorClientes(activity, listadatosclientes, clientes, this);
    }

    @Override
    public void onNoteClick(final int position, View v) {
        // Only a permission value of exactly "1" opens the menu; any other value just shows the
        // toast.
        if (!Admin_Menu.permiso_aux.equals("1")) {
            Toast.makeText(activity, "No tienes permiso para usar esta función",
                    Toast.LENGTH_SHORT).show();
        } else {
            // position indexes listadatosclientes, the same list the adapter was given, so tapped
            // rows and stored clients line up.
            final datosclientes cliente = listadatosclientes.get(position);
            PopupMenu menu = new PopupMenu(activity, v);
            menu.getMenuInflater().inflate(R.menu.menu_contextual_inactivos, menu.getMenu());
            menu.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.habilitar2) {
                            // The enable call opens no progress dialog; its outcome reaches the
                            // user only as a toast from onPostExecute.
                            hiloconexion = new ObtenerWebService();
                            // The client id is sent as the "Empresa" query parameter. The client is
                            // the one tapped, even if a reload changed the list since.
                            String GET = GET_HABILITAR + "?Empresa=" + cliente.getId();
                            // Type "6" selects the enable branch, which sets aux to 6 on success
                            // so onPostExecute notifies the parent.
                            hiloconexion.execute(GET, "6");
                            return true;
                        }
                        // Returning false for any other item leaves the click unhandled by this
                        // listener.
                        return false;
                    }
            );
            menu.show();
        }
    }

    // MÉTODO PARA CONFIGURAR EL LISTENER DESDE LA ACTIVITY PADRE
    public void setActivityListener (ListenerFragmentInactivos listenerFragmentInactivos) {
        // The parent must register here before any enable call can finish, because onPostExecute
        // calls this listener directly when aux is 6.
        this.listenerFragmentInactivos = listenerFragmentInactivos;
    }

    public class ObtenerWebService extends AsyncTask<String,Void,String> {
        /**
         * aux records which outcome onPostExecute should handle: 0 for a loaded list, 3 for an
         * empty state, 4 for a load that failed, 6 for a finished enable call. It starts at 0 for
         * each new task.
         */
        int aux = 0;
        // Rows parsed in the background; copied into the lists on the UI thread
        boolean limpiar = false;
        /**
         * Filled only on the background thread and read only in onPostExecute, so the fragment's
         * lists are never changed off the UI thread.
         */
        final ArrayList<datosclientes> nuevosDatos = new ArrayList<>();
        final ArrayList<String> nuevosClientes = new ArrayList<>();
        @Override
        protected String doInBackground(String... params) {

            String cadena = params[0];
            // A non-numeric code throws NumberFormatException here. The later branches parse
            // params[1] again instead of using t.
            int t = Integer.parseInt(params[1]);
            URL url;
            HttpURLConnection urlConnection = null;
            String result = "";

            // Seleccionar Clientes ************************************************************************************
            if (t == 2){
                int statusCode;
                try {
                    url = new URL(cadena);

                    // instrument wraps the connection so Firebase Performance Monitoring records
                    // the request.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    // For a plain GET the request is sent here; only status 200 leads on to
                    // reading and parsing the body.
                    statusCode = urlConnection.getResponseCode();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        StringBuilder result1 = new StringBuilder();
                        while ((line = bufferedReader.readLine()) != null) {
                            result1.append(line);
                        }
                        bufferedReader.close();

                        // The same list instances are cleared and refilled on every load, in
                        // onPostExecute, so a reload replaces the rows instead of appending. The
                        // adapter keeps references to these lists.
                        limpiar = true;

                        JSONObject respuestaJSON = new JSONObject(result1.toString());//Crear un objeto JSON a partir de la respuesta web

                        // A missing "Empresa" key throws JSONException, which sets aux to 3 and
                        // leads to the empty-state adapter.
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Empresa");

                        for(int i=0; i<resultJSON.length(); i++){
                            String name = resultJSON.getJSONObject(i).getString("Nombre");
                            String telefono = resultJSON.getJSONObject(i).getString("Telefono");
                            String ciudad = resultJSON.getJSONObject(i).getString("Ciudad");
                            String RFC = resultJSON.getJSONObject(i).getString("RFC");
                            String alias = resultJSON.getJSONObject(i).getString("Alias");
                            // optInt yields 0 when "ID" is absent or not numeric, while the string
                            // fields use getString and fail the whole parse if missing.
                            int id = resultJSON.getJSONObject(i).optInt("ID");

                            nuevosDatos.add(new datosclientes(id, name, telefono, ciudad, RFC, alias, "CLIENTES INACTIVOS"));
                            // Each entry joins id and name, for example ID 12 and name "Norte"
                            // give "12, Norte".
                            nuevosClientes.add(id + ", " + name);

                        }

                        Cargar_ClientesI();
                        aux = 0;
                    }

                } catch (IOException e) {
                    // aux stays 0 here, so onPostExecute attaches the client adapter as it would
                    // after a successful load.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The flag check means the placeholder adapter is built only once until a
                    // successful load resets verificar.
                    if (verificar == 0)
                        CargarDatosvacios();
                    aux = 3;
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                return result;
            }

            // Insertar Clientes ***************************************************************************************
            if(Integer.parseInt(params[1]) == 3){
                int statusCode;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);

                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");

                    // connect is called before the body is written; getOutputStream then writes
                    // the JSON over this connection.
                    urlConnection.connect();

                    // enviar JSON
                    JSONObject json= new JSONObject();
                    // This branch needs nine parameters: the URL, the type code and seven field
                    // values at params[2] to params[8]. Fewer throw
                    // ArrayIndexOutOfBoundsException.
                    json.put("Descripcion", params[2]);
                    json.put("Existencia", params[3]);
                    json.put("Precio1", params[4]);
                    json.put("Precio2", params[5]);
                    json.put("Precio3", params[6]);
                    json.put("Costo", params[7]);
                    json.put("Usuario", params[8]);

                    OutputStream outStTd = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outStTd, StandardCharsets.UTF_8));
                    writer.write(json.toString());
                    writer.flush();
                    writer.close();

                    statusCode = urlConnection.getResponseCode();
                    if (statusCode == HttpURLConnection.HTTP_OK) {

                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()) );
                        StringBuilder result1 = new StringBuilder();
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            result1.append(line);
                        }
                        bufferedReader.close();

                        JSONObject respuestaJSON = new JSONObject(result1.toString()); //Crear un objeto JSON a partir de la respuesta web

                        JSONArray resultJSON = respuestaJSON.getJSONArray("insertar");

                        // Only the last "Resultado" is kept; with two entries the second message
                        // is returned, and an empty array leaves result empty.
                        for(int i=0; i<resultJSON.length(); i++){
                            result = resultJSON.getJSONObject(i).getString("Resultado");
                        }
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                return result;
            }

            // Seleccionar todos Clientes ************************************************************************************
            if(Integer.parseInt(params[1]) == 4){
                int statusCode;
                try {
                    url = new URL(cadena);

                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    statusCode = urlConnection.getResponseCode();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        StringBuilder result1 = new StringBuilder();
                        while ((line = bufferedReader.readLine()) != null) {
                            result1.append(line);
                        }
                        bufferedReader.close();

                        // Set before the JSON is parsed, so a parse failure still makes
                        // onPostExecute clear the lists and copy in whatever rows were read before
                        // the error.
                        limpiar = true;

                        JSONObject respuestaJSON = new JSONObject(result1.toString());//Crear un objeto JSON a partir de la respuesta web

                        // Unlike type 2, rows here come from "Clientes" and the name from
                        // "Descripcion".
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Clientes");

                        for(int i=0; i<resultJSON.length(); i++){
                            String name = resultJSON.getJSONObject(i).getString("Descripcion");
                            String telefono = resultJSON.getJSONObject(i).getString("Telefono");
                            String ciudad = resultJSON.getJSONObject(i).getString("Ciudad");
                            String RFC = resultJSON.getJSONObject(i).getString("RFC");
                            String alias = resultJSON.getJSONObject(i).getString("Alias");
                            int id = resultJSON.getJSONObject(i).optInt("ID");

                            nuevosDatos.add(new datosclientes(id, name, telefono, ciudad, RFC, alias, "CLIENTES INACTIVOS"));
                            nuevosClientes.add(id + ", " + name);

                        }

                        Cargar_ClientesI();
                        aux = 0;
                    } else {
                        // A non-200 status sets aux to 4, so onPostExecute shows a connection
                        // error instead of changing the adapter.
                        aux = 4;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    aux = 4;
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (verificar == 0)
                        CargarDatosvacios();
                    aux = 3;
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                return result;
            }

            // Inhabilitar Clientes ************************************************************************************
            if(Integer.parseInt(params[1]) == 5){
                int statusCode;
                try {
                    url = new URL(cadena);

                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    statusCode = urlConnection.getResponseCode();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        StringBuilder result1 = new StringBuilder();
                        while ((line = bufferedReader.readLine()) != null) {
                            result1.append(line);
                        }
                        bufferedReader.close();

                        JSONObject respuestaJSON = new JSONObject(result1.toString()); //Crear un objeto JSON a partir de la respuesta web
                        // The disable branch reads "InhabilitarC"; as in the other write calls,
                        // the last "Resultado" becomes the returned message.
                        JSONArray resultJSON = respuestaJSON.getJSONArray("InhabilitarC");

                        for(int i=0; i<resultJSON.length(); i++){
                            result = resultJSON.getJSONObject(i).getString("Resultado");
                        }
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                return result;
            }

            // Habilitar Clientes ************************************************************************************
            if(Integer.parseInt(params[1]) == 6){
                int statusCode;
                // Starting with a failure message makes every enable outcome non-empty, so
                // onPostExecute always shows a toast and never touches the adapter or dialog for
                // this call.
                result = "No se pudo habilitar el cliente";
                try {
                    url = new URL(cadena);
                    Log.d("doInBackground Aux 6: ", url.toString());
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    statusCode = urlConnection.getResponseCode();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        StringBuilder result1 = new StringBuilder();
                        while ((line = bufferedReader.readLine()) != null) {
                            result1.append(line);
                        }
                        bufferedReader.close();
                        Log.d("doInBackground: Response Aux:6", result1.toString());
                        JSONObject respuestaJSON = new JSONObject(result1.toString()); //Crear un objeto JSON a partir de la respuesta web

                        JSONArray resultJSON = respuestaJSON.getJSONArray("HabilitarC");

                        for(int i=0; i<resultJSON.length(); i++){
                            result = resultJSON.getJSONObject(i).getString("Resultado");
                        }
                        // Set only after a 200 response parsed fully; any exception leaves aux at
                        // 0 and the default message in result.
                        aux = 6;
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                return result;
            }
            // Codes other than 2 to 6 return null, which onPostExecute does not allow for, because
            // it calls isEmpty on the result.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the UI thread. A non-empty result means an insert, disable or enable call
         * returned a "Resultado" message, or an enable call failed: it is only shown as a toast,
         * and the list and progress dialog are left as they are. An empty result comes from a
         * load, so the list adapter is swapped and the dialog opened by cargarDatos is dismissed.
         */
        @Override
        protected void onPostExecute(String result) {
            // limpiar is set only by the load branches, so write and enable calls leave the shown
            // rows untouched.
            if (limpiar) {
                clientes.clear();
                listadatosclientes.clear();
                listadatosclientes.addAll(nuevosDatos);
                clientes.addAll(nuevosClientes);
            }

            // Stops the pull-to-refresh spinner after every task type, including enable calls that
            // never started it.
            swipe1.setRefreshing(false);

            if(!result.isEmpty()) {
                Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
            }
            else {
                // aux 3 means the load response could not be parsed or lacked a field, and aux 4
                // that the load got no answer or a non-200 status: the shown list is kept and the
                // user is told. Otherwise the last adapter built by Cargar_ClientesI is attached.
                if(aux == 3) {
                    // adaptervacio exists here, because aux 3 is set only after CargarDatosvacios
                    // ran for this failure or an earlier one while verificar was not 0.
                    lista_clientes.setAdapter(adaptervacio);
                    DialogUtils.dismissProgressDialog(activity);
                }else if(aux == 4) {
                    Toast.makeText(activity, "Error de conexión con el servidor", Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissProgressDialog(activity);
                }else{
                    // Resetting verificar lets the next parse failure rebuild the empty-state
                    // adapter.
                    verificar = 0;
                    lista_clientes.setAdapter(adapter);
                    DialogUtils.dismissProgressDialog(activity);
                }
            }
            // Checked after the toast branch, so a successful enable shows its message and also
            // notifies the parent.
            if(aux == 6) {
                listenerFragmentInactivos.actualizarInactivos();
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
}
