/*
 * Shows and fills a client's general-data form: text fields, an active checkbox and five spinners
 * whose options come from web-service GET requests. onCreateView binds the views and queues loads
 * for client types, company types and countries. When Clientes_Completo.empre is not "0", it also
 * fills the fields from Clientes_Completo.Arrayllenar. Each ObtenerWebService task fetches one
 * list in the background, then on the UI thread attaches it to a spinner and tries to select the
 * stored client value. Countries, states and cities load as a chain: each finished load, and each
 * user selection, requests the next level, and the chosen IDs are kept in the guardarID fields.
 */
package com.selnebex.adminposempresarial.Activity_Clientes;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.Herramientas;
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

public class GeneralFragment extends Fragment {
    /**
     * These view fields are public and are assigned only in onCreateView, so they are null until
     * the fragment's view has been created.
     */
    public EditText edtFolio,edtAlias,edtRepresentante,edtTelefono,edtCalle,edtColonia,edtLocalidad;
    public EditText edtNumI,edtNumE,edtReferencia,edtEntreCalles;
    public CheckBox checkBoxActivo;
    public Spinner spinnerTipo,spinnerCiudad,spinnerEstado,spinnerPais, spinnerTipoEmpresa;
    private Activity activity;
    /**
     * City IDs, index-aligned with listaCiudad. Unlike the country and state ID lists, it is
     * private and is read only by the city listener and by case 7.
     */
    private final ArrayList<String> listaIdsCiudad = new ArrayList<>();

    /**
     * These ID lists are index-aligned with the options of spinnerTipoEmpresa, spinnerTipo and the
     * Estado adapter. The selection loops compare stored client values against these IDs, not
     * against the shown descriptions.
     */
    public ArrayList<String> tipo_empresa_array = new ArrayList<>();
    public ArrayList<String> tipo_array = new ArrayList<>();
    public ArrayList<String> estado_array = new ArrayList<>();

    /**
     * Base URL for every endpoint. The state and city endpoints take the parent ID as a query
     * parameter, which the listeners and onPostExecute append.
     */
    private final String IP = "https://www.backend.example/wbsEmpresarial";
    private final String GET_Estado = IP + "/obtener_estado_nombre.php";
    private final String GET_Ciudad = IP + "/obtener_ciudad_nombre.php";

    private ArrayAdapter<String> adaptadorEstados, adaptadorPaises, adaptadorCiudad;
    /**
     * Each listaIds list pairs with the lista list of the same level: spinner position i shows
     * lista.get(i) and maps to listaIds.get(i).
     */
    public ArrayList<String> listaIdsPaises = new ArrayList<>();
    public ArrayList<String> listaIdsEstados = new ArrayList<>();
    public ArrayList<String> listaPaises = new ArrayList<>();
    public ArrayList<String> listaEstados = new ArrayList<>();
    public ArrayList<String> listaCiudad = new ArrayList<>();
    /**
     * Last IDs taken from the country, state and city spinners. They stay empty until a selection
     * event fires. The city ID keeps its old value whenever listaIdsCiudad is empty.
     */
    public String guardarIDpais = "";
    public String guardarIDestado = "";
    public String guardarIDciudad = "";

    /**
     * Binds the views, queues the loads and wires the cascade listeners. AsyncTask.execute runs
     * tasks one at a time on a shared background thread, so these requests complete in the order
     * they are started.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The Activity is kept because the task builds its ArrayAdapters with it later, after this
        // method has returned.
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_general, container, false);
        edtFolio = view.findViewById(R.id.edtFolio_General);
        edtAlias = view.findViewById(R.id.edtAlias);
        checkBoxActivo = view.findViewById(R.id.checkBoxActivo);
        spinnerTipoEmpresa = view.findViewById(R.id.spinnerTipoEmpresa);
        edtRepresentante = view.findViewById(R.id.edtRepresentante);
        edtTelefono = view.findViewById(R.id.edtTelefono);
        edtCalle = view.findViewById(R.id.edtCalle);
        edtEntreCalles = view.findViewById(R.id.edtEntreCalles);
        edtNumE = view.findViewById(R.id.edtNumE);
        edtNumI = view.findViewById(R.id.edtNumI);
        edtReferencia = view.findViewById(R.id.edtReferencia);
        edtColonia = view.findViewById(R.id.edtColonia);
        edtLocalidad = view.findViewById(R.id.edtLocalidad);
        spinnerTipo = view.findViewById(R.id.spinnerTipo);
        spinnerCiudad = view.findViewById(R.id.spinnerCiudad);
        spinnerEstado = view.findViewById(R.id.spinnerEstado);
        spinnerPais = view.findViewById(R.id.spinnerPais);

        // The folio first shows Clientes_Completo.empre. llenardatos overwrites it with
        // Arrayllenar index 0 when it runs.
        edtFolio.setText(Clientes_Completo.empre);

        String url = "https://www.backend.example/wbsEmpresarial/select_tipo.php";
        // Mode 1 loads client types. An AsyncTask instance can execute only once, so every load
        // creates a new ObtenerWebService.
        new ObtenerWebService().execute(url,"1");

        //Llenar los detalles de direccion
        adaptadorEstados = new ArrayAdapter<>(activity, R.layout.spinner_pais_estado_ciudad, listaEstados);
        // These adapters wrap the lists that onPostExecute refills after modes 5 to 7. They are
        // created once here and attached in onPostExecute after each load.
        adaptadorPaises = new ArrayAdapter<>(activity, R.layout.spinner_pais_estado_ciudad, listaPaises);
        adaptadorCiudad = new ArrayAdapter<>(activity, R.layout.spinner_pais_estado_ciudad, listaCiudad);
        url = "https://www.backend.example/wbsEmpresarial/select_tipo_empresa.php";
        // Mode 2 loads company types into spinnerTipoEmpresa.
        new ObtenerWebService().execute(url,"2");

        //Cuando se selecciona un país
        spinnerPais.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //Obtener los estados al seleccionar el país
                String url = GET_Estado + "?id_pais=" + listaIdsPaises.get(position);
                // listaIdsPaises is index-aligned with the country names, so the position picks
                // that country's ID. Each selection starts a new states request, and that result
                // in turn requests cities for the selected state.
                new ObtenerWebService().execute(url,"6");
                // The position comes from the adapter set in case 5, so listaIdsPaises must
                // already hold the matching IDs when this listener fires.
                guardarIDpais = listaIdsPaises.get(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //Cuando se selecciona un estado
        spinnerEstado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //Obtener las ciudades al seleccionar el estado
                String url = GET_Ciudad + "?id_estado=" + listaIdsEstados.get(position);
                // Mode 7 replaces the city options with those of the chosen state. Case 7 then
                // tries to preselect the stored city name.
                new ObtenerWebService().execute(url,"7");
                // Only the state ID is stored here. guardarIDciudad changes later, when a city
                // selection event fires.
                guardarIDestado = listaIdsEstados.get(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //Cuando se selecciona una ciudad
        spinnerCiudad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Solo acceder si la lista no está vacía
                if (!listaIdsCiudad.isEmpty()) {
                    // If a city response fails to parse, case 7 gets one SIN ASIGNAR name and no
                    // IDs. The check above skips the read whenever listaIdsCiudad is empty.
                    guardarIDciudad = listaIdsCiudad.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //Obtenemos Paises y llenamos el spinner
        String url2 = IP + "/obtener_pais.php";
        // Mode 5 starts the country, state and city chain. Case 5 requests the states of the
        // selected country, and case 6 requests the cities of the selected state.
        new ObtenerWebService().execute(url2,"5");

        //Cargar detalles del cliente
        if (!Clientes_Completo.empre.equals("0")){
            // llenardatos runs right after the loads are queued, so the type spinners may not have
            // adapters yet. For that reason, onPostExecute cases 1 and 2 repeat the type selection
            // once their lists arrive.
            llenardatos();
        }
        return view;
    }

/*----------------------------------AQUI LLENAMOS LOS DETALLES DEL CLIENTE-------------------------------------*/
    public void llenardatos(){
        // Reads Arrayllenar by fixed position: 0 folio, 1 alias, 3 company-type ID, 4 active flag,
        // 5 client-type ID, and 6 to 16 contact and address fields. Indexes 2, 8 and 13 are
        // skipped here, and 17 to 19 are matched in onPostExecute.
        edtFolio.setText(Clientes_Completo.Arrayllenar.get(0));
        edtAlias.setText(Clientes_Completo.Arrayllenar.get(1));
        //Tipo de Empresa
        String myString = Clientes_Completo.Arrayllenar.get(3).trim();
        boolean v = false;
        // A linear search that stops at the first ID equal after trimming both sides. Example:
        // tipo_empresa_array ["4","9"] and a stored " 9" match at x=1. With no match, the spinner
        // keeps its current selection.
        for (int x = 0, s = tipo_empresa_array.size(); x < s && !v; x++){
            if (myString.equals(tipo_empresa_array.get(x).trim())){
                spinnerTipoEmpresa.setSelection(x);
                v = true;
            }
        }
        //Aqui obtenemos el valor del CheckBox
        String estado_rt = Clientes_Completo.Arrayllenar.get(4);
        // Only the exact string "1" checks the box. Any other value, including "0" or "true",
        // clears it.
        if (estado_rt.equals("1")) {
            checkBoxActivo.setChecked(true);
        }else{
            checkBoxActivo.setChecked(false);
        }
        //Tipo de Cliente de base de datos
        String tipo = Clientes_Completo.Arrayllenar.get(5).trim();
        boolean b = false;
        // Same search as above, over client types. Because mode 1 appends ID "0", a stored "0"
        // selects the final SIN ASIGNAR entry.
        for (int x = 0, s = tipo_array.size(); x < s && !b; x++){
            if (tipo.equals(tipo_array.get(x).trim())){
                spinnerTipo.setSelection(x);
                b = true;
            }
        }
        edtRepresentante.setText(Clientes_Completo.Arrayllenar.get(6));
        edtTelefono.setText(Clientes_Completo.Arrayllenar.get(7));
        edtCalle.setText(Clientes_Completo.Arrayllenar.get(9));
        edtEntreCalles.setText(Clientes_Completo.Arrayllenar.get(10));
        edtNumI.setText(Clientes_Completo.Arrayllenar.get(11));
        edtNumE.setText(Clientes_Completo.Arrayllenar.get(12));
        edtReferencia.setText(Clientes_Completo.Arrayllenar.get(14));
        edtColonia.setText(Clientes_Completo.Arrayllenar.get(15));
        edtLocalidad.setText(Clientes_Completo.Arrayllenar.get(16));
    }

    //Clase interna para realizar consultas al servicio web
    public class ObtenerWebService extends AsyncTask<String,Void,String> {

        /**
         * Each instance runs one GET. params[0] is the URL and params[1] is a mode code: 1 client
         * types, 2 company types, 3 Estado, 5 countries, 6 states, 7 cities. doInBackground reads
         * the rows and sets aux. onPostExecute runs on the UI thread and uses aux to pick which
         * spinner to update; for modes 5 to 7 it also puts nombres and ids into the shown lists.
         */
        ArrayAdapter<String> tipo_adap, tipo_empresa_adap,estado_adap;
        /**
         * Display texts for modes 1 to 3, index-aligned with the ID list of the same mode.
         */
        ArrayList<String> general;
        /**
         * Per-task buffers for modes 5 to 7. Each task starts with empty lists, so one load's
         * names never mix with another task's.
         */
        ArrayList<String> nombres = new ArrayList<>(), ids = new ArrayList<>();
        /**
         * Tells onPostExecute which result is ready. It stays 0 when the response is not HTTP 200,
         * when modes 1 to 6 throw, or when the mode is unknown. Then no switch case matches and
         * nothing changes.
         */
        int aux;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            // params[1] must parse as an integer. A NumberFormatException from parseInt is not
            // caught by any handler below.
            String cadena = params[0];
            URL url = null;
            // Every mode repeats the same steps: open an instrumented connection, set a
            // User-Agent, and only on HTTP 200 read the whole body into one string and parse it.
            if (Integer.parseInt(params[1]) == 1){
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    // FirebasePerfUrlConnection.instrument wraps the connection so Firebase
                    // Performance Monitoring records the request.
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        // Lines are joined without separators, which the JSON parser does not
                        // need.
                        while ((line = reader.readLine()) != null) {
                            result.append(line);}
                        reader.close();
                        // The body must be a JSON object whose Tipo array holds objects with ID
                        // and Descripcion. A missing key throws JSONException, which is printed
                        // and leaves aux at 0.
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultadoJSON = respuestaJSON.getJSONArray("Tipo");
                        // Clearing before refilling keeps tipo_array's positions aligned with the
                        // fresh general list.
                        tipo_array.clear();
                        general = new ArrayList<String>();
                        for (int i=0;i<resultadoJSON.length();i++) {
                            // IDs and descriptions are added in pairs, so a spinner position
                            // indexes both lists.
                            tipo_array.add(resultadoJSON.getJSONObject(i).getString("ID"));
                            general.add(resultadoJSON.getJSONObject(i).getString("Descripcion"));
                        }
                        //Agregamos el ID del valor Sin Asignar
                        tipo_array.add("0");
                        general.add("SIN ASIGNAR");
                        // The adapter is built here, off the UI thread, and attached only in
                        // onPostExecute.
                        tipo_adap = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, general);
                        aux = 1;
                    }
                }catch (JSONException | IOException e) {e.printStackTrace();} finally {
                    // Disconnecting in finally releases the connection on success and on any
                    // caught failure.
                    if (connection != null) connection.disconnect();
                }
            }else{
                if (Integer.parseInt(params[1]) == 2){
                    HttpURLConnection connection = null;
                    try {
                        url = new URL(cadena);
                        connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                        int respuesta = connection.getResponseCode();
                        StringBuilder result = new StringBuilder();
                        if (respuesta == HttpURLConnection.HTTP_OK) {
                            InputStream in = new BufferedInputStream(connection.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                result.append(line);}
                            reader.close();
                            JSONObject respuestaJSON = new JSONObject(result.toString());
                            // Same as mode 1, but with no SIN ASIGNAR entry, so every position
                            // maps to a server ID.
                            JSONArray resultadoJSON = respuestaJSON.getJSONArray("Tipo_Empresa");
                            tipo_empresa_array.clear();
                            general = new ArrayList<String>();
                            for (int i=0;i<resultadoJSON.length();i++) {
                                tipo_empresa_array.add(resultadoJSON.getJSONObject(i).getString("ID"));
                                general.add(resultadoJSON.getJSONObject(i).getString("Descripcion"));
                            }
                            tipo_empresa_adap = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, general);
                            aux = 2;
                        }
                    }catch (JSONException | IOException e) {e.printStackTrace();} finally {
                        if (connection != null) connection.disconnect();
                    }
                }else{
                    if (Integer.parseInt(params[1]) == 3){
                        HttpURLConnection connection = null;
                        try {
                            url = new URL(cadena);
                            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                            int respuesta = connection.getResponseCode();
                            StringBuilder result = new StringBuilder();
                            if (respuesta == HttpURLConnection.HTTP_OK) {
                                InputStream in = new BufferedInputStream(connection.getInputStream());
                                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    result.append(line);}
                                reader.close();
                                JSONObject respuestaJSON = new JSONObject(result.toString());
                                JSONArray resultadoJSON = respuestaJSON.getJSONArray("Estado");
                                general = new ArrayList<String>();
                                for (int i=0;i<resultadoJSON.length();i++) {
                                    estado_array.add(resultadoJSON.getJSONObject(i).getString("ID"));
                                    general.add(resultadoJSON.getJSONObject(i).getString("Descripcion"));
                                }
                                estado_array.add("0");
                                general.add("SIN ASIGNAR");
                                estado_adap = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, general);
                                aux = 3;
                            }
                        }catch (JSONException | IOException e) {e.printStackTrace();} finally {
                            if (connection != null) connection.disconnect();
                        }
                    }else{
                        if (Integer.parseInt(params[1]) == 5){
                            HttpURLConnection connection = null;
                            try {
                                url = new URL(cadena);
                                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                                int respuesta = connection.getResponseCode();
                                StringBuilder result = new StringBuilder();

                                if (respuesta == HttpURLConnection.HTTP_OK) {
                                    InputStream in = new BufferedInputStream(connection.getInputStream());
                                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                                    String line;

                                    while ((line = reader.readLine()) != null) {
                                        result.append(line);
                                    }
                                    reader.close();

                                    JSONObject respuestaJSON = new JSONObject(result.toString());
                                    // Countries come from the Paises array, with names under
                                    // NombrePais.
                                    JSONArray resultadoJSON = respuestaJSON.getJSONArray("Paises");

                                    for (int i = 0; i < resultadoJSON.length(); i++) {
                                        // Rows with ID "0" are skipped, so every position in
                                        // nombres maps to a real ID in ids.
                                        if (!"0".equals(resultadoJSON.getJSONObject(i).getString("ID"))) {
                                            // Example: rows with IDs "0", "1" and "2" give ids
                                            // ["1","2"] and two names, so spinner position 0 maps
                                            // to ID "1".
                                            ids.add(resultadoJSON.getJSONObject(i).getString("ID"));
                                            nombres.add(resultadoJSON.getJSONObject(i).getString("NombrePais"));

                                        }
                                    }

                                    aux = 5;
                                }
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (connection != null) connection.disconnect();
                            }
                        }else{
                            if (Integer.parseInt(params[1]) == 6){
                                HttpURLConnection connection = null;
                                try {
                                    url = new URL(cadena);
                                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                                    int respuesta = connection.getResponseCode();
                                    StringBuilder result = new StringBuilder();

                                    if (respuesta == HttpURLConnection.HTTP_OK) {
                                        InputStream in = new BufferedInputStream(connection.getInputStream());
                                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                                        String line;

                                        while ((line = reader.readLine()) != null) {
                                            result.append(line);
                                        }
                                        reader.close();

                                        JSONObject respuestaJSON = new JSONObject(result.toString());
                                        // State names are under Nombre, not NombrePais.
                                        JSONArray resultadoJSON = respuestaJSON.getJSONArray("Estados");

                                        // These replace the previous country's states. IDs and
                                        // names are added in pairs so one spinner position indexes
                                        // both lists.
                                        for (int i = 0; i < resultadoJSON.length(); i++) {
                                            ids.add(resultadoJSON.getJSONObject(i).getString("ID"));
                                            nombres.add(resultadoJSON.getJSONObject(i).getString("Nombre"));
                                        }

                                        aux = 6;
                                    }
                                } catch (JSONException | IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (connection != null) connection.disconnect();
                                }
                            }else{
                                if (Integer.parseInt(params[1]) == 7){
                                    HttpURLConnection connection = null;
                                    try {
                                        url = new URL(cadena);
                                        connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                                        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                                        int respuesta = connection.getResponseCode();
                                        StringBuilder result = new StringBuilder();

                                        if (respuesta == HttpURLConnection.HTTP_OK) {
                                            InputStream in = new BufferedInputStream(connection.getInputStream());
                                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                                            String line;

                                            while ((line = reader.readLine()) != null) {
                                                result.append(line);
                                            }
                                            reader.close();

                                            JSONObject respuestaJSON = new JSONObject(result.toString());
                                            JSONArray resultadoJSON = respuestaJSON.getJSONArray("Ciudad");

                                            // These replace the previous state's cities. IDs and
                                            // names are added in pairs, except in the JSON failure
                                            // path below.
                                            for (int i = 0; i < resultadoJSON.length(); i++) {
                                                ids.add(resultadoJSON.getJSONObject(i).getString("ID"));
                                                nombres.add(resultadoJSON.getJSONObject(i).getString("Nombre"));
                                            }

                                            aux = 7;
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } catch (JSONException e) {
                                        // A parse failure still sets aux to 7, so case 7 runs with
                                        // one SIN ASIGNAR name and no IDs. Clearing first drops
                                        // any pairs added before the failing row.
                                        nombres.clear();
                                        ids.clear();
                                        nombres.add("SIN ASIGNAR");
                                        aux = 7;
                                        e.printStackTrace();
                                    } finally {
                                        if (connection != null) connection.disconnect();
                                    }
                                }else{
                                    // Unknown modes return null without sending a request. aux
                                    // stays 0, so onPostExecute does nothing.
                                    return null;
                                }
                            }
                        }
                    }
                }
            }
            // onPostExecute ignores this value, because results travel through the task fields
            // instead.
            return  "";
        }
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
        @Override
        protected void onPostExecute(String aVoid) {
            // This runs on the UI thread, which is why adapters and selections are set here and
            // not in doInBackground.
            switch (aux) {
                case 1:
                    spinnerTipo.setAdapter(tipo_adap);
                    // When Arrayllenar has entries, index 5 is compared by trimmed value against
                    // tipo_array. That list must already be filled, which holds because
                    // doInBackground finished before this runs.
                    if (!Clientes_Completo.Arrayllenar.isEmpty()){
                        String myString = Clientes_Completo.Arrayllenar.get(5).trim();
                        boolean v = false;
                        for (int x = 0, s = tipo_array.size(); x < s && !v; x++){
                            if (myString.equals(tipo_array.get(x).trim())){
                                spinnerTipo.setSelection(x);
                                v = true;
                            }
                        }
                    }
                    break;
                case 2:
                    spinnerTipoEmpresa.setAdapter(tipo_empresa_adap);
                    if (!Clientes_Completo.Arrayllenar.isEmpty()){
                        // Index 3 holds the company-type ID, matched against tipo_empresa_array.
                        String myString = Clientes_Completo.Arrayllenar.get(3).trim();
                        boolean v = false;
                        for (int x = 0, s = tipo_empresa_array.size(); x < s && !v; x++){
                            if (myString.equals(tipo_empresa_array.get(x).trim())){
                                spinnerTipoEmpresa.setSelection(x);
                                v = true;
                            }
                        }
                    }
                    break;
                case 5:
                    // Herramientas.llenar receives the shown lists together with this task's
                    // buffers. adaptadorPaises wraps listaPaises, so the spinner shows whatever
                    // that call leaves there.
                    Herramientas.llenar(listaPaises, nombres, listaIdsPaises, ids);
                    spinnerPais.setAdapter(adaptadorPaises);
                    if (!Clientes_Completo.Arrayllenar.isEmpty()){
                        // Country, state and city are matched by displayed name at indexes 18, 19
                        // and 17, not by ID. A stored name that differs beyond surrounding spaces
                        // therefore selects nothing.
                        String myString = Clientes_Completo.Arrayllenar.get(18).trim();
                        boolean v = false;
                        for (int x = 0, s = listaPaises.size(); x < s && !v; x++){
                            if (myString.equals(listaPaises.get(x).trim())){
                                spinnerPais.setSelection(x);
                                v = true;
                            }
                        }
                    }
                    //Llenar los estados segun el pais seleccionado
                    if (!listaIdsPaises.isEmpty()) {
                        // The state request uses the position chosen just above, so a preselected
                        // country loads its own states. The isEmpty check avoids calling get on an
                        // empty list when no countries arrived.
                        String url = GET_Estado + "?id_pais=" + listaIdsPaises.get(spinnerPais.getSelectedItemPosition());
                        new ObtenerWebService().execute(url,"6");
                    }
                    break;

                case 6:
                    // States replace the shown list through the same Herramientas.llenar call, and
                    // adaptadorEstados is attached after it.
                    Herramientas.llenar(listaEstados, nombres, listaIdsEstados, ids);
                    spinnerEstado.setAdapter(adaptadorEstados);
                    if (!Clientes_Completo.Arrayllenar.isEmpty()){
                        String myString = Clientes_Completo.Arrayllenar.get(19).trim();
                        boolean v = false;
                        for (int x = 0, s = listaEstados.size(); x < s && !v; x++){
                            if (myString.equals(listaEstados.get(x).trim())){
                                spinnerEstado.setSelection(x);
                                v = true;
                            }
                        }
                    }
                    //Llenar las ciudades segun el estado seleccionado
                    if (!listaIdsEstados.isEmpty()) {
                        // Cities are requested for the state selected just above, which continues
                        // the chain started in case 5.
                        String url2 = GET_Ciudad + "?id_estado=" + listaIdsEstados.get(spinnerEstado.getSelectedItemPosition());
                        new ObtenerWebService().execute(url2,"7");
                    }
                    break;

                case 7:
                    // City IDs go into the private listaIdsCiudad, which the city listener reads
                    // when a city is picked.
                    Herramientas.llenar(listaCiudad, nombres, listaIdsCiudad, ids);
                    spinnerCiudad.setAdapter(adaptadorCiudad);
                    if (!Clientes_Completo.Arrayllenar.isEmpty()){
                        String myString = Clientes_Completo.Arrayllenar.get(17).trim();
                        boolean v = false;
                        for (int x = 0, s = listaCiudad.size(); x < s && !v; x++){
                            if (myString.equals(listaCiudad.get(x).trim())){
                                spinnerCiudad.setSelection(x);
                                v = true;
                            }
                        }
                    }
                    break;
            }
        }
        @Override
        protected void onCancelled(String aVoid) {
            super.onCancelled(aVoid);
        }
    }
}
