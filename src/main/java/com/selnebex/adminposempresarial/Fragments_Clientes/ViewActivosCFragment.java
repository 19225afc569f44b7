/*
 * Shows the active clients of the database named by Admin_Clientes.basedatos in a one-column list,
 * fetching them from a PHP web service on a background task and letting the user add, edit or
 * deactivate a client. onCreateView wires the views and calls cargarDatos, which shows a progress
 * dialog and starts ObtenerWebService in mode "1"; swipe-to-refresh repeats that call. The task
 * parses the JSON on a worker thread into its own lists, and onPostExecute swaps them into
 * listadatosclientes and clientes, then picks the real, empty or error display from the code left
 * in aux. Deactivating runs the task in mode "6" and then asks the host, through
 * ListenerFragmentActivos, to refresh, so setActivityListener must be called first.
 */
package com.selnebex.adminposempresarial.Fragments_Clientes;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminposempresarial.Activity_Clientes.Admin_Clientes;
import com.selnebex.adminposempresarial.Activity_Clientes.Clientes_Completo;
import com.selnebex.adminposempresarial.Admin_Menu;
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

public class ViewActivosCFragment extends Fragment implements AdaptadorClientes.OnNoteListener{
    private final String IP = "https://www.servidor-pos.example/wbsEmpresarial";
    private final String GET_INHABILITAR = IP + "/inhabilitar_clientes.php";
    /**
     * Controls whether a JSON failure builds a new empty-list adapter: only while it is 0;
     * Cargardatosvacios sets it to 2 and a successful load puts it back to 0.
     */
    public int verificar=0;
    /**
     * Parallel to clientes: index i of both lists describes the same row, which onNoteClick relies
     * on when it reads both at the clicked position.
     */
    public ArrayList<datosclientes> listadatosclientes;
    /**
     * Each entry is the row ID and name joined as "ID, name", for example "15, Ana".
     */
    public ArrayList<String> clientes;
    public ArrayList<String> listadatosvacios;
    public RecyclerView lista_clientes;
    public AdaptadorClientes adapter;
    public AdaptadoresVacios adaptervacio;
    public ArrayAdapter<String> adaptadorclientes;

    private ObtenerWebService hiloconexion;
    private SwipeRefreshLayout swipe1;
    private Activity activity;

    /**
     * Stays null until setActivityListener is called; onPostExecute calls it after a successful
     * deactivation.
     */
    public ListenerFragmentActivos listenerFragmentActivos;

    public interface ListenerFragmentActivos{
        void actualizarActivos();
    }

    public ViewActivosCFragment(){
        listadatosclientes = new ArrayList<>();
        clientes = new ArrayList<>();
        listadatosvacios = new ArrayList<>();
    }

    /**
     * Prepares the single-row placeholder adapter shown when the client response cannot be parsed,
     * and marks verificar so later failures reuse it instead of rebuilding it.
     */
    public void Cargardatosvacios(){
        verificar=2;
        listadatosvacios.clear();
        listadatosvacios.add("Sin clientes activos");
        adaptervacio = new AdaptadoresVacios(listadatosvacios);
    }

    /**
     * The progress dialog opened here is closed in onPostExecute by whichever empty-result branch
     * runs.
     */
    public void cargarDatos(){
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        hiloconexion=new ObtenerWebService();
        hiloconexion.execute(IP+"/select_Clientes_A.php?basedatos="+Admin_Clientes.basedatos,"1");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_view_activos_c, container, false);

        activity = getActivity();

        // A GridLayoutManager with a span count of 1 lays rows out as a plain vertical list.
        lista_clientes = view.findViewById(R.id.lista_clientes);
        lista_clientes.setLayoutManager(new GridLayoutManager(activity, 1));
        swipe1 = view.findViewById(R.id.refresh1);
        FloatingActionButton agregarclientes = view.findViewById(R.id.agregarCliente);

        swipe1.setOnRefreshListener(this::cargarDatos);

        // Only users whose Admin_Menu.permiso_aux is exactly "1" may open the new-client screen;
        // everyone else gets a toast.
        agregarclientes.setOnClickListener(view1 -> {
            if(!Admin_Menu.permiso_aux.equals("1")) {
                Toast.makeText(activity, "No tienes permiso para usar esta función", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent ac = new Intent(activity, Clientes_Completo.class);
            ac.putExtra("usuario", Admin_Clientes.usuario);
            ac.putExtra("basedatos", Admin_Clientes.basedatos);
            startActivity(ac);
        });

        cargarDatos();
        return view;
    }

    @Override
    public void onNoteClick(int posicion, View view) {
        // The adapter reports the row position, which indexes clientes and listadatosclientes
        // alike because they are filled together.
        final String id = clientes.get(posicion);
        final datosclientes cliente = listadatosclientes.get(posicion);
        PopupMenu popup = new PopupMenu(activity,view);
        popup.getMenuInflater().inflate(R.menu.menu_contextual_proveedores, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                // The "ID" extra carries the whole clientes entry, for example "15, Ana", not just
                // the number.
                case R.id.update:
                    Intent ac = new Intent(activity, Clientes_Completo.class);
                    ac.putExtra("usuario", Admin_Clientes.usuario);
                    ac.putExtra("ID", id);
                    startActivity(ac);
                    return true;
                // Uses the same "1" permission check as the add button before calling the
                // deactivation service.
                case R.id.habilitar:
                    if(!Admin_Menu.permiso_aux.equals("1")) {
                        Toast.makeText(activity, "No tienes permiso para usar esta función", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    hiloconexion = new ObtenerWebService();
                    // Mode "6" sends the numeric ID from datosclientes as the Empresa parameter;
                    // no progress dialog is opened for this request.
                    hiloconexion.execute(GET_INHABILITAR + "?Empresa=" + cliente.getId(), "6");
                    return true;
                default:
                    return false;
            }
        });
        popup.show();
    }

    /**
     * Binds the adapter to the fragment's own lists, so it shows whatever onPostExecute later
     * copies into them.
     */
    public void Cargar_Clientes(){
        adapter = new AdaptadorClientes(activity,listadatosclientes,clientes,this);
    }

    public void setActivityListener(ListenerFragmentActivos listenerFragmentActivos) {
        this.listenerFragmentActivos = listenerFragmentActivos;
    }

    /**
     * One task instance runs one request; the second argument passed to execute chooses the branch
     * in doInBackground, and the remaining arguments are the URL and, for mode "3", the body
     * fields.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * Result code read by onPostExecute: 0 means loaded, 3 means the JSON could not be parsed,
         * 4 means a connection error or a non-OK status, 6 means a deactivation response was read.
         */
        int aux=0;
        // Rows parsed in the background; copied into the lists on the UI thread
        boolean limpiar = false;
        final ArrayList<datosclientes> nuevosDatos = new ArrayList<>();
        final ArrayList<String> nuevosClientes = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Código a ejecutar antes de iniciar el segundo plano
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String cadena = strings[0];
            int aux2;
            String devuelve="";
            URL urlw;
            HttpURLConnection conw = null;

            // Mode "1" loads the active clients from the "Clientes" array of the response.
            if(Integer.parseInt(strings[1])==1) {
                try {
                    urlw = new URL(cadena);
                    conw = (HttpURLConnection)
                            FirebasePerfUrlConnection.instrument(urlw.openConnection());
                    conw.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    aux2 = conw.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (aux2 == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream instream = new BufferedInputStream(conw.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        // Set before parsing, so if the JSON is malformed onPostExecute still
                        // clears the shown lists and fills them with whatever rows were parsed;
                        // with a non-JSON body that is zero rows.
                        limpiar = true;
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray jsonArray = respuestaJSON.getJSONArray("Clientes");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String nombre = jsonArray.getJSONObject(i).getString("Descripcion");
                            String telefono = jsonArray.getJSONObject(i).getString("Telefono");
                            String ciudad = jsonArray.getJSONObject(i).getString("Ciudad");
                            String rfc = jsonArray.getJSONObject(i).getString("RFC");
                            String alias = jsonArray.getJSONObject(i).getString("Alias");
                            // optInt yields 0 when the row has no "ID" or it is not numeric, so
                            // such rows get ID 0.
                            int id = jsonArray.getJSONObject(i).optInt("ID");
                            nuevosDatos.add(new datosclientes(id,nombre, telefono, ciudad, rfc, alias,"CLIENTES ACTIVOS"));
                            nuevosClientes.add(id + ", " + nombre);
                        }
                        // The adapter is created here but only attached in onPostExecute, after
                        // the new rows are in the shared lists.
                        Cargar_Clientes();
                        aux=0;
                    } else {
                        // A non-OK status leaves devuelve empty, so onPostExecute reaches the aux
                        // == 4 branch and shows the connection-error toast.
                        aux=4;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    aux=4;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Builds the placeholder adapter only the first time in a row that parsing
                    // fails; on later failures the adapter from before is reused.
                    if (verificar == 0) { Cargardatosvacios(); }
                    aux=3;
                } finally {
                    if (conw != null) conw.disconnect();
                }
            } else if (Integer.parseInt(strings[1])==2){
                try {
                    urlw = new URL(cadena);
                    conw = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlw.openConnection());
                    conw.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    aux2 = conw.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (aux2 == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream instream = new BufferedInputStream(conw.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        limpiar = true;
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray jsonArray = respuestaJSON.getJSONArray("Empresa");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String nombre = jsonArray.getJSONObject(i).getString("Nombre");
                            String telefono = jsonArray.getJSONObject(i).getString("Telefono");
                            String ciudad = jsonArray.getJSONObject(i).getString("Ciudad");
                            String rfc = jsonArray.getJSONObject(i).getString("RFC");
                            String alias = jsonArray.getJSONObject(i).getString("Alias");
                            int id = jsonArray.getJSONObject(i).optInt("ID");
                            nuevosDatos.add(new datosclientes(id,nombre, telefono, ciudad, rfc, alias,"CLIENTES ACTIVOS"));
                            nuevosClientes.add(id + ", " + nombre);
                        }
                        aux=0;
                        adaptadorclientes = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, clientes);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (verificar == 0) { Cargardatosvacios(); }
                    aux=3;
                } finally {
                    if (conw != null) conw.disconnect();
                }
            } else if (Integer.parseInt(strings[1])==3){
                try {
                    urlw = new URL(cadena);
                    conw = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlw.openConnection());
                    conw.setDoInput(true);
                    conw.setDoOutput(true);
                    conw.setUseCaches(false);
                    conw.setRequestProperty("Content-Type", "application/json");
                    conw.setRequestProperty("Accept", "application/json");
                    conw.connect();
                    JSONObject json=new JSONObject();
                    json.put("Descripcion", strings[2]);
                    json.put("Existencia", strings[3]);
                    json.put("Precio1", strings[4]);
                    json.put("Precio2", strings[5]);
                    json.put("Precio3", strings[6]);
                    json.put("Costo", strings[7]);
                    json.put("Usuario", strings[8]);
                    OutputStream os = conw.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(json.toString());
                    writer.flush();
                    writer.close();
                    // Reading the response code after the writer is closed is what finishes
                    // sending the body and waits for the server reply.
                    aux2 = conw.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (aux2 == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(conw.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray jsonArray = respuestaJSON.getJSONArray("insertar");
                        // Only the last element's "Resultado" survives the loop; an empty array
                        // leaves devuelve as "".
                        for (int i = 0; i < jsonArray.length(); i++) {
                            devuelve = jsonArray.getJSONObject(i).getString("Resultado");
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conw != null) conw.disconnect();
                }
            } else if (Integer.parseInt(strings[1])==5) {
                try {
                    urlw =new URL(cadena);
                    conw = (HttpURLConnection)
                            FirebasePerfUrlConnection.instrument(urlw.openConnection());
                    conw.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    aux2 = conw.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (aux2 == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream instream = new BufferedInputStream(conw.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray jsonArray = respuestaJSON.getJSONArray("InhabilitarC");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            devuelve = jsonArray.getJSONObject(i).getString("Resultado");
                        }
                    }
                } catch (IOException | JSONException exception) {
                    exception.printStackTrace();
                } finally {
                    if (conw != null) conw.disconnect();
                }
            } else if (Integer.parseInt(strings[1])==6) {
                // Default text returned when the request fails or the status is not OK, so the
                // user always gets a toast for this action.
                devuelve = "No se pudo inhabilitar el cliente";
                try {
                    urlw =new URL(cadena);
                    Log.d("doInBackground Aux 6: ", urlw.toString());
                    conw = (HttpURLConnection)
                            FirebasePerfUrlConnection.instrument(urlw.openConnection());
                    conw.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    aux2 = conw.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (aux2 == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream instream = new BufferedInputStream(conw.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        Log.d("doInBackground: Response Aux:6", result.toString());
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray jsonArray = respuestaJSON.getJSONArray("InhabilitarC");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            devuelve = jsonArray.getJSONObject(i).getString("Resultado");
                        }
                        // Reached only after a full parse, so the host refresh in onPostExecute
                        // runs only when the server answered with valid JSON.
                        aux=6;
                    }
                } catch (IOException | JSONException exception) {
                    exception.printStackTrace();
                } finally {
                    if (conw != null) conw.disconnect();
                }
            } else {
                // Any mode other than 1, 2, 3, 5 or 6 ends here without a request.
                return null;
            }
            return devuelve;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Runs on the UI thread, which is why the parsed rows are copied into the shared lists
         * here rather than in doInBackground.
         */
        @Override
        protected void onPostExecute(String result) {
            // clear then addAll keeps the same list objects, so an adapter built over them sees
            // the new rows.
            if (limpiar) {
                clientes.clear();
                listadatosclientes.clear();
                listadatosclientes.addAll(nuevosDatos);
                clientes.addAll(nuevosClientes);
            }
            if(aux==6) {
                listenerFragmentActivos.actualizarActivos();
            }
            // Código a ejecutar tras el segundo plano
            swipe1.setRefreshing(false);
            // A non-empty result is a server message from modes "3", "5" or "6"; it is shown as a
            // toast and the list and dialog are left as they are.
            if(!result.isEmpty()){
                Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
            }else {
                // An empty result comes from modes "1" and "2"; aux selects the placeholder, the
                // error toast or the real list, and each branch closes the progress dialog.
                if(aux==3){
                    lista_clientes.setAdapter(adaptervacio);
                    DialogUtils.dismissProgressDialog(activity);
                }else if(aux==4){
                    Toast.makeText(activity, "Error de conexión con el servidor", Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissProgressDialog(activity);
                }else{
                    // Resetting verificar lets a later parse failure build a fresh placeholder
                    // adapter.
                    verificar=0;
                    lista_clientes.setAdapter(adapter);
                    DialogUtils.dismissProgressDialog(activity);
                }
            }
        }

        @Override
        protected void onCancelled(String s) {
            // Código a ejecutar cancelado el segundo plano
            super.onCancelled(s);
        }
    }

}
