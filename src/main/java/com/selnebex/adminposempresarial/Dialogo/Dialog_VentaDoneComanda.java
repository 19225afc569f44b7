/*
 * Shows the end-of-sale dialog for a restaurant account with its folio and change, then either
 * prints the ticket on a Bluetooth printer or prepares it to go by e-mail. Pressing the ready
 * button fires numbered ObtenerWebService requests that fill shared lists with company data
 * (empresa), sold lines (ventas) and totals (prueba), and on the print path also a logo download
 * by CargaImagenes. When the logo task ends it starts imprimeTicket, which formats the ticket on a
 * worker thread and hands it to Imprimiendo, which writes logo and text to an RFCOMM socket once
 * per copy. On the e-mail path the click handler spins on the volatile contador field while
 * background work advances it, then builds the text with CrearTiket, writes a PDF with
 * CrearTiketPDF and picks an SMTP host from the sender's domain.
 */
package com.selnebex.adminposempresarial.Dialogo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.selnebex.adminposempresarial.Clases.PrinterCommands;
import com.selnebex.adminposempresarial.Clases.Utils;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Restaurante_Cerrar_Cuenta.RestauranteCerrarCuenta;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its state is shared between the UI thread, AsyncTask background threads and plain printing
 * threads. Lists and flags are written on one thread and read on another, and only contador is
 * volatile, so the order in which each value becomes ready is set by the task ordering and waits
 * described where it is used.
 */
public class Dialog_VentaDoneComanda extends DialogFragment {
    // url del web services
    private final String basedatos, cambio, monto, folio, download = "https://www.servidor-pos.example/wbsEmpresarial/img/", area, mesa;
    private final int _splashTime = 4000;
    /**
     * GET_EMPRESA serves request code 1 (company header) and GET_Ventas serves code 2 (sold
     * lines). The click handler appends the basedatos and Folio query parameters to both.
     */
    private final String IP="https://www.servidor-pos.example/wbsEmpresarial", GET_EMPRESA=IP+"/datos_empresas.php", GET_Ventas=IP+"/Ventas_ticket.php";
    /**
     * empresa holds five strings per company record (RFC, business name, representative, phone,
     * address), ventas three per sold line (quantity, description, amount) and prueba seven per
     * totals record. Each list is replaced by a new one only after a 200 response that parses, so
     * a failed request leaves the previous list, or null, in place.
     */
    private ArrayList<String> empresa, ventas, prueba;
    /**
     * GET_PRUEBA serves request code 3 (totals). POS_BUSCAR serves code 7, which is sent as a POST
     * with a JSON body and not as a query string.
     */
    private final String GET_PRUEBA=IP+"/Ventas_ticket_prueba.php", POS_BUSCAR=IP+"/buscarcorreostikets.php";
    /**
     * Copy of the "Mensaje" value returned by request 7. The e-mail path goes on only when it
     * equals "si".
     */
    private String Mensaje;
    private Switch btnenviarcorreos, imprimir;
    private EditText correos;
    private String auxcorreos, remitente;
    /**
     * SMTP host picked from the sender's domain on the e-mail path. It is static, so the last
     * value chosen is shared by every instance of this dialog.
     */
    public static String smtp;
    /**
     * Captured in onCreateView and used afterwards by background threads for toasts, dialogs and
     * the PDF, including after the dialog has been dismissed.
     */
    private Activity activity;
    /**
     * texto2 collects the ticket text that CrearTiket appends and that CrearTiketPDF lays out.
     * imagen holds the Base64 logo text from request 4, which onPostExecute case 4 decodes.
     */
    private String texto2 = "", imagen;
    /**
     * The e-mail loops poll aux for 1 (sent) or 2 (bad credentials). ObtenerWebService declares
     * its own aux, which hides this field inside the task. checador becomes 1 once the totals
     * parse, and checador2 becomes 1 once CrearTiket has finished.
     */
    private int aux, checador, checador2;
    private ObtenerWebService hiloconexion;
    /**
     * vueltasss is the number of printed copies read from preferences. acum ends the e-mail wait
     * loops (1 sent, 2 rejected), and Imprimiendo sets verificar to 3.
     */
    private int vueltasss, acum=0, verificar=0;
    /**
     * It is volatile so that writes made on AsyncTask background threads are seen by the loops
     * that spin on the main thread in the click handler.
     */
    private volatile int contador=0;
    /**
     * Logo bytes and bitmap. Both stay null until a logo decodes, and printPhoto leaves the logo
     * out while decodedByte is null.
     */
    private byte[] decodedString;
    private Bitmap decodedByte;
    /**
     * onCreateView overwrites this with the "mac" preference, falling back to the same literal.
     */
    private String mac ="12:34:56:78:91:10";

    /**
     * The values are kept as given: cambio is shown with a "$" prefix, and folio is used in URLs,
     * ticket text and the PDF file name.
     */
    public Dialog_VentaDoneComanda(String basedatos, String cambio, String monto, String folio, String area, String mesa) {
        this.imagen = "";
        this.basedatos = basedatos;
        this.cambio = cambio;
        this.monto = monto;
        this.folio = folio;
        this.area = area;
        this.mesa = mesa;
    }

    /**
     * The framework re-creates a DialogFragment through its public no-argument constructor. Here
     * that passes six empty strings, so a re-created dialog shows an empty folio and sends
     * requests with empty parameters.
     */
    public Dialog_VentaDoneComanda() {
        this("", "", "", "", "", "");
    }

    /**
     * Compresses the bitmap as JPEG at quality 100 and returns it as Base64 text. The DEFAULT flag
     * wraps the output in lines, which Base64.decode with DEFAULT accepts back. The JPEG step
     * drops any alpha channel.
     */
    public static String getStringImagen(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ventadone, container, false);
        activity = getActivity();
        // requestPermissions only asks and returns at once, so the rest of the setup runs whether
        // or not the user grants the permission. The answer arrives with request code 1000.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000 );
        }
        TextView tvfolio = v.findViewById(R.id.tv_folio_d), tvcambio = v.findViewById(R.id.tv_cambio_d);
        tvfolio.setText(folio);
        btnenviarcorreos = v.findViewById(R.id.btnenviarcorreos);
        tvcambio.setText("$"+cambio);
        correos = v.findViewById(R.id.correos);
        imprimir = v.findViewById(R.id.sw_imprimir);
        imprimir.setChecked(true);
        final SharedPreferences prefs2 = activity.getSharedPreferences("numticket", Context.MODE_PRIVATE);
        // The copy count defaults to 0, and imprimeTicket still prints once for 0, as traced
        // there.
        vueltasss = prefs2.getInt("numveces", 0);
        final SharedPreferences usuario = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        mac = usuario.getString("mac", "12:34:56:78:91:10");
        // The two switches are kept opposite. setChecked calls a listener only when the state
        // really changes, so each toggle settles after one hop. For example, turning imprimir off
        // sets btnenviarcorreos on, whose listener sets imprimir off again, which is no change and
        // fires nothing.
        imprimir.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                correos.setVisibility(View.GONE);
                btnenviarcorreos.setChecked(false);
            }else{
                correos.setVisibility(View.VISIBLE);
                btnenviarcorreos.setChecked(true);
            }
        });
        // Mirror of the listener above: e-mail on shows the address field and turns printing off,
        // and e-mail off hides it and turns printing on.
        btnenviarcorreos.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                correos.setVisibility(View.VISIBLE);
                imprimir.setChecked(false);
            }else{
                correos.setVisibility(View.GONE);
                imprimir.setChecked(true);
            }
        });
        Button btnlisto = v.findViewById(R.id.btnlisto);
        btnlisto.setOnClickListener(view -> {
            // Reset so that each wait in this click starts from zero and does not see progress
            // left over from an earlier press.
            contador=0;
            if (imprimir.isChecked()){
                hiloconexion = new ObtenerWebService();
                // AsyncTask.execute runs tasks one at a time in submission order on the default
                // serial executor. Requests 1, 2 and 3 therefore finish, filling empresa, ventas
                // and prueba, before the logo download starts and triggers printing.
                hiloconexion.execute(GET_EMPRESA+"?basedatos="+basedatos,"1");
                new ObtenerWebService().execute(GET_Ventas+"?Folio="+folio+"&basedatos="+basedatos,"2");
                new ObtenerWebService().execute(GET_PRUEBA+"?Folio="+folio+"&basedatos="+basedatos,"3");
                CargaImagenes imagenes = new CargaImagenes();
                // The logo is fetched as "logo-" + basedatos + ".png". Printing begins in
                // CargaImagenes.onPostExecute, with the logo on top when the download decodes to a
                // bitmap.
                imagenes.execute(download+"logo-"+basedatos+".png");
                // The dialog closes straight away. Printing goes on in the queued tasks and
                // threads, which reach the screen through the saved activity.
                limpiar();
                this.getDialog().dismiss();
            }else{
                // Only emptiness of the trimmed address is checked here.
                auxcorreos = correos.getText().toString().trim();
                if (!auxcorreos.isEmpty()){
                    // The third argument becomes params[2] and is sent as {"basedatos": ...} in
                    // the POST body.
                    new ObtenerWebService().execute(POS_BUSCAR, "7", basedatos);
                    // contador is a progress marker written from the background tasks: 1 when the
                    // sender lookup (request 7) ends, 2 when the totals request (3) ends, 3 at
                    // the end of CrearTiket, 4 once the PDF is closed. These waits read fields set
                    // in doInBackground, because onPostExecute cannot run on the main thread while
                    // this handler holds it.
                    while (contador <= 0){
                        System.out.println(contador);
                    }
                    System.out.println(Mensaje);
                    System.out.println(Mensaje);
                    // Mensaje is "" when the lookup failed, and "si".equals stays false for both
                    // "" and null.
                    if ("si".equals(Mensaje)){
                        hiloconexion = new ObtenerWebService();
                        hiloconexion.execute(GET_EMPRESA + "?basedatos=" + basedatos, "1");
                        new ObtenerWebService().execute(GET_Ventas + "?Folio=" + folio + "&basedatos=" + basedatos, "2");
                        new ObtenerWebService().execute(GET_PRUEBA + "?Folio=" + folio + "&basedatos=" + basedatos, "3");
                        // Request 3 sets contador to 2 whether or not it succeeded, so checador is
                        // what tells whether the totals are usable.
                        while (contador <= 1){
                            System.out.println(contador);
                        }
                        if (checador == 1) {
                            CrearTiket();
                            // CrearTiket sets contador to 3 before it returns, so this wait passes
                            // as soon as it is reached.
                            while (contador <= 2){
                                System.out.println(contador);
                            }
                            CrearTiketPDF(texto2);
                            // CrearTiketPDF sets contador to 4 after closing the document, so this
                            // wait also passes at once.
                            while (contador <= 3){
                                System.out.println(contador);
                            }
                            System.out.println(contador);
                            System.out.println(contador);
                            if (checador2 == 1) {
                                contador=0;
                                acum=0;
                                String[] corre = remitente.split("@");
                                String dom = corre[1];
                                if ("yahoo.com".equals(dom)) {
                                    smtp = "smtp.mail.yahoo.com";

                                    // This loop ends only when aux reads 1 (toast, clear, dismiss,
                                    // acum 1) or 2 (toast, acum 2, dialog stays open). aux is
                                    // cleared on every pass, so only a value written between two
                                    // passes is seen.
                                    while(acum<=0){
                                        if (aux==1){
                                            System.out.println("numero de repuesta es: "+aux);
                                            Toast.makeText(activity, "mensaje enviado", Toast.LENGTH_SHORT).show();
                                            limpiar();
                                            this.getDialog().dismiss();
                                            acum=1;
                                        }else if(aux==2){
                                            System.out.println("numero de repuesat es "+aux);
                                            Toast.makeText(activity, "Usuario o contraseña incorrecta, imprima tiket", Toast.LENGTH_SHORT).show();
                                            acum=2;
                                        }
                                        aux = 0;
                                    }
                                    aux = 0;
                                } else if ("gmail.com".equals(dom)) {
                                    smtp = "smtp.gmail.com";

                                    // Same exit rules as the yahoo branch, but aux is cleared only
                                    // after the loop ends.
                                    while(acum <= 0) {
                                        if (aux == 1) {
                                            System.out.println("numero de repuesta es: " + aux);
                                            Toast.makeText(activity, "mensaje enviado", Toast.LENGTH_SHORT).show();
                                            acum = 1;
                                            limpiar();
                                            this.getDialog().dismiss();
                                        } else if (aux == 2) {
                                            System.out.println("numero de repuesat es " + aux);
                                            Toast.makeText(activity, "Usuario o contraseña incorrecta,imprima tiket", Toast.LENGTH_SHORT).show();
                                            acum = 2;
                                        }
                                    }
                                    aux = 0;
                                } else if ("hotmail.com".equals(dom)) {
                                    smtp = "smtp.live.com";

                                    // Same exit rules as the gmail branch.
                                    while(acum <= 0) {
                                        if (aux == 1) {
                                            System.out.println("numero de repuesta es: " + aux);
                                            Toast.makeText(activity, "mensaje enviado", Toast.LENGTH_SHORT).show();
                                            acum = 1;
                                            limpiar();
                                            this.getDialog().dismiss();
                                        } else if (aux == 2) {
                                            Toast.makeText(activity, "Usuario o contrseña incorrecta, imprima ticket", Toast.LENGTH_SHORT).show();
                                            acum = 2;
                                        }
                                    }
                                    aux = 0;
                                } else {
                                    // Any other domain gets a toast and leaves the dialog open,
                                    // with nothing sent.
                                    Toast.makeText(activity, "Correo remitente deber ser gmail, hotmail o yahoo, imprim tiket", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
                else{
                    Toast.makeText(activity, "Escriba un correo", Toast.LENGTH_SHORT).show();

                }
            }
        });
        return v;
    }

    /**
     * Delegates clearing to the static fragmentCobrar of RestauranteCerrarCuenta and runs before
     * each dismiss in this dialog.
     */
    public void limpiar(){
        RestauranteCerrarCuenta.fragmentCobrar.limpiar();
    }

    /**
     * Prints one copy per call and calls itself until the copy count is reached. vueltas counts
     * copies already done. For veces 3: (3,0) gives cuenta 1 < 3, so it prints and recurses to
     * (3,1); cuenta 2 < 3 prints and recurses to (3,2); cuenta 3 goes to the else branch and
     * prints the last copy. That makes three copies. For veces 0 or 1, cuenta 1 is not below
     * veces, so exactly one copy is printed.
     */
    public void imprimeTicket(final int veces, final int vueltas) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                BluetoothSocket socket1 = null;
                try {
                    // Each call runs on a fresh thread, so prepare() runs once per thread. The
                    // Toast in the catch block is shown on the UI thread.
                    Looper.prepare();
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // With no adapter, or with Bluetooth off, the thread ends without printing and
                    // without any message.
                    if (mBluetoothAdapter == null) {
                        // Device does not support Bluetooth
                    } else if (!mBluetoothAdapter.isEnabled()) {
                        // Bluetooth is not enabled :)
                    } else {
                        // Bluetooth is enabled
                        // getRemoteDevice throws IllegalArgumentException for a malformed address.
                        // That lands in the catch below and shows "No se pudo imprimir". mac comes
                        // from the "mac" entry of usuarioPreferencias.
                        BluetoothDevice pairedDevices = mBluetoothAdapter.getRemoteDevice(mac);
                        if (pairedDevices != null) {
                            // Each copy opens its own RFCOMM socket with this fixed service UUID.
                            // connect() blocks, which is one reason the work runs on this worker
                            // thread.
                            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                            socket1 = pairedDevices.createRfcommSocketToServiceRecord(uuid);
                            if (socket1 != null) {
                                socket1.connect();
                            } else
                                return;
                            String mensaje="";
                            // An empty company list leaves out the five header lines. Area and
                            // Mesa appear only in the printed ticket, not in the CrearTiket text.
                            if (!empresa.isEmpty()) {
                                mensaje += "RFC: " + empresa.get(0)+"\n";
                                mensaje += "Empresa: " + empresa.get(1)+"\n";
                                mensaje += "Representante: " + empresa.get(2).replace("Ñ", "N")+"\n";
                                mensaje += "Telefono: " + empresa.get(3)+"\n";
                                mensaje += "Direccion: " + empresa.get(4)+"\n";
                            }
                            mensaje += "Area: " + area+"\n";
                            mensaje += "Mesa: " + mesa+"\n";
                            mensaje += "Folio: " + folio+"\n";
                            mensaje += "Fecha: " + HoraInternetManager.getInstancia().obtenerHorayFechaFormateada()+"\n";
                            mensaje += "-----------------------------\n";
                            mensaje += "Cant.     Descripcion   Precio\n";
                            // ventas is read in threes and caso cycles 1, 2, 3 over quantity,
                            // description and amount. The third branch adds the newline and
                            // restarts the cycle, so every sold line becomes one printed row.
                            int caso = 1;
                            for (int x = 0; x < ventas.size(); x++) {
                                // Quantity column: padded with spaces to 9 characters, and longer
                                // values cut to 8 plus a space. For example, "2" becomes "2"
                                // followed by 8 spaces.
                                if (caso == 1) {
                                    switch (ventas.get(x).length()) {
                                        case 1:
                                            mensaje += ventas.get(x) + "        ";
                                            break;
                                        case 2:
                                            mensaje += ventas.get(x) + "       ";
                                            break;
                                        case 3:
                                            mensaje += ventas.get(x) + "      ";
                                            break;
                                        case 4:
                                            mensaje += ventas.get(x) + "     ";
                                            break;
                                        case 5:
                                            mensaje += ventas.get(x) + "    ";
                                            break;
                                        case 6:
                                            mensaje += ventas.get(x) + "   ";
                                            break;
                                        case 7:
                                            mensaje += ventas.get(x) + "  ";
                                            break;
                                        case 8:
                                            mensaje += ventas.get(x) + " ";
                                            break;
                                        default:
                                            mensaje += ventas.get(x).substring(0, 8) + " ";
                                            break;
                                    }
                                } else if (caso == 2) {
                                    // Description column: padded to 14 characters, with an empty
                                    // text written as 14 spaces and longer text cut to 13 plus a
                                    // space. For example, "Cafe americano" (14 letters) becomes
                                    // "Cafe american ".
                                    switch (ventas.get(x).length()) {
                                        case 1:
                                            mensaje += ventas.get(x) + "             ";
                                            break;
                                        case 2:
                                            mensaje += ventas.get(x) + "            ";
                                            break;
                                        case 3:
                                            mensaje += ventas.get(x) + "           ";
                                            break;
                                        case 4:
                                            mensaje += ventas.get(x) + "          ";
                                            break;
                                        case 5:
                                            mensaje += ventas.get(x) + "         ";
                                            break;
                                        case 6:
                                            mensaje += ventas.get(x) + "        ";
                                            break;
                                        case 7:
                                            mensaje += ventas.get(x) + "       ";
                                            break;
                                        case 8:
                                            mensaje += ventas.get(x) + "      ";
                                            break;
                                        case 9:
                                            mensaje += ventas.get(x) + "     ";
                                            break;
                                        case 10:
                                            mensaje += ventas.get(x) + "    ";
                                            break;
                                        case 11:
                                            mensaje += ventas.get(x) + "   ";
                                            break;
                                        case 12:
                                            mensaje += ventas.get(x) + "  ";
                                            break;
                                        case 13:
                                            mensaje += ventas.get(x) + " ";
                                            break;
                                        case 0:
                                            mensaje += "              ";
                                            break;
                                        default:
                                            mensaje += ventas.get(x).substring(0,13) + " ";
                                            break;
                                    }
                                } else if (caso == 3) {
                                    // Amount column: lengths 1 to 5 and 9 are written as they are,
                                    // lengths 6 and 7 get two leading spaces, length 8 gets one,
                                    // and longer values are cut to 8. For example, "120.00" prints
                                    // as "  120.00".
                                    switch (ventas.get(x).length()) {
                                        case 1:
                                            mensaje += ventas.get(x) + "\n";
                                            break;
                                        case 2:
                                            mensaje += ventas.get(x) + "\n";
                                            break;
                                        case 3:
                                            mensaje += ventas.get(x) + "\n";
                                            break;
                                        case 4:
                                            mensaje += ventas.get(x) + "\n";
                                            break;
                                        case 5:
                                            mensaje += ventas.get(x) + "\n";
                                            break;
                                        case 6:
                                            mensaje += "  " + ventas.get(x) + "\n";
                                            break;
                                        case 7:
                                            mensaje += "  " + ventas.get(x) + "\n";
                                            break;
                                        case 8:
                                            mensaje += " " + ventas.get(x) + "\n";
                                            break;
                                        case 9:
                                            mensaje += ventas.get(x) + "\n";
                                            break;
                                        default:
                                            mensaje += ventas.get(x).substring(0, 8) + "\n";
                                            break;
                                    }
                                    caso = 1;
                                    // continue skips caso++ so the next element starts a new row
                                    // at caso 1.
                                    continue;
                                }
                                caso++;
                            }
                            mensaje += "-----------------------------\n";
                            // prueba indexes follow the order request 3 adds them: 0 Importe, 1
                            // Descripcion (payment type), 2 Descuento, 3 IVA, 4 IEPS, 5 Subtotal,
                            // 6 Usuario. Only the first record's seven values are read.
                            mensaje += "Tipo de pago: " + prueba.get(1)+"\n";
                            mensaje += "Subtotal: " + prueba.get(5)+"\n";
                            mensaje += "IVA: " + prueba.get(3)+"\n";
                            mensaje += "IEPS: " + prueba.get(4)+"\n";
                            mensaje += "Descuento: " + prueba.get(2)+"\n";
                            mensaje += "Total: " + prueba.get(0)+"\n";
                            mensaje += "Recibido: " + monto+"\n";
                            mensaje += "Cambio: " + cambio+"\n";
                            mensaje += "Atendido por: " + prueba.get(6);
                            mensaje = mensaje + "\n\n\n";
                            Thread.sleep(1500);
                            System.out.println("termino");
                            // cuenta counts this copy. See the trace in the method comment for
                            // when it recurses.
                            int cuenta = vueltas+1;
                            System.out.println("vueltas: "+cuenta);
                            if (cuenta < veces){
                                Imprimiendo(socket1, mensaje);
                                // Imprimiendo sets verificar to 3 before it returns, so this check
                                // passes as soon as it is reached. The spacing between copies
                                // comes from the sleep below.
                                while (verificar <= 0){
                                }
                                System.out.println("termino 2 dentro del if");
                                // Imprimiendo waits 4 s and then pauses 1.5 s before closing its
                                // socket. Waiting 9 s lets that socket close before the next copy
                                // opens a new one.
                                Thread.sleep(9000);
                                System.out.println("termino 3 dentro del if");
                                imprimeTicket(veces, cuenta);
                            }else{
                                Imprimiendo(socket1, mensaje);
                                System.out.println("termino 4 dentro del else");
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure here, including a failed connect or a bad list index, ends this
                    // copy and hands the socket, possibly still null, to
                    // Herramientas.falloImpresion.
                    String message = e.getMessage();
                    Herramientas.falloImpresion(activity, socket1);
                }
            }
        });
        t.start();
    }

    /**
     * Writes one copy on a new thread after a 4 s delay: logo first, then the ticket text, then it
     * closes the stream and the socket and dismisses the progress dialog through DialogUtils.
     */
    public void Imprimiendo(BluetoothSocket socket, String mensaje) {

        Thread t = new Thread() {
            public void run() {
                try {
                    // wait() needs the object's monitor, so the wait sits in synchronized(this),
                    // where this is the thread object. Without the monitor it would throw
                    // IllegalMonitorStateException.
                    synchronized (this) {
                        wait(4000);
                    }
                } catch (InterruptedException e) {
                    // the wait only delays printing; an interruption prints right away
                }
                try {
                    OutputStream os = socket.getOutputStream(); // Get the output stream for writing data
                    printPhoto(os);
                    // getBytes() uses the platform default charset. Only the representative's "Ñ"
                    // is replaced before this point, and other text goes out as it is.
                    os.write(mensaje.getBytes());
                    // The 1.5 s pause comes between writing and flush/close.
                    Thread.sleep(1500);
                    os.flush();
                    os.close();
                    // Each copy closes its socket here, so later copies have to reconnect, which
                    // imprimeTicket does on its next call.
                    if(socket != null)
                        socket.close();
                    DialogUtils.dismissProgressDialog(activity);
                } catch (Exception e0) {
                    String erroe = e0.getMessage();
                    DialogUtils.dismissProgressDialog(activity);
                    Herramientas.falloImpresion(activity, socket);
                }
            }
        };
        t.start();
        // Set on the caller's thread right after start(), not after the write, so it marks that
        // printing was started rather than finished.
        verificar=3;
        System.out.println(verificar);
        System.out.println(verificar);
    }

    /**
     * Writes the printer bytes that Utils.decodeBitmap builds from decodedByte, followed by one
     * line feed. With no logo it only logs, and the text is still written by the caller.
     */
    public void printPhoto(OutputStream os){
        try {
            if (decodedByte != null) {
                byte[] command = Utils.decodeBitmap(decodedByte);
                printText(command, os);
            }else{
                Log.e("Print Photo error", "the file isn't exists");
            }
        }catch(Exception e){
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }
    /**
     * IO errors are logged and swallowed, so a failed logo write does not stop the ticket text
     * from being written.
     */
    private void printText(byte[] msg, OutputStream os) {
        try {
            os.write(msg);
            printNewLine(os);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void printNewLine(OutputStream os) {
        try {
            os.write(PrinterCommands.FEED_LINE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Appends the same column layout as imprimeTicket to texto2, without the Area and Mesa lines,
     * on the calling thread. It reads empresa indexes 0 to 4 and prueba indexes 0 to 6 with no
     * empty check, so requests 1 and 3 must already have filled them.
     */
    public void CrearTiket() {
        //CabeceroTicket
        texto2 += "RFC: " + empresa.get(0)+"\n";
        texto2 += "Empresa: " + empresa.get(1)+"\n";
        texto2 += "Representante: " + empresa.get(2).replace("Ñ", "N")+"\n";
        texto2 += "Telefono: " + empresa.get(3)+"\n";
        texto2 += "Direccion: " + empresa.get(4)+"\n";
        texto2 += "Folio: " + folio+"\n";
        texto2 += "Fecha: " + HoraInternetManager.getInstancia().obtenerHorayFechaFormateada()+"\n";
        texto2 += "-----------------------------\n";
        texto2 += "Cant.     Descripcion   Precio\n";
        int caso = 1;
        // The column widths and the caso cycle match imprimeTicket: 9 characters for quantity, 14
        // for description, then the amount and a newline.
        for (int x = 0; x < ventas.size(); x++) {
            if (caso == 1) {
                switch (ventas.get(x).length()) {
                    case 1:
                        texto2 += ventas.get(x) + "        ";
                        break;
                    case 2:
                        texto2 += ventas.get(x) + "       ";
                        break;
                    case 3:
                        texto2 += ventas.get(x) + "      ";
                        break;
                    case 4:
                        texto2 += ventas.get(x) + "     ";
                        break;
                    case 5:
                        texto2 += ventas.get(x) + "    ";
                        break;
                    case 6:
                        texto2 += ventas.get(x) + "   ";
                        break;
                    case 7:
                        texto2 += ventas.get(x) + "  ";
                        break;
                    case 8:
                        texto2 += ventas.get(x) + " ";
                        break;
                    default:
                        texto2 += ventas.get(x).substring(0, 8) + " ";
                        break;
                }
            } else if (caso == 2) {
                switch (ventas.get(x).length()) {
                    case 1:
                        texto2 += ventas.get(x) + "             ";
                        break;
                    case 2:
                        texto2 += ventas.get(x) + "            ";
                        break;
                    case 3:
                        texto2 += ventas.get(x) + "           ";
                        break;
                    case 4:
                        texto2 += ventas.get(x) + "          ";
                        break;
                    case 5:
                        texto2 += ventas.get(x) + "         ";
                        break;
                    case 6:
                        texto2 += ventas.get(x) + "        ";
                        break;
                    case 7:
                        texto2 += ventas.get(x) + "       ";
                        break;
                    case 8:
                        texto2 += ventas.get(x) + "      ";
                        break;
                    case 9:
                        texto2 += ventas.get(x) + "     ";
                        break;
                    case 10:
                        texto2 += ventas.get(x) + "    ";
                        break;
                    case 11:
                        texto2 += ventas.get(x) + "   ";
                        break;
                    case 12:
                        texto2 += ventas.get(x) + "  ";
                        break;
                    case 13:
                        texto2 += ventas.get(x) + " ";
                        break;
                    case 0:
                        texto2 += "              ";
                        break;
                    default:
                        texto2 += ventas.get(x).substring(0,13) + " ";
                        break;
                }
            } else if (caso == 3) {
                switch (ventas.get(x).length()) {
                    case 1:
                        texto2 += ventas.get(x) + "\n";
                        break;
                    case 2:
                        texto2 += ventas.get(x) + "\n";
                        break;
                    case 3:
                        texto2 += ventas.get(x) + "\n";
                        break;
                    case 4:
                        texto2 += ventas.get(x) + "\n";
                        break;
                    case 5:
                        texto2 += ventas.get(x) + "\n";
                        break;
                    case 6:
                        texto2 += "  " + ventas.get(x) + "\n";
                        break;
                    case 7:
                        texto2 += "  " + ventas.get(x) + "\n";
                        break;
                    case 8:
                        texto2 += " " + ventas.get(x) + "\n";
                        break;
                    case 9:
                        texto2 += ventas.get(x) + "\n";
                        break;
                    default:
                        texto2 += ventas.get(x).substring(0, 8) + "\n";
                        break;
                }
                caso = 1;
                continue;
            }
            caso = caso + 1;
        }
        texto2 += "-----------------------------\n";
        texto2 += "Tipo de pago: " + prueba.get(1)+"\n";
        texto2 += "Subtotal: " + prueba.get(5)+"\n";
        texto2 += "IVA: " + prueba.get(3)+"\n";
        texto2 += "IEPS: " + prueba.get(4)+"\n";
        texto2 += "Descuento: " + prueba.get(2)+"\n";
        texto2 += "Total: " + prueba.get(0)+"\n";
        texto2 += "Recibido: " + monto+"\n";
        texto2 += "Cambio: " + cambio+"\n";
        texto2 += "Atendido por: " + prueba.get(6);
        texto2 = texto2 + "\n\n\n";
        // checador2 allows the SMTP choice in the click handler, and contador 3 releases its wait.
        checador2 = 1;
        contador=3;
    }
    /**
     * Builds "Tiket_<folio>.pdf" through PlantillaPDF: metadata with the business name from
     * empresa index 1, a title with the current date, and the ticket text as one paragraph. The
     * document is closed before viewPDF opens it.
     */
    public void CrearTiketPDF(String tiket) {
        PlantillaPDF v = new PlantillaPDF(this.activity, "Ticket");

        v.setNombrePDF("Tiket_"+folio+".pdf");
        v.openDocument();
        v.addMetaData("Tiket_"+folio, "Tiketcliente", empresa.get(1));
        v.addTitle("Tiket clinte", "Tiket", HoraInternetManager.getInstancia().obtenerFechaFormateada());

        v.addParagraph(texto2);

        v.closeDocument();
        // Set only after closeDocument, so the waiting handler moves on only once the file is
        // closed.
        contador=4;
        v.viewPDF();
    }

    /**
     * Runs one numbered request per instance: params[0] is the URL, params[1] the request code
     * and, for code 7 only, params[2] the database name. doInBackground fills outer fields and
     * sets the inner aux, and onPostExecute acts on that aux on the main thread.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {

        /**
         * aux here hides the outer field of the same name, so onPostExecute sees only this task's
         * code. mensaje starts as "" and stays so if request 7 fails.
         */
        int aux=0;
        String mensaje ="";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String cadena = params[0];
            URL url = null; // Url de donde queremos obtener información
            // Codes 1 to 3 are compared as strings, and later codes are parsed with
            // Integer.parseInt, so a code outside 1 to 3 must be numeric.
            if (params[1].equals("1")){
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    // A non-200 reply skips parsing and leaves empresa as it was. The task still
                    // returns "".
                    if (respuesta == HttpURLConnection.HTTP_OK){


                        InputStream in = new BufferedInputStream(urlConnection.getInputStream()); // preparo la cadena de entrada
                        // Ahora que tengo rellena la cadena de entrada, voy a leerla en un JSON

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line = null; // voy leyendo todas las líneas
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        // The body must be a JSON object with an "Empresa" array. A parse error is
                        // logged, and empresa keeps whatever was assigned before the error.
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray respuestaJSON2 = respuestaJSON.getJSONArray("Empresa");
                        empresa = new ArrayList<>();
                        for (int i=0; i<respuestaJSON2.length(); i++){
                            empresa.add(respuestaJSON2.getJSONObject(i).getString("RFC"));
                            empresa.add(respuestaJSON2.getJSONObject(i).getString("RazonSocial"));
                            empresa.add(respuestaJSON2.getJSONObject(i).getString("Representante"));
                            empresa.add(respuestaJSON2.getJSONObject(i).getString("Telefono"));
                            empresa.add(respuestaJSON2.getJSONObject(i).getString("Domicilio"));
                        }
                        aux = 1;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                return "";
            } else if (params[1].equals("2")){
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK){


                        InputStream in = new BufferedInputStream(urlConnection.getInputStream()); // preparo la cadena de entrada
                        // Ahora que tengo rellena la cadena de entrada, voy a leerla en un JSON

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line = null; // voy leyendo todas las líneas
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        // Each "Cuenta" record adds its three strings in a row, which is the order
                        // the ticket's caso cycle expects.
                        JSONArray respuestaJSON2 = respuestaJSON.getJSONArray("Cuenta");
                        ventas = new ArrayList<>();
                        for (int i=0; i<respuestaJSON2.length(); i++){
                            ventas.add(respuestaJSON2.getJSONObject(i).getString("Cantidad"));
                            ventas.add(respuestaJSON2.getJSONObject(i).getString("Descripcion"));
                            ventas.add(respuestaJSON2.getJSONObject(i).getString("Importe"));
                        }
                        aux = 2;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                return "";
            } else if (params[1].equals("3")){
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK){


                        InputStream in = new BufferedInputStream(urlConnection.getInputStream()); // preparo la cadena de entrada
                        // Ahora que tengo rellena la cadena de entrada, voy a leerla en un JSON

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line = null; // voy leyendo todas las líneas
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray respuestaJSON2 = respuestaJSON.getJSONArray("Importe");
                        // Seven values per record; the ticket code reads only the first record's
                        // seven. checador is set only on a 200 response that parses.
                        prueba = new ArrayList<>();
                        for (int i=0; i<respuestaJSON2.length(); i++){
                            prueba.add(respuestaJSON2.getJSONObject(i).getString("Importe"));
                            prueba.add(respuestaJSON2.getJSONObject(i).getString("Descripcion"));
                            prueba.add(respuestaJSON2.getJSONObject(i).getString("Descuento"));
                            prueba.add(respuestaJSON2.getJSONObject(i).getString("IVA"));
                            prueba.add(respuestaJSON2.getJSONObject(i).getString("IEPS"));
                            prueba.add(respuestaJSON2.getJSONObject(i).getString("Subtotal"));
                            prueba.add(respuestaJSON2.getJSONObject(i).getString("Usuario"));
                        }
                        checador = 1;
                        aux = 3;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                // Set after the finally block, whether the request succeeded or failed, which
                // releases the handler's second wait.
                contador=2;
                return "";
            } else if (Integer.parseInt(params[1]) == 4){
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK){


                        InputStream in = new BufferedInputStream(urlConnection.getInputStream()); // preparo la cadena de entrada
                        // Ahora que tengo rellena la cadena de entrada, voy a leerla en un JSON

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line = null; // voy leyendo todas las líneas
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        // Request 4 answers with a top-level JSON array, and only the first
                        // element's "Imagen" field is kept.
                        JSONArray respuestaJSON = new JSONArray(result.toString());

                        imagen = respuestaJSON.getJSONObject(0).getString("Imagen");

                        aux = 4;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                return "";
            } else if (Integer.parseInt(params[1]) == 5){
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK){


                        InputStream in = new BufferedInputStream(urlConnection.getInputStream()); // preparo la cadena de entrada
                        // Ahora que tengo rellena la cadena de entrada, voy a leerla en un JSON

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line = null; // voy leyendo todas las líneas
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray respuestaJSON2 = respuestaJSON.getJSONArray("Folio");
                        ArrayList<String> nombresCuenta = new ArrayList<>();
                        for (int i=0; i< respuestaJSON2.length(); i++){
                            nombresCuenta.add(respuestaJSON2.getJSONObject(i).getString("Cuenta"));
                        }
                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, nombresCuenta);

                        aux = 5;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                return "";
            } else if (Integer.parseInt(params[1]) == 7){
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
                    jsonParam.put("basedatos", params[2]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();
                    int respuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK){

                        InputStream in = new BufferedInputStream(urlConnection.getInputStream()); // preparo la cadena de entrada

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line = null; // voy leyendo todas las líneas
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray respuestaJSON2 = respuestaJSON.getJSONArray("Existente");
                        aux=7;
                        // When several records come back, the last one sets mensaje and remitente.
                        for (int i=0; i< respuestaJSON2.length(); i++){

                            mensaje = respuestaJSON2.getJSONObject(i).getString("Mensaje");
                            remitente = respuestaJSON2.getJSONObject(i).getString("Correo");
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                // aux is forced to 7 even after a failure, so onPostExecute always reaches case 7
                // and shows the alert when the lookup did not return "si". Mensaje and contador
                // are set here so the spinning handler can read them.
                aux=7;
                Mensaje=mensaje;
                contador=1;
                return mensaje;
            }

            // An unknown numeric code returns null, and aux stays 0, which matches no case below.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            switch (aux){
                case 3:
                    imprimir.isChecked();
                    break;
                case 7:
                    // onPostExecute runs on the main thread, so this alert appears only after the
                    // click handler has left its wait loops and returned.
                    if (!"si".equals(s)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage("No se puede enviar tiket porque no a registrado un correo. Proporcione uno en el apartado de \"Configurar Correo\". \n Sugerencia: imprima el tiket")
                                .setCancelable(false)
                                .setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.setTitle("ALERTA");
                        alert.show();
                    }
                    break;
                case 4:
                    // Decodes the Base64 logo from request 4 into a bitmap, then starts printing
                    // with the configured copy count.
                    decodedString = Base64.decode(imagen, Base64.DEFAULT);
                    decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    imprimeTicket(vueltasss, 0);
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
    /**
     * Downloads the logo from a URL, keeps it as decodedByte and always starts printing
     * afterwards, with or without a logo.
     */
    public class CargaImagenes extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            URL url;
            Bitmap bm = null;
            HttpURLConnection conn = null;
            try {
                url = new URL(params[0]);
                conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                conn.connect();
                // getInputStream throws for HTTP error replies, which leaves bm null, and
                // decodeStream returns null for a body that is not an image.
                bm = BitmapFactory.decodeStream(conn.getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (conn != null) conn.disconnect();
            }
            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                // The download goes through a JPEG and Base64 round trip before it is kept as
                // decodedByte.
                decodedString = Base64.decode(getStringImagen(bitmap), Base64.DEFAULT);
                decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            }
            // Runs even when the download failed; decodedByte then keeps its earlier value, which
            // is null unless a logo was decoded before.
            imprimeTicket(vueltasss, 0);
        }
    }
}
