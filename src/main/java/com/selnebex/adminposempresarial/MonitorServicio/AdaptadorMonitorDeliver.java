/*
 * Shows ModeloMonitorDeliver entries as tappable cards carrying each delivery person's name,
 * tinted by the entry's boolean colour flag. Tapping anywhere on a row sends its adapter position
 * to the DeliversListener given at construction.
 */
package com.selnebex.adminposempresarial.MonitorServicio;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;

import java.util.ArrayList;

public class AdaptadorMonitorDeliver extends RecyclerView.Adapter<AdaptadorMonitorDeliver.ViewHolderDeliver> {
    ArrayList<ModeloMonitorDeliver> Lista ;
    Context Context;
    /**
     * Shared by every holder; each one copies it into listenerholder when built.
     */
    DeliversListener listener;


    public AdaptadorMonitorDeliver(ArrayList<ModeloMonitorDeliver> lista, Context context, DeliversListener listener) {
        Lista = lista;
        Context = context;
        this.listener = listener;

    }

    public class ViewHolderDeliver extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nombreDeliver;
        CardView cardView;
        DeliversListener listenerholder;

        public ViewHolderDeliver(@NonNull View itemView, DeliversListener listener) {
            super(itemView);
            nombreDeliver = itemView.findViewById(R.id.nombreDeliver);
            // The whole row view is the click target, not only the name or card.
            itemView.setOnClickListener(this);
            listenerholder = listener;
            cardView = itemView.findViewById(R.id.cardView);

        }

        @Override
        public void onClick(View view) {
        // The position may be RecyclerView.NO_POSITION (-1) while the row is being removed, and is
        // forwarded as is.
        listenerholder.clickDeliversMonitor(getAdapterPosition());
        }
    }





    @NonNull
    @Override
    public ViewHolderDeliver onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adaptador_monitor_deliver, parent, false);
        ViewHolderDeliver VHeadder = new ViewHolderDeliver(view, listener);
        return VHeadder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderDeliver holder, final int position) {
        holder.nombreDeliver.setText(Lista.get(position).getDeliverNombre());
        // true gives a green card with white text, false the fixed ARGB tint 0xFFEF9110 with black
        // text; both branches set text colour and tint since recycled holders keep the last row's
        // colours.
        if (Lista.get(position).getColor()){
            holder.cardView.getBackground().setTint(Color.GREEN);
            holder.nombreDeliver.setTextColor(Color.WHITE);
        } else {
            holder.cardView.getBackground().setTintList(ColorStateList.valueOf(0xFFEF9110));
            holder.nombreDeliver.setTextColor(Color.BLACK);
        }
    }

    @Override
    public int getItemCount() {
        return Lista.size();
    }

    public interface DeliversListener{
        public void clickDeliversMonitor(int position);
    }

}
