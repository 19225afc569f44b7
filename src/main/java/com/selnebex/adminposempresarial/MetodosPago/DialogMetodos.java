/*
 * Dialog for adding a payment method or renaming one. An id of 0 opens it in add mode, and any
 * other id opens edit mode with the name filled in. Saving with a name posts id, description,
 * activo and basedatos to the server and shows a toast for each message in the reply. It then
 * calls the listener's Actualizar and closes. On a network error only the progress dialog is
 * hidden and this dialog stays open. setDialogMetodosListener must be called before a save reply
 * arrives.
 */
package com.selnebex.adminposempresarial.MetodosPago;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.Admin_Menu;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogMetodos extends AppCompatDialogFragment {

    private Activity activity;
    private EditText descripcionET;
    private Button cancelar, guardar;
    private TextView texto;
    /**
     * 0 means a new record, and it is sent to the server as the id either way.
     */
    private int id_2;
    /**
     * Sent back unchanged, because this dialog only edits the name; the list screen passes 1 for
     * new methods.
     */
    private int activo;
    private String nombre;

    public DialogMetodos(int id, String nombre, int activo) {
        this.id_2 = id;
        this.nombre = nombre;
        this.activo = activo;
    }

    /**
     * Required for the framework to recreate the fragment. The dialog then closes in onCreateDialog.
     */
    public DialogMetodos() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A dialog that the system makes again (e.g. after a rotation) has lost what its caller
        // gave it, so it closes at once.
        if (savedInstanceState != null) dismiss();
        activity = getActivity();
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_tipo_retiros, null);

        descripcionET = view.findViewById(R.id.descripcionRetiro);
        cancelar = view.findViewById(R.id.cancelar);
        guardar = view.findViewById(R.id.agregarRetiro);
        texto = view.findViewById(R.id.modificable);
        texto.setText("Nombre del metodo de pago:");
        // id_2 == 0 gives the add title with an empty field. Otherwise the button text becomes
        // Modificar and the current name is filled in.
        if (id_2 == 0) {
            builder.setView(view).setView(view).setTitle("Añadir metodo de pago");
        } else {
            builder.setView(view).setView(view).setTitle("Modificar metodo de pago");
            guardar.setText("Modificar");
            descripcionET.setText(nombre);
        }

        cancelar.setOnClickListener(v -> dialogDismiss());
        guardar.setOnClickListener(v -> {
            // Only a non-empty name sends the request; otherwise a toast asks for one and the
            // dialog stays open.
            if (!Herramientas.getTextET(descripcionET).isEmpty()) {
                AgregarActualizarMetodoPago();
            } else {
                Toast.makeText(activity, "Coloque un nombre al metodo de pago", Toast.LENGTH_SHORT).show();
            }
        });
        return builder.create();
    }

    private void AgregarActualizarMetodoPago() {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        StringRequest solicitud = new StringRequest(Request.Method.POST, "https://api.ventas.example/wbs/AgregarActualizarMetodoPago.php", response -> {
            try {
                JSONObject jso = new JSONObject(response);
                // If the reply has no "Mensaje" array, the exception is only logged and the steps
                // below still run.
                JSONArray mensaje = jso.getJSONArray("Mensaje");

                for (int i = 0; i < mensaje.length(); i++) {
                    JSONObject object = mensaje.getJSONObject(i);
                    Toast.makeText(activity, object.optString("Mensaje"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //Quitar "Cargando"
            DialogUtils.dismissProgressDialog(activity);
            // The listener is used without a null check, so it must be set before show; the list
            // screen sets it.
            listener.Actualizar();
            dialogDismiss();
        }, error -> {
            //Quitar en caso de que ocurra un error
            DialogUtils.dismissProgressDialog(activity);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                // Sends "0" for a new method and the existing ID when editing.
                parametros.put("id", id_2 + "");
                parametros.put("descripcion", Herramientas.getTextET(descripcionET));
                parametros.put("activo", activo + "");
                parametros.put("basedatos", Admin_Menu.basedatos_aux);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(solicitud);
    }

    /**
     * Closes only a dialog that exists and is showing, so calling it twice does nothing.
     */
    private void dialogDismiss() {
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().dismiss();
        }
    }

    public interface DialogMetodosListener {
        void Actualizar();
    }

    private DialogMetodosListener listener;

    public void setDialogMetodosListener(DialogMetodosListener listener) {
        this.listener = listener;
    }
}
