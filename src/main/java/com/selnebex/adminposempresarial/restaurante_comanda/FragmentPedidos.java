/*
 * Collects each diner's order for the selected table and, on confirm, sends it to a web service
 * and then alerts the kitchen. Orders come in from the cart through añadirPedido and are kept in
 * the persona list. Each order is numbered by a counter that moves above the highest number in
 * use, and a row's popup menu renumbers, edits or removes it. Confirming runs ObtenerWebService in
 * mode 1, which creates the order, posts one detail per product and records the product ids in
 * productosAux. On success, onPostExecute clears the list and starts a second run in mode 2, which
 * fetches the cooks' tokens for those products, posts a notification for each token, and then
 * clears the shared lists.
 */
package com.selnebex.adminposempresarial.restaurante_comanda;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.Adaptador_CuentasPersonas;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.CarritoComandas;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.CuentasPersonas;
import com.selnebex.adminposempresarial.Dialogo.DialogPersonasPedidos;
import com.selnebex.adminposempresarial.R;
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
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosted as the "Pedidos" page of RestauranteComandas. It is also the click listener for its own
 * adapter, so row taps arrive in productosClick.
 */
public class FragmentPedidos extends Fragment implements Adaptador_CuentasPersonas.cuentasPersonasListener {


    private TextView texto;
    private FloatingActionButton confirmar;
    /**
     * Not read anywhere in this class; the orders live in persona.
     */
    private ArrayList<CarritoComandas> pedido;
    private GridLayoutManager manager;

    //variables
    private String idmesa = "", mesa = "";


    //recycler
    private RecyclerView personas;
    private Adaptador_CuentasPersonas adaptador;

    //webservice
    private String usuario, basedatos;

    /**
     * One entry per diner. Its number comes from getPersona, not from its position in the list,
     * and it holds that diner's products.
     */
    private ArrayList<CuentasPersonas> persona = new ArrayList<>();

    /**
     * Filled by the mode 2 request and read by the notification loop in the same run, then cleared
     * in onPostExecute.
     */
    private ArrayList<String> tokens = new ArrayList<>();

    /**
     * Replaced each time cargar runs, so onPostExecute dismisses whichever dialog was shown last.
     */
    private ProgressDialog progress;

    private ObtenerWebService hiloconexion;

    /**
     * The number the next added diner will get. añadirPedido may raise it, and eliminarPedido
     * lowers or resets it.
     */
    private int personaContador = 1;

    /**
     * The system uses this constructor when it recreates the fragment, so usuario and basedatos
     * are then taken from the saved bundle in onCreateView.
     */
    public FragmentPedidos() {
    }

    public FragmentPedidos(String usuario, String basedatos) {
        this.usuario = usuario;
        this.basedatos = basedatos;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the values survive recreation through the no-argument constructor.
        outState.putString("usuario", usuario);
        outState.putString("basedatos", basedatos);
    }

    /**
     * Base address; each endpoint below is this prefix plus a script name.
     */
    private String ip = "https://www.comandas-servicio.example/wbsEmpresarial/";

    private String crearComanda = ip + "CrearComanda.php";

    private String comandaDetalles = ip + "CrearComandaDetalles.php";

    private String obtenerCocineros = ip + "ObtenerTokensCocineros.php";

    private String notificacionesCocina = ip + "notificacionCocineros.php";

    /**
     * Product ids of every detail sent in mode 1, kept so mode 2 can ask which cooks handle them.
     * Duplicates are kept, so a product ordered twice is queried twice.
     */
    private ArrayList<String> productosAux = new ArrayList<>();

    /**
     * texto is only assigned in onCreateView, so this must not be called before the view has been
     * created.
     */
    public void setMesa(String id, String nombre) {
        idmesa = id;
        mesa = nombre;
        texto.setText("Mesa seleccionada: " + mesa);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only set when the fragment is being restored; a fresh fragment keeps the values from its
        // constructor.
        if (savedInstanceState != null) {
            usuario = savedInstanceState.getString("usuario");
            basedatos = savedInstanceState.getString("basedatos");
        }
        // Inflate the layout for this fragment
        View vista = inflater.inflate(R.layout.fragment_restaurante_pedidos, container, false);

        texto = vista.findViewById(R.id.mesa);
        confirmar = vista.findViewById(R.id.enviar);
        personas = vista.findViewById(R.id.personas);

        confirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both a diner's order and a table are required. The task's parameters are the
                // URL, mode "1", client "0", table id, user and database, and doInBackground reads
                // them in that order.
                if (!persona.isEmpty()){
                    if (!mesa.isEmpty()){
                        cargar();
                        hiloconexion = new ObtenerWebService();
                        hiloconexion.execute(crearComanda, "1", "0", idmesa, usuario, basedatos);
                    } else {
                        Toast.makeText(getActivity(), "seleccione una mesa", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "añada un pedido por lo menos", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A grid with one column, so each diner's order takes a full row.
        manager = new GridLayoutManager(getActivity(), 1);
        personas.setLayoutManager(manager);

        return vista;
    }

    public void cargar(){
        // Indeterminate, and this overload makes it non-cancelable, so the user waits until
        // onPostExecute dismisses it.
        progress = ProgressDialog.show(getActivity(), "Cargando", "Espera por favor...", true);
    }

    public void añadirPedido(ArrayList<CarritoComandas> pedido){

        // Moves the counter above the highest number in use. With diners 1 and 4 and a counter of
        // 3, diner 4 passes the check and the counter becomes 5, so the new diner is 5 and the
        // counter ends at 6.
        if (!persona.isEmpty()){
            for (int i = 0; i < persona.size(); i++){
                if (personaContador <= persona.get(i).getPersona()){
                    personaContador = persona.get(i).getPersona() + 1;
                }
            }
        }

        persona.add(new CuentasPersonas(personaContador, pedido));
        // A fresh adapter is built after every change instead of notifying the old one, which
        // redraws the whole list.
        adaptador = new Adaptador_CuentasPersonas(getActivity(), persona, this);
        personas.setAdapter(adaptador);

        Toast.makeText(getActivity(), "Pedido añadido a la persona " + personaContador, Toast.LENGTH_SHORT).show();
        personaContador = personaContador + 1;

        // Empties the cart for the next diner, then shows page 3, which is "Pedidos" in the order
        // RestauranteComandas adds its pages.
        RestauranteComandas.fragmentComandaCarrito.limpiarCarrito();
        RestauranteComandas.pager.setCurrentItem(3);
    }

    /**
     * Reached from DialogPersonasPedidos through the activity's personaPedido. Nothing stops two
     * diners from sharing a number, but añadirPedido still picks one above the highest.
     */
    public void cambiarPersona(int newC, int posicion){
        persona.get(posicion).setPersona(newC);
        adaptador = new Adaptador_CuentasPersonas(getActivity(), persona, this);
        personas.setAdapter(adaptador);
    }

    @Override
    public void productosClick(final int position, View view) {
        // position is the row's index in persona, and each menu action uses it.
        PopupMenu popup = new PopupMenu(getActivity(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_restaurant_pedidos, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener (){
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.personas:

                        // The dialog gets the whole list and sends its choice back through the
                        // activity to cambiarPersona.
                        DialogPersonasPedidos dialog = new DialogPersonasPedidos(position, persona);
                        dialog.show(getFragmentManager(), "Dialog personas");

                        return true;
                    case R.id.eliminar:
                        eliminarPedido(position);
                        return true;

                    case R.id.modificar:

                        // Hands that diner's own product list and its position to the cart, so the
                        // cart can edit it in place.
                        ArrayList<CarritoComandas> modificar = persona.get(position).getobjetoContenido();

                        RestauranteComandas.fragmentComandaCarrito.modificarPedido(modificar, position);

                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.show();
    }

    public void eliminarPedido(int i){

        // Removes by position. A position outside the list throws IndexOutOfBoundsException.
        persona.remove(i);

        if (persona.isEmpty()){
            // With no diners left, numbering restarts at 1 and the list is emptied by removing the
            // adapter.
            personaContador = 1;
            personas.setAdapter(null);
        } else {
            adaptador = new Adaptador_CuentasPersonas(getActivity(), persona, this);
            personas.setAdapter(adaptador);
            // With diners 1, 2 and 3 and a counter of 4, deleting 3 gives 3, which is free again.
            // Deleting 1 instead also gives 3, but the next añadirPedido sees diner 3 and moves
            // the counter to 4.
            personaContador = personaContador - 1;
        }

    }

    /**
     * Runs the order's network calls off the UI thread. Mode 1 is params[1] = "1" (create the
     * order and its details) and mode 2 is "2" (notify the cooks), and aux passes the mode on to
     * onPostExecute.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        /**
         * Holds the message returned when the order is created; it is sent as the "comanda" of
         * every detail. An empty value means creation failed.
         */
        String comandaWebService = "";
        ArrayList<CarritoComandas> auxiliar;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // Always the endpoint URL. The remaining parameters depend on the mode: mode 1 sends
            // client, table, user and database, and mode 2 sends only the database.
            String cadena = params[0];
            URL url = null;
            String result = "";


                if(Integer.parseInt(params[1])  == 1){

                    HttpURLConnection connection = null;
                    try {
                        // Creamos la URL
                        url = new URL(cadena);

                        // Abrimos la conexión
                        connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        // Each request is a JSON POST: the body is written to the output stream
                        // and the reply is read only on HTTP 200.
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        connection.setUseCaches (false);
                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.setRequestProperty("Accept", "application/json");
                        connection.connect();
                        JSONObject jsonObj = new JSONObject();

                        // Añadir datos al JSON
                        jsonObj.put("cliente",params[2]);
                        jsonObj.put("mesa",params[3]);
                        jsonObj.put("usuario", params[4]);
                        jsonObj.put("basedatos",params[5]);

                        OutputStream outputStream = connection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(
                                new OutputStreamWriter(outputStream, "UTF-8"));
                        writer.write(jsonObj.toString());
                        writer.flush();
                        writer.close();

                        // Sends the request and waits for the reply. Any status other than 200
                        // leaves comandaWebService empty, so the details are skipped and the run
                        // reports an error.
                        int HttpResult = connection.getResponseCode();

                        StringBuilder sb = new StringBuilder();

                        if (HttpResult == HttpURLConnection.HTTP_OK) {
                            BufferedInputStream buff = new BufferedInputStream(connection.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(buff));
                            String line;

                            while ((line = reader.readLine()) != null) {
                                sb.append(line);
                            }
                            reader.close();

                            JSONObject Jobject = new JSONObject(sb.toString());
                            JSONArray Jarray = Jobject.getJSONArray("Comanda");

                            // Keeps the Mensaje of the last element. An empty "Comanda" array
                            // leaves the value empty, which counts as a failure.
                            for (int i = 0; i < Jarray.length(); i++) {


                                comandaWebService = Jarray.getJSONObject(i).getString("Mensaje");

                            }
                        }

                    } catch (MalformedURLException e) {
                        // Exceptions are printed and swallowed, so any failure here ends in the
                        // empty-message path below.
                        e.printStackTrace();

                    } catch (IOException e) {
                        e.printStackTrace();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs whether the request succeeded or threw, so each connection is
                        // closed before the next one opens.
                        if (connection != null) connection.disconnect();
                    }


                    // Details are only sent once the order exists. One request goes out per
                    // product per diner, so diners with 3 products and 1 product give 4 requests.
                    if (!comandaWebService.isEmpty()){

                        // Se envía cada producto de cada persona como detalle de la comanda
                        for (int i = 0; i < persona.size(); i++){

                            auxiliar = persona.get(i).getobjetoContenido();

                            for (int y = 0; y < auxiliar.size(); y++){
                                try {
                                    // Creamos la URL
                                    url = new URL(comandaDetalles);

                                    // Abrimos la conexión
                                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                                    connection.setDoInput(true);
                                    connection.setDoOutput(true);
                                    connection.setUseCaches (false);
                                    connection.setRequestProperty("Content-Type", "application/json");
                                    connection.setRequestProperty("Accept", "application/json");
                                    connection.connect();

                                    JSONObject jsonObj = new JSONObject();

                                    // Añadir datos al JSON
                                    jsonObj.put("comanda", comandaWebService);
                                    // Sends the diner's assigned number, not the position in the
                                    // list.
                                    jsonObj.put("persona", persona.get(i).getPersona());
                                    jsonObj.put("cantidad", auxiliar.get(y).getCantidad());
                                    jsonObj.put("producto", auxiliar.get(y).getId());

                                    // Recorded before the reply is known, so mode 2 also asks
                                    // about products whose detail request failed.
                                    productosAux.add(""+auxiliar.get(y).getId());

                                    // Example: cantidad 3 and precio "12.50" give 37.5, sent as
                                    // "37.50", with a point whatever the device's language.
                                    double importe = auxiliar.get(y).getCantidad() * Double.parseDouble(auxiliar.get(y).getPrecio());

                                    jsonObj.put("importe", String.format(Locale.US, "%.2f", importe));
                                    jsonObj.put("descripcion",auxiliar.get(y).getDescripcion());
                                    jsonObj.put("observaciones", auxiliar.get(y).getObservaciones());
                                    jsonObj.put("basedatos", basedatos);
                                    // The price goes out as the same string importe was parsed
                                    // from.
                                    jsonObj.put("precio", auxiliar.get(y).getPrecio());

                                    OutputStream outputStream = connection.getOutputStream();
                                    BufferedWriter writer = new BufferedWriter(
                                            new OutputStreamWriter(outputStream, "UTF-8"));
                                    writer.write(jsonObj.toString());
                                    writer.flush();
                                    writer.close();

                                    int HttpResult = connection.getResponseCode();

                                    StringBuilder sb = new StringBuilder();

                                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                                        BufferedInputStream buff = new BufferedInputStream(connection.getInputStream());
                                        BufferedReader reader = new BufferedReader(new InputStreamReader(buff));
                                        String line;

                                        while ((line = reader.readLine()) != null) {
                                            sb.append(line);
                                        }
                                        reader.close();

                                        JSONObject Jobject = new JSONObject(sb.toString());
                                        JSONArray Jarray = Jobject.getJSONArray("Comanda");

                                        for (int w = 0; w < Jarray.length(); w++) {

                                            // result ends as the Mensaje of the last detail that
                                            // answered HTTP 200, or the error text if none did.
                                            result = Jarray.getJSONObject(w).getString("Mensaje");

                                        }
                                    }

                                } catch (MalformedURLException e) {
                                    // A failed detail is printed and the loop moves on to the next
                                    // product; nothing is retried.
                                    e.printStackTrace();

                                } catch (IOException e) {
                                    e.printStackTrace();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (connection != null) connection.disconnect();
                                }

                        }

                        // No detail answered, so the order is kept to be sent again.
                        if (result.isEmpty()) result = "hubo un error";
                    }
                } else {

                    // Reached when creating the order produced no message.
                    result = "hubo un error";

                }

                // Set at the end of the mode 1 branch so onPostExecute takes its first case.
                aux = 1;

            } else if (Integer.parseInt(params[1]) == 2){

                // One request per recorded product id, all sent to the URL passed in params[0].
                for (int i = 0; i < productosAux.size(); i++){
                    HttpURLConnection connection = null;
                    try {
                        // Creamos la URL
                        url = new URL(cadena);

                        // Abrimos la conexión
                        connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        connection.setUseCaches (false);
                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.setRequestProperty("Accept", "application/json");
                        connection.connect();
                        JSONObject jsonObj = new JSONObject();

                        // Añadir datos al JSON
                        jsonObj.put("BaseDatos", params[2]);
                        jsonObj.put("producto", productosAux.get(i));

                        OutputStream outputStream = connection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(
                                new OutputStreamWriter(outputStream, "UTF-8"));
                        writer.write(jsonObj.toString());
                        writer.flush();
                        writer.close();

                        int HttpResult = connection.getResponseCode();

                        StringBuilder sb = new StringBuilder();

                        if (HttpResult == HttpURLConnection.HTTP_OK) {
                            BufferedInputStream buff = new BufferedInputStream(connection.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(buff));
                            String line;

                            while ((line = reader.readLine()) != null) {
                                sb.append(line);
                            }
                            reader.close();

                            JSONObject Jobject = new JSONObject(sb.toString());
                            // The reply lists the tokens under "Monitor". Tokens are appended
                            // without checking for repeats, so a cook returned for two products is
                            // notified twice.
                            JSONArray Jarray = Jobject.getJSONArray("Monitor");

                            for (int y = 0; y < Jarray.length(); y++) {


                                tokens.add(Jarray.getJSONObject(y).getString("token"));

                            }
                        }

                    } catch (MalformedURLException e) {
                        e.printStackTrace();

                    } catch (IOException e) {
                        e.printStackTrace();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        if (connection != null) connection.disconnect();
                    }
                }

                // With no tokens at all, nobody is notified and the message tells the user that no
                // cooks were found.
                if (!tokens.isEmpty()){
                   for (int i = 0; i < tokens.size(); i++){

                       HttpURLConnection connection = null;
                       try {
                           // Creamos la URL
                           url = new URL(notificacionesCocina);

                           // Abrimos la conexión
                           connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                           // One notification request per token, carrying only the token.
                           connection.setDoInput(true);
                           connection.setDoOutput(true);
                           connection.setUseCaches (false);
                           connection.setRequestProperty("Content-Type", "application/json");
                           connection.setRequestProperty("Accept", "application/json");
                           connection.connect();
                           JSONObject jsonObj = new JSONObject();

                           // Añadir datos al JSON
                           jsonObj.put("Token", tokens.get(i));

                           OutputStream outputStream = connection.getOutputStream();
                           BufferedWriter writer = new BufferedWriter(
                                   new OutputStreamWriter(outputStream, "UTF-8"));
                           writer.write(jsonObj.toString());
                           writer.flush();
                           writer.close();

                           int HttpResult = connection.getResponseCode();

                           StringBuilder sb = new StringBuilder();

                           // The reply is read but not parsed, so a failed notification does not
                           // change the result.
                           if (HttpResult == HttpURLConnection.HTTP_OK){
                               BufferedInputStream buff = new BufferedInputStream(connection.getInputStream());
                               BufferedReader reader = new BufferedReader(new InputStreamReader(buff));
                               String line;

                               while ((line = reader.readLine()) != null) {
                                   sb.append(line);
                               }
                               reader.close();
                           }

                       } catch (MalformedURLException e) {
                           e.printStackTrace();

                       } catch (IOException e) {
                           e.printStackTrace();

                       } catch (JSONException e) {
                           e.printStackTrace();
                       } finally {
                           if (connection != null) connection.disconnect();
                       }
                   }
                   // Reported after all tokens have been tried, whatever each request returned.
                   result = "OK";

                }else{
                    result = "no hay cocineros";
                }
                aux = 2;
            } else {
                // Any mode other than 1 or 2 returns null and leaves aux at 0, so onPostExecute
                // uses its default case.
                result = null;
            }
            return result;
        }

        /**
         * Written in doInBackground and read in onPostExecute. It is only safe to read after the
         * background work has finished, which AsyncTask ensures.
         */
        int aux = 0;

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread once doInBackground returns, with s being its result.
            switch (aux){
                case 1:
                    // Closes the dialog opened by the confirm button.
                    progress.dismiss();
                    // Any other text counts as success and clears the order.
                    if (s.equals("hubo un error")){
                        Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
                    }else {
                        // The order has been stored, so the local list is emptied. productosAux
                        // still holds the ids that the next run needs.
                        persona.clear();
                        personas.setAdapter(null);

                        // Opens a new dialog for the second run, and mode 2 dismisses it when it
                        // finishes.
                        cargar();
                        new ObtenerWebService().execute(obtenerCocineros, "2", basedatos );
                    }
                    break;
                case 2:
                    progress.dismiss();
                    // Both lists are cleared so the next order starts without the previous
                    // products or tokens.
                    productosAux.clear();
                    tokens.clear();
                    Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    // Reached only for an unknown mode, where s is null.
                    progress.dismiss();
                    Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }

    }
}
