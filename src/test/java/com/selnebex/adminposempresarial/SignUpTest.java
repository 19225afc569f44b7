/*
 * Drives the sign-up form of the log-in activity: it builds the activity, finds the
 * RegistrarUsuarioFragment, waits for its place lists, fills the fields and taps the register
 * card. Then it checks either the toast shown or the usuarios and negocios rows in the store.
 * signUpOwner is the shared route that other tests use to create an owner account. Form checks on
 * the device answer at once, while the server's answers are awaited.
 */
package com.selnebex.adminposempresarial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.selnebex.adminposempresarial.Login.RegistrarUsuarioFragment;
import com.selnebex.adminposempresarial.Login.login;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Backend;

public class SignUpTest extends AppTest {

    /** The sign-up part of the log-in screen, once its country, state and city lists have come. */
    static View signUpForm() {
        login activity = Robolectric.buildActivity(login.class).setup().get();
        // get() throws if the activity holds no sign-up fragment, so a missing form fails here.
        Fragment f = activity.getSupportFragmentManager().getFragments().stream()
                .filter(x -> x instanceof RegistrarUsuarioFragment).findFirst().get();
        View v = f.getView();
        // Only the city spinner is checked; the form is ready once it has at least one entry, and
        // filling it earlier could send an empty place.
        waitFor("the city list", () -> ((Spinner) v.findViewById(R.id.ciudad)).getAdapter() != null
                && ((Spinner) v.findViewById(R.id.ciudad)).getAdapter().getCount() > 0);
        return v;
    }

    static void type(View v, int id, String text) {
        ((EditText) v.findViewById(id)).setText(text);
    }

    static void fill(View v, String user, String password, String repeated) {
        type(v, R.id.correo, user + "@correo.com");
        type(v, R.id.usuario, user);
        type(v, R.id.contraseña, password);
        type(v, R.id.contraseña2, repeated);
        ((CheckBox) v.findViewById(R.id.politicas)).setChecked(true);
    }

    /** Signs up a business owner through the screen; the tests of other jobs start from such an account. */
    static void signUpOwner(String user, String password) {
        View v = signUpForm();
        fill(v, user, password, password);
        ((Switch) v.findViewById(R.id.Negocio)).setChecked(true);
        type(v, R.id.representante, "Ana López");
        type(v, R.id.nombreNegocio, "Abarrotes " + user);
        type(v, R.id.celular, "5512345678");
        type(v, R.id.vendedor, "7");
        tap(v.findViewById(R.id.CardRegistrar));
        waitFor("the sign-up answer", () -> "Se registro correctamente".equals(toast()));
    }

    @Test
    public void ownerSignsUpWithBusinessAndPlace() throws Exception {
        signUpOwner("ana", "secreto1");
        assertEquals("Principal", Backend.one("SELECT Cuenta FROM usuarios WHERE NombreUsuario = 'ana'"));
        // The test picks no country, so the stored Pais comes from the spinner's initial
        // selection.
        assertEquals("1", Backend.one("SELECT Pais FROM usuarios WHERE NombreUsuario = 'ana'"));
        assertEquals("Abarrotes ana", Backend.one(
                "SELECT n.NombreNegocio FROM negocios n JOIN usuarios u ON u.BaseDatos = n.BaseDatos WHERE u.NombreUsuario = 'ana'"));
    }

    @Test
    public void personalAccountSignsUpUnlinked() throws Exception {
        View v = signUpForm();
        fill(v, "beto", "clave12", "clave12");
        tap(v.findViewById(R.id.CardRegistrar));
        waitFor("the sign-up answer", () -> "Se registro correctamente".equals(toast()));
        assertEquals("Secundaria", Backend.one("SELECT Cuenta FROM usuarios WHERE NombreUsuario = 'beto'"));
        // With the business switch off, the account is "Secundaria" and starts unlinked.
        assertEquals("0", Backend.one("SELECT Vinculado FROM usuarios WHERE NombreUsuario = 'beto'"));
    }

    @Test
    public void mistakesAreRefusedBeforeSending() throws Exception {
        View v = signUpForm();
        fill(v, "carla", "clave12", "otra123");
        tap(v.findViewById(R.id.CardRegistrar));
        // These form errors are asserted with no wait, so they are raised on the device before any
        // request.
        assertEquals("Las contraseñas no coindicen", toast());
        type(v, R.id.usuario, "");
        tap(v.findViewById(R.id.CardRegistrar));
        assertEquals("Hay espacios vacios", toast());
        ((Switch) v.findViewById(R.id.Negocio)).setChecked(true);
        fill(v, "carla", "clave12", "clave12");
        // The 10-digit phone rule applies only with the business switch on; "55" trips it.
        type(v, R.id.celular, "55");
        tap(v.findViewById(R.id.CardRegistrar));
        assertEquals("El número telefónico debe de contener 10 digitos", toast());
        // Pending work is flushed before the store is checked, so any stray request would have
        // written "carla" by now.
        idle();
        assertNull(Backend.one("SELECT ID FROM usuarios WHERE NombreUsuario = 'carla'"));
    }

    @Test
    public void takenUserNameIsRefusedByTheServer() throws Exception {
        signUpOwner("dora", "clave12");
        View v = signUpForm();
        fill(v, "dora", "clave34", "clave34");
        tap(v.findViewById(R.id.CardRegistrar));
        // The second sign-up with a taken name passes every form check and is refused only by the
        // server, so its toast must be awaited.
        waitFor("the refusal", () -> "El usuario ya existe".equals(toast()));
    }
}
