package com.renririo.freemous.storage;

import android.util.Log;

import com.renririo.freemous.core.util.LogSink;

public class LogcatLogger implements LogSink {

    /**
     * <h1>LogcatLogger</h1>
     * <p>
     * This class is designed so that logging can be done easily by using single static function
     * calls, without having to have an instance of Log in back of every class that is to log.
     */

    private static LogSink instance;
    private static String tagPrefix = "FREEMOUS_";

    private LogcatLogger() { }

    /**
     * The instance is created on the first call.
     */
    public static LogSink getInstance() {
        if (instance == null) instance = new LogcatLogger();
        return instance;
    }

    @Override
    public void warn(String message) {
        // Tags are the prefix plus one letter, such as FREEMOUS_e. warn logs at error priority and
        // error logs at debug priority, so filter logcat by tag.
        Log.e(tagPrefix + "e", message);
    }

    @Override
    public void error(String message) {
        Log.d(tagPrefix + "d", message);
    }

    @Override
    public void info(String message) {
        Log.i(tagPrefix + "i", message);
    }
}
