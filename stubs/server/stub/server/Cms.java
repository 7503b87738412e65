// Stand-in city server: CMS area (menu sections, contents, events, municipal centres, shops and benefits, mobile config).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.List;

import static stub.server.CityServer.*;

final class Cms {

    static void registrar(CityServer s) {
        s.on("GET", "Core/getMobileConfig", 'A', 'g', r -> o("mobileConfig", s.col("mobileConfig")));
        s.on("GET", "Cms/getSecciones", 'A', 'G', r -> o("Secciones", s.col("secciones"), "TotalRegistros", s.col("secciones").size()));

        // Contents of a section; section 0 asks for all of them.
        s.on("GET", "Cms/getContenidos", 'A', 'G', r -> {
            String sec = r.p("idSeccion");
            List<JsonObject> l = s.where("contenidos", c -> vacio(sec) || "0".equals(sec) || sec.equals(s(c, "seccionId")));
            return o("contenidos", l, "TotalRegistros", l.size());
        });
        s.on("GET", "Cms/getContenido/{}", 'A', 'G', r -> s.need("contenidos", "idContenido", r.a(0), "Contenido no encontrado").deepCopy());

        // Events: all of them, or a section's between two dates (dd-MM-yyyy HH:mm:ss, both optional).
        s.on("GET", "Cms/selectAllEventos", 'C', 'G', r -> o("array", s.col("eventos"), "TotalRegistros", s.col("eventos").size()));
        s.on("GET", "CmsLite/selectAllEventos", 'A', 'G', r -> {
            String sec = r.p("idSeccion");
            Date desde = leerFecha(WS, r.p("fechaInicio")), hasta = leerFecha(WS, r.p("fechaFin"));
            List<JsonObject> l = s.where("eventos", e -> {
                Date f = leerFecha(WS, s(e, "fecha"));
                return (vacio(sec) || sec.equals(s(e, "idSeccion"))) && (desde == null || !f.before(desde)) && (hasta == null || !f.after(hasta));
            });
            l.sort((a, b) -> leerFecha(WS, s(a, "fecha")).compareTo(leerFecha(WS, s(b, "fecha"))));
            return o("array", l, "TotalRegistros", l.size());
        });
        s.on("GET", "Cms/selectAllEventosCategorias", 'C', 'G', r -> o("array", s.col("categoriasEventos"), "TotalRegistros", s.col("categoriasEventos").size()));

        // Municipal centres, all or those of one ámbito.
        s.on("GET", "Cms/selectAllCentrosMunicipales", 'C', 'G', r -> o("array", s.col("centrosMunicipales"), "TotalRegistros", s.col("centrosMunicipales").size()));
        s.on("GET", "Cms/selectAllCentrosMunicipalesCategorias", 'C', 'G', r ->
                o("array", s.col("categoriasCentrosMunicipales"), "TotalRegistros", s.col("categoriasCentrosMunicipales").size()));
        s.on("GET", "Cms/selectCentrosMunicipales/{}", 'A', 'G', r -> {
            List<JsonObject> l = s.where("centrosMunicipales", "idAmbito", r.a(0));
            return o("array", l, "TotalRegistros", l.size());
        });

        // Shops (associated centres) with their benefits.
        s.on("GET", "Cms/selectAllCentrosAsociados", 'A', 'g', r -> {
            List<JsonObject> l = s.where("comercios", c -> b(c, "mostrar"));
            return o("array", l, "TotalRegistros", l.size());
        });
        s.on("GET", "Cms/selectAllCentrosAsociadosCategorias", 'A', 'G', r ->
                o("array", s.col("categoriasComercios"), "TotalRegistros", s.col("categoriasComercios").size()));
        s.on("GET", "Cms/selectAllTiposBeneficios", 'A', 'G', r -> o("tiposBeneficios", s.col("tiposBeneficios")));
        // Shops with at least one current benefit, narrowed by whatever the request names:
        // categoriaId, tipoBeneficioId, fecha (dd-MM-yyyy, d/M/yyyy) and recomendado.
        s.on("POST", "Cms/centrosAsociadosConBeneficios", 'A', 'G', r -> {
            String cat = r.p("categoriaId"), tipo = r.p("tipoBeneficioId"), rec = r.p("recomendado");
            Date dia = r.p("fecha") == null ? new Date() : leerFecha(r.p("fecha").contains("/") ? "d/M/yyyy" : DIA, r.p("fecha"));
            if (dia == null) throw new Fail("2", "Fecha no válida");
            JsonArray out = new JsonArray();
            for (JsonObject c : s.where("comercios", c -> b(c, "mostrar") && (vacio(cat) || "-1".equals(cat) || cat.equals(s(c, "centrosAsociadosCategoriasId")))
                    && (!"true".equals(rec) || b(c, "comercioRecomendado")))) {
                JsonArray ben = new JsonArray();
                for (JsonElement e : c.getAsJsonArray("beneficios")) {
                    JsonObject bf = e.getAsJsonObject();
                    if (vigente(bf, dia) && (vacio(tipo) || tipo.equals(s(bf, "tipoBeneficioId")))) ben.add(bf);
                }
                if (ben.size() == 0) continue;
                JsonObject copia = c.deepCopy();
                copia.add("beneficios", ben);
                out.add(copia);
            }
            return o("array", out, "totalRegistros", out.size());
        });
        s.on("POST", "Cms/getBeneficioQR", 'A', 'G', r -> {
            JsonObject c = s.ciudadano(r.p("idCiudadano"));
            String id = req(r, "beneficiosId");
            for (JsonObject com : s.where("comercios", x -> true))
                for (JsonElement e : com.getAsJsonArray("beneficios")) {
                    JsonObject bf = e.getAsJsonObject();
                    if (!id.equals(s(bf, "id"))) continue;
                    if (!vigente(bf, new Date())) throw new Fail("2", "El beneficio no está vigente");
                    String qr = "BEN-" + id + "-" + token().substring(0, 12);
                    s.col("qrsBeneficio").add(o("qr", qr, "beneficioId", bf.get("id"), "idCiudadano", s(c, "idCiudadano"), "fecha", fecha(WS)));
                    return o("array", List.of(o("qr", qr)), "totalRegistros", 1);
                }
            throw new Fail("404", "Beneficio no encontrado");
        });
    }

    /** A benefit shown and current on the given day (its dates are dd-MM-yyyy, ends inclusive). */
    private static boolean vigente(JsonObject bf, Date dia) {
        Date ini = leerFecha(DIA, s(bf, "fechaInicio")), fin = leerFecha(DIA, s(bf, "fechaFin"));
        return b(bf, "mostrar") && (ini == null || !dia.before(ini)) && (fin == null || dia.before(new Date(fin.getTime() + 86400000L)));
    }
}
