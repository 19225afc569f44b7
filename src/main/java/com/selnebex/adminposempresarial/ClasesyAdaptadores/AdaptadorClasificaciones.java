/*
 * Lists classifications, each showing a user and a description, and opens a popup menu when a
 * row's card is tapped. The menu either edits or disables the entry by opening an Entrada_Texto
 * dialog with a Bundle built from the parallel auxlista string list at the same position.
 * listadatos supplies what is displayed while auxlista supplies the value sent to the dialog, so
 * both lists must keep the same length and order. The dialog is shown through the support fragment
 * manager of mContext, which therefore has to be an AppCompatActivity.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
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

public class AdaptadorClasificaciones extends  RecyclerView.Adapter<AdaptadorClasificaciones.ViewHolderClasificaciones> {
    ArrayList <datosclasificaciones> listadatos;
    /**
     * Holds one string per row, indexed like listadatos, which the popup sends to the dialog under
     * "palabra".
     */
    ArrayList <String> auxlista;
    /**
     * Context of the screen that created this adapter instance.
     */
    public Context mContext;
    public AdaptadorClasificaciones(Context mContext, ArrayList<datosclasificaciones> listadatos, ArrayList<String> auxlista) {
        this.listadatos = listadatos;
        this.mContext=mContext;
        this.auxlista=auxlista;

    }


    @NonNull
    @Override
    public ViewHolderClasificaciones onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
       View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.listaclasificaciones,parent,false);
        return new ViewHolderClasificaciones(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderClasificaciones holder, int position) {
        holder.userclasi.setText(listadatos.get(position).getUsuario());
        holder.descripcionclas.setText(listadatos.get(position).getDescripcion());
        // The listener is set on the card rather than on the whole row, and it is replaced each
        // time a holder is rebound, so it uses the position from the latest bind.
        holder.cardclasiin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v,position);
            }
        });
    }
    /**
     * Builds a new PopupMenu anchored at the tapped view on every call. The menu's click handler
     * captures the position to pick which auxlista entry to send.
     */
    public void showPopup(View v,int position)
    {
        PopupMenu popupMenu = new PopupMenu(mContext, v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_long, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                int itemId = item.getItemId();
                if (itemId == R.id.editar_menu) {
                        System.out.println("Posicion: "+position);
                        System.out.println("Posicion: "+position);
                        System.out.println(auxlista.get(position));
                        System.out.println(auxlista.get(position));
                        Bundle enviarPalabra = new Bundle();
                        enviarPalabra.putString("palabra",auxlista.get(position));
                        enviarPalabra.putString("titulo","EDITAR CLASIFICACION");
                        enviarPalabra.putString("boton","EDITAR");
                        enviarPalabra.putString("menu","CLASIFICACIONES");
                        Entrada_Texto dialogFragment = new Entrada_Texto();
                        dialogFragment.setArguments(enviarPalabra);
                        // The cast requires mContext to be an AppCompatActivity; any other Context
                        // type makes it throw ClassCastException.
                        dialogFragment.show(((AppCompatActivity)mContext).getSupportFragmentManager(), "Entrada_Texto");
                        return true;
                }
                if (itemId == R.id.eliminar_menu) {
                        // The disable action sends the same keys as edit plus a "Modo" entry, with
                        // its own title and button text.
                        Bundle enviarPalabra1 = new Bundle();
                        enviarPalabra1.putString("palabra",auxlista.get(position));
                        enviarPalabra1.putString("titulo","INHABILITAR MARCA");
                        enviarPalabra1.putString("boton","ACEPTAR");
                        enviarPalabra1.putString("Modo","0");
                        enviarPalabra1.putString("menu","CLASIFICACIONES");
                        Entrada_Texto dialogFragment1 = new Entrada_Texto();
                        dialogFragment1.setArguments(enviarPalabra1);
                        dialogFragment1.show(((AppCompatActivity)mContext).getSupportFragmentManager(), "Entrada_Texto");
                        return true;
                }
                // Returning false for any other item leaves the click unhandled by this listener.
                return false;
            }
        });
        popupMenu.show();
    }

    @Override
    public int getItemCount() {
        return listadatos.size();
    }

    public class ViewHolderClasificaciones extends RecyclerView.ViewHolder{

        TextView userclasi,descripcionclas;
        CardView cardclasiin;
        public ViewHolderClasificaciones(@NonNull View itemView) {
            super(itemView);

            userclasi=itemView.findViewById(R.id.usuarioclasi);
            descripcionclas=itemView.findViewById(R.id.descripcionclasi);
            cardclasiin=itemView.findViewById(R.id.cardviewclasiin);
        }
    }
}
