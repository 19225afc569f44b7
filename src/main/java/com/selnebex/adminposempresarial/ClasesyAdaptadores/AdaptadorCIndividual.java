/*
 * Binds a list of datosEstadosCIndividual records into RecyclerView rows that each show a folio, a
 * date and an amount owed. Rows have no click handling. The adapter only reads the list it was
 * given, by position, and never changes it.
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

public class AdaptadorCIndividual extends RecyclerView.Adapter<AdaptadorCIndividual.ViewHolderAdaptadorIndividual>{
   /**
    * The constructor keeps the caller's list reference, so changes the caller makes appear only
    * after the caller notifies the adapter.
    */
   ArrayList<datosEstadosCIndividual> datosEstadosCIndividuals;
   Context context;
    public AdaptadorCIndividual(ArrayList<datosEstadosCIndividual> datosEstadosCIndividuals, Context context)
    {
        this.datosEstadosCIndividuals=datosEstadosCIndividuals;
        this.context=context;
    }

    @NonNull
    @Override
    public ViewHolderAdaptadorIndividual onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.listaestadocindividual,parent,false);
        return new ViewHolderAdaptadorIndividual(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderAdaptadorIndividual holder, int position) {
        // All three text views are filled from the same record at this position, so a row always
        // shows one record's folio, date and debt together.
        holder.folio.setText(datosEstadosCIndividuals.get(position).getFolio());
        holder.fecha.setText(datosEstadosCIndividuals.get(position).getFecha());
        holder.adeudo.setText(datosEstadosCIndividuals.get(position).getAdeudo());

    }

    @Override
    public int getItemCount() {
        return datosEstadosCIndividuals.size();
    }

    public class ViewHolderAdaptadorIndividual extends RecyclerView.ViewHolder
    {
        TextView fecha,folio,adeudo;
        CardView cardEstadoIndividual;
        /**
         * The views are looked up once per holder, so binding a recycled row does not search the
         * layout again.
         */
        public ViewHolderAdaptadorIndividual(@NonNull View itemView) {
            super(itemView);
            folio=itemView.findViewById(R.id.foliocuentasindividual);
            fecha=itemView.findViewById(R.id.fechacuentasindividual);
            adeudo=itemView.findViewById(R.id.adeudocuentasindividual);
            cardEstadoIndividual=itemView.findViewById(R.id.cardviewEstadoCIndividual);
        }
    }
}
