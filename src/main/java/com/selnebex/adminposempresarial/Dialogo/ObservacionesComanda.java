/*
 * Asks for a free-text note on an order and hands it to the host context. The host must implement
 * DialogObservacionesListener, and onAttach enforces this before the dialog is built.
 */
package com.selnebex.adminposempresarial.Dialogo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminposempresarial.R;

public class ObservacionesComanda extends AppCompatDialogFragment {
    private EditText texto;
    private Button aceptar;
    private String auxiliar;
    private DialogObservacionesListener listener;


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle SavedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.observaciones_comanda,null);

        builder.setView(view).setView(view).setTitle("confirmar");

        texto = view.findViewById(R.id.observacion);
        aceptar = view.findViewById(R.id.confirmar);

        //comprobacion del boton aceptar

        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input that is empty after trimming becomes a single space, so the listener never
                // receives an empty string.
                auxiliar = texto.getText().toString().trim();
                if(auxiliar.isEmpty())
                    auxiliar=" ";
                // listener is assigned in onAttach, which runs before onCreateDialog, so it is set
                // by the time this click happens.
                listener.observaciones(auxiliar);
                getDialog().dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            listener = (ObservacionesComanda.DialogObservacionesListener) context;
        }catch (ClassCastException e){
            // A failed cast is rethrown with the context's text prefixed, so a host without the
            // interface fails at attach time rather than on the first click.
            throw new ClassCastException(context.toString()+"Debe estar implementado DialogObservacionesListener");
        }
    }

    /**
     * Single-method callback that receives the note.
     */
    public interface DialogObservacionesListener{
        void observaciones(String  observacion);
    }


}
