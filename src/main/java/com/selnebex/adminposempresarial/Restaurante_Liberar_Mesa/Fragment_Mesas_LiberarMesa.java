/*
 * Shows a grid of the occupied tables in the area picked in a spinner, and hands a tapped table to
 * the account-printing tab. On creation it opens a progress dialog and starts one
 * ObtenerWebService task that posts the database name to the areas endpoint. That task fills
 * idareas and general in matching order, and its onPostExecute attaches the spinner adapter.
 * Choosing an area, or pulling to refresh, starts another task that posts the area id and database
 * name to the occupied-tables endpoint; its onPostExecute replaces mesas and the grid adapter. A
 * tap reads mesas and general by position and uses the activity's static print fragment and pager.
 */
package com.selnebex.adminposempresarial.Restaurante_Liberar_Mesa;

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
 * Registered with each grid adapter as its listener, so mesasClick receives row positions into the
 * current mesas list.
 */
public class Fragment_Mesas_LiberarMesa extends Fragment implements AdaptadorMesasComandas.mesasListener {
    private GridLayoutManager manager;
    /**
     * Tables shown in the grid. Each finished table load replaces this list as a whole, and this
     * class never edits it in place.
     */
    private ArrayList<Mesas> mesas=new ArrayList<>();
    private RecyclerView lista;
    private Spinner spin;
    /**
     * Area ids in the same order as general and as the spinner entries, so spinner position i maps
     * to idareas.get(i).
     */
    private ArrayList<String> idareas=new ArrayList<String>();
    private AdaptadorMesasComandas adaptador;
    private ArrayAdapter<String> adapterspinner;
    /**
     * Base address; the two endpoint fields below are built from it at construction.
     */
    private String ip="https://api.example/wbsEmpresarial/";
    private String consultarAreas=ip+"ObtenerAreas.php";
    private String consultaMesas=ip+"ObtenerMesasOcupadas.php";
    /**
     * Holds only the first areas request; table requests use local task instances.
     */
    private ObtenerWebService hiloconexion;
    /**
     * Area descriptions shown in the spinner, index-aligned with idareas; a new list is assigned
     * each time areas are parsed.
     */
    private ArrayList<String> general=new ArrayList<>();
    /**
     * Dialog most recently opened by cargar; onPostExecute dismisses whatever this field holds
     * when it runs.
     */
    private ProgressDialog progress;
    private SwipeRefreshLayout refresh;
    private String usuario;
    private String basedatos;
    /**
     * The framework uses this on recreation, which leaves basedatos null until onCreateView reads
     * it from the saved state.
     */
    public Fragment_Mesas_LiberarMesa() {
    }

    /**
     * LiberarMesa uses this to pass in the session values directly.
     */
    public Fragment_Mesas_LiberarMesa(String usuario, String basedatos) {
        this.usuario=usuario;
        this.basedatos=basedatos;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only basedatos is saved; onCreateView restores it, and every request sends it.
        outState.putString("basedatos",basedatos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(savedInstanceState!=null){
            basedatos=savedInstanceState.getString("basedatos");
        }
        View view= inflater.inflate(R.layout.fragment_restaurante_mesas, container, false);
        lista=view.findViewById(R.id.mesas);
        spin=view.findViewById(R.id.areas);
        refresh=view.findViewById(R.id.refrescar);

        // Table cells are laid out in three columns.
        manager=new GridLayoutManager(getActivity(),3);
        lista.setLayoutManager(manager);
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Opens a dialog before the request, because case 2 of onPostExecute dismisses it.
                cargar();
                // The position is valid because spinner entries come from general, which is filled
                // alongside idareas; choosing the third entry sends idareas.get(2).
                String area=idareas.get(i);
                ObtenerWebService hilo = new ObtenerWebService();
                // Arguments are endpoint, mode "2", area id and database, read in doInBackground
                // as strings[0] to strings[3].
                hilo.execute(consultaMesas,"2",area,basedatos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The position is -1 when the spinner has no selection, for example before any
                // areas have loaded.
                int posicion=spin.getSelectedItemPosition();
                // no area loaded yet, nothing to refresh
                if(posicion<0 || posicion>=idareas.size()){
                    refresh.setRefreshing(false);
                    return;
                }
                String area=idareas.get(posicion);
                // No dialog is opened here; the swipe indicator shows progress and onPostExecute
                // clears it.
                ObtenerWebService hilo = new ObtenerWebService();
                hilo.execute(consultaMesas,"2",area,basedatos);
            }
        });

        // The dialog has to exist before the areas task finishes, because case 1 dismisses it.
        cargar();
        hiloconexion = new ObtenerWebService();
        // Mode "1" takes only the database name as its third argument.
        hiloconexion.execute(consultarAreas,"1",basedatos);

        return view;

    }

    public void cargar(){
        // The four-argument show opens an indeterminate dialog that the user cannot cancel; it is
        // kept so onPostExecute can dismiss it.
        progress= ProgressDialog.show(getActivity(),"Cargando","Espera por favor...",true);
    }

    @Override
    public void mesasClick(int position) {
        LiberarMesa.fragmentImprimirCuenta.mesaSeleccionada(mesas.get(position).getId(),mesas.get(position).getMesa(),general.get(spin.getSelectedItemPosition()));
        Toast.makeText(getActivity(), "mesa seleccionada", Toast.LENGTH_SHORT).show();
        LiberarMesa.pager.setCurrentItem(1);

    }

    /**
     * One instance per request. strings[1] picks the areas request (1) or the occupied-tables
     * request (2), and aux records which one ran, so onPostExecute on the UI thread knows what to
     * update.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {

        // 1 = areas were requested, 2 = occupied tables were requested
        int aux=0;
        /**
         * Tables parsed by this task alone. It starts empty, so a failed request leaves it empty
         * and the grid shows the no-tables message.
         */
        ArrayList<Mesas> nuevas=new ArrayList<>();
        @Override
        protected String doInBackground(String... strings) {
            String ip=strings[0];
            HttpURLConnection urlConnection=null;
            // A mode other than 1 or 2 skips both branches, returns null and leaves aux at 0.
            if(Integer.parseInt(strings[1])==1) {
                try {
                    URL destino = new URL(ip);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(destino.openConnection());
                    urlConnection.setDoInput(true);
                    // With setDoOutput on, writing to the output stream turns the request into a
                    // POST with a JSON body.
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();
                    JSONObject jsonParam = new JSONObject();
                    // The body is {"basedatos": strings[2]}.
                    jsonParam.put("basedatos",strings[2]);
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    // Any status other than 200 is skipped without parsing, so the lists keep
                    // their previous contents.
                    int StatusCode = urlConnection.getResponseCode();
                    StringBuilder jsontext = new StringBuilder();

                    if (StatusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader byi = new BufferedReader(new InputStreamReader(in));
                        String linea = "";

                        // Lines are joined without separators, which leaves the JSON text valid.
                        while ((linea = byi.readLine()) != null) {
                            jsontext.append(linea);
                        }
                        byi.close();
                        JSONObject jsonleido = new JSONObject(jsontext.toString());
                        // Expects {"Areas":[{"Area":..,"Descripcion":..}]}. A missing key throws
                        // JSONException, which is only printed.
                        JSONArray jsonArray = jsonleido.getJSONArray("Areas");
                        // A new description list is built, and the adapter created below wraps
                        // this new list.
                        general=new ArrayList<>();
                        for (int s = 0; s < jsonArray.length(); s++) {
                            idareas.add(jsonArray.getJSONObject(s).getString("Area"));
                            general.add(jsonArray.getJSONObject(s).getString("Descripcion"));

                        }
                        // Built on the background thread, but attached to the spinner in
                        // onPostExecute on the UI thread. The spinner's context stays when the
                        // fragment has left its activity meanwhile.
                        adapterspinner=new ArrayAdapter<>(spin.getContext(), R.layout.spinner_item_datos,general);
                    }

                } catch (MalformedURLException e) {
                    // Failures are only printed. aux is still set after the try, so onPostExecute
                    // runs the matching case with whatever was collected.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                // Set outside the try, so it is recorded even when the request failed.
                aux=1;
                return "";
            }else{
                if(Integer.parseInt(strings[1])==2) {
                    try {
                        URL destino = new URL(ip);
                        urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(destino.openConnection());
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);
                        urlConnection.setUseCaches(false);
                        urlConnection.setRequestProperty("Content-Type", "application/json");
                        urlConnection.setRequestProperty("Accept", "application/json");
                        urlConnection.connect();
                        JSONObject jsonParam = new JSONObject();
                        // The body carries the area id and the database, e.g.
                        // {"area":"5","basedatos":strings[3]}.
                        jsonParam.put("area", strings[2]);
                        jsonParam.put("basedatos",strings[3]);
                        OutputStream os = urlConnection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(
                                new OutputStreamWriter(os, "UTF-8"));
                        writer.write(jsonParam.toString());
                        writer.flush();
                        writer.close();

                        int StatusCode = urlConnection.getResponseCode();
                        StringBuilder jsontext = new StringBuilder();

                        if (StatusCode == HttpURLConnection.HTTP_OK) {
                            BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                            BufferedReader byi = new BufferedReader(new InputStreamReader(in));
                            String linea = "";

                            while ((linea = byi.readLine()) != null) {
                                jsontext.append(linea);
                            }
                            byi.close();
                            JSONObject jsonleido = new JSONObject(jsontext.toString());
                            // Expects {"Mesas":[{"Mesa":int,"Descripcion":..,"Estado":int}]}; a
                            // wrong type or a missing key throws JSONException.
                            JSONArray jsonArray = jsonleido.getJSONArray("Mesas");
                            for (int s = 0; s < jsonArray.length(); s++) {
                                int ids=jsonArray.getJSONObject(s).getInt("Mesa");
                                String des=jsonArray.getJSONObject(s).getString("Descripcion");
                                int status=jsonArray.getJSONObject(s).getInt("Estado");
                                // Collected apart on the background thread. onPostExecute swaps
                                // it in.
                                nuevas.add(new Mesas(ids,status,des));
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
                    // Like aux=1 above, this is set even after a failure, so the grid is always
                    // updated.
                    aux=2;
                    return "";
                }
            }
            // Reached only for an unknown mode; onPostExecute then takes the fallback branch with
            // aux 0.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // The screen was left while the request ran: there is nothing to show it on.
            if (getActivity() == null) return;
            // aux picks the handler: 1 for areas, 2 for tables, any other value for the fallback.
            switch (aux){
                case 1:
                    // Closes the dialog opened by the first cargar call.
                    progress.dismiss();
                    // This is empty when the request, the status or the parsing failed, or when
                    // the server sent no areas.
                    if(idareas.isEmpty()){
                        spin.setAdapter(null);
                        Toast.makeText(getActivity(), "Ocurrio un error", Toast.LENGTH_SHORT).show();
                    }else{
                        // Setting a non-empty adapter makes the spinner select position 0, which
                        // fires onItemSelected and loads that area's tables.
                        spin.setAdapter(adapterspinner);
                    }
                    break;
                default:
                    if(aux==2){
                        progress.dismiss();
                        // Stops the swipe indicator when the load came from a pull; otherwise this
                        // call has no effect.
                        refresh.setRefreshing(false);
                        // Swapped in on the UI thread, so the rows shown while a reload runs keep
                        // their list, and a reload never mixes with another.
                        mesas=nuevas;
                        if(mesas.isEmpty()){
                            lista.setAdapter(null);
                            Toast.makeText(getActivity(), "no hay mesas ocupadas en esa area", Toast.LENGTH_SHORT).show();
                        }else{
                            // A new adapter is created on every load, each wrapping that load's
                            // list.
                            adaptador=new AdaptadorMesasComandas(getActivity(),mesas,Fragment_Mesas_LiberarMesa.this);
                            lista.setAdapter(adaptador);
                        }
                    }else{
                        // Unknown mode: clears both progress indicators and shows the returned
                        // value.
                        progress.dismiss();
                        refresh.setRefreshing(false);
                        Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
                    }
                    break;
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
