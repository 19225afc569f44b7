/*
 * Shows customer visit records in a RecyclerView, binding each element's name, date, alias and
 * user into a listavisita row. The adapter holds the caller's list by reference and sets no click
 * handling on the rows.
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

public class AdaptadorVisitasClientes extends RecyclerView.Adapter<AdaptadorVisitasClientes.ViewHoldervisitasclientes>{
    /**
     * Read on every bind and count, so the caller must notify the adapter after changing it;
     * getItemCount calls size on it, so it cannot be null.
     */
    ArrayList<datosvisitasclientes> listadatos;

    public AdaptadorVisitasClientes(ArrayList<datosvisitasclientes> listadatos) {
        this.listadatos = listadatos;
    }
    @NonNull
    @Override
    public ViewHoldervisitasclientes onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.listavisita,parent,false);
        return new ViewHoldervisitasclientes(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHoldervisitasclientes holder, int position) {
        // RecyclerView passes a position from 0 to size minus one, so all four lookups read the
        // same element.
        holder.nombresc.setText(listadatos.get(position).getNombres());
        holder.fechasv.setText(listadatos.get(position).getFechas());
        holder.alias.setText(listadatos.get(position).getAlias());
        holder.usuario.setText(listadatos.get(position).getUsuarios());
    }


    @Override
    public int getItemCount() {
        return listadatos.size();
    }

    public class ViewHoldervisitasclientes extends RecyclerView.ViewHolder{
        TextView fechasv,nombresc,alias, usuario;
        public ViewHoldervisitasclientes(@NonNull View itemView) {
            super(itemView);
            fechasv=itemView.findViewById(R.id.fechavc);
            nombresc=itemView.findViewById(R.id.nombrevc);
            alias=itemView.findViewById(R.id.alias);
            usuario=itemView.findViewById(R.id.usuario);
        }
    }
}
