// Backend stand-in, products and inventory area: products (lists, enable/disable, create/update, image, lookups),
// the lists a product form picks from (brands, classifications, units, SAT keys, suppliers, warehouses, margin), goods
// entries, warehouse transfers, stock per warehouse and a product's history (entries, sales, cancellations, transfers).
package backend;

import static backend.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Inventario {

    static void register() {
        schema("inventario.sql");

        // ---- products ----
        on("Select_Productos_Activos.php", p -> productos(bd(p), 1));
        on("Select_Productos_Inactivos.php", p -> productos(bd(p), 0));
        on("inhabilitar_productos.php", p -> activar(p.get("Producto"), 0));
        on("habilitar_productos.php", p -> activar(p.get("Producto"), 1));
        on("select_by_id2.php", p -> list("Producto", ficha(p.get("Producto"))));
        on("select_by_id.php", p -> list("Producto", ficha(p.get("Producto"))));
        on("actualizar_productos6.php", p -> {
            String[] r = guardar(bd(p), p.getOrDefault("id", "0"), p);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Resultado", Integer.parseInt(r[0]));
            m.put("Producto", r[1]); // left out (null) when nothing was saved
            return m;
        });
        // the older form: no business and no id; the business is the one of the user who saves
        on("insertar_producto.php", p -> {
            String bd = one("SELECT BaseDatos FROM usuarios WHERE NombreUsuario = ?", p.get("Usuario"));
            String[] r = guardar(bd, "0", p);
            String mensaje = r[0].equals("1") ? "Producto registrado" : r[0].equals("3") ? "Codigo de barras duplicado"
                    : "Faltan datos del producto";
            return list("insertar", List.of(row("Resultado", mensaje)));
        });
        on("uploadimgand.php", p -> {
            byte[] imagen = Base64.getMimeDecoder().decode(p.getOrDefault("foto", ""));
            update("MERGE INTO archivos (ruta, datos) KEY (ruta) VALUES (?, ?)", "/imgNegocios/" + p.get("nombre") + ".png", imagen);
            return row("Resultado", "OK");
        });
        // the web image search: the product pictures stored here whose product matches the words
        on("googleImagenes.php", p -> {
            List<String> urls = new ArrayList<>();
            String busqueda = p.getOrDefault("busqueda", "").trim().toLowerCase();
            for (Map<String, Object> r : rows("SELECT a.ruta FROM archivos a JOIN productos pr"
                    + " ON a.ruta = CONCAT('/imgNegocios/', pr.basedatos, '-', pr.ID, '.png')"
                    + " WHERE LOWER(pr.Descripcion) LIKE ? ORDER BY pr.ID", "%" + busqueda + "%")) {
                if (urls.size() < entero(p.getOrDefault("limite", "10"), 10)) urls.add("https://www.imagenes.example" + r.get("ruta"));
            }
            return urls;
        });
        on("Buscar_Productos_CodigoBarras.php", p -> rows(
                "SELECT ID, Descripcion FROM productos WHERE basedatos = ? AND Codigo = ? ORDER BY ID", bd(p), p.get("codigo")));
        on("Buscar_Productos_ID.php", p -> rows(
                "SELECT ID, Descripcion FROM productos WHERE basedatos = ? AND ID = ?", bd(p), entero(p.get("ID"), -1)));

        // ---- what a product form picks from ----
        on("select_clasificaciones.php", p -> row("estado", "1", "Clasificaciones", text(
                "SELECT ID, ID AS Clasificacion, Descripcion FROM clasificaciones WHERE (CAST(? AS VARCHAR) IS NULL OR basedatos = ?) AND Modo = '1'"
                        + " ORDER BY Descripcion", bd(p), bd(p))));
        on("select_proveedores.php", p -> row("estado", "1", "Proveedores", text(
                "SELECT ID AS Empresa, Alias, Nombre FROM clientes WHERE Proveedor = 1 AND (CAST(? AS VARCHAR) IS NULL OR basedatos = ?) AND Activo = '1' ORDER BY Alias",
                bd(p), bd(p))));
        on("Buscar_Proveedores_A.php", p -> list("Producto", rows(
                "SELECT ID, Alias AS Descripcion FROM clientes WHERE Proveedor = 1 AND basedatos = ? AND Activo = '1' ORDER BY Alias", bd(p))));
        on("select_unidad.php", p -> row("estado", "1", "Unidad", text("SELECT Campo, Descripcion FROM unidades ORDER BY Campo")));
        on("select_producto_servicio.php", p -> row("estado", "1", "SAT", text("SELECT Clave, Descripcion FROM sat_unidades ORDER BY Clave")));
        on("Obtener_Unidades_Medida.php", p -> list("Unidades", text("SELECT Clave, Descripcion FROM sat_unidades ORDER BY Clave")));
        on("select_utilidad.php", p -> row("estado", "1", "Utilidad", List.of(row("Utilidad",
                cifra(rows("SELECT Utilidad FROM utilidades WHERE ID = 1").get(0).get("Utilidad"))))));

        // ---- goods entries ----
        // the product form adds stock in two steps: the entry, then its line
        on("entradas_mercancia.php", p -> {
            long id = movimiento(bd(p), "Entrada", p.get("Usuario"), p.get("Observaciones"), entero(p.get("Proveedor"), 0), 0,
                    almacen(bd(p), entero(p.get("Almacen"), 0)), "", numero(p.get("Importe")));
            return list("entrada", List.of(row("ID", String.valueOf(id))));
        });
        on("entrada_mDetalles.php", p -> {
            List<Map<String, Object>> m = rows("SELECT Almacen FROM movimientos WHERE ID = ? AND Tipo = 'Entrada'", entero(p.get("Movimiento"), -1));
            String mensaje = "No existe la entrada";
            if (!m.isEmpty()) {
                linea(entero(p.get("Movimiento"), -1), entero(p.get("Producto"), 0), numero(p.get("Cantidad")), numero(p.get("Importe")));
                sumar(entero(p.get("Producto"), 0), (Integer) m.get(0).get("Almacen"), numero(p.get("Cantidad")));
                mensaje = "200";
            }
            return list("edetalle", List.of(row("Mensaje", mensaje)));
        });
        on("Entradas_Mercancia_Ultimate.php", p -> {
            String bd = bd(p);
            int almacen = almacen(bd, entero(p.get("Almacen"), 0));
            JsonArray carrito = JsonParser.parseString(p.getOrDefault("carrito", "[]")).getAsJsonArray();
            long id = 0;
            if (carrito.size() > 0) {
                id = movimiento(bd, "Entrada", p.get("Usuario"), p.get("Observaciones"), entero(p.get("Proveedor"), 0), 0, almacen,
                        "", numero(p.get("Importe")));
                for (JsonElement e : carrito) {
                    JsonObject l = e.getAsJsonObject();
                    linea(id, l.get("Producto").getAsInt(), l.get("Cantidad").getAsBigDecimal(), l.get("Importe").getAsBigDecimal());
                    sumar(l.get("Producto").getAsInt(), almacen, l.get("Cantidad").getAsBigDecimal());
                }
            }
            return list("spa_Inv_Movimientos", List.of(row("ID", id)));
        });
        on("Select_lista_entrada.php", p -> {
            List<Map<String, Object>> entradas = new ArrayList<>();
            for (Map<String, Object> r : rows("SELECT m.ID, m.Fecha, m.Almacen, COALESCE(a.Descripcion, 'Almacen General') AS NombreAlmacen,"
                    + " COALESCE(pr.Alias, 'Sin Proveedor') AS NombreProveedor, m.Importe, m.Observaciones, m.Usuario FROM movimientos m"
                    + " LEFT JOIN almacenes a ON a.ID = m.Almacen LEFT JOIN clientes pr ON pr.ID = m.Proveedor"
                    + " WHERE m.basedatos = ? AND m.Tipo = 'Entrada' ORDER BY m.ID DESC", bd(p))) {
                entradas.add(row("Movimiento", r.get("ID"), "Fe", date((Timestamp) r.get("Fecha")), "Almacen", r.get("NombreAlmacen"),
                        "Proveedor", r.get("NombreProveedor"), "Importe", cifra(r.get("Importe")), "Observaciones",
                        texto(r.get("Observaciones")), "Usuario", texto(r.get("Usuario"))));
            }
            return row("estado", entradas.isEmpty() ? 0 : 1, "Entrada", entradas);
        });
        on("Reporte_Entrada_Mercancia_Detallado.php", p -> list("Detallado", text(
                "SELECT d.Movimiento, d.Producto, pr.Descripcion, d.Importe, d.Cantidad, pr.IVA AS Iva, pr.IEPS AS Ieps, m.Fecha"
                        + " FROM movimientos_detalles d"
                        + " JOIN movimientos m ON m.ID = d.Movimiento JOIN productos pr ON pr.ID = d.Producto"
                        + " WHERE d.Movimiento = ? AND m.Tipo = 'Entrada' ORDER BY d.ID", entero(p.get("movimiento"), -1))));

        // ---- warehouse transfers ----
        on("Traspaso_Mercancia_Ultimate.php", p -> {
            String bd = bd(p);
            int origen = almacen(bd, entero(p.get("Origen"), 0)), destino = almacen(bd, entero(p.get("Almacen"), 0));
            JsonArray carrito = JsonParser.parseString(p.getOrDefault("carrito", "[]")).getAsJsonArray();
            long id = 0;
            if (carrito.size() > 0 && origen != destino) {
                id = movimiento(bd, "Traspaso", p.get("Usuario"), p.get("Observaciones"), 0, origen, destino,
                        p.getOrDefault("Entrada", ""), numero(p.get("Importe")));
                for (JsonElement e : carrito) {
                    JsonObject l = e.getAsJsonObject();
                    int producto = l.get("Producto").getAsInt();
                    BigDecimal cantidad = l.get("Cantidad").getAsBigDecimal();
                    linea(id, producto, cantidad, l.get("Importe").getAsBigDecimal());
                    sumar(producto, origen, cantidad.negate());
                    sumar(producto, destino, cantidad);
                }
            }
            return list("spa_TraspasoAlmacen", List.of(row("Entrada", id)));
        });
        on("Select_lista_traspaso.php", p -> {
            List<Map<String, Object>> traspasos = new ArrayList<>();
            for (Map<String, Object> r : rows("SELECT m.ID, m.Fecha, COALESCE(o.Descripcion, 'Almacen General') AS NombreOrigen,"
                    + " COALESCE(d.Descripcion, 'Almacen General') AS NombreDestino, m.Usuario FROM movimientos m"
                    + " LEFT JOIN almacenes o ON o.ID = m.Origen LEFT JOIN almacenes d ON d.ID = m.Almacen"
                    + " WHERE m.basedatos = ? AND m.Tipo = 'Traspaso' ORDER BY m.ID DESC", bd(p))) {
                traspasos.add(row("Entrada", r.get("ID"), "Fe", date((Timestamp) r.get("Fecha")), "Origen", r.get("NombreOrigen"),
                        "Almacen", r.get("NombreDestino"), "Usuario", texto(r.get("Usuario"))));
            }
            return list("Traspaso", traspasos);
        });
        on("obtenerTraspasosDetalles2.php", p -> list("Entrada", text(
                "SELECT pr.Descripcion, d.Importe, COALESCE(o.Descripcion, 'Almacen General') AS Origen,"
                        + " COALESCE(a.Descripcion, 'Almacen General') AS Destino, d.Cantidad FROM movimientos_detalles d"
                        + " JOIN movimientos m ON m.ID = d.Movimiento JOIN productos pr ON pr.ID = d.Producto"
                        + " LEFT JOIN almacenes o ON o.ID = m.Origen LEFT JOIN almacenes a ON a.ID = m.Almacen"
                        + " WHERE d.Movimiento = ? AND m.Tipo = 'Traspaso' ORDER BY d.ID", entero(p.get("Entrada"), -1))));

        // ---- a product's history: what came in (entries, transfers in) and what went out (sales, transfers out) ----
        on("ConsultarEntradasProducto.php", p -> historial(p, true));
        on("ConsultarEntradasProductoFechas.php", p -> historial(p, true));
        on("ConsultarVentasProducto.php", p -> historial(p, false));
        on("ConsultarVentasProductoFechas.php", p -> historial(p, false));
    }

    // ---- stock ----

    /** The warehouse that stock goes to: the one given, or for 0 the business's first warehouse (0 while it has none). */
    static int almacen(String bd, int almacen) throws SQLException {
        if (almacen != 0) return almacen;
        String primero = one("SELECT MIN(ID) FROM almacenes WHERE basedatos = ?", bd);
        return primero == null ? 0 : Integer.parseInt(primero);
    }

    /** Adds (or, negative, takes) a quantity to the stock of a product in a warehouse. */
    static void sumar(int producto, int almacen, BigDecimal cantidad) throws SQLException {
        if (update("UPDATE existencias SET Cantidad = Cantidad + ? WHERE Producto = ? AND Almacen = ?", cantidad, producto, almacen) == 0) {
            update("INSERT INTO existencias (Producto, Almacen, Cantidad) VALUES (?, ?, ?)", producto, almacen, cantidad);
        }
    }

    private static final String EXISTENCIA = "COALESCE((SELECT SUM(e.Cantidad) FROM existencias e WHERE e.Producto = p.ID), 0)";

    private static long movimiento(String bd, String tipo, String usuario, String observaciones, int proveedor, int origen,
                                   int almacen, String folio, BigDecimal importe) throws SQLException {
        return insert("INSERT INTO movimientos (basedatos, Tipo, Fecha, Usuario, Observaciones, Proveedor, Origen, Almacen, Folio, Importe)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", bd, tipo, new Timestamp(System.currentTimeMillis()), usuario,
                observaciones == null ? "" : observaciones, proveedor, origen, almacen, folio, importe);
    }

    private static void linea(long movimiento, int producto, BigDecimal cantidad, BigDecimal costo) throws SQLException {
        update("INSERT INTO movimientos_detalles (Movimiento, Producto, Cantidad, Importe) VALUES (?, ?, ?, ?)",
                movimiento, producto, cantidad, costo);
    }

    // ---- products ----

    private static List<Map<String, Object>> productos(String bd, int activo) throws SQLException {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows("SELECT p.ID, p.Descripcion, COALESCE(m.Descripcion, '') AS NombreMarca,"
                + " COALESCE(pv.Alias, '') AS NombreProveedor, p.Codigo, " + EXISTENCIA + " AS Existencia, p.Precio1, p.Costo,"
                + " p.Clasificacion, p.Marca, COALESCE(s.Descripcion, '') AS DescripcionUnidad, p.ClaveUnidad, p.IVA, p.IEPS"
                + " FROM productos p LEFT JOIN marcas m ON m.ID = p.Marca LEFT JOIN clientes pv ON pv.ID = p.Proveedor"
                + " LEFT JOIN sat_unidades s ON s.Clave = p.ClaveUnidad WHERE p.basedatos = ? AND p.Activo = ? ORDER BY p.Descripcion",
                bd, activo)) {
            out.add(row("ID", r.get("ID"), "Descripcion", r.get("Descripcion"), "Marca", r.get("NombreMarca"),
                    "Proveedor", r.get("NombreProveedor"), "Codigo", texto(r.get("Codigo")), "Existencia", cifra(r.get("Existencia")),
                    "Precio", cifra(r.get("Precio1")), "Costo", cifra(r.get("Costo")), "idClasificacion", r.get("Clasificacion"),
                    "idMarca", r.get("Marca"), "idClaveMedida", r.get("DescripcionUnidad"), "ClaveMedida", texto(r.get("ClaveUnidad")),
                    "Iva", cifra(r.get("IVA")), "Ieps", cifra(r.get("IEPS"))));
        }
        return out;
    }

    private static Map<String, Object> activar(String producto, int activo) throws SQLException {
        int n = update("UPDATE productos SET Activo = ? WHERE ID = ?", activo, entero(producto, -1));
        return row("Resultado", n == 0 ? "No existe el producto" : "OK");
    }

    /** One product with every field as text, its stock summed over the warehouses. */
    private static List<Map<String, Object>> ficha(String id) throws SQLException {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows("SELECT p.*, " + EXISTENCIA + " AS Existencia FROM productos p WHERE p.ID = ?", entero(id, -1))) {
            Map<String, Object> f = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : r.entrySet()) {
                if (!e.getKey().equals("basedatos")) f.put(e.getKey(), e.getValue() instanceof BigDecimal ? cifra(e.getValue()) : texto(e.getValue()));
            }
            out.add(f);
        }
        return out;
    }

    private static final String[] CAMPOS = {"Codigo", "Descripcion", "Marca", "Modelo", "Observaciones", "Precio1", "Precio2",
            "Precio3", "Precio4", "Unidad", "Clasificacion", "Activo", "Usuario", "Moneda", "Inventariar", "IVA", "PrecioSugerido",
            "Costo", "Monedero", "Proveedor", "Modelo_Interno", "IEPS", "ClaveProdServ", "ClaveUnidad", "Banxico", "MonedaManual",
            "CostoMoneda", "Ciepsiva", "Minimo", "ObjetoImp", "TipoFactor", "Cocina", "Publicar", "PrecioWeb"};
    private static final List<String> NUMERICOS = List.of("Precio1", "Precio2", "Precio3", "Precio4", "IVA", "PrecioSugerido",
            "Costo", "Monedero", "IEPS", "Banxico", "MonedaManual", "CostoMoneda", "Ciepsiva", "Minimo");
    private static final List<String> ENTEROS = List.of("Marca", "Clasificacion", "Activo", "Inventariar", "Proveedor",
            "Cocina", "Publicar", "PrecioWeb");

    /**
     * Creates (id "0") or updates a product of the business from the form's fields: {result, product id}. Result 1 created,
     * 2 updated, 3 the barcode is another product's, 0 no description (nothing saved, no id). A new product's Existencia is
     * its first stock, entered into the default warehouse as a goods entry; on update the stock is left as it is.
     */
    private static String[] guardar(String bd, String id, Map<String, String> p) throws SQLException {
        String descripcion = p.getOrDefault("Descripcion", "").trim();
        String codigo = p.getOrDefault("Codigo", "").trim();
        int producto = entero(id, 0);
        if (descripcion.isEmpty() || bd == null) return new String[]{"0", null};
        if (!codigo.isEmpty() && one("SELECT ID FROM productos WHERE basedatos = ? AND Codigo = ? AND ID <> ?", bd, codigo, producto) != null) {
            return new String[]{"3", id};
        }
        List<String> campos = new ArrayList<>();
        List<Object> valores = new ArrayList<>();
        for (String campo : CAMPOS) {
            if (!p.containsKey(campo.equals("Cocina") ? "cocina" : campo)) continue;
            String v = p.get(campo.equals("Cocina") ? "cocina" : campo);
            campos.add(campo);
            valores.add(NUMERICOS.contains(campo) ? numero(v) : ENTEROS.contains(campo) ? Integer.valueOf(entero(v, 0))
                    : campo.equals("Codigo") ? codigo : campo.equals("Descripcion") ? descripcion : v == null ? "" : v.trim());
        }
        if (producto == 0) {
            campos.add("basedatos");
            valores.add(bd);
            producto = (int) insert("INSERT INTO productos (" + String.join(", ", campos) + ") VALUES ("
                    + "?, ".repeat(campos.size() - 1) + "?)", valores.toArray());
            BigDecimal existencia = numero(p.get("Existencia"));
            if (existencia.signum() > 0) {
                int almacen = almacen(bd, 0);
                BigDecimal costo = numero(p.get("Costo"));
                long entrada = movimiento(bd, "Entrada", p.get("Usuario"), "Existencia inicial", entero(p.get("Proveedor"), 0), 0,
                        almacen, "", costo.multiply(existencia));
                linea(entrada, producto, existencia, costo);
                sumar(producto, almacen, existencia);
            }
            return new String[]{"1", String.valueOf(producto)};
        }
        valores.add(producto);
        update("UPDATE productos SET " + String.join(" = ?, ", campos) + " = ? WHERE ID = ?", valores.toArray());
        return new String[]{"2", String.valueOf(producto)};
    }

    // ---- history ----

    /** The product's entries (goods entries, transfers in) or exits (sale lines, transfers out), within the dates if given. */
    private static Map<String, Object> historial(Map<String, String> p, boolean entradas) throws SQLException {
        int producto = entero(p.get("IdProducto"), -1);
        Timestamp desde = dia(p.get("FechaInicio"), 0), hasta = dia(p.get("FechaFinal"), 1);
        String fechas = " AND m.Fecha >= ? AND m.Fecha < ?";
        List<Map<String, Object>> out = new ArrayList<>();
        List<Map<String, Object>> movimientos = rows("SELECT m.ID, d.Cantidad, d.Cantidad * d.Importe AS Total, m.Usuario, m.Fecha,"
                + " m.Observaciones, m.Tipo FROM movimientos_detalles d JOIN movimientos m ON m.ID = d.Movimiento"
                + " WHERE d.Producto = ? AND m.basedatos = ?" + (entradas ? "" : " AND m.Tipo = 'Traspaso'") + fechas
                + " ORDER BY m.Fecha, m.ID", producto, bd(p), desde, hasta);
        for (Map<String, Object> r : movimientos) {
            Map<String, Object> m = row("Cuenta", r.get("ID").toString(), "Cantidad", cifra(r.get("Cantidad")), "Importe",
                    cifra(r.get("Total")), "Usuario", texto(r.get("Usuario")), "Fecha", date((Timestamp) r.get("Fecha")),
                    "Observaciones", texto(r.get("Observaciones")), "Origen", r.get("Tipo"));
            if (!entradas) m.put("Liquidada", 1);
            out.add(m);
        }
        if (!entradas) {
            for (Map<String, Object> r : rows("SELECT m.ID, d.Cantidad, d.Importe, m.Usuario, m.Fecha, m.Observaciones, m.Liquidada"
                    + " FROM ventas_detalles d JOIN ventas m ON m.ID = d.Venta WHERE d.Producto = ? AND m.basedatos = ?" + fechas
                    + " ORDER BY m.Fecha, m.ID", producto, bd(p), desde, hasta)) {
                out.add(row("Cuenta", r.get("ID").toString(), "Cantidad", cifra(r.get("Cantidad")), "Importe", cifra(r.get("Importe")),
                        "Usuario", texto(r.get("Usuario")), "Fecha", date((Timestamp) r.get("Fecha")),
                        "Observaciones", texto(r.get("Observaciones")), "Origen", "Venta", "Liquidada", r.get("Liquidada")));
            }
        }
        out.sort(Comparator.comparing(m -> ((Map<?, ?>) m.get("Fecha")).get("date").toString()));
        return list("Producto", out);
    }

    /** The start of a yyyyMMdd day plus some days; no date gives the widest bound. */
    private static Timestamp dia(String yyyymmdd, int mas) {
        if (yyyymmdd == null || yyyymmdd.isBlank()) return Timestamp.valueOf(mas == 0 ? "1900-01-01 00:00:00" : "9999-12-31 00:00:00");
        return Timestamp.valueOf(LocalDate.parse(yyyymmdd.trim(), DateTimeFormatter.BASIC_ISO_DATE).plusDays(mas).atStartOfDay());
    }

    // ---- values ----

    private static String bd(Map<String, String> p) {
        String bd = p.containsKey("basedatos") ? p.get("basedatos") : p.get("BaseDatos");
        return bd == null || bd.isBlank() ? null : bd;
    }

    /** An amount as text with a decimal point and at least two decimals ("12.50", "0.16", "0.265"). */
    static String cifra(Object v) {
        BigDecimal d = v == null ? BigDecimal.ZERO : v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
        d = d.stripTrailingZeros();
        return d.setScale(Math.max(2, d.scale()), RoundingMode.HALF_UP).toPlainString();
    }

    private static String texto(Object v) {
        return v == null ? "" : v.toString();
    }

    /** A number as the app sends it ("1,234.50", "3.0", "" or null as 0). */
    static BigDecimal numero(String s) {
        try {
            return new BigDecimal(s.replace(",", "").replace("$", "").trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    static int entero(String s, int otro) {
        try {
            return new BigDecimal(s.trim()).intValueExact();
        } catch (Exception e) {
            return otro;
        }
    }

    private Inventario() {
    }
}
