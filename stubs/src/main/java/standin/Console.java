// Stand-in host's start (run by stubs/run): MongoDB in memory on localhost:27017, the server named by the
// first argument (default "survival"), the LuckPerms stand-in, then the plugin jar named by the system
// property standin.plugin; then one player action a line from standard input (see README.md).
package standin;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.UUID;
import net.luckperms.api.StandInLuckPerms;
import org.bukkit.entity.Player;

public class Console {
    public static void main(String[] args) throws Exception {
        MongoServer mongoServer = new MongoServer(new MemoryBackend());
        mongoServer.bind("localhost", 27017);
        File plugins = new File("plugins");
        StandInServer server = new StandInServer(args.length > 0 ? args[0] : "survival", plugins, "mongodb://localhost:27017");
        StandInLuckPerms luckPerms = StandInLuckPerms.install(server, plugins);
        File jar = new File(System.getProperty("standin.plugin"));
        server.loadPlugin(new URLClassLoader(new URL[]{jar.toURI().toURL()}, Console.class.getClassLoader()));
        server.print("[server] Done; type join <name> [uuid], quit <name>, <name> /<command>, tab <name> /<command>, "
                + "inv <name>, click <name> <slot>, perm <name> <node>, who <name>, stop");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.stripLeading();
            String[] words = line.split(" ", 3);
            if (words[0].isEmpty()) {
                continue;
            }
            try {
                if (words[0].equals("stop")) {
                    break;
                }
                Player player = words.length > 1 ? server.getPlayerExact(words[1]) : null;
                String rest = words.length > 1 ? line.split(" ", 2)[1] : "";
                switch (words[0]) {
                    case "join" -> server.join(words[1], words.length > 2 ? UUID.fromString(words[2]) : null);
                    case "quit" -> server.quit(words[1]);
                    case "perm" -> luckPerms.setPermission(server.uniqueIdOf(words[1]), words[2]);
                    case "who" -> server.print(player == null ? words[1] + " is not online" : server.describe(player));
                    case "inv" -> server.print(player == null ? words[1] + " is not online" : server.describeInventory(player));
                    case "click" -> server.click((StandInPlayer) player, Integer.parseInt(words[2]));
                    case "tab" -> server.print("[tab] " + server.tab(player, rest.substring(words[1].length() + 2)));
                    default -> {
                        Player sender = server.getPlayerExact(words[0]);
                        if (sender == null || !rest.startsWith("/")) {
                            server.print("[server] unknown action: " + line);
                        } else {
                            server.command(sender, rest.substring(1));
                        }
                    }
                }
            } catch (Exception e) {
                server.print("[server] failed: " + line + ": " + e);
            }
        }
        server.stop();
        mongoServer.shutdownNow();
        System.exit(0);
    }
}
