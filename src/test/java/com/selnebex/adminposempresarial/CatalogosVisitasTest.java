/*
 * Checks that scanning a client's code on the visits screen registers a visit that then shows in
 * the list. A client with a known barcode is inserted, the register tab is opened, and the
 * reader's beep is turned off. lee then feeds the scanner view decode results the way the camera
 * decoder would. An unknown code is reported and accepting it registers nothing; the known code
 * fills the client's card and registers the visit under the user. A refresh of the list then shows
 * that visit as its only row.
 */
package com.selnebex.adminposempresarial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.selnebex.adminposempresarial.Fragment_Visitas.Registrarvisita;

import org.junit.Test;

import java.lang.reflect.Field;

import backend.Backend;

public class CatalogosVisitasTest extends CatalogosTest {

    /** What the camera's decoder does when it reads a QR code: it hands the text to the scanner view. */
    static void lee(View escaner, String codigo) throws ReflectiveOperationException {
        // The message is posted to the scanner view's private resultHandler with the
        // decode-succeeded code, carrying a QR-format result with no raw bytes or points. idle()
        // then delivers it on the main looper.
        BarcodeView vista = ((DecoratedBarcodeView) escaner).getBarcodeView();
        Field f = BarcodeView.class.getDeclaredField("resultHandler");
        f.setAccessible(true);
        ((Handler) f.get(vista)).obtainMessage(com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(codigo, null, null, BarcodeFormat.QR_CODE), null)).sendToTarget();
        idle();
    }

    @Test
    public void aVisitRegisteredByTheClientsCodeShowsInTheList() throws Exception {
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        String bd = menu.getIntent().getStringExtra("basedatos");
        // codigoBarras 'C-0042' is the code the scan must match.
        Backend.update("INSERT INTO clientes (basedatos, Alias, Nombre, Telefono, Correo, codigoBarras) VALUES"
                + " (?, 'Lupita', 'Guadalupe Ruiz', '3312345678', 'lupita@correo.mx', 'C-0042')", bd);
        visitas pantalla = abrir(menu, R.id.visitas1);
        RecyclerView lista = pantalla.findViewById(R.id.lista_Visitas);
        ((ViewPager) pantalla.findViewById(R.id.viewpager1)).setCurrentItem(1);
        idle();
        Registrarvisita fragmento = (Registrarvisita) pantalla.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Registrarvisita).findFirst().get();
        View registrar = fragmento.getView();
        // Robolectric's media player plays no sound file it was not told about: the reader's beep is turned off.
        Field beep = Registrarvisita.class.getDeclaredField("beepManager");
        beep.setAccessible(true);
        ((BeepManager) beep.get(fragmento)).setBeepEnabled(false);

        // A code no client carries shows the not-found message instead of a client's card.
        lee(registrar.findViewById(R.id.barcodeScanner), "C-9999");
        waitFor("the unknown code", () -> text(registrar, R.id.proveedoresvacios).equals("No existe el cliente, escanee de nuevo"));
        // accepting the unknown code only starts scanning again: no visit was registered
        registrar.findViewById(R.id.aceptar).performClick();
        // The scanner only restarts, so no registration toast appears.
        assertNotEquals("Visita registrada", toast());
        lee(registrar.findViewById(R.id.barcodeScanner), "C-0042");
        waitFor("the client", () -> text(registrar, R.id.nombrecompleto).equals("Guadalupe Ruiz"));
        assertEquals(View.VISIBLE, registrar.findViewById(R.id.vitsta_registrar).getVisibility());
        assertEquals("Lupita", text(registrar, R.id.imprimirnombre));
        // The visit's timestamp is shown as year-month-day hours:minutes:seconds.
        assertTrue(text(registrar, R.id.fecha).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        registrar.findViewById(R.id.aceptar).performClick();
        assertEquals("Visita registrada", toast());
        // The visit is linked to the client's ID and records the user who registered it.
        assertEquals("ana", uno("SELECT v.Usuario FROM visitas_clientes v JOIN clientes c ON c.ID = v.Cliente WHERE c.Alias = 'Lupita'"));

        // The list shows the new visit only after its refresh listener runs.
        refresca(pantalla.getWindow().getDecorView(), R.id.refrescarvisitas);
        esperaFila(() -> lista, "Guadalupe Ruiz");
        assertEquals(1, filas(lista).size());
        // The visit's row shows the user who registered it.
        assertTrue(filas(lista).get(0).contains("ana"));
    }
}
