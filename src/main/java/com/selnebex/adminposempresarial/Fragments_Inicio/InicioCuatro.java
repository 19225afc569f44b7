/*
 * Last introduction page, with two cards. One card opens the Seleccionar screen and the other
 * opens the registrar_usuario screen, and either one closes the introduction activity.
 */
package com.selnebex.adminposempresarial.Fragments_Inicio;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Seleccionar;
import com.selnebex.adminposempresarial.registrar_usuario;

public class InicioCuatro extends Fragment {

    View vista;
    CardView btn_IniciarSesion;
    CardView btn_Registrar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vista =inflater.inflate(R.layout.fragment_inicio_cuatro, container, false);
        btn_IniciarSesion = vista.findViewById(R.id.IniciarSesion);
        btn_Registrar = vista.findViewById(R.id.RegistrarUsuario);

        btn_IniciarSesion.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // getActivity() is the hosting Inicio activity.
                Intent intent = new Intent(getActivity(), Seleccionar.class);
                startActivity(intent);
                // Finishing the host after starting the next screen removes the introduction from
                // the back stack, so Back from the new screen does not return to it.
                getActivity().finish();
            }
        });

        btn_Registrar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Same flow as the other card, but it leads to registration instead.
                Intent intent = new Intent(getActivity(), registrar_usuario.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
        return  vista;
    }
}
