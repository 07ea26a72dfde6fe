package com.evtatia.networkapi

import de.bwaldvogel.mongo.MongoServer
import de.bwaldvogel.mongo.backend.memory.MemoryBackend
import net.luckperms.api.StandInLuckPerms
import standin.StandInPlayer
import standin.StandInServer
import java.io.File
import java.util.UUID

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
}
