package com.selnebex.adminposempresarial;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.pax.dal.IDAL;
import com.pax.neptunelite.api.NeptuneLiteUser;

/**
 * Application class of the PAX terminal support: it keeps the application context and hands out
 * the terminal's device access layer (cash drawer and the like), made once, on first use, through
 * the NeptuneLite SDK. Used by CashDrawerTest; FloatView draws over the screen with its context.
 */
public class DemoApp extends Application {

    private static DemoApp instance;
    private static IDAL dal;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * The application context, or null when this class is not the running Application.
     */
    public static Context getContext() {
        return instance == null ? null : instance.getApplicationContext();
    }

    /**
     * The terminal's device access layer, or null when the SDK could not open it (not a PAX
     * terminal).
     */
    public static synchronized IDAL getDal() {
        if (dal == null) {
            try {
                dal = NeptuneLiteUser.getInstance().getDal(getContext());
            } catch (Exception e) {
                Log.e("DemoApp", "No se pudo abrir el acceso al dispositivo PAX: " + e);
            }
        }
        return dal;
    }
}
