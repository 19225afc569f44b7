/*
 * Edits one scheduled service in a dialog. The constructor receives the service's current values,
 * and the dialog shows them in a form. While the form is open, the dialog loads the client list
 * into a spinner, offers a text search that queries clients on the server, and fetches the service
 * time setting. On save, the form is read back into the same string fields and the required ones
 * are checked. A new device calendar event is then created and its id is posted with the edited
 * service. A server response deletes the old event, refreshes the host and closes the dialog; a
 * failure deletes the new event instead. clientesid and clientesDescripcion are parallel lists
 * indexed by spinner position, and the host must implement AgendaServiciosEditarListener.
 */
package com.selnebex.adminposempresarial.Agenda;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.UtilsCalendar;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgendaServiciosEditar extends AppCompatDialogFragment {
    /**
     * Set in onAttach from the host context; refrescarEditar is called on it once the update
     * request gets a response.
     */
    private AgendaServiciosEditarListener listener;
    /**
     * Copied from Agenda.basedatos in onCreateDialog before any request is queued, and sent by
     * every request here, as basedatos or BaseDatos, when Volley calls getParams.
     */
    String basedatos;
    Spinner cliente;
    EditText idServicio, estado, servicio, domicilio, delegacion, cp, contacto, fecha, hora;
    TextInputLayout domicilioText, delegacionText, cpText;
    Switch tiposervicio, localdomicilio;
    ViewPager view;
    Button buscar, eliminar;
    private ArrayAdapter<String> adaptadorSpinnerC;
    Button guardar, cancelar;
    RequestQueue request;
    Context context;
    private DatePickerDialog dpd;
    private Calendar c1;
    private AutoCompleteTextView client;
    String busca;
    ArrayAdapter<String> adaptadorClientes;
    private LinearLayout apartado, llbuscadorclientes;
    /**
     * Both hold the server id of the client last picked from the search suggestions, so eliminar
     * can restore the spinner to that client.
     */
    private String position44,guardarIDclient;
    String IdServicio, Cliente, Fecha, Hora, Servicio, Domicilio, Delegacion, CP, Contacto, Seleccionservicio, Estado;
    //ESTABLECEMOS VALORES DE ENTRADA
    String clienteIDSeleccionado;
    /**
     * idEvent is the device calendar event of the service as it was before editing; it is deleted
     * only after the update request gets a response.
     */
    int idservicio = 0, Clienteid = 0, idEvent = 0;
    boolean seleccionDesdeSpinner = true;
    /**
     * 1 means service at the client's address and 0 means at the establishment; sent to the server
     * as seleccionservicio.
     */
    int switchservicio = 0;
    /**
     * Static, so it keeps the last value loaded by any instance; filled by ObtenerTiempoAjustes
     * and passed to addEventToCalendar.
     */
    public static int tiempo;
    //FIN DE VALORES DE ENTRADA
    ArrayList<ModeloAgenda> modeloagenda = new ArrayList<>();
    ArrayList<String> serviciollenar = new ArrayList<>();
    /**
     * Static and cleared when each client list load starts; index i here matches index i in
     * clientesDescripcion and the spinner position.
     */
    public static ArrayList<String> clientesid = new ArrayList<>();
    private ArrayList<String> clientesDescripcion = new ArrayList<>();
    /**
     * client_array holds ids and client_nombres holds aliases for the search suggestions, kept at
     * matching indexes and both refilled on every search response.
     */
    private ArrayList<String> client_array = new ArrayList<>();
    private ArrayList<String> client_nombres = new ArrayList<>();

    /**
     * NombreCliente is set on save from the spinner and sent as the Cliente parameter and as the
     * calendar event's client.
     */
    String asuntonuevo, horanueva, NombreCliente;
    //PASAMOS VALORES AL CONSTRUCTOR
    public AgendaServiciosEditar(String IdServicio, String Cliente, String Fecha, String Hora, String Servicio,
                                 String Domicilio, String Delegacion, String CP, String Contacto,
                                 String Seleccionservicio, String Estado, int idEvent) {
        // Fecha and Hora are expected as JSON text with a "date" field; datosServicio turns them
        // into display text.
        this.IdServicio = IdServicio;
        this.Cliente = Cliente;
        this.Fecha = Fecha;
        this.Hora = Hora;
        this.Servicio = Servicio;
        this.Domicilio = Domicilio;
        this.Delegacion = Delegacion;
        this.CP = CP;
        this.Contacto = Contacto;
        this.Seleccionservicio = Seleccionservicio;
        this.Estado = Estado;
        this.idEvent = idEvent;
    }

    /**
     * Builds the form and binds every widget, then starts the settings and client requests and
     * fills the form. Listeners are attached afterwards, and the dialog is returned.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceEstado){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.activity_agenda_servicios_editar, (ViewGroup) getActivity().findViewById(
                android.R.id.content), false);
        // Has to be set before the requests below are queued, because their getParams read it when
        // each request is sent.
        this.basedatos = Agenda.basedatos;
        this.idServicio = view.findViewById(R.id.idservicio);
        this.estado = view.findViewById(R.id.estado);
        this.servicio = view.findViewById(R.id.servicio);
        this.tiposervicio = view.findViewById(R.id.domiciliolocal);
        this.fecha = view.findViewById(R.id.fechaservicio);
        this.hora = view.findViewById(R.id.horaservicio);
        cliente = view.findViewById(R.id.clientes);
        // The spinner has no adapter yet; the position that counts is chosen when the client list
        // response arrives.
        cliente.setSelection(0);
        buscar = view.findViewById(R.id.btns);
        apartado = view.findViewById(R.id.apartadoclientes);
        llbuscadorclientes = view.findViewById(R.id.llbuscadorclientes);
        client = view.findViewById(R.id.clienteee);
        eliminar = view.findViewById(R.id.btnb);
        this.domicilio = view.findViewById(R.id.domicilio);
        this.domicilioText = view.findViewById(R.id.domicilioText);
        this.delegacion = view.findViewById(R.id.delegacion);
        this.delegacionText = view.findViewById(R.id.delegacionText);
        this.cp = view.findViewById(R.id.cp);
        this.cpText = view.findViewById(R.id.cpText);
        this.contacto = view.findViewById(R.id.contacto);

        this.cancelar = view.findViewById(R.id.cancelar_registro_servicio);
        this.guardar = view.findViewById(R.id.guardar_registro_servicio);
        // Also assigns the context field, which the pickers, toasts, adapters and checkPermissions
        // use, so this line must come before them.
        request = Volley.newRequestQueue(this.context = getContext());
        // The response arrives asynchronously; a save made before it returns uses whatever tiempo
        // already holds.
        ObtenerTiempoAjustes();

        // Asks for both calendar permissions with request code 42 when either one is not granted,
        // since saving writes and deletes calendar events.
        checkPermissions(42, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);

        // Runs before the listeners are attached, so client.setText does not start a search and
        // setChecked does not fire the switch listener; datosServicio sets the field visibility
        // itself.
        datosServicio();





        this.fecha.setOnClickListener(new View.OnClickListener() {
            // Pads values 0 to 9 with a leading zero, so 7 gives "07"; larger values such as the
            // year stay as they are.
            private String twoDigits(int n) {
                return (n <= 9) ? ("0" + n) : String.valueOf(n);
            }
            @Override
            public void onClick(View v) {
                try {
                    // Disabled so a second tap cannot open another picker. Closing the picker
                    // enables it again.
                    fecha.setEnabled(false);
                    // The picker opens on today's date, not on the date already shown in the
                    // field.
                    c1 = Calendar.getInstance();
                    int day = c1.get(Calendar.DAY_OF_MONTH);
                    int month = c1.get(Calendar.MONTH);
                    int year = c1.get(Calendar.YEAR);

                    dpd = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // monthOfYear is zero-based, hence the +1. With monthOfYear 2 and
                            // dayOfMonth 5, the text ends in "0305", with no separators after the
                            // four-digit year.
                            fecha.setText(twoDigits(year) + twoDigits(monthOfYear + 1)  + twoDigits(dayOfMonth));
                            fecha.setEnabled(true);
                        }
                    }, year, month, day);
                    // Runs on cancel or back as well, so the field never stays disabled when no
                    // date is picked.
                    dpd.setOnDismissListener(d -> fecha.setEnabled(true));
                    dpd.show();
                }catch (Exception e){}



            }
        });

        this.hora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens at the current time in 24-hour mode, not at the time already in the
                    // field.
                    final Calendar calendar = Calendar.getInstance();
                    int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);

                    TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hour, int minute) {
                            // With hour 9 and minute 5 this writes "09:05"; Locale.US keeps the
                            // digits ASCII whatever the device language.
                            hora.setText(String.format(Locale.US, "%02d:%02d", hour, minute));
                        }
                    }, hourOfDay, minute, true);
                    timePickerDialog.setTitle("Select Time");
                    timePickerDialog.show();
                }catch (Exception e){}

            }
        });


        buscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the spinner section for the search box; the spinner selection is left as
                // it was.
                llbuscadorclientes.setVisibility(View.VISIBLE);
                apartado.setVisibility(View.GONE);
                cliente.setVisibility(View.GONE);
                seleccionDesdeSpinner = false;

            }
        });
        eliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llbuscadorclientes.setVisibility(View.GONE);
                apartado.setVisibility(View.VISIBLE);
                cliente.setVisibility(View.VISIBLE);
                // Leaves the search and puts the spinner on the position of guardarIDclient in
                // clientesid; if that id is not found, the current selection stays.
                int position = -1;
                for (int i = 0; i < clientesid.size(); i++) {
                    if (clientesid.get(i).equals(guardarIDclient)) {
                        position = i;
                        break;
                    }
                }
                if (position != -1) cliente.setSelection(position); // Mantener la selección actual si no se encuentra el cliente
                // Resets guardarIDclient to the last id picked from the suggestions, which is null
                // if none was picked.
                guardarIDclient = position44;
                // Clearing the text fires afterTextChanged with an empty string, which the watcher
                // skips, so no request is sent.
                client.setText("");
            }
        });

        client.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Each non-empty change, one per keystroke, sends its own search request; an empty
                // field sends none.
                if (s.length() != 0) {

                    busca = client.getText().toString().trim();
                    // Ingresa al método para realizar la búsqueda
                    clientes_autocompleteWBS();

                }
            }
        });



        client.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                seleccionDesdeSpinner = false;

                // The picked name is looked up in client_nombres, and its index gives the id in
                // client_array, which is aligned with it.
                position44=client_array.get(client_nombres.indexOf(parent.getItemAtPosition(position)));
                guardarIDclient = position44;

                // Finds the picked id in the spinner's id list. If it is missing, position 0 is
                // selected, so save then uses the first client in the list.
                int position2 = -1;
                for (int i = 0; i < clientesid.size(); i++) {
                    if (clientesid.get(i).equals(position44)) {
                        position2 = i;
                        break;
                    }
                }
                cliente.setSelection(position2 != -1 ? position2 : 0); // Seleccionar 0 si no se encuentra el cliente
                guardarIDclient = position44;

                llbuscadorclientes.setVisibility(View.GONE); // Ocultar búsqueda
                apartado.setVisibility(View.VISIBLE);    // Mostrar sección
                cliente.setVisibility(View.VISIBLE);        // Mostrar spinner
                client.setText("");
            }
        });

//TODO OBTENIENDO VALOR DEL TIPO SERVICIO EN SWITCH(1: DOMICILIO ACTIVADO; 0: LOCAL EN EL ESTABLECIMIENTO)
        this.tiposervicio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Shows the address, district and postal code fields with their labels only while
                // the switch is on, and keeps switchservicio in step with it.
                if(tiposervicio.isChecked()) {
                    switchservicio = 1;//ACTIVADO
                    domicilio.setVisibility(View.VISIBLE);
                    domicilioText.setVisibility(View.VISIBLE);
                    delegacion.setVisibility(View.VISIBLE);
                    delegacionText.setVisibility(View.VISIBLE);
                    cp.setVisibility(View.VISIBLE);
                    cpText.setVisibility(View.VISIBLE);
                }else{
                    switchservicio = 0;//DESACTIVADO
                    domicilio.setVisibility(View.GONE);
                    domicilioText.setVisibility(View.GONE);
                    delegacion.setVisibility(View.GONE);
                    delegacionText.setVisibility(View.GONE);
                    cp.setVisibility(View.GONE);
                    cpText.setVisibility(View.GONE);
                }
            }
        });

        this.cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();

            }
        });

        this.guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until the client list loads, or after it fails, the spinner has no items and
                // reports -1, so the range check stops the save here.
                int posicionCliente = cliente.getSelectedItemPosition();
                if (posicionCliente < 0 || posicionCliente >= clientesid.size()) {
                    Toast.makeText(context, "Selecciona un cliente", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both values come from the same index of the parallel lists, so the id and the
                // name always belong to the same spinner row.
                clienteIDSeleccionado = clientesid.get(posicionCliente);
                NombreCliente = clientesDescripcion.get(posicionCliente);

                actualizarServicio();
            }

        });

        // Queued last; its response sets the spinner adapter and selects the client passed to the
        // dialog.
        clientes_cotizaciones_WBS();

        builder.setView(view);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
    //TODO CARGAR DATOS A LOS INPUT

    public void datosServicio(){
        // Copies the constructor values into the form; clientes_cotizaciones_WBS later uses the
        // client name stored here to choose the spinner row.
        idServicio.setText(IdServicio);
        estado.setText(Estado);

        client.setText(Cliente);
        clienteIDSeleccionado = Cliente;
        // Any parse failure, including a null or non-JSON value, leaves the field empty instead of
        // throwing.
        fecha.setText(formatearFechaDesdeJSON(Fecha));
        hora.setText(formatearHoraDesdeJSON(Hora));
        servicio.setText(Servicio);
        // TextUtils.isEmpty treats null as empty, so an empty or missing postal code alone hides
        // all three address fields and turns the switch off.
        if(!TextUtils.isEmpty(Domicilio) && !TextUtils.isEmpty(Delegacion) && !TextUtils.isEmpty(CP)){
            domicilio.setVisibility(View.VISIBLE);
            domicilioText.setVisibility(View.VISIBLE);
            delegacion.setVisibility(View.VISIBLE);
            delegacionText.setVisibility(View.VISIBLE);
            cp.setVisibility(View.VISIBLE);
            cpText.setVisibility(View.VISIBLE);

            domicilio.setText(Domicilio);
            delegacion.setText(Delegacion);
            cp.setText(CP);
            tiposervicio.setChecked(true);
        }else{
            domicilio.setVisibility(View.GONE);
            domicilioText.setVisibility(View.GONE);
            delegacion.setVisibility(View.GONE);
            delegacionText.setVisibility(View.GONE);
            cp.setVisibility(View.GONE);
            cpText.setVisibility(View.GONE);
            tiposervicio.setChecked(false);
        }

        contacto.setText(Contacto);

    }


//TODO LEER LOS INPUT Y ACTUALIZAR EL SERVICIO
    private void actualizarServicio(){
        // Overwrites the constructor fields with the edited input; camposCompletos and the
        // getParams in RecibirDatosServicios read these same fields.
        IdServicio = idServicio.getText().toString();
        Estado = estado.getText().toString();
        client.setText(Cliente);
        Fecha = fecha.getText().toString();

        Hora = hora.getText().toString();

        Servicio = servicio.getText().toString();
        // For a service at the establishment, the address fields are blanked so the request sends
        // empty strings and camposCompletos skips them.
        if(tiposervicio.isChecked()) {
            switchservicio = 1;

            Domicilio = domicilio.getText().toString();
            Delegacion = delegacion.getText().toString();
            CP = cp.getText().toString();



        }else{
            switchservicio = 0;


            Domicilio = "";
            Delegacion = "";
            CP = "";

        }
        Contacto = contacto.getText().toString();
        // When validation fails, nothing is sent and no calendar event is created.
        if (camposCompletos()) {
            RecibirDatosServicios();
        } else {
            Toast.makeText(context, "Completa todos los campos requeridos", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean camposCompletos() {
        // Estado and Contacto are not checked. With the switch off, an empty Domicilio still
        // passes; with it on, all three address values must be non-empty.
        return !IdServicio.isEmpty() &&
                !Fecha.isEmpty() &&
                !Hora.isEmpty() &&
                !Servicio.isEmpty() &&
                (
                        tiposervicio.isChecked()
                                ? (!Domicilio.isEmpty() &&
                                !Delegacion.isEmpty() &&
                                !CP.isEmpty())
                                : true // Si el switch está apagado → no validar domicilio, delegación ni CP
                );
    }




//TODO CONSULTA PARA AUTOCOMPLETAR CLIENTES
    private void clientes_autocompleteWBS() {
        // Posts the current search text. Every response clears and refills the suggestion lists,
        // and network errors are ignored, so the previous suggestions stay in place.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.agenda-servicios.example/wbsEmpresarial/clientes_autocomplete2.php", response -> {

            try {
                JSONObject result = new JSONObject(String.valueOf(response));
                JSONArray jsonArray = result.getJSONArray("Clientes");

                client_array.clear();
                client_nombres.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    String clienteID = jsonArray.getJSONObject(i).getString("ID");
                    String clienteNombre = jsonArray.getJSONObject(i).getString("Alias");

                    client_array.add(clienteID);
                    client_nombres.add(clienteNombre);
                }

                // A new adapter is created for each response so the dropdown shows the refreshed
                // client_nombres list.
                adaptadorClientes = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, client_nombres);
                client.setAdapter(adaptadorClientes);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // busca is read when Volley sends the request, so a later keystroke before sending
                // changes what is posted.
                params.put("cadena", busca);
                params.put("basedatos", basedatos);
                return params;
            }
        };

        // 20 seconds per attempt with Volley's default retry count and backoff, the same policy
        // used by every request here.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.add(stringRequest);
    }



//TODO VOLLEY PARA EDITAR DATOS EN EL SERVICIO
    public void RecibirDatosServicios(){

       // A new calendar event is added before the request is built, because getParams sends the
       // new event id as idEvent when the request is sent. The old event is deleted on success.
       long idEventoAgenda = UtilsCalendar.getInstance(context).addEventToCalendar(Fecha,Hora,Servicio,NombreCliente,Domicilio,Delegacion,CP,Contacto,tiempo);

        // On any server response, the old event is deleted first, then the returned rows are
        // parsed, and then the host is refreshed.
        StringRequest stringRequestDatosServicios = new StringRequest(Request.Method.POST, "https://www.agenda-servicios.example/wbsEmpresarial/datos_agenda_servicios.php",
                response -> {
                    // From this point the service is linked only to the event created above, whose
                    // id was posted as idEvent.
                    UtilsCalendar.getInstance(context).deleteEvent(idEvent);

                    try {

                        JSONObject datosservicios = new JSONObject(response.toString());
                        JSONArray decoArrayServicios = datosservicios.getJSONArray("Servicio");
                        // Flattened as 10 entries per returned service, in the order IdServicio,
                        // Cliente, Fecha, Hora, Servicio, Domicilio, Delegacion, CP, Contacto,
                        // Estado; seleccionservicio is not stored here.
                        serviciollenar.clear();
                        for(int x=0;x<decoArrayServicios.length();x++){
                            serviciollenar.add(String.valueOf(decoArrayServicios.getJSONObject(x).getInt("IdServicio")));
                            serviciollenar.add(decoArrayServicios.getJSONObject(x).getString("Cliente"));
                            serviciollenar.add(decoArrayServicios.getJSONObject(x).getString("Fecha"));
                            serviciollenar.add(decoArrayServicios.getJSONObject(x).getString("Hora"));
                            serviciollenar.add(decoArrayServicios.getJSONObject(x).getString("Servicio"));
                            serviciollenar.add(decoArrayServicios.getJSONObject(x).getString("Domicilio"));
                            serviciollenar.add(decoArrayServicios.getJSONObject(x).getString("Delegacion"));
                            // CP is read with getInt, so a postal code that is not numeric throws
                            // JSONException and stops the loop.
                            serviciollenar.add(String.valueOf(decoArrayServicios.getJSONObject(x).getInt("CP")));
                            serviciollenar.add(decoArrayServicios.getJSONObject(x).getString("Contacto"));
                            // Only 0 and 1 change the switch; any other value leaves it and
                            // switchservicio as they were.
                            int resSwitch = decoArrayServicios.getJSONObject(x).getInt("seleccionservicio");
                            if (resSwitch == 0) {
                                switchservicio = 0;
                                tiposervicio.setChecked(false);
                            } else {
                                if (resSwitch == 1) {
                                    switchservicio = 1;
                                    tiposervicio.setChecked(true);
                                }
                            }
                            serviciollenar.add(String.valueOf(decoArrayServicios.getJSONObject(x).getInt("Estado")));
                        }
                    } catch (JSONException e) {
                        Toast.makeText(context, "Servicio Actualizado Correctamente", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    // Runs after the try and catch, so the host is refreshed and the dialog closed
                    // whether or not the response parsed.
                    listener.refrescarEditar();
                    getDialog().dismiss();
                },
                error -> {
                    // On failure, the event just created is removed and the original idEvent is
                    // kept, so the calendar stays as it was before saving.
                    UtilsCalendar.getInstance(context).deleteEvent((int) idEventoAgenda);
                    Toast.makeText(context, "No se pudo actualizar el servicio", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("IdServicio", IdServicio);
                params.put("Cliente", NombreCliente);
                params.put("Fecha", Fecha);
                params.put("Hora", Hora);
                params.put("Servicio", Servicio);
                params.put("Domicilio", Domicilio);
                params.put("Delegacion", Delegacion);
                params.put("CP", CP);
                params.put("Contacto", Contacto);
                params.put("seleccionservicio", "" + switchservicio);
                params.put("Estado", Estado );
                params.put("basedatos", basedatos );
                // The new calendar event id is sent so the server can link the edited service to
                // it.
                params.put("idEvent", String.valueOf(idEventoAgenda) );
                return params;
            }
        };
        stringRequestDatosServicios.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.add(stringRequestDatosServicios);
    }

    //TODO CONSULTA PARA CLIENTES
    private void clientes_cotizaciones_WBS() {
        // Cleared before the request goes out, so the save check rejects saving until the response
        // refills the lists.
        clientesid.clear();
        clientesDescripcion.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.agenda-servicios.example/wbsEmpresarial/clientes_cotizaciones2.php", response -> {

            try {
                JSONObject result = new JSONObject(String.valueOf(response));

                // The value is not used, but a response without "estado" throws here and goes to
                // the catch, which empties the spinner.
                result.getString("estado");
                JSONArray jsonArray = result.getJSONArray("Clientes");
                for (int i = 0; i < jsonArray.length(); i++) {
                    clientesid.add(jsonArray.getJSONObject(i).getString("ID"));
                    clientesDescripcion.add(jsonArray.getJSONObject(i).getString("Alias"));

                }

                // Adapter positions match indexes in clientesid, which the save handler relies on.
                adaptadorSpinnerC = new ArrayAdapter<>(context, R.layout.spinner_item_datos, clientesDescripcion);
                cliente.setAdapter(adaptadorSpinnerC);
                // Selects the client passed to the dialog by its name. If it is not in the list,
                // the spinner keeps its default position.
                if (!TextUtils.isEmpty(clienteIDSeleccionado)) {
                    int posicion = clientesDescripcion.indexOf(clienteIDSeleccionado);
                    if (posicion != -1) {
                        cliente.setSelection(posicion);
                    }
                }

            } catch (JSONException e) {

                e.printStackTrace();

                // Leaves the spinner with no adapter; it then reports position -1 and saving shows
                // "Selecciona un cliente".
                cliente.setAdapter(null);
            }

        }, error -> {
            cliente.setAdapter(null);
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES ,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        request.add(stringRequest);

    }


    /**
     * Posts idservicio with the database name and rebuilds modeloagenda from the "AgendaEditar"
     * rows, turning null text fields into empty strings.
     */
    private void ObtenerDatosServicio() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.agenda-servicios.example/wbsEmpresarial/datos_agenda_servicios_editar" +
                ".php",
                response -> {

                    try {
                        JSONObject result = new JSONObject(response.toString());
                        JSONArray jsonArray = result.getJSONArray("AgendaEditar");
                        modeloagenda.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {

                            modeloagenda.add(new ModeloAgenda(
                                            jsonArray.getJSONObject(i).isNull("IdServicio") ? "" : jsonArray.getJSONObject(i).getString("IdServicio"),
                                            jsonArray.getJSONObject(i).isNull("Fecha") ? "" : jsonArray.getJSONObject(i).getString("Fecha"),
                                            jsonArray.getJSONObject(i).isNull("Hora") ? "" : jsonArray.getJSONObject(i).getString("Hora"),
                                            jsonArray.getJSONObject(i).isNull("Cliente") ? "" : jsonArray.getJSONObject(i).getString("Cliente"),
                                            jsonArray.getJSONObject(i).isNull("Servicio") ? "" : jsonArray.getJSONObject(i).getString("Servicio"),
                                            jsonArray.getJSONObject(i).isNull("Domicilio") ? "" : jsonArray.getJSONObject(i).getString("Domicilio"),
                                            jsonArray.getJSONObject(i).isNull("Delegacion") ? "" : jsonArray.getJSONObject(i).getString("Delegacion"),
                                            jsonArray.getJSONObject(i).isNull("CP") ? Integer.parseInt("") : jsonArray.getJSONObject(i).getInt("CP"),
                                            jsonArray.getJSONObject(i).isNull("Contacto") ? "" : jsonArray.getJSONObject(i).getString("Contacto"),
                                            jsonArray.getJSONObject(i).isNull("Estado") ? "" : jsonArray.getJSONObject(i).getString("Estado"),
                                            jsonArray.getJSONObject(i).isNull("Ocupado") ? Boolean.parseBoolean("") : jsonArray.getJSONObject(i).getBoolean("Ocupado")
                                    )
                            );
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("BaseDatos", basedatos);
                params.put("IdServicio", String.valueOf(idservicio));
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        request.add(stringRequest);
    }

    //TODO CONVERTIR LA FECHA OBTENIDA DE UN JSON EN UNA FECHA COMPRENSIBLE

    public String formatearFechaDesdeJSON(String jsonString) {
        // Expects text such as {"date": "<date> 14:30:00.000"} and keeps only the date part in
        // yyyy-MM-dd form.
        try {
            JSONObject json = new JSONObject(jsonString);

            // Obtener el campo "date"
            String fechaHoraBruta = json.getString("date");

            // Crear formateador entrada y salida
            SimpleDateFormat formatoEntrada = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            SimpleDateFormat formatoSalida = new SimpleDateFormat("yyyy-MM-dd");

            // Convertir cadena a Date
            java.util.Date fechaObjeto = formatoEntrada.parse(fechaHoraBruta);

            // Formatear solo la fecha
            return formatoSalida.format(fechaObjeto);
        } catch (Exception e) {
            // Any exception, such as invalid JSON, a missing "date" field or a value that does not
            // match the input pattern, gives an empty string.
            e.printStackTrace();
            return ""; // En caso de error
        }
    }

    /**
     * Same input as formatearFechaDesdeJSON but keeps only hours and minutes, so a time part of
     * 14:30:00.000 gives "14:30".
     */
    public String formatearHoraDesdeJSON(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);

            // Obtener el campo "date"
            String fechaHoraBruta = json.getString("date");

            // Crear formateador entrada y salida
            SimpleDateFormat formatoEntrada = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            SimpleDateFormat formatoSalida = new SimpleDateFormat("HH:mm");

            // Convertir cadena a Date
            java.util.Date fechaObjeto = formatoEntrada.parse(fechaHoraBruta);

            // Formatear solo la hora
            return formatoSalida.format(fechaObjeto);
        } catch (Exception e) {
            e.printStackTrace();
            return ""; // En caso de error
        }
    }




    /**
     * flag stays true only while every permission is granted; if any is missing, all of the listed
     * permissions are requested together under the given code.
     */
    private void checkPermissions(int id, String... permissions){
        boolean flag = true;

        for (String p : permissions){
            flag = flag && ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED;
        }

        if (!flag){

            ActivityCompat.requestPermissions(getActivity(), permissions, id);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Toast.makeText(context, "Hola", Toast.LENGTH_SHORT).show();

    }

//TODO CONSULTAR BASE DE DATOS PARA OBTENER EL TIEMPO ESTABLECIDO EN AJUSTES A LOS SERVICIOS
    private void ObtenerTiempoAjustes() {


        // Reads the service time setting into the static tiempo. If the response has several rows,
        // the last row wins, and a null Tiempo becomes 1.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.agenda-servicios.example/wbsEmpresarial/ObtenerTiempoAjustes.php",
                response -> {

                    try {
                        JSONObject result = new JSONObject(response);
                        JSONArray jsonArray = result.getJSONArray("Negocio");


                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);

                            tiempo = item.isNull("Tiempo") ? 1 : item.getInt("Tiempo");

                        }
                    } catch (JSONException e) {
                        // On a parse or network error, tiempo keeps its previous value, which is 0
                        // if it was never loaded.
                        e.printStackTrace();
                    }

                },
                error -> {

                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("BaseDatos", basedatos);

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.add(stringRequest);

    }




    /**
     * The host activity must implement AgendaServiciosEditarListener; any other context makes
     * attaching fail with a ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e("AgendaServiciosAdd", "Contexto recibido: " + context.getClass().getSimpleName());
        try {
            listener = (AgendaServiciosEditarListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " debe implementar AgendaServiciosAddListener");
        }
    }

    /**
     * Called after the server responds to an update, so the host can reload its service list
     * before the dialog closes.
     */
    public interface AgendaServiciosEditarListener {
        void refrescarEditar();
    }

}
