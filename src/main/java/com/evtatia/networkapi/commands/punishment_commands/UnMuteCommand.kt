/*
 * Lifts a mute on a registered player. canExecute refuses three cases, each with its own message:
 * anything but exactly one argument, an unknown name, or a player who is not muted. execute looks
 * the user up again, clears the mute through the punishment manager, and tells the sender and, if
 * online, the target. Tab completion offers only online players who are currently muted.
 */
package com.evtatia.networkapi.commands.punishment_commands

import com.evtatia.networkapi.NetworkAPI
import com.evtatia.networkapi.commands.Command
import com.evtatia.networkapi.punishments.PunishmentManager
import com.evtatia.networkapi.util.Utils
import org.bukkit.Bukkit
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

class UnMuteCommand : Command("unmute", arrayOf("um"), "hyperiol.network.unmute") {

    val main: NetworkAPI = NetworkAPI.getInstance()

    val punishmentManager: PunishmentManager = main.punishmentManager

    override fun canExecute(player: Player, args: Array<out String>) : Boolean {
        // Accepts exactly one argument; for example /unmute a b gives size 2 and is refused.
        if (args.isEmpty() || args.size > 1) {
            Utils.sendColoured(player, "&cZła ilość argumentów! Użyj /unmute <pseudonim>.")
            return false
        }

        val user = main.NUM.getUser(args[0])
        if (user == null) {
            Utils.sendColoured(player, "&cTen gracz nie jest z nami zarejestrowany.")
            return false
        }

        if (!main.punishmentManager.isMuted(user.uniqueId)) {
            Utils.sendColoured(player, "&cTen gracz nie jest wyciszony.")
            return false
        }

        return true
    }

    override fun execute(player: Player, args: Array<out String>) {
        // The lookup is repeated here, and a null user ends the command without any message.
        val user = main.NUM.getUser(args[0]) ?: return

        main.punishmentManager.unMute(user.uniqueId)
        Utils.sendColoured(player, "&aGracz ${user.name} może znów pisać.")

        val target = Bukkit.getOfflinePlayer(user.uniqueId)
        if (target.isOnline) {
            target.player?.let { Utils.sendColoured(it, "&a${player.name} usunął Cię z listy wyciszonych i możesz znów pisać.") }
        }
    }

    // Suggests only online players that are currently muted
    override fun onTabComplete(sender: CommandSender, args: Array<out String>): List<String> = Bukkit.getOnlinePlayers().filter { punishmentManager.isMuted(it.uniqueId) }.map { it.name }
}
