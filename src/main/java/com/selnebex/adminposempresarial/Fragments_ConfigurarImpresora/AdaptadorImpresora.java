/*
 * Shows a list of strings in a RecyclerView, one row per entry, and reports the position of a
 * tapped row to a listener given at construction. Each row inflates the listaimpresora layout and
 * writes its string into the nombreMac text view. The view holder passes clicks on to the
 * listener.
 */
package com.selnebex.adminposempresarial.Fragments_ConfigurarImpresora;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;

import java.util.ArrayList;

public class AdaptadorImpresora extends  RecyclerView.Adapter<AdaptadorImpresora.ViewHolderImpresora>{

    private final OnNoteListener mOnNoteListener;
    /**
     * Kept by reference, not copied, so row positions always match indexes into the caller's list.
     */
    private final ArrayList<String> listanombres ;

    //CONSTRUCTOR
    public AdaptadorImpresora(ArrayList<String> listanombres, OnNoteListener mOnNoteListener ) {
        this.listanombres = listanombres;
        this.mOnNoteListener=mOnNoteListener;

    }

    @NonNull
    @Override
    public ViewHolderImpresora onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.listaimpresora,parent,false);

        return new ViewHolderImpresora(view,mOnNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull AdaptadorImpresora.ViewHolderImpresora impresora, int position) {
        impresora.macImpresosa.setText(listanombres.get(position));
    }

    @Override
    public int getItemCount() {
        return listanombres.size();
    }

    public class ViewHolderImpresora extends  RecyclerView.ViewHolder implements View.OnClickListener{

        TextView macImpresosa;
        OnNoteListener onNoteListener;


        public ViewHolderImpresora(@NonNull View itemView, OnNoteListener onNoteListener) {
            super(itemView);
            macImpresosa=itemView.findViewById(R.id.nombreMac);
            this.onNoteListener=onNoteListener;

            // The holder is the click listener for the whole row view, not just the text.
            itemView.setOnClickListener(this);


        }

        @Override
        public void onClick(View view) {
            // getBindingAdapterPosition gives the row's current position at click time, or
            // RecyclerView.NO_POSITION (-1) while the row is unbound, and that value is passed on
            // unchanged.
            onNoteListener.onNoteClick(getBindingAdapterPosition());
        }
    }

    public interface OnNoteListener{
        void onNoteClick(int position);
    }

}
