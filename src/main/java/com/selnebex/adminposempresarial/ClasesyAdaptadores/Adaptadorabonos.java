/*
 * Shows payments in a RecyclerView, one listaabonos row per datosabonos entry with its folio, debt
 * and date, and reports a tapped row's position to the OnNoteListener supplied at construction.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;

import java.util.ArrayList;

public class Adaptadorabonos extends RecyclerView.Adapter<Adaptadorabonos.ViewHolderAbonos>  {
    private ArrayList<datosabonos> listadatos;
    private OnNoteListener mOnNoteListener;

    /**
     * The listener reaches every holder through onCreateViewHolder and has no setter, so it stays
     * fixed for this adapter's lifetime. The list is used by reference.
     */
    public Adaptadorabonos(ArrayList<datosabonos> listadatos, OnNoteListener onNoteListener) {
        this.listadatos = listadatos;
        this.mOnNoteListener = onNoteListener;
    }

    @Override
   public ViewHolderAbonos onCreateViewHolder(@NonNull final ViewGroup viewGroup, final int i){
        View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listaabonos, viewGroup,false);
        return new ViewHolderAbonos(view,mOnNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderAbonos abonos, final int position) {
        // Three fields of the same entry fill the three views, read fresh on each bind because
        // holders are reused.
        abonos.fol.setText(listadatos.get(position).getFolioab());
        abonos.ade.setText(listadatos.get(position).getAdeudoab());
        abonos.fec.setText(listadatos.get(position).getFechaab());
    }

    @Override
    public int getItemCount() {
        return listadatos.size();
    }

    public class ViewHolderAbonos extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView fol, ade, fec;
        OnNoteListener onNoteListener;
        public ViewHolderAbonos(@NonNull View itemView, OnNoteListener onNoteListener) {
            super(itemView);
            fol=itemView.findViewById(R.id.folioabonos);
            ade=itemView.findViewById(R.id.adeudoabonos);
            fec=itemView.findViewById(R.id.fechaabono);
            this.onNoteListener = onNoteListener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // The position is read at tap time. While the row has none it is
            // RecyclerView.NO_POSITION (-1), and a null listener throws.
            onNoteListener.onNoteClick(getAdapterPosition());

        }
    }
    public interface OnNoteListener{
        void onNoteClick(int position);
    }
}
