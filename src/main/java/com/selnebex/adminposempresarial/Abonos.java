/*
 * Screen for recording payments against one customer's open debts. On start it checks whether the
 * user's cash register is open, then loads the cities, then the customers of the chosen city (or
 * those matching a typed search), and then that customer's debts through the inner
 * ObtenerWebService task in mode 2. Tapping one debt pays it alone through DialogAbonos; the
 * pay-all button sorts the debts by folio and splits one amount across them in order, sending one
 * mode 3 request per debt. Each mode 3 reply starts mode 4, which loads the company data for the
 * ticket header, and a result dialog then prints, stores or shares the ticket as a PDF. The lists
 * cuentasid, precioAdeudos, listadatos and cuentas hold one entry per debt at the same index, so
 * they must be appended to, swapped and cleared together.
 */
package com.selnebex.adminposempresarial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.Adaptadorabonos;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.AdaptadoresVacios;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosabonos;
import com.selnebex.adminposempresarial.Dialogo.Caja;
import com.selnebex.adminposempresarial.Dialogo.DialogAbonos;
import com.selnebex.adminposempresarial.Dialogo.DialogoAbonosPagoTotal;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.pdf.BaseFont;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment amounts come back through three listeners: DialogAbonos calls cantidad for a single
 * debt, DialogoAbonosPagoTotal calls cantidaad for a split payment, and the debt list adapter
 * calls onNoteClick when a row is tapped.
 */
public class Abonos extends AppCompatActivity implements DialogAbonos.DialogAbonosListener, Adaptadorabonos.OnNoteListener, DialogoAbonosPagoTotal.DialogAbonosPagoTotalListener {
    /**
     * Two-step toggle for the search button. When true, the next tap only reveals the search box;
     * when false, the next tap runs the search and sets it back to true.
     */
    private Boolean Clic = true;
    private Button btb, pagar_deuda;
    private ImageButton documento;
    private Spinner clientes, ciudad;
    private TextView adeudo, titulo, TVSaldoTotal;
    private EditText txtBuscar;
    private LinearLayout LLsaldototal, LLClientes;
    /**
     * Static, so it outlives this instance and can be reached from other classes; its adapter is
     * swapped between adapterabono and adaptervacio depending on whether debts were found.
     */
    public static RecyclerView adeudos;
    /**
     * Parallel per-debt lists filled row by row in mode 2: display text, folio id, formatted
     * balance and the adapter rows. Index i in each list refers to the same debt, which is why
     * AdeudoTotal swaps all four together.
     */
    private final ArrayList<String> cuentas = new ArrayList<>();
    private final ArrayList<String> cuentasid = new ArrayList<>();
    private final ArrayList<String> precioAdeudos = new ArrayList<>();
    private final ArrayList<datosabonos> listadatos = new ArrayList<>();
    /**
     * Static session values read from the launching intent, shared across the class and visible to
     * other code in the process.
     */
    public static String usuario, basedatos, municipio;
    /**
     * clientesid and general hold the id and alias of each customer at the same index, and that
     * index is the position in the clientes spinner; ciudaad holds the city names in the order of
     * the ciudad spinner.
     */
    public static ArrayList<String> clientesid = new ArrayList<>();
    public static ArrayList<String> ciudaad = new ArrayList<>();
    public static ArrayList<String> general = new ArrayList<>();
    /**
     * clienteid is the selected customer's id sent to the PDF report query; cd and nombrecliente
     * are printed in that report's header.
     */
    private String clienteid, cd, nombrecliente;
    private Adaptadorabonos adapterabono;
    private AdaptadoresVacios adaptervacio;
    private ArrayAdapter<String> adaptadorSpinner;
    /**
     * Replaced by a new task for each request, so it only ever refers to the most recently started
     * one.
     */
    private ObtenerWebService hiloconexion;
    private final String IP = "https://api.ventas.example/wbsEmpresarial";
    private final String GET_Adeudos = "https://api.ventas.example/wbsEmpresarial/ConsultarAdeudos.php";
    private final String GET_Abonos = "https://api.ventas.example/wbsEmpresarial/Abonar.php";
    private final ArrayList<String> listavacio = new ArrayList<>();
    private final String urlVerificarCaja = "https://api.ventas.example/wbsEmpresarial/Consultar_CorteVoley.php";
    private Activity activity;
    /**
     * Rows for the PDF report only; this list is filled by ObtenerAdeudos and is separate from the
     * debt lists shown on screen.
     */
    private final ArrayList<ModeloAdeudos> modeloadeudos = new ArrayList<>();
    private PlantillaPDF plantillaPDF;
    /**
     * Column headers that line up with the three values getAdeudos puts in each row: folio,
     * balance, date.
     */
    private final String[] headerUtilidad = {"Folio", "Adeudo", "Fecha"};
    /**
     * Target of the next payment. onNoteClick sets cuenta to one folio and precio to that debt's
     * balance; AdeudoTotal sets cuenta to the lowest folio and precio to the full SaldoTotal. Both
     * payment paths refuse amounts above precio.
     */
    private String cuenta = "";
    private String precio = "";
    /**
     * Values from the last payment sent, read later by GeneraTicket and GeneraTicket2 when the
     * ticket text is built.
     */
    private double ticketCantidad = 0.0;
    private String ticketPago = "";
    private String ticketReferencia = "";
    /**
     * One entry per debt touched by a split payment, appended in realizarAbono and listed line by
     * line in GeneraTicket2; it is cleared whenever the customer or the debt list is reloaded.
     */
    private final List<Ticket> listaTickets = new ArrayList<>();

    /**
     * Set to true by mode 3 when the server answers "OK" and cleared only in refrescar; mode 4
     * checks it to decide whether to show the failure toast.
     */
    private boolean mensajeabono = false;
    private final SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);

    //---------- FORMATO TICKET
    boolean auxformatoticket, auxUsb, banderapagoindividual = false;
    /**
     * Filled by mode 4 with five strings per company row (RFC, business name, representative,
     * phone, address); the ticket header reads indexes 0 to 4 only.
     */
    private ArrayList<String> empresa;
    /**
     * Sum of all balances of the selected customer, rebuilt from zero in every mode 2 run and
     * shown in TVSaldoTotal.
     */
    private Double SaldoTotal = 0.0;

    /**
     * Wires up the views and listeners, then starts the load chain verificarCaja → ObtenerCiudad →
     * city selection → customer selection → debts.
     */
    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abonos);
        activity = this;
        // The launching intent must carry extras; if it has none, getExtras() returns null and
        // this line throws.
        usuario = getIntent().getExtras().getString("usuario");
        basedatos = getIntent().getExtras().getString("basedatos");
        Button btnhome = findViewById(R.id.btnhomeabonos);
        clientes = findViewById(R.id.clientes);
        ciudad = findViewById(R.id.ciudad);
        documento = findViewById(R.id.documento);
        ImageButton reimprimir = findViewById(R.id.reimprimir);
        adeudos = findViewById(R.id.adeudos);
        adeudo = findViewById(R.id.adeudotxt);
        titulo = findViewById(R.id.tv_titulo);
        txtBuscar = findViewById(R.id.txt_buscar);
        Button btns = findViewById(R.id.btns);
        btb = findViewById(R.id.btnb);
        pagar_deuda = findViewById(R.id.pagar_deuda);
        pagar_deuda.setVisibility(View.INVISIBLE);
        LLsaldototal = findViewById(R.id.LLsaldototal);
        LLsaldototal.setVisibility(View.GONE);
        LLClientes = findViewById(R.id.LLClientes);
        LLClientes.setVisibility(View.GONE);
        TVSaldoTotal = findViewById(R.id.saldototal);
        SharedPreferences preferences = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        // Read once here; centrarTexto, imprimirLinea, separador and CrearTiketPDF all size the
        // ticket from this value.
        auxformatoticket = preferences.getBoolean("BanderaFormatoTicket", false);
        auxUsb = preferences.getBoolean("BanderaUsb", false);

        adeudos.setLayoutManager(new GridLayoutManager(activity, 1));

        Clic = true;
        // The static lists survive in the process after an earlier instance of this screen is
        // closed, so they are emptied before new data arrives.
        clientesid.clear();
        general.clear();
        ciudaad.clear();
        listaTickets.clear();
        // The keyboard search action runs the same query as the second tap on btns, and an empty
        // box only shows a warning.
        txtBuscar.setOnEditorActionListener(((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (txtBuscar.length() == 0) {
                    Snackbar.make(v, "*Los campos no pueden estar vacios", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    txtBuscar.requestFocus();
                } else {
                    DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                    ObtenerCliente();
                }
                handled = true;
                // Puts the toggle back so a later tap on btns starts the two-step cycle again.
                Clic = true;
            }
            return handled;
        }));
        // The first tap swaps the title and balance for the search box; the second tap validates
        // the text and runs ObtenerCliente.
        btns.setOnClickListener(v -> {
            if (Clic) {
                titulo.setVisibility(View.GONE);
                txtBuscar.setVisibility(View.VISIBLE);
                btb.setVisibility(View.VISIBLE);
                adeudo.setVisibility(View.GONE);
                TVSaldoTotal.setVisibility(View.GONE);
                Clic = false;
            } else {
                if (txtBuscar.length() == 0) {
                    Snackbar.make(v, "*Los campos no pueden estar vacíos", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    txtBuscar.requestFocus();
                } else {
                    DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                    ObtenerCliente();
                }
                Clic = true;
            }
        });
        // Closes the search mode and restores the header; cerrar does the same layout work after a
        // successful search.
        btb.setOnClickListener(v -> {
            txtBuscar.setText("");
            titulo.setVisibility(View.VISIBLE);
            txtBuscar.setVisibility(View.GONE);
            btb.setVisibility(View.GONE);
            adeudo.setVisibility(View.VISIBLE);
            TVSaldoTotal.setVisibility(View.VISIBLE);
            Clic = true;
        });
        // Each city choice, including the first one made when the adapter is set, reloads the
        // customers of that city.
        ciudad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                // The spinner was built from ciudaad, so its position indexes this list directly.
                cd = ciudaad.get(ciudad.getSelectedItemPosition());
                ObtenerDatosClientes();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The only row shown by adaptervacio when a customer has no debts or loading fails.
        listavacio.add("El cliente no cuenta con adeudos");

        btnhome.setOnClickListener(v -> finish());
        // AdeudoTotal builds its dialog before this line clears the flag; from here on the result
        // ticket is built by GeneraTicket2, which lists each debt paid.
        pagar_deuda.setOnClickListener(v -> {
            AdeudoTotal();
            banderapagoindividual = false;
        });

        // Choosing a customer empties every per-debt list and the ticket list first, because mode
        // 2 only appends and would otherwise mix the old customer's debts with the new ones.
        clientes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cuentasid.clear();
                cuentas.clear();
                listadatos.clear();
                precioAdeudos.clear();
                listaTickets.clear();
                DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                // Spinner position indexes clientesid and general because the adapter was built
                // from general, whose entries were added alongside clientesid.
                clienteid = clientesid.get(clientes.getSelectedItemPosition());
                nombrecliente = general.get(clientes.getSelectedItemPosition());
                hiloconexion = new ObtenerWebService();
                hiloconexion.execute(GET_Adeudos, "2", basedatos, clientesid.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Builds a PDF report of the selected customer's debts from a separate query instead of
        // the lists on screen.
        documento.setOnClickListener(v -> {
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            ObtenerAdeudos();
        });
        // Reprints the last ticket text saved under "UltimoTicketAbono" by the Done button of
        // openDialogo; an empty string means nothing has been saved yet.
        reimprimir.setOnClickListener(v -> {
            String ultimoTicket = preferences.getString("UltimoTicketAbono", "");
            if (!ultimoTicket.isEmpty()) {
                PrinterDriverSingleton printerDriverSingleton = PrinterDriverSingleton.getInstance(activity);
                printerDriverSingleton.printTicket(ultimoTicket, activity, true, false, true, true);
            } else {
                Toast.makeText(activity, "No hay tickets para imprimir", Toast.LENGTH_SHORT).show();
            }
        });

        // The progress dialog shown here is dismissed by ObtenerCiudad's response or by any
        // failure in verificarCaja.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        verificarCaja(usuario);

    }
    /**
     * Prepares a payment split across all debts. It opens the total-payment dialog, then sorts the
     * debts by numeric folio with a bubble sort so cantidaad pays the oldest folios first. Every
     * swap moves the same index in cuentasid, precioAdeudos, listadatos and cuentas, so the four
     * lists stay aligned; for example folios "12","5","9" end up as "5","9","12", each still
     * paired with its own balance. The sort only runs when cuentasid and precioAdeudos have the
     * same size. A folio that is not a whole number makes Integer.parseInt throw.
     */
    public void AdeudoTotal() {
        DialogoAbonosPagoTotal ddad = new DialogoAbonosPagoTotal(SaldoTotal, banderapagoindividual);
        ddad.show(getSupportFragmentManager(), "dialog abonos");
        //ORDENAMOS EL ARRAY PARA ELEGIR EL PRIMER ADEUDO
        if (!cuentasid.isEmpty() && cuentasid.size() == precioAdeudos.size()) {
            for (int i = 0; i < cuentasid.size() - 1; i++) {
                for (int j = 0; j < cuentasid.size() - i - 1; j++) {
                    if (Integer.parseInt(cuentasid.get(j)) > Integer.parseInt(cuentasid.get(j + 1))) {
                        String temp = cuentasid.get(j);
                        cuentasid.set(j, cuentasid.get(j + 1));
                        cuentasid.set(j + 1, temp);

                        String temp0 = precioAdeudos.get(j);
                        precioAdeudos.set(j, precioAdeudos.get(j + 1));
                        precioAdeudos.set(j + 1, temp0);

                        Collections.swap(listadatos, j, j + 1);
                        Collections.swap(cuentas, j, j + 1);
                    }
                }
            }
            if (!cuentasid.isEmpty()) {
                // The lowest folio becomes cuenta, and precio becomes the full balance, so
                // realizarAbono caps each part by the customer's total and not by one debt's
                // balance.
                cuenta = cuentasid.get(0);
                 precio = String.valueOf(SaldoTotal);
                // listadatos was reordered in place, so the list is asked to redraw in the new
                // order.
                adapterabono.notifyDataSetChanged();

            }

        }
    }

    /**
     * Queries the debts for the PDF report with the basedatos and clienteid parameters, fills
     * modeloadeudos and then calls generarpdf; an empty result or a network error only shows a
     * toast and dismisses the progress dialog.
     */
    private void ObtenerAdeudos() {
        modeloadeudos.clear();
        listaTickets.clear();

        // Crear una solicitud StringRequest para enviar la solicitud HTTP POST
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.ventas.example/wbsEmpresarial/ConsultarAdeudos2.php",
                response -> {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        JSONArray jsonArray = jsonResponse.getJSONArray("Adeudos");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String cuenta = jsonObject.optString("Cuenta");
                            String saldo = jsonObject.optString("Saldo");

                            // A null "Fecha" becomes an empty date; otherwise the text after the
                            // first dot is dropped, so "2020-01-01 10:30:00.000000" is stored as
                            // "2020-01-01 10:30:00".
                            String fecha = jsonObject.isNull("Fecha") ? "" : jsonObject.getJSONObject("Fecha").optString("date");
                            if (!fecha.isEmpty()) {
                                String[] fechaArray = fecha.split("\\.");
                                fecha = fechaArray[0];
                            }
                            modeloadeudos.add(new ModeloAdeudos(cuenta, saldo, fecha));


                        }
                    } catch (JSONException e) {
                        // If parsing fails part way, the rows already added stay in modeloadeudos,
                        // and the check below still builds a PDF from them.
                        e.printStackTrace();
                    }

                    if (modeloadeudos.isEmpty()) {
                        Toast.makeText(activity, "No tiene Abonos", Toast.LENGTH_SHORT).show();
                        DialogUtils.dismissProgressDialog(activity);
                    } else {
                        generarpdf();
                    }
                },
                error -> {
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, "No se pudo conectar", Toast.LENGTH_SHORT).show();
                }) {
            // Volley sends these values as form fields of the POST body.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", basedatos);
                parametros.put("empresa", clienteid);
                return parametros;
            }
        };
        // Agregar la solicitud a la cola de solicitudes
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Writes the report through PlantillaPDF in a fixed order: open, metadata, title, city and
     * customer lines, the table and the total, then closeDocument before viewPDF, so the viewer
     * gets a finished file. The progress dialog from ObtenerAdeudos is dismissed just before the
     * viewer opens.
     */
    public void generarpdf() {

        //crear plantilla
        plantillaPDF = new PlantillaPDF(activity, "Reporte de Adeudo");
        //abrir pdf
        plantillaPDF.openDocument();
        // metadatos de pdf
        plantillaPDF.addMetaData("ReporteAdmin", "Reporte", "Carlos");
        //titulo del documento y nombre de documento
        plantillaPDF.addTitle("Reporte de Adeudo", "", HoraInternetManager.getInstancia().obtenerFechaFormateada());
        //añadir datos
        plantillaPDF.addFechasConsultadas("Ciudad: " + cd);
        plantillaPDF.addFechasConsultadas("Nombre del Cliente: " + nombrecliente);
        plantillaPDF.addParagraph("");
        // Each table row comes from getAdeudos and matches the three headerUtilidad columns.
        plantillaPDF.createTable(headerUtilidad, getAdeudos());
        // The total is the sum of the same saldo strings shown in the table, formatted with
        // Herramientas.StringFormatterNumber.
        plantillaPDF.addParagraph2("Adeudo Total: " + Herramientas.StringFormatterNumber(getAdeudoTotal()));
        //cerrar documento
        plantillaPDF.closeDocument();
        // mostrar documento
        DialogUtils.dismissProgressDialog(activity);
        plantillaPDF.viewPDF();
    }

    /**
     * Turns each modeloadeudos entry into a three-cell row {folio, balance, date} in list order;
     * an empty list gives an empty table.
     */
    private ArrayList<String[]> getAdeudos() {
        ArrayList<String[]> rowsList = new ArrayList<>();
        for (int i = 0; i < modeloadeudos.size(); i++) {
            String[] row = new String[3];
            row[0] = modeloadeudos.get(i).getCuenta();
            row[1] = modeloadeudos.get(i).getSaldo();
            row[2] = modeloadeudos.get(i).getFecha();
            rowsList.add(row);
        }
        return rowsList;
    }

    /**
     * Adds up the saldo strings as parsed by Herramientas.StringParseToDouble; for example,
     * balances that parse to 100.5 and 20 give 120.5, and an empty list gives 0.0.
     */
    public double getAdeudoTotal() {
        double abonoTotal = 0.0;
        for (int i = 0; i < modeloadeudos.size(); i++) {
            abonoTotal += Herramientas.StringParseToDouble(modeloadeudos.get(i).getSaldo());
        }
        return abonoTotal;
    }

    /**
     * Single-debt payment returned by DialogAbonos. It refuses amounts above precio (the balance
     * set in onNoteClick), maps the payment-method id to a ticket label and sends one mode 3
     * request for cuenta with Folio_Devolucion "0". The result dialog opens right after the
     * request is queued, without waiting for the reply; a rejected payment is reported later by
     * the mode 4 toast.
     */
    @Override
    public void cantidad(double cantidad, String id, String referencia) {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        if (cantidad <= Herramientas.StringParseToDouble(precio)) {
            ticketCantidad = cantidad;
            ticketReferencia = referencia;
            // A non-numeric id makes Integer.parseInt throw; the numeric ids listed in the cases
            // are the only ones that send a request.
            switch (Integer.parseInt(id)) {
                case 11://EFECTIVO
                    ticketPago = "Efectivo";
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_Abonos, "3", cuenta, String.valueOf(cantidad), "11", usuario, referencia, "0", basedatos);
                    break;
                case 12://Transferencia

                    ticketPago = "Transferencia bancaria";
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_Abonos, "3", cuenta, String.valueOf(cantidad), "12", usuario, referencia, "0", basedatos);
                    break;
                case 13://Cheques

                    ticketPago = "Cheques";
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_Abonos, "3", cuenta, String.valueOf(cantidad), "13", usuario, referencia, "0", basedatos);
                    break;
                case 14://Tarjeta de débito

                    ticketPago = "Tarjeta de debito";
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_Abonos, "3", cuenta, String.valueOf(cantidad), "14", usuario, referencia, "0", basedatos);
                    break;
                case 15://Tarjeta de crédito

                    ticketPago = "Tarjeta de credito";
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_Abonos, "3", cuenta, String.valueOf(cantidad), "15", usuario, referencia, "0", basedatos);
                    break;
                case 99://Otros
                    ticketPago = "Otros";
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_Abonos, "3", cuenta, String.valueOf(cantidad), "99", usuario, referencia, "0", basedatos);
                    break;
                // An unknown id sends nothing but still falls through to openDialogo below with
                // the entered amount.
                default:
                    // Opción por defecto
                    ticketPago = "Null";
                    Toast.makeText(activity, "Metodo de pago desconocido", Toast.LENGTH_SHORT).show();
                    break;
            }
            openDialogo(cantidad + "");
        } else {
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity, "El abono no puede ser mas que el adeudo", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Split payment returned by DialogoAbonosPagoTotal. It walks the debts in the order
     * AdeudoTotal sorted them, pays each the smaller of the remaining amount and its balance, and
     * stops once the amount is used up. Example: 150 against balances 100 and 80 pays 100 and then
     * 50, leaves balances "0.0" and "30.0", and opens the dialog with "150.0". If the amount is
     * larger than all balances together, the loop ends before the remainder reaches zero and no
     * dialog opens.
     */
    @Override
    public void cantidaad(double cantidad, String id, String referencia) {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        double cantidadRestante = cantidad;
        // Reparte la cantidad entre los adeudos en orden hasta agotarla
        for (int j = 0; j < cuentasid.size(); j++) {
            String cuentaId = cuentasid.get(j);
            double precioAdeudo = Herramientas.StringParseToDouble(precioAdeudos.get(j));
            // Realizar abono
            double abono = Math.min(cantidadRestante, precioAdeudo);
            // Each part starts its own request and adds its own entry to listaTickets, which
            // GeneraTicket2 lists on the ticket.
            realizarAbono(cuentaId, abono, id, referencia);
            cantidadRestante -= abono;
            // Actualizar el saldo pendiente del adeudo
            precioAdeudos.set(j, String.valueOf(precioAdeudo - abono));
            if (cantidadRestante <= 0) {
                // No hay más saldo, detener el ciclo
                openDialogo(cantidad + "");
                break;
            }
        }
    }

    /**
     * Sends one part of a split payment for cuentaId. The amount is checked against precio, which
     * AdeudoTotal set to the whole SaldoTotal, and only a part that passes is recorded in
     * listaTickets and sent in mode 3. ticketCantidad and ticketReferencia are overwritten by each
     * part, so they keep the last part's values.
     */
    private void realizarAbono(String cuentaId, double cantidad, String id, String referencia) {
        if (cantidad <= Herramientas.StringParseToDouble(precio)) {
            listaTickets.add(new Ticket(cuentaId, cantidad));
            ticketCantidad = cantidad;
            ticketReferencia = referencia;
            // Same id-to-label mapping as cantidad; with an unknown id the part is still recorded
            // in listaTickets but no request is sent.
            switch (Integer.parseInt(id)) {
                case 11://EFECTIVO
                    ticketPago = "Efectivo";
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_Abonos, "3", cuentaId, String.valueOf(cantidad), "11", usuario, referencia, "0", basedatos);
                    break;
                case 12://Transferencia

                    ticketPago = "Transferencia bancaria";
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_Abonos, "3", cuentaId, String.valueOf(cantidad), "12", usuario, referencia, "0", basedatos);
                    break;
                case 13://Cheques

                    ticketPago = "Cheques";
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_Abonos, "3", cuentaId, String.valueOf(cantidad), "13", usuario, referencia, "0", basedatos);
                    break;
                case 14://Tarjeta de débito

                    ticketPago = "Tarjeta de debito";
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_Abonos, "3", cuentaId, String.valueOf(cantidad), "14", usuario, referencia, "0", basedatos);
                    break;
                case 15://Tarjeta de crédito

                    ticketPago = "Tarjeta de credito";
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_Abonos, "3", cuentaId, String.valueOf(cantidad), "15", usuario, referencia, "0", basedatos);
                    break;
                case 99://Otros
                    ticketPago = "Otros";
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_Abonos, "3", cuentaId, String.valueOf(cantidad), "99", usuario, referencia, "0", basedatos);
                    break;
                default:
                    // Opción por defecto
                    ticketPago = "Null";
                    Toast.makeText(activity, "Metodo de pago desconocido", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
    /**
     * Row tap from Adaptadorabonos. The position indexes precioAdeudos and cuentasid because both
     * were filled and reordered together with listadatos, the adapter's rows. It opens the
     * single-payment dialog with that debt's balance, makes that debt the target, and marks the
     * payment as individual so GeneraTicket is used.
     */
    @Override
    public void onNoteClick(int position) {
        if (!precioAdeudos.isEmpty()) {
            DialogAbonos ddad = new DialogAbonos(precioAdeudos.get(position));
            ddad.show(getSupportFragmentManager(), "dialog abonos");
            cuenta = cuentasid.get(position);
            precio = precioAdeudos.get(position);
            banderapagoindividual = true;

        }
    }

    /**
     * Asks the server for the user's cash-register state. Only the "Estado" of the last row in
     * "Producto" counts, and 1 means no register is open: the user may open one through the Caja
     * dialog, and answering No closes the screen. abrirCaja runs in every successful case, so the
     * cities load even while that question is on screen. A parse failure or a network error closes
     * the screen.
     */
    public void verificarCaja(String usuario) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlVerificarCaja,
                response -> {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        JSONArray jsonArray = jsonResponse.getJSONArray("Producto");
                        int estadoCaja = 0;

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // A missing "Estado" reads as 0, which counts as an open register.
                            estadoCaja = jsonObject.optInt("Estado", 0);
                        }

                        // Verificar el estado de la caja
                        if (estadoCaja == 1) {
                            // La caja no está abierta
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            // Not cancelable, so the user has to pick Si or No.
                            builder.setMessage("No existe caja abierta!. \n" + "¿Desea abrir caja?")
                                    .setCancelable(false)
                                    .setPositiveButton("Si", (dialog, id) -> {
                                        // Acción a realizar cuando el usuario elige abrir caja
                                        Bundle bundle = new Bundle();
                                        bundle.putString("titulo", "ABRIR CAJA");
                                        bundle.putString("usuario", usuario);
                                        // opc 1 and the "ABRIR CAJA" title are what the Caja
                                        // dialog receives as arguments for this case.
                                        bundle.putInt("opc", 1);
                                        Caja caja = new Caja();
                                        caja.setCancelable(false);
                                        caja.setArguments(bundle);
                                        caja.show(getSupportFragmentManager(), "Caja");
                                    })
                                    .setNegativeButton("No", (dialog, id) -> {
                                        // Acción a realizar cuando el usuario elige no abrir caja
                                        finish();
                                        dialog.cancel();
                                    });

                            builder.create().show();
                        }
                        // Starts the next step of the load chain, which also dismisses the
                        // progress dialog shown in onCreate.
                        abrirCaja();


                    } catch (Exception e) {
                        // Any exception here, including a missing "Producto" array, ends the
                        // screen.
                        DialogUtils.dismissProgressDialog(activity);
                        Toast.makeText(activity, "Ocurrio un error", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                },
                error -> {
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, "No se pudo conectar", Toast.LENGTH_SHORT).show();
                    finish();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("usuario", usuario);
                return parametros;
            }
        };

        // Agregar la solicitud a la cola de solicitudes
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }

    /**
     * Only forwards to ObtenerCiudad, so the city list is loaded after the register check.
     */
    public void abrirCaja() {
        ObtenerCiudad();
    }


    /**
     * Builds the receipt text for a single-debt payment: an optional company header from empresa,
     * a centered title, the time, folio, amount, method, an optional reference, the customer and
     * the user, all set between separator lines. Blank lines at the end feed paper past the cut,
     * and removeAccents strips accents because the ticket text is sent to the printer and the PDF.
     */
    private String GeneraTicket() {
        // Formatear números utilizando NumberFormat
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        // Always at least two decimals, grouped by the default locale; under an English locale
        // 1500 prints as "1,500.00".
        numberFormat.setMinimumFractionDigits(2);
        StringBuilder datos = new StringBuilder();
        // empresa stays null until a mode 4 response arrives; without it the header is skipped and
        // the ticket starts at the separator.
        if (empresa != null && !empresa.isEmpty()) {
            String a = "";
            String b = "";
            String c = "";
            String d = "";
            String e = "";

            // Each header line is added only when its field is not empty; an empty RFC still
            // leaves a leading blank line.
            if (!empresa.get(0).isEmpty()) {
                a = " \n" + "RFC: " + empresa.get(0) + "\n";
            } else {
                a = " \n";
            }
            if (!empresa.get(1).isEmpty()) {
                b = "Empresa: " + empresa.get(1) + "\n";
            }
            if (!empresa.get(2).isEmpty()) {
                String representante = empresa.get(2);
                // The representative's name has Ñ replaced by N before it goes into the text.
                representante = representante.replace("Ñ", "N");
                c = "Representante: " + representante + "\n";
            }
            if (!empresa.get(3).isEmpty()) {
                d = "Telefono: " + empresa.get(3) + "\n";
            }
            if (!empresa.get(4).isEmpty()) {
                e = "Direccion: " + empresa.get(4) + "\n";
            }
            datos.append(a);
            datos.append(b);
            datos.append(c);
            datos.append(d);
            datos.append(e);
        }
        datos.append(separador());
        // Centrar el texto
        String titulo = centrarTexto("Comprobante de abono");
        datos.append(titulo).append("\n");
        // Agregar información al StringBuilder
        datos.append("Fecha: ").append(HoraInternetManager.getInstancia().obtenerHorayFechaFormateada()).append("\n");
        // cuenta is the folio chosen in onNoteClick.
        datos.append("Folio: ").append(cuenta).append("\n");

        datos.append("Importe: $").append(numberFormat.format(ticketCantidad)).append("\n");
        datos.append("Forma de Pago: ").append(ticketPago).append("\n");
        if (!ticketReferencia.isEmpty()) {
            datos.append("Referencia: ").append(ticketReferencia).append("\n");
        }
        // The name is read from the spinner's current position when the ticket is built, not when
        // the payment was made.
        datos.append("Cliente: ").append(general.get(clientes.getSelectedItemPosition())).append("\n");
        datos.append("Atendido por: ").append(usuario).append("\n");
        datos.append(separador());
        datos.append(" \n \n \n ");

        // NFD splits accented letters into base letter plus mark, and the marks are removed, so
        // "Crédito" becomes "Credito".
        return removeAccents(datos.toString());
    }

    /**
     * Receipt text for a split payment. It has the same header and footer as GeneraTicket, but
     * lists every entry in listaTickets with its own folio and amount instead of one folio and
     * ticketCantidad. The method and reference printed are the values left by the last
     * realizarAbono call.
     */
    private String GeneraTicket2() {
        // Formatear números utilizando NumberFormat
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMinimumFractionDigits(2);

        StringBuilder datos = new StringBuilder();
        if (empresa != null && !empresa.isEmpty()) {
            String a = "";
            String b = "";
            String c = "";
            String d = "";
            String e = "";

            if (!empresa.get(0).isEmpty()) {
                a = " \n" + "RFC: " + empresa.get(0) + "\n";
            } else {
                a = " \n";
            }
            if (!empresa.get(1).isEmpty()) {
                b = "Empresa: " + empresa.get(1) + "\n";
            }
            if (!empresa.get(2).isEmpty()) {
                String representante = empresa.get(2);
                representante = representante.replace("Ñ", "N");
                c = "Representante: " + representante + "\n";
            }
            if (!empresa.get(3).isEmpty()) {
                d = "Telefono: " + empresa.get(3) + "\n";
            }
            if (!empresa.get(4).isEmpty()) {
                e = "Direccion: " + empresa.get(4) + "\n";
            }
            datos.append(a);
            datos.append(b);
            datos.append(c);
            datos.append(d);
            datos.append(e);
        }
        datos.append(separador());
        // Centrar el texto
        String titulo = centrarTexto("Comprobante de abono");
        datos.append(titulo).append("\n");
        // Agregar información al StringBuilder
        datos.append("Fecha: ").append(HoraInternetManager.getInstancia().obtenerHorayFechaFormateada()).append("\n");
        //DATOS ----------------------------------
        // Conceptos.
        for (Ticket ticket : listaTickets) {
            // Each debt paid gets its own block with blank lines around it.
            datos.append("\n");
            datos.append("Folio: ").append(ticket.getCuenta()).append("\n");
            datos.append("Importe: $").append(numberFormat.format(ticket.getAbono())).append("\n");
            datos.append("\n");
        }
        //DATOS ----------------------------------
        datos.append("Forma de Pago: ").append(ticketPago).append("\n");
        // The reference is printed only when one was entered in the dialog.
        if (!ticketReferencia.isEmpty()) {
            datos.append("Referencia: ").append(ticketReferencia).append("\n");
        }
        datos.append("Cliente: ").append(general.get(clientes.getSelectedItemPosition())).append("\n");
        datos.append("Atendido por: ").append(usuario).append("\n");
        datos.append(separador());
        datos.append(" \n \n \n ");

        return removeAccents(datos.toString());
    }

    /**
     * Reloads the selected customer's debts after a payment. The lists are emptied first because
     * mode 2 only appends, and mensajeabono is cleared so the next payment's result is judged from
     * scratch.
     */
    private void refrescar() {
        cuentasid.clear();
        cuentas.clear();
        listadatos.clear();
        precioAdeudos.clear();
        listaTickets.clear();
        mensajeabono = false;
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute(GET_Adeudos, "2", basedatos, clientesid.get(clientes.getSelectedItemPosition()));
    }

    /**
     * Same layout reset as btb: clears the search text and shows the title and balance again.
     */
    private void cerrar() {
        txtBuscar.setText("");
        titulo.setVisibility(View.VISIBLE);
        txtBuscar.setVisibility(View.GONE);
        btb.setVisibility(View.GONE);
        adeudo.setVisibility(View.VISIBLE);
        TVSaldoTotal.setVisibility(View.VISIBLE);
    }

    /**
     * Customer search by the typed text, sent as "Empresa". The static id and alias lists are
     * rebuilt from the "Empresa" array, and the new spinner adapter makes the customer listener
     * load the first match's debts. A response without that array shows "No hubo resultados".
     */
    private void ObtenerCliente() {
        general.clear();
        clientesid.clear();
        listaTickets.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.ventas.example/wbsEmpresarial/select_descripcion_clientes2.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Empresa");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonobject = jsonArray.getJSONObject(i);
                            // A null ID or Alias is stored as an empty string, which keeps both
                            // lists the same length.
                            clientesid.add((jsonobject.isNull("ID") ? "" : jsonobject.getString("ID")));
                            general.add((jsonobject.isNull("Alias") ? "" : jsonobject.getString("Alias")));
                        }
                        adaptadorSpinner = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, general);
                        clientes.setAdapter(adaptadorSpinner);
                        // Closes the search box once results arrive.
                        cerrar();
                        DialogUtils.dismissProgressDialog(activity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "No hubo resultados", Toast.LENGTH_SHORT).show();
                        DialogUtils.dismissProgressDialog(activity);
                    }
                },
                error -> {
                    Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissProgressDialog(activity);
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                // The text is trimmed, so surrounding spaces do not reach the query.
                params.put("Empresa", txtBuscar.getText().toString().trim());
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Loads the city list. Setting its adapter starts the city listener, which loads customers.
     * This response is also where adapterabono and adaptervacio are created, so mode 2 results can
     * only be shown after this call has succeeded.
     */
    private void ObtenerCiudad() {
        clientesid.clear();
        general.clear();
        ciudaad.clear();
        listaTickets.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.ventas.example/wbsEmpresarial/Clientes_Ciudad.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Ciudad");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonobject = jsonArray.getJSONObject(i);
                            // getString throws if a row has no "Fis_Municipio", and the catch then
                            // leaves the city spinner unchanged.
                            ciudaad.add(jsonobject.getString("Fis_Municipio"));
                        }
                        adaptadorSpinner = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, ciudaad);
                        ciudad.setAdapter(adaptadorSpinner);
                        // Inside the lambda, this is the activity, which implements
                        // Adaptadorabonos.OnNoteListener; the adapter is given listadatos itself.
                        adapterabono = new Adaptadorabonos(listadatos, this);
                        adaptervacio = new AdaptadoresVacios(listavacio);
                        DialogUtils.dismissProgressDialog(activity);
                    } catch (JSONException e) {
                        DialogUtils.dismissProgressDialog(activity);
                        e.printStackTrace();
                    }
                },
                error -> {
                    DialogUtils.dismissProgressDialog(activity);
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Loads the customers of the selected city into clientesid and general and shows the customer
     * panel. A missing "Clientes" array or a network error hides the customer, balance, pay and
     * report controls and shows the empty-list message.
     */
    private void ObtenerDatosClientes() {
        clientesid.clear();
        general.clear();
        listaTickets.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.ventas.example/wbsEmpresarial/Buscar_Clientes.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Clientes");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonobject = jsonArray.getJSONObject(i);
                            clientesid.add((jsonobject.isNull("ID") ? "" : jsonobject.getString("ID")));
                            general.add((jsonobject.isNull("Alias") ? "" : jsonobject.getString("Alias")));
                        }
                        adaptadorSpinner = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, general);
                        clientes.setAdapter(adaptadorSpinner);
                        // The customer panel becomes visible only once a city has returned
                        // customers.
                        LLClientes.setVisibility(View.VISIBLE);
                        DialogUtils.dismissProgressDialog(activity);
                    } catch (JSONException e) {
                        LLClientes.setVisibility(View.GONE);
                        LLsaldototal.setVisibility(View.GONE);
                        adeudos.setAdapter(adaptervacio);
                        pagar_deuda.setVisibility(View.INVISIBLE);
                        documento.setVisibility(View.GONE);
                        Toast.makeText(activity, "No Hay Clientes", Toast.LENGTH_SHORT).show();
                        DialogUtils.dismissProgressDialog(activity);
                        e.printStackTrace();
                    }
                },
                error -> {
                    LLClientes.setVisibility(View.GONE);
                    LLsaldototal.setVisibility(View.GONE);
                    adeudos.setAdapter(adaptervacio);
                    Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show();
                    pagar_deuda.setVisibility(View.INVISIBLE);
                    documento.setVisibility(View.GONE);
                    DialogUtils.dismissProgressDialog(activity);
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                // The city is read again from the spinner position when the request is sent.
                params.put("municipio", ciudaad.get(ciudad.getSelectedItemPosition()));
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, and \p{M} removes the
     * marks.
     */
    public String removeAccents(String str) {
        return Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /**
     * Word-wraps text to the ticket width and centers each line with imprimirLinea. A word fits
     * while the current length plus the word stays within the width, and each word adds its length
     * plus one space. Example: "Comprobante de abono" grows 12, 15 and then 21, so it stays on one
     * line of 20 characters, padded with 4 spaces at width 29 or 14 at width 48. A first word
     * longer than the width first emits an empty centered line.
     */
    private String centrarTexto(String texto) {
        int anchoLinea = 29;
        if (!auxformatoticket) {
            anchoLinea = 29;
        } else {
            anchoLinea = 48;
        }
        String[] palabras = texto.split(" ");
        StringBuilder resultado = new StringBuilder();
        StringBuilder linea = new StringBuilder();
        int tamañoActual = 0;

        for (String palabra : palabras) {
            if (tamañoActual + palabra.length() <= anchoLinea) {
                linea.append(palabra).append(" ");
                tamañoActual += palabra.length() + 1;
            } else {
                // Cuando la línea está llena, añadirla al resultado
                resultado.append(imprimirLinea(linea.toString().trim()));
                linea = new StringBuilder(palabra + " ");
                tamañoActual = palabra.length() + 1;
            }
        }

        // Añadir la última línea al resultado
        resultado.append(imprimirLinea(linea.toString().trim()));

        return resultado.toString();
    }

    /**
     * Left-pads text with half the free width, using integer division, and ends it with the system
     * line separator; text as wide as the line or wider gets no padding.
     */
    private String imprimirLinea(String texto) {
        int anchoLinea = 29;
        if (!auxformatoticket) {
            anchoLinea = 29;
        } else {
            anchoLinea = 48;
        }
        StringBuilder sb = new StringBuilder();
        int espacios = (anchoLinea - texto.length()) / 2;
        for (int i = 0; i < espacios; i++) {
            sb.append(" ");
        }
        sb.append(texto);
        sb.append(System.lineSeparator());
        return sb.toString();
    }

    /**
     * Dashes matching the ticket width: 29 for the narrow format and 48 for the wide one.
     */
    private String separador() {
        return !auxformatoticket ? "-----------------------------\n"
                : "------------------------------------------------\n";
    }

    /**
     * Shows the result dialog for a payment with the amount text. Close reloads the debts; Share
     * builds a PDF ticket; Done builds the ticket text, saves it for the reprint button and prints
     * it. The dialog cannot be cancelled, so Close is the only way out of it, and Done leaves it
     * open so the ticket can be printed again.
     */
    @SuppressLint("DefaultLocale")
    private void openDialogo(String venta) {
        DialogUtils.dismissProgressDialog(activity);
        // Asks for storage permission before a PDF may be written; the dialog opens whether or not
        // the request is granted.
        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
        }
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_abono_hecho);

        ImageView imgClose = dialog.findViewById(R.id.imgClose);
        CardView btnCompartir = dialog.findViewById(R.id.btnCompartir);
        CardView btnHecho = dialog.findViewById(R.id.btnHecho);
        TextView txtVenta = dialog.findViewById(R.id.txtVenta);
        txtVenta.setText("$" + venta);

        // Dismissing through Close is what reloads the customer's balances after a payment.
        imgClose.setOnClickListener(v -> {
            refrescar();
            dialog.dismiss();
        });

        btnCompartir.setOnClickListener(v -> CrearTiketPDF());

        // The ticket format follows banderapagoindividual: set by onNoteClick for one debt,
        // cleared by the pay-all button.
        btnHecho.setOnClickListener(v -> {
            String fullTicket;
            if (banderapagoindividual) {
                fullTicket = GeneraTicket();
            } else {
                fullTicket = GeneraTicket2();
            }

            // Saved before printing, so the reprint button in onCreate can find this text even if
            // printing fails.
            SharedPreferences sharedPreferences = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("UltimoTicketAbono", fullTicket);
            editor.apply();
            PrinterDriverSingleton printerDriverSingleton = PrinterDriverSingleton.getInstance(activity);
            printerDriverSingleton.printTicket(fullTicket, activity, true, false, true, true);
        });

        // Outside taps and the back key are ignored, so only the buttons act.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Writes the same ticket text used for printing into a PDF named after cuenta and opens it.
     * The page width is 80 or 110 times 4 (320 or 440), and the height depends on whether the
     * printer driver has a logo. The text is set in Courier, so the spaces used for centering line
     * up as they do on the printer.
     */
    public void CrearTiketPDF() {
        plantillaPDF = new PlantillaPDF(activity, "Tickets Abono");
        // Generar el ticket
        String ticketData = "";
        if (banderapagoindividual) {
            ticketData = GeneraTicket().trim();
        } else {
            ticketData = GeneraTicket2().trim();
        }
        String fix = ticketData;
        fix.split("\n");
        plantillaPDF.setNombrePDF("Ticket_" + cuenta + ".pdf");

        // The wide format gives the wider page.
        int ancho = (!auxformatoticket) ? 80 : 110;
        int altura = PrinterDriverSingleton.getInstance(activity).getLogo() != null ? 278 : -22;
        ancho = ancho * 4;

        plantillaPDF.openDocumentTicket(ancho, altura);
        // empresa holds the company row once mode 4 has filled it after a payment; until then the
        // author is left empty.
        plantillaPDF.addMetaData("Ticket_" + cuenta, "Ticketcliente", (empresa != null && empresa.size() > 1) ? empresa.get(1) : "");
        Font ticketFont = null;
        try {
            String fontPath = "Courier";
            // Courier is one of the standard PDF fonts and is used with CP1250 encoding, without
            // embedding; a failure to create it is rethrown unchecked and stops the PDF.
            BaseFont baseFont = BaseFont.createFont(fontPath, BaseFont.CP1250, false);
            ticketFont = new Font(baseFont, 12); // Tamaño de la fuente
        } catch (DocumentException | IOException e) {
            throw new RuntimeException(e);
        }

        // The logo is placed above the text only when the printer driver has one.
        if (PrinterDriverSingleton.getInstance(activity).getLogo() != null) {
            plantillaPDF.addImagen(PrinterDriverSingleton.getInstance(activity).getLogo());
        }
        // Same selection as the Done button, so the PDF matches the printed ticket.
        if (banderapagoindividual) {
            plantillaPDF.addParagraphTicket(GeneraTicket(), ticketFont);
        } else {
            plantillaPDF.addParagraphTicket(GeneraTicket2(), ticketFont);
        }

        plantillaPDF.getNombreCompletoPDF();
        // The document must be closed before viewPDF opens it.
        plantillaPDF.closeDocument();
        System.gc();
        plantillaPDF.viewPDF();
    }

    /**
     * Background HTTP task whose second argument chooses the mode: 1 loads customers by GET, 2
     * loads a customer's debts, 3 posts one payment, and 4 loads company data for the ticket
     * header. doInBackground records the mode in aux, and onPostExecute, which runs on the main
     * thread, switches on aux to update the views.
     */
    private class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * Stays 0 for any mode outside 1 to 4, in which case onPostExecute does nothing.
         */
        int aux = 0;

        @Override
        protected String doInBackground(String... strings) {
            // strings[0] is always the URL; the values after the mode depend on the mode.
            String cadena = strings[0];
            URL url;
            int responses = 0;
            String mensajes = "";
            // Mode 1 rebuilds the static customer lists from a "Clientes" array in the GET
            // response; a non-OK status leaves the lists as they were.
            if (Integer.parseInt(strings[1]) == 1) {
                try {
                    url = new URL(cadena);

                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    responses = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (responses == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;

                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }

                        // Parsear el JSONArray
                        JSONObject dataObject = new JSONObject(result.toString());
                        JSONArray jsonarray = dataObject.getJSONArray("Clientes");

                        clientesid.clear();
                        general.clear();
                        ciudaad.clear();
                        listaTickets.clear();
                        for (int i = 0; i < jsonarray.length(); i++) {
                            clientesid.add(jsonarray.getJSONObject(i).getString("ID"));
                            general.add(jsonarray.getJSONObject(i).getString("Alias"));
                        }

                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                // aux is set even when the request failed, so onPostExecute still refreshes the
                // spinner with whatever the lists hold.
                aux = 1;
                return "";
            } else if (Integer.parseInt(strings[1]) == 2) {

                HttpURLConnection connection = null;
                try {
                    // The total is reset before each load, so a failed request shows 0.
                    SaldoTotal = 0.0;
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    // The body is sent as JSON, not as form fields, with basedatos in strings[2]
                    // and the customer id in strings[3].
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.connect();

                    //Creamos el objeto JSON
                    JSONObject parametrosJSON = new JSONObject();
                    parametrosJSON.put("basedatos", strings[2]);
                    parametrosJSON.put("empresa", strings[3]);

                    //Envio de parametros post
                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(parametrosJSON.toString());
                    writer.flush();
                    writer.close();
                    responses = connection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (responses == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;

                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }

                        reader.close();
                        // Parsear el JSONArray
                        JSONObject dataObject = new JSONObject(result.toString());
                        // A non-OK status skips this block, leaving the lists empty and mensajes
                        // "", which onPostExecute reports as "no debts" and not as an error.
                        JSONArray jsonarray = dataObject.getJSONArray("Adeudos");
                        for (int i = 0; i < jsonarray.length(); ++i) {
                            cuentasid.add(jsonarray.getJSONObject(i).getString("Cuenta"));
                            // The displayed balance is the formatted text from
                            // Herramientas.StringFormatterNumber, while SaldoTotal below adds up
                            // the raw server values.
                            precioAdeudos.add(Herramientas.StringFormatterNumber(jsonarray.getJSONObject(i).getString("Saldo")));
                            // Every row must carry "Fecha.date". A missing one throws
                            // JSONException, and the catch below empties the lists. Splitting
                            // on "." keeps the text before the first dot, e.g. "10:30:00.000000"
                            // gives "10:30:00".
                            String timestamp = jsonarray.getJSONObject(i).getJSONObject("Fecha").getString("date");
                            String[] parts = timestamp.split("\\.");
                            listadatos.add(new datosabonos(jsonarray.getJSONObject(i).getString("Cuenta"), Herramientas.StringFormatterNumber(jsonarray.getJSONObject(i).getString("Saldo")), parts[0]));
                            cuentas.add("Folio: " + jsonarray.getJSONObject(i).getString("Cuenta") + "\nFecha: " + parts[0] + "\nAdeudo: " + jsonarray.getJSONObject(i).getString("Saldo"));
                            SaldoTotal += Herramientas.StringParseToDouble(jsonarray.getJSONObject(i).getString("Saldo"));
                        }
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    // Any failure empties all per-debt lists, so they stay the same length, and
                    // returns null, which onPostExecute shows as "Error".
                    cuentasid.clear();
                    cuentas.clear();
                    listadatos.clear();
                    precioAdeudos.clear();
                    SaldoTotal = 0.0;
                    mensajes = null;
                } finally {
                    if (connection != null) connection.disconnect();
                }
                aux = 2;
                return mensajes;
            } else if (Integer.parseInt(strings[1]) == 3) {

                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.connect();

                    //Creamos el objeto JSON
                    JSONObject parametrosJSON = new JSONObject();
                    // Payment body: folio, amount, method id, user, reference, return folio and
                    // database, in that argument order.
                    parametrosJSON.put("Cuenta", strings[2]);
                    parametrosJSON.put("Importe", strings[3]);
                    parametrosJSON.put("Forma_Pago", strings[4]);
                    parametrosJSON.put("Usuario", strings[5]);
                    parametrosJSON.put("Referencia", strings[6]);
                    // Both payment paths pass "0" here.
                    parametrosJSON.put("Folio_Devolucion", strings[7]);
                    parametrosJSON.put("BaseDatos", strings[8]);

                    //Envio de parametros post
                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(parametrosJSON.toString());
                    writer.flush();
                    writer.close();
                    responses = connection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (responses == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;

                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }

                        reader.close();
                        // Parsear el JSONArray
                        JSONObject dataObject = new JSONObject(result.toString());
                        Log.e("ObtenerWebService 3 Abonos Respuesta", result.toString());
                        JSONArray jsonarray = dataObject.getJSONArray("Abonos");

                        // With several rows, only the last row's "Mensaje" is kept.
                        for (int i = 0; i < jsonarray.length(); ++i) {
                            mensajes = jsonarray.getJSONObject(i).getString("Mensaje");
                        }

                        // Only an exact "OK" marks the payment as successful; an empty array, a
                        // non-OK status or an exception leaves mensajes as "" and the flag
                        // unchanged.
                        if (mensajes.equals("OK")) {
                            mensajeabono = true;
                        }
                    }
                } catch (IOException | JSONException e) {
                    Log.e("ObtenerWebService 3 Abonos", e.toString());
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
                // Reached on success and failure alike, so onPostExecute always goes on to mode 4.
                aux = 3;
                return mensajes;
            } else if (Integer.parseInt(strings[1]) == 4) {
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);

                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    responses = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (responses == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        // Parsear el JSONArray
                        JSONObject dataObject = new JSONObject(result.toString());
                        // A missing "Empresa" array leaves empresa as it was before this call.
                        JSONArray jsonarray = dataObject.getJSONArray("Empresa");
                        // Replaced by a new list on each successful response, five entries per
                        // company row, in the order GeneraTicket reads them.
                        empresa = new ArrayList<>();
                        for (int i = 0; i < jsonarray.length(); i++) {
                            empresa.add(jsonarray.getJSONObject(i).getString("RFC"));
                            empresa.add(jsonarray.getJSONObject(i).getString("RazonSocial"));
                            empresa.add(jsonarray.getJSONObject(i).getString("Representante"));
                            empresa.add(jsonarray.getJSONObject(i).getString("Telefono"));
                            empresa.add(jsonarray.getJSONObject(i).getString("Domicilio"));
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
                aux = 4;
                return "";
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the main thread after doInBackground and updates the views for the mode recorded
         * in aux.
         */
        @Override
        protected void onPostExecute(String s) {
            // Case 1 rebinds the customer spinner, which starts its selection listener again.
            switch (aux) {
                case 1:
                    adaptadorSpinner = new ArrayAdapter<>(activity, R.layout.adaptadorspinner, general);
                    clientes.setAdapter(adaptadorSpinner);
                    break;
                case 2:
                    DialogUtils.dismissProgressDialog(activity);
                    // SaldoTotal only grows from 0.0 by adding balances, so the total panel is
                    // usually shown, and the empty-list branch below hides it again.
                    if (SaldoTotal >= 0) {
                        LLsaldototal.setVisibility(View.VISIBLE);
                        TVSaldoTotal.setText(Herramientas.StringFormatterNumber(SaldoTotal));
                    }
                    if (cuentasid.isEmpty()) {
                        LLsaldototal.setVisibility(View.GONE);
                        adeudos.setAdapter(adaptervacio);
                        // A null result means the request threw; an empty string means the
                        // customer simply has no debts.
                        Toast.makeText(activity, s == null ? "Error" : "El cliente no cuenta con adeudos", Toast.LENGTH_SHORT).show();
                        pagar_deuda.setVisibility(View.INVISIBLE);
                        documento.setVisibility(View.GONE);
                    } else {
                        pagar_deuda.setVisibility(View.VISIBLE);
                        documento.setVisibility(View.VISIBLE);
                        adeudos.setAdapter(adapterabono);
                    }
                    break;
                case 3:
                    // Each finished payment request reloads the company header; the database name
                    // is passed in the query string.
                    new ObtenerWebService().execute("https://api.ventas.example/wbsEmpresarial/datos_empresas.php?basedatos=" + basedatos, "4");
                    break;
                case 4:
                    // After mode 4 finishes, a payment whose reply was not "OK" is reported only
                    // if no earlier payment has set the flag since the last refrescar.
                    if (!mensajeabono) {
                        Toast.makeText(activity, "NO SE PUDO REALIZAR EL ABONO", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }

    // Clase auxiliar para almacenar la información del ticket
    private class Ticket {
        /**
         * Folio and amount of one part of a split payment, printed as one block by GeneraTicket2.
         */
        private final String cuenta;
        private final double abono;
        public Ticket(String cuenta, double abono) {
            this.cuenta = cuenta;
            this.abono = abono;
        }
        public String getCuenta() {
            return cuenta;
        }
        public double getAbono() {
            return abono;
        }
    }

}
