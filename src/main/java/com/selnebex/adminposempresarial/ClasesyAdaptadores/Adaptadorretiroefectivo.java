/*
 * A RecyclerView adapter that shows one name per row from a list of datosretiroefectivo items and
 * reports row taps by position through its OnNoteListener. onCreateViewHolder inflates the row
 * layout and hands the listener to each new holder. onBindViewHolder only fills the name text. The
 * holder turns a click anywhere on the row into an onNoteClick call.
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

public class Adaptadorretiroefectivo extends RecyclerView.Adapter<Adaptadorretiroefectivo.ViewHolderretiroefectivo> {

    /**
     * The list is held by reference, so items the caller adds or removes appear in getItemCount
     * and binding once the adapter is notified.
     */
    private ArrayList<datosretiroefectivo> listadatos;
    private Adaptadorretiroefectivo.OnNoteListener mOnNoteListener;

    public Adaptadorretiroefectivo(ArrayList <datosretiroefectivo> listadatos, Adaptadorretiroefectivo.OnNoteListener mOnNoteListener) {  //CONTRUCTOR ADAPTADOR
        this.listadatos = listadatos;
        this.mOnNoteListener = mOnNoteListener;
    }

    @NonNull
    @Override
    public Adaptadorretiroefectivo.ViewHolderretiroefectivo onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listaretiroefectivo,parent,false);

        return new Adaptadorretiroefectivo.ViewHolderretiroefectivo(view,mOnNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull final Adaptadorretiroefectivo.ViewHolderretiroefectivo holderretiroefectivo, final int position) {
        // Only the name is set here; click handling is attached once in the holder constructor,
        // not on each bind.
        holderretiroefectivo.nom.setText(listadatos.get(position).getNomb());

    }

    @Override
    public int getItemCount() {
        return listadatos.size();
    }

    public class ViewHolderretiroefectivo extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView nom;

        OnNoteListener onNoteListener;

        public ViewHolderretiroefectivo(View itemView, OnNoteListener onNoteListener) {
            super(itemView);
            nom = itemView.findViewById(R.id.nombreefectivo);

            this.onNoteListener= onNoteListener;
            itemView.setOnClickListener(this);

        }
        @Override
        public void onClick(View view) {
            // Passes the holder's current adapter position, so the listener gets the list index at
            // click time rather than the index from the last bind.
            onNoteListener.onNoteClick(getAdapterPosition());

        }

    }
    public interface OnNoteListener{
        void onNoteClick(int position);
    }
}
