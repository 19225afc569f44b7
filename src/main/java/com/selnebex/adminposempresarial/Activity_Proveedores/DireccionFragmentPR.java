/*
 * Builds an address form with text fields and linked country, state and city spinners, filling the
 * spinners from JSON lists fetched over HTTP. onCreateView binds the views, starts background
 * requests and, when Proveedores_Completo.empre is not "0", copies stored text from
 * Proveedores_Completo.Arrayllenar into the fields. ObtenerWebService fetches one list per run on
 * a worker thread, tagged by a numeric code, and onPostExecute fills the spinner that matches that
 * code. Loaded countries trigger a state request for the selected country, and loaded states
 * trigger a city request, so data flows country to state to city. At each step the name stored in
 * Arrayllenar, if any, is preselected.
 */
package com.selnebex.adminposempresarial.Activity_Proveedores;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.selnebex.adminposempresarial.R;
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

public class DireccionFragmentPR extends Fragment {

    private Activity activity;
    public EditText edtCalle, edtEntreCalles, edtNumI, edtNumE, edtReferencia, edtColonia, edtLocalidad;
    public Spinner spinnerCiudad, spinnerEstado, spinnerPais;
    public ArrayList<String> listaPaises, listaEstados, listaCiudad;
    /**
     * Each ID list runs parallel to its name list, so a spinner position is also the index of the
     * server ID sent in the next request.
     */
    private final ArrayList<String> listaIdsPaises = new ArrayList<>(), listaIdsEstados = new ArrayList<>(), listaIdsCiudad = new ArrayList<>();
    /**
     * Base address of the web service; every request URL is built by appending a script name, plus
     * a query string for states and cities.
     */
    private final String IP = "https://www.empresa.example/wbsEmpresarial",
            GET_Estado = IP + "/obtener_estado_nombre.php",
            GET_Ciudad = IP + "/obtener_ciudad_nombre.php";
    /**
     * Each adapter wraps the matching name list itself, so clearing and refilling that list
     * changes what its spinner shows once the adapter is set again.
     */
    private ArrayAdapter<String> adaptadorEstados, adaptadorPaises, adaptadorCiudad;
    /**
     * These ID lists are never cleared, so each run of codes 1 and 2 appends to whatever earlier
     * runs left.
     */
    private final ArrayList<String> tipo_empresa_array = new ArrayList<>(), tipo_array = new ArrayList<>();

    /**
     * The name lists are created here, before any view exists, so the adapters and the background
     * tasks all share the same list objects.
     */
    public DireccionFragmentPR() {
        listaPaises = new ArrayList<>();
        listaEstados = new ArrayList<>();
        listaCiudad = new ArrayList<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = this.getActivity();
        View view = inflater.inflate(R.layout.fragment_direccion_pr, container, false);

        edtCalle = view.findViewById(R.id.edtCalle);
        edtEntreCalles = view.findViewById(R.id.edtEntreCalles);
        edtNumE = view.findViewById(R.id.edtNumE);
        edtNumI = view.findViewById(R.id.edtNumI);
        edtReferencia = view.findViewById(R.id.edtReferencia);
        edtColonia = view.findViewById(R.id.edtColonia);
        edtLocalidad = view.findViewById(R.id.edtLocalidad);

        spinnerCiudad = view.findViewById(R.id.spinnerCiudad);
        spinnerEstado = view.findViewById(R.id.spinnerEstado);
        spinnerPais = view.findViewById(R.id.spinnerPais);

        // Code "1" selects the branch in doInBackground that reads the "Tipo" array.
        ObtenerWebService hiloselect_tipo = new ObtenerWebService();
        hiloselect_tipo.execute(IP + "/select_tipo.php", "1");

        adaptadorEstados = new ArrayAdapter<>(activity, R.layout.spinner_pais_estado_ciudad, listaEstados);
        adaptadorPaises = new ArrayAdapter<>(activity, R.layout.spinner_pais_estado_ciudad, listaPaises);
        adaptadorCiudad = new ArrayAdapter<>(activity, R.layout.spinner_pais_estado_ciudad, listaCiudad);

        final ObtenerWebService tipo_empresa = new ObtenerWebService();
        tipo_empresa.execute(IP + "/select_tipo_empresa.php", "2");

        spinnerPais.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position maps to a country ID through listaIdsPaises. For example, with IDs
                // ["3","7"], choosing position 1 requests states for id_pais=7.
                new ObtenerWebService().execute(GET_Estado + "?id_pais=" + listaIdsPaises.get(position), "6");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //----------------------spinner estados----------------------
        spinnerEstado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same pattern as for countries: the state position picks its ID from
                // listaIdsEstados, and code "7" loads that state's cities.
                new ObtenerWebService().execute(GET_Ciudad + "?id_estado=" + listaIdsEstados.get(position), "7");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Code "5" starts the country, state and city chain. Its result is handled in
        // onPostExecute case 5.
        ObtenerWebService paises_estados = new ObtenerWebService();
        paises_estados.execute(IP + "/obtener_pais.php", "5");

        // Runs synchronously, before any of the requests above return, so only the text fields are
        // filled here. The spinners are preselected later, when each list arrives.
        if (!Proveedores_Completo.empre.equals("0")) {
            llenardatos();
        }

        return view;
    }

    /**
     * Requires the views to be bound and Arrayllenar to hold at least 17 entries, because it reads
     * indices 9 to 12 and 14 to 16. Index 13 is not read.
     */
    public void llenardatos(){

        edtCalle.setText(Proveedores_Completo.Arrayllenar.get(9));
        edtEntreCalles.setText(Proveedores_Completo.Arrayllenar.get(10));
        edtNumI.setText(Proveedores_Completo.Arrayllenar.get(11));
        edtNumE.setText(Proveedores_Completo.Arrayllenar.get(12));
        edtReferencia.setText(Proveedores_Completo.Arrayllenar.get(14));
        edtColonia.setText(Proveedores_Completo.Arrayllenar.get(15));
        edtLocalidad.setText(Proveedores_Completo.Arrayllenar.get(16));

    }

    /**
     * Each run handles one request. The second parameter is a numeric code (1, 2, 5, 6 or 7) that
     * picks the endpoint's JSON key and decides, through aux, what onPostExecute does. A new
     * instance is created for every request, because an AsyncTask runs only once.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        ArrayAdapter<String> estado_adap, tipo_empresa_adap, tipo_adap;
        ArrayList<String> general;
        /**
         * Results for codes 6 and 7 are gathered here per task and copied into the fragment's
         * lists only on the UI thread in onPostExecute.
         */
        final ArrayList<String> nombres = new ArrayList<>(), ids = new ArrayList<>();
        /**
         * Stays 0 unless a response was parsed, or unless code 7 hit a JSON error. With 0,
         * onPostExecute changes nothing.
         */
        int aux;

        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0], datos;
            // Integer.parseInt throws NumberFormatException if the code is not numeric, so callers
            // must always pass a digit string.
            if (Integer.parseInt(params[1]) == 1) {
                URL url;
                HttpURLConnection conection = null;
                try {
                    url = new URL(cadena);
                    conection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conection.setRequestProperty("User-Agent",
                            "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int resp = conection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    // Only an HTTP 200 response is read. Any other status leaves aux at 0, so the
                    // task ends without touching the spinners.
                    if (resp == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream((conection.getInputStream()));
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        // readLine drops line breaks, so the body is joined into one string before
                        // JSON parsing. This is harmless for JSON.
                        while ((datos = reader.readLine()) != null) {
                            result.append(datos);
                        }
                        JSONObject respJSON = new JSONObject(result.toString());
                        JSONArray prods = respJSON.getJSONArray("Tipo");
                        general = new ArrayList<>();
                        for (int i = 0; i < prods.length(); i++) {
                            tipo_array.add(prods.getJSONObject(i).getString("ID"));
                            general.add(prods.getJSONObject(i).getString("Descripcion"));
                        }
                        // A trailing "0" / "SIN ASIGNAR" pair is appended to both lists, which
                        // keeps the ID list and the description list the same length.
                        tipo_array.add("0");
                        general.add("SIN ASIGNAR");
                        tipo_adap = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, general);
                        aux = 1;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conection != null) {
                        conection.disconnect();
                    }
                }
            } else if (Integer.parseInt(params[1]) == 2) {
                URL url1;
                try {
                    url1 = new URL(cadena);
                    HttpURLConnection conection2 = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url1.openConnection());
                    conection2.setRequestProperty("User-Agent",
                            "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int resp2 = conection2.getResponseCode();
                    StringBuilder result2 = new StringBuilder();
                    if (resp2 == HttpURLConnection.HTTP_OK) {
                        InputStream in3 = new BufferedInputStream((conection2.getInputStream()));
                        BufferedReader reader3 = new BufferedReader(new InputStreamReader(in3));
                        while ((datos = reader3.readLine()) != null) {
                            result2.append(datos);
                        }
                        JSONObject respJSON2 = new JSONObject(result2.toString());
                        JSONArray prods2 = respJSON2.getJSONArray("Tipo_Empresa");
                        general = new ArrayList<>();
                        for (int i = 0; i < prods2.length(); i++) {
                            tipo_empresa_array.add(prods2.getJSONObject(i).getString("ID"));
                            general.add(prods2.getJSONObject(i).getString("Descripcion"));
                        }

                        tipo_empresa_adap = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, general);
                        aux = 2;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            } else if (Integer.parseInt(params[1]) == 5) {
                URL url123;
                try {
                    url123 = new URL(cadena);
                    HttpURLConnection conection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url123.openConnection());
                    conection.setRequestProperty("User-Agent",
                            "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int resp = conection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (resp == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream((conection.getInputStream()));
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        while ((datos = reader.readLine()) != null) {
                            result.append(datos);
                        }
                        JSONObject respJSON = new JSONObject(result.toString());
                        JSONArray prods = respJSON.getJSONArray("Paises");

                        listaPaises.clear();
                        listaIdsPaises.clear();

                        for (int i = 0; i < prods.length(); i++) {
                            // Entries whose ID is "0" are skipped. For IDs "0","3","7",
                            // listaIdsPaises becomes ["3","7"], with the names at the same
                            // positions.
                            if (!"0".equals(prods.getJSONObject(i).getString("ID"))){
                                listaIdsPaises.add(prods.getJSONObject(i).getString("ID"));
                                listaPaises.add(prods.getJSONObject(i).getString("NombrePais"));
                            }
                        }
                        aux = 5;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            } else if (Integer.parseInt(params[1]) == 6) {
                URL url123;
                try {
                    url123 = new URL(cadena);
                    HttpURLConnection conection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url123.openConnection());
                    conection.setRequestProperty("User-Agent",
                            "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int resp = conection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (resp == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream((conection.getInputStream()));
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        while ((datos = reader.readLine()) != null) {
                            result.append(datos);
                        }
                        JSONObject respJSON = new JSONObject(result.toString());
                        JSONArray prods = respJSON.getJSONArray("Estados");

                        // States and cities go into this task's own lists. These start empty
                        // because each request uses a new instance.
                        for (int i = 0; i < prods.length(); i++) {
                            ids.add(prods.getJSONObject(i).getString("ID"));
                            nombres.add(prods.getJSONObject(i).getString("Nombre"));
                        }

                        aux = 6;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            } else if (Integer.parseInt(params[1]) == 7) {
                URL url;
                try {
                    url = new URL(cadena);
                    HttpURLConnection conection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int resp = conection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (resp == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream((conection.getInputStream()));
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        while ((datos = reader.readLine()) != null) {
                            result.append(datos);
                        }
                        JSONObject respJSON = new JSONObject(result.toString());
                        JSONArray prods = respJSON.getJSONArray("Ciudad");

                        for (int i = 0; i < prods.length(); i++) {
                            ids.add(prods.getJSONObject(i).getString("ID"));
                            nombres.add(prods.getJSONObject(i).getString("Nombre"));
                        }
                        aux = 7;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    nombres.clear();
                    ids.clear();
                    nombres.add("SIN ASIGNAR");
                    aux = 7;
                    e.printStackTrace();
                }
            } else {
                return null;
            }
            return "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String aVoid) {
            // Only aux values 5, 6 and 7 change the UI. The result string is ignored.
            switch (aux) {
                case 5: //paises
                    spinnerPais.setAdapter(adaptadorPaises);

                    // An empty Arrayllenar means there is no stored address to preselect.
                    // Otherwise index 18 holds the country name.
                    if (!Proveedores_Completo.Arrayllenar.isEmpty()) {

                        String pais = Proveedores_Completo.Arrayllenar.get(18).trim();
                        int tamano = listaPaises.size();

                        for (int i = 0; i < tamano; i++) {
                            if (pais.equals(listaPaises.get(i).trim())) {
                                spinnerPais.setSelection(i);
                                // Setting i past the end stops the loop at the first match. For
                                // example, with names ["A","B"] and a stored " B ", trimming
                                // matches i=1, so position 1 is selected and i becomes 3.
                                i = tamano + 1;
                            }
                        }
                    }
                    // Requests states for the current selection, which is position 0 unless a
                    // stored country matched. The item-selected listener may also request states,
                    // and each result fully replaces the state lists.
                    if (!listaIdsPaises.isEmpty()) {
                        ObtenerWebService paises = new ObtenerWebService();
                        // This loads the states of the country selected above.
                        paises.execute(GET_Estado + "?id_pais=" + listaIdsPaises.get(spinnerPais.getSelectedItemPosition()), "6");
                    }
                     //en caso de que no se seleccione
                    break;

                case 6: //estados
                    // The shared lists are refilled here, on the UI thread, before the adapter is
                    // attached, so names and IDs stay aligned by position.
                    listaEstados.clear();
                    listaEstados.addAll(nombres);
                    listaIdsEstados.clear();
                    listaIdsEstados.addAll(ids);
                    spinnerEstado.setAdapter(adaptadorEstados);

                    if (!Proveedores_Completo.Arrayllenar.isEmpty()) {

                        // Index 19 of Arrayllenar holds the stored state name. It is matched after
                        // trimming both sides, as for countries.
                        String estado = Proveedores_Completo.Arrayllenar.get(19).trim();
                        int tamano = listaEstados.size();

                        for (int i = 0; i < tamano; i++) {
                            if (estado.equals(listaEstados.get(i).trim())) {
                                spinnerEstado.setSelection(i);
                                i = tamano + 1;
                            }
                        }
                    }
                    // If a state response held no entries, no city request is made, and the city
                    // spinner keeps its previous contents.
                    if (!listaIdsEstados.isEmpty()) {
                        ObtenerWebService ciudades = new ObtenerWebService();
                        // As with countries, this loads the cities of the selected state.
                        ciudades.execute(GET_Ciudad + "?id_estado=" + listaIdsEstados.get(spinnerEstado.getSelectedItemPosition()), "7"); //en caso de que no seleccione
                    }
                    break;
                case 7: //ciudades
                    listaCiudad.clear();
                    listaCiudad.addAll(nombres);
                    listaIdsCiudad.clear();
                    listaIdsCiudad.addAll(ids);
                    spinnerCiudad.setAdapter(adaptadorCiudad);

                    if (!Proveedores_Completo.Arrayllenar.isEmpty()) {

                        // Index 17 of Arrayllenar holds the stored city name. The match stops at
                        // the first hit, as in the other cases.
                        String ciudad = Proveedores_Completo.Arrayllenar.get(17).trim();
                        int tamano = listaCiudad.size();

                        for (int i = 0; i < tamano; i++) {
                            if (ciudad.equals(listaCiudad.get(i).trim())) {
                                spinnerCiudad.setSelection(i);
                                i = tamano + 1;
                            }
                        }
                    }
                    break;

            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * When a task is cancelled, AsyncTask calls this method instead of onPostExecute, so a
         * cancelled request never updates the spinners.
         */
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }
}
