// Stand-in for the Bukkit API (see Bukkit.java): implemented by standin.StandInPlayer.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;

public interface Player extends HumanEntity, OfflinePlayer {
    String getDisplayName();

    GameMode getGameMode();

    void setGameMode(GameMode mode);

    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    void hidePlayer(Plugin plugin, Player player);

    void showPlayer(Plugin plugin, Player player);

    boolean canSee(Player player);

    void sendPluginMessage(Plugin source, String channel, byte[] message);
}
