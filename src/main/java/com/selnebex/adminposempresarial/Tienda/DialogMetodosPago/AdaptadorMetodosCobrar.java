/*
 * Shows one row per ModeloMetodosCobrar in a RecyclerView, pairing the method's name with an
 * editable amount field. The adapter only reads the list it is handed, while its owner clears,
 * refills and edits that same list. Each keystroke in a row's amount field goes to the
 * OnTextChangeListener given at construction, with the row's adapter position and the raw text,
 * and that listener stores the amount back into the model.
 */
package com.selnebex.adminposempresarial.Tienda.DialogMetodosPago;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.Herramientas;

import java.util.ArrayList;

public class AdaptadorMetodosCobrar extends RecyclerView.Adapter<AdaptadorMetodosCobrar.ViewHolderGastos> {
    /**
     * Held by reference from the constructor. The owning fragment refills this same list in place
     * and then calls notifyDataSetChanged, so binding and getItemCount see its current contents.
     */
    private final ArrayList<ModeloMetodosCobrar> modeloMetodoCobrars;
    private final OnTextChangeListener onTextChangeListener;

    public AdaptadorMetodosCobrar(ArrayList<ModeloMetodosCobrar> modeloMetodoCobrars, OnTextChangeListener onTextChangeListener) {
        this.modeloMetodoCobrars = modeloMetodoCobrars;
        this.onTextChangeListener = onTextChangeListener;
    }

    @NonNull
    @Override
    public ViewHolderGastos onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View vista = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listametodoscobrar, parent, false);
        // Each holder gets the listener, so the TextWatcher it installs can report edits without
        // going through the adapter.
        return new ViewHolderGastos(vista, onTextChangeListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderGastos holder, int position) {
        // Amounts flow from the EditText out to the listener. A reused holder is given this row's
        // amount, so it does not keep the one typed in the row it showed before.
        holder.tv_metodopago.setText(modeloMetodoCobrars.get(position).getNombre());
        double importe = modeloMetodoCobrars.get(position).getImporte();
        // setText fires the holder's TextWatcher, so the text is replaced only when the parsed
        // field differs from the model; equal values send no extra onTextChanged. An amount of 0
        // is shown as an empty field, not "0.0".
        if (importe != Herramientas.StringParseToDouble(holder.ed_importe.getText().toString()))
            holder.ed_importe.setText(importe == 0 ? "" : String.valueOf(importe));
    }

    @Override
    public int getItemCount() {
        return modeloMetodoCobrars.size();
    }

    public interface OnTextChangeListener {
        /**
         * position is the holder's binding adapter position at the moment of the edit and may be
         * RecyclerView.NO_POSITION. text is the whole field content, unparsed.
         */
        void onTextChanged(int position, String text);
    }

    public class ViewHolderGastos extends RecyclerView.ViewHolder {
        TextView tv_metodopago;
        EditText ed_importe;
        OnTextChangeListener onTextChangeListener;

        public ViewHolderGastos(@NonNull View itemView, OnTextChangeListener onTextChangeListener) {
            super(itemView);
            tv_metodopago = itemView.findViewById(R.id.tv_metodopago);
            ed_importe = itemView.findViewById(R.id.ed_importe);
            this.onTextChangeListener=onTextChangeListener;

            // The watcher is attached once, when the holder is created, not on every bind. A
            // recycled holder therefore keeps one watcher, which reports whatever position the
            // holder is bound to when the edit happens.
            ed_importe.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only onTextChanged does any work; the other two callbacks are empty. It also
                    // fires when onBindViewHolder calls setText, so binding a row with a nonzero
                    // amount reports that amount back to the listener.
                    onTextChangeListener.onTextChanged(getBindingAdapterPosition(), s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }
}
