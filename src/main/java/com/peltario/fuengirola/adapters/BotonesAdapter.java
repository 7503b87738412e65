/*
 * Shows the menu sections as a RecyclerView of BotonMenu buttons and routes a tapped section to
 * its screen. The constructor sorts the given list in place by orden. Each bind then styles the
 * button from the section's flags and, for an icon name with no file extension, loads an SVG from
 * the icon base URL. A click on a private section with no logged-in citizen only shows a toast;
 * every other click goes to logicaBotones, which picks a destination by section code, content list
 * or external URL. Login state is read from the static SplashActivity.ciudadano both at bind time
 * and at click time.
 */
package com.peltario.fuengirola.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.activities.AgendaActivity;
import com.peltario.fuengirola.activities.AutenticacionFacephiActivity;
import com.peltario.fuengirola.activities.CategoriaCentroActivity;
import com.peltario.fuengirola.activities.ComerciosBeneficiosActivity;
import com.peltario.fuengirola.activities.ContenidosActivity;
import com.peltario.fuengirola.activities.ContenidosDetalleActivity;
import com.peltario.fuengirola.activities.CursosActivity;
import com.peltario.fuengirola.activities.IncidenciasMunicipioActivity;
import com.peltario.fuengirola.activities.MainActivity;
import com.peltario.fuengirola.activities.MiTarjetaActivity;
import com.peltario.fuengirola.activities.MisBonosActivity;
import com.peltario.fuengirola.activities.MisMascotasActivity;
import com.peltario.fuengirola.activities.NoticiasActivity;
import com.peltario.fuengirola.activities.SplashActivity;
import com.peltario.fuengirola.activities.VentaActivity;
import com.peltario.fuengirola.activities.WebViewActivity;
import com.peltario.fuengirola.activities.WebViewCitasActivity;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.views.BotonMenu;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.modelos.Seccion;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGetContenidoApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BotonesAdapter extends RecyclerView.Adapter<BotonesAdapter.BotonesViewHolder> {

    public class BotonesViewHolder extends RecyclerView.ViewHolder{

        private BotonMenu boton;

        private ImageView imgVerificado;

        public BotonesViewHolder(@NonNull View itemView) {
            super(itemView);

            boton = (BotonMenu) itemView.findViewById(R.id.boton);
            imgVerificado = itemView.findViewById(R.id.img_verificado);
        }

        /**
         * Each visual property is set in both branches on every bind, because a recycled holder
         * keeps the state of the section it showed before.
         */
        public void bindTo(final Seccion item, Resources resources, int position) {

            // The badge shows only for sections that require verification, and its icon follows
            // the citizen's registration flag. Without a logged-in citizen the unchecked icon is
            // shown.
            if (item.requiereVerificado) {
                imgVerificado.setVisibility(View.VISIBLE);

                if (SplashActivity.ciudadano != null && SplashActivity.ciudadano.getRegistradoFacephi()) {
                    imgVerificado.setBackground(resources.getDrawable(R.drawable.ic_checked));
                } else {
                    imgVerificado.setBackground(resources.getDrawable(R.drawable.ic_unchecked));
                }
            } else {
                imgVerificado.setVisibility(View.GONE);
            }

            // Every section gets the same colors and placeholder drawable; only the section name
            // varies per item.
            boton.setBoton(resources.getColor(R.color.blanco),
                    resources.getColor(R.color.colorPrimary), resources.getDrawable(R.drawable.ic_imagen),
                    item.nombre);
            boton.setActive(item.activo);

            // Private sections are dimmed to 0.4 alpha while no citizen is logged in. They stay
            // clickable, and the click handler shows the login toast instead of opening anything.
            if (item.privado) {
                if (SplashActivity.ciudadano == null) {
                    boton.setAlpha(0.4f);
                } else {
                    boton.setAlpha(1f);
                }
            } else {
                boton.setAlpha(1f);
            }

            // GONE hides the button without leaving empty space in its slot, but the row itself is
            // still counted in getItemCount.
            if (item.mostrar == false) {
                boton.setVisibility(View.GONE);
            } else {
                boton.setVisibility(View.VISIBLE);
            }

            // Solo se descarga el icono remoto si el nombre no trae ya una extension
            boolean hayMatch = Pattern.compile("(\\.[A-Za-z]{2,})$")
                    .matcher(item.icono).find();

            if (!hayMatch) {
                // The context is cast to MainActivity, so the adapter must be built with a
                // MainActivity whenever any icon lacks an extension, or this line throws
                // ClassCastException.
                boton.setIcono((MainActivity) context, VariablesGlobales.DatosGenerales.getUrlIconos()
                        + item.icono + ".svg");
            }

            // Login is checked again at click time, since it may have changed after the row was
            // bound.
            boton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.privado) {
                        if (SplashActivity.ciudadano == null) {
                            Toast.makeText(context, resources.getString(R.string.necesitas_estar_logado), Toast.LENGTH_SHORT).show();
                        } else {
                            logicaBotones(item);
                        }
                    } else {
                        logicaBotones(item);
                    }
                }
            });
        }
    }


    public Context context;
    public LayoutInflater layoutInflater;
    /**
     * This is the caller's own list, reordered in place by the constructor's sort.
     */
    public ArrayList<Seccion> recyclerList;
    public Resources resources;

    public BotonesAdapter(Context ctx, ArrayList<Seccion> itemList) {

        context = ctx;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        recyclerList = itemList;
        resources = context.getResources();

        // Sorts ascending by orden, so a section with orden 1 comes before one with orden 3 (1 - 3
        // = -2, below zero). Collections.sort is stable, so sections with equal orden keep their
        // given order.
        Collections.sort(recyclerList, new Comparator<Seccion>() {
            @Override
            public int compare(Seccion o1, Seccion o2) {
                return o1.orden - o2.orden;
            }
        });
    }

    @NonNull
    @Override
    public BotonesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemlist_boton_menu, parent, false);
        return new BotonesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BotonesViewHolder holder, int position) {
        Seccion item = recyclerList.get(position);
        holder.bindTo(item, resources, position);
    }

    @Override
    public int getItemCount() {
        return recyclerList.size();
    }

    /**
     * The route follows esEnlaceInterno. Internal links with a seccionAppMovil go through the code
     * switch, and internal links without one open the content list for seccionId. Any other link
     * is opened in a viewer when it looks like a web URL.
     */
    public void logicaBotones(Seccion item) {
        if (item.esEnlaceInterno) {
            if (item.seccionAppMovil != null) {

                String packageName = "com.grupoact.Fuengirola";

                // Each code leads to one destination, and unknown codes reach default and show a
                // toast. A switch on a null String throws, so codigoSeccion must be set whenever
                // seccionAppMovil is.
                switch(item.seccionAppMovil.codigoSeccion) {
                    case "AGE":
                        // The agenda opens at the current date, formatted by
                        // Funciones.fechaToString.
                        Date fecha = new Date();
                        Intent agendaIntent;
                        // When verification is required, the authentication activity is opened
                        // instead, with the target screen's class name as a plain string. The
                        // extras below go on whichever intent was chosen.
                        if (item.requiereVerificado) {
                            agendaIntent = new Intent(context, AutenticacionFacephiActivity.class);
                            agendaIntent.putExtra("activity", "AgendaActivity");
                        } else {
                            agendaIntent = new Intent(context, AgendaActivity.class);
                        }
                        agendaIntent.putExtra("titulo", item.nombre);
                        agendaIntent.putExtra("idSeccion", item.seccionId);
                        agendaIntent.putExtra("fechaInicio", Funciones.fechaToString(fecha));
                        context.startActivity(agendaIntent);
                        break;
                    case "COM":
                        Intent comerciosIntent;
                        if (item.requiereVerificado) {
                            comerciosIntent = new Intent(context, AutenticacionFacephiActivity.class);
                            comerciosIntent.putExtra("activity", "ComerciosBeneficiosActivity");
                        } else {
                            comerciosIntent = new Intent(context, ComerciosBeneficiosActivity.class);
                        }
                        context.startActivity(comerciosIntent);
                        break;
                    case "CMP":
                        Intent compraIntent;

                        if (item.requiereVerificado) {
                            compraIntent = new Intent(context, AutenticacionFacephiActivity.class);
                            compraIntent.putExtra("activity", "VentaActivity");
                        } else {
                            compraIntent = new Intent(context, VentaActivity.class);
                        }

                        // For this code, item.link carries the ambito id rather than a URL.
                        compraIntent.putExtra("idAmbito", item.link);
                        context.startActivity(compraIntent);
                        break;
                    case "CNM":
                        // With an empty or null link, this code opens nothing and shows no
                        // message.
                        if (!Funciones.stringNullOrEmpty(item.link)) {
                            Intent centrosIntent;

                            if (item.requiereVerificado) {
                                centrosIntent = new Intent(context, AutenticacionFacephiActivity.class);
                                centrosIntent.putExtra("activity", "CategoriaCentroActivity");
                            } else {
                                centrosIntent = new Intent(context, CategoriaCentroActivity.class);
                            }

                            centrosIntent.putExtra("categoria", item.nombre);
                            centrosIntent.putExtra("idAmbito", item.link);

                            context.startActivity(centrosIntent);
                        }
                        break;
                    case "CUR":
                        Intent cursoIntent;

                        if (item.requiereVerificado) {
                            cursoIntent = new Intent(context, AutenticacionFacephiActivity.class);
                            cursoIntent.putExtra("activity", "CursosActivity");
                        } else {
                            cursoIntent = new Intent(context, CursosActivity.class);
                        }

                        context.startActivity(cursoIntent);
                        break;
                    case "DEE":
                        // item.link is read as a JSON object whose "android" key names the package
                        // to open. If parsing fails or the key is missing, packageName keeps the
                        // value assigned before the switch.
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(item.link);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (jsonObject != null) {
                                packageName = jsonObject.getString("android");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Opens the installed app when the package manager returns a launch
                        // intent. Otherwise it tries the store's market URI, then the store's web
                        // page if no activity handles market links.
                        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                        if (launchIntent != null) {
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//null pointer check in case package name was not found
                            launchIntent.putExtra("parameterId", "parameter value");
                            context.startActivity(launchIntent);
                        } else {
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                            } catch (ActivityNotFoundException anfe) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                            }
                        }
                        break;
                    case "GEC":
                        // GEC always uses this fixed package name and ignores item.link.
                        packageName = "com.grupoact.Fuengirola" ;
                        Intent gecIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                        if (gecIntent != null) {
                            gecIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//null pointer check in case package name was not found
                            gecIntent.putExtra("parameterId", "parameter value");
                            context.startActivity(gecIntent);
                        } else {
                            try{
                                context.getPackageManager().getLaunchIntentForPackage(packageName);
                                // Both store fallbacks here add NEW_TASK, unlike the DEE fallbacks
                                // above.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse("market://details?id="+packageName));
                                context.startActivity(intent);
                            }
                            catch (ActivityNotFoundException anfe){
                                context.getPackageManager().getLaunchIntentForPackage(packageName);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse("http://play.google.com/store/apps/details?id="+packageName));
                                context.startActivity(intent);
                            }
                        }
                        break;
                    case "INC":
                        Intent incidenciaIntent;

                        if (item.requiereVerificado) {
                            incidenciaIntent = new Intent(context, AutenticacionFacephiActivity.class);
                            incidenciaIntent.putExtra("activity", "IncidenciasMunicipioActivity");
                        } else {
                            incidenciaIntent = new Intent(context, IncidenciasMunicipioActivity.class);
                        }

                        context.startActivity(incidenciaIntent);
                        break;
                    case "MAS":
                        Intent mascotasIntent;

                        if (item.requiereVerificado) {
                            mascotasIntent = new Intent(context, AutenticacionFacephiActivity.class);
                            mascotasIntent.putExtra("activity", "MisMascotasActivity");
                        } else {
                            mascotasIntent = new Intent(context, MisMascotasActivity.class);
                        }

                        mascotasIntent.putExtra("titulo", item.nombre);
                        context.startActivity(mascotasIntent);
                        break;
                    case "MIB":
                        Intent bonosIntent;

                        if (item.requiereVerificado) {
                            bonosIntent = new Intent(context, AutenticacionFacephiActivity.class);
                            bonosIntent.putExtra("activity", "MisBonosActivity");
                        } else {
                            bonosIntent = new Intent(context, MisBonosActivity.class);
                        }

                        context.startActivity(bonosIntent);
                        break;
                    case "MIT":

                        // With no logged-in citizen this case does nothing at all. With one but no
                        // linked card id, a toast explains instead.
                        if (SplashActivity.ciudadano != null) {
                            if (SplashActivity.ciudadano.getIdTarjeta() != null) {
                                Intent miTarjetaIntent = new Intent(context, MiTarjetaActivity.class);

                                context.startActivity(miTarjetaIntent);
                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.ninguna_tarjeta_vinculada),  Toast.LENGTH_SHORT).show();
                            }
                        }

                        break;
                    // NEW also opens AgendaActivity with a title and section id, but with no start
                    // date, unlike AGE.
                    case "NEW":

                        Intent noticiasIntent;

                        if (item.requiereVerificado) {
                            noticiasIntent = new Intent(context, AutenticacionFacephiActivity.class);
                            noticiasIntent.putExtra("activity", "AgendaActivity");
                        } else {
                            noticiasIntent = new Intent(context, AgendaActivity.class);
                        }

                        noticiasIntent.putExtra("titulo", item.nombre);
                        noticiasIntent.putExtra("idSeccion", item.seccionId);
                        context.startActivity(noticiasIntent);
                        break;
                    case "NOT":
                        Intent aIntent;

                        if (item.requiereVerificado) {
                            aIntent = new Intent(context, AutenticacionFacephiActivity.class);
                            aIntent.putExtra("activity", "NoticiasActivity");
                        } else {
                            aIntent = new Intent(context, NoticiasActivity.class);
                        }

                        context.startActivity(aIntent);
                        break;

                    case "RES":

                        // RES needs a logged-in citizen. String.concat throws on null, so all five
                        // values must be non-null. They are URL-encoded before being appended.
                        if (SplashActivity.ciudadano == null) {
                            Toast.makeText(context, context.getResources().getString(R.string.necesitas_estar_logado), Toast.LENGTH_SHORT).show();
                            break;
                        }
                        String idCiudadano = SplashActivity.ciudadano.getIdCiudadano();
                        String documento = SplashActivity.ciudadano.getDocumento();
                        String nombre = SplashActivity.ciudadano.getNombre();
                        String apellidos = SplashActivity.ciudadano.getApellidos();
                        String email = SplashActivity.ciudadano.getEmail();

                        // The hash is computed from the raw values, and only the appended copies
                        // are URL-encoded. For example, a space in a name is appended as %20 by
                        // Uri.encode.
                        String res = Funciones.getHashUrlReservas(idCiudadano, documento, nombre, apellidos, email);
                        String reservasUrl = item.link.concat("?c=").concat(Uri.encode(idCiudadano)).concat("&d=").concat(Uri.encode(documento)).concat("&n=").concat(Uri.encode(nombre)).concat("&a=").concat(Uri.encode(apellidos)).concat("&e=").concat(Uri.encode(email)).concat("&h=").concat(Uri.encode(res));
                        Log.wtf("prueba", item.link);

                        Intent reservaIntent;

                        if (item.requiereVerificado) {
                            reservaIntent = new Intent(context, AutenticacionFacephiActivity.class);
                            reservaIntent.putExtra("activity", "WebViewActivity");
                        } else {
                            reservaIntent = new Intent(context, WebViewActivity.class);
                        }

                        reservaIntent.putExtra("url", reservasUrl);
                        // The title is a fixed string rather than the section's name.
                        reservaIntent.putExtra("titulo", "Reserva de pistas");
                        context.startActivity(reservaIntent);
                        break;
                    case "RQR":
                        Funciones.mostrarDialogProximamente(context);
                        break;
                    case "UNI":
                        // The content fetch runs on a new thread, off the UI thread. If the
                        // response carries an error, nothing is opened and no message is shown.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final RespuestaGetContenidoApi contenido = WSRest.getContenido(item.link);
                                if(contenido.error==null){
                                    Intent unicoIntent;

                                    if (item.requiereVerificado) {
                                        unicoIntent = new Intent(context, AutenticacionFacephiActivity.class);
                                        unicoIntent.putExtra("activity", "ContenidosDetalleActivity");
                                    } else {
                                        unicoIntent = new Intent(context, ContenidosDetalleActivity.class);
                                    }

                                    // Every extra comes from the fetched content rather than from
                                    // the section, and contenidoUnico is set to true only on this
                                    // path.
                                    unicoIntent.putExtra("titulo", contenido.titulo);
                                    unicoIntent.putExtra("foto", contenido.imagen);
                                    unicoIntent.putExtra("link", contenido.link);
                                    unicoIntent.putExtra("entradilla", contenido.entradilla);
                                    unicoIntent.putExtra("descripcion", contenido.descripcion);
                                    unicoIntent.putExtra("orden", contenido.orden);
                                    unicoIntent.putExtra("mostrar", contenido.mostrar);
                                    unicoIntent.putExtra("imagenes", contenido.imagenes);
                                    unicoIntent.putExtra("correo", contenido.correo);
                                    unicoIntent.putExtra("telefono", contenido.telefono);
                                    unicoIntent.putExtra("id", contenido.idContenido);
                                    unicoIntent.putExtra("contenidoUnico", true);

                                    context.startActivity(unicoIntent);
                                }
                            }
                        }).start();
                        break;
                    case "WVW":
                        Intent web;

                        if (item.requiereVerificado) {
                            web = new Intent(context, AutenticacionFacephiActivity.class);
                            web.putExtra("activity", "WebViewCitasActivity");
                        } else {
                            web = new Intent(context, WebViewCitasActivity.class);
                        }

                        // item.link is passed as the page URL, together with the section's id and
                        // name.
                        web.putExtra("url", item.link);
                        web.putExtra("id", item.seccionId);
                        web.putExtra("titulo", item.nombre);
                        context.startActivity(web);
                        break;
                    default:
                        Toast.makeText(context, context.getResources().getString(R.string.codigo_no_gestionado), Toast.LENGTH_SHORT).show();
                        break;
                }
            } else {
                // An internal link with no app section opens the content list for this section id,
                // under the section's name.
                Intent seccionesIntent;

                if (item.requiereVerificado) {
                    seccionesIntent = new Intent(context, AutenticacionFacephiActivity.class);
                    seccionesIntent.putExtra("activity", "ContenidosActivity");
                } else {
                    seccionesIntent = new Intent(context, ContenidosActivity.class);
                }

                seccionesIntent.putExtra("tituloContenidos", item.nombre);
                seccionesIntent.putExtra("seccionId", item.seccionId);
                context.startActivity(seccionesIntent);
            }
        } else {
            // For an external link, an empty or null value shows a toast. A link that fails
            // Patterns.WEB_URL, or that no installed app can view, shows a toast with the link
            // appended.
            if (!Funciones.stringNullOrEmpty(item.link)) {
                boolean isUrl = Patterns.WEB_URL.matcher(item.link).matches();
                if (isUrl) {
                    // ACTION_VIEW lets the system choose which installed app opens the URL.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(item.link));
                    try {
                        context.startActivity(i);
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(context, context.getResources().getString(R.string.problema_acceder_url) + item.link, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.problema_acceder_url) + item.link, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.campo_enlace_vacio), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
