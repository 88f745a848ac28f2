/*
 * Stores the running Application in a static field during onCreate, so static helpers such as the
 * screen-width lookup can reach a Context.
 */
package com.zallador.jzwebview;

import android.app.Application;
import android.content.Context;
import android.view.WindowManager;

public class APPAplication extends Application {

    private static APPAplication vocApp;

    @Override
    public void onCreate() {

        super.onCreate();

        vocApp = this;

    }

    public static int getSrceenWidth() {

        APPAplication context = APPAplication.getApplication();

        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    public static APPAplication getApplication() {
        // This is null until onCreate has run, so getSrceenWidth must not be called earlier.
        return vocApp;
    }

}
