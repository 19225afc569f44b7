/*
 * Shows cancelled sales tickets for the database named by lista_cancelados.basedatos, loading them
 * through chained Volley POST requests. Creating the view requests the city list. Choosing a city
 * requests that city's clients, and choosing a client requests that client's cancelled tickets, so
 * each spinner's selection listener drives the next request. A swipe refresh loads cancelled
 * tickets with no client filter, and the search box loads tickets matching the typed folio. Every
 * loader writes into the one lisadatos list shown by adapterti, and tapping a row opens a popup
 * menu whose details item starts lista_detalles for that folio.
 */
package com.selnebex.adminposempresarial.Reporte_Ventas_Canceladas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.Adptadorticket;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosticket;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives row taps from Adptadorticket through onNoteClick; every adapter built in this class is
 * given this instance as its listener.
 */
public class lista_totales_canceladas extends Fragment implements Adptadorticket.OnNoteListener {
    /**
     * Static, so the city names are shared by all instances of this fragment; ObtenerCiudad clears
     * and refills them, and ObtenerClientes reads the selected city from here by spinner position.
     */
    public static ArrayList<String> ciudaad = new ArrayList<>();
    /**
     * Client aliases shown by the client spinner, kept index for index with clientesid;
     * ObtenerCiudad and ObtenerClientes clear both lists together.
     */
    public static ArrayList<String> general = new ArrayList<>();
    public String e;
    /**
     * Filled only by ObtenerWebService, with one account per parsed ticket; nombreArray gets the
     * matching label at the same index.
     */
    private final ArrayList<String> idArray = new ArrayList<>();
    private final ArrayList<String> nombreArray = new ArrayList<>();
    /**
     * The single list behind every adapter made here; loaders clear or refill it and then set
     * adapterti on the RecyclerView, so shown rows change through this list.
     */
    private final ArrayList<datosticket> lisadatos = new ArrayList<>();
    /**
     * Client IDs in the same order as general, so one client spinner position indexes both.
     */
    private final ArrayList<String> clientesid = new ArrayList<>();
    private RecyclerView lista;
    /**
     * Folio of the last tapped row, stored by onNoteClick together with listaPosicion and read
     * when the popup's details item is chosen.
     */
    private String cuenta;
    private Activity activity;
    /**
     * Reused for whichever spinner was filled last; each load builds a fresh ArrayAdapter here
     * before setting it on its spinner.
     */
    private ArrayAdapter<String> adaptadorSpinner;
    private SwipeRefreshLayout swipe;
    private EditText txtBuscar;
    private Adptadorticket adapterti;
    private Spinner ciudad, clientes;
    private LinearLayout LLClientesc;
    private int listaPosicion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_lista_total_canceladas, container, false);
        // Kept for the request callbacks, toasts, dialogs and adapters created after this method
        // returns; getActivity gives null if the fragment is not attached.
        activity = getActivity();
        lista = v.findViewById(R.id.folios_lista_cancelados);
        ciudad = v.findViewById(R.id.ciudad);
        // One column, so rows stack vertically like a plain list.
        lista.setLayoutManager(new GridLayoutManager(activity, 1));
        clientes = v.findViewById(R.id.clientes);
        swipe = v.findViewById(R.id.refresh_lista_canceladas);
        Button buscar = v.findViewById(R.id.search);
        txtBuscar = v.findViewById(R.id.txt_buscar);
        LLClientesc = v.findViewById(R.id.LLClientesc);

        // Built before any data arrives so the loaders can attach it once lisadatos is filled;
        // ObtenerCiudad and cargar replace it with an adapter over the same list.
        adapterti = new Adptadorticket(activity, lisadatos, this);
        // Pulling to refresh drops any typed folio and reloads the unfiltered cancelled tickets;
        // ObtenerTickets stops the indicator when its request ends.
        swipe.setOnRefreshListener(() -> {
            txtBuscar.setText("");
            ObtenerTickets();
        });
        // Only the keyboard's search action is consumed by returning true; any other action
        // returns false so the field keeps its default handling. An empty box shows a toast and
        // sends no request.
        txtBuscar.setOnEditorActionListener((v1, actionId, event) -> {
            boolean composicion = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!txtBuscar.getText().toString().isEmpty()) {
                    ObtenerDatos();
                    hideKeyboard();
                } else {
                    Toast.makeText(activity, "No se ingreso el folio", Toast.LENGTH_SHORT).show();
                }
                composicion = true;
            }
            return composicion;
        });
        // Same check as the keyboard search: a request is sent only when the box holds text.
        buscar.setOnClickListener(view -> {
            if (!txtBuscar.getText().toString().isEmpty()) {
                ObtenerDatos();
                hideKeyboard();
            } else {
                Toast.makeText(activity, "No se ingreso el folio", Toast.LENGTH_SHORT).show();
            }
        });
        // A city change, or a spinner left with no selection, reloads the client list. Setting the
        // adapter in ObtenerCiudad gives the spinner its initial selection, which is reported here
        // and starts the client load.
        ciudad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ObtenerClientes();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                ObtenerClientes();
            }
        });
        // Filling the client spinner in ObtenerClientes likewise reports its initial client here,
        // so a city change ends with that client's tickets requested.
        clientes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Cleared before the request so tickets of the previously selected client never
                // mix with the new ones; the shown list is told at once.
                lisadatos.clear();
                if (lista.getAdapter() != null) {
                    lista.getAdapter().notifyDataSetChanged();
                }
                ObtenerTicketsClientes();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Dismissed once the city list is parsed or fails, or by a later client or ticket response.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

        // Starts the chain: cities, then clients of the selected city, then that client's tickets.
        ObtenerCiudad();
        return v;
    }

    /**
     * Hides the soft keyboard through the search box's window token once a search has been sent.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(txtBuscar.getWindowToken(), 0);
    }

    /**
     * Loads the city names into ciudaad and the city spinner. The client lists are cleared here as
     * well, so they hold nothing from an earlier load until ObtenerClientes refills them.
     */
    private void ObtenerCiudad() {
        clientesid.clear();
        general.clear();
        ciudaad.clear();

        StringRequest requestcategoria = new StringRequest(Request.Method.POST, "https://www.backend.example/wbsEmpresarial/Clientes_Ciudad.php",
                cource -> {
                    JSONArray response;
                    try {
                        // Expects an object whose "Ciudad" array holds items with a
                        // "Fis_Municipio" string; a missing key or wrong type throws
                        // JSONException, which is caught below and leaves the spinner without a
                        // new adapter.
                        response = new JSONObject(cource).getJSONArray("Ciudad");

                        for (int i = 0; i < response.length(); i++) {
                            JSONObject ser = response.getJSONObject(i);
                            ciudaad.add(ser.getString("Fis_Municipio"));
                        }

                        adaptadorSpinner = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, ciudaad);
                        ciudad.setAdapter(adaptadorSpinner);
                        // Recreated over the same lisadatos list; the RecyclerView shows it only
                        // after a ticket loader calls setAdapter.
                        adapterti = new Adptadorticket(activity, lisadatos, this);
                        DialogUtils.dismissProgressDialog(activity);

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        DialogUtils.dismissProgressDialog(activity);
                    }

                }, error -> {
            Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show();
            DialogUtils.dismissProgressDialog(activity);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", lista_cancelados.basedatos);
                return params;
            }

        };
        VolleySingleton.getInstance(activity).addToRequestQueue(requestcategoria);

    }


    @Override
    public void onNoteClick(int posicion, View a) {
        cuenta = lisadatos.get(posicion).getFolio();
        listaPosicion = posicion;
        PopupMenu popupMenu = new PopupMenu(activity, a);
        popupMenu.getMenuInflater().inflate(R.menu.menu_cancelados, popupMenu.getMenu());
        // Only the details item is handled and returns true; any other item returns false. The
        // intent carries an empty "fecha", the row position, the database name and the folio.
        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.Detalles_Cancelados) {
                Intent intent = new Intent(activity, lista_detalles.class);
                intent.putExtra("fecha", "");
                intent.putExtra("posicion", listaPosicion);
                intent.putExtra("basedatos", lista_cancelados.basedatos);
                intent.putExtra("folio", cuenta);
                startActivity(intent);
                return true;
            } else {
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Replaces adapterti with a new adapter over lisadatos without attaching it, so
     * lista.setAdapter is still needed to show it; ObtenerWebService calls it after parsing.
     */
    public void cargar() {
        adapterti = new Adptadorticket(activity, lisadatos, this);
    }

    /**
     * Looks up tickets by the typed folio and replaces lisadatos with the matches.
     */
    private void ObtenerDatos() {
        StringRequest requesbuscar = new StringRequest(
                Request.Method.POST, "https://www.backend.example/wbsEmpresarial/buscar_ticket_cancelar_detallado.php",
                response -> {

                    JSONArray json;
                    try {
                        // Cleared before parsing, so earlier rows are dropped even if parsing then
                        // fails.
                        lisadatos.clear();
                        json = new JSONObject(response).getJSONArray("insertar");
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject ser = json.getJSONObject(i);
                            // Payment form code: "10" becomes "Credito" and "11" becomes
                            // "Contado"; a null or absent value, or any other code, leaves an
                            // empty label. Example: Forma_Pago "11" gives pago "Contado".
                            String pago = "";
                            if (!ser.isNull("Forma_Pago")) {
                                if (ser.getString("Forma_Pago").equals("10")) {
                                    pago = "Credito";
                                } else if (ser.getString("Forma_Pago").equals("11")) {
                                    pago = "Contado";
                                }
                            }

                            // Fecha is a nested object whose "date" string is used as is. Unlike
                            // the other fields it has no null guard, so a row without it throws,
                            // ends parsing, and keeps only the rows added before it. Other null
                            // fields become empty strings.
                            datosticket DatosTicket = new datosticket(
                                    json.getJSONObject(i).getJSONObject("Fecha").getString("date"),
                                    ser.isNull("Cuenta") ? "" : ser.getString("Cuenta"),
                                    ser.isNull("Alias") ? "" : ser.getString("Alias"),
                                    ser.isNull("Factura_Folio") ? "" : ser.getString("Factura_Folio"),
                                    ser.isNull("Factura") ? "" : ser.getString("Factura"),
                                    pago,
                                    ser.isNull("Usuario") ? "" : ser.getString("Usuario")
                            );
                            lisadatos.add(DatosTicket);
                        }
                        // Setting the adapter again makes the RecyclerView rebind from lisadatos,
                        // which is how the new rows appear.
                        lista.setAdapter(adapterti);
                        DialogUtils.dismissProgressDialog(activity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Any JSON failure, including a missing "insertar" array, is reported to
                        // the user as no results.
                        Toast.makeText(activity, "No hubo resultados", Toast.LENGTH_SHORT).show();
                        DialogUtils.dismissProgressDialog(activity);
                    }

                }, error -> Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show()) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // This endpoint gets the database under "BaseDatos", while the other requests use
                // "basedatos".
                params.put("BaseDatos", lista_cancelados.basedatos);
                // The folio is trimmed and read when Volley builds the body; "Liquidada" is always
                // sent as "3".
                params.put("Cuenta", txtBuscar.getText().toString().trim());
                params.put("Liquidada", "3");
                return params;
            }

        };

        VolleySingleton.getInstance(activity).addToRequestQueue(requesbuscar);
    }

    /**
     * Loads the clients of the selected city into clientesid and general, index for index, and
     * sets them on the client spinner.
     */
    private void ObtenerClientes() {
        clientesid.clear();
        general.clear();
        StringRequest requesbuscar = new StringRequest(Request.Method.POST,
                "https://www.backend.example/wbsEmpresarial/Buscar_Clientes.php",
                response -> {
                    JSONArray json;
                    try {
                        json = new JSONObject(response).getJSONArray("Clientes");
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject ser = json.getJSONObject(i);
                            // A null ID or Alias is stored as an empty string rather than skipped,
                            // so both lists keep the same length and order.
                            clientesid.add(ser.isNull("ID") ? "" : ser.getString("ID"));
                            general.add(ser.isNull("Alias") ? "" : ser.getString("Alias"));
                        }
                        adaptadorSpinner = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, general);
                        clientes.setAdapter(adaptadorSpinner);
                        DialogUtils.dismissProgressDialog(activity);
                    } catch (JSONException e) {
                        Toast.makeText(activity, "No Hay Clientes", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                }, error -> {
            Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show();
            DialogUtils.dismissProgressDialog(activity);
        }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", lista_cancelados.basedatos);
                // The city comes from ciudaad at the spinner's current position when Volley builds
                // the body, not when this method ran.
                params.put("municipio", ciudaad.get(ciudad.getSelectedItemPosition()));
                return params;
            }

        };
        VolleySingleton.getInstance(activity).addToRequestQueue(requesbuscar);
    }


    /**
     * Loads every cancelled ticket for the database, with no city or client filter; swipe refresh
     * calls it.
     */
    private void ObtenerTickets() {

        // Cleared and announced before the request, so the list is blank while loading and holds
        // no rows from an earlier load.
        lisadatos.clear();
        if (lista.getAdapter() != null) {
            lista.getAdapter().notifyDataSetChanged();
        }

        StringRequest requestcategoria = new StringRequest(Request.Method.POST, "https://www.backend.example/wbsEmpresarial/select_cuentas_canceladas_detallado.php",
                cource -> {
                    JSONArray response;
                    try {
                        // Rows have the same format as in the search response, but they come under
                        // the "Folio" array.
                        response = new JSONObject(cource).getJSONArray("Folio");

                        for (int i = 0; i < response.length(); i++) {
                            JSONObject ser = response.getJSONObject(i);
                            String pago = "";
                            if (!ser.isNull("Forma_Pago")) {
                                if (ser.getString("Forma_Pago").equals("10")) {
                                    pago = "Credito";
                                } else if (ser.getString("Forma_Pago").equals("11")) {
                                    pago = "Contado";
                                }
                            }

                            datosticket DatosTicket = new datosticket(
                                    response.getJSONObject(i).getJSONObject("Fecha").getString("date"),
                                    ser.isNull("Cuenta") ? "" : ser.getString("Cuenta"),
                                    ser.isNull("Alias") ? "" : ser.getString("Alias"),
                                    ser.isNull("Factura_Folio") ? "" : ser.getString("Factura_Folio"),
                                    ser.isNull("Factura") ? "" : ser.getString("Factura"),
                                    pago,
                                    ser.isNull("Usuario") ? "" : ser.getString("Usuario")
                            );

                            lisadatos.add(DatosTicket);
                        }

                        lista.setAdapter(adapterti);
                        DialogUtils.dismissProgressDialog(activity);
                        // The refresh indicator is stopped here, or when the request fails.
                        swipe.setRefreshing(false);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        Toast.makeText(activity, "No hubo resultados", Toast.LENGTH_SHORT).show();
                        DialogUtils.dismissProgressDialog(activity);
                        swipe.setRefreshing(false);
                    }

                }, error -> {
            Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show();
            DialogUtils.dismissProgressDialog(activity);
            swipe.setRefreshing(false);
        }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", lista_cancelados.basedatos);
                return params;
            }

        };
        VolleySingleton.getInstance(activity).addToRequestQueue(requestcategoria);

    }

    /**
     * Loads the cancelled tickets of the client chosen in the client spinner; the selection
     * listener has already emptied lisadatos for it.
     */
    private void ObtenerTicketsClientes() {
        final String cliente = clientesid.get(clientes.getSelectedItemPosition());

        StringRequest requestcategoria = new StringRequest(Request.Method.POST, "https://www.backend.example/wbsEmpresarial/select_tickets_clientes_cancelados_post.php",
                cource -> {
                    JSONArray response;
                    try {
                        response = new JSONObject(cource).getJSONArray("Folio");

                        for (int i = 0; i < response.length(); i++) {
                            JSONObject ser = response.getJSONObject(i);

                            String pago = "";
                            if (!ser.isNull("Forma_Pago")) {
                                if (ser.getString("Forma_Pago").equals("10")) {
                                    pago = "Credito";
                                } else if (ser.getString("Forma_Pago").equals("11")) {
                                    pago = "Contado";
                                }
                            }

                            datosticket DatosTicket = new datosticket(
                                    response.getJSONObject(i).getJSONObject("Fecha").getString("date"),
                                    ser.isNull("Cuenta") ? "" : ser.getString("Cuenta"),
                                    ser.isNull("Alias") ? "" : ser.getString("Alias"),
                                    ser.isNull("Factura_Folio") ? "" : ser.getString("Factura_Folio"),
                                    ser.isNull("Factura") ? "" : ser.getString("Factura"),
                                    pago,
                                    ser.isNull("Usuario") ? "" : ser.getString("Usuario")
                            );

                            lisadatos.add(DatosTicket);
                        }

                        // The block LLClientesc is shown once the response parses, then shown or
                        // hidden again by the emptiness check below.
                        LLClientesc.setVisibility(View.VISIBLE);
                        lista.setAdapter(adapterti);
                        DialogUtils.dismissProgressDialog(activity);
                        swipe.setRefreshing(false);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    // Runs after both a parsed response and a parse failure. Because the list was
                    // emptied before the request, an empty list here means no rows were read, and
                    // the client block is hidden.
                    if (lisadatos.isEmpty()) {
                        Toast.makeText(activity, "El cliente no cuenta con ventas canceladas", Toast.LENGTH_SHORT).show();
                        LLClientesc.setVisibility(View.GONE);
                    } else {
                        LLClientesc.setVisibility(View.VISIBLE);
                        lista.setAdapter(adapterti);
                        DialogUtils.dismissProgressDialog(activity);
                        swipe.setRefreshing(false);
                    }

                }, error -> {
            Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show();
            DialogUtils.dismissProgressDialog(activity);
            swipe.setRefreshing(false);
        }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", lista_cancelados.basedatos);
                // cliente was read by client spinner position from clientesid, which runs parallel
                // to general, when the request was made.
                params.put("cliente", cliente);
                return params;
            }

        };
        VolleySingleton.getInstance(activity).addToRequestQueue(requestcategoria);
    }


    /**
     * Fetches tickets with a plain GET inside an AsyncTask instead of Volley. It takes two
     * arguments: the URL and a mode string.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        ArrayAdapter<String> cuentas_adap;
        /**
         * Set to 1 only when a 200 response is parsed; onPostExecute attaches the adapter only in
         * that case.
         */
        int aux = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {

            if (aux == 1) {
                lista.setAdapter(adapterti);
            }
            DialogUtils.dismissProgressDialog(activity);
            swipe.setRefreshing(false);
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
        protected String doInBackground(String... arrayparam) {
            String ttt = arrayparam[0];
            String pk = arrayparam[1];
            URL url;

            // Only mode 1 fetches; any other number skips the request and returns null, and a
            // non-numeric mode throws NumberFormatException from parseInt.
            if (Integer.parseInt(pk) == 1) {
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(ttt);
                    // The connection is wrapped by Firebase Performance Monitoring. The User-Agent
                    // header is set before getResponseCode, which sends the request.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    // Any status other than 200 skips parsing and leaves the lists and aux
                    // unchanged.
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        // Lines are joined without line breaks; the JSON parser does not need
                        // them.
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        bufferedReader.close();

                        JSONObject objetc1 = new JSONObject(result.toString());

                        JSONArray jsonArray = objetc1.getJSONArray("Folio");

                        // The three lists are cleared only after the body parses and has a "Folio"
                        // array, so a failed fetch keeps the previous rows.
                        idArray.clear();
                        nombreArray.clear();
                        lisadatos.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            idArray.add(jsonArray.getJSONObject(i).getString("Cuenta"));

                            // Only the date and the account are passed, through the two-argument
                            // datosticket constructor.
                            datosticket DatosTicket = new datosticket(
                                    jsonArray.getJSONObject(i).getJSONObject("Fecha").getString("date"),
                                    jsonArray.getJSONObject(i).getString("Cuenta")
                            );
                            lisadatos.add(DatosTicket);

                            // Label example: Cuenta "A1" with date "D" gives "Folio: A1 Fecha: D".
                            nombreArray.add("Folio: " + jsonArray.getJSONObject(i).getString("Cuenta") + " Fecha: " + jsonArray.getJSONObject(i).getJSONObject("Fecha").getString("date"));
                        }
                        cargar();
                        aux = 1;
                    }

                } catch (JSONException | IOException e) {

                    e.printStackTrace();
                } finally {
                    // Runs in every case, including after an exception, so the connection is
                    // always released.
                    if (urlConnection != null) urlConnection.disconnect();
                }
                // Returns "" for mode 1 even when the fetch or parsing failed; aux, not this
                // result, tells onPostExecute whether data arrived.
                return "";
            }


            return null;
        }


    }
}
