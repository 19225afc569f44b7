/*
 * Shows a three-column grid of products loaded from a web service, searches it, and adds tapped
 * products to the quotation cart kept in Fragment_Cotizacion's static fields. Every network call
 * runs in the inner AsyncTask ObtenerWebService, which picks a request by the mode number in its
 * second parameter. doInBackground fills the shared static lists and sets the field aux.
 * onPostExecute then branches on aux to rebuild the grid, start the next task or close the
 * progress dialog. The product lists are parallel: index i of arrayId, arrayDescripcion,
 * arrayPrecio, arrayIva and arrayIeps describes one product, and they are cleared together before
 * each refill.
 */
package com.selnebex.adminposempresarial.Fragment_Cotizaciones;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.AdaptadorCotizaciones;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.ProductosCotizacion;
import com.selnebex.adminposempresarial.Dialogo.DialogCotizaciones;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Tienda.AdaptadorCarritoCotizaciones;
import com.selnebex.adminposempresarial.Tienda.ModeloCarrito;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Catalogo extends Fragment implements DialogCotizaciones.DialogCotizacionesListener, AdaptadorCotizaciones.productosListener, AdaptadorCarritoCotizaciones.productosListener {
    /**
     * Items the grid adapter shows, rebuilt from the parallel lists in onPostExecute case 1. Being
     * static, it is shared by every instance of the fragment and outlives a recreated view.
     */
    public static ArrayList<ProductosCotizacion> arrayList = new ArrayList<>();
    /**
     * Parallel product lists filled by modes 1 and 2 of doInBackground from each JSON item's
     * Descripcion, Precio, IVA, IEPS and ID, in the same order, so equal indexes belong to the
     * same product.
     */
    public static ArrayList<String> arrayDescripcion = new ArrayList<>();
    public static ArrayList<Double> arrayPrecio = new ArrayList<>();
    public static ArrayList<Double> arrayIva = new ArrayList<>();
    public static ArrayList<Double> arrayIeps = new ArrayList<>();
    public static ArrayList<Integer> arrayId = new ArrayList<>();
    RecyclerView lista;
    GridLayoutManager manager;
    AdaptadorCotizaciones adapter;
    /**
     * Holds the most recently started request; each request builds a new task because an AsyncTask
     * instance can be executed only once.
     */
    ObtenerWebService hiloconexion;
    Button boton;
    /**
     * Result code written by doInBackground on the background thread and read by both
     * onPostExecute methods: 1 products read, 2 code lookup done, 3 clients read, 4 quotation
     * header saved, 5 lines sent, 10 and 404 as set below. It is one field of the fragment, so
     * every task of this instance shares it.
     */
    int aux;
    EditText textBusqueda;
    /**
     * Set by barra(); onPostExecute cases 3, 5 and default and CargaImagenes.onPostExecute dismiss
     * it.
     */
    ProgressDialog progress;
    /**
     * Incremented once for each grid tap in productosClick.
     */
    public int contproductos = 0;
    /**
     * Service base; each endpoint below appends its script name to it.
     */
    String IP = "https://www.tienda.example/wbsEmpresarial";
    String Activos = IP + "/Select_Productos.php";
    /**
     * Base for product images; a path is urlImagen + basedatos + "-" + product ID + ".png".
     */
    String urlImagen = "https://www.tienda.example/imgNegocios/";
    String clientes = IP + "/clientes_cotizaciones.php";
    String GET_select = IP + "/Busquedas_Productos.php";
    /**
     * Set in onCreateView to 1 when guardarImagenes is empty and to 2 otherwise; onPostExecute
     * case 1 sets aux to 10 only when it is 2.
     */
    int verificador = 0;
    /**
     * Set to 2 by CargaImagenes case 10; from then on each CargaImagenes.onPostExecute also
     * rebinds the grid.
     */
    public static int indicar;
    /**
     * Parallel client lists filled by mode 4, same index for the same client, ending with the
     * entry "0" / "general".
     */
    public static ArrayList<String> clientesID = new ArrayList<>();
    public static ArrayList<String> clientesDescripcion = new ArrayList<>();
    /**
     * Filled from the mode 5 reply and sent as "cotizacion" with every mode 6 line, so lines need
     * a mode 5 that has already set it.
     */
    String folio;
    ArrayAdapter<String> adaptadorclientes;
    /**
     * Sent with every request and the only value kept in saved state.
     */
    private String basedatos;
    private String usuario;
    SwipeRefreshLayout swipe;
    /**
     * Set to true by mode 6 when a reply item's "ID" is not "OK"; case 5 reads it and resets it to
     * false.
     */
    boolean bandera;
    /**
     * This class's own cart, whose lines mode 6 posts one by one and which case 5 empties after
     * all of them succeed.
     */
    public static ArrayList<ModeloCarrito> modeloCarrito = new ArrayList<>();
    /**
     * Image paths; onCreateView tests whether it is empty, and CargaImagenes case 10 reads
     * guardarImagenes.get(i) for each index of arrayId, so it then needs at least as many entries
     * as arrayId or get throws IndexOutOfBoundsException.
     */
    public static ArrayList<String> guardarImagenes = new ArrayList<>();
    /**
     * Static position of the tapped cart line, stored just before DialogCotizaciones is shown.
     */
    public static int clickCarrito;
    public static RecyclerView listaCarrito;
    public static AdaptadorCarritoCotizaciones adapterCarrito;
    /**
     * Keeps usuario and basedatos in fields; only basedatos is written to the saved state.
     */
    public Fragment_Catalogo(String usuario, String basedatos) {
        this.basedatos=basedatos;
        this.usuario=usuario;
    }

    /** For the system to make the fragment again; basedatos then comes from its saved state. */
    public Fragment_Catalogo() {
    }

    /**
     * Saves basedatos under "basedatos" for onCreateView to read back. Without it, a fragment made
     * by the no-argument constructor would build its URLs from a null field, which string
     * concatenation turns into the text "null".
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("basedatos", basedatos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored before any request is started, since every request below sends basedatos.
        if (savedInstanceState != null) {
            basedatos = savedInstanceState.getString("basedatos");
        }
        View vista = inflater.inflate(R.layout.fragment_fragment__catalogo, container, false);
        lista = vista.findViewById(R.id.catalogo);
        boton = vista.findViewById(R.id.search);
        // Three products per row.
        manager = new GridLayoutManager(getContext(), 3);
        lista.setLayoutManager(manager);
        swipe =vista.findViewById(R.id.refresh);
        textBusqueda=vista.findViewById(R.id.buscar);
        EditText edittext =vista.findViewById(R.id.send);
        // Empties the shared static lists so products from an earlier instance are not drawn; the
        // load started at the end of this method fills them again.
        arrayList.clear();
        arrayPrecio.clear();
        arrayIva.clear();
        arrayIeps.clear();
        arrayId.clear();
        arrayDescripcion.clear();
        // Pull to refresh reruns the catalogue load (mode 1). arrayList is cleared at once on the
        // main thread and refilled in onPostExecute case 1; verificador keeps the value it was
        // given when the view was created.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                hiloconexion = new ObtenerWebService();
                // Mode 1 is a GET, so basedatos goes in the query string, e.g. basedatos "demo"
                // gives Activos + "?basedatos=demo".
                hiloconexion.execute(Activos+"?basedatos="+basedatos,"1");
                arrayList.clear();

            }
        });

        final EditText finalEditText = vista.findViewById(R.id.send);
        // Only IME_ACTION_SEND is handled; returning true consumes that action, and any other
        // action returns false and gets the default handling.
        finalEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String descripcion = finalEditText.getText().toString().trim();
                    if(!descripcion.isEmpty()){
                        hiloconexion = new ObtenerWebService();
                        // Mode 2 reads params[2..6] as opc, Descripcion, id, modo and basedatos,
                        // so searching "cafe" posts
                        // {"opc":"2","Descripcion":"cafe","id":"0","modo":"1","basedatos":…}. The
                        // order of arguments must match those indexes.
                        hiloconexion.execute(GET_select,"2","2",descripcion,"0","1",basedatos);
                    }else{
                        // The text is trimmed first, so input of only spaces also ends here and
                        // sends nothing.
                        Toast.makeText(getContext(),"El campo esta vacío",Toast.LENGTH_SHORT).show();
                    }
                    handled = true;
                }
                return handled;
            }
        });
        // The search button runs the same check and request as the keyboard send action.
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String descripcion =finalEditText.getText().toString().trim();
                if(!descripcion.isEmpty()){
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_select,"2","2",descripcion,"0","1",basedatos);
                }else{
                    Toast.makeText(getContext(),"El campo esta vacío",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Both branches show the dialog and start the same mode 1 load; they differ only in
        // verificador, and together they cover every case.
        if (guardarImagenes.isEmpty()) {
            barra();
            hiloconexion = new ObtenerWebService();
            hiloconexion.execute(Activos+"?basedatos="+basedatos,"1");
            verificador =1;
        }else if(!guardarImagenes.isEmpty()){
            barra();
            hiloconexion = new ObtenerWebService();
            hiloconexion.execute(Activos+"?basedatos="+basedatos,"1");
            verificador =2;
        }

        return vista;
    }

    /**
     * params[0] is the URL and params[1] the mode number as text, parsed by Integer.parseInt in
     * each branch, so non-numeric text throws NumberFormatException. Modes 1 and 4 are GET
     * requests; modes 2, 3, 5 and 6 write a JSON body. Results reach the UI through the outer
     * fields and aux, not the returned string, which is "" or null.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            URL url = null;
            if (Integer.parseInt(params[1]) == 1) {
                HttpURLConnection con = null;
                try {
                    url = new URL(cadena);
                    // Wraps the connection with Firebase Performance Monitoring instrumentation;
                    // the result is still used as an HttpURLConnection.
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setRequestProperty("User-Agent",
                            "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    // getResponseCode sends the GET; only a 200 reply has its body read.
                    int respuesta = con.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(con.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();

                        // The body must be a JSON object with "estado" and a "Producto" array; a
                        // missing key throws JSONException, caught below, and aux is then left as
                        // it was.
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        String resultJSON = respuestaJSON.getString("estado");
                        JSONArray JSONArray = respuestaJSON.getJSONArray("Producto");
                        // The lists are cleared only after the body has parsed. If an item lacks
                        // one of the fields, the loop stops with the lists partly filled and aux
                        // is not set.
                        arrayPrecio.clear();
                        arrayIva.clear();
                        arrayIeps.clear();
                        arrayId.clear();
                        arrayDescripcion.clear();
                        for (int i = 0; i < JSONArray.length(); i++) {
                            DecimalFormat df = new DecimalFormat("#,###.00");
                            arrayId.add(JSONArray.getJSONObject(i).getInt("ID"));
                            arrayDescripcion.add(JSONArray.getJSONObject(i).getString("Descripcion"));
                            arrayPrecio.add(JSONArray.getJSONObject(i).getDouble("Precio"));
                            arrayIva.add(JSONArray.getJSONObject(i).getDouble("IVA"));
                            arrayIeps.add(JSONArray.getJSONObject(i).getDouble("IEPS"));
                        }
                        // aux becomes 1 only after every item has been read.
                        aux = 1;
                    }else{
                        // A non-200 reply returns without changing aux; the finally block still
                        // disconnects.
                        return "";
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including the early returns inside the try.
                    if (con != null) con.disconnect();
                }
                return "";
            }else if (Integer.parseInt(params[1]) == 2) {
                HttpURLConnection con = null;
                try {
                    url = new URL(cadena);
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setDoInput(true);
                    // setDoOutput(true) makes HttpURLConnection send a POST with the JSON written
                    // below; caching is turned off.
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    con.connect();
                    JSONObject parametros = new JSONObject();
                    parametros.put("opc", params[2]);
                    parametros.put("Descripcion", params[3]);
                    parametros.put("id", params[4]);
                    parametros.put("modo", params[5]);
                    parametros.put("basedatos", params[6]);
                    OutputStream out = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(out, StandardCharsets.UTF_8));
                    // The body is sent as UTF-8 JSON text. Closing the writer closes the output
                    // stream before getResponseCode reads the reply.
                    writer.write(parametros.toString());
                    writer.flush();
                    writer.close();
                    int respuesta = con.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        String resultJSON = respuestaJSON.getString("estado");
                        // Same reply shape as mode 1, so search results replace the catalogue
                        // lists and onPostExecute case 1 redraws the grid with them and loads
                        // clients again.
                        JSONArray JSONArray = respuestaJSON.getJSONArray("Producto");
                        arrayDescripcion.clear();
                        arrayPrecio.clear();
                        arrayIva.clear();
                        arrayIeps.clear();
                        arrayId.clear();
                        for (int i = 0; i < JSONArray.length(); i++) {
                            arrayId.add(JSONArray.getJSONObject(i).getInt("ID"));
                            arrayDescripcion.add(JSONArray.getJSONObject(i).getString("Descripcion"));
                            arrayPrecio.add(JSONArray.getJSONObject(i).getDouble("Precio"));
                            arrayIva.add(JSONArray.getJSONObject(i).getDouble("IVA"));
                            arrayIeps.add(JSONArray.getJSONObject(i).getDouble("IEPS"));
                        }
                        aux = 1;
                    }else{
                        return "";
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) con.disconnect();
                }
                return "";
            }else if (Integer.parseInt(params[1]) == 3) {
                HttpURLConnection con = null;
                try {
                    url = new URL(cadena);
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    con.connect();
                    JSONObject parametros = new JSONObject();
                    parametros.put("codigo", params[2]);
                    parametros.put("basedatos", params[3]);
                    OutputStream out = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(out, StandardCharsets.UTF_8));
                    writer.write(parametros.toString());
                    writer.flush();
                    writer.close();
                    int respuesta = con.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(con.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();

                        final JSONObject respuestaJSON = new JSONObject(result.toString());
                        String resultJSON = respuestaJSON.getString("estado");
                        JSONArray JSONArray = respuestaJSON.getJSONArray("Producto");
                        for (int i = 0; i < JSONArray.length(); i++) {
                                DecimalFormat df = new DecimalFormat("#,###.00");
                        }
                        aux = 2;
                    }else{
                        return "";
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) con.disconnect();
                }
                return "";
            }else if (Integer.parseInt(params[1]) == 4) {
                aux = 3;
                HttpURLConnection con = null;
                try {
                    url = new URL(cadena);
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setRequestProperty("User-Agent",
                            "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = con.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(con.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        // A "Clientes" value whose text is "null" sets aux 404 and returns null
                        // before the client lists change; onPostExecute case 404 then does
                        // nothing.
                        if(respuestaJSON.getString("Clientes").equals("null")){
                            aux = 404;
                            return null;
                        }else{
                            JSONArray JSONArray = respuestaJSON.getJSONArray("Clientes");
                            clientesID.clear();
                            clientesDescripcion.clear();
                            for(int j=0; j < JSONArray.length(); j++){
                                clientesID.add(JSONArray.getJSONObject(j).getString("ID"));
                                clientesDescripcion.add(JSONArray.getJSONObject(j).getString("Alias")); }
                        }
                        // The "general" entry with ID "0" is appended after the server's clients,
                        // so with 2 clients it sits at index 2 and each list has 3 entries.
                        clientesID.add("0");
                        clientesDescripcion.add("general");
                        // The adapter wraps clientesDescripcion and draws rows with the layout
                        // spinner_item_datos.
                        adaptadorclientes = new ArrayAdapter<>(getContext(),R.layout.spinner_item_datos,clientesDescripcion);
                        aux = 3;
                    }else{
                        return "";
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) con.disconnect();
                }
                return "";
            } else if (Integer.parseInt(params[1]) == 5) {
                HttpURLConnection con = null;
                try {
                    url = new URL(cadena);
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    con.connect();
                    JSONObject parametros = new JSONObject();
                    parametros.put("cotizacion", params[2]);
                    parametros.put("cliente", params[3]);
                    parametros.put("importe", params[4]);
                    parametros.put("usuario", params[5]);
                    parametros.put("asunto", params[6]);
                    parametros.put("basedatos", params[7]);
                    OutputStream out = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(out, StandardCharsets.UTF_8));
                    writer.write(parametros.toString());
                    writer.flush();
                    writer.close();
                    int respuesta = con.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(con.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line); }
                        reader.close();
                        final JSONObject respuestaJSON = new JSONObject(result.toString());
                        final JSONArray JSONArray = respuestaJSON.getJSONArray("Cotizacion");
                        // Each "Mensaje" overwrites folio, so with several items the last one is
                        // kept, and an empty array leaves the previous folio in place.
                        for (int i = 0; i < JSONArray.length(); i++) {
                            folio = JSONArray.getJSONObject(i).getString("Mensaje");
                        }
                        // onPostExecute case 4 starts nothing, so sending the lines (mode 6) is
                        // left to whoever runs the next task.
                        aux = 4;
                    }else{
                        return "";
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) con.disconnect();
                }
                return "";
            }else if (Integer.parseInt(params[1]) == 6){

                for(int indice=0; indice < modeloCarrito.size();indice++) {

                    HttpURLConnection con = null;
                    try {
                        url = new URL(cadena);
                        con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        con.setDoInput(true);
                        con.setDoOutput(true);
                        con.setUseCaches(false);
                        con.setRequestProperty("Content-Type", "application/json");
                        con.setRequestProperty("Accept", "application/json");
                        con.connect();
                        JSONObject parametros = new JSONObject();
                        // Each line carries the folio from mode 5 together with its quantity,
                        // product ID, price, title and basedatos.
                        parametros.put("cotizacion",folio);
                        parametros.put("cantidad",modeloCarrito.get(indice).getCantidad());
                        parametros.put("producto",modeloCarrito.get(indice).getID());
                        parametros.put("importe",modeloCarrito.get(indice).getPrecio());
                        parametros.put("descripcion",modeloCarrito.get(indice).getTitle());
                        parametros.put("basedatos", basedatos);
                        OutputStream out = con.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(
                                new OutputStreamWriter(out, StandardCharsets.UTF_8));
                        writer.write(parametros.toString());
                        writer.flush();
                        writer.close();
                        int respuesta = con.getResponseCode();
                        StringBuilder result = new StringBuilder();
                        if (respuesta == HttpURLConnection.HTTP_OK) {
                            InputStream in = new BufferedInputStream(con.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                result.append(line);
                            }
                            reader.close();

                            JSONObject respuestaJSON = new JSONObject(result.toString());
                            String resultJSON = respuestaJSON.getString("estado");
                            JSONArray JSONArray = respuestaJSON.getJSONArray("Cotizacion");
                            for (int i = 0; i < JSONArray.length(); i++) {

                                // Any reply item whose "ID" is not "OK" marks the submission as
                                // incomplete; bandera is not reset here, so one bad line is
                                // enough.
                                if (!JSONArray.getJSONObject(i).getString("ID").equals("OK")) {
                                    bandera=true;
                                }

                            }
                        } else {
                            // A non-200 reply goes on to the next line; the finally block still
                            // disconnects first.
                            continue;
                        }
                    } catch (MalformedURLException e) {
                        // Exceptions are caught inside the loop, so a line that fails does not
                        // stop the later lines from being sent.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        if (con != null) con.disconnect();
                    }
                }

                // aux becomes 5 once the loop ends, whatever happened to each line; bandera
                // carries the outcome.
                aux=5;
                return "";
            }


            // A mode number outside 1 to 6 returns null and leaves aux as it was.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the main thread and branches on the field aux. Apart from mode 4, which sets aux
         * to 3 before its request, aux is written only after a successful parse, so after an HTTP
         * error or exception it still holds the value set by the previous task. Its initial 0
         * falls into default.
         */
        @Override
        protected void onPostExecute(final String info) {
            // Stops the pull-to-refresh spinner for every outcome.
            swipe.setRefreshing(false);
            switch (aux) {
                case 1:
                    // arrayList is emptied here and refilled from the parallel lists. Image path
                    // example: basedatos "demo" and ID 15 give urlImagen + "demo-15.png".
                    arrayList.clear();
                    if(verificador==1) {
                        for (int i = 0; i < arrayId.size(); i++) {
                                String rutaImagen = urlImagen + basedatos + "-" + arrayId.get(i) + ".png";
                            arrayList.add(new ProductosCotizacion(rutaImagen, arrayDescripcion.get(i), arrayPrecio.get(i), arrayIva.get(i),arrayIeps.get(i), arrayId.get(i)));
                            // The adapter is rebuilt and set on each pass, and the last one covers
                            // the whole arrayList. With no products the loop sets no adapter.
                            adapter = new AdaptadorCotizaciones(getContext(),arrayList,Fragment_Catalogo.this);
                            lista.setAdapter(adapter);
                        }
                    }else if(verificador==2){
                        for (int i = 0; i < arrayId.size(); i++) {
                            String rutaImagen = urlImagen + basedatos + "-" + arrayId.get(i) + ".png";
                            arrayList.add(new ProductosCotizacion(rutaImagen, arrayDescripcion.get(i), arrayPrecio.get(i), arrayIva.get(i),arrayIeps.get(i),arrayId.get(i)));
                            adapter = new AdaptadorCotizaciones(getContext(),arrayList,Fragment_Catalogo.this);
                            lista.setAdapter(adapter);
                        }
                        // 10 is the aux value CargaImagenes.doInBackground uses to rebuild
                        // arrayList with the paths in guardarImagenes. The mode 4 task started
                        // below sets aux again when it runs.
                        aux=10;
                    }
                    // Loading the catalog always chains the client request (mode 4). The progress
                    // dialog opened in onCreateView is only dismissed by case 3 or default, so it
                    // stays up until the client request ends.
                    new ObtenerWebService().execute(clientes+"?basedatos="+basedatos, "4");

                    break;
                case 2:
                    // Runs the second task with the image base URL as its only parameter.
                    new CargaImagenes().execute(urlImagen);
                    break;
                case 3:
                    // The client list arrived, so the dialog opened by barra is closed.
                    progress.dismiss();
                    break;
                case 4:
                    break;
                case 5:
                    progress.dismiss();
                    // When any line failed, the cart and its list stay as they are and a toast
                    // says so; otherwise the cart is emptied and its RecyclerView loses its
                    // adapter.
                    if(bandera) {
                        Toast.makeText(getContext(), "No se insertarón todos los productos", Toast.LENGTH_SHORT).show();
                    }else{
                        listaCarrito.setAdapter(null);
                        modeloCarrito.clear();
                    }
                    // Reset so the next submission starts with no failure recorded.
                    bandera=false;
                    break;

                case 404:
                    break;
                // Reached by aux 0 on a first failed task and by any value not listed above. It
                // clears the grid, closes the dialog and toasts info, the string doInBackground
                // returned.
                default:
                    swipe.setRefreshing(false);
                    progress.dismiss();
                    lista.setAdapter(null);
                    Toast.makeText(getContext(), info, Toast.LENGTH_SHORT).show();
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
     * Handles a tap on a catalog item. Cart state lives in Fragment_Cotizacion's static fields,
     * not in this class's modeloCarrito. A product already in the cart gets one more in its line,
     * kept at its place; another becomes a new line of 1. total sums getTotal() of the cart lines.
     */
    @Override
    public void productosClick(int position) {
        contproductos++;
        DecimalFormat df=new DecimalFormat();
        // At most two decimals; the pattern comes from the default locale, so 1234.5 shows as
        // "1,234.5" in an English locale.
        df.setMaximumFractionDigits(2);
        double total=0;
        int bandera=0;
        // VibrationEffect exists only from API 26 (O); older levels use the overload that takes
        // the 50 ms duration directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Activity_Cotizaciones.v.vibrate(VibrationEffect.createOneShot(50,VibrationEffect.DEFAULT_AMPLITUDE));
        }else{
            Activity_Cotizaciones.v.vibrate(50);
        }
        // The loop does not stop at a match, so if two lines share the product's ID both are
        // incremented.
        for(int indice=0; indice < Fragment_Cotizacion.modeloCarrito.size();indice++) {
            if (arrayList.get(position).getId()==Fragment_Cotizacion.modeloCarrito.get(indice).getID()) {
                double cantidad = Fragment_Cotizacion.modeloCarrito.get(indice).getCantidad()+1;
                Fragment_Cotizacion.modeloCarrito.remove(indice);
                // The replacement comes before the total is added, so the new quantity counts: a
                // price of 12.5 going from 2 to 3 adds 37.5.
                Fragment_Cotizacion.modeloCarrito.add(indice, lineaCarrito(arrayList.get(position), cantidad));
                bandera=1;
            }
            total+=Fragment_Cotizacion.modeloCarrito.get(indice).getTotal();
        }
        if(bandera==0){
            // A new line is added after the loop, so its price (its total for a quantity of 1) is
            // added here.
            total+=arrayList.get(position).getPrecio();
            Fragment_Cotizacion.textoCarrito.setText("Total:");
            Fragment_Cotizacion.modeloCarrito.add(lineaCarrito(arrayList.get(position), 1));
        }
        Fragment_Cotizacion.textoTotal.setText("$"+df.format(total));

        // The adapter is rebuilt over the same list with this fragment as listener, so taps on
        // cart lines reach carritoClick.
        Fragment_Cotizacion.adapterCarrito=new AdaptadorCarritoCotizaciones(getContext(), Fragment_Cotizacion.modeloCarrito,this);
        Fragment_Cotizacion.listaCarrito.setAdapter(Fragment_Cotizacion.adapterCarrito);
        System.out.println(arrayList.get(position).getDescripion());
        System.out.println(arrayList.get(position).getDescripion());
        // Sum of quantities across all cart lines, shown on the cart badge.
        double suma = 0;
        for (int i = 0; i < Fragment_Cotizacion.modeloCarrito.size(); i++) {
            suma += Fragment_Cotizacion.modeloCarrito.get(i).getCantidad();
        }
        Interpolator decelerador = AnimationUtils.loadInterpolator(getContext().getApplicationContext(), android.R.interpolator.fast_out_slow_in);
        // Grows the badge from 1 to 1.05 in both axes about its top-left corner over 200 ms,
        // decelerating with fast_out_slow_in.
        ScaleAnimation animacion = new ScaleAnimation(1, 1.05f, 1, 1.05f);
        animacion.setInterpolator(decelerador);
        animacion.setDuration(200);
        Activity_Cotizaciones.tv_car.setVisibility(View.VISIBLE);
        Activity_Cotizaciones.tv_car.startAnimation(animacion);
        // Double.toString always contains a dot for these values, so the text before it drops the
        // fraction: 3.0 gives "3" and 2.5 gives "2".
        String x=""+suma;
        int xd=x.indexOf(".");
        Activity_Cotizaciones.tv_car.setText(x.substring(0,xd));
        Toast.makeText(getContext(),"Añadido", Toast.LENGTH_SHORT).show();
    }

    /** The quotation's cart line for a quantity of a catalogue product. */
    public static ModeloCarrito lineaCarrito(ProductosCotizacion p, double cantidad) {
        // The fifth argument is the line total, price × quantity, so 4.5 × 2 gives 9.0.
        return new ModeloCarrito(p.getDescripion(), p.getPrecio(), cantidad, p.getImagen(), p.getPrecio() * cantidad, p.getId(), p.getIva(), p.getIeps(), 0, "", "", 0);
    }

    public void barra() {
        // Indeterminate dialog created and stored in progress on each call; the task callbacks
        // dismiss it.
        progress = ProgressDialog.show(getContext(), "Cargando", "Espera por favor...", true);
    }


    /**
     * Second AsyncTask, started from onPostExecute case 2. It branches on the outer aux in
     * doInBackground and again in onPostExecute. It is also the listener for the adapters it
     * builds, so taps on those lists reach its own productosClick and carritoClick instead of the
     * fragment's.
     */
    private class CargaImagenes extends AsyncTask<String, Void, Bitmap> implements AdaptadorCotizaciones.productosListener, AdaptadorCarritoCotizaciones.productosListener {
        String d_cambioaux;
        int valorAux=0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String rtImagen = params[0];
            Bitmap logo = null;

                // Reads the shared aux on the background thread: 1 rebuilds arrayList with image
                // paths, 2 only decodes the placeholder drawable, and 10 rebuilds arrayList with
                // the paths in guardarImagenes.
                switch (aux) {
                    case 1:
                        arrayList.clear();
                        for (int i = 0; i < arrayId.size(); i++) {
                            String rutaImagen = rtImagen + basedatos +"-" + arrayId.get(i)+".png";
                            // The placeholder R.drawable.img2 is decoded on each pass; the last
                            // bitmap decoded is the one returned.
                            logo = BitmapFactory.decodeResource(getResources(), R.drawable.img2);
                            arrayList.add(new ProductosCotizacion(rutaImagen, arrayDescripcion.get(i), arrayPrecio.get(i), arrayIva.get(i), arrayIeps.get(i), arrayId.get(i)));
                        }
                        break;
                    case 2:
                        logo = BitmapFactory.decodeResource(getResources(), R.drawable.img2);
                        break;
                    case 10:
                        arrayList.clear();
                        for (int i = 0; i < arrayId.size(); i++) {
                            arrayList.add(new ProductosCotizacion(guardarImagenes.get(i), arrayDescripcion.get(i), arrayPrecio.get(i),arrayIva.get(i), arrayIeps.get(i), arrayId.get(i)));
                        }
                        // indicar is static, so it stays 2 for every later CargaImagenes run.
                        indicar = 2;break;
                }

            return logo;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            boolean bandera=false;
            double total=0;
            DecimalFormat df=new DecimalFormat();
            // At most two decimals; the default pattern follows the device locale, so grouping and
            // separators vary.
            df.setMaximumFractionDigits(2);
            switch (aux) {
                case 1:
                    adapter = new AdaptadorCotizaciones(getContext(),arrayList, this);
                    lista.setAdapter(adapter);
                    break;
                // Adds the scanned product Fragment_Cotizacion.idEscanner. A line with the same ID
                // is replaced at the same index with quantity + 1; otherwise a new line of 1 is
                // appended. total sums getTotal() of every line after its replacement.
                case 2:
                for(int indice=0; indice < Fragment_Cotizacion.modeloCarrito.size();indice++) {
                    if (Fragment_Cotizacion.idEscanner==Fragment_Cotizacion.modeloCarrito.get(indice).getID()) {
                        double cantidad = Fragment_Cotizacion.modeloCarrito.get(indice).getCantidad()+1;
                        Fragment_Cotizacion.modeloCarrito.remove(indice);
                        Fragment_Cotizacion.modeloCarrito.add(indice, Fragment_Cotizacion.lineaEscaneada(urlImagen + basedatos + "-" + Fragment_Cotizacion.idEscanner + ".png", cantidad));
                        bandera=true;
                    }
                    total+=Fragment_Cotizacion.modeloCarrito.get(indice).getTotal();
                }
                if(!bandera){
                   Fragment_Cotizacion.textoCarrito.setText("Total:");
                   Fragment_Cotizacion.modeloCarrito.add(Fragment_Cotizacion.lineaEscaneada(urlImagen + basedatos + "-" + Fragment_Cotizacion.idEscanner + ".png", 1));
                   // A new line is appended after the loop, so its price is added separately: a
                   // cart with one line totalling 10 plus a scan priced "5.5" gives 15.5, shown as
                   // "$15.5". precioEscanner must parse as a double or NumberFormatException is
                   // thrown.
                   total+=Double.parseDouble(Fragment_Cotizacion.precioEscanner);
                }
                Fragment_Cotizacion.textoTotal.setText("$"+df.format(total));

                    Fragment_Cotizacion.adapterCarrito=new AdaptadorCarritoCotizaciones(getContext(), Fragment_Cotizacion.modeloCarrito,this);
                    Fragment_Cotizacion.listaCarrito.setAdapter(Fragment_Cotizacion.adapterCarrito);
                    break;
            }

            // Checked after the switch, so once indicar is 2 the grid is rebuilt on every run
            // whatever aux holds.
            if(indicar==2){
                adapter = new AdaptadorCotizaciones(getContext(),arrayList, this);
                lista.setAdapter(adapter);
            }
            swipe.setRefreshing(false);
            // Every run of this task ends by stopping the refresh spinner and closing the dialog.
            progress.dismiss();
        }

        @Override
        public void productosClick(int position) {
            DecimalFormat df=new DecimalFormat();
            df.setMaximumFractionDigits(2);
            double cantidad=0;
            int bandera=0;
            for(int indice=0; indice < Fragment_Cotizacion.modeloCarrito.size();indice++) {
                if (arrayList.get(position).getId()==Fragment_Cotizacion.modeloCarrito.get(indice).getID()) {
                    // The incremented quantity of the matching cart line is the value shown on
                    // tv_car.
                    cantidad = Fragment_Cotizacion.modeloCarrito.get(indice).getCantidad()+1;
                    Fragment_Cotizacion.modeloCarrito.remove(indice);
                    df.format(arrayList.get(position).getPrecio()*cantidad);
                    df.format(arrayList.get(position).getPrecio());
                    bandera=1;
                }
                Fragment_Cotizacion.modeloCarrito.get(indice).getTotal();
            }
            if(bandera==0){
                arrayList.get(position).getPrecio();
                df.format(arrayList.get(position).getPrecio());
            }

            // The cart adapter is rebuilt with this task as listener and set on
            // Fragment_Cotizacion's cart list.
            Fragment_Cotizacion.adapterCarrito=new AdaptadorCarritoCotizaciones(getContext(), Fragment_Cotizacion.modeloCarrito,this);
            Fragment_Cotizacion cot=new Fragment_Cotizacion(usuario,basedatos);
            Fragment_Cotizacion.listaCarrito.setAdapter(Fragment_Cotizacion.adapterCarrito);
            System.out.println(arrayList.get(position).getDescripion());
            System.out.println(arrayList.get(position).getDescripion());
            Activity_Cotizaciones.tv_car.setVisibility(View.VISIBLE);
            // cantidad is a double, so the badge reads like "3.0"; with no matching line it stays
            // 0 and shows "0.0".
            Activity_Cotizaciones.tv_car.setText(cantidad+"");
            Toast.makeText(getContext(),"Añadido", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void carritoClick(int position) {
            clickCarrito=position;
                // Same as the fragment's carritoClick: the position is stored in the static
                // clickCarrito before the dialog is shown with the tag "dialog cotizaciones".
                DialogCotizaciones dg = new DialogCotizaciones();
                dg.show(getFragmentManager(), "dialog cotizaciones");
        }
    }

    @Override
    public void carritoClick(int position) {
        // The static clickCarrito is written before the dialog is shown, and the dialog is shown
        // with the tag "dialog cotizaciones".
        clickCarrito=position;
        DialogCotizaciones dg = new DialogCotizaciones();
        dg.show(getFragmentManager(), "dialog cotizaciones");
    }

    @Override
    public void cantidad(double cantidad, boolean bandera) {

    }

}
