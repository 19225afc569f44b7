/*
 * Dialog that searches images by text and lets the user pick one. obtenerDatos sends the search
 * box text to a web service and reads back a JSON array of image URLs. It fills a list that the
 * dialog shares with AdaptadorBusquedaImagen, which shows the URLs in a two-column grid. Tapping a
 * loaded image returns through onNoteClick, which hands the Drawable to DialogBuscarImagenListener
 * and closes the dialog. setListener needs to be called before the user taps an image, because
 * onNoteClick calls the listener directly.
 */
package com.selnebex.adminposempresarial.Registro.Productos.BusquedaImagenes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class DialogBuscarImagen extends AppCompatDialogFragment implements AdaptadorBusquedaImagen.OnNoteListener {

    private DialogBuscarImagenListener listener;
    /**
     * Owned by the dialog and passed by reference to the adapter below. obtenerDatos clears and
     * refills it, then notifies the adapter.
     */
    private final ArrayList<String> searchResultUrls = new ArrayList<>();
    public AdaptadorBusquedaImagen adaptador = new AdaptadorBusquedaImagen(searchResultUrls, this);
    private Activity activity;

    private EditText textoBusqueda;
    private String descripcionProducto;

    public DialogBuscarImagen() {
    }

    /**
     * A non-empty description is copied into the search box in onCreateDialog, and a search starts
     * right away.
     */
    public DialogBuscarImagen(String descripcionProducto) {
        this.descripcionProducto = descripcionProducto;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        activity = getActivity();

        View view;

        view = activity.getLayoutInflater().inflate(R.layout.dialog_buscar_imagen, null, false);
        AlertDialog.Builder dialogAlert = new AlertDialog.Builder(activity);
        dialogAlert.setTitle("")
                .setView(view);

        AlertDialog dialog = dialogAlert.create();

        textoBusqueda = view.findViewById(R.id.textoBusqueda);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

        Button buscar = view.findViewById(R.id.buscar);


        textoBusqueda.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        textoBusqueda.setInputType(InputType.TYPE_CLASS_TEXT);
        textoBusqueda.setOnEditorActionListener((v, actionId, event) -> {

            // Reacts to the keyboard's search action or to a hardware Enter key. For Enter, only
            // the ACTION_DOWN event starts a search. The matching up event is consumed with true,
            // so a single key press does not run two searches.
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                // Hides the soft keyboard before searching so that it does not cover the result
                // grid.
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm != null) {
                    imm.hideSoftInputFromWindow(textoBusqueda.getWindowToken(), 0);
                }
                obtenerDatos();
                return true;
            }else {
                return false;
            }
        });

        buscar.setOnClickListener(l -> {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null) {
                imm.hideSoftInputFromWindow(textoBusqueda.getWindowToken(), 0);
            }
            obtenerDatos();
        });

        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        recyclerView.setAdapter(adaptador);

        // Runs after the adapter is attached, so that results from this first search have a grid
        // to appear in.
        if(descripcionProducto != null && !descripcionProducto.isEmpty()){
            textoBusqueda.setText(descripcionProducto);
            obtenerDatos();
        }

        return dialog;
    }

    /**
     * Shows a progress dialog and clears the shared list before sending the request. The text is
     * URL-encoded with Uri.encode, so "cafe molido" is sent as "cafe%20molido". At most 10 results
     * are asked for.
     */
    private void obtenerDatos() {

        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        searchResultUrls.clear();

        String url = "https://facturacion.empresa.example/googleImagenes.php"
                + "?busqueda=" + Uri.encode(Herramientas.getTextET(textoBusqueda))
                + "&limite=10";
        // Expects a JSON array of strings and appends each one in order. If parsing fails partway,
        // the URLs added before the failure stay in the list and are still shown.
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONArray aux = new JSONArray(response);

                for (int i = 0; i < aux.length(); i++) {

                    String image = aux.getString(i);
                    searchResultUrls.add(image);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The progress dialog is dismissed and the grid refreshed whether or not parsing
            // succeeded. An empty list produces the "no results" toast.
            DialogUtils.dismissProgressDialog(activity);
            adaptador.notifyDataSetChanged();

            if(searchResultUrls.isEmpty()){
                Toast.makeText(activity, "No se encontraron resultados", Toast.LENGTH_SHORT).show();
            }

        }, error -> {
            // A network failure shows the same message as an empty result.
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity, "No se encontraron resultados", Toast.LENGTH_SHORT).show();
        }) {

            // Sends a POST with no body fields, since the search text and limit already travel in
            // the URL.
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    @Override
    public void onNoteClick(Drawable drawableImagen) {
        // A null drawable is ignored and the dialog stays open, so tapping an empty cell does
        // nothing.
        if(drawableImagen != null){
            listener.obtenerImagen(drawableImagen);
            dismiss();
        }
    }

    public interface DialogBuscarImagenListener {
        void obtenerImagen(Drawable drawable);
    }

    public void setListener(DialogBuscarImagenListener listener) {
        this.listener = listener;
    }
}
