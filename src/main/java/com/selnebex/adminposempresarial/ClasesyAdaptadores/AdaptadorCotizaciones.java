/*
 * Shows quotation products as rows with an image, a description and a price, and reports taps to a
 * productosListener by adapter position. Images are fetched with Glide from the value returned by
 * getImagen, and a fallback drawable is shown when loading fails. The adapter extends the raw
 * RecyclerView.Adapter, so binding casts each holder back to Holder. That cast works because
 * onCreateViewHolder creates only that type.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnebex.adminposempresarial.R;

import java.util.ArrayList;

public class AdaptadorCotizaciones extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<ProductosCotizacion> listProductos;
    private productosListener listenerProductos;

    public interface productosListener
    {
        void productosClick (int position);
    }
    public AdaptadorCotizaciones(Context context, ArrayList<ProductosCotizacion> listProductos,productosListener listenerProductos) {
        this.context = context;
        this.listProductos=listProductos;
        this.listenerProductos=listenerProductos;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
       // Inflates with the stored context, no parent and attachToRoot false, so the row is not
       // attached here; RecyclerView attaches it itself.
       View view= LayoutInflater.from(context).inflate(R.layout.lista_cotizaciones_productos,null,false);
        return new Holder(view,listenerProductos);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The record is fetched once and reused for all three views.
        ProductosCotizacion cotizacion = listProductos.get(position);
        Holder holder1= (Holder) holder;
        // Image is always reloaded, bypassing both caches
        Glide.with(context)
                .load(cotizacion.getImagen())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .error(R.drawable.sin_imagen)
                .into(holder1.imagen);
        holder1.nombre.setText(cotizacion.getDescripion());
        // The price is joined to "$" by string concatenation, so a getPrecio value of 12.5 shows
        // as $12.5 with no further formatting.
        holder1.precio.setText("$"+cotizacion.getPrecio());
    }

    @Override
    public int getItemCount() {
        return listProductos.size();
    }

    /**
     * Holder is a static class, so it keeps its own reference to the listener instead of reading
     * the adapter's field.
     */
    public static class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imagen;
        TextView nombre;
        TextView precio;
        productosListener listenerProductos;

        public Holder(@NonNull View itemView, productosListener listenerProductos) {
            super(itemView);
            imagen=itemView.findViewById(R.id.imagen_cardview);
            nombre=itemView.findViewById(R.id.descripcion_cardview);
            precio=itemView.findViewById(R.id.precio_cardview);
            this.listenerProductos=listenerProductos;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listenerProductos.productosClick(getAdapterPosition());
        }
    }
}
