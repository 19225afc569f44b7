/*
 * Binds a list of ModeloGastos expense records to card views in a RecyclerView, one card per
 * record. onCreateViewHolder inflates the card layout and gives each holder the click listener
 * passed to the constructor. onBindViewHolder copies each non-empty field into its TextView and
 * hides the row container of any empty field. The date arrives as JSON text and is reformatted by
 * formatearFechaDesdeJSON, and a tap on a card reaches the host through OnNoteListener with the
 * card's adapter position.
 */
package com.selnebex.adminposempresarial.Reporte_Gastos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class AdaptadorGastosTickets extends RecyclerView.Adapter<AdaptadorGastosTickets.ViewHolderGastosTicket> {
    private OnNoteListener mOnNoteListener;
    ArrayList<ModeloGastos> datosgastos;
    /**
     * Both static fields are shared by every adapter instance: each new adapter overwrites
     * mContext, and each click overwrites view.
     */
    public static Context mContext;
    public static View view;

    /**
     * The list is kept by reference, so items the caller adds or removes show up here once the
     * adapter is notified.
     */
    public AdaptadorGastosTickets (Context context, ArrayList<ModeloGastos> datos, OnNoteListener onNoteListener) {
        this.mContext = context;
        this.datosgastos = datos;
        this.mOnNoteListener=onNoteListener;
    }


    @NonNull
    @Override
    public ViewHolderGastosTicket onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View vista = LayoutInflater.from(parent.getContext()).inflate(R.layout.tarjeta_gastos_ticket,parent,false);
        return new ViewHolderGastosTicket(vista,mOnNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderGastosTicket holder, int position) {

        // Every field is tested with isEmpty(), so each getter must return a non-null string; the
        // gasto text sits in the row container named folioTEXTVIEW.
        if (!datosgastos.get(position).getGasto().isEmpty()) {
            holder.gasto.setText(datosgastos.get(position).getGasto());
            holder.folioTEXTVIEW.setVisibility(View.VISIBLE);
        }else {
            holder.folioTEXTVIEW.setVisibility(View.GONE);

        }

        if (!datosgastos.get(position).getFecha().isEmpty()) {
            holder.fecha.setText(formatearFechaDesdeJSON(datosgastos.get(position).getFecha()));
            holder.fechaTEXTVIEW.setVisibility(View.VISIBLE);
        }else {
            holder.fechaTEXTVIEW.setVisibility(View.GONE);
        }

        if (!datosgastos.get(position).getImporte().isEmpty()) {
            // The amount is parsed as a double and printed with two decimals in the default
            // locale, so "12.5" becomes "12.50"; text that is not a number throws
            // NumberFormatException here.
            String Fustrado=String.format("%.2f",Double.parseDouble(datosgastos.get(position).getImporte()));
            holder.importe.setText(Fustrado);
            holder.importeTEXTVIEW.setVisibility(View.VISIBLE);
        }else {
            holder.importeTEXTVIEW.setVisibility(View.GONE);

        }

        if (!datosgastos.get(position).getObservaciones().isEmpty()) {
            holder.observaciones.setText(datosgastos.get(position).getObservaciones());
            holder.observacionesTEXTVIEW.setVisibility(View.VISIBLE);
        }else {
            holder.observacionesTEXTVIEW.setVisibility(View.GONE);

        }

        // The description pairs with the row container named gastoTEXTVIEW.
        if (!datosgastos.get(position).getDescripciongasto().isEmpty()) {
            holder.descripciongasto.setText(datosgastos.get(position).getDescripciongasto());
            holder.gastoTEXTVIEW.setVisibility(View.VISIBLE);

        }else {
            holder.gastoTEXTVIEW.setVisibility(View.GONE);
        }
    }

    /**
     * Expects JSON text whose "date" key holds a time in yyyy-MM-dd HH:mm:ss.SSS form, and returns
     * it without the milliseconds; bad JSON, a missing key or an unparsable date all give an empty
     * string.
     */
    public String formatearFechaDesdeJSON(String jsonFecha) {
        try {
            // Analiza la cadena JSON
            JSONObject jsonObject = new JSONObject(jsonFecha);

            // Obtiene el valor de "date" desde el objeto JSON
            String fechaFormateada = jsonObject.getString("date");

            // Analiza la fecha desde el formato dado
            SimpleDateFormat formatoEntrada = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Date fecha = formatoEntrada.parse(fechaFormateada);

            // Formatea la fecha en el nuevo formato deseado
            SimpleDateFormat formatoSalida = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return formatoSalida.format(fecha);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public int getItemCount() {
        return datosgastos.size();
    }




    /**
     * Looks up each TextView and its LinearLayout row once per holder, so binding only sets text
     * and visibility; the whole card is the click target.
     */
    public class ViewHolderGastosTicket extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView gasto, fecha, importe, observaciones,descripciongasto;
        LinearLayout folioTEXTVIEW,fechaTEXTVIEW,importeTEXTVIEW,observacionesTEXTVIEW,gastoTEXTVIEW;
        OnNoteListener onNoteListener;

        public ViewHolderGastosTicket( View itemView, OnNoteListener onNoteListener) {
            super(itemView);

            gasto = itemView.findViewById(R.id.folioid1);
            fecha = itemView.findViewById(R.id.fechatickets1);
            importe = itemView.findViewById(R.id.importe);
            observaciones=itemView.findViewById(R.id.observaciones);
            descripciongasto=itemView.findViewById(R.id.tipogasto);


            observacionesTEXTVIEW = itemView.findViewById(R.id.observacionesTEXTVIEW);
            importeTEXTVIEW = itemView.findViewById(R.id.importeTEXTVIEW);
            fechaTEXTVIEW = itemView.findViewById(R.id.fechaTEXTVIEW);
            folioTEXTVIEW = itemView.findViewById(R.id.folioTEXTVIEW);
            gastoTEXTVIEW = itemView.findViewById(R.id.gastoTEXTVIEW);

            this.onNoteListener = onNoteListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The clicked view goes into the static field before the listener runs, so the host
            // can read it there as well as from the argument.
            view = v;
            // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) if the item is removed
            // while its layout update is still pending.
            onNoteListener.onNoteClick(getAdapterPosition(),view);
        }

    }

    /**
     * Implemented by the host to react to a tapped card, given its list position and its view.
     */
    public interface OnNoteListener{
        void onNoteClick(int position, View view);
    }
}
