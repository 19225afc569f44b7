/*
 * Lists web orders in a RecyclerView, one row per PedidosWeb, and reports taps and long presses on
 * a row to two caller listeners by adapter position. Each holder is inflated from
 * lista_pedidos_web, keeps both listeners and registers itself as the row's click and long-click
 * handler. onBindViewHolder then writes the quantity, description, notes and a two-line user and
 * phone heading into the recycled views.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;

import java.util.ArrayList;

public class Adaptador_Pedidos_Web extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<PedidosWeb> listaPedidos;
    private Pedidos_Web_OnlongListener listener;
    private Pedidos_Web_OnClickListener listenerClick;

    /**
     * The list reference is kept, so rows reflect the caller's later edits once the adapter is
     * notified. Both listeners are passed to each holder and must be non-null when their gesture
     * fires.
     */
    public Adaptador_Pedidos_Web(Context context, ArrayList<PedidosWeb> listaPedidos, Pedidos_Web_OnlongListener listener, Pedidos_Web_OnClickListener clickListener) {
        this.context = context;
        this.listaPedidos = listaPedidos;
        this.listener = listener;
        listenerClick = clickListener;
    }

    public interface Pedidos_Web_OnlongListener {
        void pedidosweb(int pos);
    }

    public interface Pedidos_Web_OnClickListener {
        void pedidoswebnumero(int p);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lista_pedidos_web, null);
        return new Holder(view, listener, listenerClick);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PedidosWeb pedidosWeb = listaPedidos.get(position);
        Holder holder1 = (Holder) holder;

        // Appending a space turns the quantity into a string, so 3 becomes "3 " and setText
        // receives text rather than a number.
        holder1.cantidad.setText(pedidosWeb.getCantidad() + " ");
        holder1.descripcion.setText(pedidosWeb.getDescripcion());
        holder1.observaciones.setText(pedidosWeb.getObservaciones());
        // The heading spans two lines, "Usuario: <user>" and then "Celular: <number>", split by
        // the newline.
        holder1.mesa.setText("Usuario: " + pedidosWeb.getusuario() + "\n"+ "Celular: "+pedidosWeb.getNumero());

    }

    @Override
    public int getItemCount() {
        return listaPedidos.size();
    }

    public static class Holder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {

        TextView mesa, cantidad, descripcion, observaciones;
        Adaptador_Pedidos_Web.Pedidos_Web_OnlongListener listenerLongClick;
        Adaptador_Pedidos_Web.Pedidos_Web_OnClickListener listenerClick;

        public Holder(@NonNull View itemView, Adaptador_Pedidos_Web.Pedidos_Web_OnlongListener listener, Adaptador_Pedidos_Web.Pedidos_Web_OnClickListener clickListener) {
            super(itemView);

            mesa = itemView.findViewById(R.id.mesa);
            cantidad = itemView.findViewById(R.id.cantidad);
            descripcion = itemView.findViewById(R.id.descripcion);
            observaciones = itemView.findViewById(R.id.observaciones);
            listenerLongClick = listener;
            itemView.setOnLongClickListener(this);
            listenerClick = clickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            // The position is read at press time, so it follows moves made since binding. It is
            // RecyclerView.NO_POSITION (-1) if the row has no position.
            listenerLongClick.pedidosweb(getAdapterPosition());
            // Returning true consumes the long press, so releasing the finger does not also run
            // onClick.
            return true;
        }

        @Override
        public void onClick(View v) {
            // Taps go to the second listener, with the same position rule as the long press.
            listenerClick.pedidoswebnumero(getAdapterPosition());
        }
    }
}
