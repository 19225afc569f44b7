/*
 * Pages and titles live in two parallel lists that AddFragment fills together, so index i in one
 * matches index i in the other. getCount reads only the page list.
 */
package com.selnebex.adminposempresarial.Fragments_Marcas;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The tabs of a screen: each AddFragment adds a page and the title that its TabLayout shows.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragmentos = new ArrayList<>();
    private final ArrayList<String> titulos = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fm) {
        // Only the visible page reaches RESUMED; the other pages stay at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance itself; a position past the end throws
        // IndexOutOfBoundsException.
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

    public void AddFragment(Fragment fragment, String titulo) {
        fragmentos.add(fragment);
        titulos.add(titulo);
    }
}
