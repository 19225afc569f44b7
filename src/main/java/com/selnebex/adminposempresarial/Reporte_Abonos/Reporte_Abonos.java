/*
 * Opens a two-tab report screen, Abonos and Tickets, backed by a ViewPager with a TabLayout. A
 * home button closes the screen, and the activity asks for external storage write permission when
 * it has not yet been granted.
 */
package com.selnebex.adminposempresarial.Reporte_Abonos;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;
import com.selnebex.adminposempresarial.R;
import com.google.android.material.tabs.TabLayout;

public class Reporte_Abonos extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte_abonos);

        TabLayout tabLayout_C;
        ViewPager viewpager_C;
        ViewPagerAdapter adapter;
        Button btnhome;

        tabLayout_C = findViewById(R.id.tablayout_C);
        viewpager_C = findViewById(R.id.viewpager_C);
        btnhome = findViewById(R.id.btnhome);

        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.AddFragment(new Reporte_Abonos_Cliente(),"Abonos");
        adapter.AddFragment(new Tickets_Abonos(), "Tickets");
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs never
        // recreates either one.
        viewpager_C.setOffscreenPageLimit(2);
        viewpager_C.setAdapter(adapter);
        // Links the tabs to the pager so that tapping a tab and swiping between pages stay in
        // step.
        tabLayout_C.setupWithViewPager(viewpager_C);

        btnhome.setOnClickListener(v -> {
            finish();
        });

        //SE PIDE PERMISO PARA ESCRIBIR EN LA MEMORIA
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The request runs asynchronously: onCreate continues at once, and the user's answer
            // arrives later under request code 1000.
            ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},1000);
        }

    }
}
