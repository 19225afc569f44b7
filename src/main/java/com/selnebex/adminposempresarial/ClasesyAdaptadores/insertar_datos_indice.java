/*
 * Stores four Strings (Indice, asunto, alias, estado) and performs no insertion of its own. Values
 * go in through the constructor or setters and come out through getters.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

public class insertar_datos_indice {
    private String Indice;
    private String asunto;
    private String alias;
    private String estado;


    /**
     * All four parameters are required and stored unchanged. Nothing is trimmed or checked for
     * null or empty text.
     */
    public insertar_datos_indice(String indice, String asunto, String alias, String estado) {
        this.Indice = indice;
        this.asunto = asunto;
        this.alias = alias;
        this.estado = estado;
    }

    public String getIndice() {
        return Indice;
    }

    public void setIndice(String indice) {
        Indice = indice;
    }

    public String getAsunto() {
        return asunto;
    }

    public void setAsunto(String asunto) {
        this.asunto = asunto;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }
}
