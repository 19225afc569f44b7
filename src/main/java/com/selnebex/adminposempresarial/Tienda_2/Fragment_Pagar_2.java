/*
 * Runs the payment sheet of the point-of-sale screen: it takes a cash amount from an on-screen
 * keypad, or split amounts in four payment fields, or on credit a client picked by autocomplete,
 * and then records the sale through a chain of JSON-over-HTTP requests. Every request goes through
 * the inner AsyncTask ObtenerWebService, whose second argument picks one of six modes and whose
 * onPostExecute starts the next step from the opcc code set in the background. A cash sale runs a
 * stock check (mode 2), then a sale header, four payment-method rows and one detail row per cart
 * line (mode 1). A credit sale first checks the client's credit (mode 4), then runs the same stock
 * check, then saves a credit header and detail rows (mode 5). Amounts travel as displayed text, so
 * they are re-parsed from TextViews after "$" and "," are stripped, and the cart is read from
 * Fragment_Carrito_2.lstCarrito.
 */
package com.selnebex.adminposempresarial.Tienda_2;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.selnebex.adminposempresarial.R;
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
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listeners built in onCreateView, comparaTotales and the background task share the views and
 * amounts held in these fields. The static fields are reassigned on every onCreateView, so they
 * refer to the views and values of the most recently created instance.
 */
public class Fragment_Pagar_2 extends Fragment {
    LinearLayout linearLayout;
    public static BottomSheetBehavior bottomSheetBehavior;
    Button  btnback,expand,btnborrar;
    public static Button btnpagar;
    public static Button btn_met_Pagar;
    /**
     * totalf holds the sale total as display text such as "$1,234.50" and is re-parsed whenever a
     * total is needed. totale shows the amount paid and cambio_f the change. realizarCompra parses
     * totaliva and totalieps without stripping anything, so they must hold plain numbers.
     */
    public static TextView totale,totalf,totaliva,totalieps,cambio_f;
    /**
     * Each payment field feeds one slot of metodosPago: debit is slot 0, credit slot 1, cash slot
     * 2 and bank transfer slot 3, and the same index picks the id in idMetodosPago.
     */
    public static EditText etefectivo,etcredito,etdebito,ettransBanc;
    View view;
    String usuario, basedatos;

    /**
     * totald is the sale total parsed from totalf. efectivod is the amount paid, which the keypad,
     * the payment-field watchers or the credit branch of the spinner set, and realizarCompra sends
     * it as Efectivo.
     */
    public static double totald = 0.0,efectivod = 0.0;
    /**
     * The change is efectivod minus totald. The payment-field watchers show it even before the
     * paid sum reaches the total, so it can be negative: a total of 250 with only 100 entered
     * gives -150.
     */
    public static double cambio;

    /**
     * Set in the background from the "ID" of the header insert (modes 1 and 5), then sent as
     * Cuenta in every payment-method and detail request of the same task.
     */
    public static String folioVenta = "";

    /**
     * Becomes true when the stock check finds a shortfall or a detail line answers something other
     * than "OK". In case 500 of onPostExecute it decides between the add-merchandise dialog and a
     * toast.
     */
    boolean mDetalles = false;

    ArrayList<String> totalp = new ArrayList<String>();

    /**
     * Holds the shared cart list taken from Fragment_Carrito_2.lstCarrito at the start of modes 1,
     * 2 and 5. onPostExecute reads its size in case 500.
     */
    List<Carrito_2> carrito;

    /**
     * Payment amounts as text, in the order debit, credit, cash, transfer. Each watcher rewrites
     * all four with empty fields turned into "0". The cash keypad path replaces the whole array
     * before the sale, and mode 1 posts one row per slot.
     */
    String[] metodosPago = new String[4];
    /**
     * Sent as MetodoPago next to the amount in metodosPago at the same index, so the two arrays
     * must keep the same order and length.
     */
    String[] idMetodosPago = {"14", "15", "11", "12"};

    /**
     * Formats with grouping and exactly two decimals, e.g. 1234.5 becomes "1,234.50". Because the
     * pattern has no required integer digit, 0.15 becomes ".15".
     */
    DecimalFormat formato = new DecimalFormat("###,###.00");
    /**
     * efectivo is the amount paid as text. The payment-field watchers set it to the two-decimal
     * sum, the credit branch of the spinner sets it to the sale total, and btn_met_Pagar parses it
     * back. cambiof and efectivor keep text copies of the change and of efectivod.
     */
    public static String efectivor = "", cambiof = "",efectivo = "";
    /**
     * Keypad digits read as cents: "12345" means 123.45. The keypad allows at most 8 digits, so
     * the largest amount is 999,999.99, and an empty string means nothing has been typed yet.
     */
    public static String efectivoCal = "";

    /**
     * Base address to which each endpoint below appends its script name.
     */
    String IP = "https://www.pos-server.example/wbs";

    String SET_VENTA = IP + "/Insertar_Ventas.php";
    String SET_PRODUCTOS = IP + "/Insertar_VentasDetalles.php";
    String SET_METODOS = IP + "/Ventas_Cuentas_MetodosPago.php";
    String GET_EXISTENCIAS = IP + "/ConsultarExistencia.php";
    String GET_clientes = IP + "/clientes_cotizaciones.php";
    String SET_VENTACREDITO = IP + "/Ventas_Credito.php";
    String GET_Credito = IP + "/verificarCredito.php";
    String GET_autoclientes = IP + "/clientes_autocomplete.php";
    /**
     * Built first for the payment-form spinner and later replaced in case 3 of onPostExecute by
     * the adapter for the clients spinner.
     */
    ArrayAdapter<String> adaptadorSpinner;
    boolean click = true;

    Spinner formaPago,clientes;
    AutoCompleteTextView client;
    /**
     * Client ids from the latest autocomplete reply, kept in the same order as client_nombres so
     * that a clicked name's index finds its id.
     */
    public static ArrayList<String> client_array = new ArrayList<String>();
    ArrayList<String> client_nombres;

    /**
     * Id of the client last picked in the autocomplete list. The credit check and the credit sale
     * send it, and it stays null until a suggestion has been clicked.
     */
    String guardarIDclient;
    Button btn0,btn00,btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8,btn9;
    LinearLayout LinearCal;
    //hilos
    ObtenerWebService hiloconexion,hilo2;
    /**
     * Parallel arrays indexed by the spinner position: position 0 pairs id "11" with "Contado" and
     * drives every cash branch, and position 1 pairs "10" with "Credito".
     */
    String[] formaPagoid = {"11", "10"};
    String[] formaPagodes = {"Contado", "Credito"};

    /**
     * Parallel lists that mode 3 fills with each client's ID and Alias; case 3 of onPostExecute
     * shows the aliases in the clients spinner.
     */
    ArrayList<String> clientesDescripcion = new ArrayList<>();
    ArrayList<String> clientesid = new ArrayList<>();

    /**
     * Inflates the sheet, looks up its views and wires every listener. The only request started
     * here comes later from the listeners. The hosting activity's intent must carry extras with
     * "usuario" and "basedatos", because getExtras() is dereferenced directly.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pagar_2, container, false);
        client = view.findViewById(R.id.clienteee);
        Bundle datos = this.getActivity().getIntent().getExtras();
        usuario = datos.getString("usuario");
        basedatos = datos.getString("basedatos");

        totalp.add("0");
        totalp.add("0");
        totalp.add(".");
        totalp.add("0");
        totalp.add("0");

        btn0 = view.findViewById(R.id.btn_0);
        btn00 = view.findViewById(R.id.btn_00);
        btn1 = view.findViewById(R.id.btn_1);
        btn2 = view.findViewById(R.id.btn_2);
        btn3 = view.findViewById(R.id.btn_3);
        btn4 = view.findViewById(R.id.btn_4);
        btn5 = view.findViewById(R.id.btn_5);
        btn6 = view.findViewById(R.id.btn_6);
        btn7 = view.findViewById(R.id.btn_7);
        btn8 = view.findViewById(R.id.btn_8);
        btn9 = view.findViewById(R.id.btn_9);
        LinearCal = view.findViewById(R.id.LinearCal);
        btnborrar = view.findViewById(R.id.btn_borrar);
        formaPago = view.findViewById(R.id.spinner);
        clientes = view.findViewById(R.id.clientes);
        expand = view.findViewById(R.id.Expand);

        // The spinner lists formaPagodes, so each selected position indexes formaPagoid directly.
        adaptadorSpinner = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_datos, formaPagodes);
        formaPago.setAdapter(adaptadorSpinner);

        //listener para spinner de formas de pago
        formaPago.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Switches the sheet between cash and credit. The four payment fields used here are
            // assigned further down in onCreateView, so this listener relies on running after
            // that.
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 ("11") restores the keypad and editable payment fields, and any other
                // position switches to the credit layout.
                if (Integer.parseInt(formaPagoid[i]) == 11) {
                    Admin_Tienda_2.RegresarToolbar();
                    client.setVisibility(View.GONE);
                    expand.setVisibility(View.VISIBLE);
                    LinearCal.setVisibility(View.VISIBLE);

                    // Clearing the fields fires their TextWatchers, which recompute the paid sum
                    // and re-enable or disable btn_met_Pagar.
                    etcredito.setText("");
                    etdebito.setText("");
                    etefectivo.setText("");
                    ettransBanc.setText("");

                    etcredito.setEnabled(true);
                    etdebito.setEnabled(true);
                    etefectivo.setEnabled(true);
                    ettransBanc.setEnabled(true);

                    totale.setText("$00.00");
                    cambio_f.setText("$00.00");

                } else {
                    // On credit, the keypad and manual amounts are hidden and disabled, and the
                    // client autocomplete is shown so a client id can be picked.
                    Admin_Tienda_2.OcultarToolbarr();
                    client.setVisibility(View.VISIBLE);
                    expand.setVisibility(View.GONE);
                    LinearCal.setVisibility(View.GONE);
                    etcredito.setText("");
                    etdebito.setText("");
                    etefectivo.setText("");
                    ettransBanc.setText("");

                    etcredito.setEnabled(false);
                    etdebito.setEnabled(false);
                    etefectivo.setEnabled(false);
                    ettransBanc.setEnabled(false);

                    // Copies the sale total in as the amount paid: "$1,250.00" becomes "1250.00",
                    // so efectivod equals totald and the change is 0.
                    String total = totalf.getText().toString().replace(",", "").replace("$","");
                    totald = Double.valueOf(total);

                    efectivo = total;
                    efectivod = Double.parseDouble(total);
                    totale.setText(total);

                    cambiof = "0.00";
                    cambio_f.setText("$0.00");

                    // No typed amount is needed on credit, so the pay button is enabled at once.
                    // Its credit branch then checks totale and the client's credit.
                    btnpagar.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //fin listener spinner de formas de pago

        btn00.setOnClickListener(new View.OnClickListener() {
            // "00" appends two zeros, which multiplies the amount by 100: "15" (0.15) becomes
            // "1500" (15.00).
            @Override
            public void onClick(View view) {
                // The keypad accepts zeros only after at least one digit, so an amount cannot
                // start with 0, and the length stays under 8.
                if (efectivoCal.length() < 8 && efectivoCal.length() >= 1) {
                    // With 7 digits only one more fits, so a single "0" is appended from btn0's
                    // label to keep the 8-digit limit.
                    if (efectivoCal.length() == 7) {
                        efectivoCal += btn0.getText().toString();
                        double efectivo = Double.valueOf(efectivoCal) / 100;
                        totale.setText(String.valueOf(formato.format(efectivo)));
                    } else {
                        efectivoCal += btn00.getText().toString();
                        double efectivo = Double.valueOf(efectivoCal) / 100;
                        totale.setText(String.valueOf(formato.format(efectivo)));
                    }
                }

                // Amounts of more than four digits switch to a smaller font so they fit. The
                // delete button switches back to 56 once the digits drop below four.
                if (efectivoCal.length() > 4) {
                    totale.setTextSize(34);
                }
                // Runs after every key, even when the key was ignored, so the change and the pay
                // button always match the current digits.
                comparaTotales();
            }

        });

        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (efectivoCal.length() < 8 && efectivoCal.length() >= 1) {
                    efectivoCal += btn0.getText().toString();
                    double efectivo = Double.valueOf(efectivoCal) / 100;
                    totale.setText(String.valueOf(formato.format(efectivo)));
                }
                if (efectivoCal.length() > 4) {
                    totale.setTextSize(34);
                }
                comparaTotales();
            }
        });

        // Digits 1-9 are appended whenever fewer than 8 digits are present, so they may start an
        // amount: typing 1, 2, 5 gives "125", shown as "1.25".
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (efectivoCal.length() < 8) {
                    efectivoCal += btn1.getText().toString();
                    double efectivo = Double.valueOf(efectivoCal) / 100;
                    totale.setText(String.valueOf(formato.format(efectivo)));
                }
                if (efectivoCal.length() > 4) {
                    totale.setTextSize(34);
                }
                comparaTotales();
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (efectivoCal.length() < 8) {
                    efectivoCal += btn2.getText().toString();
                    double efectivo = Double.valueOf(efectivoCal) / 100;
                    totale.setText(String.valueOf(formato.format(efectivo)));
                }
                if (efectivoCal.length() > 4) {
                    totale.setTextSize(34);
                }
                comparaTotales();
            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (efectivoCal.length() < 8) {
                    efectivoCal += btn3.getText().toString();
                    double efectivo = Double.valueOf(efectivoCal) / 100;
                    totale.setText(String.valueOf(formato.format(efectivo)));
                }
                if (efectivoCal.length() > 4) {
                    totale.setTextSize(34);
                }
                comparaTotales();
            }
        });
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (efectivoCal.length() < 8) {
                    efectivoCal += btn4.getText().toString();
                    double efectivo = Double.valueOf(efectivoCal) / 100;
                    totale.setText(String.valueOf(formato.format(efectivo)));
                }
                if (efectivoCal.length() > 4) {
                    totale.setTextSize(34);
                }
                comparaTotales();
            }
        });
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (efectivoCal.length() < 8) {
                    efectivoCal += btn5.getText().toString();
                    double efectivo = Double.valueOf(efectivoCal) / 100;
                    totale.setText(String.valueOf(formato.format(efectivo)));
                }
                if (efectivoCal.length() > 4) {
                    totale.setTextSize(34);
                }
                comparaTotales();
            }
        });

        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (efectivoCal.length() < 8) {

                    efectivoCal += btn6.getText().toString();
                    double efectivo = Double.valueOf(efectivoCal) / 100;
                    totale.setText(String.valueOf(formato.format(efectivo)));
                }
                if (efectivoCal.length() > 4) {
                    totale.setTextSize(34);
                }
                comparaTotales();
            }
        });

        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (efectivoCal.length() < 8) {

                    efectivoCal += btn7.getText().toString();
                    double efectivo = Double.valueOf(efectivoCal) / 100;
                    totale.setText(String.valueOf(formato.format(efectivo)));
                }

                if (efectivoCal.length() > 4) {
                    totale.setTextSize(34);
                }
                comparaTotales();
            }
        });

        btn8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (efectivoCal.length() < 8) {
                    efectivoCal += btn8.getText().toString();
                    double efectivo = Double.valueOf(efectivoCal) / 100;
                    totale.setText(String.valueOf(formato.format(efectivo)));
                }

                if (efectivoCal.length() > 4) {
                    totale.setTextSize(34);
                }
                comparaTotales();
            }
        });

        btn9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (efectivoCal.length() < 8) {
                    efectivoCal += btn9.getText().toString();
                    double efectivo = Double.valueOf(efectivoCal) / 100;
                    totale.setText(String.valueOf(formato.format(efectivo)));
                }

                if (efectivoCal.length() > 4) {
                    totale.setTextSize(34);
                }
                comparaTotales();
            }
        });

        // Removes the last keypad digit and refreshes the display, the font size and the change.
        btnborrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Drops one digit and shows the raw double without formatting: "1234" becomes
                // "123", shown as "1.23".
                if (efectivoCal.length() > 1) {

                    efectivoCal = efectivoCal.substring(0, efectivoCal.length() - 1);
                    double efectivo = Double.valueOf(efectivoCal) / 100;
                    totale.setText(String.valueOf(efectivo));

                }
                // Checked after the previous block, so deleting from two digits ends here as well:
                // "12" becomes "1" and is then cleared to "" with "$0.00" shown.
                if (efectivoCal.length() == 1) {

                    efectivoCal = "";
                    totale.setText("$0.00");
                    totale.setTextSize(56);
                }

                if (efectivoCal.length() < 4) {
                    totale.setTextSize(56);
                }
                comparaTotales();

            }
        });

        etefectivo = view.findViewById(R.id.efectivo);
        etcredito = view.findViewById(R.id.tarjetacredito);
        etdebito = view.findViewById(R.id.tarjetadebito);
        ettransBanc = view.findViewById(R.id.transBancaria);
        btnback = view.findViewById(R.id.btnback);
        btnpagar = view.findViewById(R.id.btn_pagar);
        // Disabled until comparaTotales finds enough cash or the credit branch of the spinner
        // enables it.
        btnpagar.setEnabled(false);
        totale = view.findViewById(R.id.tv_total_E);
        totalf = view.findViewById(R.id.tv_total_f);
        totaliva = view.findViewById(R.id.tv_total_IVA);
        totalieps = view.findViewById(R.id.tv_total_IEPS);
        cambio_f = view.findViewById(R.id.tv_cambio_f);
        linearLayout = view.findViewById(R.id.Bottom_sheet_Pagar);

        bottomSheetBehavior = BottomSheetBehavior.from(linearLayout);

        // Expanding hides the toolbar. Collapsing is refused while any payment field has text: the
        // sheet is pushed back to expanded with a warning, so a half-entered split payment cannot
        // be left open behind a collapsed sheet.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED: {
                        Admin_Tienda_2.OcultarToolbar();
                        break;
                    }
                    case BottomSheetBehavior.STATE_COLLAPSED: {
                        if (etcredito.getText().toString().isEmpty() &&
                                etdebito.getText().toString().isEmpty() &&
                                etefectivo.getText().toString().isEmpty() &&
                                ettransBanc.getText().toString().isEmpty()){
                            Admin_Tienda_2.RegresarToolbar();
                        } else {
                            Toast.makeText(getContext(), "No has terminado el proceso", Toast.LENGTH_LONG).show();
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                        break;
                    }
                }
            }

            @Override
            public void onSlide(View view, float v) {

            }
        });

        btn_met_Pagar = view.findViewById(R.id.btn_metodo_pagar);
        // Only the payment-field watchers enable this button, once the four amounts add up to at
        // least the sale total.
        btn_met_Pagar.setEnabled(false);
        // Runs the stock check for a split payment. Mode 2 ends in case 2 of onPostExecute, which
        // starts realizarCompra while cash is selected.
        btn_met_Pagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

                String txttotal = totalf.getText().toString();
                // The total is read from totalf and efectivo holds the two-decimal sum written by
                // the last watcher, so both are compared as numbers.
                double total = Double.parseDouble(txttotal.replace("$", "").replace(",", ""));

                double txtpago = Double.parseDouble(efectivo);

                // Proceeds only when the paid text is not "0.00", the total is not the "$0,000.00"
                // placeholder, and the paid amount covers the total: with a total of 250 and 300
                // paid the check starts, and with 200 paid a toast is shown.
                if (!(efectivo.equals("0.00") || txttotal.equals("$0,000.00") || txtpago < total))
                {
                    hiloconexion = new ObtenerWebService();
                    // Mode 2 takes only the endpoint. The product ids come from the cart inside
                    // doInBackground.
                    hiloconexion.execute(GET_EXISTENCIAS, String.valueOf(2));
                } else {

                    Toast.makeText(getActivity(), "No puede vender", Toast.LENGTH_SHORT).show();
                }
            }
        });

        expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the sheet by hand fires the STATE_EXPANDED callback, which hides the
                // toolbar.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        // The four field watchers share one pattern: rebuild every metodosPago slot from the
        // current texts, sum them, enable btn_met_Pagar when the sum covers the total, and store
        // the sum as the amount paid.
        etdebito.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The edited field is read untrimmed from the Editable, and the others are
                // trimmed. Empty text becomes "0" so every slot parses.
                metodosPago[0] = s.toString();
                if (metodosPago[0].isEmpty()) {
                    metodosPago[0] = "0";
                }
                metodosPago[1] = etcredito.getText().toString().trim();
                if (metodosPago[1].isEmpty()) {
                    metodosPago[1] = "0";
                }
                metodosPago[2] = etefectivo.getText().toString().trim();
                if (metodosPago[2].isEmpty()) {
                    metodosPago[2] = "0";
                }
                metodosPago[3] = ettransBanc.getText().toString().trim();
                if (metodosPago[3].isEmpty()) {
                    metodosPago[3] = "0";
                }

                // A slot that does not parse, such as a lone ".", is counted as 0 and written back
                // as "0".
                double total = sumarMetodosPago();

                double totalPVenta = Double.parseDouble(totalf.getText().toString().trim().replace("$", "").replace(",", ""));
                // Example: total 250.00, debit 100 and cash 200 give 300 ≥ 250, so the button is
                // enabled; debit 100 alone leaves it disabled.
                if (total >= totalPVenta)
                {
                    btn_met_Pagar.setEnabled(true);
                } else {
                    btn_met_Pagar.setEnabled(false);
                }

                //calcular el cambio
                totald = Double.valueOf(totalf.getText().toString().replace(",", "").replace("$", ""));
                // The sum becomes the amount paid. btn_met_Pagar parses efectivo later, and
                // realizarCompra sends efectivod.
                efectivo = String.format("%.2f", total);
                totale.setText(String.format("%.2f", total));
                efectivod = total;

                // The change is refreshed only while this field has text, so clearing it leaves
                // the last change shown. For 300 paid on 250 it shows "$50.00".
                if (!etdebito.getText().toString().isEmpty())
                {
                    cambio = efectivod - totald;
                    cambiof = String.valueOf(formato.format(cambio));
                    cambio_f.setText("$" + formato.format(cambio));
                }
            }
        });

        // Same steps as the debit watcher, with the edited value going into slot 1.
        etcredito.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                metodosPago[1] = s.toString();
                if (metodosPago[1].isEmpty()) {
                    metodosPago[1] = "0";
                }
                metodosPago[0] = etdebito.getText().toString().trim();
                if (metodosPago[0].isEmpty()) {
                    metodosPago[0] = "0";
                }
                metodosPago[2] = etefectivo.getText().toString().trim();
                if (metodosPago[2].isEmpty()) {
                    metodosPago[2] = "0";
                }
                metodosPago[3] = ettransBanc.getText().toString().trim();
                if (metodosPago[3].isEmpty()) {
                    metodosPago[3] = "0";
                }

                double total = sumarMetodosPago();

                double totalPVenta = Double.parseDouble(totalf.getText().toString().trim().replace("$", "").replace(",", ""));
                if (total >= totalPVenta)
                {
                    btn_met_Pagar.setEnabled(true);
                } else {
                    btn_met_Pagar.setEnabled(false);
                }

                totald = Double.valueOf(totalf.getText().toString().replace(",", "").replace("$", ""));
                efectivo = String.format("%.2f",total);
                totale.setText(String.format("%.2f",total));
                efectivod = total;

                if (!etcredito.getText().toString().isEmpty())
                {
                    cambio = efectivod - totald;
                    cambiof = String.valueOf(formato.format(cambio));
                    cambio_f.setText("$" + formato.format(cambio));

                }
            }
        });

        // Same steps as the debit watcher for slot 2. Unlike the others, it also writes a change
        // of 0 when the cash field is emptied.
        etefectivo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                metodosPago[2] = s.toString();
                if (metodosPago[2].isEmpty()) {
                    metodosPago[2] = "0";
                }
                metodosPago[1] = etcredito.getText().toString().trim();
                if (metodosPago[1].isEmpty()) {
                    metodosPago[1] = "0";
                }
                metodosPago[0] = etdebito.getText().toString().trim();
                if (metodosPago[0].isEmpty()) {
                    metodosPago[0] = "0";
                }
                metodosPago[3] = ettransBanc.getText().toString().trim();
                if (metodosPago[3].isEmpty()) {
                    metodosPago[3] = "0";
                }

                double total = sumarMetodosPago();
                double totalPVenta = Double.parseDouble(totalf.getText().toString().trim().replace("$", "").replace(",", ""));

                if (total >= totalPVenta)
                {
                    btn_met_Pagar.setEnabled(true);
                } else {
                    btn_met_Pagar.setEnabled(false);
                }

                totald = Double.valueOf(totalf.getText().toString().replace(",", "").replace("$", ""));
                efectivo = String.format("%.2f",total);
                totale.setText(String.format("%.2f",total));
                efectivod = total;

                // The check uses the edited text: an empty cash field sets the change to 0 instead
                // of keeping the previous value.
                if (!s.toString().isEmpty()) {
                    cambio = efectivod - totald;
                }else{
                    cambio = 0;
                }
                cambiof = String.valueOf(formato.format(cambio));
                cambio_f.setText("$" + formato.format(cambio));
            }
        });

        // Same steps as the debit watcher for slot 3, refreshing the change only while the
        // transfer field has text.
        ettransBanc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                metodosPago[3] = s.toString();
                if (metodosPago[3].isEmpty()) {
                    metodosPago[3] = "0";
                }
                metodosPago[2] = etefectivo.getText().toString().trim();
                if (metodosPago[2].isEmpty()) {
                    metodosPago[2] = "0";
                }
                metodosPago[1] = etcredito.getText().toString().trim();
                if (metodosPago[1].isEmpty()) {
                    metodosPago[1] = "0";
                }
                metodosPago[0] = etdebito.getText().toString().trim();
                if (metodosPago[0].isEmpty()) {
                    metodosPago[0] = "0";
                }

                double total = sumarMetodosPago();
                double totalPVenta = Double.parseDouble(totalf.getText().toString().trim().replace("$", "").replace(",", ""));

                if (total >= totalPVenta)
                {
                    btn_met_Pagar.setEnabled(true);
                } else {
                    btn_met_Pagar.setEnabled(false);
                }

                totald = Double.valueOf(totalf.getText().toString().replace(",", "").replace("$", ""));
                efectivo = String.format("%.2f",total);
                totale.setText(String.format("%.2f",total));
                efectivod = total;

                if (!ettransBanc.getText().toString().isEmpty()) {
                    cambio = efectivod - totald;
                    cambiof = String.valueOf(formato.format(cambio));
                    cambio_f.setText("$" + formato.format(cambio));
                }
            }
        });

        // Clears the payment fields, which makes their watchers recompute, then resets the
        // displays and both amount strings, the same reset that borrarpagar performs statically.
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnpagar.setEnabled(false);

                etcredito.setText("");
                etdebito.setText("");
                etefectivo.setText("");
                ettransBanc.setText("");

                totale.setText("$00.00");
                cambio_f.setText("$00.00");

                efectivo = "";
                efectivoCal = "";

            }
        });

        btnpagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cash path: efectivoCal holds the keypad digits, cents that the display shows
                // divided by 100. The credit path below relies on totale, which is filled when
                // credit was selected.
                if (Integer.parseInt(formaPagoid[formaPago.getSelectedItemPosition()]) == 11) {
                    String txttotal = totalf.getText().toString();
                    double total = Double.parseDouble(txttotal.replace("$", "").replace(",", ""));

                    // An empty keypad counts as 0, which is below any positive total, so the sale
                    // is refused.
                    double txtpago = efectivoCal.isEmpty() ? 0 : Double.parseDouble(efectivoCal) / 100;

                    if (!(efectivoCal.equals("0.00") || txttotal.equals("$0,000.00") || txtpago < total)) {
                        // A keypad payment posts only a cash row: the slots become debit 0, credit
                        // 0, cash txtpago, transfer 0, which replaces anything left from the
                        // payment fields.
                        metodosPago = new String[]{"0", "0", String.valueOf(txtpago), "0"};
                        hiloconexion = new ObtenerWebService();
                        hiloconexion.execute(GET_EXISTENCIAS, String.valueOf(2));

                    } else {

                        Toast.makeText(getActivity(), "No puede vender", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String txttotal = totalf.getText().toString().trim();

                    // "$0,000.00" is treated as the empty-cart total, so no credit request is
                    // sent.
                    if (txttotal.equals("$0,000.00")){
                        Toast.makeText(getActivity(), "No puede vender", Toast.LENGTH_SHORT).show();
                    } else if(Double.parseDouble(totale.getText().toString().trim().replace(",","").replace("$","")) == 0) {
                        Toast.makeText(getActivity(), "Cambie a credito para actualizar el precio", Toast.LENGTH_SHORT).show();
                        formaPago.setSelection(0);
                    }else{
                        txttotal = txttotal.replace(",","").replace("$","");

                        hiloconexion = new ObtenerWebService();
                        // Mode 4 sends the picked client id and the plain total. A reply of "OK"
                        // leads to the stock check and then to realizarCompraCredito.
                        hiloconexion.execute(GET_Credito, String.valueOf(4), guardarIDclient, txttotal);
                    }

                }
            }
        });

        // Each non-empty edit starts a separate mode 6 request with the trimmed text, and case 6
        // of onPostExecute installs the suggestions that reply carries.
        client.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() != 0) {
                    String cadena = client.getText().toString().trim();
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_autoclientes, String.valueOf(6), cadena, basedatos);
                }
            }
        });

        //auto complete clientes
        client.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // client_array is filled in the same order as client_nombres, so the index of the
                // clicked name in client_nombres maps to the id at the same index.
                guardarIDclient = client_array.get(client_nombres.indexOf((String) client.getAdapter().getItem(i)));
            }
        });

        return view;
    }

    /**
     * Static reset of the sheet, the same as btnback. It works on the static view fields, so it
     * needs a fragment whose view has been created; clearing the fields also fires their watchers.
     */
    public static void borrarpagar() {
        btnpagar.setEnabled(false);

        etcredito.setText("");
        etdebito.setText("");
        etefectivo.setText("");
        ettransBanc.setText("");

        totale.setText("$00.00");
        cambio_f.setText("$00.00");

        efectivo = "";
        efectivoCal = "";

    }

    /**
     * Saves a credit sale with the total from totalf, the user, the picked client id and the
     * database name. It runs from case 2 of onPostExecute after the stock check passed on credit.
     */
    public void realizarCompraCredito() {
        String txttotal = totalf.getText().toString();
        txttotal = txttotal.replace(",", "").replace("$", "");

        hiloconexion = new ObtenerWebService();
        // Mode 5 reads its arguments by position: account "0", amount, user, client, database.
        hiloconexion.execute(SET_VENTACREDITO, String.valueOf(5), "0", txttotal, usuario, guardarIDclient, basedatos);

    }

    /**
     * Turns the keypad digits into the amount paid and enables the pay button only when that
     * amount covers a positive sale total.
     */
    private void comparaTotales() {

        if (efectivoCal != "" && efectivoCal != null) {
            // Cents to money: "15000" gives 150.00.
            efectivod = Double.valueOf(efectivoCal) / 100;
            totald = Double.valueOf(totalf.getText().toString().replace(",", "").replace("$", ""));

            // Example: total 120.50 with 150.00 typed gives a change of 29.50, shown as "$29.50",
            // and enables the button; 100.00 typed shows "$0.00" and disables it. A total of 0
            // always disables it.
            if (efectivod >= totald && totald > 0) {
                cambio = efectivod - totald;

                cambiof = String.valueOf(formato.format(cambio));
                cambio_f.setText("$" + formato.format(cambio));
                btnpagar.setEnabled(true);

            } else {
                cambio_f.setText("$0.00");
                btnpagar.setEnabled(false);
            }
        }
        // Kept up to date after each key even when no comparison ran, so it always mirrors the
        // current efectivod.
        efectivor = String.valueOf(efectivod);
    }

    /**
     * Adds the four payment slots. A slot that does not parse as a number, such as a lone ".",
     * counts as "0".
     */
    private double sumarMetodosPago() {
        double suma = 0;
        for (int i = 0; i < metodosPago.length; i++) {
            try {
                suma += Double.parseDouble(metodosPago[i]);
            } catch (NumberFormatException e) {
                // The reset writes "0" back so that mode 1 later posts a numeric amount for that
                // slot.
                metodosPago[i] = "0";
            }
        }
        return suma;
    }

    /**
     * Saves a cash sale header. It runs from case 2 of onPostExecute once the stock check passed
     * while cash is selected, and mode 1 then posts the payment rows and the cart lines under the
     * returned folio.
     */
    public void realizarCompra()
    {
        totald = Double.valueOf(totalf.getText().toString().replace(",", "").replace("$",""));

        // These labels are parsed as they are, so they must hold plain numbers without "$" or
        // grouping commas.
        double iva = Double.valueOf(totaliva.getText().toString());
        double ieps = Double.valueOf(totalieps.getText().toString());
        // Subtotal is the total minus both taxes, e.g. 116.00 - 16.00 - 0 = 100.00.
        double subtotal = totald - iva - ieps;

        hiloconexion = new ObtenerWebService();
        // Positional arguments for mode 1, in the order Cuenta, Importe, Efectivo, Caja, Usuario,
        // Forma_Pago, Almacen, Cliente, IVA, IEPS, Subtotal, Descuento, basedatos. Forma_Pago is
        // "11", the id paired with "Contado".
        hiloconexion.execute(SET_VENTA, String.valueOf(1), "0", String.valueOf(totald),
                String.valueOf(efectivod), "0", usuario,
                "11", "0", "0", totaliva.getText().toString(),
                totalieps.getText().toString(), String.valueOf(subtotal), "0", basedatos);
    }

    /**
     * Runs one request per instance: params[0] is the endpoint and params[1] the mode number, and
     * the rest is mode-specific data. An AsyncTask can be executed only once, so every call site
     * creates a new instance.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * Result code written in doInBackground and read in onPostExecute. It stays 0 when a
         * request throws before setting it, which ends in the connection-error toast.
         */
        int opcc = 0;
        String mensaje = "";
        ArrayAdapter<String> adaptador1, adaptador4;
        ArrayList<String> marcas;
        /**
         * Filled only by mode 6, in matching order, and handed to the fragment in case 6 of
         * onPostExecute.
         */
        ArrayList<String> idsClientes = new ArrayList<String>(), nombresClientes = new ArrayList<String>();
        int aux = 0;

        /**
         * The mode checks are separate ifs, not else-ifs, so a mode that does not return falls
         * through the others to the final return null. This happens in modes 1 and 5 when the
         * header was not saved.
         */
        @Override
        protected String doInBackground(String... strings) {
            String cadena = strings[0];
            URL url = null;
            HttpURLConnection urlConnection = null;
            String mensaje1 = "";

            // Mode 1, cash sale: header, then the four payment-method rows, then one detail row
            // per cart line, all in this single background call.
            if (Integer.parseInt(strings[1]) == 1) {
                try {
                    url = new URL(cadena);

                    // Wraps the connection so Firebase Performance Monitoring records the request.
                    // It is used the same way in every mode.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject jsonParam = new JSONObject();

                    // Keys are filled from the fixed argument positions used by realizarCompra, so
                    // both sides must change together.
                    jsonParam.put("Cuenta", strings[2]);
                    jsonParam.put("Importe", strings[3]);
                    jsonParam.put("Efectivo", strings[4]);
                    jsonParam.put("Caja", strings[5]);
                    jsonParam.put("Usuario", strings[6]);
                    jsonParam.put("Forma_Pago", strings[7]);
                    jsonParam.put("Almacen", strings[8]);
                    jsonParam.put("Cliente", strings[9]);
                    jsonParam.put("IVA", strings[10]);
                    jsonParam.put("IEPS", strings[11]);
                    jsonParam.put("Subtotal", strings[12]);
                    jsonParam.put("Descuento", strings[13]);
                    jsonParam.put("basedatos", strings[14]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    int HttpResult = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    // Only HTTP 200 is read. Any other status sets 500, and an exception leaves
                    // opcc unchanged.
                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);

                        }
                        reader.close();

                        //traer datos del json
                        JSONObject respuesta = new JSONObject(result.toString());

                        // opcc becomes 2 once the "insertar" array is found. If it holds several
                        // rows, the last ID wins as the folio.
                        JSONArray extractInfo = respuesta.getJSONArray("insertar");
                        opcc = 2;

                        for (int i = 0; i < extractInfo.length(); i++) {
                            JSONObject jsonObject = extractInfo.getJSONObject(i);

                            //aqui leo el json
                            folioVenta = jsonObject.getString("ID");


                        }
                    } else {
                        opcc = 500;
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

                //TODO: se hizo la venta, ahora se va a registrar los metodos de pago si fue la venta a contado
                if (opcc == 2) {
                    // Posts one row for every slot, including those with "0", each under the folio
                    // just saved. These replies are only parsed, so their failures do not change
                    // opcc.
                    for (int i = 0; i < metodosPago.length; i++) {
                        URL url2 = null;
                        HttpURLConnection urlConnection2 = null;

                        try {
                            url2 = new URL(SET_METODOS);

                            urlConnection2 = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url2.openConnection());

                            urlConnection2.setDoInput(true);
                            urlConnection2.setDoOutput(true);
                            urlConnection2.setUseCaches(false);
                            urlConnection2.setRequestProperty("Content-Type", "application/json");
                            urlConnection2.setRequestProperty("Accept", "application/json");
                            urlConnection2.connect();

                            JSONObject jsonParam2 = new JSONObject();

                            jsonParam2.put("Cuenta", folioVenta);
                            jsonParam2.put("MetodoPago", idMetodosPago[i]);
                            // The amount is the slot's text from metodosPago, in the same order as
                            // idMetodosPago.
                            jsonParam2.put("Importe", metodosPago[i]);
                            jsonParam2.put("basedatos", basedatos);


                            OutputStream os2 = urlConnection2.getOutputStream();
                            BufferedWriter writer2 = new BufferedWriter(
                                    new OutputStreamWriter(os2, "UTF-8"));
                            writer2.write(jsonParam2.toString());
                            writer2.flush();
                            writer2.close();

                            int HttpResult2 = urlConnection2.getResponseCode();

                            StringBuilder result2 = new StringBuilder();

                            if (HttpResult2 == HttpURLConnection.HTTP_OK) {
                                BufferedInputStream inputStream2 = new BufferedInputStream(urlConnection2.getInputStream());
                                BufferedReader reader2 = new BufferedReader(new InputStreamReader(inputStream2));
                                String line2 = null;
                                while ((line2 = reader2.readLine()) != null) {
                                    result2.append(line2);

                                }
                                reader2.close();

                                //traer datos del json
                                JSONObject respuesta2 = new JSONObject(result2.toString());

                                // only validates that the response carries the array
                                respuesta2.getJSONArray("MetodosPago");
                            }

                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            if (urlConnection2 != null) urlConnection2.disconnect();
                        }
                    }
                }

                //TODO: FIN DE METODOS DE PAGO

                if (opcc == 2) {
                    // Detail rows are saved only after a header was created, since each needs
                    // folioVenta as its Cuenta.
                    carrito = Fragment_Carrito_2.lstCarrito;

                    for (int i = 0; i < carrito.size(); i++) {

                        URL url2 = null;
                        HttpURLConnection urlConnection2 = null;
                        // A line counts as failed until its reply says "OK"; one failure keeps 500.
                        boolean previasOk = opcc != 500;
                        opcc = 500;

                        try {
                            url2 = new URL(SET_PRODUCTOS);

                            urlConnection2 = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url2.openConnection());

                            urlConnection2.setDoInput(true);
                            urlConnection2.setDoOutput(true);
                            urlConnection2.setUseCaches(false);
                            urlConnection2.setRequestProperty("Content-Type", "application/json");
                            urlConnection2.setRequestProperty("Accept", "application/json");
                            urlConnection2.connect();

                            // Display prefixes are stripped before sending: a price of "$ 25.00
                            // mxn" becomes "25.00", and a total of "$50.00" becomes "50.00".
                            String Total = carrito.get(i).getTotal();
                            Total = Total.replace("$", "");

                            String Precio = carrito.get(i).getPrecio();
                            Precio = Precio.replace("$", "").replace(" ", "");
                            Precio = Precio.replace("mxn", "");

                            JSONObject jsonParam2 = new JSONObject();

                            jsonParam2.put("Cuenta", folioVenta);
                            jsonParam2.put("Cantidad", String.valueOf(carrito.get(i).getCantidad()));
                            jsonParam2.put("Producto", String.valueOf(carrito.get(i).getID()));
                            jsonParam2.put("Importe", Total);
                            jsonParam2.put("Descripcion", String.valueOf(carrito.get(i).getTitle()));
                            jsonParam2.put("Precio", Precio);
                            jsonParam2.put("Promocion", "0");
                            jsonParam2.put("basedatos", basedatos);

                            OutputStream os2 = urlConnection2.getOutputStream();
                            BufferedWriter writer2 = new BufferedWriter(
                                    new OutputStreamWriter(os2, "UTF-8"));
                            writer2.write(jsonParam2.toString());
                            writer2.flush();
                            writer2.close();

                            int HttpResult2 = urlConnection2.getResponseCode();

                            StringBuilder result2 = new StringBuilder();

                            if (HttpResult2 == HttpURLConnection.HTTP_OK) {
                                BufferedInputStream inputStream2 = new BufferedInputStream(urlConnection2.getInputStream());
                                BufferedReader reader2 = new BufferedReader(new InputStreamReader(inputStream2));
                                String line2 = null;
                                while ((line2 = reader2.readLine()) != null) {
                                    result2.append(line2);

                                }
                                reader2.close();

                                //traer datos del json
                                JSONObject respuesta2 = new JSONObject(result2.toString());

                                JSONArray extractInfo2 = respuesta2.getJSONArray("insertar");

                                JSONObject jsonObject = extractInfo2.getJSONObject(0);

                                //aqui leo el json
                                mensaje = jsonObject.getString("Mensaje");

                                // opcc stays 500 once any detail line fails, so onPostExecute
                                // reports success only when every line answered "OK". A non-"OK"
                                // reply also sets mDetalles, which case 500 uses to pick the dialog.
                                if (mensaje.equals("OK")) {
                                    opcc = previasOk ? 200 : 500;
                                } else {
                                    opcc = 500;
                                    mDetalles = true;
                                }
                            }

                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            if (urlConnection2 != null) urlConnection2.disconnect();
                        }
                    }
                    return "";
                }
            }
            // Mode 2, stock check: one request per cart line. Every line is checked, even after a
            // shortfall.
            if (Integer.parseInt(strings[1]) == 2) {

                carrito = Fragment_Carrito_2.lstCarrito;

                // Starts as passed. An empty cart therefore passes and goes on to the sale step in
                // onPostExecute.
                opcc = 2;

                for (int i = 0; i < carrito.size(); i++) {

                    double cant = carrito.get(i).getCantidad();
                    // Stays 0 when the request fails or the reply has no rows, so any positive
                    // quantity then counts as a shortfall.
                    double existencias = 0;

                    HttpURLConnection conn = null;
                    try {
                        URL obtenerRespuesta = new URL(cadena);
                        conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(obtenerRespuesta.openConnection());

                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        conn.setUseCaches(false);
                        conn.setRequestProperty("Content-Type", "application/json");
                        conn.setRequestProperty("Accept", "application/json");

                        conn.connect();

                        JSONObject jsonParam = new JSONObject();
                        jsonParam.put("Producto", String.valueOf(carrito.get(i).getID()));

                        OutputStream os = conn.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                        writer.write(jsonParam.toString());
                        writer.flush();
                        writer.close();

                        int HttpResult = conn.getResponseCode();

                        StringBuilder resultJson = new StringBuilder();

                        //aqui recibo datos json
                        if (HttpResult == HttpURLConnection.HTTP_OK) {
                            BufferedInputStream inputStream = new BufferedInputStream(conn.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                            String line = null;
                            while ((line = reader.readLine()) != null) {
                                resultJson.append(line);
                            }
                            reader.close();

                            //traer datos del json
                            JSONObject respuesta = new JSONObject(resultJson.toString());

                            JSONArray existen = respuesta.getJSONArray("Existencia");

                            // If the reply has several rows, the last one sets the stock compared
                            // below.
                            for (int k = 0; k < existen.length(); k++) {
                                JSONObject jsonObject = existen.getJSONObject(k);

                                //aqui leo el json
                                existencias = jsonObject.getDouble("Existencia");

                            }
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        if (conn != null) conn.disconnect();
                    }

                    // Example: 3 units ordered with 2 in stock sets 500 and the shortfall message,
                    // which case 500 of onPostExecute shows unless it opens the single-line
                    // dialog.
                    if (cant > existencias) {
                        opcc = 500;
                        mDetalles = true;
                        mensaje1 = "No hay existencias, no se puede realisar la venta";
                    }
                }
                return mensaje1;
            }

            // Mode 3: a plain GET that refills the fragment's client id and alias lists. It sets
            // code 3 even when the request fails, so case 3 then reports that no clients exist.
            if (Integer.parseInt(strings[1]) == 3) {
                HttpURLConnection conn = null;
                try {
                    //url y tipo de metodo
                    URL obtenerRespuesta = new URL(cadena);
                    conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(obtenerRespuesta.openConnection());

                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = conn.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        //traer datos del php
                        BufferedInputStream inputStream = new BufferedInputStream(conn.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        //traer datos del json
                        JSONObject ClienteJSon = new JSONObject(result.toString());
                        //obtener el estado
                        String status = ClienteJSon.getString("estado");
                        JSONArray clientes = ClienteJSon.getJSONArray("Clientes");

                        // Both lists are cleared together before refilling so their indexes stay
                        // paired.
                        clientesid.clear();
                        clientesDescripcion.clear();
                        for (int i = 0; i < clientes.length(); i++) {
                            JSONObject jsonObject = clientes.getJSONObject(i);
                            String clie = jsonObject.getString("ID");
                            String cliedes = jsonObject.getString("Alias");

                            clientesid.add(clie);
                            clientesDescripcion.add(cliedes);

                        }

                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) conn.disconnect();
                }

                opcc = 3;
                return "";
            }

            // Mode 4, credit check for the picked client and the sale total. Code 4 is set in
            // every outcome, and the returned text decides the next step.
            if (Integer.parseInt(strings[1]) == 4) {

                HttpURLConnection conn = null;
                try {
                    //url y tipo de metodo
                    URL obtenerRespuesta = new URL(cadena);

                    conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(obtenerRespuesta.openConnection());

                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Accept", "application/json");

                    conn.connect();

                    JSONObject jsonParam = new JSONObject();
                    // The client id goes under "empresa" and the plain total under "compra", as
                    // the credit branch of btnpagar passes them.
                    jsonParam.put("empresa", strings[2]);
                    jsonParam.put("compra", strings[3]);

                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    int HttpResult = conn.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        //traer datos del php
                        BufferedInputStream inputStream = new BufferedInputStream(conn.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        //traer datos del json
                        JSONObject ClienteJSon = new JSONObject(result.toString());

                        JSONArray credito = ClienteJSon.getJSONArray("Credito");

                        // If several rows come back, the last "Mensaje" is the one returned. It
                        // stays "" on failure, which case 4 treats as a refusal.
                        for (int i = 0; i < credito.length(); i++) {
                            JSONObject jsonObject = credito.getJSONObject(i);

                            //aqui leo el json
                            mensaje1 = jsonObject.getString("Mensaje");
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) conn.disconnect();
                }
                opcc = 4;
                return mensaje1;
            }

            // Mode 5, credit sale: a header with cash register and warehouse fixed at "0", then
            // the detail rows. No payment-method rows are posted here.
            if (Integer.parseInt(strings[1]) == 5) {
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

                    // Arguments by position from realizarCompraCredito: account, amount, user,
                    // client, database.
                    jsonParam.put("Cuenta", strings[2]);
                    jsonParam.put("Importe", strings[3]);
                    jsonParam.put("Caja", "0");
                    jsonParam.put("Usuario", strings[4]);
                    jsonParam.put("Cliente", strings[5]);
                    jsonParam.put("Almacen", "0");
                    jsonParam.put("Basedatos", strings[6]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    int HttpResult = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);

                        }
                        reader.close();

                        //traer datos del json
                        JSONObject respuesta = new JSONObject(result.toString());

                        JSONArray extractInfo = respuesta.getJSONArray("insertar");
                        opcc = 2;

                        for (int i = 0; i < extractInfo.length(); i++) {
                            JSONObject jsonObject = extractInfo.getJSONObject(i);

                            //aqui leo el json
                            folioVenta = jsonObject.getString("ID");


                        }
                    } else {
                        opcc = 500;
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

                // la venta a credito se registro, ahora se registran los productos
                if (opcc == 2) {
                    
                    carrito = Fragment_Carrito_2.lstCarrito;

                    // Same per-line rule as in mode 1: the first line is checked with previasOk
                    // true, and any failed line keeps the final code at 500.
                    for (int i = 0; i < carrito.size(); i++) {
                        URL url2 = null;
                        HttpURLConnection urlConnection2 = null;
                        boolean previasOk = opcc != 500;
                        opcc = 500;

                        try {
                            url2 = new URL(SET_PRODUCTOS);

                            urlConnection2 = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url2.openConnection());

                            urlConnection2.setDoInput(true);
                            urlConnection2.setDoOutput(true);
                            urlConnection2.setUseCaches(false);
                            urlConnection2.setRequestProperty("Content-Type", "application/json");
                            urlConnection2.setRequestProperty("Accept", "application/json");
                            urlConnection2.connect();

                            String Total = carrito.get(i).getTotal();
                            Total = Total.replace("$", "");

                            String Precio = carrito.get(i).getPrecio();
                            Precio = Precio.replace("$", "").replace(" ", "");
                            Precio = Precio.replace("mxn", "");

                            JSONObject jsonParam2 = new JSONObject();

                            jsonParam2.put("Cuenta", folioVenta);
                            jsonParam2.put("Cantidad", String.valueOf(carrito.get(i).getCantidad()));
                            jsonParam2.put("Producto", String.valueOf(carrito.get(i).getID()));
                            jsonParam2.put("Importe", Total);
                            jsonParam2.put("Descripcion", String.valueOf(carrito.get(i).getTitle()));
                            jsonParam2.put("Precio", Precio);
                            jsonParam2.put("Promocion", "0");
                            jsonParam2.put("basedatos", basedatos);

                            OutputStream os2 = urlConnection2.getOutputStream();
                            BufferedWriter writer2 = new BufferedWriter(
                                    new OutputStreamWriter(os2, "UTF-8"));
                            writer2.write(jsonParam2.toString());
                            writer2.flush();
                            writer2.close();

                            int HttpResult2 = urlConnection2.getResponseCode();

                            StringBuilder result2 = new StringBuilder();

                            if (HttpResult2 == HttpURLConnection.HTTP_OK) {
                                BufferedInputStream inputStream2 = new BufferedInputStream(urlConnection2.getInputStream());
                                BufferedReader reader2 = new BufferedReader(new InputStreamReader(inputStream2));
                                String line2 = null;
                                while ((line2 = reader2.readLine()) != null) {
                                    result2.append(line2);

                                }
                                reader2.close();

                                //traer datos del json
                                JSONObject respuesta2 = new JSONObject(result2.toString());

                                JSONArray extractInfo2 = respuesta2.getJSONArray("insertar");

                                JSONObject jsonObject = extractInfo2.getJSONObject(0);

                                //aqui leo el json
                                mensaje = jsonObject.getString("Mensaje");

                                if (mensaje.equals("OK")) {
                                    opcc = previasOk ? 200 : 500;
                                } else {
                                    opcc = 500;
                                    mDetalles = true;
                                }
                            }

                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            if (urlConnection2 != null) urlConnection2.disconnect();
                        }
                    }
                    return "";
                }
            }

            // Mode 6, client autocomplete: posts the typed text and database name, and on HTTP 200
            // collects IDs and aliases in matching order.
            if (Integer.parseInt(strings[1]) == 6) {
                HttpURLConnection conn = null;
                try {
                    //url y tipo de metodo
                    URL obtenerRespuesta = new URL(cadena);

                    conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(obtenerRespuesta.openConnection());

                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Accept", "application/json");

                    conn.connect();

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("cadena", strings[2]);
                    jsonParam.put("basedatos", strings[3]);

                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    int HttpResult = conn.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        //traer datos del php
                        BufferedInputStream inputStream = new BufferedInputStream(conn.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        //traer datos del json
                        JSONObject ClienteJSon = new JSONObject(result.toString());

                        JSONArray clientes = ClienteJSon.getJSONArray("Clientes");
                        // Each row adds its id and alias in the same step, which keeps the two
                        // lists index-aligned for the item-click lookup.
                        for (int i = 0; i < clientes.length(); i++) {
                            JSONObject jsonObject = clientes.getJSONObject(i);
                            String clie = jsonObject.getString("ID");
                            idsClientes.add(clie);
                            String cliedes = jsonObject.getString("Alias");
                            nombresClientes.add(cliedes);
                        }

                        // The adapter is only built here. It is attached in onPostExecute (case 6),
                        // together with the lists, because views must be touched on the main thread.
                        adaptador4 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, nombresClientes);
                        opcc = 6;
                        return "";
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) conn.disconnect();
                }
                // A failed or non-200 request returns here with opcc still 0, so onPostExecute
                // shows the connection-error toast and the previous suggestions stay in place.
                return "";
            }

            // Reached by unknown modes and by modes 1 and 5 when no header was saved.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String json_strings1) {
            // opcc records which request finished and how. 2 means the stock check passed or a
            // sale header was saved, 3 means the client list loaded, 4 means the credit check
            // replied, 6 means autocomplete results arrived, 200 means every detail line saved
            // with "OK", and 500 means a shortfall or a failed save. Any other value, including
            // the initial 0 left by an exception, falls to the connection-error toast.
            switch (opcc){
                case 2:
                    // The branch follows the spinner's position when the task finishes, not when
                    // it started. The same code 2 therefore leads either to the cash header (mode
                    // 1) or to the credit header (mode 5).
                    if(Integer.parseInt(formaPagoid[formaPago.getSelectedItemPosition()]) == 11){
                        realizarCompra();
                    }else{
                        realizarCompraCredito();
                    }
                    break;
                case 3:
                    // An empty list, including one left by a failed mode 3 request, moves the
                    // spinner back to cash.
                    if (clientesid.isEmpty()){
                        Toast.makeText(getActivity(),"no tiene clientes registrados",Toast.LENGTH_SHORT).show();
                        formaPago.setSelection(0);
                    } else {
                        adaptadorSpinner = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item_datos,clientesDescripcion);
                        clientes.setAdapter(adaptadorSpinner);
                    }
                    break;
                case 4:
                    // Only an exact "OK" continues to the stock check. Any other reply is shown to
                    // the user as it arrived.
                    if (json_strings1.equals("OK")) {
                            hiloconexion = new ObtenerWebService();
                            hiloconexion.execute(GET_EXISTENCIAS, String.valueOf(2));
                    } else {
                        Toast.makeText(getActivity(), json_strings1, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 6:
                    // Ids and names are replaced together from the same task so the item-click
                    // index lookup stays aligned.
                    client_array.clear();
                    client_array.addAll(idsClientes);
                    client_nombres = nombresClientes;
                    client.setAdapter(adaptador4);
                    break;
                case 200:
                    // Reached only when every detail line answered "OK".
                    new Dialogo_VentaDone_2().show(getFragmentManager(), "Dialogo_Ventadone");

                    break;
                case 500:
                    // The add-merchandise dialog opens only when the failure was a shortfall or a
                    // non-"OK" detail reply and the cart holds exactly one line. Otherwise the
                    // returned text is shown.
                    if (mDetalles && carrito.size() == 1) {
                        new DialogAgregarMercancias_2().show(getActivity().getSupportFragmentManager(), "Dialog agregar mercancias");
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), json_strings1, Toast.LENGTH_LONG).show();

                    }
                    break;
                default:
                    Toast.makeText(getActivity().getApplicationContext(), "Ocurrio un error en la conexion con los datos", Toast.LENGTH_SHORT).show();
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

}
