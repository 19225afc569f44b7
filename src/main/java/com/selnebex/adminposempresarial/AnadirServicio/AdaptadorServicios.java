/*
 * Binds a list of DeliverModel records to RecyclerView rows from the serviciolist layout, showing
 * each record's name and its Usuario value. The list is read directly on each bind, and taps flow
 * from each view holder to the DeliverListener with the adapter position. Fragment_Anadir_Servicio
 * supplies both the list and the listener and uses that position to index back into the same list.
 */
package com.selnebex.adminposempresarial.AnadirServicio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;

import java.util.ArrayList;

public class AdaptadorServicios extends RecyclerView.Adapter<AdaptadorServicios.ViewHolderDeliver>{

    ArrayList<DeliverModel> Lista;
    Context Context;
    DeliverListener DeliverListener;

    public AdaptadorServicios(ArrayList<DeliverModel> lista, android.content.Context context, DeliverListener deliverListener) {
        Lista = lista;
        Context = context;
        DeliverListener = deliverListener;
    }

    @Override
    public AdaptadorServicios.ViewHolderDeliver onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.serviciolist, parent, false);

        return new AdaptadorServicios.ViewHolderDeliver(view, DeliverListener);
    }

    @Override
    public void onBindViewHolder(AdaptadorServicios.ViewHolderDeliver holder, int position) {
        // Both text fields are set on every bind so recycled rows never show stale values.
        holder.area.setText(Lista.get(position).getDeliverName());
        holder.modifico.setText(Lista.get(position).getUsuario());
    }

    @Override
    public int getItemCount() {
        return Lista.size();
    }

    public interface DeliverListener{
        void DeliverClick(int position, View view);
    }

    public static class ViewHolderDeliver extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView area;
        TextView modifico;
        CardView cardAreas;
        AdaptadorServicios.DeliverListener listener;

        public ViewHolderDeliver(View itemView, AdaptadorServicios.DeliverListener listener) {
            super(itemView);
            area = itemView.findViewById(R.id.arearest);
            modifico = itemView.findViewById(R.id.modificorest);
            cardAreas = itemView.findViewById(R.id.cardviewareas);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener gets the position at tap time and uses it to index Lista directly, so
            // the list and the adapter must stay in step.
            listener.DeliverClick(getAdapterPosition(),v);
        }
    }
}
