/*
 * Shows the items of a ModeloCarrito list as cart cards with a thumbnail, title, price, quantity
 * and total. onCreateViewHolder builds a Holder that forwards card taps to the productosListener
 * given to the constructor. onBindViewHolder fills the Holder from the item at the bound position.
 * Thumbnails are fetched as bitmaps through Glide and written back into the model with setImagen,
 * so the list items hold the last image each row showed. An item with no image gets the sin_imagen
 * drawable.
 */
package com.selnebex.adminposempresarial.Tienda;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.selnebex.adminposempresarial.R;

import java.util.ArrayList;

/**
 * Declared on the raw RecyclerView.Adapter type, so onBindViewHolder receives a plain ViewHolder
 * and casts it. The cast holds because onCreateViewHolder only ever returns Holder.
 */
public class AdaptadorCarritoCotizaciones extends RecyclerView.Adapter {
    private final Context context;
    /**
     * The constructor stores the caller's list reference, and getItemCount and every bind read it
     * directly, so callers that change the list must notify the adapter.
     */
    private final ArrayList<ModeloCarrito>modeloCarrito;
    private final productosListener listenerProductos;


    public AdaptadorCarritoCotizaciones(Context context, ArrayList<ModeloCarrito>modeloCarrito, productosListener listenerProductos){
        this.context=context;
        this.modeloCarrito =modeloCarrito;
        this.listenerProductos =listenerProductos;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.cardview_item_carrito, parent,false);
        return new Holder(view,listenerProductos);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ModeloCarrito modeloTiendas = modeloCarrito.get(position);
       Holder holder1 = (Holder)holder;

        // Both Glide's disk and memory caches are skipped, so every bind reloads the thumbnail.
        // The decoded bitmap is stored in the model so the row can show it immediately on a later
        // bind. The holder's previous load is cleared first (onLoadCleared gives that row's model
        // sin_imagen), so a late answer for that row cannot show its image here.
        if (holder1.target != null) {
            Glide.with(context).clear(holder1.target);
        }
        holder1.target = Glide.with(context)
                .asBitmap()
                .load(modeloTiendas.getThumbnail())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .error(R.drawable.sin_imagen)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // The bitmap is stored in the model captured at bind time, so the list may
                        // have changed by the time the load finishes.
                        modeloTiendas.setImagen(resource);
                        holder1.imagen.setImageBitmap(modeloTiendas.getImagen());

                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        modeloTiendas.setImagen(BitmapFactory.decodeResource(context.getResources(), R.drawable.sin_imagen));
                        holder1.imagen.setImageBitmap(modeloTiendas.getImagen());
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // On failure the decoded sin_imagen bitmap is stored in the model and
                        // shown, and errorDrawable is not used, so the model still ends up holding
                        // a Bitmap.
                        modeloTiendas.setImagen(BitmapFactory.decodeResource(context.getResources(), R.drawable.sin_imagen));
                        holder1.imagen.setImageBitmap(modeloTiendas.getImagen());


                    }
                });
        holder1.titulo.setText(modeloTiendas.getTitle());
        // Price and total are appended to "$" as raw numbers, so they show the value's default
        // string form with no money formatting (a double 12.5 prints as $12.5).
        holder1.precio.setText("$"+modeloTiendas.getPrecio());
        holder1.cantidad.setText(String.valueOf(modeloTiendas.getCantidad()));
        holder1.total.setText("$"+modeloTiendas.getTotal());
        // This runs right after the load is started, so until Glide answers the row shows whatever
        // bitmap the model kept from an earlier bind.
        holder1.imagen.setImageBitmap(modeloCarrito.get(position).getImagen());

        // A model with no stored bitmap yet, such as a new item on its first bind, gets the
        // decoded sin_imagen so the row is not blank while the load runs. A later successful load
        // overwrites it.
        if(modeloCarrito.get(position).getImagen()==null){
            modeloCarrito.get(position).setImagen(BitmapFactory.decodeResource(context.getResources(), R.drawable.sin_imagen));
            holder1.imagen.setImageBitmap(modeloCarrito.get(position).getImagen());
        }


    }



    @Override
    public int getItemCount() {
        return modeloCarrito.size();
    }


    public static class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imagen;
        TextView titulo;
        TextView precio;
        TextView cantidad;
        TextView total;
        productosListener listenerProductos;
        CustomTarget<Bitmap> target;

        public Holder(View itemView, productosListener listenerProductos) {
            super(itemView);
            imagen =itemView.findViewById(R.id.book_img_id_c);
            titulo=itemView.findViewById(R.id.book_title_id_c);
            precio=itemView.findViewById(R.id.book_price_id_c);
            cantidad=itemView.findViewById(R.id.book_cantidad_c);
            total=itemView.findViewById(R.id.book_total_c);

            this.listenerProductos = listenerProductos;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed or the adapter has pending changes, and that value reaches carritoClick
            // unchanged.
            listenerProductos.carritoClick(getAdapterPosition());
        }
    }

    public interface productosListener{
        void carritoClick(int position);

    }
}
