package com.peltario.fuengirola;

import android.app.Application;

/**
 * The app's Application class (SplashActivity casts getApplication() to it).
 */
public class MainApplication extends Application {
}
