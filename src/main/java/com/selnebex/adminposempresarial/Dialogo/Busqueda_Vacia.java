package com.selnebex.adminposempresarial.Dialogo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Tells the user that a search found nothing. The catalogue screens show it after they reload
 * the full list in place of the empty result.
 */
public class Busqueda_Vacia extends DialogFragment {

    public Busqueda_Vacia() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("SIN RESULTADOS")
                .setMessage("No se encontraron resultados para su búsqueda. Se muestra la lista completa.")
                .setPositiveButton("ACEPTAR", (dialog, which) -> dialog.dismiss());
        return builder.create();
    }
}
