package com.evtatia.networkapi.messenger

import com.evtatia.networkapi.NetworkAPI
import com.evtatia.networkapi.util.Utils
import org.bukkit.Bukkit
import redis.clients.jedis.Jedis
import java.util.concurrent.CompletableFuture

object MessageListenerObjects {

    val main = NetworkAPI.getInstance()

    // Message format: recipient:sender:text (the text itself may contain ':')
    fun messenger(message: String) {
        CompletableFuture.supplyAsync {
            try {
                // Splitting on every ':' and rejoining from index 2 keeps colons in the text.
                // "bob:alice:a:b" gives to=bob, from=alice, text "a:b".
                val split = message.split(":")

                // Without a text field the message is dropped silently.
                if(split.size<3) {
                    return@supplyAsync
                }

                val to = split[0]
                val from = split[1]
                val messageStr = split.subList(2,split.size).joinToString(":")

                Bukkit.getScheduler().runTaskAsynchronously(main, Runnable {
                    // If the recipient is not on this server, nothing is shown or stored.
                    val player = main.server.getPlayerExact(to) ?: return@Runnable

                    Utils.sendColoured(player,"&7$from &8-> Ty: &7$messageStr")
                    // ReplyCommand reads these two fields for the reply target and its 5-minute
                    // window.
                    // The connection is opened and closed in this task, which runs after messenger
                    // returns.
                    Jedis("localhost",6379).use { jedis ->
                        jedis.hset(player.uniqueId.toString(), "lastMessageFrom", from)
                        jedis.hset(player.uniqueId.toString(), "lastMessageTime", System.currentTimeMillis().toString())
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
