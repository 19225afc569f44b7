/*
 * A RecyclerView adapter that renders sale tickets as cards. For each ticket it formats the date
 * and time, shows or hides optional sections for payment form, client, user, invoice flag, payment
 * method and observations, and tints a side bar by a numeric color code. Each optional section is
 * set to VISIBLE or GONE on every bind because holders are reused, so a section hidden for one
 * ticket does not carry over to the next. Row taps go to the OnNoteListener with the adapter
 * position and the tapped view.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;

import java.util.ArrayList;

public class Adptadorticket extends RecyclerView.Adapter<Adptadorticket.ViewHolderTicket> {

    private final ArrayList<datosticket> listadatos;
    private final OnNoteListener mOnNoteListener;

    //contruyendo un adaptador eecibe una lista en el constructor
    public Adptadorticket(Context context, ArrayList<datosticket> lista, OnNoteListener mOnNoteListener) {
        listadatos = lista;
        this.mOnNoteListener=mOnNoteListener;
    }

    @NonNull
    @Override
    public ViewHolderTicket onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        //associar con el layout que se creo para mostrar los elementos por cada ticket
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tarjeta_cancelar_venta,parent,false);
        return new ViewHolderTicket(view,mOnNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderTicket holder, int position) {
        // getFecha must hold a date and a time separated by a single space. The date must split on
        // '-' into year, month and day, and the time must split on ':' into three parts, or the
        // indexing below throws.
        String[] fechahora = listadatos.get(position).getFecha().split(" ");
        String[] fecha =fechahora[0].split("-");
        String[] hora=fechahora[1].split(":");

        // Reorders the date to day/month/year with a tab before the time, so YYYY-MM-DD HH:MM:SS
        // becomes DD/MM/YYYY, a tab, then HH:MM:SS.
        holder.tick.setText(fecha[2]+"/"+fecha[1]+"/"+fecha[0]+" \t "+ hora[0] + ":" + hora[1] + ":" + hora[2] );
        holder.folioid.setText(listadatos.get(position).getFolio());

        // A null payment form throws inside the try and lands in the catch, which hides both label
        // rows just as the empty case does.
        try {
            if (listadatos.get(position).getForma_Pago().isEmpty()){
                holder.formapagoTEXTVIEW.setVisibility(View.GONE);
                holder.formapagoTEXTVIEW2.setVisibility(View.GONE);
            }else {
                holder.formapagoTEXTVIEW.setVisibility(View.VISIBLE);
                holder.formapagoTEXTVIEW2.setVisibility(View.VISIBLE);
                holder.formapago.setText(listadatos.get(position).getForma_Pago());
            }
        }catch (Exception e){
            holder.formapagoTEXTVIEW.setVisibility(View.GONE);
            holder.formapagoTEXTVIEW2.setVisibility(View.GONE);
        }

        // Same pattern as the payment form: a null or empty client hides both client rows.
        try {
            if (listadatos.get(position).getCliente().isEmpty()){
                holder.clienteTEXTVIEW.setVisibility(View.GONE);
                holder.clienteTEXTVIEW2.setVisibility(View.GONE);
            }else {
                holder.clienteTEXTVIEW.setVisibility(View.VISIBLE);
                holder.clienteTEXTVIEW2.setVisibility(View.VISIBLE);
                holder.cliente.setText(listadatos.get(position).getCliente());
            }
        }catch (Exception e){
            holder.clienteTEXTVIEW.setVisibility(View.GONE);
            holder.clienteTEXTVIEW2.setVisibility(View.GONE);
        }

        // This check has no try around it, so getUsuario must not return null.
        if (!listadatos.get(position).getUsuario().isEmpty())
        {
            holder.tvusuario.setText(listadatos.get(position).getUsuario());
            holder.LLusuario.setVisibility(View.VISIBLE);
        }else{
            holder.LLusuario.setVisibility(View.GONE);
        }

        try {
            // Only the exact string "1" shows the invoiced marker; any other value, or a null
            // caught below, hides it.
            if (listadatos.get(position).getFactura().equals("1")){
                holder.facturado.setVisibility(View.VISIBLE);
            }else{
                holder.facturado.setVisibility(View.GONE);
            }
        }catch (Exception e){
            holder.facturado.setVisibility(View.GONE);
        }

        // An empty code skips the switch, and the bar gets back the background from its layout.
        if (!listadatos.get(position).getColormMetodoPago().isEmpty()){
            // The code must be an integer string or parseInt throws NumberFormatException. The
            // codes 1 to 7 each pick a fixed color, and any other integer, such as 0 or 8, falls
            // to the default color.
            switch (Integer.parseInt(listadatos.get(position).getColormMetodoPago())){
                case 1:
                    holder.Barra.setBackgroundColor(Color.parseColor("#5cb85c"));
                    break;
                case 2:
                    holder.Barra.setBackgroundColor(Color.parseColor("#EE7A7A"));
                    break;
                case 3:
                    holder.Barra.setBackgroundColor(Color.parseColor("#E81515"));
                    break;
                case 4:
                    holder.Barra.setBackgroundColor(Color.parseColor("#ffc107"));
                    break;
                case 5:
                    holder.Barra.setBackgroundColor(Color.parseColor("#2A772D"));
                    break;
                case 6:
                    holder.Barra.setBackgroundColor(Color.parseColor("#212E54"));
                    break;
                case 7:
                    holder.Barra.setBackgroundColor(Color.parseColor("#09C5EE"));
                    break;
                default:
                    holder.Barra.setBackgroundColor(Color.parseColor("#5BACFF"));
                    break;
            }
        } else {
            // A new drawable is built from the saved state on each bind instead of sharing one
            // instance. If the layout had no background, null clears any color set by an earlier
            // bind.
            holder.Barra.setBackground(holder.fondoBarra != null ? holder.fondoBarra.newDrawable() : null);
        }
        // getMetodoPago and getObservaciones must also be non-null, since they are checked with
        // isEmpty outside any try.
        if (!listadatos.get(position).getMetodoPago().isEmpty())
        {
            holder.metPago.setText(listadatos.get(position).getMetodoPago());
            holder.LLmetodosdepago.setVisibility(View.VISIBLE);
        } else {
            holder.LLmetodosdepago.setVisibility(View.GONE);
        }
        if (!listadatos.get(position).getObservaciones().isEmpty()){
            holder.Observaciones.setText(listadatos.get(position).getObservaciones());
            holder.LLObservaciones.setVisibility(View.VISIBLE);
        }else {
            holder.LLObservaciones.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return listadatos.size();
    }

    public class ViewHolderTicket extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView tick, folioid,cliente,formapago,Observaciones,metPago,tvusuario;
        RelativeLayout facturado;
        LinearLayout LLObservaciones,LLmetodosdepago,formapagoTEXTVIEW,formapagoTEXTVIEW2,
                LLusuario,Barra,clienteTEXTVIEW,clienteTEXTVIEW2;
        OnNoteListener onNoteListener;
        Drawable.ConstantState fondoBarra;

        public ViewHolderTicket(@NonNull View itemView,OnNoteListener onNoteListener) {
            super(itemView);
            tick= itemView.findViewById(R.id.fechatickets1);
            folioid= itemView.findViewById(R.id.folioid1);
            cliente=itemView.findViewById(R.id.cliente);
            formapago=itemView.findViewById(R.id.formapago);
            facturado=itemView.findViewById(R.id.facturado);
            Observaciones=itemView.findViewById(R.id.Observaciones);
            LLObservaciones=itemView.findViewById(R.id.LLObservaciones);
            metPago=itemView.findViewById(R.id.MetPagoid);
            LLmetodosdepago=itemView.findViewById(R.id.LLmetodosdepago);
            formapagoTEXTVIEW=itemView.findViewById(R.id.formapagoTEXTVIEW);
            formapagoTEXTVIEW2=itemView.findViewById(R.id.formapagoTEXTVIEW2);
            tvusuario=itemView.findViewById(R.id.tvusuario);
            LLusuario=itemView.findViewById(R.id.LLusuario);
            Barra=itemView.findViewById(R.id.barralayout);
            // Captured before any bind changes the bar, so it records the background defined in
            // the layout; onBindViewHolder rebuilds from it when the color code is empty.
            fondoBarra = Barra.getBackground() != null ? Barra.getBackground().getConstantState() : null;
            clienteTEXTVIEW=itemView.findViewById(R.id.clienteTEXTVIEW);
            clienteTEXTVIEW2=itemView.findViewById(R.id.clienteTEXTVIEW2);
            this.onNoteListener= onNoteListener;

            //implementar el evento click
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Forwards the whole item view along with the current adapter position, so the
            // listener gets both the list index at click time and the card view itself.
            onNoteListener.onNoteClick(getAdapterPosition(), view);

        }
    }

    public interface OnNoteListener{
        void onNoteClick(int position,View view);
    }
}
