package com.selnebex.adminposempresarial.ClasesyAdaptadores;

/**
 * One open account of a single client in the "Individual" tab of EstadoCuentas: the account
 * folio, its date (already cut at the first '.') and the balance owed, all kept as text.
 */
public class datosEstadosCIndividual {
    private String Folio;
    private String Fecha;
    private String Adeudo;

    public datosEstadosCIndividual(String folio, String fecha, String adeudo) {
        Folio = folio;
        Fecha = fecha;
        Adeudo = adeudo;
    }

    public String getFolio() {
        return Folio;
    }

    public String getFecha() {
        return Fecha;
    }

    public String getAdeudo() {
        return Adeudo;
    }
}
