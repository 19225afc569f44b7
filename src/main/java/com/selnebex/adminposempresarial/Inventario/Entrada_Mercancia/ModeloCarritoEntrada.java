/*
 * Mutable record for one line of a goods-entry cart: the product id as an int, its amount
 * (Importe), the quantity and a display name. It has only plain getters and setters.
 */
package com.selnebex.adminposempresarial.Inventario.Entrada_Mercancia;

public class ModeloCarritoEntrada {
    private int Producto;
    private double Importe;
    /**
     * Stored as a double, so fractional quantities such as 1.5 can be held.
     */
    private double Cantidad;
    private String Nombre;

    public ModeloCarritoEntrada(int producto, double importe, double cantidad, String nombre) {
        Producto = producto;
        Importe = importe;
        Cantidad = cantidad;
        Nombre = nombre;
    }

    public int getProducto() {
        return Producto;
    }

    public void setProducto(int producto) {
        Producto = producto;
    }

    public double getImporte() {
        return Importe;
    }

    public void setImporte(double importe) {
        Importe = importe;
    }

    public double getCantidad() {
        return Cantidad;
    }

    public void setCantidad(double cantidad) {
        Cantidad = cantidad;
    }

    public String getNombre() {
        return Nombre;
    }

    public void setNombre(String nombre) {
        Nombre = nombre;
    }
}
