/*
 * Shows a two-tab screen, tables then orders, whose fragments are built from the user and database
 * names passed in the launching intent. Both fragments are published through static fields so
 * other code can reach the live instances, and on recreation those fields are repointed at the
 * restored fragments. The home button closes the screen.
 */
package com.selnebex.adminposempresarial.Restaurante_Monitor_Mesas;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;
import com.selnebex.adminposempresarial.R;
import com.google.android.material.tabs.TabLayout;

public class MonitorMesas extends AppCompatActivity {
    /**
     * Static, so it outlives this activity instance and is overwritten by each onCreate.
     */
    public static ViewPager pager;
    public static Fragment_verPedidos_MonitorMesas fragmentVerPedidos;
    public static Fragment_Mesas_MonitorMesas fragmentMesasMonitorMesas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor_mesas);
        // getExtras() is dereferenced directly, so the launching intent must carry extras; a
        // missing key gives null to both fragments.
        String u = getIntent().getExtras().getString("usuario");
        String bd = getIntent().getExtras().getString("basedatos");
        TabLayout tabLayout = findViewById(R.id.tabs);
        pager = findViewById(R.id.content);
        Button btnhomepedidos = findViewById(R.id.btnhomepedidos);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // New fragments are built on every create; on restore the loop below replaces them.
        MonitorMesas.fragmentMesasMonitorMesas = new Fragment_Mesas_MonitorMesas(u,bd);
        MonitorMesas.fragmentVerPedidos = new Fragment_verPedidos_MonitorMesas(u,bd);
        // Recreated, the pager shows the tabs the system restored, so those are the ones reached.
        if (savedInstanceState != null) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof Fragment_Mesas_MonitorMesas) fragmentMesasMonitorMesas = (Fragment_Mesas_MonitorMesas) f;
                else if (f instanceof Fragment_verPedidos_MonitorMesas) fragmentVerPedidos = (Fragment_verPedidos_MonitorMesas) f;
            }
        }
        // Add order fixes tab order: index 0 is tables, index 1 orders.
        adapter.AddFragment(MonitorMesas.fragmentMesasMonitorMesas, "Mesas");
        adapter.AddFragment(MonitorMesas.fragmentVerPedidos, "Pedidos");
        // A limit of 2 keeps both pages attached while the other is shown.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);

        //Set Botones
        btnhomepedidos.setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                  // Finishing pops this activity, returning to whatever launched
                                  // it.
                                  finish();
                              }
                          }
        );

    }
}
