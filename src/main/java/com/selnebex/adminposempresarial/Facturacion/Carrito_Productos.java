/*
 * Shows the invoice lines stored in Facturar.modelo_productos_ventas as a one-column list and lets
 * the user edit or delete a line through a popup menu on each card. On start it copies the
 * database name and ticket number from the intent extras into static fields of Facturar. The
 * adapter is kept in a static field so Dialog_Carrito can refresh the list after saving an edit.
 * Deleting is refused when only one line is left, and the agregar button just closes the screen.
 */
package com.selnebex.adminposempresarial.Facturacion;

import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;

public class Carrito_Productos extends AppCompatActivity implements Adaptador_Productos.OnNoteListener {
    private RecyclerView myrv;
    private Button agregar;
    public static Adaptador_Productos myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carrito_productos_facturacion);
        myrv = findViewById(R.id.lista_productos);
        Facturar.basedatos = getIntent().getExtras().getString("basedatos");
        Facturar.NoTicket = getIntent().getExtras().getString("ticket");

        // The adapter expects an Adptadorticket.OnNoteListener, so the activity's own onNoteClick
        // is passed as a method reference instead of this.
        myAdapter = new Adaptador_Productos(this, Facturar.modelo_productos_ventas,this::onNoteClick);

        myrv.setLayoutManager(new GridLayoutManager(this, 1));
        myrv.setAdapter(myAdapter);

        agregar = findViewById(R.id.agregar);
        agregar.setOnClickListener(v -> finish());
    }

    @Override
    public void onNoteClick(final int position, View view) {
        PopupMenu popup = new PopupMenu(Carrito_Productos.this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_carrito_facturar, popup.getMenu());

        popup.setOnMenuItemClickListener(item -> {

            int itemId = item.getItemId();
            if (itemId == R.id.modificar_menu) {
                // The dialog receives the tapped index and reads and writes that entry of the
                // shared list directly.
                Dialog_Carrito dialog_carrito = new Dialog_Carrito(position);
                dialog_carrito.show(getSupportFragmentManager(), "My  Fragment");
                return true;
            }
            if (itemId == R.id.eliminar_menu) {
                if (Facturar.modelo_productos_ventas.size() > 1) {
                    Facturar.modelo_productos_ventas.remove(position);
                    // Setting the same adapter again makes the list redraw from the shortened
                    // shared list.
                    myrv.setAdapter(myAdapter);
                } else {
                    Toast.makeText(Carrito_Productos.this,"Debe haber por lo menos un producto",Toast.LENGTH_SHORT).show();
                }
                return true;
            }
            return false;
        });
        popup.show();
    }
}
