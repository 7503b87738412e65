/*
 * Runs an identity check in which the user picks a country and a document type, the server opens
 * an operation, an SMS step may follow, and then a document capture and a selfie capture are each
 * sent to the server. Each server call runs on a plain Thread and hands its result back through
 * runOnUiThread. The launchers chain the steps: otpLauncher leads to launchSelphID,
 * selphIDLauncher to validarDocumento, validarDocumento to launchSelphi, and resultLauncher to
 * livenessAuthenticate. State shared across steps lives in file-level vars, and operationId must
 * be set by iniciarOperacion before any later call uses it.
 */
package com.peltario.fuengirola.activities

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.facephi.sdk.DocumentCaptureActivity
import com.facephi.sdk.SelfieCaptureActivity
import com.peltario.fuengirola.R
import com.peltario.fuengirola.funciones.Funciones
import com.peltario.fuengirola.views.Toolbar
import com.peltario.fuengirola.webservices.WSRest
import com.peltario.fuengirola.webservices.modelos.Pais
import com.peltario.fuengirola.webservices.respuestas.RespuestaGenericaApi
import com.peltario.fuengirola.webservices.respuestas.RespuestaIniciarOperacion
import com.peltario.fuengirola.webservices.respuestas.RespuestaPaisesApi
import com.peltario.fuengirola.webservices.respuestas.RespuestaValidarDocumento

/**
 * These are file-level, not per instance; onCreate resets backPermitido and, on a fresh start, the
 * picked values.
 */
private var actPaisValue: String = ""
/**
 * Holds "ID_CARD", "PASSPORT", "FOREIGN_CARD" or empty. It is sent as EXTRA_DOCUMENT_TYPE and to
 * validarDocumento.
 */
private var actTipoDocumentoValue: String = ""
/**
 * Set only when iniciarOperacion succeeds, then read by the OTP intent, validarDocumento,
 * livenessAuthenticate and cancelarOperacion.
 */
private var operationId: String = ""
/**
 * Read by onBackPressed. Each step that shows the overlay sets it false, and each path that hides
 * the overlay sets it back to true.
 */
private var backPermitido: Boolean = true
private var tokenFaceImage: String = ""

/**
 * Covers ProgressDialog and onBackPressed, which are deprecated in the Android SDK.
 */
@Suppress("DEPRECATION")
class FacephiActivity : AppCompatActivity() {

    private var toolbar: Toolbar? = null
    private var actPais: AutoCompleteTextView? = null
    private var btnContinuar: Button? = null
    /**
     * Loading overlay. It stays visible from iniciarOperacion through the capture screens until a
     * step ends or fails.
     */
    private var cargando: ConstraintLayout? = null

    // Result Launcher
    var resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // The three strings come from the SelfieCaptureActivity result, and orEmpty turns
                // any missing extra into "".
                val datos = result.data!!
                livenessAuthenticate(datos.getStringExtra(SelfieCaptureActivity.EXTRA_BEST_IMAGE).orEmpty(),
                                     datos.getStringExtra(SelfieCaptureActivity.EXTRA_TEMPLATE).orEmpty(),
                                     datos.getStringExtra(SelfieCaptureActivity.EXTRA_TOKEN_FACE_IMAGE).orEmpty())
            } else if (result.resultCode != Activity.RESULT_OK && result.resultCode == Activity.RESULT_CANCELED) {
                // Only RESULT_CANCELED reaches this branch. Any other non-OK code shows no dialog,
                // cancels nothing and leaves the overlay up.
                mostrarDialogError("Se ha producido un error en la validación.")
                // cancelarOperacion also hides the overlay and allows back again, so this branch
                // needs no reset of its own.
                cancelarOperacion("Selphi")
            }
        }

    /**
     * Handles DocumentCaptureActivity results. On OK it forwards the OCR token, both images and
     * the matching score, which is 0f when the extra is absent. Any other code cancels with step
     * "SelphID".
     */
    var selphIDLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val datos = result.data!!
                validarDocumento(datos.getStringExtra(DocumentCaptureActivity.EXTRA_TOKEN_OCR).orEmpty(),
                                 datos.getStringExtra(DocumentCaptureActivity.EXTRA_FRONT_IMAGE).orEmpty(),
                                 datos.getStringExtra(DocumentCaptureActivity.EXTRA_BACK_IMAGE).orEmpty(),
                                 datos.getFloatExtra(DocumentCaptureActivity.EXTRA_MATCHING_SIDES_SCORE, 0f))
            } else {
                mostrarDialogError("Se ha producido un error en la validación.")
                cancelarOperacion("SelphID")
            }
        }

    /**
     * If the SMS step ends without OK, the UI is reset but cancelarOperacion is not called, so
     * operationId keeps its value.
     */
    var otpLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                launchSelphID()
            } else {
                cargando?.visibility = View.GONE
                backPermitido = true
            }
        }

    /**
     * Wires the two dropdowns and the Continuar button, and starts loading the countries.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_facephi)

        // Inicializamos la toolbar
        toolbar = Toolbar.getToolbar(this, "Verificación facial")



        // Inicializamos los componentes de la página
        actPais = findViewById<View>(R.id.et_pais) as AutoCompleteTextView
        val actTipoDocumento = findViewById<View>(R.id.et_tipo_documento) as AutoCompleteTextView
        btnContinuar = findViewById<View>(R.id.btn_continuar) as Button
        cargando = findViewById<View>(R.id.constraint_cargando) as ConstraintLayout

        // These values live at file level and so survive the activity being recreated. A new
        // instance therefore always starts with the overlay hidden and back allowed.
        cargando?.visibility = View.GONE
        backPermitido = true
        // Picks are cleared only on a fresh start. After recreation with saved state, the earlier
        // file-level picks remain in force.
        if (savedInstanceState == null) {
            actPaisValue = ""
            actTipoDocumentoValue = ""
        }

        // Campo selector tipo de documento
        val tiposDocumentoAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, resources.getStringArray(R.array.tipos_documento_array))

        actTipoDocumento.setAdapter(tiposDocumentoAdapter)
        actTipoDocumento.setCursorVisible(false)
        // The position maps to a code, so this order must match the order of
        // tipos_documento_array. A position above 2 leaves the value unchanged.
        actTipoDocumento.onItemClickListener = AdapterView.OnItemClickListener {
            _, _, i, _ ->
            when (i) {
                0 -> actTipoDocumentoValue = "ID_CARD"
                1 -> actTipoDocumentoValue = "PASSPORT"
                2 -> actTipoDocumentoValue = "FOREIGN_CARD"
            }
        }

        // Mostrar lista al pulsar tipo de documento
        actTipoDocumento.setOnClickListener {
            actTipoDocumento.showDropDown()
            actTipoDocumento.requestFocus()
        }

        // Cargamos el selector con los países recibidos de la API
        cargaPaises()

        // Botón continuar
        btnContinuar?.setOnClickListener {
            // Both picks are required. An empty country also happens when cargaPaises failed,
            // since nothing could then be selected.
            if (Funciones.stringNullOrEmpty(actPaisValue) || actTipoDocumentoValue == "") {
                Toast.makeText(this, resources.getString(R.string.rellena_todos_los_campos), Toast.LENGTH_SHORT).show()
            } else {
                iniciarOperacion()
            }
        }


    }

    /**
     * Fetches the countries off the main thread and fills actPais on the UI thread. If the
     * response is null or carries an error, the dropdown stays empty and no message is shown.
     */
    fun cargaPaises() {
        val cargarPaises = Thread {
            val respuesta: RespuestaPaisesApi? = WSRest.getPaises()

            runOnUiThread {
                if (respuesta != null) {
                    if (respuesta.error == null) {
                        val paisesList = espanaPrimero(respuesta.paises)
                        val paisesAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, paisesList)

                        actPais!!.setAdapter(paisesAdapter)
                        actPais!!.setCursorVisible(false)
                        // The click handler calls espanaPrimero again on the same list, so index i
                        // matches the adapter order. For example, [FR, ES, IT] is shown as [ES,
                        // FR, IT], and i=1 picks FR.
                        actPais!!.onItemClickListener = AdapterView.OnItemClickListener {
                            _, _, i, _ ->
                            actPaisValue = espanaPrimero(respuesta.paises)[i].codAlfanumerico2
                        }

                        // Mostrar lista al pulsar país
                        actPais!!.setOnClickListener {
                            actPais!!.showDropDown()
                            actPais!!.requestFocus()
                        }
                    }
                }
            }
        }

        cargarPaises.start()
    }

    /**
     * Two passes produce a stable reorder: every "ES" entry comes first in its original order,
     * followed by all other entries in their original order. An empty list gives the range 0..-1,
     * so the result is empty.
     */
    fun espanaPrimero(paises: ArrayList<Pais>): ArrayList<Pais> {
        val arrayPaises = ArrayList<Pais>()
        for (n in 0..paises.size - 1) {
            if (paises[n].codAlfanumerico2 == "ES") {
                arrayPaises.add(paises[n])
            }
        }
        for (n in 0..paises.size - 1) {
            if (paises[n].codAlfanumerico2 != "ES") {
                arrayPaises.add(paises[n])
            }
        }
        return arrayPaises
    }

    /**
     * Opens a server operation with step "Alta". On success it goes either to the SMS check or
     * straight to document capture.
     */
    fun iniciarOperacion() {
        cargando?.visibility = View.VISIBLE
        // Back is blocked while an operation runs. It is allowed again once livenessAuthenticate
        // or cancelarOperacion reports back, or when the operation does not start or the SMS step
        // is left.
        backPermitido = false

        val iniciarOperacion = Thread {
            val respuesta: RespuestaIniciarOperacion? = WSRest.iniciarOperacion(this, SplashActivity.ciudadano.idCiudadano, "Alta", "", "")

            runOnUiThread {
                // Success needs both a non-null response and error "0". operationId is stored
                // before the branch, so both paths carry it.
                if (respuesta != null && respuesta.error == "0") {
                    operationId = respuesta.operationId
                    // ComprobacionOtpActivity receives the citizen id, phone number, operationId
                    // and verification flag, and its result arrives in otpLauncher.
                    if (respuesta.requiereSMS) {
                        val intent = Intent(this, ComprobacionOtpActivity::class.java)
                        intent.putExtra("idEntidad", SplashActivity.ciudadano.idCiudadano)
                        intent.putExtra("numeroMovil", respuesta.numeroMovil)
                        intent.putExtra("operationId", operationId)
                        intent.putExtra("movilVerificado", respuesta.movilVerificado)
                        otpLauncher.launch(intent)
                    } else {
                        launchSelphID()
                    }
                } else {
                    cargando?.visibility = View.GONE
                    backPermitido = true
                    // A null response shows the generic error string. The operation is not
                    // cancelled here because none was opened.
                    mostrarDialogError(respuesta?.error_mensaje ?: getString(R.string.error_generico))
                }
            }
        }

        iniciarOperacion.start()
    }

    /**
     * Passes the picked country code and document type to the capture screen. The overlay and the
     * back block stay in place while it runs.
     */
    fun launchSelphID() {
        val intent = Intent(this, DocumentCaptureActivity::class.java)
        intent.putExtra(DocumentCaptureActivity.EXTRA_COUNTRY, actPaisValue)
        intent.putExtra(DocumentCaptureActivity.EXTRA_DOCUMENT_TYPE, actTipoDocumentoValue)
        selphIDLauncher.launch(intent)
    }

    fun launchSelphi() {
        resultLauncher.launch(Intent(this, SelfieCaptureActivity::class.java))
    }

    /**
     * Sends the captured document along with the picks and operationId. Error "0" moves on to the
     * selfie. Any other outcome shows an error and cancels with step "SelphID".
     */
    fun validarDocumento(tokenOcr: String, strFront: String, strBack: String, matchingSidesScore: Float) {
        cargando?.visibility = View.VISIBLE
        backPermitido = false

        val validarDocumento = Thread {
            val respuesta: RespuestaValidarDocumento? = WSRest.validarDocumento(this, SplashActivity.ciudadano.idCiudadano, tokenOcr, strFront,
                                                                                strBack, matchingSidesScore, operationId, actPaisValue,
                                                                                actTipoDocumentoValue, "")

            runOnUiThread {
                if (respuesta != null) {
                    if (respuesta.error == "0") {       // El documento se ha podido leer correctamente
                        launchSelphi()
                    } else {
                        mostrarDialogError(respuesta.error_mensaje)
                        cancelarOperacion("SelphID")
                    }
                } else {
                    mostrarDialogError(getString(R.string.error_generico))
                    cancelarOperacion("SelphID")
                }
            }
        }

        validarDocumento.start()
    }

    /**
     * Shows a ProgressDialog that cannot be dismissed while the selfie result is checked on the
     * server.
     */
    fun livenessAuthenticate(bestImage: String, template: String, tokenFaceImage: String) {

        val alertImagen = ProgressDialog(this)

        alertImagen.setTitle("Espere, por favor")
        alertImagen.setMessage("Estamos recopilando los resultados. Este proceso puede tardar unos minutos")
        alertImagen.setCancelable(false)
        alertImagen.show()

        val validateDoc = Thread {
            val respuesta: RespuestaGenericaApi? = WSRest.livenessAuthenticate(this, SplashActivity.ciudadano.idCiudadano, bestImage,
                                                                               template, tokenFaceImage, operationId, "")

            runOnUiThread {
                // These resets run before any branch, so even the "3303" retry path leaves back
                // enabled and the overlay hidden.
                cargando?.visibility = View.GONE
                backPermitido = true
                alertImagen.dismiss()
                if (respuesta != null) {
                    if (respuesta.error == "0") {       // La imagen se ha procesado correctamente. Ciudadano autenticado
                        // Sets the citizen's registradoFacephi flag and opens the completion
                        // screen. finish() keeps back from returning to this screen.
                        SplashActivity.ciudadano.registradoFacephi = true
                        val intent = Intent(this, FacephiCompletadoActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                    else if (respuesta.error == "3303") {
                        // Error "3303" is treated as retryable. The dialog can only close through
                        // Aceptar, which relaunches selfie capture with the same operationId and
                        // without cancelling.
                        val dialogBuilder = AlertDialog.Builder(this)
                        dialogBuilder.setMessage(respuesta.error_mensaje)
                            .setCancelable(false)
                            .setPositiveButton("Aceptar", DialogInterface.OnClickListener { dialog, id ->
                                launchSelphi()
                                dialog.dismiss()
                            })

                        val alert = dialogBuilder.create()

                        alert.setTitle("Error")
                        alert.show()
                    } else {
                        // Any other server error, or a null response, ends the operation with step
                        // "Fin".
                        mostrarDialogError(respuesta.error_mensaje)
                        cancelarOperacion("Fin")
                    }
                } else {
                    mostrarDialogError(getString(R.string.error_generico))
                    cancelarOperacion("Fin")
                }
            }
        }

        validateDoc.start()
    }

    /**
     * Tells the server at which step the flow stopped. The UI reset runs whatever the response is,
     * and the response is not otherwise acted on.
     */
    fun cancelarOperacion(paso: String) {

        val thread = Thread {
            val respuesta: RespuestaGenericaApi? = WSRest.cancelarOperacion(this, SplashActivity.ciudadano.idCiudadano,
                paso, operationId, "")

            runOnUiThread {
                cargando?.visibility = View.GONE
                backPermitido = true

                if (respuesta != null) {
                    if (respuesta!!.error == "0") {

                    }
                }
            }
        }

        thread.start()
    }

    /**
     * The dialog cannot be cancelled, so it stays until Aceptar is pressed. It does not change the
     * overlay or backPermitido.
     */
    fun mostrarDialogError(mensaje: String) {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setMessage(mensaje)
            .setCancelable(false)
            .setPositiveButton("Aceptar", DialogInterface.OnClickListener { dialog, id ->
                dialog.dismiss()
            })

        val alert = dialogBuilder.create()

        alert.setTitle("Error")
        alert.show()
    }

    /**
     * Back presses are dropped while backPermitido is false, so the user cannot leave during a
     * server call or a capture step.
     */
    override fun onBackPressed() {
        if (backPermitido) {
            super.onBackPressed()
        }
    }


}
