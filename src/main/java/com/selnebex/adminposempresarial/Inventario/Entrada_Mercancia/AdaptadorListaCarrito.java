/*
 * Shows the carrito lines of the entry being built, each as a card with name, importe and
 * quantity. A tap on a card reports its adapter position through OnNoteListener.
 */
package com.selnebex.adminposempresarial.Inventario.Entrada_Mercancia;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.Herramientas;

import java.util.ArrayList;

/**
 * The adapter keeps the list reference it is given, so changes to that list appear only after a
 * notifyDataSetChanged call.
 */
public class AdaptadorListaCarrito extends RecyclerView.Adapter<AdaptadorListaCarrito.ViewHolderTraspasotres> {
    private ArrayList<ModeloCarritoEntrada> listadatos;
    private final AdaptadorListaCarrito.OnNoteListener mOnNoteListener;

    public AdaptadorListaCarrito(ArrayList<ModeloCarritoEntrada> listadatos, OnNoteListener onNoteListener) {
        this.listadatos = listadatos;
        this.mOnNoteListener = onNoteListener;
    }

    @NonNull
    @Override
    public AdaptadorListaCarrito.ViewHolderTraspasotres onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tarjeta_mercancia_entradas, parent, false);
        return new AdaptadorListaCarrito.ViewHolderTraspasotres(view, mOnNoteListener);

    }

    @Override
    public void onBindViewHolder(@NonNull AdaptadorListaCarrito.ViewHolderTraspasotres holder, int position) {
        holder.nombrep.setText(listadatos.get(position).getNombre());
        // Shows the line's importe, formatted as money, rather than a unit cost.
        holder.costopr.setText(Herramientas.StringFormatterMoney(listadatos.get(position).getImporte()));
        holder.cantidad.setText(Herramientas.StringFormatterNumber(listadatos.get(position).getCantidad()));
    }

    @Override
    public int getItemCount() {
        return listadatos.size();
    }


    public class ViewHolderTraspasotres extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nombrep, costopr, cantidad;
        OnNoteListener onNoteListener;

        public ViewHolderTraspasotres(@NonNull View itemView, OnNoteListener onNoteListener) {
            super(itemView);
            nombrep = itemView.findViewById(R.id.descripcion1);
            costopr = itemView.findViewById(R.id.costpro1);
            cantidad = itemView.findViewById(R.id.cantidad);
            this.onNoteListener = onNoteListener;
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the item is tapped while
            // its position is unknown, so the listener should check for it.
            onNoteListener.onNoteClick(getAdapterPosition());
        }
    }

    public interface OnNoteListener {
        void onNoteClick(int position);
    }
}
