/*
 * A dialog that asks for a person number for an order. It accepts the input only if it is a
 * positive integer that no entry in the given list already uses. The number and the position the
 * caller supplied go to the hosting activity through the listener, and the dialog then closes. The
 * host must implement DialogPersonasPedidosListener; onAttach enforces this with a cast.
 */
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

import com.selnebex.adminposempresarial.ClasesyAdaptadores.CuentasPersonas;
import com.selnebex.adminposempresarial.R;

import java.util.ArrayList;

public class DialogPersonasPedidos extends AppCompatDialogFragment {

    /**
     * Existing entries, used only to check for a repeated person number; this is the caller's
     * list, which the dialog reads but never changes.
     */
    private ArrayList<CuentasPersonas> persona;
    private int numero, posicion;
    private Button listo;
    private EditText texto;
    private String aux;
    /**
     * The hosting context, captured in onAttach, which receives the accepted number.
     */
    private DialogPersonasPedidos.DialogPersonasPedidosListener listener;

    /**
     * num is the validated person number, and pon is the position passed to the constructor,
     * handed back unchanged.
     */
    public interface DialogPersonasPedidosListener{
        void personaPedido(int num, int pon);
    }

    public DialogPersonasPedidos(int pos, ArrayList<CuentasPersonas> per){
        posicion = pos;
        persona = per;
    }

    /**
     * Required for the framework to recreate the fragment. The dialog then closes in onCreateDialog.
     */
    public DialogPersonasPedidos() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A dialog that the system makes again (e.g. after a rotation) has lost what its caller
        // gave it, so it closes at once.
        if (savedInstanceState != null) dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_personas_pedidos, null);

        builder.setView(view)
                .setView(view)
                .setTitle("Persona");

        texto = view.findViewById(R.id.persona);
        listo = view.findViewById(R.id.confirmar);

        listo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                aux = texto.getText().toString().trim();

                if(!aux.isEmpty()) {
                    // Text that is not an integer, or lies outside int range, is rejected
                    // here.
                    try {
                        numero = Integer.parseInt(aux);
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), "el numero no es valido", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Zero and negative values are rejected; for example, "0" shows the "mayor a
                    // 0" toast.
                    if (numero > 0) {
                        boolean repetido = false;
                        // Scans the whole list, so entering 3 when any entry already has person 3
                        // marks it as repeated.
                        for (int i = 0; i < persona.size(); i++) {
                            if (numero == persona.get(i).getPersona()) {
                                repetido = true;
                            }
                        }

                        if(repetido){
                            Toast.makeText(getActivity(), "el numero no puede repetirse", Toast.LENGTH_SHORT).show();
                        }else {
                            // Parsing aux again gives the same value as numero, which has already
                            // been checked above.
                            listener.personaPedido(Integer.parseInt(aux), posicion);
                            getDialog().dismiss();
                        }

                    } else {
                        Toast.makeText(getActivity(), "el numero debe ser mayor a 0", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(getActivity(), "debe llenar el campo", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return builder.create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            // The cast fails when the host does not implement the interface, and it is rethrown
            // with a message naming the interface.
            listener = (DialogPersonasPedidos.DialogPersonasPedidosListener) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context.toString() + "Debe estar implementado DialogPersonasPedidosListener");
        }
    }
}
