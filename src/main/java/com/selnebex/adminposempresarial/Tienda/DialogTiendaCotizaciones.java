/*
 * A dialog that loads the quotes for one database from a web service and lists them in a
 * one-column RecyclerView with a count. Typing in the search box filters the list by subject. Two
 * lists are kept. The original list holds the full server result, and the filtered list is the one
 * object the adapter displays, so it is always refilled in place. Row taps come back through
 * onNoteClick with a case string: "vista" hands the quote's folio, subject and client to the
 * listener and closes. "ver" opens a tax-selection dialog whose cart-clearing callback is
 * forwarded. "eliminar" asks for confirmation, posts estado 0 for the quote and reloads the list.
 */
package com.selnebex.adminposempresarial.Tienda;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogTiendaCotizaciones extends AppCompatDialogFragment implements AdaptadorTiendaCotizaciones.OnNoteListener,
  DialogTIendaCotizacionesSeleccionImpuestos.listenerDialogTiendaCotizacionesSeleccionImpuestos {

  /**
   * Sent as the "basedatos" parameter of every list request.
   */
  private final String basedatos;
  private Activity activity;
  private EditText busquedaAsunto;
  private TextView ContadorTickets;
  private final ArrayList<ModeloCotizaciones> arrayCotizacionesOriginal = new ArrayList<>();
  /**
   * The adapter holds this exact list, so it is only cleared and refilled, never reassigned. A new
   * list here would leave the adapter showing stale rows.
   */
  private ArrayList<ModeloCotizaciones> arrayCotizaciones = new ArrayList<>();
  private AdaptadorTiendaCotizaciones adaptadorTiendaCotizaciones;
  private DialogTiendaCotizacionesListener listener;

  public DialogTiendaCotizaciones(String basedatos) {
    this.basedatos = basedatos;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    activity = getActivity();
    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
    LayoutInflater inflater = activity.getLayoutInflater();
    View view = inflater.inflate(R.layout.dialog_listacotizaciones, null);
    builder.setView(view)
      .setView(view)
      .setTitle("Seleccione la cotización")
    ;

    ContadorTickets = view.findViewById(R.id.ContadorTickets);
    busquedaAsunto = view.findViewById(R.id.busquedaAsunto);

    RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
    recyclerView.setLayoutManager(new GridLayoutManager(activity, 1));
    adaptadorTiendaCotizaciones = new AdaptadorTiendaCotizaciones(arrayCotizaciones, this);
    recyclerView.setAdapter(adaptadorTiendaCotizaciones);

    // The request starts only after the adapter and counter exist, because both response callbacks
    // update them.
    Obtener_Cotizaciones_WBS();

    busquedaAsunto.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filters again on every keystroke, using the full text currently in the box.
        buscarCotizaciones(s.toString());
      }

      @Override
      public void afterTextChanged(Editable s) {}
    });

    return builder.create();
  }

  private void Obtener_Cotizaciones_WBS() {
    // Cleared before each request so that a reload after a deletion does not append duplicates.
    arrayCotizacionesOriginal.clear();
    StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-server.example/wbsEmpresarial/select_cotizaciones2.php", response -> {
      try {
        JSONObject obj = new JSONObject(response);
        JSONArray jsonArray = obj.getJSONArray("Cotizacion");
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject jsonObject = jsonArray.getJSONObject(i);
          // Each quote's date comes from the "date" string inside the "Fecha" object and keeps
          // only the text before the first period. For example, "A.B" becomes "A".
          arrayCotizacionesOriginal.add(new ModeloCotizaciones(
            jsonObject.optInt("ID"),
            jsonObject.getJSONObject("Fecha").getString("date").split("\\.")[0],
            jsonObject.optString("Alias"),
            jsonObject.optString("Asunto"),
            jsonObject.optDouble("Importe"),
            jsonObject.optInt("Cliente"),
            jsonObject.optInt("Orden")
          ));
        }
      } catch (JSONException e) {
        // If parsing fails part way, the quotes added so far are still copied and shown below.
        e.printStackTrace();
      }
      // A reload shows every quote, and the filtered list only changes again when the search text
      // changes.
      arrayCotizaciones.clear();
      arrayCotizaciones.addAll(arrayCotizacionesOriginal);
      ContadorTickets.setText("" + arrayCotizaciones.size());
      adaptadorTiendaCotizaciones.notifyDataSetChanged();
    }, error -> {
      // On a network error the current rows stay as they are, and the counter is refreshed.
      adaptadorTiendaCotizaciones.notifyDataSetChanged();
      ContadorTickets.setText("" + arrayCotizaciones.size());
    }) {
      @Override
      protected Map<String, String> getParams() {
        Map<String, String> parametros = new HashMap<>();
        parametros.put("basedatos", basedatos);
        return parametros;
      }
    };
    VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
  }

  /**
   * Shows a progress dialog and posts estado "0" for the quote at the given row. On success it
   * reloads the list; either way the progress dialog is closed.
   */
  private void Eliminar_Cotizacion_WBS(int position) {
    DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
    StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-server.example/wbsEmpresarial/ActualizarCotizacionesPOST.php", response -> {
      Obtener_Cotizaciones_WBS();
      DialogUtils.dismissProgressDialog(activity);
    }, error -> {
      DialogUtils.dismissProgressDialog(activity);
    }) {
      @Override
      protected Map<String, String> getParams() {
        Map<String, String> parametros = new HashMap<>();
        // The folio is read from the filtered list, so the position refers to the rows as
        // displayed.
        parametros.put("id", arrayCotizaciones.get(position).getFolio() + "");
        parametros.put("estado", "0" + "");
        return parametros;
      }
    };
    VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
  }

  /**
   * Case-insensitive substring match on the subject. An empty text matches every quote, which
   * restores the full list.
   */
  private void buscarCotizaciones(String text) {
    arrayCotizaciones.clear();
    for (ModeloCotizaciones m : arrayCotizacionesOriginal) {
      if (m.getAsunto().toLowerCase().contains(text.toLowerCase())) {
        arrayCotizaciones.add(m);
      }
    }
    adaptadorTiendaCotizaciones.notifyDataSetChanged();
    ContadorTickets.setText(arrayCotizaciones.size() + "");
  }

  public interface DialogTiendaCotizacionesListener {
    void cotizacionId(String folio, String asunto, int idCliente);
    void LimpiarCarritoDialogTiendaCotizaciones();
  }

  public void setDialogTiendaCotizacionesListener(DialogTiendaCotizacionesListener listener) {
    this.listener = listener;
  }

  @Override
  public void onNoteClick(int position, String caso) {
    // Any case string other than these three is ignored.
    switch (caso) {
      case "vista":
        // The folio is sent as a string, while the client id stays an int.
        listener.cotizacionId(arrayCotizaciones.get(position).getFolio() + "",
          arrayCotizaciones.get(position).getAsunto(),
          arrayCotizaciones.get(position).getIdCliente());
        dismiss();
        break;
      case "ver": {
        // The tax dialog gets the folio as a number. This dialog registers itself to receive that
        // dialog's cart-clearing callback.
        DialogTIendaCotizacionesSeleccionImpuestos impuestos = new DialogTIendaCotizacionesSeleccionImpuestos(arrayCotizaciones.get(position).getFolio());
        impuestos.setListenerDialogTiendaCotizacionesSeleccionImpuestos(this);
        impuestos.show(getFragmentManager(), "Seleccionar impuestos");
        break;
      }
      case "eliminar": {
        new AlertDialog.Builder(activity)
          .setTitle("Eliminar cotización")
          .setMessage("¿Estás seguro de que deseas eliminar la cotización No. " + arrayCotizaciones.get(position).getOrden() + "?")
          .setPositiveButton("Eliminar", (dialog, which) -> Eliminar_Cotizacion_WBS(position)).setNegativeButton("Cancelar", null).show();
      }
      break;
    }
  }

  @Override
  public void LimpiarCarritoDialogTiendaCotizacionesSeleccionImpuestos() {
    // Forwarded unchanged, so the owner of this dialog learns when the tax dialog clears the cart.
    listener.LimpiarCarritoDialogTiendaCotizaciones();
  }
}
