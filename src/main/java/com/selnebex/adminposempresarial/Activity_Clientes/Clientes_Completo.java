/*
 * Runs the screen that creates a new client or edits an existing one, with the fields spread over
 * three tabs: general, account and QR code. When it is opened with an "ID" extra, it first posts
 * to the client lookup endpoint, flattens the returned record into the static list Arrayllenar in
 * a fixed order, and only then builds the tabs. Without that extra it builds the tabs at once and
 * uses the key "0". Saving reads the fragments' public widgets and catalog lists, posts every
 * value as a form field, shows the server's message, clears the fields and closes the screen. The
 * fragments and the loaded values are public static fields, so other classes can read them and
 * they outlive a single instance of the screen.
 */
package com.selnebex.adminposempresarial.Activity_Clientes;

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
import com.selnebex.adminposempresarial.Admin_Menu;
import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Clientes_Completo extends AppCompatActivity {
    /**
     * Replaced each time InicializarFragments builds the tabs. Guardar and limpiarvariables read
     * and write these fragments' widgets directly, so neither may run before that call.
     */
    public static GeneralFragment generalFragment;
    public static CuentaFragment cuentaFragment;
    public static QRFragment qrFragment;
    /**
     * Holds the loaded client values at fixed positions, 33 per record: 0 ID, 1 Alias, 2 Nombre,
     * 18 Fis_Pais, 19 Fis_Estado, 26 Credito, 27 Saldo, 29 Saldo_Monedero and 32 codigoBarras.
     */
    public static ArrayList<String> Arrayllenar =new ArrayList<>();
    /**
     * empre is the client key sent as Empresa to the lookup, and is "0" for a new client. cambiar,
     * titulo and titulo_cli hold the labels that onCreate sets for the current mode.
     */
    public static String empre, bd, cambiar, aux, titulo, id_2, titulo_cli;
    private Activity activity;
    public static Boolean Estado;

    private ViewPagerAdapter adap;
    private TabLayout tabLayout;
    private ViewPager panel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientes__completo);
        activity = this;
        // This is null when the screen opens without the extra. It is only split inside the branch
        // that has checked hasExtra.
        aux = getIntent().getStringExtra("ID");
        Button guardar = findViewById(R.id.guardar);
        Button homebtn = findViewById(R.id.btnhome_clie);
        TextView tv = findViewById(R.id.tv_titulo_clie);

        panel = findViewById(R.id.panel_clientescom);
        tabLayout = findViewById(R.id.tablayout_clcom);
        adap = new ViewPagerAdapter(getSupportFragmentManager());
        // The list is static and still holds the previous client's values. Without this clear, a
        // new load would append after them and shift every fixed position.
        Arrayllenar.clear();

        if (getIntent().hasExtra("ID")) {
            // Only the part before the first ", " is the key, so "15, Comercial Sur" gives "15". A
            // value without that separator is used whole.
            empre = aux.split(", ")[0];
            bd = Admin_Clientes.basedatos;
            cambiar = "Actualizar";
            titulo = "ACTUALIZAR CLIENTE";
            titulo_cli = "Actualizar Cliente";
            // Either callback of ObtenerDatosCliente dismisses this dialog, and both then build
            // the tabs.
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            ObtenerDatosCliente(empre, Admin_Clientes.estado);

        } else {
            empre = "0";
            cambiar = "Guardar";
            titulo = "NUEVO CLIENTE";
            titulo_cli = "Nuevo Cliente";
            // A new client needs no data from the server, so the tabs are built straight away.
            InicializarFragments();
        }

        tv.setText(titulo_cli);
        homebtn.setOnClickListener(v -> finish());
        guardar.setOnClickListener(v -> Guardar());
    }

    /**
     * Creates fresh fragment instances, overwrites the static references and attaches the
     * fragments to the pager in tab order: General, Cuenta, Codigo QR.
     */
    private void InicializarFragments()
    {
        generalFragment = new GeneralFragment();
        cuentaFragment = new CuentaFragment();
        qrFragment=new QRFragment();
        adap.AddFragment(generalFragment, "General");
        adap.AddFragment(cuentaFragment, "Cuenta");
        adap.AddFragment(qrFragment, "Codigo QR");
        panel.setAdapter(adap);
        tabLayout.setupWithViewPager(panel);
    }
    /**
     * Blanks the listed text fields, unchecks both boxes and moves the listed spinners back to
     * their first entry. It is called from the save response just before finish(), while the
     * fragments' views still exist.
     */
    public void limpiarvariables() {
        cuentaFragment.checkBoxMonedero.setChecked(false);

        cuentaFragment.edtCuentaP.setText("");
        cuentaFragment.edtDias.setText("");
        cuentaFragment.edtImporte.setText("");
        cuentaFragment.edtInstrucciones.setText("");
        cuentaFragment.edtSaldo.setText("");
        cuentaFragment.edtSaldoM.setText("");
        cuentaFragment.spinnerFormaP.setSelection(0);
        cuentaFragment.spinnerRegimenFiscal.setSelection(0);
        cuentaFragment.edtNombre.setText("");
        cuentaFragment.edtCorreo.setText("");
        cuentaFragment.edtCodigoP.setText("");

        generalFragment.checkBoxActivo.setChecked(false);
        generalFragment.edtCalle.setText("");
        generalFragment.edtColonia.setText("");
        generalFragment.edtEntreCalles.setText("");
        generalFragment.edtLocalidad.setText("");
        generalFragment.edtNumE.setText("");
        generalFragment.edtReferencia.setText("");
        generalFragment.edtRepresentante.setText("");
        generalFragment.edtTelefono.setText("");
        generalFragment.spinnerCiudad.setSelection(0);
        generalFragment.spinnerEstado.setSelection(0);
        generalFragment.spinnerPais.setSelection(0);
        generalFragment.spinnerTipoEmpresa.setSelection(0);

    }
    private void Guardar() {
        // Only users whose permission flag is "1" may save. Anyone else gets a toast and nothing
        // is sent.
        if (Admin_Menu.permiso_aux.equals("1")) {
            // A catalog whose request failed has no entries, so nothing is selected in it.
            if (generalFragment.spinnerTipo.getSelectedItemPosition() < 0 || generalFragment.spinnerTipoEmpresa.getSelectedItemPosition() < 0
                    || generalFragment.spinnerPais.getSelectedItemPosition() < 0 || generalFragment.spinnerEstado.getSelectedItemPosition() < 0
                    || generalFragment.spinnerCiudad.getSelectedItemPosition() < 0 || cuentaFragment.spinnerResidencia.getSelectedItemPosition() < 0) {
                Toast.makeText(this, "No se pudieron cargar los catálogos", Toast.LENGTH_SHORT).show();
                return;
            }
            // The folio typed in the General tab is what goes out as the Empresa field, not the
            // key held in empre.
            String FoliO = Herramientas.getTextET(generalFragment.edtFolio);
            // A spinner position indexes the catalog list the fragment filled, so position 2 of
            // spinnerTipo sends tipo_array.get(2). The check above stops these indexes from being
            // -1.
            String Tipo = generalFragment.tipo_array.get(generalFragment.spinnerTipo.getSelectedItemPosition());
            String Tipo_Empresa = generalFragment.tipo_empresa_array.get(generalFragment.spinnerTipoEmpresa.getSelectedItemPosition());
            String RFC = Herramientas.getTextET(cuentaFragment.edtRFC);
            String Alias = ComillaSimple(Herramientas.getTextET(generalFragment.edtAlias));
            // Checkboxes are sent as "1" or "0".
            String Activo = generalFragment.checkBoxActivo.isChecked() ? "1" : "0";
            String Representante = Herramientas.getTextET(generalFragment.edtRepresentante);
            String Telefono = Herramientas.getTextET(generalFragment.edtTelefono);
            String Observaciones = Herramientas.getTextET(cuentaFragment.edtObservaciones);
            String Instrucciones = Herramientas.getTextET(cuentaFragment.edtInstrucciones);
            String Dias = Herramientas.getTextET(cuentaFragment.edtDias);
            String Credito = Herramientas.getTextET(cuentaFragment.edtImporte);
            String Correo = Herramientas.getTextET(cuentaFragment.edtCorreo);
            String Fis_Calle = Herramientas.getTextET(generalFragment.edtCalle);
            String Fis_NoExterior = Herramientas.getTextET(generalFragment.edtNumE);
            String Fis_Colonia = Herramientas.getTextET(generalFragment.edtColonia);
            String Fis_CodigoPostal = Herramientas.getTextET(cuentaFragment.edtCodigoP);
            String Fis_Localidad = Herramientas.getTextET(generalFragment.edtLocalidad);
            String Fis_Pais = generalFragment.listaPaises.get(generalFragment.spinnerPais.getSelectedItemPosition());
            String Fis_Estado = generalFragment.listaEstados.get(generalFragment.spinnerEstado.getSelectedItemPosition());
            String Fis_Municipio = generalFragment.listaCiudad.get(generalFragment.spinnerCiudad.getSelectedItemPosition());
            String Creo = Admin_Menu.usuario_aux;
            String Saldo = Herramientas.getTextET(cuentaFragment.edtSaldo);
            // Quotes in the name and alias are doubled before the emptiness test. An empty field
            // still tests as empty, because doubling leaves "" unchanged.
            String Nombre = ComillaSimple(Herramientas.getTextET(cuentaFragment.edtNombre));
            String Monedero = cuentaFragment.checkBoxMonedero.isChecked() ? "1" : "0";
            String Saldo_Monedero = Herramientas.getTextET(cuentaFragment.edtSaldoM);
            String Entre_Calles = Herramientas.getTextET(generalFragment.edtEntreCalles);
            String Referencia = Herramientas.getTextET(generalFragment.edtReferencia);
            String Fis_NoInterior = Herramientas.getTextET(generalFragment.edtNumI);
            String Cuenta_Pago = Herramientas.getTextET(cuentaFragment.edtCuentaP);
            String ResidenciaFiscal = cuentaFragment.residencia_array.get(cuentaFragment.spinnerResidencia.getSelectedItemPosition());
            // Régimen fiscal and forma de pago come from string arrays rather than lists, and are
            // trimmed of surrounding spaces.
            String NumRegIdTrib = cuentaFragment.RegimenFiscal[cuentaFragment.spinnerRegimenFiscal.getSelectedItemPosition()].trim();
            String Forma_Pago = cuentaFragment.formadepago[cuentaFragment.spinnerFormaP.getSelectedItemPosition()].trim();
            String codigo_qr=Herramientas.getTextET(qrFragment.edtCodigoQr);

            // Name and alias are the only required fields; every other value may be sent empty.
            if (!Nombre.isEmpty() && !Alias.isEmpty()) {
                CrearActualizarCliente(FoliO, Tipo, RFC, Alias, Activo, Representante, Telefono,
                        Observaciones, Instrucciones, Dias, Credito, Tipo_Empresa, Correo, Fis_Calle,
                        Fis_NoExterior, Fis_Colonia, Fis_CodigoPostal, Fis_Localidad, Fis_Municipio,
                        Fis_Estado, Fis_Pais, Creo, Saldo, Nombre, Monedero, Saldo_Monedero, Entre_Calles,
                        Referencia, Fis_NoInterior, Cuenta_Pago, ResidenciaFiscal, NumRegIdTrib, Forma_Pago,
                        Admin_Clientes.basedatos,codigo_qr);
            } else {
                Toast.makeText(activity, "Faltan campos por llenar Nombre y Alias", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, "No tienes permiso para usar esta función", Toast.LENGTH_SHORT).show();
        }
    }

    // Doubles single quotes so the text can be embedded in a quoted value
    private String ComillaSimple(String texto) {
        // Null passes through unchanged. Otherwise each ' becomes '', so O'Neil becomes O''Neil.
        if (texto == null) {
            return null;
        }
        return texto.replace("'", "''");
    }
    /**
     * Posts every argument as a form field of the same name, with two exceptions: Empresa carries
     * the folio, and CodigoBarras is sent as codigoBarras. Guardar passes Admin_Clientes.basedatos
     * as basedatos.
     */
    private void CrearActualizarCliente(String Empresa, String Tipo, String RFC, String Alias, String Activo,
                                        String Representante, String Telefono, String Observaciones, String Instrucciones,
                                        String Dias, String Credito, String Tipo_Empresa, String Correo, String Fis_Calle,
                                        String Fis_NoExterior, String Fis_Colonia, String Fis_CodigoPostal, String Fis_Localidad,
                                        String Fis_Municipio, String Fis_Estado, String Fis_Pais, String Creo,
                                        String Saldo, String Nombre, String Monedero, String Saldo_Monedero, String Entre_Calles,
                                        String Referencia, String Fis_NoInterior, String Cuenta_Pago, String ResidenciaFiscal,
                                        String NumRegIdTrib, String Forma_Pago, String basedatos, String CodigoBarras) {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        String url = "https://pos-backend.example/wbsEmpresarial/crea_actualiza_cliente2.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            String mensaje = "";
            Log.e("CrearActualizarCliente: ", response);

            try {
                // The body is trimmed first, so whitespace around the JSON does not make the parse
                // fail.
                JSONObject jsonObject = new JSONObject(response.trim());
                JSONArray jsonArray = jsonObject.getJSONArray("Mensaje");

                // When the array holds several entries, only the last Mensaje is kept. For
                // example, [{"Mensaje":"A"},{"Mensaje":"B"}] shows B.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    mensaje = obj.optString("Mensaje");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Any of these leaves mensaje blank and falls back to this text: a body that is not
            // valid JSON, a missing Mensaje array, or an empty message.
            if (mensaje.isEmpty()) {
                mensaje = "Ocurrio un error";
            }

            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity, mensaje, Toast.LENGTH_SHORT).show();
            // Every response, including the fallback message, clears the form and closes the
            // screen. Only a Volley error keeps the screen open.
            limpiarvariables();
            finish();
        }, error -> {
            // On a Volley error the form stays as the user filled it, so save can be pressed
            // again.
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity, "Ocurrio un error inesperado", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body. The values come from the
                // enclosing method's parameters.
                Map<String, String> params = new HashMap<>();
                params.put("Empresa", Empresa);
                params.put("Tipo", Tipo);
                params.put("RFC", RFC);
                params.put("Alias", Alias);
                params.put("Activo", Activo);
                params.put("Representante", Representante);
                params.put("Telefono", Telefono);
                params.put("Observaciones", Observaciones);
                params.put("Instrucciones", Instrucciones);
                params.put("Dias", Dias);
                params.put("Credito", Credito);
                params.put("Tipo_Empresa", Tipo_Empresa);
                params.put("Correo", Correo);
                params.put("Fis_Calle", Fis_Calle);
                params.put("Fis_NoExterior", Fis_NoExterior);
                params.put("Fis_Colonia", Fis_Colonia);
                params.put("Fis_CodigoPostal", Fis_CodigoPostal);
                params.put("Fis_Localidad", Fis_Localidad);
                params.put("Fis_Municipio", Fis_Municipio);
                params.put("Fis_Estado", Fis_Estado);
                params.put("Fis_Pais", Fis_Pais);
                params.put("Creo", Creo);
                params.put("Saldo", Saldo);
                params.put("Nombre", Nombre);
                params.put("Monedero", Monedero);
                params.put("Saldo_Monedero", Saldo_Monedero);
                params.put("Entre_Calles", Entre_Calles);
                params.put("Referencia", Referencia);
                params.put("Fis_NoInterior", Fis_NoInterior);
                params.put("Cuenta_Pago", Cuenta_Pago);
                params.put("ResidenciaFiscal", ResidenciaFiscal);
                params.put("NumRegIdTrib", NumRegIdTrib);
                params.put("Forma_Pago", Forma_Pago);
                params.put("basedatos", basedatos);
                params.put("codigoBarras",CodigoBarras);
                return params;
            }
        };
        // The request goes on the shared Volley queue. Volley delivers its callbacks on the main
        // thread, so they may touch views.
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Fetches one client's record and flattens it into Arrayllenar. It then builds the tabs
     * whether the request succeeded or failed.
     */
    private void ObtenerDatosCliente(String Empresa, String Estado) {
        String url = "https://pos-backend.example/wbsEmpresarial/select_id_clientes2.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Empresa");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonEmpresa = jsonArray.getJSONObject(i);
                    // getString throws if any key is missing, and the catch then skips the
                    // remaining records. All reads for a record come before its adds, so the list
                    // only ever holds whole records.
                    String ID = jsonEmpresa.getString("ID");
                    String Alias = jsonEmpresa.getString("Alias");
                    String Nombre = jsonEmpresa.getString("Nombre");
                    String Tipo_Empresa = jsonEmpresa.getString("Tipo_Empresa");
                    String Activo = jsonEmpresa.getString("Activo");
                    String Tipo = jsonEmpresa.getString("Tipo");
                    String Representante = jsonEmpresa.getString("Representante");
                    String Telefono = jsonEmpresa.getString("Telefono");
                    String Correo = jsonEmpresa.getString("Correo");
                    String Fis_Calle = jsonEmpresa.getString("Fis_Calle");
                    String Entre_Calles = jsonEmpresa.getString("Entre_Calles");
                    String Fis_NoInterior = jsonEmpresa.getString("Fis_NoInterior");
                    String Fis_NoExterior = jsonEmpresa.getString("Fis_NoExterior");
                    String Fis_CP = jsonEmpresa.getString("Fis_CodigoPostal");
                    String Referecia = jsonEmpresa.getString("Referencia");
                    String Fis_Col = jsonEmpresa.getString("Fis_Colonia");
                    String Fis_Loc = jsonEmpresa.getString("Fis_Localidad");
                    String Fis_Municipio = jsonEmpresa.getString("Fis_Municipio");
                    String Fis_Pais = jsonEmpresa.getString("Fis_Pais");
                    String Fis_Estado = jsonEmpresa.getString("Fis_Estado");
                    String RFC = jsonEmpresa.getString("RFC");
                    String NumRegIdTrib = jsonEmpresa.getString("NumRegIdTrib");
                    String ResidenciaFiscal = jsonEmpresa.getString("ResidenciaFiscal");
                    String Forma_Pago = jsonEmpresa.getString("Forma_Pago");
                    String Cuenta_Pago = jsonEmpresa.getString("Cuenta_Pago");
                    String Dias = jsonEmpresa.getString("Dias");
                    String Credito = jsonEmpresa.getString("Credito");
                    String Saldo_Pendiente = jsonEmpresa.getString("Saldo");
                    String Monedero = jsonEmpresa.getString("Monedero");
                    String Saldo_Monedero = jsonEmpresa.getString("Saldo_Monedero");
                    String Observaciones = jsonEmpresa.getString("Observaciones");
                    String Instrucciones = jsonEmpresa.getString("Instrucciones");
                    String codigobarras=jsonEmpresa.getString("codigoBarras");
                    // The order of these adds defines the positions other code reads. Fis_Pais is
                    // added before Fis_Estado, at 18 and 19, even though Estado is read from the
                    // JSON after Pais. Reordering, inserting or removing a line shifts every later
                    // index.
                    Arrayllenar.add(ID);
                    Arrayllenar.add(Alias);
                    Arrayllenar.add(Nombre);
                    Arrayllenar.add(Tipo_Empresa);
                    Arrayllenar.add(Activo);
                    Arrayllenar.add(Tipo);
                    Arrayllenar.add(Representante);
                    Arrayllenar.add(Telefono);
                    Arrayllenar.add(Correo);
                    Arrayllenar.add(Fis_Calle);
                    Arrayllenar.add(Entre_Calles);
                    Arrayllenar.add(Fis_NoInterior);
                    Arrayllenar.add(Fis_NoExterior);
                    Arrayllenar.add(Fis_CP);
                    Arrayllenar.add(Referecia);
                    Arrayllenar.add(Fis_Col);
                    Arrayllenar.add(Fis_Loc);
                    Arrayllenar.add(Fis_Municipio);
                    Arrayllenar.add(Fis_Pais);
                    Arrayllenar.add(Fis_Estado);
                    Arrayllenar.add(RFC);
                    Arrayllenar.add(NumRegIdTrib);
                    Arrayllenar.add(ResidenciaFiscal);
                    Arrayllenar.add(Forma_Pago);
                    Arrayllenar.add(Cuenta_Pago);
                    Arrayllenar.add(Dias);
                    // Credito, Saldo and Saldo_Monedero pass through
                    // Herramientas.StringFormatterNumber before they are stored. Every other value
                    // is stored exactly as received.
                    Arrayllenar.add(Herramientas.StringFormatterNumber(Credito));
                    Arrayllenar.add(Herramientas.StringFormatterNumber(Saldo_Pendiente));
                    Arrayllenar.add(Monedero);
                    Arrayllenar.add(Herramientas.StringFormatterNumber(Saldo_Monedero));
                    Arrayllenar.add(Observaciones);
                    Arrayllenar.add(Instrucciones);
                    Arrayllenar.add(codigobarras);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            DialogUtils.dismissProgressDialog(activity);
            // The tabs are built only after the loop, so the fragments are created with the loaded
            // values already in Arrayllenar.
            InicializarFragments();

        }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            // On a failed request the tabs are still built, with Arrayllenar left empty by the
            // clear in onCreate.
            InicializarFragments();

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Empresa", Empresa);
                // The database name here comes from Admin_Menu.basedatos_aux. Guardar's save
                // request sends Admin_Clientes.basedatos instead.
                params.put("basedatos",Admin_Menu.basedatos_aux);
                params.put("estado",Estado);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

}
