package com.selnebex.adminposempresarial.ImpresoraUSB;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.dantsu.escposprinter.connection.usb.UsbConnection;
import com.dantsu.escposprinter.connection.usb.UsbPrintersConnections;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.selnebex.adminposempresarial.PrinterDriver;

/**
 * Receives the answer to the USB permission request ("com.android.example.USB_PERMISSION") and,
 * when the user allowed it, prints the ticket on that USB printer. The screen registers it
 * before calling UsbManager.requestPermission; it unregisters itself after the first answer.
 * The ticket is built when the receiver is created, from the same markup PrinterDriver takes.
 */
public class Broadcast extends BroadcastReceiver {

    private static final String TAG = "ImpresoraUSB";
    public static final String ACCION_PERMISO_USB = "com.android.example.USB_PERMISSION";

    private final Context contexto;
    private final byte[] datos;
    private volatile String motivo = "No se pudo imprimir por USB";

    /**
     * @param texto      ticket text or markup
     * @param logo       image printed above the text, or null
     * @param abrirCajon open the cash drawer connected to the printer after the ticket
     */
    public Broadcast(Context context, String texto, Bitmap logo, boolean abrirCajon) {
        this(context, PrinterDriver.generarTicket(context, texto, logo, abrirCajon, 1, true));
    }

    /** For ESC/POS bytes that are ready to send. */
    public Broadcast(Context context, byte[] datos) {
        this.contexto = context;
        this.datos = datos;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACCION_PERMISO_USB.equals(intent.getAction())) return;
        try {
            contexto.unregisterReceiver(this);
        } catch (IllegalArgumentException ignored) {
            // Already unregistered.
        }
        UsbManager manager = (UsbManager) contexto.getSystemService(Context.USB_SERVICE);
        UsbDevice dispositivo;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            dispositivo = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice.class);
        } else {
            dispositivo = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        }
        UsbConnection conexion = null;
        if (manager != null && dispositivo != null) {
            conexion = new UsbConnection(manager, dispositivo);
        } else if (manager != null) {
            conexion = UsbPrintersConnections.selectFirstConnected(contexto);
        }
        boolean concedido = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                || (conexion != null && manager.hasPermission(conexion.getDevice()));
        if (!concedido || conexion == null) {
            motivo = "No se concedio el permiso para usar la impresora USB";
            alTerminar(false);
            return;
        }
        final UsbConnection impresora = conexion;
        // The transfer blocks, so it runs off the main thread.
        new Thread(() -> alTerminar(enviar(impresora, datos)), "Impresion USB").start();
    }

    /**
     * Called once the ticket was sent (true) or could not be (false), permission refused
     * included. By default a failure is told to the user.
     */
    protected void alTerminar(boolean impreso) {
        if (!impreso) {
            avisar(motivo);
        }
    }

    /** Sends the bytes to a USB printer the app already has permission for. */
    public static boolean enviar(UsbConnection conexion, byte[] datos) {
        try {
            conexion.connect();
            conexion.write(datos);
            conexion.send();
            return true;
        } catch (EscPosConnectionException | RuntimeException e) {
            Log.e(TAG, "enviar", e);
            return false;
        } finally {
            conexion.disconnect();
        }
    }

    private void avisar(String mensaje) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(contexto.getApplicationContext(), mensaje, Toast.LENGTH_SHORT).show());
    }
}
