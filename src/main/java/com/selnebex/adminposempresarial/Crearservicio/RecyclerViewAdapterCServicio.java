/*
 * Binds the cart rows (ModeloCarrito) of a service sale to cards, showing unit price, quantity,
 * line total and image. Tapping a card copies that row's ID, tax rates, quantity and line total
 * into instance fields, then opens a popup menu with edit, delete and change-price actions. Edit
 * and change-price hand the row to a dialog through a Bundle. Delete removes the row from
 * Fragment_Carrito_Servicio's list and subtracts its taxes, total, units and row count from the
 * static running totals in RecyclerViewAdapterServicio. It then rewrites the total labels on the
 * catalog, cart and payment screens.
 */
package com.selnebex.adminposempresarial.Crearservicio;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.selnebex.adminposempresarial.Dialogo.Dialogo_anadir_servicio;
import com.selnebex.adminposempresarial.Dialogo.cambiar_precios_servicio;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Tienda.ModeloCarrito;

import java.text.DecimalFormat;
import java.util.List;

public class RecyclerViewAdapterCServicio extends RecyclerView.Adapter<RecyclerViewAdapterCServicio.MyViewHolder> {

    boolean eliminar = true;
    /**
     * Values of the last tapped row, written by the card's click listener before the popup opens.
     * The delete branch reads iva and ieps as rates, cantidad as the row's quantity and precio as
     * its line total, not its unit price.
     */
    int id_2;
    double iva, ieps, cantidad, precio;
    private Context context;

    /**
     * Both fields are static, and the constructor assigns to them through this. The latest
     * adapter's context and list are therefore used by every instance, and
     * RecyclerViewAdapterServicio reads mData directly.
     */
    public static Context mContext;
    public static List<ModeloCarrito> mData;


    public RecyclerViewAdapterCServicio( Context mContext, List<ModeloCarrito> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        view = mInflater.inflate(R.layout.cardview_item_carrito_servicio,parent,false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.tv_book_title.setText(mData.get(position).getTitle());
        holder.tv_cantidad.setText(String.valueOf(mData.get(position).getCantidad()));
        // tv_precio gets the unit price and tv_total gets the quantity times that price, both as
        // raw double text.
        holder.tv_total.setText(String.valueOf(mData.get(position).getTotal()));
        holder.tv_precio.setText(""+mData.get(position).getPrecio());
        // Caching is turned off on disk and in memory, so the image is loaded again on every bind.
        // It is scaled to 240 px wide at its original height, and img2 is shown if loading fails.
        Glide.with(mContext).load(mData.get(position).getThumbnail()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).override(240, Target.SIZE_ORIGINAL).fitCenter().error(R.drawable.img2).into(holder.img_book_thumbnail);


        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                System.out.println("position"+position);
                // position is the index captured when this row was last bound, so it names the row
                // only until the list is changed and rebound.
                id_2 = mData.get(position).getID();
                iva = mData.get(position).getIva();
                ieps = mData.get(position).getIeps();
                cantidad = mData.get(position).getCantidad();
                precio = mData.get(position).getTotal();

                showPopup(view, position, holder);

            }
        });

    }

    /**
     * Inflates menu_productos on the tapped view and handles each item by its ID. Handled items
     * return true; any other ID returns false so the event is not consumed.
     */
    public void showPopup(View v, int position, MyViewHolder holder){

        PopupMenu popupMenu =  new PopupMenu(mContext, v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_productos, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int itemId = menuItem.getItemId();

                if (itemId == R.id.editar_producto) {

                        Dialogo_anadir_servicio dialogo_anadir = new Dialogo_anadir_servicio();
                        Bundle dato = new Bundle();

                        // "opc" 1 and "posi" tell the dialog that it edits an existing row and
                        // which one. "precio" is the text "$price mxn", as the catalog adapter
                        // puts it.
                        dato.putInt("id", mData.get(position).getID());
                        dato.putDouble("iva", mData.get(position).getIva());
                        dato.putDouble("ieps", mData.get(position).getIeps());
                        dato.putString("descripcion", mData.get(position).getTitle());
                        dato.putString("precio", "$" + mData.get(position).getPrecio() + " mxn");
                        dato.putDouble("cantidad", mData.get(position).getCantidad());
                        dato.putString("img", mData.get(position).getThumbnail());
                        dato.putInt("opc",1);
                        dato.putInt("posi",position);
                        dialogo_anadir.setArguments(dato);


                        // mContext must be an AppCompatActivity for this cast, or a
                        // ClassCastException is thrown when the menu item is chosen.
                        dialogo_anadir.show(((AppCompatActivity)mContext).getSupportFragmentManager(), "Entrada_Texto");


                        return true;
                }

                if (itemId == R.id.eliminar_producto) {


                        Fragment_Carrito_Servicio.lstModeloCarrito.remove(position);
                        Fragment_Carrito_Servicio.myAdapter.notifyItemRemoved(position);
                        // notifyDataSetChanged rebinds every remaining card, so each card's click
                        // listener captures its new, shifted index.
                        Fragment_Carrito_Servicio.myAdapter.notifyDataSetChanged();
                        DecimalFormat decim = new DecimalFormat("#,###.00");


                        // The unqualified iva is this adapter's copy of the row's rate, and the
                        // qualified one is the running tax total. A line total of 116 at a rate of
                        // 0.16 removes 116/1.16*0.16 = 16, undoing what the catalog adapter added.
                        RecyclerViewAdapterServicio.iva = RecyclerViewAdapterServicio.iva -(precio / (1 + iva) * iva);

                        // Example: with a line total precio of 232 and an ieps rate of 0.08, the
                        // ieps total drops by (232/1.16)*0.08 = 16.
                        RecyclerViewAdapterServicio.ieps = RecyclerViewAdapterServicio.ieps -((precio/1.16) * ieps);

                        Fragment_Pagar_Servicio.totaliva.setText(String.valueOf(RecyclerViewAdapterServicio.iva));
                        Fragment_Pagar_Servicio.totalieps.setText(String.valueOf(RecyclerViewAdapterServicio.ieps));


                        // precio is the whole line total, so a row of 3 units at 50 lowers the
                        // total by 150.
                        RecyclerViewAdapterServicio.total = RecyclerViewAdapterServicio.total - (precio);

                        // With the pattern "#,###.00", 1234.5 becomes "1,234.50" and 0.5 becomes
                        // ".50", because the integer part has no required digit.
                        String tot = String.valueOf(decim.format(RecyclerViewAdapterServicio.total));
                        Fragment_Catalogo_Servicio.widget.setText("Pagar $"+tot+" mxn");
                        Fragment_Pagar_Servicio.texttotal.setText("$"+tot);
                        Fragment_Carrito_Servicio.total.setText("$"+tot);
                        Fragment_Carrito_Servicio.pagarCarrito.setText("Pagar $"+tot+" mxn");

                        // clic counts units, so it drops by the row's quantity; any fraction in
                        // the quantity is cut off by the int cast.
                        RecyclerViewAdapterServicio.clic=RecyclerViewAdapterServicio.clic-(int)cantidad;

                        RecyclerViewAdapterServicio.partida = RecyclerViewAdapterServicio.partida -1;
                        // canti holds one ID per cart row, and the catalog adapter scans it by
                        // index. The same position is removed here as from the cart list so the
                        // two keep the same order.
                        RecyclerViewAdapterServicio.canti.remove(position);

                        CrearServicio.tv_car.setText(String.valueOf(RecyclerViewAdapterServicio.clic));
                        Fragment_Pagar_Servicio.borrarpagar();


                        // texttotal is written again after borrarpagar() runs, so this two-decimal
                        // value is the last one this method sets on it.
                        DecimalFormat df = new DecimalFormat("#,###.00");
                        df.setMaximumFractionDigits(2);
                        Fragment_Pagar_Servicio.texttotal.setText("$"+df.format(RecyclerViewAdapterServicio.total));
                        return true;
                }

                // Sends the same Bundle keys and values as the edit action.
                if (itemId == R.id.cambiarpreciosp) {

                        cambiar_precios_servicio cp = new cambiar_precios_servicio();
                        Bundle dat = new Bundle();

                        dat.putInt("id", mData.get(position).getID());
                        dat.putDouble("iva", mData.get(position).getIva());
                        dat.putDouble("ieps", mData.get(position).getIeps());
                        dat.putString("descripcion", mData.get(position).getTitle());
                        dat.putString("precio", "$" + mData.get(position).getPrecio() + " mxn");
                        dat.putDouble("cantidad", mData.get(position).getCantidad());
                        dat.putString("img", mData.get(position).getThumbnail());
                        dat.putInt("opc",1);
                        dat.putInt("posi",position);
                        cp.setArguments(dat);


                        // Uses the activity's framework fragment manager here, unlike the support
                        // fragment manager used by the edit dialog.
                        cp.show(((AppCompatActivity)mContext).getFragmentManager(), "cambiar_precios_servicio");



                        return true;


                }
                return false;
            }
        });
        popupMenu.show();
    }


    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * Holds the views of one cardview_item_carrito_servicio card, looked up once by ID when the
     * holder is created.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_precio;
        TextView tv_cantidad;
        TextView tv_total;
        TextView tv_book_title;
        ImageView img_book_thumbnail;
        CardView cardView;

        public MyViewHolder(View itemView) {
            super(itemView);

            tv_precio = itemView.findViewById(R.id.book_price_id_c);
            tv_cantidad = itemView.findViewById(R.id.book_cantidad_c);
            tv_total = itemView.findViewById(R.id.book_total_c);
            tv_book_title = itemView.findViewById(R.id.book_title_id_c);
            img_book_thumbnail = itemView.findViewById(R.id.book_img_id_c);
            cardView = itemView.findViewById(R.id.cardview_id_c);
        }
    }
}
