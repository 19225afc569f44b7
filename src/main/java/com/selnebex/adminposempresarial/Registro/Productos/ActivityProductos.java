/*
 * Hosts the product screen, with two fragments shown as tabs over a ViewPager: one loaded with
 * active products and one with inactive ones. A title bar can switch into a search box. The
 * activity registers itself as the listener of both fragments, and every callback it gets acts on
 * both of them: it either reloads each one from the server or runs the current search text through
 * each one's BuscarProducto. Each change to the search box filters both lists. A barcode match
 * that a fragment reports becomes search text in the same way.
 */
package com.selnebex.adminposempresarial.Registro.Productos;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.google.android.material.tabs.TabLayout;

public class ActivityProductos extends AppCompatActivity implements FragmentActivos.ListenerFragmentActivos, FragmentInactivos.ListenerFragmentInactivos{

    private TextView titulo;
    /**
     * True while the title is shown and the search box is hidden. The search button reads it to
     * choose between opening the search box and running a search.
     */
    private Boolean Clic=true;
    private AutoCompleteTextView txtBuscar;
    /**
     * Kept as fields so the listener callbacks below can reach both fragments after onCreate.
     */
    private FragmentActivos fragmentActivos;
    private FragmentInactivos fragmentInactivos;
    private Button btb,bth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin__productos);

        final Button btns=findViewById(R.id.btns);
        ViewPager viewPager=findViewById(R.id.Panel);
        TabLayout tabLayout=findViewById(R.id.tablayout_P);

        bth=findViewById(R.id.btnm);
        btb=findViewById(R.id.btnb);
        txtBuscar=findViewById(R.id.txt_buscar);
        titulo=findViewById(R.id.tv_titulo);
        fragmentActivos=new FragmentActivos();
        // Each fragment gets this activity as its listener before it is added to the pager, so its
        // callbacks can reach back as soon as it loads.
        fragmentActivos.setActivityListener(this);
        fragmentInactivos = new FragmentInactivos();
        fragmentInactivos.setActivityListener(this);

        ViewPagerAdapter adapter= new ViewPagerAdapter(getSupportFragmentManager());
        adapter.AddFragment(fragmentActivos,"Activos");
        adapter.AddFragment(fragmentInactivos,"Inactivos");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        bth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the TextWatcher with an empty query. An empty query
                // matches every name, so both full lists come back before the search box is
                // hidden.
                txtBuscar.setText("");
                titulo.setVisibility(View.VISIBLE);
                bth.setVisibility(View.VISIBLE);
                txtBuscar.setVisibility(View.GONE);
                btb.setVisibility(View.GONE);
                Clic =true;
            }
        });

        txtBuscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke. Calling both fragments keeps the two tabs filtered by
                // the same text.
                fragmentActivos.BuscarProducto(s.toString());
                fragmentInactivos.BuscarProducto(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first press only opens the search box. Later presses run the filter again
                // with whatever text is in the box.
                if(Clic){
                    titulo.setVisibility(View.GONE);
                    bth.setVisibility(View.GONE);
                    txtBuscar.setVisibility(View.VISIBLE);
                    btb.setVisibility(View.VISIBLE);
                    Clic =false;
                }else{
                    fragmentActivos.BuscarProducto(Herramientas.getTextET(txtBuscar));
                    fragmentInactivos.BuscarProducto(Herramientas.getTextET(txtBuscar));
                }
            }
        });

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void actualizarActivos() {
        // Reloads both fragments from the server, whichever one asked. Each reload of the active
        // fragment ends in actualizarBusquedaActivos, which applies the search text again.
        fragmentActivos.obtenerWebServicePOST();
        fragmentInactivos.obtenerWebServicePOST();
    }

    @Override
    public void buscarCodigoBarrasNombreProducto(String nombreBarras) {
        // Setting the text fires the TextWatcher, which filters both lists by this product name.
        // The remaining steps switch the bar into search mode. Clic becomes false so the next
        // press of the search button searches instead of reopening the box.
        txtBuscar.setText(nombreBarras);
        titulo.setVisibility(View.GONE);
        bth.setVisibility(View.GONE);
        txtBuscar.setVisibility(View.VISIBLE);
        btb.setVisibility(View.VISIBLE);
        Clic = false;
    }

    @Override
    public void actualizarBusquedaActivos() {
        // Applies the text now in the search box to both lists. The active fragment calls this
        // after each load, so a fresh list keeps the filter the user typed.
        fragmentActivos.BuscarProducto(Herramientas.getTextET(txtBuscar));
        fragmentInactivos.BuscarProducto(Herramientas.getTextET(txtBuscar));
    }

    @Override
    public void actualizarInactivos() {
        fragmentActivos.obtenerWebServicePOST();
        fragmentInactivos.obtenerWebServicePOST();
    }

    @Override
    public void actualizarBusquedaInctivos() {
        fragmentActivos.BuscarProducto(Herramientas.getTextET(txtBuscar));
        fragmentInactivos.BuscarProducto(Herramientas.getTextET(txtBuscar));
    }
}
