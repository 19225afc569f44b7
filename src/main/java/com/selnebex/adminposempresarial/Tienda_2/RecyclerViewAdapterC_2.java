/*
 * Shows the cart lines in a RecyclerView and lets the user edit or remove a line through a popup
 * menu. Binding fills each card from a Carrito_2 and attaches a click listener that copies the
 * line's values into fields before opening the popup. Editing hands the line, with its thumbnail
 * as PNG bytes, to Dialogo_anadir_2. Removing deletes the line from Fragment_Carrito_2.lstCarrito,
 * subtracts its amount, taxes and quantity from the static totals in RecyclerViewAdapter_2, and
 * rewrites the total labels on several screens. mContext and mData are static, so every instance
 * uses the context and list of the most recently constructed adapter.
 */
package com.selnebex.adminposempresarial.Tienda_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.List;

public class RecyclerViewAdapterC_2 extends RecyclerView.Adapter<RecyclerViewAdapterC_2.MyViewHolder> {
    public static Context mContext ;
    public static List<Carrito_2> mData ;
    /**
     * These hold the values of the card tapped most recently; the remove branch reads them instead
     * of reading mData again.
     */
    double iva, ieps,cantidad;
    String totalLinea;
    int id_2;
    private Context context;
    boolean eliminar = true;
    public RecyclerViewAdapterC_2(Context mContext, List<Carrito_2> mData) {
        RecyclerViewAdapterC_2.mContext = mContext;
        RecyclerViewAdapterC_2.mData = mData;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        view = mInflater.inflate(R.layout.cardview_item_carrito_2,viewGroup,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, final int i) {
        myViewHolder.tv_book_title.setText(mData.get(i).getTitle());
        myViewHolder.tv_cantidad.setText(String.valueOf(mData.get(i).getCantidad()));
        myViewHolder.tv_total.setText(String.valueOf(mData.get(i).getTotal()));
        myViewHolder.tv_precio.setText(mData.get(i).getPrecio());
        myViewHolder.img_book_thumbnail.setImageBitmap(mData.get(i).getThumbnail());
        myViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("position"+i);
                // The tapped item's values are copied into fields that the remove branch reads
                // later.
                id_2 = mData.get(i).getID();
                iva = mData.get(i).getIva();
                ieps = mData.get(i).getIeps();
                cantidad = mData.get(i).getCantidad();
                totalLinea = mData.get(i).getTotal();
                showPopup(view,i);
            }
        });
    }
    /**
     * position is the bound adapter position of the tapped card, and it also indexes
     * Fragment_Carrito_2.lstCarrito and RecyclerViewAdapter_2.canti.
     */
    public void showPopup(View v, int position) {
        PopupMenu popup = new PopupMenu(mContext, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_productos,popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                    int position2 = position;
                    switch (item.getItemId()) {
                        case R.id.editar_producto:
                            Bitmap icon = mData.get(position).getThumbnail();
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality value 100 has no effect; the bytes
                            // let the bitmap travel inside a Bundle.
                            icon.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            byte[] byteArray = stream.toByteArray();
                            Dialogo_anadir_2 anadir = new Dialogo_anadir_2();
                            Bundle argumentos = new Bundle();
                            argumentos.putInt("id", mData.get(position).getID());
                            argumentos.putDouble("iva", mData.get(position).getIva());
                            argumentos.putDouble("ieps", mData.get(position).getIeps());
                            argumentos.putString("descripcion", mData.get(position).getTitle());
                            argumentos.putString("precio", mData.get(position).getPrecio());
                            argumentos.putDouble("cantidad", mData.get(position).getCantidad());
                            argumentos.putByteArray("img", byteArray);
                            argumentos.putInt("opc", 1);
                            argumentos.putInt("posi", position2);
                            anadir.setArguments(argumentos);
                            anadir.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "Entrada_Texto");
                            break;
                        case R.id.eliminar_producto:
                            Fragment_Carrito_2.lstCarrito.remove(position2);
                            Fragment_Carrito_2.myAdapter.notifyItemRemoved(position2);
                            // notifyDataSetChanged rebinds every visible row, which refreshes the
                            // positions captured in the click listeners after the shift.
                            Fragment_Carrito_2.myAdapter.notifyDataSetChanged();
                            DecimalFormat formato = new DecimalFormat("#,###.00");
                            // Example: "$1,160.00 mxn" splits into "$1,160.00 ", the "$" is
                            // dropped, commas are removed and the result trimmed, giving 1160.0.
                            String soloprecio[] = totalLinea.split("mxn");
                            int longitud = soloprecio[0].length();
                            double importeLinea = Double.parseDouble(soloprecio[0].substring(1, longitud).replace(",", "").trim());
                            // Example: importeLinea 116 and iva 0.16 subtract 18.56.
                            RecyclerViewAdapter_2.iva -= importeLinea * iva;
                            // Example: importeLinea 116, ieps 0.08 gives 116 / 1.16 * 0.08 = 8.
                            RecyclerViewAdapter_2.ieps -= importeLinea / 1.16 * ieps;
                            Fragment_Pagar_2.totaliva.setText(String.format("%.2f", RecyclerViewAdapter_2.iva));
                            Fragment_Pagar_2.totalieps.setText(String.format("%.2f", RecyclerViewAdapter_2.ieps));
                            RecyclerViewAdapter_2.total -= importeLinea;
                            String total = String.valueOf(formato.format(RecyclerViewAdapter_2.total));
                            Fragment_Catalogo_2.widget.setText("Pagar $" + total + " mxn");
                            Fragment_Pagar_2.totalf.setText("$" + total);
                            Fragment_Carrito_2.total.setText("$" + total);
                            Fragment_Carrito_2.pagarCarrito.setText("Pagar $" + total + " mxn");
                            // The cast truncates, so a quantity of 2.5 subtracts 2 from the item
                            // counter.
                            RecyclerViewAdapter_2.clic -= (int) cantidad;
                            RecyclerViewAdapter_2.partida--;
                            // canti is indexed like the cart list, so it loses the same position.
                            RecyclerViewAdapter_2.canti.remove(position2);
                            Admin_Tienda_2.tv_car.setText(String.valueOf(RecyclerViewAdapter_2.clic));
                            Fragment_Pagar_2.borrarpagar();
                            // When the item counter reaches zero, the whole cart is reset through
                            // Dialogo_VentaDone_2.
                            if(RecyclerViewAdapter_2.clic==0){
                                Dialogo_VentaDone_2.limpiarcarrito();
                            }
                            break;
                        default:
                            return false;
                    }
                return true;
            }
        });
        popup.show();
    }
    @Override
    public int getItemCount() {
        return mData.size();
    }
    // ---------------------------------------------------- MyViewHolder
    public static class MyViewHolder extends RecyclerView.ViewHolder{
        TextView tv_book_title,tv_cantidad,tv_total,tv_precio;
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
