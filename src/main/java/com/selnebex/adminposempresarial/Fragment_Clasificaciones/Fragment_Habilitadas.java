/*
 * Loads the enabled classifications from a remote JSON service and shows them in a single-column
 * RecyclerView. onCreateView and each swipe refresh open a progress dialog and start an
 * ObtenerWebService task in list mode. The task posts the mode and database name in doInBackground
 * and gathers the rows in its own lists. onPostExecute then copies those rows into the public
 * static lists the adapters read, attaches either the data adapter or the empty-state adapter, and
 * closes the dialog. The add button and the long-press menu open an Entrada_Texto dialog,
 * configured through a Bundle, to create, edit or disable an entry.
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
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.AdaptadorClasificaciones;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.AdaptadoresVacios;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosclasificaciones;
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

public class Fragment_Habilitadas extends Fragment {
    View view;
    SwipeRefreshLayout refreshLayout;
    /**
     * Flipped on each press of the add button and used to choose that button's rotation.
     */
    boolean click = false;
    String IP = "https://webservice.example/wbsEmpresarial";
    /**
     * Endpoint used for every load; onCreateView, the refresh listener and the reload in
     * onPostExecute all pass it as params[0].
     */
    String GET_Activos = IP + "/select_clasificacion.php";
    /**
     * barra() replaces this on each call, and onPostExecute dismisses whichever dialog it holds at
     * that moment.
     */
    ProgressDialog progress;
    /**
     * Database name read from the hosting activity's intent extras and sent as "BaseDatos" in the
     * request body.
     */
    String basedatos;
    /**
     * Latest task started; onPostExecute reassigns it when it starts the single reload.
     */
    ObtenerWebService hiloconexion;
    /**
     * Rows shown by AdaptadorClasificaciones. These three lists are static, so they outlive any
     * one fragment instance, and they are refilled only on the UI thread in onPostExecute.
     */
    public static ArrayList<datosclasificaciones> listaclasificaciones = new ArrayList<>();
    /**
     * One string per row, ID and Descripcion joined by a run of spaces, kept parallel to
     * listaclasificaciones.
     */
    public static ArrayList<String> auxlista= new ArrayList<>();
    /**
     * Placeholder text shown by AdaptadoresVacios when the service reports no rows.
     */
    public static ArrayList<String> listadatosvacios = new ArrayList<>();
    public static RecyclerView lista;
    public static AdaptadorClasificaciones adap;
    public static AdaptadoresVacios adaptervacio;
    /**
     * Text passed as "palabra" to the edit and disable dialogs so they open on the chosen entry.
     */
    public String marcaselec;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_clasificaciones, container, false);
        // getExtras() is dereferenced directly, so the activity must have been started with extras
        // that carry "basedatos".
        basedatos = getActivity().getIntent().getExtras().getString("basedatos");
        refreshLayout = view.findViewById(R.id.refresh_c);
        FloatingActionButton añadir = view.findViewById(R.id.añadir_c);
        añadir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press alternates the state, so the first press rotates the button to 90
                // degrees and the second press turns it back to 0.
                click = !click;
                Interpolator interpolator = AnimationUtils.loadInterpolator(getActivity().getBaseContext(),
                        android.R.interpolator.fast_out_slow_in);
                view.animate().rotation(click ? 90 : 0).setInterpolator(interpolator).start();

                // No "palabra" key is set, so the dialog opens without preset text and acts as the
                // create form.
                Bundle bundle = new Bundle();
                bundle.putString("titulo", "CREAR CLASIFICACION");
                bundle.putString("boton", "CREAR");
                bundle.putString("menu", "CLASIFICACIONES");
                Entrada_Texto nuevoFragment = new Entrada_Texto();
                nuevoFragment.setArguments(bundle);
                nuevoFragment.show(getFragmentManager(), "Entrada_Texto");
            }
        });
        lista = view.findViewById(R.id.lv_mosrarmarcas_c);
        // A span count of 1 makes the grid behave as a one-column list.
        lista.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The blocking dialog shows loading progress instead of the swipe spinner, which
                // is stopped right after the task starts.
                barra();
                hiloconexion = new ObtenerWebService();
                // Argument order matters: URL, branch selector "1" (list mode), the value sent as
                // "Modo", and the database name.
                hiloconexion.execute(GET_Activos, "1", "1",basedatos);
                refreshLayout.setRefreshing(false);
            }
        });
        // Initial load, run with the same arguments as a swipe refresh.
        barra();
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute(GET_Activos, "1", "1",basedatos);
        return view;
    }

    public void barra() {
        // Indeterminate dialog that is not cancelable, so the user waits until onPostExecute
        // dismisses it.
        progress = ProgressDialog.show(getContext(), "Cargando", "Espera por favor...", true);
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        // Both handled items open the same dialog class and differ only in their Bundle. The
        // disable bundle is the only one that adds "Modo" = "0".
        switch (item.getItemId()) {
            case R.id.editar_menu:
                Bundle bundle = new Bundle();
                bundle.putString("palabra", marcaselec);
                bundle.putString("titulo", "EDITAR CLASIFICACION");
                bundle.putString("boton", "EDITAR");
                bundle.putString("menu", "CLASIFICACIONES");
                Entrada_Texto nuevoFragment = new Entrada_Texto();
                nuevoFragment.setArguments(bundle);
                nuevoFragment.show(getFragmentManager(), "Entrada_Texto");
                return true;

            case R.id.eliminar_menu:
                Bundle bundle1 = new Bundle();
                bundle1.putString("palabra", marcaselec);
                bundle1.putString("titulo", "INHABILITAR MARCA");
                bundle1.putString("boton", "ACEPTAR");
                bundle1.putString("Modo", "0");
                bundle1.putString("menu", "CLASIFICACIONES");
                Entrada_Texto nuevoFragment2 = new Entrada_Texto();
                nuevoFragment2.setArguments(bundle1);
                nuevoFragment2.show(getFragmentManager(), "Entrada_Texto");
                return true;

            default:
                // Other items are passed on to the default handling, which reports them as not
                // consumed.
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v, @Nullable ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Menú");
        MenuInflater inflater = getActivity().getMenuInflater();
        // Fills the long-press menu from R.menu.menu_long; its edit and disable items are handled
        // in onContextItemSelected.
        inflater.inflate(R.menu.menu_long, menu);
    }

    /**
     * Background request task. params[1] selects the branch: "1" lists classifications and "3"
     * runs a search; any other value returns null.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        ArrayAdapter<String> adaptador1;
        /**
         * Stays 0 until a response array has been parsed; set to 1 by the list branch and 2 by the
         * search branch.
         */
        int opc = 0;
        /**
         * Set to 1 when any returned row has ID "0", which makes onPostExecute show the
         * empty-state adapter.
         */
        int acum2;
        /**
         * Joined ID and description strings, rebuilt in each successful branch.
         */
        ArrayList<String> marcas;
        // Rows read by this task; onPostExecute copies them into the shown lists on the UI thread.
        ArrayList<datosclasificaciones> nuevas = new ArrayList<>();
        ArrayList<String> nuevasaux = new ArrayList<>();
        ArrayList<String> nuevosvacios = new ArrayList<>();
        // True for the reload started after a failed load, so its own failure does not reload again.
        boolean recarga = false;
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            // The rows are copied here only after a successful list parse, so a failed load leaves
            // the previous rows in place.
            if (opc == 1) {
                listaclasificaciones.clear();
                listaclasificaciones.addAll(nuevas);
                auxlista.clear();
                auxlista.addAll(nuevasaux);
                listadatosvacios.clear();
                listadatosvacios.addAll(nuevosvacios);
            }
            // Both request branches of doInBackground return the empty string, so for them control
            // always reaches the else part.
            if(!result.isEmpty()){
                Toast.makeText(getActivity().getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }else{
                // opc stays 0 when the response is not HTTP 200 or an exception is thrown before
                // the array is parsed. In that case a new task is started once with the same
                // arguments and the progress dialog is left open; if that reload fails too, the
                // dialog is closed and the last loaded list is shown.
                if (opc == 0 && !recarga) {
                    // la consulta no se completó: se vuelve a intentar
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.recarga = true;
                    hiloconexion.execute(GET_Activos, "1", "1",basedatos);
                } else if (acum2 == 1) { // cuando no hay datos
                    adaptervacio = new AdaptadoresVacios(listadatosvacios);
                    lista.setAdapter(adaptervacio);
                    progress.dismiss();
                } else {   // cuando si hay datos
                    // adap was built over the static lists just refilled above, so it shows this
                    // load's rows.
                    lista.setAdapter(adap);
                    progress.dismiss();
                }
            }
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
        }

        @Override
        protected String doInBackground(String... params) {
            BufferedReader bufferedReader;
            String result = "";
            String urlWebService = params[0];
            URL url = null;

            // Parses the selector again for each test; a value that is not numeric throws
            // NumberFormatException here.
            if (Integer.parseInt(params[1]) == 1) {
                HttpURLConnection con = null;
                try {
                    url = new URL(urlWebService);
                    // Wraps the connection so Firebase Performance Monitoring records the request.
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setDoInput(true);
                    // Allowing output and writing a body makes HttpURLConnection send the request
                    // as a POST.
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    con.connect();

                    // For a load the body is {"Modo":"1","BaseDatos":<basedatos>}.
                    JSONObject jsonobj = new JSONObject();
                    jsonobj.put("Modo", params[2]);
                    jsonobj.put("BaseDatos", params[3]);
                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(jsonobj.toString());
                    writer.flush();
                    writer.close();

                    // Waits for the reply; any status other than 200 skips parsing and leaves opc
                    // at 0, which triggers the reload.
                    int respuesta = con.getResponseCode();
                    StringBuilder result2 = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(con.getInputStream());
                        bufferedReader = new BufferedReader(new InputStreamReader(in));
                        String linea;
                        // Lines are joined without separators, which is enough for the JSON
                        // parser.
                        while ((linea = bufferedReader.readLine()) != null) {
                            result2.append(linea);
                        }
                        bufferedReader.close();

                        JSONObject respuestaJSON = new JSONObject(result2.toString());
                        // A missing "insertar" key throws JSONException, which is caught below
                        // with opc still 0.
                        JSONArray jsonArray = respuestaJSON.getJSONArray("insertar");
                        marcas = new ArrayList<>();
                        // Set only after the array is found; a JSONException inside the loop
                        // leaves opc at 1 with the rows read so far.
                        opc = 1;

                            // The static lists shared with the adapters are cleared and refilled
                            // from this task's lists in onPostExecute, where the new adapter is
                            // attached.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // A row with ID "0" marks an empty result. It is still added to
                                // the data lists, but acum2 routes the display to the placeholder
                                // adapter.
                                if ("0".equals(jsonArray.getJSONObject(i).getString("ID"))) {
                                    acum2 = 1;
                                    nuevosvacios.add("SIN CLASIFICACIONES ACTIVAS");
                                }

                                String usuario = jsonArray.getJSONObject(i).getString("Usuario");
                                String descripcion = jsonArray.getJSONObject(i).getString("Descripcion");

                                nuevas.add(new datosclasificaciones(usuario, descripcion));
                                // Example: ID "7" with Descripcion "Bebidas" becomes "7", the
                                // fixed run of spaces, then "Bebidas"; marcas gets the same
                                // string.
                                nuevasaux.add(jsonArray.getJSONObject(i).getString("ID") + "                  " + jsonArray.getJSONObject(i).getString("Descripcion"));
                                marcas.add(jsonArray.getJSONObject(i).getString("ID") + "                  " + jsonArray.getJSONObject(i).getString("Descripcion"));
                            }

                            // Built over the static lists rather than this task's lists, so it
                            // shows the new rows once onPostExecute copies them.
                            adap = new AdaptadorClasificaciones(getActivity(), listaclasificaciones,auxlista);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success, a non-200 reply, or any caught exception, so each opened
                    // connection is released.
                    if (con != null) con.disconnect();
                }
            }
            else if (Integer.parseInt(params[1]) == 3) {
                HttpURLConnection con = null;
                try {
                    url = new URL(urlWebService);
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    con.connect();

                    JSONObject jsonobj = new JSONObject();
                    jsonobj.put("opc", params[2]);
                    jsonobj.put("Descripcion",params[3]);
                    jsonobj.put("id",params[4]);
                    jsonobj.put("modo",params[5]);
                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(jsonobj.toString());
                    writer.flush();
                    writer.close();

                    int respuesta = con.getResponseCode();
                    StringBuilder result2 = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(con.getInputStream());
                        bufferedReader = new BufferedReader(new InputStreamReader(in));
                        String linea;
                        while ((linea = bufferedReader.readLine()) != null) {
                            result2.append(linea);
                        }
                        bufferedReader.close();

                        JSONObject respuestaJSON = new JSONObject(result2.toString());
                        // The search reply is read from the "busqueda" array, not "insertar".
                        JSONArray jsonArray = respuestaJSON.getJSONArray("busqueda");
                        marcas = new ArrayList<>();
                        // With opc 2, onPostExecute neither copies the lists nor starts the
                        // reload.
                        opc = 2;

                        for (int i = 0; i < jsonArray.length(); i++) {
                            marcas.add(jsonArray.getJSONObject(i).getString("ID") + "                  " + jsonArray.getJSONObject(i).getString("Descripcion"));
                        }
                        // The search results are kept in adaptador1 as simple one-line text items.
                        adaptador1 = new ArrayAdapter<String>(getActivity().getApplicationContext(), android.R.layout.simple_list_item_1, marcas);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) con.disconnect();
                }
            }
            else {
                // Returned for any selector other than 1 or 3.
                return null;
            }
            // Still the empty string set at the top, since neither branch assigns result.
            return result;
        }
    }
}
