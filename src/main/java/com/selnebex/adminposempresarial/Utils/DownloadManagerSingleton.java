/*
 * Downloads a file with PRDownloader into the app's own storage, then acts on it by extension: a
 * PDF opens in Admin_Reportes, an XML file is left as is, and any other file goes to a share
 * chooser. In each of these cases the file is then copied into a subfolder of the public Downloads
 * directory and passed to the media scanner. One shared instance keeps the last URL and download
 * ID, which the next call to downloadFile checks. The stored Activity is used for toasts, intents
 * and file paths.
 */
package com.selnebex.adminposempresarial.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.selnebex.adminposempresarial.Admin_Reportes;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadManagerSingleton {

    private static DownloadManagerSingleton instance;
    /**
     * Holds the ID returned by the last PRDownloader.download call, and is set back to 0 when that
     * download is cancelled.
     */
    private int downloadID = 0;
    private String downloadURL;
    private static Activity activity;
    /**
     * Fixed when the first instance is built, so every download lands here and onDownloadComplete
     * rebuilds the file from this path plus the chosen file name.
     */
    private final String path;

    private DownloadManagerSingleton(Activity activity) {
        this.activity = activity;
        path = getRootDirPath();
    }

    /**
     * The first call builds the instance from its Activity; each later call only swaps the static
     * activity, so callbacks of a download in progress use whichever Activity was passed most
     * recently.
     */
    public static synchronized DownloadManagerSingleton getInstance(Activity activity1) {
        if (instance == null) {
            instance = new DownloadManagerSingleton(activity1);
        }
        else{
            activity = activity1;
        }
        return instance;
    }

    /**
     * Returns the absolute path of a folder under the public Downloads directory with subDir
     * appended after a slash, creating it when absent. Below Android Q it returns null when
     * WRITE_EXTERNAL_STORAGE is not granted, and copyFileToDownloadDir treats that as a failed
     * copy.
     */
    private String getDownloadDirPath(String subDir) {
        File targetDir;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            targetDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AdminWall Negocios/" + subDir);
        } else {
            targetDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AdminWall Negocios/" + subDir);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Verificar permisos antes de intentar guardar
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    return null; // No escribir si no hay permisos
                }
            }
        }

        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        return targetDir.getAbsolutePath();
    }

    private String getRootDirPath() {
        String rootDirPath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Index 0 of getExternalFilesDirs is the app-specific folder on primary external
            // storage; when that storage is not mounted the internal files directory is used
            // instead.
            rootDirPath = ContextCompat.getExternalFilesDirs(activity, null)[0].getAbsolutePath();
        } else {
            rootDirPath = activity.getFilesDir().getAbsolutePath();
        }
        return rootDirPath;
    }

    /**
     * Returns false when the source is missing, when no Downloads folder is available, or on an
     * IOException; otherwise an existing file of the same name is overwritten, copied 1024 bytes
     * at a time.
     */
    private boolean copyFileToDownloadDir(String sourceFilePath, String subDir) {
        File sourceFile = new File(sourceFilePath);
        if (!sourceFile.exists()) {
            Log.e("CopyFile", "El archivo de origen no existe: " + sourceFilePath);
            return false;
        }

        // 2. Obtener el directorio de destino en Descargas
        String downloadDirPath = getDownloadDirPath(subDir);
        if (downloadDirPath == null) {
            Log.e("CopyFile", "No se pudo obtener el directorio de descargas.");
            return false;
        }

        File destFile = new File(downloadDirPath, sourceFile.getName());

        // 3. Si el archivo de destino ya existe, se sobrescribe
        if (destFile.exists()) {
            Log.d("CopyFile", "El archivo de destino ya existe. Intentando sobrescribir: " + destFile.getAbsolutePath());
        }

        // 4. Copiar el archivo
        try (InputStream in = new FileInputStream(sourceFile);
             OutputStream out = new FileOutputStream(destFile)) {

            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }

            Log.d("CopyFile", "Copia exitosa: " + destFile.getAbsolutePath());

            // 5. Notificar al sistema MediaScanner para que el archivo sea visible en la galería
            scanFile(destFile.getAbsolutePath());


            return true;

        } catch (IOException e) {
            Log.e("CopyFile", "Error al copiar el archivo: " + e.getMessage());
            return false;
        }
    }

    /**
     * With null MIME types and a null callback, the scanner works out the type itself and reports
     * no result back.
     */
    private void scanFile(String filePath) {
        MediaScannerConnection.scanFile(activity,
                new String[]{filePath},
                null, null);
    }

    /**
     * Asking again for the URL of the last download works as a toggle: a running one is paused, a
     * paused one is resumed. Any other URL starts a new download, so a PDF and its XML can be
     * fetched one right after the other.
     */
    public void downloadFile(String url, String subDir, String name, Boolean isFactura) {
        if (url.equals(downloadURL) && Status.RUNNING == PRDownloader.getStatus(downloadID)) {
            PRDownloader.pause(downloadID);
            return;
        }

        if (url.equals(downloadURL) && Status.PAUSED == PRDownloader.getStatus(downloadID)) {
            PRDownloader.resume(downloadID);
            return;
        }

        // Example: name "Factura1" with URL ".../doc.pdf?x=1" gives last segment "doc.pdf",
        // extension "pdf" and file name "Factura1.pdf"; with URL ".../descarga" there is no
        // extension, so the name stays "Factura1".
        final String fileName;
        if (name != null && !name.isEmpty()){

            String lastSegment = Uri.parse(url).getLastPathSegment();
            String extension = lastSegment != null ? getFileExtension(lastSegment) : "";
            fileName = extension.isEmpty() ? name : (name + "." + extension);
        }
        else {
            // With no name given, the name is guessed from the URL alone, since no content
            // disposition or MIME type is passed.
            fileName = URLUtil.guessFileName(url, null, null);
        }

        // Recorded before the download starts, so a repeat call with this URL can find it already
        // running or paused.
        downloadURL = url;
        downloadID = PRDownloader.download(url, path, fileName)
                .build()
                .setOnStartOrResumeListener(() -> {
                    // Descarga iniciada o reanudada
                })
                .setOnPauseListener(() -> {
                    Toast.makeText(activity, "Descarga pausada", Toast.LENGTH_SHORT).show();
                })
                .setOnCancelListener(() -> {
                    downloadID = 0;
                    Toast.makeText(activity, "Descarga cancelada", Toast.LENGTH_SHORT).show();
                })
                .setOnProgressListener(progress -> {
                    // Actualizar el progreso
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        File file = new File(path, fileName);
                        // The file is checked again because a missing file here means nothing can
                        // be opened, shared or copied.
                        if (file.exists()) {
                            String extension = getFileExtension(fileName);
                            if (extension.equalsIgnoreCase("pdf")) {
                                viewPDF(file, isFactura);
                            } else if (extension.equalsIgnoreCase("xml")) {
                            } else {
                                Compartir(file);
                            }
                            // Runs after the viewer or share chooser has been started, so the user
                            // sees the file before the copy finishes.
                            copyFileToDownloadDir(file.getAbsolutePath(), subDir);
                        } else {
                            Toast.makeText(activity, "El archivo no existe", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        Toast.makeText(activity, "Ocurrió un error", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void viewPDF(File file, boolean isFactura) {
        Intent intent = new Intent(activity, Admin_Reportes.class);
        intent.putExtra("path", file.getAbsolutePath());
        intent.putExtra("isFactura", isFactura);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private void Compartir(File file) {
        // The authority is the package name plus ".fileprovider"; it must match a FileProvider
        // declared in the manifest whose paths cover the app's files folder, or getUriForFile
        // throws.
        Uri fileUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(file.getAbsolutePath()));
        Intent intentShareFile = new Intent(Intent.ACTION_SEND);
        intentShareFile.setType("*/*");
        intentShareFile.putExtra(Intent.EXTRA_STREAM, fileUri);
        // Without this grant the receiving app could not read the content URI.
        intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intentShareFile, "Compartir vía");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(chooser);
    }

    private String getFileExtension(String fileName) {
        int lastDotIndex = fileName.lastIndexOf('.');
        // Example: "report.pdf" has its dot at 6 of length 10, giving "pdf"; ".hidden" (dot at 0)
        // and "file." (dot at the end) both give "".
        return (lastDotIndex > 0 && lastDotIndex < fileName.length() - 1) ? fileName.substring(lastDotIndex + 1) : "";
    }
}
