/*
 * A dialog fragment that asks for a seller ID using its own Accept and Cancel buttons from the
 * layout rather than the builder's buttons. Accept trims the text and, if it is empty, shows a
 * toast and leaves the dialog open. Otherwise it passes the ID to the listener and closes the
 * dialog. Cancel only closes it.
 */
package com.selnebex.adminposempresarial.Tienda_2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminposempresarial.R;

/**
 * Asks the id of the seller whose catalog the Tienda_2 sales screen should sell from. The host
 * activity (Admin_Tienda_2) implements DialogVendedorIDListener; it looks the seller up
 * (SelectVendedor.php), shows the seller's alias and reloads the catalog from that database.
 */
public class DialogVendedorID extends AppCompatDialogFragment {
    private EditText idVendedor;
    /**
     * Bound in onAttach. It is called only with a non-empty, trimmed ID.
     */
    private DialogVendedorIDListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_vendedor_id, null);
        builder.setView(view).setTitle("ID del vendedor");

        idVendedor = view.findViewById(R.id.idVendedor);
        idVendedor.setHint("Ingrese el ID del vendedor");
        Button aceptar = view.findViewById(R.id.aceptar);
        Button cancelar = view.findViewById(R.id.cancelar);

        aceptar.setOnClickListener(v -> {
            // Trimmed so that " 12 " is sent as "12", and text made only of spaces counts as
            // empty.
            String id = idVendedor.getText().toString().trim();
            if (id.isEmpty()) {
                Toast.makeText(getActivity(), "Ingrese el ID del vendedor", Toast.LENGTH_SHORT).show();
            } else {
                listener.idVendedor(id);
                // Closed only after the callback, so the host receives the ID before the dialog
                // goes away.
                getDialog().dismiss();
            }
        });
        cancelar.setOnClickListener(v -> getDialog().dismiss());

        return builder.create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement DialogVendedorIDListener fails here with a message
            // naming the context.
            listener = (DialogVendedorIDListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " debe implementar DialogVendedorIDListener");
        }
    }

    public interface DialogVendedorIDListener {
        void idVendedor(String id);
    }
}
