/*
 * Walks the app's start-up path one screen at a time under Robolectric: each step builds an
 * activity, reads the intent it started, checks the target class and builds the next screen from
 * that same intent, so any extras are carried along. The first test goes from the splash through
 * the four onboarding pages and the chooser to the business log-in. The second starts on the last
 * onboarding page to reach registration. The third sets the saved log-in flag first, so the splash
 * goes straight to log-in.
 */
package com.selnebex.adminposempresarial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.SplashActivity;
import com.selnebex.adminposempresarial.Fragments_Inicio.Inicio;
import com.selnebex.adminposempresarial.Login.login;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    @Test
    public void firstStartShowsOnboardingThenChooserThenLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = started(splash);
        // With no saved preference the splash hands on to the onboarding screen.
        assertEquals(Inicio.class.getName(), next.getComponent().getClassName());

        Inicio inicio = Robolectric.buildActivity(Inicio.class, next).setup().get();
        ViewPager pager = inicio.findViewById(R.id.PanelInicio);
        // The onboarding pager has four pages, so index 3 is the last one, which the later steps
        // and the registration test reach.
        assertEquals(4, pager.getAdapter().getCount());
        inicio.findViewById(R.id.next1).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        // The dot for the current page is drawn larger, so after one next tap the second dot must
        // be bigger than the first.
        assertTrue(((TextView) inicio.findViewById(R.id.punto2)).getTextSize()
                > ((TextView) inicio.findViewById(R.id.punto1)).getTextSize());
        inicio.findViewById(R.id.next2).performClick();
        inicio.findViewById(R.id.next3).performClick();
        idle();
        // Two more next taps, from page 1 to 2 and from 2 to 3, land on the last page before the
        // log-in button is tapped.
        assertEquals(3, pager.getCurrentItem());

        inicio.findViewById(R.id.IniciarSesion).performClick();
        Intent chooser = started(inicio);
        assertEquals(Seleccionar.class.getName(), chooser.getComponent().getClassName());
        Seleccionar seleccionar = Robolectric.buildActivity(Seleccionar.class, chooser).setup().get();
        seleccionar.findViewById(R.id.SeleccionarNegocio).performClick();
        assertEquals(login.class.getName(), started(seleccionar).getComponent().getClassName());
    }

    @Test
    public void registerOnLastPageOpensTheWizard() {
        Inicio inicio = Robolectric.buildActivity(Inicio.class).setup().get();
        ((ViewPager) inicio.findViewById(R.id.PanelInicio)).setCurrentItem(3);
        idle();
        inicio.findViewById(R.id.RegistrarUsuario).performClick();
        assertEquals(registrar_usuario.class.getName(), started(inicio).getComponent().getClassName());
    }

    @Test
    public void startAfterALogInGoesToLogIn() {
        // commit() writes synchronously, so the flag is stored before the splash reads it in
        // setup() below.
        RuntimeEnvironment.getApplication().getSharedPreferences("InicioPreferencias", Context.MODE_PRIVATE)
                .edit().putBoolean("Comprobacion", true).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(login.class.getName(), started(splash).getComponent().getClassName());
    }
}
