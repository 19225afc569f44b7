/*
 * A dialog fragment that asks how much of one sale line to return. It checks that the amount is
 * above zero and no more than the line's quantity, then hands it with the row position to
 * listenerDialogDevolverProducto and closes.
 */
package com.selnebex.adminposempresarial.Devoluciones;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.Herramientas;

public class DialogDevolverProducto extends AppCompatDialogFragment {

    private EditText ed_Cantidad;
    private Activity activity;
    /**
     * The row position and the upper bound come only through the two-argument constructor.
     */
    private final int position;
    /**
     * Must be set with setListener before the button is pressed; the activity sets it before
     * showing the dialog.
     */
    private listenerDialogDevolverProducto listener;
    private final double cantidadProducto;

    public DialogDevolverProducto(int position,double cantidadProducto) {
        this.position = position;
        this.cantidadProducto = cantidadProducto;
    }

    /**
     * Required for the framework to recreate the fragment. The dialog then closes in onCreateDialog.
     */
    public DialogDevolverProducto() {
        this(0, 0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A dialog that the system makes again (e.g. after a rotation) has lost what its caller
        // gave it, so it closes at once.
        if (savedInstanceState != null) dismiss();
        // The layout inflater and the Toast context both come from the host activity.
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_devoluciones, null);

        ed_Cantidad = v.findViewById(R.id.ed_Cantidad);
        Button bDevolver = v.findViewById(R.id.bDevolver);
        bDevolver.setOnClickListener(v1 -> {
            // For example, with 3 units on the line, 0 or 4 shows a message and keeps the dialog
            // open, while 2.5 is accepted.
            double cantidad = Herramientas.StringParseToDouble(Herramientas.getTextET(ed_Cantidad));
            if(cantidad<=0) {
                Toast.makeText(activity, "La cantidad debe ser mayor a 0", Toast.LENGTH_SHORT).show();
                return;
            }if(cantidad > cantidadProducto) {
                Toast.makeText(activity, "La cantidad no puede ser mayor a la cantidad del producto", Toast.LENGTH_SHORT).show();
                return;
            }
            // The listener is called first, and the dialog closes only after a quantity passes
            // both checks.
            listener.devolverProducto(cantidad,position);
            dismiss();

        });

        builder.setView(v)
                .setView(v)
                .setTitle("Devolver Producto");

        return  builder.create();

    }

    public void setListener(listenerDialogDevolverProducto listener) {
        this.listener = listener;
    }

    /**
     * Implemented by ActivityDevoluciones, which posts the return with the given quantity and
     * position.
     */
    public interface listenerDialogDevolverProducto{
        void devolverProducto(double cantidad,int posicion);
    }
}
