/*
 * Collects one general increase for the cart, either as a percentage or as a fixed amount, and
 * passes it to a ListenerCarritoAumentoGeneral. The toggle button flips descuentocantidad between
 * the two modes, clears the field and changes its input limit: two characters in percent mode and
 * no limit in amount mode. Save checks only that the field is non-empty, then sends the raw text
 * and the mode flag. Delete asks for confirmation before calling eliminarAumentosGeneral.
 * setListener must be called before any of these buttons is pressed.
 */
package com.selnebex.adminposempresarial.Tienda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.Herramientas;

public class DialogCarritoAumentoGeneral extends AppCompatDialogFragment {
    private EditText porcentajeDecuento;
    private Button CambioDescuento;
    /**
     * false means percent (%), true means fixed amount ($); initializeDescuento sets it back to
     * false each time the dialog is built.
     */
    private Boolean descuentocantidad = false;
    private Activity activity;
    private ListenerCarritoAumentoGeneral listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_aumento_general, null);
        builder.setView(view).setView(view).setTitle("Aumento General");

        activity = getActivity();

        CambioDescuento = view.findViewById(R.id.CambioDescuento);
        Button eliminar_descuentos = view.findViewById(R.id.eliminar_descuentos);
        Button cancelar = view.findViewById(R.id.cancelar);
        Button guardar = view.findViewById(R.id.guardar);
        porcentajeDecuento = view.findViewById(R.id.porcentajeDecuento);

        // Cancel only closes the dialog; nothing reaches the listener.
        cancelar.setOnClickListener(v -> getDialog().cancel());

        CambioDescuento.setOnClickListener(v -> toggleDescuento());

        eliminar_descuentos.setOnClickListener(v -> new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle("Eliminar Descuentos")
                .setMessage("¿Estás seguro de que deseas eliminar todos los aumentos?")
                .setPositiveButton("Eliminar", (dialog, which) -> listener.eliminarAumentosGeneral())
                .setNegativeButton("Cancelar", null)
                .show());

        guardar.setOnClickListener(v -> {
            String textET = Herramientas.getTextET(porcentajeDecuento);
            if (!textET.isEmpty()) {
                // The text is not parsed or range-checked here; for example "15" in percent mode
                // becomes ("15", false), and the listener interprets it.
                listener.aplicarAumentoGeneral(textET, descuentocantidad);
                getDialog().cancel();
            } else {
                Toast.makeText(activity, "Ingrese un porcentaje o monto", Toast.LENGTH_SHORT).show();
            }
        });

        // 🔹 Inicializar el estado del descuento (limpiar campos y poner en porcentaje)
        initializeDescuento();

        return builder.create();
    }

    // ===| Alternar entre porcentaje (%) y monto ($) |===
    public void toggleDescuento() {
        // The text is cleared on every switch so that a value typed for one mode is never sent as
        // the other.
        if (!descuentocantidad) {
            CambioDescuento.setText("($)");
            porcentajeDecuento.setHint("$200");
            porcentajeDecuento.setText("");
            descuentocantidad = true;
            // An empty filter array removes the two-character limit so amounts such as 1250 can be
            // typed.
            porcentajeDecuento.setFilters(new InputFilter[]{});

        } else {
            CambioDescuento.setText("(%)");
            porcentajeDecuento.setHint("10%");
            descuentocantidad = false;
            porcentajeDecuento.setText("");
            InputFilter[] filterArray = new InputFilter[1];
            // A limit of two characters caps percentages at 99.
            filterArray[0] = new InputFilter.LengthFilter(2);
            porcentajeDecuento.setFilters(filterArray);
        }
    }

    // ===| Inicializar el estado del descuento (limpiar campos y poner en porcentaje) |===
    public void initializeDescuento() {
        // Runs after findViewById in onCreateDialog, because it writes to CambioDescuento and
        // porcentajeDecuento.
        descuentocantidad = false;
        CambioDescuento.setText("(%)");
        porcentajeDecuento.setHint("10%");
        porcentajeDecuento.setText("");
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(2);
        porcentajeDecuento.setFilters(filterArray);
    }

    // ===| Interfaz |===
    public interface ListenerCarritoAumentoGeneral {
        /**
         * importeAumento is the field text exactly as typed; descuentocantidad is true for an
         * amount and false for a percent.
         */
        void aplicarAumentoGeneral(String importeAumento, boolean descuentocantidad);

        void eliminarAumentosGeneral();
    }

    public void setListener(ListenerCarritoAumentoGeneral listener) {
        this.listener = listener;
    }
}
