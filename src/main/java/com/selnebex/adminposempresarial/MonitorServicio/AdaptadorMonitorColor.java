/*
 * Lists ModeloMonitorColor orders in rows built from modelo_monitor, adding a first-order marker,
 * a per-person spinner, a print button and a button that finishes one person's part of the order.
 * Toggling the finish switch on opens a yes/no dialog; "Sí" sends the row position to
 * ClickDeliverMonitor and "No" switches it back off, while toggling it off does nothing. The
 * per-person button sends the row position together with the spinner's selected index, and the
 * print button sends only the row position. Binding resets the switch and rebuilds the spinner
 * every time, because holders are reused for other rows.
 */
package com.selnebex.adminposempresarial.MonitorServicio;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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

public class AdaptadorMonitorColor extends RecyclerView.Adapter<AdaptadorMonitorColor.ViewHolderDeliver> {
    ArrayList<ModeloMonitorColor> Lista ;
    Context Context;
    IDeliverMonitor Listener;


    public AdaptadorMonitorColor(ArrayList<ModeloMonitorColor> lista, Context context, IDeliverMonitor listener) {
        Lista = lista;
        Context = context;
        Listener = listener;
    }

    public class ViewHolderDeliver extends RecyclerView.ViewHolder implements View.OnClickListener, DialogInterface.OnClickListener {
        TextView Persona, Fecha, Hora, Pedido;
        Switch Terminado;
        ImageView imagen;
        ImageButton terminarPersona, impresora;
        IDeliverMonitor IDeliverMonitor;
        /**
         * Built once per holder and reused; create() makes a fresh dialog on each confirmation.
         */
        AlertDialog.Builder builder;
        Spinner spin;
        ImageView primerpedido;



        public ViewHolderDeliver(@NonNull View itemView, IDeliverMonitor idemonitor) {
            super(itemView);
            Persona = itemView.findViewById(R.id.persona);
            Fecha = itemView.findViewById(R.id.fecha);
            Hora = itemView.findViewById(R.id.hora);
            imagen = itemView.findViewById(R.id.volverpedir);
            Pedido = itemView.findViewById(R.id.textPedido);
            primerpedido = itemView.findViewById(R.id.primerpedido);
            Terminado = itemView.findViewById(R.id.SwtchTermirPedido);
            Terminado.setOnClickListener(this);
            terminarPersona = itemView.findViewById(R.id.eliminarPersona);
            impresora = itemView.findViewById(R.id.impresora);
            impresora.setOnClickListener(this);
            terminarPersona.setOnClickListener(this);
            spin = itemView.findViewById(R.id.listPersonas);
            IDeliverMonitor = idemonitor;
            ConfigAlertDialog(itemView);
        }

        private void ConfigAlertDialog(View v){
            builder = new AlertDialog.Builder(v.getContext());
            builder.setMessage("¿Desea finalizar el pedido?").setTitle("Confirmación");
            builder.setPositiveButton("Sí", this);
            builder.setNegativeButton("No", this);

        }

        /**
         * A click listener on a Switch runs after the toggle, so isChecked already holds the new
         * state: only a change to on asks for confirmation.
         */
        private void IsConfirmed(){
            if(Terminado.isChecked()){
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }

        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.SwtchTermirPedido){
                IsConfirmed();
            }else if (view.getId() == R.id.eliminarPersona){
                // The spinner index is whatever the user left selected; Spinner reports -1
                // (INVALID_POSITION) when it holds no entries.
                IDeliverMonitor.terminarPedidoPersona(getAdapterPosition(),spin.getSelectedItemPosition());
            }else if(view.getId()==R.id.impresora){
                IDeliverMonitor.imprimircomanda(getAdapterPosition());
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // which identifies the button pressed; no dialog buttons other than these two are set
            // on the builder.
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    IDeliverMonitor.ClickDeliverMonitor(getAdapterPosition());
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    // Undoes the toggle so the switch again matches an unfinished order;
                    // setChecked does not fire the click listener, so no callback follows.
                    Terminado.setChecked(false);
                    break;
            }
        }

        public void obtenerposicion(int position) {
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
        holder.Persona.setText(Lista.get(position).getPersona() +"   "+ Lista.get(position).getReparto());
        holder.Fecha.setText(Lista.get(position).getFecha());
        holder.Hora.setText(Lista.get(position).getHora());
        if (Lista.get(position).getConcurrencia()>0){
            holder.imagen.setVisibility(View.VISIBLE);
        } else
            holder.imagen.setVisibility(View.GONE);
        // A primerpedido value of 0 hides the marker; any other value, including negatives, shows
        // it.
        if (Lista.get(position).getPrimerpedido()==0){
            holder.primerpedido.setVisibility(View.GONE);
        } else{
            holder.primerpedido.setVisibility(View.VISIBLE);

        }
        holder.Pedido.setText(Lista.get(position).GetPedidosWithFormat());
        // Reset on every bind, so a recycled holder never shows another row's switch as on.
        holder.Terminado.setChecked(false);
        // A new ArrayAdapter is made per bind from getNumberPersona, each entry rendered with
        // spinner_new_adap, so the index read in onClick for the per-person button refers into
        // this row's collection.
        ArrayAdapter adapter = new ArrayAdapter<>(holder.itemView.getContext(), R.layout.spinner_new_adap, Lista.get(position).getNumberPersona());
        holder.spin.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return Lista.size();
    }

    public interface IDeliverMonitor{
        public void ClickDeliverMonitor(int position);
        public void terminarPedidoPersona(int position, int selectedPosition);
        public void imprimircomanda(int position);


    }

}
