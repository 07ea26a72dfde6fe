/*
 * Implements the private-message command: canExecute runs a series of checks and stops at the
 * first one that fails, sending the player a coloured error and returning false. The checks are
 * the introduction permission, the mute state, the argument count, messaging oneself, whether the
 * target is registered, whether the target is online, and the target's private-message setting.
 * execute takes the first argument as the recipient and publishes the rest as text through
 * redisHandler. It also echoes the text to the sender and copies it to players with the social-spy
 * permission, all on an async task.
 */
package com.evtatia.networkapi.messenger

import com.evtatia.networkapi.NetworkAPI
import com.evtatia.networkapi.commands.Command
import com.evtatia.networkapi.user.UserSettingsFlag
import com.evtatia.networkapi.util.Utils
import org.bukkit.Bukkit
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

class MessageCommand: Command("message",arrayOf("msg", "m", "wiadomosc", "wiad")) {

    val main = NetworkAPI.getInstance()
    val punishmentManager = main.punishmentManager

    override fun canExecute(player: Player, args: Array<out String>): Boolean {
        if(!player.hasPermission("hyperiol.quests.introduction")) {
            Utils.sendColoured(player, "&cUkończ wszystkie początkowe zadania, aby móc wysyłać prywatne wiadomości!")
            return false
        }

        val user = main.NUM.getUser(player.uniqueId) ?: return false

        // A mute whose time has run out, as judged by shouldUnMute, is lifted here and the checks
        // go on. The !! expects mutes to hold an entry whenever isMuted is true.
        if(punishmentManager.isMuted(user.uniqueId)) {
            val mute = punishmentManager.mutes[user.uniqueId]!!
            if(!punishmentManager.shouldUnMute(mute)) {
                Utils.sendColoured(player, "&cJesteś wyciszony. Możesz znów wysyłać prywatne wiadomości od ${Utils.toDate(mute.time+mute.duration)}.")
                return false
            }

            punishmentManager.unMute(user.uniqueId)
        }
        // The command needs a nickname plus at least one word of text.
        if(args.size < 2) {
            Utils.sendColoured(player, "&cZłe użycie! Użyj /wiadomosc <nickname> <message>.")
            return false
        }

        // The comparison ignores case, so "steve" is rejected when the sender is "Steve".
        if(args[0].uppercase() == player.name.uppercase()) {
            Utils.sendColoured(player, "&cNie możesz wysyłać wiadomości do samego siebie!")
            return false
        }

        // The run block reports the failure and returns false from canExecute itself.
        val targetUser = main.NUM.getUser(args[0]) ?: run {
            Utils.sendColoured(player, "&cTen gracz nie jest z nami zarejestrowany!")
            return false
        }

        if(!targetUser.isOnline()) {
            Utils.sendColoured(player, "&cTen gracz jest obecnie offline.")
            return false
        }

        // Holders of the admin permission bypass the recipient's ALLOW_PRIVATE_MESSAGES setting.
        if(!targetUser.getFlagBoolean(UserSettingsFlag.ALLOW_PRIVATE_MESSAGES) && !player.hasPermission("hyperiol.network.admin")) {
            Utils.sendColoured(player, "&cTen gracz nie przyjmuje prywatnych wiadomości! Możesz jedynie odpisać używając /r <wiadomość>, jeżeli ten gracz do Ciebie napisze.")

            return false
        }

        return true
    }

    override fun execute(player: Player, args: Array<out String>) {
        // The !! relies on canExecute having already found this user. The echo uses user.name
        // rather than the raw typed argument.
        val user = main.NUM.getUser(args[0])!!

        Bukkit.getScheduler().runTaskAsynchronously(main, Runnable {
            // For args ["Alex", "hi", "there"] the text becomes "hi there".
            val message = args.slice(1 until args.size).joinToString(" ")

            main.redisHandler.sendPrivateMessage(player.name, args[0], message)
            Utils.sendColoured(player, "&6Ty &7-> &6${user.name}: &7${message}")

            Bukkit.getOnlinePlayers().filter {
                it.hasPermission("hyperiol.network.socialspy.activated")
            }.forEach {
                Utils.sendColoured(
                    it,
                    "&6Gracz ${player.name} &7wysłał wiadomość do &6${user.name} &7o treści: $message"
                )

            }
        })
    }

    override fun onTabComplete(sender: CommandSender, args: Array<out String>): List<String> {
        return if(args.size == 1) {
            Bukkit.getOnlinePlayers().filter {
                // Players with no user, where asUser yields null, fall to false and are left out.
                it.name != sender.name && Utils.asUser(it)?.getFlagBoolean(UserSettingsFlag.ALLOW_PRIVATE_MESSAGES) ?: false
            }.map {
                it.name
            }
        } else {
            emptyList()
        }
    }
}
