/*
 * Lists datosEntradaMercancia records, showing each record's folio and supplier, and reports taps
 * as adapter positions. The Onclick_EntradaMer passed to the constructor is handed to every holder
 * when it is created. Each holder registers itself as its row's click listener and passes
 * getAdapterPosition on to that listener. The caller then maps the position back into the same
 * list it gave the adapter.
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

public class AdaptadorEntradaMercancia extends RecyclerView.Adapter<AdaptadorEntradaMercancia.ViewHolderEntradaMercancia> {
    /**
     * Same list object the caller passed in, so positions reported on click index into it
     * directly.
     */
    ArrayList<datosEntradaMercancia> datosEntradaMercancias;
    Context context;
    private Onclick_EntradaMer mOnNoteListener;

    public AdaptadorEntradaMercancia(ArrayList<datosEntradaMercancia> datosEntradaMercancias, Context context, Onclick_EntradaMer mOnNoteListener) {
        this.datosEntradaMercancias = datosEntradaMercancias;
        this.context = context;
        this.mOnNoteListener = mOnNoteListener;
    }

    @NonNull
        @Override
        public ViewHolderEntradaMercancia onCreateViewHolder (@NonNull ViewGroup parent,int viewType){
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.listaentradamercancia,parent,false);
            return new ViewHolderEntradaMercancia(view,mOnNoteListener);
        }

        @Override
        public void onBindViewHolder (@NonNull ViewHolderEntradaMercancia holder,int position){
            holder.folio.setText(datosEntradaMercancias.get(position).getFolio());
            // getProveedoor is called as spelled on the data class.
            holder.provedor.setText(datosEntradaMercancias.get(position).getProveedoor());
        }

        @Override
        public int getItemCount () {
            return datosEntradaMercancias.size();
        }

        /**
         * Holds the row's views plus the listener; it is the row's own OnClickListener, so one
         * object both caches views and handles clicks.
         */
        public class ViewHolderEntradaMercancia  extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView folio,provedor;
            CardView cardEntradaMercancia;
            Onclick_EntradaMer onclick_entradaMer;

            public ViewHolderEntradaMercancia(@NonNull View itemView, Onclick_EntradaMer onclick_entradaMer) {
                super(itemView);
                folio=itemView.findViewById(R.id.folioentradamercancia);
                provedor=itemView.findViewById(R.id.proveedorRepor);
                cardEntradaMercancia=itemView.findViewById(R.id.cardviewEntradaMercancia);
                this.onclick_entradaMer=onclick_entradaMer;
                // The whole row view is the click target, so a tap anywhere on the inflated item
                // counts.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // getAdapterPosition gives the item's current adapter position, which is
                // RecyclerView.NO_POSITION (-1) while a removal is still pending layout; the value
                // reaches the listener as is.
                onclick_entradaMer.onNoteClick(getAdapterPosition());
            }
        }

        /**
         * Callback for row taps; position is an index into the adapter's list.
         */
        public interface Onclick_EntradaMer{
            void onNoteClick(int position);
        }
    }
