/*
 * A non-cancelable dialog fragment that opens or closes the cash register (caja) against a remote
 * service and, after closing, can print a cash-count summary ticket. The argument opc picks the
 * mode: 1 sends an opening amount, and 2 first checks the printer on a background thread and then
 * sends a close request. Both requests run through the inner AsyncTask. On a successful close, the
 * dialog's buttons change to a print prompt and then a reprint/exit screen. Printing fetches a
 * sales summary over Volley into the report fields, formats it with the centring and wrapping
 * helpers, and sends it to the shared printer driver.
 */
package com.selnebex.adminposempresarial.Dialogo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.PrinterDriver;
import com.selnebex.adminposempresarial.PrinterDriverSingleton;
import com.selnebex.adminposempresarial.R;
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
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.selnebex.adminposempresarial.Utils.Herramientas.StringFormatterNumber;
import static com.selnebex.adminposempresarial.Utils.Herramientas.StringParseToDouble;

public class Caja extends DialogFragment {
    /**
     * Mode read from the fragment arguments: 1 opens the register and 2 closes it. With no
     * arguments it stays 0, and the accept button then does nothing.
     */
    private int opc;
    private EditText monto;
    private Button aceptar;
    private Button reimprimir;
    private Button cancelar;
    private Button si;
    private Button no;
    private TextView mensaje;
    /**
     * Holds the most recently started request task. Every accept click creates a new task, because
     * an AsyncTask can be executed only once.
     */
    private ObtenerWebService hiloconexion;
    private final String IP = "https://www.posadmin.example/wbsEmpresarial";
    /**
     * Opening and closing endpoints, built by string concatenation onto the base address.
     */
    private final String Abrir_Caja= IP+"/Abrir_Caja.php";
    private final String Cerrar_Caja=IP+"/Cerrar_Caja.php";
    /**
     * Report values from here to No_Identificaco are filled as strings by
     * Obtener_ReporteVentas_Resumen and read by ticketResumen to build the printed summary.
     */
    private String Inicio;
    private String Cierre;
    private String FondoInicial;
    private String Retiros;
    private String Efectivo;
    private String Tarjetas;
    private String Fondos_Agregados;
    private String Tarjeta_Debito;
    private String Transferencia;
    private String Cheques;
    private String No_Identificaco;
    private Activity activity;
    /**
     * Static, so it is shared by every instance, and each onCreateDialog reloads it from
     * preferences. When true, closing sends an amount of "0" with the amount field hidden, and the
     * ticket leaves out the user-declared cash line.
     */
    public static boolean montodeclaradocaja;
    /**
     * Selects the ticket width used by the text helpers: 48 columns when true and 29 when false.
     */
    private boolean auxformatoticket;
    private String usuario;
    private String basedatos;
    /**
     * Set to true as soon as a summary report request is started. From then on, the cancel/exit
     * buttons both dismiss the dialog and finish the activity, whatever the mode.
     */
    private boolean cerrar_caja=false;
    /**
     * Written only with the result of the printer check started when closing.
     */
    private boolean isPrinterConnected;


    @androidx.annotation.NonNull
    @Override
    public Dialog onCreateDialog(@androidx.annotation.Nullable Bundle savedInstanceState ) {
        // The activity is kept in a field because the button listeners, the request task and the
        // printer thread all use it later.
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        View view =activity.getLayoutInflater().inflate(R.layout.caja,null);
        // User and database names come from the hosting activity's intent extras, not from the
        // fragment arguments. They are reused for every request this dialog sends.
        usuario=activity.getIntent().getExtras().getString("usuario");
        basedatos=activity.getIntent().getExtras().getString("basedatos");
        reimprimir = view.findViewById(R.id.btn_reimprimir);
        TextView tvTitulo =view.findViewById(R.id.tv_title_caja);
        monto = view.findViewById(R.id.et_monto);
        aceptar = view.findViewById(R.id.btn_confirmar_caja);
        cancelar = view.findViewById(R.id.btn_cancelar);
        si = view.findViewById(R.id.btn_si);
        no = view.findViewById(R.id.btn_no);
        mensaje = view.findViewById(R.id.mensaje);
        if(getArguments()!=null) {
            tvTitulo.setText(getArguments().getString("titulo"));
            opc = getArguments().getInt("opc");
        }

        // Both flags come from the "usuarioPreferencias" file and default to false when absent.
        SharedPreferences preferences= activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        montodeclaradocaja=preferences.getBoolean("PedirMontoDeclaradoCaja",false);
        auxformatoticket = preferences.getBoolean("BanderaFormatoTicket", false);

        // In opening mode, cancelling also finishes the activity. In closing mode it only
        // dismisses the dialog, unless a report request has already begun.
        cancelar.setOnClickListener(v -> {
            if(cerrar_caja){
                getDialog().dismiss();
                activity.finish();
            }
            else if(opc==1) {
                getDialog().dismiss();
                activity.finish();
            } else if (opc==2){
                getDialog().dismiss();
            }
        });
        aceptar.setOnClickListener(v -> {
            // The open request passes selector "2", caja "0", the typed amount as the fund, and
            // the database name. The typed amount is not validated here.
            if (opc==1){
                System.out.println("datos: usuario: " + usuario + " fondo: " + monto.getText().toString());
                hiloconexion = new ObtenerWebService();
                hiloconexion.execute(Abrir_Caja,String.valueOf(2), usuario,"0",monto.getText().toString(),basedatos);

            } else if (opc==2) {
                // When no declared amount is required, the typed amount must be non-empty and not
                // exactly "0". A value such as "0.00" therefore passes this check.
                if(!montodeclaradocaja) {
                    if (!monto.getText().toString().equals("0") && !monto.getText().toString().isEmpty()) {
                        // The close request is held back until the printer check has reported a
                        // connection, so the summary can be printed afterwards.
                        if(!isPrinterConnected)
                            Toast.makeText(activity,"Espere conexión de la impresora ",Toast.LENGTH_SHORT).show();
                        else {
                            hiloconexion = new ObtenerWebService();
                            // The close request carries five arguments and no database name. The
                            // selector "3" branch never reads a sixth one.
                            hiloconexion.execute(Cerrar_Caja, String.valueOf(3), usuario, "0", monto.getText().toString().trim());
                        }
                    } else {
                        Toast.makeText(activity, "ERROR, ingresar cantidad valida", Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    if(!isPrinterConnected)
                        Toast.makeText(activity,"Espere conexión de la impresora ",Toast.LENGTH_SHORT).show();
                    else{
                        hiloconexion = new ObtenerWebService();
                        hiloconexion.execute(Cerrar_Caja, String.valueOf(3), usuario, "0","0");
                    }

                }
            }
        });

        // The amount field is hidden only in closing mode with a declared amount configured. The
        // prompt message is hidden along with it.
        if(!montodeclaradocaja)
            monto.setVisibility(View.VISIBLE);
        else {
            if (opc==1)
                monto.setVisibility(View.VISIBLE);
            else{
                mensaje.setVisibility(View.GONE);
                monto.setVisibility(View.GONE);
            }
        }


        // The printer probe starts at once in closing mode, so accept stays blocked until the
        // background check sets isPrinterConnected.
        if (opc==2) {
            Toast.makeText(activity,"Verificando conexión de la impresora ",Toast.LENGTH_LONG).show();
            CheckisPrinterConnected();
        }

        builder.setView(view);
        return builder.create();
    }


    /**
     * The argument is ignored and false is always passed on. Together with
     * builder.setCancelable(false), closing the dialog is left to the button handlers and to the
     * task's dismiss calls.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(false);  // Evitar que el diálogo se cancele al hacer clic fuera de él.
    }

    @Override
    public void onCancel(@androidx.annotation.NonNull DialogInterface dialog) {
        super.onCancel(dialog);

    }

    /**
     * Builds the printable summary as plain text: one label line and one value line for each
     * report field, followed by the computed remaining cash and, if required, the amount the user
     * declared.
     */
    public String ticketResumen() {
        String ticket = "\n";
        double EfectivoTotal=0.0;

        // Remaining cash is initial fund plus added funds plus cash sales minus withdrawals. For
        // example, if these parse to 500, 0, 1200 and 300, the value printed is 1400.
        EfectivoTotal=StringParseToDouble(FondoInicial)+StringParseToDouble(Fondos_Agregados)+StringParseToDouble(Efectivo)-StringParseToDouble(Retiros);

        // Only the title is padded to the full line width. Labels go through the word wrapper, so
        // long labels break onto several lines.
        ticket += centrarPalabra("Corte de caja") +"\n\n";

        ticket += alinearizqPalabra("Fecha de Inicio: ") + "\n";
        ticket += Inicio + "\n\n";

        ticket += alinearizqPalabra("Fecha de Cierre: ") + "\n";
        ticket += Cierre + "\n\n";

        ticket += alinearizqPalabra("Fondo Inicial: ") + "\n";
        ticket += StringFormatterNumber(FondoInicial) + "\n\n";

        ticket += alinearizqPalabra("Ventas Totales en efectivo: ") + "\n";
        ticket += StringFormatterNumber(Efectivo) + "\n\n";

        ticket += alinearizqPalabra("Ventas Totales en tarjetas de credito: ") + "\n";
        ticket += StringFormatterNumber(Tarjetas) + "\n\n";

        ticket += alinearizqPalabra("Ventas Totales en tarjetas de debito: ") + "\n";
        ticket += StringFormatterNumber(Tarjeta_Debito) + "\n\n";

        ticket += alinearizqPalabra("Ventas Totales en transferencias: ") + "\n";
        ticket += StringFormatterNumber(Transferencia) + "\n\n";

        ticket += alinearizqPalabra("Ventas Totales en cheques: ") + "\n";
        ticket += StringFormatterNumber(Cheques) + "\n\n";

        ticket += alinearizqPalabra("Ventas Totales en otros: ") + "\n";
        ticket += StringFormatterNumber(No_Identificaco) + "\n\n";

        ticket += alinearizqPalabra("Fondo Agregado: ") + "\n";
        ticket += StringFormatterNumber(Fondos_Agregados) + "\n\n";

        ticket += alinearizqPalabra("Retiros de caja: ") + "\n";
        ticket += StringFormatterNumber(Retiros) + "\n\n";

        ticket += alinearizqPalabra("Efectivo restante en caja: ") + "\n";
        ticket += StringFormatterNumber(EfectivoTotal+"") + "\n\n";
        // The declared-amount line is printed only when the user typed an amount at closing time,
        // which is read again from the still-present input field.
        if(!montodeclaradocaja) {
            ticket += alinearizqPalabra("Efectivo restante en caja declarado por el usuario: ") + "\n";
            ticket += StringFormatterNumber(monto.getText().toString().trim()) ;
        }

        // Trailing blank lines feed paper past the last value before the ticket ends.
        ticket += "\n\n\n ";
        return ticket;
    }
    /**
     * Clears the previous report values, marks the register as closed for the exit buttons, and
     * posts the user and database to the summary endpoint. The JSON response then fills the fields
     * and is printed immediately through the shared printer driver.
     */
    private void Obtener_ReporteVentas_Resumen() {
        Inicio = null;
        Cierre = null;
        FondoInicial = null;
        Retiros = null;
        Efectivo = null;
        Tarjetas = null;
        Fondos_Agregados = null;
        Transferencia = null;
        Cheques = null;
        // Setting this before the request is sent means the exit button finishes the activity even
        // if the report later fails.
        cerrar_caja=true;
        String URL = IP + "/ReporteVentas_ResumenPOST.php";
        StringRequest stringRequest;
        stringRequest= new StringRequest(Request.Method.POST, URL,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Reporte");
                        // Each element overwrites every field, so when the "Reporte" array has
                        // several entries, the last one is the one printed.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject reporteObject = jsonArray.getJSONObject(i);
                            // Dates arrive as objects with a "date" string, of which only the
                            // first 19 characters are kept. A missing closing time shows a fixed
                            // text instead of a date.
                            Inicio = reporteObject.isNull("Inicio") ? null : reporteObject.getJSONObject("Inicio").getString("date").substring(0, 19);
                            Cierre = reporteObject.isNull("Cerro") ? "No a cerrado el corte" : reporteObject.getJSONObject("Cerro").getString("date").substring(0, 19);
                            FondoInicial = reporteObject.isNull("Fondo") ? "0" : reporteObject.getString("Fondo");
                            Retiros = reporteObject.isNull("Retiros") ? "0" : reporteObject.getString("Retiros");
                            Efectivo = reporteObject.isNull("Efectivo") ? "0" : reporteObject.getString("Efectivo");
                            Tarjetas = reporteObject.isNull("Tarjetas") ? "0" : reporteObject.getString("Tarjetas");
                            // Missing values default to "0", except added funds, which default to
                            // ".00".
                            Fondos_Agregados = reporteObject.isNull("Fondos_Agregados") ? ".00" : reporteObject.getString("Fondos_Agregados");
                            Transferencia = reporteObject.isNull("Transferencia") ? "0" : reporteObject.getString("Transferencia");
                            Cheques = reporteObject.isNull("Cheques") ? "0" : reporteObject.getString("Cheques");
                            Tarjeta_Debito = reporteObject.isNull("Tarjeta_Debito") ? "0" : reporteObject.getString("Tarjeta_Debito");
                            No_Identificaco = reporteObject.isNull("No_Identificaco") ? "0" : reporteObject.getString("No_Identificaco");
                        }
                        PrinterDriver printerDriver = PrinterDriverSingleton.getInstance(activity);
                        // Printing happens inside the response callback, after all fields are set,
                        // so ticketResumen sees a complete report.
                        printerDriver.printTicket(ticketResumen(), activity,true,false,true,true);
                    } catch (JSONException e) {
                        // A malformed response prints nothing and only shows a toast. Volley
                        // errors show the same toast through the error callback.
                        e.printStackTrace();
                        Toast.makeText(activity, "Error al obtener el corte de caja", Toast.LENGTH_SHORT).show();
                    }
                }, error -> {
            Toast.makeText(activity, "Error al obtener el corte de caja", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                params.put("Usuario",usuario);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends either the open or the close request as a JSON POST off the main thread, records the
     * server's answer in the task's own fields, and in onPostExecute updates the dialog. A
     * successful close switches the dialog to the print prompt.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        /**
         * The "Estado" of the last element in the opening response's "Producto" array. The value 1
         * means the register opened.
         */
        int estado;
        /**
         * This field hides the dialog's opc. It is set to 2 or 3 only after an HTTP 200 whose body
         * has a "Producto" array. On any other outcome it stays 0, and onPostExecute then only
         * shows the error message, if one was returned.
         */
        int opc;
        /**
         * The "Mensaje" of the last element in the closing response. Only "OK" moves on to the
         * print prompt.
         */
        String Mensaje;

        @Override
        protected String doInBackground(String... cadena) {
            // cadena[0] is the URL and cadena[1] the selector. Any selector other than 2 or 3
            // skips both branches and returns null.
            String cadena1 = cadena[0];
            HttpURLConnection urlConnection = null;

            if (Integer.parseInt(cadena[1]) == 2) {
                try {
                    URL url = new URL(cadena1);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    // Enabling output makes HttpURLConnection send a POST. The JSON body is
                    // written after connect() through the output stream.
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("usuario", cadena[2]);
                    jsonParam.put("caja", cadena[3]);
                    jsonParam.put("fondo", cadena[4]);
                    jsonParam.put("basedatos", cadena[5]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    int HttpResult = urlConnection.getResponseCode();

                    // A non-200 status leaves opc at 0 and returns "", so onPostExecute shows
                    // nothing at all.
                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        StringBuilder result = new StringBuilder();
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();

                        JSONObject jsonRootObject = new JSONObject(result.toString());
                        // Throws JSONException if the body has no "Producto" array. That is caught
                        // below and reported as a connection error.
                        JSONArray jsonArray = jsonRootObject.getJSONArray("Producto");

                        // Set only after the array is found, so a parse failure never reaches the
                        // success switch.
                        opc = 2;

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            estado = jsonObject.getInt("Estado");
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    // The finally block still runs, so the connection is released on both the
                    // error path and the normal path.
                    return "Error de conexión con el servidor";
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                return "";
            } else if (Integer.parseInt(cadena[1]) == 3) {
                try {
                    URL url = new URL(cadena1);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("usuario", cadena[2]);
                    jsonParam.put("caja", cadena[3]);
                    jsonParam.put("fondo", cadena[4]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    int HttpResult = urlConnection.getResponseCode();

                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        StringBuilder result = new StringBuilder();
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();

                        JSONObject jsonRootObject = new JSONObject(result.toString());
                        JSONArray jsonArray = jsonRootObject.getJSONArray("Producto");

                        // Marks a parsed close response. onPostExecute then checks Mensaje for
                        // "OK".
                        opc = 3;

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            Mensaje = jsonObject.getString("Mensaje");
                        }
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    return "Error de conexión con el servidor";
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                return "";
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String cadena) {
            // Both handled branches of doInBackground return an empty string unless an exception
            // was caught, in which case the returned message is shown. Otherwise the result is
            // decided by the task's opc, estado and Mensaje.
            if (!cadena.isEmpty()) {
                Toast.makeText(activity, cadena, Toast.LENGTH_SHORT).show();
            } else {
                switch (opc) {
                    case 2:
                        // Any other estado leaves the dialog open with no message, so the user can
                        // try again.
                        if (estado == 1) {
                            Toast.makeText(activity, "Caja abierta con exito", Toast.LENGTH_SHORT).show();
                            getDialog().dismiss();
                        }
                        break;
                    case 3:
                        // Comparing against the literal avoids a failure when the response array
                        // was empty and Mensaje was never set.
                        if ("OK".equals(Mensaje)) {
                            Verificacion();
                        }
                        break;
                }
            }
        }
        /**
         * Turns the dialog into its final state: only the red "SALIR" button and the reprint
         * button remain. Reprinting fetches and prints the summary again.
         */
        private void Reimprimir(){
            monto.setVisibility(View.GONE);
            mensaje.setVisibility(View.GONE);
            si.setVisibility(View.GONE);
            no.setVisibility(View.GONE);
            cancelar.setVisibility(View.VISIBLE);
            cancelar.setText("SALIR");
            reimprimir.setVisibility(View.VISIBLE);
            int colorCancelar = ContextCompat.getColor(activity, R.color.Rojo);
            cancelar.setBackgroundColor(colorCancelar);
            reimprimir.setOnClickListener(view -> {
                Toast.makeText(activity,"Reimpresión en progreso...",Toast.LENGTH_LONG).show();
                Obtener_ReporteVentas_Resumen();
            });
            // Inside the task, opc refers to the task's own field, which is 3 whenever this runs.
            // Exiting therefore depends on cerrar_caja, which is set once a report request begins.
            cancelar.setOnClickListener(v -> {
                if(cerrar_caja){
                    getDialog().dismiss();
                    activity.finish();
                }
                else if(opc==1) {
                    getDialog().dismiss();
                    activity.finish();
                } else if (opc==2){
                    getDialog().dismiss();
                }
            });

        }
        /**
         * Runs after the server confirms the close. It replaces the form with a yes/no question
         * about printing, and hides accept and cancel so the close request cannot be sent again.
         */
        public void Verificacion() {
            monto.setVisibility(View.GONE);
            mensaje.setVisibility(View.VISIBLE);
            mensaje.setText("¿Desea imprimir el corte?");
            si.setVisibility(View.VISIBLE);
            no.setVisibility(View.VISIBLE);
            aceptar.setVisibility(View.GONE);
            cancelar.setVisibility(View.GONE);

            si.setOnClickListener(v -> {
                Toast.makeText(activity,"Caja cerrada con exito",Toast.LENGTH_SHORT).show();
                Toast.makeText(activity,"Impresión en progreso...",Toast.LENGTH_LONG).show();
                // The report is fetched 2000 ms later on the Timer's own thread. Cancelling the
                // timer inside the task lets that thread end after its single run.
                Timer temporizador = new Timer();
                TimerTask tarea = new TimerTask() {
                    @Override
                    public void run() {
                        Obtener_ReporteVentas_Resumen();
                        temporizador.cancel();
                    }
                };
                temporizador.schedule(tarea, 2000);

                // The layout switches to the reprint/exit screen right away, before the delayed
                // fetch has run.
                Reimprimir();


            });
            no.setOnClickListener(v -> {
                // Choosing not to print finishes the activity directly, without dismissing through
                // the exit logic.
                Toast.makeText(activity,"La caja se cerró con exito",Toast.LENGTH_SHORT).show();
                activity.finish();
            });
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
    /**
     * Pads a word with spaces on both sides to fill the ticket width. An odd remainder goes to the
     * right. For "Corte de caja" (13 characters) at 29 columns, (29-13)/2 gives 8 spaces on the
     * left and 8 on the right; at 48 columns it gives 17 and 18. A word longer than the line gets
     * no padding.
     */
    private String centrarPalabra(String palabra) {

        int longitudPalabra = palabra.length();
        int longitudLinea = auxformatoticket ? 48 : 29;

        int espaciosIzquierda = (longitudLinea - longitudPalabra) / 2;
        int espaciosDerecha = (longitudLinea - longitudPalabra) - espaciosIzquierda;

        StringBuilder builder = new StringBuilder();

        // Agregar espacios a la izquierda
        for (int i = 0; i < espaciosIzquierda; i++) {
            builder.append(" ");
        }

        // Agregar la palabra
        builder.append(palabra);

        // Agregar espacios a la derecha
        for (int i = 0; i < espaciosDerecha; i++) {
            builder.append(" ");
        }

        return builder.toString();
    }
    /**
     * Greedy word wrap for labels. Words are split on whitespace, and a new line starts when the
     * next word would not fit. For example, at 29 columns "Efectivo restante en caja declarado por
     * el usuario: " reaches 26 after "caja"; 26+9 exceeds 29, so "declarado" starts a second line.
     */
    private String alinearizqPalabra(String palabras) {
        StringBuilder builder = new StringBuilder();
        int integerlongitudcaracter = auxformatoticket ? 48 : 29;
        String[] palabrasArray = palabras.split("\\s+");

        int longitudLineaActual = 0;
        for (String palabra : palabrasArray) {
            int longitudPalabra = palabra.length();

            // The running length already includes one trailing space for each word placed, so the
            // test compares against the width without adding a separator.
            if (longitudLineaActual + longitudPalabra <= integerlongitudcaracter) {
                builder.append(palabra).append(" ");
                longitudLineaActual += longitudPalabra + 1;
            } else {
                builder.append("\n").append(palabra).append(" ");
                longitudLineaActual = longitudPalabra + 1;
            }
        }

        // trim removes only the final trailing space. The spaces left before each inserted line
        // break remain.
        return builder.toString().trim();
    }
    /**
     * Tints accept as a warning, then on a new thread prints a single "." and polls the driver's
     * status every 500 ms while it equals 1. Afterwards it sets isPrinterConnected and the button
     * tint on the UI thread: true only for status 2, false for any other status.
     */
    public void CheckisPrinterConnected() {
        aceptar.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.Warning)));
        Runnable printConnectionCheckRunnable = () -> {

            // Obtener una instancia del Singleton de PrinterDriver
            PrinterDriver printerDriver = PrinterDriverSingleton.getInstance(activity);

            // Imprimir un punto y verificar la conexión
            printerDriver.printTicket(".", activity, false, false, false, false);

            // Esperar hasta que la impresión haya terminado antes de verificar el estado de la conexión
            while (PrinterDriverSingleton.getInstance(activity).getStatus_impresion() == 1) {
                // Verificar si el hilo actual ha sido interrumpido antes de salir
                if (Thread.interrupted()) {
                    // An interruption ends the check without touching the UI, so
                    // isPrinterConnected keeps its previous value and accept stays blocked if it
                    // was false.
                    return;
                }

                try {
                    // Pausa entre consultas del estado
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
            // Verificar el estado de la impresora actualiza el color de aceptar y isPrinterConnected a true
            activity.runOnUiThread(() -> {
                if (PrinterDriverSingleton.getInstance(activity).getStatus_impresion() == 2) {
                    aceptar.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.Success)));
                    isPrinterConnected = true;
                } else {
                    aceptar.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.Marcador)));
                    isPrinterConnected = false;
                }
            });
        };

        Thread printConnectionCheckThread = new Thread(printConnectionCheckRunnable);
        printConnectionCheckThread.start();
    }
}
