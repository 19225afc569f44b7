/*
 * Shows quotations in a RecyclerView, one lista_cotizaciones row per insertar_datos entry. Binding
 * always fills the state text; the quotation, subject, amount and client lines appear only when
 * their values are non-empty, and otherwise their whole container is hidden. Taps on a row go to
 * the listener given to the constructor, with the row's adapter position. Each bind also writes
 * the bound state into the static VistaCotizaciones.status.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.VistaCotizaciones;

import java.util.ArrayList;

public class adaptador_cot extends RecyclerView.Adapter<adaptador_cot.MyViewHolder>{
    static String cotizacion;
    private ArrayList<insertar_datos> lista;
    private String[] mDataset;
    private cotizacionesListener listenerCotizaciones;

    public interface cotizacionesListener{
        void CotizacionesClick(int position,View v);
    }

    /**
     * The list is kept by reference, so the caller's later changes to it show after a notify call
     * on this adapter.
     */
    public adaptador_cot(ArrayList<insertar_datos> lista, cotizacionesListener listenerCotizaciones){
        this.lista =  lista;
        this.listenerCotizaciones = listenerCotizaciones;
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lista_cotizaciones, parent, false);

        return new MyViewHolder(view,listenerCotizaciones);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.Estado.setText(lista.get(position).getEstado());

        //Validaciones para cargar en el Multiestado Correctamente cualquier Estado
        if (!lista.get(position).getCotizacion().isEmpty()){
        holder.Cotizacion.setText(lista.get(position).getCotizacion());
        holder.CotizacionTEXTVIEW.setVisibility(View.VISIBLE);}else {
        holder.CotizacionTEXTVIEW.setVisibility(View.GONE);}

        // Here and in the other checks, visibility is set in both branches because holders are
        // recycled and would otherwise keep the previous row's setting. Each getter must return
        // non-null, since isEmpty is called on its result.
        if (!lista.get(position).getAsunto().isEmpty()){
        holder.Asunto.setText(lista.get(position).getAsunto());
        holder.AsuntoTEXTVIEW.setVisibility(View.VISIBLE);}else{
        holder.AsuntoTEXTVIEW.setVisibility(View.GONE);}

        if (!lista.get(position).getImporte().isEmpty()) {
            try {
                // The amount is shown with two decimals, so "1234.5" becomes "1234.50".
                // String.format uses the default locale, so the separator may be a comma, and a
                // value that does not parse hides the amount line.
                double importeDouble = Double.parseDouble(lista.get(position).getImporte());
                String importeFormateado = String.format("%.2f", importeDouble);
                holder.Importe.setText(importeFormateado);
                holder.importeTEXTVIEW.setVisibility(View.VISIBLE);
            } catch (NumberFormatException e) {
                holder.importeTEXTVIEW.setVisibility(View.GONE);
            }
        } else {
            holder.importeTEXTVIEW.setVisibility(View.GONE);
        }





        if (!lista.get(position).getAlias().isEmpty()){
            holder.Alias.setText(lista.get(position).getAlias());
            holder.ClienteTEXTVIEW.setVisibility(View.VISIBLE);
        }else {
            holder.ClienteTEXTVIEW.setVisibility(View.GONE);
        }

        // This runs on every bind, so the static field ends up holding the state of the last row
        // bound, not of a row the user picked.
        VistaCotizaciones.status = holder.Estado.getText().toString();

    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    //Esta Clase es para optener la posicion
    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView Estado, Alias, Asunto, Cotizacion, Importe;
        LinearLayout CotizacionTEXTVIEW, AsuntoTEXTVIEW, ClienteTEXTVIEW, importeTEXTVIEW;
        cotizacionesListener listenerCotizaciones;

        public MyViewHolder(@NonNull View itemView,cotizacionesListener listenerCotizaciones){
            super(itemView);
            Estado = itemView.findViewById(R.id.Cot);
            Alias = itemView.findViewById(R.id.cliente);
            Asunto = itemView.findViewById(R.id.asunto);
            Cotizacion = itemView.findViewById(R.id.cotizacion);
            Importe = itemView.findViewById(R.id.importe);
            AsuntoTEXTVIEW = itemView.findViewById(R.id.AsuntoTEXTVIEW);
            ClienteTEXTVIEW = itemView.findViewById(R.id.ClienteTEXTVIEW);
            CotizacionTEXTVIEW = itemView.findViewById(R.id.CotizacionTEXTVIEW);
            importeTEXTVIEW = itemView.findViewById(R.id.importeTEXTVIEW);
            this.listenerCotizaciones = listenerCotizaciones;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the item was removed
            // before the click is handled.
            listenerCotizaciones.CotizacionesClick(getAdapterPosition(),v);
        }
    }
}
