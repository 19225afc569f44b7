/*
 * Drives a form for booking a service appointment for a client, using a remote backend chosen by
 * the database name taken from Agenda. On creation it wires the date and time pickers, the client
 * search box and the address switch, then requests the client list that fills the spinner. Saving
 * uses the spinner position to pick the client id and alias, copies every field into static
 * strings, checks the required ones and posts them. The server's "Resultado" entries then decide
 * between a busy-slot toast and a success toast followed by a form reset. All network calls share
 * one Volley queue, which is stopped when the view is destroyed.
 */
package com.selnebex.adminposempresarial.Agenda;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selnebex.adminposempresarial.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in fields so that the anonymous listeners and Volley callbacks below can read
 * and write it.
 */
public class AgendaServicios extends Fragment {
    Context context;
    String busca, basedatos;
    /**
     * These lists are static, so every instance of this fragment shares them. clientesid holds
     * server ids at the same indexes as clientesDescripcion, so one spinner position yields both
     * the id and the alias. serviciollenar holds the "Resultado" strings of the last save.
     */
    public static ArrayList<String> clientesid = new ArrayList<>();
    public static ArrayList<String> serviciollenar = new ArrayList<>();
    private ArrayAdapter<String> adaptadorSpinnerC;
    private DatePickerDialog dpd;
    private Calendar c1;
    private AutoCompleteTextView client;
    /**
     * Minute interval used to round picked times, filled by ObtenerTiempoAjustes; 0 turns rounding
     * off.
     */
    public static int  tiempo;
    private LinearLayout llbuscadorclientes,apartado;
    Button btnhome,buscar,eliminar;
    Button guardar,cancelar;
    static Spinner cliente;
    ArrayAdapter<String> adaptadorClientes;
    /**
     * Snapshot of the form made by datosServicio; the save request's getParams reads these fields
     * when Volley builds the body.
     */
    public static String IdServicio, Estado, Cliente, Fecha, Hora, Servicio, Domicilio, Delegacion, CP, Contacto;
    static EditText idServicio, estado, servicio,fecha,hora,domicilio,delegacion,cp,contacto;
    Switch tiposervicio, localdomicilio;
    /**
     * Sent as "seleccionservicio": 1 when the address switch is on and 0 when it is off.
     */
    int switchservicio=0;
    String clienteIDSeleccionado,NombreCliente;
    /**
     * guardarIDclient and position44 hold the server id of the last client picked from the search
     * list; the close button of the search box uses them to restore the spinner.
     */
    private String guardarIDclient;
    private String position44;
    boolean seleccionDesdeSpinner = true;
    RequestQueue request;
    String respuesta;
    private ArrayList<String> clientesDescripcion = new ArrayList<>();
    private ArrayList<String> client_array = new ArrayList<>();
    private ArrayList<String> client_nombres = new ArrayList<>();
    ArrayList<ModeloAgenda> modeloagenda= new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_agenda_servicios, container, false);
        // Must be set before any request is queued, because every getParams sends it.
        basedatos = Agenda.basedatos;
        idServicio = view.findViewById(R.id.idservicio); estado = view.findViewById(R.id.estado); servicio = view.findViewById(R.id.servicio);
        tiposervicio = view.findViewById(R.id.domiciliolocal); fecha = view.findViewById(R.id.fechaservicio); hora = view.findViewById(R.id.horaservicio);
        cliente = view.findViewById(R.id.clientes); buscar = view.findViewById(R.id.btns); apartado = view.findViewById(R.id.apartadoclientes);
        llbuscadorclientes  = view.findViewById(R.id.llbuscadorclientes); client = view.findViewById(R.id.clienteee);eliminar = view.findViewById(R.id.btnb);
        domicilio = view.findViewById(R.id.domicilio); delegacion = view.findViewById(R.id.delegacion);cp = view.findViewById(R.id.cp); contacto = view.findViewById(R.id.contacto);
        cancelar = view.findViewById(R.id.cancelar_registro_servicio);
        guardar = view.findViewById(R.id.guardar_registro_servicio);
        context = getActivity().getApplicationContext();
        request = Volley.newRequestQueue(getContext());
        fecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Disabled while the dialog is open so a second tap cannot open another
                    // picker; both onDateSet and the dismiss listener enable it again.
                    fecha.setEnabled(false);
                    // Obtener Fecha Actual
                    c1 = Calendar.getInstance();
                    int day = c1.get(Calendar.DAY_OF_MONTH);
                    int month = c1.get(Calendar.MONTH);
                    int year = c1.get(Calendar.YEAR);

                    // Lanzar Ventana
                    dpd = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int yeara, int montha, int dayb) {
                            // Builds a yyyyMMdd string with no separators. DatePicker months start
                            // at 0, hence the +1, so month index 0 and day 7 give the year
                            // followed by "0107".
                            fecha.setText(twoDigits(yeara) + "" + twoDigits(montha + 1) + "" + twoDigits(dayb));
                            fecha.setEnabled(true);
                        }

                        // Pads only single-digit values, so a four-digit year passes through
                        // unchanged.
                        private String twoDigits(int n) {
                            return (n <= 9) ? ("0" + n) : String.valueOf(n);
                        }
                    }, year, month, day);

                    dpd.setOnDismissListener(dialog -> fecha.setEnabled(true));
                    dpd.show();
                } catch (Exception ex) {
                }
            }
        });
        hora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Calendar time = Calendar.getInstance();
                    int hour = time.get(Calendar.HOUR_OF_DAY);
                    int minute = time.get(Calendar.MINUTE);
                    // The dialog opens at the current time in 24-hour mode, which the final true
                    // argument selects.
                    TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                            // The settings request runs asynchronously, so the rounding below uses
                            // the tiempo already held from an earlier response. A new value only
                            // affects later picks.
                            ObtenerTiempoAjustes();
                            // Aquí verificamos si los minutos llegan a 60, entonces lo llevamos a la siguiente hora
                            if (minute == 60) {
                                hour += 1;
                                minute = 0;
                            }
                            // Redondear los minutos al intervalo configurado
                            int roundedMinute = tiempo > 0 ? Math.round((float) minute / tiempo) * tiempo : minute;

                            // A rounded 60 rolls over to the next hour, so 10:53 with tiempo 15
                            // becomes 11:00. At hour 23 it instead steps back one interval, so
                            // 23:53 becomes 23:45 and the time never passes midnight.
                            if (roundedMinute == 60) {
                                if (hour == 23) {
                                    roundedMinute = 60 - tiempo;
                                } else {
                                    hour += 1;
                                    roundedMinute = 0;
                                }
                            }
                            // Zero-padded HH:mm, so hour 9 and minute 5 give "09:05".
                            String formattedTime = String.format(Locale.getDefault(), "%02d:%02d", hour, roundedMinute);
                            hora.setText(formattedTime);
                        }
                    }, hour, minute, true);

                    timePickerDialog.setTitle("Select Time");
                    timePickerDialog.show();
                } catch (Exception e) {
                }
            }
        });
        buscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the spinner area with the search box; the spinner keeps its current
                // selection while hidden.
                llbuscadorclientes.setVisibility(view.VISIBLE);apartado.setVisibility(view.GONE);cliente.setVisibility(view.GONE);seleccionDesdeSpinner = false;
            }
        });
        eliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llbuscadorclientes.setVisibility(view.GONE);apartado.setVisibility(view.VISIBLE);cliente.setVisibility(view.VISIBLE);
                // getSelectedItemPosition returns -1 when the spinner has no items; the check
                // below turns that into a selection of index 0.
                int ZPosition = cliente.getSelectedItemPosition();
                // Restores the spinner to the last chosen client. If guardarIDclient is not found,
                // ZPosition keeps the current spinner selection.
                for (int i = 0; i < clientesid.size(); i++) {
                    if (clientesid.get(i).equals(guardarIDclient)) {
                        ZPosition = i;
                        break;
                    }
                }
                // If guardarIDclient was found, ZPosition is its index in clientesid. Otherwise it
                // is the previous selection, or -1 on an empty spinner, which falls back to 0.
                if (ZPosition != -1) {
                    cliente.setSelection(ZPosition);
                } else {
                    cliente.setSelection(0);
                }
                guardarIDclient = position44;
                // Clearing the box fires afterTextChanged with length 0, which sends no search
                // request.
                client.setText("");
            }
        });
        client.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Every non-empty edit sends a search request; empty text is skipped.
                if (editable.length() != 0) {
                    // getParams reads busca only when Volley builds the request body, so a request
                    // queued earlier can carry text typed later.
                    busca = client.getText().toString().trim();
                    clientes_autocompleteWBS();
                }
            }
        });
        client.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                seleccionDesdeSpinner = false;
                // position indexes client_array, which the search response fills at the same
                // indexes as client_nombres shown in the list.
                position44 = client_array.get(position);
                guardarIDclient = position44;
                // ZPosition starts at 0, so an id missing from clientesid selects the first
                // spinner entry.
                int ZPosition = 0;
                for (int i = 0; i < clientesid.size(); i++) {
                    if (clientesid.get(i).equals(position44)) {
                        ZPosition = i;
                        break;
                    }
                }
                if (ZPosition != -1) {
                    cliente.setSelection(ZPosition);
                } else {
                    cliente.setSelection(0);
                }
                guardarIDclient = position44;
                llbuscadorclientes.setVisibility(view.GONE);apartado.setVisibility(view.VISIBLE);cliente.setVisibility(view.VISIBLE);
                client.setText("");
            }
        });
        tiposervicio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // switchservicio follows the switch here. datosServicio sets it again at save
                // time, so the value sent always matches the switch.
                if(tiposervicio.isChecked()){
                    switchservicio = 1;
                    domicilio.setVisibility(View.VISIBLE); delegacion.setVisibility(View.VISIBLE); cp.setVisibility(View.VISIBLE);
                }else{
                    switchservicio = 0;
                    domicilio.setVisibility(View.GONE); delegacion.setVisibility(View.GONE); cp.setVisibility(View.GONE);
                }
            }
        });
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is -1 when the spinner has no items. Checking it against both lists
                // keeps the two get calls below in range.
                int posicion = cliente.getSelectedItemPosition();
                // Sin cliente seleccionado no hay datos que enviar
                if (posicion < 0 || posicion >= clientesid.size() || posicion >= clientesDescripcion.size()) {
                    Toast.makeText(getActivity(), "Completa todos los campos requeridos", Toast.LENGTH_SHORT).show();
                    return;
                }
                clienteIDSeleccionado = clientesid.get(posicion);
                NombreCliente = clientesDescripcion.get(posicion);
                datosServicio();
            }
        });
        clientes_cotizaciones_WBS();
        return view;
    }
    /**
     * Copies the form into the static fields. When the switch is off, the three address fields are
     * sent as empty strings, so the server still receives every key.
     */
    private void datosServicio(){
        IdServicio = idServicio.getText().toString(); Estado = estado.getText().toString(); Cliente = NombreCliente;  Fecha = fecha.getText().toString();   Hora = hora.getText().toString();   Servicio = servicio.getText().toString();
        if(tiposervicio.isChecked()){
            switchservicio=1;
            Domicilio = domicilio.getText().toString();   Delegacion = delegacion.getText().toString();   CP = cp.getText().toString();
        }else{
            switchservicio=0;
            Domicilio = "";   Delegacion = "";   CP = "";
        }
        Contacto = contacto.getText().toString();
        // The save request is sent only when the required fields are filled.
        if (camposCompletos()) {
            RecibirDatosServicios();
        } else {
            Toast.makeText(getActivity(), "Completa todos los campos requeridos", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Contacto is optional, and Domicilio, Delegacion and CP are required only when the address
     * switch is on. Every other field must be non-empty; Cliente is the alias taken from the
     * spinner.
     */
    private boolean camposCompletos() {
        return !IdServicio.isEmpty() && !Cliente.isEmpty() && !Fecha.isEmpty() && !Hora.isEmpty() && !Servicio.isEmpty()
                && (!tiposervicio.isChecked() || (!Domicilio.isEmpty() && !Delegacion.isEmpty() && !CP.isEmpty())) && !Estado.isEmpty();
    }
    /**
     * Clears the other inputs and moves the spinner back to its first client. The id and state
     * inputs keep their text and are only read back into IdServicio and Estado, and the address
     * switch keeps its position.
     */
    private void Limpiar(){
        IdServicio = idServicio.getText().toString(); Estado = estado.getText().toString(); cliente.setSelection(0); client.setText(""); fecha.setText(""); hora.setText("");
        servicio.setText(""); domicilio.setText(""); delegacion.setText(""); cp.setText(""); contacto.setText("");
    }
    /**
     * Searches for clients matching busca. Each response replaces the suggestion lists and the
     * adapter, so the last response to arrive wins.
     */
    private void clientes_autocompleteWBS() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.agenda-backend.example/wbsEmpresarial/clientes_autocomplete2.php", response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Clientes");
                // Both lists are cleared together so that id and alias stay at the same index.
                client_array.clear(); client_nombres.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String id = jsonArray.getJSONObject(i).getString("ID");
                    String nombre = jsonArray.getJSONObject(i).getString("Alias");
                    client_array.add(id);client_nombres.add(nombre);
                }
                adaptadorClientes = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, client_nombres);
                client.setAdapter(adaptadorClientes);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        },
                error -> {
                }) {
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> parametros = new HashMap<>();
                parametros.put("cadena", busca); parametros.put("basedatos", basedatos);
                return parametros;
            }
        };
        // Sets a 20-second timeout with one retry. Volley grows the timeout by the multiplier 1 on
        // retry, so the second attempt waits 40 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1));
        request.add(stringRequest);
    }
    /**
     * Loads the full client list for the spinner; it is called once, from onCreateView.
     */
    private void clientes_cotizaciones_WBS() {
        // Cleared before the request is sent, so the lists stay empty until the response arrives,
        // and Save reports missing fields in the meantime.
        clientesid.clear();
        clientesDescripcion.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.agenda-backend.example/wbsEmpresarial/clientes_cotizaciones2.php", response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // getString throws JSONException when "estado" is missing, so such a response
                // falls into the catch and leaves the spinner without an adapter.
                jsonObject.getString("estado");
                JSONArray jsonArray = jsonObject.getJSONArray("Clientes");
                for (int i = 0; i < jsonArray.length(); i++) {
                    clientesid.add(jsonArray.getJSONObject(i).getString("ID"));
                    clientesDescripcion.add(jsonArray.getJSONObject(i).getString("Alias"));
                }
                // The adapter wraps clientesDescripcion itself, so spinner positions stay aligned
                // with clientesid.
                adaptadorSpinnerC = new ArrayAdapter<String>(getContext(), R.layout.spinner_item_datos, clientesDescripcion);
                cliente.setAdapter(adaptadorSpinnerC);
            } catch (JSONException e) {
                e.printStackTrace();
                cliente.setAdapter(null);
            }
        },
                error -> {
                    // On a network failure the spinner is left without items, so Save stops at its
                    // position check.
                    cliente.setAdapter(null);
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", basedatos);
                return parametros;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,1, 1));
        request.add(stringRequest);
    }

    /**
     * Posts the staged form and flattens the reply's "Servicio" array into serviciollenar.
     */
    private void RecibirDatosServicios() {
        StringRequest stringRequest2 = new StringRequest(Request.Method.POST, "https://api.agenda-backend.example/wbsEmpresarial/datos_agenda_servicios_diahora.php", response -> {
            try {
                String responseTrimmed = response.trim();
                JSONObject jsonObject = new JSONObject(responseTrimmed);
                JSONArray jsonArray = jsonObject.getJSONArray("Servicio");
                serviciollenar.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    serviciollenar.add(jsonArray.getJSONObject(i).getString("Resultado"));
                }
                // String.valueOf on the list gives the "[a, b]" form. The busy check therefore
                // matches only when the reply holds exactly one "Resultado" equal to "Fecha y Hora
                // Ocupada"; any other reply that parses is treated as a success.
                respuesta = String.valueOf(serviciollenar);
                if (respuesta.equals("[Fecha y Hora Ocupada]")) {
                    Toast.makeText(getActivity(), "Fecha y Hora Ocupada", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Servicio Agregado Correctamente", Toast.LENGTH_SHORT).show();
                    // The form is reset only after a confirmed save, so a busy slot keeps the
                    // entered data for trying another date or time.
                    Limpiar();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, "No se pudo guardar el servicio", Toast.LENGTH_SHORT).show();
            }
        },
                error -> {
                    Toast.makeText(context, "No se pudo guardar el servicio", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> parametros = new HashMap<>();
                // The client is sent by its alias under "Cliente", not by the id held in
                // clienteIDSeleccionado.
                parametros.put("IdServicio", IdServicio); parametros.put("Cliente", NombreCliente); parametros.put("Fecha", Fecha); parametros.put("Hora", Hora);
                parametros.put("Servicio", Servicio); parametros.put("Domicilio", Domicilio); parametros.put("Delegacion", Delegacion); parametros.put("CP", CP);
                parametros.put("Contacto", Contacto);parametros.put("seleccionservicio", String.valueOf(switchservicio)); parametros.put("Estado", Estado); parametros.put("basedatos", basedatos);
                return parametros;
            }
        };
        stringRequest2.setRetryPolicy(new DefaultRetryPolicy(20000,1,1));
        request.add(stringRequest2);
    }
    /**
     * Fetches the appointment interval that onTimeSet uses for rounding.
     */
    private void ObtenerTiempoAjustes() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.agenda-backend.example/wbsEmpresarial/ObtenerTiempoAjustes.php", response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Negocio");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // Each array element overwrites tiempo, so the last one wins. A null "Tiempo"
                    // sets 0, which leaves minutes unrounded, and an empty array leaves tiempo
                    // unchanged.
                    tiempo = object.isNull("Tiempo") ? 0 : object.getInt("Tiempo");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        },
                error -> {
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                // This request sends the database name under "BaseDatos", unlike the lowercase key
                // used by the other requests.
                parametros.put("BaseDatos", basedatos);
                return parametros;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1));
        request.add(stringRequest);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (request != null) {
            // Stopping the queue halts its dispatchers, so queued requests are not processed once
            // the view is gone.
            request.stop();
        }
    }
    /**
     * Returns true when some 9-entry record in serviciollenar has the given date at offset 2 and
     * the given time at offset 3. An empty list returns false.
     */
    private boolean verificarDisponibilidad(String fechaSeleccionada, String horaSeleccionada) {
        // Recorre serviciollenar en bloques de 9 y compara las posiciones 2 y 3 con la fecha y hora dadas
        for (int i = 0; i < serviciollenar.size(); i += 9) {
            // Assumes the list length is a multiple of 9, so that offsets 2 and 3 exist in every
            // block.
            String fechaOcupada = serviciollenar.get(i + 2);
            String horaOcupada = serviciollenar.get(i + 3);

            if (fechaOcupada.equals(fechaSeleccionada) && horaOcupada.equals(horaSeleccionada)) {
                // Ya existe un servicio en la fecha y hora seleccionadas
                return true;
            }
        }
        return false;
    }

}
