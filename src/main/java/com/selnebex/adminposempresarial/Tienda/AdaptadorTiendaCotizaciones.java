/*
 * Shows a list of saved quotations as rows of the listatiendacotizaciones layout, one row per
 * ModeloCotizaciones. Each row shows the client, "Cotizacion No." plus the order, the amount in
 * money format and the date, and the subject block appears only when the subject is non-empty.
 * Three click targets report to one OnNoteListener with the row's adapter position and an option
 * string: "vista" for the whole row, "ver" for the view icon and "eliminar" for the delete icon.
 * The list is stored by reference, so later changes to it appear after the adapter is notified.
 */
package com.selnebex.adminposempresarial.Tienda;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.Herramientas;

import java.util.ArrayList;

public class AdaptadorTiendaCotizaciones extends RecyclerView.Adapter<AdaptadorTiendaCotizaciones.ViewHolderGastos> {
    private final ArrayList<ModeloCotizaciones> modeloMetodos;
    private final OnNoteListener onNoteListener;

    public AdaptadorTiendaCotizaciones(ArrayList<ModeloCotizaciones> modeloMetodos, OnNoteListener onNoteListener) {
        this.modeloMetodos = modeloMetodos;
        this.onNoteListener = onNoteListener;
    }

    @NonNull
    @Override
    public ViewHolderGastos onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.listatiendacotizaciones, parent, false);
        return new ViewHolderGastos(view, onNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderGastos holder, int position) {
        // The position indexes the list directly, so the list must not shrink between the notify
        // call and binding.
        ModeloCotizaciones cotizacion = modeloMetodos.get(position);
        holder.nombre.setText(cotizacion.getCliente());
        holder.titulo.setText("Cotizacion No. " + cotizacion.getOrden());
        holder.importe.setText(Herramientas.StringFormatterMoney(cotizacion.getImporte()));
        holder.fecha.setText(cotizacion.getFecha());

        // Mostrar el asunto solo si existe
        if (!cotizacion.getAsunto().isEmpty()) {
            holder.LLAsunto.setVisibility(View.VISIBLE);
            holder.asunto.setText(cotizacion.getAsunto());

        } else {
            // Rows are recycled, so the block must be hidden again here; otherwise a row reused
            // from a quotation with a subject would keep showing it.
            holder.LLAsunto.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return modeloMetodos.size();
    }

    public interface OnNoteListener {
        void onNoteClick(int position, String option);
    }

    /**
     * The row click and both icons share one listener and tell their actions apart only by the
     * option string.
     */
    public class ViewHolderGastos extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nombre, titulo, importe, fecha, asunto;
        ImageView ver, eliminar;
        LinearLayout LLAsunto;

        OnNoteListener onNoteListener;

        public ViewHolderGastos(@NonNull View itemView, OnNoteListener onNoteListener) {
            super(itemView);
            this.onNoteListener = onNoteListener;

            nombre = itemView.findViewById(R.id.nombre);
            titulo = itemView.findViewById(R.id.titulo);
            importe = itemView.findViewById(R.id.importe);
            fecha = itemView.findViewById(R.id.fecha);
            asunto = itemView.findViewById(R.id.asunto);
            ver = itemView.findViewById(R.id.ver);
            eliminar = itemView.findViewById(R.id.eliminar);
            LLAsunto = itemView.findViewById(R.id.LLAsunto);

            itemView.setOnClickListener(this);

            // getBindingAdapterPosition() returns NO_POSITION (-1) if the item was removed before
            // the click is handled, and that value reaches the listener unchanged.
            ver.setOnClickListener(v -> onNoteListener.onNoteClick(getBindingAdapterPosition(), "ver"));
            eliminar.setOnClickListener(v -> onNoteListener.onNoteClick(getBindingAdapterPosition(), "eliminar"));
        }

        @Override
        public void onClick(View v) {
            onNoteListener.onNoteClick(getBindingAdapterPosition(), "vista");
        }
    }
}
