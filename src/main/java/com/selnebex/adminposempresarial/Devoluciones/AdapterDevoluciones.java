/*
 * Shows the lines of a searched sale in a RecyclerView, one card per ModeloDevoluciones with its
 * description, formatted quantity, formatted amount and line number. Tapping a card reports its
 * adapter position to the OnNoteListener, which ActivityDevoluciones implements to open the return
 * dialog.
 */
package com.selnebex.adminposempresarial.Devoluciones;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.Herramientas;

import java.util.ArrayList;

public class AdapterDevoluciones extends RecyclerView.Adapter <AdapterDevoluciones.ViewHolderDevoluciones>{
    /**
     * Holds the list reference passed in; binding and getItemCount read it directly.
     */
    private final ArrayList<ModeloDevoluciones> listadevoluciones;
    private  OnNoteListener mOnNoteListener;


    public AdapterDevoluciones(ArrayList<ModeloDevoluciones> listadevoluciones,OnNoteListener onNoteListener) {
        this.listadevoluciones = listadevoluciones;
        this.mOnNoteListener = onNoteListener;



    }

    @NonNull
    @Override
    public ViewHolderDevoluciones onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tarjeta_devoluciones, null, false);
        return new ViewHolderDevoluciones(view,mOnNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderDevoluciones holder, int position) {
        holder.descripcion.setText(listadevoluciones.get(position).getNombre());
        holder.cantidad.setText(Herramientas.StringFormatterNumber(listadevoluciones.get(position).getCantidad()));
        holder.importe.setText(Herramientas.StringFormatterMoney(listadevoluciones.get(position).getImporte()));
        holder.renglon.setText(""+listadevoluciones.get(position).getRenglon());
        // The listener is reset on every bind, so a recycled holder reports the position of the
        // row it now shows.
        holder.linearLayout.setOnClickListener(v ->holder.onNoteListener.onNoteClick(position));


    }

    @Override
    public int getItemCount() {
        return listadevoluciones.size();
    }
    public class ViewHolderDevoluciones extends  RecyclerView.ViewHolder {
        TextView descripcion, cantidad, importe, renglon;
        RelativeLayout linearLayout;
        /**
         * Taken when the holder is created, so setmOnNoteListener reaches only holders created
         * after the call; the activity calls it before attaching the adapter.
         */
        OnNoteListener onNoteListener;
        public ViewHolderDevoluciones( View itemView,OnNoteListener onNoteListener) {
            super(itemView);
            descripcion = itemView.findViewById(R.id.tvdescripcion1);
            cantidad = itemView.findViewById(R.id.tvcantidad1);
            importe = itemView.findViewById(R.id.tvimporte1);
            renglon  = itemView.findViewById(R.id.tvRenglon1);
            linearLayout = itemView.findViewById(R.id.linearLayoutD1);
            this.onNoteListener = onNoteListener;

        }

    }
    /**
     * Receives the adapter position of a tapped row.
     */
    public interface OnNoteListener {
         void onNoteClick(int position);
    }

    /**
     * Replaces the listener that onCreateViewHolder hands to new holders.
     */
    public void setmOnNoteListener(OnNoteListener mOnNoteListener) {
        this.mOnNoteListener = mOnNoteListener;
    }

}
