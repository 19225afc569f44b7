package com.selnebex.adminposempresarial.Inventario.Entrada_Mercancia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.Admin_Menu;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.AdaptadorDetallesMovimiento;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosMovimientos;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the product lines of one goods entry (its Movimiento number), loaded from the server.
 * It is the entry twin of Traspaso_Almacen/DialogDetallesListaTraspaso and shares its layout.
 */
public class DialogDetallesListaEntrada extends DialogFragment {

    private final int movimiento;
    private Activity activity;
    private final ArrayList<datosMovimientos> listadatos = new ArrayList<>();
    private AdaptadorDetallesMovimiento adapter;

    public DialogDetallesListaEntrada(int movimiento) {
        this.movimiento = movimiento;
    }

    /**
     * Required for the framework to recreate the fragment. The dialog then closes in onCreateDialog.
     */
    public DialogDetallesListaEntrada() {
        this(0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog that the system makes again (e.g. after a rotation) has lost what its caller
        // gave it, so it closes at once.
        if (savedInstanceState != null) dismiss();
        activity = getActivity();
        AlertDialog.Builder alerta = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_detalles, null);
        TextView tvTitulo = view.findViewById(R.id.tvTitulo);
        tvTitulo.setText("DETALLES ENTRADA MERCANCIA No. " + movimiento);
        Button btnmhome_detalles = view.findViewById(R.id.btnmhome_detalles);
        RecyclerView movimientosEntradas = view.findViewById(R.id.movimientosEntradas);
        movimientosEntradas.setLayoutManager(new GridLayoutManager(activity, 1));
        // The adapter keeps the same list the request fills, so notifying it shows the rows.
        movimientosEntradas.setAdapter(adapter = new AdaptadorDetallesMovimiento(listadatos));
        btnmhome_detalles.setOnClickListener(view1 -> getDialog().dismiss());
        obtenerEntradaDetalles();
        alerta.setView(view);
        AlertDialog alertDialog = alerta.create();
        // Only the close button ends the dialog.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    /**
     * A numeric value as text; missing, null or non-numeric values become "" (shown as 0.00),
     * because the adapter's money formatter rejects other text.
     */
    private static String numero(JSONObject objeto, String clave) {
        if (objeto.isNull(clave)) {
            return "";
        }
        String valor = objeto.optString(clave).trim();
        return valor.matches("-?(\\d+(\\.\\d*)?|\\.\\d+)") ? valor : "";
    }

    /**
     * Loads the lines with the same service the goods-entry report uses for its detail
     * (Reporte_Entrada_Mercancia_Detallado.php?movimiento=), plus the tenant database.
     * Each element of "Detallado" gives Descripcion, Importe and Cantidad; Iva, Ieps and Fecha
     * are read only when the server sends them.
     */
    private void obtenerEntradaDetalles() {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        String URL = "https://www.servidor-pos.example/wbsEmpresarial/Reporte_Entrada_Mercancia_Detallado.php?movimiento="
                + movimiento + "&basedatos=" + Admin_Menu.basedatos_aux;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                response -> {
                    listadatos.clear();
                    try {
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("Detallado");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objeto = jsonArray.getJSONObject(i);
                            String fecha = "";
                            JSONObject fechaObjeto = objeto.optJSONObject("Fecha");
                            if (fechaObjeto != null) {
                                // Keeps the text before the first dot (drops the fractional seconds).
                                fecha = fechaObjeto.optString("date").split("\\.")[0];
                            }
                            listadatos.add(new datosMovimientos(
                                    objeto.getString("Descripcion"),
                                    numero(objeto, "Importe"),
                                    numero(objeto, "Iva"),
                                    numero(objeto, "Ieps"),
                                    numero(objeto, "Cantidad"),
                                    fecha));
                        }
                        if (jsonArray.length() == 0) {
                            Toast.makeText(activity, "La entrada no tiene productos", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // Rows read before the bad element are kept.
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                    DialogUtils.dismissProgressDialog(activity);
                }, error -> {
            adapter.notifyDataSetChanged();
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity, "No se pudieron cargar los detalles", Toast.LENGTH_SHORT).show();
        });
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
}
