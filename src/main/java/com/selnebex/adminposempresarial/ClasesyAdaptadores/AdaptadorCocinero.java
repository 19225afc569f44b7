/*
 * Lists cooks by name in a RecyclerView and notifies a ClickCocineros callback with the adapter
 * position of the tapped row. The adapter passes its one listener to each holder it creates, and
 * each holder registers itself as its row's click handler.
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

public class AdaptadorCocinero extends RecyclerView.Adapter<AdaptadorCocinero.ViewHolderCocineros> {
    ArrayList<Cocinero> listacocineros;
    Context context;
    ClickCocineros listener;

    public interface ClickCocineros
    {
        void ClickCocineros (int position);
    }
    public AdaptadorCocinero (ArrayList<Cocinero> listacocineros, Context context, ClickCocineros listener)
    {
        this.listacocineros=listacocineros;
        this.context=context;
        this.listener=listener;
    }

    @NonNull
    @Override
    public ViewHolderCocineros onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listacocineros,parent,false);
        return new ViewHolderCocineros( view,listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderCocineros holder, int position) {
        // Only getNombre is shown. The callback receives just a position, so the receiver looks
        // the cook up in its own reference to listacocineros.
        holder.usuario.setText(listacocineros.get(position).getNombre());
    }

    @Override
    public int getItemCount() {
        return listacocineros.size();
    }

    public class ViewHolderCocineros extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView usuario;

        ClickCocineros listener;
        public ViewHolderCocineros(@NonNull View itemView, ClickCocineros listener) {
            super(itemView);
            usuario=itemView.findViewById(R.id.usuariosub);
            this.listener=listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time rather than bind time, so it follows moves of the
            // row. It can be RecyclerView.NO_POSITION while an update is pending.
            listener.ClickCocineros(getAdapterPosition());
        }
    }
}
