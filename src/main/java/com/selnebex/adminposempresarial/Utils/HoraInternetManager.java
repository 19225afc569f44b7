package com.selnebex.adminposempresarial.Utils;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds a server time and advances it with the monotonic elapsed clock, so changing the device
 * clock does not affect the result.
 */
public class HoraInternetManager {

    private static HoraInternetManager instancia;
    private long horaServidorMs;  // Hora del servidor en milisegundos
    private long tiempoInicial;   // Momento en el que se estableció la hora actual como base

    // Constructor privado
    private HoraInternetManager() {
        this.tiempoInicial = 0;
        this.horaServidorMs = 0;
    }

    // Método para obtener la instancia única
    public static HoraInternetManager getInstancia() {
        if (instancia == null) {
            instancia = new HoraInternetManager();
        }
        return instancia;
    }

    // Método para inicializar la hora con la fecha del servidor
    public void inicializar(Date fechaServidor) {
        // E.g. server 10:00:00 recorded at elapsed 5000 ms; at elapsed 65000 ms getHoraActual
        // returns 10:01:00.
        this.horaServidorMs = fechaServidor.getTime();
        this.tiempoInicial = SystemClock.elapsedRealtime(); // Momento actual en el sistema
    }

    // Método para obtener la hora actual calculada
    public Date getHoraActual() {
        // Until inicializar is called, falls back to the device clock.
        if (horaServidorMs <= 0 || tiempoInicial <= 0) {
            return new Date();
        }
        long transcurridoMs = SystemClock.elapsedRealtime() - tiempoInicial;
        return new Date(horaServidorMs + transcurridoMs);
    }

    public String obtenerHorayFechaFormateada() {
        if (getHoraActual() == null)
            return null;

        // "hh" is the 12-hour clock, with "a" adding AM/PM; Locale.US keeps that marker in
        // English.
        SimpleDateFormat formatoSalida = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.US);
        return formatoSalida.format(getHoraActual());
    }

    public String obtenerHoraFormateada() {
        if (getHoraActual() == null)
            return null;

        SimpleDateFormat formatoSalida = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US);
        return formatoSalida.format(getHoraActual());
    }

    public String obtenerFechaFormateada() {
        if (getHoraActual() == null)
            return null;

        SimpleDateFormat formatoSalida = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US);
        return formatoSalida.format(getHoraActual());
    }

}
