/*
 * Lists brands in a RecyclerView. Tapping a row's card opens a popup menu with edit and eliminar
 * actions, each of which shows an Entrada_Texto dialog. Rows show the name and description from
 * listadatos, while both actions read the entry text from auxlista at the same index, so the two
 * lists must stay aligned. The eliminar action first calls menuinhabilitar on a Fragment_Marcas
 * created by this adapter and then shows its dialog with the activity's support fragment manager.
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
import com.selnebex.adminposempresarial.Fragments_Marcas.Fragment_Marcas;
import com.selnebex.adminposempresarial.R;

import java.util.ArrayList;

public class AdaptadoresMarcas  extends RecyclerView.Adapter<AdaptadoresMarcas.ViewHolderMarcas>{

    private Context context;
    /**
     * Held per adapter instance, so each adapter uses its own context. It must
     * be an AppCompatActivity for the dialogs to open.
     */
    public Context mContext;
    ArrayList<datosmarcas> listadatos;
    ArrayList<String> auxlista;
    /**
     * This Fragment_Marcas instance is created along with the adapter and used only to call
     * menuinhabilitar. It is never shown or attached here.
     */
    Fragment_Marcas edit = new Fragment_Marcas();

    /**
     * Both lists are kept by reference, and auxlista needs an entry for every position on which
     * the menu can be opened.
     */
    public AdaptadoresMarcas(Context mContext, ArrayList<datosmarcas> listadatos,ArrayList<String> auxlista) {
        this.mContext = mContext;
        this.listadatos = listadatos;
        this.auxlista = auxlista;
    }

    @Override
    public AdaptadoresMarcas.ViewHolderMarcas onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listamarcaspersonalizadas, viewGroup, false);
        return new AdaptadoresMarcas.ViewHolderMarcas(view);
    }

    @Override
    public void onBindViewHolder(AdaptadoresMarcas.ViewHolderMarcas viewHolderMarcas, final int position) {
        viewHolderMarcas.nombrema.setText(listadatos.get(position).getNombremarcas());
        viewHolderMarcas.descripcionma.setText(listadatos.get(position).getDescripcionmarcas());
        // Each rebind replaces the listener, which keeps the position from that bind.
        viewHolderMarcas.cardmarcas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              showPopup(v,position);

            }
        });
    }
    public void showPopup(View v,final int position){
        PopupMenu popup = new PopupMenu(mContext, v);
        MenuInflater inflater = popup.getMenuInflater();
        // menu_long supplies the items. editar_menu and eliminar_menu are handled here, and any
        // other item returns false.
        inflater.inflate(R.menu.menu_long, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.editar_menu:
                        // The edit dialog's arguments are the entry under palabra, a title, a
                        // button label, and menu set to MARCA.
                        Bundle bundleMarcas= new Bundle();
                        bundleMarcas.putString("palabra", auxlista.get(position));
                        bundleMarcas.putString("titulo", "EDITAR MARCA");
                        bundleMarcas.putString("boton", "EDITAR");
                        bundleMarcas.putString("menu", "MARCA");

                        Entrada_Texto entradaTextoMarca=new Entrada_Texto();
                        entradaTextoMarca.setArguments(bundleMarcas);
                        entradaTextoMarca.show(((AppCompatActivity)mContext).getSupportFragmentManager(),"Entrada_Texto");
                        return true;
                    case R.id.eliminar_menu:
                        // This is called before the dialog exists, so it runs whatever the user
                        // then does in the dialog.
                        edit.menuinhabilitar(auxlista.get(position));
                        Bundle bundleMarcaseliminar= new Bundle();
                        bundleMarcaseliminar.putString("palabra",auxlista.get(position));
                        bundleMarcaseliminar.putString("titulo", "INHABILITAR MARCA");
                        bundleMarcaseliminar.putString("boton", "ACEPTAR");
                        // Only this dialog gets a Modo value, "0", alongside the same palabra and
                        // menu keys as the edit dialog.
                        bundleMarcaseliminar.putString("Modo", "0");
                        bundleMarcaseliminar.putString("menu", "MARCA");

                        Entrada_Texto entradaTextoMarcaEliminar=new Entrada_Texto();
                        entradaTextoMarcaEliminar.setArguments(bundleMarcaseliminar);
                        // Both dialogs share the tag Entrada_Texto. The cast throws
                        // ClassCastException when mContext is not an AppCompatActivity.
                        entradaTextoMarcaEliminar.show(((AppCompatActivity)mContext).getSupportFragmentManager(),"Entrada_Texto");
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

    public  class ViewHolderMarcas  extends RecyclerView.ViewHolder{
        TextView nombrema,descripcionma;
        CardView cardmarcas;
        public ViewHolderMarcas(@NonNull View itemView) {
            super(itemView);
            nombrema=itemView.findViewById(R.id.usuariom);
            descripcionma=itemView.findViewById(R.id.descipcionm);
            cardmarcas = itemView.findViewById(R.id.cardviewmarcas);
        }
    }
}
