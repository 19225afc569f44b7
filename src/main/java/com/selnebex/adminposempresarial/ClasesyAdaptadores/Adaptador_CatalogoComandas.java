/*
 * Shows a catalogue of products for taking orders, one lista_cotizaciones_productos row per
 * element of the caller's list. Each row has a thumbnail, description and price. A tap on a row
 * reaches the caller's listener with only the adapter position. By contrast, the cart adapter's
 * callback also passes the tapped view.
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

import com.selnebex.adminposempresarial.R;

import java.util.ArrayList;

public class Adaptador_CatalogoComandas extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<CatalogoComandas> listProductos;
    private productosComandaListener listenerProductos;

    public Adaptador_CatalogoComandas(Context context, ArrayList<CatalogoComandas> listProductos, productosComandaListener listenerProductos) {
        this.context = context;
        this.listProductos = listProductos;
        this.listenerProductos = listenerProductos;
    }

    public interface productosComandaListener {
        /**
         * Receives only the row's adapter position and no view.
         */
        void productosClick(int position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lista_cotizaciones_productos,null,false);
        return new Holder(view,listenerProductos);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CatalogoComandas catalogoComandas = listProductos.get(position);
        Holder productosHolder = (Holder) holder;

        // The thumbnail is set straight from the item's Bitmap with no loading library, so it must
        // already be decoded when the list is built.
        productosHolder.imagen.setImageBitmap(catalogoComandas.getThumbnaill());
        productosHolder.nombre.setText(catalogoComandas.getDescripcion());
        // The price text is shown with a dollar sign in front and no number formatting, so a
        // stored "12.5" appears as "$12.5".
        productosHolder.precio.setText("$" + catalogoComandas.getPrecio());
    }

    @Override
    public int getItemCount() {
        return listProductos.size();
    }

    public static class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imagen;
        TextView nombre;
        TextView precio;
        productosComandaListener listenerProductos;

        public Holder(@NonNull View itemView, productosComandaListener productosComandaListener) {
            super(itemView);
            imagen = itemView.findViewById(R.id.imagen_cardview);
            nombre = itemView.findViewById(R.id.descripcion_cardview);
            precio = itemView.findViewById(R.id.precio_cardview);

            listenerProductos = productosComandaListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // If the holder is tapped while not bound to a position, RecyclerView.NO_POSITION (-1)
            // is what gets passed.
            listenerProductos.productosClick(getAdapterPosition());
        }
    }
}
