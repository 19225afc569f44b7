package com.selnebex.adminposempresarial.Fragment_Cotizaciones;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The pages of Activity_Cotizaciones: each agregarFragment adds a page and the title its
 * TabLayout shows, in insertion order (catalogue 0, quotation 1, save 2).
 */
public class adaptador_fragment_cotizaciones extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragmentos = new ArrayList<>();
    private final ArrayList<String> titulos = new ArrayList<>();

    public adaptador_fragment_cotizaciones(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragmentos.get(position);
    }

    @Override
    public int getCount() {
        return fragmentos.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titulos.get(position);
    }

    public void agregarFragment(Fragment fragment, String titulo) {
        fragmentos.add(fragment);
        titulos.add(titulo);
    }
}
