/*
 * Shows a list of account names in a RecyclerView and reports which row the user tapped. The
 * adapter hands its one ClickVincular callback to every view holder it creates. Each holder
 * registers itself as its row's click listener and forwards the tapped row's adapter position, so
 * the caller looks the account up in the same list it passed in.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;

import java.util.ArrayList;

public class Adap_BusquedaClientes extends RecyclerView.Adapter<Adap_BusquedaClientes.ViewHolderCuentas> {

    ArrayList<Cuentas> listaCuenta;

    ClickVincular listenerclickVincular;

    public Adap_BusquedaClientes(ArrayList<Cuentas> listaCuenta, ClickVincular listenerclickVincular) {
        this.listaCuenta = listaCuenta;
        this.listenerclickVincular = listenerclickVincular;
    }

    public interface ClickVincular
    {
        void ClickVincular (int position);
    }

    @NonNull
    @Override
    public ViewHolderCuentas onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lista_cuenta_vincular,parent,false);
        return new ViewHolderCuentas (view, listenerclickVincular);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderCuentas holder, int position) {
        // Only the name from getNombreUs is bound. The row keeps no other account data, so whoever
        // receives the click must index listaCuenta itself.
        holder.NombreC.setText(listaCuenta.get(position).getNombreUs());
    }

    @Override
    public int getItemCount() {
        return listaCuenta.size();
    }

    public class ViewHolderCuentas extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView NombreC;
        ClickVincular listener_clickVincular;

        public ViewHolderCuentas( @NonNull View itemView, ClickVincular listener_clickVincular) {
            super(itemView);
            this.NombreC = itemView.findViewById(R.id.NombreCuenta);
            this.listener_clickVincular = listener_clickVincular;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            // getAdapterPosition can return RecyclerView.NO_POSITION while the list is being
            // updated, and that value is forwarded as is.
            listener_clickVincular.ClickVincular(getAdapterPosition());
        }
    }
}
