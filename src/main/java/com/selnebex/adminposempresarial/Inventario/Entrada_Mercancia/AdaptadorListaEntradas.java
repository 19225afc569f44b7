/*
 * Lists recorded merchandise entries, each as a card with date, warehouse, supplier, user,
 * observations and amount. A tap reports the position and the tapped view through
 * Onclick_EntradaMer. The list reference is kept as given, so the owner must notify the adapter
 * after changing it.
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

public class AdaptadorListaEntradas extends RecyclerView.Adapter<AdaptadorListaEntradas.ViewHolderEntradaUno> {
    private final ArrayList<ModeloListaEntradas> listadatos;
    /**
     * Shared by every view holder this adapter creates, so one listener handles taps on all rows.
     */
    private final Onclick_EntradaMer mOnNoteListener;

    public AdaptadorListaEntradas(ArrayList<ModeloListaEntradas> listadatos, Onclick_EntradaMer onNoteListener) {
        this.listadatos = listadatos;
        this.mOnNoteListener = onNoteListener;
    }

    @NonNull
    @Override
    public ViewHolderEntradaUno onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listaentradafragmentuno, parent, false);
        return new ViewHolderEntradaUno(view, mOnNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderEntradaUno holder, int position) {
        holder.fecha.setText(listadatos.get(position).getFecha());
        holder.almacen.setText(listadatos.get(position).getAlmacen());
        // The field named origen displays the supplier.
        holder.origen.setText(listadatos.get(position).getProveedor());
        holder.usuario.setText(listadatos.get(position).getUsuario());
        holder.observacion.setText(listadatos.get(position).getObservaciones());
        // Only the amount is formatted, as money, while the other fields are shown as they come
        // from the model.
        holder.importe.setText(Herramientas.StringFormatterMoney(listadatos.get(position).getImporte()));
    }

    @Override
    public int getItemCount() {

        return listadatos.size();
    }


    public class ViewHolderEntradaUno extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView fecha, almacen, origen, importe, usuario, observacion;
        Onclick_EntradaMer onclick_entradaMer;

        public ViewHolderEntradaUno(@NonNull View itemView, Onclick_EntradaMer onclick_entradaMer) {
            super(itemView);
            fecha = itemView.findViewById(R.id.fechape);
            almacen = itemView.findViewById(R.id.almacenpe);
            origen = itemView.findViewById(R.id.origenpe);
            importe = itemView.findViewById(R.id.impor);
            usuario = itemView.findViewById(R.id.usuariope);
            observacion = itemView.findViewById(R.id.observa);
            this.onclick_entradaMer = onclick_entradaMer;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position can be NO_POSITION (-1) during layout changes, and the tapped card view
            // is passed along with it.
            onclick_entradaMer.onNoteClick(getAdapterPosition(), v);
        }
    }

    /**
     * Unlike the other adapters' listeners, this one also receives the tapped view.
     */
    public interface Onclick_EntradaMer {
        void onNoteClick(int position, View view);
    }
}
