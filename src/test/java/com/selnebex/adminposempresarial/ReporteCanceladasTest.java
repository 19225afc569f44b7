/*
 * Seeds three sales: one to Papeleria Sol cancelled today, one walk-in sale cancelled five days
 * ago, and one to Sol that stays active. The cancelled-sales screen must list only Sol's cancelled
 * ticket, and that ticket opens its detail screen by folio. The day report must hold only today's
 * cancellation, and a seven-day period report must hold both.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.ReportesDatos.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.Reporte_Ventas_Canceladas.lista_cancelados;
import com.selnebex.adminposempresarial.Reporte_Ventas_Canceladas.lista_detalles;
import com.selnebex.adminposempresarial.Reporte_Ventas_Canceladas.lista_diario_cancelados;
import com.selnebex.adminposempresarial.Reporte_Ventas_Canceladas.lista_periodo_cancelados;
import com.selnebex.adminposempresarial.Reporte_Ventas_Canceladas.lista_totales_canceladas;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;

public class ReporteCanceladasTest extends AppTest {

    @Test
    public void cancelledTicketsOfAClientTheirDetailAndTheDayAndPeriodReports() throws Exception {
        Admin_Menu menu = dueno("ana");
        String bd = bd(menu);
        long pan = producto(bd, "750100", "Pan", 10, 30, 50, null, null, null);
        long leche = producto(bd, "750200", "Leche", 15, 25, 50, null, null, null);
        long sol = cliente(bd, "Papeleria Sol", "Puebla");
        // Two loaves at 30 make a 60 ticket, cancelled ten minutes later.
        long hoy = venta(bd, "ana", hace(60), "11", "11", sol, pan, "Pan", 2, 30);
        cancelar(hoy, hace(10));
        // This sale has no client, so it never shows in Sol's list; cancelled five days ago, it is
        // outside today's report but inside the week.
        cancelar(venta(bd, "ana", hace(5 * 24 * 60), "11", "11", null, leche, "Leche", 1, 25), hace(5 * 24 * 60 - 5));
        // Not cancelled, so it shows in none of the reports even though it belongs to Sol.
        venta(bd, "ana", hace(30), "11", "11", sol, leche, "Leche", 3, 25);
        SimpleDateFormat dia = new SimpleDateFormat("yyyyMMdd");

        lista_cancelados cancelados = abrir(menu, R.id.nav_reportes_ventas_canceladas, lista_cancelados.class);
        // the city and its first client come picked: that client's cancelled tickets
        RecyclerView tickets = pestana(cancelados, lista_totales_canceladas.class).findViewById(R.id.folios_lista_cancelados);
        waitFor("Sol's cancelled tickets", () -> tickets.getAdapter() != null && tickets.getAdapter().getItemCount() == 1);
        tocar(tickets, 0);
        elegir(R.id.Detalles_Cancelados);
        // The detail option starts another activity; its intent is read from the shadow and must
        // carry the sale id as the folio extra.
        Intent detalle = shadowOf(cancelados).getNextStartedActivity();
        assertEquals(String.valueOf(hoy), detalle.getStringExtra("folio"));
        // The started activity is only recorded, so it is built from that intent to read the
        // ticket on screen.
        lista_detalles ticket = Robolectric.buildActivity(lista_detalles.class, detalle).setup().get();
        waitFor("the ticket", () -> text(ticket.getWindow().getDecorView(), R.id.txtTotalI).equals("$60.00"));
        assertEquals("Pan\n", text(ticket.getWindow().getDecorView(), R.id.descripciontv));
        assertEquals("Abarrotes ana", text(ticket.getWindow().getDecorView(), R.id.txtEmpresaI));

        View diario = pestana(cancelados, lista_diario_cancelados.class);
        Spinner usuarios = diario.findViewById(R.id.nombre_Canceladas);
        waitFor("the users", () -> usuarios.getAdapter() != null && usuarios.getAdapter().getCount() == 2);
        String deHoy = pdf(cancelados, () -> diario.findViewById(R.id.Generar_Cancelados).performClick());
        assertTrue(deHoy, deHoy.contains("Pan") && deHoy.contains("Total: $60.00"));
        // The only milk cancellation was five days ago, outside today.
        assertFalse(deHoy.contains("Leche"));

        View periodo = pestana(cancelados, lista_periodo_cancelados.class);
        Spinner usuarios2 = periodo.findViewById(R.id.nombreUser);
        waitFor("the users", () -> usuarios2.getAdapter() != null && usuarios2.getAdapter().getCount() == 2);
        ((EditText) periodo.findViewById(R.id.fechaInicio)).setText(dia.format(hace(7 * 24 * 60)));
        ((EditText) periodo.findViewById(R.id.fechaFinal)).setText(dia.format(hace(0)));
        String semana = pdf(cancelados, () -> periodo.findViewById(R.id.botonazoReporte).performClick());
        // 85.00 is the 60 of bread plus the 25 of milk.
        assertTrue(semana, semana.contains("Pan") && semana.contains("Leche") && semana.contains("Total: $85.00"));
    }
}
