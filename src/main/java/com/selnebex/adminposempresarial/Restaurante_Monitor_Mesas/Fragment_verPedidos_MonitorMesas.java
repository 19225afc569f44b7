/*
 * Holds the table chosen on the other tab in idmesa, mesa and area, and loads its orders when a
 * table is chosen or Actualizar is pressed. The inner task chains blocking POSTs through postJson.
 * First it looks up the open comanda of the table, then the number of persons on that comanda,
 * then one request for each person from 1 to that number. Along the way it sums cantidad × price
 * into a total. Results reach the personas list only in onPostExecute, which notifies the adapter
 * created once in onCreateView. productosClick reads the same list to build one person's breakdown
 * with the local precio parser.
 */
package com.selnebex.adminposempresarial.Restaurante_Monitor_Mesas;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.Adaptador_CuentasPersonas;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.CarritoComandas;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.CuentasPersonas;
import com.selnebex.adminposempresarial.R;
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
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Pedidos" tab of MonitorMesas: the orders of the table picked on the "Mesas" tab, one row per
 * person (Adaptador_CuentasPersonas), with the open time of the comanda and the running total.
 * The data comes from ObtenerComanda (open comanda of the table), MaximoPersonas (number of
 * persons) and PedidosPersonas (lines of each person). Tapping a person shows that person's
 * lines with their amounts; "Actualizar" reloads the table.
 */
public class Fragment_verPedidos_MonitorMesas extends Fragment implements Adaptador_CuentasPersonas.cuentasPersonasListener {
    private final String usuario;
    private String basedatos;
    private final String ip = "https://www.restaurante.example/wbsEmpresarial/";
    private final String obtenerComanda = ip + "ObtenerComanda.php";
    private final String maximoPersonas = ip + "MaximoPersonas.php";
    private final String pedidosPersonas = ip + "PedidosPersonas.php";

    /**
     * 0 means no table has been chosen yet. The Actualizar handler checks for it before loading.
     */
    private int idmesa = 0;
    private String mesa = "";
    private String area = "";

    private TextView txtMesa, txtComanda, txtTotal;
    private RecyclerView lista;
    private ProgressDialog progress;
    /**
     * One list object for the adapter's whole life. It is refilled in place, so
     * notifyDataSetChanged is enough to show new data.
     */
    private final ArrayList<CuentasPersonas> personas = new ArrayList<>();

    /** For the system to make the tab again; basedatos then comes from its saved state. */
    public Fragment_verPedidos_MonitorMesas() {
        this(null, null);
    }

    public Fragment_verPedidos_MonitorMesas(String usuario, String basedatos) {
        this.usuario = usuario;
        this.basedatos = basedatos;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("basedatos", basedatos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restored before any load, because doInBackground reads basedatos from this field.
            basedatos = savedInstanceState.getString("basedatos");
        }
        View view = inflater.inflate(R.layout.fragment_ver_pedidos_monitor_mesas, container, false);
        txtMesa = view.findViewById(R.id.txtMesaPedidos);
        txtComanda = view.findViewById(R.id.txtComandaPedidos);
        txtTotal = view.findViewById(R.id.txtTotalPedidos);
        lista = view.findViewById(R.id.listaPedidosPersonas);
        Button actualizar = view.findViewById(R.id.btnActualizarPedidos);

        lista.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is created once over personas. Later loads only change the list's contents
        // and notify it.
        lista.setAdapter(new Adaptador_CuentasPersonas(getActivity(), personas, this));
        txtMesa.setText("Seleccione una mesa");

        actualizar.setOnClickListener(v -> {
            if (idmesa == 0) {
                Toast.makeText(getActivity(), "Seleccione una mesa", Toast.LENGTH_SHORT).show();
            } else {
                cargarPedidos();
            }
        });
        return view;
    }

    /**
     * Called by the "Mesas" tab when a table is tapped; shows it and loads its orders.
     */
    public void mesaSeleccionada(int idmesa, String mesa, String area) {
        this.idmesa = idmesa;
        this.mesa = mesa;
        this.area = area;
        // Before onCreateView has run, txtMesa is null. The table is still stored, and nothing
        // loads until the view exists and Actualizar is pressed.
        if (txtMesa != null) {
            txtMesa.setText("Mesa: " + mesa + "   Area: " + area);
            cargarPedidos();
        }
    }

    private void cargarPedidos() {
        progress = ProgressDialog.show(getActivity(), "Cargando", "Espera por favor...", true);
        // Only the table id travels as a parameter. basedatos is read from the field on the
        // background thread.
        new ObtenerWebService().execute(String.valueOf(idmesa));
    }

    @Override
    public void productosClick(int position, View view) {
        if (position < 0 || position >= personas.size()) {
            return;
        }
        CuentasPersonas persona = personas.get(position);
        StringBuilder detalle = new StringBuilder();
        double subtotal = 0;
        for (CarritoComandas linea : persona.getobjetoContenido()) {
            // Quantity times the parsed price. For example, cantidad 2 and precio "$1,250.50" give
            // 2 × 1250.50 = 2501.00.
            double importe = linea.getCantidad() * precio(linea.getPrecio());
            subtotal += importe;
            detalle.append(linea.getCantidad()).append("  ").append(linea.getDescripcion())
                    .append("  $").append(String.format(Locale.US, "%.2f", importe)).append("\n");
            if (linea.getObservaciones() != null && !linea.getObservaciones().isEmpty()) {
                detalle.append("   ").append(linea.getObservaciones()).append("\n");
            }
        }
        detalle.append("\nTotal: $").append(String.format(Locale.US, "%.2f", subtotal));
        new AlertDialog.Builder(getActivity())
                .setTitle("Mesa " + mesa + " - Persona " + persona.getPersona())
                .setMessage(detalle.toString())
                .setPositiveButton("Aceptar", null)
                .show();
    }

    private static double precio(String texto) {
        try {
            // Removes "$" and commas before parsing, so "$1,250.50" becomes 1250.50. A null or
            // unparseable text counts as 0 rather than failing the total.
            return Double.parseDouble(texto.replace("$", "").replace(",", "").trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * Sends a JSON object by POST and returns the body of a 200 reply, or null.
     */
    private static String postJson(String direccion, JSONObject cuerpo) throws IOException {
        // Connection and stream errors are thrown as IOException. doInBackground catches them and
        // reports a general error.
        HttpURLConnection conexion = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(direccion).openConnection());
        conexion.setDoInput(true);
        conexion.setDoOutput(true);
        conexion.setUseCaches(false);
        conexion.setRequestProperty("Content-Type", "application/json");
        conexion.setRequestProperty("Accept", "application/json");
        conexion.connect();
        OutputStream os = conexion.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(cuerpo.toString());
        writer.flush();
        writer.close();
        // On a non-200 reply the callers act differently. The comanda lookup reports an error, a
        // failed count means zero persons, and a failed person request skips that person.
        if (conexion.getResponseCode() != HttpURLConnection.HTTP_OK) {
            conexion.disconnect();
            return null;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(conexion.getInputStream())));
        StringBuilder result = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            result.append(line);
        }
        reader.close();
        conexion.disconnect();
        return result.toString();
    }

    /**
     * params[0] is the table id. Finds the open comanda of the table, the number of persons and
     * each person's lines; the result replaces the list in onPostExecute.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        private String comanda = "";
        private String fecha = "";
        private double total = 0;
        private final ArrayList<CuentasPersonas> leidas = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("basedatos", basedatos);
                // The table id is sent as text, exactly as it was passed to execute.
                jsonParam.put("mesa", params[0]);
                String respuesta = postJson(obtenerComanda, jsonParam);
                if (respuesta == null) {
                    return "Ocurrio un error";
                }
                JSONArray imprimir = new JSONObject(respuesta).getJSONArray("Imprimir");
                // When the array holds several rows, the last one sets comanda and fecha.
                for (int i = 0; i < imprimir.length(); i++) {
                    JSONObject fila = imprimir.getJSONObject(i);
                    comanda = fila.getString("Comanda");
                    JSONObject fechaJson = fila.optJSONObject("Fecha");
                    // "2024-05-01 13:45:10.000000" is shown without the fraction.
                    fecha = fechaJson == null ? "" : fechaJson.optString("date", "").split("\\.")[0];
                }
                // An empty "Imprimir" array leaves comanda as "", which means the table has no
                // open orders.
                if (comanda.isEmpty()) {
                    return "La mesa no tiene pedidos";
                }

                jsonParam = new JSONObject();
                jsonParam.put("comanda", comanda);
                respuesta = postJson(maximoPersonas, jsonParam);
                // Stays 0 if the count request fails. The loop below then does not run, and the
                // result is an empty list with a total of 0.
                int numero = 0;
                if (respuesta != null) {
                    JSONArray persona = new JSONObject(respuesta).getJSONArray("Persona");
                    for (int i = 0; i < persona.length(); i++) {
                        // Only the last row's "Mensaje" is kept as the person count.
                        numero = persona.getJSONObject(i).getInt("Mensaje");
                    }
                }

                // Persons are numbered from 1 up to numero inclusive, and each is fetched in turn
                // on this same thread.
                for (int j = 1; j <= numero; j++) {
                    jsonParam = new JSONObject();
                    jsonParam.put("comanda", comanda);
                    jsonParam.put("persona", j);
                    respuesta = postJson(pedidosPersonas, jsonParam);
                    if (respuesta == null) {
                        continue;
                    }
                    JSONArray lineas = new JSONObject(respuesta).getJSONArray("Persona");
                    ArrayList<CarritoComandas> contenido = new ArrayList<>();
                    for (int i = 0; i < lineas.length(); i++) {
                        JSONObject linea = lineas.getJSONObject(i);
                        double cantidad = linea.getDouble("Cantidad");
                        String precio = linea.getString("Precio");
                        // total adds up lines across all persons, using the same parsing that
                        // productosClick applies to one person.
                        total += cantidad * precio(precio);
                        contenido.add(new CarritoComandas(linea.getString("Descripcion"), 0, precio, cantidad, null,
                                linea.optString("Observaciones", "")));
                    }
                    // A person whose lines were all moved or cancelled is not shown.
                    if (!contenido.isEmpty()) {
                        leidas.add(new CuentasPersonas(j, contenido));
                    }
                }
                return "";
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return "Ocurrio un error";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            if (getActivity() == null) {
                return;
            }
            // The list is replaced before the message is checked, so even after an error it shows
            // whatever was read.
            personas.clear();
            personas.addAll(leidas);
            // getAdapter is not null here, because onCreateView sets the adapter before any load
            // can start.
            lista.getAdapter().notifyDataSetChanged();
            // A non-empty result is an error or the "no orders" text. The header and total are
            // cleared so they do not describe the previous table.
            if (!s.isEmpty()) {
                txtComanda.setText("");
                txtTotal.setText("");
                Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
                return;
            }
            txtComanda.setText("Comanda: " + comanda + (fecha.isEmpty() ? "" : "   Abierta: " + fecha));
            txtTotal.setText("Total: $" + String.format(Locale.US, "%.2f", total));
            // A comanda was found, but no person had any lines.
            if (personas.isEmpty()) {
                Toast.makeText(getActivity(), "La mesa no tiene pedidos", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
