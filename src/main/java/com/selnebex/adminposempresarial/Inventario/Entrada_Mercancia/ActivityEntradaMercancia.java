/*
 * Runs the merchandise-entry screen, with three tabs in a ViewPager: a list, products and the
 * entry being built. Through the two fragment listener interfaces it implements, the fragments
 * call back into it. ActualizarLista merges a chosen product and quantity into the entry
 * fragment's carrito and refreshes that tab. ActualizarListaEntradas switches to the list tab and
 * reloads the products and list data. A header toggle swaps the title and home button for a search
 * field that filters the products fragment. Leaving while carrito has items asks for confirmation
 * first.
 */
package com.selnebex.adminposempresarial.Inventario.Entrada_Mercancia;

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
import com.selnebex.adminposempresarial.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

public class ActivityEntradaMercancia extends  AppCompatActivity  implements
        FragmentInventarioProductos.ListenerFragmentInventarioProductos,
        FragmentInventarioEntradas.DialogInventarioEntradas{

    /**
     * Kept as a field so ActualizarListaEntradas can change the visible tab after onCreate.
     */
    private ViewPager viewPager;
    public FragmentInventarioProductos inventario_productos;
    public FragmentInventarioEntradas inventario_entradas;
    public FragmentInventarioLista inventario_lista;
    private TextView txt_titulo;
    private Button btn_inicio;
    private Button btn_atras;
    private Activity activity;
    private EditText edt_Buscar;
    /**
     * True means the header shows the title and the search button opens the search field; false
     * means the field is open and the button runs a search.
     */
    private Boolean Clic = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entrada__mercancia);
        activity = this;
        Button btn_buscar;
        TabLayout tabLayout;
        btn_buscar= findViewById(R.id.btns);
        btn_inicio = findViewById(R.id.btnm);
        btn_atras = findViewById(R.id.btnb);
        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.viewpager);
        txt_titulo = findViewById(R.id.tv_titulo);
        edt_Buscar = findViewById(R.id.txt_buscar);
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        // Both listeners are set here, before the adapter is attached, so the fragments can call
        // back as soon as they are shown.
        inventario_entradas = new FragmentInventarioEntradas();
        inventario_entradas.setListener(this);

        inventario_productos = new FragmentInventarioProductos();
        inventario_productos.setListener(this);

        inventario_lista = new FragmentInventarioLista();

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The insertion order fixes the tab indices: 0 is Lista, 1 is Productos and 2 is Entrada
        // Mercancía. setCurrentItem(1) and setCurrentItem(0) below depend on this order.
        viewPagerAdapter.AddFragment(inventario_lista, "Lista");
        viewPagerAdapter.AddFragment(inventario_productos, "Productos");
        viewPagerAdapter.AddFragment(inventario_entradas, "Entrada Mercancía");
        viewPager.setAdapter(viewPagerAdapter);
        // With three pages, a limit of 3 keeps every fragment's view alive while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);

        // The home button only asks for confirmation when carrito has items, and on SI it finishes
        // without clearing the list.
        btn_inicio.setOnClickListener(view -> {
            if (!inventario_entradas.carrito.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("¿Seguro que desea salir perdera todo lo de su lista?").setCancelable(false)
                        .setPositiveButton("SI", (dialog, which) -> {
                            finish();
                        }).setNegativeButton("NO", (dialog, which) -> dialog.cancel());
                AlertDialog alertDialog = builder.create();
                alertDialog.setTitle("ALERTA");
                alertDialog.show();
            } else {
                finish();
            }

        });

        // Clearing the text first fires onTextChanged with an empty string, so the products
        // fragment is searched with "" before the field is hidden.
        btn_atras.setOnClickListener(view -> {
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
            public void onTextChanged(final CharSequence s, int start, int before, int count) {

                // Runs on every keystroke, so results follow the text without pressing the search
                // button.
                inventario_productos.BuscarProducto( s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The first press moves to the Productos tab and opens the field. A later press runs an
        // explicit search and sets Clic back to true, while the field stays visible.
        btn_buscar.setOnClickListener(view -> {
            if (Clic) {
                viewPager.setCurrentItem(1);
                txt_titulo.setVisibility(View.GONE);
                btn_inicio.setVisibility(View.GONE);
                edt_Buscar.setVisibility(View.VISIBLE);
                btn_atras.setVisibility(View.VISIBLE);
                Clic = false;

            } else {
                // An empty field only shows a Snackbar and refocuses the field, with no search.
                if (edt_Buscar.length() == 0) {
                    Snackbar.make(view, "El campo no puede estar vacío", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    edt_Buscar.requestFocus();
                } else {
                    inventario_productos.BuscarProducto(edt_Buscar.getText().toString());
                    Clic = true;
                }
            }

        });
    }

    @Override
    public void onBackPressed() {
        if (!inventario_entradas.carrito.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("¿Seguro que desea salir perdera todo lo de su lista?").setCancelable(false)
                    .setPositiveButton("SI", (dialog, which) -> {

                        // Unlike the home button, the back path empties carrito before finishing.
                        inventario_entradas.carrito.clear();
                        finish();
                    }).setNegativeButton("NO", (dialog, which) -> dialog.cancel());
            AlertDialog alertDialog = builder.create();
            alertDialog.setTitle("ALERTA");
            alertDialog.show();
        } else {
            finish();
        }
    }

    /**
     * Searches carrito by product id, so each product appears only once. For example, if carrito
     * holds id 5 with quantity 2, adding id 5 with 3 gives quantity 5, while adding id 7 appends a
     * new entry.
     */
    @Override
    public void ActualizarLista(Productos productos, double cantida) {
        boolean encontrado = false;
        int pos = 0;
        for (int r = 0; r < inventario_entradas.carrito.size(); r++) {
            // productos.getId() is parsed on every comparison, and a non-numeric id throws
            // NumberFormatException.
            if (inventario_entradas.carrito.get(r).getProducto() == Integer.parseInt(productos.getId())) {
                encontrado = true;
                pos = r;
                break;
            }
        }
        if (encontrado) {
            inventario_entradas.carrito.get(pos).setCantidad(inventario_entradas.carrito.get(pos).getCantidad() + cantida);

        } else {
            // The new entry copies the product's costo and nombre as they are when it is added.
            inventario_entradas.carrito.add(new ModeloCarritoEntrada(Integer.parseInt(productos.getId()), productos.getCosto(), cantida, productos.getNombre()));

        }

        // The adapter is notified first and the total recomputed after, so both reflect the merged
        // quantity.
        inventario_entradas.adaptadorCarrito.notifyDataSetChanged();
        inventario_entradas.ActualizarImporte();

    }
    @Override
    public void ActualizarListaEntradas(){
        // Moves to the list tab (index 0), then reloads the product data and the list of entries.
        viewPager.setCurrentItem(0);
        inventario_productos.obtenerWebServicePOST();
        inventario_lista.obtenerDatosListaEntradas();
    }
}
