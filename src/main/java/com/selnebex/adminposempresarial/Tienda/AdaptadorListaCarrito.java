/*
 * Lists cart items (ModeloCarrito) as cards with title, quantity, unit price and line total,
 * optionally adding tax-free amounts and a struck-through pre-discount price. Each bind reads the
 * "PrecioSinImpuestos" flag from the "usuarioPreferencias" shared preferences to decide whether
 * the tax-free rows appear, and hands money formatting and tax removal to Herramientas. Cards
 * whose quantity exceeds stock turn red. Thumbnails load through Glide into a target kept on the
 * holder, with an image generated from the title when the load fails. Card taps go to an
 * OnItemClickListener that can be replaced after construction.
 */
package com.selnebex.adminposempresarial.Tienda;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import java.util.ArrayList;

public class AdaptadorListaCarrito extends RecyclerView.Adapter<AdaptadorListaCarrito.MyViewHolder> {

    private final Context mContext;
    private final ArrayList<ModeloCarrito> mData;

    /**
     * This field is not final so setOnItemClickListener can replace it. The click lambdas read it
     * at tap time, so a replacement also reaches rows that are already bound.
     */
    private OnItemClickListener listener;

    public AdaptadorListaCarrito(Context mContext, ArrayList<ModeloCarrito> mData, OnItemClickListener listener) {
        this.mContext = mContext;
        this.mData = mData;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        view = mInflater.inflate(R.layout.cardview_item_carrito, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The preference is read on every bind and not cached, so a change shows on each row the
        // next time it is bound, for example after notifyDataSetChanged.
        SharedPreferences preferencias = mContext.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);

        final boolean mostrarSinImpuestos = preferencias.getBoolean("PrecioSinImpuestos", false);
        // Both branches set visibility explicitly because holders are recycled and would otherwise
        // keep the state of the item bound before.
        if(mostrarSinImpuestos){
            holder.LLPrecioSinImpuestos.setVisibility(View.VISIBLE);
            holder.LLTotalSinImpuestos.setVisibility(View.VISIBLE);
        }else {
            holder.LLPrecioSinImpuestos.setVisibility(View.GONE);
            holder.LLTotalSinImpuestos.setVisibility(View.GONE);
        }
        holder.tv_book_title.setText(mData.get(position).getTitle());
        holder.tv_book_title.setSelected(true);//animar descripcion
        holder.tv_cantidad.setText(String.valueOf(mData.get(position).getCantidad()));

        double total=mData.get(position).getTotal();
        double precio=mData.get(position).getPrecio();

        holder.tv_total.setText("$" + Herramientas.StringFormatterMoney(total));
        holder.tv_precio.setText("$" + Herramientas.StringFormatterMoney(precio));

        // The tax-free total and price are each derived from the taxed value with the item's own
        // iva and ieps. Their text is set even when the preference hides their rows.
        holder.tv_totalSinImpuestos.setText("$" + Herramientas.StringFormatterMoney(Herramientas.calcularPrecioSinImpuestos(
                total,
                mData.get(position).getIva(),
                mData.get(position).getIeps()
        )));

        holder.tv_precioSinImpuestos.setText("$" + Herramientas.StringFormatterMoney(
                Herramientas.calcularPrecioSinImpuestos(
                precio,
                mData.get(position).getIva(),
                mData.get(position).getIeps()
        )));
        // OR-ing STRIKE_THRU_TEXT_FLAG into the current flags keeps the other paint flags and is
        // harmless when repeated on a recycled view, so these two views always draw struck
        // through.
        holder.precioDescuento.setPaintFlags(holder.precioDescuento.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.totalDescuento.setPaintFlags(holder.totalDescuento.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        if(mData.get(position).getDescuento()>0) {
            holder.precioDescuento.setVisibility(View.VISIBLE);
            holder.totalDescuento.setVisibility(View.VISIBLE);
            holder.precioDescuentoSinImpuestos.setVisibility(View.VISIBLE);
            holder.totalDescuentoSinImpuestos.setVisibility(View.VISIBLE);
            // The discount is added back to the price as a per-unit amount to get the original
            // price. Example: precio 80, descuento 20, cantidad 3 gives a struck 100 and a struck
            // total of 300 beside the real 80 and its line total.
            double tempPrecioConDescuento = mData.get(position).getPrecio()+mData.get(position).getDescuento();
            double tempTotal = mData.get(position).getCantidad() * tempPrecioConDescuento;
            holder.precioDescuento.setText("$" + Herramientas.StringFormatterMoney(tempPrecioConDescuento));
            holder.totalDescuento.setText("$" + Herramientas.StringFormatterMoney(tempTotal));

            holder.precioDescuentoSinImpuestos.setText("$" + Herramientas.StringFormatterMoney(
                    Herramientas.calcularPrecioSinImpuestos(
                            tempPrecioConDescuento,
                            mData.get(position).getIva(),
                            mData.get(position).getIeps()
                    )));
            holder.totalDescuentoSinImpuestos.setText("$" + Herramientas.StringFormatterMoney(
                    Herramientas.calcularPrecioSinImpuestos(
                            tempTotal,
                            mData.get(position).getIva(),
                            mData.get(position).getIeps()
                    )));
        }else{
            holder.precioDescuento.setVisibility(View.GONE);
            holder.totalDescuento.setVisibility(View.GONE);
            holder.precioDescuentoSinImpuestos.setVisibility(View.GONE);
            holder.totalDescuentoSinImpuestos.setVisibility(View.GONE);
        }

        // A quantity above stock paints the card Rojo, for example 5 requested against 3 in stock,
        // while equal counts stay white. The else branch resets cards that were red before
        // recycling.
        if (mData.get(position).getCantidad() > mData.get(position).getExistencia()) {
                holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.Rojo));
            } else {
                holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorBlanco));
            }
        final String titulo = mData.get(position).getTitle();

        // Clearing the holder's previous target before starting a new load keeps a slow earlier
        // request from drawing another item's thumbnail into this recycled row.
        if (holder.thumbnailTarget != null) {
            Glide.with(mContext).clear(holder.thumbnailTarget);
        }
        // Decoded results go to the disk cache (DiskCacheStrategy.RESOURCE) but skip the memory
        // cache, so a rebind re-reads the thumbnail rather than reusing one held in memory.
        holder.thumbnailTarget = Glide.with(mContext)
                .load(mData.get(position).getThumbnail()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).skipMemoryCache(true).error(new ColorDrawable(GenerateImageByDes.generateColorFromString(titulo)))
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        holder.img_book_thumbnail.setImageDrawable(resource);
                    }
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // The errorDrawable from error() is not used here. The row instead gets a
                        // bitmap generated from the title, in the same colour as that
                        // ColorDrawable, since both come from generateColorFromString(titulo).
                        int backgroundColor=GenerateImageByDes.generateColorFromString(titulo);

                        Bitmap resource = GenerateImageByDes.createPlaceholderImage(titulo,backgroundColor,mContext);

                        holder.img_book_thumbnail.setImageBitmap(resource);
                    }
                    // The released image is removed from the view when Glide clears the request.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        holder.img_book_thumbnail.setImageDrawable(placeholder);
                    }
                });



            // The lambda reports the position captured at this bind, so a row shifted by later
            // insertions or removals reports its old index until it is bound again.
            holder.cardView.setOnClickListener(view -> listener.onItemClick(view, position));


    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_precio;
        TextView tv_cantidad;
        TextView tv_total;
        TextView tv_book_title;
        ImageView img_book_thumbnail;
        CardView cardView;
        TextView precioDescuento;
        TextView totalDescuento;
        TextView tv_precioSinImpuestos;
        TextView tv_totalSinImpuestos;
        TextView totalDescuentoSinImpuestos;
        TextView precioDescuentoSinImpuestos;
        LinearLayout LLTotalSinImpuestos;
        LinearLayout LLPrecioSinImpuestos;
        /**
         * Target of the thumbnail load last started for this holder. It is null until the first
         * bind.
         */
        CustomTarget<Drawable> thumbnailTarget;
        public MyViewHolder(View itemView) {
            super(itemView);
            tv_precio = itemView.findViewById(R.id.book_price_id_c);
            tv_cantidad = itemView.findViewById(R.id.book_cantidad_c);
            tv_total = itemView.findViewById(R.id.book_total_c);
            tv_book_title = itemView.findViewById(R.id.book_title_id_c);
            img_book_thumbnail = itemView.findViewById(R.id.book_img_id_c);
            cardView = itemView.findViewById(R.id.cardview_id_c);
            precioDescuento = itemView.findViewById(R.id.precio_descuento);
            totalDescuento = itemView.findViewById(R.id.total_descuento);

            tv_precioSinImpuestos = itemView.findViewById(R.id.book_price_id_cSinImpuestos);
            tv_totalSinImpuestos = itemView.findViewById(R.id.book_total_cSinImpuestos);
            totalDescuentoSinImpuestos = itemView.findViewById(R.id.total_descuentoSinImpuestos);
            precioDescuentoSinImpuestos = itemView.findViewById(R.id.precio_descuentoSinImpuestos);
            LLTotalSinImpuestos = itemView.findViewById(R.id.LLTotalSinImpuestos);
            LLPrecioSinImpuestos = itemView.findViewById(R.id.LLPrecioSinImpuestos);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int pos);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
