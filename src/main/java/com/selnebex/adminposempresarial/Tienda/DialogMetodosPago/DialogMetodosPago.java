/*
 * A dialog in which the bill total is split across payment methods shown in two tabs, one fragment
 * for the fixed list and one for the custom list. Each fragment stores typed amounts in its own
 * public list and calls back into this dialog. The dialog then sums both lists, refreshes the
 * received and change labels, and sets a flag that says whether the received sum matches the bill.
 * The pay button checks that flag, collects every method with a positive amount from both lists,
 * and hands them to the DialogMetodosPagoListener, which must be set before the button is pressed.
 */
package com.selnebex.adminposempresarial.Tienda.DialogMetodosPago;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class DialogMetodosPago extends AppCompatDialogFragment implements fragmentMetodosFijos.fragmentMetodosFijosListener, fragmentMetodosPersonalizados.fragmentMetodosPersonalizadosListener {

    private DialogMetodosPagoListener listener;
    private TextView Txt_Recibido, Txt_Cambio;
    private Activity activity;
    /**
     * True only while the received sum is within 0.001 of ImporteCuenta. actualizarTotal
     * recomputes it on every edit, and the pay button reads it.
     */
    private boolean banderaPagar=false;
    /**
     * The bill total from the constructor. The no-argument constructor leaves it at 0.
     */
    private double ImporteCuenta;
    private fragmentMetodosFijos fragmentMetodosFijos;
    private fragmentMetodosPersonalizados fragmentMetodosPersonalizados;

    public DialogMetodosPago(double importeCuenta) {
        ImporteCuenta = importeCuenta;
    }

    /**
     * Required for the framework to recreate the fragment. The dialog then closes in onCreateDialog.
     */
    public DialogMetodosPago() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A dialog that the system makes again (e.g. after a rotation) has lost what its caller
        // gave it, so it closes at once.
        if (savedInstanceState != null) dismiss();
        activity = getActivity();
        Dialog dialog = new Dialog(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_metodos_pago, null);
        dialog.setContentView(view);
        dialog.setTitle("");
        if (dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            // The keyboard is asked to show, and the window resizes around it rather than being
            // covered by it.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Both fragments are created and given this dialog as listener before they go into the
        // pager, so their first edit already reaches actualizarTotal. The fields keep direct
        // references so their lists can be read for sums and payment.
        fragmentMetodosFijos = new fragmentMetodosFijos();
        fragmentMetodosPersonalizados = new fragmentMetodosPersonalizados();
        fragmentMetodosFijos.setFragmentMetodosFijosListener(this);
        fragmentMetodosPersonalizados.setFragmentMetodosPersonalizadosListener(this);

        // getChildFragmentManager makes the tab fragments children of this dialog fragment.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.AddFragment(fragmentMetodosFijos, "Fijos");
        adapter.AddFragment(fragmentMetodosPersonalizados, "Personalizados");

        ViewPager viewPager = view.findViewById(R.id.ContenedorC);
        TabLayout tabLayout = view.findViewById(R.id.tablayout_C);
        Button btn_Cancelar = view.findViewById(R.id.cancelar_metodos);
        Button btn_Pagar = view.findViewById(R.id.btn_metodo_pagar);
        TextView Txt_Total=view.findViewById(R.id.Txt_Total);
        Txt_Recibido = view.findViewById(R.id.Txt_Recibido);
        Txt_Cambio = view.findViewById(R.id.Txt_Cambio);

        Txt_Total.setText("$"+Herramientas.StringFormatterMoney(ImporteCuenta));

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        btn_Pagar.setOnClickListener(view1 -> {
            // Checked before the flag: with a bill of 0, any edit that leaves the received sum at
            // 0 would otherwise set banderaPagar to true.
            if(ImporteCuenta==0){
                Toast.makeText(activity, "El total debe de ser mayor a cero", Toast.LENGTH_SHORT).show();
                return;
            }

            // banderaPagar starts false and changes only in actualizarTotal, so pressing pay
            // before typing any amount is rejected.
            if(!banderaPagar){
                Toast.makeText(activity, "El monto recibido debe de ser igual al total", Toast.LENGTH_SHORT).show();
                return;
            }

            // Fixed-tab rows come first, then custom rows, each in list order, and only amounts
            // above 0 are kept. The models themselves are passed on. A row with ID 18 or 19 is
            // included here even though the received sum leaves it out.
            ArrayList<ModeloMetodosCobrar> metodoscobrar=new ArrayList<>();
            for(ModeloMetodosCobrar Metodo:fragmentMetodosFijos.modeloMetodoCobrars){
                if(Metodo.getImporte()>0){
                    metodoscobrar.add(Metodo);
                }
            }

            for(ModeloMetodosCobrar Metodo:fragmentMetodosPersonalizados.modeloMetodoCobrars){
                if(Metodo.getImporte()>0){
                    metodoscobrar.add(Metodo);
                }
            }

            // setDialogMetodosPagoListener must have been called before this point.
            listener.pagarMetodosPago(metodoscobrar);
            dialogDismiss();
        });

        btn_Cancelar.setOnClickListener(view1 -> dialogDismiss());

        return dialog;
    }

    /**
     * Dismisses only if a dialog exists and is showing, so a repeated call does nothing.
     */
    private void dialogDismiss(){
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().dismiss();
        }
    }

    /**
     * Example: bill 100, fixed rows 60 (ID 11) and 10 (ID 18), custom row 40. Received is 60 + 40
     * = 100, change is 0.00 and banderaPagar becomes true. The 0.001 tolerance absorbs double
     * rounding such as 0.1 + 0.2 against 0.3.
     */
    private void actualizarTotal(){
        double totalRecibido=0;
        // Los métodos 18 y 19 no se suman al monto recibido
        for(int a=0;a<fragmentMetodosFijos.modeloMetodoCobrars.size();a++){
            if(fragmentMetodosFijos.modeloMetodoCobrars.get(a).getID()!=18 && fragmentMetodosFijos.modeloMetodoCobrars.get(a).getID()!=19){
                totalRecibido+=fragmentMetodosFijos.modeloMetodoCobrars.get(a).getImporte();
            }
        }

        for(int b=0;b<fragmentMetodosPersonalizados.modeloMetodoCobrars.size();b++){
            totalRecibido+=fragmentMetodosPersonalizados.modeloMetodoCobrars.get(b).getImporte();
        }

        Txt_Recibido.setText("$"+Herramientas.StringFormatterMoney(totalRecibido));
        // Change is received minus bill, so it is negative while the entered amounts fall short.
        Txt_Cambio.setText("$"+Herramientas.StringFormatterMoney(totalRecibido-ImporteCuenta));
        banderaPagar=Math.abs(ImporteCuenta - totalRecibido) < 0.001;
    }

    public void setDialogMetodosPagoListener(DialogMetodosPagoListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTextChangedFijos() {
        actualizarTotal();
    }

    @Override
    public void onTextChangedPersonalizados() {
        actualizarTotal();
    }

    public interface DialogMetodosPagoListener {
        /**
         * Receives only the methods with an amount above 0, fixed tab first.
         */
        void pagarMetodosPago(ArrayList<ModeloMetodosCobrar> modeloMetodoCobrars);
    }
}
