/*
 * Shows kitchen order lines in a RecyclerView, one row per Cocina in the list passed in, and
 * reports row taps and long presses back to the caller by position. Each holder is inflated from
 * lista_monitor_cocina and receives both listeners. onBindViewHolder fills the four text views and
 * paints the quantity and description according to the item's color code. The adapter keeps the
 * caller's list by reference, so changes to it show only after the adapter is notified.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;

import java.util.ArrayList;

public class Adaptador_Monitor extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<Cocina> listaPedidos;
    private cocinaLongListener listenerPedidos;
    private cocinaClickListener lisenerClick;

    /**
     * Both listeners are stored and handed to every holder created later, so each must be non-null
     * by the time its gesture fires, or the call in the holder throws NullPointerException.
     */
    public Adaptador_Monitor(Context context, ArrayList<Cocina> listaPedidos, cocinaLongListener listener, cocinaClickListener listenerClick) {
        this.context = context;
        this.listaPedidos = listaPedidos;
        this.listenerPedidos = listener;
        this.lisenerClick = listenerClick;
    }

    public interface cocinaLongListener {
        void cocinaLongClick(int pos);
    }

    public interface cocinaClickListener {
        void cocinaClickListener(int posicion);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lista_monitor_cocina, null);
        return new Holder(view, listenerPedidos, lisenerClick);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Cocina cocina = listaPedidos.get(position);

        Holder holder1 = (Holder) holder;

        // The row heading joins table and person: table 4 and person 2 give "4, Persona: 2".
        holder1.mesa.setText(cocina.getMesa()+", Persona: "+cocina.getPersona());
        // %.2f uses the default locale, so a quantity of 2.5 shows as 2.50 or 2,50 depending on
        // it.
        holder1.cantidad.setText(String.format("%.2f", cocina.getCantidad()));
        holder1.descripcion.setText(" "+cocina.getDescripcion());

        holder1.observaciones.setText(cocina.getObservaciones());
        // Holders are recycled, so each case sets colors on both views. A code other than 0 or 1
        // sets none, and the row keeps the colors left by its previous item.
        switch (cocina.getColor()) {
            case 0://Para pones el color de las letra y el fondo original del texview cantidad
                holder1.cantidad.setTextColor(Color.GRAY);
                holder1.cantidad.setBackgroundColor(Color.WHITE);
                //Para pones el color de las letra y el fondo original del texview descripcion
                holder1.descripcion.setTextColor(Color.GRAY);
                holder1.descripcion.setBackgroundColor(Color.WHITE);
                break;

            // Code 1 highlights quantity and description as white text on green.
            case 1:
                holder1.cantidad.setTextColor(Color.WHITE);
                holder1.cantidad.setBackgroundColor(Color.GREEN);

                holder1.descripcion.setTextColor(Color.WHITE);
                holder1.descripcion.setBackgroundColor(Color.GREEN);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return listaPedidos.size();
    }

    public static class Holder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {

        TextView mesa, cantidad, descripcion, observaciones;
        cocinaLongListener listenerProductos;
        cocinaClickListener listenerClickCocinar;

        public Holder(@NonNull View itemView, cocinaLongListener listener, cocinaClickListener clickListener) {
            super(itemView);

            mesa = itemView.findViewById(R.id.mesa);
            cantidad = itemView.findViewById(R.id.cantidad);
            descripcion = itemView.findViewById(R.id.descripcion);
            observaciones = itemView.findViewById(R.id.observaciones);
            listenerProductos = listener;
            listenerClickCocinar = clickListener;
            itemView.setOnLongClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            // getAdapterPosition gives the row's current index in the adapter, or
            // RecyclerView.NO_POSITION (-1) while the row has none, and that value is passed on
            // unchanged.
            listenerProductos.cocinaLongClick(getAdapterPosition());
            return true;
        }

        @Override
        public void onClick(View v) {
            listenerClickCocinar.cocinaClickListener(getAdapterPosition());
        }
    }
}
