/*
 * Checks the returns report, which shows one row per returned sale, and the goods-entries report
 * with its summary PDF and the per-entry lines PDF. Data is seeded a given number of minutes back
 * with hace. The first test drives both screens through their PDFs; the second lays out the
 * returns list so it can read a row's date field directly.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.ReportesDatos.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class ReporteDevolucionesEntradasTest extends AppTest {

    @Test
    public void returnsOfASaleAndGoodsEntriesWithTheLinesOfOneAsPdfs() throws Exception {
        Admin_Menu menu = dueno("ana");
        String bd = bd(menu);
        long pan = producto(bd, "750100", "Pan", 10, 30, 50, null, null, null);
        long leche = producto(bd, "750200", "Leche", 15, 25, 50, null, null, null);
        // Pan is sold 3 at 30 and Leche 2 at 25. venta1 then gets two Pan returns and venta2 one
        // Leche return, so the list should hold two rows.
        long venta1 = venta(bd, "ana", hace(90), "11", "11", null, pan, "Pan", 3, 30);
        long venta2 = venta(bd, "ana", hace(80), "11", "11", null, leche, "Leche", 2, 25);
        devolucion(bd, venta2, leche, 1, 25, "ana", hace(50));
        devolucion(bd, venta1, pan, 1, 30, "ana", hace(40));
        devolucion(bd, venta1, pan, 2, 60, "ana", hace(30));
        long sur = proveedor(bd, "DSur", "Distribuidora Sur");
        long bodega = insertar("almacenes", "basedatos, Descripcion", bd, "Bodega");
        // The entry total of 300 matches its lines, Pan 10 × 10 plus Leche 20 × 10. The second
        // entry, 75, has no lines and is the newer one (100 versus 120 minutes back).
        long entrada = entrada(bd, sur, bodega, 300, hace(120), pan, 10, 10, leche, 20, 10);
        entrada(bd, sur, bodega, 75, hace(100));

        // one row a sale, the two returns of the first sale together
        Reporte_Tickets_Devoluciones devoluciones = abrir(menu, R.id.reporte_devolucion, Reporte_Tickets_Devoluciones.class);
        RecyclerView ventas = devoluciones.findViewById(R.id.foliosDevoluciones);
        waitFor("the returns", () -> ventas.getAdapter() != null && ventas.getAdapter().getItemCount() == 2);
        // Row 0 is expected to be venta1: both of its Pan returns appear and the Leche return does
        // not.
        tocar(ventas, 0);
        String devuelto = pdf(devoluciones, () -> elegir(R.id.Detalles_Cancelados));
        assertTrue(devuelto, devuelto.contains("1 Pan") && devuelto.contains("2 Pan"));
        assertFalse(devuelto.contains("Leche"));

        Reporte_Entrada_Mercancia entradas = abrir(menu, R.id.nav_reportes_Entrada_Mercancia, Reporte_Entrada_Mercancia.class);
        RecyclerView movimientos = entradas.findViewById(R.id.lventrada);
        waitFor("the entries", () -> movimientos.getAdapter() != null && movimientos.getAdapter().getItemCount() == 2);
        String resumen = pdf(entradas, () -> entradas.findViewById(R.id.btn_general_entrada).performClick());
        assertTrue(resumen, resumen.contains("DSur") && resumen.contains("Bodega") && resumen.contains("300.00") && resumen.contains("75.00"));
        // the newest entry comes first; the other one holds bread and milk
        String lineas = pdf(entradas, () -> tocar(movimientos, 1));
        // Each line of the lines PDF starts with the entry id, followed by the product and two
        // amounts.
        assertTrue(lineas, lineas.contains(entrada + " Pan 10.00 10.00") && lineas.contains(entrada + " Leche 20.00 10.00"));
    }

    @Test
    public void aSaleReturnedThreeTimesKeepsItsFirstReturnDate() throws Exception {
        Admin_Menu menu = dueno("ana");
        String bd = bd(menu);
        long pan = producto(bd, "750100", "Pan", 10, 30, 50, null, null, null);
        long venta = venta(bd, "ana", hace(90), "11", "11", null, pan, "Pan", 3, 30);
        Timestamp primera = hace(50);
        devolucion(bd, venta, pan, 1, 30, "ana", primera);
        devolucion(bd, venta, pan, 1, 30, "ana", hace(40));
        devolucion(bd, venta, pan, 1, 30, "ana", hace(30));

        Reporte_Tickets_Devoluciones devoluciones = abrir(menu, R.id.reporte_devolucion, Reporte_Tickets_Devoluciones.class);
        RecyclerView ventas = devoluciones.findViewById(R.id.foliosDevoluciones);
        waitFor("the returns", () -> ventas.getAdapter() != null && ventas.getAdapter().getItemCount() == 1);
        // RecyclerView creates view holders only when laid out, so the list is measured 1080 wide
        // and laid out first. Otherwise findViewHolderForAdapterPosition would return null.
        ventas.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        ventas.layout(0, 0, 1080, ventas.getMeasuredHeight());
        // the row shows the dates of the sale's returns from the first one on
        String fila = text(ventas.findViewHolderForAdapterPosition(0).itemView, R.id.fechatickets1);
        // Only the time of day of the first return is compared, formatted as HH:mm:ss.
        assertTrue(fila, fila.contains(new SimpleDateFormat("HH:mm:ss").format(primera)));
    }
}
