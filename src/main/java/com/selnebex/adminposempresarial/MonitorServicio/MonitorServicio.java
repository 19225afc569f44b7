/*
 * Runs the service monitor screen: a ViewPager with a pending-orders tab and a completed-orders
 * tab, a chronometer that drives periodic refreshes, and a dialog for choosing each tab's refresh
 * interval. InitView wires the views and fragments and then starts the chronometer. Each
 * chronometer text change bumps tick counters, and when the pending counter reaches its interval
 * the pending fragment's refrescarPedidos runs. Intervals live in the tiempo array in seconds and
 * are saved in SharedPreferences as "a/b/c" under TiempoMonitor, with the picker index kept per
 * tab. pager, progressBar and context are static so the static SelectFragment can use them.
 */
package com.selnebex.adminposempresarial.MonitorServicio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;
import com.selnebex.adminposempresarial.R;
import com.google.android.material.tabs.TabLayout;

public class MonitorServicio extends AppCompatActivity {
    //Variables globales
    private Button btnhome;
    private TabLayout tabs;
    public static ViewPager pager;
    private Button btn_Tiempo;
    private Chronometer chronometer;
    public static Fragment_Monitor_Servicio fragmentRepartoPendientes;
    public static Fragment_Servicio_Completado fragmentRepartoCompletados;

    /**
     * Refresh intervals in seconds: index 0 is for Pendientes, 1 for Completados, and 2 for a
     * third slot stored under TiempoSelectWeb.
     */
    private final int[] tiempo = new int[3];
    private int numSelect=1;
    /**
     * con1, con2 and con3 count chronometer ticks toward tiempo[0..2]. con counts toward mayor,
     * which starts at 60 and is raised to the largest interval loaded or chosen.
     */
    private int con1 = 0, con2 = 0, con3=0, con=0, mayor=60;
    private String gTiempo ="";

    public static int numFragment=0;

    public static ProgressBar progressBar;
    public static Context context;

    /**
     * Shows the progress bar and records numFragment only when the requested tab equals the page
     * currently shown. Page 3 hides the bar whatever the tab is, and any other mismatch does
     * nothing.
     */
    public static void SelectFragment(int tab)
    {
        switch (pager.getCurrentItem())
        {
            case 0:
                if(tab == 0)
                {
                    progressBar.setVisibility(View.VISIBLE);
                    numFragment=0;
                    Toast.makeText(context,"Actualizando....",Toast.LENGTH_LONG);

                }break;
            case 1:
                if(tab == 1)
                {
                    progressBar.setVisibility(View.VISIBLE);
                    numFragment=1;
                    Toast.makeText(context,"Actualizando....",Toast.LENGTH_LONG);
                }break;
            case 3:
                progressBar.setVisibility(View.GONE);break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor_servicio);
        InitView();
    }

    private void InitView(){
        context = getApplicationContext();
        btnhome = findViewById(R.id.btnhomecoman);
        btnhome.setOnClickListener(view -> finish());

        tabs = findViewById(R.id.tabs);
        pager = findViewById(R.id.content);
        chronometer = findViewById(R.id.Cronometro);
        btn_Tiempo = findViewById(R.id.Btn_Tiempo);
        progressBar = findViewById(R.id.progressBar);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        fragmentRepartoPendientes = new Fragment_Monitor_Servicio();
        fragmentRepartoCompletados = new Fragment_Servicio_Completado();
        adapter.AddFragment(fragmentRepartoPendientes,"Pendientes");
        adapter.AddFragment(fragmentRepartoCompletados,"Completados");
        // With two pages, a limit of 2 keeps both fragments created while either one is shown.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);
        tabs.setupWithViewPager(pager);

        // Must run after the fragments are created, because the tick listener it installs calls
        // fragmentRepartoPendientes.
        iniciarCronometro();
        btn_Tiempo.setOnClickListener(view -> {
            final String[] dataarrayString = new String[]{"30 seg", "1 min", "1:30 min", "2 min",
                    "2:30 min", "3 min", "3:30 min", "4 min", "4:30 min", "5 min", "5:30 min"};

            SharedPreferences prefs = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            // Loads the saved picker index for the current tab, falling back to the last numSelect
            // when none is stored.
            switch (pager.getCurrentItem()) {
                case 0:
                    numSelect = prefs.getInt("TiempoSelectPendientes", numSelect);
                    break;
                case 1:
                    numSelect = prefs.getInt("TiempoSelectCompletados", numSelect);
                    break;
            }

            AlertDialog.Builder mBuilder = new AlertDialog.Builder(MonitorServicio.this);
            View mView = getLayoutInflater().inflate(R.layout.fragment_seleccion_tiempo, null);

            mBuilder.setView(mView);

            final AlertDialog dialog = mBuilder.create();
            dialog.show();

            NumberPicker SelectTime = mView.findViewById(R.id.NmbrTime);

            ImageButton btnaceptar =  mView.findViewById(R.id.ImBtnAceptar);
            btnaceptar.setOnClickListener(view12 -> {

                // Turns the chosen label into seconds: "30 seg" gives 30, "2 min" gives 2 minutes
                // and 0 seconds, and "1:30 min" splits on the colon into 1 and 30.
                String [] Temporal= dataarrayString[numSelect].split(" ");
                int min =0, s= 0;
                if(Temporal[0].equals("30")){
                    min = 0;
                    s = Integer.parseInt(Temporal[0]);
                }
                else
                {
                    String[] temp= Temporal[0].split(":");
                    min = Integer.parseInt(temp[0]);
                    if(temp.length >1)
                        s =Integer.parseInt(temp[1]);
                }

                switch (pager.getCurrentItem()) {
                    case 0:
                        // Stored as min*60+s, so "1:30 min" becomes 90. The whole array is
                        // re-saved as "a/b/c", and con1 restarts so the new interval counts from
                        // zero.
                        tiempo[0] = (min*60) + s;
                        gTiempo=tiempo[0]+"/"+tiempo[1]+"/"+tiempo[2];
                        editor.putString("TiempoMonitor",gTiempo);
                        editor.putInt("TiempoSelectPendientes",numSelect);
                        editor.commit();
                        con1=0;
                        break;
                    case 1:
                        tiempo[1] = (min*60) + s;
                        gTiempo=tiempo[0]+"/"+tiempo[1]+"/"+tiempo[2];
                        editor.putString("TiempoMonitor",gTiempo);
                        editor.putInt("TiempoSelectCompletados",numSelect);
                        editor.commit();
                        break;
                    case 2:
                        tiempo[2] = (min*60) + s;
                        gTiempo=tiempo[0]+"/"+tiempo[1]+"/"+tiempo[2];
                        editor.putString("TiempoMonitor",gTiempo);
                        editor.putInt("TiempoSelectWeb",numSelect);
                        editor.commit();
                        con3=0;
                        break;
                }
                // mayor is only ever raised here, so it stays at least as large as every current
                // interval.
                for(int i=0;i<tiempo.length;i++)
                    if(mayor<tiempo[i])
                        mayor = tiempo[i];
                dialog.dismiss();
            });

            // The range 0 to 10 matches the 11 labels, since setDisplayedValues needs one label
            // per value.
            SelectTime.setMaxValue(10);
            SelectTime.setMinValue(0);
            SelectTime.setValue(numSelect);
            SelectTime.setWrapSelectorWheel(false);
            SelectTime.setDisplayedValues(dataarrayString);
            SelectTime.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            SelectTime.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                    // Only updates numSelect; nothing is saved until the accept button is pressed.
                    numSelect = i1;
                }
            });
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}
            @Override
            public void onPageScrollStateChanged(int i) {}
            @Override
            public void onPageSelected(int i) {
                // Each time the Completados page is selected, tresHorasAntes is called on that
                // fragment.
                switch (i) {
                    case 1:
                        fragmentRepartoCompletados.tresHorasAntes();
                        break;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // From Completados, back returns to Pendientes instead of closing the screen.
        switch (pager.getCurrentItem()) {
            case 0:
                finish();
                break;
            case 1:
                pager.setCurrentItem(0);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shows the request code, the result code, the intent and its MESSAGE extra in a short
        // toast.
        String mensaje = data.getStringExtra("MESSAGE");
        Toast.makeText(getApplicationContext(), "requestCode: " + requestCode + " , resultCode" + resultCode + " , data: " + data+ " message: "+mensaje,Toast.LENGTH_SHORT).show();
    }

    public void iniciarCronometro() {

        SharedPreferences prefs = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // gTiempo is still empty at this point, so a missing TiempoMonitor key also leads to the
        // default branch.
        if(!prefs.getString("TiempoMonitor", gTiempo).equals(""))
        {
            String[] Temporal = prefs.getString("TiempoMonitor", gTiempo).split("/");

            // Each slash-separated part fills the matching tiempo slot and may raise mayor. For
            // example, "60/90/60" gives 60, 90 and 60 and sets mayor to 90.
            for(int i=0;i<Temporal.length;i++) {
                tiempo[i] = Integer.parseInt(Temporal[i]);

                if(mayor<Integer.parseInt(Temporal[i]))
                    mayor = Integer.parseInt(Temporal[i]);
            }
            chronometer.start();
        }
        else {
            // Defaults of 60, 90 and 60 seconds are saved, so the next start takes the parsing
            // branch.
            gTiempo="60/90/60";
            editor.putString("TiempoMonitor", "60/90/60");
            editor.commit();
            tiempo[0] = 60;tiempo[1] = 90;tiempo[2] = 60;
            chronometer.start();
        }

        chronometer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each text change of the chronometer, normally once per second, advances con,
                // con1 and con3 by one.
                con++;con1++;con3++;
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Once con passes mayor, it restarts and the chronometer base is reset, so the
                // displayed time starts again from zero.
                if(con>mayor)
                {
                    con=0;
                    chronometer.setBase(SystemClock.elapsedRealtime());
                }
                else{
                    // Pending orders refresh every tiempo[0] ticks: with tiempo[0] = 60,
                    // refrescarPedidos runs on the 60th tick and con1 restarts.
                    if(con1 >= tiempo[0])
                    {
                        fragmentRepartoPendientes.refrescarPedidos();
                        con1 = 0;
                    }
                    if(con2 >= tiempo[1]) {
                        con2 =0;
                    }
                    if(con3 >= tiempo[2]) {
                        con3 =0;
                    }
                }
            }
        });

    }
}
