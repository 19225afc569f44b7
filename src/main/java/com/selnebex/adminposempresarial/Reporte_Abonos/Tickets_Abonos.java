/*
 * Shows a list of payments (abonos) fetched from a web backend and prints a receipt for the one
 * the user picks. When the view is created it requests the city list, the company header data and
 * the latest payments at the same moment, each answered asynchronously through Volley. The city
 * spinner either reloads the latest payments (first entry) or loads that city's clients, and
 * choosing a client loads that client's payments. Both payment loaders refill the same listadatos
 * that the adapter displays, and the print menu reads from that list. The print menu also uses
 * empresa, which stays empty and leaves the receipt without a company header until its request has
 * answered.
 */
package com.selnebex.adminposempresarial.Reporte_Abonos;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.ModeloDatosEmpresa;
import com.selnebex.adminposempresarial.PrinterDriver;
import com.selnebex.adminposempresarial.PrinterDriverSingleton;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;

import java.text.Normalizer;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passing this to the adapter makes row taps arrive in onNoteClick with the tapped position.
 */
public class Tickets_Abonos extends Fragment implements AdaptadorAbonosTickets.OnNoteListener {

    /**
     * Chosen from the saved BanderaFormatoTicket flag: false gives a 29-character line, true gives
     * a 48-character line, in centrarTexto, imprimirLinea and separador.
     */
    private boolean auxformatoticket;
    private PrinterDriver printerDriver;
    private Activity activity;
    private ArrayAdapter<String> adaptadorSpinner;
    private LinearLayout LLClientes;
    private Spinner clientes, ciudad;
    private EditText txtBuscar;
    public static String municipio;
    public static String usuario;
    /**
     * Static, so every instance shares it; it is read from the activity's intent and sent with
     * every request.
     */
    public static String basedatos;
    /**
     * Parallel to general: index i of both lists comes from the same client object in the
     * response.
     */
    private final ArrayList<String> clientesid = new ArrayList<>();
    public static ArrayList<String> general = new ArrayList<>();
    /**
     * Backs the city spinner; index 0 is always the fixed "Ultimos 20" entry and the server's
     * municipalities follow, so spinner positions match list indexes.
     */
    public static ArrayList<String> ciudaad = new ArrayList<>();
    private final ArrayList<ModeloDatosEmpresa> empresa = new ArrayList<>();
    /**
     * Shared with the adapter and with GeneraTicket; both payment loaders clear it and refill it.
     */
    private final ArrayList<DatosTicketAbono> listadatos = new ArrayList<>();
    private RecyclerView lista;
    /**
     * Set by onNoteClick and read by GeneraTicket, so it must still be a valid index into
     * listadatos when printing runs.
     */
    private int listaPosicion;
    private String ticketPago = "";
    private AdaptadorAbonosTickets adapterti;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_tickets_abono, container, false);
        activity = getActivity();
        lista = view.findViewById(R.id.folios_lista_abonos);
        ciudad = view.findViewById(R.id.ciudad);
        // Requires the hosting activity's intent to carry extras; without them getExtras() returns
        // null and this line throws.
        basedatos = getActivity().getIntent().getExtras().getString("basedatos");
        // A grid with one column lays the rows out as a plain vertical list.
        lista.setLayoutManager(new GridLayoutManager(activity, 1));
        clientes = view.findViewById(R.id.clientes);
        Button btnBuscarFolio = view.findViewById(R.id.search);
        txtBuscar = view.findViewById(R.id.txt_buscar);
        LLClientes = view.findViewById(R.id.LLClientes);
        SharedPreferences preferences = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        auxformatoticket = preferences.getBoolean("BanderaFormatoTicket", false);
        printerDriver = PrinterDriverSingleton.getInstance(activity);
        adapterti = new AdaptadorAbonosTickets(activity, listadatos, this);
        lista.setAdapter(adapterti);

        txtBuscar.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            boolean handled = false;

            // Returning true for the search action consumes it, so the keyboard's default handling
            // does not run; any other action is passed on.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (txtBuscar.getText().toString().isEmpty()) {
                    Toast.makeText(activity, "No se ingreso el folio", Toast.LENGTH_SHORT).show();
                }
                handled = true;
            }
            return handled;
        });


        btnBuscarFolio.setOnClickListener(view1 -> {
            if (txtBuscar.getText().toString().isEmpty()) {
                Toast.makeText(activity, "No se ingreso el folio", Toast.LENGTH_SHORT).show();
            }
        });

        ciudad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // La primera opcion muestra los ultimos abonos sin filtrar por cliente
                if (pos == 0) {
                    ObtenerUltimosAbonos();
                    LLClientes.setVisibility(View.GONE);
                } else {
                    LLClientes.setVisibility(View.VISIBLE);
                    ObtenerDatosClientes();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        clientes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                ObtenerAbonos();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ObtenerCiudad();
        ObtenerEmpresa();
        ObtenerUltimosAbonos();

        return view;
    }

    /**
     * Resets the list to its fixed first entry before the request, so a repeated call does not
     * pile municipalities onto the old ones. If the request fails, the error handler does nothing
     * and the spinner keeps whatever adapter it had.
     */
    private void ObtenerCiudad() {
        ciudaad.clear();
        ciudaad.add("Ultimos 20");
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.backend.example/wbsEmpresarial/Clientes_Ciudad.php", response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Ciudad");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject ciudades = jsonArray.getJSONObject(i);
                    ciudaad.add(ciudades.getString("Fis_Municipio"));
                }
                adaptadorSpinner = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, ciudaad);
                ciudad.setAdapter(adaptadorSpinner);
                // The new adapter wraps the same listadatos; the RecyclerView only switches to it
                // when a payment loader next calls setAdapter(adapterti).
                adapterti = new AdaptadorAbonosTickets(activity, listadatos, this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", basedatos);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Both parallel lists are cleared together so their indexes stay aligned. The city name is
     * read from ciudaad at the spinner's current position before the request, so the request uses
     * the city chosen at call time.
     */
    private void ObtenerDatosClientes() {
        clientesid.clear();
        general.clear();
        int selectedPosition = ciudad.getSelectedItemPosition();
        String seleccion = ciudaad.get(selectedPosition);
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.backend.example/wbsEmpresarial/Buscar_Clientes.php", response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Clientes");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject clientegeneral = jsonArray.getJSONObject(i);
                    // A null ID or Alias becomes an empty string rather than being skipped, which
                    // keeps clientesid and general the same length.
                    clientesid.add(clientegeneral.isNull("ID") ? "" : clientegeneral.getString("ID"));
                    general.add(clientegeneral.isNull("Alias") ? "" : clientegeneral.getString("Alias"));
                }
                adaptadorSpinner = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, general);
                clientes.setAdapter(adaptadorSpinner);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", basedatos);
                parametros.put("municipio", seleccion);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }


    @Override
    public void onNoteClick(int i, View v) {
        PopupMenu popupMenu = new PopupMenu(activity, v);
        MenuInflater mInflater = popupMenu.getMenuInflater();
        // Saved before the menu is shown because GeneraTicket reads the row from this field and
        // does not take it as a parameter.
        listaPosicion = i;
        mInflater.inflate(R.menu.menu_imprimir_abonos, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener((MenuItem item) -> {
            if (item.getItemId() == R.id.Imprimir_menu) {
                System.out.println("nada");
                // Verifica si el dispositivo es PAX
                if (!Build.MANUFACTURER.equals("PAX")) {
                    // Ejecuta siempre que la fabricación no sea PAX
                    printerDriver.printTicket(GeneraTicket(), activity, false, false, true, true);
                }
            }
            // Returning true marks every menu item as handled, including ones that trigger no
            // action.
            return true;
        });
        popupMenu.show();
    }

    private String GeneraTicket() {
        NumberFormat  numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMinimumFractionDigits(2);
        String cadena = " \n";
        // Only the first company record is used. The RFC line replaces the opening " \n" rather
        // than appending to it, so the ticket starts with one " \n" whether or not an RFC exists,
        // and every empty field adds no line.
        if (!empresa.isEmpty()) {

            if (!empresa.get(0).getRFC().isEmpty()) {
                String empresaRFC = " \nRFC: " + empresa.get(0).getRFC() + "\n";
                cadena = empresaRFC;
            }
            if (!empresa.get(0).getRazonSocial().isEmpty()) {
                String razonsoc = "Empresa: " + empresa.get(0).getRazonSocial() + "\n";
                cadena += razonsoc;
            }

            if (!empresa.get(0).getRepresentante().isEmpty()) {
                // Only the uppercase Ñ is replaced here; a lowercase ñ is decomposed later by
                // removeAccents, which drops the tilde.
                String rep = "Representante: " + empresa.get(0).getRepresentante().replace("Ñ", "N") + "\n";
                cadena += rep;
            }

            if (!empresa.get(0).getTelefono().isEmpty()) {
                String telefono = "Telefono: " + empresa.get(0).getTelefono() + "\n";
                cadena += telefono;
            }

            if (!empresa.get(0).getDomicilio().isEmpty()) {
                String direccion = "Direccion: " + empresa.get(0).getDomicilio() + "\n";
                cadena += direccion;
            }
        }

        cadena += separador();
        cadena += centrarTexto("Comprobante de abono") + "\n";
        // Every row field comes from listadatos at listaPosicion; if the list was refilled after
        // the tap, this reads whatever row now sits at that index.
        cadena += "Fecha: " + listadatos.get(listaPosicion).getFecha() + "\n";
        cadena += "Folio:" + listadatos.get(listaPosicion).getFolio() + "\n";
        cadena += "Importe: $" + listadatos.get(listaPosicion).getImporte() + "\n";
        cadena += "Forma de Pago:" + listadatos.get(listaPosicion).getForma_Pago() + "\n";
        if (!listadatos.get(listaPosicion).getReferencia().isEmpty()) {
            cadena += "Referencia:" + listadatos.get(listaPosicion).getReferencia() + "\n";
        }
        cadena += "Cliente:" + listadatos.get(listaPosicion).getCliente() + "\n";
        cadena += "Atendido por:" + listadatos.get(listaPosicion).getUsuario() + "\n";
        cadena += separador();
        // Adds three more lines of spaces after the closing separator.
        cadena += " \n \n \n ";
        // Combining marks are stripped from the whole ticket, so "Tarjeta de débito" prints as
        // "Tarjeta de debito".
        return removeAccents(cadena);
    }


    private void ObtenerEmpresa() {
        // Uses a GET request, so basedatos is sent in the URL's query string.
        String url = "https://www.backend.example/wbsEmpresarial/datos_empresas.php?basedatos=" + basedatos;
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Empresa");
                // The list is cleared only after the response parses and contains an "Empresa"
                // array, so a malformed reply leaves the earlier company data in place.
                empresa.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String rfc = object.isNull("RFC") ? "" : object.getString("RFC");
                    String razonsocial = object.isNull("RazonSocial") ? "" : object.getString("RazonSocial");
                    String representante = object.isNull("Representante") ? "" : object.getString("Representante");
                    String telefono = object.isNull("Telefono") ? "" : object.getString("Telefono");
                    String domicilio = object.isNull("Domicilio") ? "" : object.getString("Domicilio");
                    empresa.add(new ModeloDatosEmpresa(rfc, razonsocial, representante, telefono, domicilio));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", basedatos);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    private void ObtenerAbonos() {
        // Read before the request is queued, so the alias matches the client chosen at call time.
        // This needs a valid selection; with no selected item the position is -1 and get throws.
        String aliasEmpresa = general.get(clientes.getSelectedItemPosition());
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.backend.example/wbsEmpresarial/Reporte_Abonos_Alias_Empresas.php", response -> {
            // The rows are cleared and refilled when the response arrives.
            listadatos.clear();
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("abonos");
                NumberFormat format = NumberFormat.getNumberInstance();
                format.setMinimumFractionDigits(2);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject objeto = jsonArray.getJSONObject(i);
                    String Cuenta = objeto.isNull("Cuenta") ? "" : objeto.getString("Cuenta");
                    String Forma_Pago = objeto.isNull("Forma_Pago") ? "" : objeto.getString("Forma_Pago");
                    String Referencia = objeto.isNull("Referencia") ? "" : objeto.getString("Referencia");
                    String Cliente = objeto.isNull("Cliente") ? "" : objeto.getString("Cliente");
                    String Usuario = objeto.isNull("Usuario") ? "" : objeto.getString("Usuario");
                    // The amount is parsed as a double and formatted in the device locale with at
                    // least two decimals and the default maximum of three, so "1500" becomes
                    // "1,500.00" and "12.3456" becomes "12.346" in a US-style locale. The field
                    // ends up holding the last row's amount.
                    ticketPago = objeto.isNull("Importe") ? "" : format.format(Double.parseDouble(objeto.getString("Importe")));
                    JSONObject jsonObject1 = objeto.getJSONObject("Fecha");
                    String fecha = jsonObject1.getString("date");
                    // The "date" string is cut at its first dot and only the part before it is
                    // kept, so a value like "A.B" shows as "A". A string made only of dots splits
                    // into an empty array and that row is skipped.
                    String[] fechachida = fecha.split("\\.");
                    if (fechachida.length != 0) {
                        // Forma_Pago must hold an integer; a non-numeric value throws
                        // NumberFormatException, which the JSONException catch does not handle.
                        String metodopago = Forma_Pago.isEmpty() ? "" : obtenerMetodoPago(Integer.parseInt(Forma_Pago));
                        listadatos.add(new DatosTicketAbono(fechachida[0], Cuenta, ticketPago, metodopago, Referencia, Cliente, Usuario));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Re-setting the adapter makes the RecyclerView redraw the refilled list. It also runs
            // after a JSON error, so rows parsed before the error are still shown.
            lista.setAdapter(adapterti);
        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", basedatos);
                parametros.put("aliasEmpresa", aliasEmpresa);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }


    /**
     * Parses rows exactly like ObtenerAbonos but sends only basedatos, with no client filter.
     */
    private void ObtenerUltimosAbonos() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.backend.example/wbsEmpresarial/Reporte_Abonos_Tickets_Ultimo.php", response -> {
            // emptied with each answer: the list is asked for at start and again when "Ultimos 20" is picked
            listadatos.clear();
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("abonos");
                NumberFormat format = NumberFormat.getNumberInstance();
                format.setMinimumFractionDigits(2);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject objeto = jsonArray.getJSONObject(i);
                    String Cuenta = objeto.isNull("Cuenta") ? "" : objeto.getString("Cuenta");
                    String Forma_Pago = objeto.isNull("Forma_Pago") ? "" : objeto.getString("Forma_Pago");
                    String Referencia = objeto.isNull("Referencia") ? "" : objeto.getString("Referencia");
                    String Cliente = objeto.isNull("Cliente") ? "" : objeto.getString("Cliente");
                    String Usuario = objeto.isNull("Usuario") ? "" : objeto.getString("Usuario");
                    ticketPago = objeto.isNull("Importe") ? "" : format.format(Double.parseDouble(objeto.getString("Importe")));
                    JSONObject jsonObject1 = objeto.getJSONObject("Fecha");
                    String fecha = jsonObject1.getString("date");
                    String[] fechachida = fecha.split("\\.");
                    if (fechachida.length != 0) {
                        String metodopago = Forma_Pago.isEmpty() ? "" : obtenerMetodoPago(Integer.parseInt(Forma_Pago));
                        listadatos.add(new DatosTicketAbono(fechachida[0], Cuenta, ticketPago, metodopago, Referencia, Cliente, Usuario));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            lista.setAdapter(adapterti);

        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", basedatos);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }


    /**
     * Maps the numeric payment code to a label: 11–15, 20 and 99 have their own labels, and any
     * other value, such as 0 or 16, falls to the default "Propina".
     */
    private String obtenerMetodoPago(int atoi) {
        String metodopago;
        NumberFormat  numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMinimumFractionDigits(2);
        switch (atoi) {
            case 11:
                metodopago = "Efectivo";
                break;
            case 12:
                metodopago = "Transacción bancaria";
                break;
            case 13:
                metodopago = "Cheques";
                break;
            case 14:
                metodopago = "Tarjeta de débito";
                break;
            case 15:
                metodopago = "Tarjeta de crédito";
                break;
            case 20:
                metodopago = "Cuentas por cobrar";
                break;
            case 99:
                metodopago = "Otros";
                break;
            default:
                metodopago = "Propina";
                break;
        }
        return metodopago;

    }

    /**
     * NFD splits an accented letter into its base letter plus combining marks, and \p{M} removes
     * those marks, so "Transacción" becomes "Transaccion".
     */
    public String removeAccents(String input) {
        String nfdNormalizedString = Normalizer.normalize(input, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{M}");
        return pattern.matcher(nfdNormalizedString).replaceAll("");
    }

    /**
     * Wraps words into lines no wider than the ticket width and centers each line. For
     * "Comprobante de abono" the counter reaches 12, 15 and then 21; each check compares the count
     * plus the next word against the width, without its trailing space, so all three words fit on
     * one line. The trimmed line is 20 characters long.
     */
    private String centrarTexto(String texto) {
        int maxCharactersPerLine = !auxformatoticket ? 29 : 48;
        StringBuilder resultado = new StringBuilder();
        String[] palabras = texto.split(" ");
        int caracteresEnLinea = 0;
        StringBuilder lineaActual = new StringBuilder();
        for (String palabra : palabras) {
            // A word longer than the width on the very first pass takes the else branch: an empty
            // centered line is emitted first, then the long word is placed on its own line.
            if (caracteresEnLinea + palabra.length() <= maxCharactersPerLine) {
                lineaActual.append(palabra).append(" ");
                caracteresEnLinea += palabra.length() + 1;
            } else {
                resultado.append(imprimirLinea(lineaActual.toString().trim()));
                lineaActual = new StringBuilder(palabra).append(" ");
                caracteresEnLinea = palabra.length() + 1;
            }
        }
        resultado.append(imprimirLinea(lineaActual.toString().trim()));
        return resultado.toString();
    }

    private String imprimirLinea(String linea) {
        int maxCharactersPerLine = !auxformatoticket ? 29 : 48;
        StringBuilder resultado = new StringBuilder();
        // Integer division puts the smaller half of the spare space on the left: a 20-character
        // line gets (29-20)/2 = 4 spaces, or (48-20)/2 = 14 spaces. A line longer than the width
        // gives a negative count, and then no padding is added.
        int espacios = (maxCharactersPerLine - linea.length()) / 2;
        for (int i = 0; i < espacios; i++) {
            resultado.append(" ");
        }
        // Ends the line with System.lineSeparator(), while the rest of the ticket uses a literal
        // "\n".
        resultado.append(linea).append(System.lineSeparator());
        return resultado.toString();
    }

    /**
     * The dash count equals the line width for each format, 29 or 48 characters plus the newline.
     */
    private String separador() {
        return !auxformatoticket ? "-----------------------------\n" : "------------------------------------------------\n";
    }
}
