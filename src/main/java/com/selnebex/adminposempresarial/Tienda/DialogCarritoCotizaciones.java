/*
 * Saves the current cart as a quotation after the user picks a client, an optional subject, an
 * optional date and time, and the switch state. A spinner is filled from the server with quotation
 * clients. A search box sends each non-empty edit to an autocomplete service, and choosing a
 * suggestion selects the same client in the spinner and swaps back to it. The date button opens a
 * date picker and then a time picker, which write into calendarInicio and set fechaCambiada. When
 * the pay fragment holds a quotation id other than "0", the spinner-loading response shows the
 * switch, preselects that quotation's client and fills in its subject. Save sends all values to
 * the CarritoCotizacionesListener and closes the dialog.
 */
package com.selnebex.adminposempresarial.Tienda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogCarritoCotizaciones extends AppCompatDialogFragment {
    /**
     * Static, so every instance and other classes share it. clientes_cotizaciones_WBS clears and
     * refills it, and entry i is the ID for clientesDescripcion entry i and for spinner row i.
     */
    public static ArrayList<String> clientesid = new ArrayList<>();
    private final ArrayList<String> clientesDescripcion = new ArrayList<>();
    private final String basedatos;
    /**
     * client_array and client_nombres are parallel lists of autocomplete results: the ID at index
     * i belongs to the name at index i.
     */
    private final ArrayList<String> client_array = new ArrayList<>();
    private final ArrayList<String> client_nombres = new ArrayList<>();
    private AutoCompleteTextView client;
    private ArrayAdapter<String> adaptadorClientes;
    /**
     * Holds the latest trimmed search text and is sent as "cadena" by clientes_autocompleteWBS.
     */
    private String busca;
    private EditText ED_Asunto;
    private Activity activity;
    private CarritoCotizacionesListener listener;
    private Spinner clientes;
    private ArrayAdapter<String> adaptadorSpinnerC;
    /**
     * Set only when a suggestion is chosen; until then it is null.
     */
    private String clienteSeleccionadoId;
    private LinearLayout llbuscadorclientes, apartado, LLSwitch;
    private Button btnFechaInicio, cancelarFecha;
    /**
     * Turns true once a date and time have been picked. cancelarFecha resets it together with the
     * button text.
     */
    private boolean fechaCambiada = false;
    /**
     * Starts at the current moment and keeps the last picked value even after cancelarFecha, so
     * the pickers reopen on it.
     */
    private Calendar calendarInicio;
    /**
     * guardarIDclient always equals clienteSeleccionadoId after a suggestion is picked; cambiar2
     * uses it to restore the spinner row.
     */
    private String guardarIDclient, clienteIDSeleccionado;
    private Switch switch1;

    public DialogCarritoCotizaciones(String basedatos) {
        this.basedatos = basedatos;
    }

    /**
     * Required for the framework to recreate the fragment. The dialog then closes in onCreateDialog.
     */
    public DialogCarritoCotizaciones() {
        this(null);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A dialog that the system makes again (e.g. after a rotation) has lost what its caller
        // gave it, so it closes at once.
        if (savedInstanceState != null) dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_cotizaciones, null);
        builder.setView(view).setView(view).setTitle("Guardar Cotizacion");

        activity = getActivity();

        Button guardar = view.findViewById(R.id.guardar);
        llbuscadorclientes = view.findViewById(R.id.llbuscadorclientes);
        Button cambiar = view.findViewById(R.id.btns);
        Button cambiar2 = view.findViewById(R.id.btnb);
        switch1 = view.findViewById(R.id.switch1);
        LLSwitch = view.findViewById(R.id.LLSwitch);
        LLSwitch.setVisibility(View.GONE);
        apartado = view.findViewById(R.id.apartadoclientes);
        client = view.findViewById(R.id.clienteee);
        clientes = view.findViewById(R.id.clientes);
        // The spinner has no adapter yet; its rows arrive with the clientes_cotizaciones_WBS
        // response.
        clientes.setSelection(0);
        ED_Asunto = view.findViewById(R.id.ED_Asunto);
        btnFechaInicio = view.findViewById(R.id.FechaInicial);
        cancelarFecha = view.findViewById(R.id.cancelarFecha);

        calendarInicio = Calendar.getInstance();

        guardar.setOnClickListener(v -> {
            // With no rows, either before the response or after a failed load, the spinner reports
            // -1 (INVALID_POSITION), so save does nothing.
            if (clientes.getSelectedItemPosition() < 0) {
                return;
            }
            // The spinner position indexes both parallel lists, which were filled together from
            // the same JSON array.
            clienteIDSeleccionado = clientesid.get(clientes.getSelectedItemPosition());
            String cliente = clientesDescripcion.get(clientes.getSelectedItemPosition());

            // The date is the button text, so it is a real date only when fechaCambiada is true;
            // otherwise it is the label, such as "Usar fecha actual". trim() removes the padding
            // spaces that mostrarTimePickerDialog adds.
            listener.guardar(ED_Asunto.getText().toString(), clienteIDSeleccionado, cliente, fechaCambiada, btnFechaInicio.getText().toString().trim(), switch1.isChecked());

            dismiss();
        });

        // Resets only the flag and the label; calendarInicio keeps the last picked date and time.
        cancelarFecha.setOnClickListener(v -> {
            fechaCambiada = false;
            btnFechaInicio.setText("Usar fecha actual");
            cancelarFecha.setVisibility(View.GONE);
        });

        cambiar.setOnClickListener(v -> {
            llbuscadorclientes.setVisibility(View.VISIBLE);
            apartado.setVisibility(View.GONE);
            clientes.setVisibility(View.GONE);
        });

        btnFechaInicio.setOnClickListener(v -> {
            mostrarDatePickerDialog(calendarInicio);
            // The reset button appears as soon as the picker opens, before a date is confirmed.
            cancelarFecha.setVisibility(View.VISIBLE);
        });

        // Returns from search to the spinner. With no suggestion picked yet, guardarIDclient is
        // null, no ID equals it, and row 0 is selected.
        cambiar2.setOnClickListener(v -> {
            llbuscadorclientes.setVisibility(View.GONE);
            apartado.setVisibility(View.VISIBLE);
            clientes.setVisibility(View.VISIBLE);

            int position = -1; // Inicializar la variable position con -1
            for (int i = 0; i < clientesid.size(); i++) {
                if (clientesid.get(i).equals(guardarIDclient)) {
                    position = i;
                    break; // Terminar el bucle si se encuentra la posición
                }
            }

            // Asegurarse de que position es válida antes de usarla
            if (position != -1) {
                clientes.setSelection(position);
            } else {
                // Si no se encuentra
                clientes.setSelection(0);
            }

            guardarIDclient = clienteSeleccionadoId;

            // Clearing the box fires afterTextChanged with empty text, which sends no request.
            client.setText("");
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
                // Buscar clientes con el texto escrito
                if (s.length() != 0) {
                    busca = client.getText().toString().trim();
                    clientes_autocompleteWBS();
                }
            }
        });

        client.setOnItemClickListener((parent, view1, position, id) -> {
            // Manejar la selección del elemento aquí
            clienteSeleccionadoId = client_array.get(client_nombres.indexOf(parent.getItemAtPosition(position)));

            guardarIDclient = clienteSeleccionadoId;


            // The chosen client may not be among the quotation clients; in that case the spinner
            // falls back to row 0.
            int spinnerPosition = -1; // Inicializar la variable para la posición del Spinner con -1
            for (int i = 0; i < clientesid.size(); i++) {
                if (clientesid.get(i).equals(clienteSeleccionadoId)) {
                    spinnerPosition = i;
                    break; // Terminar el bucle si se encuentra la posición
                }
            }

            // Asegurarse de que spinnerPosition es válida antes de usarla
            if (spinnerPosition != -1) {
                clientes.setSelection(spinnerPosition);
            } else {
                // Si no se encuentra
                clientes.setSelection(0);
            }

            guardarIDclient = clienteSeleccionadoId;

            llbuscadorclientes.setVisibility(View.GONE);
            apartado.setVisibility(View.VISIBLE);
            clientes.setVisibility(View.VISIBLE);
            client.setText("");
        });

        // The client list is requested once each time the dialog is built.
        clientes_cotizaciones_WBS();

        return builder.create();
    }

    private void mostrarDatePickerDialog(final Calendar calendar) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                activity,
                (view, year, month, dayOfMonth) -> {
                    // The picker's month is zero-based, the same as Calendar.MONTH, so it is
                    // stored unchanged.
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    // fechaCambiada turns true only after a time is also set; dismissing the time
                    // picker leaves the new date in the calendar but the flag unchanged.
                    mostrarTimePickerDialog(calendar);
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.show();
    }

    private void mostrarTimePickerDialog(final Calendar calendar) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(
                activity,
                (view, hourOfDay, minute) -> {
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    fechaCambiada = true;
                    // Writes the same calendar object the picker received. The seconds are never
                    // set by the pickers, so they keep the value the calendar had when it was
                    // created. The text is padded with a space on each side, and the save handler
                    // trims it.
                    btnFechaInicio.setText(" " + formatCalendarToString(calendarInicio) + " ");
                },
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true
        );
        timePickerDialog.show();
    }

    private String formatCalendarToString(Calendar calendar) {
        // A fixed locale keeps ASCII digits whatever the device language, so the saved text is
        // always in yyyy/MM/dd HH:mm:ss form.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        return sdf.format(calendar.getTime());
    }

    // ===| Interfaz |===
    public interface CarritoCotizacionesListener {
        void guardar(String Alias, String idCliente, String Descripcion, boolean fechaCambiada, String fecha, boolean apartado);
    }

    public void setOnDialogInteractionListener(CarritoCotizacionesListener listener) {
        this.listener = listener;
    }

    // ===| WBS |===

    private void clientes_autocompleteWBS() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor.example/wbsEmpresarial/clientes_autocomplete2.php",
                response -> {
                    // Procesar la respuesta del servidor aquí

                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        JSONArray ja = jsonObject.getJSONArray("Clientes");

                        // The lists are cleared only after the Clientes array is read, so a
                        // response that is not valid JSON with that array leaves the previous
                        // suggestions in place.
                        client_array.clear(); // Limpia los datos existentes
                        client_nombres.clear(); // Limpia los datos existentes

                        for (int i = 0; i < ja.length(); i++) {
                            String ClienteID = ja.getJSONObject(i).getString("ID");
                            String ClienteNombre = ja.getJSONObject(i).getString("Alias");
                            client_array.add(ClienteID);
                            client_nombres.add(ClienteNombre);
                        }
                        // The adapter is rebuilt on each response so the dropdown shows the new
                        // list.
                        adaptadorClientes = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, client_nombres);
                        client.setAdapter(adaptadorClientes);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                }
        ) {
            @Nullable
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("cadena", busca);
                params.put("basedatos", basedatos);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    private void clientes_cotizaciones_WBS() {
        // Cleared before the request, so until the response arrives save finds no spinner row and
        // returns.
        clientesid.clear();
        clientesDescripcion.clear();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor.example/wbsEmpresarial/clientes_cotizaciones2.php",
                response -> {
                    // Procesar la respuesta del servidor aquí

                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        JSONArray ja = jsonObject.getJSONArray("Clientes");

                        for (int i = 0; i < ja.length(); i++) {
                            clientesid.add(ja.getJSONObject(i).getString("ID"));
                            clientesDescripcion.add(ja.getJSONObject(i).getString("Alias"));
                        }

                        adaptadorSpinnerC = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, clientesDescripcion);
                        // Row i of the spinner now matches index i of both parallel lists.
                        clientes.setAdapter(adaptadorSpinnerC);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A bad response empties the spinner, so save does nothing until the
                        // dialog is opened again.
                        clientes.setAdapter(null);
                    }

                    // Any value other than "0" shows the switch, preselects the stored client and
                    // fills in the stored subject. With the store closed there is no pay tab left.
                    if (ActivityTienda.fragment_pagar != null && !ActivityTienda.fragment_pagar.idcotizacionn.equals("0")) {
                        LLSwitch.setVisibility(View.VISIBLE);

                        int position = -1; // Inicializar la variable position con -1
                        for (int i = 0; i < clientesid.size(); i++) {
                            // Appending "" turns idCliente into a string so that it can be
                            // compared with the string IDs.
                            if (clientesid.get(i).equals(ActivityTienda.fragment_pagar.idCliente + "")) {
                                position = i;
                                break; // Terminar el bucle si se encuentra la posición
                            }
                        }

                        // Asegurarse de que position es válida antes de usarla
                        if (position != -1) {
                            clientes.setSelection(position);
                        } else {
                            // Si no se encuentra
                            clientes.setSelection(0);
                        }

                        ED_Asunto.setText(ActivityTienda.fragment_pagar.Asunto);

                    } else {
                        LLSwitch.setVisibility(View.GONE);
                    }

                },
                error -> {
                    // Si sale mal
                    clientes.setAdapter(null);
                }
        ) {
            @Nullable
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Only the database name is sent; the server decides which clients appear.
                params.put("basedatos", basedatos);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
}
