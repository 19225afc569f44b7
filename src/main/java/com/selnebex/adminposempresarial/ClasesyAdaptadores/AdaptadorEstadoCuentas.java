/*
 * Shows datosEstadoCuentas entries, one row per entry, with a client name and a debt amount.
 * onCreateViewHolder inflates listaestadocuentas and caches its views. onBindViewHolder copies the
 * two values from the entry at that position into the row. Rows take no clicks, and the row count
 * is the list's size at the moment RecyclerView asks.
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

public class AdaptadorEstadoCuentas extends RecyclerView.Adapter<AdaptadorEstadoCuentas.ViewHolderEstadoCuentas> {
    ArrayList<datosEstadoCuentas> listaEstado;
    Context context;
    String cliente,adeudo;

    public AdaptadorEstadoCuentas(ArrayList<datosEstadoCuentas> listaEstado, Context context) {
        this.listaEstado = listaEstado;
        this.context = context;
    }



    @NonNull
    @Override
    public ViewHolderEstadoCuentas onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.listaestadocuentas,parent,false);
        return new ViewHolderEstadoCuentas(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderEstadoCuentas holder, int position) {
        // Client and debt are set exactly as the getters return them, with no money formatting
        // applied here.
        holder.cliente.setText(listaEstado.get(position).getCliente());
        holder.adeudo.setText(listaEstado.get(position).getAdeudo());
    }

    @Override
    public int getItemCount() {
        return listaEstado.size();
    }

    /**
     * Caches the two text views and the card view of a row, so binding needs no further lookups.
     */
    public class ViewHolderEstadoCuentas extends RecyclerView.ViewHolder {
        TextView cliente,adeudo;
        CardView cardEstadoCuentas;
        public ViewHolderEstadoCuentas(@NonNull View itemView) {
            super(itemView);
            cliente=itemView.findViewById(R.id.clientecuentas);
            adeudo=itemView.findViewById(R.id.adeudocuentas);
            cardEstadoCuentas=itemView.findViewById(R.id.cardviewEstadoCuentas);

        }
    }
}
