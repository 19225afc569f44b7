/*
 * A mutable holder for one price entry: ID, description, price as a double and an Activo flag kept
 * as an int, each with a getter and setter.
 */
package com.selnebex.adminposempresarial.Tienda;

public class ModeloPrecios {
    private int ID;
    private String Descripcion;
    private double Precio;
    /**
     * An int with no range check, so the class does not limit Activo to any particular values;
     * whatever the caller passes is stored.
     */
    private int Activo;

    public ModeloPrecios(int ID, String descripcion, double precio, int activo) {
        this.ID = ID;
        Descripcion = descripcion;
        Precio = precio;
        Activo = activo;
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

    public double getPrecio() {
        return Precio;
    }

    public void setPrecio(double precio) {
        Precio = precio;
    }

    public int getActivo() {
        return Activo;
    }

    public void setActivo(int activo) {
        Activo = activo;
    }
}
