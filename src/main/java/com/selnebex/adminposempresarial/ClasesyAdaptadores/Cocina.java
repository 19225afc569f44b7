/*
 * A mutable holder for comanda, renglon, mesa, persona and observaciones as text, a double
 * cantidad, a descripcion and an int color. All values are set through the constructor and can be
 * replaced through the setters.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

public class Cocina {

    private String mesa,observaciones,comanda,renglon,persona;
    /**
     * A double, so fractional quantities are kept as given.
     */
    private double cantidad;
    private int color;
    private String descripcion;

    /**
     * Arguments come in the order comanda, renglon, mesa, cantidad, descripcion, observaciones,
     * persona, color. This differs from the order the fields are declared in, so callers must
     * follow this signature.
     */
    public Cocina(String comanda,String renglon,String mesa, double cantidad, String descripcion, String observaciones,String persona,int color) {
        this.comanda=comanda;
        this.renglon=renglon;
        this.mesa = mesa;
        this.cantidad = cantidad;
        this.descripcion = descripcion;
        this.observaciones = observaciones;
        this.persona=persona;
        this.color=color;
    }

    public String getMesa() {
        return mesa;
    }
    public double getCantidad() {
        return cantidad;
    }
    public String getDescripcion() {
        return descripcion;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public String getComanda() {
        return comanda;
    }
    public String getRenglon() {
        return renglon;
    }
    public String getPersona() {
        return persona;
    }
    public int getColor() {
        return color;
    }

    public void setMesa(String mesa) {
        this.mesa = mesa;
    }
    public void setCantidad(double cantidad) {
        this.cantidad = cantidad;
    }
    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }
    public void setComanda(String comanda) {
        this.comanda = comanda;
    }
    public void setRenglon(String renglon) {
        this.renglon = renglon;
    }
    public void setPersona(String persona) {
        this.persona = persona;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
