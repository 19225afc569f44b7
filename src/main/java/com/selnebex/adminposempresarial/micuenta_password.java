/*
 * Lets the logged-in user change their own password. The three fields are checked locally, then
 * sent with the session extras through the shared Volley queue. Only an "OK" answer runs
 * actualizarSesion and closes the screen; any other answer becomes the toast text. leerMensaje
 * reduces the server body to that one message, and the session is updated only after the server
 * confirms the change.
 */
package com.selnebex.adminposempresarial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
 * "Mi cuenta / Contraseña": the logged-in user changes their own password, giving the current one.
 * Opened from the main menu with the extras usuario, basedatos, TipoUs ("Admin" for the owner's
 * account, "Cuenta" for a personal/employee account), tipo and permiso.
 * CambiarPassword.php answers {"Mensaje":[{"Mensaje":"OK"|reason}]}.
 */
public class micuenta_password extends AppCompatActivity {

    /**
     * Unlike the screens that use AsyncTask, this request sends form fields built by Volley's
     * getParams, not a JSON body.
     */
    private final String CAMBIAR_PASSWORD = "https://www.login-server.example/wbsEmpresarial/CambiarPassword.php";

    private Activity activity;
    private EditText actual, nueva, confirmar;
    private String usuario, basedatos, tipoUs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micuenta_password);
        activity = this;

        Bundle extras = getIntent().getExtras();
        // usuario and basedatos fall back to "", and TipoUs falls back to "Admin", so every
        // request still names an account type.
        usuario = extras != null ? extras.getString("usuario", "") : "";
        basedatos = extras != null ? extras.getString("basedatos", "") : "";
        tipoUs = extras != null ? extras.getString("TipoUs", "Admin") : "Admin";

        TextView cuenta = findViewById(R.id.usuarioPassword);
        actual = findViewById(R.id.contraseñaActual);
        nueva = findViewById(R.id.contraseñaNueva);
        confirmar = findViewById(R.id.contraseñaConfirmar);
        Button guardar = findViewById(R.id.btnGuardarPassword);
        Button regresar = findViewById(R.id.btnRegresarPassword);

        cuenta.setText("Usuario: " + usuario);
        regresar.setOnClickListener(v -> finish());

        guardar.setOnClickListener(v -> {
            String textoActual = Herramientas.getTextET(actual);
            String textoNueva = Herramientas.getTextET(nueva);
            String textoConfirmar = Herramientas.getTextET(confirmar);
            // The checks run in order: current password present, new one at least 5 characters,
            // confirmation equal, new one different from the current. The first rule that fails
            // shows its toast and nothing is sent; for example, "abcd" typed twice stops at the
            // length rule.
            if (textoActual.isEmpty()) {
                Toast.makeText(activity, "Escriba su contraseña actual", Toast.LENGTH_SHORT).show();
            } else if (textoNueva.length() < 5) {
                Toast.makeText(activity, "La contraseña debe tener al menos 5 caracteres", Toast.LENGTH_SHORT).show();
            } else if (!textoNueva.equals(textoConfirmar)) {
                Toast.makeText(activity, "Las contraseñas no coinciden", Toast.LENGTH_SHORT).show();
            } else if (textoNueva.equals(textoActual)) {
                Toast.makeText(activity, "La contraseña nueva es igual a la actual", Toast.LENGTH_SHORT).show();
            } else {
                cambiarPassword(textoActual, textoNueva);
            }
        });
    }

    private void cambiarPassword(String textoActual, String textoNueva) {
        DialogUtils.showProgressDialog(activity, "Guardando", "Espera por favor...");
        // Volley delivers both listeners on the main thread, so the dialog, toasts and finish()
        // can be called directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, CAMBIAR_PASSWORD, response -> {
            DialogUtils.dismissProgressDialog(activity);
            String mensaje = leerMensaje(response);
            // The answer must be exactly "OK". Any other non-empty reason is shown as sent, and an
            // unreadable body ("") shows a generic error.
            if ("OK".equals(mensaje)) {
                actualizarSesion(textoNueva);
                Toast.makeText(activity, "Contraseña actualizada", Toast.LENGTH_SHORT).show();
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
                // Volley calls getParams when it builds the body; textoActual and textoNueva are
                // the values captured from the click that started this request.
                Map<String, String> params = new HashMap<>();
                params.put("usuario", usuario);
                params.put("basedatos", basedatos);
                params.put("TipoUs", tipoUs);
                params.put("contraseñaActual", textoActual);
                params.put("contraseñaNueva", textoNueva);
                return params;
            }
        };
        // The request goes through the app-wide queue from VolleySingleton, which runs it off the
        // main thread.
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * The session keeps the password for the restart button (Admin_Menu.Password) and, when the user
     * asked to be remembered, for the quick log-in: both take the new one.
     */
    private void actualizarSesion(String textoNueva) {
        // This static field is updated in place, so the menu's restart button uses the new
        // password without a new log-in.
        Admin_Menu.Password = textoNueva;
        SharedPreferences misprefe = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        // The stored password is overwritten only when "check" is set and the remembered user is
        // this one, so a different remembered account keeps its own password.
        if (misprefe.getBoolean("check", false) && usuario.equals(misprefe.getString("usuario", ""))) {
            misprefe.edit().putString("contraseña", textoNueva).apply();
        }
    }

    /**
     * The last "Mensaje" of the "Mensaje" array, or "" when the answer cannot be read.
     */
    private String leerMensaje(String response) {
        String mensaje = "";
        try {
            // A non-JSON body or a missing "Mensaje" array throws JSONException, and "" is
            // returned; when there are several rows, the last one wins.
            JSONArray json = new JSONObject(response).getJSONArray("Mensaje");
            for (int i = 0; i < json.length(); i++) {
                mensaje = json.getJSONObject(i).optString("Mensaje", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mensaje;
    }
}
