/*
 * Implements /tphere, which pulls one registered, online player to the sender, handling both
 * through NetworkUser wrappers from Utils.asUser. canExecute checks the single name argument and
 * reports each failure to the sender. execute repeats both lookups and returns silently if either
 * is null.
 */
package com.evtatia.networkapi.commands.teleport

import com.evtatia.networkapi.commands.Command
import com.evtatia.networkapi.user.NetworkUser
import com.evtatia.networkapi.util.Utils
import org.bukkit.Bukkit
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

class TeleportHereCommand : Command("tphere", "hyperiol.network.teleporthere") {

    override fun execute(player: Player, args: Array<out String>) {
        val user: NetworkUser = Utils.asUser(player) ?: return

        val target: NetworkUser = Utils.asUser(args[0]) ?: return

        target.asPlayer().teleport(user.asPlayer().location)

        user.sendColoured("&7Przeteleportowałeś ${target.name} do siebie.")
        target.sendColoured("&7Zostałeś przeteleportowany do ${user.name}.")
    }

    override fun canExecute(player: Player, args: Array<out String>): Boolean {
        val user: NetworkUser = Utils.asUser(player) ?: return false

        if (args.size != 1) {
            user.sendColoured("&cNiewystarczająca ilość argumentów! Użyj /tphere <pseudonim>.")

            return false
        }

        // A null here is reported as not registered, so such a name never reaches the online
        // check.
        val target: NetworkUser? = Utils.asUser(args[0])

        if (target == null) {
            user.sendColoured("&cTen gracz nie jest z nami zarejestrowany.")

            return false
        } else if (target == user) {
            user.sendColoured("&cNie możesz teleportować siebie do samego siebie!")

            return false
        }

        if (!target.asOfflinePlayer().isOnline) {
            user.sendColoured("&cTen gracz nie jest online.")
            return false
        }

        // Targets holding the developer permission can never be pulled, whoever the sender is.
        if (target.asPlayer().hasPermission("hyperiol.network.developer")) {
            user.sendColoured("&cNie możesz przeteleportować tego gracza.")

            return false
        }

        return true
    }

    /**
     * Lists every online name for any argument position, without the permission check or sorting
     * that TeleportCommand applies.
     */
    override fun onTabComplete(sender: CommandSender, args: Array<out String>): List<String> {
        return Bukkit.getOnlinePlayers().map { it.name }
    }
}
