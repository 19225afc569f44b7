/*
 * Shows a dialog with one switch for turning the reader on or off. The switch starts from the
 * boolean BanderaLector in the private preferences file usuarioPreferencias, which is false when
 * absent. Guardar hands the switch state to the listener and closes; Cancelar just closes. The
 * dialog only reads the preference and never writes it, so storing the choice is left to the
 * listener, which setListener must supply before Guardar is tapped.
 */
package com.selnebex.adminposempresarial.Tienda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.SwitchCompat;

import com.selnebex.adminposempresarial.R;

public class DialogoConfigurarLector extends AppCompatDialogFragment {

    public interface ListenerDialogoConfigurarLector {
        void LectorConfigurado(boolean seleccionado);
    }

    private ListenerDialogoConfigurarLector listener;
    private Activity activity;
    private SharedPreferences misprefe;
    private SwitchCompat simpleSwitch;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialogo_configurar_lector, null);
        // The layout carries its own Guardar and Cancelar buttons, so the builder gets no positive
        // or negative button.
        builder.setView(view)
                .setView(view)
                .setTitle("Configuracion del lector");

        simpleSwitch = view.findViewById(R.id.simpleSwitch);
        Button guardar = view.findViewById(R.id.guardar);
        Button cancelar = view.findViewById(R.id.cancelar);

        misprefe = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        boolean bandera_lector = misprefe.getBoolean("BanderaLector", false);
        simpleSwitch.setChecked(bandera_lector);

        guardar.setOnClickListener(view1 -> {
            // Sends the switch state at the moment of the tap, so toggling and then cancelling
            // reports nothing.
            listener.LectorConfigurado(simpleSwitch.isChecked());
            getDialog().dismiss();
        });
        cancelar.setOnClickListener( viewParam -> getDialog().dismiss());


        return builder.create();
    }

    public void setListener(ListenerDialogoConfigurarLector listener) {
        this.listener = listener;
    }



}
