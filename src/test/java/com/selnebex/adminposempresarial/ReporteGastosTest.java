/*
 * Covers the expenses screen: a PDF of the expenses in a date range, and reprinting one expense
 * voucher to a printer whose output the test captures in a byte stream. The range runs from two
 * days back to today. The 30 and 45.50 expenses from minutes ago fall inside it, and the 999 rent
 * from twenty days back does not.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.ReportesDatos.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.Reporte_Gastos.Reporte_Gastos;
import com.selnebex.adminposempresarial.Reporte_Gastos.Reporte_Gastos_Periodo;
import com.selnebex.adminposempresarial.Reporte_Gastos.Tickets_Gastos;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;

public class ReporteGastosTest extends AppTest {

    @Test
    public void expensesOfAPeriodAsPdfAndAVoucherReprinted() throws Exception {
        Admin_Menu menu = dueno("ana");
        String bd = bd(menu);
        gasto(bd, "ana", 30, "Recibo bimestral", "Luz", hace(60));
        long agua = gasto(bd, "ana", 45.5, "Garrafones", "Agua", hace(30));
        gasto(bd, "ana", 999, "Renta vieja", "Renta", hace(20 * 24 * 60));
        ByteArrayOutputStream impresora = impresora();
        SimpleDateFormat dia = new SimpleDateFormat("yyyyMMdd");

        Reporte_Gastos gastos = abrir(menu, R.id.nav_reportes_gastos, Reporte_Gastos.class);
        View periodo = pestana(gastos, Reporte_Gastos_Periodo.class);
        ((EditText) periodo.findViewById(R.id.fechai)).setText(dia.format(hace(2 * 24 * 60)));
        ((EditText) periodo.findViewById(R.id.fechaf)).setText(dia.format(hace(0)));
        String reporte = pdf(gastos, () -> periodo.findViewById(R.id.Generar_R).performClick());
        assertTrue(reporte, reporte.contains("30.00") && reporte.contains("Recibo bimestral") && reporte.contains("Luz"));
        assertTrue(reporte.contains("45.50") && reporte.contains("Agua"));
        assertFalse(reporte.contains("Renta"));

        // the newest voucher first
        RecyclerView lista = pestana(gastos, Tickets_Gastos.class).findViewById(R.id.folios_lista_abonos);
        // The voucher list shows all three expenses, the rent included. Position 0 is Agua, the
        // newest at 30 minutes back.
        waitFor("the vouchers", () -> lista.getAdapter().getItemCount() == 3);
        tocar(lista, 0);
        elegir(R.id.Imprimir_menu);
        // The wait ends once the observations line has been printed. The whole printout is then
        // read again to check title, folio, amount and expense type.
        waitFor("the voucher", () -> impreso(impresora).contains("Observaciones:Garrafones"));
        String vale = impreso(impresora);
        assertTrue(vale, vale.contains("Comprobante de Gasto") && vale.contains("Folio:" + agua)
                && vale.contains("Importe: $45.50") && vale.contains("Gasto:Agua"));
    }
}
