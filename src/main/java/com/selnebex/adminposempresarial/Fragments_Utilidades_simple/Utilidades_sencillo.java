/*
 * Hosts two tabs in a ViewPager linked to a TabLayout: "Fechas" shows Rangos_Utilidad_sencillo and
 * "Día" shows Diario_Utilidades. The launch intent's "basedatos" extra is copied into a static
 * field, while each fragment reads the same extra from this activity's intent itself. The home
 * button finishes the activity, and external storage write permission is requested when not
 * already granted.
 */
package com.selnebex.adminposempresarial.Fragments_Utilidades_simple;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;
import com.selnebex.adminposempresarial.R;
import com.google.android.material.tabs.TabLayout;

public class Utilidades_sencillo extends AppCompatActivity {

	public static String basedatos;

 	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utilidades_sencillo);

		TabLayout tabLayoutU;
		tabLayoutU = findViewById(R.id.tablayout_U);
 		ViewPager viewPagerU = findViewById(R.id.viewpager_U);
		Button btnhome =  findViewById(R.id.btnhome);

		Intent i = getIntent();
		Bundle extras = i.getExtras();
		basedatos = extras.getString("basedatos");

 		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
 		adapter.AddFragment(new Rangos_Utilidad_sencillo(),"Fechas");
 		adapter.AddFragment(new Diario_Utilidades(),"Día");
 		// A limit of 2 keeps both tab fragments alive, so switching tabs keeps their entered dates
 		// and state.
 		viewPagerU.setOffscreenPageLimit(2);
 		viewPagerU.setAdapter(adapter);
 		tabLayoutU.setupWithViewPager(viewPagerU);
		btnhome.setOnClickListener(view -> finish());

         // The request code 1000 identifies this permission request in the result callback.
         if ((ActivityCompat.checkSelfPermission(getApplicationContext(),
                 Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) &&
                 (ActivityCompat.checkSelfPermission(getApplicationContext(),
                         Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
             ActivityCompat.requestPermissions(Utilidades_sencillo.this, new String[]{
                     Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
         }

    }
}
