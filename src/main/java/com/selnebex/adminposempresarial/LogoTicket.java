/*
 * Lets the user view, replace and upload the logo image of a business identified by the
 * "basedatos" extra. onCreate shows a progress dialog and starts CargaImagenes, which downloads
 * the current logo into the logo field and the ImageView. Picking an image through the chooser
 * (request code 117) validates and rescales it. The save button shows a progress dialog again and
 * posts the image with Volley. The logo field is the shared state that the download, the picker
 * and the upload read or replace, and the download or upload callback dismisses the progress
 * dialog.
 */
package com.selnebex.adminposempresarial;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

public class LogoTicket extends AppCompatActivity {
    private String basedatos;
    private ImageView imagen;
    private ProgressDialog progress;
    private final String KEY_IMAGE = "foto";
    private final String KEY_NOMBRE = "nombre";
    /**
     * null means there is nothing to upload, and the save button then only shows a toast.
     */
    private Bitmap logo = null;

    /**
     * Encodes at JPEG quality 100; Base64.DEFAULT inserts line breaks into the output string.
     */
    public static String getStringImagen(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo_ticket);
        // The launching intent must carry extras; a null Bundle here would throw before the layout
        // is wired.
        basedatos = getIntent().getExtras().getString("basedatos");
        imagen = findViewById(R.id.logo_empresa);
        CardView importar = findViewById(R.id.importar);
        Button guardar = findViewById(R.id.guardarconf);
        Button home = findViewById(R.id.btnhomeimagen);
        importar.setOnClickListener(v -> {
            showFileChooser();
        });
        guardar.setOnClickListener(v -> {
            if (logo == null) {
                Toast.makeText(getApplicationContext(), "Debe tener una imagen seleccionada", Toast.LENGTH_SHORT).show();
            } else {
                cargar();
                subirImagen();
            }


        });
        home.setOnClickListener(v -> {
            finish();
        });
    // The dialog shown here is dismissed in CargaImagenes.onPostExecute.
    cargar();
    CargaImagenes carga = new CargaImagenes();
    // Example: basedatos "t1" requests ".../imgNegocios/logo-t1.png".
    carga.execute("https://www.servidor-pos.example/imgNegocios/logo-" + basedatos + ".png");

}

    public void cargar() {
        // Each call replaces the progress field, so the callbacks dismiss only the most recent
        // dialog.
        progress = ProgressDialog.show(this, "Cargando", "Espera por favor...", true);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 117 matches the request code used in showFileChooser; a cancelled pick or an empty
        // result is ignored.
        if (requestCode == 117 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            try {
                if (logo == null) {
                    logo = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), uri);
                    int ancho = logo.getWidth();
                    int alto = logo.getHeight();
                    // Images of at least 320x240 are stretched to exactly 320x240 without keeping
                    // aspect ratio: 1024x768 scales evenly, 1280x720 is squashed, and 300x400 is
                    // rejected because its width is below 320.
                    if (ancho >= 320 && alto >= 240) {
                        logo = Bitmap.createScaledBitmap(logo, 320, 240, true);
                        imagen.setImageBitmap(logo);

                    } else {
                        // A rejected first pick leaves logo null, so saving still asks for an
                        // image.
                        logo = null;
                        Toast.makeText(this, "Por favor ingrese una imagen con una resolución mayor   o igual a 320 de ancho y 240 de largo ", Toast.LENGTH_LONG).show();
                    }

                } else {
                    // The previous bitmap is kept so a rejected pick restores it instead of losing
                    // the current logo.
                    Bitmap anterior = logo;
                    logo = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), uri);
                    int ancho = logo.getWidth();
                    int alto = logo.getHeight();
                    if (ancho >= 320 && alto >= 240) {
                        logo = Bitmap.createScaledBitmap(logo, 320, 240, true);
                        imagen.setImageBitmap(logo);

                    } else {
                        logo = anterior;
                        Toast.makeText(this, "Por favor ingrese una imagen con una resolución mayor o igual a 320 de ancho y 240 de largo ", Toast.LENGTH_LONG).show();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Selecciona imagen"), 117);
    }

    public void subirImagen() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor-pos.example/imgNegocios/uploadimgand.php",
                response -> {
                    progress.dismiss();
                    Toast.makeText(getApplicationContext(), "Imagen subida correctamente", Toast.LENGTH_LONG).show();
                },
                error -> {
                    progress.dismiss();
                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String foto = getStringImagen(logo);
                String nombre = "logo-" + basedatos;


                Map<String, String> parametros = new Hashtable<>();
                parametros.put(KEY_IMAGE, foto);
                parametros.put(KEY_NOMBRE, nombre);

                return parametros;
            }


        };
        // A new queue is created per upload and stopped once its single request finishes, ending
        // its dispatcher threads.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(stringRequest);
    }

    /**
     * Downloads one image URL and returns null on any IOException, including an HTTP error status,
     * which makes getInputStream throw.
     */
    public class CargaImagenes extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bitmap = null;
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument((new URL(strings[0])).openConnection());
                urlConnection.connect();
                // decodeStream returns null when the bytes are not a decodable image.
                bitmap = BitmapFactory.decodeStream(urlConnection.getInputStream());
            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }

            return bitmap;
        }

        @Override

        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Dismisses the dialog opened in onCreate.
            progress.dismiss();
            if (bitmap == null) {
                // A failed download clears logo, so an image must be picked before saving.
                logo = null;
            } else {
                logo = bitmap;
                imagen.setImageBitmap(bitmap);
            }
        }
    }
}
