/*
 * Exercises the appointments agenda under Robolectric: it opens the agenda from the menu and fills
 * the add/edit dialog through the helpers. Because saves and lists load asynchronously, each
 * result is awaited as a toast, a list row, or a value in serv_agenda. The tests cover adding,
 * editing and cancelling an appointment, moving one to another client, and refusing a second
 * booking at an occupied day and hour.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.Restaurantes.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.Agenda.Agenda;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.Backend;

/** The appointments agenda, from the menu. */
public class AgendaTest extends AppTest {

    @Test
    public void addAnAppointmentForAClientThenEditAndCancelIt() throws Exception {
        Admin_Menu menu = menu();
        cliente("Luis Perez");
        // Once the screen opens, the agenda fragment is reached through the static
        // Agenda.calendarioAgenda.
        desdeMenu(menu, R.id.agenda_servicios, Agenda.class);
        View calendario = Agenda.calendarioAgenda.getView();
        // Today's empty day is reported with a toast rather than an empty-list view.
        esperar("today's empty agenda", () -> "No hay resultados".equals(toast()));

        calendario.findViewById(R.id.agregarServicio).performClick();
        // The tag, including its double space, must match the one the agenda uses when it shows
        // the dialog.
        Dialog alta = dialogo(Agenda.calendarioAgenda.getActivity(), "My  Fragment");
        // The date field is preset to today in yyyyMMdd form.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), text(alta.getWindow().getDecorView(), R.id.fechaservicio));
        // The client spinner fills asynchronously, so the selection below waits for it.
        esperar("the clients", () -> lista((Spinner) alta.findViewById(R.id.clientes)));
        // the general public comes first
        ((Spinner) alta.findViewById(R.id.clientes)).setSelection(1);
        escribir(alta, R.id.idservicio, "101");
        escribir(alta, R.id.estado, "1");
        escribir(alta, R.id.servicio, "Corte");
        // The hour is typed as HH:mm; the list shows it back with seconds, as 10:30:00.
        escribir(alta, R.id.horaservicio, "10:30");
        escribir(alta, R.id.contacto, "5511112222");
        alta.findViewById(R.id.guardar_registro_servicio).performClick();
        esperar("the saved appointment", () -> "Servicio Agregado Correctamente".equals(toast()));
        RecyclerView lista = calendario.findViewById(R.id.recyclerView);
        // Waits for the saved appointment to appear as the only row of today's list.
        esperar("the appointment in the day's list", () -> filas(lista) == 1);
        assertEquals("Luis Perez", text(fila(lista, 0), R.id.cliente));
        assertEquals("10:30:00", text(fila(lista, 0), R.id.horaagenda1));

        tocar(lista, 0);
        // Tapping a row opens its menu; elegir picks the edit entry.
        elegir(R.id.menu_editar);
        Dialog edicion = dialogo(Agenda.calendarioAgenda.getActivity(), "My  Fragment");
        // The edit form shows the stored hour without seconds.
        assertEquals("10:30", text(edicion.getWindow().getDecorView(), R.id.horaservicio));
        esperar("the clients", () -> lista((Spinner) edicion.findViewById(R.id.clientes)));
        escribir(edicion, R.id.servicio, "Corte y barba");
        escribir(edicion, R.id.horaservicio, "11:00");
        edicion.findViewById(R.id.guardar_registro_servicio).performClick();
        // The save is asynchronous, so the test waits on the stored service name.
        esperar("the edited appointment", () -> "Corte y barba".equals(valor("SELECT Servicio FROM serv_agenda WHERE IdServicio = '101'")));
        // Formatting the stored hour as HH:mm:ss shows that the typed 11:00 was saved as 11:00:00.
        assertEquals("11:00:00", Backend.one("SELECT FORMATDATETIME(Hora, 'HH:mm:ss') FROM serv_agenda"));
        // the client is kept by name when the edit leaves it as it was
        assertEquals("Luis Perez", Backend.one("SELECT Cliente FROM serv_agenda"));
        esperar("the list again", () -> filas(lista) == 1 && text(fila(lista, 0), R.id.servicio).equals("Corte y barba"));

        tocar(lista, 0);
        elegir(R.id.eliminar);
        esperar("the cancellation", () -> "Servicio Eliminado Correctamente".equals(toast()));
        // Cancelling deletes the row instead of marking it.
        assertEquals("0", Backend.one("SELECT COUNT(*) FROM serv_agenda"));
    }

    @Test
    public void anEditMovesTheAppointmentToAnotherClient() throws Exception {
        Admin_Menu menu = menu();
        cliente("Luis Perez");
        cliente("Maria Lopez");
        // The day comes from Fecha (today), so the appointment shows in today's list; Hora holds
        // only the hour on a fixed date.
        Backend.update("INSERT INTO serv_agenda (BaseDatos, IdServicio, Cliente, Fecha, Hora, Servicio, Estado) VALUES (?, '100',"
                + " 'Luis Perez', CURRENT_DATE, TIMESTAMP '1900-01-01 10:30:00', 'Tinte', '1')", bd());
        desdeMenu(menu, R.id.agenda_servicios, Agenda.class);
        RecyclerView lista = Agenda.calendarioAgenda.getView().findViewById(R.id.recyclerView);
        esperar("today's appointment", () -> filas(lista) == 1);
        tocar(lista, 0);
        elegir(R.id.menu_editar);
        Dialog edicion = dialogo(Agenda.calendarioAgenda.getActivity(), "My  Fragment");
        Spinner clientes = edicion.findViewById(R.id.clientes);
        esperar("the clients", () -> lista(clientes));
        // the appointment's own client is shown first
        assertEquals("Luis Perez", String.valueOf(clientes.getSelectedItem()));
        // The client is chosen by label, because spinner positions shift with which client is
        // placed first.
        for (int i = 0; i < clientes.getAdapter().getCount(); i++) {
            if ("Maria Lopez".equals(String.valueOf(clientes.getAdapter().getItem(i)))) clientes.setSelection(i);
        }
        edicion.findViewById(R.id.guardar_registro_servicio).performClick();
        esperar("the new client", () -> "Maria Lopez".equals(valor("SELECT Cliente FROM serv_agenda WHERE IdServicio = '100'")));
    }

    @Test
    public void aSecondAppointmentAtTheSameDayAndHourIsRefused() throws Exception {
        Admin_Menu menu = menu();
        cliente("Luis Perez");
        // Seeds an appointment today at 10:30, the same slot the dialog then tries to book.
        Backend.update("INSERT INTO serv_agenda (BaseDatos, IdServicio, Cliente, Fecha, Hora, Servicio, Estado) VALUES (?, '100',"
                + " 'Ana', CURRENT_DATE, TIMESTAMP '1900-01-01 10:30:00', 'Tinte', '1')", bd());
        desdeMenu(menu, R.id.agenda_servicios, Agenda.class);
        RecyclerView lista = Agenda.calendarioAgenda.getView().findViewById(R.id.recyclerView);
        esperar("today's appointment", () -> filas(lista) == 1);
        Agenda.calendarioAgenda.getView().findViewById(R.id.agregarServicio).performClick();
        Dialog alta = dialogo(Agenda.calendarioAgenda.getActivity(), "My  Fragment");
        esperar("the clients", () -> lista((Spinner) alta.findViewById(R.id.clientes)));
        escribir(alta, R.id.idservicio, "101");
        escribir(alta, R.id.estado, "1");
        escribir(alta, R.id.servicio, "Corte");
        escribir(alta, R.id.horaservicio, "10:30");
        alta.findViewById(R.id.guardar_registro_servicio).performClick();
        esperar("the refusal", () -> "Fecha y Hora Ocupada".equals(toast()));
        assertEquals("1", Backend.one("SELECT COUNT(*) FROM serv_agenda"));
        // The table still has one row, and the dialog stays open so the hour can be changed.
        assertTrue(alta.isShowing());
    }
}
