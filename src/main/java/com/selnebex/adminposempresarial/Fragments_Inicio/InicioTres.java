/*
 * Third introduction page. Its next3 button asks the host Inicio to show the last page, at index
 * 3, which holds the sign-in and registration cards.
 */
package com.selnebex.adminposempresarial.Fragments_Inicio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.selnebex.adminposempresarial.R;

public class InicioTres extends Fragment {

    View vista;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vista =inflater.inflate(R.layout.fragment_inicio_tres, container, false);
        vista.findViewById(R.id.next3).setOnClickListener((new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This uses Inicio's static pager field rather than a reference to this fragment's
                // own host activity.
                Inicio.OnClickNext3();

            }
        }));

        return  vista;
    }
}
