/*
 * Shows classifications split into an enabled tab (page 0) and a disabled tab (page 1), with a
 * search box whose target follows the current page. A search posts the typed text, a modo of "1"
 * for page 0 or "0" otherwise, and the "basedatos" extra as JSON. ObtenerWebService parses the
 * reply in the background, then onPostExecute replaces the matching fragment's static lists and
 * reattaches its adapter. When a search reply cannot be read, it starts a mode-1 task that reloads
 * that tab's full list and shows the Busqueda_Vacia dialog. The task's parametro field carries the
 * tab choice from the request through to onPostExecute.
 */
package com.selnebex.adminposempresarial;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosclasificaciones;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosclasificacionin;
import com.selnebex.adminposempresarial.Dialogo.Busqueda_Vacia;
import com.selnebex.adminposempresarial.Fragment_Clasificaciones.Fragment_ClasificacionesDesh;
import com.selnebex.adminposempresarial.Fragment_Clasificaciones.Fragment_Habilitadas;
import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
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

public class Admin_Clasificacion extends AppCompatActivity {

    private EditText txtBuscar;
    private Button btb, bth;
    private TextView titulo;
    private ObtenerWebService hiloconexion;
    /**
     * Page index read at search time. 0 selects the enabled tab and any other value selects the
     * disabled one.
     */
    private int Pagina;

    /**
     * Base URL for the search endpoint and for the select_clasificacion.php endpoint that reloads
     * use.
     */
    private final String IP = "https://www.servidor.example/wbsEmpresarial";
    private final String Busqueda_Marcas = IP+"/Busqueda_Clasificacion.php";

    /**
     * True while the title and back button show. bts uses it to choose between opening the box and
     * submitting it.
     */
    private Boolean Clic = true;
    private String basedatos;
    private ViewPager viewPager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_clasificaciones);

        Button bts = findViewById(R.id.btns_c);
        bth = findViewById(R.id.btnm_c);
        btb = findViewById(R.id.btnb_c);
        TabLayout tabLayout = findViewById(R.id.tablayout_c);
        viewPager = findViewById(R.id.viewpager_c);
        txtBuscar = findViewById(R.id.txt_buscar_c);
        titulo = findViewById(R.id.tv_titulo_c);

        // Expects extras on the launching intent. basedatos is sent in every request body.
        Bundle bundle = getIntent().getExtras();

        basedatos = bundle.getString("basedatos");


        bth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtBuscar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Unlike bts, this path leaves the box open with its text and does not touch Clic.
                // handled stays false for an empty box, so the key keeps its default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (txtBuscar.length() == 0) {
                        Snackbar.make(v, "*Los campos no pueden estar vacios", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        txtBuscar.requestFocus();
                    } else {

                        Pagina = viewPager.getCurrentItem();

                        if(Pagina==0) {
                            //devuelve el numero de pagina y valida para seleccionar clasificaciones en y des
                            hiloconexion = new ObtenerWebService();
                            // The arguments map to params in order: the URL, mode "3", opc "2",
                            // Descripcion, id "0", modo "1" and basedatos. The page-1 call below
                            // is the same except that it sends modo "0".
                            hiloconexion.execute(Busqueda_Marcas, "3", "2", txtBuscar.getText().toString(), "0", "1",basedatos);
                        }else{
                            hiloconexion = new ObtenerWebService();
                            hiloconexion.execute(Busqueda_Marcas, "3", "2", txtBuscar.getText().toString(), "0", "0",basedatos);
                        }
                        handled = true;



                    }

                }

                return handled;
            }
        });

        bts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (Clic == true) {
                    titulo.setVisibility(View.GONE);
                    bth.setVisibility(View.GONE);
                    txtBuscar.setVisibility(View.VISIBLE);
                    btb.setVisibility(View.VISIBLE);
                    Clic = false;
                } else {
                    if (txtBuscar.length() == 0) {
                        Snackbar.make(v, "*Los campos no pueden estar vacíos", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        txtBuscar.requestFocus();
                    } else {
                        Pagina = viewPager.getCurrentItem();

                        if(Pagina==0) {
                            //devuelve el numero de pagina y valida para seleccionar clasificaciones en y des
                            hiloconexion = new ObtenerWebService();
                            hiloconexion.execute(Busqueda_Marcas, "3", "2", txtBuscar.getText().toString(), "0", "1",basedatos);
                        }else{
                            hiloconexion = new ObtenerWebService();
                            hiloconexion.execute(Busqueda_Marcas, "3", "2", txtBuscar.getText().toString(), "0", "0",basedatos);
                        }
                        // The text was already copied into the task's arguments, so clearing and
                        // closing the box here cannot change the request.
                        Clic = true;
                        txtBuscar.setText("");
                        titulo.setVisibility(View.VISIBLE);
                        bth.setVisibility(View.VISIBLE);
                        txtBuscar.setVisibility(View.GONE);
                        btb.setVisibility(View.GONE);

                    }
                }
            }
        });

        // Cancels a search: clears and hides the box and restores the title state without starting
        // a task.
        btb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtBuscar.setText("");
                titulo.setVisibility(View.VISIBLE);
                bth.setVisibility(View.VISIBLE);
                txtBuscar.setVisibility(View.GONE);
                btb.setVisibility(View.GONE);
                Clic = true;
            }
        });

        // position is the leftmost page in view, so the hint reads "Buscar Habilitadas" on page 0
        // and switches once page 1 has settled.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if(position==0)
                {
                    txtBuscar.setHint("Buscar Habilitadas");
                }else{
                    txtBuscar.setHint("Buscar Deshabilitadas");
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Order matters here: page 0 must be the enabled tab and page 1 the disabled one, to match
        // the Pagina test in both search paths and the position test for the hint.
        ViewPagerAdapter adapter = new ViewPagerAdapter( getSupportFragmentManager());
        adapter.AddFragment(new Fragment_Habilitadas(),"Habilitadas");
        adapter.AddFragment(new Fragment_ClasificacionesDesh(),"Deshabilitadas");

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * One request per instance: params[1] "1" reloads a tab's full list and "3" runs a search. The
     * two row lists start empty with each instance, so a task holds only its own rows, and
     * onPostExecute copies the one that matches parametro into its fragment.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {

        /**
         * Stays 0 until a search reply's array is read, which sets it to 2. A reload always ends
         * at 6. onPostExecute starts a reload only on 0.
         */
        int opc = 0;
        ArrayAdapter<String> adaptador1;
        /**
         * Null until a reply array is read. After a reload, onPostExecute needs it non-null before
         * it redraws.
         */
        ArrayList<String> marcas;
        final ArrayList<datosclasificaciones> habilitadas = new ArrayList<>();
        final ArrayList<datosclasificacionin> deshabilitadas = new ArrayList<>();
        /**
         * Tab choice for this task. The shown callers pass only "1" (enabled) or "0" (disabled).
         */
        String parametro;


        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            // Mode 1 here posts a JSON body to the URL in params[0] rather than sending a plain
            // GET.
            if(Integer.parseInt(params[1])==1) {
                try {
                    URL url1 = new URL(cadena);
                    HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url1.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);

                    urlConnection.setUseCaches(false);

                    urlConnection.setRequestProperty("Content-Type", "application/json");

                    urlConnection.setRequestProperty("Accept", "application/json");


                    urlConnection.connect();

                    JSONObject jsonObject = new JSONObject();

                    // The reload body holds Modo (the tab choice from params[2]) and BaseDatos
                    // (params[3]), for example Modo "1" for the enabled tab.
                    jsonObject.put("Modo", params[2]);
                    jsonObject.put("BaseDatos", params[3]);

                    // Set only after connect succeeds. If connect throws, parametro stays null,
                    // but onPostExecute then finds marcas null and never reads it.
                    parametro = params[2];

                    OutputStream outputStream = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                    writer.write(jsonObject.toString());
                    writer.flush();
                    writer.close();

                    int statusCode = urlConnection.getResponseCode();

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder builder = new StringBuilder();

                        String line;
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                        reader.close();
                        // Disconnecting before parsing is possible because the whole body is
                        // already in builder.
                        urlConnection.disconnect();
                        JSONObject jsonObject1 = new JSONObject(builder.toString());
                        // The full list is read from an array named "insertar"; onPostExecute
                        // copies it into the static lists of the tab given by the modo.
                        JSONArray array = jsonObject1.getJSONArray("insertar");
                        marcas = new ArrayList<String>();
                        opc = 1;
                        for (int i = 0; i < array.length(); i++) {
                            // ID "0" is the server's marker for an empty list, not a row.
                            if ("0".equals(array.getJSONObject(i).getString("ID"))) {
                                continue;
                            }
                            marcas.add((array.getJSONObject(i).getString("ID") + "                  " + array.getJSONObject(i).getString("Descripcion")));
                            String descripcion = array.getJSONObject(i).getString("Descripcion");
                            // Rows are built from "Usuario" and "Descripcion". Only the list for
                            // this task's tab is filled.
                            String usuario = array.getJSONObject(i).getString("Usuario");
                            if (parametro.equals("1")) {
                                habilitadas.add(new datosclasificaciones(usuario, descripcion));
                            } else {
                                deshabilitadas.add(new datosclasificacionin(usuario, descripcion));
                            }
                        }
                        adaptador1 = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, marcas);

                    }

                } catch (JSONException | IOException e) {

                    e.printStackTrace();
                }
                // opc is forced to 6 whether the load succeeded or failed. onPostExecute only
                // redraws the tab, so a reload never starts another reload or shows the dialog.
                opc = 6;
                return "";
            }else if(Integer.parseInt(params[1])==3){
                // Set before the try so that onPostExecute knows the tab even when the request
                // throws. It is set again below to the same value.
                parametro = params[5];
                try {
                    URL url1 = new URL(cadena);
                    HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url1.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);

                    urlConnection.setUseCaches(false);

                    urlConnection.setRequestProperty("Content-Type", "application/json");

                    urlConnection.setRequestProperty("Accept", "application/json");


                    urlConnection.connect();

                    JSONObject jsonObject = new JSONObject();

                    // A search from page 0 for "bebidas" sends opc "2", Descripcion "bebidas", id
                    // "0", modo "1" and the basedatos extra.
                    jsonObject.put("opc", params[2]);
                    jsonObject.put("Descripcion",params[3]);
                    jsonObject.put("id",params[4]);
                    jsonObject.put("modo",params[5]);
                    jsonObject.put("basedatos",params[6]);

                    parametro = params[5];

                    OutputStream outputStream = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                    writer.write(jsonObject.toString());
                    writer.flush();
                    writer.close();

                    int statusCode = urlConnection.getResponseCode();

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder builder = new StringBuilder();

                        String line;
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                        reader.close();
                        urlConnection.disconnect();
                        JSONObject jsonObject1 = new JSONObject(builder.toString());
                        JSONArray array = jsonObject1.getJSONArray("busqueda");
                        marcas = new ArrayList<String>();

                        // Modo "1" fills the enabled tab's rows. Any other value fills the
                        // disabled tab's rows. onPostExecute replaces the tab's lists with them.
                        if(parametro.equals("1")){
                            opc=2;
                            for(int i =0 ;i< array.length();i++){
                                String descripcion = array.getJSONObject(i).getString("Descripcion");
                                // Search rows pass the ID as the first constructor argument, where
                                // the full load passes Usuario.
                                String id = array.getJSONObject(i).getString("ID");

                                habilitadas.add(new datosclasificaciones(id,descripcion));


                                marcas.add((array.getJSONObject(i).getString("ID")+"                  "+array.getJSONObject(i).getString("Descripcion")));
                            }
                        }else{
                            opc=2;
                            for(int i =0 ;i< array.length();i++){
                                String descripcion = array.getJSONObject(i).getString("Descripcion");
                                String id = array.getJSONObject(i).getString("ID");

                                deshabilitadas.add(new datosclasificacionin(id,descripcion));


                                marcas.add((array.getJSONObject(i).getString("ID")+"                  "+array.getJSONObject(i).getString("Descripcion")));
                            }
                        }
                        return "";

                    }

                } catch (JSONException | IOException e) {

                    e.printStackTrace();
                }
                // Reached on a non-OK status or on an exception caught before the "busqueda" array
                // is read. In those cases opc is still 0, so onPostExecute reloads the tab and
                // shows the dialog.
                return "";
            }
            return null;
        }


        @Override
        protected void onPostExecute(String respuesta) {
            // Both handled modes return an empty string, so this toast does not show for them.
            if (!respuesta.isEmpty()) {
                Toast.makeText(getApplicationContext(), respuesta, Toast.LENGTH_SHORT).show();
            } else {
                // opc 0 here comes only from a search, because a reload always ends at 6.
                if (opc == 0) {

                    // parametro picks which tab's full list to reload. The reload passes it on as
                    // params[2], so its own onPostExecute redraws that same tab.
                    if(parametro.equals("0")){
                        hiloconexion = new ObtenerWebService();
                        hiloconexion.execute(IP+"/select_clasificacion.php", "1","0",basedatos);
                        // The dialog shows at once, while the reload is still running in the
                        // background.
                        new Busqueda_Vacia().show(getSupportFragmentManager(), "Busqueda_Vacia");



                    }else{
                        hiloconexion = new ObtenerWebService();
                        hiloconexion.execute(IP+"/select_clasificacion.php", "1","1",basedatos);
                        new Busqueda_Vacia().show(getSupportFragmentManager(), "Busqueda_Vacia");
                    }

                }else if((opc == 6 && marcas != null) || opc == 2){
                    // Attaching the adapter again makes the tab redraw from the static lists just
                    // replaced. An empty search result still lands here and shows an empty list.
                    if(parametro.equals("0")){
                        Fragment_ClasificacionesDesh.listaclasificacionesin.clear();
                        Fragment_ClasificacionesDesh.listaclasificacionesin.addAll(deshabilitadas);
                        Fragment_ClasificacionesDesh.auxlista.clear();
                        Fragment_ClasificacionesDesh.auxlista.addAll(marcas);
                        Fragment_ClasificacionesDesh.lista.setAdapter(Fragment_ClasificacionesDesh.adap);
                    }else{
                        // Any parametro other than "0" lands on the enabled tab.
                        Fragment_Habilitadas.listaclasificaciones.clear();
                        Fragment_Habilitadas.listaclasificaciones.addAll(habilitadas);
                        Fragment_Habilitadas.auxlista.clear();
                        Fragment_Habilitadas.auxlista.addAll(marcas);
                        Fragment_Habilitadas.lista.setAdapter(Fragment_Habilitadas.adap);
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
}
