/*
 * Records crashes and app events in one text file in the app's internal storage, with the newest
 * entry first and the file capped at MAX_LOG_SIZE characters. getInstance keeps one shared
 * instance for explicit logging through logError, conexion and inicioSesion. setDefaultHandler
 * installs a new instance as the thread default handler; it writes the crash and then passes it to
 * the handler that was in place before. Usuario and basedatos are static, so every construction
 * overwrites the values printed by all instances.
 */
package com.selnebex.adminposempresarial;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.selnebex.adminposempresarial.Utils.DeviceInfo;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class ErrorLogger implements Thread.UncaughtExceptionHandler {
    static String Usuario, basedatos;
    /**
     * Static, so it keeps the last non-empty device name across calls even when a later lookup
     * returns nothing.
     */
    static String deviceCustomName = "";
    private final DeviceInfo deviceInfo;
    /**
     * Captured at construction. If setDefaultHandler is called twice, the second handler forwards
     * to the first, which writes the entry again.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final Activity activity;
    /**
     * Built from the first call's arguments only; later getInstance calls return it unchanged.
     */
    private static ErrorLogger instance;

    // Tamaño máximo del contenido del log en caracteres
    private static final int MAX_LOG_SIZE = 3000000;

    private ErrorLogger(Activity activity, String usuario, String bdd) {
        this.activity = activity;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        ErrorLogger.Usuario = usuario;
        ErrorLogger.basedatos = bdd;
        this.deviceInfo = new DeviceInfo(activity);
    }

    public static ErrorLogger getInstance(Activity activity, String usuario, String bdd) {
        if (instance == null) {
            instance = new ErrorLogger(activity, usuario, bdd);
        }
        return instance;
    }

    public static void setDefaultHandler(Activity activity, String usuario, String bdd) {
        Thread.setDefaultUncaughtExceptionHandler(new ErrorLogger(activity, usuario, bdd));
    }

    /**
     * Prints the frames of the throwable and of its direct cause only; deeper causes are not
     * listed.
     */
    private static String getStackTraceString(Throwable throwable) {
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] trace = throwable.getStackTrace();
        for (StackTraceElement traceElement : trace) {
            sb.append("at ").append(traceElement.toString()).append("\n");
        }
        Throwable cause = throwable.getCause();
        if (cause != null) {
            sb.append("Caused by: ").append(cause.toString()).append("\n");
            StackTraceElement[] causeTrace = cause.getStackTrace();
            for (StackTraceElement traceElement : causeTrace) {
                sb.append("at ").append(traceElement.toString()).append("\n");
            }
        }
        return sb.toString();
    }


    /**
     * Writes before forwarding, because the forwarded platform handler normally ends the process.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringBuilder sb = new StringBuilder();
        sb.append("FATAL EXCEPTION: ").append(thread.getName()).append("\n");
        sb.append("Process: ").append(android.os.Process.myPid()).append("\n");
        sb.append("Exception: ").append(throwable.toString()).append("\n");
        sb.append(getStackTraceString(throwable)).append("\n\n");

        WriteLog(sb.toString());

        defaultHandler.uncaughtException(thread, throwable);
    }

    public void logError(String error, String lugar) {
        StringBuilder sb = new StringBuilder();
        sb.append("LUGAR ERROR: ").append(lugar).append("\n");
        sb.append("FATAL ERROR: ").append(error).append("\n\n");

        WriteLog(sb.toString());
    }

    private void WriteLog(String trace) {
        // Verifica si el nombre personalizado del dispositivo no es nulo ni vacío
        String customDeviceName = Settings.Global.getString(activity.getContentResolver(), "device_name");
        if (customDeviceName != null && !customDeviceName.isEmpty()) {
            // Si el nombre personalizado no es vacío, úsalo; de lo contrario, se conserva el anterior
            deviceCustomName = " | " + Settings.Global.getString(activity.getContentResolver(), "device_name");
        }

        try {
            // Define una ubicación accesible
            File dir = new File(activity.getFilesDir(), "AdminWall Restaurantes");
            if (!dir.exists()) {
                dir.mkdirs(); // Crea el directorio si no existe
            }

            File logFile = new File(dir, "log.txt");

            // Recopila información del dispositivo
            String deviceInfoText = "";
            // Device info is gathered outside the lock below, so only the file read and write are
            // serialized.
            deviceInfoText += deviceInfo.logMemoryInfo();
            deviceInfoText += deviceInfo.logNetworkInfo();

            // Crear el nuevo contenido
            String newContent = "\n-----------------------------------------------------------------------------------------------------------\n";
            newContent += "Timestamp: " + HoraInternetManager.getInstancia().obtenerHoraFormateada() + "\n";
            newContent += "AW Version: " + getAppVersion() + "\n";
            newContent += "Cuenta: " + ErrorLogger.basedatos + " Usuario: " + ErrorLogger.Usuario + "\n";
            newContent += "Dispositivo: " + Build.MANUFACTURER + " " +
                    Build.MODEL + " | Android: " + Build.VERSION.RELEASE + deviceCustomName + "\n";
            newContent += "Device Info: \n" + deviceInfoText + "\n\n";
            newContent += trace + "\n"; // Log del error
            newContent += "\n-----------------------------------------------------------------------------------------------------------\n";

            // Lee el contenido existente
            synchronized (ErrorLogger.class) {
            String existingContent = "";
            if (logFile.exists()) {
                StringBuilder existingContentBuilder = new StringBuilder();
                // Rebuilding the file line by line ends every line with "\n".
                try (BufferedReader reader = new BufferedReader(new FileReader(logFile))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        existingContentBuilder.append(line).append("\n");
                    }
                }
                existingContent = existingContentBuilder.toString();
            }

            // Combina el nuevo contenido con el existente
            String combinedContent = newContent + existingContent;

            // Recorta el contenido para asegurarse de que no exceda el tamaño máximo del log
            if (combinedContent.length() > MAX_LOG_SIZE) {
                // Keeps the first 3,000,000 characters, which may cut the oldest entry partway.
                combinedContent = combinedContent.substring(0, MAX_LOG_SIZE);
            }

            // Escribe el contenido combinado en el archivo
            try (FileWriter writer = new FileWriter(logFile, false)) {
                writer.write(combinedContent);
            }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs a request URL as its own entry.
     */
    public void conexion(String path) {
        StringBuilder sb = new StringBuilder();
        sb.append("URL:\n").append(path);

        WriteLog(sb.toString());
    }

    /**
     * Logs a session start with the megabytes sent, received and in total, each formatted with the
     * money formatter.
     */
    public void inicioSesion(double Enviados, double Recibidos, double Totales) {
        StringBuilder sb = new StringBuilder();
        sb.append("############################--------Inicio de Sesion--------------############################\n");
        sb.append("\n\n############################--------Conteo de Megas--------------############################\n");
        sb.append("\n\nMB Enviados: ").append(Herramientas.StringFormatterMoney(Enviados)).append("\n");
        sb.append("MB Recibidos: ").append(Herramientas.StringFormatterMoney(Recibidos)).append("\n");
        sb.append("MB Totales: ").append(Herramientas.StringFormatterMoney(Totales)).append("\n");

        WriteLog(sb.toString());
    }

    /**
     * Returns the app's versionName, or "Unknown" if the package lookup fails.
     */
    private String getAppVersion() {
        try {
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "Unknown";
        }
    }
}
