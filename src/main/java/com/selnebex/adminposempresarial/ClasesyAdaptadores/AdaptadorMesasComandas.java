/*
 * Shows Mesas entries as cards whose image tint follows the entry's color code, with the table
 * text beneath, and reports taps as positions. The adapter is declared with the raw ViewHolder
 * type. onCreateViewHolder always builds a Holder, and onBindViewHolder casts back to Holder
 * before setting the tint and text. Each Holder keeps the mesasListener and forwards its adapter
 * position on click.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;

import java.util.ArrayList;

/**
 * Raw RecyclerView.Adapter, so the bind method receives a plain ViewHolder and must cast it to
 * Holder itself.
 */
public class AdaptadorMesasComandas extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<Mesas> listMesas;
    private mesasListener listenerMesas;

    public AdaptadorMesasComandas(Context context, ArrayList<Mesas> listMesas,mesasListener listenerMesas) {
        this.context = context;
        this.listMesas = listMesas;
        this.listenerMesas=listenerMesas;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated from the constructor's context with no parent, unlike the other adapters, which
        // pass parent and false.
        View view= LayoutInflater.from(context).inflate(R.layout.cardview_mesas,null);
        return new Holder(view,listenerMesas);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        Mesas datosMesas=listMesas.get(position);

        // The cast succeeds because onCreateViewHolder returns only Holder instances.
        Holder holder1 = (Holder)holder;

        // Color code to tint: 0 gives 0xFF00AA00, 1 gives 0xFFFF0000 and 2 gives 0xFFFFFF00, all
        // fully opaque ARGB values. Any other code takes the default branch, which sets a white
        // background.
        switch (datosMesas.getColor()){
            case 0:
                holder1.imagen.setBackgroundTintList(ColorStateList.valueOf(0xFF00AA00));
                break;
            case 1:
                holder1.imagen.setBackgroundTintList(ColorStateList.valueOf(0xFFFF0000));
                break;
            case 2:
                holder1.imagen.setBackgroundTintList(ColorStateList.valueOf(0xFFFFFF00));
                break;
            default:
                // Recycled holders keep the tint from their last bind, so it is cleared here;
                // otherwise the white background would still show the previous tint.
                holder1.imagen.setBackgroundTintList(null);
                holder1.imagen.setBackgroundColor(Color.WHITE);
                break;
        }

        holder1.texto.setText(datosMesas.getMesa());
    }

    @Override
    public int getItemCount() {
        return listMesas.size();
    }

    /**
     * Static, so it holds no reference to the adapter; the listener reaches it through the
     * constructor.
     */
    public static class Holder  extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imagen;
        TextView texto;
        mesasListener listenerMesas;

        public Holder(@NonNull View itemView,mesasListener listenerMesas) {
            super(itemView);
            imagen=itemView.findViewById(R.id.carta);
            texto=itemView.findViewById(R.id.mesa);
            this.listenerMesas=listenerMesas;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Forwards the current adapter position, which may be -1 (NO_POSITION) during a
            // pending removal.
            listenerMesas.mesasClick(getAdapterPosition());
        }
    }

    /**
     * Callback for card taps; position indexes listMesas.
     */
    public interface mesasListener{
        void mesasClick(int position);
    }
}
