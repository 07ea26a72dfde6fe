// Stand-in for the Bukkit API (see Bukkit.java).
package org.bukkit.event;

public abstract class Event {
    public String getEventName() {
        return getClass().getSimpleName();
    }
}
