/*
 * Holds one process-wide Logger in a static field; setLogger replaces it for every later getLogger
 * caller.
 */
package com.velleno.vstream.util.photoview.log;

public final class LogManager {

    private static Logger logger = new LoggerDefault();

    public static void setLogger(Logger loggerIn) {
        logger = loggerIn;
    }

    public static Logger getLogger() {
        return logger;
    }

}
