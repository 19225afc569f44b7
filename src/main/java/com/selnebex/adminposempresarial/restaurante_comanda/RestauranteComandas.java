package com.selnebex.adminposempresarial.restaurante_comanda;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.Dialogo.DialogCotizaciones;
import com.selnebex.adminposempresarial.Dialogo.DialogPersonasPedidos;
import com.selnebex.adminposempresarial.Dialogo.ObservacionesComanda;
import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;
import com.selnebex.adminposempresarial.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Hosts the four comanda tabs and routes dialog results to the fragments through the static
 * references.
 */
public class RestauranteComandas extends AppCompatActivity implements
        DialogCotizaciones.DialogCotizacionesListener, ObservacionesComanda.DialogObservacionesListener,
        DialogPersonasPedidos.DialogPersonasPedidosListener {

    private TabLayout tabs;
    private Button btnhome;

    //public
    public static FragmentMesas fragmentmesas;
    /**
     * Static so fragments and dialogs can reach each other without holding the activity. They are
     * replaced on every onCreate and let go in onDestroy.
     */
    public static FragmentComandaCatalogo fragmentcatalogo;
    public static FragmentPedidos fragmentpedidos;
    public static FragmentComandaCarrito fragmentComandaCarrito;
    public static Button contador;

    //paginador de fragmentos
    public static ViewPager pager;

    private String usuario;
    private String basedatos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurante_comandas);

        //se carga el usuario
        Bundle bundle = this.getIntent().getExtras();
        // The starting Intent must carry the "usuario" and "basedatos" extras. Without extras,
        // getExtras returns null and this line throws.
        usuario = bundle.getString("usuario");
        basedatos = bundle.getString("basedatos");


        tabs = findViewById(R.id.tabs);
        pager = findViewById(R.id.content);
        btnhome = findViewById(R.id.btnhomecoman);
        contador = findViewById(R.id.circulo);


        //creamos el paginador que usaremos para mostrar los fragments
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        //declaramos los fragment que usaremos
        fragmentmesas = new FragmentMesas(usuario, basedatos);
        fragmentpedidos = new FragmentPedidos(usuario,basedatos);
        fragmentcatalogo = new FragmentComandaCatalogo(usuario,basedatos);
        fragmentComandaCarrito = new FragmentComandaCarrito(usuario,basedatos);

        //al recrear la actividad se usan los fragments que el sistema ya restauro
        if (savedInstanceState != null) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof FragmentMesas) fragmentmesas = (FragmentMesas) f;
                else if (f instanceof FragmentPedidos) fragmentpedidos = (FragmentPedidos) f;
                else if (f instanceof FragmentComandaCatalogo) fragmentcatalogo = (FragmentComandaCatalogo) f;
                else if (f instanceof FragmentComandaCarrito) fragmentComandaCarrito = (FragmentComandaCarrito) f;
            }
        }

        //se añaden los fragment al paginador
        adapter.AddFragment(fragmentmesas, "Mesas");
        // The adding order sets the tab indices: Mesas 0, Catalogo 1, Carrito 2, Pedidos 3.
        // FragmentPedidos relies on index 3.
        adapter.AddFragment(fragmentcatalogo, "Catalogo");
        adapter.AddFragment(fragmentComandaCarrito, "Carrito");
        adapter.AddFragment(fragmentpedidos, "Pedidos");


        //se define cuantos fragments se guardaran en memoria
        pager.setOffscreenPageLimit(4);

        //se define el adaptador
        pager.setAdapter(adapter);

        //establecer los tabs con el pager
        tabs.setupWithViewPager(pager);


        btnhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static references are let go, the fragments too since they hold their views, unless
        // a newer screen has already replaced them.
        if (pager == findViewById(R.id.content)) {
            pager = null;
            contador = null;
            fragmentmesas = null;
            fragmentcatalogo = null;
            fragmentpedidos = null;
            fragmentComandaCarrito = null;
        }
    }

    @Override
    public void productosClick(int position) {

    }

    @Override
    public void cantidad(double cant, boolean eliminar) {
           // Quantity changes from the dialog are applied to the cart, which owns the current
           // order.
           fragmentComandaCarrito.actualizarCarrito(cant,eliminar);
    }

    @Override
    public void observaciones(String observaciones) {
            fragmentComandaCarrito.añadirObservacion(observaciones);
    }

    @Override
    public void personaPedido(int cliente, int posicion) {
        // posicion is the index in the persona list of FragmentPedidos.
        fragmentpedidos.cambiarPersona(cliente, posicion);
    }

}
