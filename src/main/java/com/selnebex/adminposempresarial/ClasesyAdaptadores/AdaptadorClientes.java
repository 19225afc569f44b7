/*
 * Displays records as RecyclerView rows with six text fields each, and reports row taps to an
 * OnNoteListener with the adapter position and the clicked view. A separate showPopup method opens
 * a context menu whose update item starts an edit screen. The screen is chosen by the static
 * Admin_Proveedores.proveedor flag, and the intent carries the user from Admin_Clientes.usuario
 * plus the row's ID. Row data comes from listadatos while IDs come from clientesselec at the same
 * index, so the two lists must line up.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.Activity_Clientes.Admin_Clientes;
import com.selnebex.adminposempresarial.Activity_Clientes.Clientes_Completo;
import com.selnebex.adminposempresarial.Admin_Proveedores;
import com.selnebex.adminposempresarial.Fragment_Agregar_Provedor.agregar_provedor;
import com.selnebex.adminposempresarial.R;

import java.util.ArrayList;

public class AdaptadorClientes extends RecyclerView.Adapter<AdaptadorClientes.ViewHolderclientes>{

    public interface OnNoteListener
    {
        void onNoteClick (int position, View view);
    }
    ArrayList<datosclientes> listadatos;
    Intent actualizar;
    ArrayList<String> clientesselec;
    /**
     * This field is static, so every constructor call replaces the Context that showPopup uses in
     * every instance of this adapter.
     */
    public static Context mContext;
    /**
     * The same listener is handed to every view holder that onCreateViewHolder creates.
     */
    private final OnNoteListener mOnNoteListener;
    public AdaptadorClientes(Context mContext, ArrayList<datosclientes> listadatos, ArrayList<String> clientesselec,OnNoteListener onNoteListener) {
        this.listadatos = listadatos;
        this.mOnNoteListener=onNoteListener;
        this.mContext=mContext;
        this.clientesselec=clientesselec;
    }

    @NonNull
    @Override
    public ViewHolderclientes onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.listaclientes,parent,false);
        return new ViewHolderclientes(view,mOnNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderclientes holder, int position) {
            // All six text views are set on every bind, since a recycled holder still shows the
            // previous row's values.
            holder.razonsc.setText(listadatos.get(position).getRazonc());
            holder.telfcl.setText(listadatos.get(position).getTelefonoc());
            holder.ciucl.setText(listadatos.get(position).getCiudadc());
            holder.rfccl.setText(listadatos.get(position).getRfcc());
            holder.aliascl.setText(listadatos.get(position).getAliasc());
            holder.titulo.setText(listadatos.get(position).getTitulocl());
    }

    public void showPopup(View v,int position)
    {

        PopupMenu popupMenu = new PopupMenu(mContext, v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_contextual_proveedores, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {
            // Only the update item is handled. Any other menu item returns false, so the click is
            // not consumed here.
            if (item.getItemId() == R.id.update) {
                    // Opens the supplier or the client form depending on the active mode
                    if (Admin_Proveedores.proveedor)
                    {
                         // Admin_Proveedores.proveedor is read at click time, so its value at that
                         // moment, not when the adapter was built, decides which screen opens.
                         actualizar = new Intent(mContext, agregar_provedor.class);
                    }
                    else {
                        actualizar = new Intent(mContext, Clientes_Completo.class);
                    }
                    actualizar.putExtra("usuario", Admin_Clientes.usuario);
                    // The ID comes from clientesselec at the popup's position, so a row's ID must
                    // sit at the same index as its data in listadatos.
                    actualizar.putExtra("ID",clientesselec.get(position));
                    mContext.startActivity(actualizar);
                    return true;
            }
            return false;
        });
        popupMenu.show();
    }

    @Override
    public int getItemCount() {
        return listadatos.size();
    }



    public class ViewHolderclientes extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView razonsc,telfcl,ciucl,rfccl,aliascl,titulo;
        OnNoteListener onNoteListener;
        CardView card;
        public ViewHolderclientes(@NonNull View itemView,OnNoteListener onNoteListener) {
            super(itemView);
            razonsc=itemView.findViewById(R.id.razoncli);
            telfcl=itemView.findViewById(R.id.telcli);
            ciucl=itemView.findViewById(R.id.ciudadcli);
            rfccl=itemView.findViewById(R.id.rfcli);
            aliascl=itemView.findViewById(R.id.aliascli);
            titulo=itemView.findViewById(R.id.txtTitulo);
            card=itemView.findViewById(R.id.cardviewclientes);
            this.onNoteListener=onNoteListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the holder's current adapter position, which can be RecyclerView.NO_POSITION
            // during list updates, together with the tapped row view.
            onNoteListener.onNoteClick(getAdapterPosition(),v);
        }
    }

}
