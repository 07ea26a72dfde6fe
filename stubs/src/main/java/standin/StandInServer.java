// Stand-in host (the Minecraft server is not served here): a plain server that loads a plugin from its
// plugin.yml, keeps online players, dispatches their commands, and does the BungeeCord proxy's part on
// join and quit (network-users document in MongoDB, online-players and currentServer in Redis).
package standin;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiPredicate;
import java.util.logging.Logger;
import org.bson.Document;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandMap;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import redis.clients.jedis.Jedis;

public class StandInServer implements Server {
    private final String name;
    private final File pluginsFolder;
    private final String mongoConnection;
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final StandInPluginManager pluginManager = new StandInPluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Messenger messenger = new Messenger();
    private final Logger logger = Logger.getLogger("Server");
    private final World world = new World("world");
    private final List<StandInPlayer> online = new CopyOnWriteArrayList<>();
    private final Map<UUID, String> knownNames = new ConcurrentHashMap<>();
    private BiPredicate<UUID, String> permissions = (uuid, node) -> false;
    private MongoClient mongo;
    public PrintStream out = System.out;

    public StandInServer(String name, File pluginsFolder, String mongoConnection) {
        this.name = name;
        this.pluginsFolder = pluginsFolder;
        this.mongoConnection = mongoConnection;
        Bukkit.setServer(this);
    }

    void print(String line) {
        out.println(line);
    }

    /** The permission plugin answers every hasPermission of a player. */
    public void setPermissions(BiPredicate<UUID, String> permissions) {
        this.permissions = permissions;
    }

    boolean hasPermission(UUID uuid, String node) {
        return permissions.test(uuid, node);
    }

    public StandInPluginManager getStandInPluginManager() {
        return pluginManager;
    }

    public CommandMap getCommandMap() {
        return commandMap;
    }

    /** Loads a plugin as the host does: plugin.yml from the loader, its main class, then onEnable. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("plugin.yml not found");
            }
            description = new PluginDescriptionFile(in);
        }
        // Dependencies must already be enabled, so callers load plugins in order; Bukkit orders
        // the loading itself and also honours softdepend and loadbefore.
        for (String dependency : description.getDepend()) {
            if (!pluginManager.isPluginEnabled(pluginManager.getPlugin(dependency))) {
                throw new IllegalStateException(description.getName() + " depends on " + dependency + ", which is not enabled");
            }
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.initialize(this, description, new File(pluginsFolder, description.getName()), loader);
        pluginManager.addPlugin(plugin);
        print("[server] Enabling " + description.getName() + " v" + description.getVersion());
        // Goes straight to onEnable without onLoad, which Bukkit calls during loading.
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    public void stop() {
        // Disables in the map's iteration order; Bukkit disables plugins in reverse of their load
        // order, so dependents go first.
        for (Plugin plugin : pluginManager.getPlugins()) {
            pluginManager.disablePlugin(plugin);
        }
        if (mongo != null) {
            mongo.close();
        }
    }

    /** The UUID a name has here: the one it joined with, else its offline-mode UUID. */
    public UUID uniqueIdOf(String playerName) {
        Player player = getPlayerExact(playerName);
        if (player != null) {
            return player.getUniqueId();
        }
        return knownNames.entrySet().stream().filter(e -> e.getValue().equalsIgnoreCase(playerName))
                .map(Map.Entry::getKey).findFirst()
                .orElse(UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8)));
    }

    /** The proxy registers an unknown player and marks them online, then the player joins this server. */
    public StandInPlayer join(String playerName, UUID uuid) {
        UUID id = uuid != null ? uuid : uniqueIdOf(playerName);
        if (mongo == null) {
            mongo = MongoClients.create(mongoConnection);
        }
        MongoCollection<Document> users = mongo.getDatabase("network").getCollection("network-users");
        if (users.find(Filters.eq("_id", id.toString())).first() == null) {
            List<String> letters = new ArrayList<>();
            playerName.codePoints().forEach(c -> letters.add(new String(Character.toChars(c))));
            users.insertOne(new Document("_id", id.toString()).append("uniqueId", id.toString())
                    .append("name", playerName).append("addressIp", "127.0.0.1").append("lastIp", "127.0.0.1")
                    .append("nameChar", letters).append("userSettings", new Document())
                    .append("isSolidColor", false).append("solidColor", "white"));
        }
        try (Jedis jedis = new Jedis("localhost", 6379)) {
            jedis.hset("online-players", playerName, id.toString());
            jedis.hset(id.toString(), "currentServer", name);
        }
        knownNames.put(id, playerName);
        // Only PlayerJoinEvent is fired; Bukkit fires the pre-login and login events first, any of
        // which can refuse the player.
        StandInPlayer player = new StandInPlayer(this, playerName, id, new Location(world, 0, 64, 0));
        // A second join with the same UUID adds a second player object; Bukkit kicks the existing
        // session first.
        online.add(player);
        PlayerJoinEvent event = new PlayerJoinEvent(player, "\u00A7e" + playerName + " joined the game");
        pluginManager.callEvent(event);
        print("[join message] " + event.getJoinMessage());
        return player;
    }

    public String quit(String playerName) {
        StandInPlayer player = (StandInPlayer) getPlayerExact(playerName);
        if (player == null) {
            print("[server] " + playerName + " is not online");
            return null;
        }
        PlayerQuitEvent event = new PlayerQuitEvent(player, "\u00A7e" + player.getName() + " left the game");
        pluginManager.callEvent(event);
        online.remove(player);
        try (Jedis jedis = new Jedis("localhost", 6379)) {
            jedis.hdel("online-players", player.getName());
        }
        print("[quit message] " + event.getQuitMessage());
        return event.getQuitMessage();
    }

    /** The player types a command line (without the slash); failures are reported like Bukkit. */
    public void command(Player player, String commandLine) {
        try {
            // Dispatches directly; Bukkit first fires PlayerCommandPreprocessEvent, which plugins
            // can cancel or rewrite.
            if (!commandMap.dispatch(player, commandLine)) {
                player.sendMessage("Unknown command. Type \"/help\" for help.");
            }
        } catch (Throwable t) {
            t.printStackTrace();
            player.sendMessage("\u00A7cAn internal error occurred while attempting to perform this command");
        }
    }

    public List<String> tab(Player player, String partialLine) {
        return commandMap.tabComplete(player, partialLine);
    }

    public void click(StandInPlayer player, int slot) {
        Inventory inventory = player.getOpenInventory();
        if (inventory == null) {
            print("[server] " + player.getName() + " has no inventory open");
            return;
        }
        // Only fires the event; whether it is cancelled or not, no item moves, unlike a real
        // click.
        pluginManager.callEvent(new InventoryClickEvent(player, inventory, slot));
    }

    public String describeInventory(Player player) {
        Inventory inventory = player.getOpenInventory();
        if (inventory == null) {
            return player.getName() + " has no inventory open";
        }
        StringBuilder text = new StringBuilder(inventory instanceof StandInInventory s ? s.getTitle() : "Inventory");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                text.append('\n').append(slot).append(": ").append(item.getType());
                if (item.hasItemMeta()) {
                    text.append(" '").append(item.getItemMeta().getDisplayName()).append("'");
                    if (item.getItemMeta().hasLore()) {
                        text.append(" ").append(item.getItemMeta().getLore());
                    }
                }
            }
        }
        return text.toString();
    }

    public String describe(Player player) {
        Location l = player.getLocation();
        List<String> cannotSee = online.stream().filter(p -> p != player && !p.canSee(player)).map(Player::getName).toList();
        return player.getName() + ": " + l.getWorld().getName() + " " + l.getX() + " " + l.getY() + " " + l.getZ()
                + " " + player.getGameMode() + ", cannot see: " + cannotSee;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Messenger getMessenger() {
        return messenger;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        // A new sender is made on each call, unlike Bukkit's single console sender, so two calls
        // give objects that are not ==.
        return new ConsoleCommandSender() {
            public void sendMessage(String message) {
                print("[console] " + message);
            }

            public String getName() {
                return "CONSOLE";
            }

            public boolean hasPermission(String permission) {
                return true;
            }

            public boolean isPermissionSet(String permission) {
                return true;
            }
        };
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(online);
    }

    /** Exact name ignoring case, else the online name that starts with it and is closest in length. */
    @Override
    public Player getPlayer(String playerName) {
        Player exact = getPlayerExact(playerName);
        if (exact != null) {
            return exact;
        }
        String prefix = playerName.toLowerCase();
        return online.stream().filter(p -> p.getName().toLowerCase().startsWith(prefix))
                .min((a, b) -> Integer.compare(a.getName().length(), b.getName().length())).orElse(null);
    }

    @Override
    public Player getPlayer(UUID id) {
        return online.stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayerExact(String playerName) {
        return online.stream().filter(p -> p.getName().equalsIgnoreCase(playerName)).findFirst().orElse(null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = getPlayer(id);
        if (player != null) {
            return player;
        }
        return new OfflinePlayer() {
            public String getName() {
                return knownNames.get(id);
            }

            public UUID getUniqueId() {
                return id;
            }

            public boolean isOnline() {
                return StandInServer.this.getPlayer(id) != null;
            }

            public Player getPlayer() {
                return StandInServer.this.getPlayer(id);
            }
        };
    }

    @Override
    public File getUpdateFolderFile() {
        return new File(pluginsFolder, "update");
    }

    @Override
    public World getWorld(String worldName) {
        // Matches case-sensitively and knows only the one world; Bukkit looks world names up
        // ignoring case.
        return world.getName().equals(worldName) ? world : null;
    }

    @Override
    public Inventory createInventory(Object holder, int size, String title) {
        // Ignores the holder and accepts any size; Bukkit keeps the holder for getHolder and
        // rejects sizes that are not a multiple of 9.
        return new StandInInventory(size, title);
    }
}
