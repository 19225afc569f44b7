package com.selnebex.adminposempresarial;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Top de ventas: the best-selling products of a date range. The sold lines of the range come from
 * Reportes_Utilidad.php (the same sales lines the profit report "Fechas" uses: Fecha_I and Fecha_F
 * as yyyyMMdd, both inclusive, plus basedatos). They are added up per product (Folio is the
 * product's folio; Descripcion when it is empty), ranked by quantity or by amount, shown as a list
 * and, on request, written to a PDF.
 * Started from Admin_Menu's drawer with the extras usuario, basedatos, TipoUs, tipo and permiso.
 */
public class Top_ventas extends AppCompatActivity {

    private static final String URL_VENTAS = "https://www.reportes-pos.example/wbsEmpresarial/Reportes_Utilidad.php";

    /** Entries of spinnerOrdenTop: 0 ranks by quantity sold, 1 by amount sold. */
    private static final String[] ORDENES = {"Por cantidad vendida", "Por importe vendido"};
    /** Entries of spinnerLimiteTop and the number of products each one keeps (0 = all). */
    private static final String[] LIMITES = {"Top 10", "Top 20", "Top 50", "Todos"};
    private static final int[] LIMITES_VALOR = {10, 20, 50, 0};

    private final String[] headerTop = {"Lugar", "Folio Prod.", "Producto", "Cantidad", "Tickets", "Importe"};

    private Activity activity;
    private String basedatos;

    private EditText fechaInicio;
    private EditText fechaFin;
    private Spinner spinnerOrden;
    private Spinner spinnerLimite;
    private TextView txtResumen;

    /** Every product of the last download, summed; ranking only reorders and cuts this list. */
    private final ArrayList<ProductoVendido> productos = new ArrayList<>();
    /** The products shown right now, in ranking order. */
    private final ArrayList<ProductoVendido> ranking = new ArrayList<>();
    private final ArrayList<String> lineas = new ArrayList<>();
    private ArrayAdapter<String> adaptadorLista;

    /** The range of the last download, for the PDF; the boxes may have been changed since. */
    private String fechaIConsultada = "", fechaFConsultada = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_ventas);
        activity = this;

        Bundle extras = getIntent().getExtras();
        basedatos = extras != null ? extras.getString("basedatos", "") : "";

        fechaInicio = findViewById(R.id.fechaInicioTop);
        fechaFin = findViewById(R.id.fechaFinTop);
        spinnerOrden = findViewById(R.id.spinnerOrdenTop);
        spinnerLimite = findViewById(R.id.spinnerLimiteTop);
        Button generar = findViewById(R.id.btnGenerarTop);
        Button pdf = findViewById(R.id.btnPdfTop);
        txtResumen = findViewById(R.id.txtResumenTop);
        ListView lista = findViewById(R.id.listaTopVentas);

        // The range starts on the first day of the current month and ends today.
        Calendar hoy = Calendar.getInstance();
        hoy.setTime(HoraInternetManager.getInstancia().getHoraActual());
        SimpleDateFormat formato = new SimpleDateFormat("yyyyMMdd", Locale.US);
        fechaFin.setText(formato.format(hoy.getTime()));
        Calendar inicioMes = (Calendar) hoy.clone();
        inicioMes.set(Calendar.DAY_OF_MONTH, 1);
        fechaInicio.setText(formato.format(inicioMes.getTime()));

        // The dates are only picked from a calendar, never typed.
        fechaInicio.setFocusable(false);
        fechaFin.setFocusable(false);
        fechaInicio.setOnClickListener(v -> elegirFecha(fechaInicio));
        fechaFin.setOnClickListener(v -> elegirFecha(fechaFin));

        adaptadorLista = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, lineas);
        lista.setAdapter(adaptadorLista);

        spinnerOrden.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item_datos, ORDENES));
        spinnerLimite.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item_datos, LIMITES));
        AdapterView.OnItemSelectedListener reordenar = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mostrarRanking();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        spinnerOrden.setOnItemSelectedListener(reordenar);
        spinnerLimite.setOnItemSelectedListener(reordenar);

        generar.setOnClickListener(v -> {
            String fechaI = fechaInicio.getText().toString();
            String fechaF = fechaFin.getText().toString();
            if (fechaI.isEmpty() || fechaF.isEmpty()) {
                Toast.makeText(activity, "Error, no se ingresaron las fechas", Toast.LENGTH_SHORT).show();
            } else if (fechaI.compareTo(fechaF) > 0) {
                // Both are yyyyMMdd, so comparing the text compares the dates.
                Toast.makeText(activity, "La fecha inicial es posterior a la final", Toast.LENGTH_SHORT).show();
            } else {
                obtenerVentas(fechaI, fechaF);
            }
        });

        pdf.setOnClickListener(v -> {
            if (ranking.isEmpty()) {
                Toast.makeText(activity, "Primero genera el reporte", Toast.LENGTH_SHORT).show();
            } else {
                creaPDFTopVentas();
            }
        });

        // Like the other report screens: the PDF goes to the public Downloads folder.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
        }
    }

    /** Opens a calendar on the box's date (today if it holds none) and writes the pick as yyyyMMdd. */
    private void elegirFecha(EditText campo) {
        Calendar c = Calendar.getInstance();
        c.setTime(HoraInternetManager.getInstancia().getHoraActual());
        String actual = campo.getText().toString();
        if (actual.matches("\\d{8}")) {
            c.set(Integer.parseInt(actual.substring(0, 4)), Integer.parseInt(actual.substring(4, 6)) - 1,
                    Integer.parseInt(actual.substring(6, 8)));
        }
        new DatePickerDialog(activity, (view, year, monthOfYear, dayOfMonth) ->
                campo.setText(String.format(Locale.US, "%04d%02d%02d", year, monthOfYear + 1, dayOfMonth)),
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Downloads the sold lines of the range and sums them per product. A row whose quantity or
     * amount is not a number is skipped, so one bad row does not lose the report.
     */
    private void obtenerVentas(String fechaI, String fechaF) {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        String url = Uri.parse(URL_VENTAS).buildUpon()
                .appendQueryParameter("Fecha_I", fechaI)
                .appendQueryParameter("Fecha_F", fechaF)
                .appendQueryParameter("basedatos", basedatos)
                .build().toString();

        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            productos.clear();
            LinkedHashMap<String, ProductoVendido> porProducto = new LinkedHashMap<>();
            try {
                JSONArray jsonArray = new JSONObject(response).getJSONArray("Utilidad");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject fila = jsonArray.getJSONObject(i);
                    String folio = fila.isNull("Folio") ? "" : fila.optString("Folio", "").trim();
                    String descripcion = fila.isNull("Descripcion") ? "" : fila.optString("Descripcion", "").trim();
                    String cuenta = fila.isNull("Cuenta") ? "" : fila.optString("Cuenta", "");
                    double cantidad, importe;
                    try {
                        cantidad = Herramientas.StringParseToDouble(fila.isNull("Cantidad") ? "" : fila.optString("Cantidad", ""));
                        importe = Herramientas.StringParseToDouble(fila.isNull("Venta_con_impuestos") ? "" : fila.optString("Venta_con_impuestos", ""));
                    } catch (NumberFormatException e) {
                        Log.d("Top_ventas", "Fila " + i + " omitida: " + e.getMessage());
                        continue;
                    }
                    String clave = !folio.isEmpty() ? "F:" + folio : "D:" + descripcion;
                    ProductoVendido producto = porProducto.get(clave);
                    if (producto == null) {
                        producto = new ProductoVendido(folio, descripcion);
                        porProducto.put(clave, producto);
                    }
                    producto.sumar(cantidad, importe, cuenta);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                DialogUtils.dismissProgressDialog(activity);
                Toast.makeText(activity, "No se pudo leer el reporte del servidor", Toast.LENGTH_SHORT).show();
                mostrarRanking();
                return;
            }
            productos.addAll(porProducto.values());
            fechaIConsultada = fechaI;
            fechaFConsultada = fechaF;
            DialogUtils.dismissProgressDialog(activity);
            if (productos.isEmpty()) {
                Toast.makeText(activity, "Error, no se han realizado ventas en ese rango", Toast.LENGTH_SHORT).show();
            }
            mostrarRanking();
        }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            Log.d("Error.Response", String.valueOf(error));
            Toast.makeText(activity, "No se pudo obtener el reporte, revisa tu conexión", Toast.LENGTH_SHORT).show();
        });
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /** Sorts the summed products by the chosen order, keeps the chosen number and shows them. */
    private void mostrarRanking() {
        final boolean porImporte = spinnerOrden.getSelectedItemPosition() == 1;
        int posLimite = spinnerLimite.getSelectedItemPosition();
        int limite = posLimite >= 0 && posLimite < LIMITES_VALOR.length ? LIMITES_VALOR[posLimite] : 0;

        ArrayList<ProductoVendido> ordenados = new ArrayList<>(productos);
        // Ties on the chosen measure are broken by the other one, then by name.
        Collections.sort(ordenados, (a, b) -> {
            int r = porImporte ? Double.compare(b.importe, a.importe) : Double.compare(b.cantidad, a.cantidad);
            if (r == 0) {
                r = porImporte ? Double.compare(b.cantidad, a.cantidad) : Double.compare(b.importe, a.importe);
            }
            return r != 0 ? r : a.descripcion.compareToIgnoreCase(b.descripcion);
        });

        ranking.clear();
        lineas.clear();
        double totalCantidad = 0, totalImporte = 0;
        for (int i = 0; i < ordenados.size() && (limite == 0 || i < limite); i++) {
            ProductoVendido p = ordenados.get(i);
            ranking.add(p);
            totalCantidad += p.cantidad;
            totalImporte += p.importe;
            lineas.add((i + 1) + ". " + p.descripcion
                    + "\nCantidad: " + Herramientas.StringFormatterNumber(p.cantidad)
                    + "   Importe: $" + Herramientas.StringFormatterMoney(p.importe)
                    + "   Tickets: " + p.tickets.size());
        }
        adaptadorLista.notifyDataSetChanged();

        if (productos.isEmpty()) {
            txtResumen.setText("");
        } else {
            txtResumen.setText("Del " + fechaIConsultada + " al " + fechaFConsultada + ": "
                    + ranking.size() + " de " + productos.size() + " productos vendidos"
                    + "\nCantidad: " + Herramientas.StringFormatterNumber(totalCantidad)
                    + "   Importe: $" + Herramientas.StringFormatterMoney(totalImporte));
        }
    }

    /** Writes the products shown, in their order, to a PDF and opens it. */
    private void creaPDFTopVentas() {
        ArrayList<String[]> filas = new ArrayList<>();
        double totalCantidad = 0, totalImporte = 0;
        for (int i = 0; i < ranking.size(); i++) {
            ProductoVendido p = ranking.get(i);
            filas.add(new String[]{String.valueOf(i + 1), p.folio, p.descripcion,
                    Herramientas.StringFormatterNumber(p.cantidad), String.valueOf(p.tickets.size()),
                    "$" + Herramientas.StringFormatterMoney(p.importe)});
            totalCantidad += p.cantidad;
            totalImporte += p.importe;
        }

        PlantillaPDF plantillaPDF = new PlantillaPDF(activity, "Reporte Top Ventas");
        plantillaPDF.openDocument();
        plantillaPDF.addMetaData("ReporteAdmin", "Reporte", "Usuario");
        plantillaPDF.addTitle("Top de ventas", ORDENES[Math.max(spinnerOrden.getSelectedItemPosition(), 0)],
                HoraInternetManager.getInstancia().obtenerFechaFormateada());
        plantillaPDF.addParagraph("Rango de fechas del " + fechaIConsultada + " a " + fechaFConsultada);
        plantillaPDF.createTable(headerTop, filas);
        plantillaPDF.addParagraph("");
        plantillaPDF.createTableTotales(new String[]{"Total Cantidad: ", Herramientas.StringFormatterNumber(totalCantidad)});
        plantillaPDF.createTableTotales(new String[]{"Total Importe: ", "$" + Herramientas.StringFormatterMoney(totalImporte)});
        plantillaPDF.closeDocument();
        plantillaPDF.viewPDF();
    }

    /** One product's sales in the range: quantity, amount with taxes and the tickets it was on. */
    private static class ProductoVendido {
        final String folio;
        final String descripcion;
        double cantidad = 0;
        double importe = 0;
        final Set<String> tickets = new HashSet<>();

        ProductoVendido(String folio, String descripcion) {
            this.folio = folio;
            this.descripcion = descripcion;
        }

        void sumar(double cantidad, double importe, String cuenta) {
            this.cantidad += cantidad;
            this.importe += importe;
            if (!cuenta.isEmpty()) {
                tickets.add(cuenta);
            }
        }
    }
}
