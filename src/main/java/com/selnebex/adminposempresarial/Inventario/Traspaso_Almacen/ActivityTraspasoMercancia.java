/*
 * Runs a warehouse-transfer screen built on three ViewPager tabs: a transfer list, a product
 * picker and the transfer cart. A product and quantity chosen in FragmentProductos are merged by
 * product id into FragmentTraspaso's carrito field. When FragmentTraspaso reports through
 * ActualizarLista() that it is done, the screen jumps to the first tab and reloads both the
 * transfer list and the products. The toolbar switches between a title mode and a search mode,
 * tracked by Clic; typed text is sent to FragmentProductos.BuscarProducto. Leaving through the
 * back key always asks for confirmation, but btn_inicio asks only when the cart has items.
 */
package com.selnebex.adminposempresarial.Inventario.Traspaso_Almacen;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.Productos;
import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;
import com.selnebex.adminposempresarial.Inventario.Entrada_Mercancia.AdaptadorListaProductos;
import com.selnebex.adminposempresarial.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

public class ActivityTraspasoMercancia extends AppCompatActivity implements AdaptadorListaProductos.OnNoteListener, FragmentProductos.ListenerFragmentProductos, FragmentTraspaso.ListenerFragmentTraspaso {
    private FragmentLista fragmentLista;
    private FragmentTraspaso fragmentTraspaso;
    private FragmentProductos fragmentProductos;
    private ViewPager viewPager;
    private Button btn_inicio, btn_atras;
    private EditText edt_Buscar;
    private TextView txt_titulo;
    private Activity activity;
    /**
     * True while the title is shown and false while the search box is open. The search button
     * reads it to decide whether to open the box or run the search.
     */
    private Boolean Clic = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traspaso__mercancia);
        activity = this;
        TabLayout tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.viewpager);
        Button btn_buscar = findViewById(R.id.btns);
        btn_inicio = findViewById(R.id.btnm);
        btn_atras = findViewById(R.id.btnb);
        txt_titulo = findViewById(R.id.tv_titulo);
        edt_Buscar = findViewById(R.id.txt_buscar);

        fragmentLista = new FragmentLista();
        fragmentProductos = new FragmentProductos();
        // Listeners are registered right after the fragments are created, before they are added to
        // the pager, so their callbacks reach this activity.
        fragmentProductos.setListener(this);
        fragmentTraspaso = new FragmentTraspaso();
        fragmentTraspaso.setListener(this);


        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        viewPagerAdapter.AddFragment(fragmentLista, "Lista");
        viewPagerAdapter.AddFragment(fragmentProductos, "Producto");
        viewPagerAdapter.AddFragment(fragmentTraspaso, "Traspaso");
        viewPager.setAdapter(viewPagerAdapter);
        // A limit of 3 keeps all three pages alive, so the other fragments still exist when the
        // activity calls into them from another tab.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        btn_inicio.setOnClickListener(v -> {
            // The cart is read straight from FragmentTraspaso's public field. An empty cart exits
            // at once; otherwise a confirm dialog guards finish().
            if (!fragmentTraspaso.carrito.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("¿Seguro que desea salir perdera todo lo de su lista?").setCancelable(false).setPositiveButton("SI", (dialog, id) -> finish()).setNegativeButton("NO", (dialog, id) -> dialog.cancel());
                AlertDialog alert = builder.create();
                alert.setTitle("ALERTA");
                alert.show();
            } else {
                finish();
            }
        });
        btn_atras.setOnClickListener(v -> {
            // Clearing the text fires the TextWatcher below, which passes the empty text to
            // fragmentProductos.BuscarProducto before the title mode comes back.
            edt_Buscar.setText("");
            txt_titulo.setVisibility(View.VISIBLE);
            btn_inicio.setVisibility(View.VISIBLE);
            edt_Buscar.setVisibility(View.GONE);
            btn_atras.setVisibility(View.GONE);
            Clic = true;
        });
        edt_Buscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every change of the text, not only when the search button is
                // pressed.
                fragmentProductos.BuscarProducto(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The first press switches to the Producto tab (index 1) and opens the search box. Later
        // presses show a Snackbar if the box is empty, and otherwise rerun the search with the
        // current text.
        btn_buscar.setOnClickListener(v -> {
            if (Clic) {
                viewPager.setCurrentItem(1);
                txt_titulo.setVisibility(View.GONE);
                btn_inicio.setVisibility(View.GONE);
                edt_Buscar.setVisibility(View.VISIBLE);
                btn_atras.setVisibility(View.VISIBLE);
                Clic = false;
            } else {
                if (edt_Buscar.length() == 0) {
                    Snackbar.make(v, "El campo no puede estar vacío", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    edt_Buscar.requestFocus();
                } else {
                    fragmentProductos.BuscarProducto(edt_Buscar.getText().toString());
                    Clic = false;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Unlike btn_inicio, this asks for confirmation even when the cart is empty.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("¿Seguro que desea salir?, se perdera todo lo de la lista").setCancelable(false).setPositiveButton("SI", (dialog, id) -> finish()).setNegativeButton("NO", (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.setTitle("ALERTA");
        alert.show();
    }

    @Override
    public void onNoteClick(int position) {
    }

    /**
     * Merges the product into the cart by id. Example: the cart holds id 12 with quantity 3;
     * adding id 12 with 2 makes it 5, while a new id is added as a new line. Integer.parseInt
     * throws NumberFormatException if the product id is not numeric.
     */
    @Override
    public void ActualizarLista(Productos productos, double cantidad) {
        boolean Existe = false;
        int indice = 0;
        for (int i = 0; i < fragmentTraspaso.carrito.size(); i++) {
            int Prod = fragmentTraspaso.carrito.get(i).getProducto();
            if (Prod == Integer.parseInt(productos.getId())) {
                Existe = true;
                indice = i;
                break;
            }
        }
        if (Existe) {
            fragmentTraspaso.carrito.get(indice).setCantidad(fragmentTraspaso.carrito.get(indice).getCantidad() + cantidad);
        } else {
            fragmentTraspaso.carrito.add(new ModeloTraspaso(Integer.parseInt(productos.getId()), cantidad, productos.getCosto(), productos.getNombre()));
        }
        // Tells FragmentTraspaso to redraw after the cart has changed.
        fragmentTraspaso.ActualizarLista();
    }

    @Override
    public void ActualizarLista() {
        // Called by FragmentTraspaso: it moves to the Lista tab and then reloads the transfers and
        // products from their sources.
        viewPager.setCurrentItem(0);
        fragmentLista.obtenerTraspasos();
        fragmentProductos.obtenerWebServicePOST();

    }


}
