/*
 * Shows and edits the logged-in account's user name, e-mail and mobile. The form is loaded on open
 * and on pull-to-refresh, checked locally, and posted with the password as confirmation. Both
 * requests go through the shared Volley queue and identify the account by usuario, basedatos and
 * TipoUs from the extras. Only an "OK" answer to the update runs actualizarSesion, which carries
 * the new name into the remembered log-in, the menu's static user and this activity's usuario, and
 * then the screen closes.
 */
package com.selnebex.adminposempresarial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Mi cuenta / Usuario": the logged-in user sees and changes their own account data (user name,
 * e-mail, mobile), confirming with their password. Opened from the main menu with the extras
 * usuario, basedatos, TipoUs ("Admin" owner account / "Cuenta" personal account), tipo and permiso.
 *
 * ObtenerDatosCuenta.php answers {"Cuenta":[{"NombreUsuario","Correo","Celular"}]};
 * ActualizarDatosCuenta.php answers {"Mensaje":[{"Mensaje":"OK"|reason}]}.
 */
public class micuenta_usuario extends AppCompatActivity {

    /**
     * The trailing slash lets the endpoint names be appended directly.
     */
    private final String IP = "https://www.login-server.example/wbsEmpresarial/";
    private final String OBTENER_DATOS = IP + "ObtenerDatosCuenta.php";
    private final String ACTUALIZAR_DATOS = IP + "ActualizarDatosCuenta.php";

    private Activity activity;
    private EditText nombreUsuario, correo, celular, contraseña;
    private TextView usuarioActual;
    private SwipeRefreshLayout refresh;
    /**
     * usuario holds the account's current name; it changes only after a confirmed update, because
     * both requests identify the account by it.
     */
    private String usuario, basedatos, tipoUs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micuenta_usuario);
        activity = this;

        Bundle extras = getIntent().getExtras();
        usuario = extras != null ? extras.getString("usuario", "") : "";
        basedatos = extras != null ? extras.getString("basedatos", "") : "";
        // A missing TipoUs falls back to "Admin", and usuario and basedatos fall back to "".
        tipoUs = extras != null ? extras.getString("TipoUs", "Admin") : "Admin";

        usuarioActual = findViewById(R.id.usuarioActual);
        nombreUsuario = findViewById(R.id.nombreUsuarioCuenta);
        correo = findViewById(R.id.correoCuenta);
        celular = findViewById(R.id.celularCuenta);
        contraseña = findViewById(R.id.contraseñaCuenta);
        refresh = findViewById(R.id.refreshCuenta);
        Button guardar = findViewById(R.id.btnGuardarCuenta);
        Button regresar = findViewById(R.id.btnRegresarCuenta);

        usuarioActual.setText("Usuario: " + usuario);
        // The field is prefilled with the session name, so the form is not empty if the load
        // fails.
        nombreUsuario.setText(usuario);
        regresar.setOnClickListener(v -> finish());

        // Pull-to-refresh repeats the same load; both of its listeners stop the refresh indicator.
        refresh.setOnRefreshListener(this::cargarDatos);

        guardar.setOnClickListener(v -> {
            String nuevoUsuario = Herramientas.getTextET(nombreUsuario);
            String textoCorreo = Herramientas.getTextET(correo);
            String textoCelular = Herramientas.getTextET(celular);
            String textoContraseña = Herramientas.getTextET(contraseña);
            // The checks run in order and the first one that fails stops the save. E-mail and
            // mobile are optional, but when filled they must be valid: "0123456789" passes \d{10},
            // while "012 345 6789" fails because of the spaces.
            if (nuevoUsuario.isEmpty()) {
                Toast.makeText(activity, "El campo usuario no esta lleno", Toast.LENGTH_SHORT).show();
            } else if (nuevoUsuario.contains(" ")) {
                Toast.makeText(activity, "El usuario no puede tener espacios", Toast.LENGTH_SHORT).show();
            } else if (!textoCorreo.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(textoCorreo).matches()) {
                Toast.makeText(activity, "Correo no valido", Toast.LENGTH_SHORT).show();
            } else if (!textoCelular.isEmpty() && !textoCelular.matches("\\d{10}")) {
                Toast.makeText(activity, "El celular debe tener 10 digitos", Toast.LENGTH_SHORT).show();
            } else if (textoContraseña.isEmpty()) {
                Toast.makeText(activity, "Escriba su contraseña para confirmar", Toast.LENGTH_SHORT).show();
            } else {
                guardarDatos(nuevoUsuario, textoCorreo, textoCelular, textoContraseña);
            }
        });

        // The blocking dialog is shown only for the first load; a refresh uses the swipe indicator
        // instead.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        cargarDatos();
    }

    private void cargarDatos() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, OBTENER_DATOS, response -> {
            DialogUtils.dismissProgressDialog(activity);
            refresh.setRefreshing(false);
            try {
                // When there are several rows, the last one wins. A missing NombreUsuario keeps
                // the session name, and a missing Correo or Celular clears its field. A body
                // without "Cuenta" throws, shows the toast and leaves the form as it was.
                JSONArray json = new JSONObject(response).getJSONArray("Cuenta");
                for (int i = 0; i < json.length(); i++) {
                    JSONObject cuenta = json.getJSONObject(i);
                    nombreUsuario.setText(cuenta.optString("NombreUsuario", usuario));
                    correo.setText(cuenta.optString("Correo", ""));
                    celular.setText(cuenta.optString("Celular", ""));
                }
            } catch (JSONException e) {
                Toast.makeText(activity, "No se pudieron cargar los datos de la cuenta", Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            refresh.setRefreshing(false);
            Toast.makeText(activity, "Verifique su conexion a internet", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // These are the same three identifiers that the update request sends.
                params.put("usuario", usuario);
                params.put("basedatos", basedatos);
                params.put("TipoUs", tipoUs);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    private void guardarDatos(String nuevoUsuario, String textoCorreo, String textoCelular, String textoContraseña) {
        DialogUtils.showProgressDialog(activity, "Guardando", "Espera por favor...");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ACTUALIZAR_DATOS, response -> {
            DialogUtils.dismissProgressDialog(activity);
            // mensaje stays "" when the body cannot be parsed, which is shown as a generic error.
            String mensaje = "";
            try {
                JSONArray json = new JSONObject(response).getJSONArray("Mensaje");
                for (int i = 0; i < json.length(); i++) {
                    mensaje = json.getJSONObject(i).optString("Mensaje", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if ("OK".equals(mensaje)) {
                // The session is updated only after "OK", so the stored names match the server.
                actualizarSesion(nuevoUsuario);
                Toast.makeText(activity, "Datos de la cuenta actualizados", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(activity, mensaje.isEmpty() ? "Ocurrio un error" : mensaje, Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity, "Verifique su conexion a internet", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // usuario carries the current name and nuevoUsuario the requested one, and both
                // are sent even when they are equal.
                params.put("usuario", usuario);
                params.put("basedatos", basedatos);
                params.put("TipoUs", tipoUs);
                params.put("nuevoUsuario", nuevoUsuario);
                params.put("Correo", textoCorreo);
                params.put("Celular", textoCelular);
                params.put("contraseña", textoContraseña);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * The session goes on under the new name: the menu passes Admin_Menu.usuario_aux to every
     * screen it opens, and the quick log-in uses the remembered user.
     */
    private void actualizarSesion(String nuevoUsuario) {
        SharedPreferences misprefe = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        // As on the password screen, the remembered user is replaced only when "check" is set and
        // it is this account.
        if (misprefe.getBoolean("check", false) && usuario.equals(misprefe.getString("usuario", ""))) {
            misprefe.edit().putString("usuario", nuevoUsuario).apply();
        }
        // The menu's user is replaced only when it still holds the old name, so the screens it
        // opens next receive the new one.
        if (usuario.equals(Admin_Menu.usuario_aux)) {
            Admin_Menu.usuario_aux = nuevoUsuario;
        }
        // This is updated last, because both checks above compare against the old name.
        usuario = nuevoUsuario;
    }
}
