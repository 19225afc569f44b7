/*
 * Shows a list of datosMovimientos entries in a RecyclerView, one row each, with name, cost, IVA,
 * IEPS, quantity and date. RecyclerView calls onCreateViewHolder to inflate a row and cache its
 * six TextViews in a ViewHolderMovimientos, then calls onBindViewHolder to fill those views from
 * the entry at that position. getItemCount limits the positions it asks for. The list is the
 * caller's own object, so after changing it the caller must call one of the adapter's notify
 * methods.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.Herramientas;

import java.util.ArrayList;

public class AdaptadorDetallesMovimiento extends RecyclerView.Adapter<AdaptadorDetallesMovimiento.ViewHolderMovimientos> {
    /**
     * The caller's list, held by reference: row positions index straight into it, and its size is
     * the row count.
     */
    private final ArrayList<datosMovimientos> listadatos;


    public AdaptadorDetallesMovimiento(ArrayList<datosMovimientos> listadatos) {
        this.listadatos = listadatos;
    }



    @NonNull
    @Override
    public ViewHolderMovimientos onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row's layout params resolve against
        // the RecyclerView without adding the row to it yet; RecyclerView attaches the row itself.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.movimientodetalleslista,parent,false);
        return new ViewHolderMovimientos(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderMovimientos holder, int position) {
        holder.nombreM.setText(listadatos.get(position).getNomMovimiento());
        // Cost, IVA and IEPS go through Herramientas.StringFormatterMoney and quantity through
        // StringFormatterNumber. Name and date are shown exactly as the entry returns them.
        holder.costoM.setText(Herramientas.StringFormatterMoney(listadatos.get(position).getCosMovimiento()));
        holder.ivaM.setText(Herramientas.StringFormatterMoney(listadatos.get(position).getIvaMovimiento()));
        holder.iepsM.setText(Herramientas.StringFormatterMoney(listadatos.get(position).getIepsMovimiento()));
        holder.cantidad.setText(Herramientas.StringFormatterNumber(listadatos.get(position).getCanMovimiento()));
        holder.fechaM.setText(listadatos.get(position).getFechaMovimiento());
    }

    @Override
    public int getItemCount() {
        return listadatos.size();
    }

    /**
     * The six findViewById lookups run once per inflated row, so a rebind of a recycled row only
     * sets text.
     */
    public class ViewHolderMovimientos extends RecyclerView.ViewHolder {
        TextView  nombreM,costoM,ivaM,iepsM,cantidad,fechaM;

        public ViewHolderMovimientos(@NonNull View itemView) {
            super(itemView);
            nombreM=itemView.findViewById(R.id.nomMovimiento);
            costoM=itemView.findViewById(R.id.costMovimiento);
            ivaM=itemView.findViewById(R.id.ivaMovimiento);
            iepsM=itemView.findViewById(R.id.iepsMovimiento);
            cantidad=itemView.findViewById(R.id.cantiMovimiento);
            fechaM=itemView.findViewById(R.id.fechaMovimiento);
        }
    }
}
