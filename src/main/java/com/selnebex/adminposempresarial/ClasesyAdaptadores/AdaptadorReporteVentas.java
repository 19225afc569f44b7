/*
 * Lists sales report entries, showing each one's user, start and end values from the caller's list
 * in lista_reporte_ventas rows. Each holder receives the caller's listener when it is created and
 * makes the whole row the click target. A tap reports the row's adapter position and the tapped
 * view back to the caller.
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

public class AdaptadorReporteVentas extends RecyclerView.Adapter<AdaptadorReporteVentas.ViewHolderReporteVentas> {

    /**
     * Held by reference and read on every bind and count, so the caller must notify the adapter
     * after changing the list.
     */
    ArrayList<datosReporteVentas> datosReporteVentas;
    Context context;

    private OnClick_ReporteVentas mOnNoteListener;

    public interface OnClick_ReporteVentas{
        void onNoteClick(int position, View view);
    }

    public AdaptadorReporteVentas(ArrayList<datosReporteVentas> datosReporteVentas, Context context, OnClick_ReporteVentas onClick_reporteVentas) {
        this.datosReporteVentas = datosReporteVentas;
        this.context = context;
        this.mOnNoteListener = onClick_reporteVentas;
    }


    @NonNull
    @Override
    public ViewHolderReporteVentas onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lista_reporte_ventas, parent, false);
        return new ViewHolderReporteVentas(view, mOnNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderReporteVentas viewHolderReporteVentas, int position) {
        viewHolderReporteVentas.usuario.setText(datosReporteVentas.get(position).getUsuarioreportev());
        viewHolderReporteVentas.inicio.setText(datosReporteVentas.get(position).getInicioreportev());
        viewHolderReporteVentas.termino.setText(datosReporteVentas.get(position).getTerminoreportev());
    }

    @Override
    public int getItemCount() {
        return datosReporteVentas.size();
    }

    public class ViewHolderReporteVentas extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView usuario, inicio, termino;
        CardView cardReporteVentas;
        OnClick_ReporteVentas onClick_reporteVentas;

        public ViewHolderReporteVentas(@NonNull View itemView, OnClick_ReporteVentas onClick_reporteVentas) {
            super(itemView);

            usuario = itemView.findViewById(R.id.usuarioreporteventas);
            inicio = itemView.findViewById(R.id.inicioreporteventas);
            termino = itemView.findViewById(R.id.terminoreporteventas);
            cardReporteVentas = itemView.findViewById(R.id.cardviewReporteVentas);

            this.onClick_reporteVentas = onClick_reporteVentas;

            // Registering the holder itself as the row's click listener sends every tap on the row
            // through onClick below.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is not
            // bound to a position, for example during a pending layout update, and that value is
            // passed on unchanged.
            onClick_reporteVentas.onNoteClick(getAdapterPosition(), view);
        }
    }
}
