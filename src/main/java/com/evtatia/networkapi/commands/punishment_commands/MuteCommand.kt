/*
 * Handles timed muting: canExecute demands a name and a duration, a registered target and no
 * existing mute. execute parses the duration, tells the sender when the mute ends, tells the
 * target if online, and then records the mute with the punishment manager. The no-reason and
 * with-reason branches differ only in the reason and in an extra end-time line sent to the target.
 * usageMessage is shared by the argument check and by both duration-parse failures.
 */
package com.evtatia.networkapi.commands.punishment_commands

import com.evtatia.networkapi.NetworkAPI
import com.evtatia.networkapi.commands.Command
import com.evtatia.networkapi.util.Utils
import org.bukkit.Bukkit
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

class MuteCommand
    : Command("mute", "hyperiol.network.mute") {

    val main = NetworkAPI.getInstance()

    override fun canExecute(player: Player, args: Array<out String>): Boolean {
        // args.size < 2 already covers the empty case, so a name and a duration are the minimum.
        if (args.isEmpty() || args.size < 2) {
            usageMessage(player)
            return false
        }
        val user = main.NUM.getUser(args[0]) ?: return Utils.sendColoured(player, "&cTen gracz nie jest z nami zarejestrowany.").run { false }

        if (main.punishmentManager.isMuted(user.uniqueId)) return Utils.sendColoured(player, "&cTen gracz jest już wyciszony.").run { false }

        return true
    }

    override fun execute(player: Player, args: Array<out String>) {
        val user = main.NUM.getUser(args[0]) ?: return
        // The target is resolved by unique id so that messages reach it only when it is online.
        val target = Bukkit.getOfflinePlayer(user.uniqueId)

        if (args.size == 2) {
            // convertToDuration throws NumberFormatException on a bad duration, before anyone is
            // told anything; the catch shows the usage text and mute is never reached.
            try {
                val duration = Utils.convertToDuration(args[1])
                // The end time shown is the parsed duration added to the current millisecond clock
                // at the moment the message is built.
                Utils.sendColoured(player, "&aPomyślnie wyciszyłeś/aś ${user.name}. Ten gracz będzie mógł pisać od: ${Utils.toDate(duration + System.currentTimeMillis())}")
                if (target.isOnline) {
                    target.player?.let { Utils.sendColoured(it, "&cZostałeś wyciszony przez ${player.name}. Brak powodu.") }
                }
                main.punishmentManager.mute(player, user.uniqueId, "", duration)

            } catch (e: NumberFormatException) {
                usageMessage(player)
            }

        } else {
            try {
                // With three or more arguments every word after the duration forms the reason,
                // e.g. ["Steve","6D","spam","links"] gives the reason "spam links" and a duration
                // parsed from "6D".
                val cause = args.drop(2).joinToString(separator = " ")
                val duration = Utils.convertToDuration(args[1])
                Utils.sendColoured(player, "&aPomyślnie wyciszyłeś/aś ${user.name}. Ten gracz będzie mógł pisać od: ${Utils.toDate(duration + System.currentTimeMillis())}")
                if (target.isOnline) {
                    target.player?.let { Utils.sendColoured(it, "&cZostałeś wyciszony przez ${player.name}. Powód: $cause") }
                    // currentTimeMillis is read again here, so this end time can differ from the
                    // sender's by the time between the two calls.
                    target.player?.let { Utils.sendColoured(it, "&cBędziesz mógł/mogła znów pisać od: ${Utils.toDate(duration + System.currentTimeMillis())}.") }
                }
                
                main.punishmentManager.mute(player, user.uniqueId, cause, duration)

            } catch (e: NumberFormatException) {
                // As in the two-argument branch, a failed parse means nobody gets a mute message
                // and mute is not called.
                usageMessage(player)
            }
        }
    }

    override fun onTabComplete(sender: CommandSender, args: Array<out String>): List<String> {
        val list = mutableListOf<String>()
        Bukkit.getOnlinePlayers().forEach {
            if (!it.hasPermission("hyperiol.network.mute")) {
                list.add(it.name)
            }
        }

        // Only the first argument gets suggestions, and holders of the mute permission are left
        // out.
        if (args.size == 1) {
            return list
        }
        return emptyList()
    }

    // Prints a blank line, the argument syntax and the accepted D/H/M/S suffixes with 6D as the
    // example.
    fun usageMessage(player: Player) {
        Utils.sendColoured(player, " ")
        Utils.sendColoured(player,"&cZła ilość argumentów! Użyj /mute <pseudonim> <czas> <powód (opcjonalne)>.")
        Utils.sendColoured(player,"&7Ps. Jako <czas> użyj: D - Dzień, H - Godzina, M - Minuta, S - Sekunda (Przykład: 6D).")
    }
}
