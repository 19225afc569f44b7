/*
 * Hosts a three-tab quotation screen (catalog, quote, save) in a ViewPager and keeps the quote
 * cart's row totals and grand total up to date after quantity edits. The cart list, its adapter,
 * the total label and the selected row index are static fields on Fragment_Cotizacion and
 * Fragment_Catalogo, and this activity reads and writes them directly. A cart row click stores its
 * index in Fragment_Catalogo.clickCarrito and opens DialogCotizaciones. The dialog's callback,
 * cantidad, then removes that row or sets its quantity, recomputes the total and rebuilds the list
 * adapter. Leaving through the home button or back clears the shared cart before the activity
 * finishes.
 */
package com.selnebex.adminposempresarial.Fragment_Cotizaciones;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.Dialogo.DialogCotizaciones;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Tienda.AdaptadorCarritoCotizaciones;
import com.google.android.material.tabs.TabLayout;

import java.text.DecimalFormat;

public class Activity_Cotizaciones extends AppCompatActivity implements DialogCotizaciones.DialogCotizacionesListener , AdaptadorCarritoCotizaciones.productosListener {

    /**
     * Static fields live as long as the process. Each onCreate points them at the current
     * instance's views and vibrator, so readers see whichever instance was created last.
     */
    public static ViewPager viewPager;
    private TabLayout tabLayout;
    public static Vibrator v;
    public static Button btncar;
    public static TextView tv_car;

    private Fragment_Catalogo fragment_catalogo;
    private Fragment_Cotizacion fragment_cotizacion;
    private Fragment_Guardar fragment_guardar;

    private adaptador_fragment_cotizaciones adaptador_fragment;

    private  final String tituloCatalogo = "Catalogo";
    private final String tituloCotizacion = "Cotizaci\u00f3n";
    private final String tituloGuardar = "Guardar";
    private String usuario;
    private String basedatos;

    private Button btnhome;

    /**
     * Acts on the row at Fragment_Catalogo.clickCarrito. When eliminar is true, it removes that
     * row, sums the totals of the rows left and resets the index to 0; the cantidad argument is
     * not used in that case. Otherwise it sets the row's quantity and its total (price times
     * quantity) and then sums every row. Example: a row at price 12.5 with quantity 3 gets a total
     * of 37.5; with one other row at 10, the label shows $47.5.
     */
    @Override
    public void cantidad(double cantidad, boolean eliminar) {

        double total = 0;
        double subtotal;

        DecimalFormat formato1 = new DecimalFormat();
        // At most two decimals are shown, so 47.5 prints as "47.5", 10.0 as "10" and 3.14159 as
        // "3.14". Grouping separators follow the default locale.
        formato1.setMaximumFractionDigits(2);

        if(eliminar){
            Fragment_Cotizacion.modeloCarrito.remove(Fragment_Catalogo.clickCarrito);
            for(int x=0 ; x<Fragment_Cotizacion.modeloCarrito.size(); x++){
                total = total + Fragment_Cotizacion.modeloCarrito.get(x).getTotal();
            }
            // Resetting the index keeps it from pointing past the end of the shortened list.
            Fragment_Catalogo.clickCarrito = 0;
        } else{
            subtotal = Fragment_Cotizacion.modeloCarrito.get(Fragment_Catalogo.clickCarrito).getPrecio() * cantidad;
            Fragment_Cotizacion.modeloCarrito.get(Fragment_Catalogo.clickCarrito).setCantidad(cantidad);
            Fragment_Cotizacion.modeloCarrito.get(Fragment_Catalogo.clickCarrito).setTotal(subtotal);

            for(int x=0 ; x<Fragment_Cotizacion.modeloCarrito.size(); x++){
                total = total + Fragment_Cotizacion.modeloCarrito.get(x).getTotal();
            }
        }
        Fragment_Cotizacion.textoTotal.setText("$"+formato1.format(total));

        // A fresh adapter is built over modeloCarrito after every change. Passing this activity as
        // the listener routes row clicks back to carritoClick.
        Fragment_Cotizacion.adapterCarrito = new AdaptadorCarritoCotizaciones(getApplicationContext(), Fragment_Cotizacion.modeloCarrito, this);

        Fragment_Cotizacion.listaCarrito.setAdapter(Fragment_Cotizacion.adapterCarrito);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__cotizaciones);

        // getExtras() must not be null here, so the launching intent has to carry "usuario" and
        // "basedatos". Both values are handed to all three fragments.
        usuario = getIntent().getExtras().getString("usuario");
        basedatos = getIntent().getExtras().getString("basedatos");

        v = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        viewPager = findViewById(R.id.cotizaciones_ViewPager);
        tabLayout = findViewById(R.id.cotizaciones_TabLayout);
        btnhome = findViewById(R.id.btnhomecoti);
        fragment_catalogo = new Fragment_Catalogo(usuario,basedatos);
        fragment_cotizacion = new Fragment_Cotizacion(usuario,basedatos);
        fragment_guardar = new Fragment_Guardar(usuario,basedatos);

        adaptador_fragment = new adaptador_fragment_cotizaciones(getSupportFragmentManager());

        // The order of these calls sets the tab indices: catalog 0, quote 1, save 2. The cart
        // button's handler below selects index 1 to reach the quote tab.
        adaptador_fragment.agregarFragment(fragment_catalogo,tituloCatalogo);
        adaptador_fragment.agregarFragment(fragment_cotizacion,tituloCotizacion);
        adaptador_fragment.agregarFragment(fragment_guardar,tituloGuardar);

        tv_car = findViewById(R.id.circulo);
        btncar = findViewById(R.id.btncar);

        viewPager.setAdapter(adaptador_fragment);
        // setupWithViewPager builds the tabs from the adapter's page titles, so the adapter must
        // be set before this call.
        tabLayout.setupWithViewPager(viewPager);

        // Asks for camera permission with request code 1000 when it is not yet granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1000);

        }

        btnhome.setOnClickListener(view -> {
            // The cart is static and outlives the activity, so it is emptied here so the next
            // quotation starts with no rows.
            Fragment_Cotizacion.modeloCarrito.clear();
            finish();
        });

        btncar.setOnClickListener(view -> tabLayout.getTabAt(1).select());


    }

    public void finalizar() {

        finish();
    }

    @Override
    public void carritoClick(int i) {
        // The index must be stored before the dialog opens, because cantidad reads it when the
        // dialog reports back.
        Fragment_Catalogo.clickCarrito = i;

        DialogCotizaciones dialog = new DialogCotizaciones();
        dialog.show(getSupportFragmentManager(), "dialog cotizaciones");


    }

    @Override
    public void productosClick(int i) {

    }

    /**
     * Back behaves like the home button: it clears the shared cart and finishes through finalizar
     * instead of calling the superclass.
     */
    @Override
    public void onBackPressed() {
        Fragment_Cotizacion.modeloCarrito.clear();
        finalizar();
    }
}
