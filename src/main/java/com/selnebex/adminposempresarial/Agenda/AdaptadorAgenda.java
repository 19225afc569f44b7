/*
 * Shows a list of ModeloAgenda entries as agenda cards in a RecyclerView. onCreateViewHolder
 * inflates the card layout and wraps it in a ViewHolderTicket, which looks up every label and row
 * container once. onBindViewHolder then fills the labels for a position and hides each row whose
 * value is empty. The date and time arrive as JSON text and are reformatted by the two formatting
 * helpers before display. A tap on a card goes to the OnNoteListener given at construction, along
 * with the adapter position and the tapped view.
 */
package com.selnebex.adminposempresarial.Agenda;

import android.content.Context;
import android.graphics.Typeface;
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

/**
 * The list is stored by reference in the constructor, so the item count and the bound content
 * follow whatever the caller later puts in it.
 */
public class AdaptadorAgenda extends RecyclerView.Adapter<AdaptadorAgenda.ViewHolderTicket> {    ArrayList<ModeloAgenda> datosagenda;
    private OnNoteListener mOnNoteListener;
    /**
     * mContext and v are static, so every adapter instance shares them: each constructor call
     * replaces mContext and each card tap replaces v.
     */
    public static Context mContext;
    public static View v;
    // Constructor con parametros

    public AdaptadorAgenda(Context contexto, ArrayList<ModeloAgenda> datosagenda, OnNoteListener onNoteListener) {
        this.mContext = contexto;
        this.datosagenda=datosagenda;
        this.mOnNoteListener = onNoteListener;

    }

    @Override
    public ViewHolderTicket onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Aqui inflamos el item diseño del cardview

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adaptador_agenda, parent, false);
        // The adapter's listener is passed to each holder, so the holder can route a click without
        // reaching back into the adapter.
        return new ViewHolderTicket(view, mOnNoteListener);
    }

    /**
     * Each field follows one rule: a non-empty value is written to its TextView and its row
     * container is shown, while an empty value hides the container. Holders are recycled, so both
     * branches must set visibility, or a row hidden for one item would stay hidden for the next.
     * The getters must return non-null strings, since isEmpty() is called on them directly.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolderTicket holder, int position) {
        // para cada vuelta del ciclo se meten todos los datos de la posicion en el holder

        if (!datosagenda.get(position).getIdServicio().isEmpty()){
            holder.id_2.setText(datosagenda.get(position).getIdServicio());
            holder.IdServicioTEXTVIEW.setVisibility(View.VISIBLE);
        }else {
            holder.IdServicioTEXTVIEW.setVisibility(View.GONE);
        }
        if (!datosagenda.get(position).getCliente().isEmpty()){
            holder.cliente.setText(datosagenda.get(position).getCliente());
            holder.clienteTEXTVIEW.setVisibility(View.VISIBLE);
        }else {
            holder.clienteTEXTVIEW.setVisibility(View.GONE);
        }
        if (!datosagenda.get(position).getServicio().isEmpty()){
            holder.servicio.setText(datosagenda.get(position).getServicio());
            holder.servicioTEXTVIEW.setVisibility(View.VISIBLE);
        }else {
            holder.servicioTEXTVIEW.setVisibility(View.GONE);
        }
        if (!datosagenda.get(position).getFecha().isEmpty()){
            // If formatting fails the helper returns an empty string, but the row is still shown,
            // with blank text.
            holder.fechaagenda1.setText(formatearFechaDesdeJSON(datosagenda.get(position).getFecha()));
            holder.FechaTEXTVIEW.setVisibility(View.VISIBLE);
        }else {
            holder.FechaTEXTVIEW.setVisibility(View.GONE);
        }
        if (!datosagenda.get(position).getHora().isEmpty()){
            holder.horaagenda1.setText(formatearHoraDesdeJSON(datosagenda.get(position).getHora()));
            // The time is the only label set bold.
            holder.horaagenda1.setTypeface(null, Typeface.BOLD);
            holder.HoraTEXTVIEW.setVisibility(View.VISIBLE);
        }else {
            holder.HoraTEXTVIEW.setVisibility(View.GONE);
        }

        // The address value controls two containers, domicilioTEXTVIEW and direccionTEXTVIEW2, so
        // both are shown or hidden together; the contact value below works the same way.
        if (!datosagenda.get(position).getDomicilio().isEmpty()){
            holder.domicilio.setText(datosagenda.get(position).getDomicilio());
            holder.domicilioTEXTVIEW.setVisibility(View.VISIBLE);
            holder.direccionTEXTVIEW2.setVisibility(View.VISIBLE);
        }else {
            holder.domicilioTEXTVIEW.setVisibility(View.GONE);
            holder.direccionTEXTVIEW2.setVisibility(View.GONE);
        }
        if (!datosagenda.get(position).getDelegacion().isEmpty()){
            holder.delegacion.setText(datosagenda.get(position).getDelegacion());
            holder.DelegacionTEXTVIEW.setVisibility(View.VISIBLE);
        }else {
            holder.DelegacionTEXTVIEW.setVisibility(View.GONE);
        }
        // The postal code is an int, so 0 means absent and hides the row; any exception while
        // reading it also hides the row instead of failing the bind.
        try {
            int cp = datosagenda.get(position).getCp();
            if (cp != 0) {
                holder.cp.setText(String.valueOf(cp));
                holder.CPTEXTVIEW.setVisibility(View.VISIBLE);
            } else {
                holder.CPTEXTVIEW.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            holder.CPTEXTVIEW.setVisibility(View.GONE);
        }
        if (!datosagenda.get(position).getContacto().isEmpty()){
            holder.contacto.setText(datosagenda.get(position).getContacto());
            holder.ContactoTEXTVIEW.setVisibility(View.VISIBLE);
            holder.contactoTEXTVIEW2.setVisibility(View.VISIBLE);
        }else {
            holder.ContactoTEXTVIEW.setVisibility(View.GONE);
            holder.contactoTEXTVIEW2.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Aqui devolvemos la cantidad de items que se mostraran
        return datosagenda.size();
    }

    /**
     * Parses the input as a JSON object, reads its "date" string, and parses that with the pattern
     * yyyy-MM-dd HH:mm:ss.SSS. It then reformats the value as dd-MM-yyyy, moving the day first and
     * dropping the time. Any failure is caught, its stack trace is printed and an empty string is
     * returned: input that is not JSON, a missing "date" key, or text that does not match the
     * pattern.
     */
    public String formatearFechaDesdeJSON(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String dateString = jsonObject.getString("date");

            // Definir el formato actual de la fecha en el JSON (yyyy-MM-dd HH:mm:ss.SSS)
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Date fecha = inputFormat.parse(dateString);

            // Definir el formato deseado para la fecha (dd-MM-yyyy)
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
            return outputFormat.format(fecha);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Uses the same parsing as formatearFechaDesdeJSON but keeps only the time of day. For
     * example, a "date" value ending in 14:30:05.250 yields "14:30:05", dropping the milliseconds.
     * It also returns an empty string on any failure.
     */
    public String formatearHoraDesdeJSON(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String dateString = jsonObject.getString("date");

            // Definir el formato actual de la fecha en el JSON (yyyy-MM-dd HH:mm:ss.SSS)
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Date fecha = inputFormat.parse(dateString);

            // Definir el formato deseado para la hora (HH:mm:ss)
            SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm:ss");
            return outputFormat.format(fecha);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }



    /**
     * Holds the views of one card, found by id once when the holder is created so that binding
     * does not search the layout again. It is also the card's click listener.
     */
    public class ViewHolderTicket extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView cliente, servicio, fechaagenda1, horaagenda1, domicilio, delegacion, cp, contacto, id_2, estado;
        OnNoteListener onNoteListener;
        LinearLayout clienteTEXTVIEW, servicioTEXTVIEW, FechaTEXTVIEW, HoraTEXTVIEW, domicilioTEXTVIEW, DelegacionTEXTVIEW, CPTEXTVIEW, ContactoTEXTVIEW, direccionTEXTVIEW2, contactoTEXTVIEW2, IdServicioTEXTVIEW,  EstadoTEXTVIEW;
        public ViewHolderTicket(@NonNull View itemView, OnNoteListener onNoteListener) {
            super(itemView);
            cliente = itemView.findViewById(R.id.cliente);
            servicio = itemView.findViewById(R.id.servicio);
            fechaagenda1 = itemView.findViewById(R.id.fechaagenda1);
            horaagenda1 = itemView.findViewById(R.id.horaagenda1);
            domicilio = itemView.findViewById(R.id.domicilio);
            delegacion = itemView.findViewById(R.id.delegacion);
            cp = itemView.findViewById(R.id.cp);
            contacto = itemView.findViewById(R.id.contacto);
            id_2 = itemView.findViewById(R.id.IdServicio);
            clienteTEXTVIEW = itemView.findViewById(R.id.clienteTEXTVIEW);
            servicioTEXTVIEW = itemView.findViewById(R.id.servicioTEXTVIEW);
            FechaTEXTVIEW = itemView.findViewById(R.id.FechaTEXTVIEW);
            HoraTEXTVIEW = itemView.findViewById(R.id.HoraTEXTVIEW);
            domicilioTEXTVIEW = itemView.findViewById(R.id.domicilioTEXTVIEW);
            DelegacionTEXTVIEW = itemView.findViewById(R.id.DelegacionTEXTVIEW);
            CPTEXTVIEW = itemView.findViewById(R.id.CPTEXTVIEW);
            ContactoTEXTVIEW = itemView.findViewById(R.id.ContactoTEXTVIEW);
            direccionTEXTVIEW2 = itemView.findViewById(R.id.direccionTEXTVIEW2);
            contactoTEXTVIEW2 = itemView.findViewById(R.id.contactoTEXTVIEW2);
            IdServicioTEXTVIEW = itemView.findViewById(R.id.IdServicioTEXTVIEW);
            this.onNoteListener=onNoteListener;

            // Makes the whole card the clickable area.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tapped view is also kept in the static v, where it stays as the last tapped card
            // after the callback returns.
            AdaptadorAgenda.v = v;
            // getAdapterPosition() gives the item's current position in the adapter. It returns
            // RecyclerView.NO_POSITION (-1) when the holder has no current position, and that
            // value is passed to the listener unchanged.
            onNoteListener.onNoteClick(getAdapterPosition(), AdaptadorAgenda.v);
        }
    }

    /**
     * The owner of the list implements this to receive the tapped position and view.
     */
    public  interface OnNoteListener{
        void onNoteClick(int position, View v);
    }

}
