/*
 * Publishes network events to Redis channels, including permission grants, private messages,
 * mutes, bans, kicks and user updates, and manages channel subscriptions. Each publish opens its
 * own Jedis connection to localhost:6379 inside a block passed to Utils.runAsynchronously, sends
 * one colon-joined string and closes the connection in finally. A subscription pairs a channel
 * with a MessageListener. subscribeToChannel records its CustomJedisPubSub in a shared map, and
 * unsubscribeFromChannel needs the same pair to find and stop it.
 */
package com.evtatia.networkapi.redis

import com.evtatia.networkapi.user.NetworkUser
import com.evtatia.networkapi.util.Utils
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.plugin.java.JavaPlugin
import redis.clients.jedis.Jedis

class RedisMessageHandler(private val serverName: String, private val plugin: JavaPlugin) {

    /**
     * Keyed by channel and listener together, so one listener can hold several channels. Entries
     * are written and removed inside the async blocks, which a ConcurrentHashMap handles
     * concurrently.
     */
    private val subscriptions = ConcurrentHashMap<Pair<String, MessageListener>, CustomJedisPubSub>()

    fun addPermission(uuid: UUID, permission:String) {
        Utils.runAsynchronously(plugin) {
        val jedis = Jedis("localhost", 6379)
            try {
                val channel = "addPermission"
                // Sent as uuid:permission, so a permission of chat.color yields
                // "<uuid>:chat.color".
                val messageData = "$uuid:$permission"
                jedis.publish(channel, messageData)
            } finally {
                // Closing in finally releases the connection even when publish throws.
                jedis.close()
            }
        }
    }

    fun sendPrivateMessage(sender:String, recipient:String,message:String) {
        Utils.runAsynchronously(plugin) {
            val jedis = Jedis("localhost", 6379)
            try {
                val channel = "messenger"
                // Recipient first, then sender, then text: Alice sending hi to Bob gives
                // "Bob:Alice:hi".
                val messageData = "$recipient:$sender:$message"
                jedis.publish(channel, messageData)
            } finally {
                jedis.close()
            }
        }
    }

    fun mutePlayer(admin:String,uniqueId:String,duration:String,time:String,cause:String) {
        Utils.runAsynchronously(plugin) {
            val jedis = Jedis("localhost", 6379)
            try {
                val channel = "mute"
                val messageData = "$admin:$uniqueId:$duration:$time:$cause"
                jedis.publish(channel, messageData)
            } finally {
                jedis.close()
            }
        }
    }

    fun unMutePlayer(uniqueId:String) {
        Utils.runAsynchronously(plugin) {
            val jedis = Jedis("localhost", 6379)
            try {
                val channel = "unmute"
                // The channel alone names the action, so the bare unique id is the whole payload.
                jedis.publish(channel, uniqueId)
            } finally {
                jedis.close()
            }
        }
    }

    fun disconnectTempBanPlayer(admin: String,playerUniqueId:String,duration: String,banTime: String,cause:String) {
    Utils.runAsynchronously(plugin) {
        val jedis = Jedis("localhost", 6379)
            try {
                val channel = "tempban"
                // Here banTime goes before duration, the reverse of the parameter order and of the
                // mute layout.
                val messageData = "$admin:$playerUniqueId:$banTime:$duration:$cause"
                jedis.publish(channel, messageData)
            } finally {
                jedis.close()
            }
        }
    }

    fun disconnectBanPlayer(admin:String,playerUniqueId:String,cause:String) {
        Utils.runAsynchronously(plugin) {
            val jedis = Jedis("localhost", 6379)
            try {
                val channel = "ban"
                val messageData = "$admin:$playerUniqueId:$cause"
                jedis.publish(channel, messageData)
            } finally {
                jedis.close()
            }
        }
    }

    fun disconnectKickPlayer(admin:String,playerUniqueId:String,cause:String) {
        Utils.runAsynchronously(plugin) {
            val jedis = Jedis("localhost", 6379)
            try {
                val channel = "kick"
                val messageData = "$admin:$playerUniqueId:$cause"
                jedis.publish(channel, messageData)
            } finally {
                jedis.close()
            }
        }
    }

    fun subscribeToChannel(channel: String, messageListener: MessageListener) {
        Utils.runAsynchronously(plugin) {
            val jedis = Jedis("localhost", 6379)
            val pubSub = CustomJedisPubSub(messageListener)
            // Stored before the thread starts, so an unsubscribe can find it at once. Repeating
            // the same channel and listener replaces the entry, and unsubscribing then reaches
            // only the newest pubSub.
            subscriptions[channel to messageListener] = pubSub
            // subscribe blocks, so it gets a thread of its own
            Thread {
                // Jedis subscribe returns only once the pubSub has no channels left.
                jedis.subscribe(pubSub, channel)
            }.start()
        }
    }

    fun unsubscribeFromChannel(channel: String, messageListener: MessageListener) {
        Utils.runAsynchronously(plugin) {
            // Ends the subscription that subscribeToChannel made for this channel and listener.
            val pubSub = subscriptions.remove(channel to messageListener) ?: return@runAsynchronously
            Thread {
                pubSub.unsubscribe(channel)
            }.start()
        }
    }

    fun update(user:NetworkUser, field: String, firstValue: String, secondValue: String = "") {
        Utils.runAsynchronously(plugin) {
            val jedis = Jedis("localhost", 6379)
            try {
                val channel = "updateUser"
                // With the default secondValue, field rank and firstValue admin give
                // "<uuid>:rank:admin:" with a trailing colon.
                val messageData = "${user.uniqueId}:$field:$firstValue:$secondValue"
                jedis.publish(channel, messageData)
            } finally {
                jedis.close()
            }
        }
    }
}
