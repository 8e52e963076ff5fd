/*
 * Two reflective steps on the runtime's private java.lang.Daemons class. stopWatchdog halts the
 * finalizer watchdog thread, and disableTimeout sets its limit to Long.MAX_VALUE. Both throw the
 * reflection exception unchanged when a class, field or method is absent.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Work-around for "finalize() timed out" crashes on API 27 and below: stops the runtime's
 * finalizer watchdog thread and lifts its timeout through reflection. Either step may throw when
 * the runtime differs; callers catch that.
 */
public class DaemonFix {

    public static void stopWatchdog() throws Exception {
        Class<?> watchdog = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
        Field instance = watchdog.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // stop is declared on the watchdog's superclass, not on the watchdog class itself, so
        // getSuperclass is needed.
        Method stop = watchdog.getSuperclass().getDeclaredMethod("stop");
        stop.setAccessible(true);
        stop.invoke(instance.get(null));
    }

    public static void disableTimeout() throws Exception {
        Field timeout = Class.forName("java.lang.Daemons").getDeclaredField("MAX_FINALIZE_NANOS");
        timeout.setAccessible(true);
        timeout.set(null, Long.MAX_VALUE);
    }
}
