// Stand-in city server: what the app fetches outside the API (images, icons, news feed) and the web pages it opens.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;

import static stub.server.CityServer.*;

/**
 * Serves the city's non-API web content: images and icons, a news RSS feed and front page, and
 * HTML pages for payment, shared vouchers, court bookings, appointments, password recovery, course
 * calendar entries and pages stored in the seed data. registrar attaches these handlers to one
 * CityServer. Most handlers read or change that server's in-memory JSON collections and its map of
 * citizen tokens, then answer with a Raw built by html, redirigir or raw bytes. Images are looked
 * up in the server's uploads first; if none is found, a colour listed in the seed's "imagenes" is
 * drawn as a 320x200 PNG, and guardar adds new uploads. The payment pages work as a sequence: a
 * pending operation is shown first, the failure route cancels it, and the pagar POST calls
 * Pagos.pagar and then redirects to the success page, which answers 409 unless the operation is
 * already PAGADA.
 */
final class Web {

    static void registrar(CityServer s) {
        // Images by file name (an optional width segment is ignored), the citizen's photo, icons.
        s.raw("GET", "rest/imagenes/fotoCiudadano/{}", 'A', r -> {
            JsonObject c = s.one("ciudadanos", "idCiudadano", r.a(0));
            return c == null || vacio(s(c, "foto")) ? html(404, "Sin foto", "") : imagenRaw(s, s(c, "foto"));
        });
        s.raw("GET", "rest/imagenes/{}", '-', r -> imagenRaw(s, r.a(0)));
        s.raw("GET", "rest/imagenes/{}/{}", '-', r -> imagenRaw(s, r.a(1)));
        s.raw("GET", "rest/iconos/{}", '-', r -> {
            String color = s(s.db.getAsJsonObject("iconos"), r.a(0).replaceAll("\\.svg$", ""));
            if (color == null || !r.a(0).endsWith(".svg")) return html(404, "Sin icono", "");
            String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"48\" height=\"48\" viewBox=\"0 0 48 48\">"
                    + "<circle cx=\"24\" cy=\"24\" r=\"22\" fill=\"" + color + "\"/></svg>";
            return new Raw(200, "image/svg+xml", svg.getBytes(StandardCharsets.UTF_8), null);
        });

        // News: RSS 2.0 feed, and the news site's front page.
        s.raw("GET", "category/ndp/feed", '-', r -> {
            StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\">"
                    + "<channel><title>Noticias</title><link>" + s.origin() + "/</link><description>Noticias municipales</description>");
            for (JsonElement e : s.col("noticias")) {
                JsonObject n = e.getAsJsonObject();
                String img = "<img src=\"" + s.origin() + "/rest/imagenes/" + s(n, "imagen") + "\" width=\"600\" height=\"400\"/>";
                x.append("<item><title>").append(esc(s(n, "titulo"))).append("</title><link>").append(s.origin()).append("/#").append(s(n, "id"))
                        .append("</link><pubDate>").append(s(n, "fecha")).append("</pubDate><description><![CDATA[").append(img).append("<p>")
                        .append(s(n, "resumen")).append("</p>]]></description><content:encoded><![CDATA[").append(img).append(s(n, "texto"))
                        .append("]]></content:encoded></item>");
            }
            return new Raw(200, "application/rss+xml;charset=utf-8", x.append("</channel></rss>").toString().getBytes(StandardCharsets.UTF_8), null);
        });
        s.raw("GET", "", '-', r -> {
            StringBuilder b = new StringBuilder("<ul>");
            for (JsonElement e : s.col("noticias"))
                b.append("<li id=\"").append(s(e.getAsJsonObject(), "id")).append("\">").append(esc(s(e.getAsJsonObject(), "titulo"))).append("</li>");
            return html(200, "Noticias", b + "</ul>");
        });

        // Mobility portal.
        s.raw("GET", "smartmobility", '-', r -> {
            StringBuilder b = new StringBuilder("<ul>");
            for (JsonElement e : s.col("movilidad")) {
                JsonObject m = e.getAsJsonObject();
                b.append("<li>").append(esc(s(m, "nombre"))).append(": ").append(esc(s(m, "estado"))).append("</li>");
            }
            return html(200, "es".equals(r.p("lang")) || r.p("lang") == null ? "Movilidad" : "Mobility", b + "</ul>");
        });

        // Payment page. Its only action cancels; paying is a separate POST that no page links to.
        s.raw("GET", "app/pasarela/{}", '-', r -> {
            JsonObject p = s.need("pagos", "localizador", r.a(0), "Operación no encontrada");
            if (!"PENDIENTE".equals(s(p, "estado"))) return html(409, "Pasarela de pago", "<p>Operación " + esc(s(p, "estado")) + "</p>");
            return html(200, "Pasarela de pago", "<p>" + esc(s(p, "descripcion")) + "</p><p>Importe: " + esc(s(p, "importe")) + " €</p>"
                    + "<p>Pago con tarjeta no disponible en este servidor de pruebas.</p>"
                    + "<p><a id=\"cancelar\" href=\"" + s.webBase() + "pasarela/" + r.a(0) + "/failure\">Cancelar y volver</a></p>");
        });
        s.raw("GET", "app/pasarela/{}/failure", '-', r -> {
            JsonObject p = s.need("pagos", "localizador", r.a(0), "Operación no encontrada");
            if ("PENDIENTE".equals(s(p, "estado"))) p.addProperty("estado", "CANCELADA");
            return html(200, "Pago no realizado", "<p>No se ha cobrado nada.</p>");
        });
        s.raw("POST", "app/pasarela/{}/pagar", '-', r -> {
            Pagos.pagar(s, s.need("pagos", "localizador", r.a(0), "Operación no encontrada"));
            return redirigir(s.webBase() + "pasarela/" + r.a(0) + "/success");
        });
        s.raw("GET", "app/pasarela/{}/success", '-', r -> {
            JsonObject p = s.need("pagos", "localizador", r.a(0), "Operación no encontrada");
            if (!"PAGADA".equals(s(p, "estado"))) return html(409, "Pasarela de pago", "<p>Operación no pagada</p>");
            return html(200, "Pago realizado", "<p>" + esc(s(p, "descripcion")) + ": " + esc(s(p, "importe")) + " €</p>");
        });

        // Members of a voucher for several people.
        s.raw("GET", "app/wbs/gestionBonos", '-', r -> {
            JsonObject a = Pagos.asignacion(s, req(r, "idAsignacion"), req(r, "ciudadano"));
            if (!r.p("ciudadano").equalsIgnoreCase(s.tokensCiu.get(r.token))) return html(401, "No autorizado", "<p>Sesión no válida</p>");
            return gestion(s, a, "");
        });
        s.raw("POST", "app/wbs/gestionBonos", '-', r -> {
            JsonObject a = Pagos.asignacion(s, req(r, "idAsignacion"), req(r, "ciudadano"));
            if (!b(a, "multiple")) throw new Fail("2", "Este bono es individual");
            int max = a.has("maxMiembros") ? a.get("maxMiembros").getAsInt() : 1, n = a.getAsJsonArray("miembros").size();
            if (n >= max) return gestion(s, a, "No se admiten más miembros");
            a.getAsJsonArray("miembros").add(o("id", s(a, "idAsignacionBono") + "-" + (n + 1), "nombre", req(r, "nombre"), "apellidos", req(r, "apellidos")));
            return gestion(s, a, "Miembro añadido");
        });

        // Court bookings site: form, booking, details and exit.
        s.raw("GET", "app/wb/reservas", '-', r -> {
            JsonObject c = s.ciudadano(req(r, "c"));
            StringBuilder b = new StringBuilder("<form method=\"post\" action=\"" + s.webBase() + "wb/reservas/reservar\"><input type=\"hidden\" name=\"c\" value=\""
                    + esc(s(c, "idCiudadano")) + "\"><select name=\"instalacion\">");
            for (JsonElement e : s.col("instalaciones"))
                b.append("<option value=\"").append(s(e.getAsJsonObject(), "id")).append("\">").append(esc(s(e.getAsJsonObject(), "nombre")))
                        .append(" (").append(s(e.getAsJsonObject(), "precio")).append(" €)</option>");
            b.append("</select><input type=\"date\" name=\"dia\"><select name=\"hora\">");
            for (int h = 9; h <= 21; h++) b.append("<option>").append(String.format("%02d:00", h)).append("</option>");
            return html(200, "Reserva de pistas", "<p>" + esc(s(c, "nombre")) + "</p>" + b + "</select><button>Reservar</button></form>"
                    + "<p><a href=\"" + s.webBase() + "wb/reservas/salir\">Salir</a></p>");
        });
        s.raw("POST", "app/wb/reservas/reservar", '-', r -> {
            JsonObject c = s.ciudadano(req(r, "c")), ins = s.need("instalaciones", "id", req(r, "instalacion"), "Instalación no encontrada");
            Date uso = leerFecha("yyyy-MM-dd HH:mm", req(r, "dia") + " " + req(r, "hora"));
            if (uso == null || uso.before(new Date())) throw new Fail("2", "Elija una fecha futura");
            String cuando = fecha(WS, uso);
            if (!s.where("operaciones", x -> s(ins, "nombre").equals(s(x, "establecimientoNombre")) && cuando.equals(s(x, "fechaUso"))).isEmpty())
                throw new Fail("3", "Esa hora ya está reservada");
            String uuid = java.util.UUID.randomUUID().toString();
            s.col("operaciones").add(o("uuid", uuid, "idCiudadano", s(c, "idCiudadano"), "tipo", "1", "descripcion", s(ins, "nombre") + "|" + fecha("dd-MM-yyyy HH:mm", uso),
                    "ambitoNombre", s(ins, "ambitoNombre"), "establecimientoNombre", s(ins, "nombre"), "fecha", fecha(WS), "importe", ins.get("precio"), "fechaUso", cuando));
            return html(200, "Reserva confirmada", "<p>" + esc(s(ins, "nombre")) + ", " + esc(cuando) + "</p><p><a href=\"" + s.webBase()
                    + "wb/reservas/detalle?u=" + uuid + "\">Ver</a> · <a href=\"" + s.webBase() + "wb/reservas/salir\">Salir</a></p>");
        });
        s.raw("GET", "app/wb/reservas/detalle", '-', r -> {
            JsonObject op = s.need("operaciones", "uuid", req(r, "u"), "Reserva no encontrada");
            if (!s(op, "idCiudadano").equalsIgnoreCase(s.tokensCiu.get(r.token))) return html(401, "No autorizado", "<p>Sesión no válida</p>");
            return html(200, "Mi reserva", "<p>" + esc(s(op, "descripcion").replace("|", " · ")) + "</p><p>" + esc(s(op, "ambitoNombre")) + "</p><p>"
                    + esc(s(op, "importe")) + " €</p><p><a href=\"" + s.webBase() + "wb/reservas/salir\">Salir</a></p>");
        });
        s.raw("GET", "app/wb/reservas/salir", '-', r -> html(200, "Reservas", "<p>Hasta pronto</p>"));
        s.raw("GET", "app/wb/back", '-', r -> html(200, "Volver", ""));

        // Appointment booking page (opened with the citizen's token on its first load).
        s.raw("GET", "app/citas", '-', r -> {
            String id = s.tokensCiu.get(r.token);
            if (id == null) return html(200, "Cita previa", "<p>Inicie sesión en la app para pedir cita.</p>");
            StringBuilder b = new StringBuilder("<form method=\"post\"><input type=\"hidden\" name=\"c\" value=\"" + esc(id) + "\"><select name=\"cupo\">");
            for (JsonElement e : s.col("calendarios"))
                for (JsonObject cupo : Servicios.cupos(s, e.getAsJsonObject()))
                    if (cupo.get("cupoUsado").getAsInt() < cupo.get("cupo").getAsInt())
                        b.append("<option value=\"").append(s(cupo, "calendarioId")).append("|").append(s(cupo, "fecha")).append("|")
                                .append(s(cupo.getAsJsonObject("franjaHoraria"), "id")).append("\">").append(esc(s(e.getAsJsonObject(), "nombre"))).append(" ")
                                .append(s(cupo, "fecha")).append(" ").append(esc(s(cupo.getAsJsonObject("franjaHoraria"), "nombre"))).append("</option>");
            return html(200, "Cita previa", b + "</select><input name=\"descripcion\"><button>Pedir cita</button></form>");
        });
        s.raw("POST", "app/citas", '-', r -> {
            String[] cupo = req(r, "cupo").split("\\|");
            if (cupo.length != 3) throw new Fail("2", "Elija un hueco");
            String id = Servicios.altaCita(s, cupo[0], cupo[1], cupo[2], req(r, "c"), r.p("descripcion"));
            return html(200, "Cita confirmada", "<p>Cita " + esc(id) + ": " + esc(cupo[1]) + "</p><p><a href=\"" + s.webBase() + "citas\">Volver</a></p>");
        });

        // Password recovery: records the request; the answer never tells whether the account exists.
        s.raw("GET", "app/user/olvidaPassword.htm", '-', r -> html(200, "Recuperar contraseña",
                "<form method=\"post\"><input name=\"usuario\" placeholder=\"Usuario o documento\"><input name=\"email\" type=\"email\"><button>Enviar</button></form>"));
        s.raw("POST", "app/user/olvidaPassword.htm", '-', r -> {
            String u = req(r, "usuario"), mail = req(r, "email");
            JsonObject c = s.one("ciudadanos", "idCiudadano", u);
            if (c == null) c = s.one("ciudadanos", "documento", u);
            if (c != null && mail.equalsIgnoreCase(s(c, "email")))
                s.col("recuperaciones").add(o("idCiudadano", s(c, "idCiudadano"), "email", mail, "fecha", fecha(WS)));
            return html(200, "Recuperar contraseña", "<p>Si los datos son correctos, recibirá un correo con las instrucciones.</p>");
        });

        // A course booking as a calendar entry.
        s.raw("GET", "app/calendario", '-', r -> {
            JsonObject re = s.need("reservasCursos", "idReserva", req(r, "reserva"), "Reserva no encontrada");
            JsonObject k = s.need("cursos", "id", s(re, "idCurso"), "Curso no encontrado"), cfg = k.getAsJsonObject("cursoConfig");
            String ics = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//stub//cursos//ES\r\nBEGIN:VEVENT\r\nUID:" + s(re, "idReserva") + "\r\nDTSTAMP:"
                    + fecha("yyyyMMdd'T'HHmmss") + "\r\nDTSTART;VALUE=DATE:" + fecha("yyyyMMdd", leerFecha(DIA, s(cfg, "fechaInicio")))
                    + "\r\nDTEND;VALUE=DATE:" + fecha("yyyyMMdd", new Date(leerFecha(DIA, s(cfg, "fechaFin")).getTime() + 86400000L))
                    + "\r\nSUMMARY:" + s(k, "titulo") + "\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";
            return new Raw(200, "text/calendar;charset=utf-8", ics.getBytes(StandardCharsets.UTF_8), null);
        });

        // Any other page (legal texts, outside links) comes from the seed's "paginas".
        s.raw("GET", "app/**", '-', r -> {
            JsonObject p = s.db.getAsJsonObject("paginas").getAsJsonObject(r.a(0));
            return p == null ? html(404, "No encontrado", "") : html(200, s(p, "titulo"), s(p, "html"));
        });
    }

    private static Raw gestion(CityServer s, JsonObject a, String aviso) {
        StringBuilder b = new StringBuilder("<p>" + esc(aviso) + "</p><ol>");
        for (JsonElement e : a.getAsJsonArray("miembros"))
            b.append("<li>").append(esc(s(e.getAsJsonObject(), "nombre"))).append(" ").append(esc(s(e.getAsJsonObject(), "apellidos"))).append("</li>");
        b.append("</ol>");
        if (b(a, "multiple"))
            b.append("<form method=\"post\"><input type=\"hidden\" name=\"ciudadano\" value=\"").append(esc(s(a, "idCiudadano")))
                    .append("\"><input type=\"hidden\" name=\"idAsignacion\" value=\"").append(esc(s(a, "idAsignacionBono")))
                    .append("\"><input name=\"nombre\"><input name=\"apellidos\"><button>Añadir miembro</button></form>");
        return html(200, s(a, "nombre"), b + "<p><a href=\"" + s.webBase() + "wb/back\">Volver</a></p>");
    }

    /** Bytes of a stored image: uploaded, or a seeded name drawn as one solid block of its colour. */
    static byte[] imagen(CityServer s, String nombre) {
        if (s.subidas.containsKey(nombre)) return s.subidas.get(nombre);
        String color = s(s.db.getAsJsonObject("imagenes"), nombre);
        if (color == null) return null;
        BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, 320, 200);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static Raw imagenRaw(CityServer s, String nombre) {
        byte[] b = imagen(s, nombre);
        if (b == null) return html(404, "Sin imagen", "");
        return new Raw(200, b[0] == (byte) 0x89 ? "image/png" : "image/jpeg", b, null);
    }

    /** Stores an uploaded image ("data:image/...;base64," or bare base64 PNG/JPEG) and returns its new name. */
    static String guardar(CityServer s, String dato) {
        byte[] b;
        try {
            b = Base64.getMimeDecoder().decode(dato.substring(dato.indexOf(',') + 1));
        } catch (IllegalArgumentException e) {
            throw new Fail("2", "La imagen no es válida");
        }
        boolean png = b.length > 8 && b[0] == (byte) 0x89 && b[1] == 'P', jpg = b.length > 3 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8;
        if (!png && !jpg) throw new Fail("2", "La imagen no es PNG ni JPEG");
        String nombre = s.nuevoId("img") + (png ? ".png" : ".jpg");
        s.subidas.put(nombre, b);
        return nombre;
    }
}
