/*
 * Checks the cash-cut reports reached from the sales-report menu entry. An open cut's ticket is
 * printed to a captured stream, with funds, sales per payment method, payments, withdrawals and
 * expenses. A business with no cuts gets a toast. A closed cut's PDF shows each section. Amounts
 * come from seeded rows, so each printed figure traces back to the data.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.ReportesDatos.*;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

public class ReporteCorteCajaTest extends AppTest {

    @Test
    public void cutOfTheOpenRegisterIsPrintedWithFundsSalesPerMethodWithdrawalsAndExpenses() throws Exception {
        Admin_Menu menu = dueno("ana");
        String bd = bd(menu);
        long pan = producto(bd, "750100", "Pan", 10, 30, 50, null, null, null);
        long leche = producto(bd, "750200", "Leche", 15, 25, 50, null, null, null);
        long sol = cliente(bd, "Papeleria Sol", "Puebla");
        // An open cut (no end) started an hour ago with a 500 fund; with the 100 added next, the
        // ticket shows 600 as initial funds.
        corte(bd, "ana", hace(60), null, 500, null);
        fondo(bd, "ana", 100, "Cambio", hace(50));
        // Cash sale of 2 × 30 = 60.
        venta(bd, "ana", hace(40), "11", "11", null, pan, "Pan", 2, 30);
        // Debit card sale of 4 × 25 = 100.
        venta(bd, "ana", hace(35), "11", "14", null, leche, "Leche", 4, 25);
        // On credit to Sol, 5 × 30 = 150; the cash payment of 50 on it adds to the cash left in
        // the register.
        long fiado = venta(bd, "ana", hace(30), "10", null, sol, pan, "Pan", 5, 30);
        abono(bd, "ana", fiado, 50, 11, "", hace(20));
        retiro(bd, "ana", 20, "Deposito banco", hace(15));
        gasto(bd, "ana", 30, "Recibo", "Luz", hace(10));
        // another cashier's sale is not in ana's cut
        venta(bd, "beto", hace(25), "11", "11", null, pan, "Pan", 9, 30);
        ByteArrayOutputStream impresora = impresora();

        ReporteVentas cortes = abrir(menu, R.id.nav_reportes_ventas, ReporteVentas.class);
        RecyclerView lista = cortes.findViewById(R.id.cortes);
        waitFor("the cuts", () -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == 1);
        tocar(lista, 0);
        elegir(R.id.ticket);
        // Printing starts only once the confirmation dialog is accepted.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);

        // Waits for the last section's total before reading any of the cut's figures.
        waitFor("the printed cut", () -> impreso(impresora).contains("Total: 150.00"));
        // Runs of spaces are collapsed so the checks do not depend on column padding.
        String ticket = impreso(impresora).replaceAll(" +", " ");
        // the open cut runs to now
        assertTrue(ticket, ticket.matches("(?s).*\nAl \\d{8} \\d\\d:\\d\\d:\\d\\d\n.*"));
        assertTrue(ticket, ticket.contains("Fondos Inicial: \n600.00"));
        assertTrue(ticket, ticket.contains("Ventas en efectivo: \n60.00"));
        assertTrue(ticket, ticket.contains("Ventas con tarjeta de debito: \n100.00"));
        assertTrue(ticket, ticket.contains("Ventas a credito: \n150.00"));
        assertTrue(ticket, ticket.contains("Abonos en efectivo: \n50.00"));
        assertTrue(ticket, ticket.contains("Retiros: \n20.00"));
        assertTrue(ticket, ticket.contains("Gastos: \n30.00"));
        // 600 + 60 + 50 - 20 - 30
        assertTrue(ticket, ticket.contains("Efectivo restante en caja: \n660.00"));
        assertTrue(ticket, ticket.contains("Total en tarjetas: \n100.00"));
        // the products sold: cash (2 bread, 4 milk: 160), on credit (5 bread: 150)
        assertTrue(ticket, ticket.contains("Total: 160.00"));
        assertTrue(ticket, ticket.contains("Total: 150.00"));
    }

    @Test
    public void aBusinessWithoutCutsIsToldSo() throws Exception {
        Admin_Menu menu = dueno("ana");
        abrir(menu, R.id.nav_reportes_ventas, ReporteVentas.class);
        // With no seeded cut, opening the screen gives only this toast.
        waitFor("the message", () -> "No tiene cortes cerrados".equals(toast()));
    }

    @Test
    public void aClosedCutsDetailedReportIsAPdfWithEverySection() throws Exception {
        Admin_Menu menu = dueno("ana");
        String bd = bd(menu);
        long pan = producto(bd, "750100", "Pan", 10, 30, 50, null, null, null);
        long leche = producto(bd, "750200", "Leche", 15, 25, 50, null, null, null);
        long sol = cliente(bd, "Papeleria Sol", "Puebla");
        // A closed cut from two hours to ten minutes ago, with a 300 fund and 500 handed in.
        corte(bd, "ana", hace(120), hace(10), 300, 500.0);
        long vendida = venta(bd, "ana", hace(110), "11", "11", sol, pan, "Pan", 2, 30);
        // One of the two loaves comes back, so 30 is taken off the cash left.
        devolucion(bd, vendida, pan, 1, 30, "ana", hace(100));
        long cancelada = venta(bd, "ana", hace(90), "11", "11", null, leche, "Leche", 1, 25);
        // Cancelled, so its 25 stays out of the cash and client totals and appears only under
        // cancellations.
        cancelar(cancelada, hace(85));
        long fiado = venta(bd, "ana", hace(80), "10", null, sol, leche, "Leche", 4, 25);
        abono(bd, "ana", fiado, 40, 12, "SPEI-9", hace(70));
        retiro(bd, "ana", 20, "Banco", hace(60));
        fondo(bd, "ana", 50, "Cambio", hace(50));
        gasto(bd, "ana", 15, "Recibo", "Luz", hace(40));

        ReporteVentas cortes = abrir(menu, R.id.nav_reportes_ventas, ReporteVentas.class);
        RecyclerView lista = cortes.findViewById(R.id.cortes);
        waitFor("the cuts", () -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == 1);
        tocar(lista, 0);
        elegir(R.id.pdf);
        String reporte = pdf(cortes, () -> pressDialogButton(DialogInterface.BUTTON_POSITIVE));
        // 300 + 50 funds, 60 cash sales, less 20 withdrawn, 15 spent, 30 returned
        assertTrue(reporte, reporte.contains("Efectivo restante en caja: 345.00") && reporte.contains("Efectivo entregado: 500.00"));
        // Sol's 160 is the 60 cash sale plus the 100 on credit; the cancelled milk had no client.
        assertTrue(reporte.contains("Ventas por clientes") && reporte.contains("Papeleria Sol 160.00"));
        // A return line reads folio, quantity, price and product.
        assertTrue(reporte.contains("Devoluciones") && reporte.contains(vendida + " 1.00 30.00 Pan"));
        // A payment line reads the credit sale's folio, the amount, the client and the method, and
        // the reference appears too.
        assertTrue(reporte.contains(fiado + " 40.00 Papeleria Sol transaccion") && reporte.contains("SPEI-9"));
        assertTrue(reporte.contains("Retiros") && reporte.contains("Banco") && reporte.contains("Cambio"));
        assertTrue(reporte.contains("Cancelaciones") && reporte.contains("Folio: " + cancelada));
        assertTrue(reporte.contains("Gastos") && reporte.contains("Recibo Luz"));
    }
}
