/*
 * Shows the lines of an order cart, one lista_carrito_comanda row per element of the caller's
 * list. Each row shows a thumbnail, description, quantity, unit price, line total and notes. Each
 * holder gets the caller's listener at creation and forwards taps on the whole row with the
 * adapter position and the tapped view.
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

public class Adaptador_CarritoComanda extends RecyclerView.Adapter{
    private Context context;
    private ArrayList<CarritoComandas> listCarritoComandas;
    private carritoCuentaListener listenerCarritoCuentas;

    public Adaptador_CarritoComanda(Context context, ArrayList<CarritoComandas> listCarritoComandas, carritoCuentaListener listenerCarritoCuentas) {
        this.context = context;
        this.listCarritoComandas = listCarritoComandas;
        this.listenerCarritoCuentas = listenerCarritoCuentas;
    }

    public interface carritoCuentaListener{
        void carritoClick(int position, View view);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lista_carrito_comanda,null,false);
        return new Holder(view,listenerCarritoCuentas);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CarritoComandas carritoComandas = listCarritoComandas.get(position);
        // The cast holds because onCreateViewHolder only creates Holder instances for this
        // adapter.
        Holder carritoHolder = (Holder) holder;
        double cantidad = carritoComandas.getCantidad();
        // The price is stored as text and parsed here; text that is not a number makes parseDouble
        // throw NumberFormatException and the bind fails.
        double precio = Double.parseDouble(carritoComandas.getPrecio());

        carritoHolder.imagen.setImageBitmap(carritoComandas.getThumbnaill());
        carritoHolder.nombre.setText(carritoComandas.getDescripcion());
        // Appending a double to an empty string gives Java's default form, so a quantity of 3
        // shows as "3.0" and a price of 12.5 as "12.5".
        carritoHolder.cantidad.setText(cantidad + "");
        carritoHolder.precio.setText(precio + "");
        // The line total uses two decimals in the default locale: 3.0 times 12.5 gives "37.50", or
        // "37,50" in a locale with a decimal comma.
        carritoHolder.total.setText(String.format("%.2f",cantidad * precio));
        carritoHolder.observaciones.setText(carritoComandas.getObservaciones());
    }

    @Override
    public int getItemCount() {
        return listCarritoComandas.size();
    }

    public static class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView precio;
        TextView cantidad;
        TextView total;
        TextView nombre;
        ImageView imagen;
        TextView observaciones;
        carritoCuentaListener listenerCarritoCuentas;

        public Holder(@NonNull View itemView, carritoCuentaListener carritoCuentaListener) {
            super(itemView);
            precio = itemView.findViewById(R.id.book_price_id_c);
            cantidad = itemView.findViewById(R.id.book_cantidad_c);
            total = itemView.findViewById(R.id.book_total_c);
            nombre = itemView.findViewById(R.id.book_title_id_c);
            imagen = itemView.findViewById(R.id.book_img_id_c);
            observaciones = itemView.findViewById(R.id.observacion);

            listenerCarritoCuentas = carritoCuentaListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the holder is not
            // bound, and the value reaches the listener unchanged.
            listenerCarritoCuentas.carritoClick(getAdapterPosition(),v);
        }
    }
}
