// Stand-in for the Bukkit API (see Bukkit.java): asynchronous tasks run on a pool of daemon threads.
package org.bukkit.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final AtomicInteger ids = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Scheduler Async Worker");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Bukkit refuses tasks from a disabled plugin; this stub submits any task at once on a daemon
     * thread.
     */
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        int id = ids.incrementAndGet();
        Future<?> future = pool.submit(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                plugin.getLogger().warning("Task #" + id + " generated an exception: " + t);
                t.printStackTrace();
            }
        });
        return new BukkitTask() {
            public int getTaskId() {
                return id;
            }

            public boolean isCancelled() {
                return future.isCancelled();
            }

            public void cancel() {
                future.cancel(false);
            }
        };
    }
}
