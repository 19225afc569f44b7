/*
 * Lists price entries (ModeloPrecios) with description, price and a mark on the active ones. Row
 * taps are forwarded by position to an OnNoteListener supplied at construction.
 */
package com.selnebex.adminposempresarial.Tienda;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;

import java.util.ArrayList;

public class AdaptadorPrecios extends RecyclerView.Adapter<AdaptadorPrecios.ViewHolderGastos> {

        private final ArrayList<ModeloPrecios>modeloMetodos;
        private final OnNoteListener onNoteListener;


public AdaptadorPrecios(ArrayList<ModeloPrecios>modeloMetodos, OnNoteListener onNoteListener){
        this.modeloMetodos =modeloMetodos;
        this.onNoteListener = onNoteListener;
        }

@Override
public ViewHolderGastos onCreateViewHolder(ViewGroup parent, int viewType) {
View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listaprecios, parent, false);
        return new ViewHolderGastos(view,onNoteListener);
        }

@Override
public void onBindViewHolder(ViewHolderGastos holder, final int position) {
    holder.nombre.setText(modeloMetodos.get(position).getDescripcion());
    // The price is appended to "$" in its default string form, with no money formatting.
    holder.cantidad.setText("$"+modeloMetodos.get(position).getPrecio());

    // Only an activo value of exactly 1 shows the mark. INVISIBLE rather than GONE keeps the
    // mark's space, so the row layout does not shift between entries.
    holder.activado.setVisibility(modeloMetodos.get(position).getActivo()==1? View.VISIBLE : View.INVISIBLE);

        }

@Override
public int getItemCount() {
        return modeloMetodos.size();
        }

public class ViewHolderGastos extends RecyclerView.ViewHolder implements View.OnClickListener {
    OnNoteListener onNoteListener;
    TextView nombre;
    TextView cantidad;

    ImageView activado;
     /**
      * The listener is stored without a null check and called on every tap, so the constructor
      * needs a non-null one.
      */
     public ViewHolderGastos(View v, OnNoteListener onNoteListener) {
        super(v);
        this.onNoteListener = onNoteListener;

         nombre = v.findViewById(R.id.nombre);
         cantidad = v.findViewById(R.id.cantidad);
         activado = v.findViewById(R.id.activado);
        v.setOnClickListener(this);
        }

    @Override
    public void onClick(View view) {
        // getBindingAdapterPosition returns NO_POSITION (-1) for a row being removed or awaiting
        // an update, and that value is passed on unchanged.
        onNoteListener.onNoteClick(getBindingAdapterPosition());
    }
}
 public interface OnNoteListener {
        void onNoteClick(int position);
}
}
