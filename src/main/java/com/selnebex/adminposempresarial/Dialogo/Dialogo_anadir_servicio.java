/*
 * Shows a service with its image, description and price, and asks how many to add to the service
 * cart. Its values come from the argument bundle. On confirmation it changes shared static state
 * directly: the running count, total, IVA and IEPS in RecyclerViewAdapterServicio, the cart list
 * and adapter in Fragment_Carrito_Servicio, and labels in the other cart fragments. When opc is 1
 * the dialog edits an existing cart row at posi, swapping the old quantity's share of every total
 * for the new one. Any other opc adds a new line from the catalog, using con and partida to decide
 * where the row goes.
 */
package com.selnebex.adminposempresarial.Dialogo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnebex.adminposempresarial.Crearservicio.CrearServicio;
import com.selnebex.adminposempresarial.Crearservicio.Fragment_Carrito_Servicio;
import com.selnebex.adminposempresarial.Crearservicio.Fragment_Catalogo_Servicio;
import com.selnebex.adminposempresarial.Crearservicio.Fragment_Pagar_Servicio;
import com.selnebex.adminposempresarial.Crearservicio.RecyclerViewAdapterServicio;
import com.selnebex.adminposempresarial.Tienda.ModeloCarrito;
import com.selnebex.adminposempresarial.R;
import com.google.android.material.snackbar.Snackbar;

import java.text.DecimalFormat;

public class Dialogo_anadir_servicio extends DialogFragment {

    private EditText np;
    private TextView precio;
    /**
     * Rates from the arguments, multiplied by price times quantity for the IVA and IEPS totals.
     */
    private double iva, ieps;
    /**
     * opc picks between editing a cart row (1) and adding from the catalog. posi is the cart row
     * being edited, and id_2 is the service ID stored in the row.
     */
    private int id_2,
            opc,
            posi;

    /**
     * Index where the first row of an empty cart is placed.
     */
    private final int renglon = 0;
    private int busqueda = 0;

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.insertar_catalogo_servicio, null);


        np = view.findViewById(R.id.cantidad);
        ImageView imagen = view.findViewById(R.id.img_producto);
        TextView descripcion = view.findViewById(R.id.txtDesc);
        precio = view.findViewById(R.id.txtPrec);

        Button anadir = view.findViewById(R.id.btn_anadir);

        if (getArguments() != null) {
            String img = getArguments().getString("img");

            // No disk or memory cache is used, so the image is fetched again on each opening;
            // sin_imagen is shown if loading fails.
            Glide.with(getActivity())
                    .load(img)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .error(R.drawable.sin_imagen)
                    .into(imagen);
            descripcion.setText(getArguments().getString("descripcion"));
            precio.setText(getArguments().getString("precio"));

            iva = getArguments().getDouble("iva");
            ieps = getArguments().getDouble("ieps");
            // Without a "cantidad" argument the field shows 1, written as a double ("1.0").
            np.setText(String.valueOf(getArguments().getDouble("cantidad", 1)));
            id_2 = getArguments().getInt("id");
            // A missing "opc" gives 2, which takes the catalog branch.
            opc = getArguments().getInt("opc", 2);
            posi = getArguments().getInt("posi", 2);
        }

        anadir.setOnClickListener(v -> {
            if (opc == 1) {
                //Si SE ENTRO DESDE EL CARRITO
                System.out.println("***SE ENTRO AL IF 2");
                // Empty or non-numeric text is read as 0, which is rejected below.
                double cantidad = leerCantidad();
                String cadena;

                if (cantidad <= 0) {
                    Snackbar.make(v, "Verifica tu entrada", Snackbar.LENGTH_LONG).show();

                } else {

                    cadena = precio.getText().toString();

                    // Swaps the old quantity for the new one in the item count. The casts cut
                    // decimals, so going from 2 to 5 raises clic by 3, and 2.7 counts as 2.
                    RecyclerViewAdapterServicio.clic -= (int) getArguments().getDouble("cantidad");
                    RecyclerViewAdapterServicio.clic += (int) cantidad;
                    String ca = String.valueOf(RecyclerViewAdapterServicio.clic);

                    // The price text is read as a first character, then the number, then "mxn".
                    // For "$1,250.00 mxn", parts[0] is "$1,250.00 ", substring drops the "$" and p
                    // becomes 1250.0.
                    String parts[] = cadena.split("mxn");
                    int y = parts[0].length();
                    String pre = parts[0].substring(1, y);

                    // Two decimals with grouping, e.g. 1250 gives "1,250.00" and 0.5 gives ".50".
                    DecimalFormat formatea = new DecimalFormat("#,###.00");

                    double p = Double.parseDouble(pre.replace(",", "").trim());

                    // Each total loses the old quantity's share and gains the new one. Going from
                    // 2 to 3 at p = 100 raises the total by 100.
                    RecyclerViewAdapterServicio.total -= getArguments().getDouble("cantidad") * p;
                    RecyclerViewAdapterServicio.total += cantidad * p;
                    RecyclerViewAdapterServicio.iva -= getArguments().getDouble("cantidad") * p * iva;
                    RecyclerViewAdapterServicio.iva += cantidad * p * iva;
                    // IEPS is taken on p times quantity divided by 1.16. For p = 116, quantity 2
                    // and rate 0.08, that is (232 / 1.16) * 0.08 = 16.
                    RecyclerViewAdapterServicio.ieps -= (getArguments().getDouble("cantidad") * p / 1.16) * ieps;
                    RecyclerViewAdapterServicio.ieps += (cantidad * p / 1.16) * ieps;

                    // Written as plain doubles, without the DecimalFormat used for the total.
                    Fragment_Pagar_Servicio.totaliva.setText(String.valueOf(RecyclerViewAdapterServicio.iva));
                    Fragment_Pagar_Servicio.totalieps.setText(String.valueOf(RecyclerViewAdapterServicio.ieps));

                    pre = formatea.format(RecyclerViewAdapterServicio.total);


                    Fragment_Carrito_Servicio.total.setVisibility(View.VISIBLE);
                    Fragment_Carrito_Servicio.hr.setVisibility(View.VISIBLE);


                    CrearServicio.tv_car.setVisibility(View.VISIBLE);
                    //Animaciones
                    android.view.animation.Interpolator i= AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.fast_out_slow_in);
                    // This four-argument ScaleAnimation pivots at the view's top-left corner.
                    // scalew grows 5% on both axes, while scalew1 grows 3% wide and 5% tall.
                    ScaleAnimation scalew = new ScaleAnimation((float) 1.0,(float)1.05,(float) 1.0,(float)1.05);
                    scalew.setInterpolator(i);
                    scalew.setDuration(200);
                    ScaleAnimation scalew1 = new ScaleAnimation((float) 1.0,(float)1.03,(float) 1.0,(float)1.05);
                    scalew1.setInterpolator(i);
                    scalew1.setDuration(200);
                    //Animaciones
                    CrearServicio.tv_car.startAnimation(scalew);

                    CrearServicio.tv_car.setText(ca);
                    Fragment_Catalogo_Servicio.widget.setVisibility(View.VISIBLE);
                    Fragment_Catalogo_Servicio.widget.startAnimation(scalew1);
                    Fragment_Catalogo_Servicio.widget.setText("Pagar $" + pre + " mxn");
                    Fragment_Pagar_Servicio.texttotal.setText("$"+pre);

                    //total
                    Fragment_Carrito_Servicio.total.setText("$"+pre);
                    Fragment_Carrito_Servicio.pagarCarrito.setText("Pagar $"+ pre +"MXN");

                    // The row at posi is replaced by a new ModeloCarrito with the new quantity and
                    // subtotal p * cantidad. The list keeps its length and order.
                    Fragment_Carrito_Servicio.lstModeloCarrito.remove(posi);
                    Fragment_Carrito_Servicio.myAdapter.notifyItemRemoved(posi);
                    Fragment_Carrito_Servicio.lstModeloCarrito.add(posi, new ModeloCarrito(getArguments().getString("descripcion"), p, cantidad, getArguments().getString("img"), p * cantidad, id_2, iva, ieps, 0, "", "", 0));
                    Fragment_Carrito_Servicio.myAdapter.notifyItemInserted(posi);
                    // Redraws every row after the remove and insert notices above.
                    Fragment_Carrito_Servicio.myAdapter.notifyDataSetChanged();
                    busqueda=0;
                    getDialog().dismiss();


                }
            } else {
                //Llego desde el catalogo

                System.out.println("***SE ENTRO AL ELSE 2");
                double cantidad = leerCantidad();
                String cadena;

                if (cantidad <= 0) {
                    Snackbar.make(v, "Verifica tu entrada", Snackbar.LENGTH_LONG).show();

                } else {


                    // Counts catalog additions, and the checks below use it to tell the first line
                    // from later ones.
                    RecyclerViewAdapterServicio.con++; //contador buscador de renglones

                    cadena = precio.getText().toString();

                    Fragment_Carrito_Servicio.tvtotal.setText("TOTAL");

                    RecyclerViewAdapterServicio.clic += (int) cantidad;
                    String ca = String.valueOf(RecyclerViewAdapterServicio.clic);

                    String parts[] = cadena.split("mxn");
                    int y = parts[0].length();
                    String pre = parts[0].substring(1, y);

                    DecimalFormat formatea = new DecimalFormat("#,###.00");

                    double p = Double.parseDouble(pre.replace(",", "").trim());

                    // A catalog addition only adds its share, since there is no earlier quantity
                    // to take away.
                    RecyclerViewAdapterServicio.total += p * cantidad;
                    RecyclerViewAdapterServicio.iva += cantidad * p * iva;
                    RecyclerViewAdapterServicio.ieps += (cantidad * p / 1.16) * ieps;

                    Fragment_Pagar_Servicio.totaliva.setText(String.valueOf(RecyclerViewAdapterServicio.iva));
                    Fragment_Pagar_Servicio.totalieps.setText(String.valueOf(RecyclerViewAdapterServicio.ieps));
                    pre = formatea.format(RecyclerViewAdapterServicio.total);


                    Fragment_Carrito_Servicio.total.setVisibility(View.VISIBLE);
                    Fragment_Carrito_Servicio.hr.setVisibility(View.VISIBLE);


                    CrearServicio.tv_car.setVisibility(View.VISIBLE);
                    //Animaciones
                    android.view.animation.Interpolator i= AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.fast_out_slow_in);
                    ScaleAnimation scalew = new ScaleAnimation((float) 1.0,(float)1.05,(float) 1.0,(float)1.05);
                    scalew.setInterpolator(i);
                    scalew.setDuration(200);
                    ScaleAnimation scalew1 = new ScaleAnimation((float) 1.0,(float)1.03,(float) 1.0,(float)1.05);
                    scalew1.setInterpolator(i);
                    scalew1.setDuration(200);
                    //Animaciones
                    CrearServicio.tv_car.startAnimation(scalew);

                    CrearServicio.tv_car.setText(ca);
                    Fragment_Catalogo_Servicio.widget.setVisibility(View.VISIBLE);
                    Fragment_Catalogo_Servicio.widget.startAnimation(scalew1);

                    Fragment_Catalogo_Servicio.widget.setText("Pagar $" + pre + " mxn");
                    Fragment_Pagar_Servicio.texttotal.setText("$"+pre);

                    //total
                    Fragment_Carrito_Servicio.total.setText("$"+pre);


                    // The first line of an empty cart goes in at row renglon (0), its service ID
                    // is noted in canti and partida becomes 1.
                    if (Fragment_Carrito_Servicio.lstModeloCarrito.size() == 0) {
                        System.out.println("entro");
                        System.out.println("VALOR DE C: " + cantidad);
                        Fragment_Carrito_Servicio.lstModeloCarrito.add(renglon, new ModeloCarrito(getArguments().getString("descripcion"), p, cantidad, getArguments().getString("img"), p * cantidad, id_2, iva, ieps, 0, "", "", 0));
                        Fragment_Carrito_Servicio.myAdapter.notifyItemInserted(renglon);


                        RecyclerViewAdapterServicio.canti.add(id_2);

                        RecyclerViewAdapterServicio.partida++;
                    }
                    if (busqueda == 1 && RecyclerViewAdapterServicio.con > 1) {

                        Fragment_Carrito_Servicio.lstModeloCarrito.remove(renglon);
                        Fragment_Carrito_Servicio.myAdapter.notifyItemRemoved(renglon);
                        Fragment_Carrito_Servicio.myAdapter.notifyItemInserted(renglon);
                        busqueda = 0;

                    } else {
                        // From the second catalog addition on, each one is another line of the
                        // cart, counted in partida.
                        if (RecyclerViewAdapterServicio.con > 1) {
                            System.out.println("***ENTRO A ELSE");

                            RecyclerViewAdapterServicio.partida++;
                            RecyclerViewAdapterServicio.canti.add(id_2);
                            Fragment_Carrito_Servicio.lstModeloCarrito.add(new ModeloCarrito(getArguments().getString("descripcion"), p, cantidad, getArguments().getString("img"), p * cantidad, id_2, iva, ieps, 0, "", "", 0));
                            // partida has just grown, so partida - 1 is the index of the row
                            // appended at the end. With one line already in the cart, the new one
                            // goes in at index 1.
                            Fragment_Carrito_Servicio.myAdapter.notifyItemInserted(RecyclerViewAdapterServicio.partida - 1);
                            busqueda = 0;
                        }
                    }

                    getDialog().dismiss();

                }

            }
        });
        // The view was wired up above, so it only needs attaching here before the dialog is built.
        builder.setView(view);
        return builder.create();
    }

    /**
     * Double.parseDouble throws for empty or non-numeric text, and that case returns 0. It also
     * trims spaces and accepts forms such as "1e2".
     */
    private double leerCantidad() {
        try {
            return Double.parseDouble(np.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }


}
