/*
 * Runs a point-of-sale store screen: a three-tab pager of catalogue, cart and payment fragments,
 * with this activity as the listener for all three and for several dialogs. The fragments expose
 * their lists, views and fields, and the activity writes to them directly. Every cart change ends
 * in ActualizarCarrito, which sums the cart lines and updates labels and visibility in all three
 * fragments; limpiarcarrito resets them all and then recalculates. At start, ObtenerWebService
 * checks the cash register state and loads product classifications; its numeric option picks the
 * request, and option 12 (goods entry) chains into option 13 from onPostExecute. Quotations are
 * loaded into the cart through a Volley request.
 */
package com.selnebex.adminposempresarial.Tienda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.Admin_Menu;
import com.selnebex.adminposempresarial.Dialogo.Caja;
import com.selnebex.adminposempresarial.Dialogo.DialogAgregarFondos;
import com.selnebex.adminposempresarial.Dialogo.DialogAgregarMercancias;
import com.selnebex.adminposempresarial.Dialogo.DialogGastosTienda;
import com.selnebex.adminposempresarial.Dialogo.DialogRetirosTienda;
import com.selnebex.adminposempresarial.ErrorLogger;
import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callback interfaces of its fragments and dialogs, so cart edits, sale actions,
 * quotation picks and scanner settings all come back here and are applied to the shared cart list
 * held by FragmentCarrito.
 */
public class ActivityTienda extends AppCompatActivity implements DialogTiendaCotizaciones.DialogTiendaCotizacionesListener,
        DialogAgregarMercancias.DialogAgregarMercanciasListener,
        FragmentPagar.ListenerFragmentPagar, FragmentCarrito.listenerFragmentCarrito,
        FragmentCatalogo.listenerFragmentCatalogo, DialogoAgregarProducto.Dialogo_anadirListener,
        DialogoConfigurarLector.ListenerDialogoConfigurarLector {
    /**
     * Holds this activity as a Context for lambdas and for the inner AsyncTask, where a plain
     * "this" would refer to the listener or task.
     */
    private Activity activity;
    /**
     * bth closes the screen, asking for confirmation when the cart has lines; btb repeats the
     * register check and swaps the toolbar so that bth shows and the search controls hide.
     */
    private Button bth, btb;
    /**
     * Badge that shows the cart quantity; ActualizarCarrito shows it only while the summed
     * quantity is above zero.
     */
    private TextView tv_car;
    private FragmentCatalogo fragment_catalogo;
    private FragmentCarrito fragment_carrito;
    /**
     * Static so that other classes can reach the pay fragment in use; because it outlives any one
     * activity instance, onResume and onDestroy keep it pointed at the right instance's fragment.
     */
    public static FragmentPagar fragment_pagar;
    // This store's own pay tab: fragment_pagar is set back to it on resume and let go when it is destroyed.
    private FragmentPagar pagar;
    private Spinner spinner;
    private EditText txtBuscar;
    private AppBarLayout appBarLayout;
    /**
     * Base address shared by the backend endpoints called here; Consulta_Corte is the
     * register-state endpoint, always sent with option 2.
     */
    private final String IP = "https://www.pos-backend.example/wbsEmpresarial";
    private final String Consulta_Corte = IP + "/Consultar_Corte.php";
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private String usuario, basedatos;
    /**
     * Product images are named as this prefix, then the database name, a dash, the product ID and
     * ".png"; for database "tienda1" and product 42 the name ends in "tienda1-42.png".
     */
    private final String urlImagen = "https://www.pos-backend.example/imgNegocios/";
    /**
     * Points only at the most recently started task, because each new request assigns a fresh
     * ObtenerWebService here.
     */
    private ObtenerWebService hiloconexion;
    private Spinner spinClasificaciones;
    /**
     * clasiNombre and clasiId are parallel lists filled together by option 5, so spinner position
     * i shows clasiNombre.get(i) and filters by clasiId.get(i); they must keep the same length and
     * order.
     */
    private final ArrayList<String> clasiNombre = new ArrayList<>();
    private final ArrayList<Integer> clasiId = new ArrayList<>();
    /**
     * movimiento is set from the option 12 response and mercanciaCantidad by cantidadMercancia;
     * both are read when option 12 chains into option 13.
     */
    private String movimiento, mercanciaCantidad;
    private Vibrator vibrator;

    /**
     * Locking the orientation keeps the activity from being recreated on rotation, which would
     * rebuild the fragments and restart the startup requests.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_tienda);
        activity = this;
        // SCREEN_ORIENTATION_LOCKED freezes whatever orientation the screen has at this moment
        // rather than forcing portrait or landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // The three fragments are created and given this activity as listener before the pager
        // adapter receives them, so their callbacks work as soon as their views exist.
        fragment_catalogo = new FragmentCatalogo();
        fragment_catalogo.setListener(this);

        fragment_carrito = new FragmentCarrito();
        fragment_carrito.setListener(this);

        // fragment_pagar and pagar start as the same object; pagar keeps this instance's fragment
        // even if another instance later overwrites the static field.
        fragment_pagar = pagar = new FragmentPagar();
        fragment_pagar.setListener(this);

        bth = findViewById(R.id.btnht);
        btb = findViewById(R.id.btnbt);
        Button btncerrar = findViewById(R.id.btncerrar);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // The starting intent must carry extras with "usuario" and "basedatos"; getExtras()
        // returns null without extras, and the call fails.
        usuario = getIntent().getExtras().getString("usuario");
        basedatos = getIntent().getExtras().getString("basedatos");

        spinner = findViewById(R.id.spinner_Buscart);
        Button branda = findViewById(R.id.btncar);
        tv_car = findViewById(R.id.circulo);
        txtBuscar = findViewById(R.id.txt_buscart);
        tabLayout = findViewById(R.id.tablayout_t);
        appBarLayout = findViewById(R.id.appbar_t);
        viewPager = findViewById(R.id.viewpager_t);
        spinClasificaciones = findViewById(R.id.clasificacion);

        // The search-mode spinner has two entries: position 0 filters by classification and
        // position 1 searches by description text (see its listener further down).
        ArrayList<String> datos = new ArrayList<>();
        datos.add("1.Clasificacion");
        datos.add("2.Descripcion");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, datos);
        spinner.setAdapter(dataAdapter);

        // The printer MAC default is non-empty, so the warning toast shows only when an empty
        // string was actually stored under "mac".
        SharedPreferences prefs = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        String macImpresora = prefs.getString("mac", "12:34:56:78:91:10");
        if(macImpresora.isEmpty()){
            Toast.makeText(activity, "No se ha configurado la impresora", Toast.LENGTH_SHORT).show();
        }
        btncerrar.setOnClickListener(this::showPopup);

        // An empty or missing cart finishes at once. Otherwise, confirming clears the cart, drops
        // any loaded quotation by setting idcotizacionn to "0", and then finishes. onBackPressed
        // follows the same rule.
        bth.setOnClickListener(view -> {
            if (fragment_carrito == null || fragment_carrito.lstModeloCarrito == null || fragment_carrito.lstModeloCarrito.isEmpty()) {
                finish();
            } else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Se eliminará el carrito. \n¿Esta seguro de salir?")
                        .setCancelable(false)
                        .setPositiveButton("Si", (dialog, id) -> {
                            limpiarcarrito();
                            fragment_pagar.idcotizacionn = "0";
                            finish();
                        })
                        .setNegativeButton("No", (dialog, id) -> dialog.cancel());
                builder.create().show();
            }
        });

        // Repeats the register-state query (option 2 with the user name). If the reply reports
        // Estado 1, onPostExecute offers to open the register.
        btb.setOnClickListener(v -> {
            hiloconexion = new ObtenerWebService();
            hiloconexion.execute(Consulta_Corte, "2", usuario);
            bth.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.GONE);
            txtBuscar.setVisibility(View.GONE);
            spinClasificaciones.setVisibility(View.GONE);
            btb.setVisibility(View.GONE);
        });

        // Each keystroke passes the whole current text to the catalogue filter, not just the
        // changed characters.
        txtBuscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                fragment_catalogo.BuscarProducto(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // The tab order is fixed as 0 catalogue, 1 cart, 2 pay; onChangedTab, the getTabAt calls
        // and setCurrentItem calls all depend on these indices.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.AddFragment(fragment_catalogo, "Catalogo");
        adapter.AddFragment(fragment_carrito, "Carrito");
        adapter.AddFragment(fragment_pagar, "Pagar");
        // A limit of 3 keeps every page's fragment view alive, so the views that ActualizarCarrito
        // and limpiarcarrito write to stay created whichever tab is showing.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);

        // Tab 0 is selected at start, so only its icon gets the primary tint here; onChangedTab
        // keeps the tints in step afterwards.
        tabLayout.getTabAt(0).setIcon(R.drawable.catalogo).getIcon().setTint(getResources().getColor(R.color.colorPrimary));
        tabLayout.getTabAt(1).setIcon(R.drawable.market);
        tabLayout.getTabAt(2).setIcon(R.drawable.pagar);

        // The badge and the cart button both jump to the cart tab (index 1).
        tv_car.setOnClickListener(view -> tabLayout.getTabAt(1).select());

        branda.setOnClickListener(view -> tabLayout.getTabAt(1).select());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                onChangedTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // Position 0 (classification) shows the classification spinner and hides the text box; any
        // other position does the reverse. The current filter is left as it is.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    txtBuscar.setVisibility(View.GONE);
                    spinClasificaciones.setVisibility(View.VISIBLE);
                } else {
                    spinClasificaciones.setVisibility(View.GONE);
                    txtBuscar.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Maps the selected position to a classification ID through clasiId. That works only
        // because the adapter built in onPostExecute case 5 lists clasiNombre in the same order.
        spinClasificaciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fragment_catalogo.filtrarProductosPorClasificacion(clasiId.get(spinClasificaciones.getSelectedItemPosition()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Two startup requests: option 2 with the user checks the register state, and option 5
        // with mode "1" and the database loads classifications. AsyncTask.execute runs tasks one
        // after another on a single background thread.
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute(Consulta_Corte, "2", usuario);

        new ObtenerWebService().execute("https://www.pos-backend.example/wbsEmpresarial/select_clasificacion.php", "5", "1", basedatos);
    }

    /**
     * Puts this instance's pay fragment back into the static field, in case another ActivityTienda
     * replaced it while this one was in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        fragment_pagar = pagar;
    }

    /**
     * Clears the static reference only when it still points at this instance's fragment, so a
     * newer instance's fragment is not wiped out.
     */
    @Override
    protected void onDestroy() {
        if (fragment_pagar == pagar) {
            fragment_pagar = null;
        }
        super.onDestroy();
    }

    /**
     * Gives the selected tab's icon the primary colour and the other two white. Selecting the cart
     * also makes the tab bar and app bar visible again.
     */
    private void onChangedTab(int position){
        switch (position){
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
                // On the one device that isScannerMovil matches, focus moves to the manual barcode
                // field. post delays the request until after the page change, when the view can
                // take focus.
                if(isScannerMovil()){
                    fragment_carrito.barraManual.post(() -> fragment_carrito.barraManual.requestFocus());
                }
                break;
            case 2:
                tabLayout.getTabAt(2).getIcon().setTint(getResources().getColor(R.color.colorPrimary));
                tabLayout.getTabAt(1).getIcon().setTint(getResources().getColor(R.color.colorBlanco));
                tabLayout.getTabAt(0).getIcon().setTint(getResources().getColor(R.color.colorBlanco));
                break;
        }
    }

    /**
     * Resets the whole sale: cart lines, totals text, payment amounts and buttons, the pay bottom
     * sheet and the payment-method arrays. It then returns to the catalogue and reloads active
     * products. Called by the exit confirmations, terminarCompra, LimpiarCarrito and the quotation
     * dialog.
     */
    public void limpiarcarrito(){
        fragment_pagar.Observaciones = "";
        // The list is cleared in place, never replaced, because the cart adapter and the other
        // methods here hold this same list object.
        fragment_carrito.lstModeloCarrito.clear();
        fragment_carrito.myAdapter.notifyDataSetChanged();
        fragment_carrito.tvtotal.setText("SU CARRITO ESTA VACIO  ☹");
        fragment_catalogo.widget.setVisibility(View.GONE);

        fragment_pagar.efectivo ="";
        fragment_pagar.efectivoCal ="";
        fragment_pagar.cambio = 0.00;
        fragment_pagar.texttotal.setText("$0,000.00");
        fragment_pagar.textcambio.setText("$00.00");
        fragment_pagar.btn_met_Pagar.setEnabled(false);
        fragment_pagar.btnpagar.setEnabled(false);
        fragment_carrito.total.setVisibility(View.GONE);
        fragment_carrito.hr.setVisibility(View.GONE);
        tv_car.setVisibility(View.GONE);
        fragment_carrito.pagarCarrito.setVisibility(View.GONE);
        fragment_carrito.herramientasCarrito.setVisibility(View.GONE);

        fragment_carrito.lstModeloCarrito.clear();
        fragment_carrito.myAdapter.notifyDataSetChanged();
        fragment_carrito.tvtotal.setText("SU CARRITO ESTA VACIO  ☹");
        fragment_catalogo.widget.setVisibility(View.GONE);

        fragment_pagar.efectivor = "0.0";
        fragment_pagar.efectivo ="";
        fragment_pagar.efectivoCal ="";
        fragment_pagar.cambio = 0.00;
        fragment_pagar.textorecibido.setText("$00.00");
        fragment_pagar.texttotal.setText("$00.00");
        fragment_pagar.textcambio.setText("$00.00");
        fragment_pagar.textcambio.setText("0,000.00");
        fragment_pagar.ED_Monto_Recibido.setText("");

        fragment_pagar.btn_met_Pagar.setEnabled(false);
        fragment_pagar.btnpagar.setEnabled(false);
        fragment_carrito.total.setVisibility(View.GONE);
        fragment_carrito.hr.setVisibility(View.GONE);
        tv_car.setVisibility(View.GONE);
        fragment_carrito.pagarCarrito.setVisibility(View.GONE);
        fragment_carrito.herramientasCarrito.setVisibility(View.GONE);
        // Collapsing the bottom sheet and re-enabling its buttons leaves the pay fragment ready
        // for the next sale.
        fragment_pagar.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        fragment_pagar.ActivarDesactivarButtons(true);

        // Moves back to the catalogue before recalculating, so an empty cart is never left on
        // screen.
        viewPager.setCurrentItem(0);

        // Runs after the list has been emptied, so it takes the empty-cart branch: it hides the
        // widgets and sets idcotizacionn to "0".
        ActualizarCarrito();

        // Blanks the method entries in place; the arrays keep their length for the next sale.
        if(fragment_pagar.AuxmetodosPago != null){
            for (int i = 0; i < fragment_pagar.metodosPago.length; i++) {
                fragment_pagar.metodosPago[i] = "";
            }
        }
        if(fragment_pagar.AuxmetodosPago != null){
            for (int i = 0; i < fragment_pagar.AuxmetodosPago.length; i++) {
                fragment_pagar.AuxmetodosPago[i] = "";
            }
        }

        // Reloads the catalogue so that it shows the current active products after the sale or
        // reset.
        fragment_catalogo.obtenerProductosActivos();
    }

    /**
     * Recomputes every cart figure in one pass and pushes it to all three fragments. cantidad sums
     * quantities, importe sums line totals, total sums discount times quantity, and precio sums
     * each line total with taxes taken out. For lines (qty 2, total 100, discount 5) and (qty 1,
     * total 30, discount 0) it gets cantidad 3, importe 130 and total 10.
     */
    public void ActualizarCarrito(){
        double precioDescuento,cantidad = 0, importe = 0, precio = 0, precioSinImpuestos, total = 0;

        for (int i = 0; i < fragment_carrito.lstModeloCarrito.size(); i++) {
            cantidad = cantidad + fragment_carrito.lstModeloCarrito.get(i).getCantidad();
            importe = importe + fragment_carrito.lstModeloCarrito.get(i).getTotal();
            precioDescuento = fragment_carrito.lstModeloCarrito.get(i).getDescuento() * fragment_carrito.lstModeloCarrito.get(i).getCantidad();
            total = total + precioDescuento;

            // obtenemos el precio del producto sin impuestos
            precioSinImpuestos =
                    Herramientas.calcularPrecioSinImpuestos(
                            fragment_carrito.lstModeloCarrito.get(i).getTotal(),
                            fragment_carrito.lstModeloCarrito.get(i).getIva(),
                            fragment_carrito.lstModeloCarrito.get(i).getIeps()
                    );
            precio = precio + precioSinImpuestos;

        }

        // Any positive summed quantity counts as a non-empty cart. A cart whose lines all have
        // quantity 0 takes the empty branch.
        if(cantidad > 0){
            //Mostrar el total de la venta
            if(fragment_pagar != null && fragment_pagar.texttotal != null){
                fragment_pagar.texttotal.setVisibility(View.VISIBLE);
            }

            //Mostrar el widget al final de la lista
            fragment_catalogo.widget.setVisibility(View.VISIBLE);

            //Mostrar el fab del carrito
            fragment_carrito.pagarCarrito.setVisibility(View.VISIBLE);

            //Mostrar el total en el carrito
            tv_car.setVisibility(View.VISIBLE);

            //Mostrar el layout del total y gestionar articulos
            fragment_carrito.herramientasCarrito.setVisibility(View.VISIBLE);

            //Actualizar el total de la venta
            fragment_carrito.total.setText("$" + Herramientas.StringFormatterMoney(importe));
            fragment_pagar.texttotal.setText("$" + Herramientas.StringFormatterMoney(importe));

            // The "PrecioSinImpuestos" preference, false by default, chooses between a "Subtotal |
            // Total" label and a plain "Pagar $... mxn" label on both the cart button and the
            // catalogue widget.
            SharedPreferences prefs = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
            boolean bandera = prefs.getBoolean("PrecioSinImpuestos",false);

            if(bandera){
                String btnText = "Subtotal: " + Herramientas.StringFormatterMoney(precio)+" | Total: " + Herramientas.StringFormatterMoney(importe);
                fragment_carrito.pagarCarrito.setText(btnText);
                fragment_catalogo.widget.setText(btnText);
            }else{
                fragment_carrito.pagarCarrito.setText("Pagar $" + Herramientas.StringFormatterMoney(importe) + " mxn");
                fragment_catalogo.widget.setText("Pagar $" + Herramientas.StringFormatterMoney(importe) + " mxn");
            }

            // Appending a double to "" gives its Java text form, so a quantity of 3 shows as
            // "3.0".
            tv_car.setText(cantidad + "");

            // When any discount exists, this label replaces whichever label was set just above. In
            // the example, it shows the formatted 140 (importe plus discount) in red and struck
            // through, followed by the formatted 130.
            if (total > 0) {
                String totalSinDescuento = Herramientas.StringFormatterMoney(total + importe), backtotal;
                backtotal = "Pagar $" + totalSinDescuento + " $" + Herramientas.StringFormatterMoney(importe) + " MXN";
                final String strtxt1 = "$" + totalSinDescuento;
                // "Pagar " comes before the first amount, so indexOf finds it at index 6, and the
                // span runs for the amount's own length. The strike covers only the pre-discount
                // price.
                int index = backtotal.indexOf(strtxt1);
                int endindex = strtxt1.length() + index;
                SpannableString spanStr = new SpannableString(backtotal);
                spanStr.setSpan(new ForegroundColorSpan(Color.RED), index, endindex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanStr.setSpan(new StrikethroughSpan(), index, endindex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                fragment_carrito.pagarCarrito.setText(spanStr);
                fragment_catalogo.widget.setText(spanStr);
            }
            //Animamos el widget y el fab del carrito
            fragment_catalogo.widget.startAnimation(animateWidget());
            fragment_carrito.pagarCarrito.startAnimation(animateWidget());
            fragment_pagar.texttotal.startAnimation(animateWidget());
            tv_car.startAnimation(animateWidget());
        } else{
            // An empty cart drops any link to a loaded quotation, so the next sale is not saved
            // against it.
            fragment_pagar.idcotizacionn = "0";
            //Ocultar las herramientas del carrito
            fragment_carrito.herramientasCarrito.setVisibility(View.GONE);

            //Ocultar el total de la venta
            fragment_pagar.texttotal.setVisibility(View.GONE);

            //Ocultamos el widget
            fragment_catalogo.widget.setVisibility(View.GONE);

            //Ocultamos el fab del carrito
            fragment_carrito.pagarCarrito.setVisibility(View.GONE);

            //Ocultamos la opcion de ver el carrito
            tv_car.setVisibility(View.GONE);
        }

        // The adapter refresh comes last so the list reflects every change made by the caller
        // before this recalculation.
        fragment_carrito.actualizarAdapter();
    }

    /**
     * Builds a 200 ms pulse that scales width to 103% and height to 105%. The four-argument
     * constructor puts the pivot at the view's top-left corner. Without fillAfter, the view
     * returns to normal size when the animation ends.
     */
    private ScaleAnimation animateWidget() {
        Interpolator interpolator = AnimationUtils.loadInterpolator(activity, android.R.interpolator.fast_out_slow_in);
        ScaleAnimation scale = new ScaleAnimation(1.0f, 1.03f, 1.0f, 1.05f);
        scale.setInterpolator(interpolator);
        scale.setDuration(200);
        return scale;
    }

    /**
     * Shows the register menu. Closing the register opens Caja with opc 2; the quotation list and
     * scanner settings dialogs get this activity as listener; funds, withdrawals and expenses open
     * their own dialogs. A handled item returns true, and an unknown item returns false.
     */
    public void showPopup(View v) {
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.getMenuInflater().inflate(R.menu.caja, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();

            if (id == R.id.cerar) {
                Bundle bundleC  = new Bundle();
                bundleC.putString("titulo", "CERRAR CAJA");
                bundleC.putInt("opc",2);
                Caja caja = new Caja();
                caja.setCancelable(false);
                caja.setArguments(bundleC);
                caja.show(getSupportFragmentManager(), "Caja");
                return true;
            }else if (id == R.id.cotizacion) {
                DialogTiendaCotizaciones dialogTiendaCotizaciones = new DialogTiendaCotizaciones(basedatos);
                dialogTiendaCotizaciones.setDialogTiendaCotizacionesListener(this);
                dialogTiendaCotizaciones.show(getSupportFragmentManager(), "dialog lista cotizaiones");
                return true;
            }else if (id == R.id.fondos) {
                new DialogAgregarFondos().show(getSupportFragmentManager(), "dialog agregar fondos");
                return true;
            }
            else if (id == R.id.retiros) {
                new DialogRetirosTienda().show(getSupportFragmentManager(), "ventana retirar efectivo");
                return true;
            }
            else if (id == R.id.gastos) {
                new DialogGastosTienda().show(getSupportFragmentManager(), "ventana realizar gasto");
                return true;
            }
            else if (id == R.id.lector) {
                DialogoConfigurarLector configlector = new DialogoConfigurarLector();
                configlector.setListener(this);
                configlector.show(getSupportFragmentManager(), "ventana realizar gasto");
                return true;
            }
            return false;
        });
        popupMenu.show();
    }

    @Override
    public void onBackPressed() {
        if (fragment_carrito == null || fragment_carrito.lstModeloCarrito == null || fragment_carrito.lstModeloCarrito.isEmpty()) {
            finish();
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Se eliminará el carrito. \n¿Esta seguro de salir?")
                .setCancelable(false)
                .setPositiveButton("Si", (dialog, id) -> {
                    limpiarcarrito();
                    fragment_pagar.idcotizacionn = "0";
                    finish();
                })
                .setNegativeButton("No", (dialog, id) -> dialog.cancel());
        builder.create().show();
    }

    /**
     * Shows a progress dialog that stays until obtenerCotizacionDetalles gets a reply or an error.
     * The quotation's ID, subject and client are stored on the pay fragment first, so the sale is
     * tied to them.
     */
    @Override
    public void cotizacionId(String id, String asunto, int idCliente) {
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        fragment_pagar.idcotizacionn = id;
        fragment_pagar.Asunto = asunto;
        fragment_pagar.idCliente = idCliente;
        obtenerCotizacionDetalles(id);
    }

    @Override
    public void LimpiarCarritoDialogTiendaCotizaciones() {
        limpiarcarrito();
    }

    /**
     * Records a goods entry for the first cart line. importe is quantity times that line's unit
     * price, for example 4 × 12.5 = 50.0. It starts option 12 with importe and the warehouse. The
     * cart must have at least one line. The progress dialog is dismissed only once the chained
     * option 13 returns a message.
     */
    @Override
    public void cantidadMercancia(double cantidad, String almacen) {
        mercanciaCantidad = String.valueOf(cantidad);
        String url = "https://www.pos-backend.example/wbsEmpresarial/entradas_mercancia.php";
        int opc = 12;
        double importe = cantidad * fragment_carrito.lstModeloCarrito.get(0).getPrecio();
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute(url, String.valueOf(opc), String.valueOf(importe), almacen);
    }

    /**
     * Matches the manufacturer and model, joined by a space, against one exact, case-sensitive
     * string. Any other device returns false.
     */
    private boolean isScannerMovil() {
        String fabricante = Build.MANUFACTURER;
        String modelo = Build.MODEL;
        String identificacionDispositivo= fabricante + " " +modelo;
        if(identificacionDispositivo.equals("alps FG50")) {
            return true;
        }
        return false;
    }

    /**
     * Replaces the cart with a quotation's lines. The cart is cleared before the request, so the
     * lines from the response are the only ones left.
     */
    private void obtenerCotizacionDetalles(String cotizacion){
        fragment_carrito.lstModeloCarrito.clear();

        StringRequest stringRequest =
                new StringRequest(Request.Method.POST,
                        IP + "/select_CotizacionDetalles2.php",
                        response -> {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray jsonArray = jsonObject.getJSONArray("Cotizacion");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject productoTINDEX = jsonArray.getJSONObject(i);
                                    // Each JSON entry becomes a cart line. Importe is the unit
                                    // price and the line total is Importe × Cantidad, so Importe
                                    // 20 and Cantidad 3 gives 60. Missing IVA defaults to 0.16,
                                    // and missing IEPS, Existencia and Descuento default to 0.
                                    fragment_carrito.lstModeloCarrito.add(new ModeloCarrito(
                                            productoTINDEX.optString("Descripcion"),
                                            productoTINDEX.optDouble("Importe"),
                                            productoTINDEX.optDouble("Cantidad"),
                                            urlImagen + basedatos + "-" + productoTINDEX.optInt("Producto") + ".png",
                                            productoTINDEX.optDouble("Importe") * productoTINDEX.optDouble("Cantidad"),
                                            productoTINDEX.optInt("Producto"),
                                            productoTINDEX.optDouble("IVA", 0.16),
                                            productoTINDEX.optDouble("IEPS", 0.0),
                                            productoTINDEX.optDouble("Existencia", 0.0),
                                            productoTINDEX.optString("ClaveUnidad"),
                                            productoTINDEX.optString("DescripcionUnidad"),
                                            productoTINDEX.optDouble("Descuento", 0.0))
                                    );

                                    // get(i) refers to the line just added, because entries are
                                    // appended in order to a list cleared beforehand.
                                    fragment_carrito.lstModeloCarrito.get(i).setValorETDescuento(productoTINDEX.optString("ValorDescuento"));

                                    // The discount type is true only when tipoDescuento is exactly
                                    // 1; a missing key reads as 0, which gives false.
                                    boolean tipoDescuento = productoTINDEX.optInt("tipoDescuento") == 1;
                                    fragment_carrito.lstModeloCarrito.get(i).setDescuentocantidad(tipoDescuento);
                                }
                            } catch (JSONException e) {
                                // If the JSON is malformed, the lines parsed before the error stay
                                // in the cart and the steps below still run.
                                e.printStackTrace();
                            }

                            // On success the cart tab opens with recalculated totals. If the
                            // quotation has no lines, ActualizarCarrito resets idcotizacionn to
                            // "0".
                            viewPager.setCurrentItem(1);
                            ActualizarCarrito();
                            DialogUtils.dismissProgressDialog(activity);
                        },
                        error -> {
                            // On a network error the cart is empty, so the recalculation hides the
                            // cart widgets and resets idcotizacionn to "0". The pager then returns
                            // to the catalogue.
                            ActualizarCarrito();
                            viewPager.setCurrentItem(0);
                            DialogUtils.dismissProgressDialog(activity);
                        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", basedatos);
                parametros.put("cotizacion", cotizacion);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Gives a 50 ms haptic tap when a product is added. API 26 and above use VibrationEffect;
     * older versions use the deprecated duration overload.
     */
    private void vibrateDevice() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(50);
        }
    }

    @Override
    public void terminarCompra() {
        limpiarcarrito();
    }

    /**
     * carritoTotal is the total discount, summed the same way as total in ActualizarCarrito. opc 0
     * asks the pay fragment to check stock, opc 1 calls realizarCompra, and any other value, such
     * as 2 or 5, calls realizarCompraCredito.
     */
    @Override
    public void RealizarVenta(int opc) {
        double carritoTotal = 0;
        for (int i = 0; i < fragment_carrito.lstModeloCarrito.size(); i++) {
            carritoTotal = carritoTotal + (fragment_carrito.lstModeloCarrito.get(i).getDescuento() * fragment_carrito.lstModeloCarrito.get(i).getCantidad());
        }

        if(opc == 0){
            fragment_pagar.ConsultarExistencia2(fragment_carrito.lstModeloCarrito);
        }else if(opc == 1){
            fragment_pagar.realizarCompra(carritoTotal,fragment_carrito.lstModeloCarrito);
        }else{
            fragment_pagar.realizarCompraCredito(carritoTotal,fragment_carrito.lstModeloCarrito);
        }
    }

    @Override
    public void ActualizarCarritos() {
        ActualizarCarrito();
    }

    @Override
    public void LimpiarCarrito() {
        limpiarcarrito();
    }

    @Override
    public void CarritoCambiarAFragmentPagar() {
        tabLayout.getTabAt(2).select();
    }

    /**
     * Scans the unfiltered catalogue for a code match that ignores case. The first match is added
     * with the given quantity, and the method returns. With no match, the code is passed to the
     * cart fragment's Obtener_Codigo with an empty third argument.
     */
    @Override
    public void BusquedaProductoPorCodigo(String codigo, double cantidad) {
        for (int i = 0; i < fragment_catalogo.OriginalcatalogoList.size(); i++) {
            if (fragment_catalogo.OriginalcatalogoList.get(i).getCodigo().equalsIgnoreCase(codigo)) {
                ModeloCatalogo itemcatalogo = fragment_catalogo.OriginalcatalogoList.get(i);
                fragment_carrito.agregarNuevoProducto(itemcatalogo.getDescripcion(), itemcatalogo.getPrecio(),
                        itemcatalogo.getClaveMedidaDescripcion(), itemcatalogo.getID(), itemcatalogo.getExistencia(),
                        itemcatalogo.getIva(), itemcatalogo.getIeps(), cantidad);
                return;
            }
        }
        fragment_carrito.Obtener_Codigo(codigo, cantidad, "");
    }

    /**
     * Any exception while adding is swallowed, so the adapter refresh below still runs even if the
     * add or the recalculation failed partway.
     */
    @Override
    public void AgregarCarritoClick(int position, View view, ModeloCatalogo modeloCatalogo) {
        try {
            vibrateDevice();
            fragment_carrito.addUpdateItemToCar(position, modeloCatalogo);
            ActualizarCarrito();
        } catch (Exception ignored) { }
        fragment_carrito.myAdapter.notifyDataSetChanged();
    }

    /**
     * A long press opens the quantity dialog in mode 2 with the catalogue position; its result
     * comes back through AgregarActualizarProducto.
     */
    @Override
    public void AgregarCarritoLongClick(int position, View view, ModeloCatalogo modeloCatalogo) {
        DialogoAgregarProducto entradatexto = new DialogoAgregarProducto(modeloCatalogo, position, 2);
        entradatexto.setListener(this);
        entradatexto.show(getSupportFragmentManager(), "Entrada_Texto");
    }

    @Override
    public void CatalogoCambiarAFragmentPagar() {
        tabLayout.getTabAt(2).select();
    }

    /**
     * Clears the text search and resets both spinners to their first entry. It then filters by the
     * selected classification only when the spinner's adapter has exactly as many entries as
     * clasiId. Before option 5 has filled the adapter, the adapter is null and the mismatch is
     * logged.
     */
    @Override
    public void inicializarLista() {
        txtBuscar.setText("");
        spinner.setSelection(0);
        spinClasificaciones.setSelection(0);
        if (spinClasificaciones.getAdapter() != null && clasiId != null && spinClasificaciones.getAdapter().getCount() == clasiId.size()) {
            int index = spinClasificaciones.getSelectedItemPosition();
            if (index >= 0 && index < clasiId.size()) {
                fragment_catalogo.filtrarProductosPorClasificacion(clasiId.get(index));
            } else {
                ErrorLogger.getInstance(activity, Admin_Menu.usuario_aux, Admin_Menu.basedatos_aux).logError("Posición inválida: " + index, "ActivityTienda.inicializarLista");
            }
        } else {
            ErrorLogger.getInstance(activity, Admin_Menu.usuario_aux, Admin_Menu.basedatos_aux).logError("El Spinner y clasiId no están sincronizados o clasiId es nulo", "ActivityTienda.inicializarLista");
        }
    }

    /**
     * tipo 1 sets the cart line at position to the new quantity and recalculates its total,
     * replacing the old quantity rather than adding to it. Any other tipo merges by product ID: an
     * existing line adds the quantity, so 2 + 3 at price 10 gives 5 and 50. A new product is
     * inserted at the top with discount 0, taken from modeloCarrito when given, otherwise from
     * item.
     */
    @Override
    public void AgregarActualizarProducto(int position, ModeloCarrito modeloCarrito, ModeloCatalogo item, int tipo, double cantidad) {
        // position is a cart index only for tipo 1; a product long-pressed in the catalogue (tipo 2)
        // comes with its catalogue position.
        if(fragment_carrito.lstModeloCarrito != null && (tipo != 1 || position < fragment_carrito.lstModeloCarrito.size())) {
            if (tipo == 1) {
                fragment_carrito.lstModeloCarrito.get(position).setCantidad(cantidad);
                double importe = fragment_carrito.lstModeloCarrito.get(position).getPrecio() * fragment_carrito.lstModeloCarrito.get(position).getCantidad();
                fragment_carrito.lstModeloCarrito.get(position).setTotal(importe);
            } else {
                if (modeloCarrito != null) {
                    // Check if the product already exists in the cart
                    for (int i = 0; i < fragment_carrito.lstModeloCarrito.size(); i++) {
                        if (fragment_carrito.lstModeloCarrito.get(i).getID() == modeloCarrito.getID()) {
                            // Update the quantity of the existing product
                            fragment_carrito.lstModeloCarrito.get(i).setCantidad(fragment_carrito.lstModeloCarrito.get(i).getCantidad() + cantidad);
                            double importe = fragment_carrito.lstModeloCarrito.get(i).getPrecio() * fragment_carrito.lstModeloCarrito.get(i).getCantidad();
                            fragment_carrito.lstModeloCarrito.get(i).setTotal(importe);
                            ActualizarCarrito();
                            return;
                        }
                    }
                    // If the product does not exist, add it to the cart
                    double importe = modeloCarrito.getPrecio() * cantidad;
                    // Inserting at index 0 puts the newest product first in the cart list.
                    fragment_carrito.lstModeloCarrito.add(0, new ModeloCarrito(
                            modeloCarrito.getTitle(),
                            modeloCarrito.getPrecio(),
                            cantidad,
                            modeloCarrito.getThumbnail(),
                            importe,
                            modeloCarrito.getID(),
                            modeloCarrito.getIva(),
                            modeloCarrito.getIeps(),
                            modeloCarrito.getExistencia(),
                            modeloCarrito.getClaveMedida(),
                            modeloCarrito.getClaveMedidaDescripcion(),
                            0.0)
                    );
                } else {
                    // Check if the product already exists in the cart
                    for (int i = 0; i < fragment_carrito.lstModeloCarrito.size(); i++) {
                        if (fragment_carrito.lstModeloCarrito.get(i).getID() == item.getID()) {
                            // Update the quantity of the existing product
                            fragment_carrito.lstModeloCarrito.get(i).setCantidad(fragment_carrito.lstModeloCarrito.get(i).getCantidad() + cantidad);
                            double importe = fragment_carrito.lstModeloCarrito.get(i).getPrecio() * fragment_carrito.lstModeloCarrito.get(i).getCantidad();
                            fragment_carrito.lstModeloCarrito.get(i).setTotal(importe);
                            ActualizarCarrito();
                            return;
                        }
                    }
                    // If the product does not exist, add it to the cart
                    double importe = item.getPrecio() * cantidad;
                    fragment_carrito.lstModeloCarrito.add(0, new ModeloCarrito(
                            item.getDescripcion(),
                            item.getPrecio(),
                            cantidad,
                            item.getRutaImagen(),
                            importe,
                            item.getID(),
                            item.getIva(),
                            item.getIeps(),
                            item.getExistencia(),
                            item.getClaveMedida(),
                            item.getClaveMedidaDescripcion(),
                            0.0)
                    );
                }
            }
            ActualizarCarrito();
        }
    }

    /**
     * Saves the scanner flag under "BanderaLector". True makes the manual barcode field take
     * decimal numbers only; false allows any text.
     */
    @Override
    public void LectorConfigurado(boolean banderaLector) {
        SharedPreferences prefs = activity.getSharedPreferences("usuarioPreferencias", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("BanderaLector", banderaLector);
        editor.apply();
        if(banderaLector){
            fragment_carrito.barraManual.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }else{
            fragment_carrito.barraManual.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        Toast.makeText(activity, "Se guardo la configuracion correctamente",Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs one HTTP request per execute call, chosen by the option in parametros[1]; parametros[0]
     * is the URL. The remaining parameters depend on the option: 2 takes the user, 5 takes mode
     * and database, 12 takes amount and warehouse, and 13 takes movement, product, amount and
     * quantity. Each option posts a JSON body and parses the reply only on HTTP 200.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * opc tells onPostExecute which option finished. Options 2 and 12 set it only after a
         * successful parse, so a failure leaves it at 0, and onPostExecute's default branch
         * dismisses the progress dialog.
         */
        int opc;
        /**
         * estado holds Estado from the last entry of the "Producto" array; a value of 1 makes
         * onPostExecute offer to open the register.
         */
        int estado;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... parametros) {
            String cadenaJSON, url = parametros[0];
            // respuesta stays empty unless option 13 reads a Mensaje, and onPostExecute uses that
            // emptiness to tell option 13 apart from the others.
            String respuesta = "";
            HttpURLConnection urlConnection = null;
            int opcion;
            URL destino;
            cadenaJSON = "";
            opcion = Integer.parseInt(parametros[1]);

            switch (opcion){
                case 2:
                    try {
                        destino = new URL(url);
                        // The connection is wrapped by Firebase Performance Monitoring so the
                        // request is timed; it behaves as a normal HttpURLConnection.
                        urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(destino.openConnection());
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);
                        urlConnection.setUseCaches(false);
                        urlConnection.setRequestProperty("Content-Type", "application/json");
                        urlConnection.setRequestProperty("Accept", "application/json");
                        urlConnection.connect();
                        JSONObject outJsonObj = new JSONObject();
                        outJsonObj.put("usuario", parametros[2]);
                        OutputStream os = urlConnection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                        writer.write(outJsonObj.toString());
                        writer.flush();
                        writer.close();

                        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            StringBuilder result = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                result.append(line);
                            }
                            reader.close();
                            cadenaJSON = result.toString();
                            JSONObject jsonObject = new JSONObject(cadenaJSON);
                            JSONArray jsonArray = jsonObject.getJSONArray("Producto");
                            opc = 2;
                            // Each pass overwrites estado, so only the last entry's Estado counts.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject ModeloDatosAnt = jsonArray.getJSONObject(i);
                                estado = ModeloDatosAnt.getInt("Estado");
                            }
                        }
                    }catch (IOException | JSONException e){
                        e.printStackTrace();
                    } finally {
                        if (urlConnection != null) urlConnection.disconnect();
                    }
                    break;
                case 5:
                    try {
                        destino = new URL(url);
                        urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(destino.openConnection());
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);
                        urlConnection.setUseCaches(false);
                        urlConnection.setRequestProperty("Content-Type", "application/json");
                        urlConnection.setRequestProperty("Accept", "application/json");
                        urlConnection.connect();
                        JSONObject outJsonObj = new JSONObject();
                        outJsonObj.put("Modo", parametros[2]);
                        outJsonObj.put("BaseDatos", parametros[3]);

                        OutputStream os = urlConnection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                        writer.write(outJsonObj.toString());
                        writer.flush();
                        writer.close();

                        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            StringBuilder result = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                result.append(line);
                            }
                            reader.close();
                            cadenaJSON = result.toString();
                            JSONObject jsonObject = new JSONObject(cadenaJSON);
                            JSONArray jsonArray = jsonObject.getJSONArray("insertar");
                            // IDs and names are appended in the same order, so index i in both
                            // lists refers to the same classification.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject ModeloDatos = jsonArray.getJSONObject(i);
                                clasiId.add(ModeloDatos.getInt("ID"));
                                clasiNombre.add(ModeloDatos.getString("Descripcion"));
                            }
                        }
                    }catch (IOException | JSONException e){
                        e.printStackTrace();
                    } finally {
                        if (urlConnection != null) urlConnection.disconnect();
                    }
                    // Set even when the request fails, so onPostExecute can still show "No cuenta
                    // con clasificaciones" when nothing loaded.
                    opc = 5;
                    break;
                case 12:
                    try {
                        destino = new URL(url);
                        urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(destino.openConnection());
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);
                        urlConnection.setUseCaches(false);
                        urlConnection.setRequestProperty("Content-Type", "application/json");
                        urlConnection.setRequestProperty("Accept", "application/json");
                        urlConnection.connect();
                        JSONObject outJsonObj = new JSONObject();
                        // Movement and supplier are sent as fixed "0". The note names the user,
                        // and the amount and warehouse come from cantidadMercancia.
                        outJsonObj.put("Movimiento", "0");
                        outJsonObj.put("Usuario", usuario);
                        outJsonObj.put("Observaciones", "Se añadio desde la tienda " + usuario);
                        outJsonObj.put("Proveedor", "0");
                        outJsonObj.put("Importe", parametros[2]);
                        outJsonObj.put("Almacen", parametros[3]);
                        outJsonObj.put("basedatos", basedatos);
                        OutputStream os = urlConnection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                        writer.write(outJsonObj.toString());
                        writer.flush();
                        writer.close();
                        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            StringBuilder result = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                result.append(line);
                            }
                            reader.close();
                            cadenaJSON = result.toString();
                            JSONObject jsonObject = new JSONObject(cadenaJSON);
                            JSONArray jsonArray = jsonObject.getJSONArray("entrada");
                            // The ID of the last entry is kept in movimiento; option 13 sends it
                            // to link the detail line to this entry.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject ModeloDatosAnt = jsonArray.getJSONObject(i);
                                movimiento = ModeloDatosAnt.getString("ID");
                            }
                            opc = 12;
                        }
                    }catch (IOException | JSONException e){
                        e.printStackTrace();
                    } finally {
                        if (urlConnection != null) urlConnection.disconnect();
                    }
                    break;
                case 13:
                    try {
                        destino = new URL(url);
                        urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(destino.openConnection());
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);
                        urlConnection.setUseCaches(false);
                        urlConnection.setRequestProperty("Content-Type", "application/json");
                        urlConnection.setRequestProperty("Accept", "application/json");
                        urlConnection.connect();
                        JSONObject outJsonObj = new JSONObject();
                        outJsonObj.put("Movimiento", parametros[2]);
                        outJsonObj.put("Producto", parametros[3]);
                        outJsonObj.put("Importe", parametros[4]);
                        outJsonObj.put("Cantidad", parametros[5]);
                        outJsonObj.put("basedatos", basedatos);
                        OutputStream os = urlConnection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                        writer.write(outJsonObj.toString());
                        writer.flush();
                        writer.close();
                        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            StringBuilder result = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                result.append(line);
                            }
                            reader.close();
                            cadenaJSON = result.toString();
                            JSONObject jsonObject = new JSONObject(cadenaJSON);
                            JSONArray jsonArray = jsonObject.getJSONArray("edetalle");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject ModeloDatos = jsonArray.getJSONObject(i);
                                // The last entry's Mensaje becomes the task result, and
                                // onPostExecute shows it as a toast, or a success message for
                                // "200".
                                respuesta = ModeloDatos.getString("Mensaje");
                            }
                            opc = 13;
                        }
                    }catch (IOException | JSONException e){
                        e.printStackTrace();
                    } finally {
                        if (urlConnection != null) urlConnection.disconnect();
                    }
                    break;
                // An unknown option returns null without sending a request.
                default:
                    return null;
            }

            return respuesta;
        }

        /**
         * Runs on the main thread. A non-empty result means option 13 replied: the progress dialog
         * closes and "200" shows a fixed success toast, while any other text is shown as is. An
         * empty result is handled by the option stored in opc.
         */
        @Override
        protected void onPostExecute(String s) {
            if(!s.isEmpty()) {
                DialogUtils.dismissProgressDialog(activity);
                if(s.equals("200")){
                    Toast.makeText(activity, "Se agrego la mercancia", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
                }
            }else{
                switch (opc){
                    case 2:
                        // With no open register (Estado 1), "Si" opens Caja in opening mode (opc
                        // 1) with the user. "No" clears the cart and leaves the screen.
                        if(estado == 1) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage("No existe caja abierta!. \n¿Desea abrir caja?")
                                    .setCancelable(false)
                                    .setPositiveButton("Si", (dialog, id) -> {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("titulo", "ABRIR CAJA");
                                        bundle.putString("usuario",usuario);
                                        bundle.putInt("opc",1);
                                        Caja Caja = new Caja();
                                        Caja.setCancelable(false);
                                        Caja.setArguments(bundle);
                                        Caja.show(getSupportFragmentManager(), "Caja");
                                    })
                                    .setNegativeButton("No", (dialog, id) -> {
                                        limpiarcarrito();
                                        finish();
                                        dialog.cancel();
                                    });
                            builder.create().show();
                        }
                        break;
                    case 5:
                        // Builds the spinner from clasiNombre, whose order matches clasiId, so the
                        // selection listener maps positions to the right IDs. An empty list only
                        // shows a toast and leaves the spinner without an adapter.
                        if(!clasiId.isEmpty()){
                            ArrayAdapter<String> dataAdapter4 =
                                    new ArrayAdapter<>(activity, R.layout.spinner_item_datos, clasiNombre);
                            spinClasificaciones.setAdapter(dataAdapter4);
                        }else{
                            Toast.makeText(activity, "No cuenta con clasificaciones", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 12:
                        // Chains the detail request (option 13) for the first cart line, sending
                        // its ID, its unit price formatted by Herramientas, the movement ID from
                        // option 12 and the quantity saved by cantidadMercancia.
                        String url13 = "https://www.pos-backend.example/wbsEmpresarial/entrada_mDetalles.php";
                        int opc13 = 13;
                        String producto = String.valueOf(fragment_carrito.lstModeloCarrito.get(0).getID());
                        String importe = Herramientas.StringFormatterNumber(fragment_carrito.lstModeloCarrito.get(0).getPrecio());
                        new ObtenerWebService().execute(url13, String.valueOf(opc13), movimiento, producto, importe, mercanciaCantidad);
                        break;
                    default:
                        DialogUtils.dismissProgressDialog(activity);
                        break;
                }
            }
        }

        /**
         * Never runs in practice, because doInBackground does not call publishProgress.
         */
        @Override
        protected void onProgressUpdate(Void... valores) {
            super.onProgressUpdate(valores);
        }

        /**
         * Runs only for a cancelled task, and no code in this activity cancels one.
         */
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }
}
