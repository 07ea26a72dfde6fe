/*
 * Implements /tp, registered through Command as "teleport" with "tp", under one permission. It has
 * four forms, chosen only by argument count: one player name, two names, three coordinates, or a
 * name plus three coordinates. canExecute validates each form and sends the sender a coloured
 * error or usage message on failure. execute then repeats the same dispatch on count and performs
 * the teleport. onTabComplete offers online player names for the first two positions.
 */
package com.evtatia.networkapi.commands.teleport

import com.evtatia.networkapi.commands.Command
import com.evtatia.networkapi.util.Utils
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

class TeleportCommand : Command("teleport", arrayOf("tp"), "hyperiol.network.teleport") {

    /**
     * Returns true only when the argument count is 1 to 4 and that form checks out; any other
     * count, including more than four, falls through to the generic invalid-argument message.
     */
    override fun canExecute(player: Player, args: Array<out String>): Boolean {
        if (args.isEmpty()) {
            Utils.sendColoured(player, "&cNiewystarczająca ilość argumentów! Użyj /tp <gracz/xyz>.")

            return false
        }

        if (args.size == 1) { // /tp gracz
            val target: Player? = Bukkit.getPlayer(args[0])

            if (target == null) {
                Utils.sendColoured(player, "&cTen gracz nie istnieje lub jest offline.")
                Utils.sendColoured(player, "&cUżyj /tp <gracz/xyz>.")

                return false
            } else if (target == player) {
                Utils.sendColoured(player, "&cNie możesz się teleportować do siebie...")
                Utils.sendColoured(player, "&cUżyj /tp <gracz/xyz>.")

                return false
            }

            return true
        }

        if (args.size == 2) { // /tp gracz1 gracz2
            val target1: Player? = Bukkit.getPlayer(args[0])
            val target2: Player? = Bukkit.getPlayer(args[1])

            // The first name is checked before the second; the two names may be the same player,
            // which is not rejected.
            if (target1 == null) {
                Utils.sendColoured(player, "&c${args[0]} nie istnieje lub jest offline.")

                return false
            } else if (target2 == null) {
                Utils.sendColoured(player, "&c${args[1]} nie istnieje lub jest offline.")

                return false
            }

            return true
        }

        if (args.size == 3) { // /tp x y z
            try {
                Location(
                    player.world,
                    args[0].toDouble(),
                    args[1].toDouble(),
                    args[2].toDouble()
                )
                // /tp numer numer numer

            } catch (_: NumberFormatException) {
                Utils.sendColoured(player, "&cUżyj numerów, jeżeli próbujesz się przeteleportować do XYZ! &cUżyj /tp <gracz/xyz>.")

                return false
            }
            return true
        }

        if (args.size == 4) { // /tp gracz x y z
            try {
                // The player is looked up before parsing, so an offline name is reported even when
                // the coordinates are also invalid.
                val target: Player? = Bukkit.getPlayer(args[0])

                if (target == null) {
                    Utils.sendColoured(player, "&cTen gracz nie istnieje lub jest offline.")

                    return false
                }

                Location(
                    player.world,
                    args[1].toDouble(),
                    args[2].toDouble(),
                    args[3].toDouble()
                )
                // /tp gracz numer numer numer

                return true
            } catch (_: NumberFormatException) {
                Utils.sendColoured(player, "&cUżyj numerów! &cUżyj /tp <gracz/xyz>.")

                return false
            }
        }

        Utils.sendColoured(player, "&cNiepoprawny argument! Użyj /tp <gracz/xyz>.")

        return false
    }


    /**
     * Relies on canExecute having accepted these arguments: a player missing at lookup ends the
     * call silently via ?: return, while coordinates are parsed with no catch.
     */
    override fun execute(player: Player, args: Array<out String>) {
        if (args.size == 1) { // /tp gracz
            val target: Player = Bukkit.getPlayer(args[0]) ?: return
            player.teleport(target.location)

            Utils.sendColoured(player, "&aPrzeteleportowano do ${target.name}...")
        }

        if (args.size == 2) {
            val target1: Player = Bukkit.getPlayer(args[0]) ?: return
            val target2: Player = Bukkit.getPlayer(args[1]) ?: return

            // Only target1 moves; the sender stays put, and both the moved player and the sender
            // get a message.
            target1.teleport(target2.location)

            Utils.sendColoured(
                target1,
                "&7Zostałeś przeteleportowany do ${target2.name} przez ${player.name}."
            )
            Utils.sendColoured(player, "&aPomyślnie przeteleportowano ${target1.name} do ${target2.name}!")
        }

        if (args.size == 3) { // /tp x y z
            val location = Location(
                player.world,
                args[0].toDouble(),
                args[1].toDouble(),
                args[2].toDouble()
            )
            player.teleport(location)

            Utils.sendColoured(player, "&aPrzeteleportowano do ${args[0]}, ${args[1]}, ${args[2]} (XYZ).")
        }

        if (args.size == 4) { // /tp gracz x y z
            val target: Player = Bukkit.getPlayer(args[0]) ?: return

            // Coordinates are placed in the sender's world, not the target's, so a target
            // elsewhere is moved into the sender's world.
            val location = Location(
                player.world,
                args[1].toDouble(),
                args[2].toDouble(),
                args[3].toDouble()
            )

            target.teleport(location)

            Utils.sendColoured(
                player,
                "&aPrzeteleportowano ${target.name} do ${args[1]}, ${args[2]}, ${args[3]} (XYZ)."
            )

            // When the sender named themselves, only the sender's message is sent.
            if (player != target) {
                Utils.sendColoured(
                    target,
                    "&7Zostałeś przeteleportowano do ${args[1]}, ${args[2]}, ${args[3]} przez ${player.name} (XYZ)."
                )
            }
        }
    }

    override fun onTabComplete(sender: CommandSender, args: Array<out String>): List<String> {
        if (!sender.hasPermission("hyperiol.network.teleport")) {
            return emptyList()
        }

        // Offers all online names, sorted, for the first and second argument regardless of what is
        // typed; later positions get nothing.
        return when (args.size) {
            1, 2 -> {
                Bukkit.getOnlinePlayers().map { it.name }.sorted()
            }

            else -> {
                emptyList()
            }
        }
    }
}
