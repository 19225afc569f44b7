package com.selnebex.adminposempresarial.Dialogo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminposempresarial.R;

/**
 * Asks the name of an expense type. The host activity (Gastos) implements
 * DialogTipoGastosListener and saves it through tiposGastos.php, as a new type or as the rename
 * of the one it chose. It shares the layout of DialogTipoRetiros.
 */
public class DialogTipoGastos extends AppCompatDialogFragment {

    private EditText descripcionET;
    private DialogTipoGastosListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_tipo_retiros, null);
        builder.setView(view).setTitle("Tipo de gasto");

        descripcionET = view.findViewById(R.id.descripcionRetiro);
        Button cancelar = view.findViewById(R.id.cancelar);
        Button guardar = view.findViewById(R.id.agregarRetiro);
        TextView texto = view.findViewById(R.id.modificable);
        texto.setText("Descripcion del tipo de gasto:");
        guardar.setText("Guardar");

        cancelar.setOnClickListener(v -> dismiss());
        guardar.setOnClickListener(v -> {
            String descripcion = descripcionET.getText().toString().trim();
            // An empty name is rejected and nothing is sent.
            if (descripcion.isEmpty()) {
                Toast.makeText(activity, "Escriba la descripcion del gasto", Toast.LENGTH_SHORT).show();
            } else {
                listener.tipoGasto(descripcion);
                dismiss();
            }
        });
        return builder.create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement the listener.
        try {
            listener = (DialogTipoGastosListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " debe implementar DialogTipoGastosListener");
        }
    }

    public interface DialogTipoGastosListener {
        void tipoGasto(String descripcion);
    }
}
