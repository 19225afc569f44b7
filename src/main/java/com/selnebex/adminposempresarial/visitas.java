/*
 * Hosts two swipeable tabs, a visits list (Vervisitas) and a visit registration page
 * (Registrarvisita), added to the pager adapter in that order, plus a button that closes the
 * screen.
 */
package com.selnebex.adminposempresarial;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.Fragment_Visitas.Registrarvisita;
import com.selnebex.adminposempresarial.Fragment_Visitas.Vervisitas;
import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;
import com.google.android.material.tabs.TabLayout;

public class visitas extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitas);

        Button btnVisitasMain = findViewById(R.id.btnhomevisitas);
        TabLayout tabLayout = findViewById(R.id.tablayout1);
        ViewPager viewPager = findViewById(R.id.viewpager1);
        ViewPagerAdapter vpadapter = new ViewPagerAdapter(getSupportFragmentManager());
        vpadapter.AddFragment(new Vervisitas(),"Visitas");
        vpadapter.AddFragment(new Registrarvisita(), "Registrar visitas");
        viewPager.setAdapter(vpadapter);
        // setupWithViewPager creates one tab per adapter page and keeps tab selection and swiping
        // in sync.
        tabLayout.setupWithViewPager(viewPager);

        // finish closes only this activity, returning to whichever screen launched it.
        btnVisitasMain.setOnClickListener(view -> finish());

    }
}
