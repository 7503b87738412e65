// Stand-in city server: vouchers, purchases through the payment page, histories and saved payment cards.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static stub.server.CityServer.*;

final class Pagos {

    private static final String ISO = "yyyy-MM-dd'T'HH:mm:ss.SSS", HIST = "yyyyMMddHHmmss";

    static void registrar(CityServer s) {
        // Catalogue: ámbitos, their centres and the vouchers on sale, narrowed by ámbito and centre.
        s.on("GET", "Accesos/bonos", 'A', 'G', r -> {
            String amb = r.p("idAmbito"), cen = r.p("idCentro");
            return o("ambitos", s.where("ambitos", a -> vacio(amb) || amb.equals(s(a, "idAmbito"))),
                    "centros", s.where("centros", c -> (vacio(amb) || amb.equals(s(c, "idAmbito"))) && (vacio(cen) || cen.equals(s(c, "idCentro")))),
                    "bonos", s.where("productos", b -> (vacio(amb) || amb.equals(s(b, "ambito")))
                            && (vacio(cen) || b.getAsJsonArray("identificadoresCentros").contains(json(cen)))));
        });

        // The citizen's vouchers, their uses and their QR codes.
        s.on("POST", "Accesos/consultaBonos", 'A', 'G', r -> {
            JsonObject c = s.need("ciudadanos", "idTarjeta", r.p("idTarjeta"), "Tarjeta no encontrada");
            JsonArray l = new JsonArray();
            for (JsonObject a : s.where("asignaciones", "idCiudadano", s(c, "idCiudadano"))) l.add(bono(s, a));
            return o("consultaBonos", l);
        });
        s.on("POST", "Bonos/listadoUsosBono", 'A', 'G', r -> {
            JsonObject c = s.need("ciudadanos", "idTarjeta", r.p("idTarjeta"), "Tarjeta no encontrada");
            JsonObject a = asignacion(s, r.p("idAsignacion"), s(c, "idCiudadano"));
            return o("usosBono", s.where("usos", "idAsignacionBono", s(a, "idAsignacionBono")));
        });
        H qr = r -> {
            String id = req(r, "idAsignacion");
            JsonObject a = asignacion(s, id.replaceAll("-\\d+$", ""), r.ciu), b = bono(s, a);
            if (!b(b, "seleccionable")) throw new Fail("924", "El bono no tiene usos disponibles");
            JsonObject m = qrMiembro(s, a, id.contains("-") ? id : id + "-1");
            return o("qr", s(m, "qr"), "tipoQr", s(m, "tipoQr"), "validez", m.get("validezQR"), "fechaExpiracion", s(m, "fechaExpiracion"));
        };
        s.on("POST", "Ciudadanos/getQrBono", 'C', 'G', qr);
        s.on("POST", "Ciudadanos/v2/getQrBono", 'C', 'G', qr);
        H miembros = r -> {
            JsonObject a = s.need("asignaciones", "idAsignacionBono", r.p("idAsignacionBono"), "Bono no encontrado");
            if (!b(bono(s, a), "seleccionable")) throw new Fail("924", "El bono no tiene usos disponibles");
            JsonArray l = new JsonArray();
            for (JsonElement m : a.getAsJsonArray("miembros")) l.add(qrMiembro(s, a, s(m.getAsJsonObject(), "id")));
            return o("listaBonos", l);
        };
        s.on("GET", "Ciudadanos/asignacionesMultiples/V2", 'A', 'G', miembros);
        s.on("GET", "Ciudadanos/v3/asignacionesMultiples", 'A', 'G', miembros);
        s.on("POST", "Bonos/asignarBono", 'C', 'G', r -> {
            JsonObject p = s.need("productos", "idBono", r.p("idBono"), "Bono no encontrado");
            if (p.get("precio").getAsBigDecimal().signum() > 0) throw new Fail("2", "Este bono se adquiere mediante compra");
            return o("idAsignacion", asignar(s, p, s.ciudadano(r.p("idCiudadano"))));
        });

        // Histories.
        s.on("GET", "Ciudadanos/listadoComprasCiudadano/{}", 'C', 'G', r -> o("compras", s.where("compras", "idCiudadano", s(s.ciudadano(r.a(0)), "idCiudadano"))));
        s.on("GET", "Ciudadanos/listadoRecargasCiudadano/{}", 'A', 'G', r -> o("recargas", s.where("recargas", "idCiudadano", s(s.ciudadano(r.a(0)), "idCiudadano"))));
        s.on("GET", "Ciudadanos/listadoAccesosCiudadano/{}", 'A', 'G', r -> o("accesos", s.where("accesos", "idCiudadano", s(s.ciudadano(r.a(0)), "idCiudadano"))));

        // Purchase: nothing is charged or given here; the payment page does it once paid.
        s.on("POST", "payment/purchase", 'C', 'N', r -> {
            JsonObject c = s.ciudadano(r.p("idCiudadano"));
            JsonArray items = r.body.getAsJsonArray("items");
            if (items == null || items.size() == 0) throw new Fail("2", "El carrito está vacío");
            BigDecimal total = BigDecimal.ZERO;
            for (JsonElement e : items) {
                JsonObject it = e.getAsJsonObject(), p = s.need("productos", "idBono", s(it, "id"), "Producto no encontrado: " + s(it, "id"));
                total = total.add(p.get("precio").getAsBigDecimal().multiply(new BigDecimal(it.get("cantidad").getAsInt())));
            }
            if (total.compareTo(new BigDecimal(req(r, "importeTotal"))) != 0) throw new Fail("3", "El importe no coincide con el de los productos");
            return o("data", nuevoPago(s, c, "BONO", "Compra de bonos", total, o("ambito", r.p("ambito"), "items", items)));
        });

        // Saved cards: only a masked reference is kept, never the number or the CVV.
        s.on("GET", "payment/tarjetasPagoToken", 'C', 'N', r -> {
            JsonArray l = new JsonArray();
            for (JsonObject t : s.where("tarjetasPago", "idCiudadano", r.ciu)) {
                JsonObject out = t.deepCopy();
                Calendar fin = Calendar.getInstance();
                fin.setTime(leerFecha("MM/yy", s(t, "expiryDate")));
                fin.add(Calendar.MONTH, 1);
                out.addProperty("diasRestantes", (int) ((fin.getTimeInMillis() - System.currentTimeMillis()) / 86400000L));
                l.add(out);
            }
            return o("tarjetas", l);
        });
        s.on("POST", "payment/createReference", 'C', 'Z', r -> {
            String num = req(r, "cardNumber").replaceAll("\\s", ""), exp = req(r, "expiryDate"), cvv = req(r, "cvv");
            Date caduca = leerFecha("MMyy", exp);
            if (!num.matches("\\d{16}")) throw new Fail("2", "Número de tarjeta no válido");
            if (caduca == null || caduca.before(leerFecha("MMyy", fecha("MMyy")))) throw new Fail("3", "Fecha de caducidad no válida");
            if (!cvv.matches("\\d{3,4}")) throw new Fail("4", "CVV no válido");
            String marca = num.startsWith("4") ? "1" : num.matches("5[1-5].*") ? "2" : num.matches("3[47].*") ? "8"
                    : num.matches("3[068].*") ? "6" : num.startsWith("35") ? "9" : num.startsWith("62") ? "22" : "7";
            s.col("tarjetasPago").add(o("id", s.nuevoNum("tarjetasPago", "id"), "idCiudadano", r.ciu, "cardNumber", "**** **** **** " + num.substring(12),
                    "cardBrand", marca, "expiryDate", exp.substring(0, 2) + "/" + exp.substring(2), "idPasarela", 1, "descripcionPasarela", "TPV",
                    "identifier", token(), "selected", b(r.body, "selected")));
            return o();
        });
        s.on("POST", "payment/deleteReference/{}", 'C', 'Z', r -> {
            JsonObject t = s.need("tarjetasPago", "id", r.a(0), "Tarjeta no encontrada");
            if (!r.ciu.equalsIgnoreCase(s(t, "idCiudadano"))) throw new Fail("404", "Tarjeta no encontrada");
            s.col("tarjetasPago").remove(t);
            return o();
        });
    }

    /** Opens a payment (PENDIENTE) and returns the data the app needs to show its payment page. */
    static JsonObject nuevoPago(CityServer s, JsonObject c, String tipo, String descripcion, BigDecimal importe, JsonObject extra) {
        String loc = s.nuevoId("OP");
        JsonObject pago = o("localizador", loc, "idCiudadano", s(c, "idCiudadano"), "tipo", tipo, "descripcion", descripcion,
                "importe", importe, "estado", "PENDIENTE", "fecha", fecha(WS));
        for (String k : extra.keySet()) pago.add(k, extra.get(k));
        s.col("pagos").add(pago);
        return o("idCiudadano", s(c, "idCiudadano"), "localizador", loc, "importeTotal", importe,
                "visitarUrl", s.webBase() + "pasarela/" + loc, "secured", false);
    }

    /** Marks a pending payment paid and hands out what was bought. */
    static void pagar(CityServer s, JsonObject pago) {
        if (!"PENDIENTE".equals(s(pago, "estado"))) throw new Fail("2", "La operación no está pendiente de pago");
        JsonObject c = s.ciudadano(s(pago, "idCiudadano"));
        if ("CURSO".equals(s(pago, "tipo"))) {
            JsonObject k = Servicios.curso(s, s.need("cursos", "id", s(pago, "idCurso"), "Curso no encontrado"), c);
            String motivo = s(k.getAsJsonObject("cursoConfig"), "inscripcionNoPermitida");
            if (motivo != null) throw new Fail("3", motivo);
            Servicios.inscribir(s, s(c, "idCiudadano"), s(k, "id"), "INSCRITO");
        } else {
            for (JsonElement e : pago.getAsJsonArray("items")) {
                JsonObject it = e.getAsJsonObject(), p = s.need("productos", "idBono", s(it, "id"), "Producto no encontrado");
                JsonObject amb = s.one("ambitos", "idAmbito", s(p, "ambito"));
                JsonObject cen = s.one("centros", "idCentro", p.getAsJsonArray("identificadoresCentros").get(0).getAsString());
                for (int i = 0; i < it.get("cantidad").getAsInt(); i++) {
                    asignar(s, p, c);
                    s.col("compras").add(o("uid", s.nuevoId("CP"), "fecha", fecha(HIST), "idCiudadano", s(c, "idCiudadano"), "descripcion", s(p, "nombre"),
                            "apellidos", s(c, "apellidos"), "importe", p.get("precio"), "bySaldoVirtual", false, "ambitoId", amb == null ? null : amb.get("id"),
                            "ambitoNombre", amb == null ? null : s(amb, "nombre"), "centroId", cen == null ? null : cen.get("id"),
                            "nombreCentro", cen == null ? null : s(cen, "nombre"), "centroNombre", cen == null ? null : s(cen, "nombre"),
                            "localizador", s(pago, "localizador")));
                }
            }
        }
        pago.addProperty("estado", "PAGADA");
        pago.addProperty("fechaPago", fecha(WS));
    }

    /** Gives a citizen one voucher of a product, valid from today. */
    static String asignar(CityServer s, JsonObject p, JsonObject c) {
        JsonObject a = p.deepCopy();
        String id = s.nuevoId("AS");
        Calendar fin = Calendar.getInstance();
        fin.add(Calendar.DAY_OF_MONTH, p.has("maxDiasValidez") ? p.get("maxDiasValidez").getAsInt() : 365);
        a.addProperty("idAsignacionBono", id);
        a.addProperty("idCiudadano", s(c, "idCiudadano"));
        a.addProperty("fecha", fecha(WS));
        a.addProperty("fechaInicial", fecha("yyyy-MM-dd"));
        if (!b(p, "datado")) a.addProperty("fechaFinal", fecha("yyyy-MM-dd", fin.getTime()));
        a.addProperty("activo", true);
        a.add("miembros", json(List.of(o("id", id + "-1", "nombre", s(c, "nombre"), "apellidos", s(c, "apellidos")))));
        s.col("asignaciones").add(a);
        return id;
    }

    /** A voucher of the citizen (or of the given citizen), as a Bono with its counters worked out. */
    static JsonObject asignacion(CityServer s, String id, String idCiudadano) {
        JsonObject a = s.need("asignaciones", "idAsignacionBono", id, "Bono no encontrado");
        if (idCiudadano != null && !idCiudadano.equalsIgnoreCase(s(a, "idCiudadano"))) throw new Fail("404", "Bono no encontrado");
        return a;
    }

    static JsonObject bono(CityServer s, JsonObject a) {
        JsonObject b = a.deepCopy();
        JsonObject c = s.one("ciudadanos", "idCiudadano", s(a, "idCiudadano"));
        int usos = s.where("usos", "idAsignacionBono", s(a, "idAsignacionBono")).size(), max = a.get("numeroMaximoUsos").getAsInt();
        Date fin = leerFecha("yyyy-MM-dd", s(a, "fechaFinal"));
        b.addProperty("numeroUsos", usos);
        b.addProperty("numeroMiembros", a.getAsJsonArray("miembros").size());
        b.addProperty("seleccionable", b(a, "activo") && (max == 0 || usos < max) && (fin == null || new Date().before(new Date(fin.getTime() + 86400000L))));
        b.addProperty("nombreCiudadano", c == null ? null : s(c, "nombre"));
        b.addProperty("apellidosCiudadano", c == null ? null : s(c, "apellidos"));
        b.addProperty("apellidos", c == null ? null : s(c, "apellidos"));
        return b;
    }

    /** Issues a fresh QR for one member of a voucher ("<idAsignacion>-<n>") and returns it as a Bono. */
    private static JsonObject qrMiembro(CityServer s, JsonObject a, String idMiembro) {
        for (JsonElement e : a.getAsJsonArray("miembros")) {
            JsonObject m = e.getAsJsonObject();
            if (!idMiembro.equals(s(m, "id"))) continue;
            int validez = a.has("validezQR") ? a.get("validezQR").getAsInt() : 0;
            String qr = "BONO|" + idMiembro + "|" + System.currentTimeMillis() / 1000 + "|" + token().substring(0, 8);
            String exp = validez == 0 ? null : fecha(ISO, new Date(System.currentTimeMillis() + validez * 60000L));
            s.col("qrsBono").add(o("qr", qr, "idAsignacionBono", s(a, "idAsignacionBono"), "miembro", idMiembro, "fechaExpiracion", exp));
            return o("idBono", idMiembro, "idAsignacionBono", s(a, "idAsignacionBono"), "nombre", s(a, "nombre"), "nombreCiudadano", s(m, "nombre"),
                    "apellidosCiudadano", s(m, "apellidos"), "qr", qr, "tipoQr", s(a, "tipoQr"), "validezQR", validez, "fechaExpiracion", exp,
                    "multiple", b(a, "multiple"), "seleccionable", true, "activo", true);
        }
        throw new Fail("404", "Miembro no encontrado");
    }
}
