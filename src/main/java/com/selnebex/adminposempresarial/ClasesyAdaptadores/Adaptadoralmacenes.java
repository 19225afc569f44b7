/*
 * Lists warehouses in a RecyclerView. Tapping a row's card opens a popup menu whose edit item
 * shows an Entrada_Texto dialog for that warehouse. Rows show the user and description from
 * listadatos, while the dialog takes its text from auxlista at the same index, so the two lists
 * must line up item by item. The context given to the constructor anchors the popup and supplies
 * the fragment manager for the dialog.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.Dialogo.Entrada_Texto;
import com.selnebex.adminposempresarial.R;

import java.util.ArrayList;

public class Adaptadoralmacenes extends RecyclerView.Adapter<Adaptadoralmacenes.ViewHolderAlmacenes> {


    /**
     * Held per adapter instance, set from the context passed in. It must be an
     * AppCompatActivity for showPopup to open the dialog.
     */
    public Context mContext;
    ArrayList<datosalmacenes> listadatos;
    ArrayList<String> auxlista;


    /**
     * Both lists are kept by reference. auxlista must have at least as many entries as listadatos,
     * or editing a later row throws IndexOutOfBoundsException.
     */
    public Adaptadoralmacenes(Context mContext, ArrayList<datosalmacenes> listadatos,ArrayList<String> auxalmacenes) {
        this.listadatos = listadatos;
        this.mContext = mContext;
        this.auxlista = auxalmacenes;
    }


    @Override
    public ViewHolderAlmacenes onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listaalmacenes, viewGroup, false);
        return new ViewHolderAlmacenes(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderAlmacenes viewHolderAlmacenes, final int position) {
        viewHolderAlmacenes.user.setText(listadatos.get(position).getUsuarioal());
        viewHolderAlmacenes.des.setText(listadatos.get(position).getDescripcional());
        // A new listener is set on every bind and captures the position bound at that moment, so
        // the popup uses that index even if rows have moved without a rebind.
        viewHolderAlmacenes.cardalmacen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v,position);
            }
        });

    }
    public void showPopup(View v,final int position){
        PopupMenu popup = new PopupMenu(mContext, v);
        MenuInflater inflater = popup.getMenuInflater();
        // menu_almacen supplies the menu items; only editar_almacen is handled below.
        inflater.inflate(R.menu.menu_almacen, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.editar_almacen:
                        System.out.println("Posicion: "+position);
                        System.out.println("Posicion: "+position);

                        System.out.println(auxlista.get(position));
                        System.out.println(auxlista.get(position));

                        // The dialog's arguments are the auxlista entry under palabra, a fixed
                        // title and button text, and menu set to ALMACEN.
                        Bundle bundleAlmacen= new Bundle();
                        bundleAlmacen.putString("palabra", auxlista.get(position));
                        bundleAlmacen.putString("titulo", "EDITAR NOMBRE DEL ALMACÉN");
                        bundleAlmacen.putString("boton", "EDITAR");
                        bundleAlmacen.putString("menu", "ALMACEN");

                        Entrada_Texto entradaTextoAlmacen=new Entrada_Texto();
                        entradaTextoAlmacen.setArguments(bundleAlmacen);
                        // The dialog is shown through the activity's support fragment manager with
                        // the tag Entrada_Texto. The cast throws ClassCastException if mContext is
                        // not an AppCompatActivity.
                        entradaTextoAlmacen.show(((AppCompatActivity)mContext).getSupportFragmentManager(),"Entrada_Texto");
                        // Returning true marks the item as handled; any other item returns false,
                        // so its event is not consumed here.
                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.show();//showing popup menu
    }
    @Override
    public int getItemCount() {
        return listadatos.size();
    }

    public  class ViewHolderAlmacenes extends RecyclerView.ViewHolder{
        TextView user,des;
        CardView cardalmacen;
        public ViewHolderAlmacenes(@NonNull View itemView) {
            super(itemView);
            user=itemView.findViewById(R.id.usuarioalmacen);
            des=itemView.findViewById(R.id.descripcionalmacen);
            cardalmacen = itemView.findViewById(R.id.cardviewalmacen);
        }
    }
}
