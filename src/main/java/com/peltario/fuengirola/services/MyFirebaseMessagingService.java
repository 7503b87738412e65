/*
 * Handles incoming push messages and does nothing unless DatosGenerales.permisoNotificaciones is
 * set. When a citizen token is stored, the data map's "type" picks the action. It either opens
 * AlertWindowActivity with the message fields, or, for "notificacionGenerica" with a notification
 * part, stores the title and body and broadcasts them through BaseActivity. When there is no
 * token, and while SplashActivity.ciudadano or tarjeta is null, the fields are only saved through
 * setBUNDLE_NOTIFICACION. Messages without "type", or with an unmatched value, are ignored.
 */
package com.peltario.fuengirola.services;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.activities.AlertWindowActivity;
import com.peltario.fuengirola.activities.BaseActivity;
import com.peltario.fuengirola.activities.SplashActivity;
import com.peltario.fuengirola.funciones.Funciones;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (VariablesGlobales.DatosGenerales.permisoNotificaciones) {
            if (!Funciones.stringNullOrEmpty(VariablesGlobales.DatosGenerales.getTokenCiudadano())) {
                Map<String, String> mensajeMap = remoteMessage.getData();
                // This is null when the message carries only a data payload. Only the generic
                // branch reads it, and that branch checks for null first.
                RemoteMessage.Notification mensaje = remoteMessage.getNotification();

                Log.i("mensajePUSH", "mensaje: " + mensajeMap.toString());

                if (mensajeMap.containsKey("type")) {
                    if (mensajeMap.get("type").equals("notificacion")) {
                        Intent intent = new Intent(this, AlertWindowActivity.class);
                        // Missing keys become empty strings, so the activity never receives a null
                        // for these extras.
                        intent.putExtra("id", mensajeMap.containsKey("id") ? mensajeMap.get("id") : "");
                        intent.putExtra("type", mensajeMap.containsKey("type") ? mensajeMap.get("type") : "");
                        intent.putExtra("texto", mensajeMap.containsKey("texto") ? mensajeMap.get("texto") : "");
                        intent.putExtra("titulo", mensajeMap.containsKey("titulo") ? mensajeMap.get("titulo") : "");
                        intent.putExtra("log", true);
                        // Starting an activity from a service context requires
                        // FLAG_ACTIVITY_NEW_TASK, since there is no task to join.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else if (mensajeMap.get("type").equals("notificacionKapsch")) {
                        Intent intent = new Intent(this, AlertWindowActivity.class);
                        intent.putExtra("enlace", mensajeMap.containsKey("enlace") ? mensajeMap.get("enlace") : "");
                        intent.putExtra("type", mensajeMap.containsKey("type") ? mensajeMap.get("type") : "");
                        intent.putExtra("log", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else if (mensajeMap.get("type").equals("notificacionGenerica") && mensaje != null) {
                        String title = mensaje.getTitle();
                        String text = mensaje.getBody();
                        // The title and body are stored in DatosGenerales and also broadcast
                        // straight away.
                        Bundle bundle = new Bundle();
                        bundle.putString("title", title);
                        bundle.putString("body", text);
                        VariablesGlobales.DatosGenerales.setBUNDLE_NOTIFICACION(bundle);
                        BaseActivity.doSendBroadcast(getBaseContext(), title, text);
                    }
                }
            } else {
                // Saving happens only while the splash activity's citizen or card data is missing.
                // Otherwise, a message arriving without a token is dropped.
                if (SplashActivity.ciudadano == null || SplashActivity.tarjeta == null) {
                    Map<String, String> mensajeMap = remoteMessage.getData();
                    Log.wtf("prueba", "mensaje: " + mensajeMap.toString());

                    if (mensajeMap.containsKey("type")) {
                        if (mensajeMap.get("type").equals("notificacion")) {
                            Bundle bundle = new Bundle();

                            // Unlike the token branch, absent keys are stored as null rather than
                            // as empty strings.
                            bundle.putString("id", mensajeMap.get("id"));
                            bundle.putString("type", mensajeMap.get("type"));
                            bundle.putString("texto", mensajeMap.get("texto"));
                            bundle.putString("titulo", mensajeMap.get("titulo"));
                            VariablesGlobales.DatosGenerales.setBUNDLE_NOTIFICACION(bundle);

                        } else if (mensajeMap.get("type").equals("notificacionKapsch")) {
                            Bundle bundle = new Bundle();

                            bundle.putString("enlace", mensajeMap.get("enlace"));
                            bundle.putString("type", mensajeMap.get("type"));
                            VariablesGlobales.DatosGenerales.setBUNDLE_NOTIFICACION(bundle);
                        }
                    }
                }
            }
        }
    }
}
