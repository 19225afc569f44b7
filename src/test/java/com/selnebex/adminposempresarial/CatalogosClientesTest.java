/*
 * Covers the client catalogue end to end. A client is created in the multi-tab form, found after a
 * refresh, and reopened for editing, where the form's fields, the QR tab's code and image, and the
 * printed ticket are checked. The client is then disabled and enabled across the active and
 * inactive tabs, and searched. The form helper waits for every spinner and for the background pool
 * to go quiet before typing, so a late load cannot land after the test's input. A second test
 * checks that a popup opened before the list reloads still acts on the client that was tapped.
 */
package com.selnebex.adminposempresarial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.Activity_Clientes.Admin_Clientes;
import com.selnebex.adminposempresarial.Activity_Clientes.Clientes_Completo;
import com.selnebex.adminposempresarial.Fragments_Clientes.ViewActivosCFragment;
import com.selnebex.adminposempresarial.Fragments_Clientes.ViewInactivosCFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import backend.Backend;

public class CatalogosClientesTest extends CatalogosTest {

    /**
     * Takes the first fragment of that class among those the activity's fragment manager holds;
     * get() throws if there is none.
     */
    static <T> T fragmento(Admin_Clientes a, Class<T> c) {
        return a.getSupportFragmentManager().getFragments().stream().filter(c::isInstance).map(c::cast).findFirst().get();
    }

    static RecyclerView lista(androidx.fragment.app.Fragment f) {
        return f.getView().findViewById(R.id.lista_clientes);
    }

    /** The client form, once its lists have come. */
    static Clientes_Completo formulario(Clientes_Completo f) {
        // The form's fragments are reached through static fields, so their existence is awaited
        // before any spinner is read.
        waitFor("the client form", () -> Clientes_Completo.cuentaFragment != null && Clientes_Completo.cuentaFragment.getView() != null);
        esperaLista("the client types", () -> Clientes_Completo.generalFragment.spinnerTipo);
        esperaLista("the company types", () -> Clientes_Completo.generalFragment.spinnerTipoEmpresa);
        esperaLista("the cities", () -> Clientes_Completo.generalFragment.spinnerCiudad);
        esperaLista("the residences", () -> Clientes_Completo.cuentaFragment.spinnerResidencia);
        esperaLista("the payment forms", () -> Clientes_Completo.cuentaFragment.spinnerFormaP);
        // After every spinner has items, sinTareas waits until the background pool has stayed idle
        // for five polls, because answers chain further loads.
        sinTareas();
        return f;
    }

    /** A Bluetooth ticket printer paired as the printer of the app: what it receives is gathered. */
    static ByteArrayOutputStream impresora() throws Exception {
        // The stream is handed back before the print button is pressed, so the bytes sent
        // afterwards are collected in it.
        return CotizacionesTest.impresoraBluetooth("00:11:22:33:44:55");
    }

    @Test
    public void clientsAreCreatedListedEditedDisabledEnabledSearchedAndTheirQrPrinted() throws Exception {
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        Admin_Clientes clientes = abrir(menu, R.id.clientes);
        ViewActivosCFragment activos = fragmento(clientes, ViewActivosCFragment.class);
        ViewInactivosCFragment inactivos = fragmento(clientes, ViewInactivosCFragment.class);
        // Only the active tab's empty notice is awaited here; the inactive list is read only after
        // a client is disabled.
        esperaFila(() -> lista(activos), "Sin clientes activos");

        activos.getView().findViewById(R.id.agregarCliente).performClick();
        // siguiente builds the activity that the list screen started, which is the client form.
        Clientes_Completo nuevo = formulario((Clientes_Completo) siguiente(clientes));
        View general = Clientes_Completo.generalFragment.getView(), cuenta = Clientes_Completo.cuentaFragment.getView();
        teclea(general, R.id.edtAlias, "Ferreteria Lupita");
        ((CheckBox) general.findViewById(R.id.checkBoxActivo)).setChecked(true);
        teclea(general, R.id.edtTelefono, "3312345678");
        teclea(general, R.id.edtCalle, "Hidalgo 12");
        teclea(cuenta, R.id.edtNombre, "Guadalupe Ruiz Pérez");
        teclea(cuenta, R.id.edtRFC, "RUPG800101AB1");
        teclea(cuenta, R.id.edtCorreo, "lupita@correo.mx");
        teclea(cuenta, R.id.edtImporte, "1500.50");
        nuevo.findViewById(R.id.guardar).performClick();
        waitFor("the saved client", nuevo::isFinishing);
        assertEquals("Cliente registrado correctamente", toast());
        // Clients and suppliers share the clientes table; Proveedor = 0 selects clients, and
        // Credito holds the amount typed as 1500.50. The ID found here is reused to check the QR
        // code and later updates.
        String id = uno("SELECT ID FROM clientes WHERE Nombre = 'Guadalupe Ruiz Pérez' AND Proveedor = 0 AND Activo = '1'"
                + " AND Credito = 1500.50 AND basedatos = ?", menu.getIntent().getStringExtra("basedatos"));

        // The swipe layout's listener is invoked directly, because a new client appears in the
        // list only after a refresh.
        refresca(activos.getView(), R.id.refresh1);
        esperaFila(() -> lista(activos), "Guadalupe Ruiz Pérez");
        // A view id of 0 makes menuDeFila tap the row itself instead of a view inside it.
        menuDeFila(lista(activos), 0, 0, R.id.update);
        Clientes_Completo edicion = formulario((Clientes_Completo) siguiente(clientes));
        assertEquals("Ferreteria Lupita", text(Clientes_Completo.generalFragment.getView(), R.id.edtAlias));
        assertEquals("Hidalgo 12", text(Clientes_Completo.generalFragment.getView(), R.id.edtCalle));
        assertEquals("lupita@correo.mx", text(Clientes_Completo.cuentaFragment.getView(), R.id.edtCorreo));
        assertEquals("1500.50", text(Clientes_Completo.cuentaFragment.getView(), R.id.edtImporte));
        // the QR tab shows the client's code and prints it
        ((ViewPager) edicion.findViewById(R.id.panel_clientescom)).setCurrentItem(2);
        idle();
        View qr = Clientes_Completo.qrFragment.getView();
        // The QR code's text is the client's database ID.
        assertEquals(id, text(qr, R.id.edtCodigoQr));
        assertNotNull(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.imagenCodigo)).getDrawable()).getBitmap());
        ByteArrayOutputStream impreso = impresora();
        qr.findViewById(R.id.imprimir).performClick();
        // The bytes arrive while the test polls; locking the stream, whose methods lock on the
        // stream itself, gives a whole snapshot. ISO-8859-1 maps every byte to one char, so any
        // byte sequence decodes.
        waitFor("the printed QR", () -> {
            synchronized (impreso) {
                return new String(impreso.toByteArray(), StandardCharsets.ISO_8859_1).contains("Ferreteria Lupita");
            }
        });
        teclea(Clientes_Completo.cuentaFragment.getView(), R.id.edtDias, "30");
        edicion.findViewById(R.id.guardar).performClick();
        waitFor("the updated client", edicion::isFinishing);
        assertEquals("30", uno("SELECT Dias FROM clientes WHERE ID = ?", id));
        // Saving the edit also stores the ID as the client's barcode.
        assertEquals(id, uno("SELECT codigoBarras FROM clientes WHERE ID = ?", id));

        // On the active tab the habilitar item disables the client; on the inactive tab habilitar2
        // enables it again.
        menuDeFila(lista(activos), 0, 0, R.id.habilitar);
        esperaFila(() -> lista(inactivos), "Guadalupe Ruiz Pérez");
        assertEquals("0", uno("SELECT Activo FROM clientes WHERE ID = ?", id));
        esperaFila(() -> lista(activos), "Sin clientes activos");
        menuDeFila(lista(inactivos), 0, 0, R.id.habilitar2);
        esperaFila(() -> lista(activos), "Guadalupe Ruiz Pérez");
        assertEquals("1", uno("SELECT Activo FROM clientes WHERE ID = ?", id));

        clientes.findViewById(R.id.btns).performClick();
        ((EditText) clientes.findViewById(R.id.txt_buscar)).setText("lupita");
        clientes.findViewById(R.id.btns).performClick();
        // The row is matched by its RFC, which shows the search result carries the client's full
        // row.
        waitFor("the search", () -> filas(lista(activos)).size() == 1 && filas(lista(activos)).get(0).contains("RUPG800101AB1"));
        ((EditText) clientes.findViewById(R.id.txt_buscar)).setText("martillo");
        clientes.findViewById(R.id.btns).performClick();
        clientes.findViewById(R.id.btns).performClick();
        // A text that matches no client leaves the active tab with its empty notice.
        esperaFila(() -> lista(activos), "Sin clientes activos");
    }

    @Test
    public void enablingActsOnTheTappedClientWhenTheListReloadsBeforeTheChoice() throws Exception {
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        for (String nombre : new String[]{"Ana Uno", "Beto Dos", "Carla Tres"}) {
            // Three inactive clients are inserted directly, so they appear only on the inactive
            // tab.
            Backend.update("INSERT INTO clientes (basedatos, Nombre, Activo) VALUES (?, ?, '0')",
                    menu.getIntent().getStringExtra("basedatos"), nombre);
        }
        Admin_Clientes clientes = abrir(menu, R.id.clientes);
        ViewInactivosCFragment inactivos = fragmento(clientes, ViewInactivosCFragment.class);
        esperaFila(() -> lista(inactivos), "Carla Tres");

        // Ana is enabled, and Beto's row is tapped before the list comes back without Ana
        filas(lista(inactivos));
        lista(inactivos).findViewHolderForAdapterPosition(0).itemView.performClick();
        PopupMenu ana = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(ana).getOnMenuItemClickListener().onMenuItemClick(ana.getMenu().findItem(R.id.habilitar2));
        // Beto is tapped at position 1 while the list still shows Ana, before the reload that
        // follows enabling her.
        lista(inactivos).findViewHolderForAdapterPosition(1).itemView.performClick();
        PopupMenu beto = ShadowPopupMenu.getLatestPopupMenu();
        waitFor("the list without Ana", () -> filas(lista(inactivos)).size() == 2
                && filas(lista(inactivos)).stream().noneMatch(f -> f.contains("Ana Uno")));
        // After the reload, position 1 holds Carla, so enabling through Beto's older popup must
        // still act on Beto.
        shadowOf(beto).getOnMenuItemClickListener().onMenuItemClick(beto.getMenu().findItem(R.id.habilitar2));
        waitFor("the list without Beto", () -> filas(lista(inactivos)).size() == 1);
        assertEquals("1", uno("SELECT Activo FROM clientes WHERE Nombre = 'Beto Dos'"));
        assertEquals("0", uno("SELECT Activo FROM clientes WHERE Nombre = 'Carla Tres'"));
    }
}
