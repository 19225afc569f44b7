/*
 * Drives the second store's screens under Robolectric against the backend, checking both what the
 * screens show and the rows left in the sales, payment, register and stock tables. Each test
 * builds a business and its products through VentasDatos, opens the store with tienda(), which
 * makes the store account, opens its register and waits for the catalogue, then works on fragments
 * found by fragmento() and on dialogs found by tag through dialogo() and vista(). The cart,
 * totals, catalogue images and keypad entry live in static fields shared by screens and tests, so
 * carritoVacio() resets them before each test. Keypad digits are read with two decimals: 5, 0, 0,
 * 0 enters 50.00.
 */
package com.selnebex.adminposempresarial;

import static org.junit.Assert.assertEquals;
import static com.selnebex.adminposempresarial.VentasDatos.tarjeta;
import static com.selnebex.adminposempresarial.VentasDatos.teclear;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.selnebex.adminposempresarial.Tienda_2.Admin_Tienda_2;
import com.selnebex.adminposempresarial.Tienda_2.Fragment_Carrito_2;
import com.selnebex.adminposempresarial.Tienda_2.Fragment_Catalogo_2;
import com.selnebex.adminposempresarial.Tienda_2.Fragment_Pagar_2;
import com.selnebex.adminposempresarial.Tienda_2.RecyclerViewAdapter_2;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import backend.Backend;

/** The second store: its log-in, selling, register and money, goods entry, quotations and seller. */
public class Tienda2Test extends AppTest {

    @Before
    public void carritoVacio() {
        // the store keeps its cart and its catalogue images in static fields, from screen to screen
        RecyclerViewAdapter_2.clic = RecyclerViewAdapter_2.con = RecyclerViewAdapter_2.partida = 0;
        // Counters and running totals start from zero, so a test's sums are not added to what an
        // earlier test left.
        RecyclerViewAdapter_2.total = RecyclerViewAdapter_2.iva = RecyclerViewAdapter_2.ieps = 0;
        RecyclerViewAdapter_2.canti.clear();
        // The kept catalogue images are cleared too; a test that needs them kept across screens
        // builds both screens within itself.
        Fragment_Catalogo_2.aguardarImage.clear();
        // the keypad entry is static too, and a sale left undone keeps it
        Fragment_Pagar_2.efectivoCal = "";
    }

    /** The store screen of "mostrador", a store account of the business, its register open and its catalogue shown. */
    static Admin_Tienda_2 tienda(String bd, int productos) throws Exception {
        // The account is tied to the business before the screen is built, so the catalogue it
        // loads is that business's.
        cuentaTienda("mostrador", bd);
        // Opening the register beforehand lets the screen start at the catalogue; the register
        // test, which skips this step, is first asked about opening the register.
        VentasDatos.abrirCaja("mostrador", bd);
        Admin_Tienda_2 t = Robolectric.buildActivity(Admin_Tienda_2.class,
                VentasDatos.pantalla(Admin_Tienda_2.class, "mostrador", bd)).setup().get();
        // The catalogue's RecyclerView is a static field, so the wait reads it directly; productos
        // must equal the number of products the test created, or the wait does not end.
        VentasDatos.esperar("the catalogue", () -> Fragment_Catalogo_2.myrv.getAdapter() != null
                && Fragment_Catalogo_2.myrv.getAdapter().getItemCount() == productos);
        return t;
    }

    static <T extends Fragment> T fragmento(Admin_Tienda_2 t, Class<T> clase) {
        // Returns the first attached fragment of that class; if none is attached, get() throws
        // NoSuchElementException.
        return t.getSupportFragmentManager().getFragments().stream().filter(clase::isInstance).map(clase::cast).findFirst().get();
    }

    /** What the camera does when it reads a code in the cart. */
    static void escanear(Admin_Tienda_2 t, String codigo) throws Exception {
        // The scan is fed straight to the cart fragment's private callback by reflection, so no
        // camera is needed, only the cart fragment being attached.
        Fragment_Carrito_2 carrito = fragmento(t, Fragment_Carrito_2.class);
        // the beep's sound file cannot be opened on this JVM (Robolectric needs java.io opened for it)
        Field beep = Fragment_Carrito_2.class.getDeclaredField("beepManager");
        // The beep is switched off on the fragment's own BeepManager before the result arrives, so
        // handling the scan does not try to play the sound.
        beep.setAccessible(true);
        ((com.google.zxing.client.android.BeepManager) beep.get(carrito)).setBeepEnabled(false);
        Field f = Fragment_Carrito_2.class.getDeclaredField("callback");
        // The Result carries only the code text and a format, with no raw bytes or result points,
        // which is all the cart's lookup by code needs here.
        f.setAccessible(true);
        ((BarcodeCallback) f.get(carrito))
                .barcodeResult(new BarcodeResult(new Result(codigo, null, null, BarcodeFormat.CODE_39), null));
    }

    /** A store account of the business, made as Registro_Tienda makes it (CrearUsuarioTienda.php). */
    static void cuentaTienda(String usuario, String basedatos) throws Exception {
        // The e-mail is derived from the user name, and the password is the one the log-in test
        // enters for its accepted attempt.
        VentasDatos.post("CrearUsuarioTienda.php", "{\"nombreUsuario\":\"" + usuario + "\",\"Correo\":\"" + usuario
                + "@tienda.com\",\"Contraseña\":\"clave99\",\"Pais\":\"1\",\"Ciudad\":\"1\",\"Celular\":\"5500000000\"}");
        // the business the store sells for (no screen links a store account to a business)
        Backend.update("UPDATE usuarios SET BaseDatos = ? WHERE NombreUsuario = ?", basedatos, usuario);
    }

    /** Logs in on the store log-in screen; the intent it started, or null. */
    static Intent entrar(Login_Proveedores login, String usuario, String clave) {
        ((EditText) login.findViewById(R.id.usuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.contraseña)).setText(clave);
        // A one-element array lets the lambda below store the started intent, since a local
        // variable used in a lambda must be effectively final.
        Intent[] abre = {null};
        tap(login.findViewById(R.id.login));
        // The wait stops at whichever comes first, an activity start or any toast, so a refused
        // log-in returns null and leaves its message in toast().
        VentasDatos.esperar("the store log-in answer", () -> (abre[0] = started(login)) != null || toast() != null);
        return abre[0];
    }

    @Test
    public void storeLogsInFromTheChooserToItsBusinessStore() throws Exception {
        String bd = VentasDatos.negocio("ana");
        cuentaTienda("mostrador", bd);

        Seleccionar seleccionar = Robolectric.buildActivity(Seleccionar.class).setup().get();
        seleccionar.findViewById(R.id.SeleccionarTienda).performClick();
        Intent abre = shadowOf(seleccionar).getNextStartedActivity();
        assertEquals(Login_Proveedores.class.getName(), abre.getComponent().getClassName());

        Login_Proveedores login = Robolectric.buildActivity(Login_Proveedores.class, abre).setup().get();
        // A wrong password starts nothing and shows only the password message checked next.
        assertEquals(null, entrar(login, "mostrador", "otra"));
        assertEquals("Contraseña incorrecta", toast());
        // the log-in button is there again for another try
        assertEquals(View.VISIBLE, login.findViewById(R.id.login).getVisibility());
        // The register button hands on to the store sign-up screen without leaving the log-in
        // screen, so the same login object is used for the next attempt.
        login.findViewById(R.id.Registrar).performClick();
        assertEquals(Registro_Tienda.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // The accepted log-in opens the store with the user name and the business the account was
        // tied to, as extras.
        Intent tienda = entrar(login, "mostrador", "clave99");
        assertEquals(Admin_Tienda_2.class.getName(), tienda.getComponent().getClassName());
        assertEquals("mostrador", tienda.getStringExtra("usuario"));
        assertEquals(bd, tienda.getStringExtra("basedatos"));
    }

    @Test
    public void sellsFromCatalogueSearchAndScannerWithASplitPaymentAndPrintsTheTicket() throws Exception {
        String bd = VentasDatos.negocio("ana");
        int arroz = VentasDatos.producto(bd, "750100", "Arroz 1kg", 30, 10);
        int frijol = VentasDatos.producto(bd, "750200", "Frijol 1kg", 40, 10);
        ByteArrayOutputStream papel = VentasDatos.impresora();
        // Two products, so the store is built waiting for a catalogue of 2.
        Admin_Tienda_2 t = tienda(bd, 2);

        // search, then tap the one product found
        t.findViewById(R.id.btnst).performClick();
        teclear(t.getWindow().getDecorView(), R.id.txt_buscart, "frij");
        // The first tap shows the search field, the second searches for the typed text; "frij"
        // leaves only the bean product in the catalogue.
        t.findViewById(R.id.btnst).performClick();
        VentasDatos.esperar("the search", () -> Fragment_Catalogo_2.myrv.getAdapter().getItemCount() == 1);
        // No dialog may still be showing once the search result is in, or the tap on the card
        // below would not reach the catalogue.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        tarjeta(Fragment_Catalogo_2.myrv, 0).findViewById(R.id.cardview_id).performClick();
        // scan the other one, then make it 3
        escanear(t, "750100");
        // The scanned code adds the rice as a second cart line, so the cart holds 2 lines with the
        // rice at index 1.
        VentasDatos.esperar("the scanned product", () -> Fragment_Carrito_2.lstCarrito.size() == 2);
        tarjeta(Fragment_Carrito_2.myrv, 1).findViewById(R.id.cardview_id_c).performClick();
        // Editing the rice line opens a quantity dialog tagged Entrada_Texto; setting it to 3
        // gives 3 × 30 + 40 = 130.00.
        VentasDatos.elegir("Editar");
        DialogFragment anadir = (DialogFragment) t.getSupportFragmentManager().findFragmentByTag("Entrada_Texto");
        teclear(anadir.getDialog().getWindow().getDecorView(), R.id.cantidad, "3");
        anadir.getDialog().findViewById(R.id.btn_anadir).performClick();
        idle();
        assertEquals("$130.00", text(t.getWindow().getDecorView(), R.id.tv_total_f));

        // pay 100 by debit card and 50 cash
        View pagar = pagar(t);
        pagar.findViewById(R.id.Expand).performClick();
        // The payment form is expanded first so the per-method fields exist; 100 + 50 = 150
        // against 130 leaves 20.00 change.
        teclear(pagar, R.id.tarjetadebito, "100");
        teclear(pagar, R.id.efectivo, "50");
        pagar.findViewById(R.id.btn_metodo_pagar).performClick();
        VentasDatos.esperar("the sale", () -> t.getSupportFragmentManager().findFragmentByTag("Dialogo_Ventadone") != null);
        // The done dialog is found by tag only after the wait, and idle() lets its view be laid
        // out before its fields are read.
        DialogFragment hecho = (DialogFragment) t.getSupportFragmentManager().findFragmentByTag("Dialogo_Ventadone");
        idle();
        // The newest sale's ID is taken as this sale's folio, which holds as the test makes only
        // one sale.
        String folio = Backend.one("SELECT MAX(ID) FROM ventas");
        assertEquals(folio, text(hecho.getView(), R.id.tv_folio_d));
        assertEquals("$20.00", text(hecho.getView(), R.id.tv_cambio_d));
        assertEquals("130.0000", Backend.one("SELECT Importe FROM ventas WHERE ID = ?", folio));
        // One payment row per method used, ordered by ID, so the 100 paid by card comes before the
        // 50 in cash.
        assertEquals("14:100.0000 11:50.0000", Backend.one(
                "SELECT LISTAGG(MetodoPago || ':' || Importe, ' ') WITHIN GROUP (ORDER BY ID) FROM ventas_metodos WHERE Venta = ?", folio));
        // Stock drops by what was sold: rice 10 − 3 = 7, beans 10 − 1 = 9.
        assertEquals(7.0, VentasDatos.existencia(arroz), 0);
        assertEquals(9.0, VentasDatos.existencia(frijol), 0);

        hecho.getView().findViewById(R.id.btnlisto).performClick();
        VentasDatos.esperar("the printed ticket", () -> VentasDatos.impreso(papel).contains("Atendido por: mostrador"));
        String ticket = VentasDatos.impreso(papel);
        assertTrue(ticket, ticket.contains("Folio: " + folio) && ticket.contains("Arroz 1kg") && ticket.contains("Total: 130.00"));
        // Once the ticket is printed the shared static cart is empty again.
        assertEquals(0, Fragment_Carrito_2.lstCarrito.size());
    }

    static View pagar(Admin_Tienda_2 t) {
        // The payment fragment's root view, where the keypad, spinner and payment fields are
        // looked up.
        return fragmento(t, Fragment_Pagar_2.class).getView();
    }

    static DialogFragment dialogo(Admin_Tienda_2 t, String etiqueta) {
        // Waits for the tagged fragment, then idles so its dialog has been created before the
        // caller reads getDialog().
        VentasDatos.esperar(etiqueta, () -> t.getSupportFragmentManager().findFragmentByTag(etiqueta) != null);
        idle();
        return (DialogFragment) t.getSupportFragmentManager().findFragmentByTag(etiqueta);
    }

    static View vista(DialogFragment d) {
        // The dialog's window root, for finding and typing into its fields; it needs the dialog
        // already made, as dialogo() ensures.
        return d.getDialog().getWindow().getDecorView();
    }

    @Test
    public void sellsOnCreditToAClientWithinItsLimitOnly() throws Exception {
        String bd = VentasDatos.negocio("ana");
        int arroz = VentasDatos.producto(bd, "750100", "Arroz 1kg", 30, 10);
        int luna = VentasDatos.cliente(bd, "Ferreteria Luna", "Coyoacan", 500);
        // A second client whose limit of 20 is below the 30.00 sale, to be refused before the
        // first client's sale.
        VentasDatos.cliente(bd, "Fonda Sol", "Coyoacan", 20);
        VentasDatos.impresora();
        Admin_Tienda_2 t = tienda(bd, 1);
        tarjeta(Fragment_Catalogo_2.myrv, 0).findViewById(R.id.cardview_id).performClick();
        View pagar = pagar(t);
        ((Spinner) pagar.findViewById(R.id.spinner)).setSelection(1);
        idle();
        AutoCompleteTextView cliente = pagar.findViewById(R.id.clienteee);

        // Typing part of the name fills the suggestions; the listener is then called for position
        // 0, the only match, with null views.
        cliente.setText("fonda");
        VentasDatos.esperar("the clients", () -> cliente.getAdapter() != null && cliente.getAdapter().getCount() == 1);
        cliente.getOnItemClickListener().onItemClick(null, null, 0, 0);
        pagar.findViewById(R.id.btn_pagar).performClick();
        // The refusal shows the client's available credit, 20.00, which is below the 30.00 total.
        VentasDatos.esperar("the refusal", () -> "Credito insuficiente: disponible 20.00".equals(toast()));

        cliente.setText("luna");
        VentasDatos.esperar("the clients", () -> cliente.getAdapter().getCount() == 1 && cliente.getAdapter().getItem(0).equals("Ferreteria Luna"));
        cliente.getOnItemClickListener().onItemClick(null, null, 0, 0);
        pagar.findViewById(R.id.btn_pagar).performClick();
        dialogo(t, "Dialogo_Ventadone");
        // The sale is on the client with a balance of 30.0000, the full sale, as nothing was paid.
        assertEquals("1 10 0 30.0000", Backend.one("SELECT COUNT(*) || ' ' || MAX(Forma_Pago) || ' ' || MAX(Liquidada) || ' ' || MAX(Saldo)"
                + " FROM ventas WHERE Cliente = ?", luna));
        assertEquals(9.0, VentasDatos.existencia(arroz), 0);
    }

    @Test
    public void opensTheRegisterAddsFundsWithdrawsAndClosesIt() throws Exception {
        String bd = VentasDatos.negocio("ana");
        VentasDatos.producto(bd, "750100", "Arroz 1kg", 30, 10);
        // A withdrawal type made through the service, so the withdrawal dialog's spinner has
        // exactly one entry.
        VentasDatos.post("tiposRetiros.php", "{\"Retiro\":\"0\",\"descripcion\":\"Pago a proveedor\",\"basedatos\":\"" + bd + "\"}");
        VentasDatos.impresora();
        cuentaTienda("mostrador", bd);
        // Built without abrirCaja(), so the screen first asks about opening the register; the
        // positive button leads to the dialog tagged Caja.
        Admin_Tienda_2 t = Robolectric.buildActivity(Admin_Tienda_2.class,
                VentasDatos.pantalla(Admin_Tienda_2.class, "mostrador", bd)).setup().get();
        VentasDatos.esperar("the register question", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        DialogFragment caja = dialogo(t, "Caja");
        teclear(vista(caja), R.id.et_monto, "500");
        vista(caja).findViewById(R.id.btn_confirmar_caja).performClick();
        VentasDatos.esperar("the open register", () -> "Caja abierta con exito".equals(toast()));
        // The open register row has no closing time yet and keeps the 500 entered as its fund.
        assertEquals("500.0000", Backend.one("SELECT Fondo FROM cortes WHERE Usuario = 'mostrador' AND Cierre IS NULL"));

        t.findViewById(R.id.btncerrar).performClick();
        VentasDatos.elegir("Agregar fondos");
        DialogFragment fondos = dialogo(t, "dialog agregar fondos");
        teclear(vista(fondos), R.id.cantidad, "200");
        teclear(vista(fondos), R.id.descipcion, "Cambio");
        // the fund service fails once: that is told, and the dialog stays to try again
        Backend.update("ALTER TABLE fondos RENAME TO fondos_aparte");
        vista(fondos).findViewById(R.id.agregarFondo).performClick();
        VentasDatos.esperar("the failure", () -> "Error de conexión con el servidor".equals(toast()));
        assertTrue(fondos.getDialog().isShowing());
        // With the table renamed back, a second tap on the same still-open dialog stores the fund.
        Backend.update("ALTER TABLE fondos_aparte RENAME TO fondos");
        vista(fondos).findViewById(R.id.agregarFondo).performClick();
        VentasDatos.esperar("the fund", () -> "Fondo agregado".equals(toast()));

        t.findViewById(R.id.btncerrar).performClick();
        VentasDatos.elegir("Retirar efectivo");
        DialogFragment retiro = dialogo(t, "ventana retirar efectivo");
        Spinner tipos = vista(retiro).findViewById(R.id.tiposRetiros);
        // The spinner is filled after the dialog opens, so the wait is for its single type before
        // the amounts are typed.
        VentasDatos.esperar("the withdrawal types", () -> tipos.getAdapter() != null && tipos.getAdapter().getCount() == 1);
        teclear(vista(retiro), R.id.retiroImporte, "150");
        teclear(vista(retiro), R.id.observaciones, "Pago del gas");
        vista(retiro).findViewById(R.id.agregarRetiro).performClick();
        VentasDatos.esperar("the withdrawal", () -> "Retiro registrado".equals(toast()));
        // The comma join of funds and withdrawals gives one row only while each table holds a
        // single row, as here.
        assertEquals("200.0000 150.0000 Pago a proveedor", Backend.one("SELECT f.Importe || ' ' || r.Importe || ' ' || y.Descripcion"
                + " FROM fondos f, retiros r JOIN tipos_retiro y ON y.Retiro = r.TipoRetiro"));

        t.findViewById(R.id.btncerrar).performClick();
        VentasDatos.elegir("Cerrar caja");
        DialogFragment cierre = dialogo(t, "Caja");
        // The amount declared on closing, 550, is the 500 opening fund plus the 200 added and
        // minus the 150 withdrawn.
        teclear(vista(cierre), R.id.et_monto, "550");
        vista(cierre).findViewById(R.id.btn_confirmar_caja).performClick();
        VentasDatos.esperar("the closed register", () -> "Caja cerrada con exito".equals(toast()));
        // Closing the register also finishes the store screen.
        assertTrue(t.isFinishing());
        assertEquals("550.0000", Backend.one("SELECT Declarado FROM cortes WHERE Usuario = 'mostrador' AND Cierre IS NOT NULL"));
    }

    @Test
    public void aSaleShortOfStockOffersAGoodsEntryAndThenSells() throws Exception {
        String bd = VentasDatos.negocio("ana");
        // One tin in stock at 20, so two taps make a cart line of 2 that the stock cannot cover.
        int atun = VentasDatos.producto(bd, "750300", "Atun lata", 20, 1);
        VentasDatos.impresora();
        Admin_Tienda_2 t = tienda(bd, 1);
        View tarjeta = tarjeta(Fragment_Catalogo_2.myrv, 0).findViewById(R.id.cardview_id);
        tarjeta.performClick();
        tarjeta.performClick();
        View pagar = pagar(t);
        // 50.00 entered covers the 2 × 20 = 40.00 total, so the sale is stopped only by the stock.
        for (int boton : new int[]{R.id.btn_5, R.id.btn_0, R.id.btn_0, R.id.btn_0}) pagar.findViewById(boton).performClick();
        pagar.findViewById(R.id.btn_pagar).performClick();

        // Instead of selling, the store opens the goods entry dialog for the short product.
        DialogFragment mercancia = dialogo(t, "Dialog agregar mercancias");
        vista(mercancia).findViewById(R.id.mas).performClick();
        // Two taps on plus show 2.0, and entering those 2 raises the stock from 1 to 3.
        vista(mercancia).findViewById(R.id.mas).performClick();
        assertEquals("2.0", text(vista(mercancia), R.id.cantidadMercancia));
        vista(mercancia).findViewById(R.id.agregar).performClick();
        VentasDatos.esperar("the goods entry", () -> "Se agrego la mercancia".equals(toast()));
        assertEquals(3.0, VentasDatos.existencia(atun), 0);
        // The entry's amount is 2 × 20 = 40, the quantity times the product's price.
        assertEquals("Se añadio desde la tienda mostrador 40.0000", Backend.one(
                "SELECT Observaciones || ' ' || Importe FROM movimientos WHERE Tipo = 'Entrada'"));

        // The same pay button, tapped again with the cart unchanged, now sells; stock goes from 3
        // to 1 and the detail row holds 2.
        pagar.findViewById(R.id.btn_pagar).performClick();
        dialogo(t, "Dialogo_Ventadone");
        assertEquals(1.0, VentasDatos.existencia(atun), 0);
        assertEquals("2", Backend.one("SELECT CAST(Cantidad AS INT) FROM ventas_detalles WHERE Producto = ?", atun));
    }

    @Test
    public void aGoodsEntryTakesAQuantityThatIsNoNumberAgainAndAPriceOfAThousandOrMore() throws Exception {
        String bd = VentasDatos.negocio("ana");
        // A product priced 1250 with no stock, so the 1250.00 entered below covers it but the sale
        // needs a goods entry first.
        int horno = VentasDatos.producto(bd, "750400", "Horno", 1250, 0);
        VentasDatos.impresora();
        Admin_Tienda_2 t = tienda(bd, 1);
        tarjeta(Fragment_Catalogo_2.myrv, 0).findViewById(R.id.cardview_id).performClick();
        View pagar = pagar(t);
        for (int boton : new int[]{R.id.btn_1, R.id.btn_2, R.id.btn_5, R.id.btn_0, R.id.btn_0, R.id.btn_0}) pagar.findViewById(boton).performClick();
        pagar.findViewById(R.id.btn_pagar).performClick();

        DialogFragment mercancia = dialogo(t, "Dialog agregar mercancias");
        // A lone point is refused with a toast and the dialog stays open.
        teclear(vista(mercancia), R.id.cantidadMercancia, ".");
        vista(mercancia).findViewById(R.id.agregar).performClick();
        assertEquals("El campo debe ser un numero", toast());
        vista(mercancia).findViewById(R.id.mas).performClick();
        // Plus after the refused point shows 1, so the point was read as no quantity and counted
        // up from 0.
        assertEquals("1", text(vista(mercancia), R.id.cantidadMercancia));
        teclear(vista(mercancia), R.id.cantidadMercancia, "3");
        vista(mercancia).findViewById(R.id.agregar).performClick();
        VentasDatos.esperar("the goods entry", () -> "Se agrego la mercancia".equals(toast()));
        assertEquals(3.0, VentasDatos.existencia(horno), 0);
        // The entry amount is 3 × 1250 = 3750, a price of four digits times the quantity.
        assertEquals("3750.0000", Backend.one("SELECT Importe FROM movimientos WHERE Tipo = 'Entrada'"));
        // leaving empties the cart and the cash typed, which the store keeps in static fields
        t.findViewById(R.id.btnht).performClick();
        // Confirming the leave dialog is what clears the static cart and cash, so they are not
        // carried into the next test.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void cashShortOfTheTotalDoesNotSell() throws Exception {
        String bd = VentasDatos.negocio("ana");
        VentasDatos.producto(bd, "750100", "Arroz 1kg", 30, 10);
        VentasDatos.producto(bd, "750200", "Frijol 1kg", 71, 10);
        Admin_Tienda_2 t = tienda(bd, 2);
        View pagar = pagar(t);
        tarjeta(Fragment_Catalogo_2.myrv, 0).findViewById(R.id.cardview_id).performClick();
        // 50.00 is entered while the total is 30.00, before the second product raises it.
        for (int boton : new int[]{R.id.btn_5, R.id.btn_0, R.id.btn_0, R.id.btn_0}) pagar.findViewById(boton).performClick();
        // 50.00 received covered the first product; the second makes the total 101.00
        tarjeta(Fragment_Catalogo_2.myrv, 1).findViewById(R.id.cardview_id).performClick();
        assertEquals("$101.00", text(t.getWindow().getDecorView(), R.id.tv_total_f));
        // The pay button stays enabled at 101.00 against 50.00, so the refusal checked below comes
        // from the tap itself.
        assertTrue(pagar.findViewById(R.id.btn_pagar).isEnabled());
        tap(pagar.findViewById(R.id.btn_pagar));
        assertEquals("No puede vender", toast());
        // No sale row is written when the cash is short.
        assertEquals("0", Backend.one("SELECT COUNT(*) FROM ventas"));
    }

    @Test
    public void loadsAQuotationIntoTheCartAndSwitchesToAnotherSellersCatalogue() throws Exception {
        String bd = VentasDatos.negocio("ana");
        int arroz = VentasDatos.producto(bd, "750100", "Arroz 1kg", 30, 10);
        int frijol = VentasDatos.producto(bd, "750200", "Frijol 1kg", 40, 10);
        // A quotation header and two lines bound to it through MAX(ID), the header just inserted;
        // its amount is 2 × 30 + 40 = 100.
        Backend.update("INSERT INTO cot_cotizaciones (BaseDatos, Importe, Usuario, Asunto, Fecha, Orden) VALUES (?, 100, 'ana',"
                + " 'Despensa', CURRENT_TIMESTAMP, 1)", bd);
        Backend.update("INSERT INTO cot_detalles (Cotizacion, BaseDatos, Producto, Cantidad, Importe, Descripcion) SELECT MAX(ID), ?, ?,"
                + " 2, 30, 'Arroz 1kg' FROM cot_cotizaciones", bd, arroz);
        Backend.update("INSERT INTO cot_detalles (Cotizacion, BaseDatos, Producto, Cantidad, Importe, Descripcion) SELECT MAX(ID), ?, ?,"
                + " 1, 40, 'Frijol 1kg' FROM cot_cotizaciones", bd, frijol);
        VentasDatos.impresora();
        Admin_Tienda_2 t = tienda(bd, 2);

        t.findViewById(R.id.btncerrar).performClick();
        VentasDatos.elegir("Cotizaciones");
        DialogFragment cotizaciones = dialogo(t, "dialog lista cotizaiones");
        ListView lista = vista(cotizaciones).findViewById(R.id.listaCotizaciones);
        // The quotation list dialog is filled after it opens, hence the wait for its one entry.
        VentasDatos.esperar("the quotations", () -> lista.getAdapter().getCount() == 1);
        assertTrue(String.valueOf(lista.getAdapter().getItem(0)).contains("Despensa"));
        // Tapping the only entry loads both quotation lines as 2 cart lines totalling 100.00.
        lista.performItemClick(null, 0, 0);
        VentasDatos.esperar("the quotation in the cart", () -> "Se cargo la cotizacion correctamente".equals(toast()));
        assertEquals(2, Fragment_Carrito_2.lstCarrito.size());
        assertEquals("$100.00", text(t.getWindow().getDecorView(), R.id.tv_total_f));

        // A second business, whose one product is what the catalogue must switch to.
        String beto = VentasDatos.negocio("beto");
        VentasDatos.producto(beto, "990001", "Cafe 500g", 80, 5);
        t.findViewById(R.id.vendedor).performClick();
        DialogFragment vendedor = dialogo(t, "dialog Vendedor id");
        // The seller ID typed is the other business's user ID as the users table holds it.
        teclear(vista(vendedor), R.id.idVendedor, Backend.one("SELECT ID FROM usuarios WHERE NombreUsuario = 'beto'"));
        vista(vendedor).findViewById(R.id.aceptar).performClick();
        VentasDatos.esperar("the seller's catalogue", () -> Fragment_Catalogo_2.myrv.getAdapter().getItemCount() == 1);
        // The shop name shown and the catalogue both change to the chosen seller's business.
        assertEquals("Abarrotes beto", text(t.getWindow().getDecorView(), R.id.alias));
        assertEquals("Cafe 500g", text(tarjeta(Fragment_Catalogo_2.myrv, 0), R.id.book_title_id));
    }

    @Test
    public void removingACartLineOfTwoUnitsTakesItsTaxOffOnce() throws Exception {
        String bd = VentasDatos.negocio("ana");
        VentasDatos.producto(bd, "750100", "Arroz 1kg", 30, 10);
        VentasDatos.producto(bd, "750200", "Frijol 1kg", 40, 10);
        VentasDatos.impresora();
        Admin_Tienda_2 t = tienda(bd, 2);
        View arroz = tarjeta(Fragment_Catalogo_2.myrv, 0).findViewById(R.id.cardview_id);
        arroz.performClick();
        // Two taps make one rice line of 2 units, 60.00; the beans add one line of 40.00.
        arroz.performClick();
        tarjeta(Fragment_Catalogo_2.myrv, 1).findViewById(R.id.cardview_id).performClick();
        tarjeta(Fragment_Carrito_2.myrv, 0).findViewById(R.id.cardview_id_c).performClick();
        // The rice line at index 0 is removed, leaving the beans at 40.00.
        VentasDatos.elegir("Eliminar");
        View pagar = pagar(t);
        // The tax left, 6.40, is 16% of the 40.00 still in the cart, so the removed line's tax was
        // taken off once and not once per unit.
        assertEquals("6.40", text(pagar, R.id.tv_total_IVA));
        for (int boton : new int[]{R.id.btn_4, R.id.btn_0, R.id.btn_0, R.id.btn_0}) pagar.findViewById(boton).performClick();
        pagar.findViewById(R.id.btn_pagar).performClick();
        dialogo(t, "Dialogo_Ventadone");
        // The stored subtotal is 40.00 − 6.40 = 33.60, the amount left after the tax.
        assertEquals("6.4000 33.6000", Backend.one("SELECT IVA || ' ' || Subtotal FROM ventas"));
    }

    @Test
    public void aSaleCashedOnTheKeypadRecordsItsCash() throws Exception {
        String bd = VentasDatos.negocio("ana");
        VentasDatos.producto(bd, "750100", "Arroz 1kg", 30, 10);
        VentasDatos.impresora();
        Admin_Tienda_2 t = tienda(bd, 1);
        tarjeta(Fragment_Catalogo_2.myrv, 0).findViewById(R.id.cardview_id).performClick();
        View pagar = pagar(t);
        // 50.00 entered for a 30.00 sale.
        for (int boton : new int[]{R.id.btn_5, R.id.btn_0, R.id.btn_0, R.id.btn_0}) pagar.findViewById(boton).performClick();
        pagar.findViewById(R.id.btn_pagar).performClick();
        dialogo(t, "Dialogo_Ventadone");
        // The cash row holds the 50.00 entered on the keypad, not the 30.00 total.
        assertEquals("11:50.0000", Backend.one("SELECT LISTAGG(MetodoPago || ':' || Importe, ' ') FROM ventas_metodos"));
    }

    @Test
    public void aLonePointInAPaymentFieldCountsAsNothing() throws Exception {
        String bd = VentasDatos.negocio("ana");
        VentasDatos.producto(bd, "750100", "Arroz 1kg", 30, 10);
        VentasDatos.impresora();
        Admin_Tienda_2 t = tienda(bd, 1);
        tarjeta(Fragment_Catalogo_2.myrv, 0).findViewById(R.id.cardview_id).performClick();
        View pagar = pagar(t);
        pagar.findViewById(R.id.Expand).performClick();
        // A debit amount of only a point leaves the method pay button disabled.
        teclear(pagar, R.id.tarjetadebito, ".");
        assertTrue(!pagar.findViewById(R.id.btn_metodo_pagar).isEnabled());
        teclear(pagar, R.id.efectivo, "30");
        // With 30 cash the sale goes through, and only the cash row is stored; the point in the
        // debit field counts as nothing.
        pagar.findViewById(R.id.btn_metodo_pagar).performClick();
        dialogo(t, "Dialogo_Ventadone");
        assertEquals("11:30.0000", Backend.one("SELECT LISTAGG(MetodoPago || ':' || Importe, ' ') FROM ventas_metodos"));
    }

    @Test
    public void payingCashWithNothingKeyedAfterChoosingCreditIsRefused() throws Exception {
        String bd = VentasDatos.negocio("ana");
        VentasDatos.producto(bd, "750100", "Arroz 1kg", 30, 10);
        Admin_Tienda_2 t = tienda(bd, 1);
        tarjeta(Fragment_Catalogo_2.myrv, 0).findViewById(R.id.cardview_id).performClick();
        View pagar = pagar(t);
        ((Spinner) pagar.findViewById(R.id.spinner)).setSelection(1);
        idle();
        ((Spinner) pagar.findViewById(R.id.spinner)).setSelection(0);
        idle();
        tap(pagar.findViewById(R.id.btn_pagar));
        // The tap is refused with the same message as short cash, and no sale is written.
        assertEquals("No puede vender", toast());
        assertEquals("0", Backend.one("SELECT COUNT(*) FROM ventas"));
    }

    @Test
    public void aNewCatalogueScreenShowsAProductAddedSinceTheImagesWereKept() throws Exception {
        String bd = VentasDatos.negocio("ana");
        VentasDatos.producto(bd, "750100", "Arroz 1kg", 30, 10);
        // The first store screen fills the static image list with one product's image.
        tienda(bd, 1);
        VentasDatos.producto(bd, "750200", "Frijol 1kg", 40, 10);
        // The second screen is built after a second product exists, while the images from the
        // first screen are still kept.
        Robolectric.buildActivity(Admin_Tienda_2.class, VentasDatos.pantalla(Admin_Tienda_2.class, "mostrador", bd)).setup();
        VentasDatos.esperar("the catalogue", () -> Fragment_Catalogo_2.myrv.getAdapter() != null
                && Fragment_Catalogo_2.myrv.getAdapter().getItemCount() == 2);
        // The product added between the two screens is shown at index 1.
        assertEquals("Frijol 1kg", text(tarjeta(Fragment_Catalogo_2.myrv, 1), R.id.book_title_id));
    }

    @Test
    public void aSaleWithALineLeftUnsavedIsNotShownAsDone() throws Exception {
        String bd = VentasDatos.negocio("ana");
        // The rice has a single unit in stock, while the quotation below asks for it on two lines.
        int arroz = VentasDatos.producto(bd, "750100", "Arroz 1kg", 30, 1);
        int frijol = VentasDatos.producto(bd, "750200", "Frijol 1kg", 40, 10);
        // a quotation that lists the rice twice: each line passes the stock check, the second one is not saved
        Backend.update("INSERT INTO cot_cotizaciones (BaseDatos, Importe, Usuario, Asunto, Fecha, Orden) VALUES (?, 100, 'ana',"
                + " 'Despensa', CURRENT_TIMESTAMP, 1)", bd);
        // Three quotation lines, rice twice and beans once, for 30 + 30 + 40 = 100.
        for (int producto : new int[]{arroz, arroz, frijol}) {
            Backend.update("INSERT INTO cot_detalles (Cotizacion, BaseDatos, Producto, Cantidad, Importe, Descripcion) SELECT MAX(ID), ?, ?,"
                    + " 1, ?, 'Despensa' FROM cot_cotizaciones", bd, producto, producto == arroz ? 30 : 40);
        }
        VentasDatos.impresora();
        Admin_Tienda_2 t = tienda(bd, 2);
        t.findViewById(R.id.btncerrar).performClick();
        VentasDatos.elegir("Cotizaciones");
        ListView lista = vista(dialogo(t, "dialog lista cotizaiones")).findViewById(R.id.listaCotizaciones);
        VentasDatos.esperar("the quotations", () -> lista.getAdapter().getCount() == 1);
        lista.performItemClick(null, 0, 0);
        VentasDatos.esperar("the quotation in the cart", () -> "Se cargo la cotizacion correctamente".equals(toast()));
        assertEquals(3, Fragment_Carrito_2.lstCarrito.size());
        View pagar = pagar(t);
        // Keys 1, 0, 0, 0, 0 enter 100.00, the whole total.
        for (int boton : new int[]{R.id.btn_1, R.id.btn_0, R.id.btn_0, R.id.btn_0, R.id.btn_0}) pagar.findViewById(boton).performClick();
        tap(pagar.findViewById(R.id.btn_pagar));
        // The wait ends on the first toast or on the done dialog, whichever comes first.
        VentasDatos.esperar("the sale's answer", () -> toast() != null || t.getSupportFragmentManager().findFragmentByTag("Dialogo_Ventadone") != null);
        assertEquals(null, t.getSupportFragmentManager().findFragmentByTag("Dialogo_Ventadone"));
        // One sale holds two detail rows out of the three cart lines, and no done dialog is shown
        // for it.
        assertEquals("1 2", Backend.one("SELECT COUNT(DISTINCT Venta) || ' ' || COUNT(*) FROM ventas_detalles"));
    }
}
