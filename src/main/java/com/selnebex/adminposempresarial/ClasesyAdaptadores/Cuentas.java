/*
 * A mutable wrapper around a single user name string, NombreUs.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

public class Cuentas {
    String  NombreUs;

    public Cuentas(String nombreUs) {
        NombreUs = nombreUs;
    }

    public String getNombreUs() {
        return NombreUs;
    }

    public void setNombreUs(String nombreUs) {
        NombreUs = nombreUs;
    }
}
