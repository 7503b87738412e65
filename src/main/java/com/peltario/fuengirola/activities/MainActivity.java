/*
 * Drives the app's home screen. On creation it binds the menu cards and header buttons, asks for
 * notification permission, starts background work that registers the push token, fetches the
 * citizen's photo and downloads the header image, and routes any pending notification bundle to
 * the matching screen. On each resume it refreshes the unread-notification and favourites badges
 * and sends the user to CargaInicialActivity when no app token exists; otherwise it picks private
 * or public mode and builds the section grid from the sections cached in VariablesGlobales. Worker
 * threads hand their results back through runOnUiThread before touching views, and the mode flag,
 * user id, screen size and card barcode are kept in public static fields that other classes can
 * read.
 */
package com.peltario.fuengirola.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.peltario.fuengirola.DBFavoritos.DBFavoritos;
import com.peltario.fuengirola.MainApplication;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.adapters.BotonesAdapter;
import com.peltario.fuengirola.funciones.Facephi;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.utils.GeneralUtils;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.modelos.CentroMunicipal;
import com.peltario.fuengirola.webservices.modelos.Notificacion;
import com.peltario.fuengirola.webservices.modelos.Seccion;
import com.peltario.fuengirola.webservices.respuestas.RespuestaNotificacionesApi;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class MainActivity extends BaseActivity {
    /**
     * Request code passed with the POST_NOTIFICATIONS request in onCreate.
     */
    private static final int PERMISSION_CODE = 100221;
    public static final int CODE_WRITE_SETTINGS_PERMISSION = 23;
    public static SharedPreferences sharedPreferences;
    /**
     * Recomputed on every onResume and true only when a citizen token, a card and a citizen are
     * all present; the user button and the card button branch on it, and filtroPrivado reads it to
     * decide whether private sections pass.
     */
    public static boolean modoPrivado;
    /**
     * Barcode of the linked card, built in cargaScreenSize at 90% of the screen width by 300 px;
     * being static, it keeps any earlier value when no card id is present.
     */
    public static Bitmap bmCodigoBarras;
    private MainApplication mainApplication;
    /**
     * Starts true and is only ever assigned true in this class, so onBackPressed takes the
     * double-press exit path whenever no fragments are stacked.
     */
    private boolean homePressed = true;
    private CardView cardTurismo, cardMuseos, cardBibliotecas, cardOtrosServicios, cardMiTarjeta, cardIncidencia, cardAgenda, cardDeportivas, cardComercios, cardRedesSociales, cardAppsYServicios, cardQRBus, cardCultura, cardRutaTuristica;
    private TextView txtUsuario, txtBienvenida, txtNumNotificaciones, txtNumFavoritos;
    private Button btnNotificaciones, btnTarjeta, btnFavoritos;
    private ImageView btnEmergencias;
    private ImageButton btnUsuario;
    public ScrollView scrollView;
    private RecyclerView recyclerBotones;
    /**
     * Two-column grid used by both branches of modoPantallaWs; it is created at field
     * initialization, before onCreate, with this activity as its context.
     */
    private RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2);
    /**
     * Pixel size of the default display, filled in by cargaScreenSize during onCreate and zero
     * until then.
     */
    public static int screenWidth, screenHeight;
    /**
     * Copied from the logged-in citizen in onCreate; for guests the static keeps whatever value it
     * already had.
     */
    public static String UID;
    /**
     * Armed by the first back press and cleared by a task posted 2000 ms later; a second press
     * while it is armed exits the app.
     */
    private boolean doubleBackToExitPressedOnce = false;
    public ConstraintLayout cabecera;
    private Pie mPie;
    /**
     * The six centre cards open their category screen only while this static list is non-null; the
     * list itself is not put in the intent, only a category name and an ambit id.
     */
    public static ArrayList<CentroMunicipal> centros;
    /**
     * These four are copied out of the pending notification bundle in onCreate, each defaulting to
     * an empty string when its key is absent.
     */
    private String intentType = null;
    private String intentId = null;
    private String texto = null;
    private String titulo = null;

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a background fetch of the notifications; the unread badge is updated later, on
        // the UI thread.
        cargaNotificaciones();
        // The favourites count is read from the local DBFavoritos on the UI thread; 0 hides the
        // badge and any other count is shown as text, so 3 favourites show "3".
        int favoritos = new DBFavoritos(MainActivity.this).numeroFavoritos();
        if(favoritos != 0){
            txtNumFavoritos.setVisibility(View.VISIBLE);
            txtNumFavoritos.setText(String.valueOf(favoritos));
        }else{
            txtNumFavoritos.setVisibility(View.GONE);
        }
        if(Funciones.stringNullOrEmpty(VariablesGlobales.DatosGenerales.getTOKEN_APP())){
            //Si se ha abierto sin hacer previamente el acceso por web service
            //Se redirige a la pantalla de carga inicial para que se ejecute la carga de web service
            MainActivity.this.startActivity(new Intent(MainActivity.this, CargaInicialActivity.class));
            // Finishing here skips all of the mode logic below and keeps this instance from
            // staying behind the loading screen.
            finish();
        }
        else{
            //Si hay un token ciudadano, se puede saber si hay una tarjeta vinculada para ver si esta en modo privado o no
            if (!Funciones.stringNullOrEmpty(VariablesGlobales.DatosGenerales.getTokenCiudadano()) && SplashActivity.tarjeta != null && SplashActivity.ciudadano != null) {
                // If any one of the three (citizen token, card, citizen) is missing, the public
                // branch runs instead.
                modoPrivado = true;
                txtUsuario.setText(SplashActivity.ciudadano.getNombre());
                // modoPrivado is assigned before modoPantallaWs runs because filtroPrivado reads
                // the flag.
                modoPantallaWs();
                // The same button opens either the virtual card or the login screen depending on
                // modoPrivado, so its label is switched to match.
                btnTarjeta.setText("Tarjeta Virtual");
            }
            else{
                modoPrivado = false;
                modoPantallaWs();
                btnTarjeta.setText("Zona Privada");
            }
        }
    }

    /**
     * Returns a new list and leaves the input untouched: in private mode every section is copied,
     * otherwise only those whose privado flag is false. For example, three sections flagged false,
     * true, false give two entries in public mode and three in private mode. A null list throws at
     * size().
     */
    public ArrayList<Seccion> filtroPrivado(ArrayList<Seccion> lista){
        ArrayList<Seccion> listaFinal = new ArrayList<>();
        for(int i = 0; i < lista.size(); i++){
            if(modoPrivado){
                //Si el modo es privado, todas las secciones son visibles
                listaFinal.add(lista.get(i));
            }
            else{ //Si el modo no es privado, se filtran y se añaden solo las que no son privadas
                if(!lista.get(i).privado) {
                    listaFinal.add(lista.get(i));
                }
            }
        }
        return listaFinal;
    }

    /**
     * Hides the card scroll view and shows the section grid, then takes one of three cases:
     * sections cached and no adapter yet builds the grid at once; sections cached with an adapter
     * already attached does nothing, so repeated onResume calls neither rebuild nor re-animate the
     * grid; no cached sections fetches them on a worker thread.
     */
    public void modoPantallaWs(){
        scrollView.setVisibility(View.GONE);
        recyclerBotones.setVisibility(View.VISIBLE);
        if(VariablesGlobales.DatosGenerales.botonesMain != null && recyclerBotones.getAdapter() == null){
            filtroPrivado(VariablesGlobales.DatosGenerales.botonesMain.Secciones);
            BotonesAdapter mBotonesAdapter = new BotonesAdapter(MainActivity.this, VariablesGlobales.DatosGenerales.botonesMain.Secciones);
            recyclerBotones.setAdapter(mBotonesAdapter);
            recyclerBotones.setLayoutManager(mLayoutManager);
            Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in);
            recyclerBotones.startAnimation(animation);
        }
        else if(VariablesGlobales.DatosGenerales.botonesMain == null) {
            // getSeccionesApi is a network call, so it runs off the UI thread; its result goes
            // into the shared VariablesGlobales cache so that later calls take the first branch.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    VariablesGlobales.DatosGenerales.botonesMain = WSRest.getSeccionesApi();
                    // A null response leaves the cache null, so the next resume tries again; a
                    // response with zero records is still cached and is shown by the first branch
                    // on the next resume.
                    if (VariablesGlobales.DatosGenerales.botonesMain != null && VariablesGlobales.DatosGenerales.botonesMain.TotalRegistros != 0) {
                        // Setting the adapter and starting the animation touch views, so they are
                        // posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                filtroPrivado(VariablesGlobales.DatosGenerales.botonesMain.Secciones);
                                BotonesAdapter mBotonesAdapter = new BotonesAdapter(MainActivity.this, VariablesGlobales.DatosGenerales.botonesMain.Secciones);
                                recyclerBotones.setAdapter(mBotonesAdapter);
                                recyclerBotones.setLayoutManager(mLayoutManager);
                                Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in);
                                recyclerBotones.startAnimation(animation);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the session of the helper licensed through Companion.licen in onCreate, pairing the
        // two calls across the activity's lifetime.
        Facephi.Companion.cerrarSesion();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in_animation, R.anim.fade_out_animation);
        setContentView(R.layout.activity_main);

        mPie = Pie.getPie(this);

        cardTurismo = findViewById(R.id.card_turismo);
        cardMuseos = findViewById(R.id.card_museos);
        cardBibliotecas = findViewById(R.id.card_bibliotecas);
        cardOtrosServicios = findViewById(R.id.card_servicios);
        cardMiTarjeta = findViewById(R.id.card_mi_tarjeta);
        cardIncidencia = findViewById(R.id.card_incidencia);
        cardAgenda = findViewById(R.id.card_agenda);
        cardDeportivas = findViewById(R.id.card_centros);
        cardComercios = findViewById(R.id.card_comercios);
        cardRedesSociales = findViewById(R.id.card_redes_sociales);
        cardAppsYServicios = findViewById(R.id.card_apps_y_servicios);
        cardQRBus = findViewById(R.id.card_qr_bus);
        cardCultura = findViewById(R.id.card_cultura);
        cardRutaTuristica = findViewById(R.id.card_ruta_turistica);
        btnNotificaciones = findViewById(R.id.btn_notificaciones);
        btnEmergencias = findViewById(R.id.btn_emergencias);
        btnTarjeta = findViewById(R.id.btn_tarjeta_virtual);
        txtUsuario = findViewById(R.id.txt_user);
        txtBienvenida = findViewById(R.id.txt_bienvenid);
        btnUsuario = findViewById(R.id.btn_usuario);
        scrollView = findViewById(R.id.scroll_main);
        recyclerBotones = findViewById(R.id.recycler_botones);
        btnFavoritos = findViewById(R.id.btn_favoritos);
        cabecera = findViewById(R.id.constraint_cabecera);
        txtNumFavoritos = findViewById(R.id.txt_num_favoritos);
        txtNumNotificaciones = findViewById(R.id.txt_num_notificaciones);
        // The badge, greeting and user name start hidden; the name and greeting are shown further
        // down only for a logged-in citizen, and the badge only by cargaNotificaciones.
        txtNumNotificaciones.setVisibility(View.GONE);
        txtBienvenida.setVisibility(View.GONE);
        txtUsuario.setVisibility(View.GONE);
        // Puts the scroll view back at its top position when the screen opens.
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        scrollView.smoothScrollBy(0,0);

        // The prompt is shown only while the permission is currently denied, so a permission that
        // is already granted triggers no request.
        if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_DENIED) {
            requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS }, PERMISSION_CODE);
        }

        Facephi.Companion.licen(getApplication());

        btnNotificaciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notifications belong to a citizen, so guests get a toast instead of the screen.
                if(SplashActivity.ciudadano != null){
                    Intent intent = new Intent(MainActivity.this, NotificacionesActivity.class);
                    MainActivity.this.startActivity(intent);
                }else{
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.necesitas_estar_logado), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnFavoritos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, FavoritosActivity.class);
                MainActivity.this.startActivity(intent);
            }
        });

        // The header image is downloaded only when the mobile config exists and names a non-empty
        // image; the full URL is the base returned by getUrlImagenes(0) followed by that image
        // name.
        if(VariablesGlobales.DatosGenerales.respuestaGetMobileConfig != null && !Funciones.stringNullOrEmpty(VariablesGlobales.DatosGenerales.respuestaGetMobileConfig.getImagenCabecera())){
            Log.wtf("prueba", "url: " + VariablesGlobales.DatosGenerales.getUrlImagenes(0) + VariablesGlobales.DatosGenerales.respuestaGetMobileConfig.getImagenCabecera());
            // The task downloads on a background thread and sets the result as the background of
            // the header layout cabecera.
            new DownloadImageTask(cabecera).execute(VariablesGlobales.DatosGenerales.getUrlImagenes(0) + VariablesGlobales.DatosGenerales.respuestaGetMobileConfig.getImagenCabecera());
        }

        // Si el fcmToken existe hacemos el registro o actualización en el servidor
        if(!Funciones.stringNullOrEmpty(SplashActivity.fcmToken) && SplashActivity.ciudadano != null) {
            // The token update is a network call, so it runs on a plain thread, and it is sent
            // only if permisoNotificaciones is set at the moment that thread runs.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(VariablesGlobales.DatosGenerales.permisoNotificaciones){
                        WSRest.updateIdFcmApi(MainActivity.this, SplashActivity.ciudadano.getIdCiudadano(), SplashActivity.fcmToken);
                    }
                }
            }).start();
        }

        // Si el usuario está logado, ponemos disponible su uid y cargamos el nombre y la foto de perfil si la tiene
        if(SplashActivity.ciudadano != null) {
            // Crashlytics tagging sits in its own try block so that a failure there is only logged
            // and the rest of the login setup still runs.
            try {
                FirebaseCrashlytics mFirebaseCrashlytics = FirebaseCrashlytics.getInstance();
                mFirebaseCrashlytics.setCustomKey("dispositivo", SplashActivity.ciudadano.getIdCiudadano());
                mFirebaseCrashlytics.setUserId(SplashActivity.ciudadano.getIdCiudadano());
            }catch (Exception e){
                android.util.Log.e("Error", e.getMessage());
            }
            // The profile photo is downloaded off the UI thread; a returned bitmap is stored on
            // the shared citizen as the string from Funciones.bitmapToString, while a null result
            // leaves any earlier photo in place.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bFoto = WSRest.fotoCiudadano(SplashActivity.ciudadano.getIdCiudadano());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(bFoto != null) {
                                SplashActivity.ciudadano.setFoto(Funciones.bitmapToString(bFoto));
                            }
                        }
                    });
                }
            }).start();
            txtUsuario.setText(SplashActivity.ciudadano.getNombre());
            txtBienvenida.setVisibility(View.VISIBLE);
            txtUsuario.setVisibility(View.VISIBLE);
            UID = SplashActivity.ciudadano.getUid();
            // Subscribing needs both a non-empty citizen type and the permission flag; the topics
            // themselves come from getTopics, not from the type.
            if(!Funciones.stringNullOrEmpty(SplashActivity.ciudadano.getTipoCiudadano())){
                // Suscribimos topics por tipo de ciudadano y notificaciones
                if(VariablesGlobales.DatosGenerales.permisoNotificaciones){
                    Funciones.suscribirTopicsCiudadano(SplashActivity.ciudadano.getTopics());
                }
            }
        }

        // The screen size is loaded for guests too: the news images take their width from
        // screenWidth. It has to run before the barcode is needed, since the barcode width is
        // taken from the screenWidth it stores; the barcode is built only for a card.
        cargaScreenSize(); // Se obtienen los tamaños de pantalla que se utilizaran para generar el código de barras

        // A notification bundle stored globally is handled once the home screen exists, and it is
        // acted on only when it carries an id or an enlace.
        if(VariablesGlobales.DatosGenerales.getBUNDLE_NOTIFICACION() != null){
            Bundle bundle = VariablesGlobales.DatosGenerales.getBUNDLE_NOTIFICACION();
            if(bundle.getString("id") != null || bundle.getString("enlace") != null){ //si se pueden obtener los datos del bundle
                //cargo las variables a partir del bundle
                intentType = bundle.containsKey("type") ? bundle.getString("type") : "";
                intentId = bundle.containsKey("id") ? bundle.getString("id") : "";
                texto = bundle.containsKey("texto") ? bundle.getString("texto") : "";
                titulo = bundle.containsKey("titulo") ? bundle.getString("titulo") : "";

                // The one link-carrying type opens the web view screen with the current language
                // appended; for example, enlace "x?a=1" with language "es" becomes
                // "x?a=1&lang=es". An empty link opens that screen without an enlace extra.
                if(intentType.equals("notificacionKapsch")){
                    String enlace = bundle.getString("enlace");
                    Intent intent = new Intent(MainActivity.this, WebViewSmartmobilityActivity.class);
                    intent.putExtra("titulo", "Smartmobility");
                    if(!Funciones.stringNullOrEmpty(enlace)){
                        enlace = enlace.concat("&lang=").concat(VariablesGlobales.DatosGenerales.idiomaSeleccionado);
                        intent.putExtra("enlace", enlace);
                    }
                    startActivity(intent);
                }else{
                    // Every other type opens AlertWindowActivity with the four bundle values, log
                    // set to true, and FLAG_ACTIVITY_NEW_TASK.
                    Intent openAlertWindow = new Intent(MainActivity.this, AlertWindowActivity.class);
                    openAlertWindow.putExtra("id", intentId);
                    openAlertWindow.putExtra("type", intentType);
                    openAlertWindow.putExtra("texto", texto);
                    openAlertWindow.putExtra("titulo", titulo);
                    openAlertWindow.putExtra("log", true);
                    openAlertWindow.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(openAlertWindow);
                }
            }

        }

        btnUsuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In private mode the account button opens the card screen; in public mode it
                // opens the login.
                if(modoPrivado){
                    Intent intent = new Intent(MainActivity.this, MiTarjetaActivity.class);
                    MainActivity.this.startActivity(intent);
                }
                else{
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    MainActivity.this.startActivity(intent);
                }
            }
        });

        cardMiTarjeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card screen opens only when the citizen has a linked card id; otherwise a
                // toast is shown.
                if(SplashActivity.ciudadano.getIdTarjeta() != null) {
                    Intent intent = new Intent(MainActivity.this, MiTarjetaActivity.class);
                    MainActivity.this.startActivity(intent);
                }else{
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.ningun_tarjeta_vinculada), Toast.LENGTH_SHORT).show();
                }
            }
        });

        cardIncidencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, IncidenciasMunicipioActivity.class);
                MainActivity.this.startActivity(intent);
            }
        });

        cardAgenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, AgendaActivity.class);
                MainActivity.this.startActivity(intent);
            }
        });

        // Each centre card passes a display name and an ambit id to CategoriaCentroActivity, so
        // one screen serves all six categories; none of them opens while centros is null.
        cardDeportivas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(centros != null) {
                    Intent intent = new Intent(MainActivity.this, CategoriaCentroActivity.class);
                    intent.putExtra("categoria","Instalaciones deportivas");
                    intent.putExtra("idAmbito","A00D");
                    MainActivity.this.startActivity(intent);
                }
            }
        });

        cardBibliotecas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(centros != null) {
                    Intent intent = new Intent(MainActivity.this, CategoriaCentroActivity.class);
                    intent.putExtra("categoria","Bibliotecas");
                    intent.putExtra("idAmbito","A00E");
                    MainActivity.this.startActivity(intent);
                }
            }
        });

        cardMuseos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(centros != null) {
                    Intent intent = new Intent(MainActivity.this, CategoriaCentroActivity.class);
                    intent.putExtra("categoria","Museos");
                    intent.putExtra("idAmbito","A00B");
                    MainActivity.this.startActivity(intent);
                }
            }
        });
        cardCultura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(centros != null) {
                    Intent intent = new Intent(MainActivity.this, CategoriaCentroActivity.class);
                    intent.putExtra("categoria","Cultura");
                    intent.putExtra("idAmbito","A00A");
                    MainActivity.this.startActivity(intent);
                }
            }
        });

        cardTurismo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(centros != null) {
                    Intent intent = new Intent(MainActivity.this, CategoriaCentroActivity.class);
                    intent.putExtra("categoria","Turismo");
                    intent.putExtra("idAmbito","A00C");
                    MainActivity.this.startActivity(intent);
                }
            }
        });
        cardOtrosServicios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(centros != null) {
                    Intent intent = new Intent(MainActivity.this, CategoriaCentroActivity.class);
                    intent.putExtra("categoria","Servicios");
                    intent.putExtra("idAmbito","A008");
                    MainActivity.this.startActivity(intent);
                }
            }
        });

        cardComercios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ComerciosBeneficiosActivity.class);
                MainActivity.this.startActivity(intent);
            }
        });

        cardQRBus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, VentaActivity.class);
                MainActivity.this.startActivity(intent);
            }
        });

        // WebViewActivity is told which page to load by a key in the url extra ("redes" here,
        // "apps" for the apps card) rather than by an address.
        cardRedesSociales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                intent.putExtra("url", "redes");
                MainActivity.this.startActivity(intent);
            }
        });

        cardRutaTuristica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tourist route card starts the barcode scanner, and the scan result comes
                // back through onActivityResult.
                scanÑapa();
            }
        });

        cardAppsYServicios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                intent.putExtra("url", "apps");
                MainActivity.this.startActivity(intent);
            }
        });

        btnTarjeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In private mode the virtual card opens only when a card id is linked; in public
                // mode the button leads to the login, matching its "Zona Privada" label.
                if(modoPrivado){
                    if(SplashActivity.ciudadano.getIdTarjeta() != null) {
                        Intent intent = new Intent(MainActivity.this, TarjetaVirtualActivity.class);
                        MainActivity.this.startActivity(intent);
                    }else{
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.ningun_tarjeta_vinculada), Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    MainActivity.this.startActivity(intent);
                }
            }
        });

        btnEmergencias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                Intent urgencias = new Intent(Intent.ACTION_DIAL, Uri.parse("tel: +34600000000"));

                MainActivity.this.startActivity(urgencias);
            }
        });
    }

    /**
     * Counts unread notifications for the logged-in citizen: the list is fetched on a worker
     * thread, then the entries whose leido is false are counted on the UI thread. For example,
     * five notifications with two unread show "2", and none unread hides the badge. A null
     * response or list leaves the badge as it was, and guests or an empty citizen id start no
     * fetch.
     */
    public void cargaNotificaciones(){
        if(SplashActivity.ciudadano != null && !Funciones.stringNullOrEmpty(SplashActivity.ciudadano.getIdCiudadano())) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    final RespuestaNotificacionesApi notificacionesApi = WSRest.notificaciones(SplashActivity.ciudadano.getIdCiudadano());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int notiReceptor = 0;
                            if (notificacionesApi != null && notificacionesApi.notificaciones != null) {
                                for (Notificacion noti : notificacionesApi.notificaciones) {
                                    if (noti.leido == false) {
                                        notiReceptor++;
                                    }
                                }
                                if (notiReceptor == 0) {
                                    MainActivity.this.txtNumNotificaciones.setVisibility(View.GONE);
                                } else {
                                    MainActivity.this.txtNumNotificaciones.setVisibility(View.VISIBLE);
                                    MainActivity.this.txtNumNotificaciones.setText(String.valueOf(notiReceptor));
                                }
                            }
                        }
                    });
                }
            }).start();
        }
    }
    @Override
    public void onBackPressed() {
        // With fragments on the back stack, back clears them instead of leaving; with none, the
        // double-press exit rule applies.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count == 0) {
            if (homePressed) {
                if (doubleBackToExitPressedOnce) {
                    GeneralUtils.exitAppFinal(MainActivity.this);
                } else {
                    doubleBackToExitPressedOnce = true;
                    Toast.makeText(this, getResources().getString(R.string.pulsa_de_nuevo_para_salir), Toast.LENGTH_SHORT).show();

                    Handler handler = new Handler();
                    // The flag resets after 2000 ms, so the two presses must fall within that
                    // window for GeneralUtils.exitAppFinal to run.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doubleBackToExitPressedOnce = false;
                        }
                    }, 2000);
                }
            } else {
                homePressed = true;
            }

        } else {
            FragmentManager fm = getSupportFragmentManager();
            // popBackStack is asynchronous, so the entry count does not drop during the loop; one
            // pop is queued per entry present, and 3 entries queue 3 pops.
            for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                fm.popBackStack();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults)
    {
    }

    /**
     * Reads the default display's pixel size into the static fields, then builds the card barcode
     * when a card id exists. For example, a screen 1080 px wide gives a barcode 972 px wide (1080
     * × 0.9, truncated by the int cast) and 300 px high.
     */
    public void cargaScreenSize() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;

        // Si el usuario está logado y tiene una tarjeta vinculada al perfil
        // Generamos el código de barras con el tamaño de pantalla y el id de la tarjeta que usaremos en la sección de MiTarjeta
        if(SplashActivity.tarjeta != null && !Funciones.stringNullOrEmpty(SplashActivity.tarjeta.getIdTarjeta())) {
            bmCodigoBarras = Funciones.generateBarcodeBitMap(SplashActivity.tarjeta.getIdTarjeta(), (int) (MainActivity.screenWidth * 0.9), 300);
        }
    }

    /**
     * Starts the ZXing scan activity with a prompt, a beep, locked orientation and a saved barcode
     * image; the result returns through onActivityResult.
     */
    public void scanÑapa() {
        IntentIntegrator scanIntegrator = new IntentIntegrator(this);
        scanIntegrator.setPrompt("Escanea el código");
        scanIntegrator.setBeepEnabled(true);
        scanIntegrator.setOrientationLocked(true);
        scanIntegrator.setBarcodeImageEnabled(true);
        scanIntegrator.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // A scan that returns content is passed to gestionCodigo; a cancelled scan has null
        // contents and is ignored.
        if(scanningResult.getContents() != null) {
            String scanContent = scanningResult.getContents().toString();
            gestionCodigo(scanContent);
        }
    }

    /**
     * Shows the scanned text in a short toast, prefixed with "Resultado: ".
     */
    public void gestionCodigo(String value) {

        Toast.makeText(this, "Resultado: " + value, Toast.LENGTH_SHORT).show();
    }

    public void FCMDesubscribe(String topic) {

    }

    //==== DownloadImageTask para descargar la imagen de cabecera================
    @SuppressLint("StaticFieldLeak")
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * The layout whose background receives the downloaded image.
         */
        ConstraintLayout bmImage;

        public DownloadImageTask(ConstraintLayout bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * Opens the stream for the first URL and decodes it into a bitmap; any failure, such as a
         * bad URL or a network error, is logged and yields null. The try-with-resources block
         * closes the stream on both paths.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try (InputStream in = new URL(urldisplay).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                android.util.Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            //Convertimos el bitmap en drawable para poder utilizarlo como background
            Drawable d = new BitmapDrawable(getResources(), result);
            // onPostExecute runs on the UI thread, so the view's background can be changed
            // directly here.
            bmImage.setBackground(d);
        }
    }
    //===============================================================================================================

}
