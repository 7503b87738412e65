/*
 * Acts as a routing step: on creation it reads the "activity" extra naming a target screen and
 * goes straight to continuar, which starts that screen and finishes itself. A result launcher and
 * autenticarCiudadano are other paths into the same continuar routing. When they fail they show a
 * toast or dialog, report a cancellation and close the screen. Each WSRest call runs on a
 * background thread and posts its outcome back with runOnUiThread, where the loading overlay is
 * hidden. The "FacephiCompletadoActivity" target instead disables biometric authentication and
 * clears the citizen's registration flag.
 */
package com.peltario.fuengirola.activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.peltario.fuengirola.R
import com.peltario.fuengirola.views.Toolbar
import com.peltario.fuengirola.webservices.WSRest

/**
 * Top-level private variable, so it lives as long as the process and is shared by every instance
 * of this activity; it is sent as the operation id in both WSRest calls that take one.
 */
private var operationId: String = ""
/**
 * Holds the target screen name read in onCreate, which continuar branches on; being top-level,
 * each new instance overwrites it.
 */
private var activity: String = ""

class AutenticacionFacephiActivity : AppCompatActivity() {

    private var toolbar: Toolbar? = null
    /**
     * Loading overlay; the network callbacks hide it through a safe call.
     */
    private var cargando: ConstraintLayout? = null

    /**
     * Registered in a property initializer so registration happens before the activity starts, as
     * the Activity Result API requires. RESULT_OK routes onward. RESULT_CANCELED shows an error,
     * reports the "Selphi" step as cancelled and closes. Any other result code does nothing.
     */
    var resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){ result : ActivityResult ->
        if(result.resultCode == RESULT_OK) {
            continuar()
        }else if(result.resultCode == RESULT_CANCELED) {
            mostrarDialogError("Se ha producido un error en la validación.")
            cancelarOperacion("Selphi")
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_autenticacion_facephi)

        toolbar = Toolbar.getToolbar(this, "Verificación Facial")

        cargando = findViewById(R.id.constraint_cargando)

        // The string template turns a missing extra into the text "null", which matches no branch
        // in continuar, so its else branch simply finishes.
        activity = "${intent.getStringExtra("activity")}"

        //Se continúa directamente hacia la pantalla de destino
        continuar();
    }

    //Sin implementar
    fun iniciarOperacion(){
    }

    //Sin implementar
    fun launchSelphi() {
    }

    /**
     * Keeps the blocking server call off the main thread and posts the UI work back. A reply with
     * error "0" routes on through continuar. Any other code shows the server's message and closes.
     * A null reply shows the generic error and closes.
     */
    fun autenticarCiudadano(bestImage: String){
        Thread {
            var respuesta = WSRest.autenticarCiudadano(this, SplashActivity.ciudadano.idCiudadano, bestImage, operationId, "")

            this.runOnUiThread(java.lang.Runnable {

                cargando?.visibility = View.GONE

                if(respuesta != null) {
                    if(respuesta.error == "0") {
                        continuar()
                    } else {
                        Toast.makeText(this, respuesta.error_mensaje, Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }else{
                    Toast.makeText(this, R.string.error_generico, Toast.LENGTH_SHORT).show()
                    finish()
                }
            })
        }.start()
    }

    /**
     * Reports the named step as cancelled in the background; once the reply arrives only the
     * loading overlay is hidden, whatever the reply contains.
     */
    fun cancelarOperacion(paso: String) {
        Thread {
            var respuesta = WSRest.cancelarOperacion(this, SplashActivity.ciudadano.idCiudadano, paso, operationId, "")

            this.runOnUiThread(java.lang.Runnable {

                cargando?.visibility = View.GONE

                if(respuesta != null) {
                    if(respuesta.error == "0") {
                    } else {
                    }
                }else{
                }
            })
        }.start()
    }

    /**
     * Example: with activity "AgendaActivity", a new intent to AgendaActivity receives every extra
     * of the incoming intent, including "activity" itself; it is started and this screen finishes,
     * so back navigation skips it. Branches that build a bare Intent pass no extras on.
     */
    fun continuar(){
        when (activity) {
            "WebViewActivity" -> {
                var intent = Intent(this, WebViewActivity::class.java)
                intent.putExtras(this.intent)
                startActivity(intent)
                finish()
            }
            "AgendaActivity" -> {
                var intent = Intent(this, AgendaActivity::class.java)
                intent.putExtras(this.intent)
                startActivity(intent)
                finish()
            }
            "CursosActivity" -> {
                startActivity(Intent(this, CursosActivity::class.java))
                finish()
            }
            "ContenidosDetalleActivity" -> {
                var intent = Intent(this, ContenidosDetalleActivity::class.java)
                intent.putExtras(this.intent)
                startActivity(intent)
                finish()
            }
            "CategoriaCentroActivity" -> {
                var intent = Intent(this, CategoriaCentroActivity::class.java)
                intent.putExtras(this.intent)
                startActivity(intent)
                finish()
            }
            "VentaActivity" -> {
                var intent = Intent(this, VentaActivity::class.java)
                intent.putExtras(this.intent)
                startActivity(intent)
                finish()
            }
            "NoticiasActivity" -> {
                startActivity(Intent(this, NoticiasActivity::class.java))
                finish()
            }
            "FacephiCompletadoActivity" -> {
                // This branch does not finish here; darDeBaja finishes once the server reply has
                // been handled.
                darDeBaja()
            }
            "MisMascotasActivity" -> {
                val intent = Intent(this, MisMascotasActivity::class.java)
                intent.putExtras(this.intent)
                startActivity(intent)
                finish()
            }
            "WebViewCitasActivity" -> {
                var intent = Intent(this, WebViewCitasActivity::class.java)
                intent.putExtras(this.intent)
                startActivity(intent)
                finish()
            }
            "OpcionesActivity" -> {
                startActivity(Intent(this, OpcionesActivity::class.java))
                finish()
            }
            "DatosPersonalesActivity" -> {
                startActivity(Intent(this, DatosPersonalesActivity::class.java))
                finish()
            }
            "IncidenciasMunicipioActivity" -> {
                startActivity(Intent(this, IncidenciasMunicipioActivity::class.java))
                finish()
            }
            "MisBonosActivity" -> {
                startActivity(Intent(this, MisBonosActivity::class.java))
                finish()
            }
            "ContenidosActivity" -> {
                var intent = Intent(this, ContenidosActivity::class.java)
                intent.putExtras(this.intent)
                startActivity(intent)
                finish()
            }
            "MisFormasPagoActivity" -> {
                startActivity(Intent(this, MisFormasPagoActivity::class.java))
                finish()
            }
            "ComerciosBeneficiosActivity" -> {
                startActivity(Intent(this, ComerciosBeneficiosActivity::class.java))
                finish()
            }
            "MiTarjetaActivity" -> {
                startActivity(Intent(this, MiTarjetaActivity::class.java))
                finish()
            }
            else -> {
                finish()
            }
        }
    }


    /**
     * Asks the server to disable biometric authentication. Only a reply with error "0" clears
     * registradoFacephi on the shared citizen object. Every outcome shows a toast and finishes the
     * screen.
     */
    fun darDeBaja(){
        Thread {
            var respuesta = WSRest.disableBiometricAuth(this)

            this.runOnUiThread(java.lang.Runnable {

                if(respuesta != null) {
                    if(respuesta.error == "0") {
                        Toast.makeText(this, respuesta.error_mensaje, Toast.LENGTH_SHORT).show()
                        SplashActivity.ciudadano.registradoFacephi = false
                        finish()
                    } else {
                        Toast.makeText(this, respuesta.error_mensaje, Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }else{
                    Toast.makeText(this, R.string.error_generico, Toast.LENGTH_SHORT).show()
                    finish()
                }
            })
        }.start()
    }

    /**
     * The dialog is not cancelable, so it stays until the user presses Aceptar.
     */
    fun mostrarDialogError(mensaje: String){
        val builder = AlertDialog.Builder(this)
        builder.setMessage(mensaje)
            .setCancelable(false)
            .setPositiveButton("Aceptar",
                DialogInterface.OnClickListener { dialog, id -> dialog.dismiss()
                })

        val alert = builder.create()
        alert.setTitle("Error")
        alert.show()
    }
}
