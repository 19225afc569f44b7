/*
 * Binds product outflow records into the lista_productos_salida layout, with the same row fields
 * as the entry adapter plus a colored title badge on each row. The badge marks the outflow as a
 * transfer, a cancelled sale, a credit sale or its own origin, chosen in onBindViewHolder from the
 * origin text and the Liquidada code. Click and long-click listeners are copied into each
 * ViewHolder at creation and forwarded with the row position.
 */
package com.selnebex.adminposempresarial.HistorialProductos;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;

import java.util.List;

public class AdaptadorProductosSalida extends RecyclerView.Adapter<AdaptadorProductosSalida.ViewHolder>{
    private final List<ModeloProductosSalida> mData;
    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;

    //Constructor
    public AdaptadorProductosSalida(List<ModeloProductosSalida> data) {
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
        // Reaches only holders created after the call, since onCreateViewHolder passes the current
        // listener to each new ViewHolder.
        this.mClickListener = listener;
    }
    //Listener Largo
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mLongClickListener = listener;
    }

    @NonNull
    @Override
    public AdaptadorProductosSalida.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //inflamos un layout(personalizado) para mostrar cada item
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.lista_productos_salida, parent, false);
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
        // mutate() gives this row's background drawable its own state, so the tint set below does
        // not change other rows that inflate the same background resource. Each branch puts the
        // tinted drawable back on Titulo.
        Drawable wrapperDrawable = holder.Titulo.getBackground().mutate();
        // Origin is checked before Liquidada, so a transfer shows Traspaso whatever its code:
        // origin Traspaso with Liquidada 3 gives an orange Traspaso badge, while origin Venta with
        // Liquidada 3 gives a red Venta Cancelada badge. getOrigen() must not be null.
        if (mData.get(position).getOrigen().equals("Traspaso")) {
            wrapperDrawable.setTint(Color.parseColor("#ff8033"));
            holder.Titulo.setBackground(wrapperDrawable);
            holder.Titulo.setText("Traspaso");
        }else{
            if(mData.get(position).getLiquidada() == 3){
                wrapperDrawable.setTint(Color.parseColor("#ff3643"));
                holder.Titulo.setBackground(wrapperDrawable);
                holder.Titulo.setText("Venta Cancelada");
            }else{
                // Any Liquidada value other than 3 or 0 reaches the last branch, which shows the
                // origin text itself on a blue badge. Each branch sets both text and tint, so a
                // reused holder keeps nothing from its earlier row.
                if(mData.get(position).getLiquidada() == 0){
                    wrapperDrawable.setTint(Color.parseColor("#5BACFF"));
                    holder.Titulo.setBackground(wrapperDrawable);
                    holder.Titulo.setText("Venta a Credito");
                }else{
                    holder.Titulo.setText(mData.get(position).getOrigen());
                    wrapperDrawable.setTint(Color.parseColor("#1689ff"));
                    holder.Titulo.setBackground(wrapperDrawable);
                }
            }
        }

        // Both branches are needed because holders are recycled; a null observation would throw
        // here.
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
        TextView folio, importe, fecha, usuario, cantidad, observaciones, Titulo;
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
            Titulo = itemView. findViewById(R.id.Titulo);
            this.clickListener = clickListener;
            this.longClickListener = longClickListener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(clickListener != null){
                // The position is -1 (NO_POSITION) if the row was removed or the data changed
                // before the next layout.
                clickListener.onItemClick(v,getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press only when a listener is set; otherwise the
            // view handles it normally.
            if(longClickListener != null){
                longClickListener.onItemLongClick(v,getAdapterPosition());
                return true;
            }
            return false;
        }
    }
}
