/*
 * Robolectric tests that drive the quotation screens from the owner's drawer menu to the stored
 * rows, the PDF and the printed ticket, plus static helpers that other quotation tests start from.
 * Rows are seeded through Backend under the base named by the menu's "basedatos" extra, so the
 * screens list them. abrir and iniciada turn the intent the menu starts into a running activity.
 * filas, tocar and mostrar force a layout so row holders exist before they are read or tapped.
 * Fragment_Cotizacion.modeloCarrito is static and outlives each screen, so cotizador clears it
 * before the builder opens.
 */
package com.selnebex.adminposempresarial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.client.android.BeepManager;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.selnebex.adminposempresarial.Fragment_Cotizaciones.Activity_Cotizaciones;
import com.selnebex.adminposempresarial.Fragment_Cotizaciones.Fragment_Cotizacion;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/** Building and saving a quotation, and the helpers the other quotation tests start from. */
public class CotizacionesTest extends AppTest {

    /**
     * MAC address that impresoraBluetooth() stores under "mac" in the user preferences and uses to
     * reach the remote device whose socket output the test reads.
     */
    static final String IMPRESORA = "00:11:22:AA:BB:CC";

    /** A product of the business, as the catalogue lists it; gives its id. */
    static String producto(String bd, String codigo, String descripcion, String precio) throws Exception {
        // The price is parsed as a BigDecimal so a string such as "25.50" keeps its exact
        // decimals; every product seeded here gets an IVA of 0.16.
        Backend.update("INSERT INTO productos (basedatos, Codigo, Descripcion, Precio1, IVA) VALUES (?, ?, ?, ?, 0.16)",
                bd, codigo, descripcion, new java.math.BigDecimal(precio));
        // The id is the largest ID right after the insert, returned as a string, which holds only
        // while nothing else inserts into productos between the two calls.
        return Backend.one("SELECT MAX(ID) FROM productos");
    }

    /**
     * Seeds a client with only its base and alias and gives its id, read as the largest ID just
     * after the insert.
     */
    static String cliente(String bd, String alias) throws Exception {
        Backend.update("INSERT INTO clientes (basedatos, Alias) VALUES (?, ?)", bd, alias);
        return Backend.one("SELECT MAX(ID) FROM clientes");
    }

    /** Opens what a drawer item of the menu opens, with the extras the menu gives it. */
    static <T extends Activity> T abrir(Admin_Menu menu, int item, Class<T> pantalla) {
        // Selecting the drawer item makes the menu start an activity; iniciada finds that intent,
        // and setup() runs the screen through creation to resume with the menu's extras.
        NavigationView drawer = menu.findViewById(R.id.nav_view);
        menu.onNavigationItemSelected(drawer.getMenu().findItem(item));
        return Robolectric.buildActivity(pantalla, iniciada(menu, pantalla)).setup().get();
    }

    static String bd(Admin_Menu menu) {
        // Each seeding helper takes this base name so its rows belong to the logged-in business.
        return menu.getIntent().getStringExtra("basedatos");
    }

    /** A saved quotation of one line, posted as the save tab posts it; gives its folio. */
    static String cotizacion(String bd, String cliente, String asunto, String producto, String descripcion, double cantidad,
                             double precio) throws Exception {
        // The header's importe is the product of quantity and price, as String.valueOf of a
        // double, e.g. 2 × 25.5 gives "51.0"; "cotizacion" is sent as "0".
        JSONObject encabezado = new JSONObject().put("cotizacion", "0").put("cliente", cliente)
                .put("importe", String.valueOf(cantidad * precio)).put("usuario", "ana").put("asunto", asunto).put("basedatos", bd);
        // The folio is read from Mensaje in the first element of the response's Cotizacion array;
        // the detail below needs it, so the header must be posted first.
        String folio = new JSONObject(enviar("crearCotizacion.php", encabezado)).getJSONArray("Cotizacion").getJSONObject(0).getString("Mensaje");
        // The detail carries the folio, the product id parsed to an int, and the unit price as its
        // importe.
        enviar("crearCotizacion_Detalles.php", new JSONObject().put("cotizacion", folio).put("cantidad", cantidad)
                .put("producto", Integer.parseInt(producto)).put("importe", precio).put("descripcion", descripcion).put("basedatos", bd));
        return folio;
    }

    /**
     * setDoOutput(true) makes HttpURLConnection send the JSON body as a POST, encoded as UTF-8;
     * reading the input stream completes the request and the whole response body comes back as a
     * string.
     */
    private static String enviar(String endpoint, JSONObject cuerpo) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL("https://www.cotizador.example/wbsEmpresarial/" + endpoint).openConnection();
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/json");
        con.getOutputStream().write(cuerpo.toString().getBytes(StandardCharsets.UTF_8));
        return new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** What the rows of a list show in one of their text views, top to bottom. */
    static String filas(RecyclerView lista, int id) {
        // Each row is first forced into the layout by mostrar so its holder exists, then the text
        // of view id is appended with a ';' after every row, e.g. "Cuaderno;Lapicero;".
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lista.getAdapter().getItemCount(); i++) {
            mostrar(lista, i);
            s.append(text(lista.findViewHolderForAdapterPosition(i).itemView, id)).append(';');
        }
        return s.toString();
    }

    private static boolean mostrar(RecyclerView lista, int posicion) {
        // The width is fixed at 1080 and the height left unspecified, so the list is measured as
        // tall as its rows need rather than a screen's height; it is then laid out at that height
        // and the boolean says whether the row now has a holder.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        lista.layout(0, 0, 1080, lista.getMeasuredHeight());
        return lista.findViewHolderForAdapterPosition(posicion) != null;
    }

    /** Chooses an item of the pop-up menu that the last tap opened. */
    static void elegir(int item) {
        // Robolectric keeps the last pop-up menu shown; its item listener is called directly with
        // the chosen item, as a tap on that entry would, and idle() runs what the choice posted.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        idle();
    }

    /** Taps the row at a position of a list, once it is laid out. */
    static void tocar(RecyclerView lista, int posicion) {
        // The row is waited for until layout gives it a holder, because the adapter may still be
        // filling after a server answer.
        waitFor("row " + posicion, () -> mostrar(lista, posicion));
        lista.findViewHolderForAdapterPosition(posicion).itemView.performClick();
        idle();
    }

    /** Taps a view of the row at a position of a list. */
    static void tocar(RecyclerView lista, int posicion, int id) {
        // Same wait as the row tap, but the click goes to the child view with that id inside the
        // row.
        waitFor("row " + posicion, () -> mostrar(lista, posicion));
        lista.findViewHolderForAdapterPosition(posicion).itemView.findViewById(id).performClick();
        idle();
    }

    /** Pulls a list down to refresh it, as a finger does. */
    static void deslizar(SwipeRefreshLayout swipe) throws Exception {
        // The listener is held in the private field mListener, so reflection reads it;
        // setRefreshing(true) first puts the spinner in the state a real pull leaves before
        // onRefresh is called.
        java.lang.reflect.Field oyente = SwipeRefreshLayout.class.getDeclaredField("mListener");
        oyente.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) oyente.get(swipe)).onRefresh();
    }

    /** The Bluetooth printer at the address that the settings name; gives what it receives. */
    static ByteArrayOutputStream impresoraBluetooth() throws Exception {
        // Uses the fixed address IMPRESORA.
        return impresoraBluetooth(IMPRESORA);
    }

    /** The Bluetooth ticket printer with that address, named in the settings; gives what it receives. */
    static ByteArrayOutputStream impresoraBluetooth(String mac) throws Exception {
        // The connect permission is granted so the app may open the socket.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // commit() writes synchronously, so the address is stored before any screen reads the
        // preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE)
                .edit().putString("mac", mac).commit();
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptador).setEnabled(true);
        // A socket to the same device and service UUID as the app's; what is written to its output
        // stream can be read back through getOutputStreamSink.
        BluetoothSocket socket = adaptador.getRemoteDevice(mac)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        InputStream llega = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream recibido = new ByteArrayOutputStream();
        // A reader thread copies the bytes in chunks of up to 4096 until read returns 0 or less or
        // throws, locking the buffer for each write so impreso reads a whole copy.
        Thread lector = new Thread(() -> {
            byte[] b = new byte[4096];
            try {
                for (int n; (n = llega.read(b)) > 0; ) {
                    synchronized (recibido) {
                        recibido.write(b, 0, n);
                    }
                }
            } catch (Exception fin) {
                // the printer was disconnected
            }
        });
        // Daemon, so a reader blocked on a printer that never disconnects does not keep the test
        // JVM alive.
        lector.setDaemon(true);
        lector.start();
        // The buffer is returned at once and fills later, so callers wait on impreso until the
        // text they expect appears.
        return recibido;
    }

    static String impreso(ByteArrayOutputStream recibido) {
        synchronized (recibido) {
            return new String(recibido.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }

    /** The quotation builder opened from the menu, once its catalogue of so many products has come. */
    static Activity_Cotizaciones cotizador(Admin_Menu menu, int productos) {
        Fragment_Cotizacion.modeloCarrito.clear(); // a fresh app starts with an empty cart
        Activity_Cotizaciones a = abrir(menu, R.id.nav_cotizacion, Activity_Cotizaciones.class);
        RecyclerView catalogo = a.findViewById(R.id.catalogo);
        // The catalogue counts as loaded only once its adapter holds exactly as many rows as
        // products were seeded, e.g. 2 for Cuaderno and Lapicero.
        waitFor("the catalogue", () -> catalogo.getAdapter() != null && catalogo.getAdapter().getItemCount() == productos);
        return a;
    }

    /** Types a product's code (and a quantity of 1) on the quotation tab. */
    static void porCodigo(Activity_Cotizaciones a, String codigo) {
        ((EditText) a.findViewById(R.id.cantidadManual)).setText("1");
        ((EditText) a.findViewById(R.id.barrasManual)).setText(codigo);
        // The tap sends the typed code and the quantity of 1 set just above.
        a.findViewById(R.id.escanear_codigo).performClick();
    }

    /** The next screen of a class that an activity started (others it started, like a permission request, pass by). */
    static Intent iniciada(Activity desde, Class<?> pantalla) {
        // A one-element array lets the lambda keep the match between waits; each pass drains the
        // started intents, skipping those without a component, such as implicit ones, or of
        // another class, until one matches.
        Intent[] hallada = new Intent[1];
        waitFor(pantalla.getSimpleName(), () -> {
            for (Intent i; hallada[0] == null && (i = shadowOf(desde).getNextStartedActivity()) != null; ) {
                // Skipped intents are consumed, so a later iniciada on the same activity does not
                // see them again.
                if (i.getComponent() != null && i.getComponent().getClassName().equals(pantalla.getName())) hallada[0] = i;
            }
            return hallada[0] != null;
        });
        return hallada[0];
    }

    /** The text of a PDF the app made. */
    static String pdf(String ruta) throws Exception {
        PdfReader lector = new PdfReader(ruta);
        StringBuilder s = new StringBuilder();
        // iText numbers pages from 1, so the loop runs from 1 through getNumberOfPages inclusive,
        // and a newline separates the pages.
        for (int i = 1; i <= lector.getNumberOfPages(); i++) s.append(PdfTextExtractor.getTextFromPage(lector, i)).append('\n');
        lector.close();
        return s.toString();
    }

    @Test
    public void quotationIsBuiltFromCatalogueAndCodeThenSavedPrintedAndMadeAPdf() throws Exception {
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        String bd = bd(menu);
        String cuaderno = producto(bd, "750100", "Cuaderno", "25.50");
        producto(bd, "750200", "Lapicero", "8.00");
        String sol = cliente(bd, "Papeleria Sol");
        // The printer is set up before the screen opens, so the stored address is in place when
        // the app reads it.
        ByteArrayOutputStream impresora = impresoraBluetooth();

        Activity_Cotizaciones a = cotizador(menu, 2);
        RecyclerView catalogo = a.findViewById(R.id.catalogo);
        // Two taps on the notebook and one on the pen give 3 units and 2 × 25.50 + 8.00 = 59.00,
        // shown as "$59".
        tocar(catalogo, 0);
        tocar(catalogo, 0);
        tocar(catalogo, 1);
        assertEquals("3", text(a.findViewById(android.R.id.content), R.id.circulo));
        assertEquals("$59", text(a.findViewById(android.R.id.content), R.id.textTotal));

        // the code typed on the quotation tab adds one more of that product
        porCodigo(a, "750200");
        // The typed code adds one pen: 59 + 8 = 67.
        waitFor("the product by code", () -> text(a.findViewById(android.R.id.content), R.id.textTotal).equals("$67"));

        // a line gets another quantity, another goes
        RecyclerView carrito = a.findViewById(R.id.modeloCarrito);
        // Row 0 is the notebook; setting its quantity to 3 gives 3 × 25.50 + 2 × 8.00 = 92.50.
        tocar(carrito, 0);
        EditText cantidad = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ed_CantidadCotizacion);
        cantidad.setText("3");
        ShadowDialog.getLatestDialog().findViewById(R.id.aceptarCantidad).performClick();
        idle();
        assertEquals("$92.5", text(a.findViewById(android.R.id.content), R.id.textTotal));
        // Deleting row 1, the pen line of 2 units, leaves 3 × 25.50 = 76.50.
        tocar(carrito, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.eliminarProducto).performClick();
        idle();
        assertEquals("$76.5", text(a.findViewById(android.R.id.content), R.id.textTotal));

        // client and subject, then save
        Activity_Cotizaciones.viewPager.setCurrentItem(2);
        idle();
        Spinner clientes = a.findViewById(R.id.spinnerClientes_guardar);
        // The spinner lists three entries; the third is picked, and the stored Cliente below shows
        // it is Papeleria Sol's id.
        waitFor("the clients", () -> clientes.getAdapter() != null && clientes.getAdapter().getCount() == 3);
        clientes.setSelection(2); // after the business's general public
        ((android.widget.TextView) a.findViewById(R.id.asunto_guardar)).setText("Utiles escolares");
        a.findViewById(R.id.guardar_guardar).performClick();
        waitFor("the saved quotation", () -> ShadowToast.showedToast("Cotización registrada"));

        // The base has one quotation only, so selecting by base gives this folio.
        String folio = Backend.one("SELECT ID FROM cot_cotizaciones WHERE BaseDatos = ?", bd);
        // The header stores the total 76.50, client, subject, user and Estado 1; the detail keeps
        // quantity 3 at the unit price 25.50, not the line total.
        assertEquals("76.50|" + sol + "|Utiles escolares|ana|1", Backend.one(
                "SELECT Importe || '|' || Cliente || '|' || Asunto || '|' || Usuario || '|' || Estado FROM cot_cotizaciones WHERE ID = ?", folio));
        assertEquals(cuaderno + "|3.0000|25.5000|Cuaderno", Backend.one(
                "SELECT LISTAGG(Producto || '|' || Cantidad || '|' || Importe || '|' || Descripcion, ';') FROM cot_detalles WHERE Cotizacion = ?", folio));
        // Saving empties the static cart.
        assertTrue(Fragment_Cotizacion.modeloCarrito.isEmpty());

        // The report screen receives the generated PDF's file path in its "path" extra.
        Intent pdf = iniciada(a, Admin_Reportes.class);
        String enPdf = pdf(pdf.getStringExtra("path"));
        assertTrue(enPdf, enPdf.contains("Folio: " + folio) && enPdf.contains("Cliente: Papeleria Sol") && enPdf.contains("Cuaderno"));

        // Printing arrives after the save, so the buffer is polled until the folio shows; the
        // folio's barcode command comes before the text.
        waitFor("the printed folio", () -> impreso(impresora).contains("Folio: " + folio));
        String ticket = impreso(impresora);
        assertTrue(ticket.contains("Asunto: Utiles escolares"));
        assertTrue("the folio's barcode (GS v 0) comes first", ticket.startsWith("\u001Dv0"));
    }

    @Test
    public void aProductOverAThousandFoundByItsCodeGoesIntoTheCartInTheTypedQuantity() throws Exception {
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        // A price over a thousand checks the total's thousands separator, "$1,250".
        producto(bd(menu), "990001", "Escritorio", "1250.00");
        Activity_Cotizaciones a = cotizador(menu, 1);
        porCodigo(a, "990001");
        waitFor("the product by code", () -> Fragment_Cotizacion.modeloCarrito.size() == 1);
        assertEquals("$1,250", text(a.findViewById(android.R.id.content), R.id.textTotal));
        assertEquals(1250.0, Fragment_Cotizacion.modeloCarrito.get(0).getPrecio(), 0);
        ((EditText) a.findViewById(R.id.cantidadManual)).setText("2");
        ((EditText) a.findViewById(R.id.barrasManual)).setText("990001");
        a.findViewById(R.id.escanear_codigo).performClick();
        // The wait ends on any change from 1 and the assertion then demands 3, so the typed 2 must
        // be added to the line, not replace it.
        waitFor("two more by code", () -> Fragment_Cotizacion.modeloCarrito.get(0).getCantidad() != 1);
        assertEquals(3.0, Fragment_Cotizacion.modeloCarrito.get(0).getCantidad(), 0);
        assertEquals("$3,750", text(a.findViewById(android.R.id.content), R.id.textTotal));
    }

    @Test
    public void anUnknownCodeIsRefusedAndTheCartStaysEmpty() throws Exception {
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        producto(bd(menu), "750100", "Cuaderno", "25.50");
        Activity_Cotizaciones a = cotizador(menu, 1);
        porCodigo(a, "000000");
        // An unknown code shows the refusal toast and nothing enters the cart.
        waitFor("the refusal", () -> ShadowToast.showedToast("No existe el producto"));
        assertTrue(Fragment_Cotizacion.modeloCarrito.isEmpty());
    }

    @Test
    public void aCodeTheCameraReadsWhileTheLastIsLookedUpDoesNotReplaceIt() throws Exception {
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        producto(bd(menu), "750100", "Cuaderno", "25.50");
        producto(bd(menu), "750200", "Lapicero", "8.00");
        Activity_Cotizaciones a = cotizador(menu, 2);
        // Tab 1 holds the camera reader, started by tapping lector.
        Activity_Cotizaciones.viewPager.setCurrentItem(1);
        idle();
        a.findViewById(R.id.lector).performClick();
        // Robolectric's media player plays no sound file it was not told about: the reader's beep is turned off.
        Field beep = Fragment_Cotizacion.class.getDeclaredField("beepManager");
        // The first fragment that is a Fragment_Cotizacion holds the reader's beep manager in a
        // private field, reached by reflection.
        beep.setAccessible(true);
        ((BeepManager) beep.get(a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Fragment_Cotizacion).findFirst().get())).setBeepEnabled(false);
        View camara = a.findViewById(R.id.barcode_scanner_fragment);
        // Holding Backend's class lock across both reads makes any code that locks the same class
        // wait until both codes are read, so the pen is read while the notebook may still be
        // looked up.
        synchronized (Backend.class) {
            CatalogosVisitasTest.lee(camara, "750100");
            CatalogosVisitasTest.lee(camara, "750200");
        }
        // Only the notebook enters; the pause and idle let any late answer for the pen land before
        // the check.
        waitFor("the notebook", () -> Fragment_Cotizacion.modeloCarrito.size() == 1);
        Thread.sleep(500);
        idle();
        assertEquals("Cuaderno x 1.0", Fragment_Cotizacion.modeloCarrito.get(0).getTitle() + " x " + Fragment_Cotizacion.modeloCarrito.get(0).getCantidad());
        // Read again after the first lookup ended, the pen becomes a second line.
        CatalogosVisitasTest.lee(camara, "750200");
        waitFor("the pen read again", () -> Fragment_Cotizacion.modeloCarrito.size() == 2);
        // the pen still in view a moment later is that same read, not another pen
        CatalogosVisitasTest.lee(camara, "750200");
        // The pause and idle give a second read of the same code time to be handled before the
        // quantity is checked.
        Thread.sleep(500);
        idle();
        assertEquals(1.0, Fragment_Cotizacion.modeloCarrito.get(1).getCantidad(), 0);
        // after that moment it is read as another
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        CatalogosVisitasTest.lee(camara, "750200");
        waitFor("the second pen", () -> Fragment_Cotizacion.modeloCarrito.get(1).getCantidad() == 2);
    }

    @Test
    public void theQuotationScreenMadeAgainFindsACodeAndSavesTheQuotation() throws Exception {
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        producto(bd(menu), "750100", "Cuaderno", "25.50");
        cliente(bd(menu), "Papeleria Sol");
        // The controller is built by hand, not through abrir, so recreate() can tear the screen
        // down and make it again.
        NavigationView drawer = menu.findViewById(R.id.nav_view);
        menu.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_cotizacion));
        ActivityController<Activity_Cotizaciones> c = Robolectric.buildActivity(Activity_Cotizaciones.class,
                iniciada(menu, Activity_Cotizaciones.class)).setup();
        // a turn of the device: the screen and its tabs are made again
        c.recreate();
        Activity_Cotizaciones a = c.get();
        RecyclerView catalogo = a.findViewById(R.id.catalogo);
        waitFor("the catalogue", () -> catalogo.getAdapter() != null && catalogo.getAdapter().getItemCount() == 1);
        porCodigo(a, "750100");
        waitFor("the product by code", () -> Fragment_Cotizacion.modeloCarrito.size() == 1);
        Activity_Cotizaciones.viewPager.setCurrentItem(2);
        idle();
        Spinner clientes = a.findViewById(R.id.spinnerClientes_guardar);
        waitFor("the clients", () -> clientes.getAdapter() != null && clientes.getAdapter().getCount() == 3);
        clientes.setSelection(2);
        ((android.widget.TextView) a.findViewById(R.id.asunto_guardar)).setText("Utiles escolares");
        a.findViewById(R.id.guardar_guardar).performClick();
        waitFor("the saved quotation", () -> ShadowToast.showedToast("Cotización registrada"));
        // The only stored quotation carries the single notebook's 25.50.
        assertEquals("25.50|ana", Backend.one("SELECT Importe || '|' || Usuario FROM cot_cotizaciones"));
    }

    /** A quotation screen with one notebook in the cart, on its save tab. */
    private static Activity_Cotizaciones unCuadernoEnGuardar() throws Exception {
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        producto(bd(menu), "750100", "Cuaderno", "25.50");
        Activity_Cotizaciones a = cotizador(menu, 1);
        // One tap puts one notebook in the cart before moving to the save tab.
        tocar(a.findViewById(R.id.catalogo), 0);
        Activity_Cotizaciones.viewPager.setCurrentItem(2);
        idle();
        return a;
    }

    @Test
    public void aQuotationWithoutSubjectIsNotSaved() throws Exception {
        Activity_Cotizaciones a = unCuadernoEnGuardar();
        a.findViewById(R.id.guardar_guardar).performClick();
        // The toast is read before idle(), so the refusal comes straight from the tap, and
        // afterwards nothing is stored and the cart keeps its line.
        assertEquals("Faltan campos por llenar", toast());
        idle();
        assertEquals(null, Backend.one("SELECT ID FROM cot_cotizaciones"));
        assertEquals(1, Fragment_Cotizacion.modeloCarrito.size());
    }

    @Test
    public void aSaveTheServerRefusesEndsTheLoadingKeepsTheCartAndIsNotToldRegistered() throws Exception {
        Activity_Cotizaciones a = unCuadernoEnGuardar();
        Spinner clientes = a.findViewById(R.id.spinnerClientes_guardar);
        waitFor("the clients", () -> clientes.getAdapter() != null);
        // a subject longer than the server keeps (300 characters): it refuses the quotation
        ((android.widget.TextView) a.findViewById(R.id.asunto_guardar)).setText("x".repeat(301));
        tap(a.findViewById(R.id.guardar_guardar));
        // The refused save ends once no dialog titled "Cargando" is showing.
        waitFor("the loading to end", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d.isShowing() && "Cargando".equals(String.valueOf(shadowOf(d).getTitle()))));
        assertFalse(ShadowToast.showedToast("Cotización registrada"));
        assertEquals(1, Fragment_Cotizacion.modeloCarrito.size());
        assertEquals(null, Backend.one("SELECT ID FROM cot_cotizaciones"));

        // sent again with a subject it keeps, the kept cart is stored at its amount
        Activity_Cotizaciones.viewPager.setCurrentItem(2);
        idle();
        // the tab is made anew and loads its clients again, as a user waits to pick one
        waitFor("the clients again", () -> ((Spinner) a.findViewById(R.id.spinnerClientes_guardar)).getAdapter() != null);
        ((android.widget.TextView) a.findViewById(R.id.asunto_guardar)).setText("Utiles escolares");
        tap(a.findViewById(R.id.guardar_guardar));
        waitFor("the saved quotation", () -> ShadowToast.showedToast("Cotización registrada"));
        // The retry stores the cart kept from the failed save, 25.50.
        assertEquals("25.50", Backend.one("SELECT Importe FROM cot_cotizaciones"));
    }

    @Test
    public void theOlderSingleScreenBuildsAndSavesAQuotationToo() throws Exception {
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        String bd = bd(menu);
        String cuaderno = producto(bd, "750100", "Cuaderno", "25.50");
        producto(bd, "750200", "Lapicero", "8.00");
        String sol = cliente(bd, "Papeleria Sol");
        // nothing opens it: it gets the extras that the menu gives the quotation builder
        menu.onNavigationItemSelected(((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_cotizacion));
        // setClass sends the builder's intent, with its extras, to the older screen instead.
        Intent intent = iniciada(menu, Activity_Cotizaciones.class).setClass(menu, Cotizaciones.class);
        // The older screen has its own static cart, cleared here apart from the builder's.
        Cotizaciones.modeloCarrito.clear();
        Cotizaciones c = Robolectric.buildActivity(Cotizaciones.class, intent).setup().get();
        RecyclerView catalogo = c.findViewById(R.id.catalogo);
        Spinner clientes = c.findViewById(R.id.spinnerClientes);
        waitFor("the catalogue and clients", () -> catalogo.getAdapter() != null && catalogo.getAdapter().getItemCount() == 2
                && clientes.getAdapter() != null);

        tocar(catalogo, 0);
        tocar(catalogo, 0);
        tocar(catalogo, 1);
        assertEquals("$59", text(c.findViewById(android.R.id.content), R.id.textTotal));
        tocar(c.findViewById(R.id.modeloCarrito), 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.eliminarProducto).performClick();
        idle();
        // Deleting the pen line leaves 2 × 25.50 = 51.00.
        assertEquals("$51", text(c.findViewById(android.R.id.content), R.id.textTotal));

        assertEquals("Papeleria Sol", clientes.getAdapter().getItem(1));
        clientes.setSelection(1);
        ((EditText) c.findViewById(R.id.asunto)).setText("Utiles escolares");
        c.findViewById(R.id.guardar).performClick();
        // This screen's toast reads "Cotizacion registrada", without the accent the builder's
        // toast uses.
        waitFor("the saved quotation", () -> ShadowToast.showedToast("Cotizacion registrada"));
        String folio = Backend.one("SELECT ID FROM cot_cotizaciones WHERE BaseDatos = ?", bd);
        assertEquals("51.00|" + sol + "|Utiles escolares", Backend.one(
                "SELECT Importe || '|' || Cliente || '|' || Asunto FROM cot_cotizaciones WHERE ID = ?", folio));
        // Two notebooks at 25.50 each: quantity 2 and the unit price as importe.
        assertEquals(cuaderno + "|2.0000|25.5000", Backend.one(
                "SELECT LISTAGG(Producto || '|' || Cantidad || '|' || Importe, ';') FROM cot_detalles WHERE Cotizacion = ?", folio));
    }
}
