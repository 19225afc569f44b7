/*
 * Shows per-person accounts, one restaurante_cuentas_personas row per element of the caller's
 * list. Each row has a person label and the order contents. A tap on a row is forwarded to the
 * caller's listener with the adapter position and the tapped view.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;

import java.util.ArrayList;

public class Adaptador_CuentasPersonas extends RecyclerView.Adapter{
    private Context context;
    /**
     * Held by reference and read on every bind and count, so the caller must notify the adapter
     * after changing it.
     */
    private ArrayList<CuentasPersonas> listCuentasPersonas;
    private cuentasPersonasListener listenerCuentasPersonas;

    public Adaptador_CuentasPersonas(Context context, ArrayList<CuentasPersonas> listCuentasPersonas, cuentasPersonasListener listenerCuentasPersonas) {
        this.context = context;
        this.listCuentasPersonas = listCuentasPersonas;
        this.listenerCuentasPersonas = listenerCuentasPersonas;
    }

    public interface cuentasPersonasListener {
        /**
         * Called for a row tap with the row view and its adapter position, which is
         * RecyclerView.NO_POSITION (-1) if the holder is not bound.
         */
        void productosClick(int position, View view);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.restaurante_cuentas_personas,null,false);
        return new Holder(view,listenerCuentasPersonas);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CuentasPersonas personas = listCuentasPersonas.get(position);
        // The cast holds because onCreateViewHolder only creates Holder instances for this
        // adapter.
        Holder holderProductos = (Holder) holder;

        // The person value follows a fixed label, so a person value of 2 shows as "Persona: 2".
        holderProductos.persona.setText("Persona: " + personas.getPersona());
        holderProductos.pedido.setText(personas.getContenido());
    }

    @Override
    public int getItemCount() {
        return listCuentasPersonas.size();
    }

    public static class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView persona;
        TextView pedido;
        cuentasPersonasListener listenerCuentasPersonas;

        public Holder(@NonNull View itemView, cuentasPersonasListener cuentasPersonasListener) {
            super(itemView);

            persona = itemView.findViewById(R.id.personas);
            pedido = itemView.findViewById(R.id.pedido);

            listenerCuentasPersonas = cuentasPersonasListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listenerCuentasPersonas.productosClick(getAdapterPosition(),v);
        }
    }
}
