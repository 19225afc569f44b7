/*
 * Prints the bill of a chosen table on a Bluetooth printer, either as one combined ticket or split
 * into a section per person. A button click checks that mesaSeleccionada set a table and that a
 * printer MAC is stored, then starts ObtenerWebService in mode 1, which fetches the order id, date
 * and line items into ticket and totalTicket. Its onPostExecute then runs mode 2 for the company
 * header in empresa and, for the split ticket, mode 3 for each person's items in persona. A worker
 * thread builds the text, opens an RFCOMM socket and hands it to Imprimiendo, which writes and
 * closes it; further copies repeat the whole connect-and-print cycle. The lists and totals are
 * shared fragment fields, so every run clears them on the UI thread before the downloads refill
 * them.
 */
package com.selnebex.adminposempresarial.Restaurante_Liberar_Mesa;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.selnebex.adminposempresarial.Clases.PrinterCommands;
import com.selnebex.adminposempresarial.Clases.Utils;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.CarritoComandas;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.CuentasPersonas;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.Herramientas;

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
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_ImprimirCuenta extends Fragment {
    private String usuario;
    private String basedatos;
    /**
     * Zero means no table has been chosen; both buttons refuse to start until mesaSeleccionada
     * sets a non-zero id.
     */
    private int idmesa=0;
    private String mesa;
    private String area;
    /**
     * Used by modes 1 and 3 with the database name and table id; the answer carries the order id
     * and its date in the "Imprimir" array.
     */
    private String obtenerComanda="https://www.restaurante.example/wbsEmpresarial/ObtenerComanda.php";
    /**
     * Mode 1 posts the order id here and reads Cantidad, Descripcion and Importe rows back.
     */
    private String obtenerComandaDetalles="https://www.restaurante.example/wbsEmpresarial/ObtenerComandaDetalles.php";
    /**
     * Mode 2 appends basedatos as a query parameter and reads company rows from the "Empresa"
     * array.
     */
    private String GET_EMPRESA="https://www.restaurante.example/wbsEmpresarial/datos_empresas.php";
    /**
     * Mode 3 reads the number of people here, as the Mensaje field of the "Persona" array.
     */
    private String maximoPersonas="https://www.restaurante.example/wbsEmpresarial/MaximoPersonas.php";
    /**
     * Mode 3 calls this once for each person number, from 1 up to the count read from
     * maximoPersonas.
     */
    private String pedidosPersonas="https://www.restaurante.example/wbsEmpresarial/PedidosPersonas.php";
    /**
     * Per-person item lists for the split ticket. Mode 3 appends to it and imprimeTicketSeparada
     * reads it; it is emptied on the UI thread before each mode 3 run.
     */
    private ArrayList<CuentasPersonas> persona=new ArrayList<>();
    /**
     * Dialog created by cargar. Each step of the download chain dismisses it before it calls
     * cargar again, because every cargar call replaces this reference.
     */
    private ProgressDialog progress;
    /**
     * Mode 1 appends to it and the click handlers clear it, so after a successful download its
     * size is a multiple of three.
     */
    private ArrayList<String> ticket=new ArrayList<>();
    /**
     * Company header values, five for each company row returned by mode 2; the tickets print only
     * indexes 0 to 4, which is the first company.
     */
    private ArrayList<String> empresa=new ArrayList<>();
    /**
     * Printer MAC read from the usuarioPreferencias store on every click. The copy loops pass this
     * field, not their own argument, to the next copy.
     */
    private String mac="";
    private TextView texto;
    private Button imprimir,separado;
    /**
     * Text before the first dot of the order's date, set by mode 1 and printed in the header of
     * both layouts.
     */
    private String fechaticket="";
    private String comandaticket="";
    /**
     * Sum of the Importe values from mode 1. It is reset to 0 on each click so that a second print
     * does not add to the first.
     */
    private double totalTicket=0;
    /**
     * Image that printPhoto sends ahead of the text when it is not null.
     */
    Bitmap decodedByte;
    /**
     * Imprimiendo sets this to 0 when it starts and to 3 just before it returns.
     */
    int verificar = 0;
    private Thread splashTread;
    /**
     * Delay in ms that the writer thread in Imprimiendo waits before it touches the socket.
     */
    private int _splashTime = 4000;
    private ProgressDialog progressDialog;
    private ObtenerWebService hiloconexion;
    /**
     * False for the combined ticket and true for the split one. Each button sets it, and
     * onPostExecute case 2 reads it to choose the next step.
     */
    private boolean bandera=false;



    /**
     * Needed when the framework recreates the fragment. usuario and basedatos then start as null,
     * and only basedatos comes back, from the saved state read in onCreateView.
     */
    public Fragment_ImprimirCuenta(){
    }

    /**
     * basedatos is sent with the table id in the mode 1 and mode 3 requests and in the mode 2
     * query string.
     */
    public Fragment_ImprimirCuenta(String usuario, String basedatos){
        this.usuario=usuario;
        this.basedatos=basedatos;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the database name is saved. After recreation idmesa is 0 again, so a table must be
        // picked before the buttons will print.
        outState.putString("basedatos",basedatos);
    }


    /**
     * Prints one copy of the combined ticket per call and chains the rest. veces is the number of
     * copies wanted and vueltas the number already done; each call counts itself and calls itself
     * again while that count is below veces. Example: veces 2 and vueltas 0 give a count of 1 < 2,
     * so it prints and recurses with vueltas 1. There the count is 2, not below 2, so that copy is
     * the last. With veces 0 or 1 exactly one copy prints.
     */
    public void imprimeTicket(String MAC, int veces, int vueltas) {
        final String MAC2=MAC;
        final int vecesdentro=veces;
        final int vueltasdentro=vueltas;
        Thread hilo=new Thread(new Runnable() {
            @Override
            public void run() {
                String textoImprimir="";
                BluetoothSocket mmSocket = null;
                try
                {
                    // Each copy runs on its own thread, so prepare runs once per thread. The Toast
                    // in the catch below is shown on the UI thread.
                    Looper.prepare();
                    // If Bluetooth is missing or off, or the device or socket comes back null, the
                    // thread ends without printing and without any message.
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled())
                    {
                        BluetoothDevice mmDevice=bluetoothAdapter.getRemoteDevice(MAC2);
                        if (mmDevice != null)
                        {
                            // Fixed service UUID used to open the RFCOMM socket to the printer at
                            // MAC2.
                            UUID BT_MODULE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                            mmSocket = mmDevice.createRfcommSocketToServiceRecord(BT_MODULE_UUID);
                            if (mmSocket != null)
                            {
                                // Blocks until the printer accepts the connection. A failure
                                // throws an IOException, which goes to the catch at the end of
                                // run.
                                mmSocket.connect();

                                textoImprimir="";
                                // Indexes 0 to 4 are read here, which mode 2 provides by adding
                                // five values per company row.
                                if(!empresa.isEmpty()){
                                    String comando="RFC: "+empresa.get(0)+"\n";
                                    textoImprimir=textoImprimir+comando;
                                    comando="Empresa: "+empresa.get(1)+"\n";
                                    textoImprimir=textoImprimir+comando;
                                    // Only the representative name has Ñ turned into N; the other
                                    // header values are sent unchanged.
                                    comando="Representante: "+empresa.get(2).replace("Ñ","N")+"\n";
                                    textoImprimir=textoImprimir+comando;
                                    comando="Telefono: "+empresa.get(3)+"\n";
                                    textoImprimir=textoImprimir+comando;
                                    comando="Direccion: "+empresa.get(4)+"\n";
                                    textoImprimir=textoImprimir+comando;
                                }


                                // area and mesa are the values last passed to mesaSeleccionada.
                                String comando="Area: "+area+"\n";
                                textoImprimir=textoImprimir+comando;

                                comando="Mesa: "+mesa+"\n";
                                textoImprimir=textoImprimir+comando;

                                comando="Fecha: "+fechaticket+"\n";
                                textoImprimir=textoImprimir+comando;

                                // Separator and column header. The rows below are padded to a
                                // 9-character quantity column and a 14-character description
                                // column.
                                comando="-----------------------------"+"\n";
                                textoImprimir=textoImprimir+comando;

                                comando="Cant.     Descripcion   Precio"+"\n";
                                textoImprimir=textoImprimir+comando;

                                // ticket guarda cantidad, descripcion e importe, en ese orden, por cada renglon
                                int caracteres=0;
                                // orden steps through 1, 2 and 3 over the flat list to choose each
                                // cell's column, and goes back to 1 after the amount, which ends
                                // the row.
                                int orden=1;
                                for(int i=0;i<ticket.size();i++)
                                {
                                    if(orden==1)
                                    {
                                        // The quantity column is 9 characters wide: a value of
                                        // length n gets 9 - n trailing spaces, so "2" gets 8.
                                        // Longer values are cut to their first 8 characters and
                                        // one space.
                                        caracteres = ticket.get(i).length();
                                        switch (caracteres){
                                            case 1:{
                                                comando=ticket.get(i)+"        ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 2:{
                                                comando=ticket.get(i)+"       ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 3:{
                                                comando=ticket.get(i)+"      ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 4:{
                                                comando=ticket.get(i)+"     ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 5:{
                                                comando=ticket.get(i)+"    ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 6:{
                                                comando=ticket.get(i)+"   ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 7:{
                                                comando=ticket.get(i)+"  ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 8:{
                                                comando=ticket.get(i)+" ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            default:{
                                                comando=ticket.get(i).substring(0,8)+" ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                        }
                                        orden++;
                                    }
                                    else if(orden==2){
                                        // The description column is 14 characters wide: length n
                                        // gets 14 - n spaces, so "Cafe" (4) gets 10. Longer text
                                        // is cut to 13 characters and one space.
                                        caracteres = ticket.get(i).length();
                                        switch (caracteres){
                                            case 1:{
                                                comando=ticket.get(i)+"             ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 2:{
                                                comando=ticket.get(i)+"            ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 3:{
                                                comando=ticket.get(i)+"           ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 4:{
                                                comando=ticket.get(i)+"          ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 5:{
                                                comando=ticket.get(i)+"         ";
                                                textoImprimir=textoImprimir+comando;
                                                break;

                                            }
                                            case 6:{
                                                comando=ticket.get(i)+"        ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 7:{
                                                comando=ticket.get(i)+"       ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 8:{
                                                comando=ticket.get(i)+"      ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 9:{
                                                comando=ticket.get(i)+"     ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 10:{
                                                comando=ticket.get(i)+"    ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 11:{
                                                comando=ticket.get(i)+"   ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 12:{
                                                comando=ticket.get(i)+"  ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 13:{
                                                comando=ticket.get(i)+" ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            default:{
                                                comando=ticket.get(i).substring(0,13)+" ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                        }
                                        orden++;
                                    }
                                    else if(orden==3)
                                    {
                                        // The amount ends the row with a newline. Lengths 1 to 5
                                        // and 9 print as they are, 6 and 7 get two leading spaces
                                        // and 8 gets one, so "120.50" becomes "  120.50". Longer
                                        // values keep only their first 8 characters.
                                        caracteres = ticket.get(i).length();
                                        switch (caracteres){
                                            case 1:{
                                                comando=ticket.get(i)+"\n";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 2:{
                                                comando=ticket.get(i)+"\n";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 3:{
                                                comando=ticket.get(i)+"\n";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 4:{
                                                comando=ticket.get(i)+"\n";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 5:{
                                                comando=ticket.get(i)+"\n";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 6:{
                                                comando="  "+ticket.get(i)+"\n";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 7:{
                                                comando="  "+ticket.get(i)+"\n";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 8:{
                                                comando=" "+ticket.get(i)+"\n";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 9:{
                                                comando=ticket.get(i)+"\n";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            default:{
                                                comando=ticket.get(i).substring(0,8)+"\n";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                        }



                                        // Back to the quantity column for the next row.
                                        orden=1;
                                    }
                                }
                                comando="-----------------------------" + "\n";
                                textoImprimir=textoImprimir+comando;

                                // String.format without a locale uses the device's default locale
                                // for the decimal separator. Example: a total of 80.5 prints as
                                // 80.50 under an English locale.
                                comando="Total: "+String.format("%.2f", totalTicket) + "\n";
                                textoImprimir=textoImprimir+comando;
                                // Three empty lines feed the paper past the last printed line.
                                textoImprimir=textoImprimir+"\n\n\n";


                                Thread.sleep(1500);
                                int vecestemp=vecesdentro;
                                int vueltastemp=vueltasdentro;
                                System.out.println("termino");


                                // Counts this copy; the comparison below decides whether another
                                // copy follows.
                                vueltastemp=vueltastemp+1;
                                System.out.println("vueltas: "+vueltastemp);
                                if(vueltastemp<vecestemp){
                                    // Imprimiendo takes over the socket and closes it, so the next
                                    // copy opens a new connection in the recursive call. Every
                                    // copy reuses the ticket data; nothing is downloaded again.
                                    Imprimiendo(mmSocket,textoImprimir);
                                    while(verificar<=0){

                                    }
                                    System.out.println("termino 2 dentro del if");
                                    // Gives the writer thread time to finish before the next
                                    // connection. It waits 4000 ms and then sleeps 1500 ms before
                                    // closing, 5500 ms in all.
                                    Thread.sleep(9000);
                                    System.out.println("termino 3 dentro del if");

                                    SharedPreferences preferences2=getActivity().getSharedPreferences("numticket", Context.MODE_PRIVATE);
                                    // The copy count is read again from the numticket store,
                                    // default 0, so a change made during printing applies to the
                                    // remaining copies.
                                    vecestemp=preferences2.getInt("numveces",0);

                                    // Starts a new thread for the next copy, and this thread ends
                                    // once the call returns.
                                    imprimeTicket(mac,vecestemp,vueltastemp);
                                }
                                else
                                {
                                    // Last copy: there is no further call, and the 5000 ms sleep
                                    // lets the writer thread finish before the dialog is
                                    // dismissed.
                                    Imprimiendo(mmSocket,textoImprimir);
                                    Thread.sleep(5000);
                                    progress.dismiss();
                                    System.out.println("termino 4 dentro del else");
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any failure here, from connect, a sleep or building the text, is logged. The
                    // socket, which is still null if the failure came before it was created, goes
                    // to Herramientas.falloImpresion.
                    String errMsg = e.getMessage();
                    Log.e(Fragment_ImprimirCuenta.class.getName(), "imprimirTexto -> " + errMsg, e);
                    Herramientas.falloImpresion(Fragment_ImprimirCuenta.this.getActivity(), mmSocket);

                }
            }
        });
        hilo.start();
    }


    /**
     * Split-ticket counterpart of imprimeTicket, using the same connect, copy count and recursion
     * scheme. Only the body differs: it is built from persona instead of ticket, with a subtotal
     * per person and a grand total.
     */
    public void imprimeTicketSeparada(String MAC, int veces, int vueltas) {
        final String MAC2=MAC;
        final int vecesdentro=veces;
        final int vueltasdentro=vueltas;
        Thread hilo=new Thread(new Runnable() {
            @Override
            public void run() {
                String textoImprimir="";
                BluetoothSocket mmSocket = null;
                try
                {
                    Looper.prepare();
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled())
                    {
                        BluetoothDevice mmDevice=bluetoothAdapter.getRemoteDevice(MAC2);
                        if (mmDevice != null)
                        {
                            UUID BT_MODULE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                            mmSocket = mmDevice.createRfcommSocketToServiceRecord(BT_MODULE_UUID);
                            if (mmSocket != null)
                            {
                                mmSocket.connect();

                                textoImprimir="";
                                if(!empresa.isEmpty()){
                                    String comando="RFC: "+empresa.get(0)+"\n";
                                    textoImprimir=textoImprimir+comando;
                                    comando="Empresa: "+empresa.get(1)+"\n";
                                    textoImprimir=textoImprimir+comando;
                                    comando="Representante: "+empresa.get(2).replace("Ñ","N")+"\n";
                                    textoImprimir=textoImprimir+comando;
                                    comando="Telefono: "+empresa.get(3)+"\n";
                                    textoImprimir=textoImprimir+comando;
                                    comando="Direccion: "+empresa.get(4)+"\n";
                                    textoImprimir=textoImprimir+comando;
                                }


                                String comando="Area: "+area+"\n";
                                textoImprimir=textoImprimir+comando;

                                comando="Mesa: "+mesa+"\n";
                                textoImprimir=textoImprimir+comando;

                                comando="Fecha: "+fechaticket+"\n";
                                textoImprimir=textoImprimir+comando;

                                comando="-----------------------------"+"\n";
                                textoImprimir=textoImprimir+comando;
                                // Running sum of every person's subtotal, printed at the end as
                                // the amount to pay.
                                double totalTodos=0;
                                // One section per entry, in the order mode 3 added them. A person
                                // whose request failed has no entry and gets no section. With an
                                // empty list the ticket holds only the header and a grand total of
                                // zero.
                                for(int a=0;a<persona.size();a++) {
                                    // Numbered with the person number that mode 3 sent to the
                                    // server, not with the list index.
                                    comando="Persona "+persona.get(a).getPersona()+": "+"\n";
                                    textoImprimir=textoImprimir+comando;

                                    comando="-----------------------------"+"\n";
                                    textoImprimir=textoImprimir+comando;

                                    comando="Cant.     Descripcion   Precio"+"\n";
                                    textoImprimir=textoImprimir+comando;

                                    // The items belong to this entry alone, because mode 3 builds
                                    // a new list for each person.
                                    ArrayList<CarritoComandas> auxiliar=persona.get(a).getobjetoContenido();
                                    double totalTodo=0;
                                    for (int i = 0; i < auxiliar.size(); i++) {
                                        // Same 9-character quantity column as the combined ticket,
                                        // measured on String.valueOf of the quantity.
                                        int caracteresCantidad=String.valueOf(auxiliar.get(i).getCantidad()).length();
                                        switch (caracteresCantidad){
                                            case 1:{
                                                comando=auxiliar.get(i).getCantidad()+"        ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 2:{
                                                comando=auxiliar.get(i).getCantidad()+"       ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 3:{
                                                comando=auxiliar.get(i).getCantidad()+"      ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 4:{
                                                comando=auxiliar.get(i).getCantidad()+"     ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 5:{
                                                comando=auxiliar.get(i).getCantidad()+"    ";
                                                textoImprimir=textoImprimir+comando;
                                                break;

                                            }
                                            case 6:{
                                                comando=auxiliar.get(i).getCantidad()+"   ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 7:{
                                                comando=auxiliar.get(i).getCantidad()+"  ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 8:{
                                                comando=auxiliar.get(i).getCantidad()+" ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            default:{
                                                comando=String.valueOf(auxiliar.get(i).getCantidad()).substring(0,8)+" ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                        }
                                        // Same 14-character description column as the combined
                                        // ticket, with cutting at 13 characters.
                                        int caracteres = auxiliar.get(i).getDescripcion().length();
                                        switch (caracteres){
                                            case 1:{
                                                comando=auxiliar.get(i).getDescripcion()+"             ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 2:{
                                                comando=auxiliar.get(i).getDescripcion()+"            ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 3:{
                                                comando=auxiliar.get(i).getDescripcion()+"           ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 4:{
                                                comando=auxiliar.get(i).getDescripcion()+"          ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 5:{
                                                comando=auxiliar.get(i).getDescripcion()+"         ";
                                                textoImprimir=textoImprimir+comando;
                                                break;

                                            }
                                            case 6:{
                                                comando=auxiliar.get(i).getDescripcion()+"        ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 7:{
                                                comando=auxiliar.get(i).getDescripcion()+"       ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 8:{
                                                comando=auxiliar.get(i).getDescripcion()+"      ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 9:{
                                                comando=auxiliar.get(i).getDescripcion()+"     ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 10:{
                                                comando=auxiliar.get(i).getDescripcion()+"    ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 11:{
                                                comando=auxiliar.get(i).getDescripcion()+"   ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 12:{
                                                comando=auxiliar.get(i).getDescripcion()+"  ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 13:{
                                                comando=auxiliar.get(i).getDescripcion()+" ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            default:{
                                                comando=auxiliar.get(i).getDescripcion().substring(0,13)+" ";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                        }
                                        // The line amount is the parsed price times the quantity.
                                        // A price that is not a number throws
                                        // NumberFormatException, and the catch at the end of run
                                        // stops the whole print. Example: price "45.5" and
                                        // quantity 2 give 91.0, printed as "91.0" without padding
                                        // because its length is 4.
                                        double importe = Double.parseDouble(auxiliar.get(i).getPrecio()) * auxiliar.get(i).getCantidad();
                                        // The padding rules match the combined ticket's amount
                                        // column, but they apply to String.valueOf of a double,
                                        // which always has a decimal part and switches to E
                                        // notation for very large or very small values.
                                        int aux = String.valueOf(importe).length();
                                        switch (aux){
                                            case 1:{
                                                comando=String.valueOf(importe)+"\n";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 2:{
                                                comando=String.valueOf(importe)+"\n";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 3:{
                                                comando=String.valueOf(importe)+"\n";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 4:{
                                                comando=String.valueOf(importe)+"\n";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 5:{
                                                comando=String.valueOf(importe)+"\n";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 6:{
                                                comando="  "+String.valueOf(importe)+"\n";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 7:{
                                                comando="  "+String.valueOf(importe)+"\n";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 8:{
                                                comando=" "+String.valueOf(importe)+"\n";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            case 9:{
                                                comando=String.valueOf(importe)+"\n";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                            default:{
                                                comando=String.valueOf(importe).substring(0,8)+"\n";
                                                textoImprimir=textoImprimir+comando;
                                                break;
                                            }
                                        }
                                        // The same product again, this time added to the person's
                                        // subtotal.
                                        double total = Double.parseDouble(auxiliar.get(i).getPrecio()) * auxiliar.get(i).getCantidad();
                                        totalTodo=totalTodo+total;
                                    }
                                    // Per-person subtotal with two decimals in the default locale;
                                    // it is also added to the grand total below.
                                    comando="Total: "+(String.format("%.2f", totalTodo)) + "\n";
                                    textoImprimir=textoImprimir+comando;
                                    totalTodos=totalTodos+totalTodo;
                                    comando="-----------------------------"+ "\n";
                                    textoImprimir=textoImprimir+comando;
                                }
                                comando="Total a pagar: "+(String.format("%.2f", totalTodos))+"\n";
                                textoImprimir=textoImprimir+comando;
                                textoImprimir=textoImprimir+"\n\n\n";


                                Thread.sleep(1500);
                                int vecestemp=vecesdentro;
                                int vueltastemp=vueltasdentro;
                                System.out.println("termino");


                                vueltastemp=vueltastemp+1;
                                System.out.println("vueltas: "+vueltastemp);
                                // Same copy loop as imprimeTicket: this copy is printed, then the
                                // thread waits before opening the next connection.
                                if(vueltastemp<vecestemp){
                                    Imprimiendo(mmSocket,textoImprimir);
                                    while(verificar<=0){

                                    }
                                    System.out.println("termino 2 dentro del if");
                                    Thread.sleep(9000);
                                    System.out.println("termino 3 dentro del if");

                                    // The copy count is read again from the numticket store, so a
                                    // change made during printing applies to the remaining copies.
                                    SharedPreferences preferences2=getActivity().getSharedPreferences("numticket", Context.MODE_PRIVATE);
                                    vecestemp=preferences2.getInt("numveces",0);

                                    // The next copy rebuilds the text from the same persona list;
                                    // the server is not called again.
                                    imprimeTicketSeparada(mac,vecestemp,vueltastemp);
                                }
                                else
                                {
                                    // Last copy; the 5000 ms sleep lets the writer thread finish
                                    // before the dialog is dismissed.
                                    Imprimiendo(mmSocket,textoImprimir);
                                    Thread.sleep(5000);
                                    progress.dismiss();
                                    System.out.println("termino 4 dentro del else");
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any exception in this thread is logged and passed, with the socket (possibly
                    // null), to Herramientas.falloImpresion.
                    String errMsg = e.getMessage();
                    Log.e(Fragment_ImprimirCuenta.class.getName(), "imprimirTexto -> " + errMsg, e);
                    Herramientas.falloImpresion(Fragment_ImprimirCuenta.this.getActivity(), mmSocket);

                }
            }
        });
        hilo.start();
    }

    /**
     * Sends one copy on a separate thread and returns at once. From here that thread owns the
     * socket. After a 4000 ms wait it writes the image and then the text, sleeps 1500 ms, flushes,
     * and closes both the stream and the socket, so the caller must not use the socket afterwards.
     * A failed write closes the socket and shows "No se pudo imprimir".
     */
    public void Imprimiendo(BluetoothSocket socket, String textoImprimir) throws InterruptedException {
        // Reset before the writer thread is created, then set to 3 once it has been started.
        verificar=0;
        final BluetoothSocket mmSocket=socket;
        final String imprime=textoImprimir;
        // The delay and the write run on their own thread, so the caller's sleeps run at the same
        // time as this delay.
        splashTread = new Thread() {
            public void run() {
                try {
                    synchronized (this) {
                        // Nothing in this class calls notify on this thread object, so the wait
                        // simply ends after _splashTime ms.
                        wait(_splashTime);
                    }
                } catch (InterruptedException e) {
                    // si se interrumpe la espera se imprime de todos modos
                } finally {
                    try {
                        OutputStream mmOutputStream = mmSocket.getOutputStream();
                        // Image bytes, when there are any, go out on the same stream before the
                        // text.
                        printPhoto(mmOutputStream);
                        // getBytes uses the platform default charset; apart from Ñ in the
                        // representative name, no characters are mapped before they are sent.
                        mmOutputStream.write(imprime.getBytes());
                        // Pauses 1500 ms after writing, before the flush and the closes.
                        Thread.sleep(1500);
                        mmOutputStream.flush();
                        mmOutputStream.close();
                        if (mmSocket != null) {
                            mmSocket.close();
                        }
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception err) {
                        Herramientas.falloImpresion(Fragment_ImprimirCuenta.this.getActivity(), mmSocket);
                    }
                }
            }
        };
        splashTread.start();

        verificar=3;
        System.out.println(verificar);
        System.out.println(verificar);
    }

    /**
     * Sends decodedByte, as converted by Utils.decodeBitmap, through printText, which adds a line
     * feed. When decodedByte is null this only logs, so the ticket carries text alone. Any
     * exception is logged and swallowed, so the text write in Imprimiendo still runs.
     */
    public void printPhoto(OutputStream outputStream)
    {
        Bitmap bitmap;
        try
        {
            bitmap=decodedByte;
            if((bitmap)!=null)
            {
                final byte[] command = Utils.decodeBitmap(bitmap);
                printText(command,outputStream);
            }
            else
            {
                Log.e("Print Photo error","the file isn't exists");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.e("PrintTools","the file isn't exists");
        }
    }

    /**
     * Writes the raw bytes and then one FEED_LINE. An IOException is printed and ignored, so
     * callers never see a failed write here.
     */
    private void printText(byte[] msg,OutputStream outputStream)
    {
        try
        {
            // Print normal text
            outputStream.write(msg);
            printNewLine(outputStream);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * print new line
     */
    private void printNewLine(OutputStream outputStream)
    {
        try
        {
            // FEED_LINE comes from PrinterCommands and is written as raw bytes after each image.
            outputStream.write(PrinterCommands.FEED_LINE);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Restores the database name saved by onSaveInstanceState when the fragment is recreated.
        if(savedInstanceState!=null){
            basedatos=savedInstanceState.getString("basedatos");
        }
        View vista = inflater.inflate(R.layout.fragment_imprimir_cuenta, container, false);
        texto=vista.findViewById(R.id.textoimprimir);
        imprimir=vista.findViewById(R.id.imprimir);
        separado=vista.findViewById(R.id.imprimirSeparado);
        // Combined ticket: bandera false makes onPostExecute case 2 call imprimeTicket instead of
        // starting mode 3.
        imprimir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bandera=false;
                if(idmesa==0)
                {
                    Toast.makeText(Fragment_ImprimirCuenta.this.getActivity(), "no hay mesas seleccionadas", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // The printer MAC is kept in the usuarioPreferencias store under the key mac;
                    // an empty value means no printer is set.
                    SharedPreferences preferences = getActivity().getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
                    mac = preferences.getString("mac","");
                    if(mac.isEmpty()){
                        Toast.makeText(Fragment_ImprimirCuenta.this.getActivity(), "Debe tener una impresora configurada", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Mode 1 appends to ticket and adds to totalTicket, so both are reset
                        // first; otherwise a second print would repeat the earlier items and
                        // total.
                        ticket.clear();
                        totalTicket=0;
                        // The dialog stays up while the downloads run; each onPostExecute step
                        // dismisses it.
                        cargar();
                        //descargar informacion
                        hiloconexion= new ObtenerWebService();
                        // Mode "1" gets the database name and the table id as strings. Every later
                        // step is started from onPostExecute.
                        hiloconexion.execute(obtenerComanda,"1",basedatos,""+idmesa);
                    }
                }
            }
        });
        separado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Split ticket: the same first download, but bandera true makes case 2 start mode
                // 3 instead of printing.
                bandera=true;
                if(idmesa==0)
                {
                    Toast.makeText(Fragment_ImprimirCuenta.this.getActivity(), "no hay mesas seleccionadas", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    SharedPreferences preferences = getActivity().getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
                    mac = preferences.getString("mac","");
                    if(mac.isEmpty()){
                        Toast.makeText(Fragment_ImprimirCuenta.this.getActivity(), "Debe tener una impresora configurada", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // ticket is still downloaded here, and case 1 still checks it for
                        // emptiness, even though the split layout prints from persona.
                        ticket.clear();
                        totalTicket=0;
                        cargar();
                        //descargar informacion
                        hiloconexion= new ObtenerWebService();
                        hiloconexion.execute(obtenerComanda,"1",basedatos,""+idmesa);
                    }
                }
            }
        });

        return vista;
    }

    /**
     * Selects the table to print. It writes to texto, so onCreateView must have run first. The id
     * goes to modes 1 and 3, and the name and area go into the ticket header.
     */
    public void mesaSeleccionada(int idmesa, String mesa,String area){
        this.idmesa=idmesa;
        this.mesa=mesa;
        texto.setText("Imprimir cuenta de la mesa: "+mesa);
        this.area=area;
    }

    /**
     * Each call creates a new dialog and stores it in progress, replacing the reference to the
     * previous one. This is why every step dismisses before calling this again.
     */
    public void cargar()
    {
        progress = ProgressDialog.show(this.getActivity(), "Cargando",
                "Espera por favor...", true);
    }

    /**
     * Each instance runs one server step, chosen by params[1]: "1" is the order and its items, "2"
     * the company data, "3" the people and their items. params[0] is the URL; modes 1 and 3 also
     * take the database in params[2] and the table id in params[3]. doInBackground stores its
     * outcome in aux, and onPostExecute switches on it to start the next step or show the returned
     * text.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {

        /**
         * Result code: 1, 2 or 3 once the matching mode succeeds, 500 when mode 1 finds no order,
         * and 0 otherwise. Any value other than 1 to 3 ends the chain with a toast.
         */
        int aux=0;
        /**
         * Order id found by mode 3, sent with the person-count and per-person requests.
         */
        String comandaWebService="";
        ArrayList<CarritoComandas> auxiliar;
        /**
         * Number of people from the server. It stays 0 if that request fails, and then the
         * per-person requests are skipped.
         */
        int personas=0;

        @Override
        protected String doInBackground(final String... params) {
            String cadena=params[0];
            URL url=null;

            // Mode 1. params[1] must be numeric here, because parseInt throws on anything else.
            if(Integer.parseInt(params[1]) ==1)
            {


                String comanda="";

                HttpURLConnection conection=null;
                try {
                    url=new URL(cadena);

                    conection=(HttpURLConnection) url.openConnection();

                    conection.setDoInput(true);
                    // Enabling output lets the JSON body be written, and HttpURLConnection then
                    // sends the request as a POST.
                    conection.setDoOutput(true);
                    conection.setUseCaches(false);
                    conection.setRequestProperty("Content-Type","application/json");
                    conection.setRequestProperty("Accept","application/json");
                    conection.connect();

                    //Creando el objeto para subir al servidor
                    final JSONObject jsonParam=new JSONObject();
                    jsonParam.put("basedatos",params[2]);
                    jsonParam.put("mesa",params[3]);

                    OutputStream os=conection.getOutputStream();
                    BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    // Only an HTTP 200 response is read. Any other status leaves comanda empty,
                    // which leads to the error return below.
                    int statusCode=conection.getResponseCode();

                    StringBuilder result = new StringBuilder();
                    if(statusCode==HttpURLConnection.HTTP_OK){
                        InputStream inputStream=new BufferedInputStream(conection.getInputStream());
                        BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream));

                        String line="";

                        while ((line=reader.readLine())!=null){
                            result.append(line);
                        }
                        reader.close();

                        JSONObject respuestaJSON=new JSONObject(result.toString());
                        JSONArray respuestaJSONCategoria = respuestaJSON.getJSONArray("Imprimir");

                        // If several rows come back, the order and date of the last row are kept.
                        for(int i=0;i<respuestaJSONCategoria.length();i++)
                        {
                            comanda=respuestaJSONCategoria.getJSONObject(i).getString("Comanda");
                            // Splits on a literal dot, which the regex must escape, and keeps the
                            // text before the first dot.
                            String[] fecha = respuestaJSONCategoria.getJSONObject(i).getJSONObject("Fecha").getString("date").split("\\.");
                            fechaticket=fecha[0];
                            comandaticket=comanda;
                        }
                    }


                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if(conection!=null) conection.disconnect();
                }
                // comanda is empty when the request failed, the status was not 200, the JSON did
                // not parse or the array was empty. aux 500 sends onPostExecute to its default
                // branch, which shows this text.
                if(comanda.isEmpty()){
                    aux=500;
                    return "hubo un error";
                }
                else
                {
                    aux=1;
                }

                if(aux==1)
                {
                    try {
                        // Second request of mode 1: the line items of the order found above.
                        url=new URL(obtenerComandaDetalles);

                        conection=(HttpURLConnection) url.openConnection();

                        conection.setDoInput(true);
                        conection.setDoOutput(true);
                        conection.setUseCaches(false);
                        conection.setRequestProperty("Content-Type","application/json");
                        conection.setRequestProperty("Accept","application/json");
                        conection.connect();

                        //Creando el objeto para subir al servidor
                        final JSONObject jsonParam=new JSONObject();
                        jsonParam.put("comanda",comanda);

                        OutputStream os=conection.getOutputStream();
                        BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
                        writer.write(jsonParam.toString());
                        writer.flush();
                        writer.close();

                        int statusCode=conection.getResponseCode();

                        StringBuilder result = new StringBuilder();

                        if(statusCode==HttpURLConnection.HTTP_OK){
                            InputStream inputStream=new BufferedInputStream(conection.getInputStream());
                            BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream));

                            String line="";

                            while ((line=reader.readLine())!=null){
                                result.append(line);
                            }
                            reader.close();

                            JSONObject respuestaJSON=new JSONObject(result.toString());
                            JSONArray respuestaJSONCategoria = respuestaJSON.getJSONArray("Imprimir");

                            // Each item adds three cells to ticket in print order and adds its
                            // Importe to the total. Example: rows with Importe 50 and 30.5 leave
                            // six cells and a total of 80.5.
                            for(int i=0;i<respuestaJSONCategoria.length();i++)
                            {
                                ticket.add(respuestaJSONCategoria.getJSONObject(i).getString("Cantidad"));
                                ticket.add(respuestaJSONCategoria.getJSONObject(i).getString("Descripcion"));
                                ticket.add(respuestaJSONCategoria.getJSONObject(i).getString("Importe"));
                                totalTicket=totalTicket+respuestaJSONCategoria.getJSONObject(i).getDouble("Importe");
                            }
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        if(conection!=null) conection.disconnect();
                    }
                    // aux stays 1 even if this request failed. onPostExecute then finds ticket
                    // empty and shows an error instead of going on.
                    return comanda;
                }

                return comanda;
            }

            else if(params[1].equals("2"))
            {

                // Mode 2: a plain GET, with basedatos already in the URL's query string.
                HttpURLConnection conection=null;
                try {
                    url=new URL(cadena);

                    conection=(HttpURLConnection) url.openConnection();
                    // Only a User-Agent header is set; unlike modes 1 and 3, no JSON body or
                    // content type is sent.
                    conection.setRequestProperty("User-Agent","Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int statusCode=conection.getResponseCode();

                    StringBuilder result = new StringBuilder();
                    if(statusCode==HttpURLConnection.HTTP_OK){


                        InputStream inputStream=new BufferedInputStream(conection.getInputStream());
                        BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream));

                        String line="";

                        while ((line=reader.readLine())!=null){
                            result.append(line);
                        }
                        reader.close();

                        JSONObject respuestaJSON=new JSONObject(result.toString());
                        JSONArray respuestaJSONCategoria = respuestaJSON.getJSONArray("Empresa");

                        // Cleared again before the rows are added, after case 1 already cleared
                        // it, so it holds only this response's companies.
                        empresa.clear();
                        for(int i=0;i<respuestaJSONCategoria.length();i++)
                        {
                            empresa.add(respuestaJSONCategoria.getJSONObject(i).getString("RFC"));
                            empresa.add(respuestaJSONCategoria.getJSONObject(i).getString("RazonSocial"));
                            empresa.add(respuestaJSONCategoria.getJSONObject(i).getString("Representante"));
                            empresa.add(respuestaJSONCategoria.getJSONObject(i).getString("Telefono"));
                            empresa.add(respuestaJSONCategoria.getJSONObject(i).getString("Domicilio"));
                        }
                        // Set only after a 200 response has parsed. Otherwise aux stays 0 and
                        // onPostExecute takes its default branch with the returned text.
                        aux=2;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if(conection!=null) conection.disconnect();
                }

                return "";
            }

            else {
                // Mode 3 repeats mode 1's first request to find the order, then asks for the
                // number of people and for each person's items.
                if(Integer.parseInt(params[1])==3)
                {
                    HttpURLConnection conection=null;
                    try {
                        url=new URL(cadena);

                        conection=(HttpURLConnection) url.openConnection();

                        conection.setDoInput(true);
                        conection.setDoOutput(true);
                        conection.setUseCaches(false);
                        conection.setRequestProperty("Content-Type","application/json");
                        conection.setRequestProperty("Accept","application/json");
                        conection.connect();

                        //Creando el objeto para subir al servidor
                        final JSONObject jsonParam=new JSONObject();
                        jsonParam.put("basedatos",params[2]);
                        jsonParam.put("mesa",params[3]);

                        OutputStream os=conection.getOutputStream();
                        BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
                        writer.write(jsonParam.toString());
                        writer.flush();
                        writer.close();

                        int statusCode=conection.getResponseCode();

                        StringBuilder result = new StringBuilder();
                        if(statusCode==HttpURLConnection.HTTP_OK){
                            InputStream inputStream=new BufferedInputStream(conection.getInputStream());
                            BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream));

                            String line="";

                            while ((line=reader.readLine())!=null){
                                result.append(line);
                            }
                            reader.close();

                            JSONObject respuestaJSON=new JSONObject(result.toString());
                            JSONArray respuestaJSONCategoria = respuestaJSON.getJSONArray("Imprimir");

                            for(int i=0;i<respuestaJSONCategoria.length();i++)
                            {
                                 comandaWebService=respuestaJSONCategoria.getJSONObject(i).getString("Comanda");
                            }
                        }


                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        if(conection!=null) conection.disconnect();
                    }
                    // No order was found: aux stays 0, so onPostExecute shows this message.
                    if(comandaWebService.isEmpty())
                    {
                        return "hubo un error";
                    }
                    else
                    {
                        try {
                            // Second request of mode 3: the number of people on the order found
                            // above.
                            url=new URL(maximoPersonas);

                            conection=(HttpURLConnection) url.openConnection();

                            conection.setDoInput(true);
                            conection.setDoOutput(true);
                            conection.setUseCaches(false);
                            conection.setRequestProperty("Content-Type","application/json");
                            conection.setRequestProperty("Accept","application/json");
                            conection.connect();

                            //Creando el objeto para subir al servidor
                            final JSONObject jsonParam=new JSONObject();
                            jsonParam.put("comanda",comandaWebService);

                            OutputStream os=conection.getOutputStream();
                            BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
                            writer.write(jsonParam.toString());
                            writer.flush();
                            writer.close();

                            int statusCode=conection.getResponseCode();

                            StringBuilder result = new StringBuilder();

                            if(statusCode==HttpURLConnection.HTTP_OK){
                                InputStream inputStream=new BufferedInputStream(conection.getInputStream());
                                BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream));

                                String line="";

                                while ((line=reader.readLine())!=null){
                                    result.append(line);
                                }
                                reader.close();

                                JSONObject respuestaJSON=new JSONObject(result.toString());
                                JSONArray respuestaJSONCategoria = respuestaJSON.getJSONArray("Persona");

                                for(int i=0;i<respuestaJSONCategoria.length();i++)
                                {
                                    // The number of people is the integer Mensaje field of the
                                    // last row.
                                    personas=respuestaJSONCategoria.getJSONObject(i).getInt("Mensaje");
                                }
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            if(conection!=null) conection.disconnect();
                        }
                        if(personas>0)
                        {
                            // Person numbers run from 1 to personas inclusive, with one POST each.
                            // Example: 3 people give three requests with persona 1, 2 and 3.
                            for(int j=1;j<=personas;j++)
                            {
                                // A new list for each person, so each CuentasPersonas keeps only
                                // its own items.
                                auxiliar=new ArrayList<>();
                                try {
                                    url=new URL(pedidosPersonas);

                                    conection=(HttpURLConnection) url.openConnection();

                                    conection.setDoInput(true);
                                    conection.setDoOutput(true);
                                    conection.setUseCaches(false);
                                    conection.setRequestProperty("Content-Type","application/json");
                                    conection.setRequestProperty("Accept","application/json");
                                    conection.connect();

                                    //Creando el objeto para subir al servidor
                                    final JSONObject jsonParam=new JSONObject();
                                    jsonParam.put("comanda",comandaWebService);
                                    jsonParam.put("persona",j);

                                    OutputStream os=conection.getOutputStream();
                                    BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
                                    writer.write(jsonParam.toString());
                                    writer.flush();
                                    writer.close();

                                    int statusCode=conection.getResponseCode();

                                    StringBuilder result = new StringBuilder();
                                    if(statusCode==HttpURLConnection.HTTP_OK){
                                        InputStream inputStream=new BufferedInputStream(conection.getInputStream());
                                        BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream));

                                        String line="";

                                        while ((line=reader.readLine())!=null){
                                            result.append(line);
                                        }
                                        reader.close();

                                        JSONObject respuestaJSON=new JSONObject(result.toString());
                                        JSONArray respuestaJSONCategoria = respuestaJSON.getJSONArray("Persona");

                                        for(int i=0;i<respuestaJSONCategoria.length();i++)
                                        {
                                            // Cantidad is read as a number while Precio is kept as
                                            // text; imprimeTicketSeparada parses the price when it
                                            // multiplies.
                                            double cantidad=respuestaJSONCategoria.getJSONObject(i).getDouble("Cantidad");
                                            String descripcion=respuestaJSONCategoria.getJSONObject(i).getString("Descripcion");
                                            String precio=respuestaJSONCategoria.getJSONObject(i).getString("Precio");
                                            auxiliar.add(new CarritoComandas(descripcion,0,precio,cantidad,null,""));
                                        }
                                        // Added only after a 200 response. A person whose request
                                        // fails or whose JSON does not parse gets no entry and no
                                        // section on the ticket.
                                        persona.add(new CuentasPersonas(j,auxiliar));
                                    }
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } finally {
                                    if(conection!=null) conection.disconnect();
                                }
                            }
                        }
                        // Set whatever the per-person requests returned, so printing goes ahead
                        // with the people that did load.
                        aux=3;
                        return "";
                    }


                }
                // Any other mode ends here with aux 0, so onPostExecute takes its default branch.
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread and moves the chain forward. Case 1 starts mode 2, case 2
            // prints the combined ticket or starts mode 3, case 3 prints the split ticket, and any
            // other code shows s.
            switch (aux) {
                case 1:
                    {
                        progress.dismiss();
                        // An empty ticket means that mode 1 found an order but got no items back.
                        if(ticket.isEmpty())
                        {
                            Toast.makeText(Fragment_ImprimirCuenta.this.getActivity(), "Ocurrio un error", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            // Cleared before mode 2 runs so company rows from an earlier print are
                            // not kept.
                            empresa.clear();
                            cargar();
                            ObtenerWebService hiloEmpresa=new ObtenerWebService();
                            // The database name goes in the query string, since mode 2 sends no
                            // body.
                            hiloEmpresa.execute(GET_EMPRESA+"?basedatos="+basedatos,"2");
                        }
                        break;
                    }
                case 2:
                    {
                        progress.dismiss();
                        if(bandera){
                            cargar();
                            // Mode 3 appends to persona, so it is emptied here on the UI thread
                            // before the task starts.
                            persona.clear();
                            ObtenerWebService hiloPersonas=new ObtenerWebService();
                            hiloPersonas.execute(obtenerComanda,"3",basedatos,""+idmesa);
                        }
                        else
                        {
                            SharedPreferences preferenciasticket=getActivity().getSharedPreferences("numticket", Context.MODE_PRIVATE);
                            // Copy count from the numticket store. The default of 0 still prints
                            // one copy, because the first call counts itself before it compares.
                            int vecesticket=preferenciasticket.getInt("numveces",0);
                            // vueltas starts at 0. The printing runs on a new thread, so
                            // onPostExecute returns at once.
                            imprimeTicket(mac,vecesticket,0);
                        }
                        break;
                    }
                case 3:
                {
                    progress.dismiss();
                    SharedPreferences preferenciasticket=getActivity().getSharedPreferences("numticket", Context.MODE_PRIVATE);
                    int vecesticket=preferenciasticket.getInt("numveces",0);
                    // The split ticket starts at vueltas 0 with the same copy count rules as the
                    // combined one.
                    imprimeTicketSeparada(mac,vecesticket,0);
                    break;
                }
                default: {
                    progress.dismiss();
                    // Reached for aux 0 or 500. The dialog is dismissed and the chain stops,
                    // showing the text that doInBackground returned.
                    Toast.makeText(Fragment_ImprimirCuenta.this.getActivity(), s, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Nothing in this class cancels the task. A cancelled AsyncTask skips onPostExecute, so
         * none of its dismiss calls would run.
         */
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }

}
