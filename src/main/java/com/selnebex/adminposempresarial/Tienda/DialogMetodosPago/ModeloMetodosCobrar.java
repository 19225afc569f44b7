/*
 * A mutable row for one payment method: its server ID, display name and the amount currently
 * entered for it. The fragments create each row with amount 0, and typed edits overwrite Importe
 * through setImporte.
 */
package com.selnebex.adminposempresarial.Tienda.DialogMetodosPago;

public class ModeloMetodosCobrar {
    private int ID;
    private String Nombre;
    private double Importe;

    public ModeloMetodosCobrar(int ID, String nombre, double importe) {
        this.ID = ID;
        Nombre = nombre;
        Importe = importe;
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

    public double getImporte() {
        return Importe;
    }

    public void setImporte(double importe) {
        Importe = importe;
    }
}
