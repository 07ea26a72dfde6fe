/*
 * Implements the reply command, which answers whoever last messaged the player. The reply target
 * lives in a Redis hash keyed by the player's UUID, under the fields lastMessageFrom and
 * lastMessageTime. MessageListenerObjects.messenger writes these fields when a message is
 * delivered. canExecute checks the permission, the mute state, the arguments, that a sender is
 * stored, that the sender is online, and the 5-minute window. execute rereads the stored sender
 * and then publishes, echoes and copies to social-spy holders.
 */
package com.evtatia.networkapi.messenger

import com.evtatia.networkapi.NetworkAPI
import com.evtatia.networkapi.commands.Command
import com.evtatia.networkapi.user.UserOnlineSession
import com.evtatia.networkapi.util.Utils
import org.bukkit.Bukkit
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import redis.clients.jedis.Jedis
import java.util.concurrent.CompletableFuture

class ReplyCommand: Command("reply", arrayOf("r", "rep")) {

    val main = NetworkAPI.getInstance()
    val punishmentManager = main.punishmentManager

    override fun canExecute(player: Player, args: Array<out String>): Boolean {
        if(!player.hasPermission("hyperiol.quests.introduction")) {
            Utils.sendColoured(player, "&cUkończ wszystkie początkowe zadania, aby móc odpisywać na prywatne wiadomości!")
            return false
        }

        val user = main.NUM.getUser(player.uniqueId) ?: return false

        // If isMuted is true but mutes has no entry, canExecute returns true here. In that case
        // the argument and reply-target checks below are skipped.
        if(punishmentManager.isMuted(user.uniqueId)) {
            val mute = punishmentManager.mutes[user.uniqueId] ?: return true
            if(!punishmentManager.shouldUnMute(mute)) {
                Utils.sendColoured(player, "&cJesteś wyciszony. Możesz znów rozmawiać od ${Utils.toDate(mute.time+mute.duration)}.")
                return false
            }
            punishmentManager.unMute(user.uniqueId)
        }
        if(args.isEmpty()) {
            Utils.sendColoured(player, "&cZłe użycie! Użyj /reply <message>.")
            return false
        }

        // A new connection is opened on each call, and the finally block closes it on every return
        // path.
        val jedis = Jedis("localhost", 6379)
        val lastMessageFrom: String?

        try {
            // join blocks the calling thread until the lookup finishes. hget yields null when the
            // key or field is absent.
            lastMessageFrom = CompletableFuture.supplyAsync {
                jedis.hget(player.uniqueId.toString(), "lastMessageFrom")
            }.join()

            if (lastMessageFrom == null) {
                Utils.sendColoured(player, "&cNobody has messaged you in the past 5 minutes!")
                return false
            }

            if(!UserOnlineSession.isOnline(lastMessageFrom)) {
                Utils.sendColoured(player, "&cPlayer you're trying to reply to is currently offline.")
                return false
            }

            val lastMessageTime: Long = jedis.hget(player.uniqueId.toString(), "lastMessageTime")
                .toLong()
            // With a stored time of 1,000,000 ms, a current time of 1,250,000 passes because
            // 250,000 is at most 300,000. A current time of 1,400,000 is rejected.
            if (System.currentTimeMillis() - lastMessageTime > 300000L) {
                Utils.sendColoured(player, "&cNobody messaged you in the past 5 minutes!")
                return false
            }
        } finally {
            jedis.close()
        }

        return true
    }

    override fun execute(player: Player, args: Array<out String>) {
        CompletableFuture.supplyAsync {
            val jedis = Jedis("localhost", 6379)

            try {
                // The target is read again, so a message stored after canExecute ran changes who
                // receives the reply.
                val target = jedis.hget(player.uniqueId.toString(), "lastMessageFrom")

                // Reply has no name argument, so every argument is part of the text.
                val message = args.joinToString(" ")

                main.redisHandler.sendPrivateMessage(player.name, target!!, message)
                Utils.sendColoured(player, "&6Ty &7-> &6${target}: &7${message}")


                Bukkit.getOnlinePlayers().filter {
                    it.hasPermission("hyperiol.network.socialspy.activated")
                }.forEach {
                    Utils.sendColoured(it, "&6Gracz ${player.name} &7wysłał wiadomość do &6${target} &7o treści: $message")
                }
            } finally {
                jedis.close()
            }
        }

    }

    override fun onTabComplete(sender: CommandSender, args: Array<out String>): List<String> {
        // Reply takes no player-name argument, so nothing is suggested.
        return emptyList()
    }
}
