/*
 * Exercises the service monitor opened from the menu, with a restaurant menu, table tickets and
 * delivery orders set up by the shared restaurant helpers. Pending orders show as cards; finishing
 * a person or a whole order marks rows of rest_comanda_detalles with Terminado = 1, and the tests
 * count those rows in the database. They also check that a cancelled confirmation leaves
 * everything pending, that in time order the tapped card is the one finished, and that the refresh
 * button goes back from one area to all orders. Completed orders are read on the pager's second
 * page.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.Restaurantes.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.MonitorServicio.Fragment_Monitor_Servicio;
import com.selnebex.adminposempresarial.MonitorServicio.MonitorServicio;

import org.junit.Test;

import backend.Backend;

/** The kitchen and dispatch monitor, from the menu. */
public class MonitorServicioTest extends AppTest {

    @Test
    public void pendingOrdersPerDeliveryAndTableAreFinishedThenListedAsCompleted() throws Exception {
        Admin_Menu menu = menu();
        int mesa = RestauranteComandasTest.carta();
        int tacos = Integer.parseInt(Backend.one("SELECT ID FROM productos WHERE Descripcion = 'Tacos'"));
        int agua = Integer.parseInt(Backend.one("SELECT ID FROM productos WHERE Descripcion = 'Agua'"));
        // Two table tickets with three lines in all, and one delivery line; the first ticket's
        // Tacos line is later listed as '2 Tacos'.
        comanda(mesa, new int[]{1, 2, tacos}, new int[]{2, 1, agua});
        comanda(mesa, new int[]{3, 1, agua});
        servicio(seccionReparto("Moto 1"), "Moto 1 Carla", tacos, 1);

        desdeMenu(menu, R.id.nav_monitor, MonitorServicio.class);
        // The pending page is read through MonitorServicio's static field, after the screen has
        // been opened.
        RecyclerView tarjetas = MonitorServicio.fragmentRepartoPendientes.getView().findViewById(R.id.recyclerMonitor);
        esperar("the pending orders", () -> filas(tarjetas) == 2);
        // The delivery card comes first and the table's card second in the default order.
        View reparto = fila(tarjetas, 0);
        assertEquals("Moto 1 Carla, ana   ", text(reparto, R.id.persona));
        assertTrue(text(reparto, R.id.textPedido), text(reparto, R.id.textPedido).contains("1 Tacos (picante)"));
        View salon = fila(tarjetas, 1);
        assertEquals("ana    / Salon - Mesa 1", text(salon, R.id.persona));
        // The table card, whose table has two tickets, shows volverpedir and hides primerpedido.
        assertEquals(View.VISIBLE, salon.findViewById(R.id.volverpedir).getVisibility());
        assertEquals(View.GONE, salon.findViewById(R.id.primerpedido).getVisibility());

        // Finishing person 1 marks that person's one line done; the card stays, because other
        // lines remain, but without the Tacos.
        salon.findViewById(R.id.eliminarPersona).performClick();
        esperar("person 1's lines done", () -> "1".equals(valor("SELECT COUNT(*) FROM rest_comanda_detalles WHERE Terminado = 1")));
        esperar("the table's card without them", () -> filas(tarjetas) == 2 && !text(fila(tarjetas, 1), R.id.textPedido).contains("Tacos"));
        // Finishing the delivery needs the confirmation; afterwards 2 lines are done and only the
        // table's card is pending.
        fila(tarjetas, 0).findViewById(R.id.SwtchTermirPedido).performClick();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        esperar("the delivery done", () -> filas(tarjetas) == 1);
        assertEquals("2", Backend.one("SELECT COUNT(*) FROM rest_comanda_detalles WHERE Terminado = 1"));

        // The second page lists two completed rows, and the second one holds the table's 2 Tacos.
        MonitorServicio.pager.setCurrentItem(1);
        idle();
        RecyclerView hechos = MonitorServicio.fragmentRepartoCompletados.getView().findViewById(R.id.pedidos);
        esperar("the completed orders", () -> filas(hechos) == 2);
        assertTrue(text(fila(hechos, 1), R.id.textPedido), text(fila(hechos, 1), R.id.textPedido).contains("2 Tacos"));
    }

    @Test
    public void anOrderIsFinishedOnlyOnceItsFinishIsConfirmed() throws Exception {
        Admin_Menu menu = menu();
        RestauranteComandasTest.carta();
        int tacos = Integer.parseInt(Backend.one("SELECT ID FROM productos WHERE Descripcion = 'Tacos'"));
        servicio(seccionReparto("Moto 1"), "Moto 1 Carla", tacos, 1);

        desdeMenu(menu, R.id.nav_monitor, MonitorServicio.class);
        RecyclerView tarjetas = MonitorServicio.fragmentRepartoPendientes.getView().findViewById(R.id.recyclerMonitor);
        esperar("the pending order", () -> filas(tarjetas) == 1);
        Switch terminar = fila(tarjetas, 0).findViewById(R.id.SwtchTermirPedido);
        terminar.performClick();
        // The negative button cancels; the wait and idle give any request time to land before the
        // checks that nothing was marked and the switch went back off.
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        Thread.sleep(1000);
        idle();
        assertEquals("0", Backend.one("SELECT COUNT(*) FROM rest_comanda_detalles WHERE Terminado = 1"));
        assertFalse(terminar.isChecked());
        assertEquals(1, filas(tarjetas));
    }

    @Test
    public void withTheOrdersSortedByTimeTheTappedOrderIsTheOneFinished() throws Exception {
        Admin_Menu menu = menu();
        int mesa = RestauranteComandasTest.carta();
        int tacos = Integer.parseInt(Backend.one("SELECT ID FROM productos WHERE Descripcion = 'Tacos'"));
        int agua = Integer.parseInt(Backend.one("SELECT ID FROM productos WHERE Descripcion = 'Agua'"));
        // comanda and servicio return the ticket ids, which the final queries use.
        String salon = comanda(mesa, new int[]{1, 1, agua});
        String reparto = servicio(seccionReparto("Moto 1"), "Moto 1 Carla", tacos, 1);
        // the table ordered ten minutes before the delivery
        Backend.update("UPDATE rest_comanda_detalles SET Fecha = DATEADD('MINUTE', -10, Fecha) WHERE Comanda = ?", Integer.parseInt(salon));

        desdeMenu(menu, R.id.nav_monitor, MonitorServicio.class);
        Fragment_Monitor_Servicio pendientes = MonitorServicio.fragmentRepartoPendientes;
        RecyclerView tarjetas = pendientes.getView().findViewById(R.id.recyclerMonitor);
        // By default the delivery, ordered later, comes first; the order button and then refresh
        // put the older table ticket on top.
        esperar("the pending orders, the delivery first", () -> filas(tarjetas) == 2 && text(fila(tarjetas, 0), R.id.persona).startsWith("Moto 1"));
        pendientes.getView().findViewById(R.id.cambiarOrden).performClick();
        pendientes.getView().findViewById(R.id.refrescar).performClick();
        esperar("the table's order first", () -> filas(tarjetas) == 2 && text(fila(tarjetas, 0), R.id.persona).contains("Salon"));

        fila(tarjetas, 0).findViewById(R.id.SwtchTermirPedido).performClick();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        esperar("one order done", () -> filas(tarjetas) == 1);
        // Every line of the table's ticket is done (MIN 1) and none of the delivery's lines is
        // (MAX 0).
        assertEquals("1", valor("SELECT MIN(Terminado) FROM rest_comanda_detalles WHERE Comanda = ?", salon));
        assertEquals("0", valor("SELECT MAX(Terminado) FROM rest_comanda_detalles WHERE Comanda = ?", reparto));
    }

    @Test
    public void theRefreshButtonShowsGeneralsOrdersAfterAnArea() throws Exception {
        Admin_Menu menu = menu();
        int mesa = RestauranteComandasTest.carta();
        int tacos = Integer.parseInt(Backend.one("SELECT ID FROM productos WHERE Descripcion = 'Tacos'"));
        int agua = Integer.parseInt(Backend.one("SELECT ID FROM productos WHERE Descripcion = 'Agua'"));
        comanda(mesa, new int[]{1, 1, agua});
        servicio(seccionReparto("Moto 1"), "Moto 1 Carla", tacos, 1);

        desdeMenu(menu, R.id.nav_monitor, MonitorServicio.class);
        Fragment_Monitor_Servicio pendientes = MonitorServicio.fragmentRepartoPendientes;
        RecyclerView tarjetas = pendientes.getView().findViewById(R.id.recyclerMonitor);
        RecyclerView burbujas = pendientes.getView().findViewById(R.id.recyclerBurbujas);
        // General, the default view, shows two area bubbles and both orders.
        esperar("General's orders", () -> filas(tarjetas) == 2 && filas(burbujas) == 2);
        // Tapping bubble 1 narrows the cards to the Salon area's one order.
        tocar(burbujas, 1);
        esperar("the Salon's order only", () -> filas(tarjetas) == 1);
        // Refresh brings back General's two orders.
        pendientes.getView().findViewById(R.id.refrescar).performClick();
        esperar("General's orders again", () -> filas(tarjetas) == 2);
    }
}
