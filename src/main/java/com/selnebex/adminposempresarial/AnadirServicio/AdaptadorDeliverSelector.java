/*
 * Shows a list of DeliverSelector items in a RecyclerView, one row per item, with the item's name
 * and a filled or outlined round image depending on its flag. The adapter keeps the list it was
 * given and reads from it at bind time, so changes to that list only show after the adapter is
 * notified. Row taps go through each ViewHolderDeliver to the DeliverListener passed at
 * construction, which gets the adapter position and the tapped view.
 */
package com.selnebex.adminposempresarial.AnadirServicio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;

import java.util.ArrayList;

public class AdaptadorDeliverSelector  extends RecyclerView.Adapter<AdaptadorDeliverSelector.ViewHolderDeliver>{

    /**
     * Held by reference as passed in; getItemCount and every bind read this same list.
     */
    ArrayList<DeliverSelector> Lista;
    Context Context;
    /**
     * Handed to every view holder made in onCreateViewHolder; it must be non-null because each
     * holder calls it on a tap without a check.
     */
    DeliverListener DeliverListener;

    public AdaptadorDeliverSelector(ArrayList<DeliverSelector> lista, android.content.Context context, DeliverListener deliverListener) {
        Lista = lista;
        Context = context;
        DeliverListener = deliverListener;
    }

    @Override
    public AdaptadorDeliverSelector.ViewHolderDeliver onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_adaptador_deliver_selector, parent, false);

        return new AdaptadorDeliverSelector.ViewHolderDeliver(view, DeliverListener);
    }

    @Override
    public void onBindViewHolder(AdaptadorDeliverSelector.ViewHolderDeliver holder, int position) {
        holder.area.setText(Lista.get(position).getDeliverName());

        // Both branches set an image, so a recycled row never keeps the previous item's image;
        // true gives the filled button and false the outline.
        if(Lista.get(position).getBandera())
            holder.cambiarImagen.setImageResource(R.drawable.boton_redondo_relleno);
        else
            holder.cambiarImagen.setImageResource(R.drawable.boton_redondo_silueta);
    }

    @Override
    public int getItemCount() {
        return Lista.size();
    }



    /**
     * Callback for row taps; position is read at tap time and is RecyclerView.NO_POSITION (-1) if
     * the row is being removed or the data changed before the next layout.
     */
    public interface DeliverListener{
        void DeliverClick(int position, View view);
    }

    public static class ViewHolderDeliver extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView area;
        AdaptadorDeliverSelector.DeliverListener listener;
        ImageView cambiarImagen;
        public ViewHolderDeliver(View itemView, DeliverListener listener) {
            super(itemView);
            area = itemView.findViewById(R.id.arearest);
            this.listener = listener;
            itemView.setOnClickListener(this);
            cambiarImagen = itemView.findViewById(R.id.cambiarImagen);
        }

        @Override
        public void onClick(View v) {
            // Reads the position when tapped rather than when bound, so it follows moves and
            // removals made since the bind.
            listener.DeliverClick(getAdapterPosition(),v);
        }
    }
}
