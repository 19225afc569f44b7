// Backend stand-in, after-sale area (ventas.sql): what happens to a sale of tienda.sql once made - the ticket list,
// invoicing (with the invoicing service on facturacion.example), cancellations, returns, payments on credit (abonos),
// account statements, the expense and withdrawal types - and the second store's (Tienda_2) own look-ups: its
// catalogue, quotation lines, clients and seller. Its sales, register, funds and withdrawals are Tienda.java's.
package backend;

import static backend.Backend.*;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class Ventas {
    /** What has been returned of a sale line d (ventas_detalles) so far. */
    private static final String DEVUELTO = "(SELECT COALESCE(SUM(x.Cantidad), 0) FROM vta_devoluciones x"
            + " WHERE x.Venta = d.Venta AND x.Renglon = d.Renglon)";

    static void register() {
        schema("ventas.sql");
        tienda();
        tickets();
        facturacion();
        cancelaciones();
        devoluciones();
        abonos();
        tipos();
    }

    // ---- the second store's catalogue, quotation lines, clients and seller ----

    private static void tienda() {
        // the store's catalogue: the active products of the business asked for, of every business when none is sent
        on("Select_Productos_tienda2.php", p -> productos(p.get("basedatos"), null));
        on("Busquedas_Productos_tienda2.php", p -> productos(p.get("basedatos"), p.getOrDefault("Descripcion", "")));

        // the lines of a quotation, to load into the cart (taxes those of the product)
        on("select_CotizacionDetalles.php", p -> {
            List<Map<String, Object>> r = rows("SELECT d.Cantidad, d.Producto, d.Importe, d.Descripcion,"
                    + " COALESCE(x.IEPS, d.IEPS) AS IEPS, COALESCE(x.IVA, d.IVA) AS IVA FROM cot_detalles d"
                    + " LEFT JOIN productos x ON x.ID = d.Producto WHERE d.Cotizacion = ? ORDER BY d.ID", entero(p.get("cotizacion")));
            for (Map<String, Object> d : r) d.put("Importe", ((BigDecimal) d.get("Importe")).toPlainString());
            return list("Cotizacion", r);
        });

        String clientes = "SELECT ID, Alias FROM clientes WHERE basedatos = ? AND Activo = '1' AND Proveedor = 0";
        on("clientes_autocomplete.php", p -> list("Clientes", text(clientes + " AND (LOWER(Alias) LIKE ? OR LOWER(Nombre) LIKE ?)"
                + " ORDER BY Alias", p.get("basedatos"), like(p.get("cadena")), like(p.get("cadena")))));
        on("clientes_cotizaciones_post.php", p -> list("Clientes", text(clientes + " ORDER BY Alias", p.get("basedatos"))));

        // a seller (a business owner's account, by its id): its name and its business
        on("SelectVendedor.php", p -> list("select", text("SELECT COALESCE(n.NombreNegocio, u.NombreUsuario) AS Alias,"
                + " u.BaseDatos FROM usuarios u LEFT JOIN negocios n ON n.BaseDatos = u.BaseDatos"
                + " WHERE u.ID = ? AND u.Cuenta = 'Principal'", entero(p.get("id")))));
    }

    private static Map<String, Object> productos(String basedatos, String descripcion) throws SQLException {
        String sql = "SELECT ID, Descripcion, Precio1 AS Precio, IVA, IEPS FROM productos WHERE Activo = 1";
        List<Object> args = new ArrayList<>();
        if (!vacio(basedatos)) {
            sql += " AND basedatos = ?";
            args.add(basedatos);
        }
        if (descripcion != null) {
            sql += " AND LOWER(Descripcion) LIKE ?";
            args.add(like(descripcion));
        }
        List<Map<String, Object>> r = rows(sql + " ORDER BY ID", args.toArray());
        // the store screens read ID as an integer, prices and tax rates as numbers
        for (Map<String, Object> x : r) x.replaceAll((k, v) -> v instanceof BigDecimal ? ((BigDecimal) v).doubleValue() : v);
        return row("estado", 1, "Producto", r);
    }

    // ---- tickets: the business logo, lists of sales ----

    private static void tickets() {
        // the ticket logo the business uploaded (logo-<basedatos>.png); no business sent: the last one uploaded
        on("imagen_empresa.php", p -> {
            List<Map<String, Object>> logo = vacio(p.get("basedatos"))
                    ? rows("SELECT datos FROM archivos WHERE ruta LIKE '/imgNegocios/logo-%' ORDER BY ruta DESC")
                    : rows("SELECT datos FROM archivos WHERE ruta = ?", "/imgNegocios/logo-" + p.get("basedatos") + ".png");
            String imagen = logo.isEmpty() ? "" : Base64.getEncoder().encodeToString((byte[]) logo.get(0).get("datos"));
            return List.of(row("Imagen", imagen));
        });

        on("select_cuentas3.php", p -> list("Folio", ventas(p.get("basedatos"), p.get("cliente"), null, null, null)));
        on("select_cuentas_fechas3.php", p -> list("Folio", ventas(p.get("basedatos"), p.get("cliente"),
                fecha(p.get("inicial")), fecha(p.get("final")), null)));
        on("Buscar_Ticket_Imprimir2.php", p -> list("Folio", ventas(p.get("BaseDatos"), "-1", null, null, entero(p.get("Cuenta")))));
    }

    /**
     * Sales that are not cancelled, newest first, as the ticket list reads them: client alias, invoice mark, payment form,
     * user, date and the payment methods (a lone {"Mensaje":"Error"} when none were recorded).
     */
    private static List<Map<String, Object>> ventas(String basedatos, String cliente, Timestamp desde, Timestamp hasta,
                                                    Integer folio) throws SQLException {
        String sql = "SELECT v.ID AS Cuenta, COALESCE(c.Alias, '" + Tienda.PUBLICO + "') AS Alias, v.Factura, v.Factura_Folio,"
                + " v.Forma_Pago, v.Usuario, v.Observaciones, v.Fecha FROM ventas v LEFT JOIN clientes c ON c.ID = v.Cliente"
                + " WHERE v.basedatos = ? AND v.Liquidada <> 3";
        List<Object> args = new ArrayList<>(List.of(basedatos == null ? "" : basedatos));
        if (cliente != null && !cliente.equals("-1")) {
            sql += " AND v.Cliente = ?";
            args.add(entero(cliente));
        }
        if (desde != null && hasta != null) {
            sql += " AND v.Fecha BETWEEN ? AND ?";
            args.add(desde);
            args.add(hasta);
        }
        if (folio != null) {
            sql += " AND v.ID = ?";
            args.add(folio);
        }
        List<Map<String, Object>> r = text(sql + " ORDER BY v.ID DESC", args.toArray());
        for (Map<String, Object> v : r) {
            List<Map<String, Object>> m = text("SELECT 'OK' AS Mensaje, MetodoPago AS Metodo_Pago, Importe FROM ventas_metodos"
                    + " WHERE Venta = ? ORDER BY ID", entero((String) v.get("Cuenta")));
            v.put("Metodos", m.isEmpty() ? List.of(row("Mensaje", "Error")) : m);
        }
        return r;
    }

    // ---- invoicing: the issuer's data, the sale's lines with their SAT keys; the invoicing service ----

    private static void facturacion() {
        on("seleccionar_empresa_id_post.php", p -> list("Empresas", text("SELECT RazonSocial, Representante, CodigoPostal,"
                + " Telefono, Domicilio, Representante_RFC, RFC, Serie, Folio_inicial,"
                + " COALESCE(NULLIF(RegimenFiscal, ''), Regimen_Fiscal) AS RegimenFiscal, Clave_Fiel, Timbres"
                + " FROM aj_empresas WHERE BaseDatos = ?", p.get("basedatos"))));
        on("ObtenerProductosVenta.php", p -> list("Productos", text("SELECT d.Producto, d.Descripcion, d.Cantidad - " + DEVUELTO
                + " AS Cantidad, d.Precio, COALESCE(x.IVA, d.IVA) AS IVA, COALESCE(x.ClaveProdServ, '') AS ClaveProdServ,"
                + " COALESCE(x.ClaveUnidad, '') AS ClaveUnidad, COALESCE(u.Descripcion, '') AS UnidadMedida,"
                + " COALESCE(x.ObjetoImp, '02') AS ObjetoImp, COALESCE(x.TipoFactor, 'Tasa') AS TipoFactor"
                + " FROM ventas_detalles d LEFT JOIN productos x ON x.ID = d.Producto LEFT JOIN sat_unidades u"
                + " ON u.Clave = x.ClaveUnidad WHERE d.Venta = ? AND d.Cantidad > " + DEVUELTO + " ORDER BY d.Renglon",
                entero(p.get("ticket")))));

        // the invoicing service (facturacion.example): checks the CFDI and the issuer's CSD and stamps, stamps it with a
        // new UUID, spends a stamp, moves the issuer's folio on, marks the ticket invoiced and leaves its PDF and XML
        // where Imprimir_ticket fetches them
        on("GenerarFactura.php", p -> {
            String bd = p.get("BaseDatos");
            JsonObject f = JsonParser.parseString(p.getOrDefault("Factura", "{}")).getAsJsonObject();
            List<Map<String, Object>> e = rows("SELECT ID, Timbres FROM aj_empresas WHERE BaseDatos = ?", bd);
            Integer venta = entero(s(f, "Ticket"));
            List<Map<String, Object>> errores = new ArrayList<>();
            if (e.isEmpty()) errores.add(row("Codigo", "CFDI40101", "Descripcion", "El emisor no tiene datos fiscales"));
            else if (((Number) e.get(0).get("Timbres")).intValue() <= 0) {
                errores.add(row("Codigo", "301", "Descripcion", "No tiene timbres disponibles"));
            }
            if (!"2".equals(one("SELECT COUNT(*) FROM aj_csd WHERE BaseDatos = ? AND Tipo IN ('cer', 'key')", bd))) {
                errores.add(row("Codigo", "302", "Descripcion", "El emisor no ha subido su certificado y su llave (CSD)"));
            }
            if (one("SELECT ID FROM ventas WHERE ID = ? AND basedatos = ? AND Liquidada <> 3", venta, bd) == null) {
                errores.add(row("Codigo", "CFDI40102", "Descripcion", "No existe el ticket " + venta));
            } else if ("1".equals(one("SELECT Factura FROM ventas WHERE ID = ?", venta))) {
                errores.add(row("Codigo", "307", "Descripcion", "El ticket ya fue facturado"));
            }
            JsonArray conceptos = f.has("Conceptos") ? f.getAsJsonArray("Conceptos") : new JsonArray();
            double subtotal = 0, traslados = 0;
            for (JsonElement c : conceptos) {
                JsonObject o = c.getAsJsonObject();
                subtotal += Tienda.num(s(o, "Importe"));
                if (o.has("Impuestos")) {
                    for (JsonElement t : o.getAsJsonObject("Impuestos").getAsJsonArray("Traslados")) {
                        traslados += Tienda.num(s(t.getAsJsonObject(), "Importe"));
                    }
                }
            }
            if (conceptos.size() == 0) errores.add(row("Codigo", "CFDI40108", "Descripcion", "La factura no tiene conceptos"));
            if (Math.abs(subtotal - Tienda.num(s(f, "SubTotal"))) > 0.01
                    || Math.abs(subtotal + traslados - Tienda.num(s(f, "Total"))) > 0.01) {
                errores.add(row("Codigo", "CFDI40119", "Descripcion", "Los importes no coinciden con los conceptos"));
            }
            if (!errores.isEmpty()) return row("estado", 0, "Mensaje", "La factura no se timbro", "Errores", errores);

            JsonObject receptor = f.getAsJsonObject("Receptor");
            String serie = s(f, "Serie"), uuid = UUID.randomUUID().toString().toUpperCase(Locale.ROOT);
            int folio = Tienda.entero(s(f, "Folio"));
            long id = insert("INSERT INTO vta_facturas (basedatos, Venta, Serie, Folio, UUID, RFCReceptor, NombreReceptor, Total, Usuario)"
                            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", bd, venta, serie, folio, uuid, s(receptor, "Rfc"),
                    s(receptor, "Nombre"), subtotal + traslados, s(f, "Usuario"));
            update("UPDATE ventas SET Factura = '1', Factura_Folio = ? WHERE ID = ?", String.valueOf(id), venta);
            update("UPDATE aj_empresas SET Timbres = Timbres - 1, Folio_inicial = ? WHERE ID = ?", String.valueOf(folio + 1),
                    e.get(0).get("ID"));
            String ruta = "/Facturas_Clientes/Facturas_Clientes_AW_Negocios/" + bd + "-" + serie + "-" + folio;
            update("MERGE INTO archivos (ruta, datos) KEY (ruta) VALUES (?, ?)", ruta + ".xml",
                    cfdi(f, uuid).getBytes(StandardCharsets.UTF_8));
            update("MERGE INTO archivos (ruta, datos) KEY (ruta) VALUES (?, ?)", ruta + ".pdf",
                    pdf("Factura " + serie + "-" + folio + "  UUID " + uuid + "  Total " + s(f, "Total")));
            return row("estado", 1, "Mensaje", "La factura se timbro correctamente", "UUID", uuid, "Serie", serie,
                    "Folio", String.valueOf(folio));
        });
        on("ObtenerTicketsTimbres.php", p -> list("Ticket", text("SELECT Serie, Folio, Fecha, NombreReceptor FROM vta_facturas"
                + " WHERE ID = ?", entero(p.get("foliotimbre")))));
    }

    private static String s(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
    }

    /** The stamped CFDI as XML, with the stamp (TimbreFiscalDigital) the service adds. */
    private static String cfdi(JsonObject f, String uuid) {
        JsonObject e = f.getAsJsonObject("Emisor"), r = f.getAsJsonObject("Receptor");
        // The Comprobante written here lacks the Fecha, Sello, NoCertificado, Certificado and
        // Exportacion attributes that a CFDI 4.0 carries under SAT's standard. Its Conceptos also
        // lack ObjetoImp and their Impuestos.
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<cfdi:Comprobante Version=\"4.0\"")
                .append(" Serie=\"").append(s(f, "Serie")).append("\" Folio=\"").append(s(f, "Folio"))
                .append("\" FormaPago=\"").append(s(f, "FormaPago")).append("\" MetodoPago=\"").append(s(f, "MetodoPago"))
                .append("\" SubTotal=\"").append(s(f, "SubTotal")).append("\" Total=\"").append(s(f, "Total"))
                .append("\" Moneda=\"MXN\" TipoDeComprobante=\"I\" LugarExpedicion=\"").append(s(f, "LugarExpedicion")).append("\">\n")
                .append("  <cfdi:Emisor Rfc=\"").append(s(e, "Rfc")).append("\" Nombre=\"").append(s(e, "Nombre"))
                .append("\" RegimenFiscal=\"").append(s(e, "RegimenFiscal")).append("\"/>\n")
                .append("  <cfdi:Receptor Rfc=\"").append(s(r, "Rfc")).append("\" Nombre=\"").append(s(r, "Nombre"))
                .append("\" UsoCFDI=\"").append(s(r, "UsoCFDI")).append("\"/>\n  <cfdi:Conceptos>\n");
        for (JsonElement c : f.getAsJsonArray("Conceptos")) {
            JsonObject o = c.getAsJsonObject();
            x.append("    <cfdi:Concepto ClaveProdServ=\"").append(s(o, "ClaveProdServ")).append("\" Cantidad=\"")
                    .append(s(o, "Cantidad")).append("\" ClaveUnidad=\"").append(s(o, "ClaveUnidad")).append("\" Descripcion=\"")
                    .append(s(o, "Descripcion")).append("\" ValorUnitario=\"").append(s(o, "ValorUnitario"))
                    .append("\" Importe=\"").append(s(o, "Importe")).append("\"/>\n");
        }
        // The stamp holds only the random UUID made in GenerarFactura. A TimbreFiscalDigital as
        // SAT defines it also carries the stamping date, the CFDI seal, the SAT certificate number
        // and the SAT seal.
        return x.append("  </cfdi:Conceptos>\n  <cfdi:Complemento><tfd:TimbreFiscalDigital UUID=\"").append(uuid)
                .append("\"/></cfdi:Complemento>\n</cfdi:Comprobante>\n").toString();
    }

    /** A one-page PDF with one line of text. */
    private static byte[] pdf(String texto) {
        String contenido = "BT /F1 12 Tf 40 760 Td (" + texto.replace("(", "").replace(")", "") + ") Tj ET";
        String[] objetos = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + contenido.length() + " >>\nstream\n" + contenido + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        List<Integer> posiciones = new ArrayList<>();
        for (int i = 0; i < objetos.length; i++) {
            posiciones.add(b.length());
            b.append(i + 1).append(" 0 obj\n").append(objetos[i]).append("\nendobj\n");
        }
        int xref = b.length();
        b.append("xref\n0 ").append(objetos.length + 1).append("\n0000000000 65535 f \n");
        for (int pos : posiciones) b.append(String.format(Locale.ROOT, "%010d 00000 n \n", pos));
        b.append("trailer\n<< /Size ").append(objetos.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- cancellations: the sale is marked cancelled, then each line is taken out and its stock returned ----

    private static void cancelaciones() {
        on("select_cuentas.php", p -> list("Folio", text("SELECT ID AS Cuenta, Fecha FROM ventas WHERE basedatos = ?"
                + " AND Liquidada <> 3 ORDER BY ID DESC", p.get("basedatos"))));
        on("buscar_ticket.php", p -> list("insertar", text("SELECT ID AS Cuenta, Fecha FROM ventas WHERE basedatos = ?"
                + " AND Liquidada <> 3 AND CAST(ID AS VARCHAR) = ?", p.get("BaseDatos"), p.getOrDefault("Cuenta", "").trim())));
        on("Buscar_DatosCancelados.php", p -> {
            Integer venta = entero(p.get("Cuenta"));
            if (one("SELECT ID FROM ventas WHERE ID = ? AND Liquidada <> 3", venta) == null) {
                return list("Cuenta", List.of(row("Mensaje", "La venta " + venta + " no existe o ya esta cancelada")));
            }
            update("UPDATE ventas SET Liquidada = 3, Saldo = 0 WHERE ID = ?", venta);
            List<Map<String, Object>> r = text("SELECT d.Producto, d.Cantidad - " + DEVUELTO + " AS Cantidad FROM ventas_detalles d"
                    + " WHERE d.Venta = ? ORDER BY d.Renglon", venta);
            for (Map<String, Object> d : r) d.put("Mensaje", "Venta " + venta + " cancelada");
            return list("Cuenta", r);
        });
        on("BorrarRenglon.php", p -> {
            Integer venta = entero(p.get("Cuenta")), producto = entero(p.get("Producto"));
            List<Map<String, Object>> d = rows("SELECT d.ID, d.Cantidad - " + DEVUELTO + " AS Cantidad, d.Importe, d.Descripcion,"
                    + " v.basedatos, v.Usuario FROM ventas_detalles d JOIN ventas v ON v.ID = d.Venta WHERE d.Venta = ?"
                    + " AND d.Producto = ? AND v.Liquidada = 3 ORDER BY d.Renglon", venta, producto);
            if (d.isEmpty()) return list("Cuenta", List.of(row("Mensaje", "No hay ese renglon en una venta cancelada")));
            Map<String, Object> l = d.get(0);
            update("INSERT INTO vta_cancelados (basedatos, Venta, Producto, Cantidad, Importe, Descripcion, Usuario)"
                            + " VALUES (?, ?, ?, ?, ?, ?, ?)", l.get("basedatos"), venta, producto, l.get("Cantidad"), l.get("Importe"),
                    l.get("Descripcion"), p.getOrDefault("Usuario", (String) l.get("Usuario")));
            update("DELETE FROM ventas_detalles WHERE ID = ?", l.get("ID"));
            regresar(venta, producto, (BigDecimal) l.get("Cantidad"));
            return list("Cuenta", List.of(row("Mensaje", "OK")));
        });
    }

    // ---- returns of part of a sale line ----

    private static void devoluciones() {
        on("ValidarAdministrador.php", p -> list("Devolucion", List.of(row("Mensaje",
                "1".equals(one("SELECT Permisos FROM usuarios WHERE NombreUsuario = ?", p.get("usuario"))) ? "OK" : "NO"))));
        // what can still be returned of each line; a folio that is no sale gives no "Cuenta"
        on("VentasDevolucionBuscar.php", p -> {
            Integer venta = entero(p.get("Folio"));
            if (one("SELECT ID FROM ventas WHERE ID = ? AND basedatos = ? AND Liquidada <> 3", venta, p.get("basedatos")) == null) {
                return row("Mensaje", "No existe la venta");
            }
            List<Map<String, Object>> r = rows("SELECT d.Renglon, d.Descripcion, d.Cantidad - " + DEVUELTO + " AS Cantidad,"
                    + " d.Precio AS Importe FROM ventas_detalles d WHERE d.Venta = ? ORDER BY d.Renglon", venta);
            for (Map<String, Object> d : r) d.replaceAll((k, v) -> v instanceof BigDecimal ? ((BigDecimal) v).doubleValue() : v);
            return list("Cuenta", r);
        });
        on("Devolucion.php", p -> {
            Integer venta = entero(p.get("Cuenta")), renglon = entero(p.get("Renglon"));
            BigDecimal cantidad = BigDecimal.valueOf(Tienda.num(p.get("Cantidad")));
            List<Map<String, Object>> d = rows("SELECT d.Producto, d.Cantidad - " + DEVUELTO + " AS Queda, d.Precio, v.basedatos"
                    + " FROM ventas_detalles d JOIN ventas v ON v.ID = d.Venta WHERE d.Renglon = ? AND d.Venta = ?", renglon, venta);
            String mensaje;
            if (d.isEmpty()) {
                mensaje = "No existe ese producto en la venta";
            } else if (cantidad.signum() <= 0 || cantidad.compareTo((BigDecimal) d.get(0).get("Queda")) > 0) {
                mensaje = "Solo se pueden devolver " + ((BigDecimal) d.get(0).get("Queda")).stripTrailingZeros().toPlainString();
            } else {
                Map<String, Object> l = d.get(0);
                BigDecimal monto = cantidad.multiply((BigDecimal) l.get("Precio"));
                update("INSERT INTO vta_devoluciones (basedatos, Venta, Renglon, Producto, Cantidad, Importe, Usuario)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?)", l.get("basedatos"), venta, renglon, l.get("Producto"), cantidad, monto, p.get("Usuario"));
                regresar(venta, (Integer) l.get("Producto"), cantidad);
                // on a credit sale the return lowers what is owed
                update("UPDATE ventas SET Saldo = GREATEST(Saldo - ?, 0) WHERE ID = ? AND Liquidada = 0", monto, venta);
                update("UPDATE ventas SET Liquidada = 1 WHERE ID = ? AND Liquidada = 0 AND Saldo = 0", venta);
                mensaje = "OK";
            }
            return list("Producto", List.of(row("Mensaje", mensaje)));
        });
    }

    // ---- receivables: clients by city or name, their open credit sales, payments; account statements ----

    private static void abonos() {
        String clientes = " FROM clientes WHERE basedatos = ? AND Activo = '1' AND Proveedor = 0";
        on("Clientes_Ciudad.php", p -> list("Ciudad", text("SELECT DISTINCT Fis_Municipio" + clientes + " AND Fis_Municipio <> '' ORDER BY Fis_Municipio",
                p.get("basedatos"))));
        on("Buscar_Clientes.php", p -> list("Clientes", text("SELECT ID, Alias" + clientes + " AND Fis_Municipio = ? ORDER BY Alias",
                p.get("basedatos"), p.get("municipio"))));
        on("select_descripcion_clientes2.php", p -> list("Empresa", text("SELECT ID, Alias" + clientes
                + " AND (LOWER(Alias) LIKE ? OR LOWER(Nombre) LIKE ?) ORDER BY Alias", p.get("basedatos"), like(p.get("Empresa")),
                like(p.get("Empresa")))));
        Backend.Endpoint adeudos = p -> list("Adeudos", text("SELECT ID AS Cuenta, Saldo, Fecha FROM ventas WHERE basedatos = ?"
                + " AND Cliente = ? AND Liquidada = 0 AND Saldo > 0 ORDER BY ID", p.get("basedatos"), entero(p.get("empresa"))));
        on("ConsultarAdeudos.php", adeudos);
        on("ConsultarAdeudos2.php", adeudos);
        on("ConsultarAdeudos3.php", p -> {
            List<Map<String, Object>> r = rows("SELECT c.ID AS Empresa, c.Alias, SUM(v.Saldo) AS Saldo FROM ventas v"
                    + " JOIN clientes c ON c.ID = v.Cliente WHERE v.basedatos = ? AND v.Liquidada = 0 AND v.Saldo > 0"
                    + " GROUP BY c.ID, c.Alias ORDER BY c.Alias", p.get("basedatos"));
            for (Map<String, Object> c : r) {
                c.put("Empresa", c.get("Empresa").toString());
                c.put("Saldo", ((BigDecimal) c.get("Saldo")).doubleValue());
            }
            return list("Clientes", r);
        });
        // a payment against one credit sale, never more than it owes; paid off, the sale is settled
        on("Abonar.php", p -> {
            Integer venta = entero(p.get("Cuenta"));
            double monto = Tienda.num(p.get("Importe"));
            String saldo = one("SELECT Saldo FROM ventas WHERE ID = ? AND Liquidada = 0", venta);
            String mensaje;
            if (saldo == null) {
                mensaje = "La venta " + venta + " no tiene adeudo";
            } else if (monto <= 0 || monto > Double.parseDouble(saldo) + 0.005) {
                mensaje = "El abono no puede ser mayor al adeudo";
            } else {
                update("INSERT INTO vta_abonos (basedatos, Venta, Importe, Forma_Pago, Usuario, Referencia, Folio_Devolucion, Fecha)"
                                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", p.get("BaseDatos"), venta, monto, entero(p.get("Forma_Pago")),
                        p.get("Usuario"), p.getOrDefault("Referencia", ""), p.getOrDefault("Folio_Devolucion", "0"), Tienda.ahora());
                update("UPDATE ventas SET Saldo = GREATEST(Saldo - ?, 0) WHERE ID = ?", monto, venta);
                update("UPDATE ventas SET Liquidada = 1 WHERE ID = ? AND Saldo < 0.005", venta);
                mensaje = "OK";
            }
            return list("Abonos", List.of(row("Mensaje", mensaje)));
        });
    }

    // ---- expense types and withdrawal types (tienda.sql's tipos_gasto and tipos_retiro; listed by Tienda.java) ----

    private static void tipos() {
        on("tiposGastos.php", p -> list("gastos", List.of(row("Mensaje", guardarTipo("tipos_gasto", "Gasto", p.get("gasto"),
                p.get("descripcion"), p.get("basedatos"), "gasto")))));
        on("tiposRetiros.php", p -> list("retiros", List.of(row("Mensaje", guardarTipo("tipos_retiro", "Retiro", p.get("Retiro"),
                p.get("descripcion"), p.get("basedatos"), "retiro")))));
    }

    /** A new type (id "0") or the new name of one; refuses a blank name and a name the business already has. */
    private static String guardarTipo(String tabla, String clave, String id, String descripcion, String basedatos, String que)
            throws SQLException {
        String nombre = descripcion == null ? "" : descripcion.trim();
        if (nombre.isEmpty()) return "Escriba la descripcion del " + que;
        if (one("SELECT " + clave + " FROM " + tabla + " WHERE basedatos = ? AND LOWER(Descripcion) = ? AND CAST(" + clave
                + " AS VARCHAR) <> ?", basedatos, nombre.toLowerCase(Locale.ROOT), id == null ? "0" : id) != null) {
            return "Ya existe ese tipo de " + que;
        }
        if (id == null || id.equals("0")) {
            update("INSERT INTO " + tabla + " (basedatos, Descripcion) VALUES (?, ?)", basedatos, nombre);
            return "Tipo de " + que + " registrado";
        }
        update("UPDATE " + tabla + " SET Descripcion = ? WHERE " + clave + " = ?", nombre, entero(id));
        return "Tipo de " + que + " actualizado";
    }

    // ---- values ----

    /** Stock of a product back from a sale, into the warehouse the sale took it from (inventoried products only). */
    private static void regresar(Integer venta, Integer producto, BigDecimal cantidad) throws SQLException {
        if (!"1".equals(one("SELECT Inventariar FROM productos WHERE ID = ?", producto))) return;
        String bd = one("SELECT basedatos FROM productos WHERE ID = ?", producto);
        Inventario.sumar(producto, Inventario.almacen(bd, Tienda.entero(one("SELECT Almacen FROM ventas WHERE ID = ?", venta))), cantidad);
    }

    private static Integer entero(String s) {
        try {
            return Integer.valueOf(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean vacio(String s) {
        return s == null || s.isBlank() || s.equals("null");
    }

    private static String like(String cadena) {
        return "%" + (cadena == null ? "" : cadena.trim().toLowerCase(Locale.ROOT)) + "%";
    }

    /** The ticket list's date-time filter, "yyyyMMdd HH:mm" (the picker's text without its slashes). */
    private static Timestamp fecha(String s) {
        if (s == null) return null;
        String t = s.trim();
        try {
            return new Timestamp(new java.text.SimpleDateFormat(t.length() > 8 ? "yyyyMMdd HH:mm" : "yyyyMMdd").parse(t).getTime());
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    private Ventas() {
    }
}
