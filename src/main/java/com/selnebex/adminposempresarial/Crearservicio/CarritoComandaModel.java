package com.selnebex.adminposempresarial.Crearservicio;

/**
 * One comanda line of a service order as it is sent to CrearComandaDetallesVoleyJson.php.
 * Fragment_Carrito_Servicio serializes a list of these with Gson into the form field "pedidos",
 * so the field names below are the JSON keys the server reads: comanda, persona, cantidad,
 * producto, importe, descripcion, observaciones, basedatos, precio, usuario and pedido. Renaming
 * a field changes the request.
 */
public class CarritoComandaModel {

    private String comanda;
    private String persona;
    private String cantidad;
    private String producto;
    private String importe;
    private String descripcion;
    private String observaciones;
    private String basedatos;
    private String precio;
    private String usuario;
    private String pedido;

    /**
     * All values travel as text. importe arrives already formatted with two decimals and precio as
     * the cart keeps it.
     */
    public CarritoComandaModel(String comanda, String persona, String cantidad, String producto, String importe,
                               String descripcion, String observaciones, String basedatos, String precio,
                               String usuario, String pedido) {
        this.comanda = comanda;
        this.persona = persona;
        this.cantidad = cantidad;
        this.producto = producto;
        this.importe = importe;
        this.descripcion = descripcion;
        this.observaciones = observaciones;
        this.basedatos = basedatos;
        this.precio = precio;
        this.usuario = usuario;
        this.pedido = pedido;
    }

    public String getComanda() {
        return comanda;
    }

    public String getPersona() {
        return persona;
    }

    public String getCantidad() {
        return cantidad;
    }

    public String getProducto() {
        return producto;
    }

    public String getImporte() {
        return importe;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public String getBasedatos() {
        return basedatos;
    }

    public String getPrecio() {
        return precio;
    }

    public String getUsuario() {
        return usuario;
    }

    public String getPedido() {
        return pedido;
    }
}
