/*
 * Mutable record for one payment method: its server ID, the name shown in the list, and activo,
 * where 1 means on and any other value shows the switch off.
 */
package com.selnebex.adminposempresarial.MetodosPago;

public class ModeloMetodos {
    private int ID;
    private String Nombre;
    private int activo;

    public ModeloMetodos(int ID, String nombre, int activo) {
        this.ID = ID;
        Nombre = nombre;
        this.activo = activo;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getNombre() {
        return Nombre;
    }

    public void setNombre(String nombre) {
        Nombre = nombre;
    }

    public int getActivo() {
        return activo;
    }

    public void setActivo(int activo) {
        this.activo = activo;
    }
}
