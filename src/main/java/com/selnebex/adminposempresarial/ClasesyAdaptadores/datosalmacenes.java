/*
 * Holds a pair of String values, usuarioal and descripcional, with a getter and setter for each.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

public class datosalmacenes {
    private String usuarioal;
    private String descripcional;

    /**
     * Leaves both fields null. Use the setters or the two-argument constructor to fill them.
     */
    public datosalmacenes() {
    }

    public datosalmacenes(String usuarioal, String descripcional) {
        this.usuarioal = usuarioal;
        this.descripcional = descripcional;
    }

    public void setUsuarioal(String usuarioal) {
        this.usuarioal = usuarioal;
    }

    public String getUsuarioal() {
        return usuarioal;
    }

    public void setDescripcional(String descripcional) {
        this.descripcional = descripcional;
    }

    public String getDescripcional() {
        return descripcional;
    }
}
