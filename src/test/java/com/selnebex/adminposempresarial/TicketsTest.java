/*
 * Drives the ticket list screen against the backend with three sales and checks each filter by the
 * counter and the folios listed. The client spinner narrows to one client and goes back to all, a
 * date range must be chosen before a query runs, and a folio search finds one ticket. Tapping a
 * ticket card opens a menu whose three entries reprint it, write its PDF or open it on its own
 * screen. The reprint is read back from the stream impresora() returned.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.VentasDatos.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;

import backend.Backend;

/** Sales tickets: the list by client, dates and folio; reprint, ticket PDF and the ticket on screen. */
public class TicketsTest extends AppTest {


    @Test
    public void listsTicketsByClientDatesAndFolioThenReprintsMakesThePdfAndShowsOne() throws Exception {
        // Three sales of the same rice: a cash one later moved into January, one on credit to the
        // client, and one cash sale of 3 units today, whose total is 3 × 30 = 90.00.
        String bd = negocio("ana");
        empresa(bd);
        int arroz = producto(bd, "750100", "Arroz 1kg", 30, 10);
        int luna = cliente(bd, "Ferreteria Luna", "Coyoacan", 500);
        int enero = venta(bd, "ana", 0, false, arroz, 2);
        int fiado = venta(bd, "ana", luna, true, arroz, 1);
        int hoy = venta(bd, "ana", 0, false, arroz, 3);
        // Redating this single sale makes it the only one inside the January range queried below.
        Backend.update("UPDATE ventas SET Fecha = TIMESTAMP '2024-01-10 10:00:00' WHERE ID = ?", enero);
        ByteArrayOutputStream papel = impresora();

        Imprimir_ticket t = Robolectric.buildActivity(Imprimir_ticket.class, pantalla(Imprimir_ticket.class, "ana", bd)).setup().get();
        TextView contador = t.findViewById(R.id.ContadorTickets);
        RecyclerView lista = t.findViewById(R.id.lvDispositivos);
        esperar("the tickets", () -> "3".equals(contador.getText().toString()));

        ((Spinner) t.findViewById(R.id.clientes)).setSelection(1);
        esperar("the client's tickets", () -> "1".equals(contador.getText().toString()));
        assertEquals(String.valueOf(fiado), text(tarjeta(lista, 0), R.id.folioid1));
        assertEquals("Credito", text(tarjeta(lista, 0), R.id.formapago));

        ((Spinner) t.findViewById(R.id.clientes)).setSelection(0);
        esperar("all the tickets", () -> "3".equals(contador.getText().toString()));
        // Pressing query before any date is set is refused with a toast, and the list is not
        // changed.
        tap(t.findViewById(R.id.consultar)); // no dates picked yet
        assertEquals("Seleccione una fecha", toast());
        ((TextView) t.findViewById(R.id.FechaInicial)).setText(" 2024/01/01 00:00 ");
        ((TextView) t.findViewById(R.id.FechaFinal)).setText(" 2024/01/31 23:59 ");
        t.findViewById(R.id.consultar).performClick();
        esperar("January's tickets", () -> folios(lista).equals(String.valueOf(enero)));

        // The first tap on the search button shows the search field; the second one runs the
        // search for the folio typed.
        t.findViewById(R.id.btns).performClick();
        teclear(t.getWindow().getDecorView(), R.id.txt_buscar, String.valueOf(hoy));
        t.findViewById(R.id.btns).performClick();
        esperar("the ticket by folio", () -> folios(lista).equals(String.valueOf(hoy)));
        assertEquals("1", contador.getText().toString());

        // Each menu choice below starts from a fresh tap on the one card left, since a tap opens
        // the menu again.
        tarjeta(lista, 0).performClick();
        menu(R.id.Imprimir_menu);
        esperar("the reprinted ticket", () -> impreso(papel).contains("Atendido por: ana"));
        // The reprint lists the quantity and name on one line and the cash paid, 90.00, as 3 units
        // at 30.
        assertTrue(impreso(papel), impreso(papel).contains("3       Arroz 1kg") && impreso(papel).contains("Efectivo: 90.00"));

        tarjeta(lista, 0).performClick();
        menu(R.id.Detalles_menu);
        assertTrue(pdf(t).getName().endsWith("Ticket_" + hoy + ".pdf"));

        tarjeta(lista, 0).performClick();
        menu(R.id.Ver_menu);
        // The screen for one ticket is built from the intent the list started, as a user would
        // reach it.
        DetallesImprimirTicket detalle = Robolectric.buildActivity(DetallesImprimirTicket.class,
                abierta(t, DetallesImprimirTicket.class)).setup().get();
        esperar("the ticket on screen", () -> text(detalle.getWindow().getDecorView(), R.id.txtTotalI).contains("90.00"));
        assertTrue(text(detalle.getWindow().getDecorView(), R.id.txtEmpresaI).contains("Abarrotes Ana SA de CV"));
        assertTrue(text(detalle.getWindow().getDecorView(), R.id.descripciontv).contains("Arroz 1kg"));
    }
}
