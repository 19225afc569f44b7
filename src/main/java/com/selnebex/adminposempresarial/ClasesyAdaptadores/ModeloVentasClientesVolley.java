/*
 * Holds an Alias and a Total, both as strings, so a numeric total is kept unparsed in the form it
 * was given.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

public class ModeloVentasClientesVolley {
    String Alias,Total;

    public ModeloVentasClientesVolley(String alias, String total) {
        Alias = alias;
        Total = total;
    }

    public String getAlias() {
        return Alias;
    }

    public void setAlias(String alias) {
        Alias = alias;
    }

    public String getTotal() {
        return Total;
    }

    public void setTotal(String total) {
        Total = total;
    }
}
