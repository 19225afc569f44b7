/*
 * Builds the prices tab: three price fields, an exchange-rate field, a currency spinner with three
 * fixed choices, and a card that opens the calculator dialog. Picking the first currency fixes the
 * rate at 1.0 and locks the manual-currency and supplier-price fields, while the other two
 * currencies unlock them. llenarDatos later fills the tab from a product record and maps stored
 * currency codes to spinner positions.
 */
package com.selnebex.adminposempresarial.Registro.Productos.RegistrarProductos;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.selnebex.adminposempresarial.Dialogo.Dialogo_calculadora;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.Herramientas;

import java.util.ArrayList;

public class FragmentPrecios extends Fragment {
    public EditText precio2,precio3,precio4,banco,moneda_manual,precio_proveedor;
    public  Spinner moneda;
    private Activity activity;
    /**
     * Positions 0 to 2 match the stored codes 90, 91 and 89 in llenarDatos.
     */
    private final String[] datos_moneda = new String[]{"PESO MEXICANO", "DOLARES USA", "EUROS"};

    //Tipo de cambio
    private Double banxico = 0.0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
// Inflate the layout for this fragment
        activity = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_precios,container,false);
        precio2=rootView.findViewById(R.id.precio2);
        precio3= rootView.findViewById(R.id.precio3);
        precio4= rootView.findViewById(R.id.precio4);
        banco= rootView.findViewById(R.id.banxico);
        moneda= rootView.findViewById(R.id.moneda);
        CardView calcular= rootView.findViewById(R.id.calculadora);
        moneda_manual=rootView.findViewById(R.id.moneda_manual);
        precio_proveedor=rootView.findViewById(R.id.moneda_proveedor);

        ArrayAdapter<String> moneda_adap = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, datos_moneda);
        moneda.setAdapter(moneda_adap);
        calcular.setOnClickListener(view -> {
            Dialogo_calculadora dialog = new Dialogo_calculadora();
            // the calculator starts from the cost and taxes typed on the General tab
            dialog.fragmento = (FragmentGeneral) getParentFragmentManager().getFragments().stream().filter(f -> f instanceof FragmentGeneral).findFirst().orElse(null);
            dialog.show(getActivity().getSupportFragmentManager(),"dialog cotizaciones Cotizaciones");/*getActivity permite ejecutar el show de un cuadro de dialogo desde un fragmento*/
        });

        moneda.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the spinner position. Positions 1 and 2 leave the rate field untouched, so
                // it keeps whatever was typed or loaded.
                switch (i){
                    case 0 :
                        banxico=1.0;
                        banco.setText(String.valueOf(banxico));
                        moneda_manual.setEnabled(false);
                        precio_proveedor.setEnabled(false);
                        break;
                    case 1:
                    case 2:
                        moneda_manual.setEnabled(true);
                        precio_proveedor.setEnabled(true);
                        break;
                    default:Toast.makeText(activity, "No a seleccionado ninguno", Toast.LENGTH_SHORT).show(); break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Toast.makeText(activity, "No se a seleccionado ninguno", Toast.LENGTH_SHORT).show();
            }
        });
        return rootView;
    }

    /**
     * Reads a positional product record: 20 currency code, 21 manual currency, 22 supplier price,
     * and 8 to 10 the three prices. A value of "0" at position 0 leaves the tab untouched.
     */
    public void llenarDatos(@NonNull ArrayList<String> model){

        if(!model.get(0).equals("0")){
            //DATOS DE PRECIOS                                                                                  //SI ESTA VACIO PONER POR DEFAULT 90/PESO MEXICANO
            if(model!=null) {
                // An empty code defaults to "90", the first currency. An unknown code, e.g. "92",
                // leaves the current selection.
                String moneda_aux = !model.get(20).isEmpty() ? model.get(20): "90";
                if(moneda_aux.equals("90")){
                    moneda.setSelection(0);
                }else if(moneda_aux.equals("91")){
                    moneda.setSelection(1);
                }else if(moneda_aux.equals("89")){
                    moneda.setSelection(2);
                }
                moneda_manual.setText(model.get(21));
                precio_proveedor.setText(model.get(22));

                // Each price passes through Herramientas.StringFormatterMoney before it is shown.
                precio2.setText(Herramientas.StringFormatterMoney(model.get(8)));
                precio3.setText(Herramientas.StringFormatterMoney(model.get(9)));
                precio4.setText(Herramientas.StringFormatterMoney(model.get(10)));
            }
        }
    }
}
