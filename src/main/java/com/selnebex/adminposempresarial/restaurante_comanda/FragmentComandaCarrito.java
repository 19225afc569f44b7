/*
 * Keeps the order cart: a list of product lines shown in a one-column grid, with a quantity badge
 * held by RestauranteComandas. The catalog fragment adds products through añadirCarrito, which
 * merges repeats by id. A tap on a row opens a menu and stores that row's index in auxclick, which
 * actualizarCarrito and añadirObservacion later act on. Every change rebuilds the adapter over the
 * list and recounts the badge. onCreateView must run first, as it creates the list and grid that
 * all other methods use.
 */
package com.selnebex.adminposempresarial.restaurante_comanda;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.Adaptador_CarritoComanda;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.CarritoComandas;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.CatalogoComandas;
import com.selnebex.adminposempresarial.Dialogo.DialogCotizaciones;
import com.selnebex.adminposempresarial.Dialogo.ObservacionesComanda;
import com.selnebex.adminposempresarial.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class FragmentComandaCarrito extends Fragment implements Adaptador_CarritoComanda.carritoCuentaListener{

    private RecyclerView carrito;
    private FloatingActionButton flotante;
    private ArrayList<CarritoComandas> listCarrito;
    private Adaptador_CarritoComanda adap;
    private GridLayoutManager manager;
    /**
     * auxclick is the index of the row last tapped through carritoClick; contadorCarrito is the
     * sum of quantities last shown on the badge.
     */
    private int auxclick,contadorCarrito = 0;
    private String usuario,basedatos;

    /**
     * Leaves usuario and basedatos null; Android recreates fragments through this public
     * no-argument constructor.
     */
    public FragmentComandaCarrito(){
    }

    public FragmentComandaCarrito(String usuario,String basedatos){

        this.usuario = usuario;
        this.basedatos = basedatos;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_comanda_carrito, container, false);
        carrito = view.findViewById(R.id.carro);
        flotante = view.findViewById(R.id.confirmar);
        manager = new GridLayoutManager(getActivity(),1);
        carrito.setLayoutManager(manager);
        listCarrito = new ArrayList<>();


        flotante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty cart only shows a message; otherwise the current list is handed to the
                // orders fragment.
                if(!listCarrito.isEmpty()) {

                    RestauranteComandas.fragmentpedidos.añadirPedido(listCarrito);
                } else {

                    Toast.makeText(getActivity(),"no tiene productos en el carrito",Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    /**
     * Merges by id: adding product 7 to an empty cart makes a row with cantidad 1 and observation
     * " ", and adding it again finds that row and raises cantidad to 2 without adding a row.
     */
    public void añadirCarrito(CatalogoComandas p){

        int aux = 0;

        if (listCarrito.isEmpty()) {

            listCarrito.add(new CarritoComandas(
                    p.getDescripcion(),p.getId(),p.getPrecio(),1,p.getThumbnaill()," "));

            adap = new Adaptador_CarritoComanda(getActivity(),listCarrito,this);
            carrito.setAdapter(adap);
        } else {

            // if the product is already in the cart, increase its quantity
            for (int i=0;i<listCarrito.size();i++) {

                // Every row whose id matches with == is incremented, and aux counts the matches;
                // zero matches means the product is new to the cart.
                if (listCarrito.get(i).getId() == p.getId()) {

                    listCarrito.get(i).setCantidad(listCarrito.get(i).getCantidad()+1);
                    aux++;
                }
            }

            if (aux != 0) {

                adap = new Adaptador_CarritoComanda(getActivity(),listCarrito,this);
                carrito.setAdapter(adap);
            } else {

                listCarrito.add(new CarritoComandas(
                        p.getDescripcion(),p.getId(),p.getPrecio(),1,p.getThumbnaill()," "));
                adap = new Adaptador_CarritoComanda(getActivity(),listCarrito,this);
                carrito.setAdapter(adap);
            }
        }

        actualizarContador();
    }

    @Override
    public void carritoClick(int ca, View vt) {

        PopupMenu pop = new PopupMenu(getActivity(),vt);
        pop.getMenuInflater().inflate(R.menu.menu_carrito_comanda,pop.getMenu());

        pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem itM) {

                int itemId = itM.getItemId();

                if (itemId == R.id.observacion) {

                    new ObservacionesComanda().show(getFragmentManager(),"dialog observaciones");
                    return true;
                }
                if (itemId == R.id.modificar) {

                    new DialogCotizaciones().show(getFragmentManager(),"dialog cotizaciones");
                    return true;
                }
                return false;
            }
        });

        pop.show();
        // Records the tapped row so that actualizarCarrito and añadirObservacion, called later,
        // act on it.
        auxclick = ca;
    }

    /**
     * When eliminar is true the row at auxclick is removed and cantidad is ignored; when false,
     * that row's quantity is set to cantidad.
     */
    public void actualizarCarrito(double cantidad,boolean eliminar){

        if(eliminar) {

            // Removes by index, so later rows shift down one place and auxclick must still point
            // inside the list.
            listCarrito.remove(auxclick);

            adap = new Adaptador_CarritoComanda(getActivity(),listCarrito,this);
            carrito.setAdapter(adap);
        } else {

            // Quantities are doubles here, so a fractional amount such as 1.5 is kept in the row
            // but counted as 1 on the badge.
            listCarrito.get(auxclick).setCantidad(cantidad);

            adap = new Adaptador_CarritoComanda(getActivity(),listCarrito,this);
            carrito.setAdapter(adap);
        }

        actualizarContador();
    }

    public void limpiarCarrito(){

        // Replaces the list with a new empty one instead of clearing it, and drops the adapter so
        // the grid shows nothing.
        listCarrito = new ArrayList<>();

        carrito.setAdapter(null);
        actualizarContador();

    }

    /**
     * Sums quantities after casting each to int: rows of 2 and 1.5 give 2 + 1 = 3. An empty cart
     * hides the badge instead of showing 0.
     */
    public void actualizarContador(){

        contadorCarrito = 0;

        if (listCarrito.isEmpty()){

            contadorCarrito = 0;
            RestauranteComandas.contador.setVisibility(View.GONE);
        }else {

            for (int i=0;i<listCarrito.size();i++){

                contadorCarrito = contadorCarrito+(int)listCarrito.get(i).getCantidad();
            }

            // The count is joined to an empty string so that it is set as text.
            RestauranteComandas.contador.setText(""+contadorCarrito);
            RestauranteComandas.contador.setVisibility(View.VISIBLE);
        }
    }

    public void añadirObservacion(String observacion){

        listCarrito.get(auxclick).setObservaciones(observacion);
        adap = new Adaptador_CarritoComanda(getActivity(),listCarrito,this);
        carrito.setAdapter(adap);
    }

    /**
     * Loads an existing order back into the cart for editing: the given list becomes the cart
     * itself, the pager moves to page index 2, and the order at posicion is removed from the
     * orders fragment.
     */
    public void modificarPedido(ArrayList<CarritoComandas> lista,int posicion){

        listCarrito = lista;
        adap = new Adaptador_CarritoComanda(getActivity(),listCarrito,this);
        carrito.setAdapter(adap);

        RestauranteComandas.pager.setCurrentItem(2);
        RestauranteComandas.fragmentpedidos.eliminarPedido(posicion);
        actualizarContador();

    }

}
