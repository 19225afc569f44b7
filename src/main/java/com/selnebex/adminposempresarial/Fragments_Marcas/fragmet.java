/*
 * An empty fragment: onCreateView defers to the base Fragment, which returns null when no layout
 * id was passed to its constructor, so no view is shown.
 */
package com.selnebex.adminposempresarial.Fragments_Marcas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class fragmet extends Fragment {

    public fragmet(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater,container,savedInstanceState);
    }
}
