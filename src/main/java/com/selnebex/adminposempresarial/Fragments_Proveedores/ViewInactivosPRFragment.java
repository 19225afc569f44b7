package com.selnebex.adminposempresarial.Fragments_Proveedores;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists inactive suppliers from the web service and lets each row be re-enabled from a popup menu.
 * The list and the enable request both go through ObtenerWebService, picked by the mode string.
 */
public class ViewInactivosPRFragment extends Fragment implements AdaptadorClientes.OnNoteListener {
    //CONEXION CON WEBSERVICE
    private final String IP = "https://www.tienda-demo.example/wbsEmpresarial";
    private final String GET_Proveedores_I = IP + "/select_Proveedor_I.php";
    private final String GET_HABILITAR = IP + "/habilitar_proveedores.php";
    private ObtenerWebService hiloconexion;
    private final ArrayList<String> proveedores = new ArrayList<>();
    private final ArrayList<datosclientes> listadatosclientes = new ArrayList<>();
    private final ArrayList<String> listadatosvacios = new ArrayList<>();
    private AdaptadoresVacios adaptervacio;
    /**
     * Belongs to this fragment, like the lists it holds, so it never reaches a fragment or activity
     * that is gone.
     */
    public AdaptadorClientes adapter;
    public static ArrayList<String> clientes;

    public String proveedoresselec;

    /**
     * Controls rebuilding of the empty-list adapter. It is built only while this is 0, building it
     * sets 4, and a successful list display sets it back to 0.
     */
    public int verificar;

    private View view;
    private RecyclerView lista_proveedores;
    private SwipeRefreshLayout swipe2;
    private Activity activity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_view_inactivos_pr, container, false);
        activity = getActivity();
        lista_proveedores = view.findViewById(R.id.lista_proveedores);
        // A grid with one column, which lays rows out as a plain vertical list.
        lista_proveedores.setLayoutManager(new GridLayoutManager(activity, 1));
        swipe2 = view.findViewById(R.id.refresh2);

        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        hiloconexion = new ObtenerWebService();
        // The database name is appended as is, with no URL encoding, so it must already be safe to
        // use in a query string. Mode "4" selects the inactive-supplier branch.
        hiloconexion.execute(GET_Proveedores_I + "?basedatos=" + Admin_Proveedores.basedatos, "4");

        // A pull to refresh repeats the same load. The dialog and spinner are cleared in
        // onPostExecute whatever the outcome.
        swipe2.setOnRefreshListener(() -> {
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            hiloconexion = new ObtenerWebService();
            hiloconexion.execute(GET_Proveedores_I + "?basedatos=" + Admin_Proveedores.basedatos, "4");
        });
        return view;
    }

    public void CargarProveedoresI() {
        adapter = new AdaptadorClientes(activity, listadatosclientes, proveedores, this);
    }

    /**
     * Builds the placeholder adapter that shows one fixed message when there is nothing to list.
     */
    public void CargardtosvaiosI() {
        verificar = 4;
        listadatosvacios.clear();
        listadatosvacios.add("Sin proveedores inactivos");
        adaptervacio = new AdaptadoresVacios(listadatosvacios);
    }

    @Override
    public void onNoteClick(int position, View v) {
        final datosclientes proveedor = listadatosclientes.get(position);
        PopupMenu popup = new PopupMenu(activity, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_contextual_inactivos, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.habilitar2) {
                hiloconexion = new ObtenerWebService();
                // The id here is the value read from the "Empresa" field in mode 4. For example, a
                // record with Empresa 15 sends habilitar_proveedores.php?Empresa=15. The list is
                // reloaded afterwards, so the enabled supplier leaves it.
                hiloconexion.execute(GET_HABILITAR + "?Empresa=" + proveedor.getId(), "6");
                return true;
            }
            return false;
        });
        popup.show();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        item.getMenuInfo();
        int itemId = item.getItemId();
        // Opens the full supplier screen for proveedoresselec. The dialog is dismissed before
        // startActivity, so it only flashes.
        if (itemId == R.id.update) {
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            Intent i = new Intent(activity, Proveedores_Completo.class);
            i.putExtra("usuario", Admin_Proveedores.usuario);
            i.putExtra("ID", proveedoresselec);
            DialogUtils.dismissProgressDialog(activity);
            startActivity(i);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * params[0] is the full URL and params[1] the mode: 2 and 4 load a list, 3 posts a record, 6
     * enables a supplier. A mode that is not numeric throws NumberFormatException, and any other
     * number returns null. The returned string is the server's "Resultado", a failure message, or
     * "" when there is none.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * Tells onPostExecute what to show: 3 means the empty-list adapter, 0 or 6 the normal one.
         */
        int aux = 0;
        // Rows read by modes 2 and 4; onPostExecute puts them into the shown lists on the UI thread.
        private final ArrayList<String> nuevosProveedores = new ArrayList<>();
        private final ArrayList<datosclientes> nuevosDatos = new ArrayList<>();
        private boolean listaNueva = false;

        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            //AQUI SE LANZA EL WEBSERVICE
            URL url = null;
            String devuelve = "";
            //PROVEEDORES
            if (Integer.parseInt(params[1]) == 2) {
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in)); // la introduzco en un BufferedReader
                        // El siguiente proceso lo hago porque el JSONOBJECT necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.
                        String linea = "";
                        while ((linea = reader.readLine()) != null) {
                            result.append(linea);        // Paso toda la entrada al StringBuilder
                        }
                        reader.close();
                        //Creamos un objeto JSONObject para poder acceder a los atributos (campos) del objeto.
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena
                        // This mode reads the "Empresa" array and takes the id from "ID". Mode 4
                        // reads "Proveedores" and takes the id from "Empresa".
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Empresa");   // estraigo un JSONArray
                        for (int i = 0; i < resultJSON.length(); i++) {
                            String nombre = resultJSON.getJSONObject(i).getString("Nombre");
                            String telefono = resultJSON.getJSONObject(i).getString("Telefono");
                            String ciudad = resultJSON.getJSONObject(i).getString("Ciudad");
                            String RFC = resultJSON.getJSONObject(i).getString("RFC");
                            String alias = resultJSON.getJSONObject(i).getString("Alias");
                            // optInt gives 0 when the field is missing or not numeric. A missing
                            // string field throws instead and sends the whole load to the empty
                            // view.
                            int ID = resultJSON.getJSONObject(i).optInt("ID");
                            nuevosDatos.add(new datosclientes(ID, nombre, telefono, ciudad, RFC, alias, "PROVEEDORES INACTIVOS"));
                            // Entries look like "15, Acme" (id, comma, space, name).
                            nuevosProveedores.add(ID + ", " + nombre);
                        }
                        listaNueva = true;
                        aux = 0;
                    } else {
                        devuelve = "No se pudieron cargar los proveedores";
                    }
                } catch (IOException e) {
                    // After an IO failure or a non-200 reply the message is shown and the adapter
                    // keeps what it already holds.
                    e.printStackTrace();
                    devuelve = "No se pudieron cargar los proveedores";
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply without the expected array, or with a malformed record, is treated
                    // as "no suppliers".
                    if (verificar == 0) CargardtosvaiosI();
                    aux = 3;
                } finally {
                    if (connection != null) connection.disconnect();
                }
            } else {

                if (Integer.parseInt(params[1]) == 3) {
                    HttpURLConnection connection = null;
                    try {
                        //Enviar parámetros por POST
                        url = new URL(cadena);
                        connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        // These setters must run before connect(). HttpURLConnection rejects them
                        // once it is connected.
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        connection.setUseCaches(false);
                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.setRequestProperty("Accept", "application/json");
                        connection.connect();

                        JSONObject root = new JSONObject();
                        // This mode needs nine params; indices 2 to 8 fill the JSON body in this
                        // order.
                        root.put("Descripcion", params[2]);
                        root.put("Existencia", params[3]);
                        root.put("Precio1", params[4]);
                        root.put("Precio2", params[5]);
                        root.put("Precio3", params[6]);
                        root.put("Costo", params[7]);
                        root.put("Usuario", params[8]);

                        String str = root.toString();

                        OutputStream os = connection.getOutputStream();
                        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                        bw.write(str);
                        bw.flush();
                        // Closing the writer completes the body before getResponseCode waits for
                        // the reply.
                        bw.close();

                        int responseCode = connection.getResponseCode();
                        StringBuilder result = new StringBuilder();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                            String linea = "";
                            while ((linea = in.readLine()) != null) {
                                result.append(linea);
                            }
                            in.close();
                            JSONObject respuestaJSON = new JSONObject(result.toString());
                            JSONArray resultJSON = respuestaJSON.getJSONArray("insertar");   // estraigo un JSONArray
                            for (int i = 0; i < resultJSON.length(); i++) {
                                // Only the last "Resultado" in the array is kept.
                                devuelve = resultJSON.getJSONObject(i).getString("Resultado");
                            }
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (connection != null) connection.disconnect();
                    }
                } else {
                    //proveedores INACTIVOS
                    if (Integer.parseInt(params[1]) == 4) {
                        HttpURLConnection connection = null;
                        try {
                            url = new URL(cadena);
                            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                            int respuesta = connection.getResponseCode();
                            StringBuilder result = new StringBuilder();
                            if (respuesta == HttpURLConnection.HTTP_OK) {
                                InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada
                                BufferedReader reader = new BufferedReader(new InputStreamReader(in)); // la introduzco en un BufferedReader
                                // El siguiente proceso lo hago porque el JSONOBJECT necesita un String y tengo
                                // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                                // StringBuilder.
                                String linea = "";
                                while ((linea = reader.readLine()) != null) {
                                    result.append(linea);        // Paso toda la entrada al StringBuilder
                                }
                                reader.close();
                                //Creamos un objeto JSONObject para poder acceder a los atributos (campos) del objeto.
                                JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena
                                // A record in this array is expected to hold Nombre, Telefono,
                                // Ciudad, RFC and Alias as strings, with its id under "Empresa".
                                JSONArray resultJSON = respuestaJSON.getJSONArray("Proveedores");   // estraigo un JSONArray
                                for (int i = 0; i < resultJSON.length(); i++) {
                                    String nombre = resultJSON.getJSONObject(i).getString("Nombre");
                                    String telefono = resultJSON.getJSONObject(i).getString("Telefono");
                                    String ciudad = resultJSON.getJSONObject(i).getString("Ciudad");
                                    String RFC = resultJSON.getJSONObject(i).getString("RFC");
                                    String alias = resultJSON.getJSONObject(i).getString("Alias");
                                    // This id is the one onNoteClick later sends to enable the
                                    // supplier.
                                    int ID = resultJSON.getJSONObject(i).optInt("Empresa");
                                    nuevosDatos.add(new datosclientes(ID, nombre, telefono, ciudad, RFC, alias, "PROVEEDORES INACTIVOS"));
                                    nuevosProveedores.add(ID + ", " + nombre);
                                }
                                // onPostExecute copies these rows into the lists, builds the
                                // adapter over them and attaches it.
                                listaNueva = true;
                                aux = 0;
                            } else {
                                devuelve = "No se pudieron cargar los proveedores";
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            devuelve = "No se pudieron cargar los proveedores";
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (verificar == 0) CargardtosvaiosI();
                            aux = 3;
                        } finally {
                            if (connection != null) connection.disconnect();
                        }
                    } else {
                        //HABILITAR
                        if (Integer.parseInt(params[1]) == 6) {
                            HttpURLConnection connection = null;
                            try {
                                url = new URL(cadena);
                                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                                int respuesta = connection.getResponseCode();
                                StringBuilder result = new StringBuilder();
                                if (respuesta == HttpURLConnection.HTTP_OK) {
                                    InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada
                                    BufferedReader reader = new BufferedReader(new InputStreamReader(in)); // la introduzco en un BufferedReader
                                    // El siguiente proceso lo hago porque el JSONOBJECT necesita un String y tengo
                                    // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                                    // StringBuilder.
                                    String linea = "";
                                    while ((linea = reader.readLine()) != null) {
                                        result.append(linea);        // Paso toda la entrada al StringBuilder
                                    }
                                    reader.close();
                                    //Creamos un objeto JSONObject para poder acceder a los atributos (campos) del objeto.
                                    JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena
                                    JSONArray resultJSON = respuestaJSON.getJSONArray("HabilitarP");   // estraigo un JSONArray
                                    for (int i = 0; i < resultJSON.length(); i++) {
                                        devuelve = resultJSON.getJSONObject(i).getString("Resultado");
                                    }
                                    // Set only after a 200 reply has been parsed. On failure aux
                                    // keeps its previous value and the failure is shown.
                                    aux = 6;
                                } else {
                                    devuelve = "No se pudo habilitar el proveedor";
                                }
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                                devuelve = "No se pudo habilitar el proveedor";
                            } finally {
                                if (connection != null) connection.disconnect();
                            }
                        } else {
                            return null;
                        }
                    }
                }
            }

            return devuelve;

        }

        @Override
        protected void onPostExecute(String result) {
            // Runs for every mode, including enable, where no dialog was shown.
            DialogUtils.dismissProgressDialog(activity);
            swipe2.setRefreshing(false);
            if (listaNueva) {
                proveedores.clear();
                proveedores.addAll(nuevosProveedores);
                listadatosclientes.clear();
                listadatosclientes.addAll(nuevosDatos);
                CargarProveedoresI();
            }
            // A non-empty result is a server message or a failure, shown as a toast, and the list
            // adapter is left as it is; after an enable the list is reloaded.
            if (!result.isEmpty()) {
                Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
                if (aux == 6) {
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_Proveedores_I + "?basedatos=" + Admin_Proveedores.basedatos, "4");
                }
            } else if (aux == 3) {
                lista_proveedores.setAdapter(adaptervacio);
            } else {
                // Resetting to 0 lets a later empty reply build the placeholder adapter again.
                verificar = 0;
                lista_proveedores.setAdapter(adapter);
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
