/*
 * Shows the product catalog by classification and passes chosen products to the cart. onCreateView
 * opens a progress dialog and runs ObtenerWebService in mode 1, which posts JSON to the
 * classification endpoint and fills the spinner. Each spinner selection runs mode 2 with the
 * matching classification id, which refills catalogo. A filled catalog then goes to CargaImagenes,
 * which downloads one thumbnail per product before the grid adapter is built. The dialog opened by
 * cargar is dismissed at the end of each chain, and a tap on a product hands it to
 * RestauranteComandas.fragmentComandaCarrito.
 */
package com.selnebex.adminposempresarial.restaurante_comanda;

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
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.Adaptador_CatalogoComandas;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.CatalogoComandas;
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
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentComandaCatalogo extends Fragment implements Adaptador_CatalogoComandas.productosComandaListener{

    private GridLayoutManager manager;
    /**
     * Filled and given thumbnails on background threads, then read by the grid adapter and
     * productosClick on the main thread; it is cleared on every classification change.
     */
    private ArrayList<CatalogoComandas> catalogo = new ArrayList<>();
    private RecyclerView productos;
    private Adaptador_CatalogoComandas adap;
    private ObtenerWebService hiloconexion;
    private Spinner clasificacion;
    private ArrayAdapter<String> adapspinner;
    private String ip = "https://www.pos-service.example/wbsEmpresarial/";
    private String getClasificacion = ip+"select_clasificacion.php";
    private String consultaProductos = ip+"select_productosClasificaciones.php";
    /**
     * Image names are built from this prefix, the database name, a hyphen and the product id, as
     * in CargaImagenes.
     */
    private String urlImagen = "https://www.pos-service.example/wbsEmpresarial/img/";
    /**
     * Classification ids in the same order as the spinner labels, so spinner position i maps to
     * idclasificacion.get(i).
     */
    private ArrayList<String> idclasificacion = new ArrayList<>();
    private ProgressDialog progress;
    private String usuario,basedatos;

    public FragmentComandaCatalogo(){
    }

    public FragmentComandaCatalogo(String usuario,String basedatos){

        this.usuario = usuario;
        this.basedatos = basedatos;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only basedatos survives recreation; usuario is not saved, and a fragment rebuilt through
        // the no-argument constructor has it null.
        outState.putString("basedatos",basedatos);
    }

    public void cargar(){

        // Indeterminate, so it stays until dismissed; each call replaces the progress reference,
        // and each request chain ends by dismissing the dialog held at that time.
        progress = ProgressDialog.show(getActivity(),"Cargando","Espera por favor...",true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (savedInstanceState != null) {

            // Restores the database name saved by onSaveInstanceState, since recreation goes
            // through the constructor that leaves it null.
            basedatos = savedInstanceState.getString("basedatos");
        }
        View vista = inflater.inflate(R.layout.fragment_comanda_catalogo, container, false);
        clasificacion = vista.findViewById(R.id.clasificaciones);
        productos = vista.findViewById(R.id.productos);
        manager = new GridLayoutManager(getActivity(),3);
        productos.setLayoutManager(manager);


        clasificacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                cargar();
                // Cleared before the request so that the previous classification's products are
                // not mixed with the new ones.
                catalogo.clear();
                hiloconexion = new ObtenerWebService();
                // Mode 2 with the id at the selected position; for example, position 0 sends
                // idclasificacion.get(0) as "clasificacion".
                hiloconexion.execute(consultaProductos,"2",idclasificacion.get(position),basedatos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        cargar();

        hiloconexion = new ObtenerWebService();
        // Mode 1; the third argument "1" is sent as the "Modo" field of the request body.
        hiloconexion.execute(getClasificacion,"1","1",basedatos);

        return vista;
    }

    @Override
    public void productosClick(int cl) {

        // cl is a grid position, which indexes catalogo directly because the adapter is built over
        // that list.
        RestauranteComandas.fragmentComandaCarrito.añadirCarrito(catalogo.get(cl));
        Toast.makeText(getActivity(),"añadido",Toast.LENGTH_SHORT).show();
    }

    /**
     * Results reach the fragment through its fields (idclasificacion, adapspinner, catalogo)
     * rather than through the returned string; aux tells onPostExecute which mode ran.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {

        ArrayList<String> general;
        /**
         * Stays 0 until a mode finishes; an unknown mode leaves it at 0, so onPostExecute takes
         * the default branch.
         */
        int aux = 0;


        // params: url, mode (1 = classifications, 2 = products), filter value, database
        @Override
        protected String doInBackground(String... params) {

            String cadena = params[0];
            URL url = null;
            HttpURLConnection httpURLConnection = null;
            String resul = null;
            int respuesta = 0;

            // Integer.parseInt sits outside the try blocks, so a non-numeric mode throws
            // NumberFormatException that none of the catch blocks handles.
            if(Integer.parseInt(params[1]) == 1)  {

                try {

                    url = new URL(cadena);

                    httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    httpURLConnection.setDoInput(true);
                    // Enabling output makes HttpURLConnection send the request as a POST once the
                    // body is written.
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    httpURLConnection.setRequestProperty("Accept", "application/json");
                    httpURLConnection.connect();

                    JSONObject obemod = new JSONObject();

                    // Body sent: {"Modo": params[2], "BaseDatos": params[3]}.
                    obemod.put("Modo",params[2]);
                    obemod.put("BaseDatos",params[3]);

                    OutputStream outputstr = httpURLConnection.getOutputStream();
                    OutputStreamWriter writer = new OutputStreamWriter(outputstr,"UTF-8");
                    BufferedWriter buf = new BufferedWriter(writer);

                    buf.write(obemod.toString());
                    buf.flush();
                    buf.close();

                    respuesta = httpURLConnection.getResponseCode();

                    StringBuilder ba = new StringBuilder();

                    // Any status other than 200 skips parsing, which on a first load leaves
                    // idclasificacion empty; onPostExecute reports that as no classifications.
                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = httpURLConnection.getInputStream();
                        BufferedInputStream buf2 = new BufferedInputStream(in);
                        InputStreamReader read = new InputStreamReader(buf2);
                        BufferedReader buf3 = new BufferedReader(read);

                        String linea = "";

                        while((linea = buf3.readLine()) != null){

                            ba.append(linea);
                        }
                        buf3.close();

                        resul = ba.toString();

                        JSONObject resultado = new JSONObject(resul);

                        // Expects an array under "insertar" with ID and Descripcion in each entry;
                        // a missing key throws JSONException, which is caught below.
                        JSONArray datos = resultado.getJSONArray("insertar");

                        general = new ArrayList<>();

                        for (int i=0;i<datos.length();i++){

                            // Ids and labels are added in the same loop, which keeps the two lists
                            // aligned by index.
                            idclasificacion.add(datos.getJSONObject(i).getString("ID"));
                            general.add(datos.getJSONObject(i).getString("Descripcion"));
                        }

                        // Built here but set on the spinner only in onPostExecute, on the main
                        // thread.
                        adapspinner = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item_datos, general);
                    }

                } catch (MalformedURLException e) {

                    e.printStackTrace();
                } catch (IOException e) {

                    e.printStackTrace();
                } catch (JSONException e) {

                    e.printStackTrace();
                } finally {
                    if (httpURLConnection != null) httpURLConnection.disconnect();
                }

                // Set after the try, so even a failed request reaches onPostExecute's mode 1
                // branch, which dismisses the dialog.
                aux = 1;
                return "";
            }else if (Integer.parseInt(params[1]) == 2) {

                try {

                    url = new URL(cadena);

                    httpURLConnection = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());

                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setRequestProperty("Content-Type","application/json");
                    httpURLConnection.setRequestProperty("Accept","application/json");
                    httpURLConnection.connect();

                    JSONObject obemod = new JSONObject();

                    // Same request shape as mode 1, but the filter is sent as "clasificacion".
                    obemod.put("clasificacion",params[2]);
                    obemod.put("BaseDatos",params[3]);

                    OutputStream outputstr = httpURLConnection.getOutputStream();
                    OutputStreamWriter writer = new OutputStreamWriter(outputstr,"UTF-8");
                    BufferedWriter buf = new BufferedWriter(writer);

                    buf.write(obemod.toString());
                    buf.flush();
                    buf.close();

                    respuesta = httpURLConnection.getResponseCode();

                    StringBuilder ba = new StringBuilder();

                    if(respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = httpURLConnection.getInputStream();
                        BufferedInputStream buf2 = new BufferedInputStream(in);
                        InputStreamReader read = new InputStreamReader(buf2);
                        BufferedReader buf3 = new BufferedReader(read);

                        String linea = "";

                        while ((linea = buf3.readLine()) != null) {

                            ba.append(linea);
                        }
                        buf3.close();

                        resul = ba.toString();

                        JSONObject resultado = new JSONObject(resul);

                        // Expects an array under "comanda"; each Producto string is parsed as the
                        // integer id, and Precio1 is read as a double.
                        JSONArray datos = resultado.getJSONArray("comanda");

                            for (int i=0;i<datos.length();i++) {

                                String producton = datos.getJSONObject(i).getString("Producto");
                                String descripcion = datos.getJSONObject(i).getString("Descripcion");
                                double precio = datos.getJSONObject(i).getDouble("Precio1");
                                // The price is kept as text with two decimals, for example 12.5
                                // becomes "12.50", with a point whatever the device's language,
                                // as the cart and the order read it back as a number. The
                                // thumbnail stays null until CargaImagenes fills it.
                                catalogo.add(new CatalogoComandas(descripcion,Integer.parseInt(producton),String.format(Locale.US, "%.2f",precio),null));

                        }
                    }
                } catch (MalformedURLException e) {

                    e.printStackTrace();
                } catch (IOException e) {

                    e.printStackTrace();
                } catch (JSONException e) {

                    e.printStackTrace();
                } finally {
                    if (httpURLConnection != null) httpURLConnection.disconnect();
                }

                // Set outside the try, so failures also reach the mode 2 branch, where an empty
                // catalogo is reported as no products.
                aux = 2;
                return "";
            }

            // Reached only for a mode other than 1 or 2; aux stays 0.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {

            switch (aux) {

                case 1:

                    // The classification chain ends here, so the dialog is dismissed before the
                    // spinner is filled.
                    progress.dismiss();

                    if(idclasificacion.isEmpty()){

                        clasificacion.setAdapter(null);
                        Toast.makeText(getActivity(),"no hay clasificaciones",Toast.LENGTH_SHORT).show();
                    } else {

                        clasificacion.setAdapter(adapspinner);
                    }
                    break;
                case 2:

                    // With products, the dialog stays open and CargaImagenes dismisses it after
                    // loading thumbnails; without products, it is dismissed here and the grid is
                    // cleared.
                    if(!catalogo.isEmpty()) {

                        CargaImagenes carga = new CargaImagenes();
                        carga.execute(urlImagen);
                    } else {

                        progress.dismiss();

                        Toast.makeText(getActivity(),"no hay productos en esa clasificacion",Toast.LENGTH_SHORT).show();
                        productos.setAdapter(null);
                    }
                    break;
                default:

                    progress.dismiss();
                    Toast.makeText(getActivity(),s,Toast.LENGTH_SHORT).show();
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
     * Downloads thumbnails one product at a time, in list order, then builds the grid adapter; it
     * relies on catalogo having been filled by mode 2 beforehand.
     */
    private class CargaImagenes extends AsyncTask<String,Void,Bitmap>{

        Bitmap bmp = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // downloads each product image, falling back to a default drawable
        @Override
        protected Bitmap doInBackground(String... cadena) {

            String rutatemporal = null;

            for (int i=0;i<catalogo.size();i++) {

                // For urlImagen, basedatos "db1" and id 15, the path ends in img/db1-15.png.
                rutatemporal = cadena[0]+basedatos+"-"+catalogo.get(i).getId()+".png";
                bmp = descargarImagen(rutatemporal);

                if (bmp == null){

                    // A missing or undecodable image falls back to the bundled img2 drawable, so
                    // every product ends with a thumbnail. The grid's resources are used, as the
                    // fragment may have left its activity by now.
                    bmp = BitmapFactory.decodeResource(productos.getResources(), R.drawable.img2);
                    catalogo.get(i).setThumbnaill(bmp);
                } else {

                    catalogo.get(i).setThumbnaill(bmp);
                }
            }
            // Returns the last product's bitmap; onPostExecute does not use it, as each thumbnail
            // is already stored in catalogo.
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap b) {
            super.onPostExecute(b);

            progress.dismiss();

            // The adapter is built only after every thumbnail is set, so the grid never shows a
            // product without one.
            adap = new Adaptador_CatalogoComandas(getActivity(),catalogo,FragmentComandaCatalogo.this);
            productos.setAdapter(adap);

        }
    }

    /**
     * Blocking download, used from CargaImagenes' background thread. Returns null when the stream
     * cannot be decoded as an image or when an IOException occurs, such as an error status while
     * reading the input stream. The connection is closed in every case.
     */
    private Bitmap descargarImagen(String sr) {

        HttpURLConnection con = null;
        URL url = null;
        Bitmap bmp = null;

        try {

            url = new java.net.URL(sr);
            con = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
            con.connect();
            bmp = BitmapFactory.decodeStream(con.getInputStream());


        } catch (IOException ex) {

            ex.printStackTrace();
        } finally {
            if (con != null) con.disconnect();
        }

        return bmp;
    }
}
