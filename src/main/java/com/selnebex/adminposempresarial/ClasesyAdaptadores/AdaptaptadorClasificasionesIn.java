/*
 * A RecyclerView adapter that lists classifications with a user and a description per row. Tapping
 * a row's card opens a popup menu whose enable item launches an Entrada_Texto dialog fragment.
 * Each row reads its text from listadatos, while the dialog's word comes from auxlista at the same
 * index, so the two lists must line up by position. The popup and the dialog both use the context
 * given to the constructor, which must be an AppCompatActivity for the fragment manager cast.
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

public class AdaptaptadorClasificasionesIn extends RecyclerView.Adapter<AdaptaptadorClasificasionesIn.ViewHolderClasiin> {

    ArrayList<datosclasificacionin> listadatos;
    ArrayList<String> auxlista;

    /**
     * Static, so every instance shares it; each constructor call overwrites it, and all adapters
     * then use the context from the latest one.
     */
    public static Context mContext;

    public AdaptaptadorClasificasionesIn(Context context, ArrayList<datosclasificacionin> lista,ArrayList<String> auxlista) {
        this.listadatos = lista;
        this.mContext= context;
        this.auxlista=auxlista;
    }

    @NonNull
    @Override
    public ViewHolderClasiin onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listaclasificacionesin,parent,false);
        return new ViewHolderClasiin(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderClasiin holder, final int position) {
        holder.user.setText(listadatos.get(position).getUsuarioin());
        holder.descripcion.setText(listadatos.get(position).getDescripcionin());
        // The listener captures the position passed to this bind, so the popup acts on that index
        // until the row is bound again.
        holder.cards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup(view,position);
            }
        });
    }


    /**
     * The popup is built from menu_contextual_inactivos and anchored to the tapped card.
     */
    public void showPopup(View v, int pos){
        PopupMenu popup= new PopupMenu(mContext,v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_contextual_inactivos,popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Only the habilitar2 item is handled and consumed with true; any other item
                // returns false and is left to other handlers.
                if (menuItem.getItemId()==R.id.habilitar2){

                    System.out.println("Posicion: " + pos);
                    System.out.println("Posicion: " + pos);
                    System.out.println(auxlista.get(pos));
                    System.out.println(auxlista.get(pos));
                    Bundle b = new Bundle();
                    // auxlista.get(pos) throws if auxlista has fewer entries than the bound list.
                    b.putString("palabra",auxlista.get(pos));
                    b.putString("titulo", "HABILITAR CLASIFICACIÓN");
                    b.putString("boton", "ACEPTAR");
                    b.putString("Modo", "1");
                    b.putString("menu", "CLASIFICACIONES");
                    Entrada_Texto entrada_texto = new Entrada_Texto();
                    entrada_texto.setArguments(b);
                    entrada_texto.show(((AppCompatActivity)mContext).getSupportFragmentManager(),"Entrada_Texto");
                    return true;
                }
                return false;
            }
        });
        popup.show();
    }

    @Override
    public int getItemCount() {
        return listadatos.size();
    }

    public class ViewHolderClasiin extends RecyclerView.ViewHolder {
        TextView user, descripcion;
        CardView cards;

        public ViewHolderClasiin(@NonNull View itemView) {
            super(itemView);
            user =itemView.findViewById(R.id.usuarioclasiin);
            descripcion=itemView.findViewById(R.id.descripcionclasiin);
            cards= itemView.findViewById(R.id.cardviewmarcasin);
        }
    }
}
