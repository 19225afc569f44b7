package com.selnebex.adminposempresarial.ClasesyAdaptadores;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sets no content view; inicio is not read here.
 */
public class SplashActivity extends AppCompatActivity {
    public boolean inicio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
