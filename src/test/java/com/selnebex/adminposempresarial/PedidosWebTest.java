/*
 * Tests the web shop's order monitor, opened through its navigation drawer item. It seeds one web
 * order with two detail lines, Pizza and Refresco, and waits for both to be listed. It then
 * finishes the Pizza line by long click while a swipe reload is held back on AsyncTask's serial
 * executor. It checks that the finish lands on the line the row showed and that the list then
 * drops it. Helpers such as menu, bd, esperar, filas, fila, text and toast are imported from
 * Restaurantes or inherited from AppTest.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.Restaurantes.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/** The monitor of the web shop's orders, from the menu. */
public class PedidosWebTest extends AppTest {

    @Test
    public void listTheWebOrdersAndFinishALine() throws Exception {
        Admin_Menu menu = menu();
        Backend.update("INSERT INTO rest_pedidos_web (BaseDatos, NombreUsuario, Celular) VALUES (?, 'Carla', '5587654321')", bd());
        // The insert gave no Pedido, so the number the database assigned is read back for the
        // detail lines to point at.
        int pedido = Integer.parseInt(Backend.one("SELECT Pedido FROM rest_pedidos_web"));
        Backend.update("INSERT INTO rest_pedidos_web_detalles (Pedido, Renglon, Descripcion, Cantidad, Observaciones)"
                + " VALUES (?, 1, 'Pizza', 2, 'sin piña'), (?, 2, 'Refresco', 1, '')", pedido, pedido);

        menu.onNavigationItemSelected(((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_monitor_web));
        Intent abierto = shadowOf(menu).getNextStartedActivity();
        Pedidos_web web = Robolectric.buildActivity(Pedidos_web.class, abierto).setup().get();
        RecyclerView lista = web.findViewById(R.id.pedidos);
        esperar("the web orders", () -> filas(lista) == 2);
        assertEquals("Pizza", text(fila(lista, 0), R.id.descripcion));
        // a pull reloads the list, slow to answer; the row still shown meanwhile is finished
        CountDownLatch respuesta = new CountDownLatch(1);
        // This task occupies the serial executor, so anything the refresh queues there waits until
        // the latch opens or 10 seconds pass.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                respuesta.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        try {
            CotizacionesTest.deslizar(web.findViewById(R.id.refrescar));
            // The long click comes while the reload is still queued, so row 0 is still Pizza.
            fila(lista, 0).performLongClick();
        } finally {
            // Releasing in finally keeps the executor from staying blocked if the swipe or the
            // click throws.
            respuesta.countDown();
        }
        esperar("the finished line", () -> "Pedido terminado".equals(toast()));
        esperar("the list without it", () -> filas(lista) == 1);
        // Renglon 1 is the Pizza line that was long-clicked.
        assertEquals("1", Backend.one("SELECT Terminado FROM rest_pedidos_web_detalles WHERE Renglon = 1"));
        assertEquals("Refresco", text(fila(lista, 0), R.id.descripcion));
    }
}
