/*
 * Keeps one shared single-thread scheduled executor, created by getInstance() when absent;
 * shutdown() stops it and clears the field, so the next getInstance() creates another.
 */
package galvarix.jallelia.com.secondcanvas.util.download;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ThreadScheduledExecutor {

    public static ScheduledExecutorService threadService;

    private ThreadScheduledExecutor() {
    }

    private static ThreadScheduledExecutor instance = new ThreadScheduledExecutor();

    public static ThreadScheduledExecutor getInstance() {
        if ( threadService == null ) {
            threadService = Executors.newScheduledThreadPool(1);
        }

        return instance;
    }

    /**
     * Pending one-shot delayed tasks still run after shutdown, while periodic ones stop.
     */
    public static void shutdown() {
        if (threadService != null) {
            threadService.shutdown();
            threadService = null;
        }
    }
}
