/*
 * Shows a form dialog that schedules a service for a client, copies the booking into the device
 * calendar and then registers it on the server. On creation it starts two asynchronous loads: the
 * minute step `tiempo` and the client list for the spinner. A text field can also search clients
 * remotely and move the spinner to the chosen one. On save, `datosServicio` copies the inputs into
 * string fields and validates them, and `RecibirDatosServicios` writes a calendar event and posts
 * the fields, removing the event if the server refuses the slot or the request fails. The host
 * must implement `AgendaServiciosAddListener`, which is told to refresh after a successful save.
 */
package com.selnebex.adminposempresarial.Agenda;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.UtilsCalendar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgendaServiciosAdd extends AppCompatDialogFragment {
    /**
     * `basedatos` is sent with every server request, under the key basedatos or, for the settings
     * call, BaseDatos.
     */
    String basedatos, NombreCliente;
    EditText idServicio, estado, servicio, contacto, fecha, hora, domicilio, delegacion, cp;
    Switch tiposervicio, localdomicilio;
    /**
     * Minute step used to snap the picked time, also passed to `addEventToCalendar`. Being static,
     * a value loaded by one dialog stays for later instances, and it is 0 until the first load
     * succeeds.
     */
    public static int tiempo;
    private DatePickerDialog dpd;
    private Calendar c1;
    Context context;
    /**
     * Holds the "Resultado" values of the last save response. It is static, so it is shared by
     * every instance of this dialog.
     */
    public static ArrayList<String> serviciollenar = new ArrayList<>();
    /**
     * Snapshot of the form taken by `datosServicio`. `getParams` reads these fields only when
     * Volley builds the request body, so they must be set before the request is queued.
     */
    String respuesta, IdServicio, Cliente, Fecha, Hora, Servicio, Domicilio, Delegacion, CP, Contacto, Estado;
    Button cancelar, guardar, buscar, eliminar;
    private LinearLayout apartado, llbuscadorclientes;
    private AutoCompleteTextView client;
    boolean seleccionDesdeSpinner = true;
    ArrayList<ModeloAgenda> modeloagenda = new ArrayList<>();
    /**
     * Id of the client last picked from the autocomplete list. `eliminar` copies it into
     * `guardarIDclient`.
     */
    private String position44;
    String busca, clienteIDSeleccionado;
    /**
     * Client id that `eliminar` tries to restore in the spinner when the search panel is closed.
     */
    private String guardarIDclient;
    private AgendaServiciosAddListener listener;
    ViewPager view;
    Spinner cliente;
    /**
     * Client ids aligned by index with `clientesDescripcion`, the names shown in the spinner. The
     * list is static and cleared at the start of each load.
     */
    public static ArrayList<String> clientesid = new ArrayList<>();
    ArrayAdapter<String> adaptadorClientes;
    private ArrayAdapter<String> adaptadorSpinnerC;
    /**
     * 1 when the home-service switch is on, 0 when it is off. It is sent as seleccionservicio.
     */
    int switchservicio=0;
    /**
     * Date text put into the date field when the dialog opens.
     */
    String fecha_seleccionada = "";
    private ArrayList<String> clientesDescripcion = new ArrayList<>();
    /**
     * `client_nombres` and `client_array` are filled together from the autocomplete response, so
     * the same index gives a name and its id.
     */
    private ArrayList<String> client_nombres = new ArrayList<>();
    private ArrayList<String> client_array = new ArrayList<>();
    TextInputLayout domicilioText, delegacionText, cpText;
    RequestQueue request;
    /**
     * Takes the database name used in every request and the initial date shown in the form.
     */
    public AgendaServiciosAdd(String basedatos2, String fecha){
        basedatos = basedatos2;
        fecha_seleccionada = fecha;
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstaceSate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        ViewGroup viewGroup = getActivity().findViewById(android.R.id.content);
        // The content root is passed as parent only to resolve layout params; with attachToRoot
        // false the view is not added to it.
        View view = layoutInflater.inflate(R.layout.activity_agenda_servicios, viewGroup, false);

        idServicio = view.findViewById(R.id.idservicio);
        estado = view.findViewById(R.id.estado);
        servicio = view.findViewById(R.id.servicio);
        tiposervicio = view.findViewById(R.id.domiciliolocal);
        fecha = view.findViewById(R.id.fechaservicio);
        hora = view.findViewById(R.id.horaservicio);
        cliente = view.findViewById(R.id.clientes);
        cliente.setSelection(0);
        buscar = view.findViewById(R.id.btns);
        apartado = view.findViewById(R.id.apartadoclientes);
        llbuscadorclientes = view.findViewById(R.id.llbuscadorclientes);
        client = view.findViewById(R.id.clienteee);
        eliminar = view.findViewById(R.id.btnb);
        domicilio = view.findViewById(R.id.domicilio);
        domicilioText = view.findViewById(R.id.domicilioText);
        delegacionText = view.findViewById(R.id.delegacionText);
        delegacion = view.findViewById(R.id.delegacion);
        cpText = view.findViewById(R.id.cpText);
        cp = view.findViewById(R.id.cp);
        contacto = view.findViewById(R.id.contacto);
        cancelar = view.findViewById(R.id.cancelar_registro_servicio);
        guardar = view.findViewById(R.id.guardar_registro_servicio);
        // `context` is needed by the request queue, the pickers and the toasts, so it is set
        // before any of them is created.
        context = getContext();
        fecha.setText(fecha_seleccionada);
        // One queue per dialog. `onDestroy` stops it.
        request = Volley.newRequestQueue(context);
        ObtenerTiempoAjustes();
        // Calendar access is needed because saving writes an event through `UtilsCalendar`. The
        // permission callback only shows a toast.
        checkPermissions(42, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);

        fecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    // The field is disabled while the picker is open and is re-enabled when the
                    // picker closes.
                    fecha.setEnabled(false);
                    // The picker opens on today's date.
                    c1 = Calendar.getInstance();
                    int day = c1.get(Calendar.DATE);
                    int Month = c1.get(Calendar.MONTH);
                    int Year = c1.get(Calendar.YEAR);
                    dpd = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int years, int monthOfYear,
                                              int dayOfMonth) {
                            String ano = twoDigits(years);
                            String mes = twoDigits(monthOfYear+1);
                            String dia = twoDigits(dayOfMonth);
                            // The date is stored as year, month and day with no separators. The
                            // picker's month is zero-based, hence the +1, so March becomes 03, and
                            // a four-digit year passes through `twoDigits` unchanged.
                            fecha.setText(ano+mes+dia);
                            fecha.setEnabled(true);
                        }

                        // Adds a leading zero to 0 through 9. Larger values are returned as they
                        // are.
                        private String twoDigits(int n) {
                            return (n <= 9) ? ("0" + n) : String.valueOf(n);
                        }
                    }, Year, Month, day);
                    // Dismissing the picker without choosing a date also re-enables the field.
                    dpd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            fecha.setEnabled(true);
                        }
                    });
                    dpd.show();
                }catch(Exception e){}
            }
        });

        hora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Calendar currentTime = Calendar.getInstance();
                    int hour = currentTime.get(Calendar.HOUR_OF_DAY);
                    int minute = currentTime.get(Calendar.MINUTE);
                    TimePickerDialog timePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                            // Treats a minute of 60 as minute 0 of the following hour.
                            if (minuteOfHour == 60) {
                                minuteOfHour = 0;
                                hourOfDay = hourOfDay + 1;
                            }

                            // Snaps the minute to the nearest multiple of tiempo. With tiempo 15,
                            // minute 38 gives 38/15 = 2.53, which rounds to 3, so 45. Minute 53
                            // gives 3.53, which rounds to 4, so 60. While tiempo is not set, the
                            // minute is kept as picked.
                            int paso = tiempo > 0 ? tiempo : 1;
                            int roundedMinute = Math.round((float) minuteOfHour / paso) * paso;

                            // A rounded 60 becomes minute 0 of the next hour. With tiempo 15,
                            // 10:53 is shown as 11:00. In hour 23 it snaps down to the last step.
                            if (roundedMinute == 60) {
                                if (hourOfDay == 23) {
                                    roundedMinute = 60 - paso;
                                } else {
                                    roundedMinute = 0;
                                    hourOfDay = hourOfDay + 1;
                                }
                            }

                            // Muestra la hora seleccionada
                            String selectedTime = String.format(Locale.getDefault(), "%02d:%02d", hourOfDay, roundedMinute);
                            // The time is kept as HH:mm in 24-hour form, so hour 9 and minute 5
                            // show as 09:05.
                            hora.setText(selectedTime);
                        }
                    }, hour, minute, true);

                    // The last argument, true, opens the picker in 24-hour mode, which matches the
                    // stored format.
                    timePicker.setTitle("Select Time");
                    timePicker.show();
                } catch(Exception e) {

                }
            }
        });

        // Switches the client area to search mode: shows the autocomplete panel and hides the
        // spinner.
        buscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llbuscadorclientes.setVisibility(View.VISIBLE);
                apartado.setVisibility(View.GONE);
                cliente.setVisibility(View.GONE);
                seleccionDesdeSpinner = false;
            }
        });

        // Leaves search mode without picking a client and clears the search text.
        eliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llbuscadorclientes.setVisibility(View.GONE);
                apartado.setVisibility(View.VISIBLE);
                cliente.setVisibility(View.VISIBLE);
                int positionToSet = cliente.getSelectedItemPosition();
                // Restores the spinner to the previously stored client id, keeping the current
                // selection when none matches. guardarIDclient is then overwritten with the last
                // autocomplete pick.
                for (int i = 0; i < clientesid.size(); i++) {
                    if (clientesid.get(i).equals(guardarIDclient)) {
                        positionToSet = i;
                        break;
                    }
                }
                cliente.setSelection(positionToSet);
                guardarIDclient = position44;
                client.setText("");
            }
        });

        // Every non-empty edit sends a new search request. Clearing the field sends none.
        client.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() != 0){
                    // `busca` is read later, by `getParams`, when the request body is built.
                    busca = client.getText().toString().trim();
                    clientes_autocompleteWBS();
                }
            }
        });

        // Picking a suggestion selects the same client in the spinner and returns to spinner mode.
        client.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                seleccionDesdeSpinner = false;
                // client_array and client_nombres are filled in step, so the index of the clicked
                // name in client_nombres maps to the id at the same index.
                position44 = client_array.get(client_nombres.indexOf(adapterView.getItemAtPosition(i)));
                guardarIDclient = position44;
                int positionToSet = 0;
                // Finds the spinner position of the picked id. If the full client list does not
                // contain it, the first client is selected.
                for (int ip = 0; ip < clientesid.size(); ip++) {
                    if (clientesid.get(ip).equals(position44)) {
                        positionToSet = ip;
                        break;
                    }
                }
                cliente.setSelection(positionToSet);
                guardarIDclient = position44;
                llbuscadorclientes.setVisibility(View.GONE);
                apartado.setVisibility(View.VISIBLE);
                cliente.setVisibility(View.VISIBLE);
                client.setText("");
            }
        });

        // Shows or hides the address fields. `datosServicio` reads the switch again, so
        // `switchservicio` is correct even if this listener never ran.
        tiposervicio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(tiposervicio.isChecked()){
                    switchservicio = 1;
                    domicilio.setVisibility(View.VISIBLE);
                    domicilioText.setVisibility(View.VISIBLE);
                    delegacion.setVisibility(View.VISIBLE);
                    delegacionText.setVisibility(View.VISIBLE);
                    cp.setVisibility(View.VISIBLE);
                    cpText.setVisibility(View.VISIBLE);
                }else{
                    switchservicio = 0;
                    domicilio.setVisibility(View.GONE);
                    domicilioText.setVisibility(View.GONE);
                    delegacion.setVisibility(View.GONE);
                    delegacionText.setVisibility(View.GONE);
                    cp.setVisibility(View.GONE);
                    cpText.setVisibility(View.GONE);
                }
            }
        });

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog without saving.
                getDialog().dismiss();
            }
        });

        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clientesid and clientesDescripcion are filled in the same order, so the spinner
                // position picks the id and the name of the same client. Saving is refused until
                // both lists are loaded.
                int posicion = cliente.getSelectedItemPosition();
                if (posicion < 0 || posicion >= clientesid.size() || posicion >= clientesDescripcion.size()) {
                    Toast.makeText(context, "Completa todos los campos requeridos", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The id and the name are taken from the same position, which the check above
                // keeps within both lists.
                clienteIDSeleccionado = clientesid.get(cliente.getSelectedItemPosition());
                NombreCliente = clientesDescripcion.get(cliente.getSelectedItemPosition());
                datosServicio();
            }
        });
        clientes_cotizaciones_WBS();
        builder.setView(view);
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    /**
     * Copies the form into the snapshot fields and saves only if `camposCompletos` passes. With
     * the switch off, the address fields are sent as empty strings, so hidden text is never
     * posted.
     */
    private void datosServicio() {
        IdServicio = idServicio.getText().toString();
        Estado = estado.getText().toString();

        Cliente = NombreCliente; // Usamos el nombre del cliente
        Fecha = fecha.getText().toString();
        Hora = hora.getText().toString();
        Servicio = servicio.getText().toString();
        if (tiposervicio.isChecked()) {
            switchservicio = 1;
            Domicilio = domicilio.getText().toString();
            Delegacion = delegacion.getText().toString();
            CP = cp.getText().toString();
        } else {
            switchservicio = 0;
            Domicilio = "";
            Delegacion = "";
            CP = "";
        }
        Contacto = contacto.getText().toString();

        if (camposCompletos()){
            RecibirDatosServicios();
        } else {
            Toast.makeText(context, "Completa todos los campos requeridos", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Contact is optional. The address, district and postal code are required only with the switch
     * on, so an empty address passes while the switch is off and is refused while it is on.
     */
    private boolean camposCompletos(){
        return !IdServicio.isEmpty() && !Cliente.isEmpty() && !Fecha.isEmpty() && !Hora.isEmpty() && !Servicio.isEmpty()
                && (!tiposervicio.isChecked() || (!Domicilio.isEmpty() && !Delegacion.isEmpty() && !CP.isEmpty()))
                && !Estado.isEmpty();
    }

    /**
     * Clears the inputs and resets the spinner to its first client. The service id and status
     * fields are only read here, so their text stays in the form.
     */
    private void Limpiar() {
        IdServicio = idServicio.getText().toString();
        Estado = estado.getText().toString();

        cliente.setSelection(0);
        client.setText("");
        fecha.setText("");
        hora.setText("");
        servicio.setText("");
        domicilio.setText("");
        delegacion.setText("");
        cp.setText("");
        contacto.setText("");
    }

    /**
     * Posts the search text and the database name, then rebuilds the suggestion list from the
     * "Clientes" array using its ID and Alias. A network error leaves the previous suggestions in
     * place.
     */
    private void clientes_autocompleteWBS() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://backend.example/wbsEmpresarial/clientes_autocomplete2.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("Clientes");
                            // Both lists are cleared together so their indexes stay aligned.
                            client_array.clear(); // Limpiar la lista antes de llenarla
                            client_nombres.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String id = jsonArray.getJSONObject(i).getString("ID");
                                String nombre = jsonArray.getJSONObject(i).getString("Alias");
                                client_array.add(id);
                                client_nombres.add(nombre);
                            }
                            // A new adapter is attached for each response, so the dropdown shows
                            // the latest result.
                            adaptadorClientes = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, client_nombres);
                            client.setAdapter(adaptadorClientes);
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }){
            protected Map<String, String>getParams(){
                Map<String, String> parametros= new HashMap<String, String>();
                parametros.put("cadena", busca);
                parametros.put("basedatos", basedatos);
                return parametros;
            }
        };
        // Each request allows 20 seconds, one retry and a backoff multiplier of 1.0.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
        request.add(stringRequest);
    }

    /**
     * The lists are cleared before the request is sent, so saving is refused until the response
     * fills them.
     */
    private void clientes_cotizaciones_WBS() {
        clientesid.clear();
        clientesDescripcion.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/wbsEmpresarial/clientes_cotizaciones2.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Throws if the response has no "estado" key, which goes to the catch and
                    // leaves the spinner without an adapter.
                    jsonObject.getString("estado");
                    JSONArray jsonArray = jsonObject.getJSONArray("Clientes");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String idCliente = jsonArray.getJSONObject(i).getString("ID");
                        String nombreCliente = jsonArray.getJSONObject(i).getString("Alias");
                        clientesid.add(idCliente);
                        clientesDescripcion.add(nombreCliente);
                    }

                    adaptadorSpinnerC = new ArrayAdapter<String>(context, R.layout.spinner_item_datos, clientesDescripcion);
                    cliente.setAdapter(adaptadorSpinnerC);
                } catch (JSONException e) {
                    e.printStackTrace();
                    cliente.setAdapter(null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the spinner loses its adapter, and saving stays blocked
                // because the lists are empty.
                cliente.setAdapter(null);
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("basedatos", basedatos);
                return parametros;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
        request.add(stringRequest);
    }

    /**
     * After the event is written, posts the snapshot fields. The reply's "Servicio" array decides
     * between rejecting a taken slot and completing the save.
     */
    private void RecibirDatosServicios() {
        // Primero, insertar el evento en el calendario
        UtilsCalendar utilsCalendar = UtilsCalendar.getInstance(context);
        // The calendar event is created before the server is asked. Its id is sent as idEvent, and
        // it is deleted again if the server reports the slot as taken or the request fails.
        long eventID = utilsCalendar.addEventToCalendar(Fecha, Hora, Servicio, NombreCliente, Domicilio, Delegacion, CP, Contacto, tiempo);

        // Ahora, realizar la solicitud al servidor
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/wbsEmpresarial/datos_agenda_servicios_diahora.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Surrounding whitespace is removed before parsing so it cannot break
                            // the JSON parser.
                            response = response.trim();
                            JSONObject jsonResponse = new JSONObject(response);
                            JSONArray jsonArray = jsonResponse.getJSONArray("Servicio");
                            serviciollenar.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String valor = jsonArray.getJSONObject(i).getString("Resultado");
                                serviciollenar.add(valor);
                            }

                            // `String.valueOf` on the list gives its bracketed form, for example
                            // "[a, b]", so the match holds only when the reply has exactly one
                            // result equal to "Fecha y Hora Ocupada". Any other reply counts as
                            // success.
                            respuesta = String.valueOf(serviciollenar);
                            if (respuesta.equals("[Fecha y Hora Ocupada]")) {
                                // Si la fecha y hora están ocupadas en el servidor, eliminar el evento del calendario
                                utilsCalendar.deleteEvent(eventID);
                                Toast.makeText(context, "Fecha y Hora Ocupada", Toast.LENGTH_SHORT).show();
                            } else {
                                // Si no hay conflictos, continuar
                                Toast.makeText(context, "Servicio Agregado Correctamente", Toast.LENGTH_SHORT).show();
                                // The form is cleared, the host is told to refresh, and only then
                                // is the dialog closed.
                                Limpiar();
                                listener.refrescar();
                                getDialog().dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that cannot be parsed is treated as a failure, and the
                            // calendar event is removed.
                            utilsCalendar.deleteEvent(eventID);
                            Toast.makeText(context, "No se pudo agregar el servicio", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        utilsCalendar.deleteEvent(eventID);
                        Toast.makeText(context, "No se pudo agregar el servicio", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("IdServicio", IdServicio);
                parametros.put("Cliente", NombreCliente);
                parametros.put("Fecha", Fecha);
                parametros.put("Hora", Hora);
                parametros.put("Servicio", Servicio);
                parametros.put("Domicilio", Domicilio);
                parametros.put("Delegacion", Delegacion);
                parametros.put("CP", CP);
                parametros.put("Contacto", Contacto);
                parametros.put("seleccionservicio", switchservicio+"");
                parametros.put("Estado", Estado);
                parametros.put("basedatos", basedatos);
                // The calendar event id goes to the server as a decimal string.
                parametros.put("idEvent", String.valueOf(eventID));
                return parametros;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
        request.add(stringRequest);
    }

    /**
     * Loads the minute step from the server's business settings. If the "Negocio" array has
     * several entries, the last one wins. A failed request or a bad reply leaves `tiempo` as it
     * was.
     */
    private void ObtenerTiempoAjustes() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/wbsEmpresarial/ObtenerTiempoAjustes.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("Negocio");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                // A missing or JSON-null "Tiempo" sets the step to 1, which keeps
                                // the picked minute as it is.
                                if (jsonObject2.isNull("Tiempo")) {
                                    tiempo = 1;
                                } else {
                                    // A value that is not numeric throws, which goes to the catch
                                    // and leaves the previous step.
                                    tiempo = jsonObject2.getInt("Tiempo");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> parametros = new HashMap<>();
                parametros.put("BaseDatos", basedatos);
                return parametros;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
        request.add(stringRequest);
    }


    /**
     * Reads `serviciollenar` as records of 9 entries, with the date at offset 2 and the time at
     * offset 3, and returns true when both match. The list size must be a multiple of 9, or `get`
     * throws on the last partial record.
     */
    private boolean verificarDisponibilidad(String nuevaFecha, String nuevaHora) {
        for (int i = 0; i < serviciollenar.size(); i += 9) {
            String fecha = serviciollenar.get(i + 2);
            String hora = serviciollenar.get(i + 3);

            if (fecha.equals(nuevaFecha) && hora.equals(nuevaHora)) {
                return true; // Fecha y hora ya ocupadas
            }
        }
        return false; // Fecha y hora disponibles
    }

    /**
     * `checkSelfPermission` returns 0 when a permission is granted. If any listed permission is
     * missing, all of them are requested together under the given code.
     */
    private void checkPermissions(int id, String... permissions) {
        boolean allowed = true;
        for (String permission : permissions)
            allowed &= ContextCompat.checkSelfPermission(context, permission) == 0;

        if (!allowed)
            ActivityCompat.requestPermissions(getActivity(), permissions, id);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Toast.makeText(context.getApplicationContext(), "Hola", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (request != null) {
            request.stop();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Logs the host's class name at error level each time the dialog is attached.
        Log.e("AgendaServiciosAdd", "Contexto recibido: " + context.getClass().getSimpleName());
        try {
            listener = (AgendaServiciosAddListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " debe implementar AgendaServiciosAddListener");
        }
    }

    /**
     * The host receives `refrescar` once for each service the server accepts.
     */
    public interface AgendaServiciosAddListener {
        void refrescar();
    }

}
