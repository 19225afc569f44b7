// Backend stand-in, quotations area: the catalogue and code look-up that the quotation screens read (inventario.sql),
// saving a quotation (header and lines), the active and disabled lists, enabling/disabling, the lines and the business
// data for the quotation PDF, and the display order.
package backend;

import static backend.Backend.*;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

final class Cotizaciones {

    static void register() {
        schema("cotizaciones.sql");

        on("Select_Productos.php", p -> productos("", p.get("basedatos")));
        on("Busquedas_Productos.php", p -> productos(" AND LOWER(Descripcion) LIKE ?", p.get("basedatos"),
                "%" + (p.get("Descripcion") == null ? "" : p.get("Descripcion").toLowerCase()) + "%"));
        on("Productos_codigo.php", p -> {
            Map<String, Object> r = productos(" AND Codigo = ?", p.get("basedatos"), p.get("codigo"));
            return ((List<?>) r.get("Producto")).isEmpty() ? row("estado", 0, "mensaje", "No existe el producto") : r;
        });
        // header: a new one (cotizacion "0") or the one given; the answer carries its id, the folio of its lines
        on("crearCotizacion.php", p -> {
            BigDecimal importe = new BigDecimal(p.getOrDefault("importe", "0").replace("$", "").replace(",", "").trim());
            long id = numero(p.get("cotizacion"));
            if (id == 0) {
                id = insert("INSERT INTO cot_cotizaciones (BaseDatos, Cliente, Importe, Usuario, Asunto, Fecha) VALUES (?, ?, ?, ?, ?, ?)",
                        p.get("basedatos"), numero(p.get("cliente")), importe, p.get("usuario"), p.get("asunto"),
                        new Timestamp(System.currentTimeMillis()));
            } else {
                update("UPDATE cot_cotizaciones SET Cliente = ?, Importe = ?, Usuario = ?, Asunto = ? WHERE ID = ?",
                        numero(p.get("cliente")), importe, p.get("usuario"), p.get("asunto"), id);
            }
            return list("Cotizacion", List.of(row("Mensaje", String.valueOf(id))));
        });
        on("crearCotizacion_Detalles.php", p -> {
            String id;
            if (one("SELECT ID FROM cot_cotizaciones WHERE ID = ?", numero(p.get("cotizacion"))) == null) {
                id = "No existe la cotizacion " + p.get("cotizacion");
            } else {
                insert("INSERT INTO cot_detalles (Cotizacion, BaseDatos, Producto, Cantidad, Importe, Descripcion) VALUES (?, ?, ?, ?, ?, ?)",
                        numero(p.get("cotizacion")), p.get("basedatos"), numero(p.get("producto")), new BigDecimal(p.get("cantidad")),
                        new BigDecimal(p.get("importe")), p.get("descripcion"));
                id = "OK";
            }
            return row("estado", 1, "Cotizacion", List.of(row("ID", id)));
        });

        on("select_cotizaciones.php", p -> cotizaciones(1, p.get("basedatos")));
        on("select_cotizacionesInactivos.php", p -> cotizaciones(0, p.get("basedatos")));
        on("ActualizarCotizaciones.php", p -> {
            int n = update("UPDATE cot_cotizaciones SET Estado = ? WHERE ID = ?", (int) numero(p.get("estado")), numero(p.get("id")));
            String mensaje = n == 0 ? "No existe la cotizacion" : "1".equals(p.get("estado")) ? "Cotizacion habilitada" : "Cotizacion deshabilitada";
            return list("Cotizacion", List.of(row("Mensaje", mensaje)));
        });
        on("modificar_cotizacion.php", p -> {
            String mensaje;
            try {
                int orden = Integer.parseInt(p.getOrDefault("orden", "").trim());
                mensaje = update("UPDATE cot_cotizaciones SET Orden = ? WHERE ID = ?", orden, numero(p.get("cotizacionid"))) == 0
                        ? "No existe la cotizacion" : "Orden actualizado";
            } catch (NumberFormatException e) {
                mensaje = "El orden debe ser un numero";
            }
            return list("Cotizacion", List.of(row("Mensaje", mensaje)));
        });
        on("select_CotizacionDetallesCotizacion.php", p -> list("Cotizacion", text(
                "SELECT Cantidad, Importe, Descripcion, Cotizacion FROM cot_detalles WHERE Cotizacion = ? ORDER BY ID",
                numero(p.get("cotizacion")))));

        // the business as the PDF header names it: its company data, or its name while it has none
        on("datos_empresascotizacion.php", p -> list("Empresa", text(
                "SELECT RazonSocial, Domicilio, CodigoPostal, Deleg_Munic, Telefono, Representante FROM (" + Tienda.EMPRESA + ")", p.get("basedatos"))));
        on("datos_empresascotizacion_condiciones.php", p -> list("Empresa", rows("SELECT Beneficiario, RFCBeneficiario, Banco,"
                + " SucursalBanco, NumeroCuenta, Clabe, Comprobante, Condiciones FROM (" + Tienda.EMPRESA + ")", p.get("basedatos"))));
    }

    /** The business's active products (with a further condition and its values), as the catalogue reads them. */
    private static Map<String, Object> productos(String donde, Object... args) throws Exception {
        List<Map<String, Object>> r = rows("SELECT ID, Descripcion, Precio1 AS Precio, IVA, IEPS FROM productos WHERE basedatos = ? AND Activo = 1"
                + donde + " ORDER BY Descripcion", args);
        return row("estado", 1, "Producto", r);
    }

    /** The business's quotations of one state, in their display order; none: a null list. */
    private static Object cotizaciones(int estado, String basedatos) throws Exception {
        List<Map<String, Object>> c = text("SELECT q.ID, q.Asunto, COALESCE(cl.Alias, 'general') AS Alias, q.Importe, q.Fecha, q.Orden"
                + " FROM cot_cotizaciones q LEFT JOIN clientes cl ON cl.ID = q.Cliente"
                + " WHERE q.BaseDatos = ? AND q.Estado = ? ORDER BY q.Orden, q.ID", basedatos, estado);
        return c.isEmpty() ? "{\"Cotizacion\":null}" : list("Cotizacion", c);
    }

    private static long numero(String s) {
        try {
            return (long) Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private Cotizaciones() {
    }
}
