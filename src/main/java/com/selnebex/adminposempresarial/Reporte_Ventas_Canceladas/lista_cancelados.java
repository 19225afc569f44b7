/*
 * Shows cancelled-sales reports as three swipeable tabs: all, daily and by period. The creating
 * Intent's extras are copied into public static fields before the pages are built. The screen also
 * asks for external-storage write permission if it has not been granted.
 */
package com.selnebex.adminposempresarial.Reporte_Ventas_Canceladas;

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

public class lista_cancelados extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Static, so each onCreate overwrites these and the last-created instance's values are the
     * ones left visible.
     */
    public static String basedatos;

    public static String usuario;

    public static String permiso;

    private Button btnhome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_cancelados);

        // Assumes the launching Intent carries extras; if getExtras() returns null, this line
        // throws.
        basedatos=getIntent().getExtras().getString("basedatos");
        permiso=getIntent().getExtras().getString("permiso");
        usuario=getIntent().getExtras().getString("usuario");

        tabLayout=findViewById(R.id.tablayout_Cancelados);
        viewPager=findViewById(R.id.viewpager_Cancelados);

        btnhome=findViewById(R.id.btnHomeListaCancelados);

        ViewPagerAdapter vpa=new ViewPagerAdapter(getSupportFragmentManager());

        //agrgamos fragmentos
        vpa.AddFragment(new lista_totales_canceladas(),"Todos");
        vpa.AddFragment(new lista_diario_cancelados(), "Diario");
        vpa.AddFragment(new lista_periodo_cancelados(), "Período");
        // A limit of 3 keeps all three pages alive once built, so switching tabs does not rebuild
        // them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(vpa);
        // TabLayout takes its tab labels from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);

        btnhome.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                finish();
            }
        });


        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // The number 1000 identifies this request when the permission result is delivered.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);

        }

    }

}
