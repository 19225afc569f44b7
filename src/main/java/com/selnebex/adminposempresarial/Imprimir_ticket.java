/*
 * Lists sales tickets from a web service, filtered by client, by a date range or by folio, and
 * lets the user print a ticket, render it as a PDF, open its detail screen, download its invoice
 * files or start invoicing it. onCreate loads the clients with Volley, and that response starts
 * ObtenerWebService step "1" for the company data, whose completion chains step "5" to fill the
 * list. A ticket's popup menu runs step "2" for products, which chains step "3" for totals. Only
 * then do GenerarTicket2 or GenerarTicket3 read the shared lists empresa, ventas and prueba,
 * together with the row at listaPosicion.
 */
package com.selnebex.adminposempresarial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.Adptadorticket;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosticket;
import com.selnebex.adminposempresarial.Facturacion.Facturar;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.DownloadManagerSingleton;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;
import com.google.android.material.snackbar.Snackbar;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.pdf.BaseFont;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also acts as the click listener of the ticket adapter; onNoteClick receives the
 * tapped row position and the view the popup menu anchors to.
 */
public class Imprimir_ticket extends AppCompatActivity implements Adptadorticket.OnNoteListener {

    //..VARIABLES GLOBABLES ..\\

    private static Calendar savedCalendarInicio;
    private static Calendar savedCalendarFin;

    //..CAMPOS PARA OBTENER LOS DATOS..\\

    private  final String IP = "https://api.pos-demo.example/wbsEmpresarial", GET_EMPRESA = IP + "/datos_empresas.php", GET_Ventas= IP + "/Ventas_ticket.php", GET_CUENTAS2 = IP + "/select_cuentas3.php";

    //.. ARRAYLIST ..\\
    //CREACION DE LAS LISTAS, UNA SEGUN LA NECESIDAD DE DATOS, YA SEA PARA NOMBRE DE CLIENTES, O PARA VENTAS ETC..
    private final ArrayList<String> empresa = new ArrayList<>();
    /**
     * Rebuilt by step "2" with three entries per product (quantity, description, and amount cut to
     * two decimals) and passed whole to the printer driver's 56 mm or 80 mm product formatter.
     */
    private ArrayList<String> ventas;
    /**
     * Rebuilt by step "3" with nine entries per row: Importe, Descripcion, Descuento, IVA, IEPS,
     * Subtotal, Usuario, Pagado and Observaciones. The ticket builders read indices 0 to 8, the
     * fields of the first row, so the total is index 0, the discount 2, the seller 6 and the
     * received amount 7.
     */
    private ArrayList<String> prueba;
    /**
     * Rows bound to adaptert. consultaFechas and BuscarTicketsFolio fill it directly inside their
     * Volley responses, while step "5" fills it on the UI thread from its own background list.
     */
    private final ArrayList<datosticket> listadatos = new ArrayList<>();
    /**
     * Index into listadatos of the ticket whose popup menu was opened. The ticket builders and the
     * invoice menu items read the row at this index when the asynchronous answers arrive, so a
     * reload of the list in between makes it point into the new rows.
     */
    private int listaPosicion;

    /**
     * Parallel to clientesid. Index 0 holds the "all clients" entry added in onCreate and the
     * server clients follow, so a spinner position maps straight to the id sent as cliente.
     */
    private final ArrayList<String> clientesDescripcion = new ArrayList<>();
    private final ArrayList<String> clientesid = new ArrayList<>();
    //.. LISTAS PARA CLIENTES ..\\
    private final ArrayList<String> client_array = new ArrayList<>();
    private final ArrayList<String> client_nombres = new ArrayList<>();

    //.. ARRAYAdaptadorES ..\\
    private ArrayAdapter<String> adaptadorSpinnerC; // <=== MUESTRA LOS CLIENTES

    /**
     * Created once in onCreate over listadatos. The loaders attach it to the RecyclerView only
     * when results exist and detach it with setAdapter(null) otherwise.
     */
    private Adptadorticket adaptert;
    private final Bitmap qr = null;

    // ..Atributos..\\
    private TextView ContadorTickets;
        private Activity activity;

    //  --Buttons para las funciones--\\
    private Button btnb;
    private Button btnhome;
    /**
     * Read from the "BanderaFormatoTicket" preference in onCreate and again in each ticket
     * builder. True selects the wide layout and a 110 mm PDF base width; false selects the narrow
     * layout and 80 mm.
     */
    private boolean auxformatoticket;
    /**
     * Received from the launching intent. The values "1" and "7" keep every ticket of a response;
     * any other value keeps only the tickets whose Usuario equals usuario.
     */
    private String permiso;
    /**
     * Id picked in the autocomplete list; guardarIDclient keeps the id that the eliminar button
     * tries to select again in the spinner.
     */
    private String idClienteSeleccionado;  // Variable para almacenar el ID seleccionado
    private SwipeRefreshLayout swip;
    /**
     * Folio of the ticket under the open popup menu, used in the step "2" and step "3" queries and
     * in the PDF file name.
     */
    private String folio = "";
    //  ..Text views..\\
    private TextView titulo;

    //.. Datos que nos mandan desde el MAIN..\\
    private String basedatos;
    private String usuario;
    /**
     * True while the title is shown and the search field is hidden. The btns handler clears it on
     * the first tap and btnb sets it back.
     */
    private Boolean Clic = true;

    //  ..Strings..\\

    private String leyendaTicket = "";

    //  ..Editex..\\
    private EditText txtBuscar;

    //  ..PickerDialog..\\

    private Button fechai, fechaf;
    /**
     * Calendars edited in place by the pickers: c1 holds the start and c2 the end of the range
     * shown on fechai and fechaf.
     */
    private Calendar c1, c2;

    //  ..Otros..\\
    private ObtenerWebService hiloconexion;
    private RecyclerView lvDispositivos;
    private AutoCompleteTextView cliente;
    private ArrayAdapter<String> adaptador;
    private LinearLayout apartadoClientes; // Define apartadoClientes en la clase
    /**
     * Set by the popup menu before step "2". When step "3" ends, true sends GenerarTicket2 to the
     * printer driver and false renders GenerarTicket3 as a PDF.
     */
    private boolean FormatoTicket = false;
    private String guardarIDclient;
    private Spinner clientes;

    private LinearLayout buscadorclientes;
    /**
     * Autocomplete query, read by getParams when Volley builds the request body.
     */
    private String busca;
    /**
     * Overwritten while a ticket's payment methods are scanned: it is reset to 0 on every entry
     * and set by the method code on "OK" entries, so the ticket keeps the value of the last entry
     * visited. Methods 11 then 14 give 1; if an "Error" entry is the last one visited, the value
     * is 0.
     */
    private int colorPago;


    /**
     * Builds the screen and wires every listener, then calls ObtenerClientes, which starts the
     * load chain of company data and tickets. The launching intent must carry the extras
     * basedatos, usuario and permiso, which every request and the permission filter use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imprimir);
        ImageButton btnToggleClientes = findViewById(R.id.btnToggleClientes);
        apartadoClientes = findViewById(R.id.apartadoclientes);
        ContadorTickets = findViewById(R.id.ContadorTickets);
        ContadorTickets.setText("0");
        // Collapses or expands the client filter section and swaps the arrow icon to match.
        btnToggleClientes.setOnClickListener(v -> {
            if (apartadoClientes.getVisibility() == View.VISIBLE) {
                apartadoClientes.setVisibility(View.GONE);
                btnToggleClientes.setImageResource(R.drawable.ic_arrow_down);
            } else {
                apartadoClientes.setVisibility(View.VISIBLE);
                btnToggleClientes.setImageResource(R.drawable.ic_arrow_up);
            }
        });

        activity = this;
        titulo = findViewById(R.id.tv_titulo);

        basedatos = getIntent().getExtras().getString("basedatos");
        usuario = getIntent().getExtras().getString("usuario");
        permiso =getIntent().getExtras().getString("permiso");
        Toolbar toolbar = findViewById(R.id.toolbar);
        btnb = findViewById(R.id.btnb);
        Button btns = findViewById(R.id.btns);
        txtBuscar = findViewById(R.id.txt_buscar);
        clientes = findViewById(R.id.clientes);
        btnhome = findViewById(R.id.btnhomeimprimir);
        swip = findViewById(R.id.refrescartickets);
        setSupportActionBar(toolbar);
        SharedPreferences sharedPref = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        leyendaTicket = sharedPref.getString("LT_text", "");

        // The "all clients" entry goes first, before ObtenerClientes appends the server clients,
        // so spinner position 0 maps to id "-1".
        clientesid.add("-1");
        clientesDescripcion.add("Todos los clientes");
        auxformatoticket = sharedPref.getBoolean("BanderaFormatoTicket",false);
        Button consultar = findViewById(R.id.consultar);
        fechai = findViewById(R.id.FechaInicial);
        fechaf = findViewById(R.id.FechaFinal);


        // Inicializar Calendar instances con fecha y hora almacenada o actual
        if (savedCalendarInicio != null) {
            c1 = (Calendar) savedCalendarInicio.clone();
            fechai.setText(formatCalendarToString(c1));
        } else {
            c1 = Calendar.getInstance();
        }

        if (savedCalendarFin != null) {
            c2 = (Calendar) savedCalendarFin.clone();
            fechaf.setText(formatCalendarToString(c2));
        } else {
            c2 = Calendar.getInstance();
        }
        lvDispositivos = findViewById(R.id.lvDispositivos);//1
        // A span count of one makes the grid a single-column list.
        lvDispositivos.setLayoutManager(new GridLayoutManager(getApplication(), 1));//1
        adaptert = new Adptadorticket(activity, listadatos, this);//1
        buscadorclientes = findViewById(R.id.buscadorclientes);
        Button buscar = findViewById(R.id.buscar);
        Button eliminar = findViewById(R.id.eliminar);
        cliente = findViewById(R.id.cliente);
        // Configurar el Listener para el SwipeRefreshLayout
        swip.setOnRefreshListener(() -> {
            DialogUtils.showProgressDialog(activity, "Cargando","Espera por favor...");
            hiloconexion = new ObtenerWebService();
            hiloconexion.execute(GET_CUENTAS2 + "?basedatos=" + basedatos + "&cliente=" + clientesid.get(Math.max(0, clientes.getSelectedItemPosition())), "5");

        });
        // Each selection reloads the ticket list through step "5" with the chosen client id. The
        // setSelection calls in eliminar and in the autocomplete click also arrive here when they
        // change the position.
        clientes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Aquí sabes qué elemento fue seleccionado
                DialogUtils.showProgressDialog(activity, "Cargando","Espera por favor...");
                hiloconexion  = new ObtenerWebService();
                hiloconexion.execute(GET_CUENTAS2 + "?basedatos=" + basedatos + "&cliente=" + clientesid.get(clientes.getSelectedItemPosition()), "5");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Caso en el que ninguna opción fue seleccionada
                DialogUtils.showProgressDialog(activity, "Cargando","Espera por favor...");
                hiloconexion  = new ObtenerWebService();
                hiloconexion.execute(GET_CUENTAS2 + "?basedatos=" + basedatos + "&cliente=" + clientesid.get(clientes.getSelectedItemPosition()), "5");
            }
        });
        btnhome.setOnClickListener(view -> {
            finish();
        });

        // creamos y preparamos nuestros botones para listener con textchanged, aqui basicamente ejecutamos nuestra
        // logica del WebService
        txtBuscar.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) // ejecutar metodo a presionar un boton
            {

                if (txtBuscar.length() == 0) // caso donde se deja en blanco un campo (cuando esta vacio)
                {
                    Snackbar.make(v, "*Los campos no pueden estar vacios", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    txtBuscar.requestFocus();
                } else { // caso donde si buscamos en el webservice y si hay conexion

                    DialogUtils.showProgressDialog(activity, "Cargando","Espera por favor...");
                    BuscarTicketsFolio();

                }

                handled = true;
            }
            return handled;
        });
        // The first tap swaps the title and home button for the search field and close button.
        // Later taps search, like the keyboard action, until btnb resets Clic.
        btns.setOnClickListener(v -> {

            if (Clic) {

                titulo.setVisibility(View.GONE);
                btnhome.setVisibility(View.GONE);
                txtBuscar.setVisibility(View.VISIBLE);
                btnb.setVisibility(View.VISIBLE);
                Clic = false;

            } else {
                // caso donde se deja en blanco un campo (cuando esta vacio)

                if (txtBuscar.length() == 0) {
                    Snackbar.make(v, "*Los campos no pueden estar vacios", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    txtBuscar.requestFocus();
                } else { // caso donde si buscamos en el webservice y si hay conexion

                    DialogUtils.showProgressDialog(activity, "Cargando","Espera por favor...");
                    BuscarTicketsFolio();

                }
            }

        });
        // Closing the search clears the text and restores the title bar, so the next btns tap
        // opens the field again instead of searching.
        btnb.setOnClickListener(v -> {
            txtBuscar.setText("");

            titulo.setVisibility(View.VISIBLE);
            btnhome.setVisibility(View.VISIBLE);
            txtBuscar.setVisibility(View.GONE);
            btnb.setVisibility(View.GONE);
            Clic = true;

        });

        // Each button edits its own calendar. The flag tells the time picker which button to
        // update and which static to save into.
        fechai.setOnClickListener(v -> {
            mostrarDatePickerDialog(c1, true);
        });

        fechaf.setOnClickListener(v -> {
            mostrarDatePickerDialog(c2, false);
        });

        // Both buttons must show a picked date. Removing the slashes turns the "yyyy/MM/dd HH:mm"
        // text into "yyyyMMdd HH:mm", and trim drops the padding spaces the time picker adds,
        // before consultaFechas posts the two values.
        consultar.setOnClickListener(v -> {
            if (fechai.getText().toString().trim().equals("Seleccione una fecha") || fechaf.getText().toString().trim().equals("Seleccione una fecha")) {
                Toast.makeText(activity, "Seleccione una fecha", Toast.LENGTH_SHORT).show();
            } else {
                consultaFechas(fechai.getText().toString().trim().replace("/", ""), fechaf.getText().toString().trim().replace("/", ""));
            }
        });
        // Shows the autocomplete search and hides the spinner section while the user types a
        // client.
        buscar.setOnClickListener(view -> {
            buscadorclientes.setVisibility(View.VISIBLE);

            apartadoClientes.setVisibility(View.GONE);
            clientes.setVisibility(View.GONE);
        });
        // Closes the search and restores the spinner, selecting the client whose id is in
        // guardarIDclient, or position 0 when that id is not found (a null id included).
        // guardarIDclient then takes idClienteSeleccionado.
        eliminar.setOnClickListener(view -> {
            buscadorclientes.setVisibility(View.GONE);

            apartadoClientes.setVisibility(View.VISIBLE);
            clientes.setVisibility(View.VISIBLE);
            int posicionEncontrada = -1;
            for (int i = 0; i < clientesid.size(); i++) {
                if (clientesid.get(i).equals(guardarIDclient)) {
                    posicionEncontrada = i;
                    break;
                }
            }
            clientes.setSelection(posicionEncontrada != -1 ? posicionEncontrada : 0);
            guardarIDclient = idClienteSeleccionado;
            cliente.setText("");

        });
        // Each non-empty edit stores the trimmed text in busca and posts a new autocomplete
        // request; whichever response arrives last sets the suggestions.
        cliente.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() != 0) {
                    busca = (cliente.getText().toString().trim());
                    ObtenerClientesAutoComplete();
                }
            }
        });
        // The tapped alias is mapped back to its id with indexOf over client_nombres, so when two
        // clients share an alias the first one's id is taken. The matching spinner position, or 0
        // when the id is not among the spinner clients, is then selected, which lets the spinner
        // listener reload the tickets.
        cliente.setOnItemClickListener((parent, view, position, id) -> {
            idClienteSeleccionado = (client_array.get(client_nombres.indexOf((String) cliente.getAdapter().getItem(position))));
            guardarIDclient = idClienteSeleccionado;
            int posicionEncontrada = -1;
            for (int i = 0; i < clientesid.size(); i++) {
                if (clientesid.get(i).equals(idClienteSeleccionado)) {
                    posicionEncontrada = i;
                    break;
                }
            }
            clientes.setSelection(posicionEncontrada != -1 ? posicionEncontrada : 0);
            guardarIDclient = idClienteSeleccionado;
            buscadorclientes.setVisibility(View.GONE);

            apartadoClientes.setVisibility(View.VISIBLE);
            clientes.setVisibility(View.VISIBLE);
            cliente.setText("");
        });
        ObtenerClientes();
    }

    /**
     * Uses the pattern "yyyy/MM/dd HH:mm" with Locale.US so the digits stay ASCII; consultar
     * strips the slashes from this same text.
     */
    private String formatCalendarToString(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
        return format.format(calendar.getTime());
    }

    /**
     * Date first, then time. The date callback writes year, month and day into the passed calendar
     * (c1 or c2 itself, not a copy) and opens the time picker, which finishes the update.
     */
    private void mostrarDatePickerDialog(Calendar calendar, boolean isInicio) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, (view, year1, month1, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year1);
            calendar.set(Calendar.MONTH, month1);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            mostrarTimePickerDialog(calendar, isInicio);
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * 24-hour picker. On confirm it sets hour and minute, writes c1 or c2 to its button with a
     * space on each side, and saves a clone into the matching static so the range survives a new
     * instance.
     */
    private void mostrarTimePickerDialog(Calendar calendar, boolean isInicio) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity, (view, hourOfDay, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);

            if (isInicio) {
                fechai.setText(" " + formatCalendarToString(c1) + " ");
            } else {
                fechaf.setText(" " + formatCalendarToString(c2) + " ");
            }

            // Guardar la fecha y hora seleccionada para futuras referencias
            if (isInicio) {
                savedCalendarInicio = (Calendar) calendar.clone();
            } else {
                savedCalendarFin = (Calendar) calendar.clone();
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        timePickerDialog.show();
    }

    /**
     * Pads single digits with a leading zero: 7 gives "07" and 12 gives "12".
     */
    public String twoDigits(int n) {
        return (n <= 9) ? ("0" + n) : String.valueOf(n);
    }
    /**
     * POSTs basedatos, appends each client's ID and Alias to the spinner lists, and replaces the
     * spinner adapter. It is called once, from onCreate, so appending to lists that already hold
     * the "all clients" entry does not repeat clients. On a network error only the dialog is
     * dismissed and no ticket load starts.
     */
    private void ObtenerClientes() {
        DialogUtils.showProgressDialog(activity, "Cargando","Espera por favor...");
        String URLConsulta = "https://api.pos-demo.example/wbsEmpresarial/clientes_cotizaciones_post.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLConsulta,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // Obtener el array de clientes del objeto JSON
                        JSONArray categoriasArray = jsonObject.getJSONArray("Clientes");

                        // Parsear el array de clientes y agregar los ID y Alias a las listas

                        for (int i = 0; i < categoriasArray.length(); i++) {
                            JSONObject categoriaObjeto = categoriasArray.getJSONObject(i);
                            String alias = categoriaObjeto.getString("Alias");
                            String ID = categoriaObjeto.getString("ID");
                            clientesid.add(ID);
                            clientesDescripcion.add(alias);
                        }

                        // Actualizar el adaptador del Spinner
                        adaptadorSpinnerC = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, clientesDescripcion);
                        clientes.setAdapter(adaptadorSpinnerC);
                        DialogUtils.dismissProgressDialog(activity);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Step "1" is started inside the response, so the company data and then the
                    // ticket load come after the client lists are filled; it starts even when the
                    // JSON failed to parse.
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_EMPRESA + "?basedatos=" + basedatos, "1");
                }, error -> {
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, "Ops, ocurrio un error", Toast.LENGTH_SHORT).show();
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();

                parametros.put("basedatos", basedatos);
                
                return parametros;
            }
        };


        // Agregar la solicitud a la cola de Volley
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
    /**
     * POSTs busca as cadena together with basedatos. A response clears and refills the id and
     * alias lists and sets a fresh adapter on the field; a network error is ignored, leaving the
     * previous suggestions.
     */
    private void ObtenerClientesAutoComplete() {
        // Crear la solicitud POST con Volley
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.pos-demo.example/wbsEmpresarial/clientes_autocomplete2.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // Obtener el array de clientes del objeto JSON
                        JSONArray categoriasArray = jsonObject.getJSONArray("Clientes");

                        // Limpiar las listas existentes de clientes
                        client_array.clear();
                        client_nombres.clear();

                        // Parsear la respuesta JSON y agregar los clientes a las listas
                        for (int i = 0; i < categoriasArray.length(); i++) {
                            String id = categoriasArray.getJSONObject(i).getString("ID");
                            String nombre = categoriasArray.getJSONObject(i).getString("Alias");
                            client_array.add(id);
                            client_nombres.add(nombre);
                        }

                        // Actualizar el adaptador del autocompletado
                        adaptador = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, client_nombres);

                        cliente.setAdapter(adaptador);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "Error al conectarse con la BD", Toast.LENGTH_SHORT).show();
                    }
                }, error -> {

        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("cadena", busca);
                parametros.put("basedatos",basedatos);

                return parametros;
            }
        };


        // Agregar la solicitud a la cola de Volley
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
    /**
     * Records the tapped row's folio and position, which the later asynchronous steps read, and
     * opens a popup menu anchored to the row view. Rows whose Factura is "1" inflate
     * menu_imprimir2 and the others menu_imprimir; the handler below covers the items of both.
     */
    @Override
    public void onNoteClick(int position, View v) {

        folio = listadatos.get(position).getFolio();
        listaPosicion = position;
        PopupMenu popup = new PopupMenu(this, v);
        // Inflate the menu from xml
        if (listadatos.get(position).getFactura().equals("1")) {
            popup.getMenuInflater().inflate(R.menu.menu_imprimir2, popup.getMenu());
        } else {
            popup.getMenuInflater().inflate(R.menu.menu_imprimir, popup.getMenu());
        }

        // Setup menu item selection
        popup.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.Imprimir_menu) {
                // Print and details both fetch the products through step "2"; FormatoTicket
                // decides at step "3" whether the result is printed or shown as a PDF.
                FormatoTicket = true;
                new ObtenerWebService().execute(GET_Ventas + "?Folio=" + folio + "&basedatos=" + basedatos, "2");
                return true;
            } else if (itemId == R.id.Detalles_menu) {
                FormatoTicket = false;
                new ObtenerWebService().execute(GET_Ventas + "?Folio=" + folio + "&basedatos=" + basedatos, "2");
                return true;
            } else if (itemId == R.id.Ver_menu) {
                // the ticket on screen (DetallesImprimirTicket), with what the list already has of it
                Intent intent = new Intent(activity, DetallesImprimirTicket.class);
                intent.putExtra("basedatos", basedatos);
                intent.putExtra("folio", folio);
                intent.putExtra("fecha", listadatos.get(position).getFecha());
                intent.putExtra("Forma_Pago", listadatos.get(position).getForma_Pago());
                intent.putExtra("Metodos_Pago", listadatos.get(position).getMetodoPago());
                intent.putExtra("cliente", listadatos.get(position).getCliente());
                startActivity(intent);
                return true;
            } else if (itemId == R.id.Imprimir_Factura_menu) {
                // Uses the row's Factura_Folio to look up the stamped invoice and download its
                // files.
                ObtenerTicketsTimbres(listadatos.get(listaPosicion).getFactura_Folio());
                return true;
            } else if (itemId == R.id.Facturar_menu) {
                // Finds the client id by matching the row's client alias against the spinner
                // descriptions; with no match, "0" is passed on as the id.
                int idS = -1;
                for (int i = 0; i < clientesDescripcion.size(); i++) {
                    if (clientesDescripcion.get(i).equals(listadatos.get(listaPosicion).getCliente())) {
                        idS = i; // Asignar el contador a idS cuando se encuentra el elemento
                        break; // Salir del bucle ya que se encontró el elemento
                    }
                }
                mostrarAlertDialog(listadatos.get(listaPosicion).getFolio(), idS != -1 ? clientesid.get(idS)  : "0");
                return true;
            }
            return false;
        });

        // Hacer visible el menú
        popup.show();
    }
    /**
     * Asks for confirmation and, on yes, opens Facturar with basedatos, the ticket folio, the
     * client id and an empty usuario. Any exception while starting it is printed and the screen
     * stays as it is.
     */
    private void mostrarAlertDialog(String Folio, String id_cliente) {
        // Crear un objeto AlertDialog.Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Establecer el mensaje, el botón positivo y el botón negativo
        builder.setMessage("¿Desea Facturar?")
                .setPositiveButton("Sí", (dialog, which) -> {
                    try {
                        Intent intent = new Intent(activity, Facturar.class);

                        // paso de parametro osea pase de informacion
                        intent.putExtra("usuario", "");
                        intent.putExtra("basedatos", basedatos);
                        intent.putExtra("ticket", Folio);
                        intent.putExtra("clienteid", id_cliente);
                        startActivity(intent);
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                })
                .setNegativeButton("No", (dialog, which) -> {
                    // Sin acciones al seleccionar No
                });

        // Crear y mostrar el AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * POSTs the invoice folio as foliotimbre and downloads the invoice's PDF and XML through
     * DownloadManagerSingleton. With several rows in "Ticket" the last row's values win, since
     * each iteration overwrites them, and null fields become empty strings. A network error is
     * ignored.
     */
    private void ObtenerTicketsTimbres(String Factura_Folio) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.pos-demo.example/wbsEmpresarial/ObtenerTicketsTimbres.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // Obtener el array de tickets del objeto JSON
                        JSONArray categoriasArray = jsonObject.getJSONArray("Ticket");

                        // Declarar variables fuera del bucle
                        String serie = "";
                        String folio = "";
                        String fecha = "";
                        String Empresa = "";
                        String nombreFinal="";
                        // Parsear el array y manejar valores nulos
                        for (int i = 0; i < categoriasArray.length(); i++) {
                            JSONObject categoriaObjeto = categoriasArray.getJSONObject(i);
                            serie = categoriaObjeto.isNull("Serie") ? "" : categoriaObjeto.getString("Serie");
                            folio = categoriaObjeto.isNull("Folio") ? "" : categoriaObjeto.getString("Folio");
                            // Extraer fecha completa
                            fecha = categoriaObjeto.isNull("Fecha") ? "" : categoriaObjeto.getJSONObject("Fecha").getString("date");
                            // Manejar el caso donde "NombreReceptor" también podría ser null
                            Empresa = categoriaObjeto.isNull("NombreReceptor") ? "" : categoriaObjeto.getString("NombreReceptor");
                        }

                        // The server file name is basedatos, serie and folio joined with hyphens,
                        // shared by the PDF and the XML.
                        String nombre = basedatos + "-" + serie + "-" + folio;

                        // DateFormat.parse reads from the start and ignores trailing text, so
                        // fractional seconds after "yyyy-MM-dd HH:mm:ss" do not stop it. An empty
                        // or unparsable date leaves date null, and the title then carries no date.
                        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        Date date = null; // Inicialización

                        try {
                            date = inputFormat.parse(fecha);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The title is the receiver name, a space, and the date with the time
                        // written HH-mm, so it holds no colons.
                        String Empresanombre = Empresa + (date != null ? " " + new SimpleDateFormat("yyyy-MM-dd HH-mm", Locale.US).format(date) : "");
                        // Double quotes are stripped from the title before it reaches the download
                        // manager.
                        nombreFinal= limpiarcomillas(Empresanombre);
                        // Download PDF file
                        DownloadManagerSingleton.getInstance(activity).downloadFile("https://facturas.pos-demo.example/Facturas_Clientes/Facturas_Clientes_AW_Negocios/" + nombre + ".pdf", "Facturas", nombreFinal, true);
                        //Download XML file
                        DownloadManagerSingleton.getInstance(activity).downloadFile("https://facturas.pos-demo.example/Facturas_Clientes/Facturas_Clientes_AW_Negocios/" + nombre + ".xml", "Facturas", nombreFinal, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("foliotimbre", Factura_Folio);


                return parametros;
            }
        };


        // Agregar la solicitud a la cola de Volley
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Queries the tickets between two instants for the spinner client. The list is cleared and the
     * adapter notified before the request, so stale rows disappear while waiting. Each row's
     * payment form, methods and date go into a datosticket under the permission filter; then the
     * counter is updated and the adapter attached, or, with no rows, detached with a "No hay
     * resultados" toast.
     */
    public void consultaFechas(String inicial, String end) {
        DialogUtils.showProgressDialog(activity, "Cargando","Espera por favor...");

        String IPServidor = "https://api.pos-demo.example/wbsEmpresarial/select_cuentas_fechas3.php";

        listadatos.clear();
        adaptert.notifyDataSetChanged();
        StringRequest postRequest = new StringRequest(Request.Method.POST, IPServidor,
                response -> {
                    // response
                    try {
                        //una vez comprobado la conexion sin problemas o no null, se ejecura el JSONObject y con
                        //la variable JsonArray agregamos los datos correspondiente a nuestro width y string

                        JSONObject jsonObject = new JSONObject(response);

                        JSONArray jsonArray = jsonObject.getJSONArray("Folio");

                        listadatos.clear();
                        datosticket ticketDatos;

                        JSONArray mC;
                        String metodosTexto,formaPago = "";
                        NumberFormat formatter = NumberFormat.getNumberInstance();
                        formatter.setMinimumFractionDigits(2);

                        //recorremos todo nuestro "for" mientras i< jsonArry obteniendo nuestra informacion para nuestro nuevo list view
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // formaPago lives outside the loop, so a row whose Forma_Pago is
                            // neither "10" nor "11" keeps the previous row's value: "10" then "12"
                            // gives "Credito" twice. Before any match the value is "".
                            if (jsonArray.getJSONObject(i).getString("Forma_Pago").equals("10")) {
                                formaPago = "Credito";
                            }
                            if (jsonArray.getJSONObject(i).getString("Forma_Pago").equals("11")) {
                                formaPago = "Contado";
                            }

                             // The do-while visits entry 0 before checking the length, so an empty
                             // Metodos array makes getJSONObject(0) throw JSONException, which
                             // lands in the catch and ends the whole parse. The scan stops after
                             // an entry whose Mensaje is "Error", or at the end of the array.
                             mC=jsonArray.getJSONObject(i).getJSONArray("Metodos");
                             metodosTexto="";
                            int j = 0;
                            String Mensaje;
                            do{
                                Mensaje = mC.getJSONObject(j).getString("Mensaje");
                                colorPago = 0;
                                    if(Mensaje.equals("OK")){
                                        if (j > 0) {
                                            metodosTexto+=", ";
                                        }
                                        // Method codes map to labels and colorPago values, and any
                                        // unlisted code is labelled "Propina" with 7. A
                                        // non-numeric code throws NumberFormatException, which the
                                        // JSONException catch does not handle.
                                        switch (Integer.parseInt(mC.getJSONObject(j).getString("Metodo_Pago"))) {
                                            case 11 -> {
                                                metodosTexto += "Efectivo";
                                                colorPago = 3;
                                            }
                                            case 12 -> {
                                                metodosTexto += "Transaccion bancaria";
                                                colorPago = 4;
                                            }
                                            case 13 ->{
                                                metodosTexto += "Cheques";
                                                colorPago = 5;
                                            }
                                            case 14 -> {
                                                metodosTexto += "Tarjeta de debito";
                                                colorPago = 1;
                                            }
                                            case 15 -> {
                                                metodosTexto += "Tarjeta de credito";
                                                colorPago = 2;
                                            }
                                            case 20 ->  {
                                                metodosTexto += "Cuentas por cobrar";
                                                colorPago = 8;
                                            }
                                            case 99 ->  {
                                                metodosTexto += "Otros";
                                                colorPago = 6;
                                            }
                                            default -> {
                                                metodosTexto += "Propina";
                                                colorPago = 7;
                                            }
                                        }
                                        // The amount follows the label with at least two decimals.
                                        // Methods 11 with "150.5" and 14 with "49.5" give
                                        // "Efectivo: 150.50, Tarjeta de debito: 49.50" under a
                                        // locale that uses a dot decimal separator.
                                        metodosTexto +=":" + " " + formatter.format(Double.parseDouble(mC.getJSONObject(j).getString("Importe")));
                                    }

                                j++;
                            }while(!Mensaje.equals("Error")&&j<mC.length());


                            // Splitting on the dot drops the fractional seconds, so partes[0] is
                            // the "yyyy-MM-dd HH:mm:ss" part that the ticket builders later cut to
                            // 19 characters.
                            String[] partes = jsonArray.getJSONObject(i).getJSONObject("Fecha").getString("date").split("\\.");

                            if (partes.length != 0) {
                                // Permission "1" or "7" keeps every row; for any other permission,
                                // only rows whose Usuario matches the logged user are kept.
                                if(permiso.equals("1")||permiso.equals("7")){
                                    ticketDatos = new datosticket(partes[0],jsonArray.getJSONObject(i).getString("Cuenta"),
                                            jsonArray.getJSONObject(i).getString("Alias"),
                                            jsonArray.getJSONObject(i).getString("Factura"),
                                            jsonArray.getJSONObject(i).getString("Factura_Folio"),formaPago,
                                            jsonArray.getJSONObject(i).getString("Usuario"),metodosTexto,colorPago+"",jsonArray.getJSONObject(i).optString("Observaciones",""));

                                    listadatos.add(ticketDatos);
                                }else{
                                    if(usuario.equals(jsonArray.getJSONObject(i).getString("Usuario"))){
                                        ticketDatos = new datosticket(partes[0],jsonArray.getJSONObject(i).getString("Cuenta"),
                                                jsonArray.getJSONObject(i).getString("Alias"),
                                                jsonArray.getJSONObject(i).getString("Factura"),
                                                jsonArray.getJSONObject(i).getString("Factura_Folio"),formaPago,
                                                jsonArray.getJSONObject(i).getString("Usuario"),metodosTexto,colorPago+"",jsonArray.getJSONObject(i).optString("Observaciones",""));

                                        listadatos.add(ticketDatos);
                                    }
                                }
                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show();
                        DialogUtils.dismissProgressDialog(activity);

                    }
                    // Reached both on success and after a parse failure, so the counter and the
                    // adapter reflect whatever rows were added before any exception.
                    DialogUtils.dismissProgressDialog(activity);
                    // Actualizar barra con el número total de tickets

                    ContadorTickets.setText(listadatos.size()+"");

                    if (listadatos.isEmpty()) {
                        lvDispositivos.setAdapter(null);
                        Toast.makeText(activity, "No hay resultados", Toast.LENGTH_SHORT).show();
                    } else {
                        // Stops the swipe indicator only when results arrive.
                        swip.setRefreshing(false);
                        lvDispositivos.setAdapter(adaptert);
                    }
                },
                error -> {
                    DialogUtils.dismissProgressDialog(activity);
                    lvDispositivos.setAdapter(null);
                    Toast.makeText(activity, "Ops, ocurrio un error", Toast.LENGTH_SHORT).show();
                    Log.d("Error.Response", String.valueOf(error));
                    System.out.println("Error.Response, " + String.valueOf(error));
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("inicial", inicial);
                params.put("final", end);
                params.put("basedatos", basedatos);
                // Same Math.max guard as the refresh: with no spinner selection it sends "-1", the
                // "all clients" id.
                params.put("cliente", clientesid.get(Math.max(0, clientes.getSelectedItemPosition())));

                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(postRequest);
    }

    /**
     * Runs one GET per instance on a background thread, chosen by the step code in params[1], and
     * acts on the UI thread in onPostExecute. aux records the outcome: 1, 2, 3 or 5 for the step
     * that succeeded, 10 for a JSON error in step "5", and 0 for any other failure or an unknown
     * code. Steps chain: "1" starts "5" and "2" starts "3".
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * Written in doInBackground and read in onPostExecute to pick the next action; 0 falls
         * through to the error branch.
         */
        int aux =0;
        // the tickets read in the background; the shown list takes them on the UI thread when the answer comes
        private final ArrayList<datosticket> leidos = new ArrayList<>();
        protected void onPreExecute() {
            super.onPreExecute();

        }

        //Trabajando en segundo plano; params[1] indica la consulta que se realiza al WebService.
        protected String doInBackground(String... params) {
            // params[0] is the full URL and params[1] the step code. Each step reads the body line
            // by line into one string, dropping the line breaks, parses the named array and stores
            // it in a field; a non-200 status leaves aux at 0. The return value is the empty
            // string, and the results travel through fields.
            String cadena = params[0];
            URL url;//url de donde tomaremos el WebService
            HttpURLConnection urlConnection = null;

            switch(params[1]){
                case "1": //Caso 1 (configuraciones), donde buscara los datos completos de la empresa
                    try {
                        //iniciamos los valores de URL y de la conexion, estableciendo los campos de ip y php de la conexion
                        url = new URL(cadena);
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                        //variable para guardar en caso de haber algun error dandonos esta informacion.
                        int statusCode = urlConnection.getResponseCode();
                        String line;
                        StringBuilder result = new StringBuilder();//usamos el metodo de string buffer para generar un string dinámico

                        //comprobamos si el url toma cdatos (si funciona o falla la conexion al WS), según sea el caso entramos al proceso IF al tener estado 200
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            //creacion de buffering de nuestros datos, info en forma de JSON de nuestro archive PHP.
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new BufferedInputStream(urlConnection.getInputStream())));
                            while ((line = bufferedReader.readLine()) != null) {//mientras la linea sea diferente de nulo guadamos dentro de result.append nuestros string Json
                                result.append(line);
                            }
                            bufferedReader.close();
                            //mandamos los datos de nuestro Json a una variable string
                            String response = result.toString();

                            //le mandamos al JSONObjet el tipo
                            JSONObject respuestaJSON = new JSONObject(response);

                            //y le pasamos el array que le pertenece (Los array se generan dentro de nuestro JsonObject)
                            JSONArray alertas = respuestaJSON.getJSONArray("Empresa");

                            // Cleared first, so a repeated load replaces the company fields
                            // instead of adding five more.
                            empresa.clear();
                            for(int i=0;i<alertas.length();i++) {
                                empresa.add(alertas.getJSONObject(i).getString("RFC"));
                                empresa.add(alertas.getJSONObject(i).getString("RazonSocial"));
                                empresa.add(alertas.getJSONObject(i).getString("Representante"));
                                empresa.add(alertas.getJSONObject(i).getString("Telefono"));
                                empresa.add(alertas.getJSONObject(i).getString("Domicilio"));
                            }
                            // aux is set only after the whole array has been parsed. A JSON error
                            // partway leaves it at 0, and onPostExecute reports an error even
                            // though empresa may already hold the rows read before the error.
                            aux=1;
                        }

                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Disconnecting in finally releases the connection both on success and on
                        // failure.
                        if (urlConnection != null) urlConnection.disconnect();
                    }
                    break;
                case "2":
                    try {

                        //iniciamos los valores de URL y de la conexion, estableciendo los campos de ip y php de la conexion
                        url = new URL(cadena);
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                        //variable para guardar en caso de haber algun error dandonos esta informacion.
                        int statusCode = urlConnection.getResponseCode();
                        String line;
                        StringBuilder result = new StringBuilder();//usamos el metodo de string buffer para generar un string dinámico

                        //comprobamos si el url toma cdatos (si funciona o falla la conexion al WS), según sea el caso entramos al proceso IF al tener estado 200
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            //creacion de buffering de nuestros datos, info en forma de JSON de nuestro archive PHP.
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new BufferedInputStream(urlConnection.getInputStream())));
                            while ((line = bufferedReader.readLine()) != null) {//mientras la linea sea diferente de nulo guadamos dentro de result.append nuestros string Json
                                result.append(line);
                            }
                            bufferedReader.close();
                            //mandamos los datos de nuestro Json a una variable string
                            String response = result.toString();

                            //le mandamos al JSONObjet el tipo
                            JSONObject respuestaJSON = new JSONObject(response);

                            //y le pasamos el array que le pertenece (Los array se generan dentro de nuestro JsonObject)
                            JSONArray alertas = respuestaJSON.getJSONArray("Cuenta");

                            // A new list on every load; each product adds three entries, in the
                            // order the printer formatter reads them.
                            ventas = new ArrayList<>();
                            for(int i=0;i<alertas.length();i++) {
                                ventas.add(alertas.getJSONObject(i).getString("Cantidad"));
                                ventas.add(alertas.getJSONObject(i).getString("Descripcion"));
                                String cant = alertas.getJSONObject(i).getString("Importe");
                                // Cuts the amount to two decimals without rounding: "123.4567" has
                                // its dot at index 3, so substring(0, 6) gives "123.45".
                                int indexPunto = cant.indexOf(".");

                                ventas.add(cant.substring(0, indexPunto+3));
                            }
                            aux=2;
                        }

                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (urlConnection != null) urlConnection.disconnect();
                    }

                    break;
                case "3":
                    try {
                        //iniciamos los valores de URL y de la conexion, estableciendo los campos de ip y php de la conexion
                        url = new URL(cadena);
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                        //variable para guardar en caso de haber algun error dandonos esta informacion.
                        int statusCode = urlConnection.getResponseCode();
                        String line;
                        StringBuilder result = new StringBuilder();//usamos el metodo de string buffer para generar un string dinámico

                        //comprobamos si el url toma cdatos (si funciona o falla la conexion al WS), según sea el caso entramos al proceso IF al tener estado 200
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            //creacion de buffering de nuestros datos, info en forma de JSON de nuestro archive PHP.
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new BufferedInputStream(urlConnection.getInputStream())));
                            while ((line = bufferedReader.readLine()) != null) {//mientras la linea sea diferente de nulo guadamos dentro de result.append nuestros string Json
                                result.append(line);
                            }
                            bufferedReader.close();
                            //mandamos los datos de nuestro Json a una variable string
                            String response = result.toString();

                            //le mandamos al JSONObjet el tipo
                            JSONObject respuestaJSON = new JSONObject(response);

                            //y le pasamos el array que le pertenece (Los array se generan dentro de nuestro JsonObject)
                            JSONArray alertas = respuestaJSON.getJSONArray("Importe");

                            // A new list on every load; each row adds its nine values in the order
                            // the ticket builders index them.
                            prueba = new ArrayList<>();
                            for(int i=0;i<alertas.length();i++) {

                                String imp = alertas.getJSONObject(i).getString("Importe");
                                int indexPunto = imp.indexOf(".");
                                prueba.add(imp.substring(0, indexPunto+3));

                                prueba.add(alertas.getJSONObject(i).getString("Descripcion") );

                                String Descuento = alertas.getJSONObject(i).getString("Descuento");
                                 indexPunto = Descuento.indexOf(".");
                                prueba.add(Descuento.substring(0, indexPunto+3));


                                String Ivab = alertas.getJSONObject(i).getString("IVA");
                                 indexPunto = Ivab.indexOf(".");
                                prueba.add(Ivab.substring(0, indexPunto+3));



                                String IEPS = alertas.getJSONObject(i).getString("IEPS");
                                indexPunto = IEPS.indexOf(".");
                                prueba.add(IEPS.substring(0, indexPunto+3));



                                String Subtotal = alertas.getJSONObject(i).getString("Subtotal");
                                indexPunto = Subtotal.indexOf(".");
                                prueba.add(Subtotal.substring(0, indexPunto+3));


                                prueba.add(alertas.getJSONObject(i).getString("Usuario"));
                                prueba.add(alertas.getJSONObject(i).getString("Pagado"));
                                prueba.add(alertas.getJSONObject(i).optString("Observaciones",""));


                            }
                            aux=3;
                        }

                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (urlConnection != null) urlConnection.disconnect();
                    }break;

                default:
                    // Only code 5 runs the block. The if governs just the try, so any other code
                    // reaches break with aux still 0.
                    if(Integer.parseInt(params[1]) == 5)
                    try {
                        url = new URL(cadena);
                        urlConnection =  (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestProperty("User-Agent","Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                        //variable para guardar en caso de haber algun error dandonos esta informacion.

                        int statusCode = urlConnection.getResponseCode();
                        String line;
                        StringBuilder result = new StringBuilder();//usamos el metodo de string buffer para generar un string dinámico

                        //comprobamos si el url toma cdatos (si funciona o falla la conexion al WS), según sea el caso entramos al proceso IF al tener estado 200
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            //creacion de buffering de nuestros datos, info en forma de JSON de nuestro archive PHP.
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new BufferedInputStream(urlConnection.getInputStream())));
                            while ((line = bufferedReader.readLine()) != null) {//mientras la linea sea diferente de nulo guadamos dentro de result.append nuestros string Json
                                result.append(line);
                            }
                            bufferedReader.close();
                            //mandamos los datos de nuestro Json a una variable string
                            String response = result.toString();
                            //le mandamos al JSONObjet el tipo
                            JSONObject respuestaJSON = new JSONObject (response);

                            //y le pasamos el array que le pertenece (Los array se generan dentro de nuestro JsonObject)
                            JSONArray alertas = respuestaJSON.getJSONArray("Folio");

                            // Background results go to leidos, not listadatos, so the shown list
                            // is not touched off the UI thread; onPostExecute copies them over.
                            leidos.clear();
                            datosticket ticketDatos;

                            String metodosTexto,formaPago = "";
                            NumberFormat formatter = NumberFormat.getNumberInstance();
                            formatter.setMinimumFractionDigits(2);


                            //recorremos todo nuestro "for" mientras i< jsonArry obteniendo nuestra informacion para nuestro nuevo list view
                            for(int i=0;i<alertas.length();i++) {
                                if(alertas.getJSONObject(i).getString("Forma_Pago").equals("10")){
                                    formaPago = "Credito";
                                }
                                if(alertas.getJSONObject(i).getString("Forma_Pago").equals("11")){
                                    formaPago = "Contado";
                                }
                                JSONArray mC=alertas.getJSONObject(i).getJSONArray("Metodos");
                                metodosTexto="";
                                int j = 0;
                                String Mensaje;
                                do{
                                    Mensaje = mC.getJSONObject(j).getString("Mensaje");
                                    colorPago = 0;
                                    if(Mensaje.equals("OK")){
                                        if (j > 0) {
                                            metodosTexto+=", ";
                                        }
                                        switch (Integer.parseInt(mC.getJSONObject(j).getString("Metodo_Pago"))) {
                                            case 11 -> {
                                                metodosTexto += "Efectivo";
                                                colorPago = 3;
                                            }
                                            case 12 -> {
                                                metodosTexto += "Transaccion bancaria";
                                                colorPago = 4;
                                            }
                                            case 13 ->{
                                                metodosTexto += "Cheques";
                                                colorPago = 5;
                                            }
                                            case 14 -> {
                                                metodosTexto += "Tarjeta de debito";
                                                colorPago = 1;
                                            }
                                            case 15 -> {
                                                metodosTexto += "Tarjeta de credito";
                                                colorPago = 2;
                                            }
                                            case 20 ->  {
                                                metodosTexto += "Cuentas por cobrar";
                                                colorPago = 8;
                                            }
                                            case 99 ->  {
                                                metodosTexto += "Otros";
                                                colorPago = 6;
                                            }
                                            default -> {
                                                metodosTexto += "Propina";
                                                colorPago = 7;
                                            }
                                        }
                                        metodosTexto +=":" + " " + formatter.format(Double.parseDouble(mC.getJSONObject(j).getString("Importe")));
                                    }

                                    j++;
                                }while(!Mensaje.equals("Error")&&j<mC.length());

                                String[] partes = alertas.getJSONObject(i).getJSONObject("Fecha").getString("date").split("\\.");

                                if (partes.length != 0) {
                                    if (permiso.equals("1") || permiso.equals("7")) {
                                        // Null JSON fields become empty strings here, so a missing
                                        // Cuenta, Alias, Factura, Factura_Folio or Usuario does
                                        // not stop the load.
                                        ticketDatos = new datosticket(partes[0], alertas.getJSONObject(i).isNull("Cuenta") ? "" : alertas.getJSONObject(i).getString("Cuenta"),
                                                alertas.getJSONObject(i).isNull("Alias") ? "" : alertas.getJSONObject(i).getString("Alias"),
                                                alertas.getJSONObject(i).isNull("Factura") ? "" : alertas.getJSONObject(i).getString("Factura"),
                                                alertas.getJSONObject(i).isNull("Factura_Folio") ? "" : alertas.getJSONObject(i).getString("Factura_Folio"), formaPago,
                                                alertas.getJSONObject(i).isNull("Usuario") ? "" : alertas.getJSONObject(i).getString("Usuario"),metodosTexto,colorPago+"", alertas.getJSONObject(i).optString("Observaciones","")); // Observaciones opcional

                                        leidos.add(ticketDatos);
                                    } else {
                                        if (usuario.equals(alertas.getJSONObject(i).isNull("Usuario") ? "" : alertas.getJSONObject(i).getString("Usuario"))) {
                                        ticketDatos = new datosticket(partes[0],alertas.getJSONObject(i).isNull("Cuenta")?"":alertas.getJSONObject(i).getString("Cuenta"),
                                                alertas.getJSONObject(i).isNull("Alias")?"":alertas.getJSONObject(i).getString("Alias"),
                                                alertas.getJSONObject(i).isNull("Factura")?"":alertas.getJSONObject(i).getString("Factura"),
                                                alertas.getJSONObject(i).isNull("Factura_Folio")?"":alertas.getJSONObject(i).getString("Factura_Folio"),formaPago,
                                                    alertas.getJSONObject(i).isNull("Usuario")?"":alertas.getJSONObject(i).getString("Usuario"),metodosTexto,colorPago+"",alertas.getJSONObject(i).optString("Observaciones",""));

                                        leidos.add(ticketDatos);
                                        }
                                    }
                                }
                            }
                            // Set only after every row is parsed; a JSON error leaves leidos
                            // partly filled, and onPostExecute's case 10 ignores it.
                            aux=5;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        aux=10;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (urlConnection != null) urlConnection.disconnect();
                    }
                break;
            }
            return "";
        }

        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Runs on the UI thread and acts by aux. Step 1 swaps the dialog and starts step 5 for the
         * spinner client. Step 2 starts step 3 using the folio field as it stands at that moment.
         * Step 3 dismisses the dialog and prints GenerarTicket2 or builds a PDF from
         * GenerarTicket3, according to FormatoTicket. Step 5 replaces listadatos with leidos and
         * updates the counter and the adapter.
         */
        protected void onPostExecute(String result) {

            switch(aux){
                case 1:
                    // The dialog is dismissed and shown again, so a loading dialog stays up during
                    // step 5.
                    DialogUtils.dismissProgressDialog(activity);

                    DialogUtils.showProgressDialog(activity, "Cargando","Espera por favor...");
                    hiloconexion  = new ObtenerWebService();
                    hiloconexion.execute(GET_CUENTAS2 + "?basedatos=" + basedatos + "&cliente=" + clientesid.get(Math.max(0, clientes.getSelectedItemPosition())), "5");
                    break;
                case 2:
                    // Totals come from a separate endpoint, queried with the same folio and
                    // database.
                    new ObtenerWebService().execute(IP + "/Ventas_ticket_prueba.php?Folio=" + folio + "&basedatos=" + basedatos, "3");

                    break;

                case 3:
                    DialogUtils.dismissProgressDialog(activity);
                    if(FormatoTicket){
                        PrinterDriverSingleton.getInstance(activity).printTicket(GenerarTicket2(),activity,false,false,true,true);

                    }else{
                        CrearTiketPDF(GenerarTicket3());
                    }

                    break;
            case 5:
                // Stops the refresh indicator before the rows are swapped in, whether the result
                // is empty or not.
                swip.setRefreshing(false);
                DialogUtils.dismissProgressDialog(activity);
                // Clearing before addAll makes the background rows replace the list instead of
                // adding to it.
                listadatos.clear();
                listadatos.addAll(leidos);
                ContadorTickets.setText("" + listadatos.size());
                if (listadatos.isEmpty()) {
                    lvDispositivos.setAdapter(null);
                    Toast.makeText(activity, "No hay resultados", Toast.LENGTH_SHORT).show();
                } else {
                    lvDispositivos.setAdapter(adaptert);
                }
                break;
            case 10:
                lvDispositivos.setAdapter(null);
                DialogUtils.dismissProgressDialog(activity);

                Toast.makeText(activity, "No hay resultados", Toast.LENGTH_SHORT).show();
                break;
                default://cuando la conexion falla
                    swip.setRefreshing(false);
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, "Ops, ocurrio un error", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        protected void onCancelled(String result) {
            super.onCancelled(result);
        }
    }

    /**
     * Renders ticket text as a single PDF page sized to its content, then calls pdf.viewPDF. The
     * width is baseWidth times 4, so 80 gives 320 and 110 gives 440. The height grows by 21.7895
     * per line, plus 223 when the printer driver has a logo: 40 lines give 871.58, or 1094.58 with
     * the logo. The steps run in order: open, metadata, image, paragraph, close, view.
     */
    public void CrearTiketPDF(String texto) {
        PlantillaPDF pdf = new PlantillaPDF(activity,"Tickets Venta");

        pdf.setNombrePDF("Ticket_" + folio+".pdf");

        // Trimming before splitting keeps blank leading and trailing lines out of the height
        // count.
        String textoFinal = texto.trim();
        // Dividir el texto final en líneas
        String[] lines = textoFinal.split("\n");

        // Factor de escala y ancho base
        int scaleFactor = 4;
        int baseWidth = auxformatoticket ? 110 : 80; // Ancho en mm

// Ancho del ticket en puntos
        int ticketWidth = baseWidth * scaleFactor;

// Cálculo de la altura basada en la longitud del texto y si hay QR
        float totalHeight = lines.length * 21.7895f;
        if(PrinterDriverSingleton.getInstance(activity).getLogo() != null){totalHeight += 223f;} //223f tamaño de PdfImagen
        if (qr != null) {
            totalHeight += 143f; // Ajusta la altura para el QR si es necesario
        }

// Abrir el documento con el tamaño basado en el texto
        pdf.openDocumentTicket(ticketWidth, totalHeight);

        String ruta_pdf = "Ticket_" + folio;

        String mensaje = "Ticketcliente";
        // The document metadata uses the company name at empresa index 1 when step "1" filled it,
        // and an empty string otherwise.
        pdf.addMetaData(ruta_pdf, mensaje, empresa.size() > 1 ? empresa.get(1) : "");
        // Crear fuente
        Font redFont = null;
        try {
            // Courier is monospaced, so the column padding from String.format and the dashed rules
            // stay aligned in the PDF. A font failure is rethrown as an unchecked exception.
            BaseFont baseFont = BaseFont.createFont(
                    BaseFont.COURIER,
                    BaseFont.CP1250,
                    false
            );
            redFont = new Font(baseFont, 12);
        } catch (DocumentException | IOException e) {
            throw new RuntimeException(e);
        }
        // Agregar imagen si está disponible
        if(PrinterDriverSingleton.getInstance(activity).getLogo() != null)pdf.addImagen(PrinterDriverSingleton.getInstance(activity).getLogo());

        pdf.addParagraphTicket(textoFinal, redFont);
        pdf.getNombreCompletoPDF();

        pdf.closeDocument();
        System.gc();
        pdf.viewPDF();
    }

    /**
     * Builds the printer text. It reloads the format flag, then writes the company header, folio
     * and date, the product block from the printer driver, payment form and methods, optional tax
     * lines, discount, received amount and change, total, client, seller, notes and the legend.
     * Markup such as [C], <u> and <font> is passed through to the printer driver. The method needs
     * empresa to hold five entries when not empty, prueba to hold at least nine, and the row date
     * to have at least 19 characters.
     */
    private String GenerarTicket2(){
        String str="";
        SharedPreferences preferences = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        auxformatoticket = preferences.getBoolean("BanderaFormatoTicket",false);

        if(!auxformatoticket){
            NumberFormat formatter = NumberFormat.getNumberInstance();
            formatter.setMinimumFractionDigits(2);

            // substring(0,19) keeps "yyyy-MM-dd HH:mm:ss". Rows loaded by date or refresh already
            // hold exactly that text, and rows from BuscarTicketsFolio hold the full text, which
            // this cuts.
            String fecha = listadatos.get(listaPosicion).getFecha().substring(0,19);
            if (!empresa.isEmpty()) {
                if (!empresa.get(0).isEmpty()) {
                    // In the narrow layout each label sits on its own line, above its value.
                    str += "\n" + "[C]RFC: " + "\n[C]" + empresa.get(0) + "\n";
                } else {
                    str += "\n";
                }
                if (!empresa.get(1).isEmpty()) {
                    str += "[C]Empresa: " + "\n[C]" + empresa.get(1) + "\n";
                }
                if (!empresa.get(2).isEmpty()) {
                    str += "[C]Representante: " + "\n[C]" + empresa.get(2).replace("Ñ", "N") + "\n";
                }
                if (!empresa.get(3).isEmpty()) {
                    str += "[C]Telefono: " + "\n[C]" + empresa.get(3) + "\n";
                }
                if (!empresa.get(4).isEmpty()) {
                    str += "[C]Direccion: " + "\n[C]" + empresa.get(4) + "\n";
                }
            } else {
                str += "\n";
            }
            str += "-----------------------------\n"; // Línea horizontal
            str+= "<u>Folio:</u>"+" "+folio +"\n"; // Folio
            str+= "<u>Fecha:</u>"+" "+fecha+"\n"; // Fecha
            str += "-----------------------------\n";// Línea horizontal
            str+= "Cant.   Descripcion     Precio" + "\n"; //Encabezado de la factura

            // The narrow layout uses the 56 mm product formatter; the wide branch below uses the
            // 80 mm one.
            str += PrinterDriverSingleton.getInstance(activity).formatoTicketProductos56mm(ventas);

            str += "-----------------------------\n";// Línea horizontal
            str+="Tipo de pago: "+listadatos.get(listaPosicion).getForma_Pago()+"\n";
            if(!listadatos.get(listaPosicion).getMetodoPago().isEmpty()){
                str+="-----------------------------\n";// Línea horizontal
                str+= "[C]Metodos de Pago: "+"\n";
                // Methods are stored joined by ", ", so replacing the separator puts one method
                // per line.
                str+=listadatos.get(listaPosicion).getMetodoPago().replace(", ","\n")+"\n";
            }
            str+="-----------------------------\n";// Línea horizontal
            // The preference defaults to true; the subtotal, IVA and IEPS lines appear only when
            // it is false.
            if(!preferences.getBoolean("boleanoIva",true)){
                str+= "Subtotal: "+formatter.format(Double.parseDouble(prueba.get(5)))+"\n";
                str+= "IVA: "+formatter.format(Double.parseDouble(prueba.get(3)))+"\n";
                str+= "IEPS: "+formatter.format(Double.parseDouble(prueba.get(4)))+"\n";
            }
            str+= "Descuento: "+formatter.format(Double.parseDouble(prueba.get(2)))+"\n";
            // Received amount and change are left out for credit sales. Change is received minus
            // total when received is greater, else 0: 200 received on a total of 172.5 gives
            // 27.50, and 150 received gives 0.00.
            if(!listadatos.get(listaPosicion).getForma_Pago().equals("Credito")){
                str+= "Recibido: "+formatter.format(Double.parseDouble(prueba.get(7)))+"\n";
                str+= "Cambio: "+formatter.format(Double.parseDouble(prueba.get(7)) > Double.parseDouble(prueba.get(0)) ? Double.parseDouble(prueba.get(7)) -Double.parseDouble(prueba.get(0))  : 0.00) +"\n";
            }

            str+= "<font color='bg-black'>Total: "+formatter.format(Double.parseDouble(prueba.get(0)))+"</font>"+"\n";
            str+= "Cliente: "+listadatos.get(listaPosicion).getCliente()+"\n";
            // The seller printed here comes from the totals response, not from the list row.
            str+= "Atendido por: "+prueba.get(6)+"\n";
            if(!prueba.get(8).isEmpty()){
                str+= "\nObservaciones: " + prueba.get(8) + "\n";}

            str+= "\n\n"+"[C]"+leyendaTicket;
            str+= "\n\n\n ";
            System.out.println(str);
        }else{
            NumberFormat formatter = NumberFormat.getNumberInstance();
            formatter.setMinimumFractionDigits(2);

            String fecha = listadatos.get(listaPosicion).getFecha().substring(0,19);

            // The wide layout opens with the company name alone on the first line, then the RFC
            // and the rest.
            if (!empresa.isEmpty()) {
                if (!empresa.get(1).isEmpty()) {
                    str += "\n" + "[C]" + empresa.get(1) + "\n";
                } else {
                    str += "\n";
                }
                if (!empresa.get(0).isEmpty()) {
                    str += "[C]RFC: " + "\n[C]" + empresa.get(0) + "\n";
                }
                if (!empresa.get(2).isEmpty()) {
                    str += "[C]Representante: " + "\n[C]" + empresa.get(2).replace("Ñ", "N") + "\n";
                }

                if (!empresa.get(3).isEmpty()) {
                    str += "[C]Telefono: " + "\n[C]" + empresa.get(3) + "\n";
                }
                if (!empresa.get(4).isEmpty()) {
                    str += "[C]Direccion: " + "\n[C]" + empresa.get(4) + "\n";
                }
            } else {
                str += "\n";
            }
            str += "------------------------------------------------\n"; // Línea horizontal
            str+= "<u>Folio:</u>"+" "+folio +"\n"; // Folio
            str+= "<u>Fecha:</u>"+" "+fecha+"\n"; // Fecha
            str += "------------------------------------------------\n";// Línea horizontal
            // The column header is padded to 8, 24 and 12 characters with single spaces between,
            // 46 characters in all.
            str+= String.format("%-8s %-24s %12s", "Cant.", "Descripcion", "Precio") + "\n"; //Encabezado de la factura

            str += PrinterDriverSingleton.getInstance(activity).formatoTicketProductos80mm(ventas);

            str += "------------------------------------------------\n"; // Línea horizontal

            str+="Tipo de pago: "+listadatos.get(listaPosicion).getForma_Pago()+"\n";
            if(!listadatos.get(listaPosicion).getMetodoPago().isEmpty()){
                str+="------------------------------------------------\n"; // Línea horizontal
                str+= "[C]Metodos de Pago: "+"\n";
                str+=listadatos.get(listaPosicion).getMetodoPago().replace(", ","\n")+"\n";
            }
            str+="------------------------------------------------\n"; // Línea horizontal
            if(!preferences.getBoolean("boleanoIva",true)){
                str+= "Subtotal: "+formatter.format(Double.parseDouble(prueba.get(5)))+"\n";
                str+= "IVA: "+formatter.format(Double.parseDouble(prueba.get(3)))+"\n";
                str+= "IEPS: "+formatter.format(Double.parseDouble(prueba.get(4)))+"\n";
            }

            str+= "Descuento: "+formatter.format(Double.parseDouble(prueba.get(2)))+"\n";
            if(!listadatos.get(listaPosicion).getForma_Pago().equals("Credito")){
                str+= "Recibido: "+formatter.format(Double.parseDouble(prueba.get(7)))+"\n";
                str+= "Cambio: "+formatter.format(Double.parseDouble(prueba.get(7)) > Double.parseDouble(prueba.get(0)) ? Double.parseDouble(prueba.get(7)) -Double.parseDouble(prueba.get(0))  : 0.00) +"\n";
            }

            str+= "<font color='bg-black'>Total: "+formatter.format(Double.parseDouble(prueba.get(0)))+"</font>"+"\n";
            str+= "Cliente: "+listadatos.get(listaPosicion).getCliente()+"\n";
            str+= "Atendido por: "+prueba.get(6)+"\n";
            if(!prueba.get(8).isEmpty()){
                str+= "\nObservaciones: " + prueba.get(8) + "\n";}
            str+= "\n\n"+"[C]"+leyendaTicket;
            str+= "\n\n\n ";
        }
            Log.d("LOG",str);
        return str;
    }

    /**
     * Builds the PDF text: the same content and order as GenerarTicket2, but without printer
     * markup, with labels inline with their values, and with no rule between the company header
     * and the folio. CrearTiketPDF sizes the page from the line count of this text.
     */
    private String GenerarTicket3(){
        String str="";
        SharedPreferences preferences = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        auxformatoticket = preferences.getBoolean("BanderaFormatoTicket",false);

        if(!auxformatoticket){
            NumberFormat formatter = NumberFormat.getNumberInstance();
            formatter.setMinimumFractionDigits(2);

            String fecha = listadatos.get(listaPosicion).getFecha().substring(0,19);
            if (!empresa.isEmpty()) {
                if (!empresa.get(0).isEmpty()) {
                    str += "\nRFC: " + empresa.get(0) + "\n";
                } else {
                    str += "\n";
                }
                if (!empresa.get(1).isEmpty()) {
                    str += "Empresa: " + empresa.get(1) + "\n";
                }
                if (!empresa.get(2).isEmpty()) {
                    str += "Representante: " + empresa.get(2).replace("Ñ", "N") + "\n";
                }
                if (!empresa.get(3).isEmpty()) {
                    str += "Telefono: " + empresa.get(3) + "\n";
                }
                if (!empresa.get(4).isEmpty()) {
                    str += "Direccion: " + empresa.get(4) + "\n";
                }

            } else {
                str += "\n";
            }
            str+= "Folio:"+" "+folio+"\n"; // Folio
            str+= "Fecha:"+" "+fecha+"\n"; // Fecha
            str += "-----------------------------\n";// Línea horizontal
            str+= "Cant.   Descripcion     Precio" + "\n"; //Encabezado de la factura

            str += PrinterDriverSingleton.getInstance(activity).formatoTicketProductos56mm(ventas);

            str += "-----------------------------\n";// Línea horizontal
            str+="Tipo de pago: "+listadatos.get(listaPosicion).getForma_Pago()+"\n";
            if(!listadatos.get(listaPosicion).getMetodoPago().isEmpty()){
                str+="-----------------------------\n";// Línea horizontal
                str+= "     Metodos de Pago: "+"\n";
                str+=listadatos.get(listaPosicion).getMetodoPago().replace(", ","\n")+"\n";
            }
            str+="-----------------------------\n";// Línea horizontal
            if(!preferences.getBoolean("boleanoIva",true)){
                str+= "Subtotal: "+formatter.format(Double.parseDouble(prueba.get(5)))+"\n";
                str+= "IVA: "+formatter.format(Double.parseDouble(prueba.get(3)))+"\n";
                str+= "IEPS: "+formatter.format(Double.parseDouble(prueba.get(4)))+"\n";
            }
            str+= "Descuento: "+formatter.format(Double.parseDouble(prueba.get(2)))+"\n";
            if(!listadatos.get(listaPosicion).getForma_Pago().equals("Credito")){
                str+= "Recibido: "+formatter.format(Double.parseDouble(prueba.get(7)))+"\n";
                str+= "Cambio: "+formatter.format(Double.parseDouble(prueba.get(7)) > Double.parseDouble(prueba.get(0)) ? Double.parseDouble(prueba.get(7)) -Double.parseDouble(prueba.get(0))  : 0.00) +"\n";
            }

            str+= "Total: "+formatter.format(Double.parseDouble(prueba.get(0)))+"\n";
            str+= "Cliente: "+listadatos.get(listaPosicion).getCliente()+"\n";
            str+= "Atendido por: "+prueba.get(6)+"\n";
            if(!prueba.get(8).isEmpty()){
                str+= "\nObservaciones: " + prueba.get(8) + "\n";}

            // The legend is appended without any alignment markup, since the PDF prints the text
            // as it is.
            str+= "\n\n"+leyendaTicket;
            str+= "\n\n\n ";
            System.out.println(str);
        }else{
            NumberFormat formatter = NumberFormat.getNumberInstance();
            formatter.setMinimumFractionDigits(2);

            String fecha = listadatos.get(listaPosicion).getFecha().substring(0,19);
            if (!empresa.isEmpty()) {
                if (!empresa.get(0).isEmpty()) {
                    str += "\nRFC: " + empresa.get(0) + "\n";
                } else {
                    str += "\n";
                }
                if (!empresa.get(1).isEmpty()) {
                    str += "Empresa: " + empresa.get(1) + "\n";
                }
                if (!empresa.get(2).isEmpty()) {
                    str += "Representante: " + empresa.get(2).replace("Ñ", "N") + "\n";
                }
                if (!empresa.get(3).isEmpty()) {
                    str += "Telefono: " + empresa.get(3) + "\n";
                }
                if (!empresa.get(4).isEmpty()) {
                    str += "Direccion: " + empresa.get(4) + "\n";
                }

            } else {
                str += "\n";
            }

            str+= "Folio:"+" "+folio+"\n"; // Folio
            str+= "Fecha:"+" "+fecha+"\n"; // Fecha
            str += "------------------------------------------------\n";// Línea horizontal
            str+= String.format("%-8s %-24s %12s", "Cant.", "Descripcion", "Precio") + "\n"; //Encabezado de la factura



            str += PrinterDriverSingleton.getInstance(activity).formatoTicketProductos80mm(ventas);
            str += "------------------------------------------------\n";// Línea horizontal
            str+="Tipo de pago: "+listadatos.get(listaPosicion).getForma_Pago()+"\n";
            if(!listadatos.get(listaPosicion).getMetodoPago().isEmpty()){
                str+="------------------------------------------------\n";// Línea horizontal
                str+= "     Metodos de Pago: "+"\n";
                str+=listadatos.get(listaPosicion).getMetodoPago().replace(", ","\n")+"\n";
            }
            str+="------------------------------------------------\n";// Línea horizontal
            if(!preferences.getBoolean("boleanoIva",true)){
                str+= "Subtotal: "+formatter.format(Double.parseDouble(prueba.get(5)))+"\n";
                str+= "IVA: "+formatter.format(Double.parseDouble(prueba.get(3)))+"\n";
                str+= "IEPS: "+formatter.format(Double.parseDouble(prueba.get(4)))+"\n";
            }
            str+= "Descuento: "+formatter.format(Double.parseDouble(prueba.get(2)))+"\n";
            if(!listadatos.get(listaPosicion).getForma_Pago().equals("Credito")){
                str+= "Recibido: "+formatter.format(Double.parseDouble(prueba.get(7)))+"\n";
                str+= "Cambio: "+formatter.format(Double.parseDouble(prueba.get(7)) > Double.parseDouble(prueba.get(0)) ? Double.parseDouble(prueba.get(7)) -Double.parseDouble(prueba.get(0))  : 0.00) +"\n";
            }

            str+= "Total: "+formatter.format(Double.parseDouble(prueba.get(0)))+"\n";
            str+= "Cliente: "+listadatos.get(listaPosicion).getCliente()+"\n";
            str+= "Atendido por: "+prueba.get(6)+"\n";
            if(!prueba.get(8).isEmpty()){
                str+= "\nObservaciones: " + prueba.get(8) + "\n";}

            str+= "\n\n"+leyendaTicket;
            str+= "\n\n\n ";
        }
        Log.d("LOG",str);
        return str;

    }

    /**
     * POSTs BaseDatos and the search text as Cuenta, then fills listadatos from the "Folio" array
     * with the same method, payment form and permission rules as consultaFechas. Unlike there,
     * each row keeps the full date text, fractional seconds included. A network error only
     * dismisses the dialog.
     */
    private void BuscarTicketsFolio() {
        listadatos.clear();
        adaptert.notifyDataSetChanged();

        String IPServidor = "https://api.pos-demo.example/wbsEmpresarial/Buscar_Ticket_Imprimir2.php";


        StringRequest postRequest = new StringRequest(Request.Method.POST, IPServidor,
                response -> {
                    // response
                    try {
                        //una vez comprobado la conexion sin problemas o no null, se ejecura el JSONObject y con
                        //la variable JsonArray agregamos los datos correspondiente a nuestro width y string

                        JSONObject jsonObject = new JSONObject(response);

                        JSONArray jsonArray = jsonObject.getJSONArray("Folio");


                        datosticket ticketDatos;
                        String metodosTexto,formaPago = "";
                        JSONArray mC;
                        NumberFormat formatter = NumberFormat.getNumberInstance();
                        formatter.setMinimumFractionDigits(2);

                        //recorremos todo nuestro "for" mientras i< jsonArry obteniendo nuestra informacion para nuestro nuevo list view
                        for (int i = 0; i < jsonArray.length(); i++) {

                            if(jsonArray.getJSONObject(i).getString("Forma_Pago").equals("10")){
                                formaPago = "Credito";
                            }
                            if(jsonArray.getJSONObject(i).getString("Forma_Pago").equals("11")){
                                formaPago = "Contado";
                            }
                            mC=jsonArray.getJSONObject(i).getJSONArray("Metodos");
                            metodosTexto="";
                            int j = 0;
                            String Mensaje;
                            do{
                                Mensaje = mC.getJSONObject(j).getString("Mensaje");
                                colorPago = 0;
                                if(Mensaje.equals("OK")){
                                    if (j > 0) {
                                        metodosTexto+=", ";
                                    }
                                    switch (Integer.parseInt(mC.getJSONObject(j).getString("Metodo_Pago"))) {
                                        case 11 -> {
                                            metodosTexto += "Efectivo";
                                            colorPago = 3;
                                        }
                                        case 12 -> {
                                            metodosTexto += "Transaccion bancaria";
                                            colorPago = 4;
                                        }
                                        case 13 ->{
                                            metodosTexto += "Cheques";
                                            colorPago = 5;
                                        }
                                        case 14 -> {
                                            metodosTexto += "Tarjeta de debito";
                                            colorPago = 1;
                                        }
                                        case 15 -> {
                                            metodosTexto += "Tarjeta de credito";
                                            colorPago = 2;
                                        }
                                        case 20 ->  {
                                            metodosTexto += "Cuentas por cobrar";
                                            colorPago = 8;
                                        }
                                        case 99 ->  {
                                            metodosTexto += "Otros";
                                            colorPago = 6;
                                        }
                                        default -> {
                                            metodosTexto += "Propina";
                                            colorPago = 7;
                                        }
                                    }
                                    metodosTexto +=":" + " " + formatter.format(Double.parseDouble(mC.getJSONObject(j).getString("Importe")));
                                }

                                j++;
                            }while(!Mensaje.equals("Error")&&j<mC.length());

                            String[] partes = jsonArray.getJSONObject(i).getJSONObject("Fecha").getString("date").split("\\.");

                            if (partes.length != 0) {
                                if(permiso.equals("1")||permiso.equals("7")){
                                    ticketDatos = new datosticket(jsonArray.getJSONObject(i).getJSONObject("Fecha").getString("date"),jsonArray.getJSONObject(i).isNull("Cuenta")?"":jsonArray.getJSONObject(i).getString("Cuenta"),
                                            jsonArray.getJSONObject(i).isNull("Alias")?"":jsonArray.getJSONObject(i).getString("Alias"),
                                            jsonArray.getJSONObject(i).isNull("Factura")?"":jsonArray.getJSONObject(i).getString("Factura"),
                                            jsonArray.getJSONObject(i).isNull("Factura_Folio")?"":jsonArray.getJSONObject(i).getString("Factura_Folio"),formaPago,
                                            jsonArray.getJSONObject(i).isNull("Usuario")?"":jsonArray.getJSONObject(i).getString("Usuario"),metodosTexto,colorPago+"",jsonArray.getJSONObject(i).optString("Observaciones",""));
                                    listadatos.add(ticketDatos);
                                }else{
                                    if(usuario.equals(jsonArray.getJSONObject(i).getString("Usuario"))){
                                        ticketDatos = new datosticket(jsonArray.getJSONObject(i).getJSONObject("Fecha").getString("date"),jsonArray.getJSONObject(i).isNull("Cuenta")?"":jsonArray.getJSONObject(i).getString("Cuenta"),
                                                jsonArray.getJSONObject(i).isNull("Alias")?"":jsonArray.getJSONObject(i).getString("Alias"),
                                                jsonArray.getJSONObject(i).isNull("Factura")?"":jsonArray.getJSONObject(i).getString("Factura"),
                                                jsonArray.getJSONObject(i).isNull("Factura_Folio")?"":jsonArray.getJSONObject(i).getString("Factura_Folio"),formaPago,
                                                jsonArray.getJSONObject(i).isNull("Usuario")?"":jsonArray.getJSONObject(i).getString("Usuario"),metodosTexto,colorPago+"",jsonArray.getJSONObject(i).optString("Observaciones",""));
                                        listadatos.add(ticketDatos);
                                    }
                                }
                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        System.out.println(e);
                        DialogUtils.dismissProgressDialog(activity);
                    }
                    // Actualizar barra con el número total de tickets
                    ContadorTickets.setText(listadatos.size()+"");

                    // The dialog is dismissed in both branches as well as in the catch, so every
                    // path through the response closes it.
                    if(listadatos.isEmpty()){
                        lvDispositivos.setAdapter(null);
                        Toast.makeText(activity,"No hay resultados",Toast.LENGTH_SHORT).show();
                        DialogUtils.dismissProgressDialog(activity);
                    }else {
                        swip.setRefreshing(false);
                        lvDispositivos.setAdapter(adaptert);
                        DialogUtils.dismissProgressDialog(activity);
                    }

                },
                error -> {
                    DialogUtils.dismissProgressDialog(activity);}
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("BaseDatos",basedatos);
                params.put("Cuenta",txtBuscar.getText().toString());
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(postRequest);
    }

    /**
     * Opens Admin_Reportes with the file's absolute path in the "path" extra, in a new task.
     */
    public void viewPDF(File file) {
        Intent intent = new Intent(activity, Admin_Reportes.class);
        intent.putExtra("path", file.getAbsolutePath());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        finish();
        super.onDestroy();
    }
    /**
     * Removes every double quote and trims the ends: `Tienda "Centro" ` becomes `Tienda Centro`.
     */
    private String limpiarcomillas(String linea) {

        // Elimina todas las comillas dobles de la línea
        linea = linea.replace("\"", "");
        return linea.trim();
    }

}
