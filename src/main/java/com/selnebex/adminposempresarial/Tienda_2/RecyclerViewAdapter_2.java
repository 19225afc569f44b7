/*
 * Binds catalog products to cards and turns taps into cart changes. Each card shows a title, price
 * and thumbnail. A long press opens Dialogo_anadir_2 with the product's data and a quantity of 1,
 * while a short tap adds one unit directly. The tap handler keeps running totals (total, iva,
 * ieps) and cart bookkeeping (clic, partida, canti) in static fields, so they outlive any one
 * adapter. It writes results straight into static views of Fragment_Pagar_2, Fragment_Carrito_2,
 * Fragment_Catalogo_2 and Admin_Tienda_2, which must already exist when a card is tapped.
 */
package com.selnebex.adminposempresarial.Tienda_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapter_2  extends RecyclerView.Adapter<RecyclerViewAdapter_2.MyViewHolder>{
    List<Carrito_2> lstCarrito;
    private Context mContext;
    private List<Catalogo_2> mData;
    /**
     * clic counts every tap and is shown as the cart badge, and partida is the number of distinct
     * cart rows. busqueda counts matches and renglon keeps the index of the last match while
     * onClick searches for an existing row.
     */
    int contador = 0, renglon = 0, busqueda= 0; public static int clic, con, partida;
    /**
     * canti holds product IDs in cart-row order, so canti.get(i) is the ID of row i in
     * Fragment_Carrito_2.lstCarrito.
     */
    private Context context; public static ArrayList<Integer> canti= new ArrayList<Integer>();
    /**
     * Within this class total, iva and ieps are only ever increased, once per tap.
     */
    TextView widget; public static double total, iva, ieps;
    public RecyclerViewAdapter_2(Context mContext, List<Catalogo_2>mData) {
        this.mContext=mContext;
        this.mData=mData;
    }
    @Override
    public MyViewHolder  onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater mInflater=LayoutInflater.from(mContext);
        view=mInflater.inflate(R.layout.cardview_item_catalogo_2,parent,false);

        // Kept so the long-press listener can cast it to AppCompatActivity and reach its fragment
        // manager.
        context=parent.getContext();

        return new MyViewHolder(view);
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Holders are never reused, so each bound view keeps the listeners created here together
        // with the final position they captured.
        holder.setIsRecyclable(false);
        holder.tv_book_title.setText(mData.get(position).getTitle());
        holder.tv_precio.setText(mData.get(position).getPrecio());
        holder.img_book_thumbnail.setImageBitmap(mData.get(position).getThumbnail());

        holder.cardView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v) {
                Bitmap imagen = mData.get(position).getThumbnail();
//Convertir a bytes el objeto Bitmap para pasarlo al diálogo
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument has no effect; the bytes travel in the
                // Bundle because a Bitmap is not put there directly.
                imagen.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();

                FragmentManager fm = ((AppCompatActivity)context).getSupportFragmentManager();
                Dialogo_anadir_2 alert = new Dialogo_anadir_2();
                Bundle bundle = new Bundle();//Create the bundle
                bundle.putInt("id",mData.get(position).getID());
                bundle.putDouble("iva",mData.get(position).getIva());
                bundle.putDouble("ieps",mData.get(position).getIeps());

                bundle.putString("descripcion",mData.get(position).getTitle());
                bundle.putString("precio",mData.get(position).getPrecio());
                bundle.putByteArray("img",byteArray);
                // A long press always proposes one unit, and the price is passed as the display
                // string rather than a parsed number.
                bundle.putDouble("cantidad",1);
                alert.setArguments(bundle);
                alert.show(fm, "Entrada_Texto");
                return true;
            }
        });
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clic++;
                int p1= 0;
                con++;
                double cantidad = 1;
                String cad=mData.get(position).getPrecio();
                String p= String.valueOf(clic);
               // Parses the display price: "$1,250.00 mxn" splits to "$1,250.00 ", loses its first
               // character, drops commas and is trimmed to 1250.0, and importe becomes
               // "$1,250.00".
               String[]cad1= cad.split("mxn");
               int k= cad1[p1].length();
               cad1[p1]= cad1[p1].substring(1,k);
               DecimalFormat formatter = new DecimalFormat("#,###.00");
                double d= Double.parseDouble(cad1[p1].replace(",", "").trim());
                String  importe="$"+formatter.format(d);


               // Each tap adds one unit's price to total and the product's rate times that price
               // to iva. For ieps the price is first divided by 1.16, e.g. 116 with an ieps rate
               // of 0.08 adds 8.00.
               total=total+d;
               iva=iva+(d*mData.get(position).getIva());
                ieps = ieps+(d/1.16)*mData.get(position).getIeps();

                Fragment_Pagar_2.totaliva.setText (String.format("%.2f", iva));
                Fragment_Pagar_2.totalieps.setText (String.format("%.2f", ieps));
                formatter = new DecimalFormat("#,###.00");

                String total1 =formatter.format(total);
                Fragment_Carrito_2.hr.setVisibility(View.VISIBLE);

                Admin_Tienda_2.tv_car.setVisibility(View.VISIBLE);

                 // a enlarges the badge 5% on both axes and a2 stretches the pay button 3% wide
                 // and 5% tall. Both last 200 ms and scale from the view's top-left corner, since
                 // no pivot is given.
                 Interpolator interpolador = AnimationUtils.loadInterpolator(mContext, android.R.interpolator.fast_out_slow_in);
                ScaleAnimation a = new ScaleAnimation(1.0f, 1.05f, 1.0f, 1.05f);
                a.setInterpolator(interpolador);
                a.setDuration(200);
                ScaleAnimation a2 = new ScaleAnimation(1.0f, 1.03f, 1.0f, 1.05f);
                a2.setInterpolator(interpolador);
                a2.setDuration(200);
                Admin_Tienda_2.tv_car.startAnimation(a);
                Admin_Tienda_2.tv_car.setText(p);
                Fragment_Catalogo_2.widget.setVisibility(View.VISIBLE);
                Fragment_Catalogo_2.widget.startAnimation(a2);
                Fragment_Catalogo_2.widget.setText("Pagar $"+total1+ " mxn");
                Fragment_Carrito_2.pagarCarrito.setVisibility(View.VISIBLE);
                Fragment_Carrito_2.pagarCarrito.setText("Pagar $"+total1+ " mxn");
                Fragment_Pagar_2.totalf.setText(String.valueOf("$"+total1));
                Fragment_Carrito_2.total.setText(String.valueOf("$"+total1));

               
                // The very first tap creates row 0 with quantity 1 and records its ID. The search
                // below is skipped for that tap because each check there requires clic > 1.
                if(clic==1) {
                    Fragment_Carrito_2.lstCarrito.add(0, new Carrito_2(mData.get(position).getTitle(), mData.get(position).getPrecio(), cantidad, mData.get(position).getThumbnail(), importe, mData.get(position).getID(), mData.get(position).getIva(), mData.get(position).getIeps()));
                    Fragment_Carrito_2.myAdapter.notifyItemInserted(0);
                    canti.add(mData.get(position).getID());
                    partida = partida + 1;

                }

                for(int i =0; i<partida; ++i){
                    if(canti.get(i)==mData.get(position).getID()&&clic>1){
                        busqueda+=1;
                        renglon = i;}
                }
                // Exactly one match: the row at renglon is replaced by a copy with quantity plus
                // one and importe price × new quantity, so 2 units at $50 becomes 3 units and
                // "$150.00". The old quantity comes from RecyclerViewAdapterC_2.mData, which must
                // mirror lstCarrito row for row.
                if(busqueda==1&&(clic>1)) {

                    double cantidad1= cantidad+RecyclerViewAdapterC_2.mData.get(renglon).getCantidad();
                    String md1=formatter.format(d*cantidad1);

                    Fragment_Carrito_2.lstCarrito.remove(renglon);
                    Fragment_Carrito_2.myAdapter.notifyItemRemoved(renglon);
                    Fragment_Carrito_2.lstCarrito.add(renglon, new Carrito_2(mData.get(position).getTitle(), mData.get(position).getPrecio(),cantidad1, mData.get(position).getThumbnail(),"$"+ md1, mData.get(position).getID(),mData.get(position).getIva(), mData.get(position).getIeps()));

                    Fragment_Carrito_2.myAdapter.notifyItemInserted(renglon);
                    busqueda=0;

                }
               else if(clic>1){
                    // With no single match, a new quantity-1 row is appended at index partida−1,
                    // and its ID goes into canti at the same index.
                    partida=partida+1;
                    canti.add(mData.get(position).getID());
                    Fragment_Carrito_2.lstCarrito.add(partida-1, new Carrito_2(mData.get(position).getTitle(), mData.get(position).getPrecio(),cantidad, mData.get(position).getThumbnail(), importe, mData.get(position).getID(), mData.get(position).getIva(), mData.get(position).getIeps()));
                    Fragment_Carrito_2.myAdapter.notifyItemInserted(partida-1);
                    busqueda=0;
                    }
                }

        });
    }
    @Override
    public int getItemCount() {
        return mData.size();
    }
    /**
     * Looks up the four card views once per holder from cardview_item_catalogo_2.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder{
        TextView tv_book_title; TextView tv_precio;
        ImageView img_book_thumbnail;
        CardView cardView;
        public  MyViewHolder (View itemView)
        {
            super(itemView);
            tv_precio=itemView.findViewById(R.id.book_price_id);
            tv_book_title=itemView.findViewById(R.id.book_title_id);
            img_book_thumbnail=itemView.findViewById(R.id.book_img_id);
            cardView=itemView.findViewById(R.id.cardview_id);



        }
    }
}
