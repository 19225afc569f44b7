/*
 * Covers account flows end to end under Robolectric, using the shared sign-up and log-in helpers
 * and reading results back through Backend. The first test registers a personal account, attaches
 * it to the owner's business with a profile, logs in, accepts the link, and checks the restricted
 * menu. The second checks that the password-recovery and support screens can be reached from
 * log-in and from the menu. The last two feed push messages to the messaging service and check
 * that each is shown as a notification and stored in the notification center.
 */
package com.selnebex.adminposempresarial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.selnebex.adminposempresarial.CentroNotificaciones.CentroNotificaciones;
import com.selnebex.adminposempresarial.Login.login;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import backend.Backend;

public class AccountTest extends AppTest {

    @Test
    public void linkedPersonalAccountAcceptsTheLinkAndGetsItsProfilesMenu() throws Exception {
        // The owner's menu intent carries the business under basedatos; that value is used to
        // attach the new account.
        Admin_Menu owner = LoginTest.ownerMenu("ana");
        String bd = owner.getIntent().getStringExtra("basedatos");
        View v = SignUpTest.signUpForm();
        SignUpTest.fill(v, "beto", "clave12", "clave12");
        tap(v.findViewById(R.id.CardRegistrar));
        // Sign-up completes asynchronously, so the test waits for its confirmation toast before
        // changing the row.
        waitFor("the sign-up answer", () -> "Se registro correctamente".equals(toast()));
        // the owner's invitation (made from the sub-accounts screen): business and profile 7, sub-administrator, not yet accepted
        Backend.update("UPDATE usuarios SET BaseDatos = ?, Permisos = '7' WHERE NombreUsuario = 'beto'", bd);

        Intent intent = LoginTest.logIn("beto", "clave12", false);
        // The intent that log-in starts must have Cuenta set to true for this account.
        assertTrue(intent.getBooleanExtra("Cuenta", false));
        Admin_Menu menu = Robolectric.buildActivity(Admin_Menu.class, intent).setup().get();
        // Pressing the positive button of the dialog shown when the menu opens accepts the link,
        // after which Vinculado must be 1.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the link answer", () -> "Has aceptado la vinculacion".equals(toast()));
        assertEquals("1", Backend.one("SELECT Vinculado FROM usuarios WHERE NombreUsuario = 'beto'"));
        RecyclerView tiles = menu.findViewById(R.id.recyclerAccesos);
        // Profile 7 allows three menu tiles and hides the sales-report and transfer entries in the
        // drawer.
        assertEquals(3, tiles.getAdapter().getItemCount());
        NavigationView drawer = menu.findViewById(R.id.nav_view);
        assertTrue(!drawer.getMenu().findItem(R.id.nav_reportes_ventas).isVisible());
        assertTrue(!drawer.getMenu().findItem(R.id.traspaso).isVisible());
    }

    @Test
    public void recoveryAndSupportOpenFromLogInAndMenu() {
        login activity = Robolectric.buildActivity(login.class).setup().get();
        View v = LoginTest.logInForm(activity);
        v.findViewById(R.id.recuperar).performClick();
        // started(activity) returns the intent the last click launched; only its target class is
        // checked.
        assertEquals(RecuperarPassword.class.getName(), started(activity).getComponent().getClassName());
        v.findViewById(R.id.soporte).performClick();
        assertEquals(activity_contactos.class.getName(), started(activity).getComponent().getClassName());

        Admin_Menu menu = LoginTest.ownerMenu("ana");
        NavigationView drawer = menu.findViewById(R.id.nav_view);
        // Calls the drawer's selection handler directly instead of opening the drawer.
        menu.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_contactos));
        Intent contactos = shadowOf(menu).getNextStartedActivity();
        assertEquals(activity_contactos.class.getName(), contactos.getComponent().getClassName());
        // Both screens are built to check that they start, with and without extras.
        Robolectric.buildActivity(activity_contactos.class, contactos).setup();
        Robolectric.buildActivity(RecuperarPassword.class).setup();
    }

    @Test
    public void pushMessageIsShownStoredAndListed() {
        Context context = RuntimeEnvironment.getApplication();
        RemoteMessage message = new RemoteMessage.Builder("host")
                .addData("title", "Pedido listo para entrega")
                .addData("body", "La orden 15 ya salió")
                .addData("click_action", "https://www.pos-server.example/orden/15").build();
        // A data message carrying title, body and click_action is delivered straight to the
        // service's handler.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        CentroNotificaciones centro = Robolectric.buildActivity(CentroNotificaciones.class).setup().get();
        RecyclerView lista = centro.findViewById(R.id.listaNotificaciones);
        // The same message must also be stored, so the notification center lists exactly one
        // entry.
        assertEquals(1, lista.getAdapter().getItemCount());
        // Lets the list lay out, so that a view holder exists at position 0.
        idle();
        lista.findViewHolderForAdapterPosition(0).itemView.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The details item must open click_action as the data of the started intent.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.detalles_menu));
        Intent link = shadowOf(centro).getNextStartedActivity();
        assertEquals("https://www.pos-server.example/orden/15", link.getDataString());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.copiar_menu));
        ClipboardManager cb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the title, a newline and the body at the start of the clipboard text.
        assertTrue(cb.getPrimaryClip().getItemAt(0).getText().toString().startsWith("Pedido listo para entrega\nLa orden 15 ya salió"));
    }

    @Test
    public void pushMessageWithOnlyANotificationPayloadIsShownAndStoredOnce() {
        Context context = RuntimeEnvironment.getApplication();
        Bundle payload = new Bundle();
        // The gcm.n. keys give the message a notification payload and no data map. This is the
        // second message shape the service must handle.
        payload.putString("gcm.n.e", "1");
        payload.putString("gcm.n.title", "Corte de caja");
        payload.putString("gcm.n.body", "El corte del día está listo");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(payload));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("Corte de caja", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        CentroNotificaciones centro = Robolectric.buildActivity(CentroNotificaciones.class).setup().get();
        // A notification-only message must also be stored exactly once.
        assertEquals(1, ((RecyclerView) centro.findViewById(R.id.listaNotificaciones)).getAdapter().getItemCount());
    }
}
