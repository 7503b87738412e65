// Stand-in city server: account area (logins, registration, citizen data, card, QR tokens, devices, face checks, SMS codes).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Random;

import static stub.server.CityServer.*;

final class Cuenta {

    private static final String[] PERFIL = {"idCiudadano", "idTarjeta", "tipoCiudadano", "nombre", "apellidos", "documento",
            "estado", "ciudad", "codPostal", "direccion", "sexo", "telefono", "movil", "email"};
    private static final Random RND = new Random();

    static void registrar(CityServer s) {
        // Both the app's API user and citizens log in here; neither sends a token.
        s.on("POST", "Ciudadanos/validaUserCiudadano", '-', 'G', r -> {
            String user = req(r, "username"), pass = req(r, "password");
            for (JsonElement e : s.col("usuariosApi")) {
                JsonObject u = e.getAsJsonObject();
                if (user.equals(s(u, "user")) && pass.equals(s(u, "password"))) {
                    String t = token();
                    s.tokensApp.add(t);
                    return o("user", user, "token", t);
                }
            }
            JsonObject c = s.one("ciudadanos", "idCiudadano", user);
            if (c == null) c = s.one("ciudadanos", "documento", user);
            if (c == null || !pass.equals(s(c, "password"))) throw new Fail("1", "Usuario o contraseña incorrectos");
            String t = token();
            s.tokensCiu.put(t, s(c, "idCiudadano"));
            return o("user", s(c, "idCiudadano"), "token", t, "msj", "Bienvenido/a, " + s(c, "nombre"));
        });
        s.on("GET", "Ciudadanos/informacionCiudadano/{}", 'C', 'G', r -> {
            JsonObject c = s.ciudadano(r.a(0)), out = perfil(c);
            out.addProperty("fechaNacimiento", s(c, "fechaNacimiento") == null ? null : s(c, "fechaNacimiento") + " 00:00:00");
            out.addProperty("foto", "");
            return out;
        });
        s.on("GET", "Ciudadanos/infoResumenCiudadano/{}", 'C', 'N', r -> {
            JsonObject c = s.ciudadano(r.a(0)), out = perfil(c);
            out.addProperty("fechaNacimiento", s(c, "fechaNacimiento"));
            out.addProperty("foto", "");
            out.addProperty("biometricOnboardingCompleted", b(c, "biometricOnboardingCompleted"));
            out.add("topics", c.get("topics"));
            return out;
        });
        s.on("GET", "Ciudadanos/informacionTarjeta", 'C', 'G', r -> {
            JsonObject c = s.need("ciudadanos", "idTarjeta", r.p("idTarjeta"), "Tarjeta no encontrada");
            return o("idCiudadano", s(c, "idCiudadano"), "idTarjeta", s(c, "idTarjeta"), "estado", s(c, "estadoTarjeta"),
                    "tipo", s(c, "tipoTarjeta"), "nombre", s(c, "nombre"), "apellidos", s(c, "apellidos"), "email", s(c, "email"), "foto", "");
        });
        s.on("POST", "Ciudadanos/saldoTarjeta", 'A', 'G', r -> {
            JsonObject c = s.need("ciudadanos", "idTarjeta", r.p("idTarjeta"), "Tarjeta no encontrada");
            return o("saldoVirtual", dinero(c.get("saldoVirtual").getAsDouble()), "saldo", dinero(c.get("saldo").getAsDouble()));
        });
        s.on("GET", "Ciudadanos/comprobarVersion", 'A', 'G', r ->
                o("android", Integer.valueOf(s(s.one("mobileConfig", "nombre", "VERSION_ANDROID"), "valor"))));

        // QR tokens: the citizen's own and the one a shop scans to charge the virtual balance.
        // Issuing either stores it and debits nothing.
        s.on("GET", "Ciudadanos/generarTokenCiudadano", 'C', 'G', r -> {
            Date caduca = new Date(System.currentTimeMillis() + 5 * 60000);
            String t = token();
            s.col("tokensQr").add(o("token", t, "idCiudadano", r.ciu, "tipo", "CIUDADANO", "caducidad", fecha(WS, caduca)));
            return o("token", t, "fechaCaducidad", fecha(WS, caduca));
        });
        s.on("GET", "Ciudadanos/generarTokenPagoVirtual", 'A', 'G', r -> {
            JsonObject c = s.ciudadano(r.p("idCiudadano"));
            BigDecimal importe;
            try {
                importe = new BigDecimal(req(r, "importe"));
            } catch (NumberFormatException e) {
                throw new Fail("2", "Importe no válido");
            }
            if (importe.signum() <= 0 || importe.compareTo(c.get("saldoVirtual").getAsBigDecimal()) > 0)
                throw new Fail("3", "Saldo insuficiente para ese importe");
            String t = token();
            s.col("tokensQr").add(o("token", t, "idCiudadano", s(c, "idCiudadano"), "tipo", "PAGO", "importe", importe,
                    "caducidad", fecha(WS, new Date(System.currentTimeMillis() + 3600000))));
            return o("token", t);
        });

        s.on("POST", "Ciudadanos/modificarPassword", 'A', 'G', r -> {
            s.ciudadano(r.p("idCiudadano")).addProperty("password", req(r, "password"));
            return o();
        });

        // Registration: with census (Empadronado, optionally with a tutor) and without.
        s.on("POST", "Ciudadanos/insertarCiudadano", 'A', 'G', r -> {
            String doc = req(r, "documento").toUpperCase();
            String nombre = req(r, "nombre"), apellidos = req(r, "apellidos"), pass = req(r, "password");
            if (s.one("ciudadanos", "documento", doc) != null) throw new Fail("2", "Ya existe una cuenta con ese documento");
            boolean empadronado = "Empadronado".equalsIgnoreCase(r.p("tipoCiudadano"));
            if (empadronado && s.one("padron", "documento", doc) == null) throw new Fail("3", "El documento no figura en el padrón");
            String foto = r.p("archivoFoto");
            if (!vacio(foto) && Web.imagen(s, foto) == null) throw new Fail("4", "La foto no se ha subido");
            String id = s.nuevoId("CIU"), tarjeta = s.nuevoId("TC");
            String nac = r.p("fechaNacimiento");
            JsonObject c = o("idCiudadano", id, "password", pass, "idTarjeta", tarjeta, "tipoCiudadano", r.p("tipoCiudadano"),
                    "nombre", nombre, "apellidos", apellidos, "documento", doc, "idTipoDocumento", r.p("idTipoDocumento"),
                    "fechaNacimiento", nac == null ? null : nac.split(" ")[0], "estado", "ACTIVO", "ciudad", r.p("ciudad"),
                    "codPostal", r.p("dirCP"), "direccion", r.p("direccion"), "sexo", r.p("sexo"), "telefono", r.p("movil"),
                    "movil", r.p("movil"), "email", r.p("email"), "pais", r.p("pais"), "foto", vacio(foto) ? "" : foto,
                    "biometricOnboardingCompleted", false, "topics", empadronado ? s.db.get("topicsEmpadronado") : s.db.get("topicsGenerales"),
                    "estadoTarjeta", "ACTIVA", "tipoTarjeta", "PREPAGO", "saldoVirtual", 0, "saldo", 0);
            if (r.body.has("nombreTutor"))
                c.add("tutor", o("idTipoTutor", r.p("idTipoTutor"), "nombre", r.p("nombreTutor"), "apellidos", r.p("apellidoTutor"),
                        "fechaNacimiento", r.p("fechaNacimientoTutor"), "idTipoDocumento", r.p("idTipoDocumentoTutor"), "documento", r.p("tutorDocumento")));
            s.col("ciudadanos").add(c);
            return o("idCiudadano", id, "idTarjeta", tarjeta);
        });
        s.on("POST", "Ciudadanos/isPadronValido", 'A', 'G', r -> {
            JsonObject p = s.one("padron", "documento", req(r, "documento"));
            if (p == null || !s(p, "fechaNacimiento").equals(req(r, "fechaNacimiento")))
                return o("resultado", 0, "mensaje", "Los datos indicados no constan en el padrón");
            if (s.one("ciudadanos", "documento", s(p, "documento")) != null)
                return o("resultado", 2, "mensaje", "Ya existe una cuenta para este documento");
            return o("resultado", 1, "mensaje", "Empadronado", "entidad",
                    o("nombre", s(p, "nombre"), "apellidos", s(p, "apellidos"), "fechaNacimiento", s(p, "fechaNacimiento")));
        });
        s.on("GET", "Ciudadanos/paises", 'A', 'G', r -> o("paises", s.col("paises")));

        // Photo: the image is uploaded first (Core/insertarImagen), then linked by its name.
        s.on("PUT", "Core/insertarImagen", 'A', 'Z', r -> o("nombreImagen", Web.guardar(s, req(r, "archivoFoto"))));
        s.on("PUT", "Ciudadanos/modificarFotoCiudadano", 'C', 'Z', r -> {
            String foto = req(r, "foto");
            if (Web.imagen(s, foto) == null) throw new Fail("2", "La foto no se ha subido");
            s.ciudadano(r.p("idEntidad")).addProperty("foto", foto);
            return o("nombreImagen", foto, "error_mensaje", "Foto actualizada");
        });

        // Devices, push ids and topics.
        s.on("POST", "Ciudadanos/updateIdFcm", 'A', 'G', r -> {
            s.ciudadano(r.p("idCiudadano")).addProperty("idFcm", req(r, "tokenCiudadano"));
            return o();
        });
        s.on("POST", "User/dispositivoEstablece", 'C', 'G', r -> {
            JsonArray l = s.ciudadano(r.ciu).getAsJsonArray("dispositivos");
            if (l == null) s.ciudadano(r.ciu).add("dispositivos", l = new JsonArray());
            String imei = req(r, "imei");
            for (int i = l.size() - 1; i >= 0; i--) if (imei.equals(s(l.get(i).getAsJsonObject(), "imei"))) l.remove(i);
            JsonObject d = r.body.deepCopy();
            d.addProperty("fecha", fecha(WS));
            l.add(d);
            return o();
        });
        s.on("GET", "NotificacionesPush/getAllTopics", 'A', 'N', r -> o("topics", s.db.get("topics")));
        s.on("DELETE", "User/baja", 'C', 'Z', r -> {
            s.col("ciudadanos").remove(s.ciudadano(r.ciu));
            s.tokensCiu.values().removeIf(r.ciu::equals);
            return o();
        });
        s.on("GET", "Cronos/getTokenCronos", 'C', 'N', r -> o("token", token()));

        // Face verification: enrolment (document, then liveness), authentication and removal.
        s.on("POST", "facephi/iniciarOperacion/{}/{}", 'C', 'Z', r -> {
            JsonObject c = s.ciudadano(r.a(1));
            String op = vacio(r.p("operationId")) ? token() : r.p("operationId");
            s.col("operacionesFaciales").add(o("operationId", op, "tipo", r.a(0), "idCiudadano", s(c, "idCiudadano"), "estado", "INICIADA"));
            return o("operationId", op, "requiereSMS", !b(c, "movilVerificado"), "movilVerificado", b(c, "movilVerificado"), "numeroMovil", s(c, "movil"));
        });
        s.on("POST", "facephi/validarDocumento/{}", 'C', 'Z', r -> {
            JsonObject c = s.ciudadano(r.a(0));
            if (vacio(r.p("tokenOcr")) || vacio(r.p("documentFrontRawImage")) || vacio(r.p("countryCode")) || vacio(r.p("documentType")))
                throw new Fail("2", "No se ha podido leer el documento");
            c.addProperty("documentoValidado", true);
            return o();
        });
        s.on("POST", "facephi/livenessAuthenticate/{}", 'C', 'Z', r -> {
            JsonObject c = s.ciudadano(r.a(0));
            if (!b(c, "documentoValidado")) throw new Fail("2", "Primero debe validarse el documento");
            if (vacio(r.p("bestImage")) || vacio(r.p("template"))) throw new Fail("3303", "No se ha podido comprobar la imagen, vuelva a intentarlo");
            c.addProperty("biometricOnboardingCompleted", true);
            return o();
        });
        s.on("POST", "facephi/autenticarCiudadano/{}", 'C', 'Z', r -> {
            if (!b(s.ciudadano(r.a(0)), "biometricOnboardingCompleted")) throw new Fail("2", "No tiene activada la verificación facial");
            if (vacio(r.p("bestImage"))) throw new Fail("3303", "No se ha podido comprobar la imagen, vuelva a intentarlo");
            return o();
        });
        s.on("POST", "facephi/cancelarOperacion/{}/{}", 'C', 'Z', r -> {
            s.ciudadano(r.a(1));
            for (JsonObject op : s.where("operacionesFaciales", "idCiudadano", r.a(1))) op.addProperty("estado", "CANCELADA " + r.a(0));
            return o();
        });
        s.on("POST", "facephi/disableBiometricAuth", 'C', 'Z', r -> {
            JsonObject c = s.ciudadano(r.ciu);
            c.addProperty("biometricOnboardingCompleted", false);
            c.remove("documentoValidado");
            return o("error_mensaje", "Verificación facial desactivada");
        });

        // SMS codes: the server makes and keeps the code; the citizen types it back.
        s.on("POST", "facephi/enviarCodigoSMS/{}", 'C', 'Z', r -> {
            JsonObject c = s.ciudadano(r.a(0));
            String movil = vacio(r.p("movil")) ? s(c, "movil") : r.p("movil").trim();
            if (vacio(movil)) throw new Fail("2", "Indique un número de móvil");
            return enviarSms(s, c, movil);
        });
        s.on("POST", "facephi/reenviarCodigoSMS/{}", 'C', 'Z', r -> {
            JsonObject c = s.ciudadano(r.a(0)), sms = s.one("sms", "idCiudadano", r.a(0));
            if (sms == null) throw new Fail("2", "No hay ningún código pendiente");
            return enviarSms(s, c, s(sms, "movil"));
        });
        s.on("POST", "facephi/autenticarCiudadanoSMS/{}", 'C', 'Z', r -> {
            JsonObject c = s.ciudadano(r.a(0)), sms = s.one("sms", "idCiudadano", r.a(0));
            if (sms == null) throw new Fail("2", "No hay ningún código pendiente");
            if (!s(sms, "codigo").equals(req(r, "smsCode").trim())) {
                int intentos = sms.get("intentos").getAsInt() + 1;
                sms.addProperty("intentos", intentos);
                if (intentos < 3) throw new Fail("3303", "Código incorrecto, le quedan " + (3 - intentos) + " intentos");
                s.col("sms").remove(sms);
                throw new Fail("3", "Código incorrecto; solicite uno nuevo");
            }
            s.col("sms").remove(sms);
            c.addProperty("movil", s(sms, "movil"));
            c.addProperty("movilVerificado", true);
            return o();
        });
    }

    private static JsonObject enviarSms(CityServer s, JsonObject c, String movil) {
        JsonObject viejo = s.one("sms", "idCiudadano", s(c, "idCiudadano"));
        if (viejo != null) s.col("sms").remove(viejo);
        s.col("sms").add(o("idCiudadano", s(c, "idCiudadano"), "movil", movil,
                "codigo", String.format("%06d", RND.nextInt(1000000)), "intentos", 0, "fecha", fecha(WS)));
        return o();
    }

    // The API answers a citizen's type by its code, TI00001 for the census-registered; sign-ups send the type's name.
    private static final String[] TIPOS = {"Empadronado", "Turista", "Estudiante", "Trabajador"};

    private static JsonObject perfil(JsonObject c) {
        JsonObject out = new JsonObject();
        for (String k : PERFIL) out.add(k, json(s(c, k)));
        for (int i = 0; i < TIPOS.length; i++)
            if (TIPOS[i].equalsIgnoreCase(s(c, "tipoCiudadano"))) out.addProperty("tipoCiudadano", String.format("TI%05d", i + 1));
        return out;
    }
}
