/*
 * Holds the data for one printed sale: fecha, folio, an int Tventa, mesa, mesero, payment and
 * invoice Strings, a double descuento, QRImpreso and a list of ModeloMetodosCobrar payment
 * entries. The single constructor sets every field and stores the list reference it receives.
 * solofecha and solohora cut parts of fecha by fixed character positions. The two importe methods
 * walk that list to return one entry's amount or the sum of all amounts.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

import com.selnebex.adminposempresarial.Tienda.DialogMetodosPago.ModeloMetodosCobrar;

import java.util.ArrayList;

public class datosticket2 {
   private String fecha;
   private String nregistro;
   private String folio;
   private int Tventa;
   private String mesa;
   private String mesero;
   private String metPago;
   private String usuario;
   private String comanda;
   private String Factura_Folio;
   private String Factura;
   private String cliente;
   private String QRImpreso;
   /**
    * The list is kept by reference, so changes the caller makes to it after construction are seen
    * by getImporteMetodoPagoByID and getImporteTotalMetodosPago.
    */
   private ArrayList<ModeloMetodosCobrar> listmodeloMetodos;

    /**
     * Takes fifteen parameters, many of them adjacent Strings, so a swapped argument compiles
     * silently. descuento is the eighth parameter even though its field is declared below the
     * constructor.
     */
    public datosticket2(String fecha, String nregistro, String folio, int tventa, String mesa, String mesero, String metPago, double descuento, String cliente, String factura, String factura_Folio, String usuario, String comanda, String QRImpreso, ArrayList<ModeloMetodosCobrar> listmodeloMetodos) {
        this.fecha = fecha;
        this.nregistro = nregistro;
        this.folio = folio;
        this.Tventa = tventa;
        this.mesa = mesa;
        this.mesero = mesero;
        this.metPago = metPago;
        this.descuento = descuento;
        this.cliente = cliente;
        Factura = factura;
        Factura_Folio = factura_Folio;
        this.usuario = usuario;
        this.comanda = comanda;
        this.QRImpreso = QRImpreso;
        this.listmodeloMetodos = listmodeloMetodos;
    }

    /**
     * Declared after the constructor but set by it. As a primitive double it can never be null.
     */
    private double descuento;

    public double getDescuento() {
        return descuento;
    }

    public void setDescuento(double descuento) {
        this.descuento = descuento;
    }

    public String getQRImpreso() {
        return QRImpreso;
    }

    public void setQRImpreso(String QRImpreso) {
        this.QRImpreso = QRImpreso;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getNregistro() {
        return nregistro;
    }

    public void setNregistro(String nregistro) {
        this.nregistro = nregistro;
    }

    public String getFactura() {
        return Factura;
    }

    public void setFactura(String factura) {
        Factura = factura;
    }

    public String getFactura_Folio() {
        return Factura_Folio;
    }

    public void setFactura_Folio(String factura_Folio) {
        Factura_Folio = factura_Folio;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    /**
     * Returns the characters at indexes 0–9 of fecha. If fecha is shorter than 10 characters this
     * throws StringIndexOutOfBoundsException, and if it is null it throws NullPointerException.
     */
    public String solofecha() {
        return getFecha().substring(0, 10);
    }

    /**
     * Returns indexes 11–18, since the substring end index 19 is exclusive, and skips the
     * character at index 10. fecha must have at least 19 characters, or
     * StringIndexOutOfBoundsException is thrown.
     */
    public String solohora() {
        return getFecha().substring(11, 19);
    }

    public String getFolio() {
        return folio;
    }

    public void setFolio(String folio) {
        this.folio = folio;
    }

    public int getTventa() {
        return Tventa;
    }

    public void setTventa(int Tventa) {
        this.Tventa = Tventa;
    }

    public String getMesa() {
        return mesa;
    }

    public void setMesa(String mesa) {
        this.mesa = mesa;
    }

    public String getMesero() {
        return mesero;
    }

    public void setMesero(String mesero) {
        this.mesero = mesero;
    }

    public String getMetPago() {
        return metPago;
    }

    public void setMetPago(String metPago) {
        this.metPago = metPago;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getComanda() {
        return comanda;
    }

    public void setComanda(String comanda) {
        this.comanda = comanda;
    }

    public ArrayList<ModeloMetodosCobrar> getListmodeloMetodos() {
        return listmodeloMetodos;
    }

    public void setListmodeloMetodos(ArrayList<ModeloMetodosCobrar> listmodeloMetodos) {
        this.listmodeloMetodos = listmodeloMetodos;
    }

    /**
     * Scans the whole list without stopping early, so when several entries share the ID the last
     * match wins. With no match or an empty list it returns 0, and a null list throws
     * NullPointerException. Example: entries (ID 1, 50.0), (ID 2, 30.0) and (ID 1, 20.0) queried
     * with ID 1 return 20.0.
     */
    public double getImporteMetodoPagoByID(int ID){
        double importe=0;
        for(int i = 0; i < listmodeloMetodos.size() ;i++){
            if(listmodeloMetodos.get(i).getID() == ID){
                importe = listmodeloMetodos.get(i).getImporte();
            }
        }
        return importe;
    }

    /**
     * Adds every entry's importe as a double, so an empty list gives 0. Sums such as 0.1 + 0.2 can
     * carry binary rounding (0.30000000000000004). Example: importes 50.0, 30.0 and 20.0 total
     * 100.0.
     */
    public double getImporteTotalMetodosPago(){
        double Total = 0;
        for(int i = 0; i < listmodeloMetodos.size() ;i++){
            Total += listmodeloMetodos.get(i).getImporte();
        }
        return Total;
    }
}
