/*
 * Shows the payment methods list as rows, each with a name and an on/off switch. Row taps and
 * switch changes go to the two listeners given to the constructor, with the row's adapter
 * position. Each holder's isFirstTime flag is set to true around setChecked in onBindViewHolder,
 * so the switch listener only passes on changes the user makes and ignores those caused by binding
 * or recycling.
 */
package com.selnebex.adminposempresarial.MetodosPago;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;

import java.util.ArrayList;

public class AdaptadorMetodos extends RecyclerView.Adapter<AdaptadorMetodos.ViewHolderGastos> {

    /**
     * The constructor stores this list as given, so the owner changes it in place and must then
     * notify the adapter.
     */
    private final ArrayList<ModeloMetodos> modeloMetodos;

    private final AdaptadorMetodos.OnNoteListener onNoteListener;
    private final AdaptadorMetodos.OnSwitchListener onSwitchListener;

    public AdaptadorMetodos(ArrayList<ModeloMetodos> modeloMetodos, OnNoteListener onNoteListener, OnSwitchListener onSwitchListener) {
        this.modeloMetodos = modeloMetodos;
        this.onNoteListener = onNoteListener;
        this.onSwitchListener = onSwitchListener;
    }

    @NonNull
    @Override
    public ViewHolderGastos onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listametodos, parent, false);
        return new ViewHolderGastos(view, onNoteListener, onSwitchListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderGastos holder, int position) {
        holder.nombregasto.setText(modeloMetodos.get(position).getNombre());
        // The switch is on only when activo is exactly 1; 0 or any other value shows it off.
        // Setting it here is binding, not the user, so the listener ignores it.
        holder.isFirstTime = true;
        holder.activo.setChecked(modeloMetodos.get(position).getActivo() == 1);
        holder.isFirstTime = false;
    }


    @Override
    public int getItemCount() {
        return modeloMetodos.size();
    }

    public class ViewHolderGastos extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nombregasto;
        Switch activo;
        AdaptadorMetodos.OnNoteListener onNoteListener;
        AdaptadorMetodos.OnSwitchListener onSwitchListener;
        /**
         * True only while onBindViewHolder sets the switch.
         */
        private boolean isFirstTime = true;

        /**
         * Each listener is set once per holder, and the holder is reused for other rows as it is
         * recycled.
         */
        public ViewHolderGastos(@NonNull View itemView, OnNoteListener onNoteListener, OnSwitchListener onSwitchListener) {
            super(itemView);
            nombregasto = itemView.findViewById(R.id.nombregasto);
            activo = itemView.findViewById(R.id.activo);
            this.onNoteListener = onNoteListener;
            this.onSwitchListener = onSwitchListener;

            itemView.setOnClickListener(this);
            // Changes made by binding are not the user's
            activo.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (!isFirstTime) {
                    // The position is read when the event fires, not when the holder is created,
                    // so it points to the row bound at that moment.
                    onSwitchListener.onSwitchChanged(getBindingAdapterPosition(), isChecked);
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Reports the tapped row's current position to the owner.
            onNoteListener.onNoteClick(getBindingAdapterPosition());
        }
    }

    public interface OnNoteListener {
        void onNoteClick(int position);
    }

    public interface OnSwitchListener {
        void onSwitchChanged(int position, boolean isChecked);
    }
}
