/*
 * Base class for player-only commands that register themselves in the server's command map when
 * constructed, so creating an instance is enough to make it live. The shorter constructors fill in
 * empty aliases or an empty permission and all lead into the full one. Bukkit's execute calls the
 * subclass's canExecute and execute, and tab completion is passed on to onTabComplete.
 */
package com.evtatia.networkapi.commands

import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.command.CommandMap
import org.bukkit.command.CommandSender
import org.bukkit.command.defaults.BukkitCommand
import org.bukkit.entity.Player

abstract class Command : BukkitCommand {
    constructor(command: String) : this(command, arrayOf<String>())

    constructor(command: String, aliases: Array<String>) : this(command, aliases, "")

    constructor(command: String, permission: String) : this(command, arrayOf<String>(), permission)

    constructor(command: String, aliases: Array<String>, permission: String) : super(command) {
        this.description = ""
        this.setUsage("")
        construct(command, aliases, permission)
    }

    /**
     * Non-players get false. A player always gets true, even when canExecute refuses, so Bukkit
     * sends no usage text in that case.
     */
    override fun execute(commandSender: CommandSender, s: String, strings: Array<String>): Boolean {
        if (commandSender !is Player) return false
        if (this.canExecute(commandSender, strings)) {
            this.execute(commandSender, strings)
        }
        return true
    }

    override fun tabComplete(sender: CommandSender, alias: String, args: Array<String>): List<String> {
        return this.onTabComplete(sender, args)
    }

    abstract fun canExecute(player: Player, args: Array<out String>): Boolean
    abstract fun execute(player: Player, args: Array<out String>)
    abstract fun onTabComplete(sender: CommandSender, args: Array<out String>): List<String>

    private fun construct(command: String, aliases: Array<String>, permission: String) {
        this.setAliases(listOf(*aliases))

        // In Bukkit an empty permission string means no permission is checked, so the shorter
        // constructors create commands that anyone can run.
        this.permission = permission
        this.setPermissionMessage(
            ChatColor.translateAlternateColorCodes('&', "&cNie masz wystarczająco uprawnień do użycia tej komendy."))
        try {
            // The command map is read by reflection from the server object's private field.
            // register takes the command name as the fallback prefix, so "hub" is also reachable
            // as "hub:hub".
            val f = Bukkit.getServer().javaClass.getDeclaredField("commandMap")
            f.isAccessible = true
            (f.get(Bukkit.getServer()) as CommandMap).register(command, this)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        }
    }
}
