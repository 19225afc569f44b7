package com.selnebex.adminposempresarial.ClasesyAdaptadores;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selnebex.adminposempresarial.Fragments_Inicio.Inicio;
import com.selnebex.adminposempresarial.Login.login;

/**
 * The app's start: the onboarding (Inicio) the first time, the log-in screen once a log-in screen
 * has been shown (it writes InicioPreferencias/Comprobacion). The user and password that the restart
 * button (Utils/DialogUtils) puts in the extras are handed on to the log-in screen.
 */
public class SplashActivity extends AppCompatActivity {
    public boolean inicio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inicio = getSharedPreferences("InicioPreferencias", MODE_PRIVATE).getBoolean("Comprobacion", false);
        Intent intent = new Intent(this, inicio ? login.class : Inicio.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }
}
