/*
 * A dialog for changing a cart item's price level and discount. The caller must set the item, its
 * position and the listener before showing it, and the activity intent must carry "basedatos" and
 * "usuario" extras. On creation it fetches the product's four price levels into a two-column grid,
 * marks the level matching the item and fills the price field. It also fetches a flag that,
 * together with a permission value, decides whether the price field can be edited. The discount
 * controls switch between percent and amount modes. Grid taps, accept and discount cancellation
 * are all reported to the listener together with the item position.
 */
package com.selnebex.adminposempresarial.Tienda;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.Admin_Menu;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogoCambiarPreciosProductos extends DialogFragment implements AdaptadorPrecios.OnNoteListener {

  /**
   * Each response element adds four entries, with IDs 1 to 4. This list is shared with the
   * adapter, so it is only refilled in place.
   */
  public ArrayList<ModeloPrecios> modeloPrecios = new ArrayList<>();
  public AdaptadorPrecios adaptadorPrecios;

  public ModeloCarrito productoModeloCarrito;
  public EditText precioET, ETdescuento, etPorcentajeDescontar;
  private Activity activity;
  /**
   * quitarprecios stays 1 when the server returns an empty array, which leaves the price field
   * enabled.
   */
  private int itemPosition, quitarprecios = 1;
  private ListenerDialogoCambiarPreciosProductos listener;
  private String basedatos, usuario;
  /**
   * true means the discount is an amount ("($)", no length limit), and false means a percentage
   * ("(%)", at most two digits).
   */
  private Boolean descuentocantidad = false;

  private ImageButton ibCancelarDescuento;
  private TextInputLayout TIdescuento;
  private Button CambioDescuento;

  public void setItemPosition(int itemPosition) {

    this.itemPosition = itemPosition;
  }

  public void setProductoModeloCarrito(ModeloCarrito productoModeloCarrito) {
    this.productoModeloCarrito = productoModeloCarrito;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    activity = getActivity();
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    // Throws if the activity was started without extras, because getExtras is dereferenced
    // directly.
    basedatos = activity.getIntent().getExtras().getString("basedatos");
    usuario = activity.getIntent().getExtras().getString("usuario");
    LayoutInflater inflater = activity.getLayoutInflater();
    View view = inflater.inflate(R.layout.cambiar_preciosp, null);

    RecyclerView listaCambiarP = view.findViewById(R.id.listacambiarP);
    CambioDescuento = view.findViewById(R.id.CambioDescuento);
    etPorcentajeDescontar = view.findViewById(R.id.porcentajeDecuento);
    ETdescuento = view.findViewById(R.id.ETdescuento);
    TIdescuento = view.findViewById(R.id.TIdescuento);
    ibCancelarDescuento = view.findViewById(R.id.cancelarDescuento);

    listaCambiarP.setLayoutManager(new GridLayoutManager(activity, 2));
    adaptadorPrecios = new AdaptadorPrecios(modeloPrecios, this);
    listaCambiarP.setAdapter(adaptadorPrecios);

    precioET = view.findViewById(R.id.preciomm);
    Button aceptar = view.findViewById(R.id.aceptarcambiar);
    Button cancelar = view.findViewById(R.id.cancelarcambiarP);

    cancelar.setOnClickListener(v -> getDialog().cancel());

    CambioDescuento.setOnClickListener(view1 -> toggleDescuento());

    // Both requests are sent before the discount views are initialised. Their callbacks run later,
    // once the views below are assigned.
    ObtenerQuitarPrecios();

    aceptar.setOnClickListener(v -> {
      listener.AplicarDescuento(descuentocantidad, itemPosition);
      getDialog().dismiss();
    });

    ibCancelarDescuento.setOnClickListener(v -> {
      // Hides the discount fields, tells the listener to drop the item's discount, and resets the
      // discount amount to "0".
      esconderDescuento(true);
      listener.CancelarDescuento(itemPosition);
      ETdescuento.setText("0");
      etPorcentajeDescontar.setText("");
    });

    obtenerPreciosProductos();
    initializeDescuento();
    // Called last, after every view is assigned, so a listener that calls back into iniciarDialog
    // can safely touch the views.
    listener.IniciarDialogCambiarPreciosProducto(productoModeloCarrito, itemPosition);

    builder.setView(view);
    return builder.create();
  }

  /**
   * Uses views assigned in onCreateDialog, so it must not be called before the dialog is created.
   */
  public void iniciarDialog(ModeloCarrito productoModeloCarrito) {

    if (productoModeloCarrito.getDescuento() > 0) {
      esconderDescuento(false);
      ETdescuento.setText(Herramientas.StringFormatterMoney(productoModeloCarrito.getDescuento()));
      // Sets the flag to the opposite of the stored mode so that toggleDescuento flips it back and
      // applies that mode's hint and filter. For example, a stored value of true becomes false,
      // and the toggle then shows "($)" and sets it to true again.
      descuentocantidad = !productoModeloCarrito.getDescuentocantidad();
      toggleDescuento();
      // Runs after the toggle, because toggling clears this field.
      etPorcentajeDescontar.setText(productoModeloCarrito.getValorETDescuento());
    } else {
      esconderDescuento(true);
    }
  }

  /**
   * Each call switches mode and clears the entered value. The percent mode's two-character filter
   * caps the input at 99.
   */
  public void toggleDescuento() {
    if (!descuentocantidad) {
      CambioDescuento.setText("($)");
      etPorcentajeDescontar.setHint("$" + "200");
      etPorcentajeDescontar.setText("");
      descuentocantidad = true;
      etPorcentajeDescontar.setFilters(new InputFilter[]{});
    } else {
      CambioDescuento.setText("(%)");
      etPorcentajeDescontar.setHint("10" + "%");
      descuentocantidad = false;
      etPorcentajeDescontar.setText("");
      InputFilter[] FilterArray = new InputFilter[1];
      FilterArray[0] = new InputFilter.LengthFilter(2);
      etPorcentajeDescontar.setFilters(FilterArray);
    }
  }

  public void esconderDescuento(boolean bandera) {
    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) precioET.getLayoutParams();
    if (bandera) {
      TIdescuento.setVisibility(View.GONE);
      ibCancelarDescuento.setVisibility(View.GONE);
      // setMargins takes pixels. The price field gets 150 px side margins while the discount
      // fields are hidden and none while they are shown.
      mlp.setMargins(150, 0, 150, 0);
    } else {
      ibCancelarDescuento.setVisibility(View.VISIBLE);
      TIdescuento.setVisibility(View.VISIBLE);
      mlp.setMargins(0, 0, 0, 0);
    }
    precioET.setLayoutParams(mlp);
  }

  /**
   * Always returns to the default state: percent mode with the discount fields hidden.
   */
  public void initializeDescuento() {
    esconderDescuento(true);
    descuentocantidad = false;
    CambioDescuento.setText("(%)");
    etPorcentajeDescontar.setHint("10" + "%");
    etPorcentajeDescontar.setText("");
    InputFilter[] FilterArray = new InputFilter[1];
    FilterArray[0] = new InputFilter.LengthFilter(2);
    etPorcentajeDescontar.setFilters(FilterArray);
  }

  @Override
  public void onNoteClick(final int position) {
    // The tapped grid position is passed as the price selection, along with the cart row it
    // applies to.
    listener.CambiarPreciosProducto(position, itemPosition);
  }

  private void obtenerPreciosProductos() {
    modeloPrecios.clear();
    StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-server.example/wbsEmpresarial/buscar_varios_precios2.php", response -> {
      try {
        JSONObject obj = new JSONObject(response);
        JSONArray precios = obj.getJSONArray("Precios");

        for (int i = 0; i < precios.length(); i++) {
          JSONObject c = precios.getJSONObject(i);
          modeloPrecios.add(new ModeloPrecios(1, "Precio1", c.optDouble("Precio1"), 1));
          modeloPrecios.add(new ModeloPrecios(2, "Precio2", c.optDouble("Precio2"), 0));
          modeloPrecios.add(new ModeloPrecios(3, "Precio3", c.optDouble("Precio3"), 0));
          modeloPrecios.add(new ModeloPrecios(4, "Precio4", c.optDouble("Precio4"), 0));
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
      // Marks only the level whose ID equals the item's nPrecio and copies its price into the
      // field. For example, an nPrecio of 3 shows Precio3 and activates entry 3. If no ID matches,
      // every entry is inactive and the field is left unchanged.
      for (int i = 0; i < modeloPrecios.size(); i++) {
        if (modeloPrecios.get(i).getID() == productoModeloCarrito.getnPrecio()) {
          precioET.setText(modeloPrecios.get(i).getPrecio() + "");
          modeloPrecios.get(i).setActivo(1);
        } else {
          modeloPrecios.get(i).setActivo(0);
        }
      }
      adaptadorPrecios.notifyDataSetChanged();
    }, error -> {
      // On failure the grid stays empty, because the list was cleared before the request.
      Toast.makeText(activity, "No se pudieron obtener los precios", Toast.LENGTH_SHORT).show();
    }) {
      @Override
      protected Map<String, String> getParams() {
        Map<String, String> parametros = new HashMap<>();
        parametros.put("id", productoModeloCarrito.getID() + "");
        return parametros;
      }
    };
    VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
  }

  public interface ListenerDialogoCambiarPreciosProductos {
    void CambiarPreciosProducto(int nPrecio, int position);

    void IniciarDialogCambiarPreciosProducto(ModeloCarrito productoModeloCarrito, int itemPosition);

    void AplicarDescuento(boolean desceunto, int itemPosition);

    void CancelarDescuento(int itemPosition);
  }

  public void setListener(ListenerDialogoCambiarPreciosProductos listener) {
    this.listener = listener;
  }

  private void ObtenerQuitarPrecios() {
    StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-server.example/wbsEmpresarial/Obtener_Quitar_Precios.php", response -> {
      try {
        JSONObject obj = new JSONObject(response);
        JSONArray jsonArray = obj.getJSONArray("quitarprecios");
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject jsonObject = jsonArray.getJSONObject(i);
          // When several elements are returned, the last one's value is kept.
          quitarprecios = jsonObject.getInt("quitarprecios");
        }
        // The field is editable when the flag is 1 or permiso_aux is "1". If parsing fails, the
        // field keeps its previous state.
        precioET.setEnabled(quitarprecios == 1 || Admin_Menu.permiso_aux.equals("1"));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }, error -> {
      // Without a server answer, only the permission value decides whether prices can be typed.
      precioET.setEnabled(Admin_Menu.permiso_aux.equals("1"));
    }) {
      @Override
      protected Map<String, String> getParams() {
        Map<String, String> parametros = new HashMap<String, String>();
        parametros.put("BaseDatos", basedatos);
        parametros.put("Usuario", usuario);
        return parametros;
      }
    };
    VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
  }
}
