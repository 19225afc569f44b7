/*
 * Shows the warehouse list in a single tab, with a search box that one press of a button opens and
 * a second press, or the keyboard's search key, submits. Each search runs an ObtenerWebService
 * task that posts the typed text and the "basedatos" extra as JSON. The task parses the reply off
 * the main thread, then in onPostExecute copies the rows into fragment_almacen's static lists and
 * reattaches its adapter. When a search reply cannot be read into a list, the task starts a mode-1
 * task that GETs the full list and shows the Busqueda_Vacia dialog. The Clic flag records which of
 * the two header states is showing.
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

import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosalmacenes;
import com.selnebex.adminposempresarial.Dialogo.Busqueda_Vacia;
import com.selnebex.adminposempresarial.Fragments_Almacenes.fragment_almacen;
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

public class Admin_Almacenes extends AppCompatActivity {

    private EditText txtBuscar;
    private Button btb, bth;
    private TextView titulo;
    /**
     * Holds the latest task. Each search or reload replaces it with a new instance, because an
     * AsyncTask can be executed only once.
     */
    private ObtenerWebService hiloconexion;
    /**
     * Base URL shared by the search endpoint and by the full-list endpoint that onPostExecute
     * builds.
     */
    private final String IP = "https://www.servidor.example/wbsEmpresarial";
    private final String Busqueda_Almacenes = IP+"/Busqueda_Almacenes.php";
    private String basedatos;

    /**
     * True while the title and back button show, so the next press of bts opens the search box.
     * False while the box is open, so the next press submits it. Every path that closes the box
     * sets it back to true.
     */
    private Boolean Clic = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_almacenes);

        // Expects extras on the launching intent, because getExtras returns null without them and
        // the next line would throw. The "basedatos" value is sent with every request.
        Bundle bundle = getIntent().getExtras();

        basedatos = bundle.getString("basedatos");

        Button bts = findViewById(R.id.btns_a);
        bth = findViewById(R.id.btnm_a);
        btb = findViewById(R.id.btnb_a);
        TabLayout tabLayout = findViewById(R.id.tablayout_a);
        ViewPager viewPager = findViewById(R.id.viewpager_a);
        txtBuscar = findViewById(R.id.txt_buscar_a);
        titulo = findViewById(R.id.tv_titulo_a);

        // Only one page is added, so the tab strip shows a single "Almacenes" tab whose fragment
        // owns the static lists the task fills.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.AddFragment(new fragment_almacen(), "Almacenes");

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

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
                // Only the search action is consumed. Other editor actions return false and keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (txtBuscar.length() == 0) {
                        Snackbar.make(v, "*Los campos no pueden estar vacios", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        txtBuscar.requestFocus();
                    } else {
                        if (txtBuscar.length() == 0) {
                            Snackbar.make(v, "*Los campos no pueden estar vacios", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                            txtBuscar.requestFocus();
                        } else {
                            // The arguments map to doInBackground's params in order: the URL, mode
                            // "3", then the JSON fields opc "2", Descripcion (the typed text), id
                            // "0" and basedatos. The text is read here, before the box is cleared
                            // below.
                            hiloconexion = new ObtenerWebService();
                            hiloconexion.execute(Busqueda_Almacenes, "3", "2", txtBuscar.getText().toString(),"0",basedatos);
                            Clic = true;
                            // Clearing is harmless after execute because the text was already
                            // copied into the task's arguments. The rest of this block restores
                            // the title state and resets Clic.
                            txtBuscar.setText("");
                            titulo.setVisibility(View.VISIBLE);
                            bth.setVisibility(View.VISIBLE);
                            txtBuscar.setVisibility(View.GONE);
                            btb.setVisibility(View.GONE);
                        }
                    }
                    handled = true;
                }
                return handled;
            }
        });

        bts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The first press only reveals the box. The search runs on the second press, after
                // the same empty check that the keyboard path makes.
                if (Clic == true) {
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
                        hiloconexion = new ObtenerWebService();
                        hiloconexion.execute(Busqueda_Almacenes, "3", "2", txtBuscar.getText().toString(),"0",basedatos);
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
    }

    /**
     * Runs one request per instance, and params[1] picks the mode: "1" GETs the full list from the
     * URL in params[0], "3" POSTs a search. Results stay in the fields below and reach the
     * fragment only in onPostExecute, on the main thread.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        ArrayAdapter<String> adaptador1;
        /**
         * Stays 0 unless a reply was parsed far enough to build the lists, then becomes 1 for a
         * full list or 2 for a search. onPostExecute reads it together with modo to choose between
         * redrawing and falling back to a reload.
         */
        int opc = 0;
        ArrayList<String> almacenes;
        /**
         * Null until a reply is parsed. onPostExecute checks it so that the fragment's lists are
         * left untouched after a failed request.
         */
        ArrayList<datosalmacenes> resultados;
        /**
         * Display strings made of the ID, a run of spaces and the Descripcion, one per kept row,
         * in the same order as resultados.
         */
        ArrayList<String> auxresultados;
        int modo;

        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            // Kept so that onPostExecute can tell a failed search (modo 3) from a failed reload
            // (modo 1).
            modo = Integer.parseInt(params[1]);

            if (Integer.parseInt(params[1]) == 1) {
                try {
                    URL url = new URL(cadena);
                    HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int statusCode = urlConnection.getResponseCode();

                    // Any other status skips parsing, so opc stays 0 and the lists stay null.
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder builder = new StringBuilder();

                        String line;
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                        reader.close();
                        JSONObject jsonObject = new JSONObject(builder.toString());
                        // Only the key's presence matters here: getString throws JSONException
                        // when "estado" is absent, which ends parsing before opc is set.
                        jsonObject.getString("estado");
                        JSONArray array = jsonObject.getJSONArray("Producto");
                        almacenes = new ArrayList<String>();
                        opc = 1;
                        // onPostExecute copies the full list into the fragment's static lists.
                        resultados = new ArrayList<datosalmacenes>();
                        auxresultados = new ArrayList<String>();
                        for (int i = 0; i < array.length(); i++) {
                            // ID "0" is the server's marker for an empty list, not a row.
                            if ("0".equals(array.getJSONObject(i).getString("ID"))) {
                                continue;
                            }
                            // For ID "7" and Descripcion "Centro", this adds "7", a run of spaces,
                            // then "Centro".
                            almacenes.add((array.getJSONObject(i).getString("ID") + "                  " + array.getJSONObject(i).getString("Descripcion")));
                            // Row objects are built from the "Creo" and "Descripcion" fields. The
                            // ID appears only in the display strings.
                            resultados.add(new datosalmacenes(array.getJSONObject(i).getString("Creo"), array.getJSONObject(i).getString("Descripcion")));
                            auxresultados.add((array.getJSONObject(i).getString("ID") + "                  " + array.getJSONObject(i).getString("Descripcion")));
                        }
                        adaptador1 = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, almacenes);

                    }
                    // Reached only when nothing threw. An IOException or JSONException skips it
                    // and is only printed.
                    urlConnection.disconnect();

                } catch (JSONException | IOException e) {

                    e.printStackTrace();
                }
                // Mode 1 returns an empty string whether it succeeded or failed. The outcome
                // travels in opc and the list fields.
                return "";
            } else if (Integer.parseInt(params[1]) == 3) {
                try {

                    URL url1 = new URL(cadena);
                    HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url1.openConnection());
                    // Output is enabled for the JSON body, caches are off, and JSON is declared
                    // for both the request and the reply.
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);

                    urlConnection.setUseCaches(false);

                    urlConnection.setRequestProperty("Content-Type", "application/json");

                    urlConnection.setRequestProperty("Accept", "application/json");


                    urlConnection.connect();

                    JSONObject jsonObject = new JSONObject();

                    // For a search of "norte", the body holds opc "2", Descripcion "norte", id "0"
                    // and the basedatos extra.
                    jsonObject.put("opc", params[2]);
                    jsonObject.put("Descripcion", params[3]);
                    jsonObject.put("id", params[4]);
                    jsonObject.put("basedatos", params[5]);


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
                        JSONObject jsonObject1 = new JSONObject(builder.toString());
                        // getJSONArray throws when "busqueda" is missing, which leaves opc at 0 so
                        // onPostExecute treats the search as empty. An empty array instead sets
                        // opc to 2, and the fragment's list ends up empty.
                        JSONArray array = jsonObject1.getJSONArray("busqueda");
                        almacenes = new ArrayList<String>();
                        opc = 2;
                        // Both static lists are replaced in onPostExecute, not appended to, so each
                        // search shows only its own results.
                        resultados = new ArrayList<datosalmacenes>();
                        auxresultados = new ArrayList<String>();
                        // Unlike the full load, this loop skips no row whose ID is "0".
                        for (int i = 0; i < array.length(); i++) {
                            String descripcion = array.getJSONObject(i).getString("Descripcion");
                            String creo = array.getJSONObject(i).getString("Creo");

                            resultados.add(new datosalmacenes(creo, descripcion));


                            auxresultados.add((array.getJSONObject(i).getString("ID") + "                  " + array.getJSONObject(i).getString("Descripcion")));
                            almacenes.add((array.getJSONObject(i).getString("ID") + "                  " + array.getJSONObject(i).getString("Descripcion")));
                        }
                        adaptador1 = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, almacenes);

                    }
                    urlConnection.disconnect();

                } catch (JSONException | IOException e) {

                    e.printStackTrace();
                }
                return "";
            }
            return null;
        }


        @Override
        protected void onPostExecute(String respuesta) {
            // Only a non-empty result is toasted. Modes 1 and 3 both return an empty string, so
            // for them the else branch runs.
            if (!respuesta.isEmpty()) {
                Toast.makeText(getApplicationContext(), respuesta, Toast.LENGTH_SHORT).show();
            } else {
                // A search that produced no list falls back to the full list. The reload runs with
                // modo 1, so its own onPostExecute takes the redraw branch and never starts
                // another reload.
                if (opc == 0 && modo == 3) {
                    hiloconexion = new ObtenerWebService();
                    // Mode 1 sends basedatos in the query string rather than in a body. Only
                    // params[0] and params[1] are read for it.
                    hiloconexion.execute(IP+"/select_almacenes.php?basedatos="+basedatos, "1");
                    new Busqueda_Vacia().show(getSupportFragmentManager(), "Busqueda_Vacia");



                } else {
                    // Attaching the adapter again makes the list redraw from the static lists just
                    // filled. A full reload (opc 1, or 0 when it failed) also ends here, and a
                    // successful one replaces the lists with the full list.
                    if (resultados != null) {
                        fragment_almacen.listaalmacen.clear();
                        fragment_almacen.listaalmacen.addAll(resultados);
                        fragment_almacen.auxlista.clear();
                        fragment_almacen.auxlista.addAll(auxresultados);
                    }
                    fragment_almacen.lista.setAdapter(fragment_almacen.adap);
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
