/*
 * Seeds two credit sales to clients in different cities and four payments on them, one of those
 * twelve days old. The payments report is then checked two ways: the range tab gives a PDF of one
 * user's payments between two dates, and the tickets tab lists the latest payments, narrows them
 * by city and then client, and reprints the chosen one to a captured printer stream. The second
 * test switches to another client and prints before that client's list arrives. It expects the
 * receipt of the row still on screen.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.ReportesDatos.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.Reporte_Abonos.Reporte_Abonos;
import com.selnebex.adminposempresarial.Reporte_Abonos.Reporte_Abonos_Cliente;
import com.selnebex.adminposempresarial.Reporte_Abonos.Tickets_Abonos;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReporteAbonosTest extends AppTest {
    @Test
    public void paymentsOfAUserInARangeAsPdfAndAClientsReceiptReprinted() throws Exception {
        Admin_Menu menu = dueno("ana");
        String bd = bd(menu);
        long pan = producto(bd, "750100", "Pan", 10, 30, 50, null, null, null);
        long sol = cliente(bd, "Papeleria Sol", "Puebla"), luna = cliente(bd, "Tienda Luna", "Cholula");
        long deSol = venta(bd, "ana", hace(200), "10", null, sol, pan, "Pan", 10, 30);
        long deLuna = venta(bd, "ana", hace(190), "10", null, luna, pan, "Pan", 5, 30);
        // Twelve days back, so today's range leaves this 33 out while the tickets tab still lists
        // it.
        abono(bd, "ana", deSol, 33, 11, "", hace(12 * 24 * 60));
        abono(bd, "ana", deSol, 50, 11, "", hace(40));
        abono(bd, "ana", deLuna, 40, 14, "", hace(30));
        // Code 12 with a reference is printed on the receipt as a bank transfer followed by that
        // reference.
        abono(bd, "ana", deSol, 70, 12, "SPEI-1", hace(20));
        ByteArrayOutputStream impresora = impresora();
        // Both range fields get today as yyyyMMdd, so only the three payments made minutes ago
        // fall inside.
        String hoy = new SimpleDateFormat("yyyyMMdd").format(new Date());

        Reporte_Abonos abonos = abrir(menu, R.id.nav_reportes_Abonos, Reporte_Abonos.class);
        View rango = pestana(abonos, Reporte_Abonos_Cliente.class);
        Spinner usuarios = rango.findViewById(R.id.usuarios);
        // The report reads the chosen user, so generation waits until the spinner holds its one
        // user.
        waitFor("the users", () -> usuarios.getAdapter() != null && usuarios.getAdapter().getCount() == 1);
        ((EditText) rango.findViewById(R.id.fechai)).setText(hoy);
        ((EditText) rango.findViewById(R.id.fechaf)).setText(hoy);
        String reporte = pdf(abonos, () -> rango.findViewById(R.id.Generar_R).performClick());
        assertTrue(reporte, reporte.contains("50.00") && reporte.contains("40.00") && reporte.contains("70.00"));
        assertTrue(reporte.contains("Papeleria Sol") && reporte.contains("Tienda Luna") && reporte.contains("SPEI-1"));
        // 33.00 is the payment from twelve days ago, outside today's range.
        assertFalse(reporte.contains("33.00"));

        // the latest payments first; then the city and the client narrow the list
        View tickets = pestana(abonos, Tickets_Abonos.class);
        RecyclerView lista = tickets.findViewById(R.id.folios_lista_abonos);
        // Four rows means every seeded payment, the old one included, before any filter applies.
        waitFor("the latest payments", () -> lista.getAdapter().getItemCount() == 4);
        Spinner ciudad = tickets.findViewById(R.id.ciudad);
        waitFor("the cities", () -> ciudad.getAdapter() != null && ciudad.getAdapter().getCount() == 3);
        // Index 2 is Puebla, Sol's city; Luna is in Cholula.
        assertEquals("Puebla", ciudad.getAdapter().getItem(2));
        escoger(ciudad, 2);
        Spinner clientes = tickets.findViewById(R.id.clientes);
        waitFor("the clients of Puebla", () -> clientes.getAdapter() != null && clientes.getAdapter().getCount() == 1);
        // Puebla has only Sol, so the list drops to Sol's three payments of 33, 50 and 70.
        waitFor("Sol's payments", () -> lista.getAdapter().getItemCount() == 3);
        // Row 0 is Sol's newest payment, the 70 by transfer twenty minutes ago, which the receipt
        // checks below expect.
        tocar(lista, 0);
        elegir(R.id.Imprimir_menu);
        // The printer stream is checked until the line with the attending user appears; the full
        // receipt is read only after that.
        waitFor("the receipt", () -> impreso(impresora).contains("Atendido por:ana"));
        String recibo = impreso(impresora);
        // The receipt's folio is the id of the credit sale, not of the payment.
        assertTrue(recibo, recibo.contains("Comprobante de abono") && recibo.contains("Folio:" + deSol)
                && recibo.contains("Importe: $70.00") && recibo.contains("Forma de Pago:Transaccion bancaria")
                && recibo.contains("Referencia:SPEI-1") && recibo.contains("Cliente:Papeleria Sol"));
    }

    @Test
    public void aReceiptTappedWhileTheNextClientsPaymentsLoadIsPrintedAsShown() throws Exception {
        Admin_Menu menu = dueno("ana");
        String bd = bd(menu);
        long pan = producto(bd, "750100", "Pan", 10, 30, 50, null, null, null);
        // Both clients are in Puebla, so picking the city leaves two clients, Luna first.
        long luna = cliente(bd, "Luna", "Puebla"), sol = cliente(bd, "Sol", "Puebla");
        abono(bd, "ana", venta(bd, "ana", hace(200), "10", null, luna, pan, "Pan", 5, 30), 40, 11, "", hace(30));
        abono(bd, "ana", venta(bd, "ana", hace(190), "10", null, sol, pan, "Pan", 10, 30), 70, 12, "SPEI-1", hace(20));
        ByteArrayOutputStream impresora = impresora();

        Reporte_Abonos abonos = abrir(menu, R.id.nav_reportes_Abonos, Reporte_Abonos.class);
        View tickets = pestana(abonos, Tickets_Abonos.class);
        RecyclerView lista = tickets.findViewById(R.id.folios_lista_abonos);
        Spinner ciudad = tickets.findViewById(R.id.ciudad);
        waitFor("the latest payments", () -> lista.getAdapter().getItemCount() == 2);
        // Two entries, with Puebla at index 1.
        waitFor("the cities", () -> ciudad.getAdapter() != null && ciudad.getAdapter().getCount() == 2);
        escoger(ciudad, 1);
        Spinner clientes = tickets.findViewById(R.id.clientes);
        waitFor("the clients of Puebla", () -> clientes.getAdapter() != null && clientes.getAdapter().getCount() == 2);
        // With Puebla picked, Luna comes selected first and her single payment of 40 is listed.
        waitFor("Luna's payment", () -> lista.getAdapter().getItemCount() == 1);
        tocar(lista, 0);
        // then the next client is picked and the shown receipt printed before Sol's payments come
        clientes.setSelection(1);
        lista.findViewHolderForAdapterPosition(0).itemView.performClick();
        elegir(R.id.Imprimir_menu);
        waitFor("the receipt", () -> impreso(impresora).contains("Atendido por:ana"));
        // The receipt must match the row as shown, Luna's 40, not Sol's 70 from the new selection.
        assertTrue(impreso(impresora), impreso(impresora).contains("Importe: $40.00") && impreso(impresora).contains("Cliente:Luna"));
    }
}
