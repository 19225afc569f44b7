/*
 * Shows a result text under a given title. When the user presses the button, it loads the issuing
 * company's data for the database named in Facturar.basedatos. The response's "Empresas" array is
 * copied field by field into static fields of Facturar, with JSON nulls turned into empty strings.
 * The series, starting folio and Timbres values are then put into Facturar's edit fields. While
 * the request runs the button is disabled and a progress dialog is shown. Success, malformed JSON
 * and network errors all end by closing the progress dialog and this dialog.
 */
package com.selnebex.adminposempresarial.Facturacion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dialog_Facturar extends AppCompatDialogFragment {

    private Activity activity;
    private Button agregar;
    private TextView resultado;
    private String Respuesta, Titulo;


    public Dialog_Facturar(String respuesta, String titulo) {
        this.Respuesta = respuesta;
        this.Titulo
                = titulo;
    }

    /**
     * Used when the framework recreates the fragment; Respuesta and Titulo then stay null, so the
     * title and the result text come out empty.
     */
    public Dialog_Facturar() {

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialogo_facturar, null);

        builder.setView(view)
                .setView(view)
                .setTitle(Titulo);
        builder.setCancelable(false);
        // Back presses and outside taps are ignored, so the dialog closes only through the request
        // callbacks below.
        this.setCancelable(false);


        agregar = view.findViewById(R.id.agregar);

        resultado = view.findViewById(R.id.resultado);
        resultado.setText(Respuesta);

        agregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled before the request so repeated taps cannot queue a second load. It is
                // not re-enabled because every outcome closes the dialog.
                agregar.setEnabled(false);
                DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                ObtenerDatosEmpresa();
            }
        });

        return builder.create();
    }

    private void ObtenerDatosEmpresa() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor-pos.example/wbsEmpresarial/seleccionar_empresa_id_post.php",
                response -> {
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Empresas");

                        // Each element overwrites the same static fields, so with several
                        // companies the last one wins. An empty array leaves the fields as they
                        // were but still updates the edit fields below.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            Facturar.RazonSocial = jsonObject1.isNull("RazonSocial") ? "" : jsonObject1.getString("RazonSocial");
                            Facturar.Representante = jsonObject1.isNull("Representante") ? "" : jsonObject1.getString("Representante");
                            Facturar.CodigoPostal = jsonObject1.isNull("CodigoPostal") ? "" : jsonObject1.getString("CodigoPostal");
                            Facturar.Telefono = jsonObject1.isNull("Telefono") ? "" : jsonObject1.getString("Telefono");
                            Facturar.Domicilio = jsonObject1.isNull("Domicilio") ? "" : jsonObject1.getString("Domicilio");
                            Facturar.Representante_RFC = jsonObject1.isNull("Representante_RFC") ? "" : jsonObject1.getString("Representante_RFC");
                            Facturar.RFC_Empresa = jsonObject1.isNull("RFC") ? "" : jsonObject1.getString("RFC");
                            Facturar.Serie = jsonObject1.isNull("Serie") ? "" : jsonObject1.getString("Serie");
                            Facturar.Folio_inicial = jsonObject1.isNull("Folio_inicial") ? "" : jsonObject1.getString("Folio_inicial");
                            Facturar.RegimenFiscal_Emisor = jsonObject1.isNull("RegimenFiscal") ? "" : jsonObject1.getString("RegimenFiscal");
                            Facturar.Clave_Fiel = jsonObject1.isNull("Clave_Fiel") ? "" : jsonObject1.getString("Clave_Fiel");
                            Facturar.Timbres = jsonObject1.isNull("Timbres") ? "" : jsonObject1.getString("Timbres");
                        }

                        // Written after the loop so the edit fields show the final values.
                        Facturar.edt_Serie.setText(Facturar.Serie);
                        Facturar.edt_Folio.setText(Facturar.Folio_inicial);
                        Facturar.edt_timbres.setText(Facturar.Timbres);

                        DialogUtils.dismissProgressDialog(activity);
                        // getDialog can be null if the fragment is already gone when the response
                        // arrives.
                        if (getDialog() != null) getDialog().dismiss();

                    } catch (JSONException e) {
                        // A parse error can stop the loop partway, leaving some Facturar fields
                        // updated and the edit fields unchanged.
                        e.printStackTrace();
                        DialogUtils.dismissProgressDialog(activity);
                        if (getDialog() != null) getDialog().dismiss();
                    }
                }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            if (getDialog() != null) getDialog().dismiss();
        }) {
            @Override
            protected Map<String, String> getParams()  {
                Map<String, String> parametros = new HashMap<>();
                // The only parameter is Facturar.basedatos, which Carrito_Productos fills from its
                // intent.
                parametros.put("basedatos", Facturar.basedatos);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }


}
