/*
 * Binds a list of product movement records into rows of the lista_productos_entrada layout for a
 * RecyclerView. Each row shows folio, date, quantity, amount, user and observations, and hides the
 * observations block when that text is empty. Click and long-click listeners are stored on the
 * adapter and copied into each ViewHolder when it is created, and the holder forwards taps with
 * the row's adapter position.
 */
package com.selnebex.adminposempresarial.HistorialProductos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;

import java.util.List;

public class AdaptadorProductosEntrada extends RecyclerView.Adapter<AdaptadorProductosEntrada.ViewHolder>{
    /**
     * Holds the caller's list by reference, and both the row count and binding read it, so a
     * change to the list appears once the RecyclerView is notified.
     */
    private final List<ModeloProductosSalida> mData;
    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;

    //Constructor
    public AdaptadorProductosEntrada(List<ModeloProductosSalida> data) {
        this.mData = data;
    }

    //Listener normal
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    //Listener largo
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
    //Listener Normal
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Only holders created after this call get the listener, because onCreateViewHolder copies
        // the current value into each new ViewHolder; set it before rows are built.
        this.mClickListener = listener;
    }
    //Listener Largo
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mLongClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //inflamos un layout(personalizado) para mostrar cada item
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.lista_productos_entrada, parent, false);
        return new ViewHolder(view, mClickListener, mLongClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        //obtenemos los datos del objeto segun su posicion y llenamos el layout
        holder.folio.setText(mData.get(position).getCuenta());
        holder.fecha.setText(mData.get(position).getFecha());
        holder.cantidad.setText(mData.get(position).getCantidad());
        holder.importe.setText(mData.get(position).getImporte());
        holder.usuario.setText(mData.get(position).getUsuario());
        holder.observaciones.setText(mData.get(position).getObservaciones());
        // Visibility is set in both branches because holders are reused: a row hidden for an empty
        // observation would stay hidden when rebound to a record that has one. getObservaciones()
        // must not return null, or isEmpty throws.
        if (mData.get(position).getObservaciones().isEmpty()) {
            holder.LLObservaciones.setVisibility(View.GONE);
        }else{
            holder.LLObservaciones.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        //Contamos el numero de datos que tiene el listado
        return mData.size();    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView folio, importe, fecha, usuario, cantidad, observaciones;
        LinearLayout LLObservaciones;
        OnItemClickListener clickListener;
        OnItemLongClickListener longClickListener;

        public ViewHolder(@NonNull View itemView, OnItemClickListener clickListener, OnItemLongClickListener longClickListener) {
            super(itemView);
            //Captura de datos a mostrar
            folio = itemView.findViewById(R.id.folio);
            importe = itemView.findViewById(R.id.importe);
            fecha = itemView.findViewById(R.id.fecha);
            usuario = itemView.findViewById(R.id.usuario);
            cantidad = itemView.findViewById(R.id.cantidad);
            observaciones = itemView.findViewById(R.id.observaciones);
            LLObservaciones = itemView. findViewById(R.id.LLObservaciones);
            this.clickListener = clickListener;
            this.longClickListener = longClickListener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(clickListener != null){
                // getAdapterPosition() is RecyclerView.NO_POSITION (-1) when the row was removed
                // or the data changed before layout ran, so the listener can receive -1.
                clickListener.onItemClick(v,getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // The long press is consumed only when a listener exists; with none, false leaves the
            // event to the view's default handling.
            if(longClickListener != null){
                longClickListener.onItemLongClick(v,getAdapterPosition());
                return true;
            }
            return false;
        }
    }
}
