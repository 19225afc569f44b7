/*
 * Shows the list of warehouse transfers as cards with date, origin warehouse, destination
 * warehouse and user. A tap on a card sends both its adapter position and the tapped view to
 * OnNoteListener, so the handler can, for example, anchor UI to that card. The list is held by
 * reference and read on every bind.
 */
package com.selnebex.adminposempresarial.Inventario.Traspaso_Almacen;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;

import java.util.ArrayList;

public class AdaptadorTraspasoLista extends RecyclerView.Adapter<AdaptadorTraspasoLista.ViewHoldertraspasouno>{
    /**
     * Package-private and not final, so classes in this package can reach or replace the list. Any
     * change needs a notify call to show on screen.
     */
    ArrayList<ModeloListaTraspaso> listadatos;
    private final OnNoteListener mOnNoteListener;

    public AdaptadorTraspasoLista(ArrayList<ModeloListaTraspaso> listadatos, OnNoteListener mOnNoteListener) {
        this.listadatos = listadatos;
        this.mOnNoteListener = mOnNoteListener;
    }

    @NonNull
    @Override
    public ViewHoldertraspasouno onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View vista= LayoutInflater.from(parent.getContext()).inflate(R.layout.tarjeta_mercancia,parent,false);
        return new ViewHoldertraspasouno(vista,mOnNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHoldertraspasouno holder, int position) {
        holder.fecha.setText(listadatos.get(position).getFecha());
        holder.origen.setText(listadatos.get(position).getAlmacenOrigen());
        // The view named almacen shows the destination warehouse, while origen shows the origin.
        holder.almacen.setText(listadatos.get(position).getAlmacenDestino());
        holder.usuario.setText(listadatos.get(position).getUsuario());
    }

    @Override
    public int getItemCount() {
        return listadatos.size();
    }

    public class ViewHoldertraspasouno extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView fecha, origen,almacen,usuario;
        OnNoteListener onNoteListener;
        public ViewHoldertraspasouno(@NonNull View itemView, OnNoteListener onNoteListener) {
            super(itemView);
            fecha=itemView.findViewById(R.id.fechap1);
            origen=itemView.findViewById(R.id.origenp1);
            almacen=itemView.findViewById(R.id.almacenp1);
            usuario=itemView.findViewById(R.id.usuariop1);
            this.onNoteListener=onNoteListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position can be RecyclerView.NO_POSITION (-1) during layout changes. The clicked
            // card view is passed along with it.
            onNoteListener.onNoteClick(getAdapterPosition(),view);
        }
    }

    public interface OnNoteListener {
        void onNoteClick(int pos, View view);
    }
}
