// Backend stand-in, store area (tienda.sql): the store's catalogue, cart look-ups, sales with their lines, payment
// methods and stock, the cash register (open, close, cut) with its funds, withdrawals and expenses, quotes from the
// cart, and the business data printed on tickets.
package backend;

import static backend.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

final class Tienda {
    /** The business's data for ticket headers; a business that has not filled it in shows its name. */
    static final String EMPRESA = "SELECT COALESCE(e.RFC, '') AS RFC,"
            + " COALESCE(NULLIF(e.RazonSocial, ''), n.NombreNegocio, '') AS RazonSocial, COALESCE(e.Representante, '') AS Representante,"
            + " COALESCE(e.Telefono, '') AS Telefono, COALESCE(e.Domicilio, '') AS Domicilio, COALESCE(e.CodigoPostal, '') AS CodigoPostal,"
            + " COALESCE(e.Deleg_Munic, '') AS Deleg_Munic, COALESCE(e.Beneficiario, '') AS Beneficiario,"
            + " COALESCE(e.RFCBeneficiario, '') AS RFCBeneficiario, COALESCE(e.Banco, '') AS Banco,"
            + " COALESCE(e.SucursalBanco, '') AS SucursalBanco, NULLIF(e.NumeroCuenta, '') AS NumeroCuenta,"
            + " COALESCE(e.Clabe, '') AS Clabe, COALESCE(e.Comprobante, '') AS Comprobante, COALESCE(e.Condiciones, '') AS Condiciones"
            + " FROM negocios n LEFT JOIN aj_empresas e ON e.BaseDatos = n.BaseDatos WHERE n.BaseDatos = ?";

    static final String PUBLICO = "PUBLICO EN GENERAL";

    /** Payment-method ids of the cut: cash, credit card, debit card, transfer, cheques; any other is "not identified". */
    private static final int EFECTIVO = 11, TRANSFERENCIA = 12, CHEQUES = 13, DEBITO = 14, CREDITO = 15;

    static void register() {
        schema("tienda.sql");
        caja();
        carrito();
        ventas();
        ticket();
        cotizaciones();
        movimientosCaja();
        catalogos();
    }

    // ---- cash register ----

    private static void caja() {
        // Estado 1 = the user has no open register
        Endpoint consulta = p -> row("estado", "1", "Producto", List.of(row("Estado", corteAbierto(p.get("usuario")) == null ? 1 : 0)));
        on("Consultar_Corte.php", consulta);
        on("Consultar_CorteVoley.php", consulta);
        on("Abrir_Caja.php", p -> {
            int estado = 0;
            if (corteAbierto(p.get("usuario")) == null) {
                insert("INSERT INTO cortes (basedatos, Usuario, Caja, Fondo, Inicio) VALUES (?, ?, ?, ?, ?)",
                        p.get("basedatos"), p.get("usuario"), p.getOrDefault("caja", "0"), num(p.get("fondo")), ahora());
                estado = 1;
            }
            return row("estado", String.valueOf(estado), "Producto", List.of(row("Estado", estado)));
        });
        on("Cerrar_Caja.php", p -> {
            Integer corte = corteAbierto(p.get("usuario"));
            if (corte != null) {
                update("UPDATE cortes SET Cierre = ?, Declarado = ? WHERE ID = ?", ahora(), num(p.get("fondo")), corte);
            }
            return row("estado", "1", "Producto", List.of(row("Mensaje", corte == null ? "No hay caja abierta" : "OK")));
        });
        // the cut of the user's latest register: opening fund, funds added, withdrawals (expenses paid from the till
        // included) and the money taken by payment method
        on("ReporteVentas_ResumenPOST.php", p -> {
            List<Map<String, Object>> c = rows("SELECT * FROM cortes WHERE Usuario = ? ORDER BY ID DESC LIMIT 1", p.get("Usuario"));
            if (c.isEmpty()) return list("Reporte", List.of());
            Map<String, Object> corte = c.get(0);
            Object id = corte.get("ID");
            String metodo = "SELECT COALESCE(SUM(m.Importe), 0) FROM ventas_metodos m JOIN ventas v ON v.ID = m.Venta"
                    + " WHERE v.Corte = ? AND v.Liquidada <> 3 AND ";
            String otros = one(metodo + "m.MetodoPago NOT IN (11, 12, 13, 14, 15)", id);
            String retiros = one("SELECT (SELECT COALESCE(SUM(Importe), 0) FROM retiros WHERE Corte = ?)"
                    + " + (SELECT COALESCE(SUM(Importe), 0) FROM gastos WHERE Corte = ?)", id, id);
            return list("Reporte", List.of(row(
                    "Inicio", date((Timestamp) corte.get("Inicio")),
                    "Cerro", corte.get("Cierre") == null ? null : date((Timestamp) corte.get("Cierre")),
                    "Fondo", corte.get("Fondo").toString(),
                    "Retiros", retiros,
                    "Efectivo", one(metodo + "m.MetodoPago = ?", id, EFECTIVO),
                    "Tarjetas", one(metodo + "m.MetodoPago = ?", id, CREDITO),
                    "Fondos_Agregados", one("SELECT COALESCE(SUM(Importe), 0) FROM fondos WHERE Corte = ?", id),
                    "Transferencia", one(metodo + "m.MetodoPago = ?", id, TRANSFERENCIA),
                    "Cheques", one(metodo + "m.MetodoPago = ?", id, CHEQUES),
                    "Tarjeta_Debito", one(metodo + "m.MetodoPago = ?", id, DEBITO),
                    "No_Identificaco", otros)));
        });
    }

    /** The user's open register session, or null. */
    static Integer corteAbierto(String usuario) throws Exception {
        String id = one("SELECT MAX(ID) FROM cortes WHERE Usuario = ? AND Cierre IS NULL", usuario);
        return id == null ? null : Integer.valueOf(id);
    }

    // ---- the cart's look-ups ----

    private static void carrito() {
        // a code typed or read at the till: the business's product with that code (or, for a product just made
        // without a code, with that description); estado 4 = none, the cart then offers to create it
        on("Productos_codigo4.php", p -> {
            String codigo = p.getOrDefault("codigo", "").trim(), descripcion = p.getOrDefault("descripcion", "").trim();
            List<Map<String, Object>> producto = List.of();
            String sql = "SELECT p.ID, p.Descripcion, p.Precio1 AS Precio,"
                    + " (SELECT COALESCE(SUM(e.Cantidad), 0) FROM existencias e WHERE e.Producto = p.ID) AS Existencia,"
                    + " p.IVA, p.IEPS, COALESCE(u.Descripcion, p.ClaveUnidad) AS DescripcionUnidad"
                    + " FROM productos p LEFT JOIN sat_unidades u ON u.Clave = p.ClaveUnidad WHERE p.basedatos = ? AND p.Activo = 1 AND ";
            if (!codigo.isEmpty()) {
                producto = text(sql + "p.Codigo = ? ORDER BY p.ID DESC LIMIT 1", p.get("basedatos"), codigo);
            } else if (!descripcion.isEmpty()) {
                producto = text(sql + "p.Descripcion = ? ORDER BY p.ID DESC LIMIT 1", p.get("basedatos"), descripcion);
            }
            return producto.isEmpty() ? row("estado", 4) : row("estado", 1, "Producto", producto);
        });
        on("buscar_varios_precios2.php", p -> list("Precios", text(
                "SELECT Precio1, Precio2, Precio3, Precio4 FROM productos WHERE ID = ?", entero(p.get("id")))));
        on("buscar_varios_precios.php", p -> list("Precios", text(
                "SELECT Precio1, Precio2, Precio3, Precio4 FROM productos WHERE ID = ?", entero(p.get("id")))));
    }

    // ---- sales ----

    private static void ventas() {
        // the store's client list; the business's general public comes first (made with its first list), as the
        // payment screen takes the first client for a cash sale
        String clientes = "SELECT ID, Alias FROM clientes WHERE basedatos = ? AND Activo = '1' AND Proveedor = 0 ORDER BY CASE WHEN Alias = '"
                + PUBLICO + "' THEN 0 ELSE 1 END, ID";
        on("clientes_cotizaciones.php", p -> list("Clientes", text(clientes, publicoEnGeneral(p.get("basedatos")))));
        // the agenda's forms also read an "estado"
        on("clientes_cotizaciones2.php", p -> row("estado", 1, "Clientes", text(clientes, publicoEnGeneral(p.get("basedatos")))));
        on("clientes_autocomplete2.php", p -> list("Clientes", text(
                "SELECT ID, Alias FROM clientes WHERE basedatos = ? AND Activo = '1' AND Proveedor = 0 AND (LOWER(Alias) LIKE ? OR LOWER(Nombre) LIKE ?) ORDER BY Alias",
                p.get("basedatos"), like(p.get("cadena")), like(p.get("cadena")))));

        // a credit sale goes ahead when what the client owes plus this purchase stays within the client's limit
        Endpoint credito = p -> list("Credito", List.of(row("Mensaje", credito(entero(p.get("empresa")), num(p.get("compra"))))));
        on("verificarCredito2.php", credito);
        on("verificarCredito.php", credito);

        // the cart's stock check: estado 1 when every inventoried product has enough stock
        on("ConsultarExistencia2.php", p -> {
            int faltan = 0;
            for (JsonElement e : JsonParser.parseString(p.getOrDefault("pedidos", "[]")).getAsJsonArray()) {
                JsonObject linea = e.getAsJsonObject();
                if (!alcanza(linea.get("ID").getAsInt(), linea.get("Cantidadd").getAsDouble())) faltan++;
            }
            return row("estado", faltan == 0 ? 1 : 0, "contNoExistencia", faltan);
        });
        on("ConsultarExistencia.php", p -> list("Existencia", List.of(row("Existencia", existencia(entero(p.get("Producto")))))));

        on("Insertar_Ventas_Tienda_Ultimate2.php", p -> {
            long cuenta = venta(p, "11", num(p.get("Importe")), num(p.get("Efectivo")), num(p.get("IVA")), num(p.get("Subtotal")));
            JsonArray importes = JsonParser.parseString(p.getOrDefault("Importemetodospago", "[]")).getAsJsonArray();
            JsonArray ids = JsonParser.parseString(p.getOrDefault("IDmetodospago", "[]")).getAsJsonArray();
            for (int i = 0; i < ids.size() && i < importes.size(); i++) {
                double importe = importes.get(i).isJsonNull() ? 0 : num(importes.get(i).getAsString());
                if (importe > 0) metodo(cuenta, entero(ids.get(i).getAsString()), importe);
            }
            lineas(cuenta, p.get("carrito"));
            return row("insertar", String.valueOf(cuenta));
        });
        // a credit sale: nothing paid yet, the whole amount owed by the client
        on("Insertar_Ventas_Tienda_Ultimate_Credito3.php", p -> {
            double importe = num(p.get("Importe")), iva = importe / 1.16 * 0.16;
            long cuenta = venta(p, "10", importe, 0, iva, importe - iva - num(p.get("IEPS")));
            lineas(cuenta, p.get("carrito"));
            return row("insertar", String.valueOf(cuenta));
        });

        // the second store: the sale header, then its payment methods and its lines one request at a time
        on("Insertar_Ventas.php", p -> row("insertar", List.of(row("ID", String.valueOf(
                venta(p, "11", num(p.get("Importe")), num(p.get("Efectivo")), num(p.get("IVA")), num(p.get("Subtotal"))))))));
        on("Ventas_Credito.php", p -> {
            p.putIfAbsent("basedatos", p.get("Basedatos"));
            double importe = num(p.get("Importe")), iva = importe / 1.16 * 0.16;
            return row("insertar", List.of(row("ID", String.valueOf(venta(p, "10", importe, 0, iva, importe - iva)))));
        });
        on("Ventas_Cuentas_MetodosPago.php", p -> {
            if (num(p.get("Importe")) > 0) metodo(entero(p.get("Cuenta")), entero(p.get("MetodoPago")), num(p.get("Importe")));
            return list("MetodosPago", List.of(row("Mensaje", "OK")));
        });
        on("Insertar_VentasDetalles.php", p -> {
            int cuenta = entero(p.get("Cuenta")), producto = entero(p.get("Producto"));
            double cantidad = num(p.get("Cantidad"));
            if (!alcanza(producto, cantidad)) {
                return list("insertar", List.of(row("Mensaje", "No hay existencias de " + p.get("Descripcion"))));
            }
            linea(cuenta, producto, p.get("Descripcion"), cantidad, num(p.get("Precio")), num(p.get("Importe")), 0);
            return list("insertar", List.of(row("Mensaje", "OK")));
        });

        // the ticket of a sale: the business, the sale with its client, the lines
        on("ObtenerTicketVentaUltimate.php", p -> {
            Map<String, Object> t = row(
                    "Empresa", text("SELECT RFC, RazonSocial, Representante, Telefono, Domicilio FROM (" + EMPRESA + ")", p.get("basedatos")),
                    "Cuenta", text("SELECT v.Importe, CASE WHEN v.Forma_Pago = '10' THEN 'Credito' ELSE 'Contado' END AS Descripcion,"
                            + " v.Descuento, v.IVA, v.IEPS, v.Subtotal, v.Usuario, v.Observaciones, v.Cliente,"
                            + " COALESCE(c.Alias, '" + PUBLICO + "') AS Alias, v.Efectivo AS Pagado"
                            + " FROM ventas v LEFT JOIN clientes c ON c.ID = v.Cliente WHERE v.ID = ?", entero(p.get("Folio"))),
                    "Detalles", text("SELECT Cantidad, Descripcion, Importe FROM ventas_detalles WHERE Venta = ? ORDER BY Renglon",
                            entero(p.get("Folio"))));
            return t;
        });
    }

    // the ticket of a sale as the ticket screens read it: its lines (quantities without trailing zeros), then its totals;
    // amounts with two decimals, as printed
    private static void ticket() {
        on("Ventas_ticket.php", p -> {
            List<Map<String, Object>> r = rows("SELECT Cantidad, Descripcion, Importe FROM ventas_detalles WHERE Venta = ? ORDER BY Renglon",
                    entero(p.get("Folio")));
            // a cancelled sale's lines are those kept in vta_cancelados (ventas.sql)
            if (r.isEmpty()) r = rows("SELECT Cantidad, Descripcion, Importe FROM vta_cancelados WHERE Venta = ? ORDER BY ID", entero(p.get("Folio")));
            for (Map<String, Object> d : r) {
                d.put("Cantidad", ((java.math.BigDecimal) d.get("Cantidad")).stripTrailingZeros().toPlainString());
                d.put("Importe", ((java.math.BigDecimal) d.get("Importe")).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
            }
            return list("Cuenta", r);
        });
        on("Ventas_ticket_prueba.php", p -> list("Importe", text("SELECT CAST(Importe AS DECIMAL(18, 2)) AS Importe, CASE Forma_Pago"
                + " WHEN '10' THEN 'Credito' ELSE 'Contado' END AS Descripcion, CAST(Descuento AS DECIMAL(18, 2)) AS Descuento,"
                + " CAST(IVA AS DECIMAL(18, 2)) AS IVA, CAST(IEPS AS DECIMAL(18, 2)) AS IEPS, CAST(Subtotal AS DECIMAL(18, 2)) AS Subtotal,"
                + " Usuario, CAST(Efectivo AS DECIMAL(18, 2)) AS Pagado, Observaciones"
                + " FROM ventas WHERE ID = ?", entero(p.get("Folio")))));
    }

    /** Stores a sale's header in the user's open register and gives its folio. */
    private static long venta(Map<String, String> p, String formaPago, double importe, double efectivo, double iva, double subtotal) throws Exception {
        boolean credito = "10".equals(formaPago);
        return insert("INSERT INTO ventas (basedatos, Corte, Usuario, Cliente, Fecha, Importe, Efectivo, IVA, IEPS, Subtotal, Descuento,"
                        + " Forma_Pago, Liquidada, Saldo, Caja, Almacen, Observaciones, Device, Version)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                p.get("basedatos"), corteAbierto(p.get("Usuario")), p.get("Usuario"), entero(p.getOrDefault("Cliente", "0")), ahora(),
                importe, efectivo, iva, num(p.get("IEPS")), subtotal, num(p.get("Descuento")), formaPago, credito ? 0 : 1,
                credito ? importe : 0, p.getOrDefault("Caja", "0"), entero(p.getOrDefault("Almacen", "0")),
                p.getOrDefault("Observaciones", ""), p.get("device"), p.get("version"));
    }

    /** The cart's lines (ModeloCarrito as JSON) as the sale's lines; each takes its quantity from the stock. */
    private static void lineas(long cuenta, String carrito) throws Exception {
        for (JsonElement e : JsonParser.parseString(carrito == null ? "[]" : carrito).getAsJsonArray()) {
            JsonObject l = e.getAsJsonObject();
            linea(cuenta, l.get("ID").getAsInt(), l.get("Titlee").getAsString(), l.get("Cantidadd").getAsDouble(),
                    l.get("Precioo").getAsDouble(), l.get("Totall").getAsDouble(), l.has("Descuento") ? l.get("Descuento").getAsDouble() : 0);
        }
    }

    private static void linea(long cuenta, int producto, String descripcion, double cantidad, double precio, double importe, double descuento) throws Exception {
        int renglon = entero(one("SELECT COUNT(*) + 1 FROM ventas_detalles WHERE Venta = ?", cuenta));
        update("INSERT INTO ventas_detalles (Venta, Renglon, Producto, Descripcion, Cantidad, Precio, Importe, Descuento, IVA, IEPS)"
                        + " SELECT ?, ?, ?, ?, ?, ?, ?, ?, COALESCE(MAX(IVA), 0.16), COALESCE(MAX(IEPS), 0) FROM productos WHERE ID = ?",
                cuenta, renglon, producto, descripcion, cantidad, precio, importe, descuento, producto);
        if ("1".equals(one("SELECT Inventariar FROM productos WHERE ID = ?", producto))) {
            String bd = one("SELECT basedatos FROM productos WHERE ID = ?", producto);
            int almacen = Inventario.almacen(bd, entero(one("SELECT Almacen FROM ventas WHERE ID = ?", cuenta)));
            Inventario.sumar(producto, almacen, java.math.BigDecimal.valueOf(-cantidad));
        }
    }

    private static void metodo(long cuenta, int metodo, double importe) throws Exception {
        update("INSERT INTO ventas_metodos (Venta, MetodoPago, Importe) VALUES (?, ?, ?)", cuenta, metodo, importe);
    }

    static double existencia(int producto) throws Exception {
        return num(one("SELECT COALESCE(SUM(Cantidad), 0) FROM existencias WHERE Producto = ?", producto));
    }

    /** Whether the product has the quantity in stock (a product that is not inventoried always has). */
    private static boolean alcanza(int producto, double cantidad) throws Exception {
        return !"1".equals(one("SELECT Inventariar FROM productos WHERE ID = ?", producto)) || existencia(producto) >= cantidad;
    }

    private static String credito(int cliente, double compra) throws Exception {
        List<Map<String, Object>> c = rows("SELECT Alias, Credito FROM clientes WHERE ID = ?", cliente);
        if (c.isEmpty()) return "El cliente no existe";
        double limite = num(c.get(0).get("Credito").toString());
        if (limite <= 0) return "El cliente " + c.get(0).get("Alias") + " no tiene credito";
        double debe = num(one("SELECT COALESCE(SUM(Saldo), 0) FROM ventas WHERE Cliente = ? AND Liquidada = 0", cliente));
        if (debe + compra > limite) {
            return String.format("Credito insuficiente: disponible %.2f", Math.max(0, limite - debe));
        }
        return "OK";
    }

    /** The business's id, once it has its general-public client. */
    private static String publicoEnGeneral(String bd) throws Exception {
        if (one("SELECT BaseDatos FROM negocios WHERE BaseDatos = ?", bd) != null
                && one("SELECT ID FROM clientes WHERE basedatos = ? AND Alias = ?", bd, PUBLICO) == null) {
            update("INSERT INTO clientes (basedatos, Alias, Nombre) VALUES (?, ?, ?)", bd, PUBLICO, PUBLICO);
        }
        return bd;
    }

    // ---- quotes ----

    private static void cotizaciones() {
        // the cart saved as a quote: a new one (cotizacion "0") or the lines of the one loaded replaced
        on("crearCotizacion3.php", p -> {
            String bd = p.get("basedatos");
            int id = entero(p.getOrDefault("cotizacion", "0"));
            Object[] datos = {entero(p.get("cliente")), p.getOrDefault("asunto", ""), num(p.get("importe")), p.get("usuario"), ahora()};
            boolean existe = id != 0 && one("SELECT ID FROM cot_cotizaciones WHERE ID = ?", id) != null;
            if (existe) {
                update("UPDATE cot_cotizaciones SET Cliente = ?, Asunto = ?, Importe = ?, Usuario = ?, Fecha = ?, Estado = 1 WHERE ID = ?",
                        datos[0], datos[1], datos[2], datos[3], datos[4], id);
                update("DELETE FROM cot_detalles WHERE Cotizacion = ?", id);
            } else {
                int orden = entero(one("SELECT COALESCE(MAX(Orden), 0) + 1 FROM cot_cotizaciones WHERE BaseDatos = ?", bd));
                id = (int) insert("INSERT INTO cot_cotizaciones (BaseDatos, Orden, Cliente, Asunto, Importe, Usuario, Fecha) VALUES (?, ?, ?, ?, ?, ?, ?)",
                        bd, orden, datos[0], datos[1], datos[2], datos[3], datos[4]);
            }
            for (JsonElement e : JsonParser.parseString(p.getOrDefault("Carrito", "[]")).getAsJsonArray()) {
                JsonObject l = e.getAsJsonObject();
                update("INSERT INTO cot_detalles (Cotizacion, BaseDatos, Producto, Descripcion, Cantidad, Importe, IVA, IEPS, Descuento,"
                                + " ValorDescuento, tipoDescuento, ClaveUnidad, DescripcionUnidad) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        id, bd, l.get("ID").getAsInt(), texto(l, "Titlee"), l.get("Cantidadd").getAsDouble(), l.get("Precioo").getAsDouble(),
                        l.get("Iva").getAsDouble(), l.get("Ieps").getAsDouble(), l.get("Descuento").getAsDouble(), texto(l, "valorETDescuento"),
                        l.has("descuentocantidad") && l.get("descuentocantidad").getAsBoolean() ? 1 : 0, texto(l, "claveMedida"),
                        texto(l, "claveMedidaDescripcion"));
            }
            return row("NoCotizacion", id, "Orden", entero(one("SELECT Orden FROM cot_cotizaciones WHERE ID = ?", id)), "Estado", existe ? 1 : 0);
        });
        String cotizacion = "SELECT q.ID, q.Fecha, COALESCE(c.Alias, '" + PUBLICO + "') AS Alias, q.Asunto, q.Importe, q.Cliente, q.Orden"
                + " FROM cot_cotizaciones q LEFT JOIN clientes c ON c.ID = q.Cliente WHERE ";
        on("select_cotizaciones2.php", p -> list("Cotizacion", text(cotizacion + "q.BaseDatos = ? AND q.Estado = 1 ORDER BY q.ID DESC", p.get("basedatos"))));
        on("select_cotizacion.php", p -> list("Cotizacion", text(cotizacion + "q.ID = ?", entero(p.get("folio")))));
        on("select_CotizacionDetalles2.php", p -> list("Cotizacion", text(
                "SELECT d.Descripcion, d.Importe, d.Cantidad, d.Producto, d.IVA, d.IEPS,"
                        + " (SELECT COALESCE(SUM(e.Cantidad), 0) FROM existencias e WHERE e.Producto = d.Producto) AS Existencia,"
                        + " d.ClaveUnidad, d.DescripcionUnidad, d.Descuento, d.ValorDescuento, d.tipoDescuento"
                        + " FROM cot_detalles d WHERE d.Cotizacion = ? ORDER BY d.ID", entero(p.get("cotizacion")))));
        // closes (estado 0, also when the quote was sold) or reopens a quote; id "0" is no quote
        on("ActualizarCotizacionesPOST.php", p -> {
            int n = update("UPDATE cot_cotizaciones SET Estado = ? WHERE ID = ?", entero(p.getOrDefault("estado", "0")), entero(p.get("id")));
            return list("Cotizacion", List.of(row("Mensaje", n == 0 ? "No existe la cotizacion" : "OK")));
        });
        on("datos_empresas.php", p -> list("Empresa", text(
                "SELECT RFC, RazonSocial, Representante, Telefono, Domicilio FROM (" + EMPRESA + ")", p.get("basedatos"))));
    }

    // ---- funds, withdrawals and expenses of the open register ----

    private static void movimientosCaja() {
        on("agregar_Fondos.php", p -> list("Caja", List.of(row("Mensaje",
                movimiento("fondos", p.get("usuario"), p.get("basedatos"), null, p.get("fondo"), p.get("descripcion"), "Fondo agregado")))));
        on("obtenerRetiros.php", p -> list("retiros", text(
                "SELECT Retiro, Descripcion FROM tipos_retiro WHERE basedatos = ? ORDER BY Retiro", p.get("basedatos"))));
        on("Retiros.php", p -> list("retiros", List.of(row("Mensaje", movimiento("retiros", p.get("usuario"), p.get("basedatos"),
                entero(p.get("tiporetiro")), p.get("importe"), p.get("descripcion"), "Retiro registrado")))));
        on("obtener_tiposGastos.php", p -> list("gastos", text(
                "SELECT Gasto, Descripcion FROM tipos_gasto WHERE basedatos = ? ORDER BY Gasto", p.get("basedatos"))));
        on("Gastos.php", p -> list("gastos", List.of(row("Mensaje", movimiento("gastos", p.get("usuario"), p.get("basedatos"),
                entero(p.get("tipogasto")), p.get("importe"), p.get("descripcion"), "Gasto registrado")))));
    }

    /** Stores a fund, withdrawal or expense in the user's open register; the message says how it went. */
    private static String movimiento(String tabla, String usuario, String bd, Integer tipo, String importe, String descripcion, String hecho) throws Exception {
        Integer corte = corteAbierto(usuario);
        if (corte == null) return "No hay caja abierta";
        if (num(importe) <= 0) return "El importe debe ser mayor a 0";
        String columnaTipo = tabla.equals("retiros") ? "TipoRetiro, " : tabla.equals("gastos") ? "TipoGasto, " : "";
        List<Object> args = new ArrayList<>(List.of(corte, bd, usuario));
        if (!columnaTipo.isEmpty()) args.add(tipo);
        args.addAll(List.of(num(importe), descripcion == null ? "" : descripcion, ahora()));
        update("INSERT INTO " + tabla + " (Corte, basedatos, Usuario, " + columnaTipo + "Importe, Descripcion, Fecha) VALUES ("
                + "?, ".repeat(args.size() - 1) + "?)", args.toArray());
        return hecho;
    }

    // ---- catalogues the store lists ----

    private static void catalogos() {
        on("select_marcas_post.php", p -> list("insertar", text(
                "SELECT ID, Descripcion FROM marcas WHERE basedatos = ? AND Modo = ? ORDER BY Descripcion",
                p.get("basedatos"), entero(p.getOrDefault("Modo", "1")))));
        on("select_clasificaciones_post.php", p -> list("Clasificaciones", text(
                "SELECT ID, Descripcion FROM clasificaciones WHERE basedatos = ? AND Modo = 1 ORDER BY Descripcion", p.get("basedatos"))));
        on("Obtener_OMP.php", p -> list("OMP", List.of(row("OMP", entero(one("SELECT OMP FROM negocios WHERE BaseDatos = ?", p.get("basedatos")))))));
    }

    // ---- helpers ----

    static Timestamp ahora() {
        return new Timestamp(System.currentTimeMillis());
    }

    /** An amount as the app sends it ("1,234.50", "$ 80", "", null); 0 when it is none. */
    static double num(String s) {
        if (s == null) return 0;
        String limpio = s.replaceAll("[$,\\s]", "");
        try {
            return limpio.isEmpty() ? 0 : Double.parseDouble(limpio);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int entero(String s) {
        return (int) Math.round(num(s));
    }

    private static String texto(JsonObject o, String clave) {
        return o.has(clave) && !o.get(clave).isJsonNull() ? o.get(clave).getAsString() : "";
    }

    private static String like(String cadena) {
        return "%" + (cadena == null ? "" : cadena.trim().toLowerCase()) + "%";
    }

    private Tienda() {
    }
}
