/*
 * Edits one entry of the shared list Facturar.modelo_productos_ventas, chosen by the index given
 * to the constructor. The form is filled from that entry. Quantity, unit price and total are kept
 * consistent by pressing Enter in one of them, and a calcular flag blocks saving while an edit has
 * not been recalculated. The unit-of-measure spinner is filled by a network request that runs each
 * time the dialog is built. Saving writes the fields back, derives the amounts without IVA from
 * the entry's tax rate, and refreshes Carrito_Productos.myAdapter.
 */
package com.selnebex.adminposempresarial.Facturacion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dialog_Carrito extends AppCompatDialogFragment {

    private Activity activity;
    private EditText edt_Folio, claveprodserv, descripcion, editTextCantidad, editTextTotal, editTextPrecio;
    private Spinner claveunid;
    private ArrayAdapter<String> clave_unidad_adap;
    /**
     * Index into Facturar.modelo_productos_ventas. It must still point at an entry both when the
     * dialog is built and when Guardar runs.
     */
    private final int position;

    public Dialog_Carrito(int position) {
        this.position = position;
    }

    /**
     * Required for the framework to recreate the fragment. The dialog then closes in onCreateDialog.
     */
    public Dialog_Carrito() {
        this(0);
    }

    /**
     * Parallel lists filled by ObtenerUnidadesMedida. Index i in both refers to the same unit: the
     * key is in the first list and the description in the second.
     */
    public ArrayList<String> clavesunidadesmedida = new ArrayList<>();
    public ArrayList<String> clavesunidadesmedidaDES = new ArrayList<>();

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A dialog that the system makes again (e.g. after a rotation) has lost what its caller
        // gave it, so it closes at once.
        if (savedInstanceState != null) dismiss();
        activity = this.getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialogo_carrito, null);

        Button cancelar = view.findViewById(R.id.cancela);
        Button guardar = view.findViewById(R.id.guardar);
        edt_Folio = view.findViewById(R.id.edt_Folio);
        claveprodserv = view.findViewById(R.id.edtclaveproducto);
        descripcion = view.findViewById(R.id.descripcion);
        editTextCantidad = view.findViewById(R.id.edt_cantidad);
        editTextTotal = view.findViewById(R.id.edt_importe);
        editTextPrecio = view.findViewById(R.id.edt_importeu);
        claveunid = view.findViewById(R.id.claveunidadmedida);


        builder.setView(view)
                .setView(view)
                .setTitle("Editar producto");
        builder.setCancelable(false);
        this.setCancelable(false);

        cancelar.setOnClickListener(view12 -> getDialog().dismiss());

        guardar.setOnClickListener(v -> {
            // calcular is true only when no amount field has been typed in since the last Enter
            // recalculation, so the saved figures come from that recalculation.
            if (calcular) {
                Guardar();
                // Guardar changes the shared list in place, so the cart screen's adapter only
                // needs a redraw.
                Carrito_Productos.myAdapter.notifyDataSetChanged();
                getDialog().dismiss();
            } else {
                Toast.makeText(activity, "Termine de calcular el precio", Toast.LENGTH_SHORT).show();
            }
        });

        // These fields are filled before the text watcher is attached below, so the prefill does
        // not clear calcular, which starts as true.
        claveprodserv.setText(Facturar.modelo_productos_ventas.get(position).getClaveProdServ());
        descripcion.setText(Facturar.modelo_productos_ventas.get(position).getDescripcion());
        editTextCantidad.setText(Facturar.modelo_productos_ventas.get(position).getCantidad());
        editTextTotal.setText(Herramientas.StringFormatterNumber(Facturar.modelo_productos_ventas.get(position).getImporteconIVA()));
        editTextPrecio.setText(Herramientas.StringFormatterNumber(Facturar.modelo_productos_ventas.get(position).getValorUnitarioconIVA()));
        edt_Folio.setText(Facturar.modelo_productos_ventas.get(position).getIdProducto());

        editTextCantidad.addTextChangedListener(textWatcher);
        editTextTotal.addTextChangedListener(textWatcher);
        editTextPrecio.addTextChangedListener(textWatcher);

        editTextCantidad.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                // Example: quantity 2 and price 58 give a total of 116. The setText on the total
                // fires the watcher, which sets calcular to false; that is why calcular is set
                // back to true after it.
                double Total = Herramientas.StringParseToDouble(editTextCantidad.getText().toString()) * Herramientas.StringParseToDouble(editTextPrecio.getText().toString());
                editTextTotal.setText(Herramientas.StringFormatterNumber(Total));
                calcular = true;
                return true;
            }
            return false;
        });
        editTextPrecio.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                double Total = Herramientas.StringParseToDouble(editTextCantidad.getText().toString()) * Herramientas.StringParseToDouble(editTextPrecio.getText().toString());
                editTextTotal.setText(Herramientas.StringFormatterNumber(Total));
                calcular = true;
                return true;
            }
            return false;
        });
        editTextTotal.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                double Cantidad = Herramientas.StringParseToDouble(editTextCantidad.getText().toString());
                // A zero quantity would make the division below undefined, so it is refused with a
                // message and calcular is left as it was.
                if (Cantidad == 0) {
                    Toast.makeText(activity, "Capture una cantidad mayor a cero", Toast.LENGTH_SHORT).show();
                    return true;
                }
                // Example: a total of 116 and a quantity of 2 give a unit price of 58.
                double Precio = Herramientas.StringParseToDouble(editTextTotal.getText().toString()) / Cantidad;
                editTextPrecio.setText(Herramientas.StringFormatterNumber(Precio));
                calcular = true;
                return true;
            }
            return false;
        });
        // Runs after the view is built because the response handler fills claveunid. The request
        // is asynchronous, so the spinner may still be empty when the dialog first appears.
        ObtenerUnidadesMedida();
        return builder.create();
    }

    /**
     * Copies the form into the entry at position and recomputes the amounts without IVA by
     * dividing by 1 plus the entry's TasaOCuotaTraslado. With a rate of 0.16 the divisor is 1.16,
     * so a price of 116 gives a ValorUnitario of 100. A total of 232 gives an Importe and
     * BaseTraslado of 200 and an ImporteTraslado of 32, the total minus that base.
     */
    public void Guardar() {
        Facturar.modelo_productos_ventas.get(position).setClaveProdServ(claveprodserv.getText().toString().trim());
        Facturar.modelo_productos_ventas.get(position).setDescripcion(descripcion.getText().toString().trim());
        Facturar.modelo_productos_ventas.get(position).setCantidad(Herramientas.StringFormatterNumber(editTextCantidad.getText().toString().trim()));
        Facturar.modelo_productos_ventas.get(position).setImporteconIVA(Herramientas.StringFormatterNumber(editTextTotal.getText().toString().trim()));
        Facturar.modelo_productos_ventas.get(position).setValorUnitarioconIVA(editTextPrecio.getText().toString().trim());
        // The spinner shows descriptions, and the same index picks the matching key from the
        // parallel list. While no unit list is loaded the line keeps the unit it has.
        if (claveunid.getSelectedItemPosition() >= 0) {
            Facturar.modelo_productos_ventas.get(position).setClaveUnidad(clavesunidadesmedida.get(claveunid.getSelectedItemPosition()));
            Facturar.modelo_productos_ventas.get(position).setUnidadMedida(clavesunidadesmedidaDES.get(claveunid.getSelectedItemPosition()));
        }

        double IVA = Herramientas.StringParseToDouble(Facturar.modelo_productos_ventas.get(position).getTasaOCuotaTraslado());
        double Pconiva = Herramientas.StringParseToDouble(editTextPrecio.getText().toString().trim());
        Facturar.modelo_productos_ventas.get(position).setValorUnitario(Herramientas.StringFormatterNumber(Pconiva / (IVA + 1)));

        double Timporte = Herramientas.StringParseToDouble(editTextTotal.getText().toString().trim());
        Facturar.modelo_productos_ventas.get(position).setImporte(Herramientas.StringFormatterNumber(Timporte / (IVA + 1)));
        Facturar.modelo_productos_ventas.get(position).setBaseTraslado(Herramientas.StringFormatterNumber(Timporte / (IVA + 1)));
        Facturar.modelo_productos_ventas.get(position).setImporteTraslado(Herramientas.StringFormatterNumber(Timporte - (Timporte / (IVA + 1))));
    }

    /**
     * Starts true so an untouched form can be saved. The watcher sets it to false on any text
     * change in the three amount fields, and only an Enter recalculation sets it back.
     */
    private boolean calcular = true;
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            calcular = false;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void ObtenerUnidadesMedida() {
        // Sends a POST with no parameters and expects a JSON object whose "Unidades" array holds
        // Clave and Descripcion pairs.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor-pos.example/wbsEmpresarial/Obtener_Unidades_Medida.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Unidades");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            // optString gives an empty string for a missing field, so the two
                            // lists grow together and stay aligned.
                            clavesunidadesmedida.add(jsonObject1.optString("Clave"));
                            clavesunidadesmedidaDES.add(jsonObject1.optString("Descripcion"));
                        }
                    } catch (JSONException e) {
                        // On malformed JSON the entries read so far are kept, and the spinner is
                        // still set up below.
                        e.printStackTrace();
                    }

                    clave_unidad_adap = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, clavesunidadesmedidaDES);
                    claveunid.setAdapter(clave_unidad_adap);

                    // Selecciona la unidad actual del producto una vez cargada la lista
                    String claveUnidadProducto = Facturar.modelo_productos_ventas.get(position).getClaveUnidad();
                    // If no key matches, no selection is made here and the spinner keeps whatever
                    // it shows by default.
                    for (int i = 0; i < clavesunidadesmedida.size(); i++) {
                        if (clavesunidadesmedida.get(i).equals(claveUnidadProducto)) {
                            claveunid.setSelection(i);
                            break;
                        }
                    }

                }, error -> {
            // On a network error the spinner gets the lists as they are, which are empty on a
            // first load. getSelectedItemPosition then stays negative and Guardar keeps the
            // entry's unit.
            clave_unidad_adap = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, clavesunidadesmedidaDES);
            claveunid.setAdapter(clave_unidad_adap);
        }) {
            @Override
            protected Map<String, String> getParams()  {
                Map<String, String> parametros = new HashMap<>();
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

}
