/*
 * Holds one movement record as six String fields (nomMovimiento, cosMovimiento, ivaMovimiento,
 * iepsMovimiento, canMovimiento, fechaMovimiento), each with a getter and setter. Values are
 * stored exactly as passed and are never parsed, validated or formatted, so callers must handle
 * any numeric or date meaning.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

public class datosMovimientos {
    /**
     * Every field is a String, including ones a caller may treat as amounts or a date. A
     * non-numeric value is kept as is and only fails where a caller converts it.
     */
    private String nomMovimiento;
    private String cosMovimiento;
    private String ivaMovimiento;
    private String iepsMovimiento;
    private String canMovimiento;
    private String fechaMovimiento;
    /**
     * Leaves all six fields null until the setters are called, so getters on a fresh instance
     * return null.
     */
    public datosMovimientos(){
    }

    /**
     * Arguments are assigned in parameter order with no checks. Swapping two of the six String
     * arguments still compiles but stores the values in the wrong fields.
     */
    public datosMovimientos(String nomMovimiento, String cosMovimiento, String ivaMovimiento, String iepsMovimiento, String canMovimiento, String fechaMovimiento) {
        this.nomMovimiento = nomMovimiento;
        this.cosMovimiento = cosMovimiento;
        this.ivaMovimiento = ivaMovimiento;
        this.iepsMovimiento = iepsMovimiento;
        this.canMovimiento = canMovimiento;
        this.fechaMovimiento = fechaMovimiento;
    }

    public void setNomMovimiento(String nomMovimiento) {
        this.nomMovimiento = nomMovimiento;
    }

    public String getNomMovimiento() {
        return nomMovimiento;
    }

    public void setCosMovimiento(String cosMovimiento) {
        this.cosMovimiento = cosMovimiento;
    }

    public String getCosMovimiento() {
        return cosMovimiento;
    }

    public void setIvaMovimiento(String ivaMovimiento) {
        this.ivaMovimiento = ivaMovimiento;
    }

    public String getIvaMovimiento() {
        return ivaMovimiento;
    }

    public void setIepsMovimiento(String iepsMovimiento) {
        this.iepsMovimiento = iepsMovimiento;
    }

    public String getIepsMovimiento() {
        return iepsMovimiento;
    }

    public void setCanMovimiento(String canMovimiento) {
        this.canMovimiento = canMovimiento;
    }

    public String getCanMovimiento() {
        return canMovimiento;
    }

    public void setFechaMovimiento(String fechaMovimiento) {
        this.fechaMovimiento = fechaMovimiento;
    }

    public String getFechaMovimiento() {
        return fechaMovimiento;
    }
}
