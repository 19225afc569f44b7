package com.selnebex.adminposempresarial.Fragment_Cotizaciones;

/**
 * The issuing company's data printed on the header of quotations, statements and tickets, as
 * datos_empresascotizacion returns it ("Empresa" array: RazonSocial, Domicilio, CodigoPostal,
 * Deleg_Munic, Telefono, Representante). Callers turn JSON nulls into "" before building it.
 */
public class ModeloCotizacion {
    private final String razon;
    private final String domicilio;
    private final String codigo;
    private final String delegacion;
    private final String telefono;
    private final String representante;

    /**
     * All six arguments are String; the order is razon social, domicilio, codigo postal,
     * delegacion/municipio, telefono, representante.
     */
    public ModeloCotizacion(String razonSocial, String domicilio, String codigoPostal, String delegMunic, String telefono, String representante) {
        this.razon = razonSocial;
        this.domicilio = domicilio;
        this.codigo = codigoPostal;
        this.delegacion = delegMunic;
        this.telefono = telefono;
        this.representante = representante;
    }

    public String getRazon() {
        return razon;
    }

    public String getDomicilio() {
        return domicilio;
    }

    /**
     * The postal code.
     */
    public String getCodigo() {
        return codigo;
    }

    /**
     * The delegacion or municipio.
     */
    public String getDelegacion() {
        return delegacion;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getRepresentante() {
        return representante;
    }
}
