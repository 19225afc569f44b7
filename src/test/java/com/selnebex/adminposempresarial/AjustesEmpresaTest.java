/*
 * Runs the business-settings screens under Robolectric and checks each save both by reopening the
 * screen from its kept Intent and by reading the database through Backend. Documentos acts as the
 * system documents provider: guardar places bytes under a content URI that the resolver can open
 * and query, and elegirArchivo answers the screen's GET_CONTENT request with that URI. Payment
 * methods are driven through dialogo, which fills the add or rename dialog fragment, and uno,
 * which lets a query serve as a wait condition. The settings test also checks the shared
 * preferences a newly built menu writes.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.AjustesPasos.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.Activity_DatosEmpresas.cambiar_datos_empresas;
import com.selnebex.adminposempresarial.MetodosPago.DialogMetodos;
import com.selnebex.adminposempresarial.MetodosPago.MetodosPago;
import com.selnebex.adminposempresarial.Mi_cuenta.MiNegocioAjustes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;

/** The business's own data: company profile and CSD files, settings, ticket e-mail and payment methods. */
public class AjustesEmpresaTest extends AjustesTest {

    /** The files that a person picks with the system's file picker (a documents provider). */
    public static class Documentos extends ContentProvider {
        /**
         * The URIs are built under this authority and the provider is registered with it, so the
         * two must match.
         */
        static final String AUTORIDAD = "com.android.externalstorage.documents";
        /**
         * Static, so the bytes saved by guardar are there when the resolver calls query; entries
         * are never removed.
         */
        static final Map<String, byte[]> archivos = new HashMap<>();

        static Uri guardar(String nombre, byte[] datos) {
            archivos.put(nombre, datos);
            Uri uri = Uri.parse("content://" + AUTORIDAD + "/document/" + nombre);
            // Robolectric's resolver shadow is told to open this URI as the saved bytes; each open
            // gets a new stream over the same array.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                    .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(datos));
            return uri;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        // as a documents provider does: the columns asked for, those it does not know left empty
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String orden) {
            // With no projection, the two openable columns are returned.
            String[] columnas = projection != null ? projection : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
            MatrixCursor c = new MatrixCursor(columnas);
            Object[] fila = new Object[columnas.length];
            for (int i = 0; i < columnas.length; i++) {
                // Only the two known columns are filled; any other requested column stays null.
                // For document/sello.key asked for DISPLAY_NAME and SIZE, the single row is
                // {"sello.key", 5}.
                if (columnas[i].equals(OpenableColumns.DISPLAY_NAME)) fila[i] = uri.getLastPathSegment();
                // SIZE is looked up in archivos, so only URIs made by guardar may be queried for
                // it.
                if (columnas[i].equals(OpenableColumns.SIZE)) fila[i] = archivos.get(uri.getLastPathSegment()).length;
            }
            // Each query returns exactly one row, whatever its selection.
            c.addRow(fila);
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "application/octet-stream";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** Answers the picker that the screen started last with the given document. */
    static void elegirArchivo(Activity a, Uri documento) {
        // The screen must have started an activity for result; that request is taken from the
        // shadow and checked to be a GET_CONTENT pick.
        Intent pedido = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pedido.getAction());
        // The same request Intent is passed back, so the result reaches the screen with RESULT_OK
        // and the document as its data.
        shadowOf(a).receiveResult(pedido, Activity.RESULT_OK, new Intent().setData(documento));
        idle();
    }

    @Test
    public void ownerSavesCompanyDataAddressAndCsdAndFindsThemOnReopening() throws Exception {
        // Registers Documentos under AUTORIDAD so queries on the picked URIs reach it.
        Robolectric.setupContentProvider(Documentos.class, Documentos.AUTORIDAD);
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        String bd = menu.getIntent().getStringExtra("basedatos");
        cambiar_datos_empresas datos = abrir(menu, R.id.cambiar_datos_empresa, cambiar_datos_empresas.class);
        // Kept to open the screen again later.
        Intent abrirDatos = datos.getIntent();
        View hoja = datos.findViewById(android.R.id.content);
        // Typing starts only after the stored business name has appeared.
        esperar("the business name", () -> ("Abarrotes ana").equals(text(hoja, R.id.nombrenegocio)));
        escribir(datos, R.id.razonSocial, "Abarrotes Ana SA de CV");
        escribir(datos, R.id.representante, "Ana López");
        escribir(datos, R.id.representanteEmpresa, "AAN010101AB1");
        escribir(datos, R.id.numerocuenta, "0123456789");
        elegir(datos.findViewById(R.id.tipo_de_empresa), "Moral");
        elegir(datos.findViewById(R.id.regimenfiscal), "Régimen Simplificado de Confianza - 626");

        // The certificate is picked and its toast awaited before the key's picker starts, since
        // elegirArchivo answers only the next started request.
        datos.findViewById(R.id.abrircer).performClick();
        elegirArchivo(datos, Documentos.guardar("sello.cer", new byte[]{0x30, (byte) 0x82, 0x01, 0x0a, 0x02}));
        esperar("the certificate", () -> ShadowToast.showedToast("El certificado se guardo correctamente"));
        datos.findViewById(R.id.abrirkey).performClick();
        elegirArchivo(datos, Documentos.guardar("sello.key", new byte[]{0x30, (byte) 0x82, 0x04, 0x0b, 0x02}));
        esperar("the key", () -> ShadowToast.showedToast("La llave privada se guardo correctamente"));
        // Right after picking, the key's field shows the name it was picked under.
        assertEquals("sello.key", text(hoja, R.id.archivokey));

        escribir(datos, R.id.domicilio, "Av. Hidalgo 12");
        escribir(datos, R.id.codigo_postal, "45100");
        escribir(datos, R.id.telefono, "3311112222");
        elegir(datos.findViewById(R.id.estadospinnerdatos), "Jalisco");
        elegir(datos.findViewById(R.id.spinnerCiudad), "Zapopan");
        datos.findViewById(R.id.guardar_dato_empresa).performClick();
        esperar("the save", () -> ShadowToast.showedToast("Guardado exitosamente"));
        // Five columns are joined into one string: the city and régimen are stored as numbers
        // (Zapopan as 4, 626 from the picked régimen), and Pais holds México although no country
        // was picked.
        assertEquals("Abarrotes Ana SA de CV 4 México 626 52", Backend.one("SELECT RazonSocial || ' ' || Ciudad || ' ' || Pais"
                + " || ' ' || RegimenFiscal || ' ' || Tipo_Empresa FROM aj_empresas WHERE BaseDatos = ?", bd));

        // Reopened from the kept Intent, so every field below comes from storage.
        cambiar_datos_empresas otra = abrir(cambiar_datos_empresas.class, abrirDatos);
        View hoja2 = otra.findViewById(android.R.id.content);
        esperar("the saved company", () -> "Abarrotes Ana SA de CV".equals(text(hoja2, R.id.razonSocial)));
        // The city is awaited, and the state is then read without a wait.
        esperar("the saved city", () -> "Zapopan".equals(elegido(otra.findViewById(R.id.spinnerCiudad))));
        assertEquals("Jalisco", elegido(otra.findViewById(R.id.estadospinnerdatos)));
        assertEquals("Av. Hidalgo 12", text(hoja2, R.id.domicilio));
        assertEquals("0123456789", text(hoja2, R.id.numerocuenta));
        assertEquals("Régimen Simplificado de Confianza - 626", elegido(otra.findViewById(R.id.regimenfiscal)));
        // On reopening, both files are shown under names built from the database, CSD_bd.cer and
        // CSD_bd.key, not under the names picked.
        assertEquals("CSD_" + bd + ".cer / CSD_" + bd + ".key", text(hoja2, R.id.archivocer));
        // The folio is the aj_empresas ID, after a label ending in two spaces.
        assertEquals("Folio del cliente:  " + Backend.one("SELECT ID FROM aj_empresas"), text(hoja2, R.id.folio_empresas));

        // the saved country is the first of the list; the first other country picked loads its states
        elegir(otra.findViewById(R.id.spinnerPaises), "Estados Unidos");
        esperar("the states of the country picked", () -> "California".equals(elegido(otra.findViewById(R.id.estadospinnerdatos))));
    }

    @Test
    public void businessSettingsAreSavedAndReadBackByTheScreenAndTheMenu() throws Exception {
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        // Kept to read the database name and to build a new menu at the end.
        Intent sesion = menu.getIntent();
        MiNegocioAjustes ajustes = abrir(menu, R.id.configurar_empresa, MiNegocioAjustes.class);
        Intent abrirAjustes = ajustes.getIntent();
        // Tiempo shows 0 before anything is saved.
        esperar("the settings", () -> "0".equals(text(ajustes.findViewById(android.R.id.content), R.id.tiempo)));
        // Each of the four boxes is clicked once from its loaded state; the saved 1s below show
        // that all four began unchecked.
        for (int casilla : new int[]{R.id.bmm, R.id.Chb_Leyenda, R.id.cambioprecios, R.id.CheckPrecioSinIva}) {
            ajustes.findViewById(casilla).performClick();
        }
        escribir(ajustes, R.id.edt_Leyenda, "Gracias por su compra");
        escribir(ajustes, R.id.tiempo, "15");
        ajustes.findViewById(R.id.guardar).performClick();
        esperar("the save", () -> ShadowToast.showedToast("Datos Guardados con Exito"));
        String bd = sesion.getStringExtra("basedatos");
        // Six columns are joined: the four boxes as 1, the legend text and the time 15.
        assertEquals("1 1 Gracias por su compra 1 15 1", Backend.one("SELECT PedirMontoDeclaradoCaja || ' ' || LT || ' ' || LT_text"
                + " || ' ' || quitarprecios || ' ' || Tiempo || ' ' || PrecioSinImpuestos FROM negocios WHERE BaseDatos = ?", bd));

        MiNegocioAjustes otra = abrir(MiNegocioAjustes.class, abrirAjustes);
        esperar("the saved settings", () -> "15".equals(text(otra.findViewById(android.R.id.content), R.id.tiempo)));
        assertTrue(((CheckBox) otra.findViewById(R.id.cambioprecios)).isChecked());
        assertEquals("Gracias por su compra", text(otra.findViewById(android.R.id.content), R.id.edt_Leyenda));

        // the next menu keeps them for the store (price display, ticket legend, declared cash amount)
        RuntimeEnvironment.getApplication().getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE).edit().clear().commit();
        Robolectric.buildActivity(Admin_Menu.class, sesion).setup();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        // One key is awaited, then the others are read without waiting.
        esperar("the menu's settings", () -> prefs.getBoolean("PrecioSinImpuestos", false));
        assertEquals("Gracias por su compra", prefs.getString("LT_text", ""));
        assertTrue(prefs.getBoolean("PedirMontoDeclaradoCaja", false) && prefs.getBoolean("quitarprecios", false));
    }

    @Test
    public void ticketEmailIsCreatedThenChanged() throws Exception {
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        configurarCorreo correo = abrir(menu, R.id.confCorreo, configurarCorreo.class);
        Intent abrirCorreo = correo.getIntent();
        // The status text reports that no address is set yet.
        esperar("the look-up", () -> text(correo.findViewById(android.R.id.content), R.id.estadoCorreo).contains("aún no tiene"));
        escribir(correo, R.id.correoTickets, "ventas@gmail.com");
        escribir(correo, R.id.contraseñaCorreoTickets, "app123");
        correo.findViewById(R.id.btnGuardarCorreo).performClick();
        esperar("the save", correo::isFinishing);

        // Reopened: the saved address is loaded, and only the password is changed.
        configurarCorreo otro = abrir(configurarCorreo.class, abrirCorreo);
        esperar("the saved address", () -> "ventas@gmail.com".equals(text(otro.findViewById(android.R.id.content), R.id.correoTickets)));
        escribir(otro, R.id.contraseñaCorreoTickets, "otra456");
        otro.findViewById(R.id.btnGuardarCorreo).performClick();
        esperar("the change", otro::isFinishing);
        // One row after both saves, so the change updated the existing row; MAX only picks out its
        // single values.
        assertEquals("1 ventas@gmail.com otra456", Backend.one("SELECT COUNT(*) || ' ' || MAX(Correo) || ' ' || MAX(Password) FROM aj_correos"));
    }

    @Test
    public void paymentMethodsAreAddedRenamedAndSwitched() throws Exception {
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        MetodosPago metodos = abrir(menu, R.id.nav_metodos_pago, MetodosPago.class);
        Intent abrirMetodos = metodos.getIntent();
        RecyclerView lista = metodos.findViewById(R.id.recyclerView);
        metodos.findViewById(R.id.add).performClick();
        // dialogo fills and confirms the dialog the add button opened.
        dialogo(metodos, "Vales");
        esperar("the new method", () -> filas(lista) == 1);
        // Tapping the row opens the same dialog, this time to rename it.
        tocar(lista, 0);
        dialogo(metodos, "Vales de despensa");
        esperar("the new name", () -> ShadowToast.showedToast("Metodo de pago actualizado"));
        // the list reloads after the change
        esperar("the renamed row", () -> {
            // measure and layout make the list lay out its rows, so
            // findViewHolderForAdapterPosition has a holder to return after the reload.
            lista.measure(0, 0);
            lista.layout(0, 0, 1000, 3000);
            return filas(lista) == 1 && lista.findViewHolderForAdapterPosition(0) != null
                    && "Vales de despensa".equals(text(lista.findViewHolderForAdapterPosition(0).itemView, R.id.nombregasto));
        });
        tocar(lista, 0);
        ((Switch) lista.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.activo)).performClick();
        // The BaseDatos <> '-1' filter leaves out rows with that value, so only the method added
        // here is read.
        esperar("switched off", () -> "0".equals(uno("SELECT Activo FROM aj_metodos_pago WHERE BaseDatos <> '-1'")));

        // on another day the inactive method is switched back on
        RecyclerView otra = abrir(MetodosPago.class, abrirMetodos).findViewById(R.id.recyclerView);
        // The list is read anew from the database on reopening.
        esperar("the list", () -> filas(otra) == 1);
        tocar(otra, 0);
        Switch activo = otra.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.activo);
        // The reopened switch shows the saved state: off.
        assertFalse(activo.isChecked());
        activo.performClick();
        esperar("switched on", () -> "1".equals(uno("SELECT Activo FROM aj_metodos_pago WHERE BaseDatos <> '-1'")));

        // a rotation with the add dialog open: made again without its method, the dialog closes
        metodos.findViewById(R.id.add).performClick();
        idle();
        // Copied before the rotation so that dialogs already shown can be told apart from any the
        // new screen shows.
        java.util.List<android.app.Dialog> antes = new java.util.ArrayList<>(ShadowDialog.getShownDialogs());
        metodos.recreate();
        // Lets the recreated screen finish starting before its dialogs are checked.
        idle();
        // (the screen made again shows its own loading dialog until its list comes)
        assertFalse(ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> !antes.contains(d) && d.isShowing() && d.findViewById(R.id.descripcionRetiro) != null));
    }

    @Test
    public void aSwitchToggledWhileTheListReloadsIsSaved() throws Exception {
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        MetodosPago metodos = abrir(menu, R.id.nav_metodos_pago, MetodosPago.class);
        RecyclerView lista = metodos.findViewById(R.id.recyclerView);
        metodos.findViewById(R.id.add).performClick();
        dialogo(metodos, "Vales");
        esperar("the new method", () -> filas(lista) == 1);
        // The tap comes before the pull, as in the test above, before the switch is used.
        tocar(lista, 0);
        // a pull reloads the list; the switch still shown meanwhile is turned off
        CotizacionesTest.deslizar(metodos.findViewById(R.id.refresh));
        ((Switch) lista.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.activo)).performClick();
        // The click made during the reload still reaches the database.
        esperar("switched off", () -> "0".equals(uno("SELECT Activo FROM aj_metodos_pago WHERE BaseDatos <> '-1'")));
    }

    /** Types a name in the payment-method dialog shown last and saves it. */
    private static void dialogo(MetodosPago metodos, String nombre) {
        // Runs pending work so the dialog fragment is attached before it is looked up.
        idle();
        // The DialogMetodos fragment is found by the tag the screen adds it with; its Dialog holds
        // the text field and the confirm button.
        android.app.Dialog d = ((DialogMetodos) metodos.getSupportFragmentManager().findFragmentByTag("")).getDialog();
        ((EditText) d.findViewById(R.id.descripcionRetiro)).setText(nombre);
        d.findViewById(R.id.agregarRetiro).performClick();
        // Runs the save the click started before the caller checks the list.
        idle();
    }

    /**
     * Backend.one with its SQLException turned into an AssertionError, so a query can serve as a
     * wait condition inside a lambda, and a failing query fails the test.
     */
    private static String uno(String sql) {
        try {
            return Backend.one(sql);
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }
}
