package com.selnebex.adminposempresarial.Tienda;

/**
 * Holds one catalog product as loaded from the service: IDs for product, classification and brand,
 * text fields, stock, price, taxes, cost, two unit fields and an image path. FragmentCatalogo
 * builds these from JSON and filters them by classification ID and by description text.
 */
public class ModeloCatalogo {


    private int ID;

    private int IdClasificacion;
    private int IdMarca;
    private String Descripcion;
    private String Marca;
    private String Codigo;
    private String Proveedor;
    private String idClaveMedida;
    private double Existencia;
    private double Precio;
    private double Iva;
    private double Ieps;
    private double Costo;
    /**
     * The only final field and the only one without a setter, so the image path is fixed at
     * construction.
     */
    private final String RutaImagen;
    private String claveMedidaDescripcion;

    /**
     * Each parameter is stored in the field of its own name, not by position in the field list:
     * the eighth argument goes to claveMedidaDescripcion and the fourteenth to idClaveMedida.
     */
    public ModeloCatalogo(int idd, int idc, int idm, String descripcion, String marca, String codigo, String proveedor, String claveMedidaDescripcion, double existencia, double precio, double iva, double ieps, double costo, String idClaveMedida, String rutaImagen) {
        this.ID = idd;
        this.IdClasificacion = idc;
        this.IdMarca = idm;
        this.Descripcion = descripcion;
        this.Marca = marca;
        this.Codigo = codigo;
        this.Proveedor = proveedor;
        this.claveMedidaDescripcion = claveMedidaDescripcion;
        this.Existencia = existencia;
        this.Precio = precio;
        this.Iva = iva;
        this.Ieps = ieps;
        this.Costo = costo;
        this.idClaveMedida = idClaveMedida;
        this.RutaImagen = rutaImagen;
    }

    public String getIdClaveMedida() {
        return idClaveMedida;
    }

    public void setIdClaveMedida(String idClaveMedida) {
        this.idClaveMedida = idClaveMedida;
    }

    public int getIdClasificacion() {
        return IdClasificacion;
    }

    public void setIdClasificacion(int idClasificacion) {
        IdClasificacion = idClasificacion;
    }

    public int getIdMarca() {
        return IdMarca;
    }

    public void setIdMarca(int idMarca) {
        IdMarca = idMarca;
    }

    public String getMarca() {
        return Marca;
    }

    public void setMarca(String marca) {
        Marca = marca;
    }

    public String getCodigo() {
        return Codigo;
    }

    public void setCodigo(String codigo) {
        Codigo = codigo;
    }

    public String getProveedor() {
        return Proveedor;
    }

    public void setProveedor(String proveedor) {
        Proveedor = proveedor;
    }

    public double getCosto() {
        return Costo;
    }

    public void setCosto(double costo) {
        Costo = costo;
    }

    public String getClaveMedidaDescripcion() {
        return claveMedidaDescripcion;
    }

    public void setClaveMedidaDescripcion(String claveMedidaDescripcion) {
        this.claveMedidaDescripcion = claveMedidaDescripcion;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getDescripcion() {
        return Descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.Descripcion = descripcion;
    }

    public String getRutaImagen() {
        return RutaImagen;
    }

    /**
     * Returns the same field as getIdClaveMedida.
     */
    public String getClaveMedida() {
        return idClaveMedida;
    }

    /**
     * Numeric values are kept as primitives and boxed on read; the Double setter overloads unbox,
     * so a null argument throws a NullPointerException.
     */
    public Double getExistencia() {
        return Existencia;
    }

    /**
     * With both overloads present, a primitive double argument picks this one and a Double picks
     * the next; both store the same primitive.
     */
    public void setExistencia(double existencia) {
        this.Existencia = existencia;
    }
    public void setExistencia(Double existencia) {
        this.Existencia = existencia;
    }

    public Double getPrecio() {
        return Precio;
    }

    public void setPrecio(double precio) {
        this.Precio = precio;
    }
    public void setPrecio(Double precio) {
        this.Precio = precio;
    }

    public Double getIva() {
        return Iva;
    }

    public void setIva(double iva) {
        this.Iva = iva;
    }
    public void setIva(Double iva) {
        this.Iva = iva;
    }

    public Double getIeps() {
        return Ieps;
    }

    public void setIeps(double ieps) {
        this.Ieps = ieps;
    }
    public void setIeps(Double ieps) {
        this.Ieps = ieps;
    }
}
