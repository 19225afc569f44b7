/*
 * Shows the sub-accounts linked to a business database and lets the user open a permission screen
 * for one or unlink it. One inner AsyncTask serves three kinds of request, chosen by a mode string
 * in its second parameter, and its onPostExecute chains them. An unlink (mode 1) reloads the list
 * (mode 2), and each list load then asks whether more sub-accounts may be added (mode 3), which
 * shows or hides the add button. The lists datossubcuentas and subcuenta are filled side by side,
 * so one row position indexes both. The usuario and basedatos extras, read once in onCreate, feed
 * the requests and the child screens.
 */
package com.selnebex.adminposempresarial;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.Adaptador_subcuentas;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.datossubcuentas;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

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

/**
 * Implements the adapter's row-click callback, so each row tap arrives in ClickCuentasVin with
 * that row's position.
 */
public class subcuentas_menu extends AppCompatActivity implements Adaptador_subcuentas.OnListener_Cuentas {

    private RecyclerView subcuentas;
    private Adaptador_subcuentas adaptador_subcuentas;
    private Activity activity;
    private FloatingActionButton add;
    //Variables para actualizar la lista
    private SwipeRefreshLayout refresh_subcuentas;
    //JSON
    private ArrayList<datossubcuentas> datossubcuentas;
    /**
     * Base of every endpoint; the two URLs below and the sub-account limit URL built in
     * onPostExecute each append a script path to it.
     */
    private final String IP = "https://www.pos-backend.example/wbsEmpresarial";
    private final String CuentasVinculadas = IP+"/BuscarVinculados.php";
    private final String AceptarVinculacion = IP+"/AceptarVinculacion.php";

    /**
     * Holds the last task started from onCreate, the refresh listener or the unlink menu item; the
     * chained requests in onPostExecute use local tasks instead.
     */
    private ObtenerWebService hiloconexion;
    /**
     * Username of the row last tapped, read by the unlink menu item when it is chosen and sent as
     * NombreUs.
     */
    private String nombreSubcuenta;
    /**
     * Server IDs of the sub-accounts in the same order as datossubcuentas, so index i in one list
     * matches index i in the other.
     */
    private final ArrayList<String>subcuenta = new ArrayList<String>();
    /**
     * Both values come from the launching Intent and are forwarded to the requests and to the
     * screens opened from here.
     */
    private String usuario;
    private String basedatos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subcuentas_menu);
        activity = this;
        Button btnregresar = findViewById(R.id.btnm);

        // The launching Intent must carry extras; getExtras() returns null without them and the
        // chained getString would then throw.
        usuario = getIntent().getExtras().getString("usuario");
        basedatos = getIntent().getExtras().getString("basedatos");

        subcuentas = findViewById(R.id.subcuentas);
        // A one-column grid lays the rows out as a plain vertical list.
        subcuentas.setLayoutManager(new GridLayoutManager(activity,1));

        refresh_subcuentas = findViewById(R.id.refresh_subcuentas);
        add = findViewById(R.id.agregarSubcuentas);

        // Pull-to-refresh repeats the initial mode-2 load; both lists are cleared first so they
        // stay the same length even if the load fails.
        refresh_subcuentas.setOnRefreshListener(() -> {
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            subcuenta.clear();
            // The list is only created once a load has succeeded
            if (datossubcuentas != null) {
                datossubcuentas.clear();
            }
            hiloconexion = new ObtenerWebService();
            String[] parametros = new String[]{CuentasVinculadas, "2",basedatos};
            hiloconexion.execute(parametros  );
        });

        // Initial load in mode 2 with the database name; its completion in turn starts the mode-3
        // limit check.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        hiloconexion = new ObtenerWebService();
        String[] parametros = new String[]{CuentasVinculadas, "2",basedatos};
        hiloconexion.execute(parametros  );

        btnregresar.setOnClickListener(view -> finish());

        add.setOnClickListener(view -> {
            Intent anadir = new Intent(activity, subcuentas_crear.class);
            anadir.putExtra("usuario",usuario);
            anadir.putExtra("basedatos",basedatos);
            startActivity(anadir);
        });
    }

    /**
     * Runs one JSON POST per execution with params {url, mode, ...}; the extra params are a link
     * action and a username in mode 1, a database in mode 2, and a user and a database in mode 3.
     * The field aux records which mode ran so onPostExecute knows how to handle the result.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * Left at 0 when no mode matches, which sends onPostExecute to its default branch.
         */
        int aux = 0;
        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            URL url ;
            HttpURLConnection con = null;
            StringBuilder result = new StringBuilder();
            String linea = "";
            String Mensaje = "";
            // Mode 1 sends a link decision (Vinculacion) for the named sub-account and returns the
            // server's message.
            if ("1".equals(params[1])) {
                try{
                    url = new URL(cadena);
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    con.connect();
                    JSONObject jsonInput = new JSONObject();
                    jsonInput.put("Vinculacion", params[2]);
                    jsonInput.put("NombreUs", params[3]);

                    // The body is written as UTF-8; getResponseCode() below then waits for the
                    // server's reply.
                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonInput.toString());
                    writer.flush();
                    writer.close();

                    int HttpResult = con.getResponseCode();

                    // Any status other than 200 skips parsing and leaves Mensaje as an empty
                    // string.
                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        result = new StringBuilder();
                        while ((linea = br.readLine()) != null) {
                            result.append(linea);
                        }
                        br.close();
                        JSONObject respuesta = new JSONObject(result.toString());
                        JSONArray resultado = respuesta.getJSONArray("Aceptar");
                        int i = 0;
                        // Only the last entry's Mensaje survives: for an array of two messages the
                        // second is returned, and an empty array returns an empty string.
                        for (i = 0; i < resultado.length(); i++) {
                            Mensaje = resultado.getJSONObject(i).getString("Mensaje");
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) con.disconnect();
                }
                // Set even after a failure, so onPostExecute still reloads the list.
                aux = 1;
            return Mensaje;
            }
            // Mode 2 fetches the accounts linked to the database and rebuilds the rows.
            if ("2".equals(params[1])) {
                try {
                    url = new URL(cadena);
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    con.connect();
                    JSONObject jsonInput = new JSONObject();
                    jsonInput.put("basedatos", params[2]);

                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonInput.toString());
                    writer.flush();
                    writer.close();

                    int HttpResult = con.getResponseCode();

                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        result = new StringBuilder();
                        while ((linea = br.readLine()) != null) {
                            result.append(linea);
                        }
                        br.close();
                        JSONObject respuesta = new JSONObject(result.toString());
                        JSONArray resultado = respuesta.getJSONArray("Aceptar");
                        // A fresh list object is built on each successful load and handed to a new
                        // adapter below.
                        datossubcuentas = new ArrayList<>();
                        subcuenta.clear();
                        datossubcuentas.clear();
                        int i = 0;
                        // Each entry adds its ID to subcuenta and its username and permission to
                        // datossubcuentas in the same pass, which keeps the two lists
                        // index-aligned.
                        for (i = 0; i < resultado.length(); i++) {
                            subcuenta.add(resultado.getJSONObject(i).getString("ID"));
                            String usernamevin = resultado.getJSONObject(i).getString("NombreUs");
                            String permisovin = resultado.getJSONObject(i).getString("Permiso");
                            datossubcuentas.add(new datossubcuentas(usernamevin,permisovin));
                        }
                        // The adapter is only built here; onPostExecute attaches it on the main
                        // thread, because views may not be touched from doInBackground.
                        adaptador_subcuentas = new Adaptador_subcuentas(datossubcuentas,activity,subcuentas_menu.this);
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) con.disconnect();
                }
                // After a failure adaptador_subcuentas keeps its earlier value (null before any
                // success), and that is what onPostExecute attaches.
                aux = 2;
                return "";
            }
            // Mode 3 asks the sub-account limit endpoint whether this user may add another; the
            // returned message decides the add button's visibility.
            if ("3".equals(params[1])) {
                try {
                    url = new URL(cadena);
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    con.connect();
                    JSONObject jsonInput = new JSONObject();
                    jsonInput.put("usuario", params[2]);
                    jsonInput.put("basedatos", params[3]);

                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonInput.toString());
                    writer.flush();
                    writer.close();

                    int HttpResult = con.getResponseCode();

                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        result = new StringBuilder();
                        while ((linea = br.readLine()) != null) {
                            result.append(linea);
                        }
                        br.close();
                        JSONObject respuesta = new JSONObject(result.toString());
                        JSONArray resultado = respuesta.getJSONArray("Aceptar");
                        int i = 0;
                        for (i = 0; i < resultado.length(); i++) {
                            Mensaje = resultado.getJSONObject(i).getString("Mensaje");
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) con.disconnect();
                }
                aux = 3;
                return Mensaje;
            }
            // An unknown mode returns null with aux left at 0.
            return null;
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after doInBackground; each case first dismisses the progress
            // dialog that the request opened.
            switch (aux){
                case 1:{
                    DialogUtils.dismissProgressDialog(activity);
                    // Only this exact reply produces a toast; any other reply moves straight on to
                    // the reload.
                    if(result.equals("Has rechazado la vinculacion")){
                        Toast.makeText(activity,"Se ha desvinculado",Toast.LENGTH_SHORT).show();
                    }
                    // The list is reloaded whatever the unlink outcome, so even a failed request
                    // refreshes the rows from the server.
                    DialogUtils.showProgressDialog(subcuentas_menu.this.activity, "Cargando", "Espera por favor...");
                    subcuenta.clear();
                    datossubcuentas.clear();
                    ObtenerWebService recarga = new ObtenerWebService();
                    String[] parametros = new String[]{CuentasVinculadas, "2", basedatos};
                    recarga.execute(parametros);
                    break;
                }
                case 2:{
                    DialogUtils.dismissProgressDialog(activity);
                    // Stops the pull-to-refresh spinner, which is still showing when this load was
                    // started by the refresh listener.
                    refresh_subcuentas.setRefreshing(false);
                    subcuentas.setAdapter(adaptador_subcuentas);
                    // Every list load chains a limit check, which opens its own progress dialog.
                    DialogUtils.showProgressDialog(subcuentas_menu.this.activity, "Cargando", "Espera por favor...");
                    ObtenerWebService ordenador = new ObtenerWebService();
                    String[] parametros = new String[]{IP + "/MaximoSubcuentas.php", "3", usuario,basedatos};
                    ordenador.execute(parametros);
                    break;
                }
                case 3:{
                    DialogUtils.dismissProgressDialog(activity);
                    // Either of these two replies hides the add button; any other reply, including
                    // the empty string from a failed request, shows it. The reply is shown as a
                    // toast in both cases.
                    if (result.equals("No es dueño del negocio") || result.equals("No puede añadir mas subcuentas")  ){
                        add.setVisibility(View.INVISIBLE);
                        Toast.makeText(activity,result,Toast.LENGTH_SHORT).show();
                    }else{
                        add.setVisibility(View.VISIBLE);
                        Toast.makeText(activity,result,Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // Reached when no mode matched, in which case result is null.
                default:{
                    DialogUtils.dismissProgressDialog(activity);
                    refresh_subcuentas.setRefreshing(false);
                    Toast.makeText(activity,result,Toast.LENGTH_SHORT).show();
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

    /**
     * Called by the adapter on a row tap; position indexes both datossubcuentas and subcuenta.
     */
    @Override
    public void ClickCuentasVin(int position, View itemView) {
        PopupMenu popupMenu = new PopupMenu(this,itemView);
        // Stored in a field that the Desvincular handler reads only when that item is chosen.
        nombreSubcuenta=datossubcuentas.get(position).getNombre();
        popupMenu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if(id == R.id.cambiarPermiso){
                Intent cambiarPermiso = new Intent(activity, micuenta_permiso.class);
                cambiarPermiso.putExtra("basedatos",basedatos);
                // The permission screen receives the server ID, not the username.
                cambiarPermiso.putExtra("ID",subcuenta.get(position));
                startActivity(cambiarPermiso);
                return true;
            }
            if(id == R.id.Desvincular) {
                hiloconexion = new ObtenerWebService();
                // Mode 1 with the action "Rechazar" unlinks this sub-account; its completion
                // reloads the list and then rechecks the limit.
                String[] parametros = new String[]{AceptarVinculacion, "1", "Rechazar", nombreSubcuenta};
                hiloconexion.execute(parametros);
                return false;
            }
            return false;
        });
        popupMenu.inflate(R.menu.lista_subcuentas);
        popupMenu.show();
    }
}
