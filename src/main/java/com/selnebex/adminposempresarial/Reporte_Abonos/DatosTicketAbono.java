package com.selnebex.adminposempresarial.Reporte_Abonos;

/**
 * One payment receipt (abono) as listed by Tickets_Abonos and shown by AdaptadorAbonosTickets.
 * Every value is already text ready to show or print: the folio is the account ("Cuenta"), the
 * amount is already formatted and the payment method is already its name, not its code.
 */
public class DatosTicketAbono {
    private final String Fecha;
    private final String Folio;
    private final String Importe;
    private final String Forma_Pago;
    private final String Referencia;
    private final String Cliente;
    private final String Usuario;

    public DatosTicketAbono(String fecha, String folio, String importe, String forma_Pago,
                            String referencia, String cliente, String usuario) {
        Fecha = fecha;
        Folio = folio;
        Importe = importe;
        Forma_Pago = forma_Pago;
        Referencia = referencia;
        Cliente = cliente;
        Usuario = usuario;
    }

    public String getFecha() {
        return Fecha;
    }

    public String getFolio() {
        return Folio;
    }

    public String getImporte() {
        return Importe;
    }

    public String getForma_Pago() {
        return Forma_Pago;
    }

    public String getReferencia() {
        return Referencia;
    }

    public String getCliente() {
        return Cliente;
    }

    public String getUsuario() {
        return Usuario;
    }
}
