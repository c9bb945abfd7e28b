/*
 * Initializes the DBFlow database library once in Application.onCreate, before any activity
 * starts.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.app.Application;

import com.raizlabs.android.dbflow.config.FlowManager;

public class MyApp extends Application {
    //自定义Application
    @Override
    public void onCreate() {
        super.onCreate();
        FlowManager.init(this); //DBFlow
    }
}
