/*
 * Hosts the three cut-report tabs (Periodo, Diario, Meses) in a ViewPager and publishes the
 * intent's basedatos, permiso and usuario extras as static fields, which the tab fragments read
 * when they create their views. The statics are assigned before the adapter and fragments exist,
 * so the values are in place when the pager first builds them; each new activity overwrites them.
 */
package com.selnebex.adminposempresarial.Reporte_Cortes;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;
import com.selnebex.adminposempresarial.R;
import com.google.android.material.tabs.TabLayout;

public class Reportes_corte extends AppCompatActivity {
    public static String basedatos;
    public static String permiso;
    public static String usuario;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reportes_corte);
        basedatos=getIntent().getExtras().getString("basedatos");
        permiso=getIntent().getExtras().getString("permiso");
        usuario = getIntent().getExtras().getString("usuario");

        TabLayout tabLayout = findViewById(R.id.tablayout_C);
        ViewPager viewPager=findViewById(R.id.viewpager_C);
        Button btnHome=findViewById(R.id.btnhome);
        ViewPagerAdapter adapter=new ViewPagerAdapter(getSupportFragmentManager());

        adapter.AddFragment(new rangos_reportes_cortes(),"Periodo");
        adapter.AddFragment(new Reporte_Corte_Diario(),"Diario");
        adapter.AddFragment(new Reporte_meses_cortes(),"Meses");

        // A limit of 3 keeps all three tab fragments created when switching tabs, so their views
        // and spinner choices remain.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        btnHome.setOnClickListener(view -> finish());

        // Asks for external storage write access when the screen opens, with request code 1000.
        if(ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){

            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1000);
        }
    }
}
