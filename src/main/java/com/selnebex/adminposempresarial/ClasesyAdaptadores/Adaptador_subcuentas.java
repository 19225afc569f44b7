/*
 * Lists sub-accounts in a RecyclerView, one listasubcuentas row per datossubcuentas item showing
 * its name and password text, and forwards each tap to an OnListener_Cuentas. The listener is
 * handed from the adapter to every holder, which registers itself on the whole row view.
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

public class Adaptador_subcuentas extends RecyclerView.Adapter<Adaptador_subcuentas.ViewHolderSubcuentas> {
    Context context;
    ArrayList<datossubcuentas> listasubucuentas;
    OnListener_Cuentas onListener_cuentas;
    String nombreSubcuenta;

    /**
     * Only the reference to the list is kept, so the caller's later edits show after the adapter
     * is notified.
     */
    public Adaptador_subcuentas(ArrayList<datossubcuentas> lista, Context context, Adaptador_subcuentas.OnListener_Cuentas onListenerCuentas) {
        this.context = context;
        this.listasubucuentas = lista;
        this.onListener_cuentas = onListenerCuentas;

    }

    public interface OnListener_Cuentas {
        /**
         * Receives the row's adapter position and the row view that was tapped.
         */
        void ClickCuentasVin(int p, View view);
    }


    @NonNull
    @Override
    public Adaptador_subcuentas.ViewHolderSubcuentas onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listasubcuentas, viewGroup, false);
        return new Adaptador_subcuentas.ViewHolderSubcuentas(view, onListener_cuentas);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderSubcuentas subcuentas, final int position) {
        // Each bind reads the name and password from the same list entry at position, overwriting
        // whatever the recycled holder showed before.
        subcuentas.nombre.setText(listasubucuentas.get(position).getNombre());
        subcuentas.contraseña.setText(listasubucuentas.get(position).getContraseña());
    }

    @Override
    public int getItemCount() {
        return listasubucuentas.size();
    }

    public class ViewHolderSubcuentas extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nombre, contraseña;
        CardView cardSubucuentas;
        OnListener_Cuentas onListener_cuentas;

        public ViewHolderSubcuentas(@NonNull View itemView, OnListener_Cuentas onListenerCuentas) {
            super(itemView);
            nombre = itemView.findViewById(R.id.usuariosub);
            cardSubucuentas = itemView.findViewById(R.id.cardviewsubucuentas);
            contraseña = itemView.findViewById(R.id.contraseñasub);
            onListener_cuentas = onListenerCuentas;

            itemView.setOnClickListener(this);

        }


        @Override
        public void onClick(View v) {
            // v is the itemView itself, since only that view has this listener. The position is
            // taken at tap time and can be RecyclerView.NO_POSITION (-1).
            onListener_cuentas.ClickCuentasVin(getAdapterPosition(), v);

        }
    }
}
