/*
 * Gathers the three parts of an invoice with three independent Volley POSTs started from onCreate.
 * Issuer data goes into the static fields and the serie, folio and stamps fields; sale lines go
 * into the shared list; client data goes into the receptor fields and spinners. The requests may
 * finish in any order, since each writes only its own fields. Totals are summed from the line
 * strings on load and on every resume. Facturar runs validar and asks for confirmation;
 * GenerarFactura then serializes the screen through crearFactura and posts it once, and the reply
 * decides whether the button stays disabled.
 */
package com.selnebex.adminposempresarial.Facturacion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.Admin_Menu;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Invoices (CFDI 4.0) one sale ticket. Launched from Imprimir_ticket with the extras "usuario",
 * "basedatos", "ticket" (sale folio) and "clienteid" ("0" = público en general).
 * It loads the issuer's billing data (serie, next folio, stamps left), the sale lines with their
 * SAT keys and the client's fiscal data; the lines can be reviewed and edited in
 * Carrito_Productos / Dialog_Carrito, which work on {@link #modelo_productos_ventas}. The invoice
 * is then sent to the invoicing service, which stamps it; its answer is shown in Dialog_Facturar,
 * whose button reloads the issuer data (the folio and the stamps left change after stamping).
 * The static members are shared with those screens.
 */
public class Facturar extends AppCompatActivity {

    // Ticket being invoiced.
    public static String basedatos, NoTicket;
    // Issuer (emisor) data, filled from seleccionar_empresa_id_post.php here and in Dialog_Facturar.
    public static String RazonSocial = "", Representante = "", CodigoPostal = "", Telefono = "", Domicilio = "",
            Representante_RFC = "", RFC_Empresa = "", Serie = "", Folio_inicial = "", RegimenFiscal_Emisor = "",
            Clave_Fiel = "", Timbres = "";
    // Serie, folio and remaining stamps on screen; Dialog_Facturar refreshes them.
    public static EditText edt_Serie, edt_Folio, edt_timbres;
    // Invoice lines (conceptos), edited in place by Carrito_Productos and Dialog_Carrito.
    public static ArrayList<Modelo_Productos_Ventas> modelo_productos_ventas = new ArrayList<>();

    /**
     * Base path for the three lookup scripts below; each is called with a form-encoded POST whose
     * fields come from the request's getParams.
     */
    private static final String IP = "https://www.servidor-pos.example/wbsEmpresarial";
    private static final String URL_EMISOR = IP + "/seleccionar_empresa_id_post.php";
    private static final String URL_PRODUCTOS = IP + "/ObtenerProductosVenta.php";
    private static final String URL_CLIENTE = IP + "/select_id_clientes2.php";
    // Invoicing service: builds, signs and stamps the CFDI with the tenant's CSD.
    private static final String URL_FACTURAR = "https://facturacion.example/GenerarFactura.php";

    /**
     * Set into the RFC field by llenarPublicoGeneral and compared in codigoPostalReceptor to
     * decide when the issuer's postal code stands in for the client's.
     */
    private static final String RFC_PUBLICO_GENERAL = "XAXX010101000";

    // SAT catalogs: each code array is parallel to its description array (same index).
    private static final String[] REGIMEN = {"601", "603", "605", "606", "607", "608", "610", "611", "612", "614",
            "615", "616", "620", "621", "622", "623", "624", "625", "626"};
    /**
     * Shown by spinnerRegimenReceptor; the selected position is read back from REGIMEN, so both
     * arrays must keep the same length and order. For example position 11 is "616" in REGIMEN and
     * "616 - Sin obligaciones fiscales" here.
     */
    private static final String[] REGIMEN_DES = {"601 - General de Ley Personas Morales",
            "603 - Personas Morales con Fines no Lucrativos",
            "605 - Sueldos y Salarios e Ingresos Asimilados a Salarios", "606 - Arrendamiento",
            "607 - Régimen de Enajenación o Adquisición de Bienes", "608 - Demás ingresos",
            "610 - Residentes en el Extranjero sin Establecimiento Permanente en México",
            "611 - Ingresos por Dividendos (socios y accionistas)",
            "612 - Personas Físicas con Actividades Empresariales y Profesionales", "614 - Ingresos por intereses",
            "615 - Régimen de los ingresos por obtención de premios", "616 - Sin obligaciones fiscales",
            "620 - Sociedades Cooperativas de Producción", "621 - Incorporación Fiscal",
            "622 - Actividades Agrícolas, Ganaderas, Silvícolas y Pesqueras", "623 - Opcional para Grupos de Sociedades",
            "624 - Coordinados", "625 - Actividades Empresariales a través de Plataformas Tecnológicas",
            "626 - Régimen Simplificado de Confianza"};
    /**
     * G03 is preselected in onCreate and llenarPublicoGeneral switches to S01; a named client
     * keeps G03 unless the user changes it.
     */
    private static final String[] USO_CFDI = {"G01", "G02", "G03", "I01", "I02", "I03", "I04", "I08", "D01", "S01", "CP01"};
    private static final String[] USO_CFDI_DES = {"G01 - Adquisición de mercancías",
            "G02 - Devoluciones, descuentos o bonificaciones", "G03 - Gastos en general", "I01 - Construcciones",
            "I02 - Mobiliario y equipo de oficina por inversiones", "I03 - Equipo de transporte",
            "I04 - Equipo de computo y accesorios", "I08 - Otra maquinaria y equipo",
            "D01 - Honorarios médicos, dentales y gastos hospitalarios", "S01 - Sin efectos fiscales", "CP01 - Pagos"};
    /**
     * validar pairs these with METODO_PAGO: 99 is accepted only together with PPD, and PPD only
     * together with 99.
     */
    private static final String[] FORMA_PAGO = {"01", "02", "03", "04", "28", "99"};
    private static final String[] FORMA_PAGO_DES = {"01 - Efectivo", "02 - Cheque nominativo",
            "03 - Transferencia electrónica de fondos", "04 - Tarjeta de crédito", "28 - Tarjeta de débito",
            "99 - Por definir"};
    private static final String[] METODO_PAGO = {"PUE", "PPD"};
    private static final String[] METODO_PAGO_DES = {"PUE - Pago en una sola exhibición",
            "PPD - Pago en parcialidades o diferido"};

    /**
     * Kept so the lambdas and Volley callbacks can pass this activity as a Context.
     */
    private Activity activity;
    /**
     * clienteid comes from the extras with "0" as default; usuario goes into the invoice JSON as
     * Usuario.
     */
    private String usuario, clienteid;
    private TextView tvEmisor, tvSubtotal, tvIVA, tvTotal;
    private EditText edtRFCReceptor, edtNombreReceptor, edtCPReceptor, edtCorreoReceptor;
    /**
     * Each spinner's selected position indexes the matching code array, both in validar and in
     * crearFactura.
     */
    private Spinner spinnerRegimenReceptor, spinnerUsoCFDI, spinnerFormaPago, spinnerMetodoPago;
    /**
     * Disabled while the invoicing request runs, and kept disabled after a stamped reply.
     */
    private Button btnFacturar;
    // Set once the service has stamped this ticket, so it is not sent twice from this screen.
    private boolean facturado = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_facturar);

        // The activity expects extras from its launcher; a missing "clienteid" falls back to "0",
        // which selects the general public.
        Bundle datos = getIntent().getExtras();
        usuario = datos.getString("usuario", "");
        // Imprimir_ticket sends an empty user; the logged-in one is used then.
        if ((usuario == null || usuario.isEmpty()) && Admin_Menu.usuario_aux != null) {
            usuario = Admin_Menu.usuario_aux;
        }
        // Each launch overwrites these static values, so another screen reading them sees the
        // ticket most recently opened here.
        basedatos = datos.getString("basedatos");
        NoTicket = datos.getString("ticket");
        clienteid = datos.getString("clienteid", "0");

        // Nothing of a previous invoice may leak into this one.
        modelo_productos_ventas.clear();
        // Until the issuer reply arrives RFC_Empresa is empty again, so validar refuses to send an
        // invoice with the previous company's data.
        limpiarEmisor();

        TextView tvTicket = findViewById(R.id.tvTicket);
        tvTicket.setText("Facturar ticket No. " + NoTicket);
        tvEmisor = findViewById(R.id.tvEmisor);
        edt_Serie = findViewById(R.id.edt_Serie);
        edt_Folio = findViewById(R.id.edt_Folio);
        edt_timbres = findViewById(R.id.edt_timbres);
        edtRFCReceptor = findViewById(R.id.edtRFCReceptor);
        edtNombreReceptor = findViewById(R.id.edtNombreReceptor);
        edtCPReceptor = findViewById(R.id.edtCPReceptor);
        edtCorreoReceptor = findViewById(R.id.edtCorreoReceptor);
        spinnerRegimenReceptor = findViewById(R.id.spinnerRegimenReceptor);
        spinnerUsoCFDI = findViewById(R.id.spinnerUsoCFDI);
        spinnerFormaPago = findViewById(R.id.spinnerFormaPago);
        spinnerMetodoPago = findViewById(R.id.spinnerMetodoPago);
        tvSubtotal = findViewById(R.id.tvSubtotal);
        tvIVA = findViewById(R.id.tvIVA);
        tvTotal = findViewById(R.id.tvTotal);
        Button btnProductos = findViewById(R.id.btnProductos);
        btnFacturar = findViewById(R.id.btnFacturar);
        Button btnRegresar = findViewById(R.id.btnRegresar);

        edt_Serie.setHint("Serie");
        edt_Folio.setHint("Folio");
        // The number input type only limits the keyboard; text set from the server reply is
        // written as is, which is why validar still checks the folio against \d+.
        edt_Folio.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The stamps left are only shown; they come from the server.
        edt_timbres.setHint("Timbres disponibles");
        // Disabled so the count changes only through the issuer reply; validar reads the static
        // Timbres, not this field.
        edt_timbres.setEnabled(false);
        edtRFCReceptor.setHint("RFC del cliente");
        edtNombreReceptor.setHint("Nombre o razón social del cliente");
        edtCPReceptor.setHint("Código postal fiscal del cliente");
        edtCPReceptor.setInputType(InputType.TYPE_CLASS_NUMBER);
        edtCorreoReceptor.setHint("Correo del cliente (opcional)");
        edtCorreoReceptor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        spinnerRegimenReceptor.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item_datos, REGIMEN_DES));
        spinnerUsoCFDI.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item_datos, USO_CFDI_DES));
        spinnerFormaPago.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item_datos, FORMA_PAGO_DES));
        spinnerMetodoPago.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item_datos, METODO_PAGO_DES));
        // Defaults are chosen by code through indice, so they follow the array order: G03 is
        // position 2, 01 position 0 and PUE position 0.
        spinnerUsoCFDI.setSelection(indice(USO_CFDI, "G03"));
        spinnerFormaPago.setSelection(indice(FORMA_PAGO, "01"));
        spinnerMetodoPago.setSelection(indice(METODO_PAGO, "PUE"));

        btnProductos.setOnClickListener(v -> {
            // Carrito_Productos works on the shared list, so there is nothing to open until
            // ObtenerProductosVenta has filled it.
            if (modelo_productos_ventas.isEmpty()) {
                Toast.makeText(activity, "El ticket no tiene productos cargados", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(activity, Carrito_Productos.class);
            intent.putExtra("basedatos", basedatos);
            intent.putExtra("ticket", NoTicket);
            startActivity(intent);
        });

        // Validation runs before the confirmation; the confirmation shows the total from tvTotal's
        // tag, i.e. the plain amount without the label text or product count.
        btnFacturar.setOnClickListener(v -> {
            String error = validar();
            if (error != null) {
                Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                return;
            }
            new AlertDialog.Builder(activity)
                    .setTitle("Facturar")
                    .setMessage("¿Generar la factura " + edt_Serie.getText().toString().trim() + "-"
                            + edt_Folio.getText().toString().trim() + " del ticket " + NoTicket + " a "
                            + edtRFCReceptor.getText().toString().trim().toUpperCase(Locale.ROOT)
                            + " por $" + tvTotal.getTag() + "?")
                    .setPositiveButton("Facturar", (dialog, which) -> GenerarFactura())
                    .setNegativeButton("Cancelar", null)
                    .show();
        });

        btnRegresar.setOnClickListener(v -> finish());

        // Totals are drawn once at zero so the labels are not blank while the lines load. Only the
        // issuer request's callbacks close the progress dialog; the product and client requests
        // report failures by toast.
        actualizarTotales();
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        ObtenerDatosEmisor();
        ObtenerProductosVenta();
        ObtenerDatosReceptor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lines may have been edited or removed in Carrito_Productos.
        if (tvTotal != null) {
            actualizarTotales();
        }
    }

    /**
     * Resets all twelve issuer fields to empty text, not null, so the isEmpty checks in
     * mostrarEmisor and validar work before any reply has arrived.
     */
    private static void limpiarEmisor() {
        RazonSocial = "";
        Representante = "";
        CodigoPostal = "";
        Telefono = "";
        Domicilio = "";
        Representante_RFC = "";
        RFC_Empresa = "";
        Serie = "";
        Folio_inicial = "";
        RegimenFiscal_Emisor = "";
        Clave_Fiel = "";
        Timbres = "";
    }

    /**
     * Position of a code in a catalog array, comparing against the trimmed code; an unknown or
     * null code gives 0, the first entry. For example indice(REGIMEN, " 612 ") is 8, while
     * indice(REGIMEN, "999") selects "601".
     */
    private static int indice(String[] codigos, String codigo) {
        for (int i = 0; i < codigos.length; i++) {
            if (codigos[i].equals(codigo != null ? codigo.trim() : "")) {
                return i;
            }
        }
        return 0;
    }

    /**
     * A NumberFormatException from the parser becomes 0, so an unreadable quantity, amount or
     * stamp count counts as zero, which validar then rejects.
     */
    private static double numero(String texto) {
        try {
            return Herramientas.StringParseToDouble(texto);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A missing key and a JSON null both give "" because isNull covers both cases, so callers
     * never receive the text "null"; any other value is returned trimmed.
     */
    private static String texto(JSONObject objeto, String clave) {
        return objeto.isNull(clave) ? "" : objeto.optString(clave).trim();
    }

    /**
     * Issuer billing data: serie, next folio, stamps left, RFC, regimen, postal code (lugar de
     * expedición). Same service and keys as Dialog_Facturar.
     */
    private void ObtenerDatosEmisor() {
        // With several rows each one overwrites the fields, so the last company listed wins. On a
        // JSON error the fields keep what was read so far, and the screen is still updated and the
        // progress dialog closed below.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_EMISOR, response -> {
            try {
                JSONArray jsonArray = new JSONObject(response).getJSONArray("Empresas");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject empresa = jsonArray.getJSONObject(i);
                    RazonSocial = texto(empresa, "RazonSocial");
                    Representante = texto(empresa, "Representante");
                    CodigoPostal = texto(empresa, "CodigoPostal");
                    Telefono = texto(empresa, "Telefono");
                    Domicilio = texto(empresa, "Domicilio");
                    Representante_RFC = texto(empresa, "Representante_RFC");
                    RFC_Empresa = texto(empresa, "RFC");
                    Serie = texto(empresa, "Serie");
                    Folio_inicial = texto(empresa, "Folio_inicial");
                    RegimenFiscal_Emisor = texto(empresa, "RegimenFiscal");
                    Clave_Fiel = texto(empresa, "Clave_Fiel");
                    Timbres = texto(empresa, "Timbres");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(activity, "No se pudieron leer los datos del emisor", Toast.LENGTH_SHORT).show();
            }
            edt_Serie.setText(Serie);
            edt_Folio.setText(Folio_inicial);
            edt_timbres.setText(Timbres);
            mostrarEmisor();
            DialogUtils.dismissProgressDialog(activity);
        }, error -> {
            // On the first load the issuer fields are still empty at this point, so validar will
            // refuse to invoice.
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity, "No se pudieron cargar los datos del emisor", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", basedatos);
                return parametros;
            }
        };
        // Volley delivers the response and error callbacks on the main thread, so they can update
        // the views directly.
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    private void mostrarEmisor() {
        // Only non-empty parts are appended, each on its own line; the representative's RFC
        // appears only together with a representative name.
        StringBuilder emisor = new StringBuilder("Emisor: ");
        emisor.append(RazonSocial.isEmpty() ? "(sin datos)" : RazonSocial);
        if (!RFC_Empresa.isEmpty()) emisor.append("\nRFC: ").append(RFC_Empresa);
        if (!RegimenFiscal_Emisor.isEmpty()) emisor.append("\nRégimen fiscal: ").append(RegimenFiscal_Emisor);
        if (!CodigoPostal.isEmpty()) emisor.append("\nLugar de expedición (C.P.): ").append(CodigoPostal);
        if (!Domicilio.isEmpty()) emisor.append("\n").append(Domicilio);
        if (!Telefono.isEmpty()) emisor.append("\nTel: ").append(Telefono);
        if (!Representante.isEmpty()) {
            emisor.append("\nRepresentante: ").append(Representante);
            if (!Representante_RFC.isEmpty()) emisor.append(" (").append(Representante_RFC).append(")");
        }
        tvEmisor.setText(emisor.toString());
    }

    /**
     * Lines of the sale with their SAT data: {"Productos":[{"Producto","Descripcion","Cantidad",
     * "Precio" (unit price charged, tax included),"IVA" (rate, e.g. 0.16),"ClaveProdServ",
     * "ClaveUnidad","UnidadMedida","ObjetoImp","TipoFactor"}]}.
     */
    private void ObtenerProductosVenta() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_PRODUCTOS, response -> {
            // Clearing first makes a reply replace the list instead of appending to it; after a
            // JSON error, the lines parsed before it stay in the list.
            modelo_productos_ventas.clear();
            try {
                JSONArray jsonArray = new JSONObject(response).getJSONArray("Productos");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject producto = jsonArray.getJSONObject(i);
                    // Each JSON row becomes a line through crearConcepto, which derives the
                    // untaxed values from Precio; an unparsable number counts as 0.
                    modelo_productos_ventas.add(crearConcepto(
                            texto(producto, "Producto"),
                            texto(producto, "Descripcion"),
                            numero(texto(producto, "Cantidad")),
                            numero(texto(producto, "Precio")),
                            numero(texto(producto, "IVA")),
                            texto(producto, "ClaveProdServ"),
                            texto(producto, "ClaveUnidad"),
                            texto(producto, "UnidadMedida"),
                            texto(producto, "ObjetoImp"),
                            texto(producto, "TipoFactor")));
                }
                if (jsonArray.length() == 0) {
                    Toast.makeText(activity, "El ticket no tiene productos para facturar", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(activity, "No se pudieron leer los productos del ticket", Toast.LENGTH_SHORT).show();
            }
            // Runs whether or not parsing succeeded, so the labels always match the list as it now
            // stands.
            actualizarTotales();
        }, error -> Toast.makeText(activity, "No se pudieron cargar los productos del ticket", Toast.LENGTH_SHORT).show()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", basedatos);
                parametros.put("ticket", NoTicket);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Builds one invoice line from the sale price (tax included), the same way Dialog_Carrito
     * recalculates an edited line: value without tax = price / (1 + rate). For example 2 × 116 at
     * 0.16 gives Importe and base 200.00, IVA 32.00 and 232.00 with tax. ObjetoImp "01" (not
     * subject to tax) and TipoFactor "Exento" carry no tax amount.
     */
    static Modelo_Productos_Ventas crearConcepto(String idProducto, String descripcion, double cantidad, double precioConIva,
                                                 double tasa, String claveProdServ, String claveUnidad, String unidadMedida,
                                                 String objetoImp, String tipoFactor) {
        // Empty codes default to "02" and "Tasa"; after that, either the "01" object code or an
        // Exento factor forces the rate to 0. E.g. 3 × 50 marked Exento gives Importe 150.00, unit
        // value 50.00 and traslado 0.00.
        if (objetoImp.isEmpty()) objetoImp = "02";
        if (tipoFactor.isEmpty()) tipoFactor = "Tasa";
        if ("01".equals(objetoImp) || "Exento".equalsIgnoreCase(tipoFactor)) {
            tasa = 0;
        }
        double totalConIva = precioConIva * cantidad;
        double valorUnitario = precioConIva / (1 + tasa);
        double importe = totalConIva / (1 + tasa);
        // The tax is taken as the difference from the total rather than importe × rate, so in
        // unrounded terms importe plus traslado always equals the price charged: 1 × 10 at 0.16
        // gives 8.6207 and 1.3793, which sum to 10.
        double traslado = totalConIva - importe;
        // The amounts are stored as formatted strings; actualizarTotales and crearFactura later
        // parse these strings back, not the doubles computed here.
        return new Modelo_Productos_Ventas(
                idProducto,
                Herramientas.StringFormatterNumber(cantidad),
                Herramientas.StringFormatterNumber(importe),
                Herramientas.StringFormatterNumber(valorUnitario),
                descripcion,
                claveProdServ,
                claveUnidad,
                "0.00",
                objetoImp,
                unidadMedida,
                "002", // IVA
                Herramientas.StringFormatterNumberSAT(tasa),
                Herramientas.StringFormatterNumber(traslado),
                tipoFactor,
                Herramientas.StringFormatterNumber(importe),
                Herramientas.StringFormatterNumber(precioConIva),
                Herramientas.StringFormatterNumber(totalConIva));
    }

    /**
     * Client (receptor) fiscal data. Client "0" is the general public: RFC XAXX010101000,
     * régimen 616 and uso S01, as SAT asks.
     */
    private void ObtenerDatosReceptor() {
        // No request is made for the general public; the fields are filled locally.
        if (clienteid == null || clienteid.isEmpty() || clienteid.equals("0")) {
            llenarPublicoGeneral();
            return;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_CLIENTE, response -> {
            try {
                JSONArray jsonArray = new JSONObject(response).getJSONArray("Empresa");
                // An empty result falls back to the general public; with several rows the last one
                // fills the fields.
                if (jsonArray.length() == 0) {
                    llenarPublicoGeneral();
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject cliente = jsonArray.getJSONObject(i);
                    String nombre = texto(cliente, "Nombre");
                    if (nombre.isEmpty()) nombre = texto(cliente, "Alias");
                    edtNombreReceptor.setText(nombre);
                    edtRFCReceptor.setText(texto(cliente, "RFC").toUpperCase(Locale.ROOT));
                    edtCPReceptor.setText(texto(cliente, "Fis_CodigoPostal"));
                    edtCorreoReceptor.setText(texto(cliente, "Correo"));
                    // The client's régimen fiscal is kept in NumRegIdTrib (see Clientes_Completo).
                    spinnerRegimenReceptor.setSelection(indice(REGIMEN, texto(cliente, "NumRegIdTrib")));
                    // An empty Forma_Pago keeps the default 01; an unknown one selects position 0,
                    // which is also 01.
                    String formaPago = texto(cliente, "Forma_Pago");
                    if (!formaPago.isEmpty()) {
                        spinnerFormaPago.setSelection(indice(FORMA_PAGO, formaPago));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(activity, "No se pudieron leer los datos del cliente", Toast.LENGTH_SHORT).show();
            }
        }, error -> Toast.makeText(activity, "No se pudieron cargar los datos del cliente", Toast.LENGTH_SHORT).show()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                // The client id travels in the "Empresa" field, and the reply array is named
                // "Empresa" too.
                parametros.put("Empresa", clienteid);
                parametros.put("basedatos", basedatos);
                parametros.put("estado", "1");
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    private void llenarPublicoGeneral() {
        // Forma and método de pago are left as they are; only the RFC, name, postal code, régimen
        // 616 and uso S01 are set.
        edtRFCReceptor.setText(RFC_PUBLICO_GENERAL);
        edtNombreReceptor.setText("PUBLICO EN GENERAL");
        // Left empty: for the general public the issuer's postal code is used when sending.
        edtCPReceptor.setText("");
        spinnerRegimenReceptor.setSelection(indice(REGIMEN, "616"));
        spinnerUsoCFDI.setSelection(indice(USO_CFDI, "S01"));
    }

    private void actualizarTotales() {
        // Sums the formatted line strings. E.g. a line of 232.00 at 0.16 and an exempt line of
        // 50.00 show Subtotal 250.00, IVA 32.00 and Total 282.00.
        double subtotal = 0, iva = 0, total = 0;
        for (Modelo_Productos_Ventas concepto : modelo_productos_ventas) {
            subtotal += numero(concepto.getImporte());
            iva += numero(concepto.getImporteTraslado());
            total += numero(concepto.getImporteconIVA());
        }
        tvSubtotal.setText("Subtotal: $" + Herramientas.StringFormatterMoney(subtotal));
        tvIVA.setText("IVA: $" + Herramientas.StringFormatterMoney(iva));
        tvTotal.setText("Total: $" + Herramientas.StringFormatterMoney(total) + " (" + modelo_productos_ventas.size() + " productos)");
        // The tag holds the bare amount, without the label and count, for the confirmation
        // message.
        tvTotal.setTag(Herramientas.StringFormatterMoney(total));
    }

    /**
     * Checks what the SAT would reject before spending a stamp. Returns the message to show, or
     * null when the invoice can be sent.
     */
    private String validar() {
        // Checks run in this order and only the first failing one is returned, so the user fixes
        // one problem at a time; a stamped ticket is refused even when every field is valid.
        if (facturado) return "Este ticket ya fue facturado";
        if (modelo_productos_ventas.isEmpty()) return "El ticket no tiene productos para facturar";
        if (RFC_Empresa.isEmpty()) return "No se han cargado los datos fiscales del emisor";
        if (Clave_Fiel.isEmpty()) return "Registre el certificado y la clave de la FIEL en los datos de la empresa";
        // Timbres arrives as text; an empty or unparsable value counts as 0 stamps.
        if (numero(Timbres) <= 0) return "No tiene timbres disponibles";
        if (edt_Serie.getText().toString().trim().isEmpty()) return "Escriba la serie";
        if (!edt_Folio.getText().toString().trim().matches("\\d+")) return "Escriba un folio numérico";

        String rfc = edtRFCReceptor.getText().toString().trim().toUpperCase(Locale.ROOT);
        // Three or four letters, six digits, then three letters or digits, so 12 or 13 characters;
        // XAXX010101000 passes as XAXX, 010101 and 000.
        if (!rfc.matches("^[A-ZÑ&]{3,4}\\d{6}[A-Z0-9]{3}$")) return "El RFC del cliente no es válido";
        if (edtNombreReceptor.getText().toString().trim().isEmpty()) return "Escriba el nombre o razón social del cliente";
        // For the general public an empty field takes the issuer's postal code, so this check also
        // fails when the issuer data has no 5-digit CodigoPostal.
        String cp = codigoPostalReceptor(rfc);
        if (!cp.matches("\\d{5}")) return "El código postal fiscal del cliente debe tener 5 dígitos";
        String correo = edtCorreoReceptor.getText().toString().trim();
        if (!correo.isEmpty() && !correo.matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")) return "El correo del cliente no es válido";

        String forma = FORMA_PAGO[spinnerFormaPago.getSelectedItemPosition()];
        String metodo = METODO_PAGO[spinnerMetodoPago.getSelectedItemPosition()];
        // Spinner positions map straight to the parallel code arrays. PUE with 01 passes, PPD with
        // 01 is refused, and PUE with 99 is refused.
        if (metodo.equals("PPD") && !forma.equals("99")) return "Con método PPD la forma de pago debe ser 99 - Por definir";
        if (metodo.equals("PUE") && forma.equals("99")) return "Con método PUE elija la forma de pago con la que se pagó";

        for (Modelo_Productos_Ventas concepto : modelo_productos_ventas) {
            String nombre = concepto.getDescripcion();
            // The per-line checks also guard crearFactura, which trims both SAT keys and divides
            // the importe by the cantidad; the message names the description of the first bad
            // line.
            if (concepto.getClaveProdServ() == null || !concepto.getClaveProdServ().trim().matches("\\d{8}"))
                return "La clave de producto SAT de " + nombre + " debe tener 8 dígitos";
            if (concepto.getClaveUnidad() == null || concepto.getClaveUnidad().trim().isEmpty())
                return "Falta la clave de unidad SAT de " + nombre;
            if (numero(concepto.getCantidad()) <= 0) return "La cantidad de " + nombre + " debe ser mayor a 0";
            if (numero(concepto.getImporteconIVA()) <= 0) return "El importe de " + nombre + " debe ser mayor a 0";
        }
        return null;
    }

    /**
     * For the general public the issuer's postal code goes as the client's one.
     */
    private String codigoPostalReceptor(String rfc) {
        // Returns what was typed, trimmed; only an empty field with the general-public RFC is
        // replaced, so a named client without a postal code still fails validar.
        String cp = edtCPReceptor.getText().toString().trim();
        if (cp.isEmpty() && rfc.equals(RFC_PUBLICO_GENERAL)) {
            cp = CodigoPostal;
        }
        return cp;
    }

    /**
     * The invoice as the invoicing service receives it (CFDI 4.0 names).
     */
    private JSONObject crearFactura() throws JSONException {
        // Read again from the screen, uppercased the same way as in validar.
        String rfc = edtRFCReceptor.getText().toString().trim().toUpperCase(Locale.ROOT);
        JSONObject factura = new JSONObject();
        factura.put("Ticket", NoTicket);
        factura.put("Usuario", usuario);
        factura.put("Serie", edt_Serie.getText().toString().trim());
        factura.put("Folio", edt_Folio.getText().toString().trim());
        factura.put("FormaPago", FORMA_PAGO[spinnerFormaPago.getSelectedItemPosition()]);
        factura.put("MetodoPago", METODO_PAGO[spinnerMetodoPago.getSelectedItemPosition()]);
        factura.put("Moneda", "MXN");
        factura.put("TipoDeComprobante", "I");
        factura.put("Exportacion", "01");
        // The issuer's postal code is the place of issue; it is also the value
        // codigoPostalReceptor gives the general public.
        factura.put("LugarExpedicion", CodigoPostal);

        JSONObject emisor = new JSONObject();
        emisor.put("Rfc", RFC_Empresa);
        emisor.put("Nombre", RazonSocial);
        emisor.put("RegimenFiscal", RegimenFiscal_Emisor);
        factura.put("Emisor", emisor);

        JSONObject receptor = new JSONObject();
        receptor.put("Rfc", rfc);
        receptor.put("Nombre", edtNombreReceptor.getText().toString().trim().toUpperCase(Locale.ROOT));
        receptor.put("DomicilioFiscalReceptor", codigoPostalReceptor(rfc));
        receptor.put("RegimenFiscalReceptor", REGIMEN[spinnerRegimenReceptor.getSelectedItemPosition()]);
        receptor.put("UsoCFDI", USO_CFDI[spinnerUsoCFDI.getSelectedItemPosition()]);
        receptor.put("Correo", edtCorreoReceptor.getText().toString().trim());
        factura.put("Receptor", receptor);

        // Subtotal and tax are summed from the line strings while the concepts are built; only
        // taxed lines add to trasladados.
        double subtotal = 0, trasladados = 0;
        JSONArray conceptos = new JSONArray();
        for (Modelo_Productos_Ventas c : modelo_productos_ventas) {
            // Cantidad is positive here because validar rejects zero before the confirmation, so
            // importe / cantidad below never divides by zero; e.g. 200.00 over 3 gives 66.666667.
            double cantidad = numero(c.getCantidad());
            double importe = numero(c.getImporte());
            double traslado = numero(c.getImporteTraslado());
            subtotal += importe;
            JSONObject concepto = new JSONObject();
            concepto.put("NoIdentificacion", c.getIdProducto());
            concepto.put("ClaveProdServ", c.getClaveProdServ().trim());
            concepto.put("Cantidad", c.getCantidad());
            concepto.put("ClaveUnidad", c.getClaveUnidad().trim());
            concepto.put("Unidad", c.getUnidadMedida());
            concepto.put("Descripcion", c.getDescripcion());
            // Six decimals so that Cantidad × ValorUnitario gives back Importe.
            concepto.put("ValorUnitario", Herramientas.StringFormatterNumberSAT(importe / cantidad));
            concepto.put("Importe", c.getImporte());
            concepto.put("Descuento", c.getDescuento());
            concepto.put("ObjetoImp", c.getObjetoImp());
            // Lines with ObjetoImp 01 get no Impuestos node. An Exento line keeps its Base and
            // TipoFactor but has no rate or amount, and adds nothing to the total tax.
            if (!"01".equals(c.getObjetoImp())) {
                JSONObject trasladoJson = new JSONObject();
                trasladoJson.put("Base", c.getBaseTraslado());
                trasladoJson.put("Impuesto", c.getImpuestoTraslado());
                trasladoJson.put("TipoFactor", c.getTipoFactorTraslado());
                if (!"Exento".equalsIgnoreCase(c.getTipoFactorTraslado())) {
                    trasladoJson.put("TasaOCuota", c.getTasaOCuotaTraslado());
                    trasladoJson.put("Importe", c.getImporteTraslado());
                    trasladados += traslado;
                }
                JSONArray traslados = new JSONArray();
                traslados.put(trasladoJson);
                JSONObject impuestos = new JSONObject();
                impuestos.put("Traslados", traslados);
                concepto.put("Impuestos", impuestos);
            }
            conceptos.put(concepto);
        }
        factura.put("Conceptos", conceptos);
        // Total is rebuilt from the two sums rather than from the lines' totals: one line of 116
        // at 0.16 and one exempt line of 50 give SubTotal 150.00, TotalImpuestosTrasladados 16.00
        // and Total 166.00.
        factura.put("SubTotal", Herramientas.StringFormatterNumber(subtotal));
        factura.put("Descuento", "0.00");
        factura.put("TotalImpuestosTrasladados", Herramientas.StringFormatterNumber(trasladados));
        factura.put("Total", Herramientas.StringFormatterNumber(subtotal + trasladados));
        return factura;
    }

    /**
     * Sends the invoice to the invoicing service. It answers {"estado":1,"Mensaje","UUID",
     * "Serie","Folio"} when stamped, or {"estado":0,"Mensaje","Errores":[{"Codigo",
     * "Descripcion"}]}. The request is never retried, so one tap spends at most one stamp.
     */
    private void GenerarFactura() {
        final String facturaJson;
        try {
            // The JSON is built first, so a failure here leaves the button enabled and sends
            // nothing.
            facturaJson = crearFactura().toString();
        } catch (JSONException e) {
            Toast.makeText(activity, "No se pudo preparar la factura", Toast.LENGTH_SHORT).show();
            return;
        }
        VolleySingleton volley = VolleySingleton.getInstance(activity);
        // Checked before the button is disabled and the progress dialog shown, so an offline tap
        // leaves the screen unchanged.
        if (!volley.isInternetAvailable()) {
            Toast.makeText(activity, "Verifique su conexion a internet", Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled for the whole request, so a second tap cannot send the same invoice while the
        // first is pending.
        btnFacturar.setEnabled(false);
        DialogUtils.showProgressDialog(activity, "Facturando", "Espera por favor...");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_FACTURAR, response -> {
            DialogUtils.dismissProgressDialog(activity);
            String titulo, mensaje;
            try {
                JSONObject respuesta = new JSONObject(response);
                // optInt gives 0 when estado is missing, so any reply without estado 1 is handled
                // as a rejection.
                if (respuesta.optInt("estado") == 1) {
                    // With facturado set, validar refuses any further send from this screen,
                    // whatever the button state.
                    facturado = true;
                    titulo = "Factura generada";
                    mensaje = respuesta.optString("Mensaje", "La factura se timbró correctamente");
                    String uuid = respuesta.optString("UUID");
                    if (!uuid.isEmpty()) mensaje += "\nFolio fiscal (UUID): " + uuid;
                    // Serie and Folio come from the reply when present, otherwise from what is on
                    // screen.
                    mensaje += "\nFactura " + respuesta.optString("Serie", edt_Serie.getText().toString().trim())
                            + "-" + respuesta.optString("Folio", edt_Folio.getText().toString().trim())
                            + " del ticket " + NoTicket
                            + ".\nEl PDF y el XML se descargan desde Imprimir ticket.";
                } else {
                    titulo = "Error al facturar";
                    mensaje = respuesta.optString("Mensaje", "El servicio de facturación rechazó la factura");
                    // Each error is appended after the message as "Codigo: Descripcion" on its own
                    // line; when Errores is missing, the message stands alone.
                    ArrayList<ModeloErroresSAT> errores = new ArrayList<>();
                    JSONArray erroresJson = respuesta.optJSONArray("Errores");
                    if (erroresJson != null) {
                        for (int i = 0; i < erroresJson.length(); i++) {
                            JSONObject error = erroresJson.getJSONObject(i);
                            errores.add(new ModeloErroresSAT(texto(error, "Codigo"), texto(error, "Descripcion")));
                        }
                    }
                    for (ModeloErroresSAT error : errores) {
                        mensaje += "\n" + error.getCodigo() + ": " + error.getDescripcion();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                titulo = "Error al facturar";
                // facturado stays false here, so the button is enabled again, and the message asks
                // the user to check the ticket before retrying.
                mensaje = "Respuesta no válida del servicio de facturación. Revise en Imprimir ticket si el ticket quedó facturado antes de intentarlo de nuevo.";
            }
            // The button is re-enabled only after a rejection or an unreadable reply; a stamped
            // ticket keeps it disabled.
            btnFacturar.setEnabled(!facturado);
            // Its button reloads the issuer data: the next folio and the stamps left.
            Dialog_Facturar dialogFacturar = new Dialog_Facturar(mensaje, titulo);
            dialogFacturar.show(getSupportFragmentManager(), "Dialog Facturar");
        }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            // A timeout or network error re-enables the button, and the alert asks the user to
            // check whether the ticket was stamped before trying again.
            btnFacturar.setEnabled(true);
            new AlertDialog.Builder(activity)
                    .setTitle("Sin respuesta")
                    .setMessage("No hubo respuesta del servicio de facturación. Revise en Imprimir ticket si el ticket quedó facturado antes de intentarlo de nuevo.")
                    .setPositiveButton("Aceptar", null)
                    .show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                // Sent as form fields; the whole invoice travels as one JSON string in Factura.
                parametros.put("BaseDatos", basedatos);
                parametros.put("Aplicacion", "2");
                parametros.put("Factura", facturaJson);
                return parametros;
            }
        };
        // Added straight to the queue: VolleySingleton would retry it, and a retry could stamp twice.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 1f));
        // The 120000 ms timeout gives the service up to two minutes to answer; with 0 retries the
        // error listener runs after that wait instead of a second send.
        volley.getRequestQueue().add(stringRequest);
    }
}
