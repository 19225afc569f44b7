/*
 * Closes a restaurant table's account. It loads the table's order from a web service into the cart
 * list carro and shows the total. Payment comes either from a cents keypad or from six
 * payment-method fields, and then the sale is recorded. Charging runs as a chain of
 * ObtenerWebService steps, where each onPostExecute starts the next: stock check, sale insert with
 * its payment methods and details, then freeing the table. Fields such as carro, folioVenta,
 * comandaWebService, efectivod and cambio carry data between steps, so obtenerMesa must run before
 * either charge button. A separate dialog fetches ticket data through ObtenerWebServiceDialogo to
 * print the ticket over Bluetooth, share it as a PDF or email it.
 */
package com.selnebex.adminposempresarial.Restaurante_Cerrar_Cuenta;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.selnebex.adminposempresarial.Clases.PrinterCommands;
import com.selnebex.adminposempresarial.Clases.Utils;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.PlantillaPDF2;
import com.selnebex.adminposempresarial.Dialogo.DialogAgregarMercancias;
import com.selnebex.adminposempresarial.Dialogo.Dialog_VentaDoneComanda;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Tienda.ModeloCarrito;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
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
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in fields that the UI listeners, the background tasks and the printing threads all
 * read and write. The order in which those tasks finish therefore decides what each step sees, and
 * a step that fails usually leaves the previous field values in place rather than clearing them.
 */
public class CerrarCuenta_Cobrar extends Fragment {

    /**
     * Two fixed decimals with grouping and no forced integer digit. For example, 1234.5 formats as
     * "1,234.50", 0.5 as ".50" and -50 as "-50.00". A change below one unit therefore shows as
     * "$.50". Symbols follow the default locale.
     */
    private final DecimalFormat formato = new DecimalFormat("###,###.00");

    /**
     * Items of the account being charged. obtenerMesa replaces it with an empty list and option 1
     * fills it. Case 7 of onPostExecute sets it to null once the table is freed, so it has to be
     * loaded again before the next charge.
     */
    private ArrayList<ModeloCarrito> carro;
    /**
     * Ticket data filled by ObtenerWebServiceDialogo, flattened per row. empresa holds five
     * strings per company row (RFC, name, representative, phone, address). ventas holds three per
     * sale line (quantity, description, amount). prueba holds seven per sale. The ticket builders
     * read fixed indices, so only the first company and totals row is used.
     */
    private ArrayList<String> empresa, ventas, prueba;
    /**
     * pagar charges the keypad amount and btn_met_Pagar charges from the payment-method fields.
     * comparaTotales enables pagar, and the field watchers enable btn_met_Pagar, once the amount
     * covers the total.
     */
    private Button pagar, btn_met_Pagar;

    /**
     * PDF written by CrearTicketPDF2. Once it is set, the share button attaches this same file
     * instead of fetching the ticket again.
     */
    private File compartirPDFs;
    /**
     * efectivod is the amount received, totald is the total parsed from texttotal, and cambio is
     * their difference. The keypad path sets them in comparaTotales and the payment fields set
     * them in their watchers. realizarCompra and the ticket read whichever values were written
     * last.
     */
    private double efectivod, totald,cambio;
    /**
     * texttotal is the single source of the amount due. The watchers, comparaTotales, both charge
     * buttons and realizarCompra parse it back after removing "$" and ",", so anything written
     * there must stay in that money form.
     */
    private TextView texttotal, textcambio, textorecibido,textiva, textieps;
    private Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn0, btn00;

    private Activity activity;
    /**
     * Dialog opened by cargar and dismissed from onPostExecute. Only the most recently opened one
     * is reachable through this field.
     */
    private ProgressDialog progress;

    /**
     * The six payment-method fields. The watchers copy them into metodosPago by index: etdebito 0,
     * etcredito 1, etefectivo 2, ettransBanc 3, etcheques 4, etotros 5.
     */
    private EditText txtCorreos, etefectivo,etdebito, etcredito, ettransBanc, etcheques, etotros;

    /**
     * Last charge-flow task started. A new instance is created for every request because an
     * AsyncTask instance can be executed only once.
     */
    private ObtenerWebService hiloconexion;
    /**
     * Stock endpoint, queried once per cart item by option 2 of ObtenerWebService.
     */
    private final String GET_EXISTENCIAS = "https://www.servidorpos.example/wbsEmpresarial/ConsultarExistencia.php";
    private final String download = "https://www.servidorpos.example/wbsEmpresarial/img/";
    /**
     * Amounts, as text, of the six payment methods, aligned by index with idMetodosPago. The sale
     * insert posts one row per index, including entries that are "0".
     */
    private final String[] metodosPago = new String[6];
    /**
     * Method ids sent with the metodosPago entry at the same index. "11" is also the Forma_Pago
     * that realizarCompra sends, and it is the id this array pairs with the etefectivo entry.
     */
    private final String[] idMetodosPago =  {"14","15","11","12","13","99"};

    private final int _splashTime = 1000;

    /**
     * Base for the endpoints below and for those built inside the tasks (order, sale, details,
     * payment methods, table, ticket number, logo).
     */
    private final String IP = "https://www.servidorpos.example/wbsEmpresarial";
    private final String GET_EMPRESA = IP+"/datos_empresas.php";
    private final String GET_Ventas = IP+"/Ventas_ticket.php";
    private final String GET_PRUEBA = IP+"/Ventas_ticket_prueba.php";
    private final String POS_BUSCAR = IP+"/buscarcorreostikets.php";

    /**
     * A single dialog reused by openDialogo, which sets its content view again on each opening.
     */
    private Dialog dialogo;
    private ImageView imgexit;

    /**
     * Views inside the sale-done dialog, bound by openDialogo and filled with the folio and the
     * formatted change.
     */
    private TextView txtnumeroVenta,txtcambioVentafinal;
    private BottomSheetBehavior bottomSheetBehavior;

    /**
     * Chooses between printing and emailing in the sale-done dialog. The done button reads it when
     * pressed.
     */
    private RadioButton rbImprimir;

    /**
     * imagen is Base64 logo text from option 4. Mensaje and remitente come from option 7: whether
     * a sender account exists, and its address. auxcorreos is the address typed by the cashier.
     */
    private String imagen = "", Mensaje, remitente, auxcorreos;

    
    /**
     * checador becomes 1 when the option 3 totals arrive, and checador2 becomes 1 when CrearTiket
     * has built the text; the dialog buttons test both after waiting on contador. idmesa is the
     * table id kept by obtenerMesa for freeing the table.
     */
    private int checador, checador2, aux, idmesa;

    /**
     * Sale id returned by the sale insert (option 3). The payment-method rows, the detail rows,
     * the ticket requests and the PDF file names are all keyed by it.
     */
    private String folioVenta = "";
    /**
     * Logo bytes and the Bitmap decoded from them. printPhoto prints decodedByte only when it is
     * not null.
     */
    private byte[] decodedString, decodedString_byron;
    private Bitmap decodedByte;
    /**
     * texto2 is the ticket text that CrearTiket appends to; no code here resets it, so it grows
     * with each call. comandaWebService is the table's order id: it is sent when the table is
     * freed and cleared in case 7.
     */
    private String texto2 = "",comandaWebService = "";
    
    /**
     * Exit flag of the wait loops in the email branch of the done button.
     */
    private int acum = 0;
    // The share and send buttons wait on it while the ticket requests run on another thread.
    private volatile int contador = 0;
    
    /**
     * Quantity, as text, of a merchandise entry. addMercancias keeps it for the detail request
     * that case 12 starts.
     */
    private String mercanciaCantidad;
    
    /**
     * Set to true when a stock check or a detail insert fails. Case 500 then offers the
     * merchandise dialog when the cart holds exactly one item.
     */
    private boolean mDetalles = false;
    
    /**
     * Adapter of account folios built by option 5 of ObtenerWebServiceDialogo.
     */
    private ArrayAdapter<String> cuentas_adap;
    
    /**
     * Inventory entry id returned by option 12 and posted again by option 13.
     */
    private String movimiento;
    
    /**
     * efectivoCal holds up to eight keypad digits read as cents, so "12345" means 123.45. efectivo
     * is the payment-field sum as "%.2f" text. cambiof is the formatted change shown in the
     * dialogs. efectivor is the received amount printed on the ticket.
     */
    private String efectivoCal = "", efectivo = "",cambiof="", efectivor = "";
    
    /**
     * Copies per ticket, read from preferences by openDialogo. imprimeTicket prints at least one
     * copy, so 0 and 1 both give a single ticket.
     */
    private int vueltasss;

    /**
     * mac is the printer's Bluetooth address, replaced from preferences in openDialogo.
     * contadorTicket is the order number returned by option 8.
     */
    private String mac = "12:34:56:78:91:10", contadorTicket = "";

    /**
     * Set by the two-argument constructor, saved in onSaveInstanceState and restored in
     * onCreateView.
     */
    private String usuario, basedatos;
    /** Area and table of the account being charged, for the ticket. */
    public String area = "", mesa = "";

    /**
     * Used when the framework recreates the fragment. In that case usuario and basedatos come only
     * from the saved state.
     */
    public CerrarCuenta_Cobrar() {
    }

    /**
     * Takes the user and the database name that the requests send.
     */
    public CerrarCuenta_Cobrar(String usuario, String basedatos) {
        this.usuario = usuario;
        this.basedatos = basedatos;
    }

    /**
     * Saves the two constructor values, since recreation goes through the no-argument constructor
     * and would otherwise leave them null.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("usuario", usuario);
        outState.putString("basedatos", basedatos);
    }

    /**
     * Compresses the bitmap as JPEG at quality 100 and returns it as Base64 with default flags,
     * which wrap the text into lines. Decoding with the same flags gives the JPEG bytes back.
     */
    public static String getStringImagen(Bitmap bitmap){

        ByteArrayOutputStream array = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, array);
        byte[] imagenByte = array.toByteArray();
        return Base64.encodeToString(imagenByte, Base64.DEFAULT);
    }

    /**
     * Restores the constructor values, binds the views and wires the keypad, the six field
     * watchers and both charge buttons. No data is loaded here: the cart and total come later from
     * obtenerMesa.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            usuario = savedInstanceState.getString("usuario");
            basedatos = savedInstanceState.getString("basedatos");
        }
        View view = inflater.inflate(R.layout.cerrar_cuenta_cobrar,container,false);
        activity = getActivity();

        texttotal = view.findViewById(R.id.tv_total_f);
        // total vacio como tras una venta, para que los campos de pago restaurados puedan leerlo
        texttotal.setText("$00.00");
        textiva = view.findViewById(R.id.tv_total_IVA);
        textieps = view.findViewById(R.id.tv_total_IEPS);
        textorecibido = view.findViewById(R.id.tv_total_E);
        textcambio = view.findViewById(R.id.tv_cambio_f);
        // Created once per view, so every opening of openDialogo reuses it.
        dialogo = new Dialog(getContext());

        Button btnback = view.findViewById(R.id.btnback);
        btn1 = view.findViewById(R.id.btn_1);
        btn2 = view.findViewById(R.id.btn_2);
        btn3 = view.findViewById(R.id.btn_3);
        btn4 = view.findViewById(R.id.btn_4);
        btn5 = view.findViewById(R.id.btn_5);
        btn6 = view.findViewById(R.id.btn_6);
        btn7 = view.findViewById(R.id.btn_7);
        btn8 = view.findViewById(R.id.btn_8);
        btn9 = view.findViewById(R.id.btn_9);
        btn0 = view.findViewById(R.id.btn_0);
        btn00 = view.findViewById(R.id.btn_00);
        Button btnborrar = view.findViewById(R.id.btn_borrar);
        pagar = view.findViewById(R.id.btn_pagar);
        Button btn_expand = view.findViewById(R.id.Expand);

        etefectivo = view.findViewById(R.id.efectivo);
        etcredito = view.findViewById(R.id.tarjetacredito);
        etdebito =  view.findViewById(R.id.tarjetadebito);
        ettransBanc = view.findViewById(R.id.transBancaria);
        etcheques = view.findViewById(R.id.chequesedit);
        etotros = view.findViewById(R.id.otros);

        LinearLayout lyPagar = view.findViewById(R.id.Bottom_sheet_Pagar);
        bottomSheetBehavior = BottomSheetBehavior.from(lyPagar);
        btn_met_Pagar = view.findViewById(R.id.btn_metodo_pagar);
        // Stays disabled until a field watcher finds that the six amounts add up to at least the
        // total.
        btn_met_Pagar.setEnabled(false);



        // Keeps the sheet open while any payment field has text. Collapsing it then shows a toast
        // and expands it again, so the fields must be cleared first (btnback, limpiar or the
        // dialog buttons do this).
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    if (!etcredito.getText().toString().isEmpty() || !etdebito.getText().toString().isEmpty() || !etefectivo.getText().toString().isEmpty()
                            || !ettransBanc.getText().toString().isEmpty() || !etcheques.getText().toString().isEmpty() || !etotros.getText().toString().isEmpty()){
                        Toast.makeText(getContext(), "No has terminado el proceso", Toast.LENGTH_LONG).show();
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        // Appends "00" only when one to seven digits already exist, so leading zeros cannot be
        // typed. At seven digits only one "0" fits under the eight-digit cap: "1234567" becomes
        // "12345670", shown as "123,456.70".
        btn00.setOnClickListener(view1 -> {

            if(efectivoCal.length() < 8 && efectivoCal.length() >= 1){

                if (efectivoCal.length() == 7){
                    efectivoCal = efectivoCal + btn0.getText().toString();
                    double val = Double.valueOf(efectivoCal)/100;
                    textorecibido.setText(formato.format(val));
                }else{
                    efectivoCal = efectivoCal + btn00.getText().toString();
                    double val = Double.valueOf(efectivoCal)/100;
                    textorecibido.setText(formato.format(val));

                }
            }

            // Shrinks the text once the amount has more than four digits. The erase button
            // restores the large size below four.
            if(efectivoCal.length()>4){
                textorecibido.setTextSize(34);
            }

            comparaTotales();
        });

        // Zero is refused as the first digit, so the value grows from the right. Pressing "5" then
        // "0" gives "50", shown as ".50".
        btn0.setOnClickListener(view1 -> {

            if(efectivoCal.length() < 8 && efectivoCal.length() >= 1){
                efectivoCal = efectivoCal + btn0.getText().toString();
                double val = Double.parseDouble(efectivoCal)/100;
                textorecibido.setText(formato.format(val));
            }

            if(efectivoCal.length()>4){
                textorecibido.setTextSize(34);
            }

            comparaTotales();
        });

        // Any nonzero digit may start the value, up to eight digits. Dividing by 100 turns the
        // digits into cents: pressing 1, 2, 5 gives "125", shown as "1.25", and a lone "5" is
        // 0.05, shown as ".05".
        btn1.setOnClickListener(view1 -> {

            if(efectivoCal.length() < 8){
                efectivoCal = efectivoCal + btn1.getText().toString();
                double val = Double.valueOf(efectivoCal)/100;
                textorecibido.setText(formato.format(val));
            }

            if(efectivoCal.length()>4){
                textorecibido.setTextSize(34);
            }

            // comparaTotales runs even when the digit was refused at the cap, so the change and
            // the pagar state follow efectivoCal after every press.
            comparaTotales();
        });

        // Same as the other digit buttons. The digit comes from the button label, so the label has
        // to stay a single digit for Double.valueOf to parse the result.
        btn2.setOnClickListener(view1 -> {

            if(efectivoCal.length() < 8){
                efectivoCal = efectivoCal + btn2.getText().toString();
                double val = Double.valueOf(efectivoCal)/100;
                textorecibido.setText(formato.format(val));
            }

            if(efectivoCal.length()>4){
                textorecibido.setTextSize(34);
            }

            comparaTotales();
        });

        // Same digit handling as btn1, with the eight-digit cap.
        btn3.setOnClickListener(view1 -> {

            if(efectivoCal.length() < 8){
                efectivoCal = efectivoCal + btn3.getText().toString();
                double val = Double.valueOf(efectivoCal)/100;
                textorecibido.setText(formato.format(val));
            }

            if(efectivoCal.length()>4){
                textorecibido.setTextSize(34);
            }

            comparaTotales();
        });

        // Same digit handling as btn1; the value is always parsed from the whole efectivoCal
        // string, not accumulated.
        btn4.setOnClickListener(view1 -> {

            if(efectivoCal.length() < 8){
                efectivoCal = efectivoCal + btn4.getText().toString();
                double val = Double.valueOf(efectivoCal)/100;
                textorecibido.setText(formato.format(val));
            }

            if(efectivoCal.length()>4){
                textorecibido.setTextSize(34);
            }

            comparaTotales();
        });

        // Same digit handling as btn1, with the display size rule below.
        btn5.setOnClickListener(view1 -> {

            if(efectivoCal.length() < 8){
                efectivoCal = efectivoCal + btn5.getText().toString();
                double val = Double.valueOf(efectivoCal)/100;
                textorecibido.setText(formato.format(val));

            }

            if(efectivoCal.length()>4){
                textorecibido.setTextSize(34);
            }
            comparaTotales();
        });

        // Same digit handling as btn1.
        btn6.setOnClickListener(view1 -> {

            if(efectivoCal.length() < 8){
                efectivoCal = efectivoCal + btn6.getText().toString();
                double val = Double.valueOf(efectivoCal)/100;
                textorecibido.setText(formato.format(val));
            }

            if(efectivoCal.length()>4){
                textorecibido.setTextSize(34);
            }

            comparaTotales();
        });

        // Same digit handling as btn1.
        btn7.setOnClickListener(view1 -> {

            if(efectivoCal.length() < 8 ){
                efectivoCal = efectivoCal + btn7.getText().toString();
                double val = Double.valueOf(efectivoCal)/100;
                textorecibido.setText(formato.format(val));
            }

            if(efectivoCal.length()>4){
                textorecibido.setTextSize(34);
            }

            comparaTotales();
        });

        // Same digit handling as btn1.
        btn8.setOnClickListener(view1 -> {

            if(efectivoCal.length() < 8){
                efectivoCal = efectivoCal + btn8.getText().toString();
                double val = Double.valueOf(efectivoCal)/100;
                textorecibido.setText(formato.format(val));
            }

            if(efectivoCal.length()>4){
                textorecibido.setTextSize(34);
            }

            comparaTotales();
        });

        // Same digit handling as btn1.
        btn9.setOnClickListener(view1 -> {

            if(efectivoCal.length() < 8){
                efectivoCal = efectivoCal + btn9.getText().toString();
                double val = Double.valueOf(efectivoCal)/100;
                textorecibido.setText(formato.format(val));
            }

            if(efectivoCal.length()>4){
                textorecibido.setTextSize(34);
            }

            comparaTotales();
        });

        // Removes the last digit and shows the result with String.valueOf instead of formato, so
        // trailing zeros drop: "1200" becomes "120", shown as "1.2". Erasing the only digit sets
        // the text to "$0.00".
        btnborrar.setOnClickListener(view1 -> {

            if (efectivoCal.length() > 1) {
                efectivoCal = efectivoCal.substring(0,efectivoCal.length()-1);
                double val = Double.valueOf(efectivoCal)/100;
                textorecibido.setText(String.valueOf(val));

            } else if (efectivoCal.length() == 1) {
                efectivoCal = "";
                textorecibido.setText("$0.00");
                textorecibido.setTextSize(56);
            }


            // Restores the large size below four digits, matching the shrink above four.
            if(efectivoCal.length()<4){
                textorecibido.setTextSize(56);
            }

            comparaTotales();
        });

        // Clears every payment input without touching texttotal. Setting each field to empty fires
        // its watcher, so metodosPago and efectivo are recomputed field by field before efectivo
        // is reset here.
        btnback.setOnClickListener(view1 -> {
            pagar.setEnabled(false);
            etcredito.setText("");
            etdebito.setText("");
            etefectivo.setText("");
            ettransBanc.setText("");
            etcheques.setText("");
            etotros.setText("");
            textorecibido.setText("$00.00");
            textcambio.setText("$00.00");
            efectivo = "";
            efectivoCal = "";
        });

        btn_expand.setOnClickListener(view1 -> bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED));

        // All six watchers follow the same steps. They copy every field into metodosPago with
        // blanks as "0" and sum the amounts with parsePago. They enable btn_met_Pagar when the sum
        // reaches the total, then store the sum in efectivo, efectivod and the received text. For
        // example, total "$150.00" with debit 100 and cash 60 gives a sum of 160, an enabled
        // button and a change of 10.00.
        etdebito.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // The edited field is read from the Editable and the other five from their views.
                // Whichever field changed, the whole array is refreshed.
                metodosPago[0] = editable.toString();
                if(metodosPago[0].isEmpty()){
                    metodosPago[0] = "0";
                }

                metodosPago[1] = etcredito.getText().toString().trim();
                if(metodosPago[1].isEmpty()){
                    metodosPago[1] = "0";
                }

                metodosPago[2] = etefectivo.getText().toString().trim();
                if(metodosPago[2].isEmpty()){
                    metodosPago[2] = "0";
                }
                
                metodosPago[3] = ettransBanc.getText().toString().trim();
                if(metodosPago[3].isEmpty()){
                    metodosPago[3] = "0";
                }
                
                metodosPago[4] = etcheques.getText().toString().trim();
                if(metodosPago[4].isEmpty()){
                    metodosPago[4] = "0";
                }
                
                metodosPago[5] = etotros.getText().toString().trim();
                if(metodosPago[5].isEmpty()){
                    metodosPago[5] = "0";
                }
                
                double sumapagos = parsePago(metodosPago[0]) + parsePago(metodosPago[1])+parsePago(metodosPago[2])+
                        parsePago(metodosPago[3])+parsePago(metodosPago[4])+parsePago(metodosPago[5]);

                // Strips "$" and the grouping commas, so "$1,234.50" becomes 1234.50. Any other
                // text in texttotal makes parseDouble throw inside the watcher.
                String texttotalcalculo = texttotal.getText().toString().trim().replace("$","").replace(",","");
                double varTotal = Double.parseDouble(texttotalcalculo);

                // Paying more than the total is allowed; the excess becomes the change computed
                // below.
                btn_met_Pagar.setEnabled(sumapagos >= varTotal);

                String aux = texttotal.getText().toString();
                String aux2 = aux.replace(",","").replace("$","");

                totald = Double.valueOf(aux2);
                // efectivo is what btn_met_Pagar compares with the total, and efectivod is what
                // realizarCompra sends as the received amount.
                efectivo = String.format("%.2f", sumapagos);
                textorecibido.setText(String.format("%.2f", sumapagos));
                efectivod = sumapagos;

                // The change is refreshed only while this field has text, so clearing it leaves
                // the last change on screen. The etefectivo watcher resets the change to 0
                // instead.
                if(!etdebito.getText().toString().isEmpty()){
                    cambio = (efectivod-totald);
                    cambiof = formato.format(cambio);
                    textcambio.setText("$" + formato.format(cambio));
                }
            }
        });

        // Same steps as the etdebito watcher, with etcredito read from the Editable and the change
        // refreshed only while etcredito has text.
        etcredito.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                metodosPago[1] = editable.toString();
                if(metodosPago[1].isEmpty()){
                    metodosPago[1] = "0";
                }

                metodosPago[0] = etdebito.getText().toString().trim();
                if(metodosPago[0].isEmpty()){
                    metodosPago[0] = "0";
                }

                metodosPago[2] = etefectivo.getText().toString().trim();
                if(metodosPago[2].isEmpty()){
                    metodosPago[2] = "0";
                }

                metodosPago[3] = ettransBanc.getText().toString().trim();
                if(metodosPago[3].isEmpty()){
                    metodosPago[3] = "0";
                }

                metodosPago[4] = etcheques.getText().toString().trim();
                if(metodosPago[4].isEmpty()){
                    metodosPago[4] = "0";
                }

                metodosPago[5] = etotros.getText().toString().trim();
                if(metodosPago[5].isEmpty()){
                    metodosPago[5] = "0";
                }

                double sumapagos = parsePago(metodosPago[0]) + parsePago(metodosPago[1])+parsePago(metodosPago[2])+
                        parsePago(metodosPago[3])+parsePago(metodosPago[4])+parsePago(metodosPago[5]);

                String texttotalcalculo = texttotal.getText().toString().trim().replace("$","").replace(",","");
                double varTotal = Double.parseDouble(texttotalcalculo);

                btn_met_Pagar.setEnabled(sumapagos >= varTotal);

                String aux = texttotal.getText().toString();
                String aux2 = aux.replace(",","").replace("$","");

                totald = Double.valueOf(aux2);
                efectivo = String.format("%.2f", sumapagos);
                textorecibido.setText(String.format("%.2f", sumapagos));
                efectivod = sumapagos;

                if(!etcredito.getText().toString().isEmpty()){
                    cambio = (efectivod-totald);
                    cambiof = formato.format(cambio);
                    textcambio.setText("$" + formato.format(cambio));
                }
            }
        });

        // Same steps as the etdebito watcher, but the change is written on every edit. It is 0
        // when this field is empty, and otherwise the sum minus the total, which is negative while
        // the sum is short: total 150 with cash 100 shows "$-50.00".
        etefectivo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                metodosPago[2] = editable.toString();
                if(metodosPago[2].isEmpty()){
                    metodosPago[2] = "0";
                }

                metodosPago[1] = etcredito.getText().toString().trim();
                if(metodosPago[1].isEmpty()){
                    metodosPago[1] = "0";
                }

                metodosPago[0] = etdebito.getText().toString().trim();
                if(metodosPago[0].isEmpty()){
                    metodosPago[0] = "0";
                }

                metodosPago[3] = ettransBanc.getText().toString().trim();
                if(metodosPago[3].isEmpty()){
                    metodosPago[3] = "0";
                }

                metodosPago[4] = etcheques.getText().toString().trim();
                if(metodosPago[4].isEmpty()){
                    metodosPago[4] = "0";
                }

                metodosPago[5] = etotros.getText().toString().trim();
                if(metodosPago[5].isEmpty()){
                    metodosPago[5] = "0";
                }

                double sumapagos = parsePago(metodosPago[0]) + parsePago(metodosPago[1])+parsePago(metodosPago[2])+
                        parsePago(metodosPago[3])+parsePago(metodosPago[4])+parsePago(metodosPago[5]);

                String texttotalcalculo = texttotal.getText().toString().trim().replace("$","").replace(",","");
                double varTotal = Double.parseDouble(texttotalcalculo);

                btn_met_Pagar.setEnabled(sumapagos >= varTotal);

                String aux = texttotal.getText().toString();
                String aux2 = aux.replace(",","").replace("$","");

                totald = Double.valueOf(aux2);
                efectivo = String.format("%.2f", sumapagos);
                textorecibido.setText(String.format("%.2f", sumapagos));
                efectivod = sumapagos;

                // The test uses the raw Editable text, so a cash field holding only spaces still
                // counts as filled.
                if(!editable.toString().isEmpty()){
                    cambio = (efectivod-totald);
                }else{
                    cambio = 0;
                }
                cambiof = formato.format(cambio);
                textcambio.setText("$" + formato.format(cambio));
            }
        });

        // Same steps as the etdebito watcher, with ettransBanc read from the Editable and the
        // change refreshed only while it has text.
        ettransBanc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                metodosPago[3] = editable.toString();
                if(metodosPago[3].isEmpty()){
                    metodosPago[3] = "0";
                }

                metodosPago[2] = etefectivo.getText().toString().trim();
                if(metodosPago[2].isEmpty()){
                    metodosPago[2] = "0";
                }

                metodosPago[1] = etcredito.getText().toString().trim();
                if(metodosPago[1].isEmpty()){
                    metodosPago[1] = "0";
                }

                metodosPago[0] = etdebito.getText().toString().trim();
                if(metodosPago[0].isEmpty()){
                    metodosPago[0] = "0";
                }

                metodosPago[4] = etcheques.getText().toString().trim();
                if(metodosPago[4].isEmpty()){
                    metodosPago[4] = "0";
                }

                metodosPago[5] = etotros.getText().toString().trim();
                if(metodosPago[5].isEmpty()){
                    metodosPago[5] = "0";
                }

                double sumapagos = parsePago(metodosPago[0]) + parsePago(metodosPago[1])+parsePago(metodosPago[2])+
                        parsePago(metodosPago[3])+parsePago(metodosPago[4])+parsePago(metodosPago[5]);

                String texttotalcalculo = texttotal.getText().toString().trim().replace("$","").replace(",","");
                double varTotal = Double.parseDouble(texttotalcalculo);

                btn_met_Pagar.setEnabled(sumapagos >= varTotal);

                String aux = texttotal.getText().toString();
                String aux2 = aux.replace(",","").replace("$","");

                totald = Double.valueOf(aux2);
                efectivo = String.format("%.2f", sumapagos);
                textorecibido.setText(String.format("%.2f", sumapagos));
                efectivod = sumapagos;

                if(!ettransBanc.getText().toString().isEmpty()){
                    cambio = (efectivod-totald);
                    cambiof = formato.format(cambio);
                    textcambio.setText("$" + formato.format(cambio));
                }
            }

        });

        // Same steps as the etdebito watcher, with etcheques read from the Editable and the change
        // refreshed only while it has text.
        etcheques.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                metodosPago[4] = editable.toString();
                if(metodosPago[4].isEmpty()){
                    metodosPago[4] = "0";
                }

                metodosPago[2] = etefectivo.getText().toString().trim();
                if(metodosPago[2].isEmpty()){
                    metodosPago[2] = "0";
                }

                metodosPago[1] = etcredito.getText().toString().trim();
                if(metodosPago[1].isEmpty()){
                    metodosPago[1] = "0";
                }

                metodosPago[0] = etdebito.getText().toString().trim();
                if(metodosPago[0].isEmpty()){
                    metodosPago[0] = "0";
                }

                metodosPago[3] = ettransBanc.getText().toString().trim();
                if(metodosPago[3].isEmpty()){
                    metodosPago[3] = "0";
                }

                metodosPago[5] = etotros.getText().toString().trim();
                if(metodosPago[5].isEmpty()){
                    metodosPago[5] = "0";
                }

                double sumapagos = parsePago(metodosPago[0]) + parsePago(metodosPago[1])+parsePago(metodosPago[2])+
                        parsePago(metodosPago[3])+parsePago(metodosPago[4])+parsePago(metodosPago[5]);

                String texttotalcalculo = texttotal.getText().toString().trim().replace("$","").replace(",","");
                double varTotal = Double.parseDouble(texttotalcalculo);

                btn_met_Pagar.setEnabled(sumapagos >= varTotal);

                String aux = texttotal.getText().toString();
                String aux2 = aux.replace(",","").replace("$","");

                totald = Double.valueOf(aux2);
                efectivo = String.format("%.2f", sumapagos);
                textorecibido.setText(String.format("%.2f", sumapagos));
                efectivod = sumapagos;

                if(!etcheques.getText().toString().isEmpty()){
                    cambio = (efectivod-totald);
                    cambiof = formato.format(cambio);
                    textcambio.setText("$" + formato.format(cambio));
                }
            }

        });

        // Same steps as the etdebito watcher, with etotros read from the Editable and the change
        // refreshed only while it has text.
        etotros.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                metodosPago[5] = editable.toString();
                if(metodosPago[5].isEmpty()){
                    metodosPago[5] = "0";
                }

                metodosPago[2] = etefectivo.getText().toString().trim();
                if(metodosPago[2].isEmpty()){
                    metodosPago[2] = "0";
                }

                metodosPago[1] = etcredito.getText().toString().trim();
                if(metodosPago[1].isEmpty()){
                    metodosPago[1] = "0";
                }

                metodosPago[0] = etdebito.getText().toString().trim();
                if(metodosPago[0].isEmpty()){
                    metodosPago[0] = "0";
                }

                metodosPago[4] = etcheques.getText().toString().trim();
                if(metodosPago[4].isEmpty()){
                    metodosPago[4] = "0";
                }

                metodosPago[3] = ettransBanc.getText().toString().trim();
                if(metodosPago[3].isEmpty()){
                    metodosPago[3] = "0";
                }

                double sumapagos = parsePago(metodosPago[0]) + parsePago(metodosPago[1])+parsePago(metodosPago[2])+
                        parsePago(metodosPago[3])+parsePago(metodosPago[4])+parsePago(metodosPago[5]);

                String texttotalcalculo = texttotal.getText().toString().trim().replace("$","").replace(",","");
                double varTotal = Double.parseDouble(texttotalcalculo);

                btn_met_Pagar.setEnabled(sumapagos >= varTotal);

                String aux = texttotal.getText().toString();
                String aux2 = aux.replace(",","").replace("$","");

                totald = Double.valueOf(aux2);
                efectivo = String.format("%.2f", sumapagos);
                textorecibido.setText(String.format("%.2f", sumapagos));
                efectivod = sumapagos;

                if(!etotros.getText().toString().isEmpty()){
                    cambio = (efectivod-totald);
                    cambiof = formato.format(cambio);
                    textcambio.setText("$" + formato.format(cambio));
                }

            }

        });

        // Charges from the payment fields. The charge is refused when the last watcher's sum is
        // "0.00", when the total text is "$0,000.00", or when the sum is below the total.
        // Otherwise the stock check (option 2) starts, and metodosPago already holds the amounts
        // per method that the watchers stored.
        btn_met_Pagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String comparar = texttotal.getText().toString();
                String auxcomparar,aux;
                aux = comparar.replace("$","");
                auxcomparar = aux.replace(",","");
                double val = Double.parseDouble(auxcomparar);
                // An empty efectivo, as after btnback or limpiar, counts as 0 and is refused while
                // the total is positive.
                double efectivoCalculo = efectivo.isEmpty() ? 0 : Double.parseDouble(efectivo);

                if(efectivo.equals("0.00") || comparar.equals("$0,000.00") || efectivoCalculo < val){
                    Toast.makeText(activity,"No puede vender",Toast.LENGTH_SHORT).show();
                } else {
                    cargar();
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_EXISTENCIAS,"2");
                }
            }
        });

        // Charges from the keypad. efectivoCal digits divided by 100 are compared with the total,
        // and then the same stock check as the other button starts.
        pagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comparar = texttotal.getText().toString();
                String auxcomparar,aux;
                aux = comparar.replace("$","");
                auxcomparar = aux.replace(",","");
                double val = Double.parseDouble(auxcomparar);
                // An empty keypad counts as 0 and is refused for any positive total.
                double efectivoCalculo = efectivoCal.isEmpty() ? 0 : Double.parseDouble(efectivoCal)/100;

                if(efectivoCal.equals("0.00") || comparar.equals("$0,000.00") || efectivoCalculo < val){
                    Toast.makeText(activity,"No puede vender",Toast.LENGTH_SHORT).show();
                } else {
                    cargar();
                    // Records the total, not the typed amount, as the etefectivo method's amount.
                    // With a total of 150 and 200.00 typed, index 2 becomes "150.0" and the 50.00
                    // is change. The other indices keep what the watchers last stored.
                    metodosPago[2] = String.valueOf(val);
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_EXISTENCIAS,"2");
                }
            }
        });

        return view;
    }
    /*
    fin metodos de tecleado y obtencion de cambio
     */

    public void obtenerMesa(int idMesa, String IP, String basedatos){
        // Starts loading a table's order: it clears the cart, shows progress and runs option 1,
        // which fills carro; case 1 then calls calcularPrecio. The request is built from the
        // fields this.IP and this.basedatos, and idmesa is kept for freeing the table after the
        // sale.
        this.idmesa = idMesa;
        this.carro = new ArrayList<>();
        cargar();
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute(this.IP+"/ObtenerComanda.php","1",this.basedatos,idMesa+"");
    }

    /**
     * Shows a blocking progress dialog and keeps it in progress so that the next onPostExecute can
     * dismiss it. Calling this again before then replaces the reference.
     */
    public void cargar(){
        progress = ProgressDialog.show(activity, "Cargando","Espera por favor...", true);
    }

    /**
     * Keypad path. Converts the efectivoCal cents into efectivod, compares it with the total, and
     * enables pagar only when the total is positive and covered. For example, "20000" against
     * "$150.00" shows "$50.00" and enables pagar, while "10000" shows "$0.00" and disables it.
     */
    private void comparaTotales(){

        if(efectivoCal != "" && efectivoCal != null){

            efectivod = Double.valueOf(efectivoCal)/100;
            String aux = texttotal.getText().toString().replace(",","").replace("$","");
            totald =  Double.valueOf(aux);

            if (efectivod >= totald && totald > 0) {
                cambio = (efectivod - totald);
                cambiof = formato.format(cambio);
                textcambio.setText("$" + formato.format(cambio));
                pagar.setEnabled(true);

            }else{
                textcambio.setText("$0.00");
                pagar.setEnabled(false);
            }

        }

        // Kept for the ticket's "Recibido" line. It is written from the last efectivod on every
        // call, including calls that skip the update above.
        efectivor = String.valueOf(efectivod);
    }

    /*
    Importe de un metodo de pago; un punto solo (o un importe que no se lee) cuenta como 0
     */
    private double parsePago(String valor){
        try {
            // The watchers pass only strings already defaulted to "0", so the catch covers partial
            // input such as "." or "-". A null argument would still throw.
            return Double.parseDouble(valor);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /*
    Metodo para obtener total a pagar, iva e ieps
     */
    public void calcularPrecio(){
        // Sums each item's price times quantity and stores that line total with setTotal for the
        // detail insert. IVA adds the line total times the item's rate, and IEPS adds the line
        // total divided by 1.16 times its rate. For example, price 50 and quantity 3 give 150; if
        // getIeps returns 0.08, IEPS is 150 / 1.16 × 0.08 ≈ 10.34.
        double total = 0;
        double iva = 0;
        double ieps = 0;

        for(int x=0;x<carro.size();x++){
            double precio = carro.get(x).getPrecio();
            double sumatoria = precio * carro.get(x).getCantidad();
            //totales de todo
            total += sumatoria;
            iva += sumatoria*carro.get(x).getIva();
            ieps += sumatoria/1.16*carro.get(x).getIeps();
            carro.get(x).setTotal(sumatoria);
        }

        //totales parciales texto
        String total_nuevo = Herramientas.StringFormatterMoney(total);
        texttotal.setText("$" + total_nuevo);
        // Written as the raw double, such as "10.3448…", not as formatted money, because
        // realizarCompra parses textieps back with Double.parseDouble.
        textiva.setText(iva + "");
        textieps.setText(ieps + "");

    }

    /**
     * Registers a merchandise entry for the cart's first item, with an importe of that item's
     * price × cantidad (25.0 × 4 sends "100.0"). Option 12 returns the entry id, and case 12 then
     * posts the detail through option 13. Case 500 offers this only for a one-item cart, which is
     * why reading index 0 matches.
     */
    public void addMercancias(double cantidad, String almacen){
        mercanciaCantidad = String.valueOf(cantidad);
        double precioCompra = carro.get(0).getPrecio();
        precioCompra = precioCompra * cantidad;
        cargar();
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute("https://www.servidorpos.example/wbsEmpresarial/entradas_mercancia.php","12",String.valueOf(precioCompra),almacen);
    }

    /**
     * Inserts the sale header through option 3 after the stock check has passed.
     */
    public void realizarCompra(){
        String textoTotal = Herramientas.getTextET(texttotal);
        totald = Herramientas.StringParseToDouble(textoTotal);
        // IVA is backed out of the tax-inclusive total: a total of 116 gives about 16, sent as
        // "16.0000" with four decimals.
        double iva = (totald / 1.16 * 0.16);
        // IEPS comes from the raw text that calcularPrecio wrote, and the subtotal is what remains
        // after IVA and IEPS: about 100 for a total of 116 with IEPS 0.
        double ieps = Double.parseDouble(textieps.getText().toString());
        double subtotal = totald - iva - ieps;
        cargar();
        hiloconexion = new ObtenerWebService();
        // The arguments map to strings[2..14] of option 3 in order. efectivod is the received
        // amount from whichever path wrote it last, and Forma_Pago "11" is sent whatever mix of
        // methods was used.
        hiloconexion.execute(IP +"/Insertar_Ventas.php","3","0",String.valueOf(totald),String.valueOf(efectivod),"0",usuario,"11","0","0", String.format("%.4f", iva),textieps.getText().toString(),String.valueOf(subtotal),"0",basedatos);
    }

    /*
Metodo para reiniciar Layout despues de realizada la venta
 */
    public void limpiar(){
        // Resets the payment screen after a sale. The fields are cleared before texttotal, so
        // their watchers run once more against the old total. carro and efectivod are left as they
        // are.
        pagar.setEnabled(false);
        etcredito.setText("");
        etdebito.setText("");
        etefectivo.setText("");
        ettransBanc.setText("");
        etcheques.setText("");
        etotros.setText("");
        texttotal.setText("$00.00");
        textorecibido.setText("$00.00");
        textcambio.setText("$00.00");
        efectivo ="";
        efectivoCal = "";
        cambio = 0;
    }

    /*
    Dialogo
     */
    public void openDialogo(){
        // Asks for storage access for the PDFs. The request is not awaited, so the dialog opens
        // while the permission prompt is pending.
        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
        }

        SharedPreferences prefs = activity.getSharedPreferences("numticket", Context.MODE_PRIVATE);
        // Read on every opening, so a new stored copy count applies to the next ticket.
        vueltasss = prefs.getInt("numveces", 0);

        SharedPreferences preferencias = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        mac = preferencias.getString("mac", "12:34:56:78:91:10"); //devolvemos la mac, y ese valor por defecto

        dialogo.setContentView(R.layout.dialog_venta_hecha);

        imgexit = dialogo.findViewById(R.id.imgClose);
        txtnumeroVenta = dialogo.findViewById(R.id.txtFolioVenta);
        this.txtcambioVentafinal = dialogo.findViewById(R.id.txtCambioVenta);
        this.rbImprimir = dialogo.findViewById(R.id.rbImprimir);
        RadioButton rbsend = dialogo.findViewById(R.id.rbSend);
        CardView btnCompartir = dialogo.findViewById(R.id.btnCompartir);
        CardView btnhecho = dialogo.findViewById(R.id.btnHecho);

        this.txtCorreos = dialogo.findViewById(R.id.txtCorreoVenta);
        this.txtnumeroVenta.setText(folioVenta);
        // cambiof is the last formatted change written by comparaTotales or by a payment-field
        // watcher.
        this.txtcambioVentafinal.setText("$"+cambiof);

        imgexit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogo.dismiss();
            }
        });

        // Printing needs no address, so the email field is hidden while print is selected and
        // shown with an animation otherwise.
        this.rbImprimir.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    txtCorreos.setVisibility(View.GONE);
                    txtCorreos.animate().alpha(0).setDuration(android.R.integer.config_shortAnimTime);
                }else{
                    txtCorreos.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.animacion);
                    txtCorreos.startAnimation(animation);
                }
            }
        });

        // Shares the ticket as a PDF. Clearing the payment fields lets the sheet collapse again.
        // The three requests use execute, which runs on AsyncTask's default serial executor, so
        // they finish in the order 1, 2, 3. Waiting until option 3 raises contador past 1
        // therefore also waits for the company and line data.
        btnCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contador = 0;
                etefectivo.setText("");
                etdebito.setText("");
                etcredito.setText("");
                ettransBanc.setText("");
                etcheques.setText("");
                etotros.setText("");
                if (compartirPDFs == null) {
                    ObtenerWebServiceDialogo webServiceDialogo = new ObtenerWebServiceDialogo();
                    webServiceDialogo.execute(GET_EMPRESA+"?basedatos="+basedatos,"1");

                    ObtenerWebServiceDialogo webServiceDialogo2 = new ObtenerWebServiceDialogo();
                    webServiceDialogo2.execute(GET_Ventas+"?Folio="+folioVenta+"&basedatos="+basedatos,"2");

                    ObtenerWebServiceDialogo webServiceDialogo3 = new ObtenerWebServiceDialogo();
                    webServiceDialogo3.execute(GET_PRUEBA+"?Folio="+folioVenta+"&basedatos="+basedatos,"3");

                    // espera a que lleguen los datos del ticket
                    while (contador <= 1){
                        System.out.println(contador);
                    }

                    // checador is 1 only when the totals request succeeded; otherwise nothing is
                    // shared.
                    if (checador == 1) {
                        // CrearTiket fills texto2 and sets checador2. CrearTicketPDF2 then writes
                        // the PDF and sets compartirPDFs, which the intent attaches.
                        CrearTiket();
                        CrearTicketPDF2(texto2);
                        if (checador2 == 1) {
                            contador = 0;
                            acum = 0;

                            StrictMode.VmPolicy.Builder bMap = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(bMap.build());


                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("image/*");
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Email subject");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, "Email message text");
                                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                shareIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(compartirPDFs));
                                startActivity(Intent.createChooser(shareIntent, "Compartir via"));

                        }

                    }


                }else{

                    // A PDF exists from an earlier press, so it is shared again as is, without new
                    // requests.
                    StrictMode.VmPolicy.Builder bMap = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(bMap.build());

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Email subject");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Email message text");
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(compartirPDFs));
                    startActivity(Intent.createChooser(shareIntent, "Compartir via"));
                }
            }
        });

        // Finishes the sale dialog. With print selected it queues the company, line and totals
        // requests and then the logo download. The serial executor runs CargaImagenes after those
        // three; its result starts option 8, and case 8 prints, so printing continues after the
        // dialog is gone.
        btnhecho.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contador = 0;
                etefectivo.setText("");
                etdebito.setText("");
                etcredito.setText("");
                ettransBanc.setText("");
                etcheques.setText("");
                etotros.setText("");
                if (rbImprimir.isChecked()) {

                    ObtenerWebServiceDialogo webServiceDialogo = new ObtenerWebServiceDialogo();
                    webServiceDialogo.execute(GET_EMPRESA+"?basedatos="+basedatos,"1");

                    ObtenerWebServiceDialogo webServiceDialogo2 = new ObtenerWebServiceDialogo();
                    webServiceDialogo2.execute(GET_Ventas+"?Folio="+folioVenta+"&basedatos="+basedatos,"2");

                    ObtenerWebServiceDialogo webServiceDialogo3 = new ObtenerWebServiceDialogo();
                    webServiceDialogo3.execute(GET_PRUEBA+"?Folio="+folioVenta+"&basedatos="+basedatos,"3");

                    CargaImagenes cargando = new CargaImagenes();
                    cargando.execute(IP+"/img/logo-"+basedatos+".png");
                    // The screen is reset and the dialog closed at once. The queued tasks still
                    // print from the fields they fill afterwards.
                    limpiar();
                    dialogo.dismiss();

                } else {
                    auxcorreos = txtCorreos.getText().toString().trim();

                    Pattern patron = Pattern.compile("^([0-9a-zA-Z]+[-._+&])*[0-9a-zA-Z]+@([-0-9a-zA-Z]+[.])+[a-zA-Z]{2,6}$");

                    if (patron.matcher(auxcorreos).matches()) {
                        if (!auxcorreos.isEmpty()) {
                            // Option 7 asks whether a sender account is configured for this
                            // database. The loop spins until that task sets contador to 1, which
                            // it does after storing Mensaje.
                            ObtenerWebServiceDialogo webServiceDialogo5 = new ObtenerWebServiceDialogo();
                            webServiceDialogo5.execute(POS_BUSCAR,"7",basedatos);

                            while (contador <= 0){
                                System.out.println(contador);
                            }

                            System.out.println(Mensaje);

                            System.out.println(Mensaje);

                            // Only when a sender exists are the ticket data requested. The text is
                            // then built with CrearTiket and written by CrearTiketPDF, which opens
                            // it for viewing.
                            if ("si".equals(Mensaje)){
                                ObtenerWebServiceDialogo webServiceDialogo = new ObtenerWebServiceDialogo();
                                webServiceDialogo.execute(GET_EMPRESA+"?basedatos="+basedatos,"1");

                                ObtenerWebServiceDialogo webServiceDialogo2 = new ObtenerWebServiceDialogo();
                                webServiceDialogo2.execute(GET_Ventas+"?Folio="+folioVenta+"&basedatos="+basedatos,"2");

                                ObtenerWebServiceDialogo webServiceDialogo3 = new ObtenerWebServiceDialogo();
                                webServiceDialogo3.execute(GET_PRUEBA+"?Folio="+folioVenta+"&basedatos="+basedatos,"3");

                                while (contador <= 1){
                                    System.out.println(contador);
                                }

                                if (checador == 1) {
                                    CrearTiket();
                                    while (contador <= 2){
                                        System.out.println(contador);
                                    }
                                    CrearTiketPDF(texto2);
                                    while (contador <= 3){
                                        System.out.println(contador);
                                    }

                                    System.out.println(contador);

                                    System.out.println(contador);

                                    if (checador2 == 1) {
                                        contador = 0;
                                        acum = 0;
                                        // The part after "@" of the configured sender selects one
                                        // of three fixed domains. Any other domain shows a toast
                                        // asking the cashier to print instead.
                                        String auxremitente[] = remitente.split("@");
                                        String var = auxremitente[1];

                                        if ("yahoo.com".equals(var)) {

                                            while (acum <= 0) {
                                                if (aux == 1) {

                                                    System.out.println("numero de repuesta es: " + aux);
                                                    Toast.makeText(activity, "mensaje enviado", Toast.LENGTH_SHORT).show();
                                                    limpiar();
                                                    dialogo.dismiss();
                                                    acum = 1;
                                                } else if (aux == 2) {
                                                    System.out.println("numero de repuesat es " + aux);
                                                    Toast.makeText(activity, "Usuario o contraseña incorrecta, imprima tiket", Toast.LENGTH_SHORT).show();
                                                    acum = 2;
                                                }
                                                aux = 0;
                                            }
                                            aux = 0;

                                        } else if ("gmail.com".equals(var)) {

                                            while (acum <= 0) {
                                                if (aux == 1) {

                                                    System.out.println("numero de repuesta es: " + aux);
                                                    Toast.makeText(activity, "mensaje enviado", Toast.LENGTH_SHORT).show();
                                                    acum = 1;
                                                    limpiar();
                                                    dialogo.dismiss();

                                                } else if (aux == 2) {
                                                    System.out.println("numero de repuesat es " + aux);
                                                    acum = 2;
                                                }
                                            }
                                            aux = 0;

                                        } else if ("hotmail.com".equals(var)) {

                                            while (acum <= 0) {
                                                if (aux == 1) {

                                                    System.out.println("numero de repuesta es: " + aux);
                                                    Toast.makeText(activity, "mensaje enviado", Toast.LENGTH_SHORT).show();
                                                    acum = 1;
                                                    limpiar();
                                                    dialogo.dismiss();

                                                } else if (aux == 2) {
                                                    Toast.makeText(activity, "Usuario o contrseña incorrecta, imprima ticket", Toast.LENGTH_SHORT).show();
                                                    acum = 2;
                                                }
                                            }
                                            aux = 0;
                                        } else {

                                            Toast.makeText(activity, "Correo remitente deber ser gmail, hotmail o yahoo, imprim tiket", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }

                        } else {
                            Toast.makeText(activity, "Escriba un correo", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(), "Introduzca un Email Valido", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Only the close icon and the buttons can dismiss the dialog. The transparent window lets
        // the layout's own background show.
        dialogo.setCancelable(false);
        dialogo.setCanceledOnTouchOutside(false);
        dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogo.show();
    }

    /**
     * Runs one step of the charge flow, chosen by strings[1] (1, 2, 3, 7, 12 or 13).
     * doInBackground records the outcome in aux, and onPostExecute switches on aux to update the
     * screen or start the next step. The outcome code, not the option number, therefore decides
     * what happens next.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * Outcome codes: 1 order loaded, 2 stock sufficient, 200 sale complete, 7 table freed, 12
         * entry created, 500 failure. 0 and 13 fall to the default case.
         */
        int aux = 0;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        /**
         * strings[0] is the URL and strings[1] is the option; the remaining entries depend on the
         * option.
         */
        @Override
        protected String doInBackground(String... strings) {
            String cadena = strings[0];
            int opcion = Integer.parseInt(strings[1]);

                String result = "";

                // Option 1. It first asks ObtenerComanda for the table's order id, and only if one
                // comes back loads that order's lines into carro from a second endpoint.
                if (opcion == 1) {

                    HttpURLConnection connection = null;
                    try {

                        StringBuilder result2 = new StringBuilder();

                        // strings[2] and strings[3] are the database and table id that obtenerMesa
                        // passes.
                        String basedatos = strings[2];
                        String id = strings[3];

                        URL url2 = new URL(cadena);
                        connection = (HttpURLConnection) url2.openConnection();
                        connection.setDoInput(true);
                        // Each request follows the same pattern. setDoOutput makes it a POST, the
                        // JSON body is written as UTF-8, and the reply is read only on HTTP 200;
                        // any other code leaves the defaults in place.
                        connection.setDoOutput(true);
                        connection.setUseCaches(false);
                        connection.setRequestProperty("Content-Type", "application/json"); // tipo de dato enviado
                        connection.setRequestProperty("Accept", "application/json"); // tipo de dato aceptado
                        connection.connect();

                        JSONObject parametros = new JSONObject();
                        parametros.put("basedatos", basedatos);
                        parametros.put("mesa", id);

                        OutputStream responde = connection.getOutputStream();
                        BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(responde, StandardCharsets.UTF_8));
                        wr.write(parametros.toString());
                        wr.flush();
                        wr.close();

                        // Reading the response code sends the body and waits for the server's
                        // answer.
                        int respuesta = connection.getResponseCode(); //obtenemos la respuesta del servicio


                        if (respuesta == HttpURLConnection.HTTP_OK) {

                            InputStream in = new BufferedInputStream(connection.getInputStream()); //obtenemos la respuesta

                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                            String line;

                            while ((line = reader.readLine()) != null) {
                                result2.append(line);
                            }
                            reader.close();

                            JSONObject jsonobj = new JSONObject(result2.toString());
                            JSONArray Articulos = jsonobj.getJSONArray("Imprimir");

                            for (int i = 0; i < Articulos.length(); i++) {
                                // Only the last element's Comanda is kept when the array holds
                                // several.
                                comandaWebService = Articulos.getJSONObject(i).getString("Comanda");
                            }
                        }

                    } catch (MalformedURLException e) {

                        e.printStackTrace();
                    } catch (IOException e) {

                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Disconnecting in finally releases the connection even after a parse or
                        // I/O exception.
                        if (connection != null) connection.disconnect();
                    }

                    // With no order id the step ends with "hubo un error" and aux 0, which the
                    // default case shows as a toast.
                    if(!comandaWebService.isEmpty()){
                        connection = null;
                        try {
                            StringBuilder result2 = new StringBuilder();

                            URL url2 = new URL(IP + "/Obtener_CerrarCuenta.php");
                            connection = (HttpURLConnection) url2.openConnection();
                            connection.setDoInput(true);
                            connection.setDoOutput(true);
                            connection.setUseCaches(false);
                            connection.setRequestProperty("Content-Type", "application/json"); // tipo de dato enviado
                            connection.setRequestProperty("Accept", "application/json"); // tipo de dato aceptado
                            connection.connect();

                            JSONObject parametros = new JSONObject();
                            parametros.put("comanda", comandaWebService);

                            OutputStream responde = connection.getOutputStream();
                            BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(responde, StandardCharsets.UTF_8));
                            wr.write(parametros.toString());
                            wr.flush();
                            wr.close();

                            int respuesta = connection.getResponseCode(); //obtenemos la respuesta del servicio


                            if (respuesta == HttpURLConnection.HTTP_OK) {

                                InputStream in = new BufferedInputStream(connection.getInputStream()); //obtenemos la respuesta

                                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                                String line;

                                while ((line = reader.readLine()) != null) {
                                    result2.append(line);
                                }
                                reader.close();

                                JSONObject jsonobj = new JSONObject(result2.toString());
                                JSONArray Articulos = jsonobj.getJSONArray("Carrito");
                                int encontrado = 0;

                                for (int i = 0; i < Articulos.length(); i++) {
                                    int id = Articulos.getJSONObject(i).getInt("Producto");
                                    String descripcion = Articulos.getJSONObject(i).getString("Descripcion");
                                    double cantidad = Articulos.getJSONObject(i).getDouble("Cantidad");
                                    // IVA arrives as a fraction and is stored scaled by 100 and
                                    // rounded up, so 0.25 becomes 25.
                                    double iva = Math.ceil(Articulos.getJSONObject(i).getDouble("IVA") * 100) ;
                                    double ieps = Articulos.getJSONObject(i).getDouble("IEPS");
                                    String precio = Articulos.getJSONObject(i).getString("Precio");

                                    // Lines for the same product are merged. Two lines of product
                                    // 7 with quantities 2 and 1 leave one item with quantity 3,
                                    // keeping the first line's price and description.
                                    for (int x = 0; x < carro.size(); x++) {
                                        if (carro.get(x).getID() == id) {
                                            double cantidad_viejita = carro.get(x).getCantidad();
                                            carro.get(x).setCantidad(cantidad_viejita + cantidad);
                                            encontrado = 1;
                                        }
                                    }
                                    if (encontrado == 0) {
                                        carro.add(new ModeloCarrito(descripcion, Double.parseDouble(precio), cantidad, "", 0, id, iva, ieps, 0, "", "", 0));
                                    }
                                    // Reset per article so that each line gets its own lookup.
                                    encontrado = 0;
                                }
                            }

                        } catch (MalformedURLException e) {

                            e.printStackTrace();
                        } catch (IOException e) {

                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            if (connection != null) connection.disconnect();
                        }
                        // aux becomes 1 even if this second request failed. Case 1 then reports an
                        // error only when carro stayed empty.
                        aux = 1;
                    }else{
                        result = "hubo un error";
                    }

                    return result;
                }

                // Option 2 checks stock for every cart item before selling. If every item passes,
                // aux stays 2 and case 2 starts the sale. If any quantity exceeds its stock, for
                // example 3 against 2, aux becomes 500.
                if (Integer.parseInt(strings[1]) == 2) {
                    aux = 2;

                    for (int x = 0; x < carro.size(); x++) {
                        double cantidad = carro.get(x).getCantidad();
                        // Starts at 0, so an item whose stock request fails counts as out of
                        // stock.
                        double existencia = 0;
                        HttpURLConnection connection = null;
                        try {

                            StringBuilder result2 = new StringBuilder();

                            URL url2 = new URL(cadena);
                            connection = (HttpURLConnection) url2.openConnection();
                            connection.setDoInput(true);
                            connection.setDoOutput(true);
                            connection.setUseCaches(false);
                            connection.setRequestProperty("Content-Type", "application/json"); // tipo de dato enviado
                            connection.setRequestProperty("Accept", "application/json"); // tipo de dato aceptado
                            connection.connect();

                            JSONObject parametros = new JSONObject();
                            parametros.put("Producto", String.valueOf(carro.get(x).getID()));

                            OutputStream responde = connection.getOutputStream();
                            BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(responde, StandardCharsets.UTF_8));
                            wr.write(parametros.toString());
                            wr.flush();
                            wr.close();

                            int respuesta = connection.getResponseCode(); //obtenemos la respuesta del servicio


                            if (respuesta == HttpURLConnection.HTTP_OK) {

                                InputStream in = new BufferedInputStream(connection.getInputStream()); //obtenemos la respuesta

                                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                                String line;

                                while ((line = reader.readLine()) != null) {
                                    result2.append(line);
                                }
                                reader.close();

                                JSONObject jsonobj = new JSONObject(result2.toString());
                                JSONArray Articulos = jsonobj.getJSONArray("Existencia");

                                for (int i = 0; i < Articulos.length(); i++) {
                                    existencia = Articulos.getJSONObject(i).getDouble("Existencia");
                                }
                            }
                        } catch (MalformedURLException e) {

                            e.printStackTrace();
                        } catch (IOException e) {

                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            if (connection != null) connection.disconnect();
                        }

                        // The loop goes on through all items, and once set, aux 500 stays for the
                        // rest of the check.
                        if (cantidad > existencia) {
                            aux = 500;
                            mDetalles = true;
                            result = "No hay existencias, no se puede realisar la venta";
                        }
                    }
                }
                // Option 12 creates an inventory entry and stores the returned ID in movimiento.
                // aux becomes 12 only on HTTP 200, so case 12 starts the detail step only after a
                // reply.
                if (Integer.parseInt(strings[1]) == 12){
                    HttpURLConnection connection = null;
                    try {

                        StringBuilder result2 = new StringBuilder();

                        String total = strings[2];
                        String Almacen = strings[3];

                        URL url2 = new URL(cadena);
                        connection = (HttpURLConnection) url2.openConnection();
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        connection.setUseCaches(false);
                        connection.setRequestProperty("Content-Type", "application/json"); // tipo de dato enviado
                        connection.setRequestProperty("Accept", "application/json"); // tipo de dato aceptado
                        connection.connect();

                        JSONObject parametros = new JSONObject();
                        // Movimiento and Proveedor are fixed at "0", and Importe is the amount
                        // computed by addMercancias.
                        parametros.put("Movimiento", "0");
                        parametros.put("Usuario", usuario);
                        parametros.put("Observaciones", "Se añadio desde cerrar cuenta " + usuario);
                        parametros.put("Proveedor", "0");
                        parametros.put("Importe", total);
                        parametros.put("Almacen", Almacen);
                        parametros.put("basedatos",basedatos);

                        OutputStream responde = connection.getOutputStream();
                        BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(responde, StandardCharsets.UTF_8));
                        wr.write(parametros.toString());
                        wr.flush();
                        wr.close();

                        int respuesta = connection.getResponseCode(); //obtenemos la respuesta del servicio


                        if (respuesta == HttpURLConnection.HTTP_OK) {

                            InputStream in = new BufferedInputStream(connection.getInputStream()); //obtenemos la respuesta

                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                            String line;

                            while ((line = reader.readLine()) != null) {
                                result2.append(line);
                            }
                            reader.close();

                            JSONObject jsonobj = new JSONObject(result2.toString());
                            JSONArray Articulos = jsonobj.getJSONArray("entrada");

                            for (int i = 0; i < Articulos.length(); i++) {
                                movimiento = Articulos.getJSONObject(i).getString("ID");
                            }
                            // Any other reply leaves aux 0, and the default case closes the
                            // progress dialog with an empty toast text.
                            aux = 12;
                        }

                    } catch (MalformedURLException e) {

                        e.printStackTrace();
                    } catch (IOException e) {

                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        if (connection != null) connection.disconnect();
                    }
                }
                // Option 13 posts the entry detail and returns the last Mensaje of the reply.
                if (Integer.parseInt(strings[1]) == 13){
                    HttpURLConnection connection = null;
                    try {

                        StringBuilder result2 = new StringBuilder();

                        String movimiento = strings[2];
                        String producto= strings[3];
                        String importe = strings[4];
                        String cantidad = strings[5];


                        URL url2 = new URL(cadena);
                        connection = (HttpURLConnection) url2.openConnection();
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        connection.setUseCaches(false);
                        connection.setRequestProperty("Content-Type", "application/json"); // tipo de dato enviado
                        connection.setRequestProperty("Accept", "application/json"); // tipo de dato aceptado
                        connection.connect();

                        JSONObject parametros = new JSONObject();
                        parametros.put("Movimiento", movimiento);
                        parametros.put("Producto", producto);
                        parametros.put("Importe", importe);
                        parametros.put("Cantidad", cantidad);
                        parametros.put("basedatos",basedatos);

                        OutputStream responde = connection.getOutputStream();
                        BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(responde, StandardCharsets.UTF_8));
                        wr.write(parametros.toString());
                        wr.flush();
                        wr.close();

                        int respuesta = connection.getResponseCode(); //obtenemos la respuesta del servicio


                        if (respuesta == HttpURLConnection.HTTP_OK) {

                            InputStream in = new BufferedInputStream(connection.getInputStream()); //obtenemos la respuesta

                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                            String line;

                            while ((line = reader.readLine()) != null) {
                                result2.append(line);
                            }
                            reader.close();

                            JSONObject jsonobj = new JSONObject(result2.toString());
                            JSONArray Articulos = jsonobj.getJSONArray("edetalle");

                            for (int i = 0; i < Articulos.length(); i++) {
                                result = Articulos.getJSONObject(i).getString("Mensaje");
                            }
                        }

                    } catch (MalformedURLException e) {

                        e.printStackTrace();
                    } catch (IOException e) {

                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        if (connection != null) connection.disconnect();
                    }
                    // Set whether or not the request succeeded; the default case then closes the
                    // progress dialog and shows the returned message.
                    aux = 13;
                }
                // Option 3 saves the sale header, then one payment row per method and one detail
                // row per cart item, all keyed by the returned folio.
                if (Integer.parseInt(strings[1]) == 3){
                    HttpURLConnection connection = null;
                    try {

                        StringBuilder result2 = new StringBuilder();

                        // The order matches the arguments of realizarCompra, starting at
                        // strings[2].
                        String idCuentas = strings[2];
                        String importe = strings[3];
                        String efectivo = strings[4];
                        String caja = strings[5];
                        String Usuario = strings[6];
                        String Forma_pago = strings[7];
                        String Almacen = strings[8];
                        String Cliente = strings[9];
                        String iva = strings[10];
                        String ieps = strings[11];
                        String subtotal = strings[12];
                        String descuento = strings[13];
                        String basedatos = strings[14];


                        URL direccion = new URL(cadena);
                        connection = (HttpURLConnection) direccion.openConnection();
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        connection.setUseCaches(false);
                        connection.setRequestProperty("Content-Type", "application/json"); // tipo de dato enviado
                        connection.setRequestProperty("Accept", "application/json"); // tipo de dato aceptado
                        connection.connect();

                        JSONObject parametros= new JSONObject();
                        parametros.put("Cuenta", idCuentas);
                        parametros.put("Importe", importe);
                        parametros.put("Efectivo", efectivo);
                        parametros.put("Caja", caja);
                        parametros.put("Usuario", Usuario);
                        parametros.put("Forma_Pago", Forma_pago);
                        parametros.put("Almacen", Almacen);
                        parametros.put("Cliente", Cliente);
                        parametros.put("IVA", iva);
                        parametros.put("IEPS", ieps);
                        parametros.put("Subtotal", subtotal);
                        parametros.put("Descuento", descuento);
                        parametros.put("basedatos",basedatos);

                        OutputStream responde = connection.getOutputStream();
                        BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(responde, StandardCharsets.UTF_8));
                        wr.write(parametros.toString());
                        wr.flush();
                        wr.close();

                        int respuesta = connection.getResponseCode(); //obtenemos la respuesta del servicio

                        if (respuesta == HttpURLConnection.HTTP_OK) {

                            InputStream in = new BufferedInputStream(connection.getInputStream()); //obtenemos la respuesta

                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                            String line;

                            while ((line = reader.readLine()) != null) {
                                result2.append(line);
                            }
                            reader.close();

                            JSONObject jsonobj = new JSONObject(result2.toString());
                            JSONArray Articulos = jsonobj.getJSONArray("insertar");
                            // aux 2 marks the header as saved before the reply is parsed. Option 3
                            // always ends with aux turned into 200 or 500.
                            aux = 2;
                            for (int i = 0; i < Articulos.length(); i++) {
                                // The last ID in the array becomes the sale folio.
                                folioVenta = Articulos.getJSONObject(i).getString("ID");
                            }


                        }else{
                            // A non-200 reply skips both loops below, and case 500 shows the empty
                            // result.
                            aux = 500;
                        }
                    } catch (MalformedURLException e) {

                        e.printStackTrace();
                    } catch (IOException e) {

                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        if (connection != null) connection.disconnect();
                    }

                    if(aux == 2){
                        // Six requests, one per metodosPago index with its idMetodosPago id,
                        // including "0" amounts. Their replies do not change aux.
                        for (int i = 0; i < metodosPago.length; i++) {

                            connection = null;
                            try {

                                StringBuilder result2 = new StringBuilder();

                                URL url2 = new URL(IP+"/Ventas_Cuentas_MetodosPago.php");
                                connection = (HttpURLConnection) url2.openConnection();
                                connection.setDoInput(true);
                                connection.setDoOutput(true);
                                connection.setUseCaches(false);
                                connection.setRequestProperty("Content-Type", "application/json"); // tipo de dato enviado
                                connection.setRequestProperty("Accept", "application/json"); // tipo de dato aceptado
                                connection.connect();

                                JSONObject parametros = new JSONObject();
                                parametros.put("Cuenta",folioVenta);
                                parametros.put("MetodoPago",idMetodosPago[i]);
                                parametros.put("Importe", metodosPago[i]);
                                parametros.put("basedatos", basedatos);

                                OutputStream responde = connection.getOutputStream();
                                BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(responde, StandardCharsets.UTF_8));
                                wr.write(parametros.toString());
                                wr.flush();
                                wr.close();

                                int respuesta = connection.getResponseCode(); //obtenemos la respuesta del servicio


                                if (respuesta == HttpURLConnection.HTTP_OK) {

                                    InputStream in = new BufferedInputStream(connection.getInputStream()); //obtenemos la respuesta

                                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                                    String line;

                                    while ((line = reader.readLine()) != null) {
                                        result2.append(line);
                                    }
                                    reader.close();

                                    JSONObject jsonobj = new JSONObject(result2.toString());
                                    // The reply is only parsed; its content does not affect the
                                    // outcome.
                                    JSONArray Articulos = jsonobj.getJSONArray("MetodosPago");
                                }

                            } catch (MalformedURLException e) {

                                e.printStackTrace();
                            } catch (IOException e) {

                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                if (connection != null) connection.disconnect();
                            }
                        }
                    }

                    if (aux == 2){
                        // Counts detail replies whose Mensaje is "OK"; the check after the loop
                        // compares it with the cart size.
                        int guardados = 0;
                        for (int i = 0; i < carro.size(); i++) {
                            connection = null;
                            try {

                                StringBuilder result2 = new StringBuilder();

                                URL url2 = new URL(IP+"/Insertar_VentasDetalles.php");
                                connection = (HttpURLConnection) url2.openConnection();
                                connection.setDoInput(true);
                                connection.setDoOutput(true);
                                connection.setUseCaches(false);
                                connection.setRequestProperty("Content-Type", "application/json"); // tipo de dato enviado
                                connection.setRequestProperty("Accept", "application/json"); // tipo de dato aceptado
                                connection.connect();

                                JSONObject parametros = new JSONObject();
                                parametros.put("Cuenta", folioVenta);
                                parametros.put("Cantidad", String.valueOf(carro.get(i).getCantidad()));
                                parametros.put("Producto", String.valueOf(carro.get(i).getID()));
                                // The line total set by calcularPrecio; the quantity and product
                                // id are sent as text and the price as a number.
                                parametros.put("Importe", carro.get(i).getTotal());
                                parametros.put("Descripcion", String.valueOf(carro.get(i).getTitle()));
                                parametros.put("Precio", carro.get(i).getPrecio());
                                parametros.put("Promocion", "0");
                                parametros.put("basedatos", basedatos);

                                OutputStream responde = connection.getOutputStream();
                                BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(responde, StandardCharsets.UTF_8));
                                wr.write(parametros.toString());
                                wr.flush();
                                wr.close();

                                int respuesta = connection.getResponseCode(); //obtenemos la respuesta del servicio


                                if (respuesta == HttpURLConnection.HTTP_OK) {

                                    InputStream in = new BufferedInputStream(connection.getInputStream()); //obtenemos la respuesta

                                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                                    String line;

                                    while ((line = reader.readLine()) != null) {
                                        result2.append(line);
                                    }
                                    reader.close();

                                    JSONObject jsonobj = new JSONObject(result2.toString());
                                    JSONArray Articulos = jsonobj.getJSONArray("insertar");

                                    String mensaje = Articulos.getJSONObject(0).getString("Mensaje");

                                    // A reply other than "OK" becomes the result text and sets aux
                                    // 500, which also stops the final check from marking the sale
                                    // complete.
                                    if(!mensaje.equals("OK")){
                                        result = mensaje;
                                        aux = 500;
                                        mDetalles = true;
                                    }else{

                                        guardados++;

                                    }
                                }

                            } catch (MalformedURLException e) {

                                e.printStackTrace();
                            } catch (IOException e) {

                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                if (connection != null) connection.disconnect();
                            }

                        }
                        // La venta queda completa solo con todos sus detalles guardados; si falta
                        // alguno termina en error, sin volver a cobrarse ni darse por hecha.
                        if (aux == 2 && guardados > 0 && guardados == carro.size()) {
                            // For example, three items with three "OK" replies give 200, and case
                            // 200 frees the table. If one request throws instead, aux is still 2
                            // with two saved, and it becomes 500 with "hubo un error".
                            aux = 200;
                        } else if (aux == 2) {
                            aux = 500;
                            result = "hubo un error";
                        }
                    }
                }

                // Option 7 frees the table by posting its id and the order id, and reads back the
                // last Mensaje.
                if(Integer.parseInt(strings[1]) == 7){
                    HttpURLConnection connection = null;
                    try {

                        StringBuilder result2 = new StringBuilder();

                        String idMesa = strings[2];

                        URL url2 = new URL(cadena);
                        connection = (HttpURLConnection) url2.openConnection();
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        connection.setUseCaches(false);
                        connection.setRequestProperty("Content-Type", "application/json"); // tipo de dato enviado
                        connection.setRequestProperty("Accept", "application/json"); // tipo de dato aceptado
                        connection.connect();

                        JSONObject parametros = new JSONObject();
                        // comandaWebService still holds the id loaded by option 1; case 7 clears
                        // it after this reply.
                        parametros.put("mesa",idMesa);
                        parametros.put("comanda",comandaWebService);


                        OutputStream responde = connection.getOutputStream();
                        BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(responde, StandardCharsets.UTF_8));
                        wr.write(parametros.toString());
                        wr.flush();
                        wr.close();

                        int respuesta = connection.getResponseCode(); //obtenemos la respuesta del servicio

                        if (respuesta == HttpURLConnection.HTTP_OK) {

                            InputStream in = new BufferedInputStream(connection.getInputStream()); //obtenemos la respuesta

                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                            String line;

                            while ((line = reader.readLine()) != null) {
                                result2.append(line);
                            }
                            reader.close();

                            JSONObject jsonobj = new JSONObject(result2.toString());
                            JSONArray Articulos = jsonobj.getJSONArray("Mesa");

                            for (int i = 0; i < Articulos.length(); i++) {
                                result = Articulos.getJSONObject(i).getString("Mensaje");
                            }
                            // Set only on HTTP 200. Otherwise the default case shows the empty
                            // result.
                            aux = 7;
                        }
                    } catch (MalformedURLException e) {

                        e.printStackTrace();
                    } catch (IOException e) {

                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        if (connection != null) connection.disconnect();
                    }
                }
            return result;
        }

        /**
         * Dismisses progress where a step ends and chains the next one. Case 1 totals the cart,
         * case 2 starts the sale insert, case 200 frees the table, case 7 shows the done dialog
         * and case 12 posts the entry detail.
         */
        @Override
        protected void onPostExecute(String s) {
            switch (aux){
                case 1: //obtener cuentas
                    progress.dismiss();
                    if(!carro.isEmpty()){
                        calcularPrecio();
                    }else{
                        Toast.makeText(activity, "Ocurrio un error", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Only option 2 can end here, because option 3 turns its aux 2 into 200 or 500.
                case 2: // realizar compra
                    progress.dismiss();
                    realizarCompra();
                    break;
                case 7:
                    // The cart is dropped once the table is freed, so obtenerMesa must run again
                    // before the next charge. The dialog receives the change, the received amount,
                    // the folio and the area and table.
                    carro = null;
                    comandaWebService = "";
                    new Dialog_VentaDoneComanda(basedatos, cambiof, String.valueOf(efectivod), folioVenta, area, mesa).show(getActivity().getSupportFragmentManager(), "venta hecha");
                    break;
                case 12: // entradas inventario
                    // Posts the detail for the cart's first item with the entry id from option 12,
                    // that item's price and the quantity kept by addMercancias.
                    String codigo = String.valueOf(carro.get(0).getID());
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute("https://www.servidorpos.example/wbsEmpresarial/entrada_mDetalles.php","13",movimiento,codigo,carro.get(0).getPrecio()+"",mercanciaCantidad);
                    break;
                // Progress is closed before freeing the table, and no new progress dialog is
                // opened for that request.
                case 200:
                    progress.dismiss();
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(IP+"/LiberarMesa.php","7",idmesa+"");
                    break;
                case 500:
                    progress.dismiss();
                    // With a single short item the merchandise dialog is offered, and
                    // addMercancias relies on that one-item cart. Otherwise the error text is
                    // shown.
                    if(mDetalles && carro.size() == 1){
                        new DialogAgregarMercancias(basedatos).show(getActivity().getSupportFragmentManager(),"Dialog agregar mercancias");
                    }else{
                        Toast.makeText(activity, s, Toast.LENGTH_LONG).show();
                    }
                    break;
                // Covers outcomes with no case of their own: 0 after a failed step and 13 after an
                // entry detail.
                default:
                    progress.dismiss();
                    Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
                    break;
            }

        }

    }

    /**
     * Downloads the logo and then, whether or not it arrived, starts option 8, whose result prints
     * the ticket. A failed download leaves decodedByte as it was.
     */
    public class CargaImagenes extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        /**
         * decodeStream gives null for a body that is not an image, and an IOException also leaves
         * bitmap null.
         */
        @Override
        protected Bitmap doInBackground(String... strings) {
            String cadena = strings[0];
            URL url = null;
            HttpURLConnection urlConnection = null;
            Bitmap bitmap = null;

            try {
                url = new URL(cadena);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();
                // Decodes directly from the connection stream, so the whole body is read before
                // disconnect.
                bitmap = BitmapFactory.decodeStream(urlConnection.getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // Both branches start option 8, so the ticket prints with or without a logo.
            if(bitmap == null){
                ObtenerWebServiceDialogo webServiceDialogo = new ObtenerWebServiceDialogo();
                webServiceDialogo.execute( IP+"/Numeracion_Ticket.php", "8",usuario);

            }else{
                // The bitmap is round-tripped through JPEG and Base64, so decodedString and
                // decodedByte hold the same form that case 4 decodes.
                String stringImagen = getStringImagen(bitmap);
                decodedString_byron = Base64.decode(stringImagen, Base64.DEFAULT);
                decodedString = Base64.decode(stringImagen, Base64.DEFAULT);
                decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                ObtenerWebServiceDialogo webServiceDialogo = new ObtenerWebServiceDialogo();
                webServiceDialogo.execute( IP+"/Numeracion_Ticket.php", "8",usuario);
            }
        }
    }

    /**
     * Fetches ticket data for the sale-done dialog. Options 1–5 are GET requests on a URL with
     * query parameters, and options 7 and 8 POST JSON. Results go into fields that the buttons and
     * printing code read, and contador is raised where a button waits on it.
     */
    public class ObtenerWebServiceDialogo extends AsyncTask<String, Void, String> {
        /**
         * Outcome code; only 3, 4, 7 and 8 have cases in onPostExecute.
         */
        int aux = 0;

        @Override
        protected String doInBackground(String... strings) {
            String cadena = strings[0];
            URL url = null;
            HttpURLConnection urlConnection = null;

            // Option 1 reads the company data. The list is rebuilt with five entries per row, in
            // the order the ticket reads them.
            if (strings[1].equals("1")){

                try {
                    url = new URL(cadena);

                    urlConnection = (HttpURLConnection) url.openConnection();
                    // The GET options send this User-Agent header; no JSON body is posted for
                    // them.
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(urlConnection.getInputStream()); //obtenemos la respuesta

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;

                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();

                        JSONObject jsonobj = new JSONObject(result.toString());
                        JSONArray Articulos = jsonobj.getJSONArray("Empresa");

                        // A new list replaces the old one only after a 200 reply, so a failed
                        // request leaves the previous company data.
                        empresa = new ArrayList<>();

                        for (int i = 0; i < Articulos.length(); i++) {

                            empresa.add(Articulos.getJSONObject(i).getString("RFC"));
                            empresa.add(Articulos.getJSONObject(i).getString("RazonSocial"));
                            empresa.add(Articulos.getJSONObject(i).getString("Representante"));
                            empresa.add(Articulos.getJSONObject(i).getString("Telefono"));
                            empresa.add(Articulos.getJSONObject(i).getString("Domicilio"));
                        }
                        aux = 1;
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }

            }else if (strings[1].equals("2")){

                // Option 2 reads the sale lines, three entries per line (quantity, description,
                // amount), which the ticket builders walk in groups of three.
                try{
                    url = new URL(cadena);

                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(urlConnection.getInputStream()); //obtenemos la respuesta

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;

                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();

                        JSONObject jsonobj = new JSONObject(result.toString());
                        JSONArray Articulos = jsonobj.getJSONArray("Cuenta");

                        // Rebuilt on each successful reply, like empresa.
                        ventas = new ArrayList<>();

                        for (int i = 0; i < Articulos.length(); i++) {

                            ventas.add(Articulos.getJSONObject(i).getString("Cantidad"));
                            ventas.add(Articulos.getJSONObject(i).getString("Descripcion"));
                            ventas.add(Articulos.getJSONObject(i).getString("Importe"));
                        }
                        aux = 2;
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }

            }else if (strings[1].equals("3")){
                // Only this answer makes the ticket: a failed one leaves checador at 0.
                checador = 0;
                try {
                    url = new URL(cadena);

                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(urlConnection.getInputStream()); //obtenemos la respuesta

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;

                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();

                        JSONObject jsonobj = new JSONObject(result.toString());
                        JSONArray Articulos = jsonobj.getJSONArray("Importe");

                        // Seven entries per sale; the ticket builders read indices 0 to 6 of the
                        // first row.
                        prueba = new ArrayList<>();

                        for (int i = 0; i < Articulos.length(); i++) {

                            prueba.add(Articulos.getJSONObject(i).getString("Importe")); // total
                            prueba.add(Articulos.getJSONObject(i).getString("Descripcion")); // tipo de pago
                            prueba.add(Articulos.getJSONObject(i).getString("Descuento")); // descuento
                            prueba.add(Articulos.getJSONObject(i).getString("IVA")); // iva
                            prueba.add(Articulos.getJSONObject(i).getString("IEPS")); // ieps
                            prueba.add(Articulos.getJSONObject(i).getString("Subtotal")); // subtotal
                            prueba.add(Articulos.getJSONObject(i).getString("Usuario")); // Usuario
                        }
                        // Marks the totals as usable before contador releases the waiting button.
                        checador = 1;
                        contador = 2;
                        aux = 3;
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                // Set also when the request fails, so the waiting button goes on.
                contador = 2;

            }else if (Integer.parseInt(strings[1]) == 4){
                // Option 4 reads the logo as Base64 text from the first element of a top-level
                // JSON array. Case 4 decodes it and prints.
                try {
                    url = new URL(cadena);

                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(urlConnection.getInputStream()); //obtenemos la respuesta

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;

                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();

                        // The reply is an array here, not an object as in the other options.
                        JSONArray jsonobj = new JSONArray(result.toString());

                        imagen = jsonobj.getJSONObject(0).getString("Imagen");
                        aux = 4;
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }

            }else if (Integer.parseInt(strings[1]) == 5){
                // Option 5 turns the folio list into an adapter, built on the background thread
                // with the activity as context.
                try {

                    url = new URL(cadena);

                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(urlConnection.getInputStream()); //obtenemos la respuesta

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;

                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();

                        JSONObject jsonobj = new JSONObject(result.toString());
                        JSONArray Articulos = jsonobj.getJSONArray("Folio");

                        ArrayList<String> cuentas = new ArrayList<>();

                        for (int i = 0; i < Articulos.length(); i++) {

                            cuentas.add(Articulos.getJSONObject(i).getString("Cuenta"));

                        }

                        // Replaced only on a 200 reply.
                        cuentas_adap = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, cuentas);
                        aux = 5;
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }

            }else if (Integer.parseInt(strings[1]) == 7){

                // Option 7 asks whether a sender account exists for the database. The last row's
                // Mensaje is returned and copied to Mensaje, and its Correo becomes remitente.
                String mensaje = "";

                HttpURLConnection connection = null;
                try {

                    URL url2 = new URL(cadena);
                    connection = (HttpURLConnection) url2.openConnection();
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/json"); // tipo de dato enviado
                    connection.setRequestProperty("Accept", "application/json"); // tipo de dato aceptado
                    connection.connect();

                    JSONObject parametros = new JSONObject();
                    parametros.put("basedatos",strings[2]);

                    OutputStream responde = connection.getOutputStream();
                    BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(responde, StandardCharsets.UTF_8));
                    wr.write(parametros.toString());
                    wr.flush();
                    wr.close();

                    int respuesta = connection.getResponseCode(); //obtenemos la respuesta del servicio


                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(connection.getInputStream()); //obtenemos la respuesta
                        StringBuilder result2 = new StringBuilder();

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;

                        while ((line = reader.readLine()) != null) {
                            result2.append(line);
                        }
                        reader.close();

                        JSONObject jsonobj = new JSONObject(result2.toString());
                        JSONArray Articulos = jsonobj.getJSONArray("Existente");

                        aux = 7;
                        // Raised inside the success path as well as after the request.
                        contador = 1;

                        for (int i = 0; i < Articulos.length(); i++){

                            mensaje = Articulos.getJSONObject(i).getString("Mensaje");
                            remitente = Articulos.getJSONObject(i).getString("Correo");
                            Articulos.getJSONObject(i).getString("Password");

                        }
                    }

                } catch (MalformedURLException e) {

                    e.printStackTrace();
                } catch (IOException e) {

                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
                aux = 7;
                Mensaje = mensaje;
                // Set also when the request fails, and after Mensaje, which the send button reads.
                contador = 1;

                return mensaje;
            }else if (Integer.parseInt(strings[1]) == 8){
                // Option 8 reads the order number for the user into contadorTicket.
                HttpURLConnection connection = null;
                try {

                    URL url2 = new URL(cadena);
                    connection = (HttpURLConnection) url2.openConnection();
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/json"); // tipo de dato enviado
                    connection.setRequestProperty("Accept", "application/json"); // tipo de dato aceptado
                    connection.connect();

                    JSONObject parametros = new JSONObject();
                    parametros.put("usuario",strings[2]);

                    OutputStream responde = connection.getOutputStream();
                    BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(responde, StandardCharsets.UTF_8));
                    wr.write(parametros.toString());
                    wr.flush();
                    wr.close();

                    int respuesta = connection.getResponseCode(); //obtenemos la respuesta del servicio


                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(connection.getInputStream()); //obtenemos la respuesta
                        StringBuilder result2 = new StringBuilder();

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;

                        while ((line = reader.readLine()) != null) {
                            result2.append(line);
                        }
                        reader.close();

                        JSONObject jsonobj = new JSONObject(result2.toString());
                        JSONArray Articulos = jsonobj.getJSONArray("ticket");


                        for (int i = 0; i < Articulos.length(); i++){

                            // The last row's Contador is kept.
                            contadorTicket = Articulos.getJSONObject(i).getString("Contador");

                        }
                    }

                } catch (MalformedURLException e) {

                    e.printStackTrace();
                } catch (IOException e) {

                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
                // Set even on failure, so case 8 prints with the order number held from before.
                aux = 8;
            }
            // Only option 7 returns a value; the others report through fields and aux.
            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the main thread after doInBackground. The dialogs and the printing start here,
         * not in the background.
         */
        @Override
        protected void onPostExecute(String s) {
           switch (aux){

               case 3:
                   if(rbImprimir.isChecked()){

                   }
                   break;
               case 4:
                   // Same decoding as in CargaImagenes, then printing of the configured copies.
                   decodedString_byron = Base64.decode(imagen, Base64.DEFAULT);
                   decodedString = Base64.decode(imagen, Base64.DEFAULT);
                   decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                   imprimeTicket(vueltasss,0);
                    break;
               case 7:
                   // Any reply but "si", including the empty text of a failed request, shows the
                   // alert telling the cashier to configure a sender or to print.
                   if(!"si".equals(s)){
                       AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                       builder.setMessage("No se puede enviar tiket porque no a registrado un correo. Proporcione uno en el apartado de \"Configurar Correo\". \n "
                               + "Sugerencia: imprima el tiket")
                               .setCancelable(false)
                               .setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int id) {
                                       dialog.cancel();
                                   }
                               });
                       AlertDialog alert = builder.create();
                       alert.setTitle("ALERTA");
                       alert.show();
                   }
                   break;
               case 8:
                   // Prints after the order number request, which CargaImagenes starts once the
                   // logo step ends.
                   imprimeTicket(vueltasss,0);
                   break;
           }
        }
    }

    /**
     * Prints one copy on a new thread and, while copies remain, starts the next, for a total of
     * max(1, veces) copies. With veces 3, the calls (3,0) and (3,1) print and recurse and (3,2)
     * prints the last. Each copy opens its own socket to mac and builds the text again from
     * empresa, ventas, prueba and the payment fields.
     */
    public void imprimeTicket(int veces, int vueltas) {
        Thread thread = new Thread( new Runnable(){
            @Override
            public void run() {
                BluetoothSocket printerSocket = null;
                try {
                    // Gives this worker thread a Looper, which objects such as Toast require.
                    Looper.prepare();
                    // Null on a device without Bluetooth. With no adapter, or Bluetooth off, the
                    // thread ends without printing or reporting.
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if(bluetoothAdapter != null){
                        if (bluetoothAdapter.isEnabled()){
                            // An address that is not valid makes getRemoteDevice throw, which the
                            // catch below hands to the failure handler.
                            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac);
                            if(device != null){
                                // Connects with a fixed service UUID. connect blocks until the
                                // printer accepts the connection or throws.
                                printerSocket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                                if(printerSocket != null){
                                    printerSocket.connect();
                                    String texto = "";
                                    SharedPreferences preferencias = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
                                    boolean orden = preferencias.getBoolean("numeroOrden", false);
                                    // Optional order-number banner, turned on by the numeroOrden
                                    // preference.
                                    if(orden){
                                        texto += "-----------------------------\n\n   NUMERO DE ORDEN -->  "+contadorTicket+"  <--\n\n";
                                        texto += "-----------------------------\n";
                                    }
                                    // The company block is skipped when the list is empty. A null
                                    // list throws and ends in the failure handler.
                                    if(!empresa.isEmpty()){
                                        texto += "RFC: "+empresa.get(0)+"\n";
                                        texto += "Empresa: "+empresa.get(1)+"\n";
                                        // Ñ in the representative name becomes N, because the text
                                        // is sent as bytes in the platform's default encoding.
                                        texto += "Representante: "+ empresa.get(2).replace("\u00d1", "N") +"\n";
                                        texto += "Telefono: "+empresa.get(3)+"\n";
                                        texto += "Direccion: "+empresa.get(4)+"\n";
                                    }

                                    texto += "Folio: "+folioVenta+"\n";

                                    // The date comes from HoraInternetManager when the text is
                                    // built, not from the sale record.
                                    texto += "Fecha: "+ HoraInternetManager.getInstancia().obtenerHorayFechaFormateada()+"\n";

                                    texto += "-----------------------------\n";
                                    texto += "Cant.     Descripcion   Precio\n";

                                    // Local column counter cycling through 1–3, separate from the
                                    // contador field.
                                    int contador = 1;

                                    for (int x=0; x < ventas.size();x++){

                                        //Información venta
                                        if(contador==1){

                                            // The quantity column is padded to nine characters:
                                            // "2" gets eight spaces, and anything longer than
                                            // eight is cut to eight plus a space.
                                            switch (ventas.get(x).length()){
                                                case 1:
                                                    texto += ventas.get(x)+"        ";
                                                    break;
                                                case 2:
                                                    texto += ventas.get(x)+"       ";
                                                    break;
                                                case 3:
                                                    texto += ventas.get(x)+"      ";
                                                    break;
                                                case 4:
                                                    texto += ventas.get(x)+"     ";
                                                    break;
                                                case 5:
                                                    texto += ventas.get(x)+"    ";
                                                    break;
                                                case 6:
                                                    texto += ventas.get(x)+"   ";
                                                    break;
                                                case 7:
                                                    texto += ventas.get(x)+"  ";
                                                    break;
                                                case 8:
                                                    texto += ventas.get(x)+" ";
                                                    break;
                                                default:
                                                    String aux = ventas.get(x).substring(0, 8);
                                                    texto += aux+" ";
                                                    break;
                                            }
                                        }else if (contador==2){
                                            // The description column is padded to fourteen
                                            // characters: "Pizza" gets nine spaces, and longer
                                            // text is cut to thirteen plus a space.
                                            switch (ventas.get(x).length()){
                                                case 1:
                                                    texto += ventas.get(x)+"             ";
                                                    break;
                                                case 2:
                                                    texto += ventas.get(x)+"            ";
                                                    break;
                                                case 3:
                                                    texto += ventas.get(x)+"           ";
                                                    break;
                                                case 4:
                                                    texto += ventas.get(x)+"          ";
                                                    break;
                                                case 5:
                                                    texto += ventas.get(x)+"         ";
                                                    break;
                                                case 6:
                                                    texto += ventas.get(x)+"        ";
                                                    break;
                                                case 7:
                                                    texto += ventas.get(x)+"       ";
                                                    break;
                                                case 8:
                                                    texto += ventas.get(x)+"      ";
                                                    break;
                                                case 9:
                                                    texto += ventas.get(x)+"     ";
                                                    break;
                                                case 10:
                                                    texto += ventas.get(x)+"    ";
                                                    break;
                                                case 11:
                                                    texto += ventas.get(x)+"   ";
                                                    break;
                                                case 12:
                                                    texto += ventas.get(x)+"  ";
                                                    break;
                                                case 13:
                                                    texto += ventas.get(x)+" ";
                                                    break;
                                                default:
                                                    String aux = ventas.get(x).substring(0, 13);
                                                    texto += aux+" ";
                                                    break;
                                            }
                                        }else if(contador ==3){
                                            // Price column: lengths 6 and 7 get two leading
                                            // spaces, 8 gets one, and the others get none;
                                            // anything longer than nine is cut to eight
                                            // characters. The row "2", "Pizza", "150.00" prints as
                                            // "2" + 8 spaces + "Pizza" + 9 spaces + "  150.00".
                                            switch (ventas.get(x).length()){
                                                case 1:
                                                    texto += ventas.get(x)+"\n";
                                                    break;
                                                case 2:
                                                    texto += ventas.get(x)+"\n";
                                                    break;
                                                case 3:
                                                    texto += ventas.get(x)+"\n";
                                                    break;
                                                case 4:
                                                    texto += ventas.get(x)+"\n";
                                                    break;
                                                case 5:
                                                    texto += ventas.get(x)+"\n";
                                                    break;
                                                case 6:
                                                    texto += "  "+ventas.get(x)+"\n";
                                                    break;
                                                case 7:
                                                    texto += "  "+ventas.get(x)+"\n";
                                                    break;
                                                case 8:
                                                    texto += " "+ventas.get(x)+"\n";
                                                    break;
                                                case 9:
                                                    texto += ventas.get(x)+"\n";
                                                    break;
                                                default:
                                                    String aux = ventas.get(x).substring(0, 8);
                                                    texto += aux+"\n";
                                                    break;
                                            }
                                            // Reset to 0 here and raised to 1 below, so the next
                                            // entry starts a new row.
                                            contador = 0;
                                        }
                                        contador ++;
                                    }
                                    texto += "-----------------------------\n";

                                    //Información pagos
                                    texto += "Tipo de pago: " + prueba.get(1)+"\n";
                                    // prueba is read by fixed index: 0 total, 1 payment type, 2
                                    // discount, 3 IVA, 4 IEPS, 5 subtotal, 6 user. It must hold at
                                    // least one totals row.
                                    texto += "Subtotal: "+  prueba.get(5)+"\n";
                                    texto += "IVA: "+ prueba.get(3)+"\n";
                                    texto += "IEPS: "+ prueba.get(4)+"\n";
                                    texto += "Descuento: "+prueba.get(2)+"\n";
                                    texto += "Total: "+ prueba.get(0)+"\n";
                                    // efectivor is the received amount as written by
                                    // comparaTotales.
                                    texto += "Recibido: "+ efectivor +"\n";
                                    // cambio is printed as a raw double, such as "10.0", not
                                    // through formato.
                                    texto += "Cambio: "+ cambio +"\n";
                                    texto += "Atendido por: "+ prueba.get(6);

                                    texto += "\n\n\n";

                                    // Pause before the socket is handed to the writer thread.
                                    Thread.sleep(1500);
                                    System.out.println("termino");
                                    int vuelta = vueltas + 1;
                                    System.out.println("vueltas: "+vuelta);
                                    // vuelta counts the copies printed so far, including this one.
                                    if(vuelta < veces){
                                        Imprimiendo(printerSocket, texto);
                                        // Imprimiendo writes on its own thread, taking about one
                                        // second of waiting plus 1.5 s before closing. This 7 s
                                        // pause lets that socket close before the next copy
                                        // connects.
                                        Thread.sleep(7000);
                                        imprimeTicket(veces,vuelta);
                                    }else{
                                        Imprimiendo(printerSocket, texto);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.getMessage();
                    // Any failure, including no reachable printer or a data list that is null or
                    // too short, goes to the failure handler with the socket, which may still be
                    // null.
                    Herramientas.falloImpresion(activity, printerSocket);
                }

            }

        }  );
        thread.start();
    }

    /**
     * Writes one ticket on a separate thread: the logo, the text bytes and the cash-drawer
     * command. It then flushes, closes the stream and the socket, and dismisses the progress
     * dialog. If the initial wait is interrupted, the same writes still run.
     */
    public void Imprimiendo(final BluetoothSocket socket, String texto){
        Thread t = new Thread(){
            @Override
            public void run(){
                try{
                    synchronized(this){
                        // Nothing notifies this monitor, so the wait acts as a one-second pause
                        // unless interrupted.
                        this.wait(1000);
                    }

                    try{
                        // The output stream of the connected socket; closing it below comes before
                        // the socket itself is closed.
                        OutputStream printerOutputStream = socket.getOutputStream();
                        printPhoto(printerOutputStream);
                        printerOutputStream.write(texto.getBytes());
                        // Sent after the text, so the drawer command follows the printed ticket.
                        printerOutputStream.write(PrinterCommands.OPEN_CASHBOX);
                        // Gives the printer time to take the data before the stream and socket
                        // close.
                        Thread.sleep(1500);
                        printerOutputStream.flush();
                        printerOutputStream.close();

                        if(socket != null){
                            socket.close();
                        };

                        // Closes any progress dialog that DialogUtils tracks for the activity once
                        // the ticket is sent.
                        DialogUtils.dismissProgressDialog(activity);
                    }catch(Exception e){
                        DialogUtils.dismissProgressDialog(activity);
                        Herramientas.falloImpresion(activity, socket);
                    }

                }catch(InterruptedException e){
                    // Reached only if the one-second wait is interrupted; the ticket is still
                    // written.
                    try{
                        OutputStream printerOutputStream = socket.getOutputStream();
                        printPhoto(printerOutputStream);
                        printerOutputStream.write(texto.getBytes());
                        printerOutputStream.write(PrinterCommands.OPEN_CASHBOX);
                        Thread.sleep(1500);
                        printerOutputStream.flush();
                        printerOutputStream.close();

                        if(socket != null){
                            socket.close();
                        };

                        DialogUtils.dismissProgressDialog(activity);
                    }catch(Exception e2){

                    }
                } catch(Throwable e){
                    // Catches anything else thrown before the inner block and retries the same
                    // writes.
                    try{
                        OutputStream printerOutputStream = socket.getOutputStream();
                        printPhoto(printerOutputStream);
                        printerOutputStream.write(texto.getBytes());
                        printerOutputStream.write(PrinterCommands.OPEN_CASHBOX);
                        Thread.sleep(1500);
                        printerOutputStream.flush();
                        printerOutputStream.close();

                        if(socket != null){
                            socket.close();
                        };

                        DialogUtils.dismissProgressDialog(activity);
                    }catch(Exception e3){
                        DialogUtils.dismissProgressDialog(activity);
                        Herramientas.falloImpresion(activity, socket);
                    }
                }
            }
        };
        t.start();
    }

    /**
     * Turns decodedByte into printer bytes with Utils.decodeBitmap and writes them followed by a
     * line feed. Without a logo it only logs, and any exception is caught so the text still
     * prints.
     */
    public void printPhoto(OutputStream printerOutputStream) {
        try {
            if (decodedByte!= null) {
                byte[] command = Utils.decodeBitmap(decodedByte);
                printText(command,printerOutputStream);
            }else{
                Log.e("Print Photo error", "the file isn't exists");
            }
        }catch(Exception e){
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * An IOException is logged and swallowed, so a failed logo write does not stop the caller.
     */
    private void printText(byte[] msg,OutputStream printerOutputStream) {
        try {
            printerOutputStream.write(msg);
            printNewLine(printerOutputStream);
        }catch(IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Writes PrinterCommands.FEED_LINE; an IOException is logged and swallowed.
     */
    private void printNewLine(OutputStream printerOutputStream) {
        try {
            printerOutputStream.write(PrinterCommands.FEED_LINE);
        }catch(IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the same layout as imprimeTicket, without the order-number banner, into texto2 for
     * the PDF. The company block is not guarded here, so empresa must hold at least five entries.
     * At the end it sets checador2 and contador 3, which the waiting buttons test.
     */
    public void CrearTiket(){
        texto2 += "RFC: "+empresa.get(0)+"\n";
        texto2 += "Empresa: "+empresa.get(1)+"\n";
        texto2 += "Representante: "+ empresa.get(2).replace("\u00d1", "N") +"\n";
        texto2 += "Telefono: "+empresa.get(3)+"\n";
        texto2 += "Direccion: "+empresa.get(4)+"\n";

        texto2 += "Folio: "+folioVenta  + "\n";
        texto2 += "Fecha: "+HoraInternetManager.getInstancia().obtenerHorayFechaFormateada() + "\n";

        texto2 += "-----------------------------\n";
        texto2 += "Cant.     Descripcion   Precio" + "\n";

        // Cycles through 1–3 over ventas, one row per group of three entries.
        int columna = 1;

        for (int x = 0; x < ventas.size(); x++) {


            if (columna == 1) {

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
                        String aux = ventas.get(x).substring(0, 8);
                        texto2 += aux + " ";
                        break;
                }
            } else if (columna == 2) {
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
                    default:
                        String aux = ventas.get(x).substring(0, 13);
                        texto2 += aux + " ";
                        break;
                }
            } else if (columna == 3) {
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
                        String aux = ventas.get(x).substring(0, 8);
                        texto2 += aux + "\n";
                        break;
                }
                // Reset to 0 here and raised to 1 below, so the next entry starts a new row.
                columna = 0;
            }
            columna++;

        }
        texto2 += "-----------------------------\n";

        //Información pagos
        texto2 += "Tipo de pago: " + prueba.get(1) + "\n";
        // Same fixed prueba indices as in imprimeTicket.
        texto2 += "Subtotal: " + prueba.get(5) + "\n";
        texto2 += "IVA: " + prueba.get(3) + "\n";
        texto2 += "IEPS: " + prueba.get(4) + "\n";
        texto2 += "Descuento: " + prueba.get(2) + "\n";
        texto2 += "Total: " + prueba.get(0) + "\n";
        texto2 += "Recibido: " + efectivor + "\n";
        texto2 += "Cambio: " + cambio + "\n";
        texto2 += "Atendido por: " + prueba.get(6);

        texto2 += "\n\n\n";

        // Both flags are set only after the full text is built.
        checador2 = 1;
        contador = 3;
    }

    /**
     * Writes texto2 to "Ticket_<folio>.pdf" through PlantillaPDF2 and keeps the file in
     * compartirPDFs for the share intent. Setting contador to 4 marks the PDF as done.
     */
    public void CrearTicketPDF2(String texto){
        PlantillaPDF2 plantillaPDF = new PlantillaPDF2(activity,"Ticket");
        plantillaPDF.setNombrePDF("Ticket_"+folioVenta+".pdf");
        plantillaPDF.openDocument();
        // The document metadata uses the company name at empresa index 1, so the company data must
        // be loaded.
        plantillaPDF.addMetaData("Ticket_"+folioVenta,"Ticketcliente",empresa.get(1));
        plantillaPDF.addTitle("Ticket cliente", "Ticket", HoraInternetManager.getInstancia().obtenerFechaFormateada());
        plantillaPDF.addParagraph(texto2);
        // The file is captured before closeDocument, and the share intent attaches it afterwards.
        compartirPDFs = plantillaPDF.getNombreCompletoPDF();
        plantillaPDF.closeDocument();
        contador = 4;
    }

    /**
     * Writes the same document through PlantillaPDF into "Tickets", then opens it with viewPDF. It
     * sets neither compartirPDFs nor contador.
     */
    public void CrearTiketPDF(String texto){
        PlantillaPDF plantillaPDF = new PlantillaPDF(activity,"Tickets");
        plantillaPDF.setNombrePDF("Ticket_"+folioVenta+".pdf");
        plantillaPDF.openDocument();
        plantillaPDF.addMetaData("Ticket_"+folioVenta,"Ticketcliente",empresa.get(1));
        plantillaPDF.addTitle("Ticket cliente", "Ticket", HoraInternetManager.getInstancia().obtenerFechaFormateada());
        plantillaPDF.addParagraph(texto2);
        plantillaPDF.closeDocument();
        // Opened only after closeDocument, so the viewer gets the finished file.
        plantillaPDF.viewPDF();
    }
}
