/*
 * Serves as the third registration step: it collects a representative, a business name and a phone
 * number, and runs a reCAPTCHA check through SafetyNet when its button is pressed. On success, the
 * token goes to RecaptchaResponseViewModel together with the key, and the observed result's
 * isSuccess value is stored in the static verificado flag. On failure, FailureListener shows an
 * alert with the exception's message. Fragment3 copies the trimmed field texts into static fields
 * and needs onCreateView to have set the views first.
 */
package com.selnebex.adminposempresarial.Fragment_RegistrarUsuario;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.selnebex.adminposempresarial.Captcha.RecaptchaResponseViewModel;
import com.selnebex.adminposempresarial.R;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.tasks.OnFailureListener;

public class Registrar3Fragment extends Fragment  {

    static EditText representante;
    static EditText negocio;
    static EditText celular;
    AlertDialog.Builder dialogBuilder;
    AlertDialog alertDialog;
    View view;
    public static String representante_aux;
    public static String negocio_aux;
    public static String celular_aux;

    /**
     * Holds false until an observed result arrives. Each later result overwrites it.
     */
    public static boolean verificado;

    // the app's reCAPTCHA site: the challenge is shown for the site key, its token checked with the secret
    private static final String SITE_KEY = "6LcPuntoVentaSiteKeyRegistro0000000000000";
    private static final String SECRET_KEY = "6LcPuntoVentaSecretoRegistro0000000000000";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_registrar3, container, false);
        representante = view.findViewById(R.id.representante);
        negocio = view.findViewById(R.id.nombreNegocio);
        celular = view.findViewById(R.id.celular);
        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ViewModel is scoped to this fragment, and the observation is tied to the
                // view's lifecycle, so it stops when the view is destroyed. getTokenResult()
                // supplies the user's response token.
                SafetyNet.getClient(getActivity()).verifyWithRecaptcha(SITE_KEY)
                        .addOnSuccessListener(getActivity(), respuesta -> new ViewModelProvider(Registrar3Fragment.this)
                                .get(RecaptchaResponseViewModel.class)
                                .getmRecaptchaObservable(SECRET_KEY, respuesta.getTokenResult(), "")
                                .observe(getViewLifecycleOwner(), r -> verificado = r.isSuccess()))
                        .addOnFailureListener(getActivity(), new FailureListener());
            }
        });
        return view;
    }

    public static void Fragment3(){
        representante_aux = representante.getText().toString().trim();
        negocio_aux = negocio.getText().toString().trim();
        celular_aux = celular.getText().toString().trim();
    }

    /**
     * The inflated layout must contain R.id.btnDialog; without it, findViewById returns null and
     * setting the click listener throws. The transparent window background lets the layout's own
     * shape show.
     */
    private void showAlertDialog(int layoutId) {
        dialogBuilder = new AlertDialog.Builder(getActivity());
        final View iconPopup = getLayoutInflater().inflate(layoutId, null);
        Button btnDialog = iconPopup.findViewById(R.id.btnDialog);
        dialogBuilder.setView(iconPopup);
        alertDialog = dialogBuilder.create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        btnDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * The dialog can't be dismissed by tapping outside or by back. With a null listener, the
     * positive button simply closes it.
     */
    private void showAlertWithButton(String title, String message, String buttonText) {
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, null)
                .create();
        dialog.show();
    }

    /**
     * Being an inner class, the listener can call showAlertWithButton with the failure's localized
     * message.
     */
    private class FailureListener implements OnFailureListener {
        @Override
        public void onFailure(Exception e) {
            showAlertWithButton("Obie is Unknown", e.getLocalizedMessage(), "Doggone it!");
        }
    }

}
