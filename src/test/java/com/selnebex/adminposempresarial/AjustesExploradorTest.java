/*
 * Checks two screens under Robolectric: the file browser, by tapping paths in its ListView until a
 * file is picked and returned as the "ruta" result extra, and the terminal menu, with its bar,
 * drawer and back key. tocar and indice find a row by its full path rather than by position.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.AjustesPasos.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.Gravity;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

/** The file browser and the terminal menu. */
public class AjustesExploradorTest extends AjustesTest {

    private static void tocar(ListView lista, String ruta) {
        // Waits until the adapter is set and lists the path; only then is its index taken.
        esperar(ruta + " listed", () -> lista.getAdapter() != null && indice(lista, ruta) >= 0);
        int i = indice(lista, ruta);
        // The row view comes from the adapter and is passed with its index as both position and
        // id.
        lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
        idle();
    }

    private static int indice(ListView lista, String ruta) {
        // Linear search that compares the path with each item; gives -1 when the path is absent.
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (ruta.equals(lista.getAdapter().getItem(i))) return i;
        }
        return -1;
    }

    @Test
    public void fileBrowserOpensAFolderAndReturnsThePickedFile() throws Exception {
        File carpeta = new File(Environment.getExternalStorageDirectory(), "Facturas");
        // mkdirs gives false when the folder already exists, so isDirectory covers a rerun.
        assertTrue(carpeta.mkdirs() || carpeta.isDirectory());
        File archivo = new File(carpeta, "sello.cer");
        Files.write(archivo.toPath(), new byte[]{0x30, 0x01});

        explorador explorador = Robolectric.buildActivity(explorador.class).setup().get();
        ListView lista = explorador.findViewById(R.id.lvCarpetas);
        tocar(lista, carpeta.getPath());
        // Inside Facturas only the one file written above is listed.
        assertEquals(1, lista.getAdapter().getCount());
        tocar(lista, archivo.getPath());
        explorador.findViewById(R.id.btnGuardaRuta).performClick();
        assertTrue(explorador.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(explorador).getResultCode());
        assertEquals(archivo.getPath(), shadowOf(explorador).getResultIntent().getStringExtra("ruta"));
    }

    @Test
    public void terminalMenuOpensWithItsBarAndDrawerAndBackLeavesIt() {
        terminal_Menu menu = Robolectric.buildActivity(terminal_Menu.class).setup().get();
        assertNotNull(menu.getSupportActionBar());
        NavigationView nav = menu.findViewById(R.id.nav_view);
        assertEquals(6, nav.getMenu().size());
        assertTrue(menu.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_gallery)));
        // Selecting an item leaves the drawer closed.
        assertFalse(((DrawerLayout) menu.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        menu.onBackPressed();
        // Back from the menu finishes it.
        assertTrue(menu.isFinishing());
    }
}
