/*
 * Shows kitchen and delivery orders as horizontal cards, lets staff finish a whole order or one
 * person's share, and prints an order ticket over Bluetooth. Init reads the user and database from
 * the activity's intent and calls ObtenerAreas, which builds the area bubbles and starts a
 * refresh. A refresh is a chain of Volley callbacks, each starting the next request:
 * obtenerCocina, iniciarCocina, the deliver and kitchen queries, then validarPedidos, which draws
 * listaPedidos and calls Finalizar. bandActualizar is set when a chain starts and cleared only in
 * Finalizar, so refreshes and finish taps are dropped meanwhile. Finishing an order posts to the
 * server, notifies the waiter and rejoins the chain at iniciarCocina.
 */
package com.selnebex.adminposempresarial.MonitorServicio;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the listener of both adapters it creates. The order callbacks receive positions
 * in the list currently shown, and posicionReal maps them back to indexes of listaPedidos.
 */
public class Fragment_Monitor_Servicio extends Fragment implements AdaptadorMonitorDeliver.DeliversListener, AdaptadorMonitorColor.IDeliverMonitor {

    private RecyclerView recyclerBurbujas, recyclerMonitor;

    ///Ejecucion
    private RequestQueue request;
    /**
     * Milliseconds that the printing thread in Imprimiendo waits before it writes to the socket.
     */
    private final int _splashTime = 1000;
    private Thread splashTread;
    AdaptadorMonitorDeliver adapter;
    private AdaptadorMonitorColor adaptadorPedidos;


    /**
     * deliverMesa and deliverComanda are filled together from one answer in
     * obtenerComandasDelivers, so index i of each describes the same deliver.
     */
    private final ArrayList<String> deliverMesa = new ArrayList<>();
    private final ArrayList<String> deliverComanda = new ArrayList<>();

    private final ArrayList<String> cocinaComanda = new ArrayList<>();
    /**
     * Cards of the current load, deliver cards first and then kitchen cards, each group in server
     * order. Every position-based action reads this list, and it is cleared at the start of each
     * load and after each finish request.
     */
    private final ArrayList<ModeloMonitorColor> listaPedidos = new ArrayList<>();

    /**
     * Area ids parallel to datosDeliver, with "0" for General at index 0, so a bubble's index
     * picks its id. While this list is empty, iniciarCocina requests nothing.
     */
    private final ArrayList<String> idareas = new ArrayList<>();
    private final String[] segundos = new String[2];
    private final int abcposition = 0;
    /**
     * Bubbles shown in recyclerBurbujas. The selected bubble is the one whose color flag is true.
     */
    private ArrayList<ModeloMonitorDeliver> datosDeliver;

    ///Preferencias
    private SharedPreferences preferences;

    //Datos enviados del Login
    private String Usuario;
    private String BaseDatos;

    /**
     * Kitchen id that obtenerCocina gets for the user. It is sent with every comanda in the batch
     * queries, and it stays empty when the answer has no Cocina entries.
     */
    private String cocinaID = "";
    private String cocinaDescripcion = "";

    /**
     * Comanda that cocinaDelivers(int) is requesting. Its getParams reads this field at the moment
     * Volley sends the request.
     */
    private String Comanda;
    private final int deliverID = 0;

    private final int contadorValidacionInsercion1 = 0;
    private final int contadorAuxInsercion1 = 0;
    private final int arregloRecursivo = 0;
    /**
     * comandaRv and renglonRV are fields because the getParams of TerminarComandaDeliverRecursivo
     * reads them when the request is sent, after the method has returned.
     */
    private String comandaRv;
    private String renglonRV;
    private final String deliverSelect = "";
    private final String listComandasChec = "";
    private final String mensaje = "";
    private final ArrayList<String> fechasValores = new ArrayList<>();
    /**
     * Used while sorting is on: entry i is the listaPedidos index of the card shown at position i.
     */
    private final ArrayList<String> posicionesValores = new ArrayList<>();
    private final ArrayList<ModeloMonitorColor> listaPedidosFiltrado = new ArrayList<>();
    /**
     * Recorded when the list is drawn, not when the checkbox changes. Later taps are therefore
     * translated against the list they came from.
     */
    private boolean ordenFiltrado = false;
    /**
     * cargabandera records that Cargar already ran for the current chain. bandActualizar marks a
     * running load or finish chain. Finalizar resets both.
     */
    boolean cargabandera = false, bandActualizar =false;
    private ProgressDialog progress;


    private CheckBox cambiarOrden;
    private FloatingActionButton refrescar;
    /**
     * Rows of the last whole-order finish, one per renglon. TerminarComandaDeliverRecursivo reads
     * its entries by index.
     */
    private ArrayList<ModeloTerminarPedido> listaTerminar = new ArrayList<>();
    private ArrayList<ModeloTerminarPedidoPersona> modeloTerminarPedidoPersonas;
    private ArrayList<String> numberPersonaAuxiliar;
    private ArrayList<String> general = new ArrayList<>();
    private ArrayAdapter<String> adapterspinner;


    private EditText txt_Tiempo;
    /**
     * contadorValidacionInsercion is how many deliver comandas cocinaDelivers(int) must fetch, and
     * contadorAuxInsercion is the next index to fetch.
     */
    private int contadorValidacionInsercion = 0;
    private int contadorAuxInsercion = 0;
    private int contadorRecursivo = 0;
    /**
     * Index of the highlighted bubble. ObtenerAreas resets it to 0 together with the General
     * selection.
     */
    private int lastposition = 0;

    /**
     * Selected area id as text. "0" (General) selects the deliver-plus-kitchen load, and any other
     * id selects the kitchen load filtered by that area.
     */
    private String spinGetPstn = "0";

    private boolean banderaimprimir = false;
    private String auxiliarReparto;

    public Fragment_Monitor_Servicio() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // getActivity() is non-null while the view is being created, and Init relies on that for
        // preferences, the request queue and the intent extras.
        View view = inflater.inflate(R.layout.activity_reparto_pendientes, container, false);
        Init(view);
        return view;
    }

    public void CargarDialog() {
        progress = ProgressDialog.show(getActivity(), "Cargando pedidos", "Espera por favor...", true);
    }

    /**
     * Wires the views and starts the first load. The sort checkbox starts unchecked every time the
     * view is built. Its listener only stores the choice under boleanoOrdenReparto, while the
     * sorting itself reads the checkbox in validarPedidos.
     */
    public void Init(View view) {
        recyclerBurbujas = view.findViewById(R.id.recyclerBurbujas);
        recyclerMonitor = view.findViewById(R.id.recyclerMonitor);
        cambiarOrden = view.findViewById(R.id.cambiarOrden);
        refrescar = view.findViewById(R.id.refrescar);
        preferences = getActivity().getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        cambiarOrden.setChecked(false);
        cambiarOrden.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("boleanoOrdenReparto", isChecked);
                editor.commit();
            }
        });

        MonitorServicio.SelectFragment(1);
        Toast.makeText(getContext(), "Obteniendo datos", Toast.LENGTH_LONG).show();
        // If the intent has no extras, getExtras() returns null and the exception lands in the
        // catch, where it is only logged. ObtenerAreas is then not reached and no load starts.
        try {

            request = Volley.newRequestQueue(getActivity());
            recyclerBurbujas.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            recyclerMonitor.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));

            Usuario = getActivity().getIntent().getExtras().getString("usuario");
            BaseDatos = getActivity().getIntent().getExtras().getString("basedatos");
            datosDeliver = new ArrayList<>();

            ObtenerAreas();
        } catch (Exception e) {
            Log.e("Error: ", "" + e);
        }

        // The refresh button restarts from the area list. That rebuilds the bubbles and resets the
        // selection to General before the orders reload.
        refrescar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObtenerAreas();
            }
        });

    }

    /**
     * Builds the ticket from the card at position, which must already be an index of listaPedidos.
     * The text is composed on the calling thread, so the worker thread never reads listaPedidos.
     * Each "Persona:" heading is followed by getPedido(i), which keeps numberPersona and the
     * per-person text blocks on the same index.
     */
    private void Crear_Ticket_Comanda(final int position) {
        String textoImprimir = "\n\n\n";
        textoImprimir = textoImprimir + "Fecha:" + listaPedidos.get(position).getFecha()+ "  Hora:" + listaPedidos.get(position).getHora()+ "\n";
        textoImprimir = textoImprimir + "Mesero: " + listaPedidos.get(position).getPersona()+ "\n";
        textoImprimir = textoImprimir + "Mesa: " + listaPedidos.get(position).getReparto() + "\n";
        for (int i = 0; i < listaPedidos.get(position).getNumberPersona().size(); i++){
            textoImprimir = textoImprimir + "Persona: " + listaPedidos.get(position).getNumberPersona().get(i) + "\n";
            textoImprimir = textoImprimir + listaPedidos.get(position).getPedido(i)+ "\n";
        }
        textoImprimir = textoImprimir +  "\n\n\n";
        // The Runnable can only capture effectively final locals, and textoImprimir is reassigned,
        // so a final copy is taken.
        String textoAux = textoImprimir;
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket mBluetoothSocket = null;
                try {
                    // getActivity() returns null once the fragment is detached. That failure, an
                    // invalid "mac" value in getRemoteDevice and a printer that does not connect
                    // end in the catch below, which closes the socket and tells the user while
                    // the screen is still there.
                    SharedPreferences prefs = getActivity().getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
                    // The printer address is read from the shared preferences key mac. When the
                    // key is absent, a fixed fallback address is used.
                    String Mac = prefs.getString("mac", "12:34:56:78:91:10");

                    // Gives this new thread a Looper of its own. Android calls that create a
                    // Handler off the main thread require one.
                    Looper.prepare();
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // If there is no adapter or Bluetooth is off, the thread ends without printing
                    // and without telling the user.
                    if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                        BluetoothDevice mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(Mac); //Address

                        if (mBluetoothDevice != null) {
                            // The UUID is the standard Serial Port Profile id, used for RFCOMM
                            // serial connections such as this printer link.
                            mBluetoothSocket =
                                    mBluetoothDevice.createRfcommSocketToServiceRecord(
                                            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));

                            if (mBluetoothSocket != null) {
                                // connect blocks this worker until the link is up, or throws into
                                // the catch above.
                                mBluetoothSocket.connect();

                                Thread.sleep(1000);

                                // Imprimiendo starts yet another thread and returns at once. This
                                // thread then ends, and the printing thread owns the socket and
                                // closes it.
                                Imprimiendo(mBluetoothSocket, textoAux);
                            }
                        }
                    }
                } catch (Exception e) {
                    Herramientas.falloImpresion(getActivity(), mBluetoothSocket);
                }
            }
        }).start();
    }


    /**
     * Writes the message to an already connected socket on a new thread, then closes the stream
     * and the socket. Counting from connect: the 1000 ms sleep in Crear_Ticket_Comanda, the 1000
     * ms wait here and the 1500 ms pause after writing keep the socket open for roughly 3.5 s.
     */
    public void Imprimiendo(final BluetoothSocket bluetoothSocket, final String mensaje) {
        splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized (this) {
                        // wait requires the monitor of the object waited on, hence the
                        // synchronized block on the thread itself. It returns after _splashTime
                        // unless the thread is interrupted or notified first.
                        wait(_splashTime);
                        banderaimprimir = false;
                    }
                    try {
                        OutputStream ops = bluetoothSocket.getOutputStream();

                        // getBytes uses the platform default charset, which is UTF-8 on Android,
                        // so accented characters go out as multi-byte sequences.
                        ops.write(mensaje.getBytes());
                        Thread.sleep(1500);

                        // Flush and close come only after the 1500 ms pause. A failure in any of
                        // these steps goes to falloImpresion with the socket.
                        ops.flush();
                        ops.close();

                        if (bluetoothSocket != null) {
                            //Don't forget to close socket!
                            bluetoothSocket.close();
                        }
                        banderaimprimir = false;
                    } catch (Exception ex) {
                        banderaimprimir = false;
                        Herramientas.falloImpresion(getActivity(), bluetoothSocket);
                    }
                } catch (InterruptedException e) {
                    banderaimprimir = false;
                    try {
                        OutputStream ops = bluetoothSocket.getOutputStream();

                        ops.write(mensaje.getBytes());
                        Thread.sleep(1500);

                        ops.flush();
                        ops.close();

                        if (bluetoothSocket != null) {
                            //Don't forget to close socket!
                            bluetoothSocket.close();
                        }
                        banderaimprimir = false;
                    } catch (Exception ex) {
                        banderaimprimir = false;
                    }

                } catch (Throwable e) {
                    banderaimprimir = false;
                    try {
                        OutputStream ops = bluetoothSocket.getOutputStream();

                        ops.write(mensaje.getBytes());
                        Thread.sleep(1500);

                        ops.flush();
                        ops.close();

                        if (bluetoothSocket != null) {
                            //Don't forget to close socket!
                            bluetoothSocket.close();
                        }
                        banderaimprimir = false;
                    } catch (Exception ex) {
                        banderaimprimir = false;
                    }
                }
            }
        };
        splashTread.start();
    }

    /**
     * Finishes every line of a card. bandActualizar is set before the request, so no refresh can
     * clear listaPedidos while the answer still needs the card at this position.
     */
    @Override
    public void ClickDeliverMonitor(int position) {
        if(!bandActualizar) {
            bandActualizar =true;
            position = posicionReal(position);
            TerminarComandaDeliver(listaPedidos.get(position).getRenglon(), listaPedidos.get(position).getComanda(), position);
        }
    }

    /**
     * possitionPerson indexes the card's numberPersona list. The chosen person number is then sent
     * together with every renglon of the card.
     */
    @Override
    public void terminarPedidoPersona(int position, int possitionPerson) {
        if (!bandActualizar) {
            bandActualizar = true;
            position = posicionReal(position);
            numberPersonaAuxiliar = listaPedidos.get(position).getNumberPersona();
            webServiceTerminarPedidoPersona(listaPedidos.get(position).getComanda(), listaPedidos.get(position).getRenglon(), numberPersonaAuxiliar.get(possitionPerson),position);
        }
    }

    /**
     * Printing does not check bandActualizar. The shown position is translated to a listaPedidos
     * index the same way as for the finish actions.
     */
    @Override
    public void imprimircomanda(int position) {
        Crear_Ticket_Comanda(posicionReal(position));
    }

    /**
     * Turns a position of the shown list into its index in listaPedidos: the sorted list holds
     * them in posicionesValores.
     */
    private int posicionReal(int position) {
        return ordenFiltrado ? Integer.parseInt(posicionesValores.get(position)) : position;
    }


    /**
     * Sends one item per renglon of the card, each tagged with the comanda and the person, as a
     * JSON array in the form field terminar. After a valid answer it notifies the waiter, and that
     * notification chain ends in iniciarCocina, which reloads the orders.
     */
    public void webServiceTerminarPedidoPersona(String comanda, ArrayList<String> renglones, String person, int position) {
        if (!cargabandera) {
            Cargar();
            cargabandera = true;
        }
        // The cards go until the reload: the answer empties listaPedidos, which they show.
        recyclerMonitor.setAdapter(null);
        modeloTerminarPedidoPersonas = new ArrayList<>();
        for (int i = 0; i < renglones.size(); i++) {
            modeloTerminarPedidoPersonas.add(new ModeloTerminarPedidoPersona(comanda, renglones.get(i), person));
        }
        String arreglo = new Gson().toJson(modeloTerminarPedidoPersonas);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidorpos.example/wbsEmpresarial/EliminarPedidoPersona.php",
                response -> {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString throws when Mensaje is missing. The flow then goes to the
                        // catch, which reloads without notifying anyone.
                        jsonObject.getString("Mensaje");
                        if (listaPedidos.get(position).isDeliver()) {
                            ObtenerMeseros(listaPedidos.get(position).getComanda(), listaPedidos.get(position).getPersona());
                        } else {
                            // Kitchen cards store their reparto as " / Area - Mesa", and the text
                            // after the first hyphen, trimmed, is the table. Example: " / Barra -
                            // 5" splits into " / Barra " and " 5", which gives "5". Deliver cards
                            // pass their label, Mesa plus Mesero, instead.
                            auxiliarReparto =listaPedidos.get(position).getReparto().split("-")[1].trim();
                            ObtenerMeseros(listaPedidos.get(position).getComanda(), auxiliarReparto);
                        }
                        // The list is cleared only after the card's data has been read. The reload
                        // started by the notification chain fills it again.
                        listaPedidos.clear();
                    } catch (Exception e) {
                        listaPedidos.clear();
                        iniciarCocina();
                        e.printStackTrace();
                    }
                }, error -> {
               // A network error skips the notification and goes straight to the reload.
               listaPedidos.clear();
            iniciarCocina();
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("terminar", arreglo);
                return map;
            }
        };
        request.add(stringRequest);
    }

    /**
     * Moves the highlight from lastposition to the tapped bubble and reloads for that area. A new
     * adapter is built so the whole strip redraws. Taps during a running chain are ignored, so the
     * highlight and spinGetPstn never change in the middle of a load.
     */
    @Override
    public void clickDeliversMonitor(int position) {
        if (!bandActualizar) {
            datosDeliver.get(lastposition).setColor(false);
            datosDeliver.get(position).setColor(true);
            adapter = new AdaptadorMonitorDeliver(datosDeliver, getActivity(), this);
            recyclerBurbujas.setAdapter(adapter);
            lastposition = position;
            // idareas runs parallel to datosDeliver, so the bubble index picks the area id, with
            // "0" at index 0 for General.
            spinGetPstn = idareas.get(position);
            refrescarPedidos();
        }
    }

    /**
     * Starts a full load: it empties the cards, marks the chain as running and asks for the user's
     * kitchen. Calls made while a chain is running are dropped, not queued.
     */
    public void refrescarPedidos() {
        if (!bandActualizar) {
            recyclerMonitor.setAdapter(null);
            listaPedidos.clear();
            bandActualizar =true;
            obtenerCocina();
        }

    }

    /**
     * Only calls MonitorServicio.SelectFragment(1). The cargabandera checks around its calls keep
     * each chain from calling it more than once.
     */
    public void Cargar() {
        MonitorServicio.SelectFragment(1);
    }

    /**
     * End point of every load chain. It hides the shared progress bar, shows a toast and clears
     * both flags so taps and refreshes work again. The success toast needs
     * MonitorServicio.numFragment to be 0 and at least one card; every other case shows the
     * no-orders toast.
     */
    public void Finalizar() {
        try {
            MonitorServicio.progressBar.setVisibility(View.INVISIBLE);
            if(MonitorServicio.numFragment ==0 && listaPedidos.size()> 0) {
                Toast.makeText(getContext(), "Datos Cargados con Exito", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(getContext(), "Sin Comandas Existentes", Toast.LENGTH_SHORT).show();
            }
            cargabandera = false;
            bandActualizar =false;
            MonitorServicio.SelectFragment(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /////Consultas de peticiones

    /////BEGIN PEDIDOS DE TODOS LOS SERVICIOS

    private void TerminarComandaDeliver(ArrayList<String> renglons, String comanda, final int position) {
        if (!cargabandera) {
            Cargar();
            cargabandera = true;
        }
        recyclerMonitor.setAdapter(null);
        listaTerminar = new ArrayList<>();
        for (String value : renglons) {
            listaTerminar.add(new ModeloTerminarPedido(comanda, value));
        }
        String arreglo = new Gson().toJson(listaTerminar);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidorpos.example/wbsEmpresarial/TerminarPedidoVoleyJson.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        jsonObject.getString("Mensaje");
                        // position is still valid here because bandActualizar has blocked
                        // refreshes since the tap. The card type decides who is notified: a
                        // deliver card sends its label, a kitchen card the table taken from its
                        // reparto.
                        if (listaPedidos.get(position).isDeliver()) {
                            ObtenerMeseros(listaPedidos.get(position).getComanda(), listaPedidos.get(position).getPersona());
                        } else {

                            auxiliarReparto =listaPedidos.get(position).getReparto().split("-")[1].trim();
                            ObtenerMeseros(listaPedidos.get(position).getComanda(), auxiliarReparto);
                        }
                        listaPedidos.clear();
                    } catch (Exception e) {
                        listaPedidos.clear();
                        iniciarCocina();
                        e.printStackTrace();
                    }
                }, error -> {
            listaPedidos.clear();
            iniciarCocina();
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("terminar", arreglo);
                return map;
            }
        };
        request.add(stringRequest);
    }


    /**
     * Looks up the waiter token for the comanda and sends the notification. A failed lookup sends
     * no notification and reloads the orders directly.
     */
    private void ObtenerMeseros(String Comanda, String Persona) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidorpos.example//wbsEmpresarial/ObtenerTokensMeserosVoley.php",
                response -> {
                    try {
                        String auxToken = "";
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Monitor");
                        // If several tokens come back, the last one wins. With an empty array,
                        // auxToken keeps its initial value and the notification is still sent with
                        // it.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjet2 = jsonArray.getJSONObject(i);
                            auxToken = jsonObjet2.getString("token");
                        }
                        EnviarNotifiacion(auxToken, Persona);
                    } catch (Exception e) {
                        iniciarCocina();
                        e.printStackTrace();
                    }
                }, error -> {
            iniciarCocina();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("comanda", Comanda);
                return map;
            }
        };
        request.add(stringRequest);
    }

    /**
     * Posts the token and the table or deliver label. Success and failure both continue with
     * iniciarCocina, so a failed notification never stops the reload.
     */
    private void EnviarNotifiacion(String Token, String Persona) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidorpos.example//wbsEmpresarial/NotificacionMeserosVoley.php",
                response -> iniciarCocina(), error -> {
            iniciarCocina();
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("Token", Token);
                map.put("mesa", Persona);
                return map;
            }
        };
        request.add(stringRequest);
    }

    /**
     * First step of a load: asks which kitchen the user belongs to. The last entry of Cocina sets
     * cocinaID and cocinaDescripcion. A malformed answer leaves both empty but the chain still
     * goes on, while a network error ends the chain through Finalizar.
     */
    public void obtenerCocina() {
        try {
            if (!cargabandera) {
                Cargar();
                cargabandera = true;
            }
            cocinaID = "";
            cocinaDescripcion = "";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidorpos.example/wbsEmpresarial/ObtenerCocinaUsuarioVoley.php",
                    response -> {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("Cocina");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjet2 = jsonArray.getJSONObject(i);
                                cocinaID = jsonObjet2.getString("Mensaje");
                                cocinaDescripcion = jsonObjet2.getString("Descripcion");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        recyclerMonitor.setAdapter(null);
                        iniciarCocina();
                    }, error -> {
                Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_SHORT).show();
                Log.d("Error.Response", String.valueOf(error));
                System.out.println("Error.Response, " + error);
                Finalizar();
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    map.put("usuario", Usuario);
                    return map;
                }
            };
            request.add(stringRequest);
        } catch (Exception exception) {
        }
    }

    /**
     * Picks the load from the selected area. "0" loads the delivers and then all kitchen comandas,
     * and any other id loads only that area's kitchen comandas. Finish and notification chains
     * rejoin here and reuse the cocinaID of the last obtenerCocina. With no area ids loaded,
     * nothing is requested.
     */
    public void iniciarCocina() {
        if (!idareas.isEmpty()) {
            listaPedidos.clear();
            // Area ids must be numeric text, because parseInt throws NumberFormatException on
            // anything else.
            if (Integer.parseInt(spinGetPstn) == 0) {
                obtenerComandasDelivers();
            }else{
                obtenerComandasCocinaFiltrada();
            }
        }
    }

    /**
     * Lists the open deliver comandas into deliverMesa and deliverComanda. A malformed answer or a
     * network error skips the delivers and goes on to the kitchen comandas, so the chain continues
     * without deliver cards.
     */
    public void obtenerComandasDelivers() {
        try {
            deliverMesa.clear();
            deliverComanda.clear();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidorpos.example/wbsEmpresarial/MonitorComandaDeliversVoleyJunto.php",
                    response -> {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("Mesas");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjet2 = jsonArray.getJSONObject(i);
                                deliverMesa.add(jsonObjet2.getString("Mesa"));
                                deliverComanda.add(jsonObjet2.getString("Comanda"));
                            }
                            cocinaDelivers();
                        } catch (JSONException e) {
                            obtenerComandasCocina();
                            e.printStackTrace();
                        }
                    }, error -> {
                obtenerComandasCocina();
                Log.d("Error.Response", String.valueOf(error));
                System.out.println("Error.Response, " + error);
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    map.put("basedatos", BaseDatos);
                    return map;
                }
            };
            request.add(stringRequest);


        } catch (Exception exception) {
        }
    }

    private ArrayList<ModeloMonitorJson> generaljson = new ArrayList<>();

    /**
     * Fetches the lines of all deliver comandas in one request, each sent with cocinaID, and turns
     * each returned group into one deliver card appended to listaPedidos. After success, a parse
     * failure or a network error alike, it continues with obtenerComandasCocina, so kitchen cards
     * come after deliver cards.
     */
    public void cocinaDelivers() {
        listaPedidos.clear();
        // With no deliver comandas it goes straight on to the kitchen orders.
        if (deliverComanda.isEmpty()) {
            obtenerComandasCocina();
        } else {

            generaljson = new ArrayList<>();
            for (int i = 0; i < deliverComanda.size(); i++) {
                generaljson.add(new ModeloMonitorJson(deliverComanda.get(i), cocinaID));
            }
            String arreglo = new Gson().toJson(generaljson);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidorpos.example/wbsEmpresarial/MonitorCocinaDeliverVoleyJson.php",
                    response -> {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Monitor is an array of arrays. Each inner array holds the lines of
                            // one comanda, grouped by person in the order received.
                            JSONArray jsonArray = jsonObject.getJSONArray("Monitor");
                            JSONArray jsonArray2;
                            String Reparto = "", Mesero = "", Comanda = "";
                            String Mesa = "", fecha = "", hora = "";
                            int personaEntero = 0;
                            // postionColor is a running character offset into the card's text. It
                            // starts at 11 for each card, grows with every piece appended to
                            // textColor, and feeds the spans stored in colorPos (observations) and
                            // canelado (cancelled lines).
                            int postionColor = 11, colorCancelado = 0;
                            String textColor = "";

                            ArrayList<String> numerosPersona = new ArrayList<>();
                            ArrayList<String> pedidos = new ArrayList<>();
                            ArrayList<String> renglones = new ArrayList<>();
                            ArrayList<PosicionColor> colorPos = new ArrayList<>();
                            ArrayList<PosicionColor> canelado = new ArrayList<>();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonArray2 = jsonArray.getJSONArray(i);
                                postionColor = 11;
                                personaEntero = -1;
                                textColor = "";
                                Comanda = "";
                                Mesa = "";
                                Mesero = "";
                                for (int o = 0; o < jsonArray2.length(); o++) {
                                    JSONObject jsonObject1 = jsonArray2.getJSONObject(o);
                                    // A change of Persona closes the previous person's block. The
                                    // initial personaEntero of -1 matches no person, so the first
                                    // line always records its number.
                                    if (personaEntero != jsonObject1.getInt("Persona")) {

                                        // Closing a block stores the previous person's text and
                                        // adds 12 to the offset. Offsets do not restart per
                                        // person: each block continues from where the previous one
                                        // ended.
                                        if (!textColor.isEmpty()) {
                                            pedidos.add(textColor);
                                            postionColor = postionColor + 12;
                                            textColor = "";
                                        }

                                        personaEntero = jsonObject1.getInt("Persona");
                                        numerosPersona.add(jsonObject1.getString("Persona"));
                                    }
                                    String observacioness = "";
                                    observacioness = jsonObject1.getString("Observaciones").trim();
                                    ////funciona
                                    switch (jsonObject1.getInt("Cancelado")) {
                                        default:
                                            // The quantity is cut to an int before printing, so
                                            // 2.5 shows as 2. Example: Cantidad 2.0, Descripcion
                                            // Taco, no observation, not cancelled, starting at
                                            // offset 11. "2 " brings the offset to 13, "Taco " to
                                            // 18 and the newline to 19, and the text is "2 Taco
                                            // \n".
                                            postionColor = postionColor + (((int) jsonObject1.getDouble("Cantidad") + " ").length());
                                            textColor = textColor + (int) jsonObject1.getDouble("Cantidad") + " ";
                                            break;
                                        case 1:
                                            // For a cancelled line, colorCancelado remembers where
                                            // its quantity starts. That is the start of the
                                            // cancelled span.
                                            colorCancelado = postionColor;
                                            postionColor = postionColor + (((int) jsonObject1.getDouble("Cantidad") + " ").length());
                                            textColor = textColor + (int) jsonObject1.getDouble("Cantidad") + " ";
                                            break;
                                    }
                                    if (observacioness.isEmpty()) {
                                        postionColor = postionColor + ((jsonObject1.getString("Descripcion") + " ").length());
                                        textColor = textColor + jsonObject1.getString("Descripcion") + " ";

                                    } else {
                                        // With an observation, the stored span covers " (obs) ".
                                        // Example at offset 11 with Taco and the observation sin
                                        // sal: the quantity brings the offset to 13 and
                                        // Descripcion to 17. The span runs from 17 to 28, the 11
                                        // characters of " (sin sal) ", and the offset ends at 28
                                        // before the newline.
                                        postionColor = postionColor + (jsonObject1.getString("Descripcion").length());
                                        String parentesis = " (" + jsonObject1.getString("Observaciones").trim() + ") ";
                                        colorPos.add(new PosicionColor(postionColor, postionColor + parentesis.length()));
                                        postionColor = postionColor + (parentesis.length());

                                        textColor = textColor + jsonObject1.getString("Descripcion") + " " + "(";
                                        textColor = textColor + jsonObject1.getString("Observaciones") + ") ";
                                    }

                                    // The date string is split at spaces. Part 0 is kept as the
                                    // date, and part 1, cut at its first dot, as the time, which
                                    // drops any fraction of a second.
                                    String[] fechaHora = jsonObject1.getJSONObject("Fecha").getString("date").split(" ");
                                    String[] hora1 = fechaHora[1].split("\\.");

                                    switch (jsonObject1.getInt("Cancelado")) {
                                        default:
                                            textColor = textColor + "\n";
                                            postionColor = postionColor + 1;
                                            break;
                                        case 1:
                                            // "(Cancelado)\n" is 12 characters, which is why the
                                            // offset grows by 12. The cancelled span runs from the
                                            // quantity's start to past the marker. Example:
                                            // quantity 1 of Agua at offset 11 gives the span 11 to
                                            // 30.
                                            textColor = textColor + "(Cancelado)\n";
                                            canelado.add(new PosicionColor(colorCancelado, postionColor+ 12));
                                            postionColor = (postionColor + 12);
                                            break;
                                    }

                                    // The card keeps the date, time, comanda, table, reparto and
                                    // waiter of the group's last line.
                                    fecha = fechaHora[0];
                                    hora = hora1[0];

                                    renglones.add(jsonObject1.getString("Renglon"));
                                    Comanda = jsonObject1.getString("Comanda");
                                    Mesa = jsonObject1.getString("Mesa");
                                    Reparto = jsonObject1.getString("Reparto");
                                    Mesero = jsonObject1.getString("Mesero");

                                }
                                if (!textColor.isEmpty()) {
                                    pedidos.add(textColor);
                                }
                                // Deliver cards are labelled "Mesa, Mesero" and carry isDeliver
                                // true and concurrency 0. That label is what finishing a deliver
                                // card sends as the notification's mesa.
                                listaPedidos.add(new ModeloMonitorColor(Mesa + ", " + Mesero, "", fecha, hora, Comanda, pedidos, numerosPersona, renglones, true, 0, colorPos, canelado));
                                // New lists are made for the next card instead of clearing these,
                                // so the lists handed to this card are not changed afterwards.
                                numerosPersona = new ArrayList<>();
                                pedidos = new ArrayList<>();
                                renglones = new ArrayList<>();
                                colorPos = new ArrayList<>();
                                canelado = new ArrayList<>();
                            }
                            obtenerComandasCocina();
                        } catch (JSONException e) {
                            obtenerComandasCocina();
                            e.printStackTrace();
                        }
                    }, error -> {
                obtenerComandasCocina();
                Log.d("Error.Response", String.valueOf(error));
                System.out.println("Error.Response, " + error);
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    map.put("Monitor", arreglo);
                    return map;
                }
            };
            request.add(stringRequest);
        }
    }
    /**
     * Lists the database's kitchen comandas and sends them, each with cocinaID, to
     * obtenerPedidosCocina in one batch. On a bad answer or an error it draws whatever
     * listaPedidos holds, which may be only the deliver cards.
     */
    public void obtenerComandasCocina() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidorpos.example/wbsEmpresarial/MonitorComandaCocina.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Monitor");
                        generaljson = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObjet2 = jsonArray.getJSONObject(i);
                            generaljson.add(new ModeloMonitorJson(jsonObjet2.getString("Comanda"), cocinaID));

                        }

                        String arreglo = new Gson().toJson(generaljson);
                        obtenerPedidosCocina(arreglo);

                    } catch (Exception e) {
                        validarPedidos();
                        e.printStackTrace();
                    }
                }, error -> {
               validarPedidos();
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("basedatos", BaseDatos);
                return map;
            }
        };
        request.add(stringRequest);
    }

    /**
     * Same as obtenerComandasCocina, but limited to the selected area by sending spinGetPstn as
     * area. The General choice never reaches here, so this load has no deliver cards.
     */
    public void obtenerComandasCocinaFiltrada() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidorpos.example/wbsEmpresarial/MonitorComandaCocinaAreas.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Monitor");
                        generaljson = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObjet2 = jsonArray.getJSONObject(i);
                            generaljson.add(new ModeloMonitorJson(jsonObjet2.getString("Comanda"), cocinaID));

                        }

                        String arreglo = new Gson().toJson(generaljson);
                        obtenerPedidosCocina(arreglo);

                    } catch (Exception e) {
                        validarPedidos();
                        e.printStackTrace();
                    }
                }, error -> {
            validarPedidos();
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("basedatos", BaseDatos);
                map.put("area", spinGetPstn);
                return map;
            }
        };
        request.add(stringRequest);
    }

    /**
     * Turns each group of the answer into a kitchen card appended after any deliver cards, using
     * the same text and offset rules as cocinaDelivers(). The card's label is the Usuario of its
     * lines, and its reparto is " / Area - Mesa", which the finish actions split to find the
     * table.
     */
    public void obtenerPedidosCocina(String arreglo) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidorpos.example/wbsEmpresarial/MonitorCocinaRepartoJson2.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Monitor");
                        JSONArray jsonArray2;
                        String Area= "", Persona = "", Comanda = "";
                        String Mesa = "", fecha = "", hora = "";
                        int personaEntero = 0;
                        int postionColor = 11, colorCancelado = 0;
                        String textColor = "";


                        ArrayList<String> numerosPersona = new ArrayList<>();
                        ArrayList<String> pedidos = new ArrayList<>();
                        ArrayList<String> renglones = new ArrayList<>();
                        ArrayList<PosicionColor> colorPos = new ArrayList<>();
                        ArrayList<PosicionColor> canelado = new ArrayList<>();
                        int prime_pedido = 0;
                        int concurrencia = 0;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonArray2 = jsonArray.getJSONArray(i);
                            postionColor = 11;
                            personaEntero = -1;
                            concurrencia = 0;
                            textColor = "";
                            for (int o = 0; o < jsonArray2.length(); o++) {

                                JSONObject jsonObject1 = jsonArray2.getJSONObject(o);

                                if (personaEntero != jsonObject1.getInt("Persona")) {
                                    if (!textColor.isEmpty()) {
                                        pedidos.add(textColor);
                                        postionColor = postionColor + 12;
                                        textColor = "";
                                    }
                                    personaEntero = jsonObject1.getInt("Persona");
                                    numerosPersona.add(jsonObject1.getString("Persona"));
                                }

                                String observ = "";
                                observ = jsonObject1.getString("Observaciones").trim();
                                switch (jsonObject1.getInt("Cancelado")) {
                                    default:
                                        postionColor = postionColor + (((int) jsonObject1.getDouble("Cantidad") + " ").length());
                                        textColor = textColor + (int) jsonObject1.getDouble("Cantidad") + " ";
                                        break;
                                    case 1:
                                        colorCancelado = postionColor;
                                        postionColor = postionColor + (((int) jsonObject1.getDouble("Cantidad") + " ").length());
                                        textColor = textColor + (int) jsonObject1.getDouble("Cantidad") + " ";
                                        break;
                                }
                                if (observ.isEmpty()) {
                                    postionColor = postionColor + ((jsonObject1.getString("Descripcion") + " ").length());
                                    textColor = textColor + jsonObject1.getString("Descripcion") + " ";
                                } else {
                                    postionColor = postionColor + (jsonObject1.getString("Descripcion").length());
                                    String parentesis = " (" + jsonObject1.getString("Observaciones").trim() + ") ";
                                    colorPos.add(new PosicionColor(postionColor, postionColor + parentesis.length()));
                                    postionColor = postionColor + (parentesis.length());
                                    textColor = textColor + jsonObject1.getString("Descripcion")  +" (";
                                    textColor = textColor + jsonObject1.getString("Observaciones")+ ") ";
                                }


                                switch (jsonObject1.getInt("Cancelado")) {
                                    default:
                                        textColor = textColor + "\n";
                                        postionColor = postionColor + 1;
                                        break;
                                    case 1:
                                        textColor = textColor + "(Cancelado)\n";
                                        canelado.add(new PosicionColor(colorCancelado, postionColor+ 12));
                                        postionColor = (postionColor + 12);
                                        break;
                                }
                                String[] fechaHora = jsonObject1.getJSONObject("Fecha").getString("date").split(" ");
                                String[] hora1 = fechaHora[1].split("\\.");

                                fecha = fechaHora[0];
                                hora = hora1[0];

                                renglones.add(jsonObject1.getString("Renglon"));
                                Mesa = jsonObject1.getString("Mesa");
                                Area= jsonObject1.getString("Area");
                                Persona = jsonObject1.getString("Usuario");
                                Comanda = jsonObject1.getString("Comanda");
                                // concurrencia and prime_pedido are overwritten by every line, so
                                // each card gets the values of its last line.
                                concurrencia = jsonObject1.getInt("Concurrencia");
                                prime_pedido = jsonObject1.getInt("PrimerPedido");

                            }
                            if (!textColor.isEmpty()) {
                                pedidos.add(textColor);
                            }
                            listaPedidos.add(new ModeloMonitorColor(Persona, " / "+Area+" - " +Mesa , fecha, hora, Comanda, pedidos, numerosPersona, renglones, false, concurrencia, colorPos, canelado, prime_pedido));
                            numerosPersona = new ArrayList<>();
                            pedidos = new ArrayList<>();
                            renglones = new ArrayList<>();
                            colorPos = new ArrayList<>();
                            canelado = new ArrayList<>();
                        }
                        validarPedidos();

                    } catch (JSONException e) {
                        cocinaComanda.clear();
                        validarPedidos();
                        e.printStackTrace();
                    }
                }, error -> {
            // On error the cards gathered so far, deliver cards included, are still drawn by
            // validarPedidos.
            cocinaComanda.clear();
            validarPedidos();
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + error);
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("Monitor", arreglo);
                return map;
            }
        };
        // Timeout of 20000 ms with at most one retry. Volley grows the retry's timeout by the
        // backoff multiplier of 1.0, which doubles it.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
        request.add(stringRequest);
    }




    /**
     * Draws the result and ends the chain with Finalizar in every branch. With the checkbox on, it
     * shows a copy sorted by date and time and records in posicionesValores where each shown card
     * sits in listaPedidos. With it off, listaPedidos is shown directly.
     */
    public void validarPedidos() {

        ordenFiltrado = cambiarOrden.isChecked();
        if (cambiarOrden.isChecked()) {
            listaPedidosFiltrado.clear();
            fechasValores.clear();
            posicionesValores.clear();
            int auxTamano, auxPosicionUno, auxPosicionDos;
            long auxUno, auxDos;
            for (int i = 0; i < listaPedidos.size(); i++) {
                // The sort key is the date without hyphens followed by the time without colons,
                // compared as a long. parseLong throws if any other character remains.
                String fechaopeda = listaPedidos.get(i).getFecha().replace("-","");
                String horaopeda = listaPedidos.get(i).getHora().replace(":","");

                fechasValores.add(fechaopeda+horaopeda);
                posicionesValores.add(i + "");
            }
            auxTamano = fechasValores.size();
            // Ordena por fecha y hora; al intercambiar se reinicia el recorrido
            for (int i = 0; i < fechasValores.size(); i++) {
                if (i + 1 < auxTamano) {
                    auxUno = Long.parseLong(fechasValores.get(i).trim());
                    auxDos = Long.parseLong(fechasValores.get(i + 1).trim());

                    // Only strictly greater keys swap, so cards with equal times keep their server
                    // order. Example: keys 30, 10, 20 at positions 0, 1, 2 become 10, 30, 20 and
                    // then 10, 20, 30, leaving the positions as 1, 2, 0.
                    if (auxUno > auxDos) {
                        fechasValores.set(i, auxDos + "");
                        fechasValores.set(i + 1, auxUno + "");

                        auxPosicionUno = Integer.parseInt(posicionesValores.get(i));
                        auxPosicionDos = Integer.parseInt(posicionesValores.get(i + 1));
                        posicionesValores.set(i, auxPosicionDos + "");
                        posicionesValores.set(i + 1, auxPosicionUno + "");
                        i = -1;
                    }
                }

            }
            // listaPedidosFiltrado references the same card objects as listaPedidos, only in
            // sorted order.
            for (int i = 0; i < posicionesValores.size(); i++) {
                listaPedidosFiltrado.add(listaPedidos.get(Integer.parseInt(posicionesValores.get(i))));
            }
            if (listaPedidosFiltrado.isEmpty()) {
                recyclerMonitor.setAdapter(null);
                Finalizar();
            } else {
                adaptadorPedidos = new AdaptadorMonitorColor(listaPedidosFiltrado, getActivity(), this);
                recyclerMonitor.setAdapter(adaptadorPedidos);
                Finalizar();
            }
        } else {
            if (listaPedidos.isEmpty()) {
                recyclerMonitor.setAdapter(null);
                Finalizar();
            } else {
                adaptadorPedidos = new AdaptadorMonitorColor(listaPedidos, getActivity(), this);
                recyclerMonitor.setAdapter(adaptadorPedidos);
                Finalizar();
            }
        }


    }


    /**
     * Finishes one row of listaTerminar by comanda and renglon, then notifies the waiter of
     * listaPedidos' first card. contadorRecursivo is only set to zero or raised from zero here.
     * After the answer the else branch therefore runs, and the counter returns to zero before the
     * notification.
     */
    private void TerminarComandaDeliverRecursivo(final int position) {
        if (!cargabandera) {
            Cargar();
            cargabandera = true;
        }
        comandaRv = listaTerminar.get(position).getComanda();
        renglonRV = listaTerminar.get(position).getRenglon();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidorpos.example/wbsEmpresarial/TerminarPedidoVoleyRecursivo.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        jsonObject.getString("Mensaje");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    contadorRecursivo = contadorRecursivo + 1;
                    if (contadorRecursivo < 0) {
                        TerminarComandaDeliverRecursivo(contadorRecursivo);
                    } else {
                        contadorRecursivo = 0;
                        // The notified table or label comes from the first card of listaPedidos,
                        // not from the row that was just finished.
                        if (listaPedidos.get(0).isDeliver()) {
                            ObtenerMeseros(comandaRv, listaPedidos.get(0).getPersona());
                        } else {

                            auxiliarReparto =listaPedidos.get(0).getReparto().split("-")[1].trim();
                            ObtenerMeseros(comandaRv, auxiliarReparto);
                        }
                    }
                }, error -> {
            listaPedidos.clear();
            iniciarCocina();
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("comanda", comandaRv);
                map.put("renglon", renglonRV);
                return map;
            }
        };
        request.add(stringRequest);
    }





    ////END PEDIDOS DE TODOS LOS SERVICIOS

    ////OBTENER SERVICIOS


    public void insertarDeliver() {
        if (!deliverComanda.isEmpty()) {
            listaPedidos.clear();
            contadorValidacionInsercion = deliverComanda.size();
            contadorAuxInsercion = 0;
            cocinaDelivers(0);
        } else {
            Toast.makeText(getActivity(), "No tiene ningun dato ingresado", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the lines of deliverComanda at index i with cocinaID and appends one deliver card.
     * Each answer starts the request for the next index until all are done, then the chain
     * continues with obtenerComandasCocina. Example: three comandas give requests for 0, 1 and 2,
     * and the third answer raises the count to 3 and moves on. A network error skips the rest.
     */
    public void cocinaDelivers(final int i) {
        Comanda = deliverComanda.get(i);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidorpos.example/wbsEmpresarial/MonitorCocinaDeliverVoleyRecursivo.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Monitor");

                        // This local Comanda hides the field only inside the listener. getParams
                        // below still reads the field.
                        String Reparto = "", Mesero = "", Comanda = "";
                        String Mesa = "", fecha = "", hora = "";
                        int personaEntero = 0;
                        int postionColor = 11;
                        String textColor = "";

                        ArrayList<String> numerosPersona = new ArrayList<>();
                        ArrayList<String> pedidos = new ArrayList<>();
                        ArrayList<String> renglones = new ArrayList<>();
                        ArrayList<PosicionColor> colorPos = new ArrayList<>();
                        ArrayList<PosicionColor> canelado = new ArrayList<>();
                        int prime_pedido = 0;
                        // Here Monitor is a flat array of one comanda's lines. Offsets follow
                        // different steps than the batch version: 11 per new person, no space
                        // after Descripcion, and no cancelled marker or spans.
                        for (int o = 0; o < jsonArray.length(); o++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(o);
                            if (personaEntero != jsonObject1.getInt("Persona")) {

                                if (!textColor.isEmpty()) {
                                    pedidos.add(textColor);
                                    postionColor = postionColor + 11;
                                    textColor = "";
                                }

                                personaEntero = jsonObject1.getInt("Persona");
                                numerosPersona.add(jsonObject1.getString("Persona"));
                            }
                            String observacioness = "";
                            observacioness = jsonObject1.getString("Observaciones").trim();
                            postionColor = postionColor + (((int) jsonObject1.getDouble("Cantidad") + " ").length());
                            textColor = textColor + (int) jsonObject1.getDouble("Cantidad") + " ";
                            if (observacioness.isEmpty()) {
                                postionColor = postionColor + (jsonObject1.getString("Descripcion").length());
                                textColor = textColor + jsonObject1.getString("Descripcion") + "\n";

                            } else {
                                postionColor = postionColor + (jsonObject1.getString("Descripcion").length());
                                String parentesis = " (" + jsonObject1.getString("Observaciones") + ") ";
                                colorPos.add(new PosicionColor(postionColor, postionColor + parentesis.length()));
                                postionColor = postionColor + (parentesis.length());

                                textColor = textColor + jsonObject1.getString("Descripcion") + " " + "(";
                                textColor = textColor + jsonObject1.getString("Observaciones") + ")\n";
                            }

                            String[] fechaHora = jsonObject1.getJSONObject("Fecha").getString("date").split(" ");
                            String[] hora1 = fechaHora[1].split("\\.");

                            fecha = fechaHora[0];
                            hora = hora1[0];

                            renglones.add(jsonObject1.getString("Renglon"));
                            Comanda = jsonObject1.getString("Comanda");
                            Mesa = jsonObject1.getString("Mesa");
                            Reparto = jsonObject1.getString("Reparto");
                            Mesero = jsonObject1.getString("Mesero");

                            prime_pedido = jsonObject1.getInt("PrimerPedido");
                        }
                        if (!textColor.isEmpty()) {
                            pedidos.add(textColor);
                        }
                        listaPedidos.add(new ModeloMonitorColor(Mesa + ", " + Mesero, "", fecha, hora, Comanda, pedidos, numerosPersona, renglones, true, 0, colorPos, canelado, prime_pedido));
                        numerosPersona = new ArrayList<>();
                        pedidos = new ArrayList<>();
                        renglones = new ArrayList<>();
                        colorPos = new ArrayList<>();
                        canelado = new ArrayList<>();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The counter advances after a parse failure too, so a bad answer skips only
                    // that comanda.
                    contadorAuxInsercion = contadorAuxInsercion + 1;
                    if (contadorAuxInsercion >= contadorValidacionInsercion) {
                        obtenerComandasCocina();
                    } else {
                        cocinaDelivers(contadorAuxInsercion);
                    }
                }, error -> {
            obtenerComandasCocina();
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + error);
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("comanda", Comanda);
                map.put("cocina", cocinaID);
                return map;
            }
        };
        request.add(stringRequest);
    }

    /**
     * Loads the areas into the bubble strip, then starts the first refresh. The General bubble is
     * added before the request, so it is present and selected, and its filter in use, even if the
     * request fails.
     */
    public void ObtenerAreas() {
            datosDeliver.clear();
            datosDeliver.add(new ModeloMonitorDeliver("0", "General", true));
            lastposition = 0;
            spinGetPstn = "0";
            general = new ArrayList<>();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidorpos.example/wbsEmpresarial/ObtenerAreasVoley.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray jsonArray = jsonObject.getJSONArray("Areas");
                                // general collects the area names for a spinner adapter, and
                                // idareas the matching ids. Both start with the General entry so
                                // their indexes line up with datosDeliver.
                                general.add("-General-");
                                // idareas is cleared only after the answer parses as an object
                                // with Areas. A malformed answer keeps the previous ids, and if
                                // none were ever loaded the error toast appears.
                                idareas.clear();
                                idareas.add("0");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObjet2 = jsonArray.getJSONObject(i);
                                    idareas.add(jsonObjet2.getString("Area"));
                                    general.add(jsonObjet2.getString("Descripcion"));
                                    // Bubbles are added in the same order as the ids, which keeps
                                    // the index match that clickDeliversMonitor depends on.
                                    datosDeliver.add(new ModeloMonitorDeliver(jsonObjet2.getString("Area"), jsonObjet2.getString("Descripcion"), false));
                                }
                                adapterspinner = new ArrayAdapter<String>(getActivity(), R.layout.spinner_new_adap, general);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Only when area ids exist does it show the bubbles and start the
                            // order load. refrescarPedidos itself still does nothing while another
                            // chain runs.
                            if (idareas.isEmpty()) {
                                Toast.makeText(getActivity(), "Error de conexión con los datos", Toast.LENGTH_SHORT).show();
                            } else {
                                adapter = new AdaptadorMonitorDeliver(datosDeliver, getActivity(), Fragment_Monitor_Servicio.this);
                                recyclerBurbujas.setAdapter(adapter);
                                refrescarPedidos();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error only hides the progress bar. No cards are loaded and both
                    // flags stay as they were.
                    MonitorServicio.progressBar.setVisibility(View.INVISIBLE);
                    Log.d("Error.Response", String.valueOf(error));
                    System.out.println("Error.Response, " + error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("basedatos", BaseDatos);
                    return params;
                }
            };
            request.add(stringRequest);
    }



}
