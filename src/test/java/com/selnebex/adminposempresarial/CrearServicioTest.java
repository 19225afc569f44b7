package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.Restaurantes.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.Crearservicio.CrearServicio;
import com.selnebex.adminposempresarial.Crearservicio.FragmentServicio;
import com.selnebex.adminposempresarial.Crearservicio.Fragment_Carrito_Servicio;
import com.selnebex.adminposempresarial.Crearservicio.Fragment_Catalogo_Servicio;
import com.selnebex.adminposempresarial.Crearservicio.Fragment_Pagar_Servicio;
import com.selnebex.adminposempresarial.Crearservicio.RecyclerViewAdapterServicio;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

import backend.Backend;

/** A service (delivery) order, from the menu: the cash box, the cart, sending it and charging it. */
public class CrearServicioTest extends AppTest {

    /** The cart's counters and totals are static: a test that ends before its sale is done leaves them to the next. */
    @Before
    public void carritoVacio() {
        RecyclerViewAdapterServicio.clic = 0;
        RecyclerViewAdapterServicio.con = 0;
        RecyclerViewAdapterServicio.partida = 0;
        RecyclerViewAdapterServicio.canti.clear();
        RecyclerViewAdapterServicio.total = 0;
        RecyclerViewAdapterServicio.iva = 0;
        RecyclerViewAdapterServicio.ieps = 0;
        Fragment_Pagar_Servicio.efectivo = "";
        Fragment_Pagar_Servicio.efectivoCal = "";
        Fragment_Pagar_Servicio.cambio = 0;
    }

    /** The screen, once the user opened the cash box it asks for. */
    static CrearServicio abrirConCaja(Admin_Menu menu) {
        CrearServicio a = desdeMenu(menu, R.id.nav_servicio, CrearServicio.class);
        esperar("the cash box question", () -> pregunta() != null);
        pregunta().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog caja = dialogo(a, "Caja");
        escribir(caja, R.id.et_monto, "500");
        caja.findViewById(R.id.btn_confirmar_caja).performClick();
        esperar("the open cash box", () -> "Caja abierta con exito".equals(toast()));
        return a;
    }

    /** The question shown over the screen (its loading dialogs may show too). */
    static androidx.appcompat.app.AlertDialog pregunta() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof androidx.appcompat.app.AlertDialog && d.isShowing()) return (androidx.appcompat.app.AlertDialog) d;
        }
        return null;
    }

    /** On the first tab: the delivery section (the only one) and the customer's name. */
    static void repartir(CrearServicio a, String cliente) {
        View servicio = fragmento(a, FragmentServicio.class).getView();
        RecyclerView secciones = servicio.findViewById(R.id.listaDeliver);
        esperar("the delivery sections", () -> filas(secciones) == 1);
        tocar(secciones, 0);
        TextView entrega = servicio.findViewById(R.id.txtEntrega);
        entrega.setText(entrega.getText() + cliente);
        servicio.findViewById(R.id.btnAceptar).performClick();
        idle();
    }

    static void tocarProducto(CrearServicio a, int posicion) {
        RecyclerView carta = fragmento(a, Fragment_Catalogo_Servicio.class).getView().findViewById(R.id.recyclerview_id);
        esperar("the catalogue", () -> filas(carta) == 2);
        fila(carta, posicion).findViewById(R.id.cardview_id).performClick();
        idle();
    }

    @Test
    public void sendAServiceOrderThenChargeOneWithCodeQuantityAndPriceLevel() throws Exception {
        Admin_Menu menu = menu();
        int comida = clasificacion("Comida");
        producto("Tacos", comida, "750100", 25.0, 50, 0);
        producto("Agua", comida, "750200", 12.5, 50, 0);
        int moto = seccionReparto("Moto 1");
        ByteArrayOutputStream impresora = impresora();
        CrearServicio a = abrirConCaja(menu);

        // an order sent to the kitchen and the delivery section
        repartir(a, "Carla");
        assertEquals(1, CrearServicio.viewpager.getCurrentItem());
        tocarProducto(a, 0);
        tocarProducto(a, 0);
        View carrito = fragmento(a, Fragment_Carrito_Servicio.class).getView();
        carrito.findViewById(R.id.widgetServicio).performClick();
        esperar("the order's lines on the server", () -> "1".equals(valor("SELECT COUNT(*) FROM rest_comanda_detalles")));
        assertEquals("Moto 1 Carla|" + moto, Backend.one("SELECT Descripcion || '|' || Deliver FROM rest_mesas"));
        assertEquals("1|2.000|Tacos|50.00", Backend.one("SELECT Persona || '|' || Cantidad || '|' || Descripcion || '|' || Importe"
                + " FROM rest_comanda_detalles"));

        // a charged order: a tap, a typed code with its quantity, the price level of a line
        repartir(a, "Luis");
        tocarProducto(a, 0);
        escribir(carrito, R.id.barrasManual, "750200");
        escribir(carrito, R.id.cantidadManual, "3");
        carrito.findViewById(R.id.escanear_codigo).performClick();
        RecyclerView lineas = carrito.findViewById(R.id.recyclerview_id_c);
        esperar("the coded product in the cart", () -> filas(lineas) == 2);
        assertEquals("$62.50", text(carrito, R.id.tv_total_C));
        fila(lineas, 0).findViewById(R.id.cardview_id_c).performClick();
        elegirX(R.id.cambiarpreciosp);
        android.app.DialogFragment precios = (android.app.DialogFragment) a.getFragmentManager().findFragmentByTag("cambiar_precios_servicio");
        ListView niveles = precios.getDialog().findViewById(R.id.listacambiarP);
        esperar("the price levels", () -> niveles.getAdapter() != null && niveles.getAdapter().getCount() == 4);
        niveles.performItemClick(null, 1, 1);
        precios.getDialog().findViewById(R.id.aceptarcambiar).performClick();
        idle();
        assertEquals("22.5|1.0", text(fila(lineas, 0), R.id.book_price_id_c) + "|" + text(fila(lineas, 0), R.id.book_cantidad_c));

        carrito.findViewById(R.id.widgetCarrito).performClick();
        idle();
        View pagar = fragmento(a, Fragment_Pagar_Servicio.class).getView();
        assertEquals("$60.00", text(pagar, R.id.tv_total_f));
        for (int b : new int[]{R.id.btn_1, R.id.btn_0, R.id.btn_0, R.id.btn_0, R.id.btn_0}) pagar.findViewById(b).performClick();
        pagar.findViewById(R.id.btn_pagar).performClick();
        esperar("the sale done", () -> ShadowDialog.getLatestDialog().findViewById(R.id.txtFolioVenta) != null);
        Dialog hecho = ShadowDialog.getLatestDialog();
        String folio = Backend.one("SELECT ID FROM ventas");
        assertEquals(folio, text(hecho.getWindow().getDecorView(), R.id.txtFolioVenta));
        assertEquals("60.00|100.00|1", Backend.one("SELECT CAST(Importe AS DECIMAL(12, 2)) || '|' || CAST(Efectivo AS DECIMAL(12, 2))"
                + " || '|' || (SELECT COUNT(*) FROM cortes c WHERE c.ID = v.Corte AND c.Cierre IS NULL) FROM ventas v"));
        assertEquals("47.000", existencia("Agua"));
        assertTrue(((RadioButton) hecho.findViewById(R.id.rbImprimir)).isChecked());
        hecho.findViewById(R.id.btnHecho).performClick();
        esperar("the printed ticket", () -> impreso(impresora).contains("Cambio: 40.00"));
        String ticket = impreso(impresora);
        assertTrue(ticket, ticket.contains(" Moto 1 Luis\n"));
        assertTrue(ticket, ticket.contains("1     Tacos           22.50\n\u001ba\u00003     Agua            37.50\n"));
        assertTrue(ticket, ticket.contains("Total: 60.00"));

        // the cash box's menu: a fund, a withdrawal and an expense of the open shift
        Backend.update("INSERT INTO tipos_retiro (basedatos, Descripcion) VALUES (?, 'Deposito')", bd());
        Backend.update("INSERT INTO tipos_gasto (basedatos, Descripcion) VALUES (?, 'Gasolina')", bd());
        a.findViewById(R.id.btncerrar).performClick();
        elegirX(R.id.fondos);
        Dialog fondo = dialogo(a, "dialog agregar fondos");
        escribir(fondo, R.id.cantidad, "200");
        escribir(fondo, R.id.descipcion, "Cambio");
        fondo.findViewById(R.id.agregarFondo).performClick();
        esperar("the fund", () -> "Fondo agregado".equals(toast()));
        a.findViewById(R.id.btncerrar).performClick();
        elegirX(R.id.retiros);
        Dialog retiro = dialogo(a, "ventana retirar efectivo");
        esperar("the kinds of withdrawal", () -> lista(retiro.findViewById(R.id.tiposRetiros)));
        escribir(retiro, R.id.retiroImporte, "150");
        escribir(retiro, R.id.observaciones, "Al banco");
        retiro.findViewById(R.id.agregarRetiro).performClick();
        esperar("the withdrawal", () -> "Retiro registrado".equals(toast()));
        a.findViewById(R.id.btncerrar).performClick();
        elegirX(R.id.gastos);
        Dialog gasto = dialogo(a, "ventana realizar gasto");
        esperar("the kinds of expense", () -> lista(gasto.findViewById(R.id.tiposRetiros)));
        escribir(gasto, R.id.retiroImporte, "80");
        escribir(gasto, R.id.observaciones, "Moto");
        gasto.findViewById(R.id.agregarRetiro).performClick();
        esperar("the expense", () -> "1".equals(valor("SELECT COUNT(*) FROM gastos")));
        String caja = " || ' ' || CAST(Importe AS DECIMAL(12, 2)) || ' ' || Descripcion FROM ";
        assertEquals("Fondo 200.00 Cambio, Retiro 150.00 Al banco, Gasto 80.00 Moto", Backend.one("SELECT (SELECT 'Fondo'" + caja
                + "fondos) || ', ' || (SELECT 'Retiro'" + caja + "retiros) || ', ' || (SELECT 'Gasto'" + caja + "gastos)"));
    }

    /** Deleting a line of two units takes its IVA off once: the row's cached price is already the line's total. */
    @Test
    public void deleteALineOfTwoUnitsTakesOffItsIvaOnce() throws Exception {
        CrearServicio a = dosTacos("Carla");
        tocarProducto(a, 1);
        View carrito = fragmento(a, Fragment_Carrito_Servicio.class).getView();
        View pagar = fragmento(a, Fragment_Pagar_Servicio.class).getView();
        RecyclerView lineas = carrito.findViewById(R.id.recyclerview_id_c);
        esperar("the two lines", () -> filas(lineas) == 2);
        assertEquals("Tacos|2.0", text(fila(lineas, 0), R.id.book_title_id_c) + "|" + text(fila(lineas, 0), R.id.book_cantidad_c));
        // prices include IVA: 62.50 / 1.16 * 0.16 = 8.62 of it
        assertEquals(8.6207, Double.parseDouble(text(pagar, R.id.tv_total_IVA)), 0.001);
        fila(lineas, 0).findViewById(R.id.cardview_id_c).performClick();
        elegirX(R.id.eliminar_producto);
        idle();
        // the line of 2 x 25.00 carried 50.00 / 1.16 * 0.16 = 6.90 of IVA
        assertEquals(12.5 / 1.16 * 0.16, Double.parseDouble(text(pagar, R.id.tv_total_IVA)), 0.001);
    }

    /** A price typed as a plain number, without "$", is the line's new price, first digit and all. */
    @Test
    public void priceTypedAsAPlainNumberIsTheLinesPrice() throws Exception {
        CrearServicio a = dosTacos("Ana");
        View carrito = fragmento(a, Fragment_Carrito_Servicio.class).getView();
        RecyclerView lineas = carrito.findViewById(R.id.recyclerview_id_c);
        esperar("the line", () -> filas(lineas) == 1);
        fila(lineas, 0).findViewById(R.id.cardview_id_c).performClick();
        elegirX(R.id.cambiarpreciosp);
        android.app.DialogFragment precios = (android.app.DialogFragment) a.getFragmentManager().findFragmentByTag("cambiar_precios_servicio");
        ListView niveles = precios.getDialog().findViewById(R.id.listacambiarP);
        esperar("the price levels", () -> niveles.getAdapter() != null);
        escribir(precios.getDialog(), R.id.preciomm, "30");
        precios.getDialog().findViewById(R.id.aceptarcambiar).performClick();
        idle();
        assertEquals("30.0|2.0", text(fila(lineas, 0), R.id.book_price_id_c) + "|" + text(fila(lineas, 0), R.id.book_cantidad_c));
        assertEquals("$60.00", text(carrito, R.id.tv_total_C));
    }

    /** A split payment whose cash goes over the total stores the cash less the change, as the keypad does. */
    @Test
    public void splitPaymentWithChangeStoresTheCashLessTheChange() throws Exception {
        CrearServicio a = dosTacos("Luis");
        View carrito = fragmento(a, Fragment_Carrito_Servicio.class).getView();
        carrito.findViewById(R.id.widgetCarrito).performClick();
        idle();
        View pagar = fragmento(a, Fragment_Pagar_Servicio.class).getView();
        assertEquals("$50.00", text(pagar, R.id.tv_total_f));
        escribir(pagar, R.id.tarjetadebito, "20");
        escribir(pagar, R.id.efectivo, "40");
        pagar.findViewById(R.id.btn_metodo_pagar).performClick();
        esperar("the sale done", () -> ShadowDialog.getLatestDialog().findViewById(R.id.txtFolioVenta) != null);
        String folio = Backend.one("SELECT ID FROM ventas");
        // 20.00 by debit card and 40.00 in cash for 50.00: 10.00 of change, so 30.00 of cash stays
        assertEquals("20.00|30.00", Backend.one("SELECT CAST((SELECT Importe FROM ventas_metodos WHERE Venta = ? AND MetodoPago = 14)"
                + " AS DECIMAL(12, 2)) || '|' || CAST((SELECT Importe FROM ventas_metodos WHERE Venta = ? AND MetodoPago = 11)"
                + " AS DECIMAL(12, 2))", folio, folio));
    }

    /** Opens the service sale for a delivery to the client, with two Tacos (25.00) in the cart and Agua (12.50) listed. */
    private CrearServicio dosTacos(String cliente) throws Exception {
        Admin_Menu menu = menu();
        int comida = clasificacion("Comida");
        producto("Tacos", comida, "750100", 25.0, 50, 0);
        producto("Agua", comida, "750200", 12.5, 50, 0);
        seccionReparto("Moto 1");
        CrearServicio a = abrirConCaja(menu);
        repartir(a, cliente);
        tocarProducto(a, 0);
        tocarProducto(a, 0);
        return a;
    }
}
