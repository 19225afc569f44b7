/*
 * Loads the orders recorded between two times from a web service and shows each order as a card in
 * a horizontal RecyclerView, with an area spinner and two date fields as filters. Loading is a
 * chain of Volley callbacks, each starting the next request: ObtenerAreas fills the spinner and
 * starts a three-hour load, and obtenerCocina reads the user's kitchen. Then either the delivery
 * branch (obtenerComandasDelivers, cocinaDelivers, obtenerComandasCocina) or
 * obtenerComandasCocinaFiltrado for one area runs, followed by obtenerPedidosCocina,
 * validarPedidos and Finalizar. The steps share fecha1, fecha2, cocina, area_aux and listaPedidos,
 * so cocina and the dates must be set before the order requests run, and cards accumulate in
 * listaPedidos until validarPedidos binds them.
 */
package com.selnebex.adminposempresarial.MonitorServicio;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selnebex.adminposempresarial.R;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener handed to every AdaptadorMonitor it creates; its click callback body is
 * empty.
 */
public class Fragment_Servicio_Completado extends Fragment implements AdaptadorMonitor.IDeliverMonitor{
    private ProgressDialog progress;
    private RequestQueue request;
    private SharedPreferences preferences;
    private Button consultar;
    private TextView textCocina;
    private EditText fechai,fechaf;
    private Spinner spin;

    /**
     * ususario and basedatos come from the host activity's intent extras. fecha1 and fecha2 are
     * the "yyyyMMdd HH:mm" bounds sent with every order request. cocina is attached to each
     * comanda in the JSON payloads, while nombreCocina only feeds the header text.
     */
    private String ususario="",basedatos="",fecha1="",fecha2="",cocina="",nombreCocina="";
    private String[] segundos=new String[2];
    /**
     * deliverMesa and deliverComanda are parallel lists filled row by row from the same response,
     * so index i of each belongs to the same row.
     */
    private ArrayList<String>deliverMesa=new ArrayList<>();
    private ArrayList<String>deliverComanda=new ArrayList<>();
    private ArrayList<String> cocinaComanda=new ArrayList<>();
    /**
     * Collects the cards of one load. cocinaDelivers clears it and obtenerPedidosCocina only
     * appends, so in the general view delivery cards come before kitchen cards.
     */
    private ArrayList<ModeloMonitor> listaPedidos=new ArrayList<>();
    /**
     * Rebuilt before each payload; holds one ModeloMonitorJson per comanda, all carrying the
     * current cocina value.
     */
    private ArrayList<ModeloMonitorJson>generaljson=new ArrayList<>();
    private RecyclerView pedidos;
    private LinearLayout laytFinformacion;
    private Calendar c1,c2;
    private DatePickerDialog dpd,dpd2;
    boolean cargabandera =false;

    /**
     * general holds the spinner labels and idareas the matching area ids, index for index.
     * Position 0 is the "-General-" entry with id "0", which obtenerCocina treats as no area
     * filter.
     */
    private ArrayList<String> general=new ArrayList<>(),idareas=new ArrayList<>();
    private ArrayAdapter<String> adapterspinner;
    /**
     * Area id taken from the spinner when obtenerCocina's response arrives. 0 selects the
     * unfiltered path; any other value is sent as the "area" parameter.
     */
    private int area_aux=0;

    private boolean bandActualizar=false;
    private AdaptadorMonitor adaptadorPedidos;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout, then wires views and listeners through Init, which also starts the
        // first network load.
        View vista=inflater.inflate(R.layout.activity_reparto_completados,container,false);
        Init(vista);
        return vista;
    }

    public void Init(View vista){
        // Both extras are read once here and reused in the parameters of every request.
        ususario=getActivity().getIntent().getExtras().getString("usuario");
        basedatos=getActivity().getIntent().getExtras().getString("basedatos");

        textCocina=vista.findViewById(R.id.namecocina);
        fechai=vista.findViewById(R.id.fechai);
        fechaf=vista.findViewById(R.id.fechaf);
        pedidos=vista.findViewById(R.id.pedidos);
        consultar=vista.findViewById(R.id.consultar);
        spin=vista.findViewById(R.id.Spinner);
        laytFinformacion=vista.findViewById(R.id.LaytFinformacion);

        // One request queue per view creation; every request below is added to it.
        request=Volley.newRequestQueue(getActivity());
        // Horizontal layout, so order cards sit side by side and scroll sideways.
        pedidos.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,false));
        fechai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Se toma la fecha y hora del sistema
                c1 = Calendar.getInstance();
                // The picker opens on today's date each time, not on the value already in the
                // field.
                int day = c1.get(Calendar.DAY_OF_MONTH);
                int month = c1.get(Calendar.MONTH);
                int year = c1.get(Calendar.YEAR);
                // Se despliega el calendario
                dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, hence month + 1. The field gets
                        // yyyyMMdd, the same shape tresHorasAntes produces; for example, month
                        // index 2 and day 7 become "03" and "07".
                        fechai.setText(twoDigits(year) + twoDigits(month + 1) + twoDigits(dayOfMonth));
                    }
                }, year, month, day);
                dpd.show();
            }
        });
        fechaf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Se toma la fecha y hora del sistema
                c2 = Calendar.getInstance();
                int day = c2.get(Calendar.DAY_OF_MONTH);
                int month = c2.get(Calendar.MONTH);
                int year = c2.get(Calendar.YEAR);
                // Se despliega el calendario

                dpd2 = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Same yyyyMMdd text as the start field, so the time suffix added on query
                        // matches the "yyyyMMdd HH:mm" shape.
                        fechaf.setText(twoDigits(year) + twoDigits(month + 1) + twoDigits(dayOfMonth));
                    }
                }, year, month, day);
                dpd2.show();
            }
        });

        consultar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fechai2=fechai.getText().toString().trim();
                String fechaf2=fechaf.getText().toString().trim();
                // Both fields must be non-empty. Their order is not checked, so a start later than
                // the end is sent as typed.
                if(!fechai2.isEmpty() && !fechaf2.isEmpty()) {
                    // Appending 00:00 and 23:59 widens the range to whole days. Picking the same
                    // day in both fields covers that day from its first minute to its last.
                    fecha1 = fechai2 + " 00:00";
                    fecha2 = fechaf2 + " 23:59";
                    // The list is cleared before the chain starts, and cargar runs first, so
                    // MonitorServicio.SelectFragment(0) happens before any response arrives.
                    listaPedidos.clear();
                    cargar();
                    obtenerCocina();
                }else{
                    Toast.makeText(getActivity(),"Debe tener fecha y hora",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The first data load starts only from the areas response, via tresHorasAntes, once the
        // spinner has entries.
        ObtenerAreas();
    }
    /**
     * Pads to two digits: 7 gives "07" and 12 gives "12", while values of three or more digits
     * pass through unchanged.
     */
    public String twoDigits(int n) {
        return (n <= 9) ? ("0" + n) : String.valueOf(n);
    }

    /**
     * Calls MonitorServicio.SelectFragment(0) at the start of each load; Finalizar calls
     * SelectFragment(1) at its end.
     */
    public void cargar(){
        MonitorServicio.SelectFragment(0);
    }

    /**
     * Sets the range to the last three hours up to now and runs the same chain as a manual query.
     */
    public void tresHorasAntes(){
        listaPedidos.clear();
        SimpleDateFormat f1=new SimpleDateFormat("yyyyMMdd HH:mm");
        Calendar c = Calendar.getInstance();
        fecha2=f1.format(c.getTime());
        // Adding -3 hours rolls the calendar back across midnight. At 01:30, fecha1 becomes 22:30
        // of the previous day while fecha2 stays at 01:30.
        c.add(Calendar.HOUR, -3);
        fecha1=f1.format(c.getTime());
        cargar();
        obtenerCocina();
    }

    /**
     * Fetches the user's kitchen, then chooses the order path from the spinner. The kitchen must
     * be known first because every later payload carries it.
     */
    public void obtenerCocina(){
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor.example/wbsEmpresarial/ObtenerCocinaUsuarioVoley.php",
                    response -> {
                        try {
                            JSONObject json = new JSONObject(response);
                            JSONArray jsonArray = json.getJSONArray("Cocina");
                            // Each entry overwrites cocina and nombreCocina, so the last one wins.
                            // An empty array or a parse error leaves the values from the previous
                            // load, or empty strings on the first load.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                cocina = object.getString("Mensaje");
                                nombreCocina = object.getString("Descripcion");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        textCocina.setText("Cocina: " + nombreCocina);
                        // Clearing here, inside the response, removes cards from any previous load
                        // before the new chain appends to listaPedidos.
                        pedidos.setAdapter(null);
                        listaPedidos.clear();
                        int posArea = spin.getSelectedItemPosition();
                        // The selected position indexes idareas directly, relying on general and
                        // idareas being filled in step. A missing or out-of-range position falls
                        // back to 0, the general view.
                        area_aux = (posArea >= 0 && posArea < idareas.size()) ? Integer.parseInt(idareas.get(posArea)) : 0;
                        if(area_aux==0){
                            obtenerComandasDelivers();
                        }else{
                            obtenerComandasCocinaFiltrado();
                        }
                    },
                    error -> {
                        // On failure the chain stops here: the progress bar is hidden and
                        // Finalizar runs without any order request.
                        MonitorServicio.progressBar.setVisibility(View.INVISIBLE);
                        Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_SHORT).show();
                        Log.d("Error.Response", String.valueOf(error));
                        System.out.println("Error.Response, " + error);
                        Finalizar();
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("usuario", ususario);
                    return params;
                }
            };
            request.add(stringRequest);
        } catch (Exception e) { }
    }

    /**
     * Requests the delivery comandas in the date range and hands them to cocinaDelivers. Each
     * failure path still leads on to obtenerComandasCocina, so kitchen orders load either way.
     */
    public void obtenerComandasDelivers() {
        try {
            // Cleared before the request so both lists hold only this response's rows.
            deliverMesa.clear();
            deliverComanda.clear();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor.example/wbsEmpresarial/MonitorComandaDeliversEntregados.php",
                    response -> {
                        try {
                            JSONObject json = new JSONObject(response);
                            JSONArray jsonArray = json.getJSONArray("Mesas");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                deliverMesa.add(object.getString("Mesa"));
                                deliverComanda.add(object.getString("Comanda"));
                            }
                            // Reached only when every row parsed; a parse error goes straight to
                            // the kitchen orders instead.
                            cocinaDelivers();
                        } catch (JSONException e) {
                            obtenerComandasCocina();
                            e.printStackTrace();
                        }
                    },
                    error -> {
                        // Starts the kitchen request and also calls Finalizar right away, so
                        // Finalizar runs here and again once the kitchen chain reaches
                        // validarPedidos.
                        obtenerComandasCocina();
                        Log.d("Error.Response", String.valueOf(error));
                        System.out.println("Error.Response, " + error);
                        Finalizar();
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("basedatos", basedatos);
                    params.put("fechai",fecha1);
                    params.put("fechaf",fecha2);
                    return params;
                }
            };
            request.add(stringRequest);
        } catch (Exception e) { }
    }

    /**
     * Turns the delivery comandas into cards. It posts them with the kitchen id, groups each
     * returned order's rows by person into text blocks, and appends one card per order before
     * moving on to the kitchen orders.
     */
    public void cocinaDelivers(){
        try {
            listaPedidos.clear();
            // With no delivery comandas, no request is sent and the chain goes directly to the
            // kitchen orders.
            if (deliverComanda.isEmpty()) {
                obtenerComandasCocina();
            } else {
                generaljson=new ArrayList<>();
                for(int i=0;i<deliverComanda.size();i++){
                    generaljson.add(new ModeloMonitorJson(deliverComanda.get(i),cocina));
                }

                // Gson serializes the list as a JSON array of ModeloMonitorJson objects, sent as
                // the single "Monitor" form field.
                String jsonObject=new Gson().toJson(generaljson);
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor.example/wbsEmpresarial/MonitorCocinaDeliverEntregados.php",
                        response -> {
                            try {
                                JSONObject json = new JSONObject(response);
                                // "Monitor" is an array of arrays: each inner array is one order,
                                // and each object in it is one line of that order.
                                JSONArray arrayMonitor = json.getJSONArray("Monitor");

                                // Declared once outside the order loop but replaced after each
                                // card, so every card receives its own lists.
                                ArrayList<String>personas=new ArrayList<>();
                                ArrayList<String>pedido=new ArrayList<>();
                                ArrayList<String>renglon=new ArrayList<>();

                                String fecha="",hora="";
                                int auxcancelado;

                                for(int i=0;i<arrayMonitor.length();i++){
                                    JSONArray arrayPedidos=arrayMonitor.getJSONArray(i);
                                    String mesa="",reparto="",comanda="",usuario="";
                                    // Starting at -1 forces the first row of each order to open a
                                    // new person block.
                                    int auxpersona = -1;
                                    String pedidosconcatenados="";
                                    for(int j=0;j<arrayPedidos.length();j++){
                                        JSONObject pedidos=arrayPedidos.getJSONObject(j);
                                        if(j!=0){
                                            pedidosconcatenados+="";
                                        }
                                        // Al cambiar de persona se cierra el texto de la anterior
                                        if(auxpersona!=pedidos.getInt("Persona")){
                                            // Only consecutive rows are grouped. Persons 1, 1, 2
                                            // give personas ["1","2"] with two blocks in pedido,
                                            // while 1, 2, 1 give three entries.
                                            auxpersona=pedidos.getInt("Persona");
                                            if(!pedidosconcatenados.isEmpty()){
                                                pedido.add(pedidosconcatenados);
                                                pedidosconcatenados="";
                                            }
                                            personas.add(pedidos.getString("Persona"));
                                        }

                                        String obs=pedidos.getString("Observaciones").trim();
                                        // The quantity is cast to int, so 2.0 prints as "2" and
                                        // 1.5 as "1".
                                        pedidosconcatenados += (int) pedidos.getDouble("Cantidad") + " ";
                                        if(obs.isEmpty()){
                                            pedidosconcatenados += pedidos.getString("Descripcion") + " ";
                                        }else{
                                            pedidosconcatenados += pedidos.getString("Descripcion") + " (";
                                            pedidosconcatenados += pedidos.getString("Observaciones") + ") ";
                                        }
                                        // Only the value 1 marks the line as cancelled; 0 and any
                                        // other value just end the line. For example, quantity 2,
                                        // description "Tacos", observation "sin cebolla" and
                                        // Cancelado 1 give "2 Tacos (sin cebolla) (Cancelado)"
                                        // followed by a newline.
                                        auxcancelado=pedidos.getInt("Cancelado");
                                        switch (auxcancelado) {
                                            case 0:
                                                pedidosconcatenados+="\n";
                                                break;
                                            case 1:
                                                pedidosconcatenados += "(Cancelado)\n";
                                                break;
                                            default:
                                                pedidosconcatenados+="\n";
                                                break;
                                        }

                                        // The "date" value must contain a space. The first piece
                                        // goes to fecha and the second, cut at its first '.', goes
                                        // to hora. For example, "A B.C" gives fecha "A" and
                                        // hora "B". Each row overwrites these, so the card shows
                                        // the values of the last row of the order.
                                        JSONObject fechaObjeto = pedidos.getJSONObject("Fecha");
                                        String f = fechaObjeto.getString("date");
                                        String fh[] = f.split(" ");
                                        fecha = fh[0];
                                        hora = fh[1].split("\\.")[0];

                                        // Renglon is collected per row, so renglon has one entry
                                        // per line while personas and pedido have one per person
                                        // block.
                                        renglon.add(pedidos.getString("Renglon"));

                                        // These four are declared inside the order loop, so each
                                        // takes the value of the order's last row, and an order
                                        // with no rows gets empty strings. fecha and hora,
                                        // declared outside the loop, instead keep the previous
                                        // order's values.
                                        comanda = pedidos.getString("Comanda");
                                        mesa = pedidos.getString("Mesa");
                                        reparto = pedidos.getString("Reparto");
                                        usuario = pedidos.getString("Mesero");

                                    }
                                    // Closes the last person's block, which the person-change
                                    // check never reaches.
                                    if(!pedidosconcatenados.isEmpty()){
                                        pedido.add(pedidosconcatenados);
                                    }


                                    // Delivery cards show mesa and waiter joined by a comma, with
                                    // reparto as the second text, and pass true where
                                    // obtenerPedidosCocina passes false.
                                    listaPedidos.add(new ModeloMonitor(mesa + ", " + usuario, reparto, fecha,hora,comanda,pedido, personas, renglon,true,0));
                                    personas = new ArrayList<>();
                                    pedido = new ArrayList<>();
                                    renglon = new ArrayList<>();
                                }
                                // Kitchen orders are requested only after all delivery cards are
                                // appended, which keeps the delivery-first order in listaPedidos.
                                obtenerComandasCocina();

                            } catch (JSONException e) {
                                obtenerComandasCocina();
                                e.printStackTrace();
                            }
                        },
                        error -> {
                            obtenerComandasCocina();
                            Log.d("Error.Response", String.valueOf(error));
                            System.out.println("Error.Response, " + error);
                            Finalizar();
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("Monitor", jsonObject);
                        return params;
                    }
                };
                request.add(stringRequest);
            }
        }catch(Exception e){ }
    }

    /**
     * Requests the kitchen comandas in the date range with no area filter and forwards them,
     * paired with cocina, to obtenerPedidosCocina.
     */
    public void obtenerComandasCocina(){
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor.example/wbsEmpresarial/MonitorComandaCocinaEntregados.php",
                    response -> {
                        try {
                            JSONObject json = new JSONObject(response);
                            JSONArray jsonArray = json.getJSONArray("Monitor");
                            generaljson=new ArrayList<>();
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject object=jsonArray.getJSONObject(i);
                                generaljson.add(new ModeloMonitorJson(object.getString("Comanda"),cocina));
                            }

                            String jsonObject=new Gson().toJson(generaljson);
                            obtenerPedidosCocina(jsonObject);

                        } catch (Exception e) {
                            // Catches any exception, not only JSON errors, and shows whatever
                            // cards were built so far, such as the delivery cards.
                            validarPedidos();
                            e.printStackTrace();
                        }
                    },
                    error -> validarPedidos()) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("basedatos", basedatos);
                    params.put("fechai",fecha1);
                    params.put("fechaf",fecha2);
                    return params;
                }
            };
            request.add(stringRequest);
        } catch (Exception e) { }
    }

    /**
     * Posts the comanda payload built by obtenerComandasCocina or obtenerComandasCocinaFiltrado
     * and appends one kitchen card per returned order, using the same per-person grouping as
     * cocinaDelivers.
     */
    public void obtenerPedidosCocina(final String jsonObject) {
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor.example/wbsEmpresarial/MonitorCocinaRepartoEntregados.php",
                    response -> {
                        try {
                            JSONObject json = new JSONObject(response);
                            JSONArray arrayMonitor = json.getJSONArray("Monitor");
                            ArrayList<String>personas=new ArrayList<>();
                            ArrayList<String>pedido=new ArrayList<>();
                            ArrayList<String>renglon=new ArrayList<>();

                            // These are declared outside the order loop. An empty inner array
                            // therefore produces a card that repeats the previous order's mesa,
                            // area, usuario, fecha, hora and comanda, with empty lists.
                            String mesa = "", area = "", usuario = "", fecha = "", hora = "", comanda = "";
                            int auxcancelado;
                            for(int i=0;i<arrayMonitor.length();i++){
                                JSONArray arrayPedidos=arrayMonitor.getJSONArray(i);
                                int auxpersona = -1;
                                String pedidosconcatenados="";
                                for(int j=0;j<arrayPedidos.length();j++){
                                    JSONObject pedidos=arrayPedidos.getJSONObject(j);
                                    if(j!=0){
                                        pedidosconcatenados+="";
                                    }
                                    // Al cambiar de persona se cierra el texto de la anterior
                                    if(auxpersona!=pedidos.getInt("Persona")){
                                        auxpersona=pedidos.getInt("Persona");
                                        if(!pedidosconcatenados.isEmpty()){
                                            pedido.add(pedidosconcatenados);
                                            pedidosconcatenados="";
                                        }
                                        personas.add(pedidos.getString("Persona"));
                                    }

                                    String obs=pedidos.getString("Observaciones").trim();
                                    pedidosconcatenados += (int) pedidos.getDouble("Cantidad") + " ";
                                    if(obs.isEmpty()){
                                        pedidosconcatenados += pedidos.getString("Descripcion") + " ";
                                    }else{
                                        pedidosconcatenados += pedidos.getString("Descripcion") + " (";
                                        pedidosconcatenados += pedidos.getString("Observaciones") + ") ";
                                    }
                                    auxcancelado=pedidos.getInt("Cancelado");
                                    switch (auxcancelado) {
                                        case 0:
                                            pedidosconcatenados+="\n";
                                            break;
                                        case 1:
                                            pedidosconcatenados += "(Cancelado)\n";
                                            break;
                                        default:
                                            pedidosconcatenados+="\n";
                                            break;
                                    }

                                    // The same split as in cocinaDelivers: the first
                                    // space-separated piece becomes fecha and the second, without
                                    // anything after '.', becomes hora. The last row of each
                                    // order wins.
                                    JSONObject fecha1 = pedidos.getJSONObject("Fecha");
                                    String f = fecha1.getString("date");
                                    String fh[] = f.split(" ");
                                    fecha = fh[0];
                                    hora = fh[1].split("\\.")[0];

                                    renglon.add(pedidos.getString("Renglon"));

                                    mesa=pedidos.getString("Mesa");
                                    area=pedidos.getString("Area");
                                    usuario=pedidos.getString("Usuario");
                                    comanda=pedidos.getString("Comanda");

                                }
                                if(!pedidosconcatenados.isEmpty()){
                                    pedido.add(pedidosconcatenados);
                                }
                                // Kitchen cards show "Mesero: " plus the user as the first text,
                                // and area joined to mesa by " - " as the second; area "2" and
                                // mesa "5" give "2 - 5".
                                listaPedidos.add(new ModeloMonitor("Mesero: "+usuario,area  + " - " + mesa,fecha,hora,comanda,pedido,personas,renglon,false,0));
                                personas=new ArrayList<>();
                                pedido=new ArrayList<>();
                                renglon=new ArrayList<>();

                            }
                            // Cards are bound only after the whole response has been parsed.
                            validarPedidos();
                        } catch (JSONException e) {
                            // On a parse error, cards appended before the failing order stay in
                            // listaPedidos and are still shown.
                            cocinaComanda.clear();
                            validarPedidos();
                            e.printStackTrace();
                        }
                    },
                    error -> {
                        cocinaComanda.clear();
                        validarPedidos();
                        Log.d("Error.Response", String.valueOf(error));
                        System.out.println("Error.Response, " + error);
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Monitor", jsonObject);
                    return params;
                }
            };
            request.add(stringRequest);
        } catch (Exception e) { }
    }

    /**
     * Binds the collected cards, or clears the list view when there are none, then ends the load
     * through Finalizar.
     */
    public void validarPedidos(){
        if(listaPedidos.isEmpty()){
            pedidos.setAdapter(null);
        }else {
            // A new adapter is built on each call over the same listaPedidos object, so later
            // changes to that list reach the adapter too.
            adaptadorPedidos=new AdaptadorMonitor(listaPedidos,getActivity(),this);
            pedidos.setAdapter(adaptadorPedidos);
        }
        Finalizar();
    }

    /**
     * Ends a load: it hides the shared progress bar, shows the success toast only while
     * MonitorServicio.numFragment is 1, resets both flags and calls
     * MonitorServicio.SelectFragment(1).
     */
    public void Finalizar(){
        MonitorServicio.progressBar.setVisibility(View.INVISIBLE);
        if(MonitorServicio.numFragment==1)
            Toast.makeText(this.getContext(), "Datos Cargados con Exito", Toast.LENGTH_SHORT).show();

        cargabandera=false;
        bandActualizar=false;
        MonitorServicio.SelectFragment(1);
    }

    /**
     * Required by AdaptadorMonitor.IDeliverMonitor; tapping a card does nothing here.
     */
    @Override
    public void ClickDeliverMonitor(int position) { }

    /**
     * Loads the area list for the spinner and, when it has entries, starts the default three-hour
     * load.
     */
    public void ObtenerAreas(){
        try {
            general = new ArrayList<>();
            general = new ArrayList<>();

            StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://www.servidor.example/wbsEmpresarial/ObtenerAreasVoley.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject json=new JSONObject(response);
                                JSONArray jsonArray=json.getJSONArray("Areas");
                                // The "-General-" label and id "0" are added before the server's
                                // areas, so spinner position 0 maps to no area filter and position
                                // i maps to idareas.get(i).
                                general.add("-General-");
                                idareas.add("0");
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject object=jsonArray.getJSONObject(i);
                                    idareas.add(object.getString("Area"));
                                    general.add(object.getString("Descripcion"));
                                }
                                adapterspinner=new ArrayAdapter<String>(getActivity(), R.layout.spinner_new_adap,general);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // idareas stays empty when parsing failed before the general entry was
                            // added. In that case the spinner is emptied and no load starts.
                            if(idareas.isEmpty()){
                                spin.setAdapter(null);
                                Toast.makeText(getActivity(), "Error de conexión con los datos", Toast.LENGTH_SHORT).show();
                            }else{
                                spin.setAdapter(adapterspinner);
                                // The initial view therefore shows the last three hours under the
                                // general area.
                                tresHorasAntes();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure here is only logged: the spinner stays empty and no
                    // automatic load runs.
                    Log.d("Error.Response", String.valueOf(error));
                    System.out.println("Error.Response, "+error);
                }
            }){
                @Override
                protected Map<String, String> getParams(){
                    Map<String, String> params=new HashMap<String, String>();
                    params.put("basedatos",basedatos);
                    return params;
                }
            };
            request.add(stringRequest);
        } catch (Exception e) { }
    }

    /**
     * Works like obtenerComandasCocina but adds area_aux as "area" and skips the delivery steps,
     * so a filtered view holds only kitchen cards.
     */
    public void obtenerComandasCocinaFiltrado(){
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor.example/wbsEmpresarial/MonitorComandaCocinaEntregadosAreas.php",
                    response -> {
                        try {
                            JSONObject json = new JSONObject(response);
                            JSONArray jsonArray = json.getJSONArray("Monitor");
                            generaljson=new ArrayList<>();
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject object=jsonArray.getJSONObject(i);
                                generaljson.add(new ModeloMonitorJson(object.getString("Comanda"),cocina));
                            }

                            String jsonObject=new Gson().toJson(generaljson);
                            obtenerPedidosCocina(jsonObject);

                        } catch (Exception e) {
                            validarPedidos();
                            e.printStackTrace();
                        }
                    },
                    error -> validarPedidos()) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("basedatos", basedatos);
                    params.put("fechai",fecha1);
                    params.put("fechaf",fecha2);
                    // area_aux is read when Volley builds the request body, after obtenerCocina
                    // has set it from the spinner.
                    params.put("area",area_aux+"");
                    return params;
                }
            };
            request.add(stringRequest);
        } catch (Exception e) { }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // Reads the orientation from the current resources. Exceptions, such as a null panel
            // before Init has run, are ignored.
            int orientation = getResources().getConfiguration().orientation;
            Log.d("CHANGESCREEN", "Orientation: " + orientation);

            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    laytFinformacion.setOrientation(LinearLayout.VERTICAL);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    laytFinformacion.setOrientation(LinearLayout.HORIZONTAL);
                    break;
                default:
                    break;
            }
        }catch (Exception ignored){ }
    }
}
