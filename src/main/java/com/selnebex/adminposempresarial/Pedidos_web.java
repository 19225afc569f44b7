/*
 * Shows the web order rows for one database, lets the user send a row's order and line to the
 * terminarPedido endpoint, and copies a row's number. Every network call goes through a fresh
 * ObtenerWebService task. Mode 1 posts the database name and rebuilds the list from the Monitor
 * array. Mode 2 posts an order and line, then starts a mode 1 fetch. A fetch is triggered on
 * creation, on swipe-to-refresh, after each mode 2 call, and each time the chronometer reaches 20
 * seconds.
 */
package com.selnebex.adminposempresarial;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.Adaptador_Pedidos_Web;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.PedidosWeb;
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

public class Pedidos_web extends AppCompatActivity implements Adaptador_Pedidos_Web.Pedidos_Web_OnlongListener, Adaptador_Pedidos_Web.Pedidos_Web_OnClickListener {

    /**
     * Rows currently shown. The adapter receives this same list, so an adapter position indexes it
     * directly. Only onPostExecute changes it, on the main thread.
     */
    private final ArrayList<PedidosWeb> listaPedido = new ArrayList<>();

    private RecyclerView pedidos;

    /**
     * Replaced with a new task for every request because an AsyncTask instance can be executed
     * only once.
     */
    private ObtenerWebService hiloconexion;
    private GridLayoutManager manager;
    private ProgressDialog progress;
    private Button btnhome;
    private SwipeRefreshLayout swipe;
    private Adaptador_Pedidos_Web adapter;

    private final String ip = "https://pedidos.example/wbs/";
    /**
     * Both endpoints take a JSON POST body. obtenerPedidos answers with a Monitor array of rows;
     * terminarPedido answers with Monitor entries carrying Mensaje.
     */
    private final String obtenerPedidos = ip+"MonitorPedidosWebNegocios.php";
    private final String terminarPedido = ip+"TerminarPedidoWebNegocios.php";

    private Chronometer cronom;
    private String usuario_aux ="";
    /**
     * Holds the chronometer text split on ':', so index 1 is the seconds while the display is
     * MM:SS.
     */
    private String[] gettime = new String[2];
    private String basedatos ="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedidos_web);

        // Both extras are expected; getExtras() returns null when the intent carries none, which
        // would throw here.
        usuario_aux = getIntent().getExtras().getString("usuario");
        basedatos = getIntent().getExtras().getString("basedatos");


        btnhome = findViewById(R.id.btnhomemonitor);
        pedidos = findViewById(R.id.pedidos) ;
        swipe =findViewById(R.id.refrescar);

        // One column, so the grid behaves as a plain vertical list.
        manager = new GridLayoutManager(getApplicationContext(), 1);
        pedidos.setLayoutManager(manager);
        cronom = findViewById(R.id.Cronom);

        btnhome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the base restarts the 20-second count, so the automatic refresh does
                // not follow a manual one too closely. No progress dialog is shown here; the swipe
                // indicator stands in for it.
                cronom.setBase(SystemClock.elapsedRealtime());

                hiloconexion = new ObtenerWebService();
                hiloconexion.execute(obtenerPedidos, "1", basedatos);
            }
        });



        // The dialog shown here is dismissed by the first onPostExecute.
        cargar();

        ActualizacionDatosAuto();

        hiloconexion = new ObtenerWebService();
        hiloconexion.execute(obtenerPedidos, "1" ,basedatos );

    }
    /**
     * Shows an indeterminate modal progress dialog; each call stores a new dialog in progress,
     * which the next onPostExecute dismisses.
     */
    public void cargar() {
        progress = ProgressDialog.show(this, "Cargando", "Espera por favor...", true);
    }

    /**
     * params[0] is the URL and params[1] the mode as a numeric string. params[2] is the database
     * name in mode 1 or the order in mode 2, and params[3] is the line in mode 2 only. Results
     * reach the activity only through onPostExecute, which runs on the main thread.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {


        /**
         * Records which mode ran so onPostExecute can pick its branch; it stays 0 when the mode is
         * neither 1 nor 2.
         */
        int aux=0;
        final ArrayList<PedidosWeb> nuevos = new ArrayList<>();
        /**
         * Only mode 1 sets this; mode 2 failures leave it false.
         */
        boolean error=false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            String resul ="";

            String cadena = params[0];
            URL url = null;

            // parseInt is outside the try, so a non-numeric mode throws instead of being caught.
            if (Integer.parseInt(params[1])==1) {
                try {

                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    // Turning on output makes HttpURLConnection send a POST rather than a GET.
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("basedatos", params[2]);


                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,StandardCharsets.UTF_8));
                    writer.write(jsonObject.toString());
                    writer.flush();
                    writer.close();

                    // Reading the status code waits for the server's reply to the body written
                    // above.
                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    // Any other status fetches no rows, which shows "No hay pedidos".
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(
                                urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(
                                new InputStreamReader(inputStream));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        bufferedReader.close();

                        JSONObject response = new JSONObject(result.toString());

                        // A missing Monitor key, or a missing field in any row, throws
                        // JSONException. That sets error, and onPostExecute then shows none of the
                        // rows read so far.
                        JSONArray json = response.getJSONArray("Monitor");

                        for (int i=0; i<json.length();i++)
                        {
                            String Descripcion = json.getJSONObject(i).getString("Descripcion");
                            double Cantidad = json.getJSONObject(i).getDouble("Cantidad");
                            String Observaciones = json.getJSONObject(i).getString("Observaciones");
                            String Pedido = json.getJSONObject(i).getString("Pedido");
                            String Renglon = json.getJSONObject(i).getString("Renglon");
                            String NombreUsuario = json.getJSONObject(i).getString("NombreUsuario");
                            String Celular = json.getJSONObject(i).getString("Celular");
                            // Rows are collected on the background thread and copied into
                            // listaPedido in onPostExecute.
                            nuevos.add(new PedidosWeb(Descripcion,Cantidad,Observaciones,Pedido,Renglon, NombreUsuario, Celular));
                        }

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    error = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    error = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    error = true;
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                // Set after the try/catch so onPostExecute takes the mode 1 branch even when the
                // request failed.
                aux=1;
                return "";
            }else if (Integer.parseInt(params[1])==2) {
                try {

                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("pedido", params[2]);
                    jsonObject.put("renglon",params[3]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,StandardCharsets.UTF_8));
                    writer.write(jsonObject.toString());
                    writer.flush();
                    writer.close();

                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(
                                urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(
                                new InputStreamReader(inputStream));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        bufferedReader.close();

                        JSONObject response = new JSONObject(result.toString());

                        JSONArray json = response.getJSONArray("Monitor");

                        // Se conserva el mensaje del último elemento
                        for (int i=0; i<json.length();i++)
                        {
                            resul = json.getJSONObject(i).getString("Mensaje");
                        }

                    }
                } catch (MalformedURLException e) {
                    // Errors here are only logged; resul stays empty, so the toast that follows
                    // shows no text.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                aux=2;
                return resul;
            }

            // An unknown mode returns null and leaves aux at 0, which leads to the default branch
            // of onPostExecute.
            return null;
        }
        @Override
        protected void onPostExecute(String resulta) {
            switch (aux) {
                case 1:
                    progress.dismiss();
                    swipe.setRefreshing(false);
                    // On error the previous rows stay on screen, because listaPedido is left as it
                    // was.
                    if (error) {
                        Toast.makeText(getApplicationContext(), "Error al obtener los pedidos", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    listaPedido.clear();
                    listaPedido.addAll(nuevos);
                    if (listaPedido.isEmpty()) {
                        // Removing the adapter clears rows left from an earlier fetch, so an empty
                        // answer shows an empty screen.
                        pedidos.setAdapter(null);
                        Toast.makeText(getApplicationContext(), "No hay pedidos", Toast.LENGTH_SHORT).show();
                    } else {

                        // A new adapter is built for each successful fetch, with this activity
                        // receiving its callbacks in pedidosweb and pedidoswebnumero.
                        adapter = new Adaptador_Pedidos_Web(getApplicationContext(), listaPedido,Pedidos_web.this, Pedidos_web.this);
                        pedidos.setAdapter(adapter);

                    }
                    break;
                case 2:
                    progress.dismiss();
                    Toast.makeText(getApplicationContext(), resulta, Toast.LENGTH_SHORT).show();
                    // After finishing a row, the list is fetched again so the finished
                    // row disappears. The dialog is shown again because it was just dismissed.
                    cargar();
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(obtenerPedidos, "1", basedatos);
                    break;
                // Reached only when the mode was not 1 or 2; it closes both progress indicators
                // and shows the returned text.
                default:
                    progress.dismiss();
                    swipe.setRefreshing(false);
                    Toast.makeText(getApplicationContext(), resulta, Toast.LENGTH_SHORT).show();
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

    /**
     * Looks up the row by adapter position in listaPedido and sends its order and line in mode 2;
     * the result handler then reloads the list.
     */
    @Override
    public void pedidosweb(int position) {


        cargar();

        hiloconexion = new ObtenerWebService();
        hiloconexion.execute(terminarPedido, "2",listaPedido.get(position).getPedido(),listaPedido.get(position).getRenglon());
    }

    @Override
    public void pedidoswebnumero(int position) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Copies the row's getNumero() value as plain text labelled simple text.
        ClipData clip = ClipData.newPlainText("simple text",listaPedido.get(position).getNumero() );
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getApplicationContext(), "Se copio el número en el portapapeles", Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the chronometer and drives the automatic refresh from its text: the watcher fires
     * each time the displayed time changes, roughly once a second.
     */
    public void ActualizacionDatosAuto(){

        cronom.setBase(SystemClock.elapsedRealtime());
        cronom.start();

        cronom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Example: a display of 00:20 splits into 00 and 20, so gettime[1] is 20.
                gettime  = cronom.getText().toString().split(":");
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Refresca los datos cada vez que el cronómetro llega a 20 segundos
                if (Integer.parseInt(gettime[1])==20){
                    // Resetting the base turns the display back to 00:00, so the next automatic
                    // fetch comes about 20 seconds later. This fetch runs without showing the
                    // progress dialog.
                    cronom.setBase(SystemClock.elapsedRealtime());
                    Toast.makeText(getApplicationContext(), "Se han actualizado los datos", Toast.LENGTH_SHORT).show();
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(obtenerPedidos, "1", basedatos);
                }

            }
        });

    }


}
