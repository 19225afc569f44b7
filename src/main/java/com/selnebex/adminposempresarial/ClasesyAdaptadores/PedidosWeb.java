/*
 * Holds one web-order row as a plain mutable object: a description, a double quantity, notes, a
 * pedido and a renglon string, the user and a number. The constructor sets all seven fields
 * together, and each setter replaces one of them.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

public class PedidosWeb {
    private String descripcion;
    private double cantidad;
    private String observaciones;
    private String pedido;
    private String renglon;
    private String usuario;
    private String numero;

    /**
     * Arguments are stored as given with no checks, so any string field may be null.
     */
    public PedidosWeb(String descripcion, double cantidad, String observaciones, String pedido, String renglon, String usuario, String numero) {
        this.descripcion = descripcion;
        this.cantidad = cantidad;
        this.observaciones = observaciones;
        this.pedido = pedido;
        this.renglon = renglon;
        this.usuario = usuario;
        this.numero = numero;
    }

    public String getDescripcion () {
        return descripcion;
    }

    public double getCantidad () {
        return cantidad;
    }

    public String getObservaciones () {
        return observaciones;
    }

    public String getPedido () {
        return pedido;
    }

    public String getRenglon () {
        return renglon;
    }

    /**
     * The user accessors are named getusuario and setusuario, lowercase after get and set, unlike
     * the other accessors.
     */
    public String getusuario () {
        return usuario;
    }

    public String getNumero() {
        return numero;
    }

    public void setPedido(String pedido){ this.pedido = pedido;}

    public void setRenglon(String renglon){ this.renglon = renglon;}

    public void setDescripcion (String Descripcion){ descripcion = Descripcion;}

    public void setCantidad(double Cantidad) {this.cantidad = Cantidad;}

    public void setObservaciones(String Observaciones) {this.observaciones = Observaciones;}

    public void setusuario (String Usuario){usuario = Usuario;}

    public void setNumero(String Numero) {this.numero = Numero;}
}
