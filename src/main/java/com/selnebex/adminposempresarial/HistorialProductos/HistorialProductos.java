/*
 * Shows the entry and sale movements of one product in two lists and sums them into totals.
 * onCreate reads the product name and ID from the intent extras and starts
 * ConsultarEntradasProducto. Each entries response callback starts the matching sales request, and
 * that one ends by calling Actualizar() to recompute the totals, so sales are only requested after
 * entries have answered. The search dialog switches the product through aplicarfiltro, and
 * DialogoFiltrarFecha calls Actualizar(String, String), which picks the dated or undated pair of
 * requests. Every request goes through VolleySingleton as a form POST carrying BaseDatos and
 * IdProducto.
 */
package com.selnebex.adminposempresarial.HistorialProductos;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.Admin_Menu;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistorialProductos extends AppCompatActivity implements DialogoBuscarProducto.BuscarDialogo_Listener, DialogoFiltrarFecha.DialogoFiltrarFechaListener {
    private AdaptadorProductosSalida adaptadorProductosSalida;
    private AdaptadorProductosEntrada adaptadorProductosEntrada;
    private TextView titulo,totalEntradas,totalSalidas,totalCanceladas,totalTraspaso,totalDiferencia;
    /**
     * Both lists hold ModeloProductosSalida rows; being final they are only cleared and refilled
     * in place, and each response or error callback then calls notifyDataSetChanged on the
     * matching adapter.
     */
    private final ArrayList<ModeloProductosSalida> modeloProductosSalidas= new ArrayList<>();
    private final ArrayList<ModeloProductosSalida> modeloProductosEntradas= new ArrayList<>();
    /**
     * Product currently shown: set from the intent, replaced by aplicarfiltro only for a nonzero
     * id, and reused whenever a date range is applied or cleared.
     */
    private int IDProducto;
    private Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial_productos);

        activity =this;


        // The launching intent must carry extras, or getString is called on a null Bundle; a
        // missing ID reads as 0 and is still queried.
        Bundle bundle = getIntent().getExtras();
        String nombreProducto = bundle.getString("nombreProducto");
        IDProducto = bundle.getInt("ID");


        RecyclerView recyclerEntradas = findViewById(R.id.recyclerEntradas);
        RecyclerView recyclerSalidas = findViewById(R.id.recyclerSalidas);
        Button openMenu = findViewById(R.id.btnm);
        Button btns = findViewById(R.id.btns);
        ImageButton filtro = findViewById(R.id.filtro);
        titulo = findViewById(R.id.tv_titulo);
        totalEntradas = findViewById(R.id.totalEntradas);
        totalSalidas = findViewById(R.id.totalSalidas);
        totalCanceladas = findViewById(R.id.totalCanceladas);
        totalTraspaso = findViewById(R.id.totalTraspaso);
        totalDiferencia = findViewById(R.id.totalDiferencia);

        openMenu.setOnClickListener(v->finish());
        btns.setOnClickListener(v -> {
            DialogoBuscarProducto dialogoBuscarProducto = new DialogoBuscarProducto();
            dialogoBuscarProducto.setFiltroDialogo_Listener(HistorialProductos.this);
            dialogoBuscarProducto.show(getSupportFragmentManager(),"DialogoBuscarProducto");
        });
        // A new dialog is built on each tap, yet the last picked range reappears because
        // DialogoFiltrarFecha restores it from its static calendars.
        filtro.setOnClickListener(v -> {
            DialogoFiltrarFecha dialogoFiltrarFecha = new DialogoFiltrarFecha();
            dialogoFiltrarFecha.setDialogoFiltrarFechaListener(HistorialProductos.this);
            dialogoFiltrarFecha.show(getSupportFragmentManager(),"DialogoFiltrarFecha");
        });

        // Each RecyclerView gets its own LayoutManager, since one manager instance cannot be
        // attached to two views.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerEntradas.setLayoutManager(layoutManager);

        RecyclerView.LayoutManager layoutManager1 = new LinearLayoutManager(this);
        recyclerSalidas.setLayoutManager(layoutManager1);

        adaptadorProductosEntrada = new AdaptadorProductosEntrada(modeloProductosEntradas);
        adaptadorProductosSalida=new AdaptadorProductosSalida(modeloProductosSalidas);

        recyclerEntradas.setAdapter(adaptadorProductosEntrada);
        recyclerSalidas.setAdapter(adaptadorProductosSalida);

        adaptadorProductosSalida.setOnItemClickListener((v, position) -> {

        });
        adaptadorProductosSalida.setOnItemLongClickListener((v, position) -> {


        });
        adaptadorProductosEntrada.setOnItemClickListener((v, position) -> {

        });
        adaptadorProductosEntrada.setOnItemLongClickListener((v, position) -> {


        });
        // The title set below is already in place when the response arrives, because Volley
        // delivers responses on a later main-thread pass.
        ConsultarEntradasProducto(IDProducto);

        titulo.setText(nombreProducto);
        titulo.setSelected(true);
    }
    @Override
    public void aplicarfiltro(int id, String nombre) {
        limpiar();
        if (id!=0){
            IDProducto = id;
            titulo.setText(nombre);
            titulo.setSelected(true);
            ConsultarEntradasProducto(id);
        }
    }

    /**
     * Blanks only the entry and sale totals; Canceladas, Traspaso and Diferencia keep their old
     * text until Actualizar() next runs.
     */
    private void limpiar(){
        modeloProductosSalidas.clear();
        adaptadorProductosSalida.notifyDataSetChanged();
        modeloProductosEntradas.clear();
        adaptadorProductosEntrada.notifyDataSetChanged();
        titulo.setText("Historial de productos");
        totalEntradas.setText("");
        totalSalidas.setText("");

    }

    /**
     * Fetches all sale rows for the product, fills modeloProductosSalidas and recomputes the
     * totals. It is only started from the entries callback, so the entries list is already filled
     * when Actualizar() sums both.
     */
    private void ConsultarVentasProducto(final int ID) {
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        // The old rows leave the list now, but the adapter is only notified once the response or
        // error arrives.
        modeloProductosSalidas.clear();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor.example/wbsEmpresarial/ConsultarVentasProducto.php",
                response -> {
                    DialogUtils.dismissProgressDialog(activity);
                    try {
                        // A missing Producto array or a Fecha that is not an object throws
                        // JSONException; rows added before the failure stay in the list and the
                        // totals are still computed from them.
                        JSONArray rootArray = new JSONObject(response).getJSONArray("Producto");
                        for (int i = 0; i < rootArray.length(); i++) {
                            JSONObject cuenta = rootArray.getJSONObject(i);

                            // The date keeps only the text before the first period of Fecha.date,
                            // so "A.B" becomes "A"; Liquidada falls back to 0 when absent.
                            modeloProductosSalidas.add(new ModeloProductosSalida(cuenta.optString("Cuenta"),  Herramientas.StringFormatterNumber(cuenta.optString("Cantidad")), Herramientas.StringFormatterMoney(cuenta.optString("Importe")), cuenta.optString("Usuario"),
                                    cuenta.getJSONObject("Fecha").optString("date").split("\\.")[0], cuenta.optString("Observaciones"),cuenta.optString("Origen"),cuenta.optInt("Liquidada")));
                        }
                        adaptadorProductosSalida.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        adaptadorProductosSalida.notifyDataSetChanged();
                    }
                    // Runs after success and after a parse failure, but not after a network error,
                    // which leaves the totals text unchanged.
                    Actualizar();
                },
                error -> {
                    DialogUtils.dismissProgressDialog(activity);
                    adaptadorProductosSalida.notifyDataSetChanged();
                }){
            @Override
            protected Map<String, String> getParams() {
                // Volley encodes this map as the POST form body; the ID goes as decimal text.
                Map<String, String> params = new HashMap<>();
                params.put("BaseDatos", Admin_Menu.basedatos_aux);
                params.put("IdProducto",""+ID);
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }
    /**
     * Start of the undated load: fetches entry rows, then chains to ConsultarVentasProducto with
     * the same ID. A network error ends the chain here, so sales and totals are not refreshed.
     */
    private void ConsultarEntradasProducto(final int ID) {
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        modeloProductosEntradas.clear();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor.example/wbsEmpresarial/ConsultarEntradasProducto.php",
                response -> {
                    DialogUtils.dismissProgressDialog(activity);
                    try {
                        JSONArray rootArray = new JSONObject(response).getJSONArray("Producto");
                        for (int i = 0; i < rootArray.length(); i++) {
                            JSONObject cuenta = rootArray.getJSONObject(i);

                            // Entries reuse the sales model with Liquidada fixed at 0;
                            // Actualizar() reads only their Cantidad.
                            modeloProductosEntradas.add(new ModeloProductosSalida(cuenta.optString("Cuenta"),  Herramientas.StringFormatterNumber(cuenta.optString("Cantidad")), Herramientas.StringFormatterMoney(cuenta.optString("Importe")), cuenta.optString("Usuario"),
                                    cuenta.getJSONObject("Fecha").optString("date").split("\\.")[0], cuenta.optString("Observaciones"),cuenta.optString("Origen"),0));
                        }
                        adaptadorProductosEntrada.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        adaptadorProductosEntrada.notifyDataSetChanged();
                    }
                    // The sales request shows its own progress dialog, replacing the one dismissed
                    // at the top of this callback.
                    ConsultarVentasProducto(ID);
                },
                error -> {
                    DialogUtils.dismissProgressDialog(activity);
                    adaptadorProductosEntrada.notifyDataSetChanged();
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("BaseDatos", Admin_Menu.basedatos_aux);
                params.put("IdProducto",""+ID);
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }

    /**
     * Like ConsultarVentasProducto but also sends FechaInicio and FechaFinal, which
     * DialogoFiltrarFecha builds as eight-digit yyyyMMdd strings; it also logs the raw response
     * and shows a toast when no sales come back.
     */
    private void ConsultarVentasProductoFechas(final int ID, String fechainicio, String fechafin) {
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        modeloProductosSalidas.clear();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor.example/wbsEmpresarial/ConsultarVentasProductoFechas.php",
                response -> {
                    DialogUtils.dismissProgressDialog(activity);
                    try {
                        Log.e("ConsultarVentasProductoFechas: ",response);
                        JSONArray rootArray = new JSONObject(response).getJSONArray("Producto");
                        for (int i = 0; i < rootArray.length(); i++) {
                            JSONObject cuenta = rootArray.getJSONObject(i);

                            modeloProductosSalidas.add(new ModeloProductosSalida(cuenta.optString("Cuenta"),  Herramientas.StringFormatterNumber(cuenta.optString("Cantidad")), Herramientas.StringFormatterMoney(cuenta.optString("Importe")), cuenta.optString("Usuario"),
                                    cuenta.getJSONObject("Fecha").optString("date").split("\\.")[0], cuenta.optString("Observaciones"),cuenta.optString("Origen"),cuenta.optInt("Liquidada")));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Notifying after the try covers both full and partial parses.
                    adaptadorProductosSalida.notifyDataSetChanged();

                    // Also true when parsing failed before any row was added.
                    if(modeloProductosSalidas.isEmpty()){
                        Toast.makeText(activity, "No hay Salidas", Toast.LENGTH_SHORT).show();
                    }
                    Actualizar();
                },
                error -> {
                    DialogUtils.dismissProgressDialog(activity);
                    adaptadorProductosSalida.notifyDataSetChanged();
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("BaseDatos", Admin_Menu.basedatos_aux);
                params.put("IdProducto",""+ID);
                params.put("FechaInicio",fechainicio);
                params.put("FechaFinal",fechafin);
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }

    /**
     * Dated counterpart of ConsultarEntradasProducto; it hands the same range to
     * ConsultarVentasProductoFechas so both lists cover one period.
     */
    private void ConsultarEntradasProductoFechas(final int ID, String fechainicio, String fechafin) {
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        modeloProductosEntradas.clear();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor.example/wbsEmpresarial/ConsultarEntradasProductoFechas.php",
                response -> {
                    DialogUtils.dismissProgressDialog(activity);
                    try {
                        Log.e("ConsultarEntradasProductoFechas: ",response);
                        JSONArray rootArray = new JSONObject(response).getJSONArray("Producto");
                        for (int i = 0; i < rootArray.length(); i++) {
                            JSONObject cuenta = rootArray.getJSONObject(i);

                            modeloProductosEntradas.add(new ModeloProductosSalida(cuenta.optString("Cuenta"),  Herramientas.StringFormatterNumber(cuenta.optString("Cantidad")), Herramientas.StringFormatterMoney(cuenta.optString("Importe")), cuenta.optString("Usuario"),
                                    cuenta.getJSONObject("Fecha").optString("date").split("\\.")[0], cuenta.optString("Observaciones"),cuenta.optString("Origen"),0));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    adaptadorProductosEntrada.notifyDataSetChanged();

                    if(modeloProductosEntradas.isEmpty()){
                        Toast.makeText(activity, "No hay entradas", Toast.LENGTH_SHORT).show();
                    }
                    // Runs whether or not entries were found, so an empty-entries toast can be
                    // followed by an empty-sales toast.
                    ConsultarVentasProductoFechas(ID,fechainicio,fechafin);
                },
                error -> {
                    DialogUtils.dismissProgressDialog(activity);
                    adaptadorProductosEntrada.notifyDataSetChanged();
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("BaseDatos", Admin_Menu.basedatos_aux);
                params.put("IdProducto",""+ID);
                params.put("FechaInicio",fechainicio);
                params.put("FechaFinal",fechafin);
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }
    /**
     * Recomputes the five totals from the two lists, parsing each formatted Cantidad back to a
     * double. A sale with Liquidada 3 counts as cancelled and one with Origen "Traspaso" as a
     * transfer; a row matching both is added to both.
     */
    private void Actualizar(){
        double TotalEntrada=0;
        double TotalSalida=0;
        double TotalCancelada=0;
        double TotalTraspaso=0;
        for (int i = 0; i < modeloProductosSalidas.size(); i++) {
            TotalSalida+=Herramientas.StringParseToDouble(modeloProductosSalidas.get(i).getCantidad());
            if (modeloProductosSalidas.get(i).getLiquidada()==3) {
                TotalCancelada+=Herramientas.StringParseToDouble(modeloProductosSalidas.get(i).getCantidad());
            }
            // Origen comes from optString, so for rows built here it is never null.
            if (modeloProductosSalidas.get(i).getOrigen().equals("Traspaso")) {
                TotalTraspaso+=Herramientas.StringParseToDouble(modeloProductosSalidas.get(i).getCantidad());
            }
        }
        for (int i = 0; i < modeloProductosEntradas.size(); i++) {
            TotalEntrada+=Herramientas.StringParseToDouble(modeloProductosEntradas.get(i).getCantidad());
        }
        totalCanceladas.setText("Canceladas: "+ TotalCancelada);
        totalTraspaso.setText("Traspaso: "+ TotalTraspaso);
        // Example: sales of 5 (Liquidada 3), 2 (Traspaso) and 10 with entries of 20 give Ventas =
        // 17-(2+5) = 10 and Diferencia = 20-(17-5) = 8, printed with Java double formatting as
        // "10.0" and "8.0".
        totalSalidas.setText("Ventas: "+ (TotalSalida-(TotalTraspaso+TotalCancelada)));
        totalEntradas.setText("Entradas: "+TotalEntrada);
        // Only cancellations are taken off sales here, so transfers still lower the difference.
        totalDiferencia.setText("Diferiencia: "+(TotalEntrada-(TotalSalida-TotalCancelada)));
    }

    @Override
    public void Actualizar(String fechaInicio, String fechaFin) {
        if (fechaInicio.isEmpty()||fechaFin.isEmpty()){
            ConsultarEntradasProducto(IDProducto);
        }else {
            ConsultarEntradasProductoFechas(IDProducto,fechaInicio,fechaFin);
        }
    }
}
