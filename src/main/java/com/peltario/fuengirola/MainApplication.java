package com.peltario.fuengirola;

import android.app.Application;
import android.content.Intent;

import com.peltario.fuengirola.services.ConnectionService;

/**
 * The app's Application class (SplashActivity casts getApplication() to it). It starts the
 * connection watch with the app.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        startService(new Intent(this, ConnectionService.class));
    }
}
