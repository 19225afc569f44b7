/*
 * Shows the product catalogue as cards with name, stock value and image. Each bind first shows the
 * product's stored bitmap, then asks Glide to load the image from its path. If that load fails, a
 * placeholder bitmap generated from the product name replaces it. A tap reports the card's adapter
 * position through OnNoteListener.
 */
package com.selnebex.adminposempresarial.Inventario.Entrada_Mercancia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.Productos;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.GenerateImageByDes;

import java.util.ArrayList;

public class AdaptadorListaProductos extends RecyclerView.Adapter<AdaptadorListaProductos.ViewHolderTraspasoproducto> {
    private final ArrayList<Productos> listadatos;
    private final AdaptadorListaProductos.OnNoteListener mOnNoteListener;

    public AdaptadorListaProductos(ArrayList<Productos> listadatos, OnNoteListener onNoteListener) {
        this.listadatos = listadatos;
        this.mOnNoteListener = onNoteListener;
    }




    @NonNull
    @Override
    public ViewHolderTraspasoproducto onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tarjeta_mercancia_productos, parent, false);
        return new ViewHolderTraspasoproducto(view, mOnNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderTraspasoproducto holder, int position) {
        // The product is read once, and its name is captured in a local so the Glide failure
        // callback can use it later.
        Productos producto = listadatos.get(position);
        holder.productosn.setText(producto.getNombre());
        // The second text view shows the product's existencia value.
        holder.costosp.setText(producto.getExistencia());
        // The stored bitmap is shown right away, so the card has an image while Glide loads.
        // Glide's result or the failure placeholder then replaces it.
        holder.imagenProducto.setImageBitmap(producto.getImagen());
        String descripcion = producto.getNombre();
        Context context = holder.itemView.getContext();
        // Caches the decoded resource on disk and keeps the memory cache on. A reused view holder
        // starts a new request for its current product.
        Glide.with(context)
                .load(producto.getRuta())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(false)
                .error(R.drawable.sin_imagen)
                .listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // The colour and the bitmap both come from the product name, so the
                        // placeholder is tied to that name.
                        int color = GenerateImageByDes.generateColorFromString(descripcion);
                        Bitmap textBitmap = GenerateImageByDes.createPlaceholderImage(descripcion, color, context);
                        holder.imagenProducto.setImageBitmap(textBitmap);
                        return true; // El fallo ya se maneja mostrando la imagen generada a partir del nombre.
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide put the loaded drawable into the image view
                        // as usual.
                        return false;
                    }
                })

                .into(holder.imagenProducto);
    }

    @Override
    public int getItemCount() {
        return listadatos.size();
    }


    public class ViewHolderTraspasoproducto extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView productosn, costosp;
        ImageView imagenProducto;
        OnNoteListener onNoteListener;

        public ViewHolderTraspasoproducto(@NonNull View itemView, OnNoteListener onNoteListener) {
            super(itemView);
            productosn = itemView.findViewById(R.id.descripcion1);
            costosp = itemView.findViewById(R.id.costpro1);
            imagenProducto = itemView.findViewById(R.id.imagenProducto);
            this.onNoteListener = onNoteListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position may be NO_POSITION (-1) if the row is tapped while its position is
            // unknown.
            onNoteListener.onNoteClick(getAdapterPosition());
        }
    }


    public interface OnNoteListener {
        void onNoteClick(int posicion);
    }
}
