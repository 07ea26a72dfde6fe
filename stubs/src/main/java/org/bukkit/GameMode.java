// Stand-in for the Bukkit API (see Bukkit.java).
package org.bukkit;

public enum GameMode {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
