// Stand-in for the Bukkit API (see Bukkit.java): named by adventure-platform-bukkit's sender lookup.
package org.bukkit.command;

public interface ProxiedCommandSender extends CommandSender {
    CommandSender getCallee();
}
