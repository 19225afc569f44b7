/*
 * Binds a list of payment ticket records to card rows. Every card shows the date and folio, and
 * each optional row is hidden when its value is empty or can't be read. The holder wires a click
 * on the whole card to the OnNoteListener given to the adapter, passing the adapter position and
 * the clicked view. It also stores that view in the adapter's public view field before the
 * callback runs. The list passed in is the same object the adapter reads, so its size sets the
 * item count.
 */
package com.selnebex.adminposempresarial.Reporte_Abonos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;

import java.util.ArrayList;

public class AdaptadorAbonosTickets extends RecyclerView.Adapter<AdaptadorAbonosTickets.ViewHolderAbonosTicket> {

    /**
     * Context given to this adapter instance.
     */
    public Context mContext;
    /**
     * Same list object the caller passed, not a copy; after changing it, the caller needs a
     * RecyclerView notify call before the rows update.
     */
    ArrayList<DatosTicketAbono> listadatos;
    /**
     * Holder for the last clicked item view, written in onClick before the listener runs.
     */
    public View view;
    private OnNoteListener mOnNoteListener;

    public AdaptadorAbonosTickets(Context mContext, ArrayList<DatosTicketAbono> listadatos,OnNoteListener onNoteListener) {
        this.mContext = mContext;
        this.listadatos = listadatos;
        this.mOnNoteListener=onNoteListener;
    }

    @Override
    public AdaptadorAbonosTickets.ViewHolderAbonosTicket onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tarjeta_abonos_venta, parent, false);
        // Every holder gets the listener given to the constructor, so all rows report to the same
        // callback.
        return new ViewHolderAbonosTicket(view, mOnNoteListener);
    }

    @Override
    public void onBindViewHolder(AdaptadorAbonosTickets.ViewHolderAbonosTicket holder, int position) {

        // La fecha se separa en fecha y hora; los resultados no se usan
        String[] separadoF = listadatos.get(position).getFecha().split(" ");
        separadoF[0].split("-");
        // Fecha must contain a space: with none, split yields one element and separadoF[1] throws
        // ArrayIndexOutOfBoundsException outside any try here. A null Fecha fails the same way,
        // with a NullPointerException.
        separadoF[1].split(":");

        // The card shows the full, unsplit Fecha text.
        holder.tick.setText(listadatos.get(position).getFecha());
        holder.folioid.setText(listadatos.get(position).getFolio());
        try {
            // A null getter result throws NullPointerException on isEmpty(), so the catch hides
            // the row just as an empty value does.
            if (listadatos.get(position).getImporte().isEmpty()){
                holder.importeTEXTVIEW.setVisibility(View.GONE);
            }else {
                // VISIBLE is set again because holders are recycled: a row hidden for an earlier
                // item would otherwise stay hidden for this one.
                holder.importeTEXTVIEW.setVisibility(View.VISIBLE);
                holder.importe.setText(listadatos.get(position).getImporte());
            }
        }catch (Exception e){
            holder.importeTEXTVIEW.setVisibility(View.GONE);
        }

        try {
            if (listadatos.get(position).getForma_Pago().isEmpty()){
                holder.formapagoTEXTVIEW.setVisibility(View.GONE);
            }else {
                holder.formapagoTEXTVIEW.setVisibility(View.VISIBLE);
                holder.formapago.setText(listadatos.get(position).getForma_Pago());
            }
        }catch (Exception e){
            holder.formapagoTEXTVIEW.setVisibility(View.GONE);
        }

        try {
            if (listadatos.get(position).getReferencia().isEmpty()){
                holder.referenciaTEXTVIEW.setVisibility(View.GONE);
                // Referencia, cliente and usuario each toggle two layouts together, while importe
                // and forma de pago toggle one layout each.
                holder.referenciaTEXTVIEW2.setVisibility(View.GONE);
            }else {
                holder.referenciaTEXTVIEW.setVisibility(View.VISIBLE);
                holder.referenciaTEXTVIEW2.setVisibility(View.VISIBLE);
                holder.referencia.setText(listadatos.get(position).getReferencia());
            }
        }catch (Exception e){
            holder.referenciaTEXTVIEW.setVisibility(View.GONE);
            holder.referenciaTEXTVIEW2.setVisibility(View.GONE);
        }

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

        try {
            if (listadatos.get(position).getUsuario().isEmpty()){
                holder.usuarioTEXTVIEW.setVisibility(View.GONE);
                holder.usuarioTEXTVIEW2.setVisibility(View.GONE);
            }else {
                holder.usuarioTEXTVIEW.setVisibility(View.VISIBLE);
                holder.usuarioTEXTVIEW2.setVisibility(View.VISIBLE);
                holder.usuario.setText(listadatos.get(position).getUsuario());
            }
        }catch (Exception e){
            holder.usuarioTEXTVIEW.setVisibility(View.GONE);
            holder.usuarioTEXTVIEW2.setVisibility(View.GONE);
        }



    }

    @Override
    public int getItemCount() {
        // The count follows the list's size at the time of the call.
        return listadatos.size();
    }

    /**
     * Looks up every view once when the holder is created, so binding only sets text and
     * visibility.
     */
    public class ViewHolderAbonosTicket extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tick, folioid, importe, formapago, referencia, cliente, usuario;
        LinearLayout importeTEXTVIEW, importeTEXTVIEW2, formapagoTEXTVIEW, referenciaTEXTVIEW, referenciaTEXTVIEW2, clienteTEXTVIEW, clienteTEXTVIEW2, usuarioTEXTVIEW, usuarioTEXTVIEW2;
        CardView marcas;

        OnNoteListener onNoteListener;

        public ViewHolderAbonosTicket(View itemView, OnNoteListener onNoteListener) {
            super(itemView);
            this.tick = itemView.findViewById(R.id.fechatickets1);
            this.folioid= itemView.findViewById(R.id.folioid1);
            this.importe= itemView.findViewById(R.id.importe);
            this.formapago= itemView.findViewById(R.id.formapago);
            this.referencia= itemView.findViewById(R.id.referencia);
            this.cliente= itemView.findViewById(R.id.cliente);
            this.usuario= itemView.findViewById(R.id.usuario);

            this.importeTEXTVIEW= itemView.findViewById(R.id.importeTEXTVIEW);
            this.importeTEXTVIEW2= itemView.findViewById(R.id.importeTEXTVIEW2);
            this.formapagoTEXTVIEW= itemView.findViewById(R.id.formapagoTEXTVIEW);
            this.referenciaTEXTVIEW= itemView.findViewById(R.id.referenciaTEXTVIEW);
            this.referenciaTEXTVIEW2= itemView.findViewById(R.id.referenciaTEXTVIEW2);
            this.clienteTEXTVIEW= itemView.findViewById(R.id.clienteTEXTVIEW);
            this.clienteTEXTVIEW2= itemView.findViewById(R.id.clienteTEXTVIEW2);
            this.usuarioTEXTVIEW= itemView.findViewById(R.id.usuarioTEXTVIEW);
            this.usuarioTEXTVIEW2= itemView.findViewById(R.id.usuarioTEXTVIEW2);

            this.onNoteListener= onNoteListener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            view = v;
            // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) if the item has been
            // removed and layout has not yet run, and that value is passed on unchanged.
            onNoteListener.onNoteClick(getAdapterPosition(), view);
        }
    }

    /**
     * Callback for row clicks: position is the adapter position at click time, and v is the
     * clicked card view.
     */
    public interface OnNoteListener{

        void onNoteClick(int position, View v);


    }

}
