/*
 * Handles kicking a player: canExecute checks that a name is given, that it is registered, that it
 * isn't the sender, that the target is online and that the target lacks the kick permission.
 * execute passes the target's unique id and a reason to the punishment manager, and tab completion
 * suggests online players who lack that permission.
 */
package com.evtatia.networkapi.commands.punishment_commands

import com.evtatia.networkapi.NetworkAPI
import com.evtatia.networkapi.commands.Command
import com.evtatia.networkapi.util.Utils
import org.bukkit.Bukkit
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

class KickCommand
    : Command("kick", "hyperiol.network.kick") {

    val main = NetworkAPI.getInstance()

    override fun canExecute(player: Player, args: Array<out String>): Boolean {
        if (args.isEmpty()) {
            Utils.sendColoured(player, "&cNiewystarczająca ilość argumentów! Użyj /kick <pseudonim> <powód>.")
            return false
        }
        val user = main.NUM.getUser(args[0]) ?: return Utils.sendColoured(player, "&cTen gracz nie jest z nami zarejestrowany.").run { false }

        if (user.uniqueId == player.uniqueId) return Utils.sendColoured(player, "&cNie możesz wyrzucić samego siebie.").run { false }

        // The registered user is resolved to a server player through its unique id, so the online
        // and permission checks use the live player rather than the typed name.
        val target = Bukkit.getOfflinePlayer(user.uniqueId)
        if (!target.isOnline) return Utils.sendColoured(player, "&cTen gracz jest obecnie offline.").run { false }

        // player is non-null here because the line before returns when the target is offline.
        if (target.player!!.hasPermission("hyperiol.network.kick")) return Utils.sendColoured(player, "&cNie możesz wyrzucić innego administratora.").run { false }
        return true
    }

    override fun execute(player: Player, args: Array<out String>) {
        val user = main.NUM.getUser(args[0]) ?: return
        // With only a name the reason is empty; otherwise the remaining words are joined with
        // spaces, e.g. ["Steve","afk","too","long"] gives "afk too long".
        val cause = if (args.size < 2) "" else args.drop(1).joinToString(separator = " ")

        main.punishmentManager.kickPlayer(player, user.uniqueId, cause)
    }

    override fun onTabComplete(sender: CommandSender, args: Array<out String>): List<String> {

        val list = mutableListOf<String>()
        Bukkit.getOnlinePlayers().forEach {
            if (!it.hasPermission("hyperiol.network.kick")) {
                list.add(it.name)
            }
        }

        // Suggestions are returned only while the first argument is typed.
        if (args.size == 1) {
            return list
        }
        return emptyList()
    }
}
