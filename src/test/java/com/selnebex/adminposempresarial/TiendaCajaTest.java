/*
 * Drives the store screen's register through Robolectric. The first test opens a register with a
 * fund and records a cash sale directly in the database. It then closes the register with a
 * counted amount and checks the printed cut and its reprint. The second test turns on the business
 * setting that skips the count and closes without printing. Each step waits on the screen before
 * reading the cortes row that the step writes.
 */
package com.selnebex.adminposempresarial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.selnebex.adminposempresarial.Dialogo.Caja;
import com.selnebex.adminposempresarial.Tienda.ActivityTienda;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Backend;

/** Job 1: the cash register of the store, opened with a fund, closed with the cash counted, the cut printed. */
public class TiendaCajaTest extends TiendaTest {

    @Test
    public void storeAsksToOpenTheRegisterThenClosesItAndPrintsTheCut() throws Exception {
        impresora();
        Intent intent = tiendaDesdeElMenu("ana");
        ActivityTienda tienda = Robolectric.buildActivity(ActivityTienda.class, intent).setup().get();
        // With no open register for the user, the store shows this alert first, and accepting it
        // brings up the opening dialog read next.
        pulsar(alerta("No existe caja abierta!"), DialogInterface.BUTTON_POSITIVE);

        Caja apertura = dialogo(tienda.getSupportFragmentManager(), "Caja");
        escribir(vista(apertura), R.id.et_monto, "500");
        clic(vista(apertura), R.id.btn_confirmar_caja);
        waitFor("the register to open", () -> "Caja abierta con exito".equals(toast()));
        // The open register is the user's cortes row that still has no Cierre, and its ID ties the
        // sale below to this cut.
        String corte = Backend.one("SELECT ID FROM cortes WHERE Usuario = 'ana' AND Cierre IS NULL");
        assertEquals(500, numero("SELECT Fondo FROM cortes WHERE ID = ?", corte), 0);

        // a sale of 116.00 in cash taken in this register
        Backend.update("INSERT INTO ventas (basedatos, Corte, Usuario, Importe, Efectivo) VALUES (?, ?, 'ana', 116, 200)", bd, corte);
        // MAX(ID) takes the sale just inserted, so its one payment row carries the same 116 as its
        // Importe.
        Backend.update("INSERT INTO ventas_metodos (Venta, MetodoPago, Importe) SELECT MAX(ID), 11, 116 FROM ventas");

        Caja caja = cierre(tienda);
        View v = vista(caja);
        escribir(v, R.id.et_monto, "610");
        clic(v, R.id.btn_confirmar_caja);
        // The cut is already closed when the print question shows, so Cierre and Declarado are
        // checked before any answer is given.
        waitFor("the question to print the cut", () -> text(v, R.id.mensaje).equals("¿Desea imprimir el corte?"));
        assertNotNull(Backend.one("SELECT Cierre FROM cortes WHERE ID = ?", corte));
        assertEquals(610, numero("SELECT Declarado FROM cortes WHERE ID = ?", corte), 0);

        clic(v, R.id.btn_si);
        esperarImpresion("declarado por el usuario:");
        String ticket = textoImpreso();
        assertTrue(ticket, ticket.contains("Corte de caja"));
        assertTrue(ticket, ticket.contains("Fondo Inicial:\n500.00"));
        assertTrue(ticket, ticket.contains("Ventas Totales en efectivo:\n116.00"));
        // The remaining cash is the fund plus the cash sales, 500 + 116 = 616, taken from the
        // sale's Importe and not the 200 tendered; the declared 610 is printed apart.
        assertTrue(ticket, ticket.contains("Efectivo restante en caja:\n616.00"));
        assertTrue(ticket, ticket.contains("610.00"));

        clic(v, R.id.btn_reimprimir);
        // The count of 2 waits for a second copy of the cut, which is the reprint.
        esperarImpresion("Corte de caja", 2);
        clic(v, R.id.btn_cancelar);
        assertTrue(tienda.isFinishing());
    }

    @Test
    public void whenTheBusinessSettingIsOnTheRegisterClosesWithoutACountAndNeedNotPrint() throws Exception {
        impresora();
        ActivityTienda tienda = tiendaAbierta("ana", () -> { });
        // what the menu keeps of the business's settings (ObtenerAjustesNegocios3) when PedirMontoDeclaradoCaja is 1
        tienda.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE).edit().putBoolean("PedirMontoDeclaradoCaja", true).commit();
        Caja caja = cierre(tienda);
        View v = vista(caja);
        // With the setting on, the count field is hidden, so the close is confirmed without typing
        // an amount.
        assertEquals(View.GONE, v.findViewById(R.id.et_monto).getVisibility());
        clic(v, R.id.btn_confirmar_caja);
        waitFor("the question to print the cut", () -> v.findViewById(R.id.btn_no).isShown());
        // No amount was declared, so the closed cut stores 0.
        assertEquals(0, numero("SELECT Declarado FROM cortes WHERE Usuario = 'ana' AND Cierre IS NOT NULL"), 0);
        clic(v, R.id.btn_no);
        assertEquals("La caja se cerró con exito", toast());
        assertTrue(tienda.isFinishing());
        assertFalse(textoImpreso().contains("Corte de caja"));
    }
}
