/*
 * Asks for a payment amount, a payment method and a reference, checks the amount against the
 * outstanding debt given as the hint, and passes the accepted values to the host activity through
 * DialogAbonosListener. The hint is shown in the amount field and is also the upper limit, so it
 * must still parse as a number once limpiador strips the currency text. A payment is passed on
 * only if the amount is non-empty, no larger than the debt and above zero. Each failed check shows
 * its own Toast and leaves the dialog open.
 */
package com.selnebex.adminposempresarial.Dialogo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminposempresarial.R;

import java.text.NumberFormat;

public class DialogAbonos extends AppCompatDialogFragment {
    private EditText abono, referencia;
    private String cadena;
    private Button cancelar, pagar;
    private String hint;
    private ArrayAdapter<String> adaptador;
    private Spinner spin;

    /**
     * Codes line up by index with metodosPago, which backs the spinner, so spinner position 3
     * (Transferencia Bancaria) sends "12". Both arrays must keep the same length and order.
     */
    private String[] idMetodosPago = {"11","14","15","12","13","99"};
    private String[] metodosPago = {"Efectivo", "Tarjeta de debito", "Tarjeta de credito", "Transferencia Bancaria", "Cheques", "Otros"};

    // Interfaz
    private DialogAbonosListener listener;

    // Constructor
    public DialogAbonos(String hint) {
        this.hint = hint;
    }

    /**
     * Required for the framework to recreate the fragment. The dialog then closes in onCreateDialog.
     */
    public DialogAbonos() {
    }

    public interface DialogAbonosListener {
        /**
         * Receives the amount as a double after the currency text is stripped, the code of the
         * chosen method, and the trimmed reference text, which may be empty.
         */
        void cantidad(double abono, String idMetodoPago, String referencia);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A dialog that the system makes again (e.g. after a rotation) has lost what its caller
        // gave it, so it closes at once.
        if (savedInstanceState != null) dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_abonos, null);

        builder.setView(view)
                .setView(view)
                .setTitle("Abono");
        NumberFormat formatter = NumberFormat.getNumberInstance();
        formatter.setMinimumFractionDigits(2);

        abono = view.findViewById(R.id.abono);
        abono.setHint("" + hint);
        referencia = view.findViewById(R.id.referencia);

        cancelar = view.findViewById(R.id.cancelar);
        pagar = view.findViewById(R.id.cambiar);

        spin = view.findViewById(R.id.spinner);
        adaptador = new ArrayAdapter<>(getActivity(), R.layout.adaptadorspinner, metodosPago);
        spin.setAdapter(adaptador);

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        pagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: the debt hint "$1,250.50 mxn" becomes "1250.50 ", which
                // Double.parseDouble reads as 1250.5 because it ignores surrounding whitespace. An
                // entry of 1250.5 passes and 1300 gets the debt message. An entry of 0 or -5
                // passes the debt check, which runs first, and then gets the zero message.
                cadena = limpiador(abono.getText().toString().trim());
                if (!cadena.isEmpty()) {
                    if (Double.parseDouble(limpiador(cadena)) <= Double.parseDouble(limpiador(hint))) {
                        if (Double.parseDouble(cadena) > 0) {
                            listener.cantidad(Double.parseDouble(cadena), idMetodosPago[spin.getSelectedItemPosition()],referencia.getText().toString().trim());
                            getDialog().dismiss();
                        } else {
                            Toast.makeText(getActivity(), "El abono no puede ser 0", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "El abono no puede ser mas que el adeudo", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "El campo abono esta vacio", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return builder.create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            // The cast means the host activity itself must implement DialogAbonosListener; any
            // other host fails when the fragment attaches, with a ClassCastException that names
            // the context.
            listener = (DialogAbonosListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "Debe estar implementado DialogAbonosListener");

        }
    }

    /**
     * Removes every "$", every literal "mxn" and every comma. Any other text, such as spaces or
     * letters, is left for Double.parseDouble to accept or reject.
     */
    private String limpiador(String monto){
        return monto.replace("$","").replace("mxn","").replace(",","");
    }
}
