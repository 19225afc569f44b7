/*
 * Shows a dialog with one text field that creates a new service on the server for the BaseDatos
 * and Usuario given to the constructor. Accept sends non-blank text in a form POST. The JSON reply
 * must carry an Insertado array whose last Mensaje is OK; then a toast is shown, the host activity
 * is told through DialogDeliverAddListener, and the dialog closes. The host is captured in
 * onAttach, and the Volley queue from onCreateDialog is stopped in onDestroy.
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

public class DialogServicioAdd extends AppCompatDialogFragment implements View.OnClickListener{
    EditText Descripcion;
    Button Aceptar, Cancelar;
    String Usuario, BaseDatos;
    DialogDeliverAddListener listener;
    RequestQueue requestQueue;

    public DialogServicioAdd(String baseDatos, String usuario)
    {
        BaseDatos = baseDatos;
        Usuario = usuario;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Shares its layout with the modify dialog, so the field and button ids are the same in
        // both.
        View view = inflater.inflate(R.layout.dialog_servicio_add,null);
        builder.setView(view)
                .setView(view)
                .setTitle("Añadir Servicio");

        Descripcion = view.findViewById(R.id.descripcion);
        Aceptar = view.findViewById(R.id.agregar);
        Aceptar.setOnClickListener(this);
        Cancelar = view.findViewById(R.id.cancelar);
        Cancelar.setOnClickListener(this);



        // Created per dialog and stopped in onDestroy rather than onDestroyView.
        requestQueue = Volley.newRequestQueue(getContext());


        return builder.create();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.agregar) {
            // Whitespace-only input is ignored; otherwise the text is sent as typed, surrounding
            // spaces included.
            if(!Descripcion.getText().toString().trim().isEmpty()) {
                AgregarDeliverPost(Descripcion.getText().toString(), BaseDatos);
            }
        } else if (id == R.id.cancelar) {
            getDialog().dismiss();
        }
    }

    private void AgregarDeliverPost(final String DeliverName, final String BaseDatos)
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor.example/wbsEmpresarial/insertar_Deliver.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {
                JSONArray jsonArray2;
                JSONObject json = null;
                String mensaje = "";

                try {
                    json = new JSONObject(string);
                    // Expects an Insertado array; parse errors are printed and leave the dialog
                    // open.
                    jsonArray2 = json.getJSONArray("Insertado");

                    // Only the last element's Mensaje is kept, so an empty array leaves it empty
                    // and counts as failure.
                    for (int i = 0; i < jsonArray2.length(); i++) {
                        JSONObject jsonObject2 = jsonArray2.getJSONObject(i);
                        mensaje = jsonObject2.getString("Mensaje");

                    }

                    // Success here is the literal OK, whereas the modify dialog checks for
                    // Modificado.
                    if(mensaje.equals("OK")){
                        Toast.makeText(getContext(), "Agregado",Toast.LENGTH_SHORT).show();
                        // The host reloads the list before the dialog is dismissed.
                        listener.respuestaAdd("OK");
                        getDialog().dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors are only logged; no message is shown and the dialog stays open.
                Log.d( "Error.Response", String.valueOf(volleyError) );
                System.out.println("Error.Response, " + volleyError);
            }
        })
        {
            @Override
            protected Map<String,String> getParams(){
                Map<String, String> parametros = new HashMap<String, String>();
                // Unlike the modify request, no Id field is sent.
                parametros.put("DeliverName", DeliverName);
                parametros.put("BaseDatos", BaseDatos);
                parametros.put("Usuario", Usuario);
                return parametros;
            }
        };

        requestQueue.add(stringRequest);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try{
            // AnadirServicio implements this, so the cast succeeds there; any other host fails at
            // attach with the message below.
            listener = (DialogDeliverAddListener)context;
        }
        catch(ClassCastException e){
            throw new ClassCastException(context.toString() + "Debe estar implementado DialogDeliverAddListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null if the fragment is destroyed before onCreateDialog ran.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    public interface DialogDeliverAddListener{
        void respuestaAdd(String respuesta);
    }
}
