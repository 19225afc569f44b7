/*
 * Holds a product's nomproductos, costos, ivas and iepsp as Strings with getters and setters. The
 * no-arg constructor leaves all four null.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

public class datosdelproducto {
    private String nomproductos;
    private String costos;
    private String ivas;
    private String iepsp;

    public datosdelproducto() {
    }

    public datosdelproducto(String nomproductos, String costos, String ivas, String iepsp) {
        this.nomproductos = nomproductos;
        this.costos = costos;
        this.ivas = ivas;
        this.iepsp = iepsp;
    }

    /**
     * The accessors use NomProductos with a capital P while the field is nomproductos, so
     * JavaBeans introspection reports the property as nomProductos.
     */
    public void setNomProductos(String nomproductos) {
        this.nomproductos = nomproductos;
    }

    public String getNomProductos() {
        return nomproductos;
    }

    public void setCostos(String costos) {
        this.costos = costos;
    }

    public String getCostos() {
        return costos;
    }

    public void setIvas(String ivas) {
        this.ivas = ivas;
    }

    public String getIvas() {
        return ivas;
    }

    public void setIepsp(String iepsp) {
        this.iepsp = iepsp;
    }

    public String getIepsp() {
        return iepsp;
    }


}
