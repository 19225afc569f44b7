/*
 * Holds one client row: an int id plus six String fields (razonc, telefonoc, ciudadc, rfcc,
 * aliasc, titulocl), each with a getter and setter and no validation.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

public class datosclientes {
    /**
     * id is a primitive int, so it can never be null, unlike the String fields.
     */
    private int id;
    private String razonc;
    private String telefonoc;
    private String ciudadc;
    private String rfcc;
    private String aliasc;
    private  String titulocl;

    /**
     * Requires all seven values. The order (id, razonc, telefonoc, ciudadc, rfcc, aliasc,
     * titulocl) must match at every call site, because six consecutive Strings give no type check
     * against swapped arguments.
     */
    public datosclientes(int id, String razonc, String telefonoc, String ciudadc, String rfcc, String aliasc, String titulocl) {
        this.razonc = razonc;
        this.telefonoc = telefonoc;
        this.ciudadc = ciudadc;
        this.rfcc = rfcc;
        this.aliasc = aliasc;
        this.titulocl = titulocl;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRazonc() {
        return razonc;
    }

    public void setRazonc(String razonc) {
        this.razonc = razonc;
    }

    public String getTelefonoc() {
        return telefonoc;
    }

    public void setTelefonoc(String telefonoc) {
        this.telefonoc = telefonoc;
    }

    public String getCiudadc() {
        return ciudadc;
    }

    public void setCiudadc(String ciudadc) {
        this.ciudadc = ciudadc;
    }

    public String getRfcc() {
        return rfcc;
    }

    public void setRfcc(String rfcc) {
        this.rfcc = rfcc;
    }

    public String getAliasc() {
        return aliasc;
    }

    public void setAliasc(String aliasc) {
        this.aliasc = aliasc;
    }

    public String getTitulocl() {
        return titulocl;
    }

    public void setTitulocl(String titulocl) {
        this.titulocl = titulocl;
    }
}
