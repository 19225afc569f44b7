package com.selnebex.adminposempresarial.Crearservicio;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selnebex.adminposempresarial.Dialogo.DialogAgregarMercancias;
import com.selnebex.adminposempresarial.PrinterDriverSingleton;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Tienda.ModeloCarrito;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Pagar" tab (index 3) of CrearServicio. It charges the service cart held in
 * Fragment_Carrito_Servicio.lstModeloCarrito, either in cash typed on the keypad or split across
 * the six payment methods of the bottom sheet. A sale runs as a chain: stock check per cart line
 * (ConsultarExistencia), then sale header (Insertar_Ventas), payment methods
 * (Ventas_Cuentas_MetodosPago) and one detail per line (Insertar_VentasDetalles). When one product
 * lacks stock and it is the only line, DialogAgregarMercancias is opened and the host activity
 * (CrearServicio.cantidadMercancia) registers the merchandise entry.
 *
 * The static views and values below are written by the catalog, the cart, their adapters and the
 * cart dialogs, and always refer to the views of the instance that last ran onCreateView.
 */
public class Fragment_Pagar_Servicio extends Fragment {

    /** Total of the cart, e.g. "$1,234.50"; the sale amount is read from it. */
    public static TextView texttotal;
    /** Change of the keypad (cash) payment. */
    public static TextView textcambio;
    /** IVA and IEPS of the cart as plain numbers, written by the cart code. */
    public static TextView totaliva, totalieps;
    /** Change of the payment split of the bottom sheet. */
    public static TextView cambio_f;
    /** Cash payment (keypad) and payment-method buttons. */
    public static Button btnpagar, btn_met_Pagar;
    /**
     * efectivo is the sum of the payment methods formatted with two decimals; efectivoCal holds the
     * keypad digits as cents ("12345" is 123.45).
     */
    public static String efectivo = "", efectivoCal = "";
    /**
     * Quotation loaded into the cart, or "0"/null for none. After a sale it is marked as closed on
     * the server and reset.
     */
    public static String idcotizacionn = "0";
    public static double cambio = 0;

    private static TextView textorecibido, totalmetodos;
    private static EditText etdebito, etcredito, etefectivo, ettransBanc, etcheques, etotros;
    private static BottomSheetBehavior<LinearLayout> bottomSheetBehavior;
    /** One queue for the quotation updates, created on first use with the application context. */
    private static RequestQueue colaCotizacion;

    private final String IP = "https://www.pos-servicio.example/wbsEmpresarial";
    private final String GET_EXISTENCIAS = IP + "/ConsultarExistencia.php";
    private final String SET_VENTA = IP + "/Insertar_Ventas.php";
    private final String SET_METODOS = IP + "/Ventas_Cuentas_MetodosPago.php";
    private final String SET_PRODUCTOS = IP + "/Insertar_VentasDetalles.php";
    private final String SET_COTIZACION = IP + "/ActualizarCotizacionesPOST.php";
    private final String GET_EMPRESA = IP + "/datos_empresas.php";
    private final String GET_VENTAS = IP + "/Ventas_ticket.php";
    private final String GET_PRUEBA = IP + "/Ventas_ticket_prueba.php";

    /**
     * Slots 0 debito, 1 credito, 2 efectivo, 3 transferencia, 4 cheques, 5 otros; each pairs with
     * the same index of idMetodosPago and desMetodosPago.
     */
    private final String[] metodosPago = {"0", "0", "0", "0", "0", "0"};
    private final String[] idMetodosPago = {"14", "15", "11", "12", "13", "99"};
    private final String[] desMetodosPago = {"Debito", "Credito", "Efectivo", "Transferencia", "Cheques", "Otros"};

    /**
     * Two decimals always; 1234.5 gives "1,234.50".
     */
    private final DecimalFormat formato = new DecimalFormat("###,###.00");

    private Activity activity;
    private String usuario, basedatos;
    private ProgressDialog progress;
    private Dialog dialogo;

    /** Data of the last sale, kept for the "venta hecha" dialog and its ticket. */
    private String folioVenta = "";
    private double totalVenta = 0, recibidoVenta = 0, cambioVenta = 0;
    private String[] metodosVenta = new String[6];
    /** Name the order was given on the Clasificacion tab, printed on the ticket. */
    private String descripcionServicio = "";
    /**
     * The cart lines charged by the sale in progress; the stock check and the detail requests
     * read this copy, so edits made while a request runs do not change the sale.
     */
    private final ArrayList<ModeloCarrito> carrito = new ArrayList<>();

    public Fragment_Pagar_Servicio() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pagar_servicio, container, false);
        activity = getActivity();
        // The hosting CrearServicio is started with usuario and basedatos extras.
        Bundle datos = activity.getIntent().getExtras();
        usuario = datos.getString("usuario");
        basedatos = datos.getString("basedatos");
        dialogo = new Dialog(activity);

        texttotal = view.findViewById(R.id.tv_total_f);
        totaliva = view.findViewById(R.id.tv_total_IVA);
        totalieps = view.findViewById(R.id.tv_total_IEPS);
        textorecibido = view.findViewById(R.id.tv_total_E);
        textcambio = view.findViewById(R.id.tv_cambio_f);
        totalmetodos = view.findViewById(R.id.tv_total_metodos);
        cambio_f = view.findViewById(R.id.tv_cambio_metodos);

        Button btn0 = view.findViewById(R.id.btn_0);
        Button btn00 = view.findViewById(R.id.btn_00);
        Button btn1 = view.findViewById(R.id.btn_1);
        Button btn2 = view.findViewById(R.id.btn_2);
        Button btn3 = view.findViewById(R.id.btn_3);
        Button btn4 = view.findViewById(R.id.btn_4);
        Button btn5 = view.findViewById(R.id.btn_5);
        Button btn6 = view.findViewById(R.id.btn_6);
        Button btn7 = view.findViewById(R.id.btn_7);
        Button btn8 = view.findViewById(R.id.btn_8);
        Button btn9 = view.findViewById(R.id.btn_9);
        Button btnborrar = view.findViewById(R.id.btn_borrar);
        Button btnback = view.findViewById(R.id.btnback);
        Button expand = view.findViewById(R.id.Expand);
        btnpagar = view.findViewById(R.id.btn_pagar);
        btn_met_Pagar = view.findViewById(R.id.btn_metodo_pagar);

        etdebito = view.findViewById(R.id.tarjetadebito);
        etcredito = view.findViewById(R.id.tarjetacredito);
        etefectivo = view.findViewById(R.id.efectivo);
        ettransBanc = view.findViewById(R.id.transBancaria);
        etcheques = view.findViewById(R.id.chequesedit);
        etotros = view.findViewById(R.id.otros);

        texttotal.setText("$00.00");
        totaliva.setText("0");
        totalieps.setText("0");
        textorecibido.setText("$00.00");
        textcambio.setText("$00.00");
        totalmetodos.setText("$00.00");
        cambio_f.setText("$00.00");
        btnpagar.setEnabled(false);
        btn_met_Pagar.setEnabled(false);

        LinearLayout lyPagar = view.findViewById(R.id.Bottom_sheet_Pagar);
        bottomSheetBehavior = BottomSheetBehavior.from(lyPagar);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // A half-entered split may not be hidden; the sheet snaps back open.
                if ((newState == BottomSheetBehavior.STATE_HIDDEN || newState == BottomSheetBehavior.STATE_COLLAPSED)
                        && !metodosVacios()) {
                    Toast.makeText(activity, "No has terminado el proceso", Toast.LENGTH_LONG).show();
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        // Digits 1-9 may start an entry; 0 and 00 only extend one. The entry is capped at 8
        // digits, i.e. 999,999.99.
        View.OnClickListener digito = v -> {
            String tecla = ((Button) v).getText().toString();
            if (efectivoCal.length() < 8) {
                efectivoCal = efectivoCal + tecla;
                mostrarRecibido();
            }
            comparaTotales();
        };
        btn1.setOnClickListener(digito);
        btn2.setOnClickListener(digito);
        btn3.setOnClickListener(digito);
        btn4.setOnClickListener(digito);
        btn5.setOnClickListener(digito);
        btn6.setOnClickListener(digito);
        btn7.setOnClickListener(digito);
        btn8.setOnClickListener(digito);
        btn9.setOnClickListener(digito);

        btn0.setOnClickListener(v -> {
            if (efectivoCal.length() < 8 && efectivoCal.length() >= 1) {
                efectivoCal = efectivoCal + "0";
                mostrarRecibido();
            }
            comparaTotales();
        });

        btn00.setOnClickListener(v -> {
            if (efectivoCal.length() < 8 && efectivoCal.length() >= 1) {
                // With 7 digits only one zero fits under the cap.
                efectivoCal = efectivoCal + (efectivoCal.length() == 7 ? "0" : "00");
                mostrarRecibido();
            }
            comparaTotales();
        });

        btnborrar.setOnClickListener(v -> {
            if (efectivoCal.length() > 1) {
                efectivoCal = efectivoCal.substring(0, efectivoCal.length() - 1);
                mostrarRecibido();
            } else {
                efectivoCal = "";
                textorecibido.setText("$00.00");
                textcambio.setText("$00.00");
            }
            comparaTotales();
        });

        btnback.setOnClickListener(v -> borrarpagar());

        expand.setOnClickListener(v -> bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED));

        TextWatcher watcherMetodos = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                calcularMetodos();
            }
        };
        etdebito.addTextChangedListener(watcherMetodos);
        etcredito.addTextChangedListener(watcherMetodos);
        etefectivo.addTextChangedListener(watcherMetodos);
        ettransBanc.addTextChangedListener(watcherMetodos);
        etcheques.addTextChangedListener(watcherMetodos);
        etotros.addTextChangedListener(watcherMetodos);

        // Cash on the keypad: the received amount must cover the total.
        btnpagar.setOnClickListener(v -> {
            double total = leerNumero(texttotal);
            double recibido = efectivoCal.isEmpty() ? 0 : Double.parseDouble(efectivoCal) / 100;
            if (total <= 0 || recibido < total) {
                Toast.makeText(activity, "No puede vender", Toast.LENGTH_SHORT).show();
                return;
            }
            // The whole total is registered as cash; the difference is the change.
            String[] pago = {"0", "0", String.format(Locale.US, "%.2f", total), "0", "0", "0"};
            iniciarVenta(total, recibido, pago);
        });

        // Split payment: the six methods together must cover the total.
        btn_met_Pagar.setOnClickListener(v -> {
            double total = leerNumero(texttotal);
            double pagado = efectivo.isEmpty() ? 0 : Double.parseDouble(efectivo);
            if (total <= 0 || pagado < total) {
                Toast.makeText(activity, "No puede vender", Toast.LENGTH_SHORT).show();
                return;
            }
            calcularMetodos();
            // As on the keypad, the change is taken from the cash slot.
            String[] pago = metodosPago.clone();
            double enEfectivo = Double.parseDouble(pago[2]);
            if (enEfectivo > 0 && pagado > total) {
                double restante = Math.max(enEfectivo - (pagado - total), 0);
                pago[2] = restante > 0 ? String.format(Locale.US, "%.2f", restante) : "0";
            }
            iniciarVenta(total, pagado, pago);
        });

        return view;
    }

    /**
     * Static so that the cart and its adapters can reset the payment after the cart changed. It
     * acts on the views of the fragment that last ran onCreateView. Clearing the fields fires the
     * watchers, so the resets come after them.
     */
    public static void borrarpagar() {
        if (btnpagar == null) {
            return;
        }
        btnpagar.setEnabled(false);
        etdebito.setText("");
        etcredito.setText("");
        etefectivo.setText("");
        ettransBanc.setText("");
        etcheques.setText("");
        etotros.setText("");
        btn_met_Pagar.setEnabled(false);
        textorecibido.setText("$00.00");
        textorecibido.setTextSize(56);
        textcambio.setText("$00.00");
        totalmetodos.setText("$00.00");
        cambio_f.setText("$00.00");
        efectivo = "";
        efectivoCal = "";
        cambio = 0;
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    private static boolean metodosVacios() {
        return etdebito.getText().toString().trim().isEmpty()
                && etcredito.getText().toString().trim().isEmpty()
                && etefectivo.getText().toString().trim().isEmpty()
                && ettransBanc.getText().toString().trim().isEmpty()
                && etcheques.getText().toString().trim().isEmpty()
                && etotros.getText().toString().trim().isEmpty();
    }

    /**
     * Shows the keypad entry as money; above 4 digits the text shrinks so large amounts fit.
     */
    private void mostrarRecibido() {
        double recibido = efectivoCal.isEmpty() ? 0 : Double.parseDouble(efectivoCal) / 100;
        textorecibido.setText("$" + formato.format(recibido));
        textorecibido.setTextSize(efectivoCal.length() > 4 ? 34 : 56);
    }

    /**
     * Compares the keypad entry with the total and enables the cash button only when it covers a
     * positive total. Example: total 95.00 and entry "10000" (100.00) give change "$5.00".
     */
    private void comparaTotales() {
        double total = leerNumero(texttotal);
        double recibido = efectivoCal.isEmpty() ? 0 : Double.parseDouble(efectivoCal) / 100;
        if (total > 0 && recibido >= total) {
            cambio = recibido - total;
            textcambio.setText("$" + formato.format(cambio));
            btnpagar.setEnabled(true);
        } else {
            textcambio.setText("$0.00");
            btnpagar.setEnabled(false);
        }
    }

    /**
     * Rebuilds the six payment slots from the fields (empty counts as "0"), their sum, the change
     * and whether the split covers the total.
     */
    private void calcularMetodos() {
        EditText[] campos = {etdebito, etcredito, etefectivo, ettransBanc, etcheques, etotros};
        double suma = 0;
        for (int i = 0; i < campos.length; i++) {
            String texto = campos[i].getText().toString().trim();
            double valor;
            try {
                valor = texto.isEmpty() ? 0 : Double.parseDouble(texto.replace(",", ""));
            } catch (NumberFormatException e) {
                valor = 0;
            }
            metodosPago[i] = texto.isEmpty() ? "0" : String.format(Locale.US, "%.2f", valor);
            suma += valor;
        }
        double total = leerNumero(texttotal);
        efectivo = String.format(Locale.US, "%.2f", suma);
        totalmetodos.setText("$" + formato.format(suma));
        if (total > 0 && suma >= total) {
            cambio = suma - total;
            cambio_f.setText("$" + formato.format(cambio));
            btn_met_Pagar.setEnabled(true);
        } else {
            cambio_f.setText("$0.00");
            btn_met_Pagar.setEnabled(false);
        }
    }

    /**
     * Reads an amount label such as "$1,234.50", ".50" or "1.2E-4"; anything unreadable counts
     * as 0.
     */
    private static double leerNumero(TextView vista) {
        if (vista == null) {
            return 0;
        }
        String texto = vista.getText().toString().replace("$", "").replace(",", "").replace("mxn", "").trim();
        if (texto.isEmpty()) {
            return 0;
        }
        try {
            return Double.parseDouble(texto);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Copies the cart and starts the stock check; the sale itself runs when every line has
     * stock.
     */
    private void iniciarVenta(double total, double recibido, String[] pago) {
        List<ModeloCarrito> lista = Fragment_Carrito_Servicio.lstModeloCarrito;
        if (lista == null || lista.isEmpty()) {
            Toast.makeText(activity, "No hay productos en el carrito", Toast.LENGTH_SHORT).show();
            return;
        }
        carrito.clear();
        carrito.addAll(lista);
        totalVenta = total;
        recibidoVenta = recibido;
        cambioVenta = recibido - total;
        metodosVenta = pago;
        String descripcion = CrearServicio.Carritoservicio != null ? CrearServicio.Carritoservicio.getDescripcion() : null;
        descripcionServicio = descripcion == null ? "" : descripcion;
        cargar();
        new ObtenerWebService().execute(GET_EXISTENCIAS, "2");
    }

    private void cargar() {
        progress = ProgressDialog.show(activity, "Cargando", "Espera por favor...", true);
    }

    private void terminarCarga() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * Sale header values: Subtotal is the total less IVA and IEPS, e.g. 116 - 16 - 0 = 100.
     */
    private void realizarCompra() {
        double iva = leerNumero(totaliva);
        double ieps = leerNumero(totalieps);
        double subtotal = totalVenta - iva - ieps;
        cargar();
        new ObtenerWebService().execute(SET_VENTA, "1",
                String.format(Locale.US, "%.2f", totalVenta),
                String.format(Locale.US, "%.2f", recibidoVenta),
                String.format(Locale.US, "%.4f", iva),
                String.format(Locale.US, "%.4f", ieps),
                String.format(Locale.US, "%.4f", subtotal));
    }

    /**
     * Marks the quotation that was loaded into the cart as closed (estado "0"); the reply is not
     * needed.
     */
    private void actualizarCotizacion() {
        if (idcotizacionn == null || idcotizacionn.isEmpty() || idcotizacionn.equals("0")) {
            return;
        }
        final String id = idcotizacionn;
        idcotizacionn = "0";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, SET_COTIZACION,
                response -> {
                },
                error -> error.printStackTrace()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("id", id);
                parametros.put("estado", "0");
                return parametros;
            }
        };
        if (colaCotizacion == null) {
            colaCotizacion = Volley.newRequestQueue(activity.getApplicationContext());
        }
        colaCotizacion.add(stringRequest);
    }

    /**
     * "Venta hecha": shows the folio and the change; Hecho prints the ticket (rbImprimir) or sends
     * it by e-mail (rbSend with an address), Compartir shares it as text. Every way out clears the
     * cart for the next service.
     */
    private void openDialogo() {
        dialogo.setContentView(R.layout.dialog_venta_hecha);
        ImageView imgClose = dialogo.findViewById(R.id.imgClose);
        TextView txtFolioVenta = dialogo.findViewById(R.id.txtFolioVenta);
        TextView txtCambioVenta = dialogo.findViewById(R.id.txtCambioVenta);
        RadioButton rbImprimir = dialogo.findViewById(R.id.rbImprimir);
        RadioButton rbSend = dialogo.findViewById(R.id.rbSend);
        CardView btnCompartir = dialogo.findViewById(R.id.btnCompartir);
        CardView btnHecho = dialogo.findViewById(R.id.btnHecho);
        EditText txtCorreo = dialogo.findViewById(R.id.txtCorreoVenta);

        txtFolioVenta.setText(folioVenta);
        txtCambioVenta.setText("$" + formato.format(Math.max(cambioVenta, 0)));
        rbImprimir.setChecked(true);
        txtCorreo.setVisibility(View.GONE);

        rbImprimir.setOnCheckedChangeListener((CompoundButton boton, boolean marcado) -> {
            if (marcado) {
                rbSend.setChecked(false);
                txtCorreo.setVisibility(View.GONE);
            }
        });
        rbSend.setOnCheckedChangeListener((CompoundButton boton, boolean marcado) -> {
            if (marcado) {
                rbImprimir.setChecked(false);
                txtCorreo.setVisibility(View.VISIBLE);
            }
        });

        imgClose.setOnClickListener(v -> {
            dialogo.dismiss();
            terminarVenta();
        });

        btnCompartir.setOnClickListener(v -> {
            cargar();
            new ObtenerTicket(ObtenerTicket.COMPARTIR, "").execute(folioVenta);
        });

        btnHecho.setOnClickListener(v -> {
            if (rbSend.isChecked()) {
                String correo = txtCorreo.getText().toString().trim();
                if (!Patterns.EMAIL_ADDRESS.matcher(correo).matches()) {
                    Toast.makeText(activity, "Escriba un correo valido", Toast.LENGTH_SHORT).show();
                    return;
                }
                cargar();
                new ObtenerTicket(ObtenerTicket.CORREO, correo).execute(folioVenta);
            } else if (rbImprimir.isChecked()) {
                cargar();
                new ObtenerTicket(ObtenerTicket.IMPRIMIR, "").execute(folioVenta);
            }
            dialogo.dismiss();
            terminarVenta();
        });

        dialogo.setCancelable(false);
        dialogo.setCanceledOnTouchOutside(false);
        dialogo.show();
    }

    /**
     * Clears the cart, the totals and this tab, and goes back to the first tab for the next
     * service.
     */
    private void terminarVenta() {
        if (Fragment_Carrito_Servicio.lstModeloCarrito != null) {
            Fragment_Carrito_Servicio.limpiarcarrito();
        }
        borrarpagar();
        if (CrearServicio.tabLayout != null && CrearServicio.tabLayout.getTabAt(0) != null) {
            CrearServicio.tabLayout.getTabAt(0).select();
        }
    }

    /**
     * Sends a JSON object by POST and returns the body of a 200 reply, or null.
     */
    private static String postJson(String direccion, JSONObject cuerpo) throws IOException {
        URL url = new URL(direccion);
        HttpURLConnection conexion = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        conexion.setDoInput(true);
        conexion.setDoOutput(true);
        conexion.setUseCaches(false);
        conexion.setRequestProperty("Content-Type", "application/json");
        conexion.setRequestProperty("Accept", "application/json");
        conexion.connect();

        OutputStream os = conexion.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
        writer.write(cuerpo.toString());
        writer.flush();
        writer.close();

        if (conexion.getResponseCode() != HttpURLConnection.HTTP_OK) {
            conexion.disconnect();
            return null;
        }
        return leerRespuesta(conexion);
    }

    /**
     * GET of a URL whose parameters are in the query string; returns the body of a 200 reply, or
     * null.
     */
    private static String consultarGet(String direccion) throws IOException {
        URL url = new URL(direccion);
        HttpURLConnection conexion = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        conexion.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
        if (conexion.getResponseCode() != HttpURLConnection.HTTP_OK) {
            conexion.disconnect();
            return null;
        }
        return leerRespuesta(conexion);
    }

    private static String leerRespuesta(HttpURLConnection conexion) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(conexion.getInputStream())));
        StringBuilder result = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            result.append(line);
        }
        reader.close();
        conexion.disconnect();
        return result.toString();
    }

    /**
     * One step of the sale per execute. params[0] is the URL and params[1] the step: "2" checks
     * the stock of every cart line, "1" saves the sale (header, payment methods, details; params
     * 2-6 are importe, efectivo, IVA, IEPS and subtotal). onPostExecute picks the next step from
     * opcc: 2 stock ok, 200 sale saved, 500 stock or detail failure, 0 connection error.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        int opcc = 0;
        boolean faltaExistencia = false;

        @Override
        protected String doInBackground(String... strings) {
            String cadena = strings[0];
            String mensaje = "";

            if (Integer.parseInt(strings[1]) == 2) {
                opcc = 2;
                for (int i = 0; i < carrito.size(); i++) {
                    double existencias = 0;
                    try {
                        JSONObject jsonParam = new JSONObject();
                        jsonParam.put("Producto", String.valueOf(carrito.get(i).getID()));
                        String respuesta = postJson(cadena, jsonParam);
                        if (respuesta == null) {
                            opcc = 0;
                            return "Ocurrio un error en la conexion con los datos";
                        }
                        JSONArray existen = new JSONObject(respuesta).getJSONArray("Existencia");
                        // With several rows the last one counts.
                        for (int k = 0; k < existen.length(); k++) {
                            existencias = existen.getJSONObject(k).getDouble("Existencia");
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        opcc = 0;
                        return "Ocurrio un error en la conexion con los datos";
                    }
                    if (carrito.get(i).getCantidad() > existencias) {
                        opcc = 500;
                        faltaExistencia = true;
                        mensaje = "No hay existencias de " + carrito.get(i).getTitle() + ", no se puede realizar la venta";
                    }
                }
                return mensaje;
            }

            if (Integer.parseInt(strings[1]) == 1) {
                // Header of the sale; its ID is the folio that the methods and details refer to.
                try {
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("Cuenta", "0");
                    jsonParam.put("Importe", strings[2]);
                    jsonParam.put("Efectivo", strings[3]);
                    jsonParam.put("Caja", "0");
                    jsonParam.put("Usuario", usuario);
                    jsonParam.put("Forma_Pago", "11");
                    jsonParam.put("Almacen", "0");
                    jsonParam.put("Cliente", "0");
                    jsonParam.put("IVA", strings[4]);
                    jsonParam.put("IEPS", strings[5]);
                    jsonParam.put("Subtotal", strings[6]);
                    jsonParam.put("Descuento", "0");
                    jsonParam.put("basedatos", basedatos);
                    String respuesta = postJson(cadena, jsonParam);
                    if (respuesta == null) {
                        return "No se pudo registrar la venta";
                    }
                    JSONArray insertar = new JSONObject(respuesta).getJSONArray("insertar");
                    String folio = "";
                    for (int i = 0; i < insertar.length(); i++) {
                        folio = insertar.getJSONObject(i).getString("ID");
                    }
                    if (folio.isEmpty()) {
                        return "No se pudo registrar la venta";
                    }
                    folioVenta = folio;
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    return "No se pudo registrar la venta";
                }

                // All six methods are stored, zero amounts included.
                String errorMetodos = "";
                for (int i = 0; i < idMetodosPago.length; i++) {
                    try {
                        JSONObject jsonParam = new JSONObject();
                        jsonParam.put("Cuenta", folioVenta);
                        jsonParam.put("MetodoPago", idMetodosPago[i]);
                        jsonParam.put("Importe", metodosVenta[i]);
                        jsonParam.put("basedatos", basedatos);
                        String respuesta = postJson(SET_METODOS, jsonParam);
                        if (respuesta != null) {
                            new JSONObject(respuesta).getJSONArray("MetodosPago");
                        } else {
                            errorMetodos = "No se registro el metodo de pago " + desMetodosPago[i];
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        errorMetodos = "No se registro el metodo de pago " + desMetodosPago[i];
                    }
                }

                // One detail per cart line; every reply must say "OK".
                opcc = 200;
                for (int i = 0; i < carrito.size(); i++) {
                    ModeloCarrito linea = carrito.get(i);
                    double importe = linea.getTotal() > 0 ? linea.getTotal() : linea.getPrecio() * linea.getCantidad();
                    try {
                        JSONObject jsonParam = new JSONObject();
                        jsonParam.put("Cuenta", folioVenta);
                        jsonParam.put("Cantidad", String.valueOf(linea.getCantidad()));
                        jsonParam.put("Producto", String.valueOf(linea.getID()));
                        jsonParam.put("Importe", String.format(Locale.US, "%.2f", importe));
                        jsonParam.put("Descripcion", linea.getTitle());
                        jsonParam.put("Precio", String.format(Locale.US, "%.2f", linea.getPrecio()));
                        jsonParam.put("Promocion", "0");
                        jsonParam.put("basedatos", basedatos);
                        String respuesta = postJson(SET_PRODUCTOS, jsonParam);
                        if (respuesta == null) {
                            opcc = 500;
                            mensaje = "No se registro " + linea.getTitle();
                            continue;
                        }
                        JSONArray insertar = new JSONObject(respuesta).getJSONArray("insertar");
                        String estado = insertar.getJSONObject(0).getString("Mensaje");
                        if (!estado.equals("OK")) {
                            opcc = 500;
                            mensaje = estado;
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        opcc = 500;
                        mensaje = "No se registro " + linea.getTitle();
                    }
                }
                if (!errorMetodos.isEmpty()) {
                    opcc = 500;
                    mensaje = mensaje.isEmpty() ? errorMetodos : errorMetodos + "; " + mensaje;
                }
                return mensaje;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            terminarCarga();
            switch (opcc) {
                case 2:
                    realizarCompra();
                    break;
                case 200:
                    actualizarCotizacion();
                    openDialogo();
                    break;
                case 500:
                    // One product without stock and nothing else in the cart: offer to add
                    // merchandise; CrearServicio.cantidadMercancia then registers the entry.
                    if (faltaExistencia && carrito.size() == 1) {
                        Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
                        new DialogAgregarMercancias(basedatos).show(getActivity().getSupportFragmentManager(), "Dialog agregar mercancias");
                    } else if (faltaExistencia) {
                        Toast.makeText(activity, s, Toast.LENGTH_LONG).show();
                    } else {
                        // The header was saved but a detail failed: the sale exists with that
                        // folio, so the dialog still opens after the warning.
                        Toast.makeText(activity, s, Toast.LENGTH_LONG).show();
                        actualizarCotizacion();
                        openDialogo();
                    }
                    break;
                default:
                    Toast.makeText(activity, s == null || s.isEmpty() ? "Ocurrio un error en la conexion con los datos" : s, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Loads the ticket of a sale (company data, lines and totals) and prints it, shares it as
     * text or hands it to a mail app. params[0] is the folio.
     */
    public class ObtenerTicket extends AsyncTask<String, Void, Boolean> {
        static final int IMPRIMIR = 1, COMPARTIR = 2, CORREO = 3;

        private final int destino;
        private final String correo;
        private final ArrayList<String> empresa = new ArrayList<>();
        /** Flat triples: cantidad, descripcion, importe. */
        private final ArrayList<String> ventas = new ArrayList<>();
        private String descuento = "0", ivaTicket = "0", iepsTicket = "0", subtotalTicket = "0", atendio = "", importeTicket = "0";

        ObtenerTicket(int destino, String correo) {
            this.destino = destino;
            this.correo = correo;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String folio = params[0];
            try {
                String bd = URLEncoder.encode(basedatos, "UTF-8");
                String fol = URLEncoder.encode(folio, "UTF-8");

                String respuesta = consultarGet(GET_EMPRESA + "?basedatos=" + bd);
                if (respuesta != null) {
                    JSONArray datos = new JSONObject(respuesta).getJSONArray("Empresa");
                    for (int i = 0; i < datos.length() && i < 1; i++) {
                        JSONObject e = datos.getJSONObject(i);
                        empresa.add(e.getString("RFC"));
                        empresa.add(e.getString("RazonSocial"));
                        empresa.add(e.getString("Representante"));
                        empresa.add(e.getString("Telefono"));
                        empresa.add(e.getString("Domicilio"));
                    }
                }

                respuesta = consultarGet(GET_VENTAS + "?Folio=" + fol + "&basedatos=" + bd);
                if (respuesta == null) {
                    return false;
                }
                JSONArray cuenta = new JSONObject(respuesta).getJSONArray("Cuenta");
                for (int i = 0; i < cuenta.length(); i++) {
                    JSONObject c = cuenta.getJSONObject(i);
                    ventas.add(c.getString("Cantidad"));
                    ventas.add(c.getString("Descripcion"));
                    ventas.add(c.getString("Importe"));
                }

                respuesta = consultarGet(GET_PRUEBA + "?Folio=" + fol + "&basedatos=" + bd);
                if (respuesta != null) {
                    JSONArray importe = new JSONObject(respuesta).getJSONArray("Importe");
                    for (int i = 0; i < importe.length(); i++) {
                        JSONObject p = importe.getJSONObject(i);
                        importeTicket = p.getString("Importe");
                        descuento = p.optString("Descuento", "0");
                        ivaTicket = p.optString("IVA", "0");
                        iepsTicket = p.optString("IEPS", "0");
                        subtotalTicket = p.optString("Subtotal", "0");
                        atendio = p.optString("Usuario", "");
                    }
                }
                return true;
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean correcto) {
            terminarCarga();
            if (!correcto) {
                Toast.makeText(activity, "No se pudo obtener el ticket", Toast.LENGTH_SHORT).show();
                return;
            }
            String ticket = generarTicket(empresa, ventas);
            switch (destino) {
                case IMPRIMIR:
                    PrinterDriverSingleton.getInstance(activity).printTicket(ticket, activity, true, true, true, true);
                    break;
                case COMPARTIR: {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Ticket " + folioVenta);
                    intent.putExtra(Intent.EXTRA_TEXT, textoPlano(ticket));
                    startActivity(Intent.createChooser(intent, "Compartir via"));
                    break;
                }
                case CORREO: {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{correo});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Ticket " + folioVenta);
                    intent.putExtra(Intent.EXTRA_TEXT, textoPlano(ticket));
                    try {
                        startActivity(Intent.createChooser(intent, "Enviar ticket"));
                    } catch (android.content.ActivityNotFoundException e) {
                        Toast.makeText(activity, "No hay aplicacion de correo", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }

        /**
         * Ticket text in the printer markup the other tickets use ([C] centres a line, <u>
         * underlines). The width follows the preference BanderaFormatoTicket (80 mm when set).
         */
        private String generarTicket(ArrayList<String> empresa, ArrayList<String> ventas) {
            SharedPreferences preferencias = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
            boolean ancho = preferencias.getBoolean("BanderaFormatoTicket", false);
            String linea = ancho ? "------------------------------------------------\n" : "-----------------------------\n";
            StringBuilder ticket = new StringBuilder("\n");

            if (empresa.size() >= 5) {
                if (!empresa.get(1).isEmpty()) ticket.append("[C]").append(empresa.get(1)).append("\n");
                if (!empresa.get(0).isEmpty()) ticket.append("[C]RFC: ").append(empresa.get(0)).append("\n");
                if (!empresa.get(2).isEmpty()) ticket.append("[C]Representante: ").append(empresa.get(2).replace("Ñ", "N")).append("\n");
                if (!empresa.get(3).isEmpty()) ticket.append("[C]Telefono: ").append(empresa.get(3)).append("\n");
                if (!empresa.get(4).isEmpty()) ticket.append("[C]Direccion: ").append(empresa.get(4)).append("\n");
            }
            ticket.append(linea);
            ticket.append("<u>Folio:</u> ").append(folioVenta).append("\n");
            ticket.append("<u>Fecha:</u> ").append(new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date())).append("\n");
            if (!descripcionServicio.isEmpty()) {
                ticket.append("<u>Servicio:</u> ").append(descripcionServicio).append("\n");
            }
            ticket.append(linea);
            ticket.append(ancho ? "Cant.    Descripcion              Importe\n" : "Cant. Descripcion       Importe\n");
            int colCant = ancho ? 9 : 6, colDesc = ancho ? 25 : 16;
            for (int i = 0; i + 2 < ventas.size(); i += 3) {
                ticket.append(columna(ventas.get(i), colCant))
                        .append(columna(ventas.get(i + 1), colDesc))
                        .append(formatoMonto(ventas.get(i + 2))).append("\n");
            }
            ticket.append(linea);
            ticket.append("[C]Metodos de Pago:\n");
            for (int i = 0; i < metodosVenta.length; i++) {
                if (metodosVenta[i] != null && !metodosVenta[i].equals("0") && !metodosVenta[i].isEmpty()) {
                    ticket.append(desMetodosPago[i]).append(": ").append(formatoMonto(metodosVenta[i])).append("\n");
                }
            }
            ticket.append(linea);
            if (!preferencias.getBoolean("boleanoIva", true)) {
                ticket.append("Subtotal: ").append(formatoMonto(subtotalTicket)).append("\n");
                ticket.append("IVA: ").append(formatoMonto(ivaTicket)).append("\n");
                ticket.append("IEPS: ").append(formatoMonto(iepsTicket)).append("\n");
            }
            ticket.append("Descuento: ").append(formatoMonto(descuento)).append("\n");
            ticket.append("Recibido: ").append(formatoMonto(String.valueOf(recibidoVenta))).append("\n");
            ticket.append("Cambio: ").append(formatoMonto(String.valueOf(Math.max(cambioVenta, 0)))).append("\n");
            ticket.append("<font color='bg-black'>Total: ").append(formatoMonto(importeTicket)).append(" </font>\n");
            if (!atendio.isEmpty()) {
                ticket.append("Atendido por: ").append(atendio).append("\n");
            }
            ticket.append("\n\n\n ");
            return ticket.toString();
        }

        /**
         * Pads or cuts a value to a column width, leaving one space before the next column.
         */
        private String columna(String valor, int ancho) {
            if (valor.length() >= ancho) {
                return valor.substring(0, ancho - 1) + " ";
            }
            StringBuilder texto = new StringBuilder(valor);
            while (texto.length() < ancho) {
                texto.append(' ');
            }
            return texto.toString();
        }

        private String formatoMonto(String valor) {
            try {
                return String.format(Locale.US, "%.2f", Double.parseDouble(valor.replace("$", "").replace(",", "").trim()));
            } catch (NumberFormatException e) {
                return valor;
            }
        }

        /**
         * The ticket without printer markup, for sharing and e-mail.
         */
        private String textoPlano(String ticket) {
            return ticket.replace("[C]", "").replace("[L]", "").replace("[R]", "")
                    .replace("<u>", "").replace("</u>", "")
                    .replace("<font color='bg-black'>", "").replace("</font>", "").trim();
        }
    }
}
