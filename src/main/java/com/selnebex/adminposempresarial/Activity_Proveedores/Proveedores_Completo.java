/*
 * Android screen for creating a new supplier or updating an existing one through server requests.
 * onCreate reads the "ID" extra: "0" builds the three tab fragments at once, while any other value
 * first loads the supplier with ObtenerDatosProveedores into the static Arrayllenar list and
 * builds the tabs only after that reply. guardar checks required fields and catalog selections on
 * the fragments, then CrearActualizarProveedores posts every field read from the fragment widgets.
 * InicializarFragments must have run before guardar or limpiarvariables, because both read widgets
 * through the static fragment references.
 */
package com.selnebex.adminposempresarial.Activity_Proveedores;

import static com.selnebex.adminposempresarial.Utils.Herramientas.StringFormatterNumber;
import static com.selnebex.adminposempresarial.Utils.Herramientas.getTextET;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.Activity_Clientes.Admin_Clientes;
import com.selnebex.adminposempresarial.Admin_Menu;
import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the tab pager plus public static state (mode, titles, loaded data, fragment references)
 * that outlives any single instance of the screen.
 */
public class Proveedores_Completo extends AppCompatActivity {

    private ViewPager panel;
    private TabLayout tabLayout;

    /**
     * These static fragment references are replaced on each InicializarFragments call and read by
     * guardar, limpiarvariables and the save parameters.
     */
    public static GeneralFragmentPR generalFragmentPR;
    public static DireccionFragmentPR direccionFragmentPR;
    public static FacturaFragmentPR facturaFragmentPR;

    public static Boolean Estado;

    private ViewPagerAdapter adap;
    private Activity activity;

    /**
     * empre is "0" in new mode or the leading id taken from the "ID" extra in update mode; aux
     * keeps the raw extra, and bd is set only in update mode.
     */
    public static String empre,cambiar,id_2,aux,bd;
    public static String titulo, titulo_pro;
    /**
     * Flat list with 34 values per returned record in a fixed order, so a value is found by its
     * position, for example RFC at index 20.
     */
    public static ArrayList<String> Arrayllenar = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proveedores__completo);
        activity = this;

        // The launching intent must carry extras with an "ID" string, or the later equals and
        // split calls fail on null.
        aux = getIntent().getExtras().getString("ID");

        Button guardar =  findViewById(R.id.guardar);
        Button home = findViewById(R.id.btnhome_pro);
        TextView tvTitulo =  findViewById(R.id.tv_titulo_pro);
        panel =  findViewById(R.id.panel_proveedorescom);
        tabLayout =  findViewById(R.id.tablayout_clcom);

        adap = new ViewPagerAdapter(getSupportFragmentManager());

        // Because the list is static it keeps the previous supplier's values between openings, so
        // it is emptied before a new load appends to it.
        Arrayllenar.clear();

        if (!getIntent().getExtras().getString("ID").equals("0")){

            // Only the text before the first ", " becomes the id, for example "15, Proveedor"
            // gives "15".
            empre = getIntent().getExtras().getString("ID").split(", ")[0];
            bd = Admin_Clientes.basedatos;
            cambiar = "Actualizar";
            titulo = "ACTUALIZAR PROVEEDOR";
            titulo_pro = "Actualizar Proveedor";
            // The dialog stays up until the load reply or error arrives, and both of those paths
            // dismiss it.
            DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
            ObtenerDatosProveedores(empre,Admin_Clientes.estado);
        }
        else {

            empre = "0";
            cambiar = "Guardar";
            titulo = "NUEVO PROVEEDOR";
            titulo_pro = "Nuevo Proveedor";
            // New mode has no data to wait for, so the tabs are built immediately.
            InicializarFragments();
        }

        tvTitulo.setText(titulo_pro);

        home.setOnClickListener(v -> finish());

        guardar.setOnClickListener(v -> guardar());
    }

    /**
     * Each call creates fresh fragment instances and overwrites the static references, so later
     * reads reach the newest widgets.
     */
    private void InicializarFragments(){
        generalFragmentPR = new GeneralFragmentPR();
        direccionFragmentPR = new DireccionFragmentPR();
        facturaFragmentPR = new FacturaFragmentPR();

        adap.AddFragment(generalFragmentPR,"General");
        adap.AddFragment(direccionFragmentPR,"Dirección");
        adap.AddFragment(facturaFragmentPR,"Factura");

        panel.setAdapter(adap);
        tabLayout.setupWithViewPager(panel);
        // A limit of three keeps all three pages created while another tab is shown, so guardar
        // can read widgets on tabs the user never opened.
        panel.setOffscreenPageLimit(3);
    }

    /**
     * Resets a few widgets on the current fragments; it runs only after a successful save, just
     * before the screen closes.
     */
    public void limpiarvariables (){
        facturaFragmentPR.spinnerFormaP.setSelection(0);
        facturaFragmentPR.spinnerResidencia.setSelection(0);
        generalFragmentPR.checkBoxActivo.setChecked(false);
        generalFragmentPR.edtRepresentante.setText("");
        generalFragmentPR.edtTelefono.setText("");
    }

    /**
     * Example: if Nombre and RFC are blank, camposVacios becomes "Nombre, RFC, ", is cut to
     * "Nombre, RFC" and shown in a toast, and nothing is sent.
     */
    public void guardar(){

        String etNombre = generalFragmentPR.edtNombre.getText().toString().trim();
        String etAlias = generalFragmentPR.edtAlias.getText().toString().trim();
        String rfc = facturaFragmentPR.edtRFC.getText().toString().trim();

        StringBuilder camposVacios = new StringBuilder();

        if (etNombre.isEmpty()) {
            camposVacios.append("Nombre, ");
        }

        if (etAlias.isEmpty()) {
            camposVacios.append("Alias, ");
        }

        if (rfc.isEmpty()) {
            camposVacios.append("RFC, ");
        }

        if (camposVacios.length() > 0) {
            // Elimina la última coma y el espacio al final
            camposVacios.setLength(camposVacios.length() - 2);
            Toast.makeText(activity, "Faltan campos por llenar: " + camposVacios.toString(), Toast.LENGTH_SHORT).show();
        } else if (generalFragmentPR.spinnerTipoEmpresa.getSelectedItemPosition() < 0 || direccionFragmentPR.spinnerCiudad.getSelectedItemPosition() < 0
                || direccionFragmentPR.spinnerEstado.getSelectedItemPosition() < 0 || direccionFragmentPR.spinnerPais.getSelectedItemPosition() < 0
                || facturaFragmentPR.spinnerResidencia.getSelectedItemPosition() < 0) {
            // A catalog whose request failed has no entries, so nothing is selected in it.
            Toast.makeText(activity, "No se pudieron cargar los catálogos", Toast.LENGTH_SHORT).show();
        } else {
            // Reached only when the three required text fields are filled and the type, city,
            // state, country and residence spinners each have a selection.
            CrearActualizarProveedores();
        }
    }

    /**
     * One endpoint serves both modes; the mode shows in the request only through empre, which is
     * "0" for a new supplier or the loaded id.
     */
    private void CrearActualizarProveedores(){

        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");

        // The reply must be a JSON object with a "Mensaje" array; the loop keeps only the last
        // entry's text, so with two entries the second is shown.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor-pos.example/wbsEmpresarial/crea_actualiza_proveedor2.php", response -> {
            String mensaje = "";
            Log.e("CrearActualizarProveedores: ", response);
            try {
                JSONObject jsonObject = new JSONObject(response.trim());
                JSONArray jsonArray = jsonObject.getJSONArray("Mensaje");

                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);
                    mensaje = c.optString("Mensaje");
                }
            } catch (JSONException e) {
                // On unreadable JSON the dialog closes and the screen stays open with the user's
                // input.
                e.printStackTrace();
                DialogUtils.dismissProgressDialog(activity);
                Toast.makeText(activity,"Error al guardar",Toast.LENGTH_SHORT).show();
                return;
            }

            // A reply without a message still counts as success and shows
            // "Actualizado".
            if (mensaje.isEmpty()) {
                mensaje = "Actualizado";
            }

            // The dialog is closed before finish so it is not left attached to a finishing
            // activity.
            DialogUtils.dismissProgressDialog(activity);

            Toast.makeText(activity,mensaje,Toast.LENGTH_SHORT).show();
            limpiarvariables();
            finish();

        }, error -> {
            // Any network or server error shows this same toast and leaves the form in place so
            // the save can be retried.
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity,"Faltan campos por llenar",Toast.LENGTH_SHORT).show();
        }){
            @Override
            protected Map<String,String> getParams (){
                Map<String, String> params = new HashMap<>();

                params.put("Empresa",empre);
                params.put("Tipo","52");
                params.put("RFC",getTextET(facturaFragmentPR.edtRFC));
                params.put("Alias",getTextET(generalFragmentPR.edtAlias));
                params.put("Activo",generalFragmentPR.checkBoxActivo.isChecked() ? "1" : "0");
                params.put("Representante",getTextET(generalFragmentPR.edtRepresentante));
                params.put("Telefono",getTextET(generalFragmentPR.edtTelefono));
                // Spinner positions index parallel lists, so each list must line up with its
                // spinner's entries; a spinner with no selection stops the save before this.
                params.put("Tipo_Empresa",generalFragmentPR.tipo_empresa_array.get(generalFragmentPR.spinnerTipoEmpresa.getSelectedItemPosition()));
                params.put("Correo",getTextET(generalFragmentPR.edtCorreo));
                params.put("Fis_Calle",getTextET(direccionFragmentPR.edtCalle));
                params.put("Fis_NoExterior",getTextET(direccionFragmentPR.edtNumE));
                    params.put("Credito", "0");
                    params.put("Saldo", "0");
                    params.put("Saldo Monedero", "0");
                params.put("Fis_Colonia",getTextET(direccionFragmentPR.edtColonia));
                params.put("Fis_Localidad",getTextET(direccionFragmentPR.edtLocalidad));
                params.put("Fis_Municipio",direccionFragmentPR.listaCiudad.get(direccionFragmentPR.spinnerCiudad.getSelectedItemPosition()));
                params.put("Fis_Estado",direccionFragmentPR.listaEstados.get(direccionFragmentPR.spinnerEstado.getSelectedItemPosition()));
                params.put("Fis_Pais",direccionFragmentPR.listaPaises.get(direccionFragmentPR.spinnerPais.getSelectedItemPosition()));
                params.put("Creo",Admin_Menu.usuario_aux);
                params.put("Nombre",getTextET(generalFragmentPR.edtNombre));
                params.put("Entre_Calles",getTextET(direccionFragmentPR.edtEntreCalles));
                params.put("Referencia",getTextET(direccionFragmentPR.edtReferencia));
                params.put("Fis_NoInterior",getTextET(direccionFragmentPR.edtNumI));
                params.put("Cuenta_Pago",getTextET(facturaFragmentPR.edtCuentaP));
                params.put("ResidenciaFiscal",facturaFragmentPR.residencia_array.get(facturaFragmentPR.spinnerResidencia.getSelectedItemPosition()));
                params.put("NumRegIdTrib",getTextET(facturaFragmentPR.edtNRegFiscal));
                // The payment form comes from the formadepago array at the spinner position,
                // trimmed of surrounding spaces.
                params.put("Forma_Pago",facturaFragmentPR.formadepago[facturaFragmentPR.spinnerFormaP.getSelectedItemPosition()].trim());
                params.put("basedatos",Admin_Menu.basedatos_aux);
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Posts the supplier id, the menu's database name and the given state, then fills Arrayllenar
     * from the "Empresa" array of the reply.
     */
    private void ObtenerDatosProveedores(final String Empresa, final String Estado){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor-pos.example/wbsEmpresarial/select_id_clientes2.php", response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Empresa");

                // Each record appends exactly 34 values, so with one record Arrayllenar holds
                // indexes 0 to 33.
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);
                    Arrayllenar.add(c.optString("ID",""));
                    Arrayllenar.add(c.optString("Alias",""));
                    Arrayllenar.add(c.optString("Nombre",""));
                    Arrayllenar.add(c.optString("Tipo_Empresa",""));
                    Arrayllenar.add(c.optString("Activo",""));
                    Arrayllenar.add(c.optString("Tipo",""));
                    Arrayllenar.add(c.optString("Representante",""));
                    Arrayllenar.add(c.optString("Telefono",""));
                    Arrayllenar.add(c.optString("Correo",""));
                    Arrayllenar.add(c.optString("Fis_Calle",""));
                    Arrayllenar.add(c.optString("Entre_Calles",""));
                    Arrayllenar.add(c.optString("Fis_NoInterior",""));
                    Arrayllenar.add(c.optString("Fis_NoExterior",""));
                    Arrayllenar.add(c.optString("Fis_CodigoPostal",""));
                    Arrayllenar.add(c.optString("Referencia",""));
                    Arrayllenar.add(c.optString("Fis_Colonia",""));
                    Arrayllenar.add(c.optString("Fis_Localidad",""));
                    Arrayllenar.add(c.optString("Fis_Municipio",""));
                    Arrayllenar.add(c.optString("Fis_Pais",""));
                    Arrayllenar.add(c.optString("Fis_Estado",""));
                    Arrayllenar.add(c.optString("RFC",""));
                    Arrayllenar.add(c.optString("NumRegIdTrib",""));
                    Arrayllenar.add(c.optString("ResidenciaFiscal",""));
                    Arrayllenar.add(c.optString("Forma_Pago",""));
                    Arrayllenar.add(c.optString("direccionFragmentPR_Pago",""));
                    Arrayllenar.add(c.optString("Dias",""));
                    // Credito, Saldo and Saldo_Monedero pass through StringFormatterNumber before
                    // storing; the other values are stored as received, with "" for missing keys.
                    Arrayllenar.add(StringFormatterNumber(c.optString("Credito", "")));
                    Arrayllenar.add(StringFormatterNumber(c.optString("Saldo", "")));
                    Arrayllenar.add(c.optString("Monedero",""));
                    Arrayllenar.add(StringFormatterNumber(c.optString("Saldo_Monedero", "")));
                    Arrayllenar.add(c.optString("Observaciones",""));
                    Arrayllenar.add(c.optString("Instrucciones",""));
                    Arrayllenar.add(c.optString("codigoBarras",""));
                    Arrayllenar.add(c.optString("Cuenta_Pago",""));
                }
            } catch (JSONException e) {
                // A parse error keeps whatever was appended before it; if nothing was, the empty
                // check below closes the screen.
                e.printStackTrace();
            }

            // Tabs are built only when at least one value arrived; an empty reply shows a toast
            // and closes the screen.
            if (!Arrayllenar.isEmpty()) {
                InicializarFragments();
            } else {
                Toast.makeText(this, "Proveedor sin datos", Toast.LENGTH_SHORT).show();
                activity.finish();
            }

            DialogUtils.dismissProgressDialog(activity);
        }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            // On a request error the tabs are still built, so the form opens with an empty
            // Arrayllenar.
            InicializarFragments();
        }){
            @Override
            protected Map<String,String> getParams (){
                Map<String, String> params = new HashMap<>();
                params.put("Empresa",Empresa);
                params.put("basedatos",Admin_Menu.basedatos_aux);
                // Estado here is the parameter, which onCreate fills from Admin_Clientes.estado.
                params.put("estado",Estado);

                return params;
            }
        };

        // The request goes to the shared Volley queue, and Volley delivers its reply and error
        // callbacks on the main thread, where the widgets can be touched.
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
}
