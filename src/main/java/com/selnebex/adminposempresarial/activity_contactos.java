/*
 * Shows the support team's contact details and turns each card into an Intent built from fixed
 * constants plus the optional session extras. onCreate reads usuario and basedatos once, and every
 * card goes through abrir(). A device with no matching app therefore shows a toast instead of
 * ending the activity. mensaje() builds the greeting shared by the WhatsApp link and the e-mail
 * body, and datosEquipo() adds device details to the e-mail only.
 */
package com.selnebex.adminposempresarial;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

/**
 * Support and contact screen: WhatsApp, phone call, e-mail and web site of the support team.
 * Opened from the log-in screen (no extras) and from the main menu (usuario and basedatos among
 * the extras); when known, the user and business go into the messages so support can find the
 * account.
 */
public class activity_contactos extends AppCompatActivity {

    /** The support number, the same one the licence-expiry notice of Admin_Menu opens. */
    private static final String TELEFONO = "+525550000000";
    /**
     * CORREO is used both in the visible text and in the mailto URI, and SITIO only by the web
     * card.
     */
    private static final String CORREO = "soporte@puntoventa.example";
    private static final String SITIO = "https://negocios.puntoventa.example/";

    /**
     * Both start empty so that mensaje() works when the screen is opened with no extras; getString
     * with a default also keeps them non-null when only one extra is present.
     */
    private String usuario = "", basedatos = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactos);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            usuario = extras.getString("usuario", "");
            basedatos = extras.getString("basedatos", "");
        }

        CardView whatsapp = findViewById(R.id.contactoWhatsapp);
        CardView llamar = findViewById(R.id.contactoLlamar);
        CardView correo = findViewById(R.id.contactoCorreo);
        CardView sitio = findViewById(R.id.contactoSitio);
        TextView datos = findViewById(R.id.datosContacto);
        Button regresar = findViewById(R.id.btnRegresarContactos);

        // The version comes from the same string resource that datosEquipo() reports, so the
        // screen and the e-mail always agree.
        datos.setText("Teléfono y WhatsApp: " + TELEFONO + "\nCorreo: " + CORREO + "\nVersion: " + getString(R.string.version_number));

        // mensaje() is evaluated at click time, and Uri.encode escapes spaces, dots and accents so
        // that the whole greeting stays inside the text query parameter.
        whatsapp.setOnClickListener(v -> abrir(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://api.whatsapp.com/send?phone=" + TELEFONO + "&text=" + Uri.encode(mensaje())))));

        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call, so no call permission is needed.
        llamar.setOnClickListener(v -> abrir(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + TELEFONO))));

        correo.setOnClickListener(v -> {
            // ACTION_SENDTO with a mailto URI restricts the choice to e-mail apps.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + CORREO));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Soporte " + getString(R.string.app_name));
            // The body is the greeting, a blank line, then one line of version and device data.
            intent.putExtra(Intent.EXTRA_TEXT, mensaje() + "\n\n" + datosEquipo());
            abrir(intent);
        });

        sitio.setOnClickListener(v -> abrir(new Intent(Intent.ACTION_VIEW, Uri.parse(SITIO))));

        regresar.setOnClickListener(v -> finish());
    }

    private String mensaje() {
        StringBuilder texto = new StringBuilder("Hola, necesito ayuda con " + getString(R.string.app_name) + ".");
        if (!usuario.isEmpty()) {
            texto.append(" Usuario: ").append(usuario).append(".");
        }
        // A basedatos of "0" is treated like a missing business; for example usuario "caja1" with
        // basedatos "0" gives only "... Usuario: caja1.".
        if (!basedatos.isEmpty() && !"0".equals(basedatos)) {
            texto.append(" Negocio: ").append(basedatos).append(".");
        }
        return texto.toString();
    }

    private String datosEquipo() {
        // Produces one line such as "Version: <version_number> | <manufacturer> <model> | Android:
        // <release>", separated by " | ".
        return "Version: " + getString(R.string.version_number) + " | " + Build.MANUFACTURER + " " + Build.MODEL
                + " | Android: " + Build.VERSION.RELEASE;
    }

    private void abrir(Intent intent) {
        try {
            // startActivity throws ActivityNotFoundException when no installed app handles the
            // intent; catching it here covers all four cards.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No hay una aplicación para abrir este contacto", Toast.LENGTH_SHORT).show();
        }
    }
}
