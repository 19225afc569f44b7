package com.selnebex.adminposempresarial.HistorialProductos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminposempresarial.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DialogoFiltrarFecha extends AppCompatDialogFragment {
    /**
     * Static, so the last picked dates outlive this dialog instance and are restored the next time
     * it opens. Every instance shares the same pair.
     */
    private static Calendar savedCalendarInicio;
    private static Calendar savedCalendarFin;

    private DialogoFiltrarFechaListener dialogoFiltrarFechaListener;
    private Activity activity;
    private Button btnFechaInicio;
    private Button btnFechaFin;
    private Calendar calendarInicio;
    private Calendar calendarFin;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        View view = activity.getLayoutInflater().inflate(R.layout.dialog_filtrar_fecha, null);

        builder.setView(view).setView(view).setTitle("Filtrar por fechas");

        Button cancelar = view.findViewById(R.id.cancelar);
        Button aplicar = view.findViewById(R.id.aplicar);

        btnFechaInicio = view.findViewById(R.id.FechaInicial);
        btnFechaFin = view.findViewById(R.id.FechaFinal);

        // --- LÓGICA PARA FECHA INICIO ---
        if (savedCalendarInicio != null) {
            // Si ya guardamos una fecha anterior, recuperarla
            calendarInicio = (Calendar) savedCalendarInicio.clone();
            // Restored text has no padding spaces, unlike text set by the picker. Aplicar sends
            // the calendars, not this text, so both forms produce the same value.
            btnFechaInicio.setText(formatCalendarToString(calendarInicio));
        } else {
            // Si no, inicializar con la fecha actual
            calendarInicio = Calendar.getInstance();
        }

        // --- LÓGICA PARA FECHA FIN ---
        if (savedCalendarFin != null) {
            // Si ya guardamos una fecha anterior, recuperarla
            calendarFin = (Calendar) savedCalendarFin.clone();
            btnFechaFin.setText(formatCalendarToString(calendarFin));
        } else {
            // Si no, inicializar con la fecha actual
            calendarFin = Calendar.getInstance();
        }

        // The picker writes into these Calendar objects in place, so reopening it starts from the
        // last chosen date, or today if none was chosen.
        btnFechaInicio.setOnClickListener(v -> mostrarDatePickerDialog(calendarInicio, true));
        btnFechaFin.setOnClickListener(v -> mostrarDatePickerDialog(calendarFin, false));

        cancelar.setOnClickListener(v -> {
            // Empty strings tell the host to drop the date filter. The static saved dates are
            // kept, so they reappear the next time the dialog opens.
            dialogoFiltrarFechaListener.Actualizar("", "");
            getDialog().dismiss();
        });

        aplicar.setOnClickListener(v -> {
            // Removing the slashes turns "yyyy/MM/dd" into the eight-digit yyyyMMdd sent to the
            // server. If no date was picked or restored, the calendar still holds today's date.
            String fechaInicio = formatCalendarToString(calendarInicio).replace("/", "");
            String fechaFin = formatCalendarToString(calendarFin).replace("/", "");
            dialogoFiltrarFechaListener.Actualizar(fechaInicio, fechaFin);
            getDialog().dismiss();
        });

        return builder.create();
    }

    /**
     * Formatea una fecha.
     * Usa SimpleDateFormat para generar la fecha con ceros a la izquierda.
     * @param calendar La fecha a formatear.
     * @return Un String con la fecha en formato "yyyy/MM/dd".
     */
    private String formatCalendarToString(Calendar calendar) {
        // Se define el formato deseado: año con 4 dígitos, mes con 2, día con 2, separados por "/".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US); // Locale.US asegura que el formato sea predecible

        // Simplemente se formatea la fecha del calendario y se devuelve el resultado.
        return dateFormat.format(calendar.getTime());
    }

    @SuppressLint("SetTextI18n")
    private void mostrarDatePickerDialog(Calendar calendar, boolean esFechaInicio) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, (view, year, month, dayOfMonth) -> {
            // 1. Actualizar el objeto 'calendar'
            calendar.set(Calendar.YEAR, year);
            // DatePickerDialog months are zero-based like Calendar.MONTH, so the value is stored
            // without an offset.
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // 2. ACTUALIZAR EL BOTÓN CORRECTO con formato YYYY/MM/DD
            if (esFechaInicio) {
                // The surrounding spaces are only visual; aplicar reads the calendar. The clone
                // keeps the static copy from tracking later edits to this instance's calendar.
                btnFechaInicio.setText(" " + formatCalendarToString(calendar) + " ");
                // 3a. Sincronizar la variable de respaldo SOLO para INICIO
                savedCalendarInicio = (Calendar) calendar.clone();
            } else {
                btnFechaFin.setText(" " + formatCalendarToString(calendar) + " ");
                // 3b. Sincronizar la variable de respaldo SOLO para FIN
                savedCalendarFin = (Calendar) calendar.clone();
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }


    /**
     * Call this before showing the dialog. Cancelar and aplicar call the listener without a null
     * check.
     */
    public void setDialogoFiltrarFechaListener(DialogoFiltrarFechaListener listener) {
        this.dialogoFiltrarFechaListener = listener;
    }

    /**
     * Receives two yyyyMMdd strings, or two empty strings when the filter is cancelled.
     */
    public interface DialogoFiltrarFechaListener {
        void Actualizar(String fechaInicio, String fechaFin);
    }
}
