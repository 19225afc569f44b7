/*
 * Shows a dialog that lists names and lets the user pick one. A pick saves the address at the same
 * index under the key "mac" in the "usuarioPreferencias" shared preferences, notifies the
 * registered listener and closes the dialog. The two lists are matched only by position, so the
 * caller must pass them in the same order, with at least as many addresses as names. The listener
 * is assigned only through its setter, so it has to be set before a row can be tapped.
 */
package com.selnebex.adminposempresarial.Fragments_ConfigurarImpresora;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;

import java.util.ArrayList;

public class Fragment_ConfigurarImpresora extends AppCompatDialogFragment implements AdaptadorImpresora.OnNoteListener {

    private Activity activity;
    /**
     * Parallel to listanombre: index i here is the address for the name at index i there.
     */
    private final ArrayList<String> macaddress;
    private final ArrayList<String> listanombre;
    private ImpresoraListener listener;

    public Fragment_ConfigurarImpresora(ArrayList<String> macaddress, ArrayList<String> listanombre) {
        this.macaddress = macaddress;
        this.listanombre = listanombre;

    }

    /**
     * Required for the framework to recreate the fragment. The dialog then closes in onCreateDialog.
     */
    public Fragment_ConfigurarImpresora() {
        this(new ArrayList<>(), new ArrayList<>());
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A dialog that the system makes again (e.g. after a rotation) has lost what its caller
        // gave it, so it closes at once.
        if (savedInstanceState != null) dismiss();
        // Kept in a field because onNoteClick later needs it for toasts and for the preferences.
        activity = this.getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_impresoras, null);
        RecyclerView recyclerView;
        recyclerView = view.findViewById(R.id.bluetoothList);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 1));
        builder.setView(view)
        .setView(view)
        .setTitle("Seleccionar Impresora");
        // The adapter is built over the name list, so a tapped position indexes both lists.
        recyclerView.setAdapter(new AdaptadorImpresora(listanombre,this));
        return builder.create();
    }

    public void setDialogFragment_ConfigurarImpresoraListener(ImpresoraListener listener) {
        this.listener = listener;
    }


    @Override
    public void onNoteClick(int position) {

        //REALIZAR PROCEDIMIENTO AL SELECCIONAR LA IMPRESORA DEL LISTADO *******************
        if (listanombre.get(position).equals("Ningun dispositivo pudo ser emparejado")) {
            Toast.makeText(activity, "Vincula la impresora bluetooth", Toast.LENGTH_SHORT).show();
        } else {
            SharedPreferences preferences = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Example: a tap on row 2 stores macaddress.get(2) as "mac", replacing any earlier
            // value.
            editor.putString("mac", macaddress.get(position));
            editor.apply();
            Toast.makeText(activity, "Se guardo la impresora correctamente", Toast.LENGTH_SHORT).show();
            // The listener is told before dismiss, while this fragment is still attached.
            listener.seleccion();
            dismiss();
        }
    }

    //INTERFAZ
    public interface ImpresoraListener{
        void seleccion();
    }
}
