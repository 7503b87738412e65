/*
 * Wraps the face-verification SDK's license start and session close in companion calls, reached
 * from Java through Facephi.Companion.
 */
package com.peltario.fuengirola.funciones

import android.app.Application
import com.facephi.sdk.LicenseService
import com.peltario.fuengirola.BuildConfig
import com.peltario.fuengirola.VariablesGlobales

/**
 * Starts and ends the face-verification SDK's session. MODO 0 uses the pre-production key.
 */
class Facephi {
    companion object {
        fun licen(application: Application) {
            // MODO is read on each call, so the key follows MODO's current value.
            val key = if (VariablesGlobales.DatosGenerales.MODO == 0) BuildConfig.facephiKeyPre else BuildConfig.facephiKeyPro
            LicenseService.start(application, key)
        }

        fun cerrarSesion() {
            LicenseService.closeSession()
        }
    }
}
