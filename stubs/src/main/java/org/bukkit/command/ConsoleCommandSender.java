// Stand-in for the Bukkit API (see Bukkit.java).
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
