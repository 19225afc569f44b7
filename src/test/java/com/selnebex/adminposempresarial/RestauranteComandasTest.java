/*
 * Drives the waiter's order screen through the fragments and pager that RestauranteComandas
 * exposes as static fields. salonConCarta and carta store an area, a table, a kitchen with two
 * products and a cook. tomarPedido walks the main path: pick the table, add Tacos with a note and
 * quantity 2, add Agua and move it to person 3, then send. Each test then checks the stored order
 * or the screen, for a normal send, a line the server rejects, a tap during a pull refresh and a
 * recreated screen.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.Restaurantes.*;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.restaurante_comanda.RestauranteComandas;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import backend.Backend;

/** A waiter's order: table, products per person with notes and quantities, sent to the kitchen. */
public class RestauranteComandasTest extends AppTest {

    /** Area "Salon" with table "Mesa 1", two products of the kitchen "Cocina" whose cook "beto" has a device. */
    static int salonConCarta() throws Exception {
        // menu() has to run first, because carta() stores its rows for the business that is
        // already logged in.
        menu();
        return carta();
    }

    /** The same for the business already logged in. */
    static int carta() throws Exception {
        int area = area("Salon");
        int mesa = mesa(area, "Mesa 1");
        int clasificacion = clasificacion("Comida");
        Backend.update("INSERT INTO rest_cocinas (BaseDatos, Descripcion) VALUES (?, 'Cocina')", bd());
        // Reads the kitchen id back without a filter, so the one kitchen just inserted must be the
        // only row.
        int cocina = Integer.parseInt(Backend.one("SELECT Cocina FROM rest_cocinas"));
        // Tacos cost 25.0 and Agua 12.5; the 50 is the stock, which the charge test sees drop to
        // 48.
        producto("Tacos", clasificacion, "750100", 25.0, 50, cocina);
        producto("Agua", clasificacion, "750200", 12.5, 50, cocina);
        // The cook's token "tok-beto" is what the notification count in the first test matches.
        Backend.update("INSERT INTO rest_cocineros (Usuario, Cocina) VALUES (?, ?)", cocinero("beto", "tok-beto"), cocina);
        return mesa;
    }

    /** Takes the order: Tacos x2 with a note for person 1, one Agua for person 3; sends it. */
    static RestauranteComandas tomarPedido() {
        RestauranteComandas a = pantalla(R.id.nav_comandas, RestauranteComandas.class);
        RecyclerView mesas = RestauranteComandas.fragmentmesas.getView().findViewById(R.id.mesas);
        // Tapping before the list is filled would find no row, so the test waits for exactly one
        // table.
        esperar("the tables", () -> filas(mesas) == 1);
        tocar(mesas, 0);
        assertEquals("Mesa seleccionada: Mesa 1", text(RestauranteComandas.fragmentpedidos.getView(), R.id.mesa));

        RecyclerView carta = RestauranteComandas.fragmentcatalogo.getView().findViewById(R.id.productos);
        esperar("the products", () -> filas(carta) == 2);
        // Tacos become cart row 0. That row is then tapped twice: first for the note, then for the
        // quantity.
        tocar(carta, 0);
        RecyclerView carrito = RestauranteComandas.fragmentComandaCarrito.getView().findViewById(R.id.carro);
        tocar(carrito, 0);
        elegirX(R.id.observacion);
        Dialog obs = dialogo(a, "dialog observaciones");
        escribir(obs, R.id.observacion, "sin cebolla");
        obs.findViewById(R.id.confirmar).performClick();
        tocar(carrito, 0);
        elegirX(R.id.modificar);
        Dialog cant = dialogo(a, "dialog cotizaciones");
        escribir(cant, R.id.ed_CantidadCotizacion, "2");
        cant.findViewById(R.id.aceptarCantidad).performClick();
        // The badge shows the quantity typed, 2.
        assertEquals("2", ((TextView) a.findViewById(R.id.circulo)).getText().toString());
        RestauranteComandas.fragmentComandaCarrito.getView().findViewById(R.id.confirmar).performClick();
        idle();
        // Confirming the cart moves the pager to item 3.
        assertEquals(3, RestauranteComandas.pager.getCurrentItem());

        // Agua is confirmed with no quantity change, so it stays at 1 and becomes the second row
        // of the person list.
        tocar(carta, 1);
        RestauranteComandas.fragmentComandaCarrito.getView().findViewById(R.id.confirmar).performClick();
        RecyclerView personas = RestauranteComandas.fragmentpedidos.getView().findViewById(R.id.personas);
        // Row 1 is the Agua line; its person is set to 3.
        tocar(personas, 1);
        elegirX(R.id.personas);
        Dialog per = dialogo(a, "Dialog personas");
        escribir(per, R.id.persona, "3");
        per.findViewById(R.id.confirmar).performClick();

        RestauranteComandas.fragmentpedidos.getView().findViewById(R.id.enviar).performClick();
        // The send is done only when the "OK" toast appears.
        esperar("the kitchen's notice", () -> "OK".equals(toast()));
        return a;
    }

    @Test
    public void takeAnOrderPerPersonAndSendItToTheKitchen() throws Exception {
        int mesa = salonConCarta();
        // on a device that writes a decimal comma
        Locale antes = Locale.getDefault();
        // The Spanish locale writes decimals with a comma, yet the stored quantities and amounts
        // must still come out as 2.000 and 50.00.
        Locale.setDefault(new Locale("es", "ES"));
        try {
            tomarPedido();
        } finally {
            // Restored in finally, so a failed step does not leave the changed locale for the
            // tests that follow.
            Locale.setDefault(antes);
        }
        // Estado 1 is the busy value; the charge test expects 0 once the bill is paid.
        assertEquals("1", Backend.one("SELECT Estado FROM rest_mesas WHERE Mesa = ?", mesa));
        String comanda = Backend.one("SELECT Comanda FROM rest_comandas WHERE Mesa = ? AND Cerrada = 0", mesa);
        // The amount 50.00 is 2 × 25.00, and person 1 keeps the note.
        assertEquals("1|2.000|Tacos|sin cebolla|50.00", Backend.one("SELECT Persona || '|' || Cantidad || '|' || Descripcion || '|'"
                + " || Observaciones || '|' || Importe FROM rest_comanda_detalles WHERE Comanda = ? AND Renglon = 1", comanda));
        assertEquals("3|1.000|Agua", Backend.one("SELECT Persona || '|' || Cantidad || '|' || Descripcion FROM rest_comanda_detalles"
                + " WHERE Comanda = ? AND Renglon = 2", comanda));
        // Two notification rows are expected for the cook's token after the two-line order.
        assertEquals("2", Backend.one("SELECT COUNT(*) FROM rest_notificaciones WHERE Token = 'tok-beto'"));
    }

    @Test
    public void anOrderWhoseLineTheServerCannotKeepStaysToBeSentAgain() throws Exception {
        salonConCarta();
        RestauranteComandas a = pantalla(R.id.nav_comandas, RestauranteComandas.class);
        RecyclerView mesas = RestauranteComandas.fragmentmesas.getView().findViewById(R.id.mesas);
        esperar("the tables", () -> filas(mesas) == 1);
        tocar(mesas, 0);
        RecyclerView carta = RestauranteComandas.fragmentcatalogo.getView().findViewById(R.id.productos);
        esperar("the products", () -> filas(carta) == 2);
        tocar(carta, 0);
        tocar(RestauranteComandas.fragmentComandaCarrito.getView().findViewById(R.id.carro), 0);
        elegirX(R.id.observacion);
        Dialog obs = dialogo(a, "dialog observaciones");
        // a note longer than the server keeps (500 characters): it cannot store the line
        escribir(obs, R.id.observacion, "x".repeat(501));
        obs.findViewById(R.id.confirmar).performClick();
        RestauranteComandas.fragmentComandaCarrito.getView().findViewById(R.id.confirmar).performClick();
        tap(RestauranteComandas.fragmentpedidos.getView().findViewById(R.id.enviar));
        esperar("the answer", () -> toast() != null);
        assertEquals("hubo un error", toast());
        // After the failure the line stays in the person list, ready to be sent again.
        assertEquals(1, filas(RestauranteComandas.fragmentpedidos.getView().findViewById(R.id.personas)));
    }

    @Test
    public void aTableTappedWhileAPullReloadsTheTablesIsPicked() throws Exception {
        salonConCarta();
        pantalla(R.id.nav_comandas, RestauranteComandas.class);
        View vista = RestauranteComandas.fragmentmesas.getView();
        RecyclerView mesas = vista.findViewById(R.id.mesas);
        esperar("the tables", () -> filas(mesas) == 1);
        // Starts a pull refresh and taps the table while the list reloads.
        CatalogosTest.refresca(vista, R.id.refrescar);
        tocar(mesas, 0);
        assertEquals("Mesa seleccionada: Mesa 1", text(RestauranteComandas.fragmentpedidos.getView(), R.id.mesa));
    }

    @Test
    public void theOrderScreenRecreatedStillTakesATableAndItsProducts() throws Exception {
        salonConCarta();
        Intent abierto = conSesion(RestauranteComandas.class);
        ActivityController<RestauranteComandas> c = Robolectric.buildActivity(RestauranteComandas.class, abierto).setup();
        RecyclerView antes = RestauranteComandas.fragmentmesas.getView().findViewById(R.id.mesas);
        esperar("the tables", () -> filas(antes) == 1);
        c.recreate();
        // Read again after recreate, because the static field now points at the recreated
        // fragment.
        RecyclerView mesas = RestauranteComandas.fragmentmesas.getView().findViewById(R.id.mesas);
        esperar("the tables again", () -> filas(mesas) == 1);
        tocar(mesas, 0);
        assertEquals("Mesa seleccionada: Mesa 1", text(RestauranteComandas.fragmentpedidos.getView(), R.id.mesa));
        RecyclerView carta = RestauranteComandas.fragmentcatalogo.getView().findViewById(R.id.productos);
        esperar("the products", () -> filas(carta) == 2);
    }
}
