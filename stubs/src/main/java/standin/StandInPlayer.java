// Stand-in host (the Minecraft server is not served here): an online player. Every message it
// receives is printed as "[<name>] <text>" and kept in messages; plugin messages go to the proxy.
package standin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uniqueId;
    private final StandInInventory inventory = new StandInInventory(41, "Player");
    private final Set<UUID> hidden = ConcurrentHashMap.newKeySet();
    public final List<String> messages = new CopyOnWriteArrayList<>();
    public final List<String> pluginMessages = new CopyOnWriteArrayList<>();
    private volatile Location location;
    private volatile GameMode gameMode = GameMode.SURVIVAL;
    private volatile Inventory openInventory;

    public StandInPlayer(StandInServer server, String name, UUID uniqueId, Location spawn) {
        this.server = server;
        this.name = name;
        this.uniqueId = uniqueId;
        this.location = spawn;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server.print("[" + name + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Asks only the server's predicate; Bukkit also honours operator status and plugin.yml
        // permission defaults.
        return server.hasPermission(uniqueId, permission);
    }

    @Override
    public boolean isPermissionSet(String permission) {
        // Equals hasPermission; in Bukkit it tells whether the node is set at all, even to false.
        return hasPermission(permission);
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(uniqueId) == this;
    }

    @Override
    public Player getPlayer() {
        return isOnline() ? this : null;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        this.gameMode = mode;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Location location) {
        // Always succeeds; Bukkit first fires a cancellable PlayerTeleportEvent and returns false
        // when it is cancelled.
        this.location = location.clone();
        return true;
    }

    @Override
    public void hidePlayer(Plugin plugin, Player player) {
        // The plugin is ignored, so one showPlayer undoes any hide; Bukkit keeps a player hidden
        // until each hiding plugin shows them.
        hidden.add(player.getUniqueId());
    }

    @Override
    public void showPlayer(Plugin plugin, Player player) {
        hidden.remove(player.getUniqueId());
    }

    @Override
    public boolean canSee(Player player) {
        return !hidden.contains(player.getUniqueId());
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public void openInventory(Inventory inventory) {
        this.openInventory = inventory;
    }

    @Override
    public Inventory getOpenInventory() {
        return openInventory;
    }

    /** Like Bukkit, a channel the plugin did not register for outgoing messages is refused. */
    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!server.getMessenger().isOutgoingChannelRegistered(source, channel)) {
            throw new IllegalArgumentException("Plugin not registered to send on channel " + channel);
        }
        List<String> strings = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(message))) {
            while (in.available() > 0) {
                strings.add(in.readUTF());
            }
        } catch (IOException e) {
            strings.add("<" + message.length + " bytes>");
        }
        String line = channel + ": " + String.join(" ", strings);
        pluginMessages.add(line);
        server.print("[proxy] " + name + " " + line);
    }

    @Override
    public String toString() {
        return "StandInPlayer{" + name + "}";
    }
}
