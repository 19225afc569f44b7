/*
 * Signs a user in against a remote web service and opens the store admin screen when the server
 * accepts the credentials. onCreate wires the views and listeners. The login button reads the two
 * fields and starts an ObtenerWebService task, which posts them as JSON on a background thread.
 * Its onPostExecute then either launches Admin_Tienda_2 with the user and the database name
 * returned by the server, or restores the button and shows a toast. The task shares aux_user and
 * basedatosTienda with the activity. The stored "check" preference decides whether huella() shows
 * the finger views and its dialog, and onPause/onResume dismiss that dialog.
 */
package com.selnebex.adminposempresarial;

import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.selnebex.adminposempresarial.Tienda_2.Admin_Tienda_2;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login_Proveedores extends AppCompatActivity {
    /**
     * aux_user and aux_password are set on the UI thread before each request; basedatosTienda is
     * written by the background task and read back in onPostExecute.
     */
    private String aux_user, aux_password, basedatosTienda;
    /**
     * Endpoint used for both request modes of ObtenerWebService.
     */
    private final String IP = "https://www.servidor-pos.example/wbsEmpresarial/Login_Tienda.php";
    private FloatingActionButton iniciar_sesion;
    private TextInputEditText user, password;
    private ProgressBar barra;
    private ImageView Logo, finger;
    private TextInputLayout txtl;

    /**
     * alert11 keeps the latest dialog built by huella() so onPause and onResume can dismiss it.
     */
    private AlertDialog.Builder builder1;
    private AlertDialog alert11;
    private CardView cvfinger;
    /**
     * A new task is created for every request because an AsyncTask instance can be executed only
     * once.
     */
    private ObtenerWebService hiloconexion;
    /**
     * Drives the progress bar from 0 to 100; duration and interpolator are set again before each
     * start.
     */
    private ObjectAnimator anim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login__proveedores);
        Logo = findViewById(R.id.logo);
        txtl = findViewById(R.id.inputl);
        user = findViewById(R.id.usuario);
        password = findViewById(R.id.contraseña);
        iniciar_sesion = findViewById(R.id.login);
        TextView registrar = findViewById(R.id.Registrar);
        CheckBox recordar = findViewById(R.id.estado_recordar);
        finger = findViewById(R.id.finger);
        cvfinger = findViewById(R.id.cvfinger);
        TextView recuperar = findViewById(R.id.recuperar);
        finger.setOnClickListener(v -> {
            huella();
        });
        getWindow().setStatusBarColor(Color.parseColor("#4e4e4e"));

        // Written every time the screen is created; commit() saves synchronously, unlike apply().
        SharedPreferences preferencias = getSharedPreferences("InicioPreferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();
        editor.putBoolean("Comprobacion", true);
        editor.commit();
        SharedPreferences preferenciax = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        // The checkbox only mirrors the stored "check" value; nothing in this class writes it
        // back.
        recordar.setChecked(preferenciax.getBoolean("check", false));
        barra = findViewById(R.id.cargando);
        anim = ObjectAnimator.ofInt(barra, "progress", 0, 100);
        // Both focus listeners fire on gaining and on losing focus and ignore hasFocus, so the
        // most recent focus event decides the toggle tint of txtl.
        password.setOnFocusChangeListener((view, hasFocus) -> {
            txtl.setPasswordVisibilityToggleTintList(getResources().getColorStateList(R.color.colorPrimary));
        });
        user.setOnFocusChangeListener((view, hasFocus) -> {
            txtl.setPasswordVisibilityToggleTintList(getResources().getColorStateList(R.color.ColorIndicator));

        });

        iniciar_sesion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aux_user = user.getText().toString().trim();
                aux_password = password.getText().toString().trim();
                // Only the user field is validated; an empty password is still sent to the server.
                if (!aux_user.isEmpty()) {
                    // Hiding the button blocks a second tap until onPostExecute makes it visible
                    // again.
                    iniciar_sesion.setVisibility(View.INVISIBLE);
                    barra.setVisibility(View.VISIBLE);
                    anim.setDuration(1500);
                    anim.setInterpolator(new DecelerateInterpolator());
                    anim.start();
                    hiloconexion = new ObtenerWebService();
                    // Parameters are read by position in doInBackground: URL, mode "1" (validate
                    // credentials), user, password.
                    hiloconexion.execute(IP, "1", aux_user, aux_password);
                } else {
                    Toast.makeText(getApplicationContext(), "El campo usuario no esta lleno", Toast.LENGTH_SHORT).show();
                }
            }
        });
        registrar.setOnClickListener(v -> {
            Intent i = new Intent(getApplicationContext(), Registro_Tienda.class);
            // The "Logo" string is the transition name that the target layout must use for the
            // shared-element animation to match.
            ActivityOptions op = ActivityOptions.makeSceneTransitionAnimation(this, new Pair<View, String>(Logo, "Logo"));
            startActivity(i, op.toBundle());
        });
        recuperar.setOnClickListener(view -> {
            Intent i = new Intent(getApplicationContext(), RecuperarPassword.class);
            startActivity(i);
        });
        // Running it at the end of onCreate shows the dialog as soon as the screen opens when
        // "check" is stored true.
        huella();

    }

    /**
     * Runs one POST per execute(). params[1] selects mode "1", which reads the "login" array, or
     * mode "2", which reads the "Actualizar" array; any other mode returns null.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            String resultado = "";
            URL url = null;

            //validar usuario
            if ("1".equals(params[1])) {
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    // Wraps the connection so Firebase Performance Monitoring records the request.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("correo", params[2]);
                    jsonParam.put("contraseña", params[3]);


                    OutputStream out = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(out, "UTF-8"));

                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();
                    // Blocks until the server answers; any status other than 200 leaves resultado
                    // as "", which onPostExecute shows as a connection error.
                    int HttpResult = urlConnection.getResponseCode();
                    StringBuilder sb = new StringBuilder();

                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(
                                new InputStreamReader(urlConnection.getInputStream()));
                        String line = null;
                        // Lines are joined without separators, which is fine for JSON parsing.
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        br.close();
                        JSONObject respuestaJSON = new JSONObject(sb.toString());
                        JSONArray jsonArray = respuestaJSON.getJSONArray("login");

                        // With several entries the last one wins; an empty array leaves resultado
                        // "" and basedatosTienda unchanged. Example:
                        // {"login":[{"Mensaje":"OK","BaseDatos":"t1"}]} returns "OK" and sets
                        // basedatosTienda to "t1"; without "BaseDatos" it becomes "0".
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // getString throws when "Mensaje" is missing; the catch below then
                            // returns whatever was assigned before.
                            resultado = jsonArray.getJSONObject(i).getString("Mensaje");
                            basedatosTienda = jsonArray.getJSONObject(i).optString("BaseDatos", "0");
                        }

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and on failure, releasing the connection in both cases.
                    if (urlConnection != null) urlConnection.disconnect();
                }
                return resultado;
            }
            //actualizar token del usuario
            else if ("2".equals(params[1])) {
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("Token", params[2]);
                    jsonParam.put("NombreUsuario", params[3]);


                    OutputStream out = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(out, "UTF-8"));

                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();
                    int HttpResult = urlConnection.getResponseCode();
                    StringBuilder sb = new StringBuilder();

                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(
                                new InputStreamReader(urlConnection.getInputStream()));
                        String line = null;
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        br.close();
                        JSONObject respuestaJSON = new JSONObject(sb.toString());
                        JSONArray jsonArray = respuestaJSON.getJSONArray("Actualizar");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // The server value gets "1" appended, so "OK" becomes "OK1" and
                            // onPostExecute takes the toast branch with that text.
                            resultado = jsonArray.getJSONObject(i).getString("Resultado") + "1";
                            System.out.println(resultado);
                            System.out.println(resultado);
                        }

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                return resultado;
            }

            // Only reached for an unknown mode; onPostExecute turns null into the generic
            // connection-error toast.
            return null;
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }

        @Override
        protected void onPostExecute(String s) {
            // Only the exact string "OK" opens the admin screen. Any other server message is shown
            // verbatim, and null or "" becomes "Error de conexión con el servidor".
            if ("OK".equals(s)) {
                barra.setVisibility(View.INVISIBLE);
                iniciar_sesion.setVisibility(View.VISIBLE);
                Intent t = new Intent(getApplicationContext(), Admin_Tienda_2.class);
                t.putExtra("usuario", aux_user);
                // Holds "0" when the server omitted "BaseDatos".
                t.putExtra("basedatos", basedatosTienda);
                startActivity(t);

            } else {
                barra.setVisibility(View.INVISIBLE);
                iniciar_sesion.setVisibility(View.VISIBLE);
                Toast.makeText(Login_Proveedores.this, (s == null || s.isEmpty()) ? "Error de conexión con el servidor" : s, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Does nothing unless "check" is stored true. It then shows the finger views and a
     * non-cancelable dialog whose only button closes it and calls contraseña(). Each call builds a
     * new dialog and overwrites alert11.
     */
    public void huella() {
        SharedPreferences preferenciass = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        if (preferenciass.getBoolean("check", false)) {
            finger.setVisibility(View.VISIBLE);
            cvfinger.setVisibility(View.VISIBLE);

            builder1 = new AlertDialog.Builder(this);
            builder1.setMessage("Use su huella para proseguir, o en caso contrario utilize la contraseña");
            builder1.setCancelable(false);
            builder1.setNegativeButton(
                    "Usar contraseña",
                    (dialog, id) -> {
                        dialog.cancel();
                        contraseña();
                    });

            alert11 = builder1.create();
            alert11.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dismissed only when "check" is true, and onResume never rebuilds it, so it
        // stays closed after returning.
        SharedPreferences preferenciass = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        if (preferenciass.getBoolean("check", false)) {
            if (alert11 != null) {
                if (alert11.isShowing()) {
                    alert11.dismiss();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences preferenciass = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        String us = preferenciass.getString("usuario", "");
        String ps = preferenciass.getString("contraseña", "");
        // con credenciales guardadas se cierra el dialogo de huella
        if (!us.isEmpty() && !ps.isEmpty()) {
            // Guarded because alert11 stays null when huella() never built a dialog.
            if (alert11 != null && alert11.isShowing()) {
                alert11.dismiss();
            }

        }
    }
    /**
     * Logs in with stored credentials. It uses the same spinner and request as the login button,
     * but fills the fields from preferences and skips the empty-user check. It does nothing unless
     * "check" is true.
     */
    public void cargar(){
        SharedPreferences preferenciass = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        if (preferenciass.getBoolean("check", false)) {
            barra.setVisibility(View.VISIBLE);
            iniciar_sesion.setVisibility(View.INVISIBLE);
            anim.setDuration(1500);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.start();
            user.setText(preferenciass.getString("usuario", ""));
            password.setText(preferenciass.getString("contraseña", ""));
            // Trimming after setText keeps these values identical to what the button path would
            // send.
            aux_user = user.getText().toString().trim();
            aux_password = password.getText().toString().trim();
            hiloconexion = new ObtenerWebService();
            hiloconexion.execute(IP, "1", aux_user, aux_password);

        }
    }

    /**
     * Keeps the stored user name but empties the password field, so the password must be typed
     * manually.
     */
    public void contraseña() {
        SharedPreferences preferencia = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        user.setText(preferencia.getString("usuario", ""));
        password.setText("");

    }
}
