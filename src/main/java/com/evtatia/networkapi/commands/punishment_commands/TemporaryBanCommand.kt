/*
 * Handles temporary bans: canExecute requires a name and a duration, a registered target and no
 * existing temporary or permanent ban. execute parses the duration and hands the target's unique
 * id, a reason and that duration to the punishment manager, falling back to the usage text when
 * parsing throws. Unlike the mute command, it sends no confirmation message itself.
 */
package com.evtatia.networkapi.commands.punishment_commands

import com.evtatia.networkapi.NetworkAPI
import com.evtatia.networkapi.commands.Command
import com.evtatia.networkapi.util.Utils
import org.bukkit.Bukkit
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

class TemporaryBanCommand
    : Command("tempban", "hyperiol.network.tempban") {

    val main = NetworkAPI.getInstance()

    override fun canExecute(player: Player, args: Array<out String>): Boolean {
        if (args.isEmpty() || args.size < 2) {
            Utils.sendColoured(player, " ")
            Utils.sendColoured(player, "&cZła ilość argumentów! Użyj /tempban <pseudonim> <czas> <powód (opcjonalne)>.")
            Utils.sendColoured(player, "&7Ps. Jako <czas> użyj: D - Dzień, H - Godzina, M - Minuta, S - Sekunda (Przykład: 6D).")
            return false
        }
        val user = main.NUM.getUser(args[0]) ?: return Utils.sendColoured(player, "&cTen gracz nie jest z nami zarejestrowany.").run { false }

        if (main.punishmentManager.isTempBanned(user.uniqueId) || main.punishmentManager.isPermBanned(user.uniqueId))
            return Utils.sendColoured(player, "&cTen gracz jest już zbanowany.").run { false }

        return true
    }

    override fun execute(player: Player, args: Array<out String>) {
        // execute relies on args[0] being present, which canExecute's two-argument minimum
        // ensures.
        val user = main.NUM.getUser(args[0]) ?: return

        if (args.size == 2) {
            try {
                // The duration is parsed inside the argument list, so a NumberFormatException from
                // convertToDuration means tempBan is never called.
                main.punishmentManager.tempBan(player, user.uniqueId, "", Utils.convertToDuration(args[1]))
            } catch (e: NumberFormatException) {
                usage(player)
            }
            // This return keeps the two-argument case from falling through into the reason branch
            // below.
            return
        }

        try {
            // Words from the third onward form the reason, e.g. ["Steve","2H","griefing","spawn"]
            // gives "griefing spawn" with a duration parsed from "2H".
            val cause = args.drop(2).joinToString(separator = " ")
            main.punishmentManager.tempBan(player, user.uniqueId, cause, Utils.convertToDuration(args[1]))

        } catch (e: NumberFormatException) {
            usage(player)
        }
    }

    override fun onTabComplete(sender: CommandSender, args: Array<out String>): List<String> {
        val list = mutableListOf<String>()
        Bukkit.getOnlinePlayers().forEach {
            if (!it.hasPermission("hyperiol.network.tempban")) {
                list.add(it.name)
            }
        }

        // Names are suggested only for the first argument, skipping holders of the tempban
        // permission.
        if (args.size == 1) {
            return list
        }
        return emptyList()
    }

    // This message asks for numbers in the second argument because it is reached only when the
    // duration fails to parse.
    private fun usage(player: Player) {
        Utils.sendColoured(player, " ")
        Utils.sendColoured(player, "&cProszę o użycie numerów w drugim argumencie! Użyj /tempban <pseudonim> <czas> <powód (opcjonalne)>.")
        Utils.sendColoured(player, "&7Ps. Jako <czas> użyj: D - Dzień, H - Godzina, M - Minuta, S - Sekunda (Przykład: 6D).")
    }
}
