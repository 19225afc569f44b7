/*
 * Lists kitchen areas and opens a dialog to create or edit one. Every load runs two chained POST
 * requests. Option 1 sends usuario and basedatos to the limit endpoint; the exact text of its
 * message decides whether the add button stays visible, and its onPostExecute then starts option
 * 2, which fetches the kitchens for basedatos. Option 2's onPostExecute replaces the parallel id
 * and row lists, builds the adapter, and ends the progress dialog and swipe spinner. Loads start
 * in onCreate, on a swipe, and when the dialog calls refrescarLista; a row click goes through
 * areasClick to the dialog with that row's id.
 */
package com.selnebex.adminposempresarial;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.Adaptador_areasrest;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosareasrest;
import com.selnebex.adminposempresarial.Dialogo.Dialog_AreasCocina;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreasCocina extends AppCompatActivity implements Adaptador_areasrest.areasListener, Dialog_AreasCocina.Dialog_AreasCocina_Listener {
    //-----------------WEBSERVICE-------------------------
    private final String ip="https://www.servidor-pos.example/wbsEmpresarial/";
    /**
     * Both endpoints take a JSON body; maximoCocina answers with Mensaje entries, obtenerCocina
     * with the kitchen rows.
     */
    private final String maximoCocina = ip+"MaximoCocina.php";
    private final String obtenerCocina = ip+"ObtenerCocina.php";
    //----------------------BASE DE DATOS-----------------------
    private String usuario;
    private String basedatos;
    //--------------------ADAPTANDO VISTA------------------------------
    private ObtenerWebService hiloconexion;
    private Button casa;
    private RecyclerView lista;
    private SwipeRefreshLayout refresh;
    private ProgressDialog progress;
    private FloatingActionButton fab;
    private Adaptador_areasrest adaptador_areasrest;

    /**
     * Parallel lists: idCocina at index i holds the id of the row at index i, which areasClick
     * relies on.
     */
    private final ArrayList<datosareasrest> datosareasrests = new ArrayList<>();
    private final ArrayList<String> idCocina = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_areas_cocina);


        // Both extras are required; getExtras() is used without a null check.
        usuario = getIntent().getExtras().getString("usuario");
        basedatos = getIntent().getExtras().getString("basedatos");

        casa = findViewById(R.id.btnmb);
        refresh = findViewById(R.id.refrescar);
        lista = findViewById(R.id.listaCocinas);
        fab = findViewById(R.id.mas);
        lista.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        casa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // A swipe reloads without calling cargar, so only the swipe spinner shows until case 2
        // stops it.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                hiloconexion = new ObtenerWebService();
                String[] direcciones = {maximoCocina, "1", usuario,basedatos};
                hiloconexion.execute(direcciones);
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the dialog with id 0, where areasClick passes the clicked kitchen's id.
                new Dialog_AreasCocina(usuario,basedatos,0).show(getSupportFragmentManager(), "Dialog Areas Cocina");
            }
        });

        // The progress dialog must exist before the first load, since case 2 and the default case
        // dismiss it.
        cargar();

        hiloconexion = new ObtenerWebService();
        String[] direcciones = {maximoCocina, "1", usuario,basedatos};
        hiloconexion.execute(direcciones);

    }

    public void cargar() {
        // Indeterminate dialog; each call replaces the one held in progress.
        progress = ProgressDialog.show(this, "Cargando", "Espera por favor...", true);
    }

    @Override
    public void areasClick(int position) {
        // position indexes idCocina in step with datosareasrests; a non-numeric id throws
        // NumberFormatException.
        int Id = Integer.parseInt(idCocina.get(position));

        new Dialog_AreasCocina(usuario,basedatos,Id).show(getSupportFragmentManager(), "Dialog Areas Cocina");

    }

    @Override
    public void refrescarLista() {
        // Called back from the dialog; reloads with a progress dialog, going through option 1 and
        // then option 2.
        cargar();
        hiloconexion = new ObtenerWebService();
        String[] direcciones = {maximoCocina, "1", usuario,basedatos};
        hiloconexion.execute(direcciones);
    }

    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        int aux = 0;
        boolean fallo = false;
        final ArrayList<String> nuevosIds = new ArrayList<>();
        final ArrayList<datosareasrest> nuevosDatos = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {

            String cadena = params[0];
            // params[1] chooses the request: 1 takes usuario and basedatos in params[2] and
            // params[3], 2 takes basedatos in params[2].
            int opc = Integer.parseInt(params[1]);
            String respuesta = "";

            if (opc == 1) {

                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(cadena);
                    urlConnection = (HttpURLConnection)
                            FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    // Enabling output makes HttpURLConnection send the body with POST.
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    // Connects first, then writes the body; reading the status code completes the
                    // exchange.
                    urlConnection.connect();

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("usuario", params[2]);
                    jsonObject.put("basedatos", params[3]);
                    // Escribe el JSON en el cuerpo de la solicitud
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonObject.toString());
                    writer.flush();
                    writer.close();

                    int statusCode = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    //inputstream
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = bufferedReader.readLine()) != null)
                            result.append(line);
                        bufferedReader.close();

                        JSONObject json = new JSONObject(result.toString());
                        JSONArray jsonArray = json.getJSONArray("Cocina");

                        // Only the last entry's Mensaje is kept: entries A and B give B, and an
                        // empty array leaves the empty string.
                        for (int i = 0; i < jsonArray.length(); i++) {

                             respuesta = jsonArray.getJSONObject(i).getString("Mensaje");
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                // Set even after an exception, so onPostExecute still chains option 2 with
                // whatever message was read, possibly empty.
                aux = 1;
                return respuesta;

            } else if (Integer.parseInt(params[1]) == 2) {

                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(cadena);
                    urlConnection = (HttpURLConnection)
                            FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject jsonObject = new JSONObject();
                    // Only basedatos is sent here; usuario is not part of this request.
                    jsonObject.put("basedatos", params[2]);
                    // Escribe el JSON en el cuerpo de la solicitud
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonObject.toString());
                    writer.flush();
                    writer.close();

                    int statusCode = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    //inputstream
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = bufferedReader.readLine()) != null)
                            result.append(line);
                        bufferedReader.close();

                        JSONObject json = new JSONObject(result.toString());
                        JSONArray jsonArray = json.getJSONArray("Cocina");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            // The Cocina field holds the id, kept as text until areasClick parses
                            // it.
                            nuevosIds.add(jsonArray.getJSONObject(i).getString("Cocina"));
                            String descripcion = jsonArray.getJSONObject(i).getString("Descripcion");
                            String modificado = jsonArray.getJSONObject(i).getString("Modifico");

                            nuevosDatos.add(new datosareasrest(descripcion, modificado));
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    fallo = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    fallo = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    fallo = true;
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                // aux is 2 even on failure. fallo marks the failure, and rows read before it are
                // discarded.
                aux = 2;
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
            // aux tells which request finished: 1 chains the list load, 2 shows it, 0 means an
            // unknown option.
            switch (aux) {
                case 1:
                    // Exact, case-sensitive match with the server text; any other message, empty
                    // included, shows the add button.
                    if(s.equals("Ya no puede crear mas cocinas")){
                        fab.setVisibility(View.INVISIBLE);
                        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                        // Both lists are replaced on the main thread when the second request
                        // completes, so a reload does not duplicate rows.
                        ObtenerWebService hilo = new ObtenerWebService();
                        String[] direcciones = {obtenerCocina, "2", basedatos};
                        hilo.execute(direcciones);
                    }else {
                        fab.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                        ObtenerWebService hilo = new ObtenerWebService();
                        String[] direcciones = {obtenerCocina, "2", basedatos};
                        hilo.execute(direcciones);
                    }
                    break;
                case 2:
                    // Dismissed before the failure check, so a failed load also ends the loading
                    // state while the old rows stay.
                    progress.dismiss();
                    refresh.setRefreshing(false);
                    if (fallo) {
                        Toast.makeText(getApplicationContext(), "No se pudieron cargar las cocinas", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The lists are cleared and refilled in place, so an adapter built from
                    // datosareasrests sees the new rows.
                    idCocina.clear();
                    datosareasrests.clear();
                    idCocina.addAll(nuevosIds);
                    datosareasrests.addAll(nuevosDatos);
                    if (!datosareasrests.isEmpty()) {
                        // A new adapter is built on every load. An empty result keeps the previous
                        // adapter, refreshed to show no rows, and shows a toast.
                        adaptador_areasrest = new Adaptador_areasrest(datosareasrests,getApplicationContext(),AreasCocina.this);
                        lista.setAdapter(adaptador_areasrest);

                    } else {
                        if (adaptador_areasrest != null) {
                            adaptador_areasrest.notifyDataSetChanged();
                        }
                        Toast.makeText(getApplicationContext(), "no hay cocinas creadas", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Reached when aux is 0, after an option other than 1 or 2.
                default:
                    progress.dismiss();
                    refresh.setRefreshing(false);
                    Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                    break;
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
