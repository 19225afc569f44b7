package com.selnebex.adminposempresarial.Reporte_Ventas_Canceladas;

/**
 * One row of a cancelled ticket's amounts, as read by lista_detalles. lista_detalles reads
 * subtotal, iva, ieps and descuento directly (to sum them) and the date through getFecha.
 */
public class ModeloCantidadesPrecio {
    String importe;
    String pagado;
    String descuento;
    String iva;
    String ieps;
    String descripcion;
    String usuario;
    String cambio;
    String subtotal;
    String fecha;

    public ModeloCantidadesPrecio(String importe, String pagado, String descuento, String iva, String ieps,
                                  String descripcion, String usuario, String cambio, String subtotal, String fecha) {
        this.importe = importe;
        this.pagado = pagado;
        this.descuento = descuento;
        this.iva = iva;
        this.ieps = ieps;
        this.descripcion = descripcion;
        this.usuario = usuario;
        this.cambio = cambio;
        this.subtotal = subtotal;
        this.fecha = fecha;
    }

    public String getFecha() {
        return fecha;
    }
}
