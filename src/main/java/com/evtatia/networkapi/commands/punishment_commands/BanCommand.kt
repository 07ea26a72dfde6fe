/*
 * Handles a permanent-ban command: canExecute rejects a missing name, an unregistered name, the
 * sender naming themselves and a target who already has a temporary or permanent ban, and sends
 * the sender a message for each. execute looks the name up again and passes the target's unique id
 * and a reason to the punishment manager, while tab completion offers online player names.
 */
package com.evtatia.networkapi.commands.punishment_commands

import com.evtatia.networkapi.NetworkAPI
import com.evtatia.networkapi.commands.Command
import com.evtatia.networkapi.util.Utils
import org.bukkit.Bukkit
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

class BanCommand
    : Command("ban", emptyArray(), "hyperiol.network.ban") {

    val main = NetworkAPI.getInstance()

    override fun canExecute(player: Player, args: Array<out String>): Boolean {
        if (args.isEmpty()) {
            Utils.sendColoured(player, "&cNiewystarczająca ilość argumentów! Użyj /ban <pseudonim]> <powód>.")
            return false
        }

        // The elvis branch sends the message and then uses run to turn its result into false, so
        // each failed check tells the sender and rejects the command in one line.
        val user = main.NUM.getUser(args[0]) ?: return Utils.sendColoured(player, "&cTen gracz nie jest zarejestrowany z nami.").run { false }

        if (user.uniqueId == player.uniqueId) return Utils.sendColoured(player, "&cNie możesz zbanować samego siebie.").run { false }

        if (main.punishmentManager.isTempBanned(user.uniqueId) || main.punishmentManager.isPermBanned(user.uniqueId))
            return Utils.sendColoured(player, "&cTen gracz jest już zbanowany.").run { false }

        return true
    }

    override fun execute(player: Player, args: Array<out String>) {
        // execute reads args[0] with no size check, so it relies on canExecute having passed; it
        // repeats the lookup and returns silently if no user is found.
        val user = main.NUM.getUser(args[0]) ?: return

        if (args.size == 1) {
            main.punishmentManager.ban(player, user.uniqueId, "")
            return
        }

        // Every word after the name forms the reason, e.g. ["Steve","spam","links"] gives "spam
        // links".
        val cause = args.drop(1).joinToString(separator = " ")
        main.punishmentManager.ban(player, user.uniqueId, cause)
    }

    override fun onTabComplete(sender: CommandSender, args: Array<out String>): List<String> {
        val list = mutableListOf<String>()
        Bukkit.getOnlinePlayers().forEach {
            if (!it.hasPermission("hyperiol.network.ban")) {
                list.add(it.name)
            }
        }

        // Names are offered only while the first argument is typed, and holders of the ban
        // permission are never suggested.
        if (args.size == 1) {
            return list
        }
        return emptyList()
    }

}
