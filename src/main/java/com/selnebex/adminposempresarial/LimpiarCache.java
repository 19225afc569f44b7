package com.selnebex.adminposempresarial;

import android.app.Activity;
import android.util.Log;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Empties the app's cache on a background thread at the start of a session: Glide's disk cache
 * (Glide requires that off the main thread) and everything else under getCacheDir(), folders
 * included. The caller clears Glide's memory cache itself on the main thread.
 */
public class LimpiarCache extends Thread {

    private final Activity activity;

    public LimpiarCache(Activity activity) {
        super("LimpiarCache");
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Glide.get(activity.getApplicationContext()).clearDiskCache();
        } catch (Exception e) {
            Log.e("LimpiarCache", "Error al borrar la caché de imágenes: " + e);
        }
        File cacheDir = activity.getCacheDir();
        int borrados = borrarContenido(cacheDir);
        Log.d("LimpiarCache", "Archivos de caché borrados: " + borrados);
    }

    /**
     * Deletes what the folder holds, depth first, and keeps the folder itself. Returns how many
     * files were deleted.
     */
    private int borrarContenido(File carpeta) {
        int borrados = 0;
        if (carpeta == null || !carpeta.isDirectory()) {
            return 0;
        }
        File[] archivos = carpeta.listFiles();
        if (archivos == null) {
            return 0;
        }
        for (File archivo : archivos) {
            boolean esArchivo = archivo.isFile();
            if (archivo.isDirectory()) {
                borrados += borrarContenido(archivo);
            }
            if (archivo.delete() && esArchivo) {
                borrados++;
            }
        }
        return borrados;
    }
}
