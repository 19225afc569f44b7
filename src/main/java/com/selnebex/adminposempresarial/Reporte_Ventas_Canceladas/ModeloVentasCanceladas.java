package com.selnebex.adminposempresarial.Reporte_Ventas_Canceladas;

/**
 * One cancelled sale line for the daily and period cancellation reports
 * (lista_diario_cancelados, lista_periodo_cancelados). The product is the line's description.
 * Importe must hold a number, since the reports add it up.
 */
public class ModeloVentasCanceladas {
    private final String Cantidad;
    private final String Producto;
    private final String Importe;
    private final String Cuenta;
    private final String Fecha;

    public ModeloVentasCanceladas(String cantidad, String descripcion, String importe, String cuenta, String fecha) {
        Cantidad = cantidad;
        Producto = descripcion;
        Importe = importe;
        Cuenta = cuenta;
        Fecha = fecha;
    }

    public String getCantidad() {
        return Cantidad;
    }

    /** The product's description. */
    public String getProducto() {
        return Producto;
    }

    public String getImporte() {
        return Importe;
    }

    public String getCuenta() {
        return Cuenta;
    }

    /** The date as it came in the JSON; lista_periodo_cancelados formats it. */
    public String getFecha() {
        return Fecha;
    }
}
