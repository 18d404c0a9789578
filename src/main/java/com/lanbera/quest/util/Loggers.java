/*
 * Obtains commons-logging loggers by class or by name, falling back to a NoOpLog when LogFactory
 * throws anything, so callers get a usable Log.
 */
package com.lanbera.quest.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.impl.NoOpLog;

public class Loggers {

    public Loggers() {
    }

    public static Log getLogger(Class c)  {

        try {
            return LogFactory.getLog(c);
        } catch (Throwable t) {

            System.out.print("Failed to get logger for: " + c);
            t.printStackTrace();

            // The returned logger discards every message, so a logging setup failure does not
            // reach the caller as an exception.
            return new NoOpLog();
        }

    }

    public static Log getLogger(String s)  {

        try {
            return LogFactory.getLog(s);
        } catch (Throwable t) {

            System.out.print("Failed to get logger for: " + s);
            t.printStackTrace();

            return new NoOpLog();
        }

    }
}
