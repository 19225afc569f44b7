/*
 * Tests the account-statement screen opened from the owner's menu. The first tab lists clients
 * with an unpaid balance. The second tab lists one client's open credit sales, chosen from a
 * spinner. Sales on credit and a payment are seeded before the screen is built, so the totals
 * shown can be checked against them. Both export buttons must leave a PDF behind, including for a
 * client whose name has a slash.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.VentasDatos.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TabHost;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Account statements from the menu: the clients that owe, one client's open accounts, and both PDFs. */
public class EstadoCuentasTest extends AppTest {

    @Test
    public void showsWhoOwesAndOneClientsOpenAccountsWithTheirPdfs() throws Exception {
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        String bd = menu.getIntent().getStringExtra("basedatos");
        empresa(bd);
        int arroz = producto(bd, "750100", "Arroz 1kg", 30, 10);
        int luna = cliente(bd, "Ferreteria Luna", "Coyoacan", 500);
        int sol = cliente(bd, "Fonda Sol", "Coyoacan", 500);
        venta(bd, "ana", luna, true, arroz, 2);
        venta(bd, "ana", luna, true, arroz, 1);
        // This sale of 1 × 30 is paid in full by the payment below, so its client should owe
        // nothing.
        int pagada = venta(bd, "ana", sol, true, arroz, 1);
        post("Abonar.php", "{\"Cuenta\":\"" + pagada + "\",\"Importe\":\"30.0\",\"Forma_Pago\":\"11\",\"Usuario\":\"ana\","
                + "\"Referencia\":\"\",\"Folio_Devolucion\":\"0\",\"BaseDatos\":\"" + bd + "\"}");

        NavigationView cajon = menu.findViewById(R.id.nav_view);
        menu.onNavigationItemSelected(cajon.getMenu().findItem(R.id.nav_estado_cuenta));
        EstadoCuentas e = Robolectric.buildActivity(EstadoCuentas.class, abierta(menu, EstadoCuentas.class)).setup().get();
        RecyclerView general = e.findViewById(R.id.general);
        // Only one client owes, because the fully paid client drops out of the list.
        esperar("the clients that owe", () -> general.getAdapter() != null && general.getAdapter().getItemCount() == 1);
        assertEquals("Ferreteria Luna", text(tarjeta(general, 0), R.id.clientecuentas));
        // Luna owes the two credit sales: 2 × 30 + 1 × 30 = 90.
        assertEquals("90.00", text(tarjeta(general, 0), R.id.adeudocuentas));

        RecyclerView individual = e.findViewById(R.id.especifico);
        ((TabHost) e.findViewById(R.id.host)).setCurrentTab(1);
        Spinner clientes = e.findViewById(R.id.spin);
        // The spinner is measured and laid out by hand so it can settle its first selection, which
        // loads that client's accounts.
        clientes.measure(0, 0);
        clientes.layout(0, 0, 500, 100);
        idle();
        // Luna, the client selected, has two open accounts, one for each credit sale.
        esperar("the client's accounts", () -> individual.getAdapter() != null && individual.getAdapter().getItemCount() == 2);
        // The first account is the sale of 2 at 30, so 60.00.
        assertEquals("60.00", text(tarjeta(individual, 0), R.id.adeudocuentasindividual));

        e.findViewById(R.id.exportarGeneral).performClick();
        // pdf(e) reads the file the screen produced; it is checked after each export, not just
        // once at the end.
        assertTrue(pdf(e).exists());
        e.findViewById(R.id.exportardetallado).performClick();
        assertTrue(pdf(e).exists());
    }

    @Test
    public void aClientWhoseAliasHasASlashGetsTheDetailedPdf() throws Exception {
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        String bd = menu.getIntent().getStringExtra("basedatos");
        empresa(bd);
        // A slash in the client's name is the case under test, since a name like this may end up
        // in the detailed PDF's file name.
        venta(bd, "ana", cliente(bd, "Luna S/A", "Coyoacan", 500), true, producto(bd, "750100", "Arroz 1kg", 30, 10), 1);

        NavigationView cajon = menu.findViewById(R.id.nav_view);
        menu.onNavigationItemSelected(cajon.getMenu().findItem(R.id.nav_estado_cuenta));
        EstadoCuentas e = Robolectric.buildActivity(EstadoCuentas.class, abierta(menu, EstadoCuentas.class)).setup().get();
        RecyclerView individual = e.findViewById(R.id.especifico);
        ((TabHost) e.findViewById(R.id.host)).setCurrentTab(1);
        Spinner clientes = e.findViewById(R.id.spin);
        clientes.measure(0, 0);
        clientes.layout(0, 0, 500, 100);
        idle();
        // With a single client, the spinner's first selection is this client and its one open
        // account.
        esperar("the client's accounts", () -> individual.getAdapter() != null && individual.getAdapter().getItemCount() == 1);
        e.findViewById(R.id.exportardetallado).performClick();
        assertTrue(pdf(e).exists());
    }
}
