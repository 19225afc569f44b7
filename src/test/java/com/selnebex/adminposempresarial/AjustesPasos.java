package com.selnebex.adminposempresarial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the settings-area tests (accounts, business, printing). */
final class AjustesPasos {

    /** A personal (employee) account signed up through the log-in screen; gives the intent its log-in opens the menu with. */
    static Intent cuentaPersonal(String user, String password) {
        registrarCuenta(user, password);
        return entrar(user, password);
    }

    /** A personal (employee) account signed up through the log-in screen, not logged in yet. */
    static void registrarCuenta(String user, String password) {
        View v = SignUpTest.signUpForm();
        SignUpTest.fill(v, user, password, password);
        AppTest.tap(v.findViewById(R.id.CardRegistrar));
        esperar("the sign-up answer", () -> "Se registro correctamente".equals(AppTest.toast()));
    }

    /** Logs in through the log-in screen (with no screen start left waiting from before); the menu's intent or null. */
    static Intent entrar(String user, String password) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the starts that earlier steps asked for
        }
        return LoginTest.logIn(user, password, false);
    }

    /** Opens a drawer item of the menu as a person does and starts the screen it asks for. */
    static <T extends Activity> T abrir(Admin_Menu menu, int item, Class<T> clase) {
        NavigationView drawer = menu.findViewById(R.id.nav_view);
        menu.onNavigationItemSelected(drawer.getMenu().findItem(item));
        return iniciar(menu, clase);
    }

    /** Starts the activity that the given one asked for last, which must be of that class. */
    static <T extends Activity> T iniciar(Activity desde, Class<T> clase) {
        Intent siguiente = shadowOf(desde).getNextStartedActivity();
        if (siguiente == null || !siguiente.getComponent().getClassName().equals(clase.getName())) {
            throw new AssertionError("expected " + clase.getName() + " to start, got " + siguiente);
        }
        return abrir(clase, siguiente);
    }

    /** Starts the screen and lets its first frame be drawn (its lists and pages laid out), as on a device. */
    static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        T a = Robolectric.buildActivity(clase, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return a;
    }

    static void escribir(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    static void escribir(View v, int id, String texto) {
        ((EditText) v.findViewById(id)).setText(texto);
    }

    /**
     * Waits until the spinner lists the item and the screen has stopped reloading its lists (some screens reload a list
     * a few times while their chained requests come back), then picks it.
     */
    static void elegir(Spinner s, String item) {
        esperar(item + " in the list", () -> posicion(s, item) >= 0);
        calma();
        esperar(item + " in the list", () -> posicion(s, item) >= 0);
        s.setSelection(posicion(s, item));
        calma();
    }

    /**
     * Waits (20 s at most) for the condition while the screen's time goes on, as on a device: answers, frames and the
     * screens' own delayed steps all run.
     */
    static void esperar(String what, BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condicion.getAsBoolean()) return;
            if (System.currentTimeMillis() > fin) throw new AssertionError("waited in vain for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the answers still on their way arrive (about half a second). */
    static void calma() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        AppTest.idle();
    }

    static int posicion(Spinner s, String item) {
        if (s.getAdapter() == null) return -1;
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(s.getAdapter().getItem(i)))) return i;
        }
        return -1;
    }

    static String elegido(Spinner s) {
        return String.valueOf(s.getSelectedItem());
    }

    /** Taps row i of a list, once it is laid out. */
    static void tocar(RecyclerView lista, int i) {
        esperar("row " + i, () -> {
            lista.measure(0, 0);
            lista.layout(0, 0, 1000, 3000);
            return lista.findViewHolderForAdapterPosition(i) != null;
        });
        lista.findViewHolderForAdapterPosition(i).itemView.performClick();
        AppTest.idle();
    }

    static int filas(RecyclerView lista) {
        return lista.getAdapter() == null ? 0 : lista.getAdapter().getItemCount();
    }

    private AjustesPasos() {
    }
}
