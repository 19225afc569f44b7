/*
 * Runs a service-sale screen: a pager with four fragments (classification, catalog, cart, pay)
 * wired to a tab bar, plus a popup menu that opens the cash-box, funds, withdrawal and expense
 * dialogs. All server traffic goes through ObtenerWebService, which picks a request by the numeric
 * code in params[1], fills this activity's parallel lists or fields off the UI thread, and records
 * the branch in opc so onPostExecute knows how to update the fragments' static views. Startup
 * sends code 2 to check the cash box. A merchandise entry chains two requests: cantidadMercancia
 * starts code 12, whose result then starts code 13. CargaImagenes builds the catalog model list or
 * the cart counters from the same lists, chosen by the imagenes field.
 */
package com.selnebex.adminposempresarial.Crearservicio;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.Dialogo.Caja;
import com.selnebex.adminposempresarial.Dialogo.DialogAgregarFondos;
import com.selnebex.adminposempresarial.Dialogo.DialogAgregarMercancias;
import com.selnebex.adminposempresarial.Dialogo.DialogGastosTienda;
import com.selnebex.adminposempresarial.Dialogo.DialogRetirosTienda;
import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Tienda.ModeloCarrito;
import com.selnebex.adminposempresarial.Tienda.ModeloCatalogo2;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.google.android.material.tabs.TabLayout;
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
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrearServicio extends AppCompatActivity implements DialogAgregarMercancias.DialogAgregarMercanciasListener{
    /**
     * Every endpoint constant below is built by appending a script path to this base, so changing
     * it moves every request this class makes.
     */
    private final String IP = "https://www.negocio.example/wbsEmpresarial";
    private  final String Consulta_Corte = IP+"/Consultar_Corte.php";
    /**
     * Product image addresses are this prefix plus basedatos, a dash, the product ID and ".png";
     * for basedatos "demo" and ID 15 the suffix is "demo-15.png".
     */
    private final String urlImagen = "https://www.negocio.example/imgNegocios/";

    /**
     * Code 12 posts the entry header to this endpoint, and code 13 posts each detail line to
     * entradamDetalles.
     */
    private  final String entradaMercancia = IP+"/entradas_mercancia.php";
    private final String entradamDetalles = IP+"/entrada_mDetalles.php";
    /**
     * Set by cantidadMercancia and read when code 12 finishes, where it is sent as Cantidad in the
     * code 13 request.
     */
    private String mercanciaCantidad;
    /**
     * Holds the ID from the last element of the "entrada" array returned by code 12; code 13 sends
     * it as Movimiento to link the detail to that header.
     */
    private String movimiento;

    /**
     * Assigned in onCreate from the system vibrator service; being static, it keeps the value from
     * the most recently created instance.
     */
    public static Vibrator v;
    /**
     * Each onCreate replaces these four static fragment references with new instances before they
     * are added to the pager adapter.
     */
    static FragmentServicio Servicio;
    static Fragment_Catalogo_Servicio Catalogoservicio;
    static Fragment_Carrito_Servicio Carritoservicio;
    static Fragment_Pagar_Servicio Pagarservicio;

    public static TabLayout tabLayout;
    public static ViewPager viewpager;

    /**
     * Mode switch for CargaImagenes: 1 rebuilds catalogoList from the *_custom lists, 2 pushes
     * quote lines into the cart counters. It must be set before each CargaImagenes.execute,
     * because doInBackground and onPostExecute both read it.
     */
    private int imagenes;

    /**
     * Cart badge; case 4 sets its text to the unit count held in RecyclerViewAdapterServicio.clic,
     * and tapping it jumps to the cart tab.
     */
    public static TextView tv_car;


    private Button Carrito;
    public static ArrayList<ModeloCarrito> modeloCarrito = new ArrayList<>();

    private RecyclerViewAdapterServicio myAdapter1;
    /**
     * Holds the most recent request task; an AsyncTask can run only once, so every new request
     * assigns a fresh ObtenerWebService here.
     */
    private ObtenerWebService hiloconexion;
    private Button home,btnc;
    private String usuario,basedatos;
    private Activity activity;

    /**
     * These five lists are parallel: index i of each describes the same product. Codes 1, 3 and 6
     * fill them, and catalog building reads them by the same index, so all five must keep equal
     * length.
     */
    private final ArrayList<Integer> id_custom = new ArrayList<>();
    private final ArrayList<String> descripcion_custom = new ArrayList<>();
    private final ArrayList<String> precio_custom = new ArrayList<>();
    private final ArrayList<Double> iva_custom = new ArrayList<>();
    private final ArrayList<Double> ieps_custom = new ArrayList<>();

    /**
     * Parallel quote-line lists filled by code 4; index i in each is one line of the loaded quote,
     * read by onPostExecute case 4 and CargaImagenes mode 2.
     */
    private final ArrayList<Double> cantidadCotizacion = new ArrayList<>();
    private final ArrayList<Integer> idCotizacion = new ArrayList<>();
    private final ArrayList<String> precioCotizacion = new ArrayList<>();
    private final ArrayList<String> nombreCotizacion = new ArrayList<>();
    private final ArrayList<Double> iepsCotizacion = new ArrayList<>();
    private final ArrayList<Double> ivaCotizacion = new ArrayList<>();

    /**
     * Filled by code 5 with classification IDs and names; code 5 appends without clearing, so
     * repeated calls accumulate entries.
     */
    private final ArrayList<String> clasiNombre = new ArrayList<>();
    private final ArrayList<String> clasiId = new ArrayList<>();
    /**
     * Model list handed to the catalog adapter; code 3 swaps in a new empty list, while case 6 and
     * CargaImagenes mode 1 clear and refill it.
     */
    private ArrayList<ModeloCatalogo2> catalogoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_crear_servicio);

        usuario = getIntent().getExtras().getString("usuario");
        basedatos = getIntent().getExtras().getString("basedatos");

        home = findViewById(R.id.HomeDC);
        Carrito = findViewById(R.id.CarritoDC);
        tv_car = findViewById(R.id.CirculoDC);
        tabLayout = findViewById(R.id.TabsDC);
        v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        btnc = findViewById(R.id.btncerrar);

        viewpager = findViewById(R.id.ContentDC);


        Carritoservicio = new Fragment_Carrito_Servicio();
        Catalogoservicio = new Fragment_Catalogo_Servicio();
        Pagarservicio = new Fragment_Pagar_Servicio();
        Servicio = new FragmentServicio(usuario, basedatos);

        // Pages are added in the order classification, catalog, cart, pay, so tab index 2 is the
        // cart; the Carrito and badge listeners depend on that index.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewpager.setAdapter(adapter);
        adapter.AddFragment(Servicio, "Clasificacion");
        adapter.AddFragment(Catalogoservicio, "Catalogo");
        adapter.AddFragment(Carritoservicio, "Carrito");
        adapter.AddFragment(Pagarservicio, "Pagar");


        // A limit of 4 exceeds the other three pages, so every fragment stays attached whichever
        // tab is shown, and their views remain built while another tab is visible.
        viewpager.setOffscreenPageLimit(4);
        viewpager.setAdapter(adapter);
        // setupWithViewPager creates one tab per adapter page, titled with the names given to
        // AddFragment.
        tabLayout.setupWithViewPager(viewpager);

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty cart the screen closes at once; otherwise the user must confirm,
                // since leaving discards the cart.
                if (Fragment_Carrito_Servicio.lstModeloCarrito.size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CrearServicio.this);
                    builder.setMessage("Se eliminará el carrito. \n¿Esta seguro de salir?")
                            .setCancelable(false)
                            .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Runs the inherited back behavior, which bypasses this
                                    // class's confirming onBackPressed override, then resets the
                                    // payment fragment's static quote id before finishing.
                                    onSuperBackPressed();
                                    Fragment_Pagar_Servicio.idcotizacionn = null;
                                    finish();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }else{
                    finish();
                }

            }
        });

        Carrito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 2 is the cart page given the AddFragment order above; reordering pages
                // requires changing this index and the one in the badge listener.
                tabLayout.getTabAt(2).select();
            }
        });

        tv_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabLayout.getTabAt(2).select();
            }
        });

        btnc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup(view);

            }
        });

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Startup request code 2 posts the user to the cut query; when the reply's Estado is 1,
        // onPostExecute offers to open the cash box.
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute(Consulta_Corte,"2",usuario); //llamada al AsynTask...

    }

    /**
     * Inflates the cash menu and routes each item to a dialog; returning true marks the click
     * handled, and the default branch returns false so the menu treats unknown items as unhandled.
     */
    public void showPopup(View v) {

        PopupMenu menu = new PopupMenu(this , v);
        menu.getMenuInflater().inflate(R.menu.caja,menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.cerar:
                        // Caja receives opc 2 and a closing title here, while the open-box path in
                        // onPostExecute passes opc 1 plus usuario; setCancelable(false) keeps the
                        // dialog up until it dismisses itself.
                        Bundle arg = new Bundle();

                        arg.putString("titulo","CERRAR CAJA");
                        arg.putInt("opc",2);
                        Caja fragmento = new Caja();
                        fragmento.setCancelable(false);
                        fragmento.setArguments(arg);
                        fragmento.show(getSupportFragmentManager(), "Caja");
                        break;
                    case R.id.fondos:
                    case R.id.cotizacion:
                        // Both the fondos and cotizacion items reach this line by fall-through, so
                        // they open the same funds dialog.
                        DialogAgregarFondos agregarFondos = new DialogAgregarFondos();
                        agregarFondos.show(getSupportFragmentManager(),"dialog agregar fondos");
                        break;

                    //retiros de efectivo
                    case R.id.retiros:
                        DialogRetirosTienda dialogRetirosTienda = new DialogRetirosTienda();
                        dialogRetirosTienda.show(getSupportFragmentManager(),"ventana retirar efectivo");
                        break;

                    case R.id.gastos:
                        DialogGastosTienda dialogGastosTienda = new DialogGastosTienda();
                        dialogGastosTienda.show(getSupportFragmentManager(), "ventana realizar gasto");
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });

        menu.show();
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Se eliminará el carrito. \n¿Esta seguro de salir?")
                .setCancelable(false)
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        onSuperBackPressed();
                        Fragment_Pagar_Servicio.idcotizacionn = null;

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Dialog listeners are anonymous classes, so inside them super would mean the listener's
     * parent; this helper lets them reach the activity's inherited back behavior and skip the
     * override above.
     */
    private void onSuperBackPressed(){
        super.onBackPressed();
    }

    /**
     * Background request runner: params[0] is the URL and params[1] a numeric code choosing the
     * branch; further params depend on the code. Each branch stores its parsed data in outer
     * fields and sets opc, and onPostExecute acts on opc. Every branch returns an empty string,
     * except code 13, which returns the server message; codes without a branch return null.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {
        ArrayList<String> productos;
        ArrayAdapter<String> adaptador1;
        /**
         * Stays 0 on a new task until a branch reaches its assignment; codes 1 to 4, 12 and 13
         * assign it only after a 200 reply parses, so 0 marks a failed request.
         */
        int opc;
        /**
         * Holds the Estado of the last element in code 2's "Producto" array; an empty array leaves
         * it at 0, so no open-box prompt appears.
         */
        int estado;
        String mensaje;
        /**
         * Kept in a field so each branch's finally block can disconnect whichever connection it
         * opened, including when parsing throws.
         */
        private HttpURLConnection conexion;

        @Override
        protected String doInBackground(String... params) {
            // Each branch parses params[1] again; a non-numeric code throws NumberFormatException
            // on the background thread.
            String cadena = params[0];
            URL url = null; // Url de donde queremos obtener información
            String respuesta = "";
            // Code 1 never enables output, so HttpURLConnection sends a plain GET with no body;
            // every other branch sets doOutput and posts a JSON body.
            if (Integer.parseInt(params[1])==1){
                try {
                    url = new URL(cadena);
                    HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conexion = urlConnection;
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuestaC = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    // Any status other than 200 skips parsing, leaving the lists untouched and opc
                    // at 0, so onPostExecute shows the failure toast.
                    if (respuestaC == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line); // Agrego el contenido del Buffer a la cadena
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString()); // Creo un JSONObject a partir de la cadena
                        // The value is discarded, but getString throws JSONException when "estado"
                        // is missing, which skips the rest of the parse and leaves opc unset.
                        respuestaJSON.getString("estado"); // estado es el nombre del campo en el JSON

                        JSONArray productosJSON = respuestaJSON.getJSONArray("Producto");
                        productos = new ArrayList<String>();
                        opc = 1;
                        // Clearing first makes the five lists mirror only this response; code 6
                        // does not do this.
                        id_custom.clear();
                        descripcion_custom.clear();
                        precio_custom.clear();
                        iva_custom.clear();
                        ieps_custom.clear();
                        for (int i = 0; i < productosJSON.length(); i++) {
                            // This pattern groups thousands and forces two decimals with no
                            // leading zero, so 1234.5 becomes "1,234.50" and 0.5 becomes ".50";
                            // separators follow the default locale, and the stored string here is
                            // "$1,234.50 mxn".
                            DecimalFormat formato1 = new DecimalFormat("#,###.00");
                            id_custom.add(productosJSON.getJSONObject(i).getInt("ID"));
                            descripcion_custom.add(productosJSON.getJSONObject(i).getString("Descripcion"));
                            precio_custom.add("$" + formato1.format( productosJSON.getJSONObject(i).getDouble("Precio"))+" mxn");
                            iva_custom.add(productosJSON.getJSONObject(i).getDouble("IVA"));
                            ieps_custom.add(productosJSON.getJSONObject(i).getDouble("IEPS"));
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conexion != null) conexion.disconnect();
                }
                // Always an empty string here, which sends onPostExecute to the switch on opc.
                return respuesta;

            }else if(Integer.parseInt(params[1])==2) {
                // URL de la conexión
                try {
                    // Code 2 posts {"usuario": params[2]} and keeps only the Estado of the reply.
                    url = new URL(cadena);
                    HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conexion = urlConnection;

                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    // The connection opens before the body is written; getOutputStream still works
                    // because doOutput was set beforehand.
                    urlConnection.connect();

                    JSONObject aa = new JSONObject();
                    aa.put("usuario", params[2]);


                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(aa.toString());
                    writer.flush();
                    writer.close();

                    //OBTENEMOS LA RESPUESTA DEL SERVICIO WEB
                    int respuestaC = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuestaC == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;

                        while ((line = reader.readLine()) != null) {
                            result.append(line); // Agrego el contenido del Buffer a la cadena
                        }

                        // Creo un JSONObject a partir de la cadena
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        // estado es el nombre del campo en el JSON
                        respuestaJSON.getString("estado");
                        JSONArray productosJSON = respuestaJSON.getJSONArray("Producto");
                        opc = 2;
                        for (int i = 0; i < productosJSON.length(); i++) {
                            estado = productosJSON.getJSONObject(i).getInt("Estado");
                        }

                        // Creates an adapter over the current catalogoList and stores it in
                        // myAdapter1; this branch does not attach it to any view.
                        myAdapter1 = new RecyclerViewAdapterServicio(getApplicationContext(),catalogoList);

                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conexion != null) conexion.disconnect();
                }
                return respuesta;

            }else if(Integer.parseInt(params[1])==3){
                try {
                    // Code 3 posts five fields taken from params[2] to params[6] (opc,
                    // Descripcion, id, modo, basedatos) and fills the *_custom lists from the
                    // "Producto" array.
                    url = new URL(cadena);
                    HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conexion = urlConnection;

                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject aa = new JSONObject();
                    aa.put("opc", params[2]);
                    aa.put("Descripcion", params[3]);
                    aa.put("id", params[4]);
                    aa.put("modo", params[5]);
                    aa.put("basedatos", params[6]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(aa.toString());
                    writer.flush();
                    writer.close();

                    //OBTENEMOS LA RESPUESTA DEL SERVICIO WEB
                    int respuestaC = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuestaC == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;

                        while ((line = reader.readLine()) != null) {
                            result.append(line); // Agrego el contenido del Buffer a la cadena
                        }

                        // Creo un JSONObject a partir de la cadena
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        // estado es el nombre del campo en el JSON
                        respuestaJSON.getString("estado");
                        JSONArray productosJSON = respuestaJSON.getJSONArray("Producto");
                        // A new empty list replaces catalogoList here; onPostExecute case 3
                        // appends to it, so it starts empty for each code 3 result.
                        catalogoList = new ArrayList<>();
                        opc = 3;
                        id_custom.clear();
                        descripcion_custom.clear();
                        precio_custom.clear();
                        iva_custom.clear();
                        ieps_custom.clear();
                        for (int i = 0; i < productosJSON.length(); i++) {
                            DecimalFormat formato1 = new DecimalFormat("#,###.00");
                            id_custom.add(productosJSON.getJSONObject(i).getInt("ID"));
                            descripcion_custom.add(productosJSON.getJSONObject(i).getString("Descripcion"));
                            precio_custom.add("$" + formato1.format( productosJSON.getJSONObject(i).getDouble("Precio"))+" mxn");
                            iva_custom.add(productosJSON.getJSONObject(i).getDouble("IVA"));
                            ieps_custom.add(productosJSON.getJSONObject(i).getDouble("IEPS"));
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conexion != null) conexion.disconnect();
                }
                return respuesta;

            }else if(Integer.parseInt(params[1])==4){
                try {
                    // Code 4 posts basedatos and a quote id, then fills the six quote lists from
                    // the "Cotizacion" array; this reply is not checked for an "estado" field.
                    url = new URL(cadena);
                    HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conexion = urlConnection;

                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject aa = new JSONObject();
                    aa.put("basedatos", params[2]);
                    aa.put("cotizacion", params[3]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(aa.toString());
                    writer.flush();
                    writer.close();

                    //OBTENEMOS LA RESPUESTA DEL SERVICIO WEB
                    int respuestaC = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuestaC == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line); // Agrego el contenido del Buffer a la cadena
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray productosJSON = respuestaJSON.getJSONArray("Cotizacion");
                        cantidadCotizacion.clear();
                        idCotizacion.clear();
                        precioCotizacion.clear();
                        nombreCotizacion.clear();
                        iepsCotizacion.clear();
                        ivaCotizacion.clear();
                        for (int i = 0; i < productosJSON.length();i++) {
                            cantidadCotizacion.add(productosJSON.getJSONObject(i).getDouble("Cantidad"));
                            idCotizacion.add(productosJSON.getJSONObject(i).getInt("Producto"));
                            // Importe is kept as text and parsed later with Double.parseDouble in
                            // case 4 and CargaImagenes mode 2, so a non-numeric value would throw
                            // there on that thread.
                            precioCotizacion.add(productosJSON.getJSONObject(i).getString("Importe"));
                            nombreCotizacion.add(productosJSON.getJSONObject(i).getString("Descripcion"));
                            iepsCotizacion.add(productosJSON.getJSONObject(i).getDouble("IEPS"));
                            ivaCotizacion.add(productosJSON.getJSONObject(i).getDouble("IVA"));
                        }
                        // Set only after the whole array parses; an error partway through leaves
                        // the lists partly filled but opc at 0, so the failure toast shows instead
                        // of loading the cart.
                        opc = 4;

                    }
                } catch (JSONException | IOException e ) {
                    e.printStackTrace();
                } finally {
                    if (conexion != null) conexion.disconnect();
                }
                return respuesta;

            }
            else if(Integer.parseInt(params[1])==5){
                try {
                    // Code 5 posts Modo and BaseDatos and appends each "insertar" entry's ID and
                    // Descripcion to the classification lists.
                    url = new URL(cadena);
                    HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conexion = urlConnection;
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject aa = new JSONObject();
                    aa.put("Modo", params[2]);
                    aa.put("BaseDatos", params[3]);


                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(aa.toString());
                    writer.flush();
                    writer.close();

                    //OBTENEMOS LA RESPUESTA DEL SERVICIO WEB
                    int respuestaC = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuestaC == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;

                        while ((line = reader.readLine()) != null) {
                            result.append(line); // Agrego el contenido del Buffer a la cadena
                        }
                        // Creo un JSONObject a partir de la cadena
                        JSONObject respuestaJSON = new JSONObject(result.toString());

                        JSONArray productosJSON = respuestaJSON.getJSONArray("insertar");
                        for (int i = 0; i < productosJSON.length(); i++) {
                            clasiId.add(productosJSON.getJSONObject(i).getString("ID"));
                            clasiNombre.add(productosJSON.getJSONObject(i).getString("Descripcion"));
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conexion != null) conexion.disconnect();
                }
                // Assigned after the try, so a failed code 5 request still yields opc 5, and
                // onPostExecute case 5 does nothing, showing no message either way.
                opc = 5;
                return respuesta;

            }

            else if(Integer.parseInt(params[1])==6){
                try {
                    // Code 6 posts a classification and BaseDatos and reads the "comanda" array
                    // into the *_custom lists.
                    url = new URL(cadena);
                    HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conexion = urlConnection;
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject aa = new JSONObject();
                    aa.put("clasificacion", params[2]);
                    aa.put("BaseDatos", params[3]);


                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(aa.toString());
                    writer.flush();
                    writer.close();
                    //OBTENEMOS LA RESPUESTA DEL SERVICIO WEB
                    int respuestaC = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuestaC == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line); // Agrego el contenido del Buffer a la cadena
                        }
                        // Creo un JSONObject a partir de la cadena
                        JSONObject respuestaJSON = new JSONObject(result.toString());

                        JSONArray productosJSON = respuestaJSON.getJSONArray("comanda");
                        // Unlike codes 1 and 3, code 6 appends to the *_custom lists without
                        // clearing them. onPostExecute case 6 rebuilds catalogoList from them, so earlier
                        // results stay in the catalog.
                        for (int i = 0; i < productosJSON.length(); i++) {
                            DecimalFormat formato1 = new DecimalFormat("#,###.00");
                            id_custom.add(productosJSON.getJSONObject(i).getInt("ID"));
                            descripcion_custom.add(productosJSON.getJSONObject(i).getString("Descripcion"));
                            precio_custom.add("$" + formato1.format( productosJSON.getJSONObject(i).getDouble("Precio"))+" mxn");
                            iva_custom.add(productosJSON.getJSONObject(i).getDouble("IVA"));
                            ieps_custom.add(productosJSON.getJSONObject(i).getDouble("IEPS"));
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conexion != null) conexion.disconnect();
                }
                // Assigned after the try, so even a failed request runs case 6, which redisplays
                // whatever the *_custom lists already hold or shows "No hay resultados" when they
                // are empty.
                opc = 6;
                return respuesta;

            }
            else if (Integer.parseInt(params[1]) == 12){
                try {
                    // Code 12 posts a merchandise-entry header: Movimiento and Proveedor fixed at
                    // "0", the current usuario and basedatos, an observation naming the user,
                    // Importe from params[2] and Almacen from params[3].
                    url = new URL(cadena);
                    HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conexion = urlConnection;
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject aa = new JSONObject();
                    aa.put("Movimiento", "0");
                    aa.put("Usuario", usuario);
                    aa.put("Observaciones", "Se añadio desde la tienda " + usuario);
                    aa.put("Proveedor", "0");
                    aa.put("Importe", params[2]);
                    aa.put("Almacen", params[3]);
                    aa.put("basedatos", basedatos);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(aa.toString());
                    writer.flush();
                    writer.close();
                    //OBTENEMOS LA RESPUESTA DEL SERVICIO WEB
                    int respuestaC = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    String line;
                    if (respuestaC == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        while ((line = reader.readLine()) != null) {
                            result.append(line); // Agrego el contenido del Buffer a la cadena
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray productosJSON = respuestaJSON.getJSONArray("entrada");
                        for (int i = 0; i < productosJSON.length(); i++) {
                            // With several elements, only the last ID is kept; it becomes the
                            // Movimiento that the follow-up code 13 request refers to.
                            movimiento = productosJSON.getJSONObject(i).getString("ID");
                        }

                        // Reached only after a 200 reply parses; onPostExecute then starts the
                        // code 13 detail request, while failure falls through to the default
                        // branch, which closes the progress dialog.
                        opc = 12;

                    }

                }catch (JSONException | IOException e){
                    e.printStackTrace();
                } finally {
                    if (conexion != null) conexion.disconnect();
                }
                return respuesta;
            }else if(Integer.parseInt(params[1]) == 13) {
                try {
                    // Code 13 posts one entry detail line (Movimiento, Producto, Importe,
                    // Cantidad, basedatos) and returns the last "Mensaje" from the "edetalle"
                    // array.
                    url = new URL(cadena);
                    HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conexion = urlConnection;
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject aa = new JSONObject();
                    aa.put("Movimiento", params[2]);
                    aa.put("Producto", params[3]);
                    aa.put("Importe", params[4]);
                    aa.put("Cantidad", params[5]);
                    aa.put("basedatos", basedatos);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(aa.toString());
                    writer.flush();
                    writer.close();
                    //OBTENEMOS LA RESPUESTA DEL SERVICIO WEB
                    int respuestaC = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    String line;
                    if (respuestaC == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        while ((line = reader.readLine()) != null) {
                            result.append(line); // Agrego el contenido del Buffer a la cadena
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray productosJSON = respuestaJSON.getJSONArray("edetalle");
                        for (int i = 0; i < productosJSON.length(); i++) {
                            respuesta = productosJSON.getJSONObject(i).getString("Mensaje");
                        }

                        opc = 13;
                        // Returning inside the try still runs the finally block, so the connection
                        // is disconnected before the message reaches onPostExecute.
                        return respuesta;
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conexion != null) conexion.disconnect();
                }
                return respuesta;
            }


            // Only codes 1 to 6, 12 and 13 have branches; any other code returns null.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // A non-empty string comes only from code 13, so this branch closes the progress
            // dialog opened in cantidadMercancia and reports the server message.
            if(!s.isEmpty()) {
                DialogUtils.dismissProgressDialog(activity);
                // The server message "200" counts as success and is replaced by a fixed
                // confirmation; any other message is shown as is.
                if (s.equals("200")) {
                    Toast.makeText(getApplicationContext(), "Se agrego la mercancia", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                }

            }else{
            // opc is set only after a response parses, except for codes 5 and 6, which set it
            // after the try. A failed request leaves opc at 0 on this new instance, so the default
            // branch closes the progress dialog and reports the failure.
            switch (opc) {
                case 1:
                    imagenes = 1;
                    // Mode 1 of CargaImagenes rebuilds catalogoList from the *_custom lists and
                    // attaches the catalog adapter when it finishes.
                    new CargaImagenes().execute(urlImagen);
                    DialogUtils.dismissProgressDialog(activity);
                    break;
                case 2:
                    // Estado 1 from the cut query triggers the prompt; accepting opens Caja in
                    // mode 1 with the user name, and any other value does nothing.
                    if (estado == 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CrearServicio.this);
                        builder.setMessage("No existe caja abierta!. \n¿Desea abrir caja?")
                                .setCancelable(false)
                                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Bundle arg = new Bundle();
                                        arg.putString("titulo","ABRIR CAJA");
                                        arg.putString("usuario",usuario);
                                        arg.putInt("opc",1);
                                        Caja fragmento = new Caja();
                                        fragmento.setCancelable(false);
                                        fragmento.setArguments(arg);
                                        fragmento.show(getSupportFragmentManager(), "Caja");
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    break;
                case 3:

                    // The third ModeloCatalogo2 argument is the total product count, so every item
                    // gets the same value; e.g. 12 results pass 12 to all 12 models.
                    if (!id_custom.isEmpty()) {
                        for (int i = 0; i < id_custom.size(); i++) {
                            // For basedatos "demo" and product ID 15 this yields the image prefix
                            // followed by "demo-15.png".
                            String url = urlImagen + basedatos + "-" + String.valueOf(id_custom.get(i))+".png";
                            catalogoList.add(new ModeloCatalogo2(descripcion_custom.get(i), id_custom.get(i), id_custom.size(), url, precio_custom.get(i), iva_custom.get(i), ieps_custom.get(i)));
                        }
                        DialogUtils.dismissProgressDialog(activity);
                        myAdapter1 = new RecyclerViewAdapterServicio(getApplicationContext(),catalogoList);
                        // ojo coloca cuantas columnas se
                        Fragment_Catalogo_Servicio.myrv.setLayoutManager(new GridLayoutManager(getApplicationContext(),3));
                        Fragment_Catalogo_Servicio.myrv.setAdapter(myAdapter1);

                        } else {
                        DialogUtils.dismissProgressDialog(activity);
                        Toast.makeText(getApplicationContext(),"No hay resultados",Toast.LENGTH_SHORT).show();


                    }

                    break;

                case 4:
                    // Rebuilds cart totals from the loaded quote. For a line with Importe "116",
                    // Cantidad 2, IVA 0.16 and IEPS 0.08: importe3 = 232, clic grows by 2, ba2 by
                    // 232, ieps by (232 / 1.16) * 0.08 = 16, and iva by 232 / 1.16 * 0.16 = 32.
                    DecimalFormat formato1 = new DecimalFormat("#,###.00");
                    formato1.setMaximumFractionDigits(2);
                    int a2;
                    double importe3 = 0 , cantidadTemp = 0, ba2 = 0;
                    // The shared counters and the cart list are reset first, so loading a quote
                    // replaces the current cart's totals instead of adding to them.
                    RecyclerViewAdapterServicio.clic = 0;
                    RecyclerViewAdapterServicio.ieps = 0;
                    RecyclerViewAdapterServicio.iva = 0;
                    Fragment_Carrito_Servicio.lstModeloCarrito.clear();
                    for (a2 = 0; a2 < idCotizacion.size(); a2++) {
                        cantidadTemp = cantidadCotizacion.get(a2);
                        // The cast truncates fractional quantities, so a line with Cantidad 1.5
                        // adds only 1 to the badge count.
                        RecyclerViewAdapterServicio.clic = RecyclerViewAdapterServicio.clic + (int) cantidadTemp;
                        importe3 = Double.parseDouble(precioCotizacion.get(a2)) * (cantidadCotizacion.get(a2));
                        ba2 = ba2 + importe3;
                        RecyclerViewAdapterServicio.ieps = RecyclerViewAdapterServicio.ieps +  (importe3/1.16) * (iepsCotizacion.get(a2));
                        // Each line's price includes its own IVA rate, as when a product is added
                        // to the cart, e.g. 116 at 0.16 holds 16 and 100 at 0 holds none.
                        RecyclerViewAdapterServicio.iva += importe3 / (1 + ivaCotizacion.get(a2)) * ivaCotizacion.get(a2);

                    }
                    // After the loop a2 equals the number of quote lines, e.g. 3 for a three-line
                    // quote.
                    RecyclerViewAdapterServicio.con = a2;
                    RecyclerViewAdapterServicio.total = ba2;
                    Fragment_Carrito_Servicio.tvtotal.setText("TOTAL:");
                    Fragment_Pagar_Servicio.totaliva.setText(formato1.format(RecyclerViewAdapterServicio.iva));
                    Fragment_Pagar_Servicio.totalieps.setText(formato1.format(RecyclerViewAdapterServicio.ieps));
                    Fragment_Carrito_Servicio.hr.setVisibility(View.VISIBLE);
                    tv_car.setVisibility(View.VISIBLE);
                    Interpolator interp2 = AnimationUtils.loadInterpolator(getApplicationContext(),
                            android.R.interpolator.fast_out_slow_in);
                    // The badge grows by 5% on both axes and the pay widget by 3% wide and 5%
                    // tall, each over 200 ms with the platform fast-out-slow-in curve.
                    ScaleAnimation anim3 = new ScaleAnimation(1, 1.05f, 1, 1.05f);
                    anim3.setInterpolator(interp2);
                    anim3.setDuration(200);

                    ScaleAnimation anim4 = new ScaleAnimation(1, 1.03f, 1, 1.05f);
                    anim4.setInterpolator(interp2);
                    anim4.setDuration(200);
                    tv_car.startAnimation(anim3);
                    tv_car.setText(""+RecyclerViewAdapterServicio.clic);
                    Fragment_Catalogo_Servicio.widget.setVisibility(View.VISIBLE);
                    Fragment_Catalogo_Servicio.widget.startAnimation(anim4);
                    Fragment_Catalogo_Servicio.widget.setText("Pagar $" + formato1.format(RecyclerViewAdapterServicio.total) + " mxn");
                    Fragment_Carrito_Servicio.pagarCarrito.setVisibility(View.VISIBLE);
                    Fragment_Carrito_Servicio.pagarCarrito.setText("Pagar $"+formato1.format(RecyclerViewAdapterServicio.total)+" mxn");
                    Fragment_Pagar_Servicio.texttotal.setText("$"+formato1.format(RecyclerViewAdapterServicio.total));
                    // Mode 2 adds each quote product to the adapter's counters, then refreshes the
                    // cart, closes the progress dialog and confirms the load.
                    imagenes = 2;
                    new CargaImagenes().execute(urlImagen);
                    break;

                case 5:
                    break;

                case 6:

                    if (!id_custom.isEmpty()) {
                        // Case 6 clears catalogoList before rebuilding, since code 6 works on the
                        // existing list rather than swapping in a new one as code 3 does.
                        catalogoList.clear();
                        for (int i = 0; i < id_custom.size(); i++) {
                            String url = urlImagen + basedatos + "-" + String.valueOf(id_custom.get(i))+".png";
                            catalogoList.add(new ModeloCatalogo2(descripcion_custom.get(i), id_custom.get(i), id_custom.size(), url, precio_custom.get(i), iva_custom.get(i), ieps_custom.get(i)));
                        }
                        DialogUtils.dismissProgressDialog(activity);
                        myAdapter1 = new RecyclerViewAdapterServicio(getApplicationContext(),catalogoList);
                        // ojo coloca cuantas columnas se
                        Fragment_Catalogo_Servicio.myrv.setLayoutManager(new GridLayoutManager(getApplicationContext(),3));
                        Fragment_Catalogo_Servicio.myrv.setAdapter(myAdapter1);

                    } else {
                        DialogUtils.dismissProgressDialog(activity);
                        Toast.makeText(getApplicationContext(),"No hay resultados",Toast.LENGTH_SHORT).show();


                    }

                    break;
                case 12:
                    // Uses the first cart item's ID and price, so the cart must hold at least one
                    // item when a code 12 request succeeds, or get(0) throws
                    // IndexOutOfBoundsException.
                    String idProducto = String.valueOf(Fragment_Carrito_Servicio.lstModeloCarrito.get(0).getID());
                    ObtenerWebService detalles = new ObtenerWebService();
                    // Code 13 receives the header ID from code 12, the product, its unit price as
                    // Importe, and the quantity saved in cantidadMercancia.
                    detalles.execute(entradamDetalles,"13",movimiento,idProducto, String.valueOf(Fragment_Carrito_Servicio.lstModeloCarrito.get(0).getPrecio()),mercanciaCantidad);
                    break;

                default:
                    // Reached when opc is 0 (a failed request) or an unhandled code; it closes any
                    // progress dialog and shows a generic failure toast.
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(getApplicationContext(), "No se pudo completar la operacion", Toast.LENGTH_SHORT).show();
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
     * Despite the Bitmap type, doInBackground downloads nothing and always returns null; it only
     * builds model data according to the imagenes field, and onPostExecute applies the result to
     * the fragments.
     */
    private class CargaImagenes extends AsyncTask<String,Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Bitmap doInBackground(String... params) {
            switch (imagenes){
                case 1:
                    // Mode 1 clears catalogoList and rebuilds one model per *_custom index with
                    // its image address, in the same form as onPostExecute case 3.
                    catalogoList.clear();
                    for (int i = 0; i < id_custom.size();i++) {
                        String dir_img = params[0] + basedatos + "-" + String.valueOf(id_custom.get(i))+".png";
                        catalogoList.add(new ModeloCatalogo2(descripcion_custom.get(i), id_custom.get(i), id_custom.size(), dir_img, precio_custom.get(i), iva_custom.get(i), ieps_custom.get(i)));
                    }
                    break;
                case 2:
                    DecimalFormat formato1 = new DecimalFormat("#,###.00");
                    formato1.setMaximumFractionDigits(2);
                    for (int b = 0; b < idCotizacion.size(); b++) {
                        String dir_img = params[0] + basedatos + "-" + String.valueOf(idCotizacion.get(b))+".png";
                        double importe2 = Double.parseDouble(precioCotizacion.get(b)) * (cantidadCotizacion.get(b));
                        formato1.format(importe2);
                        // Each quote line adds its product ID to canti and increments partida by
                        // one, so a three-line quote adds three IDs and raises partida by 3;
                        // neither counter is reset here.
                        RecyclerViewAdapterServicio.canti.add(idCotizacion.get(b));
                        RecyclerViewAdapterServicio.partida++;
                    }
                    break;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

        // Mode 1 attaches a three-column catalog adapter; mode 2 refreshes the cart through
        // Fragment_Carrito_Servicio.actualizarAdapter, closes the progress dialog and confirms the
        // quote load.
        switch (imagenes){
                case 1:

                    myAdapter1 = new RecyclerViewAdapterServicio(getApplicationContext(),catalogoList);
                    // ojo coloca cuantas columnas se
                    Fragment_Catalogo_Servicio.myrv.setLayoutManager(new GridLayoutManager(getApplicationContext(),3));
                    Fragment_Catalogo_Servicio.myrv.setAdapter(myAdapter1);
                    break;
                case 2:
                    Fragment_Carrito_Servicio.actualizarAdapter();
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(getApplicationContext(),"Se cargo la cotizacion correctamente",Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    }

    @Override
    public void cantidadMercancia(double cantidad, String idAlmacen) {
        mercanciaCantidad = String.valueOf(cantidad);
        hiloconexion = new ObtenerWebService();
        Double importe = cantidad * Fragment_Carrito_Servicio.lstModeloCarrito.get(0).getPrecio();
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // params[3] is sent as Almacen, so idAlmacen goes into that field of the entry header.
        hiloconexion.execute(entradaMercancia, "12", String.valueOf(importe),idAlmacen);

    }
}
