/*
 * Seeds four sales, one of them cancelled, and checks the top-sellers ranking by quantity and then
 * by amount, both in the on-screen list and in the PDF. lugar returns the text of one ranking
 * entry.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.ReportesDatos.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

public class ReporteTopVentasTest extends AppTest {

    static String lugar(ListView lista, int i) {
        return lista.getAdapter().getItem(i).toString();
    }

    @Test
    public void bestSellersOfTheMonthByQuantityAndByAmountAsListAndPdf() throws Exception {
        Admin_Menu menu = dueno("ana");
        String bd = bd(menu);
        long pan = producto(bd, "750100", "Pan", 10, 30, 50, null, null, null);
        long leche = producto(bd, "750200", "Leche", 15, 25, 50, null, null, null);
        long queso = producto(bd, "750300", "Queso", 40, 70, 50, null, null, null);
        venta(bd, "ana", hace(90), "11", "11", null, pan, "Pan", 2, 30, leche, "Leche", 3, 25);
        venta(bd, "ana", hace(80), "10", null, null, pan, "Pan", 3, 30, queso, "Queso", 3, 70);
        venta(bd, "ana", hace(70), "11", "11", null, leche, "Leche", 5, 25);
        // The cancelled sale of 10 Queso is left out. Quantities are Leche 3+5=8, Pan 2+3=5 and
        // Queso 3, and amounts are 200, 150 and 210. Leche's two tickets come from two separate
        // sales.
        cancelar(venta(bd, "ana", hace(60), "11", "11", null, queso, "Queso", 10, 70), hace(50));

        Top_ventas top = abrir(menu, R.id.nav_top_ventas, Top_ventas.class);
        ListView lista = top.findViewById(R.id.listaTopVentas);
        top.findViewById(R.id.btnGenerarTop).performClick();
        waitFor("the ranking", () -> lista.getAdapter().getCount() == 3);
        assertTrue(lugar(lista, 0), lugar(lista, 0).startsWith("1. Leche\nCantidad: 8.00   Importe: $200.00   Tickets: 2"));
        assertTrue(lugar(lista, 1).startsWith("2. Pan\nCantidad: 5.00   Importe: $150.00"));

        // Position 1 orders by amount: Queso at 210 ranks ahead of Leche at 200 and Pan at 150,
        // and there are still three entries.
        escoger((Spinner) top.findViewById(R.id.spinnerOrdenTop), 1);
        assertTrue(lugar(lista, 0), lugar(lista, 0).startsWith("1. Queso\nCantidad: 3.00   Importe: $210.00"));
        assertEquals(3, lista.getAdapter().getCount());
        String reporte = pdf(top, () -> top.findViewById(R.id.btnPdfTop).performClick());
        // The total of 560 is 210 + 200 + 150. The Queso line shows rank, code, name, quantity
        // 3.00, one ticket and the amount.
        assertTrue(reporte, reporte.contains("Por importe vendido") && reporte.contains("1 750300 Queso 3.00 1 $210.00")
                && reporte.contains("Total Importe: $560.00"));
    }
}
