package com.selnebex.adminposempresarial.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnebex.adminposempresarial.Admin_Menu;
import com.selnebex.adminposempresarial.R;

/*
 * Muestra un DialogProgress
 * */
public class DialogUtils {
    private static AlertDialog progressDialog;
    private static CountDownTimer restartTimer;

    // Método para mostrar el AlertDialog con la animación de carga
    public static void showProgressDialog(final Activity activity, String title, String message) {
        // Verifica si la actividad es nula o se está cerrando
        if (activity == null || activity.isFinishing()) {
            Log.e("DialogUtils", "La actividad es nula o se está finalizando, no se puede mostrar el ProgressDialog.");
            return;
        }

        // Cancelar el diálogo anterior si está activo
        dismissProgressDialog(activity);

        // Crear un AlertDialog.Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setCancelable(false); // No se puede cancelar al tocar fuera del diálogo

        // Crear un LinearLayout para el diseño (animación de carga + Mensaje)
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL); // Orientación horizontal para la animación y el mensaje
        layout.setPadding(50, 30, 50, 30); // Padding general
        layout.setGravity(Gravity.CENTER_VERTICAL); // Centra verticalmente la animación y el mensaje

        // Animación de carga a la izquierda
        ImageView loading = new ImageView(activity);
        Glide.with(activity.getApplicationContext()).load(R.raw.cargando_negocio).into(loading);

        // Ajustar el tamaño de la animación a 100x100 píxeles
        LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(100, 100);
        spinnerParams.setMargins(0, 0, 30, 0); // Espacio a la derecha para separar del texto
        loading.setLayoutParams(spinnerParams); // Establecer los parámetros de diseño
        layout.addView(loading);

        // Mensaje de progreso a la derecha
        if (message != null && !message.isEmpty()) {
            TextView progressMessage = new TextView(activity);
            progressMessage.setText(message);
            progressMessage.setPadding(0, 0, 0, 0); // Sin padding adicional
            progressMessage.setTextSize(16); // Tamaño del texto
            layout.addView(progressMessage); // Agregar el mensaje al layout
        }

        // Botón para reiniciar la aplicación, inicialmente oculto
        final Button restartButton = new Button(activity);
        restartButton.setText("Reiniciar aplicación");
        restartButton.setVisibility(View.GONE); // Inicialmente oculto
        restartButton.setOnClickListener(v -> {
            Intent restartIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
            if (restartIntent != null) {
                restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                restartIntent.putExtra("username", Admin_Menu.usuario_aux);
                restartIntent.putExtra("password", Admin_Menu.Password);
                activity.startActivity(restartIntent);
            }
        });
        layout.addView(restartButton); // Agregar el botón de reinicio

        // Establecer el layout como vista del diálogo
        builder.setView(layout);

        // Crear el AlertDialog
        progressDialog = builder.create();
        progressDialog.show();

        // Temporizador que muestra el botón de reinicio después de 3 minutos
        restartTimer = new CountDownTimer(180000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Si llegamos al final, permitir reintentar
                restartButton.setVisibility(View.VISIBLE); // Mostrar el botón de reinicio
            }
        }.start();
    }

    // Método para eliminar el AlertDialog
    public static void dismissProgressDialog(Activity activity) {
        if (restartTimer != null) {
            restartTimer.cancel();
            restartTimer = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                Log.e("DialogUtils", "Error al descartar el ProgressDialog", e);
            } finally {
                progressDialog = null; // Restablecer a nulo para evitar futuras referencias
            }
        }
    }
}
