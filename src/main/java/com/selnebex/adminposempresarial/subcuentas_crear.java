/*
 * Loads the permission profiles into the spinner once when the screen opens, then runs one account
 * search per request and turns a tapped result into a launch of usuario_curriculum. Both network
 * calls go through ObtenerWebService, which does the HTTP work off the main thread, fills its own
 * ids and nombres lists, and sets aux so that onPostExecute knows which part of the UI to refresh.
 * Profile ids are published in the static permisos_array, at the same indexes as the spinner
 * entries. Search results go into cuentas and idsCuentas, which must keep the same length and
 * order for ClickVincular to pass the right id.
 */
package com.selnebex.adminposempresarial;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.Adap_BusquedaClientes;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.Cuentas;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.Herramientas;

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

/**
 * Adds a sub-account to the business: the owner picks the permission the new member will have,
 * searches personal accounts by user name and taps one, which opens its curriculum
 * (usuario_curriculum, extras id and nombre) where the link invitation is sent with the permission
 * chosen here. Opened from subcuentas_menu with the extras usuario and basedatos; only basedatos
 * is used.
 *
 * The profiles come from get_permisos.php ({"Permisos":[{"ID","Nombre"}]}); BuscarUsuarios.php
 * takes {busqueda, basedatos} as a JSON body and answers {"Usuarios":[{"ID","NombreUs"}]} with the
 * personal accounts whose user name matches and that are not linked to a business.
 */
public class subcuentas_crear extends AppCompatActivity implements Adap_BusquedaClientes.ClickVincular {

    /**
     * Both endpoint URLs below are built from this base, so changing the host here moves both
     * calls.
     */
    private final String IP = "https://www.pos-backend.example/wbsEmpresarial";
    private final String GET_Permisos = IP + "/get_permisos.php";
    private final String BuscarUsuarios = IP + "/BuscarUsuarios.php";

    /**
     * Read by usuario_curriculum while this screen stays below it: the permission spinner, the
     * business, and the profile ids index-aligned with the spinner's names.
     */
    public static Spinner Spermiso;
    public static String basedatos;
    /**
     * On each profile load, onPostExecute clears and refills this same list object. Spinner
     * position i maps to entry i only because the spinner adapter and this list come from the same
     * response.
     */
    public static ArrayList<String> permisos_array = new ArrayList<>();

    private Activity activity;
    private EditText buscar;
    private TextView sinResultados;
    private Adap_BusquedaClientes adaptador;
    /**
     * The adapter keeps a reference to this list from construction, so results are cleared and
     * refilled in place rather than assigned as a new list.
     */
    private final ArrayList<Cuentas> cuentas = new ArrayList<>();
    /**
     * User ids, index-aligned with cuentas.
     */
    private final ArrayList<String> idsCuentas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subcuentas_crear);
        activity = this;

        Bundle extras = getIntent().getExtras();
        // When the extras bundle or the key is missing, basedatos is the empty string, and that
        // value is still sent with every search.
        basedatos = extras != null ? extras.getString("basedatos", "") : "";

        Spermiso = findViewById(R.id.Spermiso);
        buscar = findViewById(R.id.buscarSubcuenta);
        Button btnBuscar = findViewById(R.id.btnBuscarSubcuenta);
        Button regresar = findViewById(R.id.btnRegresarSubcuenta);
        sinResultados = findViewById(R.id.sinResultadosSubcuenta);
        RecyclerView lista = findViewById(R.id.listaSubcuentasBusqueda);

        lista.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter gets this activity as its ClickVincular callback, so a tap on row n calls
        // ClickVincular(n).
        adaptador = new Adap_BusquedaClientes(cuentas, this);
        lista.setAdapter(adaptador);
        // The message stays hidden until a completed search returns zero accounts.
        sinResultados.setVisibility(View.GONE);

        regresar.setOnClickListener(v -> finish());
        btnBuscar.setOnClickListener(v -> buscarUsuarios());
        // The keyboard's search action runs the same search as the button and returns true to
        // consume the event. Any other action returns false so its default handling still runs.
        buscar.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                buscarUsuarios();
                return true;
            }
            return false;
        });

        // The dialog is closed in onPostExecute on every outcome, including failure.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        new ObtenerWebService().execute(GET_Permisos, "1");
    }

    private void buscarUsuarios() {
        String texto = Herramientas.getTextET(buscar);
        // Empty text only shows a hint, and no request is sent.
        if (texto.isEmpty()) {
            Toast.makeText(activity, "Escriba el usuario que busca", Toast.LENGTH_SHORT).show();
            return;
        }
        DialogUtils.showProgressDialog(activity, "Buscando", "Espera por favor...");
        // The task receives four parameters: URL, mode "2", the typed text, and the business. Each
        // search uses a new task, because an AsyncTask instance can run only once.
        new ObtenerWebService().execute(BuscarUsuarios, "2", texto, basedatos);
    }

    @Override
    public void ClickVincular(int position) {
        // Ignores positions outside the current list, such as a tap that arrives after a newer
        // search shrank the results.
        if (position < 0 || position >= cuentas.size()) {
            return;
        }
        // usuario_curriculum reads the permission from Spermiso and permisos_array, so opening it
        // before the profiles have loaded would leave it with no permission to send.
        if (permisos_array.isEmpty() || Spermiso.getSelectedItem() == null) {
            Toast.makeText(activity, "Elija primero el permiso de la subcuenta", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(activity, usuario_curriculum.class);
        // cuentas and idsCuentas share indexes, so position 0 gives the first returned user's ID
        // together with its NombreUs.
        intent.putExtra("id", idsCuentas.get(position));
        intent.putExtra("nombre", cuentas.get(position).getNombreUs());
        startActivity(intent);
    }

    /**
     * params[0] is the URL and params[1] the mode: "1" loads the profiles (GET), "2" searches
     * accounts (params[2] text, params[3] database). aux stays 0 on any failure.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * 0 means failure, 1 means profiles were loaded, and 2 means the search finished. It is
         * set only after the whole response has been parsed, so entries from a partly parsed
         * response are ignored by onPostExecute.
         */
        int aux = 0;
        /**
         * These lists are filled on the background thread and read only in onPostExecute. Each
         * task instance has its own lists.
         */
        private final ArrayList<String> ids = new ArrayList<>();
        private final ArrayList<String> nombres = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection con = null;
            try {
                URL url = new URL(params[0]);
                con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                // Mode "1" writes no body and sets no method, so HttpURLConnection sends its
                // default GET.
                if ("1".equals(params[1])) {
                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    // getResponseCode sends the request; any status other than 200 leaves aux at 0
                    // and ends in the connection toast.
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // A missing "Permisos" array, or an entry without ID or Nombre, throws
                        // JSONException, which is caught below.
                        JSONArray jsonArray = new JSONObject(leer(con)).getJSONArray("Permisos");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ids.add(jsonArray.getJSONObject(i).getString("ID"));
                            nombres.add(jsonArray.getJSONObject(i).getString("Nombre"));
                        }
                        aux = 1;
                    }
                } else if ("2".equals(params[1])) {
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    // Request properties must be set before connect(), because they cannot be
                    // changed once the connection is open. Writing to the output stream makes the
                    // request a POST.
                    con.connect();
                    // The body looks like {"busqueda":"<text>","basedatos":"<db>"}.
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("busqueda", params[2]);
                    jsonParam.put("basedatos", params[3]);
                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    // Closing the writer finishes the request body before the response code is
                    // read.
                    writer.close();
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        JSONObject respuesta = new JSONObject(leer(con));
                        // A missing array means no account matched.
                        JSONArray jsonArray = respuesta.optJSONArray("Usuarios");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ids.add(jsonArray.getJSONObject(i).getString("ID"));
                                nombres.add(jsonArray.getJSONObject(i).getString("NombreUs"));
                            }
                        }
                        // aux is 2 even when the array is absent, so a search with no matches
                        // shows the empty-results message instead of the connection error.
                        aux = 2;
                    }
                }
            } catch (IOException | JSONException e) {
                // Network and parse errors are only logged; aux stays 0.
                e.printStackTrace();
            } finally {
                // Runs on both success and failure, so the connection is released either way.
                if (con != null) con.disconnect();
            }
            // The return value is not used; results reach onPostExecute through the task's fields.
            return "";
        }

        /**
         * Joins the body's lines without their line breaks, which does not change a JSON document.
         * The bytes are decoded with the platform's default charset.
         */
        private String leer(HttpURLConnection con) throws IOException {
            StringBuilder result = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(con.getInputStream())));
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            reader.close();
            return result.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            // The dialog is closed before the switch, so it closes on every branch.
            DialogUtils.dismissProgressDialog(activity);
            switch (aux) {
                case 1:
                    permisos_array.clear();
                    permisos_array.addAll(ids);
                    // The spinner receives its own copy of the names, taken in the same order as
                    // the ids just stored in permisos_array.
                    Spermiso.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item_datos, new ArrayList<>(nombres)));
                    break;
                case 2:
                    cuentas.clear();
                    idsCuentas.clear();
                    // For example, ids ["5","9"] and nombres ["x","y"] become idsCuentas ["5","9"]
                    // and two Cuentas named x and y. Both lists were cleared first, so no result
                    // from an earlier search remains.
                    for (int i = 0; i < ids.size(); i++) {
                        idsCuentas.add(ids.get(i));
                        cuentas.add(new Cuentas(nombres.get(i)));
                    }
                    adaptador.notifyDataSetChanged();
                    sinResultados.setVisibility(cuentas.isEmpty() ? View.VISIBLE : View.GONE);
                    break;
                default:
                    // Reached when aux is still 0, meaning a non-200 status, a network error, or
                    // an unreadable response.
                    Toast.makeText(activity, "Verifique su conexion a internet", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
