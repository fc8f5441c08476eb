/*
 * Routes a failure to the current thread's uncaught-exception handling.
 */
package unnamed;

public abstract class ExceptionReporter {
    /**
     * Hands the failure to the current thread's uncaught-exception handler.
     */
    public static void report(ContextElement context, Throwable throwable) {
        Thread thread = Thread.currentThread();
        // With no handler set on the thread, getUncaughtExceptionHandler returns the thread's
        // group, which then handles the failure.
        thread.getUncaughtExceptionHandler().uncaughtException(thread, throwable);
    }
}
