/*
 * Loads the product catalogue from a web service, shows it as a three-column grid with one
 * downloaded image per product, and then asks the server whether the user has an open cash
 * register. onCreateView and the swipe-to-refresh listener start ObtenerWebService in mode 1,
 * which fills five parallel product lists. Its onPostExecute then starts CargaImagenes, which
 * builds catalogoList and the grid adapter, and chains a second ObtenerWebService in mode 2 that
 * posts the user name. The fields verificar and indicar carry the choice between fresh downloads
 * and the static bitmap cache from one task to the next. The static widget and myrv let other
 * classes reach this fragment's views.
 */
package com.selnebex.adminposempresarial.Tienda_2;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminposempresarial.R;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Catalogo_2 extends Fragment {
    /**
     * Replaced by a new adapter each time CargaImagenes finishes.
     */
    RecyclerViewAdapter_2 myAdapter1;
    View view;
    /**
     * Both come from the hosting activity's intent: basedatos becomes part of every image file
     * name, and usuario is the value posted in mode 2.
     */
    String usuario, basedatos;
    SwipeRefreshLayout swipeRefreshLayout;
    ProgressDialog progress;
    /**
     * Holds only the most recently started task; each new start overwrites it.
     */
    ObtenerWebService hiloconexion;
    String IP = "https://www.tienda.example/wbs";
    String GET_Activos = IP+ "/Select_Productos_tienda2.php";
    String GET_Activos_id = IP + "/Select_Productos.php";
    String Consulta_Corte = IP + "/Consultar_Corte.php";
    String urlImagen = "https://www.tienda.example/wbs/img/";
    /**
     * Cleared and refilled on a background thread by CargaImagenes, then handed to a fresh adapter
     * in its onPostExecute.
     */
    List<Catalogo_2> catalogoList = new ArrayList<>();
    /**
     * Static so the cart adapter can rewrite its label as "Pagar $total mxn" when a line is
     * removed.
     */
    public static Button widget;
    public static RecyclerView myrv,myrv1;
    /**
     * Static, so it outlives this fragment and is shared by every instance. Entry i is the image
     * for the product whose ID is entry i of aguardarIds.
     */
    public static ArrayList<Bitmap> aguardarImage = new ArrayList<>();
    /**
     * Searched with indexOf to turn a product ID into a position in aguardarImage.
     */
    private static ArrayList<Integer> aguardarIds = new ArrayList<>();
    public static ArrayList<Bitmap> aguardarImagenes = new ArrayList<>();
    /**
     * verificar is 1 when the image cache was empty at creation and 2 when it should be reused;
     * indicar copies that value for CargaImagenes to read.
     */
    int verificar=0,indicar=0;
    /**
     * These five lists are parallel: entry i of each describes the same product, in the order the
     * server returned them, and mode 1 refills them together.
     */
    ArrayList<Integer> id_custom = new ArrayList<>();
    ArrayList<String> descripcion_custom = new ArrayList<String>();
    ArrayList<String> precio_custom = new ArrayList<>();
    ArrayList<Double> iva_custom = new ArrayList<>();
    ArrayList<Double> ieps_custom = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_catalogo_2,container,false);
        // getExtras() returns null when the intent carries no extras, so the hosting activity must
        // supply both keys.
        usuario = getActivity().getIntent().getExtras().getString("usuario");
        basedatos = getActivity().getIntent().getExtras().getString("basedatos");
        swipeRefreshLayout = view.findViewById(R.id.swipebusqueda);
        // Both branches send the same request. Only verificar differs: 1 means the cache is empty
        // and images must be downloaded, 2 means the cached bitmaps are reused by product ID.
        if(aguardarImage.isEmpty()) {
            progress = ProgressDialog.show(getActivity(), "Cargando", "Espera por favor...", true);
            hiloconexion = new ObtenerWebService();
            hiloconexion.execute(GET_Activos, "1");
            // Assigning verificar after execute still takes effect, because onPostExecute runs on
            // the UI thread and cannot run until onCreateView has returned.
            verificar = 1;
        }
        widget =  view.findViewById(R.id.widget);
        myrv = view.findViewById(R.id.recyclerview_id);
        if(!aguardarImage.isEmpty()) {
            progress = ProgressDialog.show(getActivity(), "Cargando", "Espera por favor...", true);
            hiloconexion = new ObtenerWebService();
            hiloconexion.execute(GET_Activos, "1");
            verificar = 2;
        }
        widget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches the host activity to its tab at index 2.
                Admin_Tienda_2.tabLayout.getTabAt(2).select();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always takes the cache-reuse path, so only products missing from the
                // cache are downloaded. No progress dialog is shown; the spinner is stopped by
                // CargaImagenes or by the default branch of onPostExecute.
                hiloconexion = new ObtenerWebService();
                hiloconexion.execute(GET_Activos, "1");
                verificar = 2;
            }
        });
        return view;
    }
    //funcion para descargar las imagenes
    // -------------------------------------------------------------------
    private Bitmap descargarImagen(String strURL) {
        Bitmap bitmap;
        HttpURLConnection httpConn = null;
        try {
            httpConn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(strURL).openConnection());
            httpConn.connect();
            bitmap = BitmapFactory.decodeStream(httpConn.getInputStream());
        } catch (IOException e1) {
            e1.printStackTrace();
            bitmap = null;
        } finally {
            if (httpConn != null) httpConn.disconnect();
        }
        return bitmap;
    }
    //-------------------------------------------------------------------
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        ArrayList<String> productos;
        ArrayAdapter<String> adaptador1;
        int estado, opc=0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        //-------------------------------------------------------------------
        @Override
        protected String doInBackground(String... strings) {
            String cadena = strings[0];
            HttpURLConnection connection = null;
            URL url = null;
            // Mode 1 is a plain GET, the default method, with a custom User-Agent header.
            if (Integer.parseInt(strings[1]) == 1) {
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    // Any other status code leaves opc at 0 and the product lists untouched.
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());// preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));// la introduzco en un BufferedReader
                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.
                        String line = "";
                        while ((line = reader.readLine()) != null)
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        reader.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString()); // Creo un Objeto JSON
                        // The value is discarded, but getString throws JSONException when the key
                        // is missing, so such a response counts as a failure.
                        respuestaJSON.getString("estado"); // estado es el nombre del campo en el JSON
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Producto");

                        productos = new ArrayList<String>();
                        opc = 1;
                        // The lists are cleared only after the top-level JSON has parsed, so a
                        // malformed body keeps the previous data. opc is already 1 here, though,
                        // so an element missing a field ends the loop with the lists only partly
                        // refilled.
                        id_custom.clear();
                        descripcion_custom.clear();
                        precio_custom.clear();
                        iva_custom.clear();
                        ieps_custom.clear();
                        for (int i = 0; i < resultJSON.length(); i++) {
                            DecimalFormat formato = new DecimalFormat("#,###.00");
                            id_custom.add(resultJSON.getJSONObject(i).getInt("ID"));
                            descripcion_custom.add(resultJSON.getJSONObject(i).getString("Descripcion"));
                            // Example: a price of 1234.5 becomes "$1,234.50 mxn".
                            precio_custom.add("$"+formato.format(resultJSON.getJSONObject(i).getDouble("Precio"))+" mxn");
                            iva_custom.add(resultJSON.getJSONObject(i).getDouble("IVA"));
                            ieps_custom.add(resultJSON.getJSONObject(i).getDouble("IEPS"));
                        }//for
                        adaptador1 = new ArrayAdapter<String>(getActivity().getApplicationContext(), android.R.layout.simple_list_item_1, productos);
                    } //if ( respuesta
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
                return "";
            }
            else if (Integer.parseInt(strings[1]) == 2) {
                HttpURLConnection urlConnection = null;

                try {
                    URL destino = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(destino.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    //Creo el Objeto JSON
                    JSONObject parametrosJSON = new JSONObject();
                    parametrosJSON.put("usuario", strings[2]);

                    // Envio los parámetros por post
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(parametrosJSON.toString());
                    writer.flush();
                    writer.close();

                    int respuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());// preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));// la introduzco en un BufferedReader
                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.

                        String line = "";
                        while ((line = reader.readLine()) != null)
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        reader.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString()); // Creo un Objeto JSON
                        respuestaJSON.getString("estado"); // estado es el nombre del campo en el JSON
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Producto");
                        opc = 2;
                        // Only the last element's Estado survives the loop. An empty array leaves
                        // estado at its previous value, 0 for a new task, so no dialog appears.
                        for (int i = 0; i < resultJSON.length(); i++) {
                            estado = resultJSON.getJSONObject(i).getInt("Estado");
                        }

                    } //if ( respuesta
                }catch (MalformedURLException e) {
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
        //-------------------------------------------------------------------
        @Override
        protected void onPostExecute(String s) {
            // Both modes return an empty string, so normally the switch below runs.
            if(!s.isEmpty()){
                Toast.makeText(getActivity().getApplicationContext(),s,Toast.LENGTH_SHORT).show();
            }
            else {
                switch (opc) {
                    case 1:
                        // indicar is set before execute because CargaImagenes reads it on its
                        // background thread.
                        if(verificar==1){
                            indicar = 1;
                            new CargaImagenes().execute(urlImagen);
                        }
                        if(verificar==2) {
                            indicar = 2;
                            new CargaImagenes().execute(urlImagen);
                        }
                        hiloconexion = new ObtenerWebService(); //hilo para volver a conectar y ver si hay caja abierta
                        // The register check is chained here, so it runs only after the product
                        // list has loaded.
                        hiloconexion.execute(Consulta_Corte, "2", usuario);
                        progress.dismiss();
                    break;
                    case 2:
                        // According to the dialog text, estado 1 means no register is open. "Si"
                        // opens Caja_2 with opc 1, and "No" finishes the whole activity.
                        if (estado==1) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("No existe caja abierta!. \n"+"¿Desea abrir caja?")
                                    .setCancelable(false)
                                    .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Bundle argumentos = new Bundle();
                                            argumentos.putString("titulo", "ABRIR CAJA");
                                            argumentos.putInt("opc", 1);
                                            Caja_2 caja = new Caja_2();
                                            caja.setCancelable(false);
                                            caja.setArguments(argumentos);
                                            caja.show(getFragmentManager(), "Caja");
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            getActivity().finish();
                                        }
                                    });
                            builder.create().show();
                        }
                        break;
                    // Reached when opc is still 0, meaning the request or its parsing failed; it
                    // clears both loading indicators.
                    default:
                        progress.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                        break;
                }
            }
        }
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(String o) {
            super.onCancelled(o);
        }
    }

    //-------------------------------------------------------------------
    //-------------------------------------------------------------------
    private class CargaImagenes extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            // Cleared first, so the grid shows only the products from the latest response.
            catalogoList.clear();
            if(indicar==1) {
                // A full reload rebuilds the cache from scratch, so its entries follow the current
                // product order.
                aguardarIds.clear();
                aguardarImage.clear();
                //cargar imagenes
                for (int i = 0; i < id_custom.size(); i++) {
                    // Example: basedatos "db" and ID 7 give urlImagen followed by "db-7.png".
                    String imageUrl = params[0] + basedatos + "-" + id_custom.get(i) + ".png";
                    bitmap = descargarImagen(imageUrl);
                    aguardarIds.add(id_custom.get(i));
                    // A failed download falls back to R.drawable.img2. Every product therefore
                    // adds exactly one bitmap, which keeps aguardarImage aligned with aguardarIds.
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img2);
                        aguardarImage.add(bitmap);
                        catalogoList.add(new Catalogo_2(descripcion_custom.get(i), id_custom.get(i), id_custom.size(), bitmap, precio_custom.get(i), iva_custom.get(i), ieps_custom.get(i)));
                    } else {
                        aguardarImage.add(bitmap);
                        catalogoList.add(new Catalogo_2(descripcion_custom.get(i), id_custom.get(i), id_custom.size(), bitmap, precio_custom.get(i), iva_custom.get(i), ieps_custom.get(i)));
                    }
                }
            }else if(indicar==2) {
                for (int i = 0; i < id_custom.size(); i++) {
                    // Reads the cache by product ID. A product not cached yet is downloaded
                    // and added to the cache.
                    int pos = aguardarIds.indexOf(id_custom.get(i));
                    if (pos < 0) {
                        bitmap = descargarImagen(params[0] + basedatos + "-" + id_custom.get(i) + ".png");
                        if (bitmap == null) {
                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img2);
                        }
                        aguardarIds.add(id_custom.get(i));
                        aguardarImage.add(bitmap);
                        // The new entry was just appended, so its index is the last one.
                        pos = aguardarImage.size() - 1;
                    }
                    // The product count id_custom.size() is passed to every item.
                    catalogoList.add(new Catalogo_2(descripcion_custom.get(i), id_custom.get(i), id_custom.size(), aguardarImage.get(pos), precio_custom.get(i), iva_custom.get(i), ieps_custom.get(i)));
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            //Creamos el adaptador
            myAdapter1 = new RecyclerViewAdapter_2(getActivity(),catalogoList);
            //Mostrarlo en el recyclerview
            //gridlayout
            myrv.setLayoutManager(new GridLayoutManager(getActivity(),3));
            myrv.setAdapter(myAdapter1);
            // Stops the swipe spinner once a refresh has finished loading images.
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
