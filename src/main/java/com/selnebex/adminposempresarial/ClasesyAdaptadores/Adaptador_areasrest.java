/*
 * Shows restaurant areas in a RecyclerView, one lista_areas row per datosareasrest item with its
 * area and getModifico text. It passes the tapped row's position to an areasListener that is
 * handed from the adapter to each holder.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;

import java.util.ArrayList;

public class Adaptador_areasrest extends RecyclerView.Adapter<Adaptador_areasrest.ViewHolderAreas> {
    Context context;
    ArrayList<datosareasrest> listaareasrest;
    areasListener listenerAreas;

    public Adaptador_areasrest(ArrayList<datosareasrest> lista, Context context, areasListener listener) {

        this.context = context;
        this.listaareasrest = lista;
        this.listenerAreas = listener;
    }

    public interface areasListener {
        void areasClick(int p);
    }

    @NonNull
    @Override
    public ViewHolderAreas onCreateViewHolder(@NonNull final ViewGroup viewGroup, final int i) {
        // Inflating with the parent and false gives the row the parent's layout params without
        // attaching it, since RecyclerView attaches rows itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lista_areas, viewGroup, false);
        return new ViewHolderAreas(view, listenerAreas);
    }

    @Override
    public void onBindViewHolder(@NonNull Adaptador_areasrest.ViewHolderAreas areas, final int position) {
        areas.modifico.setText(listaareasrest.get(position).getModifico());
        areas.area.setText(listaareasrest.get(position).getArea());
    }

    @Override
    public int getItemCount() {
        return listaareasrest.size();
    }

    /**
     * This is an inner class, not a static one, so each holder belongs to an adapter instance. Its
     * own listenerAreas field shadows the adapter's field of the same name.
     */
    public class ViewHolderAreas extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView area, modifico;
        CardView cardAreas;
        areasListener listenerAreas;

        public ViewHolderAreas(@NonNull View itemView, areasListener listener) {
            super(itemView);
            area = itemView.findViewById(R.id.arearest);
            modifico = itemView.findViewById(R.id.modificorest);
            cardAreas = itemView.findViewById(R.id.cardviewareas);
            listenerAreas = listener;
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The position is read when tapped, so it is current after moves, or
            // RecyclerView.NO_POSITION (-1) for a row with no position. A null listener throws
            // here.
            listenerAreas.areasClick(getAdapterPosition());

        }
    }
}
