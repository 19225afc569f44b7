/*
 * Shows a dialog with one text field that renames an existing service on the server. The id,
 * BaseDatos and Usuario come in through the constructor; on accept, non-blank text is sent in a
 * form POST, and the JSON reply is checked for a Modificado message. On success it shows a toast,
 * tells the host activity through DialogDeliverModListener and closes. The host is captured in
 * onAttach, and the Volley queue created in onCreateDialog is stopped in onDestroyView.
 */
package com.selnebex.adminposempresarial.AnadirServicio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selnebex.adminposempresarial.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogDeliverMod extends AppCompatDialogFragment implements View.OnClickListener{
    private EditText Descripcion;
    private Button Aceptar, Cancelar;
    /**
     * id_2 is the service id as a string, built in Fragment_Anadir_Servicio by concatenating the
     * numeric id onto an empty string.
     */
    String Usuario, id_2, BaseDatos;
    DialogDeliverModListener listener;
    RequestQueue requestQueue;

    public DialogDeliverMod(String id, String baseDatos, String usuario)
    {
        this.id_2 = id;
        BaseDatos = baseDatos;
        Usuario = usuario;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Uses the same layout as the add dialog, with only the title differing; the root is null
        // because the view goes into the AlertDialog rather than a parent.
        View view = inflater.inflate(R.layout.dialog_servicio_add,null);
        builder.setView(view)
                .setView(view)
                .setTitle("Modificar Servicio");

        Descripcion = view.findViewById(R.id.descripcion);
        Aceptar = view.findViewById(R.id.agregar);
        Aceptar.setOnClickListener(this);
        Cancelar = view.findViewById(R.id.cancelar);
        Cancelar.setOnClickListener(this);



        // A new queue for each dialog, used only by ModificarDeliverPost and stopped in
        // onDestroyView.
        requestQueue = Volley.newRequestQueue(getContext());


        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // Stops the queue's worker threads once the view is gone, and dropping the reference lets
        // it be collected.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.agregar) {
            // Blank or whitespace-only text is ignored with no message; otherwise the untrimmed
            // text is what gets sent.
            if(!Descripcion.getText().toString().trim().isEmpty()) {
                // The dialog closes on the reply, which needs it still attached.
                ModificarDeliverPost(id_2, Descripcion.getText().toString(), BaseDatos);
            }
        } else if (id == R.id.cancelar) {
            // Cancel closes the dialog without sending anything or calling the listener.
            getDialog().dismiss();
        }
    }

    private void ModificarDeliverPost(final String Id, final String DeliverName, final String BaseDatos)
    {
        // A form POST whose fields come from getParams; Volley delivers the reply on the main
        // thread, so the toast and dismiss below can touch the UI.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor.example/wbsEmpresarial/ModificarDeliver.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {
                JSONArray jsonArray2;
                JSONObject json = null;
                String mensaje = "";

                try {
                    json = new JSONObject(string);
                    // Expects an object with a Modificado array; a missing key or a non-JSON reply
                    // throws JSONException, which is only printed, and the dialog stays open.
                    jsonArray2 = json.getJSONArray("Modificado");

                    // Only the last element's Mensaje is kept: with [{Mensaje: Error}, {Mensaje:
                    // Modificado}] the result is success, and with an empty array mensaje stays
                    // empty and nothing happens.
                    for (int i = 0; i < jsonArray2.length(); i++) {
                        JSONObject jsonObject2 = jsonArray2.getJSONObject(i);
                        mensaje = jsonObject2.getString("Mensaje");

                    }

                    // Any other message leaves the dialog open and silent.
                    if(mensaje.equals("Modificado")){
                        Toast.makeText(getContext(), "Modificado",Toast.LENGTH_SHORT).show();
                        // The host is told first, which reloads the list through Actualizar, and
                        // only then is the dialog dismissed.
                        listener.respuestaMod("OK");
                        getDialog().dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network and HTTP errors are only logged; the dialog stays open.
                Log.d( "Error.Response", String.valueOf(volleyError) );
                System.out.println("Error.Response, " + volleyError);
            }
        })
        {
            @Override
            protected Map<String,String> getParams(){
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("Id", Id);
                parametros.put("DeliverName", DeliverName);
                parametros.put("Usuario", Usuario);
                parametros.put("BaseDatos", BaseDatos);
                return parametros;
            }
        };

        requestQueue.add(stringRequest);
    }

    @Override
    public void onAttach(@NonNull  Context context) {
        super.onAttach(context);
        try{
            // If the host activity does not implement the interface, this fails at attach with a
            // clearer message; AnadirServicio implements it.
            listener = (DialogDeliverModListener)context;
        }
        catch(ClassCastException e){
            throw new ClassCastException(context.toString() + "Debe estar implementado DialogDeliverModListener");
        }
    }

    public interface DialogDeliverModListener{
        void respuestaMod(String respuesta);
    }
}
