/*
 * Drives the supplier catalogue, whose rows live in the clientes table with Proveedor = 1. A
 * supplier is created across the form's general, address and invoice fragments, rejected while its
 * RFC is empty and then saved. It is reopened to check the saved fields, edited, disabled and
 * enabled, and searched. The active list is read from a static field of its fragment and the
 * inactive one by view id. A second test checks that a search on the inactive tab changes only
 * that tab's list.
 */
package com.selnebex.adminposempresarial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.Activity_Proveedores.Proveedores_Completo;
import com.selnebex.adminposempresarial.Fragments_Proveedores.ViewActivosPRFragment;

import org.junit.Test;

import backend.Backend;

public class CatalogosProveedoresTest extends CatalogosTest {

    /** The supplier form, once its lists have come. */
    static Proveedores_Completo formulario(Proveedores_Completo f) {
        esperaLista("the company types", () -> Proveedores_Completo.generalFragmentPR.spinnerTipoEmpresa);
        esperaLista("the cities", () -> Proveedores_Completo.direccionFragmentPR.spinnerCiudad);
        esperaLista("the residences", () -> Proveedores_Completo.facturaFragmentPR.spinnerResidencia);
        esperaLista("the payment forms", () -> Proveedores_Completo.facturaFragmentPR.spinnerFormaP);
        sinTareas();
        return f;
    }

    /**
     * findViewById returns the first view with that id in the activity's tree, which the test
     * treats as the inactive tab's list.
     */
    static RecyclerView inactivos(Admin_Proveedores a) {
        return a.findViewById(R.id.lista_proveedores);
    }

    @Test
    public void suppliersAreCreatedListedEditedDisabledEnabledAndSearched() {
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        Admin_Proveedores proveedores = abrir(menu, R.id.nav_camera);
        // The active list is read from the fragment's static field rather than through the
        // activity.
        esperaFila(() -> ViewActivosPRFragment.lista_proveedores, "Sin proveedores activos");

        proveedores.findViewById(R.id.agregarProveedor).performClick();
        Proveedores_Completo nuevo = formulario((Proveedores_Completo) siguiente(proveedores));
        teclea(Proveedores_Completo.generalFragmentPR.getView(), R.id.edtAlias, "Acme");
        teclea(Proveedores_Completo.generalFragmentPR.getView(), R.id.edtNombre, "Acme SA de CV");
        teclea(Proveedores_Completo.generalFragmentPR.getView(), R.id.edtCorreo, "ventas@acme.mx");
        teclea(Proveedores_Completo.generalFragmentPR.getView(), R.id.edtTelefono, "5512345678");
        ((CheckBox) Proveedores_Completo.generalFragmentPR.getView().findViewById(R.id.checkBoxActivo)).setChecked(true);
        // Spinner position 1 is saved as Tipo_Empresa '52', the value the query below expects.
        Proveedores_Completo.generalFragmentPR.spinnerTipoEmpresa.setSelection(1);
        teclea(Proveedores_Completo.direccionFragmentPR.getView(), R.id.edtCalle, "Insurgentes 100");
        // the RFC is required: without it the form is not sent
        nuevo.findViewById(R.id.guardar).performClick();
        assertEquals("Faltan campos por llenar: RFC", toast());
        teclea(Proveedores_Completo.facturaFragmentPR.getView(), R.id.edtRFC, "ACM010101AB1");
        nuevo.findViewById(R.id.guardar).performClick();
        waitFor("the saved supplier", () -> nuevo.isFinishing());
        assertEquals("Proveedor registrado correctamente", toast());
        // Fis_Municipio is not typed by the test, so 'Coyoacán' comes from the form's own
        // defaults.
        String id = uno("SELECT ID FROM clientes WHERE Alias = 'Acme' AND Proveedor = 1 AND Activo = '1' AND Tipo_Empresa = '52'"
                + " AND Fis_Municipio = 'Coyoacán' AND basedatos = ?", menu.getIntent().getStringExtra("basedatos"));

        // The two swipe layouts are refresh2a and refresh2, reached through the window's decor
        // view; refresh2a makes the new supplier appear.
        refresca(proveedores.getWindow().getDecorView(), R.id.refresh2a);
        esperaFila(() -> ViewActivosPRFragment.lista_proveedores, "Acme SA de CV");
        menuDeFila(ViewActivosPRFragment.lista_proveedores, 0, 0, R.id.update);
        Proveedores_Completo edicion = (Proveedores_Completo) siguiente(proveedores);
        // The edit form's fragments are awaited first, because formulario reads its spinners
        // through them without a null check.
        waitFor("the supplier's data", () -> Proveedores_Completo.generalFragmentPR != null
                && Proveedores_Completo.generalFragmentPR.getView() != null);
        formulario(edicion);
        assertEquals("Acme SA de CV", text(Proveedores_Completo.generalFragmentPR.getView(), R.id.edtNombre));
        assertEquals("ventas@acme.mx", text(Proveedores_Completo.generalFragmentPR.getView(), R.id.edtCorreo));
        assertEquals("Insurgentes 100", text(Proveedores_Completo.direccionFragmentPR.getView(), R.id.edtCalle));
        assertEquals("ACM010101AB1", text(Proveedores_Completo.facturaFragmentPR.getView(), R.id.edtRFC));
        // The saved company type is restored on the spinner at position 1.
        assertEquals(1, Proveedores_Completo.generalFragmentPR.spinnerTipoEmpresa.getSelectedItemPosition());
        teclea(Proveedores_Completo.generalFragmentPR.getView(), R.id.edtTelefono, "5587654321");
        edicion.findViewById(R.id.guardar).performClick();
        waitFor("the updated supplier", () -> edicion.isFinishing());
        assertEquals("5587654321", uno("SELECT Telefono FROM clientes WHERE ID = ?", id));

        menuDeFila(ViewActivosPRFragment.lista_proveedores, 0, 0, R.id.habilitar);
        // Disabling needs no confirm dialog; its toast signals that the update has finished.
        waitFor("the disabled supplier", () -> "Proveedor inhabilitado".equals(toast()));
        assertEquals("0", uno("SELECT Activo FROM clientes WHERE ID = ?", id));
        // the active tab reloads: the disabled supplier is no longer listed there
        esperaFila(() -> ViewActivosPRFragment.lista_proveedores, "Sin proveedores activos");
        refresca(proveedores.getWindow().getDecorView(), R.id.refresh2);
        esperaFila(() -> inactivos(proveedores), "Acme SA de CV");
        menuDeFila(inactivos(proveedores), 0, 0, R.id.habilitar2);
        waitFor("the enabled supplier", () -> "Proveedor habilitado".equals(toast()));
        assertEquals("1", uno("SELECT Activo FROM clientes WHERE ID = ?", id));

        proveedores.findViewById(R.id.btns).performClick();
        ((EditText) proveedores.findViewById(R.id.txt_buscar)).setText("acme");
        proveedores.findViewById(R.id.btns).performClick();
        // The row is matched by its RFC, which was typed on the invoice fragment.
        waitFor("the search", () -> filas(ViewActivosPRFragment.lista_proveedores).size() == 1 && filas(ViewActivosPRFragment.lista_proveedores).get(0).contains("ACM010101AB1"));
    }

    @Test
    public void aSearchOnTheInactiveTabShowsItsResultsOnThatTab() throws Exception {
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        String bd = menu.getIntent().getStringExtra("basedatos");
        // Two inactive suppliers and one active are inserted in one statement, each bound to the
        // same account.
        Backend.update("INSERT INTO clientes (basedatos, Proveedor, Alias, Nombre, Activo) VALUES (?, 1, 'Sol', 'Aceites Sol', '0'),"
                + " (?, 1, 'Luna', 'Harinas Luna', '0'), (?, 1, 'Mar', 'Mariscos Mar', '1')", bd, bd, bd);
        Admin_Proveedores proveedores = abrir(menu, R.id.nav_camera);
        esperaFila(() -> ViewActivosPRFragment.lista_proveedores, "Mariscos Mar");
        esperaFila(() -> inactivos(proveedores), "Harinas Luna");

        ((ViewPager) proveedores.findViewById(R.id.ContenedorPr)).setCurrentItem(1);
        proveedores.findViewById(R.id.btns).performClick();
        ((EditText) proveedores.findViewById(R.id.txt_buscar)).setText("luna");
        proveedores.findViewById(R.id.btns).performClick();
        waitFor("the search", () -> filas(inactivos(proveedores)).size() == 1 && filas(inactivos(proveedores)).get(0).contains("Harinas Luna"));
        // The active tab keeps its single row, so the search did not write its results into the
        // other list.
        assertEquals(1, filas(ViewActivosPRFragment.lista_proveedores).size());
        assertTrue(filas(ViewActivosPRFragment.lista_proveedores).get(0).contains("Mariscos Mar"));
    }
}
