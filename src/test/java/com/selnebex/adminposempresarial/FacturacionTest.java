/*
 * Tests invoicing a ticket end to end, from the ticket list to the invoice's downloaded files. The
 * ticket's menu opens the invoice screen for the sale's client, and the lines are edited in a cart
 * screen. Stamping stores the invoice and shows its UUID, and the next folio is loaded for the
 * following invoice. The edited lines are held in a static list on Facturar, which is why the
 * cart's edits can be read straight from it. The ticket list is then reopened to check the
 * invoiced mark and to fetch the PDF and XML.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.VentasDatos.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.Facturacion.Carrito_Productos;
import com.selnebex.adminposempresarial.Facturacion.Facturar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.Backend;

/** Invoicing a ticket: issuer and client data, the lines edited, stamped by the invoicing service, its files fetched. */
public class FacturacionTest extends AppTest {

    /**
     * Builds the ticket list for user ana and waits until the counter shows the expected number
     * and the list holds at least one folio.
     */
    static Imprimir_ticket tickets(String bd, int cuantos) {
        Imprimir_ticket t = Robolectric.buildActivity(Imprimir_ticket.class, pantalla(Imprimir_ticket.class, "ana", bd)).setup().get();
        esperar("the tickets", () -> text(t.getWindow().getDecorView(), R.id.ContadorTickets).equals(String.valueOf(cuantos))
                && !folios(t.findViewById(R.id.lvDispositivos)).isEmpty());
        return t;
    }

    @Test
    public void invoicesATicketWithAnEditedLineThenTheTicketIsInvoicedAndItsFilesFetched() throws Exception {
        String bd = negocio("ana");
        empresa(bd);
        int arroz = producto(bd, "750100", "Arroz 1kg", 29, 10);
        int luna = cliente(bd, "Ferreteria Luna", "Coyoacan", 0);
        int folio = venta(bd, "ana", luna, false, arroz, 2);

        Imprimir_ticket t = tickets(bd, 1);
        RecyclerView lista = t.findViewById(R.id.lvDispositivos);
        tarjeta(lista, 0).performClick();
        menu(R.id.Facturar_menu);
        // The confirming dialog has to be accepted before the invoice screen starts; abierta then
        // reads the started intent.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent abre = abierta(t, Facturar.class);
        // The sale's client is passed on as a string extra.
        assertEquals(String.valueOf(luna), abre.getStringExtra("clienteid"));

        Facturar f = Robolectric.buildActivity(Facturar.class, abre).setup().get();
        View v = f.getWindow().getDecorView();
        // The wait covers three loads that finish separately: the next folio, the client's tax ID
        // and the sale's single line.
        esperar("the issuer, the lines and the client", () -> text(v, R.id.edt_Folio).equals("7")
                && text(v, R.id.edtRFCReceptor).equals("COPA800101AB1") && Facturar.modelo_productos_ventas.size() == 1);
        assertTrue(text(v, R.id.tvEmisor).contains("Abarrotes Ana SA de CV"));
        // The ticket total is 2 × 29 = 58, the same total stored for the invoice below, so the
        // 8.00 IVA is part of it, not added on top.
        assertEquals("IVA: $8.00", text(v, R.id.tvIVA));

        // the line gets another SAT product key and unit
        f.findViewById(R.id.btnProductos).performClick();
        Carrito_Productos carrito = Robolectric.buildActivity(Carrito_Productos.class, abierta(f, Carrito_Productos.class)).setup().get();
        tarjeta(carrito.findViewById(R.id.lista_productos), 0).performClick();
        menu(R.id.modificar_menu);
        // The tag has two spaces and must match the one the cart uses exactly.
        DialogFragment linea = (DialogFragment) carrito.getSupportFragmentManager().findFragmentByTag("My  Fragment");
        View d = linea.getDialog().getWindow().getDecorView();
        Spinner unidades = d.findViewById(R.id.claveunidadmedida);
        // The unit spinner fills asynchronously; choosing position 2 before its 5 entries arrive
        // would pick nothing.
        esperar("the SAT units", () -> unidades.getAdapter() != null && unidades.getAdapter().getCount() == 5);
        teclear(d, R.id.edtclaveproducto, "50161814");
        unidades.setSelection(2);
        d.findViewById(R.id.guardar).performClick();
        // The edit is read back from the shared static list, proving the dialog saved into the
        // lines Facturar will send.
        assertEquals("50161814 KGM", Facturar.modelo_productos_ventas.get(0).getClaveProdServ() + " "
                + Facturar.modelo_productos_ventas.get(0).getClaveUnidad());
        // a rotation with the edit dialog open: made again without its line, the dialog closes
        tarjeta(carrito.findViewById(R.id.lista_productos), 0).performClick();
        menu(R.id.modificar_menu);
        carrito.recreate();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The cart is closed so the invoice screen is the one acting for the rest of the test.
        carrito.finish();

        f.findViewById(R.id.btnFacturar).performClick();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Stamping goes through the service, so the test waits for the result dialog to be
        // attached before reading it.
        esperar("the stamped invoice", () -> f.getSupportFragmentManager().findFragmentByTag("Dialog Facturar") != null);
        idle();
        DialogFragment hecho = (DialogFragment) f.getSupportFragmentManager().findFragmentByTag("Dialog Facturar");
        String uuid = Backend.one("SELECT UUID FROM vta_facturas WHERE Venta = ?", folio);
        assertTrue(text(hecho.getDialog().getWindow().getDecorView(), R.id.resultado).contains(uuid));
        // Series, folio, client tax ID and the 58.00 total are checked together in one
        // concatenated row.
        assertEquals("A 7 COPA800101AB1 58.00", Backend.one("SELECT Serie || ' ' || Folio || ' ' || RFCReceptor || ' ' || Total"
                + " FROM vta_facturas WHERE Venta = ?", folio));
        hecho.getDialog().findViewById(R.id.agregar).performClick();
        // Adding from the result dialog reloads the screen, and the folio moves from 7 to 8.
        esperar("the next folio", () -> text(v, R.id.edt_Folio).equals("8") && text(v, R.id.edt_timbres).equals("2"));

        // the ticket is now marked invoiced, and the invoice's PDF and XML come down
        Imprimir_ticket otra = tickets(bd, 1);
        View tarjeta = tarjeta(otra.findViewById(R.id.lvDispositivos), 0);
        // The reopened list marks the ticket as invoiced on its card.
        assertEquals(View.VISIBLE, tarjeta.findViewById(R.id.facturado).getVisibility());
        tarjeta.performClick();
        menu(R.id.Imprimir_Factura_menu);
        File pdf = pdf(otra);
        // a finished download is copied to the Downloads folder (the PDF is also opened)
        File xml = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "AdminWall Negocios/Facturas/" + pdf.getName().replaceAll("pdf$", "xml"));
        // The XML name is the PDF's name with its extension swapped, in the app's invoices folder;
        // its arrival is polled since the download runs in the background.
        esperar("the XML", xml::exists);
        assertTrue(new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8).contains("UUID=\"" + uuid + "\""));
    }
}
