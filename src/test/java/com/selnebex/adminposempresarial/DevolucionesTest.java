/*
 * Tests returning part of a sale through the returns screen, which is opened from the owner's menu
 * and searched by folio. Each test seeds a sale through the shared data helpers, taps the sale's
 * single line, and types an amount in the quantity dialog. Checks are made on the printed slip,
 * the stock, the returns table and the dialog's state. The two private helpers run in order:
 * buscar loads the sale's lines, then cantidad opens the dialog for the first line.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.VentasDatos.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.selnebex.adminposempresarial.Devoluciones.ActivityDevoluciones;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

import backend.Backend;

/** Returning part of a sale from the menu: up to what was sold, the stock comes back and the slip prints. */
public class DevolucionesTest extends AppTest {

    @Test
    public void returnsPartOfALineAndPrintsTheSlip() throws Exception {
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        String bd = menu.getIntent().getStringExtra("basedatos");
        empresa(bd);
        // The product starts at 10 in stock and costs 30; the sale of 3 leaves 7, which is the
        // base for the stock check below.
        int arroz = producto(bd, "750100", "Arroz 1kg", 30, 10);
        int folio = venta(bd, "ana", 0, false, arroz, 3);
        ByteArrayOutputStream papel = impresora();

        ActivityDevoluciones d = buscar(menu, folio);
        RecyclerView lineas = d.findViewById(R.id.rvDevoluciones);
        // The line shows the full 3 sold before anything is returned, so it is the upper bound the
        // next step pushes against.
        assertEquals("3.00", text(tarjeta(lineas, 0), R.id.tvcantidad1));

        View v = cantidad(d, lineas);
        // Typing 4, one more than the 3 sold, must be refused with a toast and must leave the
        // dialog open for a second try.
        teclear(v, R.id.ed_Cantidad, "4");
        v.findViewById(R.id.bDevolver).performClick();
        assertEquals("La cantidad no puede ser mayor a la cantidad del producto", toast());
        teclear(v, R.id.ed_Cantidad, "2");
        v.findViewById(R.id.bDevolver).performClick();

        // Printing happens off the test thread, so the test polls for the slip's closing line
        // before reading the rest of it.
        esperar("the slip", () -> impreso(papel).contains("Firma"));
        assertTrue(impreso(papel), impreso(papel).contains("Devolucion de productos") && impreso(papel).contains("Cantidad: 2.00")
                && impreso(papel).contains("Producto: Arroz 1kg"));
        // The card now shows what can still be returned: 3 sold minus 2 returned gives 1.00.
        esperar("what is left to return", () -> text(tarjeta(lineas, 0), R.id.tvcantidad1).equals("1.00"));
        // The stock is 10 at the start, minus the 3 sold, plus the 2 returned, which gives 9.
        assertEquals(9.0, existencia(arroz), 0);
        // The stored amount is 2 × 30 = 60, and the user is the one logged into the menu.
        assertEquals("2.0000 60.0000 ana", Backend.one("SELECT Cantidad || ' ' || Importe || ' ' || Usuario FROM vta_devoluciones"
                + " WHERE Venta = ?", folio));
    }

    @Test
    public void aReturnGoesToTheListedSaleEvenIfTheFolioFieldWasChangedAfterwards() throws Exception {
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        String bd = menu.getIntent().getStringExtra("basedatos");
        empresa(bd);
        int arroz = producto(bd, "750100", "Arroz 1kg", 30, 10);
        int frijol = producto(bd, "750200", "Frijol 1kg", 40, 10);
        int listada = venta(bd, "ana", 0, false, arroz, 3);
        // A second sale of a different product gives the folio field a real, searchable value that
        // points somewhere else.
        int otra = venta(bd, "ana", 0, false, frijol, 3);
        ByteArrayOutputStream papel = impresora();

        ActivityDevoluciones d = buscar(menu, listada);
        RecyclerView lineas = d.findViewById(R.id.rvDevoluciones);
        // the folio is retyped but not searched: the list still shows the first sale
        teclear(d.getWindow().getDecorView(), R.id.etFolio, String.valueOf(otra));

        View v = cantidad(d, lineas);
        teclear(v, R.id.ed_Cantidad, "1");
        v.findViewById(R.id.bDevolver).performClick();

        esperar("the slip", () -> impreso(papel).contains("Firma"));
        // The slip names the listed folio and product, not the folio left in the field.
        assertTrue(impreso(papel), impreso(papel).contains("Cuenta: " + listada) && impreso(papel).contains("Producto: Arroz 1kg"));
        // Rice is 10 − 3 + 1 = 8; beans stay at 10 − 3 = 7, so nothing was returned against the
        // other sale.
        assertEquals(8.0, existencia(arroz), 0);
        assertEquals(7.0, existencia(frijol), 0);
        // Exactly one return row exists, and it points at the listed sale.
        assertEquals(String.valueOf(listada), Backend.one("SELECT Venta FROM vta_devoluciones").toString());
    }

    @Test
    public void theQuantityDialogClosesWhenTheScreenIsMadeAgain() throws Exception {
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        String bd = menu.getIntent().getStringExtra("basedatos");
        int folio = venta(bd, "ana", 0, false, producto(bd, "750100", "Arroz 1kg", 30, 10), 3);
        ActivityDevoluciones d = buscar(menu, folio);
        cantidad(d, d.findViewById(R.id.rvDevoluciones));
        // a rotation: the screen and its dialog are made again
        d.recreate();
        idle();
        // The latest dialog is the one opened before recreate; it must not still be showing on the
        // new screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aReturnTheServerRefusesIsToldAndPrintsNoSlip() throws Exception {
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        String bd = menu.getIntent().getStringExtra("basedatos");
        int folio = venta(bd, "ana", 0, false, producto(bd, "750100", "Arroz 1kg", 30, 10), 3);
        ByteArrayOutputStream papel = impresora();
        ActivityDevoluciones d = buscar(menu, folio);
        // meanwhile another till returns two of the three
        post("Devolucion.php", "{\"Cuenta\":\"" + folio + "\",\"Renglon\":\"" + Backend.one("SELECT Renglon FROM ventas_detalles WHERE Venta = ?", folio)
                + "\",\"Cantidad\":\"2\",\"Usuario\":\"luis\",\"basedatos\":\"" + bd + "\"}");
        View v = cantidad(d, d.findViewById(R.id.rvDevoluciones));
        teclear(v, R.id.ed_Cantidad, "2");
        v.findViewById(R.id.bDevolver).performClick();
        // With 2 of the 3 already returned, asking for 2 more is refused and the toast names the 1
        // that remains.
        esperar("the refusal", () -> org.robolectric.shadows.ShadowToast.showedToast("Solo se pueden devolver 1"));
        // Pending work is drained before the check, so a late slip would have reached the printer
        // buffer.
        idle();
        assertEquals("", impreso(papel));
    }

    /** Opens the returns screen from the menu and searches the folio, until its one line shows. */
    private ActivityDevoluciones buscar(Admin_Menu menu, int folio) throws Exception {
        NavigationView cajon = menu.findViewById(R.id.nav_view);
        // Picking the drawer item makes the menu start the returns screen; abierta reads back that
        // started intent so it can be built here.
        menu.onNavigationItemSelected(cajon.getMenu().findItem(R.id.devolucion));
        ActivityDevoluciones d = Robolectric.buildActivity(ActivityDevoluciones.class, abierta(menu, ActivityDevoluciones.class))
                .setup().get();
        idle();
        teclear(d.getWindow().getDecorView(), R.id.etFolio, String.valueOf(folio));
        d.findViewById(R.id.bBuscar).performClick();
        RecyclerView lineas = d.findViewById(R.id.rvDevoluciones);
        // The wait stops only at exactly one line, so callers must seed a sale with a single
        // product.
        esperar("the sale's lines", () -> lineas.getAdapter() != null && lineas.getAdapter().getItemCount() == 1);
        return d;
    }

    /** Taps the first line and gives the quantity dialog's view. */
    private View cantidad(ActivityDevoluciones d, RecyclerView lineas) {
        tarjeta(lineas, 0).findViewById(R.id.linearLayoutD1).performClick();
        idle();
        // The dialog is found by the tag the screen shows it under; a null here means the tap did
        // not open it.
        DialogFragment cuanto = (DialogFragment) d.getSupportFragmentManager().findFragmentByTag("Devolver Producto");
        // The dialog's own decor view is returned, because its fields are not inside the
        // activity's view tree.
        return cuanto.getDialog().getWindow().getDecorView();
    }
}
