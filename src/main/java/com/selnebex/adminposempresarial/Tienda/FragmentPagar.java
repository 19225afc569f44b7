/*
 * Runs the checkout screen of a store sale. It takes payment for the cart total shown in texttotal
 * in one of three ways: cash counted with denomination buttons or typed in, a split over six
 * payment methods, or credit for a client picked from a list loaded from the server. The payment
 * handlers check the amount, the client and the form of payment, verify credit through
 * verificarCredito where needed, and hand control to the host through
 * ListenerFragmentPagar.RealizarVenta. The public methods ConsultarExistencia2, realizarCompra and
 * realizarCompraCredito post the stock check and the sale. Most state lives in shared fields
 * (metodosPago, efectivo, efectivor, efectivod, totald, cambiof, tipoDeTicket) that UI handlers
 * write and network callbacks and the ticket builder read later, so the order of those writes
 * matters. After a sale is stored, openDialogo shows the folio and lets the user print the ticket
 * or save it as a PDF, both built from data fetched again by folio.
 */
package com.selnebex.adminposempresarial.Tienda;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.Admin_Menu;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminposempresarial.ErrorLogger;
import com.selnebex.adminposempresarial.Models.ModeloListaGenerica;
import com.selnebex.adminposempresarial.PrinterDriverSingleton;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Tienda.DialogMetodosPago.DialogMetodosPago;
import com.selnebex.adminposempresarial.Tienda.DialogMetodosPago.ModeloMetodosCobrar;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.pdf.BaseFont;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both dialog listeners so the observations dialog can return its text and the
 * payment-methods dialog can return a split payment. setListener must be called before any payment
 * handler runs, since each of them ends in a call on listener.
 */
public class FragmentPagar extends Fragment implements
        DialogObservaciones.DialogObservacionesListener, DialogMetodosPago.DialogMetodosPagoListener {
    /**
     * Ids of the six payment methods, sent as IDmetodospago next to metodosPago. Index i of this
     * array, of desMetodosPago and of metodosPago all describe the same method (0 debit, 1 credit
     * card, 2 cash, 3 bank transfer, 4 cheques, 5 others), so the three must keep the same order
     * and length.
     */
    private final String[] idMetodosPago = {"14", "15", "11", "12", "13", "99"};
    /**
     * Labels printed on the ticket for each non-zero entry of AuxmetodosPago, looked up by the
     * same index.
     */
    private final String[] desMetodosPago = {"Tarjeta de debito", "Tarjeta de credito", "Efectivo", "Trans. Bancaria", "Cheques", "Otros"};
    /**
     * Form-of-payment ids, parallel to formaPagodes and to the spinner positions: position 0 is
     * "11" (Contado) and position 1 is "10" (Credito). Every handler treats id 11 as cash and any
     * other id as credit, and setSelection(0) is how the code returns to cash.
     */
    private final String[] formaPagoid = {"11", "10"};
    private final String[] formaPagodes = {"Contado", "Credito"};
    /**
     * Clients from the server, in the same order as the clientes spinner; spinner positions are
     * used directly as indices into this list to read the client ID.
     */
    private final ArrayList<ModeloListaGenerica> listaClientes = new ArrayList<>();
    /**
     * Company data for the ticket, filled by obtenerDatosTicket in fixed slots: 0 RFC, 1 business
     * name, 2 representative, 3 phone, 4 address. GenerarTicket2 and CrearTicketPDF read those
     * slots by number.
     */
    private final ArrayList<String> empresa = new ArrayList<>();
    /**
     * Sale lines for the ticket, stored as flat triples of quantity, description and formatted
     * amount and passed whole to the printer driver's product formatter.
     */
    private final ArrayList<String> ventas = new ArrayList<>();
    /**
     * Sale header for the ticket, filled by obtenerDatosTicket in fixed slots: 0 total, 1
     * description, 2 discount, 3 IVA, 4 IEPS, 5 subtotal, 6 user, 7 observations, 8 client, 9
     * client alias. Only the first ten slots are read, so any further rows in the response do not
     * reach the ticket.
     */
    private final ArrayList<String> prueba = new ArrayList<>();
    public EditText etcredito, etdebito, etefectivo, ettransBanc, etcheques, etotros, ED_Monto_Recibido;
    public Button btnpagar, btn_met_Pagar;
    private Button btnback, expand, buscar, eliminar, botonRefrescar;
    private ImageButton aceptar_monto_recibido;
    private Button btn05, btn1, btn2, btn5, btn10, btn20, btn50, btn100, btn200, btn500, btn1000, btnExacto;
    private AutoCompleteTextView client;
    private Spinner formaPago, clientes;
    private Activity activity;
    public TextView textorecibido, textcambio, texttotal, totaliva, totalieps;
    private TextView clienteset;
    public BottomSheetBehavior bottomSheetBehavior;
    private Dialog dialogo;
    private String usuario, basedatos;
    /**
     * Amount for each payment method as text, indexed like idMetodosPago. The six TextWatchers
     * rewrite every slot from the edit fields on each change, using "0" for an empty field. The
     * cash handlers overwrite slot 2 with the total, and pagarMetodosPago rebuilds the whole
     * array.
     */
    public String[] metodosPago = new String[6];
    /**
     * Copy of metodosPago taken when the sale dialog's share or done button is pressed, so the
     * ticket keeps the amounts after the fields are cleared and the watchers reset metodosPago.
     */
    public String[] AuxmetodosPago;
    /**
     * Shared text state read by network callbacks and the ticket. cambiof is the change shown in
     * the sale dialog, efectivo is the amount received or the sum of the split, and efectivoCal is
     * the received amount the pay button checks for cash. folioVenta is the folio returned by the
     * server, and idcotizacionn is the quotation id sent by ActualizarCotizaciones.
     */
    public String cambiof = "", efectivo = "", efectivoCal = "", folioVenta = "", idcotizacionn = "0", Asunto = "";
    /**
     * efectivod is the numeric received amount, sent as Efectivo with a cash sale; cambio holds
     * the last difference computed by the split-payment watchers.
     */
    public double cambio, efectivod;
    /**
     * Numeric total, refreshed from texttotal by most handlers and read as Importe when a sale
     * request body is built.
     */
    private double totald;
    public int idCliente = 0;
    /**
     * Received amount printed on the ticket as Recibido and used for its Cambio line. It is set to
     * "0" on switching to cash and to "0.0" after a ticket is printed.
     */
    public String efectivor = "";
    private LinearLayout llbuscadorclientes, apartado, LinearCal;
    private LinearLayout Monto_Recibido;
    /**
     * Free text from DialogObservaciones, sent with the sale as Observaciones.
     */
    public String Observaciones = "";
    /**
     * Ticket layout flag, re-read from preferences each time a ticket is built; true selects the
     * wider layout.
     */
    private boolean auxformatoticket;
    /**
     * leyendaTicket is appended at the foot of every ticket. tipoDeTicket is "Contado" or
     * "Credito" and decides whether the ticket shows Recibido and Cambio or a signature line.
     */
    private String leyendaTicket = "", tipoDeTicket = "";
    /**
     * Host callback; it must be set through setListener before the user pays.
     */
    private ListenerFragmentPagar listener;

    public FragmentPagar() {
        // Required empty public constructor
    }

    /**
     * Inflates the checkout layout, binds the views, starts loading clients and wires every
     * handler. The handlers share the fields above, so this method must complete before any of
     * them runs.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pagar, container, false);
        // The activity is cached once and used by every later callback for toasts, preferences and
        // the request queue.
        activity = this.getActivity();

        client = v.findViewById(R.id.clienteee);
        botonRefrescar = v.findViewById(R.id.btnrefreshcredito);
        ED_Monto_Recibido = v.findViewById(R.id.ED_Monto_Recibido);
        aceptar_monto_recibido = v.findViewById(R.id.aceptar_monto_recibido);

        textorecibido = v.findViewById(R.id.tv_total_E);
        textcambio = v.findViewById(R.id.tv_cambio_f);
        texttotal = v.findViewById(R.id.tv_total_f);
        Monto_Recibido = v.findViewById(R.id.Monto_Recibido);
        llbuscadorclientes = v.findViewById(R.id.llbuscadorclientes);
        buscar = v.findViewById(R.id.btns);
        eliminar = v.findViewById(R.id.btnb);
        apartado = v.findViewById(R.id.apartadoclientes);
        ImageView agregarObservaciones = v.findViewById(R.id.agregarObservaciones);


        // The hosting activity's intent must carry extras with "usuario" and "basedatos"; when the
        // intent has no extras, getExtras() returns null and this line throws.
        usuario = activity.getIntent().getExtras().getString("usuario");
        basedatos = activity.getIntent().getExtras().getString("basedatos");
        SharedPreferences sharedPreferences = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        // Footer legend appended to tickets; it is an empty string when the preference is missing.
        leyendaTicket = sharedPreferences.getString("LT_text", "");
        clienteset = v.findViewById(R.id.txtcliented);

        btn05 = v.findViewById(R.id.btn0_5);
        btn1 = v.findViewById(R.id.btn1);
        btn2 = v.findViewById(R.id.btn2);
        btn5 = v.findViewById(R.id.btn5);
        btn10 = v.findViewById(R.id.btn10);
        btn20 = v.findViewById(R.id.btn20);
        btn50 = v.findViewById(R.id.btn50);
        btn100 = v.findViewById(R.id.btn100);
        btn200 = v.findViewById(R.id.btn200);
        btn500 = v.findViewById(R.id.btn500);
        btn1000 = v.findViewById(R.id.btn1000);

        btnExacto = v.findViewById(R.id.btn_exacto);

        // A single dialog instance is reused for every completed sale; openDialogo replaces its
        // content each time.
        dialogo = new Dialog(activity);
        LinearCal = v.findViewById(R.id.LinearCal);
        formaPago = v.findViewById(R.id.spinner);
        clientes = v.findViewById(R.id.clientes);
        expand = v.findViewById(R.id.Expand);

        client.setText("");

        // The spinner shows formaPagodes, so its positions line up with formaPagoid.
        ArrayAdapter<String> adapterFormaPago = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, formaPagodes);
        formaPago.setAdapter(adapterFormaPago);

        // The request is asynchronous, so listaClientes and the client adapters stay empty until
        // the response arrives. The position checks in the handlers below reject a client
        // selection while the list is still empty.
        obtenerClientes();

        botonRefrescar.setOnClickListener(v1 -> {
        });

        // Swaps the client spinner for the text search row; eliminar or picking a suggestion swaps
        // it back.
        buscar.setOnClickListener(v12 -> {
            llbuscadorclientes.setVisibility(View.VISIBLE);
            apartado.setVisibility(View.GONE);
            clientes.setVisibility(View.GONE);

        });

        // Opens the observations dialog with the current text so it can be edited; the result
        // comes back through observaciones().
        agregarObservaciones.setOnClickListener(v13 -> {
            DialogObservaciones dialogObservaciones = new DialogObservaciones(Observaciones);
            dialogObservaciones.setOnObservacionesListener(FragmentPagar.this);
            dialogObservaciones.show(getParentFragmentManager(), "Observaciones");
        });
        // Closes the search row, shows the spinner again and clears the search text, leaving the
        // selected client unchanged.
        eliminar.setOnClickListener(v14 -> {
            llbuscadorclientes.setVisibility(View.GONE);
            apartado.setVisibility(View.VISIBLE);
            clientes.setVisibility(View.VISIBLE);
            client.setText("");

        });

        // Switching between cash and credit resets the split fields and reconfigures the panel.
        // The spinner also reports its first selection after layout, so the panel starts in the
        // cash state.
        formaPago.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check and the parse guard keep a position outside formaPagoid from
                // being used; a failed parse leaves the panel as it is.
                if (position >= 0 && position < formaPagoid.length) {
                    int metodo;
                    try {
                        metodo = Integer.parseInt(formaPagoid[position]);
                    } catch (Exception e) {
                        return;
                    }

                    // Id 11 is the cash form (position 0); every other id is treated as credit.
                    boolean contado = (metodo == 11);

                    // Clearing the six fields runs their TextWatchers, which reset metodosPago to
                    // all "0" and recompute the split totals before the panel changes. These
                    // fields are assigned further down in this method, so the handler relies on
                    // being dispatched after onCreateView has bound them.
                    etcredito.setText("");
                    etdebito.setText("");
                    etefectivo.setText("");
                    ettransBanc.setText("");
                    etcheques.setText("");
                    etotros.setText("");

                    // Cash shows the received-amount entry, the exact-amount button and the split
                    // expander; credit hides them.
                    Monto_Recibido.setVisibility(contado ? View.VISIBLE : View.GONE);
                    btnExacto.setVisibility(contado ? View.VISIBLE : View.GONE);
                    botonRefrescar.setVisibility(View.GONE);

                    tipoDeTicket = contado ? "Contado" : "Credito";

                    clienteset.setVisibility(View.VISIBLE);
                    clientes.setVisibility(View.VISIBLE);
                    expand.setVisibility(contado ? View.VISIBLE : View.GONE);

                    // LinearCal is only made visible for cash; switching to credit leaves its
                    // visibility as it was.
                    if (contado) LinearCal.setVisibility(View.VISIBLE);

                    int visibility = contado ? View.VISIBLE : View.GONE;
                    btn05.setVisibility(visibility);
                    btn1.setVisibility(visibility);
                    btn2.setVisibility(visibility);
                    btn5.setVisibility(visibility);
                    btn10.setVisibility(visibility);
                    btn20.setVisibility(visibility);
                    btn50.setVisibility(visibility);
                    btn100.setVisibility(visibility);
                    btn200.setVisibility(visibility);
                    btn500.setVisibility(visibility);
                    btn1000.setVisibility(visibility);

                    // The split fields are editable only for cash; on credit they stay empty and
                    // disabled.
                    etcredito.setEnabled(contado);
                    etdebito.setEnabled(contado);
                    etefectivo.setEnabled(contado);
                    ettransBanc.setEnabled(contado);
                    etcheques.setEnabled(contado);
                    etotros.setEnabled(contado);

                    // Cash starts with nothing received. Credit treats the whole amount as settled
                    // with no change and enables the pay button at once.
                    if (contado) {
                        textorecibido.setText("$00.00");
                        textcambio.setText("$00.00");
                        efectivor = "0";
                    } else {
                        // On credit, totald, efectivo and efectivod come from the received label,
                        // which at this point holds whatever was last shown there.
                        totald = Herramientas.StringParseToDouble(textorecibido.getText().toString());
                        efectivo = String.valueOf(totald);
                        efectivod = Herramientas.StringParseToDouble(String.valueOf(totald));
                        textcambio.setText("$0.00");
                        efectivor = String.valueOf(totald);
                        cambiof = "0.00";
                        btnpagar.setEnabled(true);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Pays exactly the total. For cash it fills in received and change, records the total
        // under the cash slot and hands off through RealizarVenta(0); for credit it checks the
        // client's credit first. The progress dialog opens first, so every early return dismisses
        // it.
        btnExacto.setOnClickListener(v15 -> {
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

            // Validaciones iniciales
            int posicionFormaPago = formaPago.getSelectedItemPosition();
            if (posicionFormaPago < 0 || posicionFormaPago >= formaPagoid.length) {
                Toast.makeText(activity, "Forma de pago inválida", Toast.LENGTH_SHORT).show();
                DialogUtils.dismissProgressDialog(activity);
                return;
            }

            int idFormaPago;
            try {
                idFormaPago = Integer.parseInt(formaPagoid[posicionFormaPago]);
            } catch (Exception e) {
                Toast.makeText(activity, "Forma de pago inválida", Toast.LENGTH_SHORT).show();
                DialogUtils.dismissProgressDialog(activity);
                return;
            }

            // The total is read from the total label and passed through StringFormatterNumber
            // before parsing, the same way every handler here reads it.
            double total = Herramientas.StringParseToDouble(Herramientas.StringFormatterNumber(texttotal.getText().toString().trim()));

            // Lógica según forma de pago
            if (idFormaPago == 11) { // Efectivo
                // Received equals the total, so change is zero. efectivoCal is set as well, so the
                // pay button's cash check would also pass.
                double pagadoRecibido = total;

                efectivo = Herramientas.StringFormatterNumber(pagadoRecibido);
                totald = pagadoRecibido;
                efectivod = pagadoRecibido;
                textorecibido.setText(efectivo);
                cambiof = "0.00";
                textcambio.setText("$0.00");
                btnpagar.setEnabled(true);
                efectivoCal = efectivo;

                double aPagar = Herramientas.StringParseToDouble(efectivoCal);

                // With received equal to total, this check only rejects a total of zero or less.
                if (total <= 0 || aPagar <= 0 || aPagar < total) {
                    Toast.makeText(activity, "No puede vender", Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissProgressDialog(activity);
                    return;
                }

                efectivor = Herramientas.StringFormatterNumber(textorecibido.getText().toString().trim());
                // Slot 2 (cash) receives the total charged, not the amount received; the received
                // amount stays in efectivor for the ticket.
                metodosPago[2] = String.valueOf(total);
                // Every payment handler passes 0 here, while ConsultarExistencia2 passes 1 for
                // cash and 2 for credit.
                listener.RealizarVenta(0);
                return;
            }

            // Otros métodos de pago
            if (total <= 0) {
                Toast.makeText(activity, "No puede vender", Toast.LENGTH_SHORT).show();
                DialogUtils.dismissProgressDialog(activity);
                return;
            }

            // For credit, a change label that parses to zero sets the spinner back to position 0
            // (Contado), shows a message and stops.
            if (Herramientas.StringParseToDouble(textcambio.getText().toString().trim()) == 0) {
                Toast.makeText(activity, "Cambie a credito para actualizar el precio", Toast.LENGTH_SHORT).show();
                formaPago.setSelection(0);
                DialogUtils.dismissProgressDialog(activity);
                return;
            }

            // The spinner position must fall inside listaClientes, which fails while the clients
            // have not loaded.
            int posicion = clientes.getSelectedItemPosition();
            if (posicion < 0 || posicion >= listaClientes.size()) {
                Toast.makeText(activity, "Seleccione un cliente válido", Toast.LENGTH_SHORT).show();
                DialogUtils.dismissProgressDialog(activity);
                return;
            }

            int idClienteSeleccionado = listaClientes.get(posicion).getID();
            efectivor = Herramientas.StringFormatterNumber(textorecibido.getText().toString().trim());
            // The client id and total are sent as strings, so id 7 and total 150.0 become "7" and
            // "150.0". The sale continues only if the server answers OK.
            verificarCredito(idClienteSeleccionado + "", total + "");
        });
        // Each denomination button adds its value to the amount received; see SumarBilleteoMoneda.
        btn05.setOnClickListener(v16 -> SumarBilleteoMoneda(0.50));

        btn1.setOnClickListener(v17 -> SumarBilleteoMoneda(1.0));


        btn2.setOnClickListener(v18 -> SumarBilleteoMoneda(2.0));

        btn5.setOnClickListener(v19 -> SumarBilleteoMoneda(5.0));


        btn10.setOnClickListener(v110 -> SumarBilleteoMoneda(10.0));

        btn20.setOnClickListener(v111 -> SumarBilleteoMoneda(20.0));

        btn50.setOnClickListener(v112 -> SumarBilleteoMoneda(50.0));


        btn100.setOnClickListener(v113 -> SumarBilleteoMoneda(100.0));

        btn200.setOnClickListener(v114 -> SumarBilleteoMoneda(200.0));

        btn500.setOnClickListener(v115 -> SumarBilleteoMoneda(500.0));
        btn1000.setOnClickListener(v116 -> SumarBilleteoMoneda(1000.0));

        // The split fields and pay buttons are bound only here, after the handlers above that use
        // them were created; those handlers run later on user action, when the fields are already
        // set.
        etefectivo = v.findViewById(R.id.efectivo);


        etcredito = v.findViewById(R.id.tarjetacredito);
        etdebito = v.findViewById(R.id.tarjetadebito);
        ettransBanc = v.findViewById(R.id.transBancaria);
        etcheques = v.findViewById(R.id.chequesedit);
        etotros = v.findViewById(R.id.otros);
        btnback = v.findViewById(R.id.btnback);
        btnpagar = v.findViewById(R.id.btn_pagar);
        // Pay starts disabled until an amount has been received or credit chosen.
        btnpagar.setEnabled(false);

        totaliva = v.findViewById(R.id.tv_total_IVA);
        totalieps = v.findViewById(R.id.tv_total_IEPS);

        LinearLayout linearLayout = v.findViewById(R.id.Bottom_sheet_Pagar);
        // The split-payment panel is a bottom sheet; its callback below keeps it open while any
        // split field holds a value.
        bottomSheetBehavior = BottomSheetBehavior.from(linearLayout);

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                // On collapse with all six fields empty, the rest of the screen is unlocked. With
                // any value left, the sheet is forced open again and the screen stays locked, so a
                // half-entered split cannot be left behind.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    if (etcredito.getText().toString().isEmpty() &&
                            etdebito.getText().toString().isEmpty() &&
                            etefectivo.getText().toString().isEmpty() &&
                            ettransBanc.getText().toString().isEmpty() &&
                            etcheques.getText().toString().isEmpty() &&
                            etotros.getText().toString().isEmpty()) {

                        // This also enables both pay buttons, whatever amounts are entered.
                        ActivarDesactivarButtons(true);

                    } else {

                        Toast.makeText(activity, "No has terminado el proceso", Toast.LENGTH_LONG).show();
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        ActivarDesactivarButtons(false);

                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        btn_met_Pagar = v.findViewById(R.id.btn_metodo_pagar);

        // The split pay button is enabled only by the watchers, when the six amounts add up to the
        // total.
        btn_met_Pagar.setEnabled(false);

        // Accepts a typed received amount. Change is received minus total, floored at 0: 200
        // against a 150 total gives 50, and 100 gives 0. The labels and shared fields are updated
        // before the form of payment is checked, so they show the typed amount even when the sale
        // is then refused.
        aceptar_monto_recibido.setOnClickListener(v117 -> {
            String montoRecibidoStr = ED_Monto_Recibido.getText().toString().trim();
            // An empty entry does nothing.
            if (montoRecibidoStr.isEmpty()) return;

            double total = Herramientas.StringParseToDouble(Herramientas.StringFormatterNumber(texttotal.getText().toString().trim()));
            double recibido = Herramientas.StringParseToDouble(Herramientas.StringFormatterNumber(montoRecibidoStr));
            double cambio = Math.max(0.0, recibido - total);

            // Actualizar UI
            efectivo = Herramientas.StringFormatterNumber(recibido);
            textorecibido.setText(efectivo);
            textcambio.setText("$" + Herramientas.StringFormatterNumber(cambio));
            btnpagar.setEnabled(true);

            // Actualizar campos internos
            efectivod = recibido;
            efectivoCal = efectivo;
            totald = total;

            int posicion = formaPago.getSelectedItemPosition();
            if (posicion < 0 || posicion >= formaPagoid.length) {
                Toast.makeText(activity, "Forma de pago inválida", Toast.LENGTH_SHORT).show();
                return;
            }

            int idFormaPago;
            try {
                idFormaPago = Integer.parseInt(formaPagoid[posicion]);
            } catch (Exception e) {
                Toast.makeText(activity, "Forma de pago inválida", Toast.LENGTH_SHORT).show();
                return;
            }

            // Cash needs a positive total and at least that much received. The change for the sale
            // dialog is formatted from efectivor minus totald, so 200 - 150 gives 50.
            if (idFormaPago == 11) {
                // Efectivo
                if (total <= 0 || recibido < total){
                    Toast.makeText(activity, "No puede vender", Toast.LENGTH_SHORT).show();
                    return;
                }

                DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                efectivor = Herramientas.StringFormatterNumber(textorecibido.getText().toString().trim());
                metodosPago[2] = String.valueOf(total);
                cambiof = Herramientas.StringFormatterMoney(Herramientas.StringParseToDouble(efectivor) - totald);

                listener.RealizarVenta(0);

            } else {
                // Otros métodos de pago
                if (total <= 0) {
                    Toast.makeText(activity, "No puede vender", Toast.LENGTH_SHORT).show();
                    return;
                }

                // For credit, the progress dialog opens before the client check, and the credit
                // verification then decides whether the sale continues.
                DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

                if (total == 0) {
                    Toast.makeText(activity, "Cambie a credito para actualizar el precio", Toast.LENGTH_SHORT).show();
                    formaPago.setSelection(0);
                    return;
                }

                int posCliente = clientes.getSelectedItemPosition();
                if (posCliente < 0 || posCliente >= listaClientes.size()) {
                    Toast.makeText(activity, "Seleccione un cliente válido", Toast.LENGTH_SHORT).show();
                    return;
                }

                int idCliente = listaClientes.get(posCliente).getID();
                verificarCredito(idCliente + "", total + "");
            }
        });


        // Same flow as the accept button, triggered by the keyboard's Next action. Returning true
        // consumes the action, and the field is cleared after each outcome so the next entry
        // starts empty.
        ED_Monto_Recibido.setOnEditorActionListener((v118, actionId, event) -> {
            // Other editor actions return false, so the system handles them as usual.
            if (actionId != EditorInfo.IME_ACTION_NEXT) return false;

            String montoRecibidoStr = ED_Monto_Recibido.getText().toString().trim();
            if (montoRecibidoStr.isEmpty()) {
                ED_Monto_Recibido.setText("");
                return true;
            }

            double total = Herramientas.StringParseToDouble(Herramientas.StringFormatterNumber(texttotal.getText().toString().trim()));
            double recibido = Herramientas.StringParseToDouble(Herramientas.StringFormatterNumber(montoRecibidoStr));
            double cambio = Math.max(0.0, recibido - total);

            // Actualizar UI
            efectivo = Herramientas.StringFormatterNumber(recibido);
            textorecibido.setText(efectivo);
            textcambio.setText("$" + Herramientas.StringFormatterNumber(cambio));
            btnpagar.setEnabled(true);
            efectivod = recibido;
            efectivoCal = efectivo;
            totald = total;

            int posicionFormaPago = formaPago.getSelectedItemPosition();
            if (posicionFormaPago < 0 || posicionFormaPago >= formaPagoid.length) {
                Toast.makeText(activity, "Forma de pago inválida", Toast.LENGTH_SHORT).show();
                ED_Monto_Recibido.setText("");
                return true;
            }

            int idFormaPago;
            try {
                idFormaPago = Integer.parseInt(formaPagoid[posicionFormaPago]);
            } catch (Exception e) {
                Toast.makeText(activity, "Forma de pago inválida", Toast.LENGTH_SHORT).show();
                ED_Monto_Recibido.setText("");
                return true;
            }

            if (idFormaPago == 11) {
                // Efectivo
                if (total <= 0 || recibido < total) {
                    Toast.makeText(activity, "No puede vender", Toast.LENGTH_SHORT).show();
                    ED_Monto_Recibido.setText("");
                    return true;
                }

                DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                efectivor = Herramientas.StringFormatterNumber(textorecibido.getText().toString().trim());
                metodosPago[2] = String.valueOf(total);
                // Here the dialog's change comes straight from the floored cambio computed above.
                cambiof = Herramientas.StringFormatterNumber(cambio);
                listener.RealizarVenta(0);

                ED_Monto_Recibido.setText("");
                return true;
            }

            // Otros métodos de pago
            if (total <= 0) {
                Toast.makeText(activity, "No puede vender", Toast.LENGTH_SHORT).show();
                ED_Monto_Recibido.setText("");
                return true;
            }

            int posicionCliente = clientes.getSelectedItemPosition();
            if (posicionCliente < 0 || posicionCliente >= listaClientes.size()) {
                Toast.makeText(activity, "Seleccione un cliente válido", Toast.LENGTH_SHORT).show();
                ED_Monto_Recibido.setText("");
                return true;
            }
            // The progress dialog opens only after the client is known to be valid;
            // verificarCredito dismisses it on a refusal or a network error.
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

            int idCliente = listaClientes.get(posicionCliente).getID();
            verificarCredito(idCliente + "", total + "");
            ED_Monto_Recibido.setText("");
            return true;
        });

        // Pays the split entered in the bottom sheet. efectivo holds the sum the watchers
        // computed, and it must cover the total. metodosPago is not touched here because the
        // watchers already keep it in step with the six fields.
        btn_met_Pagar.setOnClickListener(v119 -> {
            String totalStr = texttotal.getText().toString().trim();
            String pagadoStr = efectivo != null ? efectivo.trim() : "";

            double total = Herramientas.StringParseToDouble(Herramientas.StringFormatterNumber(totalStr));
            double pagado = Herramientas.StringParseToDouble(Herramientas.StringFormatterNumber(pagadoStr));

            if (total <= 0 || pagado <= 0 || pagado < total) {
                Toast.makeText(activity, "No puede vender", Toast.LENGTH_SHORT).show();
                return;
            }

            // The ticket's Recibido is the total, so its Cambio line comes out zero.
            efectivor = Herramientas.StringFormatterNumber(total);

            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

            listener.RealizarVenta(0);


        });

        // Opening the split panel locks the cash controls until the panel is collapsed with empty
        // fields.
        expand.setOnClickListener(v120 -> {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            ActivarDesactivarButtons(false);
        });
        // A long press splits the total in the payment-methods dialog instead, over the SAT methods and the
        // business's own ones.
        expand.setOnLongClickListener(v123 -> {
            // The dialog receives the total parsed from the label's raw text; its result arrives
            // in pagarMetodosPago.
            DialogMetodosPago dialogMetodosPago = new DialogMetodosPago(Herramientas.StringParseToDouble(texttotal.getText().toString()));
            dialogMetodosPago.setDialogMetodosPagoListener(this);
            dialogMetodosPago.show(getParentFragmentManager(), "Metodos de pago");
            return true;
        });


        // Each of the six watchers rebuilds all of metodosPago from the fields, using "0" for an
        // empty one, so the array mirrors the panel whichever field changed.
        etdebito.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {


                metodosPago[0] = editable.toString();
                if (metodosPago[0].isEmpty()) {
                    metodosPago[0] = "0";
                }
                metodosPago[1] = etcredito.getText().toString().trim();
                if (metodosPago[1].isEmpty()) {
                    metodosPago[1] = "0";
                }
                metodosPago[2] = etefectivo.getText().toString().trim();
                if (metodosPago[2].isEmpty()) {
                    metodosPago[2] = "0";
                }
                metodosPago[3] = ettransBanc.getText().toString().trim();
                if (metodosPago[3].isEmpty()) {
                    metodosPago[3] = "0";
                }
                metodosPago[4] = etcheques.getText().toString().trim();
                if (metodosPago[4].isEmpty()) {
                    metodosPago[4] = "0";
                }
                metodosPago[5] = etotros.getText().toString().trim();
                if (metodosPago[5].isEmpty()) {
                    metodosPago[5] = "0";
                }

                // The split total is the plain sum of the six amounts.
                double AuxTotal = Herramientas.StringParseToDouble(metodosPago[0])
                        + Herramientas.StringParseToDouble(metodosPago[1])
                        + Herramientas.StringParseToDouble(metodosPago[2])
                        + Herramientas.StringParseToDouble(metodosPago[3])
                        + Herramientas.StringParseToDouble(metodosPago[4])
                        + Herramientas.StringParseToDouble(metodosPago[5]);

                double aux = Herramientas.StringParseToDouble(texttotal.getText().toString().trim());

                // Comparing in whole cents absorbs floating-point noise: 0.1 + 0.2 gives
                // 0.30000000000000004, which times 100 rounds to 30, the same as 0.30. Likewise
                // 50.10 + 49.90 against a total of 100 enables the button.
                btn_met_Pagar.setEnabled(Math.round(AuxTotal * 100) == Math.round(aux * 100));


                // efectivo takes the sum, which btn_met_Pagar later checks against the total; the
                // change label first shows the sum itself.
                totald = Herramientas.StringParseToDouble(texttotal.getText().toString());
                efectivo = Herramientas.StringFormatterNumber(AuxTotal);
                textcambio.setText(Herramientas.StringFormatterNumber(AuxTotal));


                efectivod = AuxTotal;
                // While the debit field has text, the change label is replaced by sum minus total,
                // so 120 entered for a total of 100 gives a change of 20. An emptied field leaves
                // the label showing the sum without the dollar sign.
                if (!etdebito.getText().toString().isEmpty()) {
                    cambio = efectivod - totald;
                    cambiof = Herramientas.StringFormatterNumber(cambio);

                    textcambio.setText("$" + Herramientas.StringFormatterNumber(cambio));
                }

            }
        });


        // Same rebuild as the debit watcher, triggered by the credit-card field.
        etcredito.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                metodosPago[1] = editable.toString();
                if (metodosPago[1].isEmpty())
                    metodosPago[1] = "0";


                metodosPago[0] = etdebito.getText().toString().trim();
                if (metodosPago[0].isEmpty())
                    metodosPago[0] = "0";

                metodosPago[2] = etefectivo.getText().toString().trim();
                if (metodosPago[2].isEmpty())
                    metodosPago[2] = "0";


                metodosPago[3] = ettransBanc.getText().toString().trim();
                if (metodosPago[3].isEmpty())
                    metodosPago[3] = "0";


                metodosPago[4] = etcheques.getText().toString().trim();
                if (metodosPago[4].isEmpty())
                    metodosPago[4] = "0";


                metodosPago[5] = etotros.getText().toString().trim();
                if (metodosPago[5].isEmpty())
                    metodosPago[5] = "0";


                double AuxTotal = Herramientas.StringParseToDouble(metodosPago[0]) +
                        Herramientas.StringParseToDouble(metodosPago[1]) +
                        Herramientas.StringParseToDouble(metodosPago[2]) +
                        Herramientas.StringParseToDouble(metodosPago[3]) +
                        Herramientas.StringParseToDouble(metodosPago[4]) +
                        Herramientas.StringParseToDouble(metodosPago[5]);

                double aux = Herramientas.StringParseToDouble(texttotal.getText().toString().trim());

                // Enabled only when the split matches the total to the cent, as in the debit
                // watcher.
                btn_met_Pagar.setEnabled(Math.round(AuxTotal * 100) == Math.round(aux * 100));

                totald = Herramientas.StringParseToDouble(texttotal.getText().toString());
                efectivo = Herramientas.StringFormatterNumber(AuxTotal);
                textcambio.setText(Herramientas.StringFormatterNumber(AuxTotal));


                efectivod = AuxTotal;

                // The change label shows sum minus total only while the credit-card field has
                // text.
                if (!etcredito.getText().toString().isEmpty()) {
                    cambio = (efectivod - totald);

                    cambiof = Herramientas.StringFormatterNumber(cambio);

                    textcambio.setText("$" + Herramientas.StringFormatterNumber(cambio));
                }

            }
        });


        // Cash-field watcher. Unlike the other five, it always rewrites cambio, cambiof and the
        // change label, using 0 when the cash field is empty.
        etefectivo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                metodosPago[2] = editable.toString();
                if (metodosPago[2].isEmpty()) {
                    metodosPago[2] = "0";
                }


                metodosPago[1] = etcredito.getText().toString().trim();
                if (metodosPago[1].isEmpty())
                    metodosPago[1] = "0";


                metodosPago[0] = etdebito.getText().toString().trim();
                if (metodosPago[0].isEmpty())
                    metodosPago[0] = "0";


                metodosPago[3] = ettransBanc.getText().toString().trim();
                if (metodosPago[3].isEmpty())
                    metodosPago[3] = "0";


                metodosPago[4] = etcheques.getText().toString().trim();
                if (metodosPago[4].isEmpty())
                    metodosPago[4] = "0";


                metodosPago[5] = etotros.getText().toString().trim();
                if (metodosPago[5].isEmpty())
                    metodosPago[5] = "0";


                double AuxTotal = Herramientas.StringParseToDouble(metodosPago[0]) +
                        Herramientas.StringParseToDouble(metodosPago[1]) +
                        Herramientas.StringParseToDouble(metodosPago[2]) +
                        Herramientas.StringParseToDouble(metodosPago[3]) +
                        Herramientas.StringParseToDouble(metodosPago[4]) +
                        Herramientas.StringParseToDouble(metodosPago[5]);

                double aux = Herramientas.StringParseToDouble(texttotal.getText().toString().trim());

                btn_met_Pagar.setEnabled(Math.round(AuxTotal * 100) == Math.round(aux * 100));

                totald = Herramientas.StringParseToDouble(texttotal.getText().toString());
                efectivo = Herramientas.StringFormatterNumber(AuxTotal);
                textcambio.setText(Herramientas.StringFormatterNumber(AuxTotal));


                efectivod = AuxTotal;

                // For example, cash 80 plus debit 30 against a total of 100 gives a change of 10.
                // Clearing the cash field shows a zero change even if other fields still hold
                // amounts.
                if (!editable.toString().isEmpty()) {
                    cambio = efectivod - totald;
                } else {
                    cambio = 0;
                }

                cambiof = Herramientas.StringFormatterNumber(cambio);
                textcambio.setText("$" + Herramientas.StringFormatterNumber(cambio));

            }
        });

        // Bank-transfer watcher with the same rebuild; it updates the change only while its own
        // field has text.
        ettransBanc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                metodosPago[3] = editable.toString();
                if (metodosPago[3].isEmpty()) {
                    metodosPago[3] = "0";
                }

                metodosPago[2] = etefectivo.getText().toString().trim();
                if (metodosPago[2].isEmpty())
                    metodosPago[2] = "0";


                metodosPago[1] = etcredito.getText().toString().trim();
                if (metodosPago[1].isEmpty())
                    metodosPago[1] = "0";


                metodosPago[0] = etdebito.getText().toString().trim();
                if (metodosPago[0].isEmpty())
                    metodosPago[0] = "0";


                metodosPago[4] = etcheques.getText().toString().trim();
                if (metodosPago[4].isEmpty())
                    metodosPago[4] = "0";


                metodosPago[5] = etotros.getText().toString().trim();
                if (metodosPago[5].isEmpty())
                    metodosPago[5] = "0";


                double AuxTotal = Herramientas.StringParseToDouble(metodosPago[0]) +
                        Herramientas.StringParseToDouble(metodosPago[1]) +
                        Herramientas.StringParseToDouble(metodosPago[2]) +
                        Herramientas.StringParseToDouble(metodosPago[3]) +
                        Herramientas.StringParseToDouble(metodosPago[4]) +
                        Herramientas.StringParseToDouble(metodosPago[5]);

                double aux = Herramientas.StringParseToDouble(texttotal.getText().toString().trim());

                btn_met_Pagar.setEnabled(Math.round(AuxTotal * 100) == Math.round(aux * 100));

                totald = Herramientas.StringParseToDouble(texttotal.getText().toString());
                efectivo = Herramientas.StringFormatterNumber(AuxTotal);
                textcambio.setText(Herramientas.StringFormatterNumber(AuxTotal));


                efectivod = AuxTotal;


                if (!ettransBanc.getText().toString().isEmpty()) {
                    cambio = efectivod - totald;
                    cambiof = Herramientas.StringFormatterNumber(cambio);

                    textcambio.setText("$" + Herramientas.StringFormatterNumber(cambio));
                }

            }
        });

        // Cheques watcher, with the same rebuild and rules as the transfer watcher.
        etcheques.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                metodosPago[4] = editable.toString();
                if (metodosPago[4].isEmpty()) {
                    metodosPago[4] = "0";
                }

                metodosPago[2] = etefectivo.getText().toString().trim();
                if (metodosPago[2].isEmpty())
                    metodosPago[2] = "0";


                metodosPago[1] = etcredito.getText().toString().trim();
                if (metodosPago[1].isEmpty())
                    metodosPago[1] = "0";


                metodosPago[0] = etdebito.getText().toString().trim();
                if (metodosPago[0].isEmpty())
                    metodosPago[0] = "0";


                metodosPago[3] = ettransBanc.getText().toString().trim();
                if (metodosPago[3].isEmpty())
                    metodosPago[3] = "0";


                metodosPago[5] = etotros.getText().toString().trim();
                if (metodosPago[5].isEmpty())
                    metodosPago[5] = "0";


                double AuxTotal = Herramientas.StringParseToDouble(metodosPago[0]) +
                        Herramientas.StringParseToDouble(metodosPago[1]) +
                        Herramientas.StringParseToDouble(metodosPago[2]) +
                        Herramientas.StringParseToDouble(metodosPago[3]) +
                        Herramientas.StringParseToDouble(metodosPago[4]) +
                        Herramientas.StringParseToDouble(metodosPago[5]);

                double aux = Herramientas.StringParseToDouble(texttotal.getText().toString().trim());

                btn_met_Pagar.setEnabled(Math.round(AuxTotal * 100) == Math.round(aux * 100));

                totald = Herramientas.StringParseToDouble(texttotal.getText().toString());
                efectivo = Herramientas.StringFormatterNumber(AuxTotal);

                textcambio.setText(Herramientas.StringFormatterNumber(AuxTotal));


                efectivod = AuxTotal;

                if (!etcheques.getText().toString().isEmpty()) {
                    cambio = efectivod - totald;
                    cambiof = Herramientas.StringFormatterNumber(cambio);
                    textcambio.setText("$" + Herramientas.StringFormatterNumber(cambio));
                }

            }
        });

        // Others watcher with the same rebuild. Slot 5 is also where pagarMetodosPago puts methods
        // that have no slot of their own.
        etotros.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                metodosPago[5] = editable.toString();
                if (metodosPago[5].isEmpty()) {
                    metodosPago[5] = "0";
                }

                metodosPago[2] = etefectivo.getText().toString().trim();
                if (metodosPago[2].isEmpty())
                    metodosPago[2] = "0";


                metodosPago[1] = etcredito.getText().toString().trim();
                if (metodosPago[1].isEmpty())
                    metodosPago[1] = "0";


                metodosPago[0] = etdebito.getText().toString().trim();
                if (metodosPago[0].isEmpty())
                    metodosPago[0] = "0";


                metodosPago[4] = etcheques.getText().toString().trim();
                if (metodosPago[4].isEmpty())
                    metodosPago[4] = "0";


                metodosPago[3] = ettransBanc.getText().toString().trim();
                if (metodosPago[3].isEmpty())
                    metodosPago[3] = "0";


                double AuxTotal = Herramientas.StringParseToDouble(metodosPago[0]) +
                        Herramientas.StringParseToDouble(metodosPago[1]) +
                        Herramientas.StringParseToDouble(metodosPago[2]) +
                        Herramientas.StringParseToDouble(metodosPago[3]) +
                        Herramientas.StringParseToDouble(metodosPago[4]) +
                        Herramientas.StringParseToDouble(metodosPago[5]);

                double aux = Herramientas.StringParseToDouble(texttotal.getText().toString().trim());

                btn_met_Pagar.setEnabled(Math.round(AuxTotal * 100) == Math.round(aux * 100));

                totald = Herramientas.StringParseToDouble(texttotal.getText().toString());
                efectivo = Herramientas.StringFormatterNumber(AuxTotal);
                textcambio.setText(Herramientas.StringFormatterNumber(AuxTotal));


                efectivod = AuxTotal;

                if (!etotros.getText().toString().isEmpty()) {
                    cambio = efectivod - totald;
                    cambiof = Herramientas.StringFormatterNumber(cambio);
                    textcambio.setText("$" + Herramientas.StringFormatterNumber(cambio));
                }

            }
        });


        // Back clears the split fields (their watchers reset metodosPago), the received and change
        // labels and the cash state. It also disables pay, so a new amount must be entered. The
        // form of payment and the selected client are kept.
        btnback.setOnClickListener(v121 -> {
            btnpagar.setEnabled(false);
            etcredito.setText("");

            etdebito.setText("");

            etefectivo.setText("");

            ettransBanc.setText("");

            etcheques.setText("");

            etotros.setText("");

            textcambio.setText("$00.00");
            textorecibido.setText("$00.00");
            textcambio.setText("$00.00");
            efectivo = "";
            efectivoCal = "";
            client.setText("");


        });
        //Pagar y cambio
        btnpagar.setOnClickListener(v122 -> {
            // Main pay button; it validates against the values set by the denomination buttons,
            // the exact button or the typed amount.
            int posicionFormaPago = formaPago.getSelectedItemPosition();
            if (posicionFormaPago < 0 || posicionFormaPago >= formaPagoid.length) {
                Toast.makeText(activity, "Forma de pago inválida", Toast.LENGTH_SHORT).show();
                return;
            }

            int idFormaPago;
            try {
                idFormaPago = Integer.parseInt(formaPagoid[posicionFormaPago]);
            } catch (Exception e) {
                Toast.makeText(activity, "Forma de pago inválida", Toast.LENGTH_SHORT).show();
                return;
            }
            double total = Herramientas.StringParseToDouble(
                    Herramientas.StringFormatterNumber(texttotal.getText().toString().trim()));

            if (idFormaPago == 11) {
                // For cash the check uses efectivoCal, the last received amount, so 120 received
                // against a 150 total is refused.
                String pagadoStr = efectivoCal != null ? efectivoCal.trim() : "";
                double pagado = Herramientas.StringParseToDouble(
                        Herramientas.StringFormatterNumber(pagadoStr));

                if (total <= 0 || pagado <= 0 || pagado < total) {
                    Toast.makeText(activity, "No puede vender", Toast.LENGTH_SHORT).show();
                    return;
                }

                DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                efectivor = Herramientas.StringFormatterNumber(textorecibido.getText().toString().trim());
                metodosPago[2] = String.valueOf(total); // Guardamos el total, no el recibido
                listener.RealizarVenta(0);

                return;
            }

            // For credit, the total must be positive and a loaded client must be selected before
            // the credit check.
            if (total <= 0) {
                Toast.makeText(activity, "No puede vender", Toast.LENGTH_SHORT).show();
                return;
            }

            int posicionCliente = clientes.getSelectedItemPosition();
            if (posicionCliente < 0 || posicionCliente >= listaClientes.size()) {
                Toast.makeText(activity, "Seleccione un cliente válido", Toast.LENGTH_SHORT).show();
                return;
            }

            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

            // A total that parses to zero here sets the spinner back to cash and closes the
            // progress dialog.
            if (Herramientas.StringParseToDouble(
                    Herramientas.StringFormatterNumber(texttotal.getText().toString().trim())) == 0) {
                Toast.makeText(activity, "Cambie a credito para actualizar el precio", Toast.LENGTH_SHORT).show();
                formaPago.setSelection(0);
                DialogUtils.dismissProgressDialog(activity);
                return;
            }

            int idCliente = listaClientes.get(posicionCliente).getID();
            verificarCredito(idCliente + "", total + "");
        });


        // A picked suggestion is mapped back to the spinner by the first client whose description
        // equals it, ignoring case. With duplicate names the first one wins; with no match the
        // spinner keeps its selection.
        client.setOnItemClickListener((parent, view, position, id) -> {
            String selectedName = ((TextView) view).getText().toString();

            // Buscar el índice del cliente en tu ArrayList original
            for (int i = 0; i < listaClientes.size(); i++) {
                if (listaClientes.get(i).getDescripcion().equalsIgnoreCase(selectedName)) {
                    clientes.setSelection(i); // ✅ seleccionar el cliente en el Spinner
                    break;
                }
            }
            // Ocultar buscador y mostrar Spinner
            llbuscadorclientes.setVisibility(View.GONE);
            apartado.setVisibility(View.VISIBLE);
            clientes.setVisibility(View.VISIBLE);
            client.setText("");

        });


        return v;
    }

    /**
     * Locks or unlocks every control outside the split panel at once. The six split fields are not
     * in this list, so they stay editable while the rest is locked.
     */
    public void ActivarDesactivarButtons(boolean op) {
        buscar.setEnabled(op);
        btn05.setEnabled(op);
        btn1.setEnabled(op);
        btn2.setEnabled(op);
        btn5.setEnabled(op);
        btn10.setEnabled(op);
        btn20.setEnabled(op);
        btn50.setEnabled(op);
        btn100.setEnabled(op);
        btn200.setEnabled(op);
        btn500.setEnabled(op);
        btn1000.setEnabled(op);
        btnExacto.setEnabled(op);
        btnback.setEnabled(op);
        btnpagar.setEnabled(op);
        btn_met_Pagar.setEnabled(op);
        eliminar.setEnabled(op);
        aceptar_monto_recibido.setEnabled(op);
        formaPago.setEnabled(op);
        clientes.setEnabled(op);
        ED_Monto_Recibido.setEnabled(op);
    }


    /**
     * Credit sale: refreshes totald from the label, since the request reads it as Importe, then
     * posts the sale without payment-method amounts.
     */
    public void realizarCompraCredito(double descuento, ArrayList<ModeloCarrito> carrito) {

        totald = Herramientas.StringParseToDouble(texttotal.getText().toString());

        Insertar_Ventas_Tienda_Ultimate_Credito(descuento, carrito);
    }

    /**
     * Cash or split sale. IVA is taken as the share of a 16% tax already included in the total,
     * and the subtotal is what remains after IVA and IEPS. For a total of 116 and IEPS 0, IVA =
     * 116 / 1.16 * 0.16 = 16 and subtotal = 100.
     */
    public void realizarCompra(double descuento, ArrayList<ModeloCarrito> carrito) {

        totald = Herramientas.StringParseToDouble(texttotal.getText().toString());

        double ivatotal = ((totald / 1.16) * 0.16);
        double iepsTotal = Herramientas.StringParseToDouble(totalieps.getText().toString());
        double subtotal = totald - ivatotal - iepsTotal;

        Insertar_Ventas_Tienda_Ultimate(subtotal, descuento, ivatotal, carrito);

    }

    /**
     * Shows the sale-completed dialog with the folio and the change. The dialog cannot be
     * cancelled, so one of its three buttons must close it.
     */
    private void openDialogo() {


        // The external-storage write permission is requested when not granted, and the dialog
        // opens right away without waiting for the answer.
        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
        }
        dialogo.setContentView(R.layout.dialog_venta_hecha);
        ImageView imgClose = dialogo.findViewById(R.id.imgClose);
        TextView txtFolioVenta = dialogo.findViewById(R.id.txtFolioVenta);
        TextView txtCambioVenta = dialogo.findViewById(R.id.txtCambioVenta);

        CardView btnCompartir = dialogo.findViewById(R.id.btnCompartir);
        CardView btnHecho = dialogo.findViewById(R.id.btnHecho);

        txtFolioVenta.setText(folioVenta);
        txtCambioVenta.setText("$" + cambiof);


        // Close resets the screen for the next sale: fields cleared, form of payment back to cash,
        // first client selected, search row hidden. It then notifies the host through
        // terminarCompra without printing.
        imgClose.setOnClickListener(v -> {
            etefectivo.setText("");

            etdebito.setText("");

            etcredito.setText("");

            ettransBanc.setText("");

            etcheques.setText("");

            etotros.setText("");

            formaPago.setSelection(0);


            clientes.setSelection(0);
            Monto_Recibido.setVisibility(View.VISIBLE);
            llbuscadorclientes.setVisibility(View.GONE);
            apartado.setVisibility(View.VISIBLE);
            clientes.setVisibility(View.VISIBLE);
            buscar.setVisibility(View.VISIBLE);
            listener.terminarCompra();
            dialogo.dismiss();
        });

        btnCompartir.setOnClickListener(v13 -> {
            // The snapshot is taken first, so the ticket keeps the payment amounts.
            AuxmetodosPago = Arrays.copyOf(metodosPago, metodosPago.length);
            client.setText("");

            // Share fetches the ticket data and saves it as a PDF; the dialog stays open so the
            // user can still print or close.
            obtenerDatosTicket(folioVenta, false);

        });

        btnHecho.setOnClickListener(v14 -> {

            // The snapshot must come before the fields are cleared, because each setText("") below
            // runs a watcher that resets metodosPago to all "0".
            AuxmetodosPago = Arrays.copyOf(metodosPago, metodosPago.length);
            etefectivo.setText("");

            etdebito.setText("");

            etcredito.setText("");

            ettransBanc.setText("");

            etcheques.setText("");

            etotros.setText("");

            client.setText("");

            llbuscadorclientes.setVisibility(View.GONE);
            apartado.setVisibility(View.VISIBLE);
            clientes.setVisibility(View.VISIBLE);
            buscar.setVisibility(View.VISIBLE);

            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            // Fetches the sale by folio and prints it; the response handler dismisses this dialog
            // and calls terminarCompra.
            obtenerDatosTicket(folioVenta, true);

            Monto_Recibido.setVisibility(View.VISIBLE);

        });
        // Back presses and outside taps are ignored, so the dialog ends only through its buttons.
        dialogo.setCancelable(false);
        dialogo.setCanceledOnTouchOutside(false);

        Objects.requireNonNull(dialogo.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogo.show();

    }

    /**
     * Renders the ticket text into a PDF sized to its content and opens it. It needs the company
     * data loaded by obtenerDatosTicket, since the document metadata reads slot 1 of empresa.
     */
    public void CrearTicketPDF() {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        auxformatoticket = sharedPreferences.getBoolean("BanderaFormatoTicket", false);
        PlantillaPDF plantillaPDF = new PlantillaPDF(activity, "Tickets Venta");
        plantillaPDF.setNombrePDF("Ticket_" + folioVenta + ".pdf");
        String contenido = GenerarTicket2().trim();

// ✅ Contar líneas
        String[] lineas = contenido.split("\n");
        // The page height grows with the line count: 40 lines give 40 * 21.7895 = 871.58, plus 223
        // when a logo is set for 1094.58, which is truncated to 1094 when the document is opened.
        int numeroDeLineas = lineas.length;
// ✅ Configuración por defecto
        int anchoHoja = auxformatoticket ? 110 : 80;         // mm
        // The width is the layout value times 4, so 440 with the wide flag and 320 without it.
        float anchoHojaPx = anchoHoja * 4; // mm a puntos (aprox)
        float alturaHojaPx = numeroDeLineas * 21.7895f;

        Bitmap logoBitmap = PrinterDriverSingleton.getInstance(activity).getLogo();
        if (logoBitmap != null) {
            float alturaLogo = 223;
            alturaHojaPx += alturaLogo;
        }
// ✅ Inicia documento PDF
        plantillaPDF.openDocumentTicket((int) anchoHojaPx, (int) alturaHojaPx);
        // The metadata author is the company name from empresa slot 1.
        plantillaPDF.addMetaData("Ticket_" + folioVenta, "Ticketcliente", empresa.get(1));
        Font font = null;
        try {
            // Courier is a fixed-width font, so the space-padded columns of the ticket text line
            // up. A font failure is rethrown unchecked and aborts the PDF.
            BaseFont baseFont = com.itextpdf.text.pdf.BaseFont.createFont(
                    com.itextpdf.text.pdf.BaseFont.COURIER,
                    com.itextpdf.text.pdf.BaseFont.CP1250,
                    false
            );
            float tamanoFuente = 12f;
            font = new Font(baseFont, tamanoFuente);
        } catch (DocumentException | IOException e) {
            throw new RuntimeException(e);
        }
        if (logoBitmap != null) {
            plantillaPDF.addImagen(logoBitmap);
        }
        plantillaPDF.addParagraphTicket(contenido, font);
        plantillaPDF.getNombreCompletoPDF();
        plantillaPDF.closeDocument();
        System.gc();
        // The PDF is opened only after the document has been closed.
        plantillaPDF.viewPDF();
    }

    /**
     * Posts the current quotation id with estado "0". Both callbacks are empty, so the result has
     * no effect on the sale.
     */
    private void ActualizarCotizaciones() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.tienda.example/wbsEmpresarial/ActualizarCotizacionesPOST.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> maps = new HashMap<>();
                maps.put("id", idcotizacionn);
                maps.put("estado", "0");

                // The id is reset as soon as the body is built, so a later call sends "0" unless
                // idcotizacionn is set again.
                idcotizacionn = "0";

                return maps;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }


    /**
     * Builds the ticket text in one of two layouts, chosen by the BanderaFormatoTicket preference,
     * from empresa, prueba, ventas, AuxmetodosPago, efectivor and tipoDeTicket. obtenerDatosTicket
     * must have filled the three lists, since their slots are read by index. The bracket and
     * angle-bracket tags stay in the text for the printer driver and the PDF paragraph.
     */
    private String GenerarTicket2() {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        auxformatoticket = sharedPreferences.getBoolean("BanderaFormatoTicket", false);
        String auxTicket = "";

        if (!auxformatoticket) {
            // ---- 56mm (versión compacta) ----
            // Número de orden (opcional)
            if (sharedPreferences.getBoolean("numeroOrden", false)) {
                // With the numeroOrden preference on, the ticket opens with an empty order-number
                // box; otherwise it opens with a blank line.
                auxTicket += "\n-----------------------------\n\n" +
                        "   NUMERO DE ORDEN -->    <--\n\n" +
                        "-----------------------------\n";
            } else {
                auxTicket += "\n";
            }

            // Empresa
            if (empresa != null && !empresa.isEmpty()) {
                // Each company slot is printed only when non-empty, and all five slots are read as
                // soon as the list has any entry.
                if (!empresa.get(1).isEmpty()) {
                    auxTicket += "[C]" + empresa.get(1) + "\n"; // Razón social
                }
                if (!empresa.get(0).isEmpty()) {
                    auxTicket += "[C]" + "RFC: " + "\n" + "[C]" + empresa.get(0) + "\n"; // RFC
                }
                if(!empresa.get(2).isEmpty()){
                    // Ñ is replaced with N in the representative's name, the only character change
                    // made to the company data.
                    auxTicket += "[C]" + "Representante: " + "\n" + "[C]" + empresa.get(2).replace("Ñ", "N") + "\n";// Representante
                }
                if (!empresa.get(3).isEmpty()) {
                    auxTicket += "[C]" + "Telefono: " + "\n" + "[C]" + empresa.get(3) + "\n"; // Telefono
                }
                if (!empresa.get(4).isEmpty()) {
                    auxTicket += "[C]" + "Direccion: " + "\n" + "[C]" + empresa.get(4) + "\n"; // Dirección
                }
            }

            auxTicket += "-----------------------------\n";
            auxTicket += "<u>Folio:</u> " + folioVenta + "\n";
            // The date printed is the one HoraInternetManager formats at print time, not a value
            // from the sale data.
            auxTicket += "<u>Fecha:</u> " + HoraInternetManager.getInstancia().obtenerHorayFechaFormateada() + "\n";
            auxTicket += "-----------------------------\n";

            auxTicket += "Cant.   Descripcion     Precio\n";
            // ventas goes to the printer driver's 56 mm product formatter in this branch and to
            // its 80 mm formatter in the other.
            auxTicket += PrinterDriverSingleton.getInstance(activity).formatoTicketProductos56mm(ventas);
            auxTicket += "-----------------------------\n";
            auxTicket += "Tipo de pago: " + tipoDeTicket + "\n";
            auxTicket += "-----------------------------\n";

            //Metodos de Pago

            if (metodosPago != null && AuxmetodosPago != null) {
                // Lists each method whose amount is neither "0" nor empty, so a cash sale of 150
                // prints only the Efectivo line. The separator after the list is added only when
                // at least one line was printed.
                auxTicket += "[C]Metodos de Pago: \n";

                boolean band = false;
                for (int aux = 0; aux < metodosPago.length; aux++) {
                    if (!AuxmetodosPago[aux].equals("0") && !AuxmetodosPago[aux].isEmpty()) {
                        auxTicket += desMetodosPago[aux] + ": ";

                        auxTicket += Herramientas.StringFormatterNumber(Herramientas.StringParseToDouble(AuxmetodosPago[aux])) + "\n";
                        band = true;
                    }
                }

                if (band) {
                    auxTicket += "-----------------------------\n";
                }
            }

            // The tax breakdown appears only when the boleanoIva preference is explicitly false;
            // its default of true hides it.
            if (!sharedPreferences.getBoolean("boleanoIva", true)) {
                auxTicket += "Subtotal: " + Herramientas.StringFormatterNumber(prueba.get(5)) + "\n";
                auxTicket += "IVA: " + Herramientas.StringFormatterNumber(prueba.get(3)) + "\n";
                auxTicket += "IEPS: " + Herramientas.StringFormatterNumber(prueba.get(4)) + "\n";
            }

            // Discount, total and tax values come from the server's copy of the sale in prueba,
            // not from the screen.
            auxTicket += "Descuento: " + Herramientas.StringFormatterNumber(Herramientas.StringParseToDouble(prueba.get(2))) + "\n";
            // Non-credit tickets show Recibido from efectivor and Cambio as efectivor minus the
            // total when positive: 200 received on 150 gives 50, and 150 received gives 0.
            if (!tipoDeTicket.equals("Credito")) {
                //Si no es a Credito se muestra el dinero recibido
                auxTicket += "Recibido: " + Herramientas.StringFormatterNumber(Herramientas.StringParseToDouble(efectivor)) + "\n";
                //Cambio
                auxTicket += "Cambio: " + Herramientas.StringFormatterNumber(
                        Herramientas.StringParseToDouble(efectivor) > Herramientas.StringParseToDouble(prueba.get(0))
                                ? Herramientas.StringParseToDouble(efectivor) - Herramientas.StringParseToDouble(prueba.get(0))
                                : 0.0) + "\n";
            }
            auxTicket += "<font color='bg-black'>Total: " + Herramientas.StringFormatterNumber(Herramientas.StringParseToDouble(prueba.get(0))) + " </font>\n";


            //Datos de cliente y atendido por
            auxTicket += "<u>Cliente:</u> " + prueba.get(9) + "\n";
            // The client printed above is slot 9 (the alias), and the attendant is slot 6.
            auxTicket += "Atendido por: " + prueba.get(6) + "\n";

            // Observations are printed only when the sale carries some.
            if (!prueba.get(7).isEmpty()) {
                //Si hay observaciones
                auxTicket += "\n[C]Observaciones: \n";
                auxTicket += prueba.get(7) + "\n";
            }

            auxTicket += "\n\n[C]" + leyendaTicket;

            // Credit tickets end with blank lines and a line to sign on, in place of received and
            // change.
            if (tipoDeTicket.equals("Credito")) {
                auxTicket += " \n";
                auxTicket += " \n";
                auxTicket += " \n";
                auxTicket += " \n";
                auxTicket += " \n";
                auxTicket += "[C]---------------------------\n";
                auxTicket += " \n";
                auxTicket += "[C]Firma";
            }
            auxTicket += "\n\n\n ";


        } else {
            // ---- 80mm ----
            // Número de orden (opcional)
            if (sharedPreferences.getBoolean("numeroOrden", false)) {
                auxTicket += "\n-----------------------------\n\n" +
                        "   NUMERO DE ORDEN -->    <--\n\n" +
                        "-----------------------------\n";
            } else {
                auxTicket += "\n";
            }

            // Empresa
            if (!empresa.isEmpty()) {
                // In the wide layout only emptiness is checked before the five company slots are
                // read; the rest follows the same rules as the compact layout.
                if (!empresa.get(1).isEmpty()) {
                    auxTicket += "[C]" + empresa.get(1) + "\n"; // Razón social
                }
                if (!empresa.get(0).isEmpty()) {
                    auxTicket += "[C]" + "RFC: " + "\n" + "[C]" + empresa.get(0) + "\n"; // RFC
                }
                if(!empresa.get(2).isEmpty()){
                    auxTicket += "[C]" + "Representante: " + "\n" + "[C]" + empresa.get(2).replace("Ñ", "N") + "\n";// Representante
                }
                if (!empresa.get(3).isEmpty()) {
                    auxTicket += "[C]" + "Telefono: " + "\n" + "[C]" + empresa.get(3) + "\n"; // Telefono
                }
                if (!empresa.get(4).isEmpty()) {
                    auxTicket += "[C]" + "Direccion: " + "\n" + "[C]" + empresa.get(4) + "\n"; // Dirección
                }
            }

            auxTicket += "------------------------------------------------\n";
            auxTicket += "<u>Folio:</u> " + folioVenta + "\n";
            auxTicket += "<u>Fecha:</u> " + HoraInternetManager.getInstancia().obtenerHorayFechaFormateada() + "\n";
            auxTicket += "------------------------------------------------\n";

            // Header columns are left-aligned at 8 and 24 characters and right-aligned at 12,
            // separated by single spaces, for 46 characters in all.
            auxTicket += String.format("%-8s %-24s %12s", "Cant.", "Descripcion", "Precio") + "\n";
            auxTicket += PrinterDriverSingleton.getInstance(activity).formatoTicketProductos80mm(ventas);
            auxTicket += "------------------------------------------------\n";
            auxTicket += "Tipo de pago: " + tipoDeTicket + "\n";
            auxTicket += "------------------------------------------------\n";
            //Metodos de Pago
            if (metodosPago != null && AuxmetodosPago != null) {
                auxTicket += "[C]Metodos de Pago: \n";
                boolean band = false;
                for (int aux = 0; aux < metodosPago.length; aux++) {
                    if (!AuxmetodosPago[aux].equals("0") && !AuxmetodosPago[aux].isEmpty()) {
                        auxTicket += desMetodosPago[aux] + ": ";

                        auxTicket += Herramientas.StringFormatterNumber(Herramientas.StringParseToDouble(AuxmetodosPago[aux])) + "\n";
                        band = true;
                    }
                }
                if (band) {
                    auxTicket += "------------------------------------------------\n";
                }
            }
            if (!sharedPreferences.getBoolean("boleanoIva", true)) {
                auxTicket += "Subtotal: " + Herramientas.StringFormatterNumber(prueba.get(5)) + "\n";
                auxTicket += "IVA: " + Herramientas.StringFormatterNumber(prueba.get(3)) + "\n";
                auxTicket += "IEPS: " + Herramientas.StringFormatterNumber(prueba.get(4)) + "\n";
            }

            auxTicket += "Descuento: " + Herramientas.StringFormatterNumber(Herramientas.StringParseToDouble(prueba.get(2))) + "\n";
            if (!tipoDeTicket.equals("Credito")) {
                //Si no es a Credito se muestra el dinero recibido
                auxTicket += "Recibido: " + Herramientas.StringFormatterNumber(Herramientas.StringParseToDouble(efectivor)) + "\n";
                //Cambio
                auxTicket += "Cambio: " + Herramientas.StringFormatterNumber(
                        Herramientas.StringParseToDouble(efectivor) > Herramientas.StringParseToDouble(prueba.get(0))
                                ? Herramientas.StringParseToDouble(efectivor) - Herramientas.StringParseToDouble(prueba.get(0))
                                : 0.0) + "\n";
            }
            auxTicket += "<font color='bg-black'>Total: " + Herramientas.StringFormatterNumber(Herramientas.StringParseToDouble(prueba.get(0))) + " </font>\n \n";

            //Datos de cliente y atendido por
            auxTicket += "<u>Cliente:</u> " + prueba.get(9) + "\n";
            auxTicket += "Atendido por: " + prueba.get(6) + "\n";

            // In this layout the observations share a line with their label.
            if (!prueba.get(7).isEmpty()) {
                //Si hay observaciones
                auxTicket += "\nObservaciones: " + prueba.get(7) + "\n";
            }

            auxTicket += "\n\n" + leyendaTicket;

            if (tipoDeTicket.equals("Credito")) {
                auxTicket += " \n";
                auxTicket += " \n";
                auxTicket += " \n";
                auxTicket += " \n";
                auxTicket += " \n";
                auxTicket += "[C]----------------------------\n";
                auxTicket += " \n";
                auxTicket += "[C]Firma";
            }
            auxTicket += "\n\n\n ";

        }

        return auxTicket;
    }

    /**
     * Posts the cart as JSON to check stock. When estado is 1, it updates the quotation and
     * continues through RealizarVenta, passing 1 when the selected form is cash (id 11) and 2
     * otherwise. Any other estado stops the sale and reports how many products lack stock. Both
     * keys are required, and a missing one leads to the error message.
     */
    public void ConsultarExistencia2(ArrayList<ModeloCarrito> carrito) {
        Gson gson = new Gson();
        String jsocarrito = gson.toJson(carrito);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.tienda.example/wbsEmpresarial/ConsultarExistencia2.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int contExistencia = jsonObject.getInt("estado");
                    int contNoExis = jsonObject.getInt("contNoExistencia");

                    if (contExistencia == 1) {
                        int posicionFormaPago = formaPago.getSelectedItemPosition();
                        // The form of payment is read when the answer arrives, so it reflects the
                        // spinner at that moment.
                        int idFormaPago = Integer.parseInt(formaPagoid[posicionFormaPago]);

                        ActualizarCotizaciones();

                        if (idFormaPago == 11) {
                            listener.RealizarVenta(1);
                        } else {
                            listener.RealizarVenta(2);
                        }
                    } else {
                        // Every path here that stops the sale also closes the progress dialog
                        // shown by the payment handler.
                        DialogUtils.dismissProgressDialog(activity);
                        Toast.makeText(activity, "No hay existencias en " + contNoExis + " productos, no se puede realizar la venta", Toast.LENGTH_SHORT).show();
                        Toast.makeText(activity, "Le sugerimos guardar la cotizacion para agregar mas mercancia", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, "El proceso no se pudo completar", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                DialogUtils.dismissProgressDialog(activity);
                Toast.makeText(activity, "El proceso no se pudo completar", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> parametros = new HashMap<>();
                parametros.put("pedidos", jsocarrito);
                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Posts a cash or split sale. The cart and both payment arrays are serialised now, but totald,
     * efectivod, the selected client and Observaciones are read later, when Volley builds the
     * request body. On success the server's folio is kept, the ticket type becomes Contado and the
     * sale dialog opens.
     */
    private void Insertar_Ventas_Tienda_Ultimate(double subtotal, double descuento, double ivatotal, ArrayList<ModeloCarrito> carrito) {
        Gson gson = new Gson();
        String jsoncarro = gson.toJson(carrito);
        // metodosPago and idMetodosPago are sent as two parallel JSON arrays, for example
        // ["0","0","150.0","0","0","0"] with ["14","15","11","12","13","99"] for a cash payment of
        // 150.
        String jsonImporteMetodosPago = gson.toJson(metodosPago);
        String jsonIDMetodosPago = gson.toJson(idMetodosPago);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.tienda.example/wbsEmpresarial/Insertar_Ventas_Tienda_Ultimate2.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The full response is written through ErrorLogger before the folio is read.
                    ErrorLogger.getInstance(activity, usuario, basedatos).logError("\n\n" + jsonObject.toString().trim() + "\n ", "FragmentPagar.Insertar_Ventas_Tienda_Ultimate");

                    // The folio comes from the insertar key; if it is missing, the user sees the
                    // interrupted-process message and no dialog opens.
                    folioVenta = jsonObject.getString("insertar");

                    DialogUtils.dismissProgressDialog(activity);
                    tipoDeTicket = "Contado";


                    openDialogo();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "La venta se realizo pero se interrumpio el proceso", Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissProgressDialog(activity);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                Toast.makeText(activity, "La venta se realizo pero se interrumpio el proceso", Toast.LENGTH_SHORT).show();
                DialogUtils.dismissProgressDialog(activity);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> maps = new HashMap<>();
                String idc = "0";

                // Obtener información del dispositivo
                String deviceInfo = String.format("%s %s | Android: %s", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE);

                // Intentar obtener el nombre del dispositivo si está disponible
                String deviceName = Settings.Global.getString(activity.getContentResolver(), Settings.Global.DEVICE_NAME);
                // The device label is manufacturer, model and Android release, plus the user-set
                // device name when the system provides one.
                if (deviceName != null && !deviceName.isEmpty()) {
                    deviceInfo += " | " + deviceName;
                }

                maps.put("Cuenta", idc);
                maps.put("Importe", Herramientas.StringFormatterNumber(totald));
                maps.put("Efectivo", Herramientas.StringFormatterNumber(efectivod));
                maps.put("Caja", "0");
                maps.put("Usuario", usuario);
                // Forma_Pago is always "11" in this request; credit sales go through
                // Insertar_Ventas_Tienda_Ultimate_Credito.
                maps.put("Forma_Pago", "11");
                maps.put("Almacen", "0");
                // The client is taken from the spinner's position when the body is built, and that
                // position must index a loaded client.
                maps.put("Cliente", String.valueOf(listaClientes.get(clientes.getSelectedItemPosition()).getID()));
                // Only IVA is formatted with StringFormatterNumberSAT; the other amounts use
                // StringFormatterNumber.
                maps.put("IVA", Herramientas.StringFormatterNumberSAT(ivatotal));
                maps.put("IEPS", Herramientas.StringFormatterNumber(totalieps.getText().toString()));
                maps.put("Subtotal", Herramientas.StringFormatterNumber(subtotal));
                maps.put("Descuento", Herramientas.StringFormatterNumber(descuento));
                maps.put("basedatos", basedatos);
                maps.put("Importemetodospago", jsonImporteMetodosPago);
                maps.put("IDmetodospago", jsonIDMetodosPago);
                maps.put("carrito", jsoncarro);
                maps.put("version", getString(R.string.version_number));
                maps.put("device", deviceInfo);
                maps.put("Observaciones", Observaciones);
                return maps;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }


    /**
     * Posts a credit sale with the same flow as the cash sale, but without Efectivo, IVA,
     * Subtotal, Forma_Pago or payment-method amounts. On success the ticket type becomes Credito.
     */
    private void Insertar_Ventas_Tienda_Ultimate_Credito(double descuento, ArrayList<ModeloCarrito> carrito) {
        Gson gson = new Gson();
        String jsoncarro = gson.toJson(carrito);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.tienda.example/wbsEmpresarial/Insertar_Ventas_Tienda_Ultimate_Credito3.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    ErrorLogger.getInstance(activity, usuario, basedatos).logError("\n\n" + jsonObject.toString().trim() + "\n ", "FragmentPagar.Insertar_Ventas_Tienda_Ultimate_Credito");

                    folioVenta = jsonObject.getString("insertar");

                    DialogUtils.dismissProgressDialog(activity);
                    tipoDeTicket = "Credito";

                    openDialogo();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "La venta se realizo pero se interrumpio el proceso", Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissProgressDialog(activity);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                Toast.makeText(activity, "La venta se realizo pero se interrumpio el proceso", Toast.LENGTH_SHORT).show();
                DialogUtils.dismissProgressDialog(activity);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> maps = new HashMap<>();
                String idc = "0";

                // Obtener información del dispositivo
                String deviceInfo = String.format("%s %s | Android: %s", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE);

                // Intentar obtener el nombre del dispositivo si está disponible
                String deviceName = Settings.Global.getString(activity.getContentResolver(), Settings.Global.DEVICE_NAME);
                if (deviceName != null && !deviceName.isEmpty()) {
                    deviceInfo += " | " + deviceName;
                }

                maps.put("Cuenta", idc);
                maps.put("Importe", Herramientas.StringFormatterNumber(totald));
                maps.put("Caja", "0");
                maps.put("Usuario", usuario);
                maps.put("Descuento", Herramientas.StringFormatterNumber(descuento));
                maps.put("Almacen", "0");
                maps.put("Cliente", String.valueOf(listaClientes.get(clientes.getSelectedItemPosition()).getID()));
                maps.put("IEPS", Herramientas.StringFormatterNumber(totalieps.getText().toString()));
                maps.put("basedatos", basedatos);
                maps.put("carrito", jsoncarro);
                maps.put("version", getString(R.string.version_number));
                maps.put("device", deviceInfo);
                maps.put("Observaciones", Observaciones);
                return maps;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }


    /**
     * Adds one note or coin to the received amount and recomputes change, floored at zero. With
     * 120 received and a total of 150, adding 50 gives 170 and a change of 20, while adding 100 to
     * nothing gives a change of 0. Pay is enabled whatever the amount, and the pay button itself
     * refuses cash below the total.
     */
    private void SumarBilleteoMoneda(double billeteMoneda) {
        double recibido = Herramientas.StringParseToDouble(
                Herramientas.StringFormatterNumber(textorecibido.getText().toString().trim()));
        double total = Herramientas.StringParseToDouble(
                Herramientas.StringFormatterNumber(texttotal.getText().toString().trim()));

        double nuevoRecibido = recibido + billeteMoneda;
        efectivo = Herramientas.StringFormatterNumber(nuevoRecibido);

        totald = total;
        efectivod = nuevoRecibido;
        textorecibido.setText(efectivo);

        double cambio = nuevoRecibido >= total ? nuevoRecibido - total : 0.0;
        cambiof = Herramientas.StringFormatterNumber(cambio);
        textcambio.setText("$" + Herramientas.StringFormatterMoney(cambio));
        btnpagar.setEnabled(true);
        // efectivoCal must follow efectivo here because the pay button's cash check reads
        // efectivoCal.
        efectivoCal = efectivo;
    }


    public void setListener(ListenerFragmentPagar listener) {
        this.listener = listener;
    }

    /**
     * Pays with the amounts of the payment-methods dialog, which add up to the total. Each goes to its method's
     * place in metodosPago; a method without a place of its own (vouchers, the business's methods) goes with
     * "Otros".
     */
    @Override
    public void pagarMetodosPago(ArrayList<ModeloMetodosCobrar> modeloMetodoCobrars) {
        // Clearing first keeps amounts typed in the bottom sheet from mixing with the dialog's
        // split.
        Arrays.fill(metodosPago, "0");
        for (ModeloMetodosCobrar metodo : modeloMetodoCobrars) {
            // A method is matched by its ID as text, so ID 11 maps to slot 2.
            int i = Arrays.asList(idMetodosPago).indexOf(String.valueOf(metodo.getID()));
            // Ids with no slot of their own fall into the last slot, Otros.
            if (i < 0) i = idMetodosPago.length - 1;
            // Amounts for the same slot add up: two vouchers of 30 and 20 give 0 + 30 = 30.0 and
            // then 50.0 in Otros.
            metodosPago[i] = String.valueOf(Herramientas.StringParseToDouble(metodosPago[i]) + metodo.getImporte());
        }
        // Received is set to the total, so the change is zero and the ticket shows no change.
        efectivor = Herramientas.StringFormatterNumber(texttotal.getText().toString().trim());
        efectivod = Herramientas.StringParseToDouble(efectivor);
        cambiof = "0.00";
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        listener.RealizarVenta(0);
    }

    @Override
    public void observaciones(String observaciones) {
        this.Observaciones = observaciones;
    }

    /**
     * Loads the client list for the spinner and the search box. Each entry needs Alias, while a
     * missing ID becomes 0. If parsing fails part way, the clients read so far are still shown.
     */
    private void obtenerClientes() {
        listaClientes.clear();
        // The database name is taken from Admin_Menu.basedatos_aux and sent in the URL.
        String codUrl = "https://api.tienda.example/wbsEmpresarial/clientes_cotizaciones.php?basedatos=" + Admin_Menu.basedatos_aux;

        StringRequest request = new StringRequest(Request.Method.GET, codUrl, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Clientes");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    listaClientes.add(new ModeloListaGenerica(object.optInt("ID"), object.getString("Alias")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Both adapters are built from listaClientes in its order, so spinner positions index
            // the list.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, ModeloListaGenerica.getDescripciones(listaClientes));
            clientes.setAdapter(adapter);

            ArrayAdapter<String> autoAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                    new ArrayList<String>() {{
                        for (ModeloListaGenerica cliente : listaClientes) {
                            add(cliente.getDescripcion());
                        }
                    }});
            client.setAdapter(autoAdapter);
            client.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Suggestions are filtered locally against the loaded names, and no request is
                    // made while typing.
                    autoAdapter.getFilter().filter(s); // Filtra contra el adaptador local
                }
            });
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
     * Asks the server whether the client can take Monto on credit. The sale continues through
     * RealizarVenta(0) only when the last entry of the Credito array has Mensaje "OK"; any other
     * message is shown as a toast and the progress dialog closes. A parse failure leaves the
     * message empty, so the sale stops with an empty toast.
     */
    private void verificarCredito(String Cliente, String Monto) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.tienda.example/wbsEmpresarial/verificarCredito2.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String Credito = "";
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Credito");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        Credito = object.optString("Mensaje");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (Credito.equals("OK")) {
                    listener.RealizarVenta(0);
                } else {
                    Toast.makeText(activity, Credito, Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissProgressDialog(activity);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                DialogUtils.dismissProgressDialog(activity);
                Toast.makeText(activity, "El proceso no se pudo completar", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> maps = new HashMap<>();
                // The client id is sent under the key empresa and the amount under compra.
                maps.put("empresa", Cliente);
                maps.put("compra", Monto);

                return maps;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }


    /**
     * Fetches the stored sale by folio and rebuilds empresa, prueba and ventas from the Empresa,
     * Cuenta and Detalles arrays. Each array is parsed on its own, so a bad section does not stop
     * the others. It then either prints the ticket and finishes the sale (bandImprimir true) or
     * saves it as a PDF.
     */
    private void obtenerDatosTicket(String Folio, boolean bandImprimir) {
        // The lists are cleared before the request is sent, so a ticket built from them before the
        // answer arrives would have no data.
        empresa.clear();
        prueba.clear();
        ventas.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.tienda.example/wbsEmpresarial/ObtenerTicketVentaUltimate.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Empresa");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        // The order of these adds fixes the slot numbers that GenerarTicket2
                        // reads.
                        empresa.add(object.getString("RFC"));
                        empresa.add(object.getString("RazonSocial"));
                        empresa.add(object.getString("Representante"));
                        empresa.add(object.getString("Telefono"));
                        empresa.add(object.getString("Domicilio"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Cuenta");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        prueba.add(object.getString("Importe"));
                        prueba.add(object.getString("Descripcion"));
                        prueba.add(object.getString("Descuento"));
                        prueba.add(object.getString("IVA"));
                        prueba.add(object.getString("IEPS"));
                        prueba.add(object.getString("Subtotal"));
                        prueba.add(object.getString("Usuario"));
                        // Observaciones is optional and defaults to an empty string, so slot 7
                        // always exists.
                        prueba.add(object.optString("Observaciones", ""));
                        prueba.add(object.getString("Cliente"));
                        prueba.add(object.getString("Alias"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Detalles");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        ventas.add(object.getString("Cantidad"));
                        ventas.add(object.getString("Descripcion"));
                        // A missing Importe is read as NaN by optDouble before formatting.
                        ventas.add(Herramientas.StringFormatterNumber(object.optDouble("Importe")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DialogUtils.dismissProgressDialog(activity);

                // Printing builds the text first, then resets the received amount and the spinners
                // before sending it to the printer and closing the dialog.
                if (bandImprimir) {
                    String ticket = GenerarTicket2();

                    efectivor = "0.0";

                    formaPago.setSelection(0);
                    clientes.setSelection(0);
                    PrinterDriverSingleton.getInstance(activity).printTicket(ticket, activity, true, true, true, true);
                    listener.terminarCompra();
                    dialogo.dismiss();
                } else {
                    // The share path leaves the dialog open.
                    CrearTicketPDF();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                DialogUtils.dismissProgressDialog(activity);
                Toast.makeText(activity, "El proceso no se pudo completar", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> maps = new HashMap<>();
                maps.put("basedatos", basedatos);
                maps.put("Folio", Folio);
                return maps;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Callbacks into the host: terminarCompra when the user finishes with a sale, and
     * RealizarVenta with 0 from the payment handlers or with 1 or 2 from ConsultarExistencia2.
     */
    public interface ListenerFragmentPagar {
        void terminarCompra();

        void RealizarVenta(int Datos);

    }
}
