package com.evtatia.networkapi

import de.bwaldvogel.mongo.MongoServer
import de.bwaldvogel.mongo.backend.memory.MemoryBackend
import net.luckperms.api.StandInLuckPerms
import standin.StandInPlayer
import standin.StandInServer
import java.io.File
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import redis.clients.jedis.Jedis
import redis.clients.jedis.JedisPubSub

/**
 * Boots the stand-in host once per JVM as stubs/run does: MongoDB in memory on localhost:27017,
 * the LuckPerms stand-in, then NetworkAPI enabled from plugin.yml. Redis is the real one.
 */
object TestHost {
    private val mongo = MongoServer(MemoryBackend()).apply { bind("localhost", 27017) }
    val pluginsFolder = File("target/test-server/plugins").apply { deleteRecursively() }
    val server = StandInServer("survival", pluginsFolder, "mongodb://localhost:27017")
    val luckPerms: StandInLuckPerms = StandInLuckPerms.install(server, pluginsFolder)
    val plugin = server.loadPlugin(TestHost::class.java.classLoader) as NetworkAPI

    /** Every line the host prints, such as join and quit messages. */
    val output = CopyOnWriteArrayList<String>()

    init {
        server.out = object : java.io.PrintStream(System.out, true) {
            override fun println(line: String?) {
                output += line.toString()
                super.println(line)
            }
        }
    }

    /** Joins with a fresh UUID, so no Redis state of an earlier run is met. */
    fun join(name: String, vararg permissions: String): StandInPlayer {
        val uuid = UUID.randomUUID()
        permissions.forEach { luckPerms.setPermission(uuid, it) }
        return server.join(name, uuid)
    }

    fun run(player: StandInPlayer, commandLine: String) = server.command(player, commandLine.removePrefix("/"))

    /** Waits up to 5 s for the condition, for work the plugin does off the calling thread. */
    fun eventually(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            if (runCatching(condition).getOrDefault(false)) return true
            Thread.sleep(20)
        }
        return false
    }

    fun StandInPlayer.got(text: String) = eventually { messages.any { it.contains(text) } }

    fun hget(key: Any, field: String): String? = Jedis("localhost", 6379).use { it.hget(key.toString(), field) }

    /** Records what is published on the given Redis channels from now on. */
    class Recorder(vararg channels: String) {
        val messages = CopyOnWriteArrayList<Pair<String, String>>()
        private val pubSub = object : JedisPubSub() {
            override fun onMessage(channel: String, message: String) {
                messages += channel to message
            }
        }

        init {
            Thread { Jedis("localhost", 6379).subscribe(pubSub, *channels) }.apply { isDaemon = true }.start()
            eventually { pubSub.subscribedChannels == channels.size }
        }

        fun saw(channel: String, message: String) = eventually { messages.contains(channel to message) }
    }
}
