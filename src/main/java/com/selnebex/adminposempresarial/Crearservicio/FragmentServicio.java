/*
 * Fragment where the user picks a delivery option before moving on to the cart. ObtenerDelivers
 * posts to the server with Volley and refills the static Delivers list, and LlenarLista shows that
 * list through AdaptadorDeliverSelector. A tap goes to DeliverClick, which marks one entry, writes
 * its name into txtEntrega and keeps its id in idDeliver. Aceptar then switches
 * CrearServicio.viewpager to page 1 and hands the name, deliver id, user and database to
 * Fragment_Carrito_Servicio's static setters. The inner ObtenerWebService task runs a product
 * query that fills parallel lists, then chains a cash-register check that can open a Caja dialog.
 * CargaImagenes turns those lists into catalogoList, with downloaded images, for the grid.
 */
package com.selnebex.adminposempresarial.Crearservicio;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selnebex.adminposempresarial.AnadirServicio.AdaptadorDeliverSelector;
import com.selnebex.adminposempresarial.AnadirServicio.DeliverSelector;
import com.selnebex.adminposempresarial.AnadirServicio.DialogDeliverMod;
import com.selnebex.adminposempresarial.AnadirServicio.DialogServicioAdd;
import com.selnebex.adminposempresarial.Dialogo.Caja;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Tienda.ModeloCatalogo2;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentServicio extends Fragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        AdaptadorDeliverSelector.DeliverListener,
        DialogDeliverMod.DialogDeliverModListener,
        DialogServicioAdd.DialogDeliverAddListener{
    /**
     * Static and read by CargaImagenes.onPostExecute, which sets a new grid layout and adapter on
     * it.
     */
    public static RecyclerView myrv;
    RecyclerViewAdapterServicio myAdapter1;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * In the product-query step, verificar 1 or 2 starts CargaImagenes and sets indicar to the
     * same value. Inside CargaImagenes, indicar 1 downloads one image per product and indicar 2
     * builds the list without images.
     */
    int verificar =0, indicar=0;
    String IP = "https://www.servidor-pos.example/wbsEmpresarial";
    /**
     * Both endpoints are built from IP. GET_Activos is the product query and Consulta_Corte is the
     * cash-register check used as case 2.
     */
    String GET_Activos = IP + "/Select_productos_post.php";
    String Consulta_Corte = IP + "/Consultar_Corte.php";

    RequestQueue request;

    String urlImagen="https://www.servidor-pos.example/imgNegocios/";
    /**
     * Parallel lists: index i in each one describes the same product. ObtenerWebService case 1
     * clears and refills all five together, and CargaImagenes reads them by the same index.
     */
    ArrayList<Integer> id_custom = new ArrayList();
    ArrayList<String> descripcion_custom = new ArrayList();
    ArrayList<String> precio_custom = new ArrayList();

    ArrayList<Double> iva_custom = new ArrayList();
    ArrayList<Double> ieps_custom = new ArrayList();

    String basedatos, usuario;
    ObtenerWebService hiloconexion;
    /**
     * Rebuilt from scratch by each CargaImagenes run.
     */
    List<ModeloCatalogo2> catalogoList = new ArrayList<>();
    ProgressDialog progress;

    //Clases que se hizo de delivers
    RecyclerView list;
    AdaptadorDeliverSelector adapter;
    /**
     * Static, so every instance shares it. Each delivers response clears and refills it, and
     * DeliverClick changes its selection flags.
     */
    public static ArrayList<DeliverSelector> Delivers = new ArrayList<>();
    /**
     * Each CargaImagenes run with indicar 1 appends one bitmap per product, and nothing in this
     * class clears it.
     */
    public static ArrayList<Bitmap> aguardarImage = new ArrayList<>();
    public static TextView txtEntrega;
    Button btnAceptar;
    /**
     * Deliver id kept as text by DeliverClick. It stays null until the user picks an entry.
     */
    String idDeliver;
    String Usuario;
    String BaseDatos;

    /**
     * With this constructor, Usuario and BaseDatos stay null, so the delivers request sends a null
     * basededatos.
     */
    public FragmentServicio() {
        //constructor vacío requerimiento de fragment
    }

    public FragmentServicio (String usuario, String basedatos){
        Usuario = usuario;
        BaseDatos = basedatos;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View RootView = inflater.inflate(R.layout.fragment_servicio, container, false);

        list = RootView.findViewById(R.id.listaDeliver);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        txtEntrega = RootView.findViewById(R.id.txtEntrega);
        btnAceptar = RootView.findViewById(R.id.btnAceptar);
        btnAceptar.setOnClickListener(this);
        // The queue must exist before ObtenerDelivers runs, because that method adds its request
        // to it.
        request = Volley.newRequestQueue(getActivity());
        ObtenerDelivers();
        // Starts empty, so Aceptar is rejected until a deliver is picked.
        txtEntrega.setText("");

        return RootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue's dispatchers once the view is gone, so queued requests are no longer
        // dispatched.
        request.stop();
    }

    public void limpiarDeliver(){
        txtEntrega.setText("");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAceptar) {
            // DeliverClick always appends a space to the name, so any picked deliver passes this
            // check.
            if (!txtEntrega.getText().toString().equals("")) {

                // Moves the pager to its second page before the cart fragment's static values are
                // set.
                CrearServicio.viewpager.setCurrentItem(1);

                // The description still carries the trailing space added in DeliverClick.
                Fragment_Carrito_Servicio.setDescripcion(txtEntrega.getText().toString());
                Fragment_Carrito_Servicio.setDeliver(idDeliver);
                Fragment_Carrito_Servicio.setUsuario(Usuario);
                Fragment_Carrito_Servicio.setBasedatos(BaseDatos);
            }else{
                Toast.makeText(getContext(), "Rellene el nombre", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRefresh() {
        // ObtenerDelivers is asynchronous, so the LlenarLista call right after it redraws the
        // current Delivers before the response arrives. The response then calls LlenarLista again
        // with the new data.
        ObtenerDelivers();
        LlenarLista();
    }

    private void ObtenerDelivers(){
        // Form-encoded POST. The success listener runs on the main thread, where it can toast and
        // rebuild the list.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor-pos.example/wbsEmpresarial/Obtener_Delivers_Filtradas.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Clearing before parsing means a malformed response leaves at most the
                        // entries parsed before the error.
                        Delivers.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("Deliver");

                            // On an empty array the method returns before LlenarLista, so the view
                            // keeps its old adapter even though Delivers is now empty.
                            if (jsonArray.length() == 0){
                                Toast.makeText(getContext(), "No existen delivers", Toast.LENGTH_SHORT).show();
                                return;
                            }else{
                                for (int i=0; i<jsonArray.length(); i++){
                                    JSONObject objeto = jsonArray.getJSONObject(i);
                                    // Each entry starts unselected. The keys IdDeliver and
                                    // DeliverName are required, and a missing one throws
                                    // JSONException.
                                    Delivers.add(new DeliverSelector(objeto.getInt("IdDeliver"), objeto.getString("DeliverName"),false));
                                }
                            }

                        } catch (JSONException e) {
                            // After a parse error, control still reaches LlenarLista with whatever
                            // was added so far.
                            e.printStackTrace();
                        }
                        LlenarLista();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged. Delivers and the list stay as they were.
                Log.d("Error.Response", String.valueOf(error));
                System.out.println("Error.Response, "+ error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as POST form fields: the database name and interno fixed to "0".
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("basededatos", BaseDatos);
                parametros.put("interno", "0");
                return parametros;
            }
        };
        request.add(stringRequest);
    }


    /**
     * Builds a new adapter on every call, which redraws all rows so changed selection flags show.
     * The toast warns about an empty list, but the adapter is still set.
     */
    private void LlenarLista(){
        if (Delivers.isEmpty()){
            Toast.makeText(getActivity(), "No tienes secciones de reparto", Toast.LENGTH_SHORT).show();
        }

        adapter = new AdaptadorDeliverSelector(Delivers, getContext(), this);
        list.setAdapter(adapter);
    }

    @Override
    public void DeliverClick(int posicion, View v) {

        // Clearing every flag before setting one keeps at most one deliver selected.
        for (int indice = 0; indice < Delivers.size(); indice++){
            Delivers.get(indice).setBandera(false);
        }

        try {
            // An out-of-range position throws here, and the catch closes the whole activity.
            Delivers.get(posicion).setBandera(true);
            Delivers.get(posicion).getIdDeliver();
            // txtEntrega shows the name followed by a space.
            idDeliver = String.valueOf(Delivers.get(posicion).getIdDeliver());
            // Re-enables the field in case it was disabled elsewhere.
            txtEntrega.setEnabled(true);
            txtEntrega.setText(Delivers.get(posicion).getDeliverName() + " ");
            // Redraws the list so the new selection flag appears.
            LlenarLista();
        }catch (Exception e){
            getActivity().finish();
        }
    }

    @Override
    public void respuestaAdd(String respuesta) {
        // Only the exact string "OK" reloads the list; any other reply is ignored.
        if (respuesta.equals("OK")){
            onRefresh();
        }
    }

    @Override
    public void respuestaMod(String respuesta) {
        if (respuesta.equals("OK")){
            onRefresh();
        }
    }

    /**
     * Clears the shared list and the name, then requests the delivers again. The adapter is
     * rebuilt only when the response arrives.
     */
    public void limpiar(){
        Delivers.clear();
        txtEntrega.setText("");
        ObtenerDelivers();
    }

    /*************************** CLASE ASYNC TASK ************************************************/

    public class ObtenerWebService  extends AsyncTask<String,Void,String> {

        ArrayList<String> productos;
        ArrayAdapter<String> adaptador1;
        /**
         * opc records which query ran, so onPostExecute knows what to do next. estado holds the
         * register state from case 2.
         */
        int opc;
        int estado;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // Expected params: [0] the URL, [1] the case number as text, [2] for case 2 the user
            // name. A non-numeric params[1] throws NumberFormatException.
            String cadena = params [0];
            URL url = null;

            int caso= Integer.parseInt(params[1]);
            //CONSULTA DE PRODUCTOS
            if (caso==1) {

                try {
                    url = new URL(cadena);
                    // Wraps the connection with Firebase Performance monitoring and sends a plain
                    // GET.
                    HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int statusCode = httpURLConnection.getResponseCode();

                    StringBuilder resp1 = new StringBuilder();

                    // A status other than 200 skips parsing and falls through to return "".
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                        String line = "";

                        while ((line = bufferedReader.readLine()) != null) {

                            resp1.append(line);
                        }

                        bufferedReader.close();
                        httpURLConnection.disconnect();

                        JSONObject respuestaJSON = new JSONObject(resp1.toString());//Creo un JSONObject a partir del mismo
                        // A missing "estado" key throws JSONException and ends in return "". The
                        // value read here is then replaced by "".
                        String resp = respuestaJSON.getString("estado"); //estado es el nombre del campo en el JSON
                        JSONArray json2 = respuestaJSON.getJSONArray("Producto");

                        opc = 1;
                        productos = new ArrayList();

                        // All five lists are cleared together so their indices stay aligned once
                        // refilled.
                        id_custom.clear();
                        descripcion_custom.clear();
                        precio_custom.clear();

                        iva_custom.clear();
                        ieps_custom.clear();

                        for (int i = 0; i < json2.length(); i++) {

                            DecimalFormat formato2 = new DecimalFormat("#,###.00");

                            id_custom.add(json2.getJSONObject(i).getInt("ID"));
                            descripcion_custom.add(json2.getJSONObject(i).getString("Descripcion"));
                            // Builds display text from the price. With pattern "#,###.00" and
                            // comma grouping, 1234.5 becomes "$1,234.50 mxn" and 0.5 becomes "$.50
                            // mxn", since # prints no leading zero.
                            precio_custom.add("$" + formato2.format(json2.getJSONObject(i).getDouble("Precio")) + " mxn");
                            iva_custom.add(json2.getJSONObject(i).getDouble("IVA"));
                            ieps_custom.add(json2.getJSONObject(i).getDouble("IEPS"));

                        }
                        adaptador1 = new ArrayAdapter<String>(getActivity().getApplicationContext(),
                                android.R.layout.simple_list_item_1, productos);

                        // An empty string tells onPostExecute to run the switch. The failure path
                        // also returns "", so after an error the switch runs with opc unchanged.
                        // On a first run opc is 0, which reaches the default branch.
                        resp = "";

                        return resp;

                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return "";

            }
            //CONSULTAR SI HAY CAJA ABIERTA
            else if (caso==2){
                try {
                    url = new URL(cadena);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    // setDoOutput(true) makes HttpURLConnection send a POST. The body is a JSON
                    // object with the user name.
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    httpURLConnection.setRequestProperty("Accept", "application/json");

                    httpURLConnection.connect();

                    JSONObject json1=new JSONObject();
                    json1.put("usuario",params[2]);

                    OutputStream os = httpURLConnection.getOutputStream();
                    // Writes the body as UTF-8 and closes the writer before reading the response
                    // code.
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(json1.toString());
                    writer.flush();
                    writer.close();

                    int statusCode = httpURLConnection.getResponseCode();

                    StringBuilder resp1 = new StringBuilder();

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                        String line = "";

                        while ((line = bufferedReader.readLine()) != null) {

                            resp1.append(line);
                        }

                        bufferedReader.close();
                        httpURLConnection.disconnect();

                        JSONObject respuestaJSON = new JSONObject(resp1.toString());//Creo un JSONObject a partir del mismo
                        String resp = respuestaJSON.getString("estado"); //estado es el nombre del campo en el JSON
                        JSONArray json2 = respuestaJSON.getJSONArray("Producto");

                        opc = 2;

                        // estado ends up with the last row's Estado value. An empty array leaves
                        // the previous value, which is 0 on a fresh task.
                        for (int i = 0; i < json2.length(); i++) {

                            estado = json2.getJSONObject(i).getInt("Estado");
                        }

                        resp = "";

                        return resp;

                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return "";
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            // Both cases return "", so this toast only shows if a non-empty string is returned.
            if(!s.isEmpty()){

                Toast.makeText(getActivity().getApplicationContext(), s,Toast.LENGTH_SHORT).show();

            }else{
                //ACCIONES AL TERMINAR LA CONSULTA
                switch (opc) {
                    case 1://CONSULTA DE PRODUCTOS
                        // The verificar value picks how CargaImagenes builds the catalogue.
                        if (verificar==1){
                            new CargaImagenes().execute(urlImagen);
                            indicar=1;
                        }

                        if (verificar==2){
                            new CargaImagenes().execute(urlImagen);
                            indicar=2;
                        }

                        // After the product query, a second task checks the register state for
                        // usuario as case 2, and the progress dialog is closed.
                        hiloconexion = new ObtenerWebService();
                        hiloconexion.execute(Consulta_Corte, "2", usuario);
                        progress.dismiss();
                        break;
                    case 2:
                        // Estado 1 leads to a dialog that cannot be dismissed by tapping outside.
                        // "Si" opens a Caja dialog with titulo "ABRIR CAJA" and opc 1; "No" closes
                        // the activity.
                        if (estado==1){

                            AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
                            builder.setMessage("No existe caja abierta!. \n¿Desea abrir caja?")
                                    .setCancelable(false)
                                    .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            Bundle args = new Bundle();
                                            args.putString("titulo", "ABRIR CAJA");
                                            args.putInt("opc", 1);

                                            Caja cajadialog = new Caja();
                                            cajadialog.setCancelable(false);
                                            cajadialog.setArguments(args);
                                            cajadialog.show(getFragmentManager(), "Caja");
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            getActivity().finish();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();

                        }

                        break;
                    default:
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
    }//FIN ASYNC TASK

    /**
     * CARGA IMAGENES DESDE URL*
     */

    private class CargaImagenes extends AsyncTask<String ,Void,Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmapImageManager = null;
            // Cleared first so each run rebuilds the catalogue from the current parallel lists
            // only.
            catalogoList.clear();

            if (indicar==1){
                for (int i=0; i<id_custom.size(); i++) {
                    // Image address is base + basedatos + "-" + id + ".png". For example,
                    // basedatos "db1" and id 7 give ".../imgNegocios/db1-7.png".
                    String urlTR = params[0] +basedatos+"-"+String.valueOf(id_custom.get(i))+".png";
                    bitmapImageManager = descargarImagen(urlTR);

                    // A null result, from a failed download or data that cannot be decoded, is
                    // replaced by the bundled R.drawable.img2 image. Both branches add the same
                    // catalogue entry.
                    if(bitmapImageManager== null) {
                        bitmapImageManager = BitmapFactory.decodeResource(getResources(), R.drawable.img2);
                        aguardarImage.add(bitmapImageManager);
                        catalogoList.add(new ModeloCatalogo2(descripcion_custom.get(i), id_custom.get(i), id_custom.size(), precio_custom.get(i) , iva_custom.get(i),  ieps_custom.get(i)));
                    }else{
                        aguardarImage.add(bitmapImageManager);
                        catalogoList.add(new ModeloCatalogo2(descripcion_custom.get(i), id_custom.get(i), id_custom.size(), precio_custom.get(i) , iva_custom.get(i),  ieps_custom.get(i)));
                    }
                }
            }else if(indicar==2){
                for (int i=0; i<id_custom.size(); i++) {
                    // Same entries as above, but no images are downloaded or stored.
                    catalogoList.add(new ModeloCatalogo2(descripcion_custom.get(i), id_custom.get(i), id_custom.size(), precio_custom.get(i) , iva_custom.get(i),  ieps_custom.get(i)));
                }
            }
            // Only the last bitmap is returned, and onPostExecute does not use it.
            return bitmapImageManager;
        }
        @Override
        protected void onPostExecute(Bitmap bitmapImageManager) {
            super.onPostExecute(bitmapImageManager);
            myAdapter1=new RecyclerViewAdapterServicio(getActivity(),catalogoList);

            // Three-column grid with a new adapter over catalogoList.
            myrv.setLayoutManager(new GridLayoutManager(getActivity(),3));
            myrv.setAdapter(myAdapter1);
            //Quita el loading de imagenes una vez que cargue la información
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Runs on the calling thread, here the CargaImagenes background thread. It returns null on
     * IOException or when BitmapFactory cannot decode the stream, and the finally block
     * disconnects whenever a connection was opened.
     */
    private Bitmap descargarImagen (String URL) {

        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(URL);
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.connect();
            //Descargamos la imagen y la decodificamos
            bitmap = BitmapFactory.decodeStream(connection.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return bitmap;
    }
}
