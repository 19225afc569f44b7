package com.selnebex.adminposempresarial.Utils;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.selnebex.adminposempresarial.R;

/**
 * Shared holder for short sounds; each play creates its own MediaPlayer, which releases itself.
 */
public class SoundPlayer {

    private static final String TAG = "SoundPlayer";

    // Singleton instance
    private static volatile SoundPlayer instance;
    // Application context only, so no finished Activity is kept alive by the singleton.
    private Context context;

    // Private constructor to prevent instantiation
    private SoundPlayer() {
    }

    /**
     * Obtiene la instancia única de SoundPlayer.
     * Este método debe ser llamado con una Activity válida.
     * @param activity La Activity usada para reproducir los sonidos.
     * @return La instancia única de SoundPlayer.
     */
    public static SoundPlayer getInstance(Activity activity) {
        // Checked before the singleton so null never replaces a stored context.
        if (activity == null) {
            throw new IllegalArgumentException("El Context no puede ser null para SoundPlayer.getInstance()");
        }
        // Double-checked locking; the volatile field lets other threads see a fully built
        // instance. The context is set outside the lock, so the last caller wins.
        if (instance == null) {
            synchronized (SoundPlayer.class) {
                if (instance == null) {
                    instance = new SoundPlayer();
                }
            }
        }
        // Actualiza el contexto de aplicación en cada llamada.
        instance.context = activity.getApplicationContext();
        return instance;
    }

    /**
     * Reproduce un recurso de sonido específico.
     *
     * @param resId El ID del recurso de sonido (e.g., R.raw.my_sound).
     *              Se recomienda que los archivos de sonido sean .ogg o .mp3 para un buen balance de tamaño/calidad.
     */
    private void playSoundResource(int resId) {
        if (context == null) {
            Log.e(TAG, "Context es null. Asegúrate de llamar a SoundPlayer.getInstance(context) antes de reproducir un sonido.");
            return;
        }
        if (resId == 0) {
            Log.e(TAG, "ID de recurso de sonido inválido (0). Verifica tus recursos R.raw.<nombre>.");
            return;
        }

        // Declared outside the try so the catch can release a player created before the failure.
        MediaPlayer mp = null;
        try {
            // Crea un nuevo MediaPlayer para el sonido
            mp = MediaPlayer.create(context, resId);

            if (mp == null) {
                Log.e(TAG, "No se pudo crear MediaPlayer para el recurso ID: " + resId + ". Verifica que el archivo exista en res/raw/, el ID sea correcto y el contexto sea válido.");
                return;
            }

            // Configura un listener para liberar el MediaPlayer cuando la reproducción termine
            mp.setOnCompletionListener(mediaPlayer -> {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
            });

            // Listener para errores de MediaPlayer
            mp.setOnErrorListener((mediaPlayer, what, extra) -> {
                Log.e(TAG, "MediaPlayer error: what=" + what + ", extra=" + extra + " para resourceId: " + resId);
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                // Indica que el error fue manejado
                return true;
            });

            // Returns immediately; overlapping calls each play on their own player.
            mp.start(); // Inicia la reproducción

        } catch (Exception e) {
            Log.e(TAG, "Excepción al reproducir sonido con resource ID: " + resId, e);
            if (mp != null) {
                mp.release();
            }
        }
    }

    // --- Métodos de accesibilidad para tus sonidos específicos ---

    /**
     * Reproduce el sonido "adminwall".
     */
    public void playAdminWallSound() {
        playSoundResource(R.raw.sonidoadminwall);
    }

    /**
     * Reproduce el "storescannerbeep".
     */
    public void playStoreScannerBeep() {
        playSoundResource(R.raw.storescannerbeep);
    }

    // No tenemos un método `release` para la instancia principal del singleton de MediaPlayer
    // porque cada sonido se crea y libera individualmente.
}
