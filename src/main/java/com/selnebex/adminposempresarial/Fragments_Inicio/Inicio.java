/*
 * Hosts a four-page introduction in a ViewPager and highlights one of four text-view indicators
 * for the page in view. Pages are added to the adapter in order, so indexes 0 to 3 map to
 * InicioUno through InicioCuatro. Each of the first three pages calls a static method here to move
 * to the next page. The pager is held in a static field so those fragments can reach it without a
 * reference to this activity. That field is set in onCreate, so those methods work only after the
 * activity has been created.
 */
package com.selnebex.adminposempresarial.Fragments_Inicio;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;
import com.selnebex.adminposempresarial.R;

public class Inicio extends AppCompatActivity{

    private TextView punto1, punto2, punto3, punto4;
    /**
     * Static, so it points at the pager of the most recently created Inicio.
     */
    static ViewPager PanelInicio;

    /**
     * Moves to index 1, the second page; InicioUno's button calls it.
     */
    public static void OnClickNext1() {
        PanelInicio.setCurrentItem(1);
    }

    /**
     * Moves to index 2, the third page; InicioDos's button calls it.
     */
    public static void OnClickNext2() {
        PanelInicio.setCurrentItem(2);
    }

    /**
     * Moves to index 3, the last page; InicioTres's button calls it.
     */
    public static void OnClickNext3() {
        PanelInicio.setCurrentItem(3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inicio);

        PanelInicio = findViewById(R.id.PanelInicio);
        punto1 = findViewById(R.id.punto1);
        punto2 = findViewById(R.id.punto2);
        punto3 = findViewById(R.id.punto3);
        // The fourth indicator field is bound to the view with id punto5.
        punto4 = findViewById(R.id.punto5);

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The order of these calls fixes the page indexes that the OnClickNext methods and
        // onChangeTab rely on.
        viewPagerAdapter.AddFragment(new InicioUno(),"1");
        viewPagerAdapter.AddFragment(new InicioDos(),"2");
        viewPagerAdapter.AddFragment(new InicioTres(),"3");
        viewPagerAdapter.AddFragment(new InicioCuatro(),"5");

        getWindow().setStatusBarColor(Color.parseColor("#4e4e4e"));
        PanelInicio.setAdapter(viewPagerAdapter);

        // Only page selection matters here. A ViewPager does not report selection for the page it
        // first shows, so the indicators keep their layout styling until the first page change.
        PanelInicio.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Change the current tab
                onChangeTab(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    /**
     * Styles the indicator for pos as selected (colorBlanco, text size 60) and the other three as
     * idle (ColorIndicator, size 55). For example, pos 2 makes punto3 white at 60 and punto1,
     * punto2 and punto4 grey at 55. Sizes use setTextSize's default scaled-pixel unit. A position
     * outside 0 to 3 matches no case and leaves every indicator unchanged.
     */
    private void onChangeTab(int pos) {
        switch (pos) {
            case 0:
                punto1.setTextColor(getResources().getColor(R.color.colorBlanco));
                punto1.setTextSize(60);
                punto2.setTextColor(getResources().getColor(R.color.ColorIndicator));
                punto2.setTextSize(55);
                punto3.setTextColor(getResources().getColor(R.color.ColorIndicator));
                punto3.setTextSize(55);
                punto4.setTextColor(getResources().getColor(R.color.ColorIndicator));
                punto4.setTextSize(55);
                break;
            case 1:
                punto2.setTextColor(getResources().getColor(R.color.colorBlanco));
                punto2.setTextSize(60);
                punto1.setTextColor(getResources().getColor(R.color.ColorIndicator));
                punto1.setTextSize(55);
                punto3.setTextColor(getResources().getColor(R.color.ColorIndicator));
                punto3.setTextSize(55);
                punto4.setTextColor(getResources().getColor(R.color.ColorIndicator));
                punto4.setTextSize(55);
                break;
            case 2:
                punto3.setTextColor(getResources().getColor(R.color.colorBlanco));
                punto3.setTextSize(60);
                punto1.setTextColor(getResources().getColor(R.color.ColorIndicator));
                punto1.setTextSize(55);
                punto2.setTextColor(getResources().getColor(R.color.ColorIndicator));
                punto2.setTextSize(55);
                punto4.setTextColor(getResources().getColor(R.color.ColorIndicator));
                punto4.setTextSize(55);
                break;
            case 3:
                punto4.setTextColor(getResources().getColor(R.color.colorBlanco));
                punto4.setTextSize(60);
                punto1.setTextColor(getResources().getColor(R.color.ColorIndicator));
                punto1.setTextSize(55);
                punto2.setTextColor(getResources().getColor(R.color.ColorIndicator));
                punto2.setTextSize(55);
                punto3.setTextColor(getResources().getColor(R.color.ColorIndicator));
                punto3.setTextSize(55);
                break;
        }
    }

}
