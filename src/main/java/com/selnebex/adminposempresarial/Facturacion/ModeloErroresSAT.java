/*
 * Holds one code and description pair as a mutable value. The constructor sets both fields, and
 * each getter or setter reads or replaces one field without checks.
 */
package com.selnebex.adminposempresarial.Facturacion;

public class ModeloErroresSAT {
    private String Codigo;
    private String Descripcion;

    public ModeloErroresSAT(String codigo, String descripcion) {
        this.Codigo = codigo;
        this.Descripcion = descripcion;
    }

    public String getCodigo() {
        return Codigo;
    }

    public void setCodigo(String codigo) {
        Codigo = codigo;
    }

    public String getDescripcion() {
        return Descripcion;
    }

    public void setDescripcion(String descripcion) {
        Descripcion = descripcion;
    }
}
