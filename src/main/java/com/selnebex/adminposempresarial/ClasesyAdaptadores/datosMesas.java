/*
 * Wraps a single NombreMesa string, set by the constructor and replaceable through its setter.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

public class datosMesas {
    private String NombreMesa;

    public datosMesas(String nombreMesa) {
        NombreMesa = nombreMesa;
    }

    public String getNombreMesa() {
        return NombreMesa;
    }

    public void setNombreMesa(String nombreMesa) {
        NombreMesa = nombreMesa;
    }
}
