package com.selnebex.adminposempresarial.Menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;

import java.util.ArrayList;

/**
 * Shortcut tiles of the main menu (icon and title). A tap reports the tile's position to the
 * OnNoteListener, which opens the tile's activity.
 */
public class AdaptadorAccesosDirectos extends RecyclerView.Adapter<AdaptadorAccesosDirectos.ViewHolderAccesos> {

    /**
     * The caller's list, held without a copy: the caller fills it and calls notifyDataSetChanged.
     */
    private final ArrayList<ModeloAccesos> modeloAccesos;
    private final OnNoteListener onNoteListener;

    public AdaptadorAccesosDirectos(ArrayList<ModeloAccesos> modeloAccesos, OnNoteListener onNoteListener) {
        this.modeloAccesos = modeloAccesos;
        this.onNoteListener = onNoteListener;
    }

    @NonNull
    @Override
    public ViewHolderAccesos onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lista_accesos_directos, parent, false);
        return new ViewHolderAccesos(view, onNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderAccesos holder, int position) {
        ModeloAccesos acceso = modeloAccesos.get(position);
        holder.icono.setImageResource(acceso.getIcono());
        holder.titulo.setText(acceso.getTitulo());
    }

    @Override
    public int getItemCount() {
        return modeloAccesos.size();
    }

    public static class ViewHolderAccesos extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icono;
        final TextView titulo;
        private final OnNoteListener onNoteListener;

        public ViewHolderAccesos(@NonNull View itemView, OnNoteListener onNoteListener) {
            super(itemView);
            icono = itemView.findViewById(R.id.iconoAcceso);
            titulo = itemView.findViewById(R.id.tituloAcceso);
            this.onNoteListener = onNoteListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getBindingAdapterPosition();
            // A tile removed while the tap was in flight has no position.
            if (position != RecyclerView.NO_POSITION) {
                onNoteListener.onNoteClick(position);
            }
        }
    }

    /**
     * Receives the adapter position of the tapped tile.
     */
    public interface OnNoteListener {
        void onNoteClick(int position);
    }
}
