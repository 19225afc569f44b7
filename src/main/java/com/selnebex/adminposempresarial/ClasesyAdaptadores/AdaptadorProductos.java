/*
 * Shows product records in a RecyclerView, one tarjeta_productos card per element of the caller's
 * list. Each bind loads the product image with Glide and, when that load fails, draws a
 * placeholder built from the product name instead. The enabled flag given at construction sets
 * which action buttons every card shows. A static permission value, read when each holder is
 * created, decides whether the options panel appears. Button taps go back to the caller through
 * the three-method callback interface, along with the bound position.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.selnebex.adminposempresarial.Admin_Menu;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.GenerateImageByDes;

import java.util.ArrayList;

public class AdaptadorProductos extends RecyclerView.Adapter{

    private final Context context;
    /**
     * Kept by reference, not copied, so the caller must notify the adapter after changing the list
     * for the cards to follow.
     */
    private final ArrayList<Productos> listProductos;
    /**
     * Fixed for the adapter's lifetime: each holder reads it once in its constructor, so showing
     * the other state takes a different adapter, not a rebind.
     */
    private final boolean habilitado;
    private final IAdaptadorProductosPaquetes iAdaptadorProductosPaquetes;

    public AdaptadorProductos(Context context, ArrayList<Productos> list,boolean vBHabilitado, IAdaptadorProductosPaquetes iAdaptadorProductosPaquetes) {
        this.context = context;
        this.listProductos = list;
        this.habilitado = vBHabilitado;
        this.iAdaptadorProductosPaquetes = iAdaptadorProductosPaquetes;
    }

    /**
     * Callbacks for the three card buttons; each receives the position captured at bind time and
     * the view that was tapped.
     */
    public interface IAdaptadorProductosPaquetes{
        void editar(int position, View view);
        void inhabilitar(int position, View view);
        void historial(int position, View view);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.tarjeta_productos,parent,false);
        // The enabled flag goes to the holder so its button layout is set once at creation rather
        // than on each bind.
        return new HolderProductos(view, habilitado);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Productos productos = listProductos.get(position);
        // The cast holds because onCreateViewHolder only ever creates HolderProductos for this
        // adapter.
        HolderProductos holderProductos = (HolderProductos) holder;

        // With both disk and memory caching off, each bind fetches the image from its path again;
        // sin_imagen is the error drawable Glide would use if the listener did not handle
        // failures.
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(productos.getRuta())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .error(R.drawable.sin_imagen);

        requestBuilder.listener(new RequestListener<Drawable>() {
            // Returning true marks the failure as handled, so Glide does not set the error
            // drawable on the target and the name-based placeholder stays in the ImageView.
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                String nombre = productos.getNombre();

                // Genera un color a partir del nombre
                int color = GenerateImageByDes.generateColorFromString(nombre);

                // Genera una imagen placeholder a partir del nombre y el color
                Bitmap placeholderImage = GenerateImageByDes.createPlaceholderImage(nombre, color, context);

                // Establece la imagen placeholder en el ImageView
                holderProductos.imagen.setImageBitmap(placeholderImage);
                return true;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Returning false lets Glide put the loaded drawable into the ImageView as usual.
                return false;
            }
        }).into(holderProductos.imagen);


        holderProductos.nombre.setText(productos.getNombre());
        // A TextView only runs marquee scrolling while it is selected, so this lets a long name
        // scroll when the layout uses marquee ellipsizing.
        holderProductos.nombre.setSelected(true);
        holderProductos.marca.setText(productos.getMarca());
        holderProductos.proveedor.setText(productos.getProveedor());
        holderProductos.existencias.setText(productos.getExistencia());
        holderProductos.precio.setText(productos.getPrecio());
        holderProductos.codigoBarras.setText(productos.getCodigoBarras());

        // Each lambda uses the position passed to this bind, not one read at click time, so the
        // list must be rebound after items move for the callbacks to match.
        holderProductos.btnActualizar.setOnClickListener(v -> iAdaptadorProductosPaquetes.editar(position,v));

        holderProductos.btnInhabilitar.setOnClickListener(v -> iAdaptadorProductosPaquetes.inhabilitar(position,v));

        holderProductos.btnHistorial.setOnClickListener(v -> iAdaptadorProductosPaquetes.historial(position,v));
    }

    @Override
    public int getItemCount() {
        return listProductos.size();
    }

    public class HolderProductos extends RecyclerView.ViewHolder{
        Context context;
        ImageView imagen;
        TextView nombre;
        TextView marca;
        TextView proveedor;
        TextView existencias;
        TextView precio;
        TextView codigoBarras;
        LinearLayout btnActualizar;
        LinearLayout btnHistorial;
        LinearLayout btnInhabilitar;
        LinearLayout Opciones;
        ImageView imgImagen;
        TextView txtTexto;
        public HolderProductos(@NonNull View itemView, boolean habilitado) {
            super(itemView);
            context = itemView.getContext();
            imagen = itemView.findViewById(R.id.imagen_productos2);
            nombre = itemView.findViewById(R.id.nombre2);
            marca = itemView.findViewById(R.id.Marca2);
            proveedor = itemView.findViewById(R.id.Proveedor2);
            existencias = itemView.findViewById(R.id.Existencia2);
            precio = itemView.findViewById(R.id.precio2);
            codigoBarras = itemView.findViewById(R.id.codigoBarras);
            btnActualizar = itemView.findViewById(R.id.btnActualizar);
            btnHistorial = itemView.findViewById(R.id.btnHistorial);
            btnInhabilitar = itemView.findViewById(R.id.btnInhabilitar);
            Opciones = itemView.findViewById(R.id.Opciones);
            imgImagen = itemView.findViewById(R.id.imgImagen);
            txtTexto = itemView.findViewById(R.id.txtTexto);

            // The options panel is visible only when the static value is the string "1" or "7". It
            // is read when the holder is created, so a later change affects only new holders.
            if (Admin_Menu.permiso_aux.equals("1") || Admin_Menu.permiso_aux.equals("7")) {
                Opciones.setVisibility(View.VISIBLE);
            }else {
                Opciones.setVisibility(View.GONE);
            }

            // A disabled list keeps only the toggle button, labelled Habilitar with the eye icon;
            // an enabled list shows edit and history and labels the toggle Inhabilitar.
            if (!habilitado){
                btnActualizar.setVisibility(View.GONE);
                btnHistorial.setVisibility(View.GONE);
                imgImagen.setImageResource(R.drawable.ic_eye_1);
                txtTexto.setText("Habilitar");
            }else {
                btnActualizar.setVisibility(View.VISIBLE);
                btnHistorial.setVisibility(View.VISIBLE);
                imgImagen.setImageResource(R.drawable.ic_hide);
                txtTexto.setText("Inhabilitar");
            }

            itemView.setOnClickListener(view -> {});
        }
    }
}
