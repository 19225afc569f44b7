package com.selnebex.adminposempresarial.ClasesyAdaptadores;

/**
 * One quotation row of VistaCotizaciones, shown by adaptador_cot. estado is the label the screen
 * puts on the row ("Cotización habilitada" / "Cotización deshabilitada"), cotizacion is the
 * quotation id, and fecha is the JSON text of the server's Fecha object, e.g.
 * {"date":"2024-05-01 13:45:10.000000",...}.
 */
public class insertar_datos {
    private final String asunto;
    private final String alias;
    private final String estado;
    private final String cotizacion;
    private final String importe;
    private final String fecha;

    /**
     * The argument order is asunto, alias, estado, cotizacion, importe, fecha. All are String, so
     * a swap compiles silently.
     */
    public insertar_datos(String asunto, String alias, String estado, String cotizacion, String importe, String fecha) {
        this.asunto = asunto;
        this.alias = alias;
        this.estado = estado;
        this.cotizacion = cotizacion;
        this.importe = importe;
        this.fecha = fecha;
    }

    public String getAsunto() {
        return asunto;
    }

    public String getAlias() {
        return alias;
    }

    public String getEstado() {
        return estado;
    }

    public String getCotizacion() {
        return cotizacion;
    }

    public String getImporte() {
        return importe;
    }

    public String getFecha() {
        return fecha;
    }
}
