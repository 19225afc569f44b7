/*
 * Asks for the quantity of one product to add to an entry. The field can be typed into or changed
 * with plus and minus buttons. Aceptar checks that the text is not empty and that its value is
 * positive. It then hands the product and quantity to the listener, shows a confirmation toast and
 * closes. setListener must be called before Aceptar is pressed, since the listener is used without
 * a null check.
 */
package com.selnebex.adminposempresarial.Inventario.Entrada_Mercancia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.Productos;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.Herramientas;

public class DialogCantidadEntradas extends DialogFragment {
    private final Productos producto;
    private Activity activity;
    private EditText cantidad;
    private ListenerdialogCantidadEntradas listener;

    /**
     * The product comes through the constructor and is shown by name in the dialog.
     */
    public DialogCantidadEntradas(Productos producto) {
        this.producto = producto ;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        View v = activity.getLayoutInflater().inflate(R.layout.dialog_entrada, null);
        cantidad = v.findViewById(R.id.cantidad);
        Button cancelar = v.findViewById(R.id.cancelar);
        Button aceptar = v.findViewById(R.id.aceptar);
        ImageView mas = v.findViewById(R.id.masimagen2);
        ImageView menos = v.findViewById(R.id.menosimagen2);
        TextView desc = v.findViewById(R.id.nom);
        desc.setText(producto.getNombre());
        // Only decrements while the value is above 1. For example, 3 becomes 2, but 1 stays 1. The
        // value 1.5 still passes the check and becomes 0.5.
        menos.setOnClickListener(view -> {
            double ca = Herramientas.StringParseToDouble(cantidad.getText().toString());
            if (ca > 1) {
                cantidad.setText(Herramientas.StringFormatterNumber(ca - 1));
            }
        });
        // An empty field becomes 1. Otherwise the parsed value goes up by one, so 2 becomes 3.
        mas.setOnClickListener(view -> {
            if (cantidad.getText().toString().trim().isEmpty()) {
                cantidad.setText("1");
            } else {
                double ca = Herramientas.StringParseToDouble(cantidad.getText().toString()) + 1;
                cantidad.setText(Herramientas.StringFormatterNumber(ca));
            }

        });
        aceptar.setOnClickListener(view -> {
            // The value is parsed before the empty check, but the empty case is handled first and
            // never uses it.
            double car = Herramientas.StringParseToDouble(cantidad.getText().toString());
            if (cantidad.getText().toString().trim().isEmpty()) {
                Toast.makeText(activity, "Añada una cantidad", Toast.LENGTH_SHORT).show();

            } else if (car <= 0) {
                // Zero or negative amounts are rejected with a toast, and the dialog stays open.
                Toast.makeText(activity, "No puede añader 0 productos", Toast.LENGTH_SHORT).show();

            } else {

                // The listener gets the parsed double, so fractional quantities pass through as
                // typed.
                listener.cantidadEntradaProductos(producto, car);
                Toast.makeText(activity, "Añadido", Toast.LENGTH_SHORT).show();
                dialogDismiss();
            }

        });

        cancelar.setOnClickListener(view -> dialogDismiss());

        builder.setView(v);
        return builder.create();
    }

    /**
     * Dismisses only when a dialog exists and is showing, so calling it twice does nothing the
     * second time.
     */
    private void dialogDismiss() {
        if (getDialog() != null && getDialog().isShowing())
            getDialog().dismiss();
    }
    public interface ListenerdialogCantidadEntradas{
       void cantidadEntradaProductos(Productos producto, double cantidad);
    }
    public void setListener(ListenerdialogCantidadEntradas listener) {
        this.listener = listener;
    }


}
