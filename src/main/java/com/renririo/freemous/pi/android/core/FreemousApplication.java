/*
 * Runs one-time startup work when the process's Application is created and holds a lazily built
 * analytics tracker that activities fetch by casting getApplication(). onCreate calls initApp,
 * which stores the application context in a static field. It then sets the Firebase context,
 * refreshes the server time checker and the featured-frame tracker, and touches the FrameIndex and
 * FrameManager singletons so they exist from startup. The static context and the tracker are the
 * only state shared with other classes.
 */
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

public class FreemousApplication extends Application {

  /**
   * Set in initApp, so it stays null until the Application's onCreate has run.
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
   * Synchronized so that two first calls racing each other still build only one tracker. Every
   * later call returns the cached instance.
   */
  public synchronized Tracker getTracker() {
    if (tracker == null) {
      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
      tracker = analytics.newTracker(R.xml.global_tracker);
    }
    return tracker;
  }

  public void initApp() {
    // Assigned before any other startup step, so code running later in this method can already
    // read getAppContext.
    appContext = getApplicationContext();
    LogcatLogger.getInstance().info("*******************************************************");
    LogcatLogger.getInstance().info("*******************************************************");
    LogcatLogger.getInstance().info("Application initialization started.");
    LogcatLogger.getInstance().info("Initializing Firebase...");
    // The Firebase context is set before the server-time and featured-frame refreshes that follow
    // it.
    initFirebase();
    startServerTimeCheck();
    updateFeaturedFrames();
    LogcatLogger.getInstance().info("Initializing Crashlytics...");
    LogcatLogger.getInstance().info("Initializing FramesetPersistor...");
    // These getInstance calls are made only to create the singletons now; their results are
    // discarded.
    FrameIndex.getInstance();
    LogcatLogger.getInstance().info("Initializing FrameManager...");
    FrameManager.getInstance();
    LogcatLogger.getInstance().info("Application initialization finished.");
    LogcatLogger.getInstance().info("*******************************************************");
    LogcatLogger.getInstance().info("*******************************************************");
  }

  public void startServerTimeCheck() {
    LogcatLogger.getInstance().info("Starting server time check interval...");
    ServerTimeCheckerImpl.getInstance().refresh();
  }

  public void updateFeaturedFrames() {
    LogcatLogger.getInstance().info("Updating featurfed frames...");
    FeaturedTracker.getInstance().refresh();
  }
}
