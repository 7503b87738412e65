package com.peltario.fuengirola.utils;

import android.app.Activity;

public class GeneralUtils {

    /**
     * Closes the activity and every activity below it in the task, which ends the app.
     */
    public static void exitAppFinal(Activity activity) {
        activity.finishAffinity();
    }
}
