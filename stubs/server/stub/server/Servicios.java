// Stand-in city server: citizen services (notifications, incidents, pets, appointments, courses, court bookings list).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static stub.server.CityServer.*;

final class Servicios {

    static void registrar(CityServer s) {
        // Notifications: a deleted one leaves the list, a read one stays marked.
        s.on("GET", "Notificaciones/listado/{}", 'C', 'N', r ->
                o("notificaciones", s.where("notificaciones", n -> r.a(0).equalsIgnoreCase(s(n, "idCiudadano")) && !b(n, "borrada"))));
        s.on("PATCH", "Notificaciones/marcarLeido", 'C', 'Z', r -> marcar(s, r, "leido"));
        s.on("PATCH", "Notificaciones/marcarBorrado", 'C', 'Z', r -> marcar(s, r, "borrada"));
        s.on("PATCH", "Notificaciones/marcarTodosLeido/{}", 'C', 'Z', r -> {
            for (JsonObject n : s.where("notificaciones", "idCiudadano", s(s.ciudadano(r.a(0)), "idCiudadano"))) n.addProperty("leido", true);
            return o();
        });

        // Incidents: types, report, list and detail with the state history.
        s.on("GET", "Incidencias/tiposIncidencias", 'A', 'G', r -> o("tiposIncidencias", s.col("tiposIncidencias")));
        s.on("POST", "Incidencias/incidencia", 'A', 'G', r -> {
            JsonObject c = s.ciudadano(r.p("idCiudadano"));
            JsonObject tipo = s.need("tiposIncidencias", "id", r.p("tipoIncidencia"), "Tipo de incidencia no válido");
            String img = r.p("imagen"), fecha = vacio(r.p("fecha")) ? fecha(WS) : r.p("fecha");
            if (!vacio(img) && Web.imagen(s, img) == null) throw new Fail("2", "La imagen no se ha subido");
            String id = s.nuevoId("INC");
            s.col("incidencias").add(o("idIncidencia", id, "idCiudadano", s(c, "idCiudadano"), "estado", "ABIERTA", "tipo", s(tipo, "nombre"),
                    "descripcion", req(r, "descripcion"), "prioridad", s(tipo, "prioridad"), "fecha", fecha, "fechaUltimoEstado", fecha,
                    "direccion", r.p("direccion"), "lat", r.p("lat"), "lon", r.p("lon"), "imagen", img,
                    "tracking", List.of(o("id", 1, "idIncidencia", id, "estadoNombre", "ABIERTA", "prioridad", s(tipo, "prioridad"), "fecha", fecha,
                            "descripcionTraza", "Incidencia registrada", "notificado", false))));
            return o();
        });
        s.on("GET", "Incidencias/listado/{}", 'A', 'G', r -> o("incidencias", s.where("incidencias", "idCiudadano", s(s.ciudadano(r.a(0)), "idCiudadano"))));
        s.on("GET", "Incidencias/{}/detalle/{}", 'A', 'G', r -> {
            JsonObject i = s.need("incidencias", "idIncidencia", r.a(1), "Incidencia no encontrada");
            if (!r.a(0).equalsIgnoreCase(s(i, "idCiudadano"))) throw new Fail("404", "Incidencia no encontrada");
            JsonObject out = i.deepCopy();
            out.addProperty("imagenUrl", vacio(s(i, "imagen")) ? null : s.origin() + "/rest/imagenes/" + s(i, "imagen"));
            return out;
        });

        // Pets.
        s.on("GET", "Animales/listar", 'A', 'N', r -> o("animales", s.where("mascotas", "idCiudadano", s(s.ciudadano(r.p("idCiudadano")), "idCiudadano"))));
        s.on("POST", "Animales/alta", 'C', 'N', r -> {
            JsonObject c = s.ciudadano(r.p("idCiudadano"));
            String vac = r.p("fechaVacunacion");
            if (!vacio(vac) && leerFecha(DIA, vac) == null) throw new Fail("2", "Fecha de vacunación no válida (dd-MM-aaaa)");
            double peso = Double.parseDouble(req(r, "peso"));
            if (peso <= 0) throw new Fail("2", "Peso no válido");
            s.col("mascotas").add(o("idAnimal", s.nuevoId("AN"), "idCiudadano", s(c, "idCiudadano"), "nombre", req(r, "nombre"), "raza", req(r, "raza"),
                    "numeroChip", r.p("numeroChip"), "fechaVacunacion", vac, "color", r.p("color"), "peso", dinero(peso)));
            return o("error_mensaje", "Mascota dada de alta");
        });
        s.on("DELETE", "Animales/baja", 'C', 'N', r -> {
            JsonObject m = s.need("mascotas", "idAnimal", r.p("idAnimal"), "Mascota no encontrada");
            if (!s(m, "idCiudadano").equalsIgnoreCase(r.p("idCiudadano"))) throw new Fail("404", "Mascota no encontrada");
            s.col("mascotas").remove(m);
            return o("error_mensaje", "Mascota dada de baja");
        });

        // Appointments: calendars with daily slots, booking, the citizen's list and cancelling.
        s.on("GET", "Cupos/getCitasCiudadano/{}", 'C', 'G', r -> o("citas", s.where("citas", "idCIudadano", s(s.ciudadano(r.a(0)), "idCiudadano"))));
        s.on("PUT", "Cupos/cancelarCitaPrevia/{}", 'A', 'G', r -> {
            JsonObject c = s.need("citas", "idCita", r.a(0), "Cita no encontrada");
            if (!List.of("ACTIVA", "PENDIENTE", "CONFIRMADA").contains(s(c, "estadoCita"))) throw new Fail("2", "La cita ya no se puede cancelar");
            c.addProperty("estadoCita", "CANCELADA");
            JsonObject p = s.ciudadano(s(c, "idCIudadano"));
            return o("idCitaPrevia", s(c, "idCita"), "idCiudadano", s(p, "idCiudadano"), "centroNombre", s(c, "centroNombre"), "nombreCiudadano", s(p, "nombre"),
                    "apellidosCiudadano", s(p, "apellidos"), "telefono", s(p, "telefono"), "email", s(p, "email"), "hora", s(c, "hora"), "descripcion", s(c, "descripcion"));
        });
        s.on("GET", "cupos/listarCalendarios", 'A', 'G', r -> o("calendarios", s.col("calendarios")));
        s.on("GET", "cupos/getCuposSeleccionables", 'A', 'G', r -> o("cal", cupos(s, s.need("calendarios", "id", r.p("idCalendario"), "Calendario no encontrado"))));
        s.on("POST", "cupos/altaCitaPrevia", 'A', 'G', r -> o("idCitaPrevia",
                altaCita(s, req(r, "calendarioId"), req(r, "fecha"), req(r, "franjaHorariaId"), req(r, "ciudadanoId"), r.p("descripcion"))));

        // Courses: catalogue with what this citizen may do, requests (free, pre-registration,
        // paid through the gateway), bookings and cancelling.
        s.on("GET", "Cursos/getCursos", 'C', 'N', r -> {
            JsonArray l = new JsonArray();
            for (JsonObject c : s.where("cursos", c -> b(c, "mostrar"))) l.add(curso(s, c, s.ciudadano(r.ciu)));
            return o("array", l, "totalRegistros", l.size());
        });
        s.on("POST", "Cursos/solicitarCurso", 'C', 'G', r -> {
            JsonObject c = s.ciudadano(r.p("idCiudadano")), k = curso(s, s.need("cursos", "id", r.p("idCurso"), "Curso no encontrado"), c);
            JsonObject cfg = k.getAsJsonObject("cursoConfig");
            if (s(cfg, "inscripcionNoPermitida") != null) throw new Fail("2", s(cfg, "inscripcionNoPermitida"));
            if (!b(cfg, "isGratuito") && b(cfg, "consumePlaza")) throw new Fail("3", "Este curso se paga al inscribirse");
            inscribir(s, s(c, "idCiudadano"), s(k, "id"), b(cfg, "consumePlaza") ? "INSCRITO" : "PREINSCRITO");
            return o("error_mensaje", b(cfg, "consumePlaza") ? "Inscripción realizada" : "Preinscripción realizada");
        });
        s.on("POST", "Cursos/solicitarCursoPago", 'C', 'N', r -> {
            JsonObject c = s.ciudadano(r.p("idCiudadano")), k = curso(s, s.need("cursos", "id", r.p("idCurso"), "Curso no encontrado"), c);
            JsonObject cfg = k.getAsJsonObject("cursoConfig");
            if (s(cfg, "inscripcionNoPermitida") != null) throw new Fail("2", s(cfg, "inscripcionNoPermitida"));
            if (b(cfg, "isGratuito")) throw new Fail("3", "Este curso es gratuito");
            return o("data", Pagos.nuevoPago(s, c, "CURSO", s(k, "titulo"), cfg.get("precioInscripcionTotal").getAsBigDecimal(), o("idCurso", s(k, "id"))));
        });
        s.on("GET", "Cursos/misReservas", 'C', 'N', r -> {
            JsonArray l = new JsonArray();
            JsonObject c = s.ciudadano(r.p("idCiudadano"));
            for (JsonObject re : s.where("reservasCursos", x -> s(c, "idCiudadano").equalsIgnoreCase(s(x, "idCiudadano")) && !"ANULADA".equals(s(x, "estadoReserva")))) {
                JsonObject k = curso(s, s.need("cursos", "id", s(re, "idCurso"), "Curso no encontrado"), c), out = re.deepCopy();
                JsonObject cfg = k.getAsJsonObject("cursoConfig");
                boolean empezado = !new Date().before(leerFecha(DIA, s(cfg, "fechaInicio")));
                out.addProperty("cursoNombre", s(k, "titulo"));
                out.addProperty("fechaInicio", s(cfg, "fechaInicio"));
                out.addProperty("fechaFin", s(cfg, "fechaFin"));
                out.addProperty("caducada", new Date().after(new Date(leerFecha(DIA, s(cfg, "fechaFin")).getTime() + 86400000L)));
                out.addProperty("permiteAnular", !empezado);
                out.addProperty("motivoNoAnulable", empezado ? "El curso ya ha comenzado" : null);
                out.add("precioInscripcion", cfg.get("precioInscripcionTotal"));
                out.add("fichaContenido", k);
                out.addProperty("enlaceGoogleCalendar", s.webBase() + "calendario?reserva=" + s(re, "idReserva"));
                l.add(out);
            }
            return o("reservas", l);
        });
        s.on("POST", "Cursos/cambioEstadoReserva", 'C', 'Z', r -> {
            JsonObject re = s.need("reservasCursos", "idReserva", r.p("idReservaCurso"), "Reserva no encontrada");
            if (!"5".equals(r.p("idEstado"))) throw new Fail("2", "Cambio de estado no permitido");
            JsonObject cfg = s.need("cursos", "id", s(re, "idCurso"), "Curso no encontrado").getAsJsonObject("cursoConfig");
            if (!new Date().before(leerFecha(DIA, s(cfg, "fechaInicio"))) || "ANULADA".equals(s(re, "estadoReserva")))
                throw new Fail("3", "La reserva ya no se puede anular");
            re.addProperty("estadoReserva", "ANULADA");
            return o("error_mensaje", "Reserva anulada");
        });

        // Court bookings made on the bookings web site (tipo 1).
        s.on("GET", "Ecommerce/v1/listadoOperacionesEcommerceCiudadano/{}", 'C', 'N', r -> {
            String tipo = r.p("tipo");
            JsonArray l = new JsonArray();
            for (JsonObject op : s.where("operaciones", x -> r.a(0).equalsIgnoreCase(s(x, "idCiudadano")) && (vacio(tipo) || tipo.equals(s(x, "tipo"))))) {
                JsonObject out = op.deepCopy();
                out.addProperty("caducada", leerFecha(WS, s(op, "fechaUso")).before(new Date()));
                l.add(out);
            }
            return o("operaciones", l);
        });
    }

    private static JsonObject marcar(CityServer s, Req r, String campo) {
        for (JsonObject n : s.where("notificaciones", "id", req(r, "notificacionId")))
            if (s(n, "idCiudadano").equalsIgnoreCase(r.p("idCiudadano"))) {
                n.addProperty(campo, true);
                return o();
            }
        throw new Fail("404", "Notificación no encontrada");
    }

    /** A course as this citizen sees it: places left, bookings made and why it can't be requested. */
    static JsonObject curso(CityServer s, JsonObject curso, JsonObject c) {
        JsonObject k = curso.deepCopy(), cfg = k.getAsJsonObject("cursoConfig");
        List<JsonObject> reservas = s.where("reservasCursos", x -> s(k, "id").equals(s(x, "idCurso")) && !"ANULADA".equals(s(x, "estadoReserva")));
        int plazas = Integer.parseInt(s(cfg, "plazas")), ocupadas = 0;
        boolean mia = false;
        for (JsonObject x : reservas) {
            if ("INSCRITO".equals(s(x, "estadoReserva"))) ocupadas++;
            mia |= s(c, "idCiudadano").equalsIgnoreCase(s(x, "idCiudadano"));
        }
        cfg.addProperty("plazasDisponibles", String.valueOf(Math.max(0, plazas - ocupadas)));
        cfg.addProperty("totalPreInscripciones", reservas.size() - ocupadas);
        Date hoy = new Date(), ini = leerFecha(DIA, s(cfg, "inscripcionFechaInicial")), fin = leerFecha(DIA, s(cfg, "inscripcionFechaFinal"));
        String motivo = mia ? "Ya tiene una solicitud en este curso"
                : hoy.before(ini) || !hoy.before(new Date(fin.getTime() + 86400000L)) ? "Fuera del plazo de inscripción"
                : b(cfg, "isSoloEmpadronados") && !"Empadronado".equalsIgnoreCase(s(c, "tipoCiudadano")) ? "Solo para personas empadronadas"
                : b(cfg, "consumePlaza") && ocupadas >= plazas ? "No quedan plazas" : null;
        cfg.addProperty("inscripcionNoPermitida", motivo);
        return k;
    }

    static void inscribir(CityServer s, String idCiudadano, String idCurso, String estado) {
        s.col("reservasCursos").add(o("idReserva", s.nuevoId("RC"), "idCurso", idCurso, "idCiudadano", idCiudadano,
                "estadoReserva", estado, "fechaSolicitud", fecha(WS)));
    }

    /** Free slots of a calendar for the next seven days. */
    static List<JsonObject> cupos(CityServer s, JsonObject cal) {
        List<JsonObject> l = new ArrayList<>();
        Calendar d = Calendar.getInstance();
        for (int i = 1; i <= 7; i++) {
            d.add(Calendar.DAY_OF_MONTH, 1);
            String dia = fecha(DIA, d.getTime());
            for (JsonElement f : cal.getAsJsonArray("franjasHorarias")) {
                int usado = s.where("citas", x -> s(cal, "id").equals(s(x, "calendarioId")) && dia.equals(s(x, "fecha"))
                        && s(f.getAsJsonObject(), "id").equals(s(x, "franjaHorariaId")) && !"CANCELADA".equals(s(x, "estadoCita"))).size();
                l.add(o("fecha", dia, "franjaHoraria", f, "cupoUsado", usado, "cupo", cal.get("cupo"), "calendarioId", cal.get("id")));
            }
        }
        return l;
    }

    /** Books an appointment in a free slot; returns its id. */
    static String altaCita(CityServer s, String calendarioId, String fecha, String franjaId, String idCiudadano, String descripcion) {
        JsonObject cal = s.need("calendarios", "id", calendarioId, "Calendario no encontrado"), c = s.ciudadano(idCiudadano);
        String dia = fecha.split(" ")[0];
        for (JsonObject cupo : cupos(s, cal)) {
            if (!dia.equals(s(cupo, "fecha")) || !franjaId.equals(s(cupo.getAsJsonObject("franjaHoraria"), "id"))) continue;
            if (cupo.get("cupoUsado").getAsInt() >= cupo.get("cupo").getAsInt()) throw new Fail("2", "No quedan huecos en esa franja");
            String id = s.nuevoId("CT");
            s.col("citas").add(o("idCita", id, "idCIudadano", s(c, "idCiudadano"), "idCentro", s(cal, "centroId"), "centroNombre", s(cal, "centroNombre"),
                    "iconoCita", s(cal, "iconoCita"), "fecha", dia, "hora", s(cupo.getAsJsonObject("franjaHoraria"), "nombre"),
                    "descripcion", vacio(descripcion) ? s(cal, "nombre") : descripcion, "tipoCita", cal.get("id"), "estadoCita", "ACTIVA",
                    "calendarioId", s(cal, "id"), "franjaHorariaId", franjaId));
            return id;
        }
        throw new Fail("2", "Franja no disponible");
    }
}
