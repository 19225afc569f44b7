/*
 * Holds one line of a transfer's details: product name, amount, origin and destination warehouses
 * as text, and quantity. It only stores the values handed to the constructor and returns them
 * through getters and setters.
 */
package com.selnebex.adminposempresarial.Inventario.Traspaso_Almacen;

public class ModeloTraspasoDetalles {
    private String Nombre;
    private double Importe;
    private String Origen;
    private String Destino;
    private double Cantidad;

    /**
     * The argument order differs from ModeloTraspaso: amount comes second and quantity last, so
     * both doubles must be passed in this order.
     */
    public ModeloTraspasoDetalles(String nombre, double importe, String origen, String destino, double cantidad) {
        Nombre = nombre;
        Importe = importe;
        Origen = origen;
        Destino = destino;
        Cantidad = cantidad;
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
    public String getOrigen() {
        return Origen;
    }
    public void setOrigen(String origen) {
        Origen = origen;
    }
    public String getDestino() {
        return Destino;
    }
    public void setDestino(String destino) {
        Destino = destino;
    }
    public double getCantidad() {
        return Cantidad;
    }
    public void setCantidad(double cantidad) {
        Cantidad = cantidad;
    }
}
