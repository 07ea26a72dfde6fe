// Stand-in for the Bukkit API (see Bukkit.java).
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
