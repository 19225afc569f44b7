/*
 * Hosts the profit reports in two tabs: the date-range fragment titled Fechas and
 * Reporte_dia_utilidades_Fragment titled Dia. They are tied to a ViewPager through
 * ViewPagerAdapter and a TabLayout, and a home button closes the screen.
 */
package com.selnebex.adminposempresarial.Reporte_Utilidad;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;
import com.selnebex.adminposempresarial.R;
import com.google.android.material.tabs.TabLayout;

public class Reporte_Utilidad extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte__utilidad);

        TabLayout tabLayout = findViewById(R.id.tablayout_U);
        ViewPager viewpager = findViewById(R.id.viewpager_U);

        Button btnhome = findViewById(R.id.btnhome);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        adapter.AddFragment(new Rangos_Reportes_utilidad(), "Fechas");   //reporte con 2 fechas
        adapter.AddFragment(new Reporte_dia_utilidades_Fragment() , "Dia");
        // With only two pages, a limit of 2 keeps both pages loaded when the other tab is shown.
        viewpager.setOffscreenPageLimit(2);
        viewpager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewpager);


        // finish closes this activity, returning to the previous screen in the back stack.
        btnhome.setOnClickListener(v -> finish());

    }
}
