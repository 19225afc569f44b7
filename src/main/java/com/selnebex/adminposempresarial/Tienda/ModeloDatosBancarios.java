/*
 * Carries one set of bank payment details as eight text fields, each with a getter and setter, all
 * set at once through the constructor. No field is checked, trimmed or normalised, so whatever
 * strings are passed are stored and returned as given.
 */
package com.selnebex.adminposempresarial.Tienda;

/**
 * Holder for bank details. Everything is text, so clabe and numerocuenta keep any leading zeros.
 */
public class ModeloDatosBancarios {
    /**
     * Seven of the fields share one declaration, and numerocuenta is declared on its own line. All
     * eight are Strings.
     */
    private String beneficiario,rfcbeneficiario, banco,sucursalbanco,clabe, comprobante,condiciones;
    private String numerocuenta;

    /**
     * numerocuenta is fifth, between sucursalbanco and clabe. The eight String arguments are
     * positional, so a swap among them compiles without complaint.
     */
    public ModeloDatosBancarios(String beneficiario, String rfcbeneficiario, String banco, String sucursalbanco, String numerocuenta, String clabe, String comprobante, String condiciones) {
        this.beneficiario = beneficiario;
        this.rfcbeneficiario = rfcbeneficiario;
        this.banco = banco;
        this.sucursalbanco = sucursalbanco;
        this.numerocuenta = numerocuenta;
        this.clabe = clabe;
        this.comprobante = comprobante;
        this.condiciones = condiciones;
    }

    public String getCondiciones() {
        return condiciones;
    }

    public void setCondiciones(String condiciones) {
        this.condiciones = condiciones;
    }

    public String getBeneficiario() {
        return beneficiario;
    }

    public void setBeneficiario(String beneficiario) {
        this.beneficiario = beneficiario;
    }

    public String getRfcbeneficiario() {
        return rfcbeneficiario;
    }

    public void setRfcbeneficiario(String rfcbeneficiario) {
        this.rfcbeneficiario = rfcbeneficiario;
    }

    public String getBanco() {
        return banco;
    }

    public void setBanco(String banco) {
        this.banco = banco;
    }

    public String getSucursalbanco() {
        return sucursalbanco;
    }

    public void setSucursalbanco(String sucursalbanco) {
        this.sucursalbanco = sucursalbanco;
    }

    public String getClabe() {
        return clabe;
    }

    public void setClabe(String clabe) {
        this.clabe = clabe;
    }

    public String getComprobante() {
        return comprobante;
    }

    public void setComprobante(String comprobante) {
        this.comprobante = comprobante;
    }

    /**
     * Returns the text exactly as stored, so any formatting or validation of the account number is
     * left to the caller.
     */
    public String getNumerocuenta() {
        return numerocuenta;
    }

    public void setNumerocuenta(String numerocuenta) {
        this.numerocuenta = numerocuenta;
    }
}
