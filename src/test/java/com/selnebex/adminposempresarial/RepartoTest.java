/*
 * Drives the add-service screen opened from the menu. With no delivery sections, a toast says so.
 * A section added through its dialog shows as one list row and as one serv_delivers row stored
 * under the user ana. Renaming it through the row's update option changes that same row instead of
 * adding a second one.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.Restaurantes.*;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.AnadirServicio.AnadirServicio;

import org.junit.Test;

import backend.Backend;

/** The delivery sections that service orders are assigned to, from the menu. */
public class RepartoTest extends AppTest {

    @Test
    public void addADeliverySectionThenRenameIt() throws Exception {
        Admin_Menu menu = menu();
        AnadirServicio a = desdeMenu(menu, R.id.nav_añadirservicio, AnadirServicio.class);
        // The empty state is only a toast, so it is checked before anything is added.
        esperar("no sections yet", () -> "No existen delivers".equals(toast()));
        AnadirServicio.fragment_añadir_servicio.getView().findViewById(R.id.agregarServicio).performClick();
        Dialog alta = dialogo(a, "Dialog Add Servicio");
        escribir(alta, R.id.descripcion, "Moto 1");
        alta.findViewById(R.id.agregar).performClick();
        RecyclerView lista = AnadirServicio.fragment_añadir_servicio.getView().findViewById(R.id.listaServicio);
        esperar("the new section", () -> filas(lista) == 1);
        assertEquals("Moto 1", text(fila(lista, 0), R.id.arearest));
        // The new section must be stored with its user, here ana, as well as listed.
        assertEquals("ana", Backend.one("SELECT Usuario FROM serv_delivers WHERE DeliverName = 'Moto 1'"));

        tocar(lista, 0);
        elegirX(R.id.Actualizar);
        // The edit dialog has a different title from the add dialog, so it is looked up by its own
        // title.
        Dialog cambio = dialogo(a, "Dialog Add Deliver");
        escribir(cambio, R.id.descripcion, "Moto norte");
        cambio.findViewById(R.id.agregar).performClick();
        esperar("the renamed section", () -> filas(lista) == 1 && text(fila(lista, 0), R.id.arearest).equals("Moto norte"));
        // The query has no WHERE clause, so the single stored name must be the new one; a rename
        // that inserted a row would also break the one-row list check above.
        assertEquals("Moto norte", Backend.one("SELECT DeliverName FROM serv_delivers"));
    }
}
