package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.Restaurantes.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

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
        comanda(mesa, new int[]{1, 2, tacos}, new int[]{2, 1, agua});
        comanda(mesa, new int[]{3, 1, agua});
        servicio(seccionReparto("Moto 1"), "Moto 1 Carla", tacos, 1);

        desdeMenu(menu, R.id.nav_monitor, MonitorServicio.class);
        RecyclerView tarjetas = MonitorServicio.fragmentRepartoPendientes.getView().findViewById(R.id.recyclerMonitor);
        esperar("the pending orders", () -> filas(tarjetas) == 2);
        View reparto = fila(tarjetas, 0);
        assertEquals("Moto 1 Carla, ana   ", text(reparto, R.id.persona));
        assertTrue(text(reparto, R.id.textPedido), text(reparto, R.id.textPedido).contains("1 Tacos (picante)"));
        View salon = fila(tarjetas, 1);
        assertEquals("ana    / Salon - Mesa 1", text(salon, R.id.persona));
        assertEquals(View.VISIBLE, salon.findViewById(R.id.volverpedir).getVisibility());
        assertEquals(View.GONE, salon.findViewById(R.id.primerpedido).getVisibility());

        salon.findViewById(R.id.eliminarPersona).performClick();
        esperar("person 1's lines done", () -> "1".equals(valor("SELECT COUNT(*) FROM rest_comanda_detalles WHERE Terminado = 1")));
        esperar("the table's card without them", () -> filas(tarjetas) == 2 && !text(fila(tarjetas, 1), R.id.textPedido).contains("Tacos"));
        fila(tarjetas, 0).findViewById(R.id.SwtchTermirPedido).performClick();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        esperar("the delivery done", () -> filas(tarjetas) == 1);
        assertEquals("2", Backend.one("SELECT COUNT(*) FROM rest_comanda_detalles WHERE Terminado = 1"));

        MonitorServicio.pager.setCurrentItem(1);
        idle();
        RecyclerView hechos = MonitorServicio.fragmentRepartoCompletados.getView().findViewById(R.id.pedidos);
        esperar("the completed orders", () -> filas(hechos) == 2);
        assertTrue(text(fila(hechos, 1), R.id.textPedido), text(fila(hechos, 1), R.id.textPedido).contains("2 Tacos"));
    }
}
