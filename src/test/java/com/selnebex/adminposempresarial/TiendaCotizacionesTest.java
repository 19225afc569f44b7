/*
 * Covers quotes made from the store's cart: saved for a client, printed as a ticket or PDF, found
 * by subject, loaded back into the cart and sold, and deleted. Every test seeds one earlier quote,
 * Orden 1 for four bottles of milk, so a new quote gets folio 2 and the list starts with one
 * entry. The helpers open the quote list once its counter shows the expected number, fetch a row's
 * view, pick the tax display and output in the print dialog, and catch the PDF viewer started
 * afterwards. Results are read back from cot_cotizaciones, where Estado 1 marks an open quote and
 * 0 a sold or deleted one.
 */
package com.selnebex.adminposempresarial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.Tienda.ActivityTienda;
import com.selnebex.adminposempresarial.Tienda.DialogTIendaCotizacionesSeleccionImpuestos;
import com.selnebex.adminposempresarial.Tienda.DialogTiendaCotizaciones;
import com.selnebex.adminposempresarial.Tienda.FragmentCarrito;
import com.selnebex.adminposempresarial.Tienda.FragmentPagar;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;

import java.io.File;

import backend.Backend;

/** Job 5: quotes made from the cart: saved for a client, listed and searched, printed, loaded back and sold, deleted. */
public class TiendaCotizacionesTest extends TiendaTest {
    /**
     * The seeded client's ID, set inside tienda() and compared with the Cliente stored on new
     * quotes.
     */
    int cliente;

    private ActivityTienda tienda() throws Exception {
        return tiendaAbierta("ana", () -> {
            int abarrotes = clasificacion("Abarrotes");
            // producto returns the new product's ID, which the seeded quote's detail row points
            // at.
            int leche = producto("7501", "Leche entera", 25, 10, abarrotes);
            producto("7502", "Pan blanco", 10, 30, abarrotes);
            cliente = cliente("Constructora Ruiz", 0);
            // a quote the business made before: 4 bottles of milk for the counter
            Backend.update("INSERT INTO cot_cotizaciones (BaseDatos, Orden, Cliente, Asunto, Importe, Usuario, Fecha)"
                    + " VALUES (?, 1, ?, 'Pedido mostrador', 100, 'ana', CURRENT_TIMESTAMP)", bd, cliente);
            // MAX(ID) takes the quote just inserted; its one line of 4 at 25.00 matches the
            // quote's Importe of 100.
            Backend.update("INSERT INTO cot_detalles (Cotizacion, Producto, Descripcion, Cantidad, Importe)"
                    + " SELECT MAX(ID), ?, 'Leche entera', 4, 25 FROM cot_cotizaciones", leche);
        });
    }

    /** The quote list of the store's menu, once it has come. */
    private static DialogTiendaCotizaciones lista(ActivityTienda tienda, String cuantas) {
        tienda.findViewById(R.id.btncerrar).performClick();
        elegirDelMenu(R.id.cotizacion);
        DialogTiendaCotizaciones lista = dialogo(tienda.getSupportFragmentManager(), "dialog lista cotizaiones");
        // Waiting on the counter text holds until the list has loaded, and a frame then lays out
        // its rows for renglon.
        waitFor("the quotes", () -> text(vista(lista), R.id.ContadorTickets).equals(cuantas));
        cuadro();
        return lista;
    }

    private static View renglon(DialogTiendaCotizaciones lista, int posicion) {
        // The row must already be laid out, which the final frame in lista ensures; otherwise the
        // view holder is null.
        return ((RecyclerView) vista(lista).findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(posicion).itemView;
    }

    /** Chooses the tax display and the output in the quote's print dialog. */
    private static void imprimir(FragmentManager fm, int impuestos, int salida) {
        DialogTIendaCotizacionesSeleccionImpuestos d = dialogo(fm, "Seleccionar impuestos");
        ((Spinner) vista(d).findViewById(R.id.ivadesglosado)).setSelection(impuestos);
        clic(vista(d), R.id.guardar);
        // salida is the output's menu item, R.id.TICKET or R.id.PDF.
        elegirDelMenu(salida);
    }

    @Test
    public void theCartIsSavedAsAQuotePrintedFoundLoadedBackAndSold() throws Exception {
        impresora();
        ActivityTienda tienda = tienda();
        FragmentManager fm = tienda.getSupportFragmentManager();
        FragmentCarrito carrito = pestana(tienda, FragmentCarrito.class);
        porCodigo(carrito, "2", "7501");
        porCodigo(carrito, "1", "7502");

        carrito.herramientasCarrito.performClick();
        elegirDelMenu(R.id.guardarCotizacion);
        View v = vista(dialogo(fm, "Guardar Cotizacion"));
        Spinner clientes = v.findViewById(R.id.clientes);
        // Two entries, with the seeded client at position 1.
        waitFor("the clients", () -> clientes.getCount() == 2);
        clientes.setSelection(1);
        escribir(v, R.id.ED_Asunto, "Obra norte");
        clic(v, R.id.guardar);
        // The seeded quote holds Orden 1, so this one gets folio 2.
        waitFor("the quote", () -> "Cotizacion con folio 2 creada".equals(toast()));
        String id = Backend.one("SELECT ID FROM cot_cotizaciones WHERE Asunto = 'Obra norte' AND Estado = 1");
        assertEquals(String.valueOf(cliente), Backend.one("SELECT Cliente FROM cot_cotizaciones WHERE ID = ?", id));
        // Importe is the cart total, 2 x 25.00 + 10.00 = 60.00, and each cart line becomes a
        // detail row.
        assertEquals(60, numero("SELECT Importe FROM cot_cotizaciones WHERE ID = ?", id), 0);
        assertEquals("2", Backend.one("SELECT COUNT(*) FROM cot_detalles WHERE Cotizacion = ?", id));
        assertTrue(carrito.lstModeloCarrito.isEmpty());

        // printed as a ticket, the taxes broken down
        imprimir(fm, 0, R.id.TICKET);
        // Each check runs a frame first, so printing that goes on across frames can advance
        // between checks.
        waitFor("the quote's ticket", () -> {
            cuadro();
            return textoImpreso().contains("IVA: 8.28");
        });
        String ticket = textoImpreso();
        assertTrue(ticket, ticket.contains("COTIZACION"));
        assertTrue(ticket, ticket.contains("Asunto: Obra norte"));
        // The 60.00 already includes 16 % IVA: 60.00 / 1.16 = 51.72 subtotal and 8.28 tax.
        assertTrue(ticket, ticket.contains("Subtotal: 51.72"));
        assertTrue(ticket, ticket.contains("Total: 60.00"));
        assertTrue(ticket, ticket.contains("Cliente: Constructora Ruiz"));

        // found by its subject, loaded back into the cart and sold
        DialogTiendaCotizaciones lista = lista(tienda, "2");
        // The search ignores case: "obra" keeps only "Obra norte".
        escribir(vista(lista), R.id.busquedaAsunto, "obra");
        assertEquals("1", text(vista(lista), R.id.ContadorTickets));
        cuadro();
        renglon(lista, 0).performClick();
        waitFor("the quote in the cart", () -> carrito.lstModeloCarrito.size() == 2);
        assertEquals("$60.00", text(carrito.getView(), R.id.tv_total_C));

        FragmentPagar pagar = pestana(tienda, FragmentPagar.class);
        clic(pagar.getView(), R.id.btn_exacto);
        String folio = text(dialogoCon(R.id.txtFolioVenta).getWindow().getDecorView(), R.id.txtFolioVenta);
        assertEquals(60, numero("SELECT Importe FROM ventas WHERE ID = ?", folio), 0);
        // The wait covers the quote being marked Estado 0 after the sale is saved.
        waitFor("the quote closed", () -> exists("SELECT ID FROM cot_cotizaciones WHERE Estado = 0 AND ID = " + id));
    }

    @Test
    public void aSaveTappedBeforeTheClientsComeLeavesTheDialogToSaveOnceTheyHave() throws Exception {
        ActivityTienda tienda = tienda();
        FragmentCarrito carrito = pestana(tienda, FragmentCarrito.class);
        porCodigo(carrito, "2", "7501");
        carrito.herramientasCarrito.performClick();
        View v;
        // a slow server (its answers held a moment): the save is tapped before the clients come
        synchronized (Backend.class) {
            elegirDelMenu(R.id.guardarCotizacion);
            v = vista(dialogo(tienda.getSupportFragmentManager(), "Guardar Cotizacion"));
            clic(v, R.id.guardar);
        }
        Spinner clientes = v.findViewById(R.id.clientes);
        // Once the lock is released the clients arrive with the dialog still open, so a second
        // save goes through.
        waitFor("the clients", () -> clientes.getCount() == 2);
        clientes.setSelection(1);
        clic(v, R.id.guardar);
        waitFor("the quote", () -> "Cotizacion con folio 2 creada".equals(toast()));
        assertEquals(String.valueOf(cliente), Backend.one("SELECT Cliente FROM cot_cotizaciones WHERE Orden = 2"));

        // a rotation while the save dialog is open: made again without its database, it closes
        carrito.herramientasCarrito.performClick();
        elegirDelMenu(R.id.guardarCotizacion);
        // The activity is recreated with the save dialog open, and the new activity must not carry
        // that dialog.
        controlador.recreate();
        idle();
        assertNull(controlador.get().getSupportFragmentManager().findFragmentByTag("Guardar Cotizacion"));
    }

    /** The PDF viewer that the quote's PDF output starts. */
    private static Intent visor(ActivityTienda tienda) {
        // A one-slot array, because the lambda cannot assign a local; each check drains every
        // started activity and keeps the last one aimed at Admin_Reportes.
        Intent[] visor = new Intent[1];
        waitFor("the PDF", () -> {
            cuadro();
            for (Intent i; (i = shadowOf(tienda).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(Admin_Reportes.class.getName())) visor[0] = i;
            }
            return visor[0] != null;
        });
        return visor[0];
    }

    @Test
    public void aBusinessWhoseCompanyDataDoesNotComeStillGetsTheQuotePdf() throws Exception {
        ActivityTienda tienda = tienda();
        DialogTiendaCotizaciones lista = lista(tienda, "1");
        // The company row is deleted after the list has loaded and before the quote is opened, so
        // printing runs without it.
        Backend.update("DELETE FROM negocios WHERE BaseDatos = ?", bd);
        renglon(lista, 0).findViewById(R.id.ver).performClick();
        imprimir(tienda.getSupportFragmentManager(), 2, R.id.PDF);
        // The viewer's path extra names the PDF, and a length above zero shows it was written
        // anyway.
        assertTrue(new File(visor(tienda).getStringExtra("path")).length() > 0);
    }

    @Test
    public void aQuoteIsShownAsAPdfWithTaxesAddedAndAnotherDeleted() throws Exception {
        ActivityTienda tienda = tienda();
        // A second quote, Orden 2, with no client and no lines.
        Backend.update("INSERT INTO cot_cotizaciones (BaseDatos, Orden, Asunto, Importe, Usuario, Fecha)"
                + " VALUES (?, 2, 'Sin uso', 10, 'ana', CURRENT_TIMESTAMP)", bd);
        // An account number for the business, expected in both the PDF and the ticket.
        Backend.update("INSERT INTO aj_empresas (BaseDatos, NumeroCuenta) VALUES (?, '0123456789')", bd);
        DialogTiendaCotizaciones lista = lista(tienda, "2");
        // newest first: "Sin uso", then "Pedido mostrador"
        renglon(lista, 1).findViewById(R.id.ver).performClick();
        // Tax option 2 is the one whose totals below show the tax added on top of the 100.00.
        imprimir(tienda.getSupportFragmentManager(), 2, R.id.PDF);
        File pdf = new File(visor(tienda).getStringExtra("path"));
        PdfReader lector = new PdfReader(pdf.getPath());
        StringBuilder texto = new StringBuilder();
        // PdfReader numbers pages from 1, so the loop runs from 1 to getNumberOfPages inclusive.
        for (int pagina = 1; pagina <= lector.getNumberOfPages(); pagina++) {
            texto.append(PdfTextExtractor.getTextFromPage(lector, pagina)).append('\n');
        }
        // 4 x 25.00 plus 16 % IVA
        assertTrue(texto.toString(), texto.toString().contains("IVA: $16.00"));
        assertTrue(texto.toString(), texto.toString().contains("Total: $116.00"));
        assertTrue(texto.toString(), texto.toString().contains("NUMERO DE CUENTA: 0123456789"));

        // a ticket on 80 mm paper keeps the quote's header, lines and totals
        impresora();
        // Set directly in the user preferences before printing, so this ticket uses the 80 mm
        // format.
        tienda.getSharedPreferences("usuarioPreferencias", 0).edit().putBoolean("BanderaFormatoTicket", true).commit();
        renglon(lista, 1).findViewById(R.id.ver).performClick();
        // With tax option 1, the ticket's total stays at the quote's 100.00.
        imprimir(tienda.getSupportFragmentManager(), 1, R.id.TICKET);
        esperarImpresion("NUMERO DE CUENTA: 0123456789");
        String ticket = textoImpreso();
        assertTrue(ticket, ticket.contains("COTIZACION") && ticket.contains("Leche entera") && ticket.contains("Total: 100.00"));

        // Row 0 is the newest, "Sin uso", folio 2, as the confirmation text shows.
        renglon(lista, 0).findViewById(R.id.eliminar).performClick();
        pulsar(alerta("deseas eliminar la cotización No. 2"), DialogInterface.BUTTON_POSITIVE);
        waitFor("the list without it", () -> text(vista(lista), R.id.ContadorTickets).equals("1"));
        // Deleting keeps the row and sets its Estado to 0.
        assertEquals("0", Backend.one("SELECT Estado FROM cot_cotizaciones WHERE Asunto = 'Sin uso'"));
    }
}
