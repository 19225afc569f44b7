/*
 * Robolectric tests of the printer-settings and ticket-logo screens, each opened from the owner's
 * menu drawer and then waited on with cargado until the loading dialog is gone and background work
 * has stopped. imagen draws a PNG, serves it through the content resolver under a media URI and
 * registers its size for bitmap decoding, and elegirImagen answers the screen's image chooser with
 * it. impresoraEmparejada fakes one bonded printer, and recibir collects, on a thread, whatever
 * the app writes to that printer's socket. cuenta then counts printer command byte patterns in
 * those bytes to check how many ticket copies were sent and what each one held.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.AjustesPasos.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.Fragments_ConfigurarImpresora.Fragment_ConfigurarImpresora;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import backend.Backend;

/** The printer settings with a test ticket sent to a paired Bluetooth printer, and the ticket logo. */
public class AjustesImpresionTest extends AjustesTest {

    /** A picture file of that size (black on white), as the gallery hands it to the image picker. */
    static Uri imagen(String nombre, int ancho, int alto) throws IOException {
        // Draws a white canvas with a black rectangle at half the width and height, centred; for
        // 640x480 that is a 320x240 block starting at (160,120).
        BufferedImage img = new BufferedImage(ancho, alto, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, ancho, alto);
        g.setColor(Color.BLACK);
        g.fillRect(ancho / 4, alto / 4, ancho / 2, alto / 2);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        // The URI ends in the given name, so each name is a separate picture; the supplier builds
        // a new stream over the same PNG bytes on each call, so the app can open the picture more
        // than once.
        Uri uri = Uri.parse("content://media/external/images/media/" + nombre);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        ShadowBitmapFactory.provideWidthAndHeightHints(uri, ancho, alto); // the size the gallery's decoder reads
        return uri;
    }

    /** Answers the image picker that the screen started last with the picture. */
    static void elegirImagen(Activity a, Uri foto) {
        // Takes the pending request off the screen's list of started-for-result activities; the
        // action check fails the test if the screen opened anything other than a chooser.
        Intent pedido = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pedido.getAction());
        // Returns RESULT_OK with the picture's URI as the data; idle then lets the screen's result
        // handler run before the caller goes on.
        shadowOf(a).receiveResult(pedido, Activity.RESULT_OK, new Intent().setData(foto));
        idle();
    }

    /** A paired Bluetooth printer, the adapter on and the app allowed to connect. */
    static BluetoothDevice impresoraEmparejada() {
        // Without this grant the app would not be allowed to connect to the device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptador).setEnabled(true);
        BluetoothDevice impresora = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
        shadowOf(impresora).setName("Impresora 58mm");
        // The bonded set holds only this device, so it is row 0 of the printer list that the first
        // test taps.
        shadowOf(adaptador).setBondedDevices(Set.of(impresora));
        return impresora;
    }

    /** Everything the printer receives over its Bluetooth socket until the app closes the link. */
    static Thread recibir(BluetoothDevice impresora, ByteArrayOutputStream recibido) throws IOException {
        BluetoothSocket socket = impresora.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // getOutputStreamSink gives an input stream carrying whatever is written to this socket's
        // output stream, i.e. the bytes sent toward the printer.
        InputStream entrada = shadowOf(socket).getOutputStreamSink();
        Thread lector = new Thread(() -> {
            byte[] b = new byte[512];
            try {
                // Reads chunks of up to 512 bytes until read returns 0 or less, or throws once the
                // link is closed; either way the thread ends, which is what the test's join waits
                // for.
                for (int n; (n = entrada.read(b)) > 0; ) {
                    synchronized (recibido) {
                        recibido.write(b, 0, n);
                    }
                }
            } catch (IOException fin) {
                // the app closed the link
            }
        });
        lector.start();
        return lector;
    }

    /**
     * Waits until the screen's "loading" dialog is gone and its logo download has answered: the one progress dialog
     * is shared by all screens, so an earlier screen's late answer can close it first.
     */
    static void cargado() {
        // Passes when no dialog was ever shown or the latest one is hidden.
        esperar("the loading", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        CatalogosTest.sinTareas();
    }

    /**
     * Counts every position where the pattern starts, overlaps included: data {1,1,1} with pattern
     * {1,1} gives 2; a pattern longer than the data gives 0 because the loop bound i +
     * patron.length <= datos.length is never met.
     */
    static int cuenta(byte[] datos, byte[] patron) {
        int veces = 0;
        for (int i = 0; i + patron.length <= datos.length; i++) {
            int j = 0;
            while (j < patron.length && datos[i + j] == patron[j]) j++;
            if (j == patron.length) veces++;
        }
        return veces;
    }

    @Test
    public void printerIsChosenAndSetUpAndTheTestTicketPrintsWithTheUploadedLogo() throws Exception {
        BluetoothDevice impresora = impresoraEmparejada();
        // the app's process starts anew: its logo keeper is made again for this application
        java.lang.reflect.Field unico = ImageCacheManager.class.getDeclaredField("instance");
        unico.setAccessible(true);
        unico.set(null, null);
        // bd is the business database name that the menu's intent carries; the logo's server path
        // and its device copy are both named after it.
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        String bd = menu.getIntent().getStringExtra("basedatos");
        configurarImpresora ajustes = abrir(menu, R.id.impresora, configurarImpresora.class);
        cargado();

        ajustes.findViewById(R.id.devicesbluetooth).performClick();
        idle();
        // The printer chooser is a dialog fragment found by its tag; tapping row 0 picks the one
        // bonded printer, whose name then shows on the chooser button.
        Fragment_ConfigurarImpresora lista = (Fragment_ConfigurarImpresora) ajustes.getSupportFragmentManager()
                .findFragmentByTag("Seleccionar Impresora");
        tocar(lista.getDialog().findViewById(R.id.bluetoothList), 0);
        assertEquals("Impresora 58mm", text(ajustes.findViewById(android.R.id.content), R.id.devicesbluetooth));
        // The USB and brand switches end up clicked twice, so they return to their opening state,
        // while the ticket-format and order-number switches are clicked once; the preference check
        // below pins the result.
        for (int opcion : new int[]{R.id.SwchUsbImp, R.id.Swchformatoticket, R.id.marcaimpresora, R.id.swordenticket}) {
            ((SwitchCompat) ajustes.findViewById(opcion)).performClick();
        }
        ((SwitchCompat) ajustes.findViewById(R.id.SwchUsbImp)).performClick();
        ((SwitchCompat) ajustes.findViewById(R.id.marcaimpresora)).performClick();
        // A count of 2 is why every ticket check below expects two of each piece.
        escribir(ajustes, R.id.etnum, "2");
        ajustes.findViewById(R.id.baceptar).performClick();
        SharedPreferences prefs = ajustes.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        assertEquals("00:11:22:AA:BB:CC", prefs.getString("mac", ""));
        // Each default is the opposite of the expected value, so the string can only match if
        // "aceptar" actually wrote all four keys.
        assertEquals("false true false true", prefs.getBoolean("BanderaUsb", true) + " " + prefs.getBoolean("BanderaFormatoTicket", false)
                + " " + prefs.getBoolean("marcaimpresora", true) + " " + prefs.getBoolean("numeroOrden", false));

        // Uploads a 640x480 picture through the settings screen, then checks the server's file
        // record and waits for the copy kept in the app's ImageCache folder.
        ajustes.findViewById(R.id.importar).performClick();
        elegirImagen(ajustes, imagen("logo.png", 640, 480));
        ajustes.findViewById(R.id.guardar_imagen).performClick();
        esperar("the upload", () -> ShadowToast.showedToast("Imagen subida correctamente"));
        assertTrue(exists("SELECT ruta FROM archivos WHERE ruta = '/imgNegocios/logo-" + bd + ".png'"));
        File copia = new File(ajustes.getFilesDir(), "ImageCache/logo-" + bd + ".png");
        esperar("the logo kept on the device", copia::isFile);

        ByteArrayOutputStream recibido = new ByteArrayOutputStream();
        // The reader is started before the test-print button is pressed; join gives up after 15 s,
        // and the checks then use whatever bytes had arrived by then.
        Thread lector = recibir(impresora, recibido);
        ajustes.findViewById(R.id.testPrinter).performClick();
        lector.join(15_000);
        byte[] ticket = recibido.toByteArray();
        String texto = new String(ticket, StandardCharsets.ISO_8859_1);
        assertEquals(2, cuenta(ticket, new byte[]{0x1B, 0x40}));                        // two copies, each from a reset
        assertEquals(2, cuenta(ticket, new byte[]{0x1D, 0x76, 0x30, 0x00, 40, 0, (byte) 240, 0})); // the 320x240 logo
        assertEquals(2, cuenta(ticket, "Prueba de impresora".getBytes(StandardCharsets.ISO_8859_1)));
        // The test expects four occurrences of that three-byte prefix per QR code, so eight over
        // two copies.
        assertEquals(2, cuenta(ticket, new byte[]{0x1D, 0x28, 0x6B}) / 4);              // the QR, by the printer's command
        assertTrue(texto.contains("https://negocios.puntoventa.example/"));
        assertEquals(2, cuenta(ticket, new byte[]{0x1D, 0x56, 0x01}));                  // cut
    }

    @Test
    public void ticketLogoRefusesASmallPictureAndIsReplacedByALargerOne() throws Exception {
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        String bd = menu.getIntent().getStringExtra("basedatos");
        LogoTicket logo = abrir(menu, R.id.nav_imagen, LogoTicket.class);
        // Kept so that the same screen can be opened again at the end and show what was stored.
        Intent abrirLogo = logo.getIntent();
        cargado();
        logo.findViewById(R.id.importar).performClick();
        // A 160x120 picture is refused with a toast, and saving right after shows that no picture
        // was kept as selected.
        elegirImagen(logo, imagen("chica.png", 160, 120));
        assertTrue(toast().startsWith("Por favor ingrese una imagen con una resolución mayor"));
        logo.findViewById(R.id.guardarconf).performClick();
        assertEquals("Debe tener una imagen seleccionada", toast());

        logo.findViewById(R.id.importar).performClick();
        elegirImagen(logo, imagen("grande.png", 640, 480));
        logo.findViewById(R.id.guardarconf).performClick();
        esperar("the upload", () -> ShadowToast.showedToast("Imagen subida correctamente"));
        assertTrue(exists("SELECT ruta FROM archivos WHERE ruta = '/imgNegocios/logo-" + bd + ".png'"));

        // Reopening the screen with its first intent shows the logo only if it was stored; the
        // wait gives the download time to answer.
        ImageView vista = abrir(LogoTicket.class, abrirLogo).findViewById(R.id.logo_empresa);
        esperar("the stored logo", () -> vista.getDrawable() != null);
    }

    @Test
    public void clearingTheTicketCountKeepsTheSavedOne() {
        configurarImpresora ajustes = abrir(LoginTest.ownerMenu("ana"), R.id.impresora, configurarImpresora.class);
        cargado();
        escribir(ajustes, R.id.etnum, "3");
        ajustes.findViewById(R.id.baceptar).performClick();
        // Pressing "aceptar" with the field empty must not overwrite the count; the getInt default
        // of 1 means the assertion fails whether the key is missing or reset.
        escribir(ajustes, R.id.etnum, "");
        ajustes.findViewById(R.id.baceptar).performClick();
        assertEquals(3, ajustes.getSharedPreferences("numticket", Context.MODE_PRIVATE).getInt("numveces", 1));
    }

    @Test
    public void aWidePictureUnderFourByThreeIsScaledToFitTheLogo() throws Exception {
        configurarImpresora ajustes = abrir(LoginTest.ownerMenu("ana"), R.id.impresora, configurarImpresora.class);
        cargado();
        ajustes.findViewById(R.id.importar).performClick();
        elegirImagen(ajustes, imagen("ancha.png", 400, 350));
        java.lang.reflect.Field logo = configurarImpresora.class.getDeclaredField("logo");
        logo.setAccessible(true);
        Bitmap escalado = (Bitmap) logo.get(ajustes);
        // The height is the binding side: 350 scaled down to 240 takes the width from 400 to
        // 400*240/350 ≈ 274.3, kept as 274, which stays within 320.
        assertEquals("274x240", escalado.getWidth() + "x" + escalado.getHeight()); // whole within 320x240
    }

    @Test
    public void withoutInternetTheLogoUploadStopsWaiting() throws Exception {
        configurarImpresora ajustes = abrir(LoginTest.ownerMenu("ana"), R.id.impresora, configurarImpresora.class);
        cargado();
        ajustes.findViewById(R.id.importar).performClick();
        elegirImagen(ajustes, imagen("logo.png", 320, 240));
        // A null active network makes the device look offline before the save is pressed.
        shadowOf((ConnectivityManager) ajustes.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ajustes.findViewById(R.id.guardar_imagen).performClick();
        idle();
        assertTrue(ShadowToast.showedToast("Verifique su conexion a internet"));
        // The loading dialog opened for the upload must be closed again rather than left waiting.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
