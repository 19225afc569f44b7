/*
 * A dialog that asks for a quantity for one product, taken either from the cart or from the
 * catalog. It shows the product's description, price and image, and a title chosen by opc. When
 * the add button is tapped with a positive quantity, it returns the position, both product
 * references, opc and the quantity to the listener and closes. Otherwise it shows a snackbar and
 * stays open.
 */
package com.selnebex.adminposempresarial.Tienda;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.google.android.material.snackbar.Snackbar;

public class DialogoAgregarProducto extends DialogFragment {

    /**
     * Only the value 1 changes anything here (it selects the "Actualizar" title). The value is
     * passed back to the listener unchanged.
     */
    private final int opc;
    private ModeloCarrito productoModeloCarrito;
    private ModeloCatalogo productoCatalogo;
    private EditText cantidadET;
    /**
     * Not used for display. It is echoed back so the caller knows which row the quantity belongs
     * to.
     */
    private final int position;
    private Dialogo_anadirListener listener;

    /**
     * Each constructor sets exactly one product, so the other reference stays null.
     */
    public DialogoAgregarProducto(ModeloCarrito productoModeloCarrito, int position, int opc) {
        this.position = position;
        this.opc = opc;
        this.productoModeloCarrito = productoModeloCarrito;
    }

    public DialogoAgregarProducto(ModeloCatalogo productoCatalogo, int position, int opc) {
        this.opc = opc;
        this.position = position;
        this.productoCatalogo = productoCatalogo;
    }

    /**
     * Required for the framework to recreate the fragment. The dialog then closes in onCreate.
     */
    public DialogoAgregarProducto() {
        this((ModeloCarrito) null, 0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, it has lost its product and listener, so it closes.
        if (productoModeloCarrito == null && productoCatalogo == null) dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.insertar_catalogo, null);

        TextView tv_title = view.findViewById(R.id.tv_title);
        if(opc == 1){
            tv_title.setText("Actualizar Producto");
        }
        else{
            tv_title.setText("Agregar Producto");
        }
        // Se muestran los datos del producto del carrito si existe; si no, los del catálogo
        String title;
        String thumbnail;
        double precio;
        if(productoModeloCarrito == null){
            title = productoCatalogo.getDescripcion();
            thumbnail = productoCatalogo.getRutaImagen();
            precio = productoCatalogo.getPrecio();
        }
        else{
            title = productoModeloCarrito.getTitle();
            thumbnail = productoModeloCarrito.getThumbnail();
            precio = productoModeloCarrito.getPrecio();
        }
        cantidadET = view.findViewById(R.id.cantidad);

        ImageView imgProducto = view.findViewById(R.id.img_producto);
        TextView txt_desc = view.findViewById(R.id.txtDesc);
        TextView txt_prec = view.findViewById(R.id.txtPrec);
        txt_prec.setText(Herramientas.StringFormatterMoney(precio));
        Button btn_anadir = view.findViewById(R.id.btn_anadir);


        // Both the disk cache and the memory cache are skipped, so the image is fetched again on
        // every opening. If loading fails, the sin_imagen drawable is shown.
        Glide.with(getActivity())
                .load(thumbnail)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .error(R.drawable.sin_imagen)
                .into(imgProducto);

        txt_desc.setText(title);

        btn_anadir.setOnClickListener(v -> {

            // An input of "0" or a negative value shows the snackbar and keeps the dialog open. An
            // input such as "2.5" passes the check.
            double cant = Herramientas.StringParseToDouble(Herramientas.getTextET(cantidadET));
            if(cant <= 0){
                Snackbar.make(v, "Verifica tu entrada", Snackbar.LENGTH_LONG).show();
                return;
            }
            // Both references are passed, with one of them null, so the listener can tell which
            // kind of product was edited. The field is parsed a second time here.
            listener.AgregarActualizarProducto(position, productoModeloCarrito, productoCatalogo, opc, Herramientas.StringParseToDouble(Herramientas.getTextET(cantidadET)));
            getDialog().dismiss();
        });

        builder.setView(view);
        return builder.create();
    }

    public interface Dialogo_anadirListener {
        void AgregarActualizarProducto(int position, ModeloCarrito productoCarrito, ModeloCatalogo productosCatalogo, int opc, double cantidad);
    }

    /**
     * Must be called before the add button is tapped, because the click handler calls the listener
     * without a check.
     */
    public void setListener(Dialogo_anadirListener listener) {
        this.listener = listener;
    }
}
