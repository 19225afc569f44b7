/*
 * Drives the account screens end to end under Robolectric and checks each outcome twice: in the UI
 * (toasts, visibility, field text) and in the database through Backend queries. llenarPerfil is
 * the shared first step: it creates a personal account, fills its curriculum and returns the user
 * id that later steps query by or pass to Editar_Perfil. The sub-account tests chain three stages:
 * the owner's invitation through encontrada, the invited account's answer at its next log-in, then
 * the owner's row menu driven by menuDeFila. Several steps reopen a screen from an Intent kept
 * earlier, so what they check was read back from storage.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.AjustesPasos.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** A personal account's profile, the owner's sub-accounts, and one's own password and user. */
public class AjustesCuentaTest extends AjustesTest {

    /** A personal account fills its CV through the menu's "edit profile" button; gives its user id. */
    static String llenarPerfil(String user) throws Exception {
        // The Intent from cuentaPersonal carries the new account's id as "id_usuario", and the
        // menu is built from that same Intent, so it runs as that account.
        Intent login = cuentaPersonal(user, "clave12");
        Admin_Menu menu = Robolectric.buildActivity(Admin_Menu.class, login).setup().get();
        // isShown is asserted before the click, so a personal account's menu without the button
        // fails here rather than at the next screen.
        assertTrue(menu.findViewById(R.id.btn_EditarPerfil).isShown());
        menu.findViewById(R.id.btn_EditarPerfil).performClick();
        Editar_Perfil perfil = iniciar(menu, Editar_Perfil.class);
        // The menu must pass its own "id_usuario" on as "usuario", the extra the profile screen is
        // opened with everywhere in this file.
        assertEquals(login.getStringExtra("id_usuario"), perfil.getIntent().getStringExtra("usuario"));
        escribir(perfil, R.id.nombre, "Beto");
        escribir(perfil, R.id.apellido, "Ruiz");
        escribir(perfil, R.id.correo, user + "@correo.com");
        escribir(perfil, R.id.telefono, "5511112222");
        escribir(perfil, R.id.experiencia, "Cajero 3 años");
        // Puesto, state and city are picked from lists, not typed; the state is always picked
        // before the city in these tests.
        elegir(perfil.findViewById(R.id.auto_puesto), "Caja");
        elegir(perfil.findViewById(R.id.auto_estado), "Jalisco");
        elegir(perfil.findViewById(R.id.auto_ciudad), "Zapopan");
        perfil.findViewById(R.id.btn_aceptar).performClick();
        // Saving ends the screen, so isFinishing marks that the save has run; the toast is read
        // only after that.
        esperar("the profile saved", perfil::isFinishing);
        assertEquals("Curriculum guardado", toast());
        // The id is returned as the String extra; callers parse it with Integer.valueOf for the
        // Empleado column.
        return login.getStringExtra("id_usuario");
    }

    @Test
    public void personalAccountSavesItsProfileAndFindsItOnReopening() throws Exception {
        String id = llenarPerfil("beto");
        // The table keeps numbers, not the names picked: Zapopan is stored as Ciudad 4 and Caja as
        // Puesto 2.
        assertEquals("4", Backend.one("SELECT Ciudad FROM aj_curriculums WHERE Empleado = ?", Integer.valueOf(id)));
        assertEquals("2", Backend.one("SELECT Puesto FROM aj_curriculums WHERE Empleado = ?", Integer.valueOf(id)));

        // Built straight from an Intent holding only "usuario", so every field shown must come
        // from the saved row.
        Editar_Perfil perfil = Robolectric.buildActivity(Editar_Perfil.class,
                new Intent().putExtra("usuario", id)).setup().get();
        // The saved city is awaited before any field is read; the assertions that follow do not
        // wait on their own.
        esperar("the saved city", () -> "Zapopan".equals(elegido(perfil.findViewById(R.id.auto_ciudad))));
        assertEquals("Beto", text(perfil.findViewById(android.R.id.content), R.id.nombre));
        assertEquals("Jalisco", elegido(perfil.findViewById(R.id.auto_estado)));
        assertEquals("Caja", elegido(perfil.findViewById(R.id.auto_puesto)));
        // Only the experience changes; the other fields keep their loaded values for the second
        // save.
        escribir(perfil, R.id.experiencia, "Encargado de caja");
        perfil.findViewById(R.id.btn_aceptar).performClick();
        esperar("the update", perfil::isFinishing);
        // The different toast, together with the single row counted below, shows the existing
        // curriculum was updated rather than a second one added.
        assertEquals("Curriculum actualizado", toast());
        assertEquals("Encargado de caja", Backend.one("SELECT ExperienciaLaboral FROM aj_curriculums WHERE Empleado = ?", Integer.valueOf(id)));
        // COUNT runs over the whole table: one row after two saves.
        assertEquals("1", Backend.one("SELECT COUNT(*) FROM aj_curriculums"));
    }

    @Test
    public void aReopenedProfileMovesToAnotherStateAndCity() throws Exception {
        String id = llenarPerfil("beto");
        Editar_Perfil perfil = Robolectric.buildActivity(Editar_Perfil.class,
                new Intent().putExtra("usuario", id)).setup().get();
        esperar("the saved city", () -> "Zapopan".equals(elegido(perfil.findViewById(R.id.auto_ciudad))));
        // The state is changed before the city, as in the first fill.
        elegir(perfil.findViewById(R.id.auto_estado), "Ciudad de México");
        elegir(perfil.findViewById(R.id.auto_ciudad), "Benito Juárez");
        perfil.findViewById(R.id.btn_aceptar).performClick();
        esperar("the update", perfil::isFinishing);
        assertEquals("Curriculum actualizado", toast());
        // Estado and Ciudad are joined into one string so one query checks both; "1 2" is the
        // stored pair for the new choice.
        assertEquals("1 2", Backend.one("SELECT Estado || ' ' || Ciudad FROM aj_curriculums WHERE Empleado = ?", Integer.valueOf(id)));
    }

    @Test
    public void ownerInvitesAPersonalAccountThatAcceptsThenChangesItsPermissionAndUnlinksIt() throws Exception {
        // Beto's curriculum must exist first, because the owner's search opens it in
        // usuario_curriculum and reads name, city and puesto from it.
        llenarPerfil("beto");
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        // The owner's database name, which the invitation writes into the invited account's
        // BaseDatos.
        String bd = menu.getIntent().getStringExtra("basedatos");
        subcuentas_menu sub = abrir(menu, R.id.nav_subcuentas, subcuentas_menu.class);
        // Kept so the list can be rebuilt from the same extras after the invited account has
        // answered.
        Intent abrirSubcuentas = sub.getIntent();
        // With no sub-accounts yet the screen reports three places left and keeps the add button
        // visible; addIsHiddenOnceThePlansSubAccountsAreTaken covers the opposite case.
        esperar("the limit check", () -> ShadowToast.showedToast("Puede añadir 3 subcuentas mas"));
        assertEquals(View.VISIBLE, sub.findViewById(R.id.agregarSubcuentas).getVisibility());

        // encontrada picks the Cocina permission, searches "bet" and opens the single match.
        usuario_curriculum cv = encontrada(sub, "Cocina");
        View hoja = cv.findViewById(android.R.id.content);
        esperar("the curriculum", () -> "Beto".equals(text(hoja, R.id.nombre_curriculum)));
        assertEquals("Zapopan", text(hoja, R.id.ciudad_curriculum));
        assertEquals("Caja", text(hoja, R.id.puesto_curriculum));
        cv.findViewById(R.id.vincular_cuenta).performClick();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        esperar("the invitation", () -> ShadowToast.showedToast("Se envio la solicitud de vinculacion"));
        // An invitation writes the owner's database and the permission (Cocina is stored as 5) and
        // leaves Vinculado at 0 until the account answers.
        assertEquals(bd + " 5 0", Backend.one("SELECT BaseDatos || ' ' || Permisos || ' ' || Vinculado FROM usuarios WHERE NombreUsuario = 'beto'"));

        // at its next log-in the invited account is asked, and accepts
        Admin_Menu menuBeto = Robolectric.buildActivity(Admin_Menu.class, entrar("beto", "clave12")).setup().get();
        // Logging in with a pending invitation opens a dialog with this question at once.
        assertEquals("¿Permites ser vinculado a un negocio?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        esperar("the acceptance", () -> ShadowToast.showedToast("Has aceptado la vinculacion"));
        // Accepting gives the account the business dashboard; after a refusal it stays GONE.
        assertEquals(View.VISIBLE, menuBeto.findViewById(R.id.Dashboard).getVisibility());

        // the owner's list shows it; its permission changes; then it is unlinked
        sub = Robolectric.buildActivity(subcuentas_menu.class, abrirSubcuentas).setup().get();
        RecyclerView vinculadas = sub.findViewById(R.id.subcuentas);
        esperar("the linked account", () -> filas(vinculadas) == 1);
        // The tap shows the row's popup menu, which menuDeFila then uses.
        tocar(vinculadas, 0);
        // The row's contraseñasub view shows the permission name.
        assertEquals("Cocina", text(vinculadas.findViewHolderForAdapterPosition(0).itemView, R.id.contraseñasub));
        menuDeFila(R.id.cambiarPermiso);
        micuenta_permiso permiso = iniciar(sub, micuenta_permiso.class);
        // Vendedor is stored as permission 6.
        elegir(permiso.findViewById(R.id.spinnerPermiso), "Vendedor");
        permiso.findViewById(R.id.btnGuardarPermiso).performClick();
        esperar("the new permission", permiso::isFinishing);
        assertEquals("6", Backend.one("SELECT Permisos FROM usuarios WHERE NombreUsuario = 'beto'"));

        // The row is tapped again so that a fresh popup is the latest one when menuDeFila reads
        // it.
        tocar(vinculadas, 0);
        menuDeFila(R.id.Desvincular);
        esperar("the unlinking", () -> ShadowToast.showedToast("Se ha desvinculado"));
        esperar("the empty list", () -> filas(vinculadas) == 0);
        // Unlinking puts BaseDatos back to 0.
        assertEquals("0", Backend.one("SELECT BaseDatos FROM usuarios WHERE NombreUsuario = 'beto'"));
    }

    @Test
    public void anInvitedAccountThatDeclinesIsNotShownTheBusinessDashboard() throws Exception {
        // No curriculum is filled here, and the invitation is written straight to the row, so only
        // the log-in answer is tested.
        cuentaPersonal("beto", "clave12");
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        String bd = menu.getIntent().getStringExtra("basedatos");
        // an invitation as the owner's sub-accounts screen leaves it
        Backend.update("UPDATE usuarios SET BaseDatos = ?, Permisos = '5', Vinculado = '0' WHERE NombreUsuario = 'beto'", bd);

        Admin_Menu menuBeto = Robolectric.buildActivity(Admin_Menu.class, entrar("beto", "clave12")).setup().get();
        assertEquals("¿Permites ser vinculado a un negocio?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        esperar("the refusal", () -> ShadowToast.showedToast("Has rechazado la vinculacion"));
        // Refusing clears all three columns to 0.
        assertEquals("0 0 0", Backend.one("SELECT BaseDatos || ' ' || Permisos || ' ' || Vinculado FROM usuarios WHERE NombreUsuario = 'beto'"));
        assertEquals(View.GONE, menuBeto.findViewById(R.id.Dashboard).getVisibility());
    }

    /** Adds a sub-account with the given permission: searches "bet" and opens the account found. */
    static usuario_curriculum encontrada(subcuentas_menu sub, String permiso) {
        sub.findViewById(R.id.agregarSubcuentas).performClick();
        subcuentas_crear crear = iniciar(sub, subcuentas_crear.class);
        // The permission is chosen before the search, so it is already set when the found account
        // is opened and invited.
        elegir(crear.findViewById(R.id.Spermiso), permiso);
        escribir(crear, R.id.buscarSubcuenta, "bet");
        crear.findViewById(R.id.btnBuscarSubcuenta).performClick();
        RecyclerView encontrados = crear.findViewById(R.id.listaSubcuentasBusqueda);
        // Exactly one search hit for "bet" is expected; a second matching account would leave this
        // wait unmet.
        esperar("the search", () -> filas(encontrados) == 1);
        tocar(encontrados, 0);
        return iniciar(crear, usuario_curriculum.class);
    }

    @Test
    public void ownerSendsTheLinkToAnAccountThatHasNotFilledItsProfile() throws Exception {
        // Only the account exists here, with no aj_curriculums row.
        cuentaPersonal("beto", "clave12");
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        String bd = menu.getIntent().getStringExtra("basedatos");
        subcuentas_menu sub = abrir(menu, R.id.nav_subcuentas, subcuentas_menu.class);
        esperar("the limit check", () -> ShadowToast.showedToast("Puede añadir 3 subcuentas mas"));
        usuario_curriculum cv = encontrada(sub, "Caja");
        cv.findViewById(R.id.vincular_cuenta).performClick();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        esperar("the invitation", () -> ShadowToast.showedToast("Se envio la solicitud de vinculacion"));
        // The invitation is sent without a curriculum; Caja gives permission 2.
        assertEquals(bd + " 2 0", Backend.one("SELECT BaseDatos || ' ' || Permisos || ' ' || Vinculado FROM usuarios WHERE NombreUsuario = 'beto'"));
    }

    @Test
    public void addIsHiddenOnceThePlansSubAccountsAreTaken() throws Exception {
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        String bd = menu.getIntent().getStringExtra("basedatos");
        // Three linked sub-accounts are inserted straight into usuarios with the owner's database
        // and Vinculado 1, which uses up the three places offered.
        for (String nombre : new String[]{"uno", "dos", "tres"}) {
            Backend.update("INSERT INTO usuarios (Cuenta, NombreUsuario, Contrasena, BaseDatos, Permisos, Vinculado)"
                    + " VALUES ('Secundaria', ?, 'x', ?, '2', '1')", nombre, bd);
        }
        subcuentas_menu sub = abrir(menu, R.id.nav_subcuentas, subcuentas_menu.class);
        esperar("the limit check", () -> ShadowToast.showedToast("No puede añadir mas subcuentas"));
        // The add button becomes INVISIBLE, not GONE, once no place is left.
        assertEquals(View.INVISIBLE, sub.findViewById(R.id.agregarSubcuentas).getVisibility());
        assertEquals(3, filas(sub.findViewById(R.id.subcuentas)));
    }

    /**
     * Acts on the popup menu shown last by calling its click listener with the item found by id,
     * as a tap on that entry would, then lets the pending work run.
     */
    private static void menuDeFila(int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    @Test
    public void ownerChangesPasswordThenUserAndTheNextLogInTakesTheNewOnes() throws Exception {
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        micuenta_password clave = abrir(menu, R.id.nav_mi_cuenta_contraseña, micuenta_password.class);
        escribir(clave, R.id.contraseñaActual, "secreto1");
        escribir(clave, R.id.contraseñaNueva, "nueva123");
        escribir(clave, R.id.contraseñaConfirmar, "nueva123");
        clave.findViewById(R.id.btnGuardarPassword).performClick();
        esperar("the new password", clave::isFinishing);

        // The same menu opens the user screen after the password screen has finished.
        micuenta_usuario cuenta = abrir(menu, R.id.nav_mi_cuenta_usuario, micuenta_usuario.class);
        // The loaded e-mail is awaited so the form holds the account before it is edited.
        esperar("the account data", () -> "ana@correo.com".equals(text(cuenta.findViewById(android.R.id.content), R.id.correoCuenta)));
        escribir(cuenta, R.id.nombreUsuarioCuenta, "anita");
        escribir(cuenta, R.id.celularCuenta, "5599998888");
        // The password typed is the new one set above.
        escribir(cuenta, R.id.contraseñaCuenta, "nueva123");
        cuenta.findViewById(R.id.btnGuardarCuenta).performClick();
        esperar("the new user", cuenta::isFinishing);
        // The row is found by the new name, so the rename was saved.
        assertEquals("5599998888", Backend.one("SELECT Celular FROM usuarios WHERE NombreUsuario = 'anita'"));

        // entrar gives null when a log-in is refused: the old name no longer exists.
        assertNull(entrar("ana", "nueva123"));
        // The new name with the old password is refused too.
        assertNull(entrar("anita", "secreto1"));
        assertEquals(Admin_Menu.class.getName(), entrar("anita", "nueva123").getComponent().getClassName());
    }

    @Test
    public void aWrongCurrentPasswordChangesNothing() throws Exception {
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        micuenta_password clave = abrir(menu, R.id.nav_mi_cuenta_contraseña, micuenta_password.class);
        // The current password does not match, while the new and confirmed ones agree, so only the
        // first check can refuse.
        escribir(clave, R.id.contraseñaActual, "otra123");
        escribir(clave, R.id.contraseñaNueva, "nueva123");
        escribir(clave, R.id.contraseñaConfirmar, "nueva123");
        clave.findViewById(R.id.btnGuardarPassword).performClick();
        esperar("the refusal", () -> ShadowToast.showedToast("La contraseña actual es incorrecta"));
        // The stored password is still the original one.
        assertEquals("secreto1", Backend.one("SELECT Contrasena FROM usuarios WHERE NombreUsuario = 'ana'"));
    }
}
