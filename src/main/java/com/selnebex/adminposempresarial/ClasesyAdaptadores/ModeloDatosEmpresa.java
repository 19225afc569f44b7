/*
 * A mutable holder of the company fields RFC, RazonSocial, Representante, Telefono and Domicilio,
 * all kept as strings.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

public class ModeloDatosEmpresa {
    /**
     * The fields are package-private, so classes in this package can read and write them without
     * the accessors.
     */
    String RFC;
    String RazonSocial;
    String Representante;
    String Telefono;
    String Domicilio;

    /**
     * All five values are required at construction, in the same order as the fields; the setters
     * then replace them one at a time.
     */
    public ModeloDatosEmpresa(String RFC, String RazonSocial, String Representante, String Telefono, String Domicilio) {
        this.RFC = RFC;
        this.RazonSocial = RazonSocial;
        this.Representante = Representante;
        this.Telefono = Telefono;
        this.Domicilio = Domicilio;
    }

    public String getRFC() {
        return RFC;
    }

    public void setRFC(String RFC) {
        this.RFC = RFC;
    }

    public String getRazonSocial() {
        return RazonSocial;
    }

    public void setRazonSocial(String razonSocial) {
        RazonSocial = razonSocial;
    }

    public String getRepresentante() {
        return Representante;
    }

    public void setRepresentante(String representante) {
        Representante = representante;
    }

    public String getTelefono() {
        return Telefono;
    }

    public void setTelefono(String telefono) {
        Telefono = telefono;
    }

    public String getDomicilio() {
        return Domicilio;
    }

    public void setDomicilio(String domicilio) {
        Domicilio = domicilio;
    }
}
