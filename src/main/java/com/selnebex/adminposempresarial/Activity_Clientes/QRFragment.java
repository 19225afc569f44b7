/*
 * Shows a QR code built from the shared value Clientes_Completo.empre and lets the user print it.
 * onCreateView finds the views, wires the print button, and fills the image only when empre is not
 * "0". The print button depends on the qr bitmap that this fill leaves behind, so when no fill ran
 * it shows a toast instead of printing.
 */
package com.selnebex.adminposempresarial.Activity_Clientes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.selnebex.adminposempresarial.PrinterDriverSingleton;
import com.selnebex.adminposempresarial.R;

import java.io.ByteArrayOutputStream;

import net.glxn.qrgen.android.QRCode;

public class QRFragment extends Fragment {


    private ImageView imagenqr;

    public EditText edtCodigoQr;

    private Activity activity;
    private Bitmap qr = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_qr, container, false);



        edtCodigoQr = view.findViewById(R.id.edtCodigoQr);


        imagenqr = view.findViewById(R.id.imagenCodigo);

        Button qrcode = view.findViewById(R.id.imprimir);

        qrcode.setOnClickListener( c->{


            // qr is set only by llenardatosqr and generateQRCode, so null here means the view was
            // created while empre was "0".
            if (qr != null) {

                // The ticket centers a size-25 QR code holding empre, then prints element 1 of
                // Clientes_Completo.Arrayllenar on its own line; get(1) throws if that list has
                // fewer than two entries.
                String cadena = "[C]<qrcode size='25'>" + Clientes_Completo.empre + "</qrcode>\n\n";
                cadena += "[C]" + Clientes_Completo.Arrayllenar.get(1);
                Boolean activado = false;
                PrinterDriverSingleton.getInstance(activity).printTicket(cadena,activity,activado,activado,true,true);
            } else
                Toast.makeText(activity,"No se puede imprimir",Toast.LENGTH_SHORT).show();

        });

        if (!Clientes_Completo.empre.equals("0")) {
            llenardatosqr();
        }




        return view;
    }



    public void llenardatosqr () {
        edtCodigoQr.setText(Clientes_Completo.empre);
        byte[] img = generateQRCode(Clientes_Completo.empre);
        // Decoding the PNG bytes builds a new bitmap and replaces the one generateQRCode stored in
        // qr.
        qr = BitmapFactory.decodeByteArray(img, 0, img.length);
        imagenqr.setImageBitmap(qr);
    }



    //genera el codigo QR y lo devuelve como PNG
    private  byte[] generateQRCode (String qrs) {
        // Renders 1800 by 1800 pixels; PNG is lossless, so the quality value 100 has no effect.
        qr = QRCode.from(qrs).withSize(1800, 1800).bitmap();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        qr.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return bos.toByteArray();
    }



}
