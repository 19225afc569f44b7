/*
 * Wires the recovery screen's buttons to two Volley POST requests whose replies are read by
 * leerMensaje. A step-1 "OK" stores the account in cuenta and reveals the step-2 fields. The
 * step-2 request reuses that stored account, and its "OK" updates the remembered quick log-in
 * password before closing the screen. Each request shows a progress dialog that is dismissed in
 * both the response and the error callback.
 */
package com.selnebex.adminposempresarial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
 * Password recovery, opened from both log-in screens. Step 1 asks the server to send a recovery
 * code to the e-mail of the account (user name or e-mail typed); step 2 sends that code with the
 * new password. Both answers are {"Mensaje":[{"Mensaje":"OK"|reason}]}; the last Mensaje counts.
 */
public class RecuperarPassword extends AppCompatActivity {

    /**
     * Both endpoint URLs are built by appending a script name to this base, so changing the base
     * moves both requests.
     */
    private final String IP = "https://www.login-server.example/wbsEmpresarial/";
    private final String ENVIAR_CODIGO = IP + "EnviarCodigoRecuperacion.php";
    private final String RESTABLECER = IP + "RestablecerPassword.php";

    private Activity activity;
    private EditText correo, codigo, nuevaContraseña, confirmarContraseña;
    private LinearLayout layoutCodigo;
    private TextView info;
    private Button enviarCodigo;
    /**
     * The account the code was sent for; step 2 uses it even if the field is edited afterwards.
     */
    private String cuenta = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recuperar_password);
        activity = this;

        correo = findViewById(R.id.correoRecuperar);
        codigo = findViewById(R.id.codigoRecuperar);
        nuevaContraseña = findViewById(R.id.nuevaContraseña);
        confirmarContraseña = findViewById(R.id.confirmarContraseña);
        layoutCodigo = findViewById(R.id.layoutCodigo);
        info = findViewById(R.id.infoRecuperar);
        enviarCodigo = findViewById(R.id.btnEnviarCodigo);
        Button restablecer = findViewById(R.id.btnRestablecer);
        Button regresar = findViewById(R.id.btnRegresarRecuperar);

        // The step-2 fields stay hidden until the server has answered "OK" to a code request.
        layoutCodigo.setVisibility(View.GONE);
        info.setText("Escriba su usuario o correo. Le enviaremos un código para cambiar su contraseña.");

        regresar.setOnClickListener(v -> finish());

        enviarCodigo.setOnClickListener(v -> {
            String texto = Herramientas.getTextET(correo);
            // An empty field stops here, before any dialog or request is started.
            if (texto.isEmpty()) {
                Toast.makeText(activity, "Escriba su usuario o correo", Toast.LENGTH_SHORT).show();
                return;
            }
            enviarCodigo(texto);
        });

        restablecer.setOnClickListener(v -> {
            String textoCodigo = Herramientas.getTextET(codigo);
            String nueva = Herramientas.getTextET(nuevaContraseña);
            String confirmar = Herramientas.getTextET(confirmarContraseña);
            // Only the first failing check shows a toast: code, then length, then match. For
            // example, code "123" with new password "abcd" reports the length rule even if the
            // confirmation differs.
            if (textoCodigo.isEmpty()) {
                Toast.makeText(activity, "Escriba el código que recibió", Toast.LENGTH_SHORT).show();
            } else if (nueva.length() < 5) {
                Toast.makeText(activity, "La contraseña debe tener al menos 5 caracteres", Toast.LENGTH_SHORT).show();
            } else if (!nueva.equals(confirmar)) {
                Toast.makeText(activity, "Las contraseñas no coinciden", Toast.LENGTH_SHORT).show();
            } else {
                restablecer(textoCodigo, nueva);
            }
        });
    }

    private void enviarCodigo(String texto) {
        DialogUtils.showProgressDialog(activity, "Enviando", "Espera por favor...");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ENVIAR_CODIGO, response -> {
            DialogUtils.dismissProgressDialog(activity);
            String mensaje = leerMensaje(response);
            if ("OK".equals(mensaje)) {
                // cuenta changes only on "OK", so a failed resend keeps the account from the last
                // successful send.
                cuenta = texto;
                layoutCodigo.setVisibility(View.VISIBLE);
                // Pressing the relabelled button again sends a new request with whatever the field
                // holds now, and a new "OK" replaces cuenta.
                enviarCodigo.setText("REENVIAR CÓDIGO");
                info.setText("Enviamos un código al correo de la cuenta " + texto + ". Escríbalo junto con su nueva contraseña.");
            } else {
                // An empty mensaje means the reply could not be read or had no message, so a
                // generic text is shown instead of the server's reason.
                Toast.makeText(activity, mensaje.isEmpty() ? "Ocurrio un error" : mensaje, Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            // The dialog is dismissed here as well, so a network failure never leaves it on
            // screen.
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity, "Verifique su conexion a internet", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The key "correo" carries whatever was typed, user name or e-mail alike.
                params.put("correo", texto);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    private void restablecer(String textoCodigo, String nueva) {
        DialogUtils.showProgressDialog(activity, "Guardando", "Espera por favor...");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, RESTABLECER, response -> {
            DialogUtils.dismissProgressDialog(activity);
            String mensaje = leerMensaje(response);
            if ("OK".equals(mensaje)) {
                // The stored password is updated before finish(), so the next log-in screen reads
                // the new value.
                actualizarRecordado(nueva);
                Toast.makeText(activity, "Contraseña actualizada, ya puede iniciar sesión", Toast.LENGTH_SHORT).show();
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
                // The account comes from cuenta, not from the field, so edits to the field after
                // step 1 do not change the account being reset.
                params.put("correo", cuenta);
                params.put("codigo", textoCodigo);
                params.put("contraseña", nueva);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * If this account is the one remembered for the quick log-in, its remembered password becomes
     * the new one, so the fingerprint log-in keeps working.
     */
    private void actualizarRecordado(String nueva) {
        SharedPreferences misprefe = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        // Both conditions are needed: the "check" flag must be on, and the stored "usuario" must
        // exactly equal the text typed in step 1. An account remembered by user name but recovered
        // by e-mail therefore keeps its old stored password.
        if (misprefe.getBoolean("check", false) && cuenta.equals(misprefe.getString("usuario", ""))) {
            misprefe.edit().putString("contraseña", nueva).apply();
        }
    }

    /**
     * The last "Mensaje" of the "Mensaje" array, or "" when the answer cannot be read.
     */
    private String leerMensaje(String response) {
        String mensaje = "";
        try {
            JSONArray json = new JSONObject(response).getJSONArray("Mensaje");
            // Each pass overwrites mensaje, so the last entry wins. For example,
            // [{"Mensaje":"X"},{"Mensaje":"OK"}] gives "OK", and an empty array leaves "".
            for (int i = 0; i < json.length(); i++) {
                mensaje = json.getJSONObject(i).optString("Mensaje", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mensaje;
    }
}
