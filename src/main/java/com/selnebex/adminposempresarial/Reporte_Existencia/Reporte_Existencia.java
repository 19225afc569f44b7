/*
 * Hosts the three stock report tabs, General, Marcas and Proveedores, in a ViewPager linked to a
 * TabLayout. It requests the storage write permission used for the PDF reports. A home button
 * closes the activity.
 */
package com.selnebex.adminposempresarial.Reporte_Existencia;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;
import com.selnebex.adminposempresarial.R;
import com.google.android.material.tabs.TabLayout;

public class Reporte_Existencia extends AppCompatActivity{

    private ViewPager VP;
    private Button btnhome;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte__existencia);
        VP = findViewById(R.id.panel_reporte);
        tabLayout = findViewById(R.id.tabLayout_Exist);
        btnhome = findViewById(R.id.btnhomereportexis);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        adapter.AddFragment(new Reporte_Exis_GeneralFragment(),"General");
        adapter.AddFragment(new Reporte_Exis_MarcasFragment(),"Marcas");
        adapter.AddFragment(new Reporte_Exis_ProveedoresFragment(),"Proveedores");
        // There are three pages and a limit of 3, so every page's view is kept alive. Each
        // fragment therefore creates its view, and starts its loading, when the activity opens
        // rather than on the first swipe.
        VP.setOffscreenPageLimit(3);

        VP.setAdapter(adapter);
        // Tab titles come from the names passed to AddFragment, in the same order as the pages.
        tabLayout.setupWithViewPager(VP);

        //solicitar permisos para crear y ver el pdf en la memoria interna
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 1000; the result is not handled in this class.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
        }

        btnhome.setOnClickListener(new View.OnClickListener() {//boton regresar
            @Override
            public void onClick(View v) {

                finish();
            }
        });

    }

}
