/*
 * Runs a quote-building screen with three tabs: a three-column product catalogue, a cart, and a
 * save form, plus a camera barcode scanner that adds products by code. Every server call goes
 * through ObtenerWebService, whose second argument picks one of six request modes; each mode
 * leaves a step code in the static field aux, and onPostExecute reads it to decide what runs next.
 * CargaImagenes follows catalogue, search and scan results: it turns the parallel static product
 * lists into the grid, or merges the scanned product into the static cart modeloCarrito. Opening
 * the screen loads the catalogue, then the clients; saving creates the quote header (mode 5),
 * which yields folio, then sends one detail request per cart line (mode 6). Cart edits go through
 * carritoClick, which records the line in clickCarrito, and cantidad, the DialogCotizaciones
 * listener callback that changes or deletes that line and recomputes the total.
 */
package com.selnebex.adminposempresarial;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.AdaptadorCotizaciones;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.ProductosCotizacion;
import com.selnebex.adminposempresarial.Dialogo.DialogCotizaciones;
import com.selnebex.adminposempresarial.Fragment_Cotizaciones.Fragment_Catalogo;
import com.selnebex.adminposempresarial.Tienda.AdaptadorCarritoCotizaciones;
import com.selnebex.adminposempresarial.Tienda.ModeloCarrito;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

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
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cotizaciones extends AppCompatActivity implements DialogCotizaciones.DialogCotizacionesListener, AdaptadorCarritoCotizaciones.productosListener {


    /**
     * Every endpoint below is built on this base. Product images are fetched as urlImagen +
     * basedatos + "-" + product ID + ".png", so database "x" and ID 7 give ".../img/x-7.png".
     */
    private final String IP ="https://www.servidor-pos.example/wbsEmpresarial";
    private final String Activos = IP+"/Select_Productos.php";
    private final String GET_select = IP +"/Busquedas_Productos.php";
    private final String url = IP + "/Productos_codigo.php";
    private final String clientes = IP +"/clientes_cotizaciones.php";
    private final String crearCotizacion = IP + "/crearCotizacion.php";
    private final String cotizacionDetalles = IP + "/crearCotizacion_Detalles.php";
    private final String urlImagen = IP +"/img/";

    private TabHost tabhost;
    private RecyclerView lista;
    private RecyclerView listaCarrito;
    private GridLayoutManager manager;
    private RecyclerView.LayoutManager managerCarrito;
    private EditText textBusqueda;
    private Button btnhome;
    private Button buscar;
    private AdaptadorCotizaciones adapter;
    private AdaptadorCarritoCotizaciones adapterCarrito;
    private SwipeRefreshLayout swipe;
    /**
     * Products shown in the grid. Positions reported by the grid adapter index this list, so it is
     * replaced only on the UI thread, in CargaImagenes.onPostExecute.
     */
    private final ArrayList<ProductosCotizacion> arrayList = new ArrayList<>();
    private  String usuario;
    static String basedatos;
    private Activity activity;

    /**
     * Five parallel lists, where index i of each describes one product. Modes 1 and 2 clear and
     * refill all five together, so the indexes stay aligned; CargaImagenes reads them by the same
     * index.
     */
    static ArrayList<String> arrayDescripcion = new ArrayList<>();
    static ArrayList<Double> arrayPrecio = new ArrayList<>();
    static ArrayList<Double> arrayIva = new ArrayList<>();
    static ArrayList<Double> arrayIeps = new ArrayList<>();
    static ArrayList<Integer> arrayId = new ArrayList<>();

    /**
     * Cart lines of the quote being built. The field is static, so it belongs to the class rather
     * than to one activity instance; after a fully successful save it is cleared.
     */
    static ArrayList<ModeloCarrito> modeloCarrito = new ArrayList<>();
    /**
     * Quote key returned by mode 5 and sent with every detail row in mode 6, so mode 6 must only
     * start after mode 5 succeeds, which the aux 4 branch ensures.
     */
    static String folio;

    /**
     * Parallel to clientesDescripcion. The spinner shows the descriptions, and its selected
     * position is used as the index into this list when saving.
     */
    private final ArrayList<String> clientesID = new ArrayList<>();
    private final ArrayList<String> clientesDescripcion = new ArrayList<>();

    private Spinner clientesSpinner;
    private EditText asunto;
    private Button save;
    private ArrayAdapter<String> adaptadorclientes;

    private final int verificador = 0;





    //scanner
    //vistas
    private DecoratedBarcodeView barcodeView;
    private TextView textoCarrito;
    private TextView textoTotal;

    /**
     * Last product found for a scanned code. Mode 3 writes these in the background and
     * CargaImagenes reads them for aux 2 to build the cart line.
     */
    static int idEscanner;
    static String nombreEscanner;
    private String precioEscanner;

    //Lectura de codigo de barras
    private final BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // Pausing stops further decodes while this result is handled. execute returns at once,
            // so the scanner resumes before the lookup has finished.
            barcodeView.pause();
            lastText= result.getText();
            beepManager.playBeepSoundAndVibrate();
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            hiloconexion = new ObtenerWebService();
            // Mode 3 posts the scanned text as "codigo". A match ends in CargaImagenes with aux 2,
            // which adds one unit of that product to the cart.
            hiloconexion.execute(url, "3", lastText, basedatos); // Parámetros que recibe doInBackground
            barcodeView.resume();
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    //Lectura de codigos de barras
    private String lastText;
    private BeepManager beepManager;

    //variables
    private ObtenerWebService hiloconexion;

    /**
     * Step code that each ObtenerWebService run resets to 0 and sets on success: 1 product list, 2
     * scanned product, 3 clients, 4 quote header, 5 details sent, 404 no clients. Both task
     * classes read it, so it holds whatever the last background step wrote.
     */
    static int aux;
    /**
     * Cart position chosen by the last carritoClick; cantidad changes or removes the line at this
     * position.
     */
    private int clickCarrito;



    //lista cotizacions
    //variables
    private  int indicar=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_NoActionBar);
        setContentView(R.layout.activity_cotizaciones);
        activity=this;


        //Relacion con las vistas
        usuario = getIntent().getExtras().getString("usuario");
        basedatos= getIntent().getExtras().getString("basedatos");
        btnhome = findViewById(R.id.btnhomecoti);
        textBusqueda = findViewById(R.id.buscar);
        buscar = findViewById(R.id.search);
        lista = this.findViewById(R.id.catalogo);
        listaCarrito =  this.findViewById(R.id.modeloCarrito);
        tabhost = findViewById(R.id.host);
        swipe = findViewById(R.id.refresh);
        barcodeView = findViewById(R.id.barcode_scanner);
        textoCarrito = findViewById(R.id.textCarrito);
        textoTotal = findViewById(R.id.textTotal);
        asunto = findViewById(R.id.asunto);
        clientesSpinner = findViewById(R.id.spinnerClientes);
        save = findViewById(R.id.guardar);

        //Cuando se crea
        List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        barcodeView.initializeFromIntent(getIntent());
        barcodeView.decodeContinuous(callback);
        beepManager = new BeepManager(this);

        // primer tap
        manager = new GridLayoutManager(this, 3);
        lista.setLayoutManager(manager);

        //lista carrtio
        managerCarrito = new LinearLayoutManager(this);
        listaCarrito.setLayoutManager(managerCarrito);


        //Carta tab
        tabhost.setup();
        TabHost.TabSpec spec = tabhost.newTabSpec("Tab1");
        spec.setContent(R.id.tab1); // Número del recurso
        spec.setIndicator("Catalogo"); // Texto del Tab
        tabhost.addTab(spec);

        spec = tabhost.newTabSpec("Tab2");
        spec.setContent(R.id.tab2); // Número del recurso
        spec.setIndicator("Cotizacion"); // Texto del Tab
        tabhost.addTab(spec);

        spec = tabhost.newTabSpec("Tab3");
        spec.setContent(R.id.tab3); // Número del recurso
        spec.setIndicator("Guardar"); // Texto del Tab
        tabhost.addTab(spec);

        // Only the title TextView of each tab indicator is recoloured; the indicators come from
        // the tab widget's children in the order the tabs were added.
        for(int i=0;i<tabhost.getTabWidget().getChildCount();i++)
        {
            TextView tv = tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //Unimos los id con las vistas
            tv.setTextColor(Color.WHITE); //Cambiamos el color del texto
        }


        //swipeCarta
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                hiloconexion = new ObtenerWebService();
                hiloconexion.execute(Activos+"?basedatos="+basedatos, "1"); // Parámetros que recibe doInBackground

            }
        });

        buscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String descripcion = textBusqueda.getText().toString().trim();

                if(!descripcion.isEmpty() ) {
                    hiloconexion = new ObtenerWebService();
                    // Search arguments map to the posted JSON as opc "2", Descripcion the text, id
                    // "0", modo "1", basedatos. Results replace the catalogue lists and go through
                    // the same aux 1 path as a full load.
                    hiloconexion.execute(GET_select, "2", "2", descripcion, "0", "1",basedatos); // Parámetros que recibe doInBackground

                }else{
                    Toast.makeText(getApplicationContext(),"el campo esta vacio", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Aquí obtienes los permisos necesarios para tu app.
        // Request for camera runtime permission
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED &&ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Asks for the camera with request code 1000 when it is not yet granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1000);
        }



        // Saving is a chain. Mode 5 creates the header and stores folio (aux 4), onPostExecute
        // then starts mode 6 for the detail rows, and aux 5 reports the result and closes the
        // progress dialog.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String asuntos = asunto.getText().toString().trim();

                // The subject must be non-blank, the cart must hold at least one line and a client
                // must be chosen. The spinner position indexes clientesID, so the client list from
                // mode 4 must already be attached.
                if(!asuntos.isEmpty() && !modeloCarrito.isEmpty() && clientesSpinner.getSelectedItemPosition() >= 0) {
                    hiloconexion = new ObtenerWebService();
                    // importe is the total label's text as displayed, including the "$" prefix,
                    // for example "$50". The first argument after the mode, "0", is posted as
                    // "cotizacion".
                    hiloconexion.execute(crearCotizacion, "5","0",String.valueOf(clientesID.get(clientesSpinner.getSelectedItemPosition())), textoTotal.getText().toString().trim(), usuario,asuntos,basedatos); // Parámetros que recibe doInBackground
                    DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

                }else{
                    Toast.makeText(getApplicationContext(),"Faltan campos por llenar", Toast.LENGTH_SHORT).show();
                }
            }
        });


        btnhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish ends this screen. The static cart and product lists stay as they are.
                finish();
            }
        });

        // The catalogue loads on opening, as a pull on it reloads it.
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute(Activos+"?basedatos="+basedatos, "1");
    }

    /**
     * The scanner follows the activity's lifecycle: it resumes here and pauses in onPause, so the
     * camera is only held while the screen is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    //hijo para cargar las imagenes
    private Bitmap descargarImagen(String imageus){

        // Downloads one image over a blocking connection, so it must run off the UI thread, as it
        // does inside CargaImagenes. It returns null on an IOException, or when BitmapFactory
        // cannot decode the body. The connection is closed in every case.
        URL imageUrl = null;
        HttpURLConnection conn = null;
        Bitmap resBitmap = null;

        try {

            imageUrl = new URL(imageus);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(imageUrl.openConnection());
            conn.connect();
            // Use BitmapFactory to decode the downloaded stream.
            resBitmap = BitmapFactory.decodeStream(conn.getInputStream());

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return resBitmap;
    }
    static boolean bandera;
    /**
     * Applies the dialog's result to the cart line at clickCarrito. With borrar true it removes
     * that line; otherwise it sets the quantity and the line total to unit price times quantity.
     * Either way it re-sums every line's total into the label and rebuilds the cart adapter.
     * Example: price 12.5 and cantidad 4 give a line total of 50; with another line of 10, the
     * label shows "$60", since at most two decimals are printed and trailing zeros are dropped.
     */
    @Override
    public void cantidad(double cantidad, boolean borrar) {
        DecimalFormat numero = new DecimalFormat();
        numero.setMaximumFractionDigits(2);
        double precioProductos = 0;
        double total = 0;

        if(borrar==true){
            modeloCarrito.remove(clickCarrito);

            for (int vueltas = 0; vueltas < modeloCarrito.size(); vueltas++) {
                total = total + modeloCarrito.get(vueltas).getTotal();

            }
            textoTotal.setText("$"+numero.format(total));
            adapterCarrito = new AdaptadorCarritoCotizaciones(getApplicationContext(), modeloCarrito, this);
            listaCarrito.setAdapter(adapterCarrito);

        }else {

            precioProductos = modeloCarrito.get(clickCarrito).getPrecio() * cantidad;


            modeloCarrito.get(clickCarrito).setCantidad(cantidad);
            modeloCarrito.get(clickCarrito).setTotal(precioProductos);

            for (int a = 0; a < modeloCarrito.size(); a++) {

                total = total + modeloCarrito.get(a).getTotal();

            }
            textoTotal.setText("$" + numero.format(total));
            adapterCarrito = new AdaptadorCarritoCotizaciones(getApplicationContext(), modeloCarrito, this);
            listaCarrito.setAdapter(adapterCarrito);
        }

    }

    /**
     * Stores the tapped cart position before the dialog opens, because cantidad only receives the
     * quantity and relies on clickCarrito to know which line to change.
     */
    @Override
    public void carritoClick(int posicion) {
        clickCarrito = posicion;
        DialogCotizaciones aux = new DialogCotizaciones();
        aux.show(getSupportFragmentManager(), "dialog cotizaciones Cotizaciones");

    }

    /**
     * The grid adapters are created inside CargaImagenes with that task as listener, so grid taps
     * are handled by CargaImagenes.productosClick rather than here.
     */
    @Override
    public void productosClick(int position) {
    }


    /**
     * Runs one request per execute call. params[0] is the URL and params[1] is the mode: 1 GET
     * catalogue, 2 POST search, 3 POST barcode lookup, 4 GET clients, 5 POST quote header, 6 POST
     * one detail row per cart line. The other arguments depend on the mode. Results go into
     * fields, not the return value, and the outcome is signalled through aux.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            //Inicializar las variables
            String cadena = params[0];  //URL
            URL url = null; // Url de donde queremos obtener información
            String devuelve ="";
            // Resetting aux here means any failed request, non-200 status or JSON error reaches
            // onPostExecute with aux 0 and lands in its last branch.
            aux = 0;
            // Mode 1 is a plain GET; basedatos travels in the query string added by the caller.
            // The body is read line by line and joined without line breaks before JSON parsing.
            if (Integer.parseInt(params[1]) == 1) {

                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int codigoRespuesta = urlConnection.getResponseCode();


                    StringBuilder respuestajson = new StringBuilder();

                    if (codigoRespuesta == HttpURLConnection.HTTP_OK) {

                        InputStream respuesta = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader =
                                new BufferedReader(new InputStreamReader(respuesta));
                        String linea;
                        while ((linea = reader.readLine()) != null) {
                            respuestajson.append(linea);
                        }
                        reader.close();
                        JSONObject respuestaJSON = new JSONObject(respuestajson.toString()); //generando json
                        // The response must carry "estado". getString throws JSONException if it
                        // is missing, which skips the list update and leaves aux at 0.
                        String resultJSON = respuestaJSON.getString("estado");   //estado es el nombre del campo en el JSON
                            // The response must also hold a "Producto" array. Without it, a
                            // JSONException skips the rest of this mode.
                            JSONArray ProductoJson=respuestaJSON.getJSONArray("Producto");

                            //limpiar arrays
                            arrayDescripcion.clear();
                            arrayPrecio.clear();
                            arrayIva.clear();
                            arrayIeps.clear();
                            arrayId.clear();

                            // Each element must have ID, Descripcion, Precio, IVA and IEPS. A
                            // missing field throws, and aux stays 0.
                            for (int i = 0; i < ProductoJson.length(); i++) {
                                DecimalFormat numero = new DecimalFormat("#,###.00");
                                //cargar la lista
                                arrayId.add(ProductoJson.getJSONObject(i).getInt("ID"));
                                arrayDescripcion.add(ProductoJson.getJSONObject(i).getString("Descripcion"));
                                arrayPrecio.add(ProductoJson.getJSONObject(i).getDouble("Precio"));
                                arrayIva.add(ProductoJson.getJSONObject(i).getDouble("IVA"));
                                arrayIeps.add(ProductoJson.getJSONObject(i).getDouble("IEPS"));
                            }
                            // aux 1 tells onPostExecute to start CargaImagenes, which builds the
                            // grid from these lists.
                            aux = 1;

                    }
                }catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                return devuelve;

            }else if (Integer.parseInt(params[1]) == 2) {
                    HttpURLConnection client = null;
                    try {
                        url = new URL(cadena);

                        client = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        client.setDoInput(true);
                        client.setDoOutput(true);
                        client.setUseCaches(false);
                        client.setRequestProperty("Content-Type", "application/json");
                        client.setRequestProperty("Accept", "application/json");

                        client.connect();

                        JSONObject parametros = new JSONObject();

                        // Arguments 2 to 6 become opc, Descripcion, id, modo and basedatos, in
                        // that order.
                        parametros.put("opc", params[2]);
                        parametros.put("Descripcion", params[3]);
                        parametros.put("id", params[4]);
                        parametros.put("modo", params[5]);
                        parametros.put("basedatos", params[6]);


                        OutputStream os = client.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(
                                new OutputStreamWriter(os, StandardCharsets.UTF_8));

                        writer.write(parametros.toString());
                        writer.flush();
                        writer.close();

                        int codigoRespuesta = client.getResponseCode();

                        StringBuilder respuestajson = new StringBuilder();
                        if (codigoRespuesta == HttpURLConnection.HTTP_OK) {


                            BufferedReader reader;
                            reader = new BufferedReader(new InputStreamReader(client.getInputStream()));


                            String linea;
                            while ((linea = reader.readLine()) != null) {
                                respuestajson.append(linea);
                            }
                            reader.close();
                            JSONObject respuestaJSON = new JSONObject(respuestajson.toString()); //generando json

                            String resultJSON = respuestaJSON.getString("estado");   //estado es el nombre del campo en el JSON
                            JSONArray ProductoJson = respuestaJSON.getJSONArray("Producto");

                            // All five lists are cleared together before the refill, as in mode 1,
                            // so their indexes match.
                            arrayDescripcion.clear();
                            arrayPrecio.clear();
                            arrayIva.clear();
                            arrayIeps.clear();
                            arrayId.clear();

                            for (int i = 0; i < ProductoJson.length(); i++) {
                                //cargar la lista
                                arrayId.add(ProductoJson.getJSONObject(i).getInt("ID"));
                                arrayDescripcion.add(ProductoJson.getJSONObject(i).getString("Descripcion"));
                                arrayPrecio.add(ProductoJson.getJSONObject(i).getDouble("Precio"));
                                arrayIva.add(ProductoJson.getJSONObject(i).getDouble("IVA"));
                                arrayIeps.add(ProductoJson.getJSONObject(i).getDouble("IEPS"));
                            }
                            // Search results use the same code as a full load, so CargaImagenes
                            // replaces the grid and then also reloads the client list.
                            aux=1;
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        if (client != null) client.disconnect();
                    }
                    return devuelve;

                }else if (Integer.parseInt(params[1]) == 3) {
                HttpURLConnection client = null;
                try {
                    url = new URL(cadena);

                    client = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    client.setDoInput(true);
                    client.setDoOutput(true);
                    client.setUseCaches(false);
                    client.setRequestProperty("Content-Type", "application/json");
                    client.setRequestProperty("Accept", "application/json");

                    client.connect();

                    JSONObject parametros = new JSONObject();

                    parametros.put("codigo", params[2]);
                    parametros.put("basedatos",params[3]);

                    OutputStream os = client.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));

                    writer.write(parametros.toString());
                    writer.flush();
                    writer.close();

                    int codigoRespuesta = client.getResponseCode();
                    StringBuilder respuestajson = new StringBuilder();

                    if (codigoRespuesta == HttpURLConnection.HTTP_OK) {
                        InputStream respuesta = new BufferedInputStream(client.getInputStream());
                        BufferedReader reader =
                                new BufferedReader(new InputStreamReader(respuesta));
                        String linea;
                        while ((linea = reader.readLine()) != null) {
                            respuestajson.append(linea);
                        }
                        reader.close();
                        JSONObject respuestaJSON = new JSONObject(respuestajson.toString()); //generando json
                        String resultJSON = respuestaJSON.getString("estado");
                        JSONArray ProductoJson = respuestaJSON.getJSONArray("Producto");

                        // If several products match, each pass overwrites the scanner fields, so
                        // the last one is used. Example: two matches leave the second's name, ID
                        // and price.
                        for(int i=0; i<ProductoJson.length(); i++) {
                            DecimalFormat numero = new DecimalFormat("#,###.00");

                            nombreEscanner = ProductoJson.getJSONObject(i).getString("Descripcion");
                            idEscanner = ProductoJson.getJSONObject(i).getInt("ID");
                            // Kept as text that Double.parseDouble reads back, so with no
                            // grouping: 1234.5 stays "1234.5".
                            precioEscanner = String.valueOf(ProductoJson.getJSONObject(i).getDouble("Precio"));
                        }
                        // No product for the code leaves aux at 0, so nothing is added to the cart.
                        aux = ProductoJson.length() > 0 ? 2 : 0;

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (client != null) client.disconnect();
                }
                return devuelve;

            }else if (Integer.parseInt(params[1]) == 4){

                HttpURLConnection urlConnection = null;
                try {


                    url = new URL(cadena);

                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int codigoRespuesta = urlConnection.getResponseCode();


                    StringBuilder respuestajson = new StringBuilder();

                    if (codigoRespuesta == HttpURLConnection.HTTP_OK) {

                        InputStream respuesta = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader =
                                new BufferedReader(new InputStreamReader(respuesta));
                        String linea;
                        while ((linea = reader.readLine()) != null) {
                            respuestajson.append(linea);
                        }
                        reader.close();

                        JSONObject respuestaJSON = new JSONObject(respuestajson.toString()); //generando json
                        // getString returns the value as text. A JSON null reads as "null", while
                        // an array reads as its JSON text and goes on to the else branch.
                        String resultJSON = respuestaJSON.getString("Clientes");

                        if(resultJSON.equals("null")){
                            aux = 404;
                            // Returning here skips aux 3, so onPostExecute receives null with aux
                            // 404 and shows the "no clients" message.
                            return null;
                        }else{

                            //obtenemos el arreglo clientes
                            JSONArray ProductoJson = respuestaJSON.getJSONArray("Clientes");

                            clientesID.clear();
                            clientesDescripcion.clear();



                            for (int i = 0; i < ProductoJson.length(); i++) {
                                //cargar la lista
                                clientesID.add(ProductoJson.getJSONObject(i).getString("ID"));
                                clientesDescripcion.add(ProductoJson.getJSONObject(i).getString("Alias"));
                            }
                            // A "general" entry with ID "0" is always appended last, after the
                            // server's clients, keeping the two lists the same length.
                            clientesID.add("0");
                            clientesDescripcion.add("general");

                            // The adapter is built here but attached to the spinner only in
                            // onPostExecute, on the UI thread.
                            adaptadorclientes = new ArrayAdapter<String>(getApplicationContext(),R.layout.spinner_item_datos,clientesDescripcion);
                        }

                        aux= 3;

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
                return devuelve;



            }else if (Integer.parseInt(params[1]) == 5){
                HttpURLConnection client = null;
                try {


                    url = new URL(cadena);

                    client = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    client.setDoInput(true);
                    client.setDoOutput(true);
                    client.setUseCaches(false);
                    client.setRequestProperty("Content-Type", "application/json");
                    client.setRequestProperty("Accept", "application/json");

                    client.connect();

                    JSONObject parametros = new JSONObject();

                    //reciviendo parametros
                    parametros.put("cotizacion", params[2]);
                    parametros.put("cliente", params[3]);
                    parametros.put("importe", params[4]);
                    parametros.put("usuario", params[5]);
                    parametros.put("asunto", params[6]);
                    parametros.put("basedatos", params[7]);

                    OutputStream os = client.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));

                    writer.write(parametros.toString());
                    writer.flush();
                    writer.close();

                    int codigoRespuesta = client.getResponseCode();
                    StringBuilder respuestajson = new StringBuilder();

                    if (codigoRespuesta == HttpURLConnection.HTTP_OK) {

                        InputStream respuesta = new BufferedInputStream(client.getInputStream());
                        BufferedReader reader =
                                new BufferedReader(new InputStreamReader(respuesta));
                        String linea;
                        while ((linea = reader.readLine()) != null) {
                            respuestajson.append(linea);
                        }
                        reader.close();
                        JSONObject respuestaJSON = new JSONObject(respuestajson.toString()); //generando json

                        JSONArray ProductoJson = respuestaJSON.getJSONArray("Cotizacion");

                        // Each row overwrites folio, so with several rows the last "Mensaje" is
                        // kept.
                        for (int i = 0; i < ProductoJson.length(); i++) {
                            //cargar la lista
                            folio = ProductoJson.getJSONObject(i).getString("Mensaje");
                        }

                        // aux 4 makes onPostExecute start mode 6 with the detail endpoint.
                        aux= 4;

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (client != null) client.disconnect();
                }
                return devuelve;

            }else if (Integer.parseInt(params[1]) == 6){
                // Cada producto se envia por separado; un fallo no detiene los demas
                for(int i = 0;i<modeloCarrito.size();i++) {
                    // A new connection is opened per cart line. Each line is caught on its own, so
                    // one failure marks bandera and the loop goes on with the next line.
                    HttpURLConnection client = null;
                    try {
                        url = new URL(cadena);

                        client = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        client.setDoInput(true);
                        client.setDoOutput(true);
                        client.setUseCaches(false);
                        client.setRequestProperty("Content-Type", "application/json");
                        client.setRequestProperty("Accept", "application/json");

                        client.connect();

                        JSONObject parametros = new JSONObject();

                        //reciviendo parametros
                        parametros.put("cotizacion", folio);
                        parametros.put("cantidad", modeloCarrito.get(i).getCantidad());
                        parametros.put("producto", modeloCarrito.get(i).getID());
                        parametros.put("importe", modeloCarrito.get(i).getPrecio());
                        parametros.put("descripcion",modeloCarrito.get(i).getTitle());
                        parametros.put("basedatos",basedatos);

                        OutputStream os = client.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(
                                new OutputStreamWriter(os, StandardCharsets.UTF_8));

                        writer.write(parametros.toString());
                        writer.flush();
                        writer.close();

                        int codigoRespuesta = client.getResponseCode();
                        StringBuilder respuestajson = new StringBuilder();

                        if (codigoRespuesta == HttpURLConnection.HTTP_OK) {

                            InputStream respuesta = new BufferedInputStream(client.getInputStream());
                            BufferedReader reader =
                                    new BufferedReader(new InputStreamReader(respuesta));
                            String linea;
                            while ((linea = reader.readLine()) != null) {
                                respuestajson.append(linea);
                            }
                            reader.close();

                            JSONObject respuestaJSON = new JSONObject(respuestajson.toString()); //generando json

                            String resultJSON = respuestaJSON.getString("estado");   //estado es el nombre del campo en el JSON

                            JSONArray ProductoJson = respuestaJSON.getJSONArray("Cotizacion");

                            for (int e = 0; e < ProductoJson.length(); e++) {
                                // Any row whose "ID" is not "OK" marks the whole save as
                                // incomplete, as a non-200 response or an exception does.
                                if(!ProductoJson.getJSONObject(e).getString("ID").equals("OK")){
                                    bandera = true;
                                }
                            }
                        } else {
                            // A non-200 status for any line also marks the save as incomplete.
                            bandera = true;
                        }
                    } catch (MalformedURLException e) {
                        bandera = true;
                        e.printStackTrace();

                    } catch (IOException e) {
                        bandera = true;
                        e.printStackTrace();
                    } catch (JSONException e) {
                        bandera = true;
                        e.printStackTrace();
                    } finally {
                        if (client != null) client.disconnect();
                    }
                }
                // aux 5 is set after the loop whatever the outcome; success or failure is carried
                // by bandera, not by aux.
                aux= 5;
                return devuelve;
            }
            // An unknown mode returns null with aux still 0.
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            // Chains the requests by the aux value that doInBackground left behind. 1 and 2 start
            // CargaImagenes (the grid, then the client list, mode 4; or the scanned product), 3
            // fills the spinner, 4 sends the detail rows (mode 6), and 5 reports the save. A
            // failed request or parse leaves aux at 0, which falls into the last branch.
            if(aux==1){
                new CargaImagenes().execute(urlImagen);

            }else if(aux ==2){
                new CargaImagenes().execute(urlImagen);
            } else if(aux == 3){
                // Attaching the adapter here, on the UI thread, is what fills the spinner. From
                // this point the save button can index clientesID.
                clientesSpinner.setAdapter(adaptadorclientes);

                DialogUtils.dismissProgressDialog(activity);
            }else if(aux ==4){
                //SE EJECUTA CUADNO SE HA CREADO UN FOLIO DE COTIZACION
                new ObtenerWebService().execute(cotizacionDetalles, "6"); // Parámetros que recibe doInBackground

            }else if (aux == 5){
                DialogUtils.dismissProgressDialog(activity);
                // bandera true keeps the cart so it can be saved again. Only a clean run clears
                // the cart, the total, the subject and the cart list.
                if(bandera) {
                    Toast.makeText(getApplicationContext(), "No se insertaron todos los productos", Toast.LENGTH_SHORT).show();
                }else{
                    listaCarrito.setAdapter(null);
                    //eliminar los modeloCarrito
                    modeloCarrito.clear();
                    textoCarrito.setText("No tiene articulos en la cotizacion ☹");
                    textoTotal.setText("$0");
                    asunto.setText("");
                    Toast.makeText(getApplicationContext(), "Cotizacion registrada", Toast.LENGTH_SHORT).show();
                }
                // The flag is reset after each report, so the next save starts clean.
                bandera = false;
            }else if(aux ==404){
                // Shown when the clients field is null.
                Toast.makeText(getApplicationContext(), "Usted no tiene clientes", Toast.LENGTH_LONG).show();

            }else {
                swipe.setRefreshing(false);
                DialogUtils.dismissProgressDialog(activity);
                lista.setAdapter(null);
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }//FIN HILOS

    /**
     * Runs after a product list or scan result is ready. It reads aux to choose the work, and it
     * is also the listener for the grid and cart adapters it creates.
     */
    private class CargaImagenes extends AsyncTask<String, Void, Bitmap> implements AdaptadorCotizaciones.productosListener,  AdaptadorCarritoCotizaciones.productosListener{

        int valorAux = 0;
        String d_cambioaux;
        // The grid's entries are read here and swapped in on the UI thread, so the shown grid
        // keeps its list while they load.
        ArrayList<ProductosCotizacion> nuevos = new ArrayList<>();


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        /**
         * The work is chosen from aux as it stands when this task runs. The image URLs are built
         * from urlImagen and basedatos, not from the argument.
         */
        @Override
        protected Bitmap doInBackground(String... urls) {
            String a;
            Bitmap imagen = null;

            // For a scan only a bundled drawable is decoded; the cart line itself is built in
            // onPostExecute from the scanner fields.
            if(aux ==2) {
                a = basedatos;
                imagen  = BitmapFactory.decodeResource(getResources(), R.drawable.img2);
            }else if(aux ==1) {
                // Each product's image is downloaded in turn, so loading time grows with the
                // product count. Both branches store the image URL, not the bitmap, in the entry.
                for (int i = 0; i < arrayId.size(); i++) {


                    d_cambioaux = urlImagen + basedatos + "-" + String.valueOf(arrayId.get(i)) + ".png";
                    imagen = descargarImagen(d_cambioaux);

                    if (imagen == null) {
                        nuevos.add(new ProductosCotizacion(d_cambioaux, arrayDescripcion.get(i), arrayPrecio.get(i),arrayIva.get(i),arrayIeps.get(i),arrayId.get(i)));
                    } else {
                        nuevos.add(new ProductosCotizacion(d_cambioaux, arrayDescripcion.get(i), arrayPrecio.get(i),arrayIva.get(i),arrayIeps.get(i),arrayId.get(i)));
                    }

                }

            }else if (aux ==10) {

                for (int i = 0; i < arrayId.size(); i++) {


                    d_cambioaux = urlImagen + basedatos + "-" + String.valueOf(arrayId.get(i)) + ".png";
                    imagen = descargarImagen(d_cambioaux);

                    if (imagen == null) {
                        nuevos.add(new ProductosCotizacion(d_cambioaux, arrayDescripcion.get(i), arrayPrecio.get(i),arrayIva.get(i),arrayIeps.get(i),arrayId.get(i)));

                    } else {
                        nuevos.add(new ProductosCotizacion(d_cambioaux, arrayDescripcion.get(i), arrayPrecio.get(i),arrayIva.get(i),arrayIeps.get(i),arrayId.get(i)));

                    }
                }
                // indicar 2 makes onPostExecute rebuild the grid adapter.
                indicar=2;
            }

            return imagen;
        }


        /**
         * Runs on the UI thread. It swaps in the new grid list, starts the client load after a
         * catalogue or search result, or merges a scanned product into the cart. It always ends by
         * stopping the refresh spinner and closing the progress dialog.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            DecimalFormat numero = new DecimalFormat();
            numero.setMaximumFractionDigits(2);
            // The list the adapter holds is cleared and refilled here on the UI thread, never
            // during the background pass.
            if(aux == 1 || aux == 10){
                arrayList.clear();
                arrayList.addAll(nuevos);
            }
            if(aux == 1){


                adapter = new AdaptadorCotizaciones(getApplicationContext(), arrayList, this);
                lista.setAdapter(adapter);
                // Chains the client load (mode 4) after every catalogue or search result.
                new ObtenerWebService().execute(clientes+"?basedatos="+basedatos, "4"); // Parámetros que recibe doInBackground


            }else if(aux == 2){


                // Merges the scanned product into the cart. Example: a line with ID 7, quantity 2
                // and price 10 is replaced by quantity 3 with total 30. With no line for that ID,
                // a new one is added with quantity 1.
                double precioProductos=0;

                boolean alternativo = true;
                for (int a = 0; a < modeloCarrito.size(); a++) {

                    if(idEscanner== modeloCarrito.get(a).getID()) {
                        double cantidadNueva = modeloCarrito.get(a).getCantidad() + 1;

                        modeloCarrito.remove(a);
                        modeloCarrito.add(a, new ModeloCarrito(nombreEscanner, Double.parseDouble(precioEscanner), cantidadNueva, urlImagen + basedatos + "-" + idEscanner + ".png",
                                Double.parseDouble(precioEscanner) * cantidadNueva, idEscanner, 0, 0, 0, "", "", 0));

                        alternativo=false;

                    }

                    // The sum runs over every line after any replacement, so the replaced line
                    // counts with its new total.
                    precioProductos += modeloCarrito.get(a).getTotal();
                }
                if(alternativo==true){


                    textoCarrito.setText("Total:");

                    // A new line has quantity 1, so its total is the unit price, which is added to
                    // the running sum.
                    precioProductos += Double.parseDouble(precioEscanner);
                    modeloCarrito.add(new ModeloCarrito(nombreEscanner, Double.parseDouble(precioEscanner), 1, urlImagen + basedatos + "-" + idEscanner + ".png",
                            Double.parseDouble(precioEscanner), idEscanner, 0, 0, 0, "", "", 0));
                }
                textoTotal.setText("$" + numero.format(precioProductos));
                adapterCarrito = new AdaptadorCarritoCotizaciones(getApplicationContext(),modeloCarrito, this);
                listaCarrito.setAdapter(adapterCarrito);

            }


            if(indicar ==2){


                adapter = new AdaptadorCotizaciones(getApplicationContext(), arrayList, this);
                lista.setAdapter(adapter);
            }
            swipe.setRefreshing(false);
            DialogUtils.dismissProgressDialog(activity);
        }

        /**
         * Adds one unit of the tapped grid product to the cart, using the same merge as a scan.
         * position indexes arrayList. Example: tapping a product priced 8 that is not yet in a
         * cart totalling 20 shows "$28".
         */
        @Override
        public void productosClick(int position) {
            DecimalFormat numero = new DecimalFormat();
            numero.setMaximumFractionDigits(2);
            double precioProductos = 0;
            boolean alternativo = true;
            for (int a = 0; a < modeloCarrito.size(); a++) {

                // Products are matched by ID, so tapping the same product again raises its
                // quantity instead of adding a second line.
                if(arrayList.get(position).getId() == modeloCarrito.get(a).getID() ) {
                    double cantidadNueva = modeloCarrito.get(a).getCantidad() + 1;

                    modeloCarrito.remove(a);
                    modeloCarrito.add(a, Fragment_Catalogo.lineaCarrito(arrayList.get(position), cantidadNueva));

                    alternativo=false;

                }

                // This sums the totals of every existing line, including one just replaced with
                // its new quantity.
                precioProductos += modeloCarrito.get(a).getTotal();
            }
            if(alternativo==true){


                textoCarrito.setText("Total:");

                precioProductos += arrayList.get(position).getPrecio();
                modeloCarrito.add(Fragment_Catalogo.lineaCarrito(arrayList.get(position), 1));
            }
            textoTotal.setText("$"+numero.format(precioProductos));
            adapterCarrito = new AdaptadorCarritoCotizaciones(getApplicationContext(),modeloCarrito, this);
            listaCarrito.setAdapter(adapterCarrito);

            String col=arrayList.get(position).getDescripion();
            System.out.println(col);
            col=arrayList.get(position).getDescripion();
            System.out.println(col);
            Toast.makeText(getApplicationContext(),"añadido",Toast.LENGTH_SHORT).show();
        }

        /**
         * Used by the cart adapters built in this task. As in the activity's version, it stores
         * the position so cantidad can find the line once the dialog returns.
         */
        @Override
        public void carritoClick(int position) {
            clickCarrito = position;
            DialogCotizaciones aux = new DialogCotizaciones();
            aux.show(getSupportFragmentManager(), "dialog cotizaciones");

        }
    }

}
