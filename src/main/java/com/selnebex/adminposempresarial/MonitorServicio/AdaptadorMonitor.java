/*
 * Shows a list of ModeloMonitor orders in a RecyclerView, one row per entry inflated from
 * modelo_monitor, with the person and delivery label, date, time, formatted order text and a
 * repeat icon. Each row's holder hides the per-person spinner, label and delete button that the
 * shared layout also carries. Taps on the finish switch go straight to the IDeliverMonitor
 * callback as the row's adapter position. The adapter keeps the caller's list reference and reads
 * it on every bind and count, so the caller must notify the adapter after changing that list.
 */
package com.selnebex.adminposempresarial.MonitorServicio;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;

import java.util.ArrayList;

public class AdaptadorMonitor extends RecyclerView.Adapter<AdaptadorMonitor.ViewHolderDeliver> {
  /**
   * Read by position in onBindViewHolder and by size in getItemCount; positions reported to the
   * listener index into this same list.
   */
  ArrayList<ModeloMonitor> Lista ;
  Context Context;
  /**
   * Handed to every holder built in onCreateViewHolder, so all rows report to the same callback.
   */
  IDeliverMonitor Listener;


    public AdaptadorMonitor(ArrayList<ModeloMonitor> lista, Context context, IDeliverMonitor listener) {
        Lista = lista;
        Context = context;
        Listener = listener;
    }

    public class ViewHolderDeliver extends RecyclerView.ViewHolder implements View.OnClickListener, DialogInterface.OnClickListener {
        TextView Persona, Fecha, Hora, Pedido, borrarText;
        Switch Terminado;
        ImageView imagen;
        ImageButton eliminarPedidoPersona;
        IDeliverMonitor IDeliverMonitor;
        AlertDialog.Builder builder;
        Spinner spin;
        TextView Reparto;


        public ViewHolderDeliver(@NonNull View itemView, IDeliverMonitor idemonitor) {
            super(itemView);
            Persona = itemView.findViewById(R.id.persona);
            Fecha = itemView.findViewById(R.id.fecha);
            Hora = itemView.findViewById(R.id.hora);
            imagen = itemView.findViewById(R.id.volverpedir);
            Pedido = itemView.findViewById(R.id.textPedido);
            borrarText = itemView.findViewById(R.id.textBorrarPersona);
            // modelo_monitor is also inflated by AdaptadorMonitorColor, which uses these
            // per-person controls; here they are hidden once at creation and never shown again, so
            // recycling cannot bring them back.
            borrarText.setVisibility(View.GONE);
            spin = itemView.findViewById(R.id.listPersonas);
            spin.setVisibility(View.GONE);
            eliminarPedidoPersona = itemView.findViewById(R.id.eliminarPersona);
            eliminarPedidoPersona.setVisibility(View.GONE);
            Terminado = itemView.findViewById(R.id.SwtchTermirPedido);
            Terminado.setOnClickListener(this);
            IDeliverMonitor = idemonitor;
            ConfigAlertDialog(itemView);
        }

        private void ConfigAlertDialog(View v){
            builder = new AlertDialog.Builder(v.getContext());
            builder.setMessage("¿Desea finalizar el pedido?").setTitle("Confirmación");
            builder.setPositiveButton("Sí", this);
            builder.setNegativeButton("No", this);

        }

        private void IsConfirmed(){
        if(Terminado.isChecked()){
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        }
        @Override
        public void onClick(View view) {
            // Only the switch registers this listener. getAdapterPosition can be
            // RecyclerView.NO_POSITION (-1) while the row is being removed or laid out, and that
            // value is passed on unchanged.
            if(view.getId() == R.id.SwtchTermirPedido){
                IDeliverMonitor.ClickDeliverMonitor(getAdapterPosition());
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    IDeliverMonitor.ClickDeliverMonitor(getAdapterPosition());
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    Terminado.setChecked(false);
                    break;
            }
        }
    }





    @NonNull
    @Override
    public ViewHolderDeliver onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.modelo_monitor, parent, false);
        return new ViewHolderDeliver(view, Listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderDeliver holder, int position) {
        // Two spaces separate the person from the delivery label, so persona "A" and reparto "B"
        // give "A  B".
        holder.Persona.setText(Lista.get(position).getPersona() +"  "+ Lista.get(position).getReparto());
        holder.Fecha.setText(Lista.get(position).getFecha());
        holder.Hora.setText(Lista.get(position).getHora());
        // Both branches set visibility because a recycled holder keeps the previous row's state; a
        // concurrency of 0 or below hides the icon, 1 or more shows it.
        if (Lista.get(position).getConcurrencia()>0){
            holder.imagen.setVisibility(View.VISIBLE);
        } else
            holder.imagen.setVisibility(View.GONE);
        holder.Pedido.setText(Lista.get(position).GetPedidosWithFormat());
    }

    @Override
    public int getItemCount() {
        return Lista.size();
    }

    public interface IDeliverMonitor{
        public void ClickDeliverMonitor(int position);
    }

}
