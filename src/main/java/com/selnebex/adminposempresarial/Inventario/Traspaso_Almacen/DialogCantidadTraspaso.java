/*
 * Shows a dialog that asks how many units of one product to transfer, with minus and plus buttons
 * that step the field by one and an accept button that checks the amount. On accept with a
 * positive amount, it hands the product and amount to the listener given through setListener and
 * closes the dialog. The listener is used without a null check, so setListener must be called
 * before the user can press accept. Cancel closes the dialog without calling the listener.
 */
package com.selnebex.adminposempresarial.Inventario.Traspaso_Almacen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.Productos;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.Herramientas;

public class DialogCantidadTraspaso extends DialogFragment {

    /**
     * Product whose name is shown and which is passed back on accept; it is null only when the
     * no-argument constructor built the fragment.
     */
    private final Productos producto;
    /**
     * Quantity field that all three buttons read, assigned in onCreateDialog.
     */
    private EditText cantidad;
    private ListenerdialogCantidadTraspaso listener;
    private Activity activity;

    public DialogCantidadTraspaso(Productos producto) {
        this.producto = producto;
    }

    /**
     * Required for the framework to recreate the fragment. The dialog then closes in onCreate.
     */
    public DialogCantidadTraspaso() {
        this(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, it has lost its product and listener, so it closes.
        if (producto == null) dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder alerta = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_traspaso, null);

        cantidad = view.findViewById(R.id.cantidad);
        Button cancelar = view.findViewById(R.id.cancelar);
        Button aceptar = view.findViewById(R.id.aceptar);
        ImageView masimagen = view.findViewById(R.id.masimagen);
        ImageView menosimagen = view.findViewById(R.id.menosimagen);
        TextView nombrarpr = view.findViewById(R.id.nombrarpr);
        nombrarpr.setText(producto.getNombre());

        // Decrement stops at 1: "3" becomes "2", but a field that parses to 1 or less is left
        // unchanged.
        menosimagen.setOnClickListener(view14 -> {
            double cnt = Herramientas.StringParseToDouble(cantidad.getText().toString());
            if (cnt > 1)
                cantidad.setText(Herramientas.StringFormatterNumber(cnt - 1));
        });

        // An empty field starts at 1 instead of being parsed; otherwise one is added, so "2"
        // becomes "3" after formatting by StringFormatterNumber.
        masimagen.setOnClickListener(view12 -> {
            if (cantidad.getText().toString().trim().isEmpty())
                cantidad.setText("1");
            else {
                double cnt1 = Herramientas.StringParseToDouble(cantidad.getText().toString()) + 1;
                cantidad.setText(Herramientas.StringFormatterNumber(cnt1));
            }
        });

        // Checks run in order: empty text first, then a non-positive value, then the hand-off. The
        // parsed value is only used in the later branches.
        aceptar.setOnClickListener(view13 -> {
            double cnt = Herramientas.StringParseToDouble(cantidad.getText().toString());
            if (cantidad.getText().toString().trim().isEmpty()) {
                Toast.makeText(activity, "Añada una cantidad", Toast.LENGTH_SHORT).show();
            } else if (cnt <= 0) {
                Toast.makeText(activity, "No puede añader 0 productos", Toast.LENGTH_SHORT).show();
            } else {
                // Needs the listener set through setListener before this point.
                listener.cantidadTraspasoProductos(producto, cnt);
                Toast.makeText(activity, "Añadido", Toast.LENGTH_SHORT).show();
                dialogDismiss();
            }
        });

        cancelar.setOnClickListener(view1 -> dialogDismiss());
        alerta.setView(view);
        return alerta.create();
    }

    /**
     * getDialog() is checked for null before it is dismissed, since the fragment may have no
     * dialog attached.
     */
    private void dialogDismiss() {
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().dismiss();
        }
    }

    /**
     * Callback implemented by the caller, FragmentProductos in this package, to receive the
     * accepted product and amount.
     */
    public interface ListenerdialogCantidadTraspaso {
        void cantidadTraspasoProductos(Productos producto, double cantidad);
    }

    public void setListener(ListenerdialogCantidadTraspaso listener) {
        this.listener = listener;
    }
}
