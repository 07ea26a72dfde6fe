/*
 * Checks that one enable of the shared host leaves the plugin running with its default config
 * written to disk, each listed command registered, the BungeeCord outgoing channel open, Redis
 * subscribers on four channels and a new joiner placed in the session.
 */
package com.evtatia.networkapi

import org.bukkit.Bukkit
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File
import redis.clients.jedis.Jedis

class StartTest {
    @Test
    fun `the host enables NetworkAPI from plugin yml with config, commands and the BungeeCord channel`() {
        val plugin = TestHost.plugin
        assertTrue(plugin.isEnabled)
        assertEquals("mongodb://localhost:27017", plugin.config.getString("database.connectionString"))
        assertTrue(File(plugin.dataFolder, "config.yml").isFile)
        val commands = listOf("hub", "message", "reply", "gamemode", "tphere", "teleport", "ban", "kick", "mute",
            "tempban", "unban", "unmute", "invsee", "socialspy", "adminchat", "nickname", "vanish")
        commands.forEach { assertNotNull(TestHost.server.commandMap.getCommand(it), it) }
        assertTrue(Bukkit.getMessenger().isOutgoingChannelRegistered(plugin, "BungeeCord"))
        val channels = arrayOf("messenger", "updateUserMap", "updateUser", "loginUser")
        // pubsubNumSub counts subscribers per channel, so each of the four must have at least one
        // listener; eventually retries for up to 5 s because the subscriptions may not be in place
        // yet when the host returns.
        assertTrue(TestHost.eventually { Jedis("localhost", 6379).use { j -> j.pubsubNumSub(*channels).values.all { it > 0 } } })
        val joiner = TestHost.join("StartSam")
        assertTrue(TestHost.eventually { plugin.NUM.isInSession(joiner.uniqueId) })
    }
}
