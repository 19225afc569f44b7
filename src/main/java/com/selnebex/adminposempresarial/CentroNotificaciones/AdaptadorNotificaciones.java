/*
 * Binds a list of notification records to RecyclerView rows that show title, message and
 * timestamp, and passes taps and long presses to two callbacks supplied by the caller. The adapter
 * stores the caller's list reference directly, so the caller changes that list and then notifies
 * the adapter. Each Holder captures both listeners when it is created and reports the row's
 * binding-adapter position, which the caller uses to index back into the same list.
 */
package com.selnebex.adminposempresarial.CentroNotificaciones;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;

import java.util.ArrayList;

public class AdaptadorNotificaciones extends RecyclerView.Adapter<AdaptadorNotificaciones.Holder> {
    /**
     * Shared with the owning screen; getItemCount and onBindViewHolder read it live on every call.
     */
    ArrayList<ModeloNotificaciones> listaNoti;
    private final Context context;
    NotiListener notiListener;
    NotiListenerLong notiListenerLong;
    public AdaptadorNotificaciones(Context  context, ArrayList<ModeloNotificaciones> listaNoti, NotiListener notiListener, NotiListenerLong notiListenerLong) {
        this.context = context;
        this.listaNoti = listaNoti;
        this.notiListener = notiListener;
        this.notiListenerLong = notiListenerLong;
    }

    @NonNull
    @Override
    public AdaptadorNotificaciones.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adaptador_notificaciones,parent,false);
        return new Holder(view,notiListener, notiListenerLong);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.txtTitulo.setText(listaNoti.get(position).getTitulo());
        holder.txtDescripcion.setText(listaNoti.get(position).getMensaje());
        holder.txtFecha.setText(listaNoti.get(position).getFechaHora());
    }

    @Override
    public int getItemCount() {
        return listaNoti.size();
    }

    public static class Holder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView txtTitulo, txtDescripcion, txtFecha;
        NotiListener notiListener;
        NotiListenerLong notiListenerLong;
        public Holder(View itemView, NotiListener notiListener, NotiListenerLong notiListenerLong) {
            super(itemView);
            this.notiListener = notiListener;
            this.notiListenerLong = notiListenerLong;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            txtTitulo = itemView.findViewById(R.id.Titulo);
            txtDescripcion = itemView.findViewById(R.id.Descipcion);
            txtFecha = itemView.findViewById(R.id.hora);
        }


        @Override
        public void onClick(View view) {
            // getBindingAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is being
            // removed or before layout, so the listener has to tolerate that value.
            notiListener.notiClick(getBindingAdapterPosition(),view);
        }

        @Override
        public boolean onLongClick(View v) {
            notiListenerLong.notiClickLong(getBindingAdapterPosition(), v);
            // Returning true consumes the long press so the ordinary click does not also fire.
            return true;
        }
    }

    /**
     * Tap callback: gets the row position and the tapped view, which the caller can use as a popup
     * anchor.
     */
    public interface NotiListener{
        void notiClick(int position, View v);
    }
    public interface NotiListenerLong{
        void notiClickLong(int position, View v);
    }
}
