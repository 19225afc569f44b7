/*
 * Shows a price calculator dialog on top of the General tab held in fragmento. When it is built,
 * it reads that tab's cost, IVA and IEPS fields. It computes the cost with both taxes and a
 * suggested price from the tab's utilidad value. Two buttons then work in opposite directions over
 * four rows, each measured against the cost-with-taxes field: one turns margin percentages into
 * amounts and prices, the other turns typed prices back into amounts and margins. Accept copies
 * the four prices back into the tab's price fields, so fragmento must be set before the dialog is
 * shown.
 */
package com.selnebex.adminposempresarial.Dialogo;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Registro.Productos.RegistrarProductos.FragmentGeneral;

import java.util.Locale;

public class Dialogo_calculadora extends AppCompatDialogFragment {

    /**
     * One input row per tier: utilidadN holds a margin in percent, importeN the money that margin
     * adds, and precioN the final price; ciepsiva_cal is the base every row is measured against.
     */
    EditText costo_cal, ieps_cal, iva_cal, ciepsiva_cal, sugerido_cal,
            utilidad1_cal, utilidad2_cal, utilidad3_cal, utilidad4_cal,
            importe1_cal, importe2_cal, importe3_cal, importe4_cal,
            precio1_cal, precio2_cal, precio3_cal, precio4_cal;
    Button utilidad_cal,cancelar_cal,precio_cal,aceptar_cal;

    private DialogCotizacionesListener listener;
    /**
     * Set by the caller before showing; every calculation and the accept button reach through it,
     * and onCreate closes the dialog while it is still null.
     */
    public FragmentGeneral fragmento=null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (a turn, a restore), it no longer has the General tab it reads
        // from, so it closes instead of opening.
        if (fragmento == null) { setShowsDialog(false); dismiss(); }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.calculadora_utilidades, null);
        builder.setView(view).setView(view).setTitle("Cantidad");


        costo_cal=view.findViewById(R.id.costo_calculadora);
        ieps_cal=view.findViewById(R.id.ieps_calculadora);
        iva_cal=view.findViewById(R.id.iva_calculadora);
        ciepsiva_cal=view.findViewById(R.id.ciepsiva_calculadora);
        sugerido_cal=view.findViewById(R.id.sugerido_calculadora);
        utilidad1_cal=view.findViewById(R.id.utilidad1_calculadora);
        utilidad2_cal=view.findViewById(R.id.utilidad2_calculadora);
        utilidad3_cal=view.findViewById(R.id.utilidad3_calculadora);
        utilidad4_cal=view.findViewById(R.id.utilidad4_calculadora);
        importe1_cal=view.findViewById(R.id.importe1_calculadora);
        importe2_cal=view.findViewById(R.id.importe2_calculadora);
        importe3_cal=view.findViewById(R.id.importe3_calculadora);
        importe4_cal=view.findViewById(R.id.importe4_calculadora);
        precio1_cal=view.findViewById(R.id.precio1_calculadora);
        precio2_cal=view.findViewById(R.id.precio2_calculadora);
        precio3_cal=view.findViewById(R.id.precio3_calculadora);
        precio4_cal=view.findViewById(R.id.precio4_calculadora);
        utilidad_cal=view.findViewById(R.id.utilidad_calcular);
        cancelar_cal=view.findViewById(R.id.cancelar_calculadora);
        precio_cal=view.findViewById(R.id.precio_cacular);
        aceptar_cal=view.findViewById(R.id.aceptar_calculadora);

        // The dialog shows the tab's text as typed, symbols included, while the math below uses
        // cleaned copies.
        costo_cal.setText(fragmento.costo.getText().toString());
        iva_cal.setText(fragmento.iva.getText().toString());
        ieps_cal.setText(fragmento.ieps.getText().toString());
        // Trimmed, then stripped of currency, comma and percent marks, e.g. "$1,234.50 mxn"
        // becomes "1234.50 ", which Double.parseDouble accepts because it ignores surrounding
        // whitespace.
        String costo=limpiador(fragmento.costo.getText().toString().trim());
        String iva=limpiador(fragmento.iva.getText().toString().trim());
        String ieps=limpiador(fragmento.ieps.getText().toString().trim());

        // Empty fields count as zero so parsing does not throw; any other text that is not a
        // number still makes Double.parseDouble throw NumberFormatException.
        if(costo.isEmpty()){
            costo="0.00";
        }
        if(iva.isEmpty()){
            iva="0.00";
        }
        if(ieps.isEmpty()){
            ieps="0.00";
        }
        double costo1 = Double.parseDouble(costo);
        double iva1 = Double.parseDouble(iva);
        double ieps1 = Double.parseDouble(ieps);
        // The taxes compound, IEPS first and IVA on top: a cost of 100 with IEPS 8 and IVA 16
        // gives 100 × 1.08 × 1.16 = 125.28.
        double result2 = costo1*(ieps1/100+1)*(iva1/100+1);
        // Unlike the rows below, fragmento.utilidad is used as a fraction, not a percent: if it
        // holds 0.30 the suggested price is 1.30 × 125.28 = 162.864.
        double result3 = (fragmento.utilidad+1)*result2;
        // Results are shown with four decimals; they are not rounded to cents. They are written
        // with a point whatever the device's language, as the buttons read them back as numbers.
        String result2S = String.format(Locale.US, "%.4f", result2);
        String result3S = String.format(Locale.US, "%.4f", result3);
        ciepsiva_cal.setText(result2S);
        sugerido_cal.setText(result3S);

        cancelar_cal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        utilidad_cal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Margins are read as percentages, and any left blank count as 0, which gives an
                // amount of 0 and a price equal to the base.
                String U1 = utilidad1_cal.getText().toString();
                String U2 = utilidad2_cal.getText().toString();
                String U3 = utilidad3_cal.getText().toString();
                String U4 = utilidad4_cal.getText().toString();
                String CIEPS = ciepsiva_cal.getText().toString();

                if(U1.isEmpty()){ U1="0.00";}
                if(U2.isEmpty()){U2="0.00"; }
                if(U3.isEmpty()){U3="0.00";}
                if(U4.isEmpty()){U4="0.00";}
                if(CIEPS.isEmpty()){CIEPS="0.00";}

                // With a margin of 30 and a base of 125.28, U1_D is 0.30, the amount is 37.584 and
                // the price is 162.864.
                double U1_D=Double.parseDouble(U1)/100.0;
                double U2_D=Double.parseDouble(U2)/100.0;
                double U3_D=Double.parseDouble(U3)/100.0;
                double U4_D=Double.parseDouble(U4)/100.0;
                double CIEPS_D=Double.parseDouble(CIEPS);

                double I1=U1_D*CIEPS_D;
                double I2=U2_D*CIEPS_D;
                double I3=U3_D*CIEPS_D;
                double I4=U4_D*CIEPS_D;

                String S1 = String.format(Locale.US, "%.4f", I1);
                importe1_cal.setText(S1);
                String S2 = String.format(Locale.US, "%.4f", I2);
                importe2_cal.setText(S2);
                String S3 = String.format(Locale.US, "%.4f", I3);
                importe3_cal.setText(S3);
                String S4 = String.format(Locale.US, "%.4f", I4);
                importe4_cal.setText(S4);

                // Price is base plus amount, i.e. base × (1 + margin/100).
                String p1 = String.format(Locale.US, "%.4f", I1+CIEPS_D);
                precio1_cal.setText(p1);
                String p2 = String.format(Locale.US, "%.4f", I2+CIEPS_D);
                precio2_cal.setText(p2);
                String p3 = String.format(Locale.US, "%.4f", I3+CIEPS_D);
                precio3_cal.setText(p3);
                String p4 = String.format(Locale.US, "%.4f", I4+CIEPS_D);
                precio4_cal.setText(p4);

            }
        });
        precio_cal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works backwards from typed prices: a price of 150 on a base of 125.28 gives an
                // amount of 24.72 and a margin of (150/125.28 − 1) × 100 ≈ 19.7318.
                String p1 = precio1_cal.getText().toString();
                String p2 = precio2_cal.getText().toString();
                String p3 = precio3_cal.getText().toString();
                String p4 = precio4_cal.getText().toString();
                String CIEPS = ciepsiva_cal.getText().toString();

                if(p1.isEmpty()){p1="0.00";}
                if(p2.isEmpty()){p2="0.00"; }
                if(p3.isEmpty()){p3="0.00";}
                if(p4.isEmpty()){p4="0.00";}
                if(CIEPS.isEmpty()){CIEPS="0.00";}

                double p1_d=Double.parseDouble(p1);
                double p2_d=Double.parseDouble(p2);
                double p3_d=Double.parseDouble(p3);
                double p4_d=Double.parseDouble(p4);
                double CIEPS_D=Double.parseDouble(CIEPS);

                double i1 = p1_d-CIEPS_D;
                double i2 = p2_d-CIEPS_D;
                double i3 = p3_d-CIEPS_D;
                double i4 = p4_d-CIEPS_D;
                // A base of 0 makes these divisions give Infinity or NaN, which String.format
                // writes out as text in the margin fields.
                double U_1 = ((p1_d/CIEPS_D)-1)*100;
                double U_2 = ((p2_d/CIEPS_D)-1)*100;
                double U_3 = ((p3_d/CIEPS_D)-1)*100;
                double U_4 = ((p4_d/CIEPS_D)-1)*100;
                String s1 = String.format(Locale.US, "%.4f", i1);
                importe1_cal.setText(s1);
                String s2 = String.format(Locale.US, "%.4f", i2);
                importe2_cal.setText(s2);
                String s3 = String.format(Locale.US, "%.4f", i3);
                importe3_cal.setText(s3);
                String s4 = String.format(Locale.US, "%.4f", i4);
                importe4_cal.setText(s4);
                String U_1_1 = String.format(Locale.US, "%.4f", U_1);
                utilidad1_cal.setText(U_1_1);
                String U_2_1 = String.format(Locale.US, "%.4f", U_2);
                utilidad2_cal.setText(U_2_1);
                String U_3_1 = String.format(Locale.US, "%.4f", U_3);
                utilidad3_cal.setText(U_3_1);
                String U_4_1 = String.format(Locale.US, "%.4f", U_4);
                utilidad4_cal.setText(U_4_1);
            }
        });
        aceptar_cal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String U1 = utilidad1_cal.getText().toString();
                String U2 = utilidad2_cal.getText().toString();
                String U3 = utilidad3_cal.getText().toString();
                String U4 = utilidad4_cal.getText().toString();
                String p1 = precio1_cal.getText().toString();
                String p2 = precio2_cal.getText().toString();
                String p3 = precio3_cal.getText().toString();
                String p4 = precio4_cal.getText().toString();
                // Accepting only closes the dialog when all four margins and all four prices hold
                // text. Either calculate button fills all eight at once. The four prices go to
                // the General tab's prices, which the product is saved with.
                if(U1.isEmpty() || U2.isEmpty() || U3.isEmpty() || U4.isEmpty() || p1.isEmpty() || p2.isEmpty() || p3.isEmpty() || p4.isEmpty() ){
                    Toast.makeText(getContext(), "Debe calcular una utilidad como mínimo", Toast.LENGTH_SHORT).show();
                }else{
                    // Prices are copied as the displayed text, so the tab receives four-decimal
                    // strings, not rounded amounts.
                    fragmento.precio1.setText(p1);
                    fragmento.precio2.setText(p2);
                    fragmento.precio3.setText(p3);
                    fragmento.precio4.setText(p4);
                    dismiss();
                }
            }
        });

         return builder.create();
    }



    /**
     * Callback type taking a quantity and a flag telling whether the dialog closed through accept.
     */
    public interface DialogCotizacionesListener{
        void cantidad(double cantidad,boolean cerrarPorAceptar);
    }
    // Quita símbolos de moneda, comas y porcentaje para poder convertir a número
    private String  limpiador(String costo){
        // Each replace is literal and case-sensitive, so an upper-case "MXN" or any other currency
        // text is left in place.
        costo=costo.replace("$","");
        costo=costo.replace("mxn","");
        costo=costo.replace(",","");
        costo=costo.replace("%","");
        return costo;
    }
}
