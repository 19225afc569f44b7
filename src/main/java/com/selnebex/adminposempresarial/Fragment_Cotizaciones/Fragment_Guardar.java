/*
 * Lets the user save a quotation for a chosen client, print a barcode ticket for it and view it as
 * a PDF. onCreateView loads the client list through ObtenerWebService mode 4, which fills the
 * shared lists in Fragment_Catalogo and the spinner. The save button posts the quotation header in
 * mode 5. The folio it returns starts the printing (USB through a permission broadcast, or
 * Bluetooth through a socket), a company-data request that ends in crearPDF, and a mode 6 upload
 * of each line of the cart held by Fragment_Cotizacion. The fields folio, bitmap, aux and bandera
 * carry results between the background work and the main thread, so mode 5 must finish before
 * printing, the PDF or mode 6 run.
 */
package com.selnebex.adminposempresarial.Fragment_Cotizaciones;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.Clases.PrinterCommands;
import com.selnebex.adminposempresarial.Clases.Utils;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.ProductosCotizacion;
import com.selnebex.adminposempresarial.ImpresoraUSB.Broadcast;
import com.selnebex.adminposempresarial.PrinterDriverSingleton;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Tienda.ModeloCarrito;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;
import com.dantsu.escposprinter.connection.usb.UsbConnection;
import com.dantsu.escposprinter.connection.usb.UsbPrintersConnections;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Guardar extends Fragment {
    /**
     * Holds the cart copy taken on each valid click of either button. getData builds the PDF rows
     * from this copy, not from the live cart that mode 6 uploads and a good save clears.
     */
    public static ArrayList<ModeloCarrito> modeloCarrito = new ArrayList<ModeloCarrito>();
    private String usuario;
    private String basedatos;
    private final int _splashTime = 4000;
    private Spinner clientesSpinner;
    private Activity activity;

    private String folio;
    /**
     * Column titles of the PDF table. getData fills each row in this same order: image, title,
     * quantity, unit price, total.
     */
    private final String[] header = {"Foto", "Descripción", "Cantidad", "Precio Unitario", "Total"};

    private final Bitmap Logo = null;

    private ArrayAdapter<String> adaptadorclientes;
    /**
     * Read from the preference BanderaUsb. When true the ticket goes to a USB printer through
     * printUsb; otherwise it goes over Bluetooth through imprimeTicket.
     */
    private boolean auxUsb;

    /**
     * Base of every endpoint. The line-details endpoint is derived from crearCotizacion in
     * onPostExecute.
     */
    private final String IP = "https://www.servidor-pos.example/wbsEmpresarial";
    private final String clientes = IP + "/clientes_cotizaciones.php";
    private final String crearCotizacion = IP + "/crearCotizacion.php";


    /**
     * Filled by ObtenerEmpresas and read by crearPDF, so it must be set before crearPDF runs.
     */
    private ModeloCotizacion datosempresa;
    private final int vueltasss = 0;

    private final ArrayList<ProductosCotizacion> arrayList = new ArrayList<>();

    /**
     * Captured at click time, so the PDF and the ticket show the subject and client chosen then,
     * even after a good save clears the subject box.
     */
    private String asunto2, clientenombre, total;

    private TextView asunto;
    /**
     * Set by any failed line in mode 6. onPostExecute uses it to decide whether the cart is
     * cleared, then resets it to false for the next save.
     */
    private boolean bandera = false;
    /**
     * Result code written by doInBackground and read by onPostExecute: 3 means clients loaded, 404
     * no clients, 4 quotation created, 5 lines uploaded, and 0 a failed request.
     */
    private int aux = 0;

    private Bitmap logoBitmap = null;
    /**
     * Bluetooth address of the ticket printer, read from preferences in onCreateView.
     */
    private String mac = "";
    /**
     * Barcode of the folio, made in imprimeTicket and read by printPhoto. The USB path builds its
     * own local barcode instead.
     */
    private Bitmap bitmap = null;

    /**
     * Both values are kept in the saved state, so a fragment made again has them; basedatos is
     * appended to the clients URL and placed in every JSON body.
     */
    public Fragment_Guardar(String usuario, String basedatos) {
        this.usuario = usuario;
        this.basedatos = basedatos;
    }

    /** For the system to make the fragment again; both values then come from its saved state. */
    public Fragment_Guardar() {
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("usuario", usuario);
        outState.putString("basedatos", basedatos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the system makes the fragment again it uses the empty constructor, so both values
        // are read back from the bundle written in onSaveInstanceState.
        if (savedInstanceState != null) {
            usuario = savedInstanceState.getString("usuario");
            basedatos = savedInstanceState.getString("basedatos");
        }
        View view = inflater.inflate(R.layout.fragment_fragment__guardar, container, false);
        // The host activity is kept for dialogs, toasts, preferences and request queues used later
        // from callbacks and threads.
        activity = getActivity();
        clientesSpinner = view.findViewById(R.id.spinnerClientes_guardar);
        Button guardar = view.findViewById(R.id.guardar_guardar);
        Button pdf = view.findViewById(R.id.generar_pdf);

        asunto = view.findViewById(R.id.asunto_guardar);
        SharedPreferences prefe = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        auxUsb = prefe.getBoolean("BanderaUsb", false);
        mac = prefe.getString("mac", "12:34:56:78:91:10");
        auxUsb = prefe.getBoolean("BanderaUsb", false);

        arrayList.clear();

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);

        // The logo is drawn in the PDF header and on the cover. It is fetched once each time the
        // view is created.
        logoBitmap = PrinterDriverSingleton.getInstance(activity).getLogo();

        guardar.setOnClickListener(v -> {

            // The subject, the cart and a chosen client must be there before a quotation is
            // sent; otherwise only the warning toast is shown.
            String str1 = asunto.getText().toString().trim();
            asunto2 = asunto.getText().toString().trim();
            // getSelectedItemPosition is -1 when nothing is selected. Otherwise it indexes the
            // shared client lists, where index 0 is the added general client with ID "0".
            if (!str1.isEmpty() && !Fragment_Cotizacion.modeloCarrito.isEmpty() && clientesSpinner.getSelectedItemPosition() >= 0) {
                int i = clientesSpinner.getSelectedItemPosition();
                String clienteID = Fragment_Catalogo.clientesID.get(i);
                clientenombre = Fragment_Catalogo.clientesDescripcion.get(i);
                // The PDF is made from the lines as saved; the cart is emptied once they are stored.
                modeloCarrito = new ArrayList<>(Fragment_Cotizacion.modeloCarrito);
                // The value sent is the total on screen at the moment of the click. It is reset to
                // "$0" only once the save succeeded, so a kept cart is sent again at its amount.
                String cantidadsalida = Fragment_Cotizacion.textoTotal.getText().toString().trim();
                // Example: "$1,234.50" becomes "1234.50", the plain number sent as importe.
                cantidadsalida = cantidadsalida.replace("$", "");
                cantidadsalida = cantidadsalida.replace(",", "");
                DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                // Arguments are the URL, mode "5", quotation number "0", client ID, amount, user,
                // subject and database. doInBackground reads them by these positions, and the real
                // folio comes back in the reply.
                new ObtenerWebService().execute(crearCotizacion, "5", "0", clienteID, cantidadsalida, usuario, str1, basedatos);
                Activity_Cotizaciones c = new Activity_Cotizaciones();
                c.finalizar();
                // The pager returns to its first page while the request is still running in the
                // background.
                Activity_Cotizaciones.viewPager.setCurrentItem(0);
            } else
                Toast.makeText(activity, "Faltan campos por llenar", Toast.LENGTH_SHORT).show();

        });

        pdf.setOnClickListener(v -> {

            String str1 = asunto.getText().toString().trim();
            asunto2 = asunto.getText().toString().trim();
            if (!str1.isEmpty() && !Fragment_Cotizacion.modeloCarrito.isEmpty() && clientesSpinner.getSelectedItemPosition() >= 0) {
                int i = clientesSpinner.getSelectedItemPosition();
                clientenombre = Fragment_Catalogo.clientesDescripcion.get(i);
                modeloCarrito = new ArrayList<>(Fragment_Cotizacion.modeloCarrito);
                String cantidadsalida = Fragment_Cotizacion.textoTotal.getText().toString().trim();
                cantidadsalida = cantidadsalida.replace("$", "");
                cantidadsalida = cantidadsalida.replace(",", "");
                total = cantidadsalida;
                DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                DialogUtils.dismissProgressDialog(activity);
                // The PDF is built only when the subject, cart and client are filled in.
                ObtenerEmpresas();
            } else
                Toast.makeText(activity, "Faltan campos por llenar", Toast.LENGTH_SHORT).show();

        });


        traerDatos();

        return view;
    }

    /**
     * Starts the mode 4 request. The client lists and the spinner are replaced only when it
     * succeeds.
     */
    public void traerDatos() {
        ObtenerWebService hiloconexion = new ObtenerWebService();
        hiloconexion.execute(clientes + "?basedatos=" + basedatos, "4");
    }

    /**
     * Builds and shows a two-page quotation. The first page is a cover with the company header,
     * client data, logo, representative and footer; the second is the product table. It is called
     * only from the ObtenerEmpresas response, after datosempresa has been set.
     */
    private void crearPDF() {

        String razon = datosempresa.getRazon();
        String domicilio = datosempresa.getDomicilio();
        String cpostal = datosempresa.getCodigo();
        String Delmun = datosempresa.getDelegacion();
        String telefono = datosempresa.getTelefono();
        String representante = datosempresa.getRepresentante();

        PlantillaPDF plantillaPDF = new PlantillaPDF(activity, "Visualización de Cotización");
        plantillaPDF.openDocument();

        plantillaPDF.addHeader(razon, domicilio, cpostal, Delmun, telefono, logoBitmap);
        // folio is the value returned by the last mode 5 request in this fragment. Before any save
        // it is still null.
        plantillaPDF.addDatos("Cliente: " + clientenombre, "Asunto: " + asunto2, "Folio: " + folio, "Fecha: " + HoraInternetManager.getInstancia().obtenerFechaFormateada());
        plantillaPDF.addPortada(logoBitmap);
        plantillaPDF.addRepresentante(representante);
        plantillaPDF.addFooter(razon);

        // The second page repeats the header and client data, so each page carries the company and
        // quotation details.
        plantillaPDF.addPagina();
        plantillaPDF.addHeader(razon, domicilio, cpostal, Delmun, telefono, logoBitmap);
        plantillaPDF.addMetaData("ReporteAdmin", "Reporte", "Autor");
        plantillaPDF.addDatos("Cliente: " + clientenombre, "Asunto: " + asunto2, "Folio: " + folio, "Fecha: " + HoraInternetManager.getInstancia().obtenerFechaFormateada());
        // The cast holds because getData builds an ArrayList.
        plantillaPDF.createCotizacion(header, (ArrayList<Object[]>) getData());
        plantillaPDF.addFooter(razon);
        plantillaPDF.closeDocument();
        plantillaPDF.viewPDF();

    }

    /**
     * Makes one row per line of the copied cart, with the quantity as text, in header order. An
     * empty copy would give an empty table, but both buttons refuse an empty cart.
     */
    private List<Object[]> getData() {
        List<Object[]> temp = new ArrayList<>();
        Object[] parts;
        for (ModeloCarrito s : modeloCarrito) {
            parts = new Object[]{s.getImagen(), s.getTitle(), String.valueOf(s.getCantidad()), s.getPrecio(), s.getTotal()};
            temp.add(parts);
        }

        return temp;

    }


    /**
     * Sums IVA times quantity over the given lines. Example: IVA 16.0 on 3 units plus 8.0 on 2
     * units gives 48 + 16 = 64. An empty list gives 0.
     */
    private double calcularTotalIVA(List<ModeloCarrito> modeloCarrito) {

        double sum = 0;
        for (ModeloCarrito s : modeloCarrito) {
            sum = sum + (s.getIva() * s.getCantidad());
        }
        return sum;
    }


    /**
     * Asks the server for the company data of basedatos and, when the reply parses, calls
     * crearPDF. A parse error or network error shows a toast and makes no PDF.
     */
    private void ObtenerEmpresas() {
        StringRequest stringRequest2 = new StringRequest(Request.Method.GET,
                IP + "/datos_empresascotizacion.php?basedatos=" + basedatos,
                response2 -> {
                    try {

                        JSONObject jsonObject = new JSONObject(response2);

                        JSONArray jsonArray = jsonObject.getJSONArray("Empresa");

                        // Each element replaces datosempresa, so with several companies the last
                        // one wins. An empty array leaves the previous value in place.
                        for (int i = 0; i < jsonArray.length(); i++) {

                            // A JSON null field becomes an empty string, so the PDF header prints
                            // nothing for it.
                            datosempresa = new ModeloCotizacion(jsonArray.getJSONObject(i).isNull("RazonSocial") ? "" : jsonArray.getJSONObject(i).getString("RazonSocial"),
                                    jsonArray.getJSONObject(i).isNull("Domicilio") ? "" : jsonArray.getJSONObject(i).getString("Domicilio"),
                                    jsonArray.getJSONObject(i).isNull("CodigoPostal") ? "" : jsonArray.getJSONObject(i).getString("CodigoPostal"),
                                    jsonArray.getJSONObject(i).isNull("Deleg_Munic") ? "" : jsonArray.getJSONObject(i).getString("Deleg_Munic"),
                                    jsonArray.getJSONObject(i).isNull("Telefono") ? "" : jsonArray.getJSONObject(i).getString("Telefono"),
                                    jsonArray.getJSONObject(i).isNull("Representante") ? "" : jsonArray.getJSONObject(i).getString("Representante"));


                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "No se pudo generar el PDF", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // This is skipped after a JSONException. A network failure shows a toast and
                    // produces no PDF.
                    crearPDF();


                }, error -> {
            Toast.makeText(activity, "No se pudo generar el PDF", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {

                return new HashMap<>();
            }
        };

        //Instanciar la cola
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest2);
    }


    /**
     * Prints the ticket over Bluetooth on a new thread. vueltas is the number of copies and aux
     * the copies done so far; this parameter hides the field aux. With vueltas 3, the calls with
     * aux 0 and 1 print and recurse, and the call with aux 2 prints the last copy. onPostExecute
     * passes 0, 0, so siguiente 1 is not below 0 and one copy prints.
     */
    public void imprimeTicket(int vueltas, int aux) {
        Thread t = new Thread(() -> {
            BluetoothSocket sk = null;
            try {

                // The thread needs a Looper so the failure Toast in the catch can be made on it.
                Looper.prepare();
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();//Se obtiene el adaptador Bluetooth
                // With no adapter, or with Bluetooth turned off, the thread ends without printing
                // and without any message.
                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                    BluetoothDevice mmDevice = null;
                    mmDevice = mBluetoothAdapter.getRemoteDevice(mac);//Se obtiene el dispositivo
                    if (mmDevice != null) {

                        sk = mmDevice.createRfcommSocketToServiceRecord(java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));

                        if (sk != null) {


                            // connect blocks until the link is made or fails. A failure lands in
                            // the catch, which closes the socket and shows the toast.
                            sk.connect();//Se conecta a la impresora
                            MultiFormatWriter gen = new MultiFormatWriter();


                            try {


                                // The folio is drawn as a 350 by 125 CODE_128 barcode into the
                                // field bitmap, which printPhoto reads. An encoding error leaves
                                // the previous bitmap in place.
                                BitMatrix bitMatrix = gen.encode(folio.trim(), BarcodeFormat.CODE_128, 350, 125);

                                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                                bitmap = barcodeEncoder.createBitmap(bitMatrix);


                            } catch (WriterException e) {
                                e.printStackTrace();
                            }


                            // The resulting text is " Fecha :" plus date and time, a blank-padded
                            // line break, " Folio: " with the folio, " Asunto: " with the subject,
                            // two line breaks and a final blank line. It is printed after the
                            // barcode.
                            String x = " Fecha :" + HoraInternetManager.getInstancia().obtenerHorayFechaFormateada(), y;
                            y = x + " " + "\n";
                            x = y + " Folio: " + folio.trim() + "\n";
                            y = x + " Asunto: " + asunto2 + "\n" + "\n";
                            x = y + " " + "\n";


                            Thread.sleep(1500);
                            System.out.println("termino");

                            int siguiente = aux + 1;
                            System.out.println("vueltas: " + siguiente);

                            // Every branch prints once. Only a copy that is not the last waits and
                            // then starts the next copy on a new thread and socket.
                            if (siguiente < vueltas) {
                                // Imprimiendo returns at once because it writes on its own thread,
                                // so the 9-second sleep is what spaces the copies apart.
                                Imprimiendo(sk, x);
                                Thread.sleep(9000);

                                imprimeTicket(vueltas, siguiente);
                            } else {
                                Imprimiendo(sk, x);

                            }

                        }

                    }


                }
            } catch (Exception e) {
                e.getMessage();
                if (sk != null) {
                    try {
                        sk.close();
                    } catch (IOException ignored) {
                    }
                }

                Toast.makeText(activity, "No se pudo imprimir", Toast.LENGTH_SHORT).show();

            }
        });
        t.start();
    }

    /**
     * Writes one ticket on a new thread. After a 4-second wait it sends the barcode image, then
     * the text bytes in the platform default charset. It waits 1.5 seconds, flushes, closes the
     * stream and the socket, and dismisses the progress dialog shown by the save button.
     */
    public void Imprimiendo(BluetoothSocket skt, String x) {
        Thread t = new Thread() {

            @Override
            public void run() {
                try {

                    // wait needs the monitor of the object it is called on, here the thread
                    // itself. With no notify it simply times out after 4000 ms.
                    synchronized (this) {
                        this.wait(4000);
                    }
                    try {
                        OutputStream os = skt.getOutputStream();

                        printPhoto(os);

                        os.write(x.getBytes());

                        Thread.sleep(1500);
                        os.flush();//This is important if you not close thread will be block and can't get data.

                        os.close();
                        if (skt != null)
                            skt.close();

                        DialogUtils.dismissProgressDialog(activity);


                    } catch (Exception e) {
                        // On a write failure the socket is still closed and the dialog dismissed,
                        // with no message to the user.
                        try {
                            skt.close();
                        } catch (IOException ignored) {
                        }
                        DialogUtils.dismissProgressDialog(activity);
                    }
                } catch (InterruptedException e) {

                    // If the wait is interrupted, the ticket is written at once without the delay,
                    // and any error here is ignored.
                    try {
                        OutputStream os = skt.getOutputStream();

                        printPhoto(os);

                        os.write(x.getBytes());

                        Thread.sleep(1500);
                        os.flush();//This is important if you not close thread will be block and can't get data.

                        os.close();
                        if (skt != null)
                            skt.close();

                        DialogUtils.dismissProgressDialog(activity);

                    } catch (Exception ee) {

                    }
                } catch (Throwable th) {

                    // Any other Throwable from the steps above gets the same write attempt, again
                    // ignoring errors.
                    try {
                        OutputStream os = skt.getOutputStream();

                        printPhoto(os);

                        os.write(x.getBytes());

                        Thread.sleep(1500);
                        os.flush();//This is important if you not close thread will be block and can't get data.

                        os.close();
                        if (skt != null)
                            skt.close();

                        DialogUtils.dismissProgressDialog(activity);

                    } catch (Exception eee) {

                    }
                }
            }

        };
        t.start();
    }

    // print photo
    public void printPhoto(OutputStream os) {
        // Sends the folio barcode held in bitmap. The bytes from Utils.decodeBitmap are written as
        // they are, followed by a line feed. With no bitmap only a log line is written.
        try {
            if (bitmap != null) {
                byte[] command = Utils.decodeBitmap(bitmap);
                printText(command, os);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Writes the bytes and then one FEED_LINE command. If the first write fails, the IOException
     * is logged and the feed is not sent.
     */
    private void printText(byte[] msg, OutputStream os) {
        try {
            // Print normal text
            os.write(msg);
            printNewLine(os);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void printNewLine(OutputStream os) {
        try {
            // A write error is only logged, so the ticket continues without the extra line.
            os.write(PrinterCommands.FEED_LINE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the ticket on the first connected USB printer found by the escpos library. If none is
     * found, a dialog asks the user to connect one, and its button calls printUsb again until one
     * is found. The text and barcode go to Broadcast, which is registered for the permission
     * action before the permission is requested.
     */
    public void printUsb() {
        final UsbConnection usbConnection = UsbPrintersConnections.selectFirstConnected(activity);
        UsbManager usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        if (usbConnection == null || usbManager == null) {
            new AlertDialog.Builder(activity)
                    .setMessage("No USB printer found: ¡Por favor conecte bien la impresora por USB!, Confirme una ves ya echa dicha acción")
                    .setTitle("Advertencia")
                    .setPositiveButton("Realizado", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            printUsb();
                        }
                    })

                    .create()
                    .show();
            return;
        }
        try {


            // Builds the same ticket text as the Bluetooth path in imprimeTicket.
            String x = " Fecha :" + HoraInternetManager.getInstancia().obtenerHorayFechaFormateada(), y;
            y = x + " " + "\n";
            x = y + " Folio: " + folio.trim() + "\n";
            y = x + " Asunto: " + asunto2 + "\n" + "\n";
            x = y + " " + "\n";


            Thread.sleep(1500);
            //Imagen
            MultiFormatWriter gen = new MultiFormatWriter();
            Bitmap codigoBarras = null;


            try {


                // Unlike imprimeTicket, the folio is not trimmed here. On a WriterException
                // codigoBarras stays null and is passed to Broadcast as null.
                BitMatrix bitMatrix = gen.encode(folio, BarcodeFormat.CODE_128, 350, 125);

                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                codigoBarras = barcodeEncoder.createBitmap(bitMatrix);


            } catch (WriterException e) {
                e.printStackTrace();
            }

            Broadcast Br = new Broadcast(activity, x, codigoBarras, false);


            // From API 31 a PendingIntent must state whether it is mutable. It is mutable so
            // UsbManager can add the permission result extras to the intent it sends.
            int flags = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
            } else {
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
            }

            // The action string matches the filter below, and setPackage keeps the broadcast
            // inside this app.
            PendingIntent permissionIntent = PendingIntent.getBroadcast(activity, 0, new Intent("com.android.example.USB_PERMISSION").setPackage(activity.getPackageName()), flags);

            IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");


            // The exported-flag argument of registerReceiver exists from API 33.
            // RECEIVER_NOT_EXPORTED keeps other apps from sending to this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(Br, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(Br, filter);
            }

            // The user's answer comes back as the permission broadcast, which Br receives.
            usbManager.requestPermission(usbConnection.getDevice(), permissionIntent);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "printUsb " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs one of three requests, chosen by strings[1]: "4" loads clients, "5" creates the
     * quotation header, "6" uploads each cart line. Any other value returns null. The outcome
     * reaches onPostExecute only through the outer field aux. Paths that fail before setting aux
     * leave it at 0.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... strings) {
            String cadena = strings[0];
            // Reset at the start so any failing path reaches the default case of onPostExecute.
            aux = 0;
            if (Integer.parseInt(strings[1]) == 4) {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(cadena);

                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    // Seleccionar la respuesta
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    //Si existe
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;

                        //Lectura
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        JSONObject jsonObject = new JSONObject(result.toString());

                        // getString gives "null" both for a JSON null and for the text null. In
                        // that case aux becomes 404 and the shared lists are left untouched.
                        if (jsonObject.getString("Clientes").equals("null")) {
                            aux = 404;
                            return null;
                        }

                        JSONArray jsonArray = jsonObject.getJSONArray("Clientes");
                        // The shared lists are rebuilt from scratch with the general client first,
                        // so spinner position i maps to clientesID i. Example: two clients give
                        // position 0 for general and positions 1 and 2 for them.
                        Fragment_Catalogo.clientesID.clear();
                        Fragment_Catalogo.clientesDescripcion.clear();
                        Fragment_Catalogo.clientesID.add("0");
                        Fragment_Catalogo.clientesDescripcion.add("general");
                        //Se recorre el arreglo
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Fragment_Catalogo.clientesID.add(jsonArray.getJSONObject(i).getString("ID"));
                            Fragment_Catalogo.clientesDescripcion.add(jsonArray.getJSONObject(i).getString("Alias"));
                        }


                        // The adapter is only built here; onPostExecute attaches it to the spinner
                        // on the main thread.
                        adaptadorclientes = new ArrayAdapter<String>(activity, R.layout.spinner_item_datos, Fragment_Catalogo.clientesDescripcion);

                        aux = 3;

                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
            } else if (Integer.parseInt(strings[1]) == 5) {

                HttpURLConnection connection = null;
                try {
                    URL url = new URL(cadena);

                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    // Sends a POST with a JSON body. connect runs before the body is written, and
                    // getOutputStream then sends it.
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.connect();

                    JSONObject jp = new JSONObject();
                    // Each value comes from the position set by the save button's execute call.
                    jp.put("cotizacion", strings[2]);
                    jp.put("cliente", strings[3]);
                    jp.put("importe", strings[4]);
                    jp.put("usuario", strings[5]);
                    jp.put("asunto", strings[6]);
                    jp.put("basedatos", strings[7]);

                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jp.toString());
                    writer.flush();
                    writer.close();

                    int respuesta = connection.getResponseCode();

                    StringBuilder result = new StringBuilder();
                    //Si existe
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;

                        //Lectura
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();

                        JSONObject jsonObject = new JSONObject(result.toString());
                        //Obtengo el arreglo
                        JSONArray jsonArray = jsonObject.getJSONArray("Cotizacion");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            folio = jsonArray.getJSONObject(i).getString("Mensaje");
                        }
                        aux = 4;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
            } else if (Integer.parseInt(strings[1]) == 6) {
                // Each cart line is posted on its own connection with the folio from mode 5. A
                // failed line sets bandera, so the cart is kept, and does not stop the rest.
                for (int i = 0; i < Fragment_Cotizacion.modeloCarrito.size(); i++) {
                    HttpURLConnection conexion = null;
                    try {
                        URL url = new URL(cadena);
                        conexion = (HttpURLConnection) url.openConnection();
                        conexion.setDoInput(true);
                        conexion.setDoOutput(true);
                        conexion.setUseCaches(false);
                        conexion.setRequestProperty("Content-Type", "application/json");
                        conexion.setRequestProperty("Accept", "application/json");
                        conexion.connect();

                        JSONObject jp = new JSONObject();
                        // folio must already hold the value from mode 5, which is why this mode is
                        // started only from case 4.
                        jp.put("cotizacion", folio);
                        jp.put("cantidad", Fragment_Cotizacion.modeloCarrito.get(i).getCantidad());
                        jp.put("producto", Fragment_Cotizacion.modeloCarrito.get(i).getID());
                        jp.put("importe", Fragment_Cotizacion.modeloCarrito.get(i).getPrecio());
                        jp.put("descripcion", Fragment_Cotizacion.modeloCarrito.get(i).getTitle());
                        jp.put("basedatos", basedatos);

                        OutputStream os = conexion.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                        writer.write(jp.toString());
                        writer.flush();
                        writer.close();


                        int respuesta = conexion.getResponseCode();

                        StringBuilder result = new StringBuilder();
                        //Si existe
                        if (respuesta == HttpURLConnection.HTTP_OK) {
                            InputStream in = new BufferedInputStream(conexion.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            String line;

                            //Lectura
                            while ((line = reader.readLine()) != null) {
                                result.append(line);
                            }
                            reader.close();
                            JSONObject jsonObject = new JSONObject(result.toString());
                            // Success is decided by the ID fields of the Cotizacion array. Any ID
                            // other than OK marks the line as failed, and this local aux hides the
                            // field aux.
                            String estado = jsonObject.getString("estado");

                            JSONArray jsonArray = jsonObject.getJSONArray("Cotizacion");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                String aux = jsonArray.getJSONObject(j).getString("ID");
                                if (!aux.equals("OK")) {
                                    bandera = true;
                                }
                            }

                        } else {
                            bandera = true;
                        }
                    } catch (MalformedURLException e) {
                        bandera = true;
                        e.printStackTrace();
                    } catch (IOException e) {
                        bandera = true;
                        e.printStackTrace();
                    } catch (JSONException e) {
                        bandera = true;
                        e.printStackTrace();
                    } finally {
                        if (conexion != null) conexion.disconnect();
                    }

                }
                // Set even when some lines failed; bandera tells the two outcomes apart.
                aux = 5;

            } else {
                return null;
            }


            return "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }


        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so views and toasts are handled here rather than in
            // doInBackground.
            switch (aux) {
                case 5:
                    // Dismisses the dialog shown by the save button. On success the cart list,
                    // total and subject are cleared; on failure everything stays for another save.
                    DialogUtils.dismissProgressDialog(activity);
                    if (bandera) {
                        Toast.makeText(activity, "No se insertaron todos los productos", Toast.LENGTH_SHORT).show();
                    } else {
                        Fragment_Cotizacion.listaCarrito.setAdapter(null);
                        Fragment_Cotizacion.modeloCarrito.clear();
                        Fragment_Cotizacion.textoCarrito.setText("No tiene articulos en la cotizacion ☹");
                        Fragment_Cotizacion.textoTotal.setText("$0");
                        asunto.setText("");
                        Toast.makeText(activity, "Cotización registrada", Toast.LENGTH_SHORT).show();
                    }
                    bandera = false;
                    break;
                case 3:
                    // Replaces the spinner's choices with the general client plus the loaded
                    // aliases.
                    clientesSpinner.setAdapter(adaptadorclientes);
                    break;
                case 404:
                    Toast.makeText(activity, "Usted no tiene clientes", Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    // The ticket and the PDF carry the folio, so they are made once it has come.
                    if (auxUsb) {
                        printUsb();
                    } else {
                        // The Bluetooth path prints one copy; see imprimeTicket for the count.
                        imprimeTicket(0, 0);
                    }
                    // Builds the PDF from company data plus asunto2, clientenombre and the cart
                    // copy captured at the click.
                    ObtenerEmpresas();
                    ObtenerWebService hiloconexion2 = new ObtenerWebService();
                    // Example: crearCotizacion.php becomes crearCotizacion_Detalles.php under the
                    // same base. The line upload starts right after the print and PDF requests and
                    // does not wait for them.
                    hiloconexion2.execute(crearCotizacion.replace(".php", "") + "_Detalles.php", "6");
                    break;
                case 1:
                    traerDatos();
                    break;
                case 2:
                    break;
                default:
                    // Failures of modes 4 and 5 end here with aux 0, and the toast shows whatever
                    // text doInBackground returned.
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
                    break;
            }
        }


        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }


        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);

        }
    }

}
