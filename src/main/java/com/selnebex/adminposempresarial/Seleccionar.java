package com.selnebex.adminposempresarial;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.selnebex.adminposempresarial.Login.login;

/**
 * Chooser shown after the onboarding: log in to a business (Login.login) or to the store portal
 * (Login_Proveedores). It stays below the chosen screen, so Back returns here.
 */
public class Seleccionar extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seleccionar);
        getWindow().setStatusBarColor(Color.parseColor("#4e4e4e"));

        CardView negocio = findViewById(R.id.SeleccionarNegocio);
        CardView tienda = findViewById(R.id.SeleccionarTienda);

        negocio.setOnClickListener(v -> startActivity(new Intent(this, login.class)));
        tienda.setOnClickListener(v -> startActivity(new Intent(this, Login_Proveedores.class)));
    }
}
