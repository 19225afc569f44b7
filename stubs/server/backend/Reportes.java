// Backend stand-in, reports area: the cash cut and the cuts reports, profit, receivables payments, expenses, stock,
// inventory cost, cancelled sales, returns and goods entries, worked out from the sales, payments, cuts, expenses,
// stock and entries that the other areas store (main's tables: tienda.sql, ventas.sql, inventario.sql, catalogos.sql),
// plus the lists those report screens pick from (users, brands, clients by city). It makes no tables.
package backend;

import static backend.Backend.*;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Reportes {
    /** The report screens read many keys with getString, which fails on a missing key: nulls are sent as null. */
    private static final Gson CON_NULOS = new GsonBuilder().serializeNulls().create();
    private static final long SEGUNDO = 1000, DIA = 24 * 3600 * SEGUNDO;

    static void register() {
        listas();
        corteDeCaja();
        cortes();
        utilidad();
        abonos();
        gastos();
        existencias();
        canceladas();
        devolucionesYEntradas();
    }

    /** Registers an endpoint whose answer is written keeping null values. */
    private static void en(String nombre, Endpoint endpoint) {
        on(nombre, p -> CON_NULOS.toJson(endpoint.answer(p)));
    }

    // ---- the lists the report screens pick from ----

    private static void listas() {
        // the business's own users: its owner, and the personal accounts linked to it (sub-accounts)
        en("select_Usuario.php", p -> row("estado", 1, "Usuario", text(
                "SELECT NombreUsuario AS Usuario FROM usuarios WHERE BaseDatos = ? AND Cuenta = 'Principal' ORDER BY ID", bd(p))));
        en("select_Usuario_subcuenta.php", p -> row("estado", 1, "Usuario", text("SELECT NombreUsuario AS Usuario FROM usuarios"
                + " WHERE BaseDatos = ? AND Cuenta = 'Secundaria' AND Vinculado = '1' ORDER BY ID", bd(p))));
        en("select_usuarioVoley.php", p -> list("insertar", text("SELECT NombreUsuario FROM usuarios WHERE BaseDatos = ?"
                + " AND (Cuenta = 'Principal' OR Vinculado = '1') ORDER BY ID", bd(p))));

        en("Get_Marcas.php", p -> list("Marcas", text(
                "SELECT ID, Descripcion FROM marcas WHERE basedatos = ? AND Modo = '1' ORDER BY Descripcion", bd(p))));
    }

    // ---- the cash cut (ReporteVentas): the register sessions and, for one, its sections over its time window ----

    private static void corteDeCaja() {
        en("BuscarCortes2.php", p -> {
            List<Map<String, Object>> cortes = new ArrayList<>();
            for (Map<String, Object> c : rows("SELECT Inicio, Cierre, Usuario FROM cortes WHERE basedatos = ? ORDER BY Inicio DESC", bd(p))) {
                cortes.add(row("Inicio", date((Timestamp) c.get("Inicio")),
                        "Cerro", c.get("Cierre") == null ? null : date((Timestamp) c.get("Cierre")), "Usuario", c.get("Usuario")));
            }
            return list("Cortes", cortes);
        });
        en("ReporteVentasClientes.php", p -> {
            Ventana v = new Ventana(p.get("fechainicio"), p.get("fechafinal"));
            return list("Respuesta", text("SELECT c.Alias, SUM(v.Importe) AS Total FROM ventas v JOIN clientes c ON c.ID = v.Cliente"
                    + " WHERE v.basedatos = ? AND v.Liquidada <> 3 AND v.Fecha >= ? AND v.Fecha < ? GROUP BY c.Alias ORDER BY c.Alias",
                    bd(p), v.desde, v.hasta));
        });
        en("ReporteVentasContado.php", p -> ventasDelCorte(p, "11"));
        en("ReporteVentasCredito.php", p -> ventasDelCorte(p, "10"));
        en("ReporteDevoluciones.php", p -> {
            Ventana v = new Ventana(p);
            return list("Reporte", text("SELECT CAST(d.Venta AS VARCHAR) AS Cuenta, d.Cantidad, d.Importe, " + DESCRIPCION_DEVUELTA
                    + " AS Descripcion, d.Fecha AS Fecha_Devolucion FROM vta_devoluciones d LEFT JOIN productos p ON p.ID = d.Producto"
                    + " WHERE d.basedatos = ? AND d.Usuario = ? AND d.Fecha >= ? AND d.Fecha < ? ORDER BY d.Fecha", bd(p), p.get("Usuario"), v.desde, v.hasta));
        });
        en("ReporteAbonos.php", p -> {
            Ventana v = new Ventana(p);
            return list("Reporte", conFormaPagoEntera(text("SELECT a.Fecha, CAST(a.Venta AS VARCHAR) AS Cuenta, a.Importe,"
                    + " COALESCE(c.Alias, '') AS Alias, COALESCE(a.Referencia, '') AS Referencia, a.Forma_Pago FROM vta_abonos a"
                    + " LEFT JOIN ventas s ON s.ID = a.Venta LEFT JOIN clientes c ON c.ID = s.Cliente"
                    + " WHERE a.basedatos = ? AND a.Usuario = ? AND a.Fecha >= ? AND a.Fecha < ? ORDER BY a.Fecha", bd(p), p.get("Usuario"), v.desde, v.hasta)));
        });
        en("ReporteRetiros.php", p -> {
            Ventana v = new Ventana(p);
            return list("Reporte", text("SELECT Fecha, Importe, COALESCE(Descripcion, '') AS Observaciones, CAST(ID AS VARCHAR) AS Retiro"
                    + " FROM retiros WHERE basedatos = ? AND Usuario = ? AND Fecha >= ? AND Fecha < ? ORDER BY Fecha", bd(p), p.get("Usuario"), v.desde, v.hasta));
        });
        en("ReporteFondos.php", p -> {
            Ventana v = new Ventana(p);
            return list("Reporte", text("SELECT Fecha, Importe, COALESCE(Descripcion, '') AS Descripcion, CAST(ID AS VARCHAR) AS Fondo"
                    + " FROM fondos WHERE basedatos = ? AND Usuario = ? AND Fecha >= ? AND Fecha < ? ORDER BY Fecha", bd(p), p.get("Usuario"), v.desde, v.hasta));
        });
        // the lines of the tickets cancelled in the window, those of one ticket together
        en("ReporteVentasCanceladasDetalles.php", p -> {
            Ventana v = new Ventana(p);
            return list("Reporte", text("SELECT CAST(v.ID AS VARCHAR) AS Cuenta, d.Fecha, v.Importe AS Total, d.Cantidad, d.Descripcion,"
                    + " d.Importe FROM vta_cancelados d JOIN ventas v ON v.ID = d.Venta WHERE d.basedatos = ? AND v.Usuario = ?"
                    + " AND d.Fecha >= ? AND d.Fecha < ? ORDER BY v.ID, d.ID", bd(p), p.get("Usuario"), v.desde, v.hasta));
        });
        en("ReporteGastos.php", p -> {
            Ventana v = new Ventana(p);
            return list("Reporte", text("SELECT g.Fecha, g.Importe, COALESCE(g.Descripcion, '') AS Observaciones,"
                    + " COALESCE(t.Descripcion, '') AS Descripcion, CAST(g.ID AS VARCHAR) AS Gasto FROM gastos g"
                    + " LEFT JOIN tipos_gasto t ON t.Gasto = g.TipoGasto WHERE g.basedatos = ? AND g.Usuario = ? AND g.Fecha >= ?"
                    + " AND g.Fecha < ? ORDER BY g.Fecha", bd(p), p.get("Usuario"), v.desde, v.hasta));
        });
        en("ReporteVentas_Resumen.php", p -> {
            Ventana v = new Ventana(p);
            String bd = bd(p), usuario = p.get("Usuario");
            Totales t = new Totales(bd, usuario, v.desde, v.hasta);
            // the session that the window starts with: its opening fund and the cash handed in at its close
            List<Map<String, Object>> corte = rows("SELECT Fondo, Declarado FROM cortes WHERE basedatos = ? AND Usuario = ?"
                    + " AND Inicio < ? ORDER BY Inicio DESC LIMIT 1", bd, usuario, new Timestamp(v.desde.getTime() + SEGUNDO));
            double fondo = corte.isEmpty() ? 0 : num(corte.get(0).get("Fondo"));
            double entregado = corte.isEmpty() ? 0 : num(corte.get(0).get("Declarado"));
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("Fondos", m(fondo + t.fondos));
            r.put("Ventas efectivo", m(t.ventas(11)));
            r.put("Ventas transferencia", m(t.ventas(12)));
            r.put("Ventas cheques", m(t.ventas(13)));
            r.put("Ventas otros", m(t.ventas(99)));
            r.put("Ventas tarjeta de debito", m(t.ventas(14)));
            r.put("Ventas tarjeta de credito", m(t.ventas(15)));
            r.put("Ventas a credito", m(t.credito));
            r.put("Abonos efectivo", m(t.abonos(11)));
            r.put("Abonos transferencia", m(t.abonos(12)));
            r.put("Abonos cheques", m(t.abonos(13)));
            r.put("Abonos otros", m(t.abonos(99)));
            r.put("Abonos tarjeta de debito", m(t.abonos(14)));
            r.put("Abonos tarjeta de credito", m(t.abonos(15)));
            r.put("Retiros", m(t.retiros));
            r.put("Gastos", m(t.gastos));
            r.put("Devoluciones", m(t.devoluciones));
            r.put("Efectivo Entregado", m(entregado));
            r.put("Importe Caja", m(t.efectivoEnCaja(fondo)));
            return list("Reporte", List.of(r));
        });
        en("ReporteTicket_Ventas_Contado.php", p -> productosVendidos(p, "11"));
        en("ReporteTicket_Ventas_Credito.php", p -> productosVendidos(p, "10"));
    }

    private static Object ventasDelCorte(Map<String, String> p, String formaPago) throws Exception {
        Ventana v = new Ventana(p);
        return list("Reporte", text("SELECT Fecha, CAST(ID AS VARCHAR) AS Cuenta, Importe FROM ventas WHERE basedatos = ? AND Usuario = ?"
                + " AND Forma_Pago = ? AND Liquidada <> 3 AND Fecha >= ? AND Fecha < ? ORDER BY Fecha", bd(p), p.get("Usuario"), formaPago, v.desde, v.hasta));
    }

    /** The products sold in the window for cash or on credit: quantity, name and amount, added up. */
    private static Object productosVendidos(Map<String, String> p, String formaPago) throws Exception {
        Ventana v = new Ventana(p);
        return list("Reporte", text("SELECT SUM(d.Cantidad) AS Total, d.Descripcion, SUM(d.Importe) AS Importe FROM ventas v"
                + " JOIN ventas_detalles d ON d.Venta = v.ID WHERE v.basedatos = ? AND v.Usuario = ? AND v.Forma_Pago = ?"
                + " AND v.Liquidada <> 3 AND v.Fecha >= ? AND v.Fecha < ? GROUP BY d.Descripcion ORDER BY d.Descripcion",
                bd(p), p.get("Usuario"), formaPago, v.desde, v.hasta));
    }

    // ---- the cuts reports: one row per register session, with its totals per payment type ----

    private static void cortes() {
        // the user's sessions started between two days, both included (the month report sends the 1st of the next month)
        en("Reportes_Cortes.php", p -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : rows("SELECT * FROM cortes WHERE basedatos = ? AND Usuario = ? AND Inicio >= ? AND Inicio < ?"
                    + " ORDER BY Inicio", bd(p), p.get("Usuario"), dia(p.get("Fecha_I"), 0), dia(p.get("Fecha_F"), 1))) {
                Map<String, Object> r = corte(c);
                r.put("Inicio", texto((Timestamp) c.get("Inicio")));
                r.put("Cierre", c.get("Cierre") == null ? "Abierto" : texto((Timestamp) c.get("Cierre")));
                out.add(r);
            }
            return list("Usuario", out);
        });
        // today's sessions of the user; its Inicio is a date object, which the screen cuts the day out of
        en("Reporte_Corte_Diario.php", p -> {
            Timestamp hoy = dia(new SimpleDateFormat("yyyyMMdd").format(new Date()), 0);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : rows("SELECT * FROM cortes WHERE basedatos = ? AND Usuario = ? AND Inicio >= ? AND Inicio < ?"
                    + " ORDER BY Inicio", bd(p), p.get("usuario"), hoy, new Timestamp(hoy.getTime() + DIA))) {
                Map<String, Object> r = corte(c);
                r.put("Inicio", date((Timestamp) c.get("Inicio")));
                out.add(r);
            }
            return list("Producto", out);
        });
    }

    private static Map<String, Object> corte(Map<String, Object> c) throws Exception {
        Timestamp inicio = (Timestamp) c.get("Inicio"), cierre = (Timestamp) c.get("Cierre");
        Timestamp hasta = new Timestamp(cierre != null ? cierre.getTime() + 1 : System.currentTimeMillis() + SEGUNDO);
        Totales t = new Totales((String) c.get("basedatos"), (String) c.get("Usuario"), inicio, hasta);
        double fondo = num(c.get("Fondo"));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("Usuario", c.get("Usuario"));
        r.put("Corte", c.get("ID").toString());
        r.put("Inicio", null);
        r.put("Cierre", null);
        r.put("Fondo", m(fondo));
        r.put("Efectivo", m(t.ventas(11)));
        r.put("Tarjetas", m(t.ventas(15)));
        r.put("Credito", m(t.credito));
        r.put("Abonos", m(t.abonosTotal()));
        r.put("Depositos", m(t.fondos));
        r.put("Cheques", m(t.ventas(13)));
        r.put("Otros", m(t.ventas(99)));
        r.put("Importes_Caja", m(t.efectivoEnCaja(fondo)));
        r.put("Monedero", m(0));
        r.put("Tarjeta_Debito", m(t.ventas(14)));
        r.put("Tarjeta_Servicio", m(0));
        r.put("Transferencia", m(t.ventas(12)));
        r.put("Efectivo_Entregado", m(num(c.get("Declarado"))));
        return r;
    }

    /** What one user's register took and paid out in a time window, per payment type. */
    private static final class Totales {
        final Map<Integer, Double> ventas = new LinkedHashMap<>(), abonos = new LinkedHashMap<>();
        final double credito, retiros, gastos, devoluciones, fondos;

        Totales(String bd, String usuario, Timestamp desde, Timestamp hasta) throws Exception {
            // a cash sale counts under the methods it was paid with; one without them, as cash
            for (Map<String, Object> r : rows("SELECT COALESCE(m.MetodoPago, 11) AS Metodo, SUM(COALESCE(m.Importe, v.Importe)) AS Importe"
                    + " FROM ventas v LEFT JOIN ventas_metodos m ON m.Venta = v.ID WHERE v.basedatos = ? AND v.Usuario = ?"
                    + " AND v.Forma_Pago = '11' AND v.Liquidada <> 3 AND v.Fecha >= ? AND v.Fecha < ? GROUP BY COALESCE(m.MetodoPago, 11)",
                    bd, usuario, desde, hasta)) {
                ventas.merge(metodo(r.get("Metodo")), num(r.get("Importe")), Double::sum);
            }
            for (Map<String, Object> r : rows("SELECT Forma_Pago, SUM(Importe) AS Importe FROM vta_abonos WHERE basedatos = ? AND Usuario = ?"
                    + " AND Fecha >= ? AND Fecha < ? GROUP BY Forma_Pago", bd, usuario, desde, hasta)) {
                abonos.merge(metodo(r.get("Forma_Pago")), num(r.get("Importe")), Double::sum);
            }
            credito = suma("SELECT SUM(Importe) FROM ventas WHERE basedatos = ? AND Usuario = ? AND Forma_Pago = '10' AND Liquidada <> 3"
                    + " AND Fecha >= ? AND Fecha < ?", bd, usuario, desde, hasta);
            retiros = suma("SELECT SUM(Importe) FROM retiros WHERE basedatos = ? AND Usuario = ? AND Fecha >= ? AND Fecha < ?", bd, usuario, desde, hasta);
            gastos = suma("SELECT SUM(Importe) FROM gastos WHERE basedatos = ? AND Usuario = ? AND Fecha >= ? AND Fecha < ?", bd, usuario, desde, hasta);
            devoluciones = suma("SELECT SUM(Importe) FROM vta_devoluciones WHERE basedatos = ? AND Usuario = ? AND Fecha >= ? AND Fecha < ?",
                    bd, usuario, desde, hasta);
            fondos = suma("SELECT SUM(Importe) FROM fondos WHERE basedatos = ? AND Usuario = ? AND Fecha >= ? AND Fecha < ?", bd, usuario, desde, hasta);
        }

        /** 11 cash, 12 transfer, 13 cheques, 14 debit, 15 credit card; anything else is "others" (99). */
        private static int metodo(Object codigo) {
            try {
                int c = Integer.parseInt(codigo.toString().trim());
                return c >= 11 && c <= 15 ? c : 99;
            } catch (RuntimeException e) {
                return 99;
            }
        }

        double ventas(int metodo) {
            return ventas.getOrDefault(metodo, 0.0);
        }

        double abonos(int metodo) {
            return abonos.getOrDefault(metodo, 0.0);
        }

        double abonosTotal() {
            return abonos.values().stream().mapToDouble(Double::doubleValue).sum();
        }

        /** The cash that should be in the drawer: fund and deposits, cash taken, less what went out. */
        double efectivoEnCaja(double fondo) {
            return fondo + fondos + ventas(11) + abonos(11) - retiros - gastos - devoluciones;
        }
    }

    // ---- profit: one row per sold line, with cost, taxes, income and profit ----

    private static void utilidad() {
        en("Reportes_Utilidad.php", p -> list("Utilidad", lineasVendidas(bd(p), dia(p.get("Fecha_I"), 0), dia(p.get("Fecha_F"), 1))));
        en("Reportes_Utilidad_Diaria.php", p -> list("Utilidad", lineasDeHoy(bd(p))));
        en("Reportes_Utilidad_Diaria2.php", p -> list("Utilidad", lineasDeHoy(bd(p))));
    }

    private static List<Map<String, Object>> lineasDeHoy(String bd) throws Exception {
        Timestamp hoy = dia(new SimpleDateFormat("yyyyMMdd").format(new Date()), 0);
        return lineasVendidas(bd, hoy, new Timestamp(hoy.getTime() + DIA));
    }

    private static List<Map<String, Object>> lineasVendidas(String bd, Timestamp desde, Timestamp hasta) throws Exception {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> l : rows("SELECT v.Fecha, v.ID AS Cuenta, d.Producto, p.Codigo, COALESCE(d.Descripcion, p.Descripcion) AS Descripcion,"
                + " d.Cantidad, d.Importe, COALESCE(p.Costo, 0) AS Costo, COALESCE(p.IVA, 0) AS IVA, COALESCE(p.IEPS, 0) AS IEPS"
                + " FROM ventas v JOIN ventas_detalles d ON d.Venta = v.ID LEFT JOIN productos p ON p.ID = d.Producto"
                + " WHERE v.basedatos = ? AND v.Liquidada <> 3 AND v.Fecha >= ? AND v.Fecha < ? ORDER BY v.Fecha, d.ID", bd, desde, hasta)) {
            double cantidad = num(l.get("Cantidad")), venta = num(l.get("Importe")), costo = num(l.get("Costo"));
            double iva = num(l.get("IVA")), ieps = num(l.get("IEPS"));
            double iepsCosto = costo * ieps, ivaCosto = (costo + iepsCosto) * iva, costoConImpuestos = costo + iepsCosto + ivaCosto;
            double ingreso = venta / ((1 + ieps) * (1 + iva)), iepsIngreso = ingreso * ieps;
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("Fecha", texto((Timestamp) l.get("Fecha")));
            r.put("Cuenta", l.get("Cuenta").toString());
            r.put("Folio", l.get("Codigo") != null && !l.get("Codigo").toString().isEmpty() ? l.get("Codigo").toString()
                    : String.valueOf(l.get("Producto")));
            r.put("Descripcion", l.get("Descripcion"));
            r.put("Cantidad", m(cantidad));
            r.put("Costo_Unitario", m(costo));
            r.put("IEPS_de_costo_unitario", m(iepsCosto));
            r.put("IVA_de_costo_unitario", m(ivaCosto));
            r.put("Costo_unitario_con_impuestos", m(costoConImpuestos));
            r.put("Costo_sin_impuestos", m(costo * cantidad));
            r.put("Costo_con_impuestos", m(costoConImpuestos * cantidad));
            r.put("Ingreso_Unitario", m(cantidad == 0 ? 0 : ingreso / cantidad));
            r.put("Ingreso", m(ingreso));
            r.put("IEPS_de_ingreso", m(iepsIngreso));
            r.put("IVA_de_ingreso", m(venta - ingreso - iepsIngreso));
            r.put("Venta_con_impuestos", m(venta));
            r.put("Utilidad", m(venta - costo * cantidad));
            out.add(r);
        }
        return out;
    }

    // ---- receivables payments (abonos) ----

    private static final String ABONO = "SELECT a.Fecha, CAST(a.Venta AS VARCHAR) AS Cuenta, a.Importe, COALESCE(a.Referencia, '') AS Referencia,"
            + " COALESCE(c.Alias, '') AS Cliente, a.Estado, a.Folio_Devolucion, a.Usuario, a.Forma_Pago FROM vta_abonos a"
            + " LEFT JOIN ventas v ON v.ID = a.Venta LEFT JOIN clientes c ON c.ID = v.Cliente";

    private static void abonos() {
        // sent with no business: user names are unique, so the user's payments are the business's
        en("buscar_reporte_abonos_fecha.php", p -> list("Abonos", conFormaPagoEntera(text(ABONO
                + " WHERE a.Usuario = ? AND a.Fecha >= ? AND a.Fecha < ? ORDER BY a.Fecha", p.get("nombre"),
                momento(p.get("Fecha_inicio")), new Timestamp(momento(p.get("Fecha_fin")).getTime() + SEGUNDO)))));
        en("Reporte_Abonos_Alias_Empresas.php", p -> list("abonos", conFormaPagoEntera(text(ABONO
                + " WHERE a.basedatos = ? AND c.Alias = ? ORDER BY a.Fecha DESC, a.ID DESC", bd(p), p.get("aliasEmpresa")))));
        en("Reporte_Abonos_Tickets_Ultimo.php", p -> list("abonos", conFormaPagoEntera(text(ABONO
                + " WHERE a.basedatos = ? ORDER BY a.Fecha DESC, a.ID DESC LIMIT 20", bd(p)))));
    }

    /** Forma_Pago goes as a JSON number (getInt). */
    private static List<Map<String, Object>> conFormaPagoEntera(List<Map<String, Object>> filas) {
        for (Map<String, Object> r : filas) {
            Object f = r.get("Forma_Pago");
            r.put("Forma_Pago", f == null ? 0 : Integer.parseInt(f.toString()));
        }
        return filas;
    }

    // ---- expenses ----

    private static final String GASTO = "SELECT g.Fecha, g.Importe, COALESCE(g.Descripcion, '') AS Observaciones,"
            + " COALESCE(t.Descripcion, '') AS DescripcionGasto, CAST(g.ID AS VARCHAR) AS Gasto FROM gastos g"
            + " LEFT JOIN tipos_gasto t ON t.Gasto = g.TipoGasto";

    private static void gastos() {
        en("Buscar_Reporte_Gastos_Fecha.php", p -> list("Gastos", text(GASTO + " WHERE g.basedatos = ? AND g.Fecha >= ? AND g.Fecha < ?"
                + " ORDER BY g.Fecha", bd(p), momento(p.get("Fecha_inicio")), new Timestamp(momento(p.get("Fecha_fin")).getTime() + SEGUNDO))));
        en("Reporte_Gastos_Ticket.php", p -> list("gastos", text(GASTO + " WHERE g.basedatos = ? ORDER BY g.Fecha DESC, g.ID DESC LIMIT 50", bd(p))));
    }

    // ---- stock and inventory cost ----

    /** A product's stock: what its warehouses hold (existencias of inventario.sql). */
    private static final String STOCK = "(SELECT COALESCE(SUM(e.Cantidad), 0) FROM existencias e WHERE e.Producto = p.ID)";

    private static final String EXISTENCIA = "SELECT COALESCE(NULLIF(p.Codigo, ''), CAST(p.ID AS VARCHAR)) AS Producto,"
            + " COALESCE(m.Descripcion, '') AS Marca, COALESCE(pr.Alias, '') AS Alias, COALESCE(p.Modelo, '') AS Modelo, p.Descripcion,"
            + " " + STOCK + " AS Existencia, p.Minimo, '' AS Mensaje FROM productos p LEFT JOIN marcas m ON m.ID = p.Marca"
            + " LEFT JOIN clientes pr ON pr.ID = p.Proveedor WHERE p.basedatos = ? AND p.Activo = 1";

    private static void existencias() {
        en("Reportes_Existencias.php", p -> existencias(p, "Marca", "p.Marca"));
        en("Reportes_Existencias_Proveedores.php", p -> {
            if ("sinm".equals(p.get("Proveedor"))) {
                // the products with no brand or no supplier
                return list("Existencias", text(EXISTENCIA + " AND (COALESCE(p.Marca, 0) = 0 OR COALESCE(p.Proveedor, 0) = 0)"
                        + " ORDER BY p.Descripcion", bd(p)));
            }
            return existencias(p, "Proveedor", "p.Proveedor");
        });
        en("ReporteCostosInventario.php", p -> list("Reporte_productos", text("SELECT COALESCE(c.Descripcion, 'SIN ASIGNAR') AS Clasificacion,"
                + " p.Descripcion, CAST(Existencia AS INT) AS Existencia, p.Costo, p.Costo * Existencia AS CostoTotal,"
                + " p.Precio1, p.Precio1 * Existencia AS Precio1Total, p.Precio2, p.Precio2 * Existencia AS Precio2Total,"
                + " p.Precio3, p.Precio3 * Existencia AS Precio3Total, p.Precio4, p.Precio4 * Existencia AS Precio4Total"
                + " FROM (SELECT p.*, " + STOCK + " AS Existencia FROM productos p) p LEFT JOIN clasificaciones c ON c.ID = p.Clasificacion WHERE p.basedatos = ? AND p.Activo = 1"
                + " ORDER BY 1, 2", bd(p))));
    }

    /**
     * Stock of every product, or of one brand's (supplier's): modo general all, positivo above 0, negativo below 0,
     * sinE at 0. A brand (supplier) without any product answers one row that says so.
     */
    private static Object existencias(Map<String, String> p, String filtro, String columna) throws Exception {
        String valor = p.get(filtro), bd = bd(p);
        boolean todos = valor == null || valor.isEmpty() || "todos".equals(valor);
        String modo = p.get("modo") == null ? "" : p.get("modo");
        String condicion = "positivo".equals(modo) ? " AND " + STOCK + " > 0" : "negativo".equals(modo)
                ? " AND " + STOCK + " < 0" : "sinE".equals(modo) ? " AND " + STOCK + " = 0" : "";
        if (todos) return list("Existencias", text(EXISTENCIA + condicion + " ORDER BY p.Descripcion", bd));
        if (one("SELECT COUNT(*) FROM productos p WHERE p.basedatos = ? AND p.Activo = 1 AND " + columna + " = ?", bd, entero(valor)).equals("0")) {
            return list("Existencias", List.of(row("Producto", "", "Marca", "", "Alias", "", "Modelo", "", "Descripcion", "",
                    "Existencia", "0", "Minimo", "0", "Mensaje", "No hay productos de esa marca")));
        }
        return list("Existencias", text(EXISTENCIA + " AND " + columna + " = ?" + condicion + " ORDER BY p.Descripcion", bd, entero(valor)));
    }

    // ---- cancelled sales ----

    private static final String TICKET_CANCELADO = "SELECT v.Fecha, CAST(v.ID AS VARCHAR) AS Cuenta, c.Alias, v.Factura_Folio, v.Factura,"
            + " v.Forma_Pago, v.Usuario FROM ventas v LEFT JOIN clientes c ON c.ID = v.Cliente WHERE v.Liquidada = 3";
    // the lines kept when a sale was cancelled (vta_cancelados), by who cancelled it and when
    private static final String LINEA_CANCELADA = "SELECT d.Cantidad, d.Descripcion, d.Importe, CAST(d.Venta AS VARCHAR) AS Cuenta,"
            + " d.Fecha FROM vta_cancelados d WHERE d.basedatos = ? AND (? = '' OR d.Usuario = ?)"
            + " AND d.Fecha >= ? AND d.Fecha < ? ORDER BY d.Venta, d.ID";

    private static void canceladas() {
        en("buscar_ticket_cancelar_detallado.php", p -> list("insertar", text(TICKET_CANCELADO + " AND v.basedatos = ? AND v.ID = ?",
                bd(p), entero(p.get("Cuenta")))));
        en("select_cuentas_canceladas_detallado.php", p -> list("Folio", text(TICKET_CANCELADO + " AND v.basedatos = ? ORDER BY v.ID DESC", bd(p))));
        en("select_tickets_clientes_cancelados_post.php", p -> list("Folio", text(TICKET_CANCELADO
                + " AND v.basedatos = ? AND v.Cliente = ? ORDER BY v.ID DESC", bd(p), entero(p.get("cliente")))));
        en("Reporte_Cancelados_Diario2.php", p -> {
            Timestamp hoy = dia(new SimpleDateFormat("yyyyMMdd").format(new Date()), 0);
            String usuario = p.get("usuario") == null ? "" : p.get("usuario");
            return list("tdetalles", text(LINEA_CANCELADA, bd(p), usuario, usuario, hoy, new Timestamp(hoy.getTime() + DIA)));
        });
        en("Reporte_Cancelados_Periodo_Usuario.php", p -> {
            String usuario = p.get("usuario") == null ? "" : p.get("usuario");
            return list("tdetalles", text(LINEA_CANCELADA, bd(p), usuario, usuario, momento(p.get("fechaInicial")),
                    new Timestamp(momento(p.get("fechaFinal")).getTime() + SEGUNDO)));
        });
        // a ticket's totals, found by its folio (its lines: Ventas_ticket.php of Tienda.java)
        en("Ventas_ticket_Cancelados_Todos.php", p -> list("Importe", text("SELECT v.Importe, v.Efectivo AS Pagado, v.Descuento, v.IVA, v.IEPS,"
                + " CASE v.Forma_Pago WHEN '10' THEN 'Credito' ELSE 'Contado' END AS Descripcion, v.Usuario,"
                + " GREATEST(v.Efectivo - v.Importe, 0) AS cambio,"
                + " v.Subtotal, v.Fecha FROM ventas v WHERE v.ID = ?", entero(p.get("Folio")))));
    }

    // ---- returns and goods entries ----

    private static final String DESCRIPCION_DEVUELTA = "COALESCE((SELECT MIN(l.Descripcion) FROM ventas_detalles l"
            + " WHERE l.Venta = d.Venta AND l.Producto = d.Producto), p.Descripcion, '')";

    private static void devolucionesYEntradas() {
        // sorted by sale, so the returns of one sale come together
        en("select_devoluciones.php", p -> list("Folio", text("SELECT d.Fecha, CAST(d.Venta AS VARCHAR) AS Cuenta FROM vta_devoluciones d"
                + " WHERE d.basedatos = ? ORDER BY d.Venta, d.Fecha", bd(p))));
        en("Ventas_ticket_devoluciones.php", p -> list("Cuenta", text("SELECT d.Cantidad, " + DESCRIPCION_DEVUELTA + " AS Descripcion,"
                + " FORMATDATETIME(d.Fecha, 'yyyy-MM-dd HH:mm:ss') AS Fecha FROM vta_devoluciones d LEFT JOIN productos p ON p.ID = d.Producto"
                + " WHERE d.Venta = ? ORDER BY d.Fecha", entero(p.get("Folio")))));

        en("Reporte_entrda_mercancia.php", p -> list("Resumen", text("SELECT CAST(e.ID AS VARCHAR) AS Movimiento,"
                + " CAST(COALESCE(e.Proveedor, 0) AS VARCHAR) AS Proveedor, COALESCE(pr.Alias, '') AS Alias, e.Importe,"
                + " CAST(COALESCE(e.Almacen, 0) AS VARCHAR) AS Almacen, COALESCE(a.Descripcion, '') AS Descripcion, e.Fecha FROM movimientos e"
                + " LEFT JOIN clientes pr ON pr.ID = e.Proveedor LEFT JOIN almacenes a ON a.ID = e.Almacen WHERE e.basedatos = ?"
                + " AND e.Tipo = 'Entrada'"
                + " ORDER BY e.ID DESC", bd(p))));
        // the lines of one entry: Reporte_Entrada_Mercancia_Detallado.php of Inventario.java
    }

    // ---- helpers ----

    /** Backend.text, with amounts (stored with four decimals) given with two, as the report screens print them. */
    private static List<Map<String, Object>> text(String sql, Object... args) throws Exception {
        List<Map<String, Object>> out = rows(sql, args);
        for (Map<String, Object> r : out) {
            r.replaceAll((k, v) -> v == null ? null : v instanceof Timestamp ? date((Timestamp) v)
                    : v instanceof BigDecimal ? ((BigDecimal) v).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString() : v.toString());
        }
        return out;
    }

    /** The business, under whichever of its names the screen sends it. */
    private static String bd(Map<String, String> p) {
        for (String k : new String[]{"basedatos", "BaseDatos", "basededatos", "base_datos", "Basedatos"}) {
            if (p.get(k) != null && !p.get(k).isEmpty()) return p.get(k);
        }
        return "";
    }

    /** A cut's window as the cash-cut screen sends it: Inicio to Final (yyyyMMdd HH:mm:ss.SSS), the last second included. */
    private static final class Ventana {
        final Timestamp desde, hasta;

        Ventana(Map<String, String> p) throws ParseException {
            this(p.get("Inicio"), p.get("Final"));
        }

        Ventana(String inicio, String fin) throws ParseException {
            desde = momento(inicio);
            hasta = new Timestamp(momento(fin).getTime() + SEGUNDO);
        }
    }

    /** yyyyMMdd HH:mm:ss[.SSS] or yyyyMMdd, to the second. */
    private static Timestamp momento(String s) throws ParseException {
        String t = s == null ? "" : s.trim();
        if (t.length() > 17) t = t.substring(0, 17);
        return new Timestamp(new SimpleDateFormat(t.length() > 8 ? "yyyyMMdd HH:mm:ss" : "yyyyMMdd").parse(t).getTime());
    }

    /** The start of a yyyyMMdd day, plus some days. */
    private static Timestamp dia(String yyyyMMdd, int dias) throws ParseException {
        return new Timestamp(new SimpleDateFormat("yyyyMMdd").parse(yyyyMMdd.trim().substring(0, 8)).getTime() + dias * DIA);
    }

    private static String texto(Timestamp t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(t);
    }

    /** An amount as text with two decimals and a point. */
    private static String m(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static double num(Object v) {
        return v == null ? 0 : v instanceof BigDecimal ? ((BigDecimal) v).doubleValue() : Double.parseDouble(v.toString());
    }

    private static double suma(String sql, Object... args) throws Exception {
        String s = one(sql, args);
        return s == null ? 0 : Double.parseDouble(s);
    }

    private static Integer entero(String s) {
        try {
            return Integer.valueOf(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private Reportes() {
    }
}
