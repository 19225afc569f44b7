/*
 * Shows the sales accounts (folios) of the database passed in the "basedatos" extra, and lets the
 * user search them, cancel one, or open its ticket as a PDF. Every server call goes through
 * ObtenerWebService, whose second argument picks the request: "1" loads the list, "3" searches,
 * "2" cancels by deleting each product line, "11" and "12" fetch the sale lines and totals, and
 * "13" loads company data. Background work fills the activity's shared lists and sets aux, and
 * onPostExecute then updates the RecyclerView, starts the next request or builds the ticket.
 * onNoteClick must run first to set cuenta and fechaticket, which the cancel, detail and ticket
 * code read.
 */
package com.selnebex.adminposempresarial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.Adptadorticket;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosticket;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.pdf.BaseFont;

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
import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the row-click listener for Adptadorticket, so a tap on a list row reaches onNoteClick
 * with that row's position.
 */
public class Cancelaciones extends AppCompatActivity implements Adptadorticket.OnNoteListener {
    private RecyclerView lista;
    private Button btnhome,btnb;
    private Activity activity;
    /**
     * idArray and fechaCuentas hold the folio and date of each row in list order. onNoteClick
     * indexes both with the adapter position, so they must stay aligned with lisadatos.
     */
    private final ArrayList<String> idArray = new ArrayList<>();
    /**
     * productoArray and cantidadArray are filled in parallel by the cancel lookup, and entry i of
     * each forms one delete request.
     */
    private final ArrayList<String> productoArray = new ArrayList<>();
    private final ArrayList<String> fechaCuentas = new ArrayList<>();
    private final ArrayList<String> cantidadArray = new ArrayList<>();
    private final String IP ="https://www.servidor-pos.example/wbsEmpresarial";
    private final String GET_Ventas=IP+"/Ventas_ticket.php";
    private final String GET_CUENTAS=IP+"/select_cuentas.php";
    private final String POST_BUSCAR_TICKET =IP+"/buscar_ticket.php";
    /**
     * cuenta and fechaticket are set by onNoteClick and read by the cancel, detail and ticket
     * code. basedatos comes from the launching intent and is sent with the list, search, detail
     * and company requests.
     */
    private String cuenta,fechaticket,basedatos;
    private EditText txtbuscar;
    private TextView titulo;
    private Adptadorticket adapterti;
    /**
     * The list the adapter shows. It is only replaced on the UI thread in onPostExecute, from a
     * list built in the background.
     */
    private final ArrayList<datosticket> lisadatos = new ArrayList<>();
    /**
     * Holds five strings per company row in the order RFC, RazonSocial, Representante, Telefono,
     * Domicilio. The ticket reads indices 0 to 4, so only the first company is printed.
     */
    private final ArrayList<String> empresa = new ArrayList<>();
    private ArrayList<String> nombreArray = new ArrayList<>();
    /**
     * ventas holds sale lines as triplets of quantity, description and truncated amount. prueba
     * holds eight values per totals row, and the ticket reads index 0 total, 2 discount, 3 IVA, 4
     * IEPS, 5 subtotal and 6 user.
     */
    private ArrayList<String> ventas,prueba;
    /**
     * When true, the next click on the search button opens the search field; when false, that
     * click runs the search.
     */
    private Boolean Clic = true;
    /**
     * Text of the last "Mensaje" returned by the cancel lookup, shown as a toast once a delete
     * returns 200.
     */
    private String mensaje = "";
    private ObtenerWebService hiloconexion;
    /**
     * True selects the 80mm ticket layout and the wider PDF page; false selects the 56mm one.
     */
    private boolean auxformatoticket;
    private SwipeRefreshLayout swipe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancelaciones);

        activity=this;
        // The launching intent must carry a "basedatos" extra. Its value is appended to the list,
        // detail and company URLs and sent in the search body.
        basedatos=getIntent().getExtras().getString("basedatos");

        lista = findViewById(R.id.folios);
        btnhome = findViewById(R.id.btnhomecancelar);
        btnb= findViewById(R.id.btnback);
        Button btnbuscar = findViewById(R.id.btnsearch);
        txtbuscar = findViewById(R.id.txtFind);
        titulo=findViewById(R.id.tv_Titulo2);

        // The ticket format flag is read only once here, so a change to that setting applies the
        // next time the activity opens.
        SharedPreferences preferencias = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        auxformatoticket = preferencias.getBoolean("BanderaFormatoTicket",false);

        // A one-column grid, which lays the folios out as a single vertical list.
        lista.setLayoutManager(new GridLayoutManager(activity,1));

        // A pull-to-refresh reloads the list without the progress dialog. The case 1 and default
        // branches of onPostExecute stop the spinner.
        swipe = findViewById(R.id.refresh);
        //Al hacer el gesto para refrescar, cargará el hilo de obtener cuentas.
        swipe.setOnRefreshListener(() ->  new ObtenerWebService().execute(GET_CUENTAS + "?basedatos=" + basedatos,"1"));

        // The dialog stays up until onPostExecute of this list request reaches a branch that
        // dismisses it, including the default branch on failure.
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute(GET_CUENTAS+"?basedatos="+basedatos,"1");

        btnhome.setOnClickListener(view -> {
            finish();
        });

        // The first click swaps the title and home button for the search field and back button.
        // The next click, with text entered, runs the search.
        btnbuscar.setOnClickListener(view -> {
            if(Clic) {
                titulo.setVisibility(View.GONE);
                btnhome.setVisibility(View.GONE);
                txtbuscar.setVisibility(View.VISIBLE);
                btnb.setVisibility(View.VISIBLE);
                Clic = false;
            }else{
                if (txtbuscar.length() == 0) {
                    Snackbar.make(view, "*Los campos no pueden estar vacíos", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    txtbuscar.requestFocus();
                } else {
                    // The search request appends to idArray and fechaCuentas without clearing
                    // them, so they and the shown list are emptied here first.
                    // notifyDataSetChanged tells the RecyclerView that its backing list is now
                    // empty.
                    idArray.clear();
                    fechaCuentas.clear();
                    lisadatos.clear();
                    if (lista.getAdapter() != null) lista.getAdapter().notifyDataSetChanged();
                    hiloconexion = new ObtenerWebService();
                    // The arguments are the URL, request code "3", the database name and the typed
                    // folio, which becomes the Cuenta field of the JSON body.
                    hiloconexion.execute(POST_BUSCAR_TICKET, "3", basedatos, txtbuscar.getText().toString());
                    Clic = true;
                }
            }
        });

        // Closes search mode and restores the title bar without reloading, so the list keeps
        // showing the last search result.
        btnb.setOnClickListener(view -> {
            txtbuscar.setText("");
            titulo.setVisibility(View.VISIBLE);
            btnhome.setVisibility(View.VISIBLE);
            txtbuscar.setVisibility(View.GONE);
            btnb.setVisibility(View.GONE);
            Clic = true;
        });

        // Loads the company data for the ticket header. Under AsyncTask's default serial executor
        // this runs after the list request started above.
        new ObtenerWebService().execute("https://www.servidor-pos.example/wbsEmpresarial/datos_empresas.php?basedatos="+basedatos,"13");
    }

    /**
     * Builds the adapter over lisadatos itself, so later changes to that list appear once the
     * adapter is bound. It is called from the background thread of the list request.
     */
    public void cargar(){
        adapterti = new Adptadorticket(activity, lisadatos, this);
    }

    /**
     * Truncates after the second digit past the dot, without rounding. With no dot (index -1) the
     * value is returned unchanged. For "7.5" the dot is at 1, the end is min(3, 4) = 3, and "7.5"
     * stays whole.
     */
    private String recortarDecimales(String valor, int indiceDelPunto) {
        if (indiceDelPunto < 0) {
            return valor;
        }
        return valor.substring(0, Math.min(valor.length(), indiceDelPunto + 3));
    }

    /**
     * Starts the cancel flow for the folio in cuenta, taken from the last onNoteClick. The dialog
     * is dismissed by the reload that follows a successful delete, or by the default branch on
     * failure.
     */
    public void eliminarCuenta(){
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute("https://www.servidor-pos.example/wbsEmpresarial/Buscar_DatosCancelados.php","2",cuenta);
    }

    /**
     * Records the tapped row's folio and date before showing the menu, because the cancel and
     * details paths read cuenta after this method returns, and the ticket reads fechaticket.
     */
    @Override
    public void onNoteClick(int position, View view) {
        cuenta=idArray.get(position);
        fechaticket=fechaCuentas.get(position);
        PopupMenu menu = new PopupMenu(this, view);
        menu.getMenuInflater().inflate(R.menu.menu_cancelaciones,menu.getMenu());
        menu.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.Cancelar_menu) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    // The sale is cancelled only after the user confirms with SI; NO closes the
                    // dialog and leaves the sale untouched.
                    builder.setMessage("¿Seguro que desea cancelar la venta?")
                            .setCancelable(false)
                            .setPositiveButton("SI", (dialogInterface, i) -> eliminarCuenta())
                            .setNegativeButton("NO", (dialogInterface, i) -> dialogInterface.cancel());
                    AlertDialog alert = builder.create();
                    alert.setTitle("ALERTA");
                    alert.show();
                    return true;
                } else if (item.getItemId() == R.id.Detalles_menu) {
                    // Starts the detail chain: request 11 fetches the sale lines, its
                    // onPostExecute starts request 12 for the totals, and that result builds the
                    // PDF.
                    new ObtenerWebService().execute(GET_Ventas + "?Folio=" + cuenta + "&basedatos=" + basedatos, "11");
                    return true;
                }
                return false;
        });
        menu.show();
    }

    /**
     * Builds the ticket as plain text from empresa, cuenta, fechaticket, ventas and prueba, so it
     * must run only after requests 11 and 12 have filled ventas and prueba. Both branches have the
     * same structure and differ only in separator width, column header and the product formatter
     * for 56mm or 80mm paper.
     */
    private String GenerarTicket3() {

        String ticket;

        if (!auxformatoticket) {

            SharedPreferences preferenciasImporte = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
            // With the default of true, the Subtotal, IVA and IEPS lines are left out. Only a
            // stored false adds them.
            boolean aux = preferenciasImporte.getBoolean("boleanoIva",true);

            NumberFormat numberFormat;
            // Uses the device locale with at least two decimals, so 1234.5 prints as 1,234.50 in
            // an English locale.
            numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setMinimumFractionDigits(2);

            String rfc = "", empre = "", represen = "", telefono = "", direc = "", e = "\n", fecha = "Fecha: ", folionumero = "Folio: ";
            String desc = "-----------------------------";
            String titulos = "Cant.   Descripcion     Precio";
            String elementosventas = "";

            //Establecer TICKET
            if (!empresa.isEmpty()) {
                // Empty company fields are skipped. An empty RFC still leaves a blank first line,
                // and so does an empty company list.
                if (!empresa.get(0).isEmpty()) {
                    rfc = "\nRFC: " + empresa.get(0) + e;
                } else {
                    rfc = e;
                }
                if (!empresa.get(1).isEmpty()) {
                    empre = "Empresa: " + empresa.get(1) + e;
                }
                if (!empresa.get(2).isEmpty()) {
                    // Only the representative's name has Ñ replaced by N.
                    represen = "Representante: " + empresa.get(2).replace("Ñ", "N") + e;
                }
                if (!empresa.get(3).isEmpty()) {
                    telefono = "Telefono: " + empresa.get(3) + e;
                }
                if (!empresa.get(4).isEmpty()) {
                    direc = "Direccion: " + empresa.get(4) + e;
                }
            } else {
                rfc = e;
            }
            folionumero = folionumero + cuenta + e;
            fecha = fecha + fechaticket + e;
            desc = desc + e;
            titulos = titulos + e;

            //VENTAS
            PrinterDriverSingleton pd_obj = PrinterDriverSingleton.getInstance(activity);
            // Adds the formatted product lines from the ventas triplets, then a separator under
            // them.
            elementosventas = pd_obj.formatoTicketProductos56mm(ventas);
            elementosventas+=desc;

            String Subtotal = "";
            String IVA = "";
            String Ieps = "";

            if(!aux) {
                // These read only the first totals row of prueba. Double.parseDouble throws
                // NumberFormatException if one of these fields is not numeric.
                Subtotal = "Subtotal: " + numberFormat.format(Double.parseDouble(prueba.get(5))) + e;
                IVA = "IVA: " + numberFormat.format(Double.parseDouble(prueba.get(3))) + e;
                Ieps = "IEPS: " + numberFormat.format(Double.parseDouble(prueba.get(4))) + e;
            }
            String Descuento = "Descuento: " + numberFormat.format(Double.parseDouble(prueba.get(2))) + e;
            String Total = "Total: " + numberFormat.format(Double.parseDouble(prueba.get(0))) + e;
            String Atendio = "Atendido por: " + prueba.get(6) + e;

            // The ticket ends in three newlines and a space, which CrearTiketPDF removes with trim
            // before it counts lines.
            ticket = rfc + empre + represen + telefono + direc + folionumero + fecha + desc + titulos + elementosventas + Subtotal + IVA + Ieps + Descuento + Total + Atendio + e + e + e + " ";

            System.out.println(ticket);
        } else {
            SharedPreferences preferenciasImporte = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
            boolean aux = preferenciasImporte.getBoolean("boleanoIva",true);

            NumberFormat numberFormat;
            numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setMinimumFractionDigits(2);

            String rfc = "", empre = "", represen = "", telefono = "", direc = "", e = "\n", fecha = "Fecha: ", folionumero = "Folio: ";
            // 48 dashes for the 80mm layout, against 29 in the 56mm one.
            String desc = "------------------------------------------------";
            String titulos;
            String elementosventas = "";

            //Establecer TICKET
            if (!empresa.isEmpty()) {
                if (!empresa.get(0).isEmpty()) {
                    rfc = "\nRFC: " + empresa.get(0) + e;
                } else {
                    rfc = e;
                }
                if (!empresa.get(1).isEmpty()) {
                    empre = "Empresa: " + empresa.get(1) + e;
                }
                if (!empresa.get(2).isEmpty()) {
                    represen = "Representante: " + empresa.get(2).replace("Ñ", "N") + e;
                }
                if (!empresa.get(3).isEmpty()) {
                    telefono = "Telefono: " + empresa.get(3) + e;
                }
                if (!empresa.get(4).isEmpty()) {
                    direc = "Direccion: " + empresa.get(4) + e;
                }
            } else {
                rfc = e;
            }
            folionumero = folionumero + cuenta + e;
            fecha = fecha + fechaticket + e;
            desc = desc + e;
            // Pads the columns to 8, 24 and 12 characters, the last right-aligned. With the two
            // separating spaces, the header is 46 characters wide.
            titulos = String.format("%-8s %-24s %12s","Cant.","Descripcion", "Precio") + e;

            //VENTAS
            PrinterDriverSingleton pd_obj = PrinterDriverSingleton.getInstance(activity);
            elementosventas = pd_obj.formatoTicketProductos80mm(ventas);
            elementosventas+=desc;

            String Subtotal = "";
            String IVA = "";
            String Ieps = "";

            if(!aux) {
                Subtotal = "Subtotal: " + numberFormat.format(Double.parseDouble(prueba.get(5))) + e;
                IVA = "IVA: " + numberFormat.format(Double.parseDouble(prueba.get(3))) + e;
                Ieps = "IEPS: " + numberFormat.format(Double.parseDouble(prueba.get(4))) + e;
            }
            String Descuento = "Descuento: " + numberFormat.format(Double.parseDouble(prueba.get(2))) + e;
            String Total = "Total: " + numberFormat.format(Double.parseDouble(prueba.get(0))) + e;
            String Atendio = "Atendido por: " + prueba.get(6) + e;

            ticket = rfc + empre + represen + telefono + direc + folionumero + fecha + desc + titulos + elementosventas + Subtotal + IVA + Ieps + Descuento + Total + Atendio + e + e + e + " ";

        }

        Log.d("LOG", ticket);
        return ticket;
    }

    /**
     * Writes the ticket text to a PDF named Ticket_ plus cuenta, then opens it. Page width is 80
     * or 110 times 4, and height is line count times 21.7895, plus 223 when a logo is set. For 30
     * lines on the 56mm layout that gives 320 by 653.685, or 876.685 with a logo.
     */
    private void CrearTiketPDF(String texto) {

        int fontsize = 12;
        PlantillaPDF pdf = new PlantillaPDF(activity,"Tickets Venta");
        pdf.setNombrePDF("Ticket_"+ cuenta +".pdf");
        // Trimming first keeps leading and trailing blank lines out of the line count, and so out
        // of the page height.
        texto= texto.trim();
        String[] aux;

        aux=texto.split("\n");

        Integer ancho=(auxformatoticket)?110:80;
        float temp=21.7895f;

        //Ajustamos el tamaño del documento PDF
        ancho=ancho*4;
        float alto=aux.length*temp;
        if(PrinterDriverSingleton.getInstance(activity).getLogo()!=null) {
            alto += 223;
        }
        pdf.openDocumentTicket(ancho,alto);
        // The company name comes from empresa, filled by the "13" request; it is empty when that
        // request returned nothing.
        pdf.addMetaData("Ticket_"+ cuenta, "Ticketcliente", empresa.size() > 1 ? empresa.get(1) : "");
        BaseFont bf;
        try {
            // Courier is monospaced, so the padded columns of the text line up in the PDF. A font
            // failure is rethrown as an unchecked RuntimeException.
            bf = BaseFont.createFont("Courier", "Cp1250",false);
        } catch (DocumentException | IOException e) {
            throw new RuntimeException(e);
        }
        Font fontheader = new Font(bf, fontsize);
        // The logo goes above the text, which is why 223 was added to the height.
        if(PrinterDriverSingleton.getInstance(activity).getLogo()!=null) {
            pdf.addImagen(PrinterDriverSingleton.getInstance(activity).getLogo());
        }
        pdf.addParagraphTicket(texto,fontheader);
        pdf.getNombreCompletoPDF();
        // The document is closed before viewPDF opens it.
        pdf.closeDocument();
        System.gc();
        pdf.viewPDF();
    }

    /**
     * Runs one server request on a background thread, chosen by strings[1], with strings[0] as the
     * URL. doInBackground writes its results to the activity's fields and to aux, and
     * onPostExecute acts on aux on the UI thread. An AsyncTask runs only once, so each request
     * uses a new instance.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * aux chooses the onPostExecute branch and stays 0 when a request fails. opcc is 2 while
         * the cancel flow is working and becomes 500 once any of its requests throws.
         */
        int aux = 0, opcc = 2;
        ArrayAdapter<String> cuentas_adap;
        /**
         * Rows built in the background by the list and search requests, copied into lisadatos on
         * the UI thread.
         */
        ArrayList<datosticket> nuevos;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Always returns null. The outcome travels through aux and the shared fields.
         */
        @Override
        protected String doInBackground(String... strings) {
            String cadena = strings[0];
            // Request 1 is a GET of all folios, parsed from the "Folio" array.
            if (strings[1].equals("1")) {
                URL url = null;

                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    result.setLength(0);

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line = "";

                        while ((line = bufferedReader.readLine()) != null)
                            result.append(line);
                        bufferedReader.close();

                        JSONObject jsonObject = new JSONObject(result.toString());
                        JSONArray jsonArray = jsonObject.getJSONArray("Folio");
                        String fecha = "";
                        nuevos = new ArrayList<>();
                        // The lists are cleared only after a 200 response, so a failed refresh
                        // keeps the earlier rows and positions.
                        idArray.clear();
                        fechaCuentas.clear();
                        nombreArray.clear();

                        for (int i = 0; i < jsonArray.length(); i++) {

                            jsonObject = jsonArray.getJSONObject(i);
                            if (jsonObject.isNull("Fecha")) {
                                fecha = "";
                            } else {
                                // Keeps only the text before the first dot of the "date" field. A
                                // null Fecha gives an empty date.
                                fecha = jsonObject.getJSONObject("Fecha").getString("date");
                                String[] array = fecha.split("\\.");
                                fecha = array[0];
                            }
                            fechaCuentas.add(fecha);
                            idArray.add(jsonObject.optString("Cuenta"));
                            nuevos.add(new datosticket(fecha, jsonObject.optString("Cuenta")));
                            nombreArray.add("Folio: " + jsonObject.optString("Cuenta") + " Fecha: " + fecha);

                        }

                        // aux is set to 1 only after the whole array has been parsed.
                        cargar();
                        aux = 1;
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();

                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
            } else if (strings[1].equals("2")) {

                // Request 2 is the cancel. It POSTs {"Cuenta": strings[2]} to look up the sale's
                // product lines, then sends one delete per line.
                URL url = null;
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject jsonParam = new JSONObject();

                    jsonParam.put("Cuenta", strings[2]);
                    // Cleared before the lookup, so a non-200 answer leaves no lines to delete and
                    // aux stays 0.
                    productoArray.clear();
                    cantidadArray.clear();
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();
                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    result.setLength(0);
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line = "";
                        while ((line = bufferedReader.readLine()) != null)
                            result.append(line);
                        bufferedReader.close();

                        JSONObject jsonObject = new JSONObject(result.toString());
                        JSONArray jsonArray = jsonObject.getJSONArray("Cuenta");
                        productoArray.clear();
                        cantidadArray.clear();
                        mensaje = "";

                        for (int i = 0; i < jsonArray.length(); i++) {
                            productoArray.add(jsonArray.getJSONObject(i).optString("Producto"));
                            cantidadArray.add(jsonArray.getJSONObject(i).optString("Cantidad"));
                            // Only the last row's Mensaje survives the loop, and it is the text
                            // shown after the deletes.
                            mensaje = jsonArray.getJSONObject(i).optString("Mensaje");
                        }
                    }

                } catch (JSONException | IOException e) {
                    opcc = 500;
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                // opcc becomes 500 when the lookup throws, and that skips every delete.
                // Otherwise each product line is removed with its own POST carrying Cuenta,
                // Cantidad and Producto.
                if (opcc == 2) {
                    for (int i = 0; i < productoArray.size(); i++) {
                        try {
                            url = new URL("https://www.servidor-pos.example/wbsEmpresarial/BorrarRenglon.php");
                            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                            urlConnection.setDoInput(true);
                            urlConnection.setDoOutput(true);
                            urlConnection.setUseCaches(false);
                            urlConnection.setRequestProperty("Content-Type", "application/json");
                            urlConnection.setRequestProperty("Accept", "application/json");
                            urlConnection.connect();
                            JSONObject jsonParam = new JSONObject();
                            jsonParam.put("Cuenta", cuenta);
                            // Cantidad and Producto come from the same index i, since both lists
                            // are filled together from the same lookup row.
                            jsonParam.put("Cantidad", cantidadArray.get(i));
                            jsonParam.put("Producto", productoArray.get(i));
                            OutputStream os = urlConnection.getOutputStream();
                            BufferedWriter writer = new BufferedWriter(
                                    new OutputStreamWriter(os, StandardCharsets.UTF_8));
                            writer.write(jsonParam.toString());
                            writer.flush();
                            writer.close();
                            int statusCode = urlConnection.getResponseCode();

                            if (statusCode == HttpURLConnection.HTTP_OK) {
                                BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                                String line = "";

                                // The body is only drained; success is judged from the 200 status
                                // alone. aux becomes 2 when a delete returns 200, and is reset to 0
                                // if any delete throws.
                                while ((line = bufferedReader.readLine()) != null) {

                                }
                                bufferedReader.close();

                                aux = 2;

                            }

                        } catch (JSONException | IOException e) {
                            opcc = 500;
                            e.printStackTrace();
                        } finally {
                            if (urlConnection != null) urlConnection.disconnect();
                        }
                    }
                    // A failed delete resets aux to 0 even if earlier deletes returned 200. The
                    // list is then not reloaded, and the default branch only dismisses the dialog
                    // and spinner.
                    if (opcc == 500) aux = 0;
                }
            } else if (strings[1].equals("3")) {
                // Request 3 is the search. It POSTs BaseDatos and Cuenta and reads the matches
                // from the "insertar" array.
                URL url = null;
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("BaseDatos", strings[2]);
                    jsonParam.put("Cuenta", strings[3]);
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));

                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    result.setLength(0);

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line = "";

                        while ((line = bufferedReader.readLine()) != null)
                            result.append(line);
                        bufferedReader.close();

                        JSONObject jsonObject = new JSONObject(result.toString());
                        JSONArray jsonArray = jsonObject.getJSONArray("insertar");
                        String fecha = "";
                        nombreArray = new ArrayList<>();
                        nuevos = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            if (jsonObject.isNull("Fecha")) {
                                fecha = "";
                            } else {
                                fecha = jsonObject.getJSONObject("Fecha").getString("date");
                                String[] divi = fecha.split("\\.");
                                fecha = divi[0];
                            }
                            // Appends rather than replaces, because the search button cleared both
                            // lists before starting this request.
                            fechaCuentas.add(fecha);
                            idArray.add(jsonObject.optString("Cuenta"));
                            nuevos.add(new datosticket(fecha, jsonObject.optString("Cuenta")));
                            nombreArray.add("Folio: " + jsonObject.optString("Cuenta") + " Fecha: " + fecha);

                        }

                        cuentas_adap = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, nombreArray); //formato en el que muestra los datos del arreglo
                        aux = 5;

                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();

                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }

            } else if (strings[1].equals("11")) {
                // Request 11 GETs the sale lines for folio cuenta. Each line adds Cantidad,
                // Descripcion and the truncated Importe to ventas, three entries per line.
                URL url = null;
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    result.setLength(0);

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line = "";
                        while ((line = bufferedReader.readLine()) != null)
                            result.append(line);
                        bufferedReader.close();

                        JSONObject jsonObject = new JSONObject(result.toString());
                        JSONArray jsonArray = jsonObject.getJSONArray("Cuenta");
                        ventas = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {

                            // getString throws when a field is missing, so one incomplete line
                            // fails the whole request, aux stays 0 and no ticket is produced.
                            ventas.add(jsonArray.getJSONObject(i).getString("Cantidad"));
                            ventas.add(jsonArray.getJSONObject(i).getString("Descripcion"));
                            String cadenaImporte = jsonArray.getJSONObject(i).getString("Importe");
                            int indiceDelPunto = cadenaImporte.indexOf(".");
                            cadenaImporte = recortarDecimales(cadenaImporte, indiceDelPunto);
                            ventas.add(cadenaImporte);

                        }
                        aux = 11;
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
            } else if (strings[1].equals("12")) {
                // Request 12 GETs the sale totals from the "Importe" array into prueba, eight
                // values per row in the order Importe, Descripcion, Descuento, IVA, IEPS,
                // Subtotal, Usuario, Pagado.
                URL url = null;
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    result.setLength(0);

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line = "";
                        while ((line = bufferedReader.readLine()) != null)
                            result.append(line);
                        bufferedReader.close();

                        JSONObject jsonObject = new JSONObject(result.toString());
                        JSONArray jsonArray = jsonObject.getJSONArray("Importe");
                        prueba = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {

                            String cadenaprueba = jsonArray.getJSONObject(i).getString("Importe");
                            // Cuts the amount to two decimals without rounding, e.g. "123.4567"
                            // becomes "123.45". A value without a dot, or with a shorter tail, is
                            // kept whole.
                            int indiceDelPunto = cadenaprueba.indexOf(".");
                            cadenaprueba = recortarDecimales(cadenaprueba, indiceDelPunto);
                            prueba.add(cadenaprueba);
                            prueba.add(jsonArray.getJSONObject(i).getString("Descripcion"));
                            cadenaprueba = jsonArray.getJSONObject(i).getString("Descuento");
                            indiceDelPunto = cadenaprueba.indexOf(".");
                            cadenaprueba = recortarDecimales(cadenaprueba, indiceDelPunto);
                            prueba.add(cadenaprueba);
                            cadenaprueba = jsonArray.getJSONObject(i).getString("IVA");
                            indiceDelPunto = cadenaprueba.indexOf(".");
                            cadenaprueba = recortarDecimales(cadenaprueba, indiceDelPunto);
                            prueba.add(cadenaprueba);
                            cadenaprueba = jsonArray.getJSONObject(i).getString("IEPS");
                            indiceDelPunto = cadenaprueba.indexOf(".");
                            cadenaprueba = recortarDecimales(cadenaprueba, indiceDelPunto);
                            prueba.add(cadenaprueba);
                            cadenaprueba = jsonArray.getJSONObject(i).getString("Subtotal");
                            indiceDelPunto = cadenaprueba.indexOf(".");
                            cadenaprueba = recortarDecimales(cadenaprueba, indiceDelPunto);
                            prueba.add(cadenaprueba);
                            prueba.add(jsonArray.getJSONObject(i).getString("Usuario"));
                            prueba.add(jsonArray.getJSONObject(i).getString("Pagado"));
                        }
                        aux = 12;
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }

            } else if (strings[1].equals("13")) {

                // Request 13 GETs the company records, each of which appends five strings to
                // empresa.
                URL url = null;

                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    result.setLength(0);
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line = "";
                        while ((line = bufferedReader.readLine()) != null)
                            result.append(line);
                        bufferedReader.close();

                        JSONObject jsonObject = new JSONObject(result.toString());
                        JSONArray jsonArray = jsonObject.getJSONArray("Empresa");
                        // Cleared only after a 200, so a failure keeps any company data loaded
                        // before.
                        empresa.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            empresa.add(jsonArray.getJSONObject(i).getString("RFC"));
                            empresa.add(jsonArray.getJSONObject(i).getString("RazonSocial"));
                            empresa.add(jsonArray.getJSONObject(i).getString("Representante"));
                            empresa.add(jsonArray.getJSONObject(i).getString("Telefono"));
                            empresa.add(jsonArray.getJSONObject(i).getString("Domicilio"));
                        }

                        // Reports aux 1, so this request ends in the list branch of onPostExecute.
                        // nuevos is null here, so lisadatos is left unchanged.
                        aux = 1;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {

            // Runs on the UI thread, so all view changes and the refill of lisadatos happen here.
            switch (aux) {
                case 1:
                    // nuevos is null after request 13, which also reports aux 1. In that case only
                    // the adapter is rebound and the dialog and spinner are cleared.
                    if (nuevos != null) {
                        lisadatos.clear();
                        lisadatos.addAll(nuevos);
                    }
                    lista.setAdapter(adapterti);
                    DialogUtils.dismissProgressDialog(activity);
                    swipe.setRefreshing(false);
                    break;
                case 2: {
                    Toast.makeText(activity, mensaje, Toast.LENGTH_SHORT).show();
                    // Reloads the list after the deletes. Its case 1 branch dismisses the dialog
                    // opened by eliminarCuenta.
                    new ObtenerWebService().execute(GET_CUENTAS+"?basedatos="+basedatos,"1");
                    break;
                }
                case 3:
                    Toast.makeText(activity, "No se puede mostrar el ticket", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    // adapterti was built in cargar() over the same lisadatos instance, refilled
                    // here with the search results, so rebinding it shows them.
                    lisadatos.clear();
                    lisadatos.addAll(nuevos);
                    lista.setAdapter(adapterti);
                    break;
                case 11: {
                    // Starts request 12 only after the lines have arrived, so ventas is filled by
                    // the time the totals complete and the ticket is built.
                    new ObtenerWebService().execute(IP+"/Ventas_ticket_prueba.php?Folio="+cuenta+"&basedatos="+basedatos,"12");
                    break;
                }
                case 12: {
                    DialogUtils.dismissProgressDialog(activity);
                    // Both ventas and prueba are filled at this point, and GenerarTicket3 needs
                    // both.
                    CrearTiketPDF(GenerarTicket3());
                    break;
                }
                case 13:
                    DialogUtils.dismissProgressDialog(activity);
                    break;
                // Reached when a request failed or returned non-200, leaving aux at 0. It clears
                // both the dialog and the refresh spinner.
                default:
                    DialogUtils.dismissProgressDialog(activity);
                    swipe.setRefreshing(false);
                    break;
            }
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }
}
