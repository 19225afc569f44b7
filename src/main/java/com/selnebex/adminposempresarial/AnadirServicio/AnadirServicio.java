/*
 * Hosts a tabbed pager holding a single Fragment_Anadir_Servicio page and receives results from
 * the add and modify dialogs. Both dialogs cast their host activity to their listener interface on
 * attach, so this activity has to implement both; when either one reports a result, it asks the
 * fragment to reload from the server. The refresh button and the back key act according to the
 * pager's current page. The fragment is kept in a static field so that the callbacks and the
 * button can reach it.
 */
package com.selnebex.adminposempresarial.AnadirServicio;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;
import com.selnebex.adminposempresarial.R;
import com.google.android.material.tabs.TabLayout;

public class AnadirServicio extends AppCompatActivity implements DialogDeliverMod.DialogDeliverModListener, DialogServicioAdd.DialogDeliverAddListener {
    /**
     * Static and reassigned on each onCreate, so it always refers to the most recently created
     * activity's pager.
     */
    public static ViewPager pager;

    private TabLayout tabs;

    private Button home;


    private Button btnRefresh;
    /**
     * Reassigned on every onCreate; respuestaMod, respuestaAdd and the refresh button call
     * whichever instance was created last.
     */
    public static Fragment_Anadir_Servicio fragment_añadir_servicio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agregar_servicio);

        btnRefresh = findViewById(R.id.refrescar);

        tabs = findViewById(R.id.tabs);

        pager = findViewById(R.id.content);

        final ViewPagerAdapter adapter;
        home = findViewById(R.id.Home);
        home.setOnClickListener((view1) -> finish());


        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.AddFragment(fragment_añadir_servicio = new Fragment_Anadir_Servicio(),"Servicios");

        // Keeps up to two pages on each side of the current one alive, so their views and pending
        // requests survive swiping.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);
        tabs.setupWithViewPager(pager);

        btnRefresh.setOnClickListener((view)->{
            // Only page 0 exists, so only that case reloads; any other position does nothing.
            switch (pager.getCurrentItem())
            {
                case 0:
                    fragment_añadir_servicio.Actualizar();
                    break;
            }
        });

    }


    /**
     * Handles clicks routed by view id; a Home click closes the activity, as the listener set in
     * onCreate does.
     */
    public void onClick(View v){
        if (v.getId() == R.id.Home) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        int currentPosition = pager.getCurrentItem();

        // Page 0 closes the activity, page 1 returns to page 0, and any other position ignores the
        // back key.
        switch (currentPosition)
        {
            case 0:
                finish();
                break;
            case 1:
                pager.setCurrentItem(0);
                break;
        }
    }

    @Override
    public void respuestaMod(String respuesta) {
        fragment_añadir_servicio.Actualizar();
    }

    @Override
    public void respuestaAdd(String respuesta) {
        fragment_añadir_servicio.Actualizar();
    }
}
