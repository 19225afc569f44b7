/*
 * Feeds a RecyclerView with the invoice lines held in a list of Modelo_Productos_Ventas, inflating
 * one card per line and filling its price, tax and key fields. The adapter keeps the list
 * reference it is given, so changes made elsewhere to that same list appear after a notify call or
 * a fresh setAdapter. Each view holder registers itself as the click handler of its whole card. It
 * forwards the clicked position and view to the listener passed through the adapter's constructor.
 */
package com.selnebex.adminposempresarial.Facturacion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.Adptadorticket;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.Herramientas;

import java.util.ArrayList;

public class Adaptador_Productos extends RecyclerView.Adapter<Adaptador_Productos.MyViewHolder> {
    private Context mContext;
    private Adptadorticket.OnNoteListener mOnNoteListener;
    /**
     * The constructor replaces this initial list with its argument, so the adapter reads the
     * caller's list directly.
     */
    private ArrayList<Modelo_Productos_Ventas> modelo_productos_ventas = new ArrayList<>();
    
    public Adaptador_Productos(Context mContext, ArrayList<Modelo_Productos_Ventas> modelo_productos_ventas, Adptadorticket.OnNoteListener onNoteListener) {
        this.mContext = mContext;
        this.modelo_productos_ventas = modelo_productos_ventas;
        this.mOnNoteListener = onNoteListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the card to the parent itself. The
        // parent is still passed so the card's layout params are resolved against it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.cardview_item_carrito_facturacion, parent, false);
        return new MyViewHolder(view, mOnNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // Amounts with and without IVA are shown side by side. The total and unit price carry IVA;
        // the base amount, the unit price without IVA, the rate and the tax amount are shown
        // separately. Every money field gets a "$" prefix and goes through
        // Herramientas.StringFormatterNumber.
        holder.tv_cantidad.setText(String.valueOf(modelo_productos_ventas.get(position).getCantidad()));
        holder.tv_total.setText("$" + Herramientas.StringFormatterNumber(modelo_productos_ventas.get(position).getImporteconIVA()));
        holder.tv_precio.setText("$" + Herramientas.StringFormatterNumber(String.valueOf(modelo_productos_ventas.get(position).getValorUnitarioconIVA())));
        holder.tv_book_title.setText(modelo_productos_ventas.get(position).getDescripcion());
        holder.cpv.setText(String.valueOf(modelo_productos_ventas.get(position).getClaveProdServ()));
        holder.claveunidad.setText(modelo_productos_ventas.get(position).getClaveUnidad());
        holder.totalsiniva.setText("$" + Herramientas.StringFormatterNumber(modelo_productos_ventas.get(position).getImporte()));
        holder.IVA.setText(modelo_productos_ventas.get(position).getTasaOCuotaTraslado());
        holder.preciounitariosiniva.setText("$" + Herramientas.StringFormatterNumber(modelo_productos_ventas.get(position).getValorUnitario()));
        holder.importeiva.setText("$" + Herramientas.StringFormatterNumber(modelo_productos_ventas.get(position).getImporteTraslado()));
    }

    @Override
    public int getItemCount() {
        return modelo_productos_ventas.size();
    }

    /**
     * Looks up its card's views once, so binding only sets text. It reports taps on the card to
     * the listener it was built with.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tv_book_title, tv_precio, tv_total, tv_cantidad, descripcion, producto,
                claveunidad, preciounitariosiniva, totalsiniva, cpv,
                noident, nopedimento, cuentapredia, unidad, moneda, IVA, importeiva;
        ImageView img_book_thumbnail;
        CardView cardView;
        Adptadorticket.OnNoteListener onNoteListener;

        public MyViewHolder(@NonNull View itemView, Adptadorticket.OnNoteListener onNoteListener) {
            super(itemView);
            this.tv_precio = itemView.findViewById(R.id.book_price_id_c);
            this.tv_cantidad = itemView.findViewById(R.id.book_cantidad_c);
            this.tv_total = itemView.findViewById(R.id.book_total_c);
            this.tv_book_title = itemView.findViewById(R.id.book_title_id_c);
            this.img_book_thumbnail = itemView.findViewById(R.id.book_img_id_c);
            this.cardView = itemView.findViewById(R.id.cardview_id_c);
            this.descripcion = itemView.findViewById(R.id.Descripcion);
            this.producto = itemView.findViewById(R.id.Prodcuto);
            this.claveunidad = itemView.findViewById(R.id.claveunidad);
            this.preciounitariosiniva = itemView.findViewById(R.id.preciounitariosiniva);
            this.totalsiniva = itemView.findViewById(R.id.totalsiniva);
            this.cpv = itemView.findViewById(R.id.claveprodser);
            this.noident = itemView.findViewById(R.id.noidentificacion);
            this.nopedimento = itemView.findViewById(R.id.numeropedimento);
            this.cuentapredia = itemView.findViewById(R.id.cuentapredia);
            this.unidad = itemView.findViewById(R.id.unidad);
            this.moneda = itemView.findViewById(R.id.moneda);
            this.IVA = itemView.findViewById(R.id.iva);
            this.importeiva = itemView.findViewById(R.id.importeiva);
            this.onNoteListener = onNoteListener;
            // The whole card is the click target, so a tap anywhere on it reaches onClick.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the card's place in the list at tap time, not the place it
            // was bound with, so the index matches the shared list after lines are removed and the
            // list is rebound.
            onNoteListener.onNoteClick(getAdapterPosition(),view);
        }
    }

    /**
     * Same single-callback shape as the listener the holder calls. Carrito_Productos implements
     * this interface and hands its method in as a method reference.
     */
    public interface OnNoteListener{
        void onNoteClick(int position, View view);
    }
}
