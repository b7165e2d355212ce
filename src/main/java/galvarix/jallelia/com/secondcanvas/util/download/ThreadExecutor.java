/*
 * Holds one process-wide bounded thread pool, built lazily by getInstance() and read through
 * getThreadService(). Callers must call getInstance() first, because getThreadService() returns
 * null before that call and after shutdown(); a later getInstance() then builds a new pool.
 */
package galvarix.jallelia.com.secondcanvas.util.download;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import galvarix.jallelia.com.secondcanvas.util.Helper;

/***
 * Consume un SINGLETON que maneja el ExecutorService
 */
public class ThreadExecutor {

    private static volatile ExecutorService threadService;

    private ThreadExecutor() {
    }

    private static ThreadExecutor instance = new ThreadExecutor();

    public static synchronized ThreadExecutor getInstance() {
        if ( threadService == null ) {
            // With 4 cores: 4 core threads, at most 8 threads and a queue of 8; threads beyond the
            // core count start only once the queue is full, and they end after 60 s idle.
            int corePoolSize = Helper.getNumberOfCores();
            int maximumPoolSize = corePoolSize * 2;
            long keepAliveTime = 60;
            TimeUnit unit = TimeUnit.SECONDS;

            // Instead of throwing when all threads and the queue are full, the submitting thread
            // blocks until a slot frees; a task rejected after shutdown is dropped without notice.
            RejectedExecutionHandler handler = new RejectedExecutionHandler() {
                @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                    try {
                        if (!executor.isShutdown()) {
                            // Block until there is room in the queue, then submit the task
                            executor.getQueue().put(r);
                        }
                    } catch (InterruptedException e) {
                        throw new RuntimeException("Interrupted while submitting task", e);
                    }
                }
            };
            BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue(maximumPoolSize);

            threadService = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
        }

        return instance;
    }

    public static synchronized void shutdown() {
        if (threadService != null) {
            threadService.shutdown();
            threadService = null;
        }
    }

    public static ExecutorService getThreadService() {
        return threadService;
    }
}
