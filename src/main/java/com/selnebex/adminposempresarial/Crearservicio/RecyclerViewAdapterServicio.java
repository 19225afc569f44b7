/*
 * Binds catalog items (ModeloCatalogo2) of a service sale to cards. A long press opens the add
 * dialog for one unit. A tap vibrates, parses the price text and adds it to the static running
 * total, IVA and IEPS, refreshes the badge and the pay labels, and then puts the unit into
 * Fragment_Carrito_Servicio's cart list. A tap on an ID already in the cart replaces that row with
 * one unit more; any other ID gets a new row. The static clic, partida, canti, total, iva and ieps
 * are shared with RecyclerViewAdapterCServicio, which subtracts from them when a row is deleted,
 * so the two adapters must change them in step.
 */
package com.selnebex.adminposempresarial.Crearservicio;

import android.content.Context;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.selnebex.adminposempresarial.Dialogo.Dialogo_anadir_servicio;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Tienda.ModeloCarrito;
import com.selnebex.adminposempresarial.Tienda.ModeloCatalogo2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapterServicio extends RecyclerView.Adapter<RecyclerViewAdapterServicio.MyViewHolder>  {

    /**
     * clic counts the units added across all taps, and partida counts the cart rows. canti holds
     * one product ID per row, in the order the cart rows are matched against.
     */
    public static int clic = 0, con, partida=0;
    public static ArrayList<Integer> canti = new ArrayList<>();
    /**
     * For one tap, busqueda counts the cart rows whose ID matches and renglon keeps the last
     * matching index. Both branches below reset busqueda to 0.
     */
    int contador = 0, renglon=0, busqueda=0;

    private Context context;
    List<ModeloCarrito> lstModeloCarrito;
    /**
     * total, iva and ieps are money amounts summed over every tap, not rates.
     */
    public static double total = 0, iva = 0, ieps = 0;

    private final Context mContext;
    private final List<ModeloCatalogo2> mData;
    TextView widget ;

    public RecyclerViewAdapterServicio(Context mContext, List<ModeloCatalogo2> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        LayoutInflater mInflater = LayoutInflater.from(mContext);
        view = mInflater.inflate(R.layout.cardview_item_catalogo_servicio,parent,false);
        // The parent's context is used for Glide and for the dialog; it must be an
        // AppCompatActivity for the cast in the long-press listener.
        context = parent.getContext();

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The holder is never recycled, so each card keeps the listeners bound for its own
        // position.
        holder.setIsRecyclable(false);
        holder.tv_title.setText(mData.get(position).getTitle());

        holder.tv_precio.setText(mData.get(position).getPrecio());
        Glide.with(context).load(mData.get(position).getRuta()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).override(240, Target.SIZE_ORIGINAL).fitCenter().error(R.drawable.sin_imagen).into(holder.img_thumbnail);

        holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {


                Dialogo_anadir_servicio dialogo_anadir = new Dialogo_anadir_servicio();
                Bundle bundleenviar = new Bundle();
                bundleenviar.putInt("id", mData.get(position).getID());
                bundleenviar.putDouble("iva", mData.get(position).getIva());
                bundleenviar.putDouble("ieps", mData.get(position).getIeps());
                bundleenviar.putString("descripcion", mData.get(position).getTitle());
                bundleenviar.putString("precio", mData.get(position).getPrecio());
                bundleenviar.putString("img", mData.get(position).getRuta());
                bundleenviar.putDouble("cantidad", 1);
                dialogo_anadir.setArguments(bundleenviar);
                dialogo_anadir.show(((AppCompatActivity)context).getSupportFragmentManager(), "Entrada_Texto");


                // Returning true consumes the long press, so lifting the finger does not run
                // the click listener below.
                return true;
            }
        });
        holder.cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // API 26 and newer take a VibrationEffect, while older versions use vibrate(long).
                // CrearServicio.v must already be set before any card is tapped.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                    CrearServicio.v.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                }else{
                    CrearServicio.v.vibrate(50);
                }

                clic = clic + 1;
                con = con + 1;

                final String price =mData.get(position).getPrecio();
                final String cantera = String.valueOf(clic);

                // Expects text such as "$1,234.50 mxn". Splitting on "mxn" gives "$1,234.50 ", and
                // substring(1) drops the first character whatever it is. Removing commas and
                // trimming then leaves 1234.5. Text that is not a number at that point throws
                // NumberFormatException.
                String va[] = price.split("mxn");
                String valor = va[0];

                int tamano = valor.length();
                valor = valor.substring(1, tamano);

                DecimalFormat decim = new DecimalFormat("#,###.00");
                double sm = Double.parseDouble(valor.replace(",", "").trim());

                String preci = decim.format(sm);

                total = total + sm;
                // The price includes IVA, so its share is taken out of it: sm 116 at 0.16 adds 16.
                iva += (sm / (1 + mData.get(position).getIva())) * mData.get(position).getIva();
                // The IVA is always taken out at 16% here, whatever the item's own IVA rate. With
                // sm 116 and an IEPS rate of 0.08, ieps grows by 116/1.16*0.08 = 8.
                ieps += (sm/1.16) * mData.get(position).getIeps();

                // Written as raw double text, without the two-decimal format used for the total.
                Fragment_Pagar_Servicio.totaliva.setText(String.valueOf(iva));
                Fragment_Pagar_Servicio.totalieps.setText(String.valueOf(ieps));



                final String tot = String.valueOf(decim.format(total));
                Fragment_Carrito_Servicio.hr.setVisibility(View.VISIBLE);

                CrearServicio.tv_car.setVisibility(View.VISIBLE);

                Interpolator val = android.view.animation.AnimationUtils.loadInterpolator(mContext, android.R.interpolator.fast_out_slow_in);

                // Both animations pivot at the view's top-left corner and run for 200 ms. They are
                // not kept after they end, so the badge and the widget return to full size.
                ScaleAnimation b = new ScaleAnimation(1.0f, 1.05f, 1.0f, 1.05f);
                b.setInterpolator(val);
                b.setDuration(200);
                ScaleAnimation n = new ScaleAnimation(1.0f, 1.03f, 1.0f, 1.05f);
                n.setInterpolator(val);
                n.setDuration(200);

                CrearServicio.tv_car.startAnimation(b);
                CrearServicio.tv_car.setText(cantera);

                Fragment_Catalogo_Servicio.widget.setVisibility(View.VISIBLE);
                Fragment_Catalogo_Servicio.widget.startAnimation(n);
                Fragment_Catalogo_Servicio.widget.setText("Pagar $"+tot+" mxn");
                Fragment_Carrito_Servicio.pagarCarrito.setVisibility(View.VISIBLE);
                Fragment_Carrito_Servicio.enviarServicio.setVisibility(View.VISIBLE);

                Fragment_Carrito_Servicio.pagarCarrito.setText("Pagar $"+tot+" mxn");
                Fragment_Pagar_Servicio.texttotal.setText("$"+tot);
                Fragment_Carrito_Servicio.total.setText("$"+tot);
                Fragment_Carrito_Servicio.total.setVisibility(View.VISIBLE);



                // Only the first unit of a sale, with clic at 1, enters here. It inserts its row
                // at index 0 and records its ID in canti.
                if (clic == 1) {

                    Fragment_Carrito_Servicio.lstModeloCarrito.add(0, new ModeloCarrito(mData.get(position).getTitle(), sm, 1, mData.get(position).getRuta(), sm, mData.get(position).getID(), mData.get(position).getIva(), mData.get(position).getIeps(), 0, "", "", 0));
                    Fragment_Carrito_Servicio.myAdapter.notifyItemInserted(0);
                    canti.add(mData.get(position).getID());
                    partida = partida + 1;

                }

                // Scans the first partida IDs in canti. Matches count only when clic is above 1,
                // so the first unit never reaches either branch below.
                for (int i = 0; i < partida; i++) {

                    if (canti.get(i) == (mData.get(position).getID()) && clic>1){
                        busqueda=busqueda+1;
                        renglon=i;

                    }
                }

                // If exactly one row matches, that row is replaced at the same index by one with a
                // unit more. Otherwise the ID gets a new row at the end, at index partida-1.
                if (busqueda==1 && clic>1) {

                    String cantidad = String.valueOf(decim.format(sm * (RecyclerViewAdapterCServicio.mData.get(renglon).getCantidad() + 1)));

                    // The old row is removed and a new one is inserted at the same index. Its unit
                    // price is sm, its quantity is the old quantity plus 1 and its line total is
                    // sm times that quantity, so a row of 2 at 50 becomes 3 at 150. Title, image
                    // and tax rates come from the catalog item.
                    ModeloCarrito anterior = Fragment_Carrito_Servicio.lstModeloCarrito.remove(renglon);
                    Fragment_Carrito_Servicio.myAdapter.notifyItemRemoved(renglon);

                    Fragment_Carrito_Servicio.lstModeloCarrito.add(renglon, new ModeloCarrito(mData.get(position).getTitle(), sm, (anterior.getCantidad() + 1), mData.get(position).getRuta(), sm * (anterior.getCantidad() + 1), mData.get(position).getID(), mData.get(position).getIva(), mData.get(position).getIeps(), 0, "", "", 0));
                    Fragment_Carrito_Servicio.myAdapter.notifyItemInserted(renglon);

                    busqueda = 0;

                }else if(clic > 1){

                    // partida is raised first so that partida-1 is the appended row's index. This
                    // holds only while the cart list's size equals partida.
                    partida = partida + 1;
                    canti.add(mData.get(position).getID());
                    Fragment_Carrito_Servicio.lstModeloCarrito.add(new ModeloCarrito(mData.get(position).getTitle(), sm, 1, mData.get(position).getRuta(), sm, mData.get(position).getID(), mData.get(position).getIva(), mData.get(position).getIeps(), 0, "", "", 0));
                    Fragment_Carrito_Servicio.myAdapter.notifyItemInserted(partida-1);

                    busqueda = 0;
                }


            }
        });


}


    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * Holds the views of one cardview_item_catalogo_servicio card, looked up once by ID when the
     * holder is created.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_precio;
        TextView tv_title;
        ImageView img_thumbnail;
        CardView cardView;

        public MyViewHolder(View itemView) {
            super(itemView);

            tv_precio = itemView.findViewById(R.id.tv_precio);
            tv_title = itemView.findViewById(R.id.tv_title);
            img_thumbnail = itemView.findViewById(R.id.img_thumbnail);
            cardView = itemView.findViewById(R.id.cardview_id);

        }
    }
}
