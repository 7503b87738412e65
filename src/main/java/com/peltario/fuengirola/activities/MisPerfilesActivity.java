/*
 * Lets the user keep a local list of saved login profiles. It lists the profiles stored in
 * DBPerfiles and offers a form to add one. Adding runs compruebaUser on a worker thread, which
 * checks in order: the alias is new, the web service accepts the login and password, the citizen
 * summary comes back, and that citizen's id and document are not already stored. Only then does it
 * store the alias, login and password. Each outcome is posted back with runOnUiThread, which hides
 * the loading overlay and either shows a toast or reloads the list through cargaPerfiles, which
 * also reads the database off the UI thread.
 */
package com.peltario.fuengirola.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.DBPerfiles.DBPerfiles;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales.DatosGenerales;
import com.peltario.fuengirola.adapters.PerfilesAdapter;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.respuestas.RespuestaInfoResumenCiudadano;
import com.peltario.fuengirola.webservices.respuestas.RespuestaValidaUserCiudadanoApi;

import java.util.ArrayList;

public class MisPerfilesActivity extends AppCompatActivity {

    private Pie mPie;
    private Toolbar toolbar;
    /**
     * Local profile store; created in onCreate and then queried and written only from the worker
     * threads in compruebaUser and cargaPerfiles.
     */
    private DBPerfiles db;

    private Button btnAdd, btnAceptar;
    private EditText etAlias, etLogin, etPass;
    private RecyclerView recyclerPerfiles;
    /**
     * A single layout manager instance, created with the activity and handed to the RecyclerView
     * again on every reload in cargaPerfiles.
     */
    private RecyclerView.LayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    /**
     * constraintAdd holds the add form; cargando is the loading overlay, shown at the start of
     * compruebaUser and hidden again in each of its outcomes.
     */
    private ConstraintLayout constraintAdd, cargando;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mis_perfiles);
        mPie = Pie.getPie(this);
        toolbar = Toolbar.getToolbar(this, getString(R.string.mis_perfiles));


        db = new DBPerfiles(this);
        btnAdd = (Button) findViewById(R.id.btn_add);
        btnAceptar = (Button) findViewById(R.id.btn_aceptar);
        recyclerPerfiles = (RecyclerView) findViewById(R.id.recycler_perfiles);

        etAlias = (EditText) findViewById(R.id.et_alias);
        etLogin = (EditText) findViewById(R.id.et_login);
        etPass = (EditText) findViewById(R.id.et_pass);

        constraintAdd = (ConstraintLayout) findViewById(R.id.constraint_add);
        cargando = (ConstraintLayout) findViewById(R.id.constraint_cargando);

        // The form stays hidden until btnAdd is pressed, while the stored profiles start loading
        // in the background straight away.
        constraintAdd.setVisibility(View.GONE);
        cargaPerfiles();

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the form clears all three fields, so values from an earlier attempt are
                // not shown again.
                constraintAdd.setVisibility(View.VISIBLE);
                etAlias.setText("");
                etLogin.setText("");
                etPass.setText("");
            }
        });

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field must be non-empty, and if any is empty the click does nothing and
                // shows no message. All whitespace is removed from the password both for the check
                // and for the value passed on, so " a b " becomes "ab" and a password of only
                // spaces counts as empty. Alias and login are passed exactly as typed.
                if (!Funciones.stringNullOrEmpty(etAlias.getText().toString())) {
                    if (!Funciones.stringNullOrEmpty(etLogin.getText().toString())) {
                        if (!Funciones.stringNullOrEmpty(etPass.getText().toString().replaceAll("\\s+", ""))) {
                            compruebaUser(etAlias.getText().toString(), etLogin.getText().toString(), etPass.getText().toString().replaceAll("\\s+", ""));
                        }
                    }
                }
            }
        });
    }

    /**
     * Each failing check ends the run with a toast and no later check is made. The web calls
     * happen on this new thread, and every UI change goes through runOnUiThread.
     */
    public void compruebaUser(final String alias, final String login, final String pass) {
        cargando.setVisibility(View.VISIBLE);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                //Comprobar si ya existe ese alias
                if (!db.existeAlias(alias)) {
                    //Comprobar usuario y contraseña correctos
                    String tokenSesion = DatosGenerales.getTokenCiudadano();
                    // The login is upper-cased only for this validation call; addPerfil later
                    // stores the login as the user typed it.
                    final RespuestaValidaUserCiudadanoApi respuesta = WSRest.validaUserCiudadanoApi(MisPerfilesActivity.this, login.toUpperCase(), pass);
                    if (respuesta != null) {
                        // Credentials count as valid only when the response carries no error and a
                        // user object. Otherwise the response's error_mensaje is shown.
                        if ((respuesta.error == null) && (respuesta.user != null)) {
                            final RespuestaInfoResumenCiudadano res = WSRest.infoResumenCiudadano(respuesta.user);
                            // The value read from DatosGenerales.getTokenCiudadano before the web
                            // calls is passed to DatosGenerales.setToken here, on this path only,
                            // before the summary result is examined.
                            DatosGenerales.setToken(tokenSesion);
                            // The summary call succeeds only when respuesta.error is the string
                            // "0". A null result or any other code falls to the else branch, which
                            // shows the server's error_mensaje when respuesta exists and the
                            // generic error text otherwise.
                            if (res != null && res.respuesta != null && "0".equals(res.respuesta.error)) {
                                //Comprobar que ese perfil no está añadido
                                if (!db.existePerfil(res.idCiudadano, res.documento)) {
                                    //Añadir perfil
                                    final long anadido = db.addPerfil(alias, login, pass);
                                    //Cargar lista actualizada
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            cargando.setVisibility(View.GONE);
                                            // A return of -1 from addPerfil is treated as a failed
                                            // insert: a generic error is shown and the form stays
                                            // open. Any other value reloads the list from the
                                            // database and closes the form.
                                            if (anadido == -1) {
                                                Toast.makeText(MisPerfilesActivity.this, getResources().getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
                                            } else {
                                                cargaPerfiles();
                                                constraintAdd.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                } else {
                                    //Mostrar error perfil ya añadido
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(MisPerfilesActivity.this, getResources().getString(R.string.perfil_existe), Toast.LENGTH_SHORT).show();
                                            cargando.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MisPerfilesActivity.this, res != null && res.respuesta != null ? res.respuesta.error_mensaje : getResources().getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
                                        cargando.setVisibility(View.GONE);
                                    }
                                });
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MisPerfilesActivity.this, respuesta.error_mensaje, Toast.LENGTH_SHORT).show();
                                    cargando.setVisibility(View.GONE);
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MisPerfilesActivity.this, getResources().getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
                                cargando.setVisibility(View.GONE);
                            }
                        });
                    }
                } else {
                    //Mostrar error alias ya existe
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MisPerfilesActivity.this, getResources().getString(R.string.alias_existe), Toast.LENGTH_SHORT).show();
                            cargando.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        t.start();
    }

    /**
     * Reads every stored profile on a worker thread, then builds a new PerfilesAdapter on the UI
     * thread that replaces the previous one. Called at start-up and after each successful add.
     */
    public void cargaPerfiles() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList perfiles = db.getListaPerfiles();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PerfilesAdapter adapter = new PerfilesAdapter(MisPerfilesActivity.this, perfiles);
                        recyclerPerfiles.setAdapter(adapter);
                        recyclerPerfiles.setLayoutManager(layout);
                    }
                });
            }
        });
        t.start();
    }
}
