package com.selnebex.adminposempresarial;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dantsu.escposprinter.connection.usb.UsbConnection;
import com.dantsu.escposprinter.connection.usb.UsbPrintersConnections;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.Encoder;
import com.selnebex.adminposempresarial.Clases.PrinterCommands;
import com.selnebex.adminposempresarial.Clases.Utils;
import com.selnebex.adminposempresarial.ImpresoraUSB.Broadcast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Ticket printer driver. printTicket turns the ticket markup the screens build into ESC/POS bytes
 * and sends them to the printer chosen in configurarImpresora ("usuarioPreferencias"):
 * the Sunmi built-in printer when BanderaSunmi is set, the first USB printer when BanderaUsb is
 * set, otherwise the Bluetooth printer whose address is saved under "mac" (SPP socket).
 * <p>
 * Markup, one ticket line per text line:
 * <ul>
 *     <li>[L], [C] or [R] at the start of a line aligns it left, centre or right (left by
 *     default).</li>
 *     <li>&lt;b&gt;..&lt;/b&gt; bold, &lt;u&gt;..&lt;/u&gt; underline,
 *     &lt;font size='normal|wide|tall|big' color='black|bg-black'&gt;..&lt;/font&gt; size and
 *     white-on-black text.</li>
 *     <li>&lt;qrcode size='25'&gt;data&lt;/qrcode&gt; a QR code about size mm wide.</li>
 * </ul>
 * Any other text, unknown tags included, is printed as it is, in code page PC850.
 * <p>
 * Jobs run one after another on a worker thread. getStatus_impresion() is 1 while a job is queued
 * or running, then 2 when the last one reached the printer or 3 when it failed (0 before the
 * first job).
 */
public class PrinterDriver {

    private static final String TAG = "PrinterDriver";

    private static final int SIN_IMPRESION = 0;
    private static final int IMPRIMIENDO = 1;
    private static final int IMPRESION_CORRECTA = 2;
    private static final int IMPRESION_FALLIDA = 3;

    /** Serial Port Profile, the service that Bluetooth ticket printers offer. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /** The Sunmi built-in printer shows up as this fixed Bluetooth device ("InnerPrinter"). */
    private static final String MAC_SUNMI = "00:11:22:33:44:55";
    private static final int CODIGO_PERMISO_BLUETOOTH = 7031;
    /** How long a USB job waits for the user to answer the permission dialog. */
    private static final long ESPERA_PERMISO_USB_S = 120;

    private static final int PUNTOS_58MM = 384;
    private static final int PUNTOS_80MM = 576;
    private static final int PUNTOS_POR_MM = 8;

    /** Upper half (0x80-0xFF) of code page 850, in byte order. */
    private static final String PC850 =
            "\u00c7\u00fc\u00e9\u00e2\u00e4\u00e0\u00e5\u00e7\u00ea\u00eb\u00e8\u00ef\u00ee\u00ec\u00c4\u00c5"
                    + "\u00c9\u00e6\u00c6\u00f4\u00f6\u00f2\u00fb\u00f9\u00ff\u00d6\u00dc\u00f8\u00a3\u00d8\u00d7\u0192"
                    + "\u00e1\u00ed\u00f3\u00fa\u00f1\u00d1\u00aa\u00ba\u00bf\u00ae\u00ac\u00bd\u00bc\u00a1\u00ab\u00bb"
                    + "\u2591\u2592\u2593\u2502\u2524\u00c1\u00c2\u00c0\u00a9\u2563\u2551\u2557\u255d\u00a2\u00a5\u2510"
                    + "\u2514\u2534\u252c\u251c\u2500\u253c\u00e3\u00c3\u255a\u2554\u2569\u2566\u2560\u2550\u256c\u00a4"
                    + "\u00f0\u00d0\u00ca\u00cb\u00c8\u0131\u00cd\u00ce\u00cf\u2518\u250c\u2588\u2584\u00a6\u00cc\u2580"
                    + "\u00d3\u00df\u00d4\u00d2\u00f5\u00d5\u00b5\u00fe\u00de\u00da\u00db\u00d9\u00fd\u00dd\u00af\u00b4"
                    + "\u00ad\u00b1\u2017\u00be\u00b6\u00a7\u00f7\u00b8\u00b0\u00a8\u00b7\u00b9\u00b3\u00b2\u25a0\u00a0";

    private static final Pattern ALINEACION = Pattern.compile("^\\[([LCRlcr])\\]");
    private static final Pattern ALINEACION_INTERMEDIA = Pattern.compile("\\[[LCRlcr]\\]");
    private static final Pattern ETIQUETA = Pattern.compile("^<(/?)(b|u|font|qrcode)((?:\\s+[\\w-]+\\s*=\\s*(?:'[^']*'|\"[^\"]*\"))*)\\s*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATRIBUTO = Pattern.compile("([\\w-]+)\\s*=\\s*(?:'([^']*)'|\"([^\"]*)\")");
    private static final Pattern FIN_QR = Pattern.compile("</qrcode>", Pattern.CASE_INSENSITIVE);

    protected final Context contexto;
    private final Handler principal = new Handler(Looper.getMainLooper());
    private final ExecutorService cola = Executors.newSingleThreadExecutor(r -> {
        Thread hilo = new Thread(r, "Impresion de tickets");
        hilo.setDaemon(true);
        return hilo;
    });

    private int status_impresion = SIN_IMPRESION;
    private int pendientes = 0;

    private File archivoLogo;
    private long logoModificado;
    private long logoTamano;
    private Bitmap logo;

    public PrinterDriver(Context context) {
        this.contexto = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Prints the ticket markup on the configured printer. It returns at once; the job runs on the
     * driver's worker thread, so it may be called from any thread.
     *
     * @param texto      ticket markup (see the class comment)
     * @param activity   screen that prints; it is asked for the Bluetooth permission if missing
     * @param abrirCajon open the cash drawer after the ticket (the PAX terminal's own drawer on a
     *                   PAX device, the printer's drawer port otherwise)
     * @param copias     print the number of copies saved in "numticket"/"numveces" (at least
     *                   one) instead of a single one
     * @param cliente    print the business logo (getLogo()) above the ticket, when there is one
     * @param ticket     finish as a ticket: feed and cut the paper, and tell the user when it
     *                   could not be printed. Without it only the text is sent, silently, as the
     *                   cash register does to check the printer.
     */
    public void printTicket(String texto, Activity activity, boolean abrirCajon, boolean copias, boolean cliente, boolean ticket) {
        synchronized (this) {
            pendientes++;
            status_impresion = IMPRIMIENDO;
        }
        final String marcado = texto == null ? "" : texto;
        final int numeroCopias;
        if (copias) {
            SharedPreferences numticket = contexto.getSharedPreferences("numticket", Context.MODE_PRIVATE);
            numeroCopias = Math.max(1, numticket.getInt("numveces", 1));
        } else {
            numeroCopias = 1;
        }
        final Bitmap logoTicket = cliente ? getLogo() : null;

        cola.execute(() -> {
            boolean impreso = false;
            try {
                imprimir(activity, marcado, abrirCajon, numeroCopias, logoTicket, ticket);
                impreso = true;
            } catch (ErrorImpresion e) {
                Log.e(TAG, "printTicket: " + e.getMessage());
                if (ticket) avisar(e.getMessage());
            } catch (RuntimeException e) {
                Log.e(TAG, "printTicket", e);
                if (ticket) avisar("No se pudo imprimir el ticket");
            } finally {
                synchronized (PrinterDriver.this) {
                    pendientes--;
                    if (pendientes == 0) {
                        status_impresion = impreso ? IMPRESION_CORRECTA : IMPRESION_FALLIDA;
                    }
                }
            }
        });
    }

    /**
     * 0 before any job, 1 while printing, 2 when the last job reached the printer, 3 when it
     * failed.
     */
    public synchronized int getStatus_impresion() {
        return status_impresion;
    }

    /**
     * The business logo kept on the device, or null when there is none: the newest image named
     * "logo..." (logo-&lt;basedatos&gt;.png, the name it has on the server) in the app's cache or
     * files folder or a folder right below them, where the app keeps its downloaded copy. The
     * decoded bitmap is kept until the file changes.
     */
    public synchronized Bitmap getLogo() {
        File archivo = buscarLogo(buscarLogo(null, contexto.getCacheDir(), true), contexto.getFilesDir(), true);
        if (archivo == null) {
            archivoLogo = null;
            logo = null;
            return null;
        }
        if (!archivo.equals(archivoLogo) || archivo.lastModified() != logoModificado || archivo.length() != logoTamano) {
            archivoLogo = archivo;
            logoModificado = archivo.lastModified();
            logoTamano = archivo.length();
            logo = BitmapFactory.decodeFile(archivo.getAbsolutePath());
        }
        return logo;
    }

    /**
     * Product rows for a 58 mm ticket (32 columns), under the header "Cant.   Descripcion     Precio":
     * quantity in 7 columns, description in 13 (longer ones go on to indented lines), amount
     * right-aligned in 8. The list holds flat triples: quantity, description, amount.
     */
    public String formatoTicketProductos56mm(ArrayList<String> productos) {
        return formatoProductos(productos, 7, 13, 8);
    }

    /**
     * Product rows for an 80 mm ticket (48 columns), matching the header
     * String.format("%-8s %-24s %12s", "Cant.", "Descripcion", "Precio"). Same triples as the
     * 58 mm version.
     */
    public String formatoTicketProductos80mm(ArrayList<String> productos) {
        return formatoProductos(productos, 8, 24, 12);
    }

    /**
     * The whole print job as ESC/POS bytes: for each copy the printer is reset, the logo (centred,
     * narrowed to the paper) and the markup are printed and, for a ticket, the paper is fed and
     * cut; the drawer pulse goes last. Paper width (BanderaFormatoTicket: 80 mm, else 58 mm) and
     * QR mode (marcaimpresora: QR sent as an image for printers without their own QR command,
     * else the printer's GS ( k QR) come from "usuarioPreferencias".
     */
    public static byte[] generarTicket(Context context, String texto, Bitmap logo, boolean abrirCajon, int copias, boolean ticket) {
        SharedPreferences preferencias = context.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        int anchoPuntos = preferencias.getBoolean("BanderaFormatoTicket", false) ? PUNTOS_80MM : PUNTOS_58MM;
        boolean qrComoImagen = preferencias.getBoolean("marcaimpresora", false);

        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        for (int i = 0; i < Math.max(1, copias); i++) {
            escribir(salida, PrinterCommands.INIT);
            escribir(salida, PrinterCommands.CODE_PAGE_PC850);
            if (logo != null) {
                byte[] imagen = Utils.decodeBitmap(ajustarAncho(logo, anchoPuntos));
                if (imagen != null) {
                    escribir(salida, PrinterCommands.ESC_ALIGN_CENTER);
                    escribir(salida, imagen);
                    escribir(salida, PrinterCommands.FEED_LINE);
                    escribir(salida, PrinterCommands.ESC_ALIGN_LEFT);
                }
            }
            new Marcado(salida, anchoPuntos, qrComoImagen).escribir(texto == null ? "" : texto);
            if (ticket) {
                escribir(salida, PrinterCommands.FEED_PAPER_AND_CUT_LINES);
                escribir(salida, PrinterCommands.PAPER_CUT);
            }
        }
        if (abrirCajon) {
            escribir(salida, PrinterCommands.OPEN_CASHBOX);
        }
        return salida.toByteArray();
    }

    // ---------------------------------------------------------------------------------------
    // Envío

    private void imprimir(Activity activity, String texto, boolean abrirCajon, int copias, Bitmap logoTicket, boolean ticket) throws ErrorImpresion {
        SharedPreferences preferencias = contexto.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);

        // A PAX terminal has its own drawer; the printer's drawer pulse is sent only when it does
        // not open.
        boolean cajonAbierto = false;
        if (abrirCajon && "PAX".equals(Build.MANUFACTURER)) {
            cajonAbierto = abrirCajonPax();
        }

        byte[] datos = generarTicket(contexto, texto, logoTicket, abrirCajon && !cajonAbierto, copias, ticket);

        if (preferencias.getBoolean("BanderaSunmi", false)) {
            enviarBluetooth(activity, MAC_SUNMI, datos);
        } else if (preferencias.getBoolean("BanderaUsb", false)) {
            enviarUsb(datos);
        } else {
            enviarBluetooth(activity, preferencias.getString("mac", null), datos);
        }
    }

    private static boolean abrirCajonPax() {
        try {
            return CashDrawerTest.getInstance().open() == 0;
        } catch (Throwable e) {
            Log.e(TAG, "No se pudo abrir el cajon PAX", e);
            return false;
        }
    }

    private void enviarBluetooth(Activity activity, String mac, byte[] datos) throws ErrorImpresion {
        BluetoothAdapter adaptador = null;
        BluetoothManager manager = (BluetoothManager) contexto.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) adaptador = manager.getAdapter();
        if (adaptador == null) adaptador = BluetoothAdapter.getDefaultAdapter();
        if (adaptador == null) {
            throw new ErrorImpresion("El dispositivo no soporta Bluetooth");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ContextCompat.checkSelfPermission(contexto, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            if (activity != null) {
                principal.post(() -> ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.BLUETOOTH_CONNECT}, CODIGO_PERMISO_BLUETOOTH));
            }
            throw new ErrorImpresion("Permite el acceso a dispositivos cercanos para imprimir");
        }
        if (!adaptador.isEnabled()) {
            throw new ErrorImpresion("Active su bluetooth");
        }
        if (mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            throw new ErrorImpresion("No hay impresora seleccionada");
        }

        BluetoothSocket socket = null;
        try {
            BluetoothDevice impresora = adaptador.getRemoteDevice(mac);
            socket = conectar(impresora);
            OutputStream salida = socket.getOutputStream();
            for (int inicio = 0; inicio < datos.length; inicio += 1024) {
                salida.write(datos, inicio, Math.min(1024, datos.length - inicio));
            }
            salida.flush();
            // The link is closed only once the printer has had time to take the data from its
            // serial buffer; closing at once loses the end of long tickets on some printers.
            Thread.sleep(Math.min(3000, 300 + datos.length / 10));
            salida.close();
        } catch (IOException e) {
            throw new ErrorImpresion("No se pudo conectar con la impresora");
        } catch (SecurityException e) {
            throw new ErrorImpresion("Permite el acceso a dispositivos cercanos para imprimir");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ErrorImpresion("Se interrumpio la impresion");
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Secure RFCOMM first; some printers take only the insecure one. */
    private static BluetoothSocket conectar(BluetoothDevice impresora) throws IOException {
        BluetoothSocket socket = impresora.createRfcommSocketToServiceRecord(SPP_UUID);
        try {
            socket.connect();
            return socket;
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            BluetoothSocket inseguro = null;
            try {
                inseguro = impresora.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                inseguro.connect();
                return inseguro;
            } catch (IOException | RuntimeException e2) {
                if (inseguro != null) {
                    try {
                        inseguro.close();
                    } catch (IOException ignored) {
                    }
                }
                throw e;
            }
        }
    }

    private void enviarUsb(byte[] datos) throws ErrorImpresion {
        UsbConnection conexion = UsbPrintersConnections.selectFirstConnected(contexto);
        UsbManager manager = (UsbManager) contexto.getSystemService(Context.USB_SERVICE);
        if (conexion == null || manager == null) {
            throw new ErrorImpresion("No se encontro una impresora USB conectada");
        }
        if (manager.hasPermission(conexion.getDevice())) {
            if (!Broadcast.enviar(conexion, datos)) {
                throw new ErrorImpresion("No se pudo imprimir por USB");
            }
            return;
        }

        // Without permission the system asks the user; the receiver prints when it is granted.
        CountDownLatch fin = new CountDownLatch(1);
        boolean[] resultado = {false};
        Broadcast receptor = new Broadcast(contexto, datos) {
            @Override
            protected void alTerminar(boolean impreso) {
                resultado[0] = impreso;
                fin.countDown();
            }
        };
        Intent intento = new Intent(Broadcast.ACCION_PERMISO_USB).setPackage(contexto.getPackageName());
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent permiso = PendingIntent.getBroadcast(contexto, 0, intento, flags);
        IntentFilter filtro = new IntentFilter(Broadcast.ACCION_PERMISO_USB);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            contexto.registerReceiver(receptor, filtro, Context.RECEIVER_NOT_EXPORTED);
        } else {
            contexto.registerReceiver(receptor, filtro);
        }
        try {
            manager.requestPermission(conexion.getDevice(), permiso);
        } catch (RuntimeException e) {
            contexto.unregisterReceiver(receptor);
            throw new ErrorImpresion("No se pudo pedir el permiso para usar la impresora USB");
        }
        try {
            if (!fin.await(ESPERA_PERMISO_USB_S, TimeUnit.SECONDS)) {
                try {
                    contexto.unregisterReceiver(receptor);
                } catch (IllegalArgumentException ignored) {
                }
                throw new ErrorImpresion("No se concedio el permiso para usar la impresora USB");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ErrorImpresion("Se interrumpio la impresion");
        }
        if (!resultado[0]) {
            throw new ErrorImpresion("No se pudo imprimir por USB");
        }
    }

    private void avisar(String mensaje) {
        principal.post(() -> Toast.makeText(contexto, mensaje, Toast.LENGTH_SHORT).show());
    }

    private static final class ErrorImpresion extends Exception {
        ErrorImpresion(String mensaje) {
            super(mensaje);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Logo

    /** The newer of elegido and the logo images in carpeta (and its subfolders when subcarpetas). */
    private static File buscarLogo(File elegido, File carpeta, boolean subcarpetas) {
        File[] archivos = carpeta == null ? null : carpeta.listFiles();
        if (archivos == null) return elegido;
        for (File archivo : archivos) {
            if (archivo.isDirectory()) {
                if (subcarpetas) elegido = buscarLogo(elegido, archivo, false);
                continue;
            }
            String nombre = archivo.getName().toLowerCase(Locale.ROOT);
            boolean imagen = nombre.endsWith(".png") || nombre.endsWith(".jpg") || nombre.endsWith(".jpeg") || nombre.endsWith(".webp");
            if (nombre.startsWith("logo") && imagen && archivo.length() > 0
                    && (elegido == null || archivo.lastModified() > elegido.lastModified())) {
                elegido = archivo;
            }
        }
        return elegido;
    }

    private static Bitmap ajustarAncho(Bitmap imagen, int anchoPuntos) {
        if (imagen.getWidth() <= anchoPuntos) return imagen;
        int alto = Math.max(1, Math.round(imagen.getHeight() * (anchoPuntos / (float) imagen.getWidth())));
        return Bitmap.createScaledBitmap(imagen, anchoPuntos, alto, true);
    }

    // ---------------------------------------------------------------------------------------
    // Productos

    private static String formatoProductos(List<String> productos, int anchoCantidad, int anchoDescripcion, int anchoImporte) {
        StringBuilder renglones = new StringBuilder();
        if (productos == null) return "";
        String formato = "%-" + anchoCantidad + "s %-" + anchoDescripcion + "s %" + anchoImporte + "s";
        String sangria = repetir(' ', anchoCantidad + 1);
        for (int i = 0; i + 2 < productos.size(); i += 3) {
            String cantidad = cantidad(productos.get(i));
            List<String> descripcion = partir(limpiar(productos.get(i + 1)), anchoDescripcion);
            String importe = limpiar(productos.get(i + 2));
            renglones.append(String.format(Locale.US, formato, cantidad, descripcion.get(0), importe)).append('\n');
            for (int j = 1; j < descripcion.size(); j++) {
                renglones.append(sangria).append(descripcion.get(j)).append('\n');
            }
        }
        return renglones.toString();
    }

    /** "2.0000" prints as "2", "1.500" as "1.5"; at most 3 decimals. Text that is not a number stays. */
    private static String cantidad(String valor) {
        String limpio = limpiar(valor);
        try {
            BigDecimal numero = new BigDecimal(limpio);
            if (numero.scale() > 3) numero = numero.setScale(3, RoundingMode.HALF_UP);
            numero = numero.stripTrailingZeros();
            return numero.signum() == 0 ? "0" : numero.toPlainString();
        } catch (NumberFormatException e) {
            return limpio;
        }
    }

    private static String limpiar(String valor) {
        return valor == null ? "" : valor.replaceAll("\\s+", " ").trim();
    }

    /** Word wrap; a word longer than the column is cut. Always at least one (maybe empty) line. */
    private static List<String> partir(String texto, int ancho) {
        List<String> lineas = new ArrayList<>();
        StringBuilder actual = new StringBuilder();
        for (String palabra : texto.split(" ")) {
            if (palabra.isEmpty()) continue;
            while (palabra.length() > ancho) {
                if (actual.length() > 0) {
                    lineas.add(actual.toString());
                    actual.setLength(0);
                }
                lineas.add(palabra.substring(0, ancho));
                palabra = palabra.substring(ancho);
            }
            if (actual.length() == 0) {
                actual.append(palabra);
            } else if (actual.length() + 1 + palabra.length() <= ancho) {
                actual.append(' ').append(palabra);
            } else {
                lineas.add(actual.toString());
                actual.setLength(0);
                actual.append(palabra);
            }
        }
        if (actual.length() > 0 || lineas.isEmpty()) lineas.add(actual.toString());
        return lineas;
    }

    private static String repetir(char c, int veces) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < veces; i++) sb.append(c);
        return sb.toString();
    }

    // ---------------------------------------------------------------------------------------
    // Marcado -> ESC/POS

    private static void escribir(ByteArrayOutputStream salida, byte[] bytes) {
        salida.write(bytes, 0, bytes.length);
    }

    /** Text in code page 850; accented letters it lacks lose the accent, the rest become '?'. */
    private static void escribirTexto(ByteArrayOutputStream salida, String texto) {
        for (int i = 0; i < texto.length(); i++) {
            char c = texto.charAt(i);
            if (c == '\t') {
                salida.write(PrinterCommands.HT);
            } else if (c < 0x20 || c == 0x7F) {
                // Control characters would be taken as printer commands.
            } else if (c < 0x80) {
                salida.write(c);
            } else {
                int indice = PC850.indexOf(c);
                if (indice >= 0) {
                    salida.write(0x80 + indice);
                } else {
                    String base = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
                    salida.write(base.length() == 1 && base.charAt(0) < 0x80 ? base.charAt(0) : '?');
                }
            }
        }
    }

    /** Writes the markup of one print job; the styles run on from line to line until closed. */
    private static final class Marcado {
        private final ByteArrayOutputStream salida;
        private final int anchoPuntos;
        private final boolean qrComoImagen;

        private int negritas = 0;
        private int subrayado = 0;
        private final ArrayList<int[]> fuentes = new ArrayList<>(); // {tamaño GS !, inverso}
        private int tamano = 0;
        private boolean inverso = false;

        Marcado(ByteArrayOutputStream salida, int anchoPuntos, boolean qrComoImagen) {
            this.salida = salida;
            this.anchoPuntos = anchoPuntos;
            this.qrComoImagen = qrComoImagen;
        }

        void escribir(String texto) {
            String[] lineas = texto.replace("\r\n", "\n").replace('\r', '\n').split("\n", -1);
            // A final "\n" ends the last line; it does not open another one.
            int total = lineas.length;
            if (total > 1 && lineas[total - 1].isEmpty()) total--;
            for (int i = 0; i < total; i++) {
                escribirLinea(lineas[i]);
            }
        }

        private void escribirLinea(String linea) {
            byte[] alineacion = PrinterCommands.ESC_ALIGN_LEFT;
            Matcher m = ALINEACION.matcher(linea);
            if (m.find()) {
                char a = Character.toUpperCase(m.group(1).charAt(0));
                alineacion = a == 'C' ? PrinterCommands.ESC_ALIGN_CENTER : a == 'R' ? PrinterCommands.ESC_ALIGN_RIGHT : PrinterCommands.ESC_ALIGN_LEFT;
                linea = linea.substring(m.end());
            }
            // Column tags inside a line are not laid out; they only separate words.
            linea = ALINEACION_INTERMEDIA.matcher(linea).replaceAll(" ");
            PrinterDriver.escribir(salida, alineacion);

            boolean hayTexto = false;
            boolean terminaEnQr = false;
            StringBuilder texto = new StringBuilder();
            int i = 0;
            while (i < linea.length()) {
                char c = linea.charAt(i);
                if (c == '<') {
                    Matcher etiqueta = ETIQUETA.matcher(linea.substring(i));
                    if (etiqueta.find()) {
                        boolean cierre = !etiqueta.group(1).isEmpty();
                        String nombre = etiqueta.group(2).toLowerCase(Locale.ROOT);
                        Map<String, String> atributos = atributos(etiqueta.group(3));
                        if (nombre.equals("qrcode")) {
                            if (cierre) { // a stray </qrcode>
                                i += etiqueta.end();
                                continue;
                            }
                            int inicioDatos = i + etiqueta.end();
                            Matcher fin = FIN_QR.matcher(linea);
                            boolean cerrado = fin.find(inicioDatos);
                            int finDatos = cerrado ? fin.start() : linea.length();
                            hayTexto |= vaciar(texto);
                            if (hayTexto) {
                                PrinterDriver.escribir(salida, PrinterCommands.FEED_LINE);
                            }
                            escribirQr(linea.substring(inicioDatos, finDatos), atributos.get("size"));
                            hayTexto = false;
                            terminaEnQr = true;
                            i = cerrado ? fin.end() : linea.length();
                            continue;
                        }
                        vaciar(texto);
                        estilo(nombre, cierre, atributos);
                        i += etiqueta.end();
                        continue;
                    }
                }
                texto.append(c);
                terminaEnQr = false;
                i++;
            }
            hayTexto |= vaciar(texto);
            // A QR code already moves the paper on; any other line ends with a line feed.
            if (!terminaEnQr || hayTexto) {
                PrinterDriver.escribir(salida, PrinterCommands.FEED_LINE);
            }
        }

        /** Writes the pending text; true when there was some. */
        private boolean vaciar(StringBuilder texto) {
            if (texto.length() == 0) return false;
            escribirTexto(salida, texto.toString());
            texto.setLength(0);
            return true;
        }

        private void estilo(String nombre, boolean cierre, Map<String, String> atributos) {
            switch (nombre) {
                case "b":
                    negritas = Math.max(0, negritas + (cierre ? -1 : 1));
                    PrinterDriver.escribir(salida, negritas > 0 ? PrinterCommands.BOLD_ON : PrinterCommands.BOLD_OFF);
                    break;
                case "u":
                    subrayado = Math.max(0, subrayado + (cierre ? -1 : 1));
                    PrinterDriver.escribir(salida, subrayado > 0 ? PrinterCommands.UNDERLINE_ON : PrinterCommands.UNDERLINE_OFF);
                    break;
                case "font":
                    if (cierre) {
                        if (fuentes.isEmpty()) return;
                        int[] anterior = fuentes.remove(fuentes.size() - 1);
                        aplicarFuente(anterior[0], anterior[1] == 1);
                    } else {
                        fuentes.add(new int[]{tamano, inverso ? 1 : 0});
                        int nuevoTamano = tamano;
                        boolean nuevoInverso = inverso;
                        String size = atributos.get("size");
                        if (size != null) nuevoTamano = tamanoFuente(size);
                        String color = atributos.get("color");
                        if (color != null) nuevoInverso = color.toLowerCase(Locale.ROOT).startsWith("bg-");
                        aplicarFuente(nuevoTamano, nuevoInverso);
                    }
                    break;
                default:
                    break;
            }
        }

        private void aplicarFuente(int nuevoTamano, boolean nuevoInverso) {
            tamano = nuevoTamano;
            inverso = nuevoInverso;
            PrinterDriver.escribir(salida, new byte[]{PrinterCommands.GS, 0x21, (byte) tamano});
            PrinterDriver.escribir(salida, inverso ? PrinterCommands.REVERSE_ON : PrinterCommands.REVERSE_OFF);
        }

        /** normal, wide (double width), tall (double height), big (both), big-2 .. big-8. */
        private static int tamanoFuente(String size) {
            String s = size.trim().toLowerCase(Locale.ROOT);
            switch (s) {
                case "wide":
                    return PrinterCommands.TEXT_SIZE_WIDE[2];
                case "tall":
                    return PrinterCommands.TEXT_SIZE_TALL[2];
                case "big":
                    return PrinterCommands.TEXT_SIZE_BIG[2];
                default:
                    if (s.startsWith("big-")) {
                        try {
                            int veces = Math.max(1, Math.min(8, Integer.parseInt(s.substring(4)))) - 1;
                            return (veces << 4) | veces;
                        } catch (NumberFormatException ignored) {
                        }
                    }
                    return PrinterCommands.TEXT_SIZE_NORMAL[2];
            }
        }

        private static Map<String, String> atributos(String texto) {
            Map<String, String> mapa = new HashMap<>();
            if (texto == null) return mapa;
            Matcher m = ATRIBUTO.matcher(texto);
            while (m.find()) {
                mapa.put(m.group(1).toLowerCase(Locale.ROOT), m.group(2) != null ? m.group(2) : m.group(3));
            }
            return mapa;
        }

        /** size is the QR width in mm (20 when missing); it never exceeds the paper. */
        private void escribirQr(String datos, String size) {
            if (datos.isEmpty()) return;
            int mm = 20;
            if (size != null) {
                try {
                    mm = Integer.parseInt(size.trim());
                } catch (NumberFormatException ignored) {
                }
            }
            int puntos = Math.max(PUNTOS_POR_MM * 5, Math.min(anchoPuntos, mm * PUNTOS_POR_MM));
            try {
                if (qrComoImagen) {
                    Map<EncodeHintType, Object> pistas = new EnumMap<>(EncodeHintType.class);
                    pistas.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                    pistas.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
                    pistas.put(EncodeHintType.MARGIN, 1);
                    BitMatrix matriz = new QRCodeWriter().encode(datos, BarcodeFormat.QR_CODE, puntos, puntos, pistas);
                    Bitmap imagen = Bitmap.createBitmap(matriz.getWidth(), matriz.getHeight(), Bitmap.Config.ARGB_8888);
                    for (int y = 0; y < matriz.getHeight(); y++) {
                        for (int x = 0; x < matriz.getWidth(); x++) {
                            imagen.setPixel(x, y, matriz.get(x, y) ? Color.BLACK : Color.WHITE);
                        }
                    }
                    PrinterDriver.escribir(salida, Utils.decodeBitmap(imagen));
                } else {
                    Map<EncodeHintType, Object> pistas = new EnumMap<>(EncodeHintType.class);
                    pistas.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                    int modulos = Encoder.encode(datos, ErrorCorrectionLevel.M, pistas).getMatrix().getWidth();
                    int tamanoModulo = Math.max(1, Math.min(16, puntos / modulos));
                    byte[] bytes = datos.getBytes(StandardCharsets.UTF_8);
                    int largo = bytes.length + 3;
                    byte gs = PrinterCommands.GS;
                    // GS ( k: modelo 2, tamaño del módulo, corrección M, guardar datos, imprimir.
                    PrinterDriver.escribir(salida, new byte[]{gs, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00});
                    PrinterDriver.escribir(salida, new byte[]{gs, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, (byte) tamanoModulo});
                    PrinterDriver.escribir(salida, new byte[]{gs, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, 0x31});
                    PrinterDriver.escribir(salida, new byte[]{gs, 0x28, 0x6B, (byte) (largo & 0xFF), (byte) ((largo >> 8) & 0xFF), 0x31, 0x50, 0x30});
                    PrinterDriver.escribir(salida, bytes);
                    PrinterDriver.escribir(salida, new byte[]{gs, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30});
                }
            } catch (WriterException e) {
                // Too much data for a QR code: the text is printed instead.
                Log.e(TAG, "QR", e);
                escribirTexto(salida, datos);
                PrinterDriver.escribir(salida, PrinterCommands.FEED_LINE);
            }
        }
    }
}
