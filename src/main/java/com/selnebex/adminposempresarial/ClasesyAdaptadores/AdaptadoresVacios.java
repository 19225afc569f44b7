/*
 * Fills a RecyclerView with plain strings, one listavacios row per entry with its text in the
 * proveedoresvacios view. It has no click handling.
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

public class AdaptadoresVacios extends RecyclerView.Adapter<AdaptadoresVacios.ViewHolderVacios> {

    ArrayList<String> listadatos;

    /**
     * The list is held by reference, so the row count follows its size once the adapter is
     * notified.
     */
    public AdaptadoresVacios(ArrayList<String> listadatos) {
        this.listadatos = listadatos;
    }

    @NonNull
    @Override
    public AdaptadoresVacios.ViewHolderVacios onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listavacios, viewGroup,false);
        return new AdaptadoresVacios.ViewHolderVacios(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdaptadoresVacios.ViewHolderVacios holder, int position) {
        // Each row shows the string at its position unchanged, and a null entry leaves the view
        // empty.
        holder.Vaci.setText(listadatos.get(position));
    }

    @Override
    public int getItemCount() {
        return listadatos.size();
    }

    public  class ViewHolderVacios extends RecyclerView.ViewHolder  {
        TextView Vaci;
        public ViewHolderVacios(@NonNull View itemView) {
            super(itemView);
            Vaci=itemView.findViewById(R.id.proveedoresvacios);
        }
    }
}
