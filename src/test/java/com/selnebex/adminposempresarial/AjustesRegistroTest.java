/*
 * Robolectric tests of the two sign-up wizards: one opened from the onboarding's fourth page and
 * the other from the store log-in, both filled in by llenarAsistente. That helper types into the
 * three wizard pages and fills the country, state and city fields through sugerencia, which waits
 * for the server's suggestions. It then checks that registering is refused until the captcha flag
 * is set, and confirms the success dialog, which closes the wizard. Each test then checks the
 * stored user row.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.AjustesPasos.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;

import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.Fragment_RegistrarUsuario.Registrar3Fragment;
import com.selnebex.adminposempresarial.Fragments_Inicio.Inicio;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The sign-up wizards (a business from the onboarding, a store user from the store log-in), with their captcha. */
public class AjustesRegistroTest extends AjustesTest {

    /** Types into an autocomplete field and picks one of the suggestions the server gives, as a person taps it. */
    static void sugerencia(Activity a, int id, String escrito, String elegido) {
        AutoCompleteTextView campo = a.findViewById(id);
        campo.setText(escrito);
        // The suggestions come from server answers, so the wait runs the main looper until the
        // wanted entry shows up in the adapter.
        esperar(elegido + " suggested", () -> campo.getAdapter() != null && indice(campo, elegido) >= 0);
        int i = indice(campo, elegido);
        // Typing the full choice can reload the list; after calma the second wait requires the
        // entry at the same index, so the position passed to the listener still names it.
        campo.setText(elegido);
        calma();
        esperar(elegido + " suggested", () -> campo.getAdapter() != null && indice(campo, elegido) == i);
        // Calls the item-click listener directly with position and id both set to i, with no
        // parent or view, as a tap on that row would.
        campo.getOnItemClickListener().onItemClick(null, null, i, i);
        idle();
    }

    static int indice(AutoCompleteTextView campo, String item) {
        for (int i = 0; i < campo.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(campo.getAdapter().getItem(i)))) return i;
        }
        return -1;
    }

    /** Fills the three pages of a wizard, passes the captcha and presses "register". */
    static void llenarAsistente(Activity a, String user) {
        // The flag is static and a pass from an earlier test would carry over, so it is cleared to
        // make the captcha step run every time.
        Registrar3Fragment.verificado = false;
        escribir(a, R.id.correo, user + "@correo.com");
        sugerencia(a, R.id.pais, "Méx", "México");
        sugerencia(a, R.id.estados1, "jal", "Jalisco");
        sugerencia(a, R.id.ciudad, "zap", "Zapopan");
        a.findViewById(R.id.BtnSiguiente).performClick();
        idle();
        escribir(a, R.id.usuario, user);
        escribir(a, R.id.contraseña, "clave12");
        escribir(a, R.id.contraseña2, "clave12");
        escribir(a, R.id.vendedor, "7");
        a.findViewById(R.id.BtnSiguiente).performClick();
        idle();
        // Index 2 is the third page, reached only if both earlier pages passed their checks.
        assertEquals(2, ((ViewPager) a.findViewById(R.id.PanelRegistrar)).getCurrentItem());
        escribir(a, R.id.representante, "Carla Soto");
        escribir(a, R.id.nombreNegocio, "Papelería " + user);
        escribir(a, R.id.celular, "5512345678");
        a.findViewById(R.id.BtnRegistrar).performClick();
        // Register is pressed before the captcha on purpose: it must be refused with this toast.
        assertEquals("Verifica que eres humano", toast());

        a.findViewById(R.id.button).performClick();
        esperar("the captcha", () -> Registrar3Fragment.verificado);
        a.findViewById(R.id.BtnRegistrar).performClick();
        esperar("the sign-up", () -> ShadowToast.showedToast("Se registro correctamente"));
        // Confirming the success dialog is what finishes the wizard activity.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void newBusinessSignsUpThroughTheWizardAndLogsIn() throws Exception {
        Inicio inicio = Robolectric.buildActivity(Inicio.class).setup().get();
        ((ViewPager) inicio.findViewById(R.id.PanelInicio)).setCurrentItem(3);
        idle();
        inicio.findViewById(R.id.RegistrarUsuario).performClick();
        llenarAsistente(iniciar(inicio, registrar_usuario.class), "carla");

        assertEquals("Principal 4 Papelería carla", Backend.one("SELECT u.Cuenta || ' ' || u.Ciudad || ' ' || n.NombreNegocio"
                + " FROM usuarios u JOIN negocios n ON n.BaseDatos = u.BaseDatos WHERE u.NombreUsuario = 'carla'"));
        // Logging in with the new account must start the admin menu.
        assertEquals(Admin_Menu.class.getName(), entrar("carla", "clave12").getComponent().getClassName());
    }

    @Test
    public void storeUserSignsUpThroughTheStoreWizard() throws Exception {
        Login_Proveedores tienda = Robolectric.buildActivity(Login_Proveedores.class).setup().get();
        tienda.findViewById(R.id.Registrar).performClick();
        llenarAsistente(iniciar(tienda, Registro_Tienda.class), "dario");
        assertEquals("Tienda 4 5512345678", Backend.one("SELECT Cuenta || ' ' || Ciudad || ' ' || Celular FROM usuarios WHERE NombreUsuario = 'dario'"));
    }
}
