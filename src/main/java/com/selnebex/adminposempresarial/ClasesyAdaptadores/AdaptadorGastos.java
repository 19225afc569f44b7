/*
 * Lists datosgastos entries by name and reports taps through OnNoteListener. The listener given to
 * the constructor is passed into each ViewHolderGastos when it is created. The holder sets itself
 * as the row's click listener and forwards the tapped row's adapter position to that listener.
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

public class AdaptadorGastos extends RecyclerView.Adapter<AdaptadorGastos.ViewHolderGastos> {
    private ArrayList <datosgastos> list;
    /**
     * Shared by every holder this adapter creates; it receives each tapped row's position.
     */
    private OnNoteListener onNoteListener ;

    public AdaptadorGastos(ArrayList<datosgastos> list,OnNoteListener onNoteListener) {
        this.list = list;
        this.onNoteListener=onNoteListener;
    }



    @NonNull
    @Override
    public ViewHolderGastos onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.listagastos,parent,false);
        return new ViewHolderGastos(view,onNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderGastos holder, int position) {
        // Only the expense name is shown; all other fields of the entry stay off the row.
        holder.nombregasto.setText(list.get(position).getNombregasto());

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolderGastos extends RecyclerView.ViewHolder implements View.OnClickListener{
        OnNoteListener onNoteListener;
        TextView nombregasto;

        public ViewHolderGastos(@NonNull View itemView, OnNoteListener onNoteListener) {
            super(itemView);

            nombregasto=itemView.findViewById(R.id.nombregasto);
            this.onNoteListener=onNoteListener;
            // Registered once per holder at creation, so recycling a row keeps the same listener
            // without rebinding it.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // The listener receives getAdapterPosition as is, including -1 (NO_POSITION) if the
            // row is being removed.
            onNoteListener.onNoteClick(getAdapterPosition());
        }
    }
    /**
     * position indexes the list given to the adapter.
     */
    public interface OnNoteListener {
        void onNoteClick(int position);

    }
}
