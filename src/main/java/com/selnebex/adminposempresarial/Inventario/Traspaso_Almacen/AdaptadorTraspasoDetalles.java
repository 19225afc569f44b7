/*
 * Shows the detail lines of a single transfer as ModeloTraspasoDetalles rows with product name,
 * money-formatted amount, origin, destination and number-formatted quantity. The rows are
 * display-only, with no click handling. The list is held by reference, so the owner must notify
 * the adapter after it changes the list.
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

public class AdaptadorTraspasoDetalles extends RecyclerView.Adapter<AdaptadorTraspasoDetalles.HolderViewAdaptadorTraspasoDetalles> {

    private final ArrayList<ModeloTraspasoDetalles> listadatos;

    public AdaptadorTraspasoDetalles(ArrayList<ModeloTraspasoDetalles> listadatos) {
        this.listadatos = listadatos;
    }
    @NonNull
    @Override
    public HolderViewAdaptadorTraspasoDetalles onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View vista= LayoutInflater.from(parent.getContext()).inflate(R.layout.listatraspasodetalles,parent,false);
        return new HolderViewAdaptadorTraspasoDetalles(vista);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderViewAdaptadorTraspasoDetalles holder, int position) {
        holder.nomD.setText(listadatos.get(position).getNombre());
        // The amount uses the money formatter and the quantity uses the number formatter, matching
        // the cart adapter's rows.
        holder.importeD.setText(Herramientas.StringFormatterMoney(listadatos.get(position).getImporte()));
        holder.origenD.setText(listadatos.get(position).getOrigen());
        holder.destinoD.setText(listadatos.get(position).getDestino());
        holder.cantidadD.setText(Herramientas.StringFormatterNumber(listadatos.get(position).getCantidad()));
    }

    @Override
    public int getItemCount() {
        return listadatos.size();
    }

    /**
     * Looks up the five TextViews once per inflated row, so that onBindViewHolder only sets their
     * text.
     */
    public class HolderViewAdaptadorTraspasoDetalles extends RecyclerView.ViewHolder {
        TextView nomD, importeD, cantidadD,origenD,destinoD;
        public HolderViewAdaptadorTraspasoDetalles(@NonNull View itemView) {
            super(itemView);
            nomD=itemView.findViewById(R.id.nomD);
            importeD=itemView.findViewById(R.id.importeD);
            origenD=itemView.findViewById(R.id.origenD);
            destinoD=itemView.findViewById(R.id.destinoD);
            cantidadD=itemView.findViewById(R.id.cantidadD);
        }
    }
}
