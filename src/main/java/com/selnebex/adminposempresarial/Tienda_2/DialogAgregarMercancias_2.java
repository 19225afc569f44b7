/*
 * Asks the user for a merchandise quantity through a text field with plus and minus controls,
 * checks that the entry is a number above zero, and hands it to the hosting activity. onAttach
 * casts the host to DialogAgregarMercanciasListener before the dialog is built, so the add button
 * can call it with the quantity as a double, after which the dialog closes. Cancel only dismisses
 * the dialog and does not call the listener.
 */
package com.selnebex.adminposempresarial.Tienda_2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminposempresarial.R;

public class DialogAgregarMercancias_2 extends AppCompatDialogFragment {
    //Declaracion de variables para la correcta funcionalidad del DIAlOG
    private EditText cantidad;
    private Button agregar,cancelar;
    private TextView less,plus;
    /**
     * Set in onAttach from the host context; it is the only way the chosen quantity leaves this
     * dialog.
     */
    private DialogAgregarMercanciasListener listener;

    /*Funcion para cargar el dialog*/
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialogagregarmercancia_2, null);
        builder.setView(view)
                .setView(view)
                .setTitle("Agregar Mercancia");

        cantidad        = view.findViewById(R.id.cantidadMercancia);
        plus            = view.findViewById(R.id.mas);
        less            = view.findViewById(R.id.menos);
        cancelar        = view.findViewById(R.id.cancela);
        agregar         = view.findViewById(R.id.agregar);

        //Funcion para aumentar la cantidad de mercanicia
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String auxCantidad = cantidad.getText().toString().trim();
                if (auxCantidad.isEmpty()){
                    cantidad.setText("1");
                }else {
                    // Text that is not a number also starts the count at 1.
                    double cant;
                    try {
                        cant = Double.parseDouble(auxCantidad);
                    } catch (NumberFormatException e) {
                        cantidad.setText("1");
                        return;
                    }
                    // Only positive values go up by one: "3" parses to 3.0 and is shown as "4.0",
                    // because concatenating a double keeps the decimal part; zero or a negative
                    // number resets the field to 1.
                    if (cant>0){
                        cant++;
                        cantidad.setText(""+cant);
                    }else{
                        cantidad.setText("1");
                    }
                }
            }
        });

        //Funcion para disminuir la cantidad de mercanicia
        less.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String auxCantidad = cantidad.getText().toString().trim();
                if (auxCantidad.isEmpty()){
                    cantidad.setText("1");
                }else {
                    double cant;
                    try {
                        cant = Double.parseDouble(auxCantidad);
                    } catch (NumberFormatException e) {
                        cantidad.setText("1");
                        return;
                    }
                    // Values above 1 drop by one, so "3" becomes "2.0"; 1 or less resets the field
                    // to 1, so whole-number steps never reach zero.
                    if (cant>1){
                        cant --;
                        cantidad.setText(""+cant);
                    }else{
                        cantidad.setText("1");
                    }
                }
            }
        });

        //Funcion para cancelar
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        //funcion para agregar cantidad de mercancia
        agregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String cant = cantidad.getText().toString().trim();
                if (cant.isEmpty()){
                    Toast.makeText(getActivity(), "El campo esta vacio", Toast.LENGTH_SHORT).show();
                }else {
                    double auxcant;
                    // Unlike the plus and minus buttons, which reset bad input to 1, this button
                    // reports bad input with a Toast and leaves the field as the user typed it.
                    try {
                        auxcant = Double.parseDouble(cant);
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), "El campo debe ser un numero", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (auxcant>0){
                        // The listener is called before the dialog is dismissed, so the host gets
                        // the value while the dialog is still showing; a value such as 2.5 is
                        // passed as it is, without rounding.
                        listener.cantidadMercancia(auxcant);
                        getDialog().dismiss();
                    }else{
                        Toast.makeText(getActivity(), "El campo debe ser mayor a 0", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        return builder.create();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
            // The fragment framework calls onAttach before onCreateDialog, so listener is set
            // before any button can be pressed. A host that does not implement the interface fails
            // here with a ClassCastException whose message is the context's text followed by the
            // requirement.
            try {
            listener = (DialogAgregarMercanciasListener) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context.toString()+"Debe estar implementado DialogAgregarMercanciasListener");
        }
    }

    /**
     * Implemented by the hosting activity to receive a quantity that has already been checked to
     * be a number greater than zero.
     */
    public interface DialogAgregarMercanciasListener{
        void cantidadMercancia(double cantidadMercancia);
    }
}
