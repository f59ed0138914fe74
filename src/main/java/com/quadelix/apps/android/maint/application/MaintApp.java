/*
 * Application subclass that sets up process-wide services. When the base context attaches, it
 * installs multidex. Then onCreate initializes Firebase, turns on Crashlytics collection, starts
 * Stetho only for debuggable builds, and installs a Picasso singleton. The static picassoSet flag
 * guards Picasso.setSingletonInstance, which Picasso accepts only once per process.
 */
package com.quadelix.apps.android.maint.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import app.util.Logger;

import com.google.firebase.FirebaseApp;

import com.facebook.stetho.Stetho;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import androidx.multidex.MultiDex;

public class MaintApp extends Application {

    /**
     * Static, so it outlives any single Application instance in the process, and it is set only
     * after the singleton has been installed.
     */
    private static boolean picassoSet;

    protected void setupPicasso() {
        // Set once per process: a process can create its Application more than once (tests do).
        if (picassoSet) return;
        Picasso picasso = new Picasso.Builder(this).build();
        picasso.setIndicatorsEnabled(false);
        picasso.setLoggingEnabled(true);
        Picasso.setSingletonInstance(picasso);
        picassoSet = true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super so the base context is already attached when MultiDex.install receives this.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        Logger.infoWithTag("APPLICATION", "Starting: debug -> false");

        // FLAG_DEBUGGABLE is set only for debuggable builds, so other builds never start the
        // Stetho inspector or dumpapp.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Stetho.Initializer initializer = Stetho.newInitializerBuilder(this)
              .enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this))
              .enableDumpapp(Stetho.defaultDumperPluginsProvider(this))
              .build();
            Stetho.initialize(initializer);
        }

        setupPicasso();
    }

}
