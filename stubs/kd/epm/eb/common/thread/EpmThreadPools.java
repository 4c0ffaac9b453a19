package kd.epm.eb.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the host's thread pools: one shared pool whose threads don't keep the JVM alive.
 */
public class EpmThreadPools {
    private static final ExecutorService commExecuteThreadPool = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "epm-comm-execute");
        thread.setDaemon(true);
        return thread;
    });

    public static ExecutorService getCommExecuteThreadPool() {
        return commExecuteThreadPool;
    }
}
