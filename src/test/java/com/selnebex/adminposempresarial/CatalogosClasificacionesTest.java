/*
 * Exercises the classification screen, whose two tabs list enabled and disabled classifications.
 * Two classifications are created, and the first is renamed, disabled and then enabled again, each
 * through its row's popup and the confirming name dialog. Each step is checked both in the lists
 * and in the Modo column. The searches show that the search acts on the tab currently shown, that
 * a miss opens the empty-search dialog, and that a miss restores that tab's full list.
 */
package com.selnebex.adminposempresarial;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.Fragment_Clasificaciones.Fragment_ClasificacionesDesh;
import com.selnebex.adminposempresarial.Fragment_Clasificaciones.Fragment_Habilitadas;

import org.junit.Test;

public class CatalogosClasificacionesTest extends CatalogosTest {

    /**
     * Both presses use the same button, so typing happens between them; the search runs against
     * whichever tab the ViewPager shows at that moment.
     */
    static void busca(Admin_Clasificacion a, String texto) {
        a.findViewById(R.id.btns_c).performClick();
        ((EditText) a.findViewById(R.id.txt_buscar_c)).setText(texto);
        a.findViewById(R.id.btns_c).performClick();
    }

    @Test
    public void classificationsAreListedCreatedRenamedDisabledSearchedAndEnabled() {
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        // Both tabs start with their empty notices, which proves neither list holds rows before
        // anything is created.
        Admin_Clasificacion clasificaciones = abrir(menu, R.id.nav_clasificacion);
        esperaFila(() -> Fragment_Habilitadas.lista, "SIN CLASIFICACIONES ACTIVAS");
        esperaFila(() -> Fragment_ClasificacionesDesh.lista, "SIN CLASIFICACIONES INACTIVAS");

        for (String nombre : new String[]{"Abarrotes", "Limpieza"}) {
            ((View) Fragment_Habilitadas.lista.getParent()).findViewById(R.id.añadir_c).performClick();
            CatalogosMarcasTest.confirma(nombre);
            esperaFila(() -> Fragment_Habilitadas.lista, nombre);
        }
        // Position 0 is edited; the popup is anchored on the row's card view.
        menuDeFila(Fragment_Habilitadas.lista, 0, R.id.cardviewclasiin, R.id.editar_menu);
        CatalogosMarcasTest.confirma("Despensa");
        esperaFila(() -> Fragment_Habilitadas.lista, "Despensa");

        // The eliminar item disables the classification rather than deleting it: the row moves to
        // the disabled tab and Modo turns to 0.
        menuDeFila(Fragment_Habilitadas.lista, 0, R.id.cardviewclasiin, R.id.eliminar_menu);
        CatalogosMarcasTest.confirma("Despensa");
        esperaFila(() -> Fragment_ClasificacionesDesh.lista, "Despensa");
        assertEquals("0", uno("SELECT Modo FROM clasificaciones WHERE Descripcion = 'Despensa'"));

        // on the disabled tab the search looks among the disabled ones
        ((ViewPager) clasificaciones.findViewById(R.id.viewpager_c)).setCurrentItem(1);
        busca(clasificaciones, "desp");
        waitFor("the search", () -> filas(Fragment_ClasificacionesDesh.lista).size() == 1
                && filas(Fragment_ClasificacionesDesh.lista).get(0).contains("Despensa"));
        // Rows on the disabled tab use a different card view id than the enabled ones.
        menuDeFila(Fragment_ClasificacionesDesh.lista, 0, R.id.cardviewmarcasin, R.id.habilitar2);
        CatalogosMarcasTest.confirma("Despensa");
        // The test waits on the database first, since the enabled tab reloads in the background
        // after the change.
        waitFor("the classification enabled", () -> "1".equals(uno("SELECT Modo FROM clasificaciones WHERE Descripcion = 'Despensa'")));
        esperaFila(() -> Fragment_Habilitadas.lista, "Despensa");

        // The ViewPager still shows the disabled tab, where Limpieza is not listed, so this search
        // finds nothing.
        busca(clasificaciones, "limpieza");
        waitFor("the empty search dialog", () -> hayDialogo(clasificaciones, "Busqueda_Vacia"));

        // a search that finds nothing brings back the tab's full list, not the last search's rows
        ((ViewPager) clasificaciones.findViewById(R.id.viewpager_c)).setCurrentItem(0);
        busca(clasificaciones, "limp");
        waitFor("the search", () -> filas(Fragment_Habilitadas.lista).size() == 1
                && filas(Fragment_Habilitadas.lista).get(0).contains("Limpieza"));
        busca(clasificaciones, "nada");
        // Two rows come back, so the earlier one-row result was replaced; the first row's text
        // includes ana, the logged-in owner.
        waitFor("the full list", () -> filas(Fragment_Habilitadas.lista).size() == 2
                && filas(Fragment_Habilitadas.lista).get(0).contains("ana"));
    }
}
