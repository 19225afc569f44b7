/*
 * Shows a product catalog as a three-column grid for picking services, loads it from a web
 * service, and lets the user filter it by classification. When the view is created, a Volley POST
 * fetches all products for the database, and an AsyncTask (option 5) fills the classification
 * spinner. Picking a spinner entry starts another task (option 6) that replaces the grid with that
 * classification's products. The load paths share the parallel product lists and catalogoList:
 * each rebuilds them and then installs a fresh adapter on the grid. The pay button copies the
 * adapter's running total into the payment tab and switches to that tab.
 */
package com.selnebex.adminposempresarial.Crearservicio;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Tienda.ModeloCatalogo2;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Catalogo_Servicio extends Fragment {
    View view;
    /**
     * Static so other classes can reach the grid and the pay button; each onCreateView points them
     * at the views of the newest layout.
     */
    public static RecyclerView myrv, myrv1;
    public static Button widget;
    RecyclerViewAdapterServicio myAdapter1;
    ProgressDialog progress;
    RequestQueue requestQueue;
    /**
     * CargaImagenes appends one bitmap per product here, in product order.
     */
    public static ArrayList<Bitmap> aguardarImage = new ArrayList<>();
    public static ArrayList<Bitmap> aguardarImagenes = new ArrayList<>();
    int imagenes;

    /**
     * Both come from the hosting activity's intent extras. basedatos is sent with each request and
     * also forms the image file names.
     */
    String usuario, basedatos;

    ArrayAdapter<String> adaptador, adapClasi;
    String movimiento, mercanciaCantidad;
    /**
     * Holds the most recently started task; a new instance is assigned before each execute,
     * because an AsyncTask can run only once.
     */
    ObtenerWebService hiloconexion;
    public Spinner clasificacion;

    SwipeRefreshLayout swipeRefreshLayout;


    /**
     * Every endpoint below is this base plus a script path.
     */
    String IP = "https://www.tienda-pos.example/wbsEmpresarial";
    String GET_Activos = IP + "/Select_productos_post.php";

    String Consulta_Corte = IP + "/Consultar_Corte.php";

    /**
     * A product image URL is this prefix + basedatos + "-" + ID + ".png"; for example database
     * "tienda1" and ID 42 give the file name "tienda1-42.png".
     */
    String urlImagen = "https://www.tienda-pos.example/imgNegocios/";
    String getProductosClasificaciones = IP + "/select_productosClasificaciones2.php";
    String entradamDetalles = IP + "/entrada_mDetalles.php";

    String getClasificacion = IP + "/select_clasificacion.php";
    List<com.selnebex.adminposempresarial.Tienda.ModeloCatalogo2> catalogoList = new ArrayList<>();

    /**
     * In case 1, verificar decides whether CargaImagenes starts. indicar picks its branch: 1
     * downloads an image per product, 2 only rebuilds the list.
     */
    int verificar = 0, indicar = 0;

    /**
     * Parallel product lists: index i in id_custom, descripcion_custom, precio_custom, iva_custom
     * and ieps_custom is one product. Prices are stored as display text, so 1234.5 becomes
     * "$1,234.50 mxn" and 0.5 becomes "$.50 mxn", because the pattern puts # before the decimal
     * point.
     */
    ArrayList<Integer> id_custom = new ArrayList<>();
    ArrayList<String> descripcion_custom = new ArrayList<>();
    ArrayList<String> precio_custom = new ArrayList<>();
    ArrayList<Double> iva_custom = new ArrayList<>();
    ArrayList<Double> ieps_custom = new ArrayList<>();
    ArrayList<String> clasiId = new ArrayList<>();
    ArrayList<Double> cantidadCotizacion = new ArrayList<>();
    ArrayList<Integer> idCotizacion = new ArrayList<>();
    ArrayList<String> precioCotizacion = new ArrayList<>();
    ArrayList<String> nombreCotizacion = new ArrayList<>();
    ArrayList<Double> iepsCotizacion = new ArrayList<>();
    ArrayList<Double> ivaCotizacion = new ArrayList<>();

    ArrayList<String> clasiNombre = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_catalogo_servicio, container, false);
        usuario = getActivity().getIntent().getExtras().getString("usuario");
        basedatos = getActivity().getIntent().getExtras().getString("basedatos");

        swipeRefreshLayout = view.findViewById(R.id.swipebusqueda);
        clasificacion = view.findViewById(R.id.clasificaciones);

        System.out.println("La unidad y numero es " + id_custom.size());
        widget = view.findViewById(R.id.widget);

        myrv = view.findViewById(R.id.recyclerview_id);

        // Formats the running total kept in RecyclerViewAdapterServicio and shows it on this
        // button and on the payment fragment. It then moves the tab layout to its third tab.
        widget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With this pattern a total of 1500 shows as "Pagar $1,500.00 mxn".
                DecimalFormat format = new DecimalFormat("#,###.00");
                format.setMaximumFractionDigits(2);
                widget.setVisibility(View.VISIBLE);
                widget.setText("Pagar $" + format.format(RecyclerViewAdapterServicio.total) + " mxn");
                // texttotal is a static view field of Fragment_Pagar_Servicio, so it must be set
                // before this click, or the call throws.
                Fragment_Pagar_Servicio.texttotal.setText("$" + format.format(RecyclerViewAdapterServicio.total));
                CrearServicio.tabLayout.getTabAt(2).select();

            }
        });

        // One queue per created view; onDestroyView stops it.
        requestQueue = Volley.newRequestQueue(getContext());
        // The Volley success and error handlers both dismiss this dialog.
        progress = ProgressDialog.show(getActivity(), "Cargando", "Espera por favor...", true);
        obtenerWebServicePOST();

        // A pull-to-refresh reloads the full catalog through Volley, whatever classification the
        // spinner shows; both Volley callbacks stop the indicator.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                obtenerWebServicePOST();
            }
        });

        // Setting the adapter in case 5 normally makes the Spinner report its first position. That
        // loads the first classification's products soon after the list arrives.
        clasificacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                id_custom.clear();
                descripcion_custom.clear();
                precio_custom.clear();
                iva_custom.clear();
                ieps_custom.clear();
                catalogoList.clear();
                // Any dialog still showing is dismissed before the reference is replaced.
                progress.dismiss();
                progress = ProgressDialog.show(getContext(), "Cargando", "Espera por favor...", true);
                hiloconexion = new ObtenerWebService();
                // clasiId and clasiNombre are filled together by option 5, and the spinner adapter
                // is built from clasiNombre, so the selected position is also the index of that
                // classification's ID in clasiId. The five product lists and catalogoList are cleared
                // first so the previous products are dropped.
                hiloconexion.execute(getProductosClasificaciones, "6", clasiId.get(clasificacion.getSelectedItemPosition()), basedatos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Posts "1" as Modo together with the database name; case 5 of onPostExecute applies the
        // result.
        new ObtenerWebService().execute(getClasificacion, "5", "1", basedatos);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requestQueue.stop();
    }

    /**
     * Blocking download of one image over an instrumented connection, so it has to run off the
     * main thread. It returns null when an IOException occurs or BitmapFactory cannot decode the
     * stream, and CargaImagenes then substitutes the default drawable. The finally block
     * disconnects in both outcomes.
     */
    private Bitmap descargarImagen(String imageURL) {
        Bitmap imagen = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageURL);
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            imagen = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) connection.disconnect();
        }
        return imagen;
    }

    /**
     * Posts the database name as a form field to the all-products script and expects a JSON array
     * of product objects. Success rebuilds the parallel lists and catalogoList, then installs a
     * new adapter on a three-column grid. Success and error both stop the swipe indicator and
     * dismiss the dialog.
     */
    public void obtenerWebServicePOST() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, GET_Activos, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cleared first so a refresh replaces the products instead of appending to them.
                catalogoList.clear();
                id_custom.clear();
                descripcion_custom.clear();
                precio_custom.clear();
                iva_custom.clear();
                ieps_custom.clear();

                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // An empty array shows the empty grid, stops the refresh indicator and
                    // dismisses the dialog before returning.
                    if (jsonArray.length() == 0) {
                        Toast.makeText(getContext(), "No existen productos ", Toast.LENGTH_SHORT).show();
                        myAdapter1 = new RecyclerViewAdapterServicio(getActivity(), catalogoList);
                        myrv.setAdapter(myAdapter1);
                        swipeRefreshLayout.setRefreshing(false);
                        progress.dismiss();
                        return;
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // The opt getters never throw on a missing key: optInt gives 0, optString
                        // an empty string and optDouble NaN. A partial object therefore still adds
                        // one entry to every list.
                        JSONObject object = jsonArray.getJSONObject(i);
                        DecimalFormat format = new DecimalFormat("#,###.00");

                        id_custom.add(object.optInt("ID"));
                        descripcion_custom.add(object.optString("Descripcion"));
                        precio_custom.add("$" + format.format(object.optDouble("Precio")) + " mxn");
                        iva_custom.add(object.optDouble("IVA"));
                        ieps_custom.add(object.optDouble("IEPS"));

                        // The third argument is id_custom.size() at this point, which is i + 1;
                        // the third product gets 3. The image URL follows the urlImagen pattern.
                        catalogoList.add(new com.selnebex.adminposempresarial.Tienda.ModeloCatalogo2(descripcion_custom.get(i), id_custom.get(i), id_custom.size(), urlImagen+ basedatos + "-" + id_custom.get(i) + ".png",precio_custom.get(i), iva_custom.get(i),ieps_custom.get(i)));
                    }
                } catch (JSONException e) {
                    // If the body is not a JSON array, nothing is added; the adapter below is
                    // still rebuilt over the emptied catalogoList.
                    e.printStackTrace();
                }


                myAdapter1 = new RecyclerViewAdapterServicio(getActivity(), catalogoList);
                myrv.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                myrv.setAdapter(myAdapter1);
                swipeRefreshLayout.setRefreshing(false);
                progress.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                progress.dismiss();
                Toast.makeText(getContext(), "Error al cargar los productos", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("basedatos", basedatos);
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

    /**
     * Runs one HTTP call in doInBackground, chosen by parametros[1]: 1 loads products with a GET,
     * 2 posts a user and reads "Estado", 5 loads classifications, and 6 loads one classification's
     * products. parametros[0] is the URL and later entries are option-specific. Each branch stores
     * its option in opc, and onPostExecute switches on opc on the main thread to apply the result.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        ArrayAdapter<String> adaptador1;
        ArrayList<String> productos;
        /**
         * After option 2, holds the "Estado" of the last element of the "Producto" array.
         */
        int estado;
        int opc;
        /**
         * Per-task buffers for option 6; case 6 copies them into the shared lists.
         */
        ArrayList<Integer> idNuevos = new ArrayList<>();
        ArrayList<String> descripcionNuevos = new ArrayList<>();
        ArrayList<String> precioNuevos = new ArrayList<>();
        ArrayList<Double> ivaNuevos = new ArrayList<>();
        ArrayList<Double> iepsNuevos = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... parametros) {
            // Each check below parses parametros[1] again; a non-numeric value throws
            // NumberFormatException.
            String UrlCompleta = parametros[0];

            ///Opcion 1: obtener los productos para mostrarlos
            if (Integer.parseInt(parametros[1]) == 1) {
                // Option 1 uses a plain GET with a custom User-Agent and writes the shared product
                // lists directly from the background thread.
                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(UrlCompleta);

                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int statusCode = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                        String line;
                        while ((line = bufferedReader.readLine()) != null) {

                            result.append(line);
                        }
                        bufferedReader.close();

                        JSONObject response = new JSONObject(result.toString());
                        // The value is discarded, but getString throws JSONException when "estado"
                        // is missing, which ends parsing before opc is set.
                        response.getString("estado");
                        JSONArray estados = response.getJSONArray("Producto");

                        productos = new ArrayList<>();
                        opc = 1;

                        id_custom.clear();
                        descripcion_custom.clear();
                        precio_custom.clear();
                        iva_custom.clear();
                        ieps_custom.clear();

                        for (int i = 0; i < estados.length(); i++) {
                            DecimalFormat format = new DecimalFormat("#,###.00");
                            // Unlike the opt getters, getInt, getString and getDouble throw on a
                            // missing key, which stops the loop at that product.
                            id_custom.add(estados.getJSONObject(i).getInt("ID"));
                            descripcion_custom.add(estados.getJSONObject(i).getString("Descripcion"));
                            precio_custom.add("$" + format.format(estados.getJSONObject(i).getDouble("Precio")) + " mxn");
                            iva_custom.add(estados.getJSONObject(i).getDouble("IVA"));
                            ieps_custom.add(estados.getJSONObject(i).getDouble("IEPS"));
                        }

                        adaptador1 = new ArrayAdapter<>(getActivity().getApplicationContext(), android.R.layout.simple_list_item_1, productos);
                    }

                } catch (MalformedURLException e) {

                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Disconnects whether parsing succeeded or failed.
                    if (urlConnection != null) urlConnection.disconnect();
                }
                // Returns "" even after a caught exception, so onPostExecute still reaches the
                // switch. If parsing failed before opc = 1, opc stays 0 and the default case
                // dismisses the dialog.
                return "";
            }

            // Option 2 posts {"usuario": parametros[2]} as JSON and reads the "Producto" array;
            // case 2 in onPostExecute takes no action.
            if (Integer.parseInt(parametros[1]) == 2) {
                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(UrlCompleta);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    // The output and header settings above have to be made before connect(); the
                    // JSON body is written afterward.
                    urlConnection.connect();

                    JSONObject objetoJson = new JSONObject();
                    objetoJson.put("usuario", parametros[2]);

                    OutputStream outputStream = urlConnection.getOutputStream();
                    // The body is written as UTF-8 JSON.
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                    bufferedWriter.write(objetoJson.toString());
                    bufferedWriter.flush();
                    bufferedWriter.close();

                    int statusCode = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                        String line;
                        while ((line = bufferedReader.readLine()) != null) {

                            result.append(line);
                        }
                        bufferedReader.close();

                        JSONObject response = new JSONObject(result.toString());
                        response.getString("estado");
                        JSONArray estados = response.getJSONArray("Producto");


                        opc = 2;


                        // Each pass overwrites estado, so only the last element counts; an empty
                        // array leaves it at its previous value, 0 for a new task.
                        for (int i = 0; i < estados.length(); i++) {
                            this.estado = estados.getJSONObject(i).getInt("Estado");
                        }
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




            // Option 5 posts Modo and BaseDatos and expects an "insertar" array of objects with
            // "ID" and "Descripcion".
            if (Integer.parseInt(parametros[1]) == 5) {
                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(UrlCompleta);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject objetoJson = new JSONObject();
                    objetoJson.put("Modo", parametros[2]);
                    objetoJson.put("BaseDatos", parametros[3]);

                    OutputStream outputStream = urlConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                    bufferedWriter.write(objetoJson.toString());
                    bufferedWriter.flush();
                    bufferedWriter.close();

                    int statusCode = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                        String line;
                        while ((line = bufferedReader.readLine()) != null) {

                            result.append(line);
                        }
                        bufferedReader.close();

                        JSONObject response = new JSONObject(result.toString());
                        JSONArray estados = response.getJSONArray("insertar");

                        // Clears both lists, then refills them. clasiId and clasiNombre grow in the same
                        // order, so index i of one belongs to index i of the other.
                        clasiId.clear();
                        clasiNombre.clear();
                        for (int i = 0; i < estados.length(); i++) {

                            // IDs are kept as strings and posted back unchanged as "clasificacion"
                            // in option 6.
                            clasiId.add(estados.getJSONObject(i).getString("ID"));
                            clasiNombre.add(estados.getJSONObject(i).getString("Descripcion"));

                        }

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
                // Set after the finally block, so case 5 also runs after a failure. If the failure
                // came before the lists were cleared, they keep their previous contents.
                opc = 5;
                return "";
            }



            // Collects the products in this task's own lists; case 6 copies them into the shared
            // product lists on the main thread. The response must hold a "comanda"
            // array, or nothing is added.
            if (Integer.parseInt(parametros[1]) == 6) {
                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(UrlCompleta);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject objetoJson = new JSONObject();
                    // parametros[2] is the selected classification ID taken from clasiId.
                    objetoJson.put("clasificacion", parametros[2]);
                    objetoJson.put("BaseDatos", parametros[3]);

                    OutputStream outputStream = urlConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                    bufferedWriter.write(objetoJson.toString());
                    bufferedWriter.flush();
                    bufferedWriter.close();

                    int statusCode = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                        String line;
                        while ((line = bufferedReader.readLine()) != null) {

                            result.append(line);
                        }
                        bufferedReader.close();

                        JSONObject response = new JSONObject(result.toString());
                        JSONArray estados = response.getJSONArray("comanda");

                        for (int i = 0; i < estados.length(); i++) {
                            DecimalFormat format = new DecimalFormat("#,###.00");
                            idNuevos.add(estados.getJSONObject(i).getInt("ID"));
                            descripcionNuevos.add(estados.getJSONObject(i).getString("Descripcion"));
                            precioNuevos.add("$" + format.format(estados.getJSONObject(i).getDouble("Precio")) + " mxn");
                            ivaNuevos.add(estados.getJSONObject(i).getDouble("IVA"));
                            iepsNuevos.add(estados.getJSONObject(i).getDouble("IEPS"));

                        }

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

                // Set even after a failure. The buffers then stay empty, and case 6 empties the
                // shared lists and shows "No hay resultados".
                opc = 6;
                return "";
            }

            // Any option other than 1, 2, 5 or 6 returns null.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (!s.isEmpty()) {
                Toast.makeText(getActivity().getApplicationContext(), s, Toast.LENGTH_SHORT).show();
            } else {
                switch (opc) {
                    case 1:
                        // Chains work after option 1: it may start the image task, then starts
                        // option 2 with the report script and the user, and dismisses the dialog.
                        if (verificar == 1) {
                            new CargaImagenes().execute(urlImagen);
                            indicar = 1;
                        }

                        if (verificar == 2) {
                            new CargaImagenes().execute(urlImagen);
                            indicar = 2;
                        }

                        hiloconexion = new ObtenerWebService();
                        hiloconexion.execute(Consulta_Corte, "2", usuario);
                        progress.dismiss();

                        break;
                    case 2:
                        break;

                    case 5:
                        // getContext() is null once the fragment is detached, and the spinner
                        // adapter needs a context.
                        if (getContext() == null) {
                            break;
                        }
                        if (!clasiId.isEmpty()) {
                            // The adapter uses clasiNombre itself, so spinner positions line up
                            // with clasiId.
                            adapClasi = new ArrayAdapter<String>(getContext(), R.layout.spinner_item_datos, clasiNombre);
                            clasificacion.setAdapter(adapClasi);

                        } else {
                            Toast.makeText(getContext(), "No cuenta con clasificaciones", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case 6:
                        // The copy happens here on the main thread, after doInBackground has
                        // finished filling the buffers.
                        id_custom.clear();
                        descripcion_custom.clear();
                        precio_custom.clear();
                        iva_custom.clear();
                        ieps_custom.clear();
                        catalogoList.clear();
                        id_custom.addAll(idNuevos);
                        descripcion_custom.addAll(descripcionNuevos);
                        precio_custom.addAll(precioNuevos);
                        iva_custom.addAll(ivaNuevos);
                        ieps_custom.addAll(iepsNuevos);
                        if (!id_custom.isEmpty()) {
                            for (int i = 0; i < id_custom.size(); i++) {
                                // Here the third argument is the full count, because the lists are
                                // filled before the loop; with 12 products each item gets 12,
                                // unlike the i + 1 of the Volley path.
                                catalogoList.add(new ModeloCatalogo2(descripcion_custom.get(i), id_custom.get(i), id_custom.size(), urlImagen + basedatos + "-" + id_custom.get(i) + ".png", precio_custom.get(i), iva_custom.get(i), ieps_custom.get(i)));
                            }
                            progress.dismiss();
                            myAdapter1 = new RecyclerViewAdapterServicio(getContext(), catalogoList);
                            myrv.setLayoutManager(new GridLayoutManager(getContext(), 3));
                            myrv.setAdapter(myAdapter1);
                        } else {
                            progress.dismiss();
                            Toast.makeText(getContext(), "No hay resultados", Toast.LENGTH_SHORT).show();
                        }


                        break;

                    default:
                        // Reached when opc is 0, for example when option 1 failed before setting
                        // it.
                        progress.dismiss();
                        break;
                }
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
     * Rebuilds catalogoList from the shared product lists on a background thread and then shows
     * it. With indicar 1 it downloads each product's image into aguardarImage, using the default
     * drawable when none loads. With indicar 2 it only adds the items. The returned bitmap is the
     * last one loaded, or null when there are no products or indicar is neither 1 nor 2;
     * onPostExecute does not read it.
     */
    private class CargaImagenes extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap imagen = null;
            // catalogoList is rebuilt here on the background thread. These items carry no image URL.
            catalogoList.clear();
            if (indicar == 1) {

                for (int i = 0; i < id_custom.size(); i++) {
                    // The same urlImagen + basedatos + "-" + ID + ".png" pattern; strings[0] is
                    // urlImagen.
                    String url = strings[0] + basedatos + "-" + String.valueOf(id_custom.get(i)) + ".png";
                    imagen = descargarImagen(url);
                    // The default image keeps aguardarImage one entry per product, in the same
                    // order as catalogoList.
                    if (imagen == null) {
                        // Sin imagen en el servidor: se usa la imagen por defecto
                        imagen = BitmapFactory.decodeResource(getResources(), R.drawable.img2);
                        aguardarImage.add(imagen);
                        catalogoList.add(new ModeloCatalogo2(descripcion_custom.get(i), id_custom.get(i), id_custom.size(), precio_custom.get(i), iva_custom.get(i), ieps_custom.get(i)));
                    } else {
                        aguardarImage.add(imagen);

                        catalogoList.add(new ModeloCatalogo2(descripcion_custom.get(i), id_custom.get(i), id_custom.size(), precio_custom.get(i), iva_custom.get(i), ieps_custom.get(i)));

                    }

                }
            }


            if (indicar == 2) {
                for (int i = 0; i < id_custom.size(); i++) {

                    catalogoList.add(new ModeloCatalogo2(descripcion_custom.get(i), id_custom.get(i), id_custom.size(), precio_custom.get(i), iva_custom.get(i), ieps_custom.get(i)));
                }
            }

            return imagen;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            myAdapter1 = new RecyclerViewAdapterServicio(getActivity(), catalogoList);

            myrv.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            myrv.setAdapter(myAdapter1);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

}
