/*
 * Hosts two pager pages that share work through the static fields: the tables page finds which
 * account to close, and the charging page closes it. MesasCerrarCuenta first posts a JSON request
 * for the areas. Filling the spinner then triggers a second request for that area's occupied
 * tables. Each request runs in an ObtenerWebService task, whose results are copied into the
 * fragment's lists on the main thread. A tapped table hands its area name, table and id to the
 * charging fragment, then switches pages. Returning to page 0 asks for the tables again.
 */
package com.selnebex.adminposempresarial.Restaurante_Cerrar_Cuenta;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.AdaptadorMesasComandas;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.Mesas;
import com.selnebex.adminposempresarial.Dialogo.DialogAgregarMercancias;
import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;
import com.selnebex.adminposempresarial.R;
import com.google.android.material.tabs.TabLayout;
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
 * Closes a restaurant account. Two tabs: 0 "Mesas", the occupied tables of an area, and 1
 * "Cobrar", CerrarCuenta_Cobrar, which loads the comanda of the tapped table, charges it and
 * frees the table. Started with the extras usuario and basedatos, like the other restaurant
 * screens.
 *
 * The static fields let the tabs and Dialog_VentaDoneComanda (the "sale done" dialog that prints
 * the ticket with the area and the table) reach the pager and the charging fragment. The activity
 * is the host that DialogAgregarMercancias reports to when a one-product account lacks stock; the
 * quantity goes to CerrarCuenta_Cobrar.addMercancias.
 */
public class RestauranteCerrarCuenta extends AppCompatActivity implements DialogAgregarMercancias.DialogAgregarMercanciasListener {
    /**
     * Set in each onCreate and read by the fragments. It is cleared in onDestroy only while it
     * still belongs to this instance.
     */
    public static ViewPager pager;
    public static CerrarCuenta_Cobrar fragmentCobrar;
    public static MesasCerrarCuenta fragmentMesas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurante_cerrar_cuenta);
        // getExtras() returns null when the intent carries no extras, and the next line then
        // throws a NullPointerException.
        Bundle bundle = getIntent().getExtras();
        String usuario = bundle.getString("usuario");
        String basedatos = bundle.getString("basedatos");

        TabLayout tabLayout = findViewById(R.id.tabs);
        pager = findViewById(R.id.content);
        Button btncerrar = findViewById(R.id.btnhomecerrarcuenta);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Both fragments get the user and database through their constructors. A restored fragment
        // comes back through the no-argument constructor instead, and MesasCerrarCuenta then
        // recovers only basedatos, from its saved state.
        fragmentMesas = new MesasCerrarCuenta(usuario, basedatos);
        fragmentCobrar = new CerrarCuenta_Cobrar(usuario, basedatos);
        // Recreated, the pager shows the tabs the system restored, so those are the ones reached.
        if (savedInstanceState != null) {
            // A later fragment of the same type overwrites an earlier one, so only the last
            // restored instance of each type is kept.
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof MesasCerrarCuenta) fragmentMesas = (MesasCerrarCuenta) f;
                else if (f instanceof CerrarCuenta_Cobrar) fragmentCobrar = (CerrarCuenta_Cobrar) f;
            }
        }

        // Page 0 Mesas, page 1 Cobrar; mesasClick relies on this order.
        adapter.AddFragment(fragmentMesas, "Mesas");
        adapter.AddFragment(fragmentCobrar, "Cobrar");

        // Keeps the charging page alive while the tables are shown, so obtenerMesa finds its views.
        pager.setOffscreenPageLimit(2);
        // The adapter is set only after both fragments are added, so the tab titles and page order
        // are fixed when setupWithViewPager reads them.
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);

        // Back on the tables after a charge, the freed table must disappear from the list.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    // recargar returns false and sends nothing while the spinner view does not
                    // exist yet or has no valid area selected.
                    fragmentMesas.recargar();
                }
            }
        });

        btncerrar.setOnClickListener(view -> finish());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static references are let go, unless a newer screen has already replaced them.
        if (pager == findViewById(R.id.content)) {
            pager = null;
            fragmentCobrar = null;
            fragmentMesas = null;
        }
    }

    @Override
    public void cantidadMercancia(double cantidad, String idAlmacen) {
        // Passes the quantity and warehouse id from the dialog unchanged to the charging fragment
        // held in the static field.
        fragmentCobrar.addMercancias(cantidad, idAlmacen);
    }

    /**
     * "Mesas" tab: area spinner and the occupied tables of that area. Tapping a table loads its
     * account into the "Cobrar" tab and switches to it; pull to refresh reloads the tables.
     */
    public static class MesasCerrarCuenta extends Fragment implements AdaptadorMesasComandas.mesasListener {
        /**
         * The base address is also handed to obtenerMesa, so the charging fragment talks to the
         * same server.
         */
        private final String ip = "https://www.servidorpos.example/wbsEmpresarial";
        private final String consultarAreas = ip + "/ObtenerAreas.php";
        private final String consultaMesas = ip + "/ObtenerMesasOcupadas.php";

        /**
         * Backs the AdaptadorMesasComandas grid, and mesasClick indexes it by adapter position. It
         * is changed only in onPostExecute, on the main thread.
         */
        private final ArrayList<Mesas> mesas = new ArrayList<>();
        /** Area ids and names, in the order of the spinner positions. */
        private final ArrayList<String> idareas = new ArrayList<>();
        /**
         * Runs parallel to idareas: index i of both lists is the spinner's position i. With ids
         * [3, 7] and names [Terraza, Salon], position 1 sends area 7 and prints Salon.
         */
        private final ArrayList<String> nombresAreas = new ArrayList<>();
        private RecyclerView lista;
        private Spinner spin;
        private SwipeRefreshLayout refresh;
        private ProgressDialog progress;
        private final String usuario;
        private String basedatos;

        /**
         * The fragment framework recreates fragments through a public no-argument constructor.
         * Both values start as null here.
         */
        public MesasCerrarCuenta() {
            this(null, null);
        }

        public MesasCerrarCuenta(String usuario, String basedatos) {
            this.usuario = usuario;
            this.basedatos = basedatos;
        }

        @Override
        public void onSaveInstanceState(@NonNull Bundle outState) {
            super.onSaveInstanceState(outState);
            // Only basedatos survives recreation, and onCreateView reads it back.
            outState.putString("basedatos", basedatos);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            if (savedInstanceState != null) {
                basedatos = savedInstanceState.getString("basedatos");
            }
            View view = inflater.inflate(R.layout.fragment_restaurante_mesas, container, false);
            lista = view.findViewById(R.id.mesas);
            spin = view.findViewById(R.id.areas);
            refresh = view.findViewById(R.id.refrescar);
            // Tables are shown three per row.
            lista.setLayoutManager(new GridLayoutManager(getActivity(), 3));

            // Setting an adapter with items makes the spinner select position 0. That fires this
            // listener, which loads the first area's tables without a tap.
            spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Each selection opens a blocking progress dialog, which onPostExecute
                    // dismisses.
                    cargar();
                    new ObtenerWebService().execute(consultaMesas, "2", idareas.get(i), basedatos);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // When recargar sends nothing, no onPostExecute will stop the refresh indicator, so it
            // is stopped here.
            refresh.setOnRefreshListener(() -> {
                if (!recargar()) {
                    refresh.setRefreshing(false);
                }
            });

            cargar();
            // Mode "1" loads only the areas. The tables follow once the spinner is filled.
            new ObtenerWebService().execute(consultarAreas, "1", basedatos);
            return view;
        }

        /**
         * Reloads the tables of the selected area; false when no area is loaded yet.
         */
        public boolean recargar() {
            // spin is null until onCreateView has run, for example if the pager reports page 0
            // before this fragment's view exists.
            if (spin == null) {
                return false;
            }
            int posicion = spin.getSelectedItemPosition();
            // getSelectedItemPosition returns -1 when the spinner has no adapter or no items.
            if (posicion < 0 || posicion >= idareas.size()) {
                return false;
            }
            // Unlike a spinner selection, a reload shows no progress dialog and keeps the current
            // selection.
            new ObtenerWebService().execute(consultaMesas, "2", idareas.get(posicion), basedatos);
            return true;
        }

        private void cargar() {
            progress = ProgressDialog.show(getActivity(), "Cargando", "Espera por favor...", true);
        }

        @Override
        public void mesasClick(int position) {
            if (position < 0 || position >= mesas.size()) {
                return;
            }
            // obtenerMesa loads the open comanda of the table and its lines into the cart; the area
            // and the table go on the ticket.
            fragmentCobrar.area = nombresAreas.get(spin.getSelectedItemPosition());
            fragmentCobrar.mesa = mesas.get(position).getMesa();
            // The table id, server base and database let the charging fragment fetch the open
            // account.
            fragmentCobrar.obtenerMesa(mesas.get(position).getId(), ip, basedatos);
            Toast.makeText(getActivity(), "mesa seleccionada", Toast.LENGTH_SHORT).show();
            // Index 1 is the Cobrar page, per the order the activity adds the fragments.
            pager.setCurrentItem(1);
        }

        /**
         * params: [0] URL, [1] "1" areas (then [2] basedatos) or "2" occupied tables (then [2]
         * area, [3] basedatos).
         */
        public class ObtenerWebService extends AsyncTask<String, Void, String> {
            /**
             * Records which mode ran, so onPostExecute knows which list to update. It is set even
             * when the request fails.
             */
            int aux = 0;
            /**
             * Stays true unless the server answers 200 and the whole body parses.
             */
            boolean fallo = true;
            /**
             * Results collect in these task-local lists on the background thread. They reach the
             * fragment's lists only in onPostExecute.
             */
            final ArrayList<Mesas> leidas = new ArrayList<>();
            final ArrayList<String> ids = new ArrayList<>();
            final ArrayList<String> descripciones = new ArrayList<>();

            @Override
            protected String doInBackground(String... strings) {
                // Any mode other than 1 is treated as a table request.
                int modo = Integer.parseInt(strings[1]);
                HttpURLConnection urlConnection = null;
                try {
                    URL destino = new URL(strings[0]);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(destino.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    // The body is a JSON object, not form fields.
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

                    // Any other status leaves the lists empty and fallo true.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(urlConnection.getInputStream())));
                        StringBuilder jsontext = new StringBuilder();
                        String linea;
                        while ((linea = reader.readLine()) != null) {
                            jsontext.append(linea);
                        }
                        reader.close();
                        JSONObject jsonleido = new JSONObject(jsontext.toString());
                        if (modo == 1) {
                            JSONArray jsonArray = jsonleido.getJSONArray("Areas");
                            for (int s = 0; s < jsonArray.length(); s++) {
                                // Id and name are added together, keeping the two lists aligned. A
                                // parse error partway keeps the pairs already read.
                                ids.add(jsonArray.getJSONObject(s).getString("Area"));
                                descripciones.add(jsonArray.getJSONObject(s).getString("Descripcion"));
                            }
                        } else {
                            JSONArray jsonArray = jsonleido.getJSONArray("Mesas");
                            for (int s = 0; s < jsonArray.length(); s++) {
                                JSONObject mesa = jsonArray.getJSONObject(s);
                                // getInt throws a JSONException when Mesa or Estado is not
                                // numeric. Tables read before that stay in leidas.
                                leidas.add(new Mesas(mesa.getInt("Mesa"), mesa.getInt("Estado"), mesa.getString("Descripcion")));
                            }
                        }
                        fallo = false;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and on every caught failure, releasing the connection.
                    if (urlConnection != null) urlConnection.disconnect();
                }
                aux = modo;
                return "";
            }

            @Override
            protected void onPostExecute(String s) {
                // progress may be null, or already dismissed, when the request came from recargar.
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                refresh.setRefreshing(false);
                // This runs after the dialog and refresh indicator are handled. A detached
                // fragment then skips the list updates.
                if (getActivity() == null) {
                    return;
                }
                if (aux == 1) {
                    idareas.clear();
                    idareas.addAll(ids);
                    nombresAreas.clear();
                    nombresAreas.addAll(descripciones);
                    // The areas branch checks emptiness, not fallo, so areas read before a parse
                    // error are still shown.
                    if (idareas.isEmpty()) {
                        // With no adapter, no selection event fires, so no table request follows.
                        spin.setAdapter(null);
                        Toast.makeText(getActivity(), "Ocurrio un error", Toast.LENGTH_SHORT).show();
                    } else {
                        spin.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_item_datos, descripciones));
                    }
                } else {
                    // The list is replaced before the checks. After a failure it keeps whatever
                    // was read before the error, but the grid is emptied.
                    mesas.clear();
                    mesas.addAll(leidas);
                    if (fallo) {
                        lista.setAdapter(null);
                        Toast.makeText(getActivity(), "Ocurrio un error", Toast.LENGTH_SHORT).show();
                    } else if (mesas.isEmpty()) {
                        lista.setAdapter(null);
                        Toast.makeText(getActivity(), "no hay mesas ocupadas en esa area", Toast.LENGTH_SHORT).show();
                    } else {
                        // A new adapter is built on each load, with this fragment as the click
                        // listener.
                        lista.setAdapter(new AdaptadorMesasComandas(getActivity(), mesas, MesasCerrarCuenta.this));
                    }
                }
            }
        }
    }
}
