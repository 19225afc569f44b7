/*
 * Serves as the first registration step: it collects an email plus a country, state and city, each
 * picked from names suggested by the server, and keeps the matching server IDs in static fields.
 * Typing in a location field starts an ObtenerWebService task with the URL-encoded text and a
 * mode: "1" for country, "2" for state, "3" for city. The task's background part fetches a JSON
 * list of ID/name pairs and builds an adapter; onPostExecute then swaps in the names list, refills
 * the static ID list and attaches the adapter. Picking a suggestion looks up its ID by its place
 * in the names list and enables the next field, so a state needs a chosen country and a city needs
 * a chosen state. Fragment1 copies the email and the chosen IDs into the public static fields.
 */
package com.selnebex.adminposempresarial.Fragment_RegistrarUsuario;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.selnebex.adminposempresarial.R;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Registrar1Fragment extends Fragment  {

    public static EditText correo;
    public static AutoCompleteTextView pais;
    public static AutoCompleteTextView estado;
    public static AutoCompleteTextView ciudad;
    /**
     * These snapshot fields are filled only when Fragment1 runs.
     */
    public static String aux_correo;
    public static String id_pais;
    public static String id_estado;
    public static String id_ciudad;

    /**
     * Every endpoint takes a cadena search text. The state endpoint also takes id_pais and the
     * city endpoint takes id_estado.
     */
    String IP = "https://www.pos-backend.example/wbsEmpresarial/";
    String GET_Paises = IP + "obtener_pais_nombre.php";
    String GET_Ciudad = IP + "obtener_ciudad_nombre.php";
    String GET_Estado = IP + "obtener_estado_nombre.php";

    View view;

    static int aux;

    ObtenerWebService hiloconexion;
    /**
     * Holds the names from the last country response, in the same order as pais_array.
     */
    ArrayList<String> general;

    /**
     * Parallel to the suggestion names: entry i is the server ID of the i-th name loaded, so the
     * index of a clicked name picks its ID.
     */
    public static ArrayList<String> pais_array = new ArrayList<>();
    public static ArrayList<String> ciudad_array = new ArrayList<>();
    public static ArrayList<String> estado_array = new ArrayList<>();
    ArrayList<String> ciudades_nombres;
    ArrayList<String> estados_nombres;

    /**
     * Each holds the ID of the suggestion last clicked in its field and starts empty. Editing a
     * field above clears the text of the fields below but leaves these values as they were.
     */
    public static String guardarIDpais = "";
    public static String guardarIDestado = "";
    public static String guardarIDciudad = "";

    ProgressDialog progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_registrar1, container, false);
        correo = view.findViewById(R.id.correo);
        pais = view.findViewById(R.id.pais);
        ciudad = view.findViewById(R.id.ciudad);
        estado = view.findViewById(R.id.estados1);

        // State and city stay disabled until a suggestion is clicked in the field above them.
        estado.setEnabled(false);
        ciudad.setEnabled(false);

        //ONCHANGE
        pais.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text starts a country lookup and clears and locks state and city,
                // because both depend on the country. Empty text only clears and locks them.
                if(s.length() != 0){
                    String cadena = pais.getText().toString().trim();
                    hiloconexion = new Registrar1Fragment.ObtenerWebService();
                    // The second argument "1" selects the country branch both in doInBackground
                    // and in onPostExecute.
                    hiloconexion.execute(GET_Paises + "?cadena=" + codificar(cadena), "1");
                    // Clearing estado also fires estado's own watcher with empty text, which
                    // clears and disables ciudad too.
                    estado.setText("");
                    ciudad.setText("");
                    ciudad.setEnabled(false);
                    estado.setEnabled(false);
                } else {
                    estado.setText("");
                    ciudad.setText("");
                    estado.setEnabled(false);
                    ciudad.setEnabled(false);
                }

            }
        });

        pais.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index of the clicked name matches the index in pais_array because names and
                // IDs are filled in the same loop.
                guardarIDpais = pais_array.get(general.indexOf((String) pais.getAdapter().getItem(position)));
                // State opens only after a pick, so guardarIDpais already holds a country ID when
                // the first state query is built.
                estado.setEnabled(true);
            }
        });

       estado.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() != 0){
                    String cadena = estado.getText().toString().trim();
                    hiloconexion = new Registrar1Fragment.ObtenerWebService();
                    // Sends the chosen country's ID so the server filters states by that country.
                    // Mode "2" routes the response to the state adapter.
                    hiloconexion.execute(GET_Estado + "?id_pais=" + guardarIDpais + "&cadena=" + codificar(cadena), "2");
                    ciudad.setText("");
                    ciudad.setEnabled(false);
                } else {
                    ciudad.setText("");
                    ciudad.setEnabled(false);
                }

            }
        });

        estado.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same lookup as for country: the clicked name's index in estados_nombres picks
                // its ID from estado_array.
                guardarIDestado = estado_array.get(estados_nombres.indexOf((String) estado.getAdapter().getItem(position)));
                ciudad.setEnabled(true);
            }
        });

        ciudad.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // City has no else branch: empty text sends no request and leaves the current
                // suggestions in place.
                if(s.length() != 0){
                    String cadena = ciudad.getText().toString().trim();
                    hiloconexion = new Registrar1Fragment.ObtenerWebService();
                    hiloconexion.execute(GET_Ciudad + "?id_estado=" + guardarIDestado + "&cadena=" + codificar(cadena), "3");
                }
            }
        });


        ciudad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This is the last step of the chain; the city ID is only read later by Fragment1.
                guardarIDciudad = ciudad_array.get(ciudades_nombres.indexOf((String) ciudad.getAdapter().getItem(position)));
            }
        });

        return view;
    }

    // Encodes user text so it can be placed safely in a query string
    private static String codificar(String texto) {
        // Encodes as a form value, so "San José" becomes "San+Jos%C3%A9". Java platforms always
        // support UTF-8, so the fallback that returns the raw text is not reached in practice.
        try {
            return URLEncoder.encode(texto, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return texto;
        }
    }

    /**
     * Reads the static views at call time, so it needs onCreateView to have run first. The IDs
     * copied are whatever was last clicked, or empty strings.
     */
    public static void Fragment1(){
        aux_correo = correo.getText().toString().trim();
        id_pais = guardarIDpais;
        id_ciudad = guardarIDciudad;
        id_estado = guardarIDestado;
    }

    /**
     * Shows an indeterminate progress dialog and keeps it in progress.
     */
    public void barra(){
        progress = ProgressDialog.show(getContext(),"Cargando","Espera por favor...",true);
    }

    /**
     * params[0] is the full request URL and params[1] is the mode as text. As an inner class, the
     * task reaches the fragment's views, lists and getActivity.
     */
    @SuppressLint("StaticFieldLeak")
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        ArrayAdapter<String> adaptador;
        ArrayAdapter<String> adaptador2;
        ArrayAdapter<String> adaptador3;
        ArrayList<String> ids;
        ArrayList<String> nombres;
        /**
         * Stays 0 unless a 200 response was read and parsed all the way through. onPostExecute
         * uses it to tell which list to update, or whether to clear.
         */
        int aux = 0;

        @Override
        protected String doInBackground(String... params) {

            String cadena1 = params[0];
            // A mode other than 1, 2 or 3 fetches nothing and returns null, so aux stays 0 and the
            // default case runs.
            if(Integer.parseInt(params[1]) == 1){
                URL url;
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena1);
                    // Wrapping the connection lets Firebase Performance Monitoring record this
                    // request.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result2 = new StringBuilder();
                    // Any status other than 200 skips reading the body and leaves aux at 0.
                    if (statusCode == HttpURLConnection.HTTP_OK) {

                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;

                        while ((line = bufferedReader.readLine()) != null) {
                            result2.append(line);
                        }
                        bufferedReader.close();

                        // Expects a JSON object whose "Paises" array holds objects that each have
                        // string "ID" and "Nombre" fields. A missing key throws JSONException,
                        // which is caught below and leaves aux at 0.
                        JSONObject respJSON = new JSONObject(result2.toString());

                        JSONArray respuestaJSON = respJSON.getJSONArray("Paises");
                        nombres = new ArrayList<>();
                        // Filled apart and copied into pais_array in onPostExecute, on the UI thread,
                        // so the indices match the new suggestion list.
                        ids = new ArrayList<>();

                        for (int i = 0; i < respuestaJSON.length(); i++) {
                            ids.add(respuestaJSON.getJSONObject(i).getString("ID"));
                            nombres.add(respuestaJSON.getJSONObject(i).getString("Nombre"));
                        }

                        // The adapter is built on the background thread but attached to the view
                        // only in onPostExecute, on the UI thread.
                        adaptador = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, nombres);

                        // aux is set last, so an exception at any earlier step leaves it at 0.
                        aux = 1;
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The connection is released on every path, including after exceptions.
                    if (urlConnection != null) urlConnection.disconnect();
                }
                return "";
            } else if(Integer.parseInt(params[1]) == 2){
                URL url;
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena1);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result2 = new StringBuilder();
                    if (statusCode == HttpURLConnection.HTTP_OK) {

                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;

                        while ((line = bufferedReader.readLine()) != null) {
                            result2.append(line);
                        }
                        bufferedReader.close();

                        JSONObject respJSON = new JSONObject(result2.toString());

                        // Same parsing as the country branch, but it reads the "Estados" array.
                        JSONArray respuestaJSON = respJSON.getJSONArray("Estados");
                        nombres = new ArrayList<>();
                        ids = new ArrayList<>();

                        for (int i = 0; i < respuestaJSON.length(); i++) {
                            ids.add(respuestaJSON.getJSONObject(i).getString("ID"));
                            nombres.add(respuestaJSON.getJSONObject(i).getString("Nombre"));
                        }

                        adaptador2 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, nombres);

                        aux = 2;
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                return "";
            } else if(Integer.parseInt(params[1]) == 3){
                URL url;
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena1);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result2 = new StringBuilder();
                    if (statusCode == HttpURLConnection.HTTP_OK) {

                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;

                        while ((line = bufferedReader.readLine()) != null) {
                            result2.append(line);
                        }
                        bufferedReader.close();

                        JSONObject respJSON = new JSONObject(result2.toString());

                        // Same parsing again, here reading the "Ciudad" array.
                        JSONArray respuestaJSON = respJSON.getJSONArray("Ciudad");

                        nombres = new ArrayList<>();
                        ids = new ArrayList<>();

                        for (int i = 0; i < respuestaJSON.length(); i++) {
                            ids.add(respuestaJSON.getJSONObject(i).getString("ID"));
                            nombres.add(respuestaJSON.getJSONObject(i).getString("Nombre"));
                        }

                        adaptador3 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, nombres);

                        aux = 3;
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                return "";
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onCancelled(String s) {
                super.onCancelled(s);
            }

            @Override
            protected void onPostExecute(String s) {
                // Runs on the UI thread. On a failure in any mode, the default case removes the
                // state and city adapters and leaves the country adapter as it was.
                switch(aux) {
                    case 1:
                        // general now refers to this task's names list. The IDs are copied into
                        // the static list after clearing it, so entry i of both lists describes
                        // the same place.
                        general = nombres;
                        pais_array.clear();
                        pais_array.addAll(ids);
                        pais.setAdapter(adaptador);
                        break;
                    case 2:
                        estados_nombres = nombres;
                        estado_array.clear();
                        estado_array.addAll(ids);
                        estado.setAdapter(adaptador2);
                        break;
                    case 3:
                        ciudades_nombres = nombres;
                        ciudad_array.clear();
                        ciudad_array.addAll(ids);
                        ciudad.setAdapter(adaptador3);
                        break;
                    default:
                        ciudad.setAdapter(null);
                        estado.setAdapter(null);
                        break;
                }
            }
    }

}
