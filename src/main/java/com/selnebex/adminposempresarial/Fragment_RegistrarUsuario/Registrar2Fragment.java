/*
 * Serves as the second registration step: it keeps the username, password, repeated password and
 * seller fields as static EditTexts once the layout is inflated. Fragment2 copies their trimmed
 * text into the static aux_ fields and idVendedor, so it works only after onCreateView has run.
 */
package com.selnebex.adminposempresarial.Fragment_RegistrarUsuario;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.selnebex.adminposempresarial.R;

public class Registrar2Fragment extends Fragment {

    public static EditText usuario;
    public static EditText contraseña;
    public static EditText contraseña_repetida;
    public static EditText vendedor;
    public static String aux_usuario;
    public static String aux_contraseña;
    public static String aux_contraseña2;
    public static String idVendedor;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_registrar2, container, false);
        usuario = view.findViewById(R.id.usuario);
        contraseña = view.findViewById(R.id.contraseña);
        contraseña_repetida = view.findViewById(R.id.contraseña2);
        vendedor = view.findViewById(R.id.vendedor);
        return view;
    }

    /**
     * Reads the views at call time, so later edits are picked up only by another call. Trimming
     * turns " ana " into "ana".
     */
    public static void Fragment2(){
        aux_usuario = usuario.getText().toString().trim();
        aux_contraseña = contraseña.getText().toString().trim();
        aux_contraseña2 = contraseña_repetida.getText().toString().trim();
        idVendedor = vendedor.getText().toString().trim();
    }
}
