package com.selnebex.adminposempresarial.Fragment_Cotizaciones;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;

/**
 * The pages of Activity_Cotizaciones: each agregarFragment adds a page and the title its
 * TabLayout shows, in insertion order (catalogue 0, quotation 1, save 2).
 */
public class adaptador_fragment_cotizaciones extends ViewPagerAdapter {

    public adaptador_fragment_cotizaciones(FragmentManager fm) {
        super(fm);
    }

    public void agregarFragment(Fragment fragment, String titulo) {
        AddFragment(fragment, titulo);
    }
}
