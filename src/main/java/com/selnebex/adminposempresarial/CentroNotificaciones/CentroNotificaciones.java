/*
 * Shows stored notifications with the newest first, read from app-private SharedPreferences where
 * they are kept as a JSON array. onCreate wires the adapter to the activity's own list, then fills
 * that list and notifies the adapter, so the adapter and the popup handlers read the same list
 * instance. Tapping a row opens a popup that can open the notification's link in another app or
 * copy its text to the clipboard; long presses are accepted but do nothing.
 */
package com.selnebex.adminposempresarial.CentroNotificaciones;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CentroNotificaciones extends AppCompatActivity {
    /**
     * Final so the adapter's reference stays valid; it is filled once in onCreate and indexed by
     * the row positions the adapter reports.
     */
    private final ArrayList<ModeloNotificaciones> listaNoti = new ArrayList<>();
    private Activity activity;

    @SuppressLint({"NotifyDataSetChanged", "NonConstantResourceId"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_centro_notificaciones);
        activity=this;
        Button btnCerrar = findViewById(R.id.btnhomecoman);
        RecyclerView recyclerView = findViewById(R.id.listaNotificaciones);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        AdaptadorNotificaciones adaptadorNotificaciones = new AdaptadorNotificaciones(this, listaNoti, (position, v) -> {
            PopupMenu popupMenu = new PopupMenu(activity, v);
            popupMenu.getMenuInflater().inflate(R.menu.menu_notificaciones, popupMenu.getMenu());
            MenuItem detalles = popupMenu.getMenu().findItem(R.id.detalles_menu);
            String url = listaNoti.get(position).getURL();
            // Details is visible only for a non-null, non-empty URL, so the ACTION_VIEW branch
            // below is reachable only when a link exists.
            detalles.setVisible(url != null && !url.isEmpty());
            popupMenu.setOnMenuItemClickListener(item -> {
                int id = item.getItemId();
                if (id == R.id.detalles_menu) {
                    // ACTION_VIEW lets the system pick the app that handles the link, for example
                    // a browser for an http address.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(listaNoti.get(position).getURL()));
                    startActivity(intent);
                    return true;
                }
                else if (id == R.id.copiar_menu) {
                    // The copied text is title, message and timestamp on three lines, and the
                    // title doubles as the clip label.
                    ClipboardManager cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cb != null) {
                        // Creates a new text clip to put on the clipboard
                        ClipData clip = ClipData.newPlainText(listaNoti.get(position).getTitulo(), listaNoti.get(position).getTitulo() + "\n" + listaNoti.get(position).getMensaje() + "\n" + listaNoti.get(position).getFechaHora());
                        // Set the clipboard's primary clip.
                        cb.setPrimaryClip(clip);
                        Toast.makeText(activity, "Texto copiado", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(activity, "Ocurrio un error.", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else {
                    // Unhandled ids return false so the popup's default handling continues.
                    return false;
                }
            });
            popupMenu.show();
        }, (position, v) -> {

        });
        recyclerView.setAdapter(adaptadorNotificaciones);
        // Rows are added after setAdapter, so notifyDataSetChanged is what makes them appear.
        listaNoti.addAll(recuperarNotificaciones());
        adaptadorNotificaciones.notifyDataSetChanged();

        btnCerrar.setOnClickListener(view -> finish());
    }

    /**
     * Reads the "notifications" key with an empty-string default; Gson returns null for empty
     * input, and that null is replaced with an empty list.
     */
    private List<ModeloNotificaciones> recuperarNotificaciones() {
        String json = getSharedPreferences("NotificationData", Context.MODE_PRIVATE).getString("notifications", "");
        List<ModeloNotificaciones> notificaciones = new Gson().fromJson(json, new TypeToken<List<ModeloNotificaciones>>() {}.getType());
        if (notificaciones == null) {
            notificaciones = new ArrayList<>();
        }
        // Reversed so the last element of the stored array becomes the first row, e.g. stored [A,
        // B, C] displays C, B, A.
        Collections.reverse(notificaciones);
        return notificaciones;
    }
}
