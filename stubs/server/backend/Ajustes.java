// Backend stand-in, settings area: a personal account's curriculum and its link to a business (search, invitation,
// linked list, limit, permission), the account's own password and data (and their recovery), the company profile and
// its CSD files, the business settings, the ticket e-mail account, payment methods, the ticket logo, and a stand-in
// of the reCAPTCHA service that the sign-up wizards verify against. Tables: ajustes.sql.
package backend;

import static backend.Backend.*;

import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Ajustes {
    /** The plan of every business allows this many sub-accounts (linked or invited). */
    static final int MAX_SUBCUENTAS = 3;
    private static final SecureRandom azar = new SecureRandom();

    static void register() {
        schema("ajustes.sql");
        cuentaPersonal();
        miCuenta();
        empresa();
        negocio();
        captcha();
    }

    // ---- personal accounts: curriculum and link to a business ----

    private static void cuentaPersonal() {
        on("get_permisos.php", p -> list("Permisos", text("SELECT ID, Nombre FROM aj_permisos ORDER BY ID")));

        // the account with its curriculum's values, empty where it has none (and then no Curriculum id: Editar_Perfil creates one)
        on("select_curriculum_id.php", p -> list("Curriculum", text("SELECT c.ID AS Curriculum, COALESCE(c.Nombres, '') AS Nombres,"
                + " COALESCE(c.Apellidos, '') AS Apellidos, COALESCE(c.Correo, '') AS Correo, COALESCE(c.Celular, '') AS Celular,"
                + " COALESCE(pa.Nombre, '') AS Pais, COALESCE(es.Nombre, '') AS Estado, COALESCE(ci.Nombre, '') AS Ciudad,"
                + " COALESCE(c.FechaNacimiento, '') AS FechaNacimiento, COALESCE(c.CodigoPostal, '') AS CodigoPostal,"
                + " COALESCE(c.Direccion, '') AS Direccion, COALESCE(c.ResumenProfesional, '') AS ResumenProfesional,"
                + " COALESCE(c.ExperienciaLaboral, '') AS ExperienciaLaboral, COALESCE(c.FormacionAcademica, '') AS FormacionAcademica,"
                + " COALESCE(c.Cursos, '') AS Cursos, COALESCE(c.Idiomas, '') AS Idiomas, COALESCE(c.Actividades, '') AS Actividades,"
                + " COALESCE(c.Hobbies, '') AS Hobbies, u.ID AS ID, COALESCE(pe.Nombre, '') AS Puesto,"
                + " COALESCE(c.Pais, 0) AS ID_Pais, COALESCE(c.Estado, 0) AS ID_Estado, COALESCE(c.Ciudad, 0) AS ID_Ciudad,"
                + " COALESCE(c.Puesto, 0) AS ID_Puesto"
                + " FROM usuarios u LEFT JOIN aj_curriculums c ON c.Empleado = u.ID LEFT JOIN paises pa ON pa.ID = c.Pais"
                + " LEFT JOIN estados es ON es.ID = c.Estado LEFT JOIN ciudades ci ON ci.ID = c.Ciudad"
                + " LEFT JOIN aj_permisos pe ON pe.ID = c.Puesto WHERE u.ID = ?",
                entero(p.get("id")))));
        on("crea_curriculum.php", p -> {
            Integer empleado = entero(p.get("Empleado"));
            if (empleado == null || one("SELECT ID FROM usuarios WHERE ID = ?", empleado) == null) {
                return respuesta("El usuario no existe");
            }
            if (one("SELECT ID FROM aj_curriculums WHERE Empleado = ?", empleado) != null) {
                return respuesta("El usuario ya tiene un curriculum");
            }
            update("INSERT INTO aj_curriculums (Empleado, " + String.join(", ", CAMPOS_CV) + ") VALUES (?"
                    + ", ?".repeat(CAMPOS_CV.size()) + ")", valoresCurriculum(empleado, p));
            return respuesta("Curriculum guardado");
        });
        on("actualizar_curriculum.php", p -> {
            Object[] valores = valoresCurriculum(entero(p.get("Curriculum")), p);
            // the id goes last, after the fields
            Object[] orden = new Object[valores.length];
            System.arraycopy(valores, 1, orden, 0, valores.length - 1);
            orden[valores.length - 1] = valores[0];
            int n = update("UPDATE aj_curriculums SET " + String.join(" = ?, ", CAMPOS_CV) + " = ? WHERE ID = ?", orden);
            return respuesta(n == 0 ? "El curriculum no existe" : "Curriculum actualizado");
        });

        // personal accounts that are free to be invited (no business, no pending invitation)
        on("BuscarUsuarios.php", p -> list("Usuarios", text("SELECT ID, NombreUsuario AS NombreUs FROM usuarios"
                        + " WHERE Cuenta = 'Secundaria' AND BaseDatos = '0' AND LOWER(NombreUsuario) LIKE ? ORDER BY NombreUsuario",
                "%" + p.getOrDefault("busqueda", "").trim().toLowerCase() + "%")));
        on("EnviarVinculacion.php", p -> {
            String bd = p.getOrDefault("BaseDatos", "");
            List<Map<String, Object>> u = rows("SELECT Cuenta, BaseDatos FROM usuarios WHERE ID = ?", entero(p.get("ID")));
            String mensaje;
            if (u.isEmpty() || !"Secundaria".equals(u.get(0).get("Cuenta"))) {
                mensaje = "El usuario no existe";
            } else if (bd.equals(u.get(0).get("BaseDatos"))) {
                mensaje = "El usuario ya pertenece a su negocio o tiene una vinculacion pendiente";
            } else if (!"0".equals(u.get(0).get("BaseDatos"))) {
                mensaje = "El usuario ya esta vinculado a otro negocio";
            } else if (one("SELECT ID FROM aj_permisos WHERE ID = ?", entero(p.get("Permiso"))) == null) {
                mensaje = "El permiso no es valido";
            } else if (subcuentas(bd) >= MAX_SUBCUENTAS) {
                mensaje = "No puede añadir mas subcuentas";
            } else {
                update("UPDATE usuarios SET BaseDatos = ?, Permisos = ?, Vinculado = '0' WHERE ID = ?",
                        bd, p.get("Permiso"), entero(p.get("ID")));
                mensaje = "Se envio la solicitud de vinculacion";
            }
            return list("Enviar", List.of(row("Mensaje", mensaje)));
        });
        on("BuscarVinculados.php", p -> list("Aceptar", text("SELECT u.ID, u.NombreUsuario AS NombreUs,"
                + " COALESCE(pe.Nombre, u.Permisos) AS Permiso FROM usuarios u LEFT JOIN aj_permisos pe ON CAST(pe.ID AS VARCHAR) = u.Permisos"
                + " WHERE u.Cuenta = 'Secundaria' AND u.BaseDatos = ? AND u.Vinculado = '1' ORDER BY u.NombreUsuario", p.get("basedatos"))));
        on("MaximoSubcuentas.php", p -> {
            String mensaje;
            if (one("SELECT ID FROM usuarios WHERE NombreUsuario = ? AND BaseDatos = ? AND Cuenta = 'Principal'",
                    p.get("usuario"), p.get("basedatos")) == null) {
                mensaje = "No es dueño del negocio";
            } else {
                int libres = MAX_SUBCUENTAS - subcuentas(p.get("basedatos"));
                mensaje = libres <= 0 ? "No puede añadir mas subcuentas" : "Puede añadir " + libres + " subcuentas mas";
            }
            return list("Aceptar", List.of(row("Mensaje", mensaje)));
        });
        on("CambiarPermiso.php", p -> {
            String mensaje;
            if (one("SELECT ID FROM aj_permisos WHERE ID = ?", entero(p.get("Permiso"))) == null) {
                mensaje = "El permiso no es valido";
            } else {
                int n = update("UPDATE usuarios SET Permisos = ? WHERE ID = ? AND BaseDatos = ? AND Cuenta = 'Secundaria'",
                        p.get("Permiso"), entero(p.get("ID")), p.get("BaseDatos"));
                mensaje = n == 0 ? "La subcuenta no pertenece a este negocio" : "OK";
            }
            return mensajes(mensaje);
        });
    }

    private static final List<String> CAMPOS_CV = List.of("Nombres", "Apellidos", "Correo", "Celular", "Pais", "Estado",
            "Ciudad", "FechaNacimiento", "CodigoPostal", "Direccion", "ResumenProfesional", "ExperienciaLaboral",
            "FormacionAcademica", "Cursos", "Idiomas", "Actividades", "Hobbies", "Puesto");

    /** The key (employee or curriculum id) followed by the curriculum's fields, ids as numbers. */
    private static Object[] valoresCurriculum(Integer clave, Map<String, String> p) {
        Object[] v = new Object[CAMPOS_CV.size() + 1];
        v[0] = clave;
        for (int i = 0; i < CAMPOS_CV.size(); i++) {
            String campo = CAMPOS_CV.get(i);
            boolean id = Set.of("Pais", "Estado", "Ciudad", "Puesto").contains(campo);
            v[i + 1] = id ? entero(p.get(campo)) : p.getOrDefault(campo, "");
        }
        return v;
    }

    /** Personal accounts linked to the business or invited to it. */
    private static int subcuentas(String bd) throws Exception {
        return Integer.parseInt(one("SELECT COUNT(*) FROM usuarios WHERE Cuenta = 'Secundaria' AND BaseDatos = ?", bd));
    }

    // ---- the logged-in account's own data and password ----

    private static void miCuenta() {
        on("ObtenerDatosCuenta.php", p -> list("Cuenta", text("SELECT NombreUsuario, COALESCE(Correo, '') AS Correo,"
                + " COALESCE(Celular, '') AS Celular FROM usuarios WHERE NombreUsuario = ? AND Cuenta = ?", p.get("usuario"), cuenta(p))));
        on("CambiarPassword.php", p -> {
            List<Map<String, Object>> u = rows("SELECT ID, Contrasena FROM usuarios WHERE NombreUsuario = ? AND Cuenta = ?",
                    p.get("usuario"), cuenta(p));
            if (u.isEmpty()) return mensajes("El usuario no existe");
            if (!u.get(0).get("Contrasena").equals(p.get("contraseñaActual"))) return mensajes("La contraseña actual es incorrecta");
            update("UPDATE usuarios SET Contrasena = ? WHERE ID = ?", p.get("contraseñaNueva"), u.get(0).get("ID"));
            return mensajes("OK");
        });
        on("ActualizarDatosCuenta.php", p -> {
            List<Map<String, Object>> u = rows("SELECT ID, Contrasena FROM usuarios WHERE NombreUsuario = ? AND Cuenta = ?",
                    p.get("usuario"), cuenta(p));
            if (u.isEmpty()) return mensajes("El usuario no existe");
            Object id = u.get(0).get("ID");
            String correo = p.getOrDefault("Correo", "");
            if (!u.get(0).get("Contrasena").equals(p.get("contraseña"))) return mensajes("La contraseña es incorrecta");
            if (one("SELECT ID FROM usuarios WHERE NombreUsuario = ? AND ID <> ?", p.get("nuevoUsuario"), id) != null) {
                return mensajes("El usuario ya existe");
            }
            if (!correo.isEmpty() && one("SELECT ID FROM usuarios WHERE Correo = ? AND ID <> ?", correo, id) != null) {
                return mensajes("El correo ya esta registrado");
            }
            update("UPDATE usuarios SET NombreUsuario = ?, Correo = ?, Celular = ? WHERE ID = ?",
                    p.get("nuevoUsuario"), correo, p.getOrDefault("Celular", ""), id);
            return mensajes("OK");
        });

        // recovery: the code goes to the account's e-mail (kept here, as the mail would carry it)
        on("EnviarCodigoRecuperacion.php", p -> {
            List<Map<String, Object>> u = rows("SELECT ID, Correo FROM usuarios WHERE NombreUsuario = ? OR Correo = ?",
                    p.get("correo"), p.get("correo"));
            if (u.isEmpty()) return mensajes("La cuenta no existe");
            Object correo = u.get(0).get("Correo");
            if (correo == null || correo.toString().isBlank()) return mensajes("La cuenta no tiene un correo registrado");
            update("MERGE INTO aj_codigos (Usuario, Codigo, Fecha) KEY (Usuario) VALUES (?, ?, ?)", u.get(0).get("ID"),
                    String.format("%06d", azar.nextInt(1_000_000)), new Timestamp(System.currentTimeMillis()));
            return mensajes("OK");
        });
        on("RestablecerPassword.php", p -> {
            Timestamp limite = new Timestamp(System.currentTimeMillis() - 30 * 60_000L);
            String id = one("SELECT u.ID FROM usuarios u JOIN aj_codigos c ON c.Usuario = u.ID WHERE (u.NombreUsuario = ? OR u.Correo = ?)"
                    + " AND c.Codigo = ? AND c.Fecha > ?", p.get("correo"), p.get("correo"), p.getOrDefault("codigo", "").trim(), limite);
            if (id == null) return mensajes("El codigo no es valido o ya vencio");
            update("UPDATE usuarios SET Contrasena = ? WHERE ID = ?", p.get("contraseña"), Integer.valueOf(id));
            update("DELETE FROM aj_codigos WHERE Usuario = ?", Integer.valueOf(id));
            return mensajes("OK");
        });
    }

    /** The account kind that TipoUs names: the owner's ("Admin") or a personal one ("Cuenta"). */
    private static String cuenta(Map<String, String> p) {
        return "Cuenta".equals(p.get("TipoUs")) ? "Secundaria" : "Principal";
    }

    // ---- the company profile and its CSD files ----

    /** Columns that the app sends as "0" or " " when it has nothing to say about them: those keep their value. */
    private static final Set<String> RELLENO = Set.of("Sucursal", "Matriz", "Actual", "Observaciones", "Servidor", "Clave",
            "BaseDeDatos", "Archivo_Cer", "Archivo_Key", "Carpeta_Facturas", "Calle", "Numero_Exterior", "Numero_Interior",
            "Colonia", "Regimen_Fiscal");
    private static final List<String> CAMPOS_EMPRESA = List.of("Sucursal", "RFC", "Matriz", "Actual", "Activo", "RazonSocial",
            "Representante", "Ciudad", "CodigoPostal", "Telefono", "Fax", "Domicilio", "Observaciones", "Servidor", "Usuario",
            "Clave", "BaseDeDatos", "Alias", "Archivo_Cer", "Archivo_Key", "Carpeta_Facturas", "Clave_Fiel", "Pais", "Calle",
            "Numero_Exterior", "Numero_Interior", "Colonia", "Deleg_Munic", "Tipo_Empresa", "Representante_RFC", "Usuario_PAC",
            "Clave_PAC", "Serie", "Folio_inicial", "Regimen_Fiscal", "RegimenFiscal", "Beneficiario", "RFCBeneficiario", "Banco",
            "SucursalBanco", "NumeroCuenta", "Clabe", "Comprobante", "Condiciones");

    private static void empresa() {
        on("seleccionar_empresa_id.php", p -> {
            String bd = p.get("Empresa");
            List<Map<String, Object>> e = text("SELECT * FROM aj_empresas WHERE BaseDatos = ?", bd);
            Map<String, Object> empresa = new LinkedHashMap<>();
            if (e.isEmpty()) {
                // no profile yet: an empty one (folio "0"), so the form starts blank and saving creates it
                empresa.put("ID", "0");
                for (String c : CAMPOS_EMPRESA) empresa.put(c, "");
                empresa.put("BaseDatos", bd);
                empresa.put("Ciudad", "0");
                empresa.put("Folio_inicial", "0");
            } else {
                empresa.putAll(e.get(0));
            }
            empresa.replaceAll((k, v) -> v == null ? "" : v);
            return list("Empresas", List.of(empresa));
        });
        on("datos_empresas_completos_cotizacion.php", p -> {
            String bd = p.get("BaseDatos");
            Map<String, String> valores = new LinkedHashMap<>();
            for (String c : CAMPOS_EMPRESA) {
                String v = c.equals("Fax") ? p.get("FAX") : c.equals("Clave_Fiel") ? p.get("Clave_FIEL") : p.get(c);
                if (v == null || RELLENO.contains(c) && (v.isBlank() || v.equals("0"))) continue;
                valores.put(c, c.equals("Ciudad") ? String.valueOf(entero(v) == null ? 0 : entero(v)) : v);
            }
            String id = one("SELECT ID FROM aj_empresas WHERE BaseDatos = ?", bd);
            if (id == null) {
                id = String.valueOf(insert("INSERT INTO aj_empresas (BaseDatos) VALUES (?)", bd));
            } else if (!"0".equals(p.get("Empresa")) && !id.equals(p.get("Empresa"))) {
                return list("empresa", List.of(row("Resultado", "404")));
            }
            List<Object> args = new ArrayList<>(valores.values());
            args.add(Integer.valueOf(id));
            update("UPDATE aj_empresas SET " + String.join(" = ?, ", valores.keySet()) + " = ? WHERE ID = ?", args.toArray());
            return list("empresa", List.of(row("Resultado", "200")));
        });

        on("verificacion_archivos.php", p -> {
            List<String> nombres = new ArrayList<>();
            for (Map<String, Object> f : rows("SELECT Tipo FROM aj_csd WHERE BaseDatos = ? ORDER BY Tipo", p.get("BaseDatos"))) {
                nombres.add("CSD_" + p.get("BaseDatos") + "." + f.get("Tipo"));
            }
            return row("Archivo", nombres.isEmpty() ? null : String.join(" / ", nombres));
        });
        on("SubirCer.php", p -> row("respuesta", guardarCsd(p.get("BaseDatos"), "cer", p.get("cer"))));
        on("SubirKey.php", p -> row("respuesta", guardarCsd(p.get("BaseDatos"), "key", p.get("key"))));
    }

    /** Stores a CSD file sent as Base64; both the .cer certificate and the .key private key are DER (an ASN.1 SEQUENCE). */
    private static String guardarCsd(String bd, String tipo, String base64) throws Exception {
        String nombre = tipo.equals("cer") ? "El certificado" : "La llave privada";
        byte[] datos;
        try {
            datos = Base64.getMimeDecoder().decode(base64 == null ? "" : base64);
        } catch (IllegalArgumentException e) {
            datos = new byte[0];
        }
        if (datos.length < 2 || datos[0] != 0x30) return nombre + " no es un archivo valido";
        if (one("SELECT NombreNegocio FROM negocios WHERE BaseDatos = ?", bd) == null) return "El negocio no existe";
        update("MERGE INTO aj_csd (BaseDatos, Tipo, Datos, Fecha) KEY (BaseDatos, Tipo) VALUES (?, ?, ?, ?)", bd, tipo, datos,
                new Timestamp(System.currentTimeMillis()));
        return nombre + " se guardo correctamente";
    }

    // ---- business settings, ticket e-mail, payment methods, logo ----

    private static void negocio() {
        on("AjustesNegocios5.php", p -> {
            int n = update("UPDATE negocios SET PedirMontoDeclaradoCaja = ?, LT = ?, LT_text = ?, quitarprecios = ?, Tiempo = ?,"
                            + " PrecioSinImpuestos = ? WHERE BaseDatos = ?", bandera(p.get("PedirMontoDeclaradoCaja")), bandera(p.get("LT")),
                    p.getOrDefault("LT_text", ""), bandera(p.get("quitarprecios")), String.valueOf(entero(p.get("Tiempo")) == null ? 0
                            : entero(p.get("Tiempo"))), bandera(p.get("PrecioSinImpuestos")), p.get("BaseDatos"));
            return list("Negocio", List.of(row("Mensaje", n == 0 ? "El negocio no existe" : "OK")));
        });
        on("Obtener_Quitar_Precios.php", p -> list("quitarprecios", rows("SELECT quitarprecios FROM negocios WHERE BaseDatos = ?",
                p.get("BaseDatos"))));

        on("buscarcorreostikets.php", p -> {
            List<Map<String, Object>> c = text("SELECT Correo, Password FROM aj_correos WHERE BaseDatos = ?", p.get("basedatos"));
            if (c.isEmpty()) return list("Existente", List.of(row("Mensaje", "no")));
            return list("Existente", List.of(row("Mensaje", "si", "Correo", c.get(0).get("Correo"), "Password", c.get(0).get("Password"))));
        });
        // an empty address or password (the company data screen sends them so) leaves the stored one as it is
        on("correostikets.php", p -> {
            update("UPDATE aj_correos SET Correo = CASE WHEN ? = '' THEN Correo ELSE ? END,"
                            + " Password = CASE WHEN ? = '' THEN Password ELSE ? END WHERE BaseDatos = ?",
                    vacio(p.get("correo")), vacio(p.get("correo")), vacio(p.get("contraseña")), vacio(p.get("contraseña")), p.get("basedatos"));
            return existe(p.get("basedatos"));
        });
        on("correos_nuevos.php", p -> {
            if (one("SELECT ID FROM aj_correos WHERE BaseDatos = ?", p.get("basedatos")) == null) {
                update("INSERT INTO aj_correos (BaseDatos, Correo, Password) VALUES (?, ?, ?)", p.get("basedatos"),
                        vacio(p.get("correo")), vacio(p.get("contraseña")));
            }
            return existe(p.get("basedatos"));
        });

        on("ObtenerMetodosPago.php", p -> list("Metodos", rows("SELECT ID, Descripcion, Activo FROM aj_metodos_pago WHERE BaseDatos = ?"
                + ("2".equals(p.get("modo")) ? "" : " AND Activo = 1") + " ORDER BY ID", p.get("basedatos"))));
        on("AgregarActualizarMetodoPago.php", p -> {
            String bd = p.get("basedatos"), descripcion = vacio(p.get("descripcion")).trim();
            int id = entero(p.get("id")) == null ? 0 : entero(p.get("id"));
            String mensaje;
            if (descripcion.isEmpty()) {
                mensaje = "Coloque un nombre al metodo de pago";
            } else if (one("SELECT ID FROM aj_metodos_pago WHERE BaseDatos = ? AND LOWER(Descripcion) = ? AND ID <> ?",
                    bd, descripcion.toLowerCase(), id) != null) {
                mensaje = "Ya existe un metodo de pago con ese nombre";
            } else if (id == 0) {
                insert("INSERT INTO aj_metodos_pago (BaseDatos, Descripcion, Activo) VALUES (?, ?, ?)", bd, descripcion,
                        bandera(p.get("activo")));
                mensaje = "Metodo de pago agregado";
            } else {
                int n = update("UPDATE aj_metodos_pago SET Descripcion = ?, Activo = ? WHERE ID = ? AND BaseDatos = ?",
                        descripcion, bandera(p.get("activo")), id, bd);
                mensaje = n == 0 ? "El metodo de pago no existe" : "Metodo de pago actualizado";
            }
            return list("Mensaje", List.of(row("Mensaje", mensaje)));
        });

        // the logo (any image, Base64) is served back at /imgNegocios/<nombre>.png
        // the logo upload (uploadimgand.php) is served by Inventario: the same files
    }

    private static Map<String, Object> existe(String bd) throws Exception {
        return list("existe", List.of(row("Existe", one("SELECT ID FROM aj_correos WHERE BaseDatos = ?", bd) == null ? "0" : "1")));
    }

    // ---- reCAPTCHA service stand-in ----

    private static void captcha() {
        // the challenge a person passes in the app (the SafetyNet stand-in asks here): a fresh token for the site key
        on("userverify", p -> {
            if (one("SELECT SiteKey FROM aj_captcha_sitios WHERE SiteKey = ?", p.get("k")) == null) {
                return row("success", false, "error-codes", List.of("invalid-site-key"));
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            update("INSERT INTO aj_captcha_tokens (Token, SiteKey, Fecha) VALUES (?, ?, ?)", token, p.get("k"),
                    new Timestamp(System.currentTimeMillis()));
            return row("success", true, "token", token);
        });
        // what the app's server side asks: is this token good for my secret? A token counts once, for two minutes.
        on("siteverify", p -> {
            List<Map<String, Object>> t = rows("SELECT t.Fecha, t.Usado, s.Dominio FROM aj_captcha_tokens t JOIN aj_captcha_sitios s"
                    + " ON s.SiteKey = t.SiteKey WHERE t.Token = ? AND s.Secreto = ?", p.get("response"), p.get("secret"));
            // A missing secret also gives invalid-input-secret, and a missing response gives
            // invalid-input-response below, where Google's reCAPTCHA service reports
            // missing-input-secret and missing-input-response.
            if (one("SELECT SiteKey FROM aj_captcha_sitios WHERE Secreto = ?", p.get("secret")) == null) {
                return row("success", false, "error-codes", List.of("invalid-input-secret"));
            }
            if (t.isEmpty() || Boolean.TRUE.equals(t.get(0).get("Usado"))
                    || ((Timestamp) t.get(0).get("Fecha")).getTime() < System.currentTimeMillis() - 120_000) {
                return row("success", false, "error-codes", List.of(t.isEmpty() ? "invalid-input-response" : "timeout-or-duplicate"));
            }
            update("UPDATE aj_captcha_tokens SET Usado = TRUE WHERE Token = ?", p.get("response"));
            String fecha = ((Timestamp) t.get(0).get("Fecha")).toInstant().toString();
            return row("success", true, "challenge_ts", fecha, "apk_package_name", t.get(0).get("Dominio"));
        });
    }

    // ---- helpers ----

    private static Map<String, Object> respuesta(String texto) {
        return list("mensaje", List.of(row("Respuesta", texto)));
    }

    private static Map<String, Object> mensajes(String texto) {
        return list("Mensaje", List.of(row("Mensaje", texto)));
    }

    private static int bandera(String s) {
        return "1".equals(s == null ? null : s.trim()) ? 1 : 0;
    }

    private static String vacio(String s) {
        return s == null ? "" : s;
    }

    private static Integer entero(String s) {
        try {
            return Integer.valueOf(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    private Ajustes() {
    }
}
