/*
 * Measures how much network traffic this app's UID has sent and received, in megabytes, since a
 * baseline. reiniciarConteo stores the current counters in the "uso_datos" preferences, and each
 * reader subtracts that baseline from a fresh counter reading. With no baseline saved, the stored
 * values default to 0, so the readers count from boot.
 */
package com.selnebex.adminposempresarial.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Process;

public class UsoDatos {

    private final int uid;
    private final Context context;

    public UsoDatos(Context context) {
        // The application context is kept, so a UsoDatos held for a long time does not keep an
        // Activity alive.
        this.context = context.getApplicationContext();
        uid = Process.myUid();
    }

    public void reiniciarConteo() {
        // These counters run from device boot, so a baseline saved before a reboot can exceed the
        // new reading; the readers then count from boot instead.
        long txInicio = TrafficStats.getUidTxBytes(uid);
        long rxInicio = TrafficStats.getUidRxBytes(uid);

        context.getSharedPreferences("uso_datos", Context.MODE_PRIVATE)
                .edit()
                .putLong("txInicio", txInicio)
                .putLong("rxInicio", rxInicio)
                .apply();
    }

    public double obtenerMbEnviados() {
        long txInicio = context.getSharedPreferences("uso_datos", Context.MODE_PRIVATE).getLong("txInicio", 0);
        long txAhora = TrafficStats.getUidTxBytes(uid);
        if (txAhora < txInicio) txInicio = 0;
        return bytesAMegas(txAhora - txInicio);
    }

    public double obtenerMbRecibidos() {
        long rxInicio = context.getSharedPreferences("uso_datos", Context.MODE_PRIVATE).getLong("rxInicio", 0);
        long rxAhora = TrafficStats.getUidRxBytes(uid);
        if (rxAhora < rxInicio) rxInicio = 0;
        return bytesAMegas(rxAhora - rxInicio);
    }

    public double obtenerMbTotales() {
        SharedPreferences prefs = context.getSharedPreferences("uso_datos", Context.MODE_PRIVATE);

        long txInicio = prefs.getLong("txInicio", 0);
        long rxInicio = prefs.getLong("rxInicio", 0);
        long txAhora = TrafficStats.getUidTxBytes(uid);
        long rxAhora = TrafficStats.getUidRxBytes(uid);
        // Each direction is clamped on its own, so sent bytes can still be measured from the
        // baseline while received bytes fall back to counting from boot.
        if (txAhora < txInicio) txInicio = 0;
        if (rxAhora < rxInicio) rxInicio = 0;

        long totalBytes = (txAhora - txInicio) + (rxAhora - rxInicio);
        return bytesAMegas(totalBytes);
    }

    private double bytesAMegas(long bytes) {
        // 1048576 is 1024 × 1024, so for example 5242880 bytes give 5.0 MB.
        return bytes / 1048576.0;
    }
}
