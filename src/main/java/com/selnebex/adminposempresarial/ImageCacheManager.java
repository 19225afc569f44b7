package com.selnebex.adminposempresarial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps a local copy of the business logo ("logo-" + basedatos, the name LogoTicket and
 * configurarImpresora upload it under) so that tickets can print it without a network.
 * saveImageToCache downloads it on a background thread; getImageFromCache hands back the last
 * copy that was downloaded. The copy lives under getFilesDir()/ImageCache, out of reach of the
 * cache clearing done at log-in and log-out (LimpiarCache, Admin_Menu).
 */
public class ImageCacheManager {

    private static final String URL_LOGOS = "https://www.pos-server.example/imgNegocios/logo-";
    private static final String CARPETA = "ImageCache";

    private static ImageCacheManager instance;

    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Logos already read, by basedatos. Guarded by this.
     */
    private final Map<String, Bitmap> memoria = new HashMap<>();

    private ImageCacheManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageCacheManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new ImageCacheManager(activity);
        }
        return instance;
    }

    /**
     * Downloads the logo of basedatos and stores it. Returns at once. Nothing is done for an
     * account without a business (null, empty or "0"). A 404 means the business has no logo any
     * more, so the stored copy is dropped; any other failure keeps the copy already stored.
     */
    public void saveImageToCache(final String basedatos) {
        if (basedatos == null || basedatos.isEmpty() || "0".equals(basedatos)) {
            return;
        }
        executor.execute(() -> descargar(basedatos));
    }

    /**
     * The stored logo of basedatos, or null when none was downloaded yet.
     */
    public Bitmap getImageFromCache(String basedatos) {
        if (basedatos == null) {
            return null;
        }
        synchronized (this) {
            Bitmap bitmap = memoria.get(basedatos);
            if (bitmap != null) {
                return bitmap;
            }
        }
        File archivo = archivoDe(basedatos);
        if (!archivo.isFile()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(archivo.getAbsolutePath());
        if (bitmap != null) {
            synchronized (this) {
                memoria.put(basedatos, bitmap);
            }
        }
        return bitmap;
    }

    private File archivoDe(String basedatos) {
        return new File(new File(context.getFilesDir(), CARPETA), "logo-" + basedatos + ".png");
    }

    private void descargar(String basedatos) {
        HttpURLConnection conexion = null;
        try {
            URL url = new URL(URL_LOGOS + basedatos + ".png");
            conexion = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            conexion.setUseCaches(false);
            int respuesta = conexion.getResponseCode();
            if (respuesta == HttpURLConnection.HTTP_NOT_FOUND) {
                borrar(basedatos);
                return;
            }
            if (respuesta != HttpURLConnection.HTTP_OK) {
                Log.w("ImageCacheManager", "Logo no descargado, respuesta " + respuesta);
                return;
            }
            Bitmap bitmap;
            try (InputStream in = conexion.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) {
                Log.w("ImageCacheManager", "La respuesta no es una imagen");
                return;
            }
            guardar(basedatos, bitmap);
        } catch (IOException e) {
            Log.e("ImageCacheManager", "Error al descargar el logo: " + e);
        } finally {
            if (conexion != null) {
                conexion.disconnect();
            }
        }
    }

    private void guardar(String basedatos, Bitmap bitmap) throws IOException {
        File archivo = archivoDe(basedatos);
        File carpeta = archivo.getParentFile();
        if (carpeta != null && !carpeta.exists() && !carpeta.mkdirs()) {
            throw new IOException("No se pudo crear " + carpeta);
        }
        // Written beside the old copy first, so a reader never sees half a file.
        File temporal = new File(carpeta, archivo.getName() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temporal)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        if (!temporal.renameTo(archivo)) {
            temporal.delete();
            throw new IOException("No se pudo guardar " + archivo);
        }
        synchronized (this) {
            memoria.put(basedatos, bitmap);
        }
    }

    private void borrar(String basedatos) {
        archivoDe(basedatos).delete();
        synchronized (this) {
            memoria.remove(basedatos);
        }
    }
}
