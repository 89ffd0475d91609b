/*
 * Keeps the running Application in a static field so getInstance can return it; it returns null
 * before onCreate has run.
 */
package com.fendano.mymovie.wmt.util;

import android.app.Application;

public class AppController extends Application {

    private static AppController mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }
}
