/*
 * A Robolectric test that seeds a business, two products and two sales through VentasDatos
 * helpers, then drives the cancellations screen. It searches by folio, opens the sale's PDF ticket
 * and cancels it from the card menu. Finally it checks the backend tables and the stock.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.VentasDatos.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Backend;

/** Cancelling a sale: found by folio, its lines taken out of the sales and their stock returned. */
public class CancelacionesTest extends AppTest {

    @Test
    public void cancelsASaleFoundByFolioReturningItsStock() throws Exception {
        String bd = negocio("ana");
        empresa(bd);
        int arroz = producto(bd, "750100", "Arroz 1kg", 30, 10);
        int frijol = producto(bd, "750200", "Frijol 1kg", 40, 10);
        int otra = venta(bd, "ana", 0, false, arroz, 1);
        // folio is the later sale, holding two arroz and one frijol, while otra holds one arroz
        // and must survive the cancellation.
        int folio = venta(bd, "ana", 0, false, arroz, 2, frijol, 1);

        Cancelaciones c = Robolectric.buildActivity(Cancelaciones.class, pantalla(Cancelaciones.class, "ana", bd)).setup().get();
        RecyclerView lista = c.findViewById(R.id.folios);
        // The later sale lists first, so the full list reads folio then otra.
        esperar("the sales", () -> folios(lista).equals(folio + " " + otra));
        c.findViewById(R.id.btnsearch).performClick();
        // The folio is typed between two presses of the search button, and the wait then expects
        // the list to hold only that sale.
        teclear(c.getWindow().getDecorView(), R.id.txtFind, String.valueOf(folio));
        c.findViewById(R.id.btnsearch).performClick();
        esperar("the sale by folio", () -> folios(lista).equals(String.valueOf(folio)));

        tarjeta(lista, 0).performClick();
        menu(R.id.Detalles_menu);
        assertTrue(pdf(c).getName().endsWith("Ticket_" + folio + ".pdf"));

        tarjeta(lista, 0).performClick();
        menu(R.id.Cancelar_menu);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        esperar("the cancellation", () -> ("Venta " + folio + " cancelada").equals(toast()));
        esperar("the sales left", () -> folios(lista).equals(String.valueOf(otra)));
        // The sale row stays with Liquidada set to 3, while its detail lines move to
        // vta_cancelados.
        assertEquals("3", Backend.one("SELECT Liquidada FROM ventas WHERE ID = ?", folio));
        assertEquals("0", Backend.one("SELECT COUNT(*) FROM ventas_detalles WHERE Venta = ?", folio));
        assertEquals("Arroz 1kg 2.0000, Frijol 1kg 1.0000", Backend.one("SELECT LISTAGG(Descripcion || ' ' || Cantidad, ', ')"
                + " WITHIN GROUP (ORDER BY ID) FROM vta_cancelados WHERE Venta = ?", folio));
        // The expected 9 and 10 match products starting at 10 with each sale taking its
        // quantities: arroz 10-1-2+2 = 9, frijol 10-1+1 = 10.
        assertEquals(9.0, existencia(arroz), 0);
        assertEquals(10.0, existencia(frijol), 0);
    }

}
