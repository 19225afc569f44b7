// Backend stand-in, services area: the appointment agenda, the delivery sections, service orders (a comanda on a
// stand-in table of a delivery section), the kitchen/dispatch monitor of pending and finished order lines (dine-in and
// delivery) and the waiter notices. Tables in servicios.sql; comandas in restaurante.sql; products, clients, sales and
// the register (funds, withdrawals, expenses) are the store's (Tienda.java, inventario.sql, catalogos.sql).
package backend;

import static backend.Backend.*;
import static backend.Restaurante.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Servicios {
    static final String OCUPADA = "Fecha y Hora Ocupada";

    static void register() {
        schema("servicios.sql");

        // ---- agenda ----
        on("agenda_servicios.php", p -> {
            Timestamp dia = fecha(p.get("Fecha"));
            if (dia == null) return list("Agenda", List.of());
            return list("Agenda", conFechas(rows("SELECT Fecha, Hora, Cliente, Servicio, Domicilio, Delegacion, CP, Contacto, IdServicio,"
                    + " Estado, idEvent FROM serv_agenda WHERE BaseDatos = ? AND Fecha = ? ORDER BY Hora", p.get("BaseDatos"), dia)));
        });
        // a new appointment, unless the business has one at that day and hour
        on("datos_agenda_servicios_diahora.php", p -> {
            Timestamp dia = fecha(p.get("Fecha")), hora = hora(p.get("Hora"));
            String resultado;
            if (dia == null || hora == null) {
                resultado = "Fecha u hora no valida";
            } else if (one("SELECT ID FROM serv_agenda WHERE BaseDatos = ? AND Fecha = ? AND Hora = ?", p.get("basedatos"), dia, hora) != null) {
                resultado = OCUPADA;
            } else {
                insert("INSERT INTO serv_agenda (BaseDatos, IdServicio, Cliente, Fecha, Hora, Servicio, Domicilio, Delegacion, CP, Contacto,"
                                + " Seleccion, Estado, idEvent) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        p.get("basedatos"), p.get("IdServicio"), p.get("Cliente"), dia, hora, p.get("Servicio"), p.get("Domicilio"),
                        p.get("Delegacion"), cp(p.get("CP")), p.get("Contacto"), entero(p.get("seleccionservicio")), p.get("Estado"),
                        (long) entero(p.get("idEvent")));
                resultado = "Servicio Agregado";
            }
            return list("Servicio", List.of(row("Resultado", resultado)));
        });
        on("datos_agenda_servicios.php", p -> {
            Timestamp dia = fecha(p.get("Fecha")), hora = hora(p.get("Hora"));
            String id = p.get("IdServicio"), bd = p.get("basedatos");
            if (dia == null || hora == null) return list("Servicio", List.of());
            update("UPDATE serv_agenda SET Cliente = ?, Fecha = ?, Hora = ?, Servicio = ?, Domicilio = ?, Delegacion = ?, CP = ?, Contacto = ?,"
                            + " Seleccion = ?, Estado = ?, idEvent = ? WHERE IdServicio = ? AND BaseDatos = ?",
                    p.get("Cliente"), dia, hora, p.get("Servicio"), p.get("Domicilio"), p.get("Delegacion"), cp(p.get("CP")), p.get("Contacto"),
                    entero(p.get("seleccionservicio")), p.get("Estado"), (long) entero(p.get("idEvent")), id, bd);
            List<Map<String, Object>> out = new ArrayList<>();
            SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd"), h = new SimpleDateFormat("HH:mm");
            for (Map<String, Object> r : rows("SELECT * FROM serv_agenda WHERE IdServicio = ? AND BaseDatos = ?", id, bd)) {
                out.add(row("IdServicio", numeroOTexto(r.get("IdServicio")), "Cliente", r.get("Cliente"),
                        "Fecha", d.format((Timestamp) r.get("Fecha")), "Hora", h.format((Timestamp) r.get("Hora")),
                        "Servicio", r.get("Servicio"), "Domicilio", r.get("Domicilio"), "Delegacion", r.get("Delegacion"),
                        "CP", r.get("CP") == null ? 0 : r.get("CP"), "Contacto", r.get("Contacto"), "seleccionservicio", r.get("Seleccion"),
                        "Estado", numeroOTexto(r.get("Estado"))));
            }
            return list("Servicio", out);
        });
        on("datos_agenda_servicios_eliminar.php", p -> {
            int n = update("DELETE FROM serv_agenda WHERE IdServicio = ? AND BaseDatos = ?", p.get("IdServicio"), p.get("basedatos"));
            return list("Servicio", List.of(row("Mensaje", n > 0 ? "Servicio eliminado" : "El servicio no existe")));
        });
        on("ObtenerTiempoAjustes.php", p -> {
            String tiempo = one("SELECT Tiempo FROM negocios WHERE BaseDatos = ?", p.get("BaseDatos"));
            return list("Negocio", List.of(row("Tiempo", tiempo == null || tiempo.isBlank() ? null : entero(tiempo))));
        });
        // ---- delivery sections ----
        on("Obtener_Delivers_Filtradas.php", p -> {
            String bd = p.get("basededatos");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : rows("SELECT IdDeliver, DeliverName, Usuario FROM serv_delivers WHERE BaseDatos = ? AND Interno = ?"
                    + " ORDER BY IdDeliver", bd, entero(p.getOrDefault("interno", "0")))) {
                out.add(row("IdDeliver", r.get("IdDeliver"), "DeliverName", r.get("DeliverName"), "BaseDatos", numeroNegocio(bd),
                        "Usuario", r.get("Usuario")));
            }
            return list("Deliver", out);
        });
        on("insertar_Deliver.php", p -> {
            String nombre = p.getOrDefault("DeliverName", "").trim();
            if (nombre.isEmpty()) return list("Insertado", List.of(row("Mensaje", "Escriba el nombre")));
            insert("INSERT INTO serv_delivers (BaseDatos, DeliverName, Usuario) VALUES (?, ?, ?)", p.get("BaseDatos"), nombre, p.get("Usuario"));
            return list("Insertado", List.of(row("Mensaje", "OK")));
        });
        on("ModificarDeliver.php", p -> {
            int n = update("UPDATE serv_delivers SET DeliverName = ?, Usuario = ? WHERE IdDeliver = ? AND BaseDatos = ?",
                    p.getOrDefault("DeliverName", "").trim(), p.get("Usuario"), entero(p.get("Id")), p.get("BaseDatos"));
            return list("Modificado", List.of(row("Mensaje", n > 0 ? "Modificado" : "No existe")));
        });

        // ---- service orders ----
        on("Select_productos_post.php", p -> productos("basedatos = ?", p.get("basedatos")));
        on("select_productosClasificaciones2.php", p -> list("comanda",
                productos("Clasificacion = ? AND basedatos = ?", entero(p.get("clasificacion")), p.get("BaseDatos"))));
        // a product by its code (or its id); estado 4 when there is none
        on("Productos_codigo3.php", p -> {
            String codigo = p.getOrDefault("codigo", "").trim();
            List<Map<String, Object>> r = text("SELECT Descripcion, CAST(ID AS VARCHAR) AS ID, CAST(Precio1 AS VARCHAR) AS Precio,"
                            + " CAST(IVA AS VARCHAR) AS IVA, CAST(IEPS AS VARCHAR) AS IEPS FROM productos"
                            + " WHERE basedatos = ? AND Activo = 1 AND (Codigo = ? OR CAST(ID AS VARCHAR) = ?) ORDER BY ID",
                    p.get("basedatos"), codigo, codigo);
            return r.isEmpty() ? row("estado", 4) : row("estado", 1, "Producto", r.subList(0, 1));
        });
        // the stand-in table of a delivery order: the customer's name in the section
        on("CrearMesaDeliverVoley.php", p -> {
            int deliver = entero(p.get("deliver"));
            if (one("SELECT IdDeliver FROM serv_delivers WHERE IdDeliver = ? AND BaseDatos = ?", deliver, p.get("basedatos")) == null) {
                return list("Mesas", List.of());
            }
            long mesa = insert("INSERT INTO rest_mesas (BaseDatos, Area, Descripcion, Estado, Deliver, Modifico) VALUES (?, 0, ?, 1, ?, ?)",
                    p.get("basedatos"), p.getOrDefault("descripcion", "").trim(), deliver, p.get("usuario"));
            return list("Mesas", List.of(row("Mensaje", String.valueOf(mesa))));
        });
        on("CrearComandaVolley.php", p -> {
            int comanda = abrirComanda(p);
            return list("Comanda", List.of(row("Mensaje", String.valueOf(comanda),
                    "Pedido", one("SELECT Pedido FROM rest_comandas WHERE Comanda = ?", comanda))));
        });
        on("CrearComandaDetallesVoleyJson.php", p -> {
            JsonArray pedidos = JsonParser.parseString(p.getOrDefault("pedidos", "[]")).getAsJsonArray();
            int n = 0;
            for (JsonElement e : pedidos) {
                JsonObject l = e.getAsJsonObject();
                int comanda = entero(s(l, "comanda"));
                if (one("SELECT Comanda FROM rest_comandas WHERE Comanda = ? AND Cerrada = 0", comanda) == null) {
                    return row("Mensaje", "hubo un error");
                }
                agregarLinea(comanda, entero(s(l, "persona")), s(l, "cantidad"), entero(s(l, "producto")), s(l, "importe"),
                        s(l, "descripcion"), s(l, "observaciones"), s(l, "precio"), s(l, "usuario"));
                n++;
            }
            return row("Mensaje", n == 0 ? "Sin productos" : "OK");
        });

        // ---- monitor: pending lines ----
        on("ObtenerCocinaUsuarioVoley.php", p -> list("Cocina", text(
                "SELECT CAST(k.Cocina AS VARCHAR) AS Mensaje, k.Descripcion FROM usuarios u JOIN rest_cocineros c ON c.Usuario = u.ID"
                        + " JOIN rest_cocinas k ON k.Cocina = c.Cocina WHERE u.NombreUsuario = ?", p.get("usuario"))));
        on("MonitorComandaDeliversVoleyJunto.php", p -> list("Mesas", text(
                "SELECT DISTINCT m.Descripcion AS Mesa, c.Comanda FROM rest_comandas c JOIN rest_mesas m ON m.Mesa = c.Mesa"
                        + " JOIN rest_comanda_detalles d ON d.Comanda = c.Comanda WHERE c.BaseDatos = ? AND m.Deliver <> 0 AND d.Terminado = 0"
                        + " ORDER BY c.Comanda", p.get("basedatos"))));
        on("MonitorCocinaDeliverVoleyJson.php", p -> list("Monitor", lineas(p.get("Monitor"), 0, true)));
        on("MonitorComandaCocina.php", p -> list("Monitor", comandasMesa(p.get("basedatos"), 0, false, null, null)));
        on("MonitorComandaCocinaAreas.php", p -> list("Monitor", comandasMesa(p.get("basedatos"), entero(p.get("area")), false, null, null)));
        on("MonitorCocinaRepartoJson2.php", p -> list("Monitor", lineas(p.get("Monitor"), 0, false)));
        on("TerminarPedidoVoleyJson.php", p -> row("Mensaje", terminar(p.get("terminar"), false) + " renglones terminados"));
        on("EliminarPedidoPersona.php", p -> row("Mensaje", terminar(p.get("terminar"), true) + " renglones terminados"));
        on("ObtenerTokensMeserosVoley.php", p -> list("Monitor", text(
                "SELECT u.Token AS token FROM rest_comandas c JOIN usuarios u ON u.NombreUsuario = c.Usuario"
                        + " WHERE c.Comanda = ? AND u.Token IS NOT NULL", entero(p.get("comanda")))));
        on("NotificacionMeserosVoley.php", p -> notificar(p.get("Token"), p.get("mesa")));

        // ---- monitor: finished lines in a time range ----
        on("MonitorComandaDeliversEntregados.php", p -> {
            Timestamp[] r = rango(p);
            return list("Mesas", text("SELECT DISTINCT m.Descripcion AS Mesa, c.Comanda FROM rest_comandas c JOIN rest_mesas m ON m.Mesa = c.Mesa"
                    + " JOIN rest_comanda_detalles d ON d.Comanda = c.Comanda WHERE c.BaseDatos = ? AND m.Deliver <> 0 AND d.Terminado = 1"
                    + " AND d.FechaTerminado BETWEEN ? AND ? ORDER BY c.Comanda", p.get("basedatos"), r[0], r[1]));
        });
        on("MonitorCocinaDeliverEntregados.php", p -> list("Monitor", lineas(p.get("Monitor"), 1, true)));
        on("MonitorComandaCocinaEntregados.php", p -> {
            Timestamp[] r = rango(p);
            return list("Monitor", comandasMesa(p.get("basedatos"), 0, true, r[0], r[1]));
        });
        on("MonitorComandaCocinaEntregadosAreas.php", p -> {
            Timestamp[] r = rango(p);
            return list("Monitor", comandasMesa(p.get("basedatos"), entero(p.get("area")), true, r[0], r[1]));
        });
        on("MonitorCocinaRepartoEntregados.php", p -> list("Monitor", lineas(p.get("Monitor"), 1, false)));
    }

    private static List<Map<String, Object>> productos(String donde, Object... args) throws Exception {
        return conFechas(rows("SELECT ID, Descripcion, Precio1 AS Precio, IVA, IEPS FROM productos WHERE " + donde
                + " AND Activo = 1 ORDER BY ID", args), "Precio", "IVA", "IEPS");
    }

    /** Dine-in comandas (of an area, 0: all) with pending lines, or with lines finished in the range. */
    private static List<Map<String, Object>> comandasMesa(String bd, int area, boolean terminados, Timestamp desde, Timestamp hasta)
            throws Exception {
        String sql = "SELECT DISTINCT c.Comanda FROM rest_comandas c"
                + " JOIN rest_mesas m ON m.Mesa = c.Mesa JOIN rest_comanda_detalles d ON d.Comanda = c.Comanda"
                + " WHERE c.BaseDatos = ? AND m.Deliver = 0 AND (? = 0 OR m.Area = ?) AND d.Terminado = ?"
                + (terminados ? " AND d.FechaTerminado BETWEEN ? AND ?" : "") + " ORDER BY c.Comanda";
        return terminados ? text(sql, bd, area, area, 1, desde, hasta) : text(sql, bd, area, area, 0);
    }

    /**
     * The lines (pending: estado 0, finished: 1) of each comanda of the Monitor list [{comanda, cocina}], one array a
     * comanda, by person; only products of the kitchen when one is given.
     */
    private static List<List<Map<String, Object>>> lineas(String monitor, int estado, boolean deliver) throws Exception {
        List<List<Map<String, Object>>> out = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(monitor == null ? "[]" : monitor).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            int comanda = entero(s(o, "comanda")), cocina = entero(s(o, "cocina"));
            List<Map<String, Object>> ls = rows("SELECT d.Persona, d.Observaciones, d.Cancelado, d.Cantidad, d.Descripcion, d.Fecha,"
                    + " d.Renglon, d.Comanda, m.Descripcion AS Mesa, COALESCE(a.Descripcion, '') AS Area,"
                    + " COALESCE(v.DeliverName, '') AS Reparto, c.Usuario, c.Rondas FROM rest_comanda_detalles d"
                    + " JOIN rest_comandas c ON c.Comanda = d.Comanda JOIN rest_mesas m ON m.Mesa = c.Mesa"
                    + " LEFT JOIN rest_areas a ON a.Area = m.Area LEFT JOIN serv_delivers v ON v.IdDeliver = m.Deliver"
                    + " LEFT JOIN productos r ON r.ID = d.Producto"
                    + " WHERE d.Comanda = ? AND d.Terminado = ? AND (? = 0 OR COALESCE(r.Cocina, 0) IN (0, ?))"
                    + " ORDER BY d.Persona, d.Renglon", comanda, estado, cocina, cocina);
            if (ls.isEmpty()) continue;
            List<Map<String, Object>> comandaOut = new ArrayList<>();
            for (Map<String, Object> l : ls) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("Persona", l.get("Persona"));
                m.put("Observaciones", l.get("Observaciones") == null ? "" : l.get("Observaciones"));
                m.put("Cancelado", l.get("Cancelado"));
                m.put("Cantidad", ((BigDecimal) l.get("Cantidad")).doubleValue());
                m.put("Descripcion", l.get("Descripcion"));
                m.put("Fecha", date((Timestamp) l.get("Fecha")));
                m.put("Renglon", l.get("Renglon").toString());
                m.put("Comanda", l.get("Comanda").toString());
                m.put("Mesa", l.get("Mesa"));
                if (deliver) {
                    m.put("Reparto", l.get("Reparto"));
                    m.put("Mesero", l.get("Usuario"));
                } else {
                    // the card shows " / Area - Mesa" and finishing splits it on "-"
                    m.put("Area", l.get("Area").toString().replace("-", " "));
                    m.put("Usuario", l.get("Usuario"));
                    // a table that ordered again: how many rounds came after its first order
                    m.put("Concurrencia", (Integer) l.get("Rondas") - 1);
                    m.put("PrimerPedido", (Integer) l.get("Rondas") == 1 ? 1 : 0);
                }
                comandaOut.add(m);
            }
            out.add(comandaOut);
        }
        return out;
    }

    /** Marks the listed lines [{comanda, renglon(, persona)}] finished; with persona only that person's lines. */
    private static int terminar(String terminar, boolean porPersona) throws Exception {
        int n = 0;
        for (JsonElement e : JsonParser.parseString(terminar == null ? "[]" : terminar).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            n += update("UPDATE rest_comanda_detalles SET Terminado = 1, FechaTerminado = LOCALTIMESTAMP WHERE Comanda = ? AND Renglon = ?"
                            + " AND Terminado = 0" + (porPersona ? " AND Persona = ?" : ""),
                    porPersona ? new Object[]{entero(s(o, "comanda")), entero(s(o, "renglon")), entero(s(o, "persona"))}
                            : new Object[]{entero(s(o, "comanda")), entero(s(o, "renglon"))});
        }
        return n;
    }

    private static Timestamp[] rango(Map<String, String> p) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd HH:mm");
        return new Timestamp[]{new Timestamp(f.parse(p.get("fechai")).getTime()), new Timestamp(f.parse(p.get("fechaf")).getTime() + 59_999)};
    }

    private static String s(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    /** "20240305" or "2024-03-05" as that day's midnight. */
    private static Timestamp fecha(String s) {
        if (s == null) return null;
        try {
            return new Timestamp(new SimpleDateFormat("yyyyMMdd").parse(s.replace("-", "").trim()).getTime());
        } catch (Exception e) {
            return null;
        }
    }

    /** "14:30" or "9:5" as that time of 1900-01-01, like SQL Server's time-of-day values. */
    private static Timestamp hora(String s) {
        if (s == null) return null;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd H:m");
            f.setLenient(false);
            return new Timestamp(f.parse("1900-01-01 " + s.trim()).getTime());
        } catch (Exception e) {
            return null;
        }
    }

    private static Integer cp(String s) {
        return s == null || s.isBlank() ? null : entero(s);
    }

    private static Object numeroOTexto(Object v) {
        try {
            return Integer.valueOf(v.toString().trim());
        } catch (Exception e) {
            return v;
        }
    }

    /** The business's number: "negocio12" gives 12. */
    private static int numeroNegocio(String bd) {
        return bd == null ? 0 : entero(bd.replaceAll("\\D", ""));
    }

    private Servicios() {
    }
}
