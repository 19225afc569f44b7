/*
 * Shows a restaurant's tables grouped by area so one can be picked for an order. On creation it
 * asks the server for the area list and fills a spinner. Choosing an area, or swiping to refresh,
 * requests that area's tables and shows them in a three-column grid. Every request runs through
 * the inner task: a mode string picks the endpoint and the JSON body, and a flag set in the
 * background tells the UI-thread step which views to update. Tapping a table hands its id and
 * value to the orders screen and switches the pager to it.
 */
package com.selnebex.adminposempresarial.restaurante_comanda;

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

public class FragmentMesas extends Fragment  implements AdaptadorMesasComandas.mesasListener{

    private RecyclerView lista;
    /**
     * Replaced as a whole after each table load, so the positions that mesasClick receives index
     * into the list the grid adapter was built with.
     */
    private ArrayList<Mesas> mesas=new ArrayList<>();
    /**
     * Area codes, appended in the same loop and order as the spinner labels, so spinner position i
     * maps to idareas index i.
     */
    private ArrayList<String> idareas=new ArrayList<>();
    private GridLayoutManager manager;
    private AdaptadorMesasComandas adaptador;
    private Spinner spin;
    private SwipeRefreshLayout refresh;
    private ProgressDialog progress;
    private ObtenerWebService hiloconexion;
    private ArrayAdapter<String> adapterspinner;

    /**
     * Only basedatos survives recreation through the saved state; usuario is set only by the
     * two-argument constructor.
     */
    private String usuario,basedatos;
    private String ip="https://www.pos-server.example/wbsEmpresarial/";
    private String consultarAreas=ip+"ObtenerAreas.php";
    private String consultaMesas=ip+"ObtenerMesas.php";


    /**
     * Used when the framework recreates the fragment; basedatos is then read back from the saved
     * state in onCreateView.
     */
    public FragmentMesas() {
    }

    public FragmentMesas(String usuario,String basedatos) {
        this.usuario=usuario;
        this.basedatos=basedatos;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("basedatos",basedatos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (savedInstanceState!=null) {
            basedatos=savedInstanceState.getString("basedatos");
        }

        View view=inflater.inflate(R.layout.fragment_restaurante_mesas, container, false);
        lista=view.findViewById(R.id.mesas);
        spin=view.findViewById(R.id.areas);
        refresh=view.findViewById(R.id.refrescar);
        // Three columns, so the grid fills row by row with three tables per row.
        manager=new GridLayoutManager(getActivity(),3);
        lista.setLayoutManager(manager);
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Shows the modal dialog before the request; the task's onPostExecute dismisses
                // it.
                cargar();
                String area=idareas.get(i);
               // For mode 2 the task reads the area code from params[2] and the database name from
               // params[3], e.g. position 1 sends the second code in idareas.
               new ObtenerWebService().execute(consultaMesas,"2",area,basedatos);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // getSelectedItemPosition returns -1 when nothing is selected, which the check
                // below also covers.
                int posicion=spin.getSelectedItemPosition();
                // sin areas cargadas no hay nada que refrescar
                if (posicion<0 || posicion>=idareas.size()) {
                    // No task starts on this path, so the indicator has to be stopped here or it
                    // would spin forever.
                    refresh.setRefreshing(false);
                    return;
                }
                String area=idareas.get(posicion);
                // No dialog is shown here; the swipe indicator stands in for it and is cleared in
                // case 2 of onPostExecute.
                new ObtenerWebService().execute(consultaMesas,"2",area,basedatos);
            }
        });
        cargar();
        hiloconexion=new ObtenerWebService();
        // Mode 1 expects the database name at params[2], one slot earlier than mode 2.
        hiloconexion.execute(consultarAreas,"1",basedatos);// parametros que recibe doInbackground
        return view;
    }

    /**
     * Each call stores a new dialog in progress, and onPostExecute dismisses whichever dialog the
     * field holds at that time.
     */
    public void cargar(){
        progress = ProgressDialog.show(getActivity(), "Cargando",
                "Espera por favor...", true);
    }

    @Override
    public void mesasClick(int position) {

       // Appending "" gives a String form of the id; the orders fragment is reached through a
       // static field of RestauranteComandas.
       RestauranteComandas.fragmentpedidos.setMesa(mesas.get(position).getId()+"",mesas.get(position).getMesa());
        Toast.makeText(getActivity(), "mesa añadida al pedido", Toast.LENGTH_SHORT).show();
        // Page index 1 of that pager is the one shown after a table is chosen.
        RestauranteComandas.pager.setCurrentItem(1);
    }

    /**
     * An inner class, so it can write the fragment's fields; an AsyncTask runs only once, which is
     * why every request creates a new instance.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * Stays 0 unless a known mode branch ran; onPostExecute switches on it, so 1 updates the
         * spinner, 2 the grid and 0 only shows a toast.
         */
        int aux=0;
        /**
         * Area descriptions used as the spinner labels.
         */
        ArrayList<String> general;
        /**
         * Belongs to this task alone, so a load that is still running never touches the list the
         * grid is showing.
         */
        ArrayList<Mesas> nuevas=new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {

            String direccion = params[0];
            int modo = Integer.parseInt(params[1]);// 1 = areas, 2 = mesas de un area
            if (modo==1) {
                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(direccion);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    urlConnection.setDoInput(true);
                    // Enabling output lets the JSON body be sent, which makes HttpURLConnection
                    // issue a POST.
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject jsonata = new JSONObject();
                    // The area request body carries only the database name.
                    jsonata.put("basedatos",params[2] );

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));

                    writer.write(jsonata.toString());
                    writer.flush();
                    writer.close();
                    // Blocks until the server answers; any status other than 200 skips parsing, so
                    // no areas are added and onPostExecute reports the error.
                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream bs = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(bs));
                        String line;
                        // readLine drops line breaks, which is harmless here because the pieces
                        // are joined into one JSON text.
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        // Pasamos la cadena jsonarray a un objeto con jsonarray

                        JSONObject jsonObject = new JSONObject(result.toString());
                        // Throws JSONException if the "Areas" key is missing; it is caught below
                        // and leaves the area list as it was.
                        final JSONArray ar=jsonObject.getJSONArray("Areas");
                        String sdesc, sarea;
                        general = new ArrayList<>();
                        for (int i = 0; i < ar.length(); i++) {

                            sarea = String.valueOf(ar.getJSONObject(i).getString("Area"));
                            sdesc=String.valueOf(ar.getJSONObject(i).getString("Descripcion"));
                            idareas.add(sarea);
                            general.add(sdesc);

                        }

                        // Only built here; it is attached in onPostExecute because views may be
                        // changed only on the UI thread.
                        adapterspinner = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_datos,general);


                    }
                } catch (MalformedURLException e) {
                    // Failures are only logged; aux is still set to 1 below, so the UI step runs
                    // and shows the error toast when no areas arrived.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                aux=1;
                return "";
            }
            if (modo==2) {
                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(direccion);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject jsonata = new JSONObject();
                    // The table request sends both the area code and the database name.
                    jsonata.put("area",params[2] );
                    jsonata.put("basedatos",params[3] );
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));

                    writer.write(jsonata.toString());
                    writer.flush();
                    writer.close();
                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream bs = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(bs));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        // Pasamos la cadena jsonarray a un objeto con jsonarray

                        JSONObject jsonObject = new JSONObject(result.toString());
                        final JSONArray ar=jsonObject.getJSONArray("Mesas");
                        int imesa,iestado;
                        String sdesc;

                        for (int i = 0; i < ar.length(); i++) {
                            // If a row fails to parse, the rows added before it stay in nuevas and
                            // are still shown.
                            imesa=ar.getJSONObject(i).getInt("Mesa");
                            sdesc= String.valueOf(ar.getJSONObject(i).getString("Descripcion"));
                            iestado=ar.getJSONObject(i).getInt("Estado");
                            nuevas.add(new Mesas(imesa,iestado,sdesc));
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
                aux=2;
                return "";
            }
            // Any mode other than 1 or 2 leaves aux at 0 and ends in the default branch.
            return null;
        }

        /**
         * Nothing extra runs here; the dialog is shown by the caller through cargar before
         * execute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {

            switch (aux) {
                case 1:
                    progress.dismiss();
                    if (idareas.isEmpty()) {
                        // An empty result clears any earlier entries so the spinner shows nothing.
                        spin.setAdapter(null);
                        Toast.makeText(getActivity(), "Ocurrio un error", Toast.LENGTH_SHORT).show();}
                    else {
                        // Attaching the adapter selects the first entry, which fires
                        // onItemSelected and starts the first table load.
                        spin.setAdapter(adapterspinner);}
                    break;
                case 2:
                    progress.dismiss();
                    // Stops the indicator whether the load came from a swipe or from a spinner
                    // choice.
                    refresh.setRefreshing(false);
                    // The tables are swapped in here, on the UI thread, so the rows shown while a
                    // reload runs keep their list until the new one is shown.
                    mesas=nuevas;

                    // Covers both a server with no tables for the area and a failed request, since
                    // neither fills nuevas.
                    if (mesas.isEmpty()){
                        lista.setAdapter(null);
                        Toast.makeText(getActivity(), "no hay mesas en esa area", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // The fragment is passed as the click listener, so taps come back to
                        // mesasClick with a position into mesas.
                        adaptador = new AdaptadorMesasComandas(getActivity(),mesas,FragmentMesas.this);
                        lista.setAdapter(adaptador);
                    }
                    break;
                default:
                    progress.dismiss();
                    // s is the value doInBackground returned, which is null for an unknown mode.
                    Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
                    break;

            }


        }

        @Override
        protected void onProgressUpdate(Void... valores) {
            super.onProgressUpdate(valores);
        }

        /**
         * onPostExecute does not run after cancellation, so nothing here dismisses the dialog or
         * stops the refresh indicator.
         */
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }

}
