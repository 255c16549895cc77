/*
 * Handles an uncaught exception on a thread by logging it with its stack trace, then dumping the
 * message state of the app's main UI handler and normal-priority handler to the debug log, so
 * queued work is visible after a crash.
 */
package it.obderix.sealux;

import android.util.LogPrinter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArcaMainExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final String LINE_SEPARATOR = "\n";
    /**
     * Logs under ArcaApp's simple class name rather than this class's.
     */
    private static Logger Log = LoggerFactory.getLogger(ArcaApp.class.getSimpleName());

    private static void ERROR(String msg) {
        Log.error(msg);
    }

    private static void ERROR(String msg, Throwable throwable) {
        Log.error(msg, throwable);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        ERROR("ArcaApp is crashed:", exception);
        ArcaApp.get().getMainUIHandler().dump(new LogPrinter(android.util.Log.DEBUG, "Main messages on panel"), "messages");
        ArcaApp.get().getNormalPriorityHandler().dump(new LogPrinter(android.util.Log.DEBUG, "Normal messages on panel"), "messages");
    }

}
