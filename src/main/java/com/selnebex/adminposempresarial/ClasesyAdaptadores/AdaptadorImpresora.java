/*
 * Shows a list of plain strings, one per row, in the nombreMac TextView, and reports which row was
 * tapped. Each holder gets the adapter's OnNoteListener at creation and forwards its adapter
 * position on click. The caller resolves that position against the same list of strings.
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

public class AdaptadorImpresora extends RecyclerView.Adapter<AdaptadorImpresora.ViewHolderImpresora> {
    /**
     * Each string is shown verbatim; the list's size is the row count.
     */
    private ArrayList<String> listanombres;
    private OnNoteListener mOnNoteListener;

    public AdaptadorImpresora(ArrayList<String> listanombres,OnNoteListener onNoteListener) {
        this.listanombres = listanombres;
        this.mOnNoteListener=onNoteListener;
    }

    @NonNull
    @Override
    public ViewHolderImpresora onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.listaimpresora,parent,false);
        return new ViewHolderImpresora(view, mOnNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderImpresora holder, int position) {
        // The string at this position is set as is, with no parsing or formatting.
        holder.macImpresosa.setText(listanombres.get(position));
    }

    @Override
    public int getItemCount() {
        return listanombres.size();
    }

    /**
     * Row-tap callback; position indexes listanombres.
     */
    public interface OnNoteListener {
        void onNoteClick(int position);
    }
    public class ViewHolderImpresora extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView macImpresosa;
        OnNoteListener onNoteListener;

        public ViewHolderImpresora(@NonNull View itemView, OnNoteListener onNoteListener) {
            super(itemView);
            macImpresosa=itemView.findViewById(R.id.nombreMac);
            this.onNoteListener=onNoteListener;
            // The entire row view is clickable, and the holder itself handles the click.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Forwards the current adapter position, which may be -1 (NO_POSITION) during a
            // pending removal.
            onNoteListener.onNoteClick(getAdapterPosition());
        }
    }
}
