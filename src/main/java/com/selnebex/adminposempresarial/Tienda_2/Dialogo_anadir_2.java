/*
 * Shows a dialog where the user picks a quantity for one product and then updates the shared cart.
 * The arguments fill in the product's image, description, price text, tax rates, quantity, id,
 * mode and row. When the add button is pressed, the mode decides the path. The edit path swaps an
 * existing cart row's old quantity for the new one. The add path either merges the quantity into a
 * row with the same id or appends a new row. Both paths keep the static totals in
 * RecyclerViewAdapter_2 matched to the rows, then refresh the labels in the cart, catalog, payment
 * and store screens.
 */
package com.selnebex.adminposempresarial.Tienda_2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selnebex.adminposempresarial.R;
import com.google.android.material.snackbar.Snackbar;

import java.text.DecimalFormat;

/**
 * The fragment keeps no state of its own beyond one dialog, and every cart change goes into static
 * fields owned by other classes.
 */
public class Dialogo_anadir_2 extends DialogFragment {
    EditText np;
    ImageView img;
    TextView descripcion, precio ;
    Button anadir;
    /**
     * Keeps the decoded product image so the Carrito_2 row built on click reuses the same bitmap
     * shown in the dialog.
     */
    Bitmap rs;
    double  iva, ieps;
    /**
     * opc selects the click path: only 1 means edit. It stays 0 without arguments and defaults to
     * 2 when the arguments lack it, so both cases add. posi is the cart row that the edit path
     * replaces.
     */
    int opc, posi, id_2;
    /**
     * busqueda counts matching cart rows during an add and renglon keeps the index of the last
     * match. They are fields, so the merge and append branches reset busqueda to 0 after use.
     */
    int busqueda=0, renglon=0;
//Diálogo para añadir productos
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Passing null as the parent is enough here because the view is handed to the builder as
        // the whole dialog body.
        View v = inflater.inflate(R.layout.insertar_catalogo_2,null);

        np = v.findViewById(R.id.cantidad);
        img = v.findViewById(R.id.img_producto);
        descripcion = v.findViewById(R.id.txtDesc);
        precio = v.findViewById(R.id.txtPrec);
        anadir = v.findViewById(R.id.btn_anadir);

        // Without arguments every view keeps its layout default, and the fields stay at 0.
        if (getArguments() != null) {
            // Whenever arguments exist, an "img" byte array is expected, because its length is
            // read directly.
            byte[] byteArray = getArguments().getByteArray("img");
            Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            rs = bitmap;

            img.setImageBitmap(bitmap);
            descripcion.setText(getArguments().getString("descripcion"));
            precio.setText(getArguments().getString("precio"));
            iva = getArguments().getDouble("iva");
            ieps = getArguments().getDouble("ieps");
            // The quantity field starts as the double's text form, so a missing "cantidad" shows
            // "1.0".
            np.setText(String.valueOf(getArguments().getDouble("cantidad",1)));
            id_2 = getArguments().getInt("id");
            opc = getArguments().getInt("opc", 2);
            posi = getArguments().getInt("posi", 2);
        }
        anadir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The edit path treats the incoming "cantidad" argument as the row's old quantity
                // and posi as its row.
                if (opc==1){
                    System.out.println("***SE ENTRO AL IF 2");
                    double c;
                    // Text that does not parse becomes 0, so it falls into the same rejection as
                    // zero or negative input.
                    try {
                        c = Double.parseDouble(np.getText().toString());
                    } catch (NumberFormatException e) {
                        c = 0;
                    }
                    // On rejection the dialog stays open and nothing shared is touched.
                    if(c<=0) {
                        Snackbar.make(view, "Verifica tu entrada", Snackbar.LENGTH_LONG).show();
                    }
                    else {
                        String vlr = precio.getText().toString();
                        // clic is a running item count. It removes the old quantity and adds the
                        // new one, both truncated by the int cast. For example, old 2 and new 5
                        // change clic by +3, and 2.5 counts as 2.
                        RecyclerViewAdapter_2.clic = RecyclerViewAdapter_2.clic - (int) getArguments().getDouble("cantidad");
                        RecyclerViewAdapter_2.clic = RecyclerViewAdapter_2.clic + (int) c;
                        String click = String.valueOf(RecyclerViewAdapter_2.clic);
                        // Gets a number from the price label by cutting at "mxn", dropping the
                        // first character, removing commas and trimming. For example, "$1,250.00
                        // mxn" becomes 1250.0. Text without that shape makes parseDouble throw.
                        String[] parts = vlr.split("mxn");
                        int len = parts[0].length();
                        String part1 = parts[0].substring(1,len);
                        // The pattern "#,###.00" always prints two decimals and groups thousands.
                        // For example, 1250 becomes "1,250.00", while 0.5 becomes ".50" with no
                        // leading digit.
                        DecimalFormat df = new DecimalFormat("#,###.00");
                        part1 = part1.replace(",","").trim();
                        double precio_l = Double.parseDouble(part1);


                        // Each total first loses the old line amount and then gains the new one.
                        // For example, price 10 with old 2 and new 5 moves total by -20 and then
                        // +50.
                        RecyclerViewAdapter_2.total = RecyclerViewAdapter_2.total - (precio_l*getArguments().getDouble("cantidad"));
                        RecyclerViewAdapter_2.total = RecyclerViewAdapter_2.total + (precio_l*c);
                        RecyclerViewAdapter_2.iva = RecyclerViewAdapter_2.iva - (getArguments().getDouble("cantidad")*precio_l*iva);
                        RecyclerViewAdapter_2.iva = RecyclerViewAdapter_2.iva + (iva*(precio_l*c));
                        // The ieps share is price times quantity, divided by 1.16, times the rate.
                        // For example, 116 × 1 / 1.16 × 0.08 = 8.
                        RecyclerViewAdapter_2.ieps = RecyclerViewAdapter_2.ieps - (precio_l*getArguments().getDouble("cantidad")/1.16*ieps);
                        RecyclerViewAdapter_2.ieps = RecyclerViewAdapter_2.ieps + ((precio_l*c)/1.16*ieps);
                        // The tax labels use String.format with the default locale, so the decimal
                        // separator can differ from the DecimalFormat totals.
                        Fragment_Pagar_2.totaliva.setText(String.format("%.2f", RecyclerViewAdapter_2.iva));
                        Fragment_Pagar_2.totalieps.setText(String.format("%.2f", RecyclerViewAdapter_2.ieps));
                        String total = String.valueOf(df.format(RecyclerViewAdapter_2.total));

                        // These labels can start hidden, so they are made visible before being
                        // updated.
                        Fragment_Carrito_2.total.setVisibility(View.VISIBLE);
                        Fragment_Carrito_2.hr.setVisibility(View.VISIBLE);
                        Admin_Tienda_2.tv_car.setVisibility(View.VISIBLE);
                        Interpolator interpolador = AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.fast_out_slow_in);
                        ScaleAnimation scale = new ScaleAnimation(1.0f, 1.05f, 1.0f, 1.05f);
                        scale.setInterpolator(interpolador);
                        scale.setDuration(200);

                        // The second animation grows less on x (1.03) than on y (1.05), so the
                        // catalog pay button stretches slightly taller than wide.
                        ScaleAnimation scale2 = new ScaleAnimation(1.0f, 1.03f, 1.0f, 1.05f);
                        scale2.setInterpolator(interpolador);
                        scale2.setDuration(200);

                        Admin_Tienda_2.tv_car.startAnimation(scale);
                        Admin_Tienda_2.tv_car.setText(click);
                        Fragment_Catalogo_2.widget.setVisibility(View.VISIBLE);
                        Fragment_Catalogo_2.widget.startAnimation(scale2);
                        Fragment_Catalogo_2.widget.setText("Pagar $" + total + " mxn");

                        Fragment_Pagar_2.totalf.setText("$" + total);

                        Fragment_Carrito_2.total.setText("$" + total);
                        Fragment_Carrito_2.pagarCarrito.setText("Pagar $" + total + "MXN");

                        System.out.println("***VAMOS A ACTUALIZAAAR");

                        // Computes the line amount shown on the row, which is unit price times
                        // quantity.
                        Double precio_separado = Double.valueOf(c);
                        precio_separado = precio_l * precio_separado;
                        String precio_standar = df.format(precio_separado);
                        // The row is removed and then rebuilt at the same index with the new
                        // quantity. The adapter is told about both steps before a full refresh.
                        Fragment_Carrito_2.lstCarrito.remove(posi);
                        Fragment_Carrito_2.myAdapter.notifyItemRemoved(posi);
                        Fragment_Carrito_2.lstCarrito.add(posi,new Carrito_2(descripcion.getText().toString(), vlr, c,  rs, "$" + precio_standar, id_2, iva, ieps));

                        Fragment_Carrito_2.myAdapter.notifyItemInserted(posi);
                        Fragment_Carrito_2.myAdapter.notifyDataSetChanged();

                        busqueda = 0;

                        // The dialog closes only after a valid quantity has been applied.
                        getDialog().dismiss();
                    }
                }
                else {
                    System.out.println("***SE ENTRO AL ELSE 2");
                    double c;
                    try {
                        c = Double.parseDouble(np.getText().toString());
                    } catch (NumberFormatException e) {
                        c = 0;
                    }
                    if(c<=0) {
                        Snackbar.make(view, "Verifica tu entrada", Snackbar.LENGTH_LONG).show();
                    }
                    else{
                        // con counts accepted adds. The merge and append branches run only once it
                        // is above 1, so the first add relies on the empty-list insert below.
                        RecyclerViewAdapter_2.con++;
                        String vlr = precio.getText().toString();
                        Fragment_Carrito_2.tvtotal.setText("TOTAL");
                        // The add path only adds to the totals, because there is no earlier
                        // quantity to take back.
                        RecyclerViewAdapter_2.clic = RecyclerViewAdapter_2.clic + (int) c;
                        String click = String.valueOf(RecyclerViewAdapter_2.clic);
                        String[] parts = vlr.split("mxn");
                        int len = parts[0].length();
                        String part1 = parts[0].substring(1,len);
                        DecimalFormat df = new DecimalFormat("#,###.00");
                        part1 = part1.replace(",","").trim();
                        double precio_l = Double.parseDouble(part1);

                        RecyclerViewAdapter_2.total = RecyclerViewAdapter_2.total + (precio_l*c);
                        RecyclerViewAdapter_2.iva = RecyclerViewAdapter_2.iva + (iva*(precio_l*c));
                        RecyclerViewAdapter_2.ieps = RecyclerViewAdapter_2.ieps + ((precio_l*c)/1.16*ieps);
                        Fragment_Pagar_2.totaliva.setText(String.format("%.2f", RecyclerViewAdapter_2.iva));
                        Fragment_Pagar_2.totalieps.setText(String.format("%.2f", RecyclerViewAdapter_2.ieps));
                        String total = String.valueOf(df.format(RecyclerViewAdapter_2.total));

                        Fragment_Carrito_2.total.setVisibility(View.VISIBLE);
                        Fragment_Carrito_2.hr.setVisibility(View.VISIBLE);
                        Admin_Tienda_2.tv_car.setVisibility(View.VISIBLE);
                        Interpolator interpolador = AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.fast_out_slow_in);
                        ScaleAnimation scale = new ScaleAnimation(1.0f, 1.05f, 1.0f, 1.05f);
                        scale.setInterpolator(interpolador);
                        scale.setDuration(200);

                        ScaleAnimation scale2 = new ScaleAnimation(1.0f, 1.03f, 1.0f, 1.05f);
                        scale2.setInterpolator(interpolador);
                        scale2.setDuration(200);

                        Admin_Tienda_2.tv_car.startAnimation(scale);
                        Admin_Tienda_2.tv_car.setText(click);
                        Fragment_Catalogo_2.widget.setVisibility(View.VISIBLE);
                        Fragment_Catalogo_2.widget.startAnimation(scale2);
                        Fragment_Catalogo_2.widget.setText("Pagar $" + total + " mxn");
                        Fragment_Pagar_2.totalf.setText("$" + total);
                        Fragment_Carrito_2.total.setText("$" + total);

                        Double precio_separado = Double.valueOf(c);
                        precio_separado = precio_l * precio_separado;
                        String precio_standar = df.format(precio_separado);
                        // An empty cart gets its first row at index 0, with the id recorded in
                        // canti and partida raised to 1.
                        if (Fragment_Carrito_2.lstCarrito.size() == 0){
                            System.out.println("entro");
                            System.out.println("VALOR DE C: " + c);
                            Fragment_Carrito_2.lstCarrito.add(0,new Carrito_2(descripcion.getText().toString(), vlr, c,  rs, "$" + precio_standar, id_2, iva, ieps));
                            Fragment_Carrito_2.myAdapter.notifyItemInserted(0);
                            RecyclerViewAdapter_2.canti.add(id_2);
                            System.out.println("inserto" + String.valueOf(RecyclerViewAdapter_2.canti.get(0)));
                            RecyclerViewAdapter_2.partida++;
                        }
                        // Scans the first partida ids in canti for this product. A match counts
                        // only while clic is above 1, and renglon ends on the last matching index.
                        for (int k = 0;k<RecyclerViewAdapter_2.partida;k++){
                            if (RecyclerViewAdapter_2.canti.get(k)==id_2&&RecyclerViewAdapter_2.clic>1){
                                busqueda = busqueda+1;
                                renglon = k;
                            }
                        }
                        // Exactly one match on a later add means the product already has a row, so
                        // its quantity grows instead of a duplicate row being added.
                        if (busqueda == 1 && RecyclerViewAdapter_2.con>1){
                            System.out.println("***ENTRO A BUSQUEDA");
                            // The existing quantity comes from RecyclerViewAdapterC_2.mData at the
                            // same row index. For example, 3 already in the row plus 2 gives 5,
                            // and the line amount is recomputed from that.
                            Double canti_aux = RecyclerViewAdapterC_2.mData.get(renglon).getCantidad() + c;
                            precio_separado = precio_l * canti_aux;
                            precio_standar = df.format(precio_separado);
                            Fragment_Carrito_2.lstCarrito.remove(renglon);
                            Fragment_Carrito_2.myAdapter.notifyItemRemoved(renglon);
                            Fragment_Carrito_2.lstCarrito.add(renglon, new Carrito_2(descripcion.getText().toString(), vlr, canti_aux,  rs, "$" + precio_standar, id_2, iva, ieps));
                            Fragment_Carrito_2.myAdapter.notifyItemInserted(renglon);
                            busqueda = 0;
                        }
                        else if (RecyclerViewAdapter_2.con>1){
                            System.out.println("***ENTRO A ELSE");
                            RecyclerViewAdapter_2.partida++;
                            RecyclerViewAdapter_2.canti.add(id_2);
                            // The row goes in at partida-1 just after canti gets the id, so the
                            // id's position in canti and the row index stay paired.
                            Fragment_Carrito_2.lstCarrito.add(RecyclerViewAdapter_2.partida-1,new Carrito_2(descripcion.getText().toString(), vlr, c,  rs, "$" + precio_standar, id_2, iva, ieps));
                            Fragment_Carrito_2.myAdapter.notifyItemInserted(RecyclerViewAdapter_2.partida-1);
                            busqueda = 0;
                        }
                        // The dialog is dismissed even when con is 1, after only the empty-list
                        // insert has run.
                        getDialog().dismiss();
                    }
                }
            }
        });

        builder.setView(v);

        // The DialogFragment shows and dismisses this AlertDialog, and the click handler closes it
        // through getDialog().
        return builder.create();

    }
}
