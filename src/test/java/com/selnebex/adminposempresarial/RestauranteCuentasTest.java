/*
 * Covers the screens for a table's bill: printing it from LiberarMesa, charging it in
 * RestauranteCerrarCuenta and viewing it in MonitorMesas. mesaConPedido stores one order worth
 * 62.50. A printer from impresora() is registered before a screen opens, and impreso() reads what
 * it received. Each screen is also tested after a pull refresh or a recreate. Other cases are a
 * failed area load, too little stock, a lone decimal point and cash typed for a cheaper table.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.Restaurantes.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.Restaurante_Cerrar_Cuenta.RestauranteCerrarCuenta;
import com.selnebex.adminposempresarial.Restaurante_Liberar_Mesa.LiberarMesa;
import com.selnebex.adminposempresarial.Restaurante_Monitor_Mesas.MonitorMesas;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;

import backend.Backend;

/** The bill of a table: printed, then charged, which frees the table. */
public class RestauranteCuentasTest extends AppTest {

    /** Table "Mesa 1" of "Salon" with an order: 2 Tacos (25.00) for person 1, an Agua (12.50) for person 2. */
    static int mesaConPedido() throws Exception {
        int mesa = RestauranteComandasTest.salonConCarta();
        int tacos = Integer.parseInt(Backend.one("SELECT ID FROM productos WHERE Descripcion = 'Tacos'"));
        int agua = Integer.parseInt(Backend.one("SELECT ID FROM productos WHERE Descripcion = 'Agua'"));
        // Each array is person, quantity, product. Person 1 has 2 Tacos and person 2 one Agua, so
        // the total is 2 × 25.00 + 12.50 = 62.50.
        comanda(mesa, new int[]{1, 2, tacos}, new int[]{2, 1, agua});
        return mesa;
    }

    @Test
    public void printTheBillOfABusyTable() throws Exception {
        mesaConPedido();
        // The printer must exist before the screen opens, so that the print goes to it.
        ByteArrayOutputStream impresora = impresora();
        pantalla(R.id.nav_liberar_mesa, LiberarMesa.class);
        RecyclerView mesas = LiberarMesa.fragmentMesasLiberarMesas.getView().findViewById(R.id.mesas);
        esperar("the busy tables", () -> filas(mesas) == 1);
        tocar(mesas, 0);
        // Tapping a busy table moves the pager to item 1, the bill.
        assertEquals(1, LiberarMesa.pager.getCurrentItem());
        LiberarMesa.fragmentImprimirCuenta.getView().findViewById(R.id.imprimir).performClick();
        // The bytes arrive asynchronously, so the test waits for the total line before checking
        // the rest.
        esperar("the printed bill", () -> impreso(impresora).contains("Total: 62.50"));
        String bill = impreso(impresora);
        assertTrue(bill, bill.contains("Empresa: Abarrotes ana\n"));
        assertTrue(bill, bill.contains("Area: Salon\nMesa: Mesa 1\n"));
        // Quantity, description and amount sit in fixed-width columns, each line ending in a
        // newline.
        assertTrue(bill, bill.contains("2        Tacos         50.00\n1        Agua          12.50\n"));
    }

    @Test
    public void aBusyTableTappedWhileAPullReloadsTheListGoesToItsBill() throws Exception {
        mesaConPedido();
        pantalla(R.id.nav_liberar_mesa, LiberarMesa.class);
        android.view.View vista = LiberarMesa.fragmentMesasLiberarMesas.getView();
        RecyclerView mesas = vista.findViewById(R.id.mesas);
        esperar("the busy tables", () -> filas(mesas) == 1);
        // The table is tapped while the list is still reloading.
        CatalogosTest.refresca(vista, R.id.refrescar);
        tocar(mesas, 0);
        assertEquals(1, LiberarMesa.pager.getCurrentItem());
    }

    @Test
    public void theBillScreenRecreatedStillPrintsTheTappedTable() throws Exception {
        mesaConPedido();
        ByteArrayOutputStream impresora = impresora();
        Intent abierto = conSesion(LiberarMesa.class);
        ActivityController<LiberarMesa> c = Robolectric.buildActivity(LiberarMesa.class, abierto).setup();
        RecyclerView antes = LiberarMesa.fragmentMesasLiberarMesas.getView().findViewById(R.id.mesas);
        esperar("the busy tables", () -> filas(antes) == 1);
        // After recreate the static fragment fields are read again before the table is tapped.
        c.recreate();
        RecyclerView mesas = LiberarMesa.fragmentMesasLiberarMesas.getView().findViewById(R.id.mesas);
        esperar("the busy tables again", () -> filas(mesas) == 1);
        tocar(mesas, 0);
        assertEquals(1, LiberarMesa.pager.getCurrentItem());
        LiberarMesa.fragmentImprimirCuenta.getView().findViewById(R.id.imprimir).performClick();
        esperar("the printed bill", () -> impreso(impresora).contains("Total: 62.50"));
    }

    @Test
    public void theBillScreenTurnedWhileItsAreasFailToLoadSaysSo() throws Exception {
        mesaConPedido();
        // Renaming rest_areas makes loading the areas fail.
        Backend.update("ALTER TABLE rest_areas RENAME TO rest_areas_fuera");
        Intent abierto = conSesion(LiberarMesa.class);
        // Holding the Backend class's lock during setup and recreate blocks any loading that
        // synchronizes on it. The device turn therefore lands while the areas are still loading.
        synchronized (Backend.class) {
            ActivityController<LiberarMesa> c = Robolectric.buildActivity(LiberarMesa.class, abierto).setup();
            // a turn of the device while the areas load
            c.recreate();
        }
        esperar("the error", () -> "Ocurrio un error".equals(toast()));
        // The pause and idle let any late result arrive; the list must still be empty.
        Thread.sleep(500);
        idle();
        assertEquals(0, filas(LiberarMesa.fragmentMesasLiberarMesas.getView().findViewById(R.id.mesas)));
    }

    @Test
    public void chargeTheTableInCashPrintTheTicketAndFreeIt() throws Exception {
        int mesa = mesaConPedido();
        ByteArrayOutputStream impresora = impresora();
        RestauranteCerrarCuenta a = pantalla(R.id.nav_cerrar_cuenta, RestauranteCerrarCuenta.class);
        RecyclerView mesas = RestauranteCerrarCuenta.fragmentMesas.getView().findViewById(R.id.mesas);
        esperar("the busy tables", () -> filas(mesas) == 1);
        tocar(mesas, 0);
        android.view.View cobro = RestauranteCerrarCuenta.fragmentCobrar.getView();
        esperar("the account in the cart", () -> text(cobro, R.id.tv_total_f).equals("$62.50"));
        // The keypad enters 1, 0, 0, 0, 0, which shows as $100.00; the change is 100.00 − 62.50 =
        // 37.50.
        for (int b : new int[]{R.id.btn_1, R.id.btn_0, R.id.btn_0, R.id.btn_0, R.id.btn_0}) cobro.findViewById(b).performClick();
        assertEquals("$37.50", text(cobro, R.id.tv_cambio_f));
        cobro.findViewById(R.id.btn_pagar).performClick();
        Dialog hecho = esperarDialogo(a);
        // The finished-sale dialog shows the new sale's id as its folio.
        assertEquals(Backend.one("SELECT ID FROM ventas"), text(hecho.getWindow().getDecorView(), R.id.tv_folio_d));
        // The casts to two decimals make the amounts compare as text: 62.50 charged and 100.00
        // received.
        assertEquals("62.50|100.00|ana", Backend.one("SELECT CAST(Importe AS DECIMAL(12, 2)) || '|' || CAST(Efectivo AS DECIMAL(12, 2))"
                + " || '|' || Usuario FROM ventas"));
        assertEquals("2", Backend.one("SELECT COUNT(*) FROM ventas_detalles"));
        // Tacos stock goes from 50 to 48, after the 2 sold.
        assertEquals("48.000", existencia("Tacos"));
        // A paid table goes back to Estado 0.
        assertEquals("0", Backend.one("SELECT Estado FROM rest_mesas WHERE Mesa = ?", mesa));

        // Pressing Listo is what sends the ticket to the printer.
        hecho.findViewById(R.id.btnlisto).performClick();
        esperar("the printed ticket", () -> impreso(impresora).contains("Atendido por: ana"));
        String ticket = impreso(impresora);
        assertTrue(ticket, ticket.contains("Area: Salon\nMesa: Mesa 1\nFolio: " + Backend.one("SELECT ID FROM ventas")));
        assertTrue(ticket, ticket.contains("2        Tacos         50.00\n"));
        // The received amount prints as 100.0, unlike the two-decimal total and change.
        assertTrue(ticket, ticket.contains("Total: 62.50\nRecibido: 100.0\nCambio: 37.50"));
    }

    @Test
    public void aTableWhoseProductLacksStockIsNotChargedAndStaysBusy() throws Exception {
        int mesa = mesaConPedido();
        // One Taco in stock is fewer than the 2 ordered.
        Backend.update("UPDATE existencias SET Cantidad = 1 WHERE Producto = (SELECT ID FROM productos WHERE Descripcion = 'Tacos')");
        pantalla(R.id.nav_cerrar_cuenta, RestauranteCerrarCuenta.class);
        RecyclerView mesas = RestauranteCerrarCuenta.fragmentMesas.getView().findViewById(R.id.mesas);
        esperar("the busy tables", () -> filas(mesas) == 1);
        tocar(mesas, 0);
        android.view.View cobro = RestauranteCerrarCuenta.fragmentCobrar.getView();
        esperar("the account in the cart", () -> text(cobro, R.id.tv_total_f).equals("$62.50"));
        for (int b : new int[]{R.id.btn_1, R.id.btn_0, R.id.btn_0, R.id.btn_0, R.id.btn_0}) cobro.findViewById(b).performClick();
        cobro.findViewById(R.id.btn_pagar).performClick();
        esperar("the refusal", () -> "No hay existencias, no se puede realisar la venta".equals(toast()));
        // The refused sale leaves no ventas row, and the table keeps Estado 1.
        assertEquals("0", Backend.one("SELECT COUNT(*) FROM ventas"));
        assertEquals("1", Backend.one("SELECT Estado FROM rest_mesas WHERE Mesa = ?", mesa));
    }

    @Test
    public void aLonePointInACashFieldCountsAsNothing() throws Exception {
        mesaConPedido();
        pantalla(R.id.nav_cerrar_cuenta, RestauranteCerrarCuenta.class);
        RecyclerView mesas = RestauranteCerrarCuenta.fragmentMesas.getView().findViewById(R.id.mesas);
        esperar("the busy tables", () -> filas(mesas) == 1);
        tocar(mesas, 0);
        android.view.View cobro = RestauranteCerrarCuenta.fragmentCobrar.getView();
        esperar("the account in the cart", () -> text(cobro, R.id.tv_total_f).equals("$62.50"));
        // A lone "." counts as zero cash, so the pay-by-method button stays disabled until the
        // card amount covers the 62.50.
        escribir(cobro, R.id.efectivo, ".");
        assertFalse(cobro.findViewById(R.id.btn_metodo_pagar).isEnabled());
        escribir(cobro, R.id.tarjetacredito, "62.50");
        assertTrue(cobro.findViewById(R.id.btn_metodo_pagar).isEnabled());
    }

    @Test
    public void cashTypedForOneTableDoesNotPayTheBiggerBillOfTheNext() throws Exception {
        mesaConPedido();
        int tacos = Integer.parseInt(Backend.one("SELECT ID FROM productos WHERE Descripcion = 'Tacos'"));
        // A second table, "Mesa 2", in the same area, with 5 Tacos: 5 × 25.00 = 125.00.
        comanda(mesa(Integer.parseInt(Backend.one("SELECT Area FROM rest_areas")), "Mesa 2"), new int[]{1, 5, tacos});
        pantalla(R.id.nav_cerrar_cuenta, RestauranteCerrarCuenta.class);
        RecyclerView mesas = RestauranteCerrarCuenta.fragmentMesas.getView().findViewById(R.id.mesas);
        esperar("the busy tables", () -> filas(mesas) == 2);
        tocar(mesas, 0);
        android.view.View cobro = RestauranteCerrarCuenta.fragmentCobrar.getView();
        esperar("the account in the cart", () -> text(cobro, R.id.tv_total_f).equals("$62.50"));
        for (int b : new int[]{R.id.btn_1, R.id.btn_0, R.id.btn_0, R.id.btn_0, R.id.btn_0}) cobro.findViewById(b).performClick();
        // back on the tables, the other one is charged with the $100.00 still typed
        RestauranteCerrarCuenta.pager.setCurrentItem(0);
        esperar("the busy tables", () -> filas(mesas) == 2);
        // Row 1 is the second busy table, whose bill is 125.00.
        tocar(mesas, 1);
        esperar("the other account", () -> text(cobro, R.id.tv_total_f).equals("$125.00"));
        tap(cobro.findViewById(R.id.btn_pagar));
        // The $100.00 still typed is less than 125.00, so the sale is refused and nothing is
        // stored.
        assertEquals("No puede vender", toast());
        idle();
        assertEquals("0", Backend.one("SELECT COUNT(*) FROM ventas"));
    }

    @Test
    public void theChargeScreenRecreatedStillChargesTheTappedTable() throws Exception {
        mesaConPedido();
        Intent abierto = conSesion(RestauranteCerrarCuenta.class);
        ActivityController<RestauranteCerrarCuenta> c = Robolectric.buildActivity(RestauranteCerrarCuenta.class, abierto).setup();
        RecyclerView antes = RestauranteCerrarCuenta.fragmentMesas.getView().findViewById(R.id.mesas);
        esperar("the busy tables", () -> filas(antes) == 1);
        c.recreate();
        RecyclerView mesas = RestauranteCerrarCuenta.fragmentMesas.getView().findViewById(R.id.mesas);
        esperar("the busy tables again", () -> filas(mesas) == 1);
        tocar(mesas, 0);
        assertEquals(1, RestauranteCerrarCuenta.pager.getCurrentItem());
        android.view.View cobro = RestauranteCerrarCuenta.fragmentCobrar.getView();
        esperar("the account in the cart", () -> text(cobro, R.id.tv_total_f).equals("$62.50"));
        for (int b : new int[]{R.id.btn_1, R.id.btn_0, R.id.btn_0, R.id.btn_0, R.id.btn_0}) cobro.findViewById(b).performClick();
        cobro.findViewById(R.id.btn_pagar).performClick();
        // c.get() is the recreated activity, which shows the dialog.
        esperarDialogo(c.get());
        assertEquals("62.50|100.00|ana", Backend.one("SELECT CAST(Importe AS DECIMAL(12, 2)) || '|' || CAST(Efectivo AS DECIMAL(12, 2))"
                + " || '|' || Usuario FROM ventas"));
    }

    @Test
    public void tablesMonitorShowsTheOrdersOfTheTappedTable() throws Exception {
        mesaConPedido();
        pantalla(R.id.nav_monitor_mesas, MonitorMesas.class);
        RecyclerView mesas = MonitorMesas.fragmentMesasMonitorMesas.getView().findViewById(R.id.mesas);
        esperar("the tables", () -> filas(mesas) == 1);
        tocar(mesas, 0);
        // Tapping a table in the monitor moves the pager to item 1, its orders.
        assertEquals(1, MonitorMesas.pager.getCurrentItem());
        android.view.View pedidos = MonitorMesas.fragmentVerPedidos.getView();
        RecyclerView personas = pedidos.findViewById(R.id.listaPedidosPersonas);
        // One row per person with an order: persons 1 and 2.
        esperar("the orders", () -> filas(personas) == 2);
        assertEquals("Mesa: Mesa 1   Area: Salon", text(pedidos, R.id.txtMesaPedidos));
        assertEquals("Total: $62.50", text(pedidos, R.id.txtTotalPedidos));
        // Row 1 is person 2. The dialog lists 1.0 Agua at $12.50 and that person's total.
        tocar(personas, 1);
        Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("1.0  Agua  $12.50\n\nTotal: $12.50", text(d.getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void theTablesMonitorRecreatedStillShowsTheOrdersOfTheTappedTable() throws Exception {
        mesaConPedido();
        Intent abierto = conSesion(MonitorMesas.class);
        ActivityController<MonitorMesas> c = Robolectric.buildActivity(MonitorMesas.class, abierto).setup();
        // Recreated before any table has loaded, which differs from the other recreate tests.
        c.recreate();
        RecyclerView mesas = MonitorMesas.fragmentMesasMonitorMesas.getView().findViewById(R.id.mesas);
        esperar("the tables", () -> filas(mesas) == 1);
        tocar(mesas, 0);
        RecyclerView personas = MonitorMesas.fragmentVerPedidos.getView().findViewById(R.id.listaPedidosPersonas);
        esperar("the orders", () -> filas(personas) == 2);
    }

    /**
     * Waits until the fragment tagged "venta hecha" is added, then returns its dialog.
     */
    private static Dialog esperarDialogo(RestauranteCerrarCuenta a) {
        esperar("the sale done dialog", () -> a.getSupportFragmentManager().findFragmentByTag("venta hecha") != null);
        return dialogo(a, "venta hecha");
    }
}
