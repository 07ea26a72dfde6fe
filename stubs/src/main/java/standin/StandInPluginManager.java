// Stand-in host (the Minecraft server is not served here): plugins and event handlers, called from
// LOWEST to MONITOR priority; a handler's failure is reported and the others still run, as in Bukkit.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInPluginManager implements PluginManager {
    private record Handler(Class<? extends Event> event, Listener listener, EventPriority priority,
                           EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
    }

    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName().toLowerCase(), plugin);
    }

    @Override
    public Plugin getPlugin(String name) {
        // Matches names ignoring case; Bukkit's lookup is case-sensitive.
        return plugins.get(name.toLowerCase());
    }

    public List<Plugin> getPlugins() {
        return List.copyOf(plugins.values());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned; Bukkit also registers non-public @EventHandler methods
        // declared on the listener class.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            registerEvent((Class<? extends Event>) method.getParameterTypes()[0], listener, annotation.priority(),
                    (l, e) -> {
                        try {
                            method.invoke(l, e);
                        } catch (InvocationTargetException ex) {
                            throw new EventException(ex.getCause());
                        } catch (IllegalAccessException ex) {
                            throw new EventException(ex);
                        }
                    }, plugin, annotation.ignoreCancelled());
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority,
                              EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        handlers.add(new Handler(event, listener, priority, executor, plugin, ignoreCancelled));
    }

    @Override
    public void callEvent(Event event) {
        List<Handler> matching = handlers.stream()
                .filter(h -> h.event().isInstance(event))
                .sorted(Comparator.comparing(Handler::priority))
                .toList();
        for (Handler handler : matching) {
            if (!handler.plugin().isEnabled()
                    || handler.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                handler.executor().execute(handler.listener(), event);
            } catch (Throwable t) {
                Throwable cause = t instanceof EventException && t.getCause() != null ? t.getCause() : t;
                System.out.println("[error] Could not pass event " + event.getEventName() + " to "
                        + handler.plugin().getName() + ": " + cause);
                cause.printStackTrace();
            }
        }
    }

    @Override
    public boolean isPluginEnabled(Plugin plugin) {
        return plugin != null && plugin.isEnabled();
    }

    /**
     * No PluginEnableEvent is fired here, unlike Bukkit.
     */
    @Override
    public void enablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(true);
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            ((JavaPlugin) plugin).setEnabled(false);
            // Only the event handlers are dropped; Bukkit also cancels the plugin's scheduled
            // tasks and unregisters its plugin-messaging channels.
            handlers.removeIf(h -> h.plugin() == plugin);
        }
    }
}
