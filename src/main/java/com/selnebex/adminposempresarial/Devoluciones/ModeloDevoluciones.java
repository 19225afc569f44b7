package com.selnebex.adminposempresarial.Devoluciones;

/**
 * One line (renglon) of the sale looked up in ActivityDevoluciones: its line number in the
 * ticket, the product description, the quantity that can still be returned and its amount.
 */
public class ModeloDevoluciones {
    private final int renglon;
    private final String nombre;
    private final double cantidad;
    private final double importe;

    public ModeloDevoluciones(int renglon, String descripcion, double cantidad, double importe) {
        this.renglon = renglon;
        this.nombre = descripcion;
        this.cantidad = cantidad;
        this.importe = importe;
    }

    public int getRenglon() {
        return renglon;
    }

    /**
     * The product description of the line.
     */
    public String getNombre() {
        return nombre;
    }

    public double getCantidad() {
        return cantidad;
    }

    public double getImporte() {
        return importe;
    }
}
