/*
 * Shows the tables of one area in a three-column grid and passes a tapped table to the orders tab.
 * onCreateView starts a first request that fills the area lists and gives the spinner its adapter.
 * Each spinner selection, and each pull on the refresh layout, starts a further request with the
 * chosen area id that fills mesas. One inner AsyncTask class serves both requests and tells them
 * apart by its second parameter. Results are gathered in the task's own lists and copied into the
 * fragment's fields only in onPostExecute.
 */
package com.selnebex.adminposempresarial.Restaurante_Monitor_Mesas;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.AdaptadorMesasComandas;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.Mesas;
import com.selnebex.adminposempresarial.R;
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

/**
 * "Mesas" tab of MonitorMesas: every table of the area chosen in the spinner, coloured by its
 * Estado (AdaptadorMesasComandas). Tapping a table hands it to the "Pedidos" tab, which loads its
 * orders, and switches the pager there. Pull to refresh reloads the tables of the area.
 */
public class Fragment_Mesas_MonitorMesas extends Fragment implements AdaptadorMesasComandas.mesasListener {
    /**
     * The grid adapter is built over this same list object, and it is refilled in place. A
     * position that mesasClick receives therefore indexes the list the grid shows.
     */
    private final ArrayList<Mesas> mesas = new ArrayList<>();
    private RecyclerView lista;
    private Spinner spin;
    /**
     * idareas and general follow the spinner positions: idareas holds the Area ids sent to the
     * server, general the Descripcion shown.
     */
    private final ArrayList<String> idareas = new ArrayList<>();
    /**
     * Not final, unlike idareas: each areas load replaces it with the task's own list rather than
     * copying into it.
     */
    private ArrayList<String> general = new ArrayList<>();
    private ArrayAdapter<String> adapterspinner;
    private final String ip = "https://api.example/wbsEmpresarial/";
    private final String consultarAreas = ip + "ObtenerAreas.php";
    private final String consultaMesas = ip + "ObtenerMesas.php";
    /**
     * Holds the dialog opened by the latest cargar() call. Whichever task finishes first dismisses
     * what this field holds at that moment.
     */
    private ProgressDialog progress;
    private SwipeRefreshLayout refresh;
    private final String usuario;
    /**
     * Not final because onCreateView may replace it with the saved value. Both requests send it in
     * their JSON body.
     */
    private String basedatos;

    /** For the system to make the tab again; basedatos then comes from its saved state. */
    public Fragment_Mesas_MonitorMesas() {
        this(null, null);
    }

    public Fragment_Mesas_MonitorMesas(String usuario, String basedatos) {
        this.usuario = usuario;
        this.basedatos = basedatos;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets an instance built through the no-argument constructor, where basedatos starts null,
        // get the value back in onCreateView.
        outState.putString("basedatos", basedatos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored before any request is built, since both the areas and the tables requests send
        // basedatos.
        if (savedInstanceState != null) {
            basedatos = savedInstanceState.getString("basedatos");
        }
        View view = inflater.inflate(R.layout.fragment_restaurante_mesas, container, false);
        lista = view.findViewById(R.id.mesas);
        spin = view.findViewById(R.id.areas);
        refresh = view.findViewById(R.id.refrescar);

        lista.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // i indexes idareas because the spinner's adapter is built over general, whose
                // order matches idareas. Every selection opens a new progress dialog and starts a
                // separate task.
                cargar();
                new ObtenerWebService().execute(consultaMesas, "2", idareas.get(i), basedatos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        refresh.setOnRefreshListener(() -> {
            int posicion = spin.getSelectedItemPosition();
            // no area loaded yet, nothing to refresh
            if (posicion < 0 || posicion >= idareas.size()) {
                refresh.setRefreshing(false);
                return;
            }
            // No progress dialog is opened on this path. The layout's own indicator is stopped in
            // onPostExecute.
            new ObtenerWebService().execute(consultaMesas, "2", idareas.get(posicion), basedatos);
        });

        // Areas first; once the spinner has its adapter, the selection loads the tables.
        cargar();
        new ObtenerWebService().execute(consultarAreas, "1", basedatos);
        return view;
    }

    public void cargar() {
        // This overload makes an indeterminate dialog that the user cannot cancel. It closes only
        // when a task's onPostExecute dismisses it.
        progress = ProgressDialog.show(getActivity(), "Cargando", "Espera por favor...", true);
    }

    @Override
    public void mesasClick(int position) {
        // Drops a tap whose position no longer fits mesas, such as one arriving just after a
        // reload shrank the list.
        if (position < 0 || position >= mesas.size()) {
            return;
        }
        // general follows the spinner positions, so the selected position yields the area
        // description shown on the orders tab.
        String area = general.get(spin.getSelectedItemPosition());
        // mesaSeleccionada on the orders tab stores the table and, once that tab has its views,
        // starts loading the orders.
        MonitorMesas.fragmentVerPedidos.mesaSeleccionada(mesas.get(position).getId(), mesas.get(position).getMesa(), area);
        // Page 1 is "Pedidos", from the order in which MonitorMesas adds the tabs.
        MonitorMesas.pager.setCurrentItem(1);
    }

    /**
     * params: [0] URL, [1] "1" areas (then [2] basedatos) or "2" tables (then [2] area, [3]
     * basedatos). aux tells onPostExecute which one finished.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * Stays 0 until doInBackground ends. It is set after the try block, so even a failed
         * request reaches the correct branch in onPostExecute, with empty lists.
         */
        int aux = 0;
        /**
         * These three lists are filled on the background thread and read only in onPostExecute.
         */
        ArrayList<Mesas> leidas = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> descripciones = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {
            // Only "1" means areas; any other number is handled as a tables request.
            int modo = Integer.parseInt(strings[1]);
            HttpURLConnection urlConnection = null;
            try {
                URL destino = new URL(strings[0]);
                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(destino.openConnection());
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setUseCaches(false);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.connect();
                JSONObject jsonParam = new JSONObject();
                if (modo == 1) {
                    jsonParam.put("basedatos", strings[2]);
                } else {
                    jsonParam.put("area", strings[2]);
                    jsonParam.put("basedatos", strings[3]);
                }
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(jsonParam.toString());
                writer.flush();
                writer.close();

                // A reply other than 200 leaves the lists empty. onPostExecute then shows the
                // error toast for areas or the "no tables" toast for tables.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader byi = new BufferedReader(new InputStreamReader(new BufferedInputStream(urlConnection.getInputStream())));
                    StringBuilder jsontext = new StringBuilder();
                    String linea;
                    while ((linea = byi.readLine()) != null) {
                        jsontext.append(linea);
                    }
                    byi.close();
                    JSONObject jsonleido = new JSONObject(jsontext.toString());
                    if (modo == 1) {
                        JSONArray jsonArray = jsonleido.getJSONArray("Areas");
                        for (int s = 0; s < jsonArray.length(); s++) {
                            // Id and description are added in the same iteration so the two lists
                            // stay aligned. A missing key throws and stops the loop, keeping the
                            // rows read so far.
                            ids.add(jsonArray.getJSONObject(s).getString("Area"));
                            descripciones.add(jsonArray.getJSONObject(s).getString("Descripcion"));
                        }
                    } else {
                        JSONArray jsonArray = jsonleido.getJSONArray("Mesas");
                        for (int s = 0; s < jsonArray.length(); s++) {
                            JSONObject mesa = jsonArray.getJSONObject(s);
                            leidas.add(new Mesas(mesa.getInt("Mesa"), mesa.getInt("Estado"), mesa.getString("Descripcion")));
                        }
                    }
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
            aux = modo;
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // The dialog and the refresh indicator are cleared before the activity check, so
            // neither is left showing when the fragment has been detached.
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            refresh.setRefreshing(false);
            // Without an activity there is no context for the toast or the adapters, so the
            // results are dropped.
            if (getActivity() == null) {
                return;
            }
            if (aux == 1) {
                idareas.clear();
                idareas.addAll(ids);
                general = descripciones;
                if (idareas.isEmpty()) {
                    // With a null adapter the spinner shows nothing, and no selection event fires,
                    // so no tables request follows.
                    spin.setAdapter(null);
                    Toast.makeText(getActivity(), "Ocurrio un error", Toast.LENGTH_SHORT).show();
                } else {
                    // Setting a new adapter resets the selection to position 0. The listener then
                    // loads that area's tables.
                    adapterspinner = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_datos, general);
                    spin.setAdapter(adapterspinner);
                }
            } else {
                // The list is swapped only here, on the main thread, so the adapter never sees a
                // half-filled list.
                mesas.clear();
                mesas.addAll(leidas);
                if (mesas.isEmpty()) {
                    // Clears the grid, so tables from the previous area do not stay on screen.
                    lista.setAdapter(null);
                    Toast.makeText(getActivity(), "no hay mesas en esa area", Toast.LENGTH_SHORT).show();
                } else {
                    // A new adapter is made for each load, with this fragment as listener, so taps
                    // reach mesasClick.
                    lista.setAdapter(new AdaptadorMesasComandas(getActivity(), mesas, Fragment_Mesas_MonitorMesas.this));
                }
            }
        }
    }
}
