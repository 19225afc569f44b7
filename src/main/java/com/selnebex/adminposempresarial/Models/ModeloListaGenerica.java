/*
 * Pairs an integer ID with a description, and getDescripciones turns a list of these pairs into
 * their descriptions as plain strings, in the same order.
 */
package com.selnebex.adminposempresarial.Models;

import java.util.ArrayList;
import java.util.List;

public class ModeloListaGenerica {
    private int ID;
    private String Descripcion;

    public ModeloListaGenerica(int ID, String Descripcion) {
        this.ID = ID;
        this.Descripcion = Descripcion;
    }



    /**
     * Keeps list order and duplicates and adds a null description as null. A null list or null
     * element throws NullPointerException.
     */
    public static ArrayList<String> getDescripciones(List<ModeloListaGenerica> Lista) {
        ArrayList<String> descripciones = new ArrayList<>();
        for (ModeloListaGenerica item : Lista) {
            descripciones.add(item.getDescripcion());
        }
        return descripciones;
    }



    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getDescripcion() {
        return Descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.Descripcion = descripcion;
    }
}
