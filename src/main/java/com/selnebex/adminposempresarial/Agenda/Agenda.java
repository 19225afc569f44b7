/*
 * Hosts the agenda screen. It reads the database name and user from the launching intent into
 * static fields and shows a CalendarioAgenda fragment as the only tab of a ViewPager. As the
 * AgendaServiciosAdd and AgendaServiciosEditar listener, it reloads the calendar's data whenever
 * either callback fires.
 */
package com.selnebex.adminposempresarial.Agenda;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;
import com.selnebex.adminposempresarial.R;
import com.google.android.material.tabs.TabLayout;

public class Agenda extends AppCompatActivity implements AgendaServiciosAdd.AgendaServiciosAddListener, AgendaServiciosEditar.AgendaServiciosEditarListener {
    public static String basedatos;
    public static String usuario;
    public static CalendarioAgenda calendarioAgenda;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda);
        // The launching intent must carry extras, because getExtras() is used without a null
        // check; usuario comes from getStringExtra and is null if absent.
        basedatos = getIntent().getExtras().getString("basedatos");
        usuario = getIntent().getStringExtra("usuario");
        Button btnhome = findViewById(R.id.btnhome);

        /*******************************************Caracteristicas del TabLayout****************************************/
        TabLayout tablayout = findViewById(R.id.tablayout1);
        ViewPager viewPager = findViewById(R.id.viewpager);

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The fragment is kept in a static field so both refresh callbacks can reach it, which
        // means they only work after onCreate has run.
        viewPagerAdapter.AddFragment(calendarioAgenda = new CalendarioAgenda(),"Calendario");


        viewPager.setAdapter(viewPagerAdapter);
        tablayout.setupWithViewPager(viewPager);

        // The home button just closes this activity.
        btnhome.setOnClickListener(v -> finish());
    }

    @Override
    public void refrescar() {
        calendarioAgenda.ObtenerDatosAgenda();
    }

    @Override
    public void refrescarEditar() {
        calendarioAgenda.ObtenerDatosAgenda();
    }
}
