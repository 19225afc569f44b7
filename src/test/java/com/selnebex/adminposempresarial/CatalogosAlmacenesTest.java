/*
 * Drives the warehouse screen opened from the owner's menu through its whole catalogue flow. It
 * waits for the empty notice, adds two warehouses through the name dialog and renames one from its
 * row's popup. It then checks in the database that the renamed warehouse records the user and that
 * the account still has exactly two, and ends with a search. The shared steps come from
 * CatalogosTest, and each name dialog is filled and confirmed with CatalogosMarcasTest.confirma.
 */
package com.selnebex.adminposempresarial;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.selnebex.adminposempresarial.Fragments_Almacenes.fragment_almacen;

import org.junit.Test;

public class CatalogosAlmacenesTest extends CatalogosTest {

    @Test
    public void warehousesAreListedCreatedRenamedAndSearched() {
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        String bd = menu.getIntent().getStringExtra("basedatos");
        Admin_Almacenes almacenes = abrir(menu, R.id.nav_share);
        esperaFila(() -> fragment_almacen.lista, "SIN ALMACENES");

        for (String nombre : new String[]{"Bodega norte", "Bodega sur"}) {
            ((View) fragment_almacen.lista.getParent()).findViewById(R.id.añadir_a).performClick();
            CatalogosMarcasTest.confirma(nombre);
            esperaFila(() -> fragment_almacen.lista, nombre);
        }
        // The popup opens from the card view inside the row at position 1, not from the row
        // itself, and its edit item reopens the name dialog.
        menuDeFila(fragment_almacen.lista, 1, R.id.cardviewalmacen, R.id.editar_almacen);
        CatalogosMarcasTest.confirma("Tienda centro");
        esperaFila(() -> fragment_almacen.lista, "Tienda centro");
        assertEquals("ana", uno("SELECT Creo FROM almacenes WHERE Descripcion = 'Tienda centro' AND basedatos = ?", bd));
        // Renaming must not insert a row: the count stays at the two warehouses created above.
        assertEquals("2", uno("SELECT COUNT(*) FROM almacenes WHERE basedatos = ?", bd));

        // The search button is pressed both before and after the text is typed, as in the other
        // catalogue screens.
        almacenes.findViewById(R.id.btns_a).performClick();
        ((EditText) almacenes.findViewById(R.id.txt_buscar_a)).setText("centro");
        almacenes.findViewById(R.id.btns_a).performClick();
        // the rows are read in the background into the shown list: wait for the search's answer, not its size
        waitFor("the search", () -> filas(fragment_almacen.lista).size() == 1
                && filas(fragment_almacen.lista).get(0).contains("Tienda centro"));
    }
}
