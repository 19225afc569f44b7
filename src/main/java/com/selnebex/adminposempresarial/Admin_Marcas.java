/*
 * Lets the user browse enabled and disabled brands in two tabs and search either tab by
 * description through a web service. Tapping the magnifier or the keyboard search action sends the
 * text with a modo of "1" for the first tab or "0" for the second. ObtenerWebService posts it as
 * JSON and parses the reply into row objects and display strings. onPostExecute copies these into
 * static lists owned by Fragment_Marcas or Fragment_MarcaDesh, then sets that fragment's adapter
 * again. A search whose reply was never parsed starts a full reload of the same tab through a
 * second task and shows Busqueda_Vacia, while the Clic flag and the buttons switch the toolbar
 * between title mode and search mode.
 */
package com.selnebex.adminposempresarial;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosmarcas;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosmarcasin;
import com.selnebex.adminposempresarial.Dialogo.Busqueda_Vacia;
import com.selnebex.adminposempresarial.Fragments_Marcas.Fragment_MarcaDesh;
import com.selnebex.adminposempresarial.Fragments_Marcas.Fragment_Marcas;
import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;
import com.google.android.material.snackbar.Snackbar;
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
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Admin_Marcas extends AppCompatActivity {

    private final String IP = "https://www.pos-service.example/wbsEmpresarial";
    /**
     * Search endpoint; the full-list endpoint select_marcas.php is built only in onPostExecute.
     */
    private final String Busqueda_Marcas = IP + "/Busqueda_Marcas.php";
    private EditText txtBuscar;
    private Button bth, btb;
    private TextView titulo;
    private ViewPager viewPager;
    /**
     * Tab index read when a search starts: 0 is the enabled tab, anything else the disabled one.
     */
    private int Pagina;
    private String basedatos;
    private ObtenerWebService hiloconexion;
    /**
     * True while the toolbar shows the title, false while the search box is open, so the next
     * magnifier tap runs the search instead of opening the box.
     */
    private Boolean Clic = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin__marcas);

        /*--------------------------------Declaracion Componentes---------------------*/
        final Button bts = findViewById(R.id.btns);
        bth = findViewById(R.id.btnm);
        btb = findViewById(R.id.btnb);
        TabLayout tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.viewpager);
        txtBuscar = findViewById(R.id.txt_buscar);
        titulo = findViewById(R.id.tv_titulo);

        // Requires a "basedatos" extra; it is the last argument of every request.
        basedatos = getIntent().getExtras().getString("basedatos");

        /*-------------------------------Cerrar Vista-------------------------------*/
        bth.setOnClickListener((v -> finish()));

        // The keyboard search action runs a search but leaves the search box open, unlike the
        // magnifier, which resets the box afterwards. Returning true marks the action as consumed.
        txtBuscar.setOnEditorActionListener((textView, i, keyEvent) -> {
            boolean handled = false;
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                if (txtBuscar.length() == 0) {
                    Snackbar.make(textView, "*Los campos no pueden estar vacios", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    txtBuscar.requestFocus();
                } else {
                    Pagina = viewPager.getCurrentItem();
                    if (Pagina == 0) {
                        hiloconexion = new ObtenerWebService();
                        // Arguments by position: URL, task mode "3" (search), opc "2", the text,
                        // id "0", modo "1" for the enabled tab, and the database.
                        hiloconexion.execute(Busqueda_Marcas, "3","2", txtBuscar.getText().toString(), "0", "1", basedatos);
                        Snackbar.make(textView, "Busca por descripción", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    } else {
                        hiloconexion = new ObtenerWebService();
                        // Same request with modo "0", which targets the disabled tab.
                        hiloconexion.execute(Busqueda_Marcas, "3","2", txtBuscar.getText().toString(), "0", "0", basedatos);
                    }
                }
                handled = true;
            }
            return handled;
        });

        /*---------------Cuando se da click en la lupa-------------------*/
        bts.setOnClickListener(view -> {
            // The first tap only swaps the title and close button for the search box and its clear
            // button.
            if (Clic) {
                titulo.setVisibility(View.GONE);
                bth.setVisibility(View.GONE);
                txtBuscar.setVisibility(View.VISIBLE);
                btb.setVisibility(View.VISIBLE);
                Clic = false;
            } else if (txtBuscar.length() == 0) {
                Snackbar.make(view, "*Los campos no pueden estar vacíos", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                txtBuscar.requestFocus();
            } else {
                // A second tap with text searches the current tab, then returns to title mode. The
                // text is read into the task arguments before setText("") clears it.
                Pagina = viewPager.getCurrentItem();
                if (Pagina == 0) {
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(Busqueda_Marcas, "3", "2", txtBuscar.getText().toString(), "0", "1", basedatos);
                    Snackbar.make(view, "Busca por descripción", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } else {
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(Busqueda_Marcas, "3", "2", txtBuscar.getText().toString(), "0", "0", basedatos);
                }
                Clic = true;
                txtBuscar.setText("");
                titulo.setVisibility(View.VISIBLE);
                bth.setVisibility(View.VISIBLE);
                txtBuscar.setVisibility(View.GONE);
                btb.setVisibility(View.GONE);
            }
        });

        /*-------------------Cuando se da click en la x-----------------------*/
        btb.setOnClickListener(view -> {
            // Leaves search mode without searching, restoring the same state as a finished
            // magnifier search.
            txtBuscar.setText("");
            titulo.setVisibility(View.VISIBLE);
            bth.setVisibility(View.VISIBLE);
            txtBuscar.setVisibility(View.GONE);
            btb.setVisibility(View.GONE);
            Clic = true;
        });

        /*-------------------------solo para cambiar el mensaje del hint del editbox--------------------------------*/
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The hint follows the page being scrolled, so it changes during the swipe rather
                // than only once a page is selected.
                if (position == 0) {
                    txtBuscar.setHint("Buscar Habilitadas");
                } else {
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
        // --------------------------------PAGER-----------------------------------------------
        ViewPagerAdapter viewpageradapter = new ViewPagerAdapter(getSupportFragmentManager());
        // This order fixes the tab indexes: Fragment_Marcas is page 0 and Fragment_MarcaDesh page
        // 1, matching the modo values used for searches.
        viewpageradapter.AddFragment(new Fragment_Marcas(), "Habilitadas");
        viewpageradapter.AddFragment(new Fragment_MarcaDesh(), "Deshabilitadas");
        viewPager.setAdapter(viewpageradapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * params[0] is the URL and params[1] the mode: "1" for a full list (then modo and database) or
     * "3" for a search (then opc, text, id, modo and database). Each instance serves one request,
     * and onPostExecute reads its fields to decide which tab to update.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * Holds the request's modo, "1" or "0"; onPostExecute treats anything but "0" as the
         * enabled tab.
         */
        String parametro; // para saber cual area va a llamar
        ArrayAdapter<String> adaptador1;
        /**
         * Display strings of the form ID, a run of spaces, then description; ID "7" with "Acme"
         * gives "7", the spaces, then "Acme".
         */
        ArrayList<String> marcas;
        /**
         * Stays 0 until a 200 reply is being parsed, then becomes 1 for a full list or 2 for a
         * search. It stays 0 when the status is not 200 or an exception is thrown before parsing
         * starts.
         */
        int opc = 0;
        /**
         * Marks a search task, so only a search that got no parsed reply triggers the reload in
         * onPostExecute.
         */
        boolean busqueda = false;
        // Search or reload rows of the tab given by modo; onPostExecute copies them and marcas
        // into that tab's shown lists on the UI thread.
        final ArrayList<datosmarcas> habilitadas = new ArrayList<>();
        final ArrayList<datosmarcasin> deshabilitadas = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            URL url;

            // Integer.parseInt expects a numeric mode; a non-numeric one throws
            // NumberFormatException on the worker thread.
            if (Integer.parseInt(params[1]) == 1) {
                // parametro is set before connecting, so onPostExecute knows the tab even if the
                // request fails.
                parametro = params[2];
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.connect();

                    JSONObject jsonObject = new JSONObject();
                    // The body is, e.g., {"Modo":"0","basedatos":"<name>"}; the key is capitalised
                    // here but lower-case in the search body.
                    jsonObject.put("Modo", params[2]);
                    parametro = params[2];
                    jsonObject.put("basedatos", params[3]);

                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonObject.toString());
                    writer.flush();
                    writer.close();

                    int respuesta = connection.getResponseCode();

                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        String line;
                        BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
                        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                        while ((line = br.readLine()) != null) {
                            result.append(line);
                        }
                        br.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        // Full-list replies carry rows in an "insertar" array, each with "ID",
                        // "Descripcion" and "Usuario".
                        JSONArray resultJSON = respuestaJSON.getJSONArray("insertar");
                        int i = 0;

                        marcas = new ArrayList<>();
                        // Set before the loop, so an exception partway through still reaches
                        // onPostExecute as a full list with the rows read so far.
                        opc = 1;
                        while (resultJSON.length() > i) {
                            // ID "0" is the server's marker for an empty list, not a row.
                            if ("0".equals(resultJSON.getJSONObject(i).getString("ID"))) {
                                i++;
                                continue;
                            }
                            marcas.add(resultJSON.getJSONObject(i).getString("ID") + "                  " + resultJSON.getJSONObject(i).getString("Descripcion"));
                            // Each row goes into both lists because the same task type loads
                            // either tab; onPostExecute copies only the list that matches
                            // parametro.
                            habilitadas.add(new datosmarcas(resultJSON.getJSONObject(i).getString("Usuario"), resultJSON.getJSONObject(i).getString("Descripcion")));
                            deshabilitadas.add(new datosmarcasin(resultJSON.getJSONObject(i).getString("Usuario"), resultJSON.getJSONObject(i).getString("Descripcion")));
                            i++;
                        }
                        adaptador1 = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_list_item_1, marcas);
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Returns "" on success and failure alike; onPostExecute tells the outcomes apart
                // only by opc.
                return "";
            } else if (Integer.parseInt(params[1]) == 3) {
                // busqueda de marcas por descripcion
                parametro = params[5];
                // Set before connecting, so a search that fails is still recognised in
                // onPostExecute.
                busqueda = true;
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.connect();

                    JSONObject jsonObject = new JSONObject();
                    // The body is, e.g.,
                    // {"opc":"2","Descripcion":"text","id":"0","modo":"1","basedatos":"<name>"}.
                    jsonObject.put("opc", params[2]);
                    jsonObject.put("Descripcion", params[3]);
                    jsonObject.put("id", params[4]);
                    jsonObject.put("modo", params[5]);
                    parametro = params[5];
                    jsonObject.put("basedatos", params[6]);

                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonObject.toString());
                    writer.flush();
                    writer.close();

                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        String line;
                        BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
                        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                        while ((line = br.readLine()) != null) {
                            result.append(line);
                        }
                        br.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        // Search replies use a "busqueda" array. Unlike the full list, rows with
                        // ID "0" are not skipped here.
                        JSONArray resultJSON = respuestaJSON.getJSONArray("busqueda");
                        int i = 0;
                        String ID, Descripcion, Usuario;

                        // The results are for the tab given by modo: "1" is Fragment_Marcas and
                        // "0" is Fragment_MarcaDesh; onPostExecute replaces its lists. A 200
                        // reply with an empty array leaves that tab empty with opc 2. It does not
                        // open Busqueda_Vacia.
                        if ("1".equals(parametro)) {
                            marcas = new ArrayList<>();
                            opc = 2;
                            while (resultJSON.length() > i) {
                                Descripcion = resultJSON.getJSONObject(i).getString("Descripcion");
                                Usuario = resultJSON.getJSONObject(i).getString("Usuario");
                                habilitadas.add(new datosmarcas(Usuario, Descripcion));
                                marcas.add(resultJSON.getJSONObject(i).getString("ID") + "                  " + resultJSON.getJSONObject(i).getString("Descripcion"));
                                i++;
                            }
                        } else if ("0".equals(parametro)) {
                            opc = 2;
                            marcas = new ArrayList<>();
                            while (resultJSON.length() > i) {
                                Descripcion = resultJSON.getJSONObject(i).getString("Descripcion");
                                Usuario = resultJSON.getJSONObject(i).getString("Usuario");
                                deshabilitadas.add(new datosmarcasin(Usuario, Descripcion));
                                marcas.add(resultJSON.getJSONObject(i).getString("ID") + "                  " + resultJSON.getJSONObject(i).getString("Descripcion"));
                                i++;
                            }
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return "";
            } else {
                // Any other mode returns null.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // Both handled modes return "", so they never take the toast branch.
            if (!s.isEmpty()) {
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
            } else {
                // With opc 0 after a search, the full list for the same tab is reloaded and
                // Busqueda_Vacia is shown. A failed reload does not start another reload.
                if (opc == 0 && busqueda) { // vuelve a cargar la lista
                    // The reload task gets mode "1" and the same modo, so its own onPostExecute
                    // reaches the opc-1 branch for the same tab.
                    if (parametro.equals("0")) {
                        hiloconexion = new ObtenerWebService();
                        hiloconexion.execute(IP + "/select_marcas.php", "1", "0", basedatos);
                        Busqueda_Vacia busqueda_vacia = new Busqueda_Vacia();
                        busqueda_vacia.show(getSupportFragmentManager(), "Busqueda_Vacia");
                    } else {
                        hiloconexion = new ObtenerWebService();
                        hiloconexion.execute(IP + "/select_marcas.php", "1", "1", basedatos);
                        Busqueda_Vacia busqueda_vacia = new Busqueda_Vacia();
                        busqueda_vacia.show(getSupportFragmentManager(), "Busqueda_Vacia");
                    }
                } else if (opc != 0) {
                    // The display list and the ID-plus-description list are replaced together, so
                    // they keep the same length and order, and the same adapter set again redraws.
                    // A full reload (opc 1) after a failed search ends here too.
                    if (parametro.equals("0")) {
                        // Relies on the fragment having already set its static lists, list view
                        // and adapter before the reply arrives.
                        Fragment_MarcaDesh.listamarcasin.clear();
                        Fragment_MarcaDesh.listamarcasin.addAll(deshabilitadas);
                        Fragment_MarcaDesh.auxlistamarca.clear();
                        Fragment_MarcaDesh.auxlistamarca.addAll(marcas);
                        Fragment_MarcaDesh.lista.setAdapter(Fragment_MarcaDesh.adapter);
                    } else {
                        Fragment_Marcas.listamarcas.clear();
                        Fragment_Marcas.listamarcas.addAll(habilitadas);
                        Fragment_Marcas.listaddemarcas.clear();
                        Fragment_Marcas.listaddemarcas.addAll(marcas);
                        Fragment_Marcas.lista.setAdapter(Fragment_Marcas.adapter);
                    }
                } else {
                    // A request that returned nothing keeps the fragment's current lists and only
                    // sets its adapter again.
                    if (parametro.equals("0")) {
                        Fragment_MarcaDesh.lista.setAdapter(Fragment_MarcaDesh.adapter);
                    } else {
                        Fragment_Marcas.lista.setAdapter(Fragment_Marcas.adapter);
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
