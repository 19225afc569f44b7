/*
 * Shows a grid of image search results, one URL per cell, loaded with Glide. Tapping a cell passes
 * the Drawable shown in its ImageView at that moment to the OnNoteListener given at construction.
 * The adapter reads the caller's list by reference, so the caller refills that list and then
 * notifies the adapter.
 */
package com.selnebex.adminposempresarial.Registro.Productos.BusquedaImagenes;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnebex.adminposempresarial.R;

import java.util.ArrayList;

public class AdaptadorBusquedaImagen extends RecyclerView.Adapter<AdaptadorBusquedaImagen.ViewHolderGastos> {

    /**
     * Owned by the caller and only read here, by position and size, so its contents must change
     * before any notify call.
     */
    private final ArrayList<String> searchResultUrls;
    private final OnNoteListener onNoteListener;

    public AdaptadorBusquedaImagen(ArrayList<String> searchResultUrls, OnNoteListener onNoteListener) {
        this.searchResultUrls = searchResultUrls;
        this.onNoteListener = onNoteListener;
    }

    public interface OnNoteListener{
        void onNoteClick(Drawable drawableImagen);
    }

    @Override
    public AdaptadorBusquedaImagen.ViewHolderGastos onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        return new ViewHolderGastos(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adaptador_buscar_imagen, viewGroup, false), onNoteListener);
    }

    @Override
    public void onBindViewHolder(AdaptadorBusquedaImagen.ViewHolderGastos viewHolderGastos, final int position) {

        // Disk and memory caching are both off, so each bind downloads the URL again. A failed
        // load shows the sin_imagen placeholder in its place.
        Glide.with(viewHolderGastos.itemView.getContext())
                .load(searchResultUrls.get(position))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .error(R.drawable.sin_imagen)
                .fitCenter()
                .into(viewHolderGastos.imagen);
    }

    @Override
    public int getItemCount() {
        return searchResultUrls.size();
    }

    public class ViewHolderGastos extends RecyclerView.ViewHolder {

        ImageView imagen;
        OnNoteListener onNoteListener;

        public ViewHolderGastos(final View itemView, OnNoteListener onNoteListener) {
            super(itemView);

            imagen = itemView.findViewById(R.id.imagen);

            this.onNoteListener = onNoteListener;

            // Sends whatever drawable the ImageView holds when tapped: the loaded image, the error
            // placeholder, or null if nothing has been set yet. A null listener makes the tap do
            // nothing.
            imagen.setOnClickListener(v -> {
                if(onNoteListener != null){
                    onNoteListener.onNoteClick(imagen.getDrawable());
                }
            });

        }
    }




}
