package com.selnebex.adminposempresarial;

/**
 * One open credit sale (account) of the client chosen in Abonos, as ConsultarAdeudos returns it:
 * the account folio ("Cuenta"), its balance ("Saldo", numeric text) and the date (cut at the
 * first '.'). Abonos builds the debt report rows and the total from these.
 */
public class ModeloAdeudos {
    private final String cuenta;
    private final String saldo;
    private final String fecha;

    public ModeloAdeudos(String cuenta, String saldo, String fecha) {
        this.cuenta = cuenta;
        this.saldo = saldo;
        this.fecha = fecha;
    }

    public String getCuenta() {
        return cuenta;
    }

    public String getSaldo() {
        return saldo;
    }

    public String getFecha() {
        return fecha;
    }
}
