/*
 * Checks the report viewer end to end. An owner is signed up and a goods entry is stored. The
 * entries report is opened from the drawer, and its general button must start the viewer. The
 * viewer is then built from that same intent, its share button must offer exactly one PDF through
 * the app's file provider, and its back button must finish it.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.ReportesDatos.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;

public class ReportesVisorTest extends AppTest {

    @Test
    public void aReportOpensInTheViewerWhichSharesItsFile() throws Exception {
        // dueno grants the storage permission before logging in, so the report can write its PDF.
        Admin_Menu menu = dueno("ana");
        String bd = bd(menu);
        // An entry with no lines, dated sixty minutes back through hace(), so it still falls
        // within today.
        entrada(bd, proveedor(bd, "DSur", "Distribuidora Sur"), null, 300, hace(60));
        Reporte_Entrada_Mercancia entradas = abrir(menu, R.id.nav_reportes_Entrada_Mercancia, Reporte_Entrada_Mercancia.class);
        RecyclerView lista = entradas.findViewById(R.id.lventrada);
        // The general button is pressed only once the list has an adapter, that is, once the
        // entries have loaded.
        waitFor("the entries", () -> lista.getAdapter() != null);
        entradas.findViewById(R.id.btn_general_entrada).performClick();
        Intent abrir = shadowOf(entradas).getNextStartedActivity();
        assertEquals(Admin_Reportes.class.getName(), abrir.getComponent().getClassName());

        // a device's shared storage holds the Downloads folder the reports are written to
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // The viewer gets the intent the report started, so it opens the file that intent names.
        Admin_Reportes visor = Robolectric.buildActivity(Admin_Reportes.class, abrir).setup().get();
        visor.findViewById(R.id.compartir).performClick();
        Intent elegir = shadowOf(visor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, elegir.getAction());
        Intent compartir = elegir.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, compartir.getAction());
        ArrayList<Uri> archivos = compartir.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, archivos.size());
        // The URI must use the package's ".fileprovider" authority; the message shows the URI when
        // this fails.
        assertTrue(archivos.get(0).toString(), archivos.get(0).toString().startsWith("content://" + visor.getPackageName() + ".fileprovider/"));
        assertTrue(archivos.get(0).getPath().endsWith(".pdf"));
        visor.findViewById(R.id.regresar).performClick();
        assertTrue(visor.isFinishing());
    }
}
