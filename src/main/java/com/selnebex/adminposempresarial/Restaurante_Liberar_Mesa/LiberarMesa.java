/*
 * Hosts two tabs in a ViewPager, the occupied-tables list and the account-printing fragment. It
 * publishes the pager and both fragments through static fields, so the tables fragment can hand a
 * chosen table to the print tab and switch pages. The user and database name come from the
 * launching intent's extras.
 */
package com.selnebex.adminposempresarial.Restaurante_Liberar_Mesa;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;
import com.selnebex.adminposempresarial.R;
import com.google.android.material.tabs.TabLayout;

public class LiberarMesa extends AppCompatActivity {
    /**
     * Static so that Fragment_Mesas_LiberarMesa can call setCurrentItem from mesasClick.
     */
    public static ViewPager pager;
    public static Fragment_Mesas_LiberarMesa fragmentMesasLiberarMesas;

    public static Fragment_ImprimirCuenta fragmentImprimirCuenta;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liberar_mesa);
        // The launching intent must carry extras holding usuario and basedatos.
        Bundle bundle= getIntent().getExtras();
        String usuario=bundle.getString("usuario");
        String basedatos=bundle.getString("basedatos");
        TabLayout tabLayout= findViewById(R.id.tabs);
        pager= findViewById(R.id.content);
        Button btncerrar=findViewById(R.id.btnhomecerraC);

        ViewPagerAdapter adapter=new ViewPagerAdapter(getSupportFragmentManager());

        // New instances are created first; after recreation the loop below replaces them with the
        // restored ones.
        fragmentMesasLiberarMesas=new Fragment_Mesas_LiberarMesa(usuario,basedatos);
        fragmentImprimirCuenta=new Fragment_ImprimirCuenta(usuario,basedatos);
        // Recreated, the pager shows the tabs the system restored, so those are the ones reached.
        if(savedInstanceState!=null){
            // Only fragments the fragment manager restored are found here, and each is matched by
            // its type.
            for(Fragment f:getSupportFragmentManager().getFragments()){
                if(f instanceof Fragment_Mesas_LiberarMesa) fragmentMesasLiberarMesas=(Fragment_Mesas_LiberarMesa)f;
                else if(f instanceof Fragment_ImprimirCuenta) fragmentImprimirCuenta=(Fragment_ImprimirCuenta)f;
            }
        }

        adapter.AddFragment(fragmentMesasLiberarMesas,"Mesas");
        adapter.AddFragment(fragmentImprimirCuenta,"Imprimir cuenta");

        // With only two pages, a limit of 2 keeps both alive, so the static print fragment stays
        // attached while the tables tab is shown.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);
        btncerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen; onDestroy then clears the static fields.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static references are let go, unless a newer screen has already replaced them.
        if(pager==findViewById(R.id.content)){
            pager=null;
            fragmentMesasLiberarMesas=null;
            fragmentImprimirCuenta=null;
        }
    }
}
