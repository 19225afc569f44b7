/*
 * Shows the transfer cart's ModeloTraspaso lines as cards with name, money-formatted amount and
 * number-formatted quantity. A row tap reports its adapter position to OnNoteListener. The adapter
 * keeps the caller's list by reference, so the owner changes that list and then notifies the
 * adapter.
 */
package com.selnebex.adminposempresarial.Inventario.Traspaso_Almacen;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.Herramientas;

import java.util.ArrayList;

public class AdaptadorListaCarrito extends RecyclerView.Adapter<AdaptadorListaCarrito.ViewHolderTraspasotres>  {
    private final OnNoteListener mOnNoteListener;
    private final ArrayList<ModeloTraspaso> listadatos;

    public AdaptadorListaCarrito(ArrayList<ModeloTraspaso> listadatos, OnNoteListener onnoteListener) {
        // The list is not copied; later changes made by the owner show up once it calls a notify
        // method.
        this.listadatos = listadatos;
        this.mOnNoteListener=onnoteListener;
    }

    @Override
    public ViewHolderTraspasotres onCreateViewHolder(ViewGroup parent, int viewType) {
        View vista= LayoutInflater.from(parent.getContext()).inflate(R.layout.tarjeta_mercancia_entradas,parent,false);
        return new ViewHolderTraspasotres(vista,mOnNoteListener);
    }

    @Override
    public void onBindViewHolder(ViewHolderTraspasotres holder, int position) {
        holder.nombrep.setText(listadatos.get(position).getNombre());
        // The amount goes through the money formatter and the quantity through the number
        // formatter, so the two columns are formatted differently.
        holder.costopr.setText(Herramientas.StringFormatterMoney(listadatos.get(position).getImporte()));
        holder.cantidad.setText(Herramientas.StringFormatterNumber(listadatos.get(position).getCantidad()));
    }

    @Override
    public int getItemCount() {
        return  listadatos.size();
    }

    public class ViewHolderTraspasotres extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView nombrep, costopr, cantidad;
        OnNoteListener onNoteListener;

        public ViewHolderTraspasotres(@NonNull View itemView, OnNoteListener onNoteListener) {
            super(itemView);
            nombrep =itemView.findViewById(R.id.descripcion1);
            costopr=itemView.findViewById(R.id.costpro1);
            cantidad=itemView.findViewById(R.id.cantidad);
            this.onNoteListener=onNoteListener;
            // The whole card is clickable, and each holder sends its clicks to the listener given
            // to the adapter.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is being
            // removed or laid out, and that value is passed on unchanged.
            onNoteListener.onNoteClick(getAdapterPosition());

        }
    }

    public interface OnNoteListener{
        void onNoteClick(int position);
    }
}
