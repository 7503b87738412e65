/*
 * Switches a context's resources to a chosen language and reads back the language they use.
 */
package com.peltario.fuengirola.funciones;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the app language to a context's resources. "-1" means the system language is followed.
 */
public class LocaleHelper {

    public static void setLocale(Context context, String idioma) {
        Locale locale;
        // idioma must not be null, since equals is called on it; "-1" takes the first system
        // locale.
        if (idioma.equals("-1")) {
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            locale = new Locale(idioma);
        }
        // This also changes the JVM-wide default locale, which affects any formatting done without
        // an explicit locale.
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        // A copy is changed, not the configuration the resources return, and the copy is then
        // applied through updateConfiguration.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static String getLanguage(Context context) {
        // Returns only the language code of the first configured locale, such as "es", with no
        // country.
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
