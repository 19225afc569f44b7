/*
 * A dialog that shows the given notes, trimmed, in an editable field. When the confirm button is
 * tapped it passes the edited text to the registered listener and closes.
 */
package com.selnebex.adminposempresarial.Tienda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.Herramientas;

public class DialogObservaciones extends AppCompatDialogFragment {
    /**
     * Starts empty, so the no-argument constructor opens the dialog with a blank field.
     */
    private String ObservacionesOriginales ="";
    private EditText texto;
    private DialogObservacionesListener listener;
    public DialogObservaciones() {
    }

    public DialogObservaciones(String ObservacionesOriginales) {
        // The argument must not be null, because trim is called on it. Surrounding whitespace is
        // dropped before the text is shown.
        this.ObservacionesOriginales = ObservacionesOriginales.trim();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity() ;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.observaciones_comanda, null);
        builder.setView(view).setView(view)
                .setTitle("");
        texto = view.findViewById(R.id.observacion);
        texto.setText(ObservacionesOriginales);
        Button confirmar = view.findViewById(R.id.confirmar);
        // The listener has to be set with setOnObservacionesListener before this button is tapped,
        // because it is called without a check.
        confirmar.setOnClickListener(v -> {
            listener.observaciones(Herramientas.getTextET(texto));
            // The dialog closes only after the text has been handed to the listener.
            getDialog().dismiss();
        });
        return builder.create();
    }

    public interface DialogObservacionesListener {
        void observaciones(String observaciones);
    }

    public void setOnObservacionesListener(DialogObservacionesListener listener) {
        this.listener = listener;
    }
}
