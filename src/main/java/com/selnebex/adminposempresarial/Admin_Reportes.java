/*
 * Shows a PDF whose path comes from the intent and shares it through an app chooser. When the
 * isFactura extra is true, an XML file derived from the same path is shared along with the PDF.
 */
package com.selnebex.adminposempresarial;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Admin_Reportes extends AppCompatActivity {

    private Activity activity;
    private boolean isFactura;
    private final List<File> archivos = new ArrayList<File>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        activity = this;
        isFactura = false;
        setContentView(R.layout.activity_admin__reportes);
        PDFView pdfView = findViewById(R.id.pdfView);
        final Bundle bundle = getIntent().getExtras();
        ImageButton imageButton = findViewById(R.id.regresar);
        ImageButton imageButton2 = findViewById(R.id.compartir);

        imageButton.setOnClickListener(view -> finish());

        imageButton2.setOnClickListener(v -> Compartir());

        if (bundle != null) {
            // A missing path extra gives an empty path; the PDF is always the first file shared.
            archivos.add(new File(bundle.getString("path", "")));
            isFactura = bundle.getBoolean("isFactura", false);
        }

        if (isFactura) {
            // replace swaps every occurrence of pdf in the path, e.g. /docs/pdf/f1.pdf becomes
            // /docs/xml/f1.xml.
            archivos.add(new File(bundle.getString("path", "").replace("pdf", "xml")));
        }


        // Fits each page to width and height; pages scroll vertically with double-tap zoom.
        pdfView.fromFile(new File(bundle.getString("path", "")))
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .enableAntialiasing(true)
                .pageFitPolicy(FitPolicy.BOTH)
                .load();

    }
    private void Compartir() {

        ArrayList<Uri> uris = new ArrayList<>();

        for (File pf : archivos) {
            // The authority must match a FileProvider declared as the package name plus
            // .fileprovider, or getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", pf);
            uris.add(uri);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("*/*");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // Lets the receiving app read the content URIs without its own storage permission.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Mostrar el cuadro de diálogo para seleccionar la aplicación
        Intent chooserIntent = Intent.createChooser(shareIntent, "Compartir vía");
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(chooserIntent);
    }
}
