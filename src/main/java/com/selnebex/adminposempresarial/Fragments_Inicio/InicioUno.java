/*
 * First introduction page. Its next1 button asks the host Inicio to show the second page, at index
 * 1.
 */
package com.selnebex.adminposempresarial.Fragments_Inicio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.selnebex.adminposempresarial.R;

public class InicioUno extends Fragment {

    View vista;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        vista =inflater.inflate(R.layout.fragment_inicio_uno, container, false);
        vista.findViewById(R.id.next1).setOnClickListener((new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The static call depends on Inicio.onCreate having already set the pager, which
                // it does before attaching this page.
                Inicio.OnClickNext1();

            }
        }));

        return  vista;

    }
}
