package com.quadelix.apps.android.maint.application;

import android.app.Application;
import android.content.Context;

import app.util.Logger;

import c4.f_2;

import com.facebook.stetho.Stetho;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import o0.a_2;

public class MaintApp extends Application {

    protected void setupPicasso() {
        Picasso picasso = new Picasso.Builder(this).build();
        picasso.m(false);
        picasso.n(true);
        // Picasso accepts a singleton only once, so a second call to setupPicasso throws. It must
        // run before any Picasso.get() call, or the default instance is built first.
        Picasso.setSingletonInstance(picasso);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super so the base context is already attached when a_2.l receives this.
        a_2.l(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        f_2.q(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        Logger.infoWithTag("APPLICATION", "Starting: debug -> false");

        Stetho.Initializer initializer = Stetho.newInitializerBuilder(this)
          .enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this))
          .enableDumpapp(Stetho.defaultDumperPluginsProvider(this))
          .build();
        Stetho.initialize(initializer);

        setupPicasso();
    }

}
