/*
 * Holds usuarioin and descripcionin as Strings. It has the same shape as datosmarcasin but is a
 * separate type, so an instance of one cannot be passed where the other is expected.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

public class datosclasificacionin {
    private String usuarioin;
    private String descripcionin;

    /**
     * Both fields start null.
     */
    public datosclasificacionin(){
    }

    public datosclasificacionin(String usuarioin, String descripcionin) {
        this.usuarioin = usuarioin;
        this.descripcionin = descripcionin;
    }

    public void setUsuarioin(String usuarioin) {
        this.usuarioin = usuarioin;
    }

    public String getUsuarioin() {
        return usuarioin;
    }

    public void setDescripcionin(String descripcionin) {
        this.descripcionin = descripcionin;
    }

    public String getDescripcionin() {
        return descripcionin;
    }


}
