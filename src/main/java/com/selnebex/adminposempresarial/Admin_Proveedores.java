/*
 * Runs a supplier search screen whose two pager tabs, index 0 and 1, each get their own server
 * query. onCreate builds the pager, stores the intent's usuario and basedatos in static fields,
 * and tracks the visible tab in the static estado. A search starts from the keyboard's search key
 * or from a second press of the search button. It URL-encodes the typed text and sends a GET,
 * through this class's ObtenerWebService for tab 0 or through the Inactivos fragment's own task
 * for tab 1. ObtenerWebService parses the JSON reply off the UI thread and swaps the Activos
 * fragment's static lists and adapter on the UI thread.
 */
package com.selnebex.adminposempresarial;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosclientes;
import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;
import com.selnebex.adminposempresarial.Fragments_Proveedores.ViewActivosPRFragment;
import com.selnebex.adminposempresarial.Fragments_Proveedores.ViewInactivosPRFragment;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplier screen with two tabs and a search bar. The search queries the server by description for
 * whichever tab is showing and fills that tab's list.
 */
public class Admin_Proveedores extends AppCompatActivity {

    /**
     * Both are read from the launching intent's extras on every onCreate; basedatos is then
     * appended to each search URL as is, without encoding.
     */
    public static String usuario;
    public static String basedatos;
    public static boolean proveedor = true;
    /**
     * Changed only by onPageSelected: "1" after the Activos tab (index 0) is selected, "0" after
     * the other; being static, it keeps its last value when the activity is created again.
     */
    public static String estado = "1";
    private Button btb;
    /**
     * Pager index read at search time; it decides which endpoint and which task run.
     */
    int Pagina;
    private Button bth;
    private Button bts;
    /**
     * Base URL of both search endpoints; the one ending in _i serves tab 1, the other tab 0.
     */
    private final String IP = "https://www.servidor-pos.example/wbsEmpresarial";
    private final String GET_Descripcion_Proveedores =IP+"/select_descripcion_proveedores.php";
    private final String GET_Descripcion_Proveedoresi=IP+"/select_descripcion_proveedores_i.php";
    /**
     * true means the next press of bts opens the search bar; false means it runs the search.
     */
    private Boolean Clic =true;
    /**
     * A new task is created for each search because an AsyncTask instance can be executed only
     * once.
     */
    private ObtenerWebService hiloconexion;
    private EditText txtBuscar;
    private TextView titulo;
    private TabLayout tabLayout;
    private ViewPagerAdapter Adap;
    private ViewPager contenedor;
    /**
     * Kept as a field because tab 1 searches run this fragment's inner task; the Activos fragment
     * is reached through its static members instead.
     */
    private final ViewInactivosPRFragment inactivos = new ViewInactivosPRFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin__proveedores);

        //------------------------------------
        bts = findViewById(R.id.btns);
        bth = findViewById(R.id.btnm);
        btb = findViewById(R.id.btnb);
        txtBuscar = findViewById(R.id.txt_buscar);
        titulo = findViewById(R.id.tv_titulo);
        contenedor=findViewById(R.id.ContenedorPr);
        //----------------------------------
        usuario = getIntent().getExtras().getString("usuario");
        // usuario, read just above, and basedatos both need the launching intent to carry extras,
        // since getExtras() is dereferenced without a null check.
        basedatos = getIntent().getExtras().getString("basedatos");
        tabLayout=findViewById(R.id.tablayout_Pv);
        proveedor=true;
        //*************ADAPTADOR A USAR (VIEWPAGERADAPTER)****************
        Adap = new ViewPagerAdapter(getSupportFragmentManager());
        // Adding order fixes the tab indexes: Activos is 0 and Inactivos 1, which onPageSelected
        // and both search branches depend on.
        Adap.AddFragment(new ViewActivosPRFragment() ,"Activos");
        Adap.AddFragment(inactivos,"Inactivos");
        //*******************************************************************
        contenedor.setAdapter(Adap);
        // Tabs take their titles from the adapter and stay in step with the pager.
        tabLayout.setupWithViewPager(contenedor);
        //--------------------------------------

        //------------BOTONES-----------------------------------
        bth.setOnClickListener(view -> finish());
        //-----------------------------------------------------

        contenedor.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Only a selection change updates estado; the first page shown relies on its
                // default "1".
                if (i == 0) {
                    estado = "1";
                } else {
                    estado = "0";
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });


        //------------------Pasar los datos de EditText al pulsar el boton de busqueda del teclado----------------------------
        txtBuscar.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search action is handled and consumed; returning false for other
            // actions leaves them to the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // An empty field only shows a Snackbar and refocuses the field; no request is
                // sent.
                if (txtBuscar.length() == 0) {
                    Snackbar.make(v, "*Los campos no pueden estar vacios", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    txtBuscar.requestFocus();
                } else {
                    Pagina=contenedor.getCurrentItem();
                    if(Pagina == 0){
                        hiloconexion = new ObtenerWebService();
                        // Example: typing Casa Lopez gives
                        // select_descripcion_proveedores.php?Empresa=Casa+Lopez&basedatos=
                        // followed by the raw basedatos value.
                        String link = GET_Descripcion_Proveedores+"?Empresa="+codificar(txtBuscar.getText().toString())+"&basedatos="+basedatos;
                        // Option "2" selects the GET branch in doInBackground.
                        String cadena="2";
                        String[] direcciones = {link,cadena};
                        hiloconexion.execute(direcciones);
                    }else{
                        String link = GET_Descripcion_Proveedoresi+"?Empresa="+codificar(txtBuscar.getText().toString())+"&basedatos="+basedatos;
                        String cadena="2";
                        String[] direcciones = {link,cadena};
                        // Created through the fragment instance because the task is an inner class
                        // of it, so the reply is handled by the Inactivos fragment.
                        inactivos.new ObtenerWebService().execute(direcciones);
                    }
                    Snackbar.make(v, "Busca por descripcion", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    // Reset so the next bts press takes the show branch again rather than
                    // searching at once.
                    Clic = true;
                }
                return true;
            }
            return false;
        });
        //--------------BUSCAR---------------------
        bts.setOnClickListener(v -> {
            // The first press only swaps the title and back button for the search field and its
            // close button; the next press searches with the same steps as the keyboard action.
            if (Clic) {
                titulo.setVisibility(View.GONE);
                bth.setVisibility(View.GONE);
                txtBuscar.setVisibility(View.VISIBLE);
                btb.setVisibility(View.VISIBLE);
                Clic = false;
            } else {
                if (txtBuscar.length() == 0) {
                    Snackbar.make(v, "*Los campos no pueden estar vacios", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    txtBuscar.requestFocus();
                } else {
                    Pagina=contenedor.getCurrentItem();
                    if(Pagina == 0){
                        hiloconexion = new ObtenerWebService();
                        String link = GET_Descripcion_Proveedores+"?Empresa="+codificar(txtBuscar.getText().toString())+"&basedatos="+basedatos;
                        String cadena="2";
                        String[] direcciones = {link,cadena};
                        hiloconexion.execute(direcciones);
                    }else{
                        String link = GET_Descripcion_Proveedoresi+"?Empresa="+codificar(txtBuscar.getText().toString())+"&basedatos="+basedatos;
                        String cadena="2";
                        String[] direcciones = {link,cadena};
                        inactivos.new ObtenerWebService().execute(direcciones);
                    }
                    Snackbar.make(v, "Busca por descripcion", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    Clic = true;
                }
            }
        });

        //------------------REGRESAR A LL LAYOUT ANTERIOR-----------------------------
        btb.setOnClickListener(view -> {
            // Clears the typed text and brings back the title layout, so the next bts press
            // reopens an empty search bar.
            txtBuscar.setText("");
            titulo.setVisibility(View.VISIBLE);
            bth.setVisibility(View.VISIBLE);
            txtBuscar.setVisibility(View.GONE);
            btb.setVisibility(View.GONE);
            Clic = true;
        });

        //--------------------------------------------------------------------------
    }//fin Oncreate

    // Codifica el texto para usarlo como parametro de la URL
    private static String codificar(String texto) {
        // URLEncoder turns spaces into + and escapes reserved characters, e.g. a&b becomes a%26b;
        // if UTF-8 were unavailable the raw text is returned.
        try {
            return URLEncoder.encode(texto, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return texto;
        }
    }

    //--------------------WEBSERVICE-------------------------------
    //---------------------BUSCAR DESCRIPCION EN PROVEEDORES-----------------------------------
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        //URL,Cadena

        int aux = 0;
        // Rows parsed in the background; copied into the fragment's lists on the UI thread
        boolean limpiar = false;
        final ArrayList<datosclientes> nuevosDatos = new ArrayList<>();
        final ArrayList<String> nuevosProveedores = new ArrayList<>();

        /**
         * params[0] is the full URL and params[1] the option number as text; a non-numeric option
         * throws NumberFormatException.
         */
        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            int opcion = Integer.parseInt(params[1]);
        // Only option 2 does any work; any other option returns null.
        if (opcion == 2) {
        URL url = null;
        HttpURLConnection urlConnection = null;
        try {
        url = new URL(cadena);
        urlConnection = (HttpURLConnection)
        FirebasePerfUrlConnection.instrument(url.openConnection());
        // Sends a fixed User-Agent header with the GET request.
        urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
        int statusCode = urlConnection.getResponseCode();
        StringBuilder result = new StringBuilder();
        //inputstream
        if (statusCode == HttpURLConnection.HTTP_OK) {
        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        // readLine drops line breaks; the joined text still parses as JSON.
        while ((line = bufferedReader.readLine()) != null)
            result.append(line);
        bufferedReader.close();

            JSONObject json = new JSONObject(result.toString());
            JSONArray jsonArray = json.getJSONArray("Empresa");

            // proveedores is replaced with a new list, while listadatosclientes is cleared in
            // place, both on the UI thread. Either way the new results replace the previous ones.
            limpiar = true;

            for (int i = 0; i < jsonArray.length(); i++) {

                // getString throws JSONException when a key is missing; the catch then ends the
                // loop, and because limpiar is already true, the rows parsed before it still
                // replace the lists.
                String nombre = jsonArray.getJSONObject(i).getString("Nombre");
                String telefono = jsonArray.getJSONObject(i).getString("Telefono");
                String ciudad = jsonArray.getJSONObject(i).getString("Ciudad");
                String rfc = jsonArray.getJSONObject(i).getString("RFC");
                String alias = jsonArray.getJSONObject(i).getString("Alias");
                // optInt yields 0 when ID is absent or not a number.
                int Id = jsonArray.getJSONObject(i).optInt("ID");


                // Every row carries the fixed label PROVEEDORES ACTIVOS.
                nuevosDatos.add(new datosclientes(Id, nombre, telefono, ciudad, rfc, alias, "PROVEEDORES ACTIVOS"));

                // Example: ID 7 and name Papeleria Sol give "7, Papeleria Sol".
                nuevosProveedores.add(Id + ", " + nombre);

            }
                aux = 0;
                return "";
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        } finally {
            // Disconnects on success and on failure alike.
            if (urlConnection != null) urlConnection.disconnect();
        }
        // Reached after a caught exception or a non-200 status; the empty string skips the toast
        // in onPostExecute.
        return "";
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread, so the fragment's static lists are changed here rather than
            // in doInBackground.
            if (limpiar) {
                ViewActivosPRFragment.proveedores = nuevosProveedores;
                ViewActivosPRFragment.listadatosclientes.clear();
                ViewActivosPRFragment.listadatosclientes.addAll(nuevosDatos);
            }
            // Any non-empty result string is shown as a toast instead of touching the list.
            if (!s.isEmpty()) {
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
            } else if(aux==3){
                ViewActivosPRFragment.lista_proveedores.setAdapter(ViewActivosPRFragment.adaptervacio);
            }else{
                // Also reached after a failed request, when the re-attached adapter still holds
                // the previous results.
                ViewActivosPRFragment.verificar=0;
                ViewActivosPRFragment.lista_proveedores.setAdapter(ViewActivosPRFragment.adapter);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
        }
    }
}
