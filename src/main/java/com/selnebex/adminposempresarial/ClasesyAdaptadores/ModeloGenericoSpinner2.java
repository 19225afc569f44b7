/*
 * Pairs a String ID with a Descripcion text. Keeping the ID as text lets non-numeric IDs, or IDs
 * with leading zeros, be stored exactly as given.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

public class ModeloGenericoSpinner2 {
    private String ID;
    private String Descripcion;

    public ModeloGenericoSpinner2(String ID, String descripcion) {
        this.ID = ID;
        Descripcion = descripcion;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getDescripcion() {
        return Descripcion;
    }

    public void setDescripcion(String descripcion) {
        Descripcion = descripcion;
    }
}
