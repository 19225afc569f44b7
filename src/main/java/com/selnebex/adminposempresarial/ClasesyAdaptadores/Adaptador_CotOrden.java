/*
 * Lists quotation orders, showing each entry's index, state, subject and alias in lista_orden_cot
 * rows from the caller's list. Only the CardView found inside the row gets the click listener, not
 * the row itself. A tap there reports the adapter position to the caller's listener.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;

import java.util.ArrayList;

public class Adaptador_CotOrden extends RecyclerView.Adapter<Adaptador_CotOrden.ViewHolderCot> {
    private ArrayList<insertar_datos_indice> listaOrden;
    private String[] mDataset;
    private cotizacionesListener listenerCotizaciones;

    public Adaptador_CotOrden(ArrayList<insertar_datos_indice> listaOrden, cotizacionesListener listenerCotizaciones) {
        this.listaOrden = listaOrden;
        this.listenerCotizaciones = listenerCotizaciones;
    }

    public interface cotizacionesListener {
        /**
         * Receives the adapter position of the tapped card, which is RecyclerView.NO_POSITION (-1)
         * if the holder was not bound at that moment.
         */
        void CotizacionesOrdenClick(int position);
    }

    @NonNull
    @Override
    public Adaptador_CotOrden.ViewHolderCot onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lista_orden_cot,parent,false);
        return new ViewHolderCot(view,listenerCotizaciones);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderCot holder, int position) {
        holder.Orden.setText(listaOrden.get(position).getIndice());
        holder.Estado.setText(listaOrden.get(position).getEstado());
        holder.Asunto.setText(listaOrden.get(position).getAsunto());
        holder.Alias.setText(listaOrden.get(position).getAlias());
    }

    @Override
    public int getItemCount() {
        return listaOrden.size();
    }

    public static class ViewHolderCot extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView Estado;
        TextView Alias;
        TextView Asunto;
        TextView Orden;
        CardView CardList;
        cotizacionesListener listenerCotizaciones;

        public ViewHolderCot(@NonNull View itemView, cotizacionesListener listenerCotizaciones) {
            super(itemView);
            // The field names do not follow the view ids (Estado reads Tv_Titulo and Orden reads
            // et_Orden), so check both when changing the layout or the bind.
            Estado=itemView.findViewById(R.id.Tv_Titulo);
            Alias=itemView.findViewById(R.id.tv_Alias);
            Asunto=itemView.findViewById(R.id.tv_Asuntos);
            Orden=itemView.findViewById(R.id.et_Orden);
            CardList=itemView.findViewById(R.id.Cardlist);

            this.listenerCotizaciones = listenerCotizaciones;
            // Taps inside the row but outside the Cardlist view do not reach the listener, and the
            // layout must contain Cardlist or this line throws NullPointerException.
            CardList.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listenerCotizaciones.CotizacionesOrdenClick(getAdapterPosition());
        }
    }
}
