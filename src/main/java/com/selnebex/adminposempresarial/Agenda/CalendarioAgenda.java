/*
 * Shows a calendar and, under it, the agenda rows for the chosen day, which are fetched from the
 * server by POST with the database name and the date. Picking a date writes fechaFormateada and
 * calls ObtenerDatosAgenda, which refills datosagenda in place and reattaches the adapter. Answers
 * for a date that is no longer selected are dropped. The add button opens a dialog for the current
 * date. Tapping a row opens a menu that either opens an edit dialog with that row's values or
 * posts a delete, then removes the device calendar event and reloads the list.
 */
package com.selnebex.adminposempresarial.Agenda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.UtilsCalendar;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarioAgenda extends Fragment implements AdaptadorAgenda.OnNoteListener {


    /**
     * basedatos is copied from Agenda.basedatos in onCreateView and sent with every request.
     * fechaFormateada is the selected day as eight digits (year, month, day), and the stale-answer
     * check compares against it.
     */
    private String basedatos, fechaFormateada;
    /**
     * Filled from a row just before the edit dialog opens, so they hold the last edited row.
     * IdServicio is also rewritten by EliminarServicios and read later, when its request body is
     * built.
     */
    private String Fecha, Hora, Servicio, Cliente, Domicilio, Delegacion, Estado, CP, Contacto, Seleccionservicio, IdServicio;
    private RecyclerView recyclerView;
    /**
     * The adapter receives this same list instance. It is final and only cleared and refilled,
     * never replaced, so the adapter always sees the current rows.
     */
    private final ArrayList<ModeloAgenda> datosagenda = new ArrayList<>();
    private Activity activity;
    private AdaptadorAgenda adaptert;
    /**
     * Stays -1 until a row is tapped, and each tap overwrites it. EliminarServicios, which takes
     * no arguments, checks it against the list size.
     */
    private int selectedPosition = -1;
    /**
     * The device calendar event id of the row picked for editing or deleting. It is 0 when the
     * server sent idEvent as null.
     */
    private int idEvent = 0;

    @SuppressLint("SimpleDateFormat")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_servicios, container, false);

        basedatos = Agenda.basedatos;
        activity = getActivity();
        CalendarView calendarView = view.findViewById(R.id.calendarView);
        recyclerView = view.findViewById(R.id.recyclerView);
        // A span count of 1 lays the rows out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        FloatingActionButton agregarServicio = view.findViewById(R.id.agregarServicio);
        adaptert = new AdaptadorAgenda(getContext(), datosagenda, this);
        // The date listener and the first load share this one formatter, so the string sent to the
        // server and the string compared in the stale check always have the same shape.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

        // CalendarView months are 0-based, as are Calendar's, so month passes through unchanged:
        // January is 0 in both.
        calendarView.setOnDateChangeListener((view1, year, month, dayOfMonth) -> {
            Calendar calendar = Calendar.getInstance();
            // set() changes only the date and keeps the current time of day, which the yyyyMMdd
            // format then drops.
            calendar.set(year, month, dayOfMonth);
            fechaFormateada = dateFormat.format(calendar.getTime());
            ObtenerDatosAgenda();
        });
        // Runs once when the view is created, before any date has been picked: the day the
        // calendar shows, today.
        fechaFormateada = dateFormat.format(Calendar.getInstance().getTime());
        ObtenerDatosAgenda();
        agregarServicio.setOnClickListener(v -> {
            // The dialog receives the date that is selected when the button is clicked.
            AgendaServiciosAdd newFragment = new AgendaServiciosAdd(basedatos, fechaFormateada);
            newFragment.show(getActivity().getSupportFragmentManager(), "My  Fragment");

        });
        return view;
    }

    /**
     * Reloads the list from the server for basedatos and fechaFormateada. The list keeps its rows
     * while the request is in flight and is replaced when the answer for the current date arrives.
     */
    public void ObtenerDatosAgenda() {
        // The date is captured now, so getParams and both callbacks use the date this request was
        // made for. For example, if day A is requested and the user then picks day B, A's answer
        // finds fechaFormateada equal to B and returns without touching the list.
        final String fechaSolicitada = fechaFormateada;
        // Lógica para obtener datos según la fecha
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.servicios.example/wbsEmpresarial/agenda_servicios.php", response -> {
            if (!Objects.equals(fechaSolicitada, fechaFormateada)) {
                return;
            }
            // The list is cleared only after the stale check passes, so an old answer never
            // empties the list for the current date.
            datosagenda.clear();
            try {
                JSONObject jsonObject = new JSONObject(response);
                // If "Agenda" is missing, getJSONArray throws, the catch block logs it, and the
                // list stays empty, which leads to the "No hay resultados" toast.
                JSONArray jsonArray = jsonObject.getJSONArray("Agenda");
                for (int i = 0; i < jsonArray.length(); i++) {
                    ModeloAgenda agenda;
                    // Null fields become "" or 0. getInt accepts a number or a numeric string;
                    // anything else throws and ends the loop, and the rows already added stay in
                    // the list.
                    agenda = new ModeloAgenda(jsonArray.getJSONObject(i).isNull("Fecha") ? "" : jsonArray.getJSONObject(i).getString("Fecha"),
                            jsonArray.getJSONObject(i).isNull("Hora") ? "" : jsonArray.getJSONObject(i).getString("Hora"),
                            jsonArray.getJSONObject(i).isNull("Cliente") ? "" : jsonArray.getJSONObject(i).getString("Cliente"),
                            jsonArray.getJSONObject(i).isNull("Servicio") ? "" : jsonArray.getJSONObject(i).getString("Servicio"),
                            jsonArray.getJSONObject(i).isNull("Domicilio") ? "" : jsonArray.getJSONObject(i).getString("Domicilio"),
                            jsonArray.getJSONObject(i).isNull("Delegacion") ? "" : jsonArray.getJSONObject(i).getString("Delegacion"),
                            jsonArray.getJSONObject(i).isNull("CP") ? 0 : jsonArray.getJSONObject(i).getInt("CP"),
                            jsonArray.getJSONObject(i).isNull("Contacto") ? "" : jsonArray.getJSONObject(i).getString("Contacto"),
                            jsonArray.getJSONObject(i).isNull("IdServicio") ? "" : jsonArray.getJSONObject(i).getString("IdServicio"),
                            jsonArray.getJSONObject(i).isNull("Estado") ? "" : jsonArray.getJSONObject(i).getString("Estado"),
                            jsonArray.getJSONObject(i).isNull("idEvent") ? 0 : jsonArray.getJSONObject(i).getInt("idEvent"));

                    datosagenda.add(agenda);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Both branches reattach the adapter, which makes the RecyclerView bind again from the
            // refilled list. The toast shows only while the fragment has a context.
            if (datosagenda.isEmpty()) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), "No hay resultados", Toast.LENGTH_SHORT).show();
                }
                recyclerView.setAdapter(adaptert);
            } else {
                recyclerView.setAdapter(adaptert);
            }
            // Ocultar el ProgressDialog cuando se completan todas las tareas en segundo plano
            DialogUtils.dismissProgressDialog(activity);
        }, error -> {
            // The error path uses the same stale check. It then empties the list and notifies the
            // adapter that is already set, instead of reattaching it.
            if (!Objects.equals(fechaSolicitada, fechaFormateada)) {
                return;
            }
            datosagenda.clear();
            adaptert.notifyDataSetChanged();
            if (getContext() != null) {
                Toast.makeText(getContext(), "Error al obtener datos", Toast.LENGTH_SHORT).show();
            }
            DialogUtils.dismissProgressDialog(activity);
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the POST body, which is sent as the form
                // fields BaseDatos and Fecha.
                Map<String, String> params = new HashMap<>();
                params.put("BaseDatos", basedatos);
                params.put("Fecha", fechaSolicitada);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);

    }


    @SuppressLint({"RestrictedApi", "NonConstantResourceId"})
    @Override
    public void onNoteClick(int position, View view) {
        // The menu is anchored to the tapped row's view, so it opens next to that row.
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_agenda, popupMenu.getMenu());
        // Stored because EliminarServicios reads the row from this field instead of taking a
        // parameter.
        selectedPosition = position; // Guardamos la posición seleccionada

        popupMenu.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.menu_editar) {

                IdServicio = datosagenda.get(position).getIdServicio();
                Hora = datosagenda.get(position).getHora();
                Cliente = datosagenda.get(position).getCliente();
                Fecha = datosagenda.get(position).getFecha();
                Servicio = datosagenda.get(position).getServicio();
                Domicilio = datosagenda.get(position).getDomicilio();
                Delegacion = datosagenda.get(position).getDelegacion();
                // A CP that was null in the JSON was stored as 0, so the dialog receives "0" in
                // that case.
                CP = String.valueOf(datosagenda.get(position).getCp());
                Contacto =datosagenda.get(position).getContacto();
                // Rows loaded by ObtenerDatosAgenda come from ModeloAgenda's 11-argument
                // constructor, which never sets this field, so the value read here is null unless
                // something has called the setter.
                Seleccionservicio = datosagenda.get(position).getSeleccionservicio(); // Tomar en cuenta a quien le corresponde el servicio
                Estado =datosagenda.get(position).getEstado(); // Estado del servicio
                idEvent = datosagenda.get(position).getIdEvent();

                AgendaServiciosEditar newFragment = new AgendaServiciosEditar(IdServicio, Cliente, Fecha, Hora, Servicio,
                        Domicilio, Delegacion, CP,
                        Contacto, Seleccionservicio, Estado, idEvent);
                newFragment.show(getActivity().getSupportFragmentManager(), "My  Fragment");
                return true;
            } else if (itemId == R.id.eliminar) {
                // Written to the field because EliminarServicios reads idEvent from there.
                idEvent = datosagenda.get(position).getIdEvent();
                // The device calendar event is removed once the server confirms the deletion.
                EliminarServicios();
                return true;
            } else {
                return false;
            }
        });
        popupMenu.show();
    }

    private void EliminarServicios() {
        // Does nothing when no row has been tapped, or when a reload has left fewer rows than the
        // stored position: with 2 rows and position 3, nothing is sent.
        if (selectedPosition != -1 && selectedPosition < datosagenda.size()) {
            IdServicio = datosagenda.get(selectedPosition).getIdServicio();
            // Captured so that a later tap that rewrites idEvent does not change which device
            // event this response removes.
            final int eventoEliminar = idEvent;
            StringRequest request = new StringRequest(Request.Method.POST, "https://www.servicios.example/wbsEmpresarial/datos_agenda_servicios_eliminar.php", response -> {
                try {
                    // Whitespace around the body is trimmed before parsing.
                    JSONObject object = new JSONObject(response.trim());
                    // The response must parse and carry a "Servicio" array before the device
                    // event is removed and the success toast is shown. The reload runs either way.
                    object.getJSONArray("Servicio");
                    UtilsCalendar.getInstance(activity).deleteEvent(eventoEliminar);
                    Toast.makeText(getActivity(), "Servicio Eliminado Correctamente", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "No se pudo eliminar el servicio", Toast.LENGTH_SHORT).show();
                }
                // Reloads after a confirmed delete and also after an unparsable answer, but not
                // after a network error.
                ObtenerDatosAgenda();
            }, error -> {
                // On a network error the list is not reloaded and the device event is kept.
                Toast.makeText(activity, "No se pudo eliminar el servicio", Toast.LENGTH_SHORT).show();
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // The field is named basedatos in lowercase here, while ObtenerDatosAgenda
                    // sends BaseDatos.
                    params.put("IdServicio", IdServicio);
                    params.put("basedatos", basedatos);
                    return params;
                }
            };

            VolleySingleton.getInstance(activity).addToRequestQueue(request);
        }
    }

}
