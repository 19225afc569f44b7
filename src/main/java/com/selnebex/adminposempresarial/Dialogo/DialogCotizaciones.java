package com.selnebex.adminposempresarial.Dialogo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;

import com.selnebex.adminposempresarial.R;

/**
 * Asks the new quantity of the cart line the host has just stored as tapped (quotation cart,
 * comanda cart), or removes that line. The result goes to DialogCotizacionesListener:
 * cantidad(q, false) sets the line to q; cantidad(0, true) removes it. The dialog does not know
 * the line itself, so the host must remember which row was tapped before showing it.
 */
public class DialogCotizaciones extends AppCompatDialogFragment {

    private EditText ed_Cantidad;
    private DialogCotizacionesListener listener;

    public interface DialogCotizacionesListener {
        /**
         * eliminar true means the tapped line is to be removed and cantidad carries no meaning
         * (0); false means the line gets quantity cantidad, always greater than 0.
         */
        void cantidad(double cantidad, boolean eliminar);

        /**
         * A product of a list was tapped at position. Part of the hosts' shared contract; this
         * dialog itself only reports through cantidad.
         */
        void productosClick(int position);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_cantidad_cotizaciones, null);

        builder.setView(view)
                .setTitle("Cantidad");

        ed_Cantidad = view.findViewById(R.id.ed_CantidadCotizacion);
        Button aceptar = view.findViewById(R.id.aceptarCantidad);
        Button eliminar = view.findViewById(R.id.eliminarProducto);
        Button cancelar = view.findViewById(R.id.cancelarCantidad);

        aceptar.setOnClickListener(v -> {
            String texto = ed_Cantidad.getText().toString().trim();
            if (texto.isEmpty()) {
                Toast.makeText(getActivity(), "Debe escribir una cantidad", Toast.LENGTH_SHORT).show();
                return;
            }
            double cantidad;
            try {
                cantidad = Double.parseDouble(texto);
            } catch (NumberFormatException e) {
                Toast.makeText(getActivity(), "Cantidad no valida", Toast.LENGTH_SHORT).show();
                return;
            }
            // A quantity of 0 would leave an empty line in the cart; removing is the other button.
            if (cantidad <= 0) {
                Toast.makeText(getActivity(), "La cantidad debe ser mayor a 0", Toast.LENGTH_SHORT).show();
                return;
            }
            listener.cantidad(cantidad, false);
            dismiss();
        });

        eliminar.setOnClickListener(v -> {
            listener.cantidad(0, true);
            dismiss();
        });

        cancelar.setOnClickListener(v -> dismiss());

        return builder.create();
    }

    /**
     * The listener is the parent fragment when the dialog was shown from a fragment's child
     * manager and that fragment implements it; otherwise the host activity, which must implement
     * it (Activity_Cotizaciones, Cotizaciones, RestauranteComandas).
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Fragment padre = getParentFragment();
        if (padre instanceof DialogCotizacionesListener) {
            listener = (DialogCotizacionesListener) padre;
            return;
        }
        try {
            listener = (DialogCotizacionesListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "Debe estar implementado DialogCotizacionesListener");
        }
    }
}
