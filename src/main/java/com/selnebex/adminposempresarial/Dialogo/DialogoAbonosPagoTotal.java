/*
 * Shows a dialog for entering a payment on a debt, with an amount, a reference and a payment
 * method from a fixed list. The pay button cleans the amount with limpiador and checks that it is
 * no more than the debt and above 0. It then hands the amount, the method ID at the chosen spinner
 * position and the trimmed reference to the host activity. Otherwise a toast explains the problem
 * and the dialog stays open.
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

public class DialogoAbonosPagoTotal extends AppCompatDialogFragment {

    private EditText abono, referencia;
    private Spinner spin;
    private Button cancelar, pagar;
    /**
     * The payment cap given by the caller; it is also shown as the field's hint.
     */
    Double DeudaTotal =0.0;
    private String cadena;
    /**
     * Formats the debt with at least two decimals before the comparison in the pay button.
     */
    NumberFormat formatoNumero;

    /**
     * Each ID pairs with the label at the same index in metodosPago, and the spinner position
     * picks both.
     */
    private String[] idMetodosPago = {
            "11",
            "14",
            "15",
            "12",
            "13",
            "99"
    };

    private String[] metodosPago = {
            "Efectivo",
            "Tarjeta de debito",
            "Tarjeta de credito",
            "Transferencia Bancaria",
            "Cheques",
            "Otros"
    };

    private ArrayAdapter<String> adaptador;


    /**
     * Only the debt is stored.
     */
    public DialogoAbonosPagoTotal(Double DeudaTotal,boolean Pagar) {
        this.DeudaTotal=DeudaTotal;


    }

    /**
     * Required for the framework to recreate the fragment. The dialog then closes in onCreateDialog.
     */
    public DialogoAbonosPagoTotal() {
        // A recreated dialog gets a debt of 0.0, but onCreateDialog dismisses it.
        this(0.0, false);
    }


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

        formatoNumero = NumberFormat.getNumberInstance();
        formatoNumero.setMinimumFractionDigits(2);

        abono = view.findViewById(R.id.abono);
        // Shown through Double.toString, e.g. 150 appears as "150.0".
        abono.setHint(DeudaTotal+"");
        referencia = view.findViewById(R.id.referencia);
        cancelar = view.findViewById(R.id.cancelar);
        pagar = view.findViewById(R.id.cambiar);
        spin = view.findViewById(R.id.spinner);

        adaptador = new ArrayAdapter<>(getActivity(), R.layout.adaptadorspinner, metodosPago);
        spin.setAdapter(adaptador);




        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        pagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cadena = limpiador(abono.getText().toString().trim()); // abono ingresado por el usuario

                // The cap is the debt formatted and then cleaned. In a locale that groups with
                // commas and uses a point, 1234.5 becomes "1,234.50" and then "1234.50" before
                // parsing.
                if (!cadena.isEmpty()) { //se comprueba que cadena no esté vacía
                    /* Comprobamos que el abono no sea mayor que el adeudo */
                    if (Double.parseDouble(limpiador(cadena)) <= Double.parseDouble(limpiador(formatoNumero.format(DeudaTotal)))) {
                        // cadena was cleaned when it was read, so the positive check and the
                        // amount passed on parse it directly.
                        if (Double.parseDouble(cadena) > 0) { //comprobamos que el abono sea mayor a 0
                            // The method ID comes from idMetodosPago at the spinner position,
                            // which lines up with the labels shown.
                            listener.cantidaad(Double.parseDouble(cadena), idMetodosPago[spin.getSelectedItemPosition()], referencia.getText().toString().trim());
                            getDialog().dismiss();
                        } else {
                            Toast.makeText(getActivity(), "El abono no puede ser 0", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "El abono no puede ser mayor que el adeudo", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "El campo abono está vacío", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return builder.create();
    }


    /**
     * The host activity must implement DialogAbonosPagoTotalListener, or attaching throws a
     * ClassCastException naming the context.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            listener = (DialogAbonosPagoTotalListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "Debe estar implementado " +
                    "DialogAbonosPagoTotalListener");
        }
    }

    private DialogAbonosPagoTotalListener listener;

    /**
     * Implemented by the host activity to receive a checked payment amount, method ID and
     * reference.
     */
    public interface DialogAbonosPagoTotalListener {
        void cantidaad(double abono, String idMetodoPago, String referencia);
    }

    /**
     * Null or empty text gives "0". Otherwise "$", lowercase "mxn" and commas are removed, so
     * "$1,250.00" becomes "1250.00".
     */
    private String limpiador(String num) {
        String valor = "0";
        if (num != null && !num.isEmpty()) {
            valor = num.replace("$", "").replace("mxn", "").replace(",", "");
        }
        return valor;
    }

}
