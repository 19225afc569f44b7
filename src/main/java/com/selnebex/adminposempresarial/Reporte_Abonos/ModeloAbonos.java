/*
 * Holds one payment record as strings plus a numeric payment-form code. The constructor derives a
 * readable payment-form label from that code once and stores it beside the number.
 */
package com.selnebex.adminposempresarial.Reporte_Abonos;

public class ModeloAbonos {
    private String Fecha;
    private String Cuenta;

    private String Importe;
    private String Referencia;
    private String Cliente;
    private String Estado;
    private String Folio_Devolucion;
    private String Usuario;
    private String CodigoForma_Pago;
    /**
     * Numeric code passed to the constructor; CodigoForma_Pago holds its label.
     */
    private int Forma_Pago;


    public ModeloAbonos(String fecha, String cuenta, String importe, String referencia, String cliente, String estado, String folio_Devolucion, String usuario, int forma_Pago) {
        Fecha = fecha;
        Cuenta = cuenta;
        Importe = importe;
        Referencia = referencia;
        Cliente = cliente;
        Estado = estado;
        Folio_Devolucion = folio_Devolucion;
        Usuario = usuario;
        Forma_Pago = forma_Pago;

        // Maps the code to a label: 0 gives an empty string, 11 to 15 and 99 give named forms, and
        // any other code gives the four-letter text Null, not a null reference. For example, 12
        // gives Transaccion bancaria and 7 gives Null.
        switch (forma_Pago){
            case 0:
                CodigoForma_Pago = "";
                break;

            case 11:
                CodigoForma_Pago = "Efectivo";
                break;

            case 12:
                CodigoForma_Pago = "Transaccion bancaria";
                break;

            case 13:
                CodigoForma_Pago = "Cheques";
                break;

            case 14:
                CodigoForma_Pago = "Tarjeta de debito";
                break;

            case 15:
                CodigoForma_Pago = "Tarjeta de credito";
                break;

            case 99:
                CodigoForma_Pago = "Otros";
                break;

            default:
                CodigoForma_Pago = "Null";
                break;
        }
    }

    public String getFecha() {
        return Fecha;
    }

    public void setFecha(String fecha) {
        Fecha = fecha;
    }

    public String getCuenta() {
        return Cuenta;
    }

    public void setCuenta(String cuenta) {
        Cuenta = cuenta;
    }

    public String getImporte() {
        return Importe;
    }

    public void setImporte(String importe) {
        Importe = importe;
    }

    public String getCodigoForma_Pago() {
        return CodigoForma_Pago;
    }

    /**
     * Sets the label directly, with no check that it matches Forma_Pago.
     */
    public void setCodigoForma_Pago(String codigoForma_Pago) {
        this.CodigoForma_Pago = codigoForma_Pago;
    }

    public String getReferencia() {
        return Referencia;
    }

    public void setReferencia(String referencia) {
        Referencia = referencia;
    }

    public String getCliente() {
        return Cliente;
    }

    public void setCliente(String cliente) {
        Cliente = cliente;
    }

    public String getEstado() {
        return Estado;
    }

    public void setEstado(String estado) {
        Estado = estado;
    }

    public String getFolio_Devolucion() {
        return Folio_Devolucion;
    }

    public void setFolio_Devolucion(String folio_Devolucion) {
        Folio_Devolucion = folio_Devolucion;
    }

    public String getUsuario() {
        return Usuario;
    }

    public void setUsuario(String usuario) {
        Usuario = usuario;
    }

    public int getForma_Pago() {
        return Forma_Pago;
    }

    /**
     * Changes only the number; CodigoForma_Pago keeps the label derived in the constructor, so the
     * two differ unless setCodigoForma_Pago is also called.
     */
    public void setForma_Pago(int forma_Pago) {
        Forma_Pago = forma_Pago;
    }
}
