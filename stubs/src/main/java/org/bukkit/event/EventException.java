// Stand-in for the Bukkit API (see Bukkit.java).
package org.bukkit.event;

public class EventException extends Exception {
    public EventException(Throwable cause) {
        super(cause);
    }
}
