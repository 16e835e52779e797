package BI;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The request queue of a group: runs the requests handed to invokeLater one after the other on
 * a background thread. The thread ends when the queue has been idle for a while and is started
 * again by the next request.
 */
public class CS
{
    private static final long IDLE_SECONDS = 10;

    private final ThreadPoolExecutor m_executor;

    CS(final String name)
    {
        // One core and one maximum thread run the requests strictly in order; the unbounded queue
        // never rejects a request.
        m_executor = new ThreadPoolExecutor(1, 1, IDLE_SECONDS, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, name);
                    // the queue never keeps the program alive
                    t.setDaemon(true);
                    return t;
                }
            });
        // Lets the single thread end after IDLE_SECONDS idle; the next execute starts a new one.
        m_executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Queues the request; it runs after the requests queued before it.
     */
    public void invokeLater(Runnable request)
    {
        // A request that throws ends the worker thread; a new thread runs the requests queued
        // after it.
        m_executor.execute(request);
    }
}
