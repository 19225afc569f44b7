/*
 * Pairs an int ID with a Descripcion text as a generic id and label model; ModeloGenericoSpinner2
 * is the same with a String ID.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

public class ModeloGenericoSpinner {
    private int ID;
    private String Descripcion;

    public ModeloGenericoSpinner(int ID, String descripcion) {
        this.ID = ID;
        Descripcion = descripcion;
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
        Descripcion = descripcion;
    }
}
