/*
 * Process-wide single-thread executor; a long task delays every task queued after it.
 */
package com.landalia.pluginmain.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread shared by database and network work, so tasks run in submission order.
 */
public class BackgroundExecutorHolder {
    /**
     * Created when the class is first loaded and shared by every caller of getExecutor.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
