/*
 * Lists datosmarcasin entries, showing user and description, and lets a row be acted on through a
 * popup menu. Tapping a row's card calls showPopup with that row's position. Choosing the
 * habilitar2 menu item builds a Bundle with the auxlista string at that position and fixed title,
 * button, mode and menu values. It then shows an Entrada_Texto dialog fragment with that Bundle.
 * listadatos supplies what each row shows, while auxlista supplies what is sent to the dialog, so
 * the two lists must line up by index.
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

public class AdaptadorMarcarInhabilitadas extends RecyclerView.Adapter<AdaptadorMarcarInhabilitadas.ViewHoldermarcasinhabilitadas>{
    ArrayList<datosmarcasin> listadatos;
    /**
     * This field holds the context this adapter was created with.
     * showPopup casts it to AppCompatActivity, so it must be one, or the cast throws
     * ClassCastException.
     */
    public Context mContext;
    /**
     * Parallel to listadatos: the string at a row's position is sent to the dialog as "palabra",
     * so this list needs at least as many items as listadatos, or get throws
     * IndexOutOfBoundsException.
     */
    ArrayList<String> auxlista;

    public AdaptadorMarcarInhabilitadas(Context context,ArrayList<datosmarcasin> listadatos ,ArrayList<String> auxlist) {
        this.listadatos = listadatos;
        this.mContext=context;
        this.auxlista=auxlist;
    }

    @NonNull
    @Override
    public ViewHoldermarcasinhabilitadas onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.listamarcasinhabilitadas,parent,false);
        return new ViewHoldermarcasinhabilitadas(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHoldermarcasinhabilitadas holder, final int position) {
        holder.userin.setText(listadatos.get(position).getUsuarioin());
        holder.descripin.setText(listadatos.get(position).getDescripcionin());
        // A new listener is set on each bind and replaces the one from the holder's previous use.
        // A recycled card therefore opens the popup for the row it now shows, using the position
        // captured at bind time.
        holder.cardmarin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showPopup(v,position);
            }
        });

    }
    /**
     * Creates a fresh PopupMenu anchored to the tapped view on each call and inflates
     * menu_contextual_inactivos into it. position selects which auxlista string is sent on.
     */
    public void showPopup(View v,int position) {
        PopupMenu popup = new PopupMenu(mContext, v);

        popup.getMenuInflater().inflate(R.menu.menu_contextual_inactivos, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only habilitar2 is handled, and it returns true to mark the click consumed; any
                // other item returns false, leaving it unhandled.
                switch (item.getItemId()) {
                    case R.id.habilitar2:
                        Bundle args = new Bundle();
                        // Example: tapping row 2 and choosing habilitar2 sends auxlista.get(2) as
                        // "palabra".
                        args.putString("palabra", auxlista.get(position));

                        args.putString("titulo", "HABILITAR MARCA");
                        args.putString("boton", "ACEPTAR");
                        // Entrada_Texto receives these string pairs through getArguments, so the
                        // key spellings, including the capital in "Modo", must match the ones it
                        // reads.
                        args.putString("Modo", "1");
                        args.putString("menu","MARCA");
                        Entrada_Texto entrada_texto = new Entrada_Texto();
                        entrada_texto.setArguments(args);
                        // Tagged "Entrada_Texto" in the activity's support FragmentManager, so the
                        // dialog can be found again with findFragmentByTag.
                        entrada_texto.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "Entrada_Texto");
                        return true;
                    default:
                        return false;
                }
            }
        });
        // The popup is built and shown on each tap; nothing keeps a reference to it afterwards.
        popup.show();
    }

    @Override
    public int getItemCount() {
        return listadatos.size();
    }

    public class ViewHoldermarcasinhabilitadas extends RecyclerView.ViewHolder {
        TextView userin, descripin;
        CardView cardmarin;

        public ViewHoldermarcasinhabilitadas(@NonNull View itemView) {
            super(itemView);
            userin = itemView.findViewById(R.id.usuariomin);
            descripin = itemView.findViewById(R.id.descipcionmin);
            cardmarin = itemView.findViewById(R.id.cardviewmarcasin);
        }
    }
}
