/*
 * Handles a command that switches a player's game mode: the sender's own with one argument, or
 * another online player's with two. canExecute screens the arguments first, messaging the sender
 * and returning false for an empty argument list, an unknown target name or the sender's own name
 * as target. execute maps the first argument (a mode name or its digit 0–3) to a GameMode. It
 * leaves the mode alone when the player is already in it, and otherwise sets it and sends
 * colour-coded confirmations through Utils.sendColoured. onTabComplete offers mode names for the
 * first argument and online player names for the second.
 */
package com.evtatia.networkapi.commands

import com.evtatia.networkapi.util.Utils
import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

class GamemodeCommand : Command(
    command = "gamemode",
    aliases = arrayOf("gm"),
    permission = "hyperiol.network.gamemode") {

    override fun canExecute(player: Player, args: Array<out String>): Boolean {
        // With no arguments there is no mode to parse, so the check fails here with a usage
        // message.
        if (args.isEmpty()) {
            Utils.sendColoured(player, "&cNiewystarczająca ilość argumentów. Użyj /gamemode <0/1/2/3> <pseudonim (opcjonalne)>")
            return false
        }
        // Only the two-argument form names a target; other counts pass unchecked, and with three
        // or more arguments execute matches neither of its branches and does nothing.
        if (args.size == 2) {
            val target = Bukkit.getPlayer(args[1])
            if (target == null) {
                Utils.sendColoured(player, "&cTen gracz jest obecnie offline lub nie istnieje.")
                return false
            }
            // Naming oneself as target is refused; the one-argument form covers changing one's own
            // mode.
            if (target == player) {
                Utils.sendColoured(player, "&cNie używaj swojego pseudonimu. Użyj /gamemode <0/1/2/3>")
                return false
            }
        }

        return true
    }

    override fun execute(player: Player, args: Array<out String>) {
        // One argument changes the sender's own mode; the {gamemode} placeholder in both templates
        // is filled with the Polish mode name of the chosen branch.
        if(args.size == 1) {
            val sameGameModeMessage = "&cJuż jesteś w Trybie {gamemode}!"
            val message = "&aZmieniono tryb gry na Tryb &l3{gamemode}"

            // Each branch accepts the English mode name or its number, e.g. "1" and "creative"
            // both select CREATIVE; matching is exact string equality, so "Creative" falls to the
            // else branch.
            when(args[0]) {
                "spectator", "3" -> {
                    // If the player is already in the requested mode, only a notice is sent and
                    // the mode is left unchanged.
                    if (player.gameMode == GameMode.SPECTATOR) {
                        Utils.sendColoured(player, sameGameModeMessage.replace("{gamemode}", "widza"))
                        return
                    }
                    player.gameMode = GameMode.SPECTATOR
                    Utils.sendColoured(player, message.replace("{gamemode}", "widza"))
                    return
                }
                "survival", "0" -> {
                    if (player.gameMode == GameMode.SURVIVAL) {
                        Utils.sendColoured(player, sameGameModeMessage.replace("{gamemode}", "przetrwania"))
                        return
                    }
                    player.gameMode = GameMode.SURVIVAL
                    Utils.sendColoured(player, message.replace("{gamemode}", "przetrwania"))
                    return
                }
                "adventure", "2" -> {
                    if (player.gameMode == GameMode.ADVENTURE) {
                        Utils.sendColoured(player, sameGameModeMessage.replace("{gamemode}", "przygodowym"))
                        return
                    }
                    player.gameMode = GameMode.ADVENTURE
                    Utils.sendColoured(player, message.replace("{gamemode}", "przygodowy"))
                    return
                }
                "creative", "1" -> {
                    if (player.gameMode == GameMode.CREATIVE) {
                        Utils.sendColoured(player, sameGameModeMessage.replace("{gamemode}", "kreatywnym"))
                        return
                    }
                    player.gameMode = GameMode.CREATIVE
                    Utils.sendColoured(player, message.replace("{gamemode}", "kreatywny"))
                    return
                }
                else -> {
                    Utils.sendColoured(player, "&cZłe użycie. Użyj /gamemode <0/1/2/3>")
                    return
                }
            }
        } else if (args.size == 2) {
            // The target is looked up again because canExecute keeps no result; if that player has
            // gone offline in between, the method returns without any message.
            val target = Bukkit.getPlayer(args[1]) ?: return

            // The templates embed both names up front: the sender gets either the already-in-mode
            // notice or the success text, and the target is told who changed their mode.
            val sameGameModeMessage = "&c${target.name} jest już w Trybie {gamemode}!"
            val targetMessage = "&a${player.name} zmienił Twój tryb gry na Tryb {gamemode}!"
            val playerMessage = "&aZmieniłeś poprawnie tryb gry dla ${target.name} na Tryb {gamemode}!"

            when(args[0]) {
                "spectator", "3" -> {
                    if (target.gameMode == GameMode.SPECTATOR) {
                        Utils.sendColoured(player, sameGameModeMessage.replace("{gamemode}", "widza"))
                        return
                    }
                    // The mode is set before any message is sent, so both players are notified
                    // only after the change has been applied.
                    target.gameMode = GameMode.SPECTATOR

                    Utils.sendColoured(target, targetMessage.replace("{gamemode}", "widza"))
                    Utils.sendColoured(player, playerMessage.replace("{gamemode}", "widza"))
                    return
                }
                "survival", "0" -> {
                    if (target.gameMode == GameMode.SURVIVAL) {
                        Utils.sendColoured(player, sameGameModeMessage.replace("{gamemode}", "przetrwania"))
                        return
                    }
                    target.gameMode = GameMode.SURVIVAL

                    Utils.sendColoured(target, targetMessage.replace("{gamemode}", "przetrwania"))
                    Utils.sendColoured(player, playerMessage.replace("{gamemode}", "przetrwania"))
                    return
                }
                "adventure", "2" -> {
                    if (target.gameMode == GameMode.ADVENTURE) {
                        Utils.sendColoured(player, sameGameModeMessage.replace("{gamemode}", "przygodowym"))
                        return
                    }
                    target.gameMode = GameMode.ADVENTURE

                    Utils.sendColoured(target, targetMessage.replace("{gamemode}", "przygodowy"))
                    Utils.sendColoured(player, playerMessage.replace("{gamemode}", "przygodowy"))
                    return
                }
                "creative", "1" -> {
                    if (target.gameMode == GameMode.CREATIVE) {
                        Utils.sendColoured(player, sameGameModeMessage.replace("{gamemode}", "kreatywnym"))
                        return
                    }
                    target.gameMode = GameMode.CREATIVE

                    Utils.sendColoured(target, targetMessage.replace("{gamemode}", "kreatywny"))
                    Utils.sendColoured(player, playerMessage.replace("{gamemode}", "kreatywny"))
                    return
                }
                else -> {
                    Utils.sendColoured(player, "&cZłe użycie. Użyj /gamemode <0/1/2/3> <pseudonim>")
                    return
                }
            }
        }
    }

    override fun onTabComplete(sender: CommandSender, args: Array<out String>): List<String> {
        // The permission checked here is the same node passed to the constructor; senders without
        // it get no suggestions.
        return if (!sender.hasPermission("hyperiol.network.gamemode")) {
            listOf()
        } else if (args.size == 1) {
            val mutableList = mutableListOf<String>()
            mutableList.add("survival")
            mutableList.add("adventure")
            mutableList.add("creative")
            mutableList.add("spectator")
            mutableList.sorted()
        } else if (args.size == 2) {
            // For the second argument, the names of every player online at this moment are
            // suggested, including the sender's.
            return Bukkit.getOnlinePlayers().stream().map { pl -> pl.name }.toList()
        } else
            listOf()
    }
}
