package com.selnebex.adminposempresarial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.SplashActivity;
import com.selnebex.adminposempresarial.Login.IniciarSesionFragment;
import com.selnebex.adminposempresarial.Login.login;
import com.selnebex.adminposempresarial.Tienda.ActivityTienda;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import backend.Backend;

public class LoginTest extends AppTest {

    static View logInForm(login activity) {
        Fragment f = activity.getSupportFragmentManager().getFragments().stream()
                .filter(x -> x instanceof IniciarSesionFragment).findFirst().get();
        return f.getView();
    }

    /** Logs in through the log-in screen and gives the intent that it opened the menu with (null if none). */
    static Intent logIn(String user, String password, boolean remember) {
        login activity = Robolectric.buildActivity(login.class).setup().get();
        View v = logInForm(activity);
        ((EditText) v.findViewById(R.id.usuario)).setText(user);
        ((EditText) v.findViewById(R.id.contraseña)).setText(password);
        ((CheckBox) v.findViewById(R.id.estado_recordar)).setChecked(remember);
        tap(v.findViewById(R.id.login));
        waitFor("the log-in answer", () -> shadowOf(activity).peekNextStartedActivity() != null || toast() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A signed-up owner, logged in: the menu it lands on. */
    static Admin_Menu ownerMenu(String user) {
        SignUpTest.signUpOwner(user, "secreto1");
        Intent menu = logIn(user, "secreto1", false);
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
        assertTrue(text(menu.findViewById(android.R.id.content), R.id.fechaVencida)
                .contains(intent.getStringExtra("fecha")));

        RecyclerView tiles = menu.findViewById(R.id.recyclerAccesos);
        assertEquals(6, tiles.getAdapter().getItemCount());
        idle();
        tiles.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent tienda = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivityTienda.class.getName(), tienda.getComponent().getClassName());
        assertEquals(intent.getStringExtra("basedatos"), tienda.getStringExtra("basedatos"));

        NavigationView drawer = menu.findViewById(R.id.nav_view);
        menu.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_manage));
        Intent marcas = shadowOf(menu).getNextStartedActivity();
        assertEquals(Admin_Marcas.class.getName(), marcas.getComponent().getClassName());
        assertEquals("ana", marcas.getStringExtra("usuario"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        SignUpTest.signUpOwner("ana", "secreto1");
        assertEquals(null, logIn("ana", "otra", false));
        assertEquals("Contraseña incorrecta", toast());
    }

    @Test
    public void rememberMeFillsTheFieldsAndLogsInNextTime() {
        SignUpTest.signUpOwner("ana", "secreto1");
        assertNotNull(logIn("ana", "secreto1", true));
        // a device without a fingerprint reader: the finger logs in with the remembered password
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        login activity = Robolectric.buildActivity(login.class).setup().get();
        View v = logInForm(activity);
        assertEquals(View.VISIBLE, v.findViewById(R.id.finger).getVisibility());
        v.findViewById(R.id.finger).performClick();
        assertEquals("ana", ((EditText) v.findViewById(R.id.usuario)).getText().toString());
        assertEquals("secreto1", ((EditText) v.findViewById(R.id.contraseña)).getText().toString());
        waitFor("the menu", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Admin_Menu.class.getName(), shadowOf(activity).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuLoadsTheBusinessSettingsAndUploadsTheLog() throws Exception {
        SignUpTest.signUpOwner("ana", "secreto1");
        Intent intent = logIn("ana", "secreto1", false);
        String bd = intent.getStringExtra("basedatos");
        Backend.update("UPDATE negocios SET PrecioSinImpuestos = 1, LT = 1, LT_text = 'Gracias' WHERE BaseDatos = ?", bd);
        Admin_Menu menu = Robolectric.buildActivity(Admin_Menu.class, intent).setup().get();
        SharedPreferences prefs = menu.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        waitFor("the settings", () -> prefs.getBoolean("PrecioSinImpuestos", false));
        assertEquals("Gracias", prefs.getString("LT_text", ""));
        waitFor("the uploaded log", () -> exists("SELECT ruta FROM archivos WHERE ruta = '/logNegocios/" + bd + "-ana.txt'"));
    }

    @Test
    public void logOutReturnsToTheStart() {
        Admin_Menu menu = ownerMenu("ana");
        menu.findViewById(R.id.cerrarsesion).performClick();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SplashActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }
}
