/*
 * Carries three String values for a sales report entry (usuarioreportev, inicioreportev,
 * terminoreportev), each settable after construction.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

public class datosReporteVentas {
    /**
     * These fields have package-private access, so classes in this package can read or write them
     * directly without the setters.
     */
    String usuarioreportev, inicioreportev, terminoreportev;

    /**
     * This is the only constructor and it needs all three values, so an instance cannot be built
     * empty.
     */
    public datosReporteVentas(String usuarioreportev, String inicioreportev, String terminoreportev) {
        this.usuarioreportev = usuarioreportev;
        this.inicioreportev = inicioreportev;
        this.terminoreportev = terminoreportev;
    }

    public String getUsuarioreportev() {
        return usuarioreportev;
    }

    public void setUsuarioreportev(String usuarioreportev) {
        this.usuarioreportev = usuarioreportev;
    }

    public String getInicioreportev() {
        return inicioreportev;
    }

    public void setInicioreportev(String inicioreportev) {
        this.inicioreportev = inicioreportev;
    }

    public String getTerminoreportev() {
        return terminoreportev;
    }

    public void setTerminoreportev(String terminoreportev) {
        this.terminoreportev = terminoreportev;
    }
}
