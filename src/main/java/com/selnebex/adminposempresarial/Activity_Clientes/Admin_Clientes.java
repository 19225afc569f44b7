/*
 * Shows clients in two tabs, active and inactive, and searches them by text through a web service,
 * replacing the searched tab's lists with the results. onCreate builds a ViewPager from the two
 * fragments and wires up the search field and buttons. Each search starts an ObtenerWebService
 * task. The task records the current page before it runs, fetches and parses JSON on a background
 * thread, and then refills that fragment's lists and picks its normal or empty adapter on the UI
 * thread. The fragments call back actualizarActivos or actualizarInactivos to reload both tabs.
 */
package com.selnebex.adminposempresarial.Activity_Clientes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.Admin_Proveedores;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosclientes;
import com.selnebex.adminposempresarial.Fragments_Clientes.ViewActivosCFragment;
import com.selnebex.adminposempresarial.Fragments_Clientes.ViewInactivosCFragment;
import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Admin_Clientes extends AppCompatActivity
        implements ViewActivosCFragment.ListenerFragmentActivos, ViewInactivosCFragment.ListenerFragmentInactivos {
    /**
     * Base URL shared by both search endpoints; the active-tab search uses the first endpoint
     * below and the inactive-tab search the second.
     */
    private final String IP = "https://www.clientes-pos.example/wbsEmpresarial";
    private final String GET_Descripcion_Clientes = IP + "/select_descripcion_clientes.php";
    private final String GET_Descripcion_ClientesI = IP + "/select_descripcion_cliente_i.php";

    private EditText txtBuscar;
    private TextView titulo;
    private Button bts, btb,bth;
    private ViewPager contenedor;
    /**
     * usuario and basedatos are public static and are overwritten from the intent extras on every
     * onCreate; basedatos is appended to each query URL unencoded.
     */
    public static String usuario;
    public static String basedatos;
    /**
     * "1" while the active tab is selected and "0" for the inactive tab, kept in step by
     * onChangeTab.
     */
    public static String estado = "1";
    /**
     * True while the search field is hidden, so the next tap on bts reveals it instead of
     * searching.
     */
    private Boolean Clic = true;
    private Activity activity;
    /**
     * Holds only the most recent search task; each search assigns a new instance.
     */
    private Admin_Clientes.ObtenerWebService hiloconexion;
    private ViewActivosCFragment viewActivosCFragment;
    private ViewInactivosCFragment viewInactivosCFragment;
    public Admin_Clientes() {
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin__clientes);
        activity=this;
        bts = findViewById(R.id.btns);
        bth = findViewById(R.id.btnm);
        btb = findViewById(R.id.btnb);
        txtBuscar = findViewById(R.id.txt_buscar);
        titulo =findViewById(R.id.tv_titulo);
        contenedor = findViewById(R.id.ContenedorC);
        TabLayout tab =findViewById(R.id.tablayout_C);
        // getExtras() is null when the intent carries no extras, so this activity must be started
        // with both "usuario" and "basedatos" extras.
        usuario = getIntent().getExtras().getString("usuario");
        basedatos = getIntent().getExtras().getString("basedatos");
        Admin_Proveedores.proveedor=false;
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewActivosCFragment = new ViewActivosCFragment();
        viewInactivosCFragment = new ViewInactivosCFragment();
        // The fragments get this activity as their listener so they can call actualizarActivos and
        // actualizarInactivos.
        viewActivosCFragment.setActivityListener(this);
        viewInactivosCFragment.setActivityListener(this);
        // Insertion order fixes the page indices, Activos at 0 and Inactivos at 1, which the
        // search branches, ObtenerWebService and onChangeTab all rely on.
        adapter.AddFragment(viewActivosCFragment, "Activos");
        adapter.AddFragment(viewInactivosCFragment, "Inactivos");
        bth.setOnClickListener(view -> finish());
        contenedor.setAdapter(adapter);
        tab.setupWithViewPager(contenedor);
        // Keyboard path: the IME search action runs the query directly, without the reveal step
        // that bts needs; any other action returns false so default handling continues.
        txtBuscar.setOnEditorActionListener((v, actionId, event) -> {
            boolean banderita = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (txtBuscar.length() == 0)
                {
                    Snackbar.make(v, "*Los campos no pueden estar vacios", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();

                    txtBuscar.requestFocus();
                }
                else {
                    // Page 0 is the active tab and queries the active endpoint; page 1 queries the
                    // inactive one. The rows go to the tab that was current when the search
                    // started.
                    if (contenedor.getCurrentItem() == 0) {
                        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                        hiloconexion = new Admin_Clientes.ObtenerWebService();
                        // Quotes are doubled first and the text is then encoded; for "Mi O'Neil"
                        // the parameter becomes "Mi%20O''Neil", because Uri.encode leaves the
                        // apostrophe as it is and escapes the space.
                        String cadena = GET_Descripcion_Clientes + "?" + "Empresa="+Uri.encode(ComillaSimple(txtBuscar.getText().toString()))+"&basedatos=" + basedatos;
                        // The "2" selects the only request branch that doInBackground handles.
                        hiloconexion.execute(cadena, "2");
                    }
                    else {
                        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                        hiloconexion = new Admin_Clientes.ObtenerWebService();
                        String cadena = GET_Descripcion_ClientesI + "?" + "Empresa="+Uri.encode(ComillaSimple(txtBuscar.getText().toString()))+"&basedatos=" + basedatos;
                        hiloconexion.execute(cadena, "2");
                    }
                    // Resetting Clic while the field stays visible means the next tap on bts only
                    // runs the reveal branch again, and the tap after that searches.
                    Clic = true;
                }
                banderita = true;
            }
            return banderita;
        });
        // First click shows the search field; the next one runs the search
        bts.setOnClickListener(view -> {
        // First tap: the title and back button are hidden and the search field and cancel button
        // are shown; a second tap with text runs the same query as the keyboard action.
        if (Clic) {
            titulo.setVisibility(View.GONE);
            bth.setVisibility(View.GONE);
            txtBuscar.setVisibility(View.VISIBLE);
            btb.setVisibility(View.VISIBLE);
            Clic = false;
        }
        else {
            if (txtBuscar.length() == 0)
            {
                Snackbar.make(view, "*Los campos no pueden estar vacíos", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                txtBuscar.requestFocus();
            } else {
                if (contenedor.getCurrentItem() == 0) {
                    DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                    hiloconexion = new ObtenerWebService();
                    String cadena = GET_Descripcion_Clientes + "?" + "Empresa="+Uri.encode(ComillaSimple(txtBuscar.getText().toString()))+"&basedatos=" + basedatos;
                    hiloconexion.execute(cadena, "2");
                }
                else {
                    DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                    hiloconexion = new ObtenerWebService();
                    String cadena = GET_Descripcion_ClientesI + "?" + "Empresa="+Uri.encode(ComillaSimple(txtBuscar.getText().toString()))+"&basedatos=" + basedatos;
                    hiloconexion.execute(cadena, "2");
                }
                Clic = true;
            }
        }
    });
        // Cancelling clears the text and restores the title view, so the next bts tap starts again
        // from the reveal step.
        btb.setOnClickListener(view -> {
            txtBuscar.setText("");
            titulo.setVisibility(View.VISIBLE);
            bth.setVisibility(View.VISIBLE);
            txtBuscar.setVisibility(View.GONE);
            btb.setVisibility(View.GONE);
            Clic = true;
        });
        bth.setOnClickListener(view -> finish());
        // Only page selection matters here; scroll callbacks are left empty.
        contenedor.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                onChangeTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    /**
     * Positions other than 0 and 1 leave estado unchanged.
     */
    private void onChangeTab(int position) {
        switch (position) {
            case 0:
                estado = "1";
                break;
            case 1:
                estado = "0";
                break;
        }
    }

    // Doubles single quotes in the search text
    private String ComillaSimple(String strComillaSimple){

        // A null input returns null and never reaches the replace call.
        String strNueva = null;

        if (strComillaSimple == null) {

            return null;

        }

        // Each quote is doubled, so "D'Angelo" becomes "D''Angelo"; text with no quotes comes back
        // equal.
        strNueva = strComillaSimple.replace("'", "''");

        return strNueva;

    }

    /**
     * Declared non-static so the task can reach the activity's contenedor, fragments and activity
     * field directly.
     */
    @SuppressLint("StaticFieldLeak")
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        // 3 when the response could not be parsed as a client list
        int aux=0;
        // Page the search was started on, and the rows parsed for it
        int pagina;
        /**
         * Set in doInBackground and read in onPostExecute, telling the UI thread whether to
         * replace the fragment lists.
         */
        boolean limpiar = false;
        /**
         * Filled on the background thread and copied into the fragment's lists only in
         * onPostExecute.
         */
        ArrayList<datosclientes> nuevosDatos = new ArrayList<>();
        ArrayList<String> nuevosClientes = new ArrayList<>();
        @Override
        protected String doInBackground(String... params) {
            java.net.URL url;
            String cadena = params[0];
            BufferedReader bufferedReader;
            // params[1] must be numeric; a non-numeric value throws NumberFormatException, and any
            // number other than 2 returns null without a request.
            switch (Integer.parseInt(params[1])) {

                case 2:
                    HttpURLConnection connection = null;
                    try {
                        url = new URL(cadena);
                        Log.d("doInBackground: Aux 2: ", url.toString());
                        // The connection is wrapped by Firebase Performance Monitoring so the
                        // request is recorded as a network trace.
                        connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        connection.setRequestProperty("User-Agent", "Mozilla/5.0 " + "(Linux; Android 1.5; es-ES) Ejemplo HTTP");

                        // getResponseCode sends the request and blocks until the status line
                        // arrives.
                        int responseCode = connection.getResponseCode();

                        StringBuilder result = new StringBuilder();

                        // Any non-200 status skips reading and parsing, so limpiar stays false and
                        // aux stays 0.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                            String line;
                            while ((line = bufferedReader.readLine()) != null) {
                                result.append(line);
                            }
                            bufferedReader.close();
                            Log.d("doInBackground: Response Aux 2: ", result.toString());

                            // Clearing is marked only after a 200 response and done on the UI
                            // thread before the parsed rows are added. A malformed body therefore
                            // leaves the searched tab's lists empty, while a non-200 response
                            // leaves them as they were.
                            limpiar = true;

                            JSONObject responseJSON = new JSONObject(result.toString());
                            // The body must be an object holding an "Empresa" array; a missing key
                            // throws JSONException and takes the aux = 3 path.
                            JSONArray resultJSON = responseJSON.getJSONArray("Empresa");

                            for (int i = 0; i < resultJSON.length(); i++) {



                                // getString throws if Nombre, Telefono, Ciudad, RFC or Alias is
                                // absent in any element, which drops every row parsed up to that
                                // point.
                                String Nombre = resultJSON.getJSONObject(i).getString("Nombre");
                                String NoTelefono = resultJSON.getJSONObject(i).getString("Telefono");
                                String Ciudad = resultJSON.getJSONObject(i).getString("Ciudad");
                                String RFC = resultJSON.getJSONObject(i).getString("RFC");
                                String Alias=resultJSON.getJSONObject(i).getString("Alias");
                                // optInt falls back to 0 when ID is missing or not numeric, so
                                // such rows all carry ID 0.
                                int ID=resultJSON.getJSONObject(i).optInt("ID");


                                if(pagina == 0){

                                    nuevosDatos.add(new datosclientes(ID, Nombre, NoTelefono, Ciudad, RFC, Alias,"CLIENTES ACTIVOS"));
                                    // The short list gets "ID, Nombre"; a row with ID 7 and Nombre
                                    // "Ana" adds "7, Ana".
                                    nuevosClientes.add(ID +", "+Nombre);
                                }else
                                {
                                    nuevosDatos.add(new datosclientes(ID, Nombre, NoTelefono, Ciudad, RFC, Alias,"CLIENTES INACTIVOS"));
                                    nuevosClientes.add(ID +", "+Nombre);
                                }

                            }


                            // aux is 0 here, which tells onPostExecute to show the regular
                            // adapter.
                            aux=0;

                        }
                    } catch (IOException e) {
                        // An IOException leaves aux at 0, so the regular adapter is set again over
                        // whatever the lists held before.
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // This check reads the active fragment's verificar whichever tab started
                        // the search.
                        if (viewActivosCFragment.verificar == 0) {
                            viewActivosCFragment.Cargardatosvacios();

                        }

                        // aux = 3 makes onPostExecute show the fragment's empty adapter.
                        aux=3;
                    } finally {
                        // Runs on every outcome, including parse and I/O failures, so the
                        // connection is always released.
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }

                    // An empty string is the only result that dismisses the progress dialog and
                    // updates the lists in onPostExecute.
                    return "";
                default:
                    return null;
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground starts, so the page is read safely from
            // the view and kept for the whole request.
            pagina = contenedor.getCurrentItem();

        }

        @Override
        protected void onPostExecute(String result) {
            // A non-empty result is only shown as a toast; the progress dialog stays open and the
            // lists stay unchanged in that case.
            if (!result.isEmpty()) {

                Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
            } else {
                DialogUtils.dismissProgressDialog(activity);
                // Clearing and then adding refills the same list objects the fragment holds
                // instead of giving it new ones.
                if (limpiar) {
                    if (pagina == 0) {
                        viewActivosCFragment.clientes.clear();
                        viewActivosCFragment.listadatosclientes.clear();
                        viewActivosCFragment.listadatosclientes.addAll(nuevosDatos);
                        viewActivosCFragment.clientes.addAll(nuevosClientes);
                    } else {
                        viewInactivosCFragment.clientes.clear();
                        viewInactivosCFragment.listadatosclientes.clear();
                        viewInactivosCFragment.listadatosclientes.addAll(nuevosDatos);
                        viewInactivosCFragment.clientes.addAll(nuevosClientes);
                    }
                }
                // After a parse failure the empty adapter is shown; every other outcome shows the
                // regular adapter.
                if (aux == 3)
                {
                    if (pagina ==0)
                    {
                        viewActivosCFragment.lista_clientes.setAdapter(viewActivosCFragment.adaptervacio);
                    }else {
                        viewInactivosCFragment.lista_clientes.setAdapter(viewInactivosCFragment.adaptervacio);
                    }

                }
                else {
                    if (pagina ==0)
                    {
                        // verificar is reset to 0 whenever the regular adapter is shown after a
                        // search.
                        viewActivosCFragment.verificar=0;
                        viewActivosCFragment.lista_clientes.setAdapter(viewActivosCFragment.adapter);
                    }else {
                        viewInactivosCFragment.verificar=0;
                        viewInactivosCFragment.lista_clientes.setAdapter(viewInactivosCFragment.adapter);
                    }

                }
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

    @Override
    public void actualizarActivos() {
        // Both tabs reload no matter which fragment made the call, active first.
        viewActivosCFragment.cargarDatos();
        viewInactivosCFragment.cargarDatos();
    }

    @Override
    public void actualizarInactivos() {
        // Same as actualizarActivos but in the opposite order, inactive first.
        viewInactivosCFragment.cargarDatos();
        viewActivosCFragment.cargarDatos();
    }
}
