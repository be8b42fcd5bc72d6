package com.axhive.logging;

import android.util.Log;

/**
 * Stand-in for the axhive logging library: get() gives a logger that writes to android.util.Log
 * under the simple name of the class that logs.
 */
public class LogFactory {
    private static final LogFactory LOGGER = new LogFactory();

    public static LogFactory get() {
        return LOGGER;
    }

    public void i(Class<?> source, String message) {
        Log.i(source.getSimpleName(), message);
    }

    public void w(Class<?> source, String message) {
        Log.w(source.getSimpleName(), message);
    }

    public void w(Class<?> source, String message, Throwable error) {
        Log.w(source.getSimpleName(), message, error);
    }

    public void e(Class<?> source, String message) {
        Log.e(source.getSimpleName(), message);
    }

    public void e(Class<?> source, String message, Throwable error) {
        Log.e(source.getSimpleName(), message, error);
    }
}
