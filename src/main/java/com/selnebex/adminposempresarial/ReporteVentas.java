/*
 * Shows a list of periods (cortes), each with a start, an optional close and a user, and builds a
 * detailed sales report for the period the user picks, either as a PDF or as ticket text sent to
 * the printer helper. onCreate runs step 1 of the inner ObtenerWebService task to fill that list.
 * Confirming a row sets the date range and user, loads per-client totals through Volley, and then
 * runs steps 2 to 12 one after another, each started from the previous step's onPostExecute. The
 * steps fill the activity's list fields, and step 12 hands them to creaPDF or creaTicket.
 */
package com.selnebex.adminposempresarial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.AdaptadorReporteVentas;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.ModeloVentasClientesVolley;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosReporteVentas;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;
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
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the adapter's click listener in step 1, so onNoteClick receives the tapped row
 * index. The list fields below are shared between the background task, which appends to them, and
 * the report builders on the main thread, which read them. The order of steps in onPostExecute
 * keeps these two from using a list at the same time.
 */
public class ReporteVentas extends AppCompatActivity  implements AdaptadorReporteVentas.OnClick_ReporteVentas {

    //Variables de clases
    private PlantillaPDF plantillaPDF;

    /**
     * Set to this activity in onCreate and used as the Context for dialogs, toasts, Volley, the
     * PDF template and the printer helper, including from inside the inner task.
     */
    private Activity activity;
    /**
     * Built on the background thread in step 1 but attached to the RecyclerView only in
     * onPostExecute case 1, because Android views may only be touched on the main thread.
     */
    private AdaptadorReporteVentas adaptadorReporteVentas;
    //Variables activity
    private boolean formatoTicket, auxformatoticket;
    /**
     * inicioAux and finAux hold the selected period's bounds with dashes removed, and every step
     * from 2 on sends their first 21 characters, so onNoteClick must set them before the chain
     * starts. fechaMostrari and fechaMostrarf are the same bounds cut at the first dot and are
     * used only as display text. usuarioAuxiliar is the chosen row's user, sent with each request
     * and printed in the summary header.
     */
    private String basedatos, inicioAux, finAux, fechaMostrari, fechaMostrarf, usuarioAuxiliar;

    //instancia de variables en xml
    private RecyclerView lista;

    /**
     * Base address shared by the endpoints of ObtenerWebService. ObtenerReporteVentasClientes
     * writes the same base out in full instead of using this field, so a host change has to be
     * made in both places.
     */
    private final String IP = "https://www.ventas-pos.example/wbsEmpresarial";
    /**
     * Endpoint for step 2, the only step started from the Volley success callback rather than from
     * onPostExecute.
     */
    private final String GET_contado = IP + "/ReporteVentasContado.php";

    //Arrays
    private final ArrayList<String> inicio = new ArrayList<>(),fin = new ArrayList<>(),general = new ArrayList<>();

    //Arreglos de cortes cerrados
    private final ArrayList<String> arrayDevolucionescuenta = new ArrayList<>();
    /**
     * With arrayDevolucionescuenta above, this list and the next three form one table. Step 4
     * appends one entry to each of them per returned record, so index i of every list describes
     * the same return.
     */
    private final ArrayList<String> arrayDevolucionescantidad = new ArrayList<>();
    private final ArrayList<String> arrayDevolucionesimporte = new ArrayList<>();
    private final ArrayList<String> arrayDevolucionesdescripcion = new ArrayList<>();
    private final ArrayList<String> arrayDevolucionesfecha = new ArrayList<>();
    /**
     * Abono lists filled by step 5 with one entry per record in each list, and read by
     * getVentasAbonos through a shared index. arrayAbonosPago holds a text label derived from the
     * numeric Forma_Pago code, not the code itself.
     */
    private final ArrayList<String> arrayAbonosfecha = new ArrayList<>();
    private final ArrayList<String> arrayAbonoscuenta = new ArrayList<>();
    private final ArrayList<String> arrayAbonosimporte = new ArrayList<>();
    private final ArrayList<String> arrayAbonosalias = new ArrayList<>();
    private final ArrayList<String> arrayAbonosreferencia = new ArrayList<>();
    private final ArrayList<String> arrayAbonosPago = new ArrayList<>();
    /**
     * Filled by step 6 and read by getVentasRetiros, which takes its row count from
     * arrayRetirosfecha. All four lists receive one entry per record, so that count matches the
     * others.
     */
    private final ArrayList<String> arrayRetirosFolio = new ArrayList<>();
    private final ArrayList<String> arrayRetirosfecha = new ArrayList<>();
    private final ArrayList<String> arrayRetirosimporte = new ArrayList<>();
    private final ArrayList<String> arrayRetirosobservacion = new ArrayList<>();
    /**
     * Filled by step 7 and read by getVentasFondos, which takes its row count from
     * arrayFondosfecha. Each record adds one entry to all four lists.
     */
    private final ArrayList<String> arrayFondosFolio = new ArrayList<>();
    private final ArrayList<String> arrayFondosfecha = new ArrayList<>();
    private final ArrayList<String> arrayFondosdescripcion = new ArrayList<>();
    private final ArrayList<String> arrayFondosimporte = new ArrayList<>();
    /**
     * Step 8 appends one entry per cancelled line. A sale with several lines repeats its Cuenta,
     * fecha and Total on each line, and getVentasCancelaciones uses this to group consecutive
     * rows.
     */
    private final ArrayList<String> arrayCancelacionescuenta = new ArrayList<>();
    private final ArrayList<String> arrayCancelacionesfecha = new ArrayList<>();
    private final ArrayList<String> arrayCancelacionesimporte = new ArrayList<>();
    private final ArrayList<String> arrayCancelacionesCantidad = new ArrayList<>();
    private final ArrayList<String> arrayCancelacionesDescripcion = new ArrayList<>();
    private final ArrayList<String> arrayCancelacionesTotal = new ArrayList<>();
    /**
     * Filled by step 9 and read by getVentasGastos, which takes its row count from
     * arrayGastosFecha.
     */
    private final ArrayList<String> arrayGastosFolio = new ArrayList<>();
    private final ArrayList<String> arrayGastosFecha = new ArrayList<>();
    private final ArrayList<String> arrayGastosImporte = new ArrayList<>();
    private final ArrayList<String> arrayGastosObservaciones = new ArrayList<>();
    private final ArrayList<String> arrayGastosDescripcion = new ArrayList<>();
    /**
     * Users of the periods from step 1, index-aligned with inicio and fin. onNoteClick reads all
     * three at the tapped position, and this works because the adapter rows are built in the same
     * loop and in the same order.
     */
    private final ArrayList<String> users = new ArrayList<>();
    /**
     * Flat list of summary amounts from step 10, with 19 values per returned record in the fixed
     * order written there. getVentasresumen and ticketResumen identify each value only by its
     * index.
     */
    private final ArrayList<String> arrayVentasResumen = new ArrayList<>(); //ventasresumen
    /**
     * Step 11 stores each sold line as three consecutive strings (Total, Descripcion, Importe), so
     * the size is a multiple of three and element i+2 of each triple is the amount.
     * arrayTicketCredito below uses the same layout, filled by step 12.
     */
    private final ArrayList<String> arrayTicketContado = new ArrayList<>();
    private final ArrayList<String> arrayTicketCredito = new ArrayList<>();
    /**
     * Per-client totals loaded by ObtenerReporteVentasClientes before the chain starts. Each total
     * is stored already formatted by Herramientas.StringFormatterNumber.
     */
    private final ArrayList<ModeloVentasClientesVolley> modeloVentasClientes = new ArrayList<>();

    /**
     * Needs the launching intent to carry a "basedatos" extra, because getExtras() is dereferenced
     * directly. Only step 1 starts here; the detailed report waits for a row to be tapped and
     * confirmed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte_ventas);
        activity = this;

        basedatos = getIntent().getExtras().getString("basedatos");
        // Empty until a row is confirmed in onNoteClick. substring(0, 21) on these empty values
        // would throw, so nothing may start step 2 before then.
        inicioAux="";
        finAux="";

        formatoTicket = false;
        fechaMostrari="";
        fechaMostrarf="";

        //Instancias del xml a java
        lista = findViewById(R.id.cortes);
        Button btnHomeReportVEntas = findViewById(R.id.btnhomereportventas);
        // Chooses between the narrow and the wide separator in separador. It does not change the
        // summary dash line written by ticketResumen.
        auxformatoticket = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE)
                .getBoolean("BanderaFormatoTicket", false);
        // A one-column grid lays the periods out as a single vertical list.
        lista.setLayoutManager(new GridLayoutManager(activity,1));

        // inicio, fin and users are cleared only here, so step 1 must run once per activity
        // instance. A second run would append its rows after the existing ones.
        inicio.clear();
        fin.clear();
        general.clear();
        users.clear();

        //Cuadro de cargando
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");

        // Step 1 sends only the database name. Its onPostExecute closes the dialog opened just
        // above whether or not the request succeeded, because step 1 sets aux to 1 in every
        // outcome.
        ObtenerWebService hiloconexion1 = new ObtenerWebService();
        hiloconexion1.execute(IP + "/BuscarCortes2.php",
                "1", basedatos);

        //Boton que cierra esta activity
        btnHomeReportVEntas.setOnClickListener(view -> finish());
    }

    /**
     * Runs only from onPostExecute case 12, after all lists are filled. The template must be
     * opened before anything is added and closed before viewPDF. Every section is written inside
     * the single getVentasresumen call, because each section method calls the next one at its end.
     */
    private void creaPDF(){
        plantillaPDF = new PlantillaPDF(activity,"ReporteVentas");
        plantillaPDF.openDocument();
        plantillaPDF.addMetaData("ReporteAdmin","Reporte","Autor");
        // The issue time in the title comes from HoraInternetManager at the moment the PDF is
        // built, not from the selected range.
        plantillaPDF.addTitle("Reporte de ventas","Reporte de ventas emitido del: ",HoraInternetManager.getInstancia().obtenerHorayFechaFormateada());
        plantillaPDF.addParagraph("El reporte abarca de "+ fechaMostrari +" a "+ fechaMostrarf);
        // Starts the section chain in this order: summary, cash sales, credit sales, clients,
        // returns, abonos, retiros, fondos, cancellations, gastos. closeDocument below runs only
        // after getVentasGastos has returned back through every caller.
        getVentasresumen();
        plantillaPDF.closeDocument();
        DialogUtils.dismissProgressDialog(activity);
        plantillaPDF.viewPDF();
    }

    /**
     * Builds the ticket text for PrinterDriverSingleton. It writes a header with the display dates
     * and the summary from ticketResumen, then a cash section and a credit section, each skipped
     * when its list is empty. Sections are separated by separador, whose width follows the saved
     * BanderaFormatoTicket preference.
     */
    private String creaTicket(){
        //Variables locales
        StringBuilder str = new StringBuilder("");
        str.append("\n").append("Reporte de corte: ").append("\n");
        str.append("Del ").append(fechaMostrari).append("\n");
        str.append("Al ").append(fechaMostrarf).append("\n").append("\n");
        str.append(ticketResumen());
        str.append(separador());
        if(!arrayTicketContado.isEmpty()){
            // "[C]" is part of the ticket text, written the same way as the separator prefix. It
            // reaches the printer helper inside the string that creaTicket returns.
            str.append("[C]").append("Ventas a contado:").append("\n");
            str.append(separador());
            str.append("Cant.     Descripcion   Precio").append("\n");
            str.append(PrinterDriverSingleton.getInstance(activity).formatoTicketProductos56mm(arrayTicketContado));
            // calcularTotalVentas sums the third element of each triple. For example,
            // ["2","Cafe","30","1","Pan","15"] gives 45.0, and StringFormatterNumber then receives
            // the text "45.0" from String.valueOf.
            str.append("Total: ").append(Herramientas.StringFormatterNumber(String.valueOf(calcularTotalVentas(arrayTicketContado)))).append("\n");
            str.append(separador());
        }
        if(!arrayTicketCredito.isEmpty()){
            str.append("[C]").append("Ventas a credito:").append("\n");
            str.append(separador());
            str.append("Cant.     Descripcion   Precio").append("\n");
            str.append(PrinterDriverSingleton.getInstance(activity).formatoTicketProductos56mm(arrayTicketCredito));
            str.append("Total: ").append(Herramientas.StringFormatterNumber(String.valueOf(calcularTotalVentas(arrayTicketCredito)))).append("\n");
            str.append(separador());
        }
        // The closing newlines and the single space leave blank lines after the last section of
        // the text.
        return str.append("\n\n\n\n \n").toString();
    }

    //Metodos
    private String separador(){
        // Returns the narrow line when the preference is false, which includes when it was never
        // saved because false is the default read in onCreate. Returns the wide line when the
        // preference is true.
        return !auxformatoticket?"[C]-----------------------------\n":"[C]------------------------------------------------\n";
    }

    /**
     * Turns arrayVentasResumen into one summary table and three totals paragraphs, then continues
     * the chain. Efectivo adds fondos (0), cash sales (1) and cash abonos (8), and subtracts
     * retiros (14), gastos (15) and devoluciones (16). Documentos adds indexes 2-4 and 9-11, and
     * tarjetas adds 5-6 and 12-13. For example, 500 + 1200 + 300 - 200 - 100 - 50 gives an
     * efectivo of 1650.00.
     */
    public void getVentasresumen(){
        //Variables
        double Tdocumentos = 0, Ttarjetas = 0, Tefectivo = 0;
        String importe;
        //texto con el detalle del resumen
        StringBuilder str = new StringBuilder();
        //recorremos los arraylist para colocar los datos
        for (int i = 0; i < arrayVentasResumen.size(); i++) {
            //obtenemos el importe
            importe = arrayVentasResumen.get(i);
            //validamos que el importe no venga como .0000
            if(importe.equals(".0000")){
                // Only the exact text ".0000" is rewritten, so it is both displayed and parsed as
                // 0.00. Any other form reaches Herramientas unchanged.
                importe = "0.00";
            }
            //dependiendo de cada no. de i generamos el concatenado
            switch (i) {
                // Indexes 0 to 18 come from the first record returned by step 10. With two
                // records, indexes 19 onward fall to the default branch, so only the first record
                // is shown and added to the totals.
                case 0:
                    str.append("Fondos Inicial: ").append(Herramientas.StringFormatterNumber(importe)).append("\n");
                    Tefectivo += Herramientas.StringParseToDouble(importe);
                    break;
                case 1:
                    str.append("Ventas en efectivo: ").append(Herramientas.StringFormatterNumber(importe)).append("\n");
                    Tefectivo += Herramientas.StringParseToDouble(importe);
                    break;
                case 2:
                    str.append("Ventas por transferencia: ").append(Herramientas.StringFormatterNumber(importe)).append("\n");
                    Tdocumentos += Herramientas.StringParseToDouble(importe);
                    break;
                case 3:
                    str.append("Ventas por cheques: ").append(Herramientas.StringFormatterNumber(importe)).append("\n");
                    Tdocumentos += Herramientas.StringParseToDouble(importe);
                    break;
                case 4:
                    str.append("Ventas por otros metodos: ").append(Herramientas.StringFormatterNumber(importe)).append("\n");
                    Tdocumentos += Herramientas.StringParseToDouble(importe);
                    break;
                case 5:
                    str.append("Ventas con tarjeta de debito: ").append(Herramientas.StringFormatterNumber(importe)).append("\n");
                    Ttarjetas += Herramientas.StringParseToDouble(importe);
                    break;
                case 6:
                    str.append("Ventas con Tarjeta de credito: ").append(Herramientas.StringFormatterNumber(importe)).append("\n");
                    Ttarjetas += Herramientas.StringParseToDouble(importe);
                    break;
                // Credit sales are shown but are added to none of the three totals.
                case 7:
                    str.append("Ventas a credito: ").append(Herramientas.StringFormatterNumber(importe)).append("\n");
                    break;
                case 8:
                    str.append("Abonos en efectivo: ").append(Herramientas.StringFormatterNumber(importe)).append("\n");
                    Tefectivo += Herramientas.StringParseToDouble(importe);
                    break;
                case 9:
                    str.append("Abonos por transferencia: ").append(Herramientas.StringFormatterNumber(importe)).append("\n");
                    Tdocumentos += Herramientas.StringParseToDouble(importe);
                    break;
                case 10:
                    str.append("Abonos por cheques: ").append(Herramientas.StringFormatterNumber(importe)).append("\n");
                    Tdocumentos += Herramientas.StringParseToDouble(importe);
                    break;
                case 11:
                    str.append("Abonos por otros metodos: ").append(Herramientas.StringFormatterNumber(importe)).append("\n");
                    Tdocumentos += Herramientas.StringParseToDouble(importe);
                    break;
                case 12:
                    str.append("Abonos con tarjeta de debito: ").append(Herramientas.StringFormatterNumber(importe)).append("\n");
                    Ttarjetas += Herramientas.StringParseToDouble(importe);
                    break;
                case 13:
                    str.append("Abonos con tarjeta de credito: ").append(Herramientas.StringFormatterNumber(importe)).append("\n");
                    Ttarjetas += Herramientas.StringParseToDouble(importe);
                    break;
                case 14:
                    str.append("Retiros: ").append(Herramientas.StringFormatterNumber(importe)).append("\n");
                    Tefectivo -= Herramientas.StringParseToDouble(importe);
                    break;
                case 15:
                    str.append("Gastos: ").append(Herramientas.StringFormatterNumber(importe)).append("\n");
                    Tefectivo -= Herramientas.StringParseToDouble(importe);
                    break;
                case 16:
                    str.append("Devoluciones: ").append(Herramientas.StringFormatterNumber(importe)).append("\n");
                    Tefectivo -= Herramientas.StringParseToDouble(importe);
                    break;
                // Efectivo entregado is shown but not added to any total. Index 18 (Importe Caja)
                // has no case here, so it is neither shown nor added.
                case 17:
                    str.append("Efectivo entregado: ").append(Herramientas.StringFormatterNumber(importe)).append("\n");
                    break;
                default:
                    break;
            }
        }
        // genera el concatenado del total de documentos y total de tarjetas y el efectivo restante en caja
        plantillaPDF.addParagraph("Total en documentos: " + String.format("%.2f", Tdocumentos));
        // Like the line above, this uses String.format without a Locale, so the decimal separator
        // follows the device's default format locale.
        plantillaPDF.addParagraph("Total en tarjetas: " + String.format("%.2f", Ttarjetas));
        plantillaPDF.addParagraph("Efectivo restante en caja: " + String.format("%.2f", Tefectivo));
        ArrayList<String[]> data = new ArrayList<>();
        data.add(new String[]{ str.toString()});
        // The whole summary text goes into a single cell under a one-column header that names the
        // user from usuarioAuxiliar.
        plantillaPDF.createTable(new String[]{"Resumen de ventas: Nombre cajero(a): " + usuarioAuxiliar},data);
        // Continues the PDF chain. Without this call, every later section would be missing from
        // the document.
        getVentasContado();
    }

    /**
     * Adds a two-column table of client alias and total when any client rows were loaded, then
     * moves on to returns. It comes after the credit section because getVentasCredito calls it,
     * not because of where it sits in this file.
     */
    public void getReporteVentasClientes(){
        if(!modeloVentasClientes.isEmpty()){
            double totalClientes = 0;
            ArrayList<String[]> data = new ArrayList<>();
            plantillaPDF.addParagraph("Ventas por clientes");
            for(int w =0;w<modeloVentasClientes.size();w++){
                data.add(new String[]{modeloVentasClientes.get(w).getAlias(),modeloVentasClientes.get(w).getTotal()});
                // getTotal() returns text that was already formatted at load time, so this sum
                // depends on StringParseToDouble accepting that formatted form.
                totalClientes += Herramientas.StringParseToDouble(modeloVentasClientes.get(w).getTotal());
            }
            plantillaPDF.createTable(new String[]{"Cliente","Total de Ventas"},data);
            // The sum is joined to the text as a double, so 45 prints as "45.0" rather than in the
            // formatting used by the table. The other section totals print the same way.
            plantillaPDF.addParagraph("Total: " + totalClientes);
        }
        getVentasDevoluciones();
    }

    /**
     * Cash-sale section built from step 11's triples. When the list is empty, only the heading and
     * table are skipped, and the chain still continues to getVentasCredito.
     */
    public void getVentasContado(){
        //verifica los datos no esten vacios
        if(!arrayTicketContado.isEmpty()){
            double total = 0;
            ArrayList<String[]> data = new ArrayList<>();
            plantillaPDF.addParagraph("Ventas de contado");
            //Va a recorrer el tamaño del arrlylist y sumara de 3 en 3 para poder recuperar cada uno de las que guardamos
            for (int i = 0; i < arrayTicketContado.size(); i+=3) {
                // Each triple becomes one row: the stored "Total" field fills the Cantidad column,
                // Descripcion fills the second column and Importe the third. Only Importe is added
                // to the total.
                data.add(new String[]{arrayTicketContado.get(i),arrayTicketContado.get(i+1),arrayTicketContado.get(i+2)});
                total += Herramientas.StringParseToDouble(arrayTicketContado.get(i+2));
            }
            plantillaPDF.createTable(new String[]{"Cantidad","Descripcion","Importe"},data);
            plantillaPDF.addParagraph("Total: " + total);
        }
        getVentasCredito();
    }

    /**
     * Same layout as getVentasContado, using step 12's list. It then calls
     * getReporteVentasClientes, which places the client table between credit sales and returns.
     */
    public void getVentasCredito(){
        //verifica los datos no esten vacios
        if(!arrayTicketCredito.isEmpty()){
            double total = 0;
            ArrayList<String[]> data = new ArrayList<>();
            plantillaPDF.addParagraph("Ventas a Credito");
            //Va a recorrer el tamaño del arrlylist y sumara de 3 en 3 para poder recuperar cada uno de las que guardamos
            for (int i = 0; i < arrayTicketCredito.size(); i+=3) {
                data.add(new String[]{arrayTicketCredito.get(i),arrayTicketCredito.get(i+1),arrayTicketCredito.get(i+2)});
                total += Herramientas.StringParseToDouble(arrayTicketCredito.get(i+2));
            }
            plantillaPDF.createTable(new String[]{"Cantidad","Descripcion","Importe"},data);
            plantillaPDF.addParagraph("Total: " + total);
        }
        getReporteVentasClientes();
    }

    /**
     * Returns section built from step 4's index-aligned lists. The row count comes from
     * arrayDevolucionescuenta, and the other lists match it because step 4 adds to all of them for
     * each record.
     */
    public void getVentasDevoluciones(){
        //verifica los datos no esten vacios
        if(!arrayDevolucionescuenta.isEmpty()){
            double total = 0;
            ArrayList<String[]> data = new ArrayList<>();
            plantillaPDF.addParagraph("Devoluciones");
            for (int i = 0; i < arrayDevolucionescuenta.size(); i++) {
                // Dates were cut at the first dot in step 4, so the fecha column has no fractional
                // seconds.
                data.add(new String[]{
                        arrayDevolucionescuenta.get(i),arrayDevolucionescantidad.get(i),arrayDevolucionesimporte.get(i)
                        ,arrayDevolucionesdescripcion.get(i),arrayDevolucionesfecha.get(i)});
                total += Herramientas.StringParseToDouble(arrayDevolucionesimporte.get(i));
            }
            plantillaPDF.createTable(new String[] {"Cuenta","Cantidad","Importe","Descripcion","fecha"},data);
            plantillaPDF.addParagraph("Total: " + total);
        }
        getVentasAbonos();
    }

    /**
     * Abonos section. The Forma de pago column shows the label step 5 chose from the numeric code:
     * 14 shows "tarjeta de debito", and an unmapped code shows "Null".
     */
    public void getVentasAbonos(){
        //verifica los datos no esten vacios
        if(!arrayAbonoscuenta.isEmpty()){
            double total = 0;
            ArrayList<String[]> data = new ArrayList<>();
            plantillaPDF.addParagraph("Abonos");
            for (int i = 0; i < arrayAbonoscuenta.size(); i++) {
                // Java allows the trailing comma inside the array initializer, and it adds no
                // seventh column. The six values match the six headers below, in order.
                data.add(new String[]{
                        arrayAbonosfecha.get(i),arrayAbonoscuenta.get(i),
                        arrayAbonosimporte.get(i),arrayAbonosalias.get(i),
                        arrayAbonosPago.get(i) ,arrayAbonosreferencia.get(i),});
                total += Herramientas.StringParseToDouble(arrayAbonosimporte.get(i));
            }
            plantillaPDF.createTable(new String[] {"Fecha","Cuenta","Importe","Alias","Forma de pago","Referencia"},data);
            plantillaPDF.addParagraph("Total: " + total);
        }
        getVentasRetiros();
    }
    /**
     * Retiros section with one row per withdrawal. Header and row arrays list Folio, Fecha,
     * Importe and Observaciones in the same order.
     */
    public void getVentasRetiros(){
        //verifica los datos no esten vacios
        if(!arrayRetirosfecha.isEmpty()){
            double total = 0;
            ArrayList<String[]> data = new ArrayList<>();
            plantillaPDF.addParagraph("Retiros");
            for (int i = 0; i < arrayRetirosfecha.size(); i++) {
                data.add(new String[]{arrayRetirosFolio.get(i),arrayRetirosfecha.get(i),arrayRetirosimporte.get(i),arrayRetirosobservacion.get(i)});
                total += Herramientas.StringParseToDouble(arrayRetirosimporte.get(i));
            }
            plantillaPDF.createTable(new String[] {"Folio","Fecha","Importe","Observaciones"},data);
            plantillaPDF.addParagraph("Total: " + total);
        }
        getVentasFondos();
    }

    /**
     * Fondos section from step 7. Here Importe is the last column, unlike in the retiros table, so
     * the header array and the row array must be changed together.
     */
    public void getVentasFondos(){
        //verifica los datos no esten vacios
        if(!arrayFondosfecha.isEmpty()){
            double total = 0;
            ArrayList<String[]> data = new ArrayList<>();
            plantillaPDF.addParagraph("Fondos");
            for (int i = 0; i < arrayFondosfecha.size(); i++) {
                data.add(new String[]{
                        arrayFondosFolio.get(i),arrayFondosfecha.get(i),arrayFondosdescripcion.get(i),arrayFondosimporte.get(i)});
                total += Herramientas.StringParseToDouble(arrayFondosimporte.get(i));
            }
            plantillaPDF.createTable(new String[] {"Folio","Fecha","Descripcion","Importe"},data);
            plantillaPDF.addParagraph("Total: " + total);
        }
        getVentasCancelaciones();
    }

    /**
     * Cancellations section, grouped by Cuenta. Step 8 gives one row per cancelled line, so a sale
     * appears as several consecutive rows that share Cuenta, fecha and Total. Each group gets a
     * Folio, Fecha and Total heading followed by its own table of lines.
     */
    public void getVentasCancelaciones(){
        //verifica los datos no esten vacios
        if(!arrayCancelacionescuenta.isEmpty()){
            // Cuenta of the group being filled. Each row's Cuenta is compared with it to find
            // where a new group starts.
            String aux = "";
            double total = 0;
            ArrayList<String[]> data = new ArrayList<>();
            plantillaPDF.addParagraph("Cancelaciones");
            for (int i = 0; i < arrayCancelacionescuenta.size(); i++) {
                // Only consecutive rows are grouped. Cuentas A, A, B give two groups, but A, B, A
                // give three, with A's heading and Total appearing twice and added twice.
                if(!aux.equals(arrayCancelacionescuenta.get(i))){
                    //Concatenacion para la cantidad total de la cancelacion
                    if(!data.isEmpty()){
                        // Writes the previous group's lines before the new heading so that each
                        // table sits under its own Folio heading. data is then emptied to collect
                        // the next group.
                        plantillaPDF.createTable(new String[] {"Cantidad","Descripcion","Importe"},data);
                        data.clear();
                    }
                    plantillaPDF.addParagraph("Folio: " + arrayCancelacionescuenta.get(i));
                    plantillaPDF.addParagraph("Fecha: " + arrayCancelacionesfecha.get(i));
                    plantillaPDF.addParagraph("Total: " + arrayCancelacionesTotal.get(i));
                    // The Total is added once per group, not once per line. Totals 100, 100, 40
                    // for Cuentas A, A, B give 140.
                    total += Herramientas.StringParseToDouble(arrayCancelacionesTotal.get(i));
                    aux = arrayCancelacionescuenta.get(i);
                }
                data.add(new String[]{
                        arrayCancelacionesCantidad.get(i),arrayCancelacionesDescripcion.get(i),arrayCancelacionesimporte.get(i)});
            }
            // Writes the last group, which the loop does not flush because no further Cuenta
            // change follows it.
            plantillaPDF.createTable(new String[] {"Cantidad","Descripcion","Importe"},data);
            plantillaPDF.addParagraph("Total: " + total);
        }
        getVentasGastos();
    }

    /**
     * Last section of the PDF chain. It calls nothing further, so control returns through every
     * section method to creaPDF, which then closes the document.
     */
    public void getVentasGastos(){
        //verifica los datos no esten vacios
        if(!arrayGastosFecha.isEmpty()){
            double total = 0;
            ArrayList<String[]> data = new ArrayList<>();
            plantillaPDF.addParagraph("Gastos");
            for (int i = 0; i < arrayGastosFecha.size(); i++) {
                data.add(new String[]{
                        arrayGastosFolio.get(i),arrayGastosFecha.get(i),arrayGastosImporte.get(i),arrayGastosObservaciones.get(i)
                        ,arrayGastosDescripcion.get(i)});
                total += Herramientas.StringParseToDouble(arrayGastosImporte.get(i));
            }
            plantillaPDF.createTable(new String[] {"Folio","Fecha","Importe","Observaciones","Tipo de Gasto"},data);
            plantillaPDF.addParagraph("Total: " + total);
        }
    }

    /**
     * Opens a popup with the PDF and ticket actions for the tapped row. position indexes inicio,
     * fin and users, which step 1 filled in the same order as the adapter rows.
     */
    @Override
    public void onNoteClick(int position, final View view) {
        PopupMenu popUpMenu = new PopupMenu(activity, view);
        MenuInflater inflater = popUpMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_reporte_ventas, popUpMenu.getMenu());//aqui se carga el xml con las acciones que puede tener el menu
        popUpMenu.setOnMenuItemClickListener(item -> {
            //Aqui se implementan todas la acciones posibles en el menu
            int i = item.getItemId();
            // Both branches set the same state and differ only in formatoTicket, which
            // onPostExecute case 12 reads to choose between creaPDF and printing the text from
            // creaTicket.
            if(i == R.id.pdf){
                //Mostrar alerDialog
                AlertDialog.Builder alertCreacionRuta = new AlertDialog.Builder(activity);
                alertCreacionRuta.setMessage("Desea ver el reporte detallado de este corte, puede tardar en mostrar (PDF)")
                        .setCancelable(false)
                        .setPositiveButton("Si", (dialog, id) -> {
                            formatoTicket = false;
                            // Removing dashes turns a start shaped "yyyy-MM-dd HH:mm:ss" into
                            // "yyyyMMdd HH:mm:ss", the same shape as the end built below for an
                            // open period.
                            inicioAux = inicio.get(position).replace("-","");
                            finAux = fin.get(position).replace("-","");
                            // For a period with no close, step 1 stored the literal text "null" in
                            // fin, so the end of the range becomes the current time from
                            // HoraInternetManager.
                            if(finAux.equals("null")){
                                //Formato Datetime
                                SimpleDateFormat formatoDateTime = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.US);


                                // Obtener la hora actual de HoraInternetManager
                                Date fechaHoraNTP = HoraInternetManager.getInstancia().getHoraActual();

                                // Formatear la fecha y hora en el formato deseado
                                String fechaHoraNTPFinal = formatoDateTime.format(fechaHoraNTP);

                                // "yyyyMMdd HH:mm:ss" is 17 characters, and ".000" brings it to
                                // exactly 21, which is what substring(0, 21) takes in every later
                                // request. A shorter suffix would make those calls throw.
                                finAux = fechaHoraNTPFinal + ".000"; //Asignamos la fecha final a la hora actual más 3 ceros decimales
                            }
                            // The display start keeps its dashes because it comes from inicio,
                            // while the display end comes from finAux, which has none. Both are
                            // cut at the first dot.
                            fechaMostrari = inicio.get(position).split("\\.")[0];
                            fechaMostrarf = finAux.split("\\.")[0];

                            // The row's user is sent as Usuario in steps 2 to 12 and is printed in
                            // the summary header.
                            usuarioAuxiliar = users.get(position);

                            // The Volley request is queued here, and its reply arrives later on
                            // the main thread. The success callback starts step 2, so the progress
                            // dialog shown below is already open when the chain begins.
                            ObtenerReporteVentasClientes();

                            dialog.cancel();
                            DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
                        })
                        .setNegativeButton("No",(dialog, id) -> dialog.cancel());
                AlertDialog alert = alertCreacionRuta.create();
                alert.show();
                return true;
            } else if (i == R.id.ticket) {
                //Mostrar alerDialog
                AlertDialog.Builder alertCreacionRuta = new AlertDialog.Builder(activity);
                alertCreacionRuta.setMessage("Desea ver el reporte detallado de este corte, puede tardar en mostrar (Ticket)")
                        .setCancelable(false)
                        .setPositiveButton("Si", (dialog, id) -> {
                            // Ticket branch, identical to the PDF branch except that formatoTicket
                            // is set to true.
                            formatoTicket = true;
                            inicioAux = inicio.get(position).replace("-","");
                            finAux = fin.get(position).replace("-","");
                            if(finAux.equals("null")){
                                //Formato Datetime
                                SimpleDateFormat formatoDateTime = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.US);


                                // Obtener la hora actual de HoraInternetManager
                                Date fechaHoraNTP = HoraInternetManager.getInstancia().getHoraActual();

                                // Formatear la fecha y hora en el formato deseado
                                String fechaHoraNTPFinal = formatoDateTime.format(fechaHoraNTP);

                                finAux = fechaHoraNTPFinal + ".000"; //Asignamos la fecha final a la hora actual más 3 ceros decimales
                            }

                            fechaMostrari = inicio.get(position).split("\\.")[0];
                            fechaMostrarf = finAux.split("\\.")[0];

                            usuarioAuxiliar = users.get(position);
                            ObtenerReporteVentasClientes();

                            dialog.cancel();
                            DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
                        })
                        .setNegativeButton("No",(dialog, id) -> dialog.cancel());
                // Closes any loading dialog that is still open before the confirmation dialog
                // appears.
                DialogUtils.dismissProgressDialog(activity);
                AlertDialog alert = alertCreacionRuta.create();
                alert.show();
                return true;
            }else{
                // Returning false leaves menu items not handled here to PopupMenu's default
                // handling.
                return false;
            }
        });//fin de implementacion de las acciones
        popUpMenu.show();//mostrar acciones dependiendo del objeto selecionado
    }//fin del metodo

    /**
     * Loads the per-client totals for the chosen range, then starts step 2 from the success
     * callback. The list is cleared first so that repeated selections don't add rows to an earlier
     * load. On a network error the chain does not start and the dialog is closed.
     */
    private void ObtenerReporteVentasClientes() {
        if(!modeloVentasClientes.isEmpty()){
            modeloVentasClientes.clear();
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.ventas-pos.example/wbsEmpresarial/ReporteVentasClientes.php", response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Respuesta");
                for (int i = 0; i<jsonArray.length(); i++){
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    // Each Total is formatted before it is stored, so getReporteVentasClientes
                    // later has to parse the formatted text back.
                    modeloVentasClientes.add(new ModeloVentasClientesVolley(jsonObject1.getString("Alias"), Herramientas.StringFormatterNumber(jsonObject1.getString("Total"))));
                }
            } catch (JSONException e) {
                // A JSON error shows a toast but does not stop the chain. Step 2 still starts
                // below, and the PDF then holds the clients parsed before the error.
                e.printStackTrace();
                Toast.makeText(activity, "Ocurrio un error al traer los datos", Toast.LENGTH_SHORT).show();
            }

            //Ejecutamos el hilo para traer el reporte detallado con todas las ventas de contado
            ObtenerWebService hiloconexion1 = new ObtenerWebService();
            // Step 2 receives the same 21-character bounds as getParams below, plus the database
            // and the user.
            hiloconexion1.execute(GET_contado,
                    "2", inicioAux.substring(0, 21),
                    finAux.substring(0, 21), basedatos, usuarioAuxiliar);

        }, error -> {
            // On a Volley error the loading dialog is closed and no step starts, so no report is
            // produced.
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity, "Ocurrio un error al traer los datos", Toast.LENGTH_SHORT).show();
        }){
            // Volley sends these as form-encoded POST fields, unlike the JSON bodies that
            // ObtenerWebService writes.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                params.put("fechainicio", inicioAux.substring(0, 21));
                params.put("fechafinal", finAux.substring(0, 21));
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }


    /**
     * Text version of the summary for the ticket. It uses getVentasresumen's index mapping and
     * totals, but puts each label and its amount on separate lines and stops at index 16. It
     * returns the three totals first, then a dash line, then the details.
     */
    public String ticketResumen(){
        //Variables
        double Tdocumentos = 0, Ttarjetas = 0, Tefectivo = 0;
        String importe;
        //texto con el detalle del resumen
        String str = "";
        //recorremos los arraylist para colocar los datos
        for (int i = 0; i < arrayVentasResumen.size(); i++) {
            //obtenemos el importe
            importe = arrayVentasResumen.get(i);
            //dependiendo de cada no. de i generamos el concatenado
            switch (i) {
                // No ".0000" rewrite happens before this switch, unlike in getVentasresumen, so
                // amounts reach Herramientas as they arrived.
                case 0:
                    str += "Fondos Inicial: " + "\n" + Herramientas.StringFormatterNumber(importe) + "\n";
                    Tefectivo += Herramientas.StringParseToDouble(importe);
                    break;
                case 1:
                    str += "Ventas en efectivo: " + "\n" + Herramientas.StringFormatterNumber(importe) + "\n";
                    Tefectivo += Herramientas.StringParseToDouble(importe);
                    break;
                case 2:
                    str += "Ventas por transferencia: " + "\n" + Herramientas.StringFormatterNumber(importe) + "\n";
                    Tdocumentos += Herramientas.StringParseToDouble(importe);
                    break;
                case 3:
                    str += "Ventas por cheques: " + "\n" + Herramientas.StringFormatterNumber(importe) + "\n";
                    Tdocumentos += Herramientas.StringParseToDouble(importe);
                    break;
                case 4:
                    str += "Ventas por otros metodos: " + "\n" + Herramientas.StringFormatterNumber(importe) + "\n";
                    Tdocumentos += Herramientas.StringParseToDouble(importe);
                    break;
                case 5:
                    str += "Ventas con tarjeta de debito: " + "\n" + Herramientas.StringFormatterNumber(importe) + "\n";
                    Ttarjetas += Herramientas.StringParseToDouble(importe);
                    break;
                case 6:
                    str += "Ventas con Tarjeta de credito: " + "\n" + Herramientas.StringFormatterNumber(importe) + "\n";
                    Ttarjetas += Herramientas.StringParseToDouble(importe);
                    break;
                case 7:
                    str += "Ventas a credito: " + "\n" + Herramientas.StringFormatterNumber(importe) + "\n";
                    break;
                case 8:
                    str += "Abonos en efectivo: " + "\n" + Herramientas.StringFormatterNumber(importe) + "\n";
                    Tefectivo += Herramientas.StringParseToDouble(importe);
                    break;
                case 9:
                    str += "Abonos por transferencia: " + "\n" + Herramientas.StringFormatterNumber(importe) + "\n";
                    Tdocumentos += Herramientas.StringParseToDouble(importe);
                    break;
                case 10:
                    str += "Abonos por cheques: " + "\n" + Herramientas.StringFormatterNumber(importe) + "\n";
                    Tdocumentos += Herramientas.StringParseToDouble(importe);
                    break;
                case 11:
                    str += "Abonos por otros metodos: " + "\n" + Herramientas.StringFormatterNumber(importe) + "\n";
                    Tdocumentos += Herramientas.StringParseToDouble(importe);
                    break;
                case 12:
                    str += "Abonos con tarjeta de debito: " + "\n" + Herramientas.StringFormatterNumber(importe) + "\n";
                    Ttarjetas += Herramientas.StringParseToDouble(importe);
                    break;
                case 13:
                    str += "Abonos con tarjeta de credito: " + "\n" + Herramientas.StringFormatterNumber(importe) + "\n";
                    Ttarjetas += Herramientas.StringParseToDouble(importe);
                    break;
                case 14:
                    str += "Retiros: " + "\n" + Herramientas.StringFormatterNumber(importe) + "\n";
                    Tefectivo -= Herramientas.StringParseToDouble(importe);
                    break;
                case 15:
                    str += "Gastos: " + "\n" + Herramientas.StringFormatterNumber(importe) + "\n";
                    Tefectivo -= Herramientas.StringParseToDouble(importe);
                    break;
                case 16:
                    str += "Devoluciones: " + "\n" + Herramientas.StringFormatterNumber(importe) + "\n";
                    Tefectivo -= Herramientas.StringParseToDouble(importe);
                    break;
                // Indexes 17 (Efectivo Entregado) and 18 (Importe Caja), and any value from a
                // second record, fall through here and are left out of the ticket.
                default:
                    break;
            }
        }
        // genera el concatenado del total de documentos y total de tarjetas y el efectivo restante en caja
        String totales = "Total en documentos: " + "\n" + String.format("%.2f", Tdocumentos) + "\n";
        totales += "Total en tarjetas: " + "\n" + String.format("%.2f", Ttarjetas) + "\n";
        totales += "Efectivo restante en caja: " + "\n" + String.format("%.2f", Tefectivo) + "\n";
        // This dash line is fixed text and does not follow auxformatoticket, unlike the separators
        // that creaTicket adds.
        return totales  + "-----------------------------\n"+str ;
    }

    /**
     * Sums the amount at offset 2 of each triple in a list laid out like arrayTicketContado. The
     * size must be a multiple of three, or get(i + 2) throws on a trailing partial triple. An
     * empty list gives 0.0, and ["1","A","10","3","B","7.5"] gives 17.5.
     */
    public double calcularTotalVentas(ArrayList<String> arrayList){
        double total = 0;
        for (int i = 0; i < arrayList.size(); i+=3) {
            total += Herramientas.StringParseToDouble(arrayList.get(i+2));
        }
        return total;
    }


    //Clase para hacer las peticiones al webservice
    private class ObtenerWebService extends AsyncTask<String,Void,String> {
        /**
         * Holds the step this task ran. doInBackground sets it and onPostExecute reads it, because
         * the task result itself is always null. It is assigned after each try block. In steps 2
         * to 12, a failed request, a parse error or a non-200 reply returns before that, so aux
         * stays 0 and the chain stops.
         */
        int aux = 0;

        /**
         * Runs one numbered step on the background thread. params[0] is the URL and params[1] the
         * step number. Step 1 takes the database in params[2], and steps 2 to 12 take start, end,
         * database and user in params[2] to params[5]. Each step posts a JSON body, reads the
         * reply on HTTP 200, appends to the activity's lists and records the step in aux.
         */
        @Override
        protected String doInBackground(String... params) {
            //Estableciendo los datos de entrada
            String LINK = params[0];

            //Comprobando cual hilo se ejecuto
            if(Integer.parseInt(params[1]) == 1){

                HttpURLConnection con = null;
                try {
                    URL url = new URL(LINK);
                    // FirebasePerfUrlConnection.instrument lets Firebase Performance Monitoring
                    // record this request; the result is still used as an HttpURLConnection.
                    con = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    con.connect();

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("BaseDatos", params[2]);

                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();


                    // Step 1 parses only on 200. Any other code leaves the lists empty but still
                    // sets aux to 1, so the user sees the "no cortes" toast rather than the
                    // generic error.
                    int code = con.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if(code==HttpURLConnection.HTTP_OK){
                        BufferedInputStream is = new BufferedInputStream(con.getInputStream());
                        // InputStreamReader with no charset uses the platform default, which is
                        // UTF-8 on Android. readLine drops line breaks, and the joined lines still
                        // form the same JSON.
                        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                        String line;
                        while ((line = rd.readLine()) != null)
                        {
                            result.append(line);
                        }
                        rd.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Cortes");
                        ArrayList<datosReporteVentas> datosReporteVentas = new ArrayList<>();
                        String fecin,fecfin;
                        for(int i=0;i<resultJSON.length();i++){
                            // inicio, fin and users each get one entry per record, which keeps
                            // them index-aligned with the adapter rows built from
                            // datosReporteVentas in the same iteration.
                            inicio.add(resultJSON.getJSONObject(i).getJSONObject("Inicio").getString("date"));
                            fecin = resultJSON.getJSONObject(i).getJSONObject("Inicio").getString("date");
                            String[] arrayfechainicio = fecin.split("\\.");
                            String[] arrayfechacerro;
                            // A period with no close comes back with Cerro as JSON null, and
                            // getString returns that as the text "null". That text is stored in
                            // fin and checked for in onNoteClick.
                            if(resultJSON.getJSONObject(i).getString("Cerro").equals("null")){
                                fin.add("null");
                                fecfin = "null";
                                // "null".split gives ["null"], so the adapter row shows "null" as
                                // the close of an open period.
                                arrayfechacerro = fecfin.split("\\.");

                            }else{
                                fin.add(resultJSON.getJSONObject(i).getJSONObject("Cerro").getString("date"));
                                fecfin = resultJSON.getJSONObject(i).getJSONObject("Cerro").getString("date");
                                arrayfechacerro = fecfin.split("\\.");
                            }
                            users.add(resultJSON.getJSONObject(i).getString("Usuario"));
                            String nomuser = resultJSON.getJSONObject(i).getString("Usuario");
                            // Both dates are cut at the first dot, which drops fractional seconds
                            // for display.
                            datosReporteVentas.add(new datosReporteVentas(nomuser,arrayfechainicio[0],arrayfechacerro[0]));
                        }
                        adaptadorReporteVentas = new AdaptadorReporteVentas(datosReporteVentas,activity, ReporteVentas.this);

                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) con.disconnect();
                }
                // Set outside the try in every outcome, so onPostExecute case 1 always closes the
                // dialog and then shows either the list or the empty-list toast.
                aux = 1;
            }

            else
            if(Integer.parseInt(params[1]) == 2){

                // Steps 2 to 12 share one request shape: a JSON body with Inicio, Final, basedatos
                // and Usuario, and a reply whose "Reporte" array each step reads in its own way.
                HttpURLConnection con = null;
                try {
                    URL url = new URL(LINK);
                    con = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    con.connect();

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("Inicio", params[2]);
                    jsonParam.put("Final", params[3]);
                    jsonParam.put("basedatos", params[4]);
                    jsonParam.put("Usuario", params[5]);

                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();


                    int code = con.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if(code==HttpURLConnection.HTTP_OK){
                        BufferedInputStream is = new BufferedInputStream(con.getInputStream());
                        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                        String line;
                        while ((line = rd.readLine()) != null)
                        {
                            result.append(line);
                        }
                        rd.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Reporte");

                        for(int i=0;i<resultJSON.length();i++){
                            String fecha = resultJSON.getJSONObject(i).getJSONObject("Fecha").getString("date");
                            String[] arrayfecha = fecha.split("\\.");
                        }

                    } else {
                        return null;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    if (con != null) con.disconnect();
                }
                aux = 2;
            }

            else
            if(Integer.parseInt(params[1]) == 3){

                // Step 3 makes the same request and status check as step 2. When it succeeds,
                // onPostExecute case 3 clears the returns lists and starts step 4.
                HttpURLConnection con = null;
                try {
                    URL url = new URL(LINK);
                    con = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    con.connect();

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("Inicio", params[2]);
                    jsonParam.put("Final", params[3]);
                    jsonParam.put("basedatos", params[4]);
                    jsonParam.put("Usuario", params[5]);

                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();


                    int code = con.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if(code==HttpURLConnection.HTTP_OK){
                        BufferedInputStream is = new BufferedInputStream(con.getInputStream());
                        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                        String line;
                        while ((line = rd.readLine()) != null)
                        {
                            result.append(line);
                        }
                        rd.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Reporte");

                        for(int i=0;i<resultJSON.length();i++){
                            String fecha = resultJSON.getJSONObject(i).getJSONObject("Fecha").getString("date");
                            String[] arrayfecha = fecha.split("\\.");

                        }

                    } else {
                        return null;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    if (con != null) con.disconnect();
                }
                aux = 3;
            }

            else
            if(Integer.parseInt(params[1]) == 4){

                // Step 4 fills the returns lists, adding one entry to each list per record.
                HttpURLConnection con = null;
                try {
                    URL url = new URL(LINK);
                    con = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    con.connect();

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("Inicio", params[2]);
                    jsonParam.put("Final", params[3]);
                    jsonParam.put("basedatos", params[4]);
                    jsonParam.put("Usuario", params[5]);

                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();


                    int code = con.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if(code==HttpURLConnection.HTTP_OK){
                        BufferedInputStream is = new BufferedInputStream(con.getInputStream());
                        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                        String line;
                        while ((line = rd.readLine()) != null)
                        {
                            result.append(line);
                        }
                        rd.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Reporte");

                        for(int i=0;i<resultJSON.length();i++){
                            arrayDevolucionescuenta.add(resultJSON.getJSONObject(i).getString("Cuenta"));
                            arrayDevolucionescantidad.add(resultJSON.getJSONObject(i).getString("Cantidad"));
                            arrayDevolucionesimporte.add(resultJSON.getJSONObject(i).getString("Importe"));
                            arrayDevolucionesdescripcion.add(resultJSON.getJSONObject(i).getString("Descripcion"));
                            String fecha = resultJSON.getJSONObject(i).getJSONObject("Fecha_Devolucion").getString("date");
                            String[] arrayfecha = fecha.split("\\.");
                            // Fecha_Devolucion is cut at the first dot before it is stored, so
                            // fractional seconds never reach the table.
                            arrayDevolucionesfecha.add(arrayfecha[0]);
                        }

                    } else {
                        return null;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    if (con != null) con.disconnect();
                }
                aux = 4;
            }

            else
            if(Integer.parseInt(params[1]) == 5){

                // Step 5 fills the abonos lists and turns the Forma_Pago number into a text label.
                HttpURLConnection con = null;
                try {
                    URL url = new URL(LINK);
                    con = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    con.connect();

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("Inicio", params[2]);
                    jsonParam.put("Final", params[3]);
                    jsonParam.put("basedatos", params[4]);
                    jsonParam.put("Usuario", params[5]);

                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();


                    int code = con.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if(code==HttpURLConnection.HTTP_OK){
                        BufferedInputStream is = new BufferedInputStream(con.getInputStream());
                        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                        String line;
                        while ((line = rd.readLine()) != null)
                        {
                            result.append(line);
                        }
                        rd.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Reporte");

                        for(int i=0;i<resultJSON.length();i++){
                            String fecha = resultJSON.getJSONObject(i).getJSONObject("Fecha").getString("date");
                            String[] arrayfecha = fecha.split("\\.");
                            arrayAbonosfecha.add(arrayfecha[0]);
                            arrayAbonoscuenta.add(resultJSON.getJSONObject(i).getString("Cuenta"));
                            arrayAbonosimporte.add(resultJSON.getJSONObject(i).getString("Importe"));
                            arrayAbonosalias.add(resultJSON.getJSONObject(i).getString("Alias"));
                            arrayAbonosreferencia.add(resultJSON.getJSONObject(i).getString("Referencia"));
                            // This local aux shadows the task's aux field only inside the loop.
                            // The assignment after the try refers to the field again, so a payment
                            // code never replaces the step number.
                            int aux = resultJSON.getJSONObject(i).getInt("Forma_Pago");
                            // Codes 11 to 15 and 99 map to labels, and any other code stores
                            // "Null". Either way arrayAbonosPago gets exactly one entry per record
                            // and stays aligned with the other abono lists.
                            switch (aux) {
                                case 11:
                                    arrayAbonosPago.add("efectivo");
                                    break;
                                case 12:
                                    arrayAbonosPago.add("transaccion bancaria");
                                    break;
                                case 13:
                                    arrayAbonosPago.add("Cheques");
                                    break;
                                case 14:
                                    arrayAbonosPago.add("tarjeta de debito");
                                    break;
                                case 15:
                                    arrayAbonosPago.add("tarjeta de credito");
                                    break;
                                case 99:
                                    arrayAbonosPago.add("Otros");
                                    break;
                                default:
                                    arrayAbonosPago.add("Null");
                                    break;
                            }
                        }

                    } else {
                        return null;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    if (con != null) con.disconnect();
                }
                aux = 5;
            }

            else
            if(Integer.parseInt(params[1]) == 6){

                // Step 6 fills the retiros lists, with the "Retiro" field supplying the folio
                // column.
                HttpURLConnection con = null;
                try {
                    URL url = new URL(LINK);
                    con = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    con.connect();

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("Inicio", params[2]);
                    jsonParam.put("Final", params[3]);
                    jsonParam.put("basedatos", params[4]);
                    jsonParam.put("Usuario", params[5]);

                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();


                    int code = con.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if(code==HttpURLConnection.HTTP_OK){
                        BufferedInputStream is = new BufferedInputStream(con.getInputStream());
                        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                        String line;
                        while ((line = rd.readLine()) != null)
                        {
                            result.append(line);
                        }
                        rd.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Reporte");

                        for(int i=0;i<resultJSON.length();i++){
                            String fecha = resultJSON.getJSONObject(i).getJSONObject("Fecha").getString("date");
                            String[] arrayfecha = fecha.split("\\.");
                            arrayRetirosfecha.add(arrayfecha[0]);
                            arrayRetirosimporte.add(resultJSON.getJSONObject(i).getString("Importe"));
                            arrayRetirosobservacion.add(resultJSON.getJSONObject(i).getString("Observaciones"));
                            arrayRetirosFolio.add(resultJSON.getJSONObject(i).getString("Retiro"));
                        }

                    } else {
                        return null;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    if (con != null) con.disconnect();
                }
                aux = 6;
            }

            else
            if(Integer.parseInt(params[1]) == 7){

                // Step 7 fills the fondos lists, with the "Fondo" field supplying the folio
                // column.
                HttpURLConnection con = null;
                try {
                    URL url = new URL(LINK);
                    con = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    con.connect();

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("Inicio", params[2]);
                    jsonParam.put("Final", params[3]);
                    jsonParam.put("basedatos", params[4]);
                    jsonParam.put("Usuario", params[5]);

                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();


                    int code = con.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if(code==HttpURLConnection.HTTP_OK){
                        BufferedInputStream is = new BufferedInputStream(con.getInputStream());
                        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                        String line;
                        while ((line = rd.readLine()) != null)
                        {
                            result.append(line);
                        }
                        rd.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Reporte");

                        for(int i=0;i<resultJSON.length();i++){
                            String fecha = resultJSON.getJSONObject(i).getJSONObject("Fecha").getString("date");
                            String[] arrayfecha = fecha.split("\\.");
                            arrayFondosfecha.add(arrayfecha[0]);
                            arrayFondosimporte.add(resultJSON.getJSONObject(i).getString("Importe"));
                            arrayFondosdescripcion.add(resultJSON.getJSONObject(i).getString("Descripcion"));
                            arrayFondosFolio.add(resultJSON.getJSONObject(i).getString("Fondo"));
                        }

                    } else {
                        return null;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    if (con != null) con.disconnect();
                }
                aux = 7;
            }

            else
            if(Integer.parseInt(params[1]) == 8){

                // Step 8 stores one entry per cancelled line. Cuenta, Fecha and Total repeat for
                // the lines of the same sale, which getVentasCancelaciones relies on to group
                // them.
                HttpURLConnection con = null;
                try {
                    URL url = new URL(LINK);
                    con = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    con.connect();

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("Inicio", params[2]);
                    jsonParam.put("Final", params[3]);
                    jsonParam.put("basedatos", params[4]);
                    jsonParam.put("Usuario", params[5]);

                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();


                    int code = con.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if(code==HttpURLConnection.HTTP_OK){
                        BufferedInputStream is = new BufferedInputStream(con.getInputStream());
                        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                        String line;
                        while ((line = rd.readLine()) != null)
                        {
                            result.append(line);
                        }
                        rd.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Reporte");

                        for(int i=0;i<resultJSON.length();i++){
                            arrayCancelacionescuenta.add(resultJSON.getJSONObject(i).getString("Cuenta"));
                            String fecha = resultJSON.getJSONObject(i).getJSONObject("Fecha").getString("date");
                            String[] arrayfecha = fecha.split("\\.");
                            arrayCancelacionesfecha.add(arrayfecha[0]);
                            arrayCancelacionesTotal.add(resultJSON.getJSONObject(i).getString("Total"));
                            arrayCancelacionesCantidad.add(resultJSON.getJSONObject(i).getString("Cantidad"));
                            arrayCancelacionesDescripcion.add(resultJSON.getJSONObject(i).getString("Descripcion"));
                            arrayCancelacionesimporte.add(resultJSON.getJSONObject(i).getString("Importe"));
                        }

                    } else {
                        return null;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    if (con != null) con.disconnect();
                }
                aux = 8;
            }

            else
            if(Integer.parseInt(params[1]) == 9){

                // Step 9 fills the gastos lists, and "Descripcion" is shown under the Tipo de
                // Gasto header.
                HttpURLConnection con = null;
                try {
                    URL url = new URL(LINK);
                    con = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    con.connect();

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("Inicio", params[2]);
                    jsonParam.put("Final", params[3]);
                    jsonParam.put("basedatos", params[4]);
                    jsonParam.put("Usuario", params[5]);

                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();


                    int code = con.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if(code==HttpURLConnection.HTTP_OK){
                        BufferedInputStream is = new BufferedInputStream(con.getInputStream());
                        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                        String line;
                        while ((line = rd.readLine()) != null)
                        {
                            result.append(line);
                        }
                        rd.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Reporte");

                        for(int i=0;i<resultJSON.length();i++){
                            String fecha = resultJSON.getJSONObject(i).getJSONObject("Fecha").getString("date");
                            String[] arrayfecha = fecha.split("\\.");
                            arrayGastosFecha.add(arrayfecha[0]);
                            arrayGastosImporte.add(resultJSON.getJSONObject(i).getString("Importe"));
                            arrayGastosObservaciones.add(resultJSON.getJSONObject(i).getString("Observaciones"));
                            arrayGastosDescripcion.add(resultJSON.getJSONObject(i).getString("Descripcion"));
                            arrayGastosFolio.add(resultJSON.getJSONObject(i).getString("Gasto"));
                        }

                    } else {
                        return null;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    if (con != null) con.disconnect();
                }
                aux = 9;
            }

            else
            if(Integer.parseInt(params[1]) == 10){

                // Step 10 flattens each record into 19 values in a fixed order. getVentasresumen
                // and ticketResumen address these values only by position, so inserting or
                // reordering a line here shifts every label in both summaries.
                HttpURLConnection con = null;
                try {
                    URL url = new URL(LINK);
                    con = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    con.connect();

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("Inicio", params[2]);
                    jsonParam.put("Final", params[3]);
                    jsonParam.put("basedatos", params[4]);
                    jsonParam.put("Usuario", params[5]);

                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();


                    int code = con.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if(code==HttpURLConnection.HTTP_OK){
                        BufferedInputStream is = new BufferedInputStream(con.getInputStream());
                        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                        String line;
                        while ((line = rd.readLine()) != null)
                        {
                            result.append(line);
                        }
                        rd.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Reporte");

                        for(int i=0;i<resultJSON.length();i++){
                            arrayVentasResumen.add(resultJSON.getJSONObject(i).getString("Fondos"));//fondos
                            arrayVentasResumen.add(resultJSON.getJSONObject(i).getString("Ventas efectivo"));//ventas en efectivo
                            arrayVentasResumen.add(resultJSON.getJSONObject(i).getString("Ventas transferencia"));//ventas transferencia
                            arrayVentasResumen.add(resultJSON.getJSONObject(i).getString("Ventas cheques"));//ventas en cheque
                            arrayVentasResumen.add(resultJSON.getJSONObject(i).getString("Ventas otros"));//ventas en otros
                            arrayVentasResumen.add(resultJSON.getJSONObject(i).getString("Ventas tarjeta de debito"));//ventas en debito
                            arrayVentasResumen.add(resultJSON.getJSONObject(i).getString("Ventas tarjeta de credito"));//ventas en credito
                            arrayVentasResumen.add(resultJSON.getJSONObject(i).getString("Ventas a credito"));//ventas a credito
                            arrayVentasResumen.add(resultJSON.getJSONObject(i).getString("Abonos efectivo"));//abonos en efectivo
                            arrayVentasResumen.add(resultJSON.getJSONObject(i).getString("Abonos transferencia"));//abonos transferencia
                            arrayVentasResumen.add(resultJSON.getJSONObject(i).getString("Abonos cheques"));//abonos cheque
                            arrayVentasResumen.add(resultJSON.getJSONObject(i).getString("Abonos otros"));//Abonos otros
                            arrayVentasResumen.add(resultJSON.getJSONObject(i).getString("Abonos tarjeta de debito"));//abonos debito
                            arrayVentasResumen.add(resultJSON.getJSONObject(i).getString("Abonos tarjeta de credito"));//abonos credito
                            arrayVentasResumen.add(resultJSON.getJSONObject(i).getString("Retiros"));//retiros
                            arrayVentasResumen.add(resultJSON.getJSONObject(i).getString("Gastos"));//Gastos
                            arrayVentasResumen.add(resultJSON.getJSONObject(i).getString("Devoluciones"));//Devoluciones
                            arrayVentasResumen.add(resultJSON.getJSONObject(i).getString("Efectivo Entregado"));//Efectivo Entregado
                            // Stored at index 18, which has no case in either summary switch.
                            arrayVentasResumen.add(resultJSON.getJSONObject(i).getString("Importe Caja"));//Importe Caja
                        }

                    } else {
                        return null;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    if (con != null) con.disconnect();
                }
                aux = 10;
            }

            else
            if(Integer.parseInt(params[1]) == 11){

                // Step 11 adds three consecutive entries per sold line in the order Total,
                // Descripcion, Importe. calcularTotalVentas and getVentasContado read them back at
                // offsets 0, 1 and 2.
                HttpURLConnection con = null;
                try {
                    URL url = new URL(LINK);
                    con = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    con.connect();

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("Inicio", params[2]);
                    jsonParam.put("Final", params[3]);
                    jsonParam.put("basedatos", params[4]);
                    jsonParam.put("Usuario", params[5]);

                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();


                    int code = con.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if(code==HttpURLConnection.HTTP_OK){
                        BufferedInputStream is = new BufferedInputStream(con.getInputStream());
                        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                        String line;
                        while ((line = rd.readLine()) != null)
                        {
                            result.append(line);
                        }
                        rd.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Reporte");

                        for(int i=0;i<resultJSON.length();i++){
                            arrayTicketContado.add(resultJSON.getJSONObject(i).getString("Total"));
                            arrayTicketContado.add(resultJSON.getJSONObject(i).getString("Descripcion"));
                            arrayTicketContado.add(resultJSON.getJSONObject(i).getString("Importe"));
                        }

                    } else {
                        return null;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    if (con != null) con.disconnect();
                }
                aux = 11;
            }

            else
            if(Integer.parseInt(params[1]) == 12){

                // Step 12 fills arrayTicketCredito with the same triple layout. It is the last
                // step before the report is built.
                HttpURLConnection con = null;
                try {
                    URL url = new URL(LINK);
                    con = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    con.connect();

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("Inicio", params[2]);
                    jsonParam.put("Final", params[3]);
                    jsonParam.put("basedatos", params[4]);
                    jsonParam.put("Usuario", params[5]);

                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();


                    int code = con.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if(code==HttpURLConnection.HTTP_OK){
                        BufferedInputStream is = new BufferedInputStream(con.getInputStream());
                        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                        String line;
                        while ((line = rd.readLine()) != null)
                        {
                            result.append(line);
                        }
                        rd.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Reporte");

                        for(int i=0;i<resultJSON.length();i++){
                            arrayTicketCredito.add(resultJSON.getJSONObject(i).getString("Total"));
                            arrayTicketCredito.add(resultJSON.getJSONObject(i).getString("Descripcion"));
                            arrayTicketCredito.add(resultJSON.getJSONObject(i).getString("Importe"));
                        }

                    } else {
                        return null;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    if (con != null) con.disconnect();
                }
                aux = 12;
            }
            // Every path returns null, and onPostExecute decides what to do from the aux field
            // instead of this value.
            return null;
        }//doInBackground

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the main thread after each step and drives the report chain. Each case clears
         * the lists that the next step fills and only then starts that step. Because of this,
         * steps 2 to 12 run strictly one after another, and a list is never cleared while a
         * background loop is appending to it. Case 12 ends the chain. A failed step, or any step
         * number outside 1 to 12, leaves aux at 0, which closes the loading dialog and shows an
         * error.
         */
        @Override
        protected void onPostExecute(String s) {
            //Accion de acuerdo al hilo que se ejecuto
            switch (aux) {
                //En caso de que se haya ejecutado el primer hilo
                case 1:
                    // Step 1 closes the dialog opened in onCreate. The list is attached only when
                    // at least one period was parsed.
                    DialogUtils.dismissProgressDialog(activity);
                    if(!inicio.isEmpty()){
                        lista.setAdapter(adaptadorReporteVentas);
                    }else{
                        lista.setAdapter(null);
                        Toast.makeText(activity,"No tiene cortes cerrados",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    // Each case below starts the next step with the same bounds, database and
                    // user, after clearing the lists that step appends to.
                    ObtenerWebService hiloconexion2 = new ObtenerWebService();
                    hiloconexion2.execute(IP + "/ReporteVentasCredito.php",
                            "3", inicioAux.substring(0, 21),
                            finAux.substring(0, 21), basedatos, usuarioAuxiliar);
                    break;
                case 3:
                    // Cleared on the main thread while no task is running, because step 3 has
                    // finished and step 4 starts only below. Clearing any later could overlap with
                    // step 4 appending to these lists.
                    arrayDevolucionescuenta.clear();
                    arrayDevolucionescantidad.clear();
                    arrayDevolucionesimporte.clear();
                    arrayDevolucionesdescripcion.clear();
                    arrayDevolucionesfecha.clear();

                    ObtenerWebService hiloconexion3 = new ObtenerWebService();
                    hiloconexion3.execute(IP + "/ReporteDevoluciones.php",
                            "4", inicioAux.substring(0, 21),
                            finAux.substring(0, 21), basedatos, usuarioAuxiliar);
                    break;
                case 4:
                    arrayAbonosfecha.clear();
                    arrayAbonoscuenta.clear();
                    arrayAbonosimporte.clear();
                    arrayAbonosalias.clear();
                    arrayAbonosreferencia.clear();
                    arrayAbonosPago.clear();
                    ObtenerWebService hiloconexion4 = new ObtenerWebService();
                    hiloconexion4.execute(IP + "/ReporteAbonos.php",
                            "5", inicioAux.substring(0, 21),
                            finAux.substring(0, 21), basedatos, usuarioAuxiliar);
                    break;
                case 5:
                    arrayRetirosFolio.clear();
                    arrayRetirosfecha.clear();
                    arrayRetirosimporte.clear();
                    arrayRetirosobservacion.clear();
                    ObtenerWebService hiloconexion5 = new ObtenerWebService();
                    hiloconexion5.execute(IP + "/ReporteRetiros.php",
                            "6", inicioAux.substring(0, 21),
                            finAux.substring(0, 21), basedatos, usuarioAuxiliar);
                    break;
                case 6:
                    arrayFondosfecha.clear();
                    arrayFondosFolio.clear();
                    arrayFondosimporte.clear();
                    arrayFondosdescripcion.clear();
                    ObtenerWebService hiloconexion6 = new ObtenerWebService();
                    hiloconexion6.execute(IP + "/ReporteFondos.php",
                            "7", inicioAux.substring(0, 21),
                            finAux.substring(0, 21), basedatos, usuarioAuxiliar);
                    break;
                case 7:
                    arrayCancelacionescuenta.clear();
                    arrayCancelacionesfecha.clear();
                    arrayCancelacionesimporte.clear();
                    arrayCancelacionesCantidad.clear();
                    arrayCancelacionesDescripcion.clear();
                    arrayCancelacionesTotal.clear();
                    ObtenerWebService hiloconexion7 = new ObtenerWebService();
                    hiloconexion7.execute(IP + "/ReporteVentasCanceladasDetalles.php",
                            "8", inicioAux.substring(0, 21),
                            finAux.substring(0, 21), basedatos, usuarioAuxiliar);
                    break;
                case 8:
                    arrayGastosFolio.clear();
                    arrayGastosFecha.clear();
                    arrayGastosImporte.clear();
                    arrayGastosObservaciones.clear();
                    arrayGastosDescripcion.clear();
                    ObtenerWebService hiloconexion8 = new ObtenerWebService();
                    hiloconexion8.execute(IP + "/ReporteGastos.php",
                            "9", inicioAux.substring(0, 21),
                            finAux.substring(0, 21), basedatos, usuarioAuxiliar);
                    break;
                case 9:
                    // The summary list must be empty before step 10 appends. Otherwise a previous
                    // report's 19 values would stay at indexes 0 to 18, and the new ones would
                    // land in the default branches.
                    arrayVentasResumen.clear();
                    ObtenerWebService hiloconexion9 = new ObtenerWebService();
                    hiloconexion9.execute(IP + "/ReporteVentas_Resumen.php",
                            "10", inicioAux.substring(0, 21),
                            finAux.substring(0, 21), basedatos, usuarioAuxiliar);
                    break;
                case 10:
                    arrayTicketContado.clear();
                    ObtenerWebService hiloconexion10 = new ObtenerWebService();
                    hiloconexion10.execute(IP + "/ReporteTicket_Ventas_Contado.php",
                            "11", inicioAux.substring(0, 21),
                            finAux.substring(0, 21), basedatos, usuarioAuxiliar);
                    break;
                case 11:
                    arrayTicketCredito.clear();
                    ObtenerWebService hiloconexion11 = new ObtenerWebService();
                    hiloconexion11.execute(IP + "/ReporteTicket_Ventas_Credito.php",
                            "12", inicioAux.substring(0, 21),
                            finAux.substring(0, 21), basedatos, usuarioAuxiliar);
                    break;
                case 12:
                    // End of the chain: the dialog opened in onNoteClick is closed, and
                    // formatoTicket chooses the output.
                    DialogUtils.dismissProgressDialog(activity);
                    //Acción que se ejecuta en el hilo principal al finalizar el hilo 12
                    if(formatoTicket){
                        Toast.makeText(activity,"Imprimiendo...",Toast.LENGTH_SHORT).show();
                        // creaTicket runs here on the main thread and reads the summary list and
                        // the two ticket lists filled by steps 10 to 12.
                        PrinterDriverSingleton.getInstance(activity).printTicket(creaTicket(),activity,false,false,true,true);
                    }else{
                        creaPDF();
                    }
                    break;
                default:
                    // Reached when a step from 2 to 12 failed and left aux at 0. Lists already
                    // filled keep their contents until the matching case clears them in a later
                    // run.
                    DialogUtils.dismissProgressDialog(activity);
                    //Falla Interna
                    Toast.makeText(activity, "Ocurrio un error al traer los datos", Toast.LENGTH_SHORT).show();
                    break;
            }
        }//fin del onPostExecute

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * If a task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so no next
         * step starts and nothing here closes the loading dialog.
         */
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }//fin de la clase hija



}//fin de la clase principal ReporteVentas
