package com.renririo.freemous.pi.android.core;

import android.app.Application;
import android.content.Context;

import com.firebase.client.Firebase;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.renririo.freemous.R;
import com.renririo.freemous.cache.FeaturedTracker;
import com.renririo.freemous.cache.FrameIndex;
import com.renririo.freemous.cache.FrameManager;
import com.renririo.freemous.storage.LogcatLogger;
import com.renririo.freemous.sync.ServerTimeCheckerImpl;

/**
 * Process-wide application object. onCreate runs before any activity, so every screen sees the
 * setup done in initApp.
 */
public class FreemousApplication extends Application {

  /**
   * Static so code without a Context can reach it through getAppContext. It is null until initApp
   * runs.
   */
  private static Context appContext;
  private Tracker tracker;

  public static Context getAppContext() {
    return appContext;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    initApp();
  }

  private void initFirebase() {
    Firebase.setAndroidContext(this);
  }

  /**
   * Synchronized so concurrent first calls create only one tracker. Later calls return the cached
   * instance.
   */
  public synchronized Tracker getTracker() {
    if (tracker == null) {
      GoogleAnalytics analytics = GoogleAnalytics.getInstance((Context) this);
      tracker = analytics.a(R.xml.global_tracker);
    }
    return tracker;
  }

  /**
   * appContext is set first so getAppContext is non-null for everything started after it. Firebase
   * gets its Android context before the singletons below start.
   */
  public void initApp() {
    appContext = getApplicationContext();
    LogcatLogger.getInstance().log("*******************************************************");
    LogcatLogger.getInstance().log("*******************************************************");
    LogcatLogger.getInstance().log("Application initialization started.");
    LogcatLogger.getInstance().log("Initializing Firebase...");
    initFirebase();
    startServerTimeCheck();
    updateFeaturedFrames();
    LogcatLogger.getInstance().log("Initializing Crashlytics...");
    LogcatLogger.getInstance().log("Initializing FramesetPersistor...");
    // Called only so the singleton is created at startup. The returned instance is not kept.
    FrameIndex.getInstance();
    LogcatLogger.getInstance().log("Initializing FrameManager...");
    FrameManager.init();
    LogcatLogger.getInstance().log("Application initialization finished.");
    LogcatLogger.getInstance().log("*******************************************************");
    LogcatLogger.getInstance().log("*******************************************************");
  }

  public void startServerTimeCheck() {
    LogcatLogger.getInstance().log("Starting server time check interval...");
    final ServerTimeCheckerImpl manager = ServerTimeCheckerImpl.getInstance();
    manager.start();
  }

  public void updateFeaturedFrames() {
    LogcatLogger.getInstance().log("Updating featurfed frames...");
    final FeaturedTracker manager = FeaturedTracker.getInstance();
    manager.refresh();
  }
}
