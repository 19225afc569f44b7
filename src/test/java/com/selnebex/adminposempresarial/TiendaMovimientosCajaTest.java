/*
 * Drives the till dialogs reached from the store's close-button popup menu, against a register
 * that tiendaAbierta opens with a 500 fund. A 200 fund entry, a 150 withdrawal and an 80 expense
 * are each printed on the test printer and stored against the open cut. Closing the register with
 * 470 counted prints a cut that shows them. A second test closes the expense dialog right after
 * saving and checks that the expense is still stored and printed.
 */
package com.selnebex.adminposempresarial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.selnebex.adminposempresarial.Dialogo.Caja;
import com.selnebex.adminposempresarial.Tienda.ActivityTienda;

import org.junit.Test;

import backend.Backend;

/** Job 4: cash added to the till, cash withdrawn and expenses paid from it, each printed and counted in the cut. */
public class TiendaMovimientosCajaTest extends TiendaTest {

    /**
     * Each till operation opens the same way: the close button shows the popup menu, elegirDelMenu
     * picks the item, and the dialog is found by its fragment tag once it shows. The decor view is
     * returned so that fields can be found by id.
     */
    private static View desdeElMenu(ActivityTienda tienda, int opcion, String tag) {
        tienda.findViewById(R.id.btncerrar).performClick();
        elegirDelMenu(opcion);
        DialogFragment d = dialogo(tienda.getSupportFragmentManager(), tag);
        return vista(d);
    }

    @Test
    public void fundsWithdrawalsAndExpensesGoIntoTheOpenRegisterAndItsCut() throws Exception {
        // Pairs the test printer before any ticket is sent, since each step below waits for its
        // ticket on it.
        impresora();
        ActivityTienda tienda = tiendaAbierta("ana", () -> {
            Backend.update("INSERT INTO tipos_retiro (basedatos, Descripcion) VALUES (?, 'Deposito bancario')", bd);
            Backend.update("INSERT INTO tipos_gasto (basedatos, Descripcion) VALUES (?, 'Agua'), (?, 'Papeleria')", bd, bd);
        });
        // tiendaAbierta inserted this user's cut with no Cierre; its id ties every movement
        // checked below to the open register.
        String corte = Backend.one("SELECT ID FROM cortes WHERE Usuario = 'ana' AND Cierre IS NULL");

        View fondos = desdeElMenu(tienda, R.id.fondos, "dialog agregar fondos");
        escribir(fondos, R.id.cantidad, "200");
        escribir(fondos, R.id.descipcion, "Cambio en monedas");
        clic(fondos, R.id.agregarFondo);
        // Waiting for the ticket also waits for its print job to end, so the next ticket gets a
        // socket of its own.
        esperarImpresion("Fondo ingresado: $ 200");
        assertEquals("Fondo agregado", toast());

        View retiro = desdeElMenu(tienda, R.id.retiros, "ventana retirar efectivo");
        waitFor("the withdrawal types", () -> ((Spinner) retiro.findViewById(R.id.tiposRetiros)).getCount() == 1);
        escribir(retiro, R.id.retiroImporte, "150");
        escribir(retiro, R.id.observaciones, "Al banco");
        clic(retiro, R.id.agregarRetiro);
        esperarImpresion("Retiro: Deposito bancario");

        View gasto = desdeElMenu(tienda, R.id.gastos, "ventana realizar gasto");
        // The expense dialog reuses the withdrawal dialog's view ids for its type list, amount and
        // note.
        Spinner tipos = gasto.findViewById(R.id.tiposRetiros);
        waitFor("the expense types", () -> tipos.getCount() == 2);
        // Position 1 is Papeleria, the second type inserted, which the ticket then shows.
        tipos.setSelection(1);
        escribir(gasto, R.id.retiroImporte, "80");
        escribir(gasto, R.id.observaciones, "Garrafones");
        clic(gasto, R.id.agregarRetiro);
        esperarImpresion("Gasto: Papeleria");

        assertEquals(200, numero("SELECT Importe FROM fondos WHERE Corte = ?", corte), 0);
        assertEquals(150, numero("SELECT Importe FROM retiros WHERE Corte = ?", corte), 0);
        // The expense is found by the text typed in its observaciones field.
        assertEquals("Garrafones", Backend.one("SELECT Descripcion FROM gastos WHERE Corte = ?", corte));

        Caja caja = cierre(tienda);
        // 470 is the cash left: the 500 opening fund plus the 200 added, minus the 150 withdrawn
        // and the 80 spent.
        escribir(vista(caja), R.id.et_monto, "470");
        clic(vista(caja), R.id.btn_confirmar_caja);
        waitFor("the question to print the cut", () -> vista(caja).findViewById(R.id.btn_si).isShown());
        clic(vista(caja), R.id.btn_si);
        esperarImpresion("Efectivo restante en caja:\n470.00");
        String corteImpreso = textoImpreso();
        assertTrue(corteImpreso, corteImpreso.contains("Fondo Agregado:\n200.00"));
        // Withdrawals and expenses are summed in the cut: 150 + 80 = 230.
        assertTrue(corteImpreso, corteImpreso.contains("Retiros de caja:\n230.00"));
    }

    @Test
    public void anExpenseCancelledWhileItsTicketIsOnTheWayIsStillSavedAndPrinted() throws Exception {
        impresora();
        ActivityTienda tienda = tiendaAbierta("ana", () ->
                Backend.update("INSERT INTO tipos_gasto (basedatos, Descripcion) VALUES (?, 'Agua')", bd));
        View gasto = desdeElMenu(tienda, R.id.gastos, "ventana realizar gasto");
        waitFor("the expense types", () -> ((Spinner) gasto.findViewById(R.id.tiposRetiros)).getCount() == 1);
        escribir(gasto, R.id.retiroImporte, "80");
        escribir(gasto, R.id.observaciones, "Garrafones");
        // the user saves, then closes the dialog before its ticket is printed
        gasto.findViewById(R.id.agregarRetiro).performClick();
        clic(gasto, R.id.cancelarRetiro);
        esperarImpresion("Gasto: Agua");
        // The stored note shows that the save went through after the dialog closed.
        assertEquals("Garrafones", Backend.one("SELECT Descripcion FROM gastos"));
    }
}
