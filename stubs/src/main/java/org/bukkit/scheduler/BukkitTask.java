// Stand-in for the Bukkit API (see Bukkit.java).
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();

    boolean isCancelled();

    void cancel();
}
