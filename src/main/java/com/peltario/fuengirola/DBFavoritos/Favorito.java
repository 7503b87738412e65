/*
 * Plain holder for one favourites row, filled field by field by DBFavoritos.
 */
package com.peltario.fuengirola.DBFavoritos;

import java.util.Date;

public class Favorito {

    public String codigo;
    public String tipoFavorito;
    public String nombre;
    public String imagen;
    public Date fecha;
    public String lat;
    public String lon;


}
