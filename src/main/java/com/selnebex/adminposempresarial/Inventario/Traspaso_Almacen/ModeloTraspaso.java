/*
 * Holds one cart line of a transfer: product ID, quantity, amount and name. FragmentTraspaso
 * multiplies Cantidad by Importe for the total. Gson serializes these fields by name into the
 * "carrito" parameter, so renaming a field changes the JSON keys sent to the server.
 */
package com.selnebex.adminposempresarial.Inventario.Traspaso_Almacen;

public class ModeloTraspaso {
    private int Producto;
    private double Cantidad;
    private double Importe;
    private String Nombre;

    /**
     * Arguments take quantity before amount. Swapping them leaves the line total unchanged but
     * changes what is sent under each key.
     */
    public ModeloTraspaso(int producto, double cantidad, double importe, String nombre) {
        Producto = producto;
        Cantidad = cantidad;
        Importe = importe;
        Nombre = nombre;
    }

    public String getNombre() {
        return Nombre;
    }

    public void setNombre(String nombre) {
        Nombre = nombre;
    }

    public int getProducto() {
        return Producto;
    }
    public void setProducto(int producto) {
        Producto = producto;
    }
    public double getCantidad() {
        return Cantidad;
    }
    public void setCantidad(double cantidad) {
        Cantidad = cantidad;
    }
    public double getImporte() {
        return Importe;
    }
    public void setImporte(double importe) {
        Importe = importe;
    }
}
