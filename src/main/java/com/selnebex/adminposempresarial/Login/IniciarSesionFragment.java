/*
 * A login screen that collects a user name and password, sends them to a web service with device
 * details and a Firebase messaging token, and opens Admin_Menu when the reply says the login
 * succeeded. onCreateView wires the views, loads saved state and may start a login at once, either
 * from credentials passed to the constructor or, later, from credentials saved in preferences
 * after a biometric check in facedetect. Every login path runs through IniciarSesion, whose
 * request reads the current field text and the token and deviceCustomName fields when the body is
 * built. The "check" flag in the "usuarioPreferencias" file, written by recordarPassword, decides
 * whether saved credentials are offered again and whether the fingerprint icon appears.
 */
package com.selnebex.adminposempresarial.Login;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.Admin_Menu;
import com.selnebex.adminposempresarial.ErrorLogger;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.RecuperarPassword;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;
import com.selnebex.adminposempresarial.activity_contactos;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment hosting the login form; each login path sets the button invisible and the progress
 * bar visible before calling IniciarSesion.
 */
public class IniciarSesionFragment extends Fragment {

    /**
     * The "usuarioPreferencias" file, holding the saved "usuario", "contraseña" and the "check"
     * remember flag; recordarPassword writes it, and facedetect, cargar and password read it.
     */
    private SharedPreferences misprefe;
    private Activity activity;
    private String fecha;
    private ProgressBar barra;
    /**
     * Both stay empty unless the two-argument constructor sets them; when both are non-empty
     * onCreateView logs in automatically.
     */
    private String urlUsuario="", urlPassword="";
    private ImageView finger;
    private TextInputEditText user;
    private TextInputEditText password;
    private TextInputLayout txtl;
    private ObjectAnimator anim;
    private CardView iniciar_sesion;
    private CheckBox estado_recordar;
    /**
     * token stays empty until the Firebase callback in onCreateView fills it, so a request built
     * before that callback runs sends an empty "token" parameter.
     */
    private String nombreUsuario, token = "";
    /**
     * Most of these are filled from a successful server reply and passed on as Admin_Menu extras;
     * aux_user holds the user field text read at the time of a click or biometric fallback.
     */
    private String permiso,permisoUs,id_usuario,basedatosEmp,basededatos, aux_user, vinculado;
    /**
     * Holds " | " plus the device_name setting so it can be appended straight onto the device
     * string in getParams; it stays empty when the setting is empty or the API level is below 25.
     */
    private String deviceCustomName = "";


    public IniciarSesionFragment() {

    }
    /**
     * Takes credentials for an automatic login; when the system recreates a fragment it uses the
     * no-argument constructor, so these values are then empty.
     */
    public IniciarSesionFragment(String urlUsuario,String urlPassword) {
        this.urlUsuario=urlUsuario;
        this.urlPassword=urlPassword;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_iniciar_sesion, container, false);
        activity=getActivity();
        misprefe = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        txtl=view.findViewById(R.id.inputl);
        user=view.findViewById(R.id.usuario);
        password=view.findViewById(R.id.contraseña);
        iniciar_sesion=view.findViewById(R.id.login);
        estado_recordar=view.findViewById(R.id.estado_recordar);
        finger = view.findViewById(R.id.finger);
        TextView recuperar=view.findViewById(R.id.recuperar);
        TextView servicioT=view.findViewById(R.id.soporte);
        TextView version = view.findViewById(R.id.version);
        version.setText("Version: " + getString(R.string.version_number));

        // The token request is asynchronous; its callback only stores the result in the token
        // field and does not start or repeat a login.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful() && task.getResult() != null) {
                        token = task.getResult();
                        Log.d("FCM Token", "Token: " + token);
                    } else {
                        Log.w("FCM Token", "No se pudo obtener el token");
                    }
                });

        // Autofill hints exist from API 26 on, so older devices skip them.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            user.setAutofillHints("username");
            password.setAutofillHints("password");
        }

        // The global device_name setting is read once for the emptiness test and again for the
        // value.
        if(!TextUtils.isEmpty(Settings.Global.getString(activity.getContentResolver(), "device_name"))){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1){
                deviceCustomName = " | " + Settings.Global.getString(activity.getContentResolver(), "device_name");
            }
        }

        finger.setOnClickListener(view1 -> facedetect());

        // Sets "Comprobacion" to true in "InicioPreferencias" each time this view is created.
        SharedPreferences shar1 = activity.getSharedPreferences("InicioPreferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = shar1.edit();
        editor1.putBoolean("Comprobacion",true);
        editor1.apply();

        // Values from the "datos" file seed the user name, database and permission fields; a
        // successful reply overwrites them.
        SharedPreferences prefs = activity.getSharedPreferences("datos", Context.MODE_PRIVATE);
        boolean respuesta=misprefe.getBoolean("check",false);
        nombreUsuario = prefs.getString("usuario", "");
        basededatos=prefs.getString("basedatos", "");
        permiso=prefs.getString("permiso", "");
        estado_recordar.setChecked(respuesta);
        barra=view.findViewById(R.id.cargando);
        // One animator drives the progress bar from 0 to 100; each login path sets its 1500 ms
        // duration and interpolator before starting it.
        anim = ObjectAnimator.ofInt(barra, "progress", 0, 100);

        // Both listeners ignore hasFocus, so the toggle tint changes on gaining and on losing
        // focus: password focus events give colorPrimary, user focus events give ColorIndicator.
        password.setOnFocusChangeListener((v, hasFocus) -> txtl.setPasswordVisibilityToggleTintList(ContextCompat.getColorStateList(activity, R.color.colorPrimary)));
        user.setOnFocusChangeListener((v, hasFocus) -> txtl.setPasswordVisibilityToggleTintList(ContextCompat.getColorStateList(activity, R.color.ColorIndicator)));

        servicioT.setOnClickListener(v -> startActivity(new Intent(activity, activity_contactos.class)));

        // Only the user field is checked for emptiness here; an empty password is still sent and
        // left to the server to reject.
        iniciar_sesion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aux_user = Herramientas.getTextET(user);
                if(!aux_user.isEmpty()){
                    iniciar_sesion.setVisibility(View.INVISIBLE);
                    barra.setVisibility(View.VISIBLE);
                    anim.setDuration(1500);
                    anim.setInterpolator(new DecelerateInterpolator());
                    anim.start();
                    IniciarSesion();
                }else{
                    Toast.makeText(activity,"El campo usuario no esta lleno",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Runs before the fingerprint check below, so an automatic login from the constructor
        // values keeps the fingerprint icon hidden.
        if(!urlUsuario.isEmpty() && !urlPassword.isEmpty()){
            user.setText(urlUsuario);
            password.setText(urlPassword);
            iniciar_sesion.setVisibility(View.INVISIBLE);
            barra.setVisibility(View.VISIBLE);
            anim.setDuration(1500);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.start();
            IniciarSesion();
        }

        recuperar.setOnClickListener(v -> startActivity(new Intent(activity, RecuperarPassword.class)));

        // The fingerprint icon is shown only when no constructor credentials were given and a
        // previous login saved "check" as true.
        if(urlPassword.isEmpty() && urlUsuario.isEmpty() && respuesta){
            finger.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Hides the icon and does nothing more unless "check" is saved; with biometrics available it
     * shows the prompt and logs in via cargar on success, and for no hardware, unavailable
     * hardware, no enrolled credentials or any other status it shows a toast and calls cargar
     * directly, so the saved credentials are still used.
     */
    public void facedetect() {
        finger.setVisibility(View.GONE);
        if(misprefe.getBoolean("check",false)){
            BiometricManager biometricManager = BiometricManager.from(activity);
            // Verifica si se puede usar la autenticación biométrica
            int canAuthenticate = biometricManager.canAuthenticate();
            // En Android TV sin biometría solo se rellenan los campos guardados
            if (canAuthenticate != BiometricManager.BIOMETRIC_SUCCESS && isAndroidTv()) {
                // On a TV without usable biometrics the saved credentials are only placed in the
                // fields and no request is sent; the user must press the login button.
                user.setText(misprefe.getString("usuario", ""));
                password.setText(misprefe.getString("contraseña", ""));
                aux_user = Herramientas.getTextET(user);
                return;
            }
            switch (canAuthenticate) {
                case BiometricManager.BIOMETRIC_SUCCESS:
                    // Si la autenticación biométrica es posible
                    Executor executor = ContextCompat.getMainExecutor(activity);
                    // The callback runs on the main executor, so runOnUiThread executes the posted
                    // work immediately on that thread.
                    BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                            super.onAuthenticationError(errorCode, errString);
                            activity.runOnUiThread(() -> {
                                Toast.makeText(activity, "El usuario prefiere usar la contraseña", Toast.LENGTH_SHORT).show();
                                finger.setVisibility(View.VISIBLE);
                            });
                        }
                        @Override
                        public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                            super.onAuthenticationSucceeded(result);
                            activity.runOnUiThread(() -> {
                                //Aquí se llama a la funcion de iniciar sesion
                                Toast.makeText(activity, "Autenticación exitosa.", Toast.LENGTH_SHORT).show();
                                cargar();
                            });
                        }
                        @Override
                        public void onAuthenticationFailed() {
                            super.onAuthenticationFailed();
                            activity.runOnUiThread(() -> {
                                Toast.makeText(activity, "Autenticación fallida", Toast.LENGTH_SHORT).show();
                                finger.setVisibility(View.VISIBLE);
                            });
                        }
                    });

                    BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                            .setTitle("Iniciar sesión")
                            .setSubtitle("Use su acceso Biométrico para iniciar sesión")
                            .setNegativeButtonText("Usar la Contraseña")
                            .build();
                    biometricPrompt.authenticate(promptInfo);
                    break;
                // The following cases skip the biometric check entirely and log in with the saved
                // credentials.
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                    // Si el dispositivo no tiene hardware biométrico
                    Toast.makeText(activity, "Este dispositivo no tiene hardware biométrico.", Toast.LENGTH_SHORT).show();
                    cargar();
                    break;
                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    // Si el hardware biométrico no está disponible en este momento
                    Toast.makeText(activity, "El hardware biométrico no está disponible.", Toast.LENGTH_SHORT).show();
                    cargar();
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    // Si el usuario no tiene ninguna credencial biométrica registrada
                    Toast.makeText(activity, "No hay credenciales biométricas registradas.", Toast.LENGTH_SHORT).show();
                    cargar();
                    break;
                default:
                    // Error desconocido
                    Toast.makeText(activity, "Error desconocido al verificar soporte biométrico.", Toast.LENGTH_SHORT).show();
                    cargar();
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Acts only when "check" is saved; it resets the password field to masked text, starts the
     * progress display, copies the saved credentials into the fields and sends them, since
     * IniciarSesion reads the fields rather than preferences.
     */
    public void cargar(){
        if(misprefe.getBoolean("check",false)){
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            barra.setVisibility(View.VISIBLE);
            iniciar_sesion.setVisibility(View.INVISIBLE);
            anim.setDuration(1500);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.start();
            user.setText(misprefe.getString("usuario", ""));
            password.setText(misprefe.getString("contraseña", ""));
            IniciarSesion();
        }
    }

    /**
     * Copies the saved credentials into the fields without starting a login.
     */
    public void password(){
        user.setText(misprefe.getString("usuario", ""));
        password.setText(misprefe.getString("contraseña", ""));
    }

    /**
     * True only when the UI mode service exists and reports television mode.
     */
    private boolean isAndroidTv() {
        UiModeManager uiModeManager = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Posts the credentials and parses a JSON reply containing a "login" array; "Cuenta" equal to
     * "Secundaria" selects the branch keyed by "Mensaje", any other value the branch keyed by
     * "Resultado". A missing "Cuenta" or "login" key throws JSONException and ends in the catch
     * block.
     */
    private void IniciarSesion() {
        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://www.login-server.example/wbsEmpresarial/Login_Ultimate2.php", response -> {
            try {
                JSONObject jsonObject=new JSONObject(response);
                JSONArray jsonArray=jsonObject.getJSONArray("login");
                if(jsonObject.getString("Cuenta").equals("Secundaria")) {
                    for (int a = 0; a < jsonArray.length(); a++) {
                        JSONObject json = jsonArray.getJSONObject(a);
                        String estado = json.isNull("Mensaje") ? "" : json.getString("Mensaje");
                        // Only the exact string "OK" counts as success; a null or missing status
                        // becomes "" and is treated as a failure.
                        if (estado.equals("OK")) {
                            nombreUsuario = json.isNull("NombreUsuario") ? "" : json.getString("NombreUsuario");
                            basedatosEmp = json.isNull("BD_Empresa") ? "" : json.getString("BD_Empresa");
                            permisoUs = json.isNull("Permisos") ? "" : json.getString("Permisos");
                            // Keeps the text of "Fecha.date" before its first dot, dropping
                            // fractional seconds; a null "Fecha" gives a one-element array holding
                            // "", so fecha becomes "".
                            String [] fechasplit2= json.isNull("Fecha") ? new String[]{""} : json.getJSONObject("Fecha").getString("date").split("\\.");
                            fecha = fechasplit2[0];
                            id_usuario=json.isNull("Usuario") ? "" : json.getString("Usuario");
                            vinculado = json.isNull("Vinculado") ? "" : json.getString("Vinculado");
                            Toast.makeText(activity, "Bienvenido " + nombreUsuario, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(activity, Admin_Menu.class);
                            intent.putExtra("id_usuario", id_usuario);
                            // Secondary accounts pass "Cuenta" true with id_usuario, vinculado,
                            // basedatosEmp, permisoUs and "activo"; the other branch passes
                            // "Cuenta" false with basedatos, permiso and fecha, and the menu
                            // receives different extra keys in each case.
                            intent.putExtra("Cuenta", true);
                            intent.putExtra("usuario", nombreUsuario);
                            intent.putExtra("vinculado", vinculado);
                            intent.putExtra("basedatosEmp", basedatosEmp);
                            intent.putExtra("permisoUs", permisoUs);
                            intent.putExtra("Password", Herramientas.getTextET(password));
                            intent.putExtra("activo", true);
                            // FLAG_ACTIVITY_CLEAR_TOP reuses an Admin_Menu already on the back
                            // stack, clearing the activities above it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            barra.setVisibility(View.INVISIBLE);
                            // Saving runs before finish so the checkbox and fields are read while
                            // the views still exist.
                            recordarPassword();
                            activity.finish();
                            startActivity(intent);
                        } else {
                            iniciar_sesion.setVisibility(View.VISIBLE);
                            // The server status is shown with its first letter upper-case and the
                            // rest lower-case, so "USUARIO INCORRECTO" is shown as "Usuario
                            // incorrecto"; a blank status gives an empty toast.
                            Toast.makeText(activity, capitalizarPrimeraLetra("" + estado), Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    for (int a = 0; a < jsonArray.length(); a++) {
                        JSONObject json = jsonArray.getJSONObject(a);
                        String estado = json.isNull("Resultado") ? "" : json.getString("Resultado");
                        if (estado.equals("OK")) {
                            nombreUsuario = json.isNull("NombreUsuario") ? "" : json.getString("NombreUsuario");
                            basededatos = json.isNull("BaseDatos") ? "" : json.getString("BaseDatos");
                            permiso = json.isNull("Permiso") ? "" : json.getString("Permiso");
                            String [] fechasplit2= json.isNull("Fecha") ? new String[]{""} : json.getJSONObject("Fecha").getString("date").split("\\.");
                            fecha = fechasplit2[0];
                            Toast.makeText(activity, "Bienvenido " + nombreUsuario, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(activity, Admin_Menu.class);
                            intent.putExtra("Cuenta", false);
                            intent.putExtra("usuario", nombreUsuario);
                            intent.putExtra("basedatos", basededatos);
                            intent.putExtra("permiso", permiso);
                            intent.putExtra("Password", Herramientas.getTextET(password));
                            // Drops the last three characters of fecha, so a value ending in
                            // "10:15:30" is passed as ending in "10:15".
                            intent.putExtra("fecha", fecha.substring(0, fecha.length() - 3));
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            barra.setVisibility(View.INVISIBLE);
                            recordarPassword();
                            activity.finish();
                            startActivity(intent);
                        } else {
                            iniciar_sesion.setVisibility(View.VISIBLE);
                            Toast.makeText(activity, capitalizarPrimeraLetra("" + estado), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse failure restores the login button, reports the error through ErrorLogger
                // tagged with the user field text, and shows the exception text in a long toast.
                e.printStackTrace();
                iniciar_sesion.setVisibility(View.VISIBLE);
                Toast.makeText(activity, capitalizarPrimeraLetra("Ocurrio un error"), Toast.LENGTH_SHORT).show();
                ErrorLogger.getInstance(activity,Herramientas.getTextET(user),"").logError(e.toString(),"IniciarSesionFragment.IniciarSesion");
                Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
            }
        }, error -> {
            // Volley's error path covers network and HTTP failures; it restores the button, logs
            // the error the same way and shows its text.
            iniciar_sesion.setVisibility(View.VISIBLE);
            Toast.makeText(activity,capitalizarPrimeraLetra("Verifique su conexion a internet"), Toast.LENGTH_SHORT).show();
            ErrorLogger.getInstance(activity,Herramientas.getTextET(user),"").logError(error.toString(),"IniciarSesionFragment.IniciarSesion");
            Toast.makeText(activity, error.toString(), Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams () {
                Map <String, String> param=new HashMap<>();
                param.put("correo", Herramientas.getTextET(user));
                param.put("contraseña", Herramientas.getTextET(password));
                param.put("version", "" + getString(R.string.version_number));
                // Produces text like "Maker Model | Android: X | Origen: Play Store | Name", where
                // the last part appears only when deviceCustomName is set.
                String deviceInfo = Build.MANUFACTURER + " " + Build.MODEL + " | Android: " + Build.VERSION.RELEASE + " | Origen: " + obtenerOrigenInstalacion() + deviceCustomName;
                param.put("device", deviceInfo);
                param.put("token", token);
                return param;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Upper-cases the first character and lower-cases the rest; null or empty input is returned
     * unchanged.
     */
    private String capitalizarPrimeraLetra(String texto) {
        if (texto != null && !texto.isEmpty()) {
            String primeraLetra = texto.substring(0, 1).toUpperCase();
            String restoTexto = texto.substring(1).toLowerCase();
            return primeraLetra + restoTexto;
        } else {
            return texto;
        }
    }

    /**
     * A checked box stores the current field text with "check" true; an unchecked box blanks both
     * saved values and stores "check" false, which hides the fingerprint icon next time. apply
     * writes asynchronously.
     */
    private void recordarPassword(){
        if(estado_recordar.isChecked()){
            SharedPreferences.Editor editor1 = misprefe.edit();
            editor1.putString("usuario", Herramientas.getTextET(user));
            editor1.putString("contraseña", Herramientas.getTextET(password));
            editor1.putBoolean("check",estado_recordar.isChecked());
            editor1.apply();
        }else{
            SharedPreferences.Editor editor1 = misprefe.edit();
            editor1.putString("usuario", "");
            editor1.putString("contraseña", "");
            editor1.putBoolean("check",estado_recordar.isChecked());
            editor1.apply();
        }
    }

    /**
     * Maps the installer package name to a label: "com.android.vending" gives "Play Store", the
     * system package installer gives "Apk", any other name gives "Unknown (name)", and a null
     * installer leaves "Unknown".
     */
    private String obtenerOrigenInstalacion() {
        PackageManager packageManager = activity.getPackageManager();
        String packageName = activity.getPackageName();
        String origenInstalacion = "Unknown";
        String packageInstaller = packageManager.getInstallerPackageName(packageName);
        if (packageInstaller != null) {
            if (packageInstaller.equals("com.android.vending")) {
                origenInstalacion = "Play Store";
            } else if (packageInstaller.equals("com.google.android.packageinstaller")) {
                origenInstalacion = "Apk";
            } else {
                origenInstalacion = "Unknown (" + packageInstaller + ")";
            }
        }
        return origenInstalacion;
    }
}
