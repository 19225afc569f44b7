/*
 * Shows a one-column list of the cooks for the database named in the launch intent, fetched from a
 * web service. On start, on swipe-to-refresh and on the refrescarLista callback, a fresh
 * ObtenerWebService task posts the database name as JSON and parses the reply rows into Cocinero
 * objects off the UI thread. onPostExecute then swaps those rows into the shared cocineros list,
 * hides both loading indicators and attaches a new AdaptadorCocinero. Clicks from that adapter
 * open DialogCocineros for the chosen row.
 */
package com.selnebex.adminposempresarial;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.AdaptadorCocinero;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.Cocinero;
import com.selnebex.adminposempresarial.Dialogo.DialogCocineros;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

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

public class Admin_Cocineros extends AppCompatActivity implements AdaptadorCocinero.ClickCocineros, DialogCocineros.Dialog_Cocineros_Listener {

    private final String IP = "https://www.pos-service.example/wbsEmpresarial";
    private final String obtenerCocineros = IP + "/ObtenerCocineros.php";
    private AdaptadorCocinero adaptader;
    private RecyclerView listaCccineros;
    private ObtenerWebService hiloconexion;
    private ProgressDialog progress;
    private String basedatos;
    /**
     * Backing list for the adapter. It is written only in onPostExecute on the UI thread, and
     * ClickCocineros reads it by position.
     */
    private final ArrayList<Cocinero> cocineros = new ArrayList<>();
    private SwipeRefreshLayout refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin__cocineros);
        // Requires the launching intent to carry extras with a "basedatos" entry; that name is
        // sent with every request and handed to the dialog.
        basedatos = getIntent().getExtras().getString("basedatos");

        listaCccineros = findViewById(R.id.cocineros);
        refresh = findViewById(R.id.refrescar);
        listaCccineros.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
        // A swipe starts a new fetch without showing the progress dialog; the swipe spinner stays
        // until onPostExecute turns it off.
        refresh.setOnRefreshListener(() -> {
            hiloconexion = new ObtenerWebService();
            hiloconexion.execute(obtenerCocineros, "1" , basedatos);
        });
        // The dialog is shown before the first task starts, so onPostExecute has one to dismiss.
        barra();
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute(obtenerCocineros, "1" , basedatos);
    }

    /**
     * The dialog is kept in progress so the task can dismiss it; each call replaces the stored
     * reference.
     */
    public void barra() {
        progress = ProgressDialog.show(this, "Cargando", "Espera por favor...", true);
    }
    /**
     * id is a position in cocineros, so it must fall within the list the adapter was built from.
     * The dialog gets the database, that cook's kitchen number and name, and this activity as its
     * listener.
     */
    @Override
    public void ClickCocineros(int id) {
        DialogCocineros dialogCocineros = new DialogCocineros(basedatos, cocineros.get(id).getCocina(), cocineros.get(id).getNombre() , this);
        dialogCocineros.show(this.getSupportFragmentManager(), "Dialog Cocineros Cocina");
    }

    /**
     * Unlike a swipe, this reload shows the progress dialog again before fetching.
     */
    @Override
    public void refrescarLista() {
        barra();
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute(obtenerCocineros, "1" , basedatos);
    }

    /**
     * Arguments are the URL, a mode string and the database name; only mode "1" sends a request.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        /**
         * Set to 1 once the mode-"1" request has finished, whether or not it succeeded, which
         * tells onPostExecute to replace the list.
         */
        int aux = 0;
        /**
         * Rows gathered on the worker thread. Each task has its own list, so the shared one is
         * never touched off the UI thread.
         */
        private final ArrayList<Cocinero> nuevos = new ArrayList<>();
        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            URL url = null;

            if ("1".equals(params[1])) {
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    // Firebase Performance wraps the connection so the request is timed.
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setDoInput(true);
                    // Enabling output lets the JSON body be written, which makes HttpURLConnection
                    // send a POST.
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.connect();

                    // The body is a single field, e.g. {"basedatos":"<name>"}.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("basedatos", params[2]);
                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonObject.toString());
                    writer.flush();
                    writer.close();

                    // Any status other than 200 leaves nuevos empty.
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        String line;
                        BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        while ((line = br.readLine()) != null) {
                            result.append(line);
                        }
                        br.close();
                        JSONObject respuestaJSON = new JSONObject(result.toString());

                        // Expects an object with an "Aceptar" array. Each element needs "ID",
                        // "NombreUs" and an integer "Cocina"; otherwise a JSONException ends the
                        // loop and keeps the rows read so far.
                        JSONArray resultadoJSON = respuestaJSON.getJSONArray("Aceptar");
                        int x = 0;
                        String id, nombre;
                        int cocina;
                        // An array of two objects runs with x = 0 and 1, adding two cooks in
                        // server order.
                        while (resultadoJSON.length() > x) {
                            id = resultadoJSON.getJSONObject(x).getString("ID");
                            nombre = resultadoJSON.getJSONObject(x).getString("NombreUs");
                            cocina = resultadoJSON.getJSONObject(x).getInt("Cocina");
                            nuevos.add(new Cocinero(id, nombre, cocina));
                            x++;
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Reached after errors too, since they are only printed, so a failed fetch reaches
                // onPostExecute as an empty result.
                aux =1;
                return "";
            } else {
                // Any other mode returns null and leaves aux at 0.
                return null;
            }
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }

        @Override
        protected void onPostExecute(String s) {
            // Taken only when the task ran with a mode other than "1"; it clears both indicators
            // and shows the returned string.
            if (aux != 1) {
                progress.dismiss();
                refresh.setRefreshing(false);
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
            } else {
                progress.dismiss();
                refresh.setRefreshing(false);
                // The task's rows replace the list here, on the UI thread, so every cook appears
                // once and the shown rows never point past an emptied list.
                cocineros.clear();
                cocineros.addAll(nuevos);
                // An empty result, from the server or from a failed request, detaches the adapter
                // so no old rows stay on screen, and shows a notice.
                if (cocineros.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "No cuenta con cocineros", Toast.LENGTH_SHORT).show();
                    listaCccineros.setAdapter(null);
                } else {
                    adaptader = new AdaptadorCocinero(cocineros, getApplicationContext(), Admin_Cocineros.this);
                    listaCccineros.setAdapter(adaptader);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }
}
