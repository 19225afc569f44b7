/*
 * Collects one general discount for the cart, either as a percentage or as a fixed amount, and
 * passes it to a listenerDialogCarritoDescuentoGeneral. While the dialog is built,
 * initializeDescuento resets the dialog to percent mode and asks the listener for
 * calcularImportesDialog. The listener is expected to call calcularImportes back to show the price
 * before discount and any current discount. Save checks the value against the mode and against the
 * price shown in precioET before calling crearDescuento. For this reason setListener must be
 * called before the dialog is shown.
 */
package com.selnebex.adminposempresarial.Tienda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.Herramientas;

public class DialogCarritoDescuentoGeneral extends AppCompatDialogFragment {
    private EditText porcentajeDecuento, precioET, ETdescuento;
    private Button CambioDescuento;
    /**
     * false means percent (%), true means fixed amount ($).
     */
    private Boolean descuentocantidad = false;
    private Activity activity;
    private listenerDialogCarritoDescuentoGeneral listener;
    private LinearLayout TIdescuento;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_descuento_general, null);
        builder.setView(view).setView(view).setTitle("Descuento General");

        CambioDescuento = view.findViewById(R.id.CambioDescuento);
        Button eliminar_descuentos = view.findViewById(R.id.eliminar_descuentos);
        Button cancelar = view.findViewById(R.id.cancelar);
        Button guardar = view.findViewById(R.id.guardar);
        porcentajeDecuento = view.findViewById(R.id.porcentajeDecuento);
        precioET = view.findViewById(R.id.preciomm);
        ETdescuento = view.findViewById(R.id.ETdescuento);
        TIdescuento = view.findViewById(R.id.TIdescuento);

        cancelar.setOnClickListener(v -> getDialog().cancel());

        CambioDescuento.setOnClickListener(v -> toggleDescuento());

        eliminar_descuentos.setOnClickListener(v -> new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle("Eliminar Descuentos")
                .setMessage("¿Estás seguro de que deseas eliminar todos los descuentos?")
                .setPositiveButton("Eliminar", (dialog, which) -> listener.eliminarDescuento())
                .setNegativeButton("Cancelar", null)
                .show());

        guardar.setOnClickListener(v -> {
            String textET = Herramientas.getTextET(porcentajeDecuento);

            String t = Herramientas.getTextET(precioET);
            // The total is read back from the text calcularImportes placed in precioET, meaning
            // the price before any discount.
            double total = Herramientas.StringParseToDouble(t);

            if (!textET.isEmpty()) {

                //---| CHECAR SI TIENE PUNTO O NO |---//
                if (textET.contains(".")) {
                    Toast.makeText(activity, "No se admiten puntos decimales", Toast.LENGTH_SHORT).show();
                    return;
                }

                //---| CHECAR QUE EL TOTAL SEA MAYOR A 0 |---//
                if (total <= 0) {
                    Toast.makeText(activity, "No se puede descontar precios en 0", Toast.LENGTH_SHORT).show();
                    return;
                }

                //---| REESTRICCION GENERALIZADA |---//
                double descuentoCorregido = Herramientas.StringParseToDouble(textET);

                //---| VALIDAR PORCENTAJE (%) O MONTO ($) |---//
                if (!descuentocantidad) {
                    // The accepted range is 1 to 99; for example "0" is rejected and "99" passes.
                    // The two-character filter already stops "100" from being typed.
                    if (descuentoCorregido <= 0 || descuentoCorregido > 99) {
                        Toast.makeText(activity, "El porcentaje debe ser mayor a 0 y menor o igual a 99", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    if (descuentoCorregido <= 0) {
                        Toast.makeText(activity, "El descuento debe ser mayor a 0", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (descuentoCorregido >= total) {
                        Toast.makeText(activity, "El descuento no puede ser mayor que el Total", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }


                // The value has passed all checks, so it is always positive: at most 99 in percent
                // mode and below the total in amount mode.
                listener.crearDescuento(descuentocantidad, descuentoCorregido);
                getDialog().cancel();
            } else {
                Toast.makeText(activity, "Ingrese un porcentaje o monto", Toast.LENGTH_SHORT).show();
            }
        });

        // 🔹 Inicializar el estado del descuento (limpiar campos y poner en porcentaje)
        initializeDescuento();

        return builder.create();
    }

    // ===| Muestra los importes y el Descuento |===
    public void calcularImportes(double descu, double total) {
        // The views exist only after onCreateDialog, so a call made before then changes nothing.
        if (precioET != null && ETdescuento != null) {
            // total is the amount after discount, so adding descu shows the price before it; for
            // example descu 50 and total 450 show 500.
            precioET.setText(Herramientas.StringFormatterMoney(total + descu));
            ETdescuento.setText(Herramientas.StringFormatterMoney(descu));
            // A discount above 0 shows the discount row; 0 or less hides it.
            esconderDescuento(descu > 0 ? false : true);
        }
    }

    // ===| Alternar entre porcentaje (%) y monto ($) |===
    public void toggleDescuento() {
        if (!descuentocantidad) {
            CambioDescuento.setText("($)");
            porcentajeDecuento.setHint("$200");
            porcentajeDecuento.setText("");
            descuentocantidad = true;
            porcentajeDecuento.setFilters(new InputFilter[]{});

        } else {
            CambioDescuento.setText("(%)");
            porcentajeDecuento.setHint("10%");
            descuentocantidad = false;
            porcentajeDecuento.setText("");

            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(2);
            porcentajeDecuento.setFilters(filterArray);
        }
    }

    // ===| Esconde el Importe del Descuento |===
    private void esconderDescuento(boolean vis) {
        // The cast assumes the parent layout gives precioET margin-capable layout params.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) precioET.getLayoutParams();

        if (vis) {
            TIdescuento.setVisibility(View.GONE);

            // With the discount row hidden, 150-pixel side margins narrow the price field.
            layoutParams.setMargins(150, 0, 150, 0);
        } else {
            TIdescuento.setVisibility(View.VISIBLE);

            layoutParams.setMargins(0, 0, 0, 0);
        }

        // Aplicar los cambios
        precioET.setLayoutParams(layoutParams);
    }

    // ===| Inicializar el estado del descuento (limpiar campos y poner en porcentaje) |===
    public void initializeDescuento() {
        // This hides the discount row until calcularImportes reports a discount above 0.
        esconderDescuento(true);
        descuentocantidad = false;
        CambioDescuento.setText("(%)");
        porcentajeDecuento.setHint("10%");
        porcentajeDecuento.setText("");

        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(2);
        porcentajeDecuento.setFilters(filterArray);

        // This runs inside onCreateDialog, so listener must already be set, or the call fails with
        // a NullPointerException.
        listener.calcularImportesDialog();
    }

    // ===| Interfaz |===
    public interface listenerDialogCarritoDescuentoGeneral {
        void crearDescuento(boolean descuentocantidad, double descuentoCorregido);

        void eliminarDescuento();

        void calcularImportesDialog();
    }

    public void setListener(listenerDialogCarritoDescuentoGeneral listener) {
        this.listener = listener;
    }
}
