// Stand-in for the LuckPerms plugin (its API jar is served, the plugin is not): registered as the plugin
// "LuckPerms" and as the LuckPermsProvider instance. Each user is a set of node keys; these answer the
// player's hasPermission, and "prefix.<weight>.<text>" nodes give the prefix (highest weight wins).
// Only the API members NetworkAPI calls are answered; any other throws UnsupportedOperationException.
package net.luckperms.api;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import net.luckperms.api.model.data.DataMutateResult;
import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeBuilder;
import net.luckperms.api.node.NodeBuilderRegistry;
import net.luckperms.api.node.ScopedNode;
import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import standin.StandInServer;

public class StandInLuckPerms extends JavaPlugin {
    private final Map<UUID, Set<String>> nodes = new ConcurrentHashMap<>();
    private final Map<UUID, User> users = new ConcurrentHashMap<>();
    /**
     * loadUser completes at once from memory and saveUser does nothing, because node sets live
     * only in these maps; LuckPerms loads users from its storage and saves them back to it.
     */
    private final LuckPerms api = proxy(LuckPerms.class, Map.of(
            "getUserManager", args -> proxy(UserManager.class, Map.of(
                    "getUser", a -> a[0] instanceof UUID id && (users.containsKey(id) || Bukkit.getPlayer(id) != null) ? user(id) : null,
                    "loadUser", a -> CompletableFuture.completedFuture(user((UUID) a[0])),
                    "saveUser", a -> CompletableFuture.completedFuture(null))),
            "getNodeBuilderRegistry", args -> proxy(NodeBuilderRegistry.class, Map.of(
                    "forKey", a -> proxy(NodeBuilder.class, Map.of("build", b -> node((String) a[0])))))));

    public static StandInLuckPerms install(StandInServer server, File pluginsFolder) {
        StandInLuckPerms plugin = new StandInLuckPerms();
        plugin.initialize(server, new PluginDescriptionFile("LuckPerms", "5.4-stand-in", StandInLuckPerms.class.getName()),
                new File(pluginsFolder, "LuckPerms"), StandInLuckPerms.class.getClassLoader());
        LuckPermsProvider.register(plugin.api);
        server.setPermissions(plugin::hasPermission);
        server.getStandInPluginManager().addPlugin(plugin);
        server.getPluginManager().enablePlugin(plugin);
        return plugin;
    }

    /**
     * Only an exact key counts here, with no wildcards, groups, contexts or negated nodes, all of
     * which LuckPerms resolves.
     */
    public boolean hasPermission(UUID uuid, String node) {
        return nodes.getOrDefault(uuid, Set.of()).contains(node);
    }

    /** As "/lp user <name> permission set <node>" does. */
    public void setPermission(UUID uuid, String node) {
        nodes.computeIfAbsent(uuid, id -> ConcurrentHashMap.newKeySet()).add(node);
    }

    public String prefix(UUID uuid) {
        String prefix = null;
        int best = Integer.MIN_VALUE;
        for (String key : nodes.getOrDefault(uuid, Set.of())) {
            String[] parts = key.split("\\.", 3);
            if (parts.length == 3 && parts[0].equals("prefix")) {
                try {
                    int weight = Integer.parseInt(parts[1]);
                    if (weight > best) {
                        best = weight;
                        prefix = parts[2];
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return prefix;
    }

    private User user(UUID uuid) {
        return users.computeIfAbsent(uuid, id -> {
            Set<String> own = nodes.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet());
            NodeMap data = proxy(NodeMap.class, Map.of(
                    "add", a -> own.add(((Node) a[0]).getKey()) ? DataMutateResult.SUCCESS : DataMutateResult.FAIL_ALREADY_HAS,
                    "remove", a -> own.remove(((Node) a[0]).getKey()) ? DataMutateResult.SUCCESS : DataMutateResult.FAIL_LACKS));
            CachedMetaData meta = proxy(CachedMetaData.class, Map.of("getPrefix", a -> prefix(id)));
            CachedDataManager cached = proxy(CachedDataManager.class, Map.of("getMetaData", a -> meta));
            return proxy(User.class, Map.of(
                    "getUniqueId", a -> id,
                    "data", a -> data,
                    "getCachedData", a -> cached));
        });
    }

    private static Node node(String key) {
        return proxy(ScopedNode.class, Map.of("getKey", a -> key));
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Map<String, Function<Object[], Object>> answers) {
        return (T) Proxy.newProxyInstance(StandInLuckPerms.class.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            switch (method.getName()) {
                // Nodes are equal by key alone here; LuckPerms also compares value, contexts and
                // expiry.
                case "equals":
                    if (self instanceof Node node && args[0] instanceof Node other) {
                        return other.getKey().equals(node.getKey());
                    }
                    return self == args[0];
                case "hashCode":
                    return self instanceof Node node ? node.getKey().hashCode() : System.identityHashCode(self);
                case "toString":
                    return "StandIn" + type.getSimpleName() + answers.keySet();
                default:
                    Function<Object[], Object> answer = answers.get(method.getName());
                    if (answer == null) {
                        throw new UnsupportedOperationException("LuckPerms stand-in: " + type.getSimpleName() + "." + method.getName());
                    }
                    return answer.apply(args == null ? new Object[0] : args);
            }
        });
    }
}
