package jy.sdk.common.utils.misc;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background threads for network work. A cached pool, so a task may wait on another one it
 * submitted.
 */
public class ThreadManager {

    private static final ThreadManager instance = new ThreadManager();

    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static ThreadManager getInstance() {
        return instance;
    }

    public void execute(Runnable r) {
        pool.execute(r);
    }
}
