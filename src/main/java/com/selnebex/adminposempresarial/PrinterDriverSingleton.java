package com.selnebex.adminposempresarial;

import android.app.Activity;
import android.content.Context;

/**
 * The one PrinterDriver of the app, so every screen prints through the same job queue and reads
 * the same printing status. It keeps the application context, never the activity that asked for
 * it.
 */
public class PrinterDriverSingleton extends PrinterDriver {

    private static PrinterDriverSingleton instancia;

    private PrinterDriverSingleton(Context context) {
        super(context);
    }

    public static synchronized PrinterDriverSingleton getInstance(Activity activity) {
        Context aplicacion = activity.getApplicationContext() != null ? activity.getApplicationContext() : activity;
        // A new application object means a new app process, so the driver starts over with it.
        if (instancia == null || instancia.contexto != aplicacion) {
            instancia = new PrinterDriverSingleton(aplicacion);
        }
        return instancia;
    }
}
