/*
 * Holds the status fields plus a list of Seccion entries, with two helpers that look for sections
 * whose seccionAppMovil has codigoSeccion "RES". Sections without a seccionAppMovil are skipped.
 * Both loops expect Secciones to be set.
 */
package com.peltario.fuengirola.webservices.respuestas;

import com.peltario.fuengirola.webservices.modelos.Seccion;

import java.util.ArrayList;

public class RespuestaGetSeccionesApi extends RespuestaGenericaApi {
    public ArrayList<Seccion> Secciones;
    public int TotalRegistros;

    /**
     * Returns true at the first RES section marked activo. An inactive RES section does not end
     * the search, so a later active one still gives true.
     */
    public boolean getReservasActivado(){
        for (Seccion s : Secciones){
            if (s.seccionAppMovil != null){
                if (s.seccionAppMovil.codigoSeccion.equals("RES")){
                    if (s.activo){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Ignores activo and keeps scanning, so the link of the last RES section wins: RES sections
     * with links "a" then "b" give "b". Returns "" when no RES section exists, but a matching
     * section with a null link yields null.
     */
    public String getUrlReservas(){
        String res = "";
        for (Seccion s : Secciones){
            if (s.seccionAppMovil != null){
                if (s.seccionAppMovil.codigoSeccion.equals("RES")){
                    res = s.link;
                }
            }
        }
        return res;
    }
}
