// Backend stand-in, restaurant area: areas, tables, kitchens and cooks, comandas (orders per table and person) and
// their lines, the bill, the lines of a table to charge and freeing it, the ticket number, the notices to cooks, and
// the web shop's orders. Tables in restaurante.sql; the sale itself, its ticket and goods entries are the store's and
// inventory's endpoints (Tienda.java, Inventario.java).
package backend;

import static backend.Backend.*;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Restaurante {
    static final String LIMITE_COCINAS = "Ya no puede crear mas cocinas";
    /** Kitchens a business may have. */
    static final int MAXIMO_COCINAS = 5;

    static void register() {
        schema("restaurante.sql");

        // ---- areas and tables ----
        Endpoint areas = p -> list("Areas", text(
                "SELECT Area, Descripcion, COALESCE(Modifico, '') AS Modifico FROM rest_areas WHERE BaseDatos = ? ORDER BY Area",
                p.get("basedatos")));
        on("ObtenerAreas.php", areas);
        on("ObtenerAreasVoley.php", areas);
        on("CrearArea.php", p -> {
            String nombre = p.getOrDefault("descripcion", "").trim();
            int area = entero(p.get("area"));
            String mensaje;
            if (nombre.isEmpty()) {
                mensaje = "Escriba el nombre del area";
            } else if (area == 0) {
                insert("INSERT INTO rest_areas (BaseDatos, Descripcion, Modifico) VALUES (?, ?, ?)",
                        p.get("basedatos"), nombre, p.get("usuario"));
                mensaje = "Area creada";
            } else {
                mensaje = update("UPDATE rest_areas SET Descripcion = ?, Modifico = ? WHERE Area = ?", nombre, p.get("usuario"), area) > 0
                        ? "Area modificada" : "El area no existe";
            }
            return list("Areas", List.of(row("Mensaje", mensaje)));
        });
        on("ObtenerMesas.php", p -> list("Mesas", rows(
                "SELECT Mesa, Descripcion, Estado FROM rest_mesas WHERE Area = ? AND BaseDatos = ? ORDER BY Mesa",
                entero(p.get("area")), p.get("basedatos"))));
        on("ObtenerMesasOcupadas.php", p -> list("Mesas", rows(
                "SELECT Mesa, Descripcion, Estado FROM rest_mesas m WHERE Area = ? AND BaseDatos = ? AND Estado = 1"
                        + " AND EXISTS (SELECT 1 FROM rest_comandas c WHERE c.Mesa = m.Mesa AND c.Cerrada = 0) ORDER BY Mesa",
                entero(p.get("area")), p.get("basedatos"))));
        on("CrearMesa.php", p -> {
            String nombre = p.getOrDefault("descripcion", "").trim();
            int mesa = entero(p.get("mesa"));
            int area = entero(p.get("area"));
            String mensaje;
            if (nombre.isEmpty()) {
                mensaje = "Escriba el nombre de la mesa";
            } else if (mesa == 0) {
                if (one("SELECT Area FROM rest_areas WHERE Area = ? AND BaseDatos = ?", area, p.get("basedatos")) == null) {
                    mensaje = "El area no existe";
                } else {
                    insert("INSERT INTO rest_mesas (BaseDatos, Area, Descripcion, Modifico) VALUES (?, ?, ?, ?)",
                            p.get("basedatos"), area, nombre, p.get("usuario"));
                    mensaje = "Mesa creada";
                }
            } else {
                // a table keeps its area when it is renamed
                mensaje = update("UPDATE rest_mesas SET Descripcion = ?, Modifico = ? WHERE Mesa = ?", nombre, p.get("usuario"), mesa) > 0
                        ? "Mesa modificada" : "La mesa no existe";
            }
            return list("Mesas", List.of(row("Mensaje", mensaje)));
        });

        // ---- kitchens and cooks ----
        on("MaximoCocina.php", p -> {
            int cocinas = Integer.parseInt(one("SELECT COUNT(*) FROM rest_cocinas WHERE BaseDatos = ?", p.get("basedatos")));
            String mensaje = cocinas >= MAXIMO_COCINAS ? LIMITE_COCINAS
                    : "Puede crear " + (MAXIMO_COCINAS - cocinas) + " cocinas mas";
            return list("Cocina", List.of(row("Mensaje", mensaje)));
        });
        on("ObtenerCocina.php", p -> list("Cocina", text(
                "SELECT Cocina, Descripcion, COALESCE(Modifico, '') AS Modifico FROM rest_cocinas WHERE BaseDatos = ? ORDER BY Cocina",
                p.get("basedatos"))));
        on("CrearCocina.php", p -> {
            String nombre = p.getOrDefault("descripcion", "").trim();
            int cocina = entero(p.get("cocina"));
            String mensaje;
            if (nombre.isEmpty()) {
                mensaje = "Escriba el nombre de la cocina";
            } else if (cocina == 0) {
                int cocinas = Integer.parseInt(one("SELECT COUNT(*) FROM rest_cocinas WHERE BaseDatos = ?", p.get("basedatos")));
                if (cocinas >= MAXIMO_COCINAS) {
                    mensaje = LIMITE_COCINAS;
                } else {
                    insert("INSERT INTO rest_cocinas (BaseDatos, Descripcion, Modifico) VALUES (?, ?, ?)",
                            p.get("basedatos"), nombre, p.get("usuario"));
                    mensaje = "Cocina creada";
                }
            } else {
                mensaje = update("UPDATE rest_cocinas SET Descripcion = ?, Modifico = ? WHERE Cocina = ?", nombre, p.get("usuario"), cocina) > 0
                        ? "Cocina modificada" : "La cocina no existe";
            }
            return list("Cocina", List.of(row("Mensaje", mensaje)));
        });
        // the business's users with the kitchen profile (5), with the kitchen each works in (0: none)
        on("ObtenerCocineros.php", p -> list("Aceptar", rows(
                "SELECT CAST(u.ID AS VARCHAR) AS ID, u.NombreUsuario AS NombreUs, COALESCE(c.Cocina, 0) AS Cocina FROM usuarios u"
                        + " LEFT JOIN rest_cocineros c ON c.Usuario = u.ID WHERE u.BaseDatos = ? AND u.Permisos = '5' ORDER BY u.ID",
                p.get("basedatos"))));
        on("AsignarCocina.php", p -> {
            String id = one("SELECT ID FROM usuarios WHERE NombreUsuario = ? AND BaseDatos = ?", p.get("NombreUs"), p.get("basedatos"));
            int cocina = entero(p.get("cocina"));
            String mensaje;
            if (id == null) {
                mensaje = "El cocinero no existe";
            } else if (cocina != 0 && one("SELECT Cocina FROM rest_cocinas WHERE Cocina = ? AND BaseDatos = ?", cocina, p.get("basedatos")) == null) {
                mensaje = "La cocina no existe";
            } else {
                update("MERGE INTO rest_cocineros (Usuario, Cocina) KEY (Usuario) VALUES (?, ?)", Integer.parseInt(id), cocina);
                mensaje = cocina == 0 ? "Cocinero sin cocina" : "Cocina asignada";
            }
            return list("Aceptar", List.of(row("Mensaje", mensaje)));
        });

        // ---- the catalogue the waiter orders from ----
        on("select_productosClasificaciones.php", p -> list("comanda", rows(
                "SELECT CAST(ID AS VARCHAR) AS Producto, Descripcion, Precio1 FROM productos"
                        + " WHERE Clasificacion = ? AND basedatos = ? AND Activo = 1 ORDER BY ID",
                entero(p.get("clasificacion")), p.get("BaseDatos"))));

        // ---- comandas ----
        on("CrearComanda.php", p -> list("Comanda", List.of(row("Mensaje", String.valueOf(abrirComanda(p))))));
        on("CrearComandaDetalles.php", p -> {
            int comanda = entero(p.get("comanda"));
            if (one("SELECT Comanda FROM rest_comandas WHERE Comanda = ? AND Cerrada = 0", comanda) == null) {
                return list("Comanda", List.of(row("Mensaje", "hubo un error")));
            }
            agregarLinea(comanda, entero(p.get("persona")), p.get("cantidad"), entero(p.get("producto")), p.get("importe"),
                    p.get("descripcion"), p.get("observaciones"), p.get("precio"), null);
            return list("Comanda", List.of(row("Mensaje", "OK")));
        });
        // tokens of the cooks of the kitchen that prepares the product (a product of no kitchen: every cook)
        on("ObtenerTokensCocineros.php", p -> {
            int cocina = entero(one("SELECT Cocina FROM productos WHERE ID = ?", entero(p.get("producto"))));
            return list("Monitor", text("SELECT u.Token AS token FROM usuarios u JOIN rest_cocineros c ON c.Usuario = u.ID"
                            + " WHERE u.BaseDatos = ? AND u.Permisos = '5' AND u.Token IS NOT NULL AND c.Cocina <> 0 AND (? = 0 OR c.Cocina = ?)",
                    p.get("BaseDatos"), cocina, cocina));
        });
        on("notificacionCocineros.php", p -> notificar(p.get("Token"), "cocina"));
        on("ObtenerComanda.php", p -> list("Imprimir", conFechas(rows(
                "SELECT CAST(Comanda AS VARCHAR) AS Comanda, Fecha FROM rest_comandas WHERE Mesa = ? AND BaseDatos = ? AND Cerrada = 0",
                entero(p.get("mesa")), p.get("basedatos")))));
        on("ObtenerComandaDetalles.php", p -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : rows("SELECT Cantidad, Descripcion, Importe FROM rest_comanda_detalles WHERE Comanda = ?"
                    + " AND Cancelado = 0 ORDER BY Renglon", entero(p.get("comanda")))) {
                out.add(row("Cantidad", cantidad(r.get("Cantidad")), "Descripcion", r.get("Descripcion"), "Importe", dinero(r.get("Importe"))));
            }
            return list("Imprimir", out);
        });
        on("MaximoPersonas.php", p -> list("Persona", List.of(row("Mensaje", entero(one(
                "SELECT MAX(Persona) FROM rest_comanda_detalles WHERE Comanda = ? AND Cancelado = 0", entero(p.get("comanda"))))))));
        on("PedidosPersonas.php", p -> list("Persona", conFechas(rows(
                "SELECT Cantidad, Descripcion, CAST(Precio AS VARCHAR) AS Precio, Observaciones FROM rest_comanda_detalles"
                        + " WHERE Comanda = ? AND Persona = ? AND Cancelado = 0 ORDER BY Renglon",
                entero(p.get("comanda")), entero(p.get("persona"))), "Cantidad")));

        // ---- closing and charging a table ----
        // the comanda's lines, one per product, with the product's tax rates
        on("Obtener_CerrarCuenta.php", p -> list("Carrito", conFechas(rows(
                "SELECT d.Producto, MIN(d.Descripcion) AS Descripcion, SUM(d.Cantidad) AS Cantidad, COALESCE(MIN(r.IVA), 0) AS IVA,"
                        + " COALESCE(MIN(r.IEPS), 0) AS IEPS, CAST(MIN(d.Precio) AS VARCHAR) AS Precio FROM rest_comanda_detalles d"
                        + " LEFT JOIN productos r ON r.ID = d.Producto WHERE d.Comanda = ? AND d.Cancelado = 0"
                        + " GROUP BY d.Producto ORDER BY MIN(d.Renglon)", entero(p.get("comanda"))), "Cantidad", "IVA", "IEPS")));
        // the comanda is closed and its table free again
        on("LiberarMesa.php", p -> {
            int mesa = entero(p.get("mesa"));
            update("UPDATE rest_comandas SET Cerrada = 1 WHERE Comanda = ? AND Mesa = ?", entero(p.get("comanda")), mesa);
            int abiertas = Integer.parseInt(one("SELECT COUNT(*) FROM rest_comandas WHERE Mesa = ? AND Cerrada = 0", mesa));
            if (abiertas == 0) update("UPDATE rest_mesas SET Estado = 0 WHERE Mesa = ?", mesa);
            return list("Mesa", List.of(row("Mensaje", abiertas == 0 ? "Mesa liberada" : "La mesa tiene otra cuenta abierta")));
        });
        // the user's ticket number of the day: how many sales the user made today (the one just stored included)
        on("Numeracion_Ticket.php", p -> list("ticket", List.of(row("Contador", one(
                "SELECT COUNT(*) FROM ventas WHERE Usuario = ? AND CAST(Fecha AS DATE) = CURRENT_DATE", p.get("usuario"))))));
        // ---- the web shop's orders ----
        on("MonitorPedidosWebNegocios.php", p -> list("Monitor", conFechas(rows(
                "SELECT d.Descripcion, d.Cantidad, COALESCE(d.Observaciones, '') AS Observaciones, CAST(d.Pedido AS VARCHAR) AS Pedido,"
                        + " CAST(d.Renglon AS VARCHAR) AS Renglon, w.NombreUsuario, w.Celular FROM rest_pedidos_web_detalles d"
                        + " JOIN rest_pedidos_web w ON w.Pedido = d.Pedido WHERE w.BaseDatos = ? AND d.Terminado = 0"
                        + " ORDER BY d.Pedido, d.Renglon", p.get("basedatos")), "Cantidad")));
        on("TerminarPedidoWebNegocios.php", p -> {
            int n = update("UPDATE rest_pedidos_web_detalles SET Terminado = 1 WHERE Pedido = ? AND Renglon = ? AND Terminado = 0",
                    entero(p.get("pedido")), entero(p.get("renglon")));
            return list("Monitor", List.of(row("Mensaje", n > 0 ? "Pedido terminado" : "El pedido ya estaba terminado")));
        });
    }

    /** The open comanda of the table, a new round on it when the table orders again, or a new comanda that makes it busy. */
    static int abrirComanda(Map<String, String> p) throws Exception {
        int mesa = entero(p.get("mesa"));
        String abierta = one("SELECT Comanda FROM rest_comandas WHERE Mesa = ? AND Cerrada = 0", mesa);
        if (abierta != null) {
            update("UPDATE rest_comandas SET Rondas = Rondas + 1 WHERE Comanda = ?", Integer.parseInt(abierta));
            return Integer.parseInt(abierta);
        }
        String bd = p.get("basedatos");
        String pedido = String.valueOf(1 + Integer.parseInt(one(
                "SELECT COUNT(*) FROM rest_comandas WHERE BaseDatos = ? AND CAST(Fecha AS DATE) = CURRENT_DATE", bd)));
        long comanda = insert("INSERT INTO rest_comandas (BaseDatos, Mesa, Cliente, Usuario, Pedido, Version, Device) VALUES (?, ?, ?, ?, ?, ?, ?)",
                bd, mesa, p.getOrDefault("cliente", "0"), p.get("usuario"), pedido, p.get("version"), p.get("device"));
        update("UPDATE rest_mesas SET Estado = 1 WHERE Mesa = ?", mesa);
        return (int) comanda;
    }

    /** A line of a comanda, numbered after the last one, in the comanda's current round. */
    static void agregarLinea(int comanda, int persona, String cantidad, int producto, String importe, String descripcion,
                             String observaciones, String precio, String usuario) throws Exception {
        int renglon = 1 + entero(one("SELECT MAX(Renglon) FROM rest_comanda_detalles WHERE Comanda = ?", comanda));
        int ronda = entero(one("SELECT Rondas FROM rest_comandas WHERE Comanda = ?", comanda));
        if (usuario == null) usuario = one("SELECT Usuario FROM rest_comandas WHERE Comanda = ?", comanda);
        update("INSERT INTO rest_comanda_detalles (Comanda, Renglon, Persona, Cantidad, Producto, Importe, Descripcion, Observaciones,"
                        + " Precio, Usuario, Ronda) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                comanda, renglon, persona, decimal(cantidad), producto, decimal(importe), descripcion,
                observaciones == null ? "" : observaciones.trim(), decimal(precio), usuario, ronda);
    }

    static Map<String, Object> notificar(String token, String destino) throws Exception {
        if (token == null || token.isEmpty()) return row("Mensaje", "Sin destinatario");
        insert("INSERT INTO rest_notificaciones (Token, Destino) VALUES (?, ?)", token, destino);
        return row("Mensaje", "OK");
    }

    // ---- values ----

    /** Rows as they are, with timestamps as PHP DateTime JSON and the named decimals as plain numbers. */
    static List<Map<String, Object>> conFechas(List<Map<String, Object>> rows, String... numeros) {
        for (Map<String, Object> r : rows) {
            r.replaceAll((k, v) -> v instanceof Timestamp ? date((Timestamp) v) : v);
            for (String n : numeros) {
                if (r.get(n) instanceof BigDecimal) r.put(n, ((BigDecimal) r.get(n)).doubleValue());
            }
        }
        return rows;
    }

    static int entero(Object s) {
        if (s == null) return 0;
        try {
            return new BigDecimal(s.toString().trim()).intValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static BigDecimal decimal(String s) {
        if (s == null) return BigDecimal.ZERO;
        try {
            return new BigDecimal(s.replace("$", "").replace(",", "").trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    static double numero(String s) {
        return decimal(s).doubleValue();
    }

    /** An amount as text with two decimals: 37.5 gives "37.50". */
    static String dinero(Object v) {
        return String.format(Locale.US, "%.2f", v == null ? 0 : ((Number) v).doubleValue());
    }

    /** A quantity as text without trailing zeros: 2.000 gives "2", 1.500 gives "1.5". */
    static String cantidad(Object v) {
        if (v == null) return "0";
        BigDecimal d = new BigDecimal(v.toString()).stripTrailingZeros();
        return d.scale() < 0 ? d.setScale(0, RoundingMode.UNNECESSARY).toPlainString() : d.toPlainString();
    }

    private Restaurante() {
    }
}
