/*
 * Lists datosMesas entries by name and reports taps through mesasListaListener. The constructor's
 * listener is passed into each ViewHolderMesas at creation. The holder registers itself as the
 * row's click listener and forwards the row's adapter position to it. The caller maps that
 * position back into the same list it gave the adapter.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;

import java.util.ArrayList;

public class AdaptadorMesas extends RecyclerView.Adapter<AdaptadorMesas.ViewHolderMesas> {
    ArrayList<datosMesas> listamesas;
    Context context;
    String nombreMesa;
    mesasListaListener listenerMesas;

    public AdaptadorMesas(ArrayList<datosMesas> listamesas, Context context, mesasListaListener listenerMesas) {
        this.listamesas = listamesas;
        this.context = context;
        this.listenerMesas = listenerMesas;
    }


    @NonNull
    @Override
    public ViewHolderMesas onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.listamesa,parent,false);
        return new ViewHolderMesas(view,listenerMesas);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderMesas holder, int position) {
        // Only the table name is shown; it comes straight from the entry with no formatting.
        holder.nombreMesa.setText( listamesas.get(position).getNombreMesa());
    }

    @Override
    public int getItemCount() {
        return listamesas.size();
    }

    /**
     * Caches the name and card views and keeps the listener; as the row's OnClickListener, it
     * turns a tap into a position.
     */
    public class ViewHolderMesas extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nombreMesa;
        CardView cardMesa;
        mesasListaListener listenerMesas;

        public ViewHolderMesas(@NonNull View itemView, mesasListaListener listenerMesas) {
            super(itemView);
            nombreMesa=itemView.findViewById(R.id.mesanombre);
            cardMesa=itemView.findViewById(R.id.cardviewMesas);
            this.listenerMesas=listenerMesas;
            // The whole row view takes the click, including the area outside the card.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be -1 (NO_POSITION) while the row's removal is pending
            // layout; that value reaches mesasListClick as is.
            listenerMesas.mesasListClick(getAdapterPosition());

        }
    }

    /**
     * Callback for row taps; position indexes listamesas.
     */
    public interface mesasListaListener{
        void mesasListClick(int position);
    }
}
