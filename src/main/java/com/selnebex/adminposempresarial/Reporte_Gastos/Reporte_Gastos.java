/*
 * Shows the expense report screen as two swipeable tabs, Periodo and Tickets, with a TabLayout
 * linked to the ViewPager. The launching intent must carry a "basedatos" extra, because the
 * Periodo fragment reads it from this activity.
 */
package com.selnebex.adminposempresarial.Reporte_Gastos;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;
import com.selnebex.adminposempresarial.R;
import com.google.android.material.tabs.TabLayout;

public class Reporte_Gastos extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte_gastos);

        TabLayout tabLayout = findViewById(R.id.tablayout_C);
        ViewPager viewPager = findViewById(R.id.viewpager_C);
        Button btnhome = findViewById(R.id.btnhome);

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.AddFragment(new Reporte_Gastos_Periodo(),"Periodo");
        viewPagerAdapter.AddFragment(new Tickets_Gastos(),"Tickets");
        // A limit of 2 keeps the other page alive, so switching tabs does not rebuild either
        // fragment's view.
        viewPager.setOffscreenPageLimit(2);

        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);


        // The home button just closes the activity.
        btnhome.setOnClickListener(view -> {finish();});
    }
}
