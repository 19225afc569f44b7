package com.selnebex.adminposempresarial;

/**
 * One line of a saved quotation as select_CotizacionDetallesCotizacion returns it, kept as text
 * for the quotation PDF of VistaCotizaciones. importe is the unit price with IVA included;
 * cantidad and importe must parse as decimals when the PDF is built.
 */
public class ModeloVisualizacionCotizacion {
    private final String cantidad;
    private final String importe;
    private final String descripcion;
    private final String cotizacion;

    public ModeloVisualizacionCotizacion(String cantidad, String importe, String descripcion, String cotizacion) {
        this.cantidad = cantidad;
        this.importe = importe;
        this.descripcion = descripcion;
        this.cotizacion = cotizacion;
    }

    public String getCantidad() {
        return cantidad;
    }

    public String getImporte() {
        return importe;
    }

    public String getDescripcion() {
        return descripcion;
    }

    /**
     * The quotation id the line belongs to.
     */
    public String getCotizacion() {
        return cotizacion;
    }
}
