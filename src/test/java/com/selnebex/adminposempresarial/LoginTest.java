/*
 * Covers log-in and the main menu against the local backend: owners are signed up, logged in
 * through the log-in screen, and the menu is built from the intent that screen started. Helpers
 * here are shared with other tests: ownerMenu and staffMenu give a ready menu, logIn returns the
 * started intent or null, and shown collects the drawer entries a profile sees. The tests check
 * the welcome text, tiles and drawer targets, a wrong password, a device without a name,
 * remember-me through the finger button, a restart after a long load, business settings copied
 * into preferences along with the log upload, menus per profile, and log-out.
 */
package com.selnebex.adminposempresarial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.SplashActivity;
import com.selnebex.adminposempresarial.Login.IniciarSesionFragment;
import com.selnebex.adminposempresarial.Login.login;
import com.selnebex.adminposempresarial.Tienda.ActivityTienda;
import com.selnebex.adminposempresarial.Utils.DialogUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;

import backend.Backend;

public class LoginTest extends AppTest {

    /**
     * Finds the log-in fragment among the activity's fragments; Optional.get throws if it is
     * missing, so the test fails at once.
     */
    static View logInForm(login activity) {
        Fragment f = activity.getSupportFragmentManager().getFragments().stream()
                .filter(x -> x instanceof IniciarSesionFragment).findFirst().get();
        return f.getView();
    }

    /** Logs in through the log-in screen and gives the intent that it opened the menu with (null if none). */
    static Intent logIn(String user, String password, boolean remember) {
        // A new log-in activity on each call, so nothing from an earlier attempt is carried over.
        login activity = Robolectric.buildActivity(login.class).setup().get();
        View v = logInForm(activity);
        ((EditText) v.findViewById(R.id.usuario)).setText(user);
        ((EditText) v.findViewById(R.id.contraseña)).setText(password);
        ((CheckBox) v.findViewById(R.id.estado_recordar)).setChecked(remember);
        tap(v.findViewById(R.id.login));
        // Stops on either outcome: a started activity when log-in succeeds, or a toast when it
        // fails.
        waitFor("the log-in answer", () -> shadowOf(activity).peekNextStartedActivity() != null || toast() != null);
        // getNextStartedActivity gives null when only a toast came, and the wrong-password test
        // relies on that.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A signed-up owner, logged in: the menu it lands on. */
    static Admin_Menu ownerMenu(String user) {
        // Always the password secreto1 with remember-me off, unlike the remember-me test.
        SignUpTest.signUpOwner(user, "secreto1");
        Intent menu = logIn(user, "secreto1", false);
        // The menu is built from the log-in intent so that it receives extras such as basedatos.
        return Robolectric.buildActivity(Admin_Menu.class, menu).setup().get();
    }

    @Test
    public void ownerLogsInToTheMenuWithWelcomeLicenceTilesAndDrawer() {
        SignUpTest.signUpOwner("ana", "secreto1");
        Intent intent = logIn("ana", "secreto1", false);
        assertEquals(Admin_Menu.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getBooleanExtra("Cuenta", true));
        assertTrue(intent.getStringExtra("basedatos").startsWith("negocio"));

        Admin_Menu menu = Robolectric.buildActivity(Admin_Menu.class, intent).setup().get();
        assertEquals("Bienvenido: ana", text(menu.findViewById(android.R.id.content), R.id.user));
        assertFalse(menu.findViewById(R.id.btn_EditarPerfil).isShown());
        // The licence label must contain the fecha extra that the log-in passed.
        assertTrue(text(menu.findViewById(android.R.id.content), R.id.fechaVencida)
                .contains(intent.getStringExtra("fecha")));

        RecyclerView tiles = menu.findViewById(R.id.recyclerAccesos);
        assertEquals(6, tiles.getAdapter().getItemCount());
        // Lets the tile list lay out so that a holder exists for position 0 before it is clicked.
        idle();
        tiles.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent tienda = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivityTienda.class.getName(), tienda.getComponent().getClassName());
        // The store screen receives the same business database as the menu.
        assertEquals(intent.getStringExtra("basedatos"), tienda.getStringExtra("basedatos"));

        NavigationView drawer = menu.findViewById(R.id.nav_view);
        // The drawer item goes through the menu's own listener; the brands screen must receive the
        // user name.
        menu.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_manage));
        Intent marcas = shadowOf(menu).getNextStartedActivity();
        assertEquals(Admin_Marcas.class.getName(), marcas.getComponent().getClassName());
        assertEquals("ana", marcas.getStringExtra("usuario"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        SignUpTest.signUpOwner("ana", "secreto1");
        // logIn gives null because only a toast came back, and the toast shows the server's text.
        assertEquals(null, logIn("ana", "otra", false));
        assertEquals("Contraseña incorrecta", toast());
    }

    @Test
    public void aDeviceWithoutANameShowsTheLogIn() {
        // With device_name cleared, log-in must still reach the menu.
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(), "device_name", null);
        SignUpTest.signUpOwner("ana", "secreto1");
        assertEquals(Admin_Menu.class.getName(), logIn("ana", "secreto1", false).getComponent().getClassName());
    }

    @Test
    public void rememberMeFillsTheFieldsAndLogsInNextTime() {
        SignUpTest.signUpOwner("ana", "secreto1");
        // Logging in with remember-me on stores the user and password for the next visit.
        assertNotNull(logIn("ana", "secreto1", true));
        // a device without a fingerprint reader: the finger logs in with the remembered password
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        login activity = Robolectric.buildActivity(login.class).setup().get();
        View v = logInForm(activity);
        // The finger button shows even though biometrics cannot authenticate; tapping it fills
        // both fields from what was remembered and then logs in.
        assertEquals(View.VISIBLE, v.findViewById(R.id.finger).getVisibility());
        v.findViewById(R.id.finger).performClick();
        assertEquals("ana", ((EditText) v.findViewById(R.id.usuario)).getText().toString());
        assertEquals("secreto1", ((EditText) v.findViewById(R.id.contraseña)).getText().toString());
        waitFor("the menu", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Admin_Menu.class.getName(), shadowOf(activity).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restartAfterALongLoadLogsInAgainWithoutThePasswordInTheIntentData() {
        Admin_Menu menu = ownerMenu("ana");
        DialogUtils.showProgressDialog(menu, "Cargando", "");
        // After three idle minutes, the progress dialog's last child is tapped, and the test
        // expects that to start a new activity, the restart.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(3));
        ViewGroup dialog = (ViewGroup) ((ShadowAlertDialog) Shadow.extract(ShadowAlertDialog.getLatestAlertDialog())).getView();
        tap(dialog.getChildAt(dialog.getChildCount() - 1));
        Intent restart = started(menu);
        // The restart intent carries no data URI, so no password travels in it; splash and then
        // log-in must still reach the menu.
        assertNull(restart.getData());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        login activity = Robolectric.buildActivity(login.class, started(splash)).setup().get();
        waitFor("the menu", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Admin_Menu.class.getName(), shadowOf(activity).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuLoadsTheBusinessSettingsAndUploadsTheLog() throws Exception {
        SignUpTest.signUpOwner("ana", "secreto1");
        Intent intent = logIn("ana", "secreto1", false);
        String bd = intent.getStringExtra("basedatos");
        // The settings change in the database before the menu is built, so the menu's own load is
        // what copies them into the preferences.
        Backend.update("UPDATE negocios SET PrecioSinImpuestos = 1, LT = 1, LT_text = 'Gracias' WHERE BaseDatos = ?", bd);
        Admin_Menu menu = Robolectric.buildActivity(Admin_Menu.class, intent).setup().get();
        SharedPreferences prefs = menu.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        // Waits until PrecioSinImpuestos turns true, then LT_text must be 'Gracias'.
        waitFor("the settings", () -> prefs.getBoolean("PrecioSinImpuestos", false));
        assertEquals("Gracias", prefs.getString("LT_text", ""));
        // The uploaded log is named after the database and the user, under /logNegocios/.
        waitFor("the uploaded log", () -> exists("SELECT ruta FROM archivos WHERE ruta = '/logNegocios/" + bd + "-ana.txt'"));
    }

    /** A personal account linked to the business with that profile, logged in: the menu it lands on. */
    static Admin_Menu staffMenu(String user, String permiso, String bd) throws Exception {
        // Registers a personal account, then links it to the business in the database with the
        // given profile and Vinculado set to '1'.
        AjustesPasos.registrarCuenta(user, "clave12");
        Backend.update("UPDATE usuarios SET BaseDatos = ?, Permisos = ?, Vinculado = '1' WHERE NombreUsuario = ?", bd, permiso, user);
        return Robolectric.buildActivity(Admin_Menu.class, logIn(user, "clave12", false)).setup().get();
    }

    /** The drawer entries that the menu shows: the visible items, and those of the visible groups. */
    static java.util.Set<Integer> shown(Admin_Menu menu) {
        // Keeps the visible top-level items and the visible items of their submenus; the submenu
        // of a hidden item is skipped, and only one level of nesting is walked.
        java.util.Set<Integer> ids = new java.util.HashSet<>();
        android.view.Menu drawer = ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            android.view.MenuItem item = drawer.getItem(i);
            if (!item.isVisible()) continue;
            ids.add(item.getItemId());
            for (int j = 0; item.hasSubMenu() && j < item.getSubMenu().size(); j++) {
                if (item.getSubMenu().getItem(j).isVisible()) ids.add(item.getSubMenu().getItem(j).getItemId());
            }
        }
        return ids;
    }

    static int tiles(Admin_Menu menu) {
        return ((RecyclerView) menu.findViewById(R.id.recyclerAccesos)).getAdapter().getItemCount();
    }

    @Test
    public void eachProfileSeesItsOwnDrawerAndTiles() throws Exception {
        Admin_Menu owner = ownerMenu("ana");
        String bd = owner.getIntent().getStringExtra("basedatos");
        assertTrue(shown(owner).containsAll(java.util.List.of(R.id.nav_reportes_ventas, R.id.nav_areas, R.id.nav_cerrar_cuenta,
                R.id.nav_metodos_pago, R.id.nav_retiros, R.id.traspaso)));

        // Profile 4 must see the order and table entries and none of the sales, store, product or
        // settings entries listed below.
        java.util.Set<Integer> mesero = shown(staffMenu("beto", "4", bd));
        assertTrue(mesero.containsAll(java.util.List.of(R.id.nav_comandas, R.id.nav_monitor_mesas, R.id.nav_liberar_mesa)));
        for (int id : new int[]{R.id.nav_reportes_ventas, R.id.nav_tienda, R.id.nav_slideshow, R.id.entrada, R.id.nav_areas,
                R.id.nav_cocinas, R.id.nav_cerrar_cuenta, R.id.nav_metodos_pago, R.id.nav_retiros}) {
            assertFalse(mesero.contains(id));
        }

        Admin_Menu caja = staffMenu("caro", "2", bd);
        // Profiles 2 and 7 get 3 tiles each, against the owner's 6.
        assertEquals(3, tiles(caja));
        java.util.Set<Integer> cajero = shown(caja);
        assertTrue(cajero.containsAll(java.util.List.of(R.id.nav_tienda, R.id.nav_reportes_gastos, R.id.nav_cerrar_cuenta)));
        for (int id : new int[]{R.id.nav_reportes_ventas, R.id.clientes, R.id.entrada, R.id.nav_mesas, R.id.nav_metodos_pago, R.id.nav_retiros}) {
            assertFalse(cajero.contains(id));
        }

        Admin_Menu sub = staffMenu("dani", "7", bd);
        assertEquals(3, tiles(sub));
        java.util.Set<Integer> subadministrador = shown(sub);
        assertTrue(subadministrador.containsAll(java.util.List.of(R.id.entrada, R.id.clientes, R.id.nav_areas, R.id.nav_cerrar_cuenta)));
        for (int id : new int[]{R.id.traspaso, R.id.nav_reportes_ventas, R.id.configurar_empresa, R.id.nav_subcuentas}) {
            assertFalse(subadministrador.contains(id));
        }
    }

    @Test
    public void logOutReturnsToTheStart() {
        Admin_Menu menu = ownerMenu("ana");
        // Log-out asks for confirmation; after the positive button the splash screen starts and
        // the menu is finishing.
        menu.findViewById(R.id.cerrarsesion).performClick();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SplashActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }
}
