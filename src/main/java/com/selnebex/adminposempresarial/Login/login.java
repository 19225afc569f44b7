package com.selnebex.adminposempresarial.Login;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;
import com.selnebex.adminposempresarial.R;

/**
 * Log-in screen of the business app: two tabs, "Iniciar sesión" (IniciarSesionFragment) and
 * "Registrarse" (RegistrarUsuarioFragment).
 *
 * It can be opened with the extras username and password (the restart button of Utils/DialogUtils
 * puts them from the session in use); they are then handed to IniciarSesionFragment, which logs in
 * with them at once.
 */
public class login extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        TabLayout tabs = findViewById(R.id.tabsLogin);
        ViewPager panel = findViewById(R.id.PanelLogin);

        // After a recreation the fragment manager gives back the pages it saved, so the extras'
        // credentials are used on the first creation only and do not log in a second time.
        String[] credenciales = savedInstanceState == null ? leerCredenciales(getIntent()) : null;

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        if (credenciales != null) {
            adapter.AddFragment(new IniciarSesionFragment(credenciales[0], credenciales[1]), "Iniciar sesión");
        } else {
            adapter.AddFragment(new IniciarSesionFragment(), "Iniciar sesión");
        }
        adapter.AddFragment(new RegistrarUsuarioFragment(), "Registrarse");
        panel.setAdapter(adapter);
        tabs.setupWithViewPager(panel);

        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    /**
     * A restart that reaches a log-in screen already open starts it anew, so that the log-in
     * page is built with the restart's credentials.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (leerCredenciales(intent) != null) {
            Intent nuevo = new Intent(this, login.class);
            nuevo.putExtras(intent);
            finish();
            startActivity(nuevo);
        }
    }

    /**
     * {user, password} from the extras username and password, or null when one of the two is
     * missing.
     */
    static String[] leerCredenciales(Intent datos) {
        String usuario = datos.getStringExtra("username");
        String password = datos.getStringExtra("password");
        if (usuario == null || usuario.isEmpty() || password == null || password.isEmpty()) {
            return null;
        }
        return new String[]{usuario, password};
    }
}
