/*
 * Shows catalogue products (ModeloCatalogo) as cards with description, price, optional tax-free
 * price, an out-of-stock badge and a stock counter abbreviated with "k". Each bind applies the
 * "PrecioSinImpuestos" preference, then reads the row's current binding position from the holder.
 * It loads the product image through Glide only when a non-blank path exists, and otherwise draws
 * a placeholder generated from the description. Taps and long presses are forwarded with the bound
 * model to an OnNoteListener set through setListener, and are ignored until one is set.
 */
package com.selnebex.adminposempresarial.Tienda;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.GenerateImageByDes;
import com.selnebex.adminposempresarial.Utils.Herramientas;

import java.util.List;

public class AdaptadorListaCatalogo extends RecyclerView.Adapter<AdaptadorListaCatalogo.MyViewHolder> {

    private final Context mContext;
    private final List<ModeloCatalogo> mData;

    /**
     * Null until setListener is called. Both click handlers check it at tap time.
     */
    private OnNoteListener onNoteListener;

    public AdaptadorListaCatalogo(Context mContext, List<ModeloCatalogo> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        view = mInflater.inflate(R.layout.cardview_item_catalogo, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        SharedPreferences preferencias = mContext.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);

        final boolean mostrarSinImpuestos = preferencias.getBoolean("PrecioSinImpuestos", false);
        // Visibility is set before the position check, so even a bind that returns early leaves
        // the tax-free view matching the preference.
        if(mostrarSinImpuestos){
            holder.precioSinImpuestos.setVisibility(View.VISIBLE);
        }else {
            holder.precioSinImpuestos.setVisibility(View.GONE);
        }

        // Verificar que la posición sea válida
        int safePosition = holder.getBindingAdapterPosition();
        if (safePosition == RecyclerView.NO_POSITION) {
            return; // Ignorar posiciones inválidas
        }

        // The model is read at the holder's binding position rather than the position argument. A
        // NO_POSITION bind has already returned above, leaving text and image from the holder's
        // previous item.
        ModeloCatalogo modeloCatalogo = mData.get(safePosition);
        // Zero or negative stock counts as out of stock and shows the agotado badge. The card
        // still stays clickable.
        boolean sinExistencias = modeloCatalogo.getExistencia() <= 0;

        double precio=modeloCatalogo.getPrecio();
        double precioSinImpuestos = Herramientas.calcularPrecioSinImpuestos(
                precio,
                modeloCatalogo.getIva(),
                modeloCatalogo.getIeps()
        );

        holder.tv_book_title.setText(modeloCatalogo.getDescripcion());
        holder.tv_book_title.setSelected(true);
        holder.tv_precio.setText(Herramientas.StringFormatterMoney(precio));
        holder.precioSinImpuestos.setText(Herramientas.StringFormatterMoney(precioSinImpuestos));
        holder.agotado.setVisibility(sinExistencias ? View.VISIBLE : View.GONE);

        // Formatear existencia para mostrar
        double existencia = modeloCatalogo.getExistencia();
        String existenciaTexto;
        // Stock from 1000 up to but not including 1000000 is divided by 1000 and suffixed with
        // "k", so 2500 becomes 2.5 before formatting. Below 1000, including zero and negative
        // stock, the number is shown unscaled, and 1000000 or more shows "∞". In the first two
        // cases a trailing ".00" from StringFormatterNumber is cut, so 3000 can read "3k" rather
        // than "3.00k".
        if (existencia >= 1000 && existencia < 1000000) {
            String existenciaFormateada = Herramientas.StringFormatterNumber(existencia / 1000);
            if (existenciaFormateada.endsWith(".00")) {
                existenciaTexto = existenciaFormateada.substring(0, existenciaFormateada.length() - 3) + "k";
            } else {
                existenciaTexto = existenciaFormateada + "k";
            }
        } else if (existencia < 1000) {
            existenciaTexto = Herramientas.StringFormatterNumber(existencia);
            if (existenciaTexto.endsWith(".00")) {
                existenciaTexto = existenciaTexto.substring(0, existenciaTexto.length() - 3);
            }
        } else {
            existenciaTexto = "∞";
        }
        holder.circulo.setText(existenciaTexto);

// Cargar la imagen del producto con Glide
        String rutaImagen = modeloCatalogo.getRutaImagen();
        // A recycled row first drops the load still running for the product it showed before.
        if (holder.imageTarget != null) {
            Glide.with(mContext).clear(holder.imageTarget);
            // Resetting to null matters for the no-path branch below, which starts no load and so
            // leaves nothing for the next bind to clear.
            holder.imageTarget = null;
        }
        if (rutaImagen != null && !rutaImagen.trim().isEmpty()) {
            // The saved target is what the next bind of this holder clears. Results are
            // disk-cached as decoded resources but kept out of the memory cache.
            holder.imageTarget = Glide.with(mContext)
                    .load(rutaImagen)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .skipMemoryCache(true)
                    .error(new ColorDrawable(GenerateImageByDes.generateColorFromString(modeloCatalogo.getDescripcion())))
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            holder.img_book_thumbnail.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // Generar imagen fallback con el color basado en la descripción
                            Bitmap resource = GenerateImageByDes.createPlaceholderImage(
                                    modeloCatalogo.getDescripcion(),
                                    GenerateImageByDes.generateColorFromString(modeloCatalogo.getDescripcion()),
                                    mContext
                            );
                            // This bitmap replaces the error() ColorDrawable, which this target
                            // never shows, so a failed load and a missing path end with the same
                            // kind of generated image.
                            holder.img_book_thumbnail.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            holder.img_book_thumbnail.setImageDrawable(null); // Limpiar
                        }
                    });
        } else {
            // Si no hay URL, generar imagen directamente
            Bitmap resource = GenerateImageByDes.createPlaceholderImage(
                    modeloCatalogo.getDescripcion(),
                    GenerateImageByDes.generateColorFromString(modeloCatalogo.getDescripcion()),
                    mContext
            );
            // Built during the bind itself, so rows without a path show their image at once and
            // start no Glide request.
            holder.img_book_thumbnail.setImageBitmap(resource);
        }
        boolean finalSinExistencias = sinExistencias;
        holder.cardView.setOnClickListener(view -> {
            // The position is re-read at tap time so the listener gets the row's current index.
            // modeloCatalogo and finalSinExistencias are the values captured at bind time.
            int clickPosition = holder.getBindingAdapterPosition();
            if (clickPosition != RecyclerView.NO_POSITION && onNoteListener != null) {
                // The toast only warns, and the click is still forwarded, so the listener decides
                // what to do with an out-of-stock product.
                if (finalSinExistencias) {
                    Toast.makeText(mContext, "No hay existencias de este producto", Toast.LENGTH_SHORT).show();
                }
                onNoteListener.onNoteClick(clickPosition, view, modeloCatalogo);
            }
        });
        holder.cardView.setOnLongClickListener(view -> {
            int clickPosition = holder.getBindingAdapterPosition();
            if (clickPosition != RecyclerView.NO_POSITION && onNoteListener != null) {
                if (finalSinExistencias) {
                    Toast.makeText(mContext, "No hay existencias de este producto", Toast.LENGTH_SHORT).show();
                }
                onNoteListener.onNoteLongClick(clickPosition, view, modeloCatalogo);
            }
            // Returning true consumes the long press even when nothing is forwarded, so no plain
            // click follows it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_precio;
        TextView tv_book_title;
        ImageView img_book_thumbnail;
        CardView cardView;
        Button circulo;
        ImageView agotado;
        TextView precioSinImpuestos;
        /**
         * Target of the image load running for this holder, or null when the last bind started
         * none.
         */
        CustomTarget<Drawable> imageTarget;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_precio = itemView.findViewById(R.id.book_price_id);
            tv_book_title = itemView.findViewById(R.id.book_title_id);
            img_book_thumbnail = itemView.findViewById(R.id.book_img_id);
            cardView = itemView.findViewById(R.id.cardview_id);
            circulo = itemView.findViewById(R.id.circulo);
            agotado = itemView.findViewById(R.id.agotado);
            precioSinImpuestos = itemView.findViewById(R.id.precioSinImpuestos);
        }
    }
    public interface OnNoteListener {
        void onNoteClick(int position, View v, ModeloCatalogo modelo);
        void onNoteLongClick(int position,View v,ModeloCatalogo modelo);
    }
    public void setListener(OnNoteListener onNoteListener) {
        this.onNoteListener = onNoteListener;
    }
}
