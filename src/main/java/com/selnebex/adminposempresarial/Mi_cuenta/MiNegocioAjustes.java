/*
 * Shows and edits a business's settings: on start it posts the database name from the launching
 * intent to a settings endpoint, then fills the checkboxes, legend text and time field from the
 * JSON reply and copies the flags into the usuarioPreferencias shared preferences. Tapping guardar
 * posts the current values to a second endpoint and, once the reply parses, fetches again so the
 * screen and preferences show what the server now holds. The flag fields lt, quitarprecios and
 * PedirMontoDeclaradoCaja are shared by the click listeners, the fetch and the save. The progress
 * dialog is closed in the reply, parse-error and network-error handlers.
 */
package com.selnebex.adminposempresarial.Mi_cuenta;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiNegocioAjustes extends AppCompatActivity {
    /**
     * Database name sent as BaseDatos in every request, taken from the intent extras.
     */
    private String basedatos;
    private Activity activity;
    /**
     * Static, so the last saved time value is shared by every instance of this activity; it is set
     * from the time field just before a save request.
     */
    public static int Tiempo = 0;
    private String mensaje;
    private SwipeRefreshLayout refresh;
    private LinearLayout lyt_Leyenda;
    private EditText tiempo, edt_Leyenda;
    private TextView lbl_Detalles,
            Lbl_Leyenda,
            Lbl_Cambios,
            inf_tiempo_Detalles,
            TVPrecioSinIva;
    private CheckBox Pedirmontodeclarado,
            Chb_Leyenda,
            cambioprecios,
            CheckPrecioSinIva;
    /**
     * Set from its checkbox only when guardar is tapped, and from the server on each fetch; 1
     * means checked, 0 unchecked.
     */
    private int PedirMontoDeclaradoCaja;
    private String lt_text = "";
    /**
     * Legend flag: 1 shows lyt_Leyenda and is sent as LT. Checkbox clicks update it, and each
     * fetch overwrites it.
     */
    private int lt = 0;
    /**
     * Same 1/0 scheme for the cambioprecios checkbox, sent as quitarprecios.
     */
    private int quitarprecios = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_negocio_ajustes);

        //Traemos el intent para obtener la base de datos
        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, so the activity must be
        // started with a bundle holding basedatos or this line throws NullPointerException.
        basedatos = extras.getString("basedatos");

        activity = this;
        //Definimos los botones, editText, TextView, CheckBox, ect...
        ImageButton IMBtn_Leyenda = findViewById(R.id.IMBtn_Leyenda);
        ImageButton IMBtn_info = findViewById(R.id.IMBtn_info);
        ImageButton precios_info = findViewById(R.id.precios_info);
        ImageButton inf_tiempo = findViewById(R.id.inf_tiempo);
        ImageButton guardar = findViewById(R.id.guardar);
        ImageButton IBPrecioSinIva = findViewById(R.id.IBPrecioSinIva);
        Button btnhomecoman = findViewById(R.id.btnhomecoman);
        TVPrecioSinIva = findViewById(R.id.TVPrecioSinIva);
        CheckPrecioSinIva = findViewById(R.id.CheckPrecioSinIva);
        Chb_Leyenda = findViewById(R.id.Chb_Leyenda);
        Lbl_Leyenda = findViewById(R.id.Lbl_Leyenda);
        edt_Leyenda = findViewById(R.id.edt_Leyenda);
        lyt_Leyenda = findViewById(R.id.lyt_Leyenda);
        lbl_Detalles = findViewById(R.id.Lbl_Detalles);
        Pedirmontodeclarado = findViewById(R.id.bmm);
        refresh = findViewById(R.id.Refresh);
        Lbl_Cambios = findViewById(R.id.Lbl_Cambios);
        cambioprecios = findViewById(R.id.cambioprecios);
        tiempo = findViewById(R.id.tiempo);
        inf_tiempo_Detalles = findViewById(R.id.inf_tiempo_Detalles);

        btnhomecoman.setOnClickListener(v -> {
            finish();
        });


        // Each info button shows or hides its own explanation label.
        IMBtn_info.setOnClickListener(v -> toggleVisibility(lbl_Detalles));
        IMBtn_Leyenda.setOnClickListener(v -> toggleVisibility(Lbl_Leyenda));
        precios_info.setOnClickListener(v -> toggleVisibility(Lbl_Cambios));
        inf_tiempo.setOnClickListener(v -> toggleVisibility(inf_tiempo_Detalles));
        IBPrecioSinIva.setOnClickListener(v -> toggleVisibility(TVPrecioSinIva));

        guardar.setOnClickListener(v -> {


        // The amount flag is read from its checkbox at save time, unlike lt and quitarprecios,
        // which follow click listeners.
        if(Pedirmontodeclarado.isChecked()) {
            PedirMontoDeclaradoCaja = 1;
        }else {
            PedirMontoDeclaradoCaja = 0;
        }

            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            GuardarDatosAjustes();

        });

        // setChecked from a fetch does not fire an OnClickListener, so the fetch sets lt and the
        // layout visibility itself.
        Chb_Leyenda.setOnClickListener(v -> {
            if (Chb_Leyenda.isChecked()) {
                lt = 1;
                lyt_Leyenda.setVisibility(View.VISIBLE);
            } else {
                lt = 0;
                lyt_Leyenda.setVisibility(View.GONE);
            }
        });

        // Pull-to-refresh reloads from the server; every reply handler stops the spinner with
        // setRefreshing(false).
        refresh.setOnRefreshListener(() -> {
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            ObtenerAjustesNegocios();
            lbl_Detalles.setVisibility(View.GONE);
        });

        cambioprecios.setOnClickListener(v -> {
            if (cambioprecios.isChecked()) {
                quitarprecios = 1;
            }else {
                quitarprecios = 0;
            }
        });

        // The fields keep their layout defaults until the first reply arrives.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        ObtenerAjustesNegocios();

    }


    /**
     * Anything not VISIBLE, INVISIBLE included, becomes VISIBLE. Hiding uses GONE, so the label
     * also gives up its space in the layout.
     */
    private void toggleVisibility(View view) {
        if (view == null) {
            return;
        }
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Parses the time field, then queues a POST. Volley runs the reply callbacks on the main
     * thread, and only a reply that parses leads to a reload.
     */
    private void GuardarDatosAjustes(){

        try{

            // Parsed before the request is built. An empty or non-numeric field throws
            // NumberFormatException, which the outer catch turns into a toast and a closed dialog,
            // with nothing sent; " 15 " trims to 15 and is sent as "15".
            Tiempo = Integer.parseInt(tiempo.getText().toString().trim());

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.tienda.example/wbsEmpresarial/AjustesNegocios5.php",
                    response -> {
                        try {
                            JSONObject arreglo = new JSONObject(response);
                            // A reply without Negocio, or with it null, skips the message check
                            // but still closes the dialog and reloads.
                            if (!arreglo.isNull("Negocio")) {
                                JSONArray json = arreglo.getJSONArray("Negocio");
                                // Only the last element's Mensaje is kept; with an empty array
                                // mensaje keeps its earlier value.
                                for (int i = 0; i < json.length(); i++) {
                                    JSONObject ob = json.getJSONObject(i);
                                    mensaje = ob.getString("Mensaje");
                                }


                                // Constant-first comparison, so a null mensaje just gives no
                                // toast.
                                if ("OK".equals(mensaje)) {
                                    Toast.makeText(activity, "Datos Guardados con Exito", Toast.LENGTH_SHORT).show();
                                }


                            }

                            DialogUtils.dismissProgressDialog(activity);
                            // The reload runs after every parsed reply, not only OK, so the form
                            // is reset to what the server holds.
                            ObtenerAjustesNegocios();
                        } catch (JSONException e) {
                            Toast.makeText(activity, "Error: "+e, Toast.LENGTH_SHORT).show();
                            DialogUtils.dismissProgressDialog(activity);
                        }
                    },
                    error -> {
                        Toast.makeText(activity, "Error: "+error, Toast.LENGTH_SHORT).show();
                        DialogUtils.dismissProgressDialog(activity);
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    params.put("BaseDatos", basedatos);
                    params.put("PedirMontoDeclaradoCaja", PedirMontoDeclaradoCaja+"");
                    params.put("LT", lt+"");
                    lt_text = edt_Leyenda.getText().toString().trim();
                    params.put("LT_text", lt_text);
                    params.put("quitarprecios", quitarprecios+"");
                    params.put("Tiempo", String.valueOf(Tiempo));
                    // Read straight from the checkbox: checked sends "1", unchecked "0".
                    params.put("PrecioSinImpuestos", CheckPrecioSinIva.isChecked() ? "1" : "0");

                    return params;
                }
            };

            VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
        }catch (Exception e){
            Toast.makeText(activity, "Error: "+e, Toast.LENGTH_SHORT).show();
            DialogUtils.dismissProgressDialog(activity);
        }
    }

    /**
     * Fetches the stored settings for basedatos and applies them to the widgets, the flag fields
     * and the preferences.
     */
    private void ObtenerAjustesNegocios() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.tienda.example/wbsEmpresarial/ObtenerAjustesNegocios3.php",
                response -> {
                    try {

                        JSONObject respuestaJSON = new JSONObject(response);
                        // getJSONArray throws if Negocio is missing or is not an array; the catch
                        // then runs before any widget has changed.
                        JSONArray json = respuestaJSON.getJSONArray("Negocio");
                        SharedPreferences sharedPreferences = getSharedPreferences("usuarioPreferencias", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();

                        // "Tiempo" se lee del último elemento del arreglo (o de la respuesta si viene vacío)
                        JSONObject ob = respuestaJSON;
                        for (int i = 0; i < json.length(); i++) {
                            ob = json.getJSONObject(i);
                            // Missing or null keys fall back to 0 or empty text, so a sparse
                            // element does not throw here.
                            PedirMontoDeclaradoCaja = ob.isNull("PedirMontoDeclaradoCaja") ? 0 : ob.getInt("PedirMontoDeclaradoCaja");
                            lt = ob.isNull("LT") ? 0 : ob.getInt("LT");
                            lt_text = ob.isNull("LT_text") ? "" : ob.getString("LT_text");
                            edt_Leyenda.setText(lt_text);
                            quitarprecios = ob.isNull("quitarprecios") ? 0 : ob.getInt("quitarprecios");

                            // No null fallback here: a missing key throws JSONException, and the
                            // legend text already set in this pass keeps its new value.
                            if (ob.getInt("PrecioSinImpuestos") == 1) {
                                CheckPrecioSinIva.setChecked(true);
                                editor.putBoolean("PrecioSinImpuestos", true);
                                editor.apply();
                            } else {
                                CheckPrecioSinIva.setChecked(false);
                                editor.putBoolean("PrecioSinImpuestos", false);
                                editor.apply();
                            }
                        }

                        // The flags from the loop are applied once, here. With several elements
                        // the last one wins; with none, the earlier field values are applied
                        // again.
                        refresh.setRefreshing(false);
                        if (PedirMontoDeclaradoCaja == 1) {
                            editor.putBoolean("PedirMontoDeclaradoCaja", true);
                            editor.apply();
                            Pedirmontodeclarado.setChecked(true);
                        } else {
                            editor.putBoolean("PedirMontoDeclaradoCaja", false);
                            editor.apply();
                            Pedirmontodeclarado.setChecked(false);
                        }

                        // LT_text is stored only while the legend is on, so turning it off leaves
                        // the old text in the preferences.
                        if (lt == 1) {
                            editor.putBoolean("LT", true);
                            lyt_Leyenda.setVisibility(View.VISIBLE);
                            editor.putString("LT_text", lt_text);
                            editor.apply();
                            Chb_Leyenda.setChecked(true);
                        } else {
                            editor.putBoolean("LT", false);
                            lyt_Leyenda.setVisibility(View.GONE);
                            editor.apply();
                            Chb_Leyenda.setChecked(false);
                        }

                        if(quitarprecios == 1){
                            editor.putBoolean("quitarprecios", true);
                            editor.apply();
                            cambioprecios.setChecked(true);
                        }else {
                            editor.putBoolean("quitarprecios", false);
                            editor.apply();
                            cambioprecios.setChecked(false);
                        }

                        // getString throws if Tiempo is absent, which skips the dismissal below
                        // and runs the catch instead.
                        tiempo.setText(ob.getString("Tiempo"));
                        DialogUtils.dismissProgressDialog(activity);


                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtils.dismissProgressDialog(activity);
                        refresh.setRefreshing(false);
                    }
                },
                error -> {
                    DialogUtils.dismissProgressDialog(activity);
                    refresh.setRefreshing(false);
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("BaseDatos", basedatos);
                return params;
            }
        };


        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
}
