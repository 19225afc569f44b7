/*
 * Lets the user browse external storage from its root and return one chosen file path to the
 * calling activity. Tapping a folder lists its contents, and tapping a file stores its path in
 * ruta. The button returns ruta as the "ruta" extra with RESULT_OK, and ruta is "" when no file
 * was tapped.
 */
package com.selnebex.adminposempresarial;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class explorador extends AppCompatActivity {

    private ListView lvCarpetas;
    private Button btnGuardarCarpeta;
    private File root;
    private File curFolder;
    /**
     * Full paths of the current folder's entries; list positions index directly into it, so it
     * must be rebuilt together with the adapter.
     */
    private List<String> fileList = new ArrayList<String>();
    protected String ruta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explorador);
        ruta="";

        btnGuardarCarpeta = findViewById(R.id.btnGuardaRuta);
        lvCarpetas = findViewById(R.id.lvCarpetas);

        root = new File(Environment.getExternalStorageDirectory().getAbsolutePath());

        curFolder = root;
        Toast.makeText(getBaseContext(),root.toString(),Toast.LENGTH_SHORT).show();

        ListDir(curFolder.getAbsoluteFile());

        lvCarpetas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped entry is rebuilt from its full path, and isDirectory decides whether
                // to descend or to record the file.
                File selected = new File(fileList.get(position));
                if (selected.isDirectory())
                    ListDir(selected);
                else{
                    ruta=selected.toString();
                }
            }
        });

        btnGuardarCarpeta.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Toast.makeText(getBaseContext(),ruta,Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.putExtra("ruta",ruta);
                setResult(RESULT_OK,intent);
                finish();
            }
        });

    }

    /**
     * Replaces the listing with the contents of f and sets a new adapter, so positions match the
     * new fileList.
     */
    private void ListDir (File f){
        curFolder = f;

        File[] files = f.listFiles();
        fileList.clear();

        // listFiles() returns null when the folder cannot be read
        if (files != null) {
            for (File file: files){
                fileList.add(file.getPath());
            }
        }

        ArrayAdapter fileAdapter = new ArrayAdapter<String>(getBaseContext(),android.R.layout.simple_list_item_1,fileList);
        lvCarpetas.setAdapter(fileAdapter);
    }
}
