/*
 * Runs a point-of-sale store screen: a three-tab pager ("Catalogo", "Carrito", "Pagar"), a search
 * bar, a cash-box popup menu and dialogs whose callbacks start network requests. Each JSON request
 * goes through ObtenerWebService, an AsyncTask whose second parameter picks the endpoint and
 * request body. Its background step fills the activity's parallel lists and sets opc, and its
 * onPostExecute switches on opc to update the views or start the next task. Catalog and quotation
 * rows then go to CargaImagenes, which downloads one picture per product and builds either the
 * catalog adapter or the cart lines. State is shared through activity fields and static fields of
 * the fragments and RecyclerViewAdapter_2, so each step reads lists that the step before it
 * filled.
 */
package com.selnebex.adminposempresarial.Tienda_2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.configurarImpresora;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three dialog listeners: a chosen quotation id, a merchandise quantity and a vendor
 * id. Each callback starts an ObtenerWebService request with its own code.
 */
public class Admin_Tienda_2 extends AppCompatActivity implements DialogTiendaCotizaciones_2.DialogTiendaCotizacionesListener,
        DialogAgregarMercancias_2.DialogAgregarMercanciasListener, DialogVendedorID.DialogVendedorIDListener {

    /**
     * usuario and basedatos come from the starting intent. movimiento is written by request code
     * 12 and read when code 13 is chained. mercanciaCantidad is set in cantidadMercancia for that
     * same chain. seleccion holds the spinner text read at search time.
     */
    private String usuario, basedatos, movimiento, mercanciaCantidad, seleccion;
    private Activity activity;
    /**
     * Public static so that other classes can reach the cart button and the circular count badge.
     * They stay null until onCreate has run.
     */
    public static Button btncar;
    public static TextView tv_car;
    private EditText txtBuscar;
    private TextView alias, titulo;
    private Button bth, btb;
    private Spinner spinner;
    /**
     * Mode flag for CargaImagenes: 1 rebuilds the catalog grid and 2 builds cart lines from a
     * quotation. It is read in both doInBackground and onPostExecute of the running task.
     */
    private int imagenes;
    /**
     * Static so that the static toolbar helpers below can hide and show the tabs and the app bar.
     */
    public static TabLayout tabLayout;
    public static AppBarLayout appBarLayout;
    /**
     * Holds only the task started most recently; each request replaces it with a new instance,
     * because an AsyncTask can run only once.
     */
    private ObtenerWebService hiloconexion;
    private RecyclerViewAdapter_2 myAdapter1;
    /**
     * Base of every endpoint. The full URLs built in the callbacks and the image base repeat this
     * same host path.
     */
    private final String IP = "https://www.tienda-pos.example/wbs";
    private final String Busqueda_Marcas = IP+"/Busquedas_Productos_tienda2.php";
    private final String Consulta_Corte = IP+"/Consultar_Corte.php";
    private final String GET_Activos = IP+"/Select_Productos.php";
    /**
     * Index-aligned lists for catalog rows. Position i in all five lists describes one product.
     * Codes 1 and 3 clear and refill them on a background thread, and CargaImagenes reads them
     * afterwards.
     */
    private final ArrayList<Integer> id_custom = new ArrayList<>();
    private final ArrayList<String> descripcion_custom = new ArrayList<>();
    private final ArrayList<String> precio_custom = new ArrayList<>();
    private final ArrayList<Double> iva_custom = new ArrayList<>();
    private final ArrayList<Double> ieps_custom = new ArrayList<>();
    /**
     * Index-aligned lists for one quotation, filled by request code 4. They are read both by the
     * totals step in onPostExecute and by CargaImagenes mode 2.
     */
    private final ArrayList<Double> cantidadCotizacion = new ArrayList<>();
    private final ArrayList<Integer> idCotizacion = new ArrayList<>();
    private final ArrayList<String> precioCotizacion = new ArrayList<>();
    private final ArrayList<String> nombreCotizacion = new ArrayList<>();
    private final ArrayList<Double> iepsCotizacion = new ArrayList<>();
    private final ArrayList<Double> ivaCotizacion = new ArrayList<>();
    /**
     * Toggle for the search button: true means the next press opens the search bar, and false
     * means the next press runs the search.
     */
    private Boolean Clic = true;
    /**
     * Rows shown in the catalog grid. Case 1 of onPostExecute clears this list in place, while the
     * search and CargaImagenes assign a new list to it.
     */
    private List<Catalogo_2> catalogoList = new ArrayList<>();

    /**
     * Used from outside to hide both the app bar and the tabs. It relies on onCreate having
     * assigned the static views, otherwise it throws NullPointerException.
     */
    public static void OcultarToolbar(){
        appBarLayout.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
    }


    /**
     * Hides only the app bar and leaves the tab strip visible.
     */
    public static void OcultarToolbarr(){
        appBarLayout.setVisibility(View.GONE);
    }

    /**
     * Undoes OcultarToolbar. onChangedTab does the same for the app bar and tabs whenever the cart
     * tab is selected.
     */
    public static void RegresarToolbar(){
        appBarLayout.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Wires every button, builds the three pager pages and warns when no printer is configured.
     * Network calls start only from user actions and dialog callbacks, not from onCreate itself.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_admin__tienda_2);

        Button st = findViewById(R.id.btnst);
        bth = findViewById(R.id.btnht);
        btb = findViewById(R.id.btnbt);
        Button btncerrar = findViewById(R.id.btncerrar);
        ViewPager viewPager;
        FloatingActionButton vendedor;
        // getExtras returns null when the intent carries no extras, so the starting intent must
        // supply both "usuario" and "basedatos".
        usuario = getIntent().getExtras().getString("usuario");
        basedatos = getIntent().getExtras().getString("basedatos");
        spinner = findViewById(R.id.spinner_Buscart);
        btncar = findViewById(R.id.btncar);
        tv_car = findViewById(R.id.circulo);
        txtBuscar = findViewById(R.id.txt_buscart);
        tabLayout = findViewById(R.id.tablayout_t);
        titulo = findViewById(R.id.tv_titulot);
        appBarLayout = findViewById(R.id.appbar_t);
        viewPager = findViewById(R.id.viewpager_t);
        alias = findViewById(R.id.alias);
        vendedor = findViewById(R.id.vendedor);

        vendedor.setOnClickListener(view -> {
            DialogVendedorID dialog = new DialogVendedorID();
            dialog.show(getSupportFragmentManager(),"dialog Vendedor id");
        });

        // The spinner gets a single option, so the search branch below, which skips only "1.ID",
        // always runs a description search.
        ArrayList<String> combo = new ArrayList<>();
        combo.add("2.Descripcion");
        ArrayAdapter<String> adaptador1 = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_list_item_1, combo);
        spinner.setAdapter(adaptador1);

        // Reads the saved printer address from the "usuarioPreferencias" file.
        SharedPreferences preferences2 = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);

        String mac_impresora = "12:34:56:78:91:10";
        // The same literal serves as the default, so the alert appears both when no "mac" entry
        // was saved and when the saved value equals that literal.
        String mac_usuario = preferences2.getString("mac", mac_impresora);
        if (mac_impresora.equals(mac_usuario)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("No ha configurado una impresora, puede configurar la impresora antes de realizar la venta o  tendra que enviar el tiket por correo").setCancelable(false)
                    .setPositiveButton("Aceptar", (dialog, which) -> dialog.dismiss())
                    .setNegativeButton("Configurar Impresora", (dialog, which) -> {
                        // The activity finishes after opening the printer setup screen, so the
                        // user comes back to a fresh store screen rather than this one.
                        Intent intent=new Intent(this, configurarImpresora.class);
                        startActivity(intent);
                        finish();
                    });
            AlertDialog alertDialogRegistro = builder.create();
            alertDialogRegistro.setTitle("ALERTA");
            alertDialogRegistro.show();
        }

        // The close button opens the cash-box popup menu built in showPopup.
        btncerrar.setOnClickListener(this::showPopup);

        bth.setOnClickListener(view -> {
            // The exit confirmation appears only when the cart has lines; with an empty cart the
            // activity simply finishes.
            if (Fragment_Carrito_2.lstCarrito.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Se eliminará el carrito. \n¿Esta seguro de salir?").setCancelable(false)
                        .setPositiveButton("Si", (dialog, i) -> {
                            Dialogo_VentaDone_2.limpiarcarrito();
                            // Calls the superclass back handling directly, because onBackPressed
                            // is overridden to show this same confirmation again.
                            onSuperBackPressed();
                            finish();
                        })
                        .setNegativeButton("No", (dialog, i) -> dialog.cancel());
                AlertDialog alertDialogRegistro = builder.create();
                alertDialogRegistro.show();
            } else
                finish();
        });

        btb.setOnClickListener(view -> {
            // Default AsyncTask.execute runs tasks one after another, so the cash-cut check (code
            // 2) finishes before the catalog reload (code 1) begins. hiloconexion ends up pointing
            // at the second task.
            hiloconexion = new ObtenerWebService();
            hiloconexion.execute(Consulta_Corte, "2", usuario);

            hiloconexion = new ObtenerWebService();
            hiloconexion.execute(GET_Activos + "?basedatos=" + basedatos, "1");

            // Closes the search bar and restores the title and the exit button. btncar and tv_car,
            // which the search hid, are not shown again here.
            titulo.setVisibility(View.VISIBLE);
            bth.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.GONE);
            txtBuscar.setVisibility(View.GONE);
            btb.setVisibility(View.GONE);

        });

        // The first press swaps the header for the search bar. The second press validates the text
        // and starts the search. Both outcomes of the second press reset the toggle, so the next
        // press opens the bar again.
        st.setOnClickListener(view -> {
            if (Clic) {
                titulo.setVisibility(View.GONE);
                bth.setVisibility(View.GONE);
                btncar.setVisibility(View.GONE);
                tv_car.setVisibility(View.GONE);
                spinner.setVisibility(View.VISIBLE);
                txtBuscar.setVisibility(View.VISIBLE);
                btb.setVisibility(View.VISIBLE);
                Clic = false;
            } else {
                // length counts the characters in the field; empty input shows a Snackbar and no
                // request is sent.
                if (txtBuscar.length() == 0) {
                    Snackbar.make(view, "*Los campos no pueden estar vacios", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    txtBuscar.requestFocus();
                } else {
                    seleccion = spinner.getSelectedItem().toString();
                    if (!seleccion.equals("1.ID")) {
                        hiloconexion = new ObtenerWebService();
                        // Code 3 posts opc "2", the typed description, id "0" and modo "1". The
                        // progress dialog opened here is closed by CargaImagenes once the grid is
                        // rebuilt, or by the default case when the request fails.
                        hiloconexion.execute(Busqueda_Marcas, "3", "2", txtBuscar.getText().toString(), "0", "1");
                        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                    }
                }
                Clic = true;
                txtBuscar.setText("");
            }
        });

        // fragmento del viewpager
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The order of AddFragment fixes the tab indexes: 0 catalog, 1 cart and 2 pay. getTabAt
        // and onChangedTab rely on these numbers.
        adapter.AddFragment(new Fragment_Catalogo_2(), "Catalogo");
        adapter.AddFragment(new Fragment_Carrito_2(), "Carrito");
        adapter.AddFragment(new Fragment_Pagar_2(), "Pagar");
        // A limit of 3 keeps all three pages created while off screen, so that their views stay
        // attached when the async steps write to them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // onPageSelected does not fire for the starting page, so the first tab gets its highlight
        // tint here.
        tabLayout.getTabAt(0).setIcon(R.drawable.catalogo).getIcon().setTint(getResources().getColor(R.color.colorPrimary));
        tabLayout.getTabAt(1).setIcon(R.drawable.market);
        tabLayout.getTabAt(2).setIcon(R.drawable.pagar);


        // The badge and the cart button both jump to tab 1.
        tv_car.setOnClickListener(view -> tabLayout.getTabAt(1).select());
        btncar.setOnClickListener(view -> tabLayout.getTabAt(1).select());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onChangedTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Tints the selected tab's icon with colorPrimary and the other two white. Selecting tab 1
     * also forces the tabs and the app bar visible, which undoes OcultarToolbar. Any other index
     * changes nothing.
     */
    private void onChangedTab(int i) {
        switch (i) {
            case 0:
                tabLayout.getTabAt(0).getIcon().setTint(getResources().getColor(R.color.colorPrimary));
                tabLayout.getTabAt(1).getIcon().setTint(getResources().getColor(R.color.colorBlanco));
                tabLayout.getTabAt(2).getIcon().setTint(getResources().getColor(R.color.colorBlanco));
                break;
            case 1:
                tabLayout.getTabAt(1).getIcon().setTint(getResources().getColor(R.color.colorPrimary));
                tabLayout.getTabAt(0).getIcon().setTint(getResources().getColor(R.color.colorBlanco));
                tabLayout.getTabAt(2).getIcon().setTint(getResources().getColor(R.color.colorBlanco));
                tabLayout.setVisibility(View.VISIBLE);
                appBarLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                tabLayout.getTabAt(2).getIcon().setTint(getResources().getColor(R.color.colorPrimary));
                tabLayout.getTabAt(1).getIcon().setTint(getResources().getColor(R.color.colorBlanco));
                tabLayout.getTabAt(0).getIcon().setTint(getResources().getColor(R.color.colorBlanco));
                break;
        }
    }

    /**
     * Inflates the "caja" menu on the pressed view. Returning true marks a menu item as handled;
     * an id not listed here returns false.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.caja, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {
            DialogFragment dialog;
            FragmentManager fm = Admin_Tienda_2.this.getSupportFragmentManager();
            switch (item.getItemId()) {
                case R.id.fondos:
                    dialog = new DialogAgregarFondos_2();
                    dialog.show(fm, "dialog agregar fondos");
                    return true;
                case R.id.cotizacion:
                    dialog = new DialogTiendaCotizaciones_2();
                    dialog.show(fm, "dialog lista cotizaiones");
                    return true;
                case R.id.retiros:
                    dialog = new DialogRetirosTienda_2();
                    dialog.show(fm, "ventana retirar efectivo");
                    return true;
                case R.id.cerar:
                    // Closing the cash box opens Caja_2 with opc 2 and makes it non-cancelable, so
                    // it cannot be dismissed by tapping outside or pressing back.
                    Bundle datos = new Bundle();
                    datos.putString("titulo", "CERRAR CAJA");
                    datos.putInt("opc", 2);
                    Caja_2 caja = new Caja_2();
                    caja.setCancelable(false);
                    caja.setArguments(datos);
                    caja.show(getSupportFragmentManager(), "Caja");
                    return true;
            }
            return false;
        });
        popup.show();
    }

    /**
     * Blocking download of one image, so it must run off the main thread, as it does from
     * CargaImagenes. It returns null when the URL is malformed, when an IOException occurs or when
     * BitmapFactory cannot decode the bytes. Callers then substitute the img2 drawable.
     */
    private Bitmap descargarImagen (String imageHttpAddress){
        URL imageUrl = null;
        Bitmap imagen = null;
        HttpURLConnection conn = null;
        try{
            imageUrl = new URL(imageHttpAddress);
            // The Firebase Performance wrapper records the request timing and still returns the
            // HttpURLConnection that is used below.
            conn= (HttpURLConnection) FirebasePerfUrlConnection.instrument(imageUrl.openConnection());
            conn.connect();
            imagen = BitmapFactory.decodeStream(conn.getInputStream());
        }catch(IOException ex){
            ex.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }

        return imagen;
    }

    /**
     * Always asks for confirmation, even when the cart is empty. The real back action happens only
     * on "Si", after the cart is cleared.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Se eliminará el carrito. \n¿Esta seguro de salir?").setCancelable(false)
                .setPositiveButton("Si", (dialog, i) -> {
                    Dialogo_VentaDone_2.limpiarcarrito();
                    onSuperBackPressed();
                })
                .setNegativeButton("No", (dialog, i) -> dialog.cancel());
        AlertDialog alertDialogRegistro = builder.create();
        alertDialogRegistro.show();
    }

    /**
     * Lets the dialog lambdas and the header button reach the superclass back handling, bypassing
     * the confirmation override above.
     */
    public void onSuperBackPressed() {
        super.onBackPressed();
    }

    /**
     * Receives the quotation id picked in DialogTiendaCotizaciones_2 and starts request code 4.
     * The progress dialog stays open until CargaImagenes mode 2 finishes, or until the default
     * case runs when the request fails.
     */
    @Override
    public void cotizacionId(String cotizacion) {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute("https://www.tienda-pos.example/wbs/select_CotizacionDetalles.php","4", basedatos, cotizacion);

    }

    /**
     * Starts a merchandise entry that is priced from the first cart line. The cart must hold at
     * least one line, because get(0) throws on an empty list.
     */
    @Override
    public void cantidadMercancia(double cantidad) {

        // importe total de la mercancia a partir del precio del primer articulo del carrito
        String totalm = Fragment_Carrito_2.lstCarrito.get(0).getPrecio().replace("$","").replace(" ","").replace("mxn","").replace(",","");
        // Kept in a field because code 13, chained later from case 12, sends this quantity as
        // "Cantidad".
        mercanciaCantidad = String.valueOf(cantidad);
        // For example, the price "$1,250.00 mxn" strips down to "1250.00", and a quantity of 3
        // gives an importe of 3750.0, which is sent as its String value.
        double importe = cantidad * Double.parseDouble(totalm);
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        hiloconexion = new ObtenerWebService();
        // Code 12 creates the entry header. Its onPostExecute case then chains code 13 for the
        // detail line, which ends with a toast.
        hiloconexion.execute("https://www.tienda-pos.example/wbs/entradas_mercancia.php", "12", String.valueOf(importe));


    }

    /**
     * Looks up the vendor id typed in DialogVendedorID. Case 14 then shows the alias and reloads
     * the catalog from that vendor's database. No progress dialog is opened on this path.
     */
    @Override
    public void idVendedor(String id) {
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute("https://www.tienda-pos.example/wbs/SelectVendedor.php", "14", id);
    }


    /**
     * One-shot task. params[0] is the URL, params[1] is a numeric code that picks the request, and
     * any further params belong to that code. The fields are per instance, so values that must
     * survive into a chained task are passed on as parameters.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        ArrayList<String> productos;
        ArrayAdapter<String> adaptador1;
        String aliasAux, basedatosAux;
        /**
         * opc starts at 0 and is set only after a response parses. estado receives the cash-cut
         * result from code 2.
         */
        int opc = 0, estado;
        String mensaje;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Each code runs its own branch: 1 is a GET of active products, 2 the cash-cut check, 3
         * the search, 4 the quotation detail, 12 the merchandise entry, 13 the entry detail and 14
         * the vendor lookup. A parse or I/O failure is only printed, and the empty return then
         * reaches onPostExecute with opc still 0.
         */
        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            int dato = Integer.parseInt(params[1]);
            URL url;

            // The only GET branch, and it sends no body; the database is already in the query
            // string built by the caller.
            if (dato == 1) {

                HttpURLConnection con = null;
                try {

                    url = new URL(cadena);
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = con.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    // A non-200 status skips the parsing, so opc stays 0 and onPostExecute only
                    // closes the progress dialog.
                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(con.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        // The value is discarded, but getString throws JSONException when the key
                        // is absent, so such a response is dropped before opc is set.
                        respuestaJSON.getString("estado");   // estado es el nombre del campo en el JSON
                        JSONArray jsonArray = respuestaJSON.getJSONArray("Producto");

                        productos = new ArrayList<>();
                        opc = 3;
                        // Present only when case 14 chains this request. It carries the vendor's
                        // database forward, so images load from that database instead of
                        // basedatos.
                        if (params.length > 2) basedatosAux = params[2];

                        id_custom.clear();
                        descripcion_custom.clear();
                        precio_custom.clear();
                        iva_custom.clear();
                        ieps_custom.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // rellenando campos
                            DecimalFormat formateador = new DecimalFormat("#,###.00");
                            id_custom.add(jsonArray.getJSONObject(i).getInt("ID"));
                            descripcion_custom.add(jsonArray.getJSONObject(i).getString("Descripcion"));
                            precio_custom.add("$"+formateador.format(jsonArray.getJSONObject(i).getDouble("Precio")) +" mxn");
                            iva_custom.add(jsonArray.getJSONObject(i).getDouble("IVA"));
                            ieps_custom.add(jsonArray.getJSONObject(i).getDouble("IEPS"));

                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) con.disconnect();
                }
                return "";

            } else {
                // POSTs {"usuario": params[2]} to the cash-cut endpoint.
                if (Integer.parseInt(params[1]) == 2) {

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
                        JSONObject jsonParam = new JSONObject();
                        jsonParam.put("usuario", params[2]);
                        OutputStream os = con.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                        writer.write(jsonParam.toString());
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
                            respuestaJSON.getString("estado");   // estado es el nombre del campo en el JSON
                            JSONArray jsonArray = respuestaJSON.getJSONArray("Producto");

                            // opc is set before the loop, so a response with an empty "Producto"
                            // array still reaches case 2 with estado left at 0, and no dialog
                            // appears.
                            opc = 2;

                            for (int i = 0; i < jsonArray.length(); i++) {

                                // rellenando campos
                                estado = jsonArray.getJSONObject(i).getInt("Estado");

                            }
                            myAdapter1 = new RecyclerViewAdapter_2(getApplicationContext(), catalogoList);

                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (con != null) con.disconnect();
                    }
                    return "";

                } else {
                    // Search branch. The body carries opc, Descripcion, id and modo taken from
                    // params[2] to params[5].
                    if (Integer.parseInt(params[1]) == 3) {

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
                            JSONObject jsonParam = new JSONObject();
                            jsonParam.put("opc", params[2]);
                            jsonParam.put("Descripcion", params[3]);
                            jsonParam.put("id", params[4]);
                            jsonParam.put("modo", params[5]);
                            OutputStream os = con.getOutputStream();
                            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                            writer.write(jsonParam.toString());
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
                                respuestaJSON.getString("estado");   // estado es el nombre del campo en el JSON
                                JSONArray jsonArray = respuestaJSON.getJSONArray("Producto");

                                // The search puts a new list object in catalogoList, so an adapter
                                // built earlier keeps the old list until CargaImagenes installs a
                                // new adapter.
                                catalogoList = new ArrayList<>();
                                // Code 3 shares opc 3 with code 1, so both end in the same
                                // image-loading step.
                                opc = 3;

                                id_custom.clear();
                                descripcion_custom.clear();
                                precio_custom.clear();
                                iva_custom.clear();
                                ieps_custom.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    // rellenando campos

                                    DecimalFormat formateador = new DecimalFormat("#,###.00");

                                    id_custom.add(jsonArray.getJSONObject(i).getInt("ID"));
                                    descripcion_custom.add(jsonArray.getJSONObject(i).getString("Descripcion"));
                                    precio_custom.add("$"+formateador.format(jsonArray.getJSONObject(i).getDouble("Precio")) +" mxn");
                                    iva_custom.add(jsonArray.getJSONObject(i).getDouble("IVA"));
                                    ieps_custom.add(jsonArray.getJSONObject(i).getDouble("IEPS"));

                                }
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (con != null) con.disconnect();
                        }
                        return "";

                    } else {
                        // POSTs the database and the quotation id, then fills the quotation lists
                        // from the "Cotizacion" array.
                        if (Integer.parseInt(params[1]) == 4) {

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
                                JSONObject jsonParam = new JSONObject();
                                jsonParam.put("basedatos", params[2]);
                                jsonParam.put("cotizacion", params[3]);
                                OutputStream os = con.getOutputStream();
                                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                                writer.write(jsonParam.toString());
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
                                    // Unlike the other branches, no "estado" key is required here.
                                    JSONArray jsonArray = respuestaJSON.getJSONArray("Cotizacion");


                                    cantidadCotizacion.clear();
                                    idCotizacion.clear();
                                    precioCotizacion.clear();
                                    nombreCotizacion.clear();
                                    iepsCotizacion.clear();
                                    ivaCotizacion.clear();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        cantidadCotizacion.add(jsonArray.getJSONObject(i).getDouble("Cantidad"));
                                        idCotizacion.add(jsonArray.getJSONObject(i).getInt("Producto"));
                                        precioCotizacion.add(jsonArray.getJSONObject(i).getString("Importe"));
                                        nombreCotizacion.add(jsonArray.getJSONObject(i).getString("Descripcion"));
                                        iepsCotizacion.add(jsonArray.getJSONObject(i).getDouble("IEPS"));
                                        ivaCotizacion.add(jsonArray.getJSONObject(i).getDouble("IVA"));
                                    }
                                    // Set only after every row parses, so one malformed row leaves
                                    // opc at 0 and the cart is not touched.
                                    opc = 4;
                                }
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (con != null) con.disconnect();
                            }
                            return "";
                        }else {
                            // Creates the entry header. Movimiento, Proveedor and Almacen are sent
                            // as "0", and the user appears both in Usuario and in the
                            // Observaciones text.
                            if (Integer.parseInt(params[1]) == 12) {//entrada mercancia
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
                                    JSONObject jsonParam = new JSONObject();
                                    jsonParam.put("Movimiento", "0");
                                    jsonParam.put("Usuario", usuario);
                                    jsonParam.put("Observaciones", "Se añadio desde la tienda " + usuario);
                                    jsonParam.put("Proveedor", "0");
                                    jsonParam.put("Importe", params[2]);
                                    jsonParam.put("Almacen", "0");
                                    jsonParam.put("basedatos", basedatos);

                                    OutputStream os = con.getOutputStream();
                                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                                    writer.write(jsonParam.toString());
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
                                        JSONArray jsonArray = respuestaJSON.getJSONArray("entrada");

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            // If several rows come back, the last "ID" wins. An
                                            // empty array leaves movimiento unchanged, but opc is
                                            // still set to 12.
                                            movimiento = jsonArray.getJSONObject(i).getString("ID");
                                        }
                                        opc = 12;

                                    }
                                } catch (JSONException | IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (con != null) con.disconnect();
                                }
                                return "";
                            } else {
                                // Posts one detail line for the header movimiento and returns the
                                // server's "Mensaje" instead of "". A non-empty return is what
                                // sends onPostExecute to its toast branch.
                                if (Integer.parseInt(params[1]) == 13) { //detalles entrada mercancia
                                    String mensaje="";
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
                                        JSONObject jsonParam = new JSONObject();
                                        jsonParam.put("Movimiento", params[2]);
                                        jsonParam.put("Producto", params[3]);
                                        jsonParam.put("Importe", params[4]);
                                        jsonParam.put("Cantidad", params[5]);
                                        jsonParam.put("basedatos", basedatos);

                                        OutputStream os = con.getOutputStream();
                                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                                        writer.write(jsonParam.toString());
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
                                            JSONArray jsonArray = respuestaJSON.getJSONArray("edetalle");

                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                mensaje = jsonArray.getJSONObject(i).getString("Mensaje");
                                            }

                                            opc = 13;

                                            // The message of the last row is returned. When the
                                            // response is not 200, or the parsing fails, the empty
                                            // mensaje goes out at the end, and opc 13 has no case,
                                            // so the default case closes the dialog.
                                            return mensaje;
                                        }
                                    } catch (JSONException | IOException e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (con != null) con.disconnect();
                                    }
                                    return mensaje;
                                } else {
                                    // Vendor lookup. The last row's Alias and BaseDatos are kept
                                    // in the task fields that case 14 reads.
                                    if (Integer.parseInt(params[1]) == 14) {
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
                                            JSONObject jsonParam = new JSONObject();
                                            jsonParam.put("id", params[2]);
                                            OutputStream os = con.getOutputStream();
                                            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                                            writer.write(jsonParam.toString());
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
                                                JSONArray jsonArray = respuestaJSON.getJSONArray("select");

                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    aliasAux = jsonArray.getJSONObject(i).getString("Alias");
                                                    basedatosAux = jsonArray.getJSONObject(i).getString("BaseDatos");
                                                }
                                                opc = 14;
                                            }
                                        } catch (JSONException | IOException e) {
                                            e.printStackTrace();
                                        } finally {
                                            if (con != null) con.disconnect();
                                        }
                                        return "";
                                    }
                                }

                            }
                        }
                    }
                }
            }

            // Reached only when params[1] is none of the handled codes.
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }


        /**
         * An empty result means that opc decides the next step. A non-empty result comes only from
         * code 13 and is shown as a toast; "200" is turned into a success message.
         */
        @Override
        protected void onPostExecute(String resultado) {
            super.onPostExecute(resultado);
            if (resultado.isEmpty()) {
                int i = 0;
                switch (opc) {
                    case 1: {
                        // Builds catalog rows with the img2 placeholder for every entry of the
                        // parallel lists, with no downloads.
                        catalogoList.clear();
                        for (i = 0; i < id_custom.size(); i++) {
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.img2);
                            catalogoList.add(new Catalogo_2(descripcion_custom.get(i), id_custom.get(i), id_custom.size(), bitmap, precio_custom.get(i),iva_custom.get(i),ieps_custom.get(i)));
                        }
                        break;
                    }
                    case 2: {// caja

                        // On a cash-cut reply of 1, offers to open a cash box through Caja_2 with
                        // opc 1 and the current user.
                        if (estado == 1) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Admin_Tienda_2.this);
                            builder.setMessage("No existe caja abierta!. \n¿Desea abrir caja?").setCancelable(false)
                                    .setPositiveButton("Si", (dialog, which) -> {
                                        Bundle datos = new Bundle();
                                        datos.putString("titulo", "ABRIR CAJA");
                                        datos.putString("usuario", usuario);
                                        datos.putInt("opc", 1);
                                        Caja_2 caja = new Caja_2();
                                        caja.setArguments(datos);
                                        caja.show(getSupportFragmentManager(), "Caja");
                                    })
                                    .setNegativeButton("No", (dialog, which) -> dialog.cancel());
                            AlertDialog alertDialogRegistro = builder.create();
                            alertDialogRegistro.show();
                        }
                        break;
                    }
                    case 3: {
                        // The mode is set before execute because CargaImagenes reads imagenes on
                        // both of its threads.
                        imagenes = 1;
                        CargaImagenes cargimg = new CargaImagenes();
                        // params[1] is the database prefix for image names: the vendor's database
                        // when code 14 started this chain, otherwise the one from the intent.
                        cargimg.execute("https://www.tienda-pos.example/wbs/img/", basedatosAux != null ? basedatosAux : basedatos);
                        break;
                    }
                    case 4: {
                        DecimalFormat formateador = new DecimalFormat("#,###.00");
                        formateador.setMaximumFractionDigits(2);
                        double total =0 ,importe;
                        // Clears the adapter's static counters and the cart, so that the quotation
                        // replaces the cart instead of adding to it.
                        RecyclerViewAdapter_2.ieps=0;
                        RecyclerViewAdapter_2.clic =0;
                        Fragment_Carrito_2.lstCarrito.clear();
                        for (i = 0; i < idCotizacion.size(); i++){
                            // The quantity is unboxed and then truncated, so quantities of 2.0 and
                            // 1.5 add 3 to the badge count.
                            RecyclerViewAdapter_2.clic += (int) (double) cantidadCotizacion.get(i);
                            // Importe is a string and must parse as a plain number. For example,
                            // "58.00" times 2.0 gives 116.0.
                            importe = Double.parseDouble(precioCotizacion.get(i)) * cantidadCotizacion.get(i);
                            total += importe;
                            // Divides out the 16% before applying the product's IEPS rate. With an
                            // importe of 116.0 and an IEPS of 0.08, the result is 100.0 × 0.08 =
                            // 8.0.
                            RecyclerViewAdapter_2.ieps += ((importe/1.16) * iepsCotizacion.get(i));
                        }

                        // After the loop i equals the number of quotation lines.
                        RecyclerViewAdapter_2.con = i;
                        RecyclerViewAdapter_2.total= total;
                        Fragment_Carrito_2.tvtotal.setText("TOTAL:");
                        // Computed on the whole total, not on the base without tax. For example, a
                        // total of 232.0 gives 37.12.
                        RecyclerViewAdapter_2.iva = (total * 0.16);
                        Fragment_Pagar_2.totaliva.setText(String.format("%.2f", RecyclerViewAdapter_2.iva));
                        Fragment_Pagar_2.totalieps.setText(String.format("%.2f", RecyclerViewAdapter_2.ieps));
                        Fragment_Carrito_2.hr.setVisibility(View.VISIBLE);
                        tv_car.setVisibility(View.VISIBLE);


                        Interpolator interpolator = AnimationUtils.loadInterpolator(Admin_Tienda_2.this.getApplicationContext(),
                                android.R.interpolator.fast_out_slow_in);

                        // The four-argument ScaleAnimation pivots on the view's top-left corner.
                        // The badge grows 5% on both axes over 200 ms, while the pay button grows
                        // 3% wide and 5% tall.
                        ScaleAnimation car = new ScaleAnimation(
                                1f, 1.05f,
                                1f, 1.05f);
                        car.setInterpolator(interpolator);
                        car.setDuration(200);

                        ScaleAnimation pagar = new ScaleAnimation(
                                1f, 1.03f,
                                1f, 1.05f);
                        pagar.setInterpolator(interpolator);
                        pagar.setDuration(200);

                        tv_car.startAnimation(car);
                        // The badge shows the truncated item count summed in the loop.
                        tv_car.setText(RecyclerViewAdapter_2.clic +"");

                        Fragment_Catalogo_2.widget.setVisibility(View.VISIBLE);
                        Fragment_Catalogo_2.widget.startAnimation(pagar);
                        Fragment_Catalogo_2.widget.setText("Pagar $" + formateador.format(RecyclerViewAdapter_2.total) + " mxn");
                        Fragment_Carrito_2.pagarCarrito.setVisibility(View.VISIBLE);
                        Fragment_Carrito_2.pagarCarrito.setText("Pagar $" + formateador.format(RecyclerViewAdapter_2.total) + " mxn");
                        Fragment_Pagar_2.totalf.setText("$" + String.valueOf(formateador.format(RecyclerViewAdapter_2.total)));
                        Fragment_Carrito_2.total.setText("$" + formateador.format(RecyclerViewAdapter_2.total));


                        // Only the base URL is passed, because mode 2 builds each image name with
                        // basedatos rather than params[1]. The cart lines themselves are added by
                        // that task.
                        imagenes = 2;
                        CargaImagenes cargimg = new CargaImagenes();
                        cargimg.execute("https://www.tienda-pos.example/wbs/img/");
                        break;

                    }
                    case 12: { //Entrada mercancia (movimiento en entradas)
                        // Takes the unit price of the first cart line again. Only "$", spaces and
                        // "mxn" are removed, so a grouped value keeps its commas, for example
                        // "1,250.00".
                        String precio = Fragment_Carrito_2.lstCarrito.get(0).getPrecio().replace("$", "").replace(" ", "").replace("mxn", "");
                        String id_meracncia = String.valueOf(Fragment_Carrito_2.lstCarrito.get(0).getID());
                        // A new task is needed because this one has already run. movimiento comes
                        // from code 12, and mercanciaCantidad from cantidadMercancia, for example
                        // "3.0".
                        new ObtenerWebService().execute("https://www.tienda-pos.example/wbs/entrada_mDetalles.php", "13", movimiento, id_meracncia, precio, mercanciaCantidad);
                        break;
                    }
                    case 14: { // select vendedor
                        // Shows the vendor alias read by code 14.
                        alias.setText(aliasAux);
                        // Code 1 with params[2] set passes the vendor's database into the next
                        // task's basedatosAux, which case 3 then uses for the image names.
                        new ObtenerWebService().execute(GET_Activos + "?basedatos=" + basedatosAux, "1", basedatosAux);
                        break;
                    }
                    default:
                        DialogUtils.dismissProgressDialog(activity);
                        break;
                }
            } else {
                // Closes the dialog opened in cantidadMercancia before the toast.
                DialogUtils.dismissProgressDialog(activity);
                if (resultado.equals("200")){
                    Toast.makeText(getApplicationContext(), "Se agrego la mercancia", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getApplicationContext(), resultado, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
        }

    }

    /**
     * Downloads one product picture per row on a background thread. Mode 1 builds a new catalog
     * list from the parallel *_custom lists and installs it as the grid adapter. Mode 2 inserts
     * the quotation lines into the cart. Each mode closes the progress dialog when it ends.
     */
    private class CargaImagenes extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bmp = null;
            String dir ="";
            int i = 0;
            // Both branches make one blocking download per product, so the time grows with the
            // number of rows.
            switch(imagenes){
                case 1:
                    // Rebuilt from the parallel *_custom lists into a new list, so the adapter on
                    // screen keeps its own until onPostExecute makes the new one.
                    catalogoList = new ArrayList<>();
                    for (i = 0; i < id_custom.size(); i++){
                        // The picture URL is the base plus "<database>-<id>.png", the database
                        // the catalog came from, e.g. base + database + "-15.png" for product 15.
                        dir = params[0]+params[1]+"-"+String.valueOf(id_custom.get(i))+".png";
                        bmp = descargarImagen(dir);

                        // A failed or undecodable download falls back to the img2 drawable, so
                        // every product still gets a row.
                        if (bmp == null){
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.img2);
                            catalogoList.add(new Catalogo_2(descripcion_custom.get(i),
                                    id_custom.get(i), id_custom.size(), bitmap, precio_custom.get(i),iva_custom.get(i),ieps_custom.get(i)));
                        } else {
                            catalogoList.add(new Catalogo_2(descripcion_custom.get(i),
                                    id_custom.get(i), id_custom.size(), bmp, precio_custom.get(i),iva_custom.get(i),ieps_custom.get(i)));

                        }
                    }
                    break;
                case 2:
                    DecimalFormat formateador = new DecimalFormat("#,###.00");
                    formateador.setMaximumFractionDigits(2);
                    for (i = 0; i < idCotizacion.size(); i++){
                        // Image names use the intent's basedatos, for example base + basedatos +
                        // "-42.png" for product 42.
                        dir = params[0]+basedatos+"-"+String.valueOf(idCotizacion.get(i))+".png";
                        bmp = descargarImagen(dir);
                        // Parses the same Importe string as case 4, so it must also be a plain
                        // number.
                        double precio = Double.parseDouble(precioCotizacion.get(i));
                        double importe = cantidadCotizacion.get(i) * precio;
                        if (bmp == null) {
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img2);
                            // Case 4 cleared the cart before this task started, so index i always
                            // equals the current size and the lines end up in quotation order.
                            Fragment_Carrito_2.lstCarrito.add(i, new Carrito_2(
                                    nombreCotizacion.get(i),
                                    "$"+precioCotizacion.get(i), cantidadCotizacion.get(i), bitmap,
                                    "$"+ formateador.format (importe), idCotizacion.get(i), ivaCotizacion.get(i), iepsCotizacion.get(i)));

                            // Each line also records its product id in canti and adds one to
                            // partida, on both the image and the placeholder branch.
                            RecyclerViewAdapter_2.canti.add(idCotizacion.get(i));
                            RecyclerViewAdapter_2.partida++;
                        } else {
                            Fragment_Carrito_2.lstCarrito.add(i,new Carrito_2(nombreCotizacion.get(i),
                                    "$"+precioCotizacion.get(i), cantidadCotizacion.get(i), bmp, "$"+ formateador.format (importe), idCotizacion.get(i),ivaCotizacion.get(i),iepsCotizacion.get(i)));

                            RecyclerViewAdapter_2.canti.add(idCotizacion.get(i));
                            RecyclerViewAdapter_2.partida++;
                        }
                    }
                    break;
            }
            // Returns only the last downloaded bitmap; onPostExecute decides its work by imagenes,
            // not by this value.
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            switch(imagenes) {
                case 1:
                    // A three-column grid is installed with a new adapter over the rebuilt list.
                    myAdapter1 = new RecyclerViewAdapter_2(getApplicationContext(), catalogoList);
                    Fragment_Catalogo_2.myrv.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
                    Fragment_Catalogo_2.myrv.setAdapter(myAdapter1);
                    // closes the progress dialog that the search opened
                    DialogUtils.dismissProgressDialog(activity);
                    break;
                case 2:
                    // Runs after every cart line was inserted in the background, and only then
                    // closes the dialog opened in cotizacionId.
                    Fragment_Carrito_2.actualizarAdapter();
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(getApplicationContext(), "Se cargo la cotizacion correctamente",Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    }
}
