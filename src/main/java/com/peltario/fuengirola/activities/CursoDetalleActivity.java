/*
 * Shows the detail screen for the course held in the static CursosActivity.cursoSeleccionado and
 * lets the citizen register for it. onCreate fills the title, texts, HTML description, image
 * carousel and attachment list from that shared course. It then calls cargaBotonesContenido to
 * wire up the mail, phone, link and map buttons. Tapping the registration button checks that
 * registration is allowed and that every attachment is accepted, then calls solicitarCurso or
 * solicitarCursoPago. Those methods call the web service on a worker thread and post the result
 * back with runOnUiThread. A course must be selected before this activity starts, because almost
 * every step reads it.
 */
package com.peltario.fuengirola.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.adapters.AdjuntosAdapter;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGenericaApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaPaymentApi;

import java.util.Date;

public class CursoDetalleActivity extends BaseActivity {

    /**
     * Read from the "inscrito" intent extra, with false as the default; when true the registration
     * button stays hidden even if the course has configuration.
     */
    private boolean inscrito;
    private Toolbar toolbar;
    private Pie mPie;
    private TextView txtTitulo, txtDireccion, txtFecha, txtEmpadronados, txtDisponibles, txtEntradilla, txtPrecioParcial, txtPrecioTotal, txtInscripcion;
    private WebView wvDescripcion;
    private Button btnInscripcion, btnEnlace, btnMapa, btnCorreo, btnTelefono;
    private CarouselView carouselImagenes;
    private ConstraintLayout cargando;

    /**
     * Used by the attachment list only when there are attachments, giving a vertical list that is
     * not reversed.
     */
    private RecyclerView.LayoutManager layout = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

    /**
     * Created only when the course configuration has at least one attachment. The click handler
     * treats null as "nothing to accept" and skips the acceptance check.
     */
    private AdjuntosAdapter adjuntosAdapter;
    private RecyclerView recyclerAdjuntos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curso_detalle);

        mPie = Pie.getPie(this);
        // The toolbar shows the same course title as the body text.
        toolbar = Toolbar.getToolbar(this, CursosActivity.cursoSeleccionado.titulo);

        txtTitulo = findViewById(R.id.txt_titulo);
        txtDireccion = findViewById(R.id.txt_direccion);
        carouselImagenes = findViewById(R.id.carousel_imagenes);
        txtFecha = findViewById(R.id.txt_fecha);
        txtEmpadronados = findViewById(R.id.txt_empadronados);
        txtDisponibles = findViewById(R.id.txt_disponibles);
        txtEntradilla = findViewById(R.id.txt_entradilla);
        wvDescripcion = findViewById(R.id.webview_descripcion);
        recyclerAdjuntos = findViewById(R.id.recycler_adjuntos);
        txtPrecioParcial = findViewById(R.id.txt_precio_parcial);
        txtPrecioTotal = findViewById(R.id.txt_precio_total);
        btnInscripcion = findViewById(R.id.btn_inscripcion);
        cargando = findViewById(R.id.constraint_cargando);
        txtInscripcion = findViewById(R.id.txt_inscripcion);
        btnEnlace = findViewById(R.id.btn_enlace);
        btnMapa = findViewById(R.id.btn_mapa);
        btnCorreo = findViewById(R.id.btn_mail);
        btnTelefono = findViewById(R.id.btn_tlf);

        // Hidden by default, so it appears only when cursoConfig exists and inscrito is false.
        btnInscripcion.setVisibility(View.GONE);

        inscrito = getIntent().getBooleanExtra("inscrito", false);

        // Hides the contact and map buttons whose data is missing and attaches their click
        // handlers before the course texts are filled in.
        cargaBotonesContenido();

        // Datos del curso
        txtTitulo.setText(CursosActivity.cursoSeleccionado.titulo);
        txtDireccion.setText(CursosActivity.cursoSeleccionado.direccion);
        txtEntradilla.setText(CursosActivity.cursoSeleccionado.entradilla);
        // The HTML arrives with escaped quotes, so the first replace turns each backslash-quote
        // into a plain quote and attributes parse. The second replace justifies paragraphs by
        // adding an inline style to each bare <p> tag. For example, <p class=\"x\"> becomes <p
        // class="x"> but gets no style, because it is not a bare <p>.
        wvDescripcion.loadDataWithBaseURL(null, CursosActivity.cursoSeleccionado.descripcion.replace("\\\"", "\"").replace("<p>", "<p style='text-align: justify;'>"), "text/html", "UTF-8", null);

        // The carousel is configured and shown only when the image array has at least one entry;
        // an empty array hides it.
        if (CursosActivity.cursoSeleccionado.imagenes.length != 0) {
            cargaCarousel();
            carouselImagenes.setVisibility(View.VISIBLE);
        }
        else
            carouselImagenes.setVisibility(View.GONE);

        // Stays hidden unless the configuration below proves there are attachments to show.
        recyclerAdjuntos.setVisibility(View.GONE);

        // Datos de configuración de curso
        if (CursosActivity.cursoSeleccionado.cursoConfig != null) {
            if (CursosActivity.cursoSeleccionado.cursoConfig.adjuntos != null && CursosActivity.cursoSeleccionado.cursoConfig.adjuntos.size() != 0) {
                recyclerAdjuntos.setVisibility(View.VISIBLE);
                adjuntosAdapter = new AdjuntosAdapter(this, CursosActivity.cursoSeleccionado.cursoConfig.adjuntos);
                recyclerAdjuntos.setAdapter(adjuntosAdapter);
                recyclerAdjuntos.setLayoutManager(layout);
            }

            if (inscrito) {
                btnInscripcion.setVisibility(View.GONE);
            }
            else {
                btnInscripcion.setVisibility(View.VISIBLE);
                btnInscripcion.setAlpha(1f);
                btnInscripcion.setEnabled(true);
            }

            // Start and end dates are shown as received from the service, joined by " / ".
            txtFecha.setText(CursosActivity.cursoSeleccionado.cursoConfig.fechaInicio + " / " + CursosActivity.cursoSeleccionado.cursoConfig.fechaFin);
            txtEmpadronados.setText(CursosActivity.cursoSeleccionado.cursoConfig.isSoloEmpadronados ? getResources().getString(R.string.solo_empadronados) : getResources().getString(R.string.toda_ciudadania));

            // consumePlaza picks between a real registration and a pre-registration. A real
            // registration shows free places against the total. For example, plazasDisponibles 5
            // and plazas 20 give "5" + disponibles_de + "20" + plazas. A pre-registration shows
            // how many pre-registrations were made against the total places.
            if (CursosActivity.cursoSeleccionado.cursoConfig.consumePlaza) {
                btnInscripcion.setText("Inscripci\u00f3n");
                txtInscripcion.setText("Plazo de inscripci\u00f3n: " + CursosActivity.cursoSeleccionado.cursoConfig.inscripcionFechaInicial + " / " + CursosActivity.cursoSeleccionado.cursoConfig.inscripcionFechaFinal);
                txtDisponibles.setText(CursosActivity.cursoSeleccionado.cursoConfig.plazasDisponibles + getResources().getString(R.string.disponibles_de) + CursosActivity.cursoSeleccionado.cursoConfig.plazas + getResources().getString(R.string.plazas));
            }
            else {
                btnInscripcion.setText("Preinscripci\u00f3n");
                txtInscripcion.setText("Plazo de preinscripci\u00f3n: " + CursosActivity.cursoSeleccionado.cursoConfig.inscripcionFechaInicial + " / " + CursosActivity.cursoSeleccionado.cursoConfig.inscripcionFechaFinal);
                txtDisponibles.setText(CursosActivity.cursoSeleccionado.cursoConfig.totalPreInscripciones + " preinscripciones realizadas de " + CursosActivity.cursoSeleccionado.cursoConfig.plazas + getResources().getString(R.string.plazas));
            }

            // Each price line is shown only when its amount is non-null, and the amount is
            // formatted by Funciones.formatoMoneda.
            if (CursosActivity.cursoSeleccionado.cursoConfig.precioInscripcionParcial == null)
                txtPrecioParcial.setVisibility(View.GONE);
            else {
                txtPrecioParcial.setText("Precio a pagar " + Funciones.formatoMoneda(CursosActivity.cursoSeleccionado.cursoConfig.precioInscripcionParcial));
                txtPrecioParcial.setVisibility(View.VISIBLE);
            }

            if (CursosActivity.cursoSeleccionado.cursoConfig.precioInscripcionTotal == null)
                txtPrecioTotal.setVisibility(View.GONE);
            else {
                txtPrecioTotal.setText("Precio total " + Funciones.formatoMoneda(CursosActivity.cursoSeleccionado.cursoConfig.precioInscripcionTotal));
                txtPrecioTotal.setVisibility(View.VISIBLE);
            }

            btnInscripcion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A null or empty inscripcionNoPermitida means registration is allowed.
                    // Otherwise its text is toasted as the reason and no request is sent.
                    if (Funciones.stringNullOrEmpty(CursosActivity.cursoSeleccionado.cursoConfig.inscripcionNoPermitida)) {

                        // When the course has attachments, every one must be accepted before the
                        // request; otherwise a toast asks for acceptance and the button stays
                        // enabled.
                        if (adjuntosAdapter != null) {
                            if (adjuntosAdapter.todoAceptado()) {
                                // Disabling before the request stops double taps from sending two
                                // registrations; the UI callback in solicitarCurso or
                                // solicitarCursoPago enables it again. The branch without
                                // attachments disables it the same way.
                                btnInscripcion.setAlpha(0.3f);
                                btnInscripcion.setEnabled(false);

                                // Only a course that is not free and consumes a place goes through
                                // the payment flow; free courses and pre-registrations use the
                                // plain request.
                                if (!CursosActivity.cursoSeleccionado.cursoConfig.isGratuito && CursosActivity.cursoSeleccionado.cursoConfig.consumePlaza)
                                    solicitarCursoPago();
                                else
                                    solicitarCurso();
                            }
                            else
                                Toast.makeText(CursoDetalleActivity.this, "Debe aceptar todos los adjuntos", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            btnInscripcion.setAlpha(0.3f);
                            btnInscripcion.setEnabled(false);

                            if (!CursosActivity.cursoSeleccionado.cursoConfig.isGratuito && CursosActivity.cursoSeleccionado.cursoConfig.consumePlaza)
                                solicitarCursoPago();
                            else
                                solicitarCurso();
                        }

                    }
                    else
                        Toast.makeText(CursoDetalleActivity.this, CursosActivity.cursoSeleccionado.cursoConfig.inscripcionNoPermitida, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Buttons whose data is missing are hidden. The mail and phone buttons are set visible or gone
     * either way, while the map and link buttons are only ever hidden, so they otherwise keep
     * their layout visibility.
     */
    public void cargaBotonesContenido() {
        if (Funciones.stringNullOrEmpty(CursosActivity.cursoSeleccionado.latitud) || Funciones.stringNullOrEmpty(CursosActivity.cursoSeleccionado.longitud))
            btnMapa.setVisibility(View.GONE);

        // The link button needs a non-empty value that fully matches Patterns.WEB_URL; the click
        // handler repeats both checks before opening it.
        if (Funciones.stringNullOrEmpty(CursosActivity.cursoSeleccionado.link) || !Patterns.WEB_URL.matcher(CursosActivity.cursoSeleccionado.link).matches())
            btnEnlace.setVisibility(View.GONE);

        if (Funciones.stringNullOrEmpty(CursosActivity.cursoSeleccionado.correo))
            btnCorreo.setVisibility(View.GONE);
        else
            btnCorreo.setVisibility(View.VISIBLE);

        if (Funciones.stringNullOrEmpty(CursosActivity.cursoSeleccionado.telefono))
            btnTelefono.setVisibility(View.GONE);
        else
            btnTelefono.setVisibility(View.VISIBLE);

        btnCorreo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message/rfc822 type narrows the chooser to apps that handle email, with the
                // course address as the recipient. If no app can take it, the caught
                // ActivityNotFoundException becomes a toast.
                Intent intent=new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ CursosActivity.cursoSeleccionado.correo });

                try {
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.enviar_mail)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(CursoDetalleActivity.this, getResources().getString(R.string.no_hay_aplicaciones_compatibles), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnTelefono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Comparing with "" keeps the dialler from opening with an empty number; the
                // button is also hidden when the number is missing.
                if (!CursosActivity.cursoSeleccionado.telefono.equals("")) {
                    Intent telCalled = new Intent(Intent.ACTION_DIAL, Uri.parse("tel: " + CursosActivity.cursoSeleccionado.telefono));
                    startActivity(telCalled);
                }
            }
        });

        btnEnlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // If the link is empty, the tap does nothing. If the link fails the URL pattern,
                // or no app opens it, a toast shows the problem message followed by the link.
                if (!Funciones.stringNullOrEmpty(CursosActivity.cursoSeleccionado.link)) {
                    if (Patterns.WEB_URL.matcher(CursosActivity.cursoSeleccionado.link).matches()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(CursosActivity.cursoSeleccionado.link));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                            Toast.makeText(CursoDetalleActivity.this, getResources().getString(R.string.problema_acceder_url) + CursosActivity.cursoSeleccionado.link, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                        Toast.makeText(CursoDetalleActivity.this, getResources().getString(R.string.problema_acceder_url) + CursosActivity.cursoSeleccionado.link, Toast.LENGTH_SHORT).show();
                }

            }
        });

        btnMapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The map opens only when the app-wide location flag is set. Otherwise a dialog
                // offers to open OpcionesActivity, and the cancel button just closes the dialog.
                if (!VariablesGlobales.DatosGenerales.permisoLocalizacion) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CursoDetalleActivity.this);
                    builder.setTitle("Permiso de localizaci\u00f3n");
                    builder.setMessage("Debe habilitar la localizaci\u00f3n para poder continuar");
                    builder.setPositiveButton("Habilitar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(CursoDetalleActivity.this, OpcionesActivity.class);
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                } else {

                    if (!Funciones.stringNullOrEmpty(CursosActivity.cursoSeleccionado.latitud) && !Funciones.stringNullOrEmpty(CursosActivity.cursoSeleccionado.longitud)) {
                        // The coordinates become the daddr destination of a maps directions URL.
                        // For example, latitude "36.54" and longitude "-4.62" give
                        // daddr=36.54,-4.62.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + CursosActivity.cursoSeleccionado.latitud + "," + CursosActivity.cursoSeleccionado.longitud));
                        startActivity(intent);
                    }
                }

            }
        });
    }

    // Funciones para dar de alta solicitud generales

    public boolean compruebaDisponibilidad() {
        // The window is inclusive. It runs from 00:00:00 on the first registration date to
        // 23:59:59 on the last, both parsed by Funciones.WSStringToDate2. For example, if both
        // dates are the same day, any moment that day returns true.
        long start = Funciones.WSStringToDate2(CursosActivity.cursoSeleccionado.cursoConfig.inscripcionFechaInicial + " 00:00:00").getTime();
        long end = Funciones.WSStringToDate2(CursosActivity.cursoSeleccionado.cursoConfig.inscripcionFechaFinal + " 23:59:59").getTime();
        long actual = new Date().getTime();

        return actual >= start && actual <= end;
    }
    
    /**
     * Shows the loading overlay, then sends the citizen id and course id to WSRest.solicitarCurso.
     * The result is toasted the same way whether it succeeded or failed.
     */
    public void solicitarCurso() {
        cargando.setVisibility(View.VISIBLE);

        final Thread solicitarCurso = new Thread(new Runnable() {

            @Override
            public void run() {
                // The web service call blocks, so it runs on this worker thread rather than the
                // main thread.
                final RespuestaGenericaApi respuesta = WSRest.solicitarCurso(CursoDetalleActivity.this, SplashActivity.ciudadano.getIdCiudadano(), CursosActivity.cursoSeleccionado.cursoConfig.idCurso);

                // View changes must run on the main thread, so the result is handed back through
                // runOnUiThread.
                CursoDetalleActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Re-enables the button that the click handler disabled, so the citizen
                        // can try again after any response.
                        btnInscripcion.setAlpha(1f);
                        btnInscripcion.setEnabled(true);

                        cargando.setVisibility(View.GONE);

                        // The service message is shown as is for both success and failure.
                        Toast.makeText(CursoDetalleActivity.this, respuesta.error_mensaje, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        solicitarCurso.start();
    }

    /**
     * Works like solicitarCurso but uses the payment endpoint and passes the fixed string "TPV"
     * with the citizen and course ids. On success it opens a web view instead of showing a toast.
     */
    public void solicitarCursoPago() {
        cargando.setVisibility(View.VISIBLE);

        final Thread solicitarCurso = new Thread(new Runnable() {

            @Override
            public void run() {
                final RespuestaPaymentApi respuesta = WSRest.solicitarCursoPago(CursoDetalleActivity.this, SplashActivity.ciudadano.getIdCiudadano(), CursosActivity.cursoSeleccionado.cursoConfig.idCurso, "TPV");

                CursoDetalleActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        cargando.setVisibility(View.GONE);

                        btnInscripcion.setAlpha(1f);
                        btnInscripcion.setEnabled(true);

                        // An error code of "0" counts as success. WebViewActivity then receives
                        // the URL to visit, the secured flag from the response and the origin
                        // "cursos".
                        if (respuesta.respuesta.error.equals("0")) {
                            Intent intent = new Intent(CursoDetalleActivity.this, WebViewActivity.class);
                            intent.putExtra("url", respuesta.data.visitarUrl);
                            intent.putExtra("secured", respuesta.data.secured);
                            intent.putExtra("origen", "cursos");
                            startActivity(intent);
                        }
                        else
                            Toast.makeText(CursoDetalleActivity.this, respuesta.respuesta.error_mensaje, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        solicitarCurso.start();
    }

    /**
     * The carousel calls the listener once for each page position. The page count is set after the
     * listener so every page is drawn through it.
     */
    private void cargaCarousel() {
        carouselImagenes.setImageListener(new ImageListener() {
            @Override
            public void setImageForPosition(int position, ImageView imageView) {
                // Thumbnails use the image base URL for the current screen width plus the image
                // name at this position. no_foto shows until Picasso has loaded the image.
                Picasso.get().load(VariablesGlobales.DatosGenerales.getUrlImagenes(MainActivity.screenWidth) + CursosActivity.cursoSeleccionado.imagenes[position])
                        .placeholder(R.drawable.no_foto)
                        .into(imageView);

                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(CursoDetalleActivity.this, ImageFullActivity.class);
                        // The full-screen viewer uses the base URL returned for width 0. It also
                        // receives the course title and the whole image array along with the
                        // tapped image.
                        intent.putExtra("url", VariablesGlobales.DatosGenerales.getUrlImagenes(0) + CursosActivity.cursoSeleccionado.imagenes[position]);
                        intent.putExtra("titulo", CursosActivity.cursoSeleccionado.titulo);
                        intent.putExtra("imagenes", CursosActivity.cursoSeleccionado.imagenes);

                        startActivity(intent);
                    }
                });
            }
        });

        // One page for each image name, so position always indexes the images array within its
        // bounds.
        carouselImagenes.setPageCount(CursosActivity.cursoSeleccionado.imagenes.length);
    }
}
