/*
 * Logging target with separate methods for info, warning and error messages.
 */
package com.renririo.freemous.core.util;

public interface LogSink {
    void info(String msg);
    void warn(String msg);
    void error(String msg);
}
