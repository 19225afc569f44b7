/*
 * Shows the list of brands for the database named in the host activity's intent, loaded from a web
 * service into lists that are static and so shared by every instance. onCreateView wires the add
 * button to a text-entry dialog, then shows a loading dialog and starts ObtenerWebService; a swipe
 * to refresh does the same. The task posts a JSON body and parses the reply on a background thread
 * into its own lists. onPostExecute then copies them into the static lists, picks the brand
 * adapter or the empty-result adapter, and dismisses the loading dialog. A load that yields no
 * list is retried once, and a notice is shown.
 */
package com.selnebex.adminposempresarial.Fragments_Marcas;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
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

import com.selnebex.adminposempresarial.ClasesyAdaptadores.AdaptadoresMarcas;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.AdaptadoresVacios;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosmarcas;
import com.selnebex.adminposempresarial.Dialogo.Busqueda_Vacia;
import com.selnebex.adminposempresarial.Dialogo.Entrada_Texto;
import com.selnebex.adminposempresarial.R;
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
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Marcas extends Fragment{

    /**
     * Static, so the view, adapters and lists are shared by all instances and outlive any one of
     * them; onCreateView reassigns lista and both adapters each time it runs.
     */
    public static RecyclerView lista;
    public static AdaptadoresMarcas adapter;
    public static ArrayList<datosmarcas> listamarcas = new ArrayList<>();
    /**
     * Holds each row's ID and description joined by a run of spaces, in the same order as
     * listamarcas.
     */
    public static ArrayList<String> listaddemarcas = new ArrayList<>();
    public static AdaptadoresVacios adaptervacio;
    /**
     * Loading dialog from barra; it is dismissed by the task that ends the load, or in onDestroy.
     */
    ProgressDialog progress;
    /**
     * Flips on each tap of the add button to pick the button's rotation.
     */
    boolean click = false;
    View view;
    /**
     * marcaselec holds the ID last passed to menueditar or menuinhabilitar; basedatos is read from
     * the intent in onCreateView and sent with each load.
     */
    public String marcaselec,basedatos;
    SwipeRefreshLayout refreshLayout;
    /**
     * The most recent task; a failed load replaces it with its retry.
     */
    ObtenerWebService hiloconexion;
    public static ArrayList<String> listadatosvacios = new ArrayList<>();
    String IP ="https://www.server.example/wbsEmpresarial";
    String GET_Activos = IP +"/select_marcas.php";

    public Fragment_Marcas(){ }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_marcas,container,false);

        refreshLayout = view.findViewById(R.id.refresh);

        // Throws if the activity was started without extras; the value is sent as "basedatos" in
        // every load request.
        basedatos = getActivity().getIntent().getExtras().getString("basedatos");

        FloatingActionButton añadir = view.findViewById(R.id.añadir);

        añadir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Each tap alternates the button between 90 and 0 degrees: the first tap turns it
                // to 90, the second back to 0.
                click = !click;
                Interpolator interpolador = AnimationUtils.loadInterpolator(getActivity().getBaseContext(), android.R.interpolator.fast_out_slow_in);
                view.animate().rotation(click ? 90:0).setInterpolator(interpolador).start();
                // The arguments set the dialog's title, its button text and which entity it
                // creates.
                Bundle abrir = new Bundle();
                abrir.putString("titulo", "CREAR MARCA");
                abrir.putString("boton", "CREAR");
                abrir.putString("menu", "MARCA");
                Entrada_Texto dialogo = new Entrada_Texto();
                dialogo.setArguments(abrir);
                dialogo.show(getFragmentManager(), "Entrada_Texto");

            }
        });

        lista = view.findViewById(R.id.lv_mosrarmarcas);
        // One column, so the grid lays the rows out as a plain list.
        lista.setLayoutManager(new GridLayoutManager(getActivity(),1));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                barra();
                hiloconexion = new ObtenerWebService();
                // Parameters are the URL, "1" for the list branch of doInBackground, "1" sent as
                // "Modo", then the database name.
                hiloconexion.execute(GET_Activos,"1","1",basedatos);
                // The spinner stops at once; the modal loading dialog from barra shows the
                // progress instead.
                refreshLayout.setRefreshing(false);
            }
        });
        barra();
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute(GET_Activos,"1","1",basedatos);
        registerForContextMenu(lista);

        // These are created after the task starts but still in time. onPostExecute runs on the
        // main thread, which stays busy in this method until it returns, so adapter and
        // adaptervacio are set before it uses them.
        adapter = new AdaptadoresMarcas(getActivity(), listamarcas,listaddemarcas);
        adaptervacio = new AdaptadoresVacios(listadatosvacios);

        return view;
    }

    /**
     * Records which brand the edit action applies to.
     */
    public void menueditar(String id){
        marcaselec = id;

        System.out.println(marcaselec);
        System.out.println(marcaselec);
        System.out.println(marcaselec);
    }

    public void menuinhabilitar(String id){
        marcaselec = id;
    }

    /**
     * Posts a JSON request and parses the reply off the main thread. The first parameter is the
     * URL and the second picks the request: "1" loads the brand list, "3" sends a search, and any
     * other value does nothing and returns null.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {

        /**
         * opcc records which reply parsed: 0 for none, 1 for the brand list, 2 for a search. aux3
         * becomes 1 when the list reply held the empty-result marker.
         */
        int opcc = 0, aux3;
        // True for the reload started after a failed load, so its own failure does not reload again.
        boolean recarga = false;
        /**
         * marcas gets one "ID, spaces, description" string per row; adaptador1 wraps it in a
         * simple text-item adapter.
         */
        ArrayList<String> marcas;
        ArrayAdapter<String> adaptador1;
        // Rows read by this task; onPostExecute copies them into the shown lists on the UI thread.
        ArrayList<datosmarcas> nuevas = new ArrayList<>();
        ArrayList<String> nuevasaux = new ArrayList<>();
        ArrayList<String> nuevosvacios = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {
            String cadena = strings[0];
            String Modo = strings[2];
            HttpURLConnection connection = null;
            if (Integer.parseInt(strings[1])==1){
                URL url = null;
                try {
                    url = new URL(cadena);
                    // The connection is wrapped so Firebase Performance Monitoring records the
                    // request; doOutput makes it a POST with a JSON body.
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.connect();

                    JSONObject object = new JSONObject();
                    object.put("Modo", strings[2]);
                    object.put("basedatos",strings[3]);

                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(object.toString());
                    writer.flush();
                    writer.close();

                    // Any status other than 200 leaves opcc at 0, which onPostExecute treats as a
                    // failed load.
                    int statusCode = connection.getResponseCode();
                    StringBuilder datos = new StringBuilder();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line = "";
                        while ((line = bufferedReader.readLine()) != null) {
                            datos.append(line);
                        }
                        bufferedReader.close();
                        JSONObject response = new JSONObject(datos.toString());
                        // A missing key throws JSONException, which is caught below and also
                        // leaves opcc at 0.
                        JSONArray jsonArray = response.getJSONArray("insertar");
                        marcas = new ArrayList<String>();
                        // The shown lists are replaced in onPostExecute only after the "insertar"
                        // array parses, so a failed request leaves the previous contents in place.
                        opcc = 1;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // an ID of "0" marks an empty result
                            if ("0".equals(jsonArray.getJSONObject(i).getString("ID"))) {
                                nuevosvacios.add("SIN MARCAS ACTIVAS");
                                aux3 = 1;
                            }else {
                                String Descripcion = jsonArray.getJSONObject(i).getString("Descripcion");
                                String Usuario = jsonArray.getJSONObject(i).getString("Usuario");
                                nuevas.add(new datosmarcas(Usuario,Descripcion));

                                // Same text as marcas; it feeds the shown listaddemarcas.
                                nuevasaux.add(jsonArray.getJSONObject(i).getString("ID")+"                  "+jsonArray.getJSONObject(i).getString("Descripcion"));
                                marcas.add(jsonArray.getJSONObject(i).getString("ID")+"                  "+jsonArray.getJSONObject(i).getString("Descripcion"));

                            }
                        }
                        adaptador1 = new ArrayAdapter<String>(lista.getContext().getApplicationContext(), android.R.layout.simple_list_item_1, marcas);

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
            }else if (Integer.parseInt(strings[1])==3){
                URL url = null;
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.connect();

                    JSONObject object = new JSONObject();
                    object.put("opc", strings[2]);
                    object.put("Descripcion",strings[3]);
                    object.put("id",strings[4]);
                    object.put("modo",strings[5]);

                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(object.toString());
                    writer.flush();
                    writer.close();

                    int statusCode = connection.getResponseCode();
                    StringBuilder datos = new StringBuilder();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line = "";
                        while ((line = bufferedReader.readLine()) != null) {
                            datos.append(line);
                        }
                        bufferedReader.close();
                        JSONObject response = new JSONObject(datos.toString());
                        JSONArray jsonArray = response.getJSONArray("busqueda");
                        marcas = new ArrayList<String>();

                        // With opcc at 2 and aux3 still 0, onPostExecute sets the brand adapter
                        // and dismisses the loading dialog.
                        opcc = 2;
                        for (int i=0; i<jsonArray.length(); i++){

                            marcas.add(jsonArray.getJSONObject(i).getString("ID")+"                  "+jsonArray.getJSONObject(i).getString("Descripcion"));
                        }
                        adaptador1 = new ArrayAdapter<String>(getActivity().getApplicationContext(), android.R.layout.simple_list_item_1, marcas);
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
        protected void onPostExecute(String s) {
            // The screen was left while the list loaded (its loading dialog went with it).
            if (getActivity() == null) return;
            if (opcc == 1) {
                // The lists are cleared and refilled in place, not reassigned, so the instances
                // passed to the adapters in onCreateView hold the new rows.
                listaddemarcas.clear();
                listaddemarcas.addAll(nuevasaux);
                listamarcas.clear();
                listamarcas.addAll(nuevas);
                listadatosvacios.clear();
                listadatosvacios.addAll(nuevosvacios);
            }
            // Both request branches return an empty string, so they never take the toast branch.
            if (!s.isEmpty())
                Toast.makeText(getActivity().getApplicationContext(), s, Toast.LENGTH_SHORT).show();
            else if (opcc == 0 && !recarga){
                // On a first failure, a second task with recarga set retries the same load. The
                // loading dialog stays up because progress still refers to it, and the retry's
                // onPostExecute dismisses it. If the retry fails too, opcc 0 with recarga true
                // falls through to the adapter branches, which show the earlier rows and end the
                // loading.
                hiloconexion = new ObtenerWebService();
                hiloconexion.recarga = true;
                hiloconexion.execute(GET_Activos,"1","1",basedatos);
                // Not shown once the screen has saved its state; the reload still ends the loading.
                if (!isStateSaved()) new Busqueda_Vacia().show(getFragmentManager(), "Busqueda_Vacia");
            }else if (aux3!=1){
                // No empty marker was seen, so the brand rows are shown.
                lista.setAdapter(adapter);
                progress.dismiss();
            }else {
                // An ID of "0" was seen, so the empty-result row is shown.
                lista.setAdapter(adaptervacio);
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
     * Shows an indeterminate loading dialog and keeps it in progress, replacing any earlier
     * reference; the task that finishes the load dismisses it.
     */
    public void barra(){
        progress = ProgressDialog.show(getContext(), "Cargando", "Espera por favor...", true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loading dialog belongs to the screen's window, so it goes with the screen.
        if (progress != null) progress.dismiss();
    }



}
