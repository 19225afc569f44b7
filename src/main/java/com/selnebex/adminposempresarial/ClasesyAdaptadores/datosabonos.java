/*
 * Holds either of two unrelated groups of String fields: folioab, adeudoab and fechaab, or ID,
 * Descripcion, Alias and Fis_Municipio. Each constructor fills one group and leaves the other
 * null, so a caller should read only the getters that match the constructor it used.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

public class datosabonos {
    private String folioab;
    private String adeudoab;
    private String fechaab;
    private String ID;
    private String Descripcion;
    private String Alias;
    private String Fis_Municipio;

    /**
     * Fills the ID group only. folioab, adeudoab and fechaab stay null unless set later.
     */
    public datosabonos(String ID, String descripcion, String alias, String fis_Municipio) {
        this.ID = ID;
        // No this. is needed because the capitalised field names differ from the lowercase
        // parameters.
        Descripcion = descripcion;
        Alias = alias;
        Fis_Municipio = fis_Municipio;
    }

    /**
     * Fills the folio group only, so ID, Descripcion, Alias and Fis_Municipio stay null. Both
     * constructors take only Strings, and overload resolution tells them apart by argument count
     * (three versus four).
     */
    public datosabonos(String folioab, String adeudoab, String fechaab) {
        this.folioab = folioab;
        this.adeudoab = adeudoab;
        this.fechaab = fechaab;
    }

    public void setFolioab(String folioab) {
        this.folioab = folioab;
    }

    public String getFolioab() {
        return folioab;
    }

    public void setAdeudoab(String adeudoab) {
        this.adeudoab = adeudoab;
    }

    public String getAdeudoab() {
        return adeudoab;
    }

    public void setFechaab(String fechaab) {
        this.fechaab = fechaab;
    }

    public String getFechaab() {
        return fechaab;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getID() {
        return ID;
    }

    public void setDescripcion(String descripcion) {
        Descripcion = descripcion;
    }

    public String getDescripcion() {
        return Descripcion;
    }

    public void setAlias(String alias) {
        Alias = alias;
    }

    public String getAlias() {
        return Alias;
    }

    public void setFis_Municipio(String fis_Municipio) {
        Fis_Municipio = fis_Municipio;
    }

    public String getFis_Municipio() {
        return Fis_Municipio;
    }
}
